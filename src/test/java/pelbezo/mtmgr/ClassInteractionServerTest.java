package pelbezo.mtmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pelbezo.mtmgr.PDU.AskQuestionInfo;
import pelbezo.mtmgr.PDU.AskQuestionPDU;
import pelbezo.mtmgr.PDU.AskQuestionTextPDU;
import pelbezo.mtmgr.PDU.ClassTestGetTestResultPDU;
import pelbezo.mtmgr.PDU.ClassTestNotifyTestResultPDU;
import pelbezo.mtmgr.PDU.ClassTestSubmitTestScorePDU;
import pelbezo.mtmgr.PDU.FastTestAnswerPDU;
import pelbezo.mtmgr.PDU.FastTestCreateClosePDU;
import pelbezo.mtmgr.PDU.FastTestNotifyResult;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.mtmgr.PDU.NotifyNamingInfoPDU;
import pelbezo.mtmgr.PDU.ReplyNamingPDU;
import pelbezo.mtmgr.PDU.RequestEndNamingPDU;
import pelbezo.mtmgr.PDU.RequestNamingPDU;
import pelbezo.mtmgr.PDU.RequestNamingResPDU;
import pelbezo.mtmgr.PDU.SelectAttendeePDU;
import stubs.meeting.MeetingServer;

/**
 * Roll calls, questions, quick tests, rankings and races on the server side: what the meeting-server stand-in computes from what
 * a teacher and students send, written and read with the client's own PDU classes.
 */
public class ClassInteractionServerTest {
	private MeetingServer m_Server;
	private RawMeetingClient m_Teacher, m_S1, m_S2, m_S3;

	@Before
	public void setUp() throws Exception {
		m_Server = new MeetingServer(0, 0, -1, new File("."), "127.0.0.1", "");
		m_Server.start();
		m_Teacher = join("teacher", 9, 4);
		m_S1 = join("s1", 21, 2);
		m_S2 = join("s2", 22, 2);
		m_S3 = join("s3", 23, 2);
	}

	@After
	public void tearDown() throws Exception {
		for (RawMeetingClient c : new RawMeetingClient[] { m_Teacher, m_S1, m_S2, m_S3 })
			if (c != null) c.close();
		m_Server.stop();
	}

	private RawMeetingClient join(String nick, long web, int role) throws Exception {
		return new RawMeetingClient("127.0.0.1", m_Server.getProxyPort(), 1001, nick, web, role);
	}

