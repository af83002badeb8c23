/*
 * Tree-node contract of parent link and child array, walked by expandGroupTree.
 */
package unnamed;

public interface GroupNode {

    GroupNode getParent();

    Object[] getChildren();
}
