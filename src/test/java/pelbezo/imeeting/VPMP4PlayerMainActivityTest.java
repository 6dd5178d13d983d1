/*
 * Plays replay recordings in VPMP4PlayerMainActivity using Robolectric's MediaPlayer shadow. Each
 * URL gets a MediaInfo that sets its duration and preparation delay, and can also schedule an
 * error. The player is started from an Intent carrying URLMP4, URLM3U8 and, when given,
 * PlayingReportURL; in the playlist test that Intent comes from ReplayFileListActivity itself. The
 * tests poll the main looper and the wall clock until the total-time text, the pause button or the
 * error tip shows. A local course site serves files and records requests such as play reports.
 */
package pelbezo.imeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import pelbezo.weblogin.ReplayFileListActivity;
import pelbezo.weblogin.VPWebLoginMgr;
import stubs.web.CourseWebSite;

/**
 * An MP4 of the replay list plays in VPMP4PlayerMainActivity (Android's MediaPlayer is
 * Robolectric's; the file is audio only, 0x0 video) and its play time is reported to the site.
 */
@RunWith(RobolectricTestRunner.class)
public class VPMP4PlayerMainActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void playsMp4AndReportsPlayTime() throws Exception {
		// The site's data folder has an empty site.ini and a 2048-byte file of zeros under
		// records. The player never decodes the file, because playback comes from the registered
		// MediaInfo.
		File data = tmp.newFolder("web");
		new File(data, "site.ini").createNewFile();
		new File(data, "records").mkdirs();
		Files.write(new File(data, "records/lesson.mp4").toPath(), new byte[2048]);
		CourseWebSite site = new CourseWebSite(data);
		site.start(0);
		ActivityController<VPMP4PlayerMainActivity> c = null;
		try {
			String strUrl = site.getBaseURL() + "records/lesson.mp4";
			// 65000 ms of duration and a 100 ms preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(strUrl), new ShadowMediaPlayer.MediaInfo(65000, 100));

			// as ReplayFileListViewController.doPlayMP4orM3U8File starts it
			iMeetingApp.getInstance().setIsInMeeting(true);
			iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_MP4PLAYER);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), VPMP4PlayerMainActivity.class);
			intent.putExtra("Title", "第一课");
			intent.putExtra("URLMP4", strUrl);
			intent.putExtra("URLM3U8", "");
			// The URL ends in "pos=", and the player appends its own "&time=…" part, as the check
			// at the end shows.
			intent.putExtra("PlayingReportURL", site.getBaseURL() + "playreport.action?uid=u1&file=2&pos=");
			c = Robolectric.buildActivity(VPMP4PlayerMainActivity.class, intent).setup();
			VPMP4PlayerMainActivity a = c.get();

			// Both the main looper and real time must move on: the looper runs the player, and the
			// sleep gives the site time to receive the report. The loop stops after 5 s even if no
			// report arrives.
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end && site.getRequests("/playreport.action").isEmpty()) {
				ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
				Thread.sleep(10);
			}
			// 65000 ms is 65 s, which shows as "01:05".
			assertEquals("01:05", ((TextView) a.findViewById(R.id.totalplaytimetext)).getText().toString());
			assertEquals(View.VISIBLE, a.findViewById(R.id.wrfpausebtn).getVisibility());
			// Each recorded request is compared by its query string; "pos=" stays empty before the
			// appended time.
			assertTrue(site.getRequests("/playreport.action").get(0).startsWith("uid=u1&file=2&pos=&time="));
		} finally {
			// The activity is torn down before the site stops, even when an assertion has failed.
			if (c != null) {
				c.pause().stop().destroy();
			}
			site.stop();
		}
	}

	/** With a playlist: the replay row that has one (stubs/web-data) plays the M3U8 the site serves, not the MP4. */
	@Test
	public void playsM3u8OfAReplayRow() throws Exception {
		CourseWebSite site = new CourseWebSite(CourseWebSite.defaultDataDir());
		site.start(0);
		ActivityController<VPMP4PlayerMainActivity> c = null;
		try {
			String strM3u8 = site.getBaseURL() + "records/lesson2.m3u8";
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(strM3u8), new ShadowMediaPlayer.MediaInfo(4200, 100));
			// the course's records as ReplayCourseListViewController opens them; 第2课时 asks before it plays
			VPWebLoginMgr.getInstance().setLoginParam(site.getSite(), "stu1", "123456", "Plain", "");
			Intent list = new Intent().putExtra("CourseID", "c1001");
			ReplayFileListActivity files = Robolectric.buildActivity(ReplayFileListActivity.class, list).setup().get();
			ListView lv = (ListView) files.findViewById(R.id.fileListView);
			// Waits up to 10 s until the adapter holds five data rows past its headers.
			for (long end = System.currentTimeMillis() + 10000; lv.getAdapter().getCount() < lv.getHeaderViewsCount() + 5 && System.currentTimeMillis() < end;) {
				ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
				Thread.sleep(10);
			}
			// Clicks the data row at index 2 after the headers; accepting its dialog makes the
			// list start the player.
			lv.performItemClick(null, lv.getHeaderViewsCount() + 2, 2);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			// Robolectric records the started Intent instead of launching it, so the test builds
			// the player from that Intent itself.
			Intent intent = shadowOf(files).getNextStartedActivity();
			assertEquals(strM3u8, intent.getStringExtra("URLM3U8"));

			c = Robolectric.buildActivity(VPMP4PlayerMainActivity.class, intent).setup();
			VPMP4PlayerMainActivity a = c.get();
			// The pause button becoming visible is the sign that playback has started.
			for (long end = System.currentTimeMillis() + 5000; a.findViewById(R.id.wrfpausebtn).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end;) {
				ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
				Thread.sleep(10);
			}
			// 4200 ms is cut down to 4 whole seconds, "00:04".
			assertEquals("00:04", ((TextView) a.findViewById(R.id.totalplaytimetext)).getText().toString());
			assertEquals(1, site.getRequests("/records/lesson2.m3u8").size()); // the player's look for a redirect
		} finally {
			if (c != null) {
				c.pause().stop().destroy();
			}
			site.stop();
		}
	}

	/** The player rejects the M3U8's format (-10102) while the row has an MP4: the MP4 plays, no error shows. */
	@Test
	public void rejectedM3u8FallsBackToMp4() throws Exception {
		// No site is started; what the player gets for each address comes from the MediaInfo
		// registered below.
		String strM3u8 = "http://127.0.0.1:1/records/lesson.m3u8", strMp4 = "http://127.0.0.1:1/records/lesson.mp4";
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(4200, 100);
		// The M3U8 fails 1 ms into playback with error -10102 and extra 0.
		info.scheduleErrorAtOffset(1, -10102, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(strM3u8), info);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(strMp4), new ShadowMediaPlayer.MediaInfo(65000, 100));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VPMP4PlayerMainActivity.class).putExtra("URLMP4", strMp4).putExtra("URLM3U8", strM3u8);
		VPMP4PlayerMainActivity a = Robolectric.buildActivity(VPMP4PlayerMainActivity.class, intent).setup().get();
		TextView total = (TextView) a.findViewById(R.id.totalplaytimetext);
		// Stops waiting at the MP4's total time or at the error tip, whichever shows first, so the
		// next assertion tells which path was taken.
		assertTrue(ClassroomTest.waitFor(() -> "01:05".equals(total.getText().toString()) || a.findViewById(R.id.tiptext2).isShown()));
		assertEquals("01:05", total.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.wrfpausebtn).getVisibility());
	}

	/** The MP4 is not there (the player reports an I/O error): its error reads on the black player, and 返回 leaves. */
	@Test
	public void missingMp4ShowsErrorAndGoesBack() throws Exception {
		String strUrl = "http://127.0.0.1:1/records/missing.mp4";
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(65000, 100);
		// The error reports MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO as its extra, as an
		// unreachable file would.
		info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(strUrl), info);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VPMP4PlayerMainActivity.class).putExtra("URLMP4", strUrl).putExtra("URLM3U8", "");
		VPMP4PlayerMainActivity a = Robolectric.buildActivity(VPMP4PlayerMainActivity.class, intent).setup().get();
		TextView tip = (TextView) a.findViewById(R.id.tiptext2);
		assertTrue(ClassroomTest.waitFor(tip::isShown));
		assertEquals("播放失败，可能文件不存在或网络问题！", tip.getText().toString());
		// A luminance above 0.5 means the text color is light.
		assertTrue("the error text is light on the black player", Color.luminance(tip.getCurrentTextColor()) > 0.5f);
		// A real touch at the button's center only lands if the button is laid out and shown.
		ClassroomTest.tap(a.findViewById(R.id.btn_backkehounet2));
		assertTrue(a.isFinishing());
	}
}
