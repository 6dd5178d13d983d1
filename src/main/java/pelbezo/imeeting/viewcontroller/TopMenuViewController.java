/*
 * Wires the top menu's five entries (roll call, meeting rate, announcement, privilege, more info)
 * to ITopMenuController callbacks, and debounces all of them with one shared timestamp.
 * initOnCreate must run before any click, since it stores the view and parent that the listeners
 * use.
 */
package pelbezo.imeeting.viewcontroller;

import android.view.View;
import android.widget.LinearLayout;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;

public class TopMenuViewController {
	/**
	 * Minimum gap, in VPUtils.getTickCount units, between two accepted menu clicks.
	 */
	private static final int MINCLICKTICK = 1000;
	private View m_View = null;
	public ITopMenuController m_pITopMenuController = null;
	/**
	 * Shared by all five menus, so an accepted click on any menu blocks every menu for the gap; it
	 * starts at 0, so the first click passes once getTickCount reaches MINCLICKTICK.
	 */
	private int m_lastClickTick = 0;
	
	public void initOnCreate(View Module_TopBar, ITopMenuController Parent_IController) {
		m_View = Module_TopBar;
		m_pITopMenuController = Parent_IController;
		
		setMenus();
	}
	
	private void setMenus() {
		LinearLayout rollcallLayout = (LinearLayout) m_View.findViewById(R.id.topmenu_rollcall_layout);
		if (rollcallLayout != null) {
			rollcallLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A click is accepted when at least MINCLICKTICK has passed since the last
					// accepted one: with m_lastClickTick at 5000, a click at 5600 gives 600 and is
					// dropped, while one at 6000 gives 1000 and is taken. The timestamp is
					// recorded even when no parent controller is set.
					if(VPUtils.getTickCount() - m_lastClickTick >= MINCLICKTICK)
					{
						m_lastClickTick = VPUtils.getTickCount();
						if (m_pITopMenuController != null) {
							m_pITopMenuController.onRollCallMenuClicked();
						}
					}
				}
			});
		}
		
		LinearLayout meetingRateLayout = (LinearLayout) m_View.findViewById(R.id.topmenu_meetingrate_layout);
		if (meetingRateLayout != null) {
			meetingRateLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(VPUtils.getTickCount() - m_lastClickTick >= MINCLICKTICK)
					{
						m_lastClickTick = VPUtils.getTickCount();
						if (m_pITopMenuController != null) {
							m_pITopMenuController.onMeetingRateMenuClicked();
						}
					}
				}
			});
		}
		
		LinearLayout announcementLayout = (LinearLayout) m_View.findViewById(R.id.topmenu_announcement_layout);
		if (announcementLayout != null) {
			announcementLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(VPUtils.getTickCount() - m_lastClickTick >= MINCLICKTICK)
					{
						m_lastClickTick = VPUtils.getTickCount();
						if (m_pITopMenuController != null) {
							m_pITopMenuController.onAnnouncementMenuClicked();
						}
					}
				}
			});
		}
		
		LinearLayout privilegeLayout = (LinearLayout) m_View.findViewById(R.id.topmenu_privilege_layout);
		if (privilegeLayout != null) {
			privilegeLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(VPUtils.getTickCount() - m_lastClickTick >= MINCLICKTICK)
					{
						m_lastClickTick = VPUtils.getTickCount();
						if (m_pITopMenuController != null) {
							m_pITopMenuController.onPrivilegeMenuClicked();
						}
					}
				}
			});
		}

		
		LinearLayout moreInfoLayout = (LinearLayout) m_View.findViewById(R.id.topmenu_moreinfo_layout);
		if (moreInfoLayout != null) {
			moreInfoLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(VPUtils.getTickCount() - m_lastClickTick >= MINCLICKTICK)
					{
						m_lastClickTick = VPUtils.getTickCount();
						if (m_pITopMenuController != null) {
							m_pITopMenuController.onMoreInfoMenuClicked();
						}
					}
				}
			});
		}
	}
	

	/**
	 * Implemented by the owner of the menu; across all five methods, at most one call happens per
	 * debounce gap.
	 */
	public interface ITopMenuController {
		public void onRollCallMenuClicked();
		public void onMeetingRateMenuClicked();
		public void onAnnouncementMenuClicked();
		public void onPrivilegeMenuClicked();
		public void onMoreInfoMenuClicked();
	}
	
}
