package dev.ttx.plugin.signature;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Called by SignatureDialog when the user accepts a signature.
 */
public interface OnAcceptSignatureListeners {
    /**
     * @param bitmap the drawn signature
     * @param signatureName the name typed in the dialog, or null when the name field is off
     * @param bundle the bundle the dialog was built with
     */
    void onAccept(Bitmap bitmap, String signatureName, Bundle bundle);
}
