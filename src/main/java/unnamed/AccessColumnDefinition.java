/*
 * Maps column types to Access names after the base normalization, so "memo" ends as LONGTEXT and
 * "int" as INT.
 */
package unnamed;

/**
 * Data class for representing a database column.
 */
public class AccessColumnDefinition extends ColumnDefinition {
  public void setNormalizedType (String type) {
  	super.setNormalizedType (type.toUpperCase());
  	String normalizedType = getType();
  	if (normalizedType.equals ("INTEGER")) {
  		setType ("INT");
  	}
  	if (normalizedType.equals ("LONGCHAR")) {
  		setType ("LONGTEXT");
  	}  		
  }
  
  public String getSqlType() {
  	// Size -1 makes the base class omit the "(size)" suffix, and it also overwrites the stored
  	// size.
  	if (getType().equals ("LONGTEXT")) {
  		setSize (-1);
  	}
  	return super.getSqlType();
  }
}
