/*
 * Service that turns a start request carrying a "data" string extra into a launch of HomeActivity
 * with an AppointmentData payload. Requests without the extra, or whose extra cannot be read,
 * start nothing.
 */
package ai.hera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ds.violin.v1.AppGlobals;
import ds.violin.v1.activity.api.ViolinActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class NotificationClickService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");

        // Returning null refuses any binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String data;
            try {
                data = intent.getStringExtra("data");

                if (data == null) {
                    // START_NOT_STICKY, here and below, means the system does not restart the
                    // service with a null intent after killing it.
                    return START_NOT_STICKY;
                }
            } catch (Throwable e) {
                return START_NOT_STICKY;
            }

            Intent handler = new Intent(this, HomeActivity.class);
            handler.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The flag is true when AppGlobals has no current activity at the moment the request
            // arrives.
            handler.putExtra("transport-data", (Serializable) new AppointmentData(data, AppGlobals.App.getActivity() == null));
            handler.setAction(ViolinActivity.Actions.action);
            // Needed because the activity is started from a Service context, which has no task of
            // its own.
            handler.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(handler);
        }

        return START_NOT_STICKY;
    }
}
