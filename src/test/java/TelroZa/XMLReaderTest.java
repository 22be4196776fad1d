/*
 * Tests XMLReader over an XMPP stream whose header repeats partway through, checking events,
 * attribute lookup, entity decoding and readBinary. Also checks that RequestGenerator.obtainVCard
 * leaves out the to attribute when no JID is given.
 */
package TelroZa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.xmlpull.v1.XmlPullParser.END_DOCUMENT;
import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;
import static org.xmlpull.v1.XmlPullParser.TEXT;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class XMLReaderTest {

	@Test
	public void readsARestartedServerStreamTagByTag() throws Exception {
		// The second prolog and stream:stream header come in the middle of the input, as after an
		// XMPP stream restart. The reader must report that header again as a START_TAG.
		String stream = "<?xml version='1.0'?><stream:stream xmlns='jabber:client'>"
				+ "<message from='bob@chat.facebook.com' to=\"a&amp;b\"><body>1 &lt; 2 &amp;&amp; &quot;x&quot; &gt; &apos;y&apos;</body></message>"
				+ "<presence from='carol@chat.facebook.com'/>"
				+ "<?xml version='1.0'?><stream:stream><vCard><BINVAL>aGk=</BINVAL></vCard>";
		XMLReader reader = new XMLReader(new ByteArrayInputStream(stream.getBytes("UTF-8")));

		assertEquals(START_TAG, reader.next());
		assertEquals("stream:stream", reader.getName());
		assertEquals(START_TAG, reader.next());
		assertEquals("bob@chat.facebook.com", reader.getAttribute("from"));
		assertEquals("a&b", reader.getAttribute("to"));
		assertNull(reader.getAttribute("type"));
		assertEquals(START_TAG, reader.next());
		// Unlike a standard XmlPullParser, which gives no name for TEXT, this reader reports the
		// enclosing element's name, "body", for a TEXT event. All five predefined entities are
		// decoded.
		assertEquals(TEXT, reader.next());
		assertEquals("body", reader.getName());
		assertEquals("1 < 2 && \"x\" > 'y'", reader.getText());
		assertEquals(END_TAG, reader.next());
		// After an END_TAG the text is cleared to null rather than keeping the body's text.
		assertNull(reader.getText());
		assertEquals(END_TAG, reader.next());
		assertEquals("message", reader.getName());

		assertEquals(START_TAG, reader.next());
		assertEquals("carol@chat.facebook.com", reader.getAttribute("from"));
		assertEquals(END_TAG, reader.next());
		assertEquals("presence", reader.getName());

		assertEquals(START_TAG, reader.next());
		assertEquals("stream:stream", reader.getName());
		// This skips the vCard start tag, so the next START_TAG is BINVAL.
		reader.next();
		assertEquals(START_TAG, reader.next());
		// readBinary gives the raw bytes of the element text, "aGk=", without Base64 decoding.
		assertArrayEquals("aGk=".getBytes(), reader.readBinary());
		assertEquals(END_TAG, reader.next());
		// Neither stream:stream element is ever closed. END_DOCUMENT is still expected once the
		// input runs out.
		assertEquals(END_TAG, reader.next());
		assertEquals(END_DOCUMENT, reader.next());
	}

	@Test
	public void ownVCardIsAskedWithoutTo() {
		// A null JID asks for the account's own vCard, so no to attribute is written. A given JID
		// is written as " to='...'" in single quotes.
		assertFalse(RequestGenerator.obtainVCard("3", null).contains("to="));
		assertTrue(RequestGenerator.obtainVCard("6", "bob@chat.facebook.com").contains(" to='bob@chat.facebook.com'"));
	}
}
