package my.vellero.db.model;

import unnamed.XmlSchemaSource;

public class GroupModel extends XmlSchemaSource {
	public GroupModel () {
		// load() runs inside the constructor, so every new instance calls it once the table name
		// is set.
		super("XGROUP");
		load();
	}
}
