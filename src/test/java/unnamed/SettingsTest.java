/*
 * Checks the parser behind Settings in two modes: `Settings.getInstance()` decodes entities and
 * rejects mismatched or missing end tags, while `DefaultSettings.getInstance()` folds names to
 * lower case and closes open elements itself. It also checks that FramesetParser reads frame
 * sources. Recorder turns the callbacks into one string, so each test compares a single expected
 * text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class SettingsTest {
    /** Records the callbacks as text. */
    static class Recorder extends NoOpCallbacks {
        StringBuffer events = new StringBuffer();

        public void startElement(String name, Hashtable attributes) {
            // Hashtable's `toString` gives the attributes, e.g. `{v=x & "y"}`. An empty table
            // gives a bare tag. Each element in these tests has at most one attribute, so the
            // unordered output stays predictable.
            events.append("<" + name + (attributes.isEmpty() ? "" : " " + attributes) + ">");
        }

        public void endElement(String name) {
            events.append("</" + name + ">");
        }

        public void characters(String text) {
            // Brackets mark each separate `characters` call, so the expected text shows whether a
            // run of text arrived whole.
            events.append("[" + text + "]");
        }
    }

    private String parse(Settings settings, String document) throws Exception {
        Recorder recorder = new Recorder();
        settings.parse(recorder, new StringReader(document));
        return recorder.events.toString();
    }

    @Test
    void xmlDecodesEntitiesAndReportsEachRunOfTextOnce() throws Exception {
        // Trace: `&lt;b&gt;` gives `<b>`, `&amp;amp;` gives `&amp;`, `&#241;` gives ñ and `&#xe9;`
        // gives é, all in one run. The prolog and comment give no callbacks, `<c/>` gives a start
        // and an end, and the space before `</a>` is its own run.
        assertEquals("<a {v=x & \"y\"}>[<b> &amp; ñ é]<c></c>[ ]</a>",
                parse(Settings.getInstance(), "<?xml version=\"1.0\"?><!-- note --><a v='x &amp; &quot;y&quot;'>&lt;b&gt; &amp;amp; &#241; &#xe9;<c/> </a>"));
    }

    @Test
    void xmlRefusesEndTagsThatDoNotCloseTheOpenElement() {
        assertThrows(Exception.class, () -> parse(Settings.getInstance(), "<a><b></a>"));
        assertThrows(Exception.class, () -> parse(Settings.getInstance(), "<a></b></a>"));
        assertThrows(Exception.class, () -> parse(Settings.getInstance(), "<a>"));
    }

    @Test
    void htmlModeFoldsNamesAndClosesUnclosedElements() throws Exception {
        // The stray `</p>` leaves no trace. The two unclosed frames nest and are closed in reverse
        // order when `</frameset>` arrives.
        assertEquals("<frameset><frame {src=http://a/}><frame {src=b}></frame></frame></frameset>",
                parse(DefaultSettings.getInstance(), "<FRAMESET><FRAME SRC=\"http://a/\"><frame src=b></p></frameset>"));
    }

    @Test
    void framesetParserReadsTheFrameSources() throws Exception {
        TextValue[] frames = FramesetParser.parse(new StringReader(
                "<html><head><title>x</title></head><frameset rows=\"*\"><frame src=\"http://mirror.example/\"><noframes>no</noframes></frameset></html>"), false).toArray();
        // Only the frame element counts; the noframes content adds no entry.
        assertEquals(1, frames.length);
        assertEquals("http://mirror.example/", frames[0].getValue());
    }
}
