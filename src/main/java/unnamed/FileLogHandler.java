/*
 * A logging handler that appends each accepted record to the file at path, opening and closing the
 * file for every record, so close() and flush() have nothing to release.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class FileLogHandler extends Handler
{
    private String path;

    public FileLogHandler(String path)
    {
        this.path = path;
    }
    
    public void close() throws SecurityException
    {
    }

    public void flush()
    {
    }

    public void publish(LogRecord record)
    {
        Level logLevel = getLevel();
        // A record below the handler's level is dropped; a null level lets every record through.
        if (logLevel != null && logLevel.intValue() > record.getLevel().intValue())
        {
            return;
        }
        
        String message;
        Formatter formatter = getFormatter();
        if (formatter != null)
        {
            message = formatter.format(record);
        } else {
            message = record.toString();
        }
        
        try
        {
	        File file = new File(path);
	        FileOutputStream out = new FileOutputStream(file, true);
	        PrintWriter writer = new PrintWriter(out);
	        // Splitting on CR and LF writes each line with the platform line separator and drops
	        // empty lines, because StringTokenizer skips empty tokens.
	        StringTokenizer tokenizer = new StringTokenizer(message, "\r\n");
	        
	        while (tokenizer.hasMoreElements())
	        {
                writer.println(tokenizer.nextToken());
            }
	        writer.flush();
	        out.close();
        } catch (FileNotFoundException e)
        {
            // logging failures are ignored
        } catch (IOException e)
        {
            // logging failures are ignored
        }
    }
}
