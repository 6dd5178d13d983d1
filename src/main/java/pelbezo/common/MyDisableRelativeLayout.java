/*
 * A RelativeLayout that passes its own touch events to another view when one is set.
 * setTouchEventView picks the target, and setting null restores the normal RelativeLayout
 * handling. Only touch events that reach the layout's own onTouchEvent are forwarded.
 */
package pelbezo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class MyDisableRelativeLayout extends RelativeLayout{
	
	private View m_pTouchEventView = null;//触屏事件View
	
	//-------------------------------------------------------------------------------------------
	// 重载构造函数
	//--------------------------------------------------------------------------------
	public MyDisableRelativeLayout(Context context) {
		super(context);
	}

	public MyDisableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	//--------------------------------------------------------------------------------
	
	
	//-------------------------------------------------------------------------------------------
	// 设置触屏事件最终接收
	//--------------------------------------------------------------------------------
	public void setTouchEventView(View pTouchEventView) {
		m_pTouchEventView = pTouchEventView;
		
		return;
	}
	//--------------------------------------------------------------------------------
	
	
	//-------------------------------------------------------------------------------------------
	// 基类方法Override
	//--------------------------------------------------------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent event)
    {
		boolean bRes = false;
		
		// The target's return value is ignored. Returning true claims the event, so the layout
		// keeps receiving the rest of the gesture and passes it on.
		if(null != m_pTouchEventView) {
			//执行
			m_pTouchEventView.onTouchEvent(event);
			
			bRes = true;
		}
		else {
			//缺省处理
			bRes = super.onTouchEvent(event);
		}
		return bRes;
    }
	//--------------------------------------------------------------------------------
}
