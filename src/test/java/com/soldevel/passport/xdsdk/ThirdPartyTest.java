/*
 * Robolectric tests of Facebook app events, the TapDB and AppsFlyer calls made through ThirdParty,
 * and Facebook and Instagram sharing. Results are read back from ShadowLog under the tags these
 * calls write to, from SP keys such as ROLE_ACHIEVEMENT, and from toasts and started intents.
 * setUp first clears EventHelper's static instance, so no test inherits another test's in-memory
 * event list, and then builds a plain FragmentActivity and runs XDHelper.init on it. Settings from
 * TestSupport.setSetting that are read during init are followed by another XDHelper.init call.
 */
package com.soldevel.passport.xdsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.stream.Collectors;

/** Facebook events, the analytics bridge and sharing, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {
    private FragmentActivity a;

    @Before
    public void setUp() throws Exception {
        restart();
        a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        XDHelper.init(a);
    }

    /** Drops EventHelper's list in memory, as a new start of the game does. */
    private static void restart() throws Exception {
        Field f = EventHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        // The field is private, hence reflection; after this, whatever still suppresses a repeated
        // event has to come from storage rather than from memory.
        f.set(null, null);
    }

    private static String logs(String tag) {
        // Joins every message logged under the tag, one per line; the result is empty when nothing
        // was logged.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    private static int count(String text, String part) {
        // Pattern.quote makes braces and quotes literal, and the -1 limit keeps trailing empty
        // pieces, so a match at the very end still counts: "abab" split on "ab" gives three
        // pieces, so the count is 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private String role() {
        return SP.getString(a, Constants.ROLE_ACHIEVEMENT, "");
    }

    @Test
    public void facebookEventOnceAcrossRestart() throws Exception {
        FacebookSdk.setIsDebugEnabled(true);
        // These turn on the Facebook SDK's app-event logging, which is where count finds the sent
        // events.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookHelper.model().completedRegistration(a);
        restart();
        FacebookHelper.model().completedRegistration(a);
        // Only one registration event is logged across the simulated restart, so the once-only
        // record outlived EventHelper's in-memory list.
        assertEquals(1, count(logs("FacebookSDK.AppEvents"), "{\"_eventName\":\"fb_mobile_complete_registration\""));
    }

    @Test
    public void didSignInTellsTapDbTheUser() {
        TestSupport.setSetting(ThirdParty.CONFIG_TYRANTDB_ID, "p1");
        // Init runs again so that the TapDB id set just above is present when init reads its
        // settings.
        XDHelper.init(a);
        SP.putString(a, Constants.GUID, "g-1");
        SP.putString(a, Constants.FB_NAME, "Ann");
        SP.putString(a, Constants.FB_GENDER, "female");
        SP.putInt(a, Constants.FB_AGE, 30);
        ThirdParty.didSignIn(a);
        assertTrue(logs("TapDB").endsWith("p1 setUser(g-1, TGTTypeRegistered, TGTSexFemale, 30, Ann)"));
        // no GUID: the UID; no full profile: the username
        SP.putString(a, Constants.GUID, "");
        SP.putInt(a, Constants.UID, 42);
        // An age of 0 counts as no full profile: the name falls back to USERNAME and the sex to
        // TGTSexUnknown, even though FB_GENDER still holds "female".
        SP.putInt(a, Constants.FB_AGE, 0);
        SP.putString(a, Constants.USERNAME, "bob");
        ThirdParty.didSignIn(a);
        assertTrue(logs("TapDB").endsWith("p1 setUser(42, TGTTypeRegistered, TGTSexUnknown, 0, bob)"));
    }

    @Test
    public void loginTimeBucketsAndEvtTrack() {
        long now = System.currentTimeMillis() / 1000;
        // Gaps are in seconds and pair with the events below: 7195 (just under 2 h) gives nothing,
        // 7200 gives signin_2, 28800 signin_8, 86400 signin_24, 172800 signin_48, and 259200 (72
        // h) gives nothing.
        long[] gaps = {7195, 7200, 28800, 86400, 172800, 259200};
        String[] events = {"", "signin_2", "signin_8", "signin_24", "signin_48", ""};
        for (int i = 0; i < gaps.length; i++) {
            // Clearing the key each round means role() shows only the event from this round's
            // call.
            SP.putString(a, Constants.ROLE_ACHIEVEMENT, "");
            SP.putLong(a, Constants.FIRST_USED_TIME, now - gaps[i]);
            ThirdParty.trackLoginTime(a);
            assertEquals(events[i], role());
        }
        // once-only skips a repeat
        SP.putString(a, Constants.ROLE_ACHIEVEMENT, "");
        // signin_2 already fired in the loop's second round; ROLE_ACHIEVEMENT was cleared but
        // stays empty, so the once record lives somewhere else.
        ThirdParty.evtTrack(a, "signin_2", true);
        assertEquals("", role());
        // a transferred event stops after Facebook
        TestSupport.setSetting(CometUtility.CONFIG_TRANSFERRED_EVENTS, "boss_kill");
        ThirdParty.evtTrack(a, "boss_kill", false);
        assertEquals("", role());
        // The log under this tag is the only sign that the transferred event reached Facebook.
        assertTrue(logs("SDK FacebookHelper").contains("evtTrackTransferred:boss_kill"));
    }

    @Test
    public void paymentOnceScaledAndOnlyWithSettings() {
        SP.putBoolean(a, Constants.IS_GUEST_LOGIN, true);
        ThirdParty.paymentSuccess(a, "gem", 5, "o1", "USD");
        assertTrue(SP.getBoolean(a, Constants.IS_GUEST_RECHARGE, false));
        assertEquals("", logs("TapDB"));
        // With no TapDB or AppsFlyer settings, a guest's payment only sets IS_GUEST_RECHARGE.
        assertFalse(logs("SDK").contains("AppsFlyerLib.trackEvent"));

        TestSupport.setSetting(ThirdParty.CONFIG_TYRANTDB_ID, "p1");
        XDHelper.init(a);
        TestSupport.setSetting(ThirdParty.CONFIG_APPSFLYER_ID, "devkey");
        ThirdParty.paymentSuccess(a, "gem", 5, "o2", "USD");
        // Exactly one charge is logged, for o2; the earlier o1 payment is not replayed once the
        // ids appear.
        assertEquals(1, count(logs("TapDB"), "onChargeOnlySuccess"));
        assertTrue(logs("TapDB").endsWith("p1 onChargeOnlySuccess(o2, gem, 500, USD, 0, )"));
        // TapDB gets the amount times 100 (5 becomes 500), and AppsFlyer gets the unscaled 5.
        assertTrue(logs("SDK").contains("AppsFlyerLib.trackEvent(gem, 5, o2, USD)"));
    }

    @Test
    public void sharing() throws Exception {
        // With no Facebook app installed, a toast asks the user to install it; the listener fails
        // the test if it is ever called.
        FacebookHelper.model().feedWithLink(a, "hi", "http://127.0.0.1/", r -> fail());
        assertEquals(XDHelper.getStringByLocale(a, "MUST_INSTALL_FB"), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        FacebookHelper.instagramFeed(a, bmp);
        // While no activity resolves Instagram's share, only a toast naming Instagram is shown.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Instagram"));

        ComponentName insta = new ComponentName("com.instagram.android", "Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(insta);
        // The activity and its filter make an image ACTION_SEND resolve to Instagram's package.
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(insta, filter);
        FacebookHelper.instagramFeed(a, bmp);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as EXTRA_INTENT, and that intent carries the image
        // URI as EXTRA_STREAM.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().startsWith("content://com.soldevel.passport.xdsdk.fileprovider/"));
        // Decoding through the content resolver shows that the provider serves a readable bitmap
        // at this URI.
        assertNotNull(BitmapFactory.decodeStream(a.getContentResolver().openInputStream(uri)));
    }
}
