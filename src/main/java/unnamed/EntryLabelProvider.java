/*
 * Builds table and list text for IndexRange rows from the database store. getText joins columns 0
 * and 1 with " - ". Any other element gets null column text, and its getText goes to the base
 * provider. Timestamps are shown as year-month-day hour:minute:second with zero padding.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Table labels for IndexRange rows. Columns 0 and 1 are entry labels looked up by getEntry1Id()
 * and getEntry2Id(). Column 2 shows the attached card and column 3 the timestamp.
 */
public class EntryLabelProvider 
		extends DelegatingLabelProvider implements ITableLabelProvider {
	
	/**
	 * Source of entry labels and attached cards for each row.
	 */
	private VelleRoDatabase store;
	
	public EntryLabelProvider(VelleRoDatabase store) {
		this(null, store);
	}

	public EntryLabelProvider(ILabelProvider baseProvider, VelleRoDatabase store) {
		super(baseProvider);
		this.store = store;
	}

	public String getText(Object element) {
		if (element instanceof IndexRange) {
			// Example: labels "a" and "b" give "a - b".
			return getColumnText(element, 0) + " - " + getColumnText(element, 1);
		}
		return super.getText(element);
	}
	
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
	
	public String getColumnText(Object element, int columnIndex) {
		if (! (element instanceof IndexRange))
			return null;
		
		IndexRange range = (IndexRange) element;
		
		switch (columnIndex) {
		case 0:
			// entry
			return store.getEntryLabel(range.getEntry1Id());
		case 1:
			return store.getEntryLabel(range.getEntry2Id());
		case 2:
			// attached
			RelationRecord rel = store.getCardForRelation(range);
			// "-" marks a relation with no attached card. Otherwise this shows "yes (position:sequence)".
			if (rel == null)
				return "-";
			else
				return "yes (" + rel.getPosition() + ":" + rel.getSequence() + ")";
		case 3:
			// timestamp
			Date d = range.getTimestamp();
			if (d == null)
				return "-";
			// Uses the default time zone. Calendar.MONTH counts from 0, so the 1 is added; a month
			// field of 2 prints "03".
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			return 
				padNumber(cal.get(Calendar.YEAR), 4)
				+ "-" + padNumber(cal.get(Calendar.MONTH) + 1, 2)
				+ "-" + padNumber(cal.get(Calendar.DATE), 2)
				+ " " + padNumber(cal.get(Calendar.HOUR_OF_DAY), 2)
				+ ":" + padNumber(cal.get(Calendar.MINUTE), 2)
				+ ":" + padNumber(cal.get(Calendar.SECOND), 2)
			;
		default:
			return null;
		}
	}
	
	/**
	 * Pads with leading zeros up to size and leaves longer numbers unchanged: (7, 2) gives "07"
	 * and (12345, 4) gives "12345".
	 */
	private String padNumber(int n, int size) {
		String s = "" + n;
		while (s.length() < size) {
			s = "0" + s;
		}
		return s;
	}
	

}
