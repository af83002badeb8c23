package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Holds the settings of one database source and the connection opened from them.
 */
public interface ValueHolder {
	public TextQuad getSettings();
	public void setSettings(TextQuad settings);
	public Connection getConnection() throws ClassNotFoundException, SQLException;
	public void close();
}
