package unnamed;

import java.util.Hashtable;

/**
 * Ignores every markup callback. Subclasses override only the events they need.
 */
public class NoOpCallbacks implements MarkupHandler {

	public NoOpCallbacks() {
	}

	/* (non-Javadoc)
	 * @see unnamed.MarkupHandler#startDocument()
	 */
	public void startDocument() throws Exception {
	}

	/* (non-Javadoc)
	 * @see unnamed.MarkupHandler#endElement(String)
	 */
	public void endElement(String name) throws Exception {
	}

	/* (non-Javadoc)
	 * @see unnamed.MarkupHandler#endDocument()
	 */
	public void endDocument() throws Exception {
	}

	/* (non-Javadoc)
	 * @see unnamed.MarkupHandler#startElement(String, Hashtable)
	 */
	public void startElement(String name, Hashtable active)	throws Exception {
	}

	/* (non-Javadoc)
	 * @see unnamed.MarkupHandler#characters(String)
	 */
	public void characters(String chars) throws Exception {
	}

}
