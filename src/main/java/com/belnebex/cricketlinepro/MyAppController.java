/*
 * Application that stores itself in a static field during onCreate and funnels requests into one
 * Volley queue, so getInstance gives null before onCreate has run.
 */
package com.belnebex.cricketlinepro;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: keeps its one instance and the Volley queue that every request of the app goes
 * through.
 */
public class MyAppController extends Application {
    private static MyAppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyAppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Built from the application context on the first request rather than in onCreate, then
        // reused, so every request shares one queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }
}
