/*
 * Robolectric tests of the analytics screen. They open it from MainActivity, wait for the chart in
 * each list row to be drawn, and check the chart class, labels and value sums against the JSON
 * each row received from the backend. Other tests switch the period (preset, custom, empty,
 * cleared), walk through the detail, edit and series pages, open the graphs and web pages, and try
 * the tablet fullscreen toggle. The main field is set first and then read by every helper; chart()
 * scrolls a row into view and polls until a new chart is drawn, so a test passes the previous
 * chart to wait for a reload.
 */
package welnemex.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Maps each backend graphtype to the MPAndroidChart class the list must draw for it, with
     * several types sharing one class. The key set is also the exact set of types the ten rows
     * must cover.
     */
    private static final Map<String, Class<?>> CHART_TYPES = Map.of("timeline", LineChart.class, "piechart", PieChart.class,
            "column", BarChart.class, "stackedcolumn", BarChart.class, "sourcetop", BarChart.class,
            "bar", HorizontalBarChart.class, "stackedbar", HorizontalBarChart.class, "sentiment1", HorizontalBarChart.class);
    /**
     * Set by openAnalytics or by the tablet test before any helper reads it.
     */
    private MainActivity main;

    @Test
    public void listDrawsEverySupportedItemsChartFromTheBackendReply() throws Exception {
        openAnalytics();
        assertEquals("Analytics", text(R.id.title));
        RecyclerView.Adapter<?> adapter = list().analytics_list.getAdapter();
        assertEquals(10, adapter.getItemCount());
        TreeSet<String> types = new TreeSet<>();
        // For each row, the label, chart class and clickability come from the row's tagged item.
        // The expected names and total come from the graph_deep_data reply that the adapter's
        // itemStateManager keeps for that position.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Chart<?> chart = chart(i, null);
            JSONObject item = item(i);
            types.add(item.getString("graphtype"));
            assertEquals(item.getString("filter_name"), ((TextView) row(i).findViewById(R.id.wannabe_button_item_details_text)).getText().toString());
            assertEquals(CHART_TYPES.get(item.getString("graphtype")), chart.getClass());
            assertTrue(row(i).findViewById(R.id.wannabe_button_item_details).isClickable());
            JSONArray reply = new JSONObject(list().analytics_adapter.itemStateManager.getJSONObject(i).getString("graph_deep_data")).getJSONArray("data");
            assertTrue(item.getString("filter_name"), reply.length() > 0);
            TreeSet<String> names = new TreeSet<>();
            double expected = 0;
            for (int r = 0; r < reply.length(); r++) {
                JSONObject row = reply.getJSONObject(r);
                names.add(row.getString("name"));
                // A sentiment1 row adds pos, neutr and neg, so values 3, 5 and 2 add 10. Other
                // rows add auditorium when the item's metric is auditorium, and articlecount
                // otherwise.
                expected += item.getString("graphtype").equals("sentiment1") ? row.getDouble("pos") + row.getDouble("neutr") + row.getDouble("neg")
                        : row.getInt(item.getString("metric").equals("auditorium") ? "auditorium" : "articlecount");
            }
            // Compared as sorted sets, so the order of the names and any repeated names do not
            // matter.
            assertEquals(item.getString("filter_name"), names, labels(chart));
            assertEquals(item.getString("filter_name"), expected, sum(chart), 0.01);
        }
        // Every key of CHART_TYPES must appear among the rows, and no other type may.
        assertEquals(CHART_TYPES.keySet(), types);
        // The tenth row draws more than one data set, and its second set carries this label.
        assertEquals("Print & radio", chart(9, null).getData().getDataSetByIndex(1).getLabel());

        // the first row: 55 articles of the monitoring database over the last 10 days, one point a day
        LineChart timeline = (LineChart) chart(0, null);
        assertEquals(55, sum(timeline), 0);
        assertEquals(10, labels(timeline).size());
        // The last label is today's ISO date, so the daily points run up to the current day.
        assertEquals(LocalDate.now().toString(), labels(timeline).last());
        // The left axis shortens millions to at most one decimal: 10000000 gives 10M, with no
        // trailing .0, and 1234567 gives 1.2M.
        assertEquals("10M", timeline.getAxisLeft().getValueFormatter().getFormattedValue(10000000f, timeline.getAxisLeft()));
        assertEquals("1.2M", timeline.getAxisLeft().getValueFormatter().getFormattedValue(1234567f, timeline.getAxisLeft()));
    }

    @Test
    public void presetAndCustomPeriodsReloadTheChartsAndClearingRestoresThem() throws Exception {
        openAnalytics();
        Chart<?> chart = chart(0, null);
        assertEquals(55, sum(chart), 0);

        main.findViewById(R.id.button_period).performClick();
        // The period list counts as ready once nine rows are laid out; the third row is the
        // seven-day preset.
        TestApp.idleUntil(() -> main.findViewById(R.id.periods_list) != null && ((RecyclerView) main.findViewById(R.id.periods_list)).getChildCount() == 9);
        ((RecyclerView) main.findViewById(R.id.periods_list)).getChildAt(2).performClick();
        // Passing the old chart makes chart() wait until the reload has replaced it.
        chart = chart(0, chart);
        assertEquals(View.VISIBLE, main.findViewById(R.id.period_active_toolbar).getVisibility());
        assertEquals("Last 7 days", text(R.id.period_active_toolbar_title));
        assertEquals(44, sum(chart), 0);
        // The reloaded range begins seven days before today and holds 44 articles instead of 55.
        assertEquals(LocalDate.now().minusDays(7).toString(), labels(chart).first());
        // Choosing a preset closes the period page by itself.
        TestApp.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.period_page_frame) == null);

        main.findViewById(R.id.button_period).performClick();
        TestApp.idleUntil(() -> main.findViewById(R.id.periods_list) != null);
        main.findViewById(R.id.button_define_custom_period).performClick();
        // A custom range from two days ago to yesterday.
        LocalDate from = LocalDate.now().minusDays(2), to = LocalDate.now().minusDays(1);
        // The custom-period pickers use a different tag from the edit page's picker further down,
        // which is tagged with its button id as a string.
        pickDate(R.id.wannabe_button_date_from, from, "");
        pickDate(R.id.wannabe_button_date_to, to, "");
        main.findViewById(R.id.button_ok).performClick();
        // OK only fills in the custom row; tapping that row applies the period.
        main.findViewById(R.id.custom_period_wrapper).performClick();
        chart = chart(0, chart);
        // The toolbar title joins both ISO dates with an arrow.
        assertEquals(from + " \u2192 " + to, text(R.id.period_active_toolbar_title));
        assertEquals(11, sum(chart), 0);
        // Only the two picked days appear as labels, and together they hold 11 articles.
        assertEquals(new TreeSet<>(List.of(from.toString(), to.toString())), labels(chart));

        // a period without articles: the languages pie has three empty slices
        main.findViewById(R.id.button_period).performClick();
        TestApp.idleUntil(() -> main.findViewById(R.id.periods_list) != null);
        main.findViewById(R.id.button_define_custom_period).performClick();
        // The same two days one month earlier give a range with no articles.
        pickDate(R.id.wannabe_button_date_from, from.minusMonths(1), "");
        pickDate(R.id.wannabe_button_date_to, to.minusMonths(1), "");
        main.findViewById(R.id.button_ok).performClick();
        main.findViewById(R.id.custom_period_wrapper).performClick();
        TestApp.idleUntil(() -> list().analytics_list.getVisibility() == View.VISIBLE);
        list().analytics_list.scrollBy(0, 10000); // the user scrolls down before the charts have loaded
        // Row 8 is the languages pie, which keeps its three named slices with a total of zero.
        Chart<?> pie = chart(8, null);
        assertEquals(new TreeSet<>(List.of("Latvian", "Other", "Russian")), labels(pie));
        assertEquals(0, sum(pie), 0);

        // Closing the active period hides its toolbar and brings the first chart back to the
        // default 55.
        main.findViewById(R.id.button_close_active_period).performClick();
        chart = chart(0, chart);
        assertEquals(View.GONE, main.findViewById(R.id.period_active_toolbar).getVisibility());
        assertEquals(55, sum(chart), 0);
    }

    @Test
    public void detailShowsTheChartAndItsEditAndSeriesPagesOpenWithTheirChoices() throws Exception {
        openAnalytics();
        Chart<?> chart = chart(0, null);
        // Opens the first item's detail; the right toolbar menu becoming visible marks that the
        // page is shown.
        row(0).findViewById(R.id.wannabe_button_item_details).performClick();
        TestApp.idleUntil(() -> main.findViewById(R.id.toolbar_right_menu) != null && main.findViewById(R.id.toolbar_right_menu).getVisibility() == View.VISIBLE);
        // The detail lives in item_details_frame, and its large chart must carry the same labels
        // and sum as the small chart in the row.
        View detail = main.getSupportFragmentManager().findFragmentById(R.id.item_details_frame).getView();
        assertEquals("Mentions per day", ((TextView) detail.findViewById(R.id.graph_title)).getText().toString());
        Chart<?> large = (Chart<?>) ((ViewGroup) detail.findViewById(R.id.graph_view)).getChildAt(0);
        assertEquals(labels(chart), labels(large));
        assertEquals(sum(chart), sum(large), 0);

        // The settings button opens the edit page, where the graph type spinner offers two kinds
        // with Line selected for this timeline item.
        detail.findViewById(R.id.button_settings).performClick();
        TestApp.idleUntil(() -> main.findViewById(R.id.content_scroll_wrapper) != null && main.findViewById(R.id.content_scroll_wrapper).getVisibility() == View.VISIBLE);
        assertEquals(2, ((Spinner) main.findViewById(R.id.spinner_choose_graph_type)).getCount());
        assertEquals("Line", ((Spinner) main.findViewById(R.id.spinner_choose_graph_type)).getSelectedItem().toString());
        assertEquals(2, ((Spinner) main.findViewById(R.id.spinner_choose_group_by)).getCount());
        // On the edit page the picker is tagged with its button id as a string, and the picked day
        // is shown as dd.MM.yyyy.
        pickDate(R.id.wannabe_button_date_from, LocalDate.of(2024, 3, 5), String.valueOf(R.id.wannabe_button_date_from));
        assertEquals("05.03.2024", text(R.id.wannabe_button_date_from_text));
        RecyclerView series = main.findViewById(R.id.series_item_list);
        assertEquals(2, series.getAdapter().getItemCount());

        // Deleting a series first asks for confirmation; the negative button keeps the series.
        series.getChildAt(0).findViewById(R.id.button_delete).performClick();
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Adding a series opens a page in series_page_frame; the test waits until its content is
        // visible before reading the spinners.
        main.findViewById(R.id.button_add).performClick();
        TestApp.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.series_page_frame) != null
                && main.getSupportFragmentManager().findFragmentById(R.id.series_page_frame).getView().findViewById(R.id.content_scroll_wrapper).getVisibility() == View.VISIBLE);
        View seriesPage = main.getSupportFragmentManager().findFragmentById(R.id.series_page_frame).getView();
        assertEquals("Pilnā datubāze", ((Spinner) seriesPage.findViewById(R.id.spinner_choose_database)).getSelectedItem().toString());
        assertEquals(6, ((Spinner) seriesPage.findViewById(R.id.spinner_choose_language)).getCount());
        assertEquals(4, ((Spinner) seriesPage.findViewById(R.id.spinner_choose_country)).getCount());
        assertEquals(6, ((Spinner) seriesPage.findViewById(R.id.spinner_choose_tonality)).getCount());
        seriesPage.findViewById(R.id.button_close_series).performClick();
        TestApp.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.series_page_frame) == null);

        ((View) main.findViewById(R.id.button_save).getParent()).findViewById(R.id.button_delete).performClick();
        asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", ((TextView) asked.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.analytics_item_edit_page_frame) == null);
    }

    @Test
    public void graphsPageAndWebPageOpenFromTheListToolbar() throws Exception {
        openAnalytics();
        main.findViewById(R.id.button_graphs).performClick();
        TestApp.idleUntil(() -> main.findViewById(R.id.graphs_list) != null && main.findViewById(R.id.graphs_list).getVisibility() == View.VISIBLE);
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.graphs_list)).getAdapter().getItemCount());
        // A translationX of zero means the graphs page sits fully in place.
        assertEquals(0, main.findViewById(R.id.graphs_page_frame).getTranslationX(), 0);
        main.findViewById(R.id.graphs_toolbar_close).performClick();
        TestApp.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.graphs_page_frame) == null);
        assertEquals(View.GONE, main.findViewById(R.id.graphs_page_frame).getVisibility());

        // The web button swaps the list for AnalyticsWebItemListFragment, whose web view loads the
        // analytics page while the title stays Analytics.
        main.findViewById(R.id.button_analytics_web).performClick();
        TestApp.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.item_list_frame) instanceof AnalyticsWebItemListFragment);
        WebView webview = main.findViewById(R.id.webview);
        assertEquals("https://station.example/#analytics", shadowOf(webview).getLastLoadedUrl());
        assertEquals("Analytics", text(R.id.title));
        // onPageFinished is called by hand; the app answers by loading javascript:updateCSS into
        // the same web view.
        shadowOf(webview).getWebViewClient().onPageFinished(webview, "https://station.example/#analytics");
        TestApp.idleUntil(() -> "javascript:updateCSS()".equals(shadowOf(webview).getLastLoadedUrl()));
        ((Universals.WebViewJavaScriptInterface) shadowOf(webview).getJavascriptInterface("app")).fullscreenChanged("off");

        // Back from the web page returns to the chart list instead of finishing the activity.
        main.onBackPressed();
        TestApp.idleUntil(() -> list() != null && list().analytics_list.getVisibility() == View.VISIBLE);
        assertFalse(main.isFinishing());
    }

    /**
     * In the tablet layout PeriodFragment takes item_list_frame and the chart list moves to
     * item_details_frame. The side column starts hidden, and each press of the fullscreen toggle
     * flips it.
     */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void tabletFullscreenToggleShowsAndHidesThePeriodColumn() throws Exception {
        main = TestApp.main(TestApp.USER, TestApp.PASSWORD, false);
        main.findViewById(R.id.analytics).performClick();
        TestApp.idleUntil(() -> list() != null && list().analytics_list.getVisibility() == View.VISIBLE);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.item_list_frame) instanceof PeriodFragment);
        View sidebar = main.findViewById(R.id.item_list_wrapper);
        assertEquals(View.GONE, sidebar.getVisibility());
        main.findViewById(R.id.button_toggle_fullscreen).performClick();
        assertEquals(View.VISIBLE, sidebar.getVisibility());
        main.findViewById(R.id.button_toggle_fullscreen).performClick();
        assertEquals(View.GONE, sidebar.getVisibility());
    }

    private void openAnalytics() throws Exception {
        main = TestApp.main(TestApp.USER, TestApp.PASSWORD, false);
        main.findViewById(R.id.analytics).performClick();
        TestApp.idleUntil(() -> list() != null && list().analytics_list.getVisibility() == View.VISIBLE);
    }

    private AnalyticsItemListFragment list() {
        // In two-pane layouts the list is in item_details_frame, otherwise in item_list_frame.
        // Returns null until that fragment exists, so polls can call it before the screen is
        // ready.
        Fragment f = main.getSupportFragmentManager().findFragmentById(GlobalsService.getInstance().mTwoPane ? R.id.item_details_frame : R.id.item_list_frame);
        return f instanceof AnalyticsItemListFragment ? (AnalyticsItemListFragment) f : null;
    }

    private View row(int i) {
        // findViewByPosition returns null for rows that are not laid out, which is why chart()
        // scrolls to a row first.
        return list().layout_manager.findViewByPosition(i);
    }

    private JSONObject item(int i) throws Exception {
        // The row's tag holds its item, and each call parses that item's JSON text again.
        return new JSONObject(((Universals.UniversalJSONItem) row(i).getTag()).getJSONData());
    }

    /** Scrolls row i into view and waits for a chart other than the given one to be drawn there. */
    private Chart<?> chart(int i, Chart<?> old) throws Exception {
        // Scrolling only asks for a layout, so the poll below accepts a missing row or an empty
        // graph_view until the chart appears.
        list().analytics_list.scrollToPosition(i);
        TestApp.idleUntil(() -> {
            View row = row(i);
            View chart = row == null ? null : ((ViewGroup) row.findViewById(R.id.graph_view)).getChildAt(0);
            // The chart must differ from old by identity and must have data, so a reload is
            // noticed even when its values match the earlier ones.
            return chart != null && chart != old && ((Chart<?>) chart).getData() != null;
        });
        return (Chart<?>) ((ViewGroup) row(i).findViewById(R.id.graph_view)).getChildAt(0);
    }

    private static double sum(Chart<?> chart) {
        // Adds the y value of every entry in every data set, so each segment of a stacked bar
        // counts separately.
        double sum = 0;
        ChartData<?> data = chart.getData();
        for (int d = 0; d < data.getDataSetCount(); d++)
            for (int e = 0; e < data.getDataSetByIndex(d).getEntryCount(); e++) sum += data.getDataSetByIndex(d).getEntryForIndex(e).getY();
        return sum;
    }

    private static TreeSet<String> labels(Chart<?> chart) {
        TreeSet<String> labels = new TreeSet<>();
        ChartData<?> data = chart.getData();
        for (int d = 0; d < data.getDataSetCount(); d++) {
            DataSet<?> set = data.getDataSetByIndex(d);
            for (int e = 0; e < set.getEntryCount(); e++) {
                Entry entry = set.getEntryForIndex(e);
                // Bar and line charts get labels by passing each entry's x through their x-axis
                // formatter; pie entries carry their label as the entry's data.
                labels.add(chart instanceof BarLineChartBase ? ((BarLineChartBase<?>) chart).getXAxis().getValueFormatter()
                        .getFormattedValue(entry.getX(), ((BarLineChartBase<?>) chart).getXAxis()) : (String) entry.getData());
            }
        }
        return labels;
    }

    /** Taps a date button and picks the date in the picker it opens (found by its tag). */
    private void pickDate(int button, LocalDate date, String tag) throws Exception {
        // Taps the button and waits until a DialogFragment is registered under the given tag.
        main.findViewById(button).performClick();
        TestApp.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment);
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // DatePickerDialog counts months from zero, so March, month value 3, is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the picker fragment is removed, so the next step does not find the old
        // dialog.
        TestApp.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
