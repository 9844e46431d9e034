package dev.ttx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.async.LoginAsyncTask;
import dev.ttx.common.AppConstant;
import dev.ttx.common.util.SharedPreferenceUtils;
import dev.ttx.manager.UserManager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in backend where app.properties points, signs in through the app, and waits for the main looper. */
public final class TestSupport {

    /** Starts the backend on the port that app.properties points the app at. */
    public static BackendServer startBackend() throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/app.properties")) {
            properties.load(in);
        }
        int port = Integer.parseInt(properties.getProperty("API_SERVER_DEV").replaceAll("\\D+$", "").replaceAll(".*:", ""));
        return BackendServer.start(port, new File("stubs/backend/seed.json"));
    }

    /** Runs the main looper until the condition holds; network answers arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the newest alert dialog. */
    public static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in as the given seeded user (password: user name + "pass") through LoginAsyncTask, as the launcher does,
     * and returns once that login's answer has been stored. The stored token is cleared first, so an earlier
     * sign-in's token does not end the wait.
     */
    public static void signIn(String username) {
        SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ttx.AUTHEN_TOKEN");
        Activity host = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        new LoginAsyncTask(host, username, username + "pass", 2).execute();
        waitFor(() -> UserManager.getInstance().isLoggedIn());
    }

    /** The message text of the newest dialog, once one with text is showing. */
    public static String waitForDialogText() {
        waitFor(() -> dialogText() != null);
        return dialogText();
    }

    /** The newest dialog's message while it shows; null for none or an empty one, as a progress dialog's reads. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null || message.length() == 0 ? null : message.getText().toString();
    }

    /** The job as the list and scan screens hold it, fetched from the backend through the app's API. */
    public static PacJob fetchJob(int pacId) {
        PacJob[] job = new PacJob[1];
        ApiRequester.Request(ApiRequester.getService().getPacJobDetail(pacId), PacJob.class, new ResponseAsyncListener<PacJob>() {
            public void OnSuccess(PacJob response) { job[0] = response; }
            public void OnError(String message) { fail(message); }
            public void OnFailure(String message, Throwable t) { fail(message); }
        });
        waitFor(() -> job[0] != null);
        return job[0];
    }

    /** Removes the app's folder on external storage, as on a device where nothing has made it yet. */
    public static void removeAppDirectory() {
        delete(new File(AppConstant.DIR_APP_ROOT));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private TestSupport() {
    }
}
