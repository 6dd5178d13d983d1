package pelbezo.weblogin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import pelbezo.imeeting.R;
import stubs.meeting.MeetingServer;
import stubs.web.CourseWebSite;

/**
 * The program's start: runs the launcher pelbezo.weblogin.LoginActivity in Robolectric with the
 * stand-ins of stubs/ on this machine (course web site on -Dweb.port, default 8080; meeting server on
 * 7000/7001/9990 and its log upload on 8086, keeping uploads in -Dmeeting.uploadDir, default target/uploads) and prints what each screen shows. With -Dsite=, -Duser= and -Dpassword= it logs in,
 * prints the class list and enters the class on now (or the -Dclass=N-th row).
 *
 *   mvn -q test -Dtest=StartProgram [-Dsite=127.0.0.1:8080 -Duser=stu1 -Dpassword=123456]
 *
 * Not a test of its own (its name is not *Test): it runs only when asked for with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		// the program's log (VPLog) still goes to its file; the console shows the screens
		for (java.util.logging.Handler h : java.util.logging.Logger.getLogger("").getHandlers()) {
			if (h instanceof java.util.logging.ConsoleHandler) {
				h.setLevel(java.util.logging.Level.SEVERE);
			}
		}
		CourseWebSite site = null;
		MeetingServer meeting = null;
		if (!"off".equals(System.getProperty("web"))) {
			site = new CourseWebSite(CourseWebSite.defaultDataDir());
			site.start(Integer.parseInt(System.getProperty("web.port", "8080")));
			say("course web site stand-in: http://" + site.getSite() + "/  (users in stubs/web-data/site.ini, e.g. stu1 / 123456)");
		}
		if (!"off".equals(System.getProperty("meeting"))) {
			File uploads = new File(System.getProperty("meeting.uploadDir", "target/uploads"));
			meeting = new MeetingServer(7000, 7001, 9990, new File(System.getProperty("meeting.imageDir", ".")), "127.0.0.1",
					"", 8086, uploads);
			try {
				meeting.start();
				say("meeting server stand-in: 127.0.0.1:" + meeting.getLoginPort() + " (logs sent to it go to "
						+ uploads.getAbsolutePath() + ")");
			} catch (java.net.BindException e) {
				meeting.stop();
				meeting = null;
				say("port 7000, 7001, 9990 or 8086 is taken: a meeting server already runs here, the class uses it");
			}
		}
		try {
			run();
		} finally {
			VPWebLoginMgr.getInstance().stopLoginRequest();
			if (meeting != null) {
				meeting.stop();
			}
			if (site != null) {
				site.stop();
			}
		}
	}

	private void run() throws Exception {
		// the user lets the app use the storage when Android asks
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		idle(3000); // the welcome picture shows for 2 s
		show(login);

		String strSite = System.getProperty("site");
		String strUser = System.getProperty("user");
		String strPassword = System.getProperty("password");
		if (strSite == null || strUser == null || strPassword == null) {
			say("(give -Dsite=, -Duser= and -Dpassword= to log in)");
			return;
		}
		((EditText) login.findViewById(R.id.editTextURL)).setText(strSite);
		((EditText) login.findViewById(R.id.editTextUserName)).setText(strUser);
		((EditText) login.findViewById(R.id.editTextPassword)).setText(strPassword);
		say("typed site, user and password; pressing 登录");
		login.findViewById(R.id.buttonLogin).performClick();

		Intent next = waitForNext(login, 20000);
		if (next == null) {
			show(login);
			return;
		}
		Activity list = build(next);
		idle(1500);
		show(list);

		AbsListView lv = (AbsListView) list.findViewById(R.id.meetingListView);
		int row = Integer.parseInt(System.getProperty("class", "0"));
		if (lv.getAdapter() == null || lv.getAdapter().getCount() <= row + headers(lv)) {
			say("(no class to enter)");
			return;
		}
		say("tapping class row " + row);
		lv.performItemClick(null, row + headers(lv), row);
		Intent room = waitForNext(list, 5000);
		if (room == null) {
			show(list);
			return;
		}
		// created, started and resumed, but its window not laid out: MainActivity's onGlobalLayout
		// (recalcLayout -> DocViewController.setAskQuestionLayoutMargins -> setLayoutParams) asks for
		// another layout every time, which Robolectric's idle runs without end
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(room.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(cls, room).create().start().postCreate(null).resume().get();
		idle(8000); // connecting to the meeting server
		show(main);
		say("class " + pelbezo.imeeting.MeetingMgr.meetingID() + " on the meeting server: "
				+ (pelbezo.imeeting.MeetingMgr.getInstance().isMeetingLogined() ? "logged in" : "not logged in"));
	}

	/** Creates the activity an Intent names, as the system would. */
	@SuppressWarnings("unchecked")
	private static Activity build(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static int headers(AbsListView lv) {
		return lv instanceof android.widget.ListView ? ((android.widget.ListView) lv).getHeaderViewsCount() : 0;
	}

	/** Lets the main looper and the network threads run for about ms milliseconds. */
	private static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** The next screen the activity opens; prints a dialog or tip that comes instead. */
	private static Intent waitForNext(Activity from, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		Dialog seen = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent it = shadowOf(from).getNextStartedActivity();
			if (it != null && it.getComponent() != null) {
				return it;
			}
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing() && d != seen) {
				seen = d;
				say("dialog: " + shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage());
			}
			Thread.sleep(50);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			say("tip: " + ShadowToast.getTextOfLatestToast());
		}
		return null;
	}

	private static void show(Activity a) {
		StringBuilder sb = new StringBuilder();
		texts(a.getWindow().getDecorView(), sb);
		say("screen " + a.getClass().getSimpleName() + ":" + sb);
	}

	/** The visible texts (hints of empty fields in brackets), in layout order. */
	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String t = tv.getText().toString().trim();
			if (tv.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod) {
				t = t.replaceAll(".", "•"); // shown masked
			}
			if (t.isEmpty() && tv.getHint() != null) {
				t = "[" + tv.getHint() + "]";
			}
			if (!t.isEmpty()) {
				sb.append("\n  ").append(v instanceof EditText ? "field " : v instanceof android.widget.Button ? "button " : "").append(t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}

	private static void say(String s) {
		System.out.println("[start] " + s);
		System.out.flush();
	}
}
