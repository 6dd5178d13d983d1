package pelbezo.imeeting.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MainActivityHD;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.RawMeetingClient;

@RunWith(RobolectricTestRunner.class)
public class StudentInClassTest extends InClassTest {
	/**
	 * The mic indicator shows while the student may speak (status bit 1) and goes when revoked;
	 * with hand raising on, the student raises a hand with the hands-up button.
	 */
	@Test
	public void micIndicatorFollowsTheRightToSpeak() throws Exception {
		final MainActivity act = enterClass(MainActivity.class, "student", 1001, 0);
		final View mic = act.findViewById(R.id.mic_layout);
		assertTrue(mic.getVisibility() != View.VISIBLE);
		// what the teacher's user list does (AudioMgr.onMicButtonClicked), echoed by the server
		UserStatusMgr.getInstance().enableUserStatus(MeetingMgr.myUserID(), 1);
		assertTrue(waitFor(() -> mic.getVisibility() == View.VISIBLE));
		assertTrue(act.getMTabViewController().isMICOpen());
		UserStatusMgr.getInstance().disableUserStatus(MeetingMgr.myUserID(), 1);
		assertTrue(waitFor(() -> mic.getVisibility() == View.GONE));

		RawMeetingClient teacher = new RawMeetingClient(HOST, 7001, 1001, "teacher", 2001, 4);
		try {
			assertTrue(waitFor(() -> UserMgr.getInstance().hasHostOrPresenter()));
			// what the teacher's hands-up switch does (DetailedInfoAdapter)
			SyncMgr.getInstance().setWindowStatus("AHU", 1);
			SyncMgr.getInstance().fireOnSetWindowStatus("AHU", 1);
			final View hand = act.findViewById(R.id.btn_handup);
			assertTrue(waitFor(() -> hand.isShown()));
			hand.performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(waitFor(() -> UserStatusMgr.getInstance().hasUserStatus(32)));
		} finally {
			teacher.close();
		}
	}

	/** On a pad the indicator is the mic button of the down tool bar. */
	@Test
	public void padMicIndicatorIsTheDownToolButton() throws Exception {
		final MainActivityHD act = enterClass(MainActivityHD.class, "student", 1001, 0);
		UserStatusMgr.getInstance().enableUserStatus(MeetingMgr.myUserID(), 1);
		assertTrue(waitFor(() -> act.getDownToolViewController().getToolBtnMicShowHide()));
		assertEquals(View.VISIBLE, act.findViewById(R.id.toolbtn_mic).getVisibility());
	}

	/** Row of the details list for its data index (the pull list has a header row). */
	private static View row(ListView list, int index) {
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private static void click(ListView list, int index) {
		list.performItemClick(row(list, index), index + list.getHeaderViewsCount(), index);
	}

	/**
	 * The phone student opens the details from the action bar: class and user, camera
	 * choice kept (and reported as changed on leaving), temp files cleaned, the log sent to the meeting server.
	 */
	@Test
	public void detailsShowClassAndKeepSettings() throws Exception {
		MainActivity act = enterClass(MainActivity.class, "student", 1001, 0);
		act.findViewById(R.id.nav_more_btn).performClick();
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(DetailedInfoActivity.class.getName(), started.getComponent().getClassName());
		DetailedInfoActivity det = Robolectric.buildActivity(DetailedInfoActivity.class, started).setup().get();
		ListView list = (ListView) det.findViewById(R.id.detailed_info_list);
		assertEquals("Math(ID:1001)", ((TextView) row(list, 0).findViewById(R.id.classinfo)).getText().toString());
		assertEquals("student(WEBID:1001)", ((TextView) row(list, 2).findViewById(R.id.classinfo)).getText().toString());

		click(list, 7); // back camera
		assertEquals(1, iMeetingApp.getInstance().getpreint(DetailedController.CAMERA_TYPE, 0));
		click(list, 13); // clean temp files
		assertTrue(ShadowToast.getTextOfLatestToast().matches("已删除了\\d+个临时文件"));
		click(list, 15); // send log
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("现在要发送日志邮件？", shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> { // the stand-in keeps the zip it was sent
			File[] kept = m_Uploads.listFiles();
			if (kept.length != 1) return false;
			try (ZipFile zip = new ZipFile(kept[0])) {
				return zip.getEntry("info.txt") != null;
			} catch (IOException e) { // not all written yet
				return false;
			}
		}));

		det.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(det.isFinishing());
		assertTrue(det.isCameraChange()); // the video view restarts the camera once
		assertTrue(!det.isCameraChange());
	}

	/** On a pad the details panel opened from the action bar shows the user and closes with its button. */
	@Test
	public void padDetailsPanelShowsUser() throws Exception {
		MainActivityHD act = enterClass(MainActivityHD.class, "student", 1001, 0);
		act.findViewById(R.id.nav_more_btn).performClick();
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(DetailedInfoActivityHD.class.getName(), started.getComponent().getClassName());
		DetailedInfoActivityHD det = Robolectric.buildActivity(DetailedInfoActivityHD.class, started).setup().get();
		assertEquals(View.VISIBLE, det.findViewById(R.id.detailed_info).getVisibility());
		ListView list = (ListView) det.findViewById(R.id.detailed_info_list);
		assertEquals("student(WEBID:1001)", ((TextView) row(list, 2).findViewById(R.id.classinfo)).getText().toString());
		det.findViewById(R.id.detailed_closetbtn).performClick();
		assertTrue(det.isFinishing());
	}

	/** A vote submitted with questions 2 and 3 unanswered names them in one list. */
	@Test
	public void voteTipListsUnansweredQuestions() throws Exception {
		MainActivity act = enterClass(MainActivity.class, "student", 1001, 0);
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField("m_VoteViewController");
		f.setAccessible(true);
		VoteViewController vc = (VoteViewController) f.get(act);
		f = VoteViewController.class.getDeclaredField("m_AnsMap");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		java.util.Map<Integer, VoteViewController.VoteQuestionAnswer> answers = (java.util.Map<Integer, VoteViewController.VoteQuestionAnswer>) f.get(vc);
		for (int i = 0; i < 3; i++) {
			VoteViewController.VoteQuestionAnswer a = vc.new VoteQuestionAnswer();
			a.quesBtn.add(i == 0);
			answers.put(i, a);
		}
		java.lang.reflect.Method check = VoteViewController.class.getDeclaredMethod("checkAllAnswer");
		check.setAccessible(true);
		assertEquals(false, check.invoke(vc));
		assertEquals("当前第 2、3 题未作答", ShadowToast.getTextOfLatestToast());
	}
}
