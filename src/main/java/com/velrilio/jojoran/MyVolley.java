/*
 * Keeps one Volley request queue for the whole process behind a static instance that onCreate
 * sets, so callers can queue requests without holding a context.
 */
package com.velrilio.jojoran;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application class, registered in the manifest. It holds the app's one Volley request
 * queue, so getInstance() needs no context.
 */
public class MyVolley extends Application {
    private static MyVolley instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null until the framework has run onCreate, since that is the only place the field is
     * set.
     */
    public static MyVolley getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is built on the first request, so no Volley threads start until something is
        // actually queued.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }
}
