package unnamed;

import java.text.DateFormat;
import java.util.Date;

public class DateProperty extends BaseProperty
{

  public DateProperty(String description, String label, Date value)
  {
    // The Date class is resolved once and cached in dateClass. Width is fixed at 5.
    super(description, label, value, dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass, 5);
    // Height is the length of the current date-time text in the default locale, plus 2.
    setHeight(DateFormat.getDateTimeInstance().format(new Date()).length() + 2);
  }
  
  public static Class loadClass(String classname)
  {
    try {
      return Class.forName(classname);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  
  public static Class dateClass;
}
