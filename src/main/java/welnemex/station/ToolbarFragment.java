/*
 * Fragment that inflates whichever toolbar layout resource id it is given in its arguments, with a
 * helper that sets a toolbar's title.
 */
package welnemex.station;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class ToolbarFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments must contain this layout id before the view is created; without arguments,
        // getArguments() returns null.
        int toolbar_layout_to_inflate = getArguments().getInt("toolbar_layout_to_inflate");
        return inflater.inflate(toolbar_layout_to_inflate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Works only on the toolbar passed in and uses no fragment state.
     */
    public void setTitle(String title, Toolbar toolbar) {
        toolbar.setTitle(title);
    }
}
