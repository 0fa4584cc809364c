/*
 * Shows a graph for the analytics item currently selected in AnalyticsItemListFragment.
 * onViewCreated wires the back, settings and print buttons and shows the progress bar. It then
 * picks the activity container to animate: item_details_secondary_frame in two-pane mode,
 * item_details_wrapper otherwise. Next it calls openAnalyticsItemPage, which slides that container
 * in from the right and then calls getGraphData. getGraphData finds the list fragment by the frame
 * id AnalyticsFragment placed it in, reads the selected row's JSON tag for the title, hands the
 * graph_view to Graphs.preCreateChart, and then reveals the content. closeWindow slides the
 * container out and removes this fragment.
 */
package welnemex.station;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsItemDetailFragment extends Fragment implements View.OnClickListener {

    private GlobalsService globalsService = GlobalsService.getInstance();
    private FragmentManager fragmentManager;
    View item_details_wrapper;
    View progressbar;
    View item_details_scrollview_wrapper;
    View toolbar_right_menu;


    /**
     * Lets the Runnable in closeWindow refer to this fragment, since "this" inside the Runnable is
     * the Runnable itself.
     */
    AnalyticsItemDetailFragment detailFragment = this;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_item_details_analytics, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentManager = getActivity().getSupportFragmentManager();

        // getView() is the same view passed in here, because onCreateView has already returned it.
        item_details_scrollview_wrapper = getView().findViewById(R.id.item_details_scrollview_wrapper);
        progressbar = view.findViewById(R.id.progressbar);
        toolbar_right_menu = view.findViewById(R.id.toolbar_right_menu);

        Button back_button = view.findViewById(R.id.back);
        back_button.setOnClickListener(this);

        ImageButton button_settings = view.findViewById(R.id.button_settings);
        ImageButton button_print = view.findViewById(R.id.button_print);

        button_settings.setOnClickListener(this);
        button_print.setOnClickListener(this);



        progressbar.setVisibility(View.VISIBLE);
        item_details_scrollview_wrapper.setVisibility(View.GONE);
        // The toolbar's right-hand menu stays hidden along with the content until getGraphData has
        // filled the graph.
        toolbar_right_menu.setVisibility(View.GONE);

        // The container that slides differs by mode, so in two-pane mode the first pane holding
        // the list stays in place.
        if(globalsService.mTwoPane) {
            item_details_wrapper = getActivity().findViewById(R.id.item_details_secondary_frame);
        }
        else {
            item_details_wrapper = getActivity().findViewById(R.id.item_details_wrapper);
        }


        openAnalyticsItemPage();

    }


    public void openAnalyticsItemPage() {
        item_details_wrapper.setVisibility(View.VISIBLE);
        // Setting the start offset here means every call begins one screen width to the right and
        // then slides to translationX 0 over 300 ms.
        item_details_wrapper.setTranslationX(globalsService.getScreenWidth());

        item_details_wrapper.animate()
                .setDuration(300)
                .translationX(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        getGraphData();
                    }
                });
    }

    public void closeWindow() {

        item_details_wrapper.animate()
                .setDuration(300)
                .translationX(globalsService.getScreenWidth())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        item_details_wrapper.setVisibility(View.GONE);
                        // The fragment is removed only after the container has slid out and been
                        // hidden.
                        fragmentManager.beginTransaction().remove(detailFragment).commit();
                    }
                });


    }

    public void getGraphData() {

        try {

            AnalyticsItemListFragment analytics_item_list_fragment;

            // The frame id follows the placement chosen in AnalyticsFragment: item_details_frame
            // in two-pane mode, item_list_frame otherwise.
            if(globalsService.mTwoPane) {
                analytics_item_list_fragment = (AnalyticsItemListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.item_details_frame);
            }
            else {
                analytics_item_list_fragment = (AnalyticsItemListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.item_list_frame);
            }

            // Requires a selected row. The adapter's currently_selected_item_holder is read
            // directly, and that row's view tag must be a Universals.UniversalJSONItem whose JSON
            // holds "filter_name".
            AnalyticsItemListFragment.AnalyticsAdapter.ViewHolder selected_item_holder = analytics_item_list_fragment.analytics_adapter.currently_selected_item_holder;
            JSONObject holder_json = new JSONObject(((Universals.UniversalJSONItem)selected_item_holder.itemView.getTag()).getJSONData());

            ((TextView)getView().findViewById(R.id.graph_title)).setText(holder_json.getString("filter_name"));


            // The chart is built into graph_view from the list fragment, the selected holder and
            // that holder's adapter position.
            Graphs.preCreateChart(analytics_item_list_fragment, selected_item_holder, getView().findViewById(R.id.graph_view), selected_item_holder.getAdapterPosition());



            // These lines run only if the JSON parses and holds "filter_name". A JSONException
            // skips them, leaving the progress bar shown and the content and toolbar menu hidden.
            progressbar.setVisibility(View.GONE);
            item_details_scrollview_wrapper.setVisibility(View.VISIBLE);
            toolbar_right_menu.setVisibility(View.VISIBLE);


        } catch (JSONException e) {

        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeWindow();
                break;
            case R.id.button_settings:
            {
                AnalyticsItemEditFragment new_item_edit_fragment = new AnalyticsItemEditFragment();
                // The edit fragment replaces whatever analytics_item_edit_page_frame held. The
                // transaction goes through the activity's manager, and this detail fragment stays
                // attached.
                fragmentManager.beginTransaction().replace(R.id.analytics_item_edit_page_frame, new_item_edit_fragment).commit();
            }
            break;
        }
    }
}
