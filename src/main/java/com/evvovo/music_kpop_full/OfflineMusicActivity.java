/*
 * Declares no members, so all its behavior comes from AppCompatActivity unchanged.
 */
package com.evvovo.music_kpop_full;

public class OfflineMusicActivity extends androidx.appcompat.app.AppCompatActivity {
}
