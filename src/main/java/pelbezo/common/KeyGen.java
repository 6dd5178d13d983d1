package pelbezo.common;

import java.io.UnsupportedEncodingException;

/**
 * Decodes values that the web site or a calling app hands over encoded (media URLs, referer, the
 * run URL): the value is the hex text of the UTF-8 bytes, each XORed with the key's bytes in
 * turn. Anything that is not such hex text throws, which callers treat as "decode failed".
 */
public class KeyGen {
	private byte[] m_Key;

	public KeyGen(String strKey) {
		try {
			m_Key = strKey.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			m_Key = strKey.getBytes();
		}
	}

	public String decodeStr(String strEncoded) throws Exception {
		if (strEncoded == null || strEncoded.length() % 2 != 0 || m_Key.length == 0) {
			throw new IllegalArgumentException("invalid encoded string");
		}
		byte[] data = new byte[strEncoded.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int hi = Character.digit(strEncoded.charAt(2 * i), 16);
			int lo = Character.digit(strEncoded.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("invalid encoded string");
			}
			data[i] = (byte) (((hi << 4) | lo) ^ m_Key[i % m_Key.length]);
		}
		return new String(data, "UTF-8");
	}
}
