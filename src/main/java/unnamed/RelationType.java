package unnamed;

import java.util.Vector;

/**
 * A relation type of an export and its relations.
 */
public class RelationType {
	private int typeId;
	private Vector relations = new Vector();

	public RelationType(int typeId) {
		this.typeId = typeId;
	}

	public int getTypeId() {
		return typeId;
	}

	public Vector getRelations() {
		return relations;
	}
}
