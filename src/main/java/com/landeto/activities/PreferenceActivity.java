/*
 * Shows the preference layout under a toolbar used as the action bar, with the up arrow enabled;
 * everything else comes from the layout.
 */
package com.landeto.activities;

import app.resourceids.LayoutIds;
import app.resourceids.ViewIds;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landeto.Logger.ZLogger;

public class PreferenceActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ZLogger.d("PreferenceActivity", "onCreate called");

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.PREFERENCE);
		Toolbar toolbar = findViewById(ViewIds.TOOLBAR);
		setSupportActionBar(toolbar);

		// Without an action bar the up arrow is skipped and only an error is logged.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			ZLogger.e("PreferenceActivity", "getSupportActionBar() is null");
		}

	}

}
