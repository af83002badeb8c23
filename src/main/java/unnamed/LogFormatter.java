/*
 * Formats each log record as one line with a fixed-width local timestamp, a level name padded to
 * five characters and the message.
 */
package unnamed;

import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Log formatter that prints date and time padded with leading zeroes
 * so that it always uses the same number of characters.
 */
public class LogFormatter extends Formatter {
  public String format (LogRecord record) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis (record.getMillis());
    // SEVERE prints as ERROR and WARNING as WARN; other levels keep their own names, e.g. INFO,
    // padded to "INFO ".
    String level = record.getLevel().equals (Level.SEVERE)
      ? "ERROR"
      : (record.getLevel().equals (Level.WARNING)
         ? "WARN"
         : record.getLevel().toString());
    return
      calendar.get (Calendar.YEAR)
      + "-"
      + padZero (calendar.get (Calendar.MONTH) + 1, 2)
      + "-"
      + padZero (calendar.get (Calendar.DAY_OF_MONTH), 2)
      + " "
      + padZero (calendar.get (Calendar.HOUR_OF_DAY), 2)
      + ":"
      + padZero (calendar.get (Calendar.MINUTE), 2)
      + ":"
      + padZero (calendar.get (Calendar.SECOND), 2)
      + "."
      + padZero (calendar.get (Calendar.MILLISECOND), 4)
      + " "
      + padRight (level, 5)
      + " "
      + record.getMessage()
      + "\n";
  }
  
  private String padRight (String text, int minSize) {
    while (text.length() < minSize) {
      text = text + " ";
    }
    return text;
  }
  
  /**
   * Prepends zeroes up to minSize, e.g. (5, 2) gives "05"; longer numbers are kept whole.
   */
  private String padZero (int number, int minSize) {
    String numberString = number + "";
    while (numberString.length() < minSize) {
      numberString = "0" + numberString;
    }
    return numberString;
  }
}
