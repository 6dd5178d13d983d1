package pelbezo.docview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.netobj.NetObjClientImpl;
import stubs.meeting.MeetingServer;
import stubs.web.CourseWebSite;

/**
 * The meeting-server stand-in with a folder of page images, this client logged into class 1001 the
 * way the class list starts it, and a second member (Peer) speaking the wire for the other side.
 */
public class DocTestSupport {
	/** Loopback address of the stand-in (another one keeps parallel runs apart). */
	static final String HOST = System.getProperty("test.meetingHost", "127.0.0.1");
	public File imageDir;
	public MeetingServer server;
	public Peer peer;
	public CourseWebSite web;
	/** More class parameters, as the course site gives them (e.g. DocURL). */
	public final Properties params = new Properties();

	public void start(int peerRole) throws Exception {
		imageDir = Files.createTempDirectory("bkimg").toFile();
		// the client's login port is fixed; the proxy port must fit the int16 the client reads
		server = new MeetingServer(7000, freePortBelow32768(), 0, imageDir, HOST, "");
		server.start();
		peer = new Peer(server.getProxyPort(), peerRole);
	}

	/** The course web site with one cloud document, docs/lesson.ppt, its page images (40 x 30, 50 x 30) beside it. */
	public void startWebSite() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		new File(site, "site.ini").createNewFile();
		File pages = new File(site, "docs/lesson.ppt.pages");
		pages.mkdirs();
		Files.write(new File(site, "docs/lesson.ppt").toPath(), new byte[100]);
		for (int i = 1; i <= 2; i++)
			ImageIO.write(new BufferedImage(30 + 10 * i, 30, BufferedImage.TYPE_INT_RGB), "png", new File(pages, i + ".png"));
		web = new CourseWebSite(site);
		web.start(0);
		params.setProperty("DocURL", web.getBaseURL() + "docList.action?");
	}

	public <T extends Activity> T login(Class<T> cls, String listenType) throws Exception {
		Properties param = new Properties();
		param.setProperty("ServerIP", HOST);
		param.setProperty("NickName", "me");
		param.setProperty("userId", "5");
		param.setProperty("MeetId", "1001");
		param.setProperty("timesId", "1");
		param.setProperty("listenType", listenType);
		param.setProperty("MeetStartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		param.setProperty("EastimateTime", "90");
		param.putAll(params);
		iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
		MeetingMgr.getInstance().setMeetingStartParam(param);
		MeetingMgr.getInstance().loadLoginInfoFromProperties();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("LoginMode", "Param");
		T act = Robolectric.buildActivity(cls, intent).setup().get();
		if (!waitFor(() -> MeetingMgr.getInstance().isMeetingLogined()))
			throw new AssertionError("login");
		// the client names port 9990 for page images; the stand-in listens on a free one
		NetObjClientImpl.getInstance().m_nBKImgServerPort = server.getHttpPort();
		return act;
	}

	public void stop() throws Exception {
		MeetingMgr.getInstance().leaveMeeting();
		// the links close while the server still runs, so nothing reconnects into the next test
		for (int i = 0; i < 20; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		if (peer != null) peer.socket.close();
		if (server != null) server.stop();
		if (web != null) web.stop();
	}

	static int freePortBelow32768() throws IOException {
		for (int port = 20000 + new java.util.Random().nextInt(10000);; port++) {
			try (java.net.ServerSocket probe = new java.net.ServerSocket(port, 1, java.net.InetAddress.getByName(HOST))) {
				return port;
			} catch (IOException e) {
			}
		}
	}

	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** A page image in the stand-in's folder: a w x h PNG named <id>.img. */
	public void putImage(String id, int w, int h) throws IOException {
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", new File(imageDir, id + ".img"));
	}

	/** Another class member on a raw command link: bulk data in and out. */
	public static class Peer {
		static final Charset GBK = Charset.forName("GBK");
		final Socket socket;
		final OutputStream out;
		public int userID;
		final Map<Integer, LinkedBlockingQueue<byte[]>> bulk = new HashMap<Integer, LinkedBlockingQueue<byte[]>>();
		final LinkedBlockingQueue<ByteBuffer> joined = new LinkedBlockingQueue<ByteBuffer>();

		Peer(int port, int role) throws Exception {
			socket = new Socket(HOST, port);
			out = socket.getOutputStream();
			final DataInputStream in = new DataInputStream(socket.getInputStream());
			out.write('1');
			in.readFully(new byte[8]);
			frame(new byte[] { '1' });
			for (int c = 0; c < 16; c++)
				bulk.put(c, new LinkedBlockingQueue<byte[]>());
			Thread t = new Thread(() -> {
				ByteBuffer[] parts = new ByteBuffer[16];
				try {
					while (true) {
						if (in.readUnsignedByte() != 2 || in.readUnsignedByte() != 2) continue;
						byte[] d = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
						in.readFully(d);
						ByteBuffer p = ByteBuffer.wrap(d, 1, d.length - 1).slice().order(ByteOrder.LITTLE_ENDIAN);
						short cmd = p.getShort();
						if (cmd == (short) 0x8202) joined.add(p);
						if (cmd != (short) 0x8401) continue;
						int c1 = p.getInt(), c2 = p.getInt(), ch = c1 & 0xFF & 15, total = c1 >>> 8;
						if ((c2 >>> 8) == 0) parts[ch] = ByteBuffer.allocate(total);
						parts[ch].put(p);
						if (!parts[ch].hasRemaining()) bulk.get(ch).add(parts[ch].array());
					}
				} catch (IOException e) {
				}
			});
			t.setDaemon(true);
			t.start();
			ByteBuffer join = pdu(0x8201).putInt(0x31323036).putInt(1001).putInt(0);
			str(join, "peer").putInt(0).putLong(9 + role).putInt(0).putShort((short) role).putInt(0x2C5).putShort((short) 0)
					.putInt(1).put((byte) 0);
			send(join);
			userID = joined.poll(10, TimeUnit.SECONDS).getInt(6);
		}

		static ByteBuffer pdu(int cmd) {
			return ByteBuffer.allocate(1500).order(ByteOrder.LITTLE_ENDIAN).putShort((short) cmd);
		}

		static ByteBuffer str(ByteBuffer b, String s) {
			byte[] d = s.getBytes(GBK);
			return b.putShort((short) d.length).put(d);
		}

		void send(ByteBuffer pdu) throws IOException {
			pdu.flip();
			byte[] d = new byte[pdu.remaining()];
			pdu.get(d);
			frame(d);
		}

		synchronized void frame(byte[] data) throws IOException {
			ByteArrayOutputStream f = new ByteArrayOutputStream();
			f.write(2);
			f.write(2);
			f.write(data.length + 1);
			f.write((data.length + 1) >> 8);
			f.write(1);
			f.write(data, 0, data.length);
			out.write(f.toByteArray());
			out.flush();
		}

		/** One bulk packet on a channel, cut in slices of up to 1448 bytes as the client does. */
		public void sendBulk(int channel, byte[] data) throws IOException {
			for (int pos = 0; pos < data.length; pos += 1448) {
				int n = Math.min(1448, data.length - pos);
				ByteBuffer b = pdu(0x8401).putInt(userID).putInt(channel | data.length << 8).putInt(pos << 8);
				b.put(data, pos, n);
				send(b);
			}
		}

		/** The next bulk packet of a channel whose message id is msgId; null after 10 s. */
		public byte[] nextBulk(int channel, int msgId) throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				byte[] d = bulk.get(channel).poll(100, TimeUnit.MILLISECONDS);
				if (d != null && (short) ((d[0] & 0xFF) | d[1] << 8) == (short) msgId) return d;
			}
			return null;
		}
	}
}
