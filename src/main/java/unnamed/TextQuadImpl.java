package unnamed;

/**
 * Plain holder for the four TextQuad strings. Every field starts null and setters accept any value
 * unchecked.
 */
public class TextQuadImpl implements TextQuad {
	private String note;
	private String title;
	private String code;
	private String source;
	
	public TextQuadImpl() {
	}
	
	/**
	 * Returns the title.
	 * @return String
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Returns the note.
	 * @return String
	 */
	public String getNote() {
		return note;
	}
	
	/**
	 * Returns the source.
	 * @return String
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Returns the code.
	 * @return String
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Sets the title.
	 * @param title The title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Sets the note.
	 * @param note The note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}
	
	/**
	 * Sets the source.
	 * @param source The source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Sets the code.
	 * @param code The code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}
	
}
