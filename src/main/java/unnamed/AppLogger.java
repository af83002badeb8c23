package unnamed;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for obtaining application logger and
 * logging common messages.
 */
public class AppLogger {
  private static Logger logger;

  /**
   * Builds the logger on the first call and returns the same instance afterwards.
   */
  public static Logger getLogger() {
    if (logger == null) {
      // create anonymous logger and do not use parent handlers
      logger = Logger.getAnonymousLogger();
      // Keeps records away from the root logger's handlers, which would otherwise print each
      // message to the console a second time.
      logger.setUseParentHandlers (false);
      logger.setLevel (Level.INFO);
      // create formatter shared by both handlers
      TimestampFormatter2 formatter = new TimestampFormatter2();
      // add file handler to log errors to a file
      Handler fileHandler = new FileLogHandler ("./errors.log");
      fileHandler.setFormatter (formatter);
      // Only SEVERE records are written to the file. The console gets everything the logger's INFO
      // level lets through.
      fileHandler.setLevel (Level.SEVERE);
      logger.addHandler (fileHandler);
      // add standard console handler
      Handler consoleHandler = new ConsoleHandler();
      consoleHandler.setFormatter (formatter);
      logger.addHandler (consoleHandler);
    }      
    return logger;
  }

  public static void logError (String message) {
    getLogger().severe (message);
  }

  public static void logErrorWithCause (String message, Throwable cause) {
    if (cause != null) {
      // Adds the exception class and message, e.g. "save failed (java.io.IOException: disk full)".
      message = message + " (" + cause.getClass().getName() + ": " + cause.getMessage() + ")";
    }
    getLogger().severe (message);
  }

  public static void logInfo (String message) {
    getLogger().info (message);
  }

  public static void logFine (String message) {
    // FINE is below the logger's INFO level, so these messages are dropped unless the level is
    // lowered.
    getLogger().fine (message);
  }
}
