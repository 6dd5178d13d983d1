package pelbezo.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelbezo.chat.RoomTap;
import pelbezo.docview.DocTestSupport;
import pelbezo.imeeting.ClassroomTest;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.R;
import pelbezo.netobj.VPByteStreamImpl;

/**
 * The teacher's class test (questions, status) reaches the student's object; a phone student
 * in class answers on the sheet and submits with its last row, the answer reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassTestTest {
	private final DocTestSupport s = new DocTestSupport();

	@After
	public void leave() throws Exception {
		s.stop();
	}

	static COneQuestion question(int id, int std, int mark) {
		COneQuestion q = new COneQuestion();
		q.questionId = (short) id;
		q.questionType = 2;
		q.bAsnwerNum = 4;
		q.dwStdAsnwer = std;
		q.bTestMark = (byte) mark;
		return q;
	}

	@Test
	public void publishAnswerSubmit() throws Exception {
		s.start(4); // the peer is the teacher
		CTestObj teacher = new CTestObj();
		teacher.setNetObjClient(RoomTap.net());
		CTestObj student = new CTestObj();
		CTestMgr.getInstance().onNObjRecvObj(student, false);

		CCQuestion qs = new CCQuestion();
		qs.m_ItemList.add(question(1, 5, 4));
		qs.m_ItemList.add(question(2, 2, 6));
		teacher.addQuestion(qs, true, 0);
		teacher.setStatus((byte) 1, true, 0);
		for (byte[] c : RoomTap.calls)
			RoomTap.relay(student, c);
		RoomTap.calls.clear();
		assertEquals(2, student.getQuestion().getQuestionSize());
		assertEquals(6f, student.getQuestion().getOneQuestionMark((short) 2), 0f);
		assertEquals(1, student.getStatus());
		assertTrue(CTestMgr.getInstance().canTest());

		// the started test created on the server under the type students ask for; the phone
		// student enters the class, gets it, ticks A C and B, and taps 提交 at the bottom
		ByteArrayOutputStream create = new ByteArrayOutputStream();
		VPByteStreamImpl w = new VPByteStreamImpl(create);
		w.writeShort((short) 1007);
		w.writeInt(s.peer.userID);
		w.writeInt(0);
		w.writeVPString("CCTestObj");
		teacher.encode(w);
		s.peer.sendBulk(1, create.toByteArray());
		MainActivity a = s.login(MainActivity.class, "0");
		// the sheet is put on screen when the test arrives: 2 questions, submit, pull header and footer
		assertTrue(DocTestSupport.waitFor(() -> a.findViewById(R.id.test_during_listview) != null && ((ListView) a.findViewById(R.id.test_during_listview)).getCount() == 5));
		ListView sheet = a.findViewById(R.id.test_during_listview);
		tap(sheet, 0, "A");
		tap(sheet, 0, "C");
		tap(sheet, 1, "B");
		tap(sheet, -1, "提交");
		assertFalse(CTestMgr.getInstance().canTest());

		byte[] call = s.peer.nextBulk(1, 1013); // the function call as the server passes it on
		VPByteStreamImpl r = RoomTap.relay(null, Arrays.copyOfRange(call, 11, call.length));
		assertEquals("AddUserAnswer", r.readVPString());
		assertEquals("CUserAnswer", r.readVPString());
		CUserAnswer sent = new CUserAnswer();
		sent.decode(r);
		assertEquals(5L, sent.m_WebUserID); // DocTestSupport's user
		assertEquals(5, sent.getOneAnswer((short) 1).dwAsnwer);
		assertEquals(2, sent.getOneAnswer((short) 2).dwAsnwer);
	}

	/** A finger on the lowest shown view with this text in a row of the laid-out sheet (-1: on the whole screen). */
	static void tap(ListView sheet, int row, String text) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		View in = row < 0 ? sheet.getRootView() : sheet.getChildAt(row + sheet.getHeaderViewsCount() - sheet.getFirstVisiblePosition());
		ArrayList<View> found = new ArrayList<View>();
		in.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(v -> !v.isShown());
		ClassroomTest.tap(found.get(found.size() - 1));
	}
}
