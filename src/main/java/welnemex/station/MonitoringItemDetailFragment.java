/*
 * Shows one monitoring article in a detail pane. onCreate reads the launch arguments,
 * onViewCreated wires the views and click handlers, and getArticleData fetches the full article
 * before setArticleData fills in the metadata, attachments, comment, related articles and the
 * WebView body or video. Clicks go through onClick, which opens the inline comment, message and
 * settings panels or sends favourite, comment, mail and translation requests through the shared
 * Volley queue. Fields such as item_data, is_favourite and the translation cache are shared by
 * these handlers. Every network callback checks getView first, so a response that arrives after
 * the view is gone makes no UI change.
 */
package welnemex.station;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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

public class MonitoringItemDetailFragment extends Fragment implements View.OnClickListener, CustomChromeWebClientInterface, ItemDetailInterface {

    private GlobalsService globalsService = GlobalsService.getInstance();
    /**
     * Self reference for anonymous classes and adapters that need the fragment, where a bare this
     * would point at the inner class.
     */
    MonitoringItemDetailFragment dis = this;
    /**
     * Filled from passed_item_data in getArticleData. The favourite, comment, mail and translation
     * requests send it as their id parameter.
     */
    String article_id;
    /**
     * Full article object from the last successful read request, taken from the first element of
     * the response's data array. Every rendering and translation method reads from it.
     */
    JSONObject item_data;
    /**
     * Summary object passed in by the caller. Only its id is used here, to request the full
     * record.
     */
    JSONObject passed_item_data;
    TextView article_title;
    Universals.AttachmentsAdapter attachments_adapter;
    RTVItemDetailFragment.CommentsAdapter comments_adapter;
    WebView webview;
    /**
     * Holds the offscreen print WebView from printArticle until its page has loaded, so the only
     * reference is not lost while the page is still loading.
     */
    WebView printWebView;
    /**
     * The right-hand toolbar that checkCustomToolbarOverflow measures. It stays null when a custom
     * layout is inflated, and checkCustomToolbarOverflow then does nothing.
     */
    View custom_toolbar = null;
    View progressbar;
    View nothing_to_display;
    ImageButton button_comment;
    ImageButton button_comment_expanded;
    ImageButton button_translate;
    ImageButton button_translate_expanded;
    ImageButton button_print;
    ImageButton button_print_expanded;
    ImageButton button_settings;
    ImageButton button_settings_expanded;
    EditText edittext_your_email_address;
    EditText edittext_recipients_email_address;
    EditText edittext_message;
    EditText edittext_comment;
    WebChromeClient chromeWebClient;
    CheckBox checkbox_send_article_with_comments;
    SettingsFragment settings_fragment;
    private FragmentManager fragmentManager;
    InputMethodManager imm;
    View content;
    /**
     * Current starred state as last set by setFavouriteState. toggleFavouriteState sends the
     * opposite of this value.
     */
    boolean is_favourite = false;
    /**
     * Set only by the fullscreen button, which hides or shows the list pane in two-pane mode.
     */
    boolean is_fullscreen = false;
    /**
     * Related article entries appended by setArticleData and shared with related_articles_adapter.
     */
    public ArrayList<Universals.UniversalJSONItem> relatedArticlesItems = new ArrayList<>();
    MonitoringItemListFragment.MonitoringAdapter related_articles_adapter;
    RecyclerView related_articles_list;
    View related_articles_wrapper;
    /**
     * When true on a phone layout, the slide-in animation is skipped and loading starts at once,
     * as when one detail view opens another.
     */
    Boolean calling_from_detail_view = false;
    private NotificationFragment fragment_notification;
    /**
     * -1 means no layout argument was given: the default detail layout is inflated and fully
     * wired. Any other value is inflated as given and onViewCreated does no wiring.
     */
    int layout_to_inflate = -1;
    /**
     * Whether the user has switched the translated text on. It can be true while
     * article_translation_data is still null because the translation is still being fetched.
     */
    boolean article_translation_enabled = false;
    /**
     * Translation response cached after the first successful fetch, so turning translation off and
     * on again does not send a second request.
     */
    JSONObject article_translation_data = null;
    RecyclerView media_tags_list;
    RecyclerView attachments_list;
    RecyclerView comments_list;
    ArrayList<Universals.UniversalJSONItem> mediaTagsItems = new ArrayList<>();
    Universals.MediaTagsAdapter media_tags_adapter;
    View comments_wrapper;
    /**
     * Set once an authors line is shown. The width-limit methods halve the free width when both
     * authors and tags are present.
     */
    Boolean article_author_exists = false;
    Boolean article_tags_exists = false;
    /**
     * Raised by onConfigurationChanged so the next delayed width pass runs the width calculation
     * again, after a layout in the new orientation, before it clamps.
     */
    Boolean author_restraint_recalculation_needed = false;
    Boolean tags_restraint_recalculation_needed = false;

