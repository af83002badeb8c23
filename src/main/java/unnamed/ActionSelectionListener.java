/*
 * Adapts an SWT selection listener to a JFace action, so a plain selection and a default selection
 * both run the same action.
 */
package unnamed;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class ActionSelectionListener implements SelectionListener {

  private final IAction action;

  public ActionSelectionListener(IAction action) {
    this.action = action;
  }

  public void widgetSelected(SelectionEvent e) {
    action.run();
  }

  public void widgetDefaultSelected(SelectionEvent e) {
    action.run();
  }

}
