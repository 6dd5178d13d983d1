package pelbezo.weblogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pelbezo.common.VPUtils;

/** The rules the class list rests on, read from the course list INI the site answers. */
@RunWith(RobolectricTestRunner.class)
public class ClassListRulesTest {

	private static VPWebLoginMgr load(String ini) throws Exception {
		FileOutputStream out = new FileOutputStream(VPUtils.getVPLocalDir("tmp") + VPWebLoginMgr.s_TmpFileName);
		out.write(ini.getBytes("GBK"));
		out.close();
		VPWebLoginMgr mgr = VPWebLoginMgr.getInstance();
		mgr.m_strIniFilePath = VPWebLoginMgr.s_TmpFileName;
		mgr.m_WebUserID = 0;
		mgr.tagResponseTime(); // an answer just came: the site's clock is read again from MeetCurrTime
		assertTrue(mgr.loadINIFile());
		return mgr;
	}

	private static String mt(int n, String start, String duration, int minutes, String more) {
		return "[mt" + n + "]\nuserId=1001\nlistenType=0\ntimesId=1\nMeetId=" + (100 + n) + "\nMeeting-Chairman=T\nMeeting-Duration=" + duration
				+ "\nMeetStartTime=" + start + "\nMeetCurrTime=2018-06-15 10:00:00.500\nEastimateTime=" + minutes + "\n" + more;
	}

	// Rows: joinable (mtid) first, then later ones (nsmtid, may be empty); a later class today with
	// millisecond start time is "今天" and becomes the countdown target: midnight + HH:MM of
	// Meeting-Duration, shown until BeforeTime minutes before.
	@Test
	public void rowsDayLabelsAndCountdownTarget() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		VPWebLoginMgr mgr = load("[result]\nresult=1\n[list]\nmtid=1\nnsmtid=\nmtname1=Math\n"
				+ mt(1, "2018-06-15 09:00:00.000", "09:00:00-10:30:00", 90, ""));
		assertEquals(1, mgr.getClassDataList().size());
		assertEquals(1, mgr.getClassDataList().get(0).get("canjoin"));
		assertEquals(-1, mgr.m_disid);

		mgr = load("[result]\nresult=1\n[list]\nmtid=1\nnsmtid=2\nmtname1=Math\nmtname2=English\n"
				+ mt(1, "2018-06-15 09:00:00.000", "09:00:00-10:30:00", 90, "")
				+ mt(2, today + " 23:50:00.999", "23:50:00-23:59:00", 9, "Meeting-BeforeTime=15\n"));
		List<Map<String, Object>> rows = mgr.getClassDataList();
		assertEquals(2, rows.size());
		assertEquals(0, rows.get(1).get("canjoin"));
		assertEquals("今天 23:50-23:59", rows.get(1).get("meetingTime"));
		assertEquals(2, mgr.m_disid);
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		assertEquals(midnight.getTimeInMillis() + (23 * 60 + 50) * 60000L, mgr.m_ClassStartTime);
		assertEquals(15 * 60000L, mgr.m_ClassBeforeMilliSecs);
	}

	// A site that sends the start time without milliseconds: the later class still reads "今天" and is the countdown target
	@Test
	public void startTimeWithoutMillisecondsKeepsTheDayLabel() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		VPWebLoginMgr mgr = load("[result]\nresult=1\n[list]\nmtid=1\nnsmtid=2\nmtname1=Math\nmtname2=English\n"
				+ mt(1, "2018-06-15 09:00:00.000", "09:00:00-10:30:00", 90, "")
				+ mt(2, today + " 23:50:00", "23:50:00-23:59:00", 9, ""));
		assertEquals("今天 23:50-23:59", mgr.getClassDataList().get(1).get("meetingTime"));
		assertEquals(2, mgr.m_disid);
	}

	// A class has ended when MeetStartTime + EastimateTime + Meeting-AddTime is not after the site's
	// clock (MeetCurrTime, milliseconds included); the class is named by its INI index.
	@Test
	public void classEndByTheSitesClock() throws Exception {
		VPWebLoginMgr mgr = load("[result]\nresult=1\n[list]\nmtid=7,9\nnsmtid=\nmtname7=A\nmtname9=B\n"
				+ mt(7, "2018-06-15 09:00:00.000", "09:00:00-10:00:00", 60, "")
				+ mt(9, "2018-06-15 09:00:00.000", "09:00:00-10:00:00", 60, "Meeting-AddTime=5\n"));
		assertEquals("2018-06-15 10:00", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(mgr.getWebServerTime()));
		assertTrue(mgr.checkMeetingEnd(7));
		assertFalse(mgr.checkMeetingEnd(9));
	}
}
