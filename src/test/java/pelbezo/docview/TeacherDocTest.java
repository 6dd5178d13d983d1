package pelbezo.docview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.View;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pelbezo.docview.penobj.PenObj;
import pelbezo.imeeting.ClassroomTest;
import pelbezo.imeeting.MainActivityTeacher;
import pelbezo.imeeting.MainActivityTeacherHD;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.DocOpenFileActivityHD;
import pelbezo.netobj.NetObjInfo;
import pelbezo.netobj.VPByteStreamImpl;

/**
 * On the pad, the teacher opens a document of the cloud document list (the meeting server converts it),
 * turns its page with the toolbar, draws a stroke in the chosen colour, moves it with the box tool, erases it
 * and opens a new whiteboard; a student in the class receives each of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land") // the teacher's pad
public class TeacherDocTest {
	private final DocTestSupport s = new DocTestSupport();

	@After
	public void tearDown() throws Exception {
		DocUtil.PaintColor = Color.RED;
		s.stop();
	}

	/** The next function call named func the student receives, positioned after the name. */
	private VPByteStreamImpl nextCall(String func) throws Exception {
		byte[] d;
		while ((d = s.peer.nextBulk(1, 1013)) != null) {
			VPByteStreamImpl is = new VPByteStreamImpl(d);
			is.readShort();
			is.readBoolean();
			is.readInt();
			is.readInt();
			is.readVPGuid();
			if (is.readVPString().equals(func)) return is;
		}
		throw new AssertionError("no " + func);
	}

	private static void touch(android.view.View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void teacherTurnsPageDrawsAndOpensWhiteboard() throws Exception {
		s.start(2); // the peer is a student
		s.startWebSite();
		Activity act = s.login(MainActivityTeacherHD.class, "-2");

		// the empty document view's "open document" tile (shown beside "new whiteboard") shows the cloud list
		android.view.View openTile = act.findViewById(R.id.docview_TeacherView_OpenDoc_Layout);
		assertTrue(openTile.isShown() && openTile.getWidth() > 0 && openTile.getHeight() > 0);
		assertTrue(act.findViewById(R.id.docview_TeacherView_NewWhiteboard_Layout).getWidth() > 0);
		openTile.performClick();
		Intent open = shadowOf(act).getNextStartedActivity();
		Activity list = Robolectric.buildActivity(DocOpenFileActivityHD.class, open).setup().get();
		ListView files = list.findViewById(R.id.docfile_list);
		final ListAdapter rows = ((HeaderViewListAdapter) files.getAdapter()).getWrappedAdapter();
		assertTrue(DocTestSupport.waitFor(() -> rows.getCount() == 1));
		DocManger.DocOpenFileInfo info = DocManger.getInstance().getDocFileInfoByDocDBID((String) rows.getItem(0));
		assertEquals("lesson", info.m_strDocName);
		assertEquals("ppt", info.m_strDocExt);
		files.performItemClick(null, files.getHeaderViewsCount(), 0);
		final VPDocView view = iMeetingApp.getInstance().getIMainActivity().getDocViewController().getDocView();
		assertTrue(DocTestSupport.waitFor(() -> StudentDocViewTest.shows(view, 40)));
		assertTrue(DocTestSupport.waitFor(() -> "显示中".equals(((TextView) rows.getView(0, null, files)
				.findViewById(R.id.item_doc_status)).getText().toString())));
		// the student was told of the document, then of its page images with their page and document
		VPByteStreamImpl is = new VPByteStreamImpl(s.peer.nextBulk(1, 1113));
		is.readShort();
		assertEquals("CRemoteDocument", is.readVPString());
		String docID = is.readVPGuid().toString();
		assertEquals(view.getCurDoc().getNetClassID().toString(), docID);
		for (int i = 0; i < 2; i++) {
			is = new VPByteStreamImpl(s.peer.nextBulk(1, 1113));
			is.readShort();
			assertEquals("CBKImgNetObj", is.readVPString());
			String img = is.readVPGuid().toString();
			assertEquals(view.getCurDoc().m_wlPages.get(i).wBackImg.m_wgFileID.toString(), img);
			is.readInt();
			assertEquals(img, is.readVPGuid().toString()); // a page is named by its image
			assertEquals(docID, is.readVPGuid().toString());
		}
		// so does a student who asks for the list of page images (as one coming later does)
		ByteArrayOutputStream ask = new ByteArrayOutputStream();
		VPByteStreamImpl os = new VPByteStreamImpl(ask);
		os.writeShort(1016);
		os.writeVPString("CBKImgNetObj");
		s.peer.sendBulk(1, ask.toByteArray());
		is = new VPByteStreamImpl(s.peer.nextBulk(1, 1016));
		is.readShort();
		assertEquals(0, is.readInt());
		assertEquals("CBKImgNetObj", is.readVPString());
		List<?> images = is.readVPObjList(NetObjInfo.class);
		assertEquals(2, images.size());
		for (Object o : images) {
			assertEquals(((NetObjInfo) o).m_wgObjID.toString(), ((NetObjInfo) o).m_wgParentID.toString());
			assertEquals(docID, ((NetObjInfo) o).m_wgOwnerID.toString());
		}

		act.findViewById(R.id.doc_right_btn).performClick();
		VPByteStreamImpl call = nextCall("NetViewPage");
		assertEquals("int", call.readVPString());
		assertEquals(10002, call.readInt()); // page 2, its animation cleared (+10000)
		assertTrue(DocTestSupport.waitFor(() -> StudentDocViewTest.shows(view, 50)));

		DocUtil.PaintColor = Color.GREEN;
		touch(act.findViewById(R.id.doc_pen_btn), MotionEvent.ACTION_DOWN, 1, 1);
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_MOVE, 150, 120);
		touch(view, MotionEvent.ACTION_MOVE, 200, 160);
		touch(view, MotionEvent.ACTION_UP, 200, 160);
		call = nextCall("AddPenObj");
		assertEquals("int", call.readVPString());
		assertEquals(2, call.readInt());
		boolean[] ver = new boolean[1];
		PenObj pen = (PenObj) RemoteDocument.CREATE_OBJECT(call.readVPString(), ver);
		pen.decode(call);
		assertEquals(Color.GREEN, pen.color_trans(pen.m_dwColor));
		assertEquals(1, view.getCurDoc().getCurrentPage().mAnnotationList.size());

		// the box tool selects the stroke and drags it 300 px right; the rubber's rectangle over
		// its new place deletes it for everyone
		touch(act.findViewById(R.id.doc_kuanx_btn), MotionEvent.ACTION_DOWN, 1, 1);
		touch(view, MotionEvent.ACTION_DOWN, 90, 90);
		touch(view, MotionEvent.ACTION_MOVE, 210, 170);
		touch(view, MotionEvent.ACTION_UP, 210, 170);
		touch(view, MotionEvent.ACTION_DOWN, 150, 130);
		touch(view, MotionEvent.ACTION_MOVE, 450, 130);
		touch(view, MotionEvent.ACTION_UP, 450, 130);
		touch(act.findViewById(R.id.doc_rubber_btn), MotionEvent.ACTION_DOWN, 1, 1);
		touch(view, MotionEvent.ACTION_DOWN, 390, 90);
		touch(view, MotionEvent.ACTION_MOVE, 510, 170);
		touch(view, MotionEvent.ACTION_UP, 510, 170);
		call = nextCall("DeletePenObjs");
		call.readVPString();
		assertEquals(2, call.readInt());
		assertEquals("WGUIDArray", call.readVPString());
		assertEquals(1, call.readInt());
		assertEquals(pen.m_PenObjID.toString(), call.readVPGuid().toString());
		assertEquals(0, view.getCurDoc().getCurrentPage().mAnnotationList.size());

		DocManger.getInstance().addWhiteBoard();
		// published to the teacher, who shows it
		assertTrue(DocTestSupport.waitFor(() -> view.getCurDoc().m_bWhiteBoard == 1));
		byte[] told = s.peer.nextBulk(1, 1113); // the server keeps the new object and tells the others
		assertNotNull(told);
		is = new VPByteStreamImpl(told);
		is.readShort();
		assertEquals("CRemoteDocument", is.readVPString());
		s.peer.sendBulk(1, ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1015)
				.put(told, 21, 16).put((byte) 0).array()); // the student asks for it by its GUID
		is = new VPByteStreamImpl(s.peer.nextBulk(1, 1015));
		is.readShort();
		is.readVPString();
		RemoteDocument board = new RemoteDocument();
		board.decode(is);
		assertEquals(1, board.m_bWhiteBoard);
		assertEquals(1, board.getPageCount());
	}

	/** On the phone: the 文档 tab's quick view opens a document and turns back with 上一页; 显示文档 shows it full screen. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void phoneTeacherTurnsBackInQuickViewAndShowsDocFullScreen() throws Exception {
		s.start(2);
		s.startWebSite();
		MainActivityTeacher act = s.login(MainActivityTeacher.class, "-2");
		act.findViewById(R.id.btn_docquick_view_btn).performClick();
		act.findViewById(R.id.docquickview_topblock_openclouddoc_btn).performClick();
		final ListView files = act.findViewById(R.id.docfile_list);
		assertTrue(DocTestSupport.waitFor(() -> files.getCount() > files.getHeaderViewsCount()));
		files.performItemClick(null, files.getHeaderViewsCount(), 0);
		final VPDocView view = act.getDocViewController().getDocView();
		assertTrue(DocTestSupport.waitFor(() -> StudentDocViewTest.shows(view, 40)));
		act.findViewById(R.id.thumbnail_nextpage_btn).performClick();
		assertTrue(DocTestSupport.waitFor(() -> StudentDocViewTest.shows(view, 50)));
		final View iknow = act.findViewById(R.id.btn_iknow_quickdoc); // the quick view's guide, shown once
		assertTrue(ClassroomTest.waitFor(() -> iknow.isShown()));
		ClassroomTest.tap(iknow);
		View prev = act.findViewById(R.id.thumbnail_prevpage_btn), mic = act.findViewById(R.id.mic_layout);
		ClassroomTest.tap(prev);
		assertTrue(DocTestSupport.waitFor(() -> StudentDocViewTest.shows(view, 40)));
		assertEquals("第1/2页", ((TextView) act.findViewById(R.id.quickview_pageinfo_text)).getText().toString());
		Rect m = new Rect(), p = new Rect();
		assertTrue("the corner microphone leaves 上一页 in sight", mic.getGlobalVisibleRect(m) && prev.getGlobalVisibleRect(p) && !Rect.intersects(m, p));

		ClassroomTest.tap(act.findViewById(R.id.novideo_text_2_4));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land"); // the phone turns as asked
		act.onConfigurationChanged(act.getResources().getConfiguration());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue("the document fills the screen", view.isShown() && view.getWidth() == act.getWindow().getDecorView().getWidth());
	}
}
