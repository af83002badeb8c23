/*
 * Holds one Vector, created empty for each instance.
 */
package unnamed;

import java.util.Vector;

public class ObjectCache
{
    private Vector v = new Vector();
    
    
    public ObjectCache()
    {
    }
    
}
