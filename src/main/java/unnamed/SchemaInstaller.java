package unnamed;

import java.sql.Connection;

/**
 * Creates the tables of the given schema sources on a connection.
 */
public interface SchemaInstaller {
	public void initialize(Connection connection);
	public boolean createTables(SchemaSource[] sources);
}
