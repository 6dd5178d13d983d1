/*
 * On a pad-sized landscape configuration, logs in through the base-class helpers. It builds the
 * ClassListActivityHD that the login starts, then checks the user panel and the first class row.
 */
package pelbezo.weblogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import pelbezo.imeeting.R;

@RunWith(RobolectricTestRunner.class)
public class ClassListActivityHDTest extends WebLoginTestBase {

	// On a pad: the pad login opens ClassListActivityHD with the user panel and the class rows
	@Test
	public void padLoginShowsUserPanelAndClasses() throws Exception {
		// Set before the launcher is built, so its layouts resolve for this configuration.
		RuntimeEnvironment.setQualifiers("xlarge-land");
		LoginActivity a = startLauncher().get();
		// Advances the main looper clock 3 s so that delayed posts run before the form is filled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		fillAndLogin(a, m_Site.getSite(), "stu1", "123456");
		Intent intent = waitForStarted(a, ClassListActivityHD.class);
		ClassListActivityHD list = build(ClassListActivityHD.class, intent);
		assertEquals("张三", ((TextView) list.findViewById(R.id.nickname)).getText().toString());
		assertEquals("stu1", ((TextView) list.findViewById(R.id.username)).getText().toString());
		ListView lv = (ListView) list.findViewById(R.id.meetingListView);
		// Adapter positions count header views first, so this is the first class row.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("数学", ((TextView) row.findViewById(R.id.meeting_classtitle)).getText().toString());
		assertEquals("第3节课（共12节）", ((TextView) row.findViewById(R.id.meeting_classnum)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.meeting_duringclass).getVisibility());
	}
}
