/*
 * Hosts the bottom navigation, swaps one of four tab fragments into the main frame, and routes the
 * Back key to whichever overlay or detail window is open. onCreate registers the activity with the
 * shared GlobalsService and dims the analytics tab when the stored configuration forbids it. It
 * then hands the launch intent to the messaging service and simulates a tap on the selected tab. A
 * tab change runs bottomNavigationClickHandler, which fades the buttons and calls
 * startFragmentInFrameLayout. onBackPressed inspects the fragments in the list, detail and overlay
 * frames and closes inner windows before outer ones, falling back to the default Back only when
 * nothing was closed.
 */
package welnemex.station;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import welnemex.station.services.FirebaseCloudMessagingService;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Captured when the activity is constructed and used for the transactions and lookups below;
     * MonitoringFragment places its panes through the same activity-level manager, which is why
     * those frames can be found here.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private final GlobalsService globalsService = GlobalsService.getInstance();
    /**
     * Id of the tab view last opened; it starts at monitoring and is reset to it whenever a new
     * activity instance is created, since it is never saved to the Bundle.
     */
    public int currently_selected_fragment = R.id.monitoring;
    /**
     * When false, bottomNavigationClickHandler ignores every tap, tab switch included; no method
     * in this class changes it.
     */
    public boolean bottom_navigation_enabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both run before the tab click at the end of onCreate, so the GlobalsService state they
        // set is in place before any tab fragment is created.
        globalsService.check2PaneMode(this);
        globalsService.setMainActivityReference(this);

        try {
            // If the configuration key is absent, the fallback "default" is not JSON, so the
            // constructor throws, the catch below prints it and analytics stays enabled; a missing
            // permissions object, or a hide_analytics value getInt cannot read as a number, ends
            // the same way.
            JSONObject grainedPermissions = new JSONObject(globalsService.sharedPreferences.getString("configuration", "default")).getJSONObject("permissions");

            // Only the exact value 1 hides analytics; 0 or any other number leaves the tab usable.
            // The button is disabled as well as dimmed to 0.2, and bottomNavigationClickHandler
            // skips fading a disabled analytics button so that dim look is kept.
            if(grainedPermissions.has("hide_analytics") && grainedPermissions.getInt("hide_analytics") == 1) {
                View analytics_navigation_button = findViewById(R.id.analytics);
                analytics_navigation_button.setAlpha(0.2f);
                analytics_navigation_button.setEnabled(false);
            }

        }catch(JSONException ex) {
            ex.printStackTrace();
        }

        // Only the launch intent is inspected here; intents delivered later reach onNewIntent
        // instead.
        FirebaseCloudMessagingService.checkIfIntentHasFirebaseReceivedData(this, getIntent());
        FirebaseCloudMessagingService.startFirebaseTokenUpdateCycle(this);

        // Simulates a tap on the selected tab's view, so the first fragment opens through that
        // view's click handler, the same path a user tap takes.
        findViewById(currently_selected_fragment).performClick();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Якщо збережено дію відкриття елемента моніторингу, перемикаємося на моніторинг
        try {
            String action_open_monitoring_list_item = globalsService.sharedPreferences.getString("action_open_monitoring_list_item", null);
            String deep_link_action = globalsService.sharedPreferences.getString("deep_link_action", null);
            // Either a stored monitoring list item or a deep link naming open_monitoring_detail
            // switches to the monitoring tab; neither key is cleared here, so the switch repeats
            // on every resume while they stay set.
            boolean proceed = false;

            if (action_open_monitoring_list_item != null)
                proceed = true;

            if(deep_link_action != null && deep_link_action.equals("open_monitoring_detail"))
                proceed = true;

            if (proceed)
                findViewById(R.id.monitoring).performClick();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent directly; setIntent is not called, so getIntent() keeps returning
        // the intent that launched the activity.
        FirebaseCloudMessagingService.checkIfIntentHasFirebaseReceivedData(this, intent);
    }

    /**
     * Records the chosen tab and replaces frame_layout with a freshly created fragment for it, so
     * the previous tab's fragment and its state are discarded; commit schedules the change rather
     * than applying it at once.
     */
    public void startFragmentInFrameLayout(int selected_navigation_item_view_id) {
        Fragment fragment = null;

        if (selected_navigation_item_view_id == R.id.monitoring) {
            currently_selected_fragment = R.id.monitoring;
            // defining monitoring fragment
            fragment = new MonitoringFragment();
        } else if (selected_navigation_item_view_id == R.id.analytics) {
            currently_selected_fragment = R.id.analytics;
            // defining analytics fragment
            fragment = new AnalyticsFragment();
        } else if (selected_navigation_item_view_id == R.id.account) {
            currently_selected_fragment = R.id.account;

            // defining account fragment
            fragment = new AccountFragment();
        } else if (selected_navigation_item_view_id == R.id.rtv) {
            currently_selected_fragment = R.id.rtv;
            // defining rtv fragment
            fragment = new RTVFragment();
        }

        // creating transaction from fragment manager
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // replacing fragment content with chosen one
        fragmentTransaction.replace(R.id.frame_layout, fragment);

        // commit transactions
        fragmentTransaction.commit();
    }

    /**
     * Analytics is skipped while disabled so it keeps its 0.2 alpha from onCreate. The tapped view
     * also gets the 0.5 fade, but the alpha(1) call after it starts a new alpha animation that
     * replaces it. Example: tapping account fades monitoring, analytics and rtv to 0.5, brings
     * account to 1 over 200 ms and opens AccountFragment.
     */
    public void bottomNavigationClickHandler(View view) {
        if(!bottom_navigation_enabled)
            return;

        // All four tabs fade to 0.5 over 200 ms, then the tapped one returns to 1.
        findViewById(R.id.monitoring).animate().setDuration(200).alpha(0.5f);
        if(findViewById(R.id.analytics).isEnabled())
            findViewById(R.id.analytics).animate().setDuration(200).alpha(0.5f);
        findViewById(R.id.account).animate().setDuration(200).alpha(0.5f);
        findViewById(R.id.rtv).animate().setDuration(200).alpha(0.5f);

        view.animate().setDuration(200).alpha(1);
        startFragmentInFrameLayout(view.getId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The checks below are independent rather than an else-if chain, so one press can close
        // more than one window when several are open. A frame holding no fragment yields null,
        // which fails every instanceof test.
        Fragment leftFrame = fragmentManager.findFragmentById(R.id.item_list_frame);
        Fragment rightFrame = fragmentManager.findFragmentById(R.id.item_details_frame);
        // Cleared by any branch that closed or collapsed something.
        boolean allow_default_onBackPressed = true;

        //Handling Filters on Monitoring
        if(leftFrame instanceof MonitoringItemListFragment){
            CategoriesAndFiltersFragment categories_and_filters_fragment = (CategoriesAndFiltersFragment) getSupportFragmentManager().findFragmentById(R.id.categories_and_filters_page_frame);
            if(categories_and_filters_fragment != null) {
                categories_and_filters_fragment.closeWindow();
                allow_default_onBackPressed = false;
            }

            // Inside advanced search the innermost layer goes first: an open filter editor, else
            // the expanded toolbar content, else the search page itself. This runs even if the
            // categories panel was just closed above.
            AdvancedSearchFragment advanced_search_fragment = (AdvancedSearchFragment) getSupportFragmentManager().findFragmentById(R.id.advanced_search_page_frame);
            if(advanced_search_fragment != null) {
                FilterEditFragment filter_edit_fragment = (FilterEditFragment) getSupportFragmentManager().findFragmentById(R.id.filter_edit_page_frame);
                if(filter_edit_fragment != null) {
                    filter_edit_fragment.closeWindow();
                    allow_default_onBackPressed = false;
                } else {
                    if(advanced_search_fragment.expanded_content_outer_wrapper.getVisibility() == View.VISIBLE) {
                        advanced_search_fragment.hideAdvancedSearchToolbarOpened();
                    } else {
                        advanced_search_fragment.closeWindow();
                    }
                    allow_default_onBackPressed = false;
                }
            }
        }

        if(globalsService.mTwoPane) {
            if(leftFrame instanceof PeriodFragment) {
                PeriodFragment fragment = (PeriodFragment) leftFrame;
                if(fragment.custom_period_page_frame.getVisibility() == View.VISIBLE) {
                    fragment.closeCustomPeriodWindow();
                    allow_default_onBackPressed = false;
                }
            }

            // In two-pane mode the analytics list occupies the details frame, so its detail window
            // lives in item_details_secondary_frame, which is the frame checked here.
            if(rightFrame instanceof AnalyticsItemListFragment) {
                AnalyticsItemDetailFragment fragment = (AnalyticsItemDetailFragment) fragmentManager.findFragmentById(R.id.item_details_secondary_frame);
                if(fragment != null) {
                    fragment.closeWindow();
                    allow_default_onBackPressed = false;
                }
            }

            // The popup counts as open by the visibility of its wrapper view, not by whether the
            // fragment exists; it is closed even if another window was already closed above in the
            // same press.
            PopupNotificationFragment popup_notification_fragment = ((PopupNotificationFragment) fragmentManager.findFragmentById(R.id.fragment_popup_notification));
            if(
                popup_notification_fragment
                    .getView()
                    .findViewById(R.id.popup_notification_wrapper)
                    .getVisibility()
                    == View.VISIBLE
            ) {
                popup_notification_fragment.closeWindow();
                allow_default_onBackPressed = false;
            }
        } else {
            // In single-pane mode an open popup takes priority over the detail window under it:
            // the first Back closes only the popup, the next one closes the detail.
            if(rightFrame instanceof MonitoringItemDetailFragment) {
                PopupNotificationFragment popup_notification_fragment = ((PopupNotificationFragment) fragmentManager.findFragmentById(R.id.fragment_popup_notification));
                if(
                    popup_notification_fragment
                      .getView()
                      .findViewById(R.id.popup_notification_wrapper)
                      .getVisibility()
                      == View.VISIBLE
                ) {
                    popup_notification_fragment.closeWindow();
                } else {
                    ((MonitoringItemDetailFragment) rightFrame).closeWindow();
                }
                allow_default_onBackPressed = false;
            }

            if(rightFrame instanceof RTVItemDetailFragment) {
                PopupNotificationFragment popup_notification_fragment = ((PopupNotificationFragment) fragmentManager.findFragmentById(R.id.fragment_popup_notification));
                if(popup_notification_fragment.getView().findViewById(R.id.popup_notification_wrapper).getVisibility() == View.VISIBLE) {
                    popup_notification_fragment.closeWindow();
                } else {
                    ((RTVItemDetailFragment) rightFrame).closeWindow();
                }
                allow_default_onBackPressed = false;
            }

            // Analytics and account details have no popup check and close directly.
            if(rightFrame instanceof AnalyticsItemDetailFragment) {
                ((AnalyticsItemDetailFragment) rightFrame).closeWindow();
                allow_default_onBackPressed = false;
            }

            if(rightFrame instanceof AccountItemDetailFragment) {
                ((AccountItemDetailFragment) rightFrame).closeWindow();
                allow_default_onBackPressed = false;
            }

            // The analytics web page stands in the list's frame, so Back brings the list back.
            if(leftFrame instanceof AnalyticsWebItemListFragment) {
                fragmentManager.beginTransaction().replace(R.id.item_list_frame, new AnalyticsItemListFragment()).commit();
                allow_default_onBackPressed = false;
            }

            // With the analytics list shown, an open period picker is closed innermost first: its
            // custom period window on one press, the picker itself on the next.
            if(leftFrame instanceof AnalyticsItemListFragment) {
                PeriodFragment period_fragment = (PeriodFragment) getSupportFragmentManager().findFragmentById(R.id.period_page_frame);
                if(period_fragment != null) {
                    if(period_fragment.custom_period_page_frame.getVisibility() == View.VISIBLE)
                        period_fragment.closeCustomPeriodWindow();
                    else
                        period_fragment.closeWindow();
                    allow_default_onBackPressed = false;
                }
            }
        }

        // Якщо жодне вікно не було закрито, виконуємо стандартний Back
        if (allow_default_onBackPressed) super.onBackPressed();
    }
}
