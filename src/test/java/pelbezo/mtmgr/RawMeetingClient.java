/*
 * Acts as a raw protocol client. It sends one greeting byte, reads an 8-byte reply, then exchanges
 * frames of 02 02, a little-endian length, a type byte 1 and the payload. A daemon thread unframes
 * incoming data into packets; next() takes packets from that queue by command. The constructor
 * joins with 0x8201 and blocks until 0x8202 arrives, so userID is set before setStatus can use it.
 */
package pelbezo.mtmgr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second classroom participant for tests: a command link that speaks the wire directly.
 */
public class RawMeetingClient {
	static final Charset GBK = Charset.forName("GBK");
	final Socket socket;
	final OutputStream out;
	final LinkedBlockingQueue<ByteBuffer> packets = new LinkedBlockingQueue<ByteBuffer>();
	public int userID;

	public RawMeetingClient(String host, int port, int meetingID, String nick, long webID, int role) throws IOException, InterruptedException {
		socket = new Socket(host, port);
		out = socket.getOutputStream();
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		out.write('1');
		byte[] greeting = new byte[8];
		in.readFully(greeting);
		// Framed like any payload: the bytes 02 02 02 00 01 '1'.
		send(new byte[] { '1' });
		Thread t = new Thread(() -> {
			try {
				while (true) {
					// Bytes are skipped until a 02 02 header is read.
					if (in.readUnsignedByte() != 2 || in.readUnsignedByte() != 2) continue;
					int len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
					byte[] d = new byte[len];
					in.readFully(d);
					// Drops the type byte so that index 0 is the command short; slice() rebases
					// the indexes onto it.
					packets.add(ByteBuffer.wrap(d, 1, len - 1).slice().order(ByteOrder.LITTLE_ENDIAN));
				}
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
		ByteBuffer join = pdu(0x8201).putInt(0x31323036).putInt(meetingID).putInt(0);
		str(join, nick).putInt(0).putLong(webID).putInt(0).putShort((short) role).putInt(0x2C5).putShort((short) 0)
				.putInt(1).put((byte) 0);
		send(join);
		// The reply's int at index 6 is the user ID; bytes 2–5 are skipped. If no reply comes
		// within 10 s, next returns null and this line throws.
		userID = next(0x8202).getInt(6);
	}

	static ByteBuffer pdu(int cmd) {
		return ByteBuffer.allocate(1000).order(ByteOrder.LITTLE_ENDIAN).putShort((short) cmd);
	}

	/**
	 * The length prefix counts GBK bytes, not characters; a two-character Chinese nickname writes
	 * 4.
	 */
	static ByteBuffer str(ByteBuffer b, String s) {
		byte[] d = s.getBytes(GBK);
		return b.putShort((short) d.length).put(d);
	}

	static String str(ByteBuffer b) {
		byte[] d = new byte[b.getShort()];
		b.get(d);
		return new String(d, GBK);
	}

	public void send(ByteBuffer pdu) throws IOException {
		// Expects a buffer from pdu() that has been written but not yet flipped.
		pdu.flip();
		byte[] d = new byte[pdu.remaining()];
		pdu.get(d);
		send(d);
	}

	void send(byte[] data) throws IOException {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(2);
		f.write(2);
		// The length covers the type byte plus the payload, low byte first. For setStatus, 2 + 16
		// = 18 bytes of payload give 19, so the bytes 0x13 0x00 are sent.
		f.write(data.length + 1);
		f.write((data.length + 1) >> 8);
		f.write(1);
		f.write(data, 0, data.length);
		out.write(f.toByteArray());
		out.flush();
	}

	/** Next packet of the command, position after the cmd; null after 10 s. */
	public ByteBuffer next(int cmd) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ByteBuffer p = packets.poll(100, TimeUnit.MILLISECONDS);
			// Packets of other commands are taken off the queue and lost.
			if (p != null && p.getShort(0) == (short) cmd) {
				p.position(2);
				return p;
			}
		}
		return null;
	}

	/** Reports its own status bits (0x8225: source, target, status, mask), as a client does for its devices. */
	public void setStatus(int status, int mask) throws IOException {
		send(pdu(0x8225).putInt(userID).putInt(userID).putInt(status).putInt(mask));
	}

	public void close() throws IOException {
		socket.close();
	}
}
