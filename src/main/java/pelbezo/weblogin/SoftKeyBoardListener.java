/*
 * Watches the activity window's visible height after each global layout pass and reports a soft
 * keyboard show or hide to one callback. The first layout pass stores the visible height as a
 * baseline. Later passes compare against that baseline, and only a change larger than 200 pixels
 * fires a callback and moves the baseline, so smaller shifts are ignored. Callers go through
 * setListener, which builds the watcher and then attaches the callback.
 */
package pelbezo.weblogin;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class SoftKeyBoardListener {

	public interface OnSoftKeyBoardChangeListener {
		public void keyBoardShow(int nHeight);

		public void keyBoardHide(int nHeight);
	}

	private View m_rootView;
	private int m_rootViewVisibleHeight = 0;// 软件盘弹起前Activity中布局总高度
	private OnSoftKeyBoardChangeListener m_onSoftKeyBoardChangeListener;

	public SoftKeyBoardListener(Activity activity) {
		m_rootView = activity.getWindow().getDecorView();
		m_rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						m_rootView.getWindowVisibleDisplayFrame(r);
						int visibleHeight = r.height();// 获取当前界面可视部分高度
						// A baseline of 0 means no layout pass has been measured yet, so the first
						// pass only records a height and never fires a callback.
						if (m_rootViewVisibleHeight == 0) {
							m_rootViewVisibleHeight = visibleHeight;
						} else if (m_rootViewVisibleHeight != visibleHeight) {
							// Example: baseline 1800 and visible 1000 give a difference of 800, so
							// keyBoardShow(800) fires and the baseline becomes 1000. A later
							// return to 1800 gives keyBoardHide(800). A drop of 150 fires nothing
							// and keeps the old baseline.
							if (m_rootViewVisibleHeight - visibleHeight > 200) {// 根据"两次高度差值"来进行高度的变化，大于200，就是变小了；否则，就是变大了。
								// 软件键盘弹起了
								if (m_onSoftKeyBoardChangeListener != null) {
									m_onSoftKeyBoardChangeListener.keyBoardShow(m_rootViewVisibleHeight - visibleHeight);
								}
								m_rootViewVisibleHeight = visibleHeight;
							} else if (visibleHeight - m_rootViewVisibleHeight > 200) {
								// 软件键盘被隐藏了
								if (m_onSoftKeyBoardChangeListener != null) {
									m_onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - m_rootViewVisibleHeight);
								}
								m_rootViewVisibleHeight = visibleHeight;
							}
						}
					}
				});
	}

	private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
		m_onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
	}

	public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
		SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
		softKeyBoardListener.setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener);
	}
}
