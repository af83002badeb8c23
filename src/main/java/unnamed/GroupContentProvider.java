/*
 * Supplies a table with the entries of a CategoryGroup input, read from the database on each
 * request. Any other input gives an empty table.
 */
package unnamed;

import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the entry table: the entries of the input CategoryGroup.
 */
public class GroupContentProvider implements IStructuredContentProvider {
	private VelleRoDatabase database;

	public GroupContentProvider(VelleRoDatabase database) {
		this.database = database;
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof CategoryGroup) {
			// A null result from the database is turned into the empty array below.
			Vector entries = database.getEntries((CategoryGroup) inputElement);
			if (entries != null) {
				return entries.toArray();
			}
		}
		return new Object[0];
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
