/*
 * Opens an OpenGL surface only to read the GPU vendor and renderer strings, which can be queried
 * once a GL context is current. The renderer's onSurfaceCreated, run on the GL thread, stores
 * "vendor renderer" in DeviceManager, asks ZdxWorkManager to update its config if it changed, and
 * then closes the activity; the resize and draw callbacks do nothing.
 */
package com.landeto.activities;

import app.devicemanager.DeviceManager;
import app.zdx.ZdxWorkManager;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.landeto.Logger.ZLogger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GpuInfoActivity extends Activity {

	private final String logTag = "GpuInfoActivity";

	Context activityContext;

	@Override
	protected void onCreate(Bundle bundle) {

		ZLogger.d(logTag, "onCreate called");

		super.onCreate(bundle);

		activityContext = this;

		GLSurfaceView glSurfaceView = new GLSurfaceView(this);
		// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		glSurfaceView.setRenderer(new GpuSurfaceRenderer());

		setContentView(glSurfaceView);
	}

	class GpuSurfaceRenderer implements GLSurfaceView.Renderer {

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			ZLogger.d(logTag, "onSurfaceCreated called: updating ZDX Gpu Info");

			// Save information on GPU
			DeviceManager.getInstance().setGpuInfo(gl.glGetString(GL10.GL_VENDOR) + " " + gl.glGetString(GL10.GL_RENDERER));
			ZdxWorkManager.updateZdxConfigIfChanged();

			// The activity ends as soon as the strings are saved, so no frame is drawn for the
			// user.
			finish();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}

		@Override
		public void onDrawFrame(GL10 gl) {
		}
	}
}
