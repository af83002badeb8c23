package unnamed;

import java.util.Date;

/**
 * Interface that provides data conversion of text and dates to strings.
 * A context can be used to access other data for the value being formatted.
 */
public interface ValueFormatter {
  String format (String text);
  String format (Date date);
  /**
   * Gives the formatter access to other data for the value.
   */
  SchemaInstaller getContext();
  public String getName();
}
