/*
 * Stores the application context passed to initial, and nothing more.
 */
package dev.ttx.common.util;

import android.content.Context;

public class NumberUtils {

    private static Context context;

    public static void initial(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
