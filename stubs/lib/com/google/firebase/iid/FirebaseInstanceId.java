// Stand-in for Firebase's FirebaseInstanceId: the push token is whatever a test or person stored in its preference file.
package com.google.firebase.iid;

import android.content.Context;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** Stand-in only: called by the Firebase services when they start (a new application replaces the old one). */
    public static synchronized void attach(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new FirebaseInstanceId(app);
        }
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    /** The token from preference file "com.google.android.gms.appid", key "token"; null until one is stored. */
    public String getToken() {
        // No token is ever fetched or generated here, unlike Firebase, which starts fetching one
        // when none is stored yet.
        return context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("token", null);
    }
}
