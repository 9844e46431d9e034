package dev.ttx.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.ttx.R;
import dev.ttx.api.http.HttpManager;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobAttach;
import dev.ttx.api.model.PacJobDirectionList;
import dev.ttx.api.model.PacJobProduct;
import dev.ttx.api.model.PacJobTrip;
import dev.ttx.api.model.PacJobZone;
import dev.ttx.common.util.DateUtils;
import dev.ttx.common.util.ImageUtils;
import dev.ttx.data.PacJobAttachType;
import dev.ttx.data.PacJobStatusCode;
import dev.ttx.data.PacJobTripStatusCode;
import dev.ttx.manager.DbQueriesManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers over the API models: statuses, distances, attachments, products and trips.
 */
public class DataUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Unopened notifications, as counted by the last updateBadgeCount(). */
    private static int badgeCount;

    /** The job's status; WAIT_CONFIRM when the job has no known status (e.g. an id-only stub). */
    public static PacJobStatusCode getPacJobStatusCode(PacJob pacJob) {
        if (pacJob != null && pacJob.getStatus() != null) {
            try {
                return PacJobStatusCode.valueOf(pacJob.getStatus());
            } catch (IllegalArgumentException ignored) {
            }
        }
        return PacJobStatusCode.WAIT_CONFIRM;
    }

    /** The trip's status; INACTIVE when the trip has no known status. */
    public static PacJobTripStatusCode getPacJobTripStatusCode(PacJobTrip pacJobTrip) {
        if (pacJobTrip != null && pacJobTrip.getStatus() != null) {
            try {
                return PacJobTripStatusCode.valueOf(pacJobTrip.getStatus());
            } catch (IllegalArgumentException ignored) {
            }
        }
        return PacJobTripStatusCode.INACTIVE;
    }

    /** "ALL" first, then each job status code with its text, in declaration order. */
    public static Map<String, String> getPacJobStatusListForSpinner(Context context) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("ALL", context.getString(R.string.pacjob_status_all));
        for (PacJobStatusCode code : PacJobStatusCode.values()) {
            map.put(code.name(), context.getString(getPacJobStatusTextRes(code)));
        }
        return map;
    }

    /** "ALL" first, then each trip status code with its text, in declaration order. */
    public static Map<String, String> getPacJobTripStatusListForSpinner(Context context) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("ALL", context.getString(R.string.pacjob_trip_status_all));
        for (PacJobTripStatusCode code : PacJobTripStatusCode.values()) {
            map.put(code.name(), context.getString(getPacJobTripStatusTextRes(code)));
        }
        return map;
    }

    /** Shows the job's status text in its status colour. */
    public static void setPacJobStatusTextViewStyle(Context context, TextView textView, PacJob pacJob) {
        PacJobStatusCode code = getPacJobStatusCode(pacJob);
        textView.setText(context.getString(getPacJobStatusTextRes(code)));
        textView.setTextColor(ContextCompat.getColor(context, getPacJobStatusColorRes(code)));
    }

    /** Tints the drawable with the theme's primary colour. */
    public static void applyDrawableToThemeColorPrimary(Context context, Drawable drawable) {
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Straight-line distance between two "lat,lng" points as text like "12.3 km", or the
     * error_cannot_find_address text when a point is missing or unreadable.
     */
    public static String calculateDistanceBetweenPoint(Context context, String fromLatLng, String toLatLng) {
        double[] from = parseLatLng(fromLatLng);
        double[] to = parseLatLng(toLatLng);
        if (from == null || to == null) {
            return context.getString(R.string.error_cannot_find_address);
        }
        float[] results = new float[1];
        Location.distanceBetween(from[0], from[1], to[0], to[1], results);
        return String.format(Locale.ENGLISH, "%.1f km", results[0] / 1000f);
    }

    /** The first breakpoint not checked in yet, or null. */
    public static PacJobDirectionList findNearestUnCheckInBreakPoint(List<PacJobDirectionList> breakpoints) {
        if (breakpoints != null) {
            for (PacJobDirectionList breakpoint : breakpoints) {
                if (breakpoint != null && breakpoint.getCheckInDate() == null) {
                    return breakpoint;
                }
            }
        }
        return null;
    }

    /**
     * Among the zones not signed yet, in list order, the one at offset (0 = the first, 1 = the
     * one after it); null when there is none.
     */
    public static PacJobZone findNextUnSignaturedZone(List<PacJobZone> zones, int offset) {
        if (zones != null) {
            int index = 0;
            for (PacJobZone zone : zones) {
                if (zone != null && zone.getZoneSignatureDate() == null) {
                    if (index == offset) {
                        return zone;
                    }
                    index++;
                }
            }
        }
        return null;
    }

    /** A new list of the attachments of that type. */
    public static List<PacJobAttach> filterPacJobAttachByType(List<PacJobAttach> attachList, PacJobAttachType type) {
        List<PacJobAttach> result = new ArrayList<>();
        if (attachList != null) {
            for (PacJobAttach attach : attachList) {
                if (attach != null && attach.getType() == type.getValue()) {
                    result.add(attach);
                }
            }
        }
        return result;
    }

    /** The attachment's image URL on the server. */
    public static String generatePacJobAttachURL(PacJobAttach attach) {
        return HttpManager.getInstance().getImageSrcPath() + attach.getAttachPath();
    }

    /** Saves the bitmap into the public Pictures folder, then calls the listener with its path. */
    public static void downloadPhoto(Context context, Bitmap bitmap, Bitmap.CompressFormat format, ImageUtils.OnImageGeneratedListeners listener) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String extension = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        String filePath = new File(dir, "TTX_" + DateUtils.formatDate(new Date(), "yyyyMMdd_HHmmss") + extension).getAbsolutePath();
        ImageUtils.saveImageFile(context, filePath, bitmap, format, listener);
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }

    /**
     * JSON array of the products scanned or checked on the device and not saved yet whose step
     * for the action (1 receive, 2 pick up, 3 customer receive) is stamped: their productId and
     * the *By/*Time stamps they carry.
     */
    public static String generateJSONProductFromScanOrCheck(List<PacJobProduct> products, int actionCode) {
        JsonArray array = new JsonArray();
        if (products != null) {
            for (PacJobProduct product : products) {
                if (product == null || !(product.isNewScan() || product.isNewChecked())) {
                    continue;
                }
                if (getActionTime(product, actionCode) == null) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("productId", product.getProductId());
                addStamp(item, "productReceiveFromVendorBy", product.getProductReceiveFromVendorBy(), "productReceiveFromVendorTime", product.getProductReceiveFromVendorTime());
                addStamp(item, "productPickedUpBy", product.getProductPickedUpBy(), "productPickedUpTime", product.getProductPickedUpTime());
                addStamp(item, "productCustomerReceiveBy", product.getProductCustomerReceiveBy(), "productCustomerReceiveTime", product.getProductCustomerReceiveTime());
                array.add(item);
            }
        }
        return array.toString();
    }

    /**
     * Whether every product has the stamp the job's status asks for (receive for WAIT_RECEIVE
     * and WAIT_TO_HUB, pick-up for WAIT_PICK_UP_TO_CAR, customer receive for WAIT_SHIPPING).
     * True for other statuses, which scan nothing.
     */
    public static boolean isAllProductScanned(PacJob pacJob) {
        if (pacJob == null || pacJob.getPacjobProductList() == null) {
            return true;
        }
        int actionCode = getProductActionCode(getPacJobStatusCode(pacJob));
        if (actionCode == -1) {
            return true;
        }
        for (PacJobProduct product : pacJob.getPacjobProductList()) {
            if (product != null && getActionTime(product, actionCode) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The product step a status scans, as savePacJobProductScan takes it: 1 receive (WAIT_RECEIVE,
     * WAIT_TO_HUB), 2 pick up, 3 customer receive; -1 for a status that scans nothing.
     */
    public static int getProductActionCode(PacJobStatusCode statusCode) {
        switch (statusCode) {
            case WAIT_RECEIVE:
            case WAIT_TO_HUB:
                return 1;
            case WAIT_PICK_UP_TO_CAR:
                return 2;
            case WAIT_SHIPPING:
                return 3;
            default:
                return -1;
        }
    }

    /** A job works while it is not FINISHED, CLOSED or CANCELLED. */
    public static int countPacJobTripWorkingJob(PacJobTrip pacJobTrip) {
        int count = 0;
        if (pacJobTrip != null && pacJobTrip.getPacjobList() != null) {
            for (PacJob pacJob : pacJobTrip.getPacjobList()) {
                if (pacJob == null) {
                    continue;
                }
                PacJobStatusCode code = getPacJobStatusCode(pacJob);
                if (code != PacJobStatusCode.FINISHED && code != PacJobStatusCode.CLOSED && code != PacJobStatusCode.CANCELLED) {
                    count++;
                }
            }
        }
        return count;
    }

    public static boolean isPacJobTripHasWorkingJob(PacJobTrip pacJobTrip) {
        return countPacJobTripWorkingJob(pacJobTrip) > 0;
    }

    /** Recounts the unopened notifications (see getBadgeCount). */
    public static void updateBadgeCount() {
        badgeCount = DbQueriesManager.countUnopenedNotification();
    }

    /** The unopened-notification count from the last updateBadgeCount(). */
    public static int getBadgeCount() {
        return badgeCount;
    }

    private static Date getActionTime(PacJobProduct product, int actionCode) {
        switch (actionCode) {
            case 1:
                return product.getProductReceiveFromVendorTime();
            case 2:
                return product.getProductPickedUpTime();
            case 3:
                return product.getProductCustomerReceiveTime();
            default:
                return null;
        }
    }

    private static void addStamp(JsonObject item, String byKey, String by, String timeKey, Date time) {
        if (time != null) {
            item.addProperty(byKey, by);
            item.addProperty(timeKey, DateUtils.formatDate(time, DATE_PATTERN));
        }
    }

    /** {lat, lng}, or null when the text is not "lat,lng". */
    private static double[] parseLatLng(String latLng) {
        if (latLng == null) {
            return null;
        }
        String[] parts = latLng.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static int getPacJobStatusTextRes(PacJobStatusCode code) {
        switch (code) {
            case WAIT_RECEIVE:
                return R.string.pacjob_status_wait_receive;
            case WAIT_TO_HUB:
                return R.string.pacjob_status_wait_to_hub;
            case WAIT_PICK_UP_TO_CAR:
                return R.string.pacjob_status_wait_pick_up_to_car;
            case WAIT_SHIPPING:
                return R.string.pacjob_status_wait_shipping;
            case WAIT_RETURN_HUB:
                return R.string.pacjob_status_wait_return_hub;
            case FINISHED:
                return R.string.pacjob_status_finished;
            case CLOSED:
                return R.string.pacjob_status_closed;
            case CANCELLED:
                return R.string.pacjob_status_cancelled;
            case WAIT_CONFIRM:
            default:
                return R.string.pacjob_status_wait_confirm;
        }
    }

    private static int getPacJobStatusColorRes(PacJobStatusCode code) {
        switch (code) {
            case WAIT_RECEIVE:
                return R.color.pacjob_status_wait_receive;
            case WAIT_TO_HUB:
                return R.color.pacjob_status_wait_to_hub;
            case WAIT_PICK_UP_TO_CAR:
                return R.color.pacjob_status_wait_pick_up_to_car;
            case WAIT_SHIPPING:
                return R.color.pacjob_status_wait_shipping;
            case WAIT_RETURN_HUB:
                return R.color.pacjob_status_wait_return_hub;
            case FINISHED:
                return R.color.pacjob_status_finished;
            case CLOSED:
                return R.color.pacjob_status_closed;
            case CANCELLED:
                return R.color.pacjob_status_cancelled;
            case WAIT_CONFIRM:
            default:
                return R.color.pacjob_status_wait_confirm;
        }
    }

    private static int getPacJobTripStatusTextRes(PacJobTripStatusCode code) {
        switch (code) {
            case WORKING:
                return R.string.pacjob_trip_status_working;
            case WAIT_END_TRIP:
                return R.string.pacjob_trip_status_wait_end_trip;
            case WAIT_END_BACK_HUB:
                return R.string.pacjob_trip_status_wait_end_back_hub;
            case INACTIVE:
                return R.string.pacjob_trip_status_inactive;
            case FINISHED:
                return R.string.pacjob_trip_status_finished;
            case CHECKED:
                return R.string.pacjob_trip_status_checked;
            case WAIT_START_TRIP:
            default:
                return R.string.pacjob_trip_status_wait_start_trip;
        }
    }
}
