package my.vellero.db.model;

import unnamed.XmlSchemaSource;

public class RelationTypeModel extends XmlSchemaSource {
	public RelationTypeModel() {
		// load() runs inside the constructor, so every new instance calls it once the table name
		// is set.
		super("RELATION_TYPE");
		load();
	}
}
