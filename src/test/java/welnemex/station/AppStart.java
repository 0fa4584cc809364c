/*
 * Runs the app under Robolectric with native graphics on a 360 by 640 dp screen. It waits for the
 * backend, starts at the splash screen, logs in, and saves a picture of the login, the language
 * step, the first main screen and three tabs. Before each picture it either waits a fixed span of
 * looper time or polls until a view is shown.
 */
package welnemex.station;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the app under Robolectric as a user would and saves a
 * picture of each screen it reaches under target/screens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        TestApp.waitForBackend();
        AuthorizationActivity auth = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        show(auth, "1-login");
        TestApp.type(auth, R.id.username, TestApp.USER);
        TestApp.type(auth, R.id.password, TestApp.PASSWORD);
        auth.findViewById(R.id.login_button).performClick();
        // The proceed button appears only after the login request has been answered.
        TestApp.idleUntil(() -> auth.findViewById(R.id.proceed_button).isShown());
        show(auth, "2-languages");
        auth.findViewById(R.id.proceed_button).performClick();
        MainActivity main = TestApp.next(auth, MainActivity.class);
        TestApp.idleFor(3000);
        show(main, "3-monitoring");
        // Each tab's picture is named 4- plus the tab's resource entry name, so R.id.analytics
        // gives 4-analytics.
        for (int tab : new int[]{R.id.analytics, R.id.account, R.id.rtv}) {
            main.findViewById(tab).performClick();
            TestApp.idleFor(3000);
            show(main, "4-" + main.getResources().getResourceEntryName(tab));
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        TestApp.screenshot(activity, name);
        // Prints where the picture was saved, next to the name of the screen's activity class.
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> target/screens/" + name + ".png");
    }
}
