package unnamed;

import java.io.Reader;
import java.util.Hashtable;

/**
 * Reads a jnlp file into an ItemGroup with its codebase and its href, and with a
 * JnlpResource for each jar and nativelib.
 */
public class JnlpParser {
  /**
   * Returns null when the document has no jnlp element.
   */
  public static ItemGroup parse (Reader reader) throws Exception {
    final ItemGroup[] result = new ItemGroup[1];
    Settings.getInstance().parse (new AttributeReader() {
      private String os;

      public void startElement (String name, Hashtable attributes) {
        if (name.equals ("jnlp")) {
          result[0] = new ItemGroup (getAttribute (attributes, "codebase", ""), getAttribute (attributes, "href", ""));
        } else if (name.equals ("resources")) {
          os = getAttribute (attributes, "os", null);
        } else if ((name.equals ("jar") || name.equals ("nativelib")) && result[0] != null) {
          result[0].addItem (new JnlpResource (getAttribute (attributes, "href", null), os));
        }
      }

      public void endElement (String name) {
        if (name.equals ("resources")) {
          os = null;
        }
      }
    }, reader);
    return result[0];
  }
}
