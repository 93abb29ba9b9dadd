/*
 * Base screen that inflates activity_base and keeps the navigation drawer, the sliding panel and a
 * DataHelper in protected fields. Subclasses and same-package tests can use these fields once
 * super.onCreate has returned.
 */
package com.evvovo.music_kpop_full;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.evvovo.utils.DataHelper;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class BaseActivity extends AppCompatActivity {
    protected NavigationView navigationView;
    protected SlidingUpPanelLayout slidingPanel;
    protected DataHelper dataHelper;
    protected Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        navigationView = findViewById(R.id.nav_view);
        slidingPanel = findViewById(R.id.sliding_layout);
        dataHelper = new DataHelper(this);
    }

    /**
     * 0 is PackageManager.PERMISSION_GRANTED, so this is true only when storage write access is
     * granted.
     */
    public Boolean checkStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0;
    }
}
