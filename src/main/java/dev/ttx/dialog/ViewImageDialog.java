package dev.ttx.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dev.ttx.R;

/**
 * Shows one image from a URL (e.g. a signature).
 */
public class ViewImageDialog {

    private Activity activity;
    private String imageUrl;

    public ViewImageDialog(Activity activity, String imageUrl) {
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    public void show() {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_view_image, null);
        ImageView imageView = view.findViewById(R.id.viewImage);
        Glide.with(activity)
                .load(imageUrl)
                .apply(new RequestOptions()
                        .fitCenter()
                        .placeholder(R.drawable.ic_action_three_dot_gray)
                        .error(R.drawable.ic_action_explanation_red))
                .into(imageView);

        new AlertDialog.Builder(activity, R.style.AppAlertDialog)
                .setView(view)
                .setPositiveButton(activity.getString(R.string.btn_close), null)
                .show();
    }
}
