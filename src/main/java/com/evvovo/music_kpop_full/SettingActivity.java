/*
 * Declares no members, so creation and lifecycle are entirely AppCompatActivity's defaults.
 */
package com.evvovo.music_kpop_full;

public class SettingActivity extends androidx.appcompat.app.AppCompatActivity {
}
