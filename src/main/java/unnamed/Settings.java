/*
 * Lenient markup parser shared through getInstance. parse reads the whole input into one string
 * and scans it for '<'. Text between tags is decoded and passed to characters. Comments,
 * processing instructions and declarations are skipped. Start tags go through parseStartTag, which
 * pushes open element names on a stack, and end tags pop that stack. The handler always receives
 * startDocument first and endDocument last, with element events matched in stack order. The two
 * mode fields default to XML behaviour.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Markup parser that reports a document to a MarkupHandler. With strict set (XML) every end
 * tag must close the open element; with lowerCaseNames set (HTML) names are lower-cased, elements
 * may stay unclosed and end tags that match no open element are ignored.
 */
public class Settings
{
	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static Settings instance;

	protected boolean strict = true;
	protected boolean lowerCaseNames = false;

	public static Settings getInstance()
	{
		if (instance == null)
		{
			instance = new Settings();
		}
		return instance;
	}

	public void parse(MarkupHandler handler, Reader reader) throws Exception
	{
		String doc = readAll(reader);
		Stack open = new Stack();
		int pos = 0;
		handler.startDocument();
		while (pos < doc.length())
		{
			// When no '<' is left, the rest of the document is treated as text.
			int lt = doc.indexOf('<', pos);
			if (lt < 0)
			{
				lt = doc.length();
			}
			if (lt > pos)
			{
				handler.characters(decode(doc.substring(pos, lt)));
			}
			if (lt >= doc.length())
			{
				break;
			}
			// Comments are checked before the general "<!" case so that they end at "-->" and not
			// at the first '>'.
			if (doc.startsWith("<!--", lt))
			{
				pos = skipTo(doc, "-->", lt);
			}
			else if (doc.startsWith("<?", lt) || doc.startsWith("<!", lt))
			{
				pos = skipTo(doc, ">", lt);
			}
			else if (doc.startsWith("</", lt))
			{
				int gt = skipTo(doc, ">", lt);
				// gt points past '>', so gt-1 drops it. For example, "</a >" gives the name "a".
				String name = foldCase(doc.substring(lt + 2, gt - 1).trim());
				// The name may be anywhere in the stack. In lenient mode, elements above it are
				// closed as well: with [html, body, p] open, "</body>" reports the end of p and
				// then the end of body.
				if (open.contains(name))
				{
					String top;
					do
					{
						top = (String) open.pop();
						if (strict && !top.equals(name))
						{
							throw new Exception("end tag </" + name + "> does not close <" + top + ">");
						}
						handler.endElement(top);
					} while (!top.equals(name));
				}
				else if (strict)
				{
					throw new Exception("unexpected end tag </" + name + ">");
				}
				pos = gt;
			}
			else
			{
				pos = parseStartTag(handler, doc, lt + 1, open);
			}
		}
		// In strict mode the document must close every element. In lenient mode the remaining
		// elements are closed below, innermost first.
		if (strict && !open.isEmpty())
		{
			throw new Exception("element <" + open.peek() + "> not closed");
		}
		while (!open.isEmpty())
		{
			handler.endElement((String) open.pop());
		}
		handler.endDocument();
	}

