package unnamed;

import java.io.Writer;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class IndentingXmlWriter extends XmlWriter
{

  public IndentingXmlWriter()
  {
  }

  public IndentingXmlWriter(XMLReader xmlreader)
  {
    super(xmlreader);
  }

  public IndentingXmlWriter(Writer writer)
  {
    super(writer);
  }
  
  public void setIndentSize(int i)
  {
    indentSize = i;
  }
  
  public void reset()
  {
    depth = 0;
    state = INITIAL;
    stateStack = new Stack();
    super.reset();
  }

  public void startElement(String s, String s1, String s2, Attributes attributes)
    throws SAXException
  {
    // The pushed AFTER_ELEMENT becomes the parent's state once this child closes, so the parent's
    // end tag goes on its own indented line.
    stateStack.push(AFTER_ELEMENT);
    state = INITIAL;
    // No newline before the root element.
    if(depth > 0)
      super.writeString("\n");
    writeIndent();
    super.startElement(s, s1, s2, attributes);
    depth++;
  }
  
  public void endElement(String s, String s1, String s2)
    throws SAXException
  {
    // Decremented first so the closing tag lines up with its start tag.
    depth--;
    // After text only, or an empty body, the end tag stays on the same line.
    if(state == AFTER_ELEMENT)
    {
      super.writeString("\n");
      writeIndent();
    }
    super.endElement(s, s1, s2);
    state = stateStack.pop();
  }
  
  public void startInlineElement(String s, String s1, String s2, Attributes attributes)
    throws SAXException
  {
    if(depth > 0)
      super.writeString("\n");
    writeIndent();
    super.startInlineElement(s, s1, s2, attributes);
    // Set after the newline and indent, which go through characters() and set TEXT.
    state = AFTER_ELEMENT;
  }
  
  public void characters(char ac[], int i, int j)
    throws SAXException
  {
    state = TEXT;
    super.characters(ac, i, j);
  }
  
  // writes indentSize spaces per nesting level
  private void writeIndent()
    throws SAXException
  {
    // Indenting is off while indentSize is 0, which is the default.
    if(indentSize > 0 && depth > 0)
    {
      // For example, indentSize 2 at depth 3 gives 6 spaces.
      int i = indentSize * depth;
      char ac[] = new char[i];
      for(int j = 0; j < i; j++)
        ac[j] = ' ';
      
      // This goes through characters(), so writing an indent also sets state to TEXT.
      characters(ac, 0, i);
    }
  }
  
  private static final Object INITIAL = new Object();
  private static final Object AFTER_ELEMENT = new Object();
  private static final Object TEXT = new Object();
  private Object state;
  private Stack stateStack;
  private int indentSize;
  private int depth;

  {
    state = INITIAL;
    stateStack = new Stack();
    indentSize = 0;
    depth = 0;
  }
}
