package unnamed;

import java.io.File;
import java.io.FileReader;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ImportAction extends Action
{
  
  /**
   * Static accessor used by the anonymous runnable below to reach dataSource.
   */
  public static AppState getDataSource(ImportAction importaction)
  {
    return importaction.dataSource;
  }
  
  public ImportAction(AppState appcontext)
  {
    dataSource = appcontext;
    // The text after '@' is the accelerator, and '&' marks the mnemonic.
    setText("&Import...@Ctrl+I");
  }
  
  public void run()
  {
    // Declared outside the try so the error message can name the file.
    String s = "";
    try
    {
      ConfigStore mainwindow = dataSource.getConfig();
      FileDialog filedialog = new FileDialog(getShell(), 4096);
      // The same key is read here and written below, so the last file chosen is offered again.
      s = mainwindow.getValue("export.recentfile");
      filedialog.setFilterExtensions(new String[] {
        "*.xml", "*.vt2;*.mdb", "*.*"
      });
      filedialog.setFilterNames(new String[] {
        "XML-Files", "VT2-Files (Windows only)", "All Files"
      });
      if(s != null)
      {
        filedialog.setFileName(s);
        // For a recent .vt2 or .mdb file, the first two entries of both filter arrays are swapped
        // so the VT2 entry comes first.
        if(s.toLowerCase().endsWith(".vt2") || s.toLowerCase().endsWith(".mdb"))
        {
          String[] asString = filedialog.getFilterExtensions();
          String s2 = asString[0];
          asString[0] = asString[1];
          asString[1] = s2;
          String[] asString2 = filedialog.getFilterNames();
          String s3 = asString2[0];
          asString2[0] = asString2[1];
          asString2[1] = s3;
        }
      }
      // Null means the dialog was cancelled, so nothing is stored or loaded.
      if((s = filedialog.open()) == null)
      {
        return;
      }
      java.io.File file = new File(s);
      // Stored before loading, so a file that fails to load still becomes the recent one.
      mainwindow.setValue("export.recentfile", s);
      // The case-insensitive extension decides the loader. Everything that is not .vt2 or .mdb is
      // parsed as an XML export.
      if(s.toLowerCase().endsWith(".vt2") || s.toLowerCase().endsWith(".mdb"))
      {
        final AccessDatabaseLoader loader = new AccessDatabaseLoader(file);
        final RelationExportModel model = new RelationExportModel();
        model.setName(file.getName());
        // Forked and cancelable. A cancel surfaces as InterruptedException and is only logged
        // below.
        new ProgressMonitorDialog(getShell()).run(true, true, new TaskRunner(loader, "loading..."));
        new ProgressMonitorDialog(getShell()).run(true, true, new MonitoredRunnable()
        {
          
          public void execute(IProgressMonitor iprogressmonitor)
            throws Exception
          {
            WordList wordlist = loader.getWordList();
            Record arecord[] = wordlist.getEntries();
            Log.logInfo(new StringBuffer().append(arecord.length).append(" relations found - ").append(wordlist.getFirstColumn()).append(" - ").append(wordlist.getSecondColumn()).toString());
            iprogressmonitor.beginTask("transforming...", arecord.length);
            CategoryGroup group1 = new CategoryGroup(1, wordlist.getFirstColumn());
            CategoryGroup group2 = new CategoryGroup(2, wordlist.getSecondColumn());
            TreeNode treenode = model.addGroup(group1);
            TreeNode treenode1 = model.addGroup(group2);
            RelationType grouprelation = model.addRelationType(ImportAction.getDataSource(ImportAction.this).getDataModel().getSchemaVersion());
            // i numbers entries across both groups and j numbers relations. Record 0 gets entries
            // 1 and 2 and relation 1; record 1 gets entries 3 and 4 and relation 2.
            int i = 1;
            int j = 1;
            for(int k = 0; k < arecord.length; k++)
            {
              Record record = arecord[k];
              CardEntry cardentry = new CardEntry(i++, group1.getId(), record.getLabel());
              CardEntry cardentry1 = new CardEntry(i++, group2.getId(), record.getValue());
              model.addEntry(treenode, cardentry);
              model.addEntry(treenode1, cardentry1);
              Date date = record.getDate();
              IndexRange indexrange = new IndexRange(j++, cardentry.getId(), cardentry1.getId(), grouprelation.getTypeId());
              // The timestamp is set only when the record carries a date.
              if(date != null)
                indexrange.setTimestamp(date);
              model.addRelation(grouprelation, indexrange);
              iprogressmonitor.worked(1);
            }
            
          }
        }
        );
        // Reached only after both runs finish without an exception.
        new ImportWizardDialog(getShell(), model, dataSource).open();
        return;
      }
      RelationExportModel relationexportmodel1 = null;
      FileReader filereader = new FileReader(file);
      try
      {
        ExportLoader exportloader = new ExportLoader(filereader);
        new ProgressMonitorDialog(getShell()).run(true, true, new TaskRunner(exportloader, "loading..."));
        final RelationExportModel model = exportloader.getResult();
        model.setName(file.getName());
        new ImportWizardDialog(getShell(), model, dataSource).open();
      }
      finally
      {
        // The reader is closed even when loading or the wizard throws.
        filereader.close();
      }
    }
    catch(InterruptedException interruptedexception)
    {
      Log.logInfo("import canceled");
      return;
    }
    catch(Exception exception)
    {
      Log.logSevereException("exception", exception);
      // Any other failure is logged and shown with the file name and the exception message.
      MessageDialog.openError(getShell(), "Import Error", new StringBuffer().append("Error while importing file ").append(s).append("\n(").append(exception.getMessage()).append(")").toString());
    }
  }
  
  public Shell getShell()
  {
    return shell;
  }
  
  public void setShell(Shell shell1)
  {
    shell = shell1;
  }
  
  private Shell shell;
  private AppState dataSource;
}
