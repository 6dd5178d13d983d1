package pelbezo.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pelbezo.imeeting.iMeetingApp;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	// Dialogs and tips go to iMeetingApp.m_pActiveActivity: it is the resumed screen, null while
	// paused; m_pCurrentActivity stays the last resumed one. finishAll keeps the one it is given.
	@Test
	public void tracksActiveScreenAndFinishesAll() {
		ActivityController<BaseActivity> first = Robolectric.buildActivity(BaseActivity.class).setup();
		ActivityController<BaseActivity> second = Robolectric.buildActivity(BaseActivity.class).setup();
		iMeetingApp app = iMeetingApp.getInstance();
		assertSame(second.get(), app.m_pActiveActivity);
		assertSame(first.get(), BaseActivity.s_pFirstActivity);

		second.pause();
		assertNull(app.m_pActiveActivity);
		assertSame(second.get(), app.m_pCurrentActivity);
		assertTrue(second.get().isPause());

		BaseActivity.finishAll(first.get());
		assertTrue(second.get().isFinishing());
		assertFalse(first.get().isFinishing());
	}
}
