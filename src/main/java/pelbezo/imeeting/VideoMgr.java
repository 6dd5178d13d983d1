/*
 * Tracks which user's camera video is shown and whether the local camera or a remote user fills
 * the video view. Room-wide choices arrive as synchronised window statuses through SyncMgr
 * callbacks: "D-FBAR" set to 0x8077 selects the gallery path, read from "VM_SYNC", and any other
 * value selects the single-video path, read from "Sync2Video". syncVideoSend writes the same
 * statuses back to the room. displayVideo and closeVideo open or close the room stream and switch
 * the VideoViewController views, while openSelfVideo and closeSelfVideo drive my status bit 2 and
 * video transmission. startInital must run before the callbacks can arrive and leaveMeeting undoes
 * it; onReconnect saves the local-view state that onLoginOKDelay restores.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import pelbezo.av.LocalVideoEngine;
import pelbezo.common.TfxStr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.imeeting.videomode.VideoSurfaceViewCollection;
import pelbezo.imeeting.viewcontroller.VideoViewController;
import pelbezo.mtmgr.PDU.MeetingControlCommandPDU;
import pelbezo.netobj.NetObjClientImpl;

public class VideoMgr implements SyncMgr.IWindowSync, SyncMgr.IMsgStation {
	
	/**
	 * Values of m_nShowVideoStatus; LOCAL wins over REMOTE, since displayVideo will not switch to
	 * the remote view while the local one is shown.
	 */
	public final static int SHOW_VIDEO_NONE = 0;
	public final static int SHOW_VIDEO_REMOTE = 1;
	public final static int SHOW_VIDEO_LOCAL = 2;
	
	/**
	 * A layout value splits into its high bit and its low 15 bits; the typical layouts below sit
	 * in the low part and travel as the "VM" window status.
	 */
	public final static int VM_CUSTOM_MASK = 0x8000;
	public final static int VM_TYPICAL_MASK = 0x7FFF;
	public final static int VM_TYPICAL_22TILE = 0;
	public final static int VM_TYPICAL_33TILE = 1;
	public final static int VM_TYPICAL_44TILE = 2;
	public final static int VM_TYPICAL_HKEY = 3;
	public final static int VM_TYPICAL_LKEY = 4;
	public final static int VM_TYPICAL_2B4STILE = 5;
	public final static int VM_TYPICAL_FULLSCREEN = 6;
	public final static int VM_TYPICAL_2KEY = 7;
	public final static int VM_TYPICAL_1B7STILE = 8;
	
	/**
	 * Created eagerly with the class; the private constructor leaves this as the only instance, so
	 * all state below is shared by every caller.
	 */
	private static VideoMgr _instance = new VideoMgr();
	public static VideoMgr getInstance(){ return _instance; }
	
	private int m_nShowVideoStatus = SHOW_VIDEO_NONE;	//0 none, 1 Remote, 2 Local
	/**
	 * ID whose stream the room was last asked to display, 0 for none; it can be non-zero while the
	 * local view is on screen, and hiding the local view then brings the remote view back.
	 */
	private int m_CurrentShowVideoUserID = 0;

	/**
	 * Video sizes stay 0 until setRemoteVideoSize or setLocalVideoSize reports them; the remote
	 * pair is reset to 0 on each new remote display.
	 */
	private int m_RemoteVideoWidth = 0;
	private int m_RemoteVideoHeight = 0;
	private int m_LocalVideoWidth = 0;
	private int m_LocalVideoHeight = 0;
	private int m_LocalVideoOrientation = 0;
	// local video view status saved on reconnect, restored after login
	private boolean m_bLastLocalVideoViewShowed = false;
	
	private VideoMgr() {
		myInit();
	}
	
	/** Asks the user's client to open or close its camera: the event reaches SyncMgr.onEventRecved there. */
	public void onCameraButtonClicked(int dwUserID) {
		MeetingControlCommandPDU RequestPDU = new MeetingControlCommandPDU();
		RequestPDU.dwCommand = SyncMgr.getInstance().FUNCTION_CALL_SYNCEVENT;
		RequestPDU.dwFromUserID = MeetingMgr.myUserID();
		RequestPDU.dwToUserID = dwUserID;
		// Bit 2 of the target's status marks an open camera, so the button toggles: close is
		// requested when it is set, open otherwise.
		RequestPDU.dwUserData = UserStatusMgr.getInstance().hasUserStatus(dwUserID, 2) ? SyncMgr.ID_REQ_APPLY_CLOSE_VIDEO : SyncMgr.ID_REQ_OPEN_VIDEO;
		RequestPDU.StringData = String.valueOf(MeetingMgr.myUserID());
		MeetingMgr.getInstance().m_Room.sendPDU2(RequestPDU);
	}
	
	private void myInit() {
		m_bLastLocalVideoViewShowed = false;
		m_nShowVideoStatus = SHOW_VIDEO_NONE;
		m_CurrentShowVideoUserID = 0;
		m_RemoteVideoWidth = 0;
		m_RemoteVideoHeight = 0;
		m_LocalVideoWidth = 0;
		m_LocalVideoHeight = 0;
		m_LocalVideoOrientation = 0;
	}
	
	/**
	 * Resets the call state and registers for window-status and broadcast callbacks; leaveMeeting
	 * must undo both registrations.
	 */
	public void startInital() {
		myInit();
		SyncMgr.getInstance().registerWindowSync(this);
		SyncMgr.getInstance().registerMsgStation(this);
	}
	
	public void leaveMeeting() {
		myInit();
		SyncMgr.getInstance().unRegisterMsgStation(this);
		SyncMgr.getInstance().unRegisterWindowSync(this);
	}
	
	public boolean isRemoteVideoOpen() {
		int uid = getShowVideoUserID();
		return (UserStatusMgr.getInstance().hasUserStatus(uid , 2) 
				&& UserMgr.getInstance().isUserOnline(uid));
	}
	
	public int getShowVideoStatus() {
		return m_nShowVideoStatus;
	}
	
	private void setShowVideoStatus(int nStatus) {
		int nOldStatus = m_nShowVideoStatus;
		if(nOldStatus != nStatus) {
			VPLog.logI("m_nShowVideoStatus changed from %d to %d", nOldStatus, nStatus);
		}
		m_nShowVideoStatus = nStatus;
	}
	
	@Override
	public void onBroadMessage(int uMessage, int wParam, long lParam,
			Object pDesc) {
		
		// Message 13 carries a UserStatusChange in pDesc; for example old status 3 and new status
		// 1 give (1&2)==0 and (3&2)=2, so bVideoClose is true and bVideoOpen false.
		if(uMessage == 13)
		{
			int dwUserID = wParam;
			boolean bVideoClose = false, bVideoOpen = false;

			UserStatusMgr.UserStatusChange usloc = (UserStatusMgr.UserStatusChange)pDesc;
			if((usloc.dwStatus&2)==0 && (usloc.dwOldStatus&2)>0)
				bVideoClose = true;
			if((usloc.dwStatus&2)>0)
				bVideoOpen = true;


			// Only the stream currently displayed is closed; a camera closing elsewhere needs no
			// action here.
			if (bVideoClose && dwUserID == m_CurrentShowVideoUserID) {
				closeVideo();
			}
				
			// Reopens only when the user whose camera opened is the one the room is synchronised
			// to show.
			if(MeetingMgr.getInstance().isMeetingLogined()&& bVideoOpen && dwUserID == getShowVideoUserID()){
    	    	VideoMgr.getInstance().displayVideo();
			}
		}else if(uMessage == 2){
			int dwUserID = wParam;

			if(dwUserID == m_CurrentShowVideoUserID)
				closeVideo();
		}else if(uMessage == 11){
			int dwUserID = wParam;
			short role = UserMgr.getInstance().getUserRole(dwUserID);

			// Role bit 4 makes the user the presenter of the AV engine.
			if((role & 4) == 4)
				MeetingMgr.getInstance().m_avEngine.SetPresenterID(dwUserID);
		}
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
	public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID, int dwOldWRFPlayingUserID) {
	}

	@Override
	public void onSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID) {

		// The old stream is closed unconditionally, then the newly synchronised user is shown only
		// if online with the camera open; otherwise the view stays closed.
		int dwUserID = getShowVideoUserID();

		// 直接关闭视频
		closeVideo();
		
		if (dwUserID != 0 
			&& UserStatusMgr.getInstance().hasUserStatus(dwUserID, 2)
			&& UserMgr.getInstance().isUserOnline(dwUserID)) {
			displayVideo(dwUserID);
		}
	}

	@Override
	public void onSetWindowStatus(String WndName, int dwStatus) {
		// The names are distinct, so at most one branch runs; "VM" only stores the layout and
		// triggers no redisplay.
		if(WndName.equals("Sync2Video")){
			sync2VideoRecv();
		}
		if(WndName.equals("VM_SYNC")){
			syncVideoModeRecv();
		}
		if(WndName.equals("D-FBAR")){
			syncVideoModeRecv();
		}
		if(WndName.equals("VMAX")){
			syncVideoMaxRecv();
		}
		if(WndName.equals("VM")){
			m_nVideoModeLayout = dwStatus;
		}
	}

	/**
	 * Outside the gallery path, the max-video user is applied first, and video mode is set here
	 * only if that step reports false; inside it, video mode is set and the "VM_SYNC" user is
	 * shown or the video closed.
	 */
	public void syncVideoModeRecv() {

		boolean[] bExists = new boolean[1];
		int Statues = SyncMgr.getInstance().getWindowStatus("D-FBAR",bExists) ;
		// A missing "D-FBAR" status counts as 0, i.e. the single-video path.
		if( bExists[0]==false ) Statues = 0;
		if(Statues!=0x8077){

			if(!syncVideoMaxRecv()){
				VideoMgr.getInstance().setVideoMode(getNeedMaxVideo());
			}
		}else{
			
			VideoMgr.getInstance().setVideoMode(VideoMgr.getInstance().getNeedMaxVideo());
			
			int UserID = getShowVideoUserID();
			if( UserID!=0 &&
				UserStatusMgr.getInstance().hasUserStatus(UserID, 2) &&
				UserMgr.getInstance().isUserOnline(UserID) ){
				displayVideo(UserID);
			}else{
				closeVideo();
			}

		}
	}

	/**
	 * Returns false only when there is no max-video user and "D-FBAR" is 0x8077, leaving the mode
	 * untouched for the caller; otherwise it sets video mode and shows the max user if there is
	 * one.
	 */
	public boolean syncVideoMaxRecv() {

		boolean result=true;
		int UserID = getNeedMaxVideoMaxUserID();

		if( UserID==0 ){

			boolean[] bExists = new boolean[1];
			int Statues = SyncMgr.getInstance().getWindowStatus("D-FBAR",bExists) ;
			if( bExists[0]==false ) Statues = 0;

			if(Statues!=0x8077){
				VideoMgr.getInstance().setVideoMode(VideoMgr.getInstance().getNeedMaxVideo());
			}else{
				result = false;
			}

		}else{
			
			VideoMgr.getInstance().setVideoMode(VideoMgr.getInstance().getNeedMaxVideo());

			displayVideo(UserID);
		}

		return result;
	}

	/**
	 * Reads the user named by the "VMAX" parameter, yielding 0 while desktop sharing, when the
	 * parameter is empty, or when that user is offline, is me, or local video is on screen.
	 */
	public int getNeedMaxVideoMaxUserID() {

		int result;
		if (DesktopShareMgr.getInstance().isDesktopSharing())
			result = 0;
		else {
			String strAddParam = SyncMgr.getInstance().getWindowAddParam("VMAX");
			if (strAddParam.isEmpty()) {
				result = 0;
			} else {
				result = VPUtils.atouid(strAddParam);
			}
			if (UserMgr.getInstance().isUserOnline(result) == false)
				result = 0;
			if (MeetingMgr.myUserID() == result)
				result = 0;
			if (m_nShowVideoStatus == SHOW_VIDEO_LOCAL)
				result = 0;
		}

		return result;
	}

	/**
	 * True only when the "D-FBAR" status exists and equals 0x8077.
	 */
	private boolean getNeedMaxVideoMode() {

		boolean result = false;

		boolean[] bExists = new boolean[1];
		int Statues = SyncMgr.getInstance().getWindowStatus("D-FBAR", bExists);
		if (bExists[0] == false)
			Statues = 0;

		if (Statues == 0x8077) {
			result = true;
		}

		return result;
	}

	/**
	 * True only when there is no document object, a document frame has arrived and the remote
	 * video view is showing.
	 */
	private boolean getNeedMaxNoDoc() {

		boolean result = false;

		if (!NetObjClientImpl.getInstance().m_bHaveDocObj
				&& DocManger.getInstance().getIsDocFrameReceived()) {
			
			VideoViewController pVC = iMeetingApp.getInstance()
					.getIMainActivity().getVideoViewController();

			if (pVC != null) {
				if (pVC.isRemoteVideoViewShowed()) {
					result = true;
				} else if (pVC.isLocalVideoViewShowed()) {

				}
			}
		}

		return result;
	}

	/**
	 * Always false during desktop sharing; otherwise true when a max-video user exists or "D-FBAR"
	 * selects the gallery path.
	 */
	public boolean getNeedMaxVideo() {

		boolean result = false;

		if (DesktopShareMgr.getInstance().isDesktopSharing() == false) { // 共享中不显示视频
			boolean bNeedMaxVideoMax  =  getNeedMaxVideoMaxUserID() != 0;
			boolean bNeedMaxVideoMode = getNeedMaxVideoMode();
			boolean bNeedMaxNoDoc = false;
			
			if (VPUtils.isPadDevice()) {
				result = bNeedMaxVideoMax || bNeedMaxVideoMode;
			} else {
				result = bNeedMaxVideoMax || bNeedMaxVideoMode || bNeedMaxNoDoc;
			}
		}

		return result;
	}
	
	public int getShowVideoUserID() {
		int uid = 0;

		//取得sync2video的用户id
		boolean[] bExists = new boolean[1];
		int Statues = SyncMgr.getInstance().getWindowStatus("D-FBAR",bExists) ;
		if( bExists[0]==false ) Statues = 0;
		String Info;
		String strUID;

		// The user ID is taken from the field of the synchronised parameter at index 1, splitting
		// on ":".
		if( Statues==0x8077 ){
			Info = SyncMgr.getInstance().getWindowAddParam("VM_SYNC");
			VPLog.logI("GetShowVideoUserID WND_VM_SYNC info = %s",Info);
			strUID = TfxStr.tfxGetParm(Info,":",1);
		}else{
			Info = SyncMgr.getInstance().getWindowAddParam("Sync2Video");
			VPLog.logI("GetShowVideoUserID WND_SYNC2VIDEO info = %s",Info);
			strUID = TfxStr.tfxGetParm(Info,":",1);
		}

		if( strUID.isEmpty() == false )
			uid = VPUtils.atouid(strUID);

		// An offline, non-zero ID makes a server lookup start and yields 0 for now, so callers
		// never receive an offline user; an empty parameter also yields 0.
		if(!UserMgr.getInstance().isUserOnline(uid)) { 
			if(uid!=0) {
				UserMgr.getInstance().searchUserFromServer(uid);
			}
			uid = 0;
    	}

		return uid;
	}

	/**
	 * Acts only on the single-video path; in the gallery path the "VM_SYNC" status drives display
	 * through syncVideoModeRecv instead.
	 */
	public void sync2VideoRecv() {

		boolean[] bExists = new boolean[1];
		int Statues = SyncMgr.getInstance().getWindowStatus("D-FBAR",bExists) ;
		if( bExists[0]==false ) Statues = 0;
		if(Statues!=0x8077) {

			int UserID = getShowVideoUserID();
			if( UserID!=0 &&
				UserStatusMgr.getInstance().hasUserStatus(UserID, 2) &&
				UserMgr.getInstance().isUserOnline(UserID) ){

				displayVideo(UserID);
			}else {
				closeVideo();
			}
		}

	}

	/**
	 * Publishes what this client shows, but only with sync privilege: my ID when local, the
	 * current ID when remote, 0 otherwise. For example, with local video shown, my ID 1002 and the
	 * UI in video mode, it sends "D-FBAR" 0x8077, layout 6 and "VM_SYNC" text "1002:0".
	 */
	public void syncVideoSend() {
		
		if(!PrivilegeMgr.getInstance().hasPrivilegeToSync())
			return;

		int dwUserID = 0;
		if(m_nShowVideoStatus == SHOW_VIDEO_LOCAL ||m_nShowVideoStatus == SHOW_VIDEO_REMOTE)
		{
			if(m_nShowVideoStatus==SHOW_VIDEO_LOCAL) 
				dwUserID = MeetingMgr.myUserID();
			else  
				dwUserID = m_CurrentShowVideoUserID;
		}
				
		boolean bUIInVideoMode = false;
		if(iMeetingApp.getInstance().getIMainActivity() != null)
			bUIInVideoMode = iMeetingApp.getInstance().getIMainActivity().isUIInVideoMode();
		
		if( bUIInVideoMode==false ){

			// Both "D-FBAR" and the video parameter are written together, so that readers such as
			// getShowVideoUserID pick the parameter matching the path.
			SyncMgr.getInstance().setWindowStatus("D-FBAR",0x8068);
			String strText = String.valueOf(dwUserID);
			SyncMgr.getInstance().setWindowStatusEx("Sync2Video", 1, strText);
		}
		else{
			SyncMgr.getInstance().setWindowStatus("D-FBAR",0x8077);
			SyncMgr.getInstance().setWindowStatus("VM",VM_TYPICAL_FULLSCREEN);
			String strText = String.valueOf(dwUserID);
			strText += ":";
			strText += "0";
			SyncMgr.getInstance().setWindowStatusEx("VM_SYNC", VM_TYPICAL_FULLSCREEN, strText);
		}
	}

	public void onLoginOK() {
		VPLog.logI("OnLoginOK");
		
	}

	/**
	 * Only users with role 4 restore their camera; onReconnect must have run first, since its flag
	 * decides whether anything happens, and each outcome is published again by syncVideoSend.
	 */
	public void onLoginOKDelay() {
		VPLog.logI("onLoginOKDelay");
		if(UserMgr.getInstance().userHaveRole((short) 4)) {
			if(VPUtils.getCameraPermissionResult() && m_bLastLocalVideoViewShowed) {
				openSelfVideo();
				syncVideoSend();
			}
			if(VPUtils.getCameraPermissionResult() == false && m_bLastLocalVideoViewShowed) {
				// must close video
				closeSelfVideo();
				syncVideoSend();
			}
		}
	}
	
	/**
	 * myInit clears the saved flag first, so without a main activity or view controller nothing
	 * will be restored at the next login.
	 */
	public void onReconnect() {
		myInit();
		if(iMeetingApp.getInstance().getIMainActivity() == null) {
			return;
		}
		VideoViewController pVC = iMeetingApp.getInstance().getIMainActivity().getVideoViewController();
		if(pVC != null) {
			if(pVC.isLocalVideoViewShowed()) {
				m_bLastLocalVideoViewShowed = true;
				pVC.showLocalVideoView(false);
			} else {
				m_bLastLocalVideoViewShowed = false;
			}
		}
	}
	
	/**
	 * Does nothing without a main activity or a checked camera permission. Showing swaps the
	 * remote view for the local one; hiding acts only when local video is shown and brings back
	 * the remote view if a remote user is still current.
	 */
	private void showLocalVideoView(boolean bShow) {
		
		if(iMeetingApp.getInstance().getIMainActivity() == null
				|| VPUtils.isCameraPermissionChecked() == false) {
			return;
		}
		VideoViewController pVC = iMeetingApp.getInstance().getIMainActivity().getVideoViewController();
		if(pVC != null) {
			if(bShow) {
				if(m_nShowVideoStatus != SHOW_VIDEO_LOCAL){
					pVC.showVideoView(false);
					pVC.showLocalVideoView(true);
					setShowVideoStatus(SHOW_VIDEO_LOCAL);
				}
				// Runs on every show request, even when local video was already on screen.
				iMeetingApp.getInstance().getIMainActivity().resetVideoViewSizeIfCornor();
			} else {
				if(m_nShowVideoStatus == SHOW_VIDEO_LOCAL) {
					pVC.showLocalVideoView(false);
					if(m_CurrentShowVideoUserID != 0) {
						pVC.showVideoView(true);
					}
					setShowVideoStatus(SHOW_VIDEO_NONE);
				}
			}
		}
	}
	
	/**
	 * Without a checked camera permission nothing changes: no status bit, no transmission and no
	 * view.
	 */
	public void openSelfVideo() {
		
		if(VPUtils.isCameraPermissionChecked()) {
			UserStatusMgr.getInstance().enableMyStatus(2);
			MeetingMgr.getInstance().m_avEngine.SetVideoTransmit(true);
			showLocalVideoView(true);
		}
	}
	
	public void closeSelfVideo() {
		
		// Sizes are cleared so the next camera start must report new ones through
		// setLocalVideoSize.
		m_LocalVideoWidth = 0;
		m_LocalVideoHeight = 0;
		UserStatusMgr.getInstance().disableMyStatus(2);
		MeetingMgr.getInstance().m_avEngine.SetVideoTransmit(false);
		showLocalVideoView(false);
	}	
	
	public void displayVideo() {
		
		// Uses the synchronised user, and only if online with the camera open.
		int dwUserID = getShowVideoUserID();
		if(dwUserID != 0 
				&& UserStatusMgr.getInstance().hasUserStatus(dwUserID, 2) 
				&& UserMgr.getInstance().isUserOnline(dwUserID)) {
			displayVideo(dwUserID);
		}
	}
	
	/**
	 * Needs the main activity and its view controller; otherwise neither the room nor the state
	 * changes. My own ID, or any ID while local video is shown, goes to the local-view path, and
	 * the remote stream is still opened and recorded.
	 */
	public void displayVideo(int UserID) {
		
		if(iMeetingApp.getInstance().getIMainActivity() == null) {
			return;
		}
		VideoViewController pVC = iMeetingApp.getInstance().getIMainActivity().getVideoViewController();
		if(pVC != null){
			MeetingMgr.getInstance().m_Room.displayVideo(UserID);
  		    m_CurrentShowVideoUserID = UserID;
  		    
  		    if(MeetingMgr.myUserID() != UserID && m_nShowVideoStatus != SHOW_VIDEO_LOCAL) {
  		    	
  		    	m_RemoteVideoWidth = 0;
  		    	m_RemoteVideoHeight = 0;
  		    	pVC.showVideoView(true);			
  		    	setShowVideoStatus(SHOW_VIDEO_REMOTE);
  		    } else {
  		    	showLocalVideoView(true);
  		    }
		}
	}
	
	/**
	 * The remote view is hidden in every case, but the status changes only from REMOTE, so a shown
	 * local view keeps its LOCAL status.
	 */
	public void closeVideo() {      
        
		if(iMeetingApp.getInstance().getIMainActivity() == null) {
			return;
		}
		VideoViewController pVC = iMeetingApp.getInstance().getIMainActivity().getVideoViewController();
		if(pVC != null){
			if(m_CurrentShowVideoUserID != 0){
				MeetingMgr.getInstance().m_Room.closeVideo(m_CurrentShowVideoUserID);
				m_CurrentShowVideoUserID = 0;
			}
			pVC.showVideoView(false);
			if(m_nShowVideoStatus == SHOW_VIDEO_REMOTE){
				setShowVideoStatus(SHOW_VIDEO_NONE);
			}
		}
	}
	
	public void setVideoMode(boolean bVideoMode) {
		if(iMeetingApp.getInstance().getIMainActivity() != null)
			iMeetingApp.getInstance().getIMainActivity().setVideoMode(bVideoMode);
	}
	
	/**
	 * Ignored when my camera is already open. The open is posted 500 ms later on a Handler of the
	 * calling thread's Looper, after dialogs are closed on phones, and managers or assistants then
	 * publish the new state.
	 */
	public void onRequestOpenVideo(int dwUserID,String strValue){
		int dwControlUserId=VPUtils.atouid(strValue);
		if(UserStatusMgr.getInstance().hasUserStatus(MeetingMgr.myUserID(),2))
		{														
			VPLog.logW(" dwControlUserId=%d STATUS_VIDEO",dwControlUserId);
		}
		else
		{			
			VPLog.logI(" dwControlUserId=%d Open",dwControlUserId);
			if(VPUtils.isPadDevice() == false)
				iMeetingApp.getInstance().endAllDialogs();
			
			// 延后500毫秒打开视频
			new Handler().postDelayed(new Runnable(){ 
    			public void run() { 
    				VideoMgr.getInstance().openSelfVideo();
    				if( UserMgr.getInstance().isManagerOrAssister() ){
    					VideoMgr.getInstance().syncVideoSend();
    				}					
    			} 
   			}, 500); 
			
		}
		
	}
	
	/**
	 * Like onRequestOpenVideo, but the requester ID parsed from strValue must also be a manager.
	 */
	public void onRequestOpenVideo2(int dwUserID,String strValue){
		int dwControlUserId=VPUtils.atouid(strValue);
		
		if(!UserMgr.getInstance().isManager(dwControlUserId))
		{
			VPLog.logW(" dwControlUserId=%d NOT IsManager",dwControlUserId);
		}
		else if(UserStatusMgr.getInstance().hasUserStatus(MeetingMgr.myUserID(),2))
		{														
			VPLog.logW(" dwControlUserId=%d STATUS_VIDEO",dwControlUserId);
		}
		else
		{			
			VPLog.logI(" dwControlUserId=%d Open",dwControlUserId);
			
			if(VPUtils.isPadDevice() == false)
				iMeetingApp.getInstance().endAllDialogs();
			
			// 延后500毫秒打开视频
			new Handler().postDelayed(new Runnable(){ 
    			public void run() { 

    				VideoMgr.getInstance().openSelfVideo();
    				if( UserMgr.getInstance().isManagerOrAssister() ){
    					VideoMgr.getInstance().syncVideoSend();
    				}
				} 
   			}, 500);
			
		}
	}
	
	public void onResOpenVideo(int dwUserID,String strValue){
		
	}
	
	/**
	 * Closes only when my camera is open; managers or assistants then publish the change.
	 */
	public void onRequestCloseVideo(int dwUserID,String strValue){
		
		if(UserStatusMgr.getInstance().hasUserStatus(MeetingMgr.myUserID(),2))
		{	
			VideoMgr.getInstance().closeSelfVideo();
			if(UserMgr.getInstance().isManagerOrAssister())
			{
				VideoMgr.getInstance().syncVideoSend();
			}
			
		}
	}
	
	public void setRemoteVideoSize(int iWidth, int iHeight) {
		m_RemoteVideoWidth = iWidth;
		m_RemoteVideoHeight = iHeight;
		if(iMeetingApp.getInstance().getIMainActivity() != null)
			iMeetingApp.getInstance().getIMainActivity().onRemoteVideoSizeChanged();
	}
	
	public void setLocalVideoSize(int iWidth, int iHeight) {
		m_LocalVideoWidth = iWidth;
		m_LocalVideoHeight = iHeight;
		if(iMeetingApp.getInstance().getIMainActivity() != null) {
			// Orientation is recorded only when the main activity exists; otherwise only the sizes
			// change.
			m_LocalVideoOrientation = iMeetingApp.getInstance().getMainActivity().getResources().getConfiguration().orientation;
			iMeetingApp.getInstance().getIMainActivity().onLocalVideoSizeChanged();
		}	
	}

	public int getRemoteVideoWidth() {
		return m_RemoteVideoWidth;
	}
	
	public int getRemoteVideoHeight() {
		return m_RemoteVideoHeight;
	}
	
	public int getLocalVideoWidth() {
		return m_LocalVideoWidth;
	}
	
	public int getLocalVideoHeight() {
		return m_LocalVideoHeight;
	}
	
	public int getLocalVideoOrientation() {
		return m_LocalVideoOrientation;
	}
	
	public boolean isShowLocalVideoView() {
		return (m_nShowVideoStatus == VideoMgr.SHOW_VIDEO_LOCAL);
	}

	// video mode (gallery) state
	private boolean m_bLowFlow = false;			// 省流量: others' camera video is not rendered
	private boolean m_bLowFlowCache = false;
	private boolean m_bLocalUIInVideoMode = false;	// the video list is shown
	/**
	 * Starts as the full-screen layout and follows the "VM" window status or setVideoModeLayout.
	 */
	private int m_nVideoModeLayout = VM_TYPICAL_FULLSCREEN;
	private LocalVideoEngine m_LocalVideoEngine = null;
	private VideoSurfaceViewCollection m_VideoSurfaceViewCollection = null;

	public boolean getLowFlow() {
		return m_bLowFlow;
	}

	public void setLowFlow(boolean bLowFlow) {
		m_bLowFlow = bLowFlow;
	}

	public void cacheLowFlow() {
		m_bLowFlowCache = m_bLowFlow;
	}

	public boolean isLowFlowChangedSinceCache() {
		return m_bLowFlowCache != m_bLowFlow;
	}

	public void setLocalUIInVideoMode(boolean bShow) {
		m_bLocalUIInVideoMode = bShow;
	}

	public boolean isShowVideoList() {
		return m_bLocalUIInVideoMode;
	}

	/** Online users whose camera is open (status 2), ordered by user ID. */
	public List<Integer> getVideoUserList() {
		return UserMgr.getInstance().getUsersWithStatus(2);
	}

	/** Users of the synchronised gallery: the "VM_SYNC" parameter "uid:uid:...", online ones only. */
	public List<Integer> getVideoModeUserList() {
		List<Integer> result = new ArrayList<Integer>();
		String strInfo = SyncMgr.getInstance().getWindowAddParam("VM_SYNC");
		List<String> arrUID = new ArrayList<String>();
		TfxStr.tfxSplitParm(strInfo, ":", arrUID);
		for (String strUID : arrUID) {
			int uid = VPUtils.atouid(strUID.trim());
			// ID 0, repeats and offline users are skipped, so each user appears once, at its first
			// position.
			if (uid != 0 && !result.contains(uid) && UserMgr.getInstance().isUserOnline(uid))
				result.add(uid);
		}
		return result;
	}

	public boolean isShowInVideoList(int dwUserID) {
		return getVideoUserList().contains(dwUserID);
	}

	/**
	 * Same as isShowInVideoList: true when the user's camera is open.
	 */
	public boolean inLocalVideoPos(int dwUserID) {
		return isShowInVideoList(dwUserID);
	}

	public int getVideoModeLayout() {
		return m_nVideoModeLayout;
	}

	/** Sends the layout to the room; the others take it when the "VM" status reaches them. */
	public void setVideoModeLayout(int nLayout) {
		m_nVideoModeLayout = nLayout;
		SyncMgr.getInstance().setWindowStatus("VM", nLayout);
	}

	public int getCurShowVideoUserID() {
		return m_CurrentShowVideoUserID;
	}

	/**
	 * Clears the shown user without closing the room stream or touching the views.
	 */
	public void clearShowVideoStatus() {
		m_CurrentShowVideoUserID = 0;
		setShowVideoStatus(SHOW_VIDEO_NONE);
	}

	/**
	 * Built and initialised on the first call and kept for the instance's life; leaveMeeting does
	 * not release it.
	 */
	public LocalVideoEngine getLocalVideoEngine() {
		if (m_LocalVideoEngine == null) {
			m_LocalVideoEngine = new LocalVideoEngine();
			m_LocalVideoEngine.initOnCreate();
		}
		return m_LocalVideoEngine;
	}

	public VideoSurfaceViewCollection getVideoSurfaceViewCollection() {
		if (m_VideoSurfaceViewCollection == null) {
			m_VideoSurfaceViewCollection = new VideoSurfaceViewCollection();
			m_VideoSurfaceViewCollection.initOnCreate();
		}
		return m_VideoSurfaceViewCollection;
	}

	/** After the camera starts, the local video size is handed to the UI once the first frames are in. */
	public void checkVideo2SizeDelayed() {
		// Posts to the main Looper so the UI callback runs on the UI thread one second later;
		// stored sizes are not changed.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				if (iMeetingApp.getInstance().getIMainActivity() != null)
					iMeetingApp.getInstance().getIMainActivity().onLocalVideoSizeChanged();
			}
		}, 1000);
	}
}
