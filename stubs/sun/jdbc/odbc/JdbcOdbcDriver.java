package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Stand-in for the JDBC-ODBC bridge with the Microsoft Access ODBC driver, which are not to be
 * had here: takes "jdbc:odbc:" URLs and opens the Access file named by DBQ= through UCanAccess.
 * A bare data source name is refused, as a driver manager without that data source does.
 */
public class JdbcOdbcDriver implements Driver {
	private static final String PREFIX = "jdbc:odbc:";

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String file = null;
		StringTokenizer tokens = new StringTokenizer(url.substring(PREFIX.length()), ";");
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken().trim();
			if (token.toUpperCase().startsWith("DBQ="))
				file = token.substring(4).trim();
		}
		if (file == null)
			throw new SQLException("[Microsoft][ODBC Driver Manager] Data source name not found and no default driver specified", "IM002");
		try {
			Class.forName("net.ucanaccess.jdbc.UcanaccessDriver");
		} catch (ClassNotFoundException e) {
			throw new SQLException("UCanAccess not found", "IM003", e);
		}
		return DriverManager.getConnection("jdbc:ucanaccess://" + file, info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
