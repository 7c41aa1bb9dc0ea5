/*
 * Shares one day/month/year date with 24-hour time, formatted with the UK locale.
 */
package format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {
    public static final DateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy @ HH:mm:ss", Locale.UK);
}
