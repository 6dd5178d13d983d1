/*
 * Singleton that tracks recent speaker and microphone activity and switches users' status bit 1 on
 * and off. startInital registers it with SyncMgr as window-sync and message station and resets its
 * state; leaveMeeting resets it and unregisters. Broadcast message 13 and onLoginOK turn the local
 * user's status into allowSpeak or denySpeak calls on the room. setSpeakerVolume and setMICVolume
 * mark recent use, and timer 100 clears the values once 1000 ms pass without a refresh.
 */
package pelbezo.imeeting;

import java.util.List;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;

public class AudioMgr implements SyncMgr.IWindowSync, SyncMgr.IMsgStation{
	
	private static AudioMgr _instance = new AudioMgr();
	
	private int		m_SpeakerVolume;
	private int		m_MICVolume;
	private long	m_SpeakerVolumeLastNotZeroTime;
	private long	m_MICVolumeLastNotZeroTime;
	private boolean m_bRecentlySpeakerUsing;
	private boolean m_bRecentlyMICUsing;

	private AudioMgr()
	{
		myInit();
	}
	
	public static AudioMgr getInstance() {
		return _instance;
	}
	
	/**
	 * Shared by the constructor, startInital and leaveMeeting, so each meeting starts with zero
	 * values and cleared flags.
	 */
	private void myInit() {
		m_SpeakerVolume = 0;
		m_MICVolume = 0;
		m_SpeakerVolumeLastNotZeroTime = 0;
		m_MICVolumeLastNotZeroTime = 0;
		m_bRecentlySpeakerUsing = false;
		m_bRecentlyMICUsing = false;
	}
	
	public void startInital() {
		SyncMgr.getInstance().registerWindowSync(this);
		SyncMgr.getInstance().registerMsgStation(this);
		myInit();
	}
	
	public void leaveMeeting() {
		myInit();
		SyncMgr.getInstance().unRegisterMsgStation(this);
		SyncMgr.getInstance().unRegisterWindowSync(this);
	}

	@Override
	public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {
		// Only message 13 is handled; wParam carries the user ID and Obj is cast to
		// UserStatusChange.
		if (uMessage == 13)
		{
			int dwUserID = wParam;
			UserStatusMgr.UserStatusChange USC = (UserStatusMgr.UserStatusChange)Obj;
			
			// Acts only when bit 1 flips for the local user: old status 0x20 with new status 0x21
			// leads to allowSpeak, and the reverse leads to denySpeak.
			boolean bNewHasAudio = ((USC.dwStatus & 1) == 1);
			boolean bOldHasAudio = ((USC.dwOldStatus & 1) == 1);
			if (bNewHasAudio != bOldHasAudio && dwUserID == MeetingMgr.myUserID())
			{
				if (bNewHasAudio) {
					VPLog.logI("AllowSpeak");
					allowSpeak(MeetingMgr.myUserID());
				}
				else {
					VPLog.logI("DenySpeak");
					denySpeak(MeetingMgr.myUserID());
				}
			}
		}
	}
	
	public void closeAllSpeakers() {
		// Clears bit 1 for every user who has it except the local user, and also clears bit 32
		// where it is set.
		List<Integer> pArray = UserMgr.getInstance().getUsersWithStatus(1);
		for (int nIndex = 0; nIndex < pArray.size(); ++nIndex) {
			int dwUserID = pArray.get(nIndex);
			if (dwUserID != MeetingMgr.myUserID()) {
				UserStatusMgr.getInstance().disableUserStatus(dwUserID, 1);
				if (UserStatusMgr.getInstance().hasUserStatus(dwUserID, 32))
					UserStatusMgr.getInstance().disableUserStatus(dwUserID, 32);
			}
		}
	}

	@Override
	public void onSetWindowStatus(String WndName, int dwStatus) {
	}


	@Override
	public void onSetMeetingMode(byte dwMeetingMode) {
	}


	@Override
	public void onUserPrivilegeChange(int dwUserID) {
	}


	@Override
	public void onChairManChange(boolean bOldChairManIsMe) {
	}

