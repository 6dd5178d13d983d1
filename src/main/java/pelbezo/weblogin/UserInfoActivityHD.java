/*
 * Pad-sized activity that shows the user-info screen. On create it registers itself on
 * iMeetingApp, inflates userinfo_hd and passes the container to a UserInfoController. The back key
 * goes to the controller's doExit, and resume forces sensor landscape.
 */
package pelbezo.weblogin;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import pelbezo.common.BaseActivity;
import pelbezo.common.VPLog;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class UserInfoActivityHD extends BaseActivity
{

	private RelativeLayout           m_UserInfoView = null;
	private UserInfoController       m_UserInfoController;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		VPLog.logI(" Start");
		iMeetingApp.getInstance().m_pUserInfoActivity = this;
		setContentView(R.layout.userinfo_hd);
		changeDialogStyle();

		m_UserInfoView = (RelativeLayout) findViewById(R.id.user_info_layout);
		m_UserInfoController = new UserInfoController(this);
		m_UserInfoController.initOnCreate(m_UserInfoView, null);
		
		m_UserInfoView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// doExit runs first, then the back key still goes on to the default handling
				// below.
				m_UserInfoController.doExit();
				break;
			}
			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The orientation is set only when it differs from sensor landscape.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

}
