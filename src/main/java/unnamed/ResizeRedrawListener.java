/*
 * Redraws the table on top of the window's right panel whenever the sash form is resized. Nothing
 * happens until a tree selection has set a focused table.
 */
package unnamed;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

public class ResizeRedrawListener extends ControlAdapter {
    private final GroupManagerWindow window;

    public ResizeRedrawListener(GroupManagerWindow groupManagerWindow) {
        window = groupManagerWindow;
    }

    public void controlResized(ControlEvent e) {
        if (GroupManagerWindow.getFocusedViewer(window) != null) {
            GroupManagerWindow.getFocusedViewer(window).getTable().redraw();
        }
    }
}
