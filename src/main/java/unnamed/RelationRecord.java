package unnamed;

/**
 * A learning card (table xcard): the card id, its user, its relation, its position and its
 * sequence at that position.
 */
public class RelationRecord {
	private int id;
	private int userId;
	private int relationId;
	private int position;
	private int subPosition;

	public RelationRecord(int id, int userId, int relationId, int position, int subPosition) {
		this.id = id;
		this.userId = userId;
		this.relationId = relationId;
		this.position = position;
		this.subPosition = subPosition;
	}

	public int getId() {
		return id;
	}

	public int getRelationId() {
		return relationId;
	}

	public int getUserId() {
		return userId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Returns the sequence at the position (column sub_position).
	 */
	public int getSequence() {
		return subPosition;
	}

	public void setSequence(int subPosition) {
		this.subPosition = subPosition;
	}
}
