/*
 * Shell for the monitoring tab: once its view exists, it puts a MonitoringItemListFragment into
 * the list frame and, in two-pane mode, a MonitoringItemDetailFragment carrying the placeholder
 * layout into the details frame.
 */
package welnemex.station;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class MonitoringFragment extends Fragment {

    private static final GlobalsService globalsService = GlobalsService.getInstance();
    private FragmentManager fragmentManager;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_monitoring, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the activity's manager rather than a child manager, so MainActivity.onBackPressed
        // can find these panes by their frame ids.
        fragmentManager = getActivity().getSupportFragmentManager();

        MonitoringItemListFragment fragment = new MonitoringItemListFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.item_list_frame, fragment);
        fragmentTransaction.commit();

        // In single-pane mode item_details_frame is left empty here; only two-pane mode fills the
        // detail pane up front.
        if(globalsService.mTwoPane) {
            Fragment detailFragment = new MonitoringItemDetailFragment();
            Bundle arguments = new Bundle();
            // The detail fragment receives the placeholder layout under the layout_to_inflate key,
            // so the right pane has content before any item is chosen.
            arguments.putInt("layout_to_inflate", R.layout.fragment_item_details_monitoring_placeholder);
            detailFragment.setArguments(arguments);
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.item_details_frame, detailFragment);
            fragmentTransaction.commit();
        }
    }
}
