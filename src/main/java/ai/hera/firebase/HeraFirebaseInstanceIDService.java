/*
 * Keeps the server informed of this device's Firebase push token. When Firebase refreshes the
 * token, the token is stored in shared preferences with firebase-token-saved set to false and then
 * sent as a register_device request. An error-free response sets the flag to true.
 * resendPendingToken therefore retries, on a new thread, only a token whose upload was never
 * confirmed.
 */
package ai.hera.firebase;

import ai.hera.api.HeraApiService;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ds.violin.v1.AppGlobals;
import ds.violin.v1.http.ResponseHolder;
import ds.violin.v1.http.Task;
import ds.violin.util.Logger;

public final class HeraFirebaseInstanceIDService extends FirebaseInstanceIdService {
    /**
     * Shared instance used by both the service and TokenSyncThread; the constructor argument is
     * ignored.
     */
    public static final TokenManager tokenManager = new TokenManager(null);

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // Only whether a token exists is logged, never the token value itself.
        Logger.instance.error("Firebase", "Refreshed token: " + (token != null ? "[redacted]" : null));
        if (token != null) {
            SharedPreferences.Editor editor = AppGlobals.App.getPreferences().edit();
            editor.putString("firebase-token", token);
            editor.putBoolean("firebase-token-saved", false);
            // commit writes synchronously, so the pending flag is already stored before the
            // register request is built.
            editor.commit();
            HeraFirebaseInstanceIDService.tokenManager.registerToken(token);
        }
    }

    public static final class TokenManager {
        private TokenManager() {}

        public TokenManager(DefaultConstructorMarker marker) {
            this();
        }

        public final void resendPendingToken() {
            String token = AppGlobals.App.getPreferences().getString("firebase-token", (String)null);
            // Retries only when a token is stored and its upload is unconfirmed; if the token key
            // is missing, nothing happens.
            if (token != null && !AppGlobals.App.getPreferences().getBoolean("firebase-token-saved", false)) {
                new TokenSyncThread(token).start();
            }
        }

        public final void registerToken(String token) {
            Intrinsics.checkParameterIsNotNull(token, "token");
            // request can return null; nothing is sent in that case, and the saved flag stays
            // false for a later retry.
            Task task = (new HeraApiService()).request("register_device", token);
            if (task != null) {
                task.execute(TokenSavedCallback.instance);
            }
        }

        static final class TokenSavedCallback extends Lambda implements Function2 {
            public static final TokenSavedCallback instance = new TokenSavedCallback();

            public final void onResult(ResponseHolder response, Throwable error) {
                // Only an error-free result marks the token as saved; after a failure the flag
                // stays false, so resendPendingToken will try again.
                if (error == null) {
                    SharedPreferences.Editor editor = AppGlobals.App.getPreferences().edit();
                    editor.putBoolean("firebase-token-saved", true);
                    editor.commit();
                }
            }

            TokenSavedCallback() {
                super(2);
            }

            @Override
            public Object invoke( Object response, Object error) {
                this.onResult( (ResponseHolder)response, (Throwable)error);
                return kotlin.Unit.INSTANCE;
            }
        }

        /**
         * Runs registerToken on a new thread each time resendPendingToken finds a pending token.
         */
        public static final class TokenSyncThread extends Thread {
            final String token;

            @Override
            public void run() {
                HeraFirebaseInstanceIDService.tokenManager.registerToken(this.token);
            }

            TokenSyncThread(String token) {
                super();
                this.token = token;
            }
        }
    }
}
