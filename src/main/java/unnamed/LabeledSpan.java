/*
 * Holds a label together with a start index and a length.
 */
package unnamed;

public class LabeledSpan {
  private int index, length;
  private String label;

  public LabeledSpan (int index, String label, int length) {
    this.index = index;
    this.label = label;
    this.length = length;
  }
}
