package pelbezo.mtmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import stubs.meeting.MeetingServer;

/**
 * A student enters a class the way the class list starts it and finishes its login against
 * the meeting-server stand-in, where a teacher is already in the room.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingJoinTest {
	private MeetingServer m_Server;
	private RawMeetingClient m_Teacher;

	@After
	public void tearDown() throws Exception {
		MeetingMgr.getInstance().leaveMeeting();
		if (m_Teacher != null) m_Teacher.close();
		if (m_Server != null) m_Server.stop();
	}

	private static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return true;
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void studentJoinsSeesTeacherAndGetsTheirWindowStatus() throws Exception {
		// the login port is fixed in the client (7000) and the proxy port must fit a signed short: a
		// loopback address of its own keeps this run apart from other runs on 127.0.0.1; it waits
		// while another run holds the ports
		m_Server = new MeetingServer(7000, 7001, -1, new File("."), "127.0.0.2", "");
		for (int i = 0;; i++) {
			try {
				m_Server.start();
				break;
			} catch (java.net.BindException e) {
				if (i == 240) throw e;
				Thread.sleep(500);
			}
		}
		m_Teacher = new RawMeetingClient("127.0.0.2", m_Server.getProxyPort(), 1001, "teacher", 9, 4);

		Properties param = new Properties();
		param.setProperty("ServerIP", "127.0.0.2");
		param.setProperty("NickName", "student");
		param.setProperty("userId", "5");
		param.setProperty("MeetId", "1001");
		param.setProperty("timesId", "1");
		param.setProperty("listenType", "0");
		param.setProperty("Meeting-Subject", "math");
		param.setProperty("EastimateTime", "60");
		param.setProperty("Meeting-AddTime", "0");
		param.setProperty("ClientType", "1");
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date());
		param.setProperty("MeetStartTime", now);
		param.setProperty("MeetCurrTime", now);
		iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
		MeetingMgr.getInstance().setMeetingStartParam(param);
		assertTrue(MeetingMgr.getInstance().loadLoginInfoFromProperties());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("LoginMode", "Param");
		Robolectric.buildActivity(MainActivity.class, intent).create();

		assertTrue("login finished", waitFor(() -> MeetingMgr.getInstance().isMeetingLogined()));
		final int me = MeetingMgr.myUserID();
		assertTrue(UserMgr.getInstance().isUserOnline(me));
		assertEquals("student", UserMgr.getInstance().getUserNickNameByUserID(me));
		assertTrue(UserMgr.getInstance().isUserOnline(m_Teacher.userID));
		assertEquals(4, UserMgr.getInstance().getUserRole(m_Teacher.userID));

		// the teacher was told of the student
		ByteBuffer notice = m_Teacher.next(0x8205);
		assertNotNull(notice);
		notice.getInt();
		assertEquals(me, notice.getInt());

		// a window status the teacher sets reaches the student
		ByteBuffer set = RawMeetingClient.pdu(0x822E).put((byte) 4).putInt(m_Teacher.userID).putInt(1).putInt(0)
				.putInt(1).putInt(0);
		RawMeetingClient.str(RawMeetingClient.str(set, "D-FBAR").putInt(0x8077).putInt(0), "");
		m_Teacher.send(set);
		final boolean[] exists = new boolean[1];
		assertTrue(waitFor(() -> SyncMgr.getInstance().getWindowStatus("D-FBAR", exists) == 0x8077 && exists[0]));
	}
}
