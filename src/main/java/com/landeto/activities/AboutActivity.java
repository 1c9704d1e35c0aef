/*
 * Shows the about layout with the toolbar installed as the support action bar and an up arrow;
 * when no action bar results, it logs an error and returns before touching the arrow.
 */
package com.landeto.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.resourceids.LayoutIds;
import app.resourceids.ViewIds;

import com.landeto.Logger.ZLogger;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("AboutActivity","onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_about);

        setSupportActionBar(findViewById(ViewIds.toolbar));
        if (getSupportActionBar() == null){
            ZLogger.e("AboutActivity","getSupportActionBar is null, returning.");
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
