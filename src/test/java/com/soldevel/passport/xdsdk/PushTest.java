/*
 * Robolectric tests that hand Firebase messages and intents to MyFirebaseMessagingService, then
 * inspect the notifications it posts and the intents they start. setUp registers a launcher
 * activity for the game and stores UID 7. message(uid) builds a notification payload whose URL and
 * uid extras depend on uid. The expected outcomes are: no URL opens the game, and a URL with uid 7
 * or with no uid opens NotificationActivity. A URL with uid 8 opens the game. With the message
 * switch off, nothing is posted.
 */
package com.soldevel.passport.xdsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.soldevel.passport.xdsdk.firebase.*;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push messages delivered to MyFirebaseMessagingService, and the page NotificationActivity opens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String URL = "http://127.0.0.1/news";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The launcher activity registered in setUp; taps that should not open a page are expected to
     * start it.
     */
    private final ComponentName game = new ComponentName(app.getPackageName(), "com.example.game.MainActivity");
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        // the game's launcher activity
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The stored UID; message("7") opens its page, while message("8") opens the game.
        SP.putInt(app, Constants.UID, 7);
    }

    /**
     * null gives neither URL nor uid; "" gives the bare URL and no xdg_uid; any other value gives
     * both.
     */
    private static RemoteMessage message(String uid) {
        Bundle b = new Bundle();
        // gcm.n.e set to 1 marks the bundle as a notification message, so RemoteMessage exposes
        // its title and body.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.notification.title", "Event");
        b.putString("gcm.notification.body", "Starts now");
        if (uid != null) b.putString("xdg_notify_url", URL + uid);
        if (uid != null && !uid.isEmpty()) b.putString("xdg_uid", uid);
        return new RemoteMessage(b);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The intent that a tap on the last posted notification starts. */
    private Intent opened() {
        List<Notification> all = posted();
        // Reads the intent saved in the notification's PendingIntent through the Robolectric
        // shadow.
        return shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void messagesOpenTheAppOrTheirPage() {
        service.onMessageReceived(message(null));
        Notification n = posted().get(0);
        assertEquals("Event", shadowOf(n).getContentTitle());
        assertEquals("Starts now", shadowOf(n).getContentText());
        // With no URL, the tap opens the game's launcher activity.
        assertEquals(game, opened().getComponent());

        service.onMessageReceived(message("7"));
        assertEquals(NotificationActivity.class.getName(), opened().getComponent().getClassName());
        assertEquals(URL + "7", opened().getStringExtra("url"));
        // Starting the page with that intent loads the url extra into a WebView, the first child
        // of the content view.
        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, opened()).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(URL + "7", shadowOf(web).getLastLoadedUrl());

        // a second URL notification opens its own URL; the first keeps its own
        service.onMessageReceived(message(""));
        assertEquals(URL, opened().getStringExtra("url"));
        assertEquals(URL + "7", shadowOf(posted().get(1).contentIntent).getSavedIntent().getStringExtra("url"));
        service.onMessageReceived(message("8"));
        // uid 8 differs from the stored 7, so this tap opens the game.
        assertEquals(game, opened().getComponent());
        // One notification per message, four in all.
        assertEquals(4, posted().size());
    }

    @Test
    public void backgroundIntentAndSwitch() {
        Intent intent = new Intent().putExtra("xdg_notify_url", URL).putExtra("xdg_uid", "7");
        // The same extras arrive on an Intent instead of a RemoteMessage; uid 7 matches, so the
        // tap opens the URL.
        service.handleIntent1(intent);
        assertEquals(URL, opened().getStringExtra("url"));

        // With the switch off, neither path posts, so the count stays at the one notification from
        // before.
        SP.putBoolean(app, Constants.FIREBASE_MESSAGE_SWITCH, false);
        service.onMessageReceived(message(null));
        service.handleIntent1(intent);
        assertEquals(1, posted().size());
    }
}
