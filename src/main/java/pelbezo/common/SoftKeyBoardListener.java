/*
 * Watches an activity's decor view for global layout changes and infers whether the soft keyboard
 * is showing from how much the visible window frame's height changes between layouts. The first
 * layout only records a baseline height. Later drops of more than 200 pixels are reported as the
 * keyboard showing, and rises of more than 200 as it hiding; each report moves the baseline to the
 * new height. Callers normally use setListener, which builds the watcher and attaches the callback
 * in one step, and the layout observer keeps the watcher reachable after that call returns.
 */
package pelbezo.common;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardListener {
	private View m_rootView;
	/**
	 * Baseline visible height; zero means no layout has been measured yet.
	 */
	private int m_rootViewVisibleHeight = 0;
	private int m_softKeyboardHeight = 0;
	private OnSoftKeyBoardChangeListener m_onSoftKeyBoardChangeListener;

	public SoftKeyBoardListener(Activity activity) {
		m_rootView = activity.getWindow().getDecorView();

		m_rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						m_rootView.getWindowVisibleDisplayFrame(r);
						int visibleHeight = r.height();

						DisplayMetrics dm = new DisplayMetrics();
						int width = dm.widthPixels;
						int height = dm.heightPixels;

						if (m_rootViewVisibleHeight == 0) {
							m_rootViewVisibleHeight = visibleHeight;
							return;
						}

						if (m_rootViewVisibleHeight == visibleHeight) {
							return;
						} else {
							// Changes of 200 pixels or less fall through both tests without moving
							// the baseline, so small resizes are ignored. For example, a baseline
							// of 1800 and a new height of 1000 reports keyBoardShow(800) and makes
							// 1000 the baseline, while 1800 to 1700 changes nothing.
							if (m_rootViewVisibleHeight - visibleHeight > 200) {
								if (m_onSoftKeyBoardChangeListener != null) {
									m_onSoftKeyBoardChangeListener
											.keyBoardShow(m_rootViewVisibleHeight
													- visibleHeight);
								}
								m_softKeyboardHeight = m_rootViewVisibleHeight
										- visibleHeight;
								m_rootViewVisibleHeight = visibleHeight;
								return;
							}

							if (visibleHeight - m_rootViewVisibleHeight > 200) {
								if (m_onSoftKeyBoardChangeListener != null) {
									m_onSoftKeyBoardChangeListener
											.keyBoardHide(visibleHeight
													- m_rootViewVisibleHeight);
								}
								m_rootViewVisibleHeight = visibleHeight;
								return;
							}
						}
					}
				});
	}

	private void setOnSoftKeyBoardChangeListener(
			OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
		this.m_onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
	}

	public static void setListener(Activity activity,
			OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
		SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(
				activity);
		softKeyBoardListener
				.setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener);
	}

	public interface OnSoftKeyBoardChangeListener {
		void keyBoardHide(int height);

		void keyBoardShow(int height);
	}
}
