// Stand-in for the Facebook SDK's AppEventsLogger: records app activations locally, nothing is sent.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    private static int activations;

    private AppEventsLogger() {
    }

    public static synchronized void activateApp(Application application) {
        activations++;
    }
}
