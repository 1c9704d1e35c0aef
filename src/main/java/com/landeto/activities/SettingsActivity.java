/*
 * Shows the settings screen as a vertical list of four menu entries: preference, troubleshoot,
 * help and about, in that order. The list is a RecyclerView driven by MainMenuAdapter, with
 * dividers between rows and an up button in the toolbar.
 */
package com.landeto.activities;

import app.constants.NavigationTarget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MainMenuAdapter;

import app.resourceids.LayoutIds;
import app.resourceids.ViewIds;

import com.landeto.Logger.ZLogger;
import com.landeto.modelobjects.ListItemInfoObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("SettingsActivity", "onCreate called");
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_settings);
        // The toolbar must be set before getSupportActionBar is called; requireNonNull then throws
        // if no action bar exists.
        this.setSupportActionBar(this.findViewById(ViewIds.toolbar));

        //ActionBar
        Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        RecyclerView settingsRecyclerView = this.findViewById(ViewIds.settings_recycler_view);
        settingsRecyclerView.setLayoutManager(layoutManager);
        // The order of the adds below is the order shown on screen.
        List<ListItemInfoObject> listItemInfoObjectList = new ArrayList<>();

        ListItemInfoObject preferenceInfoObject = new ListItemInfoObject(NavigationTarget.PREFERENCE);
        listItemInfoObjectList.add(preferenceInfoObject);

        ListItemInfoObject troubleShootInfoObject = new ListItemInfoObject(NavigationTarget.TROUBLESHOOT);
        listItemInfoObjectList.add(troubleShootInfoObject);

        ListItemInfoObject helpInfoObject = new ListItemInfoObject(NavigationTarget.HELP);
        listItemInfoObjectList.add(helpInfoObject);

        ListItemInfoObject aboutInfoObject = new ListItemInfoObject(NavigationTarget.ABOUT);
        listItemInfoObjectList.add(aboutInfoObject);

        MainMenuAdapter settingsAdapter = new MainMenuAdapter(this, listItemInfoObjectList);

        settingsRecyclerView.setAdapter(settingsAdapter);
        // The divider follows the layout manager's orientation, which is vertical for this default
        // LinearLayoutManager.
        settingsRecyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
    }
}
