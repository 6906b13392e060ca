// Stand-in for Facebook SDK 3.x Session: the login screen is an intent answered with a result by the run.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/** Login intent extras: app_id, permissions, audience, login_behavior, publish; answer: access_token, granted, declined. */
public class Session {
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static final int REQUEST_CODE = 0xFB;
    private static final String KEY = "com.facebook.Session";
    private static Session active;

    private final Context context;
    private final String appId;
    private final List<StatusCallback> callbacks = new ArrayList<>();
    private SessionState state = SessionState.CREATED;
    private String token;
    private ArrayList<String> permissions;
    private ArrayList<String> declined;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private Session(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        SharedPreferences p = prefs();
        token = p.getString(appId + ".token", null);
        permissions = new ArrayList<>(p.getStringSet(appId + ".permissions", Collections.emptySet()));
        declined = new ArrayList<>(p.getStringSet(appId + ".declined", Collections.emptySet()));
        if (token != null) {
            state = SessionState.CREATED_TOKEN_LOADED;
        }
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public static void saveSession(Session session, Bundle out) {
        if (session != null) {
            Bundle b = new Bundle();
            b.putString("app_id", session.appId);
            b.putString("state", session.state.name());
            b.putString("token", session.token);
            b.putStringArrayList("permissions", session.permissions);
            b.putStringArrayList("declined", session.declined);
            out.putBundle(KEY, b);
        }
    }

    /**
     * tokenCache is ignored here. The SDK's restoreSession takes a caching strategy that the
     * restored session reads and saves its token through; this stub keeps the token in its own
     * SharedPreferences.
     */
    public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle in) {
        Bundle b = in.getBundle(KEY);
        if (b == null) {
            return null;
        }
        Session s = new Session(context, b.getString("app_id"));
        s.state = SessionState.valueOf(b.getString("state"));
        s.token = b.getString("token");
        s.permissions = b.getStringArrayList("permissions");
        s.declined = b.getStringArrayList("declined");
        s.addCallback(callback);
        return s;
    }

    public SessionState getState() { return state; }

    public boolean isOpened() { return state.isOpened(); }

    public boolean isClosed() { return state.isClosed(); }

    public List<String> getPermissions() { return permissions; }

    public List<String> getDeclinedPermissions() { return declined; }

    public String getAccessToken() { return token; }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void openForRead(OpenRequest request) {
        login(request, false);
    }

    public void openForPublish(OpenRequest request) {
        login(request, true);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        login(request, false);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        login(request, true);
    }

    private void login(LoginRequest r, boolean publish) {
        addCallback(r.callback);
        // No state check happens here. SDK 3.x throws UnsupportedOperationException when an
        // already opened session is opened again, or when new permissions are asked of a session
        // that is not open. Here an open or token-loaded session whose permissions cover the
        // request moves straight to an opened state, and any other case starts the login screen.
        if ((state == SessionState.CREATED_TOKEN_LOADED || isOpened()) && Utility.isSubset(r.permissions, permissions)) {
            opened();
            return;
        }
        if (!isOpened()) {
            state = SessionState.OPENING;
        }
        r.activity.startActivityForResult(new Intent(LOGIN_ACTION).putExtra("app_id", appId)
                .putStringArrayListExtra("permissions", new ArrayList<>(r.permissions))
                .putExtra("audience", String.valueOf(r.audience)).putExtra("login_behavior", String.valueOf(r.behavior))
                .putExtra("publish", publish), REQUEST_CODE);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            token = data.getStringExtra("access_token");
            declined = list(data, "declined");
            LinkedHashSet<String> granted = new LinkedHashSet<>(permissions);
            granted.addAll(list(data, "granted"));
            granted.removeAll(declined);
            permissions = new ArrayList<>(granted);
            prefs().edit().putString(appId + ".token", token).putStringSet(appId + ".permissions", granted)
                    .putStringSet(appId + ".declined", new HashSet<>(declined)).apply();
            opened();
        } else {
            change(isOpened() ? state : SessionState.CLOSED_LOGIN_FAILED,
                    new FacebookOperationCanceledException("Login cancelled"));
        }
        return true;
    }

    public void close() {
        change(SessionState.CLOSED, null);
    }

    public void closeAndClearTokenInformation() {
        prefs().edit().remove(appId + ".token").remove(appId + ".permissions").remove(appId + ".declined").apply();
        token = null;
        permissions = new ArrayList<>();
        declined = new ArrayList<>();
        close();
    }

    private static ArrayList<String> list(Intent data, String key) {
        ArrayList<String> l = data.getStringArrayListExtra(key);
        return l != null ? l : new ArrayList<>();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    private void opened() {
        change(isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
    }

    /** Sets the state; the callbacks hear of it from the main looper. */
    private void change(SessionState s, Exception e) {
        state = s;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (StatusCallback c : new ArrayList<>(callbacks)) {
                c.call(this, s, e);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private String appId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String appId) {
            this.appId = appId;
            return this;
        }

        public Session build() {
            return new Session(context, appId);
        }
    }

    public static class LoginRequest {
        final Activity activity;
        List<String> permissions;
        SessionLoginBehavior behavior;
        SessionDefaultAudience audience;
        StatusCallback callback;

        LoginRequest(Activity activity) {
            this.activity = activity;
        }

        public void setPermissions(List<String> permissions) {
            this.permissions = permissions;
        }

        public void setLoginBehavior(SessionLoginBehavior behavior) {
            this.behavior = behavior;
        }

        public void setDefaultAudience(SessionDefaultAudience audience) {
            this.audience = audience;
        }

        public void setCallback(StatusCallback callback) {
            this.callback = callback;
        }
    }

    public static class OpenRequest extends LoginRequest {
        public OpenRequest(Activity activity) {
            super(activity);
        }
    }

    public static class NewPermissionsRequest extends LoginRequest {
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            super(activity);
            this.permissions = permissions;
        }
    }
}
