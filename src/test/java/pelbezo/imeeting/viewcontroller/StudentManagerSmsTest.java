package pelbezo.imeeting.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelbezo.imeeting.MainActivityTeacherHD;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.mtmgr.RawMeetingClient;
import pelbezo.weblogin.WebLoginTestBase;
import stubs.web.CourseWebSite;

@RunWith(RobolectricTestRunner.class)
public class StudentManagerSmsTest extends InClassTest {
	private CourseWebSite m_Site;

	@After
	public void stopSite() {
		if (m_Site != null) m_Site.stop();
	}

	/**
	 * The pad teacher opens the student manager from the more menu, picks the offline reminder, sees the site's
	 * template with one offline student and sends it; the site gets that student and the screen shows success.
	 */
	@Test
	public void teacherSendsOfflineSms() throws Exception {
		m_Site = new CourseWebSite(CourseWebSite.defaultDataDir());
		m_Site.start(0);
		Properties sms = new Properties(); // the site's SMS interface, as the teacher's class section on the site names it
		sms.setProperty("SmsTempletURL", WebLoginTestBase.classOnSite(m_Site, "tea1", "teach1").getProperty("SmsTempletURL"));
		MainActivityTeacherHD act = enterClass(MainActivityTeacherHD.class, "teacher", 2001, -2, sms);

		RawMeetingClient student = new RawMeetingClient(HOST, 7001, 1001, "student", 1001, 2); // came, then went offline
		assertTrue(waitFor(() -> UserMgr.getInstance().getUserIDByWebUserID(1001L) == student.userID));
		student.close();
		assertTrue(waitFor(() -> UserMgr.getInstance().getUserIDByWebUserID(1001L) == 0));

		act.findViewById(R.id.topbar_more_info_btn).performClick();
		act.findViewById(R.id.topmenu_meetingrate_layout).performClick();
		Intent started = shadowOf(act).getNextStartedActivity();
		StudentManagerActivityHD sm = Robolectric.buildActivity(StudentManagerActivityHD.class, started).setup().get();
		sm.findViewById(R.id.OfflineBtn).performClick();
		TextView templet = (TextView) sm.findViewById(R.id.templetText);
		assertTrue(waitFor(() -> templet.getText().length() > 0));
		assertEquals("同学你好，课堂1001第1次课还在进行，你已离线，请尽快回到课堂。", templet.getText().toString());
		assertEquals("截止目前，共有1名学生离线，确定发送离线短信？", ((TextView) sm.findViewById(R.id.templetRemind)).getText().toString());

		sm.findViewById(R.id.BtnOK).performClick();
		TextView result = (TextView) sm.findViewById(R.id.result_text);
		assertTrue(waitFor(() -> result.getText().length() > 0));
		assertEquals("发送成功", result.getText().toString());
		List<String> sent = m_Site.getRequests("/sms.action");
		assertEquals(2, sent.size()); // the template, then the sending
		assertTrue(sent.get(1), sent.get(1).matches("type=3&cid=1001&timesid=1&senderuserid=2001&key=[0-9a-f]{32}&userIdList=1001%2C"));
		assertTrue(SyncMgr.getInstance().getWindowAddParam("SmsOffline").endsWith("已为1名学生发送了离线提醒短信"));
	}
}
