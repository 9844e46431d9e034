package dev.ttx.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public interface OnImageGeneratedListeners {
        void onImageGenerated(String filePath);
    }

    /**
     * Writes the bitmap to filePath, then calls the listener with that path. Throws if the file
     * cannot be written, so the listener is called only on success.
     */
    public static void saveImageFile(Context context, String filePath, Bitmap bitmap, Bitmap.CompressFormat format, OnImageGeneratedListeners listener) throws IOException {
        FileOutputStream out = new FileOutputStream(filePath);
        try {
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("Cannot write image " + filePath);
            }
            out.flush();
        } finally {
            out.close();
        }
        if (listener != null) {
            listener.onImageGenerated(filePath);
        }
    }

    public static Bitmap getBitmapFromFilePath(Context context, File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Scales the bitmap to newHeight dp, keeping its aspect ratio. */
    public static Bitmap scaleDownBitmap(Context context, Bitmap bitmap, int newHeight) {
        float density = context.getResources().getDisplayMetrics().density;
        int height = Math.max(1, (int) (newHeight * density));
        int width = Math.max(1, (int) (height * bitmap.getWidth() / (float) bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
