// Stand-in for the meeting server (login server, proxy/room server and page-image HTTP) the classroom client connects to.
package stubs.meeting;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * A plain meeting server for the client in pelbezo.mtmgr / pelbezo.wcp:
 * <ul>
 * <li>WCP on every TCP link: the client sends '1', the server answers "WCP 200.", then frames
 * {@code 02 02 len16LE 01 data} both ways, the first client frame carrying the link type
 * ('A' login, '1' command, '4' audio, '5' video).</li>
 * <li>login port: GetServerInfo 0x802B is answered with 0x8025 naming the proxy on this machine;
 * GetWebDAVServer 0x804F with 0x8050.</li>
 * <li>proxy port: command links join rooms (0x8201 / 0x8202), get the user list, the sync snapshot,
 * statuses, privileges, keepalive answers, routed PDUs and relayed bulk data; audio and video
 * links echo the 22-byte keepalives and relay media.</li>
 * <li>class interaction computed from what clients send: roll call rounds (ended by their caller),
 * quick-test counts, asked questions, class-test ranking, the first answer of a race.</li>
 * <li>net objects (bulk channel 1) kept with their function calls, which a late joiner gets after the object;
 * the creator gets "published" (1121), the others the new object (1113).</li>
 * <li>the document converter's part (0x8251): the document is taken from its URL and its page images from
 * the folder {@code <document>.pages/} beside it (1.png, 2.png, ...); the document and its page images
 * (CBKImgNetObj, parent the page, owner the document) are published to the class.</li>
 * <li>HTTP {@code /get_bkimg?file_id=..&need_anim=..}: page images of converted documents, else from a folder
 * ({@code <file_id>.imgz} when need_anim=1, else {@code <file_id>.img}, else {@code <file_id>},
 * else {@code <file_id>.*}).</li>
 * <li>HTTP {@code POST /upload_file} (multipart/form-data) on the upload port: the client's log zip, kept in
 * the upload folder as {@code <time>_<file name>}.</li>
 * </ul>
 * Start: {@code java stubs.meeting.MeetingServer [loginPort [proxyPort [httpPort [imageDir]]]]}, or
 * the system properties meeting.loginPort (7000), meeting.proxyPort (7001), meeting.httpPort (9990),
 * meeting.imageDir (.), meeting.uploadPort (8086), meeting.uploadDir (uploads), meeting.host (127.0.0.1,
 * the address announced and bound), meeting.webdav (NetDisk parameter "id\tip\tport\t", empty by default).
 * Port 0 takes a free port (the client reads the proxy port as a signed 16-bit value, so it must stay below
 * 32768); an HTTP or upload port of -1 starts no such server.
 */
public class MeetingServer {
	static final Charset GBK = Charset.forName("GBK");
	static final int MAX_FRAME_DATA = 7000;

	final String m_strHost;
	final String m_strWebDAV;
	final File m_ImageDir;
	final File m_UploadDir;
	private ServerSocket m_LoginSocket;
	private ServerSocket m_ProxySocket;
	private HttpServer m_Http, m_Upload;
	private final int[] m_Ports;
	private volatile boolean m_bRunning;
	private final Set<Conn> m_Conns = new HashSet<Conn>();

	final Map<Integer, Room> m_Rooms = new HashMap<Integer, Room>();
	final Map<Long, Integer> m_WebToUser = new HashMap<Long, Integer>();
	private int m_NextUserID = 1001;
	static final int PROXY_ID = 1;

	public MeetingServer(int loginPort, int proxyPort, int httpPort, File imageDir, String host, String webdav,
			int uploadPort, File uploadDir) {
		m_Ports = new int[] { loginPort, proxyPort, httpPort, uploadPort };
		m_ImageDir = imageDir;
		m_UploadDir = uploadDir;
		m_strHost = host;
		m_strWebDAV = webdav == null ? "" : webdav;
	}

	public MeetingServer(int loginPort, int proxyPort, int httpPort, File imageDir, String host, String webdav) {
		this(loginPort, proxyPort, httpPort, imageDir, host, webdav, -1, null);
	}

	public MeetingServer(int loginPort, int proxyPort, int httpPort, File imageDir) {
		this(loginPort, proxyPort, httpPort, imageDir, "127.0.0.1", "");
	}

	public static void main(String[] args) throws IOException {
		int login = Integer.getInteger("meeting.loginPort", 7000);
		int proxy = Integer.getInteger("meeting.proxyPort", 7001);
		int http = Integer.getInteger("meeting.httpPort", 9990);
		String dir = System.getProperty("meeting.imageDir", ".");
		File uploads = new File(System.getProperty("meeting.uploadDir", "uploads"));
		if (args.length > 0) login = Integer.parseInt(args[0]);
		if (args.length > 1) proxy = Integer.parseInt(args[1]);
		if (args.length > 2) http = Integer.parseInt(args[2]);
		if (args.length > 3) dir = args[3];
		MeetingServer server = new MeetingServer(login, proxy, http, new File(dir),
				System.getProperty("meeting.host", "127.0.0.1"), System.getProperty("meeting.webdav", ""),
				Integer.getInteger("meeting.uploadPort", 8086), uploads);
		server.start();
		System.out.println("meeting server: login " + server.getLoginPort() + ", proxy " + server.getProxyPort()
				+ ", http " + server.getHttpPort() + ", images " + new File(dir).getAbsolutePath()
				+ ", log upload " + server.getUploadPort() + " into " + uploads.getAbsolutePath());
		try {
			Thread.currentThread().join(); // the listeners run on daemon threads
		} catch (InterruptedException e) {
			server.stop();
		}
	}

	public void start() throws IOException {
		InetAddress bind = InetAddress.getByName(m_strHost);
		m_bRunning = true;
		m_Http = m_Upload = null;
		m_LoginSocket = listen(bind, m_Ports[0]);
		try {
			m_ProxySocket = listen(bind, m_Ports[1]);
			if (m_Ports[2] >= 0) m_Http = HttpServer.create(new InetSocketAddress(bind, m_Ports[2]), 0);
			if (m_Ports[3] >= 0) m_Upload = HttpServer.create(new InetSocketAddress(bind, m_Ports[3]), 0);
		} catch (IOException e) {
			stop();
			throw e;
		}
		m_Ports[0] = m_LoginSocket.getLocalPort();
		m_Ports[1] = m_ProxySocket.getLocalPort();
		acceptLoop(m_LoginSocket, "login");
		acceptLoop(m_ProxySocket, "proxy");
		if (m_Http != null) {
			m_Http.createContext("/get_bkimg", ex -> serveImage(ex));
			m_Http.start();
			m_Ports[2] = m_Http.getAddress().getPort();
		}
		if (m_Upload != null) {
			m_UploadDir.mkdirs();
			m_Upload.createContext("/upload_file", ex -> receiveUpload(ex));
			m_Upload.start();
			m_Ports[3] = m_Upload.getAddress().getPort();
		}
	}

