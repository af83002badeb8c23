package my.vellero.db.model;

import unnamed.XmlSchemaSource;

public class EntryRelationModel extends XmlSchemaSource {
	public EntryRelationModel() {
		// load() runs inside the constructor, so every new instance calls it once the table name
		// is set.
		super("ENTRY_RELATION");
		load();
	}
}
