package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.widget.RelativeLayout;

// SKELETON: to be written (issue 4)
public class TxwyLoginAcountLayout extends RelativeLayout {
    public TxwyLoginAcountLayout(Activity context) { super(context); }
}
