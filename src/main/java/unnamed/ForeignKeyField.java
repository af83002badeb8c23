package unnamed;

public class ForeignKeyField extends ColumnDescriptor
{
	
	public ForeignKeyField(String tableName, String caption, Object defaultValue, Class foreignModelFactory)
	{
		super(tableName,caption,defaultValue);
		setEditorType(foreignModelFactory);		
	}
	
	public ForeignKeyField(String tableName, String caption, int defaultValue, Class foreignModelFactory)
	{
		this(tableName,caption,new Integer(defaultValue),foreignModelFactory);
	}
	
	public ForeignKeyField(String tableName, String caption, Object defaultValue)
	{
		super(tableName,caption,defaultValue);
	}
}
