/*
 * Base for the app's activities, built on InitialActivity. On creation it checks permissions,
 * creates the app directories when storage access is granted, and runs service checks for drivers.
 * On resume it checks GPS state and makes sure the Firebase token has been saved. Permission
 * results trigger the same token and directory actions, so granting a permission later has the
 * same effect as having it at start.
 */
package dev.ttx.common.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import dev.ttx.async.SaveFireBaseTokenAsyncTask;
import dev.ttx.common.Controller;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.BeanUtils;
import dev.ttx.common.util.SharedPreferenceUtils;
import dev.ttx.manager.PermissionManager;
import dev.ttx.manager.UserManager;
import dev.ttx.plugin.gpstracker.LocationTracker;
import dev.ttx.service.app.PacJobSendLocationService;

import java.util.Map;

abstract public class BaseActivity extends InitialActivity {

	private boolean isAllPermissionGranted;
	private PermissionManager permissionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Created before super.onCreate, so onRequestPermissionsResult can use it once this has
		// run; it guards against null in case a result comes in first.
		permissionManager = new PermissionManager(this);

		isAllPermissionGranted = permissionManager.checkRequiredPermission();

		if (permissionManager.isStoragePermissionGranted())
			Controller.initialAppDirectory();

		// Runs before super.onCreate, so the checks happen before InitialActivity sets up
		// Crashlytics and the locale.
		if (UserManager.getInstance().isDriver()) {
			checkServices();
		}


		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The tracker is not null here because InitialActivity.onCreate has already called
		// initLocationTracker.
		if (permissionManager.isGpsPermissionGranted()) {
			Controller.getInstance().getLocationTracker().checkLocationEnabled();
		}

		checkFireBaseTokenIsSaved();

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Without a manager, the result goes straight to super.
		if (permissionManager != null) {

			try {

				permissionManager.onRequestPermissionResult(requestCode, permissions, grantResults);

				Map<String, Boolean> mappingResults = permissionManager.mappingPermissionResult(permissions, grantResults);

				if (BeanUtils.isNotEmpty(mappingResults)) {

					// The isNotEmpty check avoids unboxing a null Boolean when this permission was
					// not part of the request, which would throw NullPointerException.
					if (BeanUtils.isNotEmpty(mappingResults.get(Manifest.permission.READ_PHONE_STATE)) && mappingResults.get(Manifest.permission.READ_PHONE_STATE)) {
						//check fireBase token is saved
						checkFireBaseTokenIsSaved();
					}

					if (BeanUtils.isNotEmpty(mappingResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && mappingResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						//create all directory in external storage
						Controller.initialAppDirectory();
					}
				}
				// Super hands the result on to a fragment that asked for it.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);

			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public static LocationTracker getLocationTracker() {
		return Controller.getInstance().getLocationTracker();
	}

	/**
	 * Does nothing once the saved-token preference is true. Otherwise it reads the current token
	 * and hands it to SaveFireBaseTokenAsyncTask on the shared thread pool, so the save runs off
	 * the main thread. It runs on every resume until the flag is set.
	 */
	private void checkFireBaseTokenIsSaved() {
		if (!SharedPreferenceUtils.getInstance().getBooleanPreferences("dev.ttx.IS_FIREBASE_TOKEN_SAVED")) {

			try {
				String fireBaseToken = FirebaseInstanceId.getInstance().getToken();

				SaveFireBaseTokenAsyncTask task = new SaveFireBaseTokenAsyncTask(this, fireBaseToken);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * First lets Controller match the upload service to the trip state. Then it starts
	 * PacJobSendLocationService for logged-in drivers or vendors if that service is not already
	 * running. Exceptions are printed and logged to Crashlytics.
	 */
	private void checkServices() {

		try {
			Controller.getInstance().checkLocationTrackUploaderServiceAllowedAndStarted();
			if (UserManager.getInstance().isLoggedIn() && (UserManager.getInstance().isDriver() || UserManager.getInstance().isVendor())
					&& !AppUtils.isServiceRunning(this, PacJobSendLocationService.class))
				startService(new Intent(this, PacJobSendLocationService.class));
		} catch (Exception ex) {
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}
	}
}
