package dev.ttx.common;

import android.os.Environment;

import java.io.File;

/**
 * Application directories on external storage. No trailing separator: callers append
 * File.separator.
 */
public class AppConstant {

    public static final String DIR_APP_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TTX";
    public static final String DIR_APP_TMP = DIR_APP_ROOT + File.separator + "tmp";
    public static final String DIR_APP_DB = DIR_APP_ROOT + File.separator + "db";
}
