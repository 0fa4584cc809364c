/*
 * Shows the analytics graphs as a scrolling list, loaded from the station API with Volley and
 * drawn as charts by the adapter. After a 500 ms delay `getAnalyticsData` fetches the graph list
 * and keeps only supported graph types. It then hands the list to `AnalyticsAdapter`, built on the
 * first load and refilled on later ones. The fragment and the adapter share the `itemStateManager`
 * JSON array, which holds per-row flags. The adapter sets those flags as rows bind, and the
 * fragment's scroll listener clears and sets `force_refresh_happened` so each visible chart is
 * refreshed once per time it comes into view. Toolbar buttons open the period and graphs pages in
 * their own frames, toggle a fullscreen mode that hides the activity's sidebar, or swap this
 * fragment for the web analytics view.
 */
package welnemex.station;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.Chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists all analytics as individual views
 */
public class AnalyticsItemListFragment extends Fragment implements View.OnClickListener {
    /**
     * Process-wide settings and helpers: the two-pane flag, the API base URL, the retry policy and
     * the offline flag are all read or written through it.
     */
    public static GlobalsService globalsService = GlobalsService.getInstance();
    private NotificationFragment fragment_notification;
    private FragmentManager fragmentManager;

    AnalyticsAdapter analytics_adapter;
    JSONArray analytics_data;
    LinearLayoutManager layout_manager;

    /**
     * Lets the anonymous Volley listeners pass this fragment to the adapter, since `this` inside
     * them refers to the listener.
     */
    AnalyticsItemListFragment dis = this;
    View progressbar;
    View period_active_toolbar;
    View button_period_active_indicator;
    View period_page_frame;
    View graphs_page_frame;
    ImageButton button_toggle_fullscreen;
    RecyclerView analytics_list;

    /**
     * Makes `onCreateOptionsMenu` set the activity title only once, even if the menu is rebuilt.
     */
    boolean toolbar_created = false;
    boolean is_fullscreen = false;

    /**
     * The `current_*` values are the active period bounds; `unsetParams` copies the `default_*`
     * values over them.
     */
    String default_period_from_filter = "";
    String current_period_from_filter = "";
    String default_period_to_filter = "";
    String current_period_to_filter = "";

    String checked_selection_id;

    /**
     * One JSON object per bound row, with `item_id` and the string flags
     * `chart_creation_initialized`, `graph_data_loading` and `force_refresh_happened`. Entry i is
     * read as the state of adapter position i. `AnalyticsAdapter.updateData` replaces this array.
     */
    JSONArray itemStateManager = new JSONArray();// Stores information about already loaded items


    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_list_analytics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentManager = getActivity().getSupportFragmentManager();
        fragment_notification = (NotificationFragment) fragmentManager.findFragmentById(R.id.fragment_notification);


        period_page_frame = view.findViewById(R.id.period_page_frame);
        graphs_page_frame = view.findViewById(R.id.graphs_page_frame);
        progressbar = view.findViewById(R.id.progressbar);


        // Used only in single-pane mode, to push the period page one full screen width off to the
        // left.
        int screen_width = globalsService.getScreenWidth();


        analytics_list = view.findViewById(R.id.analytics_list);

        period_active_toolbar = view.findViewById(R.id.period_active_toolbar);
        button_period_active_indicator = view.findViewById(R.id.button_period_active_indicator);

        view.findViewById(R.id.button_period).setOnClickListener(this);
        button_toggle_fullscreen = view.findViewById(R.id.button_toggle_fullscreen);
        button_toggle_fullscreen.setOnClickListener(this);

        view.findViewById(R.id.button_close_active_period).setOnClickListener(this);
        view.findViewById(R.id.button_graphs).setOnClickListener(this);
        view.findViewById(R.id.button_analytics_web).setOnClickListener(this);

        analytics_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int first_visible_item = layout_manager.findFirstVisibleItemPosition();// Need to remember current index so can skip it
                    int last_visible_item = layout_manager.findLastVisibleItemPosition();

                    for (int i1 = 0; i1 <= itemStateManager.length() - 1; i1++) {// Every time scroll in either direction will uncheck the "force refresh happened" property unless it is visible

                        // A state entry counts as visible only if its index falls between the
                        // first and last visible positions. Example: with visible positions 2..4
                        // and seven entries, entries 0, 1, 5 and 6 are reset. When no row is
                        // visible both positions are -1, so every entry is reset.
                        boolean not_visible = true;
                        for (int i2 = first_visible_item; i2 <= last_visible_item; i2++) {
                            if (i1 == i2) {
                                not_visible = false;
                            }
                        }


                        if (not_visible) {// Unmark those which are not visible. This way I can always tell which graphs have been refreshed and which have not
                            JSONObject item_instance_info = (JSONObject) itemStateManager.get(i1);
                            item_instance_info.put("force_refresh_happened", "false");
                        }
                    }