	@Override
	public void onSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID) {
	}

	@Override
	public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID,
			int dwOldWRFPlayingUserID) {
	}

	public void onTimer(int timerID) {
		if (timerID == 100) {
			long Now = System.currentTimeMillis();
			// For example, with the last refresh at 10000 and the timer at 11000, the value resets
			// and the stamp moves to 11000. Now below the stamp covers a clock that moved
			// backwards.
			if (Now - m_SpeakerVolumeLastNotZeroTime >= 1000 || Now < m_SpeakerVolumeLastNotZeroTime) {
				m_SpeakerVolume = 0;
				m_bRecentlySpeakerUsing = false;
				m_SpeakerVolumeLastNotZeroTime = Now;
			}
			if (Now - m_MICVolumeLastNotZeroTime >= 1000 || Now < m_MICVolumeLastNotZeroTime) {
				m_MICVolume = 0;
				m_bRecentlyMICUsing = false;
				m_MICVolumeLastNotZeroTime = Now;
			}
		}
	}
	
	public void allowSpeak(int UserID) {
		MeetingMgr.getInstance().m_Room.allowSpeak(UserID);
	}
	
	public void denySpeak(int UserID) {
		MeetingMgr.getInstance().m_Room.denySpeak(UserID);
	}
	
	public void setSpeakerVolume(int SpeakerVolume)
	{
		// Only a value of 1 refreshes the flag and timestamp; any other value is stored without
		// touching them.
		if (SpeakerVolume == 1) 
		{
			m_bRecentlySpeakerUsing = true;
			m_SpeakerVolumeLastNotZeroTime = System.currentTimeMillis();
		}
		m_SpeakerVolume = SpeakerVolume;
	}
	
	public void setMICVolume(int MICVolume)
	{
		if (MICVolume == 1) 
		{
			m_bRecentlyMICUsing = true;
			m_MICVolumeLastNotZeroTime = System.currentTimeMillis();
		}
		m_MICVolume = MICVolume;
	}
	
	public int	getSpeakerVolume() {
		return m_SpeakerVolume;
	}
	
	public int	getMICVolume() {
		return m_MICVolume;
	}
	
	public boolean isRecentlySpeakerUsing() {
		return m_bRecentlySpeakerUsing;
	}
	
	public boolean isRecentlyMICUsing() {
		return m_bRecentlyMICUsing;
	}
	
	public void onLoginOK() {
		if (iMeetingApp.getInstance().isIMeetingMode()) {
			if (VPUtils.getMicPermissionResult()) {
				// 保证自己一定能发麦
				UserStatusMgr.getInstance().enableMyStatus(64);
				// A presenter also gets bit 1, which the check below turns into allowSpeak.
				if (UserMgr.getInstance().isPresenter())
					UserStatusMgr.getInstance().enableMyStatus(1);
			} else {
				UserStatusMgr.getInstance().disableMyStatus(64);
				UserStatusMgr.getInstance().disableMyStatus(1);
			}
			// Speaking needs both bit 1 and microphone permission; otherwise denySpeak is sent.
			if (UserStatusMgr.getInstance().hasUserStatus(1) && VPUtils.getMicPermissionResult())
				allowSpeak(MeetingMgr.myUserID());
			else
				denySpeak(MeetingMgr.myUserID());
		}		
	}
	
	// 动态打开或关闭麦克权
	public void onMicButtonClicked(int dwUserID)
	{
		// A user ID of 0 means the local user.
		if (dwUserID == 0) dwUserID = MeetingMgr.myUserID();

		UserMgr.UserMediaState state = UserMgr.getInstance().getAudioState(dwUserID);
		// Unknown or uninstalled audio state leaves the status unchanged.
		if (state == UserMgr.UserMediaState.STATE_UNKNOWN || state == UserMgr.UserMediaState.STATE_UNINSTALLED) return;

		if (state == UserMgr.UserMediaState.STATE_DISABLED) {
			// At 6 or more current speakers no one else is enabled; the user only sees the tip.
			if (UserMgr.getInstance().getCurrentSpeakerNum() >= 6) {
				iMeetingApp.getInstance().showAppTips("已经达到了系统最多允许的说话人数，你需要先关闭一个才能打开新的");
			} else {
				// 打麦动作需要WebUserID来统计
				UserStatusMgr.getInstance().enableUserStatus(dwUserID, 1);
				long ullWebID = UserMgr.getInstance().getWebUserIDByUserID(dwUserID);
				// Action data is recorded only for attendees with a nonzero web user ID.
				if (ullWebID != 0 && UserMgr.getInstance().isAttendee(dwUserID)) {
					MeetingMgr.getInstance().addVPActionData("vpmic", 0);
					MeetingMgr.getInstance().addVPActionDataForOther("vpmic2", 0, ullWebID);
				}
			}
		}
		else if (state == UserMgr.UserMediaState.STATE_ENABLED || state == UserMgr.UserMediaState.STATE_SOUNDING) {
			UserStatusMgr.getInstance().disableUserStatus(dwUserID, 1);
			if (UserStatusMgr.getInstance().hasUserStatus(dwUserID, 32))
				UserStatusMgr.getInstance().disableUserStatus(dwUserID, 32);
		}
	}
}
