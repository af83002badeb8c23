package unnamed;

/**
 * Field for a floating point column.
 */
public class DecimalField extends DoubleColumn {
  /**
   * Create floating point field.
   *
   * @param columnName column name.
   * @param label column descriptor.
   * @param value initial value of the field.
   * @param defaultValue default value of the field.
   */
  public DecimalField (String columnName, String label, Double value, double defaultValue) {
    // Passes 4 to the superclass, then sets precision 10.
    super (columnName, label, value, defaultValue, 4);
    setDefaultValue (10);
  }

  /**
   * Create floating point field.
   *
   * @param columnName column name.
   * @param label column descriptor.
   * @param value initial value of the field.
   * @param defaultValue default value of the field.
   */
  public DecimalField (String columnName, String label, double value, double defaultValue) {
    // Wraps the primitive in a Double and reuses the other constructor, so both constructors build
    // the field the same way.
    this (columnName, label, new Double (value), defaultValue);
  }
}
