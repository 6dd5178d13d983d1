package pelbezo.common;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Byte order helpers for files written on Windows (little-endian). hBytesTo* read big-endian
 * ("high byte first"), reverse* swap the bytes; read* read little-endian values, 32-bit ones from
 * files and buffers as unsigned.
 */
public class FormatTransfer {

	public static int hBytesToInt(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	public static short hBytesToShort(byte[] b) {
		return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
	}

	public static int reverseInt(int i) {
		return Integer.reverseBytes(i);
	}

	public static short reverseShort(short s) {
		return Short.reverseBytes(s);
	}

	// buf[nOffset]起的小端int
	public static int readInt(byte[] buf, int nOffset) {
		return (buf[nOffset] & 0xFF) | ((buf[nOffset + 1] & 0xFF) << 8) | ((buf[nOffset + 2] & 0xFF) << 16)
				| ((buf[nOffset + 3] & 0xFF) << 24);
	}

	public static long readInt(RandomAccessFile file) throws IOException {
		return Integer.reverseBytes(file.readInt()) & 0xFFFFFFFFL;
	}

	public static long readInt(ByteBuffer buf) {
		return Integer.reverseBytes(buf.getInt()) & 0xFFFFFFFFL;
	}

	public static short readShort(RandomAccessFile file) throws IOException {
		return Short.reverseBytes(file.readShort());
	}

	public static short readShort(ByteBuffer buf) {
		return Short.reverseBytes(buf.getShort());
	}

	public static byte readByte(RandomAccessFile file) throws IOException {
		return file.readByte();
	}
}
