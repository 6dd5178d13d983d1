package pelbezo.imeeting.meetinglistlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.ReStartService;
import stubs.web.CourseWebSite;
import zxing.camera.CameraManager;

/** The older generation's screens: login (with QR scan), account list, class list; and ReStartService. */
@RunWith(RobolectricTestRunner.class)
public class OldLoginTest {
	private CourseWebSite m_Site;

	@Before
	public void setUp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		// The same data directory later supplies the expected upgrade package, so the download can
		// be compared against its source.
		m_Site = new CourseWebSite(CourseWebSite.defaultDataDir());
		m_Site.start(0);
		// a silent phone: the scanner loads no beep (the host can't open raw sound files)
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	@After
	public void tearDown() {
		// Stopping here, even when a test fails, lets the next setUp start a fresh site.
		m_Site.stop();
	}

	/**
	 * Polls for up to 15 s, idling the main looper each round so posted results reach the
	 * activity. Every intent started meanwhile is drained. Non-matching ones are dropped, so a
	 * caller cannot see them later.
	 */
	private static Intent nextStarted(Activity from, Class<?> cls) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent it;
			while ((it = shadowOf(from).getNextStartedActivity()) != null) {
				// A null class matches any ACTION_VIEW intent instead of a component, which is how
				// the installer is caught.
				if (cls == null ? Intent.ACTION_VIEW.equals(it.getAction()) : it.getComponent() != null && it.getComponent().getClassName().equals(cls.getName())) {
					return it;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("not started: " + cls);
	}

	private static LoginActivity startLogin() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// ACTION_MAIN with the launcher category starts the login screen as the launcher would.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Login on the site stand-in opens the class list; a joinable class opens the class screen. */
	@Test
	public void loginListsClassesAndJoins() throws Exception {
		LoginActivity login = startLogin();
		((EditText) login.findViewById(R.id.editTextURL)).setText(m_Site.getSite());
		((EditText) login.findViewById(R.id.editTextUserName)).setText("stu1");
		((EditText) login.findViewById(R.id.editTextPassword)).setText("123456");
		login.findViewById(R.id.buttonLogin).performClick();
		// Login runs its request off the main thread, so the list screen is only started after
		// nextStarted's polling.
		Intent toList = nextStarted(login, MeetingListActivity.class);

		MeetingListActivity list = Robolectric.buildActivity(MeetingListActivity.class, toList).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.meetingListView);
		// Header rows come first in the adapter, so the first class sits at the index equal to the
		// header count.
		int header = lv.getHeaderViewsCount();
		assertTrue(lv.getAdapter().getCount() > header);
		View row = lv.getAdapter().getView(header, null, lv);
		assertEquals("数学", ((TextView) row.findViewById(R.id.meetingTitle)).getText().toString());
		assertEquals("王老师", ((TextView) row.findViewById(R.id.teacher)).getText().toString());
		// on screen: the class on now reads on its row; the next, not yet started, shows no "正在上课"
		shadowOf(Looper.getMainLooper()).idle();
		// A child index is the adapter position minus the first visible position.
		View on = lv.getChildAt(header - lv.getFirstVisiblePosition());
		// Without a plain colour background the row is taken to be on white.
		int bg = on.getBackground() instanceof ColorDrawable ? ((ColorDrawable) on.getBackground()).getColor() : Color.WHITE;
		assertTrue(contrast(((TextView) on.findViewById(R.id.meetingTitle)).getCurrentTextColor(), bg) >= 4.5);
		assertFalse(lv.getChildAt(header + 1 - lv.getFirstVisiblePosition()).findViewById(R.id.AttendClassText).isShown());
		lv.performItemClick(row, header, 0);
		Intent toClass = nextStarted(list, MainActivity.class);
		assertEquals("Param", toClass.getStringExtra("LoginMode"));
	}

	/**
	 * Ratio of relative luminances, each plus 0.05, as in the accessibility contrast rule. For
	 * example, black on white gives 1.05 / 0.05 = 21, and 4.5 is the minimum asserted above.
	 */
	private static double contrast(int a, int b) {
		double la = Color.luminance(a) + 0.05, lb = Color.luminance(b) + 0.05;
		return Math.max(la, lb) / Math.min(la, lb);
	}

