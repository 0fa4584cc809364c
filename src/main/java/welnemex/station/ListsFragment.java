/*
 * Shows a panel of four media-type filters (TV channels, radio stations, prints, online media) and
 * applies the chosen one to the monitoring list in the sibling MonitoringItemListFragment held in
 * item_list_frame. A click stores a key in current_filter_by_setting, and setListsFilter then
 * reads that key. setListsFilter hides the list's other active-filter toolbars, writes a
 * media-type code string into the list fragment, clears its adapter, refetches data, highlights
 * the chosen row and closes the panel. clearListsFilter undoes the button states, toolbar and
 * highlighting. Every view method here calls getView() or getActivity(), so it only works while
 * the fragment is attached and its view exists.
 */
package welnemex.station;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The fragment is its own click listener, so every clickable view registered in onCreateView is
 * routed through the single id switch in onClick.
 */
public class ListsFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared singleton taken in the constructor; it is not read anywhere in this class.
     */
    private GlobalsService globalsService;
    /**
     * Set in onCreateView from the host activity, but the other methods look the list fragment up
     * again through getActivity() rather than using this field.
     */
    private FragmentManager fragmentManager;
    /**
     * Holds one of "tv_channels", "radio_stations", "media_prints" or "online_media" while a list
     * filter is chosen, and null after clearListsFilter. onClick writes it just before calling
     * setListsFilter, which switches on it.
     */
    String current_filter_by_setting;

    ImageButton button_close_lists;
    ImageButton button_close_active_lists;

    ConstraintLayout lists_filter_by_tv_channels;
    ConstraintLayout lists_filter_by_radio_stations;
    ConstraintLayout lists_filter_by_media_prints;
    ConstraintLayout lists_filter_by_online_media;

    /**
     * Reference to this same fragment instance, assigned in the constructor.
     */
    Fragment dis;

    /**
     * Takes the GlobalsService singleton at construction time, before any view or activity is
     * available.
     */
    public ListsFragment(){
        globalsService = GlobalsService.getInstance();

        dis = this;
    }
    /**
     * Inflates the panel layout without attaching it, so the fragment manager adds it. It binds
     * the two close buttons and the four filter rows to this fragment's onClick.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // getActivity() is non-null here because onCreateView only runs once the fragment is
        // attached.
        fragmentManager = this.getActivity().getSupportFragmentManager();

        View view = layoutInflater.inflate(R.layout.fragment_lists, viewGroup, false);

        button_close_lists = view.findViewById(R.id.button_close_lists);
        button_close_lists.setOnClickListener(this);

        button_close_active_lists = view.findViewById(R.id.button_close_active_lists);
        button_close_active_lists.setOnClickListener(this);

        // The clickable rows are the ConstraintLayouts; the highlight colouring in setListsFilter
        // targets separate "_wrapper" views and the icon and title views inside them.
        lists_filter_by_tv_channels = view.findViewById(R.id.lists_filter_by_tv_channels);
        lists_filter_by_tv_channels.setOnClickListener(this);
        lists_filter_by_radio_stations = view.findViewById(R.id.lists_filter_by_radio_stations);
        lists_filter_by_radio_stations.setOnClickListener(this);
        lists_filter_by_media_prints = view.findViewById(R.id.lists_filter_by_media_prints);
        lists_filter_by_media_prints.setOnClickListener(this);
        lists_filter_by_online_media = view.findViewById(R.id.lists_filter_by_online_media);
        lists_filter_by_online_media.setOnClickListener(this);

        return view;

    }

    /**
     * Adds nothing beyond the superclass; all binding happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Precondition: current_filter_by_setting must be non-null, because a Java switch on a null
     * String throws NullPointerException. onClick always assigns it first. The steps run in this
     * order: adjust toolbars, set the header, set the filter code, reload the list, recolour the
     * rows, then close the panel.
     */
    public void setListsFilter(){

        // The list fragment is found by container id and cast, so item_list_frame must hold a
        // MonitoringItemListFragment or the cast fails.
        MonitoringItemListFragment monitoring_fragment = (MonitoringItemListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame);

        // reopen_search becomes true when the list already has another filter active, either a
        // non-default category or non-null filter data. That filter's toolbar is then hidden and
        // the search active toolbar is shown instead of the lists toolbar.
        Boolean reopen_search = false;

        if(monitoring_fragment.current_category_filter.equals(monitoring_fragment.default_category_filter)){
            reopen_search = false;
        }else{
            monitoring_fragment.hideCategoriesActiveToolbar();
            reopen_search = true;
        }

        // Checked independently of the category test, so both toolbars may be hidden in one call.
        if(monitoring_fragment.current_active_filter_data != null){
            monitoring_fragment.hideFiltersActiveToolbar();
            reopen_search = true;
        }

        if(reopen_search){
            // Another filter was active: show the search active toolbar instead
            SearchFragment search_fragment = (SearchFragment) monitoring_fragment.getChildFragmentManager().findFragmentById(R.id.fragment_search);
            search_fragment.showSearchActiveToolbar();
        }else{

            // When neither other filter is active, the lists active toolbar is shown. Example:
            // default category and null filter data leave reopen_search false, so this branch
            // runs.
            if(current_filter_by_setting != null){

                View lists_active_toolbar = getView().findViewById(R.id.lists_active_toolbar);
                lists_active_toolbar.setVisibility(View.VISIBLE);

            }

        }

        // Defaults used if the key matches no case: icon 0, null title and null filter code.
        int icon_to_set = 0;
        String title_to_set = null;

        String media_type_filter = null;

        switch (current_filter_by_setting){
            case "tv_channels":
                icon_to_set = R.drawable.ic_tv;
                title_to_set = getResources().getString(R.string.tv_channels);
                // Each key maps to a media-type code string handed to the list fragment. The
                // prints entry combines several codes separated by semicolons.
                media_type_filter = "3";
                break;
            case "radio_stations":
                icon_to_set = R.drawable.ic_radio;
                title_to_set = getResources().getString(R.string.radio_stations);
                media_type_filter = "2";
                break;
            case "media_prints":
                icon_to_set = R.drawable.ic_pdf;
                title_to_set = getResources().getString(R.string.media_prints);
                media_type_filter = "1;4;7";
                break;
            case "online_media":
                icon_to_set = R.drawable.ic_language;
                title_to_set = getResources().getString(R.string.online_media);
                media_type_filter = "5";
                break;
        }

        ImageView lists_active_toolbar_icon = getView().findViewById(R.id.lists_active_toolbar_icon);
        lists_active_toolbar_icon.setImageResource(icon_to_set);

        TextView lists_active_toolbar_title = getView().findViewById(R.id.lists_active_toolbar_title);
        lists_active_toolbar_title.setText(title_to_set);

        // The filter indicator on the activity's button is shown only when the lists toolbar was
        // shown. In the reopen_search case the search toolbar stands in for it.
        if(!reopen_search) {
            View filter_list_active_indicator = getActivity().findViewById(R.id.button_filter_list_active_indicator);
            filter_list_active_indicator.setVisibility(View.VISIBLE);
        }

        // While a list filter is set, the visibility button is disabled and dimmed to 20% opacity.
        // clearListsFilter restores it to full opacity and enabled.
        View visibility_button = getActivity().findViewById(R.id.button_visibility);
        visibility_button.setEnabled(false);
        visibility_button.setAlpha(0.2f);

        // Must be set before getMonitoringData below so the reload uses the new media type.
        monitoring_fragment.current_media_type_filter = media_type_filter;

        // Old rows are cleared first so the refetched data replaces the previous result instead of
        // being added to it.
        monitoring_fragment.monitoring_adapter.clearListData();
        monitoring_fragment.getMonitoringData(false);

        // Recolours all four rows on every call, not just the chosen one, so the previous
        // selection is reset. The chosen row gets the accent background with white icon and text,
        // and the other three get white background, gray icon and dark gray text.
        switch (current_filter_by_setting){
            case "tv_channels":
                // SRC_IN tints the icon's opaque pixels with the given colour while keeping its
                // shape.
                getView().findViewById(R.id.lists_filter_by_tv_channels_wrapper).setBackgroundColor(getResources().getColor(R.color.colorAccent));
                ((ImageView) getView().findViewById(R.id.tv_channels_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.tv_channels_title)).setTextColor(getResources().getColor(R.color.white));

                // These three unselected rows use the same white, textGray and darkGray scheme
                // that resetActiveListColoring applies to all four.
                getView().findViewById(R.id.lists_filter_by_radio_stations_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.radio_stations_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.radio_stations_title)).setTextColor(getResources().getColor(R.color.darkGray));

                getView().findViewById(R.id.lists_filter_by_media_prints_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.media_prints_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.media_prints_title)).setTextColor(getResources().getColor(R.color.darkGray));

                getView().findViewById(R.id.lists_filter_by_online_media_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.online_media_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.online_media_title)).setTextColor(getResources().getColor(R.color.darkGray));
                break;

            case "radio_stations":
                getView().findViewById(R.id.lists_filter_by_tv_channels_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.tv_channels_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.tv_channels_title)).setTextColor(getResources().getColor(R.color.darkGray));

                getView().findViewById(R.id.lists_filter_by_radio_stations_wrapper).setBackgroundColor(getResources().getColor(R.color.colorAccent));
                ((ImageView) getView().findViewById(R.id.radio_stations_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.radio_stations_title)).setTextColor(getResources().getColor(R.color.white));

                getView().findViewById(R.id.lists_filter_by_media_prints_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.media_prints_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.media_prints_title)).setTextColor(getResources().getColor(R.color.darkGray));

                getView().findViewById(R.id.lists_filter_by_online_media_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.online_media_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.online_media_title)).setTextColor(getResources().getColor(R.color.darkGray));
                break;

            case "media_prints":
                getView().findViewById(R.id.lists_filter_by_tv_channels_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.tv_channels_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.tv_channels_title)).setTextColor(getResources().getColor(R.color.darkGray));

                getView().findViewById(R.id.lists_filter_by_radio_stations_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.radio_stations_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.radio_stations_title)).setTextColor(getResources().getColor(R.color.darkGray));

                getView().findViewById(R.id.lists_filter_by_media_prints_wrapper).setBackgroundColor(getResources().getColor(R.color.colorAccent));
                ((ImageView) getView().findViewById(R.id.media_prints_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.media_prints_title)).setTextColor(getResources().getColor(R.color.white));

                getView().findViewById(R.id.lists_filter_by_online_media_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.online_media_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.online_media_title)).setTextColor(getResources().getColor(R.color.darkGray));
                break;

            case "online_media":
                getView().findViewById(R.id.lists_filter_by_tv_channels_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.tv_channels_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.tv_channels_title)).setTextColor(getResources().getColor(R.color.darkGray));

                getView().findViewById(R.id.lists_filter_by_radio_stations_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.radio_stations_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.radio_stations_title)).setTextColor(getResources().getColor(R.color.darkGray));

                getView().findViewById(R.id.lists_filter_by_media_prints_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.media_prints_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.media_prints_title)).setTextColor(getResources().getColor(R.color.darkGray));

                getView().findViewById(R.id.lists_filter_by_online_media_wrapper).setBackgroundColor(getResources().getColor(R.color.colorAccent));
                ((ImageView) getView().findViewById(R.id.online_media_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.online_media_title)).setTextColor(getResources().getColor(R.color.white));
                break;
        }

        // Closing runs last, after the list reload has been started and the rows recoloured.
        closeWindow();
    }

    /**
     * Returns the panel to its no-filter state. It clears the key, re-enables and undims the
     * visibility and search buttons, hides the lists toolbar and indicator, removes the row
     * highlight and closes the panel. It does not itself reload the monitoring list.
     */
    public void clearListsFilter(){

        // Cleared first; a later setListsFilter call needs a new key from onClick before it can
        // run.
        current_filter_by_setting = null;

        View visibility_button = getActivity().findViewById(R.id.button_visibility);
        visibility_button.setEnabled(true);
        visibility_button.setAlpha(1f);

        View search_button = getActivity().findViewById(R.id.button_search);
        search_button.setEnabled(true);
        search_button.setAlpha(1f);

        // closeActiveListsToolbar and resetActiveListColoring need getView() non-null, so this
        // must run while the fragment's view exists.
        closeActiveListsToolbar();
        resetActiveListColoring();
        closeWindow();

    }

    /**
     * Hides the indicator on the activity's filter button and the lists active toolbar inside this
     * fragment. GONE also removes both from layout.
     */
    public void closeActiveListsToolbar(){

        View filter_list_active_indicator = getActivity().findViewById(R.id.button_filter_list_active_indicator);
        filter_list_active_indicator.setVisibility(View.GONE);

        View lists_active_toolbar = getView().findViewById(R.id.lists_active_toolbar);
        lists_active_toolbar.setVisibility(View.GONE);

    }

    /**
     * Hides the panel's own toolbar and content and shows the activity's secondary toolbar again.
     * setListsFilter, clearListsFilter and the close button all end with this call.
     */
    public void closeWindow(){

        // The secondary toolbar belongs to the activity layout, so it is looked up through
        // getActivity() rather than this fragment's view.
        View secondary_toolbar = getActivity().findViewById(R.id.secondary_toolbar);
        secondary_toolbar.setVisibility(View.VISIBLE);

        // Only the toolbar and content are hidden; the lists active toolbar is a separate view and
        // keeps its visibility.
        View lists_toolbar = getView().findViewById(R.id.lists_toolbar);
        View lists_content = getView().findViewById(R.id.lists_content);
        lists_toolbar.setVisibility(View.GONE);
        lists_content.setVisibility(View.GONE);

    }

    /**
     * Puts all four rows in the unselected scheme: white background, textGray icon tint and
     * darkGray title. This is the same as the non-chosen rows in setListsFilter.
     */
    public void resetActiveListColoring(){

        getView().findViewById(R.id.lists_filter_by_tv_channels_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
        ((ImageView) getView().findViewById(R.id.tv_channels_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
        ((TextView) getView().findViewById(R.id.tv_channels_title)).setTextColor(getResources().getColor(R.color.darkGray));

        getView().findViewById(R.id.lists_filter_by_radio_stations_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
        ((ImageView) getView().findViewById(R.id.radio_stations_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
        ((TextView) getView().findViewById(R.id.radio_stations_title)).setTextColor(getResources().getColor(R.color.darkGray));

        getView().findViewById(R.id.lists_filter_by_media_prints_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
        ((ImageView) getView().findViewById(R.id.media_prints_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
        ((TextView) getView().findViewById(R.id.media_prints_title)).setTextColor(getResources().getColor(R.color.darkGray));

        getView().findViewById(R.id.lists_filter_by_online_media_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
        ((ImageView) getView().findViewById(R.id.online_media_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
        ((TextView) getView().findViewById(R.id.online_media_title)).setTextColor(getResources().getColor(R.color.darkGray));

    }

    /**
     * Dispatches by view id. The four filter rows only store a key and call setListsFilter, so all
     * filtering logic lives there.
     */
    @Override
    public void onClick(View view) {

        // The case labels use R.id values directly, which requires them to be compile-time
        // constants.
        switch (view.getId()) {

            case R.id.button_close_lists:
                closeWindow();
                break;

            // Clearing here goes through the list fragment: it drops every active filter and
            // closes their toolbars. The list is then emptied and refetched without a filter.
            case R.id.button_close_active_lists:

                MonitoringItemListFragment monitoring_fragment = (MonitoringItemListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame);
                // Must run before the reload so getMonitoringData sees the cleared filter state.
                monitoring_fragment.clearAllActiveFiltersAndCloseToolbars();
                monitoring_fragment.monitoring_adapter.clearListData();
                monitoring_fragment.getMonitoringData(false);

                break;

            // Each row assigns its key before calling setListsFilter, which satisfies that
            // method's non-null precondition.
            case R.id.lists_filter_by_tv_channels:
                current_filter_by_setting = "tv_channels";
                setListsFilter();
                break;

            case R.id.lists_filter_by_radio_stations:
                current_filter_by_setting = "radio_stations";
                setListsFilter();
                break;

            case R.id.lists_filter_by_media_prints:
                current_filter_by_setting = "media_prints";
                setListsFilter();
                break;

            case R.id.lists_filter_by_online_media:
                current_filter_by_setting = "online_media";
                setListsFilter();
                break;

        }

    }
}
