/*
 * Robolectric tests that run the passport flow against a local PassportServer. They check results
 * through SP values, toasts and log lines. setUp points txwysdk_host at the server, sets app id
 * 1001 and calls XDHelper.init on a fresh activity. Each test then drives CometPassport.model()
 * and waits with TestSupport.await until a UID, toast or listener call appears. The tests cover
 * first-start settings, registration and sign-in refusals, the verify-code demand after repeated
 * failures, and Facebook and guest binding.
 */
package com.soldevel.passport.xdsdk;

import static org.junit.Assert.*;

import androidx.fragment.app.FragmentActivity;

import com.appsflyer.AppsFlyerProperties;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import server.PassportServer;

@RunWith(RobolectricTestRunner.class)
public class CometPassportTest {
    FragmentActivity a;

    @Before
    public void setUp() throws Exception {
        TestSupport.usePassportServer();
        // init copies this into SP under Constants.APPID, as the first test asserts.
        TestSupport.setSetting("txwysdk_config_appid", "1001");
        a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        XDHelper.init(a);
    }

    private int uid() {
        // 0 means signed out; tests reset it to 0 before each sign-in they wait on.
        return SP.getInt(a, Constants.UID, 0);
    }

    private String hash(String pw) {
        // signIn is given this md5 of the stored app id followed by the password; with app id 1001
        // and secret, the md5 input is "1001secret".
        return CometUtility.md5(SP.getString(a, Constants.APPID, "") + pw);
    }

    /** Waits for the next toast and returns its text. */
    private String nextToast() {
        // Counting first makes the wait match a toast shown after this point, not an older one.
        int n = ShadowToast.shownToastCount();
        TestSupport.await(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean logged(String tag, String msg) {
        // The whole message must match exactly, in any log entry under that tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void startStoresSettingsOnceAndStartsTapDbAndAppsFlyerOnlyWhenSet() {
        assertEquals("1001", SP.getString(a, Constants.APPID, ""));
        long first = SP.getLong(a, Constants.FIRST_USED_TIME, 0);
        // The first-use time is stored in seconds and must be within 5 s of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - first) < 5);
        // Without tyrant and appflyer settings, neither TapDB nor AppsFlyer is started.
        assertFalse(logged("SDK: ThirdParty", "初始化TapDB"));
        assertNull(AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
        // A marker value: the second init must leave an existing first-use time as it is.
        SP.putLong(a, Constants.FIRST_USED_TIME, 5);
        TestSupport.setSetting("txwysdk_tyrant", "tapdb-project");
        TestSupport.setSetting("txwysdk_appflyer", "af-key");
        XDHelper.init(a);
        assertEquals(5, SP.getLong(a, Constants.FIRST_USED_TIME, 0));
        assertTrue(logged("SDK: ThirdParty", "初始化TapDB"));
        assertEquals("af-key", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
    }

    @Test
    public void registerSignInAndRefusals() {
        // Registration takes the plain password; success shows as a non-zero UID.
        CometPassport.model().registSubmit(a, "alice", "secret", "", "");
        TestSupport.await(() -> uid() != 0);
        int alice = uid();
        assertEquals("alice", SP.getString(a, Constants.USERNAME, ""));
        assertEquals("alice", SP.getString(a, Constants.LAST_LOGIN_NAME, ""));
        assertFalse(SP.getString(a, Constants.GUID, "").isEmpty());
        assertFalse(SP.getBoolean(a, Constants.IS_GUEST_LOGIN, true));
        assertTrue(logged("SDK", "didSignIn"));

        // Registering the same name again is refused with a toast.
        CometPassport.model().registSubmit(a, "alice", "other", "", "");
        assertEquals("The username alice is already taken", nextToast());

        // A local sign-out, so that the next successful sign-in shows as a change of UID.
        SP.putInt(a, Constants.UID, 0);
        CometPassport.model().signIn(a, "alice", hash("wrong"), "", "", 0, "");
        assertEquals("Wrong username or password", nextToast());
        // A wrong password leaves the UID at 0.
        assertEquals(0, uid());
        CometPassport.model().signIn(a, "alice", hash("secret"), "", "", 0, "");
        TestSupport.await(() -> uid() == alice);
    }

    @Test
    public void verifyCodeAfterFailedSignIns() {
        CometPassport.model().registSubmit(a, "bob", "pw", "", "");
        TestSupport.await(() -> uid() != 0);
        int bob = uid();
        SP.putInt(a, Constants.UID, 0);
        // MAX_FAILS wrong sign-ins; waiting for each toast keeps the requests one at a time.
        for (int i = 0; i < PassportServer.MAX_FAILS; i++) {
            CometPassport.model().signIn(a, "bob", hash("bad"), "", "", 0, "");
            nextToast();
        }
        AtomicBoolean asked = new AtomicBoolean();
        // Records whether the SDK asks for a verify code.
        CometPassport.model().setIVerifyListener(new IVerifyListener() {
            @Override public void submit(String verifycode) {}
            @Override public void requestVerifyCode(boolean requestVerifycode) { asked.set(requestVerifycode); }
        });
        // Even the right password is now held back: the listener is asked for a code and the UID
        // stays 0.
        CometPassport.model().signIn(a, "bob", hash("pw"), "", "", 0, "");
        TestSupport.await(asked::get);
        assertEquals(0, uid());
        // Passing the code the server last issued completes the sign-in.
        CometPassport.model().signIn(a, "bob", hash("pw"), PassportServer.lastVerifyCode, "", 0, "");
        TestSupport.await(() -> uid() == bob);
    }

    @Test
    public void facebookSignInAndGuestBinding() {
        // A guest sign-in keyed by the device id sets IS_GUEST_LOGIN.
        CometPassport.model().signWithThird(a, "guest", DeviceHelper.getDeviceID(a));
        TestSupport.await(() -> uid() != 0);
        int guest = uid();
        assertTrue(SP.getBoolean(a, Constants.IS_GUEST_LOGIN, false));
        // The Facebook id used by the binding; a successful binding clears the guest flag.
        SP.putString(a, Constants.FACEBOOK_ID, "fb42");
        CometPassport.model().guestbindingwithFB(a);
        TestSupport.await(() -> !SP.getBoolean(a, Constants.IS_GUEST_LOGIN, true));

        SP.putInt(a, Constants.UID, 0);
        // Signing in with the bound id returns the guest's UID.
        CometPassport.model().signWithFb(a, "fb42", "");
        TestSupport.await(() -> uid() == guest);
        // An unbound Facebook id yields a different account named facebook_<id>.
        CometPassport.model().signWithFb(a, "fb7", "");
        TestSupport.await(() -> uid() != guest);
        assertEquals("facebook_fb7", SP.getString(a, Constants.USERNAME, ""));
        // A second binding attempt after switching accounts is refused with a toast.
        CometPassport.model().guestbindingwithFB(a);
        assertEquals("This Facebook account is bound to another account", nextToast());
    }
}
