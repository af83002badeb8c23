/*
 * Supplies HSQLDB-specific SQL: a quoted timestamp literal from a Calendar, the query for the last
 * generated identity, and a new schema installer on each call.
 */
package unnamed;

import java.util.Calendar;

public class HsqldbDialect extends SqlDialect
{
    public String formatCalendar(Calendar cal)
    {
        StringBuffer result = new StringBuffer();
        // Builds a quoted literal of year, month and day, then hour, minute and second, each
        // passed through padNumber with width 4 or 2; Calendar.MONTH counts from 0, hence the + 1,
        // and milliseconds are left out.
        result.append("'")
            .append(padNumber(cal.get(Calendar.YEAR), 4))
            .append("-")
            .append(padNumber(cal.get(Calendar.MONTH) + 1, 2))
            .append("-")
            .append(padNumber(cal.get(Calendar.DAY_OF_MONTH), 2))
            .append(" ")
            .append(padNumber(cal.get(Calendar.HOUR_OF_DAY), 2))
            .append(":")
            .append(padNumber(cal.get(Calendar.MINUTE), 2))
            .append(":")
            .append(padNumber(cal.get(Calendar.SECOND), 2))
            .append("'");
        
        return result.toString();
    }
    
    public String getIdentityQuery()
    {
        return "CALL IDENTITY()";
    }
    
    public SchemaInstaller getSchemaInstaller()
    {
        return new ColumnSqlBuilder("", "");
    }
}
