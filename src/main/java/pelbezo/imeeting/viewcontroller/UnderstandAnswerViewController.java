/*
 * Shows a panel with understand and not-understand buttons during a quick test and reports the
 * choice through FastTestMgr. onStartTest marks the test as running and, for users whose role has
 * bit 2 set, fades the panel in after a short delay. Either button submits answer 1 or 2, fades
 * the panel out and closes the test; onEndTest does the same without submitting. Visibility is
 * applied to the parent of the given view, and m_bHiding lets a fade-in cancel a fade-out that has
 * not finished.
 */
package pelbezo.imeeting.viewcontroller;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import pelbezo.common.VPLog;
import pelbezo.exam.FastTestMgr;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;

public class UnderstandAnswerViewController
{

	  private View m_View;
	  /**
	   * Parent of the panel view. Every fade and visibility change acts on it rather than on the
	   * panel itself.
	   */
	  private ViewGroup m_ViewBox;
	  private IMainActivity m_pIMainActivity = null;
	  /**
	   * True from the start of a fade-out until the next showLayer. The deferred hide only takes
	   * effect while it is still true.
	   */
	  private boolean m_bHiding = false;
	  
	  public  void initOnCreate(View Module_MainView)
	  {
		 m_View = Module_MainView;
		 m_ViewBox = (ViewGroup)Module_MainView.getParent();
		 m_pIMainActivity  = iMeetingApp.getInstance().getIMainActivity();
		 
		 setClickListen(R.id.button_understand,m_View);
		 setClickListen(R.id.button_notunderstand,m_View);
		 
		 // A clickable view consumes taps on the panel background.
		 m_View.setClickable(true);
	  }
	  
	  private void setClickListen(int id,View nView)
	  {
	        Button btn = (Button) nView.findViewById(id);
	        
	        btn.setOnClickListener(new View.OnClickListener()
	        {
	            
	            @Override
	            public void onClick(View v)
	            {
	                int id = v.getId();
	                switch (id)
	                {
	                    case R.id.button_understand:
	                        onBtnClickUnderstand();
	                        break;
	                    case R.id.button_notunderstand:
	                        onBtnClickNotUnderstand();
	                        break;
	                   
	                }
	                
	            }
	        });
	 }
	  
	  private void onBtnClickUnderstand()
	  {
		  // Answer code 1; onBtnClickNotUnderstand follows the same steps with code 2. The status
		  // is closed only after the submit call.
		  FastTestMgr.getInstance().submitTest(1);
		  hideLayer();
		  FastTestMgr.getInstance().setStatus(FastTestMgr.QuickTestStatus.QTS_CLOSE);
		  VPLog.logI("");
	  }
	  
	  private void onBtnClickNotUnderstand()
	  {
		  FastTestMgr.getInstance().submitTest(2);
		  hideLayer();
		  FastTestMgr.getInstance().setStatus(FastTestMgr.QuickTestStatus.QTS_CLOSE);
		  VPLog.logI("");
	  }
	  
	  public void onStartTest()
	  {
		  short wRole = UserMgr.getInstance().getUserRole( MeetingMgr.myUserID());
		  // The status is set before the delayed check, so the runnable sees a running test unless
		  // onEndTest closes it first.
		  FastTestMgr.getInstance().setStatus(FastTestMgr.QuickTestStatus.QTS_TESTING);
		  
		  // only users with role bit 2 get the answer layer
		  if( (wRole & 2) == 2)
		  	{
			  // The 50 ms delay runs on the calling thread's looper. isTesting is checked again so
			  // that a test ended in the meantime does not show the panel.
			  final Handler handler = new Handler();
		      handler.postDelayed(new Runnable()
		      {

		          @Override
		          public void run()
		          {
		        	  if(FastTestMgr.getInstance().isTesting())
		        		  showLayer();
		          }
		      }, 50);
		  	}
		  VPLog.logI("");
	  }
	  
	  /**
	   * When the panel is already hidden, only the status changes.
	   */
	  public void onEndTest()
	  {
		  hideLayer();
		  FastTestMgr.getInstance().setStatus(FastTestMgr.QuickTestStatus.QTS_CLOSE);
		  VPLog.logI("");
	  }
	  
	  private void showLayer()
	  {
		  // Does nothing if the panel is already visible and not fading out.
		  if(m_ViewBox.getVisibility() != View.VISIBLE || m_bHiding)
		  {
			  // Clearing the flag cancels the INVISIBLE step still pending from an unfinished
			  // fade-out.
			  m_bHiding = false;
			  AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
	          fadeInAnimation.setDuration(500);
	          fadeInAnimation.setFillAfter(false);
	          
	          fadeInAnimation.setAnimationListener(new Animation.AnimationListener()
	          {

	              @Override
	              public void onAnimationStart(Animation animation)
	              {

	              }

	              @Override
	              public void onAnimationRepeat(Animation animation)
	              {

	              }

	              @Override
	              public void onAnimationEnd(Animation animation)
	              {
	                  Handler handler = new Handler();
	                  handler.post(new Runnable()
	                  {

	                      @Override
	                      public void run()
	                      {
	                    	  m_ViewBox.setVisibility(View.VISIBLE);
	                      }
	                  });
	              }
	          });
	          m_ViewBox.startAnimation(fadeInAnimation);
	          // Made visible at once so the 500 ms fade-in can be seen; the end callback sets
	          // VISIBLE again through a posted runnable.
	          m_ViewBox.setVisibility(View.VISIBLE);
		  }

	  }
	  
	  /**
	   * Starts only while the parent is visible. The parent stays visible during the 500 ms fade
	   * and is set INVISIBLE afterwards on a posted runnable, unless showLayer cleared m_bHiding
	   * in between. A second call during a fade restarts the fade-out.
	   */
	  private void hideLayer()
	  {
	      if (m_ViewBox.getVisibility() == View.VISIBLE)
	      {
	          AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
	          fadeOutAnimation.setDuration(500);
	          fadeOutAnimation.setFillAfter(false);
	          
	          fadeOutAnimation.setAnimationListener(new Animation.AnimationListener()
	          {
	              @Override
	              public void onAnimationStart(Animation animation)
	              {

	              }

	              @Override
	              public void onAnimationRepeat(Animation animation)
	              {

	              }

	              @Override
	              public void onAnimationEnd(Animation animation)
	              {
	                  Handler handler = new Handler();
	                  handler.post(new Runnable()
	                  {

	                      @Override
	                      public void run()
	                      {
	                    	  if (m_bHiding)
	                    		  m_ViewBox.setVisibility(View.INVISIBLE);
	                      }
	                  });
	              }
	          });
	          // Set before the animation starts, so a showLayer call during the fade sees a hide
	          // in progress and fades back in.
	          m_bHiding = true;
	          m_ViewBox.startAnimation(fadeOutAnimation);
	      }
	  }
}
