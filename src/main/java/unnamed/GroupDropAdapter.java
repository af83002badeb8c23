package unnamed;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 *  Moves the dropped groups into the target group.
 */

public class GroupDropAdapter extends ViewerDropAdapter {
    private VelleRoDatabase database;

    public GroupDropAdapter(TreeViewer viewer, VelleRoDatabase database) {
        super(viewer);
        this.database = database;
    }

    /**
     * data is the drop data, an Object[] of Integer group ids. A drop on empty space targets
     * the viewer input. Every id is checked before anything moves: an unknown id, a drop onto
     * itself or onto its own descendant rejects the whole drop.
     */
    public boolean performDrop(Object data) {
        Object target = getCurrentTarget();

        if (target == null) {
            target = getViewer().getInput();
        }

        if (!(target instanceof CategoryGroup)) {
            return false;
        }

        CategoryGroup targetGroup = (CategoryGroup) target;
        Object[] ids = (Object[]) data;
        CategoryGroup[] groups = new CategoryGroup[ids.length];
        TreeViewer gtv = (TreeViewer) getViewer();

        for (int i = 0; i < ids.length; i++) {
            int groupId = ((Integer)ids[i]).intValue();

            groups[i] = database.loadGroup(groupId);

            if (groups[i] == null) {
                Log.logInfo("group not found");
                return false;
            }

            if (groups[i] == target || groups[i].equals(target)) {
                return false;
            }

            // Moving a group into its own subtree would make a cycle.
            if (isAncestor(target, groups[i])) {
                return false;
            }
        }

        for (int i = 0; i < groups.length; i++) {
            // Groups already directly under the target are skipped.
            if (groups[i].getParent() != targetGroup) {
                database.moveGroup(groups[i], targetGroup);
                gtv.reveal(groups[i]);
            }
        }

        return true;
    }

    /**
     * Walks up from parent. It stops at the first ancestor that is not a GroupNode, so recursion
     * depth equals tree depth.
     */
    private boolean isAncestor(Object parent, Object child) {
        if (parent instanceof GroupNode) {
            GroupNode node = ((GroupNode)parent).getParent();
            return (child == node) || child.equals(node) || isAncestor(node, child);
        }

        return false;
    }

    /**
     * Accepts any data of the IntIdFormat type; targets are checked in performDrop.
     */
    public boolean validateDrop(Object target, int operation, TransferData data) {
        return (IntIdFormat.getInstance().isSupportedType(data));
    }
}
