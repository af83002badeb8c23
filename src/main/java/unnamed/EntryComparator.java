package unnamed;

import java.util.Date;

import org.eclipse.jface.viewers.Viewer;

/**
 * Sorts IndexRange rows by the same four columns that EntryLabelProvider shows.
 */
public class EntryComparator extends ColumnSorter {
	private VelleRoDatabase store;
	
	public EntryComparator(VelleRoDatabase store) {
		this.store = store;
	}
	public int compareColumn(Viewer viewer, Object e1, Object e2, int column) {
		IndexRange g1 = (IndexRange) e1;
		IndexRange g2 = (IndexRange) e2;
		
		switch (column) {
		case 0:
			// entry
			String n1 = store.getEntryText(g1.getEntry1Id());
			String n2 = store.getEntryText(g2.getEntry1Id());
			return n1.compareToIgnoreCase(n2);
		case 1:
			// Column 1 compares the entries found through getEntry2Id(), ignoring case.
			n1 = store.getEntryText(g1.getEntry2Id());
			n2 = store.getEntryText(g2.getEntry2Id());
			return n1.compareToIgnoreCase(n2);
		case 2:
			// attached
			RelationRecord rec1 = store.getCardForRelation(g1);
			RelationRecord rec2 = store.getCardForRelation(g2);
			
			// The identity check also covers two nulls. A null card sorts before any card, and
			// cards are ordered by position, then by sequence.
			if (rec1 == rec2) {
				return 0;
			} else if (rec1 == null) {
				return -1;
			} else if (rec2 == null) {
				return 1;
			} else if (rec1.getPosition() < rec2.getPosition()) {
				return -1;
			} else if (rec1.getPosition() > rec2.getPosition()) {
				return 1;
			} else if (rec1.getSequence() < rec2.getSequence()) {
				return -1;
			} else if (rec1.getSequence() > rec2.getSequence()) {
				return 1;
			} else {
				return 0;
			}

		case 3:
			// timestamp
			Date d1 = g1.getTimestamp();
			Date d2 = g2.getTimestamp();
			// A missing timestamp sorts before any present one.
			if (d1 == d2) {
				return 0;
			} else if (d1 == null) {
				return -1;
			} else if (d2 == null) {
				return 1;
			} else {
				return d1.compareTo(d2);
			}
		default:
			return 0;
		}
		
	}
}
