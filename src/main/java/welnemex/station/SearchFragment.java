/*
 * Provides a search bar whose text field, on the keyboard's search action, passes the typed phrase
 * to the MonitoringItemListFragment held in item_list_frame and has it reload its data. Before the
 * reload it hides the category, filter and list toolbars that that fragment reports as active. It
 * then shows its own active-search toolbar. Opening and closing the bar and the active-search
 * state only toggle the visibility of views in the host activity, so those ids must exist in the
 * activity layout. Advanced search replaces advanced_search_page_frame with an
 * AdvancedSearchFragment and passes it the current phrase as an argument.
 */
package welnemex.station;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SearchFragment extends Fragment implements View.OnClickListener {
    private GlobalsService globalsService = GlobalsService.getInstance();

    Fragment dis = this;
    private FragmentManager fragmentManager;
    EditText search_phrase;

    InputMethodManager imm;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentManager = getActivity().getSupportFragmentManager();

        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Kept in a field because both anonymous listeners below read it after this method has
        // returned.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


        // All four buttons share this fragment as their listener, and onClick picks the action by
        // view id, so a new button also needs a case there.
        ImageButton button = view.findViewById(R.id.button_custom_search);
        button.setOnClickListener(this);
        button = view.findViewById(R.id.button_close_search);
        button.setOnClickListener(this);
        button = view.findViewById(R.id.button_edit_advanced_search);
        button.setOnClickListener(this);
        button = view.findViewById(R.id.button_close_active_search);
        button.setOnClickListener(this);

        search_phrase = view.findViewById(R.id.search_phrase);

        // Held in an effectively final local so the focus listener can capture it and use its
        // window token.
        View search_wrapper = view.findViewById(R.id.search_wrapper);

        search_phrase.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean has_focus) {
                // Only losing focus is handled; gaining focus leaves the keyboard to the platform.
                if(!has_focus) {
                    imm.hideSoftInputFromWindow(search_wrapper.getWindowToken(), 0);
                }
            }
        });

        search_phrase.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed. Returning false for any other action
                // lets the EditText run its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Clearing focus also fires the focus listener above, which hides the keyboard
                    // through the wrapper's token; the explicit call here uses the field's own
                    // token.
                    v.clearFocus();
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // The search bar is hidden and secondary_toolbar restored before the
                    // active-search toolbar is shown on top of it.
                    closeSearchWindow();
                    showSearchActiveToolbar();

                    // Precondition: item_list_frame must hold a MonitoringItemListFragment.
                    // Another fragment type throws ClassCastException, and an empty frame gives
                    // null, which fails on the next line.
                    MonitoringItemListFragment itemListFragment = (MonitoringItemListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame);

                    // The phrase is stored as plain text, possibly empty, before getMonitoringData
                    // is called below.
                    itemListFragment.current_search_phrase_filter = search_phrase.getText().toString();

                    // if filtering by category is applied
                    if (!itemListFragment.current_category_filter.equals(itemListFragment.default_category_filter)) {
                        itemListFragment.hideCategoriesActiveToolbar();
                    }

                    // if filtering by source or date is applied
                    if (itemListFragment.current_active_filter_data != null) {
                        itemListFragment.hideFiltersActiveToolbar();
                    }

                    // if filtering by list is applied
                    if (!itemListFragment.current_media_type_filter.equals(itemListFragment.default_media_type_filter)) {
                        // The lists fragment is a child of the item list fragment, so it is looked
                        // up in that fragment's child manager rather than the activity's.
                        ListsFragment listsFragment = (ListsFragment) itemListFragment.getChildFragmentManager().findFragmentById(R.id.fragment_lists);
                        listsFragment.closeActiveListsToolbar();
                    }

                    // The adapter's data is cleared before the fetch starts.
                    itemListFragment.monitoring_adapter.clearListData();
                    itemListFragment.getMonitoringData(false);

                    return true;
                }
                return false;
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }


    /**
     * While a search is active, the visibility and filter-list buttons are disabled and dimmed to
     * alpha 0.2; hideSearchActiveToolbar reverses each step with alpha 1.
     */
    public void showSearchActiveToolbar() {
        getActivity().findViewById(R.id.button_search_active_indicator).setVisibility(View.VISIBLE);

        getActivity().findViewById(R.id.button_visibility).setEnabled(false);
        getActivity().findViewById(R.id.button_visibility).setAlpha(0.2f);
        getActivity().findViewById(R.id.button_filter_list).setEnabled(false);
        getActivity().findViewById(R.id.button_filter_list).setAlpha(0.2f);

        // This toolbar lives in this fragment's own view, so getView() must be non-null, i.e. the
        // view must have been created.
        getView().findViewById(R.id.search_active_toolbar).setVisibility(View.VISIBLE);
    }

    public void hideSearchActiveToolbar() {
        getView().findViewById(R.id.search_active_toolbar).setVisibility(View.GONE);

        // INVISIBLE keeps the indicator's space in the layout, while the toolbar above is GONE and
        // gives up its space.
        getActivity().findViewById(R.id.button_search_active_indicator).setVisibility(View.INVISIBLE);

        getActivity().findViewById(R.id.button_visibility).setEnabled(true);
        getActivity().findViewById(R.id.button_visibility).setAlpha(1f);
        getActivity().findViewById(R.id.button_filter_list).setEnabled(true);
        getActivity().findViewById(R.id.button_filter_list).setAlpha(1f);
    }

    /**
     * Only visibility changes here; the fragment stays attached and the typed phrase stays in the
     * field.
     */
    public void closeSearchWindow() {
        getActivity().findViewById(R.id.secondary_toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.search_wrapper).setVisibility(View.GONE);
    }

    /**
     * The search bar is closed first. The phrase is passed under the key
     * search_phrase_from_search_fragment, which the advanced fragment must read with that same
     * key.
     */
    public void openAdvancedSearchFragment() {
        closeSearchWindow();

        Fragment advancedSearchFragment = new AdvancedSearchFragment();

        Bundle b = new Bundle();
        b.putString("search_phrase_from_search_fragment", search_phrase.getText().toString());

        advancedSearchFragment.setArguments(b);

        // replace removes whatever fragment currently sits in advanced_search_page_frame; the
        // transaction is not added to the back stack.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.advanced_search_page_frame, advancedSearchFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_close_search:
                closeSearchWindow();
                break;

            // The custom-search and edit-advanced-search buttons lead to the same action.
            case R.id.button_custom_search:
                openAdvancedSearchFragment();

                break;
            case R.id.button_edit_advanced_search:
                openAdvancedSearchFragment();

                break;
            case R.id.button_close_active_search:
                // Clearing all filters is delegated to the list fragment, and the reload follows
                // the same clear-then-fetch order as a new search.
                MonitoringItemListFragment itemListFragment = (MonitoringItemListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame);
                itemListFragment.clearAllActiveFiltersAndCloseToolbars();

                itemListFragment.monitoring_adapter.clearListData();
                itemListFragment.getMonitoringData(false);

                break;
        }
    }
}
