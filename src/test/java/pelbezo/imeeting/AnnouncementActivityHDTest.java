package pelbezo.imeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class AnnouncementActivityHDTest {
	// The pad teacher's announcement editor: the text is saved as the DeclareText sync status, the editor
	// closes back to the main screen, and the next opening shows the saved text with its length
	@Test
	public void announcementIsSavedAndShownAgain() {
		iMeetingApp.getInstance().m_pMainActivity = Robolectric.buildActivity(MainActivityTeacherHD.class).get();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), AnnouncementActivityHD.class); // onAnnouncementMenuClicked
		AnnouncementActivityHD a = Robolectric.buildActivity(AnnouncementActivityHD.class, it).setup().get();
		((EditText) a.findViewById(R.id.announcement_edit)).setText("  明天交作业  ");
		a.findViewById(R.id.save_btn).performClick();
		assertEquals("0#0&明天交作业", SyncMgr.getInstance().getWindowAddParam("DeclareText"));
		assertEquals("明天交作业", MeetingMgr.getInstance().getDeclareText());
		assertTrue(a.isFinishing());

		AnnouncementActivityHD b = Robolectric.buildActivity(AnnouncementActivityHD.class, it).setup().get();
		assertEquals("明天交作业", ((EditText) b.findViewById(R.id.announcement_edit)).getText().toString());
		assertEquals("5", ((TextView) b.findViewById(R.id.curtext)).getText().toString());
	}
}
