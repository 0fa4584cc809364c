/*
 * Exercises the monitoring list's filtering through the UI: the categories-and-filters panel, the
 * advanced search form and the filter edit form. Each of these is found by the frame it occupies
 * in MainActivity. open logs in and waits for a loaded list, and the main and list fields it sets
 * are used by the non-static helpers. Results are compared through ids(), a sorted list of item
 * ids, so adapter order does not matter. Applied criteria are read from the list fragment's
 * current_*_filter fields.
 */
package welnemex.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    private MainActivity main;
    /**
     * List fragment from the list frame; kept across panels because those open in other frames.
     */
    private MonitoringItemListFragment list;

    private void open() throws Exception {
        main = TestApp.main(TestApp.USER, TestApp.PASSWORD, false);
        list = (MonitoringItemListFragment) main.getSupportFragmentManager().findFragmentById(R.id.item_list_frame);
        loaded();
    }

    private void loaded() throws InterruptedException {
        // Requires at least one item as well as a hidden spinner, so it would never be satisfied
        // by an empty result.
        TestApp.idleUntil(() -> list.progressbar.getVisibility() == View.GONE && list.monitoring_adapter.getItemCount() > 0);
    }

    private Fragment panel(int frame) {
        return main.getSupportFragmentManager().findFragmentById(frame);
    }

    private View in(int frame, int id) {
        return panel(frame).getView().findViewById(id);
    }

    private void clickInList(int id) {
        list.getView().findViewById(id).performClick();
    }

    private List<String> ids() throws Exception {
        TreeSet<String> ids = new TreeSet<>();
        // Reparses each item's JSON. The TreeSet sorts ids as strings and merges duplicates.
        for (Object item : list.monitoring_adapter.getItemList()) ids.add(new JSONObject(((Universals.UniversalJSONItem) item).getJSONData()).getString("id"));
        return new ArrayList<>(ids);
    }

    private String text(int id) {
        return ((TextView) list.getView().findViewById(id)).getText().toString();
    }

    /** The view with this id and text under root, depth first. */
    private static View find(View root, int id, String text) {
        // Any view with a matching id is cast to TextView, so only ids of text views may be
        // passed.
        if (root.getId() == id && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        return null;
    }

    private static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private Fragment openCategoriesAndFilters() throws InterruptedException {
        clickInList(R.id.categories_and_filters_button);
        // Waits until both lists are shown, not merely until the fragment exists.
        TestApp.idleUntil(() -> panel(R.id.categories_and_filters_page_frame) != null && in(R.id.categories_and_filters_page_frame, R.id.filters_list).isShown()
                && in(R.id.categories_and_filters_page_frame, R.id.categories_list).isShown());
        return panel(R.id.categories_and_filters_page_frame);
    }

    private void pickFilter(String name) throws InterruptedException {
        View row = find(openCategoriesAndFilters().getView(), R.id.filters_title, name);
        // The name is the failure message, so a missing filter is reported by name.
        assertNotNull(name, row);
        rowOf(row).performClick();
        // Picking a filter closes the panel and reloads the list.
        TestApp.idleUntil(() -> panel(R.id.categories_and_filters_page_frame) == null && list.progressbar.getVisibility() == View.GONE);
    }

    private AdvancedSearchFragment advancedSearch(Runnable opener) throws InterruptedException {
        opener.run();
        // The form counts as ready only once its content and both the language and country
        // spinners are shown.
        TestApp.idleUntil(() -> panel(R.id.advanced_search_page_frame) != null && in(R.id.advanced_search_page_frame, R.id.content_scroll_wrapper).isShown()
                && in(R.id.advanced_search_page_frame, R.id.spinner_choose_language).isShown() && in(R.id.advanced_search_page_frame, R.id.spinner_choose_country).isShown());
        return (AdvancedSearchFragment) panel(R.id.advanced_search_page_frame);
    }

    /** Opens the advanced search from the search bar's own button. */
    private AdvancedSearchFragment advancedSearchFromSearchBar(String phrase) throws InterruptedException {
        clickInList(R.id.button_search);
        ((EditText) list.getView().findViewById(R.id.search_phrase)).setText(phrase);
        return advancedSearch(() -> clickInList(R.id.button_custom_search));
    }

    /** Picks the spinner row with this id; Robolectric's own selection would report no selected view. */
    private static void select(AdvancedSearchFragment asf, int spinner, String id) throws InterruptedException {
        Spinner s = asf.getView().findViewById(spinner);
        // The property is set only around the selection and removed in finally, even if the wait
        // fails.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            for (int i = 0; i < s.getCount(); i++)
                if (((SpinnerClasses.UniversalItem) s.getItemAtPosition(i)).getId().equals(id)) s.setSelection(i);
            // Waits for a selected view and no pending layout before reading the selection.
            TestApp.idleUntil(() -> s.getSelectedView() != null && !s.isLayoutRequested());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        assertEquals(id, id(asf, spinner));
    }

    private static String id(AdvancedSearchFragment asf, int spinner) {
        return ((SpinnerClasses.UniversalItem) ((Spinner) asf.getView().findViewById(spinner)).getSelectedItem()).getId();
    }

    /** Opens one check list of the advanced search, ticks the named rows and goes back to the form. */
    private static void tick(AdvancedSearchFragment asf, int button, int listId, String... names) throws InterruptedException {
        asf.getView().findViewById(button).performClick();
        View checkList = asf.getView().findViewById(listId);
        // The check list must show at least one row before names can be found in it.
        TestApp.idleUntil(() -> checkList.isShown() && ((RecyclerView) checkList).getChildCount() > 0);
        for (String name : names) find(checkList, R.id.checkbox_item, name).performClick();
        // The toolbar icon closes the expanded list; the wait checks that its outer wrapper is
        // hidden again.
        asf.getView().findViewById(R.id.advanced_search_toolbar_opened_icon).performClick();
        TestApp.idleUntil(() -> !asf.expanded_content_outer_wrapper.isShown());
    }

    private void pickDate(AdvancedSearchFragment asf, int button, LocalDate date) throws InterruptedException {
        asf.getView().findViewById(button).performClick();
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, so a March date
        // passes 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> !dialog.isShowing());
    }

    private FilterEditFragment filterEdit(AdvancedSearchFragment asf, int button) throws InterruptedException {
        asf.getView().findViewById(button).performClick();
        // A translationY of 0 means the sliding frame has come fully into view.
        TestApp.idleUntil(() -> panel(R.id.filter_edit_page_frame) != null && main.findViewById(R.id.filter_edit_page_frame).getTranslationY() == 0);
        return (FilterEditFragment) panel(R.id.filter_edit_page_frame);
    }

    private void save(FilterEditFragment fef) throws InterruptedException {
        assertTrue(fef.button_save.isEnabled());
        fef.button_save.performClick();
        // Saving closes both the edit form and the advanced search, then the list reloads.
        TestApp.idleUntil(() -> panel(R.id.filter_edit_page_frame) == null && panel(R.id.advanced_search_page_frame) == null);
        loaded();
    }

    @Test
    public void categoryAndSavedFilterFromThePanelFilterTheListUntilClosed() throws Exception {
        open();
        // Unfiltered total, compared again after the filter is closed.
        String all = text(R.id.total_results);

        Fragment panel = openCategoriesAndFilters();
        assertNotNull(find(panel.getView(), R.id.filters_title, "Radio and TV"));
        View politics = rowOf(find(panel.getView(), R.id.categories_title, "Politics"));
        politics.findViewById(R.id.button_subcategories).performClick();
        TestApp.idleUntil(() -> politics.findViewById(R.id.subcategories_list).isShown());
        rowOf(find(politics.findViewById(R.id.subcategories_list), R.id.categories_title, "Elections")).performClick();
        TestApp.idleUntil(() -> panel(R.id.categories_and_filters_page_frame) == null && list.progressbar.getVisibility() == View.GONE);
        assertTrue(list.getView().findViewById(R.id.categories_active_toolbar).isShown());
        assertEquals("Elections", text(R.id.categories_active_toolbar_title));
        // Only items in the Elections subcategory remain.
        assertEquals(Arrays.asList("1002", "1009", "1016", "1023", "1037", "1044", "1051", "1058"), ids());

        pickFilter("Energy news");
        // A saved filter replaces the category: the category toolbar hides and the filter toolbar
        // shows.
        assertFalse(list.getView().findViewById(R.id.categories_active_toolbar).isShown());
        assertTrue(list.getView().findViewById(R.id.filters_active_toolbar).isShown());
        assertEquals("Energy news", text(R.id.filters_active_toolbar_title));
        assertEquals(Arrays.asList("1004", "1011", "1025", "1032", "1039", "1046", "1053", "1060"), ids());

        clickInList(R.id.button_close_active_filters);
        loaded();
        assertFalse(list.getView().findViewById(R.id.filters_active_toolbar).isShown());
        assertEquals(all, text(R.id.total_results));
    }

    @Test
    public void advancedSearchFromTheSearchBarFiltersByEveryCriterion() throws Exception {
        open();
        AdvancedSearchFragment asf = advancedSearchFromSearchBar("jaunu");
        // The search bar's phrase is carried into the form.
        assertEquals("jaunu", asf.edittext_search_phrase.getText().toString());

        select(asf, R.id.spinner_choose_language, "1");
        select(asf, R.id.spinner_choose_country, "1");
        select(asf, R.id.spinner_choose_tonality, "11");
        LocalDate today = LocalDate.now();
        pickDate(asf, R.id.wannabe_button_date_from, today.minusDays(6));
        pickDate(asf, R.id.wannabe_button_date_to, today);
        // The date button shows day.month.year, with day and month padded to two digits.
        assertEquals(String.format("%02d.%02d.%d", today.getDayOfMonth(), today.getMonthValue(), today.getYear()), asf.wannabe_button_date_to_text.getText().toString());
        tick(asf, R.id.wannabe_button_choose_categories, R.id.categories_list, "Politics");
        tick(asf, R.id.wannabe_button_choose_media_types, R.id.media_list, "Online", "Newspapers");
        tick(asf, R.id.wannabe_button_choose_sources, R.id.sources_list, "Ziņu Portāls", "Rīta Avīze");
        assertEquals("Online, Newspapers", ((TextView) asf.getView().findViewById(R.id.wannabe_button_choose_media_types_text)).getText().toString());

        asf.getView().findViewById(R.id.button_search).performClick();
        TestApp.idleUntil(() -> panel(R.id.advanced_search_page_frame) == null && list.progressbar.getVisibility() == View.GONE);
        // Dates are stored as LocalDate.toString values. Media types are joined with ';' and
        // sources with ','.
        assertEquals(Arrays.asList(today.minusDays(6).toString(), today.toString(), "jaunu", "1", "5;1", "1,3", "1", "1", "11"),
                Arrays.asList(list.current_period_from_filter, list.current_period_to_filter, list.current_search_phrase_filter, list.current_category_filter,
                        list.current_media_type_filter, list.current_sources_filter, list.current_language_filter, list.current_country_filter, list.current_tonality_filter));
        // Only one item matches every criterion together.
        assertEquals(Arrays.asList("1001"), ids());
        assertTrue(list.getView().findViewById(R.id.search_active_toolbar).isShown());
        assertEquals("jaunu", text(R.id.search_phrase));

        // with the language and country lookups failed, Search still applies the rest
        clickInList(R.id.button_close_active_search);
        loaded();
        GlobalsService globals = GlobalsService.getInstance();
        String address = globals.station_api_url;
        // Pointing the API at an unreachable host makes the lookups fail. The wait also needs
        // offline_mode, and the address is restored in finally once the form is shown.
        globals.station_api_url = "https://unreachable.example/webservice_cust.php";
        try {
            clickInList(R.id.button_search);
            ((EditText) list.getView().findViewById(R.id.search_phrase)).setText("jaunu");
            clickInList(R.id.button_custom_search);
            TestApp.idleUntil(() -> panel(R.id.advanced_search_page_frame) != null && in(R.id.advanced_search_page_frame, R.id.content_scroll_wrapper).isShown() && globals.offline_mode);
        } finally {
            globals.station_api_url = address;
        }
        asf = (AdvancedSearchFragment) panel(R.id.advanced_search_page_frame);
        select(asf, R.id.spinner_choose_tonality, "11");
        asf.getView().findViewById(R.id.button_search).performClick();
        TestApp.idleUntil(() -> panel(R.id.advanced_search_page_frame) == null && list.progressbar.getVisibility() == View.GONE);
        // With fewer criteria set, the result widens to two items.
        assertEquals(Arrays.asList("1001", "1031"), ids());
    }

    @Test
    public void searchSavedAsFilterWithEmailIsListedAppliedAndEdited() throws Exception {
        open();
        String all = text(R.id.total_results);
        // An empty phrase, so the filter is built from the form fields alone.
        AdvancedSearchFragment asf = advancedSearchFromSearchBar("");
        asf.edittext_author.setText("Ольга");
        select(asf, R.id.spinner_choose_tonality, "10");

        FilterEditFragment fef = filterEdit(asf, R.id.button_save_as_filter);
        // Save is disabled until a name is typed.
        assertFalse(fef.button_save.isEnabled());
        fef.edittext_filter_name.setText("Politika & Negatīvie komentāri");
        assertTrue(fef.button_save.isEnabled());
        fef.checkbox_send_filter_results_to_email.performClick();
        assertTrue(fef.autosend_properties_wrapper.isShown());
        // Turning on email sending disables save again until the email fields are filled.
        assertFalse(fef.button_save.isEnabled());
        fef.edittext_recipients_email_address.setText("anna@company.example");
        fef.edittext_days.setText("1,3");
        fef.edittext_times.setText("09:00");
        fef.checkbox_send_filter_results_as_notifications.performClick();
        save(fef);
        // Saving as a filter does not apply it, so the total is unchanged.
        assertEquals(all, text(R.id.total_results));

        pickFilter("Politika & Negatīvie komentāri");
        assertEquals("Politika & Negatīvie komentāri", text(R.id.filters_active_toolbar_title));
        List<String> found = ids();
        // Kept to compare with the result after the rename.
        assertEquals(Arrays.asList("1038"), found);

        asf = advancedSearch(() -> clickInList(R.id.button_edit_active_filters));
        assertEquals("Ольга", asf.edittext_author.getText().toString());
        assertEquals("10", id(asf, R.id.spinner_choose_tonality));
        fef = filterEdit(asf, R.id.button_edit_filter);
        assertEquals("Politika & Negatīvie komentāri", fef.edittext_filter_name.getText().toString());
        assertEquals("anna@company.example", fef.edittext_recipients_email_address.getText().toString());
        assertEquals("1,3", fef.edittext_days.getText().toString());
        assertTrue(fef.checkbox_send_filter_results_to_email.isChecked());
        assertTrue(fef.checkbox_send_filter_results_as_notifications.isChecked());
        // Clearing the name disables save again.
        fef.edittext_filter_name.setText("");
        assertFalse(fef.button_save.isEnabled());
        fef.edittext_filter_name.setText("Veselība");
        // Saving under a new name changes the same filter, and the panel check below confirms the
        // old name is gone.
        save(fef);

        Fragment panel = openCategoriesAndFilters();
        assertNull(find(panel.getView(), R.id.filters_title, "Politika & Negatīvie komentāri"));
        panel.getView().findViewById(R.id.categories_and_filters_toolbar_close).performClick();
        TestApp.idleUntil(() -> panel(R.id.categories_and_filters_page_frame) == null);
        pickFilter("Veselība");
        // The renamed filter yields the same items as before.
        assertEquals(found, ids());
    }

    @Test
    public void sharedFilterChangesOnlyThisDevicesNotification() throws Exception {
        open();
        pickFilter("Radio and TV");
        AdvancedSearchFragment asf = advancedSearch(() -> clickInList(R.id.button_edit_active_filters));
        FilterEditFragment fef = filterEdit(asf, R.id.button_edit_filter);
        // A shared filter hides the name field and the email option and shows a warning; its
        // notification checkbox can still be toggled.
        assertFalse(fef.edittext_filter_name_wrapper.isShown());
        assertTrue(fef.text_not_personal_filter_warning.isShown());
        assertFalse(fef.checkbox_send_filter_results_to_email.isShown());
        assertFalse(fef.checkbox_send_filter_results_as_notifications.isChecked());
        fef.checkbox_send_filter_results_as_notifications.performClick();
        save(fef);

        pickFilter("Radio and TV");
        asf = advancedSearch(() -> clickInList(R.id.button_edit_active_filters));
        fef = filterEdit(asf, R.id.button_edit_filter);
        // Reopening the filter shows the notification choice was kept.
        assertTrue(fef.checkbox_send_filter_results_as_notifications.isChecked());
    }

    @Test
    public void advancedSearchOpensWithoutStoredConfigurationAndOffersEditOnlyWhileTheFilterShows() throws Exception {
        open();
        // Removing the stored configuration shows the form still opens, with mediamonitoring as
        // the database.
        GlobalsService.getInstance().sharedPreferences.edit().remove("configuration").commit();
        AdvancedSearchFragment asf = advancedSearchFromSearchBar("");
        assertEquals("mediamonitoring", id(asf, R.id.spinner_choose_database));
        asf.getView().findViewById(R.id.button_close_advanced_search).performClick();
        TestApp.idleUntil(() -> panel(R.id.advanced_search_page_frame) == null);

        pickFilter("Energy news");
        clickInList(R.id.button_search);
        EditText phrase = list.getView().findViewById(R.id.search_phrase);
        phrase.setText("preses");
        // Submitting a phrase from the keyboard replaces the active filter with a plain search.
        phrase.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded();
        assertFalse(list.getView().findViewById(R.id.filters_active_toolbar).isShown());
        asf = advancedSearch(() -> clickInList(R.id.button_edit_advanced_search));
        // Edit filter is hidden because no filter is active any more.
        assertEquals(View.GONE, asf.getView().findViewById(R.id.button_edit_filter).getVisibility());
    }
}
