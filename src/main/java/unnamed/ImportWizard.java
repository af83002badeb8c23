/*
 * Wizard that writes an imported model into the database. The constructor flattens the current
 * user's group tree into userGroups, root first and depth-first. The page builds one read-only
 * combo for each imported group: index 0 means a new group, and index k means userGroups[k-1].
 * getGroupPairs maps the combo choices back to groups, so it needs the page's controls to exist.
 * performFinish then creates the groups and entries, maps each imported entry id to its stored
 * entry, and uses that map to create the relations, all inside one database batch.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Writes the groups, entries and relations of an import into the database. Its page puts each
 * group of the import into one of the user's groups or into a new group under the user's root
 * group.
 */
public class ImportWizard extends Wizard {
    private RelationExportModel model;
    private VelleRoDatabase database;
    private ValueNode[] importGroups;
    private CategoryGroup[] userGroups;
    private Combo[] targets;

    public ImportWizard(Shell shell, RelationExportModel model, AppState context) {
        this.model = model;
        this.database = context.getDataModel();
        importGroups = model.getGroups();
        Vector groups = new Vector();
        // Preorder: each group is added before its children, and this order fixes the combo
        // positions.
        collectGroups(database.getCurrentUserRootGroup(), groups);
        userGroups = (CategoryGroup[]) groups.toArray(new CategoryGroup[groups.size()]);
        setWindowTitle("Import " + model.getName());
    }

    private void collectGroups(CategoryGroup group, Vector groups) {
        groups.add(group);
        CategoryGroup[] children = group.getChildGroups();
        for (int i = 0; i < children.length; i++) {
            collectGroups(children[i], groups);
        }
    }

    public void addPages() {
        addPage(new WizardPage("groups", "Groups", null) {
            public void createControl(Composite parent) {
                setDescription("Put each imported group into one of your groups or into a new group.");
                Composite composite = new Composite(parent, SWT.NONE);
                composite.setLayout(new GridLayout(2, false));
                WrapperLabelProvider labels = new WrapperLabelProvider(new GroupLabelProvider());
                // targets is only created when the page control is built, and getGroupPairs reads
                // it.
                targets = new Combo[importGroups.length];
                for (int i = 0; i < importGroups.length; i++) {
                    new Label(composite, SWT.NONE).setText(labels.getText(importGroups[i])
                            + " (" + importGroups[i].getChildren().length + " entries)");
                    targets[i] = new Combo(composite, SWT.READ_ONLY);
                    // Combo index 0 is the new group, so user group j sits at index j+1.
                    targets[i].add("new group \"" + labels.getText(importGroups[i]) + "\"");
                    for (int j = 0; j < userGroups.length; j++) {
                        targets[i].add(userGroups[j].getName());
                    }
                    // Each imported group defaults to being put into a new group.
                    targets[i].select(0);
                    targets[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                }
                setControl(composite);
            }
        });
    }

    /**
     * The chosen target of each imported group; a null second group stands for a new group.
     */
    public GroupPair[] getGroupPairs() {
        GroupPair[] pairs = new GroupPair[importGroups.length];
        for (int i = 0; i < pairs.length; i++) {
            int index = targets[i].getSelectionIndex();
            // For example, index 3 selects userGroups[2]. Index 0, or -1 when nothing is selected,
            // yields null, which stands for a new group.
            pairs[i] = new GroupPair((CategoryGroup) importGroups[i].getValue(), index > 0 ? userGroups[index - 1] : null);
        }
        return pairs;
    }

    /**
     * Entries already in the target group with the same text are reused, and relations already
     * there between the same entries are not made again.
     */
    public boolean performFinish() {
        GroupPair[] pairs = getGroupPairs();
        // Keys are the imported entry ids as Integers, values are the stored entries. A repeated
        // id replaces the earlier mapping.
        Hashtable entries = new Hashtable();
        // endBatch runs in finally, so the batch is closed even when a step throws.
        database.beginBatch();
        try {
            for (int i = 0; i < pairs.length; i++) {
                CategoryGroup target = pairs[i].getSecond();
                if (target == null) {
                    // The new group is named after the imported group and placed under the user's
                    // root group.
                    target = database.createGroup(database.getCurrentUserRootGroup(), pairs[i].getFirst().getName());
                }
                Object[] children = importGroups[i].getChildren();
                for (int j = 0; j < children.length; j++) {
                    CardEntry entry = (CardEntry) children[j];
                    CardEntry stored = database.findEntry(target, entry.getText());
                    if (stored == null) {
                        stored = database.addEntry(target, entry.getText());
                    }
                    // Entries that the database could not store stay out of the map, so their
                    // relations are skipped below.
                    if (stored != null) {
                        entries.put(new Integer(entry.getId()), stored);
                    }
                }
            }
            Vector types = model.getRelationTypes();
            for (int i = 0; i < types.size(); i++) {
                RelationType type = (RelationType) types.get(i);
                Vector relations = type.getRelations();
                for (int j = 0; j < relations.size(); j++) {
                    IndexRange relation = (IndexRange) relations.get(j);
                    CardEntry left = (CardEntry) entries.get(new Integer(relation.getEntry1Id()));
                    CardEntry right = (CardEntry) entries.get(new Integer(relation.getEntry2Id()));
                    // A relation is skipped when either end was not imported or when the two
                    // entries already have a relation of this type.
                    if (left != null && right != null && database.findRelation(left, right, type.getTypeId()) == null) {
                        // The relation keeps the timestamp it had in the import.
                        database.createRelationAt(left, right, type.getTypeId(), relation.getTimestamp());
                    }
                }
            }
        } finally {
            database.endBatch();
        }
        // Always reports success. Failures propagate as exceptions after the batch is closed.
        return true;
    }
}
