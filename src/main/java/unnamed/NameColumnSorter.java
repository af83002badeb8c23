package unnamed;

import org.eclipse.jface.viewers.Viewer;

/**
 * Orders CardEntry elements by their text without regard to case, ignoring the column index, so
 * every column sorts by name; both texts must be non-null.
 */
public class NameColumnSorter extends ColumnSorter {

  public NameColumnSorter() {
  }

  public int compareColumn(
    Viewer viewer,
    Object e1,
    Object e2,
    int column) {
    CardEntry c1 = (CardEntry) e1;
    CardEntry c2 = (CardEntry) e2;
    String n1 = c1.getText();
    String n2 = c2.getText();
    return n1.compareToIgnoreCase(n2);
  }

}
