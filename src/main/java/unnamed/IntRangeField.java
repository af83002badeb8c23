/*
 * Integer property whose height is set to the character count of the longer bound: 0 and 1000 give
 * 4, and -10 counts its sign, giving 3.
 */
package unnamed;

public class IntRangeField extends BaseProperty {
	public IntRangeField(
			String id, 
			String label, 
			Object value, 
			int minNumber, int maxNumber
	) {
		super(id, label, value, int.class, 2);
		String min = Integer.toString(minNumber);
		String max = Integer.toString(maxNumber);
		int width = Math.max(min.length(), max.length());
		setHeight(width);
	}

}
