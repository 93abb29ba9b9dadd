/*
 * Declares no members; it behaves exactly as AppCompatActivity does, nothing overridden.
 */
package com.evvovo.music_kpop_full;

public class ProfileActivity extends androidx.appcompat.app.AppCompatActivity {
}
