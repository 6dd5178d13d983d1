package pelbezo.imeeting.viewcontroller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.iMeetingApp;
import stubs.meeting.MeetingServer;

/** Enters a class the way the class list does, against the meeting-server stand-in. */
abstract class InClassTest {
	/** A loopback address of its own, so other test runs on this machine keep port 7000 of theirs. */
	static final String HOST = "127.0.0.3";
	MeetingServer m_Server;
	File m_Uploads; // where the stand-in keeps logs sent to it
	ActivityController<? extends Activity> m_Class;

	@After
	public void leaveClass() throws Exception {
		MeetingMgr.getInstance().leaveMeeting();
		if (m_Class != null) m_Class.pause().stop().destroy();
		// the links close while the server still runs, so nothing reconnects into the next test
		for (int i = 0; i < 20; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		if (m_Server != null) m_Server.stop();
	}

	/** listenType 0 is a student, -2 the presenter; the login port is fixed in the client (7000). */
	<T extends Activity> T enterClass(Class<T> cls, String nick, int webID, int listenType) throws Exception {
		return enterClass(cls, nick, webID, listenType, new Properties());
	}

	/** The same with more start parameters, as the class list hands on the ones of a class. */
	<T extends Activity> T enterClass(Class<T> cls, String nick, int webID, int listenType, Properties more) throws Exception {
		if (cls.getSimpleName().endsWith("HD"))
			RuntimeEnvironment.setQualifiers("xlarge-land");
		m_Uploads = java.nio.file.Files.createTempDirectory("uploads").toFile();
		// the client reads the proxy port as a signed short; it sends logs to port 8086
		m_Server = new MeetingServer(7000, 7001, -1, new File("."), HOST, "", 8086, m_Uploads);
		for (int i = 0; ; i++) {
			try {
				m_Server.start();
				break;
			} catch (java.net.BindException e) { // another test run holds the client's fixed port
				if (i == 600) throw e;
				Thread.sleep(500);
			}
		}
		Properties param = new Properties();
		param.setProperty("ServerIP", HOST);
		param.setProperty("NickName", nick);
		param.setProperty("userId", String.valueOf(webID));
		param.setProperty("MeetId", "1001");
		param.setProperty("timesId", "1");
		param.setProperty("listenType", String.valueOf(listenType));
		param.setProperty("Meeting-Subject", "Math");
		param.setProperty("EastimateTime", "90");
		param.putAll(more);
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

	static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return true;
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		return false;
	}
}
