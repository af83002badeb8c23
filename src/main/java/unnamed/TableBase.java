package unnamed;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Schema installer of the Access dialect: creates the tables that the database lacks. Subclasses
 * change the column types and the column SQL of other databases.
 */
public class TableBase implements SchemaInstaller {
    private Connection connection;

    /**
     * Both dialects pass empty names.
     */
    public TableBase(String tableName, String name) {
    }

    public void initialize(Connection connection) {
        this.connection = connection;
    }

    /**
     * Creates every table named by a source that does not exist yet. Returns false when a table
     * cannot be created.
     */
    public boolean createTables(SchemaSource[] sources) {
        for (int i = 0; i < sources.length; i++) {
            String[] names = sources[i].getNames();
            for (int j = 0; j < names.length; j++) {
                if (!tableExists(names[j]) && !createTable(names[j], sources[i].getDefinitions(names[j]))) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean tableExists(String name) {
        try {
            Statement s = connection.createStatement();
            try {
                s.executeQuery("SELECT * FROM " + name + " WHERE 1=0").close();
                return true;
            } finally {
                s.close();
            }
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean createTable(String name, Property[] columns) {
        Vector arguments = new Vector();
        String sql = "CREATE TABLE " + name + " (";
        for (int i = 0; i < columns.length; i++) {
            sql += (i > 0 ? ", " : "") + columnDefinition(columns[i], null, arguments);
        }
        sql += ")";
        Log.logInfo("creating table: " + sql);
        try {
            Statement s = connection.createStatement();
            try {
                s.executeUpdate(sql);
            } finally {
                s.close();
            }
            return true;
        } catch (SQLException e) {
            Log.logSevereException("create table " + name, e);
            return false;
        }
    }

    public ColumnDefinition createColumnType() {
        return new ColumnDefinition();
    }

    /**
     * Maps the width code of the property to a column type: 1 text sized by the height, 6 memo,
     * 2 int, 3 double, 4 decimal, 5 datetime.
     */
    public ColumnDefinition getColumn(Property param) {
        ColumnDefinition column = createColumnType();
        switch (param.getWidth()) {
        case 1:
            column.setNormalizedType("TEXT");
            column.setSize(param.getHeight());
            break;
        case 2:
            column.setNormalizedType("INT");
            break;
        case 3:
            column.setNormalizedType("DOUBLE");
            break;
        case 4:
            column.setNormalizedType("DECIMAL");
            break;
        case 5:
            column.setNormalizedType("DATETIME");
            break;
        default:
            column.setNormalizedType("MEMO");
        }
        return column;
    }

    /**
     * Formats one column of CREATE TABLE, e.g. "name VARCHAR(50)"; the key column reads "id
     * COUNTER PRIMARY KEY".
     */
    public String columnDefinition(Property param, ColumnDefinition col, Vector arguments) {
        if (param.isModified()) {
            return param.getDescription() + " COUNTER PRIMARY KEY";
        }
        if (col == null) {
            col = getColumn(param);
        }
        return param.getDescription() + " " + col.getSqlType() + (col.isRequired() ? " NOT NULL" : "");
    }
}
