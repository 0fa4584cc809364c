/*
 * Lays out the analytics screen in the activity's frames. With mTwoPane set, a PeriodFragment goes
 * into item_list_frame, whose item_list_wrapper is then hidden, and AnalyticsItemListFragment goes
 * into item_details_frame. Otherwise AnalyticsItemListFragment alone goes into item_list_frame.
 * AnalyticsItemDetailFragment depends on exactly this placement, because it finds the list
 * fragment by frame id.
 */
package welnemex.station;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class AnalyticsFragment extends Fragment {

    private static GlobalsService globalsService = GlobalsService.getInstance();
    private FragmentManager fragmentManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_analytics, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentManager = getActivity().getSupportFragmentManager();

        if(globalsService.mTwoPane) {
            PeriodFragment period_list_fragment = new PeriodFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.item_list_frame, period_list_fragment);
            ft.commit();

            // Hiding the wrapper leaves the list in item_details_frame as the visible pane, while
            // the PeriodFragment stays attached in item_list_frame.
            getActivity().findViewById(R.id.item_list_wrapper).setVisibility(View.GONE);

            AnalyticsItemListFragment analytics_item_list_fragment = new AnalyticsItemListFragment();
            FragmentTransaction list_transaction = fragmentManager.beginTransaction();
            // This frame id must match the one AnalyticsItemDetailFragment.getGraphData uses in
            // two-pane mode. Otherwise its lookup returns another fragment or null, and the cast
            // or the field access throws.
            list_transaction.replace(R.id.item_details_frame, analytics_item_list_fragment);
            list_transaction.commit();



        }
        else {
            AnalyticsItemListFragment analytics_item_list_fragment = new AnalyticsItemListFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // In single-pane mode the list uses item_list_frame, which is the id getGraphData
            // reads when mTwoPane is not set.
            ft.replace(R.id.item_list_frame, analytics_item_list_fragment);
            ft.commit();


        }
    }
}
