/*
 * Shows a slide-in form that creates a personal saved filter, re-saves an existing one, or changes
 * only the notification setting of a non-personal one, then posts the result to the station API
 * with Volley. onCreate parses the filter JSON passed in the arguments; onViewCreated binds the
 * views, fills them from that JSON and animates the panel in. Text watchers and the email checkbox
 * call validateForm, which turns the save button on or off. Saving goes either to saveFilter,
 * which sends the filter settings plus query parameters built from AdvancedSearchFragment's
 * current selections, or to updateFilterNotificationRecords, which sends only the notify flag. On
 * success both paths close this panel and the advanced search panel and reload the monitoring
 * list; on error they set the shared offline flag and report through the notification fragment.
 */
package welnemex.station;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import welnemex.station.services.FirebaseCloudMessagingService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps form state between onCreate and the network callbacks. The three sibling fragments found
 * in onViewCreated are called directly by the save callbacks, so they are expected to be present
 * in the activity whenever this form is shown.
 */
public class FilterEditFragment extends Fragment implements View.OnClickListener {

    private FragmentManager       fragmentManager;
    private NotificationFragment  fragment_notification;
    MonitoringItemListFragment    monitoringItemListFragment;
    AdvancedSearchFragment        advancedSearchFragment;

    private GlobalsService      globalsService = GlobalsService.getInstance();
    /**
     * Used inside the closeWindow animation Runnable, where `this` would refer to the Runnable
     * rather than to this fragment.
     */
    FilterEditFragment          dis = this;
    InputMethodManager          imm;
    /**
     * Null means a new filter is being created; non-null means an existing filter is being edited,
     * and both save paths read filter_id from it.
     */
    JSONObject                  passed_item_data = null;
    /**
     * True only when the passed JSON has "personalfilter" equal to the exact string "true"; it
     * selects between the full save and the notification-only update in onClick.
     */
    boolean                     isPersonalFilter = false;

    View filter_edit_page_frame,
            content_scroll_wrapper,
            edittext_filter_name_wrapper,
            text_not_personal_filter_warning,
            autosend_properties_wrapper,
            progressbar;

    EditText edittext_filter_name,
            edittext_recipients_email_address,
            edittext_days,
            edittext_times;

    CheckBox    checkbox_send_filter_results_as_notifications,
            checkbox_send_filter_results_to_email;

