/*
 * Hosts the RTV item list and, when the shared two-pane flag is set, a detail pane. After its view
 * is created, it replaces the item list frame with a new RTVItemListFragment. In two-pane mode it
 * also fills the details frame with an RTVItemDetailFragment whose argument selects a placeholder
 * layout rather than an item.
 */
package welnemex.station;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * A fragment hosting the RTV item list and, in two-pane mode, a detail placeholder.
 */
public class RTVFragment extends Fragment {

    private FragmentManager fragmentManager;
    /**
     * A single static reference to the shared GlobalsService instance; only its mTwoPane flag is
     * read, in onViewCreated.
     */
    private static GlobalsService globalsService = GlobalsService.getInstance();

    public RTVFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_rtv, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both transactions go through the activity's fragment manager and use replace, so any
        // fragment already in either frame is swapped out each time the view is created.
        fragmentManager = getActivity().getSupportFragmentManager();

        // Create list fragment
        RTVItemListFragment rtvItemListFragment = new RTVItemListFragment();
        FragmentTransaction itemListFragmentTransaction = fragmentManager.beginTransaction();
        itemListFragmentTransaction.replace(R.id.item_list_frame, rtvItemListFragment);
        itemListFragmentTransaction.commit();

        // Create details fragment if in two-pane mode
        if (globalsService.mTwoPane) {
            Fragment fragment = new RTVItemDetailFragment();
            Bundle arguments = new Bundle();
            // The detail fragment is handed the layout to inflate under the key
            // "layout_to_inflate"; here it is always the placeholder layout.
            arguments.putInt("layout_to_inflate", R.layout.fragment_item_details_rtv_placeholder);
            fragment.setArguments(arguments);
            FragmentTransaction itemFragmentTransaction = fragmentManager.beginTransaction();
            itemFragmentTransaction.replace(R.id.item_details_frame, fragment);
            itemFragmentTransaction.commit();
        }
    }
}
