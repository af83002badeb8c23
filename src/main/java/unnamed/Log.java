package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging facade over one anonymous logger, built on first use. It writes SEVERE records to
 * the log file and also writes to the console.
 */
public class Log {

  private static Logger logger;

  private static ToggleFileLogHandler fileHandler;

  private static String logFile = "./errors.log";

  public static Logger getLogger() {
    // Everything here runs only on the first call. A later setLogFile therefore has no effect on
    // the file handler that already exists.
    if (logger == null) {
      logger = Logger.getAnonymousLogger();
      // Parent handlers are cut off so each record goes only to the two handlers added below.
      logger.setUseParentHandlers(false);
      // With the logger at INFO, the logFine calls are dropped unless the level is lowered later.
      logger.setLevel(Level.INFO);
      LogFormatter formatter = new LogFormatter();
      fileHandler = new ToggleFileLogHandler(logFile);
      fileHandler.setFormatter(formatter);
      // Only SEVERE records reach the file. Warnings and info go to the console only.
      fileHandler.setLevel(Level.SEVERE);
      logger.addHandler(fileHandler);
      Handler consoleHandler = new ConsoleHandler();
      consoleHandler.setFormatter(formatter);
      logger.addHandler(consoleHandler);
    }
    return logger;
  }

  /**
   * Appends the exception class and message. For example, "load" with an IOException("x") becomes
   * "load (java.io.IOException: x)". A null exception leaves the message as it is.
   */
  private static String formatMessage(String message, Throwable exception) {
    if (exception == null) {
      return message;
    }
    // Reflection wraps the real failure, so the target exception is reported instead of the
    // wrapper.
    if (exception instanceof java.lang.reflect.InvocationTargetException) {
      Throwable wrapped =
        ((java.lang.reflect.InvocationTargetException) exception)
        .getTargetException();
      return message
        + " ([InvocationTargetException]:"
        + wrapped.getClass().getName()
        + ": "
        + wrapped.getMessage()
        + ")";
    }
    return message + " (" + exception.getClass().getName() + ": "
      + exception.getMessage() + ")";
  }

  /**
   * Log a SEVERE message.
   */
  public static void logSevere(String message) {
    getLogger().severe(message);
  }

  /**
   * Log a SEVERE message and an exception.
   */
  public static void logSevereException(String message, Throwable exception) {
    getLogger().severe(formatMessage(message, exception));
  }

  /**
   * Log a WARNING message.
   */
  public static void logWarning(String message) {
    getLogger().warning(message);
  }

  /**
   * Log a WARNING message with an exception.
   */
  public static void logWarningException(String message, Throwable exception) {
    getLogger().warning(formatMessage(message, exception));
  }

  /**
   * Log an INFO message.
   */
  public static void logInfo(String message) {
    getLogger().info(message);
  }

  /**
   * Log a FINE message.
   */
  public static void logFine(String message) {
    getLogger().fine(message);
  }

  /**
   * Log a FINE message with an exception.
   */
  public static void logFineException(String message, Throwable exception) {
    getLogger().fine(formatMessage(message, exception));
  }

  /**
   * Set the name of the file to which log data should be written.
   *
   *@param filename the name of the file.
   */
  public static void setLogFile(String filename) {
    Log.logFile = filename;
  }

  public static ToggleFileLogHandler getFileHandler() {
    return fileHandler;
  }

}
