/*
 * Drives a GroupManagerWindow on a real SWT Display over a database in the temp directory, acting
 * through its tree, tables, menus and dialogs as a user would and checking both the widgets and
 * the stored rows. open() gives each test a fresh Display, a database whose root group has the
 * children "group 1" and "group 2", and a window that is already open, and close() takes them down
 * again. Helpers read the tree and tables back as text, find tree items by their data, simulate
 * double-click cell editing and drag-and-drop, and arrange dialog answers through TestSupport
 * before the menu action that opens the dialog.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GroupManagerWindowTest {
    @TempDir
    File dir;
    Display display;
    VelleRoDatabase database;
    AppState session;
    GroupManagerWindow window;
    TreeViewer tree;
    /**
     * root is the current user's root group; group1 and group2 are its children, looked up by name
     * before the window opens.
     */
    CategoryGroup root;
    CategoryGroup group1;
    CategoryGroup group2;

    @BeforeEach
    void open() throws Exception {
        display = new Display();
        database = TestSupport.openDefaultDatabase(dir);
        root = database.getCurrentUserRootGroup();
        group1 = TestSupport.child(database, "group 1");
        group2 = TestSupport.child(database, "group 2");
        session = TestSupport.session(database, dir, display);
        window = new GroupManagerWindow(null, session);
        // Without this, JFace's open() would run its own event loop and not return to the test.
        window.setBlockOnOpen(false);
        window.open();
        tree = GroupManagerWindow.getGroupTree(window);
    }

    @AfterEach
    void close() {
        // The window is closed before the display that owns its widgets is disposed, and the
        // database is disconnected last.
        window.close();
        display.dispose();
        database.setConnected(false);
    }

    private void select(Object[] elements) {
        tree.setSelection(new StructuredSelection(elements));
    }

    private void treeMenu(String label) {
        TestSupport.runMenuItem(tree.getTree().getMenu(), label);
    }

    private void tableMenu(TableViewer table, String label) {
        TestSupport.runMenuItem(table.getTable().getMenu(), label);
    }

    private void menuBar(String menu, String label) {
        TestSupport.menuBar(window.getShell(), menu, label);
    }

    /** The tree as lines "parent/child", with the images checked on the way. */
    private String treeLines() {
        // TreeViewer creates child items lazily, so the tree is expanded first to make every item
        // exist before the walk.
        tree.expandAll();
        StringBuffer lines = new StringBuffer();
        TreeItem[] items = tree.getTree().getItems();
        for (int i = 0; i < items.length; i++)
            addLines(items[i], "", lines);
        return lines.toString();
    }

    private void addLines(TreeItem item, String path, StringBuffer lines) {
        // Every item must carry an image; the item text is the failure message.
        assertNotNull(item.getImage(), item.getText());
        lines.append(path + item.getText() + "\n");
        TreeItem[] items = item.getItems();
        for (int i = 0; i < items.length; i++)
            addLines(items[i], path + item.getText() + "/", lines);
    }

    private Relation relation(CategoryGroup from, CategoryGroup to) {
        // Only the direct children of "my Relations" are searched, matching both groups by
        // identity, so a pair nested under a group line such as "group 2/a - c" is not found and
        // null is returned.
        Object[] children = GroupManagerWindow.getMyRelationsGroup(window).getChildren();
        for (int i = 0; i < children.length; i++)
            if (((Relation) children[i]).getFrom() == from && ((Relation) children[i]).getTo() == to)
                return (Relation) children[i];
        return null;
    }

    /**
     * Columns are joined by commas and each row ends with ';', so two rows of two columns read
     * e.g. "a,z;b,y;".
     */
    private String rows(TableViewer viewer, int columns) {
        StringBuffer rows = new StringBuffer();
        TableItem[] items = viewer.getTable().getItems();
        for (int i = 0; i < items.length; i++) {
            for (int j = 0; j < columns; j++)
                rows.append(j > 0 ? "," : "").append(items[i].getText(j));
            rows.append(";");
        }
        return rows.toString();
    }

    /**
     * Reuses an entry that already has the text in group1 or group2 and adds one otherwise, then
     * relates the two with type 1.
     */
    private IndexRange relate(String text1, String text2) {
        CardEntry entry1 = database.findEntry(group1, text1);
        CardEntry entry2 = database.findEntry(group2, text2);
        return database.createRelation(entry1 != null ? entry1 : database.addEntry(group1, text1),
                entry2 != null ? entry2 : database.addEntry(group2, text2), 1);
    }

    private int count(String sql) throws Exception {
        // The query runs against the database URL, so assertions see what was written to the store
        // rather than the window's model.
        return TestSupport.count(database.getPrimarySource().getUrl(), sql);
    }

    /**
     * The row is selected first; y lands two pixels below the top of the row's first cell, and x
     * picks the column (20 hits the first column, 130 the second in these tests).
     */
    private void doubleClick(TableViewer viewer, int row, int x) {
        viewer.getTable().setSelection(row);
        Event event = new Event();
        event.x = x;
        event.y = viewer.getTable().getItem(row).getBounds(0).y + 2;
        event.button = 1;
        viewer.getTable().notifyListeners(SWT.MouseDoubleClick, event);
    }

    private void typeIntoEditor(TableViewer viewer, String text) {
        // The cell editor is expected to hold the focus; DefaultSelection, as from Enter, applies
        // the typed value.
        Text editor = (Text) display.getFocusControl();
        assertTrue(viewer.isCellEditorActive());
        editor.setText(text);
        editor.notifyListeners(SWT.DefaultSelection, new Event());
    }

    private String status() {
        // The status line is taken to be the first CLabel in the shell.
        return ((CLabel) TestSupport.controls(window.getShell(), CLabel.class).get(0)).getText();
    }

    /** The controls of a type inside the "add" section, in creation order. */
    private Vector addSection(Class type) {
        return TestSupport.controls((Control) TestSupport.controls(window.getShell(), CollapsibleSection.class).get(0), type);
    }

    private void add(String text1, String text2) {
        // The first two Text fields take the texts for the two selected groups, and the first
        // Button submits them by a direct Selection event.
        Vector texts = addSection(Text.class);
        ((Text) texts.get(0)).setText(text1);
        ((Text) texts.get(1)).setText(text2);
        ((Button) addSection(Button.class).get(0)).notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Builds a drop as SWT would: DNDEvent has no public constructor, so it is created by
     * reflection, filled with the target item, the dragged group's id as an Integer array and
     * DROP_MOVE, then wrapped in a DropTargetEvent. dragEnter runs before performDrop so the
     * adapter knows the target; the result tells whether the drop was accepted.
     */
    private boolean drop(Object targetGroup, CategoryGroup dropped) throws Exception {
        TreeItem target = null;
        tree.expandAll();
        TreeItem[] items = tree.getTree().getItems();
        for (int i = 0; target == null && i < items.length; i++)
            target = findItem(items[i], targetGroup);
        // The tree's DropTarget is stored under DND.DROP_TARGET_KEY, and its first drop listener
        // is taken to be the GroupDropAdapter.
        DropTarget dropTarget = (DropTarget) tree.getTree().getData(DND.DROP_TARGET_KEY);
        GroupDropAdapter adapter = (GroupDropAdapter) dropTarget.getDropListeners()[0];
        Class type = Class.forName("org.eclipse.swt.dnd.DNDEvent");
        Constructor constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Event event = (Event) constructor.newInstance();
        event.widget = dropTarget;
        event.item = target;
        event.data = new Object[] {new Integer(dropped.getId())};
        event.detail = DND.DROP_MOVE;
        DropTargetEvent dropEvent = (DropTargetEvent) DropTargetEvent.class.getConstructor(type).newInstance(event);
        adapter.dragEnter(dropEvent);
        return adapter.performDrop(dropEvent.data);
    }

    /**
     * Depth-first search comparing item data by identity; returns null when no item holds the
     * object.
     */
    private TreeItem findItem(TreeItem item, Object data) {
        if (item.getData() == data)
            return item;
        TreeItem[] items = item.getItems();
        for (int i = 0; i < items.length; i++) {
            TreeItem found = findItem(items[i], data);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    void treeShowsRelationPairsAndGroupsSortedByName() {
        // Each "my Relations" line pairs two sibling groups.
        assertEquals("my Relations\nmy Relations/group 1 - group 2\nmy Groups\nmy Groups/group 1\nmy Groups/group 2\n", treeLines());
        database.createGroup(group2, "b");
        database.createGroup(group2, "a");
        database.createGroup(group2, "c");
        // After b, a and c are created under group 2 in that order, each pair names the
        // earlier-created group first (b - a, b - c, a - c), and lines sort by name.
        assertEquals("my Relations\nmy Relations/group 1 - group 2\nmy Relations/group 2\n"
                + "my Relations/group 2/a - c\nmy Relations/group 2/b - a\nmy Relations/group 2/b - c\n"
                + "my Groups\nmy Groups/group 1\nmy Groups/group 2\nmy Groups/group 2/a\nmy Groups/group 2/b\nmy Groups/group 2/c\n",
                treeLines());
    }

    @Test
    void addRenameAndRemoveAGroup() throws Exception {
        select(new Object[] {group2});
        // The answer "verbs" and OK are arranged before the Add menu opens its input dialog.
        TestSupport.answerDialog(display, new String[] {"verbs"}, "OK");
        treeMenu("Add");
        CategoryGroup verbs = group2.getChildGroups()[0];
        assertEquals("verbs", verbs.getName());
        assertEquals(1, count("SELECT COUNT(*) FROM xgroup WHERE name = 'verbs' AND parent_group_id = " + group2.getId()));

        select(new Object[] {verbs});
        TestSupport.answerDialog(display, new String[] {"Verbs"}, "OK");
        treeMenu("Rename");
        assertEquals(1, count("SELECT COUNT(*) FROM xgroup WHERE name = 'Verbs'"));
        database.createGroup(group2, "nouns");
        // A second child under group 2 produces a pair line, which shows the renamed group under
        // its new name.
        assertTrue(treeLines().contains("my Relations/group 2/Verbs - nouns\n"));

        select(new Object[] {verbs});
        treeMenu("Remove");
        assertEquals(0, count("SELECT COUNT(*) FROM xgroup WHERE name = 'Verbs'"));
        assertFalse(treeLines().contains("Verbs"));
    }

    @Test
    void removeRefusesGroupsWithSubgroupsOrEntries() throws Exception {
        select(new Object[] {root});
        // The message shown by the dialog is collected in the returned buffer for the assertions
        // below.
        StringBuffer message = TestSupport.answerDialog(display, null, "OK");
        treeMenu("Remove");
        assertTrue(message.toString().contains("Group has still child-groups."), message.toString());
        database.addEntry(group1, "casa");
        select(new Object[] {group1});
        message = TestSupport.answerDialog(display, null, "OK");
        treeMenu("Remove");
        assertTrue(message.toString().contains("Group is not empty."), message.toString());
        // Both refusals leave the root and its two children in place.
        assertEquals(3, count("SELECT COUNT(*) FROM xgroup"));
    }

    @Test
    void dragMovesAGroupButNotOntoItselfOrItsSubgroup() throws Exception {
        Clipboard clipboard = new Clipboard(display);
        // Through IntIdFormat a group goes to the clipboard as its id and a non-group object as
        // -1.
        clipboard.setContents(new Object[] {new Object[] {group2, "no group"}}, new Transfer[] {IntIdFormat.getInstance()});
        Object[] ids = (Object[]) clipboard.getContents(IntIdFormat.getInstance());
        clipboard.dispose();
        assertArrayEquals(new Object[] {new Integer(group2.getId()), new Integer(-1)}, ids);

        // Dropping group2 on group1 is accepted and updates both the model parent and the stored
        // parent_group_id.
        assertTrue(drop(group1, group2));
        assertSame(group1, group2.getParent());
        assertEquals(1, count("SELECT COUNT(*) FROM xgroup WHERE parent_group_id = " + group1.getId()));
        // Dropping group1 onto its own subgroup or onto itself is refused, and group1 keeps the
        // root as parent.
        assertFalse(drop(group2, group1));
        assertFalse(drop(group1, group1));
        assertSame(root, group1.getParent());
        assertEquals(1, count("SELECT COUNT(*) FROM xgroup WHERE parent_group_id = " + root.getId()));
    }

    @Test
    void selectGroupsThenARelationByDoubleClickAndCurrentGroups() {
        select(new Object[] {group2});
        treeMenu("Select as Group1");
        select(new Object[] {group1});
        treeMenu("Select as Group2");
        // After selecting group2 as Group1 and group1 as Group2, each group line carries the other
        // group's name in brackets.
        assertTrue(treeLines().contains("my Groups/group 1 (group 2)\nmy Groups/group 2 (group 1)\n"));
        select(new Object[] {relation(group1, group2)});
        // DefaultSelection on a relation pair, as from a double-click, sets the selected groups to
        // that pair in order.
        tree.getTree().notifyListeners(SWT.DefaultSelection, new Event());
        assertSame(group1, window.getSelectedGroups()[0]);
        assertSame(group2, window.getSelectedGroups()[1]);
        select(new Object[0]);
        // With the tree selection cleared, the menu-bar action selects the current groups again.
        menuBar("Select", "Select Current Groups");
        assertEquals(2, ((IStructuredSelection) tree.getSelection()).size());
        assertTrue(((IStructuredSelection) tree.getSelection()).toList().contains(group2));
    }

    @Test
    void entriesAreShownEditedAndRemoved() throws Exception {
        database.addEntry(group1, "b-entry");
        database.addEntry(group1, "a-entry");
        relate("a-entry", "A");
        select(new Object[] {group1});
        TableViewer entries = GroupManagerWindow.getEntryTable(window);
        // The table sorts by text, so a-entry comes first although it was added after b-entry.
        assertEquals("a-entry;b-entry;", rows(entries, 1));

        doubleClick(entries, 0, 20);
        typeIntoEditor(entries, "alpha");
        assertEquals(1, count("SELECT COUNT(*) FROM entry WHERE entrytext = 'alpha'"));
        assertEquals("alpha;b-entry;", rows(entries, 1));

        tableMenu(entries, "Select All");
        // Select All reports the count of selected entries in the status line.
        assertEquals("2 entries selected", status());
        StringBuffer question = TestSupport.answerDialog(display, null, "Yes");
        tableMenu(entries, "Remove Entry");
        // The question names the related entry and its group for "alpha"; after Yes, only b-entry,
        // which has no relation, is removed.
        assertTrue(question.toString().contains("The entry \"alpha\" is used (at least) in relation with:\n  A  (group 2)"), question.toString());
        assertEquals("alpha;", rows(entries, 1));
        assertEquals(1, count("SELECT COUNT(*) FROM entry WHERE group_id = " + group1.getId()));
    }

    @Test
    void relationTableSortsByEachColumnAndEditsEitherEntry() throws Exception {
        relate("b", "y");
        relate("a", "z");
        select(new Object[] {relation(group1, group2)});
        TableViewer relations = GroupManagerWindow.getRelationTable(window);
        Table table = relations.getTable();
        assertEquals("group 1,group 2,Card,Creation Time", table.getColumn(0).getText() + "," + table.getColumn(1).getText()
                + "," + table.getColumn(2).getText() + "," + table.getColumn(3).getText());
        // Rows start sorted by the first column.
        assertEquals("a,z;b,y;", rows(relations, 2));
        table.getColumn(1).notifyListeners(SWT.Selection, new Event());
        // A click on the second header sorts by that column and marks it with an image; a second
        // click reverses the order, z before y.
        assertEquals("b,y;a,z;", rows(relations, 2));
        assertNotNull(table.getColumn(1).getImage());
        table.getColumn(1).notifyListeners(SWT.Selection, new Event());
        assertEquals("a,z;b,y;", rows(relations, 2));

        doubleClick(relations, 0, 130);
        // The double-click at x 130 edits the group 2 entry of the relation, and the new text is
        // stored.
        typeIntoEditor(relations, "zeta");
        assertEquals(1, count("SELECT COUNT(*) FROM entry WHERE entrytext = 'zeta'"));
        assertEquals("a,zeta;b,y;", rows(relations, 2));
    }

    @Test
    void addSectionAddsAndRelatesEntriesOnce() throws Exception {
        select(new Object[] {group1, group2});
        add("casa", "house");
        add("casa", "home");
        // Repeating a pair adds neither entry nor relation; "casa" is reused for "home"; an empty
        // first text adds nothing, leaving casa, house and home.
        add("casa", "house");
        add("", "nothing");
        assertEquals(2, count("SELECT COUNT(*) FROM entry_relation"));
        assertEquals(3, count("SELECT COUNT(*) FROM entry"));
        assertEquals("casa,house;casa,home;", rows(GroupManagerWindow.getRelationTable(window), 2));
    }

    @Test
    void addSectionOffersTheEntriesThatStartWithTheText() {
        database.addEntry(group1, "casa");
        database.addEntry(group1, "Cama");
        database.addEntry(group1, "perro");
        AddEntriesDialog panel = new AddEntriesDialog(window.getShell(), database);
        panel.createContents(new org.eclipse.swt.widgets.Composite(window.getShell(), SWT.NONE));
        panel.setGroups(new CategoryGroup[] {group1, group2});
        org.eclipse.jface.fieldassist.IContentProposal[] proposals = panel.getProposalsFor(0, "ca");
        // "ca" matches both "casa" and "Cama", so matching ignores case; the index passed selects
        // the group in setGroups order, and group2 has no entries.
        assertEquals(2, proposals.length);
        assertEquals(0, panel.getProposalsFor(1, "ca").length);
    }

    @Test
    void removeRelationWithEntriesOrAlone() throws Exception {
        relate("casa", "house");
        relate("casa", "home");
        select(new Object[] {relation(group1, group2)});
        TableViewer relations = GroupManagerWindow.getRelationTable(window);
        relations.getTable().setSelection(1);
        tableMenu(relations, "Remove Relation And Entries");
        // Removing casa-home with its entries deletes home but keeps casa, which the other
        // relation still uses.
        assertEquals("casa,house;", rows(relations, 2));
        assertEquals(2, count("SELECT COUNT(*) FROM entry"));
        relations.getTable().setSelection(0);
        tableMenu(relations, "Remove Relation Only");
        // Removing a relation alone leaves both of its entries.
        assertEquals("", rows(relations, 2));
        assertEquals(0, count("SELECT COUNT(*) FROM entry_relation"));
        assertEquals(2, count("SELECT COUNT(*) FROM entry"));
    }

    @Test
    void cardsAreAddedResetRemovedAndUpdated() throws Exception {
        relate("casa", "house");
        relate("perro", "dog");
        select(new Object[] {relation(group1, group2)});
        TableViewer relations = GroupManagerWindow.getRelationTable(window);
        relations.getTable().setSelection(0);
        tableMenu(relations, "Add Card");
        // The card column reads "yes (position:...)" for a relation with a card and "-" without
        // one.
        assertEquals("casa,house,yes (0:0);perro,dog,-;", rows(relations, 3));
        RelationRecord card = database.getCardForRelation((IndexRange) relations.getElementAt(0));
        card.setPosition(3);
        database.saveCard(card);
        // The table shows the saved position without the test refreshing it.
        assertEquals("casa,house,yes (3:0);perro,dog,-;", rows(relations, 3));
        tableMenu(relations, "Reset Card");
        assertEquals(0, count("SELECT position FROM xcard"));
        tableMenu(relations, "Remove Card");
        assertEquals("casa,house,-;perro,dog,-;", rows(relations, 3));
        select(new Object[] {group1, group2});
        // Update Cards on the two selected groups creates a card for each relation that lacks one.
        treeMenu("Update Cards");
        assertEquals(2, count("SELECT COUNT(*) FROM xcard"));
        assertEquals("casa,house,yes (0:0);perro,dog,yes (0:0);", rows(relations, 3));
    }

    @Test
    void insertMenuTypesIntoTheFocusedTextField() {
        select(new Object[] {group1, group2});
        Text text = (Text) addSection(Text.class).get(0);
        window.getShell().forceActive();
        text.forceFocus();
        // Pending events are drained so the focus change has taken effect before the menu runs.
        while (display.readAndDispatch())
            ;
        menuBar("Insert", "Insert \u00f1");
        menuBar("Insert", "Insert \u00bf");
        // Each Insert item types its character into the focused field, so the two arrive in menu
        // order.
        assertEquals("\u00f1\u00bf", text.getText());
    }

    private TableViewer exportAll(String fileName) {
        select(new Object[] {relation(group1, group2)});
        TableViewer relations = GroupManagerWindow.getRelationTable(window);
        relations.getTable().selectAll();
        // The file path is put into export.recentfile before the menu runs, and an Enter press is
        // queued for the dialog the menu opens.
        session.getConfig().setValue("export.recentfile", new File(dir, fileName).getAbsolutePath());
        TestSupport.pressEnterLater(display);
        tableMenu(relations, "Export...");
        return relations;
    }

    /** Imports the recent file, putting the groups into the targets chosen by index, or cancels. */
    private void importRecentFile(TableViewer relations, final int[] targets, final String button) {
        TestSupport.pressEnterLater(display);
        // Polls every 100 ms until a visible shell titled "Import ..." appears, picks the target
        // combos by index when targets are given, answers with the button, then stops re-arming
        // itself.
        display.timerExec(100, new Runnable() {
            public void run() {
                Shell[] shells = display.getShells();
                for (int i = 0; i < shells.length; i++)
                    if (shells[i].isVisible() && shells[i].getText().startsWith("Import ")) {
                        Vector combos = TestSupport.controls(shells[i], Combo.class);
                        for (int j = 0; j < combos.size() && targets != null; j++)
                            ((Combo) combos.get(j)).select(targets[j]);
                        TestSupport.answerDialog(display, null, button);
                        return;
                    }
                display.timerExec(100, this);
            }
        });
        tableMenu(relations, "Import...");
    }

    /**
     * Relation times in ascending order, cut to 19 characters of Timestamp.toString, so fractional
     * seconds are not compared.
     */
    private String timestamps() throws Exception {
        String url = database.getPrimarySource().getUrl();
        java.sql.Connection c = java.sql.DriverManager.getConnection(url);
        java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT entrytime FROM entry_relation ORDER BY entrytime, id");
        String result = "";
        while (rs.next())
            result += rs.getTimestamp(1).toString().substring(0, 19) + ";";
        c.close();
        return result;
    }

    @Test
    void exportedRelationsImportIntoNewGroupsUnchanged() throws Exception {
        // Ampersand, angle brackets, quotes, apostrophe and ñ check that entry text survives the
        // export and import unchanged.
        relate("ca\u00f1a & <b>", "\"quote\" it's");
        relate("ni\u00f1o", "boy");
        TableViewer relations = exportAll("words.mdb");
        File xml = new File(dir, "words.xml");
        // Exporting to "words.mdb" writes "words.xml".
        assertTrue(xml.exists());
        String before = timestamps();
        importRecentFile(relations, null, "Finish");
        CategoryGroup[] groups = root.getChildGroups();
        assertEquals(4, groups.length);
        // The import adds a new "group 1" and "group 2" under the root; their order among the four
        // children is not fixed, so the test finds them by name.
        CategoryGroup new1 = groups[2].getName().equals("group 1") ? groups[2] : groups[3];
        CategoryGroup new2 = new1 == groups[2] ? groups[3] : groups[2];
        assertEquals("group 2", new2.getName());
        assertNotNull(database.findRelation(database.findEntry(new1, "ca\u00f1a & <b>"), database.findEntry(new2, "\"quote\" it's"), 1));
        assertNotNull(database.findRelation(database.findEntry(new1, "ni\u00f1o"), database.findEntry(new2, "boy"), 1));
        String[] times = before.split(";");
        String twice = "";
        for (int i = 0; i < times.length; i++)
            twice += times[i] + ";" + times[i] + ";";
        // Each original time now appears twice, so the imported relations kept the exported times.
        assertEquals(twice, timestamps());
        assertTrue(treeLines().contains("my Groups/group 1\nmy Groups/group 1\n"));
    }

    @Test
    void importIntoExistingGroupsDoublesNothingAndCancelWritesNothing() throws Exception {
        relate("casa", "house");
        TableViewer relations = exportAll("casa.xml");
        database.addEntry(group2, "home");
        // Cancel writes nothing; Finish with combo indices 2 and 3 imports into existing groups,
        // so groups stay 3, entries are casa, house and home, and casa-house is not duplicated.
        importRecentFile(relations, null, "Cancel");
        importRecentFile(relations, new int[] {2, 3}, "Finish");
        assertEquals(3, count("SELECT COUNT(*) FROM xgroup"));
        assertEquals(3, count("SELECT COUNT(*) FROM entry"));
        assertEquals(1, count("SELECT COUNT(*) FROM entry_relation"));
    }

    @Test
    void accessWordListImportsAndOtherFilesEndInAnError() throws Exception {
        // An Access file with a VOC table whose two language columns and EDITED time become two
        // related entries; the second row has no time, and the table OTHER sits beside it.
        File words = new File(dir, "words.vt2");
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:ucanaccess://" + words.getAbsolutePath() + ";newDatabaseVersion=V2000");
        c.createStatement().executeUpdate("CREATE TABLE VOC (Spanish VARCHAR(50), English VARCHAR(50), EDITED DATETIME)");
        c.createStatement().executeUpdate("INSERT INTO VOC VALUES ('gato', 'cat', #2004-03-07 09:05:02#)");
        c.createStatement().executeUpdate("INSERT INTO VOC VALUES ('perro', 'dog', NULL)");
        c.createStatement().executeUpdate("CREATE TABLE OTHER (x INTEGER)");
        c.close();
        TableViewer relations = GroupManagerWindow.getRelationTable(window);
        session.getConfig().setValue("export.recentfile", words.getAbsolutePath());
        importRecentFile(relations, null, "Finish");
        assertEquals(2, count("SELECT COUNT(*) FROM entry_relation"));
        assertEquals(1, count("SELECT COUNT(*) FROM entry_relation WHERE entrytime = #2004-03-07 09:05:02#"));
        // The import adds a third root child named after the Spanish column, in any case, holding
        // its words.
        CategoryGroup spanish = root.getChildGroups()[2];
        assertEquals("spanish", spanish.getName().toLowerCase());
        assertNotNull(database.findEntry(spanish, "gato"));

        // With VOC dropped, this file and a file that is not an Access database both end in an
        // error dialog naming the path, and no relation is added.
        c = java.sql.DriverManager.getConnection("jdbc:ucanaccess://" + words.getAbsolutePath());
        c.createStatement().executeUpdate("DROP TABLE VOC");
        c.close();
        File broken = new File(dir, "broken.mdb");
        java.nio.file.Files.write(broken.toPath(), "not an Access file".getBytes());
        String[] files = {words.getAbsolutePath(), broken.getAbsolutePath()};
        for (int i = 0; i < files.length; i++) {
            session.getConfig().setValue("export.recentfile", files[i]);
            TestSupport.pressEnterLater(display);
            StringBuffer message = TestSupport.answerDialog(display, null, "OK");
            tableMenu(relations, "Import...");
            assertTrue(message.toString().contains("Error while importing file " + files[i] + "\n"), message.toString());
        }
        assertEquals(2, count("SELECT COUNT(*) FROM entry_relation"));
    }
}
