/*
 * Turns analytics items into charts inside list rows. getChartDeepData builds a filter query from
 * the item JSON in the row holder's tag and from the fragment's period selection, then posts it
 * with Volley. On success it stores the raw reply in the adapter's item state before calling
 * preCreateChart. preCreateChart parses that stored string again and picks one builder per graph
 * type; each builder attaches a new chart view to the row's ConstraintLayout, reshapes the reply's
 * data rows into entries, and sets formatters, colours and a marker. The builders share the
 * sorting, colour and number helpers at the end.
 */
package welnemex.station;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members and nested types live here; the only state it writes is the fragment's item
 * state and the chart views it creates.
 */
class Graphs {

    /**
     * One point from a reply row. mX is either the row's index in the sorted data or, for series
     * points and gap fillers, the index of its name in the unique label map. mY is the metric
     * value as an int, and mXTextualValue is the name with HTML stripped. Every construction in
     * this file passes an empty string for mYTextualValue. Rows, series and labels are matched on
     * mXTextualValue, never on mX.
     */
    static class ChartDataItem {
        int mX;
        int mY;
        String mXTextualValue;
        String mYTextualValue;

        ChartDataItem(int x, int y, String xTextualValue, String yTextualValue) {
            mX = x;
            mY = y;
            mXTextualValue = xTextualValue;
            mYTextualValue = yTextualValue;
        }

        int getX() {
            return mX;
        }

        int getY() {
            return mY;
        }

        String getXTextualValue() {
            return mXTextualValue;
        }

        String getYTextualValue() {
            return mYTextualValue;
        }
    }

    /**
     * One row of the sentiment1 chart. mX is the row's index after the reply is reversed,
     * mXTextualValue its stripped name, and mPos, mNeutr and mNeg the three shares parsed from
     * text. createSentiment1Chart stacks them in that order against a 0 to 100 axis.
     */
    static class TonalityChartDataItem {
        int mX;
        String mXTextualValue;
        float mPos;
        float mNeutr;
        float mNeg;

        TonalityChartDataItem(int x, String xTextualValue, float pos, float neutr, float neg) {
            mX = x;
            mXTextualValue = xTextualValue;
            mPos = pos;
            mNeutr = neutr;
            mNeg = neg;
        }

        int getX() {
            return mX;
        }

        String getXTextualValue() {
            return mXTextualValue;
        }

        float getPos() {
            return mPos;
        }

        float getNeutr() {
            return mNeutr;
        }

        float getNeg() {
            return mNeg;
        }
    }

    /**
     * Maps an axis position to the label at that index in the unique label array the builders
     * produce. The timeline builder hands the same instance to CustomMarkerView, so the marker
     * shows the same text as the axis tick.
     */
    static class MyXIAxisValueFormatter implements IAxisValueFormatter {

        /**
         * Unique, HTML-stripped names in x order; element i is the text for axis position i.
         */
        private JSONArray XAxisValueMap;

        MyXIAxisValueFormatter(JSONArray value_map) {
            XAxisValueMap = value_map;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return getItem(value);
        }

        /**
         * Clamps the position to the array's range and then truncates it to an int, so positions
         * outside the data, such as the -0.4 axis minimum the bar builders set, still get the
         * first or last label. Example: with three labels, 2.7 reads index 2, -0.4 reads index 0
         * and 5.0 is clamped to index 2. If getString fails, the label becomes the literal text
         * null.
         */
        String getItem(float index) {
            String value;
            try {
                if (index < 0) index = 0;
                else if (index > XAxisValueMap.length() - 1) index = XAxisValueMap.length() - 1;
                value = XAxisValueMap.getString((int) index);
            } catch (JSONException err) {
                value = "null";
            }
            return value;
        }

    }

    /**
     * Same clamp-and-truncate lookup as MyXIAxisValueFormatter, but over the sentiment rows
     * themselves, so position i shows row i's stripped name. createSentiment1Chart installs it
     * only when the reply has rows, so the list it reads is never empty.
     */
    static class MyTonalityIAxisValueFormatter implements IAxisValueFormatter {
        private ArrayList<TonalityChartDataItem> mChartItems;

        MyTonalityIAxisValueFormatter(ArrayList<TonalityChartDataItem> chartDataItems) {
            mChartItems = chartDataItems;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast drops the fraction toward zero. Example: with five rows, 4.6 gives row 4
            // and 7.0 is clamped to row 4, the last one.
            int array_index = (int) value;

            if (array_index < 0) array_index = 0;
            else if (array_index > mChartItems.size() - 1) array_index = mChartItems.size() - 1;

            return mChartItems.get(array_index).getXTextualValue();
        }
    }

