/*
 * Collects TextValue entries in insertion order and returns them as a new typed array.
 */
package unnamed;

import java.util.Vector;

public class ItemList
{
    private Vector items = new Vector();


    public ItemList()
    {
    }

    public void add(TextValue value)
    {
        items.add(value);
    }
    
    public TextValue[] toArray()
    {
        TextValue[] result = new TextValue[items.size()];
        return (TextValue[]) items.toArray(result);
    }
}