	public void stop() {
		m_bRunning = false;
		try { m_LoginSocket.close(); } catch (Exception e) { }
		try { m_ProxySocket.close(); } catch (Exception e) { }
		if (m_Http != null) m_Http.stop(0);
		if (m_Upload != null) m_Upload.stop(0);
		List<Conn> conns;
		synchronized (m_Conns) { conns = new ArrayList<Conn>(m_Conns); }
		for (Conn c : conns) c.close();
	}

	public int getLoginPort() { return m_Ports[0]; }
	public int getProxyPort() { return m_Ports[1]; }
	public int getHttpPort() { return m_Ports[2]; }
	public int getUploadPort() { return m_Ports[3]; }

	/** User IDs of a room's members, for checks from outside. */
	public synchronized Set<Integer> getMembers(int meetingID) {
		Room room = m_Rooms.get(meetingID);
		return room == null ? new HashSet<Integer>() : new HashSet<Integer>(room.members.keySet());
	}

	/** Closes a member's links as a lost network would (the client sees them broken). */
	public synchronized void dropLinks(int meetingID, int userID) {
		Member m = m_Rooms.containsKey(meetingID) ? m_Rooms.get(meetingID).members.get(userID) : null;
		if (m == null) return;
		for (Conn c : new Conn[] { m.cmd, m.audio, m.video }) if (c != null) c.close();
	}

