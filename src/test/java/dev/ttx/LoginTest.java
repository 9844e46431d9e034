/*
 * Robolectric tests of the launch screen against a local backend that each test starts and stops,
 * with the device's ANDROID_ID set so the backend can file the firebase token under "device-1". A
 * test logs in through the form, through LoginAsyncTask directly or through TestSupport.signIn,
 * then reads what login left in SharedPreferenceUtils and UserManager. Both are singletons, so
 * what one screen stores is what the relaunched screen reads. Login, the token upload and the
 * token removal finish asynchronously, so tests poll with TestSupport.waitFor instead of asserting
 * right after the tap. One test checks that a permission answer given to the activity reaches the
 * fragment that asked.
 */
package dev.ttx;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import backend.BackendServer;
import dev.ttx.async.LoginAsyncTask;
import dev.ttx.common.util.SharedPreferenceUtils;
import dev.ttx.fragment.AlertFragment;
import dev.ttx.manager.UserManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting the app at SplashScreenActivity, logging in through its form, its menu, and the firebase token's life. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Set in setUp and stopped in tearDown, so each test starts from the backend's initial data.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        // A device has an ANDROID_ID; Robolectric leaves it unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void tearDown() {
        // As an @After method this also runs when the test fails, so a failed test does not leave
        // its server running.
        backend.stop();
    }

    /**
     * The store where login writes the auth token, user name, object id, mode and firebase-token
     * flag; the tests read them back under their raw keys.
     */
    private static SharedPreferenceUtils prefs() {
        return SharedPreferenceUtils.getInstance();
    }

    /** The next screen the activity started, past the permission request. */
    private static Intent nextScreen(Activity activity) {
        // getNextStartedActivity takes started intents off the queue in order; those without a
        // component, such as the implicit permission request, are read and thrown away until one
        // names a screen.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent.getComponent() == null);
        return intent;
    }

    /** Types into the login form and taps the button (a second tap within 600 ms would be ignored). */
    private static void submit(SplashScreenActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.inputUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.inputPassword)).setText(password);
        // The one-second idle keeps taps on the login button more than 600 ms apart, so
        // back-to-back submits in one test are not dropped, and it runs whatever the typing queued
        // on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void driverLogsInAndTheAppShowsTheMenu() {
        // setup() takes the activity through create, start and resume; with no login stored, the
        // form is shown and the menu is hidden.
        SplashScreenActivity login = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.menuLayout).getVisibility());

        submit(login, "driver1", "driver1pass");
        // The test waits on the token-saved flag and then expects the auth token, name, object id
        // and mode to be stored as well.
        TestSupport.waitFor(() -> prefs().getBooleanPreferences("dev.ttx.IS_FIREBASE_TOKEN_SAVED"));
        assertNotNull(prefs().getStringPreferences("dev.ttx.AUTHEN_TOKEN"));
        assertEquals("Somchai Driver", prefs().getStringPreferences("dev.ttx.USER_NAME"));
        assertEquals(101, prefs().getIntPreferences("dev.ttx.USER_OBJECT_ID", 0));
        // A driver logged in from the form ends in mode 2; loginKeepsTheModeItWasGiven shows that
        // a mode passed to the task is kept instead.
        assertEquals(2, prefs().getIntPreferences("dev.ttx.CURRENT_MODE", 0));
        String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        assertEquals(firebaseToken, prefs().getStringPreferences("dev.ttx.FIREBASE_TOKEN"));
        // The backend holds the same token under the ANDROID_ID set in setUp, so the upload went
        // out with that id.
        assertEquals(firebaseToken, backend.firebaseToken("device-1"));

        // AppUtils.restartApp: back to the launcher in a fresh task.
        Intent restart = nextScreen(login);
        // The restart goes back to SplashScreenActivity itself, with CLEAR_TASK set, and the login
        // screen finishes.
        assertEquals(new ComponentName(login, SplashScreenActivity.class), restart.getComponent());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(login.isFinishing());

        // Started again with the restart intent, the same activity finds a stored login and shows
        // the menu and the alert fragment instead of the form.
        SplashScreenActivity menu = Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menuLayout).getVisibility());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.alertContainer) instanceof AlertFragment);
        ListView list = menu.findViewById(R.id.menuList);
        assertEquals(2, list.getAdapter().getCount());
        // A driver's menu has two entries, and position 1 opens LineHaulCreateActivity.
        list.performItemClick(null, 1, 1);
        assertEquals(LineHaulCreateActivity.class.getName(), nextScreen(menu).getComponent().getClassName());
    }

    @Test
    public void loginKeepsTheModeItWasGiven() {
        Activity host = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Mode 1 is passed in; execute runs the task asynchronously, hence the wait for
        // UserManager to report a login.
        new LoginAsyncTask(host, "hub1", "hub1pass", 1).execute();
        TestSupport.waitFor(() -> UserManager.getInstance().isLoggedIn());
        assertEquals(1, prefs().getIntPreferences("dev.ttx.CURRENT_MODE", 0));
        // With mode 1 isShipping is false, while a plain signIn in userManagerAnswersFromTheLogin
        // gives true.
        assertFalse(UserManager.getInstance().isShipping());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersError() {
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // A username of one space is refused like an empty one, before any request is sent.
        submit(activity, " ", "driver1pass");
        assertEquals(activity.getString(R.string.alert_please_input_username), TestSupport.dialogText());
        submit(activity, "driver1", "");
        assertEquals(activity.getString(R.string.alert_please_input_password), TestSupport.dialogText());
        assertFalse(UserManager.getInstance().isLoggedIn());

        // Correct fields with a wrong password do reach the backend: its error text is shown as it
        // is in the dialog, no login is stored and the screen stays open.
        submit(activity, "driver1", "wrong");
        TestSupport.waitFor(() -> "Invalid username or password".equals(TestSupport.dialogText()));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void connectivityChangeWithNoTokenDropsTheFirebaseToken() {
        // The backend is given a token for this device first, so the test can see it removed.
        backend.data().getAsJsonObject("firebaseTokens").addProperty("device-1", "old-token");
        // Kept to show that the local token is replaced, not only removed on the backend.
        String localToken = FirebaseInstanceId.getInstance().getToken();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports a connected network, and that network info goes into the broadcast.
        assertTrue(connectivity.getActiveNetworkInfo().isConnected());

        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connectivity.getActiveNetworkInfo());
        // No login was made in this test, so the receiver handles a connectivity change with no
        // auth token stored: it clears the backend's token for "device-1" and the local
        // FirebaseInstanceId token changes.
        context.sendBroadcast(change);
        TestSupport.waitFor(() -> backend.firebaseToken("device-1") == null
                && !localToken.equals(FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void userManagerAnswersFromTheLogin() {
        String[] users = {"driver1", "hub1", "vendor1"};
        // driver, vendor, hub user, DC user, driver vendor, object id, name
        Object[][] expected = {
                {true, false, false, false, false, 101, "Somchai Driver"},
                {false, false, true, true, false, -1, "Hub One Staff"},
                {true, true, false, false, true, 102, "Vendor One"}};
        for (int i = 0; i < users.length; i++) {
            // The flag is cleared before each sign-in, so the wait below ends on this user's
            // upload and not on the previous one's.
            prefs().setBooleanPreferences("dev.ttx.IS_FIREBASE_TOKEN_SAVED", false);
            TestSupport.signIn(users[i]);
            TestSupport.waitFor(() -> prefs().getBooleanPreferences("dev.ttx.IS_FIREBASE_TOKEN_SAVED"));
            UserManager um = UserManager.getInstance();
            // Same column order as the rows of expected; hub1 has object id -1, and only vendor1
            // is both vendor and driver vendor.
            Object[] actual = {um.isDriver(), um.isVendor(), um.isHubUser(), um.isDcUser(), um.isDriverVendor(),
                    um.getObjectId(), um.getUser()};
            // All three accounts are shipping and pac-job users whatever their role.
            assertTrue(users[i], um.isShipping() && um.isPacJobUser());
            assertArrayEquals(users[i], expected[i], actual);
        }
    }

    /** A screen's fragment that asks for a permission and keeps the answer's code. */
    public static class AskingFragment extends Fragment {
        /**
         * Holds "requestCode permissionCount grantCount", e.g. "7 1 1" for one permission granted
         * under code 7.
         */
        String answer;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            answer = requestCode + " " + permissions.length + " " + grantResults.length;
        }
    }

    @Test
    public void aPermissionAnswerReachesTheFragmentThatAsked() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION); // the screen asks for none
        // With those permissions already granted, the last permission request recorded belongs to
        // the fragment.
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AskingFragment fragment = new AskingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "asking").commitNow();
        // The support FragmentActivity asks on the fragment's behalf, so asked.requestCode is the
        // code the activity sees, not 7; handing it straight back checks that the activity
        // forwards the answer and the fragment gets 7.
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 7);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("7 1 1", fragment.answer);
    }
}
