/*
 * Inflates the assistant action bar layout into a container view of the activity and wires its
 * back, camera and document-switch buttons to one click handler each, which dispatches on the
 * clicked view's id. What a click does depends on the activity's current mode as reported by its
 * isInMainType, isInReLoginView and isInPhotoType checks. Back leaves the meeting from main or
 * re-login mode, throttled through onExit, and leaves photo taking in photo mode. Camera and
 * document switch go to the RemoteControlPadMgr singleton, only in main mode outside the re-login
 * view.
 */
package pelbezo.assistant;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.AssistantActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.RemoteControlPadMgr;

public class AssistantActionbar {
	private AssistantActivity 				m_Activity 			= null;
	private View							m_ActionbarView		= null;
	private int								m_ContainerID		= 0;
	/**
	 * Time of the last accepted exit from VPUtils.timeGetTime(); starting at 0, the first back
	 * press goes through once the clock reads at least 1000.
	 */
	private int								m_lastBackTickcount = 0;
	
	public AssistantActionbar(AssistantActivity Activity,int ContatinerID)
	{
		m_Activity 		= Activity;
		m_ContainerID	= ContatinerID;
		initActiionbar();
	}
	
	private boolean initActiionbar()
	{
		boolean ret= false;
		LayoutInflater m_Inflater 		= m_Activity.getLayoutInflater();
		RelativeLayout actionbarContainer 	= (RelativeLayout)m_Activity.findViewById(m_ContainerID);
		// Passing the container gives the bar its layout parameters, while attachToRoot false
		// leaves the attach to the explicit addView below, after the null check.
		m_ActionbarView = m_Inflater.inflate(R.layout.assistant_actionbar_layout, actionbarContainer,false);

		
		if(actionbarContainer != null && m_ActionbarView != null)
		{
			actionbarContainer.addView(m_ActionbarView);			
			// Must follow addView: setListener finds buttons through the activity's findViewById,
			// which only reaches the bar once it is in the activity's view hierarchy.
			initListener();
			ret = true;
		}
		return ret;
	}
	
	private void initListener()
	{
		setListener(R.id.nav_back_btn);
		setListener(R.id.nav_camera_btn);
		setListener(R.id.nav_wdqh_btn);		
	}
	
	private void setListener(int R_id)
	{
		View btnView = m_Activity.findViewById(R_id);
		btnView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if(id == R.id.nav_back_btn)
				{
					if(m_Activity.isInMainType() || m_Activity.isInReLoginView())
					{
						onExit();
					}
					else if(m_Activity.isInPhotoType())
					{
						m_Activity.exitTakePhoto();
					}						
				}
				else if(id == R.id.nav_wdqh_btn)
				{
					if(m_Activity.isInMainType() && !m_Activity.isInReLoginView())
					{
						RemoteControlPadMgr.getInstance().onActionSwitchDoc();
					}
				}
				else if(id == R.id.nav_camera_btn)
				{
					if(m_Activity.isInMainType() && !m_Activity.isInReLoginView())
					{
						RemoteControlPadMgr.getInstance().takePhoto();
					}					
				}
			}
		});
	}
	
	private void onExit()
	{		
		// Ignores repeated presses less than 1000 clock units apart, e.g. last exit at 5000 and a
		// press at 5600 gives 600 and is dropped, while a press at 6000 passes.
		if(VPUtils.timeGetTime() - m_lastBackTickcount >= 1000)
		{
			m_lastBackTickcount = VPUtils.timeGetTime();
			m_Activity.exitMeeting();
		}
	}
		
	/**
	 * Returns this same instance.
	 */
	public AssistantActionbar getActionbar()
	{
		return this;		
	}
}
