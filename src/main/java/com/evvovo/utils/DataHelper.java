/*
 * Holds the song list as a JSONArray. loadOnline fetches it from the server and caches each parsed
 * body in the "data" preferences; loadOffline restores it from that cache.
 */
package com.evvovo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

public class DataHelper {
    /**
     * volatile because loadOnline's thread replaces the array while the UI thread reads it.
     * Readers see the empty array until a load completes.
     */
    public volatile JSONArray songs = new JSONArray();
    private final SharedPreferences preferences;

    public DataHelper(Context context) {
        preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    public void loadOnline() {
        new Thread(() -> {
            try {
                String body = AppHelper.request("songs", null);
                songs = new JSONArray(body);
                // The body is cached only after it parses, so a bad response never replaces the
                // last good list.
                preferences.edit().putString("songs", body).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public void loadOffline() {
        try {
            // Falls back to an empty array when nothing has been cached yet.
            songs = new JSONArray(preferences.getString("songs", "[]"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
