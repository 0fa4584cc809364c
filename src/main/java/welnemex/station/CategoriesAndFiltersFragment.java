/*
 * Shows a panel that slides in from the left, loads category and saved-filter lists from the
 * station API, and lets the user pick one to narrow the monitoring feed. onViewCreated finds the
 * views and calls openWindow. When the slide-in ends, both GET requests are sent. Each successful
 * reply is turned into a list of UniversalJSONItem rows and given to CategoriesAdapter or
 * FiltersAdapter. Tapping a row calls closeWindow, which slides the panel out and removes the
 * fragment, then writes the chosen values into MonitoringItemListFragment and asks it to reload.
 * Any network failure sets the shared offline_mode flag in GlobalsService and is shown through
 * NotificationFragment.
 */
package welnemex.station;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This fragment is a window with categories and filters for looking into media feed
public class CategoriesAndFiltersFragment extends Fragment implements View.OnClickListener {

    // Global access to services and recyclerviews
    private GlobalsService globalsService = GlobalsService.getInstance();

    /**
     * Looked up in onViewCreated, so both loaders must run after that. They clear its network
     * errors before each request and pass it any VolleyError.
     */
    private NotificationFragment fragment_notification;

    /**
     * Inside the anonymous listeners and runnables below, this means the inner object, so they use
     * this field for the fragment transaction and the adapters.
     */
    CategoriesAndFiltersFragment dis = this; // reference to this fragment

    /**
     * Set in onViewCreated from the hosting activity; closeWindow uses it to remove this fragment
     * once the slide-out ends.
     */
    private FragmentManager fragmentManager;

    // Views
    View categories_and_filters_page_frame,
        categories_progressbar, filters_progressbar;

    RecyclerView categories_list, filters_list;

    /**
     * Replaced by a new instance on every successful categories response; the filters adapter
     * below works the same way.
     */
    CategoriesAdapter categories_adapter;
    FiltersAdapter filters_adapter;

    // JSON data
    JSONArray categories_data, filters_data;

    public CategoriesAndFiltersFragment() {} // пустой конструктор

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the fragment manager attaches the returned
        // view.
        return inflater.inflate(R.layout.fragment_categories_and_filters, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentManager = getActivity().getSupportFragmentManager();

        fragment_notification = (NotificationFragment) fragmentManager.findFragmentById(R.id.fragment_notification);

        // This frame is found in the activity, not in this fragment's layout, so it outlives the
        // fragment. closeWindow hides it and the next opening shows it again.
        categories_and_filters_page_frame = getActivity().findViewById(R.id.categories_and_filters_page_frame);

        categories_progressbar = getView().findViewById(R.id.categories_progressbar);
        categories_list = getView().findViewById(R.id.categories_list);
        filters_progressbar = getView().findViewById(R.id.filters_progressbar);
        filters_list = getView().findViewById(R.id.filters_list);

        ImageButton categories_and_filters_toolbar_close_button = view.findViewById(R.id.categories_and_filters_toolbar_close);
        categories_and_filters_toolbar_close_button.setOnClickListener(this);

        // Starts in the loading state. Each list swaps with its progress bar only when its own
        // response parses, so one list can appear while the other is still loading.
        categories_and_filters_page_frame.setVisibility(View.VISIBLE);
        categories_progressbar.setVisibility(View.VISIBLE);
        categories_list.setVisibility(View.GONE);
        filters_progressbar.setVisibility(View.VISIBLE);
        filters_list.setVisibility(View.GONE);

        // Must come after all the lookups above, since the animation's end action uses
        // fragment_notification and both lists.
        openWindow();
    }

