/*
 * Handles Firebase Cloud Messaging callbacks: a new token is saved in the global shared
 * preferences, and a data message becomes a notification whose tap intent carries the article and
 * database ids as a JSON string. When an activity later receives that intent,
 * checkIfIntentHasFirebaseReceivedData copies the JSON into the "LETASTATION" preferences under
 * ACTION_OPEN_MONITORING_LIST_ITEM. updateFirebaseTokenOnServerSide sends the saved token and the
 * device id to the station API through Volley, and startFirebaseTokenUpdateCycle repeats that send
 * every hour. Until onNewToken has stored a token, the token parameter is sent empty.
 */
package welnemex.station.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import welnemex.station.ApplicationController;
import welnemex.station.AuthorizationActivity;
import welnemex.station.GlobalsService;
import welnemex.station.MainActivity;
import welnemex.station.R;
import welnemex.station.SplashActivity;
import welnemex.station.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseCloudMessagingService extends FirebaseMessagingService {
    private static final String TAG = GlobalsService.APP_NAME + " | " + FirebaseCloudMessagingService.class.getSimpleName();

    /**
     * Used both to create the channel and by the notification builder, so the two must stay equal
     * for the notification to land in this channel on Android 8 and later.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "welnemex.station.fcm_notification_channel";
    private static final String NOTIFICATION_CHANNEL_NAME = "STATION Firebase Cloud Messaging notification channel";
    private static final String NOTIFICATION_CHANNEL_DESCRIPTION = "This is a channel to receive firebase cloud messages for STATION application.";
    /**
     * The id is fixed, so each new message replaces the notification still on screen instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    public static final String FIREBASE_TOKEN = "firebase_token";
    public static final String FIREBASE_RECEIVED_DATA = "firebaseReceivedData";
    private static final String NOTIFICATION_TITLE = "title";
    private static final String NOTIFICATION_BODY = "body";
    public static final String DATABASE_ID = "database_id";
    /**
     * Key read from the incoming data payload; DATABASE_ID holds the same string and is the key
     * used inside the JSON extra.
     */
    private static final String NOTIFICATION_DATABASE_ID = "database_id";
    public static final String ACTION_OPEN_MONITORING_LIST_ITEM = "action_open_monitoring_list_item";
    public static final String ARTICLE_ID = "article_id";
    private static final String NOTIFICATION_ARTICLE_ID = "article_id";

    @Override
    public void onNewToken(String token) {
        Utils.log("", "onNewToken");
        // commit writes synchronously, so getFirebaseToken sees the new token as soon as this
        // returns.
        SharedPreferences.Editor editor = GlobalsService.getInstance().sharedPreferences.edit();
        editor.putString(FIREBASE_TOKEN, token);
        editor.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Empty defaults mean a message with no data map still posts a notification, with empty
        // title, body and ids.
        String notificationTitle = "";
        String notificationBody = "";
        String notificationArticleId = "";
        String notificationDatabaseId = "";

        // Only the data map is read; any notification payload in the message is not used for the
        // title or body.
        if (remoteMessage.getData().size() > 0) {
            try {
                Map<String, String> params = remoteMessage.getData();
                // If any of the four keys is absent, get returns null and toString throws; the
                // catch then returns and no notification is posted.
                notificationTitle = params.get(NOTIFICATION_TITLE).toString();
                notificationBody = params.get(NOTIFICATION_BODY).toString();
                notificationArticleId = params.get(NOTIFICATION_ARTICLE_ID).toString();
                notificationDatabaseId = params.get(NOTIFICATION_DATABASE_ID).toString();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Channels exist only from API 26; the channel is created on every message with the
            // same id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel androidChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                androidChannel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);
                androidChannel.enableLights(true);
                androidChannel.setLightColor(Color.RED);
                androidChannel.setVibrationPattern(new long[]{0, 500});
                androidChannel.enableVibration(true);
                // Raising the importance before createNotificationChannel means the channel is
                // created at high importance rather than the default passed to the constructor.
                androidChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);

                notificationManager.createNotificationChannel(androidChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            builder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MAX)
                    .setVibrate(new long[]{0, 500})
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationBody);

            Intent intent;

            // open MainActivity directly when the user is authenticated, otherwise go through SplashActivity
            if (AuthorizationActivity.userIsAuthenticated) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, SplashActivity.class);
            }

            // attach the received article and database ids
            JSONObject dataReceived = new JSONObject();
            try {
                dataReceived.put(ARTICLE_ID, notificationArticleId);
                dataReceived.put(DATABASE_ID, notificationDatabaseId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The extra is a JSON string such as {"article_id":"42","database_id":"7"}, read back
            // by checkIfIntentHasFirebaseReceivedData.
            intent.putExtra(FIREBASE_RECEIVED_DATA, dataReceived.toString());
            // A timestamp action makes each intent differ, so PendingIntent.getActivity with
            // request code 0 yields a new pending intent with the current extras instead of
            // matching an earlier one whose extras would be reused.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, 0));

            notificationManager.notify(NOTIFICATION_ID, builder.build());

        }
    }


    /**
     * Saves the JSON extra for later handling; it returns without writing when the intent has no
     * extras or lacks the FIREBASE_RECEIVED_DATA key.
     */
    public static void checkIfIntentHasFirebaseReceivedData(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            // do nothing
            return;
        }
        String dataReceivedFromFirebase = bundle.getString(FIREBASE_RECEIVED_DATA);

        if (dataReceivedFromFirebase == null) {
            // do nothing
            return;
        }

        // Whatever reads this value must use the same file name and the
        // ACTION_OPEN_MONITORING_LIST_ITEM key.
        SharedPreferences extraSharedPreferences = context.getSharedPreferences("LETASTATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = extraSharedPreferences.edit();
        editor.putString(ACTION_OPEN_MONITORING_LIST_ITEM, dataReceivedFromFirebase);
        editor.commit();
    }

    /**
     * Returns null until onNewToken has stored a token.
     */
    public static String getFirebaseToken() {
        return GlobalsService.getInstance().sharedPreferences.getString(FIREBASE_TOKEN, null);
    }

    /**
     * The parameters start with "&" because they follow "?obj=app_token", giving for example
     * url?obj=app_token&app_device_id=D&app_android_token=T.
     */
    public static void updateFirebaseTokenOnServerSide(Context context) {
        Utils.log(TAG, "updateFirebaseTokenOnServerSide");
        String stationURLParams = "";
        stationURLParams += "&app_device_id=" + Utils.getDeviceId(context);
        String app_android_token = getFirebaseToken();

        // check if notifications are enabled
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            app_android_token = null;
        }

        if (app_android_token != null) {
            stationURLParams += "&app_android_token=" + app_android_token;
        } else {
            stationURLParams += "&app_android_token=";
        }

        Utils.log(TAG, "URL: " + GlobalsService.getInstance().station_api_url + "?obj=app_token");

        // The request is asynchronous; both the response and any error are only logged, with no
        // retry beyond the shared retry policy.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                GlobalsService.getInstance().station_api_url + "?obj=app_token" + stationURLParams,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utils.log(TAG, "Response: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.log(TAG, "Network error: " + error);
                    }
                });
        stringRequest.setRetryPolicy(GlobalsService.getInstance().getRetryPolicy());
        // Add the request to the RequestQueue.
        ApplicationController.getInstance().addToRequestQueue(stringRequest, "My Tag");
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread. The first send happens at once, and each call starts its own
     * independent hourly cycle.
     */
    public static void startFirebaseTokenUpdateCycle(Context context) {
        Runnable runnable;

        Handler timerHandler = new Handler();

        runnable = new Runnable() {
            @Override
            public void run() {
                // Passing this lets timerLoop post the same runnable again, which keeps the cycle
                // going.
                timerLoop(context, timerHandler, this);
            }
        };

        timerLoop(context, timerHandler, runnable);
    }

    private static void timerLoop(Context context, Handler timerHandler, Runnable runnable) {
        updateFirebaseTokenOnServerSide(context);
        // 60 * 60 * 1000 = 3,600,000 ms, one hour; the next run is scheduled right after the
        // request is queued, not after it completes.
        timerHandler.postDelayed(runnable, 60 * 60 * 1000);
    }
}
