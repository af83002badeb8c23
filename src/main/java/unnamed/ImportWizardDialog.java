/*
 * Wizard dialog for the import wizard that runs without application modality and switches pages
 * implementing Enablable on and off as they come into view.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ImportWizardDialog extends WizardDialog
{
  
  public ImportWizardDialog(Shell shell, RelationExportModel model, AppState appState)
    throws InvocationTargetException, InterruptedException
  {
    super(shell, new ImportWizard(shell, model, appState));
    // Clearing only the APPLICATION_MODAL bit keeps every other inherited style bit.
    setShellStyle(getShellStyle() & ~SWT.APPLICATION_MODAL);
  }
  
  public void showPage(IWizardPage page)
  {
    // Reshowing the current page does nothing, so that page is not disabled. Otherwise the
    // outgoing page is disabled before the incoming one is enabled and displayed.
    IWizardPage currentPage = getCurrentPage();
    if(page == currentPage)
      return;
    if(currentPage instanceof Enablable)
    {
      Enablable enablable = (Enablable)currentPage;
      enablable.setEnabled(false);
    }
    if(page instanceof Enablable)
    {
      Enablable enablable = (Enablable)page;
      enablable.setEnabled(true);
    }
    super.showPage(page);
  }
}
