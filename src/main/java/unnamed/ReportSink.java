/*
 * Callback that receives one text message per call to report.
 */
package unnamed;

public interface ReportSink {
	public void report(String msg);
}
