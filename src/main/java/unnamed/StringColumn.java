package unnamed;

public class StringColumn extends BaseProperty {

  public static Class stringClass;

  /**
   * Class objects are cached the same way as in DoubleColumn. The width starts at 1.
   */
  public StringColumn(String id, String name, String value, int height) {
    super(id,
      name,
      value,
      (stringClass == null
        ? (stringClass = loadClass("java.lang.String"))
        : stringClass),
      1);
    setHeight(height);
    // A height outside 1 to 255 switches the width to 6.
    if (height <= 0 || height > 255) {
      setWidth(6);
    }
  }

  public static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }

}
