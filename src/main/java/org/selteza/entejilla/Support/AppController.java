/*
 * Keeps a static reference to the running Application, set in onCreate, and builds one Volley
 * RequestQueue on first use, to which every request is added. getInstance returns null until
 * onCreate has run.
 */
package org.selteza.entejilla.Support;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application class. It holds the one Volley request queue of the app.
 */
public class AppController extends Application {
    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        if (requestQueue == null) {
            // Built from the application context, so the queue outlives any single activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // TokenRequestSender passes the request's code as the tag, so queued requests can be
        // matched by that code.
        request.setTag(tag);
        requestQueue.add(request);
    }
}
