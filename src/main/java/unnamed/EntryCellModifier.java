package unnamed;

import org.eclipse.swt.widgets.TableItem;

/**
 * Cell editing for IndexRange rows. Property ids are column indices as strings, and "0" and "1"
 * edit the entries found through getEntry1Id() and getEntry2Id().
 */
public class EntryCellModifier extends EditableCellModifier {
	private VelleRoDatabase store;
	
	public EntryCellModifier(VelleRoDatabase store) {
		this.store = store;
	}

	public boolean canModify(Object element, String property) {
		// Column 2 is never editable.
		if (property.equals("2"))
			return false;
		
		return super.canModify(element, property);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellModifier#getValue(java.lang.Object, java.lang.String)
	 */
	public Object getValue(Object element, String property) {
		IndexRange relation = (IndexRange) element;
		if (property.equals("0")) {
			return store.getEntryText(relation.getEntry1Id());
		} else if (property.equals("1")) {
			return store.getEntryText(relation.getEntry2Id());
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellModifier#modify(java.lang.Object, java.lang.String, java.lang.Object)
	 */
	public void modify(Object element, String property, Object value) {
		try {
			if (element instanceof TableItem) {
				// The viewer may pass the TableItem rather than the row, so the row object is
				// taken from the item's data.
				element = ((TableItem) element).getData();
			}
			
			// first check if change is required at all
			Object previousValue = getValue(element, property);
			// An unchanged value skips the store update entirely.
			if (previousValue.equals(value)) {
				// no change required
				return;
			}
			
			Log.logFine("modify(" + element.toString() + ", " + property + ", " + value + ")");
			IndexRange relation = (IndexRange) element;
			if (property.equals("0")) {
				store.updateEntryTextById(relation.getEntry1Id(), (String) value);
			} 
			if (property.equals("1")) {
				store.updateEntryTextById(relation.getEntry2Id(), (String) value);
			}
		} catch (RuntimeException e) {
			// RuntimeExceptions are logged here and never reach the caller.
			Log.logSevereException("modify", e);
		}
	}

}
