/*
 * Covers the teacher's roll call and the hands-up list. The tests work through RoomTap: install
 * sets up the local user, join adds another member, sent returns the PDUs the client sent of a
 * given class, and deliver passes an incoming PDU to the client. Roll call goes from a button
 * click to a RequestNamingPDU, then a delivered NotifyNamingInfoPDU fills RollCallMgr. A newly
 * built screen shows the stored counts. Hands-up goes through user status bit 32, both when it
 * arrives and when the teacher sends it.
 */
package pelbezo.imeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelbezo.chat.RoomTap;
import pelbezo.imeeting.handsup.HandsUpMgr;
import pelbezo.imeeting.viewcontroller.RollcallInfoActivityHD;
import pelbezo.mtmgr.PDU.NotifyNamingInfoPDU;
import pelbezo.mtmgr.PDU.NotifyUserStatusInfoMassPDU;
import pelbezo.mtmgr.PDU.NotifyUserStatusInfoPDU;
import pelbezo.mtmgr.PDU.RequestNamingPDU;

@RunWith(RobolectricTestRunner.class)
public class RollCallHandsUpTest {
	/** The pad teacher starts a roll call from RollcallInfoActivityHD and gets the answer counts. */
	@Test
	public void rollCall() throws Exception {
		RoomTap tap = RoomTap.install(1, 1001L, (short) 8);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RollcallInfoActivityHD.class);
		RollcallInfoActivityHD a = Robolectric.buildActivity(RollcallInfoActivityHD.class, intent).setup().get();
		assertTrue(a.findViewById(R.id.rollcall_start).isShown());
		a.findViewById(R.id.rollcall_start).performClick();
		// The first RequestNamingPDU captured is the one the start button's click produced.
		RequestNamingPDU req = tap.sent(RequestNamingPDU.class).get(0);
		assertEquals(RollCallMgr.ROLLCALLTIME, req.bTime);

		// A finished roll call: 3 confirmed plus 1 timed out make up the 4 attendees, and the
		// current round equals the maximum of 1.
		NotifyNamingInfoPDU res = new NotifyNamingInfoPDU();
		res.bType = 1;
		res.bComplete = true;
		res.ullStartTM = 1000;
		res.lCurNamingTimes = 1;
		res.lMaxNamingTimes = 1;
		res.nTotalAttendUserNum = 4;
		res.nConfirmAttendUserNum = 3;
		res.nTimeoutAttendUserNum = 1;
		RoomTap.deliver(res);
		RollCallMgr.RollCallInfo info = RollCallMgr.getInstance().getRollCallInfo(1);
		assertEquals(4, info.m_nTotalAttendUserNum);
		assertEquals(3, info.m_nConfirmAttendUserNum);
		// opened again, the screen shows who answered
		a = Robolectric.buildActivity(RollcallInfoActivityHD.class, intent).setup().get();
		TextView confirmed = (TextView) a.findViewById(R.id.confirmNum);
		assertTrue(confirmed.isShown());
		assertEquals("点到：3人", confirmed.getText().toString());
	}

	/**
	 * A mask of -1 sets every bit, so UserStatus replaces the user's whole status. In this test,
	 * 32 means a raised hand and 0 clears it.
	 */
	static NotifyUserStatusInfoPDU status(int user, int s) {
		NotifyUserStatusInfoPDU p = new NotifyUserStatusInfoPDU();
		p.UserStatusInfoData.TargetUserID = user;
		p.UserStatusInfoData.UserStatus = s;
		p.UserStatusInfoData.UserStatusMask = -1;
		return p;
	}

	/** A student's raised hand reaches the teacher's hands-up list; "all hands down" lowers them. */
	@Test
	public void handsUp() throws Exception {
		RoomTap tap = RoomTap.install(1, 1001L, (short) 8);
		// User 12 must be a member before its status arrives, or there is no student whose hand
		// can be raised.
		RoomTap.join(12, 1012L, (short) 2, "stu");
		RoomTap.deliver(status(12, 32));
		assertEquals(1, HandsUpMgr.getInstance().getHandsUpUsersList().size());
		assertTrue(HandsUpMgr.getInstance().getHandsUpUsersList().contains(12));

		HandsUpMgr.getInstance().allHandsDown();
		// allHandsDown sends a mass status PDU whose mask is bit 32 and whose user list holds the
		// raised hand, user 12.
		NotifyUserStatusInfoMassPDU down = tap.sent(NotifyUserStatusInfoMassPDU.class).get(0);
		assertEquals(32, down.UserStatusMask);
		assertEquals(12, (int) down.UserIDVector.get(0));
		// The list is only checked after the cleared status (0) has been delivered, so the
		// client's own send is not what empties it here.
		RoomTap.deliver(status(12, 0));
		assertEquals(0, HandsUpMgr.getInstance().getHandsUpUsersList().size());
	}
}
