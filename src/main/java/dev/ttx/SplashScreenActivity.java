/*
 * Entry screen that branches once on login state: without a session it shows the login layout, and
 * with one it shows the menu layout. The login path checks both fields and hands them to
 * LoginAsyncTask in driver mode. The menu path builds two parallel lists through addMenu only, the
 * Menu rows for the adapter and the screen classes, so a row's position indexes its screen. It
 * also adds the alert fragment that drives the badge.
 */
package dev.ttx;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dev.ttx.adapter.MenuAdapter;
import dev.ttx.api.DataUtils;
import dev.ttx.async.LoginAsyncTask;
import dev.ttx.common.activity.BaseActivity;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.data.Menu;
import dev.ttx.fragment.AlertFragment;
import dev.ttx.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. With no stored token it shows the login form; a successful login restarts the app
 * back here (LoginAsyncTask). With a token it shows the menu and the notification list.
 */
public class SplashScreenActivity extends BaseActivity {

    /**
     * The only mode passed to LoginAsyncTask here, so this screen logs in as a driver.
     */
    private static final int LOGIN_MODE_DRIVER = 2;

    private EditText inputUsername;
    private EditText inputPassword;
    /**
     * Set only by initMenu; on the login path it stays null.
     */
    private TextView notificationBadge;

    private List<Menu> menuList = new ArrayList<>();
    /** The screen each menu row opens, by position. */
    private List<Class<?>> menuScreens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        // Only one of the two layouts is made visible, and only that layout's views are looked up.
        if (UserManager.getInstance().isLoggedIn()) {
            initMenu(savedInstanceState);
        } else {
            initLogin();
        }
    }

    private void initLogin() {
        findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
        inputUsername = findViewById(R.id.inputUsername);
        inputPassword = findViewById(R.id.inputPassword);
        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The username is trimmed but the password is taken as typed, so spaces in a password
        // count.
        String username = inputUsername.getText().toString().trim();
        String password = inputPassword.getText().toString();

        // Each empty field gets its own alert and stops the login; the username is checked first.
        if (TextUtils.isEmpty(username)) {
            DialogUtils.showAlertDialog(this, null, getString(R.string.alert_please_input_username));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            DialogUtils.showAlertDialog(this, null, getString(R.string.alert_please_input_password));
            return;
        }

        AppUtils.hideKeyboard(this);
        new LoginAsyncTask(this, username, password, LOGIN_MODE_DRIVER).execute();
    }

    private void initMenu(Bundle savedInstanceState) {
        findViewById(R.id.menuLayout).setVisibility(View.VISIBLE);
        notificationBadge = findViewById(R.id.notificationBadge);

        // Rows appear in the order added here; addMenu keeps menuScreens aligned with them.
        addMenu(getString(R.string.menu_scan_get_job), R.drawable.ic_action_document_dark_gray, ScanGetJobActivity.class);
        addMenu(getString(R.string.menu_line_haul_create), R.drawable.ic_action_car_dark_gray, LineHaulCreateActivity.class);

        ListView menuListView = findViewById(R.id.menuList);
        menuListView.setAdapter(new MenuAdapter(this, menuList));
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position picks the screen class from the parallel list.
                AppUtils.startNewActivity(SplashScreenActivity.this, menuScreens.get(position), null);
            }
        });

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.alertContainer, new AlertFragment())
                    .commit();
        }
    }

    private void addMenu(String text, int iconRes, Class<?> screen) {
        Menu menu = new Menu();
        menu.setMenuText(text);
        menu.setMenuDrawableIcon(ContextCompat.getDrawable(this, iconRes));
        menuList.add(menu);
        // Both lists grow together, so index i of each describes the same row.
        menuScreens.add(screen);
    }

    /**
     * Recounts the unopened notifications and shows the count (hidden at 0). Called by
     * AlertFragment each time it reloads its list (on resume and on a new push).
     */
    public void showBadgeCount() {
        // The count is recomputed before it is read, so the badge shows the current value.
        DataUtils.updateBadgeCount();
        int count = DataUtils.getBadgeCount();
        notificationBadge.setText(String.valueOf(count));
        notificationBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
