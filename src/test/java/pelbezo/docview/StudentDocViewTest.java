package pelbezo.docview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelbezo.docview.penobj.BrushObject;
import pelbezo.docview.penobj.PenObj;
import pelbezo.docview.penobj.RectObject;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.netobj.VPByteStreamImpl;

/**
 * The student's document view shows the page image (from the meeting server's HTTP side) and
 * the strokes and shapes of the teacher's document, and follows the teacher's page turn.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentDocViewTest {
	private final DocTestSupport s = new DocTestSupport();

	@After
	public void tearDown() throws Exception {
		s.stop();
	}

	/** A converted document of two pages with images; page 1 carries a blue stroke and a box. */
	static RemoteDocument teacherDoc(DocTestSupport s) throws Exception {
		RemoteDocument doc = new RemoteDocument();
		doc.m_strFileName = "lesson.ppt";
		doc.m_wsCreator = "teacher";
		for (int i = 0; i < 2; i++) {
			WPageObj page = new WPageObj();
			page.nPageNo = (short) i;
			page.wBackImg.m_wgFileID.generateGuID();
			s.putImage(page.wBackImg.m_wgFileID.toString(), 40 + 10 * i, 30);
			if (i == 0) {
				BrushObject stroke = new BrushObject();
				stroke.m_dwColor = 0xFF0000; // COLORREF blue
				for (int p = 0; p < 3; p++)
					stroke.drawPreobj(10 + p, 10 + 5 * p, 0);
				page.mAnnotationList.add(stroke);
				RectObject box = new RectObject();
				box.drawPreobj(5, 5, MotionEvent.ACTION_DOWN);
				box.drawPreobj(30, 20, MotionEvent.ACTION_UP);
				page.mAnnotationList.add(box);
			}
			doc.initialOnePage(page);
		}
		return doc;
	}

	/** What the server delivers: the document (1015), then its page images announced (1113). */
	static void deliver(RemoteDocument doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		VPByteStreamImpl os = new VPByteStreamImpl(out);
		os.writeShort(1015);
		os.writeVPString("CRemoteDocument");
		doc.encode(os);
		NetObjClientImpl.getInstance().recvData(out.toByteArray());
		for (WPageObj page : doc.m_wlPages) {
			out.reset();
			os.writeShort(1113);
			os.writeVPString("CBKImgNetObj");
			os.writeVPGuid(page.wBackImg.m_wgFileID);
			os.writeInt(100);
			os.writeVPGuid(page.wBackImg.m_wgFileID);
			os.writeVPGuid(doc.getNetClassID());
			NetObjClientImpl.getInstance().recvData(out.toByteArray());
		}
	}

	/** Draws the view as the screen would and answers whether the page image is shown. */
	static boolean shows(VPDocView view, int imageWidth) {
		view.layout(0, 0, 800, 600);
		view.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
		return !view.isLoading() && VPDocView.getCurPageImgOnlyOne() != null
				&& VPDocView.getCurPageImgOnlyOne().getWidth() == imageWidth;
	}

	@Test
	public void studentSeesPageImageAndStrokesAndFollowsPageTurn() throws Exception {
		s.start(4); // the peer is the teacher
		s.login(MainActivity.class, "0");
		RemoteDocument doc = teacherDoc(s);
		deliver(doc);

		final VPDocView view = iMeetingApp.getInstance().getIMainActivity().getDocViewController().getDocView();
		assertTrue("page 1 image shown", DocTestSupport.waitFor(() -> shows(view, 40)));
		RemoteDocument shown = view.getCurDoc();
		assertEquals(doc.getNetClassID().toString(), shown.getNetClassID().toString());
		PenObj stroke = shown.getCurrentPage().mAnnotationList.get(0);
		assertEquals(3, ((BrushObject) stroke).pointsCount());
		assertEquals(Color.BLUE, stroke.color_trans(stroke.m_dwColor));
		assertTrue(shown.getCurrentPage().mAnnotationList.get(1) instanceof RectObject);

		// the teacher turns to page 2: a function call relayed by the server
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		VPByteStreamImpl os = new VPByteStreamImpl(out);
		os.writeShort(1013);
		os.writeBoolean(false);
		os.writeInt(s.peer.userID);
		os.writeInt(0);
		os.writeVPGuid(doc.getNetClassID());
		os.writeVPString("NetViewPage");
		os.writeVPString("int");
		os.writeInt(2);
		s.peer.sendBulk(1, out.toByteArray());
		assertTrue("page 2 image shown", DocTestSupport.waitFor(() -> shown.getCurPageNow() == 2 && shows(view, 50)));
		assertTrue(shown.getCurrentPage().mAnnotationList.isEmpty());
	}
}
