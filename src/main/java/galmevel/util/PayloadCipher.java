/*
 * Converts strings to and from standard Base64, using the '+' and '/' alphabet with '=' padding,
 * from tables built once in the static block. encode turns the string into bytes with the platform
 * charset and packs every 3 bytes into 4 characters. decode reverses this and builds the string
 * with the same charset, so both ends must share it.
 */
package galmevel.util;

public final class PayloadCipher {

	private final static String LINE_SEPARATOR = System
			.getProperty("line.separator");
	private static char[] ALPHABET = new char[64];
	private static byte[] DECODE_TABLE = new byte[128];

	static {

		char ch;
		{
			int index = 0;
			for (ch = 'A'; ch <= 'Z'; ch++, index++) {
				ALPHABET[index] = ch;
			}

			for (ch = 'a'; ch <= 'z'; ch++, index++) {
				ALPHABET[index] = ch;
			}

			for (ch = '0'; ch <= '9'; ch++, index++) {
				ALPHABET[index] = ch;
			}

			ALPHABET[index++] = '+';
			ALPHABET[index++] = '/';
		}
		int i;
		for (i = 0; i < DECODE_TABLE.length; i++) {
			DECODE_TABLE[i] = -1;
		}

		// Maps each ASCII code to its 6-bit value, 0 to 63; every other code stays -1, which
		// decodeBlocks rejects.
		for (i = 0; i < ALPHABET.length; i++) {
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
		}
	}

	public static String encode(String payload) {
		byte[] buf = payload.getBytes();
		return new String(encodeBlocks(buf, buf.length));
	}

	private static char[] encodeBlocks(byte[] raw, int length) {
		
		// outLen counts the characters without padding, while out is rounded up to whole groups of
		// four; positions at or past outLen get '='. For 4 bytes, outLen is 6 and out has 8
		// characters, so the last group ends in two '='.
		int outLen = (4 * length + 2) / 3;
		char[] out = new char[(length + 2) / 3 * 4];
		int i = 0;
		for (int index = 0, bound = 0 + length; i < bound;) {
			int byte0 = raw[i++] & 0xff;
			int byte1 = i < bound ? raw[i++] & 0xff : 0;
			int byte2 = i < bound ? raw[i++] & 0xff : 0;
			int byte0_ = byte0 >>> 2;
			int byte1_ = (byte0 & 3) << 4 | byte1 >>> 4;
			int byte2_ = (byte1 & 0xf) << 2 | byte2 >>> 6;
			int byte3_ = byte2 & 0x3f;
			out[index++] = ALPHABET[byte0_];
			out[index++] = ALPHABET[byte1_];
			out[index] = index < outLen ? ALPHABET[byte2_] : '=';
			index++;
			out[index] = index < outLen ? ALPHABET[byte3_] : '=';
			index++;
		}

		return out;
	}

	public static String decode(String payload) {
		char[] buf = payload.toCharArray();
		return new String(decodeBlocks(buf, buf.length));
	}

	private static byte[] decodeBlocks(char[] raw, int length) {
		
		// The length is checked before the padding is stripped, so the input must be padded to a
		// multiple of four.
		if (length % 4 != 0) {
			throw new IllegalArgumentException(
					"Length of Base64 encoded input string is not a multiple of 4.");
		}

		while (length > 0 && raw[(0 + length) - 1] == '=') {
			length--;
		}
		// Every 4 characters give 3 bytes. After stripping, 6 characters give 4 bytes, and the
		// missing characters are read as 'A', value 0.
		int outLen = (3 * length) / 4;
		byte[] out = new byte[outLen];
		int i = 0;
		for (int outIndex = 0, bound = 0 + length; i < bound;) {
			char ch0 = raw[i++];
			char ch1 = raw[i++];
			char ch2 = i < bound ? raw[i++] : 'A';
			char ch3 = i < bound ? raw[i++] : 'A';
			// Codes above 127 are rejected first, because DECODE_TABLE has only 128 entries.
			if (ch0 > '\177' || ch1 > '\177' || ch2 > '\177' || ch3 > '\177') {
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			}

			int byte0 = DECODE_TABLE[ch0];
			int byte1 = DECODE_TABLE[ch1];
			int byte2 = DECODE_TABLE[ch2];
			int byte3 = DECODE_TABLE[ch3];
			if (byte0 < 0 || byte1 < 0 || byte2 < 0 || byte3 < 0) {
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			}

			int byte2_ = (byte1 & 0xf) << 4 | byte2 >>> 2;
			int byte3_ = ((byte2 & 3) << 6) | byte3;
			out[outIndex++] = (byte) (byte0 << 2 | byte1 >>> 4);
			if (outIndex < outLen) {
				out[outIndex++] = (byte) byte2_;
			}
			if (outIndex < outLen) {
				out[outIndex++] = (byte) byte3_;
			}
		}
		return out;
	}

	private PayloadCipher() {
	}
}
