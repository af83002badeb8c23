package unnamed;

/**
 * Interface of a node in a tree that may have child nodes.
 */
public interface ParentNode extends GroupNode {
  /**
   * Takes any Object, so children need not be nodes.
   */
  void addChild (Object child);
  void removeChild (Object child);
  void setParent (GroupNode parent);
}
