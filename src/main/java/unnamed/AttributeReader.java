package unnamed;

import java.util.Hashtable;

/**
 * Adapter that provides convenient access to attributes that are read by 
 * both recursive descent and SAX parsing.
 */
public class AttributeReader extends NoOpCallbacks {
  /**
   * Parse text and return result, or return defaultValue if text is empty.
   *
   * @param text text to parse and return.
   * @param defaultValue default value to use and return if text is empty.
   * @return defaultValue if text is null or empty, parsed number otherwise.
   * @exception NumberFormatException if text is not empty but invalid number.
   */
  public int parseIntOr (String text, int defaultValue) {
    // Null and "" both give the default. Whitespace or other text throws NumberFormatException,
    // and "12" gives 12.
    if (text != null && text.length() > 0) {
      return Integer.parseInt (text);
    }
    return defaultValue;
  }

  /**
   * Parse specified attribute for a number.
   * Return default value if attribute not specified.
   * Throw exception if value is invalid.
   *
   * @param attributes list of attributes for an element defined in markup.
   * @param name name of attribute to parse.
   * @param defaultValue default value to use if attribute is not specified.
   * @return value of the attribute as a number or defaultValue if not found.
   * @exception NumberFormatException if text is not a valid number.
   */
  public int getIntAttribute (Hashtable attributes, String name, int defaultValue) {
    // A missing attribute and an empty value both give the default.
    String attributeValue = getAttribute (attributes, name, null);
    return parseIntOr (attributeValue, defaultValue);
  }

  /**
   * Return value of specified attribute.
   *
   * @param attributes list of attributes for an element defined in markup.
   * @param name name of attribute to parse.
   * @param defaultValue default value to use if attribute is not specified.
   * @return value of the attribute or defaultValue if attribute was not specified,
   */
  public String getAttribute (Hashtable attributes, String name, String defaultValue) {
    // Values are cast to String, so a non-String value throws ClassCastException. A null table
    // throws NullPointerException.
    String attributeValue = (String) attributes.get (name);
    // A present but empty value is returned as is, not replaced by the default.
    if (attributeValue != null) {
      return attributeValue;
    }
    return defaultValue;
  }
}
