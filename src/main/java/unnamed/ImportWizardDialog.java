package unnamed;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class ImportWizardDialog extends WizardDialog
{
  
  public ImportWizardDialog(Shell shell, RelationExportModel relationexportmodel, AppState appcontext)
    throws InvocationTargetException, InterruptedException
  {
    // Each dialog builds its own wizard around the given model.
    super(shell, new ImportWizard(shell, relationexportmodel, appcontext));
    setShellStyle(getShellStyle() & 0xfffeffff);
  }
  
  public void showPage(IWizardPage iwizardpage)
  {
    IWizardPage iwizardpage1 = getCurrentPage();
    // Reselecting the current page does nothing, so it is not disabled and re-enabled.
    if(iwizardpage == iwizardpage1)
      return;
    // The outgoing page is disabled before the incoming one is enabled. Both happen before the
    // switch.
    if(iwizardpage1 instanceof Enablable)
    {
      Enablable enablable = (Enablable)iwizardpage1;
      enablable.setEnabled(false);
    }
    if(iwizardpage instanceof Enablable)
    {
      Enablable enablable = (Enablable)iwizardpage;
      enablable.setEnabled(true);
    }
    super.showPage(iwizardpage);
  }
}
