/*
 * Base for operations run under progress: run stores the monitor, calls execute, and wraps any
 * exception other than InterruptedException in InvocationTargetException. A cancel seen after
 * execute becomes InterruptedException. checkCancelled lets execute poll the same monitor and
 * works only after run has set it.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public abstract class MonitoredRunnable implements IRunnableWithProgress {
	private IProgressMonitor monitor;
	public MonitoredRunnable() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		try {
			execute(monitor);
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			throw new InvocationTargetException(e);
		}
		// done is reached only after execute finishes normally without a cancel.
		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}
		monitor.done();
	}

	public abstract void execute(IProgressMonitor monitor) throws Exception;
	
	public void checkCancelled() throws InterruptedException {
		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}
	}
}
