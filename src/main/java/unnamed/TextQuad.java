package unnamed;

/**
 * Four independent text properties. Implementations decide whether null or empty values are
 * accepted.
 */
public interface TextQuad {
	/**
	 * Returns the title.
	 * @return String
	 */
	public abstract String getTitle();
	
	/**
	 * Returns the note.
	 * @return String
	 */
	public abstract String getNote();
		
	/**
	 * Returns the source.
	 * @return String
	 */
	public abstract String getSource();

	/**
	 * Returns the code.
	 * @return String
	 */
	public abstract String getCode();
	
	/**
	 * Sets the title.
	 * @param title The title to set
	 */
	public abstract void setTitle(String title);
	/**
	 * Sets the note.
	 * @param note The note to set
	 */
	public abstract void setNote(String note);
	
	/**
	 * Sets the source.
	 * @param source The source to set
	 */
	public abstract void setSource(String source);

	/**
	 * Sets the code.
	 * @param code The code to set
	 */
	public abstract void setCode(String code);
	
}
