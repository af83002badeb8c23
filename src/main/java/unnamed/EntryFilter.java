package unnamed;

/**
 * Tells whether a value passes the filter.
 */
public interface EntryFilter {
	public boolean isValid(Object x);
}
