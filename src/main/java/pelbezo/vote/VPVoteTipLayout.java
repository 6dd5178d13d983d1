/*
 * Shows a horizontal "shake" hint: show(true) makes the layout visible, slides it out by the move
 * distance, swings it back and forth, then returns it to rest. A Timer then replays the same
 * animation once a minute. The Timer thread never touches the view itself: it posts message 1000
 * to a Handler, which starts the stored AnimatorSet. show(false) hides the layout and cancels both
 * the animation and the Timer. Call setMoveDistance before show(true), because the distance is
 * copied into the animators when they are built.
 */
package pelbezo.vote;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class VPVoteTipLayout extends LinearLayout{

	private AnimatorSet m_pAnimatorSet = null;
	private float		m_fMoveDistance = 0;
	private long		m_nAnimationDuration = 500;
	private Timer		m_pTimer = null;
	/**
	 * Created in init with no Looper argument, so it runs on the looper of the thread that built
	 * the view; this is how the Timer thread gets work onto that thread.
	 */
	private Handler     m_pHandler = null;

	public VPVoteTipLayout(Context context) {
		super(context);
		init(context);
	}
	public VPVoteTipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public VPVoteTipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){

		m_pHandler = new Handler(){

           @Override
           public void handleMessage(Message msg) {
               switch(msg.what){
                   case 1000:

                   	// Only replays while still visible and while a set exists; after show(false)
                   	// the set is null, so a late timer message does nothing.
                   	if(m_pAnimatorSet != null && getVisibility() == VISIBLE)
                	{
                		m_pAnimatorSet.start();
                	}
                       break;

               }
           }

       }; 

	}

	/**
	 * Takes effect only at the next show(true), since running animators already hold the old
	 * value.
	 */
	public void setMoveDistance(float fMoveDistance){
		m_fMoveDistance = fMoveDistance;
	}
	
	/**
	 * Calling show(true) again cancels and rebuilds everything, so repeated calls never stack
	 * animations or timers.
	 */
	public void show(boolean bShow){

		if(bShow) {
			//先清除动画，再做显示
			if(m_pAnimatorSet != null){
				m_pAnimatorSet.cancel();
				m_pAnimatorSet = null;
			}

			setVisibility(VISIBLE);
			
			ObjectAnimator MoveAnimator1 = ObjectAnimator.ofFloat(this, "translationX", 0,
	                m_fMoveDistance);  
			MoveAnimator1.setInterpolator(new LinearInterpolator());  
			MoveAnimator1.setDuration(m_nAnimationDuration / 2); 

	        ObjectAnimator MoveAnimator2 = ObjectAnimator.ofFloat(this,
	                "translationX", m_fMoveDistance, 0, m_fMoveDistance); 
	        MoveAnimator2.setDuration(m_nAnimationDuration); 
	        MoveAnimator2.setRepeatCount(2);

	        ObjectAnimator MoveAnimator3 = ObjectAnimator.ofFloat(this, "translationX", m_fMoveDistance,
	                0);  
	        MoveAnimator3.setInterpolator(new LinearInterpolator());  
	        MoveAnimator3.setDuration(m_nAnimationDuration / 2); 

	        m_pAnimatorSet = new AnimatorSet();  
	        // The resulting order is MoveAnimator1, then MoveAnimator2, then MoveAnimator3.
	        m_pAnimatorSet.play(MoveAnimator2).before(MoveAnimator3).after(MoveAnimator1); 

	        //只需调用start() 即可开始动画  
	        m_pAnimatorSet.start(); 		

			//设置定时器，每分钟动画一次
			if(m_pTimer != null) {
				m_pTimer.cancel();
				m_pTimer = null;
			}
			m_pTimer = new Timer();
			m_pTimer.schedule(new TimerTask(){
	    		public void run(){
		       		if(m_pHandler != null)
					{    
					     Message message = new Message();
					     message.what = 1000;
					     m_pHandler.sendMessage(message);
					}   

	    		}
			}, 60000, 60000);
		}
		else{
			// INVISIBLE rather than GONE, so the layout keeps its space.
			setVisibility(INVISIBLE);

			if(m_pAnimatorSet != null) {
				m_pAnimatorSet.cancel();
				m_pAnimatorSet = null;
			}
			if(m_pTimer != null) {
				m_pTimer.cancel();
				m_pTimer = null;
			}
		}

	}
}
