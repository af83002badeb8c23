/*
 * Parses field definitions from a reader with FieldHandler and returns them in element order.
 */
package unnamed;

import java.io.Reader;
import java.util.Collection;

public final class FieldListReader
{
	public static Collection parseFields(Reader reader)
		throws Exception
	{
		final FieldHandler handler=new FieldHandler();
		Settings.getInstance().parse(handler,reader);
		return handler.getFields();
	}
}
