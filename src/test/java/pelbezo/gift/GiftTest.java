/*
 * Checks a gift manager against a local course web site. One test loads the class's start
 * parameters from the site, logs in, and waits for the gift list and balance requests. It then
 * checks that a send made with a zero balance reaches the site but puts no GiftActionPDU into the
 * room, and that the same send goes out once the site holds a balance. The other test checks how
 * amounts in cents are formatted for display.
 */
package pelbezo.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pelbezo.chat.RoomTap;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.mtmgr.PDU.GiftActionPDU;
import pelbezo.weblogin.WebLoginTestBase;
import stubs.web.CourseWebSite;

/** The gift list and balance come from the billing site, which answers unpaid; a send is refused until the test pays. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
	/**
	 * Polls the site's logged /gift.action requests every 20 ms for at most 200 tries (about 4 s)
	 * without failing on timeout. The later sleep and looper idle let the reply's main-thread
	 * callback run before the caller asserts; counts are cumulative over the test.
	 */
	static void waitFor(int requests, CourseWebSite site) throws Exception {
		for (int i = 0; i < 200 && site.getRequests("/gift.action").size() < requests; i++)
			Thread.sleep(20);
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void balanceAndUnpaidSend() throws Exception {
		CourseWebSite site = new CourseWebSite(CourseWebSite.defaultDataDir());
		site.start(0);
		try {
			// the class's start parameters as the class list hands them on, GiftURL and GiftToken among them
			MeetingMgr.getInstance().setMeetingStartParam(WebLoginTestBase.classOnSite(site, "stu1", "123456"));
			assertTrue(MeetingMgr.getInstance().loadLoginInfoFromProperties());
			RoomTap tap = RoomTap.install(11, 1001L, (short) 2);
			GiftMgr mgr = GiftMgr.getInstance();
			mgr.setVC(new GiftViewController());
			mgr.startInital();
			// The looper is idled 600 ms between startInital and onLoginOK, so work posted by the
			// start runs first.
			ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
			mgr.onLoginOK();
			waitFor(2, site);
			assertEquals(2, mgr.getGiftDataList().size());
			assertEquals(0L, mgr.getBalance().m_ullBalance);
			assertEquals("0", mgr.getShowMoney(mgr.getBalance().m_ullBalance));

			GiftMgr.SendData flower = new GiftMgr.SendData();
			flower.GiftGUID = "7d3c1e0a-0001";
			mgr.sendGift(flower);
			waitFor(3, site);
			// Index 2 is the third request, the one made by the first send.
			assertTrue(site.getRequests("/gift.action").get(2).contains("action=GiftSend"));
			List<GiftActionPDU> sent = tap.sent(GiftActionPDU.class);
			assertEquals(0, sent.size());

			site.setGiftBalance("1001", 250);
			mgr.sendGift(flower);
			waitFor(4, site);
			assertEquals(1, tap.sent(GiftActionPDU.class).size());
			assertEquals("7d3c1e0a-0001", tap.sent(GiftActionPDU.class).get(0).GiftGUID);
		} finally {
			// GiftMgr is a singleton, so leaveMeeting runs even when an assertion fails, before
			// the site stops.
			GiftMgr.getInstance().leaveMeeting();
			site.stop();
		}
	}

	/** Money is kept in cents; a negative balance shows as 0. */
	@Test
	public void showMoney() {
		GiftMgr mgr = GiftMgr.getInstance();
		assertEquals("12", mgr.getShowMoney(1200));
		// 1250 cents gives "12.5": trailing zeros are dropped, as 1200 gives "12".
		assertEquals("12.5", mgr.getShowMoney(1250));
		assertEquals("12.34", mgr.getShowMoney(1234));
		assertEquals("0", mgr.getShowMoney(-5));
	}
}
