/*
 * Makes one shared instance lazily and ignores the context.
 */
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service, which can't be had here: only the member the app calls.
 * It records nothing.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