    // Openning this Fragment with its content after animation
    public void openWindow() {
        // The frame starts one screen width to the left, e.g. -1080 px on a 1080 px wide screen,
        // and slides to 0 over 300 ms.
        categories_and_filters_page_frame.setTranslationX(- globalsService.getScreenWidth());

        categories_and_filters_page_frame.animate()
                .setDuration(300L)
                .translationX(0F)
                .withEndAction(new Runnable() {
                    // Both requests are queued only once the slide-in has finished; until then the
                    // lists stay hidden behind their progress bars.
                    @Override
                    public void run() {
                        // Get Data from server
                        getCategoryData();
                        // getFiltersData is queued after getCategoryData, so the tag-based cancel
                        // at the start of getCategoryData runs before the filters request exists.
                        getFiltersData();
                    }
                });
    }

    // Closing this Fragment after animation
    public void closeWindow() {
        // Mirrors openWindow by sliding the frame back to minus one screen width over 300 ms.
        // Removal waits for the end action, so the fragment's views stay attached while they move.
        categories_and_filters_page_frame.animate()
                .setDuration(300L)
                .translationX(- globalsService.getScreenWidth())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The frame is an activity view and stays in place after the fragment is
                        // removed, so it is hidden here first.
                        categories_and_filters_page_frame.setVisibility(View.GONE);

                        // DESTROY this fragment
                        fragmentManager
                            .beginTransaction()
                            .remove(dis)
                            .commit();
                    }
                });
    }

    // GET CATEGORY DATA
    public void getCategoryData() {

        // Clears any earlier network error before the new attempt; a fresh failure brings it back
        // through notifyAboutNetworkError.
        fragment_notification.removeNetworkErrors();

        // Cancel request using Tag
        ApplicationController.getInstance().cancelPendingRequests("My Tag");

        // Creating request
        StringRequest r = new StringRequest(Request.Method.GET, globalsService.station_api_url + "?obj=category&act=read&categorytype=1",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // If SUCCESS - parse data
                        globalsService.offline_mode = false;

                        // The reply can arrive after closeWindow has removed the fragment.
                        // getView() is then null and the UI update is skipped, though offline_mode
                        // above is still cleared.
                        if(getView() != null) {
                            // Put JSON into universal List
                            try {
                                // A body that is not a JSON object, or that has no data array,
                                // throws JSONException. It is dropped without a message and the
                                // progress bar keeps showing.
                                JSONObject json = new JSONObject(response);
                                // Any reply with an error key counts as a failure. Only the exact
                                // text "ERR: Login failed" sends the user to authorization; other
                                // errors leave the list in its loading state.
                                if (!json.has("error")) {

                                    categories_data = json.getJSONArray("data");

                                    // Проинициализируем универсальный список, который будет
                                    // передаваться с данными в нащ адаптер
                                    ArrayList<Universals.UniversalJSONItem> list = new ArrayList<Universals.UniversalJSONItem>();

                                    // Each row stores its array index as the key and its object as
                                    // JSON text, which the adapter parses again on every bind. For
                                    // example, element 2 becomes key "2" plus that object's text.
                                    for(int i = 0; i < categories_data.length(); i++) {

                                        JSONObject data_item = categories_data.getJSONObject(i);

                                        // Записываем в объект для универсального массива рут-элемент
                                        list.add(new Universals.UniversalJSONItem(String.valueOf(i), data_item.toString()));
                                    }

                                    // Передаем наши данные в адаптер
                                    categories_adapter = new CategoriesAdapter(dis, list);

                                    categories_list.setNestedScrollingEnabled(false);
                                    categories_list.setAdapter(categories_adapter);

                                    categories_progressbar.setVisibility(View.GONE);
                                    categories_list.setVisibility(View.VISIBLE);

                                } else {
                                    // IF some ERROR
                                    if (json.getString("error").equals("ERR: Login failed")) {
                                        globalsService.goToAuthorizationActivity(getActivity());
                                    }

                                }

                            } catch (JSONException e) {
                            }
                        }

                    }
                },
                new Response.ErrorListener() {

                    // Every Volley failure, including a timeout once the retry policy gives up,
                    // marks the app offline.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // NETWORK ERROR
                        globalsService.offline_mode = true;

                        // Same guard as the success path: no error is shown once the view is gone.
                        if(getView() != null) {
                            // Notify about error in Notification Fragment
                            fragment_notification.notifyAboutNetworkError(error);
                        }
                    }
                }

                ) {

                    // No extra headers are added; the request goes out with Volley's defaults.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return new LinkedHashMap<String, String>();
                    }

                    // Volley uses getParams only for a request body, and a GET has none, so the
                    // query string in the URL carries everything.
                    @Override
                    protected Map<String, String> getParams() {
                        return new HashMap<String, String>();
                    }

            };

        // Uses the shared retry policy from GlobalsService, so timeouts and retry counts match the
        // other requests that use it.
        r.setRetryPolicy(globalsService.getRetryPolicy());

        // Добавляем запрос в очередь с меткой Tag, по которой его всегда можно отменить
        ApplicationController.getInstance().addToRequestQueue(r, "My Tag");
    }

    // GET FILTERS DATA
    public void getFiltersData() {

        // Unlike getCategoryData, nothing is cancelled here, so this request runs alongside the
        // categories request queued just before it.
        fragment_notification.removeNetworkErrors();

        // Создание запроса
        StringRequest r = new StringRequest(Request.Method.GET, globalsService.station_api_url + "?obj=filters&act=read",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // If SUCCESS - parse data
                        globalsService.offline_mode = false;

                        // Handled like the categories reply: skipped if the view is gone, JSON
                        // errors dropped, and a login failure sends the user to authorization.
                        if(getView() != null) {
                            // Put JSON into universal List
                            try {
                                JSONObject json = new JSONObject(response);
                                if (!json.has("error")) {

                                    filters_data = json.getJSONArray("data");

                                    // Проинициализируем универсальный список, который будет
                                    // передаваться с данными в нащ адаптер
                                    ArrayList<Universals.UniversalJSONItem> list = new ArrayList<Universals.UniversalJSONItem>();

                                    // Rows get the same index-plus-JSON-text layout as categories.
                                    // Each filter object keeps every field, because FiltersAdapter
                                    // later copies them into the monitoring fragment.
                                    for(int i = 0; i < filters_data.length(); i++) {

                                        JSONObject data_item = filters_data.getJSONObject(i);

                                        // Записываем в объект для универсального массива рут-элемент
                                        list.add(new Universals.UniversalJSONItem(String.valueOf(i), data_item.toString()));
                                    }

                                    // Передаем наши данные в адаптер
                                    filters_adapter = new FiltersAdapter(dis, list);

                                    filters_list.setNestedScrollingEnabled(false);
                                    filters_list.setAdapter(filters_adapter);

                                    filters_progressbar.setVisibility(View.GONE);
                                    filters_list.setVisibility(View.VISIBLE);

                                } else {
                                    // IF some ERROR
                                    if (json.getString("error").equals("ERR: Login failed")) {
                                        globalsService.goToAuthorizationActivity(getActivity());
                                    }

                                }

                            } catch (JSONException e) {
                            }
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // NETWORK ERROR
                        globalsService.offline_mode = true;

                        if(getView() != null) {
                            // Notify about error in Notification Fragment
                            fragment_notification.notifyAboutNetworkError(error);
                        }
                    }
                }

        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new LinkedHashMap<String, String>();
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }

        };

        r.setRetryPolicy(globalsService.getRetryPolicy());

        // Добавляем запрос в очередь с меткой Tag, по которой его всегда можно отменить
        ApplicationController.getInstance().addToRequestQueue(r, "My Tag");
    }

    /**
     * Only the close button id reacts, so any other view passed to this listener does nothing.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.categories_and_filters_toolbar_close) {
            closeWindow();
        }

    }

    /**
     * Renders one level of categories. The same class is reused for every subcategory list, so
     * nesting goes as deep as the items arrays in the data. mCallingContext must be a
     * CategoriesAndFiltersFragment, because row taps cast it to call closeWindow.
     */
    public static class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {
        private ArrayList<Universals.UniversalJSONItem> mItems;
        private final Fragment mCallingContext;

        /**
         * Keeps the caller's list itself rather than a copy; getItemCount and binding read it
         * directly.
         */
        CategoriesAdapter(Fragment mCallingContext, ArrayList<Universals.UniversalJSONItem> mItems) {
            this.mCallingContext = mCallingContext;
            this.mItems = mItems;
        }

        // Создание новых View и ViewHolder элемента списка
        @Override
        public CategoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Создаем новый элемент пользовательского интерфейса
            // Através do LayoutInflater instanciamos um layout XML para dentro do seu
            // respectivo componente Java
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.categories_list_item,
                                                                   viewGroup, false);

            // Возвращаем объект класса ViewHolder
            return new ViewHolder(view);
        }

        // Заменить данные в пустых ячейках (ViewHolder)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A JSONException stops binding at that point. For example, a row without
            // category_name gets its new listeners but keeps the title its recycled view last
            // showed.
            try {

                holder.itemView.setTag(mItems.get(position));

                View itemView = holder.itemView;

                //$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ ALL ELEMENTS @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
                ImageButton button_subcategories = itemView.findViewById(R.id.button_subcategories);
                RecyclerView subcategories_list = holder.itemView.findViewById(R.id.subcategories_list);
                // A recycled row may still show another category's open subcategories.
                subcategories_list.setVisibility(View.GONE);
                // The chevron is reset along with the list so the icon matches the new listener
                // below, which starts in the closed state.
                button_subcategories.setImageResource(R.drawable.ic_chevron_right);

                // Получаем JSON данные
                String data_json = mItems.get(position).getJSONData();

                // Parses the string stored by the loader; it is final so both click listeners can
                // capture it.
                final JSONObject item_data = new JSONObject(data_json);

                // A new listener is made on every bind, so its open or closed state and its built
                // adapter belong to one binding and are lost when the row is bound again.
                button_subcategories.setOnClickListener(new View.OnClickListener() {

                    // adapter_created stops the child list from being rebuilt on every open;
                    // subcategories_are_open drives the toggle.
                    boolean adapter_created = false;
                    boolean subcategories_are_open = false;

                    @Override
                    public void onClick(View v) {

                        try {
                            // Получим массив подкатегорий
                            if (item_data.has("items")) {
                                final JSONArray items_nested_json = item_data.getJSONArray("items");
                                // An empty items array makes the tap do nothing; the button is
                                // also made invisible for such rows further down.
                                if(items_nested_json.length() > 0) {

                                    // Trace: the first tap builds the adapter and shows the list
                                    // with a down chevron. The second tap hides it and shows the
                                    // right chevron. The third tap shows it again, reusing the
                                    // same adapter.
                                    if (subcategories_are_open == true) { // Close Subcategories

                                        subcategories_are_open = false;

                                        subcategories_list.setVisibility(View.GONE);

                                        button_subcategories.setImageResource(R.drawable.ic_chevron_right);

                                    } else { // Open Subcategories
                                        subcategories_are_open = true;

                                        if (adapter_created == false) {

                                            adapter_created = true;

                                            // Проинициализируем универсальный список, который будет
                                            // передаваться с данными в нащ адаптер
                                            ArrayList<Universals.UniversalJSONItem> list = new ArrayList<Universals.UniversalJSONItem>();

                                            // Uses the same index-plus-JSON-text layout as the
                                            // top-level lists, so CategoriesAdapter can render the
                                            // children.
                                            for (int i = 0; i < items_nested_json.length(); i++) {

                                                JSONObject data_item = items_nested_json.getJSONObject(i);

                                                // Записываем в объект для универсального массива рут-элемент
                                                list.add(new Universals.UniversalJSONItem(String.valueOf(i), data_item.toString()));
                                            }

                                            // Передаем наши данные в адаптер
                                            CategoriesAdapter subcategories_adapter = new CategoriesAdapter(mCallingContext, list);

                                            subcategories_list.setNestedScrollingEnabled(false);
                                            // The child adapter gets the same mCallingContext, so
                                            // tapping a subcategory also closes this panel and
                                            // applies that subcategory.
                                            subcategories_list.setAdapter(subcategories_adapter);

                                        }

                                        // Make Subcategories List visible
                                        subcategories_list.setVisibility(View.VISIBLE);

                                        button_subcategories.setImageResource(R.drawable.ic_chevron_down);
                                    }

                                }



                            }

                        } catch (JSONException e) {
                        }

                    }
                });

                // ITEM ON CLICK
                itemView.setOnClickListener(new View.OnClickListener() {
                    // closeWindow returns at once and the fragment is removed only after the 300
                    // ms slide. The rest of this handler therefore runs while the fragment is
                    // still attached and mCallingContext.getActivity() is still available.
                    @Override
                    public void onClick(View v) {

                        try {

                            // Close CategoriesAndFiltersFragment
                            ((CategoriesAndFiltersFragment) mCallingContext).closeWindow();

                            // Get access to Monitoring Item List Fragment
                            MonitoringItemListFragment fragment_monitoring =
                                    (MonitoringItemListFragment) mCallingContext.getActivity().getSupportFragmentManager()
                                            .findFragmentById(R.id.item_list_frame);

                            // Close all other active toolbars and filters
                            fragment_monitoring.clearAllActiveFiltersAndCloseToolbars();

                            // DISPLAY CATEGORIES ACTIVE Toolbar
                            fragment_monitoring.showCategoriesActiveToolbar(
                                item_data.getString("category_name")
                            );

                            // Written after clearAllActiveFiltersAndCloseToolbars, so whatever
                            // that call resets cannot undo this category choice.
                            fragment_monitoring.current_category_filter = item_data.getString("id");

                            // Clear Adapter data
                            fragment_monitoring.monitoring_adapter.clearListData();

                            // Reached only if category_name and id are both present. If either is
                            // missing, the exception comes after the panel has begun to close, and
                            // the feed is not reloaded.
                            fragment_monitoring.getMonitoringData(false);



                        } catch (JSONException e) {
                        }

                    }
                });

                // ELEMENTS Visibility and values
                // Если массив есть и он имеет элементы
                boolean has_nested_items = item_data.has("items") && item_data.getJSONArray("items").length() > 0;

                if(has_nested_items) {
                    button_subcategories.setVisibility(View.VISIBLE);
                } else {
                    button_subcategories.setVisibility(View.INVISIBLE); // So as not to change Position of this Box
                }

                // CATEGORIES TITLE
                TextView categories_title = holder.itemView.findViewById(R.id.categories_title);
                categories_title.setText(item_data.getString("category_name"));

            } catch (JSONException e) {
            }

        }

        @Override
        public int getItemCount() {
            // Counts the list given at construction; nothing in this adapter adds or removes
            // items.
            return mItems.size();
        }

        // Предоставить ссылку на представления для каждого элемента данных
        // Сложные элементы могут нуждаться в большем, чем одно представление на элемент, и
        // вы предоставляете доступ ко всем представлениям для элемента данных в классе представления
        class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * Holds no view references; each bind looks the views up again with findViewById.
             */
            ViewHolder(View itemView) {
                super(itemView);
            }

        }

    }


    /**
     * Renders saved filters. A tap replaces every filter field on the monitoring list with this
     * filter's values and reloads it. As with CategoriesAdapter, mCallingContext must be a
     * CategoriesAndFiltersFragment.
     */
    public static class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.ViewHolder> {
        private ArrayList<Universals.UniversalJSONItem> mItems;
        private final Fragment mCallingContext;

        FiltersAdapter(Fragment mCallingContext, ArrayList<Universals.UniversalJSONItem> mItems) {
            this.mCallingContext = mCallingContext;
            this.mItems = mItems;
        }

        // Создание новых View и ViewHolder элемента списка
        @Override
        public FiltersAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Создаем новый элемент пользовательского интерфейса
            // Através do LayoutInflater instanciamos um layout XML para dentro do seu
            // respectivo componente Java
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filters_list_item,
                                                                   viewGroup, false);

            // Возвращаем объект класса ViewHolder
            return new FiltersAdapter.ViewHolder(view);
        }

        // Заменить данные в пустых ячейках (ViewHolder)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A missing filter_name throws before the click listener and title are set, so that
            // row keeps whatever its recycled view last showed.
            try {

                holder.itemView.setTag(mItems.get(position));

                View itemView = holder.itemView;

                // Получаем JSON данные
                String data_json = mItems.get(position).getJSONData();

                final JSONObject item_data = new JSONObject(data_json);

                // FILTER ON CLICK
                final String stripped_title = GlobalsService.stripHtml(item_data.getString("filter_name"));

                // As with a category tap, the panel starts closing first and the remaining steps
                // run while the fragment is still attached.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            // Close CategoriesAndFiltersFragment
                            ((CategoriesAndFiltersFragment) mCallingContext).closeWindow();

                            // Get access to Monitoring Item List Fragment
                            MonitoringItemListFragment fragment_monitoring =
                                    (MonitoringItemListFragment) mCallingContext.getActivity().getSupportFragmentManager()
                                            .findFragmentById(R.id.item_list_frame);

                            // Close all other active toolbars and filters
                            fragment_monitoring.clearAllActiveFiltersAndCloseToolbars();

                            // DISPLAY FILTERS ACTIVE Toolbar
                            fragment_monitoring.showFiltersActiveToolbar(
                                stripped_title
                            );

                            // The monitoring fragment receives this row's own JSONObject, not a
                            // copy.
                            fragment_monitoring.current_active_filter_data = item_data;
                            // Each getString throws if its key is absent, so a filter must carry
                            // every key from startdate through edited. Otherwise the assignments
                            // stop at the missing key and no reload happens.
                            fragment_monitoring.current_period_from_filter = item_data.getString("startdate");
                            fragment_monitoring.current_period_to_filter = item_data.getString("enddate");
                            fragment_monitoring.current_search_phrase_filter = item_data.getString("body");
                            fragment_monitoring.current_author_filter = item_data.getString("creators");
                            fragment_monitoring.current_category_filter = item_data.getString("category_id");
                            fragment_monitoring.current_media_type_filter = item_data.getString("mediatype_id");
                            fragment_monitoring.current_sources_filter = item_data.getString("feed_id");
                            fragment_monitoring.current_database_filter = item_data.getString("database");
                            // Map this database id to "mediamonitoring"
                            if(fragment_monitoring.current_database_filter.equals("d15630sd67967")) {
                                fragment_monitoring.current_database_filter = "mediamonitoring";
                            }
                            fragment_monitoring.current_language_filter = item_data.getString("language_id");
                            fragment_monitoring.current_country_filter = item_data.getString("country_id");
                            fragment_monitoring.current_tonality_filter = item_data.getString("sentiment_id");
                            // These two flags stay as the server's strings and are not parsed to
                            // booleans.
                            fragment_monitoring.only_tagged_with_star_ones = item_data.getString("starred");
                            fragment_monitoring.only_edited_ones = item_data.getString("edited");

                            // Clear Adapter data
                            fragment_monitoring.monitoring_adapter.clearListData();

                            fragment_monitoring.getMonitoringData(false);



                        } catch (JSONException e) {
                        }

                    }
                });

                // FILTERS TITLE
                TextView filters_title = holder.itemView.findViewById(R.id.filters_title);
                filters_title.setText(stripped_title);

            } catch (JSONException e) {
            }

        }

        @Override
        public int getItemCount() {
            // Counts the list given at construction; nothing in this adapter changes it.
            return mItems.size();
        }

        // Предоставить ссылку на представления для каждого элемента данных
        // Сложные элементы могут нуждаться в большем, чем одно представление на элемент, и
        // вы предоставляете доступ ко всем представлениям для элемента данных в классе представления
        class ViewHolder extends RecyclerView.ViewHolder {

            ViewHolder(View itemView) {
                super(itemView);
            }

        }

    }


}