                    for (int i1 = Math.max(first_visible_item, 0); i1 <= last_visible_item; i1++) { // Only refresh graphs that are visible (both positions are -1 when none is)
                        // A JSONException from a missing key ends the whole scroll pass silently,
                        // leaving the remaining rows unrefreshed.
                        Universals.UniversalJSONItem item = analytics_adapter.mItems.get(i1);
                        JSONObject item_data = new JSONObject(item.getJSONData());
                        String item_id = item_data.getString("filter_id");


                        // Rows not yet bound have no state entry, so they are skipped until
                        // `onBindViewHolder` creates one.
                        if (analytics_adapter.itemFoundInItemStateManager(item_id)) {
                            JSONObject item_instance_info = (JSONObject) itemStateManager.get(i1);


                            // The flags are stored as the strings "true"/"false";
                            // `JSONObject.getBoolean` accepts those strings as booleans.
                            if (!item_instance_info.getBoolean("force_refresh_happened")) {// Makes sure that one graph is not refreshed more than once

                                // The row view must already be laid out at this position;
                                // `findViewByPosition` returns null for a position without a
                                // laid-out view.
                                View row_view = layout_manager.findViewByPosition(i1);
                                View graph_view = row_view.findViewById(R.id.graph_view);
                                Chart chart = (Chart) ((ViewGroup) graph_view).getChildAt(0);

                                if ((graph_view != null) && (chart != null)) {
                                    Graphs.refreshChart(graph_view, chart);
                                    // The flag stays set until the row scrolls out of view, so the
                                    // chart is refreshed again the next time it reappears.
                                    item_instance_info.put("force_refresh_happened", "true");
                                }
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        });


        Toolbar toolbar = view.findViewById(R.id.toolbar_item_list);
        // In two-pane mode the secondary toolbar stands in for the main one and no action bar is
        // set; in single-pane mode the toolbar becomes the activity's action bar.
        if (globalsService.mTwoPane) {
            toolbar.setVisibility(View.GONE);
            View secondary_toolbar = view.findViewById(R.id.secondary_toolbar_item_list);
            secondary_toolbar.setVisibility(View.VISIBLE);
        } else {
            Toolbar mtoolbar = view.findViewById(R.id.toolbar_item_list);
            mtoolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_overflow_dots));
            ((AppCompatActivity) getActivity()).setSupportActionBar(mtoolbar);
        }


        if (globalsService.mTwoPane) {// No need to translate pages in
            button_toggle_fullscreen.setOnClickListener(this);
            // Runs the fullscreen branch of `onClick` once. Starting from `is_fullscreen ==
            // false`, the fragment therefore opens with the sidebar hidden and the collapse icon
            // shown.
            button_toggle_fullscreen.performClick();
        } else {
            // Parks the period page off screen to the left, so it starts hidden.
            period_page_frame.setTranslationX(-screen_width);
        }


        // The spinner shows and the list stays hidden until the first successful response swaps
        // them.
        progressbar.setVisibility(View.VISIBLE);
        analytics_list.setVisibility(View.GONE);

        // Load the data after a short delay
        final Handler handler = new Handler();
        // The delay is posted on the thread that created the Handler, so `getAnalyticsData` runs
        // on the UI thread 500 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAnalyticsData();
            }
        }, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only single-pane mode uses an options menu, because only there is the toolbar set as the
        // action bar.
        if (!globalsService.mTwoPane) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!toolbar_created) {
            toolbar_created = true;

            ((TextView) getActivity().findViewById(R.id.title)).setText(getResources().getString(R.string.analytics));
        }

    }

    /**
     * The two views are shown even when the fragment view is gone; only the title text update
     * needs `getView()`.
     */
    public void showActivePeriodToolbar(String text_string) {
        period_active_toolbar.setVisibility(View.VISIBLE);
        button_period_active_indicator.setVisibility(View.VISIBLE);

        View view = getView();
        if (view != null) {
            TextView text = view.findViewById(R.id.period_active_toolbar_title);
            text.setText(text_string);
        }
    }

    public void hideActivePeriodToolbar() {
        period_active_toolbar.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the indicator's space in the layout, so the toolbar
        // buttons do not shift.
        button_period_active_indicator.setVisibility(View.INVISIBLE);
    }


    public void getAnalyticsData() {
        /**
         * Fetches analytics graph data from the API
         */
        progressbar.setVisibility(View.VISIBLE);
        analytics_list.setVisibility(View.GONE);
        fragment_notification.removeNetworkErrors();

        // Cancelling by this tag before queueing means only the newest read request can deliver a
        // response.
        String tag_string_req = "My Tag";
        ApplicationController.getInstance().cancelPendingRequests(tag_string_req);
        String url = globalsService.station_api_url + "?obj=filters&act=readgraph";


        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Any server response, even an error payload, counts as being online again.
                globalsService.offline_mode = false;
                // Skips the update if the fragment's view was destroyed while the request was in
                // flight.
                if (getView() != null) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        if (!jObj.has("error")) {
                            analytics_data = jObj.getJSONArray("data");
                            ArrayList<Universals.UniversalJSONItem> item_list = new ArrayList<>();


                            // Each kept item's id is its index in the full server array, so ids
                            // can have gaps. Example: if entry 1 is unsupported, the items get ids
                            // "0" and "2".
                            for (int i = 0; i < analytics_data.length(); i++) {
                                JSONObject analytics_item = analytics_data.getJSONObject(i);


                                if (Graphs.isGraphTypeSupported(analytics_item.getString("graphtype"))) {
                                    Universals.UniversalJSONItem item = new Universals.UniversalJSONItem(String.valueOf(i), analytics_item.toString());
                                    item_list.add(item);
                                }


                            }
                            // The adapter and layout manager are created only once. Later loads go
                            // through `updateData`, which also resets the row state.
                            if (analytics_adapter == null) {
                                // First time the adapter is created
                                analytics_adapter = new AnalyticsAdapter(dis, item_list, itemStateManager);
                                analytics_list.setNestedScrollingEnabled(false);
                                analytics_list.setAdapter(analytics_adapter);

                                layout_manager = new LinearLayoutManager(getContext());
                                analytics_list.setLayoutManager(layout_manager);
                            } else {
                                analytics_adapter.updateData(item_list, true);
                            }
                            progressbar.setVisibility(View.GONE);
                            analytics_list.setVisibility(View.VISIBLE);
                        } else {
                            // Only the exact login-failure message sends the user to
                            // authorization. Other error payloads, and JSON parse failures, leave
                            // the spinner visible and the list hidden.
                            String errorMsg = jObj.getString("error");
                            if (errorMsg.equals("ERR: Login failed")) {
                                globalsService.goToAuthorizationActivity(getActivity());
                            }
                        }
                    } catch (JSONException e) {
                        // JSON error
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the app is marked offline, and the notification fragment is
                // told only while this view exists.
                globalsService.offline_mode = true;
                if (getView() != null) {
                    fragment_notification.notifyAboutNetworkError(error);
                }
            }
        }) {

            // The request sends no extra headers and no form parameters.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new LinkedHashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

        };


        // Timeouts and retry counts come from the shared policy in `GlobalsService`.
        strReq.setRetryPolicy(globalsService.getRetryPolicy());

        // Adding request to request queue
        ApplicationController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }


    /**
     * Restores the period range to its defaults without reloading; callers such as the
     * close-period button reload afterwards.
     */
    public void unsetParams() {
        current_period_from_filter = default_period_from_filter;
        current_period_to_filter = default_period_to_filter;
    }

    /**
     * Clears the period selection id, the period toolbar and the period bounds, in that order.
     */
    public void clearAllActiveFiltersAndCloseToolbars() {
        checked_selection_id = null;

        hideActivePeriodToolbar();

        unsetParams();
    }


    public void onClick(View v) {

        int id = v.getId();

        // The period picker is shown inside this fragment's period frame, which single-pane mode
        // keeps off screen from the start.
        if (id == R.id.button_period) {
            PeriodFragment fragment = new PeriodFragment();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.period_page_frame, fragment).commit();

        } else if (id == R.id.button_toggle_fullscreen) {
            // The sidebar belongs to the hosting activity, so this toggle requires an activity
            // layout that contains `item_list_wrapper`.
            View main_activity_sidebar = getActivity().findViewById(R.id.item_list_wrapper);

            if (is_fullscreen) {
                is_fullscreen = false;
                button_toggle_fullscreen.setImageResource(R.drawable.ic_expand);
                main_activity_sidebar.setVisibility(View.VISIBLE);
            } else {
                is_fullscreen = true;
                button_toggle_fullscreen.setImageResource(R.drawable.ic_expand_out);
                main_activity_sidebar.setVisibility(View.GONE);
            }
        } else if (id == R.id.button_close_active_period) {
            clearAllActiveFiltersAndCloseToolbars();

            // In two-pane mode the fragment in `item_list_frame` must be a `PeriodFragment` with a
            // view; its checkmarks are cleared and the default period icon is shown again.
            if (globalsService.mTwoPane) {
                PeriodFragment fragment = (PeriodFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame);
                fragment.clearCheckmarks();
                fragment.getView().findViewById(R.id.period_default_selected_icon).setVisibility(View.VISIBLE);
            }


            // Reloads the graphs now that the filters are reset.
            getAnalyticsData();
        } else if (id == R.id.button_graphs) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.graphs_page_frame, new GraphsFragment()).commit();
        } else if (id == R.id.button_analytics_web) {
            // Replaces this fragment in its own container, so the web view takes the list's place.
            getActivity().getSupportFragmentManager().beginTransaction().replace(getId(), new AnalyticsWebItemListFragment()).commit();
        }
    }


    /**
     * Analytics list adapter.
     */
    public static class AnalyticsAdapter extends RecyclerView.Adapter<AnalyticsAdapter.ViewHolder> {

        /**
         * The rows being shown; `clearListData` empties this list in place.
         */
        private ArrayList<Universals.UniversalJSONItem> mItems;
        /**
         * Must be an `AnalyticsItemListFragment`, because `onBindViewHolder` and `updateData` cast
         * it to one.
         */
        private final Fragment mCallingContext;
        ViewHolder currently_selected_item_holder;
        /**
         * The same array object as the fragment's `itemStateManager`; `updateData` replaces both
         * references together.
         */
        JSONArray itemStateManager;


        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
        /*
        Binds the item data to the view from analytics_list_item.xml
        Defines behaviour for onClick function.
         */

            try {

                // The row view carries its item as a tag, so other code holding only the view can
                // reach its data.
                holder.itemView.setTag(mItems.get(position));

                JSONObject item_data = new JSONObject(mItems.get(position).getJSONData());


                // Stores static information about the current list items
                // This information is being used to control the state of the single list item view
                if (!itemFoundInItemStateManager(item_data.getString("filter_id"))) {
                    // A new entry is appended the first time an id is bound. Entries are read back
                    // by position, so entry i must belong to adapter position i.
                    JSONObject item_instance_info = new JSONObject();
                    item_instance_info.put("item_id", item_data.getString("filter_id"));
                    item_instance_info.put("chart_creation_initialized", "false");
                    item_instance_info.put("graph_data_loading", "false");
                    item_instance_info.put("force_refresh_happened", "false");
                    itemStateManager.put(item_instance_info);
                }

                JSONObject item_instance_info = (JSONObject) itemStateManager.get(position);


                final View.OnClickListener on_detail_box_click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records which row opened the detail view before the detail fragment is
                        // created.
                        currently_selected_item_holder = holder;
                        AnalyticsItemDetailFragment fragment = new AnalyticsItemDetailFragment();

                        // Two-pane mode shows the detail in the secondary frame next to the list;
                        // single-pane mode uses the main detail frame.
                        if (globalsService.mTwoPane) {
                            // In two-pane mode, show the detail view in this activity by
                            // adding or replacing the detail fragment using a
                            // fragment transaction.
                            mCallingContext.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_details_secondary_frame, fragment).commit();
                        } else {
                            mCallingContext.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_details_frame, fragment).commit();
                        }
                    }
                };
                holder.wannabe_button_item_details.setOnClickListener(on_detail_box_click);
                // `setOnClickListener` makes a view clickable, so this must come after it. The box
                // stays unclickable until the graph data has loaded.
                holder.wannabe_button_item_details.setClickable(false);

                TextView wannabe_button_item_details_text = holder.itemView.findViewById(R.id.wannabe_button_item_details_text);
                wannabe_button_item_details_text.setText(item_data.getString("filter_name"));


                // Create the graph
                if (Graphs.isGraphTypeSupported(item_data.getString("graphtype"))) {
                    holder.graph_type_only_supported_in_web_wrapper.setVisibility(View.GONE);


                    // The first bind of a row starts data loading for the chart; later binds only
                    // redraw the chart or keep showing the spinner.
                    if (!item_instance_info.getBoolean("chart_creation_initialized")) {
                        item_instance_info.put("chart_creation_initialized", "true");

                        ((ViewGroup) holder.graph_view).removeAllViews();// Make sure plot object is detached from view in order to recreate it

                        Graphs.getChartDeepData((AnalyticsItemListFragment) mCallingContext, holder, position);
                    } else {
                        // While `graph_data_loading` is "true" the row shows only the spinner,
                        // with no graph and no detail icon.
                        if (item_instance_info.getBoolean("graph_data_loading")) {// Show loading screen until graph data has not been fetched
                            holder.progressbar.setVisibility(View.VISIBLE);
                            holder.graph_view.setVisibility(View.GONE);
                            holder.wannabe_button_item_details_icon.setVisibility(View.GONE);
                        } else {
                            holder.progressbar.setVisibility(View.GONE);
                            holder.graph_view.setVisibility(View.VISIBLE);
                            holder.wannabe_button_item_details_icon.setVisibility(View.VISIBLE);
                            // Details open only once the chart data is ready.
                            holder.wannabe_button_item_details.setClickable(true);

                            ((ViewGroup) holder.graph_view).removeAllViews();// Make sure plot object is detached from view in order to recreate it
                            // A recycled holder can still hold another row's chart, so the
                            // container is emptied before the chart is rebuilt.
                            Graphs.preCreateChart((AnalyticsItemListFragment) mCallingContext, holder, holder.graph_view, position);
                        }
                    }
                } else {
                    // Unsupported graph types show only the note that they are available on the
                    // web.
                    holder.progressbar.setVisibility(View.GONE);
                    holder.graph_view.setVisibility(View.GONE);
                    holder.wannabe_button_item_details_icon.setVisibility(View.GONE);
                    holder.graph_type_only_supported_in_web_wrapper.setVisibility(View.VISIBLE);
                }

            } catch (JSONException ignored) {
            }
        }


        @Override
        public int getItemCount() {
            return mItems.size();
        }


        /**
         * Caches the row's sub-views from `analytics_list_item` so each bind does not look them up
         * again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            View graph_view;
            View wannabe_button_item_details;
            View wannabe_button_item_details_icon;
            View graph_type_only_supported_in_web_wrapper;
            View progressbar;

            ViewHolder(View view) {
                super(view);
                graph_view = view.findViewById(R.id.graph_view);
                wannabe_button_item_details = view.findViewById(R.id.wannabe_button_item_details);
                wannabe_button_item_details_icon = view.findViewById(R.id.wannabe_button_item_details_icon);
                graph_type_only_supported_in_web_wrapper = view.findViewById(R.id.graph_type_only_supported_in_web_wrapper);
                progressbar = view.findViewById(R.id.progressbar);
            }
        }

        /**
         * Stores the list and the state array as given; the state array is the fragment's own.
         */
        AnalyticsAdapter(Fragment parent,
                         ArrayList<Universals.UniversalJSONItem> items, JSONArray itemStateManager) {
            mItems = items;
            mCallingContext = parent;
            this.itemStateManager = itemStateManager;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.analytics_list_item, parent, false);

            return new ViewHolder(view);
        }


        /**
         * Reloads the list with new items and forgets all row state, so every chart is created
         * again on its next bind.
         */
        void updateData(ArrayList<Universals.UniversalJSONItem> items, boolean scroll_to_top) {
            if (scroll_to_top) {
                ((AnalyticsItemListFragment) mCallingContext).analytics_list.scrollToPosition(0);
            }
            // The old item list is emptied, then both the adapter's and the fragment's state
            // references are pointed at one new empty array. Sharing one object keeps the scroll
            // listener and the binder reading the same flags.
            clearListData();

            ((AnalyticsItemListFragment) mCallingContext).itemStateManager = itemStateManager = new JSONArray();// Clear out item instance information storage, the fragment's scroll listener's too

            mItems = items;
            // A full rebind is needed because every position may now hold a different item.
            notifyDataSetChanged();
        }

        void clearListData() {
            mItems.clear();
        }

        /**
         * Linear scan by `item_id`; it returns false for an empty array or when an entry lacks the
         * key.
         */
        boolean itemFoundInItemStateManager(String item_id) {
            try {
                for (int i = 0; i < itemStateManager.length(); i++) {
                    JSONObject object = (JSONObject) itemStateManager.get(i);
                    if (object.getString("item_id").equals(item_id)) {
                        return true;
                    }
                }
            } catch (JSONException ignored) {
            }
            return false;
        }
    }

}
