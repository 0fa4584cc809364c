/*
 * Drives a quick-filter panel where the user picks one of three groupings (media, categories,
 * sources) and one of four time ranges, recorded as strings in two fields. onClick repaints the
 * toggles for each choice. Whenever a grouping is set, setQuickviewFilter builds the active
 * toolbar's icon and title from both fields and dims and disables the host activity's filter-list
 * and search buttons; clearQuickviewFilter nulls the grouping and undoes that. The default 24h
 * range is applied in onViewCreated through a simulated click, so it relies on the fields wired in
 * onCreateView. Closing the panel restores the activity's secondary toolbar and shows the active
 * toolbar only while a grouping is set.
 */
package welnemex.station;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Quickview: toggles for a grouping and a time range that set a quick filter.
 */
public class QuickviewFragment extends Fragment implements View.OnClickListener{
    /**
     * The nine clickable views are looked up in onCreateView, and each registers this fragment as
     * its click listener; they stay null until then, so onClick and onViewCreated depend on
     * onCreateView having run.
     */
    ImageButton button_close_quickview;
    ImageButton button_close_active_quickview;
    ConstraintLayout quickview_group_by_media;
    ConstraintLayout quickview_group_by_categories;
    ConstraintLayout quickview_group_by_sources;
    Button button_time_24h;
    Button button_time_48h;
    Button button_time_72h;
    Button button_time_1w;


    private FragmentManager fragmentManager;
    private GlobalsService globalsService = GlobalsService.getInstance();

    Fragment dis = this;

    // Active setting variables
    String current_group_by_setting;
    /**
     * Holds the time label "24h", "48h", "72h" or "1w", copied verbatim into the toolbar title.
     * The grouping field above is "media", "categories", "sources" or null; null means no filter,
     * which stops time clicks from applying one and stops the panel's close button from showing
     * the active toolbar.
     */
    String current_time_setting;

    public QuickviewFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the panel layout, caches each toggle and close button, and routes all their clicks
     * to onClick. getActivity() must be non-null here for the fragment manager lookup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentManager = getActivity().getSupportFragmentManager();
        View view = inflater.inflate(R.layout.fragment_quickview, container, false);

        button_close_quickview = view.findViewById(R.id.button_close_quickview);
        button_close_quickview.setOnClickListener(this);
        button_close_active_quickview = view.findViewById(R.id.button_close_active_quickview);
        button_close_active_quickview.setOnClickListener(this);
        button_time_24h = view.findViewById(R.id.button_time_24h);
        button_time_24h.setOnClickListener(this);
        button_time_48h = view.findViewById(R.id.button_time_48h);
        button_time_48h.setOnClickListener(this);
        button_time_72h = view.findViewById(R.id.button_time_72h);
        button_time_72h.setOnClickListener(this);
        button_time_1w = view.findViewById(R.id.button_time_1w);
        button_time_1w.setOnClickListener(this);
        quickview_group_by_media = view.findViewById(R.id.quickview_group_by_media);
        quickview_group_by_media.setOnClickListener(this);
        quickview_group_by_categories = view.findViewById(R.id.quickview_group_by_categories);
        quickview_group_by_categories.setOnClickListener(this);
        quickview_group_by_sources = view.findViewById(R.id.quickview_group_by_sources);
        quickview_group_by_sources.setOnClickListener(this);

