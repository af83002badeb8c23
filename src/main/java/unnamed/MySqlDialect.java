package unnamed;

import java.util.Vector;

/**
 * Schema installer of the MySQL dialect: the key column is AUTO_INCREMENT.
 */
public class MySqlDialect extends TableBase {
    public MySqlDialect(String tableName, String name) {
        super(tableName, name);
    }

    public String columnDefinition(Property param, ColumnDefinition col, Vector arguments) {
        if (param.isModified()) {
            return param.getDescription() + " INT NOT NULL AUTO_INCREMENT PRIMARY KEY";
        }
        return super.columnDefinition(param, col, arguments);
    }
}
