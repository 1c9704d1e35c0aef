/*
 * Displays one notification's date and text, read from the parcelable extra named notification,
 * and sends up navigation back to MainActivity with a tag naming the notifications screen.
 */
package com.landeto.activities;

import app.resourceids.LayoutIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.landeto.Logger.ZLogger;
import com.landeto.modelobjects.NotificationObject;

public class NotificationDetailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ZLogger.d("NotificationDetailActivity", "onCreate called");

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.NOTIFICATION_DETAIL);
		Toolbar toolbar = findViewById(ViewIds.TOOLBAR);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			ZLogger.e("NotificationDetailActivity", "getSupportActionBar() is null");
		}

		NotificationObject notificationObject = null;
		// From API 33 the typed overload is used; older releases only offer the untyped one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			notificationObject = getIntent().getParcelableExtra("notification", NotificationObject.class);
		} else {
			notificationObject = getIntent().getParcelableExtra("notification");
		}

		TextView dateTextView = findViewById(ViewIds.DETAIL_TITLE);
		TextView messageTextView = findViewById(ViewIds.DETAIL_MESSAGE);

		// Without the extra, both text views keep whatever the layout sets.
		if (notificationObject != null) {
			dateTextView.setText(notificationObject.getNotificationDate());
			messageTextView.setText(notificationObject.getNotificationText());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			ZLogger.d("NotificationDetailActivity", "Navigating to Main Activity");
			Intent upIntent = new Intent(this, MainActivity.class);
			final Bundle tag = new Bundle();
			// The int sits inside a Bundle stored under OPTION_TAG, so a receiver must read that
			// extra as a Bundle and then read OPTION_TAG from it.
			tag.putInt("OPTION_TAG", StringIds.NOTIFICATIONS_TITLE);
			upIntent.putExtra("OPTION_TAG", tag);
			// Returns to MainActivity with this intent and finishes this activity.
			NavUtils.navigateUpTo(this, upIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
