/*
 * Shows the account login screen: it picks one of two layouts, binds their views by resource name,
 * and sends every click through onClick. Submitting hashes the password and calls CometPassport
 * signIn. Register either opens XDRegistFragment or submits a registration directly, and
 * forget-password opens WebViewsShow with a built URL. Before a first submit, a verify listener is
 * installed, so if CometPassport asks for a code the verification page is shown and the same
 * submit is repeated with the entered code. The social buttons hand off to their helper classes.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.DeviceHelper;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.GoogleHelper;
import com.soldevel.passport.xdsdk.IVerifyListener;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.TwitterHelper;
import com.soldevel.passport.xdsdk.ViewFactory;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.BaseLayout;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.Locale;

public class XDLoginFragment extends Fragment implements View.OnClickListener{

    public static final String TAG = "SDK";
    View view;
    RelativeLayout content;
    EditText inputUser;
    EditText inputPwd;
    Button btnSubmit;
    Button btnRegister;
    RelativeLayout back,close;
    /**
     * These tell setVerifycodeListener which submit to repeat once a verification code is entered.
     */
    private final int TYPE_REGISTER =1;
    private final int TYPE_LOGIN =2;

    TextView forgetPwd;
    TextView tvRegister;
    String username,password;
    FragmentTransaction transaction;
    WebViewsShow webShow;
    Button fbLogin, ggLogin ,twitterLogin;
    XDRegistFragment xdregistfragment;
    XDVerifyFragmentV4 mXDVerifyFragmentV4;
    String captcha="";//验证码

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The language, defaulting to "en", is applied before the layout is built.
        CometUtility.setLanguage(getActivity(), SP.getString(getActivity(), Constants.LANGUAGE, "en"));
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // When ThirdParty.isPlatform matches the given platform string, the layout comes from
        // ViewFactory; otherwise it comes from BaseLayout. The two layouts may hold different sets
        // of ids.
        if(ThirdParty.isPlatform(getActivity(), "wegames")){
            view = ViewFactory.getLoginLayout(getActivity(), ViewFactory.TypeView.ACOUNT_LOGGIN);
        }else{
            view = BaseLayout.getContentView(getActivity(),"account");
        }

        initView();
        initListener();

        return view;
    }

    @Override
    public void onClick(View v) {
        // Both fields are refreshed on every click, before the double-click check, so a later
        // resubmit from the verification callback reuses the text trimmed here.
        username = inputUser.getText().toString().trim();
        password = inputPwd.getText().toString().trim();
        int id = v.getId();

        if (XDHelper.isDoubleClick()) return;

        // Ids are looked up by name on each click because the view comes from either of two layout
        // sources.
        if(id == XDHelper.getIdentifier(getActivity(), "btn_register", "id")){
            // On the matching platform, register opens the registration page; otherwise it
            // registers at once with the typed credentials.
            if(ThirdParty.isPlatform(getActivity(), "wegames")){
                goToRegistPage();
            }else{
                checkRegist("");
            }
        }else if(id ==XDHelper.getIdentifier(getActivity(), "tv_register", "id")){
            goToRegistPage();
        }else if(id == XDHelper.getIdentifier(getActivity(), "btn_back", "id")){
            // Hides the keyboard before popping, so it does not stay over the screen revealed by
            // the pop.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            getFragmentManager().popBackStack();
        }else if(id == XDHelper.getIdentifier(getActivity(), "btn_close", "id")){
            //隐藏软键盘
            hideSoftInput(v);
            getFragmentManager().popBackStack();
        }else if(id == XDHelper.getIdentifier(getActivity(), "rl_regist_content", "id")
                || id == XDHelper.getIdentifier(getActivity(), "rl_login_content", "id")){
            hideSoftInput(v);
        }else if(id ==XDHelper.getIdentifier(getActivity(), "btn_submit", "id")){
            gotoSubmit("");
        }else if(id == XDHelper.getIdentifier(getActivity(), "tv_forget_password", "id")){
            goToWebShow();
        }else if(id  == XDHelper.getIdentifier(getActivity(),"btn_gg_login","id")){
            // The login type is stored before the Google flow starts.
            SP.putString(getActivity(), Constants.LOGIN_TYPE,"google");
            GoogleHelper.getUsername(getActivity());
        }else if(id == XDHelper.getIdentifier(getActivity(),"btn_fb_login","id")){
            // FacebookHelper.islogin is set before doLogin is called.
            FacebookHelper.islogin = true;
            FacebookHelper.model().doLogin(getActivity());
        }else if(id == XDHelper.getIdentifier(getActivity(),"btn_twitter_login","id")){
            TwitterHelper.getInstance().login(getActivity());
        }

    }

    private void hideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }


    /**checkRegist
     * 检测注册页面信息,并提交信息
     * */
    private void checkRegist(String verifycode){
        if(TextUtils.isEmpty(username)){
            XDHelper.showToastByLocale(getActivity(),"MSG_INPUT_USERNAME");
            return;
        }else if(TextUtils.isEmpty(password)){
            XDHelper.showToastByLocale(getActivity(),"XD_SDK_MSG_USERNAME_FAILS");
            return;
        }
        //注册帐号提交密码值，不需要采用MD5，
        //获取验证码回调

        if(TextUtils.isEmpty(verifycode)) setVerifycodeListener(TYPE_REGISTER);

        CometPassport.model().registSubmit(getActivity(), username, password, verifycode, "");
    }

    /**
     * The password hash depends on the platform. Example: appid "100" and password "abc" give
     * md5("100abc"); on the matching platform the URL-encoded password alone is hashed.
     * captcha_identifier defaults to 0 when nothing is stored.
     */
    private void gotoSubmit(String verifycode) { /** 检测登录界面用户名密码信息是否正确**/

        if(TextUtils.isEmpty(username)){
            XDHelper.showToastByLocale(getActivity(),"MSG_INPUT_USERNAME");
            return;

        }else if(TextUtils.isEmpty(password)){
            XDHelper.showToastByLocale(getActivity(),"MSG_INPUT_PASSWORD");
            return;
        }else{
            int captcha_identifier= SP.getInt(getActivity(), "captcha_identifier", 0);
            String appid = SP.getString(getActivity(), Constants.APPID,"");
            String md5 = ThirdParty.isPlatform(getActivity(), "wegames")? CometUtility.md5(CometUtility.urlencode(password)): CometUtility.md5(appid+password);

            // The listener is installed only on the first attempt; a retry that carries a code
            // keeps the listener set earlier.
            if(TextUtils.isEmpty(verifycode)) setVerifycodeListener(TYPE_LOGIN);
            CometPassport.model().signIn(getActivity(), username, md5, verifycode, captcha, captcha_identifier, "");
        }
    }


    /**
     * The outer submit does nothing; only requestVerifyCode(true) acts, by opening the
     * verification page. When a code is entered there, the login or register flow chosen by type
     * is repeated with it, and the back stack is popped even when the code is empty.
     */
    private void setVerifycodeListener(final int type){
        CometPassport.model().setIVerifyListener(new IVerifyListener() {
            @Override public void submit(String verifycode) {
            }
            @Override public void requestVerifyCode(boolean requestVerifycode) {
                if(requestVerifycode) {
                    CometUtility.goToVerifycodePage(getActivity(), new IVerifyListener() {
                        @Override public void requestVerifyCode(boolean requestVerifycode) {
                        }
                        @Override public void submit(String verifycode) {
                            LogUtil.d_permission(TAG, "获得的验证码1："+verifycode);
                            // An empty code causes no resubmit; the pop below still runs.
                            if(!verifycode.isEmpty()){
                                switch (type){
                                    case TYPE_REGISTER:
                                        checkRegist(verifycode);
                                        break;
                                    case TYPE_LOGIN:
                                        gotoSubmit(verifycode);
                                        break;
                                }
                            }
                            getFragmentManager().popBackStack();
                        }
                    });

                }
            }
        });
    }


    /**
     * Replaces the fl_content container and adds the change to the back stack, so back returns to
     * this login screen.
     */
    private void goToRegistPage(){
        FragmentManager fm = getFragmentManager();
        transaction = fm.beginTransaction();
        xdregistfragment = new XDRegistFragment();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.replace(XDHelper.getIdentifier(getActivity(), "fl_content", "id"), xdregistfragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Builds the reset URL as the host, followed by the appid, deviceid, adid and l query
     * parameters, each URL-encoded; a value that is not stored becomes empty, for example "adid=".
     * The format has only %s placeholders, so Locale.CHINESE does not change the output. The page
     * then replaces fl_content with back-stack support.
     */
    public void goToWebShow(){
        String device_id = DeviceHelper.getDeviceID(getActivity());
        String appid = SP.getString(getActivity(),Constants.APPID,"");
        String ad_id = SP.getString(getActivity(),Constants.ADVERTISING_ID,"");
        String host_url = CometOptions.getForgetPasswordHost(getActivity());
        String url = String.format(Locale.CHINESE,"https://%s?appid=%s&deviceid=%s&adid=%s&l=%s",host_url,CometUtility.urlencode(appid),CometUtility.urlencode(device_id), CometUtility.urlencode(ad_id),CometUtility.urlencode(SP.getString(getActivity(),Constants.LANGUAGE,"")));

        FragmentManager fm = getFragmentManager();
        transaction = fm.beginTransaction();
        webShow = new WebViewsShow();
        Bundle bundle= new Bundle();
        bundle.putString("url",url);
        webShow.setArguments(bundle);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(XDHelper.getIdentifier(getActivity(), "fl_content", "id"), webShow);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void initView() {
        btnSubmit  = view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_submit", "id"));

        // One layout uses rl_login_content and the other rl_regist_content, so the second id is
        // tried when the first is missing.
        content = view.findViewById(XDHelper.getIdentifier(getActivity(), "rl_login_content", "id"));
        if(content == null){
            content = view.findViewById(XDHelper.getIdentifier(getActivity(), "rl_regist_content", "id"));
        }

        inputUser = view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_username", "id"));
        inputPwd  = view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_password", "id"));
        // These views, and close below, are used without null checks, so both layouts must define
        // these ids. The password is masked while keeping the default typeface.
        inputPwd.setTypeface(Typeface.DEFAULT);
        inputPwd.setTransformationMethod(new PasswordTransformationMethod());
        btnRegister = view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_register", "id"));
        forgetPwd  = view.findViewById(XDHelper.getIdentifier(getActivity(), "tv_forget_password", "id"));
        tvRegister = view.findViewById(XDHelper.getIdentifier(getActivity(), "tv_register", "id"));
        back       =  view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_back", "id"));
        close      =  view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_close", "id"));

        fbLogin    = view.findViewById(XDHelper.getIdentifier(getActivity(),"btn_fb_login","id"));
        ggLogin   = view.findViewById(XDHelper.getIdentifier(getActivity(),"btn_gg_login","id"));
        twitterLogin = view.findViewById(XDHelper.getIdentifier(getActivity(),"btn_twitter_login","id"));

        // Prefills the username from LAST_LOGIN_NAME when one is stored.
        if(SP.getString(getActivity(),Constants.LAST_LOGIN_NAME,"").length()>0){
            inputUser.setText(SP.getString(getActivity(),Constants.LAST_LOGIN_NAME,""));
        }

        // Close is hidden, but initListener still attaches a listener to it.
        close.setVisibility(View.GONE);
        inputPwd.setFocusable(true);
        inputUser.setFocusable(true);
        inputPwd.requestFocus();
        // The username field asks for focus last, so it ends up focused rather than the password
        // field.
        inputUser.requestFocus();

    }

    /**
     * Each view is checked for null, so either layout may leave out any of these buttons.
     */
    private void initListener() {
        if(close!= null)
            close.setOnClickListener(this);
        if(back!= null)
            back.setOnClickListener(this);
        if(btnSubmit != null)
            btnSubmit.setOnClickListener(this);
        if(content != null)
            content.setOnClickListener(this);
        if(btnRegister != null)
            btnRegister.setOnClickListener(this);
        if(forgetPwd !=null)
            forgetPwd.setOnClickListener(this);
        if(fbLogin != null)
            fbLogin.setOnClickListener(this);
        if(ggLogin != null)
            ggLogin.setOnClickListener(this);
        if(twitterLogin !=null)
            twitterLogin.setOnClickListener(this);
        if(tvRegister != null)
            tvRegister.setOnClickListener(this);

    }


    private boolean checkStr(String str){
        String regex = "^\\w+";
        if(str.matches(regex)){
            return true;
        }else{
            //用户名不能为空
            //用户帐号只能是数字，字母，下划线组成
            return false;
        }
    }


}
