package unnamed;

import java.util.Vector;

import org.eclipse.swt.graphics.Image;

/**
 * Basic implementation of a parent node that can serve
 * as a generic container in a hierarchy of tree nodes.
 */
public abstract class TreeNode implements ParentNode, ImageProvider {
  private GroupNode parent;
  private Image image;
	/**
	 * Created lazily on the first addChild and null until then.
	 */
	public Vector children;
  /**
   * A shared empty array, so nodes without children allocate nothing.
   */
  private static final Object[] EMPTY_CHILDREN = new ValueNode [0];

  /**
   * Create parent node with specified parent.
   *
   * @param parent parent node of this node; null for top-level nodes.
   */
  public TreeNode (GroupNode parent) {
    // A ParentNode parent records this node as a child and sets the parent through setParent. Any
    // other parent is only stored, and this node is not added to its children.
    if (parent instanceof ParentNode) {
      // adding as child also sets this node's parent
      ((ParentNode) parent).addChild (this);
    }
    else {
      this.parent = parent;
    }
  }

  /**
   * Create detached top-level parent node without parent.
   */
  public TreeNode() {
    this (null);
  }

  /**
   * Return children of this node.
   */
  public Object[] getChildren() {
    if (children == null) {
      return EMPTY_CHILDREN;
    }
    // Returns a snapshot, so callers can remove children while walking it.
    return children.toArray();
  }

  /**
   * Return true if this node has children.
   */
  public boolean hasChildren() {
    if (children == null) {
      return false;
    }
    return children.size() > 0;
  }

  /**
   * Return parent node of this node.
   */
  public GroupNode getParent() {
    return parent;
  }

  /**
   * Add child to this node and make this node the child's parent.
   *
   * @param child child node to add.
   */
  public void addChild (Object child) {
    // Only adding a node to itself is rejected.
    if (child == this) {
      throw new RuntimeException ("cannot add parent itself!");
    }
    if (children == null) {
      children = new Vector();
    }
    if (child instanceof GroupNode) {
      // Detaches the child from its old parent first, so it is not listed under two parents.
      // Re-adding to the same parent moves it to the end.
      GroupNode node = ((GroupNode) child).getParent();
      if (node instanceof ParentNode) {
        ((ParentNode) node).removeChild (child);
      }
    }
    // Children that are not GroupNode are not detached first, so adding one twice lists it twice.
    children.add (child);
    if (child instanceof ParentNode) {
      ((ParentNode) child).setParent (this);
    }
  }

  /**
   * Remove the specified child and set its parent to null.
   *
   * @param child child node to remove.
   */
  public void removeChild (Object child) {
    if (children != null) {
      children.remove (child);
      if (child instanceof ParentNode) {
        ((ParentNode) child).setParent (null);
      }
    }
  }

  /**
   * Remove all children from this node.
   */
  public void removeAllChildren() {
    Object[] childObjects = getChildren();
    // Walks a snapshot from the end, which removes children one by one without skipping any.
    for (int index = childObjects.length - 1; index >= 0; index--) {
      removeChild (childObjects [index]);
    }
  }
  
  /**
   * Set parent of this entry to node.
   * Warning: No children are adjusted!!!
   *
   * @param parent new parent node of this node.
   */
  public void setParent (GroupNode parent) {
    this.parent = parent;
  }

  /**
   * Return image associated with this object.
   */
  public Image getImage() {
		return image;
	}

  /**
   * Set image associated with this object.
   *
   * @param image image to associate with this node.
   */
	public void setImage (Image image) {
		this.image = image;
	}
}
