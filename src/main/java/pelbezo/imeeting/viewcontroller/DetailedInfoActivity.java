/*
 * A phone activity for the detail screen. It registers itself in the app singleton, which the
 * controller's phone setup and exit paths rely on, and hands its root layout to a
 * DetailedController. It also forwards camera-change queries and back-key exits to that
 * controller.
 */
package pelbezo.imeeting.viewcontroller;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import pelbezo.common.BaseActivity;
import pelbezo.common.VPLog;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class DetailedInfoActivity extends BaseActivity {

	private  DetailedController m_DetatiledMgr;
	
	/**
	 * Returns false before onCreate has created the controller.
	 */
	public boolean isCameraChange() {
		if(m_DetatiledMgr != null)
			return m_DetatiledMgr.isCameraChange();
		else
			return false;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        VPLog.logI(" Start");
        // Registration must come before initOnCreate, because the phone setup paths build nothing
        // while this reference is null.
        iMeetingApp.getInstance().m_pDetailedInfoActivity = this;
        if(iMeetingApp.getInstance().isTeacherPhoneMode()){
        	setContentView(R.layout.detailedinfo);
        }else{
            setContentView(R.layout.detailedinfo);
        }
        LinearLayout layout = (LinearLayout)this.findViewById(R.id.detailed_info_layout);
        m_DetatiledMgr = new  DetailedController(this);
        m_DetatiledMgr.initOnCreate(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VPLog.logI(" Resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        VPLog.logI(" Pause");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
         // After doExit, the key is still passed to the superclass handler.
         case KeyEvent.KEYCODE_BACK:
         	m_DetatiledMgr.doExit();
         	break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
