/*
 * Converts an array of objects to bytes for an SWT transfer and back. javaToNative writes the
 * element count as an int and then hands each element to the subclass's write; nativeToJava reads
 * the count and calls read that many times. Both directions rely on read consuming exactly the
 * bytes that write produced, in the same order. A stream failure is logged, and the transfer then
 * yields nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfer of an Object[] whose elements a subclass writes to and reads from a data stream: a
 * count, then each element.
 */
public abstract class StreamFormat extends ByteArrayTransfer {
	private String typeName;
	private int typeId;

	public StreamFormat(String typeName) {
		this.typeName = typeName;
		// registerType supplies the id that the platform knows this format by. getTypeIds and
		// getTypeNames each report only this one type.
		this.typeId = registerType(typeName);
	}

	public abstract Object read(Object service, DataInputStream dataIn) throws IOException;

	public abstract void write(Object object, DataOutputStream dataOut) throws IOException;

	protected int[] getTypeIds() {
		return new int[] {typeId};
	}

	protected String[] getTypeNames() {
		return new String[] {typeName};
	}

	protected void javaToNative(Object object, TransferData transferData) {
		Object[] objects = (Object[]) object;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(bytes);
			dataOut.writeInt(objects.length);
			for (int i = 0; i < objects.length; i++) {
				write(objects[i], dataOut);
			}
			dataOut.close();
			super.javaToNative(bytes.toByteArray(), transferData);
		} catch (IOException e) {
			Log.logSevereException("transfer write", e);
		}
	}

	protected Object nativeToJava(TransferData transferData) {
		// A null here means there were no bytes for this type, so no array is built.
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null) {
			return null;
		}
		try {
			DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(bytes));
			Object[] objects = new Object[dataIn.readInt()];
			for (int i = 0; i < objects.length; i++) {
				// The TransferData itself is passed to read as its service argument.
				objects[i] = read(transferData, dataIn);
			}
			return objects;
		} catch (IOException e) {
			Log.logSevereException("transfer read", e);
			return null;
		}
	}
}
