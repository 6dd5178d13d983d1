/*
 * Checks the byte helpers: MD5 hex digest, zlib packing with a length-limited unpack, and
 * little-endian reads from arrays, buffers and files.
 */
package pelbezo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class CodecTest {

	@Test
	public void md5OfKnownString() {
		// Lowercased so the check holds whether the helper returns upper- or lower-case hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.stringMD5("abc").toLowerCase());
	}

	// Pen strokes and desktop blocks are zlib data; decompress(data, n) reads only the first n bytes.
	@Test
	public void zlibRoundTrip() {
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 7);
		byte[] packed = zlib.compress(data);
		assertArrayEquals(data, zlib.decompress(packed));
		// Sixteen trailing zero bytes follow the stream, and passing packed.length must make the
		// helper ignore them.
		byte[] padded = Arrays.copyOf(packed, packed.length + 16);
		assertArrayEquals(data, zlib.decompress(padded, packed.length));
		// Four bytes that form no zlib stream yield null, not an exception.
		assertNull(zlib.decompress(new byte[] { 1, 2, 3, 4 }));
	}

	// WRF files are little-endian.
	@Test
	public void formatTransferReadsLittleEndian() throws Exception {
		byte[] le = { 0x46, 0x52, 0x57, 0x00, (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x34, 0x12 };
		// Bytes 46 52 57 00 read low byte first give 0x00575246.
		assertEquals(0x575246, FormatTransfer.readInt(le, 0));
		assertEquals(0x575246, FormatTransfer.reverseInt(FormatTransfer.hBytesToInt(le)));
		ByteBuffer buf = ByteBuffer.wrap(le);
		assertEquals(0x575246L, FormatTransfer.readInt(buf));
		// FE FF FF FF read low byte first is 0xFFFFFFFE, and the buffer read returns it as an
		// unsigned long rather than -2.
		assertEquals(0xFFFFFFFEL, FormatTransfer.readInt(buf));
		assertEquals((short) 0x1234, FormatTransfer.readShort(buf));

		File f = File.createTempFile("wrf", ".bin");
		f.deleteOnExit();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.write(le);
		raf.seek(0);
		assertEquals(0x575246L, FormatTransfer.readInt(raf));
		raf.close();
	}
}
