package unnamed;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shared set-up of the tests: the default database in a folder of the test, as AppMain sets it
 * up, and driving menus and dialogs of the windows.
 */
class TestSupport {
    /**
     * The default Access database in dir/db, with the sample file, the schema, user "me" and its
     * groups, as AppMain makes them on the first start.
     */
    static VelleRoDatabase openDefaultDatabase(File dir) throws Exception {
        VelleRoDatabase database = new VelleRoDatabase();
        TextQuad source = database.getPrimarySource();
        source.setUrl(StringTools.replace(source.getUrl(), "./db/", new File(dir, "db").getAbsolutePath() + File.separator));
        File file = new File(dir, "db/vellero.mdb");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            InputStream in = ResourceLoader.openResource("db/", "vellero_dist.mdb");
            Files.copy(in, file.toPath());
            in.close();
        }
        return prepare(database);
    }

    /**
     * Creates the schema and logs in user "me", adding it with its groups when it is missing.
     */
    static VelleRoDatabase prepare(VelleRoDatabase database) {
        if (!database.createSchema())
            throw new IllegalStateException("schema not created");
        if (!database.selectUser("me")) {
            CategoryGroup root = database.createGroup(null, "my Groups");
            database.createGroup(root, "group 1");
            database.createGroup(root, "group 2");
            database.createUser("me", root.getId());
            database.selectUser("me");
        }
        return database;
    }

    static CategoryGroup child(VelleRoDatabase database, String name) {
        CategoryGroup[] groups = database.getCurrentUserRootGroup().getChildGroups();
        for (int i = 0; i < groups.length; i++)
            if (groups[i].getName().equals(name))
                return groups[i];
        return null;
    }

    static int count(String url, String sql) throws Exception {
        Connection c = DriverManager.getConnection(url);
        try {
            ResultSet rs = c.createStatement().executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        } finally {
            c.close();
        }
    }

    static AppState session(VelleRoDatabase database, File dir, Display display) {
        AppState session = new AppState();
        session.setBaseDir(dir);
        session.setDataModel(database);
        session.setConfig(new ConfigStore(new File(dir, "vellero.properties").getAbsolutePath()));
        session.setImageRegistry(new ImageRegistry(display));
        ColumnSorter.setSortImages(session.getImageRegistry().getImage("sort_ascending.gif"), session.getImageRegistry().getImage("sort_descending.gif"));
        return session;
    }

    /**
     * Shows the menu and selects the item whose text, without mnemonic and accelerator, is label.
     */
    static void runMenuItem(Menu menu, String label) {
        menu.notifyListeners(SWT.Show, new Event());
        MenuItem[] items = menu.getItems();
        for (int i = 0; i < items.length; i++) {
            String text = items[i].getText().replace("&", "");
            if (text.indexOf('\t') >= 0)
                text = text.substring(0, text.indexOf('\t'));
            if (text.equals(label)) {
                if (!items[i].isEnabled())
                    throw new IllegalStateException(label + " is disabled");
                items[i].notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + label);
    }

    /**
     * Selects the item labelled label in the menu labelled menu of the shell's menu bar.
     */
    static void menuBar(Shell shell, String menu, String label) {
        MenuItem[] items = shell.getMenuBar().getItems();
        for (int i = 0; i < items.length; i++)
            if (items[i].getText().replace("&", "").equals(menu)) {
                runMenuItem(items[i].getMenu(), label);
                return;
            }
        throw new IllegalArgumentException("no menu " + menu);
    }

    /**
     * Answers the next dialog that opens: types texts[i] into its i-th text field where texts
     * gives one, and presses the button. Returns the texts of the dialog's labels and fields,
     * filled once it was answered.
     */
    static StringBuffer answerDialog(final Display display, final String[] texts, final String button) {
        final StringBuffer labels = new StringBuffer();
        display.timerExec(100, new Runnable() {
            public void run() {
                Shell[] shells = display.getShells();
                for (int i = shells.length - 1; i >= 0; i--) {
                    Button b = shells[i].isVisible() ? button(shells[i], button) : null;
                    if (b != null) {
                        collect(shells[i], labels, texts);
                        b.notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
        return labels;
    }

    /**
     * Presses Enter after a while, as a user does in a file dialog whose file name is filled in.
     */
    static void pressEnterLater(final Display display) {
        display.timerExec(1500, new Runnable() {
            public void run() {
                Event event = new Event();
                event.type = SWT.KeyDown;
                event.keyCode = SWT.CR;
                event.character = '\r';
                display.post(event);
                event.type = SWT.KeyUp;
                display.post(event);
            }
        });
    }

    /**
     * The controls of a type in the tree below root, root included, in creation order.
     */
    static Vector controls(Control root, Class type) {
        Vector found = new Vector();
        if (type.isInstance(root))
            found.add(root);
        if (root instanceof Composite) {
            Control[] children = ((Composite) root).getChildren();
            for (int i = 0; i < children.length; i++)
                found.addAll(controls(children[i], type));
        }
        return found;
    }

    /**
     * The button labelled label, without its mnemonic, below root, or null.
     */
    static Button button(Control root, String label) {
        Vector buttons = controls(root, Button.class);
        for (int i = 0; i < buttons.size(); i++)
            if (((Button) buttons.get(i)).getText().replace("&", "").equals(label))
                return (Button) buttons.get(i);
        return null;
    }

    private static void collect(Control root, StringBuffer labels, String[] texts) {
        Vector controls = controls(root, Control.class);
        int field = 0;
        for (int i = 0; i < controls.size(); i++) {
            Object control = controls.get(i);
            if (control instanceof Label)
                labels.append(((Label) control).getText()).append('\n');
            if (control instanceof Text) {
                labels.append(((Text) control).getText()).append('\n');
                if (texts != null && field < texts.length && texts[field] != null)
                    ((Text) control).setText(texts[field]);
                field++;
            }
        }
    }
}
