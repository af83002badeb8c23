package unnamed;

/**
 * Property column holding a Double value plus a separate default value, passing Double.class and a
 * width to BaseProperty.
 */
public class DoubleColumn extends BaseProperty {

  /**
   * Starts at 1.0, but each constructor overwrites it through setDefaultValue.
   */
  private double defaultValue = 1.0;

  public DoubleColumn(
    String id,
    String name,
    Double value,
    double defaultValue) {
    // Width 3 is used when the caller gives none.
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
    super(id,
      name,
      value,
      Double.class,
      width);
    setDefaultValue(defaultValue);
  }

  public void setDefaultValue(double defaultValue) {
    this.defaultValue = defaultValue;
  }

}
