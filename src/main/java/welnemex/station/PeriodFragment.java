/*
 * Shows a panel of date-range choices for an analytics list and pushes the chosen range into that
 * list's fragment. onViewCreated routes every clickable view to the one onClick switch, picks the
 * two-pane or single-pane toolbar layout, and fills the preset list. In single pane it also slides
 * the panel in. PeriodAdapter shows the presets, and a tapped row writes its period and selection
 * id into AnalyticsItemListFragment and asks it to reload. A custom range is built from two
 * date-picker callbacks into six string fields and applied from the custom row. The analytics
 * fragment's checked_selection_id is the shared record of which row is marked.
 */
package welnemex.station;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CustomDatepickerInterface so the date pickers it opens can report a picked or cleared
 * date back through onDateSet and onDateClear.
 */
public class PeriodFragment extends Fragment implements View.OnClickListener, CustomDatepickerInterface {
    public PeriodFragment() {
    }

    /**
     * Static, so every PeriodFragment and the nested adapter read the same mTwoPane flag and
     * screen size; PeriodAdapter reaches it as PeriodFragment.globalsService.
     */
    static GlobalsService globalsService = GlobalsService.getInstance();
    /**
     * Set from item_list_frame in single pane, or lazily from item_details_frame by
     * checkAnalyticsFragmentAvailability. It stays null until one of these succeeds, so uses of it
     * go through that check first.
     */
    AnalyticsItemListFragment analyticsItemListFragment;
    /**
     * Makes onCreateOptionsMenu set the activity title only the first time the menu is built.
     */
    boolean toolbar_created = false;
    /**
     * Holds the fragment so the anonymous Runnable in closeWindow can remove it; inside that
     * Runnable, this would mean the Runnable itself.
     */
    PeriodFragment dis = this;
    /**
     * The two page frames are looked up on the activity, not on this fragment's view; the two
     * wrappers are the default row and the custom row.
     */
    View period_page_frame, custom_period_page_frame, custom_period_wrapper, period_default_wrapper;
    private FragmentManager fragmentManager;

    RecyclerView periods_list;
    public ArrayList<Universals.UniversalJSONItem> periodItems;
    PeriodAdapter periods_adapter;

    /**
     * Placeholder labels read once from resources so onDateClear can put them back.
     */
    String wannabe_button_date_from_text_default, wannabe_button_date_to_text_default;
    /**
     * Zero-padded day and month plus the year of each end of the custom range. onDateSet fills
     * them and onDateClear nulls them, and a custom range is applied only when all six are
     * non-null.
     */
    String period_from_date, period_from_month, period_from_year, period_to_date, period_to_month, period_to_year;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_period, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentManager = getActivity().getSupportFragmentManager();
        period_page_frame = getActivity().findViewById(R.id.period_page_frame);
        custom_period_page_frame = getActivity().findViewById(R.id.custom_period_page_frame);

        periods_list = view.findViewById(R.id.periods_list);

        wannabe_button_date_from_text_default = getResources().getString(R.string.date_from);
        wannabe_button_date_to_text_default = getResources().getString(R.string.date_to);

        view.findViewById(R.id.button_period_close).setOnClickListener(this);

        period_default_wrapper = view.findViewById(R.id.period_default_wrapper);
        period_default_wrapper.setOnClickListener(this);
        custom_period_wrapper = view.findViewById(R.id.custom_period_wrapper);
        custom_period_wrapper.setOnClickListener(this);

        view.findViewById(R.id.button_define_custom_period).setOnClickListener(this);
        view.findViewById(R.id.button_close_custom_period).setOnClickListener(this);
        view.findViewById(R.id.wannabe_button_date_from).setOnClickListener(this);
        view.findViewById(R.id.wannabe_button_date_to).setOnClickListener(this);
        view.findViewById(R.id.button_ok).setOnClickListener(this);


