package pelbezo.mtmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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
import pelbezo.imeeting.MainActivityTeacher;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.FastTestAnswerPDU;
import stubs.meeting.MeetingServer;

/**
 * J22 end to end: the teacher's FastTestMgr, logged into the meeting-server stand-in, publishes a
 * quick test, a student answers, and the teacher's distribution comes from the server's counts.
 */
@RunWith(RobolectricTestRunner.class)
public class FastTestServerTest {
	/** Own loopback address: the client's login port 7000 is fixed. */
	static final String HOST = "127.0.0.4";
	private MeetingServer m_Server;
	private ActivityController<MainActivityTeacher> m_Teacher;
	private RawMeetingClient m_Student;

	@After
	public void tearDown() throws Exception {
		if (m_Teacher != null) m_Teacher.pause().stop().destroy();
		MeetingMgr.getInstance().leaveMeeting();
		if (m_Student != null) m_Student.close();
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

	@Test
	public void teacherPublishesStudentAnswersTeacherCounts() throws Exception {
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
		param.setProperty("NickName", "teacher");
		param.setProperty("userId", "7");
		param.setProperty("MeetId", "1001");
		param.setProperty("timesId", "1");
		param.setProperty("listenType", "-2");
		param.setProperty("EastimateTime", "45");
		param.setProperty("Meeting-Subject", "math");
		iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
		MeetingMgr.getInstance().setMeetingStartParam(param);
		assertTrue(MeetingMgr.getInstance().loadLoginInfoFromProperties());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityTeacher.class);
		intent.putExtra("LoginMode", "Param");
		m_Teacher = Robolectric.buildActivity(MainActivityTeacher.class, intent).setup();
		assertTrue("login finished", waitFor(() -> MeetingMgr.getInstance().isMeetingLogined()));
		m_Student = new RawMeetingClient(HOST, m_Server.getProxyPort(), 1001, "s1", 21, 2);

		FastTestMgr mgr = FastTestMgr.getInstance();
		mgr.setResultType(FastTestMgr.ResultType.RESULTTYPE_ALL);
		mgr.beginTest(FastTestMgr.QTT_SINGLE_CHOISE, 4);
		assertTrue("own start came back", waitFor(() -> mgr.isTesting()));
		mgr.setStatus(FastTestMgr.QuickTestStatus.QTS_TESTING); // as QExamViewController.onFinishStartTest
		assertNotNull(m_Student.next(0x8243));

		FastTestAnswerPDU answer = new FastTestAnswerPDU();
		answer.ullWebUserID = 21;
		answer.bAnswer = 2; // B
		ByteBuffer b = ByteBuffer.allocate(100);
		answer.encode(b);
		m_Student.send(b);
		assertTrue(waitFor(() -> mgr.getResult(FastTestMgr.QTT_SINGLE_CHOISE).get(1).dwValue == 1));
		assertEquals(0, mgr.getResult(FastTestMgr.QTT_SINGLE_CHOISE).get(0).dwValue);

		mgr.endTest();
		assertTrue(waitFor(() -> !mgr.isTesting()));
	}
}
