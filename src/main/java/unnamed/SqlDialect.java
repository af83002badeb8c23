package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Formats SQL literals: dates become quoted literals through a subclass's formatCalendar, null
 * dates become NULL, and strings are single-quoted with embedded quotes doubled.
 */
public abstract class SqlDialect implements ValueFormatter {

  public String format(Date date) {
    if (date == null) {
      return "NULL";
    }
    // Calendar.getInstance uses the default time zone and locale.
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    return formatCalendar(cal);
  }

  public abstract String formatCalendar(Calendar cal);

  public String format(String s) {
    return "'" + replaceAll(s, "'", "''") + "'";
  }

  /**
   * Example: replaceAll("it's", "'", "''") gives "it''s"; pos then moves past the inserted text,
   * so the new quotes are not matched again.
   */
  public static String replaceAll(String s, String pattern, String replacement) {
    int pos = 0;
    while ((pos = s.indexOf(pattern, pos)) >= 0) {
      s = s.substring(0, pos) + replacement
        + s.substring(pos + pattern.length());
      pos += replacement.length() - pattern.length() + 1;
    }
    return s;
  }

  /**
   * padNumber(7, 2) gives "07"; longer numbers are left whole.
   */
  public String padNumber(int x, int digits) {
    String result = "" + x;
    while (result.length() < digits) {
      result = "0" + result;
    }
    return result;
  }

  public String getIdentityQuery() {
    return "SELECT @@IDENTITY";
  }

}
