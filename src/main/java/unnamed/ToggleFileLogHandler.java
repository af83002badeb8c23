/*
 * A logging handler that appends each accepted record to the file at path, opening and closing the
 * file for every record, and that can be switched off at run time through setEnabled.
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

public class ToggleFileLogHandler extends Handler
{
    private String path;
    /**
     * Starts true; while it is false, each record is dropped before it is formatted.
     */
    private boolean enabled;

    public ToggleFileLogHandler(String path)
    {
        this.path = path;
        enabled = true;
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
        if (!enabled)
        {
            return;
        }
        // Records below the handler's level are dropped; a null level accepts them all.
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
        
        FileOutputStream out = null;
        try
        {
	        File file = new File(path);
	        out = new FileOutputStream(file, true);
	        PrintWriter writer = new PrintWriter(out);
	        // Each non-empty line of the formatted message is written on its own line, because
	        // StringTokenizer drops empty lines between CR and LF.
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

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
