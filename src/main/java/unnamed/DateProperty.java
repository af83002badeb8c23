/*
 * Property for Date values with a fixed width and a height taken from the length of a formatted
 * current date-time.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Date;

public class DateProperty extends BaseProperty
{

  public DateProperty(String description, String label, Date value)
  {
    // Width is fixed at 5.
    super(description, label, value, Date.class, 5);
    setHeight(DateFormat.getDateTimeInstance().format(new Date()).length() + 2);
  }
}
