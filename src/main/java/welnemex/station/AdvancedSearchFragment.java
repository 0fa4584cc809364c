/*
 * Shows an advanced search form that slides up over the monitoring list, fills it from the list
 * fragment's current filter fields, and on Search writes the chosen values back into that list
 * fragment and reloads its data. onViewCreated binds the views and calls openWindow, whose
 * animation end runs setValues to build the spinners, start the language and country lookups and
 * rebuild stored category, media type and source selections through silent fetches. The category,
 * media type and source pickers open a secondary page that slides in from the right and is loaded
 * by a non-silent fetch into a CheckableListAdapter, which reports each toggle to
 * onCheckableListCheckboxClick. The chosen_* arrays and chosen_period_* strings are the shared
 * selection state that getCurrentlySelectedParams reads when applyFilterParams copies the form
 * into the list fragment.
 */
package welnemex.station;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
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

import welnemex.station.SpinnerClasses.UniversalItem;
import welnemex.station.Universals.CheckableListAdapter;
import welnemex.station.Universals.UniversalJSONItem;

/**
 * Acts as its own listener for every button, as the date picker callback target, as the spinners'
 * selection listener and as the checkable list callback that also stores the lists' row state.
 */
public class AdvancedSearchFragment extends Fragment implements
        View.OnClickListener,
        CustomDatepickerInterface,
        AdapterView.OnItemSelectedListener,
        CustomCheckableListInterface {

    /**
     * Looked up in the activity rather than in this fragment's view: it is the outer container
     * that openWindow and closeWindow slide vertically and show or hide.
     */
    View advanced_search_page_frame;
    View progressbar;
    View content_scroll_wrapper;
    /**
     * The activity's notification fragment; non-silent list fetches clear its network errors
     * before loading and report failures to it while the view still exists.
     */
    private NotificationFragment fragment_notification;
    View advanced_search_toolbar_opened;

    EditText edittext_search_phrase;
    EditText edittext_author;

    TextView wannabe_button_date_from_text;
    TextView wannabe_button_date_to_text;

    CheckBox checkbox_only_tagged_with_star_ones;
    CheckBox checkbox_only_edited_ones;

    View expanded_content_outer_wrapper;
    /**
     * The activity's list fragment, whose current_* and default_* filter fields feed setValues and
     * the spinner builders, and whose active filter data decides whether editing a saved filter is
     * offered.
     */
    MonitoringItemListFragment monitoringItemListFragment;

    View wannabe_button_date_from;
    View wannabe_button_date_to;
    View wannabe_button_choose_categories;
    View wannabe_button_choose_media_types;
    View wannabe_button_choose_sources;

    /**
     * Placeholder texts read once in onViewCreated so onDateClear can restore a date button after
     * its value is cleared.
     */
    String wannabe_button_date_from_text_default;
    String wannabe_button_date_to_text_default;

    View expanded_content_progressbar;

    View categories_wrapper;
    View media_wrapper;
    View sources_wrapper;

    RecyclerView categories_list;
    RecyclerView media_list;
    RecyclerView sources_list;

    /**
     * Last full list returned by the server for each picker, replaced on every successful fetch;
     * the silent prefill callbacks match stored ids against these arrays.
     */
    JSONArray category_data;
    JSONArray media_types_data;
    JSONArray sources_data;

    private GlobalsService globalsService = GlobalsService.getInstance();
    /**
     * Lets the anonymous listener and runnable classes pass this fragment itself to
     * CheckableListAdapter and to the removal transaction, where a bare this would mean the inner
     * object.
     */
    AdvancedSearchFragment dis = this;

    private FragmentManager fragmentManager;
    ArrayList<UniversalJSONItem> language_filter_data = new ArrayList<>();
    /**
     * Replaced with a new empty array each time a picker list adapter is built, so state from one
     * list never carries into the next; the adapter reaches it through getRowStateHolder and
     * setRowStateHolder.
     */
    JSONArray row_state_holder;
    /**
     * Hold whole server row objects, not ids. The same instances are handed to the list adapters,
     * changed by onCheckableListCheckboxClick and turned into id strings by
     * getCurrentlySelectedParams.
     */
    JSONArray chosen_categories = new JSONArray();
    JSONArray chosen_media_types = new JSONArray();
    JSONArray chosen_sources = new JSONArray();

    /**
     * Stays null when the stored configuration is missing or not valid JSON, which the database
     * spinner checks before reading its permissions.
     */
    JSONObject configuration;

    /**
     * A date as year-month-day with zero-padded month and day, or empty meaning the bound is not
     * set; onDateSet and onDateClear keep this form.
     */
    String chosen_period_from = "";
    String chosen_period_to = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_advanced_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity's support manager, used both to remove this fragment in closeWindow and to
        // show the date picker dialogs.
        fragmentManager = getActivity().getSupportFragmentManager();
        fragment_notification = (NotificationFragment) fragmentManager.findFragmentById(R.id.fragment_notification);
        advanced_search_page_frame = getActivity().findViewById(R.id.advanced_search_page_frame);
        progressbar = view.findViewById(R.id.progressbar);
        content_scroll_wrapper = view.findViewById(R.id.content_scroll_wrapper);
        advanced_search_toolbar_opened = view.findViewById(R.id.advanced_search_toolbar_opened);
        edittext_search_phrase = view.findViewById(R.id.edittext_search_phrase);
        edittext_author = view.findViewById(R.id.edittext_author);
        wannabe_button_date_from_text = view.findViewById(R.id.wannabe_button_date_from_text);
        wannabe_button_date_to_text = view.findViewById(R.id.wannabe_button_date_to_text);
        checkbox_only_tagged_with_star_ones = view.findViewById(R.id.checkbox_only_tagged_with_star_ones);
        checkbox_only_edited_ones = view.findViewById(R.id.checkbox_only_edited_ones);
        expanded_content_outer_wrapper = view.findViewById(R.id.expanded_content_outer_wrapper);
        monitoringItemListFragment = (MonitoringItemListFragment)getActivity().
                getSupportFragmentManager().findFragmentById(R.id.item_list_frame);
        expanded_content_progressbar = view.findViewById(R.id.expanded_content_progressbar);
        categories_wrapper = view.findViewById(R.id.categories_wrapper);
        media_wrapper = view.findViewById(R.id.media_wrapper);
        sources_wrapper = view.findViewById(R.id.sources_wrapper);
        categories_list = view.findViewById(R.id.categories_list);
        media_list = view.findViewById(R.id.media_list);
        sources_list = view.findViewById(R.id.sources_list);

        // Read before any date is chosen, so these hold the unset labels even after setValues
        // overwrites the button texts.
        wannabe_button_date_from_text_default = getResources().getString(R.string.date_from);
        wannabe_button_date_to_text_default = getResources().getString(R.string.date_to);

        ImageButton button_close_advanced_search = view.findViewById(R.id.button_close_advanced_search);
        button_close_advanced_search.setOnClickListener(this);
        wannabe_button_date_from = view.findViewById(R.id.wannabe_button_date_from);
        wannabe_button_date_from.setOnClickListener(this);
        wannabe_button_date_to = view.findViewById(R.id.wannabe_button_date_to);
        wannabe_button_date_to.setOnClickListener(this);
        wannabe_button_choose_categories = view.findViewById(R.id.wannabe_button_choose_categories);
        wannabe_button_choose_categories.setOnClickListener(this);
        wannabe_button_choose_media_types = view.findViewById(R.id.wannabe_button_choose_media_types);
        wannabe_button_choose_media_types.setOnClickListener(this);
        wannabe_button_choose_sources = view.findViewById(R.id.wannabe_button_choose_sources);
        wannabe_button_choose_sources.setOnClickListener(this);
        View advanced_search_toolbar_opened_icon = view.findViewById(R.id.advanced_search_toolbar_opened_icon);
        advanced_search_toolbar_opened_icon.setOnClickListener(this);
        Button button_search = view.findViewById(R.id.button_search);
        button_search.setOnClickListener(this);
        Button button_save_as_filter = view.findViewById(R.id.button_save_as_filter);
        button_save_as_filter.setOnClickListener(this);
        Button button_edit_filter = view.findViewById(R.id.button_edit_filter);
        button_edit_filter.setOnClickListener(this);

        TextView.OnEditorActionListener editor_action_listener = globalsService.getEditorActionListener(getActivity());

        // When a field loses focus its background shows whether it holds text: a field left with
        // "abc" gets the active background, an emptied one goes back to the plain rounded one.
        // Gaining focus changes nothing.
        View.OnFocusChangeListener focus_change_listener = new View.OnFocusChangeListener() {public void onFocusChange(View v, boolean hasFocus) {if (!hasFocus) {
            if (!((EditText) v).getText().toString().equals("")) {
                v.setBackground(getResources().getDrawable(R.drawable.wannabe_button_background_active));
            } else {
                v.setBackground(getResources().getDrawable(R.drawable.edittext_white_rounded));
            }
        }}};

        edittext_search_phrase.setOnEditorActionListener(editor_action_listener);
        edittext_author.setOnEditorActionListener(editor_action_listener);
        edittext_search_phrase.setOnFocusChangeListener(focus_change_listener);
        edittext_author.setOnFocusChangeListener(focus_change_listener);

        // Editing a saved filter is offered only when the filter toolbar is visible and the
        // list holds active filter data. The click handler relies on that data being set.
        if (getActivity().findViewById(R.id.filters_active_toolbar).getVisibility() == View.VISIBLE && monitoringItemListFragment.current_active_filter_data != null) {
            button_edit_filter.setVisibility(View.VISIBLE);
        }

        // With no stored configuration the fallback "default" is not JSON, so parsing throws and
        // configuration stays null.
        try {
            configuration = new JSONObject(globalsService.sharedPreferences.getString("configuration", "default"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The picker toolbar starts hidden and the secondary page starts gone and shifted right by
        // one screen width, so its later slide to translationX 0 brings it in from the right edge.
        advanced_search_toolbar_opened.setVisibility(View.GONE);

        expanded_content_outer_wrapper.setVisibility(View.GONE);
        expanded_content_outer_wrapper.setTranslationX(globalsService.getScreenWidth());

        // Also hides the three picker list wrappers so that only the one a picker opens becomes
        // visible.
        hideAdvancedSearchSecondaryPage();

        // Runs last because its animation end action calls setValues, which needs every view field
        // above already bound.
        openWindow();
    }

    /**
     * The progress bar stays visible and the form hidden while the frame slides to translationY 0
     * over 300 ms; setValues runs when the slide ends and the form is revealed 300 ms after that,
     * giving the synchronous spinner setup time before display.
     */
    public void openWindow() {

        progressbar.setVisibility(View.VISIBLE);
        content_scroll_wrapper.setVisibility(View.GONE);

        advanced_search_page_frame.setVisibility(View.VISIBLE);

        advanced_search_page_frame.animate()
                .setDuration(300)
                .translationY(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The language, country and silent list requests started here may still be
                        // running when the form appears; each one fills its part whenever its
                        // response arrives.
                        setValues();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressbar.setVisibility(View.GONE);
                                content_scroll_wrapper.setVisibility(View.VISIBLE);
                            }
                        }, 300);
                    }});
    }

    /**
     * Slides the frame down by one screen height over 300 ms, then hides it and removes this
     * fragment. Until the end action runs, the view and its fields are still readable, which the
     * Search click relies on after calling this.
     */
    public void closeWindow() {
        advanced_search_page_frame.animate()
                .setDuration(300)
                .translationY(globalsService.getScreenHeight())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        advanced_search_page_frame.setVisibility(View.GONE);
                        fragmentManager.beginTransaction().remove(dis).commit();
                    }});
    }

    /**
     * Builds the database and tonality spinners at once, requests the language and country lists,
     * then copies each non-empty filter from the list fragment into the form and marks the control
     * active. Category, media type and source selections need server rows, so they are rebuilt in
     * callbacks after a silent fetch.
     */
    public void setValues() {
        initializeSpinnerDatabase();
        initializeSpinnerTonality();

        getLanguageFilterData();
        getCountryFilterData();

        // Stored dates are year-month-day; reverseDate shows them as day.month.year, so
        // "yyyy-MM-dd" is displayed as "dd.MM.yyyy".
        if (!monitoringItemListFragment.current_period_from_filter.equals("")) {
            chosen_period_from = monitoringItemListFragment.current_period_from_filter;
            wannabe_button_date_from_text.setText(reverseDate(monitoringItemListFragment.current_period_from_filter));
            wannabe_button_date_from.setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
        }

        if (!monitoringItemListFragment.current_period_to_filter.equals("")) {
            chosen_period_to = monitoringItemListFragment.current_period_to_filter;
            wannabe_button_date_to_text.setText(reverseDate(monitoringItemListFragment.current_period_to_filter));
            wannabe_button_date_to.setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
        }

        if (!monitoringItemListFragment.current_search_phrase_filter.equals("")) {
            edittext_search_phrase.setText(monitoringItemListFragment.current_search_phrase_filter);
            edittext_search_phrase.setBackground(getResources().getDrawable(R.drawable.wannabe_button_background_active));
        }

        // Checked after the list fragment's phrase, so a phrase passed in the arguments replaces
        // it in the field.
        if (getArguments() != null && getArguments().containsKey("search_phrase_from_search_fragment") && !getArguments().getString("search_phrase_from_search_fragment").equals("")) {
            edittext_search_phrase.setText(getArguments().getString("search_phrase_from_search_fragment"));
            edittext_search_phrase.setBackground(getResources().getDrawable(R.drawable.wannabe_button_background_active));
        }

        if (!monitoringItemListFragment.current_author_filter.equals("")) {
            edittext_author.setText(monitoringItemListFragment.current_author_filter);
            edittext_author.setBackground(getResources().getDrawable(R.drawable.wannabe_button_background_active));
        }

        // Skipped when the filter equals the list's default or is "0". Otherwise the ids are split
        // on ";" and each is looked up in category_data: "4;9" adds the rows whose id is 4 and 9,
        // and an id with no matching row is left out.
        if (!monitoringItemListFragment.current_category_filter.equals(monitoringItemListFragment.default_category_filter) &&
                !monitoringItemListFragment.current_category_filter.equals("0")) {
            getCategoryData(true, new Runnable() {
                @Override
                public void run() {
                    try {
                        // This runs only after a successful response has assigned category_data,
                        // because getCategoryData posts it from that response handler.
                        for (String current_category_id: monitoringItemListFragment.current_category_filter.split(";")) {
                            for (int i=0;i<category_data.length();i++) {
                                JSONObject category_item = (JSONObject) category_data.get(i);
                                if (category_item.getString("id").equals(current_category_id)) {
                                    chosen_categories.put(category_item);
                                    break;
                                }
                            }
                        }

                        ((TextView)getView().findViewById(R.id.wannabe_button_choose_categories_text)).setText(getNamesAsString(chosen_categories, "categories"));
                        wannabe_button_choose_categories.setBackground(getResources().getDrawable(R.drawable.wannabe_button_background_active));
                    } catch (JSONException ex) {}
                }
            });
        }

        // Same rebuild as categories, for media types, with ";"-separated ids matched on "id".
        if (!monitoringItemListFragment.current_media_type_filter.equals(monitoringItemListFragment.default_media_type_filter) &&
                !monitoringItemListFragment.current_media_type_filter.equals("0")) {
            getMediatypeData(true, new Runnable() {
                @Override
                public void run() {
                    try {
                        for (String current_media_type_id: monitoringItemListFragment.current_media_type_filter.split(";")) {
                            for (int i=0;i<media_types_data.length();i++) {
                                JSONObject media_type_item = (JSONObject) media_types_data.get(i);
                                if (media_type_item.getString("id").equals(current_media_type_id)) {
                                    chosen_media_types.put(media_type_item);
                                    break;
                                }
                            }
                        }

                        ((TextView)getView().findViewById(R.id.wannabe_button_choose_media_types_text)).setText(getNamesAsString(chosen_media_types, "media_types"));
                        wannabe_button_choose_media_types.setBackground(getResources().getDrawable(R.drawable.wannabe_button_background_active));
                    } catch (JSONException ex) {}
                }
            });
        }

        // Source ids are split on commas and matched on "feed_id": "3,8" adds the rows whose
        // feed_id is 3 and 8.
        if (!monitoringItemListFragment.current_sources_filter.equals(monitoringItemListFragment.default_sources_filter) &&
                !monitoringItemListFragment.current_sources_filter.equals("0")) {
            getSourcesData(true, new Runnable() {
                @Override
                public void run() {
                    try {
                        for (String sources_item_id: monitoringItemListFragment.current_sources_filter.split(",")) {
                            for (int i=0;i<sources_data.length();i++) {
                                JSONObject sources_item = (JSONObject) sources_data.get(i);
                                if (sources_item.getString("feed_id").equals(sources_item_id)) {
                                    chosen_sources.put(sources_item);
                                    break;
                                }
                            }
                        }

                        ((TextView)getView().findViewById(R.id.wannabe_button_choose_sources_text)).setText(getNamesAsString(chosen_sources, "sources"));
                        wannabe_button_choose_sources.setBackground(getResources().getDrawable(R.drawable.wannabe_button_background_active));
                    } catch (JSONException ex) {}
                }
            });
        }

        // These flags are stored as the strings "1" and "0"; only "1" ticks the box.
        if (monitoringItemListFragment.only_tagged_with_star_ones.equals("1")) {
            checkbox_only_tagged_with_star_ones.setChecked(true);
        }

        if (monitoringItemListFragment.only_edited_ones.equals("1")) {
            checkbox_only_edited_ones.setChecked(true);
        }
    }

    /**
     * Entries are "mediamonitoring" first, then "extendedmonitoring" unless a permission disables
     * it, then one entry per configured database using its id and databasename. The selection
     * starts from the list's current database filter.
     */
    public void initializeSpinnerDatabase() {
        ArrayList<UniversalItem> items = new ArrayList<>();

        items.add(new UniversalItem("mediamonitoring", getResources().getString(R.string.mediamonitoring)));

        // The configuration is parsed again here; a JSONException leaves the entries added before
        // the failure in the spinner.
        if (globalsService.sharedPreferences.contains("configuration")) {
            try {
                JSONObject configuration_json = new JSONObject(globalsService.sharedPreferences.getString("configuration", "default"));

                // Extended monitoring is offered unless permissions.disableextendedmonitoring is
                // exactly 1; a missing permissions object or key keeps it.
                Boolean extended_monitoring_is_enabled = true;

                if (configuration_json.has("permissions")) {
                    JSONObject permissions = configuration_json.getJSONObject("permissions");

                    if (permissions.has("disableextendedmonitoring") && permissions.getInt("disableextendedmonitoring") == 1) {
                        extended_monitoring_is_enabled = false;
                    }
                }

                if (extended_monitoring_is_enabled) {
                    items.add(new UniversalItem("extendedmonitoring", getResources().getString(R.string.extendedmonitoring)));
                }

                if (configuration_json.has("databases")) {
                    JSONArray databases_json = configuration_json.getJSONArray("databases");

                    if (databases_json.length() > 0) {
                        for (int i=0;i<databases_json.length();i++) {
                            JSONObject database_data = (JSONObject) databases_json.get(i);
                            items.add(new UniversalItem(database_data.getString("id"), database_data.getString("databasename")));
                        }
                    }
                }
            } catch (JSONException ex) {}
        }

        Spinner spinner = getView().findViewById(R.id.spinner_choose_database);
        ArrayAdapter<UniversalItem> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);

        String current_database_id = monitoringItemListFragment.current_database_filter;

        // Only when no saved filter is active, the category filter is the default and no custom
        // search is running does the extendeddatabaseisdefaultdatabase permission switch the
        // selection to "extendedmonitoring"; otherwise the list's current database stays selected.
        if (configuration != null && monitoringItemListFragment.current_active_filter_data == null && monitoringItemListFragment.current_category_filter.equals(monitoringItemListFragment.default_category_filter) && !monitoringItemListFragment.custom_search_currently_active) {
            try {
                JSONObject permissions = configuration.getJSONObject("permissions");
                current_database_id = permissions.has("extendeddatabaseisdefaultdatabase") && permissions.getInt("extendeddatabaseisdefaultdatabase") == 1 ? "extendedmonitoring" : current_database_id;
            } catch (JSONException ex) {}
        }

        // Linear search by id; stays null when no entry matches the wanted id.
        UniversalItem current_selected_spinner_item = null;
        for (UniversalItem item: items) {
            if (item.getId().equals(current_database_id)) {
                current_selected_spinner_item = item;
                break;
            }
        }

        spinner.setSelection(adapter.getPosition(current_selected_spinner_item));

        // From here on each selection change restyles the spinner through onItemSelected; this
        // spinner has no placeholder, so any choice shows as active.
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Called only from the language response and only with a non-empty array. A "0" placeholder
     * comes first, and a malformed element ends the loop, keeping the languages added before it.
     */
    public void initializeSpinnerLanguage(JSONArray languages) {
        ArrayList<UniversalItem> items = new ArrayList<>();

        items.add(new UniversalItem("0", getResources().getString(R.string.choose_language)));

        try {
            for (int i=0;i<languages.length();i++) {
                JSONObject language_item = (JSONObject) languages.get(i);
                items.add(new UniversalItem(language_item.getString("id"), language_item.getString("name")));
            }
        } catch (JSONException ex) {}

        Spinner spinner = getView().findViewById(R.id.spinner_choose_language);
        spinner.setVisibility(View.VISIBLE);
        ArrayAdapter<UniversalItem> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // An empty list filter selects the "0" placeholder, which getCurrentlySelectedParams then
        // reports as the chosen language.
        String current_language_id = monitoringItemListFragment.current_language_filter.equals("") ? "0" : monitoringItemListFragment.current_language_filter;

        UniversalItem current_selected_spinner_item = null;
        for (UniversalItem item: items) {
            if (item.getId().equals(current_language_id)) {
                current_selected_spinner_item = item;
                break;
            }
        }

        spinner.setSelection(adapter.getPosition(current_selected_spinner_item));

        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Same construction as the language spinner, driven by the country lookup and the list's
     * current country filter.
     */
    public void initializeSpinnerCountry(JSONArray countries) {
        ArrayList<UniversalItem> items = new ArrayList<>();

        items.add(new UniversalItem("0", getResources().getString(R.string.choose_country)));

        try {
            for (int i=0;i<countries.length();i++) {
                JSONObject country_item = (JSONObject) countries.get(i);

                items.add(new UniversalItem(country_item.getString("id"), country_item.getString("name")));
            }
        } catch (JSONException ex) {}

        Spinner spinner = getView().findViewById(R.id.spinner_choose_country);
        spinner.setVisibility(View.VISIBLE);
        ArrayAdapter<UniversalItem> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);

        String current_country_id = monitoringItemListFragment.current_country_filter.equals("") ? "0" : monitoringItemListFragment.current_country_filter;

        UniversalItem current_selected_spinner_item = null;
        for (UniversalItem item: items) {
            if (item.getId().equals(current_country_id)) {
                current_selected_spinner_item = item;
                break;
            }
        }

        spinner.setSelection(adapter.getPosition(current_selected_spinner_item));

        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Fixed choices with the "0" placeholder at position 0, which onItemSelected treats as no
     * tonality and styles as inactive. The ids are sent back unchanged as the tonality filter.
     */
    public void initializeSpinnerTonality() {
        ArrayList<UniversalItem> items = new ArrayList<>();

        items.add(new UniversalItem("0", getResources().getString(R.string.choose_tonality)));
        items.add(new UniversalItem("10", getResources().getString(R.string.negative)));
        items.add(new UniversalItem("12", getResources().getString(R.string.neutral)));
        items.add(new UniversalItem("11", getResources().getString(R.string.positive)));
        items.add(new UniversalItem("notset", getResources().getString(R.string.not_set)));
        items.add(new UniversalItem("notsetglobal", getResources().getString(R.string.not_set_on_global_tags)));

        Spinner spinner = getView().findViewById(R.id.spinner_choose_tonality);
        ArrayAdapter<UniversalItem> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // An empty list filter maps to the "0" placeholder.
        String current_tonality_id = monitoringItemListFragment.current_tonality_filter.equals("") ? "0" : monitoringItemListFragment.current_tonality_filter;

        UniversalItem current_selected_spinner_item = null;
        for (UniversalItem item: items) {
            if (item.getId().equals(current_tonality_id)) {
                current_selected_spinner_item = item;
                break;
            }
        }

        spinner.setSelection(adapter.getPosition(current_selected_spinner_item));

        spinner.setOnItemSelectedListener(this);
    }

    public void getLanguageFilterData() {

        // Fills the language spinner. On failure the spinner stays unfilled and
        // getCurrentlySelectedParams puts no language filter.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, globalsService.station_api_url + "?obj=classificators&act=read&type=language",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any response, even one that fails to parse, marks the app online; a
                        // failed request marks it offline.
                        globalsService.offline_mode = false;

                        // A response arriving after the view is gone is dropped, since building
                        // the spinner needs getView.
                        if (getView() != null) {
                            try {
                                JSONObject server_response_json = new JSONObject(response);

                                if (server_response_json.has("data")) {
                                    JSONArray server_response_json_data = server_response_json.getJSONArray("data");

                                    if (server_response_json_data.length() > 0) {
                                        initializeSpinnerLanguage(server_response_json_data);
                                    }
                                }
                            } catch (JSONException ex) {}
                        }
                    }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                globalsService.offline_mode = true;
            }
        }) {

            // Sends no extra headers; the empty params map adds nothing, since Volley only uses
            // getParams for request bodies and this is a GET.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new LinkedHashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };

        // Tagged "My Tag" like every request here, so cancelPendingRequests("My Tag") in the
        // non-silent list fetches also cancels these lookups and any silent prefill fetch still in
        // flight.
        stringRequest.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(stringRequest, "My Tag");
    }

    /**
     * Mirrors getLanguageFilterData for countries: a failure only sets offline mode, shows no
     * notification and leaves the country spinner unfilled.
     */
    public void getCountryFilterData() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, globalsService.station_api_url + "?obj=classificators&act=read&type=country",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        globalsService.offline_mode = false;

                        if (getView() != null) {
                            try {
                                JSONObject server_response_json = new JSONObject(response);

                                if (server_response_json.has("data")) {
                                    JSONArray server_response_json_data = server_response_json.getJSONArray("data");

                                    if (server_response_json_data.length() > 0) {
                                        initializeSpinnerCountry(server_response_json_data);
                                    }
                                }
                            } catch (JSONException ex) {}
                        }
                    }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                globalsService.offline_mode = true;
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new LinkedHashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };

        stringRequest.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(stringRequest, "My Tag");
    }

    /**
     * Starts at alpha 0 before becoming visible so the toolbar fades in over 300 ms instead of
     * appearing at once.
     */
    public void showAdvancedSearchToolbarOpened() {
        advanced_search_toolbar_opened.setAlpha(0);
        advanced_search_toolbar_opened.setVisibility(View.VISIBLE);
        advanced_search_toolbar_opened.animate()
                .setDuration(300)
                .alpha(1f);
    }

    /**
     * Fades the toolbar out and, once hidden, resets the secondary page. At the same time it
     * slides the page back right by one screen width so the next picker slides in from the edge
     * again.
     */
    public void hideAdvancedSearchToolbarOpened() {
        advanced_search_toolbar_opened.animate()
                .setDuration(300)
                .alpha(0f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        advanced_search_toolbar_opened.setVisibility(View.GONE);

                        hideAdvancedSearchSecondaryPage();
                    }
                });

        expanded_content_outer_wrapper.animate()
                .setDuration(300)
                .translationX(globalsService.getScreenWidth());

    }

    /**
     * Uses getView, so it must run while the fragment's view exists.
     */
    public void hideAdvancedSearchSecondaryPage() {
        expanded_content_outer_wrapper.setVisibility(View.GONE);

        getView().findViewById(R.id.categories_wrapper).setVisibility(View.GONE);
        getView().findViewById(R.id.media_wrapper).setVisibility(View.GONE);
        getView().findViewById(R.id.sources_wrapper).setVisibility(View.GONE);
    }

    /**
     * Joins the items' ids with ";": categories and media types use "id", sources use "feed_id",
     * so rows with ids 4 and 9 give "4;9". An empty array gives "", and a JSONException returns
     * the ids joined before it.
     */
    public static String getIdsAsString(JSONArray array, String array_type) {
        String ids = "";

        try {
            String id_key = null;

            switch (array_type) {
                case "categories":
                case "media_types":
                    id_key = "id";
                    break;
                case "sources":
                    id_key = "feed_id";
                    break;
            }

            for (int i=0;i<array.length();i++) {
                JSONObject array_item = (JSONObject) array.get(i);
                ids += i > 0 ? ";" : "";
                ids += array_item.getString(id_key);
            }

        } catch (JSONException ex) {}

        return ids;
    }

    /**
     * Joins display names with ", " after removing leading dashes: categories use "category_name",
     * media types "name", sources "feed_title". Two categories named "--Sport" and "News" give
     * "Sport, News".
     */
    public static String getNamesAsString(JSONArray array, String array_type) {
        String names = "";

        try {
            String name_key = null;

            switch (array_type) {
                case "categories":
                    name_key = "category_name";
                    break;
                case "media_types":
                    name_key = "name";
                    break;
                case "sources":
                    name_key = "feed_title";
                    break;
            }

            for (int i=0;i<array.length();i++) {
                JSONObject array_item = (JSONObject) array.get(i);
                names += i > 0 ? ", " : "";

                String name = array_item.getString(name_key);
                String stripped_name = name;

                // strip leading dashes
                for (int j=0;j<name.length();j++) {
                    // Each leading dash found in the original name drops one character from the
                    // copy; the first other character ends the loop, and a name made only of
                    // dashes becomes "".
                    String letter = Character.toString(name.charAt(j));

                    if (letter.equals("-")) {
                        stripped_name = stripped_name.substring(1);
                    } else {
                        break;
                    }
                }

                names += stripped_name;
            }

        } catch (JSONException ex) {}

        return names;
    }

    /**
     * Turns year-month-day into day.month.year by swapping the first and third dash-separated
     * parts. A string with fewer than two dashes makes the index 2 access throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String reverseDate(String date) {
        String[] date_exploded = date.split("-");
        return date_exploded[2] + "." + date_exploded[1] + "." + date_exploded[0];
    }

    /**
     * In non-silent mode shows the page's progress bar and the category wrapper, clears network
     * errors, cancels all tagged requests, requests the nested list and fills the checkable list.
     * In silent mode it adds type=flat and posts onSuccessAction once category_data is set.
     * onSuccessAction is never run in non-silent mode, so null is allowed there.
     */
    public void getCategoryData(boolean silent, final Runnable onSuccessAction) {

        String type_filter = "";

        if (!silent) {
            expanded_content_progressbar.setVisibility(View.VISIBLE);
            categories_wrapper.setVisibility(View.VISIBLE);
            categories_list.setVisibility(View.GONE);

            fragment_notification.removeNetworkErrors();
            ApplicationController.getInstance().cancelPendingRequests("My Tag");
        } else {
            type_filter = "&type=flat";
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, globalsService.station_api_url + "?obj=category&act=read&categorytype=1" + type_filter,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        globalsService.offline_mode = false;

                        if (getView() != null) {
                            try {
                                JSONObject server_response_json = new JSONObject(response);

                                // Only the exact "ERR: Login failed" error sends the user to
                                // authorization; any other error text is ignored and the list
                                // stays hidden.
                                if (server_response_json.has("error")) {
                                    String error = server_response_json.getString("error");

                                    if (error.equals("ERR: Login failed")) {
                                        globalsService.goToAuthorizationActivity(getActivity());
                                    }
                                } else {
                                    category_data = server_response_json.getJSONArray("data");

                                    if (!silent) {
                                        ArrayList<UniversalJSONItem> categories_list_data_holder = new ArrayList<>();

                                        for (int i=0;i<category_data.length();i++) {
                                            JSONObject array_item_json = category_data.getJSONObject(i);
                                            // Each row wraps its index and the JSON text of its
                                            // server object; onCheckableListCheckboxClick parses
                                            // that text back from the row's tag.
                                            categories_list_data_holder.add(new UniversalJSONItem(String.valueOf(i), array_item_json.toString()));
                                        }

                                        row_state_holder = new JSONArray();

                                        // The adapter gets the very chosen_categories array the
                                        // callback changes, plus the id and name keys for category
                                        // rows.
                                        categories_list.setAdapter(new CheckableListAdapter(dis, categories_list_data_holder, "categories", chosen_categories,"id", "category_name"));
                                        categories_list.setNestedScrollingEnabled(false);
                                        categories_list.setVisibility(View.VISIBLE);
                                        expanded_content_progressbar.setVisibility(View.GONE);
                                    } else {
                                        // Posted to a new Handler so the prefill runs on a later
                                        // turn of the message loop rather than inside the response
                                        // handler.
                                        new Handler().post(onSuccessAction);
                                    }
                                }
                            } catch (JSONException ex) {}
                        }
                    }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Sets offline mode; a notification is shown only while the view exists, so a late
                // failure after closing shows nothing.
                globalsService.offline_mode = true;

                if (getView() != null) {
                    fragment_notification.notifyAboutNetworkError(error);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new LinkedHashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };

        stringRequest.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(stringRequest, "My Tag");
    }

    /**
     * Same flow as getCategoryData for media types, but the silent call uses the same URL as the
     * visible one, with no flat type filter.
     */
    public void getMediatypeData(boolean silent, final Runnable onSuccessAction) {

        if (!silent) {
            expanded_content_progressbar.setVisibility(View.VISIBLE);
            media_wrapper.setVisibility(View.VISIBLE);
            media_list.setVisibility(View.GONE);

            fragment_notification.removeNetworkErrors();
            ApplicationController.getInstance().cancelPendingRequests("My Tag");
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, globalsService.station_api_url + "?obj=classificators&act=read&type=mediatype",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        globalsService.offline_mode = false;

                        if (getView() != null) {
                            try {
                                JSONObject server_response_json = new JSONObject(response);

                                if (server_response_json.has("error")) {
                                    String error = server_response_json.getString("error");

                                    if (error.equals("ERR: Login failed")) {
                                        globalsService.goToAuthorizationActivity(getActivity());
                                    }
                                } else {
                                    media_types_data = server_response_json.getJSONArray("data");

                                    if (!silent) {
                                        ArrayList<UniversalJSONItem> media_list_data_holder = new ArrayList<>();

                                        for (int i=0;i<media_types_data.length();i++) {
                                            JSONObject array_item_json = media_types_data.getJSONObject(i);
                                            media_list_data_holder.add(new UniversalJSONItem(String.valueOf(i), array_item_json.toString()));
                                        }

                                        row_state_holder = new JSONArray();

                                        // Media type rows are keyed by "id" and labelled by
                                        // "name".
                                        media_list.setAdapter(new CheckableListAdapter(dis, media_list_data_holder, "media_types", chosen_media_types,"id", "name"));
                                        media_list.setNestedScrollingEnabled(false);
                                        media_list.setVisibility(View.VISIBLE);
                                        expanded_content_progressbar.setVisibility(View.GONE);
                                    } else {
                                        new Handler().post(onSuccessAction);
                                    }
                                }
                            } catch (JSONException ex) {}
                        }
                    }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                globalsService.offline_mode = true;

                if (getView() != null) {
                    fragment_notification.notifyAboutNetworkError(error);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new LinkedHashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };

        stringRequest.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(stringRequest, "My Tag");
    }

    /**
     * Same flow as getCategoryData for sources, fetched from the feeds endpoint with no type
     * filter in either mode.
     */
    public void getSourcesData(boolean silent, final Runnable onSuccessAction) {

        if (!silent) {
            expanded_content_progressbar.setVisibility(View.VISIBLE);
            sources_wrapper.setVisibility(View.VISIBLE);
            sources_list.setVisibility(View.GONE);

            fragment_notification.removeNetworkErrors();
            ApplicationController.getInstance().cancelPendingRequests("My Tag");
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, globalsService.station_api_url + "?obj=feeds&act=read",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        globalsService.offline_mode = false;

                        if (getView() != null) {
                            try {
                                JSONObject server_response_json = new JSONObject(response);

                                if (server_response_json.has("error")) {
                                    String error = server_response_json.getString("error");

                                    if (error.equals("ERR: Login failed")) {
                                        globalsService.goToAuthorizationActivity(getActivity());
                                    }
                                } else {
                                    sources_data = server_response_json.getJSONArray("data");

                                    if (!silent) {
                                        ArrayList<UniversalJSONItem> sources_list_data_holder = new ArrayList<>();

                                        for (int i=0;i<sources_data.length();i++) {
                                            JSONObject array_item_json = sources_data.getJSONObject(i);
                                            sources_list_data_holder.add(new UniversalJSONItem(String.valueOf(i), array_item_json.toString()));
                                        }

                                        row_state_holder = new JSONArray();

                                        // Source rows are keyed by "feed_id" and labelled by
                                        // "feed_title", matching the key getIdsAsString and
                                        // onCheckableListCheckboxClick use for sources.
                                        sources_list.setAdapter(new CheckableListAdapter(dis, sources_list_data_holder, "sources", chosen_sources,"feed_id", "feed_title"));
                                        sources_list.setNestedScrollingEnabled(false);
                                        sources_list.setVisibility(View.VISIBLE);
                                        expanded_content_progressbar.setVisibility(View.GONE);
                                    } else {
                                        new Handler().post(onSuccessAction);
                                    }
                                }
                            } catch (JSONException ex) {}
                        }
                    }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                globalsService.offline_mode = true;

                if (getView() != null) {
                    fragment_notification.notifyAboutNetworkError(error);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new LinkedHashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };

        stringRequest.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(stringRequest, "My Tag");
    }

    /**
     * Collects the form into one JSON object whose values are all strings. Empty dates, text,
     * categories and sources are sent as "", while an empty media type selection falls back to the
     * list's default media type filter.
     */
    public JSONObject getCurrentlySelectedParams() {
        JSONObject currently_selected_params = new JSONObject();

        try {
            currently_selected_params.put("chosen_period_from", chosen_period_from);
            currently_selected_params.put("chosen_period_to", chosen_period_to);

            currently_selected_params.put("chosen_search_phrase", edittext_search_phrase.getText().toString());

            currently_selected_params.put("chosen_author", edittext_author.getText().toString());

            currently_selected_params.put("chosen_category", getIdsAsString(chosen_categories, "categories"));

            String chosen_media_types_ids_as_string = getIdsAsString(chosen_media_types, "media_types");
            currently_selected_params.put("chosen_media_type", chosen_media_types_ids_as_string.equals("") ? monitoringItemListFragment.default_media_type_filter : chosen_media_types_ids_as_string);

            currently_selected_params.put("chosen_sources", getIdsAsString(chosen_sources, "sources"));

            // The database and tonality spinners get their adapters synchronously in setValues, so
            // they are expected to have a selected item here.
            currently_selected_params.put("chosen_database", ((UniversalItem)((Spinner)getView().findViewById(R.id.spinner_choose_database)).getSelectedItem()).getId());

            // The language and country spinners get an adapter only once their lookup succeeds, so
            // they may have no selected item. The list's default (no filter) is then put instead.
            if (((Spinner)getView().findViewById(R.id.spinner_choose_language)).getSelectedItem() != null) {
                currently_selected_params.put("chosen_language", ((UniversalItem)((Spinner)getView().findViewById(R.id.spinner_choose_language)).getSelectedItem()).getId());
            } else {
                currently_selected_params.put("chosen_language", monitoringItemListFragment.default_language_filter);
            }

            if (((Spinner)getView().findViewById(R.id.spinner_choose_country)).getSelectedItem() != null) {
                currently_selected_params.put("chosen_country", ((UniversalItem)((Spinner)getView().findViewById(R.id.spinner_choose_country)).getSelectedItem()).getId());
            } else {
                currently_selected_params.put("chosen_country", monitoringItemListFragment.default_country_filter);
            }

            currently_selected_params.put("chosen_tonality", ((UniversalItem)((Spinner)getView().findViewById(R.id.spinner_choose_tonality)).getSelectedItem()).getId());

            // Checkbox states become "1" or "0", the same strings setValues compares against.
            currently_selected_params.put("chosen_only_tagged_with_star_ones", checkbox_only_tagged_with_star_ones.isChecked() ? "1" : "0");

            currently_selected_params.put("chosen_only_edited_ones", checkbox_only_edited_ones.isChecked() ? "1" : "0");
        } catch (JSONException ex) {}

        return currently_selected_params;
    }

    /**
     * Looks the list fragment up again, marks a custom search active, copies every chosen value
     * into its filter fields, then clears its items and reloads. The fields are set before
     * getMonitoringData so the reload uses the new filters; a JSONException stops the copy before
     * the reload.
     */
    public void applyFilterParams() {
        try {
            MonitoringItemListFragment monitoring_item_list_fragment = (MonitoringItemListFragment) this.getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame);

            JSONObject currently_selected_params = getCurrentlySelectedParams();

            monitoring_item_list_fragment.custom_search_currently_active = true;
            monitoring_item_list_fragment.current_period_from_filter = currently_selected_params.getString("chosen_period_from");
            monitoring_item_list_fragment.current_period_to_filter = currently_selected_params.getString("chosen_period_to");
            monitoring_item_list_fragment.current_search_phrase_filter = currently_selected_params.getString("chosen_search_phrase");
            monitoring_item_list_fragment.current_author_filter = currently_selected_params.getString("chosen_author");
            monitoring_item_list_fragment.current_category_filter = currently_selected_params.getString("chosen_category");
            monitoring_item_list_fragment.current_media_type_filter = currently_selected_params.getString("chosen_media_type");
            monitoring_item_list_fragment.current_sources_filter = currently_selected_params.getString("chosen_sources");
            monitoring_item_list_fragment.current_database_filter = currently_selected_params.getString("chosen_database");
            monitoring_item_list_fragment.current_language_filter = currently_selected_params.getString("chosen_language");
            monitoring_item_list_fragment.current_country_filter = currently_selected_params.getString("chosen_country");
            monitoring_item_list_fragment.current_tonality_filter = currently_selected_params.getString("chosen_tonality");
            monitoring_item_list_fragment.only_tagged_with_star_ones = currently_selected_params.getString("chosen_only_tagged_with_star_ones");
            monitoring_item_list_fragment.only_edited_ones = currently_selected_params.getString("chosen_only_edited_ones");

            monitoring_item_list_fragment.monitoring_adapter.clearListData();
            monitoring_item_list_fragment.getMonitoringData(false);

        } catch (JSONException ex) {}
    }

    /**
     * The picker's month is zero-based, so one is added before zero-padding: day 5 of month index
     * 2 becomes "05" and "03", stored as year-03-05 and shown as 05.03.year. The calling view id
     * picks which bound is set.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day, int calling_view_id) {
        String day_as_string = String.valueOf(day);
        String month_as_string = String.valueOf(month + 1);

        day_as_string = day_as_string.length() <= 1 ? "0" + day_as_string : day_as_string;
        month_as_string = month_as_string.length() <= 1 ? "0" + month_as_string : month_as_string;

        switch (calling_view_id) {
            case R.id.wannabe_button_date_from:
                chosen_period_from = year + "-" + month_as_string + "-" + day_as_string;
                wannabe_button_date_from_text.setText(day_as_string + "." + month_as_string + "." + year);
                wannabe_button_date_from.setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                break;
            case R.id.wannabe_button_date_to:
                chosen_period_to = year + "-" + month_as_string + "-" + day_as_string;
                wannabe_button_date_to_text.setText(day_as_string + "." + month_as_string + "." + year);
                wannabe_button_date_to.setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                break;
        }
    }

    /**
     * Clears the chosen bound to "", restores the unset label and plain background of the button
     * whose id the picker passed back.
     */
    @Override
    public void onDateClear(int calling_view_id) {
        switch (calling_view_id) {
            case R.id.wannabe_button_date_from:
                chosen_period_from = "";
                wannabe_button_date_from_text.setText(wannabe_button_date_from_text_default);
                wannabe_button_date_from.setBackground(getResources().getDrawable(R.drawable.spinner_background));
                break;
            case R.id.wannabe_button_date_to:
                chosen_period_to = "";
                wannabe_button_date_to_text.setText(wannabe_button_date_to_text_default);
                wannabe_button_date_to.setBackground(getResources().getDrawable(R.drawable.spinner_background));
                break;
        }
    }

    /**
     * Dispatches by clicked view id; each button registered in onViewCreated has its own case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advanced_search_toolbar_opened_icon:
                hideAdvancedSearchToolbarOpened();
                break;
            case R.id.button_close_advanced_search:
                closeWindow();
                break;
            case R.id.button_search:
                // The close animation runs for 300 ms before this fragment is removed, so the
                // steps below can still read the form's views.
                closeWindow();

                MonitoringItemListFragment monitoring_item_list_fragment = (MonitoringItemListFragment) this.getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame);

                // The list's filters and toolbars are cleared first, and the new values are
                // written to it afterwards by applyFilterParams.
                monitoring_item_list_fragment.clearAllActiveFiltersAndCloseToolbars();

                SearchFragment search_fragment = (SearchFragment) monitoring_item_list_fragment.getChildFragmentManager().findFragmentById(R.id.fragment_search);
                search_fragment.showSearchActiveToolbar();
                // The search screen's phrase field is updated to the typed phrase so it matches
                // the search that is about to run.
                search_fragment.search_phrase.setText(edittext_search_phrase.getText().toString());

                applyFilterParams();

                break;
            case R.id.button_save_as_filter:
                // Saving opens the filter editor with no arguments.
                FilterEditFragment filter_edit_fragment = new FilterEditFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.filter_edit_page_frame, filter_edit_fragment).commit();
                break;
            case R.id.button_edit_filter:
                FilterEditFragment filter_edit_fragment_2 = new FilterEditFragment();

                Bundle arguments = new Bundle();
                // Passes the active saved filter as JSON text for the editor to load.
                arguments.putString("active_filter_data", monitoringItemListFragment.current_active_filter_data.toString());
                filter_edit_fragment_2.setArguments(arguments);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.filter_edit_page_frame, filter_edit_fragment_2).commit();
                break;
            case R.id.wannabe_button_choose_categories:
                // The toolbar fades in while the secondary page slides in from the right; the list
                // is requested only after the slide ends, so its progress bar appears on a page
                // already in place.
                showAdvancedSearchToolbarOpened();

                expanded_content_outer_wrapper.setVisibility(View.VISIBLE);

                expanded_content_outer_wrapper.animate()
                        .setDuration(300)
                        .translationX(0)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                getCategoryData(false, null);
                            }
                        });

                break;
            case R.id.wannabe_button_choose_media_types:
                showAdvancedSearchToolbarOpened();

                expanded_content_outer_wrapper.setVisibility(View.VISIBLE);

                expanded_content_outer_wrapper.animate()
                        .setDuration(300)
                        .translationX(0)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                getMediatypeData(false, null);
                            }
                        });


                break;
            case R.id.wannabe_button_choose_sources:
                showAdvancedSearchToolbarOpened();

                expanded_content_outer_wrapper.setVisibility(View.VISIBLE);

                expanded_content_outer_wrapper.animate()
                        .setDuration(300)
                        .translationX(0)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                getSourcesData(false, null);
                            }
                        });


                break;
            case R.id.wannabe_button_date_from:
                // The picker gets the current bound ("" when unset) and this button's id, which it
                // hands back to onDateSet or onDateClear so the right bound changes.
                DialogFragment datepicker_fragment = new DatePickerFragment();
                Bundle arguments_datepicker = new Bundle();
                arguments_datepicker.putString("initial_date", chosen_period_from);
                arguments_datepicker.putInt("calling_view_id", R.id.wannabe_button_date_from);
                datepicker_fragment.setArguments(arguments_datepicker);
                datepicker_fragment.setTargetFragment(this, 0);
                datepicker_fragment.show(fragmentManager, "");
                break;
            case R.id.wannabe_button_date_to:
                DialogFragment datepicker_fragment_2 = new DatePickerFragment();
                Bundle arguments_datepicker_2 = new Bundle();
                arguments_datepicker_2.putString("initial_date", chosen_period_to);
                arguments_datepicker_2.putInt("calling_view_id", R.id.wannabe_button_date_to);
                datepicker_fragment_2.setArguments(arguments_datepicker_2);
                datepicker_fragment_2.setTargetFragment(this, 0);
                datepicker_fragment_2.show(fragmentManager, "");
                break;
        }
    }

    /**
     * Finds the spinner from the selected row's parent id. Position 0 of country, language and
     * tonality is the placeholder and gets the plain background; the database spinner has no
     * placeholder and always shows as active.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (((View)view.getParent()).getId()) {
            case R.id.spinner_choose_country:
                if (position != 0) {
                    ((View)view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                } else {
                    ((View)view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background));
                }
                break;
            case R.id.spinner_choose_database:
                ((View)view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                break;
            case R.id.spinner_choose_language:
                if (position != 0) {
                    ((View)view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                } else {
                    ((View)view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background));
                }
                break;
            case R.id.spinner_choose_tonality:
                if (position != 0) {
                    ((View)view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                } else {
                    ((View)view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background));
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Called after the row's checkbox has toggled. list_type picks the button, label, placeholder
     * text, id key and selection array; unchecking removes the first entry with the row's id,
     * checking appends the whole row object. The label then lists the names, or returns to the
     * placeholder when nothing is left.
     */
    @Override
    public void onCheckableListCheckboxClick(View row, String list_type) {
        try {
            View checkbox = row.findViewById(R.id.checkbox_item);

            View button = null;
            TextView text = null;
            String id_key = "id";
            String default_text = "";
            JSONArray button_data = null;

            switch (list_type) {
                case "categories":
                    button = wannabe_button_choose_categories;
                    text = getView().findViewById(R.id.wannabe_button_choose_categories_text);
                    default_text = getResources().getString(R.string.choose_categories);
                    button_data = chosen_categories;
                    break;
                case "media_types":
                    button = wannabe_button_choose_media_types;
                    text = getView().findViewById(R.id.wannabe_button_choose_media_types_text);
                    default_text = getResources().getString(R.string.choose_media_types);
                    button_data = chosen_media_types;
                    break;
                case "sources":
                    button = wannabe_button_choose_sources;
                    text = getView().findViewById(R.id.wannabe_button_choose_sources_text);
                    id_key = "feed_id";
                    default_text = getResources().getString(R.string.choose_sources);
                    button_data = chosen_sources;
                    break;
            }

            // The row's tag holds the UniversalJSONItem built by the fetch methods, whose JSON
            // text is the row's full server object.
            JSONObject row_json = new JSONObject(((UniversalJSONItem)row.getTag()).getJSONData());

            if (!((CheckBox)checkbox).isChecked()) {
                for (int i=0;i<button_data.length();i++) {
                    JSONObject button_data_item_json = (JSONObject)button_data.get(i);

                    if (button_data_item_json.getString(id_key).equals(row_json.getString(id_key))) {
                        button_data.remove(i);
                        break;
                    }
                }
            } else {
                // Appended without checking for an entry with the same id already in the array.
                button_data.put(row_json);
            }

            // Selecting "--Sport" and then "News" shows "Sport, News" with the active background;
            // unchecking both restores the placeholder text and plain background.
            if (button_data.length() > 0) {
                text.setText(getNamesAsString(button_data, list_type));
                button.setBackground(getResources().getDrawable(R.drawable.wannabe_button_background_active));
            } else {
                text.setText(default_text);
                button.setBackground(getResources().getDrawable(R.drawable.wannabe_button_background));
            }
        } catch (JSONException ex) {}
    }

    @Override
    public JSONArray getRowStateHolder() {
        return row_state_holder;
    }

    @Override
    public void setRowStateHolder(JSONArray row_state_holder) {
        this.row_state_holder = row_state_holder;
    }
}
