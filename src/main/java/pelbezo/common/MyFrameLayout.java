/*
 * A FrameLayout that runs its touch events through a GestureDetector and forwards single taps,
 * double taps, confirmed single taps and long presses to a listener set with
 * setMyOnGestureListener. In parent-first mode, the default, the detector sees every event in
 * dispatchTouchEvent before children get it; otherwise it sees only events that reach this
 * layout's own onTouchEvent, which a child that consumes the touch never passes on.
 */
package pelbezo.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MyFrameLayout extends FrameLayout{

	private GestureDetector 				m_pGestureDetector 		= 	null;
	private SimpleOnGestureListener      	m_MyOnGestureListener 	=	null;
	
	private boolean							m_bParentFirst			=	true;

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		sharedConstructing(context);
	}
	
	public MyFrameLayout(Context context) {
		super(context);
		sharedConstructing(context);
	}

	public void setParentFirst(boolean bParentFirst)
	{
		m_bParentFirst = bParentFirst;
	}
	
    @TargetApi(8)
    private void sharedConstructing(Context context) {
        // Being clickable makes onTouchEvent return true for ACTION_DOWN, so the rest of the
        // gesture keeps arriving when parent-first mode is off.
        super.setClickable(true);

        m_pGestureDetector = new GestureDetector(null, new MyOnGestureListener());
    }
    
    public void setMyOnGestureListener(SimpleOnGestureListener listener)
    {
    	m_MyOnGestureListener = listener;
    }
    
    public void cancelGesture()
    {
        // A synthetic ACTION_CANCEL resets the detector so a pending tap or long press from the
        // current touch is dropped.
        MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(),
        		SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        m_pGestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	
    	if(m_bParentFirst)
    	{
    		m_pGestureDetector.onTouchEvent(ev);
    	}
    	
    	return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	if(!m_bParentFirst)
    	{
    		m_pGestureDetector.onTouchEvent(event);
    	}
    
        return super.onTouchEvent(event);
    }
    
    /**
     * Each callback returns false; dispatchTouchEvent and onTouchEvent ignore the detector's
     * result anyway, so consumption is decided by the normal view path alone.
     */
    class MyOnGestureListener extends SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

        	if(m_MyOnGestureListener != null)
        	{
        		m_MyOnGestureListener.onSingleTapUp(e);
        	}

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
        	if(m_MyOnGestureListener != null)
        	{
        		m_MyOnGestureListener.onDoubleTap(e);
        	}
        	
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
        	
        	if(m_MyOnGestureListener != null)
        	{
        		m_MyOnGestureListener.onSingleTapConfirmed(e);
        	}
        	
        	return false;
    	
        }
        
        @Override
        public void onLongPress(MotionEvent e) {
        	
        	if(m_MyOnGestureListener != null)
        	{
        		m_MyOnGestureListener.onLongPress(e);
        	}
        	
        }

    }
    
}
