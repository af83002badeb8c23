package unnamed;

import org.eclipse.jface.viewers.ICellModifier;

/**
 * Cell modifier base whose edit permission is one switch for all elements and properties, off
 * until setEditable(true).
 */
public abstract class EditableCellModifier implements ICellModifier {

  private boolean editable = false;

  public boolean canModify(Object element, String property) {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

}
