/*
 * Robolectric tests of the attachment rows on the job detail screen: photos (attachment type 0)
 * and return documents (type 1) taken by camera or picked from the gallery, uploaded to the
 * backend and shown as thumbnails. They also cover the slider, the long-press save/delete menu,
 * the receiver's signature and oil tickets signed by driver and staff. Each test signs in as
 * driver1 on a fresh backend, and open() passes a job fetched from the backend as the job list
 * does. Each row holds one child more than the job has attachments of its type, with the first
 * attachment at index 1; attachCount and lastAttachFile read job 6 on the backend under its lock
 * to check what an upload or delete did there.
 */
package dev.ttx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;
import dev.ttx.api.model.PacJob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Photos and oil tickets on the job detail screen. */
@RunWith(RobolectricTestRunner.class)
public class PacJobDetailPhotosTest {
    private BackendServer backend;
    /**
     * Set by open(); every helper below reads the views of the screen opened last.
     */
    private PacJobDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.signIn("driver1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The job goes in parceled under "PACJOB", so the screen starts from it instead of from an id.
     */
    private void open(int pacId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PacJobDetailActivity.class)
                .putExtra("PACJOB", Parcels.wrap(TestSupport.fetchJob(pacId)));
        activity = Robolectric.buildActivity(PacJobDetailActivity.class, intent).setup().get();
    }

    private FlexboxLayout photos() {
        return activity.findViewById(R.id.photoContainer);
    }

    private FlexboxLayout returnDocs() {
        return activity.findViewById(R.id.photoReturnDocContainer);
    }

    /**
     * Counts job 6's attachments of one type, e.g. 2 of type 0 after one camera upload, since job
     * 6 starts with one photo.
     */
    private int attachCount(int type) {
        synchronized (backend) {
            int n = 0;
            for (com.google.gson.JsonElement a : backend.job(6).getAsJsonArray("pacjobAttach")) {
                n += a.getAsJsonObject().get("type").getAsInt() == type ? 1 : 0;
            }
            return n;
        }
    }

    /** The stored image of the job's newest attachment. */
    private File lastAttachFile() {
        synchronized (backend) {
            com.google.gson.JsonArray list = backend.job(6).getAsJsonArray("pacjobAttach");
            // The last element of pacjobAttach is the newest upload; its attachPath is relative to
            // the backend's images folder.
            return new File(backend.filesDir(), "images/" + list.get(list.size() - 1).getAsJsonObject().get("attachPath").getAsString());
        }
    }

    /** Taps an item of the newest (support) list dialog. */
    private static void chooseItem(int position) {
        // The chooser is a support-library AlertDialog; a real item view is built from the adapter
        // so the click goes through as a tap on that row would.
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The condition is always true, so this wait returns at its first check.
        TestSupport.waitFor(() -> true);
    }

    private static boolean loaded(View thumbnail) {
        // A thumbnail counts as loaded once its drawable is a BitmapDrawable.
        return ((ImageView) thumbnail).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void cameraAndGalleryPhotosAreUploadedAndShown() throws Exception {
        open(6);

        activity.findViewById(R.id.btnAddPhoto).performClick();
        // Item 0 of the chooser is the camera and item 1 the gallery.
        chooseItem(0);
        // The camera is not started until the CAMERA permission is answered; the grant is recorded
        // and the answer delivered before the capture intent is looked for.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        // The camera result carries its picture as a Bitmap in the "data" extra.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        TestSupport.waitFor(() -> photos().getChildCount() == 3);
        assertEquals(2, attachCount(0));
        // A camera photo is stored on the backend as a non-empty .jpg.
        assertTrue(lastAttachFile().getName().endsWith(".jpg") && lastAttachFile().length() > 0);

        activity.findViewById(R.id.btnAddPhotoReturnDoc).performClick();
        chooseItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The picked picture is written as PNG into the emulated DCIM folder, and its file URI is
        // returned as the gallery's answer.
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "picked.png");
        picked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestSupport.waitFor(() -> returnDocs().getChildCount() == 3);
        assertEquals(2, attachCount(1));
        // The stored file has the picked file's length, so a gallery picture is uploaded as picked
        // while a camera shot is saved as JPEG.
        assertEquals(picked.length(), lastAttachFile().length());
        // a gallery that hands back no picture
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.btnAddPhoto).performClick();
        chooseItem(1);
        gallery = shadowOf(activity).getNextStartedActivityForResult();
        // A gallery answer with no data URI loads nothing, and only a toast reports it.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.error_cannot_load_photo_from_gallery), ShadowToast.getTextOfLatestToast());

