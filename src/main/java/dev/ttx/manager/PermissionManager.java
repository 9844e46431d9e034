/*
 * Checks and requests runtime permissions for one activity. checkRequiredPermission asks for
 * whichever startup permissions are missing, under REQUEST_CODE_REQUIRED_PERMISSION. The host
 * passes the system's answer to onRequestPermissionResult or mappingPermissionResult. The camera
 * permission is checked and requested separately, with a request code the caller chooses.
 */
package dev.ttx.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import dev.ttx.common.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks and requests the runtime permissions the app needs.
 */
public class PermissionManager {

    /**
     * The host matches the requestCode in its permission callback against this value to spot the
     * startup request.
     */
    public static final int REQUEST_CODE_REQUIRED_PERMISSION = 1;

    /** Not the camera: the screens that use it ask for it themselves (requestCameraPermission, CameraManager). */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private Activity activity;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    /** Requests the missing required permissions; true when all are already granted. */
    public boolean checkRequiredPermission() {
        // Only the missing permissions are collected. For example, with storage already granted,
        // the request asks for phone state and location.
        List<String> missing = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        // No request is sent when nothing is missing, so a fully granted app sees no system
        // dialog.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_REQUIRED_PERMISSION);
        }
        // false means a request has just been sent; the answer arrives later through the
        // activity's permission callback.
        return missing.isEmpty();
    }

    public boolean isStoragePermissionGranted() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isGpsPermissionGranted() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean isCameraPermissionGranted() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public void requestCameraPermission(Activity activity, int requestCode) {
        // Sent through the given activity, so the result goes to that activity's permission
        // callback under requestCode, not to this manager's activity.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    /** Logs the permissions the user refused. */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Bounded by both arrays, so arrays of different lengths cannot overflow. An empty result,
        // as when the request is interrupted, logs nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                AppUtils.logI("[PermissionManager] denied: " + permissions[i]);
            }
        }
    }

    /** Permission name to granted, in request order. */
    public Map<String, Boolean> mappingPermissionResult(String[] permissions, int[] grantResults) {
        // LinkedHashMap keeps the order of the request. A repeated permission name keeps its first
        // position but takes its last result.
        Map<String, Boolean> results = new LinkedHashMap<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return results;
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
