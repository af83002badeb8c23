package unnamed;

/**
 * Stub implementation of a ReportSink usable with operations that do not have
 * a visual component.
 */
public class StatusReporter implements ReportSink {
  /**
   * Implements ReportSink.
   */
  public void report (String message) {
    // Goes through setStatus so that subclasses overriding it receive every report.
    setStatus (message);
  }

  /**
   * Status is ignored.
   */
  public void setStatus (String status) {
  }
}