	private static ServerSocket listen(InetAddress bind, int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(bind, port));
		return ss;
	}

	private void acceptLoop(final ServerSocket ss, final String name) {
		Thread t = new Thread(() -> {
			while (m_bRunning) {
				try {
					final Socket s = ss.accept();
					s.setTcpNoDelay(true);
					Thread c = new Thread(() -> serve(s), "meeting-" + name + "-conn");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					if (!m_bRunning) return;
				}
			}
		}, "meeting-" + name);
		t.setDaemon(true);
		t.start();
	}

	// ------------------------------------------------------------------ WCP link

	/** One WCP link: handshake, framed reads and writes. */
	static class Conn {
		final Socket socket;
		final DataInputStream in;
		final OutputStream out;
		byte type;
		Member member;

		Conn(Socket s) throws IOException {
			socket = s;
			in = new DataInputStream(s.getInputStream());
			out = s.getOutputStream();
		}

		/** Server side of the handshake; returns the link type the client announces. */
		byte handshake() throws IOException {
			int b = in.read();
			if (b < 0) throw new EOFException();
			synchronized (this) {
				out.write("WCP 200.".getBytes(GBK));
				out.flush();
			}
			byte[] first = readPacket();
			type = first.length > 0 ? first[0] : 0;
			return type;
		}

		/** Next application packet (the data after the 0x01 type byte of a length frame). */
		byte[] readPacket() throws IOException {
			while (true) {
				int b = in.readUnsignedByte();
				if (b != 0x02) continue;
				int kind = in.readUnsignedByte();
				if (kind != 0x02) continue; // 02 01 is an empty keepalive frame
				int len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
				byte[] data = new byte[len];
				in.readFully(data);
				if (len > 0 && data[0] == 0x01) {
					byte[] packet = new byte[len - 1];
					System.arraycopy(data, 1, packet, 0, len - 1);
					return packet;
				}
			}
		}

		void send(byte[] packet) {
			send(packet, 0, packet.length);
		}

		void send(byte[] packet, int off, int len) {
			byte[] frame = new byte[len + 5];
			frame[0] = 2;
			frame[1] = 2;
			frame[2] = (byte) (len + 1);
			frame[3] = (byte) ((len + 1) >> 8);
			frame[4] = 1;
			System.arraycopy(packet, off, frame, 5, len);
			try {
				synchronized (this) {
					out.write(frame);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try { socket.close(); } catch (IOException e) { }
		}
	}

	private void serve(Socket s) {
		Conn c = null;
		try {
			c = new Conn(s);
			synchronized (m_Conns) { m_Conns.add(c); }
			byte type = c.handshake();
			switch (type) {
			case 'A': serveLogin(c); break;
			case '1': serveCommand(c); break;
			case '4':
			case '5': serveMedia(c); break;
			default: break;
			}
		} catch (IOException e) {
			// link closed
		} finally {
			if (c != null) {
				c.close();
				synchronized (m_Conns) { m_Conns.remove(c); }
				if (c.type == '1') onCommandClosed(c);
			}
		}
	}

	// ------------------------------------------------------------------ login server

	private void serveLogin(Conn c) throws IOException {
		while (true) {
			byte[] p = c.readPacket();
			In in = new In(p);
			short cmd = in.i16();
			if (cmd == (short) 0x802B) {
				in.i32(); // version
				int n = in.i8();
				for (int i = 0; i < n; i++) in.i32(); // proxies that failed
				in.i32(); // meeting
				in.str(); // nick
				long web = in.i64();
				int user = in.i32();
				Out o = new Out(0x8025);
				o.i16(0); // response
				String[] ip = m_strHost.split("\\.");
				o.i32(Integer.parseInt(ip[0]) << 24 | Integer.parseInt(ip[1]) << 16 | Integer.parseInt(ip[2]) << 8
						| Integer.parseInt(ip[3]));
				o.i16(getProxyPort()).i16(getProxyPort()).i16(getProxyPort());
				o.i32(PROXY_ID);
				o.i32(user != 0 ? user : knownUserID(web));
				o.i8(1).str("local"); // Provider set
				o.str(""); // szType
				o.str(m_strWebDAV); // NetDiskParam
				o.i8(0); // info map
				c.send(o.bytes());
			} else if (cmd == (short) 0x804F) {
				Out o = new Out(0x8050);
				o.i16(0).i32(0).str(m_strWebDAV).i8(0);
				c.send(o.bytes());
			}
		}
	}

	private synchronized int knownUserID(long web) {
		Integer id = m_WebToUser.get(web);
		return id == null ? 0 : id;
	}

	// ------------------------------------------------------------------ room

	static class Member {
		int userID;
		long webID;
		String nick;
		short role;
		int status;
		int meetingID;
		int clientType;
		boolean speaking;
		final Set<Integer> watchers = new HashSet<Integer>(); // users subscribed to my video
		Conn cmd, audio, video;
		ByteArrayOutputStream bulk; // net object message being reassembled
	}

	static class RollCall {
		long start;
		int total;
		boolean complete;
		final Map<Long, Byte> answers = new TreeMap<Long, Byte>(); // web ID -> seconds (-1 timed out)
	}

	/** One asked question, the fields of the client's AskQuestionInfo. */
	static class Question {
		int id, aboutTimes, startTime, endTime;
		long webID, answerWebID;
		String nick, content, answerNick = "", answer = "";
		int state, textState;
	}

	static class Room {
		final int id;
		final Map<Integer, Member> members = new TreeMap<Integer, Member>();
		final Map<String, Object[]> windows = new LinkedHashMap<String, Object[]>(); // name -> {d1, d2, data}
		final Map<Integer, Integer> privileges = new TreeMap<Integer, Integer>();
		final Map<String, NetObj> objects = new LinkedHashMap<String, NetObj>(); // by GUID
		final Map<String, Integer> conversions = new HashMap<String, Integer>(); // document DB ID -> convert status
		int rollRound, rollCaller; // roll call: the latest round and who runs it (0 = none open)
		final Map<Integer, RollCall> rollCalls = new TreeMap<Integer, RollCall>();
		final Map<Long, Member> students = new LinkedHashMap<Long, Member>(); // everyone who came as a student
		int mode, hostID, syncID, bigVideoID, wrfID;
		int fastType; // quick test: the open test's type (0 = none) and each web ID's latest answer
		final Map<Long, Byte> fastAnswers = new HashMap<Long, Byte>();
		final Map<Integer, Question> questions = new TreeMap<Integer, Question>();
		int lastQuestionID;
		final Map<Long, Object[]> scores = new LinkedHashMap<Long, Object[]>(); // class test: web ID -> {score, nick}
		boolean raceOpen;
		int raceStart;

		Room(int id) { this.id = id; }
	}

	private void serveCommand(Conn c) throws IOException {
		while (true) {
			byte[] p = c.readPacket();
			if (p.length < 2) continue;
			synchronized (this) {
				onCommand(c, p);
			}
		}
	}

	private void onCommand(Conn c, byte[] p) {
		In in = new In(p);
		short cmd = in.i16();
		if (cmd == (short) 0x8201) {
			onJoin(c, in);
			return;
		}
		Member me = c.member;
		if (me == null) return;
		Room room = m_Rooms.get(me.meetingID);
		switch (cmd & 0xffff) {
		case 0x8211: // keepalive
			c.send(new Out(0x8212).i32(me.userID).i32(0).bytes());
			break;
		case 0x822E: // window statuses
			onMeetingControl(room, me, in);
			break;
		case 0x821A: // privilege request
			sendPrivileges(room, c);
			break;
		case 0x821B: { // one user's privilege
			in.i32();
			int target = in.i32(), priv = in.i32(), mask = in.i32();
			Integer old = room.privileges.get(target);
			room.privileges.put(target, ((old == null ? 0 : old) & ~mask) | (priv & mask));
			toRoom(room, p, null);
			break;
		}
		case 0x821D: { // meeting privilege
			in.i32();
			int mask = in.i32(), mode = in.i32(), host = in.i32(), sync = in.i32(), big = in.i32(), wrf = in.i32();
			if ((mask & 1) != 0) room.mode = mode;
			if ((mask & 2) != 0) room.hostID = host;
			if ((mask & 4) != 0) room.syncID = sync;
			if ((mask & 8) != 0) room.bigVideoID = big;
			if ((mask & 16) != 0) room.wrfID = wrf;
			toRoom(room, p, null);
			break;
		}
		case 0x8225: { // one user's status
			in.i32();
			int target = in.i32(), status = in.i32(), mask = in.i32();
			Member m = room.members.get(target);
			if (m != null) m.status = (m.status & ~mask) | (status & mask);
			toRoom(room, p, null);
			break;
		}
		case 0x824C: { // status of many users
			in.i32();
			int status = in.i32(), mask = in.i32(), n = in.i32();
			for (int i = 0; i < n; i++) {
				Member m = room.members.get(in.i32());
				if (m != null) m.status = (m.status & ~mask) | (status & mask);
			}
			toRoom(room, p, null);
			break;
		}
		case 0x8224: { // role
			Member m = room.members.get(in.i32());
			if (m != null) m.role = in.i16();
			toRoom(room, p, null);
			break;
		}
		case 0x8223: { // search users
			in.i32();
			int user = in.i32(), type = in.i32();
			if (type == 1) {
				Member m = room.members.get(user);
				if (m != null) {
					List<Member> one = new ArrayList<Member>();
					one.add(m);
					sendUserList(room, c, 0x8220, one);
				}
			} else {
				List<Member> page = new ArrayList<Member>();
				for (Member m : room.members.values())
					if (user == -1 || m.userID >= user) page.add(m);
				sendUserList(room, c, 0x8227, page);
			}
			break;
		}
		case 0x8209: // starts sending audio
			me.speaking = true;
			break;
		case 0x820B:
			me.speaking = false;
			break;
		case 0x820D: { // watch a user's video
			Member m = room.members.get(in.i32());
			if (m != null) m.watchers.add(me.userID);
			break;
		}
		case 0x820F: {
			Member m = room.members.get(in.i32());
			if (m != null) m.watchers.remove(me.userID);
			break;
		}
		case 0x8501: { // forward head: int8 broadcast, int32 source, int32 target, then the PDU
			boolean bcast = in.i8() != 0;
			in.i32();
			int target = in.i32();
			if (bcast) {
				toRoomRaw(room, p, 11, me);
			} else {
				Member m = room.members.get(target);
				if (m != null) m.cmd.send(p, 11, p.length - 11);
			}
			break;
		}
		case 0x8401: { // bulk slice: int32 sender, BULKCONTROLDATA, slice
			in.i32();
			int ctrl = in.i32(), start = in.i32() >>> 8;
			int channel = ctrl & 0xff, total = ctrl >>> 8;
			if (channel == 1) { // net objects: reassembled and served from the store
				if (start == 0) me.bulk = new ByteArrayOutputStream();
				if (me.bulk == null) break;
				me.bulk.write(p, 14, p.length - 14);
				if (me.bulk.size() >= total) {
					byte[] msg = me.bulk.toByteArray();
					me.bulk = null;
					onNetObj(room, me, msg);
				}
				break;
			}
			// other channels (desktop share) are relayed; the receivers take the control block
			// right after the cmd
			byte[] out = new byte[p.length - 4];
			out[0] = p[0];
			out[1] = p[1];
			System.arraycopy(p, 6, out, 2, p.length - 6);
			toRoom(room, out, me);
			break;
		}
		case 0x823A: onChat(room, me, p, in); break;
		case 0x8231: { // roll call starts: int32 user, int8 seconds; answered with 0x8235; its caller ends it (0x8234)
			if (room.rollCaller != 0 && room.rollCaller != me.userID && room.members.containsKey(room.rollCaller)) {
				c.send(new Out(0x8235).i32(2).i64(room.rollRound).bytes());
				break;
			}
			endRollCall(room, room.rollRound); // one its caller left open
			RollCall rc = new RollCall();
			rc.start = System.currentTimeMillis() / 1000;
			for (Member m : room.members.values())
				if ((m.role & 0xc) == 0) rc.total++;
			room.rollCalls.put(++room.rollRound, rc);
			room.rollCaller = me.userID;
			toRoom(room, p, me);
			c.send(new Out(0x8235).i32(1).i64(room.rollRound).bytes());
			break;
		}
		case 0x8232: { // a student's answer: int32 user, int8 seconds
			RollCall rc = room.rollCalls.get(room.rollRound);
			in.i32();
			if (rc != null && !rc.complete) rc.answers.put(me.webID, (byte) in.i8());
			break;
		}
		case 0x8234: // roll call ends
			endRollCall(room, room.rollRound);
			room.rollCaller = 0;
			break;
		case 0x822C: { // class statistics for the teacher: one page with every student who came
			Out o = new Out(0x822D).i32(room.students.size());
			for (Member m : room.students.values()) {
				int answered = 0, confirmed = 0;
				for (RollCall rc : room.rollCalls.values()) {
					Byte v = rc.answers.get(m.webID);
					if (v != null) answered++;
					if (v != null && v >= 0) confirmed++;
				}
				o.i64(m.webID).i16(0).i16(1).i16(answered).i16(confirmed).str(m.nick).i32(m.clientType);
			}
			c.send(o.i8(1).i16(room.rollRound).bytes());
			break;
		}
		case 0x8249: { // summary request: int32 user, int64 round (0 = all rounds)
			in.i32();
			int round = (int) in.i64();
			for (Map.Entry<Integer, RollCall> e : room.rollCalls.entrySet())
				if (round == 0 || round == e.getKey()) c.send(rollSummary(room, e.getKey(), e.getValue(), 0));
			if (room.rollCalls.isEmpty())
				c.send(new Out(0x8233).i8(1).i64(0).i8(1).i32(0).i32(0).i32(0).i32(0).i32(0).i8(0).bytes());
			break;
		}
		case 0x8243: onFastTestCreateClose(room, p, in); break;
		case 0x8244: onFastTestAnswer(room, in); break;
		case 0x8239: onAskQuestion(room, me, in); break;
		case 0x823E: onAskQuestionText(room, p, in); break;
		case 0x8240: { // class test score: int64 web ID, float
			long web = in.i64();
			room.scores.put(web, new Object[] { in.f32(), me.nick });
			break;
		}
		case 0x8241: onGetTestResult(room, c, in); break;
		case 0x8251: onDocConvert(room, c, in); break;
		case 0x8253: { // convert statuses: int32 user, int8 n, n x DB ID (none: all); answered with 0x8254
			in.i32();
			Set<String> asked = new HashSet<String>();
			for (int i = in.i8(); i > 0; i--) asked.add(in.str());
			Out body = new Out();
			int n = 0;
			for (Map.Entry<String, Integer> e : room.conversions.entrySet())
				if (n < 127 && (asked.isEmpty() || asked.contains(e.getKey()))) {
					body.str(e.getKey()).i8(e.getValue());
					n++;
				}
			c.send(new Out(0x8254).i8(n).raw(body.bytes()).bytes());
			break;
		}
		case 0x8258: onSelectAttendee(room, me, p, in); break;
		case 0x8230: // computer info
		case 0x8255: // behaviour report
		case 0x8206: // leave (the client just closes)
			break;
		default: // client-to-client traffic
			toRoom(room, p, me);
			break;
		}
	}

	private void onJoin(Conn c, In in) {
		in.i32(); // version
		int meetingID = in.i32();
		int userID = in.i32();
		String nick = in.str();
		in.i32(); // proxy
		long web = in.i64();
		in.i32(); // company
		short role = in.i16();
		in.i32(); // meeting attributes
		in.i16(); // times ID
		int clientType = in.i32();
		Room room = m_Rooms.get(meetingID);
		if (room == null) {
			room = new Room(meetingID);
			m_Rooms.put(meetingID, room);
		}
		if (userID == 0) {
			Integer known = m_WebToUser.get(web);
			userID = known != null ? known : m_NextUserID++;
		}
		m_WebToUser.put(web, userID);
		Member old = room.members.remove(userID);
		if (old != null) old.cmd.member = null; // a relogin replaces the old link without a leave
		Member m = new Member();
		m.userID = userID;
		m.webID = web;
		m.nick = nick;
		m.role = role;
		m.meetingID = meetingID;
		m.clientType = clientType;
		m.cmd = c;
		if ((role & 0xc) == 0) room.students.put(web, m);
		c.member = m;
		room.members.put(userID, m);

		Out o = new Out(0x8202);
		o.i32(0).i32(userID).i32(meetingID).i32(0x0100007F).i8(0).i32((int) (System.currentTimeMillis() / 1000))
				.i16(role).i32(0);
		c.send(o.bytes());
		// the joiner gets everyone, itself included; the others get the joiner
		sendUserList(room, c, 0x8220, new ArrayList<Member>(room.members.values()));
		Out join = new Out(0x8205).i32(room.members.size());
		ackInfo(join, m);
		toRoom(room, join.bytes(), m);
	}

	private void onCommandClosed(Conn c) {
		synchronized (this) {
			Member m = c.member;
			if (m == null) return;
			Room room = m_Rooms.get(m.meetingID);
			if (room == null || room.members.get(m.userID) != m) return;
			room.members.remove(m.userID);
			for (Member o : room.members.values()) o.watchers.remove(m.userID);
			if (m.audio != null) m.audio.close();
			if (m.video != null) m.video.close();
			toRoom(room, new Out(0x8207).i32(m.userID).i32(room.members.size()).bytes(), null);
		}
	}

	/** Closes a roll call round once and tells the managers its counts (0x8233 type 1). */
	private static void endRollCall(Room room, int round) {
		RollCall rc = room.rollCalls.get(round);
		if (rc == null || rc.complete) return;
		rc.complete = true;
		if (room.rollRound == round) room.rollCaller = 0;
		toManagers(room, rollSummary(room, round, rc, 1));
	}

	/** 0x8233: int8 type (0 with detail), int64 start, bool complete, int32 round, max, total, confirmed, timed out, map<int64,int8>. */
	private static byte[] rollSummary(Room room, int round, RollCall rc, int type) {
		int confirmed = 0;
		for (byte v : rc.answers.values())
			if (v >= 0) confirmed++;
		Out o = new Out(0x8233).i8(type).i64(rc.start).i8(rc.complete ? 1 : 0).i32(round).i32(room.rollRound).i32(rc.total)
				.i32(confirmed).i32(rc.total - confirmed);
		int n = type == 0 ? Math.min(rc.answers.size(), 127) : 0;
		o.i8(n);
		for (Map.Entry<Long, Byte> e : rc.answers.entrySet()) {
			if (n-- == 0) break;
			o.i64(e.getKey()).i8(e.getValue());
		}
		return o.bytes();
	}

	private static void ackInfo(Out o, Member m) {
		o.i32(m.userID).i16(m.role).i32(m.status).str(m.nick).i64(m.webID).i32(PROXY_ID);
	}

	/** 0x8220 / 0x8227: int32 total, int32 n, n x UserAckInfo, in pages that fit a frame. */
	private void sendUserList(Room room, Conn c, int cmd, List<Member> list) {
		int i = 0;
		do {
			Out body = new Out();
			int n = 0;
			while (i < list.size() && body.size() < MAX_FRAME_DATA - 200) {
				ackInfo(body, list.get(i++));
				n++;
			}
			c.send(new Out(cmd).i32(room.members.size()).i32(n).raw(body.bytes()).bytes());
		} while (i < list.size());
	}

	private void sendPrivileges(Room room, Conn c) {
		c.send(new Out(0x821D).i32(0).i32(-1).i32(room.mode).i32(room.hostID).i32(room.syncID).i32(room.bigVideoID)
				.i32(room.wrfID).bytes());
		Out o = new Out(0x821C).i32(room.privileges.size());
		for (Map.Entry<Integer, Integer> e : room.privileges.entrySet())
			o.i32(e.getKey()).i32(e.getValue()).i32(-1);
		c.send(o.bytes());
	}

	/** 0x822E: int8 cmd, int32 from, total, pos, num, timestamp, num x {string, int32, int32, string}. */
	private void onMeetingControl(Room room, Member me, In in) {
		int command = in.i8();
		in.i32();
		in.i32();
		in.i32();
		int num = in.i32();
		in.i32();
		if (command == 1) { // GET: the snapshot, paged; the last page ends at pos + num == total
			List<Map.Entry<String, Object[]>> all = new ArrayList<Map.Entry<String, Object[]>>(room.windows.entrySet());
			int pos = 0;
			do {
				Out body = new Out();
				int n = 0;
				while (pos + n < all.size() && body.size() < MAX_FRAME_DATA - 600) {
					Map.Entry<String, Object[]> e = all.get(pos + n);
					body.str(e.getKey()).i32((Integer) e.getValue()[0]).i32((Integer) e.getValue()[1])
							.str((String) e.getValue()[2]);
					n++;
				}
				me.cmd.send(new Out(0x822E).i8(3).i32(0).i32(all.size()).i32(pos).i32(n).i32(0).raw(body.bytes()).bytes());
				pos += n;
			} while (pos < all.size());
		} else if (command == 4 || command == 6) { // SET_STATUS / SET_STATUSEX: store, echo as 5 / 7
			Out body = new Out();
			for (int i = 0; i < num; i++) {
				String name = in.str();
				int d1 = in.i32(), d2 = in.i32();
				String data = in.str();
				Object[] w = room.windows.get(name);
				if (w != null && command == 4)
					data = (String) w[2];
				room.windows.put(name, new Object[] { d1, d2, data == null ? "" : data });
				body.str(name).i32(d1).i32(d2).str(data);
			}
			toRoom(room, new Out(0x822E).i8(command + 1).i32(me.userID).i32(num).i32(0).i32(num).i32(0)
					.raw(body.bytes()).bytes(), me);
		}
	}

	/** 0x823A: int32 source, int32 target, int8 type, map; public goes to all, others to the target or the teachers. */
	private void onChat(Room room, Member me, byte[] p, In in) {
		in.i32();
		int target = in.i32();
		int type = in.i8();
		int n = in.i8();
		Map<String, String> props = new HashMap<String, String>();
		for (int i = 0; i < n; i++) props.put(in.str(), in.str());
		int segments = in.i8();
		if (segments == 0 && props.containsKey("cin") && !props.containsKey("nme"))
			return; // request for missed messages: none are kept
		if (type == 1) {
			toRoom(room, p, null);
		} else if (target != 0 && target != me.userID) {
			Member m = room.members.get(target);
			if (m != null) m.cmd.send(p);
		} else {
			for (Member m : room.members.values())
				if (m != me && (m.role & 0x8c) != 0) m.cmd.send(p);
		}
	}

	// ------------------------------------------------------------------ class interaction

	/** 0x8243: int64 web ID, int8 type | options << 4, int8 client answer; to everybody, the teacher included. */
	private void onFastTestCreateClose(Room room, byte[] p, In in) {
		in.i64();
		int type = in.i8() & 0x0f;
		int clientAnswer = in.i8();
		if (type == 0) {
			room.fastType = 0;
		} else if (clientAnswer == 0) { // a new test: answers start again
			room.fastType = type;
			room.fastAnswers.clear();
		}
		toRoom(room, p, null);
	}

	/** 0x8244: int64 web ID, int8 answer; the latest answer of each web ID counts, the managers get 0x8245. */
	private void onFastTestAnswer(Room room, In in) {
		long web = in.i64();
		byte answer = (byte) in.i8();
		if (room.fastType == 0) return;
		room.fastAnswers.put(web, answer);
		Map<Byte, Integer> count = new TreeMap<Byte, Integer>();
		for (byte a : room.fastAnswers.values())
			count.put(a, count.containsKey(a) ? count.get(a) + 1 : 1);
		// int8 type, int64 web ID (0 = the whole class), int8 n, n x {int8 answer, int32 voting devices, int32 clients}
		Out o = new Out(0x8245).i8(room.fastType).i64(0).i8(count.size());
		for (Map.Entry<Byte, Integer> e : count.entrySet())
			o.i8(e.getKey()).i32(0).i32(e.getValue());
		toManagers(room, o.bytes());
	}

	/** AskQuestionInfo: int32 id, about times, int64 web ID, nick, content, int8 state, int32 start, end, int8 text state, then int64 web ID, nick, answer when it is 2. */
	private static Question readQuestion(In in) {
		Question q = new Question();
		q.id = in.i32();
		q.aboutTimes = in.i32();
		q.webID = in.i64();
		q.nick = in.str();
		q.content = in.str();
		q.state = in.i8();
		q.startTime = in.i32();
		q.endTime = in.i32();
		q.textState = in.i8();
		if (q.textState == 2) {
			q.answerWebID = in.i64();
			q.answerNick = in.str();
			q.answer = in.str();
		}
		return q;
	}

	private static void writeQuestion(Out o, Question q) {
		o.i32(q.id).i32(q.aboutTimes).i64(q.webID).str(q.nick).str(q.content).i8(q.state).i32(q.startTime)
				.i32(q.endTime).i8(q.textState);
		if (q.textState == 2) o.i64(q.answerWebID).str(q.answerNick).str(q.answer);
	}

	/**
	 * 0x8239: int32 user, int8 type, int32 total, int8 n, n x AskQuestionInfo. Submit (1), "me too" (3), delete (5)
	 * and state (10) change the kept questions and go to everybody as type + 1; all questions (7) go to the asker as 8.
	 */
	private void onAskQuestion(Room room, Member me, In in) {
		in.i32();
		int type = in.i8();
		in.i32();
		Question sent = in.i8() > 0 ? readQuestion(in) : new Question();
		Question q = room.questions.get(sent.id);
		int now = (int) (System.currentTimeMillis() / 1000);
		if (type == 1) {
			q = new Question();
			q.id = ++room.lastQuestionID;
			q.webID = sent.webID;
			q.nick = sent.nick;
			q.content = sent.content;
			room.questions.put(q.id, q);
		} else if (type == 7) {
			List<Question> all = new ArrayList<Question>(room.questions.values());
			int i = 0;
			do {
				Out body = new Out();
				int n = 0;
				while (i < all.size() && n < 127 && body.size() < MAX_FRAME_DATA - 600) {
					writeQuestion(body, all.get(i++));
					n++;
				}
				me.cmd.send(new Out(0x8239).i32(me.userID).i8(8).i32(all.size()).i8(n).raw(body.bytes()).bytes());
			} while (i < all.size());
			return;
		} else if (q == null) {
			return;
		} else if (type == 3) {
			q.aboutTimes++;
		} else if (type == 5) {
			room.questions.remove(q.id);
		} else if (type == 10) {
			q.state = sent.state;
			if (q.state == 1) q.startTime = now;
			if (q.state == 2) q.endTime = now;
		} else {
			return;
		}
		Out o = new Out(0x8239).i32(me.userID).i8(type + 1).i32(room.questions.size()).i8(1);
		writeQuestion(o, q);
		toRoom(room, o.bytes(), null);
	}

	/** 0x823E: int32 question, int8 text state, int64 web ID, nick, answer: kept on the question, to everybody. */
	private void onAskQuestionText(Room room, byte[] p, In in) {
		Question q = room.questions.get(in.i32());
		if (q == null) return;
		q.textState = in.i8();
		q.answerWebID = in.i64();
		q.answerNick = in.str();
		q.answer = in.str();
		toRoom(room, p, null);
	}

	/**
	 * 0x8241: int64 web ID; answered with 0x8242: int64 web ID, int16 scores higher than the asker's, the same
	 * (the asker included), lower, int8 n, n x {int64 web ID, float score, nick} from high to low.
	 */
	private void onGetTestResult(Room room, Conn c, In in) {
		long web = in.i64();
		Object[] mine = room.scores.get(web);
		List<Map.Entry<Long, Object[]>> list = new ArrayList<Map.Entry<Long, Object[]>>(room.scores.entrySet());
		list.sort((a, b) -> Float.compare((Float) b.getValue()[0], (Float) a.getValue()[0]));
		int high = 0, same = 0, low = 0;
		Out body = new Out();
		int n = 0;
		for (Map.Entry<Long, Object[]> e : list) {
			float f = (Float) e.getValue()[0];
			if (mine != null) {
				int cmp = Float.compare(f, (Float) mine[0]);
				if (cmp > 0) high++;
				else if (cmp == 0) same++;
				else low++;
			}
			if (n < 127 && body.size() < MAX_FRAME_DATA - 200) {
				body.i64(e.getKey()).f32(f).str((String) e.getValue()[1]);
				n++;
			}
		}
		c.send(new Out(0x8242).i64(web).i16(high).i16(same).i16(low).i8(n).raw(body.bytes()).bytes());
	}

	/**
	 * 0x8258: int8 type, int8 count, int8 time, int32 start, int8 n, n x {nick, int64 web ID}, map. The teacher's
	 * PDUs go to everybody; the first answer (3) of an open race wins and everybody gets it as selected (6).
	 */
	private void onSelectAttendee(Room room, Member me, byte[] p, In in) {
		int type = in.i8();
		in.i8();
		in.i8();
		int start = in.i32();
		if (type != 3) {
			if (type == 1) {
				room.raceOpen = true;
				room.raceStart = start;
			} else if (type == 2 || type == 5 || type == 6) {
				room.raceOpen = false;
			}
			toRoom(room, p, null);
		} else if (room.raceOpen) {
			room.raceOpen = false;
			toRoom(room, new Out(0x8258).i8(6).i8(0).i8(0).i32(room.raceStart).i8(1).str(me.nick).i64(me.webID).i8(0)
					.bytes(), null);
		}
	}

	// ------------------------------------------------------------------ document conversion

	/**
	 * 0x8251: int16 type (1 open, 2 cancel), int32 user, int64 web ID, int32 length, nick, URL, DB ID, GUID, name.
	 * Answered with 0x8252 (int32 status, DB ID, GUID): 1 queued, then from the converter 8 converting and 3 done
	 * (5 the document could not be fetched, 6 it has no page images), 2 cancelled.
	 */
	private void onDocConvert(final Room room, final Conn c, In in) {
		int type = in.i16();
		in.i32();
		in.i64();
		in.i32();
		final String nick = in.str(), url = in.str(), dbid = in.str(), guid = in.str(), name = in.str();
		int status = type == 2 ? 2 : 1;
		room.conversions.put(dbid, status);
		c.send(new Out(0x8252).i32(status).str(dbid).str(guid).bytes());
		if (type != 2) {
			Thread t = new Thread(() -> convert(room, c, nick, url, dbid, guid, name), "meeting-convert");
			t.setDaemon(true);
			t.start();
		}
	}

	/** Takes the document and its page images from the web site, then publishes them unless cancelled meanwhile. */
	private void convert(Room room, Conn c, String nick, String url, String dbid, String guid, String name) {
		synchronized (this) {
			if (room.conversions.get(dbid) != 1) return;
			room.conversions.put(dbid, 8);
			c.send(new Out(0x8252).i32(8).str(dbid).str(guid).bytes());
		}
		List<byte[]> pages = new ArrayList<byte[]>();
		int status = 5;
		if (fetch(url) != null) {
			for (byte[] page; (page = fetch(url + ".pages/" + (pages.size() + 1) + ".png")) != null;)
				pages.add(page);
			status = pages.isEmpty() ? 6 : 3;
		}
		synchronized (this) {
			if (room.conversions.get(dbid) != 8) return;
			if (status == 3) publishDocument(room, nick, dbid, guid, name, pages);
			room.conversions.put(dbid, status);
			c.send(new Out(0x8252).i32(status).str(dbid).str(guid).bytes());
		}
	}

	/** The body of a GET, or null. */
	private static byte[] fetch(String url) {
		try {
			URL u = new URL(url);
			URL ascii = new URL(new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null).toASCIIString());
			HttpURLConnection conn = (HttpURLConnection) ascii.openConnection();
			try (InputStream in = conn.getInputStream()) {
				return conn.getResponseCode() == 200 ? in.readAllBytes() : null;
			}
		} catch (IOException | URISyntaxException e) {
			return null;
		}
	}

	/**
	 * A CRemoteDocument (GUID the one asked for, creator ID 0x4000000000000000 + DB ID) with one page per image,
	 * and each image as a CBKImgNetObj whose parent is its page (named by the image) and owner the document;
	 * everybody in the class is told of each (1113).
	 */
	private static void publishDocument(Room room, String nick, String dbid, String guid, String name, List<byte[]> pages) {
		List<NetObj> objs = new ArrayList<NetObj>();
		NetObj doc = new NetObj();
		doc.className = "CRemoteDocument";
		doc.guid = guid(guid);
		objs.add(doc);
		// NetObject header: version, GUID, creator ID, attributes; then document v6: not a whiteboard, file name,
		// creator, no VPPT, page 1 at 100 %, the finger hidden, the pages
		Out o = new Out().i8(2).raw(doc.guid).i64(0x4000000000000000L + Long.parseLong(dbid)).i32(0);
		o.i8(6).i8(0).vpstr(name).vpstr(nick).i8(0).i8(0).i32(1).i16(100).i8(1).i32(0).i32(0).i32(-1).i32(-1);
		o.i32(pages.size());
		for (int i = 0; i < pages.size(); i++) {
			NetObj img = new NetObj();
			img.className = "CBKImgNetObj";
			img.guid = guid(UUID.randomUUID().toString().replace("-", ""));
			img.parent = img.guid;
			img.owner = doc.guid;
			img.data = pages.get(i);
			objs.add(img);
			o.i8(3).i8(1).raw(img.guid).i8(1).i8(0).i16(i).i32(0); // page v3: image, no grid, number, no pens
		}
		doc.data = o.i32(0).i8(0).bytes(); // no failed images, no free navigation
		for (NetObj n : objs) {
			room.objects.put(hex(n.guid), n);
			toRoomNetObj(room, n, null);
		}
	}

	/** A GUID from its 32 hex digits. */
	private static byte[] guid(String hex) {
		byte[] b = new byte[16];
		for (int i = 0; i < 16; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static void toRoom(Room room, byte[] p, Member except) {
		for (Member m : room.members.values())
			if (m != except) m.cmd.send(p);
	}

	/** To the teachers and answering teachers (role & 0x8c). */
	private static void toManagers(Room room, byte[] p) {
		for (Member m : room.members.values())
			if ((m.role & 0x8c) != 0) m.cmd.send(p);
	}

	private static void toRoomRaw(Room room, byte[] p, int off, Member except) {
		for (Member m : room.members.values())
			if (m != except) m.cmd.send(p, off, p.length - off);
	}

	// ------------------------------------------------------------------ net objects (bulk channel 1)

	static class NetObj {
		String className;
		byte[] guid;
		byte[] parent = new byte[16], owner = new byte[16]; // a page image's page and document
		byte[] data; // the object's own encoding: int8 version, GUID, ... (a page image: the image file)
		final List<byte[]> calls = new ArrayList<byte[]>(); // its function calls, replayed after it to late joiners
	}

	/** NetObj message: int16 id + body, little-endian, VPString = int32 length + GBK. */
	private void onNetObj(Room room, Member me, byte[] msg) {
		In in = new In(msg);
		int id = in.i16();
		switch (id) {
		case 1007: { // create: int32 user, int32 0, VPString class, object
			in.i32();
			in.i32();
			NetObj o = new NetObj();
			o.className = in.vpstr();
			o.data = in.rest();
			o.guid = new byte[16];
			System.arraycopy(o.data, 1, o.guid, 0, 16);
			room.objects.put(hex(o.guid), o);
			sendNetObj(me, new Out(1121).vpstr(o.className).raw(o.guid).bytes()); // published
			toRoomNetObj(room, o, me);
			break;
		}
		case 1008: { // drop: int32 user, int32 0, GUID
			int user = in.i32();
			in.i32();
			byte[] guid = in.bytes(16);
			room.objects.remove(hex(guid));
			room.objects.values().removeIf(o -> Arrays.equals(o.owner, guid)); // its page images
			byte[] n = new Out(1114).i32(user).i32(0).raw(guid).bytes();
			for (Member m : room.members.values())
				if (m != me) sendNetObj(m, n);
			break;
		}
		case 1013: { // function call: int8 to managers, int32 user, int32 time, GUID, call; passed on as it came
			NetObj o = msg.length >= 27 ? room.objects.get(hex(Arrays.copyOfRange(msg, 11, 27))) : null;
			if (o != null) o.calls.add(msg);
			for (Member m : room.members.values())
				if (m != me) sendNetObj(m, msg);
			break;
		}
		case 1015: { // one object: GUID, bool
			byte[] guid = in.bytes(16);
			NetObj o = room.objects.get(hex(guid));
			sendNetObj(me, o != null ? new Out(1015).vpstr(o.className).raw(o.data).bytes() : new Out(1123).raw(guid).bytes());
			if (o != null)
				for (byte[] call : o.calls) sendNetObj(me, call);
			break;
		}
		case 1016: { // list of a type: VPString type
			String type = in.vpstr();
			List<NetObj> list = ofType(room, type);
			Out o = new Out(1016).i32(0).vpstr(type).i32(list.size());
			for (NetObj n : list)
				o.raw(n.guid).i32(n.data.length).raw(n.parent).raw(n.owner);
			sendNetObj(me, o.bytes());
			break;
		}
		case 1004: { // objects of a type one by one: int32 index, VPString type, bool
			int index = in.i32();
			String type = in.vpstr();
			int onlyBase = in.i8();
			List<NetObj> list = ofType(room, type);
			if (index < list.size()) {
				NetObj n = list.get(index);
				sendNetObj(me, new Out(1015).vpstr(n.className).raw(n.data).bytes());
				for (byte[] call : n.calls) sendNetObj(me, call);
				sendNetObj(me, new Out(1004).i32(0).i32(index).vpstr(type).i8(onlyBase).bytes());
			} else {
				sendNetObj(me, new Out(1004).i32(1).bytes());
				sendNetObj(me, new Out(list.isEmpty() ? 1122 : 1119).vpstr(type).bytes());
			}
			break;
		}
		default:
			break;
		}
	}

	/** 1113, a new object: VPString class, GUID, int32 size, parent GUID, owner GUID; to all but one member. */
	private static void toRoomNetObj(Room room, NetObj o, Member except) {
		byte[] n = new Out(1113).vpstr(o.className).raw(o.guid).i32(o.data.length).raw(o.parent).raw(o.owner).bytes();
		for (Member m : room.members.values())
			if (m != except) sendNetObj(m, n);
	}

	private static List<NetObj> ofType(Room room, String type) {
		List<NetObj> list = new ArrayList<NetObj>();
		for (NetObj n : room.objects.values())
			if (n.className.equals(type)) list.add(n);
		return list;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x));
		return sb.toString();
	}

	/** A net object message to one client, cut into bulk slices of at most 1448 bytes. */
	private static void sendNetObj(Member m, byte[] msg) {
		int pos = 0;
		do {
			int len = Math.min(1448, msg.length - pos);
			Out o = new Out(0x8401).i32(1 | msg.length << 8).i32(pos << 8);
			o.o.write(msg, pos, len);
			m.cmd.send(o.bytes());
			pos += len;
		} while (pos < msg.length);
	}

	// ------------------------------------------------------------------ audio / video

	private void serveMedia(Conn c) throws IOException {
		boolean audio = c.type == '4';
		while (true) {
			byte[] p = c.readPacket();
			if (p.length == 22) { // keepalive: int32 type, meeting, user, time, 0, int16
				In in = new In(p);
				in.i32();
				int meetingID = in.i32(), userID = in.i32();
				synchronized (this) {
					Room room = m_Rooms.get(meetingID);
					Member m = room == null ? null : room.members.get(userID);
					if (m != null) {
						c.member = m;
						if (audio) m.audio = c;
						else m.video = c;
					}
				}
				c.send(p);
				continue;
			}
			List<Conn> targets = new ArrayList<Conn>();
			synchronized (this) {
				Member me = c.member;
				Room room = me == null ? null : m_Rooms.get(me.meetingID);
				if (room == null) continue;
				for (Member m : room.members.values()) {
					if (m == me) continue;
					if (audio && me.speaking && m.audio != null) targets.add(m.audio);
					if (!audio && me.watchers.contains(m.userID) && m.video != null) targets.add(m.video);
				}
			}
			for (Conn t : targets) t.send(p);
		}
	}

	// ------------------------------------------------------------------ page images

	private void serveImage(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String kv : query.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		String id = q.get("file_id");
		byte[] data = null;
		synchronized (this) {
			for (Room room : m_Rooms.values()) {
				NetObj o = id == null ? null : room.objects.get(id);
				if (o != null && o.className.equals("CBKImgNetObj")) data = o.data;
			}
		}
		File f = null;
		if (data == null && id != null && !id.contains("/") && !id.contains("\\") && !id.contains("..")) {
			String[] names = { id + ("1".equals(q.get("need_anim")) ? ".imgz" : ".img"), id };
			for (String n : names)
				if (f == null && new File(m_ImageDir, n).isFile()) f = new File(m_ImageDir, n);
			File[] others = m_ImageDir.listFiles();
			if (f == null && others != null)
				for (File o : others)
					if (o.isFile() && o.getName().startsWith(id + ".")) f = o;
		}
		if (data == null && f == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		if (data == null) data = Files.readAllBytes(f.toPath());
		ex.sendResponseHeaders(200, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	// ------------------------------------------------------------------ log upload

	/** POST /upload_file, multipart/form-data: the file part is kept in the upload folder as <time>_<its name>. */
	private void receiveUpload(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1); // a char for each byte
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		int name = text.indexOf("filename=\"");
		int start = name < 0 ? -1 : text.indexOf("\r\n\r\n", name);
		int end = b < 0 || start < 0 ? -1 : text.indexOf("\r\n--" + type.substring(b + 9), start);
		int code = 400;
		if (end >= 0) {
			String file = new File(text.substring(name + 10, text.indexOf('"', name + 10))).getName();
			Files.write(new File(m_UploadDir, System.currentTimeMillis() + "_" + file).toPath(),
					Arrays.copyOfRange(body, start + 4, end));
			code = 200;
		}
		ex.sendResponseHeaders(code, -1);
		ex.close();
	}

	// ------------------------------------------------------------------ little-endian codec

	/** Reads the client's PDU fields (little-endian, strings as int16 length + GBK). */
	static class In {
		final ByteBuffer b;

		In(byte[] p) {
			b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
		}

		int i8() { return b.get(); }
		short i16() { return b.getShort(); }
		int i32() { return b.getInt(); }
		long i64() { return b.getLong(); }
		float f32() { return b.getFloat(); }

		String vpstr() {
			byte[] s = bytes(b.getInt());
			return new String(s, GBK);
		}

		byte[] bytes(int n) {
			byte[] d = new byte[n];
			b.get(d);
			return d;
		}

		byte[] rest() {
			return bytes(b.remaining());
		}

		String str() {
			int len = b.getShort();
			if (len < 0 || len > b.remaining()) return null;
			byte[] s = new byte[len];
			b.get(s);
			return new String(s, GBK);
		}
	}

	/** Writes a PDU: int16 cmd, then the fields. */
	static class Out {
		final ByteArrayOutputStream o = new ByteArrayOutputStream();

		Out() { }

		Out(int cmd) { i16(cmd); }

		Out i8(int v) { o.write(v); return this; }
		Out i16(int v) { o.write(v); o.write(v >> 8); return this; }
		Out i32(int v) { i16(v); i16(v >> 16); return this; }
		Out i64(long v) { i32((int) v); i32((int) (v >> 32)); return this; }
		Out f32(float v) { return i32(Float.floatToIntBits(v)); }

		Out str(String s) {
			byte[] d = (s == null ? "" : s).getBytes(GBK);
			i16(d.length);
			o.write(d, 0, d.length);
			return this;
		}

		Out vpstr(String s) {
			byte[] d = s.getBytes(GBK);
			i32(d.length);
			o.write(d, 0, d.length);
			return this;
		}

		Out raw(byte[] d) { o.write(d, 0, d.length); return this; }
		int size() { return o.size(); }
		byte[] bytes() { return o.toByteArray(); }
	}
}
