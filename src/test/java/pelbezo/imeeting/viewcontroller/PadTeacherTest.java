package pelbezo.imeeting.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.nio.ByteBuffer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelbezo.imeeting.MainActivityTeacherHD;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserListTeacherActivity;
import pelbezo.mtmgr.RawMeetingClient;
import pelbezo.mtmgr.PDU.ChangeMeetingModePDU;
import pelbezo.mtmgr.PDU.ReplyNamingPDU;

@RunWith(RobolectricTestRunner.class)
public class PadTeacherTest extends InClassTest {
	/**
	 * The pad teacher locks the class from the top bar and unlocks it again, then turns hand
	 * raising on in the privileges screen opened from the more menu.
	 */
	@Test
	public void teacherLocksClassAndSetsPrivileges() throws Exception {
		MainActivityTeacherHD act = enterClass(MainActivityTeacherHD.class, "teacher", 2001, -2);
		boolean[] exists = new boolean[1];
		act.findViewById(R.id.topbar_lockscreen_btn).performClick();
		assertEquals(1, SyncMgr.getInstance().getWindowStatus("LOCK_WND", exists));
		assertEquals("1", SyncMgr.getInstance().getWindowAddParam("LOCK_WND")); // the TimesID
		assertTrue(MeetingLockMgr.getInstance().isMeetingLocked());
		act.findViewById(R.id.topbar_lockscreen_btn).performClick();
		assertEquals(0, SyncMgr.getInstance().getWindowStatus("LOCK_WND", exists));
		assertFalse(MeetingLockMgr.getInstance().isMeetingLocked());

		act.findViewById(R.id.topbar_more_info_btn).performClick();
		act.findViewById(R.id.topmenu_privilege_layout).performClick();
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(PrivilegeInfoActivityHD.class.getName(), started.getComponent().getClassName());
		PrivilegeInfoActivityHD priv = Robolectric.buildActivity(PrivilegeInfoActivityHD.class, started).setup().get();
		ListView list = (ListView) priv.findViewById(R.id.privilegelist);
		View handsUpRow = list.getAdapter().getView(1, null, list); // 0 is the blank row
		ToggleButton sw = (ToggleButton) handsUpRow.findViewById(R.id.vp_btn_switch);
		assertFalse(sw.isChecked());
		sw.setPressed(true); // only a user's touch is taken
		sw.performClick();
		assertEquals(1, SyncMgr.getInstance().getWindowStatus("AHU", exists));
	}

	/**
	 * The pad teacher's roll call from the more menu; a student confirms; the teacher's client ends the call
	 * after its time and shows the counts the server made.
	 */
	@Test
	public void teacherRollCallShowsResult() throws Exception {
		MainActivityTeacherHD act = enterClass(MainActivityTeacherHD.class, "teacher", 2001, -2);
		RawMeetingClient student = new RawMeetingClient(HOST, 7001, 1001, "student", 1001, 2);
		try {
			act.findViewById(R.id.topbar_more_info_btn).performClick();
			act.findViewById(R.id.topmenu_rollcall_layout).performClick();
			Intent started = shadowOf(act).getNextStartedActivity();
			final RollcallInfoActivityHD rc = Robolectric.buildActivity(RollcallInfoActivityHD.class, started).setup().get();
			rc.findViewById(R.id.rollcall_start).performClick();
			assertNotNull(student.next(0x8231));
			ReplyNamingPDU reply = new ReplyNamingPDU();
			reply.dwUserID = student.userID;
			reply.bTime = 3;
			ByteBuffer b = ByteBuffer.allocate(100);
			reply.encode(b);
			student.send(b);
			boolean shown = false; // the call ends 24 s after it started; the result is asked for 3 s later
			for (int i = 0; i < 6 && !shown; i++)
				shown = waitFor(() -> rc.findViewById(R.id.rollcall_info).getVisibility() == View.VISIBLE);
			assertTrue(shown);
			assertEquals("点到：1人", ((TextView) rc.findViewById(R.id.confirmNum)).getText().toString());
		} finally {
			student.close();
		}
	}

