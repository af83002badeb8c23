/*
 * Builds a RelationExportModel from parser callbacks for an export document. Each vellero-export
 * start tag creates a new model, and everything before the first one is ignored. Group and
 * relation-type start tags select the current group or relation type, reusing one already in the
 * model with the same id. Entry and relation end tags then build an entry or relation from the
 * attributes saved at the latest start tag and add it under the current selection.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class ExportHandler extends AttributeReader
{
	/**
	 * Left package-visible so ExportLoader can read the finished model after parsing; it stays
	 * null when no vellero-export element was seen.
	 */
	RelationExportModel collection=null;
	private GroupNode currentGroup=null;
	private RelationType currentRelationType=null;
	private Hashtable attributes=null;
	private String currentText=null;
	private boolean inExport=false;

	public void startElement(String name, Hashtable attrs)
		throws Exception
	{
		// Saved because entries and relations are built at their end tags. These are the
		// attributes of the most recently started element, so they belong to the entry or relation
		// only when it has no child elements.
		attributes=attrs;

		// A missing id attribute becomes -1.
		final int id=getIntAttribute(attrs,"id",-1);
		
		if(name.equals("vellero-export"))
		{
			collection=new RelationExportModel();
			inExport=false;
		}

		if(collection==null)
			return;

		if(name.equals("group"))
		{
			final String groupName=getAttribute(attrs,"name",null);
			// Looking the id up first means a repeated group id adds entries to the existing group
			// instead of creating a second one.
			currentGroup=collection.findGroup(id);
			if(currentGroup==null)
			{
				CategoryGroup newGroup=new CategoryGroup(id,groupName);
				currentGroup=collection.addGroup(newGroup);
			}
		}
		
		if(name.equals("relation-type"))
		{
			currentRelationType=collection.findRelationType(id);
			if(currentRelationType==null)
				currentRelationType=collection.addRelationType(id);
		}
	}

	public void endElement(String name)
		throws Exception
	{
		if(collection!=null)
			if(name.equals("vellero-export"))
				inExport=true;

		// Clearing the group on its end tag makes the null check below drop entries that appear
		// outside any group.
		if(name.equals("group"))
			currentGroup=null;
		
		if(currentGroup!=null)
		if(name.equals("entry"))
		{
			final int id=getIntAttribute(attributes,"id",-1);
			
			// The group's value must be a CategoryGroup, whose id becomes the entry's group id;
			// the entry text is whatever the last characters() call delivered.
			final CardEntry newEntry=new CardEntry(id,((CategoryGroup)((ValueNode)currentGroup).getValue()).getId(),currentText);
			collection.addEntry(currentGroup,newEntry);
		}
			
		// Relations go to the most recently started relation-type, which is never cleared.
		if(currentRelationType!=null)
		if(name.equals("relation"))
		{
			final int id=getIntAttribute(attributes,"id",-1);
			final int entry1Id=getIntAttribute(attributes,"entry1_id",-1);
			final int entry2Id=getIntAttribute(attributes,"entry2_id",-1);
			// The timestamp is optional; when it is missing or unparsable the relation keeps its
			// own timestamp.
			Date timestamp=parseTimestamp(getAttribute(attributes,"timestamp",null));
			
			final IndexRange relation=new IndexRange(id,entry1Id,entry2Id,currentRelationType.getTypeId());
			if(timestamp!=null)
				relation.setTimestamp(timestamp);
			collection.addRelation(currentRelationType,relation);
		}

	}

	public void characters(String text)
		throws Exception
	{
		super.characters(text);
		// Replaces rather than appends, so only the latest chunk of text is kept.
		currentText=text;
	}

	/**
	 * Expects "year-month-day hour:minute:second". For example, "24-3-5 14:07:09" gives separators
	 * at 2, 4, 6, 9 and 12, so the result is 2024-03-05 14:07:09.000 in local time.
	 */
	public Date parseTimestamp(String timestampString)
	{
		if(timestampString==null)
			return null;
		
		try
		{
			timestampString=timestampString.trim();
			
			if(timestampString.length()==0)
				return null;
			
			int p1=timestampString.indexOf('-');
			int p2=timestampString.indexOf('-',p1+1);
			int p3=timestampString.indexOf(' ',p2+1);
			int p4=timestampString.indexOf(':',p3+1);
			int p5=timestampString.indexOf(':',p4+1);
			
			// Rejects input where any separator is missing or out of order.
			if(p5<=p4 || p4<=p3 || p3<=p2 || p2<=p1 || p1<0)
				return null;
			
			int year=parseNumber(timestampString.substring(0,p1));
			int month=parseNumber(timestampString.substring(p1+1,p2));
			int day=parseNumber(timestampString.substring(p2+1,p3));
			int hour=parseNumber(timestampString.substring(p3+1,p4));
			int minute=parseNumber(timestampString.substring(p4+1,p5));
			int second=parseNumber(timestampString.substring(p5+1));
			
			// Two-digit years 0 to 99 become 2000 to 2099.
			if(year>=0 && year<100)
				year+=2000;
			
			// Every field from year down to millisecond is overwritten, so the current time only
			// supplies the time zone; MONTH is zero-based, hence month-1.
			final Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.YEAR,year);
			calendar.set(Calendar.MONTH,month-1);
			calendar.set(Calendar.DAY_OF_MONTH,day);
			calendar.set(Calendar.HOUR_OF_DAY,hour);
			calendar.set(Calendar.MINUTE,minute);
			calendar.set(Calendar.SECOND,second);
			calendar.set(Calendar.MILLISECOND,0);
			return calendar.getTime();
		}
		catch(RuntimeException e)
		{
			// A NumberFormatException from parseNumber lands here; it is logged and null is
			// returned.
			Log.logFineException("error parsing timestamp: "+timestampString,e);
		}
		return null;

	}
	
	/**
	 * Strips leading zeros before parsing. For example, "007" gives 7, and both "00" and "" give
	 * 0; other non-numeric text throws NumberFormatException.
	 */
	public int parseNumber(String s)
	{
		int i=0;
		while(i<s.length() && s.charAt(i)=='0')
			i++;
		if(i>=s.length())
			return 0;
		if(i>0)
			s=s.substring(i);
		int r=Integer.parseInt(s);
		return r;
	}

}
