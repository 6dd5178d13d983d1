package pelbezo.imeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelbezo.chat.RoomTap;
import pelbezo.mtmgr.PDU.SelectAttendeePDU;

/** J25: the teacher's race and random pick reach the student; the student races in. */
@RunWith(RobolectricTestRunner.class)
public class SelectAttendeeTest {
	static SelectAttendeePDU pdu(byte type) {
		SelectAttendeePDU p = new SelectAttendeePDU();
		p.m_bType = type;
		p.m_bTime = 10;
		return p;
	}

	@Test
	public void raceAndRandomPick() throws Exception {
		RoomTap tap = RoomTap.install(11, 1011L, (short) 2);
		SelectAttendeeMgr mgr = SelectAttendeeMgr.getInstance();

		RoomTap.deliver(pdu(SelectAttendeePDU.SA_TYPE_RACE_START));
		assertTrue(mgr.isRace());
		mgr.sendSelectAttendeePDU(SelectAttendeePDU.SA_TYPE_RACE_ATTENDEE_ANSWER);
		SelectAttendeePDU answer = tap.sent(SelectAttendeePDU.class).get(0);
		assertEquals(SelectAttendeePDU.SA_TYPE_RACE_ATTENDEE_ANSWER, answer.m_bType);
		assertEquals(1011L, answer.m_Attendee_List.get(0).ullWebID);
		RoomTap.deliver(pdu(SelectAttendeePDU.SA_TYPE_RACE_END));
		assertFalse(mgr.isRace());

		RoomTap.deliver(pdu(SelectAttendeePDU.SA_TYPE_RANDOM_START));
		assertTrue(mgr.isRandom());
		// a result without anybody ends the pick
		RoomTap.deliver(pdu(SelectAttendeePDU.SA_TYPE_RANDOM_USER_RESULT));
		assertFalse(mgr.isRandom());
	}
}
