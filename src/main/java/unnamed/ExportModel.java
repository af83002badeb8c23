package unnamed;

import java.util.Vector;

/**
 * The relations (IndexRange) to be exported.
 */
public class ExportModel {
	private Vector relations = new Vector();

	public Vector getRelations() {
		return relations;
	}

	public void setRelations(Vector relations) {
		this.relations = relations;
	}
}
