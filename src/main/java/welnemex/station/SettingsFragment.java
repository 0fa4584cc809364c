/*
 * Shows the tags of one item and lets the user add more from a server-supplied list. Once its view
 * exists it fetches the available tags with Volley. On success it fills the tag list from the
 * item's "keywords" and builds the "add tag" spinner. Picking a spinner entry sends an add-tag
 * request, and when the server echoes the tag id back, the item detail fragment is asked to
 * reload. Results land on the main thread and are ignored once the view is gone; the shared
 * offline flag in GlobalsService follows each request's outcome.
 */
package welnemex.station;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import welnemex.station.Universals.TagsAdapter;
import welnemex.station.Universals.UniversalJSONItem;

public class SettingsFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private GlobalsService globalsService = GlobalsService.getInstance();
    View parent_item_details_wrapper;
    View settings_fragment_frame;
    private FragmentManager fragmentManager;
    ImageButton button_settings_close;
    /**
     * Alias for the fragment, used inside the anonymous listeners below, where `this` refers to
     * the listener object rather than the fragment.
     */
    SettingsFragment dis = this;
    public NotificationFragment fragment_notification;
    /**
     * Tags from the server in response order; spinner position p (p ≥ 1) maps to index p - 1 here.
     */
    JSONArray tag_data;
    /**
     * The item whose "id" and "keywords" are read; it must be assigned by the caller before the
     * tag response arrives or refreshTagList is called.
     */
    JSONObject item_data;
    RecyclerView tags_list;
    Spinner spinner_add_tag;
    TagsAdapter tags_adapter;
    RecyclerView categories_list;

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        fragmentManager = getActivity().getSupportFragmentManager();
        // Used by addTag to report network failures.
        fragment_notification = ((NotificationFragment) fragmentManager.findFragmentById(R.id.fragment_notification));
        settings_fragment_frame = getActivity().findViewById(R.id.settings_fragment_frame);
        tags_list = getView().findViewById(R.id.tags_list);
        button_settings_close = view.findViewById(R.id.button_settings_close);
        button_settings_close.setOnClickListener(this);
        // Loads asynchronously; the tag list and spinner stay empty until the response arrives.
        getAvailableTagData();
    }

    public void closeWindow() {
        // Removing the fragment is only scheduled by commit(); the toolbar changes below take
        // effect at once.
        fragmentManager.beginTransaction().remove(dis).commit();
        View details_toolbar = getActivity().findViewById(R.id.details_toolbar);
        View details_toolbar_expanded = getActivity().findViewById(R.id.details_toolbar_expanded);
        // Restores the compact details toolbar and hides the expanded one.
        details_toolbar.setVisibility(View.VISIBLE);
        details_toolbar_expanded.setVisibility(View.GONE);
        // The scroll is posted to the main looper so it runs after the current message, following
        // the removal and toolbar changes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scroll the item details back to the top
                ((ScrollView) parent_item_details_wrapper).smoothScrollTo(0, 0);
            }
        }, 1);
    }

    public void getAvailableTagData() {
        // A GET with query parameters in the URL; no body is sent, which is why getParams returns
        // an empty map.
        StringRequest getTagData = new StringRequest(Request.Method.GET, globalsService.station_api_url + "?obj=tags&act=read&type=customtags", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any response, even an unparseable one, counts as being online again.
                globalsService.offline_mode = false;
                // Skip the work if the view was destroyed while the request was in flight, because
                // the list and spinner views would be gone.
                if (getView() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("data")) {
                            JSONArray tags = jsonObject.getJSONArray("data");
                            // With an empty tag list, neither the adapter nor the spinner is
                            // created, and the spinner wrapper keeps its layout visibility.
                            if (tags.length() > 0) {
                                tag_data = tags;
                                // The adapter starts with no rows; the item's current keywords are
                                // pushed in below, while the full tag list is passed separately.
                                tags_adapter = new TagsAdapter(dis, new ArrayList<UniversalJSONItem>(), tag_data);
                                tags_list.setNestedScrollingEnabled(false);
                                tags_list.setAdapter(tags_adapter);

                                if (item_data.has("keywords")) {

                                    JSONArray keywords = item_data.getJSONArray("keywords");
                                    if (keywords.length() > 0) {
                                        ArrayList<UniversalJSONItem> tag_params = new ArrayList<>();
                                        for (int i = 0; i < keywords.length(); i++) {
                                            String tag_id = keywords.getJSONObject(i).getString("id");
                                            // Each row keeps the keyword's "id" as its key and the
                                            // whole keyword object serialized as a JSON string.
                                            tag_params.add(new UniversalJSONItem(tag_id, keywords.getJSONObject(i).toString()));
                                        }
                                        tags_adapter.updateData(tag_params);
                                    }
                                }

                                initializeSpinnerTags(tag_data);
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the offline flag changes here; unlike addTag, no notification is shown.
                globalsService.offline_mode = true;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are added to the request.
                return new LinkedHashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };

        getTagData.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(getTagData, "My Tag");
    }

    public void initializeSpinnerTags(JSONArray tag_data) {
        ArrayList<UniversalItem> tags = new ArrayList<>();
        // Position 0 is a placeholder prompt that never maps to a tag.
        tags.add(new UniversalItem("0", getResources().getString(R.string.add_tag)));

        try {
            for (int i = 0; i < tag_data.length(); i++) {
                JSONObject tag_obj = (JSONObject) tag_data.get(i);
                // Ids are positions offset by one: for tags [A, B] the entries become ("0",
                // add-tag), ("1", A) and ("2", B). A JSONException stops the loop, so only the
                // tags read before it are listed.
                tags.add(new UniversalItem(String.valueOf(i + 1), tag_obj.getString("keywordname")));
            }
        } catch (JSONException ignored) {
        }

        spinner_add_tag = getView().findViewById(R.id.spinner_add_tag);
        ConstraintLayout spinner_add_tag_wrapper = getView().findViewById(R.id.spinner_add_tag_wrapper);
        // The wrapper is only revealed once there is at least one tag to offer.
        spinner_add_tag_wrapper.setVisibility(View.VISIBLE);
        ArrayAdapter<UniversalItem> arrayAdapter = new ArrayAdapter<UniversalItem>(getContext(), R.layout.spinner, tags);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_add_tag.setAdapter(arrayAdapter);
        spinner_add_tag.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_settings_close:
                closeWindow();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the id of the selected row's parent view, which is matched against the
        // add-tag spinner.
        switch (((View) view.getParent()).getId()) {
            case R.id.spinner_add_tag:
                // Position 0 is ignored, so the placeholder chosen when the adapter is first set,
                // and the reset below, add nothing.
                if (position != 0) {
                    addTag(position);
                    // Returns to the placeholder so the spinner shows the prompt again and the
                    // same tag can be picked once more.
                    spinner_add_tag.setSelection(0);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void addTag(Integer position) {

        try {

            String article_id = item_data.getString("id");
            // Spinner position 3 reads tag_data index 2 and sends its "keywordid".
            String tag_id = tag_data.getJSONObject(position - 1).getString("keywordid");
            String article_id_parameter = "&id=" + article_id;
            String tag_id_parameter = "&tagid=" + tag_id;
            StringRequest addTagRequest = new StringRequest(Request.Method.GET, GlobalsService.getInstance().station_api_url + "?obj=articles&act=addtag" + article_id_parameter + tag_id_parameter, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    GlobalsService.getInstance().offline_mode = false;
                    if (getView() != null) {
                        JSONObject jsonObject = null;
                        try {
                            // The server answers a successful add with the bare tag id. Any other
                            // body is parsed as JSON for an error.
                            if (!response.equals(tag_id)) {
                                jsonObject = new JSONObject(response);
                                if (jsonObject.has("error")) {
                                    String error = jsonObject.getString("error");
                                    // Only this exact error text sends the user to sign in again;
                                    // other errors are dropped.
                                    if (error.equals("ERR: Login failed")) {
                                        GlobalsService.getInstance().goToAuthorizationActivity(getActivity());
                                    }
                                }
                            } else {
                                updateItemData();
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GlobalsService.getInstance().offline_mode = true;
                    if (getView() != null) {
                        // Network errors on this request, unlike the tag fetch, are shown to the
                        // user.
                        fragment_notification.notifyAboutNetworkError(error);
                    }
                }
            });

            addTagRequest.setRetryPolicy(GlobalsService.getInstance().getRetryPolicy());
            ApplicationController.getInstance().addToRequestQueue(addTagRequest, "My Tag");
        } catch (JSONException ignored) {
        }
    }

    public void updateItemData() {
        // The fragment in item_details_frame must implement ItemDetailInterface, or the cast
        // throws.
        ItemDetailInterface itemDetailInterface = (ItemDetailInterface) fragmentManager.findFragmentById(R.id.item_details_frame);
        itemDetailInterface.updateItemData();
    }

    public void refreshTagList() {
        try {
            if (item_data.has("keywords")) {

                JSONArray keywords = item_data.getJSONArray("keywords");
                if (keywords.length() > 0) {
                    ArrayList<UniversalJSONItem> tag_params = new ArrayList<>();
                    for (int i = 0; i < keywords.length(); i++) {
                        String tag_id = keywords.getJSONObject(i).getString("id");
                        tag_params.add(new UniversalJSONItem(tag_id, keywords.getJSONObject(i).toString()));
                    }
                    // Clearing first replaces the rows instead of appending. An empty or missing
                    // "keywords" leaves the current rows unchanged. The adapter must already
                    // exist, which happens only after a non-empty tag response.
                    tags_adapter.clearListData();
                    tags_adapter.updateData(tag_params);
                }
            }

        } catch (JSONException ignored) {
        }
    }
}
