package unnamed;

/**
 * The key column of a table: the schema installer makes it the auto-numbered primary key.
 */
public class PrimaryKeyField extends ColumnDescriptor {

  public PrimaryKeyField(String id, String name, int value) {
    super(id, name, new Integer(value));
    setModified(true);
  }

}
