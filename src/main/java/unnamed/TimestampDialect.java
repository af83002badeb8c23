package unnamed;

import java.util.Calendar;

/**
 * Writes dates as quoted year-month-day hour:minute:second literals with zero-padded fields and a
 * 24-hour clock.
 */
public class TimestampDialect extends SqlDialect {

  public TimestampDialect() {
  }

  public String formatCalendar(Calendar cal) {
    // Calendar months count from zero, so one is added; the fields use the time zone the Calendar
    // carries.
    return "'"
      + padNumber(cal.get(Calendar.YEAR), 4)
      + "-"
      + padNumber(cal.get(Calendar.MONTH) + 1, 2)
      + "-"
      + padNumber(cal.get(Calendar.DAY_OF_MONTH), 2)
      + " "
      + padNumber(cal.get(Calendar.HOUR_OF_DAY), 2)
      + ":"
      + padNumber(cal.get(Calendar.MINUTE), 2)
      + ":"
      + padNumber(cal.get(Calendar.SECOND), 2)
      + "'";
  }

  /**
   * Builds a new MySqlDialect with two empty strings on each call.
   */
  public SchemaInstaller getSchemaInstaller() {
    return new MySqlDialect("", "");
  }

}
