/*
 * Started service that owns one ExoPlayer. The player is published through the static player field
 * from onCreate until onDestroy releases it and sets the field to null.
 */
package com.evvovo.music_kpop_full;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.exoplayer2.ExoPlayer;

public class PlayerService extends Service {
    public static ExoPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new ExoPlayer.Builder(this).build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the action.ACTION_STOP action stops the service. START_NOT_STICKY keeps the system
        // from recreating it after it is killed.
        if ("action.ACTION_STOP".equals(intent.getAction()))
            stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        player.release();
        player = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; callers reach the player through the static field.
        return null;
    }
}
