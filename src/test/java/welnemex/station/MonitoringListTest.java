/*
 * Robolectric tests of the monitoring article list. They cover the first page, paging on scroll,
 * pull to refresh and its error path, the search phrase, the media group filters and the quickview
 * grouping choices. Each test calls open to sign in and wait for the first page, then drives
 * buttons through click and search; both helpers wait for the list's progress bar to go away
 * before the test reads state. Rows are read back as JSON from the adapter and the result count is
 * parsed from the total label. Each filter is then checked by comparing rows and counts against
 * the unfiltered snapshot taken right after open.
 */
package welnemex.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MonitoringListTest {
    /**
     * Maps a media type id to the drawable a row's source icon must use. Types 1, 4 and 7 share
     * the newspaper icon. A type missing from the map makes ICONS.get return null, and the icon
     * check then fails the test.
     */
    private static final Map<String, Integer> ICONS = Map.of("1", R.drawable.ic_newspaper, "2", R.drawable.ic_radio, "3", R.drawable.ic_tv,
            "4", R.drawable.ic_newspaper, "5", R.drawable.ic_language, "7", R.drawable.ic_magazine);
    /**
     * Set by open and used by every helper, so each test must call open first.
     */
    private MainActivity main;
    private MonitoringItemListFragment list;

    /** Signs in; the monitoring tab is selected and its list has loaded its first page. */
    private void open() throws Exception {
        main = TestApp.main(TestApp.USER, TestApp.PASSWORD, false);
        list = (MonitoringItemListFragment) main.getSupportFragmentManager().findFragmentById(R.id.item_list_frame);
        // Advances the main looper 600 ms before waiting for the progress bar to be gone, so the
        // first page has loaded when open returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestApp.idleUntil(() -> list.progressbar.getVisibility() == View.GONE);
    }

    private void click(int id) throws InterruptedException {
        main.findViewById(id).performClick();
        // Waiting for the progress bar to be gone after each click keeps the next read from seeing
        // the list mid-load.
        TestApp.idleUntil(() -> list.progressbar.getVisibility() == View.GONE);
    }

    private void search(String phrase) throws InterruptedException {
        EditText field = main.findViewById(R.id.search_phrase);
        field.setText(phrase);
        // Sends the keyboard's search action, which is how the phrase gets submitted.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idleUntil(() -> list.progressbar.getVisibility() == View.GONE);
    }

    private List<JSONObject> rows() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        // Each adapter item is a UniversalJSONItem. Its JSON string is parsed so that rows can be
        // compared by content.
        for (Object item : list.monitoring_adapter.getItemList()) rows.add(new JSONObject(((Universals.UniversalJSONItem) item).getJSONData()));
        return rows;
    }

    private int total() {
        String text = ((TextView) main.findViewById(R.id.total_results)).getText().toString();
        // Strips every non-digit, so a label such as "Results: 1,234" yields 1234. A label with no
        // digits leaves an empty string, and parseInt throws NumberFormatException.
        return Integer.parseInt(text.replaceAll("\\D", ""));
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void firstPageThenNextPageOnScrollAndPullToRefresh() throws Exception {
        open();
        List<JSONObject> rows = rows();
        // The first page holds 30 rows, and the total must exceed that, or the paging step below
        // would have nothing more to fetch.
        assertEquals(30, rows.size());
        int total = total();
        assertTrue(total > 30);
        RecyclerView recycler = main.findViewById(R.id.monitoring_list);
        boolean starred = false;
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.get(i);
            // Relies on all 30 rows being laid out; findViewByPosition returns null for a row that
            // is not.
            View view = recycler.getLayoutManager().findViewByPosition(i);
            assertEquals(row.getString("title"), ((TextView) view.findViewById(R.id.title)).getText().toString());
            // The date cell is the published date with dashes turned into dots, then a space, then
            // the published time.
            assertEquals(row.getString("publisheddate").replace("-", ".") + " " + row.getString("publishedtime"), ((TextView) view.findViewById(R.id.date)).getText().toString());
            assertEquals(row.getString("feed_title"), ((TextView) view.findViewById(R.id.source)).getText().toString());
            assertEquals(main.getDrawable(ICONS.get(row.getString("mediatype_id"))).getConstantState(), ((ImageView) view.findViewById(R.id.source_identifier)).getDrawable().getConstantState());
            // At least one row must be starred, so both outcomes of the star visibility check are
            // exercised.
            starred |= row.getString("starred").equals("1");
            assertEquals(row.getString("starred").equals("1") ? View.VISIBLE : View.INVISIBLE, view.findViewById(R.id.favourite_identifier).getVisibility());
        }
        assertTrue(starred);

        NestedScrollView scroll = main.findViewById(R.id.content_wrapper);
        // The largest scroll offset is the content height minus the viewport height.
        int bottom = scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight();
        scroll.scrollTo(0, bottom);
        // The loading footer shows as soon as the bottom is reached, while the list still holds
        // only the first 30 rows.
        assertEquals(View.VISIBLE, visibility(R.id.list_progressbar_wrapper));
        assertEquals(30, rows().size());
        // The bottom is left by one pixel and reached again before waiting for the second page to
        // arrive.
        scroll.scrollTo(0, bottom - 1);
        scroll.scrollTo(0, bottom);
        TestApp.idleUntil(() -> list.monitoring_adapter.getItemCount() > 30);
        // The second page adds up to 30 rows: a total of 45 gives 45 rows, a total of 200 gives
        // 60. The first 30 must stay unchanged and in order.
        assertEquals(Math.min(total, 60), rows().size());
        assertEquals(rows.toString(), rows().subList(0, 30).toString());
        assertEquals(View.GONE, visibility(R.id.list_progressbar_wrapper));

        // Robolectric never draws the spinner's end animation, so the listener the pull would call is called here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in SwipeRefreshLayout, so reflection opens it.
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_refresh_layout));
        refresh.onRefresh();
        // Refresh shows the full progress bar, then replaces the 60 paged rows with the first page
        // alone, which must equal the original snapshot.
        assertEquals(View.VISIBLE, visibility(R.id.progressbar));
        TestApp.idleUntil(() -> list.progressbar.getVisibility() == View.GONE);
        assertEquals(rows.toString(), rows().toString());

        // a reply with an error other than the login failure ends the spinner with nothing to display
        GlobalsService globals = GlobalsService.getInstance();
        String address = globals.station_api_url;
        // The finally block puts the address back so the later tests still reach the backend.
        globals.station_api_url = "https://app.example/moved.php";
        try {
            refresh.onRefresh();
            TestApp.idleUntil(() -> list.progressbar.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, visibility(R.id.nothing_to_display));
        } finally {
            globals.station_api_url = address;
        }
    }

    @Test
    public void searchPhraseFiltersAndClosingRestoresThenNoResults() throws Exception {
        open();
        List<JSONObject> all = rows();
        int total = total();
        click(R.id.button_search);
        assertEquals(View.VISIBLE, visibility(R.id.search_wrapper));
        // After the phrase is applied, the search form hides, the active-search toolbar shows, and
        // the filter button stays disabled while the search is active.
        search("banka paziņo");
        List<JSONObject> found = rows();
        assertFalse(found.isEmpty());
        assertTrue(total() < total);
        // With a search active, the total label counts only the matches, and here every match fits
        // on one page.
        assertEquals(total(), found.size());
        for (JSONObject row : found) assertTrue(row.getString("title").contains("banka paziņo"));
        assertEquals(View.VISIBLE, visibility(R.id.search_active_toolbar));
        assertEquals(View.GONE, visibility(R.id.search_wrapper));
        assertFalse(main.findViewById(R.id.button_filter_list).isEnabled());

        // Closing the search reloads the unfiltered list, which must match the snapshot and total
        // taken after open.
        click(R.id.button_close_active_search);
        assertEquals(all.toString(), rows().toString());
        assertEquals(total, total());
        assertEquals(View.GONE, visibility(R.id.search_active_toolbar));
        assertTrue(main.findViewById(R.id.button_filter_list).isEnabled());

        click(R.id.button_search);
        // A phrase with no matches shows the empty notice in place of the list and leaves the
        // search form open.
        search("zzzz nothing");
        assertEquals(View.VISIBLE, visibility(R.id.nothing_to_display));
        assertEquals(View.GONE, visibility(R.id.swipe_refresh_layout));
        assertEquals(View.VISIBLE, visibility(R.id.search_wrapper));
    }

    @Test
    public void eachMediaGroupFiltersAndClosingRestores() throws Exception {
        open();
        String all = rows().toString();
        int total = total();
        // These arrays run in parallel: each group button, the media type ids its rows may carry
        // (prints span 1, 4 and 7, split on ;), and the title its active toolbar must show.
        int[] groups = {R.id.lists_filter_by_tv_channels, R.id.lists_filter_by_radio_stations, R.id.lists_filter_by_media_prints, R.id.lists_filter_by_online_media};
        String[] types = {"3", "2", "1;4;7", "5"};
        String[] titles = {"TV channels", "Radio stations", "Prints", "Online media"};
        for (int i = 0; i < groups.length; i++) {
            // The filter panel is reopened for each group because picking a group closes it.
            click(R.id.button_filter_list);
            assertEquals(View.VISIBLE, visibility(R.id.lists_content));
            click(groups[i]);
            List<JSONObject> rows = rows();
            assertFalse(rows.isEmpty());
            assertEquals(total(), rows.size());
            for (JSONObject row : rows) assertTrue(Arrays.asList(types[i].split(";")).contains(row.getString("mediatype_id")));
            assertEquals(View.GONE, visibility(R.id.lists_content));
            assertEquals(View.VISIBLE, visibility(R.id.lists_active_toolbar));
            assertEquals(titles[i], ((TextView) main.findViewById(R.id.lists_active_toolbar_title)).getText().toString());
        }
        // Closing the active filter restores the unfiltered rows and total and hides both the
        // toolbar and the filter button's indicator.
        click(R.id.button_close_active_lists);
        assertEquals(all, rows().toString());
        assertEquals(total, total());
        assertEquals(View.GONE, visibility(R.id.lists_active_toolbar));
        assertEquals(View.GONE, visibility(R.id.button_filter_list_active_indicator));
    }

    @Test
    public void quickviewChoicesShowInItsToolbarAndClosingResetsThem() throws Exception {
        open();
        String all = rows().toString();
        click(R.id.button_visibility);
        assertEquals(View.VISIBLE, visibility(R.id.quickview_content));
        // Quickview choices change only the grouping and time span, so the rows must still equal
        // the snapshot afterwards.
        click(R.id.button_time_48h);
        click(R.id.quickview_group_by_sources);
        click(R.id.button_close_quickview);
        assertEquals(View.GONE, visibility(R.id.quickview_content));
        assertEquals(View.VISIBLE, visibility(R.id.quickview_active_toolbar));
        // The toolbar title joins the grouping name with the chosen span in parentheses.
        assertEquals("Source (48h)", ((TextView) main.findViewById(R.id.quickview_active_toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.button_visibility_active_indicator));
        // Search stays disabled while a quickview is active.
        assertFalse(main.findViewById(R.id.button_search).isEnabled());
        assertEquals(all, rows().toString());

        click(R.id.quickview_group_by_media);
        // Changing the grouping while the toolbar shows updates its title, and the 48h span is
        // kept.
        assertEquals("Media type (48h)", ((TextView) main.findViewById(R.id.quickview_active_toolbar_title)).getText().toString());
        click(R.id.button_close_active_quickview);
        assertEquals(View.GONE, visibility(R.id.quickview_active_toolbar));
        assertEquals(View.GONE, visibility(R.id.button_visibility_active_indicator));
        assertTrue(main.findViewById(R.id.button_search).isEnabled());
        // After closing, each grouping option's background must be back to white, so no option
        // stays highlighted.
        for (int id : new int[]{R.id.quickview_group_by_media_wrapper, R.id.quickview_group_by_categories_wrapper, R.id.quickview_group_by_sources_wrapper})
            assertEquals(main.getColor(R.color.white), ((ColorDrawable) main.findViewById(id).getBackground()).getColor());
        assertEquals(all, rows().toString());
    }
}
