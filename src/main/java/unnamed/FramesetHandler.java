/*
 * Collects the src attribute of each frame element into an ItemList of TextValue items as markup
 * is parsed through the start and end callbacks. The list is reported only once a frameset end tag
 * has followed the last frame.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Callback handler that collects the sources of HTML frames.
 */
public class FramesetHandler extends AttributeReader {
  private ItemList frames;
  private String lastHref;
  private boolean inFrameset;
  
  FramesetHandler() {
    frames = null;
    lastHref = null;
    inFrameset = false;
  }

  public ItemList getFrames() {
    // Null until a frameset closes after at least one frame; a frame seen after that hides the
    // list again.
    return inFrameset ? frames : null;
  }

  public void startElement (String tag, Hashtable attributeTable) throws Exception {
    String hrefString = getAttribute (attributeTable, "href", null);
    if (tag.equals ("frame")) {
      if (frames == null) {
        frames = new ItemList();
      }
      // A new frame means the enclosing frameset is open again.
      inFrameset = false;
      TextValue textValue = new TextValue();
      textValue.setValue (getAttribute (attributeTable, "src", null));
      frames.add (textValue);
    }
  }

  public void endElement (String tag) throws Exception {
    if (frames != null && tag.equals ("frameset")) {
      inFrameset = true;
    }
  }
}
