/*
 * Shows a Camera's live image on this surface view, which registers itself as its own holder
 * callback so the preview follows the surface: started when the surface is created, restarted when
 * it changes and stopped when it is destroyed. This view never opens or releases the camera it is
 * given.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera's live preview: it starts with its surface and stops when the surface goes.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = CameraPreview.class.getSimpleName();
	private final Camera camera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "unable to start the preview");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Without a surface there is nothing to attach the preview to.
		if (holder.getSurface() == null) {
			return;
		}
		try {
			// The preview is stopped before the display is set again; any error, including one
			// from a camera that is already released, is only logged.
			camera.stopPreview();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "unable to restart the preview");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			camera.stopPreview();
		} catch (Exception e) {
			Log.e(TAG, "camera already released");
		}
	}
}
