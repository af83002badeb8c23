/*
 * A column descriptor for a foreign key that passes the given class to setEditorType.
 */
package unnamed;

public class ForeignKeyField extends ColumnDescriptor
{
	
	public ForeignKeyField(String name, String caption, Object defaultValue, Class foreignModelFactory)
	{
		super(name,caption,defaultValue);
		setEditorType(foreignModelFactory);		
	}
	
	public ForeignKeyField(String name, String caption, int defaultValue, Class foreignModelFactory)
	{
		// Boxes the int default so it matches the Object constructor.
		this(name,caption,new Integer(defaultValue),foreignModelFactory);
	}
	
	/**
	 * Sets no editor type.
	 */
	public ForeignKeyField(String name, String caption, Object defaultValue)
	{
		super(name,caption,defaultValue);
	}
}
