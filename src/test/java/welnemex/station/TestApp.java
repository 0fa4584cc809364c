package welnemex.station;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app as a user would, against the stand-in backend started by the build. */
final class TestApp {
    static final String USER = "demo", PASSWORD = "demo";

    static void waitForBackend() throws Exception {
        for (int i = 0; i < 600; i++) {
            try (Socket socket = new Socket("app.example", 443)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the stand-in backend did not start");
    }

    /** Runs the main looper (where Volley delivers replies), its clock moving, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /** Runs the main looper for that long, its clock moving with the wall clock. */
    static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Starts the activity that the given one asked for last. */
    @SuppressWarnings("unchecked")
    static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but got " + intent, intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the app as the launcher does and returns the login screen. */
    static AuthorizationActivity launch(Intent intent) {
        // a new process starts with these unset; the JVM keeps them from the test before
        GlobalsService.getInstance().mTwoPane = false;
        GlobalsService.getInstance().offline_mode = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        return next(splash, AuthorizationActivity.class);
    }

    /** A finger's tap: unlike performClick, a disabled view ignores it. */
    static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs in from the login form and waits for the second page. */
    static AuthorizationActivity signIn(String user, String password) throws Exception {
        waitForBackend();
        AuthorizationActivity auth = launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        type(auth, R.id.username, user);
        type(auth, R.id.password, password);
        auth.findViewById(R.id.login_button).performClick();
        idleUntil(() -> auth.findViewById(R.id.secondary_login_page_wrapper).getVisibility() == View.VISIBLE);
        return auth;
    }

    /** Signs in, proceeds and returns the main screen. */
    static MainActivity main(String user, String password, boolean remember) throws Exception {
        AuthorizationActivity auth = signIn(user, password);
        if (remember) auth.findViewById(R.id.remember_me).performClick();
        auth.findViewById(R.id.proceed_button).performClick();
        MainActivity main = next(auth, MainActivity.class);
        idleFor(300);
        return main;
    }

    /** Saves a picture of the activity's window under target/screens. */
    static void screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // lets the next frame lay the views out
        View root = activity.getWindow().getDecorView();
        root.jumpDrawablesToCurrentState(); // a ticked box shows ticked, not mid-animation
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
