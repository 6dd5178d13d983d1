package pelbezo.wcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The WCP link of the client against a peer that speaks the wire directly: handshake, the link type
 * frame, and frames that arrive split, joined, padded with keepalives, or larger than one read.
 */
@RunWith(RobolectricTestRunner.class)
public class WCPConnectionTest {

	static class Sink implements IWCPConnectionSink {
		final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		public void onConnect(IWCPConnection c, int reason) { events.add("connect " + reason); }
		public void onReceive(IWCPConnection c, ByteBuffer b) {
			byte[] d = new byte[b.remaining()];
			b.get(d);
			events.add(d);
		}
		public void onDisconnect(IWCPConnection c, int reason) { events.add("disconnect " + reason); }
		Object next() throws InterruptedException { return events.poll(5, TimeUnit.SECONDS); }
	}

	private static byte[] frame(byte[] data) {
		byte[] f = new byte[data.length + 5];
		f[0] = 2; f[1] = 2;
		f[2] = (byte) (data.length + 1); f[3] = (byte) ((data.length + 1) >> 8);
		f[4] = 1;
		System.arraycopy(data, 0, f, 5, data.length);
		return f;
	}

	private static byte[] fill(int n, int seed) {
		byte[] d = new byte[n];
		for (int i = 0; i < n; i++) d[i] = (byte) (i * 7 + seed);
		return d;
	}

	@Test
	public void handshakeTypeFrameAndFramesAcrossReadBoundaries() throws Exception {
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Sink sink = new Sink();
		IWCPConnection conn = WCP.createWCPConnection();
		conn.setSink(sink);
		conn.connect("127.0.0.1", ss.getLocalPort(), (byte) '1');
		Socket s = ss.accept();
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		assertEquals('1', in.read());
		out.write("WCP 200.".getBytes("GBK"));
		out.flush();
		byte[] type = new byte[6];
		in.readFully(type);
		assertArrayEquals(new byte[] { 2, 2, 2, 0, 1, '1' }, type);
		assertEquals("connect 0", sink.next());

		byte[] a = fill(10, 1), b = fill(300, 2), big = fill(8000, 3), c = fill(600, 4);
		byte[] fa = frame(a), fb = frame(b), fbig = frame(big), fc = frame(c);
		// junk byte and an empty keepalive frame (02 01) before the first frame, which is split
		out.write(new byte[] { 0x33, 2, 1 });
		out.write(fa, 0, 3);
		out.flush();
		Thread.sleep(100);
		out.write(fa, 3, fa.length - 3);
		// then a frame and most of a big one in one write: 7500 bytes of it wait for the rest,
		// which comes with the next frame in a full 1024-byte read
		out.write(fb);
		out.write(fbig, 0, 7500);
		out.flush();
		Thread.sleep(200);
		byte[] rest = new byte[fbig.length - 7500 + fc.length];
		System.arraycopy(fbig, 7500, rest, 0, fbig.length - 7500);
		System.arraycopy(fc, 0, rest, fbig.length - 7500, fc.length);
		out.write(rest);
		out.flush();
		assertArrayEquals(a, (byte[]) sink.next());
		assertArrayEquals(b, (byte[]) sink.next());
		Object next = sink.next();
		assertNotNull(next);
		assertArrayEquals(big, (byte[]) next);
		assertArrayEquals(c, (byte[]) sink.next());
		// a frame larger than the first read buffer arrives whole
		byte[] huge = fill(12000, 5);
		out.write(frame(huge));
		out.flush();
		assertArrayEquals(huge, (byte[]) sink.next());

		// what the client sends goes out as one length frame with data type 1
		conn.send(ByteBuffer.wrap(new byte[] { 9, 8, 7 }));
		byte[] sent = new byte[8];
		in.readFully(sent);
		assertArrayEquals(new byte[] { 2, 2, 4, 0, 1, 9, 8, 7 }, sent);

		s.close();
		assertEquals("disconnect 14", sink.next());
		conn.disconnect();
		ss.close();
	}

	@Test
	public void wrongGreetingFailsTheConnect() throws Exception {
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Sink sink = new Sink();
		IWCPConnection conn = WCP.createWCPConnection();
		conn.setSink(sink);
		conn.connect("127.0.0.1", ss.getLocalPort(), (byte) 'A');
		Socket s = ss.accept();
		s.getInputStream().read();
		s.getOutputStream().write("HTTP 404".getBytes("GBK"));
		assertEquals("connect 17", sink.next());
		conn.disconnect();
		s.close();
		ss.close();
	}
}
