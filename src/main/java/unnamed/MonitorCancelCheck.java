/*
 * Turns a progress monitor into a Validatable that stays valid until the monitor is cancelled, so
 * a task polling isValid can stop.
 */
package unnamed;

import org.eclipse.core.runtime.IProgressMonitor;

public class MonitorCancelCheck implements Validatable {
	private IProgressMonitor monitor;

	public MonitorCancelCheck(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	/* (non-Javadoc)
	 * @see unnamed.Validatable#isValid()
	 */
	public boolean isValid() {
		return !monitor.isCanceled();
	}

}