	// reads name and attributes after "<"; returns the position after ">"
	private int parseStartTag(MarkupHandler handler, String doc, int pos, Stack open) throws Exception
	{
		int start = pos;
		pos = skipName(doc, pos);
		String name = foldCase(doc.substring(start, pos));
		Hashtable attributes = new Hashtable();
		while (true)
		{
			while (pos < doc.length() && Character.isWhitespace(doc.charAt(pos)))
			{
				pos++;
			}
			if (pos >= doc.length())
			{
				throw new Exception("unterminated tag <" + name + ">");
			}
			char c = doc.charAt(pos);
			// A self-closing tag reports both events and is never pushed, so it needs no end tag.
			if (c == '>' || doc.startsWith("/>", pos))
			{
				handler.startElement(name, attributes);
				if (c == '>')
				{
					open.push(name);
					return pos + 1;
				}
				handler.endElement(name);
				return pos + 2;
			}
			start = pos;
			pos = skipName(doc, pos);
			// A name cannot start with '=', '/' or '<'. For example, "<a =x>" throws here.
			if (pos == start)
			{
				throw new Exception("invalid character '" + c + "' in tag <" + name + ">");
			}
			String attribute = foldCase(doc.substring(start, pos));
			// An attribute without '=', such as "checked", gets the empty string as its value.
			String value = "";
			if (pos < doc.length() && doc.charAt(pos) == '=')
			{
				pos++;
				char quote = pos < doc.length() ? doc.charAt(pos) : ' ';
				if (quote == '"' || quote == '\'')
				{
					// A quoted value may contain '>' and whitespace, and ends only at the same
					// quote character.
					int end = doc.indexOf(quote, pos + 1);
					if (end < 0)
					{
						throw new Exception("unterminated value of " + attribute);
					}
					value = doc.substring(pos + 1, end);
					pos = end + 1;
				}
				else
				{
					start = pos;
					// An unquoted value ends at whitespace or '>'.
					while (pos < doc.length() && !Character.isWhitespace(doc.charAt(pos)) && doc.charAt(pos) != '>')
					{
						pos++;
					}
					value = doc.substring(start, pos);
				}
			}
			// When an attribute repeats, its last value wins.
			attributes.put(attribute, decode(value));
		}
	}

	private int skipName(String doc, int pos)
	{
		while (pos < doc.length())
		{
			char c = doc.charAt(pos);
			// Names stop at whitespace and at the characters that mark tag structure.
			if (Character.isWhitespace(c) || c == '=' || c == '>' || c == '/' || c == '<')
			{
				break;
			}
			pos++;
		}
		return pos;
	}

	private int skipTo(String doc, String end, int pos) throws Exception
	{
		int index = doc.indexOf(end, pos);
		if (index < 0)
		{
			throw new Exception("missing " + end);
		}
		// Returns the position just after the terminator, so the scan resumes past it.
		return index + end.length();
	}

	private String foldCase(String name)
	{
		return lowerCaseNames ? name.toLowerCase() : name;
	}

	/**
	 * Decodes the predefined entities and character references; unknown entities stay as they are.
	 */
	private static String decode(String text)
	{
		// Fast path: text without '&' is returned unchanged.
		int amp = text.indexOf('&');
		if (amp < 0)
		{
			return text;
		}
		StringBuffer result = new StringBuffer();
		int pos = 0;
		while (amp >= 0)
		{
			result.append(text.substring(pos, amp));
			int semi = text.indexOf(';', amp);
			// An '&' with no ';' after it yields an empty entity name, which matches nothing.
			String entity = semi < 0 ? "" : text.substring(amp + 1, semi);
			String value = null;
			if (entity.equals("lt")) value = "<";
			else if (entity.equals("gt")) value = ">";
			else if (entity.equals("amp")) value = "&";
			else if (entity.equals("quot")) value = "\"";
			else if (entity.equals("apos")) value = "'";
			else if (entity.startsWith("#x") || entity.startsWith("#X")) value = codePoint(entity.substring(2), 16);
			else if (entity.startsWith("#")) value = codePoint(entity.substring(1), 10);
			// An unknown entity keeps its '&', and scanning resumes just after it, so "a&b;c"
			// comes out unchanged. For example, "&#65;" becomes "A".
			if (value == null)
			{
				result.append('&');
				pos = amp + 1;
			}
			else
			{
				result.append(value);
				pos = semi + 1;
			}
			amp = text.indexOf('&', pos);
		}
		result.append(text.substring(pos));
		return result.toString();
	}

	private static String codePoint(String digits, int radix)
	{
		try
		{
			// Bad digits or an out-of-range code point throw, and the reference is then kept
			// literally.
			return new String(Character.toChars(Integer.parseInt(digits, radix)));
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	private static String readAll(Reader reader) throws IOException
	{
		StringBuffer buffer = new StringBuffer();
		char[] chars = new char[4096];
		int read;
		// read returns -1 at the end of input, which ends the loop.
		while ((read = reader.read(chars)) > 0)
		{
			buffer.append(chars, 0, read);
		}
		return buffer.toString();
	}
}
