package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.widget.RelativeLayout;

// SKELETON: to be written (issue 4)
public class TxwyRegisterLayout extends RelativeLayout {
    public TxwyRegisterLayout(Activity context) { super(context); }
}
