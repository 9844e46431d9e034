package dev.ttx.manager;

import android.text.TextUtils;

import dev.ttx.common.util.SharedPreferenceUtils;

/**
 * The logged-in user's roles, read from the preferences LoginAsyncTask writes. Reads go straight
 * to SharedPreferences, so they are safe from any thread.
 */
public class UserManager {

    /** CURRENT_MODE value LoginAsyncTask stores for driver mode. */
    private static final int MODE_DRIVER = 2;

    private static UserManager instance;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferenceUtils prefs() {
        return SharedPreferenceUtils.getInstance();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(prefs().getStringPreferences("dev.ttx.AUTHEN_TOKEN"));
    }

    /** Logged in, working in driver mode (CURRENT_MODE 2). */
    public boolean isShipping() {
        return isLoggedIn() && prefs().getIntPreferences("dev.ttx.CURRENT_MODE", 0) == MODE_DRIVER;
    }

    /** Logged in, in driver mode, with a vehicle (object id) bound to the account. */
    public boolean isDriver() {
        return isShipping() && getObjectId() != -1;
    }

    /** A vendor user who also drives (see isDriver). */
    public boolean isDriverVendor() {
        return isDriver() && isVendor();
    }

    public boolean isVendor() {
        return prefs().getBooleanPreferences("dev.ttx.USER_IS_VENDOR");
    }

    public boolean isDcUser() {
        return prefs().getBooleanPreferences("dev.ttx.USER_IS_DC");
    }

    public boolean isPacJobUser() {
        return prefs().getBooleanPreferences("dev.ttx.USER_IS_PAC_JOB");
    }

    /** A user attached to a hub. */
    public boolean isHubUser() {
        return prefs().getIntPreferences("dev.ttx.USER_HUB_ID", 0) > 0;
    }

    /** The vehicle (object) id, -1 when none. */
    public int getObjectId() {
        return prefs().getIntPreferences("dev.ttx.USER_OBJECT_ID", -1);
    }

    /** The user's name, stamped on scanned products. */
    public String getUser() {
        return prefs().getStringPreferences("dev.ttx.USER_NAME");
    }
}
