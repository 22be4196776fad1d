/*
 * Builds each XMPP stanza as a string from static, stateless methods, so the caller decides the
 * order. ChatClient uses the stream header, the DIGEST-MD5 auth, the challenge response, a second
 * stream header, bind, and then presence. Text that goes into attributes or message bodies passes
 * through escape first.
 */
package TelroZa;

import java.security.MessageDigest;

/**
 * Builds the XMPP stanzas that Connection writes to the server.
 */
public class RequestGenerator {
	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";

	public static String initialMessage() {
		// This opens a stream element that stays open for the whole session; logout writes its
		// closing tag.
		return "<stream:stream to='chat.facebook.com' xmlns='jabber:client' "
				+ "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
	}

	public static String initialAuthentication() {
		return "<auth xmlns='" + SASL + "' mechanism='DIGEST-MD5'/>";
	}

	/**
	 * Answers the server's Base64 DIGEST-MD5 challenge (RFC 2831) with qop auth.
	 */
	public static String authenticationResponse(String username, String password, String challenge,
			String cnonce) throws Exception {
		// The decoded challenge is a comma-separated list of key=value pairs, some with quoted
		// values.
		String decoded = new String(Base64.decode(challenge, 0, challenge.length()), "UTF-8");
		String nonce = challengeValue(decoded, "nonce");
		// If the challenge has no realm, realm is empty and digest-uri becomes "xmpp/".
		String realm = challengeValue(decoded, "realm");
		String digestUri = "xmpp/" + realm;
		// The nonce count stays at 1 because each challenge is answered only once, with a fresh
		// cnonce.
		String nc = "00000001";

		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] secret = md5.digest((username + ":" + realm + ":" + password).getBytes("UTF-8"));
		// The raw 16-byte digest, not its hex form, is fed into the next hash ahead of
		// ":nonce:cnonce". The digest call after it hashes both together.
		md5.update(secret);
		String a1 = hex(md5.digest((":" + nonce + ":" + cnonce).getBytes("UTF-8")));
		String a2 = hex(md5.digest(("AUTHENTICATE:" + digestUri).getBytes("UTF-8")));
		String response = hex(md5.digest((a1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + a2)
				.getBytes("UTF-8")));

		String answer = "username=\"" + username + "\",realm=\"" + realm + "\",nonce=\"" + nonce
				+ "\",cnonce=\"" + cnonce + "\",nc=" + nc + ",qop=auth,digest-uri=\"" + digestUri
				+ "\",response=" + response + ",charset=utf-8";

		// The whole answer string is Base64-encoded as the element's text.
		return "<response xmlns='" + SASL + "'>" + Base64.encode(answer.getBytes("UTF-8"))
				+ "</response>";
	}

	public static String bindRequest(String id) {
		return "<iq type='set' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></iq>";
	}

	public static String startSession(String id) {
		return "<iq type='set' id='" + id
				+ "'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>";
	}

	public static String requestRoster(String id) {
		return "<iq type='get' id='" + id + "'><query xmlns='jabber:iq:roster'/></iq>";
	}

	/**
	 * Asks for a vCard; with no jid the server answers with the user's own card.
	 */
	public static String obtainVCard(String id, String jid) {
		// With a null jid the to attribute is left out entirely.
		String to = jid == null ? "" : " to='" + escape(jid) + "'";
		return "<iq type='get' id='" + id + "'" + to + "><vCard xmlns='vcard-temp'/></iq>";
	}

	public static String sendPresence(String id) {
		return "<presence id='" + id + "'/>";
	}

	public static String sendMessage(String from, String to, String text) {
		return "<message from='" + escape(from) + "' to='" + escape(to) + "' type='chat'><body>"
				+ escape(text) + "</body></message>";
	}

	public static String logout() {
		// Marks the user unavailable and then closes the stream opened by initialMessage.
		return "<presence type='unavailable'/></stream:stream>";
	}

	private static String challengeValue(String challenge, String key) {
		// Takes the first occurrence of key=. A quoted value runs to the next quote, and an
		// unquoted one runs to the next comma or the end. For example, nonce="abc",qop=auth gives
		// abc for nonce and auth for qop. A missing key gives "".
		int start = challenge.indexOf(key + "=");
		if (start == -1) {
			return "";
		}
		start += key.length() + 1;

		if (challenge.charAt(start) == '"') {
			return challenge.substring(start + 1, challenge.indexOf('"', start + 1));
		}

		int end = challenge.indexOf(',', start);
		return challenge.substring(start, end == -1 ? challenge.length() : end);
	}

	private static String hex(byte[] bytes) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// OR-ing with 0x100 forces three hex digits, and dropping the first keeps leading
			// zeros. For example, 0x0A becomes "10a" and then "0a".
			out.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1));
		}
		return out.toString();
	}

	private static String escape(String text) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// For example, "1 < 2 & 3" becomes "1 &lt; 2 &amp; 3".
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '\'': out.append("&apos;"); break;
			case '"': out.append("&quot;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
