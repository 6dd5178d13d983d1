package pelbezo.imeeting.viewcontroller;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelbezo.chat.RoomTap;
import pelbezo.exam.CCQuestion;
import pelbezo.exam.COneAnswer;
import pelbezo.exam.COneQuestion;
import pelbezo.exam.CTestObj;
import pelbezo.exam.CUserAnswer;

/** Class test score rule (TestViewController.calStuTotalSorce): full, half for a subset, nothing for a stray bit. */
@RunWith(RobolectricTestRunner.class)
public class ClassTestScoreTest {
	@Test
	public void scoreRule() throws Exception {
		RoomTap.install(11, 1011L, (short) 2);
		// question id, standard answer, mark, my answer -> earned
		int[][] rows = { { 1, 5, 4, 5 }, { 2, 5, 4, 1 }, { 3, 5, 4, 3 }, { 4, 0, 2, 2 }, { 5, 1, 3, 0 } };
		CTestObj obj = new CTestObj();
		CCQuestion qs = new CCQuestion();
		CUserAnswer mine = new CUserAnswer();
		mine.m_WebUserID = 1011L;
		TestViewController vc = new TestViewController();
		for (int[] r : rows) {
			COneQuestion q = new COneQuestion();
			q.questionId = (short) r[0];
			q.dwStdAsnwer = r[1];
			q.bTestMark = (byte) r[2];
			qs.m_ItemList.add(q);
			COneAnswer a = new COneAnswer();
			a.questionId = (short) r[0];
			a.dwAsnwer = r[3];
			mine.m_ItemList.add(a);
			vc.m_QuestionMap.put((short) r[0], new QuestionContent());
		}
		obj.addQuestion(qs, false, 0);
		obj.addUserAnswer(mine, false, 0);
		Method m = TestViewController.class.getDeclaredMethod("calStuTotalSorce", CTestObj.class);
		m.setAccessible(true);
		assertEquals(17f, (Float) m.invoke(vc, obj), 0f);
		Field f = TestViewController.class.getDeclaredField("m_studentTotalMark");
		f.setAccessible(true);
		assertEquals(4f + 2f + 0f + 2f + 0f, (Float) f.get(vc), 0f);
	}
}
