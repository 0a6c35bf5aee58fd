package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.widget.RelativeLayout;

// SKELETON: to be written (issue 4)
public class TXWYLoginEntraceRelativeLayout extends RelativeLayout {
    public TXWYLoginEntraceRelativeLayout(Activity context) { super(context); }
}
