package unnamed;

import java.util.Date;

/**
 * Plain holder with one Date and two Strings, all null until set.
 */
public class Record {
	private String date;
	private String label;
	private Date value;
	
	public Record() {
	}

	/**
	 * Returns the value.
	 * @return Date
	 */
	public Date getDate() {
		// Returns whatever setDate stored.
		return value;
	}

	/**
	 * Returns the date.
	 * @return String
	 */
	public String getLabel() {
		// Holds what setLabel stored, kept in the field named date.
		return date;
	}

	/**
	 * Returns the label.
	 * @return String
	 */
	public String getValue() {
		// Holds what setValue stored, kept in the field named label.
		return label;
	}

	/**
	 * Sets the value.
	 * @param value The value to set
	 */
	public void setDate(Date value) {
		this.value = value;
	}

	/**
	 * Sets the date.
	 * @param date The date to set
	 */
	public void setLabel(String date) {
		this.date = date;
	}

	/**
	 * Sets the label.
	 * @param label The label to set
	 */
	public void setValue(String label) {
		this.label = label;
	}

}
