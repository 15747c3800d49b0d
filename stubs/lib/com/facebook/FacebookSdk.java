// Stand-in for the Facebook SDK's FacebookSdk: keeps the app context and id, loads the cached sign-in token; no Facebook host is contacted.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FacebookSdk {
    private static Context applicationContext;
    private static String applicationId;
    private static Executor executor;
    private static String facebookDomain = System.getProperty("facebook.domain", "facebook.com");

    private FacebookSdk() {
    }

    /** Each call (each new application) reloads the token cached under that application. */
    public static synchronized void sdkInitialize(Context context) {
        // Unlike the Facebook SDK, where calls after the first return at once, every call here
        // replaces the context and application id.
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            ApplicationInfo info = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData != null ? info.metaData.get("com.facebook.sdk.ApplicationId") : null;
            applicationId = id != null ? id.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
        AccessToken.loadCached();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }

    public static synchronized Executor getExecutor() {
        if (executor == null) {
            // One worker thread, so queued Graph fetches run one at a time; the Facebook SDK
            // defaults to AsyncTask's thread pool.
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public static synchronized void setExecutor(Executor newExecutor) {
        executor = newExecutor;
    }

    /** "facebook.com" unless set here or by the system property facebook.domain; only a loopback http(s) URL is ever called. */
    public static synchronized String getFacebookDomain() {
        return facebookDomain;
    }

    public static synchronized void setFacebookDomain(String domain) {
        facebookDomain = domain;
    }
}
