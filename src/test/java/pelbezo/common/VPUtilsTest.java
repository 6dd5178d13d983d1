/*
 * Checks VPUtils' wait and notify pairing, its value formatting and conversions, and its URL
 * download with charset conversion and HTTP status.
 */
package pelbezo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class VPUtilsTest {

	// A notify that comes before the wait is kept (the WRF player posts, then waits); a wait
	// with a timeout ends without one.
	@Test(timeout = 5000)
	public void notifyBeforeWaitIsNotLost() throws Exception {
		final Object ev = new Object();
		VPUtils.doNotify(ev);
		// Returns at once only if the earlier notify was stored; otherwise the 5 s timeout fails
		// the test.
		VPUtils.doWaitFor(ev);

		long start = VPUtils.timeGetTime64();
		// The stored notify was used up above, so this wait runs its full 100 ms, and 90 allows
		// for clock granularity.
		VPUtils.doWaitFor(ev, 100);
		assertTrue(VPUtils.timeGetTime64() - start >= 90);

		new Thread() {
			public void run() {
				try { Thread.sleep(50); } catch (InterruptedException e) { }
				VPUtils.doNotify(ev);
			}
		}.start();
		VPUtils.doWaitFor(ev);
	}

	@Test
	public void formatsTimesAndColours() {
		assertEquals("00:00", VPUtils.formatTime(-999));
		// 65999 ms truncates to 65 s, shown as minutes and seconds.
		assertEquals("01:05", VPUtils.formatTime(65999));
		// 3601000 ms is 1 h 0 min 1 s, and a time of an hour or more adds the hours field.
		assertEquals("01:00:01", VPUtils.formatTime(3601000));
		// Windows COLORREF 0x00BBGGRR <-> opaque Android 0xFFRRGGBB
		assertEquals(0xFF112233, VPUtils.convertColor(0x00332211));
		assertEquals(0x00332211, VPUtils.convertColor(0xFF112233));
		// Bytes 31 32 30 36, read from high to low, are the ASCII digits 1 2 0 6.
		assertEquals("1206", VPUtils.getPDUVersionString(0x31323036));
		// The low byte, 0x0A, is printed first, so the address is held low byte first.
		assertEquals("10.0.0.1", VPUtils.getIPString(0x0100000A));
		assertEquals(32, VPUtils.generateGUID().length());
		assertEquals(0, VPUtils.atouid(null));
		assertEquals(123, VPUtils.atouid(" 123abc"));
	}

	// The course list is fetched as GB2312 text: an answer naming no charset is read as GB2312 and stored as UTF-8; 404 gives false.
	@Test
	public void downloadsTextAndReportsStatus() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/list", ex -> {
			byte[] body = "[list]\nname=课程\n".getBytes("GB2312");
			// The Content-Type names no charset, so the GB2312 passed to downloadURL decides the
			// decoding.
			ex.getResponseHeaders().add("Content-Type", "text/plain");
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			String file = VPUtils.getVPLocalDir("tmp") + "list.ini";
			Integer[] status = { 0 };
			assertTrue(VPUtils.downloadURL(base + "/list", file, "GB2312", status, null));
			assertEquals(200, (int) status[0]);
			assertArrayEquals("[list]\nname=课程\n".getBytes("UTF-8"), Files.readAllBytes(new File(file).toPath()));

			String missing = VPUtils.getVPLocalDir("tmp") + "none.ini";
			assertFalse(VPUtils.downloadURL(base + "/none", missing, status));
			assertEquals(404, (int) status[0]);
			assertFalse(new File(missing).exists());
		} finally {
			server.stop(0);
		}
	}
}
