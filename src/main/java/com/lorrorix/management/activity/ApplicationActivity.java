/*
 * Keeps a process-wide handle to the Application and builds one Volley request queue the first
 * time a request is added. Every request passed to addToRequestQueue then shares that queue.
 */
package com.lorrorix.management.activity;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * <h1>{@link ApplicationActivity}</h1>
 * The app's Application: holds the one Volley request queue that every web service call goes through
 */
public class ApplicationActivity extends Application {

    private static ApplicationActivity mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
    }

    public static synchronized ApplicationActivity getInstance() {
        return mInstance;
    }

    /**
     * Synchronized so that two threads asking at the same time cannot each build their own queue.
     */
    private synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
