/*
 * Lets a tree viewer walk GroupNode objects. Roots, children and parents all come from the node
 * methods, and non-node elements count as childless leaves.
 */
package unnamed;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content of GroupNode objects: a node's children are its getChildren().
 */
public class GroupTreeContentProvider implements ITreeContentProvider {
	public Object[] getElements(Object inputElement) {
		// The input node itself is not shown; its children are the top-level rows.
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof GroupNode) {
			return ((GroupNode) parentElement).getChildren();
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		if (element instanceof GroupNode) {
			return ((GroupNode) element).getParent();
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		// Builds the full child array just to test whether it is empty.
		return getChildren(element).length > 0;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