        return view;
    }

    /**
     * performClick goes through onClick, so the 24h case sets current_time_setting and paints the
     * 24h button as selected. Because no grouping is chosen yet, that case skips
     * setQuickviewFilter, and the activity's buttons are left untouched.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the default toggle values
        button_time_24h.performClick();

    }

    /**
     * Dispatches on the clicked view's id. Each case updates one of the two setting fields,
     * repaints its row of toggles, and then applies or clears the filter.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Resets all three grouping toggles to the unselected look: white background, gray
            // icon and dark-gray title. clearQuickviewFilter then nulls the grouping. The time
            // setting is kept, so the next grouping click reuses the last chosen range.
            case R.id.button_close_active_quickview:
                // Hide the quickview active toolbar
                getView().findViewById(R.id.quickview_active_toolbar).setVisibility(View.GONE);

                // Clear the toggle buttons
                getView().findViewById(R.id.quickview_group_by_media_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.media_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.media_title)).setTextColor(getResources().getColor(R.color.darkGray));
                getView().findViewById(R.id.quickview_group_by_categories_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.category_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.category_title)).setTextColor(getResources().getColor(R.color.darkGray));
                getView().findViewById(R.id.quickview_group_by_sources_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.source_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.source_title)).setTextColor(getResources().getColor(R.color.darkGray));

                // Clear the filter itself
                clearQuickviewFilter();
                break;

            // Only hides the panel and does not change either setting, so any applied filter stays
            // in force while the panel is closed.
            case R.id.button_close_quickview:
                // Return to the original secondary toolbar
                getActivity().findViewById(R.id.secondary_toolbar).setVisibility(View.VISIBLE);

                // Hide the content view
                getView().findViewById(R.id.quickview_toolbar).setVisibility(View.GONE);
                getView().findViewById(R.id.quickview_content).setVisibility(View.GONE);

                // If we have toggled anything, show the active toolbar
                if (current_group_by_setting != null) {
                    // When no grouping is set, the active toolbar's visibility is not changed
                    // here; the close-active case hides it explicitly.
                    getView().findViewById(R.id.quickview_active_toolbar).setVisibility(View.VISIBLE);
                }

                break;

            // Each time case follows the same pattern. It stores its label and gives the chosen
            // button the primary drawable with white text, and the other three the secondary
            // drawable with dark-gray text. It re-applies the filter only if a grouping exists, so
            // the title shows the new range. Example: with "sources" active, clicking 72h makes
            // the title the source string followed by " (72h)".
            case R.id.button_time_24h:
                current_time_setting = "24h";

                // Highlight the selected button and clear the others
                button_time_24h.setBackground(getResources().getDrawable(R.drawable.button_primary));
                button_time_24h.setTextColor(getResources().getColor(R.color.white));
                button_time_48h.setBackground(getResources().getDrawable(R.drawable.button_secondary));
                button_time_48h.setTextColor(getResources().getColor(R.color.darkGray));
                button_time_72h.setBackground(getResources().getDrawable(R.drawable.button_secondary));
                button_time_72h.setTextColor(getResources().getColor(R.color.darkGray));
                button_time_1w.setBackground(getResources().getDrawable(R.drawable.button_secondary));
                button_time_1w.setTextColor(getResources().getColor(R.color.darkGray));

                // Refresh the filter
                if (current_group_by_setting != null) setQuickviewFilter();
                break;

            // Same pattern as the 24h case, with 48h as the selected button.
            case R.id.button_time_48h:
                current_time_setting = "48h";

                // Highlight the selected button and clear the others
                button_time_24h.setBackground(getResources().getDrawable(R.drawable.button_secondary));
                button_time_24h.setTextColor(getResources().getColor(R.color.darkGray));
                button_time_48h.setBackground(getResources().getDrawable(R.drawable.button_primary));
                button_time_48h.setTextColor(getResources().getColor(R.color.white));
                button_time_72h.setBackground(getResources().getDrawable(R.drawable.button_secondary));
                button_time_72h.setTextColor(getResources().getColor(R.color.darkGray));
                button_time_1w.setBackground(getResources().getDrawable(R.drawable.button_secondary));
                button_time_1w.setTextColor(getResources().getColor(R.color.darkGray));

                // Refresh the filter
                if (current_group_by_setting != null) setQuickviewFilter();

                break;

            // Same pattern as the 24h case, with 72h as the selected button.
            case R.id.button_time_72h:
                current_time_setting = "72h";

                // Highlight the selected button and clear the others
                button_time_24h.setBackground(getResources().getDrawable(R.drawable.button_secondary));
                button_time_24h.setTextColor(getResources().getColor(R.color.darkGray));
                button_time_48h.setBackground(getResources().getDrawable(R.drawable.button_secondary));
                button_time_48h.setTextColor(getResources().getColor(R.color.darkGray));
                button_time_72h.setBackground(getResources().getDrawable(R.drawable.button_primary));
                button_time_72h.setTextColor(getResources().getColor(R.color.white));
                button_time_1w.setBackground(getResources().getDrawable(R.drawable.button_secondary));
                button_time_1w.setTextColor(getResources().getColor(R.color.darkGray));

                // Refresh the filter
                if (current_group_by_setting != null) setQuickviewFilter();

                break;

            // Same pattern as the 24h case, with 1w as the selected button.
            case R.id.button_time_1w:
                current_time_setting = "1w";

                // Highlight the selected button and clear the others
                button_time_24h.setBackground(getResources().getDrawable(R.drawable.button_secondary));
                button_time_24h.setTextColor(getResources().getColor(R.color.darkGray));
                button_time_48h.setBackground(getResources().getDrawable(R.drawable.button_secondary));
                button_time_48h.setTextColor(getResources().getColor(R.color.darkGray));
                button_time_72h.setBackground(getResources().getDrawable(R.drawable.button_secondary));
                button_time_72h.setTextColor(getResources().getColor(R.color.darkGray));
                button_time_1w.setBackground(getResources().getDrawable(R.drawable.button_primary));
                button_time_1w.setTextColor(getResources().getColor(R.color.white));

                // Refresh the filter
                if (current_group_by_setting != null) setQuickviewFilter();
                break;

            // The click arrives on the group container, but the painted background belongs to its
            // "_wrapper" view. The chosen wrapper gets the accent color with a white icon and
            // title, and the other two get the unselected look. Unlike the time cases, a grouping
            // click always applies the filter, because it has just set the grouping.
            case R.id.quickview_group_by_media:
                current_group_by_setting = "media";

                // Toggle the buttons themselves
                getView().findViewById(R.id.quickview_group_by_media_wrapper).setBackgroundColor(getResources().getColor(R.color.colorAccent));
                ((ImageView) getView().findViewById(R.id.media_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.media_title)).setTextColor(getResources().getColor(R.color.white));
                getView().findViewById(R.id.quickview_group_by_categories_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.category_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.category_title)).setTextColor(getResources().getColor(R.color.darkGray));
                getView().findViewById(R.id.quickview_group_by_sources_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.source_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.source_title)).setTextColor(getResources().getColor(R.color.darkGray));

                // Refresh the filter
                setQuickviewFilter();
                break;

            // Same pattern as the media case, with categories selected and the other two cleared.
            case R.id.quickview_group_by_categories:
                current_group_by_setting = "categories";

                // Toggle the buttons themselves
                getView().findViewById(R.id.quickview_group_by_media_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.media_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.media_title)).setTextColor(getResources().getColor(R.color.darkGray));
                getView().findViewById(R.id.quickview_group_by_categories_wrapper).setBackgroundColor(getResources().getColor(R.color.colorAccent));
                ((ImageView) getView().findViewById(R.id.category_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.category_title)).setTextColor(getResources().getColor(R.color.white));
                getView().findViewById(R.id.quickview_group_by_sources_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.source_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.source_title)).setTextColor(getResources().getColor(R.color.darkGray));

                // Refresh the filter
                setQuickviewFilter();
                break;

            // Same pattern as the media case, with sources selected and the other two cleared.
            case R.id.quickview_group_by_sources:
                current_group_by_setting = "sources";

                // Toggle the buttons themselves
                getView().findViewById(R.id.quickview_group_by_media_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.media_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.media_title)).setTextColor(getResources().getColor(R.color.darkGray));
                getView().findViewById(R.id.quickview_group_by_categories_wrapper).setBackgroundColor(getResources().getColor(R.color.white));
                ((ImageView) getView().findViewById(R.id.category_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.textGray), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.category_title)).setTextColor(getResources().getColor(R.color.darkGray));
                getView().findViewById(R.id.quickview_group_by_sources_wrapper).setBackgroundColor(getResources().getColor(R.color.colorAccent));
                ((ImageView) getView().findViewById(R.id.source_icon)).setColorFilter(ContextCompat.getColor(getContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
                ((TextView) getView().findViewById(R.id.source_title)).setTextColor(getResources().getColor(R.color.white));

                // Refresh the filter
                setQuickviewFilter();
                break;
        }
    }

    /**
     * Set the quickview filter according to the current quickview settings.
     */
    public void setQuickviewFilter() {
        // Update the quickview title
        String this_title = null;
        // Java's switch on a String throws NullPointerException when the value is null, so
        // current_group_by_setting must be set before this runs. The time cases check for that,
        // and the grouping cases assign it first. For any other string, the icon stays 0 and the
        // title stays null.
        int this_icon = 0;
        switch (current_group_by_setting) {
            case "media":
                this_icon=R.drawable.ic_public;
                // The title is the localized label, a space, then the range in parentheses.
                // Example: "media" with "24h" gives the media_type string followed by " (24h)".
                this_title= getResources().getString(R.string.media_type) + " " + "(" + current_time_setting + ")";
                break;
            case "categories":
                this_icon=R.drawable.ic_list;
                this_title = getResources().getString(R.string.categories) + " " + "(" + current_time_setting + ")";
                break;
            case "sources":
                this_icon=R.drawable.ic_person;
                this_title = getResources().getString(R.string.source) + " " + "(" + current_time_setting + ")";
                break;
        }
        ((ImageView) getView().findViewById(R.id.quickview_active_toolbar_icon)).setImageResource(this_icon);
        ((TextView) getView().findViewById(R.id.quickview_active_toolbar_title)).setText(this_title);


        // Show the indicator that a visibility is active
        getActivity().findViewById(R.id.button_visibility_active_indicator).setVisibility(View.VISIBLE);

        // Disable the filter and search buttons
        getActivity().findViewById(R.id.button_filter_list).setEnabled(false);
        // Alpha 0.2 dims the button, and setEnabled(false) makes it ignore clicks. The ids are
        // looked up in the activity's layout, so the activity must contain them, or findViewById
        // returns null and the call throws.
        getActivity().findViewById(R.id.button_filter_list).setAlpha(0.2f);
        getActivity().findViewById(R.id.button_search).setEnabled(false);
        getActivity().findViewById(R.id.button_search).setAlpha(0.2f);
    }

    /**
     * Clear a filter that has been set previously.
     */
    public void clearQuickviewFilter() {
        // Nulling the grouping first means later time clicks will not re-apply the filter, and
        // closing the panel will not show the active toolbar. This method neither repaints the
        // grouping toggles nor hides the active toolbar; the close-active case does both itself.
        current_group_by_setting = null;

        // Hide the indicator that a visibility is active
        getActivity().findViewById(R.id.button_visibility_active_indicator).setVisibility(View.GONE);

        // Re-enable the filter and search buttons
        getActivity().findViewById(R.id.button_filter_list).setEnabled(true);
        // Alpha 1.0 and setEnabled(true) reverse the dimming and disabling done in
        // setQuickviewFilter.
        getActivity().findViewById(R.id.button_filter_list).setAlpha(1.0f);
        getActivity().findViewById(R.id.button_search).setEnabled(true);
        getActivity().findViewById(R.id.button_search).setAlpha(1.0f);

    }
}
