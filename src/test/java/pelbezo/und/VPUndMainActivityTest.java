/*
 * Writes a .und file holding one encoded RemoteDocument and names it in urllogin.txt. It loads
 * that info into VPUndDataMgr, then starts VPUndMainActivity under Robolectric. The test pumps the
 * main looper until the page total reads 3, then checks that the next and previous buttons move
 * the page label.
 */
package pelbezo.und;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pelbezo.common.VPUtils;
import pelbezo.docview.RemoteDocument;
import pelbezo.docview.WPageObj;
import pelbezo.imeeting.R;
import pelbezo.netobj.VPByteStreamImpl;

/** An und file named in urllogin.txt opens in VPUndMainActivity and its pages turn. */
@RunWith(RobolectricTestRunner.class)
public class VPUndMainActivityTest {

	// "DUPV", version 1500, mobile attribute, then one record: the document
	static byte[] undFile(RemoteDocument doc) throws Exception {
		// The record is written first because its byte count is both the header's fourth int and
		// part of the buffer size. The 16 is the four header ints.
		ByteArrayOutputStream rec = new ByteArrayOutputStream();
		VPByteStreamImpl s = new VPByteStreamImpl(rec);
		s.writeVPString("CRemoteDocument");
		doc.encode(s);
		ByteBuffer b = ByteBuffer.allocate(16 + rec.size()).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(VPUndDataMgr.VP_UND_FLAG).putInt(VPUndDataMgr.VP_UND_VERID).putInt(VPUndDataMgr.VP_UND_ATTRIB_MOBILE)
				.putInt(rec.size()).put(rec.toByteArray());
		return b.array();
	}

	private static String text(VPUndMainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void opensUndFileAndTurnsPages() throws Exception {
		RemoteDocument doc = new RemoteDocument();
		doc.m_strFileName = "讲义";
		doc.m_bFitVPPT = RemoteDocument.VPPT_FIT_JPG_ZIP;
		for (int i = 0; i < 3; i++) {
			doc.m_wlPages.add(new WPageObj());
		}
		doc.m_iCurrPage = 1;
		File und = new File(VPUtils.getVPLocalDir("und"), "test.und");
		Files.write(und.toPath(), undFile(doc));
		FileOutputStream os = new FileOutputStream(VPUtils.getVPLocalDir("") + "urllogin.txt");
		// The und path goes on the third line, after two empty ones.
		os.write(("\n\n" + und.getPath() + "\n").getBytes("UTF-8"));
		os.close();
		VPUndDataMgr.getInstance().loadUndLoginInfoFromSDFile();

		VPUndMainActivity a = Robolectric.buildActivity(VPUndMainActivity.class).setup().get();
		// Each round runs main-looper work posted in the last 10 ms, then sleeps 10 ms so other
		// threads can post theirs. After 200 rounds the next assert fails, showing whatever the
		// label holds.
		for (int i = 0; i < 200 && !text(a, R.id.bar_totalpagenum).equals("3"); i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertEquals("3", text(a, R.id.bar_totalpagenum));
		assertEquals("1/", text(a, R.id.bar_curpagenum));

		a.findViewById(R.id.nextpage_btn).performClick();
		// Runs what the click posted before the label is read.
		ShadowLooper.idleMainLooper();
		assertEquals("2/", text(a, R.id.bar_curpagenum));
		a.findViewById(R.id.prepage_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1/", text(a, R.id.bar_curpagenum));
		assertTrue(a.findViewById(R.id.main_reconnection).getVisibility() != android.view.View.VISIBLE);
	}
}
