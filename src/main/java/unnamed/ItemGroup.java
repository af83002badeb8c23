package unnamed;

import java.util.Vector;

/**
 * The JnlpResource items of a jnlp, with its codebase and its href.
 */
public class ItemGroup {
  private String codebase;
  private String href;
  private Vector items = new Vector();

  public ItemGroup (String codebase, String href) {
    this.codebase = codebase;
    this.href = href;
  }

  public String getCodebase() {
    return codebase;
  }

  public String getHref() {
    return href;
  }

  public void addItem (JnlpResource item) {
    items.add (item);
  }
  
  /**
   * Returns the live vector, so changes to it change the group.
   */
  public Vector getItems() {
    return items;
  }
  
  public Vector filterItems (String label) {
    // By default, items without an OS also match a non-empty label.
    return filterItems (label, true);
  }
  
  public Vector filterItems (String label, boolean includeDuplicates) {
    Vector itemVector = getItems();
    Vector filteredItems = new Vector();
    for (int index = 0; index < itemVector.size(); index++) {
      JnlpResource item = (JnlpResource) itemVector.get (index);
      String os = item.getOs();
      boolean labelEmpty = label == null || label.length() == 0;
      boolean osEmpty = os == null || os.length() == 0;
      // items without an OS match an empty label, and a non-empty label only
      // if includeDuplicates is set; other items match labels starting with their OS
      if (osEmpty || !labelEmpty) {
      	if (labelEmpty || !osEmpty || includeDuplicates) {
	        // The prefix test ignores case, e.g. label "Windows XP" matches an item with OS
	        // "windows" but not "linux".
	        if (labelEmpty || osEmpty || label.toLowerCase().startsWith (os.toLowerCase())) {
	          filteredItems.add (item);
	        }
      	}
      }
    }
    return filteredItems;
  }
}
