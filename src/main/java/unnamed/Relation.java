/*
 * Tree node identified by an integer id and labelled either by its own name or by the names of two
 * category groups.
 */
package unnamed;

public class Relation extends TreeNode
{
  
  public Relation(int id, String name)
  {
    this.id = id;
    this.name = name;
  }
  
  public Relation(int id, CategoryGroup from, CategoryGroup to)
  {
    this.id = id;
    this.from = from;
    this.to = to;
  }
  
  public Object[] getChildren()
  {
    if(children == null)
    {
      return EMPTY_ARRAY;
    }
    else
    {
      // Every child must be a Relation, or the copy into this array type fails.
      return children.toArray(new Relation[children.size()]);
    }
  }
  
  public boolean equals(Object obj)
  {
    // An Integer counts as equal when it holds this id, so a lookup by plain id can match a
    // Relation. hashCode returns the id to stay consistent with this.
    if(obj instanceof Integer)
    {
      Integer integer = (Integer)obj;
      return integer.intValue() == id;
    } else
    {
      return super.equals(obj);
    }
  }
  
  public int hashCode()
  {
    return id;
  }
  
  public String getLabel()
  {
    if(name != null)
      return name;
    else
      return new StringBuffer().append(from.getName()).append(" - ").append(to.getName()).toString();
  }
  
  public CategoryGroup getFrom()
  {
    return from;
  }
  
  public CategoryGroup getTo()
  {
    return to;
  }
  
  private int id;
  private String name;
  private CategoryGroup from;
  private CategoryGroup to;
  private static final Object EMPTY_ARRAY[] = new Relation[0];

}
