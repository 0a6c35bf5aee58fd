/*
 * Registration screen: takes a username and password, checks that neither is blank, and submits
 * them through CometPassport.registSubmit, whose result is handled there. Back pops the fragment.
 * The layout comes from BaseLayout for the current UI set, with TxwyRegisterLayout built in code
 * as the fallback.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.BaseLayout;
import com.soldevel.passport.xdsdk.ui.TxwyRegisterLayout;

/**
 * 注册页面
 */
public class XDRegistFragment extends Fragment implements View.OnClickListener {

    View view;
    EditText inputUser, inputPwd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = BaseLayout.getContentView(getActivity(), "register");
        // V3 布局没有注册界面
        if (view == null) view = new TxwyRegisterLayout(getActivity());

        // Both layouts must provide these ids. A missing one makes findViewById return null, and
        // the calls below then throw.
        inputUser = view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_username", "id"));
        inputPwd = view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_password", "id"));
        inputPwd.setTransformationMethod(new PasswordTransformationMethod());
        view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_submit", "id")).setOnClickListener(this);
        view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_back", "id")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The check runs before the button test, so a fast second tap on either button is dropped.
        if (XDHelper.isDoubleClick()) return;

        if (v.getId() == XDHelper.getIdentifier(getActivity(), "btn_back", "id")) {
            getFragmentManager().popBackStack();
            return;
        }
        // Both values are trimmed, so whitespace-only input counts as empty, and the trimmed
        // password is what gets sent.
        String username = inputUser.getText().toString().trim();
        String password = inputPwd.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            XDHelper.showToastByLocale(getActivity(), "MSG_INPUT_USERNAME");
        } else if (TextUtils.isEmpty(password)) {
            XDHelper.showToastByLocale(getActivity(), "XD_SDK_MSG_USERNAME_FAILS");
        } else {
            //注册提交明文密码
            CometPassport.model().registSubmit(getActivity(), username, password, "", "");
        }
    }
}
