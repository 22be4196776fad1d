package TelroZa;

import java.io.ByteArrayOutputStream;

/**
 * Base64 (RFC 4648) for the SASL exchange and vCard pictures.
 */
public class Base64 {
	private static final String ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Decodes length characters of text from offset; line breaks and other characters outside the
	 * alphabet are skipped, and decoding stops at the padding.
	 */
	public static byte[] decode(String text, int offset, int length) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bits = 0, count = 0;

		for (int i = offset; i < offset + length; i++) {
			char c = text.charAt(i);

			// Padding ends decoding. Fewer than 8 leftover bits are dropped.
			if (c == '=') {
				break;
			}

			int value = ALPHABET.indexOf(c);

			if (value == -1) {
				continue;
			}

			// For example, 'T' (19) and 'W' (22) give 12 bits. The top 8 are written as 0x4D ('M')
			// and 4 bits stay pending.
			bits = (bits << 6) | value;
			count += 6;

			if (count >= 8) {
				count -= 8;
				// bits is never cleared. Older bits shift out, and the 0xFF mask keeps only the
				// byte that is due.
				out.write((bits >> count) & 0xFF);
			}
		}

		return out.toByteArray();
	}

	/**
	 * Encodes the bytes as padded Base64 text on one line.
	 */
	public static String encode(byte[] data) {
		StringBuffer out = new StringBuffer();

		for (int i = 0; i < data.length; i += 3) {
			int chunk = (data[i] & 0xFF) << 16;

			if (i + 1 < data.length) chunk |= (data[i + 1] & 0xFF) << 8;
			if (i + 2 < data.length) chunk |= data[i + 2] & 0xFF;

			out.append(ALPHABET.charAt((chunk >> 18) & 63));
			out.append(ALPHABET.charAt((chunk >> 12) & 63));
			// One trailing byte gives two chars plus "==". Two trailing bytes give three chars
			// plus "=".
			out.append(i + 1 < data.length ? ALPHABET.charAt((chunk >> 6) & 63) : '=');
			out.append(i + 2 < data.length ? ALPHABET.charAt(chunk & 63) : '=');
		}

		return out.toString();
	}
}
