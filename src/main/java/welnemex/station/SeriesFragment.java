/*
 * Shows a full-screen form that slides up from below inside the activity's series_page_frame, with
 * name and phrase fields, four spinners and three buttons that slide in a side panel for
 * categories, media types or sources. onViewCreated wires the listeners, fills the spinners and
 * parks the frame one screen height below and the panel one screen width to the right. It then
 * calls openWindow, which slides the frame up and, when the slide ends, runs getData to reveal the
 * content after 500 ms. Save, close and a confirmed delete all end in closeWindow, which slides
 * the frame back down and then removes this fragment from the activity's manager. The side panel
 * slides back out through hideAdvancedSearchToolbarOpened. hideAdvancedSearchSecondaryPage hides
 * all three panel wrappers, so the next button shows only its own list.
 */
package welnemex.station;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * This object is the click listener for every button, the selection listener for every spinner,
 * and the checkable-list callback.
 */
public class SeriesFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CustomCheckableListInterface {
    private GlobalsService globalsService = GlobalsService.getInstance();

    /**
     * progressbar and content_scroll_wrapper belong to this fragment's view. series_page_frame is
     * found in the activity, because the whole frame is animated.
     */
    View progressbar, content_scroll_wrapper, series_page_frame;

    /**
     * Kept so the anonymous Runnable in closeWindow can pass this fragment to remove().
     */
    SeriesFragment dis = this;
    private FragmentManager fragmentManager;

    View advanced_search_toolbar_opened, expanded_content_outer_wrapper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_series, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Views are looked up here rather than in onCreateView because getView() only returns the
        // inflated view after onCreateView has returned.
        fragmentManager = getActivity().getSupportFragmentManager();

        progressbar = getView().findViewById(R.id.progressbar);
        content_scroll_wrapper = getView().findViewById(R.id.content_scroll_wrapper);
        series_page_frame = getActivity().findViewById(R.id.series_page_frame);
        // A local that is effectively final, so the editor listener below can capture it.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


        advanced_search_toolbar_opened = getView().findViewById(R.id.advanced_search_toolbar_opened);
        expanded_content_outer_wrapper = getView().findViewById(R.id.expanded_content_outer_wrapper);


        // ON CLICK
        ImageButton close_button = v.findViewById(R.id.button_close_series);
        close_button.setOnClickListener(this);

        v.findViewById(R.id.wannabe_button_choose_categories).setOnClickListener(this);
        v.findViewById(R.id.wannabe_button_choose_media_types).setOnClickListener(this);
        v.findViewById(R.id.wannabe_button_choose_sources).setOnClickListener(this);

        v.findViewById(R.id.advanced_search_toolbar_opened_icon).setOnClickListener(this);

        v.findViewById(R.id.button_save).setOnClickListener(this);
        v.findViewById(R.id.button_delete).setOnClickListener(this);


        // EDITTEXT FOCUS CHANGE LISTENER
        EditText edittext_name = v.findViewById(R.id.edittext_name);
        EditText edittext_phrase = v.findViewById(R.id.edittext_phrase);

