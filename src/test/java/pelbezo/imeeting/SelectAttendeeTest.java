/*
 * Drives the student's screen through the teacher's classroom actions: a race to answer, a random
 * pick, and praise. MainActivity is built first, and then RoomTap installs the student as user 11
 * with web ID 1011. Each SelectAttendeePDU is delivered and the main looper is idled before the
 * test checks SelectAttendeeMgr's race and random flags and the views they show. The student's
 * race answer is read back from the PDUs the client sent.
 */
package pelbezo.imeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelbezo.chat.RoomTap;
import pelbezo.mtmgr.PDU.NotifyMeetingActionPDU;
import pelbezo.mtmgr.PDU.SelectAttendeePDU;

/** The teacher's race, random pick and praise reach the student's screen; the student races in. */
@RunWith(RobolectricTestRunner.class)
public class SelectAttendeeTest {
	/**
	 * Builds a notice of the given type that lasts 10 and starts at the current server time. Each
	 * nickname becomes an attendee with web ID 1011, which is the installed student's ID. With no
	 * nicknames the attendee list is empty.
	 */
	static SelectAttendeePDU pdu(byte type, String... picked) {
		SelectAttendeePDU p = new SelectAttendeePDU();
		p.m_bType = type;
		p.m_bTime = 10;
		p.m_dwStartTime = MeetingMgr.getInstance().getServerTime2();
		for (String nick : picked) {
			SelectAttendeePDU.AttendeeInfo a = new SelectAttendeePDU.AttendeeInfo();
			a.strNickName = nick;
			a.ullWebID = 1011L;
			p.m_Attendee_List.add(a);
		}
		return p;
	}

	/**
	 * The 600 ms idle lets work posted to the main thread during that span run, so the view
	 * assertions see the updated screen.
	 */
	static void deliver(SelectAttendeePDU p) {
		RoomTap.deliver(p);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void raceAndRandomPickOnStudentScreen() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The room is installed after the activity exists; the PDUs delivered later reach this
		// activity.
		RoomTap tap = RoomTap.install(11, 1011L, (short) 2);
		SelectAttendeeMgr mgr = SelectAttendeeMgr.getInstance();

		deliver(pdu(SelectAttendeePDU.SA_TYPE_RACE_START));
		assertTrue(mgr.isRace());
		View race = a.findViewById(R.id.race_layout);
		assertTrue(race.isShown());
		UserStatusMgr.getInstance().internalSetUserStatus(11, 64); // a microphone: the student may race
		a.findViewById(R.id.button_race).performClick();
		// The race button's click produced the first SelectAttendeePDU captured.
		SelectAttendeePDU answer = tap.sent(SelectAttendeePDU.class).get(0);
		assertEquals(SelectAttendeePDU.SA_TYPE_RACE_ATTENDEE_ANSWER, answer.m_bType);
		// The answer names the student by the web ID the room was installed with.
		assertEquals(1011L, answer.m_Attendee_List.get(0).ullWebID);
		// "me" is the nickname that the selected-student view is expected to show.
		deliver(pdu(SelectAttendeePDU.SA_TYPE_RACE_ATTENDEE_SELECTED, "me"));
		assertTrue(a.findViewById(R.id.race_result).isShown());
		assertEquals("me", ((TextView) a.findViewById(R.id.race_result_nickname)).getText().toString());
		deliver(pdu(SelectAttendeePDU.SA_TYPE_RACE_END));
		assertFalse(mgr.isRace());
		assertFalse(race.isShown());

		deliver(pdu(SelectAttendeePDU.SA_TYPE_RANDOM_START));
		assertTrue(mgr.isRandom());
		// The container around random_ing is the view that shows and hides during the pick.
		assertTrue(((View) a.findViewById(R.id.random_ing).getParent()).isShown());
		deliver(pdu(SelectAttendeePDU.SA_TYPE_RANDOM_USER_RESULT, "me"));
		assertTrue(a.findViewById(R.id.random_selected).isShown());
		assertEquals("me", ((TextView) a.findViewById(R.id.random_result_nickname)).getText().toString());
		// a result without anybody ends the pick
		deliver(pdu(SelectAttendeePDU.SA_TYPE_RANDOM_USER_RESULT));
		assertFalse(mgr.isRandom());

		// Praise arrives as a meeting action, not a SelectAttendeePDU, so it is delivered directly
		// and the looper is idled here. The text includes the destination nickname.
		NotifyMeetingActionPDU praise = new NotifyMeetingActionPDU();
		praise.m_wOptType = NotifyMeetingActionPDU.ACTION_OPTTYPE_PRAISE;
		praise.m_strDstNickName = "me";
		RoomTap.deliver(praise);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(a.findViewById(R.id.praise_nofity_txt).isShown());
		assertEquals("老师表扬了 me 同学", ((TextView) a.findViewById(R.id.praise_nofity_txt)).getText().toString());
	}
}
