/*
 * A tree node that carries an integer id and a name; its hash code is the id, and equals also
 * accepts an Integer that holds that id. Child lists come back as CategoryGroup arrays, so
 * getChildGroups can cast them.
 */
package unnamed;

public class CategoryGroup extends TreeNode implements Cloneable
{
    private int groupId;

    private String name;
    
    private static final Object[] EMPTY_ARRAY = new CategoryGroup[0];

    public CategoryGroup(int groupId, String name)
    {
        this.groupId = groupId;
        this.name = name;
    }

    /**
     * Both paths return an array whose runtime type is CategoryGroup[], which makes the cast in
     * getChildGroups valid; each child must be a CategoryGroup, or toArray throws
     * ArrayStoreException.
     */
    public Object[] getChildren()
    {
        if (children == null)
        {
            return EMPTY_ARRAY;
        }
        
        return children.toArray(new CategoryGroup[children.size()]);
    }
    
    public CategoryGroup[] getChildGroups()
    {
        return (CategoryGroup[]) getChildren();
    }
    
    public boolean equals(Object groupId)
    {
        if (groupId instanceof Integer)
        {
            return ((Integer) groupId).intValue() == this.groupId;
        }
        
        else return super.equals(groupId);
    }
    
    public int hashCode()
    {
        return groupId;
    }
    
    public int getId()
    {
        return groupId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isHidden()
    {
        return false;
    }

    public Object clone()
    {
    	Object o;
        try
        {
            o = super.clone();
        } catch (CloneNotSupportedException e)
        {
            Log.logSevereException("clone group", e);
            return null;
        }
        return o;
    }
}
