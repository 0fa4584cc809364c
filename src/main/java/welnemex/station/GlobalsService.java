/*
 * Process-wide singleton that holds app settings (API endpoints, request timeout, two-pane and
 * offline flags, shared preferences) together with helpers for dp conversion, screen size,
 * activity navigation, script injection into a WebView, opening links and stripping HTML. Building
 * the single instance installs a CookieManager as the JVM-wide default cookie handler, so cookies
 * are shared by the process's java.net HTTP traffic. getScreenWidth and getScreenHeight read a
 * static MainActivity reference, so setMainActivityReference must run first. sharedPreferences is
 * never assigned here and must be set from outside before LanguageService.setLanguage edits it.
 */
package welnemex.station;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;

public class GlobalsService {
    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static GlobalsService instance = null;
    // variables
    public SharedPreferences sharedPreferences;
    public static String APP_NAME = "STATION";
    public static String station_pdf_checker_api = "http://monitor.example/pdf_api";
    public String station_api_url = "https://app.example/webservice_cust.php";
    public String station_video_url = "http://video.app.example";
    public String station_domain = "app.example";
    /**
     * Milliseconds, so 20000 is 20 seconds; the shared retry policy reads this field each time it
     * is asked for a timeout.
     */
    public int global_request_timeout = 20000;
    /**
     * Only check2PaneMode sets this, and only to true; GraphsFragment reads it to choose between
     * tablet and phone behaviour.
     */
    public boolean mTwoPane = false;
    public boolean offline_mode = false;
    public RetryPolicy retry_policy = null;
    /**
     * Static, so it outlives any one GlobalsService call; both screen-size getters dereference it.
     */
    static private MainActivity main_activity;

    CookieManager cookie_manager;

    // functions
    public static GlobalsService getInstance() {
        if (instance == null) {
            instance = new GlobalsService();
        }
        return instance;
    }

    private GlobalsService() {
        // The constructor runs once, so the default cookie handler is replaced once and this store
        // then collects cookies, such as a session cookie, for later requests.
        cookie_manager = new CookieManager();
        CookieHandler.setDefault(cookie_manager);
    }

    /**
     * Must be called before getScreenWidth or getScreenHeight, which use this reference.
     */
    public void setMainActivityReference(MainActivity activity) {
        main_activity = activity;
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates, e.g. 15 dp at
     * density 1.5 gives 22.5, returned as 22 px.
     */
    static int intToDP(int intValue, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, intValue, context.getResources().getDisplayMetrics());
    }

    static int floatToDP(float floatValue, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, floatValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Sticky: once a layout containing two_pane_layout has been seen, this keeps returning true
     * even for activities without it.
     */
    public boolean check2PaneMode(Activity activity) {
        if (activity.findViewById(R.id.two_pane_layout) != null) {
            mTwoPane = true;
        }
        return mTwoPane;
    }

    /**
     * Width in pixels of the default display as reported by Display.getSize.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) main_activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public int getScreenHeight() {
        WindowManager wm = (WindowManager) main_activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Built once and shared. The timeout is read from global_request_timeout on every call, so
     * changing that field affects later requests using this policy. The retry count is reported as
     * 1, but retry gives up at once, so a failed request reports its error.
     */
    public RetryPolicy getRetryPolicy() {
        if (retry_policy == null) {
            retry_policy = new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return global_request_timeout;
                }
                @Override
                public int getCurrentRetryCount() {
                    return 1;
                }
                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            };
        }
        return retry_policy;
    }

    /**
     * Only the Done action is consumed, clearing focus and closing the keyboard; other actions
     * return false so the default handling still runs.
     */
    public TextView.OnEditorActionListener getEditorActionListener(Activity activity) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    v.clearFocus();
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        };
    }


    public void goToAuthorizationActivity(Activity activity) {
        Intent intent = new Intent(activity, AuthorizationActivity.class);
        intent.putExtra("fresh_login", true);
        // The static flag is cleared before the screen starts, so AuthorizationActivity begins in
        // a logged-out state; finishing the caller keeps it off the back stack.
        AuthorizationActivity.userIsAuthenticated = false;
        activity.startActivity(intent);
        activity.finish();
    }

    public void goToMainActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    /**
     * Reads the whole asset, Base64-encodes it so quotes and line breaks in the script cannot end
     * the JavaScript string literal, and lets the page decode it with atob and append it as a
     * script element in head.
     */
    static public void injectScriptFile(WebView view, String scriptName, Activity activity) {
        InputStream input;
        try {
            input = activity.getAssets().open(scriptName);
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();

            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);

            view.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    // Tell the browser to BASE64-decode the string into your script
                    "script.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(script)" +
                    "})()");

        } catch (IOException e) {
            // On a read failure nothing is injected and only the stack trace is printed.
            e.printStackTrace();
        }
    }

    static public void openLink(String url, Activity activity) {
        // open by - google chrome
        Uri webpage = Uri.parse("googlechrome://navigate?url=" + url);

        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // Verify it resolves
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setData(Uri.parse(url));
        }
        activity.startActivity(intent);
    }

    static void openPDFLink(String pdf_url, Activity activity){
        String pdf_url_main = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
        // The PDF address is URI-encoded so its own query characters stay inside the viewer's url
        // parameter; the fallback opens the raw PDF address directly.
        Uri webpage = Uri.parse("googlechrome://navigate?url=" + pdf_url_main + Uri.encode(pdf_url));

        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setData(Uri.parse(pdf_url));
        }
        activity.startActivity(intent);
    }

    /**
     * Returns the text with tags removed and entities decoded; API 24 and above use the legacy
     * mode flag to match the one-argument form used on older versions.
     */
    static String stripHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }
}
