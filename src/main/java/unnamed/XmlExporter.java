/*
 * Exports a list of relations to a UTF-8 XML file in two passes. The first pass walks the
 * relations and collects three things in order of first appearance: the group of each side's
 * entry, the distinct entry ids of each group, and the distinct relation type ids. The second pass
 * writes one group element per collected group, each holding an entry element with the entry's
 * text. It then writes one relation-type element per type, holding an empty relation element for
 * each relation of that type.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes relations with their entries and groups as a vellero-export document, the format that
 * ExportHandler reads.
 */
public class XmlExporter {
	private VelleRoDatabase database;

	public XmlExporter(VelleRoDatabase database) {
		this.database = database;
	}

	public void export(File file, ExportModel model) throws IOException, SAXException {
		Vector relations = model.getRelations();
		// group ids in order of appearance, with the entry ids of each group
		Vector groupIds = new Vector();
		// Kept parallel to groupIds by addEntry, which appends to both together, so index i of one
		// matches index i of the other.
		Vector groupEntries = new Vector();
		Vector typeIds = new Vector();
		for (int i = 0; i < relations.size(); i++) {
			IndexRange relation = (IndexRange) relations.get(i);
			addEntry(groupIds, groupEntries, relation.getEntry1Id());
			addEntry(groupIds, groupEntries, relation.getEntry2Id());
			// Integer.equals lets contains find earlier copies: relations of types 1, 2, 1 give
			// typeIds [1, 2].
			if (!typeIds.contains(new Integer(relation.getTypeId())))
				typeIds.add(new Integer(relation.getTypeId()));
		}

		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			IndentingXmlWriter writer = new IndentingXmlWriter(out);
			writer.setIndentSize(2);
			writer.startDocument();
			writer.startElement("", "vellero-export", "vellero-export", new AttributesImpl());
			for (int i = 0; i < groupIds.size(); i++) {
				int groupId = ((Integer) groupIds.get(i)).intValue();
				CategoryGroup group = database.loadGroup(groupId);
				AttributesImpl attributes = new AttributesImpl();
				addAttribute(attributes, "id", "" + groupId);
				// A group the database cannot load is still written, with an empty name.
				addAttribute(attributes, "name", group == null ? "" : group.getName());
				writer.startElement("", "group", "group", attributes);
				Vector entryIds = (Vector) groupEntries.get(i);
				for (int j = 0; j < entryIds.size(); j++) {
					attributes = new AttributesImpl();
					addAttribute(attributes, "id", "" + entryIds.get(j));
					writer.startElement("", "entry", "entry", attributes);
					writer.writeString(database.getEntryText(((Integer) entryIds.get(j)).intValue()));
					writer.endElement("", "entry", "entry");
				}
				writer.endElement("", "group", "group");
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (int i = 0; i < typeIds.size(); i++) {
				int typeId = ((Integer) typeIds.get(i)).intValue();
				AttributesImpl attributes = new AttributesImpl();
				addAttribute(attributes, "id", "" + typeId);
				writer.startElement("", "relation-type", "relation-type", attributes);
				// The relations are scanned once per type, so within a type they keep the model's
				// order.
				for (int j = 0; j < relations.size(); j++) {
					IndexRange relation = (IndexRange) relations.get(j);
					if (relation.getTypeId() != typeId)
						continue;
					attributes = new AttributesImpl();
					addAttribute(attributes, "id", "" + relation.getId());
					addAttribute(attributes, "entry1_id", "" + relation.getEntry1Id());
					addAttribute(attributes, "entry2_id", "" + relation.getEntry2Id());
					// The timestamp attribute is left out when the relation has none.
					if (relation.getTimestamp() != null)
						addAttribute(attributes, "timestamp", format.format(relation.getTimestamp()));
					writer.startInlineElement("", "relation", "relation", attributes);
				}
				writer.endElement("", "relation-type", "relation-type");
			}
			writer.endElement("", "vellero-export", "vellero-export");
			writer.endDocument();
		} finally {
			// The stream is closed even when writing throws, which can leave a partial file
			// behind.
			out.close();
		}
	}

	/**
	 * Finds or appends the entry's group, then adds the entry id only once. Example: with entries
	 * 7 and 9 in group 3 and entry 5 in group 4, relations (7,9) and (7,5) give groupIds [3, 4]
	 * and groupEntries [[7, 9], [5]].
	 */
	private void addEntry(Vector groupIds, Vector groupEntries, int entryId) {
		Integer groupId = new Integer(database.getEntryGroupId(entryId));
		int index = groupIds.indexOf(groupId);
		if (index < 0) {
			groupIds.add(groupId);
			groupEntries.add(new Vector());
			index = groupIds.size() - 1;
		}
		Vector entryIds = (Vector) groupEntries.get(index);
		if (!entryIds.contains(new Integer(entryId)))
			entryIds.add(new Integer(entryId));
	}

	private void addAttribute(AttributesImpl attributes, String name, String value) {
		attributes.addAttribute("", name, name, "CDATA", value);
	}
}
