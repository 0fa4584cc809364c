/*
 * Startup activity that applies the saved UI language, records a deep-linked article from the
 * launch URI in shared preferences, and passes the intent to the messaging service. It then starts
 * AuthorizationActivity and finishes, so it does not stay in the back stack.
 */
package welnemex.station;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import welnemex.station.services.FirebaseCloudMessagingService;

public class SplashActivity extends AppCompatActivity {
    private GlobalsService globalsService = GlobalsService.getInstance();
    private LanguageService languageService = LanguageService.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared preferences are stored on the global singleton, where other classes read them.
        globalsService.sharedPreferences =
                getSharedPreferences("LETASTATION", MODE_PRIVATE);
        // "default" is the fallback that marks that no language was saved.
        String language_id = globalsService.sharedPreferences.getString("language", "default");

        // Use the current language when none has been saved in settings
        if (language_id.equals("default")) {
            languageService.setLanguage(languageService.current_language_id, this, null);
        } else {
            languageService.setLanguage(language_id, this, null);
        }

        // Handle deeplinking to open detail page
        Uri data = this.getIntent().getData();
        if (data != null) {
            SharedPreferences.Editor editor =
                    globalsService.sharedPreferences.edit();

            Utils.log("", data + "");
            // Only the text between the first and second '#' is used as the id.
            String[] path = data.toString().split("#");
            if (path.length > 1) {
                String short_id = path[1];
                // Accepts digits, optionally followed by '@' and more digits. "#123@7" gives
                // article "123" and database "7"; "#123" gives only the article.
                if (short_id.matches("[0-9]+(@[0-9]+)?")) {
                    String article_id = short_id;
                    editor.putString("deep_link_action", "open_monitoring_detail");
                    if (short_id.contains("@")) {
                        String[] item_id_information = short_id.split("@");
                        article_id = item_id_information[0];
                        String database_id = item_id_information[1];
                        editor.putString("deep_link_database_id", database_id);
                    }
                    editor.putString("deep_link_article_id", article_id);
                    // commit() writes synchronously, so the keys are stored before the next
                    // activity is started.
                    editor.commit();
                }
            }
        }

        FirebaseCloudMessagingService.checkIfIntentHasFirebaseReceivedData(this, getIntent());
        Intent authorization_intent = new Intent(this, AuthorizationActivity.class);
        startActivity(authorization_intent);
        finish();
    }
}
