package com.soldevel.passport.xdsdk.firebase;

import android.app.Activity;

// SKELETON: to be written (issue 6)
public class NotificationActivity extends Activity {
}
