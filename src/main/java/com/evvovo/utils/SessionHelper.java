/*
 * Keeps the logged-in user under "user" in the "session" preferences and mirrors whether that key
 * exists in Constants.isLogged.
 */
package com.evvovo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.music.listeners.SessionListener;

public class SessionHelper {
    private final SharedPreferences preferences;
    private final SessionListener listener;

    public SessionHelper(Context context, SessionListener listener) {
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public void load() {
        Constants.isLogged = preferences.contains("user");
        // listener is called unconditionally, so load needs a non-null listener, unlike login and
        // logout.
        listener.onComplete();
    }

    public void login(String user) {
        // apply writes to disk later but updates the in-memory preferences at once, so a following
        // contains call sees the user.
        preferences.edit().putString("user", user).apply();
        Constants.isLogged = true;
    }

    public void logout() {
        preferences.edit().remove("user").apply();
        Constants.isLogged = false;
    }
}
