package my.vellero.db.model;

import unnamed.XmlSchemaSource;

public class UserModel extends XmlSchemaSource {
	public UserModel() {
		// load() runs inside the constructor, so every new instance calls it once the table name
		// is set.
		super("XUSER");
		load();
	}
}
