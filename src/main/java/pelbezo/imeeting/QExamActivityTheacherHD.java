/*
 * Hosts the teacher's quick-test screen in a landscape activity: onCreate inflates the exam pager
 * layout into the fast_test_panel container and hands it to a QExamTeacherViewController, which
 * also gets a back-reference to this activity. Pressing back goes through doExit, which returns
 * control to the app's main teacher activity before closing.
 */
package pelbezo.imeeting;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import pelbezo.common.BaseActivity;
import pelbezo.common.RoundLayout;
import pelbezo.common.VPLog;
import pelbezo.imeeting.viewcontroller.QExamTeacherViewController;

public class QExamActivityTheacherHD extends BaseActivity
{
	private QExamTeacherViewController m_qexamTheacherViewController = new QExamTeacherViewController();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fast_test_teacher_hd);
        VPLog.logI("Start");

        RoundLayout fastTestPanelView = (RoundLayout) findViewById(R.id.fast_test_panel);
        // Assigned before initOnCreate, so the back-reference is already in place during the
        // controller's setup.
        m_qexamTheacherViewController.m_pExzmActivityTheacher = this;
        
		LayoutInflater inflater = this.getLayoutInflater();
		// Inflated with attachToRoot false so the panel supplies layout parameters, then attached
		// explicitly on the next line.
		View pager_EaxmTeacherView = inflater.inflate(R.layout.exampagerview, fastTestPanelView, false);
		fastTestPanelView.addView(pager_EaxmTeacherView);
		
		m_qexamTheacherViewController.initOnCreate(pager_EaxmTeacherView);

		VPLog.logI("Done");
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on every resume, but only requests sensor landscape when it is not already the
		// requested orientation.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}
	
	@Override
	public void finish()
    {
        super.finish();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			
			doExit();
			break;
			
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void doExit()
	{
		VPLog.logI("Start");

		MainActivityTeacherHD pMainActivityTeacherHD = (MainActivityTeacherHD) iMeetingApp.getInstance().m_pMainActivity;
		// When no main activity is registered, nothing happens and this screen stays open.
		if(pMainActivityTeacherHD != null)
		{
			pMainActivityTeacherHD.fromDetailedBack();
		
			finish();
	        overridePendingTransition(m_activityCloseEnterAnimation,
					m_activityCloseExitAnimation);

			VPLog.logI("Done");
		}
	}

}
