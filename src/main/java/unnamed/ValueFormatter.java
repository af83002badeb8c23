package unnamed;

import java.util.Date;

/**
 * Interface that provides data conversion of text and dates to strings for one SQL dialect,
 * with the dialect's schema installer and its query for the last generated id.
 */
public interface ValueFormatter {
  String format (String text);
  String format (Date date);
  /**
   * Returns the schema installer of the dialect.
   */
  SchemaInstaller getSchemaInstaller();
  public String getIdentityQuery();
}
