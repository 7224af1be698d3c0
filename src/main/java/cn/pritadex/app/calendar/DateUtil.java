/*
 * Formats epoch milliseconds as a local, minute-precision, 24-hour yyyy-MM-dd HH:mm string.
 */
package cn.pritadex.app.calendar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String formatDateTimeMin(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
