package pelbezo.weblogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import pelbezo.common.KeyGen;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

@RunWith(RobolectricTestRunner.class)
public class ReplayFileListActivityTest extends WebLoginTestBase {

	// A course's records are listed from the site; tapping a ready WRF record opens the player with its parameters
	@Test
	public void listsACourseAndPlaysAWrfRecord() throws Exception {
		// The list reads the site and user from these parameters, so they must be set before the
		// activity is built.
		VPWebLoginMgr.getInstance().setLoginParam(m_Site.getSite(), "stu1", "123456", "Plain", ""); // as after the login
		Intent intent = new Intent();
		intent.putExtra("CourseID", "c1001"); // as ReplayCourseListViewController.showCourseFileList builds it
		final ReplayFileListActivity act = build(ReplayFileListActivity.class, intent);
		final ListView lv = (ListView) act.findViewById(R.id.fileListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Five data rows are expected: the course info row at h, three records at h+1 to
				// h+3, and the bottom row at h+4.
				return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 5;
			}
		});
		int h = lv.getHeaderViewsCount();
		// Passing a null convertView makes the adapter inflate a fresh row, so the row's state
		// comes only from its data.
		View info = lv.getAdapter().getView(h, null, lv);
		assertEquals("数学同步课", ((TextView) info.findViewById(R.id.text_CourseTitle)).getText().toString());
		assertEquals("共12课时", ((TextView) info.findViewById(R.id.text_totalnum)).getText().toString());
		View first = lv.getAdapter().getView(h + 1, null, lv);
		assertEquals("第1课时 有理数", ((TextView) first.findViewById(R.id.text_mainitem_FileTitle)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.img_play).getVisibility());
		View waiting = lv.getAdapter().getView(h + 3, null, lv);
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.text_waitupdate).getVisibility());
		assertEquals("没有更多了", ((TextView) lv.getAdapter().getView(h + 4, null, lv).findViewById(R.id.text_Bottom)).getText().toString());

		// Position h+1 is the first record, the one whose play icon was checked as visible.
		lv.performItemClick(null, h + 1, 1);
		Intent player = shadowOf(act).getNextStartedActivity();
		assertEquals("pelbezo.wrfplayer.WrfPlayerMainActivity", player.getComponent().getClassName());
		assertTrue(iMeetingApp.getInstance().isWrfPlayerMode());
		String url = VPWebLoginMgr.getInstance().m_IniFile.getValue("WRFPlay", "URL", "");
		// The stored URL is encoded, so decoding it with the same key must give the site's base
		// URL plus the record path.
		assertEquals(m_Site.getBaseURL() + "records/lesson1.wrf", new KeyGen("KEYGEN_KEY_PLACEHOLDER").decodeStr(url));
		assertTrue(VPWebLoginMgr.getInstance().m_IniFile.getValue("WRFPlay", "ValidationURL", "").startsWith(m_Site.getBaseURL() + "validation.action?"));

		// the pad's list: the course header's panel (of a fixed height there) holds its last line, the teacher
		RuntimeEnvironment.setQualifiers("xlarge-land");
		ReplayFileListActivityHD pad = build(ReplayFileListActivityHD.class, new Intent().putExtra("CourseID", "c1001"));
		final ListView plv = (ListView) pad.findViewById(R.id.fileListView);
		// Children include the header views, so more than headers + 1 children means the course
		// row and at least one row after it are laid out.
		waitFor(() -> plv.getChildCount() > plv.getHeaderViewsCount() + 1);
		View row = plv.getChildAt(plv.getHeaderViewsCount());
		View panel = row.findViewById(R.id.CourseInfo_Panel), teacher = row.findViewById(R.id.text_teacher);
		int[] p = new int[2], t = new int[2];
		panel.getLocationInWindow(p);
		teacher.getLocationInWindow(t);
		assertEquals("王老师", ((TextView) teacher).getText().toString());
		// A height above zero rules out a collapsed view, and the teacher line's bottom must not
		// pass the panel's bottom less its padding.
		assertTrue(teacher.getHeight() > 0 && t[1] + teacher.getHeight() <= p[1] + panel.getHeight() - panel.getPaddingBottom());
	}
}
