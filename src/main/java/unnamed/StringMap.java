/*
 * Wraps a Hashtable; get returns null for a missing key, and a null key or value throws.
 */
package unnamed;

import java.util.Hashtable;

public class StringMap
{
    private Hashtable map = new Hashtable();
    
    
    public Object get(Object key)
    {
        return map.get(key);
    }
    
    public void put(Object key, Object value)
    {
        map.put(key, value);
    }
}
