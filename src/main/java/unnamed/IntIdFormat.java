/*
 * Transfers a group as its int id. Writing a CategoryGroup writes its id and any other object
 * writes -1. Reading returns the int as an Integer, so the receiver gets an id, not the group.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IntIdFormat extends StreamFormat {
	private static StreamFormat instance = new IntIdFormat();
	public static StreamFormat getInstance() {
		return instance;
	}

	public IntIdFormat() {
		super("vellero-group-transfer-format");
	}

	public Object read(Object service, DataInputStream dataIn) throws IOException {
		return new Integer(dataIn.readInt());
	}

	public void write(Object object, DataOutputStream dataOut) throws IOException {
		if (object instanceof CategoryGroup) {
			CategoryGroup cg = (CategoryGroup) object;
			dataOut.writeInt(cg.getId());
		} else {
			dataOut.writeInt(-1);
		}
	}
	
}