    Button button_save;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the argument is not valid JSON, passed_item_data stays null and the form behaves as a
        // new filter. If it parses but has no "personalfilter" key, the object is kept and
        // isPersonalFilter stays false.
        if (getArguments() != null) {
            if(getArguments().containsKey("active_filter_data")) {
                try {
                    passed_item_data = new JSONObject(getArguments().getString("active_filter_data"));
                    if(passed_item_data.getString("personalfilter").equals("true")) {
                        isPersonalFilter = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_filter_edit, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity's manager is used so the sibling fragments below are the activity's own,
        // and so closeWindow can later remove this fragment through the same manager.
        fragmentManager = getActivity().getSupportFragmentManager();

        fragment_notification = (NotificationFragment) fragmentManager.findFragmentById(R.id.fragment_notification);
        monitoringItemListFragment = (MonitoringItemListFragment) fragmentManager.findFragmentById(R.id.item_list_frame);
        advancedSearchFragment = (AdvancedSearchFragment) fragmentManager.findFragmentById(R.id.advanced_search_page_frame);

        // This frame is looked up on the activity, not inside this fragment's view; it is the
        // container that openWindow and closeWindow animate and hide.
        filter_edit_page_frame                       = getActivity().findViewById(R.id.filter_edit_page_frame);
        progressbar                                  = view.findViewById(R.id.progressbar);
        content_scroll_wrapper                       = view.findViewById(R.id.content_scroll_wrapper);
        edittext_filter_name_wrapper                 = view.findViewById(R.id.edittext_filter_name_wrapper);
        edittext_filter_name                         = view.findViewById(R.id.edittext_filter_name);
        text_not_personal_filter_warning             = view.findViewById(R.id.text_not_personal_filter_warning);
        checkbox_send_filter_results_as_notifications= view.findViewById(R.id.checkbox_send_filter_results_as_notifications);
        checkbox_send_filter_results_to_email        = view.findViewById(R.id.checkbox_send_filter_results_to_email);
        edittext_recipients_email_address            = view.findViewById(R.id.edittext_recipients_email_address);
        edittext_days                                = view.findViewById(R.id.edittext_days);
        edittext_times                               = view.findViewById(R.id.edittext_times);
        button_save                                  = view.findViewById(R.id.button_save);
        autosend_properties_wrapper                  = view.findViewById(R.id.autosend_properties_wrapper);
        imm                                          = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // All three clicks go to onClick, which tells them apart by view id.
        view.findViewById(R.id.button_close_filter_edit).setOnClickListener(this);
        checkbox_send_filter_results_to_email.setOnClickListener(this);
        button_save.setOnClickListener(this);

        // Revalidates on every keystroke in any of the four fields so the save button follows the
        // form. Only the name and email fields affect the result; days and times are watched but
        // validateForm never reads them.
        TextWatcher validateFormTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                validateForm();
            }
        };
        edittext_filter_name.addTextChangedListener(validateFormTextWatcher);
        edittext_recipients_email_address.addTextChangedListener(validateFormTextWatcher);
        edittext_days.addTextChangedListener(validateFormTextWatcher);
        edittext_times.addTextChangedListener(validateFormTextWatcher);

        // Handle enter action for filter name input by user
        TextView.OnEditorActionListener edittext_filter_name_enter_action = globalsService.getEditorActionListener(getActivity());
        edittext_filter_name.setOnEditorActionListener(edittext_filter_name_enter_action);

        // Send on the times field hides the keyboard and saves if the form is valid. It calls
        // saveFilter directly rather than going through the save-button branch in onClick; the
        // times field sits in the autosend panel, which is shown only while the email checkbox is
        // checked. Returning true consumes the action; any other action returns false so default
        // handling continues.
        TextView.OnEditorActionListener edittext_times_enter_action = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEND){
                    v.clearFocus();
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);

                    if(validateForm()) {
                        saveFilter();
                    }

                    return true;
                }
                return false;
            }
        };
        edittext_times.setOnEditorActionListener(edittext_times_enter_action);

        // The autosend panel starts hidden and is shown again below only for a personal filter
        // whose "autoemail" is "true", or later when the email checkbox is checked.
        autosend_properties_wrapper.setVisibility(View.GONE);

        if(passed_item_data != null) {
            try {
                // The stored value is a list of device ids separated by a comma and a space.
                // Example: "a1, b2" with this device "b2" splits into ["a1", "b2"], matches at
                // index 1 and pre-checks the notification box. A value written as "a1,b2" would
                // stay one element and not match.
                String app_device_id = passed_item_data.getString("app_device_id");
                // Context is required by Utils.getDeviceId, so the device check is skipped when
                // the fragment is detached.
                if(!app_device_id.equals("") && getContext() != null) {
                    String this_device_id = Utils.getDeviceId(getContext());
                    String[] app_device_ids = app_device_id.split(", ");
                    for(int i=0; i < app_device_ids.length; i++) {
                        if(app_device_ids[i].equals(this_device_id)) {
                            checkbox_send_filter_results_as_notifications.setChecked(true);
                            break;
                        }
                    }
                }

                if(isPersonalFilter) {
                    // HTML is stripped from the stored name before it is shown for editing.
                    edittext_filter_name.setText(GlobalsService.stripHtml(passed_item_data.getString("filter_name")));

                    if(passed_item_data.getString("autoemail").equals("true")) {
                        // if current filter is set up to send results per emails - set up edit page accordingly
                        edittext_recipients_email_address.setText(passed_item_data.getString("sendemailsto"));
                        edittext_days.setText(passed_item_data.getString("sendonweekday"));
                        edittext_times.setText(passed_item_data.getString("relsendtime"));
                        checkbox_send_filter_results_to_email.setChecked(true);
                        autosend_properties_wrapper.setVisibility(View.VISIBLE);
                    }
                } else {
                    // if we are updating "only notification related" preference (personalfilter = false) => hide whole filter name input
                    edittext_filter_name_wrapper.setVisibility(View.GONE);
                    // The hidden email checkbox means the autosend panel cannot be opened for a
                    // non-personal filter.
                    text_not_personal_filter_warning.setVisibility(View.VISIBLE);
                    checkbox_send_filter_results_to_email.setVisibility(View.GONE);
                    // Enabled directly because validateForm would fail here: it requires a
                    // non-empty name, and the name field is hidden and left empty, so the button
                    // would never turn on by typing.
                    button_save.setEnabled(true);
                }
            } catch (JSONException e) {
                // A missing key ends the prefill at that point; fields already set keep their
                // values and the panel still opens.
                e.printStackTrace();
            }
        }
        // Runs after prefill, so the panel slides in already filled.
        openWindow();
    }

    /**
     * Makes the shared frame visible and slides it to translationY 0 over 300 ms.
     */
    public void openWindow() {
        filter_edit_page_frame.setVisibility(View.VISIBLE);
        filter_edit_page_frame.animate()
                .setDuration(300)
                .translationY(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() { }
                });
    }

    /**
     * Slides the frame down by the full screen height over 300 ms, then hides it and removes this
     * fragment. Removal waits for the animation end so the slide-out is seen; openWindow of a
     * later instance sets the frame visible again.
     */
    public void closeWindow() {
        imm.hideSoftInputFromWindow(filter_edit_page_frame.getWindowToken(), 0);
        filter_edit_page_frame.animate()
                .setDuration(300)
                .translationY(globalsService.getScreenHeight())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        filter_edit_page_frame.setVisibility(View.GONE);
                        fragmentManager.beginTransaction().remove(dis).commit();
                    }
                });
    }

    /**
     * Sets the save button's enabled state as a side effect and returns the same result. The name
     * must be non-empty, and whitespace counts, so "  " passes. The address must be non-empty only
     * while the email checkbox is checked. Example: name "News", email checked, address "" gives
     * false and disables the button.
     */
    public Boolean validateForm() {
        boolean filter_name_valid                   = edittext_filter_name.getText().toString().length() > 0;
        boolean recipients_email_address_valid;
        boolean form_valid;

        if(checkbox_send_filter_results_to_email.isChecked()) {
            recipients_email_address_valid = edittext_recipients_email_address.getText().toString().length() > 0;
            form_valid = filter_name_valid && recipients_email_address_valid;

        } else {
            // just setting flag so if "send via email" option is turned off - email field will not interfere with validation
            recipients_email_address_valid = true;
            form_valid = filter_name_valid && recipients_email_address_valid;
        }

        if(form_valid) {
            button_save.setEnabled(true);
            return true;
        } else {
            button_save.setEnabled(false);
            return false;
        }
    }

    public void saveFilter() {
        // Both guards matter because this is also reached from the keyboard action, and getView is
        // used just below for the window token.
        if (getContext() == null) return;
        if (getView() == null) return;

        imm.hideSoftInputFromWindow(getView().findViewById(R.id.fragment_filter_edit_wrapper).getWindowToken(), 0);

        progressbar.setVisibility(View.VISIBLE);
        // The form is swapped for the progress bar until the response arrives.
        content_scroll_wrapper.setVisibility(View.GONE);

        // Earlier network error messages are cleared before the new attempt.
        fragment_notification.removeNetworkErrors();

        // Any request still queued under this tag is cancelled, and this request is queued under
        // the same tag, so a newer save cancels an older one still in flight.
        ApplicationController.getInstance().cancelPendingRequests("My Tag");

        // Typed values are URL-encoded, so spaces, '&' and non-ASCII letters arrive as typed.
        String filter_name = "&filter_name=" + Uri.encode(edittext_filter_name.getText().toString());
        // The boolean concatenates as "true" or "false".
        String app_notify = "&app_notify=" + checkbox_send_filter_results_as_notifications.isChecked();
        String autoemail = "";
        String sendemailsto = "";
        String sendonweekday = "";
        String relsendtime = "";
        String filter_id = "";
        String database = "";

        if(checkbox_send_filter_results_to_email.isChecked()) {
            // if checkbox "send filter as emails" is checked - then fill "auto email params" in
            autoemail = "&autoemail=true";
            sendemailsto = "&sendemailsto=" + Uri.encode(edittext_recipients_email_address.getText().toString());
            String days = edittext_days.getText().toString();
            // Days and times are added only when typed, so an empty field sends no key at all
            // rather than an empty value; the address is sent even if empty, but validateForm
            // blocks saving in that case.
            if(!days.equals("")) {
                sendonweekday = "&sendonweekday=" + Uri.encode(days);
            }
            String times = edittext_times.getText().toString();
            if(!times.equals("")) {
                relsendtime = "&relsendtime=" + Uri.encode(times);
            }
        }

        String app_device_id = "&app_device_id=" + Utils.getDeviceId(getContext());

        // if notifications are disabled for the application, no firebase token is sent
        String app_android_token_param = "";
        String firebase_token = FirebaseCloudMessagingService.getFirebaseToken();
        boolean notificationEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        // Example: notifications off with token "abc" still ends as "&app_android_token=", the
        // same as having no token.
        if(!notificationEnabled) { firebase_token = null; }
        if(firebase_token != null) {
            // include firebase token only if it exists
            app_android_token_param = "&app_android_token=" + firebase_token;
        }else{
            // pass empty value to API
            app_android_token_param = "&app_android_token=";
        }

        // Both lookups share one try, so a JSONException on filter_id also skips the database
        // lookup, leaving database empty.
        try {
            if (passed_item_data != null) {
                filter_id = "&filter_id=" + passed_item_data.getString("filter_id");
            }
            database = "&database=" + advancedSearchFragment.getCurrentlySelectedParams().getString("chosen_database");
        } catch (JSONException e) {
        }
        // Each piece starts with "&", so pieces left as "" simply drop out of the URL. The request
        // is always marked personal and non-public and uses act=create for new and existing
        // filters alike; filter_id is present only when editing.
        String CREATE_SAVE_FILTER_REQUEST_URL =
                globalsService.station_api_url
                        + "?obj=filters&act=create"

                        +"&publicfilter=false"
                        +"&personalfilter=true"

                        // New user provided options here
                        + filter_name
                        + autoemail
                        + sendemailsto
                        + sendonweekday
                        + relsendtime
                        + filter_id
                        + database

                        // flag "show filter results as notifications in station"
                        + app_notify

                        // pass current device id and Firebase token
                        + app_device_id
                        + app_android_token_param;

        Utils.log("test", "URL: " + CREATE_SAVE_FILTER_REQUEST_URL);

        // The filter settings travel in the URL query, while the search conditions go in the POST
        // body from getParams.
        StringRequest postRequest = new StringRequest(Request.Method.POST, CREATE_SAVE_FILTER_REQUEST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The shared offline flag is cleared on any successful response, even if
                        // the view is already gone.
                        globalsService.offline_mode = false;

                        // getView is null when this fragment's view was destroyed before the
                        // response came, and the UI steps are then skipped.
                        if(getView() != null) {
                            progressbar.setVisibility(View.GONE);
                            content_scroll_wrapper.setVisibility(View.VISIBLE);

                            // Both panels close, then the list's active filters are cleared, its
                            // adapter emptied and its data fetched again, so the list reflects the
                            // reset state.
                            closeWindow();
                            advancedSearchFragment.closeWindow();

                            monitoringItemListFragment.clearAllActiveFiltersAndCloseToolbars();
                            monitoringItemListFragment.monitoring_adapter.clearListData();
                            monitoringItemListFragment.getMonitoringData(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The shared offline flag is set on every error; the message is shown only
                        // while this view still exists.
                        globalsService.offline_mode = true;

                        if(getView() != null) {
                            fragment_notification.notifyAboutNetworkError(error);
                        }
                    }
                }) {

            /**
             * No extra request headers are passed
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new LinkedHashMap<>();
            }

            // The body asks for the first 200 items, then adds one numbered condition for each
            // advanced-search value that differs from the list fragment's default. All conditions
            // are joined with "and".
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();

                try {
                    JSONObject cur_filter_params = advancedSearchFragment.getCurrentlySelectedParams();

                    params.put("take", "200");
                    params.put("skip", "0");
                    params.put("page", "1");
                    params.put("pageSize", "200");
                    params.put("filter[logic]", "and");
                    // Starts at -1 because each block increments before use, so indices run 0, 1,
                    // 2 without gaps. Example: only period-from and category changed gives 0 =
                    // pubdate gte, 1 = category_id eq, and 2 = allitems.
                    int obj_index = -1;

                    if(
                            ( ! cur_filter_params.getString("chosen_period_from").equals(monitoringItemListFragment.default_period_from_filter) )
                    ) {
                        obj_index++;
                        params.put("filter[filters][" + obj_index + "][field]", "pubdate");
                        params.put("filter[filters][" + obj_index + "][operator]", "gte");
                        params.put("filter[filters][" + obj_index + "][value]", cur_filter_params.getString("chosen_period_from"));
                    }

                    if(
                            ( ! cur_filter_params.getString("chosen_period_to").equals(monitoringItemListFragment.default_period_to_filter) )
                    ) {
                        obj_index++;
                        params.put("filter[filters][" + obj_index + "][field]", "pubdate");
                        params.put("filter[filters][" + obj_index + "][operator]", "lte");
                        params.put("filter[filters][" + obj_index + "][value]", cur_filter_params.getString("chosen_period_to"));
                    }

                    if(
                        ( ! cur_filter_params.getString("chosen_search_phrase").equals(monitoringItemListFragment.default_search_phrase_filter))
                    ) {
                        obj_index++;
                        params.put("filter[filters][" + obj_index + "][field]", "body");
                        params.put("filter[filters][" + obj_index + "][operator]", "contains");
                        params.put("filter[filters][" + obj_index + "][value]", cur_filter_params.getString("chosen_search_phrase"));
                    }

                    if(
                            ( ! cur_filter_params.getString("chosen_author").equals(monitoringItemListFragment.default_author_filter) )
                    ) {
                        obj_index++;
                        params.put("filter[filters][" + obj_index + "][field]", "creators");
                        params.put("filter[filters][" + obj_index + "][operator]", "startswith");
                        params.put("filter[filters][" + obj_index + "][value]", cur_filter_params.getString("chosen_author"));
                    }

                    if(
                            ( ! cur_filter_params.getString("chosen_category").equals(monitoringItemListFragment.default_category_filter) )
                    ) {
                        obj_index++;
                        params.put("filter[filters][" + obj_index + "][field]", "category_id");
                        params.put("filter[filters][" + obj_index + "][operator]", "eq");
                        params.put("filter[filters][" + obj_index + "][value]", cur_filter_params.getString("chosen_category"));
                    }

                    if(
                            ( ! cur_filter_params.getString("chosen_media_type").equals(monitoringItemListFragment.default_media_type_filter) )
                    ) {
                        obj_index++;
                        params.put("filter[filters][" + obj_index + "][field]", "mediatype_id");
                        params.put("filter[filters][" + obj_index + "][operator]", "eq");
                        params.put("filter[filters][" + obj_index + "][value]", cur_filter_params.getString("chosen_media_type"));
                    }

                    if(
                            ( ! cur_filter_params.getString("chosen_sources").equals(monitoringItemListFragment.default_sources_filter) )
                    ) {
                        obj_index++;
                        // The chosen sources are stored separated by semicolons and sent separated
                        // by commas, e.g. "12;15" becomes "12,15".
                        String sources = cur_filter_params.getString("chosen_sources").replace(";", ",");
                        params.put("filter[filters][" + obj_index + "][field]", "feed_id");
                        params.put("filter[filters][" + obj_index + "][operator]", "eq");
                        params.put("filter[filters][" + obj_index + "][value]",  sources);
                    }

                    if(
                            ( ! cur_filter_params.getString("chosen_language").equals(monitoringItemListFragment.default_language_filter) )
                    ) {
                        obj_index++;
                        params.put("filter[filters][" + obj_index + "][field]", "language_id");
                        params.put("filter[filters][" + obj_index + "][operator]", "eq");
                        params.put("filter[filters][" + obj_index + "][value]", cur_filter_params.getString("chosen_language"));
                    }

                    if(
                            ( ! cur_filter_params.getString("chosen_country").equals(monitoringItemListFragment.default_country_filter) )
                    ) {
                        obj_index++;
                        params.put("filter[filters][" + obj_index + "][field]", "country_id");
                        params.put("filter[filters][" + obj_index + "][operator]", "eq");
                        params.put("filter[filters][" + obj_index + "][value]", cur_filter_params.getString("chosen_country"));
                    }

                    if(
                            ( ! cur_filter_params.getString("chosen_tonality").equals(monitoringItemListFragment.default_tonality_filter) )
                    ) {
                        obj_index++;
                        params.put("filter[filters][" + obj_index + "][field]", "sentiment_id");
                        params.put("filter[filters][" + obj_index + "][operator]", "eq");
                        params.put("filter[filters][" + obj_index + "][value]", cur_filter_params.getString("chosen_tonality"));
                    }

                    // Any non-default value for starred sends the fixed value "1", not the chosen
                    // string; the edited block below does the same.
                    if(
                            ( ! cur_filter_params.getString("chosen_only_tagged_with_star_ones").equals(monitoringItemListFragment.default_only_tagged_with_star_ones) )
                    ) {
                        obj_index++;
                        params.put("filter[filters][" + obj_index + "][field]", "starred");
                        params.put("filter[filters][" + obj_index + "][operator]", "eq");
                        params.put("filter[filters][" + obj_index + "][value]", "1");
                    }

                    if(
                            ( ! cur_filter_params.getString("chosen_only_edited_ones").equals(monitoringItemListFragment.default_only_edited_ones) )
                    ) {
                        obj_index++;
                        params.put("filter[filters][" + obj_index + "][field]", "edited");
                        params.put("filter[filters][" + obj_index + "][operator]", "eq");
                        params.put("filter[filters][" + obj_index + "][value]", "1");
                    }

                    // The allitems condition is always added last, after any others. If a
                    // getString call throws earlier, the conditions already put are sent and this
                    // one is absent.
                    obj_index++;
                    params.put("filter[filters][" + obj_index + "][field]", "allitems");
                    params.put("filter[filters][" + obj_index + "][operator]", "eq");
                    params.put("filter[filters][" + obj_index + "][value]", "true");
                } catch (JSONException e) {
                }

                return params;
            }
        };
        // Queued under "My Tag", so the cancelPendingRequests call at the start of either save
        // path can cancel it.
        postRequest.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(postRequest, "My Tag");
    }

    /**
     * Used for existing non-personal filters: sends only the filter id, notify flag, device id and
     * token to act=app_notify_change, with no body parameters. Guards, progress display, error
     * clearing, cancelling and the success and error handling match saveFilter.
     */
    private void updateFilterNotificationRecords() {
        if (getContext() == null) return;
        if (getView() == null) return;

        imm.hideSoftInputFromWindow(getView().findViewById(R.id.fragment_filter_edit_wrapper).getWindowToken(), 0);

        progressbar.setVisibility(View.VISIBLE);
        content_scroll_wrapper.setVisibility(View.GONE);

        fragment_notification.removeNetworkErrors();

        ApplicationController.getInstance().cancelPendingRequests("My Tag");

        String app_notify = "&app_notify=" + checkbox_send_filter_results_as_notifications.isChecked();
        String app_device_id = "&app_device_id=" + Utils.getDeviceId(getContext());

        // if notifications are disabled for the application, no firebase token is sent
        String app_android_token_param = "";
        String firebase_token = FirebaseCloudMessagingService.getFirebaseToken();
        boolean notificationEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        if(!notificationEnabled) { firebase_token = null; }
        if(firebase_token != null) {
            // include firebase token only if it exists
            app_android_token_param = "&app_android_token=" + firebase_token;
        } else {
            // pass empty value to API
            app_android_token_param = "&app_android_token=";
        }

        // Stays empty when no filter was passed in, though onClick reaches this method only when
        // passed_item_data is set.
        String filter_id = "";
        try {
            if (passed_item_data != null) {
                filter_id = "&filter_id=" + passed_item_data.getString("filter_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String FILTER_UPDATE_NOTIFICATION_SETTINGS_REQUEST_URL =
            globalsService.station_api_url
                    + "?obj=filters&act=app_notify_change"
                    + filter_id
                    + app_notify
                    + app_device_id
                    + app_android_token_param;

        StringRequest postRequest = new StringRequest(Request.Method.POST, FILTER_UPDATE_NOTIFICATION_SETTINGS_REQUEST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        globalsService.offline_mode = false;

                        if(getView() != null) {
                            progressbar.setVisibility(View.GONE);
                            content_scroll_wrapper.setVisibility(View.VISIBLE);

                            closeWindow();
                            advancedSearchFragment.closeWindow();

                            monitoringItemListFragment.clearAllActiveFiltersAndCloseToolbars();
                            monitoringItemListFragment.monitoring_adapter.clearListData();
                            monitoringItemListFragment.getMonitoringData(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        globalsService.offline_mode = true;

                        if(getView() != null) {
                            fragment_notification.notifyAboutNetworkError(error);
                        }
                    }
                });
        postRequest.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(postRequest, "My Tag");
    }

    /* handle events */
    @Override
    public void onClick(View v) {
        // Dispatches the three clicks registered in onViewCreated by view id.
        switch( v.getId() ) {
            case R.id.button_close_filter_edit:
                closeWindow();
                break;

            case R.id.checkbox_send_filter_results_to_email:
                // A CheckBox toggles before its click listener runs, so validation and the panel
                // toggle below both see the new checked state.
                validateForm();

                CheckBox checkbox_send_filter_results_to_email_state = (CheckBox) v;

                if(checkbox_send_filter_results_to_email_state.isChecked()) {
                    // if checkbox "send filter as emails" is checked - then we must open "auto properties" panel for user to fill in properties
                    autosend_properties_wrapper.setVisibility(View.VISIBLE);

                } else {
                    // if it's off - then simply close extra properties panel
                    autosend_properties_wrapper.setVisibility(View.GONE);
                }
                break;

            case R.id.button_save:
                // A new filter or an existing personal filter does a full save; an existing
                // non-personal filter updates only its notification records.
                if(passed_item_data != null) {
                    // we are re-editing existing filter
                    if(isPersonalFilter) {
                        // re-saving existing filter with updated values of filter params
                        saveFilter();
                    } else {
                        // not a personal filter - only notification related records are updated
                        updateFilterNotificationRecords();
                    }
                } else {
                    // we are saving new filter
                    saveFilter();
                }
                break;

            default:
                break;
        }
    }
}