	static void send(RawMeetingClient c, IPDU pdu) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(2000);
		pdu.encode(b);
		c.send(b);
	}

	/** Waits until the server has handled what this client sent so far (keepalive and its answer). */
	static void sync(RawMeetingClient c) throws Exception {
		c.send(RawMeetingClient.pdu(0x8211));
		assertNotNull(c.next(0x8212));
	}

	/** The client's next PDU of this kind, decoded by the client's class. */
	static <T extends IPDU> T next(RawMeetingClient c, T pdu) throws Exception {
		ByteBuffer b = c.next(pdu.m_Cmd);
		assertNotNull("no " + pdu.getClass().getSimpleName(), b);
		b.position(0);
		assertTrue(pdu.decode(b));
		return pdu;
	}

	static FastTestCreateClosePDU fastTest(int type) {
		FastTestCreateClosePDU p = new FastTestCreateClosePDU();
		p.ullWebUserID = 9;
		p.setTypeAndOption(type, 4);
		return p;
	}

	static FastTestAnswerPDU answer(long web, int answer) {
		FastTestAnswerPDU p = new FastTestAnswerPDU();
		p.ullWebUserID = web;
		p.bAnswer = (byte) answer;
		return p;
	}

	/** The start comes back to the teacher too; the latest answer of each student is counted for the teacher. */
	@Test
	public void fastTestCountsLatestAnswers() throws Exception {
		send(m_Teacher, fastTest(1));
		assertEquals(1, next(m_Teacher, new FastTestCreateClosePDU()).getType());
		assertEquals(4, next(m_S1, new FastTestCreateClosePDU()).getOptions());
		send(m_S1, answer(21, 1));
		sync(m_S1);
		send(m_S2, answer(22, 2));
		sync(m_S2);
		send(m_S1, answer(21, 2)); // changed mind: B
		next(m_Teacher, new FastTestNotifyResult());
		next(m_Teacher, new FastTestNotifyResult());
		FastTestNotifyResult r = next(m_Teacher, new FastTestNotifyResult());
		assertEquals(1, r.bType);
		assertEquals(0, r.ullWebUserID);
		assertEquals(1, r.ResultMap.size());
		assertEquals(2, r.ResultMap.get((byte) 2).dwClientUserNum);
		assertEquals(0, r.ResultMap.get((byte) 2).dwVoteDevUserNum);

		// closed, then a new test: the earlier answers are gone
		send(m_Teacher, fastTest(0));
		send(m_Teacher, answer(23, 1)); // no test open: not counted
		send(m_Teacher, fastTest(2));
		sync(m_Teacher);
		send(m_S2, answer(22, 3));
		r = next(m_Teacher, new FastTestNotifyResult());
		assertEquals(2, r.bType);
		assertEquals(1, r.ResultMap.size());
		assertEquals(1, r.ResultMap.get((byte) 3).dwClientUserNum);
	}

	static AskQuestionPDU ask(int type, int id, String content, int state) {
		AskQuestionPDU p = new AskQuestionPDU();
		p.m_bType = (byte) type;
		AskQuestionInfo q = new AskQuestionInfo();
		q.m_dwQuesID = id;
		q.m_content = content;
		q.m_szNickName = "s1";
		q.m_QuesWebID = 21;
		q.m_bState = (byte) state;
		p.m_QuesVec.add(q);
		return p;
	}

	/** Questions get ids, "me too" counts, the teacher's state and text answer are kept for a late request. */
	@Test
	public void askQuestionKeepsQuestionsAndAnswers() throws Exception {
		send(m_S1, ask(1, 0, "why?", 0));
		AskQuestionPDU r = next(m_Teacher, new AskQuestionPDU());
		assertEquals(2, (int) r.m_bType);
		assertEquals(1, r.m_dwQuesTotal);
		assertEquals(1, r.m_QuesVec.get(0).m_dwQuesID);
		assertEquals("why?", r.m_QuesVec.get(0).m_content);
		assertEquals(21, r.m_QuesVec.get(0).m_QuesWebID);
		send(m_S2, ask(1, 0, "how?", 0));
		send(m_S2, ask(3, 1, "", 0));
		assertEquals(2, next(m_Teacher, new AskQuestionPDU()).m_QuesVec.get(0).m_dwQuesID);
		assertEquals(1, next(m_Teacher, new AskQuestionPDU()).m_QuesVec.get(0).m_iAboutTimes);
		send(m_Teacher, ask(10, 1, "", 2));
		r = next(m_Teacher, new AskQuestionPDU());
		assertEquals(11, (int) r.m_bType);
		assertTrue(r.m_QuesVec.get(0).m_uEndTime > 0);
		AskQuestionTextPDU text = new AskQuestionTextPDU();
		text.m_dwQuesID = 1;
		text.m_bTextState = 2;
		text.m_AnswerWebID = 9;
		text.m_szAnswerNickName = "teacher";
		text.m_szAnswer = "because";
		send(m_Teacher, text);
		assertEquals("because", next(m_Teacher, new AskQuestionTextPDU()).m_szAnswer);
		send(m_S1, ask(5, 2, "", 0));
		r = next(m_Teacher, new AskQuestionPDU());
		assertEquals(6, (int) r.m_bType);
		assertEquals(1, r.m_dwQuesTotal);

		send(m_S3, ask(7, 0, "", 0));
		r = next(m_S3, new AskQuestionPDU());
		while (r.m_bType != 8) r = next(m_S3, new AskQuestionPDU());
		assertEquals(1, r.m_dwQuesTotal);
		AskQuestionInfo q = r.m_QuesVec.get(0);
		assertEquals(1, q.m_dwQuesID);
		assertEquals(1, q.m_iAboutTimes);
		assertEquals(2, q.m_bState);
		assertEquals(2, q.m_bTextState);
		assertEquals("because", q.m_szAnswer);
	}

	static ClassTestSubmitTestScorePDU score(long web, float f) {
		ClassTestSubmitTestScorePDU p = new ClassTestSubmitTestScorePDU();
		p.ullWebUserID = web;
		p.fTestScore = f;
		return p;
	}

	/** The asker's place against the kept scores and the ranking from high to low. */
	@Test
	public void classTestRanksScores() throws Exception {
		send(m_S1, score(21, 80));
		send(m_S2, score(22, 92.5f));
		send(m_S3, score(23, 80));
		send(m_S3, score(23, 70)); // the latest score counts
		sync(m_S2);
		sync(m_S3);
		ClassTestGetTestResultPDU get = new ClassTestGetTestResultPDU();
		get.ullWebUserID = 21;
		send(m_S1, get);
		ClassTestNotifyTestResultPDU r = next(m_S1, new ClassTestNotifyTestResultPDU());
		assertEquals(21, r.ullWebUserID);
		assertEquals(1, r.wHighNum);
		assertEquals(1, r.wSameNum);
		assertEquals(1, r.wLowNum);
		assertEquals(3, r.UserInfo_Vector.size());
		assertEquals("s2", r.UserInfo_Vector.get(0).strNickName);
		assertEquals(92.5f, r.UserInfo_Vector.get(0).fScore, 0);
		assertEquals(21, r.UserInfo_Vector.get(1).ullWebUserID);
		assertEquals(70f, r.UserInfo_Vector.get(2).fScore, 0);
	}

	/** The call reaches the students; when the teacher ends it, the teacher gets the round's counts. */
	@Test
	public void rollCallCountsWhenItsCallerEndsIt() throws Exception {
		RequestNamingPDU call = new RequestNamingPDU();
		call.dwUserID = m_Teacher.userID;
		call.bTime = 1;
		send(m_Teacher, call);
		assertEquals(RequestNamingResPDU.REQUEST_NAMING_RESPONSE_OK, next(m_Teacher, new RequestNamingResPDU()).m_dwResponse);
		assertEquals(1, next(m_S1, new RequestNamingPDU()).bTime);
		ReplyNamingPDU reply = new ReplyNamingPDU();
		reply.dwUserID = m_S1.userID;
		reply.bTime = 0;
		send(m_S1, reply);
		reply.dwUserID = m_S2.userID;
		reply.bTime = -1; // timed out
		send(m_S2, reply);
		sync(m_S2);
		RequestEndNamingPDU end = new RequestEndNamingPDU();
		end.m_dwUserID = m_Teacher.userID;
		send(m_Teacher, end);
		NotifyNamingInfoPDU info = next(m_Teacher, new NotifyNamingInfoPDU());
		assertEquals(1, info.bType);
		assertTrue(info.bComplete);
		assertEquals(1, info.lCurNamingTimes);
		assertEquals(1, info.lMaxNamingTimes);
		assertEquals(3, info.nTotalAttendUserNum);
		assertEquals(1, info.nConfirmAttendUserNum);
		assertEquals(2, info.nTimeoutAttendUserNum);
	}

	static SelectAttendeePDU select(byte type) {
		SelectAttendeePDU p = new SelectAttendeePDU();
		p.m_bType = type;
		p.m_bTime = 10;
		p.m_dwStartTime = 1234;
		return p;
	}

	/** The teacher's race reaches everybody; the first student to answer is the one selected. */
	@Test
	public void raceSelectsFirstAnswer() throws Exception {
		send(m_Teacher, select(SelectAttendeePDU.SA_TYPE_RACE_START));
		assertEquals(SelectAttendeePDU.SA_TYPE_RACE_START, next(m_S1, new SelectAttendeePDU()).m_bType);
		next(m_S2, new SelectAttendeePDU());
		send(m_S2, select(SelectAttendeePDU.SA_TYPE_RACE_ATTENDEE_ANSWER));
		sync(m_S2);
		send(m_S1, select(SelectAttendeePDU.SA_TYPE_RACE_ATTENDEE_ANSWER));
		sync(m_S1);
		SelectAttendeePDU r = next(m_Teacher, new SelectAttendeePDU());
		assertEquals(SelectAttendeePDU.SA_TYPE_RACE_START, r.m_bType); // to everybody, the teacher too
		r = next(m_Teacher, new SelectAttendeePDU());
		assertEquals(SelectAttendeePDU.SA_TYPE_RACE_ATTENDEE_SELECTED, r.m_bType);
		assertEquals(1, r.m_Attendee_List.size());
		assertEquals("s2", r.m_Attendee_List.get(0).strNickName);
		assertEquals(22, r.m_Attendee_List.get(0).ullWebID);
		// the later answer selected nobody: the next thing the teacher sees is its own end
		send(m_Teacher, select(SelectAttendeePDU.SA_TYPE_RACE_END));
		assertEquals(SelectAttendeePDU.SA_TYPE_RACE_END, next(m_Teacher, new SelectAttendeePDU()).m_bType);
	}

	/** One net-object message on bulk channel 1, in one slice. */
	static void bulk(RawMeetingClient c, ByteBuffer msg) throws Exception {
		msg.flip();
		c.send(RawMeetingClient.pdu(0x8401).putInt(c.userID).putInt(1 | msg.remaining() << 8).putInt(0).put(msg));
	}

	static ByteBuffer netMsg(int id) {
		return ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN).putShort((short) id);
	}

	/** A member who fetches a net object later gets the calls made on it since, after the object. */
	@Test
	public void netObjectCallsFollowTheObject() throws Exception {
		byte[] guid = new byte[16];
		guid[3] = 7;
		bulk(m_Teacher, netMsg(1007).putInt(m_Teacher.userID).putInt(0).putInt(3).put("Doc".getBytes()).put((byte) 1)
				.put(guid).put(new byte[] { 5, 6 }));
		ByteBuffer call = netMsg(1013).put((byte) 0).putInt(m_Teacher.userID).putInt(0).put(guid).put(new byte[] { 9, 8 });
		byte[] sent = Arrays.copyOf(call.array(), call.position());
		bulk(m_Teacher, call);
		sync(m_Teacher);

		bulk(m_S3, netMsg(1015).put(guid).put((byte) 0));
		ByteBuffer r;
		do { // past what the class was sent live (1113, 1013) to the object (1015)
			r = m_S3.next(0x8401);
			r.getLong(); // slice control
		} while (r.getShort() != 1015);
		r = m_S3.next(0x8401);
		r.getLong();
		byte[] got = new byte[r.remaining()];
		r.get(got);
		assertTrue(Arrays.equals(sent, got));
	}
}
