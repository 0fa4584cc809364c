/*
 * Callbacks a date picker reports to: a chosen date or a clear request, each with the calling
 * view's id.
 */
package welnemex.station;

import android.widget.DatePicker;

public interface CustomDatepickerInterface {

    public void onDateSet(DatePicker view, int year, int month, int day, int calling_view_id);

    public void onDateClear(int calling_view_id);

}
