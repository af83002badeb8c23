package unnamed;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Editor mouse listener that starts editing the cell under the mouse
 * on a double-click, with editing explicitly enabled only for that time.
 */
public class CellEditMouseListener extends MouseAdapter {
  private TableViewer viewer;
  private int column;

  public CellEditMouseListener (TableViewer viewer) {
    this.viewer = viewer;
    column = 0; // start with first column
  }
  /**
   * Activate cell editor. Check if table viewer has an active editor already.
   * If not, look up the editable cell modifier interface and explicitly set it
   * for editing. This is to support optional editing, rather than editing by
   * default simply by having a cell modifier installed. If no cell modifier
   * exists or it is not of the expected type, log an error.
   */
  public void mouseDoubleClick (MouseEvent event) {
    // A double-click while an editor is open is ignored, so the running edit is not restarted.
    if (viewer.isCellEditorActive()) {
      return;
    }
    // columnAt gives -1 outside the columns or near a border, and editColumn then does nothing.
    editColumn (columnAt (event.x, event.y));
  }

  /**
   * Begin editing the specified column for the selected element.
   *
   * @param column index of column to edit.
   */
  public void editColumn (int column) {
    if (column < 0) {
      return; // ignore column "beyond" end of table
    }
    try {
      // editing is optional and must be explicitly enabled by the cell modifier
      EditableCellModifier cellModifier = (EditableCellModifier) viewer.getCellModifier();
      cellModifier.setEditable (true);
      try {
        // Edits the first selected element, whichever row that is.
        Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        if (element != null) {
          viewer.editElement (element, column);
        }
      } finally {
        // don't accidentally leave cell modifier in editing mode
        cellModifier.setEditable (false);
      }
    } catch (RuntimeException exception) {
      Log.logSevereException ("edit selected element", exception);
    }
  }

  /**
   * Determine column at X axis position. Does not account for horizontal scrolling.
   *
   * @param x X axis position to determine column at.
   * @return index of column at x axis position or -1 if beyond last column.
   */
  public int columnAt (int x, int y) {
    // Only x decides the column; y is not used.
    if (x < 0) {
      return -1;
    }
    int columnCount = viewer.getTable().getColumnCount();
    for (int index = 0; index < columnCount; index++) {
      // x is the offset within the current column here, so a click within 2 pixels of a column's
      // left edge is ignored. With widths 100 and 80, x=101 leaves 1 and gives -1, while x=150
      // leaves 50 and gives column 1.
      if (x < 2) {
        // clicked near column border - ignore
        return -1;
      }
      int width = viewer.getTable().getColumn (index).getWidth();
      if (x < width) {
        return index;
      }
      x -= width;
    }
    return -1;
  }
}
