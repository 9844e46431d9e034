package dev.ttx.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import dev.ttx.common.util.FilesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo through the device's camera app (MediaStore.ACTION_IMAGE_CAPTURE) and keeps the
 * bitmap it returns. The activity hands its activity and permission results back to this class.
 */
public class CameraManager {

    /** Request code of the CAMERA permission asked before a photo. */
    public static final int REQUEST_CODE_CAMERA_PERMISSION = 56;

    private Activity activity;
    private int resize;
    private Bitmap photo;
    private int pendingRequestCode = 0;

    /**
     * @param resize percent of the returned photo's size that is kept (100 = as returned)
     */
    public CameraManager(Activity activity, int resize) {
        this.activity = activity;
        this.resize = resize;
    }

    /** Takes a photo; the result comes back to the activity with request code 0. */
    public void takePhoto() {
        takePhoto(0);
    }

    /** Asks for the CAMERA permission first when it is not granted; the photo follows the grant. */
    public void takePhoto(int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingRequestCode = requestCode;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
            return;
        }
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    /** Keeps the bitmap of the result's "data" extra (null when there is none). */
    public void resultTakePhoto(int requestCode, int resultCode, Intent data) {
        photo = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        Object bitmap = extras != null ? extras.get("data") : null;
        if (bitmap instanceof Bitmap) {
            photo = scale((Bitmap) bitmap, resize / 100f);
        }
    }

    public void resultPermissionRequest(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION
                && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto(pendingRequestCode);
        }
    }

    public Bitmap getPhotoAsBitmap() {
        return photo;
    }

    /**
     * Writes the photo, scaled down to fit maxWidth x maxHeight, as dirPath/fileName.(jpg|png|webp).
     *
     * @return the file's path, or "" when there is no photo or it cannot be written
     */
    public String savePhotoWithCompress(String fileName, String dirPath, Bitmap.CompressFormat format, int quality, int maxWidth, int maxHeight) {
        if (photo == null) {
            return "";
        }
        float ratio = Math.min(1f, Math.min(maxWidth / (float) photo.getWidth(), maxHeight / (float) photo.getHeight()));
        Bitmap bitmap = scale(photo, ratio);
        String extension = format == Bitmap.CompressFormat.JPEG ? ".jpg" : format == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
        File file = new File(dirPath, fileName + extension);
        try {
            if (!FilesUtils.isExist(dirPath)) {
                FilesUtils.createDirectory(dirPath);
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (!bitmap.compress(format, quality, out)) {
                    return "";
                }
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
        return file.getAbsolutePath();
    }

    private static Bitmap scale(Bitmap bitmap, float ratio) {
        if (ratio <= 0f || ratio >= 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
