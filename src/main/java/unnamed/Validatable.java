package unnamed;

/**
 * Interface of an object that can be validated.
 */
public interface Validatable {
	/**
	 * Return true if object is valid, false if it is not valid.
	 */
	public boolean isValid();
}
