/*
 * Robolectric tests of the article tags panel. They cover listing an article's tags, adding from
 * the catalogue spinner, cycling a tag's sentiment, deleting, errors while offline, and the first
 * and last tag of an untagged article. openTagsOf signs in as demo, taps the article's row, fires
 * the web view's page-finished callback and opens the settings panel. The helpers then read rows
 * from the panel and the keyword line from the detail fragment. Tags are added through a spinner
 * selection, which the before and after methods make Robolectric report as a device would.
 */
package welnemex.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class TagsTest {
    private MainActivity main;
    private MonitoringItemDetailFragment detail;

    /** A picked spinner entry is reported on the next layout, as on a device, not at once with no view. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinnerSelection() {
        // System properties apply to the whole JVM, so the flag is cleared after each test to keep
        // the default spinner behaviour for other tests.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private Fragment in(int frame) {
        return main.getSupportFragmentManager().findFragmentById(frame);
    }

    /**
     * Finds the laid-out list row whose item JSON contains "id":"<id>" as text, or returns null
     * when the list is missing or that row is not laid out.
     */
    private View listRow(String id) {
        RecyclerView rows = main.findViewById(R.id.monitoring_list);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++)
            if (((Universals.UniversalJSONItem) rows.getChildAt(i).getTag()).getJSONData().contains("\"id\":\"" + id + "\"")) return rows.getChildAt(i);
        return null;
    }

    /** Signs in, taps the article's list row, lets its page finish and opens its tags panel. */
    private void openTagsOf(String id) throws Exception {
        main = TestApp.main("demo", "demo", false);
        TestApp.idleUntil(() -> listRow(id) != null);
        listRow(id).performClick();
        TestApp.idleUntil(() -> in(R.id.item_details_frame) instanceof MonitoringItemDetailFragment && ((MonitoringItemDetailFragment) in(R.id.item_details_frame)).item_data != null);
        detail = (MonitoringItemDetailFragment) in(R.id.item_details_frame);
        // The detail fragment shows its content only after the page-finished callback, so the
        // callback is fired by hand on the web view's client.
        shadowOf(detail.webview).getWebViewClient().onPageFinished(detail.webview, null);
        TestApp.idleUntil(() -> detail.content.getVisibility() == View.VISIBLE);
        detail.getView().findViewById(R.id.button_settings).performClick();
        // Waiting until the add-tag spinner has a selected view means it has been laid out, so a
        // later setSelection is reported on the next layout.
        TestApp.idleUntil(() -> in(R.id.settings_fragment_frame) != null && ((Spinner) panel(R.id.spinner_add_tag)).getSelectedView() != null);
    }

    private View panel(int id) {
        return in(R.id.settings_fragment_frame).getView().findViewById(id);
    }

    private RecyclerView tags() {
        return (RecyclerView) panel(R.id.tags_list);
    }

    /**
     * Returns the view with the given id in the tag row titled name, or null when no laid-out row
     * has that title.
     */
    private View tag(String name, int id) {
        for (int i = 0; i < tags().getChildCount(); i++) {
            View row = tags().getChildAt(i);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(name)) return row.findViewById(id);
        }
        return null;
    }

    private String keywords() {
        return ((TextView) detail.getView().findViewById(R.id.article_tags)).getText().toString();
    }

    private void add(String name) {
        Spinner spinner = (Spinner) panel(R.id.spinner_add_tag);
        // Selects the catalogue entry with that name, which adds the tag. A name missing from the
        // catalogue selects nothing, and with duplicate names the last match wins.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).toString().equals(name)) spinner.setSelection(i);
    }

    private boolean looks(ImageButton button, int drawable, int color) {
        // A button matches when its drawable was created from the given resource and its filter is
        // the given colour in SRC_IN mode, compared through the filter's equals.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == drawable
                && new PorterDuffColorFilter(ContextCompat.getColor(main, color), PorterDuff.Mode.SRC_IN).equals(button.getColorFilter());
    }

    /** The tag's sentiment in the article as the detail last read it from the backend. */
    private int sentimentRead(int tagId) {
        // Returns -1 when the tag is not among the keywords. A missing keywords array makes
        // optJSONArray return null, and the loop then throws NullPointerException.
        JSONArray keywords = detail.item_data.optJSONArray("keywords");
        for (int i = 0; i < keywords.length(); i++) if (keywords.optJSONObject(i).optInt("id") == tagId) return keywords.optJSONObject(i).optInt("sentiment_value");
        return -1;
    }

    @Test
    public void panelListsTheTagsAndTheCatalogueAddsChangesTheSentimentOfAndRemovesOwnTags() throws Exception {
        openTagsOf("1001");
        // The article starts with three tags. Only the user's own tag shows a delete button, and
        // the Valdība tag's type button is disabled.
        TestApp.idleUntil(() -> tags().getChildCount() == 3);
        assertEquals(View.VISIBLE, tag("Mūsu uzņēmums", R.id.button_delete).getVisibility());
        assertEquals(View.GONE, tag("Klienti", R.id.button_delete).getVisibility());
        assertEquals(View.GONE, tag("Valdība", R.id.button_delete).getVisibility());
        assertFalse(tag("Valdība", R.id.button_tag_type).isEnabled());
        Spinner catalogue = (Spinner) panel(R.id.spinner_add_tag);
        // The catalogue offers four tags to add, with Konkurenti at position 2.
        assertEquals(4, catalogue.getCount());
        assertEquals("Konkurenti", catalogue.getItemAtPosition(2).toString());

        // Each row is one tap on tag 101: the sentiment value the backend must then report, the
        // icon, and its tint. Starting from the tag's first state, the values run 12, 11, 10, 0.
        int[][] cycle = {{12, R.drawable.ic_tag_neutral, R.color.black}, {11, R.drawable.ic_tag, R.color.tonality_green},
                {10, R.drawable.ic_tag, R.color.tonality_red}, {0, R.drawable.ic_tag, R.color.tonality_gray}};
        for (int[] step : cycle) {
            tag("Mūsu uzņēmums", R.id.button_tag_type).performClick();
            // The icon and the reported value are awaited separately, because the icon can change
            // before the backend's value is read back.
            TestApp.idleUntil(() -> looks((ImageButton) tag("Mūsu uzņēmums", R.id.button_tag_type), step[1], step[2]));
            TestApp.idleUntil(() -> sentimentRead(101) == step[0]);
        }

        add("Konkurenti");
        // The keyword line joins tag names with a comma and a space, with the new tag last.
        TestApp.idleUntil(() -> tags().getChildCount() == 4 && keywords().equals("Valdība, Mūsu uzņēmums, Klienti, Konkurenti"));
        // offline, two sentiment taps queue the network error twice; back online, the next change clears both
        GlobalsService globals = GlobalsService.getInstance();
        String address = globals.station_api_url;
        globals.station_api_url = "https://unreachable.example/webservice_cust.php";
        tag("Mūsu uzņēmums", R.id.button_tag_type).performClick();
        tag("Mūsu uzņēmums", R.id.button_tag_type).performClick();
        // The 500 ms idle lets both failed requests finish before the address is put back.
        TestApp.idleFor(500);
        globals.station_api_url = address;
        tag("Konkurenti", R.id.button_delete).performClick();
        TestApp.idleUntil(() -> tags().getChildCount() == 3 && keywords().equals("Valdība, Mūsu uzņēmums, Klienti"));
        // An empty banner after the delete shows that the successful change cleared the two queued
        // errors.
        assertEquals("", ((TextView) main.findViewById(R.id.notification_error)).getText().toString());

        panel(R.id.button_settings_close).performClick();
        // Closing the panel removes its fragment and brings back the detail toolbar.
        TestApp.idleUntil(() -> in(R.id.settings_fragment_frame) == null);
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.details_toolbar).getVisibility());
    }

    @Test
    public void firstTagOfAnUntaggedArticleShowsInThePanelAndItsKeywords() throws Exception {
        openTagsOf("1024");
        View keywordLine = detail.getView().findViewById(R.id.article_tags_wrapper);
        // An untagged article hides the keyword line. Adding the first tag shows it, and deleting
        // the last hides it again.
        assertEquals(View.GONE, keywordLine.getVisibility());
        assertEquals(0, tags().getChildCount());
        add("Svarīgi");
        TestApp.idleUntil(() -> tags().getChildCount() == 1 && keywords().equals("Svarīgi"));
        assertEquals(View.VISIBLE, keywordLine.getVisibility());
        add("Konkurenti");
        TestApp.idleUntil(() -> tags().getChildCount() == 2);
        // both deleted before the first reply is handled: the replies wait on the main looper
        tag("Svarīgi", R.id.button_delete).performClick();
        // Thread.sleep blocks without running the main looper, so the first delete's reply is not
        // handled before the second delete is sent.
        Thread.sleep(1000);
        tag("Konkurenti", R.id.button_delete).performClick();
        Thread.sleep(1000);
        TestApp.idleUntil(() -> tags().getChildCount() == 0 && keywordLine.getVisibility() == View.GONE);
    }
}
