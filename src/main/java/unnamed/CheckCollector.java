/*
 * Keeps a shared Vector in step with a checkbox viewer: checking an element adds it and unchecking
 * removes it. A ValueNode is unwrapped to its value first, and when a filter class is given, only
 * instances of that class are collected.
 */
package unnamed;

import java.util.Vector;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

public class CheckCollector implements ICheckStateListener {
	private final Vector collection;
	private final Class filterClass;
	
	public CheckCollector(Vector collection, Class filterClass) {
		this.collection = collection;
		this.filterClass = filterClass;
	}

	public void checkStateChanged(CheckStateChangedEvent event) {
		Object element = event.getElement();
		if (element instanceof ValueNode) {
			element = ((ValueNode) element).getValue();
		}
		if (filterClass != null) {
			if (!filterClass.isInstance(element)) {
				return;
			}
		}
		
		if (event.getChecked()) {
			// Checking the same value twice adds it twice, and remove drops only the first equal
			// entry.
			collection.add(element);
		} else {
			collection.remove(element);
		}
	}
}
