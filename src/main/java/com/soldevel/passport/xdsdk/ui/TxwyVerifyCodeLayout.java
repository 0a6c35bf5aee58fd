package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.widget.RelativeLayout;

// SKELETON: to be written (issue 4)
public class TxwyVerifyCodeLayout extends RelativeLayout {
    public TxwyVerifyCodeLayout(Activity context) { super(context); }
}
