/*
 * Runs one sequence of database jobs against each JDBC backend: runJobs opens a VelleRoDatabase on
 * the given driver and URL, creates two child groups, an entry in each, a relation between them
 * and a card for it, then disconnects and reopens through a second instance to check that the data
 * was stored. The HSQLDB case keeps its file under the JUnit temp directory. The MySQL case runs
 * only when VELLERO_MYSQL_URL is set and drops the six listed tables before the jobs run.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs on the other databases: schema, the first user and groups, an entry pair, its relation
 * and a card, through VelleRoDatabase with the settings AppMain gives it.
 */
class DatabaseTest {
    @TempDir
    File dir;

    /**
     * Puts the same value in both username and password on the primary source before handing the
     * database to TestSupport.prepare; for HSQLDB both are null.
     */
    private VelleRoDatabase open(String driver, String url, String user) {
        VelleRoDatabase database = new VelleRoDatabase();
        TextQuad source = database.getPrimarySource();
        source.setDriver(driver);
        source.setUrl(url);
        source.setUsername(user);
        source.setPassword(user);
        return TestSupport.prepare(database);
    }

    private void runJobs(String driver, String url, String user) {
        VelleRoDatabase database = open(driver, url, user);
        assertTrue(database.getCurrentUserId() > 0);
        CategoryGroup group1 = TestSupport.child(database, "group 1");
        CategoryGroup group2 = TestSupport.child(database, "group 2");
        IndexRange relation = database.createRelation(database.addEntry(group1, "it's"), database.addEntry(group2, "es"), 1);
        assertNotNull(relation);
        RelationRecord card = database.createCardForRelation(relation);
        assertNotNull(card);
        // With only one card between the two groups, picking the card after it gives back that
        // same card.
        assertSame(card, database.pickNextCard(card, group1, group2, -2, true));
        database.setConnected(false);
        // a closed database connects again on its next use
        assertNotNull(database.addEntry(group2, "otra"));
        database.setConnected(false);

        // A fresh instance on the same URL can only see what the first one wrote to the store.
        VelleRoDatabase again = open(driver, url, user);
        // Only the two groups were created under the root; "otra" is an entry, not a group.
        assertEquals(2, again.getCurrentUserRootGroup().getChildGroups().length);
        CategoryGroup reloaded = TestSupport.child(again, "group 1");
        CardEntry entry = again.findEntry(reloaded, "it's");
        assertNotNull(entry);
        IndexRange[] relations = again.getRelations(entry);
        assertEquals(1, relations.length);
        again.loadCards(again.getCurrentUserId());
        // Position 1, where a new card shows position 0, shows the card state changed by the
        // earlier pickNextCard call was saved.
        assertEquals(1, again.getCardForRelation(relations[0]).getPosition());
        again.setConnected(false);
    }

    @Test
    void hsqldb() {
        // sql.syntax_mys=true turns on HSQLDB's MySQL syntax mode.
        runJobs("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:file:" + new File(dir, "db/vellero").getAbsolutePath() + ";sql.syntax_mys=true", null);
    }

    @Test
    void mysql() throws Exception {
        String url = System.getenv("VELLERO_MYSQL_URL");
        // Without the variable the test is skipped rather than failed.
        Assumptions.assumeTrue(url != null, "VELLERO_MYSQL_URL names no database");
        Connection c = java.sql.DriverManager.getConnection(url, "vellero", "vellero");
        String[] tables = {"entry", "entry_relation", "relation_type", "xcard", "xgroup", "xuser"};
        for (int i = 0; i < tables.length; i++)
            c.createStatement().executeUpdate("DROP TABLE IF EXISTS " + tables[i]);
        c.close();
        runJobs("com.mysql.cj.jdbc.Driver", url, "vellero");
    }
}