        // One listener serves both fields. The Done action clears focus and hides the keyboard,
        // and any other action returns false so the default handling runs.
        EditText.OnEditorActionListener editorActionListener = new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    v.clearFocus();
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }

                return false;
            }
        };

        // On losing focus, non-empty text gets the active background and empty text gets the white
        // rounded one. For example, typing "abc" and leaving the field marks it active, while
        // clearing it and leaving restores the plain look. Gaining focus changes nothing.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean has_focus) {
                if (!has_focus) {
                    // The cast holds because this listener is attached only to the two EditTexts
                    // above.
                    String data = ((EditText) v).getText().toString();

                    if(!data.equals("")) {
                        v.setBackground(getResources().getDrawable(R.drawable.wannabe_button_background_active));
                    } else {
                        v.setBackground(getResources().getDrawable(R.drawable.edittext_white_rounded));
                    }
                }
            }
        };

        edittext_name.setOnEditorActionListener(editorActionListener);
        edittext_phrase.setOnEditorActionListener(editorActionListener);
        edittext_name.setOnFocusChangeListener(focusChangeListener);
        edittext_phrase.setOnFocusChangeListener(focusChangeListener);


        // INIT SPINNERS
        initializeSpinnerDatabase();
        initializeSpinnerLanguage();
        initializeSpinnerCountry();
        initializeSpinnerTonality();



        // The frame starts GONE and a full screen height below its place, so openWindow can slide
        // it up to translationY 0.
        series_page_frame.setVisibility(View.GONE);
        series_page_frame.setTranslationY(globalsService.getScreenHeight());

        progressbar.setVisibility(View.VISIBLE);
        content_scroll_wrapper.setVisibility(View.GONE);
        advanced_search_toolbar_opened.setVisibility(View.GONE);
        expanded_content_outer_wrapper.setVisibility(View.GONE);
        // The panel starts a full screen width to the right; the choose buttons slide it to
        // translationX 0.
        expanded_content_outer_wrapper.setTranslationX(globalsService.getScreenWidth());
        // This call sets the outer wrapper back to VISIBLE after the GONE just above, but the
        // panel stays off-screen through its translationX.
        hideAdvancedSearchSecondaryPage();

        openWindow();
    }


    /**
     * The progress bar is shown and the content hidden each time. getData runs only in the end
     * action, so loading begins after the 300 ms slide finishes.
     */
    public void openWindow() {
        progressbar.setVisibility(View.VISIBLE);
        content_scroll_wrapper.setVisibility(View.GONE);

        series_page_frame.setVisibility(View.VISIBLE);
        series_page_frame.animate().setDuration(300).translationY(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        });
    }

    /**
     * The fragment is removed only after the slide down ends, so its views stay on screen while
     * moving. The removal uses the activity's fragment manager, so the fragment must have been
     * added there.
     */
    public void closeWindow() {
        series_page_frame.animate().setDuration(300).translationY(globalsService.getScreenHeight()).withEndAction(new Runnable() {
            @Override
            public void run() {
                series_page_frame.setVisibility(View.GONE);

                fragmentManager.beginTransaction().remove(dis).commit();
            }
        });
    }


    public void showAdvancedSearchToolbarOpened() {
        // Alpha is reset to 0 before the view is made visible, so the fade always starts from
        // transparent, even if the toolbar was already showing.
        advanced_search_toolbar_opened.setAlpha(0);
        advanced_search_toolbar_opened.setVisibility(View.VISIBLE);
        advanced_search_toolbar_opened.animate().setDuration(300).alpha(1);
    }

    public void hideAdvancedSearchToolbarOpened() {
        // The fade-out and the panel slide-out run together, both 300 ms. The wrappers are hidden
        // only when the fade ends, so the current list stays visible while the panel leaves.
        advanced_search_toolbar_opened.animate().setDuration(300).alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                advanced_search_toolbar_opened.setVisibility(View.GONE);
                hideAdvancedSearchSecondaryPage();
            }
        });
        expanded_content_outer_wrapper.animate().setDuration(300).translationX(globalsService.getScreenWidth());
    }

    /**
     * The outer panel stays VISIBLE and is placed on or off screen only through translationX; only
     * the three inner wrappers are hidden.
     */
    public void hideAdvancedSearchSecondaryPage() {
        expanded_content_outer_wrapper.setVisibility(View.VISIBLE);

        getView().findViewById(R.id.categories_wrapper).setVisibility(View.GONE);
        getView().findViewById(R.id.media_wrapper).setVisibility(View.GONE);
        getView().findViewById(R.id.sources_wrapper).setVisibility(View.GONE);
    }


    /**
     * Reveals the content 500 ms after the call. The no-argument Handler binds to the calling
     * thread's Looper, here the main thread, because it is called from an animation end action.
     */
    public void getData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressbar.setVisibility(View.GONE);
                content_scroll_wrapper.setVisibility(View.VISIBLE);
            }
        }, 500);
    }


    public void initializeSpinnerDatabase() {
        // Ids are strings, and the pre-selection below matches on them rather than on list
        // positions.
        ArrayList<SpinnerClasses.UniversalItem> data_holder = new ArrayList<>();
        data_holder.add(new SpinnerClasses.UniversalItem("0", "Monitorings"));
        data_holder.add(new SpinnerClasses.UniversalItem("1", "Pilnā datubāze"));
        data_holder.add(new SpinnerClasses.UniversalItem("2", "Social media (LV)"));

        Spinner spinner = getView().findViewById(R.id.spinner_choose_database);
        ArrayAdapter<SpinnerClasses.UniversalItem> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner, data_holder);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        // custom code to pre-select the item
        //////////////////////////////////////////////////////////////////
        SpinnerClasses.UniversalItem preselected_item = null;
        // The loop finds the item whose id is "1", the second entry. getPosition maps that same
        // object back to index 1, so this spinner opens on position 1.
        for(SpinnerClasses.UniversalItem object: data_holder){
            if(object.getId().equals("1")){
                preselected_item = object;
                break;
            }
        }
        spinner.setSelection(dataAdapter.getPosition(preselected_item));
        //////////////////////////////////////////////////////////////////

        spinner.setOnItemSelectedListener(this);
    }

    /**
     * The language, country and tonality spinners all pre-select id "0", the prompt entry at
     * position 0, which onItemSelected treats as no choice.
     */
    public void initializeSpinnerLanguage() {
        ArrayList<SpinnerClasses.UniversalItem> data_holder = new ArrayList<>();
        data_holder.add(new SpinnerClasses.UniversalItem("0", "Izvēlēties valodu"));
        data_holder.add(new SpinnerClasses.UniversalItem("1", "Latviešu val."));
        data_holder.add(new SpinnerClasses.UniversalItem("2", "Lietuviešu val."));
        data_holder.add(new SpinnerClasses.UniversalItem("3", "Igauņu val."));
        data_holder.add(new SpinnerClasses.UniversalItem("4", "Angļu val."));
        data_holder.add(new SpinnerClasses.UniversalItem("5", "Krievu val."));

        Spinner spinner = getView().findViewById(R.id.spinner_choose_language);
        ArrayAdapter<SpinnerClasses.UniversalItem> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner, data_holder);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        // custom code to pre-select the item
        //////////////////////////////////////////////////////////////////
        SpinnerClasses.UniversalItem preselected_item = null;
        for(SpinnerClasses.UniversalItem object: data_holder){
            if(object.getId().equals("0")){
                preselected_item = object;
                break;
            }
        }

        spinner.setSelection(dataAdapter.getPosition(preselected_item));
        //////////////////////////////////////////////////////////////////

        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Same layout as the language spinner, with id "0" as the prompt.
     */
    public void initializeSpinnerCountry() {
        ArrayList<SpinnerClasses.UniversalItem> data_holder = new ArrayList<>();
        data_holder.add(new SpinnerClasses.UniversalItem("0", "Izvēlēties valsti"));
        data_holder.add(new SpinnerClasses.UniversalItem("1", "Latvija"));
        data_holder.add(new SpinnerClasses.UniversalItem("2", "Lietuva"));
        data_holder.add(new SpinnerClasses.UniversalItem("3", "Igaunija"));

        Spinner spinner = getView().findViewById(R.id.spinner_choose_country);
        ArrayAdapter<SpinnerClasses.UniversalItem> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner, data_holder);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        // custom code to pre-select the item
        //////////////////////////////////////////////////////////////////
        SpinnerClasses.UniversalItem preselected_item = null;
        for(SpinnerClasses.UniversalItem object: data_holder){
            if(object.getId().equals("0")){
                preselected_item = object;
                break;
            }
        }

        spinner.setSelection(dataAdapter.getPosition(preselected_item));
        //////////////////////////////////////////////////////////////////

        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Same layout as the language spinner, with id "0" as the prompt.
     */
    public void initializeSpinnerTonality() {
        ArrayList<SpinnerClasses.UniversalItem> data_holder = new ArrayList<>();
        data_holder.add(new SpinnerClasses.UniversalItem("0", "Izvēlēties tonalitāti"));
        data_holder.add(new SpinnerClasses.UniversalItem("1", "Negatīvs"));
        data_holder.add(new SpinnerClasses.UniversalItem("2", "Neitrāls"));
        data_holder.add(new SpinnerClasses.UniversalItem("3", "Pozitīvs"));
        data_holder.add(new SpinnerClasses.UniversalItem("4", "Not set"));
        data_holder.add(new SpinnerClasses.UniversalItem("5", "Not set on global tags"));

        Spinner spinner = getView().findViewById(R.id.spinner_choose_tonality);
        ArrayAdapter<SpinnerClasses.UniversalItem> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner, data_holder);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        // custom code to pre-select the item
        //////////////////////////////////////////////////////////////////
        SpinnerClasses.UniversalItem preselected_item = null;
        for(SpinnerClasses.UniversalItem object: data_holder){
            if(object.getId().equals("0")){
                preselected_item = object;
                break;
            }
        }

        spinner.setSelection(dataAdapter.getPosition(preselected_item));
        //////////////////////////////////////////////////////////////////

        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner is identified as the parent of the selected item's view, and it is that
        // parent whose background changes.
        View parent_view = (View) view.getParent();
        int parent_id = parent_view.getId();

        switch (parent_id) {
            // The database spinner has no prompt entry, so every position, including 0, gets the
            // active background.
            case R.id.spinner_choose_database:
                ((View) view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                break;
            case R.id.spinner_choose_language:
                // Going back to position 0, the prompt, restores the inactive background.
                if (position != 0) {
                    ((View) view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                } else {
                    ((View) view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background));
                }
                break;
            case R.id.spinner_choose_country:
                // Same rule as the language spinner: position 0 restores the inactive background,
                // any other position marks the spinner active.
                if (position != 0) {
                    ((View) view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                } else {
                    ((View) view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background));
                }
                break;
            case R.id.spinner_choose_tonality:
                // Same rule as the language spinner: position 0 restores the inactive background,
                // any other position marks the spinner active.
                if (position != 0) {
                    ((View) view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background_active));
                } else {
                    ((View) view.getParent()).setBackground(getResources().getDrawable(R.drawable.spinner_background));
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    @Override
    public void onClick(View v) {
        // Close and save both run the same closing slide; save does nothing beyond closing.
        switch (v.getId()) {
            case R.id.button_close_series:
                closeWindow();
                break;
            case R.id.button_save:
                closeWindow();
                break;
            case R.id.button_delete:
                // Confirm
                AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getContext());
                alertdialogbuilder.setTitle(R.string.are_you_sure);
                // Cancelable, so back or a tap outside dismisses the dialog without closing the
                // window.
                alertdialogbuilder.setCancelable(true);

                // Confirming dismisses the dialog and then runs the same closing slide as save.
                alertdialogbuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        closeWindow();
                    }
                });

                alertdialogbuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertdialogbuilder.create();

                alertDialog.show();
                break;



            case R.id.advanced_search_toolbar_opened_icon:
                // Tapping the icon on the opened toolbar slides the panel back out.
                hideAdvancedSearchToolbarOpened();
                break;


            // The braces give each case its own scope, so each can declare a local progressbar,
            // which hides the field of the same name.
            case R.id.wannabe_button_choose_categories: {
                showAdvancedSearchToolbarOpened();

                // show progressbar
                View progressbar = getView().findViewById(R.id.expanded_content_progressbar);
                progressbar.setVisibility(View.VISIBLE);

                // Sequence for each choose button: show the panel spinner and the wanted wrapper,
                // hide its list, slide the panel in over 300 ms, then 500 ms later swap the
                // spinner for the list.
                getView().findViewById(R.id.categories_wrapper).setVisibility(View.VISIBLE);

                RecyclerView categories_list = getView().findViewById(R.id.categories_list);
                categories_list.setVisibility(View.GONE);

                expanded_content_outer_wrapper.animate().setDuration(300).translationX(0).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressbar.setVisibility(View.GONE);
                                categories_list.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }
                });
                break;
            }
            case R.id.wannabe_button_choose_media_types: {
                showAdvancedSearchToolbarOpened();

                // show progressbar
                View progressbar = getView().findViewById(R.id.expanded_content_progressbar);
                progressbar.setVisibility(View.VISIBLE);

                // This case and the sources case also set the outer wrapper VISIBLE before sliding
                // it in.
                expanded_content_outer_wrapper.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.media_wrapper).setVisibility(View.VISIBLE);

                RecyclerView media_list = getView().findViewById(R.id.media_list);
                media_list.setVisibility(View.GONE);

                expanded_content_outer_wrapper.animate().setDuration(300).translationX(0).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressbar.setVisibility(View.GONE);
                                media_list.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }
                });
                break;
            }
            case R.id.wannabe_button_choose_sources: {
                showAdvancedSearchToolbarOpened();

                // show progressbar
                View progressbar = getView().findViewById(R.id.expanded_content_progressbar);
                progressbar.setVisibility(View.VISIBLE);

                expanded_content_outer_wrapper.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.sources_wrapper).setVisibility(View.VISIBLE);

                RecyclerView sources_list = getView().findViewById(R.id.sources_list);
                sources_list.setVisibility(View.GONE);

                expanded_content_outer_wrapper.animate().setDuration(300).translationX(0).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressbar.setVisibility(View.GONE);
                                sources_list.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }
                });
                break;
            }
        }
    }


    // CUSTOM CHECKABLE LIST INTERFACE
    @Override
    public void onCheckableListCheckboxClick(View view, String list_id) {

    }

    /**
     * Keeps no row state and returns null, so any caller must handle a null array.
     */
    @Override
    public JSONArray getRowStateHolder() {
        return null;
    }

    /**
     * The given state is not kept; a later getRowStateHolder still returns null.
     */
    @Override
    public void setRowStateHolder(JSONArray new_state_holder) {

    }
}
