/*
 * Robolectric tests that sign in through Google, Twitter and Facebook from the login screen and
 * check what the SDK stores in SP once the passport server has answered. setUp resets the
 * click-timing static, points the SDK at the server, and builds a GameActivity showing the "third"
 * screen with an XDLoginFragment in fl_content. Sign-ins finish asynchronously, so each test waits
 * on the stored username, guest flag or UID through TestSupport.await rather than asserting at
 * once.
 */
package com.soldevel.passport.xdsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.soldevel.passport.xdsdk.fragment.XDLoginFragment;
import com.soldevel.passport.xdsdk.ui.BaseLayout;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Google, Twitter and Facebook sign-in from the login screen, against the running passport server. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    /** The game's activity: hands activity results on to the SDK. */
    public static class GameActivity extends FragmentActivity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // receiveResult in googleAndTwitterSignIn arrives here, so without this forward the
            // picked Google account would never reach GoogleHelper and no username would be
            // stored.
            GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private GameActivity a;
    private XDLoginFragment login;

    @Before
    public void setUp() throws Exception {
        Field lastClick = XDHelper.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // With -1000 the first click of a test is never within the double-click window, even
        // though Robolectric's clock restarts for each test while this static keeps its value.
        lastClick.set(null, -1000L);
        TestSupport.usePassportServer();
        a = Robolectric.buildActivity(GameActivity.class).setup().get();
        XDHelper.init(a);
        a.setContentView(BaseLayout.getContentView(a, "third"));
        login = new XDLoginFragment();
        // fl_content exists only because setContentView has already installed the "third" screen.
        a.getSupportFragmentManager().beginTransaction()
                .add(XDHelper.getIdentifier(a, "fl_content", "id"), login).commit();
        // Runs the commit, so login.getView() is non-null before click uses it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past isDoubleClick
        // performClick returns false when the view has no click listener, so a button that lost
        // its handler fails here.
        assertTrue(login.getView().findViewById(XDHelper.getIdentifier(a, name, "id")).performClick());
    }

    private String username() {
        // The empty default keeps the awaited comparisons false until a sign-in has stored a name.
        return SP.getString(a, Constants.USERNAME, "");
    }

    @Test
    public void googleAndTwitterSignIn() {
        // The Google button's account picker must see an account of type com.google.
        shadowOf(AccountManager.get(a)).addAccount(new Account("player@gmail.com", "com.google"));
        click("btn_gg_login");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertArrayEquals(new String[]{"com.google"}, pick.intent.getStringArrayExtra("allowableAccountTypes"));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@gmail.com"));
        // The stored name is "google_" followed by the account name from the picker's result.
        TestSupport.await(() -> username().equals("google_player@gmail.com"));

        click("btn_twitter_login");
        TestSupport.await(() -> username().startsWith("twitter_"));
    }

    @Test
    public void facebookSignInAndGuestBinding() {
        FacebookHelper.islogin = true;
        FacebookHelper.model().login(a, new Profile("fb1", "Ann", null, "Lee", "Ann Lee", null));
        TestSupport.await(() -> username().equals("facebook_fb1"));
        // FB_NAME holds the Profile's full name, the fifth constructor argument.
        assertEquals("Ann Lee", SP.getString(a, Constants.FB_NAME, ""));

        // a guest binds a Facebook account, which then signs in to the guest's account
        CometPassport.model().signWithThird(a, "guest", "device-1");
        TestSupport.await(() -> SP.getBoolean(a, Constants.IS_GUEST_LOGIN, false));
        int guest = SP.getInt(a, Constants.UID, 0);
        List<Boolean> bound = new ArrayList<>();
        // bound::add records every answer me() gives; the list shows whether the binding ended and
        // how often.
        FacebookHelper.model().me(a, bound::add);
        assertEquals(FacebookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bound.isEmpty()); // not before the Facebook login ends, though fb1's id is stored
        FacebookHelper.model().login(a, new Profile("fb2", "Bo", null, "Ma", "Bo Ma", null));
        // Completing the Facebook login as fb2 answers me() exactly once, with true.
        assertEquals(List.of(true), bound);
        TestSupport.await(() -> !SP.getBoolean(a, Constants.IS_GUEST_LOGIN, true));
        // The bound Facebook account signed in to the guest's own account, so the UID is
        // unchanged.
        assertEquals(guest, SP.getInt(a, Constants.UID, 0));

        FacebookHelper.islogin = true;
        // With the UID zeroed, the await below can only pass once a new sign-in has stored the
        // guest's UID again.
        SP.putInt(a, Constants.UID, 0);
        FacebookHelper.model().login(a, new Profile("fb2", "Bo", null, "Ma", "Bo Ma", null));
        TestSupport.await(() -> SP.getInt(a, Constants.UID, 0) == guest);
    }
}
