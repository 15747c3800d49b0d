// Stand-in for the Facebook SDK's LoginManager: asks for sign-in with an intent for result; only the result that caller hands back can make a token.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;
    private Set<String> requestedPermissions = new HashSet<>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        // Only the token is cleared; the Facebook SDK also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // No permission is checked here, unlike the Facebook SDK, which throws when a publish or
        // manage permission is passed as a read permission.
        requestedPermissions = permissions != null ? new HashSet<>(permissions) : new HashSet<String>();
        Intent intent = new Intent("com.facebook.sdk.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(requestedPermissions));
        try {
            activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("Log in attempt failed: no activity answers " + intent.getAction(), e));
            }
        }
    }

    /** The result extras use the names of Facebook's login result: access_token, user_id, expires_in, granted_scopes, denied_scopes, error; "profile" (JSON text) is the stand-in's. */
    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data != null ? data.getStringExtra("error") : null;
        String token = data != null ? data.getStringExtra("access_token") : null;
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (error != null || resultCode != Activity.RESULT_OK || token == null) {
            callback.onError(new FacebookException(error != null ? error : "Unexpected login result " + resultCode));
        } else {
            long expiresIn = data.hasExtra("expires_in") ? Long.parseLong(String.valueOf(data.getExtras().get("expires_in"))) : 0;
            Set<String> granted = data.hasExtra("granted_scopes") ? split(data.getStringExtra("granted_scopes")) : requestedPermissions;
            Set<String> denied = split(data.getStringExtra("denied_scopes"));
            AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), data.getStringExtra("user_id"),
                    granted, denied, AccessTokenSource.WEB_VIEW,
                    new Date(expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : Long.MAX_VALUE), new Date(), null);
            String profile = data.getStringExtra("profile");
            try {
                accessToken.setProfile(profile != null ? new JSONObject(profile) : null);
            } catch (JSONException e) {
                callback.onError(new FacebookException("Bad profile in login result", e));
                return true;
            }
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken, granted, denied));
        }
        return true;
    }

    private static Set<String> split(String list) {
        Set<String> set = new HashSet<>();
        if (list != null && !list.isEmpty()) {
            set.addAll(Arrays.asList(list.split(",")));
        }
        return set;
    }
}
