/*
 * Callbacks for a host that handles checkbox clicks by list type and keeps per-row state as a
 * JSONArray.
 */
package welnemex.station;

import android.view.View;

import org.json.JSONArray;

public interface CustomCheckableListInterface {

    public void onCheckableListCheckboxClick(View v, String list_type);

    // SETTER
    void setRowStateHolder(JSONArray row_state_holder_array);

    // GETTER
    JSONArray getRowStateHolder();

}
