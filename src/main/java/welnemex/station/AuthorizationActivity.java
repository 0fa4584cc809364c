/*
 * Drives the login screen: at start it either shows the form, logs in again with saved
 * credentials, or goes straight to the main screen using stored cookies. A manual login posts user
 * and pass to the station API. A reply of "1" leads to fetching the configuration, filling the
 * profile header from the customer name, and showing a second screen with a language picker.
 * Proceeding can persist the remember flag, the credentials and the cookie store as JSON in shared
 * preferences, then sets the language and opens MainActivity. Preferences, the cookie manager and
 * the API URL come from the GlobalsService singleton. Every request uses the same queue tag, so
 * each new call cancels whatever is still pending.
 */
package welnemex.station;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its three buttons and for spinner selections. The selection callbacks do
 * nothing, so the chosen language is only read when proceeding.
 */
public class AuthorizationActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private FragmentManager fragmentManager = getSupportFragmentManager();
    private NotificationFragment fragment_notification;
    /**
     * Results of the last validateForm run; both start false in onCreate and are recomputed on
     * every keystroke.
     */
    Boolean username_valid, password_valid;
    /**
     * Static, so it is shared by every instance. It is set true on a successful login, on a
     * start-up with stored cookies, and on the offline fallback; logout resets it to false.
     */
    public static boolean userIsAuthenticated;
    private GlobalsService globalsService = GlobalsService.getInstance();
    private LanguageService languageService = LanguageService.getInstance();

    /**
     * Passed to goToMainActivity from the inner listeners, where plain this would mean the
     * listener object.
     */
    private AuthorizationActivity dis = this;

    View view_loader_authorization;

    View view_activity_authorization_wrapper = null;
    EditText view_username=null;
    EditText view_password=null;
    Button view_login_button=null;
    /**
     * Credentials of the latest login attempt. getParams reads them when Volley builds the POST
     * body, and proceed writes them to preferences.
     */
    String username = null;
    String password = null;
    Spinner spinner;
    ArrayAdapter<LanguageItem> adapter;
    /**
     * Copied from the "fresh_login" intent extra; it chooses a silent re-login over a cookie-only
     * start-up.
     */
    boolean do_fresh_login = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);

        username_valid = password_valid = false;

        fragment_notification = (NotificationFragment) fragmentManager.findFragmentById(R.id.fragment_notification);
        view_activity_authorization_wrapper = findViewById(R.id.activity_authorization_wrapper);
        view_username = findViewById(R.id.username);
        view_password = findViewById(R.id.password);
        view_login_button = findViewById(R.id.login_button);

        view_loader_authorization = findViewById(R.id.loader_authorization);

        view_login_button.setOnClickListener(this);
        findViewById(R.id.proceed_button).setOnClickListener(this);
        findViewById(R.id.logout_button).setOnClickListener(this);

        // A press anywhere on the background hides the keyboard and takes focus from both fields.
        // Returning true consumes the touch.
        view_activity_authorization_wrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( event.getAction() ==  MotionEvent.ACTION_DOWN ) {
                    InputMethodManager imm = (InputMethodManager) AuthorizationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if ( imm != null ) {
                        imm.hideSoftInputFromWindow(AuthorizationActivity.this.view_activity_authorization_wrapper.getWindowToken(), 0);

                        AuthorizationActivity.this.view_username.clearFocus();
                        AuthorizationActivity.this.view_password.clearFocus();
                    }
                }

                return true;
            }
        });

        // Revalidating on every change keeps the login button enabled only while both fields are
        // non-empty.
        view_username.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                AuthorizationActivity.this.validateForm();
            }
        });

        view_password.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                AuthorizationActivity.this.validateForm();
            }
        });

        // The keyboard's Go action on the password field starts the same manual login as the
        // button, login(false, false).
        view_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    AuthorizationActivity.this.login(false, false);
                    handled = true;
                }
                return handled;
            }
        });

        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {
            // Logout runs before the remember_me check below. It removes that key, so getString
            // returns "default" and the form is shown rather than an automatic login.
            if ( extras.getBoolean("logout") ) {
                this.logout();
            }
            // Only a true extra is copied, so do_fresh_login stays false when the extra is absent
            // or false.
            if ( extras.getBoolean("fresh_login") ) {
                do_fresh_login = extras.getBoolean("fresh_login");
            }
        }
        // Three start-up paths. With no saved remember_me, the form is shown and the loader
        // hidden. A fresh login re-authenticates with the saved credentials and saves the new
        // cookies. Otherwise the saved cookies are restored and the main screen opens without any
        // network call.
        if ( globalsService.sharedPreferences.getString("remember_me", "default").equals("default") ) {
            view_loader_authorization.setVisibility(View.INVISIBLE);
        } else if ( do_fresh_login ) {
            this.login(true,true);
        } else {
            this.userIsAuthenticated = true;
            this.setCookieFromSharedPreferencesToCookieManager();
            globalsService.goToMainActivity(dis);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only when both fields hold at least one character, and enables the button to
     * match. For example, "a" and "" give false and leave the button disabled.
     */
    public Boolean validateForm() {
        int username_length = view_username.getText().toString().length();
        if ( username_length > 0 ) {
            username_valid = true;
        } else {
            username_valid = false;
        }

        int password_length = view_password.getText().toString().length();
        if ( password_length > 0 ) {
            password_valid = true;
        } else {
            password_valid = false;
        }

        if ( username_valid && password_valid ) {
            view_login_button.setEnabled(true);
            return true;
        } else {
            view_login_button.setEnabled(false);
            return false;
        }
    }

    /**
     * Restores the normal field backgrounds; login calls it before each attempt so an earlier
     * error style does not linger.
     */
    public void setFormValid() {
        view_username.setBackground(getResources().getDrawable(R.drawable.edittext_white_rounded));
        view_password.setBackground(getResources().getDrawable(R.drawable.edittext_white_rounded));
    }

    /**
     * Marks both fields with the error background after the server rejects the credentials.
     */
    public void setFormInvalid() {
        view_username.setBackground(getResources().getDrawable(R.drawable.edittext_white_rounded_error));
        view_password.setBackground(getResources().getDrawable(R.drawable.edittext_white_rounded_error));
    }

    /**
     * With skip_secondary_login_screen true, the credentials come from preferences
     * ("username_not_set" and "password_not_set" when absent), and success goes straight to the
     * main screen. With it false, the credentials come from the fields, and success fetches the
     * configuration first. force_save_login_cookies has an effect only on the skip path.
     */
    public void login(final Boolean skip_secondary_login_screen, final boolean force_save_login_cookies){

        /*
         * hide keyboard
         */
        InputMethodManager imm = (InputMethodManager) AuthorizationActivity.this.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view_activity_authorization_wrapper.getWindowToken(), 0);
        }

        // Clears the previous failure and network messages so only the outcome of this attempt is
        // shown.
        fragment_notification.removeNotificationById("authorization_failed");
        fragment_notification.removeNetworkErrors();
        this.setFormValid();

        // Cancel in-request API calls here (if any)
        ApplicationController.getInstance().cancelPendingRequests("My Tag");
        // The form stays hidden behind the loader until a response or error handler shows it again
        // or moves on.
        findViewById(R.id.form).setVisibility(View.GONE);
        view_loader_authorization.setVisibility(View.VISIBLE);

        if ( skip_secondary_login_screen == true ) {
            this.username = globalsService.sharedPreferences.getString("username", "username_not_set");
            this.password = globalsService.sharedPreferences.getString("password", "password_not_set");
        } else {
            this.username = view_username.getText().toString();
            this.password = view_password.getText().toString();
        }

        // POST to the login action; the body comes from getParams below.
        StringRequest req = new StringRequest(Request.Method.POST, globalsService.station_api_url+"?act=login",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Only the exact body "1" counts as success. Any other text, including "1"
                        // with surrounding whitespace, takes the failure branch.
                        if ( response.equals("1") ) {
                            AuthorizationActivity.this.userIsAuthenticated = true;

                            // On the automatic path the cookies the server just set can be saved,
                            // so the next cookie-only start-up uses them.
                            if ( skip_secondary_login_screen == true ) {
                                if ( force_save_login_cookies ) {
                                    saveLoginCookiesToSharedPreferences();
                                }
                                globalsService.goToMainActivity(dis);
                            } else {
                                // The manual path needs the configuration before it can show the
                                // second screen.
                                AuthorizationActivity.this.getConfigurationData();
                            }
                        } else {
                            view_loader_authorization.setVisibility(View.GONE);
                            findViewById(R.id.form).setVisibility(View.VISIBLE);

                            AuthorizationActivity.this.setFormInvalid();

                            fragment_notification.setNotification(
                                    "authorization_failed",
                                    "error",
                                    getResources().getString(R.string.authorization_failed)
                            );
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        if ( skip_secondary_login_screen == true ) {
                            globalsService.offline_mode = true;
                            AuthorizationActivity.this.userIsAuthenticated = true;
                            setCookieFromSharedPreferencesToCookieManager();
                            globalsService.goToMainActivity(dis);
                        } else {
                            findViewById(R.id.form).setVisibility(View.VISIBLE);
                            view_loader_authorization.setVisibility(View.GONE);
                            fragment_notification.notifyAboutNetworkError(error);
                        }
                    }
                }
        ) {
            // Sends an empty header map, so no extra headers are added to the request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new LinkedHashMap<String, String>();
            }

            // Volley calls this while building the body, so it reads the username and password
            // fields as they are at send time.
            @Override
            protected Map<String, String> getParams() {
                // the POST parameters:
                Map<String, String> params = new HashMap<String, String>();
                params.put("user", AuthorizationActivity.this.username);
                params.put("pass", AuthorizationActivity.this.password);
                return params;
            }

        };
        // Queued under the same tag that login and getConfigurationData cancel before their own
        // requests.
        req.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(req,"My Tag");
    }

    /**
     * Reads the JSON written by proceed and saveLoginCookiesToSharedPreferences, in the form
     * {"cookies":[{"cookie_as_string":...}]}, and puts each cookie back into the shared cookie
     * store. If nothing was saved, "default" fails to parse as JSON, the exception is printed and
     * no cookies are added.
     */
    public void setCookieFromSharedPreferencesToCookieManager() {
        try {
            JSONObject object = null;
            String cookieHolderObjectString = globalsService.sharedPreferences.getString("cookiesHolderObjectString", "default");
            object = new JSONObject(cookieHolderObjectString);
            JSONArray cookies = object.getJSONArray("cookies");
            for (int i = 0; i < cookies.length(); i++) {
                JSONObject indexed_cookie = cookies.getJSONObject(i);

                String cookie_as_string = indexed_cookie.getString("cookie_as_string");

                // Each cookie is handled in its own try, so one bad entry is skipped without
                // stopping the rest of the loop.
                try {
                    URI uri = new URI(globalsService.station_domain);
                    List<HttpCookie> cookies_to_be_added = HttpCookie.parse(cookie_as_string);
                    // HttpCookie.parse can yield several cookies from one string; only the first
                    // is kept. Its domain and path are forced to the station domain and "/" before
                    // it is added under that domain's URI.
                    HttpCookie cookie_for_add = cookies_to_be_added.get(0);
                    cookie_for_add.setDomain(globalsService.station_domain);
                    cookie_for_add.setPath("/");
                    globalsService.cookie_manager.getCookieStore().add(uri, cookie_for_add);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the configuration with a GET. On success it stores the raw JSON under
     * "configuration", fills the profile from customername when present, hides the loader and
     * opens the second screen.
     */
    public void getConfigurationData() {
        fragment_notification.removeNetworkErrors();
        // Cancel in-request API calls here (if any)
        ApplicationController.getInstance().cancelPendingRequests("My Tag");

        StringRequest req = new StringRequest(Request.Method.GET, globalsService.station_api_url+"?act=get&obj=configuration",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object;
                            object = new JSONObject(response);
                            System.out.println(object.toString(2));
                            SharedPreferences.Editor editor = globalsService.sharedPreferences.edit();
                            editor.putString("configuration", response);
                            // commit writes synchronously, so the configuration is stored before
                            // the screen changes.
                            editor.commit();
                            if ( object.has("customername") ) {
                                AuthorizationActivity.this.setUserData(object.getString("customername"));
                            }

                            view_loader_authorization.setVisibility(View.GONE);

                            // The form is still hidden from login; openSecondaryLoginScreen also
                            // hides its wrapper and shows the second page.
                            AuthorizationActivity.this.openSecondaryLoginScreen();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed configuration request puts the user back on the form with the
                        // network error, although the login itself succeeded.
                        findViewById(R.id.form).setVisibility(View.VISIBLE);
                        view_loader_authorization.setVisibility(View.GONE);
                        fragment_notification.notifyAboutNetworkError(error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new LinkedHashMap<String, String>();
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }

        };
        req.setRetryPolicy(globalsService.getRetryPolicy());
        ApplicationController.getInstance().addToRequestQueue(req,"My Tag");
    }

    /**
     * Builds initials from the first letters of the first two non-empty words, upper-cased. "anna
     * maria  smith" gives "AM". An empty name gives "NS" and "Name Surname". It shows both values
     * and saves them to preferences.
     */
    public void setUserData(String customername) {
        String initials = "NS";
        if ( customername.length() > 0 ) {
            initials = "";
            String[] splitName = customername.split(" ");
            int counter = 0;
            for (String namePart : splitName) {
                // repeated or leading spaces leave empty parts
                if ( namePart.isEmpty() ) {
                    continue;
                }
                // counter counts only non-empty parts, so a third word such as "smith" is counted
                // but adds no letter.
                if ( counter < 2 ) {
                    initials = initials + namePart.toUpperCase().charAt(0);
                }
                counter++;
            }
        } else {
            customername = "Name Surname";
        }


        ((TextView)findViewById(R.id.profile_front_initials)).setText(initials);
        ((TextView)findViewById(R.id.profile_front_full_name)).setText(customername);

        SharedPreferences.Editor editor = globalsService.sharedPreferences.edit();
        editor.putString("user_initials", initials);
        editor.putString("user_customername", customername);
        editor.commit();
    }

    /**
     * Fills the spinner with the available languages and preselects the one matching
     * current_language_id. It then swaps the form wrapper for the second page.
     */
    public void openSecondaryLoginScreen() {
        spinner = findViewById(R.id.spinner_languages);
        adapter = new ArrayAdapter<LanguageItem>(this.getApplicationContext(), R.layout.spinner, languageService.languages);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        this.spinner.setAdapter(adapter);

        LanguageItem selectedLanguage = null;
        for (LanguageItem language : languageService.languages) {
            if ( language.getId().equals(languageService.current_language_id) ) {
                selectedLanguage = language;
                break;
            }
        }

        // getPosition looks the item up in the adapter's list, which is the same list searched
        // above.
        int spinnerPosition = adapter.getPosition(selectedLanguage);
        spinner.setSelection(spinnerPosition);
        spinner.setOnItemSelectedListener(this);

        findViewById(R.id.form_wrapper).setVisibility(View.GONE);
        findViewById(R.id.secondary_login_page_wrapper).setVisibility(View.VISIBLE);
    }

    /**
     * proceed reads the spinner, which is only set up by openSecondaryLoginScreen, so it expects
     * that screen to be showing. When remember me is checked it stores the flag, the credentials
     * and the cookies. It then applies the chosen language through setLanguage, passing
     * MainActivity.class.
     */
    public void proceed() {
        CheckBox remember_me_view = findViewById(R.id.remember_me);
        if(remember_me_view.isChecked()) {
            SharedPreferences.Editor editor = globalsService.sharedPreferences.edit();
            editor.putString("remember_me", "true");
            editor.putString("username", this.username);
            editor.putString("password", this.password);
            List<HttpCookie> cookies = globalsService.cookie_manager.getCookieStore().getCookies();
            JSONObject cookieHolderObject = new JSONObject();
            JSONArray cookieArray = new JSONArray();
            JSONObject indexed_cookie;
            try {
                for (int index = 0; index < cookies.size(); index++) {
                    HttpCookie cookie = cookies.get(index);
                    indexed_cookie = new JSONObject();
                    indexed_cookie.put("cookie_as_string", cookie.toString());
                    cookieArray.put(index, indexed_cookie);
                }
                cookieHolderObject.put("cookies", cookieArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON is written even if an exception stopped the loop early, in which case it
            // may hold only the cookies serialised so far.
            editor.putString("cookiesHolderObjectString", cookieHolderObject.toString());
            editor.commit();

            // Writes the same preference key again from the current cookie store; commit has
            // already run, so this second write replaces the first.
            saveLoginCookiesToSharedPreferences();
        }

        LanguageItem selected_language = (LanguageItem) spinner.getSelectedItem();
        languageService.setLanguage(selected_language.getId(), this, MainActivity.class);
    }

    /**
     * Serialises every cookie in the store through toString into the format that
     * setCookieFromSharedPreferencesToCookieManager parses, replacing any earlier value.
     */
    public void saveLoginCookiesToSharedPreferences() {
        SharedPreferences.Editor editor = globalsService.sharedPreferences.edit();
        List<HttpCookie> cookies = globalsService.cookie_manager.getCookieStore().getCookies();
        JSONObject cookieHolderObject = new JSONObject();
        JSONArray cookieArray = new JSONArray();
        JSONObject indexed_cookie;
        try {
            for (int index = 0; index < cookies.size(); index++) {
                HttpCookie cookie = cookies.get(index);
                indexed_cookie = new JSONObject();
                indexed_cookie.put("cookie_as_string", cookie.toString());
                cookieArray.put(index, indexed_cookie);
            }
            cookieHolderObject.put("cookies", cookieArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.putString("cookiesHolderObjectString", cookieHolderObject.toString());
        editor.commit();
    }

    /**
     * Clears the cookie store and removes only remember_me, so the next start shows the form; the
     * saved username and password keys are left in place. Emptying the fields fires the text
     * watchers, which disable the login button.
     */
    public void logout() {
        globalsService.cookie_manager.getCookieStore().removeAll();
        SharedPreferences.Editor editor = globalsService.sharedPreferences.edit();
        editor.remove("remember_me");
        editor.commit();
        view_username.setText("");
        view_password.setText("");
        AuthorizationActivity.userIsAuthenticated = false;

        // Returns the view hierarchy to the plain form, whichever screen was showing.
        findViewById(R.id.secondary_login_page_wrapper).setVisibility(View.GONE);
        findViewById(R.id.form_wrapper).setVisibility(View.VISIBLE);
        findViewById(R.id.form).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The flag is always false, so the back key is consumed here and never reaches the default
        // handling.
        Boolean backPressedIsEnabled = false;
        if ( backPressedIsEnabled ) {
            super.onBackPressed();
        }
    }

    // Handle button clicks
    @Override
    public void onClick(View v) {
        // Dispatches by view id to the three buttons registered in onCreate.
        switch(v.getId()) {
            case R.id.login_button:
                this.login(false, false);
                break;
            case R.id.logout_button:
                this.logout();
                break;
            case R.id.proceed_button:
                this.proceed();
                break;
        }
    }

    // Handle checkbox clicks.
    public void onCheckboxClicked(View v) {

    }

    /**
     * Selection changes are ignored here; proceed reads the spinner's selected item directly.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
