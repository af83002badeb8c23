/*
 * Turns element start tags into a list of Property field descriptors, in document order. An
 * element without a name attribute is skipped. Otherwise the element name selects the field type,
 * and its caption, default and limits come from attributes. Unknown element names add nothing.
 * Malformed numbers, dates or class names throw out of startElement.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class FieldHandler extends NoOpCallbacks
{
	private Vector fields=new Vector();

	public Collection getFields()
	{
		return fields;
	}

	public void startElement(String name, Hashtable attrs)
		throws Exception
	{
		final String fieldName=getStringAttribute(attrs,"name",null);
		if(fieldName==null)
			return;
		// The caption falls back to the field name when absent.
		final String caption=getStringAttribute(attrs,"caption",fieldName);
		final String def=getStringAttribute(attrs,"default",null);
		
		if(name.equals("string"))
			addField(new StringColumn(fieldName,caption,(def!=null?def:""),getIntAttribute(attrs,"maxlength",50)));
		else
		if(name.equals("integer"))
			addField(new IntRangeField(fieldName,caption,
					new Integer(parseIntOrDefault(def,0)),
					getIntAttribute(attrs,"min",0),
					getIntAttribute(attrs,"max",0)
					));
		else
		if(name.equals("double"))
			addField(new DoubleColumn(fieldName,caption,
					parseDoubleOrDefault(def,0),
					getDoubleAttribute(attrs,"precision",1)
					));
		else
		if(name.equals("currency"))
			addField(new DecimalField(fieldName,caption,
					parseDoubleOrDefault(def,0),
					getDoubleAttribute(attrs,"precision",0.01)
					));
		else
		if(name.equals("datetime"))
		{
			java.util.Date d=null;
			// An empty or absent default means the current time; otherwise the default is parsed
			// with the locale's default date-time format and may throw ParseException.
			if(def!=null && def.length()>0)
				d=DateFormat.getDateTimeInstance().parse(def.toString());
			else
				d=new Date();
			addField(new DateProperty(fieldName,caption,d));
		}
		else
		if(name.equals("id"))
			addField(new ColumnDescriptor(fieldName,caption,new Integer(parseIntOrDefault(def,0))));
		else
		if(name.equals("primarykey"))
			addField(new PrimaryKeyField(fieldName,caption,parseIntOrDefault(def,-1)));
		else
		if(name.equals("foreignkey"))
		{
			Class foreignClass=null;
			String foreignClassName=getStringAttribute(attrs,"foreignclass","");
			// An empty foreignclass leaves the class null; a name that cannot be loaded throws
			// ClassNotFoundException.
			if(foreignClassName.length()>0)
				foreignClass=Class.forName(foreignClassName);
			addField(new ForeignKeyField(
					fieldName,caption,parseIntOrDefault(def,-1),foreignClass
					));
		}
	}

	private void addField(Property field)
	{
		fields.add(field);
	}
	
	/**
	 * Returns def for null or empty input; other non-numeric text throws NumberFormatException.
	 */
	private int parseIntOrDefault(String s, int def)
	{
		int r=def;
		if(s!=null && s.length()>0)
			r=Integer.parseInt(s);
		return r;
	}
	
	private int getIntAttribute(Hashtable attrs, String name, int def)
	{
		return parseIntOrDefault(getStringAttribute(attrs,name,null),def);
	}

	private double parseDoubleOrDefault(String s, double def)
	{
		double r=def;
		if(s!=null && s.length()>0)
			r=Double.parseDouble(s);
		return r;
	}
	
	private double getDoubleAttribute(Hashtable attrs, String name, double def)
	{
		return parseDoubleOrDefault(getStringAttribute(attrs,name,null),def);
	}

	/**
	 * An attribute that is absent, or stored as null, yields def.
	 */
	private String getStringAttribute(Hashtable attrs, String name, String def)
	{
		return (attrs.get(name)!=null? (String)attrs.get(name):def);
	}
}
