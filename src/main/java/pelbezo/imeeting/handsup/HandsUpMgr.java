/*
 * Keeps the user IDs whose hand is raised, sorted by nickname, and tells the bound hands-up view
 * controller when they change. The single instance registers itself with SyncMgr as it is built,
 * and onBroadMessage is the way in: a status change moves a user in or out of the list, and a user
 * leaving is removed. The list object is made once and afterwards only cleared or refilled, so
 * whoever holds getHandsUpUsersList sees updates without asking again.
 */
package pelbezo.imeeting.handsup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.viewcontroller.HandsUpViewController;
import pelbezo.imeeting.viewcontroller.MTabTeacherViewController;

public class HandsUpMgr implements SyncMgr.IMsgStation {
	private HandsUpViewController m_pVC = null;	// 当前绑定的对象 notifyNeedsRefresh
	private MTabTeacherViewController m_MTabTeacherViewController = null; // 老师总视图

	/**
	 * Built eagerly as the class loads, so the registration with SyncMgr happens on the first use
	 * of HandsUpMgr.
	 */
	private static HandsUpMgr        _instance = new HandsUpMgr();	
	private List<Integer> m_HandsUpUsers = null;		// 当前举手用户
	
	/**
	 * Orders user IDs by the nickname UserMgr holds for them; if either user has no data the pair
	 * compares as equal (0).
	 */
	class SortComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			Integer dwUserIDLeft = (Integer) lhs;
			Integer dwUserIDRight = (Integer) rhs;
			
			UserMgr.UserInfoData InfoLeft = UserMgr.getInstance().getUserDataByID(dwUserIDLeft);
			UserMgr.UserInfoData InfoRight = UserMgr.getInstance().getUserDataByID(dwUserIDRight);
			
			int ret = 0;
			
			if(InfoLeft != null && InfoRight != null){
				String strNickNameLeft = InfoLeft.m_NickName;
				String strNickNameRight = InfoRight.m_NickName;
				
				ret = strNickNameLeft.compareTo(strNickNameRight);
			}
			
			return ret;		
		}
	}
	
	
	private HandsUpMgr() {
		myInit();
		SyncMgr.getInstance().registerMsgStation(this);
	}

	static public HandsUpMgr getInstance() {

		return HandsUpMgr._instance;
	}

	
	public void setVC(HandsUpViewController vc) {
		
		m_pVC = vc;
	}

	public void setMTabTeacherViewController(MTabTeacherViewController pViewController) {
		m_MTabTeacherViewController = pViewController;
	}


	public void myInit() {
		
		// The list object stays the same, since the hands-up adapter holds it.
		if (m_HandsUpUsers == null)
			m_HandsUpUsers = new ArrayList<Integer>();
		else
			m_HandsUpUsers.clear();
		
	}

	public void startInital() {	
	}
	/**
	 * Empties the list in place.
	 */
	public void leaveMeeting() {
		myInit();
	}

	@Override
	public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {		
		
		// Bit 0x20 is the same value 32 that handsStatChanged tests, and only a flip of it touches
		// the list; a flip of bit 0x40 or bit 1 just redraws, leaving the tip alone.
		if(uMessage == 13){				// 用户状态改变
			int dwUserID = wParam;
			UserStatusMgr.UserStatusChange USC = (UserStatusMgr.UserStatusChange) Obj;
			boolean bNewHandsUp = ((USC.dwStatus & 0x20) == 0x20) ? true : false;
			boolean bOldHandsUp = ((USC.dwOldStatus & 0x20) == 0x20) ? true : false;
			boolean bNewHasAudioDevice = ((USC.dwStatus & 0x40) == 0x40) ? true : false;
			boolean bOldHasAudioDevice = ((USC.dwOldStatus & 0x40) == 0x40) ? true : false;
			boolean bNewAudioOpened = ((USC.dwStatus & 1) == 1) ? true : false;
			boolean bOldAudioOpened = ((USC.dwOldStatus & 1) == 1) ? true : false;
			
			if (bNewHandsUp != bOldHandsUp){
				handsStatChanged(dwUserID);
			}
			
			if (bNewHasAudioDevice != bOldHasAudioDevice
				|| bNewAudioOpened != bOldAudioOpened){
				notifyNeedsRefresh(false);
			}
		}else if(uMessage == 1){
			int dwUserID = wParam;
			onUserJoin(dwUserID);
		}else if(uMessage == 3){
			int dwUserID = wParam;
			onUserLeave(dwUserID);
		}
	}

	private void onUserJoin(int dwUserID){
	}
	private void onUserLeave(int dwUserID){
		// The contains check keeps a leaving user without a raised hand from causing a redraw; a
		// real removal always changes the count, so the tip is redone.
		if(m_HandsUpUsers.contains(dwUserID)){
			deleteUserIDFromArrayList(dwUserID, this.m_HandsUpUsers);
			notifyNeedsRefresh(true);
		}
	}
	

	private void handsStatChanged(int dwUserID) {
		int nOldHandsUpNum = m_HandsUpUsers.size();
		// ID 0 means rebuild: the list is refilled with every user having status 32, then sorted.
		if(dwUserID != 0){
			if(UserStatusMgr.getInstance().hasUserStatus(dwUserID, 32))
				addUserIDToArrayList(dwUserID, m_HandsUpUsers);
			else
				deleteUserIDFromArrayList(dwUserID, m_HandsUpUsers);
		}else{
			// Refilled in place from UserMgr, so holders of the list see the new content.
			m_HandsUpUsers.clear();
			m_HandsUpUsers.addAll(UserMgr.getInstance().getUsersWithStatus(32)); 
			sortUserIDToArrayList(m_HandsUpUsers);
		}
		// The tip is redone only when the size changed, e.g. 3 raised hands becoming 4; a
		// same-size rebuild only redraws.
		notifyNeedsRefresh((m_HandsUpUsers.size() != nOldHandsUpNum) ? true : false);
	}

	private void addUserIDToArrayList(int dwUserID, List<Integer> handsUpUsersArray){
		// Appends with no duplicate check, then re-sorts the whole list to keep nickname order.
		handsUpUsersArray.add(dwUserID);
		sortUserIDToArrayList(handsUpUsersArray);
	}

	private void deleteUserIDFromArrayList(int dwUserID, List<Integer> handsUpUsersArray){
		// The cast picks List.remove(Object), so for ID 5 the value 5 is removed, not the element
		// at index 5; an absent ID leaves the list unchanged.
		handsUpUsersArray.remove((Integer)dwUserID);
	}

	@SuppressWarnings("unchecked")
	private void sortUserIDToArrayList(List<Integer> handsUpUsersArray){
		Collections.sort(handsUpUsersArray, new SortComparator());
	}

	public List<Integer> getHandsUpUsersList(){
		return m_HandsUpUsers;
	}
	
	/**
	 * Only asks UserStatusMgr to clear status 32 for the listed users; this class changes the list
	 * itself only in handsStatChanged, onUserLeave and myInit.
	 */
	public void allHandsDown(){
		UserStatusMgr.getInstance().disableUserStatusMass(m_HandsUpUsers, 32);
	}
	
	/*-- UI更新相关 --*/
	public void notifyNeedsRefresh(boolean bNumChanged){
		// With no controller bound nothing happens; when the count changed the tip is set if hands
		// remain and cleared if none do.
		if(m_pVC != null){
			m_pVC.notifyNeedsRefresh();
			if(bNumChanged){
				if (m_HandsUpUsers.isEmpty()){
					m_pVC.clearHandsUpTip();
				}else{
					m_pVC.setHandsUpTip();
				}
			}
		}
	}
}
