package pelbezo.desktopshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelbezo.common.zlib;
import pelbezo.docview.DocTestSupport;
import pelbezo.imeeting.DesktopShareMgr;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.netobj.VPByteStreamImpl;

/**
 * The teacher shares the desktop; the student's client takes the start, the resolution, a
 * background region and a zlib-packed 8-bit screen block, decodes them into the shared screen and
 * asks for the next frame.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopShareViewTest {
	private final DocTestSupport s = new DocTestSupport();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final VPByteStreamImpl os = new VPByteStreamImpl(out);

	@After
	public void tearDown() throws Exception {
		s.stop();
	}

	private void send() throws Exception {
		s.peer.sendBulk(2, out.toByteArray());
		out.reset();
	}

	private void ints(int... v) throws Exception {
		for (int i : v)
			os.writeInt(i);
	}

	@Test
	public void studentDecodesTheSharedDesktop() throws Exception {
		s.start(4); // the peer is the teacher
		s.login(MainActivity.class, "0");
		final DesktopShareMgr ds = DesktopShareMgr.getInstance();

		os.writeShort(9); // share started, for everyone
		ints(s.peer.userID, 0);
		send();
		os.writeShort(13); // command 3: the screen is 8 x 4
		ints(s.peer.userID, 0, 0, 3, 0, 4 << 16 | 8, 0);
		send();
		os.writeShort(10); // background region: one rectangle
		ints(0, 32, 1, 1, 16, 0, 0, 2, 2, 0, 0, 2, 2);
		send();
		assertTrue(DocTestSupport.waitFor(() -> ds.isDesktopSharing() && ds.m_nScreenWidth == 8
				&& ds.m_BackGroundRgn != null && !ds.m_BackGroundRgn.rectList.isEmpty()));
		assertEquals(new Rect(0, 0, 2, 2), ds.m_BackGroundRgn.rectList.get(0));
		assertEquals(4, ds.m_nScreenHeight);

		byte[] gray = new byte[8 * 4];
		for (int i = 0; i < gray.length; i++)
			gray[i] = (byte) (i * 8);
		byte[] packed = zlib.compress(gray);
		ByteArrayOutputStream blocks = new ByteArrayOutputStream();
		VPByteStreamImpl bs = new VPByteStreamImpl(blocks);
		bs.writeInt(1);
		bs.writeInt(0);
		bs.writeInt(0);
		bs.writeInt(8);
		bs.writeInt(4);
		bs.writeByte(1); // zlib, raw pixels
		bs.writeInt(packed.length);
		bs.write(packed);
		os.writeShort(3); // screen rectangle in the 8-bit gray format
		ints(0, 0, 8, 4);
		os.writeByte(1);
		os.writeInt(blocks.size());
		os.write(blocks.toByteArray());
		send();
		assertTrue(DocTestSupport.waitFor(() -> DesktopShareMgr.m_bPrepareOK));
		assertEquals(8, DesktopShareMgr.getMemBitmap().getWidth());

		byte[] request = s.peer.nextBulk(2, 6); // the student asks for the next frame
		assertNotNull(request);
		VPByteStreamImpl is = new VPByteStreamImpl(request);
		is.readShort();
		assertEquals(MeetingMgr.myUserID(), is.readInt());
	}
}
