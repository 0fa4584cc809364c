/*
 * Shows a paged, filterable list of monitoring articles from the station API, and falls back to a
 * cached copy when the request fails. onViewCreated wires the views and may open a detail view
 * from a stored notification or deep-link entry. After a short delay it calls getMonitoringData,
 * which builds a query string from the current_* filter fields and sends one tagged Volley
 * request. Responses go through manageMonitoringDataItemListResponseData into MonitoringAdapter,
 * which appends rows and opens MonitoringItemDetailFragment when a row is tapped. The fragment and
 * adapter share current_item_count, the paging offset, and GlobalsService, whose offline_mode flag
 * decides whether a response first clears the list or is written to the cache.
 */
package welnemex.station;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import welnemex.station.services.FirebaseCloudMessagingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the list-side listener for the detail fragment, so the detail view can change the
 * favourite star shown on the selected row.
 */
public class MonitoringItemListFragment extends Fragment implements View.OnClickListener, RTVItemDetailFragment.OnFragmentInteractionListener {

    /*
    In this Fragment we show the Monitoring list for welnemex Station
    */

    MonitoringItemListFragment dis = this;
    /**
     * A static singleton shared with the rest of the app; it holds the API URL, SharedPreferences,
     * offline_mode, mTwoPane and the retry policy used here.
     */
    private static GlobalsService globalsService = GlobalsService.getInstance();
    /**
     * The activity's fragment manager, set on every view creation.
     */
    private FragmentManager fragmentManager;
    /**
     * Looked up in the activity's fragment manager rather than the child manager;
     * getMonitoringData calls it on every load, so that fragment must exist in the activity
     * layout.
     */
    private NotificationFragment fragment_notification;
    /**
     * Guards onCreateOptionsMenu, so the title and its margin are set only once per fragment
     * instance.
     */
    boolean toolbar_created = false;

    // Layout
    View progressbar, list_progressbar_wrapper, list_progressbar, nothing_to_display, secondary_toolbar, categories_active_toolbar, filters_active_toolbar;
    /**
     * These frames belong to the activity, not to this fragment's view, so they are found through
     * getActivity().
     */
    View advanced_search_page_frame, filter_edit_page_frame;
    /**
     * Nested scrolling is turned off for this list, so content_wrapper does the scrolling and the
     * bottom of the page is detected on content_wrapper.
     */
    RecyclerView monitoring_item_list;
    TextView total_results;

    /**
     * A pull to refresh empties the adapter and reloads from offset 0.
     */
    SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Created in onViewCreated with this fragment as its context; its clearListData and updateData
     * cast that context back to this class.
     */
    MonitoringAdapter monitoring_adapter;
    /**
     * Part of the two-step load-more gesture: the first scroll event at the bottom sets it, and
     * the next one clears it and fetches a page.
     */
    Boolean list_reached_end = false;
    /**
     * The scroll container whose scroll position triggers paging and which updateData scrolls back
     * to the top.
     */
    NestedScrollView content_wrapper;
    /**
     * The last parsed successful response body, holding "total" and "data".
     */
    JSONObject monitoring_list_data;

    // Settings
    int items_per_request = 30, current_item_count = 0;
    /**
     * Set just before each request and read by the response callback, so a page fetched from
     * offset 0 scrolls the list to the top.
     */
    boolean scroll_to_top;

    /**
     * Each filter comes as a default/current pair, and getMonitoringData adds a query clause only
     * when the current value differs from its default. Media type, category and sources also treat
     * "0" as unset. unsetParams copies every default back, so a new filter needs both fields plus
     * a line there.
     */
    String  default_period_from_filter = "", current_period_from_filter = "",
            default_period_to_filter = "", current_period_to_filter = "",
            default_search_phrase_filter = "", current_search_phrase_filter = "",
            default_author_filter = "", current_author_filter = "",
            default_category_filter = "", current_category_filter ="",
            default_media_type_filter = "1;2;3;4;5;7;81", current_media_type_filter = "1;2;3;4;5;7;81",
            default_sources_filter = "", current_sources_filter = "",
            default_database_filter = "mediamonitoring", current_database_filter = "mediamonitoring",
            default_language_filter = "0", current_language_filter = "0",
            default_country_filter = "0", current_country_filter = "0",
            default_tonality_filter = "0", current_tonality_filter = "0",
            default_only_tagged_with_star_ones = "0", only_tagged_with_star_ones = "0",
            default_only_edited_ones = "0", only_edited_ones = "0";
    /**
     * Cleared only in clearAllActiveFiltersAndCloseToolbars; nothing in this class reads it.
     */
    JSONObject current_active_filter_data = null;
    /**
     * Cleared together with current_active_filter_data and not read elsewhere in this class.
     */
    Boolean custom_search_currently_active = false;

    /**
     * An empty public constructor, which lets the fragment framework recreate the fragment.
     */
    public MonitoringItemListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enabling the options menu makes the framework call onCreateOptionsMenu, which is where
        // the toolbar title gets set.
        super.onCreate(savedInstanceState);

        // We have an _options_ menu. Enable showing menu items for this Fragment
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_item_list_monitoring, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, so it must not run before the fragment is attached to an
        // activity.
        fragmentManager = getActivity().getSupportFragmentManager();
        fragment_notification = (NotificationFragment) fragmentManager.findFragmentById(R.id.fragment_notification);

