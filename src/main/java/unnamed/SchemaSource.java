/*
 * Lists schema names and returns the Property definitions for one name.
 */
package unnamed;

public interface SchemaSource
{
    String[] getNames();
    Property[] getDefinitions(String name);
}
