package my.vellero.db.model;

import unnamed.XmlSchemaSource;

public class CardModel extends XmlSchemaSource {
	public CardModel() {
		// load() runs inside the constructor, so every new instance calls it once the table name
		// is set.
		super("XCARD");
		load();
	}
}
