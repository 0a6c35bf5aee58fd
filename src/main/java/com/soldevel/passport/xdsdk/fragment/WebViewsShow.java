/*
 * Shows a web page, such as forgot-password, inside the login flow. The page fills a WebView, and
 * a back image in the top-left pops the fragment back stack. The url comes from the "url"
 * argument, so the fragment must be created with its arguments set.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * 网页页面（忘记密码等），打开参数 "url"，左上角返回
 */
public class WebViewsShow extends Fragment {

    public static final String TAG = "SDK WebViewsShow";
    WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = new RelativeLayout(getActivity());
        // The clickable root takes the touches itself, so they do not reach the views underneath
        // it.
        view.setClickable(true);
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        view.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView back = new ImageView(getActivity());
        back.setId(XDHelper.getIdentifier(getActivity(), "btn_back", "id"));
        back.setImageResource(XDHelper.getIdentifier(getActivity(), "v4_txwy_btn_back", "drawable"));
        back.setOnClickListener(v -> getFragmentManager().popBackStack());
        // Added after the WebView, so it is drawn on top of the page.
        view.addView(back, new RelativeLayout.LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76)));

        // getArguments() is null when no arguments were set, and this line then throws.
        String url = getArguments().getString("url");
        LogUtil.d(TAG, "url: " + url);
        webView.loadUrl(url);
        return view;
    }
}
