/*
 * Robolectric tests of the main screen. They cover the bottom tabs swapping the fragment in the
 * main frame, the analytics tab being disabled for a viewer account, a deep link carrying article
 * and database ids through sign-in to the opened article, and the push token upload and push
 * notification. Each test builds its activities through TestApp helpers and reads results back
 * through the fragment manager and the app's shared preferences file. The openedArticle helper
 * turns the detail fragment's argument bundle into an article id, so the deep-link and push tests
 * assert on the same value.
 */
package welnemex.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import welnemex.station.services.FirebaseCloudMessagingService;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file where the deep-link ids and the push token are checked, so the
     * tests can see what was stored without going through the UI.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("LETASTATION", Context.MODE_PRIVATE);

    /**
     * Returns whichever fragment the activity's fragment manager holds in the given container, or
     * null when the container is empty.
     */
    private static Fragment shown(MainActivity main, int frame) {
        return main.getSupportFragmentManager().findFragmentById(frame);
    }

    /**
     * Waits for the detail frame to hold a MonitoringItemDetailFragment, then parses its
     * item_data_string argument as JSON and returns the id field. A missing argument or field
     * throws and fails the test.
     */
    private static String openedArticle(MainActivity main) throws Exception {
        TestApp.idleUntil(() -> shown(main, R.id.item_details_frame) instanceof MonitoringItemDetailFragment);
        Bundle arguments = shown(main, R.id.item_details_frame).getArguments();
        return new JSONObject(arguments.getString("item_data_string")).getString("id");
    }

    @Test
    public void tabsSwapTheirFragmentsAndBackLeaves() throws Exception {
        MainActivity main = TestApp.main(TestApp.USER, TestApp.PASSWORD, false);
        assertTrue(shown(main, R.id.frame_layout) instanceof MonitoringFragment);
        assertTrue(shown(main, R.id.item_list_frame) instanceof MonitoringItemListFragment);
        // The two arrays run in parallel: clicking tabs[i] must leave fragments[i] in the main
        // frame, and ending on monitoring brings the screen back to its starting tab.
        int[] tabs = {R.id.analytics, R.id.account, R.id.rtv, R.id.monitoring};
        Class<?>[] fragments = {AnalyticsFragment.class, AccountFragment.class, RTVFragment.class, MonitoringFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // The 200 ms idle gives the click's fragment change time to run before the frame is
            // read.
            TestApp.idleFor(200);
            assertEquals(fragments[i], shown(main, R.id.frame_layout).getClass());
        }
        // The test runs single-pane, and there back is expected to finish the activity rather than
        // leave a fragment on screen.
        assertFalse(GlobalsService.getInstance().mTwoPane);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void analyticsIsDimmedAndDoesNothingWhenHidden() throws Exception {
        MainActivity main = TestApp.main("viewer", "viewer", false);
        assertFalse(main.findViewById(R.id.analytics).isEnabled());
        // A viewer account gets the analytics tab disabled and drawn at 0.2 alpha.
        assertEquals(0.2f, main.findViewById(R.id.analytics).getAlpha(), 0.01f);
        // A tap is used rather than performClick, because performClick calls the click listener
        // even on a disabled view and would not show what a user gets.
        TestApp.tap(main.findViewById(R.id.analytics));
        TestApp.idleFor(200);
        assertTrue(shown(main, R.id.frame_layout) instanceof MonitoringFragment);
    }

    @Test
    public void deepLinkOpensTheArticleAfterTheStart() throws Exception {
        TestApp.waitForBackend();
        // a link whose database is missing is ignored, and the app starts
        TestApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/article#1052@")));
        assertNull(prefs.getString("deep_link_article_id", null));
        // The part after the hash holds the article id and the database id joined by @. Here 1002
        // and 4 must be stored as pending ids before any sign-in happens.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/article#1002@4"));
        AuthorizationActivity auth = TestApp.launch(link);
        assertEquals("1002", prefs.getString("deep_link_article_id", null));
        assertEquals("4", prefs.getString("deep_link_database_id", null));
        TestApp.type(auth, R.id.username, TestApp.USER);
        TestApp.type(auth, R.id.password, TestApp.PASSWORD);
        auth.findViewById(R.id.login_button).performClick();
        // The proceed button appears only once the login reply has been handled, so the test waits
        // for it before clicking.
        TestApp.idleUntil(() -> auth.findViewById(R.id.proceed_button).isShown());
        auth.findViewById(R.id.proceed_button).performClick();
        MainActivity main = TestApp.next(auth, MainActivity.class);
        // After the start, article 1002 is open, the list is filtered to database 4, and the
        // pending action key is no longer stored.
        assertEquals("1002", openedArticle(main));
        assertEquals("4", ((MonitoringItemListFragment) shown(main, R.id.item_list_frame)).current_database_filter);
        assertNull(prefs.getString("deep_link_action", null));
    }

    @Test
    public void pushTokenIsSentHourlyAndAMessageOpensItsArticle() throws Exception {
        TestApp.waitForBackend();
        // built and attached as the system does; no Firebase server can be had, so the test plays its part
        FirebaseCloudMessagingService service = Robolectric.buildService(FirebaseCloudMessagingService.class).get();
        AuthorizationActivity auth = TestApp.signIn(TestApp.USER, TestApp.PASSWORD);
        // The token arrives before the main screen exists. It is stored at once, and its upload is
        // checked only after proceed.
        service.onNewToken("token-1");
        assertEquals("token-1", prefs.getString("firebase_token", null));

        List<String> sent = new ArrayList<>();
        // The listener sees every finished request on the shared Volley queue and keeps only the
        // URLs of app_token calls, so sent counts the uploads.
        ApplicationController.getInstance().getRequestQueue().addRequestFinishedListener(
                (Request<Object> request) -> { if (request.getUrl().contains("obj=app_token")) sent.add(request.getUrl()); });
        auth.findViewById(R.id.proceed_button).performClick();
        MainActivity main = TestApp.next(auth, MainActivity.class);
        TestApp.idleUntil(() -> sent.size() == 1);
        // The first upload carries the device id and the token in its query.
        assertTrue(sent.get(0).contains("app_device_id=" + Utils.getDeviceId(context) + "&app_android_token=token-1"));
        // Moving the main looper's clock on by one hour must trigger a second upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        TestApp.idleUntil(() -> sent.size() == 2);

        Bundle data = new Bundle();
        data.putString("title", "Breaking");
        data.putString("body", "An article");
        data.putString("article_id", "1003");
        // An empty database id checks that a push without one still opens its article.
        data.putString("database_id", "");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Breaking", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.title"));
        // The pending intent's saved intent is what a tap on the notification would launch. It
        // must target MainActivity.
        PendingIntent tap = shadowOf(manager).getAllNotifications().get(0).contentIntent;
        Intent opened = shadowOf(tap).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        // Building a MainActivity with that intent replays the tap, and article 1003 must be the
        // one opened.
        MainActivity fromPush = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertEquals("1003", openedArticle(fromPush));
        assertNotNull(main);
    }
}
