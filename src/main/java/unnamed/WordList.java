package unnamed;

import java.util.Vector;

/**
 * Class representing a set of word entries from a dictionary database.
 */
public class WordList {
  /**
   * Entries keep the order they were added in, and duplicates are kept.
   */
  private Vector entries = new Vector();
	private String firstColumn;
	private String secondColumn;

  public void addEntry (Record entry) {    
  	entries.add (entry);
  }
  
  /**
   * Return array of entries parsed from database.
   */
  public Record [] getEntries() {
  	// A new typed array is built on each call, so callers can change it without affecting the
  	// list.
  	return (Record[])entries.toArray (new Record [entries.size()]);
  }

  /**
   * Return name of first column in database.
   */
	public String getFirstColumn() {
		return firstColumn;
	}

  /**
   * Return name of second column in database.
   */
	public String getSecondColumn() {
		return secondColumn;
	}

	public void setFirstColumn (String firstColumn) {
		this.firstColumn = firstColumn;
	}

	public void setSecondColumn (String secondColumn) {
		this.secondColumn = secondColumn;
	}
}
