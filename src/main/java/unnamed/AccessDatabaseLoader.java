package unnamed;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Loads a word list from an Access database file through the JDBC-ODBC bridge.
 */
public class AccessDatabaseLoader extends CancellableTask {
  private File databaseFile;
  private Connection connection;
  private WordList wordList;
  
  public AccessDatabaseLoader (File databaseFile) {
    this.databaseFile = databaseFile;
  }
  
  public void execute() throws Exception {
    String jdbcDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
    String driverDescriptor = 
    "jdbc:odbc:"
    + "DRIVER=Microsoft Access Driver (*.mdb); DBQ=" + databaseFile.getAbsolutePath()
    + "; UserCommitSync=Yes;"
    + " Threads=3;"
    + " SafeTransactions=0;"
    + " PageTimeout=5;"
    + " MaxScanRows=8;"
    + " MaxBufferSize=2048;"
    + " DriverId=281;"
    + " DefaultDir=.";
    Class.forName (jdbcDriver);
    connection = DriverManager.getConnection (driverDescriptor);

    try {
      // create word list and load its entries from the database file
      wordList = new WordList();
      Statement statement = connection.createStatement();
      // Columns 1 and 2 of table VOC become each record's label and value. Their names are kept as
      // the column headings.
      ResultSet resultSet = statement.executeQuery ("SELECT * FROM VOC");
      ResultSetMetaData metaData = resultSet.getMetaData();
      wordList.setFirstColumn (metaData.getColumnName (1));
      wordList.setSecondColumn (metaData.getColumnName (2));
      // advance to next record in the word file - this method returns false
      // if no record is found and throws an exception on error.
      while (resultSet.next()) {
      	// Checked once per row so a cancel takes effect mid-load. The finally block still closes
      	// the connection.
      	checkCancelled();
        Record entry = new Record();
        entry.setLabel (resultSet.getString (1));
        entry.setValue (resultSet.getString (2));
        // set date only if found
        try {
           // The EDITED column is optional. When reading it fails, the record simply has no date.
           entry.setDate (resultSet.getTimestamp ("EDITED"));
        } catch (SQLException ignored) {
        }
        wordList.addEntry (entry);
      }
    } finally {
      // Closing the connection also ends the statement and result set opened on it.
      connection.close();
    }
  }
  
  /**
   * Null before execute runs. After an error or cancel mid-load it holds the rows read so far.
   */
  public WordList getWordList() {
    return wordList;
  }
}
