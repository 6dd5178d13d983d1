/*
 * A ViewPager whose paging can be switched off, and which hands touch ownership to or from its
 * parent by gesture direction. Two independent flags, m_NoScroll and m_NoScrollTemp, each turn off
 * both touch handling and interception, so paging works only while both are clear.
 * dispatchTouchEvent runs before both handlers and tells the parent not to intercept horizontal
 * moves while leaving vertical moves to it.
 */
package pelbezo.common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	private Activity activity = null;
	private boolean m_NoScroll = false;
	private boolean m_NoScrollTemp = false;
	private float m_DownX = 0;
	private float m_DownY = 0;

	public CustomViewPager(Context context) {
		super(context);
		if(!isInEditMode()){
			// Outside edit mode the context must be an Activity, or this cast throws
			// ClassCastException.
			activity = (Activity) context;
		}

	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()){
			activity = (Activity) context;
		}

	}

	@Override
	public void scrollTo(int x, int y) {	
		super.scrollTo(x, y);
	}

	/**
	 * 屏蔽页面切换动画
	 * @param item
	 */
	@Override
	public void setCurrentItem(int item) {
		// The one-argument form always jumps without animation; the two-argument form keeps the
		// caller's choice.
		super.setCurrentItem(item, false);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false consumes nothing, so the event goes back up to the parent.
		if(m_NoScroll || m_NoScrollTemp)
			return false;
		else
			return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(m_NoScroll || m_NoScrollTemp)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			m_DownX = ev.getX();
			m_DownY = ev.getY();
			//这句话的作用 告诉父view，一旦的我的子view接到了点击事件，你就不要管了
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			//横向滑动
			if (Math.abs(ev.getX() - m_DownX) > Math.abs(ev.getY() - m_DownY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				//纵向滑动
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// Releases the parent when the gesture ends, so it can intercept the next gesture.
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setScroll(boolean bScroll)
	{
		m_NoScroll = !bScroll;
	}

	// swiping off only while a child (the video list) is being touched; setScroll's choice stays
	public void setScrollTemp(boolean bScroll)
	{
		m_NoScrollTemp = !bScroll;
	}
}
