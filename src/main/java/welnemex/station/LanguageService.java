/*
 * Singleton holding the fixed list of selectable languages and the current language code, and
 * switching the app's locale. setLanguage lowercases the code and, only when it differs from the
 * configuration's locale string, updates the resources, saves it under "language" in shared
 * preferences and records it. Either way, a non-null activity class is then started and the
 * calling activity finished so screens reinflate in the new language.
 */
package welnemex.station;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageService {

    private static LanguageService instance = null;
    // external references
    private GlobalsService globalsService = GlobalsService.getInstance();
    // variables
    ArrayList<LanguageItem> languages;
    /**
     * Starts as "en" and changes only through setLanguage; it is not read back from preferences
     * here.
     */
    String current_language_id = "en";

    public static LanguageService getInstance() {
        if (instance == null) {
            instance = new LanguageService();
        }
        return instance;
    }

    private LanguageService() {
        // set available languages
        languages = new ArrayList<LanguageItem>();
        languages.add(new LanguageItem("lv", "Valoda (Latviešu)"));
        languages.add(new LanguageItem("lt", "Kalba (Lietuviu)"));
        languages.add(new LanguageItem("et", "Keeled (Eesti)"));
        languages.add(new LanguageItem("en", "Language (English)")); // Language (English)
        languages.add(new LanguageItem("ru", "Язык (Русский)")); // Русский
    }

    void setLanguage(String language_id, Activity activity, Class<? extends Activity> activityClass) {
        // Lowercasing makes "LV" match a locale string of "lv"; a locale such as en_US prints
        // "en_US", so passing "en" still counts as a change.
        language_id = language_id.toLowerCase();

        Resources resources = activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (!language_id.equals(configuration.locale.toString())) {
            configuration.setLocale(new Locale(language_id));
            resources.updateConfiguration(configuration, displayMetrics);
            // update sharedPrefs
            SharedPreferences.Editor editor = globalsService.sharedPreferences.edit();
            editor.putString("language", language_id);
            // commit writes synchronously, so the choice is stored before the activity restarts
            // below.
            editor.commit();
            current_language_id = language_id;
        }
        // not only on needed language
        if (activityClass != null) {
            activity.startActivity(new Intent(activity, activityClass));
            activity.finish();
        }
    }
}
