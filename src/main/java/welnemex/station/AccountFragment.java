/*
 * Builds the account screen out of two sibling fragments placed through the activity's support
 * FragmentManager. An AccountItemListFragment always goes into item_list_frame. When
 * GlobalsService's mTwoPane flag is set, an AccountItemDetailFragment also goes into
 * item_details_frame, and it is told to inflate a placeholder layout rather than its full details
 * page.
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

public class AccountFragment extends Fragment {

    private static GlobalsService globalsService = GlobalsService.getInstance();
    private FragmentManager fragmentManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentManager = getActivity().getSupportFragmentManager();

        AccountItemListFragment account_item_list_fragment = new AccountItemListFragment();
        // The two transactions are committed one after the other, so the list is placed before the
        // optional detail pane.
        FragmentTransaction item_list_transaction = fragmentManager.beginTransaction();
        item_list_transaction.replace(R.id.item_list_frame, account_item_list_fragment);
        item_list_transaction.commit();

        // The "layout_to_inflate" argument makes AccountItemDetailFragment inflate the placeholder
        // and skip its own view wiring. The second pane then stays at rest until the
        // user-instructions row in the list replaces it with a full detail fragment.
        if(globalsService.mTwoPane) {
            AccountItemDetailFragment account_item_detail_fragment = new AccountItemDetailFragment();
            Bundle account_item_detail_fragment_arguments = new Bundle();
            account_item_detail_fragment_arguments.putInt("layout_to_inflate",R.layout.fragment_item_details_account_placeholder);
            account_item_detail_fragment.setArguments(account_item_detail_fragment_arguments);
            FragmentTransaction item_details_transaction = fragmentManager.beginTransaction();
            item_details_transaction.replace(R.id.item_details_frame, account_item_detail_fragment);
            item_details_transaction.commit();
        }




    }
}
