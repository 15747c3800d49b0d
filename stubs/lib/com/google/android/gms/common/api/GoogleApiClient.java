// Stand-in for Play services' GoogleApiClient: connects when the device has a location provider, callbacks on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {
    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    /** Stand-in only: the context the client was built with. */
    public abstract Context getContext();

    /** Stand-in only: work undone when the client disconnects (the location stand-in's listeners). */
    public abstract void onDisconnect(Runnable undo);

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            // A client with no API added is still built, unlike Play services, whose build rejects
            // it.
            return new Client(this);
        }
    }

    private static final class Client extends GoogleApiClient {
        private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;
        private final Builder spec;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<Runnable> undoOnDisconnect = new ArrayList<>();
        private int state = DISCONNECTED;

        Client(Builder spec) {
            this.spec = spec;
        }

        @Override
        public void connect() {
            if (state != DISCONNECTED) {
                return;
            }
            state = CONNECTING;
            LocationManager lm = (LocationManager) spec.context.getSystemService(Context.LOCATION_SERVICE);
            final boolean available = lm != null && !lm.getAllProviders().isEmpty();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != CONNECTING) {
                        return;
                    }
                    if (available) {
                        state = CONNECTED;
                        for (ConnectionCallbacks c : new ArrayList<>(spec.callbacks)) {
                            c.onConnected(null);
                        }
                    } else {
                        state = DISCONNECTED;
                        ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
                        for (OnConnectionFailedListener l : new ArrayList<>(spec.failedListeners)) {
                            l.onConnectionFailed(result);
                        }
                    }
                }
            });
        }

        @Override
        public void disconnect() {
            state = DISCONNECTED;
            for (Runnable undo : new ArrayList<>(undoOnDisconnect)) {
                undo.run();
            }
            undoOnDisconnect.clear();
        }

        @Override
        public boolean isConnected() {
            return state == CONNECTED;
        }

        @Override
        public boolean isConnecting() {
            return state == CONNECTING;
        }

        @Override
        public Context getContext() {
            return spec.context;
        }

        @Override
        public void onDisconnect(Runnable undo) {
            undoOnDisconnect.add(undo);
        }
    }
}
