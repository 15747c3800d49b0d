// Stand-in for the Facebook SDK's AccessToken: the current token comes only from a caller or the cached-token preference, never by itself.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String CACHE_KEY = "com.facebook.AccessTokenManager.CachedAccessToken";
    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final AccessTokenSource source;
    private final Date expires;
    private final Date lastRefresh;
    private final Date dataAccessExpirationTime;
    private JSONObject profile;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, AccessTokenSource source, Date expirationTime,
                       Date lastRefreshTime, Date dataAccessExpirationTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions != null ? Collections.unmodifiableSet(new HashSet<>(permissions)) : Collections.<String>emptySet();
        // Null or empty token, application id or user id are accepted here, unlike the Facebook
        // SDK, whose constructor throws for them.
        this.declinedPermissions = declinedPermissions != null ? Collections.unmodifiableSet(new HashSet<>(declinedPermissions)) : Collections.<String>emptySet();
        this.source = source != null ? source : AccessTokenSource.NONE;
        this.expires = expirationTime != null ? expirationTime : new Date(Long.MAX_VALUE);
        this.lastRefresh = lastRefreshTime != null ? lastRefreshTime : new Date();
        this.dataAccessExpirationTime = dataAccessExpirationTime;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    /** Stand-in only: the Graph "me" profile that goes with this token (null: none). */
    public JSONObject getProfile() {
        return profile;
    }

    /** Stand-in only: set before setCurrentAccessToken so the cache keeps it. */
    public void setProfile(JSONObject profile) {
        this.profile = profile;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        if (accessToken == null) {
            prefs.edit().remove(CACHE_KEY).apply();
        } else {
            try {
                prefs.edit().putString(CACHE_KEY, accessToken.toJson().toString()).apply();
            } catch (JSONException e) {
                prefs.edit().remove(CACHE_KEY).apply();
            }
        }
    }

    /** Makes the token cached under the current application (or none) current. */
    static synchronized void loadCached() {
        current = null;
        SharedPreferences prefs = prefs();
        String cached = prefs != null ? prefs.getString(CACHE_KEY, null) : null;
        if (cached == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(cached);
            Set<String> granted = new HashSet<>();
            JSONArray list = json.optJSONArray("permissions");
            for (int i = 0; list != null && i < list.length(); i++) {
                granted.add(list.getString(i));
            }
            // Declined permissions, source and last refresh time are not restored from the cache,
            // unlike the Facebook SDK's token cache, which keeps them.
            AccessToken token = new AccessToken(json.getString("token"), json.optString("application_id", null),
                    json.optString("user_id", null), granted, null, AccessTokenSource.NONE,
                    new Date(json.optLong("expires_at", Long.MAX_VALUE)), null, null);
            token.profile = json.optJSONObject("profile");
            current = token;
        } catch (JSONException e) {
            current = null;
        }
    }

    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", token);
        json.put("user_id", userId);
        json.put("application_id", applicationId);
        json.put("expires_at", expires.getTime());
        json.put("permissions", new JSONArray(permissions));
        json.put("profile", profile);
        return json;
    }

    private static SharedPreferences prefs() {
        Context context = FacebookSdk.getApplicationContext();
        return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }
}
