/*
 * Drives the article detail pane of MainActivity under Robolectric and checks what it shows and
 * what its buttons do. Every test except the deep-link one logs in through TestApp.main. It then
 * taps a list row with open and reads the detail fragment's views, plus the last data and URL
 * recorded by the WebView shadow. The helpers share the main and detail fields, so open must run
 * before view, text, click, page, related or printed, and each open replaces detail. Backend
 * effects are checked in two ways: by fetching the outbox JSON over HTTP, or by reopening the
 * article after back.
 */
package welnemex.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {
    /**
     * Activity under test. Each test sets it first, through TestApp.main or, in the deep-link
     * test, through TestApp.next.
     */
    private MainActivity main;
    /**
     * Fragment last captured from the detail frame by open or by the deep-link test; every view
     * helper reads through it. After back it still points at the closed fragment until the next
     * open.
     */
    private MonitoringItemDetailFragment detail;

    /**
     * Gives null both for an empty frame and for a fragment of another type, so polling conditions
     * can test for null without casting.
     */
    private MonitoringItemDetailFragment shownDetail() {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.item_details_frame);
        return f instanceof MonitoringItemDetailFragment ? (MonitoringItemDetailFragment) f : null;
    }

    /**
     * Matches a row by searching its tag's raw JSON text for the exact "id":"<id>" fragment, so it
     * depends on no spaces around the colon. Untagged rows are skipped. Only attached children are
     * scanned, so a row scrolled out of the RecyclerView yields null.
     */
    private static View row(RecyclerView rows, String id) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.getTag() != null && ((Universals.UniversalJSONItem) row.getTag()).getJSONData().contains("\"id\":\"" + id + "\"")) return row;
        }
        return null;
    }

    /** Taps the row of the article in the given list and waits until the detail shows it. */
    private void open(Supplier<RecyclerView> rows, String id) throws InterruptedException {
        // The supplier is called anew on every check because the related list only exists once a
        // detail view has been inflated.
        TestApp.idleUntil(() -> rows.get() != null && row(rows.get(), id) != null);
        row(rows.get(), id).performClick();
        // Requires the new id in item_data and a recorded loadDataWithBaseURL call, so detail is
        // not captured while the previous article is still shown.
        TestApp.idleUntil(() -> shownDetail() != null && shownDetail().item_data != null && id.equals(shownDetail().item_data.optString("id"))
                && shadowOf(shownDetail().webview).getLastLoadDataWithBaseURL() != null);
        detail = shownDetail();
        // The shadowed WebView does not finish pages on its own, so onPageFinished is called by
        // hand before waiting for the content to become visible.
        shadowOf(detail.webview).getWebViewClient().onPageFinished(detail.webview, null);
        TestApp.idleUntil(() -> detail.content.getVisibility() == View.VISIBLE);
    }

    private RecyclerView list() {
        return main.findViewById(R.id.monitoring_list);
    }

    private RecyclerView related() {
        return detail.getView().findViewById(R.id.related_articles_list);
    }

    private View view(int id) {
        return detail.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
    }

    /**
     * HTML from the last loadDataWithBaseURL call; later javascript: URLs passed to loadUrl do not
     * change it.
     */
    private String page() {
        return shadowOf(detail.webview).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Fetches the whole outbox on every call, so a test records its length before an action and
     * compares it afterwards.
     */
    private static JSONArray outbox() throws Exception {
        return new JSONArray(new String(new URL("https://app.example/outbox").openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Waits until the frame is empty and the detail wrapper is gone, so the next open cannot
     * capture the old fragment.
     */
    private void back() throws InterruptedException {
        main.onBackPressed();
        TestApp.idleUntil(() -> shownDetail() == null && main.findViewById(R.id.item_details_wrapper).getVisibility() == View.GONE);
    }

    @Test
    public void rowOpensTheArticleWithItsPartsItsAttachmentOpensAndARelatedArticleOpensInItsPlace() throws Exception {
        main = TestApp.main("demo", "demo", false);
        open(this::list, "1009");
        assertEquals("Vēlēšanu komisija rīko preses konferenci", text(R.id.article_title));
        assertEquals("Žurnāls Mēnesis", text(R.id.article_source));
        // Only the time is fixed; the date just has to have the four-digit year, two-digit month
        // and day form, so the day the test runs does not matter.
        assertTrue(text(R.id.article_datetime).matches("\\d{4}\\.\\d\\d\\.\\d\\d 06:07"));
        assertEquals("Ilze Liepa", text(R.id.article_authors));
        assertEquals("Vēlēšanu komisija, Svarīgi, Klienti", text(R.id.article_tags));
        assertTrue(page().contains("<p>Vēlēšanu komisija rīko preses konferenci.</p>"));
        // Once the page finishes, the fullscreen listener script is the last URL loaded into the
        // WebView.
        assertEquals("javascript:setFullscreenListener()", shadowOf(detail.webview).getLastLoadedUrl());
        assertFalse(detail.webview.getSettings().getAllowUniversalAccessFromFileURLs());
        // a link in the article opens outside the app's WebView
        assertTrue(shadowOf(detail.webview).getWebViewClient().shouldOverrideUrlLoading(detail.webview, "https://news.example/1/1002"));
        // shouldOverrideUrlLoading returned true and the link left as the data of a started
        // activity.
        assertEquals("https://news.example/1/1002", shadowOf(main).getNextStartedActivity().getData().toString());
        // The last loaded URL is still the listener script, so the link was not loaded into the
        // WebView.
        assertEquals("javascript:setFullscreenListener()", shadowOf(detail.webview).getLastLoadedUrl());

        RecyclerView attachments = (RecyclerView) view(R.id.attachments_list);
        TestApp.idleUntil(() -> attachments.getChildCount() == 1);
        assertEquals("Printout - 10. Pages", ((TextView) attachments.getChildAt(0).findViewById(R.id.title)).getText().toString());
        attachments.getChildAt(0).findViewById(R.id.button_download).performClick();
        // The download tap starts its activity later. peek waits without consuming the intent, and
        // get then consumes it for the check.
        TestApp.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("https://files.example/print/1009.pdf", shadowOf(main).getNextStartedActivity().getData().toString());

        assertEquals(View.VISIBLE, view(R.id.related_articles_wrapper).getVisibility());
        // All three related rows must be bound before open can look one up by id.
        TestApp.idleUntil(() -> related().getChildCount() == 3);
        // open reads detail afresh from the frame, so later checks see the related article.
        open(this::related, "1002");
        assertEquals("Избирательная комиссия подвергается критике", text(R.id.article_title));
        back();
    }

    @Test
    public void radioOrTvArticleShowsTheVideoAndItsTimeButtonsSkipTheVideo() throws Exception {
        main = TestApp.main("demo", "demo", false);
        open(this::list, "1005");
        // Media articles embed a video element instead of plain paragraphs.
        assertTrue(page().contains("<video id=\"videoContainer\""));
        assertTrue(page().contains("src=\"http://video.app.example/rtv/1005.mp4\""));
        // The print button is hidden for this article while the tags section is shown.
        assertEquals(View.GONE, view(R.id.button_print).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tags_wrapper).getVisibility());
        RecyclerView tags = (RecyclerView) view(R.id.media_tags_list);
        TestApp.idleUntil(() -> tags.getChildCount() == 1);
        assertEquals("Slimnīcu apvienība", ((TextView) tags.getChildAt(0).findViewById(R.id.tag_name)).getText().toString());
        ViewGroup buttons = tags.getChildAt(0).findViewById(R.id.button_holder);
        assertEquals(2, buttons.getChildCount());
        assertEquals("00:00:09", ((Button) buttons.getChildAt(0)).getText().toString());
        // The second time button passes its own time value to skipVideoTo through a javascript:
        // URL.
        buttons.getChildAt(1).performClick();
        assertEquals("javascript:skipVideoTo(44)", shadowOf(detail.webview).getLastLoadedUrl());
    }

    @Test
    public void starFollowsInTheDetailAndItsListRowOnlyAndTheBackendKeepsIt() throws Exception {
        main = TestApp.main("demo", "demo", false);
        open(this::list, "1001");
        // rowStar belongs to the 1001 list row and is reused across reopenings, since the list
        // itself stays in place.
        View rowStar = row(list(), "1001").findViewById(R.id.favourite_identifier);
        assertFalse(detail.is_favourite);
        assertEquals(View.INVISIBLE, rowStar.getVisibility());

        // 1008 is opened from the related list, so starring it must leave the 1001 row's star
        // untouched.
        open(this::related, "1008");
        click(R.id.button_favourite);
        TestApp.idleUntil(() -> detail.is_favourite);
        assertEquals(View.INVISIBLE, rowStar.getVisibility());
        click(R.id.button_favourite);
        TestApp.idleUntil(() -> !detail.is_favourite);
        back();

        open(this::list, "1001");
        click(R.id.button_favourite);
        TestApp.idleUntil(() -> detail.is_favourite);
        // Starring 1001 from its own detail shows the star on its list row.
        assertEquals(View.VISIBLE, rowStar.getVisibility());
        back();
        open(this::list, "1001");
        // After back and reopen the state is read again, so true here shows the change was kept.
        assertTrue(detail.is_favourite);
        // The expanded toolbar's button toggles the same state and the row star follows.
        click(R.id.button_favourite_expanded);
        TestApp.idleUntil(() -> !detail.is_favourite);
        assertEquals(View.INVISIBLE, rowStar.getVisibility());
    }

    @Test
    public void savedCommentShowsAndTheBackendKeepsIt() throws Exception {
        main = TestApp.main("demo", "demo", false);
        open(this::list, "1009");
        RecyclerView comments = (RecyclerView) view(R.id.comments_list);
        TestApp.idleUntil(() -> comments.getChildCount() == 1);
        assertEquals("Nosūtīt vadībai.", ((TextView) comments.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.button_comment).getVisibility());
        click(R.id.button_comment);
        assertEquals(View.VISIBLE, view(R.id.edit_comment_wrapper).getVisibility());
        EditText edit = (EditText) view(R.id.edittext_comment);
        // The editor is prefilled with the current comment, not left empty.
        assertEquals("Nosūtīt vadībai.", edit.getText().toString());
        edit.setText("Pārrunāt pirmdien.");
        click(R.id.button_save_comment);
        TestApp.idleUntil(() -> view(R.id.edit_comment_wrapper).getVisibility() == View.GONE);
        // The existing list entry takes the new text in place; no row is added.
        TestApp.idleUntil(() -> ((TextView) comments.getChildAt(0)).getText().toString().equals("Pārrunāt pirmdien."));
        back();

        open(this::list, "1009");
        // Reopening loads the stored comment into the editor.
        assertEquals("Pārrunāt pirmdien.", ((EditText) view(R.id.edittext_comment)).getText().toString());
        click(R.id.button_comment);
        ((EditText) view(R.id.edittext_comment)).setText("Nosūtīt vadībai.");
        click(R.id.button_save_comment);
        TestApp.idleUntil(() -> view(R.id.edit_comment_wrapper).getVisibility() == View.GONE);
        back();

        open(this::list, "1002"); // no comment yet: a first one can be added
        assertEquals(View.VISIBLE, view(R.id.button_comment).getVisibility());
    }

    @Test
    public void commentButtonsAreHiddenWithoutTheCommentPermission() throws Exception {
        // The viewer account lacks the comment permission.
        main = TestApp.main("viewer", "viewer", false);
        open(this::list, "1009");
        assertEquals(View.GONE, view(R.id.button_comment).getVisibility());
        assertEquals(View.GONE, view(R.id.button_comment_expanded).getVisibility());
        assertEquals(View.GONE, view(R.id.comments_wrapper).getVisibility());
    }

    @Test
    public void mailGoesToTheOutboxAndThePopupTellsTheAddressButAShortAddressSendsNothing() throws Exception {
        main = TestApp.main("demo", "demo", false);
        open(this::list, "1001");
        // Baseline length, so the new mail is found at index sent.
        int sent = outbox().length();
        click(R.id.button_message);
        assertEquals(View.VISIBLE, view(R.id.send_message_wrapper).getVisibility());
        ((EditText) view(R.id.edittext_recipients_email_address)).setText("a@b.");
        click(R.id.button_send_message);
        assertEquals(View.GONE, view(R.id.send_message_progressbar).getVisibility());

        ((EditText) view(R.id.edittext_your_email_address)).setText("anna@company.example");
        ((EditText) view(R.id.edittext_recipients_email_address)).setText("boss@company.example");
        ((EditText) view(R.id.edittext_message)).setText("Lūdzu izlasīt & atbildēt");
        // Ticking this box is what makes showusercomment 1 in the sent mail.
        click(R.id.checkbox_send_article_with_comments);
        click(R.id.button_send_message);
        View popup = main.findViewById(R.id.popup_notification_wrapper);
        TestApp.idleUntil(() -> popup.getVisibility() == View.VISIBLE);
        // The popup names the recipient address after the localized success text.
        assertEquals(main.getString(R.string.article_successfully_sent_to) + " boss@company.example",
                ((TextView) main.findViewById(R.id.popup_notification_text)).getText().toString());
        JSONArray outbox = outbox();
        assertEquals(sent + 1, outbox.length());
        JSONObject mail = outbox.getJSONObject(sent);
        assertEquals("1001", mail.getString("id"));
        assertEquals("boss@company.example", mail.getString("email"));
        assertEquals("anna@company.example", mail.getString("senderemail"));
        assertEquals("Lūdzu izlasīt & atbildēt", mail.getString("comment"));
        assertEquals("1", mail.getString("showusercomment"));

        // Closing the popup also hides the send form.
        main.findViewById(R.id.button_close_popup).performClick();
        TestApp.idleUntil(() -> view(R.id.send_message_wrapper).getVisibility() == View.GONE);
    }

    @Test
    @Config(shadows = ShadowPrinting.class)
    public void translateSwitchesTitleAndBodyAndBackAndPrintFollowsTheShownLanguage() throws Exception {
        main = TestApp.main("demo", "demo", false);
        open(this::list, "1001");
        // No tag on the expanded translate wrapper before anything is translated.
        assertNull(view(R.id.button_translate_expanded_wrapper).getTag());
        click(R.id.button_translate);
        // Translation arrives asynchronously; the title and body then carry the translated text.
        TestApp.idleUntil(() -> text(R.id.article_title).equals("[en] Valdība paziņo par jaunu plānu"));
        assertTrue(page().contains("<p>[en]</p><p>Valdība paziņo par jaunu plānu.</p>"));
        // Printing while translated prints the translated text.
        assertTrue(printed().contains("[en] Valdība"));

        // Switching back needs no wait; the original title and page are restored at once.
        click(R.id.button_translate_expanded);
        assertEquals("Valdība paziņo par jaunu plānu", text(R.id.article_title));
        assertFalse(page().contains("[en]"));
        String printed = printed();
        // The print page puts the title in a styled h1, directly followed by the body.
        assertTrue(printed.contains("<h1 style='color: #056696;'>Valdība paziņo par jaunu plānu</h1><p>Valdība"));
        assertFalse(printed.contains("[en]"));
    }

    /** Records the jobs handed to the print service, which Robolectric does not provide. */
    @Implements(PrintManager.class)
    public static class ShadowPrinting {
        /**
         * Static, because Robolectric creates the shadow instance; printed clears it before each
         * print.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobs.add(name);
            // Returning null is enough, as only the job name is checked.
            return null;
        }
    }

    /** Taps print, lets the print page finish loading, checks that it became a print job and returns the page. */
    private String printed() {
        ShadowPrinting.jobs.clear();
        click(R.id.button_print);
        // Read after the tap so it refers to the page that the tap prepared.
        WebView page = detail.printWebView;
        // The page finish is driven by hand, and only then is a print job expected.
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        // Exactly one job, named after the app name followed by " Document".
        assertEquals(Arrays.asList(main.getString(R.string.app_name) + " Document"), ShadowPrinting.jobs);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void onATabletTheDetailSitsBesideTheListAndCanTakeTheWholeScreen() throws Exception {
        main = TestApp.main("demo", "demo", false);
        try {
            open(this::list, "1001");
            View listPane = main.findViewById(R.id.item_list_wrapper), detailPane = main.findViewById(R.id.item_details_wrapper);
            assertTrue(listPane.isShown() && detailPane.isShown());
            // The list pane ends at or before the point where the detail pane starts.
            assertTrue(listPane.getRight() <= detailPane.getLeft());
            // Back is hidden when both panes are shown.
            assertEquals(View.GONE, view(R.id.back).getVisibility());
            // The fullscreen toggle hides the list pane, and a second tap brings it back.
            click(R.id.button_toggle_fullscreen);
            assertEquals(View.GONE, listPane.getVisibility());
            click(R.id.button_toggle_fullscreen);
            assertEquals(View.VISIBLE, listPane.getVisibility());
        } finally {
            // the app's singleton outlives this test and never turns two-pane off by itself
            GlobalsService.getInstance().mTwoPane = false;
        }
    }

    @Test
    public void deepLinkToAMissingArticleEndsTheSpinnerWithNothingToDisplay() throws Exception {
        TestApp.waitForBackend();
        // The view intent opens the #9999 link through SplashActivity; login continues in
        // AuthorizationActivity.
        AuthorizationActivity auth = TestApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/#9999"), RuntimeEnvironment.getApplication(), SplashActivity.class));
        TestApp.type(auth, R.id.username, "demo");
        TestApp.type(auth, R.id.password, "demo");
        auth.findViewById(R.id.login_button).performClick();
        // A second login page appears after the credentials, and its proceed button leads to
        // MainActivity.
        TestApp.idleUntil(() -> auth.findViewById(R.id.secondary_login_page_wrapper).getVisibility() == View.VISIBLE);
        auth.findViewById(R.id.proceed_button).performClick();
        main = TestApp.next(auth, MainActivity.class);
        // For an article the backend does not have, the detail ends up showing nothing_to_display.
        TestApp.idleUntil(() -> shownDetail() != null && shownDetail().getView() != null && shownDetail().getView().findViewById(R.id.nothing_to_display).getVisibility() == View.VISIBLE);
        detail = shownDetail();
        // The spinner is hidden too, not left running.
        assertEquals(View.GONE, view(R.id.progressbar).getVisibility());
    }
}
