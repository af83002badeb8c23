package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionManager implements ValueHolder {

  private int connectionDepth = 0;

  private Connection connection;

  private TextQuad settings;

  /**
   * Loads the driver class named by getDriver, then connects to the URL from getUrl.
   */
  public Connection openConnection(TextQuad settings)
    throws ClassNotFoundException, SQLException {
    Class.forName(settings.getDriver());
    Connection result = null;
    String url = settings.getUrl();
    String username = settings.getUsername();
    String password = settings.getPassword();
    // Credentials are passed only for a non-empty user name. A null password is sent as "".
    if (username != null && username.length() > 0) {
      if (password == null) {
        password = "";
      }
      result = DriverManager.getConnection(url, username, password);
    } else {
      result = DriverManager.getConnection(url);
    }
    return result;
  }

  /**
   * Reuses the cached connection, opening it on first use. Each call raises connectionDepth, and
   * each close lowers it.
   */
  public Connection getConnection()
    throws ClassNotFoundException, SQLException {
    ++connectionDepth;
    Connection connection = this.connection;
    if (connection == null) {
      try {
        connection = openConnection(settings);
        this.connection = connection;
      } finally {
        // Opening failed, so the increment above is undone before the exception propagates.
        if (connection == null) {
          --connectionDepth;
        }
      }
    }
    return connection;
  }

  /**
   * Closes the connection once connectionDepth is back to zero.
   */
  public void close() {
    if (connectionDepth > 0) {
      --connectionDepth;
    }
    if (connectionDepth == 0 && connection != null) {
      try {
        connection.close();
      } catch (SQLException x) {
        x.printStackTrace();
      }
      connection = null;
    }
  }

  public TextQuad getSettings() {
    return settings;
  }

  public void setSettings(TextQuad settings) {
    this.settings = settings;
  }

}
