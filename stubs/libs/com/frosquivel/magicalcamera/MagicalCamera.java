// Stand-in for com.frosquivel.magicalcamera.MagicalCamera, which the registry does not serve: only
// the JPEG format constant the app passes to its own photo saving.
package com.frosquivel.magicalcamera;

import android.graphics.Bitmap;

public class MagicalCamera {

    public static final Bitmap.CompressFormat JPEG = Bitmap.CompressFormat.JPEG;
}
