/*
 * Keeps a set of properties both by description, in entries, and in insertion order, in names;
 * slots holds each property's value at its order index. loadCollection parses a field list from a
 * resource under basePath and appends it through addAll, which grows the slots array before each
 * property is added. Parsed collections are cached in a static table by name only, so every
 * instance shares them and a later setBasePath does not affect names that are already cached.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Container class for collection of properties.
 */
public class TableStore implements SchemaSource {
    /**
     * Shared by all instances; readCollection reads resources relative to it.
     */
    private static String basePath = "file/db/";

    private Hashtable entries = new Hashtable();
    private Vector names = new Vector();
    private Object[] slots;

    private ObjectCache cache = new ObjectCache();
    private static Hashtable loadedCollections = new Hashtable();

    public static void setBasePath(String path) {
        basePath = path;
    }

    public void put(String name, Property param) {
        entries.put(name, param);
    }

    public void addColumn(Property prop) {
        // The order is the count of names so far, so slots must already have room at that index;
        // addAll sizes the array before adding. A duplicate description replaces the entry but is
        // added to names again.
        int ord = names.size();

        prop.setOrder(ord);
        getSlots()[ord] = prop.getValue();
        put(prop.getDescription(), prop);
        names.add(prop.getDescription());
    }

    public void addAll(Collection columns) {
        // Order numbers continue from names.size(), so the new array keeps the slots already filled.
        Object[] filled = getSlots();
        setSlots(new Object[names.size() + columns.size()]);
        if (filled != null) {
            System.arraycopy(filled, 0, getSlots(), 0, filled.length);
        }

        for (Iterator it = columns.iterator(); it.hasNext(); ) {
            Property prop = (Property)it.next();

            addColumn(prop);
        }
    }

    /**
     * A null result from readCollection is not cached, so a later call tries to read the resource
     * again.
     */
    public void loadCollection(String name) {
        Collection p = (Collection)loadedCollections.get(name);

        if (p == null) {
            p = readCollection(name);

            if (p != null) {
                loadedCollections.put(name, p);
            }
        }

        if (p != null) {
            addAll(p);
        }
    }

    public Collection readCollection(String name) {
        try {
            // Any exception while opening or parsing is printed and turns into null.
            return FieldListReader.parseFields(ResourceLoader.openReader(basePath, name));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String[] getNames() {
        return null;
    }

    public Property[] getDefinitions(String name) {
        return null;
    }

    public Hashtable getEntries() {
        return entries;
    }

    /**
     * Follows the Hashtable's enumeration order, not the column order.
     */
    public Property[] toArray() {
        Hashtable props = getEntries();
        Property[] array = new Property[props.size()];
        Enumeration e = props.elements();

        for (int i = 0; i < array.length; i++) {
            array[i] = (Property)e.nextElement();
        }

        return array;
    }

    public Object[] getSlots() {
        return slots;
    }

    public void setSlots(Object[] slots) {
        this.slots = slots;
    }
}
