package pelbezo.mtmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pelbezo.exam.FastTestMgr;
import pelbezo.imeeting.ClassroomTest;
import pelbezo.imeeting.MainActivityHD;
import pelbezo.imeeting.MainActivityTeacher;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.FastTestAnswerPDU;
import stubs.meeting.MeetingServer;

/**
 * End to end: the teacher's FastTestMgr, logged into the meeting-server stand-in, publishes a
 * quick test, a student answers, and the teacher's distribution comes from the server's counts.
 */
@RunWith(RobolectricTestRunner.class)
public class FastTestServerTest {
	/** Own loopback address: the client's login port 7000 is fixed. */
	static final String HOST = "127.0.0.4";
	private MeetingServer m_Server;
	private ActivityController<? extends Activity> m_Class;
	private RawMeetingClient m_Peer;

	@After
	public void tearDown() throws Exception {
		if (m_Class != null) m_Class.pause().stop().destroy();
		MeetingMgr.getInstance().leaveMeeting();
		// the links close while the server still runs, so nothing reconnects into the next test
		for (int i = 0; i < 20; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		if (m_Peer != null) m_Peer.close();
		if (m_Server != null) m_Server.stop();
	}

	private static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** Enters the class as the class list does: listenType -2 is the presenter, 0 a student. */
	private <T extends Activity> T enter(Class<T> cls, String listenType) throws Exception {
		for (int i = 0;; i++) { // waits while another run holds the ports
			try {
				m_Server = new MeetingServer(7000, 7001, -1, new File("."), HOST, "");
				m_Server.start();
				break;
			} catch (java.net.BindException e) {
				m_Server.stop();
				if (i == 240) throw e;
				Thread.sleep(500);
			}
		}
		Properties param = new Properties();
		param.setProperty("ServerIP", HOST);
		param.setProperty("NickName", "me");
		param.setProperty("userId", "7");
		param.setProperty("MeetId", "1001");
		param.setProperty("timesId", "1");
		param.setProperty("listenType", listenType);
		param.setProperty("EastimateTime", "45");
		param.setProperty("Meeting-Subject", "math");
		iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
		MeetingMgr.getInstance().setMeetingStartParam(param);
		assertTrue(MeetingMgr.getInstance().loadLoginInfoFromProperties());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("LoginMode", "Param");
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		m_Class = c;
		assertTrue("login finished", waitFor(() -> MeetingMgr.getInstance().isMeetingLogined()));
		return c.get();
	}

	@Test
	public void teacherPublishesStudentAnswersTeacherCounts() throws Exception {
		MainActivityTeacher teacher = enter(MainActivityTeacher.class, "-2"); // the phone, 320dp wide
		m_Peer = new RawMeetingClient(HOST, m_Server.getProxyPort(), 1001, "s1", 21, 2);

		FastTestMgr mgr = FastTestMgr.getInstance();
		// 测验: "+" adds E, F and G, the options row scrolled to it as a finger would; then 开始测验
		ClassroomTest.tap(teacher.findViewById(R.id.btn_exam_view_btn));
		View plus = teacher.findViewById(R.id.option_btn5);
		for (int i = 0; i < 3; i++) {
			plus.requestRectangleOnScreen(new Rect(0, 0, plus.getWidth(), plus.getHeight()));
			ClassroomTest.tap(plus);
		}
		ClassroomTest.tap(teacher.findViewById(R.id.dotest_btn2));
		assertTrue("own start came back", waitFor(() -> mgr.isTesting()));
		mgr.setStatus(FastTestMgr.QuickTestStatus.QTS_TESTING); // as QExamViewController.onFinishStartTest
		assertEquals(1 | 7 << 4, m_Peer.next(0x8243).get(10)); // web ID, then single choice with 7 options

		FastTestAnswerPDU answer = new FastTestAnswerPDU();
		answer.ullWebUserID = 21;
		answer.bAnswer = 2; // B
		ByteBuffer b = ByteBuffer.allocate(100);
		answer.encode(b);
		m_Peer.send(b);
		assertTrue(waitFor(() -> mgr.getResult(FastTestMgr.QTT_SINGLE_CHOISE).get(1).dwValue == 1));
		assertEquals(0, mgr.getResult(FastTestMgr.QTT_SINGLE_CHOISE).get(0).dwValue);

		mgr.endTest();
		assertTrue(waitFor(() -> !mgr.isTesting()));
	}

	/** Whole on screen: not clipped by the box it sits in. */
	private static boolean shownWhole(View v) {
		Rect r = new Rect();
		return v.isShown() && v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight() && r.height() > 0;
	}

	/** On the pad: the student taps B and 提交 in the quick-answer box at the foot of the document; the teacher gets the count. */
	@Test
	public void padStudentTapsAnswerAndSubmit() throws Exception {
		RuntimeEnvironment.setQualifiers("xlarge-land");
		MainActivityHD student = enter(MainActivityHD.class, "0");
		m_Peer = new RawMeetingClient(HOST, m_Server.getProxyPort(), 1001, "teacher", 2001, 4);
		m_Peer.send(RawMeetingClient.pdu(0x8243).putLong(2001).put((byte) (1 | 4 << 4)).put((byte) 0)); // single choice, 4 options
		View submit = student.findViewById(R.id.FastTestBtnSubmit);
		assertTrue(waitFor(() -> submit.isShown()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // lays the box out
		View b = ((ViewGroup) ((ViewGroup) student.findViewById(R.id.FastTestCreate)).getChildAt(1)).getChildAt(0);
		assertTrue(shownWhole(b));
		ClassroomTest.tap(b);
		assertTrue(shownWhole(submit) && submit.isEnabled());
		submit.performClick();
		ByteBuffer count = m_Peer.next(0x8245); // type, web ID, n, then {answer, devices, clients}
		assertEquals(2, count.get(12)); // B
		assertEquals(1, count.getInt(17));
	}
}
