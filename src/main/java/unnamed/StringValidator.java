package unnamed;

/**
 * Abstract class to be used for filtering results.
 */
abstract public class StringValidator implements EntryFilter {
	/**
	 * Non-Strings, including null, are always rejected.
	 */
	public boolean isValid(Object x) {
		if (x instanceof String) {
			return isValidString((String) x);
		} else {
			return false;
		}
	}
	
	abstract public boolean isValidString(String line);
}
