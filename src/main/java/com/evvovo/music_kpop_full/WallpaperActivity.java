/*
 * Declares no members, so it only runs what AppCompatActivity itself provides.
 */
package com.evvovo.music_kpop_full;

public class WallpaperActivity extends androidx.appcompat.app.AppCompatActivity {
}
