/*
 * Shows the account menu: the user's initials and full name read from shared preferences, plus
 * rows for user instructions, privacy policy and logout. The user-instructions row puts a full
 * AccountItemDetailFragment into item_details_frame; that fragment then slides in, or fills the
 * second pane in two-pane mode. The privacy row opens a web page through GlobalsService.openLink.
 * Logout starts AuthorizationActivity with a "logout" extra and finishes the current activity. The
 * fragment also installs its toolbar as the activity's action bar, and sets the activity's title
 * text the first time the options menu is created.
 */
package welnemex.station;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class AccountItemListFragment extends Fragment implements View.OnClickListener {

    private FragmentManager fragmentManager;
    private GlobalsService globalsService = GlobalsService.getInstance();

    View item_details_frame;
    /**
     * Makes onCreateOptionsMenu set the title only the first time the menu is built for this
     * fragment instance.
     */
    boolean toolbar_created = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_list_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentManager = getActivity().getSupportFragmentManager();
        item_details_frame = getActivity().findViewById(R.id.item_details_frame);

        view.findViewById(R.id.wannabe_button_user_instructions).setOnClickListener(this);
        view.findViewById(R.id.wannabe_button_privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.wannabe_button_logout).setOnClickListener(this);

        Toolbar toolbar = view.findViewById(R.id.toolbar_item_list);
        // Installing the toolbar as the support action bar sends menu creation through the
        // activity. That in turn calls onCreateOptionsMenu here, because onCreate set
        // setHasOptionsMenu(true).
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_overflow_dots));
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);


        // "default" is the fallback for a missing key, so the layout's own text is kept when
        // nothing is stored. A stored value that is literally "default" is treated the same way.
        String user_initials = globalsService.sharedPreferences.getString("user_initials", "default");
        if(!user_initials.equals("default")) {
            TextView profile_initials = view.findViewById(R.id.profile_front_initials);
            profile_initials.setText(user_initials);
        }

        String user_full_name = globalsService.sharedPreferences.getString("user_customername", "default");
        if(!user_full_name.equals("default")) {
            TextView profile_full_name = view.findViewById(R.id.profile_front_full_name);
            profile_full_name.setText(user_full_name);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the title text is never set.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The title view is found in the activity rather than in this fragment's view.
        if (!toolbar_created) {
            toolbar_created = true;

            ((TextView) getActivity().findViewById(R.id.title)).setText(getResources().getString(R.string.account));

        }

    }

    @Override
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()) {

            case R.id.wannabe_button_user_instructions:

                // No arguments are set, so layout_to_inflate stays -1 and the detail fragment
                // inflates and wires the full page. It replaces whatever item_details_frame held,
                // such as the placeholder added by AccountFragment in two-pane mode.
                AccountItemDetailFragment new_item_detail_fragment = new AccountItemDetailFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.item_details_frame, new_item_detail_fragment).commit();

                break;

            case R.id.wannabe_button_privacy_policy:

                GlobalsService.openLink("https://www.publisher.example/terms/en/", getActivity());
                break;

            case R.id.wannabe_button_logout:

                // The extra carries the "logout" flag to AuthorizationActivity. Finishing the
                // current activity removes it from the back stack, so pressing back does not
                // return to this screen.
                intent = new Intent(getActivity(), AuthorizationActivity.class);
                intent.putExtra("logout", true);
                getActivity().startActivity(intent);
                getActivity().finish();

                break;

        }
    }

}
