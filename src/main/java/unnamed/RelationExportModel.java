/*
 * Holds imported data in memory: a list of group nodes, each wrapping a CategoryGroup with its
 * entries as children, and a list of relation types with their relations. The find methods scan
 * the lists linearly by id; the add methods append.
 */
package unnamed;

import java.util.Vector;

/**
 * Groups, entries and relations read from an export: each group is a ValueNode that holds the
 * CategoryGroup and has the group's entries as children.
 */
public class RelationExportModel {
	private String name;
	private Vector groups = new Vector();
	private Vector relationTypes = new Vector();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ValueNode[] getGroups() {
		// Builds a new array on each call, so callers cannot change the list through it.
		return (ValueNode[]) groups.toArray(new ValueNode[groups.size()]);
	}

	public Vector getRelationTypes() {
		return relationTypes;
	}

	public ValueNode findGroup(int id) {
		for (int i = 0; i < groups.size(); i++) {
			ValueNode node = (ValueNode) groups.get(i);
			// Returns the first group with the id, so a duplicate id added later is never found.
			if (((CategoryGroup) node.getValue()).getId() == id)
				return node;
		}
		return null;
	}

	public ValueNode addGroup(CategoryGroup group) {
		ValueNode node = new ValueNode(group);
		groups.add(node);
		return node;
	}

	/**
	 * The node must be a ParentNode, or the cast throws ClassCastException.
	 */
	public void addEntry(GroupNode group, CardEntry entry) {
		((ParentNode) group).addChild(entry);
	}

	public RelationType findRelationType(int id) {
		for (int i = 0; i < relationTypes.size(); i++) {
			RelationType type = (RelationType) relationTypes.get(i);
			if (type.getTypeId() == id)
				return type;
		}
		return null;
	}

	public RelationType addRelationType(int id) {
		RelationType type = new RelationType(id);
		relationTypes.add(type);
		return type;
	}

	public void addRelation(RelationType type, IndexRange relation) {
		// Appends to the type's own live vector.
		type.getRelations().add(relation);
	}
}
