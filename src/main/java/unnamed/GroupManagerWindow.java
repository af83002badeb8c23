/*
 * Window for managing a user's groups. A sash splits a group tree from a stacked right panel that
 * shows either one group's entry table or the relation table and an "add" section for a pair of
 * groups. The tree's hidden root holds a "my Relations" node, which lists every pair of visible
 * sibling groups, and the user's root group. Tree selection sets the top panel, the relation
 * table's input and column titles, and three flags that enable the context actions. Remove actions
 * wrap their deletions in setSelectionActive, so the refreshes that DataChangeListener requests
 * meanwhile happen once at the end.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.xml.sax.SAXException;

public class GroupManagerWindow extends ApplicationWindow {
    // modes of the remove relation actions
    private static final int REMOVE_ENTRIES = 0;
    private static final int REMOVE_RELATION = 1;

    private TreeViewer groupTree;
    private TableViewer entryTable;
    private TableViewer relationTable;
    private ActionListener selectionListener;
    private AppState appContext;
    private VelleRoDatabase groupDatabase;
    private ConfigStore settings;
    private Image groupImage;
    private ColumnSorter entrySorter;
    private ColumnSorter relationSorter;
    private AddEntriesDialog addPanel;
    /**
     * Table currently on top of the right panel. It stays null until the first recognised tree
     * selection, and while null updateStatus shows an empty status and ResizeRedrawListener does
     * nothing.
     */
    private TableViewer focusedViewer;
    /**
     * Same control as entryTable.getControl(); the selection listener puts it on top of the stack
     * for a single group.
     */
    private Control entryTableControl;
    private Image relationGroupImage;
    /**
     * Composite holding the relation table and the "add" section; it is the stack child shown for
     * a pair of groups.
     */
    private Control relationPanel;
    /**
     * Slot 0 is "group 1" and slot 1 is "group 2", and either may be null. The array is returned
     * uncopied by getSelectedGroups, so DataChangeListener and addPanel see and change the same
     * slots.
     */
    private CategoryGroup[] selectedGroups = new CategoryGroup[2];
    /**
     * Tree context actions, where null entries become menu separators. updateActionStates walks
     * this array to set their enabled state.
     */
    private IAction[] treeActions;
    private IAction[] entryActions;
    private IAction[] relationActions;
    private IAction selectCurrentGroupsAction;

    private CategoryGroup rootGroup;
    /**
     * Hidden-id Relation node at the top of the tree that holds the sibling-pair nodes;
     * DataChangeListener clears and rebuilds its children.
     */
    private Relation myRelationsGroup;

    /**
     * True while a remove action runs. DataChangeListener then sets the pending flags instead of
     * refreshing the tables.
     */
    private boolean groupSelectionActive;
    private boolean relationSelectionActive;

    /**
     * Set by DataChangeListener while the matching active flag is true; cleared, together with one
     * table refresh, when that flag turns false.
     */
    private boolean entriesRefreshPending;
    private boolean relationsRefreshPending;

    /**
     * Recomputed on every tree selection change and read by each action's perform() to decide
     * whether it is enabled.
     */
    private boolean oneGroupSelected;
    private boolean twoGroupsSelected;
    private boolean relationSelected;

    private RenameGroupAction renameAction;
    private SelectRelationAction selectRelationAction;

    private Composite panelComposite;
    private StackLayout stackLayout;

    /**
     * Menu bar and status line are requested before the window is created. addMenuBar builds the
     * menu at once through createMenuManager, which assigns selectCurrentGroupsAction for later
     * use in createContents.
     */
    public GroupManagerWindow(Shell shell, AppState appContext) {
        super(shell);
        this.appContext = appContext;
        groupDatabase = appContext.getDataModel();
        settings = appContext.getConfig();

        addMenuBar();
        addStatusLine();
    }

    /**
     * Builds pair nodes under parent, working recursively. For group's direct children it adds one
     * Relation for each unordered pair of non-hidden children (i < j), so children A, B and C give
     * A-B, A-C and B-C, while fewer than two children give none. It then visits every child,
     * hidden or not, and gives it the group image. A child with two or more children gets its own
     * named Relation node to hold its pairs; other children add their pairs straight into parent.
     */
    private void addGroupRelations(Relation parent, CategoryGroup group) {
        CategoryGroup[] groups = group.getChildGroups();
        for (int i = 0; i < groups.length - 1; i++) {
            if (groups[i].isHidden()) {
                continue;
            }

            for (int j = i + 1; j < groups.length; j++) {
                if (groups[j].isHidden()) {
                    continue;
                }

                Relation r = new Relation(-1, groups[i], groups[j]);
                r.setImage(relationGroupImage);
                parent.addChild(r);
            }
        }
        for (int i = 0; i < groups.length; i++) {
            groups[i].setImage(groupImage);

            if (groups[i].getChildGroups().length >= 2) {
                Relation r = new Relation(-1, groups[i].getName());
                r.setImage(relationGroupImage);
                parent.addChild(r);
                addGroupRelations(r, groups[i]);
            } else {
                addGroupRelations(parent, groups[i]);
            }
        }
    }

    /**
     * Expands every non-GroupNode descendant fully, or a GroupNode itself when it has no children,
     * so nested pair nodes under "my Relations" all open.
     */
    public void expandGroupTree(TreeViewer treeViewer, GroupNode node) {
        Object[] children = node.getChildren();
        if (children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof GroupNode) {
                    expandGroupTree(treeViewer, (GroupNode) children[i]);
                } else {
                    treeViewer.expandToLevel(children[i], TreeViewer.ALL_LEVELS);
                }
            }
        } else {
            treeViewer.expandToLevel(node, TreeViewer.ALL_LEVELS);
        }
    }

    /**
     * The order of steps matters. Images are fetched before createGroupTree because the tree build
     * assigns them to nodes, and both tables exist before bindGroupSelection and the menus use
     * them. The data listener is registered only after every viewer it refreshes exists.
     */
    public Control createContents(Composite parent) {
        getShell().setText("Manage Groups");

        int userId = groupDatabase.getCurrentUserId();
        groupDatabase.loadCards(userId);

        groupImage = appContext.getImageRegistry().getImage("group.png");
        relationGroupImage = appContext.getImageRegistry().getImage("relation_group.png");

        SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);

        createGroupTree(sashForm);

        panelComposite = new Composite(sashForm, SWT.NONE);
        stackLayout = new StackLayout();
        panelComposite.setLayout(stackLayout);

        createEntryTable(panelComposite);
        createRelationPanel(panelComposite);
        // The entry table is on top until a tree selection switches the panel.
        stackLayout.topControl = entryTable.getTable();
        bindGroupSelection();
        createEntryMenu();
        createRelationMenu();

        // One listener shared by both tables updates the status line's selection count.
        ISelectionChangedListener refreshListener = new SelectionRefreshListener(this);
        entryTable.addSelectionChangedListener(refreshListener);
        relationTable.addSelectionChangedListener(refreshListener);

        // Splits the width about one third for the tree and two thirds for the right panel.
        sashForm.setWeights(new int[] {34, 66});

        DataChangeListener dataListener = new DataChangeListener(this, null);
        groupDatabase.addListener(dataListener);
        sashForm.addControlListener(new ResizeRedrawListener(this));
        // Both tables start sorted on column 0, ascending.
        entrySorter.setSortColumn(entryTable, 0, true);
        relationSorter.setSortColumn(relationTable, 0, true);
        groupTree.expandAll();
        parent.setSize(526, 400);
        // Selects the groups held in selectedGroups. Setting the tree selection goes through the
        // selection listener, which sets up the panel and the action states.
        selectCurrentGroupsAction.run();
        sashForm.layout();
        sashForm.layout(true);
        return sashForm;
    }

    /**
     * The label provider appends " (group 1)" or " (group 2)" to any element held in a
     * selectedGroups slot, compared by identity, and a group in both slots gets both suffixes.
     * setSelectedGroups and SelectAsGroupAction refresh the tree so these labels change.
     */
    public Control createGroupTree(Composite parent) {
        groupTree = new TreeViewer(parent);
        groupTree.setContentProvider(new GroupTreeContentProvider());
        groupTree.setLabelProvider(new RelationLabelProvider(new GroupLabelProvider()) {
            public String getText(Object element) {
                String text = super.getText(element);
                for (int i = 0; i < selectedGroups.length; i++) {
                    if (selectedGroups[i] == element) {
                        text = text + " (group " + (i + 1) + ")";
                    }
                }
                return text;
            }
        });
        NameComparator comparator = new NameComparator();
        comparator.setSortColumn(groupTree, 0, true);
        groupTree.setSorter(comparator);

        // Hidden input node whose two children, "my Relations" and the user's root group, are the
        // top-level items of the tree.
        ValueNode treeRoot = new ValueNode("root");

        rootGroup = groupDatabase.getCurrentUserRootGroup();

        treeRoot.setImage(groupImage);
        rootGroup.setImage(groupImage);

        myRelationsGroup = new Relation(-1, "my Relations");
        myRelationsGroup.setImage(relationGroupImage);

        // Pair nodes are built before setInput, so the first rendering already shows them.
        addGroupRelations(myRelationsGroup, rootGroup);

        treeRoot.addChild(myRelationsGroup);
        treeRoot.addChild(rootGroup);

        groupTree.setInput(treeRoot);

        groupTree.getTree();

        // action handler
        treeActions = new IAction[] {new AddGroupAction(), renameAction = new RenameGroupAction(), new RemoveGroupAction(),
                                     null, // separator
                                     new SelectAsGroupAction(0), new SelectAsGroupAction(1), selectRelationAction = new SelectRelationAction(), null, // separator
                                     new UpdateCardsAction(),
                                     null, // separator
                                     new ExportGroupAction()};
        MenuManager menuManager = buildMenu(treeActions);

        Menu menu = menuManager.createContextMenu(groupTree.getTree());
        // Enabled states are recomputed each time the context menu opens.
        menu.addMenuListener(new MenuAdapter() {
            public void menuShown(MenuEvent e) {
                updateActionStates();
            }
        });
        groupTree.getTree().setMenu(menu);

        groupTree.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent e) {
                runGroupDoubleClick();
            }
        });

        // Tree items can only be moved by drag and drop, carried in IntIdFormat; the drop adapter
        // gets the database to apply the move.
        int dragOperations = DND.DROP_MOVE;
        Transfer[] types = new Transfer[] {IntIdFormat.getInstance()};
        groupTree.addDragSupport(dragOperations, types, new ViewerDragListener(groupTree));
        groupTree.addDropSupport(dragOperations, types, new GroupDropAdapter(groupTree, groupDatabase));

        return groupTree.getControl();
    }

    public void bindGroupSelection() {
        groupTree.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
                // All three flags are cleared first. The early returns below leave them false and
                // skip the panel switch, the action update and the status update.
                oneGroupSelected = twoGroupsSelected = relationSelected = false;

                IStructuredSelection sel = (IStructuredSelection) e.getSelection();
                Object selObject = sel.getFirstElement();
                CategoryGroup[] groups = null;

                Control control = null;
                // A Relation as first element wins even in a multi-selection. Only one with both
                // endpoints set selects a pair; other Relation nodes return early.
                if (selObject instanceof Relation) {
                    Relation relation = (Relation) selObject;
                    groups = new CategoryGroup[2];
                    groups[0] = relation.getFrom();
                    groups[1] = relation.getTo();
                    if (groups[0] != null && groups[1] != null) {
                        relationSelected = true;
                    } else {
                        return;
                    }
                } else if ((sel.size() == 2)) {
                    Object[] o = sel.toArray();
                    if (o[0] instanceof CategoryGroup && o[1] instanceof CategoryGroup) {
                        groups = new CategoryGroup[2];
                        groups[0] = (CategoryGroup) o[0];
                        groups[1] = (CategoryGroup) o[1];
                        twoGroupsSelected = true;
                    } else {
                        return;
                    }
                } else if (selObject instanceof CategoryGroup) {
                    CategoryGroup group = (CategoryGroup) selObject;
                    entryTable.setInput(group);
                    focusedViewer = entryTable;
                    control = entryTableControl;
                    oneGroupSelected = true;
                } else {
                    return;
                }

                if (groups != null) {
                    // Puts the lower id first, e.g. ids 7 and 3 become [3, 7], so the column
                    // headers and addPanel see the pair in one order whatever the click order.
                    if (groups[0].getId() > groups[1].getId()) {
                        CategoryGroup g = groups[0];
                        groups[0] = groups[1];
                        groups[1] = g;
                    }
                    relationTable.getTable().getColumn(0).setText(groups[0].getName());
                    relationTable.getTable().getColumn(1).setText(groups[1].getName());
                    // The relation table's input is the ordered pair followed by the Integer -2,
                    // which SearchContentProvider receives as given.
                    relationTable.setInput(new Object[] {groups[0], groups[1], new Integer(-2)});

                    focusedViewer = relationTable;
                    control = relationPanel;

                    // addPanel receives the same ordered pair, so entries it adds line up with the
                    // column titles.
                    if (addPanel != null) {
                        addPanel.setGroups(groups);
                    }
                }
                // For a single group, control is entryTableControl, which holds the entry table's
                // control (see createEntryTable).
                stackLayout.topControl = control;
                panelComposite.layout();

                updateActionStates();
                updateStatus();
            }
        });
    }

    /**
     * A single editable "Text" column with property "0". Cells are edited through CellModifier,
     * started by CellEditMouseListener, and clicking the header toggles the sort on column 0.
     */
    public Control createEntryTable(Composite parent) {
        entryTable = new TableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        entryTableControl = entryTable.getControl();
        entryTable.setContentProvider(new GroupContentProvider(groupDatabase));
        entryTable.setLabelProvider(new TableLabelProvider());

        TableColumn column;

        column = new TableColumn(entryTable.getTable(), SWT.LEFT);
        column.setText("Text");
        column.setWidth(320);

        entryTable.getTable().setLinesVisible(true);
        entryTable.getTable().setHeaderVisible(true);

        entryTable.setCellModifier(new CellModifier(groupDatabase));
        entryTable.setCellEditors(new CellEditor[] {new TextCellEditor(entryTable.getTable())});
        entryTable.setColumnProperties(new String[] {"0"});
        entryTable.getTable().addMouseListener(new CellEditMouseListener(entryTable));
        entrySorter = new NameColumnSorter();
        entryTable.setSorter(entrySorter);
        column.addListener(SWT.Selection, createColumnSortListener(entryTable, entrySorter, 0));
        return entryTable.getControl();
    }

    public void createEntryMenu() {
        // action handler
        entryActions = new IAction[] {new SelectAllAction(this, entryTable),
                                      null, // separator
                                      new Action("&Remove Entry") {
                    public void run() {
                        // Table refreshes caused by the deletions are deferred, and the finally
                        // block turns this off, so exactly one refresh happens even after an early
                        // return or exception.
                        setSelectionActive(true);
                        try {
                            Iterator iter = ((IStructuredSelection) entryTable.getSelection()).iterator();
                            while (iter.hasNext()) {
                                CardEntry entry = (CardEntry) iter.next();
                                IndexRange[] relations = groupDatabase.getRelations(entry);
                                if (relations != null && relations.length > 0) {
                                    String error = "The entry \"" + entry.getText() + "\" is used (at least) in relation with:";
                                    for (int i = 0; i < relations.length; i++) {
                                        // The partner is the other end of the relation: if
                                        // getEntry1Id() is this entry, getEntry2Id() is used instead.
                                        int id = relations[i].getEntry1Id();
                                        if (id == entry.getId()) {
                                            id = relations[i].getEntry2Id();
                                        }
                                        CardEntry entry2 = groupDatabase.getEntry(id);
                                        // A partner id with no entry is shown as "n/a"; otherwise
                                        // its text is shown with its group's name in parentheses
                                        // when the group loads.
                                        if (entry2 == null) {
                                            error += "\n  n/a";
                                        } else {
                                            CategoryGroup group = groupDatabase.loadGroup(entry2.getGroupId());
                                            error += "\n  " + groupDatabase.getEntryText(id) + ((group == null) ? "" : ("  (" + group.getName() + ")"));
                                        }
                                    }
                                    if (iter.hasNext()) {
                                        if (!MessageDialog.openQuestion(getShell(), "Error", error + "\nContinue?")) {
                                            return;
                                        }
                                    } else {
                                        MessageDialog.openError(getShell(), "Error", error);
                                        return;
                                    }
                                } else {
                                    groupDatabase.deleteEntry(entry);
                                }
                            }
                        } finally {
                            setSelectionActive(false);
                        }
                    }
                }};

        MenuManager menuManager = buildMenu(entryActions);
        entryTable.getTable().setMenu(menuManager.createContextMenu(entryTable.getTable()));
    }

    /**
     * The composite is made the parent, so the table and the "add" section stack in one grid
     * column without margins. The relation table fills the space and the section takes the full
     * width below it.
     */
    public Control createRelationPanel(Composite parent) {
        CollapsibleSection addSection;

        Composite panel = new Composite(parent, SWT.NONE);
        parent = panel;
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        parent.setLayout(layout);
        relationPanel = panel;

        relationTable = new TableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);

        GridData gridData = new GridData(GridData.FILL_BOTH);
        relationTable.getTable().setLayoutData(gridData);

        addSection = new CollapsibleSection(parent, SWT.NONE, "add", appContext);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        addSection.setLayoutData(gridData);
        addPanel = new AddEntriesDialog(getShell(), groupDatabase);
        addPanel.createContents(addSection);
        // Initial groups for addPanel; the selection listener replaces them with each selected
        // pair.
        addPanel.setGroups(getSelectedGroups());

        TableColumn column;

        relationTable.setContentProvider(new SearchContentProvider(groupDatabase));

        relationTable.setLabelProvider(new EntryLabelProvider(groupDatabase));
        // Placeholder titles; the selection listener sets the first two columns to the selected
        // groups' names.
        column = new TableColumn(relationTable.getTable(), SWT.LEFT);
        column.setText("Colum1");
        column.setWidth(120);

        column = new TableColumn(relationTable.getTable(), SWT.LEFT);
        column.setText("Colum2");
        column.setWidth(120);

        column = new TableColumn(relationTable.getTable(), SWT.LEFT);
        column.setText("Card");
        column.setWidth(80);

        column = new TableColumn(relationTable.getTable(), SWT.LEFT);
        column.setText("Creation Time");
        column.setWidth(150);

        relationTable.getTable().setLinesVisible(true);
        relationTable.getTable().setHeaderVisible(true);

        // EntryComparator sorts by whichever of the four columns was last clicked.
        relationSorter = new EntryComparator(groupDatabase);
        relationTable.setSorter(relationSorter);

        column = relationTable.getTable().getColumn(0);
        column.addListener(SWT.Selection, createColumnSortListener(relationTable, relationSorter, 0));
        column = relationTable.getTable().getColumn(1);
        column.addListener(SWT.Selection, createColumnSortListener(relationTable, relationSorter, 1));
        column = relationTable.getTable().getColumn(2);
        column.addListener(SWT.Selection, createColumnSortListener(relationTable, relationSorter, 2));
        column = relationTable.getTable().getColumn(3);
        column.addListener(SWT.Selection, createColumnSortListener(relationTable, relationSorter, 3));

        relationTable.setCellModifier(new EntryCellModifier(groupDatabase));
        // Only the first two columns get text editors; the Card and Creation Time cells have none.
        relationTable.setCellEditors(new CellEditor[] {new TextCellEditor(relationTable.getTable()), new TextCellEditor(
                relationTable.getTable()), null, null});
        // Properties "0" to "3" are the keys EntryCellModifier receives.
        relationTable.setColumnProperties(new String[] {"0", "1", "2", "3"});
        relationTable.getTable().addMouseListener(new CellEditMouseListener(relationTable));
        return relationTable.getControl();
    }

    public void createRelationMenu() {
        // action handler
        ImportAction importAction;
        // Both remove actions delete the relation's card first and then the relation, and they
        // differ only in mode. In REMOVE_ENTRIES mode, each endpoint entry left with no relation
        // is deleted too. For example, if e1 is also in another relation, removing relation e1–e2
        // deletes only e2.
        relationActions = new IAction[] {new SelectAllAction(this, relationTable), null, // separator
                                         new Action("Remove Relation And Entries") {
                    private int mode = REMOVE_ENTRIES;

                    public void run() {
                        setSelectionActive(true);
                        try {
                            Iterator iter = ((IStructuredSelection) relationTable.getSelection()).iterator();
                            while (iter.hasNext()) {
                                IndexRange relation = (IndexRange) iter.next();

                                // Endpoint entries are looked up before the relation is deleted,
                                // so they can still be checked afterwards.
                                CardEntry entry1 = groupDatabase.getEntry(relation.getEntry1Id());
                                CardEntry entry2 = groupDatabase.getEntry(relation.getEntry2Id());

                                RelationRecord card = groupDatabase.getCardForRelation(relation);
                                if (card != null) {
                                    groupDatabase.deleteCard(card);
                                }
                                groupDatabase.deleteRelation(relation);

                                if (mode == REMOVE_ENTRIES) {
                                    // getFirstRelation returning null is taken as the entry having
                                    // no relation left.
                                    if (entry1 != null && groupDatabase.getFirstRelation(entry1) == null) {
                                        groupDatabase.deleteEntry(entry1);
                                    }
                                    if (entry2 != null && groupDatabase.getFirstRelation(entry2) == null) {
                                        groupDatabase.deleteEntry(entry2);
                                    }
                                }
                            }
                        } finally {
                            setSelectionActive(false);
                        }
                    }
                }, new Action("Remove Relation Only") {
                    private int mode = REMOVE_RELATION;

                    public void run() {
                        setSelectionActive(true);
                        try {
                            Iterator iter = ((IStructuredSelection) relationTable.getSelection()).iterator();
                            while (iter.hasNext()) {
                                IndexRange relation = (IndexRange) iter.next();

                                CardEntry entry1 = groupDatabase.getEntry(relation.getEntry1Id());
                                CardEntry entry2 = groupDatabase.getEntry(relation.getEntry2Id());

                                RelationRecord card = groupDatabase.getCardForRelation(relation);
                                if (card != null) {
                                    groupDatabase.deleteCard(card);
                                }
                                groupDatabase.deleteRelation(relation);

                                if (mode == REMOVE_ENTRIES) {
                                    if (entry1 != null && groupDatabase.getFirstRelation(entry1) == null) {
                                        groupDatabase.deleteEntry(entry1);
                                    }
                                    if (entry2 != null && groupDatabase.getFirstRelation(entry2) == null) {
                                        groupDatabase.deleteEntry(entry2);
                                    }
                                }
                            }
                        } finally {
                            setSelectionActive(false);
                        }
                    }
                }, null, // separator
                                         new Action("Add &Card") {
                    public void run() {
                        Iterator iter = ((IStructuredSelection) relationTable.getSelection()).iterator();
                        while (iter.hasNext()) {
                            IndexRange relation = (IndexRange) iter.next();
                            // Relations that already have a card are skipped. The new card is
                            // created for the current user from getId(), with both other values
                            // 0.
                            if (!groupDatabase.hasCard(relation)) {
                                groupDatabase.createCard(groupDatabase.getCurrentUserId(), relation.getId(), 0, 0);
                            }
                        }
                        // Refresh so the card column shows the new cards.
                        relationTable.refresh();
                    }
                }, new Action("&Remove Card") {
                    // Deletes the card of each selected relation that has one; relations without a
                    // card are skipped.
                    public void run() {
                        Iterator iter = ((IStructuredSelection) relationTable.getSelection()).iterator();
                        while (iter.hasNext()) {
                            IndexRange relation = (IndexRange) iter.next();
                            RelationRecord record = groupDatabase.getCardForRelation(relation);
                            if (record != null) {
                                groupDatabase.deleteCard(record);
                            }
                        }
                        relationTable.refresh();
                    }
                }, new Action("Reset Card") {
                    public void run() {
                        Iterator iter = ((IStructuredSelection) relationTable.getSelection()).iterator();
                        while (iter.hasNext()) {
                            IndexRange relation = (IndexRange) iter.next();
                            RelationRecord card = groupDatabase.getCardForRelation(relation);
                            if (card != null) {
                                // Sets position and sequence to 0 and saves the same card object.
                                card.setPosition(0);
                                card.setSequence(0);
                                groupDatabase.saveCard(card);
                            }
                        }
                        relationTable.refresh();
                    }
                }, null, new Action("&Export...") {
                    // Collects the selected relations; an empty selection shows a message instead
                    // of opening the file dialog.
                    public void run() {
                        Vector relations = new Vector();
                        Iterator iter = ((IStructuredSelection) relationTable.getSelection()).iterator();
                        while (iter.hasNext()) {
                            IndexRange relation = (IndexRange) iter.next();
                            relations.add(relation);
                        }
                        if (relations.size() == 0) {
                            MessageDialog.openInformation(getShell(), "Export", "no relations selected");
                        } else {
                            exportRelations(relations);
                        }
                    }
                }, importAction = new ImportAction(appContext)};

        // The import action is given this window's shell.
        importAction.setShell(GroupManagerWindow.this.getShell());

        MenuManager menuManager = buildMenu(relationActions);

        relationTable.getTable().setMenu(menuManager.createContextMenu(relationTable.getTable()));
    }

    /**
     * Double-click runs rename, then select-relation, each when the selection enables it. Runtime
     * exceptions are logged rather than passed to the SWT event loop; one from rename skips the
     * second step.
     */
    private void runGroupDoubleClick() {
        try {
            if (renameAction.isEnabled()) {
                renameAction.run();
            }
            if (selectRelationAction.isEnabled()) {
                selectRelationAction.run();
            }
        } catch (RuntimeException e) {
            Log.logSevereException("groups double click", e);
        }
    }

    /**
     * Calls with the current value do nothing. Turning the flag off performs one deferred entry
     * table refresh if DataChangeListener requested any, then clears the request.
     */
    private void setGroupSelectionActive(boolean on) {
        if (groupSelectionActive == on) {
            return;
        }
        groupSelectionActive = on;
        if (!groupSelectionActive && entriesRefreshPending) {
            entriesRefreshPending = false;
            entryTable.refresh();
        }
    }

    private void setRelationSelectionActive(boolean on) {
        if (relationSelectionActive == on) {
            return;
        }
        relationSelectionActive = on;
        if (!relationSelectionActive && relationsRefreshPending) {
            relationsRefreshPending = false;
            relationTable.refresh();
        }
    }

    /**
     * Both flags move together because removing relations can delete entries and removing entries
     * is blocked by relations, so both tables may need a deferred refresh.
     */
    private void setSelectionActive(boolean on) {
        setGroupSelectionActive(on);
        setRelationSelectionActive(on);
    }

    /**
     * Each RunnableAction's perform() sets its enabled state from the selection flags; the
     * separators (nulls) are skipped. It runs when the context menu opens and after each
     * recognised tree selection.
     */
    public void updateActionStates() {
        for (int i = 0; i < treeActions.length; i++) {
            if (treeActions[i] == null) {
                continue;
            }
            if (treeActions[i] instanceof RunnableAction) {
                ((RunnableAction) treeActions[i]).perform();
            }
        }
    }

    /**
     * The text after "@" in an action label is read by JFace as its accelerator, for example
     * Ctrl+G here. The SelectAllAction with no table selects whatever table has focus.
     */
    public MenuManager createMenuManager() {
        MenuManager menuManager = new MenuManager("");

        MenuManager selectMenu = new MenuManager("&Select");
        selectMenu.add(new SelectAllAction(this));
        selectMenu.add(new Separator());
        selectMenu.add(selectCurrentGroupsAction = new Action("Select Current &Groups@Ctrl+G") {
                            public void run() {
                                // Selects the groups currently held in the two selectedGroups
                                // slots.
                                groupTree.setSelection(new StructuredSelection(selectedGroups));
                            }
                        });
        menuManager.add(selectMenu);
        menuManager.add(new InsertMenu("&Insert", settings));
        return menuManager;
    }

    /**
     * Clicking the current sort column reverses its direction, and clicking another column sorts
     * it ascending. For example, column 0 ascending gives descending on a second click, and
     * clicking column 1 then gives column 1 ascending. Runtime errors are logged instead of
     * reaching the SWT event loop.
     */
    public Listener createColumnSortListener(final Viewer viewer, final ColumnSorter sorter, final int column) {
        return new Listener() {
            public void handleEvent(Event e) {
                try {
                    if (sorter.getSortColumn() == column) {
                        sorter.setAscending(viewer, !sorter.isAscending());
                    } else {
                        sorter.setSortColumn(viewer, column, true);
                    }
                    viewer.refresh();
                } catch (RuntimeException ex) {
                    Log.logSevereException("new column sort listener", ex);
                }
            }
        };
    }

    /**
     * Each null in actions becomes a separator, and everything else becomes a menu item in array
     * order.
     */
    public MenuManager buildMenu(IAction[] actions) {
        MenuManager menu = new MenuManager();
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] == null) {
                menu.add(new Separator());
            } else {
                menu.add(actions[i]);
            }
        }
        return menu;
    }

    /**
     * Casts the first selected tree element to CategoryGroup, or returns null when nothing is
     * selected. The group actions call it when oneGroupSelected has enabled them.
     */
    public CategoryGroup getSelectedGroup() {
        IStructuredSelection selection = (IStructuredSelection) groupTree.getSelection();
        return (CategoryGroup) selection.getFirstElement();
    }

    /**
     * Shows the selected-row count of the focused table with a plural, for example "1 entry
     * selected", "3 entries selected" or "0 relations selected".
     */
    public void updateStatus() {
        if (focusedViewer == null) {
            setStatus("");
            return;
        }
        int count = focusedViewer.getTable().getSelectionCount();
        if (focusedViewer == entryTable) {
            setStatus(count + " entr" + ((count == 1) ? "y" : "ies") + " selected");
        } else if (focusedViewer == relationTable) {
            setStatus(count + " relation" + ((count == 1) ? "" : "s") + " selected");
        } else {
            setStatus("");
        }
    }

    public void setSelectionListener(ActionListener listener) {
        selectionListener = listener;
    }

    public CategoryGroup[] getSelectedGroups() {
        return selectedGroups;
    }

    /**
     * Replaces the array reference and refreshes the whole tree so the "(group n)" suffixes
     * follow. The null check allows a call before createGroupTree has run.
     */
    public void setSelectedGroups(CategoryGroup[] groups) {
        selectedGroups = groups;
        if (groupTree != null) {
            groupTree.refresh();
        }
    }

    /**
     * Starts from the last export path. A .vt2 or .mdb name gets its extension swapped, e.g.
     * "data.mdb" becomes "data.xml". Cancelling keeps the stored path. IO and SAX errors are logged
     * and shown.
     */
    public void exportRelations(Vector relations) {
        try {
            FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
            String filename = settings.getValue("export.recentfile");

            fileDialog.setFilterExtensions(new String[] {"*.xml", "*.*"});
            fileDialog.setFilterNames(new String[] {"XML-Files", "All Files"});

            if (filename != null) {
                if (filename.toLowerCase().endsWith(".vt2") || filename.toLowerCase().endsWith(".mdb")) {
                    filename = filename.substring(0, filename.lastIndexOf('.')) + ".xml";
                }
                fileDialog.setFileName(filename);
            }
            filename = fileDialog.open();
            if (filename == null) {
                return;
            }
            // The path is stored before exporting, so it is kept even if the export then fails.
            settings.setValue("export.recentfile", filename);

            File file = new File(filename);
            XmlExporter exporter = new XmlExporter(groupDatabase);
            ExportModel exportModel = new ExportModel();
            exportModel.setRelations(relations);
            exporter.export(file, exportModel);
        } catch (IOException | SAXException ex) {
            Log.logSevereException("exception", ex);
            MessageDialog.openError(getShell(), "Export Error", "Error while exporting\n(" + ex.getMessage() + ")");
        }
    }

    /**
     * Static accessors give DataChangeListener, ResizeRedrawListener and SelectAllAction access to
     * the window's private state.
     */
    public static TableViewer getFocusedViewer(GroupManagerWindow window) {
        return window.focusedViewer;
    }

    public static TableViewer getEntryTable(GroupManagerWindow window) {
        return window.entryTable;
    }

    public static TableViewer getRelationTable(GroupManagerWindow window) {
        return window.relationTable;
    }

    public static VelleRoDatabase getGroupDatabase(GroupManagerWindow window) {
        return window.groupDatabase;
    }

    public static TreeViewer getGroupTree(GroupManagerWindow window) {
        return window.groupTree;
    }

    public static ActionListener getSelectionListener(GroupManagerWindow window) {
        return window.selectionListener;
    }

    public static Image getGroupImage(GroupManagerWindow window) {
        return window.groupImage;
    }

    public static boolean getGroupSelectionActive(GroupManagerWindow window) {
        return window.groupSelectionActive;
    }

    /**
     * Returns the value it stored.
     */
    public static boolean setEntriesRefreshPending(GroupManagerWindow window, boolean pending) {
        window.entriesRefreshPending = pending;
        return pending;
    }

    public static boolean getRelationSelectionActive(GroupManagerWindow window) {
        return window.relationSelectionActive;
    }

    public static boolean setRelationsRefreshPending(GroupManagerWindow window, boolean pending) {
        window.relationsRefreshPending = pending;
        return pending;
    }

    public static Relation getMyRelationsGroup(GroupManagerWindow window) {
        return window.myRelationsGroup;
    }

    public static CategoryGroup getRootGroup(GroupManagerWindow window) {
        return window.rootGroup;
    }

    /**
     * Exposes the private pair builder so DataChangeListener can rebuild "my Relations" after
     * group changes.
     */
    public static void addRelationsFor(GroupManagerWindow window, Relation parent, CategoryGroup group) {
        window.addGroupRelations(parent, group);
    }

    /**
     * Renames the selected group through a dialog filled with its current name. The name is set on
     * the group object and then saved; cancelling changes nothing, and the dialog has no
     * validator. Enabled only when a single group is selected.
     */
    private class RenameGroupAction extends Action implements RunnableAction {
        public RenameGroupAction() {
            super();
            setText("&Rename");
            setToolTipText("Rename Group");
        }

        public void run() {
            CategoryGroup group = getSelectedGroup();
            if (group != null) {
                InputDialog dialog = new InputDialog(getShell(), "rename group", "name", group.getName(), null);
                if (dialog.open() == Window.OK) {
                    group.setName(dialog.getValue());
                    groupDatabase.saveGroupName(group);
                }
            }
        }

        public void perform() {
            setEnabled(oneGroupSelected);
        }
    }

    /**
     * Deletes the selected group only when it has no children and no entries, with a null entries
     * vector counting as empty; otherwise it shows an error and keeps the group.
     */
    private class RemoveGroupAction extends Action implements RunnableAction {
        public RemoveGroupAction() {
            super();
            setText("Remove");
            setToolTipText("Remove Group");
        }

        public void run() {
            CategoryGroup selection = getSelectedGroup();
            if (selection != null) {
                if (selection.getChildren().length > 0) {
                    MessageDialog.openError(getShell(), "Error", "Group has still child-groups.");
                    return;
                }
                Vector entries = groupDatabase.getEntries(selection);
                if (entries != null && entries.size() > 0) {
                    MessageDialog.openError(getShell(), "Error", "Group is not empty.");
                    return;
                }
                groupDatabase.deleteGroup(selection);
            }
        }

        public void perform() {
            setEnabled(oneGroupSelected);
        }
    }

    /**
     * Creates a child group under the selected group with the name entered in the dialog;
     * cancelling creates nothing.
     */
    private class AddGroupAction extends Action implements RunnableAction {
        public AddGroupAction() {
            super();
            setText("&Add");
            setToolTipText("Add a new Group");
        }

        public void run() {
            CategoryGroup selection = getSelectedGroup();
            if (selection != null) {
                Log.logFine("selection: " + selection.getName());
                InputDialog dialog = new InputDialog(getShell(), "add group", "name", null, null);
                if (dialog.open() == Window.OK) {
                    Log.logFine("name: " + dialog.getValue());
                    groupDatabase.createGroup(selection, dialog.getValue());
                }
            }
        }

        public void perform() {
            setEnabled(oneGroupSelected);
        }
    }

    /**
     * Exports every relation between the selected pair of groups. The pair comes from a complete
     * Relation node or from two selected groups, and a single group does nothing.
     */
    private class ExportGroupAction extends Action implements RunnableAction {
        public ExportGroupAction() {
            super();
            setText("&Export...");
        }

        public void run() {
            CategoryGroup[] groups = null;
            IStructuredSelection selection = (IStructuredSelection) groupTree.getSelection();
            Object selObject = selection.getFirstElement();
            if (selObject instanceof Relation) {
                Relation relation = (Relation) selObject;
                groups = new CategoryGroup[2];
                groups[0] = relation.getFrom();
                groups[1] = relation.getTo();
                if (groups[0] != null && groups[1] != null) {
                    relationSelected = true;
                } else {
                    return;
                }
            } else if ((selection.size() == 2)) {
                Object[] o = selection.toArray();
                if (o[0] instanceof CategoryGroup && o[1] instanceof CategoryGroup) {
                    groups = new CategoryGroup[2];
                    groups[0] = (CategoryGroup) o[0];
                    groups[1] = (CategoryGroup) o[1];
                    twoGroupsSelected = true;
                } else {
                    return;
                }
            }

            if (groups != null) {
                // Lower id first, as in the selection listener, before the relations are looked up
                // with -2.
                if (groups[0].getId() > groups[1].getId()) {
                    CategoryGroup g = groups[0];
                    groups[0] = groups[1];
                    groups[1] = g;
                }

                Vector relations = groupDatabase.findRelations(groups[0].getId(), groups[1].getId(), -2);
                if (relations.size() == 0) {
                    MessageDialog.openInformation(getShell(), "Export", "no relations to be exported.");
                } else {
                    exportRelations(relations);
                }
            }
        }

        public void perform() {
            setEnabled(relationSelected || twoGroupsSelected);
        }
    }

    /**
     * index 0 fills the "group 1" slot and index 1 the "group 2" slot. The label gives the digit
     * as the mnemonic and Ctrl+digit as the accelerator.
     */
    private class SelectAsGroupAction extends Action implements RunnableAction {
        private int index;

        public SelectAsGroupAction(int i) {
            index = i;
            setText("Select as Group&" + (index + 1) + "@Ctrl+" + (index + 1));
            setToolTipText("Select as Group" + (i + 1));
        }

        public void run() {
            CategoryGroup selectedGroup = getSelectedGroup();
            if (selectedGroup != null) {
                // The previous occupant's label is refreshed too, so its "(group n)" suffix goes
                // away.
                CategoryGroup o = selectedGroups[index];
                selectedGroups[index] = selectedGroup;
                if (o != null) {
                    groupTree.refresh(o);
                }
                groupTree.refresh(selectedGroup);

                if (selectionListener != null) {
                    selectionListener.actionPerformed(new ActionEvent(this, 0, "SELECTIONCHANGED"));
                }
            }
        }

        public void perform() {
            setEnabled(oneGroupSelected);
        }
    }

    /**
     * Needs exactly two selected groups. For each relation between them whose getId() matches
     * no loaded card's getRelationId(), a card with both values 0 is created. The cost is relations
     * times cards comparisons.
     */
    private class UpdateCardsAction extends Action implements RunnableAction {
        public UpdateCardsAction() {
            super();
            setText("Update Cards");
        }

        public void run() {
            Object[] groups = ((IStructuredSelection) groupTree.getSelection()).toArray();
            // Returns unless exactly two tree elements are selected; both are cast to
            // CategoryGroup.
            if (groups.length != 2) {
                return;
            }
            CategoryGroup group1 = (CategoryGroup) groups[0];
            CategoryGroup group2 = (CategoryGroup) groups[1];
            int userId = groupDatabase.getCurrentUserId();
            Vector cards = groupDatabase.loadCards(userId);
            Vector relations = groupDatabase.findRelations(group1.getId(), group2.getId(), -2);

            // A null result from either lookup ends the action without creating cards.
            if (cards == null || relations == null) {
                return;
            }

            RelationRecord[] cardsA = (RelationRecord[]) cards.toArray(new RelationRecord[cards.size()]);
            IndexRange[] relationsA = (IndexRange[]) relations.toArray(new IndexRange[relations.size()]);

            for (int i = 0; i < relationsA.length; i++) {
                int index = relationsA[i].getId();
                boolean update = false;
                for (int j = 0; j < cardsA.length; j++) {
                    if (index == cardsA[j].getRelationId()) {
                        update = true;
                        break;
                    }
                }
                if (!update) {
                    Log.logFine("adding card...");
                    groupDatabase.createCard(userId, index, 0, 0);
                }
            }
            relationTable.refresh();
        }

        public void perform() {
            setEnabled(twoGroupsSelected);
        }
    }

    /**
     * Puts the complete Relation's from group into slot 0 and its to group into slot 1, refreshing
     * the old and new labels of each slot, then tells the selection listener. Enabled only when a
     * complete Relation is selected.
     */
    private class SelectRelationAction extends Action implements RunnableAction {
        public SelectRelationAction() {
            super();
            setText("&Select Relation");
            setToolTipText("Select Relation");
        }

        public void run() {
            IStructuredSelection sel = (IStructuredSelection) groupTree.getSelection();
            Object selObject = sel.getFirstElement();
            CategoryGroup[] groups = null;

            if (selObject instanceof Relation) {
                Relation relation = (Relation) selObject;
                groups = new CategoryGroup[2];
                groups[0] = relation.getFrom();
                groups[1] = relation.getTo();
                if (groups[0] != null && groups[1] != null) {
                    for (int i = 0; i < selectedGroups.length; i++) {
                        CategoryGroup og = selectedGroups[i];
                        selectedGroups[i] = groups[i];
                        if (og != null) {
                            groupTree.refresh(og);
                        }
                        groupTree.refresh(selectedGroups[i]);
                    }
                    if (selectionListener != null) {
                        selectionListener.actionPerformed(new ActionEvent(this, 0, "SELECTIONCHANGED"));
                    }
                } else {
                    return;
                }
            }
        }

        public void perform() {
            setEnabled(relationSelected);
        }
    }
}