	private static View micOf(ListView list) {
		return list.getAdapter().getView(0, null, list).findViewById(R.id.userlist_item_mic_btn);
	}

	/** The teacher opens a student's camera with the camera button of the student's row in the user list. */
	@Test
	public void teacherOpensStudentsCameraFromUserList() throws Exception {
		enterClass(MainActivityTeacherHD.class, "teacher", 2001, -2);
		RawMeetingClient student = new RawMeetingClient(HOST, 7001, 1001, "student", 1001, 2);
		try {
			student.setStatus(4, 6); // has a camera, not open
			assertTrue(waitFor(() -> UserListMgr.getInstance().getUserListArray().contains(student.userID)));
			// the teacher's user-list screen (nothing in the program starts it yet)
			UserListTeacherActivity act = Robolectric.buildActivity(UserListTeacherActivity.class).setup().get();
			ListView list = (ListView) act.findViewById(R.id.userlist_content_list);
			list.getAdapter().getView(1, null, list).findViewById(R.id.userlist_item_camera_btn).performClick(); // 0 is the teacher
			ByteBuffer ev = student.next(0x822F); // the event: command, source, target, event, time, text
			assertNotNull(ev);
			ev.get();
			ev.getInt();
			assertEquals(student.userID, ev.getInt());
			assertEquals(SyncMgr.ID_REQ_OPEN_VIDEO, ev.getInt());
		} finally {
			student.close();
		}
	}

	/** The pad teacher's user list is empty while the class is in large mode and lists the student again after it. */
	@Test
	public void userListReturnsAfterLargeMode() throws Exception {
		MainActivityTeacherHD act = enterClass(MainActivityTeacherHD.class, "teacher", 2001, -2);
		RawMeetingClient student = new RawMeetingClient(HOST, 7001, 1001, "student", 1001, 2);
		try {
			final ListView list = (ListView) act.getUserListViewPager().findViewById(R.id.userlist_content_list);
			assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
			ChangeMeetingModePDU mode = new ChangeMeetingModePDU(); // relayed by the server to the class
			mode.m_MeetingMode = MeetingMgr.MM_LargeMeeting;
			ByteBuffer b = ByteBuffer.allocate(100);
			mode.encode(b);
			student.send(b);
			assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
			mode.m_MeetingMode = MeetingMgr.MM_Normal;
			b = ByteBuffer.allocate(100);
			mode.encode(b);
			student.send(b);
			assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		} finally {
			student.close();
		}
	}

	/** The pad teacher lets a student speak with the mic button of the student's row in the user list. */
	@Test
	public void teacherAllowsStudentToSpeakFromUserList() throws Exception {
		MainActivityTeacherHD act = enterClass(MainActivityTeacherHD.class, "teacher", 2001, -2);
		RawMeetingClient student = new RawMeetingClient(HOST, 7001, 1001, "student", 1001, 2);
		try {
			student.setStatus(0x40, 0x41); // has a mic, not allowed to speak
			final ListView list = (ListView) act.getUserListViewPager().findViewById(R.id.userlist_content_list);
			assertTrue(waitFor(() -> list.getAdapter().getCount() == 1
					&& micOf(list).getVisibility() == View.VISIBLE));
			// the teacher's user list manager (for UserListTeacherActivity) keeps the same students
			assertTrue(waitFor(() -> UserListMgr.getInstance().getUserListArray().contains(student.userID)));
			micOf(list).performClick();
			ByteBuffer set; // 0x8225: source, target, status, mask; the student's own report comes back first
			do {
				set = student.next(0x8225);
				assertNotNull(set);
				set.getInt();
			} while (set.getInt() != student.userID || (set.getInt() & set.getInt() & 1) == 0);
		} finally {
			student.close();
		}
	}
}
