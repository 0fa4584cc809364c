/*
 * Shows one day's radio and TV articles from the station API as a paged list, with day navigation,
 * media-type filters and a fallback to cached data when a request fails. onViewCreated wires the
 * views, sets the filter date to today, turns both filters on and, after a short delay, calls
 * getRTVData; its GET response goes through manageRTVDataItemListResponseData into the nested
 * RTVAdapter. Paging rests on current_item_count, which each successful response advances and the
 * adapter's clearListData resets to zero, so every filter or day change clears the list before
 * refetching. Each list page that loads is cached in shared preferences under one key per filter
 * combination, and a failed request replays that cache. The adapter opens RTVItemDetailFragment
 * for a tapped row, and that fragment reports favourite changes back through the listener methods.
 */
package welnemex.station;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for the navigation, filter and title views, and as the callback target
 * the detail fragment uses to report favourite changes for the selected row.
 */
public class RTVItemListFragment extends Fragment implements  View.OnClickListener, RTVItemDetailFragment.OnFragmentInteractionListener {
    /**
     * Shared state read and written here: offline_mode, the API URL, shared preferences, the retry
     * policy and whether the layout is two-pane.
     */
    private static GlobalsService globalsService = GlobalsService.getInstance();

    /**
     * Looked up from the activity's fragment manager; getRTVData clears its network error display
     * before each request.
     */
    private NotificationFragment fragment_notification;
    private FragmentManager fragmentManager;

    RTVAdapter rtv_adapter;
    NestedScrollView scroll;
    JSONObject rtv_list_data;
    /**
     * Alias of this, handed to the adapter as its calling fragment; the adapter casts it back to
     * RTVItemListFragment.
     */
    RTVItemListFragment dis = this;
    /**
     * The two filter flags choose the mediatype_id values sent to the API and the cache key. The
     * toggle methods keep at least one of them true.
     */
    boolean filter_radio = false;
    boolean filter_tv = false;
    /**
     * Set in getRTVData just before each request and read in its success callback to decide
     * whether the list jumps back to the top.
     */
    boolean scroll_to_top;
    View progressbar;
    View button_prev;
    View button_next;
    ImageButton button_radio;

    ImageView button_radio_active_indicator;

    ImageButton button_tv;

    ImageView button_tv_active_indicator;

    View nothing_to_display;

    TextView toolbar_title;
    RecyclerView scroll_container;

    /**
     * Alternates on each arrival at the bottom of the scroll view. The first arrival only reveals
     * the load-more area; the next one fetches another page.
     */
    Boolean list_reached_end = false;
    /**
     * Page size sent as take. current_item_count is the skip offset and grows by this amount after
     * each successful response, for example 0, then 30, then 60.
     */
    int items_per_request     = 30;
    int current_item_count    = 0;
    View list_progressbar;
    View list_progressbar_wrapper;
    /**
     * Both dates are yyyy-MM-dd strings. date_filter is the day being shown and is sent as both
     * the lower and the upper pubdate bound; date_today is fixed when the view is created and is
     * used to hide the next-day button.
     */
    String date_filter;
    String date_today;



    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_list_rtv, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // The fragment manager and every view reference are taken from the activity and the
        // inflated layout here, so the other methods may only run after this point.
        super.onViewCreated(v, savedInstanceState);
        fragmentManager = getActivity().getSupportFragmentManager();
        fragment_notification = (NotificationFragment) fragmentManager.findFragmentById(R.id.fragment_notification);

        progressbar = v.findViewById(R.id.progressbar);
        scroll_container = v.findViewById(R.id.rtv_list);
        scroll = v.findViewById(R.id.content_wrapper);
        button_radio_active_indicator = v.findViewById(R.id.button_radio_active_indicator);
        button_tv_active_indicator    = v.findViewById(R.id.button_tv_active_indicator);
        nothing_to_display = v.findViewById(R.id.nothing_to_display);
        list_progressbar_wrapper = v.findViewById(R.id.list_progressbar_wrapper);
        list_progressbar = v.findViewById(R.id.list_progressbar);

        button_prev = v.findViewById(R.id.button_prev);
        button_prev.setOnClickListener(this);

        button_next = v.findViewById(R.id.button_next);
        button_next.setOnClickListener(this);

