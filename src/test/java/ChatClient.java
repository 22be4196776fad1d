import TelroZa.RequestGenerator;
import TelroZa.XMLReader;

import java.io.OutputStream;
import java.net.Socket;

import org.xmlpull.v1.XmlPullParser;

/** A second account signed in to the chat server stand-in over its own socket. */
public class ChatClient {
	private Socket socket;
	private OutputStream output;
	private XMLReader reader;

	/** Signs in and sends an available presence, with show when it is not null. */
	ChatClient(String username, String password, String show) throws Exception {
		socket = new Socket("chat.facebook.com", 5222);
		// A 10 second read timeout makes a missing stanza fail the test instead of hanging it.
		socket.setSoTimeout(10000);
		output = socket.getOutputStream();
		reader = new XMLReader(socket.getInputStream());

		send(RequestGenerator.initialMessage());
		readTo(XmlPullParser.END_TAG, "stream:features");
		send(RequestGenerator.initialAuthentication());
		// The challenge is the Base64 text just before </challenge>.
		String challenge = readTo(XmlPullParser.END_TAG, "challenge");
		// A fixed cnonce keeps the exchange the same on every run.
		send(RequestGenerator.authenticationResponse(username, password, challenge, "c0ffee"));
		// The server sends a second challenge, which is answered with an empty response before
		// success.
		readTo(XmlPullParser.END_TAG, "challenge");
		send("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
		readTo(XmlPullParser.START_TAG, "success");
		// After success the stream restarts, with a new header and new features.
		send(RequestGenerator.initialMessage());
		readTo(XmlPullParser.END_TAG, "stream:features");
		send(RequestGenerator.bindRequest("1"));
		readTo(XmlPullParser.END_TAG, "iq");
		send(show == null ? RequestGenerator.sendPresence("2") : "<presence><show>" + show + "</show></presence>");
	}

	void send(String stanza) throws Exception {
		output.write(stanza.getBytes("UTF-8"));
		output.flush();
	}

	/** Reads up to the tag; returns the last text read before it, or null. */
	String readTo(int event, String name) throws Exception {
		String text = null;
		// Events other than the awaited tag are read and passed over.
		for (int read = reader.next(); read != XmlPullParser.END_DOCUMENT; read = reader.next()) {
			if (read == XmlPullParser.TEXT) {
				text = reader.getText();
			} else if (read == event && reader.getName().equals(name)) {
				return text;
			}
		}
		throw new AssertionError("stream ended before " + name);
	}

	/** The next presence: its from and type attributes. */
	String[] nextPresence() throws Exception {
		readTo(XmlPullParser.START_TAG, "presence");
		// The attributes are read straight after the start tag, before next() replaces them.
		return new String[] { reader.getAttribute("from"), reader.getAttribute("type") };
	}

	/** The next message: its from and body. */
	String[] nextMessage() throws Exception {
		readTo(XmlPullParser.START_TAG, "message");
		String from = reader.getAttribute("from");
		return new String[] { from, readTo(XmlPullParser.END_TAG, "body") };
	}

	void close() throws Exception {
		socket.close();
	}
}
