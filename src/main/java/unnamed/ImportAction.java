/*
 * Menu action that lets the user pick a file, loads it into a RelationExportModel and opens an
 * ImportWizardDialog on that model. The last chosen path is kept in the config under
 * "export.recentfile" and is used to preselect the file name in the dialog. Files ending in .vt2
 * or .mdb are read by AccessDatabaseLoader and converted record by record into two category groups
 * joined by relations. Any other file is parsed by ExportLoader. Cancellation is only logged,
 * while any other exception is logged and shown in an error dialog. The shell given to setShell is
 * the parent of every dialog.
 */
package unnamed;

import java.io.File;
import java.io.FileReader;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ImportAction extends Action
{
  
  public ImportAction(AppState appState)
  {
    dataSource = appState;
    setText("&Import...@Ctrl+I");
  }
  
  public void run()
  {
    // Starts as a value so the error message below has something to print if a failure comes
    // before a file is chosen; the config lookup may still replace it with null.
    String filename = "";
    try
    {
      ConfigStore config = dataSource.getConfig();
      FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
      filename = config.getValue("export.recentfile");
      fileDialog.setFilterExtensions(new String[] {
        "*.xml", "*.vt2;*.mdb", "*.*"
      });
      fileDialog.setFilterNames(new String[] {
        "XML-Files", "VT2-Files (Windows only)", "All Files"
      });
      if(filename != null)
      {
        fileDialog.setFileName(filename);
        // For a remembered VT2/Access file, the first two entries of the extension and name arrays
        // are swapped together, so each filter name stays paired with its pattern.
        if(filename.toLowerCase().endsWith(".vt2") || filename.toLowerCase().endsWith(".mdb"))
        {
          String[] extensions = fileDialog.getFilterExtensions();
          String firstExtension = extensions[0];
          extensions[0] = extensions[1];
          extensions[1] = firstExtension;
          String[] names = fileDialog.getFilterNames();
          String firstName = names[0];
          names[0] = names[1];
          names[1] = firstName;
        }
      }
      // open returns null when the user cancels, which ends the action without touching the
      // config.
      if((filename = fileDialog.open()) == null)
      {
        return;
      }
      File file = new File(filename);
      // The path is stored before loading, so it is remembered even if the file then fails to
      // load.
      config.setValue("export.recentfile", filename);
      if(filename.toLowerCase().endsWith(".vt2") || filename.toLowerCase().endsWith(".mdb"))
      {
        final AccessDatabaseLoader loader = new AccessDatabaseLoader(file);
        final RelationExportModel model = new RelationExportModel();
        model.setName(file.getName());
        // Both progress runs are forked and cancelable; an InterruptedException from either one
        // reaches the quiet cancel branch below.
        new ProgressMonitorDialog(getShell()).run(true, true, new TaskRunner(loader, "loading..."));
        new ProgressMonitorDialog(getShell()).run(true, true, new MonitoredRunnable()
        {
          
          public void execute(IProgressMonitor monitor)
            throws Exception
          {
            WordList wordList = loader.getWordList();
            Record records[] = wordList.getEntries();
            Log.logInfo(new StringBuffer().append(records.length).append(" relations found - ").append(wordList.getFirstColumn()).append(" - ").append(wordList.getSecondColumn()).toString());
            monitor.beginTask("transforming...", records.length);
            CategoryGroup group1 = new CategoryGroup(1, wordList.getFirstColumn());
            CategoryGroup group2 = new CategoryGroup(2, wordList.getSecondColumn());
            TreeNode node1 = model.addGroup(group1);
            TreeNode node2 = model.addGroup(group2);
            RelationType relationType = model.addRelationType(dataSource.getDataModel().getSchemaVersion());
            // i numbers card entries and j numbers relations, both starting at 1. Each record uses
            // two entry ids, so record k gets entries 2k+1 and 2k+2 and relation k+1.
            int i = 1;
            int j = 1;
            for(int k = 0; k < records.length; k++)
            {
              Record record = records[k];
              CardEntry entry1 = new CardEntry(i++, group1.getId(), record.getLabel());
              CardEntry entry2 = new CardEntry(i++, group2.getId(), record.getValue());
              model.addEntry(node1, entry1);
              model.addEntry(node2, entry2);
              Date date = record.getDate();
              IndexRange relation = new IndexRange(j++, entry1.getId(), entry2.getId(), relationType.getTypeId());
              // A relation gets a timestamp only when its record carries a date.
              if(date != null)
                relation.setTimestamp(date);
              model.addRelation(relationType, relation);
              monitor.worked(1);
            }
            
          }
        }
        );
        new ImportWizardDialog(getShell(), model, dataSource).open();
        return;
      }
      // The reader is closed in the finally block, whether loading or the wizard succeeds or
      // throws.
      FileReader reader = new FileReader(file);
      try
      {
        ExportLoader exportLoader = new ExportLoader(reader);
        new ProgressMonitorDialog(getShell()).run(true, true, new TaskRunner(exportLoader, "loading..."));
        final RelationExportModel model = exportLoader.getResult();
        model.setName(file.getName());
        new ImportWizardDialog(getShell(), model, dataSource).open();
      }
      finally
      {
        reader.close();
      }
    }
    catch(InterruptedException e)
    {
      Log.logInfo("import canceled");
      return;
    }
    catch(Exception exception)
    {
      Log.logSevereException("exception", exception);
      // The message combines the file name with the exception text, which may be null.
      MessageDialog.openError(getShell(), "Import Error", new StringBuffer().append("Error while importing file ").append(filename).append("\n(").append(exception.getMessage()).append(")").toString());
    }
  }
  
  public Shell getShell()
  {
    return shell;
  }
  
  public void setShell(Shell shell)
  {
    this.shell = shell;
  }
  
  private Shell shell;
  private AppState dataSource;
}
