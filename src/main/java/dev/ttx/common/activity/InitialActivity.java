/*
 * Root activity that applies the stored locale, defaulting to "th", starts Crashlytics, points
 * Contextor at this activity and registers the activity with the shared location tracker.
 */
package dev.ttx.common.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import dev.ttx.common.Contextor;
import dev.ttx.common.Controller;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.SharedPreferenceUtils;

import io.fabric.sdk.android.Fabric;

public class InitialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The locale is switched before super.onCreate and before anything else in this method.
        initialLocale();

        Fabric.with(this, new Crashlytics());
        Contextor.getInstance().init(this);
        super.onCreate(savedInstanceState);

        //set instance locationTracker.
        Controller.getInstance().initLocationTracker(this);
    }


    /**
     * An empty or missing stored code is replaced with "th" and saved, then read back, so
     * switchLocale always gets a non-empty code.
     */
    private void initialLocale() {
        //initial locale

        String localeCode = "";

        if (TextUtils.isEmpty(SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.LOCALE"))) {
            SharedPreferenceUtils.getInstance().setStringPreferences("dev.ttx.LOCALE", "th");
        }

        localeCode = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.LOCALE");

        AppUtils.switchLocale(this, localeCode);
    }

    @Override
    protected void onPostResume() {
        // The locale is applied again on every resume, so a locale changed while this activity was
        // in the background is used when it returns.
        initialLocale();
        super.onPostResume();
    }
}
