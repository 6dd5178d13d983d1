package pelbezo.imeeting.viewcontroller;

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

/** A second participant on the wire (WCP command link): joins the room and collects what it is sent. */
class StudentClient {
	private final Socket m_Socket;
	private final OutputStream m_Out;
	private final LinkedBlockingQueue<ByteBuffer> m_Packets = new LinkedBlockingQueue<ByteBuffer>();
	final int userID;

	StudentClient(String host, int port, int meetingID, String nick, long webID) throws Exception {
		m_Socket = new Socket(host, port);
		m_Out = m_Socket.getOutputStream();
		final DataInputStream in = new DataInputStream(m_Socket.getInputStream());
		m_Out.write('1');
		in.readFully(new byte[8]); // "WCP 200."
		send(new byte[] { '1' }); // a command link
		Thread t = new Thread(() -> {
			try {
				while (true) {
					if (in.readUnsignedByte() != 2 || in.readUnsignedByte() != 2) continue;
					int len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
					byte[] d = new byte[len];
					in.readFully(d);
					m_Packets.add(ByteBuffer.wrap(d, 1, len - 1).slice().order(ByteOrder.LITTLE_ENDIAN));
				}
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
		byte[] name = nick.getBytes(Charset.forName("GBK"));
		ByteBuffer join = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x8201)
				.putInt(0x31323036).putInt(meetingID).putInt(0).putShort((short) name.length).put(name).putInt(0)
				.putLong(webID).putInt(0).putShort((short) 2).putInt(0).putShort((short) 0).putInt(1).put((byte) 0);
		join.flip();
		byte[] d = new byte[join.remaining()];
		join.get(d);
		send(d);
		userID = next(0x8202).getInt(6);
	}

	/** Reports its own status bits (0x8225: source, target, status, mask), as a client does for its devices. */
	void setStatus(int status, int mask) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x8225).putInt(userID)
				.putInt(userID).putInt(status).putInt(mask);
		send(b.array());
	}

	private void send(byte[] data) throws IOException {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(new byte[] { 2, 2, (byte) (data.length + 1), (byte) ((data.length + 1) >> 8), 1 });
		f.write(data, 0, data.length);
		m_Out.write(f.toByteArray());
		m_Out.flush();
	}

	/** The next packet of the command, positioned after it; null after 10 s. */
	ByteBuffer next(int cmd) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ByteBuffer p = m_Packets.poll(100, TimeUnit.MILLISECONDS);
			if (p != null && p.getShort(0) == (short) cmd) {
				p.position(2);
				return p;
			}
		}
		return null;
	}

	void close() throws IOException {
		m_Socket.close();
	}
}
