/*
 * Acts as a second meeting participant over raw sockets. The constructor opens a command link,
 * sends a join PDU and reads its own user ID from the answer. It then opens a video link and
 * identifies it with a media header, which needs that ID. PDUs are built little-endian by pdu and
 * str, then framed by send; receive reads frames until the wanted command arrives.
 */
package pelbezo.imeeting;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/** A second participant (the teacher's PC) that speaks the wire to the meeting-server stand-in. */
class ClassroomPeer {
	final Socket cmd, video;
	final int userID;
	private final int meetingID;

	ClassroomPeer(int port, int meetingID, String nick, int role) throws IOException {
		this("127.0.0.1", port, meetingID, nick, role);
	}

	ClassroomPeer(String host, int port, int meetingID, String nick, int role) throws IOException {
		this.meetingID = meetingID;
		// link writes '1', reads an 8-byte reply, then sends a one-byte frame naming the link
		// type.
		cmd = link(host, port, '1');
		ByteBuffer join = pdu(0x8201).putInt(0x31323036).putInt(meetingID).putInt(0);
		str(join, nick).putInt(0).putLong(99).putInt(0).putShort((short) role).putInt(0x2C5).putShort((short) 0)
				.putInt(1).put((byte) 0);
		send(cmd, join);
		// The slice starts at the command word, so offset 6 skips it and 4 more bytes.
		userID = receive(0x8202).getInt(6); // the join answer
		video = link(host, port, '5');
		send(video, header(2, 0, 0, 0).putShort((short) 0)); // 22-byte keepalive: the server learns who this link is
	}

	/** The next PDU with this command that reaches the command link (frames 02 02 len16 01 data). */
	ByteBuffer receive(int pdu) throws IOException {
		DataInputStream in = new DataInputStream(cmd.getInputStream());
		// With a 20 s timeout, a PDU that never comes ends in an exception instead of a hang.
		cmd.setSoTimeout(20000);
		while (true) {
			in.readUnsignedShort();
			// The 16-bit length is little-endian and includes the 01 byte, which the slice drops.
			byte[] d = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
			in.readFully(d);
			ByteBuffer b = ByteBuffer.wrap(d, 1, d.length - 1).slice().order(ByteOrder.LITTLE_ENDIAN);
			// Frames with other commands are discarded and are not seen by later receive calls.
			if (b.getShort(0) == (short) pdu) return b;
		}
	}

	private static Socket link(String host, int port, char type) throws IOException {
		Socket s = new Socket(host, port);
		s.getOutputStream().write('1');
		new DataInputStream(s.getInputStream()).readFully(new byte[8]);
		send(s, ByteBuffer.allocate(1).put((byte) type));
		return s;
	}

	static ByteBuffer pdu(int cmd) {
		// A payload larger than 1000 bytes throws BufferOverflowException.
		return ByteBuffer.allocate(1000).order(ByteOrder.LITTLE_ENDIAN).putShort((short) cmd);
	}

	static ByteBuffer str(ByteBuffer b, String s) {
		byte[] d = s.getBytes(Charset.forName("GBK"));
		// The prefix counts GBK bytes, not characters: each CJK character takes 2.
		return b.putShort((short) d.length).put(d);
	}

	static void send(Socket s, ByteBuffer data) throws IOException {
		data.flip();
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		int n = data.remaining() + 1;
		f.write(2);
		f.write(2);
		// Length counts the payload plus the 01 byte: a 2-byte payload gives 03 00.
		f.write(n);
		f.write(n >> 8);
		f.write(1);
		while (data.hasRemaining()) f.write(data.get());
		OutputStream out = s.getOutputStream();
		out.write(f.toByteArray());
		out.flush();
	}

	/** Own status bits on (camera present 4 and open 2, ...). */
	void setStatus(int status) throws IOException {
		send(cmd, pdu(0x8225).putInt(userID).putInt(userID).putInt(status).putInt(status));
	}

	void setWindowStatus(String name, int status, String param) throws IOException {
		ByteBuffer set = pdu(0x822E).put((byte) 4).putInt(userID).putInt(1).putInt(0).putInt(1).putInt(0);
		str(str(set, name).putInt(status).putInt(0), param);
		send(cmd, set);
	}

	/** The first words of a media packet: type, session, sender, timestamp, width, height. */
	ByteBuffer header(int type, int ts, int w, int h) {
		// type 2 gives 2 | 160 = 0xA2 in the first word.
		return ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN).putInt(type | 10 << 4).putInt(meetingID)
				.putInt(userID).putInt(ts).putShort((short) w).putShort((short) h);
	}

	void sendVideoFrame(int seq, int w, int h) throws IOException {
		send(video, header(2, seq * 66, w, h).putShort((short) seq).put(new byte[16]));
	}

	void close() throws IOException {
		cmd.close();
		video.close();
	}
}
