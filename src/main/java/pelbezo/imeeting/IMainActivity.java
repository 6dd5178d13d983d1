/*
 * Declares what the main class or replay screen offers the managers and view controllers: its page
 * views and view controllers, the login result handler, and callbacks for timers, exit, layout,
 * video and document display, desktop sharing, quizzes, votes and tests. The default methods let a
 * screen leave out features it lacks. Two pairs forward to each other, so a screen may override
 * either member of a pair and still answer both calls.
 */
package pelbezo.imeeting;

import java.util.ArrayList;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import pelbezo.common.CustomViewPager;
import pelbezo.imeeting.viewcontroller.ChatViewController;
import pelbezo.imeeting.viewcontroller.DSViewController;
import pelbezo.imeeting.viewcontroller.DocQuickViewController;
import pelbezo.imeeting.viewcontroller.DocViewController;
import pelbezo.imeeting.viewcontroller.DownToolViewController;
import pelbezo.imeeting.viewcontroller.MTabTeacherViewController;
import pelbezo.imeeting.viewcontroller.MTabViewController;
import pelbezo.imeeting.viewcontroller.TanmuViewController;
import pelbezo.imeeting.viewcontroller.VideoViewController;
import pelbezo.wrfplayer.WrfVideoViewController;

/**
 * The main screen of a class or a replay, as the managers and view controllers reach it through
 * iMeetingApp.getIMainActivity().
 */
public interface IMainActivity {

	// 视频与文档的显示方式
	public enum VideoDocShowType {
		VideoCorner,	// 视频在角落，文档为主
		VideoOnly		// 只显示视频
	}

	// tab页面的提示回调
	public interface ITabViewCallBack {
		public void clearChatTip();
		public void setChatTip();
		public void clearAskTip();
		public void setAskTip();
		public void clearHandsUpTip();
		public void setHandsUpTip();
	}

	public Activity getActivity();

	public View getChatViewPager();
	public View getAskViewPager();
	public View getUserListViewPager();
	public View getHandsUpViewPager();
	public View getDocQuickViewPager();
	public View getClassTestViewPager();
	public CustomViewPager getChatCustomViewPager();

	public ChatViewController getChatViewController();
	public DocViewController getDocViewController();
	public DSViewController getDSViewController();
	public VideoViewController getVideoViewController();
	public DownToolViewController getDownToolViewController();
	public MTabViewController getMTabViewController();
	public MTabTeacherViewController getMTabTeacherViewController();
	public DocQuickViewController getDocQuickViewController();
	public TanmuViewController getTanmuViewController();
	public WrfVideoViewController getWrfVideoViewController();

	public Handler getLoginResultHandler();

	public void onTimer(int timerID);
	public void alertWarning(String strText);
	public void kickout(int nReason);
	public void onExit();
	public void showAppTips(String strText);

	public void checkToolViews();
	public void recalcLayoutPost();
	public boolean isFullScreenMode();
	public boolean isUIInVideoMode();
	public void setVideoMode(boolean bVideoMode);
	public void setVideoDocShowMode(VideoDocShowType videoDocShowType);
	public VideoDocShowType getCurrentVideoDocShowType();
	public void onLocalVideoSizeChanged();
	public void onRemoteVideoSizeChanged();
	public void resetVideoViewSizeIfCornor();

	public void onDesktopSharePrepareOK(boolean bOK);
	public void onDesktopShareStartStop(boolean bStart);

	public void onQExamButtonClicked();
	public void onVoteButtonClicked();
	public void onCTestButtonClicked();
	public int getLastQExamTickcount();
	public int getLastTestTickcount();
	public int getLastVoteTickcount();
	public void showQExamController();
	public void closeQExamController();
	public void switchShowController(int nType);
	public void closeShowController(int nType);
	public void showVoteEditPage(int position, String strAnswerText);
	public void finishVoteEdit(int position, String strAnswerText);

	public void onButtonViewClicked();

	public void setNeedClearData(String key, Object val);
	public Object getNeedClearDataVal(String key);

	// 以下方法只有部分界面实现（回放界面没有点名、没有打开文档等），其余界面不做处理

	public default void rollcall(int nWaitTime) {
	}

	/**
	 * Does nothing unless a screen overrides it.
	 */
	public default void showOpenDocFileActivity() {
	}

	public default void onButtonViewDoubleClicked() {
	}

	/**
	 * Ignores both arguments unless overridden.
	 */
	public default void showNotify(int nType, Object objData) {
	}

	/**
	 * Returns null unless overridden, so callers must handle a screen without a video mode page.
	 */
	public default View getVideoModeViewPager() {
		return null;
	}

	public default void onSAttendeeButtonClicked() {
	}

	// 课堂界面实现onImageViewOpen(String)，回放界面实现带文件列表的形式
	public default void onImageViewOpen(String filePath) {
		// Forwards with a null list, so a screen implementing only the list form still serves
		// single-file calls.
		onImageViewOpen(filePath, null);
	}

	/**
	 * Does nothing by default; filePathList may be null when reached through the one-argument
	 * form.
	 */
	public default void onImageViewOpen(String filePath, ArrayList<String> filePathList) {
	}

	// 课堂界面实现hideAllInputs()，回放界面实现hideSoftInput()
	public default void hideAllInputs() {
		// Forwards to hideSoftInput, so a screen implementing only that one still answers this
		// call.
		hideSoftInput();
	}

	/**
	 * Does nothing unless overridden.
	 */
	public default void hideSoftInput() {
	}
}
