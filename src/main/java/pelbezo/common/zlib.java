/*
 * Compresses and inflates byte arrays in zlib format using java.util.zip's Deflater and Inflater;
 * each call makes its own engine and frees it with end().
 */
package pelbezo.common;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950) compress/uncompress, as the Windows client writes pen objects and desktop
 * share blocks. decompress returns null when the data is not valid zlib data.
 */
public class zlib {

	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream os = new ByteArrayOutputStream(Math.max(64, data.length / 2));
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			int n = deflater.deflate(buf);
			os.write(buf, 0, n);
		}
		deflater.end();
		return os.toByteArray();
	}

	public static byte[] decompress(byte[] data) {
		return decompress(data, data.length);
	}

	// 只解压data的前nSrcLen个字节
	public static byte[] decompress(byte[] data, int nSrcLen) {
		Inflater inflater = new Inflater();
		// The length is clamped to the array, so nSrcLen 500 on a 300-byte array inflates 300
		// bytes.
		inflater.setInput(data, 0, Math.min(nSrcLen, data.length));
		ByteArrayOutputStream os = new ByteArrayOutputStream(Math.max(64, nSrcLen * 4));
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Truncated input, or data that wants a preset dictionary, ends the loop and
				// returns the bytes inflated so far instead of spinning forever.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				os.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			// Corrupt data yields null rather than partial output.
			return null;
		} finally {
			inflater.end();
		}
		return os.toByteArray();
	}
}
