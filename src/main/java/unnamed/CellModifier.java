/*
 * Applies in-place table edits to the text of CardEntry elements, writing changed values through
 * the shared database model.
 */
package unnamed;

import org.eclipse.swt.widgets.TableItem;

public class CellModifier extends EditableCellModifier {

  private VelleRoDatabase dataModel;

  public CellModifier(VelleRoDatabase dataModel) {
    this.dataModel = dataModel;
  }

  public Object getValue(Object element, String property) {
    return ((CardEntry) element).getText();
  }

  public void modify(Object element, String property, Object value) {
    try {
      // A viewer may pass the TableItem instead of the model element; unwrapping its data gives
      // the CardEntry that getValue and setEntryText expect.
      if (element instanceof org.eclipse.swt.widgets.TableItem) {
        element =
          ((org.eclipse.swt.widgets.TableItem) element).getData();
      }
      // The property is ignored, so every column edits the entry text, and an unchanged value
      // causes no write.
      if (getValue(element, property).equals(value)) {
        return;
      }
      Log.logFine("modify("
        + element.toString()
        + ", "
        + property
        + ", "
        + value
        + ")");
      dataModel.setEntryText((CardEntry) element, (String) value);
    } catch (RuntimeException x) {
      Log.logSevereException("modify", x);
    }
  }

}
