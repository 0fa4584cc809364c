/*
 * Runs an edit screen for an analytics item as a fragment that slides up into a frame of the host
 * activity, then fills a list of series entries after a short delay. onViewCreated wires the
 * clicks, the two text fields and three spinners, hides the frame below the screen and calls
 * openWindow. The slide-in's end action calls getData, which shows the list and hides the progress
 * bar. Date buttons open a DatePickerFragment that reports back through onDateSet and onDateClear,
 * keyed by the id of the button that opened it. Save, preview, close and a confirmed delete all
 * run closeWindow, which slides the frame out and removes the fragment.
 */
package welnemex.station;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;


public class AnalyticsItemEditFragment extends Fragment implements View.OnClickListener, CustomDatepickerInterface, AdapterView.OnItemSelectedListener{

    /**
     * Shared singleton; only its screen height is used here, as the off-screen offset for both
     * slide animations.
     */
    private GlobalsService globalsService = GlobalsService.getInstance();

    /**
     * Set in onViewCreated and used by closeWindow and the date pickers, so neither may run before
     * the view has been created.
     */
    private FragmentManager fragmentManager;
    View progressbar;
    View content_scroll_wrapper;
    View analytics_item_edit_page_frame;
    RecyclerView series_item_list;
    /**
     * Null until getData's delayed Runnable runs, and replaced by a new list on each call.
     */
    public ArrayList<SeriesItem> seriesItems;

    /**
     * Lets the anonymous Runnables reach the fragment itself, since inside them this means the
     * Runnable; closeWindow removes the fragment through it.
     */
    AnalyticsItemEditFragment dis = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates without attaching to the container; the fragment manager adds the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_analytics_item_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.fragmentManager = getActivity().getSupportFragmentManager();
        progressbar = view.findViewById(R.id.progressbar);
        content_scroll_wrapper = view.findViewById(R.id.content_scroll_wrapper);
        // Looked up in the activity rather than in this fragment's view: it is the frame that
        // hosts the fragment, so moving it moves the whole screen.
        analytics_item_edit_page_frame = getActivity().findViewById(R.id.analytics_item_edit_page_frame);

        // Captured by the editor listener below so it can hide the soft keyboard.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        series_item_list = view.findViewById(R.id.series_item_list);
        ImageButton button_close = view.findViewById(R.id.button_close_analytics_item_edit);
        button_close.setOnClickListener(this);

        View date_from = view.findViewById(R.id.wannabe_button_date_from);
        date_from.setOnClickListener(this);

        View date_to = view.findViewById(R.id.wannabe_button_date_to);
        date_to.setOnClickListener(this);

        View button_add = view.findViewById(R.id.button_add);
        button_add.setOnClickListener(this);

        View button_save = view.findViewById(R.id.button_save);
        button_save.setOnClickListener(this);

        View button_preview = view.findViewById(R.id.button_preview);
        button_preview.setOnClickListener(this);

        View button_delete = view.findViewById(R.id.button_delete);
        button_delete.setOnClickListener(this);

        final EditText edittext_name = view.findViewById(R.id.edittext_name);
        final EditText edittext_group_name = view.findViewById(R.id.edittext_group_name);

