package unnamed;

import java.util.Date;

/**
 * Represents a range in a larger sequence.
 */
public class IndexRange {
  /**
   * Set only by the constructor. The timestamp stays null until setTimestamp is called.
   */
  private int last, first, size, index;
  private Date timestamp;

  /**
   * The arguments come in the order first, last, size, index.
   */
  public IndexRange (int first, int last, int size, int index) {
    this.first = first;
    this.last = last;
    this.size = size;
    this.index = index;
  }
  
	public int getLast() {
		return last;
	}

	public int getSize() {
		return size;
	}

	public int getIndex() {
		return index;
	}

	public int getFirst() {
		return first;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp (Date timestamp) {
		this.timestamp = timestamp;
	}
}
