package my.vellero.db.model;

import unnamed.XmlSchemaSource;

public class EntryModel extends XmlSchemaSource {
	public EntryModel() {
		// load() runs inside the constructor, so every new instance calls it once the table name
		// is set.
		super("ENTRY");
		load();
	}
}
