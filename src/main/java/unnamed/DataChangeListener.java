/*
 * Keeps the group manager window's tree and tables in step with changes reported by the group
 * database. propertyChange moves each event onto the SWT display thread, and handlePropertyChange
 * then branches on the event name ("PROPERTY_CHANGED", "PROPERTY_DELETED", "PROPERTY_ADDED") and
 * on the type of the new or old value. Additions and deletions of entries and relations only set a
 * pending flag while the window has a remove action running, and the window later refreshes once.
 * Any event carrying a CategoryGroup rebuilds the "my Relations" subtree of sibling pairs. Once
 * the window's shell is gone, the listener unregisters itself from the database.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

public class DataChangeListener implements PropertyChangeListener {
    /**
     * Window whose viewers and flags are updated; read only through GroupManagerWindow's static
     * accessors, which expose its private fields.
     */
    private final GroupManagerWindow window;

    private DataChangeListener(GroupManagerWindow groupManagerWindow) {
        window = groupManagerWindow;
    }

    public DataChangeListener(GroupManagerWindow groupManagerWindow, SelectionRefreshListener unused) {
        this(groupManagerWindow);
    }

    /**
     * The database may fire from any thread, but SWT widgets may only be touched on the display
     * thread. Events from other threads are queued with asyncExec and handled later without
     * blocking the caller, while events already on the display thread are handled at once.
     */
    public void propertyChange(final PropertyChangeEvent evt) {
        final Display display = Display.getDefault();
        if (display.getThread() != Thread.currentThread()) {
            display.asyncExec(new Runnable() {
                public void run() {
                    handlePropertyChange(evt);
                }
            });
        } else {
            handlePropertyChange(evt);
        }
    }

    public void handlePropertyChange(PropertyChangeEvent evt) {
        // A null shell means no window is showing, so the viewers below cannot be updated; the
        // listener removes itself from the database so later events stop reaching it.
        if (window.getShell() == null) {
            GroupManagerWindow.getGroupDatabase(window).removeListener(this);
            return;
        }
        String name = evt.getPropertyName();
        Object oldValue = evt.getOldValue();
        Object newValue = evt.getNewValue();

        // Within this branch the instanceof checks are separate ifs, and each matching type
        // updates its own viewer.
        if (name.equals("PROPERTY_CHANGED")) {
            if (evt.getNewValue() instanceof CategoryGroup) {
                CategoryGroup oldGroup = (CategoryGroup) oldValue;
                CategoryGroup newGroup = (CategoryGroup) newValue;
                // If the group's parent differs between the old and new value, both parent nodes
                // are refreshed so the group leaves one and appears under the other, and then the
                // group's own label is updated. A null old value, or an unchanged parent, only
                // refreshes the group's subtree.
                if (oldGroup != null && oldGroup.getParent() != newGroup.getParent()) {
                    // reparenting
                    GroupManagerWindow.getGroupTree(window).refresh(oldGroup.getParent());
                    GroupManagerWindow.getGroupTree(window).refresh(newGroup.getParent());
                    GroupManagerWindow.getGroupTree(window).update(newGroup, new String[] {"DUMMY_ALL"});
                } else {
                    GroupManagerWindow.getGroupTree(window).refresh(newGroup);
                }
            }
            if (evt.getNewValue() instanceof RelationRecord) {
                RelationRecord r = (RelationRecord) evt.getNewValue();
                // Relation table rows are IndexRange objects, so a changed record is first mapped
                // to its relation through getRelationId().
                IndexRange relation = GroupManagerWindow.getGroupDatabase(window).getRelation(r.getRelationId());
                // update redraws the row's label for the given property, then refresh re-reads the
                // relation row from the content provider.
                GroupManagerWindow.getRelationTable(window).update(relation, new String[] {"DUMMY_ALL"});
                GroupManagerWindow.getRelationTable(window).refresh(relation);
            }
            if (evt.getNewValue() instanceof CardEntry) {
                CardEntry newEntry = (CardEntry) evt.getNewValue();
                GroupManagerWindow.getEntryTable(window).update(newEntry, new String[] {"DUMMY_ALL"});
                GroupManagerWindow.getEntryTable(window).refresh(newEntry);
            }
            if (evt.getNewValue() instanceof IndexRange) {
                IndexRange relation = (IndexRange) evt.getNewValue();
                GroupManagerWindow.getRelationTable(window).update(relation, new String[] {"DUMMY_ALL"});
                GroupManagerWindow.getRelationTable(window).refresh(relation);
            }
        }

        // Each selectedGroups slot that holds the deleted group (compared by identity) is nulled
        // in the window's own array, since getSelectedGroups returns it uncopied. Writing the
        // array back refreshes the "(group n)" tree labels, and the selection listener is told
        // only when a slot actually changed.
        if (name.equals("PROPERTY_DELETED")) {
            if (evt.getOldValue() instanceof CategoryGroup) {
                CategoryGroup[] selectedGroups = window.getSelectedGroups();
                boolean selectedGroupsChanged = false;
                for (int i = 0; i < selectedGroups.length; i++) {
                    if (selectedGroups[i] == evt.getOldValue()) {
                        selectedGroups[i] = null;
                        selectedGroupsChanged = true;
                    }
                }
                if (selectedGroupsChanged) {
                    window.setSelectedGroups(selectedGroups);
                    if (GroupManagerWindow.getSelectionListener(window) != null) {
                        GroupManagerWindow.getSelectionListener(window).actionPerformed(new ActionEvent(this, 0, "SELECTIONCHANGED"));
                    }
                }
            }
        }

        if (name.equals("PROPERTY_ADDED")) {
            // A new group gets the window's group image before the tree refresh below shows it.
            if (evt.getNewValue() instanceof CategoryGroup) {
                ((CategoryGroup) evt.getNewValue()).setImage(GroupManagerWindow.getGroupImage(window));
            }
        }

        if (name.equals("PROPERTY_ADDED") || name.equals("PROPERTY_DELETED")) {
            // For an addition the affected object is the new value; for a deletion it is the old
            // value.
            Object object = (name.equals("PROPERTY_ADDED")) ? evt.getNewValue() : evt.getOldValue();

            // update the views, depending on the kind of the added or deleted object
            if (object instanceof CategoryGroup) {
                // Refreshing the parent makes the added child appear or the deleted child vanish;
                // an added group is then expanded fully so it can be seen.
                GroupManagerWindow.getGroupTree(window).refresh(((CategoryGroup) object).getParent());
                if (name.equals("PROPERTY_ADDED")) {
                    GroupManagerWindow.getGroupTree(window).expandToLevel(object, TreeViewer.ALL_LEVELS);
                }
            }
            if (object instanceof CardEntry) {
                // While a remove action runs, the entry table refresh is deferred through a
                // pending flag, and the window refreshes once when the action ends. For example,
                // deleting five entries in one Remove Entry run gives one refresh instead of five.
                if (GroupManagerWindow.getGroupSelectionActive(window)) {
                    GroupManagerWindow.setEntriesRefreshPending(window, true);
                } else {
                    GroupManagerWindow.getEntryTable(window).refresh();
                }
            }
            if (object instanceof IndexRange) {
                if (GroupManagerWindow.getRelationSelectionActive(window)) {
                    GroupManagerWindow.setRelationsRefreshPending(window, true);
                } else {
                    GroupManagerWindow.getRelationTable(window).refresh();
                }
            }
            // Outside a remove action, only the row of the record's relation, looked up through
            // getRelationId(), is refreshed and not the whole table.
            if (object instanceof RelationRecord) {
                if (GroupManagerWindow.getRelationSelectionActive(window)) {
                    GroupManagerWindow.setRelationsRefreshPending(window, true);
                } else {
                    GroupManagerWindow.getRelationTable(window).refresh(GroupManagerWindow.getGroupDatabase(window).getRelation(
                            ((RelationRecord) object).getRelationId()));
                }
            }
        }

        if (name.equals("PROPERTY_ADDED")
                || name.equals("PROPERTY_CHANGED")
                || name.equals("PROPERTY_DELETED")) {
            // Takes the new value when there is one, otherwise the old one, so a deletion that has
            // no new value is still recognised as a group event.
            Object group = newValue != null ? newValue : oldValue;
            if (group instanceof CategoryGroup) {
                // Any group change can change which sibling pairs exist, so the whole "my
                // Relations" subtree is cleared and rebuilt from the root group, then refreshed
                // and expanded.
                GroupManagerWindow.getMyRelationsGroup(window).removeAllChildren();
                GroupManagerWindow.addRelationsFor(window, GroupManagerWindow.getMyRelationsGroup(window), GroupManagerWindow
                        .getRootGroup(window));
                GroupManagerWindow.getGroupTree(window).refresh(GroupManagerWindow.getMyRelationsGroup(window));
                window.expandGroupTree(GroupManagerWindow.getGroupTree(window), GroupManagerWindow.getMyRelationsGroup(window));
            }
        }
    }
}