	/** With a newer version on the site, login asks; "升级" downloads the package and opens the installer. */
	@Test
	public void loginOffersUpgrade() throws Exception {
		// The first version given is one above the second, which makes login find an upgrade.
		m_Site.setUpdateVersions(1200180615 + 1, 1200180615);
		LoginActivity login = startLogin();
		((EditText) login.findViewById(R.id.editTextURL)).setText(m_Site.getSite());
		((EditText) login.findViewById(R.id.editTextUserName)).setText("stu1");
		((EditText) login.findViewById(R.id.editTextPassword)).setText("123456");
		login.findViewById(R.id.buttonLogin).performClick();
		long end = System.currentTimeMillis() + 15000;
		// A ProgressDialog is itself an AlertDialog, so the wait skips the login progress dialog
		// until the question appears.
		while (ShadowAlertDialog.getLatestAlertDialog() == null || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = nextStarted(login, null);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Equal lengths show the whole package arrived in the file the installer was pointed at.
		assertEquals(new File(CourseWebSite.defaultDataDir(), "update/iMeeting.apk").length(), new File(install.getData().getPath()).length());
	}

	/** A scanned QR code with a site and user fills the login fields and closes the scanner. */
	@Test
	public void qrScanFillsSiteAndUser() throws Exception {
		LoginActivity login = startLogin();
		login.findViewById(R.id.buttonQRScan).performClick();
		SurfaceView preview = (SurfaceView) login.findViewById(R.id.preview_view);
		assertEquals(View.VISIBLE, preview.getVisibility());
		login.surfaceCreated(preview.getHolder()); // the system creates the now visible surface

		// The scanner's camera is private to CameraManager, so reflection fetches it to feed a
		// frame through its shadow.
		Field f = CameraManager.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(CameraManager.get());
		int w = 240, h = 240;
		// The preview size must match the frame built below, or the decoder reads the buffer with
		// the wrong dimensions.
		camera.getParameters().setPreviewSize(w, h);
		BitMatrix m = new MultiFormatWriter().encode("http://127.0.0.1/app?domain=127.0.0.1:8080&UN=stu2", BarcodeFormat.QR_CODE, w, h);
		// NV21 is a full luminance plane followed by a half-size chroma plane: 240 × 240 × 3 / 2 =
		// 86400 bytes. Filling with 128 makes the chroma neutral.
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				nv21[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(nv21);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("127.0.0.1:8080", ((EditText) login.findViewById(R.id.editTextURL)).getText().toString());
		assertEquals("stu2", ((EditText) login.findViewById(R.id.editTextUserName)).getText().toString());
		assertEquals(View.GONE, preview.getVisibility());
		// Pairs the surfaceCreated call above, as the system would once the preview is hidden.
		login.surfaceDestroyed(preview.getHolder());
	}

	/** An answer with several accounts lists them; picking one opens its class list. */
	@Test
	public void accountListPicksWebUser() throws Exception {
		String ini = "[result]\r\nresult=1\r\n[list]\r\nmtid=1\r\n"
				+ "[userinfo1]\r\nname=张三\r\nrole=学生\r\nunit=第一中学\r\nerr=\r\nwebuserid=1001\r\n"
				+ "[userinfo2]\r\nname=张三\r\nrole=家长\r\nunit=第二中学\r\nerr=账号已停用\r\nwebuserid=1003\r\n";
		// The account list reads the login answer from this temporary file rather than from the
		// site, so the test writes it directly, GBK-encoded.
		FileOutputStream os = new FileOutputStream(new File(VPUtils.getVPLocalDir("tmp") + MeetingListLoader.s_TmpFileName));
		os.write(ini.getBytes("GBK"));
		os.close();

		// A plain activity serves only as the context for building the intent.
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		Intent intent = new Intent().setClass(app, WebUserListActivity.class); // as LoginActivity.GotoWebUserListActivity
		WebUserListActivity users = Robolectric.buildActivity(WebUserListActivity.class, intent).setup().get();
		ListView lv = (ListView) users.findViewById(R.id.webuserListView);
		// Two userinfo sections give two rows, with no header row here.
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("家长", ((TextView) row.findViewById(R.id.roleName)).getText().toString());
		assertEquals("账号已停用", ((TextView) row.findViewById(R.id.errInfo)).getText().toString());
		// Row 0 is the first account, whose webuserid is 1001 and whose err is empty.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals(1001L, nextStarted(users, MeetingListActivity.class).getLongExtra("WebUserID", 0));
	}

	/** ReStartService opens the launcher screen. */
	@Test
	public void restartServiceStartsLauncher() throws Exception {
		// onStartCommand is called by hand because the built service is only created, not started.
		ReStartService service = Robolectric.buildService(ReStartService.class).create().get();
		service.onStartCommand(new Intent(), 0, 1);
		Intent it = null;
		long end = System.currentTimeMillis() + 5000;
		// The service is not an activity, so the application's started activities are polled
		// instead.
		while (it == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// The flag is cleared before the assertions so the thread also stops when one of them
		// fails.
		Field run = ReStartService.class.getDeclaredField("m_isThread");
		run.setAccessible(true);
		run.setBoolean(service, false); // ends its thread (onDestroy would wait for it)
		assertNotNull(it);
		assertEquals(pelbezo.weblogin.LoginActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(it.hasCategory(Intent.CATEGORY_LAUNCHER));
	}
}
