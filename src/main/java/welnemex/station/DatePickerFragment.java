/*
 * Builds a system date picker dialog for a target fragment, which must implement
 * CustomDatepickerInterface. onCreate reads the optional initial_date and calling_view_id
 * arguments. onCreateDialog then pre-selects that date, or today when it is absent or empty. It
 * forwards either the picked date or a clear request to the target, each tagged with
 * calling_view_id so one target can serve several date fields.
 */
package welnemex.station;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    /**
     * Stays 0 when the argument is missing; it is passed back unchanged so the target can tell
     * which field opened the picker.
     */
    int calling_view_id;
    /**
     * Null or empty means the picker opens on today's date.
     */
    String initial_date = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if(getArguments().containsKey("initial_date")) {
                initial_date = getArguments().getString("initial_date");
            }

            if(getArguments().containsKey("calling_view_id")) {
                calling_view_id = getArguments().getInt("calling_view_id");
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The month arrives zero-based from the dialog and is passed on unchanged. The caller must
        // set a target fragment, or this call fails on null.
        android.app.DatePickerDialog.OnDateSetListener ondate = new android.app.DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int month, int day) {
                ((CustomDatepickerInterface) getTargetFragment()).onDateSet(view, year, month, day, calling_view_id);
            }
        };

        // Use the current date as the default date in the picker
        int year;
        int month;
        int day;

        // Если есть готового дата, то предустановим ее
        if(initial_date == null || initial_date.equals("")) {

            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

        } else {
            // Expects year, month and day separated by dashes. Fewer than three parts or a
            // non-numeric part throws, and any parts after the day are ignored. For example, a
            // month part "03" gives 3 - 1 = 2, Calendar's index for March.
            String[] separated = initial_date.split("-");

            year = Integer.parseInt(separated[0]);
            month = Integer.parseInt(separated[1]) - 1; // -1 because of JANUARY = 0
            day = Integer.parseInt(separated[2]);
        }

        // Date picker with a neutral button for clearing the date
        android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(getActivity(), ondate, year, month, day);

        // The neutral button reports a clear instead of a date and, like the other dialog buttons,
        // also dismisses the dialog.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((CustomDatepickerInterface) getTargetFragment()).onDateClear(calling_view_id);
            }
        });

        return datePickerDialog;
    }

}
