/*
 * A tablet activity for the detail screen. It registers itself in the app singleton, inflates the
 * HD layout, passes its root view to a DetailedController and makes that view visible. It also
 * routes the back key to the controller's exit and keeps the screen in sensor landscape.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import pelbezo.common.BaseActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class DetailedInfoActivityHD extends BaseActivity{

    private RelativeLayout m_DetailedView = null; 
    private  DetailedController m_DetailedController;
    /**
     * Returns false until onCreate has built the controller.
     */
    public boolean isCameraChange() {
    	if(m_DetailedController != null)
    		return m_DetailedController.isCameraChange();
    	else
    		return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        iMeetingApp.getInstance().m_pDetailedInfoActivity = this;
        setContentView(R.layout.detailedinfo_hd);
        m_DetailedView = (RelativeLayout)findViewById(R.id.detailed_info);
        m_DetailedController = new DetailedController(this);
        m_DetailedController.initOnCreate(m_DetailedView);
        m_DetailedView.setVisibility(View.VISIBLE);    
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
         // After the controller handles the exit, the key event also goes to the superclass
         // handler.
         case KeyEvent.KEYCODE_BACK:
        	 m_DetailedController.doExit();
         	break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// The orientation is requested only when it differs, so a resume with landscape already
    	// set makes no new request.
    	if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
