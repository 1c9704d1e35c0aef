/*
 * Builds the main screen: a toolbar used as the action bar, a ViewPager2 with two
 * BaseConnectionFragment pages, and a TabLayout linked to the pager whose titles come from
 * setTabTitle. The options menu is inflated from MENU_MAIN, and its settings item starts
 * SettingsActivity.
 */
package com.landeto.activities;

import app.resourceids.ColorIds;
import app.resourceids.LayoutIds;
import resourceids.MenuIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;
import app.secureaccess.BaseConnectionFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.landeto.Logger.ZLogger;

public class MainViewActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ZLogger.d("MainViewActivity", "onCreate called");

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.MAIN_VIEW);
		Toolbar toolbar = findViewById(ViewIds.TOOLBAR);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		} else {
			ZLogger.e("MainViewActivity", "getSupportActionBar() is null");
		}
		applyToolbarTitleColor(toolbar, ColorIds.PRIMARY_TEXT);

		ViewPager2 viewPager = findViewById(ViewIds.VIEW_PAGER);
		viewPager.setAdapter(new FragmentStateAdapter(this) {
			@Override
			public Fragment createFragment(int position) {
				// Pager positions start at 0, so the fragments receive 1 and 2.
				return BaseConnectionFragment.newInstance(position + 1);
			}

			@Override
			public int getItemCount() {
				// The page count is fixed at 2 and matches the two cases in setTabTitle; a third
				// page would get a tab with no title.
				return 2;
			}
		});

		TabLayout tabLayout = findViewById(ViewIds.TAB_LAYOUT);
		// The first color is for unselected tabs, the second for the selected tab.
		tabLayout.setTabTextColors(getResources().getColor(ColorIds.ACCENT_TEXT, getTheme()), getResources().getColor(ColorIds.PRIMARY_TEXT, getTheme()));
		// attach() needs the adapter already set on the pager; it then calls setTabTitle once per
		// page.
		new TabLayoutMediator(tabLayout, viewPager, (tab, pos) -> MainViewActivity.setTabTitle(viewPager, tab, pos))
				.attach();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(MenuIds.MENU_MAIN, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		if (item.getItemId() == ViewIds.ACTION_SETTINGS) {
			ZLogger.d("MainViewActivity", "Starting Activity to open settings");
			startActivity(new Intent(this, SettingsActivity.class));
		}

		// The superclass result is returned for every item, including the settings item started
		// above.
		return super.onOptionsItemSelected(item);
	}

	private void applyToolbarTitleColor(Toolbar toolbar, int titleColorRes) {
		toolbar.setTitleTextColor(getResources().getColor(titleColorRes, getTheme()));
	}

	private static void setTabTitle(ViewPager2 viewPager, TabLayout.Tab tab, int position) {
		switch (position) {
			case 0:
				tab.setText(viewPager.getContext().getString(StringIds.TAB_TITLE_FIRST));
				break;
			case 1:
				tab.setText(viewPager.getContext().getString(StringIds.TAB_TITLE_SECOND));
				break;
		}
	}

}
