/*
 * One shared US-locale format for year-month-day hour:minute:second timestamps.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatUtils {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}