        TextView.OnEditorActionListener edit_field_editor_listener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key is handled: focus is dropped, the keyboard hidden, and true
                // marks the action consumed; any other action returns false so the field's default
                // handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    v.clearFocus();
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        };

        View.OnFocusChangeListener edit_field_focus_listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when a field loses focus; a field with text gets the active background
                // and an empty one the plain rounded one, so typing "abc" turns it active and
                // clearing it back to "" restores the plain look.
                if (!hasFocus) {
                    String edittext_content = ((EditText)v).getText().toString();
                    if(!edittext_content.equals("")){
                        v.setBackground(getResources().getDrawable(R.drawable.wannabe_button_background_active));
                    } else {
                        v.setBackground(getResources().getDrawable(R.drawable.edittext_white_rounded));
                    }
                }
            }
        };

        edittext_name.setOnEditorActionListener(edit_field_editor_listener);
        edittext_group_name.setOnEditorActionListener(edit_field_editor_listener);

        edittext_name.setOnFocusChangeListener(edit_field_focus_listener);
        edittext_group_name.setOnFocusChangeListener(edit_field_focus_listener);

        // Initialize spinners
        initializeSpinnerGraphType();
        initializeSpinnerGroupBy();
        initializeSpinnerSource();

        /*
        Initial animations and showing progressbar
         */
        analytics_item_edit_page_frame.setVisibility(View.GONE);
        // Pushing the frame down by the full screen height places it just below the visible area,
        // the start point for openWindow's slide to zero.
        analytics_item_edit_page_frame.setTranslationY(globalsService.getScreenHeight());
        progressbar.setVisibility(View.VISIBLE);
        content_scroll_wrapper.setVisibility(View.GONE);
        /*
         * Open window
         */
        openWindow();
    }

    /*
    Initialize spinner with data
     */
    public void initializeSpinnerGraphType(){
        // Calls getView(), so this may only run once the view exists, as it does from
        // onViewCreated; ArrayAdapter shows each item through its toString().
        ArrayList<SpinnerClasses.UniversalItem> spinner_items = new ArrayList<>();
        spinner_items.add(new SpinnerClasses.UniversalItem("0","Line"));
        spinner_items.add(new SpinnerClasses.UniversalItem("1","Sector diagramm"));

        Spinner spinner = getView().findViewById(R.id.spinner_choose_graph_type);
        ArrayAdapter<SpinnerClasses.UniversalItem> ad = new ArrayAdapter<SpinnerClasses.UniversalItem>(getContext(),R.layout.spinner,spinner_items);
        ad.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(ad);
        // This preselects the item with id "0". For the empty source list the loop finds nothing
        // and preselected_item stays null.
        SpinnerClasses.UniversalItem preselected_item = null;
        for (SpinnerClasses.UniversalItem item : spinner_items){
            if(item.getId().equals("0")){
                preselected_item = item;
                break;
            }
        }
        // getPosition finds the preselected item in the adapter's list, index 0 for id "0", so
        // "Line" starts selected; the listener is attached only after this preselection.
        spinner.setSelection(ad.getPosition(preselected_item));
        spinner.setOnItemSelectedListener(this);
    }

    public void initializeSpinnerGroupBy(){
        ArrayList<SpinnerClasses.UniversalItem> spinner_items = new ArrayList<>();
        spinner_items.add(new SpinnerClasses.UniversalItem("0","Group by Date"));
        spinner_items.add(new SpinnerClasses.UniversalItem("1","Group by Week"));

        Spinner spinner = getView().findViewById(R.id.spinner_choose_group_by);
        ArrayAdapter<SpinnerClasses.UniversalItem> ad = new ArrayAdapter<SpinnerClasses.UniversalItem>(getContext(),R.layout.spinner,spinner_items);
        ad.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(ad);
        SpinnerClasses.UniversalItem preselected_item = null;
        for (SpinnerClasses.UniversalItem item : spinner_items){
            if(item.getId().equals("0")){
                preselected_item = item;
                break;
            }
        }
        // Same preselection as the graph type spinner: id "0" sits at index 0, so "Group by Date"
        // starts selected.
        spinner.setSelection(ad.getPosition(preselected_item));
        spinner.setOnItemSelectedListener(this);
    }

    public void initializeSpinnerSource(){
        // The source list starts empty, so this spinner has no entries and the id "0" search below
        // matches nothing.
        ArrayList<SpinnerClasses.UniversalItem> spinner_items = new ArrayList<>();

        Spinner spinner = getView().findViewById(R.id.spinner_choose_source);
        ArrayAdapter<SpinnerClasses.UniversalItem> ad = new ArrayAdapter<SpinnerClasses.UniversalItem>(getContext(),R.layout.spinner,spinner_items);
        ad.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(ad);
        SpinnerClasses.UniversalItem preselected_item = null;
        for (SpinnerClasses.UniversalItem item : spinner_items){
            if(item.getId().equals("0")){
                preselected_item = item;
                break;
            }
        }
        spinner.setSelection(ad.getPosition(preselected_item));
        spinner.setOnItemSelectedListener(this);
    }

    /*
    Animate sliding in animation
     */
    public void openWindow(){
        // Resets to the loading state before the frame becomes visible, so the list is not shown
        // until getData has finished.
        progressbar.setVisibility(View.VISIBLE);
        content_scroll_wrapper.setVisibility(View.GONE);
        analytics_item_edit_page_frame.setVisibility(View.VISIBLE);

        // Slides from the offset set in onViewCreated to zero over 300 ms; getData starts only
        // when the slide ends, so content appears about 800 ms after the call, 300 for the slide
        // plus getData's 500 delay.
        analytics_item_edit_page_frame.animate()
                .setDuration(300)
                .translationY(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                getData();

            }
        });
    }

    /*
    Animate sliding out animation
     */
    public void closeWindow(){
        // Slides the frame back down by the screen height over 300 ms; only after the slide ends
        // is it hidden and the fragment removed, so the fragment stays attached while it animates.
        analytics_item_edit_page_frame.animate()
                .setDuration(300)
                .translationY(globalsService.getScreenHeight()).withEndAction(new Runnable() {
            @Override
            public void run() {
                analytics_item_edit_page_frame.setVisibility(View.GONE);
                fragmentManager.beginTransaction().remove(dis).commit();
            }
        });
    }

    /*
    Fills the list with placeholder series items
     */
    public void getData(){
        /*
        Create own Handler, wait 500ms, then show the list and hide the progressbar
         */
        Handler handler = new Handler();
        // The Handler is bound to the thread that calls getData, here the main thread via the
        // animation end action, so the delayed Runnable runs there and may touch views.
        handler.postDelayed(new Runnable() {
            public void run() {
                // A fresh list and a new adapter each time, so a repeated call replaces the shown
                // entries instead of adding to them.
                seriesItems = new ArrayList<SeriesItem>();

                seriesItems.add(new SeriesItem("0","data"));
                seriesItems.add(new SeriesItem("0","data"));
                SeriesAdapter itemsAdapter = new SeriesAdapter(getActivity(),seriesItems);
                series_item_list.setAdapter(itemsAdapter);

                progressbar.setVisibility(View.GONE);
                content_scroll_wrapper.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    /**
     * Plain pair of an id and a data string, set in the constructor and read through the two
     * getters.
     */
    public static class SeriesItem {
        String mId;
        String mJSONData;

        public SeriesItem(String id, String JSONData) {
            this.mId = id;
            this.mJSONData = JSONData;
        }

        public String getId() {
            return mId;
        }

        public String getJSONData(){
            return mJSONData;
        }
    }

    /**
     * Shows one series_list_item row per entry; only the list's size is read, so the element type
     * does not matter to it.
     */
    public static class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.ViewHolder> {
        private final ArrayList<?> mItems;
        /**
         * Used as the dialog context and, cast to AppCompatActivity, for its fragment manager, so
         * the activity passed in must be an AppCompatActivity.
         */
        private final Activity mCallingContext;

        SeriesAdapter(android.app.Activity activity, ArrayList<?> items) {
            this.mItems = items;
            this.mCallingContext = activity;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.series_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            // Buttons are found and their listeners set on every bind, so a recycled row gets
            // fresh listeners each time it is reused.
            ImageButton button_edit = holder.itemView.findViewById(R.id.button_edit);
            ImageButton button_delete = holder.itemView.findViewById(R.id.button_delete);
            button_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = String.valueOf(v.getTag());

                    // Edit opens a new SeriesFragment in the activity's series_page_frame,
                    // replacing whatever that frame held.
                    SeriesFragment fragment = new SeriesFragment();

                    ((AppCompatActivity) mCallingContext).getSupportFragmentManager().beginTransaction().replace(R.id.series_page_frame,fragment).commit();
                }
            });
            button_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = String.valueOf(v.getTag());

                    // Both buttons of this confirmation only dismiss it; nothing is removed from
                    // the list.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCallingContext);
                    builder.setTitle(R.string.are_you_sure);
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder.setNegativeButton(
                            R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
            holder.itemView.setTag("23");
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Holds only the row view; child views are looked up in onBindViewHolder.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The view passed in is the selected item's view, whose parent is the spinner itself, so
        // the switch tells the three spinners apart by their ids; any selection marks its spinner
        // active and nothing switches it back, as onNothingSelected does nothing.
        switch (((View)view.getParent()).getId()) {
            case R.id.spinner_choose_graph_type:
                ((View)view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                break;
            case R.id.spinner_choose_group_by:
                ((View)view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                break;
            case R.id.spinner_choose_source:
                ((View)view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day, int calling_view_id) {
        String day_s = String.valueOf(day);
        // DatePicker months are zero-based, hence the plus one.
        String month_s = String.valueOf(month+1);
        // Single digits get a leading zero; '0'+day_s joins a char to a String, so it is string
        // concatenation, not arithmetic. Day 5 with month index 0 gives "05" and "01", shown as
        // 05.01 followed by the year.
        if(day_s.length()<=1){
            day_s = '0'+day_s;
        }
        if(month_s.length()<=1){
            month_s = '0'+month_s;
        }
        // calling_view_id is the id put into the picker's arguments in onClick, so it selects
        // which of the two date buttons gets the text and the active background.
        switch (calling_view_id) {
            case R.id.wannabe_button_date_from:
                ((TextView)getView().findViewById(R.id.wannabe_button_date_from_text)).setText(day_s+'.'+month_s+'.'+year);
                getView().findViewById(R.id.wannabe_button_date_from).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                break;
            case R.id.wannabe_button_date_to:
                ((TextView)getView().findViewById(R.id.wannabe_button_date_to_text)).setText(day_s+'.'+month_s+'.'+year);
                getView().findViewById(R.id.wannabe_button_date_to).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
            default:
                break;
        }
    }

    @Override
    public void onDateClear(int calling_view_id) {
        // Clearing restores only the plain background; the date text already shown on the button
        // is left as it was.
        switch (calling_view_id) {
            case R.id.wannabe_button_date_from:
                getView().findViewById(R.id.wannabe_button_date_from).setBackground(getResources().getDrawable(R.drawable.spinner_background));
                break;
            case R.id.wannabe_button_date_to:
                getView().findViewById(R.id.wannabe_button_date_to).setBackground(getResources().getDrawable(R.drawable.spinner_background));
            default:
                break;
        }
    }

    /*
    Onclick listener
     */
    @Override
    public void onClick(View v) {
        DialogFragment newFragment;
        switch (v.getId()) {
            // Delete asks first; only Yes closes the window, while Cancel just dismisses the
            // dialog.
            case R.id.button_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.are_you_sure);
                builder.setCancelable(true);
                builder.setPositiveButton(
                        R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                closeWindow();
                            }
                        });

                builder.setNegativeButton(
                        R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            // Save, preview and close all just slide the window out and remove the fragment.
            case R.id.button_save:
                closeWindow();
                break;
            case R.id.button_preview:
                closeWindow();
                break;
            case R.id.button_close_analytics_item_edit:
                closeWindow();
                break;
            case R.id.wannabe_button_date_from:
                // The picker gets this fragment as its target so its results come back here; the
                // tag it is shown under is the button id as text.
                newFragment = new DatePickerFragment();
                Bundle args = new Bundle();
                args.putInt("calling_view_id", R.id.wannabe_button_date_from);
                newFragment.setArguments(args);
                newFragment.setTargetFragment(this,0);
                // The picker hands the calling_view_id argument back to onDateSet and
                // onDateClear, which switch on it.
                newFragment.show(fragmentManager, String.valueOf(R.id.wannabe_button_date_from));
                break;
            case R.id.wannabe_button_date_to:
                newFragment = new DatePickerFragment();
                args = new Bundle();
                args.putInt("calling_view_id", R.id.wannabe_button_date_to);
                newFragment.setArguments(args);
                newFragment.setTargetFragment(this,0);
                newFragment.show(fragmentManager, String.valueOf(R.id.wannabe_button_date_to));
                break;
            case R.id.button_add:
                // Replaces whatever series_page_frame held with a new SeriesFragment; the edit
                // window itself stays open.
                SeriesFragment fragment = new SeriesFragment();

                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.series_page_frame,fragment).commit();
            default:
                break;
        }
    }
}
