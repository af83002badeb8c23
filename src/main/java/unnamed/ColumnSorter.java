/*
 * Sorts a table viewer by a primary column and then by earlier chosen columns as tie-breakers,
 * comparing each column's label text without regard to case. setSortColumn pushes the previous
 * primary column and its direction onto the front of sortHistory, so the most recent earlier
 * choice is consulted first. Header images mark the direction on the primary column only, and
 * setSortImages must be called first or null images are set.
 */
package unnamed;

import java.util.Vector;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.graphics.Image;

public class ColumnSorter extends ViewerSorter {

  /**
   * Index of the primary sort column; -1 means unsorted, and compare then returns 0 for every
   * pair.
   */
  private int sortColumn;

  private boolean ascending = true;

  /**
   * Each entry is an Object[] of an Integer column and a Boolean ascending flag, newest first; a
   * column appears at most once and never equals the primary column.
   */
  private Vector sortHistory = new Vector();

  private static Image ascendingImage;

  private static Image descendingImage;

  public ColumnSorter(Viewer viewer, int columnIndex, boolean ascending) {
    sortColumn = columnIndex;
    this.ascending = ascending;
    updateColumnImage(viewer, columnIndex);
  }

  public ColumnSorter() {
    this(null, -1, true);
  }

  public static void setSortImages(Image ascendingImage, Image descendingImage) {
    ColumnSorter.ascendingImage = ascendingImage;
    ColumnSorter.descendingImage = descendingImage;
  }

  public int getSortColumn() {
    return sortColumn;
  }

  public void setSortColumn(Viewer viewer, int columnIndex, boolean ascending) {
    // Choosing the current primary column again changes nothing, not even the direction;
    // setAscending is the way to flip it.
    if (columnIndex == sortColumn) {
      return;
    }
    // Walking from the end keeps indices valid while removing; dropping the new column's older
    // entry stops it acting as both primary and tie-breaker.
    for (int i = sortHistory.size() - 1; i >= 0; i--) {
      if (((Integer) ((Object[]) sortHistory.get(i))[0]).intValue()
        == columnIndex) {
        sortHistory.remove(i);
      }
    }
    // Example: with column 2 primary, choosing column 0 makes the history hold column 2 with its
    // direction; choosing 2 again removes that entry and pushes column 0.
    if (sortColumn >= 0) {
      sortHistory.add(0,
        new Object[] {
        new Integer(sortColumn), new Boolean(isAscending()) });
    }
    int oldColumnIndex = sortColumn;
    this.sortColumn = columnIndex;
    this.ascending = ascending;
    // The old column is refreshed first so its arrow is cleared before the new column receives
    // one.
    updateColumnImage(viewer, oldColumnIndex);
    updateColumnImage(viewer, columnIndex);
  }

  public void updateColumnImage(Viewer viewer, int columnIndex) {
    if (viewer == null || columnIndex < 0) {
      return;
    }
    if (viewer instanceof TableViewer) {
      Image image;
      // Columns other than the primary one get a null image, which clears any earlier arrow.
      if (columnIndex != sortColumn) {
        image = null;
      } else {
        if (isAscending()) {
          image = ascendingImage;
        } else {
          image = descendingImage;
        }
      }
      ((TableViewer) viewer).getTable().getColumn(columnIndex).setImage(image);
    }
  }

  public boolean isAscending() {
    return ascending;
  }

  public void setAscending(Viewer viewer, boolean ascending) {
    this.ascending = ascending;
    updateColumnImage(viewer, sortColumn);
  }

  public int compare(Viewer viewer, Object e1, Object e2) {
    try {
      if (sortColumn < 0) {
        return 0;
      }
      int result = compareColumn(viewer, e1, e2, sortColumn);
      if (!isAscending()) {
        result = -result;
      }
      int i = 0;
      // Stops at the first non-zero result, with each history entry applying its own saved
      // direction.
      while (result == 0 && i < sortHistory.size()) {
        Object[] cached = (Object[]) sortHistory.get(i++);
        result =
          compareColumn(viewer,
            e1,
            e2,
            ((Integer) cached[0]).intValue());
        if (!((Boolean) cached[1]).booleanValue()) {
          result = -result;
        }
      }
      return result;
    } catch (RuntimeException x) {
      Log.logSevereException("compare", x);
      // Rethrown after logging, so the failure reaches the code that started the sort.
      throw new RuntimeException("exception during compare", x);
    }
  }

  public int compareColumn(
    Viewer viewer,
    Object e1,
    Object e2,
    int column) {
    String s1 = null;
    String s2 = null;
    // Without a table viewer that has a table label provider, both texts stay null and every pair
    // compares equal.
    if (viewer instanceof TableViewer) {
      IBaseLabelProvider labelProvider =
        ((TableViewer) viewer).getLabelProvider();
      if (labelProvider instanceof ITableLabelProvider) {
        ITableLabelProvider tlp =
          (ITableLabelProvider) labelProvider;
        s1 = tlp.getColumnText(e1, column);
        s2 = tlp.getColumnText(e2, column);
      }
    }
    // Reference equality covers both texts being null; a null text sorts before any non-null text.
    if (s1 == s2) {
      return 0;
    } else if (s1 == null) {
      return -1;
    } else if (s2 == null) {
      return 1;
    }
    return s1.compareToIgnoreCase(s2);
  }

  /**
   * Every property change is treated as possibly changing the order.
   */
  public boolean isSorterProperty(Object element, String property) {
    return true;
  }

}
