package pelbezo.weblogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import pelbezo.imeeting.R;

@RunWith(RobolectricTestRunner.class)
public class ClassListActivityTest extends WebLoginTestBase {

	private ClassListActivity loginToClassList(String user, String password) throws Exception {
		LoginActivity a = startLauncher().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		fillAndLogin(a, m_Site.getSite(), user, password);
		Intent intent = waitForStarted(a, ClassListActivity.class);
		return build(ClassListActivity.class, intent);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// The class on now can be entered; the later ones show their day and time, today's next one counts down
	@Test
	public void listShowsClassesNowAndLater() throws Exception {
		long before = System.currentTimeMillis(); // the site reads its clock during the login
		ClassListActivity list = loginToClassList("stu1", "123456");
		ClassListActivity.ClassListAdapter adapter = list.getClassListAdapter();
		ListView lv = (ListView) list.findViewById(R.id.meetingListView);
		assertEquals(3, adapter.getCount());

		View now = adapter.getView(0, null, lv);
		assertEquals("数学", text(now, R.id.meetingTitle));
		assertEquals("王老师", text(now, R.id.teacher));
		assertEquals("3/12节课", text(now, R.id.meetingInfo));
		assertEquals(View.VISIBLE, now.findViewById(R.id.AttendClassText).getVisibility());

		// class2 starts 60 minutes from now, class3 a day from now (stubs/web-data/site.ini)
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, 60);
		boolean today = start.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		View later = adapter.getView(1, null, lv);
		assertEquals("英语", text(later, R.id.meetingTitle));
		assertEquals(View.GONE, later.findViewById(R.id.AttendClassText).getVisibility());
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		String day = today ? "今天 " : "明天 ", time = text(later, R.id.meetingTime);
		// the minute of the site's clock: the one before the login or, if a minute began meanwhile, the one after
		assertTrue(time, time.startsWith(day + hhmm.format(new Date(start.getTimeInMillis())) + "-")
				|| time.startsWith(day + hhmm.format(new Date(before + 60 * 60000L)) + "-"));
		assertTrue(text(adapter.getView(2, null, lv), R.id.meetingTime).startsWith(today ? "明天 " : ""));
		assertEquals(today ? 2 : -1, VPWebLoginMgr.getInstance().m_disid);
		if (today) {
			// counts down to the start minus the 10 minutes one may enter early: about 0:50:00
			final ListView rows = lv;
			final ClassListActivity.ClassListAdapter a = adapter;
			final String[] shown = new String[1];
			waitFor(new Callable<Boolean>() { // the adapter's 1 s timer writes the row on screen
				public Boolean call() {
					shown[0] = text(rows.getChildAt(a.m_leftpostion + rows.getHeaderViewsCount() - rows.getFirstVisiblePosition()), R.id.lefttimetext).trim();
					return !shown[0].isEmpty();
				}
			});
			String left = shown[0];
			assertTrue(left, left.startsWith("00:4") || left.startsWith("00:50"));
		}
	}

	// Tapping the class on now hands its [mtN] to the meeting login and opens the classroom
	@Test
	public void tappingTheClassOnNowOpensTheClassroom() throws Exception {
		ClassListActivity list = loginToClassList("stu1", "123456");
		ListView lv = (ListView) list.findViewById(R.id.meetingListView);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent main = shadowOf(list).getNextStartedActivity();
		assertEquals("pelbezo.imeeting.MainActivity", main.getComponent().getClassName());
		assertEquals("Param", main.getStringExtra("LoginMode"));
		assertEquals(123456, pelbezo.imeeting.MeetingMgr.meetingID());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	// User info rows from the site's answer; log out turns auto-login off and goes back to the login
	@Test
	public void userInfoAndLogout() throws Exception {
		ClassListActivity list = loginToClassList("stu1", "123456");
		UserInfoActivity info = build(UserInfoActivity.class, new Intent(list, UserInfoActivity.class));
		ListView lv = (ListView) info.findViewById(R.id.listview);
		int count = lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
		StringBuilder rows = new StringBuilder();
		int logout = -1;
		for (int i = 0; i < count; i++) {
			View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
			if (row.findViewById(R.id.usertext).getVisibility() == View.VISIBLE) {
				rows.append(text(row, R.id.usertext)).append('=').append(text(row, R.id.userinfo)).append(';');
			}
			if (row.findViewById(R.id.loginout).getVisibility() == View.VISIBLE) {
				logout = i;
			}
		}
		assertTrue(rows.toString(), rows.toString().startsWith("用户名=stu1;姓名=张三;我的机构=演示机构;学校=第一中学;班级=初二(3)班;无限宝版本="));

		lv.performItemClick(null, logout + lv.getHeaderViewsCount(), logout);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent back = shadowOf(info).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(false, info.getSharedPreferences("LoginInfo", 0).getBoolean("AutoLogin", true));
		assertTrue(info.isFinishing());
	}

	// A new intent to the running list carries another user; the resume after it must not bring back the first one
	@Test
	public void newIntentUserSurvivesResume() {
		ActivityController<ClassListActivity> c = Robolectric.buildActivity(ClassListActivity.class, new Intent().putExtra("WebUserID", 55L)).setup();
		c.pause().newIntent(new Intent().putExtra("WebUserID", 77L)).resume();
		assertEquals(77, VPWebLoginMgr.getInstance().m_WebUserID);
		c.pause().stop().destroy();
	}
}