    public MonitoringItemDetailFragment() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the optional arguments. A key that is missing keeps the field default. An
        // item_data_string that fails to parse leaves passed_item_data null.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if(getArguments().containsKey("layout_to_inflate")) {
                layout_to_inflate = getArguments().getInt("layout_to_inflate");
            }
            if(getArguments().containsKey("item_data_string")) {
                try{
                    passed_item_data = new JSONObject(getArguments().getString("item_data_string"));
                }catch (JSONException e){
                }
            }
            if(getArguments().containsKey("calling_from_detail_view")) {
                calling_from_detail_view = getArguments().getBoolean("calling_from_detail_view");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The -1 sentinel picks the default monitoring layout. Otherwise the caller's layout id is
        // inflated.
        return inflater.inflate(layout_to_inflate == -1 ? R.layout.fragment_item_details_monitoring : layout_to_inflate, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view lookups and listeners below exist only in the default layout. With a custom
        // layout the view fields stay null, and any method that touches them must not be called.
        if(layout_to_inflate == -1) {
            fragmentManager = getActivity().getSupportFragmentManager();
            fragment_notification = (NotificationFragment) fragmentManager.findFragmentById(R.id.fragment_notification);
            related_articles_wrapper = view.findViewById(R.id.related_articles_wrapper);
            related_articles_wrapper.setVisibility(View.GONE);
            related_articles_list = view.findViewById(R.id.related_articles_list);
            edittext_comment = view.findViewById(R.id.edittext_comment);
            edittext_your_email_address = view.findViewById(R.id.edittext_your_email_address);
            edittext_recipients_email_address = view.findViewById(R.id.edittext_recipients_email_address);
            edittext_message = view.findViewById(R.id.edittext_message);
            checkbox_send_article_with_comments = view.findViewById(R.id.checkbox_send_article_with_comments);
            // Kept so the comment and message panels can hide the soft keyboard when they close or
            // send.
            imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            webview = view.findViewById(R.id.webview);
            custom_toolbar = view.findViewById(R.id.toolbar_right_menu);
            final View details_toolbar_expanded = view.findViewById(R.id.details_toolbar_expanded);
            // Screen width in the units getScreenWidth returns. It is used to park the expanded
            // toolbar offscreen and as the start offset of the slide animation.
            int this_screen_width = globalsService.getScreenWidth();
            final View bottom_border = view.findViewById(R.id.bottom_border);
            final View details_toolbar = view.findViewById(R.id.details_toolbar);
            content = view.findViewById(R.id.item_details_wrapper);
            progressbar = view.findViewById(R.id.progressbar);
            nothing_to_display = view.findViewById(R.id.nothing_to_display);
            attachments_list = view.findViewById(R.id.attachments_list);
            article_title = view.findViewById(R.id.article_title);
            comments_wrapper = view.findViewById(R.id.comments_wrapper);
            comments_list = view.findViewById(R.id.comments_list);
            media_tags_list = view.findViewById(R.id.media_tags_list);
            Button back_button = view.findViewById(R.id.back);
            back_button.setOnClickListener(this);
            final ImageButton fullscreen_button = view.findViewById(R.id.button_toggle_fullscreen);
            fullscreen_button.setOnClickListener(this);
            ((ImageButton) view.findViewById(R.id.button_favourite)).setOnClickListener(this);
            ((ImageButton) view.findViewById(R.id.button_favourite_expanded)).setOnClickListener(this);
            button_comment = view.findViewById(R.id.button_comment);
            button_comment.setOnClickListener(this);
            button_comment_expanded = view.findViewById(R.id.button_comment_expanded);
            button_comment_expanded.setOnClickListener(this);
            ((ImageButton) view.findViewById(R.id.button_message)).setOnClickListener(this);
            ((ImageButton) view.findViewById(R.id.button_message_expanded)).setOnClickListener(this);
            button_translate = view.findViewById(R.id.button_translate);
            button_translate.setOnClickListener(this);
            button_translate_expanded = view.findViewById(R.id.button_translate_expanded);
            button_translate_expanded.setOnClickListener(this);
            button_print = view.findViewById(R.id.button_print);
            button_print.setOnClickListener(this);
            button_print_expanded = view.findViewById(R.id.button_print_expanded);
            button_print_expanded.setOnClickListener(this);
            button_settings = view.findViewById(R.id.button_settings);
            button_settings.setOnClickListener(this);
            button_settings_expanded = view.findViewById(R.id.button_settings_expanded);
            button_settings_expanded.setOnClickListener(this);
            ((ImageButton) view.findViewById(R.id.button_overflow)).setOnClickListener(this);
            ((ImageButton) view.findViewById(R.id.close)).setOnClickListener(this);
            ((ImageButton) view.findViewById(R.id.edit_comment_close)).setOnClickListener(this);
            ((Button) view.findViewById(R.id.button_save_comment)).setOnClickListener(this);
            ((ImageButton) view.findViewById(R.id.send_message_close)).setOnClickListener(this);
            ((Button) view.findViewById(R.id.button_send_message)).setOnClickListener(this);
            article_title.setOnClickListener(this);
            // Adapters start with empty lists. setArticleData and updateComment replace their data
            // once the article arrives.
            attachments_adapter = new Universals.AttachmentsAdapter(dis, new ArrayList<Universals.UniversalJSONItem>());
            // Nested scrolling is turned off because these lists sit inside the content
            // ScrollView, which does all the scrolling.
            attachments_list.setNestedScrollingEnabled(false);
            attachments_list.setAdapter(attachments_adapter);
            comments_adapter = new RTVItemDetailFragment.CommentsAdapter(dis, new ArrayList<Universals.UniversalJSONItem>());
            comments_list.setNestedScrollingEnabled(false);
            comments_list.setAdapter(comments_adapter);
            ((MainActivity) getActivity()).bottom_navigation_enabled = false;
            // Runs the overflow check once here on the initial visibilities. setArticleData runs
            // it again after the permission tags are set.
            checkCustomToolbarOverflow(custom_toolbar);

            // Link taps inside the article are handed to GlobalsService.openLink by CustomWebView,
            // and its onPageFinished reveals the content.
            webview.setWebViewClient(new CustomWebView(dis));
            chromeWebClient = new Universals.CustomChromeWebView(dis);
            webview.setWebChromeClient(chromeWebClient);
            webview.getSettings().setLoadsImagesAutomatically(true);
            webview.getSettings().setDefaultTextEncodingName("utf-8");
            webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // JavaScript is needed for the script injected in onPageFinished and for the bridge
            // exposed to pages as "app".
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webview.addJavascriptInterface(new Universals.WebViewJavaScriptInterface(dis), "app");

            // The expanded toolbar starts one screen width to the right, so the overflow button
            // can slide it in from there.
            details_toolbar_expanded.setTranslationX(this_screen_width);
            // Content and toolbar stay hidden behind the progress bar until
            // CustomWebView.onPageFinished shows them.
            custom_toolbar.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            progressbar.setVisibility(View.VISIBLE);

            // In two-pane mode the detail sits beside the list: a fullscreen toggle replaces the
            // back button, white backgrounds are used, and loading starts at once.
            if(globalsService.mTwoPane) {
                fullscreen_button.setVisibility(View.VISIBLE);
                back_button.setVisibility(View.GONE);
                bottom_border.setVisibility(View.VISIBLE);
                details_toolbar.setBackgroundColor(getResources().getColor(R.color.white));
                View seperator_mobile = view.findViewById(R.id.seperator_mobile);
                View seperator_tablet = view.findViewById(R.id.seperator_tablet);
                seperator_mobile.setVisibility(View.GONE);
                seperator_tablet.setVisibility(View.VISIBLE);
                View article_meta_wrapper = view.findViewById(R.id.article_meta_wrapper);
                article_meta_wrapper.setBackgroundColor(getResources().getColor(R.color.white));
                getArticleData(false);
            }else{
                fullscreen_button.setVisibility(View.GONE);
                back_button.setVisibility(View.VISIBLE);
                bottom_border.setVisibility(View.GONE);
                details_toolbar.setBackgroundColor(getResources().getColor(R.color.grayish));
                if(calling_from_detail_view){
                    getArticleData(false);
                }else{
                    // On a phone the detail wrapper slides in from the right edge over 300 ms. The
                    // fetch starts only in the end action, so the request is not sent while the
                    // animation runs.
                    final View item_details_wrapper_view = getActivity().findViewById(R.id.item_details_wrapper);
                    item_details_wrapper_view.setTranslationX(this_screen_width);
                    item_details_wrapper_view.setVisibility(View.VISIBLE);
                    item_details_wrapper_view.animate().setDuration(300).translationX(0).withEndAction(
                            new Runnable() {
                                @Override
                                public void run() {
                                    getArticleData(false);
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Loads the full article for passed_item_data's id. With silent_refresh false the content is
     * hidden behind the progress bar and fully rebuilt by setArticleData. With true the content
     * stays on screen, and on success only the open settings panel's data and the keyword line are
     * refreshed.
     */
    public void getArticleData(final Boolean silent_refresh){
        try {
            ((MainActivity) getActivity()).bottom_navigation_enabled = true;
            if(!silent_refresh) {
                progressbar.setVisibility(View.VISIBLE);
                content.setVisibility(View.INVISIBLE);
                custom_toolbar.setVisibility(View.GONE);
            }
            // Remove current notifications
            fragment_notification.removeNetworkErrors();
            // cancel active requests
            ApplicationController.getInstance().cancelPendingRequests("MonitoringItemDetailRequest");
            // The list fragment in item_list_frame supplies the active database and search
            // filters, so the read uses the same filters as the list it came from.
            MonitoringItemListFragment fragment = (MonitoringItemListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame);
            // A JSONException here, such as an id missing from passed_item_data, goes to the outer
            // catch and no request is sent.
            article_id = passed_item_data.getString("id");
            String id_parameter = "&id=" + article_id;
            String q_parameter = "";
            // The database parameter is left out when the filter is "extendedmonitoring". For
            // filter "news" it becomes "&database=news".
            String database_parameter = (fragment.current_database_filter.equals("extendedmonitoring") ? "" : "&database=" + fragment.current_database_filter);
            // The q parameter is added only when the search phrase differs from the list's
            // default. It is URI-encoded, so a phrase like "a b" is sent as "a%20b".
            if(!fragment.current_search_phrase_filter.equals(fragment.default_search_phrase_filter)){
                q_parameter = "&q=" + Uri.encode(fragment.current_search_phrase_filter);
            }
            Utils.log("test",globalsService.station_api_url + "?obj=articles&act=read&highlighttopics=1&full=1&showrelevant=1" + id_parameter + database_parameter + q_parameter);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, globalsService.station_api_url + "?obj=articles&act=read&highlighttopics=1&full=1&showrelevant=1" + id_parameter + database_parameter + q_parameter,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Any HTTP response counts as being online again, even if its body holds
                        // an error.
                        globalsService.offline_mode = false;
                        // The fragment may have been removed while the request ran. With no view
                        // there is nothing left to update.
                        if(getView() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (!jsonObject.has("error")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // Only the first entry of data is used. An empty array throws
                                    // JSONException, and the catch below shows the empty state.
                                    item_data = (JSONObject) jsonArray.get(0);
                                    if(!silent_refresh) {
                                        setArticleData();
                                    }else{
                                        // A silent refresh follows a settings change. The open
                                        // settings panel gets the new object and rebuilds its tag
                                        // list, and the keyword line under the title is redrawn.
                                        if(settings_fragment != null){
                                            settings_fragment.item_data = item_data;
                                            settings_fragment.refreshTagList();
                                            updateArticleKeywords();
                                        }
                                    }
                                } else {
                                    // A login failure sends the user to the authorization screen.
                                    // Every error response also shows the empty state.
                                    if(jsonObject.getString("error").equals("ERR: Login failed")){
                                        globalsService.goToAuthorizationActivity(getActivity());
                                    }
                                    showNoResults();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showNoResults();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Network error: " + error);
                        // A failed request switches to offline mode and, if the view still exists,
                        // shows the empty state along with a network error notice.
                        globalsService.offline_mode = true;
                        if(getView() != null) {
                            showNoResults();
                            fragment_notification.notifyAboutNetworkError(error);
                        }
                    }
                }
            ) {
            };
            // Retry behaviour comes from GlobalsService. The request is queued under the same tag
            // that getArticleData cancels at its start.
            stringRequest.setRetryPolicy(globalsService.getRetryPolicy());
            ApplicationController.getInstance().addToRequestQueue(stringRequest, "MonitoringItemDetailRequest");
        } catch (JSONException e) {
        }
    }

    /**
     * Fills the whole detail view from item_data: metadata, authors, keywords, attachments, title,
     * favourite star, comment, permission-driven buttons, related articles and finally the WebView
     * content. Any JSONException outside the inner try blocks stops the fill at that point, and
     * the WebView is then left unloaded.
     */
    public void setArticleData() {
        String video_tag = "";
        try {
            ((TextView) getView().findViewById(R.id.article_datetime)).setText(item_data.getString("publisheddate").replace("-", ".") + " " + item_data.getString("publishedtime"));
            ((TextView) getView().findViewById(R.id.article_source)).setText(item_data.getString("feed_title"));
            TextView views_field = getView().findViewById(R.id.article_views);
            // Articles without an auditorium value show 0 views.
            if (item_data.has("auditorium")) {
                views_field.setText(item_data.getString("auditorium"));
            }else{
                views_field.setText("0");
            }
            // Creators are joined with ", ", so ["A", "B", "C"] becomes "A, B, C". The authors row
            // is hidden when the array is empty or missing.
            if (item_data.has("creators")) {
                try {
                    JSONArray creators_array = item_data.getJSONArray("creators");
                    if (creators_array.length() > 0) {
                        String creatorsText = "";
                        for(int i = 0; i < creators_array.length(); i++)
                        {
                            creatorsText += creators_array.getString(i);
                            if(i < creators_array.length()-1){
                                creatorsText += ", ";
                            }
                        }
                        ((TextView) getView().findViewById(R.id.article_authors)).setText(creatorsText);
                        article_author_exists = true;
                    } else {
                        getView().findViewById(R.id.article_authors_wrapper).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                getView().findViewById(R.id.article_authors_wrapper).setVisibility(View.GONE);
            }
            // Keywords go first so that article_tags_exists is set before the authors width pass
            // checks whether it must share the row.
            updateArticleKeywords();
            updateArticleAuthorsRestraints();
            if (item_data.has("attachments")) {
                JSONArray attachments_array = item_data.getJSONArray("attachments");
                // Each attachment is wrapped with its array index as the item key and its JSON
                // text as the payload.
                if (attachments_array.length() > 0) {
                    ArrayList<Universals.UniversalJSONItem> attachmentsItems = new ArrayList<>();
                    for (int i = 0; i < attachments_array.length(); i++) {
                        JSONObject item = attachments_array.getJSONObject(i);
                        attachmentsItems.add(new Universals.UniversalJSONItem(String.valueOf(i), item.toString()));
                    }
                    attachments_adapter.updateData(attachmentsItems);
                    attachments_list.setVisibility(View.VISIBLE);
                }
            }
            article_title.setText(item_data.getString("title"));
            if (item_data.has("link")) {
                String article_link = item_data.getString("link");
                String article_type = item_data.getString("mediatype_id");
                // The title is made clickable only when there is a non-empty link and mediatype_id
                // is "5" or "81". Clicks then open the link in onClick.
                if (!article_link.equals("") && (article_type.equals("5") || article_type.equals("81"))) {
                    article_title.setClickable(true);
                }
            }
            String webViewContent;
            // favorite indicator
            if (item_data.getInt("starred") == 1) {
                setFavouriteState(true);
            } else {
                setFavouriteState(false);
            }

            if(item_data.has("customercomment")) {
                updateComment(item_data.getString("customercomment"));
            }

            // Comment buttons start hidden and tagged "visibility_disabled", which makes
            // checkCustomToolbarOverflow skip them. They are shown and untagged only if the stored
            // configuration grants canaddeditowncomment = 1.
            button_comment.setVisibility(View.GONE);
            button_comment.setTag("visibility_disabled");
            button_comment_expanded.setVisibility(View.GONE);
            button_comment_expanded.setTag("visibility_disabled");

            try {
                // With no stored configuration the fallback text "default" is not valid JSON. The
                // parse then throws, the catch below handles it, and the comment buttons stay
                // hidden.
                JSONObject configurationJSONObject = new JSONObject(globalsService.sharedPreferences.getString("configuration", "default"));
                JSONObject permissionsJSONObject = configurationJSONObject.getJSONObject("permissions");
                if (permissionsJSONObject.has("canaddeditowncomment") &&
                        permissionsJSONObject.getInt("canaddeditowncomment") == 1
                ) {
                    // The edit box is prefilled with the current comment, or an empty string when
                    // the field is missing.
                    edittext_comment.setText(item_data.optString("customercomment"));
                    button_comment.setVisibility(View.VISIBLE);
                    button_comment.setTag(null);
                    button_comment_expanded.setVisibility(View.VISIBLE);
                    button_comment_expanded.setTag(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            View button_translate_wrapper = getView().findViewById(R.id.button_translate_wrapper);
            View button_translate_expanded_wrapper = getView().findViewById(R.id.button_translate_expanded_wrapper);

            // Translation is offered only when a configuration is stored and the article language
            // has a matching permission set to 1.
            if(globalsService.sharedPreferences.contains("configuration")) {
                JSONObject configurationJSONObject = new JSONObject(globalsService.sharedPreferences.getString("configuration", "default"));
                JSONObject permissionsJSONObject = configurationJSONObject.getJSONObject("permissions");
                String article_language_name = item_data.getString("language_name");
                Boolean translate_permission = false;
                // Each supported language name maps to its own permission key. Any other language
                // name leaves translate_permission false.
                switch (article_language_name) {
                    case "Latvian":
                        if (permissionsJSONObject.has("googletranslate_lv") && permissionsJSONObject.getInt("googletranslate_lv") == 1) {
                            translate_permission = true;
                        }
                        break;
                    case "Russian":
                        if (permissionsJSONObject.has("googletranslate_ru") && permissionsJSONObject.getInt("googletranslate_ru") == 1) {
                            translate_permission = true;
                        }
                        break;
                    case "Estonian":
                        if (permissionsJSONObject.has("googletranslate_ee") && permissionsJSONObject.getInt("googletranslate_ee") == 1) {
                            translate_permission = true;
                        }
                        break;
                    case "Lithuanian":
                        if (permissionsJSONObject.has("googletranslate_lt") && permissionsJSONObject.getInt("googletranslate_lt") == 1) {
                            translate_permission = true;
                        }
                        break;
                }
                // Tags are set on the wrapper views, and the toolbar overflow check reads the tags
                // of the toolbar's direct children.
                if (translate_permission) {
                    button_translate_wrapper.setVisibility(View.VISIBLE);
                    button_translate_wrapper.setTag(null);
                    button_translate_expanded_wrapper.setVisibility(View.VISIBLE);
                    button_translate_expanded_wrapper.setTag(null);
                } else {
                    button_translate_wrapper.setVisibility(View.GONE);
                    button_translate_wrapper.setTag("visibility_disabled");
                    button_translate_expanded_wrapper.setVisibility(View.GONE);
                    button_translate_expanded_wrapper.setTag("visibility_disabled");
                }
            } else {
                button_translate_wrapper.setVisibility(View.GONE);
                button_translate_expanded_wrapper.setVisibility(View.GONE);
            }

            // Related articles are added to the shared list, shown through a MonitoringAdapter,
            // and the wrapper background changes colour to set them apart.
            if(item_data.has("relevantarticles")) {
                JSONArray relatedArticlesArray = item_data.getJSONArray("relevantarticles");
                if(relatedArticlesArray.length() > 0) {
                    for(int i=0; i<relatedArticlesArray.length(); i++) {
                        JSONObject item = relatedArticlesArray.getJSONObject(i);
                        relatedArticlesItems.add(new Universals.UniversalJSONItem(String.valueOf(i), item.toString()));
                    }
                    related_articles_adapter = new MonitoringItemListFragment.MonitoringAdapter(dis, relatedArticlesItems, true);
                    related_articles_list.setNestedScrollingEnabled(false);
                    related_articles_list.setAdapter(related_articles_adapter);
                    related_articles_wrapper.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.item_details_wrapper).setBackgroundColor(getResources().getColor(R.color.grayishLight));
                }
            }
            String mediatype_id = item_data.getString("mediatype_id");
            // Media types "2" and "3" are rendered as an inline video player instead of an HTML
            // body. Printing is disabled for them.
            if(mediatype_id.equals("2") || mediatype_id.equals("3")) {
                button_print.setVisibility(View.GONE);
                button_print.setTag("visibility_disabled");
                button_print_expanded.setVisibility(View.GONE);
                button_print_expanded.setTag("visibility_disabled");
                // The video URL is the station video base, a slash and the item's link,
                // HTML-encoded so the value cannot break out of the src attribute.
                video_tag = "<video id=\"videoContainer\" controls controlsList=\"nodownload\" height=\"100%\" width=\"100%\"><source src=\"" + TextUtils.htmlEncode(globalsService.station_video_url + "/" + item_data.getString("link")) + "\" type=\"video/mp4\"></video>";
                webViewContent = "<body style='margin: 0px; padding: 0px;'>" + video_tag + "</body>";
                ConstraintLayout.LayoutParams webview_layout_params = (ConstraintLayout.LayoutParams) webview.getLayoutParams();
                // The WebView height is fixed to the 161 passed through intToDP so the video
                // player has a set box instead of sizing to its content.
                webview_layout_params.height = globalsService.intToDP(161, getContext());
                webview.setLayoutParams(webview_layout_params);
                Boolean tags_exists = false;
                getView().findViewById(R.id.tags_wrapper).setVisibility(View.GONE);
                // For video items, each keyword whose metainfo is a JSON string with a non-empty
                // tc value becomes a media tag entry. The entry is keyed by the keyword name and
                // carries tc as its payload.
                if(item_data.has("keywords")){
                    JSONArray keywords_array = item_data.getJSONArray("keywords");
                    if(keywords_array.length() > 0){
                        for(int i = 0; i < keywords_array.length(); i++){
                            JSONObject item = keywords_array.getJSONObject(i);
                            String name = item.getString("name");
                            if(item.has("metainfo")){
                                String metainfo_string = item.getString("metainfo");
                                // metainfo can hold an empty string or the literal text "null",
                                // and both are skipped before parsing.
                                if(!metainfo_string.equals("") && !metainfo_string.equals("null")) {
                                    JSONObject metainfo_data = new JSONObject(metainfo_string);
                                    if (metainfo_data.has("tc")) {
                                        String tc = metainfo_data.getString("tc");
                                        if (!tc.equals("") && !tc.equals("null")) {
                                            tags_exists = true;
                                            mediaTagsItems.add(new Universals.UniversalJSONItem(name, tc));
                                        }
                                    }
                                }
                            }
                        }
                        if(tags_exists){
                            // The media tags adapter gets the WebView too, so a tag can act on the
                            // video inside it.
                            media_tags_adapter = new Universals.MediaTagsAdapter(dis, mediaTagsItems, webview);
                            media_tags_list.setNestedScrollingEnabled(false);
                            media_tags_list.setAdapter(media_tags_adapter);
                            getView().findViewById(R.id.tags_wrapper).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }else{
                webViewContent = "<body style='margin: 0px; padding: 0px;'>" + item_data.getString("body") + "</body>";
            }
            // The overflow check runs again now that the comment and translate buttons carry their
            // final visibility tags.
            checkCustomToolbarOverflow(custom_toolbar);
            // Loaded with an empty base URL as UTF-8 HTML. CustomWebView.onPageFinished then
            // reveals the content.
            webview.loadDataWithBaseURL("", webViewContent, "text/html; charset=utf-8", "utf-8", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins keyword names with ", " into the tags line, for example names "x" and "y" give "x, y".
     * The row is hidden when keywords are missing or empty. The tags width pass runs at the end in
     * every case, even after a parse error.
     */
    public void updateArticleKeywords(){
        try {
            if (item_data.has("keywords")) {
                JSONArray keywords_array = item_data.getJSONArray("keywords");
                if (keywords_array.length() > 0) {
                    String keywordsString = "";
                    for(int i = 0; i < keywords_array.length(); i++)
                    {
                        JSONObject keyword_object = keywords_array.getJSONObject(i);
                        keywordsString += keyword_object.getString("name");
                        if(i < keywords_array.length()-1){
                            keywordsString += ", ";
                        }
                    }
                    ((TextView) getView().findViewById(R.id.article_tags)).setText(keywordsString);
                    getView().findViewById(R.id.article_tags_wrapper).setVisibility(View.VISIBLE);
                    article_tags_exists = true;
                } else {
                    getView().findViewById(R.id.article_tags_wrapper).setVisibility(View.GONE);
                }
            } else {
                getView().findViewById(R.id.article_tags_wrapper).setVisibility(View.GONE);
            }
        }catch (JSONException e){

        }
        updateArticleTagsRestraints();
    }

    /**
     * Limits the authors text width so authors and tags can share one row. The width is first
     * reset to WRAP_CONTENT, and after a 1 ms post, once layout has run, the text is clamped if it
     * is too wide.
     */
    public void updateArticleAuthorsRestraints(){
        if(article_author_exists && getView() != null){
            final TextView article_authors = getView().findViewById(R.id.article_authors);
            ConstraintLayout.LayoutParams authors_params = (ConstraintLayout.LayoutParams) article_authors.getLayoutParams();
            authors_params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            article_authors.setLayoutParams(authors_params);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getView() != null) {
                        // Free width is the screen width minus the views counter wrapper, halved
                        // when tags share the row. With 1080 and a 200 wrapper that gives 880, or
                        // 440 with tags. If intToDP(40) returns 110 and the text measures 500, it
                        // is clamped to 330.
                        int screen_width = GlobalsService.getInstance().getScreenWidth() - getView().findViewById(R.id.article_views_wrapper).getWidth();
                        if (article_tags_exists) {
                            screen_width = screen_width / 2;
                        }
                        // After a configuration change the first delayed pass only clears the flag
                        // and starts again. The wrap-content reset and measurement then run once
                        // more on the new layout before the clamp is decided.
                        if(author_restraint_recalculation_needed){
                            author_restraint_recalculation_needed = false;
                            updateArticleAuthorsRestraints();
                        }else {
                            if (getContext() != null) {
                                if (article_authors.getWidth() > (screen_width - GlobalsService.intToDP(40, getContext()))) {
                                    ConstraintLayout.LayoutParams authors_params = (ConstraintLayout.LayoutParams) article_authors.getLayoutParams();
                                    authors_params.width = screen_width - GlobalsService.intToDP(40, getContext());
                                    article_authors.setLayoutParams(authors_params);
                                }
                            }
                        }
                    }
                }
            }, 1);
        }
    }

    /**
     * Counterpart of updateArticleAuthorsRestraints for the tags line. It uses the same
     * WRAP_CONTENT reset, 1 ms delayed measurement, halving when authors exist and 40 dp margin.
     */
    public void updateArticleTagsRestraints(){
        if(article_tags_exists){
            final TextView article_tags = getView().findViewById(R.id.article_tags);
            ConstraintLayout.LayoutParams tags_params = (ConstraintLayout.LayoutParams) article_tags.getLayoutParams();
            tags_params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            article_tags.setLayoutParams(tags_params);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int screen_width = GlobalsService.getInstance().getScreenWidth() - getView().findViewById(R.id.article_views_wrapper).getWidth();
                    if (article_author_exists) {
                        screen_width = screen_width/2;
                    }
                    // Same single re-run as for authors, used after onConfigurationChanged sets
                    // the flag.
                    if(tags_restraint_recalculation_needed){
                        tags_restraint_recalculation_needed = false;
                        updateArticleTagsRestraints();
                    }else {
                        if (article_tags.getWidth() > (screen_width - GlobalsService.intToDP(40, getContext()))) {
                            ConstraintLayout.LayoutParams tags_params = (ConstraintLayout.LayoutParams) article_tags.getLayoutParams();
                            tags_params.width = screen_width - GlobalsService.intToDP(40, getContext());
                            article_tags.setLayoutParams(tags_params);
                        }
                    }
                }
            }, 1);
        }
    }

    /**
     * Shows the comment block as a single-item list whose payload is {"customercomment": text}. An
     * empty text hides the block.
     */
    public void updateComment(String comment_text){
        if(comment_text.length() > 0) {
            try {
                ArrayList<Universals.UniversalJSONItem> commentsItems = new ArrayList<>();
                JSONObject item = new JSONObject();
                item.put("customercomment", comment_text);
                commentsItems.add(new Universals.UniversalJSONItem(String.valueOf(0), item.toString()));
                comments_adapter.updateData(commentsItems);
                comments_wrapper.setVisibility(View.VISIBLE);
            } catch (JSONException e) {

            }
        }else{
            comments_wrapper.setVisibility(View.GONE);
        }
    }

    public void showNoResults(){
        progressbar.setVisibility(View.GONE);
        nothing_to_display.setVisibility(View.VISIBLE);
    }

    /**
     * Flips the article's starred state on the server. Both star buttons are swapped for spinners
     * until the response arrives, and the buttons come back whether the request succeeds or fails.
     */
    public void toggleFavouriteState(){
        final View favourite_progressbar = getView().findViewById(R.id.favourite_progressbar);
        final View favourite_expanded_progressbar = getView().findViewById(R.id.favourite_expanded_progressbar);
        final View button_favourite = getView().findViewById(R.id.button_favourite);
        final View button_expanded_favourite = getView().findViewById(R.id.button_favourite_expanded);
        favourite_progressbar.setVisibility(View.VISIBLE);
        favourite_expanded_progressbar.setVisibility(View.VISIBLE);
        button_favourite.setVisibility(View.GONE);
        button_expanded_favourite.setVisibility(View.GONE);

        // Remove current notifications
        fragment_notification.removeNotificationById("generic_action_unsuccessful");
        fragment_notification.removeNetworkErrors();
        // cancel active requests
        ApplicationController.getInstance().cancelPendingRequests("My Tag");
        String id_parameter = "&id=" + article_id;
        // The request asks for the opposite of the current state: "1" to star when is_favourite is
        // false, and "0" to unstar when it is true.
        String favourite_state = is_favourite ? "0" : "1";
        String enabled_parameter = "&enabled=" + favourite_state;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, globalsService.station_api_url + "?obj=star&act=setstar" + id_parameter + enabled_parameter,
                new Response.Listener<String>()
                {
                    // Captures the requested state so the response is judged against what was
                    // sent, not against is_favourite at the time the response arrives.
                    String local_favourite_state = favourite_state;
                    @Override
                    public void onResponse(String response) {
                        globalsService.offline_mode = false;
                        if(getView() != null) {
                            // The server confirms by answering with the article id itself. Any
                            // other body leaves the star unchanged and shows the generic failure
                            // notice.
                            if(response.equals(article_id)){
                                if(local_favourite_state.equals("1")){
                                    setFavouriteState(true);
                                }else{
                                    setFavouriteState(false);
                                }
                            }else{
                                fragment_notification.setNotification("generic_action_unsuccessful", "error", getResources().getString(R.string.generic_action_unsuccessful));
                            }
                            favourite_progressbar.setVisibility(View.GONE);
                            favourite_expanded_progressbar.setVisibility(View.GONE);
                            button_favourite.setVisibility(View.VISIBLE);
                            button_expanded_favourite.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        globalsService.offline_mode = true;
                        if(getView() != null) {
                            favourite_progressbar.setVisibility(View.GONE);
                            favourite_expanded_progressbar.setVisibility(View.GONE);
                            button_favourite.setVisibility(View.VISIBLE);
                            button_expanded_favourite.setVisibility(View.VISIBLE);
                            fragment_notification.notifyAboutNetworkError(error);
                        }
                    }
                }
        ) {
        };
        stringRequest.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(stringRequest, "My Tag");
    }

    /**
     * Sets is_favourite and the icon and colour of both star buttons: a full gold star when true,
     * an outline grey star when false. It then tells the list fragment so the article's row shows
     * the same state.
     */
    public void setFavouriteState(boolean state){
        ImageButton favourite_button = getView().findViewById(R.id.button_favourite);
        ImageButton favourite_expanded_button = getView().findViewById(R.id.button_favourite_expanded);
        if(state){
            is_favourite = true;
            favourite_button.setImageResource(R.drawable.ic_star_full);
            favourite_button.setColorFilter(ContextCompat.getColor(getContext(), R.color.gold), PorterDuff.Mode.SRC_IN);
            favourite_expanded_button.setImageResource(R.drawable.ic_star_full);
            favourite_expanded_button.setColorFilter(ContextCompat.getColor(getContext(), R.color.gold), PorterDuff.Mode.SRC_IN);
        }else{
            is_favourite = false;
            favourite_button.setImageResource(R.drawable.ic_star);
            favourite_button.setColorFilter(ContextCompat.getColor(getContext(), R.color.lightGray), PorterDuff.Mode.SRC_IN);
            favourite_expanded_button.setImageResource(R.drawable.ic_star);
            favourite_expanded_button.setColorFilter(ContextCompat.getColor(getContext(), R.color.lightGray), PorterDuff.Mode.SRC_IN);
        }
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame) instanceof MonitoringItemListFragment) {
            ((MonitoringItemListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame)).updateItemFavouriteStateCaller(article_id, is_favourite);
        }
    }

    /**
     * Posts the edit box text as the "body" form field. On success the comment block is redrawn
     * from the text that was sent and the edit panel closes.
     */
    public void saveComment() {
        final View save_comment_progressbar = getView().findViewById(R.id.save_comment_progressbar);
        final View button_save_comment = getView().findViewById(R.id.button_save_comment);
        save_comment_progressbar.setVisibility(View.VISIBLE);
        button_save_comment.setVisibility(View.GONE);

        // Remove current notifications
        fragment_notification.removeNetworkErrors();
        // cancel active requests
        ApplicationController.getInstance().cancelPendingRequests("My Tag");
        String id_parameter = "&id=" + article_id;
        // Captured before the request is queued, so later typing does not change what is posted or
        // what is shown on success.
        final String comment = edittext_comment.getText().toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, globalsService.station_api_url + "?obj=articles&act=editcomment" + id_parameter,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        globalsService.offline_mode = false;
                        if(getView() != null) {
                            save_comment_progressbar.setVisibility(View.GONE);
                            button_save_comment.setVisibility(View.VISIBLE);
                            updateComment(comment);
                            hideEditCommentBlock();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        globalsService.offline_mode = true;
                        if(getView() != null) {
                            save_comment_progressbar.setVisibility(View.GONE);
                            button_save_comment.setVisibility(View.VISIBLE);
                            fragment_notification.notifyAboutNetworkError(error);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends an empty header map instead of Volley's default.
                return new LinkedHashMap<>();
            }

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("body", comment);
                return params;
            }

        };
        stringRequest.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(stringRequest, "My Tag");
    }

    /**
     * Emails the article through the server. The mail values travel URI-encoded in the query
     * string while the POST form stays empty. Nothing happens unless the recipient text has at
     * least 5 characters.
     */
    public void sendMessage() {
        final String receiver_email = edittext_recipients_email_address.getText().toString();
        if(receiver_email.length() >= 5) {
            final View send_message_progressbar = getView().findViewById(R.id.send_message_progressbar);
            final View button_send_message = getView().findViewById(R.id.button_send_message);
            send_message_progressbar.setVisibility(View.VISIBLE);
            button_send_message.setVisibility(View.GONE);

            // Remove current notifications
            fragment_notification.removeNetworkErrors();
            // cancel active requests
            ApplicationController.getInstance().cancelPendingRequests("My Tag");
            String id_parameter = "&id=" + article_id;
            String sender_parameter = "&senderemail=" + Uri.encode(edittext_your_email_address.getText().toString());
            String email_parameter = "&email=" + Uri.encode(receiver_email);
            String comment_parameter = "&comment=" + Uri.encode(edittext_message.getText().toString());
            // showusercomment is "1" when the send-with-comments box is checked and "0" otherwise.
            String show_comment_parameter = "&showusercomment=" + (checkbox_send_article_with_comments.isChecked() ? "1" : "0");
            // Focus is cleared and the keyboard hidden before sending, so the result popup is not
            // covered.
            edittext_your_email_address.clearFocus();
            edittext_recipients_email_address.clearFocus();
            edittext_message.clearFocus();
            imm.hideSoftInputFromWindow(edittext_message.getWindowToken(), 0);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, globalsService.station_api_url + "?obj=mail&act=send" + id_parameter + sender_parameter + email_parameter + comment_parameter + show_comment_parameter,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            globalsService.offline_mode = false;
                            if(getView() != null) {
                                send_message_progressbar.setVisibility(View.GONE);
                                button_send_message.setVisibility(View.VISIBLE);

                                // On success a popup confirms the recipient. The send panel is
                                // hidden only after the user presses OK in it.
                                PopupNotificationFragment fragment = (PopupNotificationFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_popup_notification);
                                fragment.setOkCallback(new Runnable() {
                                    public void run() {
                                        hideSendMessageBlock();
                                    }
                                });
                                fragment.setMessage(getResources().getString(R.string.article_successfully_sent_to) + " " + receiver_email);
                                fragment.openWindow();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            globalsService.offline_mode = true;
                            if(getView() != null) {
                                send_message_progressbar.setVisibility(View.GONE);
                                button_send_message.setVisibility(View.VISIBLE);
                                fragment_notification.notifyAboutNetworkError(error);
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return new LinkedHashMap<>();
                }

                @Override
                protected Map<String, String> getParams()
                {
                    return new HashMap<>();
                }

            };
            stringRequest.setRetryPolicy(globalsService.getRetryPolicy());
            ApplicationController.getInstance().addToRequestQueue(stringRequest, "My Tag");
        }
    }

    /**
     * Flips the translated view. Turning it off restores the original text at once. Turning it on
     * shows the cached translation, or fetches it the first time.
     */
    public void toggleArticleTranslation(){
        if(article_translation_enabled) {
            article_translation_enabled = false;
            button_translate.setColorFilter(ContextCompat.getColor(getContext(), R.color.lightGray), PorterDuff.Mode.SRC_IN);
            button_translate_expanded.setColorFilter(ContextCompat.getColor(getContext(), R.color.lightGray), PorterDuff.Mode.SRC_IN);
            setArticleTranslated(false);
        }else {
            article_translation_enabled = true;
            button_translate.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            button_translate_expanded.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            if(article_translation_data == null){
                getArticleTranslation();
            }else {
                setArticleTranslated(true);
            }
        }
    }

    /**
     * Posts the article's language, title and body as form fields to the external translation
     * endpoint. The parsed reply is cached, and both translate buttons show spinners while the
     * request is pending.
     */
    public void getArticleTranslation() {
        try {
            final View translate_progressbar = getView().findViewById(R.id.translate_progressbar);
            final View translate_expanded_progressbar = getView().findViewById(R.id.translate_expanded_progressbar);
            final View translate_button = getView().findViewById(R.id.button_translate);
            final View translate_button_expanded = getView().findViewById(R.id.button_translate_expanded);
            translate_progressbar.setVisibility(View.VISIBLE);
            translate_expanded_progressbar.setVisibility(View.VISIBLE);
            translate_button.setVisibility(View.GONE);
            translate_button_expanded.setVisibility(View.GONE);

            // Remove current notifications
            fragment_notification.removeNetworkErrors();
            // cancel active requests
            ApplicationController.getInstance().cancelPendingRequests("My Tag");
            String id_parameter = "&id=" + article_id;
            final String article_language_parameter = item_data.getString("language_name");
            final String article_title_parameter = item_data.getString("title");
            final String article_body_parameter = item_data.getString("body");

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://translator.example/translate.php" + "?database=extendedmonitoring" + id_parameter,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            globalsService.offline_mode = false;
                            if(getView() != null) {
                                if (response != null) {
                                    try {
                                        // A reply that is not valid JSON calls
                                        // toggleArticleTranslation. With
                                        // article_translation_enabled still true, that call
                                        // switches translation back off and restores the original
                                        // text and grey buttons.
                                        article_translation_data = new JSONObject(response);
                                        setArticleTranslated(true);
                                    } catch (JSONException e) {
                                        toggleArticleTranslation();

                                    }
                                }
                                translate_progressbar.setVisibility(View.GONE);
                                translate_expanded_progressbar.setVisibility(View.GONE);
                                translate_button.setVisibility(View.VISIBLE);
                                translate_button_expanded.setVisibility(View.VISIBLE);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            globalsService.offline_mode = true;
                            if(getView() != null) {
                                translate_progressbar.setVisibility(View.GONE);
                                translate_expanded_progressbar.setVisibility(View.GONE);
                                translate_button.setVisibility(View.VISIBLE);
                                translate_button_expanded.setVisibility(View.VISIBLE);
                                fragment_notification.notifyAboutNetworkError(error);
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("articlelanguage", article_language_parameter);
                    params.put("articletitle", article_title_parameter);
                    params.put("articlebody", article_body_parameter);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(globalsService.getRetryPolicy());
            ApplicationController.getInstance().addToRequestQueue(stringRequest, "My Tag");
        } catch (JSONException e) {

        }
    }

    /**
     * Switches the title and body between the cached translation and item_data. The title is
     * passed through Html.fromHtml so markup turns into plain text. The appropriate call is chosen
     * for the SDK level.
     */
    public void setArticleTranslated(boolean translate) {
        try {
            String title;
            String webViewContent;
            if (translate) {
                title = article_translation_data.getString("title");
                webViewContent = "<body style='margin: 0px; padding: 0px;'>" + article_translation_data.getString("body") + "</body>";
            } else {
                title = item_data.getString("title");
                webViewContent = "<body style='margin: 0px; padding: 0px;'>" + item_data.getString("body") + "</body>";
            }
            String title_text = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    ? Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY).toString()
                    : Html.fromHtml(title).toString();
            TextView article_title_text_view = getView().findViewById(R.id.article_title);
            article_title_text_view.setText(title_text);
            String mediatype_id = item_data.getString("mediatype_id");
            // For video types the WebView is not reloaded, so the video player stays in place and
            // only the title changes.
            if (!mediatype_id.equals("2") && !mediatype_id.equals("3")) {
                webview.loadDataWithBaseURL("", webViewContent, "text/html; charset=utf-8", "utf-8", "");
            }
        }catch (JSONException e){

        }
    }

    /**
     * Fits the toolbar's buttons into about half the screen. Each child except the last counts 40
     * units, and the last child is the overflow button. Children tagged "visibility_disabled" are
     * skipped and keep their current visibility. Once the total passes the limit, each later
     * button is hidden and the overflow button is shown.
     */
    public void checkCustomToolbarOverflow(View view){
        if(view != null) {
            int display_width = globalsService.intToDP(globalsService.getScreenWidth(), getContext());
            // For example a display_width of 360 gives 140 allowed. Buttons at a total of 40, 80
            // and 120 stay, and the fourth, at 160, is hidden along with every later one.
            int allowedWidth = display_width / 2 - 40;

            ViewGroup vg = (ViewGroup) view;
            // Find the last button
            int limit = vg.getChildCount() - 1;
            int totalWidth = 0;
            View overflow_button = vg.getChildAt(limit);
            // The overflow button is hidden first and shown again only if at least one button
            // fails to fit.
            overflow_button.setVisibility(View.GONE);

            for (int i = 0; i < limit; i++) {
                View button = vg.getChildAt(i);
                boolean is_visible = true;
                Object tag = button.getTag();
                if(tag != null){
                    is_visible = !tag.equals("visibility_disabled");
                }
                if(is_visible) {
                    totalWidth += 40;
                    if (totalWidth > allowedWidth) {
                        button.setVisibility(View.GONE);
                        overflow_button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations redo the toolbar fit, and the flags make the pending width passes
        // measure again after the new layout.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            checkCustomToolbarOverflow(custom_toolbar);
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            checkCustomToolbarOverflow(custom_toolbar);
        }
        author_restraint_recalculation_needed = true;
        tags_restraint_recalculation_needed = true;
        updateArticleAuthorsRestraints();
        updateArticleTagsRestraints();
    }

    /**
     * Replaces the toolbars with the inline comment editor. After a 100 ms delay the content is
     * scrolled to the top, which relies on content being a ScrollView.
     */
    public void showEditCommentBlock() {
        final View details_toolbar = getView().findViewById(R.id.details_toolbar);
        final View details_toolbar_expanded = getView().findViewById(R.id.details_toolbar_expanded);
        final View edit_comment_wrapper = getView().findViewById(R.id.edit_comment_wrapper);
        details_toolbar.setVisibility(View.GONE);
        details_toolbar_expanded.setVisibility(View.GONE);
        edit_comment_wrapper.setVisibility(View.VISIBLE);
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                ((ScrollView) content).smoothScrollTo(0, 0);
            }
        }, 100);
    }

    /**
     * Same flow as showEditCommentBlock, but for the send-by-email form.
     */
    public void showSendMessageBlock() {
        final View details_toolbar = getView().findViewById(R.id.details_toolbar);
        final View details_toolbar_expanded = getView().findViewById(R.id.details_toolbar_expanded);
        final View send_message_wrapper = getView().findViewById(R.id.send_message_wrapper);
        details_toolbar.setVisibility(View.GONE);
        details_toolbar_expanded.setVisibility(View.GONE);
        send_message_wrapper.setVisibility(View.VISIBLE);
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                ((ScrollView) content).smoothScrollTo(0, 0);
            }
        }, 100);
    }

    /**
     * Restores the compact toolbar. The expanded one stays closed. Focus is cleared from the
     * comment box and the keyboard is hidden.
     */
    public void hideEditCommentBlock() {
        final View details_toolbar = getView().findViewById(R.id.details_toolbar);
        final View details_toolbar_expanded = getView().findViewById(R.id.details_toolbar_expanded);
        final View edit_comment_wrapper = getView().findViewById(R.id.edit_comment_wrapper);
        details_toolbar.setVisibility(View.VISIBLE);
        details_toolbar_expanded.setVisibility(View.GONE);
        edit_comment_wrapper.setVisibility(View.GONE);
        edittext_comment.clearFocus();
        imm.hideSoftInputFromWindow(edittext_comment.getWindowToken(), 0);
    }

    /**
     * Closes the email form. Focus is cleared from all three fields and the keyboard is hidden
     * through the message field's window token.
     */
    public void hideSendMessageBlock() {
        final View details_toolbar = getView().findViewById(R.id.details_toolbar);
        final View details_toolbar_expanded = getView().findViewById(R.id.details_toolbar_expanded);
        final View send_message_wrapper = getView().findViewById(R.id.send_message_wrapper);
        details_toolbar.setVisibility(View.VISIBLE);
        details_toolbar_expanded.setVisibility(View.GONE);
        send_message_wrapper.setVisibility(View.GONE);
        edittext_your_email_address.clearFocus();
        edittext_recipients_email_address.clearFocus();
        edittext_message.clearFocus();
        imm.hideSoftInputFromWindow(edittext_message.getWindowToken(), 0);
    }

    /**
     * Builds an offscreen WebView holding the title as a heading plus the body, using the
     * translation when it is on and loaded, and starts a system print job once that page has
     * finished loading.
     */
    public void printArticle(){
        WebView print_webview = new WebView(getActivity());
        print_webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page is loaded by now, so the print adapter captures the full content. The
                // held reference is then released.
                createWebPrintJob(view);
                printWebView = null;
            }
        });
        try {
            String html_body = "";
            if(article_translation_enabled && article_translation_data != null){
                html_body = "<body style='margin: 0px; padding: 0px;'><h1 style='color: #056696;'>"+article_translation_data.getString("title")+"</h1>"+article_translation_data.getString("body")+"</body>";
            }else{
                html_body = "<body style='margin: 0px; padding: 0px;'><h1 style='color: #056696;'>"+item_data.getString("title")+"</h1>"+item_data.getString("body")+"</body>";
            }
            print_webview.loadDataWithBaseURL("", html_body, "text/html; charset=utf-8", "utf-8", "");
        } catch (JSONException e) {

        }
        // Keep a reference so the print WebView is not collected before it finishes loading
        printWebView = print_webview;
    }

    /**
     * Sends the WebView to the platform print service under the app name followed by " Document",
     * with default print attributes.
     */
    private void createWebPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        String jobName = getString(R.string.app_name) + " Document";
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    @Override
    public WebChromeClient getChromeWebClient(){
        return this.chromeWebClient;
    }

    /**
     * Slides the detail wrapper out to the right over 300 ms, then hides it and removes this
     * fragment through the manager saved in onViewCreated.
     */
    public void closeWindow() {
        if(getActivity() != null) {
            final View item_details_wrapper = getActivity().findViewById(R.id.item_details_wrapper);
            item_details_wrapper.animate().setDuration(300).translationX(globalsService.getScreenWidth()).withEndAction(
                    new Runnable() {
                        @Override
                        public void run() {
                            item_details_wrapper.setVisibility(View.GONE);
                            fragmentManager.beginTransaction().remove(dis).commit();
                        }
                    }
            );
        }
    }

    /**
     * Hides both toolbars and puts a new SettingsFragment into the settings frame. The fragment
     * gets the content view and the current item_data, so a silent refresh can later update it.
     */
    public void showSettingsPanel(){
        final View details_toolbar = getView().findViewById(R.id.details_toolbar);
        final View details_toolbar_expanded = getView().findViewById(R.id.details_toolbar_expanded);
        details_toolbar.setVisibility(View.GONE);
        details_toolbar_expanded.setVisibility(View.GONE);
        settings_fragment = new SettingsFragment();
        settings_fragment.parent_item_details_wrapper = content;
        settings_fragment.item_data = item_data;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.settings_fragment_frame, settings_fragment);
        transaction.commit();
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                ((ScrollView) content).smoothScrollTo(0,0);
            }
        }, 1);
    }

    /**
     * Called through ItemDetailInterface when the article data changed elsewhere. It reloads
     * without hiding the content.
     */
    @Override
    public void updateItemData(){
        getArticleData(true);
    }

    // handle click listeners
    @Override
    public void onClick(View v) {
        // Needed by the overflow and close cases, which slide the expanded toolbar by one screen
        // width.
        int screen_width = globalsService.getScreenWidth();
        switch (v.getId()) {

            case R.id.back:
                closeWindow();
                break;

            case R.id.button_favourite:
                toggleFavouriteState();
                break;

            case R.id.button_favourite_expanded:
                toggleFavouriteState();
                break;

            case R.id.button_comment:
                showEditCommentBlock();
                break;

            case R.id.button_comment_expanded:
                showEditCommentBlock();
                break;

            case R.id.button_save_comment:
                saveComment();
                break;

            case R.id.edit_comment_close:
                hideEditCommentBlock();
                break;

            case R.id.button_message:
                showSendMessageBlock();
                break;

            case R.id.button_message_expanded:
                showSendMessageBlock();
                break;

            case R.id.send_message_close:
                hideSendMessageBlock();
                break;

            case R.id.button_send_message:
                sendMessage();
                break;

            case R.id.button_translate:
                toggleArticleTranslation();
                break;

            case R.id.button_translate_expanded:
                toggleArticleTranslation();
                break;

            case R.id.button_print:
                printArticle();
                break;

            case R.id.button_print_expanded:
                printArticle();
                break;

            case R.id.button_settings:
                showSettingsPanel();
                break;

            case R.id.button_settings_expanded:
                showSettingsPanel();
                break;

            case R.id.button_toggle_fullscreen:
                ImageButton fullscreen_button = getView().findViewById(R.id.button_toggle_fullscreen);
                View item_list_wrapper = getActivity().findViewById(R.id.item_list_wrapper);
                // Hides or shows the list pane next to the detail, swaps the expand icon and
                // scrolls the content back to the top.
                if(is_fullscreen){
                    is_fullscreen = false;
                    fullscreen_button.setImageResource(R.drawable.ic_expand);
                    item_list_wrapper.setVisibility(View.VISIBLE);
                }else{
                    is_fullscreen = true;
                    fullscreen_button.setImageResource(R.drawable.ic_expand_out);
                    item_list_wrapper.setVisibility(View.GONE);
                }
                content.scrollTo(0,0);
                break;

            // Opens the expanded toolbar by sliding it in from one screen width to the right over
            // 300 ms.
            case R.id.button_overflow:
                final View details_toolbar_expanded = getView().findViewById(R.id.details_toolbar_expanded);
                details_toolbar_expanded.setTranslationX(screen_width);
                details_toolbar_expanded.setVisibility(View.VISIBLE);
                details_toolbar_expanded.animate().setDuration(300).translationX(0);
                break;

            case R.id.close:
                final View close_details_toolbar_expanded = getView().findViewById(R.id.details_toolbar_expanded);
                // Slides the expanded toolbar back out and sets it GONE only when the animation
                // ends, so it stays visible while it moves.
                close_details_toolbar_expanded.animate().setDuration(300).translationX(screen_width).withEndAction(
                        new Runnable() {
                            @Override
                            public void run() {
                                close_details_toolbar_expanded.setVisibility(View.GONE);
                            }
                        }
                );
                break;

            case R.id.article_title:
                try {
                    String article_link = item_data.getString("link");
                    // Tries a browser-specific navigate URI first. If no installed app handles it,
                    // the plain article link is used instead.
                    Uri page = Uri.parse("googlechrome://navigate?url=" + article_link);
                    Intent chrome = new Intent(Intent.ACTION_VIEW, page);
                    if (chrome.resolveActivity(getActivity().getPackageManager()) == null) {
                        chrome.setData(Uri.parse(article_link));
                    }
                    getActivity().startActivity(chrome);
                } catch (JSONException e) {

                }
                break;
        }
    }

    /**
     * WebViewClient for the article WebView. It sends every link tap outside the WebView and
     * reveals the content once a page has loaded.
     */
    private class CustomWebView extends WebViewClient {
        Fragment mCallingContext;

        CustomWebView(Fragment calling_context){
            mCallingContext = calling_context;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from opening the URL itself.
            // GlobalsService.openLink decides where it opens.
            GlobalsService.openLink(url, mCallingContext.getActivity());
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            // After a 300 ms pause the progress bar gives way to the content and toolbar, the view
            // scrolls to the top, and the bundled script is injected before its fullscreen
            // listener is started. The getView check skips all of this if the fragment's view is
            // gone.
            new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(getView() != null) {
                            progressbar.setVisibility(View.GONE);
                            content.setVisibility(View.VISIBLE);
                            custom_toolbar.setVisibility(View.VISIBLE);
                            content.scrollTo(0, 0);

                            GlobalsService.injectScriptFile(view, "js/script.js", mCallingContext.getActivity());
                            view.loadUrl("javascript:setFullscreenListener()");
                        }
                    }
                }, 300);
        }
    }
}
