/*
 * Robolectric tests of sign-in through AuthorizationActivity. They cover a successful login with
 * the profile and language choices, a wrong password, an unreachable or silent backend, proceeding
 * with remember me, logging in again after a refused session, and logout. Most tests reach the
 * login form by launching SplashActivity, type the credentials, click login, then wait for either
 * the form or the secondary page to become visible. Several tests point the GlobalsService
 * instance at another address, timeout or offline flag and undo this in finally, so later tests
 * start from the usual settings.
 */
package welnemex.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("LETASTATION", Context.MODE_PRIVATE);
    /**
     * The address, timeout and offline flag changed on this instance are restored in each test's
     * finally block.
     */
    private final GlobalsService globals = GlobalsService.getInstance();

    private static String notification(AuthorizationActivity auth) {
        return ((TextView) auth.findViewById(R.id.notification_error)).getText().toString();
    }

    @Test
    public void signInShowsTheUsersNameAndTheLanguages() throws Exception {
        AuthorizationActivity auth = TestApp.signIn(TestApp.USER, TestApp.PASSWORD);
        // The secondary page shows the signed-in user's initials and full name, and the language
        // spinner offers five entries.
        assertEquals("AB", ((TextView) auth.findViewById(R.id.profile_front_initials)).getText().toString());
        assertEquals("Anna Bērziņa", ((TextView) auth.findViewById(R.id.profile_front_full_name)).getText().toString());
        assertEquals(5, ((Spinner) auth.findViewById(R.id.spinner_languages)).getAdapter().getCount());
        assertTrue(AuthorizationActivity.userIsAuthenticated);
        // The configuration saved after login must contain the permissions section.
        assertTrue(prefs.getString("configuration", "").contains("permissions"));
    }

    @Test
    public void wrongPasswordMarksTheFieldsAndTellsAuthorizationFailed() throws Exception {
        TestApp.waitForBackend();
        AuthorizationActivity auth = TestApp.launch(new Intent(context, SplashActivity.class));
        TestApp.type(auth, R.id.username, TestApp.USER);
        TestApp.type(auth, R.id.password, "wrong");
        auth.findViewById(R.id.login_button).performClick();
        // The form becomes visible again once the failed reply has been handled, which is the
        // point at which the banner is read.
        TestApp.idleUntil(() -> auth.findViewById(R.id.form).getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.authorization_failed), notification(auth));
        // The failure is marked both by the message and by the username field's background
        // switching to its error drawable; the secondary page stays hidden.
        assertEquals(R.drawable.edittext_white_rounded_error,
                shadowOf(auth.findViewById(R.id.username).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, auth.findViewById(R.id.secondary_login_page_wrapper).getVisibility());
    }

    @Test
    public void unreachableBackendShowsTheNetworkError() throws Exception {
        String address = globals.station_api_url;
        int timeout = globals.global_request_timeout;
        // A host that cannot be reached must produce the no-connection message.
        globals.station_api_url = "https://unreachable.example/webservice_cust.php";
        // The socket listens but never calls accept, so connections are queued and nothing
        // replies; only the request timeout ends them. Port 0 lets the system choose a free port.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("app.example"))) {
            AuthorizationActivity auth = TestApp.launch(new Intent(context, SplashActivity.class));
            TestApp.type(auth, R.id.username, TestApp.USER);
            TestApp.type(auth, R.id.password, TestApp.PASSWORD);
            auth.findViewById(R.id.login_button).performClick();
            TestApp.idleUntil(() -> auth.findViewById(R.id.form).getVisibility() == View.VISIBLE);
            assertEquals(context.getString(R.string.network_error_no_connection), notification(auth));

            // the login goes through, then the backend stops answering: the configuration call times out
            globals.station_api_url = address;
            auth.findViewById(R.id.login_button).performClick();
            // The address is switched right after the click, so the login itself goes to the
            // working backend and the later call reaches the silent port. The 1000 ms timeout
            // keeps that wait short.
            globals.station_api_url = "https://app.example:" + silent.getLocalPort() + "/webservice_cust.php";
            globals.global_request_timeout = 1000;
            TestApp.idleUntil(() -> auth.findViewById(R.id.form).getVisibility() == View.VISIBLE);
            assertEquals(context.getString(R.string.network_error_no_connection), notification(auth));

            // back online: the banner closed and the login tapped before it has slid away
            globals.station_api_url = address;
            TestApp.tap(auth.findViewById(R.id.notification_error_close_button));
            auth.findViewById(R.id.login_button).performClick();
            // Reaching the secondary page shows that the login tap is not lost while the banner is
            // still closing.
            TestApp.idleUntil(() -> auth.findViewById(R.id.secondary_login_page_wrapper).getVisibility() == View.VISIBLE);
        } finally {
            globals.station_api_url = address;
            globals.global_request_timeout = timeout;
        }
    }

    @Test
    public void proceedWithLanguageAndRememberMeOpensMainAndNextLaunchSkipsTheForm() throws Exception {
        AuthorizationActivity auth = TestApp.signIn(TestApp.USER, TestApp.PASSWORD);
        ((Spinner) auth.findViewById(R.id.spinner_languages)).setSelection(0);
        auth.findViewById(R.id.remember_me).performClick();
        auth.findViewById(R.id.proceed_button).performClick();
        TestApp.next(auth, MainActivity.class);
        assertEquals("lv", context.getResources().getConfiguration().locale.getLanguage());
        // Remember me stores the flag, the username and password, and the cookies as a JSON string
        // in preferences.
        assertEquals("true", prefs.getString("remember_me", null));
        assertEquals(TestApp.USER, prefs.getString("username", null));
        assertEquals(TestApp.PASSWORD, prefs.getString("password", null));
        assertTrue(prefs.getString("cookiesHolderObjectString", "").contains("cookie_as_string"));

        // the next launch goes straight to the main screen with the saved cookies
        globals.cookie_manager.getCookieStore().removeAll();
        AuthorizationActivity again = TestApp.launch(new Intent(context, SplashActivity.class));
        TestApp.next(again, MainActivity.class);
        assertFalse(globals.cookie_manager.getCookieStore().getCookies().isEmpty());
    }

    @Test
    public void refusedSessionLogsInAgainWithTheStoredCredentials() throws Exception {
        TestApp.main(TestApp.USER, TestApp.PASSWORD, true);
        // the saved session is gone: the list's call is answered "ERR: Login failed"
        globals.cookie_manager.getCookieStore().removeAll();
        // An empty cookie list is saved so that the next launch restores no session.
        prefs.edit().putString("cookiesHolderObjectString", "{\"cookies\":[]}").commit();
        MainActivity refused = TestApp.next(TestApp.launch(new Intent(context, SplashActivity.class)), MainActivity.class);
        // The refused MainActivity starts an AuthorizationActivity, which logs in again without
        // any input and starts MainActivity. Online, offline_mode stays off.
        TestApp.idleUntil(() -> shadowOf(refused).peekNextStartedActivity() != null);
        AuthorizationActivity fresh = TestApp.next(refused, AuthorizationActivity.class);
        TestApp.idleUntil(() -> shadowOf(fresh).peekNextStartedActivity() != null);
        TestApp.next(fresh, MainActivity.class);
        assertFalse(globals.offline_mode);
        assertFalse(globals.cookie_manager.getCookieStore().getCookies().isEmpty());

        // with the backend unreachable at that moment the app goes on offline
        String address = globals.station_api_url;
        globals.station_api_url = "https://unreachable.example/webservice_cust.php";
        try {
            // Launched directly with fresh_login and no reachable backend, the sign-in screen
            // still moves on to MainActivity but turns offline_mode on. Both settings are reset in
            // finally.
            AuthorizationActivity offline = Robolectric.buildActivity(AuthorizationActivity.class,
                    new Intent(context, AuthorizationActivity.class).putExtra("fresh_login", true)).setup().get();
            TestApp.idleUntil(() -> shadowOf(offline).peekNextStartedActivity() != null);
            TestApp.next(offline, MainActivity.class);
            assertTrue(globals.offline_mode);
        } finally {
            globals.station_api_url = address;
            globals.offline_mode = false;
        }
    }

    @Test
    public void logoutFromTheSecondPageShowsTheFormAndForgetsRememberMe() throws Exception {
        AuthorizationActivity auth = TestApp.signIn(TestApp.USER, TestApp.PASSWORD);
        // remember_me is set by hand so the test can see logout remove it, while the saved
        // configuration is kept.
        prefs.edit().putString("remember_me", "true").commit();
        auth.findViewById(R.id.logout_button).performClick();
        assertEquals(View.VISIBLE, auth.findViewById(R.id.form).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.secondary_login_page_wrapper).getVisibility());
        assertNull(prefs.getString("remember_me", null));
        assertFalse(AuthorizationActivity.userIsAuthenticated);
        assertNotNull(prefs.getString("configuration", null));
    }
}
