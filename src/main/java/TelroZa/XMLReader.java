package TelroZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

/**
 * Pull reader over a live XMPP stream. The stream has no document end until the socket closes and
 * restarts with a new declaration and stream header, so it is read tag by tag.
 */
public class XMLReader {
	private Reader reader;
	/**
	 * -2 means nothing is pushed back. -1 cannot mark that, because end of stream itself gets
	 * pushed back.
	 */
	private int pushedBack = -2;

	private String name;
	private String text;
	private Hashtable attributes = new Hashtable();
	// A self-closing tag gives START_TAG now and END_TAG on the next call.
	private boolean pendingEndTag = false;

	public XMLReader(InputStream input) {
		try {
			// If UTF-8 is unsupported, the reader falls back to the platform's default encoding.
			reader = new InputStreamReader(input, "UTF-8");
		} catch (Exception e) {
			reader = new InputStreamReader(input);
		}
	}

	/**
	 * Reads the next START_TAG, END_TAG or TEXT; END_DOCUMENT when the stream ends. Declarations
	 * and comments are skipped.
	 */
	public int next() throws IOException {
		// text is cleared so that getText returns null for any event other than TEXT.
		text = null;

		if (pendingEndTag) {
			pendingEndTag = false;
			return XmlPullParser.END_TAG;
		}

		int c = read();

		if (c == -1) {
			return XmlPullParser.END_DOCUMENT;
		}

		if (c != '<') {
			StringBuffer content = new StringBuffer();

			while (c != -1 && c != '<') {
				content.append((char) c);
				c = read();
			}

			// The '<' that ended the text is pushed back so the next call starts the tag. A
			// pushed-back -1 makes the next call return END_DOCUMENT.
			pushedBack = c;
			text = decodeEntities(content.toString());
			return XmlPullParser.TEXT;
		}

		StringBuffer tag = new StringBuffer();
		char quote = 0;

		// A '>' inside a quoted attribute value does not end the tag, as in <a b='x>y'>.
		for (c = read(); c != -1 && (c != '>' || quote != 0); c = read()) {
			if (quote == 0 && (c == '\'' || c == '"')) {
				quote = (char) c;
			} else if (c == quote) {
				quote = 0;
			}
			tag.append((char) c);
		}

		if (c == -1) {
			return XmlPullParser.END_DOCUMENT;
		}

		String content = tag.toString().trim();

		if (content.startsWith("?") || content.startsWith("!")) {
			// Declarations and comments are skipped, such as the <?xml ...?> sent when the stream
			// restarts.
			return next();
		}

		if (content.startsWith("/")) {
			// An end tag leaves attributes as the last start tag set them.
			name = content.substring(1).trim();
			return XmlPullParser.END_TAG;
		}

		if (content.endsWith("/")) {
			pendingEndTag = true;
			// The '/' is dropped before parsing. <presence id='2'/> gives START_TAG now, then
			// END_TAG with the same name on the next call.
			content = content.substring(0, content.length() - 1);
		}

		parseStartTag(content);
		return XmlPullParser.START_TAG;
	}

	/**
	 * The current tag's name; during text, the name of the last tag read.
	 */
	public String getName() {
		return name;
	}

	/**
	 * An attribute of the current start tag, or null.
	 */
	public String getAttribute(String attributeName) {
		return (String) attributes.get(attributeName);
	}

	/**
	 * The current text, or null when the current event is not TEXT.
	 */
	public String getText() {
		return text;
	}

	/**
	 * At a start tag such as BINVAL, reads its text content and returns it as bytes.
	 */
	public byte[] readBinary() throws IOException {
		if (next() != XmlPullParser.TEXT) {
			return new byte[0];
		}
		// These are the text's characters as read, so BINVAL content is still Base64.
		return text.getBytes();
	}

	private int read() throws IOException {
		if (pushedBack != -2) {
			int c = pushedBack;
			pushedBack = -2;
			return c;
		}
		return reader.read();
	}

	private void parseStartTag(String content) {
		attributes = new Hashtable();

		int i = 0;
		// The name ends at the first char at or below ' '.
		while (i < content.length() && content.charAt(i) > ' ') {
			i++;
		}
		name = content.substring(0, i);

		while (true) {
			int equals = content.indexOf('=', i);
			if (equals == -1) {
				break;
			}

			int open = equals + 1;
			// The scan skips to the opening quote, so spaces around '=' are allowed.
			while (open < content.length() && content.charAt(open) != '\'' && content.charAt(open) != '"') {
				open++;
			}
			if (open >= content.length()) {
				break;
			}

			int close = content.indexOf(content.charAt(open), open + 1);
			if (close == -1) {
				break;
			}

			// The name is the trimmed text between the previous value and '='. A repeated name
			// keeps the last value.
			attributes.put(content.substring(i, equals).trim(),
					decodeEntities(content.substring(open + 1, close)));
			i = close + 1;
		}
	}

	private static String decodeEntities(String value) {
		if (value.indexOf('&') == -1) {
			return value;
		}

		String[] entities = { "&lt;", "&gt;", "&quot;", "&apos;", "&amp;" };
		String[] characters = { "<", ">", "\"", "'", "&" };
		StringBuffer out = new StringBuffer();

		// Decoding is one left-to-right pass: "&amp;lt;" gives "&lt;", not "<". Numeric references
		// are left as they are.
		for (int i = 0; i < value.length(); i++) {
			int found = -1;

			for (int e = 0; e < entities.length && found == -1; e++) {
				if (value.startsWith(entities[e], i)) {
					found = e;
				}
			}

			if (found == -1) {
				out.append(value.charAt(i));
			} else {
				out.append(characters[found]);
				i += entities[found].length() - 1;
			}
		}

		return out.toString();
	}
}
