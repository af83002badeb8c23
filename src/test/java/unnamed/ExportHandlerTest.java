/*
 * Feeds ExportLoader an XML document held in a string and checks the model built by getResult
 * after start. Only elements inside vellero-export are read, so the group in the leading "other"
 * element is ignored. A group whose id repeats merges into the first group with that id, character
 * and entity references decode in entry text, and relations nested in a relation-type carry that
 * type's id and a parsed timestamp.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.Calendar;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ExportHandlerTest {
    @Test
    void readsGroupsEntriesAndRelationsOfTheExportElementOnly() throws Exception {
        // Group id 9 sits outside vellero-export and must not appear among the two groups read.
        ExportLoader loader = new ExportLoader(new StringReader("<?xml version=\"1.0\"?>\n"
                + "<other><group id=\"9\" name=\"before\"/></other>\n"
                + "<vellero-export>\n"
                + "  <group id=\"3\" name=\"es\">\n    <entry id=\"5\">ni&#241;o &amp; &lt;x&gt;</entry>\n  </group>\n"
                + "  <group id=\"4\" name=\"en\"><entry id=\"6\">boy</entry></group>\n"
                + "  <group id=\"3\" name=\"es again\"><entry id=\"7\">casa</entry></group>\n"
                + "  <relation id=\"1\" entry1_id=\"5\" entry2_id=\"6\"/>\n"
                + "  <relation-type id=\"2\">\n"
                + "    <relation id=\"8\" entry1_id=\"5\" entry2_id=\"6\" timestamp=\"04-03-07 09:05:02\"/>\n"
                + "    <relation id=\"9\" entry1_id=\"7\" entry2_id=\"6\" timestamp=\"yesterday\"/>\n"
                + "  </relation-type>\n"
                + "</vellero-export>\n"));
        loader.start();
        RelationExportModel model = loader.getResult();
        ValueNode[] groups = model.getGroups();
        assertEquals(2, groups.length);
        assertEquals("es", ((CategoryGroup) groups[0].getValue()).getName());
        // Entry 5 from the first "es" group and entry 7 from the repeated id 3 group end up as
        // children of the one group.
        Object[] entries = groups[0].getChildren();
        assertEquals(2, entries.length);
        assertEquals("ni\u00f1o & <x>", ((CardEntry) entries[0]).getText());
        assertEquals(3, ((CardEntry) entries[1]).getGroupId());
        assertEquals(7, ((CardEntry) entries[1]).getId());

        Vector types = model.getRelationTypes();
        assertEquals(1, types.size());
        Vector relations = ((RelationType) types.get(0)).getRelations();
        // The top-level relation with id 1 lies outside any relation-type, so only relations 8 and
        // 9 belong to type 2.
        assertEquals(2, relations.size());
        IndexRange first = (IndexRange) relations.get(0);
        assertEquals(8, first.getId());
        assertEquals(5, first.getEntry1Id());
        assertEquals(6, first.getEntry2Id());
        assertEquals(2, first.getTypeId());
        // "04-03-07 09:05:02" is read with year first: 2004, March, day 7, 09:05:02.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(first.getTimestamp());
        assertEquals(2004, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
        assertEquals(7, calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(2, calendar.get(Calendar.SECOND));
        // An unparseable timestamp such as "yesterday" leaves the timestamp null instead of
        // failing the load.
        assertNull(((IndexRange) relations.get(1)).getTimestamp());
    }
}
