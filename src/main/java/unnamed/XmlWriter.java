package unnamed;

import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.megginson.sax.XMLWriter;

/**
 * XML writer with names of its own for writing plain text and empty elements.
 */
public class XmlWriter extends XMLWriter {

  public XmlWriter() {
  }

  public XmlWriter(XMLReader xmlreader) {
    super(xmlreader);
  }

  public XmlWriter(Writer writer) {
    super(writer);
  }

  public void writeString(String s) throws SAXException {
    characters(s);
  }

  public void startInlineElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException {
    emptyElement(uri, localName, qName, attributes);
  }
}
