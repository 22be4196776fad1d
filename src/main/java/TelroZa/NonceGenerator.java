package TelroZa;

import java.util.Random;

/**
 * Client nonces for the DIGEST-MD5 exchange.
 */
public class NonceGenerator {
	private Random random;

	public NonceGenerator() {
		random = new Random(System.currentTimeMillis());
	}

	/**
	 * Returns a new random nonce of hex digits on each call.
	 */
	public String nextNonce() {
		// Masking the sign bit keeps toString from adding '-'. Leading zeros are dropped, so the
		// length varies.
		return Long.toString(random.nextLong() & Long.MAX_VALUE, 16)
				+ Long.toString(random.nextLong() & Long.MAX_VALUE, 16);
	}
}
