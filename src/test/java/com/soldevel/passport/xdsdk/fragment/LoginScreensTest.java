/*
 * Robolectric tests of the login screens as a game shows them: which layout
 * BaseLayout.getContentView returns for each screen type under each setting, and the login,
 * register, verify-code and forgot-password fragments that swap in and out of fl_content. setUp
 * resets two statics that survive between tests. The helpers find views by resource name, click
 * after moving the clock past the double-click window, and read the fragment currently shown.
 * Every openLogin call builds a fresh activity and puts the login fragment on the back stack, so
 * back navigation can be checked down to an empty container. Tests that use the passport server
 * wait on the stored username or UID.
 */
package com.soldevel.passport.xdsdk.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.soldevel.passport.xdsdk.*;
import com.soldevel.passport.xdsdk.ui.*;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The login screens as a game shows them: a "third" screen as content, XDLoginFragment in fl_content. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    FragmentActivity a;

    @Before
    public void setUp() throws Exception {
        // static state that Robolectric keeps between tests (its clock starts again)
        Field version = BaseLayout.class.getDeclaredField("version");
        version.setAccessible(true);
        // The screen family stays once chosen, so resetting this static before each test keeps a
        // family picked in an earlier test from carrying into this one.
        version.set(null, "old");
        Field lastClick = XDHelper.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // -1000 makes the first click of each test fall outside the double-click window.
        lastClick.set(null, -1000L);
        a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    int id(String name) {
        return XDHelper.getIdentifier(a, name, "id");
    }

    <T extends View> T in(Fragment page, String name) {
        // T is inferred from the caller's target type, so asking for the wrong view class fails
        // with a ClassCastException at the call site.
        return page.getView().findViewById(id(name));
    }

    void click(Fragment page, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past isDoubleClick
        // The view name is the assertion message, and performClick is false when no click listener
        // is set.
        assertTrue(name, in(page, name).performClick());
        // Idling afterwards runs the transactions and posted work the click started, so page()
        // sees the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void type(Fragment page, String name, String text) {
        ((EditText) in(page, name)).setText(text);
    }

    void assertToast(String key) {
        assertEquals(XDHelper.getStringByLocale(a, key), ShadowToast.getTextOfLatestToast());
    }

    Fragment page() {
        // This is the fragment now in fl_content, or null once the back stack is empty.
        return a.getSupportFragmentManager().findFragmentById(id("fl_content"));
    }

    RelativeLayout shown(String type) {
        // getContentView returns null for some types (register and verifycode without V4), so only
        // types that give a layout are passed here.
        RelativeLayout v = BaseLayout.getContentView(a, type);
        a.setContentView(v);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(type, v.isShown());
        return v;
    }

    XDLoginFragment openLogin() {
        // A new activity per call means fragments from an earlier loop round don't remain in
        // fl_content.
        a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        XDHelper.init(a); // the game's onCreate
        a.setContentView(BaseLayout.getContentView(a, "third"));
        XDLoginFragment f = new XDLoginFragment();
        // Putting the login fragment on the back stack is what lets its own back button leave
        // fl_content empty.
        a.getSupportFragmentManager().beginTransaction().add(id("fl_content"), f).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(f.getView().isShown());
        return f;
    }

    @Test
    public void getContentViewPicksEveryScreen() {
        assertTrue(shown("account") instanceof TxwyLoginRelativelayout);
        assertTrue(shown("third") instanceof TXWYLoginEntraceRelativeLayout);
        assertNotNull(a.findViewById(id("fl_content")));
        assertNull(BaseLayout.getContentView(a, "register"));
        // Without the V4 setting, register and verifycode have no screen of their own.
        assertNull(BaseLayout.getContentView(a, "verifycode"));

        TestSupport.setSetting("txwy_login_v4_view", "true");
        assertTrue(shown("account") instanceof TxwyLoginAcountLayout);
        assertTrue(shown("third") instanceof TxwyLoginThirdLayout);
        assertNotNull(a.findViewById(id("fl_content")));
        assertTrue(shown("register") instanceof TxwyRegisterLayout);
        assertTrue(shown("verifycode") instanceof TxwyVerifyCodeLayout);
        TestSupport.setSetting("txwy_open_tap_loginview", "true");
        assertTrue(shown("third") instanceof TxwyTapLoginLayout);
        TestSupport.setSetting("txwy_config_lyqm", "true");
        // Among the "third" layouts, the lyqm setting takes precedence over the tap-login setting,
        // and both take precedence over plain V4.
        assertTrue(shown("third") instanceof TxwyLoginLYQMLayout);

        // V4 stays once chosen
        TestSupport.setSetting("txwy_login_v4_view", "false");
        // Even with the setting now false, the account screen keeps the V4 layout.
        assertTrue(shown("account") instanceof TxwyLoginAcountLayout);
    }

    @Test
    public void accountScreenAndVerifyPageOnV3V4AndWegames() {
        SP.putString(a, Constants.LAST_LOGIN_NAME, "alice");
        for (String family : new String[]{"v3", "v4", "wegames"}) {
            // Settings accumulate across rounds, so the wegames round still has V4 turned on.
            if (family.equals("v4")) TestSupport.setSetting("txwy_login_v4_view", "true");
            if (family.equals("wegames")) TestSupport.setSetting(ThirdParty.CONFIG_GAME_PLATFORM_NAME, "wegames");
            XDLoginFragment f = openLogin();
            // Only the v3 round gives a login view that is not a TxwyLoginAcountLayout; the family
            // name labels the failure.
            assertEquals(family, !family.equals("v3"), f.getView() instanceof TxwyLoginAcountLayout);
            // The username field is prefilled from LAST_LOGIN_NAME.
            assertEquals("alice", ((EditText) in(f, "et_input_username")).getText().toString());
            assertTrue(((EditText) in(f, "et_input_password")).getTransformationMethod() instanceof PasswordTransformationMethod);

            // the verify-code page hands its code on
            String[] code = {null};
            CometUtility.goToVerifycodePage(a, new IVerifyListener() {
                @Override public void submit(String verifycode) { code[0] = verifycode; }
                @Override public void requestVerifyCode(boolean requestVerifycode) { }
            });
            shadowOf(Looper.getMainLooper()).idle();
            Fragment verify = page();
            // Every family gets XDVerifyFragmentV4 as its verify page.
            assertTrue(verify instanceof XDVerifyFragmentV4);
            assertTrue(verify.getView().isShown());
            type(verify, "et_input_verifycode", "4711");
            click(verify, "btn_submit");
            assertEquals("4711", code[0]);
            click(verify, "btn_back");
            // Back from the verify page returns to the same login fragment instance.
            assertSame(f, page());
        }

        FacebookFragment fb = new FacebookFragment();
        a.getSupportFragmentManager().beginTransaction().add(id("fl_content"), fb).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // FacebookFragment's view is a FrameLayout that is shown inside fl_content.
        assertTrue(fb.getView() instanceof FrameLayout && fb.getView().isShown());
    }

    @Test
    public void toastsRegisterSignInForgotPasswordAndBack() throws Exception {
        TestSupport.usePassportServer();
        TestSupport.setSetting("txwysdk_config_appid", "1001");
        // The advertising id, the language and the app id set above all end up in the
        // forgot-password URL.
        SP.putString(a, Constants.ADVERTISING_ID, "ad-1");
        SP.putString(a, Constants.LANGUAGE, "en");
        XDLoginFragment f = openLogin();
        click(f, "btn_submit");
        assertToast("MSG_INPUT_USERNAME");
        // nanoTime makes the name unique, so a server kept between runs does not already know it.
        String name = "ui" + System.nanoTime();
        type(f, "et_input_username", name);
        click(f, "btn_submit");
        assertToast("MSG_INPUT_PASSWORD");

        // the register page (V3: TxwyRegisterLayout) registers the account, back returns
        click(f, "tv_register");
        Fragment reg = page();
        assertTrue(reg instanceof XDRegistFragment);
        assertTrue(reg.getView().isShown());
        click(reg, "btn_submit");
        assertToast("MSG_INPUT_USERNAME");
        type(reg, "et_input_username", name);
        click(reg, "btn_submit");
        // A username without a password gives XD_SDK_MSG_USERNAME_FAILS on the register page, not
        // MSG_INPUT_PASSWORD.
        assertToast("XD_SDK_MSG_USERNAME_FAILS");
        type(reg, "et_input_password", "secret1");
        click(reg, "btn_submit");
        // A successful registration also signs in, so the new name is stored.
        TestSupport.await(() -> name.equals(SP.getString(a, Constants.USERNAME, "")));
        click(reg, "btn_back");
        assertSame(f, page());

        // typed in and submitted, the account signs in at the server
        SP.putString(a, Constants.USERNAME, "");
        // Clearing both values makes the await below depend on this sign-in alone.
        SP.putInt(a, Constants.UID, 0);
        type(f, "et_input_username", name);
        type(f, "et_input_password", "secret1");
        click(f, "btn_submit");
        TestSupport.await(() -> name.equals(SP.getString(a, Constants.USERNAME, "")) && SP.getInt(a, Constants.UID, 0) != 0);

        click(f, "tv_forget_password");
        WebViewsShow web = (WebViewsShow) page();
        // Expected URL: https, the forgot-password host, then appid=1001, the URL-encoded device
        // id, adid=ad-1 and l=en, in that order.
        String url = "https://" + CometOptions.getForgetPasswordHost(a) + "?appid=1001&deviceid="
                + CometUtility.urlencode(DeviceHelper.getDeviceID(a)) + "&adid=ad-1&l=en";
        assertEquals(url, web.getArguments().getString("url"));
        // The web view actually loads the URL it was given in its arguments.
        assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
        click(web, "btn_back");
        assertSame(f, page());

        click(f, "btn_back");
        // Back on the login screen pops it off the back stack and leaves fl_content empty.
        assertNull(page());
    }

    @Test
    public void btnRegisterThenVerifyCodeResubmitsSignIn() throws Exception {
        TestSupport.usePassportServer();
        XDLoginFragment f = openLogin();
        String name = "vc" + System.nanoTime();
        type(f, "et_input_username", name);
        type(f, "et_input_password", "right1");
        // btn_register on the login screen registers with the typed name and password.
        click(f, "btn_register");
        TestSupport.await(() -> name.equals(SP.getString(a, Constants.USERNAME, "")));

        SP.putString(a, Constants.USERNAME, "");
        for (int i = 0; i < server.PassportServer.MAX_FAILS; i++) {
            // The toast count is taken before each click, so each failed attempt is confirmed
            // before the next one is sent.
            int toasts = ShadowToast.shownToastCount();
            type(f, "et_input_password", "wrong");
            click(f, "btn_submit");
            TestSupport.await(() -> ShadowToast.shownToastCount() > toasts);
        }
        type(f, "et_input_password", "right1");
        click(f, "btn_submit");
        // After MAX_FAILS failures, even the right password leads to the verify page instead of
        // signing in.
        TestSupport.await(() -> page() instanceof XDVerifyFragmentV4);
        Fragment verify = page();
        // The code is the last one the server issued.
        type(verify, "et_input_verifycode", server.PassportServer.lastVerifyCode);
        click(verify, "btn_submit");
        TestSupport.await(() -> name.equals(SP.getString(a, Constants.USERNAME, "")));
        // Once the code is accepted, the sign-in finishes and the verify page is popped, leaving
        // the same login fragment on top.
        assertSame(f, page());
    }
}
