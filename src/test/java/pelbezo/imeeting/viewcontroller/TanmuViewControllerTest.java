/*
 * Drives a TanmuViewController against a real DanmakuSurfaceView under Robolectric, feeding it
 * public chat PDUs and reading back the text of the danmakus visible on the view. Each test gets a
 * fresh controller bound to the view once the view reports prepared, and leaves the meeting
 * afterwards.
 */
package pelbezo.imeeting.viewcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import danmaku.danmaku.model.BaseDanmaku;
import danmaku.ui.widget.DanmakuSurfaceView;
import pelbezo.mtmgr.PDU.ChatInfo;
import pelbezo.mtmgr.PDU.ChatPDU;

@RunWith(RobolectricTestRunner.class)
public class TanmuViewControllerTest {
	private DanmakuSurfaceView m_View;
	private TanmuViewController m_Tanmu;

	@Before
	public void setUp() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		m_View = new DanmakuSurfaceView(act);
		m_Tanmu = new TanmuViewController();
		m_Tanmu.initOnCreate(null, m_View);
		// Feeding chat before the surface is prepared would race its setup, so each test starts
		// only after this wait succeeds.
		assertTrue(InClassTest.waitFor(() -> m_View.isPrepared()));
	}

	@After
	public void tearDown() {
		m_Tanmu.leaveMeeting();
	}

	/**
	 * Builds a public chat carrying one line, with the nick in the property map as the controller
	 * reads it.
	 */
	private static ChatPDU chat(String nick, String text) {
		ChatPDU pdu = new ChatPDU();
		pdu.bMessageType = ChatPDU.MSG_TYPE_PUBLIC;
		pdu.PropMap.put(ChatPDU.NICKNAME, nick);
		ChatInfo info = new ChatInfo();
		info.m_content = text;
		pdu.ChatList.add(info);
		return pdu;
	}

	/**
	 * String.valueOf turns a null danmaku text into "null" instead of throwing.
	 */
	private List<String> shown() {
		List<String> texts = new ArrayList<String>();
		for (BaseDanmaku d : m_View.getCurrentVisibleDanmakus().items())
			texts.add(String.valueOf(d.text));
		return texts;
	}

	/** With bullet comments on in landscape, a chat line scrolls over the video and document. */
	@Test
	public void chatLineScrollsAsBulletComment() throws Exception {
		m_Tanmu.showHideTanmuView(TanmuViewController.TANMU_TYPE_LANDSCAPE, true);
		m_Tanmu.onReceive(chat("王老师", "大家好\r\n请看第3页"));
		// The nick and a full-width colon come first, and the CRLF inside the text becomes one
		// space.
		assertTrue(InClassTest.waitFor(() -> shown().contains("王老师：大家好 请看第3页")));
	}

	/** Lines received while hidden are not shown later; a long line is cut to 40 characters and "...". */
	@Test
	public void hiddenLinesAreDroppedAndLongLinesCut() throws Exception {
		m_Tanmu.onReceive(chat("甲", "收不到"));
		m_Tanmu.showHideTanmuView(TanmuViewController.TANMU_TYPE_LANDSCAPE, true);
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 50; i++)
			longText.append((char) ('a' + i % 26));
		m_Tanmu.onReceive(chat("乙", longText.toString()));
		assertTrue(InClassTest.waitFor(() -> !shown().isEmpty()));
		Thread.sleep(1200); // the feeder moves one line a second
		// Only the long line shows, because the one received while hidden was dropped.
		assertEquals(1, shown().size());
		String line = shown().get(0);
		// Prefix "乙：" (2) plus 50 letters is 52 characters, cut to 40, plus "..." gives 43.
		assertEquals(43, line.length());
		assertTrue(line.startsWith("乙：abc") && line.endsWith("..."));
	}
}
