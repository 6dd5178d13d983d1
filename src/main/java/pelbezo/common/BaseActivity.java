package pelbezo.common;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import pelbezo.imeeting.iMeetingApp;

/**
 * Base of every screen. It keeps the list of live screens (for finishAll), tells iMeetingApp which
 * screen is in front (m_pActiveActivity, null while paused) and which one was resumed last
 * (m_pCurrentActivity), and reads the theme's close animations once.
 */
public class BaseActivity extends Activity {

	// 本界面与下一个界面的关系
	public enum ActivityReturnState {
		Normal,			// 没有进入下一个界面
		HasGoToNext,	// 已经进入下一个界面
		Leaved			// 从下一个界面返回后已离开
	}

	public static Activity s_pFirstActivity = null;
	public static int m_activityCloseEnterAnimation = 0;
	public static int m_activityCloseExitAnimation = 0;

	private static List<BaseActivity> s_activityList = new ArrayList<BaseActivity>();

	protected ActivityReturnState m_activityReturnState = ActivityReturnState.Normal;
	private boolean m_bPause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 同一进程中应用只有一个；应用换了（新进程）时重新记录
		if (s_pFirstActivity == null || s_pFirstActivity.getApplication() != getApplication()) {
			s_activityList.clear();
			s_pFirstActivity = this;
			VPUtils.setContext(getApplicationContext());
			CrashHandler.getInstance().init(getApplicationContext());
			initCloseAnimation();
		}
		s_activityList.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bPause = false;
		iMeetingApp.getInstance().m_pActiveActivity = this;
		iMeetingApp.getInstance().m_pCurrentActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_bPause = true;
		if (iMeetingApp.getInstance().m_pActiveActivity == this) {
			iMeetingApp.getInstance().m_pActiveActivity = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		s_activityList.remove(this);
		if (iMeetingApp.getInstance().m_pActiveActivity == this) {
			iMeetingApp.getInstance().m_pActiveActivity = null;
		}
		if (iMeetingApp.getInstance().m_pCurrentActivity == this) {
			iMeetingApp.getInstance().m_pCurrentActivity = null;
		}
		// 资源仍需一个活着的界面来取
		if (s_pFirstActivity == this && !s_activityList.isEmpty()) {
			s_pFirstActivity = s_activityList.get(0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (PermissionUtil.sPermissionCallBack != null) {
			PermissionUtil.PermissionCallBack callBack = PermissionUtil.sPermissionCallBack;
			PermissionUtil.sPermissionCallBack = null;
			callBack.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public boolean isPause() {
		return m_bPause;
	}

	// 结束所有界面，except除外（可为null）
	public static void finishAll(Activity except) {
		List<BaseActivity> list = new ArrayList<BaseActivity>(s_activityList);
		for (BaseActivity act : list) {
			if (act != except && !act.isFinishing()) {
				act.finish();
			}
		}
	}

	/**
	 * Pad panels opened as activities: after setContentView, the window is shown as a centred
	 * dialog of 3/4 of the screen's width and height, dimming the screen behind it.
	 */
	protected void changeDialogStyle() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = dm.widthPixels * 3 / 4;
		lp.height = dm.heightPixels * 3 / 4;
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	// 从主题中读取界面关闭动画
	private void initCloseAnimation() {
		TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
		int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
		activityStyle.recycle();

		activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[] { android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
		m_activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
		m_activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
		activityStyle.recycle();
	}
}