        // the thumbnails load from the backend and line up in their row
        TestSupport.waitFor(() -> loaded(photos().getChildAt(2)) && loaded(returnDocs().getChildAt(2)));
        View first = photos().getChildAt(1), second = photos().getChildAt(2);
        // Each thumbnail is 72 dp wide, converted to pixels, and the next one sits to its right on
        // the same top.
        assertEquals(dev.ttx.common.util.AppUtils.convertDpToPixel(activity, 72f), first.getWidth());
        assertTrue(second.getLeft() >= first.getRight());
        assertEquals(first.getTop(), second.getTop());
    }

    @Test
    public void aCameraPhotoThatCannotBeSavedIsReported() throws Exception {
        File tmp = new File(dev.ttx.common.AppConstant.DIR_APP_TMP); // a file where the photo's folder goes
        // The app folder is removed first so that createNewFile can place a plain file where the
        // photo's folder goes; the assert makes sure the file is new.
        TestSupport.removeAppDirectory();
        tmp.getParentFile().mkdirs();
        assertTrue(tmp.createNewFile());
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            open(6);
            activity.findViewById(R.id.btnAddPhoto).performClick();
            chooseItem(0);
            ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
            // Saving the shot fails, a toast reports it, and the saving progress dialog is
            // dismissed instead of left showing.
            assertEquals(activity.getString(R.string.error_cannot_save_photo), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the saving progress
        } finally {
            // Deleted in finally so later tests can create the folder even if this one fails.
            tmp.delete();
        }
    }

    @Test
    public void tapOpensTheSliderOnThatPhotoAndLongPressSavesOrDeletes() {
        synchronized (backend) {
            // A second return document, type 1, is added to job 6 before the screen opens, so that
            // row has two thumbnails.
            backend.job(6).getAsJsonArray("pacjobAttach").add(new JsonParser().parse("{attachId:9,pacId:6,type:1,attachPath:'pacjob/6/2.png'}"));
        }
        open(6);
        // Child 2 is the second return document, so the slider opens on page 1 and counts "2/2".
        returnDocs().getChildAt(2).performClick();
        TestSupport.waitFor(() -> true);
        View slider = activity.getSupportFragmentManager().findFragmentByTag("PACJOB_ATTACH_SLIDER").getView();
        assertEquals(1, ((ViewPager) slider.findViewById(R.id.sliderViewPager)).getCurrentItem());
        assertEquals("2/2", ((TextView) slider.findViewById(R.id.sliderCounter)).getText().toString());
        slider.findViewById(R.id.btnSliderDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting from the slider and confirming removes the attachment on the backend and from
        // the row, and closes the slider.
        TestSupport.waitFor(() -> returnDocs().getChildCount() == 2);
        assertEquals(1, attachCount(1));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PACJOB_ATTACH_SLIDER"));

        // a finger held down: the long press opens the menu, and lifting it opens no slider
        View normal = photos().getChildAt(1);
        TestSupport.waitFor(() -> loaded(normal));
        // The same down time on DOWN and UP, with the looper moved 200 ms past the long-press
        // timeout in between, makes one held press: the menu opens and lifting the finger is not
        // taken as a tap.
        long down = SystemClock.uptimeMillis();
        normal.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        normal.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        TestSupport.waitFor(() -> true);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PACJOB_ATTACH_SLIDER"));
        // Item 0 of the long-press menu saves the picture: a toast, and one non-empty file in the
        // public Pictures folder.
        chooseItem(0);
        assertEquals(activity.getString(R.string.info_picture_saved), ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertTrue(saved.length == 1 && saved[0].length() > 0);

        // Item 1 deletes after confirmation, leaving neither return document on the backend or in
        // the row.
        returnDocs().getChildAt(1).performLongClick();
        chooseItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> returnDocs().getChildCount() == 1);
        assertEquals(0, attachCount(1));
    }

    @Test
    public void receiverSignatureDateShowsTheSignature() {
        // Job 9 has a receiver signature; tapping its date shows the image in a dialog, loaded
        // asynchronously.
        open(9);
        activity.findViewById(R.id.pacjobSigNatureReceiverDate).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.viewImage);
        TestSupport.waitFor(() -> loaded(image));
    }

    /** Draws on the newest signature pad and accepts. */
    private static void sign() {
        // One DOWN, MOVE, UP stroke across the newest pad draws something before Accept is
        // pressed.
        Dialog pad = ShadowDialog.getLatestDialog();
        View view = pad.findViewById(R.id.signatureView);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 40, 0));
        pad.findViewById(R.id.btnSignatureAccept).performClick();
    }

    @Test
    public void twoOilTicketsAreListedAndOneIsSignedByBoth() {
        open(6);
        activity.findViewById(R.id.btnPacJobOilTicket).performClick();
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Job 6 has two oil tickets, so the button first shows a list to choose from.
        assertEquals(2, list.getAdapter().getCount());
        chooseItem(0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Oil ticket #1", ((TextView) detail.findViewById(R.id.oilTicketName)).getText().toString());

        // The app folder is removed before signing, so both signatures must save with it absent.
        TestSupport.removeAppDirectory();
        detail.findViewById(R.id.btnOilTicketSignDriver).performClick();
        sign();
        TextView driverDate = detail.findViewById(R.id.oilTicketDriverSignatureDate);
        // The date text leaves "-" once a signature has been accepted and saved.
        TestSupport.waitFor(() -> !driverDate.getText().toString().equals("-"));
        detail.findViewById(R.id.btnOilTicketSignStaff).performClick();
        sign();
        TextView staffDate = detail.findViewById(R.id.oilTicketStaffSignatureDate);
        TestSupport.waitFor(() -> !staffDate.getText().toString().equals("-"));

        // The backend holds two non-empty signature images for ticket 1.
        assertTrue(new File(backend.filesDir(), "images/oilticket/1_1.png").length() > 0);
        assertTrue(new File(backend.filesDir(), "images/oilticket/1_2.png").length() > 0);
        activity.onBackPressed();
        PacJob shown = Parcels.unwrap(shadowOf(activity).getResultIntent().getParcelableExtra("PACJOB"));
        // Back returns the job with the first ticket's staff signature date set, so the calling
        // screen gets the signed ticket.
        assertNotNull(shown.getPacjobOilTicketList().get(0).getTicketStaffSignatureDate());

        open(7);
        activity.findViewById(R.id.btnPacJobOilTicket).performClick();
        // Job 7's button opens a ticket's detail directly, with no list to choose from.
        assertEquals("PTT Lat Krabang", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.oilTicketZoneName)).getText().toString());
    }
}
