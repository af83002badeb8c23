package unnamed;

import java.util.Date;

/**
 * A relation between two entries (table entry_relation) of a relation type.
 */
public class IndexRange {
  /**
   * Set only by the constructor. The timestamp stays null until setTimestamp is called.
   */
  private int entry1Id, id, entry2Id, typeId;
  private Date timestamp;

  /**
   * The arguments come in the order id, entry1Id, entry2Id, typeId.
   */
  public IndexRange (int id, int entry1Id, int entry2Id, int typeId) {
    this.id = id;
    this.entry1Id = entry1Id;
    this.entry2Id = entry2Id;
    this.typeId = typeId;
  }
  
	public int getEntry1Id() {
		return entry1Id;
	}

	public int getEntry2Id() {
		return entry2Id;
	}

	public int getTypeId() {
		return typeId;
	}

	public int getId() {
		return id;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp (Date timestamp) {
		this.timestamp = timestamp;
	}
}
