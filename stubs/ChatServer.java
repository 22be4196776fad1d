/*
 * Stand-in for the chat server that TelroZa.Connection dials, chat.facebook.com:5222, which is long
 * gone: a small XMPP server on 127.0.0.1:5222 (stubs/hosts points the name here) for the accounts
 * in stubs/accounts.txt. It signs in with SASL DIGEST-MD5 (RFC 2831), binds, starts the session,
 * serves the roster (every other account), vCards (full name and stubs/<username>.png), passes on
 * presences and messages, and tells the contacts when an account goes offline. Every "from" it
 * writes is a bare JID.
 */
import TelroZa.Base64;
import TelroZa.RequestGenerator;
import TelroZa.XMLReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class ChatServer implements Runnable {
	static final String DOMAIN = "chat.facebook.com";
	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";

	private final Vector usernames = new Vector();
	private final Hashtable accounts = new Hashtable(); // username -> {password, full name, photo}
	private final Hashtable online = new Hashtable(); // bare JID -> Session
	private final Random random = new Random();
	private final ServerSocket serverSocket;

	public ChatServer(int port, File folder) throws Exception {
		BufferedReader lines = new BufferedReader(new FileReader(new File(folder, "accounts.txt")));
		for (String line = lines.readLine(); line != null; line = lines.readLine()) {
			String[] fields = line.split(",");
			if (line.startsWith("#") || fields.length < 3) {
				continue;
			}
			File photo = new File(folder, fields[0] + ".png");
			usernames.addElement(fields[0]);
			accounts.put(fields[0], new String[] { fields[1], fields[2],
					photo.exists() ? Base64.encode(Files.readAllBytes(photo.toPath())) : "" });
		}
		lines.close();
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static ChatServer start(int port, File folder) throws Exception {
		ChatServer server = new ChatServer(port, folder);
		new Thread(server).start();
		return server;
	}

	public void run() {
		try {
			while (true) {
				new Thread(new Session(serverSocket.accept())).start();
			}
		} catch (Exception e) {
			// the server socket closed
		}
	}

	public static void main(String[] args) throws Exception {
		start(5222, new File("stubs"));
	}

	static String field(String text, String key) {
		int start = ("," + text).indexOf("," + key + "=");
		if (start == -1) {
			return null;
		}
		start += key.length() + 1;
		if (text.charAt(start) == '"') {
			return text.substring(start + 1, text.indexOf('"', start + 1));
		}
		int end = text.indexOf(',', start);
		return text.substring(start, end == -1 ? text.length() : end);
	}

	/** HEX(KD(HEX(H(A1)), nonce:nc:cnonce:qop:HEX(H(A2)))) of RFC 2831 with A2 = prefix:digest-uri. */
	static String digest(String username, String password, String nonce, String cnonce, String prefix)
			throws Exception {
		// Unlike RFC 2831, where the digest uses the realm, nc and digest-uri the client sent,
		// this code fixes them to DOMAIN, 00000001 and xmpp/DOMAIN and never reads them from the
		// response. A client that sends other values fails to sign in.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(md5.digest((username + ":" + DOMAIN + ":" + password).getBytes("UTF-8")));
		String a1 = hex(md5, ":" + nonce + ":" + cnonce);
		String a2 = hex(md5, prefix + ":xmpp/" + DOMAIN);
		return hex(md5, a1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + a2);
	}

	private static String hex(MessageDigest md5, String text) throws Exception {
		return String.format("%032x", new BigInteger(1, md5.digest(text.getBytes("UTF-8"))));
	}

	/** Reads to the end of the element; returns the text of its child, or null. */
	private static String childText(XMLReader reader, String element, String child) throws Exception {
		String text = null;
		for (int event = reader.next(); event != XmlPullParser.END_DOCUMENT
				&& !(event == XmlPullParser.END_TAG && reader.getName().equals(element)); event = reader.next()) {
			if (event == XmlPullParser.TEXT && reader.getName().equals(child)) {
				text = reader.getText();
			}
		}
		return text;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}

	private class Session implements Runnable {
		private final Socket socket;
		private OutputStream output;
		private String username; // set once signed in
		private String presence; // last available presence sent by this account

		Session(Socket socket) {
			this.socket = socket;
		}

		private String bareJid() {
			return username + "@" + DOMAIN;
		}

		synchronized void write(String stanza) {
			try {
				output.write(stanza.getBytes("UTF-8"));
				output.flush();
			} catch (Exception e) {
				// the reader thread ends the session
			}
		}

		public void run() {
			try {
				output = socket.getOutputStream();
				XMLReader reader = new XMLReader(socket.getInputStream());
				String nonce = null, challenge = null, candidate = null, iqId = null, iqTo = null;

				for (int event = reader.next(); event != XmlPullParser.END_DOCUMENT; event = reader.next()) {
					String name = reader.getName();
					if (event == XmlPullParser.END_TAG && name.equals("stream:stream")) {
						break;
					}
					if (event != XmlPullParser.START_TAG) {
						continue;
					}

					if (name.equals("stream:stream")) {
						write("<?xml version='1.0'?><stream:stream from='" + DOMAIN + "' id='" + random.nextInt(1000000)
								+ "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
						write(username == null
								? "<stream:features><mechanisms xmlns='" + SASL + "'><mechanism>DIGEST-MD5</mechanism></mechanisms></stream:features>"
								: "<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></stream:features>");
					} else if (name.equals("auth")) {
						nonce = Long.toString(random.nextLong() & Long.MAX_VALUE, 16);
						challenge = Base64.encode(("realm=\"" + DOMAIN + "\",nonce=\"" + nonce
								+ "\",qop=\"auth\",charset=utf-8,algorithm=md5-sess").getBytes("UTF-8"));
						write("<challenge xmlns='" + SASL + "'>" + challenge + "</challenge>");
					} else if (name.equals("response") && reader.next() == XmlPullParser.TEXT && challenge != null) {
						String text = reader.getText();
						String answer = new String(Base64.decode(text, 0, text.length()), "UTF-8");
						String user = field(answer, "username"), cnonce = field(answer, "cnonce");
						String[] account = (String[]) accounts.get(user);
						if (account == null || !nonce.equals(field(answer, "nonce")) || cnonce == null
								|| !digest(user, account[0], nonce, cnonce, "AUTHENTICATE").equals(field(answer, "response"))) {
							write("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
							break;
						}
						candidate = user;
						String rspauth = "rspauth=" + digest(user, account[0], nonce, cnonce, "");
						write("<challenge xmlns='" + SASL + "'>" + Base64.encode(rspauth.getBytes("UTF-8")) + "</challenge>");
					} else if (name.equals("response") && candidate != null) {
						username = candidate;
						write("<success xmlns='" + SASL + "'/>");
					} else if (username == null) {
						continue;
					} else if (name.equals("iq")) {
						iqId = reader.getAttribute("id");
						iqTo = reader.getAttribute("to");
					} else if (name.equals("bind")) {
						write("<iq type='result' id='" + iqId + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
								+ bareJid() + "/" + random.nextInt(1000000) + "</jid></bind></iq>");
					} else if (name.equals("session")) {
						write("<iq type='result' id='" + iqId + "'/>");
					} else if (name.equals("query")) {
						// Unlike a real XMPP server, which keeps a roster per account, this gives
						// every other account with subscription both and never sends roster
						// pushes.
						StringBuffer items = new StringBuffer();
						for (int i = 0; i < usernames.size(); i++) {
							String contact = (String) usernames.elementAt(i);
							if (!contact.equals(username)) {
								items.append("<item jid='" + contact + "@" + DOMAIN + "' name='"
										+ escape(((String[]) accounts.get(contact))[1]) + "' subscription='both'/>");
							}
						}
						write("<iq type='result' id='" + iqId + "'><query xmlns='jabber:iq:roster'>" + items + "</query></iq>");
					} else if (name.equals("vCard")) {
						String asked = iqTo == null ? username : iqTo.split("@")[0];
						String[] account = (String[]) accounts.get(asked);
						write(account == null ? "<iq type='error' id='" + iqId + "'/>"
								: "<iq type='result' id='" + iqId + "' from='" + asked + "@" + DOMAIN + "'><vCard xmlns='vcard-temp'><FN>"
										+ escape(account[1]) + "</FN><PHOTO><TYPE>image/png</TYPE><BINVAL>" + account[2]
										+ "</BINVAL></PHOTO></vCard></iq>");
					} else if (name.equals("presence")) {
						String type = reader.getAttribute("type"), show = childText(reader, "presence", "show");
						if ("unavailable".equals(type)) {
							goOffline();
						} else {
							sendPresence(show);
						}
					} else if (name.equals("message")) {
						String to = reader.getAttribute("to"), body = childText(reader, "message", "body");
						Session addressee = to == null ? null : (Session) online.get(to.split("/")[0]);
						if (addressee != null && body != null) {
							addressee.write(RequestGenerator.sendMessage(bareJid(), to, body));
						}
					}
				}
			} catch (Exception e) {
				// the socket closed
			}
			goOffline();
			try {
				socket.close();
			} catch (Exception e) {
			}
		}

		private void sendPresence(String show) {
			boolean newcomer = presence == null;
			// Unlike a real XMPP server, which stamps the sender's full JID with its resource,
			// this writes the bare JID. It keeps only the show child, dropping status and
			// priority.
			presence = "<presence from='" + bareJid() + "'" + (show == null ? "/>" : "><show>" + escape(show) + "</show></presence>");
			synchronized (online) {
				online.put(bareJid(), this);
				for (java.util.Enumeration sessions = online.elements(); sessions.hasMoreElements();) {
					Session contact = (Session) sessions.nextElement();
					if (contact != this) {
						contact.write(presence);
						if (newcomer) {
							write(contact.presence);
						}
					}
				}
			}
		}

		private void goOffline() {
			synchronized (online) {
				if (username == null || online.get(bareJid()) != this) {
					return;
				}
				online.remove(bareJid());
				presence = null;
				for (java.util.Enumeration sessions = online.elements(); sessions.hasMoreElements();) {
					((Session) sessions.nextElement()).write("<presence from='" + bareJid() + "' type='unavailable'/>");
				}
			}
		}
	}
}