        // Get views
        progressbar = view.findViewById(R.id.progressbar);
        secondary_toolbar = view.findViewById(R.id.secondary_toolbar);
        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);
        monitoring_item_list = view.findViewById(R.id.monitoring_list);
        categories_active_toolbar = view.findViewById(R.id.categories_active_toolbar);
        filters_active_toolbar = view.findViewById(R.id.filters_active_toolbar);
        advanced_search_page_frame = getActivity().findViewById(R.id.advanced_search_page_frame);
        filter_edit_page_frame = getActivity().findViewById(R.id.filter_edit_page_frame);

        nothing_to_display = view.findViewById(R.id.nothing_to_display);
        list_progressbar_wrapper = view.findViewById(R.id.list_progressbar_wrapper);
        list_progressbar = view.findViewById(R.id.list_progressbar);
        content_wrapper = view.findViewById(R.id.content_wrapper);
        total_results = view.findViewById(R.id.total_results);


        ImageButton default_visibility_button = view.findViewById(R.id.button_visibility);
        default_visibility_button.setOnClickListener(this);

        ImageButton default_filter_list_button = view.findViewById(R.id.button_filter_list);
        default_filter_list_button.setOnClickListener(this);

        ImageButton default_search_button = view.findViewById(R.id.button_search);
        default_search_button.setOnClickListener(this);

        // Buttons
        ImageButton categories_and_filters_button = view.findViewById(R.id.categories_and_filters_button);
        categories_and_filters_button.setOnClickListener(this);

        ImageButton categories_close_button = view.findViewById(R.id.button_close_active_categories);
        categories_close_button.setOnClickListener(this);

        ImageButton filter_edit_button = view.findViewById(R.id.button_edit_active_filters);
        filter_edit_button.setOnClickListener(this);

        ImageButton filter_close_button = view.findViewById(R.id.button_close_active_filters);
        filter_close_button.setOnClickListener(this);

        // Add dots to toolbar's overflow menu
        Toolbar toolbar = view.findViewById(R.id.toolbar_item_list);
        // The toolbar gets its overflow icon before it becomes the support action bar.
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_overflow_dots));

        // Setup Toolbar and add menu items to it.
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // Slide them offscreen initially, so they're ready to animate in later
        advanced_search_page_frame.setTranslationY(globalsService.getScreenHeight());
        // Both pages start one screen height below the top, off screen, so another component can
        // slide them up later.
        filter_edit_page_frame.setTranslationY(globalsService.getScreenHeight());

        // SwipeRefreshLayout
        swipe_refresh_layout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Clearing the adapter also resets current_item_count to 0, so the reload asks
                    // for skip=0 and scrolls to the top.
                    monitoring_adapter.clearListData();
                    getMonitoringData(false);
                }
            }
        );

        // Starts with an empty list; rows arrive only through updateData. The false flag tells the
        // detail view it was not opened from another detail view.
        monitoring_adapter = new MonitoringAdapter(dis, new ArrayList<Universals.UniversalJSONItem>(), false);
        monitoring_item_list.setFocusable(false);
        // With nested scrolling off, the RecyclerView lays out every row inside content_wrapper,
        // and the outer scroll view scrolls them.
        monitoring_item_list.setNestedScrollingEnabled(false);
        monitoring_item_list.setAdapter(monitoring_adapter);

        content_wrapper.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // The content is scrolled all the way down when scrollY equals the child's height
                // minus the viewport height. For example, a 5000px child in a 1800px viewport is
                // at the bottom when scrollY is 3200.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {

                    // The first bottom event shows the load-more area with its spinner hidden.
                    // Only a second event at the bottom shows the spinner and fetches the next
                    // page, and that event clears the flag for the next round.
                    if (!list_reached_end) {
                        list_reached_end = true;
                        list_progressbar_wrapper.setVisibility(View.VISIBLE);
                        list_progressbar.setVisibility(View.INVISIBLE);
                    }
                    else {
                        list_reached_end = false;
                        list_progressbar.setVisibility(View.VISIBLE);
                        // Passing true keeps the rows on screen instead of showing the full-page
                        // progress bar; the request uses the current offset as skip.
                        getMonitoringData(true);
                    }
                }
            }
        });

        // Show the loading state
        progressbar.setVisibility(View.VISIBLE);
        // This is the same loading state that getMonitoringData(false) sets, shown straight away
        // so the list does not flash before the delayed first load.
        swipe_refresh_layout.setVisibility(View.GONE);
        nothing_to_display.setVisibility(View.GONE);
        secondary_toolbar.setVisibility(View.GONE);

        // From Local Notification
        String action_open_monitoring_list_item = globalsService.sharedPreferences.getString("action_open_monitoring_list_item", null);
        // From Firebase
        String deep_link_action = globalsService.sharedPreferences.getString("deep_link_action", null);

        // Logs only whether a push token exists, never the token itself.
        Utils.log("tag", "firebaseToken available: " + (FirebaseCloudMessagingService.getFirebaseToken() != null));

        // A stored local-notification entry is handled before a deep link, so a deep link stored
        // at the same time waits for a later view creation.
        if (action_open_monitoring_list_item != null) {
            // Coming from a Local Notification

            try {
                JSONObject action_open_monitoring_list_item_data = new JSONObject(action_open_monitoring_list_item);

                // The entry must be JSON with both article_id and database_id strings; if either
                // is missing, getString throws and the catch below skips opening the detail view.
                String article_id = action_open_monitoring_list_item_data.getString("article_id");
                String database = action_open_monitoring_list_item_data.getString("database_id");
                // An empty database_id keeps the current database filter. Any other value is set
                // before the delayed first load, so the list loads from that database too.
                if (!database.equals(""))
                    current_database_filter = database;

                // The detail view gets only the article id; it has no other item fields to work
                // with.
                MonitoringItemDetailFragment monitoring_item_detail_fragment = new MonitoringItemDetailFragment();
                Bundle bundle = new Bundle();

                try {
                    JSONObject item_data_json_object = new JSONObject();
                    item_data_json_object.put("id", article_id);

                    // Pass the item data to the Detail view
                    bundle.putString("item_data_string", item_data_json_object.toString());

                    // Initiate and show the Detail View
                    monitoring_item_detail_fragment.setArguments(bundle);
                    // The detail replaces whatever occupies item_details_frame, an activity
                    // container shared with row taps in the adapter.
                    fragmentManager.beginTransaction()
                            .replace(R.id.item_details_frame, monitoring_item_detail_fragment)
                            .commit();

                    // The entry is removed after the transaction, so the next view creation does
                    // not reopen the same article; commit writes synchronously.
                    SharedPreferences.Editor  prefs_editor = globalsService.sharedPreferences.edit();
                    prefs_editor.remove("action_open_monitoring_list_item");
                    prefs_editor.commit();

                } catch (JSONException e) {e.printStackTrace();}

            } catch (JSONException e) { e.printStackTrace(); }
        }
        else if (deep_link_action != null && deep_link_action.equals("open_monitoring_detail")) {
            // Coming from a Firebase Deep Link

            String deep_link_article_id = globalsService.sharedPreferences.getString("deep_link_article_id", null);
            // Without an article id, nothing happens and the three deep-link keys stay stored.
            if (deep_link_article_id != null) {
                String deep_link_database_id = globalsService.sharedPreferences.getString("deep_link_database_id", null);
                // A missing database id keeps the current database filter; otherwise that database
                // is used for the first list load as well.
                if (deep_link_database_id != null)
                    current_database_filter = deep_link_database_id;

                MonitoringItemDetailFragment monitoring_item_detail_fragment = new MonitoringItemDetailFragment();
                Bundle bundle = new Bundle();

                try {
                    JSONObject item_data_json_object = new JSONObject();
                    item_data_json_object.put("id", deep_link_article_id);

                    // Pass the item data to the Detail view
                    bundle.putString("item_data_string", item_data_json_object.toString());

                    // Initiate and show the Detail View
                    monitoring_item_detail_fragment.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.item_details_frame, monitoring_item_detail_fragment)
                            .commit();

                    // All three deep-link keys are removed together, so a later view creation does
                    // not follow the same link again.
                    SharedPreferences.Editor  prefs_editor = globalsService.sharedPreferences.edit();
                    prefs_editor.remove("deep_link_action");
                    prefs_editor.remove("deep_link_article_id");
                    prefs_editor.remove("deep_link_database_id");
                    prefs_editor.commit();

                } catch (JSONException e) {e.printStackTrace();}
            }
        }

        // The first load is posted 500 ms later on the main thread, after the loading state and
        // any detail transaction above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Loads from the current offset, which is 0 for a new adapter, with the full-page
                // loading state.
                getMonitoringData(false);
            }
        }, 500);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu itself is not inflated here; this callback only sets the title text in the
        // activity's toolbar.
        if (!toolbar_created) {
            toolbar_created = true;

            TextView title = getActivity().findViewById(R.id.title);
            String toolbar_title = getResources().getString(R.string.monitoring);
            title.setText(toolbar_title);
            if (globalsService.mTwoPane) {
                // In two-pane mode the title gets a right margin of 48 converted through intToDP.
                int toolbar_title_padding = GlobalsService.intToDP(48, getContext());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
                params.rightMargin = toolbar_title_padding;
                title.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each button swaps secondary_toolbar for its own panel or opens a page fragment in an
        // activity frame. The two close buttons reset everything and reload from the start.
        switch (v.getId()) {
            // Hides the secondary toolbar and shows the quick-view toolbar and content, with the
            // quick-view active toolbar hidden.
            case R.id.button_visibility:
                getView().findViewById(R.id.secondary_toolbar).setVisibility(View.GONE);
                getView().findViewById(R.id.quickview_toolbar).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.quickview_active_toolbar).setVisibility(View.GONE);
                getView().findViewById(R.id.quickview_content).setVisibility(View.VISIBLE);
                break;
            // Same pattern as the visibility button, but for the lists toolbar and content.
            case R.id.button_filter_list:
                getView().findViewById(R.id.secondary_toolbar).setVisibility(View.GONE);
                getView().findViewById(R.id.lists_toolbar).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.lists_active_toolbar).setVisibility(View.GONE);
                getView().findViewById(R.id.lists_content).setVisibility(View.VISIBLE);
                break;
            case R.id.button_search:
                showSearchFilterToolbar();
                break;
            // Opens CategoriesAndFiltersFragment in its activity frame, replacing any earlier
            // instance.
            case R.id.categories_and_filters_button:

                CategoriesAndFiltersFragment categories_and_filter_edit_page_fragment = new CategoriesAndFiltersFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.categories_and_filters_page_frame, categories_and_filter_edit_page_fragment)
                        .commit();
                break;
            // Closing either active toolbar does the same three steps: reset filters and child
            // panels, empty the adapter, which also zeroes the offset, and reload with the full
            // loading state.
            case R.id.button_close_active_filters:
                clearAllActiveFiltersAndCloseToolbars();
                monitoring_adapter.clearListData();
                getMonitoringData(false);
                break;
            case R.id.button_close_active_categories:
                clearAllActiveFiltersAndCloseToolbars();
                monitoring_adapter.clearListData();
                getMonitoringData(false);
                break;
            // Editing active filters opens AdvancedSearchFragment in advanced_search_page_frame,
            // the frame that was moved off screen in onViewCreated.
            case R.id.button_edit_active_filters:

                AdvancedSearchFragment advanced_search_fragment = new AdvancedSearchFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.advanced_search_page_frame, advanced_search_fragment)
                        .commit();
                break;
        }
    }

    /**
     * Sets the banner title before making it visible; another component calls this when a category
     * is applied.
     */
    public void showCategoriesActiveToolbar(String title) {
        TextView categories_active_toolbar_title = getView().findViewById(R.id.categories_active_toolbar_title);
        categories_active_toolbar_title.setText(title);
        categories_active_toolbar.setVisibility(View.VISIBLE);
    }

    public void hideCategoriesActiveToolbar() {
        categories_active_toolbar.setVisibility(View.GONE);
    }

    /**
     * The filter banner works like the category banner, with its own title view.
     */
    public void showFiltersActiveToolbar(String title) {
        TextView filters_active_toolbar_title = getView().findViewById(R.id.filters_active_toolbar_title);
        filters_active_toolbar_title.setText(title);
        filters_active_toolbar.setVisibility(View.VISIBLE);
    }

    public void hideFiltersActiveToolbar() {
        filters_active_toolbar.setVisibility(View.GONE);
    }

    /**
     * Fetches one page: take is items_per_request (30) and skip is current_item_count. Filter
     * clauses are numbered in a fixed order and joined with filter[logic]=and. With false, the
     * whole list is replaced by the loading state first; with true, rows stay visible while the
     * next page loads. Results reach the adapter only through
     * manageMonitoringDataItemListResponseData.
     */
    public void getMonitoringData(final boolean load_more_data) {

        if (!load_more_data) {
            progressbar.setVisibility(View.VISIBLE);
            swipe_refresh_layout.setVisibility(View.GONE);
            nothing_to_display.setVisibility(View.GONE);
            secondary_toolbar.setVisibility(View.GONE);
        }

        // Clears network errors shown earlier, before a new attempt.
        fragment_notification.removeNetworkErrors();

        // Cancel any list request that is still pending
        ApplicationController.getInstance().cancelPendingRequests("MonitoringItemListRequest");


        // Apply filters
        int filter_index = -1;

        // filter_index starts at -1 and each active clause takes the next number, so the indices
        // run 0, 1, 2 with no gaps. For example, with only the period end and author set, the
        // period end gets index 0 and the author gets index 1.
        String period_filter = "";
        if (!current_period_from_filter.equals(default_period_from_filter)) {
            period_filter = "&filter[filters][0][field]=pubdate&filter[filters][0][operator]=gte&filter[filters][0][value]=" + current_period_from_filter;
            // Setting 0 here gives the same result as incrementing from -1, because this is the
            // first clause.
            filter_index = 0;
        }

        if (!current_period_to_filter.equals(default_period_to_filter)) {
            // Incrementing rather than setting a number keeps this clause at 0 when no start date
            // is set, and at 1 when one is.
            filter_index++;
            period_filter += "&filter[filters][" + filter_index + "][field]=pubdate&filter[filters][" + filter_index + "][operator]=lte&filter[filters][" + filter_index + "][value]=" + current_period_to_filter;
        }

        String body_filter = "";
        // The search phrase and the author are the only values passed through Uri.encode; all
        // other values go into the URL as they are.
        if (!current_search_phrase_filter.equals(default_search_phrase_filter)) {
            filter_index++;
            body_filter = "&filter[filters][" + filter_index + "][field]=body&filter[filters][" + filter_index + "][operator]=contains&filter[filters][" + filter_index + "][value]=" + Uri.encode(current_search_phrase_filter);
        }

        String author_filter = "";
        if (!current_author_filter.equals(default_author_filter)) {
            filter_index++;
            author_filter = "&filter[filters][" + filter_index + "][field]=creators&filter[filters][" + filter_index + "][operator]=startswith&filter[filters][" + filter_index + "][value]=" + Uri.encode(current_author_filter);
        }

        String category_filter = "";
        // The value "0" counts as no category, the same as the empty default.
        if (!current_category_filter.equals(default_category_filter) && !current_category_filter.equals("0")) {
            filter_index++;
            category_filter = "&filter[filters][" + filter_index + "][field]=category_id&filter[filters][" + filter_index + "][operator]=eq&filter[filters][" + filter_index + "][value]=" + current_category_filter;
        }

        String media_type_filter = "";
        // The default already lists every media type, so only a narrower selection adds a clause;
        // its value is sent with semicolons as they stand.
        if (!current_media_type_filter.equals(default_media_type_filter) && !current_media_type_filter.equals("0")) {
            filter_index++;
            media_type_filter = "&filter[filters][" + filter_index + "][field]=mediatype_id&filter[filters][" + filter_index + "][operator]=eq&filter[filters][" + filter_index + "][value]=" + current_media_type_filter;
        }

        String sources_filter = "";
        if (!current_sources_filter.equals(default_sources_filter) && !current_sources_filter.equals("0")) {
            // The semicolon-to-comma swap is written back to the field, so the stored sources
            // value holds commas from the first request on.
            current_sources_filter = current_sources_filter.replace(";", ",");
            filter_index++;
            sources_filter = "&filter[filters][" + filter_index + "][field]=feed_id&filter[filters][" + filter_index + "][operator]=eq&filter[filters][" + filter_index + "][value]=" + current_sources_filter;
        }

        String database_filter = "";
        // The database is compared with the literal name rather than default_database_filter.
        // "extendedmonitoring" adds an indexed allitems clause; any other name becomes a separate
        // &database= parameter and takes no filter index.
        if (!current_database_filter.equals("mediamonitoring")) {
            if (current_database_filter.equals("extendedmonitoring")) {
                filter_index++;
                database_filter = "&filter[filters][" + filter_index + "][field]=allitems&filter[filters][" + filter_index + "][operator]=eq&filter[filters][" + filter_index + "][value]=true&_=1522242018966";
            }
            else
                database_filter = "&database=" + current_database_filter;
        }

        // Language, country and tonality count as unset only at their "0" default.
        String language_filter = "";
        if (!current_language_filter.equals(default_language_filter)) {
            filter_index++;
            language_filter = "&filter[filters][" + filter_index + "][field]=language_id&filter[filters][" + filter_index + "][operator]=eq&filter[filters][" + filter_index + "][value]=" + current_language_filter;
        }

        String country_filter = "";
        if (!current_country_filter.equals(default_country_filter)) {
            filter_index++;
            country_filter = "&filter[filters][" + filter_index + "][field]=country_id&filter[filters][" + filter_index + "][operator]=eq&filter[filters][" + filter_index + "][value]=" + current_country_filter;
        }

        String tonality_filter = "";
        if (!current_tonality_filter.equals(default_tonality_filter)) {
            filter_index++;
            tonality_filter = "&filter[filters][" + filter_index + "][field]=sentiment_id&filter[filters][" + filter_index + "][operator]=eq&filter[filters][" + filter_index + "][value]=" + current_tonality_filter;
        }

        String favourite_filter = "";
        // Both flags send the fixed value 1 whenever they differ from their "0" default.
        if (!only_tagged_with_star_ones.equals(default_only_tagged_with_star_ones)) {
            filter_index++;
            favourite_filter = "&filter[filters][" + filter_index + "][field]=starred&filter[filters][" + filter_index + "][operator]=eq&filter[filters][" + filter_index + "][value]=1";
        }

        String edited_filter = "";
        if (!only_edited_ones.equals(default_only_edited_ones)) {
            filter_index++;
            edited_filter = "&filter[filters][" + filter_index + "][field]=edited&filter[filters][" + filter_index + "][operator]=eq&filter[filters][" + filter_index + "][value]=1";
        }

        // Scroll to the top only when the list is loaded from the start
        scroll_to_top = current_item_count == 0;

        // item_list sort by Published descending
        final StringRequest stringrequest = new StringRequest(Request.Method.GET, globalsService.station_api_url + "?" +
                "obj=articles&act=read" +
                "&take=" + items_per_request + "&skip=" + current_item_count + "&page=1&pageSize=100&highlighttopics=1&full=0&filter[logic]=and" +
        period_filter +
        body_filter +
        author_filter +
        category_filter +
        media_type_filter +
        sources_filter +
        database_filter +
        language_filter +
        country_filter +
        tonality_filter +
        favourite_filter +
        edited_filter,
                new Response.Listener<String>() {
                    // Runs on the main thread after the request completes, possibly after the
                    // fragment's view is gone.
                    @Override
                    public void onResponse(String response) {

                        // Without a view, the views and child fragments touched below are
                        // unavailable, so the response is dropped. This happens before the offset
                        // is advanced.
                        if (getView() == null) return;

                        // Because of the more recent data, we delete all stored data
                        if (globalsService.offline_mode) {
                            // After running on cached data, the first fresh response replaces the
                            // cached rows. clearListData zeroes the offset just before the line
                            // below adds the page size again.
                            monitoring_adapter.clearListData();
                        }

                        globalsService.offline_mode = false;
                        // The offset grows by the page size, not by the number of rows received.
                        // Three successful responses from 0 give the next request skip=90.
                        current_item_count += items_per_request;

                        try {
                            JSONObject response_json = new JSONObject(response);

                            // Only the login-failure error leaves this screen. Any other error
                            // body still goes through the handler, which then hides the load-more
                            // views or shows the empty state.
                            if (!response_json.has("error")) {
                                manageMonitoringDataItemListResponseData(response, scroll_to_top);
                            }
                            else {
                                // Error: user no longer logged in -> So, logout
                                if (response_json.getString("error").equals("ERR: Login failed")) {
                                    // Responds to the server's login-failure message by sending
                                    // the user to authorization.
                                    globalsService.goToAuthorizationActivity(getActivity());
                                }
                                // Different error -> Continue as normal
                                else {
                                    manageMonitoringDataItemListResponseData(response, scroll_to_top);
                                }
                            }
                        }
                        catch (JSONException e) {
                            // A body that is not a JSON object shows the empty state, but the
                            // offset has already advanced.
                            showNoResults();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Set before the view check, so the flag changes even when the fragment's
                        // view is gone.
                        globalsService.offline_mode = true;
                        if (getView() == null) return;

                        // On a failed request all filters, panels and rows are reset, so the
                        // cached list, which was saved under whatever filters were active then, is
                        // shown as an unfiltered view.
                        clearAllActiveFiltersAndCloseToolbars();
                        monitoring_adapter.clearListData();

                        // The cache key is written only by
                        // manageMonitoringDataItemListResponseData after an online result with
                        // rows. Because offline_mode is now true, showing it does not write the
                        // cache again.
                        if (globalsService.sharedPreferences.contains("monitoring_item_list_api_data_response")) {
                            String api_response = globalsService.sharedPreferences.getString("monitoring_item_list_api_data_response", "default");
                            manageMonitoringDataItemListResponseData(api_response, true);
                        } else {
                            showNoResults();
                        }
                    }
                }) {
            // No extra headers or body parameters are supplied; every input travels in the query
            // string built above.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new LinkedHashMap<String, String>();
            }
            @Override
            protected Map<String,String> getParams(){
                return new HashMap<String, String>();
            }
        };

        // Retries and timeouts follow the app-wide policy from GlobalsService.
        stringrequest.setRetryPolicy(globalsService.getRetryPolicy());

        // Access the RequestQueue through your singleton class.
        ApplicationController.getInstance().addToRequestQueue(stringrequest, "MonitoringItemListRequest");
    }

    /**
     * Error bodies hide the load-more views, or show the empty state when nothing is loaded. A
     * body that fails to parse shows the empty state. A null body does nothing.
     */
    public void manageMonitoringDataItemListResponseData(String api_response_data, boolean scroll_to_top) {
        // Now, show the data in the View
        if (api_response_data != null) {
            // Reached with either a fresh response or the cached string. Both have the same shape,
            // because the cache stores a response object with its "data" replaced.
            try {

                JSONObject response_json = new JSONObject(api_response_data);

                // Error
                if (response_json.has("error")) {

                    // An error after some pages have loaded just ends paging quietly, while an
                    // error on an empty list shows the empty state.
                    if (monitoring_adapter.getItemCount() > 0) {
                        hideLoadMoreViews();
                    } else {
                        showNoResults();
                    }
                }
                // Has data
                else {
                    monitoring_list_data = response_json;

                    // A body without "total" throws and lands in the catch, which shows the empty
                    // state.
                    int total = monitoring_list_data.getInt("total");
                    // There is at least one result
                    if (total >= 1) {

                        String total_readable = String.valueOf(total);
                        // Counts above 10000 are shown as "10000+"; for example, 12345 shows as
                        // "All results (10000+)" style text.
                        if (total > 10000)
                            total_readable = "10000+";
                        total_results.setText(getResources().getString(R.string.all_results) + " (" + total_readable + ")");
                        total_results.setVisibility(View.VISIBLE);

                        // Add data to the adapter
                        JSONArray data = monitoring_list_data.getJSONArray("data");
                        // Each row keeps its raw JSON as a string and is parsed again in
                        // onBindViewHolder.
                        ArrayList<Universals.UniversalJSONItem> item_list = new ArrayList<Universals.UniversalJSONItem>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonobject = data.getJSONObject(i);

                            // The key is the index within this page, so keys restart at 0 on every
                            // page and repeat across pages.
                            item_list.add(new Universals.UniversalJSONItem(String.valueOf(i), jsonobject.toString()));
                        }

                        // Rows are appended, never replaced, so a full reload depends on
                        // clearListData having been called first.
                        monitoring_adapter.updateData(item_list, scroll_to_top);

                        // Ends a pull-to-refresh animation and switches from the loading state to
                        // the list.
                        swipe_refresh_layout.setRefreshing(false);
                        progressbar.setVisibility(View.GONE);

                        secondary_toolbar.setVisibility(View.VISIBLE);
                        swipe_refresh_layout.setVisibility(View.VISIBLE);

                        // Only online results are cached, and only when this page had rows, so an
                        // empty page or a cached replay never overwrites the stored copy.
                        SharedPreferences.Editor prefs_editor;
                        // Update the SharedPreferences entry
                        if (!globalsService.offline_mode) {

                            // First, we create an Array within an JSON Object, so we can enter it into SharedPreferences later
                            prefs_editor = globalsService.sharedPreferences.edit();

                            // This is every row in the adapter, not just this page, so the cache
                            // holds all pages loaded so far.
                            ArrayList article_list = monitoring_adapter.getItemList();
                            JSONArray json_array = new JSONArray();
                            for (int i = 0; i < article_list.size(); i++) {
                                JSONObject article_item = new JSONObject(((Universals.UniversalJSONItem) article_list.get(i)).getJSONData());
                                json_array.put(article_item);
                            }

                            // "total" and the other top-level fields come from the latest
                            // response, and "data" is swapped for the full row list.
                            JSONObject json_object = new JSONObject(api_response_data);
                            json_object.put("data", json_array);

                            // commit writes synchronously on the main thread, and the string grows
                            // with every page loaded.
                            prefs_editor.putString("monitoring_item_list_api_data_response", json_object.toString());
                            prefs_editor.commit();
                        }
                    }
                    // There are 0 results
                    else {

                        // Some items have been loaded before, so there is nothing more to load
                        if (monitoring_adapter.getItemCount() > 0) {

                            // A zero-result page after earlier rows means the list is complete, so
                            // only the load-more views are hidden.
                            hideLoadMoreViews();
                        } else {
                            // When a search phrase produced nothing, the search bar is reopened so
                            // the phrase can be changed.
                            if (!current_search_phrase_filter.equals(""))
                                showSearchFilterToolbar();

                            // No display
                            showNoResults();
                        }
                    }
                }
            } catch (JSONException e) {

                // No display
                showNoResults();
            }
        }
    }

    /**
     * Leaves the rows and the swipe container as they are; only the progress bar, the empty view
     * and the total label change.
     */
    public void showNoResults() {
        progressbar.setVisibility(View.GONE);
        nothing_to_display.setVisibility(View.VISIBLE);
        total_results.setVisibility(View.GONE);
    }

    /**
     * The wrapper is hidden, and the spinner is reset to invisible for the next two-step load.
     */
    public void hideLoadMoreViews() {
        list_progressbar_wrapper.setVisibility(View.GONE);
        list_progressbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces the secondary toolbar with the search wrapper.
     */
    public void showSearchFilterToolbar() {
        getView().findViewById(R.id.secondary_toolbar).setVisibility(View.GONE);
        getView().findViewById(R.id.search_wrapper).setVisibility(View.VISIBLE);
    }

    /**
     * Every current_* field and both flags go back to their defaults, so the next
     * getMonitoringData sends no filter clauses and uses the default database.
     */
    public void unsetParams() {
        current_period_from_filter = default_period_from_filter;
        current_period_to_filter = default_period_to_filter;
        current_search_phrase_filter = default_search_phrase_filter;
        current_author_filter = default_author_filter;
        current_category_filter = default_category_filter;
        current_media_type_filter = default_media_type_filter;
        current_sources_filter = default_sources_filter;
        // This also drops any database chosen from a notification or deep link.
        current_database_filter = default_database_filter;
        current_language_filter = default_language_filter;
        current_country_filter = default_country_filter;
        current_tonality_filter = default_tonality_filter;
        only_tagged_with_star_ones = default_only_tagged_with_star_ones;
        only_edited_ones = default_only_edited_ones;
    }

    /**
     * Resets both banners, the lists and search child fragments, and then the filter values. It
     * does not reload; callers follow it with clearListData and getMonitoringData when needed.
     */
    public void clearAllActiveFiltersAndCloseToolbars() {
        current_active_filter_data = null;
        custom_search_currently_active = false;

        hideCategoriesActiveToolbar();
        hideFiltersActiveToolbar();

        // Both child fragments are cast and called without a null check, so fragment_lists and
        // fragment_search must be present in this fragment's child fragment manager.
        ListsFragment lists_fragment = (ListsFragment) getChildFragmentManager().findFragmentById(R.id.fragment_lists);
        lists_fragment.clearListsFilter();

        SearchFragment search_fragment = (SearchFragment) getChildFragmentManager().findFragmentById(R.id.fragment_search);
        search_fragment.closeSearchWindow();
        search_fragment.hideSearchActiveToolbar();

        // The filter values are reset last, after the child panels have been cleared.
        unsetParams();
    }


    /**
     * Static, so it keeps no hidden reference to a list fragment; it reaches one through
     * mCallingContext or the activity's item_list_frame. It can also be created by another
     * fragment, which is why the detail flag exists.
     */
    public static class MonitoringAdapter extends RecyclerView.Adapter<MonitoringAdapter.ViewHolder> {

        /**
         * The live backing list: getItemList returns it directly, and updateData and clearListData
         * change it in place.
         */
        private ArrayList<Universals.UniversalJSONItem> mItems;
        /**
         * Is either this list fragment or another fragment. updateData and clearListData cast it
         * to MonitoringItemListFragment, so they require this list fragment.
         */
        private final Fragment mCallingContext;
        /**
         * Passed on to each opened detail view as calling_from_detail_view.
         */
        private final Boolean mCallingFromDetailView;
        /**
         * The row view last tapped. It is used to clear the highlight in two-pane mode and to
         * update the star from the detail view.
         */
        View currently_selected_item_view;

        // Provide a suitable constructor (depends on the kind of dataset)
        MonitoringAdapter(Fragment calling_context, ArrayList<Universals.UniversalJSONItem> data_items, Boolean calling_from_detail_view) {
            // The list passed in is kept, not copied.
            mItems = data_items;
            mCallingContext = calling_context;
            mCallingFromDetailView = calling_from_detail_view;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MonitoringAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View list_item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.monitoring_list_item, parent, false);

            // Creates only the holder; all content is filled in onBindViewHolder.
            return new ViewHolder(list_item);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // The item is stored on the row view so the click handler reads the data bound to that
            // view when it is tapped, not the data at the time of binding.
            holder.itemView.setTag(mItems.get(position));
            final View view_holder = holder.itemView;
            view_holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String json_data = ((Universals.UniversalJSONItem) view.getTag()).getJSONData();

                    // Two-pane mode only: the old highlight is cleared and the new one set,
                    // because the detail pane sits beside the list.
                    if (globalsService.mTwoPane) {

                        // Clears this adapter's previous highlight; the cast assumes the context
                        // is the list fragment.
                        if (currently_selected_item_view != null)
                            ((MonitoringItemListFragment) mCallingContext).toggleSelectStateForSelectedItem(currently_selected_item_view, false);

                        if (mCallingContext instanceof MonitoringItemListFragment) {
                            ((MonitoringItemListFragment) mCallingContext).toggleSelectStateForSelectedItem(view, true);
                        }
                        else {
                            // When another fragment owns this adapter, the highlight lives in the
                            // list fragment's own adapter in item_list_frame, so that one is
                            // cleared instead, and no new highlight is set.
                            MonitoringItemListFragment item_list_fragment = (MonitoringItemListFragment) mCallingContext.getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame);
                            item_list_fragment.toggleSelectStateForSelectedItem(item_list_fragment.monitoring_adapter.currently_selected_item_view, false);
                        }
                    }

                    // Recorded in every mode, so updateItemFavouriteStateCaller can find the
                    // tapped row even on a single pane.
                    currently_selected_item_view = view;

                    MonitoringItemDetailFragment monitoring_item_detail_fragment = new MonitoringItemDetailFragment();
                    Bundle bundle = new Bundle();

                    // Pass the item data to the Detail view
                    bundle.putString("item_data_string", json_data);
                    // The detail view receives the row's full JSON and the flag saying whether the
                    // list is inside a detail view.
                    bundle.putBoolean("calling_from_detail_view", mCallingFromDetailView);

                    // Initiate and show the Detail View
                    monitoring_item_detail_fragment.setArguments(bundle);
                    // Uses the activity's fragment manager and the shared item_details_frame, the
                    // same container that notification and deep-link openings replace.
                    mCallingContext.getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.item_details_frame, monitoring_item_detail_fragment)
                            .commit();
                }
            });

            // A missing key throws part way through and leaves the rest of the row as the recycled
            // view last showed it.
            try {
                String json_item = mItems.get(position).getJSONData();
                JSONObject item_data = new JSONObject(json_item);



                // Group-date headers are always hidden in this list.
                TextView tv_group_date = view_holder.findViewById(R.id.group_date);
                tv_group_date.setVisibility(View.GONE);

                TextView tv_title = view_holder.findViewById(R.id.title);
                tv_title.setText(item_data.getString("title"));

                TextView tv_date = view_holder.findViewById(R.id.date);
                // Hyphens become dots, and the time is appended after a space.
                String date = item_data.getString("publisheddate");
                date = date.replace("-", ".");
                tv_date.setText(date + " " + item_data.getString("publishedtime"));

                // Separator shown when the next item has a different date
                View wrapper_seperator = view_holder.findViewById(R.id.wrapper_seperator);
                wrapper_seperator.setVisibility(View.GONE);
                // The separator goes under a row when the next row's date differs from its own;
                // the last row never gets one.
                if (position + 1 < mItems.size()) {
                    json_item = mItems.get(position + 1).getJSONData();
                    JSONObject next_item_data = new JSONObject(json_item);
                    String next_date = next_item_data.getString("publisheddate");
                    next_date = next_date.replace("-", ".");
                    // Both dates are compared after the hyphen-to-dot change.
                    if (!(next_date.equals(date))) {
                        wrapper_seperator.setVisibility(View.VISIBLE);
                    }
                }

                // The icon comes from mediatype_id when that key is present; values other than the
                // listed seven set no image here.
                ImageView iv_source_identifier = view_holder.findViewById(R.id.source_identifier);
                if (item_data.has("mediatype_id")) {
                    switch (item_data.getString("mediatype_id")) {
                        // printmedia 1
                        case "1":
                            iv_source_identifier.setImageResource(R.drawable.ic_newspaper);
                            break;

                        // audiomedia 2
                        case "2":
                            iv_source_identifier.setImageResource(R.drawable.ic_radio);
                            break;

                        // videomedia 3
                        case "3":
                            iv_source_identifier.setImageResource(R.drawable.ic_tv);
                            break;

                        // io-printmedia 4
                        case "4":
                            iv_source_identifier.setImageResource(R.drawable.ic_newspaper);
                            break;

                        // onlinemedia 5
                        case "5":
                            iv_source_identifier.setImageResource(R.drawable.ic_language);
                            break;

                        // magazine 7
                        case "7":
                            iv_source_identifier.setImageResource(R.drawable.ic_magazine);
                            break;

                        // company 81
                        case "81":
                            iv_source_identifier.setImageResource(R.drawable.ic_company);
                            break;
                    }
                }

                // The star's visibility comes from the list fragment found in item_list_frame, not
                // from mCallingContext, so a list fragment must be in that frame.
                TextView tv_source = view_holder.findViewById(R.id.source);
                tv_source.setText(item_data.getString("feed_title"));
                View iv_favourite_identifier = view_holder.findViewById(R.id.favourite_identifier);
                ((RTVItemDetailFragment.OnFragmentInteractionListener) mCallingContext.getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame)).updateItemFavouriteState(iv_favourite_identifier, item_data.getString("starred"));

                ImageView iv_sentiment = view_holder.findViewById(R.id.sentiment_identifier);
                iv_sentiment.setVisibility(View.GONE);

                // The three flags are checked in order, and each true one overwrites the colour,
                // so with several set, red beats gray and gray beats green. The icon stays hidden
                // when none is true.
                Boolean show_sentiment = false;
                if (item_data.has("sp") && item_data.getBoolean("sp")) {
                    show_sentiment = true;
                    iv_sentiment.setColorFilter(ContextCompat.getColor(mCallingContext.getContext(), R.color.tonality_green), PorterDuff.Mode.SRC_IN);
                }
                if (item_data.has("sneut") && item_data.getBoolean("sneut")) {
                    show_sentiment = true;
                    iv_sentiment.setColorFilter(ContextCompat.getColor(mCallingContext.getContext(), R.color.tonality_gray), PorterDuff.Mode.SRC_IN);
                }
                if (item_data.has("sn") && item_data.getBoolean("sn")) {
                    show_sentiment = true;
                    iv_sentiment.setColorFilter(ContextCompat.getColor(mCallingContext.getContext(), R.color.tonality_red), PorterDuff.Mode.SRC_IN);
                }

                if (show_sentiment)
                    iv_sentiment.setVisibility(View.VISIBLE);

            } catch (JSONException e) {
            }
        }

        // Return the size of your mItems (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Counts every row loaded across all pages.
            return mItems.size();
        }

        /**
         * Runs from the response handler on the main thread and casts the context to the list
         * fragment, so only that fragment may call it.
         */
        void updateData(ArrayList<Universals.UniversalJSONItem> new_items, boolean scroll_to_top) {

            // Hide the "Load more"-progressbar
            ((MonitoringItemListFragment) mCallingContext).hideLoadMoreViews();

            // Scrolls to the top before the rows are added.
            if (scroll_to_top) {
                ((MonitoringItemListFragment) mCallingContext).content_wrapper.scrollTo(0, 0);
            }

            // Add the data to the end of the list
            mItems.addAll(new_items);

            // Rebinds every row, which also recomputes the separator of the row that was last
            // before this page.
            notifyDataSetChanged();
        }

        /**
         * Zeroes the fragment's paging offset together with the rows, so the next request starts
         * at skip=0. It does not notify the RecyclerView; the views refresh at the next
         * updateData.
         */
        void clearListData() {
            mItems.clear();
            ((MonitoringItemListFragment) mCallingContext).current_item_count = 0;
        }

        /**
         * Returns the live list rather than a copy, so callers see and could change the adapter's
         * rows.
         */
        ArrayList getItemList() {
            return mItems;
        }

        /**
         * May return null before any row is tapped, and a view that has since been rebound to
         * another item.
         */
        View getCurrentlySelectedItemView() {
            return currently_selected_item_view;
        }

        // Provide a reference to the views for each mItems item
        class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * Holds no extra fields; rows look their views up by id when they are bound.
             */
            ViewHolder(View singleItem) {
                // Must be constructed with a View item
                super(singleItem);
            }
        }
    }

    /**
     * Changes colours in place on the given row view; the two branches must set the same
     * properties, so either state fully undoes the other.
     */
    public void toggleSelectStateForSelectedItem(View view, boolean item_is_selected) {
        // Selected rows use a highlighted background, white text, and half-transparent date,
        // source and source icon.
        if (item_is_selected) {
            view.findViewById(R.id.monitoring_item_wrapper).setBackground(getResources().getDrawable(R.drawable.generic_padded_list_item_selected_background));

            TextView tv_title = view.findViewById(R.id.title);
            tv_title.setTextColor(getResources().getColor(R.color.white));

            TextView tv_date = view.findViewById(R.id.date);
            tv_date.setTextColor(getResources().getColor(R.color.white));
            tv_date.setAlpha(0.5f);

            TextView tv_source = view.findViewById(R.id.source);
            tv_source.setTextColor(getResources().getColor(R.color.white));
            tv_source.setAlpha(0.5f);

            ImageView iv_source_identifier = view.findViewById(R.id.source_identifier);
            iv_source_identifier.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
            iv_source_identifier.setAlpha(0.5f);

            ImageView iv_favourite_identifier = view.findViewById(R.id.favourite_identifier);
            // The star is recoloured only when visible, so an invisible star keeps its last filter
            // until it becomes visible again.
            if (iv_favourite_identifier.getVisibility() == View.VISIBLE) {
                iv_favourite_identifier.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
            }
        }
        else {
            // These are the unselected colours. The star returns to gold, which matches
            // updateItemFavouriteStateCaller's non-two-pane colour.
            view.findViewById(R.id.monitoring_item_wrapper).setBackground(getResources().getDrawable(R.drawable.generic_padded_list_item_background));

            TextView tv_title = view.findViewById(R.id.title);
            tv_title.setTextColor(getResources().getColor(R.color.darkyCousin));

            TextView tv_date = view.findViewById(R.id.date);
            tv_date.setTextColor(getResources().getColor(R.color.darky));
            tv_date.setAlpha(1f);

            TextView tv_source = view.findViewById(R.id.source);
            tv_source.setTextColor(getResources().getColor(R.color.darky));
            tv_source.setAlpha(1f);

            ImageView iv_source_identifier = view.findViewById(R.id.source_identifier);
            iv_source_identifier.setColorFilter(ContextCompat.getColor(getContext(), R.color.borderGray), PorterDuff.Mode.SRC_IN);
            iv_source_identifier.setAlpha(1f);

            // The unselected branch has the same visibility check as the selected branch.
            ImageView iv_favourite_identifier = view.findViewById(R.id.favourite_identifier);
            if (iv_favourite_identifier.getVisibility() == View.VISIBLE) {
                iv_favourite_identifier.setColorFilter(ContextCompat.getColor(getContext(), R.color.gold), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public void updateItemFavouriteStateCaller(String item_id, Boolean item_is_favourite) {

        // The update applies only to the currently selected row, and only while it shows item_id.
        // In two-pane mode a favourite star turns white to match the selected row's white text.
        View selected_item_view = monitoring_adapter.getCurrentlySelectedItemView();
        // Compares the id in the tagged row's JSON with item_id; a JSON failure leaves this false,
        // so nothing changes.
        boolean selected_item_shown = false;
        try {
            selected_item_shown = selected_item_view != null && new JSONObject(((Universals.UniversalJSONItem) selected_item_view.getTag()).getJSONData()).getString("id").equals(item_id);
        } catch (JSONException e) {
        }
        if (selected_item_shown) {
            View iv_favourite_identifier = monitoring_adapter.getCurrentlySelectedItemView().findViewById(R.id.favourite_identifier);

            // The state string fed to updateItemFavouriteState: "1" shows the star, anything else
            // hides it.
            String favourite_state = "0";
            if (item_is_favourite) {
                if (globalsService.mTwoPane)
                    ((ImageView) iv_favourite_identifier).setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
                else
                    ((ImageView) iv_favourite_identifier).setColorFilter(ContextCompat.getColor(getContext(), R.color.gold), PorterDuff.Mode.SRC_IN);
                favourite_state = "1";
            }
            else {
                ((ImageView) iv_favourite_identifier).setColorFilter(ContextCompat.getColor(getContext(), R.color.gold), PorterDuff.Mode.SRC_IN);
            }

            // The colour is set first, then the visibility; an unstarred item keeps a gold filter
            // on a hidden star.
            updateItemFavouriteState(iv_favourite_identifier, favourite_state);
        }
    }

    /**
     * Only "1" counts as starred; "0" and every other value hide the star.
     */
    @Override
    public void updateItemFavouriteState(View iv_favourite_identifier, String starred) {
        // favourite
        if (starred.equals("1")) {
            iv_favourite_identifier.setVisibility(View.VISIBLE);
        }
        // not favourite
        else {
            // INVISIBLE rather than GONE keeps the star's space, so the row layout does not shift
            // when the state changes.
            iv_favourite_identifier.setVisibility(View.INVISIBLE);
        }
    }
}
