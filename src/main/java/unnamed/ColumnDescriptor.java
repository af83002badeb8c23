package unnamed;

/**
 * Builds an IntRangeField whose last two arguments are fixed at -1 and Integer.MAX_VALUE.
 */
public class ColumnDescriptor extends IntRangeField {

  public ColumnDescriptor(String id, String name, Object value) {
    super(id, name, value, -1, Integer.MAX_VALUE);
  }

}
