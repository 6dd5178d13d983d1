package pelbezo.wrfplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import pelbezo.chat.ChatAdapter;
import pelbezo.common.IniReader;
import pelbezo.docview.RemoteDocument;
import pelbezo.imeeting.ClassroomTest;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.ChatInfo;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.weblogin.VPWebLoginMgr;
import stubs.web.CourseWebSite;

/** A recorded class plays through WrfPlayerMainActivity from a local file and from the web site. */
@RunWith(RobolectricTestRunner.class)
public class WrfPlayerMainActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final WrfTestFile rec = new WrfTestFile();
	private final WrfPlayerCtrlMgr ctrl = WrfPlayerCtrlMgr.getInstance();
	private CourseWebSite site;
	private ActivityController<WrfPlayerMainActivity> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
			ShadowLooper.idleMainLooper();
		}
		if (site != null) {
			site.stop();
		}
		VPWebLoginMgr.getInstance().m_IniFile = null;
		// the player keeps a refused validation till a login reads the settings again (which
		// play() skips for a file): cleared, or the player's timer stops the next case's record
		ctrl.m_strValidationURL = "";
		ctrl.m_strValidationFailedPromptMessage = "";
	}

	static boolean until(BooleanSupplier cond, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			if (cond.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	// the way LoginActivity.clickDebugWRFLoginBtn / gotoWRFPlay start the player
	private WrfPlayerMainActivity play(String strTestWrfUrl) {
		iMeetingApp.getInstance().setIsInMeeting(true);
		iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_WREPLAYER);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrfPlayerMainActivity.class);
		if (strTestWrfUrl != null) {
			intent.putExtra("TestWrfUrl", strTestWrfUrl);
		}
		// frames come at a 15 ms vsync, not at once: each layout pass of the player asks for another
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(15));
		controller = Robolectric.buildActivity(WrfPlayerMainActivity.class, intent).setup();
		return controller.get();
	}

	private RemoteDocument doc() {
		return (RemoteDocument) NetObjClientImpl.getInstance().getNetObj(rec.doc.getNetClassID().toString());
	}

	private boolean penShown() {
		return doc() != null && doc().getPage(1).getPenObj(rec.pen.m_PenObjID) != null;
	}

	private static String chatText(WrfPlayerMainActivity a) {
		ListAdapter adapter = ((ListView) a.getChatViewPager().findViewById(R.id.chatListView)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			for (ChatInfo info : ((ChatAdapter.ChatRecordObject) adapter.getItem(i)).m_ChatPDU.ChatList) {
				sb.append(info.m_content);
			}
		}
		return sb.toString();
	}

	// the URL as the site hands it over (hidden with the player's key)
	private static String encoded(String strUrl) throws Exception {
		java.lang.reflect.Method m = CourseWebSite.class.getDeclaredMethod("encode", String.class, String.class);
		m.setAccessible(true);
		return (String) m.invoke(null, "KEYGEN_KEY_PLACEHOLDER", strUrl);
	}

	private static boolean shown(WrfPlayerMainActivity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	@Test
	public void playsRecordFromLocalFile() throws Exception {
		WrfPlayerMainActivity a = play(rec.write(tmp.getRoot()).getPath());

		assertTrue(until(() -> doc() != null, 5000));
		assertTrue("the video box starts below the title bar",
				ClassroomTest.below(a.findViewById(R.id.module_videoview_box), a.findViewById(R.id.actionBarContainer)));
		assertFalse(penShown());
		assertTrue(until(this::penShown, 3000));
		assertTrue(ctrl.getCurrTime() >= WrfTestFile.PEN - WrfTestFile.START);
		assertTrue(until(() -> chatText(a).contains("同学们好"), 3000));
		assertTrue(ctrl.getCurrTime() >= WrfTestFile.CHAT - WrfTestFile.START);

		a.findViewById(R.id.wrfpausebtn).performClick();
		assertTrue(ctrl.isPause());
		long lPaused = ctrl.getCurrTime();
		until(() -> false, 300);
		assertEquals(lPaused, ctrl.getCurrTime());
		a.findViewById(R.id.wrfplaybtn).performClick();
		assertTrue(until(() -> ctrl.getCurrTime() > lPaused, 2000));
		View time = a.findViewById(R.id.curplaytimetext), pause = a.findViewById(R.id.wrfpausebtn);
		assertTrue("the time stands beside the pause button", until(() -> pause.getWidth() > 0 && time.getLeft() >= pause.getRight(), 1000));

		// seek back before the chat: the chat list is rebuilt up to the target
		assertEquals(WrfTestFile.START, ctrl.seekPosition(200));
		assertTrue(until(() -> !ctrl.isSeeking() && !chatText(a).contains("同学们好"), 5000));
		assertTrue(until(() -> shown(a, R.id.palyendview), 5000));
		assertTrue(chatText(a).contains("同学们好"));
		assertFalse(chatText(a).contains("已删除的留言"));
	}

	// phone: 关闭 takes the teacher's video down, a tap on 打开视频 brings it back (paused, since the
	// player takes the video down 3 s after its last frame)
	@Test
	public void closedVideoOpensAgainOnPhone() throws Exception {
		rec.video = true;
		WrfPlayerMainActivity a = play(rec.write(tmp.getRoot()).getPath());
		WrfVideoViewController video = a.getWrfVideoViewController();
		assertTrue(until(video::isRemoteVideoViewShowed, 15000));
		a.findViewById(R.id.wrfpausebtn).performClick();
		ClassroomTest.tap(a.findViewById(R.id.video_close_btn));
		assertFalse(video.isRemoteVideoViewShowed());
		ClassroomTest.tap(a.findViewById(R.id.button_openvideo));
		assertTrue("打开视频 takes the tap at its middle", video.isRemoteVideoViewShowed());
	}

	// the record on the site (its base URL returned)
	private String recordOnSite() throws Exception {
		File data = tmp.newFolder("web");
		new File(data, "site.ini").createNewFile();
		File records = new File(data, "records");
		records.mkdirs();
		rec.write(records);
		site = new CourseWebSite(data);
		site.start(0);
		return site.getBaseURL();
	}

	// the [WRFPlay] section for it that VPWebLoginMgr.createReplayFileParamMap leaves
	private void wrfPlay(String strKeys) throws Exception {
		File ini = tmp.newFile("replay.ini");
		OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(ini), "GB2312");
		w.write("[WRFPlay]\r\nURL=" + encoded(site.getBaseURL() + "records/class.wrf") + "\r\n" + strKeys);
		w.close();
		VPWebLoginMgr.getInstance().m_IniFile = new IniReader(ini.getPath());
	}

	@Test
	public void playsRecordFromWebSiteUpToPreview() throws Exception {
		String strSite = recordOnSite();
		wrfPlay("PreviewTime=2000\r\nPreviewEndTips=试看结束\r\nPlayReportURL=" + strSite + "playreport.action?uid=u1&file=1&pos=\r\n");

		// the preview (2000) ends at the second stroke, PEN2, read from the second 10 KB block (the
		// audio in between does not move the player's time); the first stroke stays shown till then
		WrfPlayerMainActivity a = play(null);
		assertTrue(until(this::penShown, 10000));
		assertTrue(until(() -> shown(a, R.id.palyendview) && ctrl.isStop(), 6000));
		assertEquals(site.getRequests("/playreport.action").toString(), WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PREVIEW_END, ctrl.m_maskViewType);
		List<String> reports = site.getRequests("/playreport.action");
		assertEquals(1, reports.size());
		assertTrue(reports.get(0), reports.get(0).startsWith("uid=u1&file=1&pos=2&start="));
	}

	// a refused validation stops the player with the site's own message, in the overlay and the forced dialog
	@Test
	public void refusedValidationShowsTheSiteMessage() throws Exception {
		String strSite = recordOnSite();
		site.setPlayAllowed(false, "该帐号正在其他设备上观看，本次播放已停止");
		wrfPlay("ValidationURL=" + strSite + "validation.action?uid=u1&file=1\r\nValidationTimeOut=2\r\n");
		WrfPlayerMainActivity a = play(null);
		TextView overlay = (TextView) a.findViewById(R.id.tiptext);
		assertTrue(until(() -> ctrl.m_maskViewType == WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_VALIDATION_FAILED && overlay.isShown(), 8000));
		assertEquals("该帐号正在其他设备上观看，本次播放已停止", overlay.getText().toString());
		assertEquals("该帐号正在其他设备上观看，本次播放已停止", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
