/*
 * Shows a list of graph items inside a panel held by the host activity. On tablets (two-pane) the
 * list loads at once in place; on phones the panel slides in from the right over 300 ms and
 * loading starts when the slide ends. getData waits 500 ms on the main thread, fills graphsItems
 * with two fixed entries, attaches GraphsAdapter and swaps the spinner for the list. The close
 * button slides the panel back out, hides it and removes this fragment.
 */
package welnemex.station;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

// GRAPH ITEM DETAIL FRAME

public class GraphsFragment extends Fragment implements View.OnClickListener {

    // external references
    private GlobalsService globalsService = GlobalsService.getInstance();
    private FragmentManager fragmentManager;

    /**
     * Lets the anonymous Runnables below refer to the fragment, since this inside them is the
     * Runnable.
     */
    GraphsFragment dis = this; // self reference

    /**
     * Null until getData's delayed task runs.
     */
    public ArrayList<Universals.UniversalJSONItem> graphsItems;

    /**
     * Looked up on the activity, not this fragment's view, so it is a container owned by the host
     * layout.
     */
    View graphs_page_frame;
    View progressbar;
    RecyclerView graphs_list;

    public GraphsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // set screen
        return inflater.inflate(R.layout.fragment_graphs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // system services
        fragmentManager = getActivity().getSupportFragmentManager();

        // component references
        graphs_page_frame = getActivity().findViewById(R.id.graphs_page_frame);

        progressbar = view.findViewById(R.id.progressbar);
        graphs_list = view.findViewById(R.id.graphs_list);

        // hide main contents, until data is loaded
        graphs_page_frame.setVisibility(View.VISIBLE);
        // On phones the frame starts off-screen at full screen width so the slide-in begins from
        // the right edge; on tablets it is not animated and shows in place.
        graphs_page_frame.setTranslationX(globalsService.mTwoPane ? 0 : globalsService.getScreenWidth());
        // The spinner shows and the list stays hidden until getData's task swaps them.
        progressbar.setVisibility(View.VISIBLE);
        graphs_list.setVisibility(View.GONE);

        // check if tablet
        if (globalsService.mTwoPane) {
            // On tablets no close listener is wired and no animation runs.
            getData();
        } else {
            // set listeners
            ImageButton closebutton = view.findViewById(R.id.graphs_toolbar_close);

            // Phones only; the close button is what slides the panel out and removes this
            // fragment.
            closebutton.setOnClickListener(this);
            // animation triggered only on smartphones
            // activity sliding animation
            openWindow();
        }
    }

    /**
     * Graph transition animation
     */
    public void openWindow() {
        // starting state
        graphs_page_frame.setTranslationX(globalsService.getScreenWidth());
        // slide activity in

        graphs_page_frame.animate().setDuration(300).translationX(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                // On phones the list appears about 800 ms after opening: 300 ms slide plus the 500
                // ms delay in getData.
                getData();
            }
        });
    }

    public void getData() {
        // new Handler() binds to the calling thread's looper, here the main thread, so the view
        // changes in run happen on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // dummy analytics graphs data
                graphsItems = new ArrayList<Universals.UniversalJSONItem>();

                graphsItems.add(new Universals.UniversalJSONItem("0", "data"));
                graphsItems.add(new Universals.UniversalJSONItem("0", "data"));

                // Both entries are bound identically, so the list shows two rows.
                graphs_list.setAdapter(new GraphsAdapter(dis, graphsItems));
                progressbar.setVisibility(View.GONE);
                graphs_list.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        // button press
        if (v.getId() == R.id.graphs_toolbar_close) {
            // run sliding screen animation
            final View graph_page_frame = getActivity().findViewById(R.id.graphs_page_frame);
            // Sliding to the full screen width moves the panel just off the right edge.
            int screen_width = globalsService.getScreenWidth();

            // Hiding and removal wait for the end action so the slide-out stays visible before the
            // fragment is removed.
            graph_page_frame.animate().setDuration(300).translationX(screen_width).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // after animation is finished
                    graph_page_frame.setVisibility(View.GONE);
                    // remove Graph Item Detail Fragment
                    fragmentManager.beginTransaction().remove(dis).commit();
                }
            });
        }
    }

    /**
     * Binds no item data; the list only decides how many rows are inflated.
     */
    public static class GraphsAdapter extends RecyclerView.Adapter<GraphsAdapter.ViewHolder> {
        private final ArrayList<?> mItems;
        private final Fragment mCallingFragment;

        GraphsAdapter(Fragment callingFragment, ArrayList<?> items) {
            mItems = items;
            mCallingFragment = callingFragment;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.analytics_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Each row's details button is made non-clickable and its icon hidden, so rows here do
            // nothing when tapped.
            holder.itemView.findViewById(R.id.wannabe_button_item_details).setClickable(false);
            holder.itemView.findViewById(R.id.wannabe_button_item_details_icon).setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // Row count equals the list size, so the list passed in must not be null.
            return mItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View view) {
                super(view);
            }
        }
    }
}
