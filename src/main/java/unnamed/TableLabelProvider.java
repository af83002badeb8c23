package unnamed;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Implementation of a label provider for tables that extends a simple
 * ILabelProvider to implement ITableLabelProvider with defaults that 
 * work best for name lists.
 */
public class TableLabelProvider extends DelegatingLabelProvider implements ITableLabelProvider {
  /**
   * Create label provider with specified delegate.
   *
   * @param delegate label provider.
   */
  public TableLabelProvider (ILabelProvider delegate) {
  	// Text for objects other than CardEntry comes from the delegate.
  	super (delegate);
  }
  
  /**
   * Create stand-alone label provider.
   */
  public TableLabelProvider() {
  }
  
  /**
   * Return normalized text description for the object.
   *
   * @param object object to return the text for. 
   * @return normalized text representing the object or null if not supported.
   */
  public String getText (Object object) {
  	// A CardEntry shows its normalized text. Everything else goes to the superclass.
  	if (object instanceof CardEntry) {
  		return ((CardEntry) object).getNormalizedText();
  	}
  	else {
  		return super.getText (object);
  	}
  }
  
  /**
   * Return column image for the specified object; no column shows an image.
   *
   * @param object object to look up column image for.
   * @return always null.
   */
  public Image getColumnImage (Object object, int column) {
    // No column has an image.
    return null;
  }

  /**
   * Return text for column of the specified object and column index by 
   * returning the object's text for the first column, for 
   * all other columns return null.
   *
   * @param object object to look up column text for.
   * @param column column index to look up text of.
   * @return text of the column for specified object or null if no text 
   * could be matched.
   */
  public String getColumnText (Object object, int column) {
    // Only the first column has text, so a name list shows in a single column.
    if (column == 0) {
      return getText (object);
    }
    // Other columns get null, which shows as empty cells.
    return null;
  }
}
