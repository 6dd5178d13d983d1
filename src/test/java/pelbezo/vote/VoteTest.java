package pelbezo.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelbezo.chat.RoomTap;
import pelbezo.imeeting.R;
import pelbezo.imeeting.viewcontroller.VoteEditActivity;
import pelbezo.netobj.VPByteStreamImpl;

/** A published vote reaches the student, the student votes once, the host counts the answers; the phone's text answer editor. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {
	static CVoteQuestion question(String text, int type, String... options) {
		CVoteQuestion q = new CVoteQuestion();
		q.m_wsQuestion = text;
		q.m_bVoteType = (byte) type;
		for (String o : options)
			q.m_wsQuestionList.add(o);
		return q;
	}

	static CVoteUserAnswer answer(long webId, int choice) {
		CVoteUserAnswer a = new CVoteUserAnswer();
		a.m_ullWebUserID = webId;
		a.append(choice);
		return a;
	}

	@Test
	public void publishVoteCount() throws Exception {
		RoomTap.install(11, 1011L, (short) 2);
		CVoteNetObject teacher = new CVoteNetObject();
		teacher.setNetObjClient(RoomTap.net());
		teacher.addVoteQuestion(question("这节课的难度", 0, "难", "适中", "容易"));

		// the student fetches the published object
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		teacher.encode(new VPByteStreamImpl(os));
		CVoteNetObject student = new CVoteNetObject();
		student.decode(new VPByteStreamImpl(os.toByteArray()));
		VoteMgr.getInstance().onNObjRecvObj(student, false);
		assertFalse(VoteMgr.getInstance().canVote());

		teacher.setVoteStatus(1, true, 0);
		RoomTap.relay(student, RoomTap.calls.remove(0));
		assertTrue(VoteMgr.getInstance().canVote());

		student.setNetObjClient(RoomTap.net());
		VoteMgr.getInstance().submitAnswer(answer(0, 1 << 1));
		assertFalse(VoteMgr.getInstance().canVote());
		// the answer as the class's host receives it; clients don't apply each other's answers
		final List<Object> sent = new ArrayList<Object>();
		RoomTap.relay(new CVoteNetObject() {
			public void onCallProcedure(String strFunName, List<Object> arrParams) {
				sent.add(strFunName);
				sent.addAll(arrParams);
			}
		}, RoomTap.calls.remove(0));
		assertEquals("AnsAppend", sent.get(0));
		teacher.ansAppend((CVoteUserAnswer) sent.get(1), false, 0);
		// another client's answer
		teacher.ansAppend(answer(2022L, 1 << 0), false, 0);
		// and a repeated one from the same client replaces, not adds
		teacher.ansAppend(answer(2022L, 1 << 2), false, 0);

		assertEquals(2, teacher.m_VoteAnswerMap.size());
		assertEquals(2, teacher.getUserAnswer(1011L).getAnswer((short) 0));
		assertEquals(4, teacher.getUserAnswer(2022L).getAnswer((short) 0));

		// a text answer is written in the phone's editor (as MainActivity.showVoteEditPage opens
		// it); each control it shows works, the bar's back returning the text
		Intent it = new Intent(RuntimeEnvironment.getApplication(), VoteEditActivity.class).putExtra("AnswerText", "适中");
		Activity edit = Robolectric.buildActivity(VoteEditActivity.class, it).setup().get();
		assertEquals("适中", ((TextView) edit.findViewById(R.id.vote_edit)).getText().toString());
		for (int id : new int[] { R.id.save_btn, R.id.vote_text_info_closetbtn }) {
			View v = edit.findViewById(id);
			assertTrue(v == null || v.hasOnClickListeners());
		}
		assertTrue(edit.findViewById(R.id.nav_back_btn).hasOnClickListeners());
	}

	@Test
	public void answerToQuestionAddedAfterFirstAnswerIsKept() {
		CVoteNetObject teacher = new CVoteNetObject();
		teacher.addVoteQuestion(question("这节课的难度", 0, "难", "适中", "容易"));
		teacher.ansQuestion("学生", 0, 1 << 0, 2022L, false, 0);
		teacher.addVoteQuestion(question("这节课的进度", 0, "快", "慢"));
		teacher.ansQuestion("学生", 1, 1 << 1, 2022L, false, 0);
		assertEquals(1, teacher.getUserAnswer(2022L).getAnswer((short) 0));
		assertEquals(2, teacher.getUserAnswer(2022L).getAnswer((short) 1));
	}
}
