/*
 * Selects every row of its own table, when it has one, and then of whatever SWT Table holds
 * keyboard focus. This lets the menu-bar variant without a table act on the focused table.
 * Display.getCurrent() assumes a run on the display thread, and the status line is updated
 * afterwards with the new count.
 */
package unnamed;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;

public class SelectAllAction extends Action {
    private TableViewer viewer;
    private final GroupManagerWindow window;

    public SelectAllAction(GroupManagerWindow groupManagerWindow, TableViewer viewer) {
        window = groupManagerWindow;
        this.viewer = viewer;
        setText("Select &All@Ctrl+A");
    }

    public SelectAllAction(GroupManagerWindow groupManagerWindow) {
        this(groupManagerWindow, null);
    }

    public void run() {
        if (viewer != null) {
            viewer.getTable().selectAll();
        }
        Control control = Display.getCurrent().getFocusControl();
        if (control instanceof Table) {
            ((Table) control).selectAll();
        }

        window.updateStatus();
    }
}
