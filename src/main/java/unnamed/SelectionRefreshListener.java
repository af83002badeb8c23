/*
 * Keeps the status line's count in step with the rows selected in the entry or relation table;
 * each selection change calls updateStatus on the window.
 */
package unnamed;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class SelectionRefreshListener implements ISelectionChangedListener {
    private final GroupManagerWindow window;

    public SelectionRefreshListener(GroupManagerWindow groupManagerWindow) {
        window = groupManagerWindow;
    }

    public void selectionChanged(SelectionChangedEvent evt) {
        window.updateStatus();
    }
}
