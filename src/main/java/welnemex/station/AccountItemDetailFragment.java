/*
 * Shows the user-instructions detail page in one of two forms: a bare layout passed as the
 * "layout_to_inflate" argument, or the full page with a back button and a link that opens a
 * language-specific PDF. For the full page, onViewCreated shows the progress bar and hides the
 * content. In two-pane mode it then calls setData at once. Otherwise it parks the activity's
 * item_details_wrapper off-screen and calls openWindow, which slides the wrapper in and calls
 * setData when the animation ends. closeWindow slides the wrapper back out and then removes this
 * fragment through the activity's FragmentManager.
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

public class AccountItemDetailFragment extends Fragment implements View.OnClickListener {

    private static GlobalsService globalsService = GlobalsService.getInstance();
    private LanguageService languageService = LanguageService.getInstance();
    private FragmentManager fragmentManager;

    View item_details_wrapper;
    View progressbar;
    View content_scroll_wrapper;

    /**
     * Lets the anonymous Runnable in closeWindow name this fragment for removal, since "this"
     * inside the Runnable refers to the Runnable itself.
     */
    AccountItemDetailFragment detailFragment = this;
    /**
     * -1 means no argument was given, so the full details layout is inflated and wired. Any other
     * value is a layout resource id that is inflated with no further setup.
     */
    int layout_to_inflate = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("layout_to_inflate")) {
            layout_to_inflate = getArguments().getInt("layout_to_inflate");
            //and now layout will be inflated in onCreateView
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate((layout_to_inflate==-1) ? R.layout.fragment_item_details_account : layout_to_inflate, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the full layout is wired. For a supplied layout, fragmentManager and the view
        // fields stay null, so openWindow, closeWindow and setData must not be called on such an
        // instance.
        if(layout_to_inflate == -1) {

            fragmentManager = getActivity().getSupportFragmentManager();

            // The wrapper comes from the activity rather than from this view, because moving it
            // animates the whole details pane and not just this fragment's content.
            item_details_wrapper = getActivity().findViewById(R.id.item_details_wrapper);
            progressbar = view.findViewById(R.id.progressbar);
            content_scroll_wrapper = view.findViewById(R.id.content_scroll_wrapper);
            View user_instruction_title = view.findViewById(R.id.user_instruction_title);

            View button_back = view.findViewById(R.id.back);
            button_back.setOnClickListener(this);
            view.findViewById(R.id.view_user_instruction_link).setOnClickListener(this);

            progressbar.setVisibility(View.VISIBLE);
            content_scroll_wrapper.setVisibility(View.GONE);

            // In two-pane mode the pane is always on screen, so there is no slide animation.
            // INVISIBLE hides the back button but keeps its space in the toolbar.
            if (globalsService.mTwoPane) {
                button_back.setVisibility(View.INVISIBLE);
                user_instruction_title.setVisibility(View.VISIBLE);
                view.findViewById(R.id.secondary_page_toolbar).setBackgroundColor(getResources().getColor(R.color.grayish));
                setData();
            }
            else {
                item_details_wrapper.setVisibility(View.GONE);
                // Hiding the wrapper and placing it one screen width to the right gives openWindow
                // the starting point for its 300 ms slide to translationX 0.
                item_details_wrapper.setTranslationX(globalsService.getScreenWidth());

                openWindow();
            }

        }
    }

    /**
     * Re-applies the loading state so that a call made from outside onViewCreated also shows the
     * progress bar until setData runs at the end of the slide.
     */
    public void openWindow() {

        progressbar.setVisibility(View.VISIBLE);
        content_scroll_wrapper.setVisibility(View.GONE);

        item_details_wrapper.setVisibility(View.VISIBLE);
        item_details_wrapper.animate()
                .setDuration(300)
                .translationX(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setData();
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
                        // The fragment is removed only after the wrapper has finished sliding out
                        // and been hidden, so the page is never torn out mid-animation.
                        fragmentManager.beginTransaction().remove(detailFragment).commit();
                    }
                });


    }

    /**
     * The progress bar is hidden in every case, but the content is shown only for "lv", "lt" or
     * "et". For example, a current_language_id of "en" ends with neither the progress bar nor the
     * content visible.
     */
    public void setData() {

        boolean data_is_defined;
        switch (languageService.current_language_id) {
            case "lv":
            case "lt":
            case "et":
                data_is_defined = true;
                break;

            default:
                data_is_defined = false;
                break;
        }

        if(data_is_defined) {
            content_scroll_wrapper.setVisibility(View.VISIBLE);
        }


        progressbar.setVisibility(View.GONE);


    }

    @Override
    public void onClick(View v) {

        String website_url_to_open;

        switch (v.getId()) {
            case R.id.back:
                closeWindow();
                break;
            case R.id.view_user_instruction_link:

                website_url_to_open = null;

                // The document is chosen from current_language_id at click time, using the same
                // three ids that setData accepts.
                switch (languageService.current_language_id) {
                    case "lv":
                        website_url_to_open = "http://docs.example/files/user_rules_lv.pdf";
                        break;
                    case "lt":
                        website_url_to_open = "http://docs.example/files/user_rules_lt.pdf";
                        break;
                    case "et":
                        website_url_to_open = "http://docs.example/files/user_guide_et.pdf";
                        break;
                }

                GlobalsService.openPDFLink(website_url_to_open, getActivity());

                break;
        }
    }
}
