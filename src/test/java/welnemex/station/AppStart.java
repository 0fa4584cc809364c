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
        AuthorizationActivity auth = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        show(auth, "1-login");
    }

    private static void show(Activity activity, String name) throws Exception {
        TestApp.screenshot(activity, name);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> target/screens/" + name + ".png");
    }
}
