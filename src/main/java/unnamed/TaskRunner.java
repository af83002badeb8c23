/*
 * Runs a cancellable task under a progress monitor. It begins a task of unknown length with the
 * given name, gives the job a cancel check tied to the monitor, and then starts the job. The check
 * is set before start, so the job can poll it from the beginning.
 */
package unnamed;

import org.eclipse.core.runtime.IProgressMonitor;

public class TaskRunner extends MonitoredRunnable {
	private CancellableTask job;
	private String taskName;

	public TaskRunner(CancellableTask job, String taskName) {
		this.job = job;
		this.taskName = taskName;
	}
	/* (non-Javadoc)
	 * @see unnamed.MonitoredRunnable#execute(IProgressMonitor)
	 */
	public void execute(IProgressMonitor monitor) throws Exception {
		monitor.beginTask(taskName, IProgressMonitor.UNKNOWN);
		job.setCanceller(new MonitorCancelCheck(monitor));
		job.start();
	}

}
