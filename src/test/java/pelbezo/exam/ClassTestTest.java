package pelbezo.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelbezo.chat.RoomTap;
import pelbezo.netobj.VPByteStreamImpl;

/** J24: the teacher's class test (questions, status) reaches the student's object; the student's answer goes back. */
@RunWith(RobolectricTestRunner.class)
public class ClassTestTest {
	static COneQuestion question(int id, int std, int mark) {
		COneQuestion q = new COneQuestion();
		q.questionId = (short) id;
		q.questionType = 2;
		q.bAsnwerNum = 4;
		q.dwStdAsnwer = std;
		q.bTestMark = (byte) mark;
		return q;
	}

	@Test
	public void publishAnswerSubmit() throws Exception {
		RoomTap.install(11, 1011L, (short) 2);
		CTestObj teacher = new CTestObj();
		teacher.setNetObjClient(RoomTap.net());
		CTestObj student = new CTestObj();
		CTestMgr.getInstance().onNObjRecvObj(student, false);

		CCQuestion qs = new CCQuestion();
		qs.m_ItemList.add(question(1, 5, 4));
		qs.m_ItemList.add(question(2, 2, 6));
		teacher.addQuestion(qs, true, 0);
		teacher.setStatus((byte) 1, true, 0);
		for (byte[] c : RoomTap.calls)
			RoomTap.relay(student, c);
		RoomTap.calls.clear();
		assertEquals(2, student.getQuestion().getQuestionSize());
		assertEquals(6f, student.getQuestion().getOneQuestionMark((short) 2), 0f);
		assertEquals(1, student.getStatus());
		assertTrue(CTestMgr.getInstance().canTest());

		student.setNetObjClient(RoomTap.net());
		CUserAnswer mine = new CUserAnswer();
		COneAnswer a = new COneAnswer();
		a.questionId = 1;
		a.dwAsnwer = 5;
		mine.m_ItemList.add(a);
		COneAnswer b = new COneAnswer();
		b.questionId = 2;
		b.dwAsnwer = 2;
		mine.m_ItemList.add(b);
		CTestMgr.getInstance().submitAnswer(mine, true);
		assertFalse(CTestMgr.getInstance().canTest());

		VPByteStreamImpl s = RoomTap.relay(null, RoomTap.calls.get(0));
		assertEquals("AddUserAnswer", s.readVPString());
		assertEquals("CUserAnswer", s.readVPString());
		CUserAnswer sent = new CUserAnswer();
		sent.decode(s);
		assertEquals(1011L, sent.m_WebUserID);
		assertEquals(5, sent.getOneAnswer((short) 1).dwAsnwer);
	}
}
