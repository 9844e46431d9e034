package dev.ttx.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import dev.ttx.R;

/**
 * Asks where a new photo comes from: the camera or the gallery.
 */
public class PhotoChoiceDialog {

    public interface Listeners {
        void onSelectTakePhoto();

        void onSelectPickGallery();
    }

    private AlertDialog alertDialog;

    public PhotoChoiceDialog(Activity activity, final Listeners listeners) {
        String[] items = {
                activity.getString(R.string.photo_choice_take_photo),
                activity.getString(R.string.photo_choice_pick_gallery)
        };
        alertDialog = new AlertDialog.Builder(activity, R.style.AppAlertDialog)
                .setTitle(activity.getString(R.string.photo_choice_title))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            listeners.onSelectTakePhoto();
                        } else {
                            listeners.onSelectPickGallery();
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .create();
    }

    public void show() {
        alertDialog.show();
    }
}