        button_radio = v.findViewById(R.id.button_radio);
        button_radio.setOnClickListener(this);

        button_tv = v.findViewById(R.id.button_tv);
        button_tv.setOnClickListener(this);

        toolbar_title = v.findViewById(R.id.rtv_page_toolbar_title);
        toolbar_title.setOnClickListener(this);


        // List adapter setup
        rtv_adapter = new RTVAdapter(dis, new ArrayList<Universals.UniversalJSONItem>());
        // Nested scrolling is off so the RecyclerView scrolls as part of the outer
        // NestedScrollView, whose scroll listener drives paging.
        scroll_container.setFocusable(false);
        scroll_container.setNestedScrollingEnabled(false);
        scroll_container.setAdapter(rtv_adapter);

        // First reaching the bottom shows the load-more area, reaching it again loads the next page
        scroll.setOnScrollChangeListener(
                new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,int oldScrollY) {
                        // The view is at the very bottom when scrollY equals the content height
                        // minus the visible height. Other positions are ignored, so the flag
                        // changes only at the bottom.
                        if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {

                            if(!list_reached_end) {
                                list_reached_end = true;
                                // The wrapper becomes visible but its spinner stays invisible, so
                                // the user sees the load-more area before anything is requested.
                                list_progressbar_wrapper.setVisibility(View.VISIBLE);
                                list_progressbar.setVisibility(View.INVISIBLE);
                            } else {
                                list_reached_end = false;
                                list_progressbar.setVisibility(View.VISIBLE);
                                // true appends the next page, using the current current_item_count
                                // as skip, instead of replacing the list.
                                getRTVData(true);
                            }
                        }
                    }
                });
        
        // Today's date is built as year-month-day so it matches the yyyy-MM-dd format the API
        // filter and the date parsing in onClick and updateTitle expect.
        Date now = new Date();
        String day = (String) DateFormat.format("dd", now);
        String month = (String) DateFormat.format("MM", now);
        String year = (String) DateFormat.format("yyyy",now);
        String full_date = year + "-" + month + "-" + day;

        date_today = full_date;
        date_filter = full_date;

        // Both flags start false, so these two calls turn both filters on and both buttons show as
        // active.
        toggleRadioButton();
        toggleTVButton();

        progressbar.setVisibility(View.VISIBLE);
        scroll.setVisibility(View.GONE);
        nothing_to_display.setVisibility(View.GONE);

        // The first fetch is posted 500 ms after view creation instead of being started at once.
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getRTVData(false);
            }
        }, 500);
    }

    /**
     * Builds and queues the list request for date_filter and the active media types.
     * append_to_list false shows the full-screen progress bar and hides the list; true leaves the
     * current list visible while a further page loads. Results go to
     * manageRTVDataItemListResponseData, or to the cached copy on failure.
     */
    public void getRTVData(boolean append_to_list)  {
        if(!append_to_list) {
            progressbar.setVisibility(View.VISIBLE);
            scroll.setVisibility(View.GONE);
            nothing_to_display.setVisibility(View.GONE);
        }

        fragment_notification.removeNetworkErrors();
        // Cancels requests still queued under the shared tag, so a response for an earlier day or
        // filter is not delivered after a newer request.
        ApplicationController.getInstance().cancelPendingRequests("My Tag");
        String media_types_string = "";
        // Radio maps to value 2 and TV to 3, joined with a semicolon when both are on: both gives
        // "2;3", radio only "2", TV only "3".
        if(filter_radio) {
            media_types_string = "2";
        }
        if(filter_tv) {
            if(filter_radio) {
                media_types_string += ";3";
            } else {
                media_types_string = "3";
            }
        }
        String media_types_url = "&filter[filters][0][field]=mediatype_id&filter[filters][0][operator]=eq&filter[filters][0][value]=" + media_types_string;
        // Using date_filter for both the gte and the lte bound limits results to the single
        // selected day.
        String date_filter_str
                = "&filter[filters][1][field]=pubdate&filter[filters][1][operator]=gte&filter[filters][1][value]=" + date_filter;
        String date_filter_str2
                = "&filter[filters][2][field]=pubdate&filter[filters][2][operator]=lte&filter[filters][2][value]=" + date_filter;
        StringRequest sr;


        // The filter flags are copied into final locals so the callbacks use the combination this
        // request was sent with, even if the user toggles a filter before the response arrives.
        final boolean local_filter_radio = filter_radio;
        final boolean local_filter_tv = filter_tv;

        // While offline the navigation buttons stay hidden by the error handler, so the next-day
        // button is only updated when online.
        if(!globalsService.offline_mode) {
            updateNextButton();
        }

        // A count of zero means the list was just cleared, so the first page scrolls back to the
        // top; later pages keep the position.
        if(current_item_count == 0) {
            scroll_to_top = true;
        } else {
            scroll_to_top = false;
        }
        // take and skip do the paging. The request also asks for highlighted topics and full
        // article data, joining the three filters with and.
        sr = new StringRequest(Request.Method.GET,
            globalsService.station_api_url
                + "?obj=articles&act=read&take=" + items_per_request + "&skip=" + current_item_count + "&page=1&pageSize=100"
                + "&highlighttopics=1&full=1&filter[logic]=and" + media_types_url + date_filter_str + date_filter_str2,
            new Response.Listener<String>() {

            @Override
            public void onResponse(String api_response) {
                // Callbacks can arrive after the fragment's view is gone; every UI update is
                // skipped then.
                if(getView() != null) {
                    // Rows shown from the offline cache are dropped before live data is appended.
                    // clearListData also sets current_item_count back to zero before the increment
                    // below.
                    if (globalsService.offline_mode) {
                        rtv_adapter.clearListData();
                    }
                    globalsService.offline_mode = false;

                    // Advanced before parsing, so an error response still moves the skip offset on
                    // by one page.
                    current_item_count += items_per_request;

                    button_prev.setVisibility(View.VISIBLE);
                    updateNextButton();
                    toolbar_title.setVisibility(View.VISIBLE);

                    try {
                        JSONObject api_response_json = new JSONObject(api_response);

                        // A body with an error key is not list data. A failed login sends the user
                        // to authorization; any other error ends paging if rows are shown, or
                        // shows the empty state if none are.
                        if (!api_response_json.has("error")) {
                            manageRTVDataItemListResponseData(api_response, local_filter_radio, local_filter_tv, scroll_to_top);
                        } else {
                            String error = api_response_json.getString("error");
                            if (error.equals("ERR: Login failed")) {
                                globalsService.goToAuthorizationActivity(getActivity());
                            } else {
                                if(rtv_adapter.getItemCount() > 0) {
                                    hideLoadMoreViews();
                                } else {
                                    showNoResults();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        if(rtv_adapter.getItemCount() > 0) {
                            hideLoadMoreViews();
                        } else {
                            showNoResults();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error switches the app to offline mode, which also changes how
                // manageRTVDataItemListResponseData treats the cached data loaded below.
                globalsService.offline_mode = true;
                if(getView() != null) {
                    // Day navigation and the title are hidden because an offline view can only
                    // show what was cached.
                    button_prev.setVisibility(View.INVISIBLE);
                    button_next.setVisibility(View.INVISIBLE);
                    toolbar_title.setVisibility(View.INVISIBLE);

                    // Also resets current_item_count to zero and clears the row selection.
                    rtv_adapter.clearListData();

                    // Try to get response from cache
                    String cached_rtv_list_data;
                    // The cache key follows the filter combination the request was sent with,
                    // matching the keys written in manageRTVDataItemListResponseData. The literal
                    // default marks a missing entry and leads to the empty state.
                    if (local_filter_radio && local_filter_tv) {
                        cached_rtv_list_data = globalsService.sharedPreferences.getString("rtv_item_list_api_data_response", "default");
                    } else if (local_filter_radio) {
                        cached_rtv_list_data = globalsService.sharedPreferences.getString("radio_item_list_api_data_response", "default");
                    } else if (local_filter_tv) {
                        cached_rtv_list_data = globalsService.sharedPreferences.getString("tv_item_list_api_data_response", "default");
                    } else {
                        cached_rtv_list_data = "default";
                    }

                    if (cached_rtv_list_data.equals("default")) {
                        showNoResults();
                    } else {
                        // Cached data is always shown from the top. With offline mode already on,
                        // this call does not write to the cache and instead moves date_filter to
                        // the cached articles' date.
                        manageRTVDataItemListResponseData(cached_rtv_list_data, local_filter_radio, local_filter_tv, true);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new LinkedHashMap<>();
            }
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }
        };
        // The request uses the shared retry policy and the same tag that the next getRTVData call
        // cancels.
        sr.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(sr, "My Tag");
    }

    /**
     * Writes date_filter into the date view as the weekday name in the app's current language
     * followed by dd.MM.yyyy. If date_filter cannot be parsed, the date view keeps its previous
     * text.
     */
    public void updateTitle() {

        try {
            SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE", new Locale(LanguageService.getInstance().current_language_id));

            SimpleDateFormat spf=new SimpleDateFormat("yyyy-MM-dd");
            Date newDate = spf.parse(date_filter);

            String day = (String) DateFormat.format("dd", newDate);
            String month = (String) DateFormat.format("MM", newDate);
            String year = (String) DateFormat.format("yyyy",newDate  );
            String full_date = sdfDay.format(newDate) + ", " + day + "." + month + "." + year;

            // putting the value in textview
            TextView dateView = getView().findViewById(R.id.date);
            dateView.setText(full_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the next-day button while today is shown, so onClick cannot move date_filter past
     * date_today.
     */
    public void updateNextButton() {
        if(date_filter.equals(date_today)) {
            button_next.setVisibility(View.GONE);
        } else {
            button_next.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a list response body into adapter rows. A body with total below 1 or with invalid JSON
     * shows the empty state; a body with an error key only ends paging. When online, the merged
     * list is also written to the cache.
     */
    public void manageRTVDataItemListResponseData(String api_response, boolean local_filter_radio, boolean local_filter_tv, boolean scroll_to_top) {
        if (api_response != null) {
            try {
                JSONObject api_response_json = new JSONObject(api_response);

                if (!api_response_json.has("error")) {
                    this.rtv_list_data = api_response_json;

                    int items_count;
                    // Only total decides whether the response has results; the rows come from the
                    // data array.
                    items_count = this.rtv_list_data.getInt("total");

                    if(items_count >= 1) {
                        JSONArray articles = this.rtv_list_data.getJSONArray("data");
                        ArrayList<Universals.UniversalJSONItem> JSONItemList = new ArrayList<>();
                        for (int x = 0; x < articles.length(); x++) {
                            JSONObject currentArticle;

                            currentArticle = articles.getJSONObject(x);
                            // Each article becomes a wrapper holding its index in this page and
                            // its full JSON text, which the adapter later parses to fill the row.
                            JSONItemList.add(new Universals.UniversalJSONItem(String.valueOf(x), currentArticle.toString()));
                        }

                        // Appends to the existing rows, so with pagination the adapter holds every
                        // page loaded since the last clear.
                        rtv_adapter.updateData(JSONItemList, scroll_to_top);

                        this.progressbar.setVisibility(View.GONE);
                        this.scroll.setVisibility(View.VISIBLE);

                        // The cache holds the whole list and not just this page: the response is
                        // copied and its data array replaced with every row in the adapter, then
                        // stored under the key for the filter combination. With neither filter on,
                        // nothing is stored.
                        if(!globalsService.offline_mode) {
                            SharedPreferences.Editor editor = globalsService.sharedPreferences.edit();

                            ArrayList rtv_API_Data = rtv_adapter.getItemList();

                            JSONArray rtv_API_Data_JSON = new JSONArray();

                            for (int i = 0; i < rtv_API_Data.size(); i++) {
                                rtv_API_Data_JSON.put((new JSONObject(((Universals.UniversalJSONItem)rtv_API_Data.get(i)).getJSONData())));
                            }
                            JSONObject api_response_object = new JSONObject(api_response);
                            api_response_object.put("data", rtv_API_Data_JSON);

                            String rtv_data_json_with_rtv_api_data = api_response_object.toString();
                            if (local_filter_radio && local_filter_tv) {
                                editor.putString("rtv_item_list_api_data_response", rtv_data_json_with_rtv_api_data);
                            } else if (local_filter_radio) {
                                editor.putString("radio_item_list_api_data_response", rtv_data_json_with_rtv_api_data);
                            } else if (local_filter_tv) {
                                editor.putString("tv_item_list_api_data_response", rtv_data_json_with_rtv_api_data);
                            }
                            // commit writes synchronously, so the cache is on disk before the
                            // method goes on.
                            editor.commit();
                        } else {
                            // Offline, the first cached article's publisheddate replaces
                            // date_filter, so the title shows the day the cache came from. This
                            // assumes that field uses the yyyy-MM-dd format updateTitle parses.
                            JSONObject firstArticle = articles.getJSONObject(0);
                            date_filter = firstArticle.getString("publisheddate");
                        }

                        updateTitle();

                    } else {
                        showNoResults();
                    }
                } else {
                    hideLoadMoreViews();
                }
            } catch (JSONException e) {
                showNoResults();
            }
        }
    }

    /**
     * Used when there is nothing to list. Only the progress bar and the empty message change; the
     * list keeps its earlier visibility.
     */
    public void showNoResults(){
        this.progressbar.setVisibility(View.GONE);
        this.nothing_to_display.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the load-more area after a page arrives or when paging ends on an error.
     */
    public void hideLoadMoreViews(){
        this.list_progressbar_wrapper.setVisibility(View.GONE);
        this.list_progressbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Restyles a row as selected or normal, only in two-pane mode. Selected rows get the
     * highlighted background, white text and half-transparent time, source and icon; deselecting
     * restores the normal colours and full opacity.
     */
    public void toggleSelectStateForSelectedItem(View item_view, boolean select) {

        if(select) {

            (item_view.findViewById(R.id.rtv_item_wrapper)).setBackground(getResources().getDrawable(R.drawable.generic_padded_list_item_selected_background));

            TextView time = item_view.findViewById(R.id.time);
            time.setTextColor(getResources().getColor(R.color.white));
            time.setAlpha(0.5f);

            TextView title = item_view.findViewById(R.id.title);
            title.setTextColor(getResources().getColor(R.color.white));

            TextView source = item_view.findViewById(R.id.source);
            source.setTextColor(getResources().getColor(R.color.white));
            source.setAlpha(0.5f);

            ImageView source_identifier = item_view.findViewById(R.id.source_identifier);
            source_identifier.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
            source_identifier.setAlpha(0.5f);

            ImageView favourite_identifier = item_view.findViewById(R.id.favourite_identifier);
            int showing = favourite_identifier.getVisibility();
            // A hidden favourite star is not recoloured. updateItemFavouriteStateCaller recolours
            // it when it is shown.
            if(showing == View.VISIBLE) {
                favourite_identifier.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        } else {
            (item_view.findViewById(R.id.rtv_item_wrapper)).setBackground(getResources().getDrawable(R.drawable.generic_padded_list_item_background));

            TextView time = item_view.findViewById(R.id.time);
            time.setTextColor(getResources().getColor(R.color.darky));
            time.setAlpha(1f);

            TextView title = item_view.findViewById(R.id.title);
            title.setTextColor(getResources().getColor(R.color.darkyCousin));

            TextView source = item_view.findViewById(R.id.source);
            source.setTextColor(getResources().getColor(R.color.darky));
            source.setAlpha(1f);

            ImageView source_identifier = item_view.findViewById(R.id.source_identifier);
            source_identifier.setColorFilter(ContextCompat.getColor(getContext(), R.color.borderGray), android.graphics.PorterDuff.Mode.SRC_IN);
            source_identifier.setAlpha(1f);

            ImageView favourite_identifier = item_view.findViewById(R.id.favourite_identifier);
            int showing = favourite_identifier.getVisibility();
            if(showing == View.VISIBLE) {
                favourite_identifier.setColorFilter(ContextCompat.getColor(getContext(), R.color.gold), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public void updateItemFavouriteStateCaller(String item_data_string, Boolean starred) {
        View currently_selected_item_view = rtv_adapter.getCurrentlySelectedItemView();
        if(currently_selected_item_view == null) return;
        View favourite_identifier = currently_selected_item_view.findViewById(R.id.favourite_identifier);
        String favourite_state;
        if(starred) {
            favourite_state = "1";
            int highlight_color;
            // In two-pane mode the selected row has a highlighted background, so the star is drawn
            // white to match the selected styling; in single-pane mode it is gold.
            if(globalsService.mTwoPane) {
                highlight_color = R.color.white;
            } else {
                highlight_color = R.color.gold;
            }
            ((ImageView)favourite_identifier).setColorFilter(ContextCompat.getColor(getContext(), highlight_color), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            favourite_state = "0";
            ((ImageView)favourite_identifier).setColorFilter(ContextCompat.getColor(getContext(), R.color.gold), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        updateItemFavouriteState(favourite_identifier, favourite_state);
    }

    @Override
    public void updateItemFavouriteState(View favourite_identifier, String favourite_state) {
        if(favourite_state.equals("1")) {
            favourite_identifier.setVisibility(View.VISIBLE);
        } else {
            favourite_identifier.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns the radio filter on if it is off. It is only turned off while TV is on, so at least
     * one filter always stays on and the request always carries a media type.
     */
    public void toggleRadioButton() {
        if(!filter_radio) {
            filter_radio = true;
            button_radio.setColorFilter(ContextCompat.getColor(getContext(), R.color.grayish), android.graphics.PorterDuff.Mode.SRC_IN);
            button_radio_active_indicator.setVisibility(View.VISIBLE);
        } else if(filter_tv){
            filter_radio = false;
            button_radio.setColorFilter(ContextCompat.getColor(getContext(), R.color.lightGray), android.graphics.PorterDuff.Mode.SRC_IN);
            button_radio_active_indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors toggleRadioButton: TV can only be turned off while radio is on.
     */
    public void toggleTVButton() {
        if(!filter_tv) {
            filter_tv = true;
            button_tv.setColorFilter(ContextCompat.getColor(getContext(), R.color.grayish), android.graphics.PorterDuff.Mode.SRC_IN);
            button_tv_active_indicator.setVisibility(View.VISIBLE);
        } else if(filter_radio){
            filter_tv = false;
            button_tv.setColorFilter(ContextCompat.getColor(getContext(), R.color.lightGray), android.graphics.PorterDuff.Mode.SRC_IN);
            button_tv_active_indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Date currentDate;
        Calendar cal;
        SimpleDateFormat sdf;
        switch (v.getId()) {
            case R.id.button_prev:
                rtv_adapter.clearListData();

                sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    currentDate = sdf.parse(date_filter);
                } catch (ParseException e) {
                    currentDate = null;
                    e.printStackTrace();
                }
                // Calendar day arithmetic handles month and year boundaries, so stepping back from
                // the first of a month gives the last day of the month before.
                cal = Calendar.getInstance();
                cal.setTime(currentDate);
                cal.add(Calendar.DATE, -1);
                date_filter = sdf.format(cal.getTime());

                getRTVData(false);
                break;
            case R.id.button_next:
                rtv_adapter.clearListData();

                sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    currentDate = sdf.parse(date_filter);
                } catch (ParseException e) {
                    currentDate = null;
                    e.printStackTrace();
                }

                // Moves one day forward. updateNextButton hides this button on the current day, so
                // the new date is never after date_today.
                cal = Calendar.getInstance();
                cal.setTime(currentDate);
                cal.add(Calendar.DATE, 1);

                date_filter = sdf.format(cal.getTime());

                getRTVData(false);
                break;
            case R.id.button_radio:
                rtv_adapter.clearListData();

                toggleRadioButton();
                getRTVData(false);
                break;
            case R.id.button_tv:
                rtv_adapter.clearListData();

                toggleTVButton();
                getRTVData(false);
                break;
            // Tapping the toolbar title jumps straight back to today.
            case R.id.rtv_page_toolbar_title:
                rtv_adapter.clearListData();

                date_filter = date_today;
                getRTVData(false);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the parsed article rows for the fragment and remembers which row view was last tapped.
     * It calls back into the fragment for styling, favourite state, scroll position and the paging
     * counter, so mCallingContext must be an RTVItemListFragment.
     */
    public static class RTVAdapter extends RecyclerView.Adapter<RTVAdapter.ViewHolder> {
        private ArrayList<Universals.UniversalJSONItem> mItems;
        private final Fragment mCallingContext;
        /**
         * The view of the last tapped row. RecyclerView reuses views, so this view may later be
         * bound to another item; clearListData resets it.
         */
        View currently_selected_item_view;

        RTVAdapter(Fragment mCallingContext, ArrayList<Universals.UniversalJSONItem> items) {
            mItems = items;
            this.mCallingContext = mCallingContext;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rtv_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Storing the item as the view's tag lets the click handler find the data currently
            // bound to the reused view, not the data from when the listener was first set.
            holder.itemView.setTag(mItems.get(position));

            final View itemView = holder.itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View item_view) {
                    Universals.UniversalJSONItem current_rtv_item = (Universals.UniversalJSONItem) item_view.getTag();
                    String item_data = current_rtv_item.getJSONData();

                    // Only two-pane mode shows the selection highlight: the old row is restyled as
                    // normal before the new one is highlighted.
                    if(globalsService.mTwoPane) {
                        if(currently_selected_item_view != null) {
                            ((RTVItemListFragment)mCallingContext).toggleSelectStateForSelectedItem(currently_selected_item_view, false);
                        }
                       ((RTVItemListFragment)mCallingContext).toggleSelectStateForSelectedItem(item_view, true);
                    }

                    currently_selected_item_view = item_view;

                    Fragment fragment;
                    fragment = new RTVItemDetailFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("item_data_string", item_data);
                    fragment.setArguments(arguments);
                    // The detail fragment is shown by replacing the contents of
                    // item_details_frame, and receives the article's full JSON text as its
                    // item_data_string argument.
                    mCallingContext.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.item_details_frame, fragment).commit();
                }
            });

            try {
                JSONObject rtv_data = new JSONObject(mItems.get(position).getJSONData());

                TextView time = itemView.findViewById(R.id.time);
                time.setText(rtv_data.getString("publishedtime"));

                TextView title = itemView.findViewById(R.id.title);
                title.setText(rtv_data.getString("title"));

                TextView source = itemView.findViewById(R.id.source);
                source.setText(rtv_data.getString("feed_title"));

                View favourite_identifier = holder.itemView.findViewById(R.id.favourite_identifier);
                // The starred field is passed as text, so only the value 1 shows the star.
                String favourite_state = rtv_data.getString("starred");
                ((RTVItemListFragment)mCallingContext).updateItemFavouriteState(favourite_identifier, favourite_state);

                ImageView source_identifier = itemView.findViewById(R.id.source_identifier);
                // The source icon is only changed for media types 2 and 3. For a row without
                // mediatype_id or with another value, a reused view keeps the icon set by its last
                // bind.
                if(rtv_data.has("mediatype_id")) {
                    String source_type = rtv_data.getString("mediatype_id");
                    switch (source_type) {
                        case "2": //radio
                            source_identifier.setImageResource(R.drawable.ic_radio);
                            break;
                        case "3": // tv
                            source_identifier.setImageResource(R.drawable.ic_tv);
                            break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {

            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Appends the rows and redraws the whole list. It also closes the load-more area and, for
         * a first page, scrolls the outer scroll view back to the top.
         */
        void updateData(ArrayList<Universals.UniversalJSONItem> items, boolean scrollToTop) {
            ((RTVItemListFragment)mCallingContext).hideLoadMoreViews();

            if(scrollToTop) {
                ((RTVItemListFragment)mCallingContext).scroll.scrollTo(0, 0);
            }

            mItems.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Empties the list, restyles any selected row as normal, and sets the fragment's
         * current_item_count to zero. The next getRTVData call therefore starts at skip 0 and
         * scrolls to the top.
         */
        void clearListData() {
            mItems.clear();
            notifyDataSetChanged();
            if(currently_selected_item_view != null) {
                ((RTVItemListFragment)mCallingContext).toggleSelectStateForSelectedItem(currently_selected_item_view, false);
                currently_selected_item_view = null;
            }
            ((RTVItemListFragment)mCallingContext).current_item_count = 0;
        }

        /**
         * Returns the adapter's own list and not a copy; the fragment reads it to build the cache.
         */
        ArrayList getItemList() {
            return mItems;
        }

        /**
         * May be null when nothing has been tapped since the last clear.
         */
        View getCurrentlySelectedItemView() {
            return currently_selected_item_view;
        }

    }
}
