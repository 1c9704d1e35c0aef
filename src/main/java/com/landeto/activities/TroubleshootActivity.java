/*
 * Shows the troubleshoot layout with its toolbar as the action bar and an up button, with no other
 * behaviour.
 */
package com.landeto.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.landeto.Logger.ZLogger;

import app.resourceids.LayoutIds;
import app.resourceids.ViewIds;

import java.util.Objects;

public class TroubleshootActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("TroubleshootActivity", "onCreate called");
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_troubleshoot);
        // requireNonNull below throws if setting this toolbar left no action bar.
        this.setSupportActionBar(this.findViewById(ViewIds.toolbar));

        //ActionBar
        Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }
}
