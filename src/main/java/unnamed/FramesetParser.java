package unnamed;

import java.io.Reader;

/**
 * Utility class to parse HTML frameset source code from a reader
 * object and return a list with frame URLs.
 */
public class FramesetParser {
  public static ItemList parse (Reader reader, boolean recover) throws Exception {
    FramesetHandler handler = new FramesetHandler();
    try {
      DefaultSettings.getInstance().parse (handler, reader);
    } catch (Exception exception) {
      // With recover set, parse errors are swallowed and the frames read so far are returned. The
      // result is still null unless a frameset end tag was seen.
      if (recover) {
        // return whatever was collected before the error
        return handler.getFrames();
      }
      throw exception;
    }
    // Null if the document had no frames or no closing frameset tag after the last frame.
    return handler.getFrames();
  }
}
