/*
 * Tests the recorded-class player controller against a synthetic .wrf that WrfTestFile builds:
 * header checks through single-int patches, seek snapping to key blocks, and network playback
 * through a local web server with an on-disk cache. setUp attaches the singleton managers to a
 * Robolectric activity and puts the app in replay mode before each test, then installs one
 * main-looper handler that answers the seek-chat message. tearDown stops the controller because
 * every test drives the same instance.
 */
package pelbezo.wrfplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pelbezo.wrfplayer.WrfPlayerMainActivityTest.until;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.iMeetingApp;
import stubs.web.CourseWebSite;

/** The .wrf reading, seek and network cache rules, through WrfPlayerCtrlMgr as the player drives it. */
@RunWith(RobolectricTestRunner.class)
public class WrfRecordReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The instance from getInstance is shared by all tests, so playFile resets its error status
	 * and tearDown stops it rather than relying on a fresh object.
	 */
	private final WrfPlayerCtrlMgr ctrl = WrfPlayerCtrlMgr.getInstance();
	private byte[] good;

	@Before
	public void setUp() throws Exception {
		// Rebuilt for each test; patch works on a clone, so the header cases never alter the file
		// later played as the good one.
		good = new WrfTestFile().build();
		WrfPlayerDocViewMgr.getInstance().setAct(Robolectric.buildActivity(WrfPlayerMainActivity.class).setup().get()); // recorded documents show on the player's screen
		iMeetingApp.getInstance().setIsInMeeting(true);
		iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_WREPLAYER);
		WrfPlayerAVMgr.getInstance().startInital();
		ctrl.startInital();
		// the player's message handler releases the timer thread once a seek's chat is rebuilt
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WrfPlayerMainActivity.WM_PLAYER_CHATMSG && msg.arg1 == WrfPlayerMainActivity.PLAYER_CHATMSG_SEEK_CHAT) {
					VPUtils.doNotify(msg.obj);
				}
			}
		};
		// The same handler is set as both main and message handler, so the seek-chat message is
		// answered whichever of the two the controller posts it to.
		ctrl.setWrfMainHandler(h);
		ctrl.setWrfMsgHandler(h);
	}

	@After
	public void tearDown() {
		ctrl.stop();
	}

	private boolean playFile(byte[] content) throws Exception {
		File f = tmp.newFile();
		FileOutputStream os = new FileOutputStream(f);
		os.write(content);
		os.close();
		// Cleared first because play reports a rejected header here; a status left by an earlier
		// case would otherwise satisfy the next assertion.
		ctrl.m_playErrStauts = 0;
		ctrl.setMediaFile(f.getPath());
		return ctrl.play();
	}

	private byte[] patch(int nOffset, int nValue) {
		byte[] b = good.clone();
		// Overwrites one little-endian int, matching the header's byte order; for example, offset
		// 8 with 1099 replaces the version 1206 that WrfTestFile writes.
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).putInt(nOffset, nValue);
		return b;
	}

	@Test
	public void headerRulesDecideWhatPlays() throws Exception {
		// Each row is {offset, value, expected m_playErrStauts}: the two header-shape faults give
		// 2, while the version, mobile-flag and codec faults give 3.
		int[][] cases = { { 0, 0x12345678, 2 },  // not "FRW\0"
				{ 4, 64, 2 },                      // header longer than its fields
				{ 8, 1099, 3 },                    // version below 1100
				{ 12, 0x1, 3 },                    // not made for mobile (no 0x800)
				{ 28, 0x58455053, 3 } };           // audio codec not OPUS
		for (int[] c : cases) {
			playFile(patch(c[0], c[1]));
			assertEquals("offset " + c[0], c[2], ctrl.m_playErrStauts);
			// Stopped between cases so each play opens its file from a closed state.
			ctrl.stop();
		}
		assertTrue(playFile(good));
		assertEquals(0, ctrl.m_playErrStauts);
		// Total time comes from the header's start and end fields: 4000 - 1000 = 3000 ms.
		assertEquals(WrfTestFile.END - WrfTestFile.START, ctrl.getTotalTime());
	}

	@Test
	public void seekGoesToTheLastKeyBlockBeforeTheTarget() throws Exception {
		// The target is a play-time offset and the result is a record time; -1 means nothing was
		// done.
		assertEquals(-1, ctrl.seekPosition(1600));  // nothing open
		assertTrue(playFile(good));
		assertTrue(until(ctrl::isPlay, 2000));
		// Waiting for the time to move ensures the opening document is loaded before the seek
		// rebuilds the state.
		assertTrue(until(() -> ctrl.getCurrTime() > 0, 2000)); // the opening frame, with its document, has played
		// 1600 maps to record time 1000 + 1600 = 2600, and the last key block at or before it is
		// KEY2 at 2480.
		assertEquals(WrfTestFile.KEY2, ctrl.seekPosition(1600));
		// A second seek is refused while the first is still running.
		assertEquals(-1, ctrl.seekPosition(300));   // still seeking
		assertTrue(until(() -> !ctrl.isSeeking(), 5000));
		assertTrue(ctrl.getCurrTime() >= WrfTestFile.KEY2 - WrfTestFile.START);
		// 300 maps to 1300, and only the opening key block at START lies before it.
		assertEquals(WrfTestFile.START, ctrl.seekPosition(300));
	}

	@Test
	public void networkRecordIsCachedAndReused() throws Exception {
		File data = tmp.newFolder("web");
		new File(data, "site.ini").createNewFile();
		new File(data, "records").mkdirs();
		Files.write(new File(data, "records/class.wrf").toPath(), good);
		CourseWebSite site = new CourseWebSite(data);
		site.start(0);
		try {
			String strUrl = site.getBaseURL() + "records/class.wrf";
			ctrl.setMediaFile(strUrl);
			assertTrue(ctrl.play());
			assertTrue(until(ctrl::isPlay, 5000));
			int nFirst = site.getRequests("/records/class.wrf").size();
			ctrl.stop();

			// The cache name is the MD5 of the URL's UTF-8 bytes as 32 lowercase hex digits; %032x
			// restores the leading zeros that BigInteger drops.
			String strName = String.format("%032x", new BigInteger(1,
					MessageDigest.getInstance("MD5").digest(strUrl.getBytes("UTF-8"))));
			File wtf = new File(WrfPlayerCtrlMgr.getWPLocalCacheDir(), strName + ".wtf");
			File wif = new File(WrfPlayerCtrlMgr.getWPLocalCacheDir(), strName + ".wif");
			byte[] cached = Files.readAllBytes(wtf.toPath());
			assertEquals(good.length, cached.length);
			// block 0 is kept in memory; the rest of the file came through ranged requests
			int nBlock = WrfNetFileCache.g_nBlockSize;
			assertArrayEquals(java.util.Arrays.copyOfRange(good, nBlock, good.length),
					java.util.Arrays.copyOfRange(cached, nBlock, cached.length));
			assertTrue(wif.exists());

			// same length on the server: the cache is used, only the header block is fetched again
			ctrl.startInital();
			ctrl.setMediaFile(strUrl);
			assertTrue(ctrl.play());
			assertTrue(until(ctrl::isPlay, 5000));
			assertEquals(2, site.getRequests("/records/class.wrf").size() - nFirst);
		} finally {
			// Stopped in finally so the server does not outlive a failed assertion.
			site.stop();
		}
	}
}
