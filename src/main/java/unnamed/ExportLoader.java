/*
 * A CancellableTask that parses the reader with ExportHandler through the shared Settings parser
 * and keeps the model it built.
 */
package unnamed;

import java.io.Reader;

public class ExportLoader extends CancellableTask
{
	private Reader reader;
	private RelationExportModel result;

	public ExportLoader(Reader reader)
	{
		this.reader=reader;
	}

	public void execute()
		throws Exception
	{
		final ExportHandler handler=new ExportHandler();
		Settings.getInstance().parse(handler,reader);
		// Stays null if the input had no vellero-export element.
		result=handler.collection;
	}

	public RelationExportModel getResult()
	{
		return result;
	}
}
