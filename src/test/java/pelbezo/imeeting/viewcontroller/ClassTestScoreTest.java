package pelbezo.imeeting.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelbezo.chat.RoomTap;
import pelbezo.common.VPUtils;
import pelbezo.exam.CCQuestion;
import pelbezo.exam.COneAnswer;
import pelbezo.exam.COneQuestion;
import pelbezo.exam.CTestObj;
import pelbezo.exam.CUserAnswer;
import pelbezo.imeeting.R;

/** Class test score rule (TestViewController.calStuTotalSorce): full, half for a subset, nothing for a stray bit; the result head shows score and rank. */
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

		// the result head as the controller fills it: the rank reads on one line with its words,
		// the score on one line with its unit
		View head = View.inflate(RuntimeEnvironment.getApplication(), R.layout.test_head_view, null);
		Method rank = TestViewController.class.getDeclaredMethod("setShowRankHeadView", View.class, int.class, int.class);
		rank.setAccessible(true);
		rank.invoke(vc, head, 3, 50);
		TextView score = (TextView) head.findViewById(R.id.show_fs);
		score.setText("8 "); // as showStuSorceView
		head.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		head.layout(0, 0, 480, head.getMeasuredHeight());
		assertEquals(midY(head.findViewById(R.id.stuRanktext1)), midY(head.findViewById(R.id.stuRanktext2)));
		ArrayList<View> units = new ArrayList<View>();
		head.findViewsWithText(units, "分", View.FIND_VIEWS_WITH_TEXT);
		boolean unitBeside = false;
		for (View u : units)
			unitBeside |= ((TextView) u).getText().toString().equals("分") && Math.abs(midY(u) - midY(score)) < score.getHeight() / 2;
		assertTrue(unitBeside);
	}

	/** A question of seven options on a narrow phone, three to a row: the sheet's row shows all of them. */
	@Test
	public void narrowSheetShowsEveryOption() throws Exception {
		COneQuestion q = new COneQuestion();
		q.questionId = 1;
		q.questionType = 2;
		q.bAsnwerNum = 7;
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("conequestion", q);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		items.add(item);
		ClassTestAdapter sheet = new ClassTestAdapter(RuntimeEnvironment.getApplication(), items,
				ClassTestAdapter.DURINGTESTVIEW, new HashMap<Short, QuestionContent>());
		ClassTestAdapter.m_testlistWidth = (int) VPUtils.dip2px(240);
		try {
			View row = sheet.getView(0, null, null);
			for (String option : new String[] { "A", "B", "C", "D", "E", "F", "G" }) {
				ArrayList<View> found = new ArrayList<View>();
				row.findViewsWithText(found, option, View.FIND_VIEWS_WITH_TEXT);
				assertEquals(option, 1, found.size());
			}
		} finally {
			ClassTestAdapter.m_testlistWidth = 0;
		}
	}

	/** The middle of v, measured from the top of the view it was inflated in. */
	private static int midY(View v) {
		int y = v.getHeight() / 2;
		for (; v.getParent() instanceof View; v = (View) v.getParent())
			y += v.getTop();
		return y;
	}
}
