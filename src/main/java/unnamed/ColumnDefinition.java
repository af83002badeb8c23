package unnamed;

/**
 * Data class for representing a database column.
 */
public class ColumnDefinition {
  private String type;
  private int size;
  private boolean required;
  private boolean autoIncrement;
  
  /**
   * Create column definition.
   */
  public ColumnDefinition() {
  }
  
  /**
   * Return normalized type of the column.
   *
   * @return normalized type of the column, e.g. "VARCHAR", "LONGCHAR", etc.
   */
  public String getType() {
    return type;
  }
  
  /**
   * Return SQL type of the column including its size.
   *
   * @return SQL type of the column, e.g. "VARCHAR(255)", "LONGCHAR", etc.
   */
  public String getSqlType() {
  	// use type as is for LONGCHAR columns
    String sqlType = getType();
    // LONGCHAR is never given a size. A null type throws NullPointerException.
    if (sqlType.equals ("LONGCHAR")) {
      return sqlType;
    }
    int size = getSize();
    // Size 0 or less adds no suffix. VARCHAR with size 255 gives "VARCHAR(255)".
    if (size > 0) {      
	    sqlType += "(" + size + ")";
    }
    return sqlType;
  }
  
  /**
   * Return maximum size of the column type. Is 0 if size not specified.
   *
   * @return maximum size of the column.
   */
  public int getSize() {
    return size;
  }
  
  /**
   * Set type of the column, mapping it to its normalized name.
   *
   * @param type type, e.g. "TEXT", "INT", "MEMO", etc.
   */
  public void setNormalizedType (String type) {
    // Matching is case-sensitive, and types not listed are stored unchanged.
    if (type.equals ("INT")) {
    	type = "INTEGER";
    }
    if (type.equals ("TEXT")) {
      type = "VARCHAR";
    }
    if (type.equals ("MEMO")) {
    	type = "LONGCHAR";
    	// MEMO columns get the largest int as size. An explicit size set earlier is overwritten.
    	setSize (Integer.MAX_VALUE); // set maximum size for normalized type
    }
    this.type = type;
  }

  /**
   * Set type of the column.
   *
   * @param type type, e.g. "VARCHAR", "LONGCHAR", etc.
   */
  public void setType (String type) {
    this.type = type;
  }
  
  /**
   * Set maximum size of the column type.
   *
   * @param size maximum size, e.g. 255 for varchar(255).
   */
  public void setSize (int size) {
    this.size = size;
  }

  /**
   * Compare types and sizes of two columns and return true if matching.
   *
   * @param column column to compare with.
   * @return true if types and sizes match.
   */
  public boolean isCompatible (ColumnDefinition column) {
    // Types are compared case-sensitively, so "varchar" and "VARCHAR" differ.
    if (!getType().equals (column.getType())) {
      return false;
    }	
    int size1 = getSize();
    int size2 = column.getSize();
    // A size of 0 or less on either side matches any size. VARCHAR(255) matches an unsized VARCHAR
    // but not VARCHAR(100).
    if (size1 > 0 && size2 > 0 && size1 != size2) {
      return false;
    }
    return true;
  }

	/** 
	 * Return true if column must be included in table.
	 *
	 * @return true if column must be included in table.
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * Specify whether column must be included or not.
	 */
	public void setRequired (boolean required) {
		this.required = required;
	}

	/** 
	 * Return true if column is auto increment column.
	 *
	 * @return true if column is auto-increment.
	 */
	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	/**
	 * Specify whether column is auto increment or not.
	 */
	public void setAutoIncrement (boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}
}
