package unnamed;

/**
 * Text property column whose height comes from the caller.
 */
public class StringColumn extends BaseProperty {

  /**
   * The width starts at 1.
   */
  public StringColumn(String id, String name, String value, int height) {
    super(id,
      name,
      value,
      String.class,
      1);
    setHeight(height);
    // Heights outside 1 to 255 switch the width to 6; otherwise the width stays 1.
    if (height <= 0 || height > 255) {
      setWidth(6);
    }
  }

}
