package my.vellero.db.model;

import unnamed.XmlSchemaSource;

public class UserModel extends XmlSchemaSource {
	public UserModel() {
		// save() runs inside the constructor, so every new instance calls it once the table name
		// is set.
		super("XUSER");
		save();
	}
}
