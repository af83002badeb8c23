/*
 * Formats a log record as one line: local date and time with milliseconds, a level name padded to
 * five characters, and the raw message text, without parameter substitution.
 */
package unnamed;

import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class TimestampFormatter2 extends Formatter
{
    /**
     * Format the given LogRecord.
     * @param record the log record to be formatted.
     * @return a formatted log record
     */
    public String format(LogRecord record)
    {
        StringBuffer buf = new StringBuffer();
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(record.getMillis());
        
        String logLevel;
        // SEVERE and WARNING get the shorter names ERROR and WARN; other levels keep their own
        // names, such as INFO or FINE.
        if (record.getLevel().equals(Level.SEVERE))
        {
            logLevel = "ERROR";
        } else if (record.getLevel().equals(Level.WARNING))
        {
            logLevel = "WARN";
        } else {
            logLevel = record.getLevel().toString();
        }
        
        // The year is not padded, while milliseconds are padded to four digits, so 45 ms appears
        // as 0045.
        buf.append(cal.get(Calendar.YEAR))
            .append("-")
            .append(zeroPad(cal.get(Calendar.MONTH) + 1, 2))
            .append("-")
            .append(zeroPad(cal.get(Calendar.DAY_OF_MONTH), 2))
            .append(" ")
            .append(zeroPad(cal.get(Calendar.HOUR_OF_DAY), 2))
            .append(":")
            .append(zeroPad(cal.get(Calendar.MINUTE), 2))
            .append(":")
            .append(zeroPad(cal.get(Calendar.SECOND), 2))
            .append(".")
            .append(zeroPad(cal.get(Calendar.MILLISECOND), 4))
            .append(" ")
            .append(padRight(logLevel, 5))
            .append(" ")
            .append(record.getMessage())
            .append("\n");
        
        return buf.toString();
    }
    
    /**
     * Adds trailing spaces up to maxLen and never truncates, so WARN becomes "WARN " while FINEST
     * stays at six characters.
     */
    private String padRight(String str, int maxLen)
	{
		String result = str;
		while (result.length() < maxLen)
		{
			result += " ";
		}
		
		return result;
	}
    
    /**
     * Prefixes zeros up to maxLen; for example 7 with length 2 gives 07, and longer numbers are
     * kept whole.
     */
    private String zeroPad(int number, int maxLen)
	{
		String result = "" + number;
		while (result.length() < maxLen)
		{
			result = "0" + result;
		}
		
		return result;
	}

}