        // In two pane the fragment's own toolbar becomes the action bar; otherwise it is hidden
        // and a spacer keeps the same height.
        Toolbar toolbar = view.findViewById(R.id.toolbar_item_list);
        View no_toolbar_height_spacer = view.findViewById(R.id.period_page_toolbar);
        if(globalsService.mTwoPane){
            toolbar.setVisibility(View.VISIBLE);
            no_toolbar_height_spacer.setVisibility(View.GONE);
            toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_overflow_dots));
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        } else {
            toolbar.setVisibility(View.GONE);
            no_toolbar_height_spacer.setVisibility(View.VISIBLE);
        }

        // The custom panel starts hidden and pushed one full screen height below its place.
        // openCustomPeriodWindow animates it back to zero and closeCustomPeriodWindow pushes it
        // down again.
        custom_period_page_frame.setVisibility(View.GONE);
        custom_period_page_frame.setTranslationY(globalsService.getScreenHeight()); //hide at bottom

        // In two pane the panel is always on screen, so the list is filled at once. In single pane
        // the analytics fragment is taken from item_list_frame and openWindow slides the panel in
        // and fills the list.
        if(globalsService.mTwoPane){
            populatePeriodsList();
        }
        else {
            analyticsItemListFragment = (AnalyticsItemListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame);
            openWindow();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu is requested only in two pane, where this fragment's toolbar is the action bar,
        // so onCreateOptionsMenu sets the title only there.
        if(globalsService.mTwoPane){
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(!toolbar_created){
            toolbar_created = true;
            ((TextView) getActivity().findViewById(R.id.title)).setText(getResources().getString(R.string.period));
        }
    }

    public void openWindow() {
        period_page_frame.setVisibility(View.VISIBLE);
        // Slides to x zero over 300 ms from wherever the frame was. Refilling the list on each
        // open recomputes the preset dates from the current day.
        period_page_frame.animate().setDuration(300).translationX(0);
        populatePeriodsList();
    }

    public void closeWindow() {
        // Slides the panel left by one screen width. Only after the animation ends does it hide
        // the frame and remove this fragment, so the slide stays visible.
        period_page_frame.animate().setDuration(300).translationX(-globalsService.getScreenWidth()).withEndAction(new Runnable() {
            @Override
            public void run() {
                period_page_frame.setVisibility(View.GONE);
                fragmentManager.beginTransaction().remove(dis).commit();
            }
        });
    }

    public void openCustomPeriodWindow(){
        custom_period_page_frame.setVisibility(View.VISIBLE);
        custom_period_page_frame.animate().setDuration(300).translationY(0);
    }

    public void closeCustomPeriodWindow(){
        custom_period_page_frame.animate().setDuration(300).translationY(globalsService.getScreenHeight()).withEndAction(new Runnable() {
            @Override
            public void run() {
                custom_period_page_frame.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds nine preset rows, each a JSON string holding a "name" label and a "period" start date
     * in yyyy-MM-dd. It then attaches a new adapter and restores marks. A JSONException from put
     * skips the remaining steps, including attaching the adapter.
     */
    public void populatePeriodsList() {
        try {
            periodItems = new ArrayList<>();
            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
            String period_dates_string;
            JSONObject period_date_item_json;

            // Each preset starts from a fresh Calendar set to now, so offsets do not add up. Day
            // offsets count today as one day: back 2 covers today and two earlier days for the
            // three-day row, and 6, 13 and 29 do the same for 7, 14 and 30 days.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            period_dates_string = date_format.format(calendar.getTime());
            period_date_item_json = new JSONObject();
            period_date_item_json.put("name", getResources().getString(R.string.yesterday));
            period_date_item_json.put("period", period_dates_string);
            // Every item gets id "0". Rows are told apart by list position, which is what
            // checked_selection_id stores, so reordering presets changes which row a stored
            // selection marks.
            periodItems.add(new Universals.UniversalJSONItem("0", period_date_item_json.toString()));

            calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -2);
            period_dates_string = date_format.format(calendar.getTime());
            period_date_item_json = new JSONObject();
            period_date_item_json.put("name", getResources().getString(R.string.last_3_days));
            period_date_item_json.put("period", period_dates_string);
            periodItems.add(new Universals.UniversalJSONItem("0", period_date_item_json.toString()));

            calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -6);
            period_dates_string = date_format.format(calendar.getTime());
            period_date_item_json = new JSONObject();
            period_date_item_json.put("name", getResources().getString(R.string.last_7_days));
            period_date_item_json.put("period", period_dates_string);
            periodItems.add(new Universals.UniversalJSONItem("0", period_date_item_json.toString()));

            calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -13);
            period_dates_string = date_format.format(calendar.getTime());
            period_date_item_json = new JSONObject();
            period_date_item_json.put("name", getResources().getString(R.string.last_14_days));
            period_date_item_json.put("period", period_dates_string);
            periodItems.add(new Universals.UniversalJSONItem("0", period_date_item_json.toString()));

            calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -29);
            period_dates_string = date_format.format(calendar.getTime());
            period_date_item_json = new JSONObject();
            period_date_item_json.put("name", getResources().getString(R.string.last_30_days));
            period_date_item_json.put("period", period_dates_string);
            periodItems.add(new Universals.UniversalJSONItem("0", period_date_item_json.toString()));

            calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 0);
            period_dates_string = date_format.format(calendar.getTime());
            period_date_item_json = new JSONObject();
            period_date_item_json.put("name", getResources().getString(R.string.last_month));
            period_date_item_json.put("period", period_dates_string);
            periodItems.add(new Universals.UniversalJSONItem("0", period_date_item_json.toString()));

            calendar = Calendar.getInstance();
            // Calendar.add with MONTH moves by calendar months and clamps the day: from the 31st,
            // one month back into a 30-day month gives the 30th.
            calendar.add(Calendar.MONTH, -1);
            period_dates_string = date_format.format(calendar.getTime());
            period_date_item_json = new JSONObject();
            period_date_item_json.put("name", getResources().getString(R.string.last_2_months));
            period_date_item_json.put("period", period_dates_string);
            periodItems.add(new Universals.UniversalJSONItem("0", period_date_item_json.toString()));

            calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -2);
            period_dates_string = date_format.format(calendar.getTime());
            period_date_item_json = new JSONObject();
            period_date_item_json.put("name", getResources().getString(R.string.last_3_months));
            period_date_item_json.put("period", period_dates_string);
            periodItems.add(new Universals.UniversalJSONItem("0", period_date_item_json.toString()));

            calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -5);
            period_dates_string = date_format.format(calendar.getTime());
            period_date_item_json = new JSONObject();
            period_date_item_json.put("name", getResources().getString(R.string.last_6_months));
            period_date_item_json.put("period", period_dates_string);
            periodItems.add(new Universals.UniversalJSONItem("0", period_date_item_json.toString()));

            periods_adapter = new PeriodAdapter(dis, periodItems);
            periods_list.setNestedScrollingEnabled(false);
            periods_list.setAdapter(periods_adapter);

            // A null selection id restores nothing. "custom" shows the custom mark and copies the
            // active title from the analytics toolbar. Numeric ids are not handled here; the
            // adapter marks that row while binding.
            if(checkAnalyticsFragmentAvailability() && analyticsItemListFragment.checked_selection_id != null){
                clearCheckmarks();
                if(analyticsItemListFragment.checked_selection_id.equals("custom")){
                    getView().findViewById(R.id.custom_period_selected_icon).setVisibility(View.VISIBLE);
                    String active_period_custom_title = ((TextView) analyticsItemListFragment.getView().findViewById(R.id.period_active_toolbar_title)).getText().toString();
                    ((TextView) getView().findViewById(R.id.custom_period_title)).setText(active_period_custom_title);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Adapter for the preset rows. It keeps the selected row's checkmark so that mark can be
     * hidden when another choice is made.
     */
    public static class PeriodAdapter extends RecyclerView.Adapter<PeriodAdapter.ViewHolder> {
        private ArrayList<Universals.UniversalJSONItem> mItems;
        /**
         * Cast to PeriodFragment on every use, so the adapter must be built with a PeriodFragment.
         */
        private final Fragment mCallingContext;
        /**
         * Holds the icon of the most recently tapped or bound-as-selected row.
         */
        View current_selected_item_checkmark;

        PeriodAdapter(Fragment callingFragment, ArrayList<Universals.UniversalJSONItem> items) {
            this.mCallingContext = callingFragment;
            this.mItems = items;
        }

        @Override
        public PeriodAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.periods_list_item, parent, false);
            return new PeriodAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final PeriodAdapter.ViewHolder holder, final int position) {
            try {
                holder.itemView.setTag(mItems.get(position));
                View view = holder.itemView;
                TextView title_holder = view.findViewById(R.id.period_title);
                final JSONObject item_data = new JSONObject(mItems.get(position).getJSONData());

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // A tap does nothing unless the analytics fragment is found. Marks are
                            // cleared before the field is pointed at this row's icon, so the
                            // previously tracked icon is the one hidden.
                            if(((PeriodFragment) mCallingContext).checkAnalyticsFragmentAvailability()){
                                ((PeriodFragment) mCallingContext).clearCheckmarks();
                                current_selected_item_checkmark = view.findViewById(R.id.selected_icon);
                                current_selected_item_checkmark.setVisibility(View.VISIBLE);
                                ((PeriodFragment) mCallingContext).analyticsItemListFragment.clearAllActiveFiltersAndCloseToolbars();
                                ((PeriodFragment) mCallingContext).analyticsItemListFragment.showActivePeriodToolbar(item_data.getString("name"));
                                ((PeriodFragment) mCallingContext).analyticsItemListFragment.current_period_from_filter = item_data.getString("period");
                                ((PeriodFragment) mCallingContext).analyticsItemListFragment.checked_selection_id = String.valueOf(position);
                                ((PeriodFragment) mCallingContext).analyticsItemListFragment.getAnalyticsData();

                                // In single pane the panel covers the list, so it slides away
                                // after a choice; in two pane it stays open.
                                if(!PeriodFragment.globalsService.mTwoPane){
                                    ((PeriodFragment) mCallingContext).closeWindow();
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
                title_holder.setText(item_data.getString("name"));
                // Hidden first because a recycled row view may still show a mark from the row it
                // bound before.
                view.findViewById(R.id.selected_icon).setVisibility(View.GONE);

                // Stays empty when no analytics fragment is found; otherwise it can also be null
                // or "custom".
                String checked_selection_id = "";
                if(((PeriodFragment) mCallingContext).checkAnalyticsFragmentAvailability()){
                    checked_selection_id = ((PeriodFragment) mCallingContext).analyticsItemListFragment.checked_selection_id;
                }

                // parseInt throws for "", "custom" and null, so is_integer stays false and no row
                // is marked. "4" marks position 4, the thirty-day row.
                boolean is_integer = false;
                try {
                    Integer.parseInt(checked_selection_id);
                    is_integer = true;
                } catch(Exception e) {}
                if (is_integer && position == Integer.parseInt(checked_selection_id)) {
                    current_selected_item_checkmark = view.findViewById(R.id.selected_icon);
                    current_selected_item_checkmark.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Hides only the tracked checkmark, and does nothing before any row is selected.
         */
        void clearCheckmarks(){
            // Null until a row has been tapped or bound as selected.
            if(current_selected_item_checkmark != null) {
                current_selected_item_checkmark.setVisibility(View.GONE);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View v) {
                super(v);
            }
        }
    }

    /**
     * Clears all three kinds of mark: default, custom and the selected preset.
     */
    public void clearCheckmarks(){
        // Row marks go through the adapter, which tracks only the last marked row.
        getView().findViewById(R.id.period_default_selected_icon).setVisibility(View.GONE);
        getView().findViewById(R.id.custom_period_selected_icon).setVisibility(View.GONE);
        periods_adapter.clearCheckmarks();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int calling_view_id) {
        String day = String.valueOf(dayOfMonth);
        String month = String.valueOf(monthOfYear + 1);
        String year_string = String.valueOf(year);
        if (day.length() <= 1) {
            day = "0" + day;
        }
        if (month.length() <= 1) {
            month = "0" + month;
        }

        // calling_view_id is the button id passed to the picker in onClick and tells which end was
        // picked; any other id is ignored.
        switch (calling_view_id){
            case R.id.wannabe_button_date_from:
                ((TextView) getView().findViewById(R.id.wannabe_button_date_from_text)).setText(day + "." + month + "." + year_string);
                getView().findViewById(R.id.wannabe_button_date_from).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                this.period_from_date = day;
                this.period_from_month = month;
                this.period_from_year = year_string;
                break;
            case R.id.wannabe_button_date_to:
                ((TextView) getView().findViewById(R.id.wannabe_button_date_to_text)).setText(day + "." + month + "." + year_string);
                getView().findViewById(R.id.wannabe_button_date_to).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                this.period_to_date = day;
                this.period_to_month = month;
                this.period_to_year = year_string;
                break;
        }
    }

    @Override
    public void onDateClear(int calling_view_id) {
        switch (calling_view_id){
            case R.id.wannabe_button_date_from:
                ((TextView) getView().findViewById(R.id.wannabe_button_date_from_text)).setText(wannabe_button_date_from_text_default);
                getView().findViewById(R.id.wannabe_button_date_from).setBackground(getResources().getDrawable(R.drawable.spinner_background));
                this.period_from_date = null;
                this.period_from_month = null;
                this.period_from_year = null;
                break;
            case R.id.wannabe_button_date_to:
                ((TextView) getView().findViewById(R.id.wannabe_button_date_to_text)).setText(wannabe_button_date_to_text_default);
                getView().findViewById(R.id.wannabe_button_date_to).setBackground(getResources().getDrawable(R.drawable.spinner_background));
                this.period_to_date = null;
                this.period_to_month = null;
                this.period_to_year = null;
                break;
        }
    }

    /**
     * Caches the first successful lookup and then returns true without searching again. Only
     * item_details_frame is searched here; the single-pane path already set the field from
     * item_list_frame in onViewCreated.
     */
    public boolean checkAnalyticsFragmentAvailability(){
        if(analyticsItemListFragment == null) {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.item_details_frame);
            if(fragment instanceof AnalyticsItemListFragment){
                analyticsItemListFragment = (AnalyticsItemListFragment) fragment;
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case (R.id.button_period_close):
                closeWindow();
                break;
            case (R.id.button_ok):
                // OK only updates the custom row's title, as year-month-day with an arrow between
                // the two ends, and only when both ends are set. The range is applied when the
                // custom row is tapped.
                if(period_from_date != null && period_from_month != null && period_from_year != null && period_to_date != null && period_to_month != null && period_to_year != null){
                    ((TextView) getView().findViewById(R.id.custom_period_title)).setText(period_from_year + "-" + period_from_month + "-" + period_from_date + " " + "\u2192" + " " + period_to_year + "-" + period_to_month + "-" + period_to_date);
                }
                closeCustomPeriodWindow();
                break;
            case (R.id.period_default_wrapper):
                // The default row marks itself and sets the selection id to null, so
                // populatePeriodsList restores no mark later. It then asks the analytics fragment
                // to reload with its filters cleared.
                clearCheckmarks();
                getView().findViewById(R.id.period_default_selected_icon).setVisibility(View.VISIBLE);
                if(!globalsService.mTwoPane){
                    closeWindow();
                }
                if(checkAnalyticsFragmentAvailability()){
                    analyticsItemListFragment.clearAllActiveFiltersAndCloseToolbars();
                    analyticsItemListFragment.checked_selection_id = null;
                    analyticsItemListFragment.getAnalyticsData();
                }
                break;
            case (R.id.custom_period_wrapper):
                // Tapping the custom row does nothing until both ends are picked. Parts "03" and
                // "07" with a year give that year followed by "-03-07"; this zero-padded
                // year-month-day form is also used for both filters.
                if(period_from_date != null && period_from_month != null && period_from_year != null && period_to_date != null && period_to_month != null && period_to_year != null){
                    String selected_period_from_date = period_from_year + "-" + period_from_month + "-" + period_from_date;
                    String selected_period_to_date = period_to_year + "-" + period_to_month + "-" + period_to_date;
                    String active_period_custom_title = selected_period_from_date + " " + "\u2192" + " " + selected_period_to_date;

                    clearCheckmarks();
                    getView().findViewById(R.id.custom_period_selected_icon).setVisibility(View.VISIBLE);
                    if(!globalsService.mTwoPane){
                        closeWindow();
                    }
                    if(checkAnalyticsFragmentAvailability()){
                        analyticsItemListFragment.clearAllActiveFiltersAndCloseToolbars();
                        analyticsItemListFragment.showActivePeriodToolbar(active_period_custom_title);
                        analyticsItemListFragment.current_period_from_filter = selected_period_from_date;
                        analyticsItemListFragment.current_period_to_filter = selected_period_to_date;
                        // "custom" makes a later populatePeriodsList show the custom mark and copy
                        // the toolbar title back.
                        analyticsItemListFragment.checked_selection_id = "custom";
                        analyticsItemListFragment.getAnalyticsData();
                    }
                }
                break;
            case (R.id.button_define_custom_period):
                openCustomPeriodWindow();
                break;
            case (R.id.button_close_custom_period):
                closeCustomPeriodWindow();
                break;
            case (R.id.wannabe_button_date_from):
                // Each picker gets calling_view_id so onDateSet and onDateClear know which end to
                // update, and the target fragment points back at this fragment.
                DialogFragment newFragment = new DatePickerFragment();
                Bundle args = new Bundle();
                args.putString("initial_date", "");
                args.putInt("calling_view_id", R.id.wannabe_button_date_from);
                newFragment.setArguments(args);
                newFragment.setTargetFragment(this, 0);
                newFragment.show(fragmentManager, "");
                break;
            case (R.id.wannabe_button_date_to):
                newFragment = new DatePickerFragment();
                args = new Bundle();
                args.putString("initial_date", "");
                args.putInt("calling_view_id", R.id.wannabe_button_date_to);
                newFragment.setArguments(args);
                newFragment.setTargetFragment(this, 0);
                newFragment.show(fragmentManager, "");
                break;
        }
    }
}
