package unnamed;

import java.util.Vector;

public class ColumnSqlBuilder extends TableBase {
    public ColumnSqlBuilder(String tableName, String name) {
        super(tableName, name);
    }

    /**
     *  Creates the column type used by this builder.
     */
    public ColumnDefinition createColumnType() {
        return new UpperCaseSqlType();
    }

    /**
     *  Returns the column type of the property; a modified property becomes
     *  a required auto-increment INT column.
     */
    public ColumnDefinition getColumn(Property param) {
        // A modified property becomes the key column: a 4-byte INT, auto-increment, not null.
        if (param.isModified()) {
            ColumnDefinition column = createColumnType();

            column.setNormalizedType("INT");
            column.setAutoIncrement(true);
            column.setRequired(true);
            column.setSize(4);

            return column;
        }

        ColumnDefinition column = super.getColumn(param);

        // Width 2 is stored with size 4.
        if (param.getWidth() == 2) {
            column.setSize(4);
        }

        return column;
    }

    /**
     *  Formats the column definition of the property.
     */
    public String columnDefinition(Property param, ColumnDefinition col, Vector arguments) {
        // With no column given, it is derived from the property.
        if (col == null) {
            col = getColumn(param);
        }

        boolean notNull = col.isRequired();
        boolean autoIncrement = col.isAutoIncrement();
        String name = param.getDescription();
        String sb;

        // Identity columns omit type and NOT NULL, e.g. "id IDENTITY PRIMARY KEY". Others read
        // "name <type> NOT NULL". PRIMARY KEY is added only for modified properties.
        if (autoIncrement) {
            sb = name + " IDENTITY";
            if (param.isModified()) {
                sb += " PRIMARY KEY";
            }
        } else {
            sb = name + " " + col.getSqlType();
            if (notNull) {
                sb += " NOT NULL";
            }
        }

        return sb;
    }

    /**
     * The name appears twice, old then new, e.g. "CHANGE id id IDENTITY PRIMARY KEY".
     */
    public String changeColumnClause(Property param, ColumnDefinition col) {
        Vector arguments = new Vector();
        String name = param.getDescription();
        StringBuffer sb = new StringBuffer();

        sb.append("CHANGE ");
        sb.append(name);
        sb.append(" ");
        sb.append(columnDefinition(param, col, arguments));

        return sb.toString();
    }

}
