/*
 * Shows the details of one video item and lets the user act on it. onCreate reads an optional
 * layout id and the item JSON from the arguments. When the default layout is used and that JSON
 * parsed, onViewCreated binds views and listeners and then calls getArticleData. On phones this
 * happens after a slide-in animation; on tablets it happens at once. getArticleData fetches the
 * full article with a Volley GET, and setArticleData fills in metadata, attachments, the user's
 * comment, media tags and a video page in the WebView. The favourite, save-comment and send-mail
 * actions each cancel pending requests under the shared "My Tag" tag before queuing their own, and
 * every callback checks getView() before touching views.
 */
package welnemex.station;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RTVItemDetailFragment extends Fragment implements View.OnClickListener, CustomChromeWebClientInterface {

    /**
     * Shared singleton that supplies API base URLs, shared preferences, the retry policy, the
     * editor action listener and the two-pane flag.
     */
    private GlobalsService globalsService = GlobalsService.getInstance();
    /**
     * Looked up in onViewCreated from the activity's fragment manager. Each request path uses it
     * to clear old network errors and to report new ones.
     */
    private NotificationFragment fragment_notification;
    /**
     * Explicit reference to this fragment, so anonymous classes and adapters can reach it.
     * closeWindow also uses it as the fragment to remove.
     */
    RTVItemDetailFragment dis = this;
    /**
     * Only assigned in onViewCreated. closeWindow relies on it to remove this fragment.
     */
    private FragmentManager fragmentManager;
    /**
     * Parsed from the "item_data_string" argument and stays null if that argument is missing or is
     * not valid JSON. Only its "id" is read, in getArticleData.
     */
    JSONObject passed_item_data;
    /**
     * All bound in onViewCreated. item_details_wrapper is looked up in the activity rather than in
     * this fragment's root view, so the open and close animations move a container that lies
     * outside this fragment.
     */
    View item_details_wrapper,
            item_details_scrollview_wrapper,
            comments_wrapper,
            progressbar,
            nothing_to_display,
            toolbar_right_menu;
    /**
     * Written only by setFavouriteState. toggleFavouriteState reads it to ask the server for the
     * opposite state.
     */
    boolean is_favourite;
    /**
     * Tracks whether the fullscreen button has hidden the activity's item list wrapper. It starts
     * false, with the list visible.
     */
    boolean is_fullscreen = false;
    /**
     * First element of the "data" array from the article read response. setArticleData renders
     * from it.
     */
    JSONObject item_data;
    /**
     * Set in getArticleData from the passed item's "id". It is used as the id in the favourite,
     * comment and mail requests, is compared with the star response, and is sent to the list
     * fragment.
     */
    String article_id;
    CommentsAdapter comments_adapter;
    Universals.AttachmentsAdapter attachments_adapter;
    Universals.MediaTagsAdapter media_tags_adapter;
    RecyclerView attachments_list;
    RecyclerView comments_list;
    RecyclerView media_tags_list;
    InputMethodManager imm;
    EditText edittext_comment;
    EditText edittext_your_email_address;
    EditText edittext_recipients_email_address;
    EditText edittext_message;
    WebView webview;
    CheckBox checkbox_send_article_with_comments;
    ImageButton button_comment;
    /**
     * Kept in a field so that getChromeWebClient can return the same instance the WebView uses.
     */
    WebChromeClient chromeWebClient;
    /**
     * -1 means inflate the default detail layout and run the full setup. Any other layout id is
     * inflated as it is, and onViewCreated then binds nothing.
     */
    int layout_to_inflate = -1;
    /**
     * Filled by setArticleData with one entry per keyword whose metainfo carries a non-empty "tc"
     * value. It is then handed to the media tags adapter.
     */
    ArrayList<Universals.UniversalJSONItem> mediaTagsItems = new ArrayList<>();

    /**
     * Not implemented by this class. setFavouriteState calls a method with the same name on
     * RTVItemListFragment.
     */
    public interface OnFragmentInteractionListener {
        void updateItemFavouriteStateCaller(String article_id, Boolean is_favourite);
        void updateItemFavouriteState(View view, String setFavouriteState);
    }

    /**
     * Both arguments are optional. A JSON parse failure is swallowed, which leaves
     * passed_item_data null and later makes onViewCreated skip all setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("layout_to_inflate")) {
                layout_to_inflate = getArguments().getInt("layout_to_inflate");
            }
            if (getArguments().containsKey("item_data_string")) {
                try {
                    passed_item_data = new JSONObject(getArguments().getString("item_data_string"));
                } catch (JSONException ignored) {}
            }
        }
    }

    /**
     * -1 falls back to R.layout.fragment_item_details_rtv, and any other id is inflated directly.
     * The view is not attached to the container here; the fragment framework attaches it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layout_to_inflate == -1 ? R.layout.fragment_item_details_rtv : layout_to_inflate, container, false);
    }

    /**
     * Binds every view, listener, adapter and WebView setting that the other methods use. It then
     * puts the screen into its loading state and starts data loading in a way that depends on the
     * device mode.
     */
    @Override
    public void onViewCreated(final View root_view, Bundle savedInstanceState) {
        super.onViewCreated(root_view, savedInstanceState);

        // Setup needs both the default layout and parsed item data. If either is absent, no fields
        // are bound and no request is made.
        if (layout_to_inflate == -1 && passed_item_data != null) {
            fragmentManager = getActivity().getSupportFragmentManager();
            View bottom_border = root_view.findViewById(R.id.bottom_border),
                    details_toolbar = root_view.findViewById(R.id.details_toolbar);
            item_details_scrollview_wrapper = root_view.findViewById(R.id.item_details_scrollview_wrapper);
            progressbar = root_view.findViewById(R.id.progressbar);
            toolbar_right_menu = root_view.findViewById(R.id.toolbar_right_menu);
            edittext_comment = root_view.findViewById(R.id.edittext_comment);
            edittext_your_email_address = root_view.findViewById(R.id.edittext_your_email_address);
            edittext_recipients_email_address = root_view.findViewById(R.id.edittext_recipients_email_address);
            edittext_message = root_view.findViewById(R.id.edittext_message);
            checkbox_send_article_with_comments = root_view.findViewById(R.id.checkbox_send_article_with_comments);
            // Used by the hide methods and by sendMessage to close the soft keyboard.
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            webview = root_view.findViewById(R.id.webview);
            // Taken from the activity, not from root_view, because the whole details container is
            // what gets animated in and out.
            item_details_wrapper = getActivity().findViewById(R.id.item_details_wrapper);
            // The notification fragment lives in the activity layout, so it is found through the
            // activity's fragment manager.
            fragment_notification = (NotificationFragment) fragmentManager.findFragmentById(R.id.fragment_notification);
            nothing_to_display = root_view.findViewById(R.id.nothing_to_display);
            attachments_list = root_view.findViewById(R.id.attachments_list);
            comments_wrapper = root_view.findViewById(R.id.comments_wrapper);
            comments_list = root_view.findViewById(R.id.comments_list);
            media_tags_list = root_view.findViewById(R.id.media_tags_list);
            Button button_back = root_view.findViewById(R.id.back);
            button_back.setOnClickListener(this);
            ImageButton button_toggle_fullscreen = root_view.findViewById(R.id.button_toggle_fullscreen);
            button_toggle_fullscreen.setOnClickListener(this);
            ImageButton button_favourite = root_view.findViewById(R.id.button_favourite);
            button_favourite.setOnClickListener(this);
            button_comment = root_view.findViewById(R.id.button_comment);
            button_comment.setOnClickListener(this);
            ImageButton button_message = root_view.findViewById(R.id.button_message);
            button_message.setOnClickListener(this);
            ImageButton button_edit_comment_close = root_view.findViewById(R.id.edit_comment_close);
            button_edit_comment_close.setOnClickListener(this);
            Button button_save_comment = root_view.findViewById(R.id.button_save_comment);
            button_save_comment.setOnClickListener(this);
            ImageButton button_send_message_close = root_view.findViewById(R.id.send_message_close);
            button_send_message_close.setOnClickListener(this);
            Button button_send_message = root_view.findViewById(R.id.button_send_message);
            button_send_message.setOnClickListener(this);
            // Both adapters start with empty lists; updateData later replaces their contents in
            // place.
            attachments_adapter = new Universals.AttachmentsAdapter(dis, new ArrayList<Universals.UniversalJSONItem>());
            // Nested scrolling is turned off so this list scrolls together with the outer
            // ScrollView instead of on its own.
            attachments_list.setNestedScrollingEnabled(false);
            attachments_list.setAdapter(attachments_adapter);
            // Together with an unlimited line count, turning off horizontal scrolling makes long
            // comment text wrap onto new lines.
            edittext_comment.setHorizontallyScrolling(false);
            edittext_comment.setMaxLines(Integer.MAX_VALUE);
            // Both multi-line inputs share the editor action listener supplied by GlobalsService.
            edittext_comment.setOnEditorActionListener(globalsService.getEditorActionListener(getActivity()));
            edittext_message.setHorizontallyScrolling(false);
            edittext_message.setMaxLines(Integer.MAX_VALUE);
            edittext_message.setOnEditorActionListener(globalsService.getEditorActionListener(getActivity()));
            // The custom client reveals the loaded content and injects the page script once the
            // page finishes, so the details stay hidden until then.
            webview.setWebViewClient(new RTVItemDetailFragment.CustomWebView(this));
            // Stored in a field as well as set on the WebView, so getChromeWebClient hands out
            // this exact instance.
            chromeWebClient = new Universals.CustomChromeWebView(this);
            webview.setWebChromeClient(chromeWebClient);
            webview.getSettings().setLoadsImagesAutomatically(true);
            webview.getSettings().setDefaultTextEncodingName("utf-8");
            webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // JavaScript must be on, because onPageFinished injects a script file and then calls
            // setFullscreenListener through a javascript: URL.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setAllowUniversalAccessFromFileURLs(true);
            // Exposes the object to page scripts under the global name "app".
            webview.addJavascriptInterface(new Universals.WebViewJavaScriptInterface(dis), "app");
            comments_adapter = new CommentsAdapter(dis, new ArrayList<Universals.UniversalJSONItem>());
            comments_list.setNestedScrollingEnabled(false);
            comments_list.setAdapter(comments_adapter);
            ((MainActivity) getActivity()).bottom_navigation_enabled = false;
            // The line above turned bottom navigation off, and only getArticleData turns it back
            // on, so on phones it stays off for the whole slide-in animation. Everything except
            // the progress bar is hidden until onPageFinished.
            progressbar.setVisibility(View.VISIBLE);
            item_details_scrollview_wrapper.setVisibility(View.GONE);
            nothing_to_display.setVisibility(View.GONE);
            toolbar_right_menu.setVisibility(View.GONE);

            // In two-pane mode the details sit beside the list, so the fullscreen toggle replaces
            // the back button and there is no slide-in.
            if (globalsService.mTwoPane) {
                // Tablet Mode
                button_toggle_fullscreen.setVisibility(View.VISIBLE);
                // The back button only triggers closeWindow's slide-out, which applies to the
                // phone layout.
                button_back.setVisibility(View.GONE);
                bottom_border.setVisibility(View.VISIBLE);
                details_toolbar.setBackgroundColor(getResources().getColor(R.color.white));
                View seperator_mobile = root_view.findViewById(R.id.seperator_mobile);
                View seperator_tablet = root_view.findViewById(R.id.seperator_tablet);
                seperator_mobile.setVisibility(View.GONE);
                seperator_tablet.setVisibility(View.VISIBLE);
                // Tablet mode also paints the meta block white to match the white toolbar.
                root_view.findViewById(R.id.article_meta_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                // Render data immediately without waiting for an animation
                getArticleData();
            } else {
                // Mobile Mode
                button_toggle_fullscreen.setVisibility(View.GONE);
                // Phone mode shows the back button, hides the bottom border and uses the grayish
                // toolbar instead.
                button_back.setVisibility(View.VISIBLE);
                bottom_border.setVisibility(View.GONE);
                details_toolbar.setBackgroundColor(getResources().getColor(R.color.grayish));
                // Render data only after the open animation is finished
                openRTVItemPage();
            }
        }
    }

    /**
     * Makes the container visible and places it one screen width to the right, for example at
     * x=1080 on a screen 1080 pixels wide. It then animates it to x=0 over 300 ms and only fetches
     * the article when the animation ends.
     */
    public void openRTVItemPage() {
        item_details_wrapper.setVisibility(View.VISIBLE);
        item_details_wrapper.setTranslationX(globalsService.getScreenWidth());
        item_details_wrapper.animate().setDuration(300).translationX(0)
        .withEndAction(new Runnable() {
            @Override
            public void run() {
                getArticleData();
            }
        });
    }

    /**
     * Re-enables bottom navigation, resets the view to its loading state and fetches the full
     * article. The outcome is setArticleData on success, a redirect to authorization on a login
     * error, and showNoResults on any other failure.
     */
    public void getArticleData() {
        ((MainActivity) getActivity()).bottom_navigation_enabled = true;
        // Put back into the loading state in case this runs again while content is already
        // showing.
        progressbar.setVisibility(View.VISIBLE);
        item_details_scrollview_wrapper.setVisibility(View.GONE);
        nothing_to_display.setVisibility(View.GONE);

        // Remove existing network errors
        fragment_notification.removeNetworkErrors();
        // Cancels any request still queued under the shared tag, including favourite, comment or
        // mail requests started earlier from this screen.
        ApplicationController.getInstance().cancelPendingRequests("My Tag");

        // Get parameters
        String id = ""; try {article_id = passed_item_data.getString("id"); id = "&id=" + article_id;} catch (JSONException ignored) {}
        // With an id of 42 this gives "...&full=1&id=42". If the passed item has no "id", the id
        // part stays empty and the URL carries no id parameter.
        String url = globalsService.station_api_url + "?obj=articles&act=read&highlighttopics=1&full=1" + id;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any response, even an error payload, counts as being online.
                        globalsService.offline_mode = false;
                        // The fragment may have been removed while the request was running, in
                        // which case its views must not be touched.
                        if (getView() != null) { // Check if fragment is still in view
                            try {
                                JSONObject response_object = new JSONObject(response);
                                // A body without an "error" key must contain a "data" array. Only
                                // its first item is used, and an empty array throws JSONException,
                                // which leads to showNoResults.
                                if (!response_object.has("error")) {
                                    JSONArray items = response_object.getJSONArray("data");
                                    item_data = (JSONObject) items.get(0);
                                    setArticleData();
                                } else {
                                    // Only this exact error text sends the user to authorization.
                                    // Any other error string shows the empty state.
                                    if (response_object.getString("error").equals("ERR: Login failed")) {
                                        globalsService.goToAuthorizationActivity(getActivity());
                                    } else {
                                        showNoResults();
                                    }
                                }
                            } catch (JSONException e) {
                                // Covers non-JSON bodies and missing or malformed "data".
                                showNoResults();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures mark the app offline, show the empty state and report the
                // Volley error.
                globalsService.offline_mode = true;
                if (getView() != null) { // Check if fragment is still in view
                    showNoResults();
                    fragment_notification.notifyAboutNetworkError(error);
                }
            }
        }) {
        };

        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(globalsService.getRetryPolicy());
        // Uses the shared tag so later actions can cancel this request.
        ApplicationController.getInstance().addToRequestQueue(stringRequest, "My Tag");
    }

    /**
     * Renders item_data into the view. Keys read with getString or getInt are required
     * ("publisheddate", "publishedtime", "feed_title", "title", "starred", "mediatype_id",
     * "link"). If one is missing, the outer catch skips every later step, including loading the
     * video.
     */
    public void setArticleData() {
        try {
            ((TextView) getView().findViewById(R.id.article_datetime)).setText(item_data.getString("publisheddate").replace("-", ".") + " " + item_data.getString("publishedtime"));
            ((TextView) getView().findViewById(R.id.article_source)).setText(item_data.getString("feed_title"));
            // "auditorium" is optional and shows as "0" when absent.
            TextView views = getView().findViewById(R.id.article_views);
            if (item_data.has("auditorium")) {
                views.setText(item_data.getString("auditorium"));
            } else {
                views.setText("0");
            }

            // Each attachment object is serialized back to a string and keyed by its index, for
            // example "0", "1". The list is only made visible when at least one attachment exists.
            if (item_data.has("attachments")) {
                JSONArray attachments = item_data.getJSONArray("attachments");
                if (attachments.length() > 0) {
                    ArrayList<Universals.UniversalJSONItem> n_items = new ArrayList<Universals.UniversalJSONItem>();
                    for (int i = 0; i < attachments.length(); i++) {
                        JSONObject attachment = attachments.getJSONObject(i);
                        n_items.add(new Universals.UniversalJSONItem(String.valueOf(i), attachment.toString()));
                    }
                    attachments_adapter.updateData(n_items);
                    attachments_list.setVisibility(View.VISIBLE);
                }
            }

            ((TextView) getView().findViewById(R.id.article_title)).setText(item_data.getString("title"));

            // "starred" must be an integer, and only 1 counts as favourite. Either branch also
            // notifies the list fragment through setFavouriteState.
            if (item_data.getInt("starred") == 1) {
                setFavouriteState(true);
            } else {
                setFavouriteState(false);
            }

            // Only called when the key is present. updateComment itself hides the comments block
            // for an empty string.
            if (item_data.has("customercomment")) {
                updateComment(item_data.getString("customercomment"));
            }

            // Update edit block
            button_comment.setVisibility(View.GONE);
            // This inner try keeps a bad or missing permissions configuration from aborting the
            // rest of the rendering.
            try {
                // The stored configuration is a JSON string. The fallback "default" is not valid
                // JSON, so without a saved configuration the parse throws and the comment button
                // stays hidden.
                JSONObject configuration = new JSONObject(globalsService.sharedPreferences.getString("configuration", "default"));
                JSONObject permissions = configuration.getJSONObject("permissions");

                // The comment button shows only when the permission key exists and equals 1. Its
                // input is pre-filled with the current comment, or with an empty string when there
                // is none.
                if (permissions.has("canaddeditowncomment") && permissions.getInt("canaddeditowncomment") == 1) {
                    edittext_comment.setText(item_data.optString("customercomment"));
                    button_comment.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
            }

            // Hidden by default and shown again only if at least one keyword yields a media tag.
            getView().findViewById(R.id.tags_wrapper).setVisibility(View.GONE);
            Boolean has_enabled_tags = false;

            // If article has keywords with media tags - display them
            if (item_data.has("keywords")) {
                // Every keyword must have a "name", or the outer catch aborts the rest of the
                // rendering.
                JSONArray keywords = item_data.getJSONArray("keywords");
                if (keywords.length() > 0) {
                    for (int i = 0; i < keywords.length(); i++) {
                        JSONObject keyword = keywords.getJSONObject(i);
                        String name = keyword.getString("name");
                        if (keyword.has("metainfo")) {
                            String metainfo = keyword.getString("metainfo");
                            // "metainfo" is itself a JSON string. Empty values and the literal
                            // text "null" are skipped before parsing.
                            if (!metainfo.equals("") && !metainfo.equals("null")) {
                                JSONObject metainfo_object = new JSONObject(metainfo);
                                if (metainfo_object.has("tc")) {
                                    String tc = metainfo_object.getString("tc");
                                    // A keyword becomes a media tag only when its metainfo has a
                                    // "tc" value that is neither empty nor "null". The item pairs
                                    // the keyword name with that value.
                                    if (!tc.equals("") && !tc.equals("null")) {
                                        has_enabled_tags = true;
                                        mediaTagsItems.add(new Universals.UniversalJSONItem(name, tc));
                                    }
                                }
                            }
                        }
                    }

                    if (has_enabled_tags) {
                        // The adapter is given the WebView as well as the tag list.
                        media_tags_adapter = new Universals.MediaTagsAdapter(dis, mediaTagsItems, webview);
                        media_tags_list.setNestedScrollingEnabled(false);
                        media_tags_list.setAdapter(media_tags_adapter);
                        getView().findViewById(R.id.tags_wrapper).setVisibility(View.VISIBLE);
                    }
                }
            }

            // Stays empty unless mediatype_id is exactly "2". In that case CSS forces the video
            // controls panel to stay displayed and fully opaque.
            String meta = "";

            if (item_data.getString("mediatype_id").equals("2")) {
                meta = "<style>video::-webkit-media-controls-panel {display: flex !important;opacity: 1 !important;}</style>";
            }

            // Joins the video base URL with the item's "link" and HTML-escapes the result so it
            // cannot break out of the quoted src attribute; for example "a&b.mp4" becomes
            // "a&amp;b.mp4".
            String video_src = TextUtils.htmlEncode(globalsService.station_video_url + "/" + item_data.getString("link"));
            // A margin-free body holding a single full-size MP4 video element with controls. Its
            // id "videoContainer" is fixed in this markup.
            String html_string = "<body style='margin: 0px; padding: 0px;'>" + meta + "<video id=\"videoContainer\" controls=\"controls\" controlsList=\"nodownload\" height=\"100%\" width=\"100%\"><source src=\"" + video_src + "\" type=\"video/mp4\"></video></body>";
            // Loads the markup directly as UTF-8 HTML. onPageFinished then reveals the content and
            // injects the script.
            webview.loadData(html_string, "text/html; charset=utf-8", "utf-8");

        } catch (JSONException e) {
        }
    }

    /**
     * Shows the comment as the only row in the comments list, or hides the whole block when the
     * text is empty. The local item_data shadows the field and only wraps the comment in the shape
     * CommentsAdapter expects.
     */
    public void updateComment(String comment) {
        if (comment.length() > 0) {
            ArrayList<Universals.UniversalJSONItem> n_items = new ArrayList<Universals.UniversalJSONItem>();
            try {
                JSONObject item_data = new JSONObject();
                item_data.put("customercomment", comment);
                n_items.add(new Universals.UniversalJSONItem(String.valueOf(0), item_data.toString()));
                comments_adapter.updateData(n_items);

                comments_wrapper.setVisibility(View.VISIBLE);
            } catch (JSONException ignored) {
            }
        } else {
            comments_wrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Used for every load failure. The details scroll view stays hidden.
     */
    public void showNoResults() {
        progressbar.setVisibility(View.GONE);
        nothing_to_display.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the toolbar for the comment editor. The scroll to the top is posted with a 100 ms
     * delay on the main-thread Handler, so it runs after the visibility change has been queued.
     */
    public void showEditCommentBlock() {
        View details_toolbar = getView().findViewById(R.id.details_toolbar),
                edit_comment_wrapper = getView().findViewById(R.id.edit_comment_wrapper);
        details_toolbar.setVisibility(View.GONE);
        edit_comment_wrapper.setVisibility(View.VISIBLE);
        // Scroll page to top
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ScrollView) item_details_scrollview_wrapper).smoothScrollTo(0, 0);
            }
        }, 100);
    }

    /**
     * Same pattern as showEditCommentBlock, but it reveals the send-message form.
     */
    public void showSendMessageBlock() {
        View details_toolbar = getView().findViewById(R.id.details_toolbar),
                send_message_wrapper = getView().findViewById(R.id.send_message_wrapper);
        details_toolbar.setVisibility(View.GONE);
        send_message_wrapper.setVisibility(View.VISIBLE);
        // Scroll page to top
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ScrollView) item_details_scrollview_wrapper).smoothScrollTo(0, 0);
            }
        }, 100);
    }

    /**
     * Restores the toolbar, clears focus and closes the keyboard. The text in the comment box is
     * kept.
     */
    public void hideEditCommentBlock() {
        View details_toolbar = getView().findViewById(R.id.details_toolbar),
                edit_comment_wrapper = getView().findViewById(R.id.edit_comment_wrapper);
        details_toolbar.setVisibility(View.VISIBLE);
        edit_comment_wrapper.setVisibility(View.GONE);
        edittext_comment.clearFocus();
        imm.hideSoftInputFromWindow(edittext_comment.getWindowToken(), 0);
    }

    /**
     * Each of the three inputs loses focus before the keyboard is hidden. Their contents are left
     * as they are.
     */
    public void hideSendMessageBlock() {
        View details_toolbar = getView().findViewById(R.id.details_toolbar),
                send_message_wrapper = getView().findViewById(R.id.send_message_wrapper);
        details_toolbar.setVisibility(View.VISIBLE);
        send_message_wrapper.setVisibility(View.GONE);
        edittext_your_email_address.clearFocus();
        edittext_recipients_email_address.clearFocus();
        edittext_message.clearFocus();
        imm.hideSoftInputFromWindow(edittext_message.getWindowToken(), 0);
    }

    /**
     * Asks the server to flip the star state and swaps the button for a spinner while waiting.
     * When is_favourite is true the request sends enabled=0 and expects state "0"; when it is
     * false it sends enabled=1 and expects "1".
     */
    public void toggleFavouriteState() {
        final View favourite_progressbar = getView().findViewById(R.id.favourite_progressbar);
        final View button_favourite = getView().findViewById(R.id.button_favourite);

        favourite_progressbar.setVisibility(View.VISIBLE);
        button_favourite.setVisibility(View.GONE);

        // Remove notifications and network errors
        fragment_notification.removeNotificationById("generic_action_unsuccessful");
        fragment_notification.removeNetworkErrors();
        // Cancels any other request still pending under the shared tag before this one is queued.
        ApplicationController.getInstance().cancelPendingRequests("My Tag");

        // Get parameters
        String id = "&id=" + article_id;
        String enabled = "&enabled=" + (is_favourite ? "0" : "1");
        // Captured before the request, so the UI is set to the state that was actually requested,
        // even if is_favourite changes meanwhile.
        String favourite_state = is_favourite ? "0" : "1";
        String url = globalsService.station_api_url + "?obj=star&act=setstar" + id + enabled;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        globalsService.offline_mode = false;
                        if (getView() != null) { // Check if fragment is still in view
                            // The server signals success by echoing the article id as the whole
                            // body. Any other body leaves the state unchanged and shows the
                            // generic failure notice.
                            if (response.equals(article_id)) {
                                if (favourite_state.equals("1")) {
                                    setFavouriteState(true);
                                } else {
                                    setFavouriteState(false);
                                }
                            } else {
                                fragment_notification.setNotification("generic_action_unsuccessful", "error", getResources().getString(R.string.generic_action_unsuccessful));
                            }
                            // The spinner and button are restored in both outcomes.
                            favourite_progressbar.setVisibility(View.GONE);
                            button_favourite.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                globalsService.offline_mode = true;
                if (getView() != null) { // Check if fragment is still in view
                    // On a transport error the star state is left as it was.
                    favourite_progressbar.setVisibility(View.GONE);
                    button_favourite.setVisibility(View.VISIBLE);
                    // Notify User
                    fragment_notification.notifyAboutNetworkError(error);
                }
            }
        }) {
        };

        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(stringRequest, "My Tag");
    }

    /**
     * Stores the flag and sets the filled gold star or the outline light-gray star. It then pushes
     * the new state to the list fragment in item_list_frame, which must exist and be an
     * RTVItemListFragment for the cast and call to work.
     */
    public void setFavouriteState(boolean status) {
        ImageButton button_favourite = getView().findViewById(R.id.button_favourite);
        if (status) {
            is_favourite = true;
            button_favourite.setImageResource(R.drawable.ic_star_full);
            button_favourite.setColorFilter(ContextCompat.getColor(getContext(), R.color.gold), PorterDuff.Mode.SRC_IN);
        } else {
            is_favourite = false;
            button_favourite.setImageResource(R.drawable.ic_star);
            button_favourite.setColorFilter(ContextCompat.getColor(getContext(), R.color.lightGray), PorterDuff.Mode.SRC_IN);
        }
        RTVItemListFragment itemListFragment = (RTVItemListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame);
        itemListFragment.updateItemFavouriteStateCaller(article_id, is_favourite);
    }

    /**
     * Posts the edited comment as the form field "body". On any HTTP success the comment is shown
     * locally and the editor closes; the response body is not inspected.
     */
    public void saveComment() {
        final View save_comment_progressbar = getView().findViewById(R.id.save_comment_progressbar),
                button_save_comment = getView().findViewById(R.id.button_save_comment);

        save_comment_progressbar.setVisibility(View.VISIBLE);
        button_save_comment.setVisibility(View.GONE);

        // Remove notifications and network errors
        fragment_notification.removeNetworkErrors();
        ApplicationController.getInstance().cancelPendingRequests("My Tag");

        // Get parameters
        String id = "&id=" + article_id;
        String url = globalsService.station_api_url + "?obj=articles&act=editcomment" + id;
        // Read once before the request, so the comment shown afterwards is exactly the text that
        // was sent.
        final String comment = edittext_comment.getText().toString();

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        globalsService.offline_mode = false;
                        if (getView() != null) { // Check if fragment is still in view
                            save_comment_progressbar.setVisibility(View.GONE);
                            button_save_comment.setVisibility(View.VISIBLE);
                            // Updates the view from the sent text without fetching the article
                            // again.
                            updateComment(comment);
                            hideEditCommentBlock();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                globalsService.offline_mode = true;
                if (getView() != null) { // Check if fragment is still in view
                    save_comment_progressbar.setVisibility(View.GONE);
                    button_save_comment.setVisibility(View.VISIBLE);
                    // Notify User
                    fragment_notification.notifyAboutNetworkError(error);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns an empty header map, so the request carries no extra headers.
                return new LinkedHashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("body", comment);
                return params;
            }

        };

        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(stringRequest, "My Tag");
    }

    // Encodes a value for use in a URL query string, spaces as %20
    private static String encodeQueryValue(String value) {
        // UTF-8 is always supported, so the catch only returns the raw value as a fallback. For
        // example "a b+c" is encoded to "a+b%2Bc" and then becomes "a%20b%2Bc".
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public void sendMessage() {
        final String receiver_email = edittext_recipients_email_address.getText().toString();

        if (receiver_email.length() >= 5) {
            final View send_message_progressbar = getView().findViewById(R.id.send_message_progressbar),
                    button_send_message = getView().findViewById(R.id.button_send_message);

            send_message_progressbar.setVisibility(View.VISIBLE);
            button_send_message.setVisibility(View.GONE);

            // Remove notifications and network errors
            fragment_notification.removeNetworkErrors();
            ApplicationController.getInstance().cancelPendingRequests("My Tag");

            // Get parameters
            String id = "&id=" + article_id;
            // User-entered values are encoded so spaces, '&' and '=' cannot split or inject query
            // parameters.
            String sender_email = "&senderemail=" + encodeQueryValue(edittext_your_email_address.getText().toString());
            String receiver_email_encoded = "&email=" + encodeQueryValue(receiver_email);
            String comment = "&comment=" + encodeQueryValue(edittext_message.getText().toString());
            // The checkbox maps to 1 or 0 and decides whether the user's comment is sent along.
            String include_comments = "&showusercomment=" + (checkbox_send_article_with_comments.isChecked() ? "1" : "0");
            String url = globalsService.station_api_url +
                    "?obj=mail&act=send" +
                    id + sender_email +
                    receiver_email_encoded +
                    comment +
                    include_comments;

            // Focus is cleared and the keyboard hidden before sending, but the form stays open
            // until the success popup is confirmed.
            edittext_your_email_address.clearFocus();
            edittext_recipients_email_address.clearFocus();
            edittext_message.clearFocus();
            imm.hideSoftInputFromWindow(edittext_message.getWindowToken(), 0);

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            globalsService.offline_mode = false;
                            if (getView() != null) { // Check if fragment is still in view
                                send_message_progressbar.setVisibility(View.GONE);
                                button_send_message.setVisibility(View.VISIBLE);
                                // On success a popup names the recipient, and its OK callback
                                // closes the send form. The activity must host a
                                // PopupNotificationFragment at this id.
                                PopupNotificationFragment popup_notification_fragment = (PopupNotificationFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_popup_notification);
                                popup_notification_fragment.setOkCallback(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideSendMessageBlock();
                                    }
                                });
                                popup_notification_fragment.setMessage(getResources().getString(R.string.article_successfully_sent_to) + " " + receiver_email);
                                popup_notification_fragment.openWindow();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    globalsService.offline_mode = true;
                    if (getView() != null) { // Check if fragment is still in view
                        send_message_progressbar.setVisibility(View.GONE);
                        button_send_message.setVisibility(View.VISIBLE);
                        // Notify User
                        fragment_notification.notifyAboutNetworkError(error);
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // No extra headers are added.
                    return new LinkedHashMap<>();
                }

                @Override
                protected Map<String, String> getParams() {
                    // The map is empty; for a GET Volley sends no body, so all data travels in the
                    // URL.
                    return new HashMap<>();
                }

            };

            // Add the request to the RequestQueue.
            stringRequest.setRetryPolicy(globalsService.getRetryPolicy());
            ApplicationController.getInstance().addToRequestQueue(stringRequest, "My Tag");
        }
    }

    /**
     * Hands out the same chrome client that was set on the WebView.
     */
    @Override
    public WebChromeClient getChromeWebClient() {
        return chromeWebClient;
    }

    /**
     * Reverses openRTVItemPage by sliding the container one screen width to the right over 300 ms.
     * Only after the animation does it hide the container and remove this fragment, so the slide
     * stays visible.
     */
    public void closeWindow() {
        item_details_wrapper.animate().setDuration(300).translationX(globalsService.getScreenWidth()).withEndAction(new Runnable() {
            @Override
            public void run() {
                item_details_wrapper.setVisibility(View.GONE);
                fragmentManager.beginTransaction().remove(dis).commit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One listener serves every button, dispatched by view id.
        switch (v.getId()) {
            case R.id.back:
                closeWindow();
                break;
            case R.id.button_toggle_fullscreen:
                ImageButton button_toggle_fullscreen = getView().findViewById(R.id.button_toggle_fullscreen);
                View item_list_wrapper = getActivity().findViewById(R.id.item_list_wrapper);
                // Each press flips the state, swaps the icon and shows or hides the activity's
                // list wrapper. Either way the details jump back to the top.
                if (is_fullscreen) {
                    is_fullscreen = false;
                    button_toggle_fullscreen.setImageResource(R.drawable.ic_expand);
                    item_list_wrapper.setVisibility(View.VISIBLE);
                } else {
                    is_fullscreen = true;
                    button_toggle_fullscreen.setImageResource(R.drawable.ic_expand_out);
                    item_list_wrapper.setVisibility(View.GONE);
                }
                item_details_scrollview_wrapper.scrollTo(0, 0);
                break;
            case R.id.button_favourite:
                toggleFavouriteState();
                break;
            case R.id.button_comment:
                showEditCommentBlock();
                break;
            case R.id.button_message:
                showSendMessageBlock();
                break;
            case R.id.edit_comment_close:
                hideEditCommentBlock();
                break;
            case R.id.button_save_comment:
                saveComment();
                break;
            case R.id.send_message_close:
                hideSendMessageBlock();
                break;
            case R.id.button_send_message:
                sendMessage();
                break;
        }
    }

    /**
     * Keeps link navigation inside this WebView and finishes the reveal once a page has loaded.
     */
    private class CustomWebView extends WebViewClient {

        Fragment mCallingContext;

        CustomWebView(Fragment context) {
            mCallingContext = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only once the page has loaded are the toolbar menu and details shown and the
            // progress bar hidden. The script from assets "js/script.js" is injected before
            // setFullscreenListener is called, since that call follows the injection.
            if (getView() != null) { // Check if fragment is still in view
                toolbar_right_menu.setVisibility(View.VISIBLE);
                item_details_scrollview_wrapper.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                GlobalsService.injectScriptFile(view, "js/script.js", mCallingContext.getActivity());
                view.loadUrl("javascript:setFullscreenListener()");
            }
        }
    }

    /**
     * Renders comment rows from items whose JSON holds "customercomment". The fragment only ever
     * gives it zero or one item.
     */
    public static class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
        private ArrayList<Universals.UniversalJSONItem> mItems;
        private final Fragment mCallingContext;

        CommentsAdapter(Fragment context, ArrayList<Universals.UniversalJSONItem> items) {
            mItems = items;
            mCallingContext = context;
        }

        @Override
        public RTVItemDetailFragment.CommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_item, parent, false);
            return new RTVItemDetailFragment.CommentsAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RTVItemDetailFragment.CommentsAdapter.ViewHolder holder, final int position) {
            try {
                // The item is stored as the row's tag, so other code can read it from the view.
                holder.itemView.setTag(mItems.get(position));
                View view = holder.itemView;
                // A row whose JSON cannot be parsed, or lacks the key, keeps whatever text the
                // recycled view already showed.
                JSONObject item_data = new JSONObject(mItems.get(position).getJSONData());
                ((TextView) view.findViewById(R.id.title)).setText(item_data.getString("customercomment"));
            } catch (JSONException ignored) {
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Replaces the contents of the list passed to the constructor and redraws all rows.
         */
        void updateData(ArrayList<Universals.UniversalJSONItem> new_items) {
            mItems.clear();
            mItems.addAll(new_items);
            notifyDataSetChanged();
        }

        /**
         * Holds no view references; onBindViewHolder looks the title up on each bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            ViewHolder(View view) {
                super(view);
            }
        }
    }
}
