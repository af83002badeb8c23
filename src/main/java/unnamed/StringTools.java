/*
 * Provides a static helper that replaces each occurrence of one substring by another.
 */
package unnamed;

/**
 * Class with utility methods to work with strings.
 */
public final class StringTools {
  public static String replace (String string, String oldString, String newString) {
    int index = 0;
    while ((index = string.indexOf (oldString, index)) >= 0) {
      string = string.substring (0, index)
               + newString
               + string.substring (index + oldString.length());
      // Replacing "-" with "+" in "a-b-c" moves index from 1 to 2, then from 3 to 4.
      index += newString.length() - oldString.length() + 1;
    }
    return string;
  }
}
