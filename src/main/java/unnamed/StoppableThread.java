package unnamed;

/**
 * Simple thread that can be stopped by clearing the active state check.
 */
public class StoppableThread extends Thread {
  /**
   * Should be checked in the loop, or if calling into a system function,
   * interrupt() can be called to force the thread to resume its run method.
   */
	public volatile boolean active = false;
   
	/**
	 * Called by the thread itself to determine whether it is still running.
	 *
	 * @return value of the active flag.
	 */
	public boolean isActive() {
	  return active;
	}
	
	/**
	 * Start the thread by setting its running state flag and interrupting it.
	 * Clearing the flag through this method is refused with an exception.
	 *
	 * @param active true if the thread should be run.
	 */
	public void setActive (boolean active) {
		// Setting the value it already has does nothing, so a repeated setActive(true) does not
		// interrupt again.
		if (this.active == active) {
			return;
		}
		if (!active) {
			// Only the change from inactive to active is accepted. Clearing through this method
			// always throws.
			throw new IllegalArgumentException ("a terminating thread cannot be started again.");
		}
		this.active = active;
		// The interrupt wakes the thread from sleep or wait so it rechecks the flag.
		interrupt();
	}
}
