/*
 * Formats a Calendar as a date-time literal enclosed in "#", with fields zero-padded to fixed
 * widths.
 */
package unnamed;

import java.util.Calendar;

/**
 *  Formats timestamps as #yyyy-MM-dd HH:mm:ss# literals.
 */
public class TimestampFormatter extends SqlDialect {
    /**
     * Calendar.MONTH counts from zero, so one is added: a MONTH of 0 prints as "01". Hours come
     * from HOUR_OF_DAY, so they run 00 to 23.
     */
    public String formatCalendar(Calendar calendar) {
        return "#"
                + padNumber(calendar.get(Calendar.YEAR), 4) + "-"
                + padNumber(calendar.get(Calendar.MONTH) + 1, 2) + "-"
                + padNumber(calendar.get(Calendar.DAY_OF_MONTH), 2)
                + " "
                + padNumber(calendar.get(Calendar.HOUR_OF_DAY), 2) + ":"
                + padNumber(calendar.get(Calendar.MINUTE), 2) + ":"
                + padNumber(calendar.get(Calendar.SECOND), 2) + "#";
    }

    public SchemaInstaller getSchemaInstaller() {
        // Returns a new installer on each call.
        return new TableBase("","");
    }
}
