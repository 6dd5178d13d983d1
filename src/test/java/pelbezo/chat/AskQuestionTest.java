/*
 * Drives AskQuestionMgr through RoomTap as user 11 with web id 1011 and role 2. The submit PDU it
 * sends is decoded back and checked. Server replies are then delivered to add the question, attach
 * a text answer and remove it.
 */
package pelbezo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelbezo.mtmgr.PDU.AskQuestionInfo;
import pelbezo.mtmgr.PDU.AskQuestionPDU;
import pelbezo.mtmgr.PDU.AskQuestionTextPDU;

/** A student asks, the server lists the question, the teacher's text answer arrives, the teacher deletes it. */
@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest {
	@Test
	public void askAnswerDelete() throws Exception {
		RoomTap tap = RoomTap.install(11, 1011L, (short) 2);
		AskQuestionMgr mgr = AskQuestionMgr.getInstance();
		String q = "请问老师这一道题的第二步为什么要这样做呢？";
		mgr.sendQuesPdu(AskQuestionMgr.SUBMITQUESTION, 0, q, (byte) 0);
		AskQuestionPDU asked = tap.sent(AskQuestionPDU.class).get(0);
		assertEquals(AskQuestionMgr.SUBMITQUESTION, (int) asked.m_bType);
		assertEquals(q, asked.m_QuesVec.get(0).m_content);

		AskQuestionInfo info = new AskQuestionInfo();
		info.m_dwQuesID = 5;
		// 1011 is the web id that install gave to this user.
		info.m_QuesWebID = 1011L;
		info.m_content = q;
		// deliver encodes the PDU, hands it to the room sink and runs the main looper, so the
		// manager's state is current when the assertions run.
		RoomTap.deliver(pdu(AskQuestionMgr.RETURNQUESTION, info));
		assertEquals(1, mgr.getMyQuestionCount());
		assertEquals(5, mgr.getQsIDByContent(q));

		AskQuestionTextPDU ans = new AskQuestionTextPDU();
		ans.m_dwQuesID = 5;
		// The assertion checks only that the answer text is stored on question 5.
		ans.m_bTextState = 2;
		ans.m_szAnswer = "因为要先消元";
		RoomTap.deliver(ans);
		assertEquals("因为要先消元", mgr.getQsInfoByID(5).m_szAnswer);

		// The delete reply carries the same info as the earlier return.
		RoomTap.deliver(pdu(AskQuestionMgr.RETURNDELETE, info));
		assertNull(mgr.getQsInfoByID(5));
		assertFalse(mgr.getMyQuestionCount() > 0);
	}

	/**
	 * Builds a reply of the given type holding one question, with m_dwQuesTotal set to 1 to match.
	 */
	static AskQuestionPDU pdu(int type, AskQuestionInfo info) {
		AskQuestionPDU p = new AskQuestionPDU();
		p.m_bType = (byte) type;
		p.m_dwQuesTotal = 1;
		p.m_QuesVec.add(info);
		return p;
	}
}
