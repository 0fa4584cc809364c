/*
 * Shows the analytics web page in a WebView with JavaScript enabled and an object exposed to page
 * scripts under the name "app". Links to the start page's scheme, host and port load inside the
 * WebView; any other link is handed to another app through an ACTION_VIEW intent. After each page
 * finishes loading, a bundled script is injected 300 ms later and its `updateCSS()` function is
 * called. The chrome client is kept so `getChromeWebClient` can return it for
 * `CustomChromeWebClientInterface`.
 */
package welnemex.station;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows the analytics web app in a WebView
 */
public class AnalyticsWebItemListFragment extends Fragment implements CustomChromeWebClientInterface {
    /**
     * The start page; its scheme, host and port also decide which links stay inside the WebView.
     */
    private static final String ANALYTICS_URL = "https://station.example/#analytics";
    public static GlobalsService globalsService = GlobalsService.getInstance();
    private NotificationFragment fragment_notification;
    private FragmentManager fragmentManager;
    private WebView webview;

    View progressbar;

    boolean toolbar_created = false;

    /**
     * Kept in a field so the interface method returns the same instance the WebView uses.
     */
    WebChromeClient chromeWebClient;


    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_list_analytics_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentManager = getActivity().getSupportFragmentManager();


        progressbar = view.findViewById(R.id.progressbar);

        webview = view.findViewById(R.id.webview);



        webview.setWebViewClient(new CustomWebView(this));

        chromeWebClient = new Universals.CustomChromeWebView(this);

        webview.setWebChromeClient(chromeWebClient);


        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setJavaScriptEnabled(true);


        webview.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // Page scripts can call the bridge's methods through the global `app` object.
        webview.addJavascriptInterface(new Universals.WebViewJavaScriptInterface(this), "app");


        webview.getSettings().setBuiltInZoomControls(true);

        webview.loadUrl(ANALYTICS_URL);


        // The title is set here and also in `onCreateOptionsMenu`, which covers two-pane mode,
        // where no options menu is requested.
        TextView mtitle = getActivity().findViewById(R.id.title);
        mtitle.setText(getResources().getString(R.string.analytics));


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!globalsService.mTwoPane) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!toolbar_created) {
            toolbar_created = true;
            TextView mtitle = getActivity().findViewById(R.id.title);
            mtitle.setText(getResources().getString(R.string.analytics));
        }
    }


    @Override
    public WebChromeClient getChromeWebClient() {
        return chromeWebClient;
    }

    private class CustomWebView extends WebViewClient {
        Fragment mCallingContext;

        CustomWebView(Fragment context) {
            mCallingContext = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri target = Uri.parse(url);
            Uri start = Uri.parse(ANALYTICS_URL);
            if (start.getScheme() != null && start.getScheme().equalsIgnoreCase(target.getScheme())
                    && start.getHost() != null && start.getHost().equalsIgnoreCase(target.getHost())
                    && start.getPort() == target.getPort()) {
                view.loadUrl(url);
            } else if (mCallingContext.getActivity() != null) {
                try {
                    mCallingContext.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (ActivityNotFoundException ignored) {
                }
            }
            // Always true, so the WebView never navigates by itself; every load goes through the
            // branches above.
            return true;
        }

        public void onPageFinished(final WebView view, String url) {
            Utils.log("", "onPageFinished");

            // Inject the CSS modifier script shortly after the page has loaded
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // `getView()` is the enclosing fragment's view. The script is injected only if
                    // that view still exists when the 300 ms delay ends.
                    if (getView() != null) {
                        GlobalsService.injectScriptFile(view, "js/analytics_css_modifier.js", mCallingContext.getActivity());

                        // Runs after the injection so that `updateCSS` is defined on the page.
                        view.loadUrl("javascript:updateCSS()");
                    }
                }
            }, 300);
        }
    }
}
