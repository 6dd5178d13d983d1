package pelbezo.weblogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends WebLoginTestBase {

	private static LoginActivity startAndShowForm() {
		LoginActivity a = startLauncher().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the splash shows for 2 s
		return a;
	}

	private static AlertDialog waitForDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// At start, the launcher shows the site, user and password fields and the login button
	@Test
	public void launcherShowsLoginForm() {
		LoginActivity a = startAndShowForm();
		assertTrue(a.findViewById(R.id.editTextURL).isShown());
		assertTrue(a.findViewById(R.id.editTextUserName).isShown());
		assertTrue(a.findViewById(R.id.editTextPassword).isShown());
		assertTrue(a.findViewById(R.id.buttonLogin).isShown());
		assertEquals("登录", ((Button) a.findViewById(R.id.buttonLogin)).getText().toString());
		assertFalse(a.findViewById(R.id.launchlayout).isShown());
	}

	// A launch image whose scaled size is the screen's own is cut into a bitmap still usable as the background
	@Test
	public void launchImageOfTheScreensSizeIsNotRecycled() {
		LoginActivity a = startAndShowForm();
		android.graphics.Bitmap cut = a.getCutPartBitmap(android.graphics.Bitmap.createBitmap(100, 200, android.graphics.Bitmap.Config.ARGB_8888), 100, 200);
		assertFalse(cut.isRecycled());
	}

	// The right password opens the class list and keeps the site and user for the next start
	@Test
	public void rightPasswordOpensClassList() throws Exception {
		LoginActivity a = startAndShowForm();
		fillAndLogin(a, m_Site.getSite(), "stu1", "123456");
		assertNotNull(waitForStarted(a, ClassListActivity.class));
		SharedPreferences info = a.getSharedPreferences("LoginInfo", 0);
		assertEquals(m_Site.getSite(), info.getString("URL", ""));
		assertEquals("stu1", info.getString("UserName", ""));
		assertTrue(info.getBoolean("AutoLogin", false));
		assertTrue(m_Site.getRequests("/courseList.action").get(0).contains("pwd2="));
	}

	// Error paths: an empty field is refused before any request; a wrong password shows the site's message
	@Test
	public void emptyFieldAndWrongPassword() throws Exception {
		LoginActivity a = startAndShowForm();
		fillAndLogin(a, "", "stu1", "123456");
		assertEquals("登录网址不能为空", ShadowToast.getTextOfLatestToast());
		fillAndLogin(a, m_Site.getSite(), "stu1", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(m_Site.getRequests("/courseList.action").isEmpty());

		fillAndLogin(a, m_Site.getSite(), "stu1", "wrong");
		AlertDialog dialog = waitForDialog();
		assertEquals("用户名或密码错误", shadowOf(dialog).getMessage().toString());
		assertTrue(a.findViewById(R.id.editTextPassword).isShown());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// The next start logs in by itself with the saved site, user and password
	@Test
	public void nextStartLogsInByItself() throws Exception {
		LoginActivity first = startAndShowForm();
		fillAndLogin(first, m_Site.getSite(), "stu1", "123456");
		waitForStarted(first, ClassListActivity.class);
		first.finish();

		VPWebLoginMgr.getInstance().m_isLoad = true; // a new process
		LoginActivity second = startLauncher().get();
		assertEquals(m_Site.getSite(), ((EditText) second.findViewById(R.id.editTextURL)).getText().toString());
		assertNotNull(waitForStarted(second, ClassListActivity.class));
		assertEquals(2, m_Site.getRequests("/courseList.action").size());
	}

	// Another app hands over site, user, password and class; the class list opens to join it
	@Test
	public void loginCategoryExtrasLogInAndPickTheClass() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory("android.intent.category.PELBEZO.LOGIN");
		intent.putExtra("Pelbezo.Login.URL", m_Site.getSite());
		intent.putExtra("Pelbezo.Login.UserName", "stu1");
		intent.putExtra("Pelbezo.Login.PasswordEncodeType", "Plain");
		intent.putExtra("Pelbezo.Login.Password", "123456");
		intent.putExtra("Pelbezo.Login.MeetingID", "123456");
		intent.putExtra("Pelbezo.Run.FinishURL", "caller://done");
		LoginActivity a = build(LoginActivity.class, intent);

		Intent list = waitForStarted(a, ClassListActivity.class);
		assertEquals(123456, list.getIntExtra("MeetingID", 0));
		assertTrue(VPWebLoginMgr.getInstance().m_b3rdAppCall);
		assertEquals("caller://done", VPWebLoginMgr.getInstance().get3rdFinishScheme());
		assertFalse(a.getSharedPreferences("LoginInfo", 0).getBoolean("AutoLogin", false)); // not the user's own login
	}

	// Another app hands over a ready URL (PELBEZO.RUN); a [WRFPlay] answer opens the record player
	@Test
	public void runCategoryUrlOpensTheRecordPlayer() throws Exception {
		String pwd2 = pelbezo.common.MD5.stringMD5("stu1" + pelbezo.common.MD5.stringMD5("123456").toLowerCase() + "7" + "WINUPON").toLowerCase();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory("android.intent.category.PELBEZO.RUN");
		intent.putExtra("Pelbezo.Run.URLForRun", m_Site.getBaseURL() + "run.action?uid=stu1&salt=7&pwd2=" + pwd2 + "&file=course1.file1");
		intent.putExtra("Pelbezo.Run.URLEncodeType", "Plain");
		LoginActivity a = build(LoginActivity.class, intent);

		assertNotNull(waitForStarted(a, pelbezo.wrfplayer.WrfPlayerMainActivity.class));
		assertEquals("第1课时 有理数", pelbezo.imeeting.GlobalSetting.getInstance().m_strMeetingName);
		assertTrue(VPWebLoginMgr.getInstance().m_b3rdAppCall);
	}

	// The menu behind the site icon: version info, debug login from Login.txt, WRF debug play from wrflogin.txt
	@Test
	public void optionsMenuVersionDebugLoginAndWrfPlay() throws Exception {
		String wrf = m_Site.getBaseURL() + "records/lesson1.wrf";
		java.nio.file.Files.write(new File(VPUtils.getVPLocalDir("") + "Login.txt").toPath(),
				"#\n127.0.0.1\nstu9\n0\n123456\n2\n".getBytes("UTF-8"));
		java.nio.file.Files.write(new File(VPUtils.getVPLocalDir("") + "wrflogin.txt").toPath(), ("#\n" + wrf + "\n").getBytes("UTF-8"));
		LoginActivity a = startAndShowForm();
		a.findViewById(R.id.imageview_loginurl).performClick();
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(a);
		a.onPrepareOptionsMenu(menu);
		assertEquals("调试登录", menu.findItem(103).getTitle());
		assertEquals("WRF调试", menu.findItem(106).getTitle());

		a.onOptionsItemSelected(menu.findItem(101));
		assertEquals("当前无限宝版本12.0.20180615(1200180615)", shadowOf(waitForDialog()).getMessage().toString());

		a.onOptionsItemSelected(menu.findItem(103));
		assertEquals("Login.txt", waitForStarted(a, pelbezo.imeeting.MainActivity.class).getStringExtra("LoginMode"));
		assertEquals("127.0.0.1", pelbezo.imeeting.MeetingMgr.serverDomainOrIP());
		assertEquals(123456, pelbezo.imeeting.MeetingMgr.meetingID());

		a.onOptionsItemSelected(menu.findItem(106));
		assertEquals(wrf, waitForStarted(a, pelbezo.wrfplayer.WrfPlayerMainActivity.class).getStringExtra("TestWrfUrl"));
		assertEquals("测试点播课堂", pelbezo.imeeting.GlobalSetting.getInstance().m_strMeetingName);
	}

	// A debug login whose web user ID is beyond 32 bits logs in with that ID
	@Test
	public void debugLoginTakesA64BitWebUserID() throws Exception {
		java.nio.file.Files.write(new File(VPUtils.getVPLocalDir("") + "Login.txt").toPath(),
				"#\n127.0.0.1\nstu9\n4294967296\n123456\n2\n".getBytes("UTF-8"));
		LoginActivity a = startAndShowForm();
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(a);
		a.onPrepareOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(103));
		assertNotNull(waitForStarted(a, pelbezo.imeeting.MainActivity.class));
		assertEquals(4294967296L, pelbezo.imeeting.MeetingMgr.myWebUserID());
	}

	// A version below SupportVersionCode must upgrade: the dialog, the APK download and the installer
	@Test
	public void forcedUpgradeDownloadsAndInstalls() throws Exception {
		m_Site.setUpdateVersions(1300000000, 1300000000);
		LoginActivity a = startAndShowForm();
		fillAndLogin(a, m_Site.getSite(), "stu1", "123456");
		AlertDialog dialog = waitForDialog();
		assertEquals("您目前的版本过低，需要立即升级到最新版本", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		final Intent[] install = new Intent[1];
		final LoginActivity login = a;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent it = shadowOf(login).getNextStartedActivity();
				if (it != null && Intent.ACTION_VIEW.equals(it.getAction())) {
					install[0] = it;
				}
				return install[0] != null && login.isFinishing();
			}
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(VPUtils.getVPLocalDir("APKtmp") + "iMeeting.apk");
		assertEquals(new File(stubs.web.CourseWebSite.defaultDataDir(), "update/iMeeting.apk").length(), apk.length());
		// the installer gets the APK through the app's file provider, allowed to read it (no file:// on Android 7+)
		assertEquals("content", install[0].getData().getScheme());
		assertEquals("pelbezo.imeeting.fileprovider", install[0].getData().getAuthority());
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (android.database.Cursor c = a.getContentResolver().query(install[0].getData(), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("iMeeting.apk", c.getString(c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
			assertEquals(apk.length(), c.getLong(c.getColumnIndex(android.provider.OpenableColumns.SIZE)));
		}
	}

	// An optional upgrade answered "不升级" goes on to the class list and is not asked again
	@Test
	public void declinedOptionalUpgradeIsNotAskedAgain() throws Exception {
		m_Site.setUpdateVersions(1300000000, 1000000000);
		LoginActivity a = startAndShowForm();
		fillAndLogin(a, m_Site.getSite(), "stu1", "123456");
		AlertDialog dialog = waitForDialog();
		assertEquals("是否立即升级到最新版本", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForStarted(a, ClassListActivity.class);

		VPUpgradeMgr.getInstance().m_lastUpgradeINIDownloadTime = new java.util.Date(0); // the hour passed
		VPWebLoginMgr.getInstance().startLogin(); // the class list's refresh
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m_Site.getRequests("/update/android.ini").size() == 2 && m_Site.getRequests("/courseList.action").size() == 2;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(m_Site.getRequests("/update/iMeeting.apk").isEmpty());
	}
}
