/*
 * Tests the main study window and card drawing against a fresh default database in a temporary
 * directory, with a new SWT display for each test. The card helper adds one entry to group 1 and
 * one to group 2, relates them with type 1 and makes a card for that relation. The GUI tests open
 * the window, choose the two groups from the group tree's menu, press buttons by their labels and
 * read card columns back from the xcard table.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppIconsTest {
    @TempDir
    File dir;
    Display display;
    VelleRoDatabase database;
    CategoryGroup group1;
    CategoryGroup group2;

    @BeforeEach
    void open() throws Exception {
        display = new Display();
        database = TestSupport.openDefaultDatabase(dir);
        group1 = TestSupport.child(database, "group 1");
        group2 = TestSupport.child(database, "group 2");
    }

    @AfterEach
    void close() {
        display.dispose();
        // The display is disposed before the database is disconnected.
        database.setConnected(false);
    }

    private RelationRecord card(String text1, String text2) {
        IndexRange relation = database.createRelation(database.addEntry(group1, text1), database.addEntry(group2, text2), 1);
        return database.createCardForRelation(relation);
    }

    private int column(RelationRecord card, String column) throws Exception {
        String url = database.getPrimarySource().getUrl();
        // The value comes from an SQL query on the primary source's URL, so it checks the stored
        // row rather than the card object in memory.
        return TestSupport.count(url, "SELECT " + column + " FROM xcard WHERE id = " + card.getId());
    }

    private void press(Control control, String label) {
        // A bare selection event is sent to the button found by its label, standing in for a
        // click.
        TestSupport.button(control, label).notifyListeners(SWT.Selection, new Event());
    }

    /** The texts of the labels that show any, each followed by "|". */
    private String labels(Control control) {
        Vector labels = TestSupport.controls(control, Label.class);
        String text = "";
        for (int i = 0; i < labels.size(); i++)
            if (((Label) labels.get(i)).getText().length() > 0)
                text += ((Label) labels.get(i)).getText() + "|";
        return text;
    }

    /** The main window as AppMain opens it, with group 1 and group 2 selected in Manage Groups. */
    private AppIcons openWithGroupsSelected(AppState session) {
        AppIcons window = new AppIcons(session, database, session.getConfig());
        window.setBlockOnOpen(false);
        window.open();
        // Before any groups are chosen, the window shows a prompt that names both groups.
        assertTrue(labels(window.getShell()).contains("Select group 1 and group 2"));
        window.openGroupManager();
        TreeViewer tree = GroupManagerWindow.getGroupTree(window.getGroupManager());
        tree.setSelection(new StructuredSelection(group1));
        // Group 1 is chosen first and group 2 second, each through its own tree menu item.
        TestSupport.runMenuItem(tree.getTree().getMenu(), "Select as Group1");
        tree.setSelection(new StructuredSelection(group2));
        TestSupport.runMenuItem(tree.getTree().getMenu(), "Select as Group2");
        return window;
    }

    @Test
    void rightRaisesThePositionAndWrongTakesTheNextSequenceAndExitSavesTheSettings() throws Exception {
        card("uno", "one");
        card("dos", "two");
        card("tres", "three");
        AppState session = TestSupport.session(database, dir, display);
        AppIcons window = openWithGroupsSelected(session);

        RelationRecord first = window.getCard();
        assertNotNull(first);
        String question = labels(window.getShell());
        IndexRange relation = database.getRelation(first.getRelationId());
        // At first only the entry-1 side is shown as a question; Show then adds the entry-2 text
        // as a second label.
        assertEquals(database.getEntryText(relation.getEntry1Id()) + "|", question);
        press(window.getShell(), "Show");
        assertEquals(question + database.getEntryText(relation.getEntry2Id()) + "|", labels(window.getShell()));

        press(window.getShell(), "Right");
        // The test expects Right to move the card to position 1 with sub_position 0, and Wrong to
        // leave position 0 and set sub_position to 1.
        assertEquals(1, column(first, "position"));
        assertEquals(0, column(first, "sub_position"));
        RelationRecord second = window.getCard();
        assertNotSame(first, second);
        press(window.getShell(), "Wrong");
        assertEquals(0, column(second, "position"));
        assertEquals(1, column(second, "sub_position"));

        // A value set in the session config just before Exit must reach vellero.properties in the
        // temporary directory, and the shell must be gone afterwards.
        session.getConfig().setValue("export.recentfile", "words.xml");
        TestSupport.menuBar(window.getShell(), "File", "Exit");
        assertNull(window.getShell());
        Properties saved = new Properties();
        saved.load(new FileInputStream(new File(dir, "vellero.properties")));
        assertEquals("words.xml", saved.getProperty("export.recentfile"));
    }

    @Test
    void showAsksACardAddedAfterTheGroupsWereSelected() throws Exception {
        AppIcons window = openWithGroupsSelected(TestSupport.session(database, dir, display));
        // The card is added after the groups were chosen. The first Show finds it without
        // reselecting the groups and shows the question, and the second Show adds the answer.
        assertEquals("No cards between group 1 and group 2.|", labels(window.getShell()));
        RelationRecord added = card("uno", "one");
        press(window.getShell(), "Show");
        assertEquals("uno|", labels(window.getShell()));
        press(window.getShell(), "Show");
        assertEquals("uno|one|", labels(window.getShell()));
        press(window.getShell(), "Right");
        assertEquals(1, column(added, "position"));
        window.close();
    }

    @Test
    void pickNextCardDrawsFromTheLowestPosition() {
        RelationRecord low = card("uno", "one");
        RelationRecord high = card("dos", "two");
        // The second card is raised to position 2 and saved. Ten draws that each return the low
        // card guard against a lucky random pick.
        high.setPosition(2);
        database.saveCard(high);
        for (int i = 0; i < 10; i++)
            assertSame(low, database.pickNextCard(null, group1, group2, -2, false));
    }

    @Test
    void rightOnTheLastCardOfItsPositionMovesItOnAndDrawsItAgain() throws Exception {
        RelationRecord only = card("uno", "one");
        // With a single card, passing it as the current card with true still draws it, and its
        // stored position becomes 1.
        assertSame(only, database.pickNextCard(only, group1, group2, -2, true));
        assertEquals(1, column(only, "position"));
    }
}
