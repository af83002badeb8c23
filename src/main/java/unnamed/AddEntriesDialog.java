/*
 * Builds a two-column panel with one label and text field for each of two group slots plus an Add
 * button, and stores each typed pair as two related entries. createContents creates the widgets
 * and then calls setGroups, so groups set earlier only show once the widgets exist. Each field's
 * content proposal provider asks getProposalsFor for its own slot, which queries the database with
 * a prefix filter. The Add button passes both field texts to addEntries. addEntries finds or adds
 * each entry, relates the pair once, and clears the fields.
 */
package unnamed;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Panel that adds an entry pair to two groups and relates the two entries. Each text field offers
 * the entries of its group that start with what is typed.
 */
public class AddEntriesDialog {
    private VelleRoDatabase database;
    /**
     * Slot 0 is group 1 and slot 1 is group 2. setGroups replaces this array with its own
     * two-element copy.
     */
    private CategoryGroup[] groups = new CategoryGroup[2];
    private Label[] labels = new Label[2];
    private Text[] texts = new Text[2];
    private Button addButton;

    public AddEntriesDialog(Shell shell, VelleRoDatabase database) {
        this.database = database;
    }

    public Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        for (int i = 0; i < 2; i++) {
            // A final copy of the loop index is needed so that each anonymous provider asks for
            // proposals from its own slot.
            final int index = i;
            labels[i] = new Label(composite, SWT.NONE);
            texts[i] = new Text(composite, SWT.SINGLE | SWT.BORDER);
            texts[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            ContentProposalAdapter adapter = new ContentProposalAdapter(texts[i], new TextContentAdapter(),
                    new IContentProposalProvider() {
                        public IContentProposal[] getProposals(String contents, int position) {
                            return getProposalsFor(index, contents);
                        }
                    }, null, null);
            // Accepting a proposal replaces the whole field text instead of inserting it at the
            // cursor.
            adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
        }
        // The empty label fills the first grid column, so the Add button sits in the second column
        // under the text fields.
        new Label(composite, SWT.NONE);
        addButton = new Button(composite, SWT.PUSH);
        addButton.setText("Add");
        addButton.addSelectionListener(new ActionSelectionListener(new Action() {
            public void run() {
                addEntries(texts[0].getText(), texts[1].getText());
            }
        }));
        // Applies groups that were set before the widgets existed, and sets the initial enabled
        // state.
        setGroups(groups);
        return composite;
    }

    /**
     * The entries of the group of field index that start with contents, ignoring case.
     */
    public IContentProposal[] getProposalsFor(int index, String contents) {
        Vector entries = null;
        // With no group in the slot or an empty field, nothing is queried, so clearing a field
        // shows no proposals.
        if (groups[index] != null && contents.length() > 0) {
            entries = database.getFilteredEntries(groups[index], new PrefixFilter(contents, true), 20);
        }
        // A null result, whether from the guard above or from the database, becomes an empty
        // proposal list.
        if (entries == null) {
            return new IContentProposal[0];
        }
        IContentProposal[] proposals = new IContentProposal[entries.size()];
        for (int i = 0; i < proposals.length; i++) {
            proposals[i] = new ContentProposal(((CardEntry) entries.get(i)).getText());
        }
        return proposals;
    }

    /**
     * Either slot may be null; the fields are enabled only with both groups.
     */
    public void setGroups(CategoryGroup[] groups) {
        // Only the first two slots of the caller's array are copied, so the caller's array must
        // have at least two elements, and later changes to it do not reach this dialog.
        this.groups = new CategoryGroup[] {groups[0], groups[1]};
        // Before createContents, or after the panel is disposed, the groups are only stored.
        if (addButton == null || addButton.isDisposed()) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            labels[i].setText(this.groups[i] == null ? "-" : this.groups[i].getName());
            // Both fields are enabled or disabled together, because a pair needs both groups.
            texts[i].setEnabled(this.groups[0] != null && this.groups[1] != null);
        }
        addButton.setEnabled(this.groups[0] != null && this.groups[1] != null);
        // The label texts can change length, so the grid is laid out again.
        labels[0].getParent().layout();
    }

    /**
     * Finds or adds both entries and relates them unless they are related already. An empty text
     * adds nothing.
     */
    public void addEntries(String text1, String text2) {
        // Only zero-length text is rejected, so whitespace is stored as typed.
        if (groups[0] == null || groups[1] == null || text1.length() == 0 || text2.length() == 0) {
            return;
        }
        CardEntry entry1 = database.findEntry(groups[0], text1);
        if (entry1 == null) {
            entry1 = database.addEntry(groups[0], text1);
        }
        CardEntry entry2 = database.findEntry(groups[1], text2);
        if (entry2 == null) {
            entry2 = database.addEntry(groups[1], text2);
        }
        // The relation type passed to the database is the database's schema version value.
        int type = database.getSchemaVersion();
        // Adding the same pair twice reuses both entries and makes no second relation.
        if (database.findRelation(entry1, entry2, type) == null) {
            database.createRelation(entry1, entry2, type);
        }
        // The fields are cleared only after a pair is stored. An early return keeps the typed
        // text.
        texts[0].setText("");
        texts[1].setText("");
        texts[0].setFocus();
    }
}
