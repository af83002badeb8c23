/*
 * Exposes one schema named by fileBase, whose definitions are loaded from a lower-cased XML file;
 * other names go to TableStore.
 */
package unnamed;

public class XmlSchemaSource extends TableStore
{
    private String fileBase;

    public XmlSchemaSource(String fileBase)
    {
        super();
        
        this.fileBase = fileBase;
    }
    
    public String[] getNames()
    {
        return new String[] { fileBase };
    }
    
    public Property[] getDefinitions(String name)
    {
        if (name.equals(fileBase))
        {
            return toArray();
        }
        
        return super.getDefinitions(name);
    }
    
    public void load()
    {
        // For example, a fileBase of Tables reads tables.xml.
        loadCollection(fileBase.toLowerCase() + ".xml");
    }
}
