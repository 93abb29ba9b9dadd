/*
 * Declares no members; every lifecycle step is inherited from AppCompatActivity unchanged.
 */
package com.evvovo.music_kpop_full;

public class SuggestionActivity extends androidx.appcompat.app.AppCompatActivity {
}
