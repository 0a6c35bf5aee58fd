package com.soldevel.passport.xdsdk;

import static org.junit.Assert.*;

import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void settingsAndResources() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestSupport.setSetting("txwysdk_host", "127.0.0.1:1");
        assertEquals("127.0.0.1:1", XDHelper.getThirdParty(a, "txwysdk_host"));
        assertEquals("", XDHelper.getThirdParty(a, "nope"));
        assertNotEquals(0, XDHelper.getIdentifier(a, "facebook_app_id", "string"));
        XDHelper.init(a);
        assertNotEquals(0, com.soldevel.passport.xdsdk.utils.SP.getLong(a, Constants.FIRST_USED_TIME, 0));
    }
}
