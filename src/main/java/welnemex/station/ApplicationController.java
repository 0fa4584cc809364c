/*
 * Keeps a process-wide handle to the running application and builds one Volley request queue on
 * first use. Callers tag each request so that cancelPendingRequests can later drop every queued
 * request that carries the same tag.
 */
package welnemex.station;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue that every screen adds its requests to.
 */
public class ApplicationController extends Application {
    private static ApplicationController instance;
    private RequestQueue request_queue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only in onCreate, so getInstance returns null if it is called before the platform
        // has created the application.
        instance = this;
    }

    public static synchronized ApplicationController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (request_queue == null) {
            request_queue = Volley.newRequestQueue(getApplicationContext());
        }
        return request_queue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(String tag) {
        getRequestQueue().cancelAll(tag);
    }
}
