/*
 * Listens for check-state changes and at once unchecks any element the tree viewer shows as
 * grayed, so a grayed entry cannot stay checked.
 */
package unnamed;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.Viewer;

/**
 * Listener that unchecks grayed items.
 */
public class GrayedCheckGuard implements ICheckStateListener {
	private final Viewer viewer;
	private final CheckboxTreeViewer treeViewer;
	private final CheckboxTableViewer tableViewer;

	/**
	 * The tree viewer serves both as the generic viewer and for the grayed lookups.
	 */
	public GrayedCheckGuard (CheckboxTreeViewer viewer) {
		this.viewer = viewer;
		this.treeViewer = viewer;
		this.tableViewer = null;
	}

  public void checkStateChanged (CheckStateChangedEvent event) {
    // Unchecking needs no handling, so only events that check an element go on.
    if (!event.getChecked()) {
      return;
    }
    if (treeViewer != null) {
      if (treeViewer.getGrayed (event.getElement())) {          
        // The check is undone through the event's checkable for that same element.
        event.getCheckable().setChecked (event.getElement(), false);
      }
    } else if (tableViewer != null) {
      if (tableViewer.getGrayed (event.getElement())) {          
        event.getCheckable().setChecked (event.getElement(), false);
      }
    }
  }
}
