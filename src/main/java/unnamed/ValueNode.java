/*
 * Tree node that carries an arbitrary value, optionally under a GroupNode parent, and returns its
 * children as a plain array or an empty one.
 */
package unnamed;

public class ValueNode extends TreeNode
{
  
  public ValueNode(GroupNode parent, Object value)
  {
    super(parent);
    this.value = value;
  }
  
  public ValueNode(Object value)
  {
    this(null, value);
  }
  
  public Object[] getChildren()
  {
    if(children == null)
      return EMPTY_ARRAY;
    else
      return children.toArray();
  }
  
  public Object getValue()
  {
    return value;
  }
  
  private Object value;
  
  private static final Object EMPTY_ARRAY[] = new ValueNode[0];

}
