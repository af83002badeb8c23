package unnamed;

public class DoubleColumn extends BaseProperty {

  /**
   * Every constructor overwrites this through setDefaultValue.
   */
  private double defaultValue = 1.0;

  public static Class doubleClass;

  public DoubleColumn(
    String id,
    String name,
    Double value,
    double defaultValue) {
    // Width defaults to 3.
    this(id, name, value, defaultValue, 3);
  }

  public DoubleColumn(
    String id,
    String name,
    double value,
    double defaultValue) {
    this(id, name, new Double(value), defaultValue);
  }

  public DoubleColumn(
    String id,
    String name,
    Double value,
    double defaultValue,
    int width) {
    // The Double class is loaded once and cached in the static field. A load failure surfaces as
    // NoClassDefFoundError.
    super(id,
      name,
      value,
      (doubleClass == null
        ? (doubleClass = loadClass("java.lang.Double"))
        : doubleClass),
      width);
    setDefaultValue(defaultValue);
  }

  public void setDefaultValue(double defaultValue) {
    this.defaultValue = defaultValue;
  }

  public static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }

}
