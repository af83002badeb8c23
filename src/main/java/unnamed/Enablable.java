package unnamed;

/**
 * Interface that allows something to be enabled based on condition.
 */
public interface Enablable {
	/**
	 * Each implementation decides what enabled and disabled mean for it.
	 */
	void setEnabled (boolean enabled);
}
