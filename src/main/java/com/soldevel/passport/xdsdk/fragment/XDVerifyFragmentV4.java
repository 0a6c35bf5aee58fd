/*
 * Verify-code screen: reads the typed code and hands it to the IVerifyListener set before the
 * screen is shown; the other button pops the back stack. CometUtility.goToVerifycodePage creates
 * it, sets the listener and shows it in fl_content.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldevel.passport.xdsdk.IVerifyListener;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.BaseLayout;
import com.soldevel.passport.xdsdk.ui.TxwyVerifyCodeLayout;
import com.soldevel.passport.xdsdk.utils.LogUtil;

/**
 * 验证码页面，输入的验证码交给 listener.submit
 */
public class XDVerifyFragmentV4 extends Fragment implements View.OnClickListener {

    public static final String TAG = "SDK XDVerifyFragmentV4";
    View view;
    EditText inputCode;
    /**
     * Must be set before submit is tapped, or listener.submit throws.
     */
    IVerifyListener listener;

    public void setIVerifyListener(IVerifyListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = BaseLayout.getContentView(getActivity(), "verifycode");
        // V3 布局没有验证码界面
        if (view == null) view = new TxwyVerifyCodeLayout(getActivity());

        inputCode = view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_verifycode", "id"));
        view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_submit", "id")).setOnClickListener(this);
        view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_back", "id")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (XDHelper.isDoubleClick()) return;

        // Any id other than btn_submit, which here is btn_back, goes back.
        if (v.getId() == XDHelper.getIdentifier(getActivity(), "btn_submit", "id")) {
            // The code is trimmed and may be empty. It is submitted without any check.
            String code = inputCode.getText().toString().trim();
            LogUtil.d(TAG, "verifycode: " + code);
            listener.submit(code);
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
