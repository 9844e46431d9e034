package dev.ttx.common.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting with fixed patterns. Gregorian calendar and ASCII digits whatever the app
 * locale, since the same text is sent to the server.
 */
public class DateUtils {

    private static Context context;

    public static void initial(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Date getNow() {
        return new Date();
    }

    /** Null for a null date. */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
    }
}
