/*
 * Supplies the search table's rows by asking the database for the relations that match a search
 * category, a mask category and a mask value id.
 */
package unnamed;

import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider of the search table.
 */
public class SearchContentProvider implements IStructuredContentProvider {
	private VelleRoDatabase finder;
	
	public SearchContentProvider (VelleRoDatabase finder) {
		this.finder = finder;
	}
	
	public Object[] getElements (Object inputElement) {
		// The input must be an array holding the search category, the mask category and an Integer
		// mask value id; any other input, or a null result, gives an empty array.
		if (inputElement instanceof Object[]) {
			Object[] args = (Object[]) inputElement;
			CategoryGroup searchCategory = (CategoryGroup) args [0];
			CategoryGroup maskCategory = (CategoryGroup) args [1];
			int maskValueId = ((Integer) args [2]).intValue();
			Vector relations = finder.findRelations (searchCategory.getId(), maskCategory.getId(), maskValueId);
			if (relations != null) {
				return relations.toArray();
			}
		}
		return new Object[0];
	}
	
	public void dispose() {
	}
	
	public void inputChanged (Viewer viewer, Object oldInput, Object newInput) {
	}
}
