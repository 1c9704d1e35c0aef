/*
 * Shows a GraphView with two line series, each filled with 30 synthetic points from
 * generateGraphData; the second series is drawn in the GRAPH_SERIES color. A main-looper handler
 * replaces both series with fresh data whenever it receives a message, and onDestroy drops its
 * pending messages and clears it.
 */
package com.landeto.activities;

import app.resourceids.ColorIds;
import app.resourceids.LayoutIds;
import app.resourceids.ViewIds;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.landeto.Logger.ZLogger;

import java.util.Random;

public class NetworkInfoActivity extends AppCompatActivity {

	private final Random random = new Random();
	private double scale = 2.0;
	private LineGraphSeries<DataPoint> primarySeries;
	private LineGraphSeries<DataPoint> secondarySeries;

	/**
	 * Static, so it is shared by all instances; each onCreate replaces it and onDestroy sets it to
	 * null.
	 */
	private static Handler uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ZLogger.d("NetworkInfoActivity", "onCreate called");

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.NETWORK_INFO);
		Toolbar toolbar = findViewById(ViewIds.TOOLBAR);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			ZLogger.e("NetworkInfoActivity", "getSupportActionBar() is null");
		}

		GraphView graphView = findViewById(ViewIds.GRAPH_VIEW);

		primarySeries = new LineGraphSeries<>(generateGraphData());
		graphView.addSeries(primarySeries);

		secondarySeries = new LineGraphSeries<>(generateGraphData());
		secondarySeries.setColor(getResources().getColor(ColorIds.GRAPH_SERIES, getTheme()));
		graphView.addSeries(secondarySeries);

		uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread, where the graph series can be updated.
				primarySeries.resetData(generateGraphData());
				secondarySeries.resetData(generateGraphData());
			}
		};
	}

	@Override
	protected void onDestroy() {

		ZLogger.d("NetworkInfoActivity", "onDestroy called");

		if (uiHandler != null) {
			// A null token removes every pending callback and message, whatever its target.
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.ACTION_SETTINGS) {
			ZLogger.d("NetworkInfoActivity", "Settings selected");

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds points at x = 0 to 29; each y is sin(k*i + 2) plus noise, with k drawn per point from
	 * [0.3, 0.45) and noise from [0, 0.3). Example: at i = 0, y = sin(2) + noise, which is about
	 * 0.91 to 1.21.
	 */
	private DataPoint[] generateGraphData() {

		DataPoint[] graphData = new DataPoint[30];

		for (int i = 0; i < graphData.length; i++) {
			double sineScale = (0.3 + ((0.15) * random.nextDouble()));
			graphData[i] = new DataPoint(i, Math.sin((sineScale * i) + 2) + ((random.nextDouble()) * 0.3));
		}

		return graphData;
	}

}
