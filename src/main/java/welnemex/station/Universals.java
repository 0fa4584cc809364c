/*
 * Provides the pieces the app's fragments use to show an article: a JavaScript bridge and a chrome
 * client that together show a WebView's fullscreen view in a dialog and close it, RecyclerView
 * adapters for tags, timestamped media tags, printout attachments and nested checkbox lists, and
 * an id-plus-data item they all bind from. Adapters parse each row's data string when the row is
 * bound. They also keep the Fragment they were built with and cast it to SettingsFragment,
 * CustomChromeWebClientInterface or CustomCheckableListInterface, so the hosting fragment must
 * implement whichever the adapter uses. Tag edits and PDF lookups go out as Volley GET requests on
 * the app's shared queue, and their callbacks touch views only while the fragment still has a
 * view.
 */
package welnemex.station;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static nested classes and has no state of its own.
 */
public class Universals {

    public static class WebViewJavaScriptInterface {

        private Context context;
        /**
         * The fragment that the fullscreen close is routed to; it is cast to
         * CustomChromeWebClientInterface each time fullscreenChanged runs.
         */
        private Fragment mCallingContext;

        public WebViewJavaScriptInterface(Fragment context) {
            // The context is read once, here, so building this while the fragment is detached
            // leaves it null.
            this.context = context.getContext();
            mCallingContext = context;
        }

