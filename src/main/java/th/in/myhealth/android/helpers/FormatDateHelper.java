/*
 * Formats a date as day, abbreviated month and Buddhist-era year, each piece taken from the
 * default locale and joined with single spaces.
 */
package th.in.myhealth.android.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static th.in.myhealth.android.helpers.Constants.COVERT_CRISTIAN_TO_BUDDHISM;
import static th.in.myhealth.android.helpers.Constants.DAY_FORMATTER;
import static th.in.myhealth.android.helpers.Constants.MOUNT_FORMATTER;
import static th.in.myhealth.android.helpers.Constants.YEAR_FORMATTER;

public class FormatDateHelper {

    public static String formatBuddhistDate(Date date) {
        SimpleDateFormat DATE_FORMAT_YEAR = new SimpleDateFormat(YEAR_FORMATTER, Locale.getDefault());
        SimpleDateFormat DATE_FORMAT_MOUNT = new SimpleDateFormat(MOUNT_FORMATTER, Locale.getDefault());
        SimpleDateFormat DATE_FORMAT_DAY = new SimpleDateFormat(DAY_FORMATTER, Locale.getDefault());

        // The year printed by "yyyy" in the default locale is parsed back to an int, and 543 is
        // added to it.
        int year = Integer.parseInt(DATE_FORMAT_YEAR.format(date)) + COVERT_CRISTIAN_TO_BUDDHISM;
        String mount = DATE_FORMAT_MOUNT.format(date);
        String day = DATE_FORMAT_DAY.format(date);

        // The order is always day, month, year, whatever DATE_FORMATTER_DISPLAY would pick for the
        // locale.
        return String.format("%s %s %s", day, mount, year);
    }

}
