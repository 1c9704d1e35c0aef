/*
 * Shows a toolbar with an up arrow and places a new NotificationFragment in the fragment
 * container.
 */
package com.landeto.activities;

import app.resourceids.LayoutIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;
import app.secureaccess.NotificationFragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.landeto.Logger.ZLogger;

public class NotificationActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ZLogger.d("NotificationActivity", "onCreate called");

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.NOTIFICATION);
		Toolbar toolbar = findViewById(ViewIds.TOOLBAR);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			ZLogger.e("NotificationActivity", "getSupportActionBar() is null");
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		NotificationFragment notificationFragment = NotificationFragment.newInstance();
		ZLogger.d("NotificationActivity", "comitted fragment: Notifications");
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace removes any fragment already in the container, and the notifications title
		// string becomes the fragment's tag. This runs on every onCreate, so after recreation a
		// fresh fragment replaces the restored one.
		fragmentTransaction.replace(ViewIds.FRAGMENT_CONTAINER, notificationFragment, getString(StringIds.NOTIFICATIONS_TITLE));
		fragmentTransaction.commit();
	}

}