        /*
         * Called from the page's JavaScript when the fullscreen state changes.
         */
        @JavascriptInterface
        public void fullscreenChanged(String action) {
            // Any value other than "on" closes fullscreen, and "on" does nothing. The casts
            // require the fragment to implement CustomChromeWebClientInterface and its chrome
            // client to be a CustomChromeWebView, or a ClassCastException is thrown. This runs on
            // the bridge's thread, so the close is posted to the main thread.
            if (!action.equals("on")){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((CustomChromeWebView) ((CustomChromeWebClientInterface) mCallingContext).getChromeWebClient()).closeFullscreen();
                    }
                });
            }
        }

    }

    /**
     * Moves a page's fullscreen custom view out of the layout and into a full-screen Dialog. It
     * keeps the callback that WebView must be given when that view goes away.
     */
    public static class CustomChromeWebView extends WebChromeClient {
        Fragment mCallingContext;
        /**
         * Set by onShowCustomView. closeFullscreen takes a non-null value to mean a dialog was
         * shown.
         */
        WebChromeClient.CustomViewCallback fullscreen_dialog_closing_context;
        Dialog fullscreen_dialog;

        CustomChromeWebView(Fragment callingContext) {
            mCallingContext = callingContext;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // The platform's black, title-less fullscreen theme makes the dialog cover the whole
            // screen. getContext must be non-null here, so the fragment has to be attached when
            // the page enters fullscreen.
            fullscreen_dialog = new Dialog(mCallingContext.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            fullscreen_dialog_closing_context = callback;
            // The custom view is painted black so no other colour shows in the area it doesn't
            // fill.
            view.setBackgroundColor(mCallingContext.getResources().getColor(R.color.black));
            fullscreen_dialog.setContentView(view);
            // Every key is consumed because onKey returns true, so the dialog's default
            // back-to-cancel never runs. Back goes through closeFullscreen instead, which also
            // tells WebView the view is hidden.
            fullscreen_dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        closeFullscreen();
                    }
                    // Returning true for all keys also means volume and other keys never reach the
                    // dialog's default handling.
                    return true;
                }
            });
            fullscreen_dialog.show();
        }
        /**
         * Nothing extra happens here when the page leaves fullscreen. The dialog is closed only by
         * closeFullscreen, reached from the back key or from
         * WebViewJavaScriptInterface.fullscreenChanged.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }
        /**
         * Notifies WebView through the saved callback before dismissing the dialog that holds the
         * view. When no fullscreen view has been shown yet, the callback is null and nothing
         * happens.
         */
        public void closeFullscreen(){
            if (fullscreen_dialog_closing_context != null){
                fullscreen_dialog_closing_context.onCustomViewHidden();
                fullscreen_dialog.dismiss();
            }
        }
    }

    /**
     * Lists an article's tags, each with a sentiment button and a delete button. Only tags whose
     * id appears as a keywordid in tag_data can be edited or removed; all others are shown
     * read-only.
     */
    public static class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.ViewHolder> {

        private ArrayList<UniversalJSONItem> mItems;
        private final Fragment mCallingContext;
        /**
         * Objects that each carry a keywordid string. Each row's tag id is matched against them to
         * decide whether the row is editable.
         */
        private JSONArray tag_data;

        TagsAdapter(Fragment callingContext, ArrayList<UniversalJSONItem> items, JSONArray tag_data) {
            this.mCallingContext = callingContext;
            this.mItems = items;
            this.tag_data = tag_data;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View rowView = inflater.inflate(R.layout.tags_list_item, parent, false);
            return new ViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(@NonNull TagsAdapter.ViewHolder holder, final int position) {
            try {

                holder.itemView.setTag(mItems.get(position));
                View v = holder.itemView;

                final ImageButton button = v.findViewById(R.id.button_delete);
                final ImageButton button_tag_type = v.findViewById(R.id.button_tag_type);

                // Each item's JSON needs name, sentiment_value and id. A missing key throws before
                // any view is changed, and the catch below swallows it, so a recycled row keeps
                // showing what it bound before.
                final JSONObject item_data = new JSONObject(mItems.get(position).getJSONData());
                String tag_name = GlobalsService.stripHtml(item_data.getString("name"));
                final Integer tag_sentiment = item_data.getInt("sentiment_value");
                Boolean own_tag = false;
                // The id is read as a string so it can be compared with keywordid. getString turns
                // an integer id of 42 into "42", which matches a keywordid of "42".
                final String tag_id = item_data.getString("id");
                // Linear scan of tag_data for every bound row; the first match is enough.
                for (int i = 0; i < tag_data.length(); i++){
                    if (tag_data.getJSONObject(i).getString("keywordid").equals(tag_id)){
                        own_tag = true;
                        break;
                    }
                }

                final View.OnClickListener deleteTagOnClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the one captured when this row was bound; removeTag
                        // takes the row's item at tap time.
                        removeTag(item_data, mCallingContext, position);
                    }
                };
                final View.OnClickListener tagTypeOnClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeSentiment(item_data, button_tag_type, mCallingContext);
                    }
                };
                // Listeners are replaced on every bind, so a recycled holder never keeps the
                // callbacks of the tag it showed before.
                button.setOnClickListener(deleteTagOnClick);
                button_tag_type.setOnClickListener(tagTypeOnClick);

                TextView title = holder.itemView.findViewById(R.id.title);
                title.setText(tag_name);
                updateVisualTag(button_tag_type, tag_sentiment, mCallingContext);
                // Both controls are reset to read-only before the ownership check, because a
                // recycled holder may still be enabled from an owned tag.
                button_tag_type.setEnabled(false);
                button.setVisibility(View.GONE);
                if (own_tag){
                    button_tag_type.setEnabled(true);
                    button.setVisibility(View.VISIBLE);
                }else{
                    button_tag_type.setEnabled(false);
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
         * Appends rather than replaces. To replace the contents, call clearListData first, as
         * removeTag does.
         */
        void updateData(ArrayList<UniversalJSONItem> itemsList) {
            mItems.addAll(itemsList);
            notifyDataSetChanged();
        }

        /**
         * Empties the list without notifying the RecyclerView. The change appears at the next
         * notify, such as the one in updateData.
         */
        void clearListData() {
            mItems.clear();
        }



        /**
         * Asks the station API to detach this tag from the article held by the fragment, which
         * must be a SettingsFragment. The row is dropped locally only when the reply is exactly
         * "1". Other replies are parsed as JSON: an error of "ERR: Login failed" sends the user to
         * authorization, and every other reply is ignored.
         */
        void removeTag(final JSONObject item_data, final Fragment fragment, final int position){
            // The item is fetched now, at tap time, so the response handler can later remove it by
            // identity rather than by index.
            final UniversalJSONItem item = mItems.get(position);
            final String article_id;
            final String tag_id;
            try {
                article_id = ((SettingsFragment) fragment).item_data.getString("id");
                // getInt accepts 42 or the string "42" and gives "42" either way. A non-numeric id
                // throws, and the request is never sent.
                tag_id = String.valueOf(item_data.getInt("id"));
                String article_id_parameter = "&id=" + article_id;
                String tag_id_parameter = "&tagid=" + tag_id;
                // The ids are appended unencoded. With article 7 and tag 42 the query becomes
                // ?obj=articles&act=removetag&id=7&tagid=42.
                String url = GlobalsService.getInstance().station_api_url +
                        "?obj=articles&act=removetag" +
                        article_id_parameter +
                        tag_id_parameter;
                StringRequest removeTagRequest = new StringRequest(Request.Method.GET, url,
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Any reply, even an error body, shows the server is reachable, so
                                // offline mode is cleared before the view check.
                                GlobalsService.getInstance().offline_mode = false;
                                // getView is null once the fragment's view is destroyed. The reply
                                // is then dropped, but offline_mode has already been updated.
                                if (fragment.getView() != null) {
                                    try {
                                        if (response.equals("1")) {
                                            // The tapped item is removed, not its old position,
                                            // since an earlier removal may have shifted it.
                                            // Removing first, then cloning, clearing and re-adding
                                            // makes updateData call notifyDataSetChanged. Every
                                            // row then rebinds, and the click listeners, which
                                            // capture position at bind time, get the shifted
                                            // positions. The clone is required because
                                            // clearListData empties mItems itself.
                                            mItems.remove(item);
                                            ArrayList<UniversalJSONItem> current_items = (ArrayList<UniversalJSONItem>)mItems.clone();
                                            clearListData();
                                            updateData(current_items);
                                            ((SettingsFragment) fragment).updateItemData();
                                        }else {
                                            // A reply that is neither "1" nor a JSON object throws
                                            // here and is dropped by the catch below.
                                            JSONObject responseObj = new JSONObject(response);
                                            if (responseObj.has("error")){
                                                if (responseObj.getString("error").equals("ERR: Login failed")){
                                                    GlobalsService.getInstance().goToAuthorizationActivity(fragment.getActivity());
                                                }
                                            }
                                        }
                                    }
                                    catch (JSONException e) {
                                    }
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Every Volley error, including an HTTP error status, switches on
                                // offline mode.
                                GlobalsService.getInstance().offline_mode = true;
                                if (fragment.getView() != null) {
                                    ((SettingsFragment) fragment).fragment_notification.notifyAboutNetworkError(error);
                                }
                            }

                        }) {
                };
                // Uses the same shared retry policy as the other requests in this file.
                removeTagRequest.setRetryPolicy(GlobalsService.getInstance().getRetryPolicy());
                ApplicationController.getInstance().addToRequestQueue(removeTagRequest,
                        "My Tag");
            } catch (JSONException e) {
            }
        }

        /**
         * Moves the tag one step along the sentiment cycle and sends the new value to the API.
         * Only after an empty reply does it store the value in item_data and recolour the button.
         * A tag with effectiveness 1 is left alone and no request is made.
         */
        void changeSentiment(final JSONObject item_data, final ImageButton button_tag_type, final Fragment fragment){
            final String article_id;
            final String tag_id;
            try {
                // effectiveness is required. If it is missing, the JSONException is printed and
                // the tap does nothing.
                if (item_data.getInt("effectiveness") == 1){
                    return;
                }
                int current_sentiment_value = item_data.getInt("sentiment_value");
                // Cycle the sentiment: 0 -> 12 -> 11 -> 10 -> 0
                Integer new_sentiment_value = 0;
                // Any value outside 0, 10, 11 and 12 falls through with new_sentiment_value still
                // 0, so an unknown sentiment is reset to 0.
                switch (current_sentiment_value) {
                    case 0:
                        new_sentiment_value = 12;
                        break;
                    case 10:
                        new_sentiment_value = 0;
                        break;
                    case 11:
                        new_sentiment_value = 10;
                        break;
                    case 12:
                        new_sentiment_value = 11;
                        break;
                }
                article_id = ((SettingsFragment) fragment).item_data.getString("id");
                tag_id = String.valueOf(item_data.getInt("id"));
                String article_id_parameter = "&id=" + article_id;
                String tag_id_parameter = "&tagid=" + tag_id;
                String sentiment_id_parameter = "&sentiment_id=" + new_sentiment_value;
                // Final copy so the response listener below can capture the chosen value.
                final Integer finalNew_sentiment_value = new_sentiment_value;
                // For article 7 and tag 42 currently at 0, the query becomes
                // ?obj=articles&act=edittag&id=7&tagid=42&sentiment_id=12.
                String url = GlobalsService.getInstance().station_api_url +
                        "?obj=articles&act=edittag" +
                        article_id_parameter +
                        tag_id_parameter +
                        sentiment_id_parameter;
                StringRequest editTagRequest = new StringRequest(Request.Method.GET, url,
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                GlobalsService.getInstance().offline_mode = false;
                                if (fragment.getView() != null) {
                                    try {
                                        // This endpoint signals success with an empty body, unlike
                                        // removetag's "1".
                                        if (response.equals("")) {
                                            // item_data is the same object the row's click
                                            // listener captured, so updating it in place makes the
                                            // next tap continue from here, for example from 12 to
                                            // 11.
                                            item_data.put("sentiment_value", finalNew_sentiment_value);
                                            ((SettingsFragment) fragment).updateItemData();
                                            updateVisualTag(button_tag_type, finalNew_sentiment_value, mCallingContext);
                                        }else {
                                            JSONObject responseObj = new JSONObject(response);
                                            if (responseObj.has("error")){
                                                if (responseObj.getString("error").equals("ERR: Login failed")){
                                                    GlobalsService.getInstance().goToAuthorizationActivity(fragment.getActivity());
                                                }
                                            }
                                        }
                                    }
                                    catch (JSONException e) {
                                        System.out.println(e);
                                    }
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                GlobalsService.getInstance().offline_mode = true;
                                if (fragment.getView() != null) {
                                    ((SettingsFragment) fragment).fragment_notification.notifyAboutNetworkError(error);
                                }
                            }

                        }) {
                };
                editTagRequest.setRetryPolicy(GlobalsService.getInstance().getRetryPolicy());
                ApplicationController.getInstance().addToRequestQueue(editTagRequest,
                        "My Tag");
            } catch (JSONException e) {
                System.out.println(e);
            }
        }

        /**
         * Maps sentiment to a look: 0 is a gray tag, 10 red, 11 green, and 12 the neutral icon in
         * black. Any other value leaves the icon and tint unchanged, which on a recycled row means
         * the previous tag's look. A null value throws NullPointerException when the switch
         * unboxes it.
         */
        void updateVisualTag(ImageButton button, Integer tag_sentiment, Fragment fragment){
            switch (tag_sentiment) {
                case 0:
                    button.setImageResource(R.drawable.ic_tag);
                    button.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.tonality_gray), PorterDuff.Mode.SRC_IN);

                    break;
                case 10:
                    button.setImageResource(R.drawable.ic_tag);
                    button.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.tonality_red), PorterDuff.Mode.SRC_IN);
                    break;
                case 11:
                    button.setImageResource(R.drawable.ic_tag);
                    button.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.tonality_green), PorterDuff.Mode.SRC_IN);
                    break;
                case 12:
                    button.setImageResource(R.drawable.ic_tag_neutral);
                    button.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.black), PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One row per tag, with one button for each time the tag occurs in a video. Tapping a button
     * tells the page in the WebView to jump to that second.
     */
    public static class MediaTagsAdapter extends RecyclerView.Adapter<MediaTagsAdapter.ViewHolder> {

        private ArrayList<UniversalJSONItem> mItems;
        private final Fragment mCallingContext;
        /**
         * The WebView the seek command is sent to. It is not owned by the adapter.
         */
        private WebView webview;

        MediaTagsAdapter(Fragment callingContext, ArrayList<UniversalJSONItem> items, WebView web_view) {
            this.mCallingContext = callingContext;
            this.mItems = items;
            this.webview = web_view;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ViewHolder(View itemView) {
                super(itemView);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View rowView = inflater.inflate(R.layout.media_tag_list_item, parent, false);
            return new ViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // Local class so each button keeps its own start time. A capture of the loop variable
            // would need a separate final copy for every button.
            class TagClickListener implements View.OnClickListener {

                final int time_in_seconds;

                TagClickListener(int seconds) {
                    time_in_seconds = seconds;
                }

                @Override
                public void onClick(View view) {

                    // Calls the page's skipVideoTo through a javascript: URL with whole seconds,
                    // for example javascript:skipVideoTo(3725).
                    webview.loadUrl("javascript:skipVideoTo(" + time_in_seconds + ")");
                }
            }

            holder.itemView.setTag(mItems.get(position));
            View v = holder.itemView;
            FlexboxLayout root_layout = v.findViewById(R.id.button_holder);
            // This item's data is not JSON. It is a list of ranges separated by ':', each with its
            // start before a '-'. The item's id is the tag name shown as the title.
            String tag_times_string = mItems.get(position).getJSONData();
            String name = mItems.get(position).getId();
            String[] timestamps = tag_times_string.split(":");
            // A recycled holder still has the buttons of the item it showed before.
            root_layout.removeAllViews();
            for (int i = 0; i < timestamps.length; i++){
                // Only the start of each range is kept. For "3725.6-3800" the start is "3725.6",
                // and the fraction is cut off below.
                String time_string = timestamps[i].split("-")[0];
                if (time_string.contains(".")){
                    // split takes a regex, so the dot is escaped to split on a literal '.'.
                    time_string = time_string.split("\\.")[0];
                }
                // An empty data string splits into one empty piece, and that or any non-numeric
                // piece throws NumberFormatException out of this bind.
                int time_in_seconds = Integer.parseInt(time_string);
                // For 3725 seconds: 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes and 3725 % 60 = 5
                // seconds, shown as "01:02:05". Hours are not capped, so 100 hours prints three
                // digits.
                int hours = time_in_seconds / 3600;
                int minutes = (time_in_seconds % 3600) / 60;
                int seconds = time_in_seconds % 60;
                // The digits follow the device locale because the default locale is passed.
                String HMS_string = String.format(Locale.getDefault(),"%02d:%02d:%02d", hours, minutes, seconds);

                // Buttons are built in code because their number depends on how many ranges the
                // item has.
                Button time_button = new Button(mCallingContext.getContext());
                time_button.setText(HMS_string);
                time_button.setBackground(mCallingContext.getResources().getDrawable(R.drawable.button_secondary));
                time_button.setTextColor(mCallingContext.getResources().getColor(R.color.darkGray2));
                time_button.setTypeface(ResourcesCompat.getFont(mCallingContext.getContext(), R.font.open_sans));
                time_button.setAllCaps(false);
                time_button.setTextSize(14);
                // Each button is 80 by 40 dp with 8 dp gaps to the right and below, converted to
                // pixels for this context.
                FlexboxLayoutManager.LayoutParams layoutParams = new FlexboxLayoutManager.LayoutParams(GlobalsService.intToDP(80, mCallingContext.getContext()), GlobalsService.intToDP(40, mCallingContext.getContext()));
                layoutParams.bottomMargin = GlobalsService.intToDP(8, mCallingContext.getContext());
                layoutParams.rightMargin = GlobalsService.intToDP(8, mCallingContext.getContext());
                time_button.setLayoutParams(layoutParams);
                time_button.setOnClickListener(new TagClickListener(time_in_seconds));
                root_layout.addView(time_button);
            }
            TextView title = holder.itemView.findViewById(R.id.tag_name);
            title.setText(name);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Appends; to replace the contents, call clearListData first.
         */
        void updateData(ArrayList<UniversalJSONItem> itemsList) {
            mItems.addAll(itemsList);
            notifyDataSetChanged();
        }

        /**
         * Empties the list without notifying; the next updateData call notifies.
         */
        void clearListData() {
            mItems.clear();
        }

    }

    /**
     * Lists an article's printouts. Tapping download sends the item's link to the PDF checker
     * service and opens the URL it gives back.
     */
    public static class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.ViewHolder> {

        private ArrayList<UniversalJSONItem> mItems;
        private final Fragment mCallingContext;

        AttachmentsAdapter(Fragment callingContext, ArrayList<UniversalJSONItem> items) {
            this.mItems = items;
            this.mCallingContext = callingContext;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View rowView = inflater.inflate(R.layout.attachment_list_item, parent, false);
            return new ViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(@NonNull AttachmentsAdapter.ViewHolder holder, final int position) {
            holder.itemView.setTag(mItems.get(position));
            View v = holder.itemView;
            // Both views are handed to the request so it can swap the button for the progress bar
            // and back.
            final View button_download = v.findViewById(R.id.button_download);
            final View progressbar = v.findViewById(R.id.progressbar);

            button_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The item is read from the parent's tag at tap time rather than from
                    // position, so a recycled row always opens its current item. This relies on
                    // button_download being a direct child of the row view that setTag was called
                    // on.
                    String item_json = ((UniversalJSONItem) ((View)v.getParent()).getTag()).getJSONData();
                    try {
                        JSONObject item_data = new JSONObject(item_json);
                        String link = item_data.getString("link");
                        System.out.println("link: " + link);
                        getParameterlessPDFURL(link, button_download, progressbar);

                    } catch (JSONException e) {

                    }
                }
            });

            // A missing name key leaves the title as it was and is ignored.
            try {
                    final JSONObject item_data = new JSONObject(mItems.get(position).getJSONData());

                    TextView title = holder.itemView.findViewById(R.id.title);
                    // The title places the item's name between the printout and pages string
                    // resources.
                    title.setText(mCallingContext.getResources().getString(R.string.printout) +
                            " - " + item_data.getString("name") + ". " + mCallingContext.getResources().getString(R.string.pages));
                } catch (JSONException e) {
                }
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        void updateData(ArrayList<UniversalJSONItem> itemsList) {
            mItems.addAll(itemsList);
            notifyDataSetChanged();
        }

        /**
         * Hides the button behind a progress bar and asks the PDF checker about the link. If the
         * reply has new_url and no error, that URL is opened.
         */
        private void getParameterlessPDFURL(String url_to_open, final View button_download, final View progressbar){
            button_download.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            // Uri.encode escapes ':', '/', '?' and '&', so a link with its own ?a=1&b=2 arrives as
            // the single url parameter instead of splitting into extra ones.
            StringRequest pdfCheckRequest = new StringRequest(Request.Method.GET, GlobalsService.station_pdf_checker_api + "/?url=" + Uri.encode(url_to_open),
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            button_download.setVisibility(View.VISIBLE);
                            progressbar.setVisibility(View.GONE);
                            if (mCallingContext.getView() != null) {
                                JSONObject response_object;
                                try {
                                    response_object = new JSONObject(response);
                                    // A reply carrying error, or lacking new_url, ends quietly
                                    // once the button has been restored.
                                    if (!response_object.has("error")) {
                                        if (response_object.has("new_url")) {
                                            GlobalsService.openPDFLink(response_object.getString("new_url"), mCallingContext.getActivity());
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure, the button and progress bar are restored only while the
                            // fragment still has a view.
                            if (mCallingContext.getView() != null) {
                                button_download.setVisibility(View.VISIBLE);
                                progressbar.setVisibility(View.GONE);
                            }
                        }
                    }) {
            };
            pdfCheckRequest.setRetryPolicy(GlobalsService.getInstance().getRetryPolicy());
            ApplicationController.getInstance().addToRequestQueue(pdfCheckRequest,
                    "My Tag");
        }

    }

    /**
     * Checkbox list that can nest. An item with a non-empty items array gets a child
     * CheckableListAdapter in its row, which shares the same checked items, key names and
     * fragment. The checked state for each id lives in a JSONArray owned by the fragment through
     * CustomCheckableListInterface, which every bind reads and writes back.
     */
    public static class CheckableListAdapter extends RecyclerView.Adapter<CheckableListAdapter.ViewHolder> {

        private ArrayList<UniversalJSONItem> mItems;
        private final Fragment mCallingContext;
        /**
         * Passed to the fragment on every checkbox click. The value "categories" also stops rows
         * from being recycled.
         */
        private final String mExpandedType;
        /**
         * Objects carrying the mCheckableId key. Any whose value matches a row's id marks that row
         * checked.
         */
        private JSONArray mCheckedItems;
        /**
         * Name of the JSON key that holds an item's id, both in items and in mCheckedItems.
         */
        private String mCheckableId;
        /**
         * Name of the JSON key whose value becomes the checkbox label, not the label text itself.
         */
        private String mTitle;
        /**
         * Fetched again from the fragment on every bind, so it only caches the fragment's array.
         */
        private JSONArray row_state_holder;

        CheckableListAdapter(Fragment callingContext, ArrayList<UniversalJSONItem> items, String expandedType, JSONArray checkedItems, String checkableID, String title) {
            this.mCallingContext = callingContext;
            this.mItems = items;
            this.mExpandedType = expandedType;
            this.mCheckedItems= checkedItems;
            this.mCheckableId = checkableID;
            this.mTitle = title;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View rowView = inflater.inflate(R.layout.advanced_search_checkable_list_item, parent, false);
            return new ViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            try {

                holder.itemView.setTag(mItems.get(position));
                if (mExpandedType.equals("categories")){
                    // Keeps holders for category lists out of the recycled pool, so each keeps its
                    // own checkbox and child list.
                    holder.setIsRecyclable(false);
                }
                row_state_holder = ((CustomCheckableListInterface)mCallingContext).getRowStateHolder();
                View v = holder.itemView;
                final JSONObject item_data = new JSONObject(mItems.get(position).getJSONData());

                // The fragment gets the row view, whose tag holds this item, together with the
                // list type.
                final View.OnClickListener checkableListOnClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CustomCheckableListInterface)mCallingContext).onCheckableListCheckboxClick(holder.itemView, mExpandedType);
                    }
                };

                holder.checkbox_item.setOnClickListener(checkableListOnClick);
                JSONObject this_row_state = null;
                // Finds the state entry whose id equals this item's id. If ids repeat, the first
                // entry wins.
                for (int i = 0; i < row_state_holder.length(); i++) {
                    JSONObject state_object = (JSONObject) row_state_holder.get(i);
                    if (state_object.getString("id").equals(item_data.getString(mCheckableId))){
                        this_row_state = state_object;
                        break;
                    }
                }
                // The first bind of an id appends an unchecked entry, so the state array grows by
                // one for each distinct id bound.
                if (this_row_state == null){
                    this_row_state = new JSONObject();
                    this_row_state.put("id", item_data.getString(mCheckableId));
                    this_row_state.put("checked", false);
                    row_state_holder.put(this_row_state);
                }
                // Being in mCheckedItems sets checked to true on every bind, overriding a stored
                // false. Being absent leaves the stored value as it is.
                for (int i = 0; i < mCheckedItems.length(); i++) {
                    if (((JSONObject)mCheckedItems.get(i)).getString(mCheckableId).equals(item_data.getString(mCheckableId))){
                        this_row_state.put("checked", true);
                        break;
                    }
                }
                // Both branches set the checkbox explicitly, so a recycled holder never keeps the
                // previous row's tick.
                if (this_row_state.getBoolean("checked")){
                    holder.checkbox_item.setChecked(true);
                }else{
                    holder.checkbox_item.setChecked(false);
                }
                holder.checkbox_item.setText(item_data.getString(mTitle));

                // The child list is hidden and emptied first because the holder may have shown
                // another item's children.
                holder.subitem_list.setVisibility(View.INVISIBLE);
                holder.subitem_list.removeAllViews();
                if (item_data.has("items")) {
                    item_data.getString(mCheckableId);
                    JSONArray items = item_data.getJSONArray("items");
                    if (items.length() > 0) {
                        ArrayList<UniversalJSONItem> items_list = new ArrayList<UniversalJSONItem>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject value = items.getJSONObject(i);
                            // Children get their index as id. Their checkable id still comes from
                            // their own JSON through mCheckableId.
                            items_list.add(new UniversalJSONItem(String.valueOf(i), value.toString()));
                        }
                        // Because the checked items and the fragment's state array are shared,
                        // children at every depth keep their state in the same list as top-level
                        // rows, keyed by id.
                        CheckableListAdapter subitemslist = new CheckableListAdapter(mCallingContext, items_list, mExpandedType, mCheckedItems, mCheckableId, mTitle);
                        // Nested scrolling is turned off so the child list does not scroll on its
                        // own inside the row.
                        holder.subitem_list.setNestedScrollingEnabled(false);
                        holder.subitem_list.setAdapter(subitemslist);
                        holder.subitem_list.setVisibility(View.VISIBLE);
                    }
                }

                // Writes the entry back at its index and hands the whole array to the fragment. A
                // newly appended entry is found at the end.
                for (int i = 0; i < row_state_holder.length(); i++) {
                    JSONObject state_object = (JSONObject) row_state_holder.get(i);
                    if (state_object.getString("id").equals(item_data.getString(mCheckableId))){
                        row_state_holder.put(i, this_row_state);
                        ((CustomCheckableListInterface)mCallingContext).setRowStateHolder(row_state_holder);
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

            CheckBox checkbox_item;
            RecyclerView subitem_list;

            ViewHolder(View itemView) {
                super(itemView);
                checkbox_item = itemView.findViewById(R.id.checkbox_item);
                subitem_list = itemView.findViewById(R.id.subitem_list);
            }
        }
    }

    /**
     * Pairs an id with a data string. Most adapters here parse the string as a JSON object, while
     * MediaTagsAdapter reads it as time ranges and shows the id as the title.
     */
    public static class UniversalJSONItem {
        String mId;
        String mJSONData;

        public UniversalJSONItem(String id, String JSONData) {
            mId = id;
            mJSONData = JSONData;
        }

        public String getId(){
            return  mId;
        }

        public String getJSONData(){
            return  mJSONData;
        }
    }
}
