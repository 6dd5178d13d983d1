package pelbezo.weblogin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import pelbezo.common.IniReader;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import stubs.web.CourseWebSite;

/** Starts the course web site stand-in on a free port for each test, and resets the process state. */
public abstract class WebLoginTestBase {
	protected CourseWebSite m_Site;
	private static final java.util.List<ActivityController<?>> s_Started = new java.util.ArrayList<ActivityController<?>>();

	@Before
	public void startSite() throws Exception {
		m_Site = new CourseWebSite(CourseWebSite.defaultDataDir());
		m_Site.start(0);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// a new process: the singletons keep their state between tests of one sandbox
		VPWebLoginMgr.getInstance().m_isLoad = true;
		VPWebLoginMgr.getInstance().m_b3rdAppCall = false;
		VPWebLoginMgr.getInstance().m_WebUserID = 0;
		VPWebLoginMgr.getInstance().stopLoginRequest();
		VPWebLoginMgr.getInstance().resetRequest();
		VPUpgradeMgr.getInstance().m_lastUpgradeINIDownloadTime = new java.util.Date(0);
		iMeetingApp.getInstance().m_bLaunchViewShow = true;
		iMeetingApp.getInstance().setIsInMeeting(false);
		iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
	}

	@After
	public void stopSite() {
		// the screens' timers (class list refresh, countdown) must not reach into the next test
		for (ActivityController<?> c : s_Started) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
		s_Started.clear();
		VPWebLoginMgr.getInstance().stopLoginRequest();
		m_Site.stop();
	}

	/** Creates a screen from the Intent its caller built, as the system does. */
	protected static <T extends Activity> T build(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		s_Started.add(c);
		return c.get();
	}

	/** Runs the main looper (and lets the network threads work) until the condition holds, at most 15 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
	}

	/**
	 * The start parameters of the class a user is in now, taken from the site as the program takes them: the user
	 * logs in from the launcher, and the class list would hand on the class's section ([mtN] of the course list).
	 */
	public static java.util.Properties classOnSite(CourseWebSite site, String user, String password) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		ActivityController<LoginActivity> c = startLauncher();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the splash shows for 2 s
		fillAndLogin(c.get(), site.getSite(), user, password);
		waitForStarted(c.get(), VPUtils.isPadDevice() ? ClassListActivityHD.class : ClassListActivity.class);
		s_Started.remove(c);
		c.pause().stop().destroy();
		IniReader ini = VPWebLoginMgr.getInstance().m_IniFile;
		return VPWebLoginMgr.getInstance().GetMeetingPropByIndex(ini.getValue("list", "mtid", "").split(",")[0]);
	}

	/** The launcher start, as the system starts the app. */
	protected static ActivityController<LoginActivity> startLauncher() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		s_Started.add(c);
		return c;
	}

	protected static void fillAndLogin(Activity login, String site, String user, String password) throws Exception {
		((EditText) login.findViewById(R.id.editTextURL)).setText(site);
		((EditText) login.findViewById(R.id.editTextUserName)).setText(user);
		((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
		java.lang.reflect.Field last = LoginActivity.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0); // the button ignores a second press within 1 s
		login.findViewById(R.id.buttonLogin).performClick();
	}

	/** The next activity the given one started, waiting for it. */
	protected static Intent waitForStarted(final Activity from, final Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent it = shadowOf(from).getNextStartedActivity();
				while (it != null && (it.getComponent() == null || !it.getComponent().getClassName().equals(cls.getName()))) {
					it = shadowOf(from).getNextStartedActivity();
				}
				found[0] = it;
				return it != null;
			}
		});
		return found[0];
	}
}
