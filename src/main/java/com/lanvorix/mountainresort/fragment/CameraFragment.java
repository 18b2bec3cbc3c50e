/*
 * Shows a live camera preview beneath an overlay with the app name, current temperature, snow
 * depth and date, and saves shots with that overlay merged in. onResume opens the camera and
 * places a preview in the container, and every teardown callback releases it. A tap calls
 * takePicture with this fragment as all four callbacks. Each picture callback captures the overlay
 * and hands the bytes to PictureSaverAsync, which merges and writes them in the background. The
 * task and the fragment share pictureFile, inError and isWorking: a successful write clears
 * inError, and onPostExecute then registers the file with the media scanner and passes its path to
 * the hosting activity.
 */
package com.lanvorix.mountainresort.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvorix.mountainresort.R;
import com.lanvorix.mountainresort.beans.DefApp;
import com.lanvorix.mountainresort.beans.Node;
import com.lanvorix.mountainresort.listeners.TapListener;
import com.lanvorix.mountainresort.tool.Tools;
import com.lanvorix.mountainresort.widgets.CameraPreview;
import com.lanvorix.mountainresort.widgets.EisTextView;
import com.lanvorix.mountainresort.widgets.PictureFaker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CameraFragment extends Fragment implements Camera.PictureCallback,
		Camera.ShutterCallback, View.OnClickListener {

	private static final String TAG = CameraFragment.class.getSimpleName();

	private Camera mCamera;
	private CameraPreview mPreview;
	private File pictureFile;
	/**
	 * Starts true and is cleared only after a file is fully written. onPostExecute sets it back to
	 * true after a hand-off, so each shot must succeed on its own.
	 */
	boolean inError = true;
	/**
	 * Blocks a second takePicture until the saver finishes. It is cleared in doInBackground once
	 * a callback with picture data is handled, whatever the outcome; raw and postview callbacks
	 * without data leave it set.
	 */
	private boolean isWorking = false;

	/**
	 * Camera.open() with no argument opens the first back-facing camera. Any exception, such as
	 * the camera being held elsewhere, is logged and null is returned, so callers must check for
	 * null.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
			Log.e("Camera fagmetn", "Camera.open() getCameraInstance");
		}
		return c;
	}

	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends a media scanner broadcast for the saved file so that the device gallery can index it.
	 */
	private void galleryAddPic(File imageFile) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(imageFile);
		mediaScanIntent.setData(contentUri);
		getActivity().sendBroadcast(mediaScanIntent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View arg0) {

		if (mCamera != null && !isWorking) {
			isWorking = true;
			// Passing this four times makes the fragment the shutter, raw, postview and JPEG
			// callback. onPictureTaken can therefore run more than once for a single shot,
			// sometimes with null data.
			mCamera.takePicture(this, this, this, this);

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater
				.inflate(R.layout.camera_fragment, container, false);

		rootView.findViewById(R.id.shutterButton).setOnClickListener(this);

		rootView.findViewById(R.id.imageLoader).setVisibility(View.GONE);

		// The meteo module must exist here. The snow value gets "cm" appended, so a reading of 40
		// shows as "40cm".
		Node meteo = DefApp.getInstance().getMeteoModule();

		EisTextView appname = (EisTextView) rootView.findViewById(R.id.name_app);
		EisTextView actualTemperature = (EisTextView) rootView
				.findViewById(R.id.actualTemperature);
		EisTextView actualSnow = (EisTextView) rootView
				.findViewById(R.id.actualSnow);
		appname.setText(getResources().getString(R.string.app_name));
		actualTemperature.setText((String) meteo
				.getLocalizedValue(Node.Property.ACTUAL_TEMPERATURE));
		actualSnow.setText((String) meteo
				.getLocalizedValue(Node.Property.MAX_SNOW) + "cm");

		return rootView;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		// The overlay is captured at callback time, so the saved image shows whatever the overlay
		// displays at that moment.
		View overlayView = getView().findViewById(R.id.camera_preview_cache);
		overlayView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		Bitmap overlay = Tools.screenShot(overlayView);

		PictureSaverAsync pictureSaverAsync = new PictureSaverAsync(data,
				overlay);
		pictureSaverAsync.executeConcurrently();
	}

	@Override
	public void onShutter() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The date reads as day/month/year: the day is unpadded and the month is the short name in
		// the app's current locale rather than the device default.
		SimpleDateFormat month_date = new SimpleDateFormat("MMM", new Locale(
				Tools.getCurrentLocale(getActivity())));

		Calendar c = Calendar.getInstance();
		String month_name = month_date.format(c.getTime());
		String mydate = c.get(Calendar.DAY_OF_MONTH) + "/" + month_name + "/"
				+ c.get(Calendar.YEAR);
		EisTextView data = (EisTextView) getView().findViewById(R.id.data);
		data.setText(mydate);
	}

	/**
	 * The null check and the reset to null make repeated calls harmless. Only the first of
	 * onPause, onStop, onDestroy or onDetach actually releases the camera.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release(); // release the camera for other applications
			mCamera = null;
		}
	}

	@Override
	public void onPause() {

		releaseCamera();
		super.onPause();
	}

	@Override
	public void onStop() {

		releaseCamera();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		releaseCamera();
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeCamera();
	}

	/**
	 * Runs after super.onResume, so the view exists for the findViewById below. If the camera
	 * cannot be opened, no preview is added and taps do nothing because mCamera stays null.
	 */
	private void resumeCamera() {
		// Create an instance of Camera
		if (checkCameraHardware(getActivity())) {
			mCamera = getCameraInstance();
      
      if (mCamera != null) {
        mCamera.getParameters().setPreviewFormat(ImageFormat.RGB_565);
        // Create our Preview view
        mPreview = new CameraPreview(getActivity().getApplicationContext(), mCamera);
        // Put the Preview view into the preview container
        FrameLayout preview = (FrameLayout) getView().findViewById(R.id.cameraPreview);
        // Clearing the container first stops previews from stacking up across pause and resume
        // cycles.
        preview.removeAllViews();
        preview.addView(mPreview);
      }
		} else {
			Log.i("CameraFragment", "camera is null");
		}
	}

	/**
	 * Runs on a background thread and writes to the fragment's fields. pictureFile is therefore
	 * read in onPostExecute on the main thread, after this task has set it.
	 */
	public class PictureSaverAsync extends AsyncTask<String, String, String> {

		byte[] data;

		Bitmap overlay;

		// taken on the main thread: the fragment may be detached while the picture is saved
		final Activity context = getActivity();

		public PictureSaverAsync(byte[] data, Bitmap overlay) {
			this.data = data;

			this.overlay = overlay;
		}

		@Override
		protected String doInBackground(String... params) {

			if (data != null) {

				// Merges the captured overlay into the picture bytes. If the result is null, no
				// file is written and inError stays set.
				data = PictureFaker.convertToImage(data, overlay,
						context);
				pictureFile = Tools.getOutputMediaFile(context, true);
				if (pictureFile == null) {
					Log.d(TAG,
							"Error creating media file, check storage permissions: "
							);
				}
				FileOutputStream fos;
				try {
					// Writes only when both the merged bytes and the target file exist. On an IO
					// exception the stream is not closed here, and inError stays true.
					if (data != null && pictureFile != null) {
						fos = new FileOutputStream(pictureFile);
						fos.write(data);
						fos.close();
						data = null;
						inError = false;
					} else {
						data = null;
					}
				} catch (FileNotFoundException e) {
					Log.d(TAG, "File not found: " + e.getMessage());
				} catch (IOException e) {
					Log.d(TAG, "Error accessing file: " + e.getMessage());
				}

				isWorking = false;
			} else {
				Log.e(TAG, "data picture is null");
			}

			return null;
		}

		/**
		 * Use parallel execution if SDK version > HONEYCOMB_MR1
		 */
		@SuppressLint("NewApi")
		public void executeConcurrently() {

			// The loader is shown before the task starts and hidden in onPostExecute, so it stays
			// up for the whole save.
			getView().findViewById(R.id.imageLoader).setVisibility(View.VISIBLE);

			// On API level 12 and below, execute is used because executeOnExecutor does not exist
			// there.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
				this.execute();
			} else {
				this.executeOnExecutor(THREAD_POOL_EXECUTOR);
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only a successful save is sent to the media scanner and handed to the activity, and
			// only while the screen is still there.
			if (pictureFile != null && !inError && getActivity() != null) {

				galleryAddPic(pictureFile);

				startPreviewFragment();
				inError = true;
			}

			if (getView() != null)
				getView().findViewById(R.id.imageLoader).setVisibility(View.GONE);
		}

	}

	/**
	 * The hosting activity must implement TapListener; otherwise this cast throws
	 * ClassCastException.
	 */
	private void startPreviewFragment() {
		((TapListener) getActivity()).onPictureToken(pictureFile
				.getAbsolutePath());
	}
}
