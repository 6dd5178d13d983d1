package pelbezo.imeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import pelbezo.av.AVEngine;
import pelbezo.av.AVEngineCallback;
import pelbezo.chat.ChatMgr;
import pelbezo.imeeting.IMainActivity.VideoDocShowType;
import pelbezo.imeeting.viewcontroller.VideoViewController;
import pelbezo.mtmgr.PDU.ChatInfo;
import pelbezo.mtmgr.PDU.ChatPDU;

import stubs.meeting.MeetingServer;

/** The in-class screens against the meeting-server stand-in and the AV engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {
	/** A loopback address of its own, so other test runs on this machine keep port 7000 of theirs. */
	static final String HOST = "127.0.0.5";
	private MeetingServer m_Server;
	private ActivityController<? extends Activity> m_Controller;

	@After
	public void tearDown() throws Exception {
		leave();
	}

	/** Leaves the class and stops the server. */
	void leave() throws Exception {
		if (m_Controller != null) m_Controller.pause().stop().destroy();
		m_Controller = null;
		MeetingMgr.getInstance().leaveMeeting();
		// the links close while the server still runs, so nothing reconnects into the next test
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		if (m_Server != null) m_Server.stop();
		m_Server = null;
	}

	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** Enters class 1001 the way the class list does: start parameters, then the Intent. */
	<T extends Activity> T enter(Class<T> cls, String nick, int listenType) throws Exception {
		// the client's login port is fixed (7000): wait while another run holds it
		for (int i = 0; ; i++) {
			try {
				m_Server = new MeetingServer(7000, 7001, -1, new File("."), HOST, "");
				m_Server.start();
				break;
			} catch (java.net.BindException e) {
				m_Server.stop();
				if (i == 300) throw e;
				Thread.sleep(200);
			}
		}
		Properties param = new Properties();
		param.setProperty("ServerIP", HOST);
		param.setProperty("NickName", nick);
		param.setProperty("userId", "7");
		param.setProperty("MeetId", "1001");
		param.setProperty("timesId", "1");
		param.setProperty("listenType", String.valueOf(listenType));
		param.setProperty("EastimateTime", "45");
		param.setProperty("Meeting-Subject", "math");
		iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
		MeetingMgr.getInstance().setMeetingStartParam(param);
		assertTrue(MeetingMgr.getInstance().loadLoginInfoFromProperties());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("LoginMode", "Param");
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		m_Controller = c;
		assertTrue("login finished", waitFor(() -> MeetingMgr.getInstance().isMeetingLogined()));
		return c.get();
	}

	/** A student enters on the phone screen, then on the pad screen. */
	@Test
	public void studentEntersClassOnPhoneAndPad() throws Exception {
		assertEntered(enter(MainActivity.class, "student", 0), 2);
		leave();
		RuntimeEnvironment.setQualifiers("xlarge-land");
		assertEntered(enter(MainActivityHD.class, "student", 0), 2);
	}

	/** The presenter enters on the phone screen (bullet comments in portrait), then on the pad screen; leaving the phone screen stops its side button's timer. */
	@Test
	public void teacherEntersClassOnPhoneAndPad() throws Exception {
		MainActivityTeacher phone = enter(MainActivityTeacher.class, "teacher", -2);
		assertEntered(phone, 4);
		// portrait: the tab bar stands at the foot of the screen; public chat lines show above it as bullet comments
		View tabs = phone.findViewById(R.id.downview_title_bar);
		int[] at = new int[2];
		tabs.getLocationInWindow(at);
		assertTrue(tabs.isShown() && at[1] + tabs.getHeight() <= phone.findViewById(R.id.module_full_view).getHeight());
		final ListView tanmu = (ListView) phone.findViewById(R.id.tanmuList);
		for (final String s : new String[] { "大家好", "请看第3页", "有问题请举手" }) {
			ChatPDU line = new ChatPDU();
			ChatInfo text = new ChatInfo();
			text.m_content = s;
			line.ChatList.add(text);
			ChatMgr.getInstance().sendChatInfo(line, true);
			assertTrue(waitFor(() -> tanmu.isShown() && tanmu.getChildCount() > 0 && ("我：" + s).equals(
					((TextView) tanmu.getChildAt(tanmu.getChildCount() - 1).findViewById(R.id.text)).getText().toString())));
		}
		Object btn = ReflectionHelpers.getField(phone, "m_TeacherBtnViewController");
		leave();
		// the side button's one-second timer is cancelled with the screen
		Timer timer = ReflectionHelpers.getField(btn, "m_timer");
		assertThrows("the side button's timer still runs", IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() { } }, 0));
		RuntimeEnvironment.setQualifiers("xlarge-land");
		assertEntered(enter(MainActivityTeacherHD.class, "teacher", -2), 4);
	}

	void assertEntered(Activity a, int role) {
		int me = MeetingMgr.myUserID();
		assertTrue(UserMgr.getInstance().isUserOnline(me));
		assertEquals(role, UserMgr.getInstance().getUserRole(me) & role);
		assertTrue(m_Server.getMembers(1001).contains(me));
		assertTrue(iMeetingApp.getInstance().getIMainActivity() == a);
	}

	/** The teacher's toolbar turns the camera and the microphone off and on again. */
	@Test
	public void teacherTurnsCameraAndMicOnAndOff() throws Exception {
		MainActivityTeacher a = enter(MainActivityTeacher.class, "teacher", -2);
		final int me = MeetingMgr.myUserID();
		final UserStatusMgr status = UserStatusMgr.getInstance();
		// the camera is checked a second after login; the presenter's microphone is on from the start
		if (!waitFor(() -> status.hasUserStatus(me, 4) && status.hasUserStatus(me, 1))) fail("s4=" + status.hasUserStatus(me, 4) + " s1=" + status.hasUserStatus(me, 1) + " s64=" + status.hasUserStatus(me, 64) + " mic=" + pelbezo.common.VPUtils.getMicPermissionResult() + " cam=" + pelbezo.common.VPUtils.getCameraPermissionResult() + " role=" + UserMgr.getInstance().getUserRole(me));
		assertTrue("the engine hears the microphone", waitFor(() -> AudioMgr.getInstance().getMICVolume() == 1));

		a.findViewById(R.id.toolbar_top_camera_btn).performClick();
		assertTrue("camera frames come back from the engine",
				waitFor(() -> status.hasUserStatus(me, 2) && VideoMgr.getInstance().getLocalVideoWidth() > 0));
		a.findViewById(R.id.toolbar_top_camera_btn).performClick();
		assertTrue(waitFor(() -> !status.hasUserStatus(me, 2)));
		assertEquals(0, VideoMgr.getInstance().getLocalVideoWidth());
		// with the camera off, portrait offers 打开摄像头 above the tabs: a finger's tap there opens it again
		tap(a.findViewById(R.id.novideo_text_2_2));
		assertTrue(waitFor(() -> status.hasUserStatus(me, 2) && a.getVideoViewController().isLocalVideoViewShowed()));

		a.findViewById(R.id.toolbar_top_mic_btn).performClick();
		assertTrue(waitFor(() -> !status.hasUserStatus(me, 1)));
		a.findViewById(R.id.toolbar_top_mic_btn).performClick();
		assertTrue(waitFor(() -> status.hasUserStatus(me, 1) && AudioMgr.getInstance().getMICVolume() == 1));
	}

	/** The teacher's camera shows in the student's video box, in the corner or alone as the teacher syncs. */
	@Test
	public void studentSeesTeachersVideoInCornerOrAlone() throws Exception {
		final MainActivity a = enter(MainActivity.class, "student", 0);
		assertTrue("the video box starts below the title bar", below(a.findViewById(R.id.module_videoview_box), a.findViewById(R.id.actionBarContainer)));
		final ClassroomPeer teacher = new ClassroomPeer(HOST, 7001, 1001, "teacher", 4);
		try {
			teacher.setStatus(2 | 4);
			teacher.setWindowStatus("Sync2Video", 1, String.valueOf(teacher.userID));
			final VideoViewController vc = a.getVideoViewController();
			assertTrue(waitFor(() -> vc.isRemoteVideoViewShowed()));
			final int[] seq = { 0 };
			assertTrue("the engine reports the size of the teacher's frames", waitFor(() -> {
				teacher.sendVideoFrame(++seq[0], 320, 240);
				return VideoMgr.getInstance().getRemoteVideoWidth() == 320;
			}));
			assertEquals(VideoDocShowType.VideoCorner, a.getCurrentVideoDocShowType());

			teacher.setWindowStatus("VM_SYNC", VideoMgr.VM_TYPICAL_FULLSCREEN, teacher.userID + ":0");
			teacher.setWindowStatus("D-FBAR", 0x8077, "");
			assertTrue(waitFor(() -> a.getCurrentVideoDocShowType() == VideoDocShowType.VideoOnly));
			teacher.setWindowStatus("D-FBAR", 0x8068, "");
			assertTrue(waitFor(() -> a.getCurrentVideoDocShowType() == VideoDocShowType.VideoCorner));
		} finally {
			teacher.close();
		}
	}

	/** Whether v's top is at or below the bottom of over, both as laid out in the window. */
	public static boolean below(View v, View over) {
		int[] a = new int[2], b = new int[2];
		v.getLocationInWindow(a);
		over.getLocationInWindow(b);
		return over.getHeight() > 0 && a[1] >= b[1] + over.getHeight();
	}

	/** A finger's tap on v's centre once the screen has drawn its frames (scrolls settle): it misses v when v is hidden or off screen. */
	public static void tap(View v) {
		Canvas screen = new Canvas(Bitmap.createBitmap(v.getRootView().getWidth(), v.getRootView().getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			v.getRootView().draw(screen);
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Back, confirm, and the student has left the class. */
	@Test
	public void studentLeavesClass() throws Exception {
		final MainActivity a = enter(MainActivity.class, "student", 0);
		final int me = MeetingMgr.myUserID();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> a.isFinishing() && !m_Server.getMembers(1001).contains(me)));
		assertTrue(!MeetingMgr.getInstance().isMeetingLogined());
	}

	/** The teacher's PC kicks the student out ("ko" forwarded to him): he leaves with the reason stored. */
	@Test
	public void studentIsKickedOut() throws Exception {
		final MainActivity a = enter(MainActivity.class, "student", 0);
		final int me = MeetingMgr.myUserID();
		ClassroomPeer teacher = new ClassroomPeer(HOST, 7001, 1001, "teacher", 4);
		try {
			ByteBuffer ko = ClassroomPeer.pdu(0x8501).put((byte) 0).putInt(teacher.userID).putInt(me)
					.putShort((short) 0x8502).put((byte) 1);
			ClassroomPeer.send(teacher.cmd, ClassroomPeer.str(ClassroomPeer.str(ko, "ko"), ""));
			assertTrue(waitFor(() -> a.isFinishing() && !m_Server.getMembers(1001).contains(me)));
			assertEquals("抱歉，管理员请你离开！", iMeetingApp.getInstance().m_strLastExitReason);
		} finally {
			teacher.close();
		}
	}

	/** The links break; the client shows "reconnecting", logs in again and stays in class. */
	@Test
	public void studentReconnectsAfterLinksBreak() throws Exception {
		final MainActivity a = enter(MainActivity.class, "student", 0);
		final int me = MeetingMgr.myUserID();
		final View overlay = a.findViewById(R.id.main_reconnection);
		m_Server.dropLinks(1001, me);
		// the overlay keeps its text after it hides again
		assertTrue(waitFor(() -> "正在重连，请稍候...".equals(
				((TextView) overlay.findViewById(R.id.login_tips)).getText().toString())));
		assertTrue(waitFor(() -> MeetingMgr.getInstance().isMeetingLogined() && m_Server.getMembers(1001).contains(me)
				&& overlay.getVisibility() == View.GONE));
		assertTrue(!a.isFinishing());
	}

	/** The engine decodes only the selected user's video and reports its size when it changes. */
	@Test
	public void engineShowsOnlyTheSelectedUsersVideoAndReportsNewSizes() throws Exception {
		final List<String> sizes = new ArrayList<String>();
		AVEngine engine = new AVEngine(null);
		engine.SetAVEngineCallback(new AVEngineCallback() {
			public void OnCameraError(int errorCode) { }
			public void OnAudioDataSend(byte[] data, int size) { }
			public void OnVideoDataSend(byte[] data, int size) { }
			public void OnAudioDataRecVolume(int iRecVolume) { }
			public void OnAudioDataPlayVolume(int iPlayVolume) { }
			public void OnVideoSize(int width, int height) { sizes.add(width + "x" + height); }
			public void OnCameraSize(int width, int height) { }
		});
		engine.SetVideoUserIDExt(5);
		engine.IncomingVideoDataExt(frame(6, 640, 480), 40);
		engine.IncomingVideoDataExt(frame(5, 320, 240), 40);
		engine.IncomingVideoDataExt(frame(5, 320, 240), 40);
		engine.IncomingVideoDataExt(frame(5, 640, 360), 40);
		assertEquals(Arrays.asList("320x240", "640x360"), sizes);
		assertEquals(640, engine.GetShowVideoWidth(5));
		assertEquals(0, engine.GetShowVideoWidth(6));
	}

	static byte[] frame(int user, int w, int h) {
		return ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0xA2).put(new byte[7]).putInt(user)
				.putInt(0).putShort((short) w).putShort((short) h).array();
	}
}