    /**
     * Value-axis formatter for the timeline, column and bar builders (not sentiment1); the text
     * comes from Graphs.getFormattedValue, so 250000 reads 250K.
     */
    static class NumericalAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return Graphs.getFormattedValue(value);
        }
    }

    /**
     * Formats numbers drawn over points and bars, shown only when the item's showvalues option is
     * the text true; it uses the same short K and M text as the value axis.
     */
    static class MyIValueFormatter implements IValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return Graphs.getFormattedValue(value);
        }
    }

    /**
     * Appends a percent sign to slice values. The pie is set to use percent values, so the number
     * passed in is already a share of the whole. The pie data set turns drawn values off, so this
     * text shows only if that flag is changed.
     */
    static class MyPieIValueFormatter implements IValueFormatter {

        private DecimalFormat percentageFormat;

        MyPieIValueFormatter() {
            // Groups digits in threes and keeps exactly two decimals, with separators from the
            // default locale: 31.25 gives 31.25 % and 1234.5 gives 1,234.50 %.
            percentageFormat = new DecimalFormat("###,###,##0.00");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return percentageFormat.format(value) + " %";
        }
    }

    /**
     * Labels a stacked sentiment segment with its share and returns an empty string for a share of
     * exactly zero, so empty segments carry no text.
     */
    static class MyTonalityIValueFormatter implements IValueFormatter {

        private DecimalFormat percentageFormat;

        MyTonalityIValueFormatter() {
            percentageFormat = new DecimalFormat("###,###,##0.00");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // String.valueOf of a float zero is 0.0, so this test matches a zero share; 12.5
            // instead gives 12.50 %.
            if (!String.valueOf(value).equals("0.0")) {
                return percentageFormat.format(value) + " %";
            } else return "";
        }
    }

    /**
     * Tooltip shown when a point or slice is tapped, inflated from the layout id passed to the
     * constructor, which must contain the five ids looked up below. The timeline constructor takes
     * the line data to find the tapped point's series, the shared x formatter and the metric. The
     * pie constructor takes the pie data and the total of all slice counts to compute a share.
     * graph_type, set only by the constructors, picks which branch refreshContent runs.
     */
    static class CustomMarkerView extends MarkerView {
        private MyXIAxisValueFormatter x_axis_formatter;
        private LineData line_data;
        private PieData pie_data;
        /**
         * Sum of every row's articlecount in the pie; refreshContent divides the tapped slice's
         * value by it.
         */
        private float total_numeric_value;
        private String metric;
        /**
         * Defaults to timeline, so the line-data constructor needs no assignment; the pie
         * constructor overrides it.
         */
        private String graph_type = "timeline";

        private ConstraintLayout custom_marker_wrapper;
        private ConstraintLayout serie_title_wrapper;
        private TextView serie_title;
        private TextView x_title;
        private TextView y_title;


        public CustomMarkerView(Context context, int component_id_to_refresh, MyXIAxisValueFormatter formatter, LineData _data, String metric) {
            super(context, component_id_to_refresh);
            this.x_axis_formatter = formatter;
            this.line_data = _data;
            this.metric = metric;

            // Both constructors look the views up after super has inflated the layout, so the ids
            // must belong to that layout or these fields stay null.
            custom_marker_wrapper = findViewById(R.id.custom_marker_wrapper);
            serie_title_wrapper = findViewById(R.id.serie_title_wrapper);
            serie_title = findViewById(R.id.serie_title);
            x_title = findViewById(R.id.x_title);
            y_title = findViewById(R.id.y_title);
        }

        public CustomMarkerView(Context context, int component_id_to_refresh, PieData _data, float total_numeric_value) {
            super(context, component_id_to_refresh);

            this.graph_type = "piechart";
            this.pie_data = _data;
            this.total_numeric_value = total_numeric_value;

            custom_marker_wrapper = findViewById(R.id.custom_marker_wrapper);
            serie_title_wrapper = findViewById(R.id.serie_title_wrapper);
            serie_title = findViewById(R.id.serie_title);
            x_title = findViewById(R.id.x_title);
            y_title = findViewById(R.id.y_title);
        }

        @Override
        public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
            // The default placement centres the marker horizontally on the point and puts its
            // bottom edge 10dp above it. getWidth() / 2 is integer division, so an odd width loses
            // half a pixel.
            float new_x_offset = -(getWidth() / 2);
            float new_y_offset = -getHeight() - GlobalsService.intToDP(10, getContext());

            // The right limit is the screen width minus 16dp, in screen pixels, while posX is the
            // tapped point's position within the chart.
            float right_side_max_position = GlobalsService.getInstance().getScreenWidth() - GlobalsService.intToDP(16, getContext());

            // Left clamp: an offset of -posX puts the marker's left edge at x 0. Example: posX 20
            // and width 100 give 20 - 50 < 0, so the offset becomes -20 instead of -50.
            if (posX - getWidth() / 2 < 0) new_x_offset = -posX;
            // Right clamp, checked after the left one, so it wins when both apply. The marker
            // moves left by the amount it would overhang. Example: right limit 1032, posX 1000 and
            // width 100 overhang by 18, so the offset is -50 - 18 = -68 and the marker spans 932
            // to 1032.
            if (posX + getWidth() / 2 > right_side_max_position) {
                float exceeding_width = (posX + getWidth() / 2) - right_side_max_position;
                new_x_offset = -getWidth() / 2 - exceeding_width;
            }
            // If the default placement would start above the chart top, the marker is pushed down
            // so its top edge sits one 10dp gap below the top. Example: posY 50, height 80 and a
            // gap of 30 px give a top of -60, so the offset becomes -80 + 60 = -20 and the top
            // lands at 30.
            float top_side_height_mark = posY - getHeight() - GlobalsService.intToDP(10, getContext());
            if (top_side_height_mark < 0) new_y_offset = -getHeight() + -top_side_height_mark;

            return new MPPointF(new_x_offset, new_y_offset);

        }

        @Override // callbacks every time the MarkerView is redrawn, can be used to update the content (user-interface)
        public void refreshContent(Entry e, Highlight highlight) {
            // The same marker instance is refreshed on every tap, so the title width is set back
            // to wrap content and each tap starts from a content-sized title.
            ViewGroup.LayoutParams params = serie_title.getLayoutParams(); // reset to auto
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            serie_title.setLayoutParams(params);

            // graph_type is fixed by the constructor, so any one marker only ever runs one of
            // these two branches.
            switch (graph_type) {
                case "timeline":

                    // The background takes the colour of the data set that holds the tapped entry,
                    // so in series mode it matches that series' line.
                    custom_marker_wrapper.setBackgroundColor(line_data.getDataSetForEntry(e).getColor());

                    String amount_of_articles_wording = getResources().getString(R.string.amount_of_articles);
                    // The no-series data set in createTimelineChart is labelled with this same
                    // amount_of_articles string, which is how the test below tells it apart from a
                    // named series.
                    String serie_title_string = line_data.getDataSetForEntry(e).getLabel();

                    // hide serie to empty space if no serie defined
                    if (serie_title_string.equals(amount_of_articles_wording))
                        serie_title_wrapper.setVisibility(View.GONE);

                    serie_title.setText(serie_title_string);

                    // getItem clamps and truncates the entry's x exactly as the axis does, so the
                    // marker names the same label as the tick under the point.
                    String x_axis_string = x_axis_formatter.getItem(e.getX()) + "";
                    x_title.setText(x_axis_string); // x formatter

                    // y
                    String y_title_string = new DecimalFormat("###,###,###.##").format(e.getY()).replace(".0", "");
                    // The unit word follows the item's metric; any other metric leaves the number
                    // bare. Example: 1234 with metric mentions reads 1,234 followed by the
                    // mentions string.
                    switch (metric) {
                        case "mentions":
                            y_title_string += " " + getResources().getString(R.string.mentions);
                            break;
                        case "ranking":
                            y_title_string += " " + getResources().getString(R.string.ranking);
                            break;
                        case "auditorium":
                            y_title_string += " " + getResources().getString(R.string.auditorium);
                            break;
                    }
                    y_title.setText(y_title_string);

                    break;
                case "piechart":

                    // A pie has a single data set, so its value line colour is the background for
                    // every slice.
                    custom_marker_wrapper.setBackgroundColor(pie_data.getDataSet().getValueLineColor());

                    // hide serie to empty space
                    serie_title_wrapper.setVisibility(View.GONE);

                    // The entry's data is the plain slice name that createPieChart passes as the
                    // third PieEntry argument; the entry's label holds the longer legend text.
                    String selected_x_title_string = (String) e.getData();
                    x_title.setText(selected_x_title_string); // x formatter

                    // y
                    String selected_y_title_string = new DecimalFormat("###,###,###.##").format(e.getY()).replace(".0", ""); // mentions
                    // Share of the whole rounded half up to two places. Example: 25 of a total of
                    // 80 gives 31.25, shown as 25 (31.25%).
                    double percentage = round((e.getY() / total_numeric_value) * 100f, 2);
                    y_title.setText(selected_y_title_string + " (" + percentage + "%)");
                    break;
            }

            // The base call runs last because it measures and lays out the marker with the texts
            // just set.
            super.refreshContent(e, highlight);
        }

    }

    /**
     * Lists the eight graph types preCreateChart draws. stackedbar100 has a case there that draws
     * nothing and is not listed here; any other name, including a different letter case, returns
     * false.
     */
    static boolean isGraphTypeSupported(String graph_type) {
        switch (graph_type) {
            case "timeline":
            case "piechart":
            case "column":
            case "stackedcolumn":
            case "bar":
            case "stackedbar":
            case "sourcetop":
            case "sentiment1":
                return true;
            default:
                return false;
        }
    }

    /**
     * Posts fitScreen to the calling thread's looper with a 1 ms delay, so the zoom and viewport
     * reset runs in a later message, after the chart has been added and given its data.
     * HorizontalBarChart extends BarChart, so a horizontal chart passes both of the last two
     * checks and is reset twice; a PieChart matches none and is left as is.
     */
    static void refreshChart(View v, Chart chart) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chart instanceof LineChart) ((LineChart) chart).fitScreen();
                if (chart instanceof BarChart) ((BarChart) chart).fitScreen();
                if (chart instanceof HorizontalBarChart) ((HorizontalBarChart) chart).fitScreen();
            }
        }, 1);
    }

    /**
     * Requests the data for one row's chart and draws it when the reply arrives. index is the
     * adapter position whose item state is marked as loading. The filters come from the item JSON
     * in the holder's tag plus the fragment's checked_selection_id and custom period. On success
     * the raw reply is stored under graph_deep_data, then this holder is drawn through
     * preCreateChart or, if it now shows another row, that position is rebound. A JSONException
     * while building the parameters ends the method before any request is sent, with the progress
     * bar left showing.
     */
    static void getChartDeepData(AnalyticsItemListFragment list_fragment, AnalyticsItemListFragment.AnalyticsAdapter.ViewHolder holder, int index) {


        try {
            // get callers JSONdata
            int adapter_pos = index;

            String this_chart_type;

            // put data as parameters for requesting from database
            JSONObject fragments_analytics_items_state_manager_analytics_item = (JSONObject) list_fragment.analytics_adapter.itemStateManager.get(adapter_pos);
            // The loading flag is stored as the text true, not a boolean; the success path writes
            // the text false back.
            fragments_analytics_items_state_manager_analytics_item.put("graph_data_loading", "true");

            // The graph and the details icon are hidden while loading; the success path shows both
            // again, but only for a holder still at this position.
            holder.progressbar.setVisibility(View.VISIBLE);
            holder.graph_view.setVisibility(View.GONE);
            holder.wannabe_button_item_details_icon.setVisibility(View.GONE);

            // The tag carries the item's JSON as a string, and options is itself a JSON string
            // nested inside it, hence the second parse.
            Universals.UniversalJSONItem tagged_json_obj = (Universals.UniversalJSONItem) holder.itemView.getTag();
            JSONObject item = new JSONObject(tagged_json_obj.getJSONData());
            JSONObject options = new JSONObject(item.getString("options"));

            // filter_id, removezerovalues, type and groupby travel in the URL query, while every
            // filter below travels in the POST body returned by getParams.
            String filter_id = "&filter_id=" + item.getString("filter_id");
            String emptyvalues = "";
            // removezerovalues is passed to the server as given; createPieChart reads the same
            // option again to drop zero slices on the client.
            if (options.has("removezerovalues")) {
                emptyvalues = "&removezerovalues=" + options.getString("removezerovalues");
            }
            String group_by_string = "";

            String group_by = "";
            String group_by_value = ""; // eg category
            if (item.has("groupby")) {

                group_by = item.getString("groupby");

                // Date groupings become date plus a datetype suffix: date2 gives
                // date&datetype=week, date3 month, date4 year, and any other value containing
                // date, such as date1, gives date&datetype= with an empty type. Because the suffix
                // begins with &, group_by_string later carries two query parameters, for example
                // &groupby=date&datetype=month.
                if (group_by.contains("date")) {
                    switch (group_by) {
                        case "date2":
                            group_by = "&datetype=week";
                            break;
                        case "date3":
                            group_by = "&datetype=month";
                            break;
                        case "date4":
                            group_by = "&datetype=year";
                            break;
                        default:
                            group_by = "&datetype=";
                            break;
                    }
                    group_by = "date" + group_by;
                }

                if (group_by.contains("|")) { // if group by category, then append the DB ID
                    // Example: category|12 leaves group_by as category and sends 12 as the
                    // category_id body parameter; a groupby without the bar leaves category_id
                    // empty.
                    String[] parts = group_by.split(Pattern.quote("|")); // category|id

                    group_by = parts[0];
                    group_by_value = parts[1];

                }

                group_by_string = "&groupby=" + group_by;
            }

            Map<String, String> params = new HashMap<>();
            // category_id is sent on every request, as an empty string when groupby had no bar
            // part; skip and page fix the request to the first page.
            params.put("category_id", group_by_value);
            params.put("skip", "0");
            params.put("page", "1");

            // filter[logic]=and
            params.put("filter[logic]", "and");

            // date from

            // regular use case
            // if as period, don't send "startdate" "enddate" parameters, they are excpected to be in "history": eg: 90
            int filter_index = 0;
            // filter_index is the slot n in filter[filters][n] last written. It stays 0 for a
            // start date and drops to -1 when there is none, so the next filter that increments it
            // lands on slot 0 and the numbering has no gaps. Example: no selection, no startdate,
            // an enddate and a body give slots 0 and 1.
            if(list_fragment.checked_selection_id == null){
                // With no period selected in the fragment, the item's own startdate and enddate
                // bound pubdate; with custom, the fragment's from and to values do; any other
                // selection sends neither date and relies on the history filter below.
                if (item.has("startdate")) {
                    params.put("filter[filters][" + filter_index + "][field]", "pubdate");
                    params.put("filter[filters][" + filter_index + "][operator]", "gte");
                    params.put("filter[filters][" + filter_index + "][value]", item.getString("startdate"));
                }else{
                    filter_index = -1;
                }
            }else{
                if (list_fragment.checked_selection_id.equals("custom")) {
                    params.put("filter[filters][" + filter_index + "][field]", "pubdate");
                    params.put("filter[filters][" + filter_index + "][operator]", "gte");
                    // The custom period is read from the fragment at the moment of the request,
                    // not from the item, so every row requested after a change uses the new range.
                    params.put("filter[filters][" + filter_index + "][value]", list_fragment.current_period_from_filter);
                }else{
                    filter_index = -1;
                }
            }

            // date to
            // regular use case
            // if as period, don't send "startdate" "enddate" parameters, they are excpected to be in "history": eg: 90
            if(list_fragment.checked_selection_id == null){
                if (item.has("enddate")) {
                    // Incrementing before writing puts the end date on the slot after the start
                    // date, or on slot 0 when the start date was skipped.
                    filter_index++;
                    params.put("filter[filters][" + (filter_index) + "][field]", "pubdate");
                    params.put("filter[filters][" + (filter_index) + "][operator]", "lte");
                    params.put("filter[filters][" + (filter_index) + "][value]", item.getString("enddate"));
                }
            }else{
                if (list_fragment.checked_selection_id.equals("custom")) {
                    filter_index++;
                    params.put("filter[filters][" + (filter_index) + "][field]", "pubdate");
                    params.put("filter[filters][" + (filter_index) + "][operator]", "lte");
                    params.put("filter[filters][" + (filter_index) + "][value]", list_fragment.current_period_to_filter);
                }
            }

            // body

            if (item.has("body")) {
                // Body, category, category2 and database filters are added only when the item has
                // the key, each taking the next slot in this fixed order; body uses contains, the
                // others eq.
                filter_index++;
                params.put("filter[filters][" + filter_index + "][field]", "body");
                params.put("filter[filters][" + filter_index + "][operator]", "contains");
                params.put("filter[filters][" + filter_index + "][value]", item.getString("body"));
            }

            // category
            if (item.has("category_id")) {
                filter_index++;
                params.put("filter[filters][" + filter_index + "][field]", "category_id");
                params.put("filter[filters][" + filter_index + "][operator]", "eq");
                params.put("filter[filters][" + filter_index + "][value]", item.getString("category_id"));
            }

            // category 2
            if (item.has("category2_id")) {
                filter_index++;
                params.put("filter[filters][" + filter_index + "][field]", "category2_id");
                params.put("filter[filters][" + filter_index + "][operator]", "eq");
                params.put("filter[filters][" + filter_index + "][value]", item.getString("category2_id"));
            }


            // database
            if (item.has("database")) {
                filter_index++;
                params.put("filter[filters][" + filter_index + "][field]", "database");
                params.put("filter[filters][" + filter_index + "][operator]", "eq");
                params.put("filter[filters][" + filter_index + "][value]", item.getString("database"));
            }

            // history

            if(list_fragment.checked_selection_id != null) {
                // Preset periods map to a history value through the switch below, for example
                // selection 4 sends 30 and 7 sends 90. An id outside 0 to 8 leaves the value
                // empty, and the history filter is still sent with it.
                if (!list_fragment.checked_selection_id.equals("custom")) {

                    String filter_history_value = "";
                    switch (list_fragment.checked_selection_id) {
                        case "0":
                            filter_history_value = "1";
                            break;
                        case "1":
                            filter_history_value = "3";
                            break;
                        case "2":
                            filter_history_value = "7";
                            break;
                        case "3":
                            filter_history_value = "14";
                            break;
                        case "4":
                            filter_history_value = "30";
                            break;
                        case "5":
                            filter_history_value = "31";
                            break;
                        case "6":
                            filter_history_value = "60";
                            break;
                        case "7":
                            filter_history_value = "90";
                            break;
                        case "8":
                            filter_history_value = "180";
                            break;
                    }

                    // History takes the slot after the last optional filter. Example: a preset
                    // period with only body and category present puts them on slots 0 and 1, so
                    // history lands on slot 2.
                    filter_index++;
                    params.put("filter[filters][" + filter_index + "][field]", "history");
                    params.put("filter[filters][" + filter_index + "][operator]", "eq");
                    params.put("filter[filters][" + filter_index + "][value]", filter_history_value);
                }
            }

            // True only for two or more series; it later keeps a multi-series piechart from being
            // requested as a timeline.
            boolean multiple_series_mode = false;
            // series
            if (item.has("series")) {
                // Series become a nested filter group under top-level slot 0, beside any field,
                // operator and value keys that slot already holds from the filters above; the key
                // names differ, so none of them is overwritten.
                JSONArray series = item.getJSONArray("series");

                if (series.length() > 0) {

                    if (series.length() > 1) multiple_series_mode = true;

                    // With at least one series, take and pageSize of 20 are added; without series
                    // neither key is sent.
                    params.put("take", "20");
                    params.put("pageSize", "20");

                    // NOTE: since there are multiple series, all series objects will be merged to a "SERIES" logic object

                    params.put("filter[filters][0][logic]", "SERIES");

                    for (int i = 0; i < series.length(); i++) {

                        JSONObject series_item = series.getJSONObject(i);

                        int series_filter_index;

                        // This key is identical on every pass, so it is written once per series
                        // with the same value, and only sub-group 0 carries an explicit and.
                        params.put("filter[filters][0][filters][0][logic]", "and");

                        // name
                        series_filter_index = 0;
                        // series_filter_index numbers the fields inside series group i; each later
                        // field increments it before writing, so the sequence stays gapless even
                        // when country_id or feed_id is skipped.
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "seriesname");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "eq");
                        // Every series object must carry each key read in this loop; a missing one
                        // throws JSONException, and the outer catch ends the method before the
                        // request is queued.
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("seriesname"));

                        // mediatype
                        series_filter_index++;
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "mediatype_id");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "eq");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("mediatype_id"));


                        // region
                        series_filter_index++;
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "region_id");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "eq");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("region_id"));


                        // category
                        series_filter_index++;
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "category_id");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "eq");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("category_id"));


                        // category 2
                        series_filter_index++;
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "category2_id");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "eq");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("category2_id"));


                        // edited
                        series_filter_index++;
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "edited");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "eq");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("edited"));

                        if (!series_item.getString("country_id").equals("0")) { // "0" is not sent
                            // country
                            series_filter_index++;
                            params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "country_id");
                            params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "eq");
                            params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("country_id"));
                        }

                        // sentiment_id
                        series_filter_index++;
                        // sentiment_id lands on index 7 when country_id was sent and on 6 when it
                        // was skipped, and every field after it shifts the same way; feed_id
                        // shifts the rest once more.
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "sentiment_id");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "eq");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("sentiment_id"));

                        if (!series_item.getString("feed_id").equals("0")) { // "0" is not sent
                            // feed ID
                            series_filter_index++;
                            params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "feed_id");
                            params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "eq");
                            params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("feed_id"));
                        }

                        // body
                        series_filter_index++;
                        // body is matched with contains and every other series field with eq;
                        // apart from country_id and feed_id, each field is sent even when its text
                        // is empty.
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "body");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "contains");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("body"));

                        // language
                        series_filter_index++;
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "language_id");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "eq");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("language_id"));


                        // effectiveness
                        series_filter_index++;
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "effectiveness");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "eq");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("effectiveness"));

                        // emotion
                        series_filter_index++;
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "emotion_id");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "eq");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("emotion_id"));

                        // payable
                        series_filter_index++;
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "paidarticle");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "eq");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("paidarticle"));

                        // db
                        series_filter_index++;
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][field]", "database");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][operator]", "eq");
                        params.put("filter[filters][0][filters][" + i + "][filters][" + series_filter_index + "][value]", series_item.getString("database"));
                    }
                }
            }

            // graphtype is read once the body parameters are complete; the URL type below depends
            // on it together with the series count and grouping.
            this_chart_type = item.getString("graphtype");

            // A piechart with at least one series is requested without the groupby query
            // parameter, leaving filter_id, type and removezerovalues in the query.
            boolean pie_with_series = this_chart_type.equals("piechart") && item.has("series") && item.getJSONArray("series").length() > 0;
            if (pie_with_series) group_by_string = "";//empty out

            String requested_chart_type = this_chart_type;
            // A piechart with fewer than two series, grouped by category, mediatype, country,
            // paidarticle, language or emotion, is requested with type timeline. Example:
            // piechart, groupby category|5 and one series give &type=timeline; with two series the
            // type stays piechart.
            boolean pie_requested_as_timeline = !multiple_series_mode && this_chart_type.equals("piechart") && (group_by.equals("category") || group_by.equals("mediatype") || group_by.equals("country") || group_by.equals("paidarticle") || group_by.equals("language") || group_by.equals("emotion"));
            if (pie_requested_as_timeline) requested_chart_type = "timeline";

            // Bar and column variants, donut and bubble are requested as timeline regardless of
            // the check above; every other type sends requested_chart_type. Example: column sends
            // &type=timeline and sentiment1 sends &type=sentiment1.
            String chart_type_4_requesting_from_station = "&type=" + (this_chart_type.equals("stackedbar100") || this_chart_type.equals("stackedbar") || this_chart_type.equals("bar") || this_chart_type.equals("column") || this_chart_type.equals("stackedcolumn") || this_chart_type.equals("donut") || this_chart_type.equals("bubble") ? "timeline" : requested_chart_type);

            String metric = "";
            // metric goes into the body and also into the local that steers the endpoint choice;
            // without the key it stays empty and no metric parameter is sent.
            if (item.has("metric")) {
                metric = item.getString("metric");
                params.put("metric", metric);
            }

            // determine what station to request from
            String request_url = AnalyticsItemListFragment.globalsService.station_api_url + "?obj=graphs" + filter_id + chart_type_4_requesting_from_station + emptyvalues + group_by_string;

            // The alternative endpoint below replaces the station URL unless newsphinxanalytics is
            // present with a value other than 1, the metric is ranking, or the type is one of the
            // three listed; an item without the key counts as 1. The query string after the path
            // is the same either way.
            if ((item.has("newsphinxanalytics") ? item.getString("newsphinxanalytics") : "1").equals("1") && !metric.equals("ranking") && !this_chart_type.equals("sentiment22222_OLD") && !this_chart_type.equals("sentiment1") && !this_chart_type.equals("articleperformance")) {
                request_url = "https://graphs-service.example/webservice_sphinx.php" + "?obj=graphs" + filter_id + chart_type_4_requesting_from_station + emptyvalues + group_by_string;
            }

            // The listener writes through this name, so the reply lands in the state entry taken
            // for adapter_pos even if the holder has since been reused for another row.
            JSONObject itemStateManagerCurrentItem = fragments_analytics_items_state_manager_analytics_item;
            // StringRequest sends the map from getParams as the form-encoded body of this POST.
            StringRequest postRequest = new StringRequest(Request.Method.POST, request_url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any reply, error objects included, counts as being online.
                            AnalyticsItemListFragment.globalsService.offline_mode = false;
                            // response
                            if (list_fragment.getView() != null) {
                                try {
                                    JSONObject response_obj = new JSONObject(response);

                                    if (!response_obj.has("error")) {
                                        itemStateManagerCurrentItem.put("graph_data_loading", "false");
                                        // The raw reply text is what preCreateChart parses again,
                                        // so it is stored before any drawing starts.
                                        itemStateManagerCurrentItem.put("graph_deep_data", response);
                                        // A holder scrolled away meanwhile may show another row now:
                                        // the row is bound again instead, and draws from the stored reply.
                                        if (holder.getAdapterPosition() != adapter_pos) {
                                            list_fragment.analytics_adapter.notifyItemChanged(adapter_pos);
                                            return;
                                        }
                                        holder.progressbar.setVisibility(View.GONE);
                                        holder.graph_view.setVisibility(View.VISIBLE);
                                        holder.wannabe_button_item_details_icon.setVisibility(View.VISIBLE);
                                        holder.wannabe_button_item_details.setClickable(true);
                                        // preCreateChart reads the item from this holder's tag and
                                        // the reply from the state at adapter_pos, which the
                                        // position check above has matched to this holder.
                                        preCreateChart(list_fragment, holder, holder.graph_view, adapter_pos);
                                    } else {
                                        // Only the exact login failure text leads to the
                                        // authorization screen; other error texts leave the row
                                        // with its progress bar showing.
                                        if (response_obj.getString("error").equals("ERR: Login failed")) {
                                            AnalyticsItemListFragment.globalsService.goToAuthorizationActivity(list_fragment.getActivity());
                                        }
                                    }
                                } catch (JSONException err) {
                                    // Failed to parse JSON
                                }
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            System.out.println("Network error: " + error);
                            // A network failure only sets offline mode; the state keeps
                            // graph_data_loading as true and the progress bar stays visible.
                            AnalyticsItemListFragment.globalsService.offline_mode = true;
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // No extra headers are sent; an empty ordered map is returned.
                    return new LinkedHashMap<String, String>();
                }

                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

            };

            // The retry policy is shared through GlobalsService rather than built per request.
            postRequest.setRetryPolicy(AnalyticsItemListFragment.globalsService.getRetryPolicy());
            ApplicationController.getInstance().addToRequestQueue(postRequest, "My Tag");

        } catch (JSONException err) {
            System.out.println(err);
        }

    }

    /**
     * Draws the chart for the row at index from the reply that getChartDeepData stored. view is
     * the container the new chart is attached to and must be a ConstraintLayout, because
     * constrainGraphToParent casts it. Columns are built from a reversed reply, while sourcetop
     * reuses the column builder without reversing and without the date-based name sort.
     * stackedbar100 and any unknown type draw nothing, and a missing or unparsable stored reply
     * ends in the catch with nothing drawn.
     */
    static void preCreateChart(AnalyticsItemListFragment list_fragment, AnalyticsItemListFragment.AnalyticsAdapter.ViewHolder holder, View view, int index) {
        try {
            Universals.UniversalJSONItem tagged_json_obj = (Universals.UniversalJSONItem) holder.itemView.getTag();
            JSONObject item = new JSONObject(tagged_json_obj.getJSONData());
            String this_chart_type = item.getString("graphtype");

            JSONObject fragments_analytics_items_state_manager_analytics_item = (JSONObject) list_fragment.analytics_adapter.itemStateManager.get(index);
            JSONObject graph_deep_data = new JSONObject(fragments_analytics_items_state_manager_analytics_item.getString("graph_deep_data"));

            switch (this_chart_type) {
                case "timeline":
                    LineChart timeline_chart = new LineChart((list_fragment.getActivity()));
                    createTimelineChart(list_fragment.getActivity(), holder, timeline_chart, graph_deep_data, view);
                    break;
                case "column":
                    BarChart column_chart = new BarChart((list_fragment.getActivity()));
                    createColumnChart(list_fragment.getActivity(), holder, column_chart, graph_deep_data, view, true, "column");
                    break;
                case "stackedcolumn":
                    BarChart stacked_column_chart = new BarChart((list_fragment.getActivity()));
                    createStackedColumnChart(list_fragment.getActivity(), holder, stacked_column_chart, graph_deep_data, view, true);
                    break;
                case "piechart":
                    PieChart pie_chart = new PieChart((list_fragment.getActivity()));
                    createPieChart(list_fragment.getActivity(), holder, pie_chart, graph_deep_data, view);
                    break;
                case "bar":
                    HorizontalBarChart bar_chart = new HorizontalBarChart((list_fragment.getActivity()));
                    createBarChart(list_fragment.getActivity(), holder, bar_chart, graph_deep_data, view);
                    break;
                case "stackedbar100":
                    break;
                case "stackedbar":
                    HorizontalBarChart stacked_bar_chart = new HorizontalBarChart((list_fragment.getActivity()));
                    createStackedBarChart(list_fragment.getActivity(), holder, stacked_bar_chart, graph_deep_data, view);
                    break;
                case "sourcetop":
                    BarChart source_top_chart = new BarChart((list_fragment.getActivity()));
                    createColumnChart(list_fragment.getActivity(), holder, source_top_chart, graph_deep_data, view, false, "sourcetop");
                    break;
                case "sentiment1":
                    HorizontalBarChart sentiment_chart = new HorizontalBarChart((list_fragment.getActivity()));
                    createSentiment1Chart(list_fragment.getActivity(), holder, sentiment_chart, graph_deep_data, view);
                    break;
            }
        } catch (JSONException err) {
            // could not parse JSON
        }
    }

    /**
     * Adds the chart to the ConstraintLayout and stretches it to all four edges with zero margins.
     * The set is cloned from the layout before the chart is added, so it holds the existing
     * children's constraints, and applyTo writes those back together with the four new
     * connections.
     */
    static void constrainGraphToParent(Chart graph, View fullsize_layout) {
        ConstraintLayout constraint_layout = (ConstraintLayout) fullsize_layout;

        // ConstraintSet refers to views only by id, and a chart created in code has none, so a
        // fresh id is generated before any connect call.
        graph.setId(View.generateViewId());
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraint_layout);

        constraint_layout.addView(graph);

        // left
        constraintSet.connect(graph.getId(), ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        // right
        constraintSet.connect(graph.getId(), ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // top
        constraintSet.connect(graph.getId(), ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        // bottom
        constraintSet.connect(graph.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.applyTo(constraint_layout);
    }

    /**
     * Builds a line chart with one line per series, or a single line when no reply row carries a
     * series name. Rows are reversed and sorted, their stripped names deduplicated into the x
     * label map, and each series' points are placed at their label's index, with zeros added where
     * a series lacks a label so every line spans the whole axis. If the reply has no data rows, no
     * data is set and the chart shows its no-data text.
     */
    static void createTimelineChart(Activity activity, AnalyticsItemListFragment.AnalyticsAdapter.ViewHolder holder, LineChart chart, JSONObject graph_deep_data, View v) {

        try {
            Universals.UniversalJSONItem tagged_json_obj = (Universals.UniversalJSONItem) holder.itemView.getTag();
            JSONObject item = new JSONObject(tagged_json_obj.getJSONData());
            JSONObject options = new JSONObject(item.getString("options"));
            // metric picks the reply field read as y; mentions reads articlecount. Any other
            // metric leaves the key empty, and the first getInt on it throws, so the catch ends
            // the build before data is set.
            String metric = item.getString("metric");

            String data_lookup_key = "";
            switch (metric) {
                case "mentions":
                    data_lookup_key = "articlecount";
                    break;
                case "ranking":
                    data_lookup_key = "ranking";
                    break;
                case "auditorium":
                    data_lookup_key = "auditorium";
                    break;
            }

            constrainGraphToParent(chart, v);

            // Offsets are fixed in dp; setting them replaces the offsets the library would
            // otherwise compute from labels and legend.
            float offset_left = GlobalsService.floatToDP(45, activity);
            float offset_top = GlobalsService.floatToDP(35, activity);
            float offset_right = GlobalsService.floatToDP(45, activity);
            float offset_bottom = GlobalsService.floatToDP(30, activity);

            chart.setViewPortOffsets(offset_left, offset_top, offset_right, offset_bottom);

            Description desc = chart.getDescription();
            desc.setEnabled(false);

            chart.setNoDataText(activity.getResources().getString(R.string.no_chart_data_available));
            chart.getPaint(Chart.PAINT_INFO).setColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

            Legend legend = chart.getLegend();
            legend.setEnabled(false);

            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setGranularity(1f);
            // Forced labels are spread evenly across the range and may fall between indices; a
            // later check unforces them when there are fewer than four labels.
            xAxis.setLabelCount(4, true);
            xAxis.setAxisMinimum(0f);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(true);
            xAxis.setTextColor(ContextCompat.getColor(activity, R.color.textGray));

            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setEnabled(true);
            leftAxis.setDrawAxisLine(true);
            leftAxis.setAxisMinimum(0f);
            leftAxis.setDrawTopYLabelEntry(true);
            // Leaves 15 percent of the value range as headroom above the highest point.
            leftAxis.setSpaceTop(15f);
            leftAxis.setDrawGridLines(true);
            leftAxis.setDrawLabels(true);
            leftAxis.setTextColor(ContextCompat.getColor(activity, R.color.textGray));

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setEnabled(false);


            // A reply without a data array throws here, ending the build in the catch before any
            // data or refresh.
            JSONArray data_array = graph_deep_data.getJSONArray("data");

            if (data_array.length() != 0) { // is graph has any data at all?

                // reverse JSONArray and order it that way
                JSONArray new_temp_JSONArray = new JSONArray();
                // Reversing first matters because both sorts are stable: rows with equal names or
                // equal values keep the reversed server order.
                for (int i = data_array.length() - 1; i >= 0; i--) {
                    new_temp_JSONArray.put(data_array.get(i));
                }

                JSONArray series = item.getJSONArray("series");
                Boolean series_mode = false;
                // series_mode comes from the item's configured series, not from the reply, and
                // only decides which sort is used.
                if (series.length() > 0) series_mode = true;

                JSONArray sorted_data_array;
                JSONArray sorted_unique_xdata_map = new JSONArray();

                Boolean sort_alpabetically = false;
                // A groupby containing date sorts rows by name ascending, and series mode sorts
                // the same way; otherwise rows are sorted by the metric field, largest first.
                // Example: server rows A 5, B 9, C 5 reverse to C, B, A and sort to B, C, A, the
                // tie keeping the reversed order.
                if (item.has("groupby") && item.getString("groupby").contains("date")) {
                    sort_alpabetically = true;
                }

                if (sort_alpabetically) sorted_data_array = sortJSONArrayAlphabetically("name", new_temp_JSONArray, false);
                else if (series_mode) sorted_data_array = sortJSONArrayAlphabetically("name", new_temp_JSONArray, false);
                else sorted_data_array = sortJSONArrayNumerically(new_temp_JSONArray, data_lookup_key, true);

                // The label map keeps the first occurrence of each stripped name in sorted order.
                // Example: rows A of s1, A of s2 and B of s1 give [A, B], so both series share
                // position 0 for A.
                for (int i = 0; i < sorted_data_array.length(); i++) {
                    String xname = sorted_data_array.getJSONObject(i).getString("name");
                    String xname_without_tags = GlobalsService.stripHtml(xname);

                    boolean is_unique = true;

                    // unique entries only to unique array
                    for (int z = 0; z < sorted_unique_xdata_map.length(); z++) {
                        String compared_data = sorted_unique_xdata_map.getString(z);
                        if (compared_data.equals(xname_without_tags)) {
                            is_unique = false;
                            break;
                        }
                    }

                    if (is_unique) {
                        sorted_unique_xdata_map.put(xname_without_tags);
                    }
                }


                // set data
                ArrayList<ChartDataItem> dataVals = new ArrayList<>();
                JSONArray serie_items = new JSONArray();

                for (int i = 0; i < sorted_data_array.length(); i++) {
                    JSONObject data_item = sorted_data_array.getJSONObject(i);

                    // main data point
                    Integer yvalue = data_item.getInt(data_lookup_key);
                    String raw_xname = data_item.getString("name");
                    String formated_xname_without_tags = GlobalsService.stripHtml(raw_xname);

                    // dataVals keeps every row with its row index as x; only the no-series branch
                    // below reads it, matching by name.
                    ChartDataItem main_data_point = new ChartDataItem(i, yvalue, formated_xname_without_tags, ""); // regardless of series, always perform this operation
                    dataVals.add(main_data_point);

                    // check if in series mode
                    if(data_item.has("seriesname")) {
                        // Rows whose seriesname is missing or empty join no series; if no row has
                        // one, serie_items stays empty and the chart draws dataVals as a single
                        // line.
                        String serie_name = data_item.getString("seriesname");
                        if (!serie_name.equals("")) {

                            // if data point has seriesname, then serie_name is defined
                            int serie_exists = -1;
                            // Series are found by exact raw name in first-seen order; each
                            // serie_items element holds the name and, under data, a Java list of
                            // ChartDataItem rather than JSON.
                            for (int u = 0; u < serie_items.length(); u++) {
                                JSONObject serie_item = serie_items.getJSONObject(u);
                                String compare_serie = serie_item.getString("seriesname");

                                if (compare_serie.equals(serie_name)) {
                                    serie_exists = u;
                                    break;
                                }
                            }


                            if (serie_exists < 0) {

                                JSONObject new_serie = new JSONObject();

                                // serie's data array
                                ArrayList serie_dataVals = new ArrayList<>();

                                // x position of the point in the unique x value map
                                int serie_data_point_xvalue_id = getSerieDataPointXValue(formated_xname_without_tags, sorted_unique_xdata_map);
                                // The label map was built from these same rows, so the lookup
                                // finds the name and the point's x becomes its label index; -1
                                // comes back only when a read of the map fails.
                                if(serie_data_point_xvalue_id > -1) {
                                    ChartDataItem data_point = new ChartDataItem(serie_data_point_xvalue_id, yvalue, formated_xname_without_tags, "");
                                    serie_dataVals.add(data_point);
                                }

                                new_serie.put("seriesname", serie_name);
                                new_serie.put("data", serie_dataVals);

                                serie_items.put(new_serie);
                            } else {

                                JSONObject serie_obj = serie_items.getJSONObject(serie_exists);

                                // No put follows, so the new point is added straight to the list
                                // held by the existing series object.
                                ArrayList serie_dataVals = (ArrayList) serie_obj.get("data");

                                // x position of the point in the unique x value map
                                int serie_data_point_xvalue_id = getSerieDataPointXValue(formated_xname_without_tags, sorted_unique_xdata_map);
                                if(serie_data_point_xvalue_id > -1) {
                                        ChartDataItem data_point = new ChartDataItem(serie_data_point_xvalue_id, yvalue, formated_xname_without_tags, "");
                                        serie_dataVals.add(data_point);
                                }

                            }
                        }
                    }
                }

                // series exist, complete data range
                if (serie_items.length() > 0) {
                    
                    // make sure all series have the same data bars(they are sure have x number but not in the same orders so check it that way)
                    for (int i = 0; i < sorted_unique_xdata_map.length(); i++) {
                        String formated_xname_without_tags = sorted_unique_xdata_map.getString(i);

                        for (int a = 0; a < serie_items.length(); a++) {
                            JSONObject serie_proxy = serie_items.getJSONObject(a);
                            ArrayList serie_dataVals_proxy = (ArrayList) serie_proxy.get("data");
                            boolean series_has_xvalue = false;
                            for (ChartDataItem chart_item : (ArrayList<ChartDataItem>) serie_dataVals_proxy) {

                                if (chart_item.getXTextualValue().equals(formated_xname_without_tags)) {
                                    series_has_xvalue = true;
                                    break;
                                }
                            }

                            if (!series_has_xvalue) {
                                // Fillers are appended after the real points with y 0 at label
                                // index i, so a series' list is not in x order; the entry loop
                                // below places points by index to cope with that. Example: map [A,
                                // B, C] and a series with only B end as B at 1, A at 0, C at 2.
                                serie_dataVals_proxy.add(new ChartDataItem(i, 0, formated_xname_without_tags, ""));
                            }
                        }
                    }

                    // The legend is shown only in series mode, where it names each line; the
                    // no-series chart keeps it off.
                    legend.setEnabled(true);
                    legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                    legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
                    legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                    legend.setDrawInside(false);
                    legend.setWordWrapEnabled(true);

                    // sort series
                    serie_items = sortJSONArrayAlphabetically("seriesname", serie_items, false);
                }

                // colors
                ArrayList colors = getColorArray(activity, options, serie_items, null);

                // Colours were looked up after the series sort, so colormapping index z and data
                // set index i refer to the same series.
                LineData lineData = new LineData();

                if (serie_items.length() > 0) {

                    List<ILineDataSet> dataSets = new ArrayList<>();

                    for (int i = 0; i < serie_items.length(); i++) {
                        JSONObject serie_item = serie_items.getJSONObject(i);
                        ArrayList serie_dataVals = (ArrayList) serie_item.get("data");

                        // json data array to Entry array
                        List<Entry> entries = new ArrayList<Entry>(serie_dataVals.size());

                        // Placeholders fill the list first so that set can write at any x index.
                        // Once gap filling has run, a series in which each label appears once
                        // holds exactly one item per label, so every placeholder is replaced and
                        // no index falls outside the list.
                        for (int y = 0; y < serie_dataVals.size(); y++) {
                            entries.add(new Entry());
                        }

                        // place each point at its own x index
                        for (ChartDataItem serie_chart_dataVal : (ArrayList<ChartDataItem>) serie_dataVals) {

                            Entry new_entry = new Entry(serie_chart_dataVal.getX(), serie_chart_dataVal.getY());
                            entries.set(serie_chart_dataVal.getX(), new_entry);
                        }

                        // The legend text is stripped of HTML, while colormapping in getColorArray
                        // compares against the raw seriesname.
                        String serie_name = GlobalsService.stripHtml(serie_item.getString("seriesname"));

                        LineDataSet one_data_set = new LineDataSet(entries, serie_name);
                        one_data_set.setColor((Integer) colors.get(i));
                        one_data_set.setDrawCircles(true);
                        one_data_set.setCircleColors((Integer) colors.get(i));
                        one_data_set.setCircleRadius(3);
                        one_data_set.setCircleHoleRadius(1);
                        one_data_set.setLineWidth(GlobalsService.floatToDP(0.5f, activity));
                        one_data_set.setValueTextSize(9);
                        one_data_set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                        one_data_set.setValueFormatter(new MyIValueFormatter());
                        // Values are drawn only when options.showvalues is the text true; any
                        // other value or a missing key hides them.
                        one_data_set.setDrawValues(options.has("showvalues") && options.getString("showvalues").equals("true"));
                        dataSets.add(one_data_set);
                        lineData.addDataSet(one_data_set);
                    }

                } else { // no series
                    // set data
                    List<Entry> entries = new ArrayList<Entry>();

                    // Without series, each unique label takes the y of the first row with that
                    // name in dataVals; later rows with the same name are passed over.
                    for (int i = 0; i < sorted_unique_xdata_map.length(); i++) {
                        String formated_xname_without_tags = sorted_unique_xdata_map.getString(i);
                        int this_yvalue = 0;
                        for (int a = 0; a < dataVals.size(); a++) {
                            ChartDataItem chartItem = dataVals.get(a);

                            if (chartItem.getXTextualValue().equals(formated_xname_without_tags)) {
                                this_yvalue = chartItem.getY();
                                break;
                            }
                        }
                        // BarEntry extends Entry, so the line data set accepts it as an ordinary
                        // point at x i.
                        entries.add(new BarEntry(i, this_yvalue));
                    }

                    // This label is the text CustomMarkerView compares with amount_of_articles to
                    // hide its series row.
                    LineDataSet one_data_set = new LineDataSet(entries, activity.getResources().getString(R.string.amount_of_articles));
                    // setColors further down replaces this single colour, so the line is finally
                    // drawn in chart_lightblue.
                    one_data_set.setColor(Color.rgb(110, 150, 0));
                    one_data_set.setDrawCircles(true);
                    one_data_set.setCircleColors(ContextCompat.getColor(activity, R.color.chart_lightblue));
                    one_data_set.setCircleRadius(3);
                    one_data_set.setCircleHoleRadius(1);
                    one_data_set.setLineWidth(GlobalsService.floatToDP(0.5f, activity));
                    one_data_set.setColors(ContextCompat.getColor(activity, R.color.chart_lightblue));
                    one_data_set.setValueTextSize(9);
                    one_data_set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    one_data_set.setValueFormatter(new MyIValueFormatter());
                    one_data_set.setDrawValues(options.has("showvalues") && options.getString("showvalues").equals("true"));
                    lineData.addDataSet(one_data_set);
                }
                // The same label map drives the axis and, through the shared formatter, the
                // marker's x text.
                MyXIAxisValueFormatter x_axis_formatter = new MyXIAxisValueFormatter(sorted_unique_xdata_map);
                xAxis.setValueFormatter(x_axis_formatter);

                leftAxis.setValueFormatter(new NumericalAxisValueFormatter());

                // With fewer than four labels the count is no longer forced, so the axis draws up
                // to four labels at whole positions instead of four evenly spaced ones that would
                // repeat names.
                if(sorted_unique_xdata_map.length() < 4) xAxis.setLabelCount(4, false);

                // The marker shares the axis formatter and the line data, so its x text and
                // background colour match what is on screen.
                CustomMarkerView custom_marker_view = new CustomMarkerView(activity, R.layout.custom_marker_view, x_axis_formatter, lineData, metric);
                chart.setMarker(custom_marker_view);
                chart.setData(lineData);
            }

            // Runs whether or not data was set, so an empty chart is reset as well.
            Graphs.refreshChart(v, chart);
        } catch (JSONException err) {
            // couldn't parse JSON data
        }
    }

    /**
     * Builds a pie of articlecount per name, whatever the item's metric, with slices sorted
     * largest first and zero slices optionally left out. Each PieEntry carries a legend label of
     * the form name - count (share%) and the plain name as data, which the marker and colormapping
     * read. The marker receives the total of all counts to compute a tapped slice's share.
     */
    static void createPieChart(Activity activity, AnalyticsItemListFragment.AnalyticsAdapter.ViewHolder holder, PieChart pie_chart, JSONObject graph_deep_data, View v) {

        try {
            Universals.UniversalJSONItem tagged_json_obj = (Universals.UniversalJSONItem) holder.itemView.getTag();
            JSONObject item = new JSONObject(tagged_json_obj.getJSONData());

            JSONObject options = new JSONObject(item.getString("options"));

            constrainGraphToParent(pie_chart, v);

            pie_chart.getDescription().setEnabled(false);

            // style
            pie_chart.setUsePercentValues(true);

            // Rotation is fixed at 0 and touch rotation is off, so slices stay in the order the
            // sort produced.
            pie_chart.setRotationAngle(0);
            pie_chart.setRotationEnabled(false);
            pie_chart.setDrawHoleEnabled(false);
            pie_chart.setHoleRadius(0);  // inside white gap of Donut circle chart
            pie_chart.setTransparentCircleRadius(10);// white gap of Circle chart

            // Labels on the slices are off; the names appear in the legend, which reads each
            // entry's label text.
            pie_chart.setDrawEntryLabels(false);
            pie_chart.setEntryLabelColor(Color.BLACK);
            pie_chart.setEntryLabelTextSize(10);

            pie_chart.setNoDataText(activity.getResources().getString(R.string.no_chart_data_available));
            pie_chart.getPaint(Chart.PAINT_INFO).setColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

            Legend l = pie_chart.getLegend();
            l.setEnabled(true);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);
            l.setWordWrapEnabled(true);

            JSONArray data_array = graph_deep_data.getJSONArray("data");

            if (data_array.length() != 0) { // is graph has any data at all?

                // reverse JSONArray and order it that way
                JSONArray new_temp_JSONArray = new JSONArray();
                for (int i = data_array.length() - 1; i >= 0; i--) {
                    new_temp_JSONArray.put(data_array.get(i));
                }

                // set data
                ArrayList<ChartDataItem> dataVals = new ArrayList<>();

                // The total includes every row, zero rows too, so it is the same whether or not
                // zero slices are skipped below.
                float total_numeric_value = 0;
                for (int i = 0; i < new_temp_JSONArray.length(); i++) {
                    JSONObject data_item = new_temp_JSONArray.getJSONObject(i);

                    Integer yvalue = data_item.getInt("articlecount");
                    String raw_xname = data_item.getString("name");
                    String formated_xname_without_tags = GlobalsService.stripHtml(raw_xname);
                    ChartDataItem data_point = new ChartDataItem(i, yvalue, formated_xname_without_tags, "");
                    dataVals.add(data_point);

                    total_numeric_value += yvalue;
                }

                // Largest count first, ties ordered by name ignoring case. Example: B 5, a 5 and C
                // 9 sort as C, a, B.
                Collections.sort(dataVals, new Comparator<ChartDataItem>() {
                    public int compare(ChartDataItem one_data_item, ChartDataItem another_data_item) {
                        int order_result = Float.compare(another_data_item.getY(), one_data_item.getY()); // for descending order

                        if (order_result == 0) {
                            // perform alphabetic order
                            order_result = one_data_item.getXTextualValue().compareToIgnoreCase(another_data_item.getXTextualValue());
                        }
                        return order_result;
                    }
                });

                Boolean skip_zero_values = false;
                if (options.has("removezerovalues") && options.getString("removezerovalues").equals("true"))
                    skip_zero_values = true;

                ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
                for (int i = 0; i < dataVals.size(); i++) {
                    int yvalue = dataVals.get(i).getY();
                    // Skipped zero rows never become entries, so entry index z in getColorArray
                    // counts only the slices that remain.
                    if (skip_zero_values && yvalue == 0) continue;
                    String xname = dataVals.get(i).getXTextualValue();
                    // yvalue is cast to float before dividing. A count of 25 with a total of 80
                    // gives 31.25 and the label "name - 25 (31.25%)"; an all-zero total gives 0%.
                    double percentage = total_numeric_value == 0 ? 0 : round(((float) yvalue / total_numeric_value) * 100f, 2);
                    String text = (xname + " - " + String.valueOf(dataVals.get(i).getY())) + " (" + percentage + "%)";
                    entries.add(new PieEntry(yvalue, text, xname));
                }

                PieDataSet dataset = new PieDataSet(entries, "");
                dataset.setSliceSpace(0);
                // A selection shift of 0 keeps a tapped slice from being pulled outward.
                dataset.setSelectionShift(0);
                dataset.setValueTextSize(11);
                dataset.setValueTextColor(Color.BLACK);
                dataset.setValueFormatter(new MyPieIValueFormatter());
                dataset.setDrawValues(false); // do not draw values on the chart, since info can be found by tapping the area

                // colors
                ArrayList colors = getColorArray(activity, options, null, entries);
                // With serie_items null, getColorArray matches colormapping names against each
                // entry's data, so slice z takes the mapped colour.
                dataset.setColors(colors);

                PieData data = new PieData(dataset);

                // Clears any highlighted slice before the new data is set.
                pie_chart.highlightValues(null);

                CustomMarkerView custom_marker_view = new CustomMarkerView(activity, R.layout.custom_marker_view, data, total_numeric_value);

                pie_chart.setMarker(custom_marker_view);
                pie_chart.setData(data);
            }

            Graphs.refreshChart(v, pie_chart);

        } catch (JSONException err) {
            // could not parse JSON
        }
    }

    /**
     * Builds vertical bars: one bar per label without series, or one data set per series with bars
     * grouped side by side. reverse flips the reply before sorting. column_chart_type sourcetop
     * turns off the date-based name sort, so such rows are sorted by value unless series are
     * present. Series handling, gap filling and colour order follow createTimelineChart.
     */
    static void createColumnChart(Activity activity, AnalyticsItemListFragment.AnalyticsAdapter.ViewHolder holder, BarChart column_chart, JSONObject graph_deep_data, View v, boolean reverse, String column_chart_type) {

        try {

            Universals.UniversalJSONItem tagged_json_obj = (Universals.UniversalJSONItem) holder.itemView.getTag();
            JSONObject item = new JSONObject(tagged_json_obj.getJSONData());
            JSONObject options = new JSONObject(item.getString("options"));

            String metric = item.getString("metric");

            String data_lookup_key = "";
            switch (metric) {
                case "mentions":
                    data_lookup_key = "articlecount";
                    break;
                case "ranking":
                    data_lookup_key = "ranking";
                    break;
                case "auditorium":
                    data_lookup_key = "auditorium";
                    break;
            }


            // Starting values for grouping; with two or more series barWidth and groupSpace are
            // divided by the series count below, while barSpace stays 0.06.
            float barWidth = 0.9f, groupSpace = 0.04f, barSpace = 0.06f; // x2 dataset


            constrainGraphToParent(column_chart, v);

            // Fixed dp offsets replace the computed ones; series mode later sets its own, with
            // room for the legend at the top.
            column_chart.setViewPortOffsets(GlobalsService.floatToDP(45, activity), GlobalsService.floatToDP(10, activity), GlobalsService.floatToDP(45, activity), GlobalsService.floatToDP(70, activity));

            column_chart.getDescription().setEnabled(false);

            // Taps highlight no bar here, and barData.setHighlightEnabled(false) below turns
            // highlighting off in the data as well.
            column_chart.setHighlightPerTapEnabled(false);

            column_chart.setNoDataText(activity.getResources().getString(R.string.no_chart_data_available));
            column_chart.getPaint(Chart.PAINT_INFO).setColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

            Legend l = column_chart.getLegend();
            l.setEnabled(false);

            XAxis xAxis = column_chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setAxisMinimum(0f);
            xAxis.setGranularity(1f);
            xAxis.setDrawGridLines(true);
            xAxis.setDrawLabels(true);
            xAxis.setCenterAxisLabels(false);
            xAxis.setTextColor(ContextCompat.getColor(activity, R.color.textGray));
            // x labels are drawn rotated to vertical, which is what the 70dp bottom offset leaves
            // room for.
            xAxis.setLabelRotationAngle(-90);

            YAxis leftAxis = column_chart.getAxisLeft();
            leftAxis.setEnabled(true);
            leftAxis.setDrawAxisLine(true);
            leftAxis.setAxisMinimum(0f);
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawLabels(true);
            leftAxis.setTextColor(ContextCompat.getColor(activity, R.color.textGray));
            leftAxis.setDrawTopYLabelEntry(true);
            leftAxis.setSpaceTop(15f);

            YAxis rightAxis = column_chart.getAxisRight();
            rightAxis.setEnabled(false);

            rightAxis.setAxisMinimum(0f);


            JSONArray data_array = graph_deep_data.getJSONArray("data");

            if (data_array.length() != 0) { // is graph has any data at all?

                JSONArray new_temp_JSONArray = data_array;

                // Without reverse the reply array is used as received; sourcetop is built with
                // reverse false.
                if (reverse) {
                    // reverse JSONArray and order it that way
                    new_temp_JSONArray = new JSONArray();
                    for (int i = data_array.length() - 1; i >= 0; i--) {
                        new_temp_JSONArray.put(data_array.get(i));
                    }
                }

                JSONArray series = item.getJSONArray("series");
                Boolean series_mode = false;
                if (series.length() > 0) series_mode = true;

                JSONArray sorted_data_array;
                JSONArray sorted_unique_xdata_map = new JSONArray();

                Boolean sort_alpabetically = false;
                // sourcetop never uses the date name sort, even when grouped by date, though
                // series mode still sorts it by name.
                if (item.has("groupby") && item.getString("groupby").contains("date") && !column_chart_type.equals("sourcetop")) {
                    sort_alpabetically = true;
                }

                if (sort_alpabetically) sorted_data_array = sortJSONArrayAlphabetically("name", new_temp_JSONArray, false);
                else if (series_mode) sorted_data_array = sortJSONArrayAlphabetically("name", new_temp_JSONArray, false);
                else sorted_data_array = sortJSONArrayNumerically(new_temp_JSONArray, data_lookup_key, true);


                for (int i = 0; i < sorted_data_array.length(); i++) {
                    String xname = sorted_data_array.getJSONObject(i).getString("name");
                    String xname_without_tags = GlobalsService.stripHtml(xname);

                    boolean is_unique = true;

                    // unique entries only to unique array
                    for (int z = 0; z < sorted_unique_xdata_map.length(); z++) {
                        String compared_data = sorted_unique_xdata_map.getString(z);
                        if (compared_data.equals(xname_without_tags)) {
                            is_unique = false;
                            break;
                        }
                    }

                    if (is_unique) {
                        sorted_unique_xdata_map.put(xname_without_tags);
                    }
                }


                // set data
                ArrayList<ChartDataItem> dataVals = new ArrayList<>();
                JSONArray serie_items = new JSONArray();

                for (int i = 0; i < sorted_data_array.length(); i++) {
                    JSONObject data_item = sorted_data_array.getJSONObject(i);

                    // main data point
                    Integer yvalue = data_item.getInt(data_lookup_key);
                    String raw_xname = data_item.getString("name");
                    String formated_xname_without_tags = GlobalsService.stripHtml(raw_xname);
                    ChartDataItem main_data_point = new ChartDataItem(i, yvalue, formated_xname_without_tags, ""); // regardless of series, always perform this operation
                    dataVals.add(main_data_point);

                    // check if in series mode
                    if(data_item.has("seriesname")) {
                        String serie_name = data_item.getString("seriesname");
                        if (!serie_name.equals("")) {

                            // if data point has seriesname, then serie_name is defined
                            int serie_exists = -1;
                            for (int u = 0; u < serie_items.length(); u++) {
                                JSONObject serie_item = serie_items.getJSONObject(u);
                                String compare_serie = serie_item.getString("seriesname");

                                if (compare_serie.equals(serie_name)) {
                                    serie_exists = u;
                                    break;
                                }
                            }


                            if (serie_exists < 0) {

                                JSONObject new_serie = new JSONObject();

                                // serie's data array
                                ArrayList serie_dataVals = new ArrayList<>();


                                // x position of the point in the unique x value map
                                int serie_data_point_xvalue_id = getSerieDataPointXValue(formated_xname_without_tags, sorted_unique_xdata_map);
                                if(serie_data_point_xvalue_id > -1) {
                                    ChartDataItem data_point = new ChartDataItem(serie_data_point_xvalue_id, yvalue, formated_xname_without_tags, "");
                                    serie_dataVals.add(data_point);
                                }

                                new_serie.put("seriesname", serie_name);
                                new_serie.put("data", serie_dataVals);

                                serie_items.put(new_serie);
                            } else {

                                JSONObject serie_obj = serie_items.getJSONObject(serie_exists);
                                ArrayList serie_dataVals = (ArrayList) serie_obj.get("data");


                                // x position of the point in the unique x value map
                                int serie_data_point_xvalue_id = getSerieDataPointXValue(formated_xname_without_tags, sorted_unique_xdata_map);
                                if(serie_data_point_xvalue_id > -1) {
                                    ChartDataItem data_point = new ChartDataItem(serie_data_point_xvalue_id, yvalue, formated_xname_without_tags, "");
                                    serie_dataVals.add(data_point);
                                }

                            }
                        }
                    }
                }

                // series exist, complete data range
                if (serie_items.length() > 0) {

                    // make sure all series have the same data bars(they are sure have x number but not in the same orders so check it that way)
                    for (int i = 0; i < sorted_unique_xdata_map.length(); i++) {
                        String formated_xname_without_tags = sorted_unique_xdata_map.getString(i);

                        for (int a = 0; a < serie_items.length(); a++) {
                            JSONObject serie_proxy = serie_items.getJSONObject(a);
                            ArrayList serie_dataVals_proxy = (ArrayList) serie_proxy.get("data");
                            boolean series_has_xvalue = false;
                            for (ChartDataItem chart_item : (ArrayList<ChartDataItem>) serie_dataVals_proxy) {

                                if (chart_item.getXTextualValue().equals(formated_xname_without_tags)) {
                                    series_has_xvalue = true;
                                    break;
                                }
                            }

                            if (!series_has_xvalue) {
                                // A series with no row for a label gets a zero item there, so it
                                // draws an empty bar at that position.
                                serie_dataVals_proxy.add(new ChartDataItem(i, 0, formated_xname_without_tags, ""));
                            }
                        }
                    }


                    // sort series
                    serie_items = sortJSONArrayAlphabetically("seriesname", serie_items, false);
                }

                // Colours follow the sorted series, so colormapping and data set index agree, as
                // in createTimelineChart.
                ArrayList colors = getColorArray(activity, options, serie_items, null);

                BarData barData = new BarData();

                if (serie_items.length() > 0) {


                    // One data set per sorted series, named with the stripped series name for the
                    // legend.
                    for (int i = 0; i < serie_items.length(); i++) {
                        JSONObject serie_obj = serie_items.getJSONObject(i);

                        String serie_name = GlobalsService.stripHtml(serie_obj.getString("seriesname"));
                        // json data array to Entry array
                        List<BarEntry> entries = new ArrayList<BarEntry>();


                        // Every series gets one BarEntry per label in map order, so bar x of each
                        // data set refers to the same label.
                        for (int x = 0; x < sorted_unique_xdata_map.length(); x++) {
                            String formated_xname_without_tags = sorted_unique_xdata_map.getString(x);

                            int yvalue = 0;
                            boolean xvalue_exists_in_serie = false;

                            //find the serie by its name # 1
                            for (int y = 0; y < serie_items.length(); y++) {
                                // retrieve the correct serie, regardless that they are at unordered loop index queue
                                JSONObject one_serie_proxy = serie_items.getJSONObject(y);
                                // The series is found again by stripped name rather than taken at
                                // index i; with distinct names the match is the series at i
                                // itself.
                                String one_serie_name = GlobalsService.stripHtml(one_serie_proxy.getString("seriesname"));

                                //find the serie by its name # 2
                                if (one_serie_name.equals(serie_name)) {
                                    // find xvalue's data by comparing XTextualValue strings
                                    ArrayList serie_dataVals_proxy = (ArrayList) one_serie_proxy.get("data");
                                    for (ChartDataItem serie_chartItem : (ArrayList<ChartDataItem>) serie_dataVals_proxy) {
                                        if (serie_chartItem.getXTextualValue().equals(formated_xname_without_tags)) {
                                            xvalue_exists_in_serie = true;
                                            yvalue = serie_chartItem.getY();
                                            break;
                                        }
                                    }
                                    if (xvalue_exists_in_serie) break;
                                }
                            }

                            entries.add(new BarEntry(x, yvalue));
                        }

                        BarDataSet one_data_set = new BarDataSet(entries, serie_name);
                        one_data_set.setDrawIcons(false);

                        // appearance
                        one_data_set.setValueTextSize(8);
                        one_data_set.setAxisDependency(YAxis.AxisDependency.RIGHT);
                        one_data_set.setValueFormatter(new MyIValueFormatter());
                        one_data_set.setColors((Integer) colors.get(i));
                        one_data_set.setDrawValues(options.has("showvalues") && options.getString("showvalues").equals("true"));

                        barData.addDataSet(one_data_set);
                    }

                    l.setEnabled(true);
                    l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                    l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
                    l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                    l.setDrawInside(false);
                    l.setWordWrapEnabled(true);

                    // With the legend shown at the top, the offsets become 70, 30, 30 and 70dp.
                    column_chart.setViewPortOffsets(GlobalsService.floatToDP(70, activity), GlobalsService.floatToDP(30, activity), GlobalsService.floatToDP(30, activity), GlobalsService.floatToDP(70, activity));

                } else { // no series

                    List<BarEntry> entries = new ArrayList<BarEntry>();

                    for (int i = 0; i < sorted_unique_xdata_map.length(); i++) {
                        String formated_xname_without_tags = sorted_unique_xdata_map.getString(i);
                        int this_yvalue = 0;
                        for (int a = 0; a < dataVals.size(); a++) {
                            ChartDataItem chartItem = dataVals.get(a);
                            if (chartItem.getXTextualValue().equals(formated_xname_without_tags)) {
                                this_yvalue = chartItem.getY();
                                break;
                            }
                        }
                        entries.add(new BarEntry(i, this_yvalue));
                    }

                    // This label never appears, since the legend stays off without series.
                    BarDataSet one_data_set = new BarDataSet(entries, "Group 1");
                    // This false is overwritten by the showvalues call a few lines down, which
                    // alone decides.
                    one_data_set.setDrawValues(false);
                    one_data_set.setValueTextSize(8);
                    one_data_set.setColors(ContextCompat.getColor(activity, R.color.blueish2));
                    one_data_set.setValueFormatter(new MyIValueFormatter());
                    one_data_set.setDrawValues(options.has("showvalues") && options.getString("showvalues").equals("true"));
                    barData.addDataSet(one_data_set);
                }

                MyXIAxisValueFormatter x_axis_formatter = new MyXIAxisValueFormatter(sorted_unique_xdata_map);
                xAxis.setValueFormatter(x_axis_formatter);

                leftAxis.setValueFormatter(new NumericalAxisValueFormatter());

                barData.setHighlightEnabled(false);
                // Data is set before grouping because groupBars works on the chart's current data.
                column_chart.setData(barData);

                // Grouping applies from two series up. Example: 3 series give barWidth 0.3 and
                // groupSpace about 0.0133, with barSpace 0.06; the x maximum equals the label
                // count and labels are centred under each group.
                if (serie_items.length() > 1) {
                    // data
                    barWidth = 0.9f / Float.parseFloat(String.valueOf(serie_items.length()));
                    groupSpace = 0.04f / Float.parseFloat(String.valueOf(serie_items.length()));

                    barData.setBarWidth(barWidth);
                    xAxis.setAxisMaximum(sorted_unique_xdata_map.length());
                    column_chart.groupBars(0f, barSpace, groupSpace);
                    xAxis.setCenterAxisLabels(true);
                } else {
                    // A single data set: bars 0.8 wide are centred on whole positions, so the
                    // first spans -0.4 to 0.4, and the axis starts at -0.4 so that bar is not cut
                    // in half.
                    xAxis.setAxisMinimum(0f - 0.4f);
                    barData.setBarWidth(0.8f);
                }
            }

            Graphs.refreshChart(v, column_chart);

        } catch (JSONException err) {
            // could not parse JSON data
        }
    }

    /**
     * Builds vertical columns where each label's column stacks one segment per series in sorted
     * series order, or plain columns when no row carries a series name. Sorting, gap filling and
     * colour lookup match createColumnChart without the sourcetop case. The single stacked data
     * set takes the first n colours and names its segments with stack labels.
     */
    static void createStackedColumnChart(Activity activity, AnalyticsItemListFragment.AnalyticsAdapter.ViewHolder holder, BarChart stacked_column_chart, JSONObject graph_deep_data, View v, boolean reverse) {

        try {
            Universals.UniversalJSONItem tagged_json_obj = (Universals.UniversalJSONItem) holder.itemView.getTag();
            JSONObject item = new JSONObject(tagged_json_obj.getJSONData());
            JSONObject options = new JSONObject(item.getString("options"));

            String metric = item.getString("metric");

            String data_lookup_key = "";
            switch (metric) {
                case "mentions":
                    data_lookup_key = "articlecount";
                    break;
                case "ranking":
                    data_lookup_key = "ranking";
                    break;
                case "auditorium":
                    data_lookup_key = "auditorium";
                    break;
            }


            constrainGraphToParent(stacked_column_chart, v);

            stacked_column_chart.setViewPortOffsets(GlobalsService.floatToDP(45, activity), GlobalsService.floatToDP(10, activity), GlobalsService.floatToDP(45, activity), GlobalsService.floatToDP(70, activity));

            stacked_column_chart.getDescription().setEnabled(false);

            stacked_column_chart.setHighlightPerTapEnabled(false);

            stacked_column_chart.setNoDataText(activity.getResources().getString(R.string.no_chart_data_available));
            stacked_column_chart.getPaint(Chart.PAINT_INFO).setColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

            Legend l = stacked_column_chart.getLegend();
            l.setEnabled(false);

            XAxis xAxis = stacked_column_chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setAxisMinimum(0f);
            xAxis.setGranularity(1f);
            xAxis.setDrawGridLines(true);
            xAxis.setDrawLabels(true);
            xAxis.setCenterAxisLabels(false);
            xAxis.setTextColor(ContextCompat.getColor(activity, R.color.textGray));
            xAxis.setLabelRotationAngle(-90);

            YAxis leftAxis = stacked_column_chart.getAxisLeft();
            leftAxis.setEnabled(true);
            leftAxis.setDrawAxisLine(true);
            leftAxis.setAxisMinimum(0f);
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawLabels(true);
            leftAxis.setTextColor(ContextCompat.getColor(activity, R.color.textGray));
            leftAxis.setDrawTopYLabelEntry(true);
            leftAxis.setSpaceTop(15f);

            YAxis rightAxis = stacked_column_chart.getAxisRight();
            rightAxis.setEnabled(false);

            rightAxis.setAxisMinimum(0f);


            JSONArray data_array = graph_deep_data.getJSONArray("data");

            if (data_array.length() != 0) { // is graph has any data at all?

                JSONArray new_temp_JSONArray = data_array;

                if (reverse) {
                    // reverse JSONArray and order it that way
                    new_temp_JSONArray = new JSONArray();
                    for (int i = data_array.length() - 1; i >= 0; i--) {
                        new_temp_JSONArray.put(data_array.get(i));
                    }
                }

                JSONArray series = item.getJSONArray("series");
                Boolean series_mode = false;
                if (series.length() > 0) series_mode = true;

                JSONArray sorted_data_array;
                JSONArray sorted_unique_xdata_map = new JSONArray();

                Boolean sort_alpabetically = false;
                if (item.has("groupby") && item.getString("groupby").contains("date")) {
                    sort_alpabetically = true;
                }

                if (sort_alpabetically) sorted_data_array = sortJSONArrayAlphabetically("name", new_temp_JSONArray, false);
                else if (series_mode) sorted_data_array = sortJSONArrayAlphabetically("name", new_temp_JSONArray, false);
                else sorted_data_array = sortJSONArrayNumerically(new_temp_JSONArray, data_lookup_key, true);


                for (int i = 0; i < sorted_data_array.length(); i++) {
                    String xname = sorted_data_array.getJSONObject(i).getString("name");
                    String xname_without_tags = GlobalsService.stripHtml(xname);

                    boolean is_unique = true;

                    // unique entries only to unique array
                    for (int z = 0; z < sorted_unique_xdata_map.length(); z++) {
                        String compared_data = sorted_unique_xdata_map.getString(z);
                        if (compared_data.equals(xname_without_tags)) {
                            is_unique = false;
                            break;
                        }
                    }

                    if (is_unique) {
                        sorted_unique_xdata_map.put(xname_without_tags);
                    }
                }


                // set data
                ArrayList<ChartDataItem> dataVals = new ArrayList<>();
                JSONArray serie_items = new JSONArray();

                for (int i = 0; i < sorted_data_array.length(); i++) {
                    JSONObject data_item = sorted_data_array.getJSONObject(i);

                    // main data point
                    Integer yvalue = data_item.getInt(data_lookup_key);
                    String raw_xname = data_item.getString("name");
                    String formated_xname_without_tags = GlobalsService.stripHtml(raw_xname);
                    ChartDataItem main_data_point = new ChartDataItem(i, yvalue, formated_xname_without_tags, ""); // regardless of series, always perform this operation
                    dataVals.add(main_data_point);

                    // check if in series mode
                    if(data_item.has("seriesname")) {
                        String serie_name = data_item.getString("seriesname");
                        if (!serie_name.equals("")) {

                            // if data point has seriesname, then serie_name is defined
                            int serie_exists = -1;
                            for (int u = 0; u < serie_items.length(); u++) {
                                JSONObject serie_item = serie_items.getJSONObject(u);
                                String compare_serie = serie_item.getString("seriesname");

                                if (compare_serie.equals(serie_name)) {
                                    serie_exists = u;
                                    break;
                                }
                            }


                            if (serie_exists < 0) {

                                JSONObject new_serie = new JSONObject();

                                // serie's data array
                                ArrayList serie_dataVals = new ArrayList<>();

                                // x position of the point in the unique x value map
                                int serie_data_point_xvalue_id = getSerieDataPointXValue(formated_xname_without_tags, sorted_unique_xdata_map);
                                if(serie_data_point_xvalue_id > -1) {
                                    ChartDataItem data_point = new ChartDataItem(serie_data_point_xvalue_id, yvalue, formated_xname_without_tags, "");
                                    serie_dataVals.add(data_point);
                                }

                                new_serie.put("seriesname", serie_name);
                                new_serie.put("data", serie_dataVals);

                                serie_items.put(new_serie);
                            } else {

                                JSONObject serie_obj = serie_items.getJSONObject(serie_exists);
                                ArrayList serie_dataVals = (ArrayList) serie_obj.get("data");


                                // x position of the point in the unique x value map
                                int serie_data_point_xvalue_id = getSerieDataPointXValue(formated_xname_without_tags, sorted_unique_xdata_map);
                                if(serie_data_point_xvalue_id > -1) {
                                    ChartDataItem data_point = new ChartDataItem(serie_data_point_xvalue_id, yvalue, formated_xname_without_tags, "");
                                    serie_dataVals.add(data_point);
                                }

                            }
                        }
                    }
                }

                // series exist, complete data range
                if (serie_items.length() > 0) {

                    // make sure all series have the same data bars(they are sure have x number but not in the same orders so check it that way)
                    for (int i = 0; i < sorted_unique_xdata_map.length(); i++) {
                        String formated_xname_without_tags = sorted_unique_xdata_map.getString(i);

                        for (int a = 0; a < serie_items.length(); a++) {
                            JSONObject serie_proxy = serie_items.getJSONObject(a);
                            ArrayList serie_dataVals_proxy = (ArrayList) serie_proxy.get("data");
                            boolean series_has_xvalue = false;
                            for (ChartDataItem chart_item : (ArrayList<ChartDataItem>) serie_dataVals_proxy) {

                                if (chart_item.getXTextualValue().equals(formated_xname_without_tags)) {
                                    series_has_xvalue = true;
                                    break;
                                }
                            }

                            if (!series_has_xvalue) {
                                serie_dataVals_proxy.add(new ChartDataItem(i, 0, formated_xname_without_tags, ""));
                            }
                        }
                    }


                    // sort series
                    serie_items = sortJSONArrayAlphabetically("seriesname", serie_items, false);
                }

                ArrayList colors = getColorArray(activity, options, serie_items, null);

                BarData barData = new BarData();

                if (serie_items.length() > 0) {

                    // json data array to Entry array
                    List<BarEntry> entries = new ArrayList<BarEntry>();
                    // stack_labels[y] is set whenever series y has an item for the current label;
                    // after gap filling every series has one for every label, so each slot ends up
                    // holding that series' stripped name.
                    String[] stack_labels = new String[serie_items.length()];

                    for (int x = 0; x < sorted_unique_xdata_map.length(); x++) {
                        String formated_xname_without_tags = sorted_unique_xdata_map.getString(x);

                        // A fresh array per label holds one value per series; a slot no item fills
                        // stays 0.
                        float[] y_values = new float[serie_items.length()];

                        for (int y = 0; y < serie_items.length(); y++) {
                            // retrieve the correct serie, regardless that they are at unordered loop index queue
                            JSONObject one_serie_proxy = serie_items.getJSONObject(y);
                            String one_serie_name = GlobalsService.stripHtml(one_serie_proxy.getString("seriesname"));

                            // find xvalue's data by comparing XTextualValue strings
                            ArrayList serie_dataVals_proxy = (ArrayList) one_serie_proxy.get("data");
                            for (ChartDataItem serie_chartItem : (ArrayList<ChartDataItem>) serie_dataVals_proxy) {
                                if (serie_chartItem.getXTextualValue().equals(formated_xname_without_tags)) {

                                    stack_labels[y] = one_serie_name;
                                    y_values[y] = serie_chartItem.getY();
                                    break;
                                }
                            }

                        }

                        // A BarEntry built from an array is drawn as a stack whose segments follow
                        // the array order, so segment y belongs to series y.
                        entries.add(new BarEntry(x, y_values));
                    }

                    String serie_string = "";
                    // With exactly one series its raw name labels the data set; with several the
                    // label is empty and the stack labels name the colours in the legend.
                    if (serie_items.length() < 2)
                        serie_string = serie_items.getJSONObject(0).getString("seriesname");

                    BarDataSet one_data_set = new BarDataSet(entries, serie_string);
                    one_data_set.setDrawIcons(false);

                    // appearance
                    one_data_set.setValueTextSize(8);
                    one_data_set.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    one_data_set.setValueFormatter(new MyIValueFormatter());


                    // Only the first n palette colours are passed, one per stack segment in series
                    // order.
                    ArrayList colours = new ArrayList();
                    for (int i = 0; i < serie_items.length(); i++) {
                        colours.add(colors.get(i));
                    }

                    one_data_set.setColors(colours);

                    one_data_set.setStackLabels(stack_labels);

                    one_data_set.setDrawValues(options.has("showvalues") && options.getString("showvalues").equals("true"));

                    barData.addDataSet(one_data_set);

                    l.setEnabled(true);
                    l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                    l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
                    l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                    l.setDrawInside(false);
                    l.setWordWrapEnabled(true);

                    // With the legend at the top, the top offset grows from 10 to 30dp; the others
                    // stay as before.
                    stacked_column_chart.setViewPortOffsets(GlobalsService.floatToDP(45, activity), GlobalsService.floatToDP(30, activity), GlobalsService.floatToDP(45, activity), GlobalsService.floatToDP(70, activity));
                } else { // no series

                    List<BarEntry> entries = new ArrayList<BarEntry>();

                    for (int i = 0; i < sorted_unique_xdata_map.length(); i++) {
                        String formated_xname_without_tags = sorted_unique_xdata_map.getString(i);
                        int this_yvalue = 0;
                        for (int a = 0; a < dataVals.size(); a++) {
                            ChartDataItem chartItem = dataVals.get(a);
                            if (chartItem.getXTextualValue().equals(formated_xname_without_tags)) {
                                this_yvalue = chartItem.getY();
                                break;
                            }
                        }
                        entries.add(new BarEntry(i, this_yvalue));
                    }

                    BarDataSet one_data_set = new BarDataSet(entries, "Group 1");
                    one_data_set.setDrawValues(false);
                    one_data_set.setValueTextSize(8);
                    one_data_set.setColors(ContextCompat.getColor(activity, R.color.blueish2));
                    one_data_set.setValueFormatter(new MyIValueFormatter());
                    one_data_set.setDrawValues(options.has("showvalues") && options.getString("showvalues").equals("true"));
                    barData.addDataSet(one_data_set);
                }

                MyXIAxisValueFormatter x_axis_formatter = new MyXIAxisValueFormatter(sorted_unique_xdata_map);
                xAxis.setValueFormatter(x_axis_formatter);

                leftAxis.setValueFormatter(new NumericalAxisValueFormatter());

                barData.setHighlightEnabled(false);
                stacked_column_chart.setData(barData);

                // Stacked columns never group, so the -0.4 start and 0.8 bar width apply for any
                // number of series.
                xAxis.setAxisMinimum(0f - 0.4f);
                barData.setBarWidth(0.8f);
            }

            Graphs.refreshChart(v, stacked_column_chart);

        } catch (JSONException err) {
            // could not parse JSON data
        }
    }

    /**
     * Builds horizontal bars with the same per-series grouping as createColumnChart, on a
     * HorizontalBarChart whose value labels sit on the right axis. The reply is not reversed, and
     * the sorts run the other way round: names descending in date or series mode, values ascending
     * otherwise.
     */
    static void createBarChart(Activity activity, AnalyticsItemListFragment.AnalyticsAdapter.ViewHolder holder, HorizontalBarChart bar_chart, JSONObject graph_deep_data, View v) {
        try {

            Universals.UniversalJSONItem tagged_json_obj = (Universals.UniversalJSONItem) holder.itemView.getTag();
            JSONObject item = new JSONObject(tagged_json_obj.getJSONData());
            JSONObject options = new JSONObject(item.getString("options"));

            String metric = item.getString("metric");

            String data_lookup_key = "";
            switch (metric) {
                case "mentions":
                    data_lookup_key = "articlecount";
                    break;
                case "ranking":
                    data_lookup_key = "ranking";
                    break;
                case "auditorium":
                    data_lookup_key = "auditorium";
                    break;
            }

            float barWidth = 0.9f, groupSpace = 0.04f, barSpace = 0.06f; // x2 dataset


            constrainGraphToParent(bar_chart, v);

            // Left offset of 70dp leaves room for the name labels beside each bar; series mode
            // later raises the top offset for the legend.
            bar_chart.setViewPortOffsets(GlobalsService.floatToDP(70, activity), GlobalsService.floatToDP(10, activity), GlobalsService.floatToDP(30, activity), GlobalsService.floatToDP(30, activity));

            bar_chart.getDescription().setEnabled(false);

            bar_chart.setHighlightPerTapEnabled(false);

            bar_chart.setNoDataText(activity.getResources().getString(R.string.no_chart_data_available));
            bar_chart.getPaint(Chart.PAINT_INFO).setColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

            Legend l = bar_chart.getLegend();
            l.setEnabled(false);


            XAxis xAxis = bar_chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setGranularity(1f);
            xAxis.setAxisMinimum(0f);
            xAxis.setDrawGridLines(true);
            xAxis.setDrawLabels(true);
            xAxis.setCenterAxisLabels(false);
            xAxis.setTextColor(ContextCompat.getColor(activity, R.color.textGray));


            YAxis leftAxis = bar_chart.getAxisLeft();
            // The left value axis is hidden and the right one carries the value labels; both start
            // at 0.
            leftAxis.setEnabled(false);

            leftAxis.setAxisMinimum(0f);


            YAxis rightAxis = bar_chart.getAxisRight();
            rightAxis.setEnabled(true);
            rightAxis.setDrawAxisLine(true);
            rightAxis.setAxisMinimum(0f);
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(true);
            rightAxis.setTextColor(ContextCompat.getColor(activity, R.color.textGray));

            JSONArray data_array = graph_deep_data.getJSONArray("data");

            if (data_array.length() != 0) { // is graph has any data at all?

                JSONArray series = item.getJSONArray("series");
                Boolean series_mode = false;
                if (series.length() > 0) series_mode = true;

                JSONArray sorted_data_array;
                JSONArray sorted_unique_xdata_map = new JSONArray();

                Boolean sort_alpabetically = false;
                if (item.has("groupby") && item.getString("groupby").contains("date")) {
                    sort_alpabetically = true;
                }

                // A horizontal chart draws x index 0 at the bottom, so sorting names descending
                // and values ascending puts the first name or the largest value at the top.
                if (sort_alpabetically) sorted_data_array = sortJSONArrayAlphabetically("name", data_array, true);
                else if (series_mode) sorted_data_array = sortJSONArrayAlphabetically("name", data_array, true);
                else sorted_data_array = sortJSONArrayNumerically(data_array, data_lookup_key, false);


                for (int i = 0; i < sorted_data_array.length(); i++) {
                    String xname = sorted_data_array.getJSONObject(i).getString("name");
                    String xname_without_tags = GlobalsService.stripHtml(xname);

                    boolean is_unique = true;

                    // unique entries only to unique array
                    for (int z = 0; z < sorted_unique_xdata_map.length(); z++) {
                        String compared_data = sorted_unique_xdata_map.getString(z);
                        if (compared_data.equals(xname_without_tags)) {
                            is_unique = false;
                            break;
                        }
                    }

                    if (is_unique) {
                        sorted_unique_xdata_map.put(xname_without_tags);
                    }
                }


                // set data
                ArrayList<ChartDataItem> dataVals = new ArrayList<>();
                JSONArray serie_items = new JSONArray();

                for (int i = 0; i < sorted_data_array.length(); i++) {
                    JSONObject data_item = sorted_data_array.getJSONObject(i);

                    // main data point
                    Integer yvalue = data_item.getInt(data_lookup_key);
                    String raw_xname = data_item.getString("name");
                    String formated_xname_without_tags = GlobalsService.stripHtml(raw_xname);
                    ChartDataItem main_data_point = new ChartDataItem(i, yvalue, formated_xname_without_tags, ""); // regardless of series, always perform this operation
                    dataVals.add(main_data_point);

                    // check if in series mode
                    if(data_item.has("seriesname")) {
                        String serie_name = data_item.getString("seriesname");
                        if (!serie_name.equals("")) {

                            // if data point has seriesname, then serie_name is defined
                            int serie_exists = -1;
                            for (int u = 0; u < serie_items.length(); u++) {
                                JSONObject serie_item = serie_items.getJSONObject(u);
                                String compare_serie = serie_item.getString("seriesname");

                                if (compare_serie.equals(serie_name)) {
                                    serie_exists = u;
                                    break;
                                }
                            }


                            if (serie_exists < 0) {

                                JSONObject new_serie = new JSONObject();

                                // serie's data array
                                ArrayList serie_dataVals = new ArrayList<>();

                                // x position of the point in the unique x value map
                                int serie_data_point_xvalue_id = getSerieDataPointXValue(formated_xname_without_tags, sorted_unique_xdata_map);
                                if(serie_data_point_xvalue_id > -1) {
                                    ChartDataItem data_point = new ChartDataItem(serie_data_point_xvalue_id, yvalue, formated_xname_without_tags, "");
                                    serie_dataVals.add(data_point);
                                }

                                new_serie.put("seriesname", serie_name);
                                new_serie.put("data", serie_dataVals);

                                serie_items.put(new_serie);
                            } else {

                                JSONObject serie_obj = serie_items.getJSONObject(serie_exists);
                                ArrayList serie_dataVals = (ArrayList) serie_obj.get("data");


                                // x position of the point in the unique x value map
                                int serie_data_point_xvalue_id = getSerieDataPointXValue(formated_xname_without_tags, sorted_unique_xdata_map);
                                if(serie_data_point_xvalue_id > -1) {
                                    ChartDataItem data_point = new ChartDataItem(serie_data_point_xvalue_id, yvalue, formated_xname_without_tags, "");
                                    serie_dataVals.add(data_point);
                                }

                            }
                        }
                    }
                }

                // sort series
                serie_items = sortJSONArrayAlphabetically("seriesname", serie_items, false);

                // Colours are resolved against the sorted series, so data set i takes colour i.
                ArrayList colors = getColorArray(activity, options, serie_items, null);

                BarData barData = new BarData();

                if (serie_items.length() > 0) {

                    for (int i = 0; i < serie_items.length(); i++) {
                        JSONObject serie_obj = serie_items.getJSONObject(i);

                        String serie_name = GlobalsService.stripHtml(serie_obj.getString("seriesname"));

                        // json data array to Entry array
                        List<BarEntry> entries = new ArrayList<BarEntry>();


                        for (int x = 0; x < sorted_unique_xdata_map.length(); x++) {
                            String formated_xname_without_tags = sorted_unique_xdata_map.getString(x);

                            int yvalue = 0;
                            boolean xvalue_exists_in_serie = false;

                            //find the serie by its name # 1
                            for (int y = 0; y < serie_items.length(); y++) {
                                // retrieve the correct serie, regardless that they are at unordered loop index queue
                                JSONObject one_serie_proxy = serie_items.getJSONObject(y);
                                String one_serie_name = GlobalsService.stripHtml(one_serie_proxy.getString("seriesname"));

                                //find the serie by its name # 2
                                if (one_serie_name.equals(serie_name)) {
                                    // find xvalue's data by comparing XTextualValue strings
                                    ArrayList serie_dataVals_proxy = (ArrayList) one_serie_proxy.get("data");
                                    for (ChartDataItem serie_chartItem : (ArrayList<ChartDataItem>) serie_dataVals_proxy) {
                                        if (serie_chartItem.getXTextualValue().equals(formated_xname_without_tags)) {
                                            xvalue_exists_in_serie = true;
                                            yvalue = serie_chartItem.getY();
                                            break;
                                        }
                                    }
                                    if (xvalue_exists_in_serie) break;
                                }
                            }

                            entries.add(new BarEntry(x, yvalue));
                        }

                        // One data set per sorted series; its colour comes from the same index i
                        // in the palette that colormapping adjusted.
                        BarDataSet one_data_set = new BarDataSet(entries, serie_name);
                        one_data_set.setDrawIcons(false);

                        // appearance
                        one_data_set.setValueTextSize(8);
                        one_data_set.setAxisDependency(YAxis.AxisDependency.RIGHT);
                        one_data_set.setValueFormatter(new MyIValueFormatter());
                        one_data_set.setColors((Integer) colors.get(i));
                        one_data_set.setDrawValues(options.has("showvalues") && options.getString("showvalues").equals("true"));

                        barData.addDataSet(one_data_set);
                    }

                    l.setEnabled(true);
                    l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                    l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
                    l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                    l.setDrawInside(false);
                    l.setWordWrapEnabled(true);

                    // With the legend on, the top offset grows from 10 to 30dp and the others
                    // stay.
                    bar_chart.setViewPortOffsets(GlobalsService.floatToDP(70, activity), GlobalsService.floatToDP(30, activity), GlobalsService.floatToDP(30, activity), GlobalsService.floatToDP(30, activity));
                } else { // no series

                    List<BarEntry> entries = new ArrayList<BarEntry>();

                    for (int i = 0; i < sorted_unique_xdata_map.length(); i++) {
                        String formated_xname_without_tags = sorted_unique_xdata_map.getString(i);
                        int this_yvalue = 0;
                        for (int a = 0; a < dataVals.size(); a++) {
                            ChartDataItem chartItem = dataVals.get(a);
                            if (chartItem.getXTextualValue().equals(formated_xname_without_tags)) {
                                this_yvalue = chartItem.getY();
                                break;
                            }
                        }
                        entries.add(new BarEntry(i, this_yvalue));
                    }

                    BarDataSet one_data_set = new BarDataSet(entries, "Group 1");
                    one_data_set.setDrawValues(false);
                    one_data_set.setValueTextSize(8);
                    one_data_set.setColors(ContextCompat.getColor(activity, R.color.blueish2));
                    one_data_set.setValueFormatter(new MyIValueFormatter());
                    one_data_set.setDrawValues(options.has("showvalues") && options.getString("showvalues").equals("true"));
                    barData.addDataSet(one_data_set);
                }


                MyXIAxisValueFormatter x_axis_formatter = new MyXIAxisValueFormatter(sorted_unique_xdata_map);
                xAxis.setValueFormatter(x_axis_formatter);

                // Value labels go on the right axis here, the one left enabled above.
                rightAxis.setValueFormatter(new NumericalAxisValueFormatter());

                barData.setHighlightEnabled(false);

                bar_chart.setData(barData);

                // Grouping from two series up, as in createColumnChart. Example: 2 series give
                // barWidth 0.45 and groupSpace 0.02, with barSpace 0.06.
                if (serie_items.length() > 1) {
                    // data
                    barWidth = 0.9f / Float.parseFloat(String.valueOf(serie_items.length()));
                    groupSpace = 0.04f / Float.parseFloat(String.valueOf(serie_items.length()));

                    barData.setBarWidth(barWidth);
                    xAxis.setAxisMaximum(sorted_unique_xdata_map.length());
                    bar_chart.groupBars(0f, barSpace, groupSpace);
                    xAxis.setCenterAxisLabels(true);
                } else {
                    // A single data set uses the same -0.4 start and 0.8 width as the column
                    // chart, so the first bar is not clipped.
                    xAxis.setAxisMinimum(0f - 0.4f);
                    barData.setBarWidth(0.8f);
                }
            }

            Graphs.refreshChart(v, bar_chart);

        } catch (JSONException err) {
            // could not parse JSON data
        }
    }

    /**
     * Horizontal counterpart of createStackedColumnChart: one stacked bar per label with a segment
     * per series, sorted as in createBarChart. The right axis carries the values, and the number
     * of labels is capped at seven.
     */
    static void createStackedBarChart(Activity activity, AnalyticsItemListFragment.AnalyticsAdapter.ViewHolder holder, HorizontalBarChart stacked_bar_chart, JSONObject graph_deep_data, View v) {

        try {
            Universals.UniversalJSONItem tagged_json_obj = (Universals.UniversalJSONItem) holder.itemView.getTag();
            JSONObject item = new JSONObject(tagged_json_obj.getJSONData());
            JSONObject options = new JSONObject(item.getString("options"));

            String metric = item.getString("metric");

            String data_lookup_key = "";
            switch (metric) {
                case "mentions":
                    data_lookup_key = "articlecount";
                    break;
                case "ranking":
                    data_lookup_key = "ranking";
                    break;
                case "auditorium":
                    data_lookup_key = "auditorium";
                    break;
            }


            constrainGraphToParent(stacked_bar_chart, v);

            stacked_bar_chart.setViewPortOffsets(GlobalsService.floatToDP(70, activity), GlobalsService.floatToDP(10, activity), GlobalsService.floatToDP(30, activity), GlobalsService.floatToDP(30, activity));

            stacked_bar_chart.getDescription().setEnabled(false);

            stacked_bar_chart.setHighlightPerTapEnabled(false);

            stacked_bar_chart.setNoDataText(activity.getResources().getString(R.string.no_chart_data_available));
            stacked_bar_chart.getPaint(Chart.PAINT_INFO).setColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

            Legend l = stacked_bar_chart.getLegend();
            l.setEnabled(false);

            XAxis xAxis = stacked_bar_chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setGranularity(1f);
            xAxis.setAxisMinimum(0f);
            xAxis.setDrawGridLines(true);
            xAxis.setDrawLabels(true);
            xAxis.setCenterAxisLabels(false);
            xAxis.setTextColor(ContextCompat.getColor(activity, R.color.textGray));

            YAxis leftAxis = stacked_bar_chart.getAxisLeft();
            leftAxis.setEnabled(false);

            leftAxis.setAxisMinimum(0f);

            YAxis rightAxis = stacked_bar_chart.getAxisRight();
            rightAxis.setEnabled(true);
            rightAxis.setDrawAxisLine(true);
            rightAxis.setAxisMinimum(0f);
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(true);
            rightAxis.setTextColor(ContextCompat.getColor(activity, R.color.textGray));


            JSONArray data_array = graph_deep_data.getJSONArray("data");

            if (data_array.length() != 0) { // is graph has any data at all?

                // The reply is used as received; there is no reversing step here.
                JSONArray new_temp_JSONArray = data_array;

                JSONArray series = item.getJSONArray("series");
                Boolean series_mode = false;
                if (series.length() > 0) series_mode = true;

                JSONArray sorted_data_array;
                JSONArray sorted_unique_xdata_map = new JSONArray();

                Boolean sort_alpabetically = false;
                if (item.has("groupby") && item.getString("groupby").contains("date")) {
                    sort_alpabetically = true;
                }

                // Same reversed sort directions as createBarChart, so the first name or the
                // largest value ends up at the top.
                if (sort_alpabetically) sorted_data_array = sortJSONArrayAlphabetically("name", new_temp_JSONArray, true);
                else if (series_mode) sorted_data_array = sortJSONArrayAlphabetically("name", new_temp_JSONArray, true);
                else sorted_data_array = sortJSONArrayNumerically(new_temp_JSONArray, data_lookup_key, false);


                for (int i = 0; i < sorted_data_array.length(); i++) {
                    String xname = sorted_data_array.getJSONObject(i).getString("name");
                    String xname_without_tags = GlobalsService.stripHtml(xname);

                    boolean is_unique = true;

                    // unique entries only to unique array
                    for (int z = 0; z < sorted_unique_xdata_map.length(); z++) {
                        String compared_data = sorted_unique_xdata_map.getString(z);
                        if (compared_data.equals(xname_without_tags)) {
                            is_unique = false;
                            break;
                        }
                    }

                    if (is_unique) {
                        sorted_unique_xdata_map.put(xname_without_tags);
                    }
                }


                // set data
                ArrayList<ChartDataItem> dataVals = new ArrayList<>();
                JSONArray serie_items = new JSONArray();

                for (int i = 0; i < sorted_data_array.length(); i++) {
                    JSONObject data_item = sorted_data_array.getJSONObject(i);

                    // main data point
                    Integer yvalue = data_item.getInt(data_lookup_key);
                    String raw_xname = data_item.getString("name");
                    String formated_xname_without_tags = GlobalsService.stripHtml(raw_xname);
                    ChartDataItem main_data_point = new ChartDataItem(i, yvalue, formated_xname_without_tags, ""); // regardless of series, always perform this operation
                    dataVals.add(main_data_point);

                    // check if in series mode
                    if(data_item.has("seriesname")) {
                        String serie_name = data_item.getString("seriesname");
                        if (!serie_name.equals("")) {

                            // if data point has seriesname, then serie_name is defined
                            int serie_exists = -1;
                            for (int u = 0; u < serie_items.length(); u++) {
                                JSONObject serie_item = serie_items.getJSONObject(u);
                                String compare_serie = serie_item.getString("seriesname");

                                if (compare_serie.equals(serie_name)) {
                                    serie_exists = u;
                                    break;
                                }
                            }


                            if (serie_exists < 0) {

                                JSONObject new_serie = new JSONObject();

                                // serie's data array
                                ArrayList serie_dataVals = new ArrayList<>();

                                // x position of the point in the unique x value map
                                int serie_data_point_xvalue_id = getSerieDataPointXValue(formated_xname_without_tags, sorted_unique_xdata_map);
                                if(serie_data_point_xvalue_id > -1) {
                                    ChartDataItem data_point = new ChartDataItem(serie_data_point_xvalue_id, yvalue, formated_xname_without_tags, "");
                                    serie_dataVals.add(data_point);
                                }

                                new_serie.put("seriesname", serie_name);
                                new_serie.put("data", serie_dataVals);

                                serie_items.put(new_serie);
                            } else {

                                JSONObject serie_obj = serie_items.getJSONObject(serie_exists);
                                ArrayList serie_dataVals = (ArrayList) serie_obj.get("data");


                                // x position of the point in the unique x value map
                                int serie_data_point_xvalue_id = getSerieDataPointXValue(formated_xname_without_tags, sorted_unique_xdata_map);
                                if(serie_data_point_xvalue_id > -1) {
                                    ChartDataItem data_point = new ChartDataItem(serie_data_point_xvalue_id, yvalue, formated_xname_without_tags, "");
                                    serie_dataVals.add(data_point);
                                }

                            }
                        }
                    }
                }

                // sort series
                serie_items = sortJSONArrayAlphabetically("seriesname", serie_items, false);

                // As in the bar chart, colormapping is matched against the sorted series, so
                // segment i takes colour i.
                ArrayList colors = getColorArray(activity, options, serie_items, null);

                BarData barData = new BarData();

                if (serie_items.length() > 0) {

                    // json data array to Entry array
                    List<BarEntry> entries = new ArrayList<BarEntry>();
                    String[] stack_labels = new String[serie_items.length()];

                    for (int x = 0; x < sorted_unique_xdata_map.length(); x++) {
                        String formated_xname_without_tags = sorted_unique_xdata_map.getString(x);

                        float[] y_values = new float[serie_items.length()];

                        for (int y = 0; y < serie_items.length(); y++) {
                            // retrieve the correct serie, regardless that they are at unordered loop index queue
                            JSONObject one_serie_proxy = serie_items.getJSONObject(y);
                            String one_serie_name = GlobalsService.stripHtml(one_serie_proxy.getString("seriesname"));

                            // find xvalue's data by comparing XTextualValue strings
                            ArrayList serie_dataVals_proxy = (ArrayList) one_serie_proxy.get("data");
                            for (ChartDataItem serie_chartItem : (ArrayList<ChartDataItem>) serie_dataVals_proxy) {
                                if (serie_chartItem.getXTextualValue().equals(formated_xname_without_tags)) {

                                    stack_labels[y] = one_serie_name;
                                    y_values[y] = serie_chartItem.getY();
                                    break;
                                }
                            }

                        }

                        entries.add(new BarEntry(x, y_values));
                    }

                    String serie_string = "";
                    // A single series names the data set with its raw, unstripped seriesname.
                    if (serie_items.length() < 2)
                        serie_string = serie_items.getJSONObject(0).getString("seriesname");

                    BarDataSet one_data_set = new BarDataSet(entries, serie_string);
                    one_data_set.setDrawIcons(false);

                    // appearance
                    one_data_set.setValueTextSize(8);
                    one_data_set.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    one_data_set.setValueFormatter(new MyIValueFormatter());


                    ArrayList colours = new ArrayList();
                    for (int i = 0; i < serie_items.length(); i++) {
                        colours.add(colors.get(i));
                    }

                    one_data_set.setColors(colours);

                    one_data_set.setStackLabels(stack_labels);

                    one_data_set.setDrawValues(options.has("showvalues") && options.getString("showvalues").equals("true"));

                    barData.addDataSet(one_data_set);

                    l.setEnabled(true);
                    l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                    l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
                    l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                    l.setDrawInside(false);
                    l.setWordWrapEnabled(true);

                } else { // no series

                    List<BarEntry> entries = new ArrayList<BarEntry>();

                    for (int i = 0; i < sorted_unique_xdata_map.length(); i++) {
                        String formated_xname_without_tags = sorted_unique_xdata_map.getString(i);
                        int this_yvalue = 0;
                        for (int a = 0; a < dataVals.size(); a++) {
                            ChartDataItem chartItem = dataVals.get(a);
                            if (chartItem.getXTextualValue().equals(formated_xname_without_tags)) {
                                this_yvalue = chartItem.getY();
                                break;
                            }
                        }
                        entries.add(new BarEntry(i, this_yvalue));
                    }

                    BarDataSet one_data_set = new BarDataSet(entries, "Group 1");
                    one_data_set.setDrawValues(false);
                    one_data_set.setValueTextSize(8);
                    one_data_set.setColors(ContextCompat.getColor(activity, R.color.blueish2));
                    one_data_set.setValueFormatter(new MyIValueFormatter());
                    one_data_set.setDrawValues(options.has("showvalues") && options.getString("showvalues").equals("true"));
                    barData.addDataSet(one_data_set);
                }

                MyXIAxisValueFormatter x_axis_formatter = new MyXIAxisValueFormatter(sorted_unique_xdata_map);
                xAxis.setValueFormatter(x_axis_formatter);

                rightAxis.setValueFormatter(new NumericalAxisValueFormatter());

                barData.setHighlightEnabled(false);
                stacked_bar_chart.setData(barData);

                xAxis.setAxisMinimum(0f - 0.4f);
                barData.setBarWidth(0.8f);
                // The cap counts reply rows, not unique labels: 12 rows give 7 and 4 rows give 4.
                // The count is not forced, so the axis picks positions up to that number.
                int max_xvalues_visible = dataVals.size() > 7 ? 7 : dataVals.size();
                xAxis.setLabelCount(max_xvalues_visible);
            }

            Graphs.refreshChart(v, stacked_bar_chart);

        } catch (JSONException err) {
            // could not parse JSON data
        }
    }

    /**
     * Builds one horizontal stacked bar per reply row, split into positive, neutral and negative
     * shares on a 0 to 100 axis. It reads neither metric nor series and keeps every row, repeated
     * names included, since its labels come from the rows themselves.
     */
    static void createSentiment1Chart(Activity activity, AnalyticsItemListFragment.AnalyticsAdapter.ViewHolder holder, HorizontalBarChart bar_chart, JSONObject graph_deep_data, View v) {

        try {
            Universals.UniversalJSONItem tagged_json_obj = (Universals.UniversalJSONItem) holder.itemView.getTag();
            JSONObject item = new JSONObject(tagged_json_obj.getJSONData());
            JSONObject options = new JSONObject(item.getString("options"));

            constrainGraphToParent(bar_chart, v);

            // The top offset is 30dp from the start because the legend is always shown here.
            bar_chart.setViewPortOffsets(GlobalsService.floatToDP(70, activity), GlobalsService.floatToDP(30, activity), GlobalsService.floatToDP(30, activity), GlobalsService.floatToDP(30, activity));

            bar_chart.getDescription().setEnabled(false);

            bar_chart.setHighlightPerTapEnabled(false);

            bar_chart.setNoDataText(activity.getResources().getString(R.string.no_chart_data_available));
            bar_chart.getPaint(Chart.PAINT_INFO).setColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

            Legend l = bar_chart.getLegend();
            l.setEnabled(true);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);
            l.setWordWrapEnabled(true);


            XAxis xAxis = bar_chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setGranularity(1f);
            xAxis.setAxisMinimum(0f);
            xAxis.setDrawGridLines(true);
            xAxis.setDrawLabels(true);
            xAxis.setCenterAxisLabels(false);
            xAxis.setTextColor(ContextCompat.getColor(activity, R.color.textGray));


            YAxis leftAxis = bar_chart.getAxisLeft();
            leftAxis.setEnabled(false);

            leftAxis.setAxisMinimum(0f);
            // Both value axes are pinned to 0 to 100, so a row whose three shares add to 100 fills
            // the full width.
            leftAxis.setAxisMaximum(100f);


            YAxis rightAxis = bar_chart.getAxisRight();
            rightAxis.setEnabled(true);
            rightAxis.setDrawAxisLine(true);
            rightAxis.setAxisMinimum(0f);
            rightAxis.setAxisMaximum(100f);
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(true);
            rightAxis.setTextColor(ContextCompat.getColor(activity, R.color.textGray));

            JSONArray data_array = graph_deep_data.getJSONArray("data");

            if (data_array.length() != 0) { // is graph has any data at all?

                JSONArray new_temp_JSONArray = data_array;

                // The reply is reversed, so its first row gets the highest x index.
                new_temp_JSONArray = new JSONArray();
                for (int i = data_array.length() - 1; i >= 0; i--) {
                    new_temp_JSONArray.put(data_array.get(i));
                }


                // set data
                ArrayList<TonalityChartDataItem> dataVals = new ArrayList<>();

                for (int i = 0; i < new_temp_JSONArray.length(); i++) {
                    JSONObject data_item = new_temp_JSONArray.getJSONObject(i);

                    // getString also turns a JSON number into text, so the shares may arrive as
                    // numbers or as strings before being parsed.
                    Float pos = Float.parseFloat(data_item.getString("pos"));
                    Float neutr = Float.parseFloat(data_item.getString("neutr"));
                    Float neg = Float.parseFloat(data_item.getString("neg"));
                    String raw_name = data_item.getString("name");
                    String formated_xname_without_tags = GlobalsService.stripHtml(raw_name);

                    dataVals.add(new TonalityChartDataItem(i, formated_xname_without_tags, pos, neutr, neg));
                }

                // json data array to Entry array
                List<BarEntry> entries = new ArrayList<BarEntry>();

                for (TonalityChartDataItem row_item : dataVals) {
                    float[] y_values = new float[]{row_item.getPos(), row_item.getNeutr(), row_item.getNeg()};
                    // Array order pos, neutr, neg matches the colour and stack label order set
                    // below.
                    entries.add(new BarEntry(row_item.getX(), y_values));
                }


                BarDataSet one_data_set = new BarDataSet(entries, "");

                one_data_set.setDrawIcons(false);

                // appearance
                one_data_set.setValueTextSize(8);
                one_data_set.setAxisDependency(YAxis.AxisDependency.RIGHT);
                // Zero shares get no text from this formatter, so empty segments stay unlabelled.
                one_data_set.setValueFormatter(new MyTonalityIValueFormatter());

                // This overload takes colour resource ids and resolves them through the activity.
                one_data_set.setColors(new int[]{R.color.tonality_green, R.color.tonality_gray, R.color.tonality_red}, activity);

                one_data_set.setStackLabels(new String[]{activity.getResources().getString(R.string.positive), activity.getResources().getString(R.string.neutral), activity.getResources().getString(R.string.negative)});

                boolean show_values = options.has("showvalues") && options.getString("showvalues").equals("true");

                one_data_set.setDrawValues(show_values);

                // Values are placed above the bars only when they are drawn at all.
                bar_chart.setDrawValueAboveBar(show_values);

                // The axis formatter reads names from the rows directly, since this chart builds
                // no label map.
                MyTonalityIAxisValueFormatter x_axis_formatter = new MyTonalityIAxisValueFormatter(dataVals);
                xAxis.setValueFormatter(x_axis_formatter);

                BarData barData = new BarData(one_data_set);
                barData.setHighlightEnabled(false);
                bar_chart.setData(barData);

                xAxis.setAxisMinimum(0f - 0.4f);
                barData.setBarWidth(0.8f);
                // One label per row, so each row's name can be shown.
                xAxis.setLabelCount(dataVals.size());
            }

            Graphs.refreshChart(v, bar_chart);

        } catch (JSONException err) {
            // could not parse JSON data
        }
    }

    /**
     * Linear search for the first exact match of a stripped name in the label map; returns its
     * index, or -1 when the name is absent or a read fails. Example: B in [A, B, C] gives 1.
     */
    private static int getSerieDataPointXValue(String formated_xname_without_tags, JSONArray sorted_unique_xdata_map){
        int serie_data_point_xvalue_id = -1; // -1 when the name is not in the map
        try {
            for (int z = 0; z < sorted_unique_xdata_map.length(); z++) {
                String compared_data = sorted_unique_xdata_map.getString(z);
                if (formated_xname_without_tags.equals(compared_data)) {
                    serie_data_point_xvalue_id = z;
                    break;
                }
            }
        }catch (JSONException err){
            // could not parse JSON
        }
        return serie_data_point_xvalue_id;
    }

    /**
     * Returns a fresh list of 39 palette colours in order, then overrides single positions from
     * the item's colormapping option. With serie_items given, a mapping name equal to series z's
     * raw seriesname sets colour z; otherwise it is compared with each pie entry's data. Unmatched
     * names change nothing, and a JSON error partway stops later overrides but keeps those already
     * made.
     */
    private static ArrayList<Integer> getColorArray(Activity activity, JSONObject options, JSONArray serie_items, ArrayList<PieEntry> entries) {
        ArrayList<Integer> colors = new ArrayList<>();

        colors.add(activity.getResources().getColor(R.color.graphs_color_1));
        colors.add(activity.getResources().getColor(R.color.graphs_color_2));
        colors.add(activity.getResources().getColor(R.color.graphs_color_3));
        colors.add(activity.getResources().getColor(R.color.graphs_color_4));
        colors.add(activity.getResources().getColor(R.color.graphs_color_5));
        colors.add(activity.getResources().getColor(R.color.graphs_color_6));
        colors.add(activity.getResources().getColor(R.color.graphs_color_7));
        colors.add(activity.getResources().getColor(R.color.graphs_color_8));
        colors.add(activity.getResources().getColor(R.color.graphs_color_9));
        colors.add(activity.getResources().getColor(R.color.graphs_color_10));
        colors.add(activity.getResources().getColor(R.color.graphs_color_11));
        colors.add(activity.getResources().getColor(R.color.graphs_color_12));
        colors.add(activity.getResources().getColor(R.color.graphs_color_13));
        colors.add(activity.getResources().getColor(R.color.graphs_color_14));
        colors.add(activity.getResources().getColor(R.color.graphs_color_15));
        colors.add(activity.getResources().getColor(R.color.graphs_color_16));
        colors.add(activity.getResources().getColor(R.color.graphs_color_17));
        colors.add(activity.getResources().getColor(R.color.graphs_color_18));
        colors.add(activity.getResources().getColor(R.color.graphs_color_19));
        colors.add(activity.getResources().getColor(R.color.graphs_color_20));
        colors.add(activity.getResources().getColor(R.color.graphs_color_21));
        colors.add(activity.getResources().getColor(R.color.graphs_color_22));
        colors.add(activity.getResources().getColor(R.color.graphs_color_23));
        colors.add(activity.getResources().getColor(R.color.graphs_color_24));
        colors.add(activity.getResources().getColor(R.color.graphs_color_25));
        colors.add(activity.getResources().getColor(R.color.graphs_color_26));
        colors.add(activity.getResources().getColor(R.color.graphs_color_27));
        colors.add(activity.getResources().getColor(R.color.graphs_color_28));
        colors.add(activity.getResources().getColor(R.color.graphs_color_29));
        colors.add(activity.getResources().getColor(R.color.graphs_color_30));
        colors.add(activity.getResources().getColor(R.color.graphs_color_31));
        colors.add(activity.getResources().getColor(R.color.graphs_color_32));
        colors.add(activity.getResources().getColor(R.color.graphs_color_33));
        colors.add(activity.getResources().getColor(R.color.graphs_color_34));
        colors.add(activity.getResources().getColor(R.color.graphs_color_35));
        colors.add(activity.getResources().getColor(R.color.graphs_color_36));
        colors.add(activity.getResources().getColor(R.color.graphs_color_37));
        colors.add(activity.getResources().getColor(R.color.graphs_color_38));
        colors.add(activity.getResources().getColor(R.color.graphs_color_39));

        try {

            if (options.has("colormapping")) {
                String color_mapping_string = options.getString("colormapping");
                JSONArray color_mapping = new JSONArray(color_mapping_string);

                for (int i = 0; i < color_mapping.length(); i++) {

                    // [{"name":"China","value":"95a7c6"},{"name":"Finland","value":"ca6178"},{"name":"Russia","value":"f1a004"}]

                    JSONObject mapping_item = color_mapping.getJSONObject(i);
                    String this_mapping_serie_name = mapping_item.getString("name");

                    if (serie_items != null) {
                        for (int z = 0; z < serie_items.length(); z++) {
                            String now_serie_name = serie_items.getJSONObject(z).getString("seriesname");

                            if (now_serie_name.equals(this_mapping_serie_name)) {
                                // The value is hex text without a leading hash, so # is prepended
                                // for Color.parseColor.
                                colors.set(z, Color.parseColor("#" + mapping_item.getString("value")));
                                break;
                            }
                        }
                    } else { // graph doesn't have series

                        for (int z = 0; z < entries.size(); z++) {
                            String now_serie_name = (String) entries.get(z).getData();

                            if (now_serie_name.equals(this_mapping_serie_name)) {
                                colors.set(z, Color.parseColor("#" + mapping_item.getString("value")));
                                break;
                            }
                        }

                    }
                }
            }
        } catch (JSONException err) {
            // could not parse JSON
        }

        return colors;
    }

    /**
     * Rounds half up to the given number of decimal places through BigDecimal; negative places
     * throw IllegalArgumentException.
     */
    static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // The BigDecimal holds the double's exact binary value, so a value stored just below a
        // half rounds down. Example: 31.25 stays 31.25, while 2.675, stored as slightly less,
        // gives 2.67.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Shared number text for axis labels and point values. The K branch reads the plain "#.00"
     * text, and its tail of separator plus two digits is what makes its fixed cut length line up.
     */
    static String getFormattedValue(float valueToFormat) {
        // df writes two decimals for every value, so s is the whole number followed by a separator
        // and two digits; only the K branch reads it.
        DecimalFormat df = new DecimalFormat("#.00"); // the desired format

        double dValue = valueToFormat;

        // decim drops trailing zeros and keeps at most two decimals: 12.0 gives 12 and 1234.567
        // gives 1234.57.
        DecimalFormat decim = new DecimalFormat("#.##");
        String s = df.format(dValue);


        // From 1,100,000 up, the value is shown in millions with one decimal, cut rather than
        // rounded: 1234567 gives "1.2M" and 10000000 gives "10M".
        if (valueToFormat >= 1100000) {
            // A locale's decimal comma, if any, is turned into a point before M is appended.
            s = decim.format(Math.floor(dValue / 100000) / 10).replace(",", ".") + "M";
        } else if (valueToFormat >= 999999) {
            // Values from 999999 up to just below 1100000 all read 1M.
            s = "1M";
        } else if (valueToFormat >= 100000) {
            // Cutting the last six characters removes three whole digits plus the separator and
            // two decimals: 123456 formats as 123456.00 and becomes 123K, and 999998 becomes 999K.
            s = s.substring(0, s.length() - 6) + "K";
        } else {
            // Below 100000, negatives included, the plain number is shown: 99999.5 reads 99999.5.
            s = decim.format(dValue);
        }

        return s;

    }

    /**
     * Returns a new JSONArray of the objects sorted by the string under sort_by_key, ignoring
     * case; reverse gives descending order. Collections.sort is stable, so equal names keep their
     * input order. If an element is not an object, collection stops there and the objects read so
     * far are returned unsorted.
     */
    static JSONArray sortJSONArrayAlphabetically(String sort_by_key, JSONArray array, final Boolean reverse) {
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < array.length(); i++) {
                jsons.add(array.getJSONObject(i));
            }

            Collections.sort(jsons, new Comparator<JSONObject>() {
                public int compare(JSONObject one_data_item, JSONObject another_data_item) {

                    int return_value = 0;
                    try {
                        // A comparison involving an object without the key returns 0. Example: b,
                        // C, a sort to a, b, C, or C, b, a with reverse.
                        String lhsName = one_data_item.getString(sort_by_key);
                        String rhsName = another_data_item.getString(sort_by_key);

                        if (reverse) {
                            return_value = rhsName.compareToIgnoreCase(lhsName);
                        } else {
                            return_value = lhsName.compareToIgnoreCase(rhsName);
                        }
                    } catch (JSONException err) {
                        // could not parse JSON data
                    }
                    return return_value;
                }
            });

        } catch (JSONException err) {
            // could not parse JSON data
        }

        return new JSONArray(jsons);
    }

    /**
     * Same shape as the alphabetical sort but compares getInt of numeric_value_key; reverse gives
     * the largest first. Example: 5, 9, 2 give 9, 5, 2 with reverse and 2, 5, 9 without.
     */
    static JSONArray sortJSONArrayNumerically(JSONArray array, final String numeric_value_key, final Boolean reverse) {
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < array.length(); i++) {
                jsons.add(array.getJSONObject(i));
            }

            Collections.sort(jsons, new Comparator<JSONObject>() {
                public int compare(JSONObject one_data_item, JSONObject another_data_item) {

                    int return_value = 0;
                    try {
                        // getInt also accepts numeric text such as 12; a row without the key, or
                        // with text that is not a number, makes the comparison return 0.
                        int lhsValue = one_data_item.getInt(numeric_value_key);
                        int rhsValue = another_data_item.getInt(numeric_value_key);

                        if (reverse) {
                            return_value = Integer.compare(rhsValue, lhsValue);
                        } else {
                            return_value = Integer.compare(lhsValue, rhsValue);
                        }
                    } catch (JSONException err) {
                        // could not parse JSON data
                    }
                    return return_value;
                }
            });

        } catch (JSONException err) {
            // could not parse JSON data
        }

        return new JSONArray(jsons);
    }

}
