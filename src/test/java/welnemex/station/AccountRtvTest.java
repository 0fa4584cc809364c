/*
 * Robolectric tests that drive MainActivity through the account and radio-TV screens by clicking
 * views and advancing the main looper, then checking visibility, texts and started intents. Each
 * screen test starts from TestApp.main, which logs in with the test user. The main radio-TV test
 * stars, comments on and mails an item, then reloads the day to read back what the backend kept.
 * Small helpers idle the looper for fixed spans, wait for the progress bar to hide, and read texts
 * from views and list rows.
 */
package welnemex.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AccountRtvTest {
    /**
     * The Robolectric application, so preferences written here land in the store the app reads
     * when the activity starts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void accountShowsTheUserOpensInstructionsAndTermsAndLogsOut() throws Exception {
        // Written before login so the screens built afterwards use it; commit instead of apply
        // makes the write complete before MainActivity is created. The instructions link checked
        // below carries the same language code.
        context.getSharedPreferences("LETASTATION", Context.MODE_PRIVATE).edit().putString("language", "lv").commit();
        MainActivity main = TestApp.main(TestApp.USER, TestApp.PASSWORD, true);
        main.findViewById(R.id.account).performClick();
        // Lets the tab click's fragment work run before the profile fields are read.
        idle(100);
        assertEquals("AB", text(main, R.id.profile_front_initials));
        assertEquals("Anna Bērziņa", text(main, R.id.profile_front_full_name));
        assertEquals("Account", text(main, R.id.title));

        main.findViewById(R.id.wannabe_button_user_instructions).performClick();
        // Tapping the instructions entry opens the detail pane over the list. The test gives it
        // 400 ms of looper time before checking both wrappers, and the same span after back before
        // checking that it is gone.
        idle(400);
        assertEquals(View.VISIBLE, main.findViewById(R.id.item_details_wrapper).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.content_scroll_wrapper).getVisibility());
        main.findViewById(R.id.view_user_instruction_link).performClick();
        // getNextStartedActivity takes the intent the click fired, so each link check reads its
        // own intent and not an earlier one.
        assertEquals("http://docs.example/files/user_rules_lv.pdf", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.back).performClick();
        idle(400);
        assertEquals(View.GONE, main.findViewById(R.id.item_details_wrapper).getVisibility());

        main.findViewById(R.id.wannabe_button_privacy_policy).performClick();
        // Unlike the instructions link, this one does not follow the stored lv language.
        assertEquals("https://www.publisher.example/terms/en/", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.wannabe_button_logout).performClick();
        // Logout finishes MainActivity and starts AuthorizationActivity, which must show its form;
        // the remember_me key must no longer be in the app's preferences.
        assertTrue(main.isFinishing());
        AuthorizationActivity auth = TestApp.next(main, AuthorizationActivity.class);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.form).getVisibility());
        assertFalse(GlobalsService.getInstance().sharedPreferences.contains("remember_me"));
    }

    @Test
    public void rtvListsTheDayFiltersMovesAndOpensAnItemWithStarCommentAndMail() throws Exception {
        MainActivity main = TestApp.main(TestApp.USER, TestApp.PASSWORD, false);
        RecyclerView list = openRtv(main);
        // Today's reply holds two items, one from a radio source and one from a TV source.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Slimnīcu apvienība sāk sarunas ar partneriem", rowText(list, 0, R.id.title));
        assertEquals("Radio Daugava", rowText(list, 1, R.id.source));
        // The date label ends with today in dd.MM.yyyy form. The next-day button stays hidden
        // because today is the latest day.
        assertTrue(text(main, R.id.date).endsWith(day(0)));
        assertEquals(View.GONE, main.findViewById(R.id.button_next).getVisibility());

        // radio off leaves TV; TV cannot go off too, so it stays on
        main.findViewById(R.id.button_radio).performClick();
        waitForList(main);
        main.findViewById(R.id.button_tv).performClick();
        waitForList(main);
        // After both taps only the single TV row is listed, and only the TV indicator is shown.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("TV Baltija", rowText(list, 0, R.id.source));
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_tv_active_indicator).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.button_radio_active_indicator).getVisibility());
        // Radio is switched back on so the later steps see both sources again.
        main.findViewById(R.id.button_radio).performClick();
        waitForList(main);

        // One day back changes the date suffix to yesterday and loads that day's items; next then
        // returns to today.
        main.findViewById(R.id.button_prev).performClick();
        waitForList(main);
        assertTrue(text(main, R.id.date).endsWith(day(1)));
        assertEquals("Vilniaus TV", rowText(list, 0, R.id.source));
        main.findViewById(R.id.button_next).performClick();
        waitForList(main);
        assertTrue(text(main, R.id.date).endsWith(day(0)));

        // The star is read before the item is opened, so the toggle below is checked against
        // whatever the backend held at the start.
        View row = list.getChildAt(0);
        boolean starred = row.findViewById(R.id.favourite_identifier).getVisibility() == View.VISIBLE;
        row.performClick();
        idle(400);
        WebView webview = main.findViewById(R.id.webview);
        // The detail fills its web view through loadData, so the test polls until data exists and
        // then looks for the video address in it.
        TestApp.idleUntil(() -> shadowOf(webview).getLastLoadData() != null);
        assertTrue(shadowOf(webview).getLastLoadData().data.contains("http://video.app.example/rtv/1005.mp4"));
        assertEquals("TV Baltija", text(main, R.id.article_source));
        // Robolectric does not finish page loads by itself, so onPageFinished is called by hand;
        // the scroll wrapper and the tags only show after it.
        shadowOf(webview).getWebViewClient().onPageFinished(webview, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.item_details_scrollview_wrapper).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tags_wrapper).getVisibility());
        RecyclerView tags = main.findViewById(R.id.media_tags_list);
        idle(100);
        ViewGroup buttons = tags.getChildAt(0).findViewById(R.id.button_holder);
        // Looks in the first tag row for the time stamp 00:00:44. Clicking it must turn hh:mm:ss
        // into seconds, 44 here, and pass that number to the page's skipVideoTo.
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (buttons.getChildAt(i) instanceof TextView && ((TextView) buttons.getChildAt(i)).getText().toString().equals("00:00:44")) buttons.getChildAt(i).performClick();
        assertEquals("javascript:skipVideoTo(44)", shadowOf(webview).getLastLoadedUrl());

        main.findViewById(R.id.button_favourite).performClick();
        // Waits until the favourite button is visible again, then expects the star on the list row
        // to show the opposite of its starting state.
        TestApp.idleUntil(() -> main.findViewById(R.id.button_favourite).getVisibility() == View.VISIBLE);
        assertEquals(!starred, row.findViewById(R.id.favourite_identifier).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, main.findViewById(R.id.button_comment).getVisibility()); // no comment yet
        // Opens the comment editor and saves the typed text; the editor wrapper going away marks
        // the end of the save, after which the comments wrapper shows.
        main.findViewById(R.id.button_comment).performClick();
        TestApp.type(main, R.id.edittext_comment, "Pārbaudīt");
        main.findViewById(R.id.button_save_comment).performClick();
        TestApp.idleUntil(() -> main.findViewById(R.id.edit_comment_wrapper).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.comments_wrapper).getVisibility());

        main.findViewById(R.id.button_message).performClick();
        // The popup text must name the address the item was sent to.
        TestApp.type(main, R.id.edittext_recipients_email_address, "boss@company.example");
        main.findViewById(R.id.button_send_message).performClick();
        View popup = main.findViewById(R.id.popup_notification_wrapper);
        TestApp.idleUntil(() -> popup.getVisibility() == View.VISIBLE);
        assertEquals("Article successfully sent to boss@company.example", text(main, R.id.popup_notification_text));

        // Back closes the popup, then the detail; the list stays
        main.onBackPressed();
        // The first back only hides the popup, so the detail wrapper must still be visible until
        // the second back.
        TestApp.idleUntil(() -> popup.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.item_details_wrapper).getVisibility());
        main.onBackPressed();
        idle(400);
        assertEquals(View.GONE, main.findViewById(R.id.item_details_wrapper).getVisibility());
        assertFalse(main.isFinishing());

        // what the backend now holds comes back on a fresh read of the day
        main.findViewById(R.id.rtv_page_toolbar_title).performClick();
        // Tapping the toolbar title reloads the current day from the backend.
        waitForList(main);
        // The reloaded row must keep the flipped star, and reopening the item must bring back the
        // saved comment text.
        assertEquals(!starred, list.getChildAt(0).findViewById(R.id.favourite_identifier).getVisibility() == View.VISIBLE);
        list.getChildAt(0).performClick();
        idle(400);
        TestApp.idleUntil(() -> main.findViewById(R.id.comments_wrapper).getVisibility() == View.VISIBLE);
        assertEquals("Pārbaudīt", ((TextView) main.findViewById(R.id.edittext_comment)).getText().toString());
    }

    /**
     * On the sw600dp layout the list and the detail share the screen, so no back button is shown
     * and the open row is marked by a white title.
     */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void tabletRtvHighlightsTheOpenRowUntilTheDayChanges() throws Exception {
        MainActivity main = TestApp.main(TestApp.USER, TestApp.PASSWORD, false);
        RecyclerView list = openRtv(main);
        View row = list.getChildAt(1);
        row.performClick();
        idle(100);
        WebView webview = main.findViewById(R.id.webview);
        TestApp.idleUntil(() -> shadowOf(webview).getLastLoadData() != null);
        assertEquals(View.GONE, main.findViewById(R.id.back).getVisibility());
        int white = ContextCompat.getColor(main, R.color.white);
        assertEquals(white, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
        boolean starred = row.findViewById(R.id.favourite_identifier).getVisibility() == View.VISIBLE;

        // After moving to the previous day, the same row view no longer shows the white title.
        main.findViewById(R.id.button_prev).performClick();
        waitForList(main);
        assertNotEquals(white, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
        // Records the star visibility of the new day's first two rows before the open item's star
        // is toggled.
        View[] stars = new View[2];
        for (int i = 0; i < 2; i++) stars[i] = list.getChildAt(i).findViewById(R.id.favourite_identifier);
        int[] shown = {stars[0].getVisibility(), stars[1].getVisibility()};

        // the star of the still open item (not in this day's list) changes no row
        main.findViewById(R.id.button_favourite).performClick();
        TestApp.idleUntil(() -> main.findViewById(R.id.button_favourite).getVisibility() == View.VISIBLE);
        assertEquals(shown[0], stars[0].getVisibility());
        assertEquals(shown[1], stars[1].getVisibility());
        // The favourite button must show the full-star drawable exactly when the open item was not
        // starred before.
        assertEquals(!starred, shadowOf(((ImageButton) main.findViewById(R.id.button_favourite)).getDrawable()).getCreatedFromResId() == R.drawable.ic_star_full);
        // In fullscreen the list column is hidden.
        main.findViewById(R.id.button_toggle_fullscreen).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.item_list_wrapper).getVisibility());
    }

    /**
     * The layout to inflate is passed through the toolbar_layout_to_inflate argument. commitNow
     * makes the fragment's view exist before the toolbar is looked up in it.
     */
    @Test
    public void toolbarFragmentInflatesItsLayoutAndSetsTheTitle() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ToolbarFragment fragment = new ToolbarFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("toolbar_layout_to_inflate", R.layout.fragment_item_list_account);
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Toolbar toolbar = fragment.getView().findViewById(R.id.toolbar_item_list);
        fragment.setTitle("Radio-TV", toolbar);
        assertEquals("Radio-TV", toolbar.getTitle().toString());
    }

    /**
     * Opens the radio-TV tab and returns its list once the first load has finished.
     */
    private static RecyclerView openRtv(MainActivity main) throws Exception {
        main.findViewById(R.id.rtv).performClick();
        idle(100);
        waitForList(main);
        return main.findViewById(R.id.rtv_list);
    }

    private static void waitForList(MainActivity main) throws Exception {
        // Idles 600 ms first, then polls until the progress bar is gone, then idles 50 ms more
        // before the caller reads the rows.
        idle(600);
        TestApp.idleUntil(() -> main.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        idle(50);
    }

    private static void idle(long millis) {
        // idleFor runs every main-looper task that falls due within the span and moves
        // Robolectric's clock forward by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /**
     * day(0) gives today and day(1) yesterday, both as dd.MM.yyyy. Calendar.add carries the change
     * across month and year ends.
     */
    private static String day(int daysBack) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysBack);
        return new SimpleDateFormat("dd.MM.yyyy").format(cal.getTime());
    }
}
