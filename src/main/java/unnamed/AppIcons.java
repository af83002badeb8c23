/*
 * Main learning window: shows one card's question and answer with Show, Right and Wrong buttons,
 * and opens group management, update checks and About from its menus. The group manager window
 * reports changed selections back through actionPerformed. actionPerformed copies the two selected
 * groups and draws a card with database.pickNextCard. The current card and the two groups are
 * shared state: drawCard and answer replace the card, and showCard reads both to fill the labels.
 * close saves changed settings before the window closes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Main window: learns the cards between the groups selected as group 1 and group 2 in the Manage
 * Groups window, and opens the other parts of the program from its menus.
 */
public class AppIcons extends ApplicationWindow implements ActionListener {
    /**
     * Shared by every window of this class. It must be set before a shell is configured for
     * configureShell to put it on that shell.
     */
    private static Image defaultImage;

    private AppState session;
    private VelleRoDatabase database;
    private ConfigStore config;
    private GroupManagerWindow groupManager;
    private CategoryGroup[] groups = new CategoryGroup[2];
    private RelationRecord card;
    private Label question;
    private Label answer;

    public AppIcons(AppState session, VelleRoDatabase database, ConfigStore config) {
        super(null);
        this.session = session;
        this.database = database;
        this.config = config;
        // In JFace, the menu bar and status line must be requested before the window is created.
        addMenuBar();
        addStatusLine();
    }

    public static void setDefaultImage(Image image) {
        defaultImage = image;
    }

    public static Image getDefaultImage() {
        return defaultImage;
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("velleRo");
        shell.setImage(defaultImage);
    }

    /**
     * Saves the settings that changed while the program ran, then closes the window.
     */
    public boolean close() {
        try {
            // A failed save is only logged, and the window still closes.
            config.saveIfChanged();
        } catch (IOException e) {
            Log.logSevereException("config save", e);
        }
        return super.close();
    }

    protected MenuManager createMenuManager() {
        MenuManager menuManager = new MenuManager("");
        MenuManager fileMenu = new MenuManager("&File");
        fileMenu.add(new Action("&Manage Groups...") {
            public void run() {
                openGroupManager();
            }
        });
        fileMenu.add(new Action("Check for &Updates") {
            public void run() {
                new UpdateManager(session, new StatusWindowReporter(AppIcons.this, AppIcons.this)).start();
            }
        });
        fileMenu.add(new Separator());
        fileMenu.add(new Action("E&xit") {
            public void run() {
                close();
            }
        });
        MenuManager helpMenu = new MenuManager("&Help");
        helpMenu.add(new Action("&About") {
            public void run() {
                new AboutDialog(getShell(), session).open();
            }
        });
        menuManager.add(fileMenu);
        menuManager.add(helpMenu);
        return menuManager;
    }

    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Three equal columns: both labels span all three, and the three buttons share one row.
        composite.setLayout(new GridLayout(3, true));
        question = new Label(composite, SWT.CENTER | SWT.WRAP);
        question.setLayoutData(createSpanData());
        answer = new Label(composite, SWT.CENTER | SWT.WRAP);
        answer.setLayoutData(createSpanData());
        addButton(composite, new Action("&Show") {
            public void run() {
                // With no card yet and both groups set, Show draws the first card. Otherwise it
                // reveals the answer, or repeats the prompt when groups are missing.
                if (card == null && groups[0] != null && groups[1] != null) {
                    drawCard();
                } else {
                    showCard(true);
                }
            }
        });
        addButton(composite, new Action("&Right") {
            public void run() {
                answer(true);
            }
        });
        addButton(composite, new Action("&Wrong") {
            public void run() {
                answer(false);
            }
        });
        // Sets the initial prompt before the window opens.
        showCard(false);
        parent.setSize(400, 200);
        return composite;
    }

    private GridData createSpanData() {
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 3;
        return gridData;
    }

    private void addButton(Composite parent, Action action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(action.getText());
        button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        button.addSelectionListener(new ActionSelectionListener(action));
    }

    /**
     * Opens the Manage Groups window, or brings it to front when it is open. A window opened
     * again starts with the groups selected in the one before.
     */
    public void openGroupManager() {
        // JFace clears a window's shell when it closes, so only an open manager is brought to
        // front and a closed one is replaced.
        if (groupManager != null && groupManager.getShell() != null) {
            groupManager.getShell().setActive();
            return;
        }
        GroupManagerWindow window = new GroupManagerWindow(getShell(), session);
        if (groupManager != null) {
            // The previous window's selection is carried into its replacement.
            window.setSelectedGroups(groupManager.getSelectedGroups());
        }
        groupManager = window;
        // Selection changes in the manager call actionPerformed on this window.
        groupManager.setSelectionListener(this);
        groupManager.open();
    }

    public GroupManagerWindow getGroupManager() {
        return groupManager;
    }

    /**
     * The groups selected as group 1 and group 2 changed: draws a card between them.
     */
    public void actionPerformed(ActionEvent e) {
        // groupManager is only assigned in openGroupManager, so this listener is only registered
        // once a manager exists.
        CategoryGroup[] selected = groupManager.getSelectedGroups();
        groups = new CategoryGroup[] {selected[0], selected[1]};
        drawCard();
    }

    private void drawCard() {
        // No previous card and a false answer are passed for a fresh draw.
        card = database.pickNextCard(null, groups[0], groups[1], -2, false);
        showCard(false);
    }

    /**
     * Moves the current card on (right) or back in its position (wrong) and draws the next one.
     */
    public void answer(boolean right) {
        // Right and Wrong do nothing before a card is drawn.
        if (card == null) {
            return;
        }
        // Passing the current card and the answer lets the database move it before the next card
        // is chosen.
        card = database.pickNextCard(card, groups[0], groups[1], -2, right);
        showCard(false);
    }

    public RelationRecord getCard() {
        return card;
    }

    /**
     * Shows the card's entry of group 1, and with answer its entry of group 2 too.
     */
    public void showCard(boolean withAnswer) {
        String questionText;
        // The answer label stays empty unless the answer is requested.
        String answerText = "";
        if (groups[0] == null || groups[1] == null) {
            questionText = "Select group 1 and group 2 in Manage Groups.";
        } else if (card == null) {
            questionText = "No cards between " + groups[0].getName() + " and " + groups[1].getName() + ".";
        } else {
            IndexRange relation = database.getRelation(card.getRelationId());
            int entry1 = relation.getEntry1Id();
            int entry2 = relation.getEntry2Id();
            // A relation may store its entries in either order. For example, if a relation holds
            // entries 7 and 9 and entry 7 belongs to group 2, they are swapped, so the question
            // shows entry 9 and the answer shows entry 7.
            if (database.getEntryGroupId(entry1) != groups[0].getId()) {
                entry1 = relation.getEntry2Id();
                entry2 = relation.getEntry1Id();
            }
            questionText = database.getEntryText(entry1);
            if (withAnswer) {
                answerText = database.getEntryText(entry2);
            }
        }
        question.setText(questionText);
        answer.setText(answerText);
    }
}
