/*
 * Builds the signature dialog from its layout in the constructor and wires the clear, cancel and
 * accept buttons. Because the views are bound there, the title and name setters work before show
 * is called. show resets the pad and the name field. accept checks three things in order: that
 * something is drawn, then the name when the field is enabled and required, then it calls the
 * listener and dismisses the dialog.
 */
package dev.ttx.plugin.signature;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dev.ttx.R;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.DialogUtils;

/**
 * Lets the user draw a signature (and optionally type the signer's name), then hands the drawing,
 * the name and the bundle given here to the OnAcceptSignatureListeners.
 */
public class SignatureDialog extends Dialog {
    /**
     * Used for the error strings and as the owner of the "please sign" alert.
     */
    private Activity activity;
    private OnAcceptSignatureListeners onAcceptSignatureListeners;
    private Bundle bundle;
    /**
     * Both flags start off. The required flag is only checked inside the enabled branch of accept,
     * so it has no effect on its own.
     */
    private boolean signatureNameEnabled = false;
    private boolean signatureNameRequired = false;

    private TextView signatureTitle;
    private EditText edtSignatureName;
    private SignatureView signatureView;

    public SignatureDialog(Activity activity, OnAcceptSignatureListeners onAcceptSignatureListeners, Bundle bundle) {
        super(activity);
        this.activity = activity;
        this.onAcceptSignatureListeners = onAcceptSignatureListeners;
        this.bundle = bundle;

        // Android requires requestWindowFeature to be called before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_signature);

        signatureTitle = findViewById(R.id.signatureTitle);
        edtSignatureName = findViewById(R.id.edtSignatureName);
        signatureView = findViewById(R.id.signatureView);
        Button btnClear = findViewById(R.id.btnSignatureClear);
        Button btnCancel = findViewById(R.id.btnSignatureCancel);
        Button btnAccept = findViewById(R.id.btnSignatureAccept);

        // All three buttons go through OnOneClickListener and do their work in onOneClick.
        btnClear.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                signatureView.clear();
            }
        });
        btnCancel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });
        btnAccept.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                accept();
            }
        });
    }

    public void setSignatureTitle(String title) {
        signatureTitle.setText(title);
    }

    public void setSignatureNameEnabled(boolean enabled) {
        this.signatureNameEnabled = enabled;
        // The flag and the field's visibility are changed together; while the field is hidden,
        // accept passes a null name.
        edtSignatureName.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setSignatureNameRequired(boolean required) {
        this.signatureNameRequired = required;
    }

    /** Opens with an empty pad and name. */
    @Override
    public void show() {
        // Clearing here means reopening the same dialog does not show the previous strokes, name
        // or error.
        signatureView.clear();
        edtSignatureName.setText(null);
        edtSignatureName.setError(null);
        super.show();
        if (getWindow() != null) {
            // The width fills the screen and the height wraps the content. This is skipped when
            // there is no window.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void accept() {
        // With nothing drawn, an alert is shown and the dialog stays open.
        if (!signatureView.isSigned()) {
            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), activity.getString(R.string.alert_please_sign));
            return;
        }

        String name = null;
        if (signatureNameEnabled) {
            // The text is trimmed, so a name of only spaces counts as empty when a name is
            // required. The early return leaves the dialog open with the error on the field.
            name = edtSignatureName.getText().toString().trim();
            if (signatureNameRequired && TextUtils.isEmpty(name)) {
                edtSignatureName.setError(activity.getString(R.string.alert_please_input_signature_name));
                return;
            }
        }

        // The listener may be null; the dialog is still dismissed.
        if (onAcceptSignatureListeners != null) {
            // The name is null when the field is off, and otherwise the trimmed text, which can be
            // empty when a name is not required.
            onAcceptSignatureListeners.onAccept(signatureView.getSignatureBitmap(), name, bundle);
        }
        dismiss();
    }
}
