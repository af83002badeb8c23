package unnamed;

import org.eclipse.jface.viewers.Viewer;

/**
 * Compares relations. Uses label comparison if both are relations, group names
 * if both are groups; any other pair compares as equal.
 */
public class NameComparator extends ColumnSorter {
	/**
	 * The column is ignored; every column sorts by name.
	 */
	public int compareColumn (Viewer viewer, Object object1, Object object2, int column) {
		if (object1 instanceof Relation && object2 instanceof Relation) {
			Relation relation1 = (Relation) object1;
			Relation relation2 = (Relation) object2;
			// Comparison ignores case. A null label throws NullPointerException.
			return relation1.getLabel().compareToIgnoreCase (relation2.getLabel());
		}
		else if (object1 instanceof CategoryGroup && object2 instanceof CategoryGroup) {
			CategoryGroup categoryGroup1 = (CategoryGroup) object1;
			CategoryGroup categoryGroup2 = (CategoryGroup) object2;
			return categoryGroup1.getName().compareToIgnoreCase (categoryGroup2.getName());
		}
		// Mixed pairs compare as equal, so their relative order is left to the sort.
		return 0;
	}
}
