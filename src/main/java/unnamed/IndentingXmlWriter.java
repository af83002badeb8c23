/*
 * XmlWriter that puts each element start on its own line, indented indentSize spaces per nesting
 * depth. A state of INITIAL, AFTER_ELEMENT or TEXT records what was last written inside the
 * current element. endElement moves the closing tag to a new indented line only when a child
 * element came last, so text-only and empty elements close on the same line. Each start pushes the
 * state its parent resumes with, and each end pops it back.
 */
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

  public IndentingXmlWriter(XMLReader xmlReader)
  {
    super(xmlReader);
  }

  public IndentingXmlWriter(Writer writer)
  {
    super(writer);
  }
  
  public void setIndentSize(int indentSize)
  {
    this.indentSize = indentSize;
  }
  
  public void reset()
  {
    // Restores the starting depth, state and stack so the writer can be reused for another
    // document.
    depth = 0;
    state = INITIAL;
    stateStack = new Stack();
    super.reset();
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException
  {
    // When this element ends, its parent resumes with AFTER_ELEMENT, which later puts the parent's
    // closing tag on its own line.
    stateStack.push(AFTER_ELEMENT);
    state = INITIAL;
    if(depth > 0)
      super.writeString("\n");
    writeIndent();
    super.startElement(uri, localName, qName, attributes);
    depth++;
  }
  
  public void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    // Depth drops before indenting, so the closing tag lines up with its opening tag.
    depth--;
    if(state == AFTER_ELEMENT)
    {
      super.writeString("\n");
      writeIndent();
    }
    super.endElement(uri, localName, qName);
    state = stateStack.pop();
  }
  
  public void startInlineElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException
  {
    if(depth > 0)
      super.writeString("\n");
    writeIndent();
    // Inline elements neither push state nor change depth; they are written as a single unit at
    // the current level.
    super.startInlineElement(uri, localName, qName, attributes);
    // Set after the newline and indent, which go through characters() and set TEXT.
    state = AFTER_ELEMENT;
  }
  
  public void characters(char ch[], int start, int length)
    throws SAXException
  {
    // Any text, including the indent spaces written by writeIndent, marks the current element as
    // holding text.
    state = TEXT;
    super.characters(ch, start, length);
  }
  
  // writes indentSize spaces per nesting level
  private void writeIndent()
    throws SAXException
  {
    if(indentSize > 0 && depth > 0)
    {
      // For example, indentSize 2 at depth 3 gives 6 spaces; an indentSize of 0 still writes the
      // newlines but no spaces.
      int i = indentSize * depth;
      char ch[] = new char[i];
      for(int j = 0; j < i; j++)
        ch[j] = ' ';
      
      characters(ch, 0, i);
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
    // These defaults match those set by reset: no indentation, depth 0 and an empty stack.
    state = INITIAL;
    stateStack = new Stack();
    indentSize = 0;
    depth = 0;
  }
}
