package welnemex.station;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class Utils {
    public static void log(String tag, String message) {
        Log.d(GlobalsService.APP_NAME + " " + tag, message);
    }

    /**
     * A random id made on the first call and kept in the app's preferences, so every run of the
     * app reports the same one.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("LETASTATION", Context.MODE_PRIVATE);
        String device_id = preferences.getString("device_id", null);
        if (device_id == null) {
            device_id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", device_id).apply();
        }
        return device_id;
    }
}
