/*
 * Checks the screen that SplashActivity leads to. The language saved in the LETASTATION
 * preferences is applied both to LanguageService and to the app resources' locale, and the login
 * button is enabled only while both input fields have text. TestApp.launch supplies the resulting
 * AuthorizationActivity.
 */
package welnemex.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launchAppliesTheSavedLanguageAndShowsTheLoginForm() {
        // commit writes synchronously, so the value is stored before the launch reads it.
        context.getSharedPreferences("LETASTATION", Context.MODE_PRIVATE).edit().putString("language", "lv").commit();
        AuthorizationActivity auth = TestApp.launch(new Intent(context, SplashActivity.class));
        // The saved id shows both in LanguageService and in the resources' configuration.
        assertEquals("lv", LanguageService.getInstance().current_language_id);
        assertEquals("lv", context.getResources().getConfiguration().locale.getLanguage());
        // A fresh launch shows the form, not the second login page.
        assertEquals(View.VISIBLE, auth.findViewById(R.id.form).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.secondary_login_page_wrapper).getVisibility());
    }

    @Test
    public void loginButtonIsEnabledOnlyWithBothFieldsFilled() {
        AuthorizationActivity auth = TestApp.launch(new Intent(context, SplashActivity.class));
        View login = auth.findViewById(R.id.login_button);
        assertFalse(login.isEnabled());
        TestApp.type(auth, R.id.username, TestApp.USER);
        assertFalse(login.isEnabled());
        TestApp.type(auth, R.id.password, TestApp.PASSWORD);
        assertTrue(login.isEnabled());
        // Emptying either field disables the button again.
        TestApp.type(auth, R.id.username, "");
        assertFalse(login.isEnabled());
    }
}
