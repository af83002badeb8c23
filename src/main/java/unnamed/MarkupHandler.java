package unnamed;

import java.util.Hashtable;

/**
 * Implemented by callback object that reads the content of markup
 * equally suited to SAX or recursive descent.
 */
public interface MarkupHandler {
  /**
   * AttributeReader reads the attribute values as Strings.
   */
  void startElement (String elementName, Hashtable attributes) throws Exception;
  void endElement (String elementName) throws Exception;
  void endDocument() throws Exception;
  void startDocument() throws Exception;
  void characters (String text) throws Exception;
}
