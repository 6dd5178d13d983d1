/*
 * Keeps track of which users' video the WRF player should show, when each user's last frame was
 * seen, and whether a keyframe has arrived, and tells a UI Handler about changes. Sync objects
 * come in through onSyncObj and replace the raw user-list strings, the layout and the video-mode
 * flag. getVideoModeUserList reads those strings into nine position slots and leaves out users
 * flagged as having no video. On pad devices, updateUserVideoTick and checkUsersVideoTick set and
 * clear that flag. Notifications are dropped until setPostUserVideoStatusNotification supplies a
 * Handler.
 */
package pelbezo.wrfplayer;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import pelbezo.common.TfxStr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;

public class WrfVideoDecoderAndRenderHelper {
	public static int ID_TAB_VIDEOMODE          = 0x8077 ;//共享窗口(如果是DS共享)，视频模式(视频)
	
	//PAD使用了更多视频界面后,需要自定义消息发送到位于根界面的视频状态处理HANDLER
	public static int WRFMODE_ZEROVIDEO = 1;
	public static int WRFMODE_ONEVIDEO  = 2;
	public static int WRFMODE_TWOVIDEO  = 3;
	public static int WRF_USER_VIDEO_STATUS      = 1001;
	
	//DS共享视频源
	private boolean m_bSharingDS = false;
	/**
	 * User whose DS keyframe has arrived; 0 means none has arrived.
	 */
	private int m_dwDSVideoKeyframeUserID = 0 ;
	private int m_dwUserIDForDSVideo  = 0 ; //DS共享视频userid
	
	//用户视频轨迹信息结构体
	public class WrfVideoUserInfo {
		public int m_dwUserID = 0;
		public String m_strUserName = "";
		public short m_wRole = 0;
		
		public int m_dwLastPlayWRFFrameTime = 0 ;//WRF帧解码时间戳
		public boolean m_bNoticed = false ;//上次无视频时间戳已经发送消息
		/**
		 * Set by checkUsersVideoTick and cleared by updateUserVideoTick; while it is true,
		 * isUserVideoNeedShow filters this user out of getVideoModeUserList.
		 */
		public boolean m_bNoVideo = false ;
	};
	
	/**
	 * Last user seen by updateUserVideoTick in one-video mode; 0 makes the next user seen count as
	 * a change and rebuild the list.
	 */
	private int m_dwLastOneVideoUserID = 0;
	private Map<Integer, WrfVideoUserInfo> m_WrfVideoUserInfoMap = new HashMap<Integer, WrfVideoUserInfo>();
	/**
	 * Pad devices track keyframe arrival for many users here; other devices use the single
	 * m_bVideoKeyframeUserID.
	 */
	private Set<Integer> m_WrfVideoUserKeyframeArrivedSet = new TreeSet<Integer>();
	
	private String m_strSync2VideoRecv = ""; //能看到的视频用户列表,解码部分需要通过该对象获得该帧是哪个视频
	private String m_strSyncVMSync = ""; //更多视频列表对象
	private int m_nVideoModeLayout = 0; //更多视频布局对象
	
	Handler m_PostUserVideoStatusNotificationHandler = null ;

	//VIDEO相关
	private boolean m_bVideoMode = false;
	private int m_dwWRFFileMode = 0 ; //是多视频模式还是单视频,还是无视频
	
	private int m_dwUserID1For2Video = 0;
	private int m_dwUserID1ForVideoMode = 0;
	private int m_bVideoKeyframeUserID = 0 ;
	
	public WrfVideoDecoderAndRenderHelper() {
	}
	///////////////////////////////////////WRF播放控制/////////////////////////////////////////////////////////
	public void clearUsersVideoInfo(){
		//PAD使用了更多视频,这样的话就可能多视频与单视频来回切换,所以需要复位与视频帧序号相关的信息,少先重新获取关键帧
		setClearVideoKeyframe(0);
		setClearDSVideoKeyframe(0);
		
		// Zeroing this makes the next frame tick in one-video mode rewrite m_strSync2VideoRecv and
		// post a notification, even for the same user.
		m_dwLastOneVideoUserID = 0;
	}
	public void setWRFMode(int dwWRFMode) {
		m_dwWRFFileMode = dwWRFMode ;
	}
	public int getWRFMode() {
		return m_dwWRFFileMode ;
	}
	///////////////////////////////////////////每个AVItem对应的User Info部分开始////////////////////////////////////////
	public void setVideoUserInfo(int dwUserID, String strUserName, short wRole) {
		// Updates name and role in place if the user is already in the map, so tick state recorded
		// earlier by updateUserVideoTick is kept.
		WrfVideoUserInfo info = m_WrfVideoUserInfoMap.get(dwUserID);

		if (info != null) {
			info.m_strUserName = strUserName;
			info.m_wRole = wRole;
		} else {
			info = new WrfVideoUserInfo();
			info.m_dwUserID = dwUserID;
			info.m_strUserName = strUserName;
			info.m_wRole = wRole;

			m_WrfVideoUserInfoMap.put(dwUserID, info);
		}
	}
	
	//获得名称
	public String getUserNickNameByUserID(int dwUserID){
		WrfVideoUserInfo info = m_WrfVideoUserInfoMap.get(dwUserID);
		return info != null? info.m_strUserName : "" ;
	}
	
	//开关视频消息来了
	public void onVideoOpenClose(int dwUserID, boolean bOpen){
		// Only a close acts: that user's keyframe state is dropped, so isVideoKeyframeArrived
		// reports false until setVideoKeyframeArrived is called again.
		if(!bOpen){
			setClearVideoKeyframe( dwUserID);
		}
	}
	
	public void setDSUserInfo(int dwUserID, String strUserName, short wRole){
		//此处获得共享人员信息,但当PAD WRF模式下,此处是否需要屏蔽???
		m_dwUserIDForDSVideo = dwUserID;
		// A user ID of 0 means no DS sharing.
		m_bSharingDS = dwUserID != 0 ;
	}
	
	public void onDSOpenClose(int dwUserID, boolean bOpen){
		if(bOpen){
			m_bSharingDS = true;
			m_dwUserIDForDSVideo = dwUserID;
		} else {
			m_dwUserIDForDSVideo = 0 ;
			m_bSharingDS = false;
			// The ID is passed on so the DS keyframe is cleared only if it belongs to this user.
			setClearDSVideoKeyframe( dwUserID);
		}
	}

	public boolean isSharingDS(){
		return m_bSharingDS;
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	public void onSyncObj(String strSyncObjName, int dwStatus1, int dwStatus2,String strStatusEx){
		// strSyncObjName must not be null; names other than the three listed are ignored.
		if(strSyncObjName.equals("Sync2Video")){
			sync2VideoRecv(dwStatus1, strStatusEx);
		} else if(strSyncObjName.equals("VM_SYNC")){
			syncVMSync(dwStatus1, strStatusEx);
		} else if(strSyncObjName.equals("D-FBAR")){
			syncDFBar(dwStatus1);
		}
	}
	
	public void updateUserVideoTick(int dwUserID){
		// Frame-time tracking runs only on pad devices.
		if(!VPUtils.isPadDevice()){
			return ;
		}
		
		WrfVideoUserInfo info = m_WrfVideoUserInfoMap.get(dwUserID);

		if (info != null) {
			info.m_bNoticed = false ;
			info.m_dwLastPlayWRFFrameTime = VPUtils.getTickCount();
			// A notification is posted only when the user goes back from no-video to video, not on
			// every frame.
			boolean bNeedNotification = info.m_bNoVideo;
			info.m_bNoVideo = false ;
			if(bNeedNotification){
				postUserVideoStatusNotification( 0);
			}
		} else {
			info = new WrfVideoUserInfo();
			info.m_dwUserID = dwUserID;
			info.m_bNoticed = false ;
			info.m_dwLastPlayWRFFrameTime = VPUtils.getTickCount();
			info.m_bNoVideo = false ;

			m_WrfVideoUserInfoMap.put(dwUserID, info);
			// A user first seen here gets an entry with an empty name, and the UI is told (arg2 0)
			// that a new video source exists.
			postUserVideoStatusNotification( 0);
		}
		
		// In one-video mode, the user whose frames are arriving becomes the whole list: e.g. user
		// 42 sets the string to "42" and clears video mode, so getVideoModeUserList puts 42 in
		// slot 0.
		if(m_dwWRFFileMode == WRFMODE_ONEVIDEO){
			if(m_dwLastOneVideoUserID != dwUserID)
			{
				m_dwLastOneVideoUserID = dwUserID;
				
				m_strSync2VideoRecv = String.format("%d",dwUserID);
				m_bVideoMode = false ;
				postUserVideoStatusNotification( 0);
			}
		}
	}
	
	public void checkUsersVideoTick(){
		if(!VPUtils.isPadDevice()){
			return ;
		}
		
		Iterator<Map.Entry<Integer, WrfVideoUserInfo>> iter = m_WrfVideoUserInfoMap.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<Integer, WrfVideoUserInfo> entry = iter.next();

			WrfVideoUserInfo info = entry.getValue();
			// Flags each user at most once per gap: m_bNoticed stays true until
			// updateUserVideoTick sees a frame from that user again.
			if (info != null
					&& VPUtils.getTickCount() - info.m_dwLastPlayWRFFrameTime > 3000
					&& !info.m_bNoticed) {
				//3秒内没有视频,则通知有变化发生
				info.m_bNoticed = true;
				// The timestamp is reset, so the gap is measured afresh from this flag.
				info.m_dwLastPlayWRFFrameTime = VPUtils.getTickCount();
				info.m_bNoVideo = true ;
				postUserVideoStatusNotification( 0);
			}
		}
	}
	
	///////////////////////////////////////////每个AVItem对应的User Info部分结束////////////////////////////////////////
	
	public List<Integer> getVideoUserList(){
		// Zero slots are dropped while the slot order is kept, e.g. [0,7,0,5,…] becomes [7,5].
		List<Integer> videoUserList = new ArrayList<Integer>(10) ;
		List<Integer> arrVideoUserList = getVideoModeUserList();
		for(int n = 0 ; n < arrVideoUserList.size() ; n++){
			int dwUserID = (int) arrVideoUserList.get(n);
			if(dwUserID != 0){
				videoUserList.add(dwUserID);
			}
		}

		return videoUserList ;
	}
	
	public List<Integer> getVideoModeUserList()
	{
		// The result always has nine slots, and a 0 marks an empty position.
		List<Integer> arrVideoUserList = new ArrayList<Integer>(10);
		
		List<String> arrStrUserIDs = new ArrayList<String>(10);
		
		int nNum;
		
		if ( m_bVideoMode ) 
		{
			// In video mode, entries are separated by '&' and may carry an explicit position after
			// ':'.
			nNum = TfxStr.tfxSplitParm(m_strSyncVMSync,"&",arrStrUserIDs);
		} else
		{
			// In two-video mode, the string is split on ':', so each entry's position is its
			// index.
			nNum = TfxStr.tfxSplitParm(m_strSync2VideoRecv,":",arrStrUserIDs);
		}
		
		for (int i = 0; i < 9; i++) 
		{
			arrVideoUserList.add(0);
		}
		
		for (int n = 0; n < nNum; n++) 
		{
			int dwUserID = 0;
			int nPosition = 0;
			
			String strUID = arrStrUserIDs.get(n);
			
			// An empty entry leaves dwUserID at 0, so that slot is left alone.
			if (!strUID.isEmpty())
			{
				if (strUID.contains(":"))
				{
					// For an entry "7:3", field 1 gives user 7 and field 2 gives position 3, so
					// slot 3 becomes 7.
					String strPosition = TfxStr.tfxGetParm(strUID, ":", 2);
					strUID = TfxStr.tfxGetParm(strUID, ":", 1);
					nPosition = VPUtils.atouid(strPosition);
				}
				else
				{
					// Entries without ':' go into the slot matching their index.
					nPosition = n;
				}
				dwUserID = VPUtils.atouid(strUID);
			}
			
			// Users flagged m_bNoVideo are skipped and their slot stays 0; users not yet in the
			// map are shown.
			if (dwUserID != 0 && this.isUserVideoNeedShow(dwUserID)) 
			{
				arrVideoUserList.set(nPosition, dwUserID);
			}
		}
		return arrVideoUserList;
	}
	
	public boolean isVideoMode(){
		return m_bVideoMode ;
	}
	
	public int getVideoModeLayout(){
		return m_nVideoModeLayout ;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//如果是多视频,那么,获得哪个视频显示一个这个数据
	private void sync2VideoRecv(int dwStatus1, String strStatusEx){
		// The full string is stored for getVideoModeUserList; only its first field is used below.
		m_strSync2VideoRecv = strStatusEx;
		String Info = strStatusEx;
		
		VPLog.logI("GetShowVideoUserID WND_SYNC2VIDEO info = %s",Info);

		String strUID = TfxStr.tfxGetParm(Info, ":", 1);
		int dwUserID = 0;
		if (!strUID.isEmpty())
			dwUserID = VPUtils.atouid(strUID);

		// An empty or 0 first field keeps the previously shown user.
		if (dwUserID != 0) {
			m_dwUserID1For2Video = dwUserID;
		}
		
		// Sync changes post arg2 1, while frame-tick changes post 0; the Handler uses this to tell
		// the two apart.
		postUserVideoStatusNotification( 1);
	}

	//更多视频模式
	private void syncVMSync(int dwStatus1,String strStatusEx){
		m_strSyncVMSync = strStatusEx;
		// dwStatus1 is stored as the layout and returned by getVideoModeLayout.
		m_nVideoModeLayout = dwStatus1 ;
		String Info = strStatusEx;
		VPLog.logI("GetShowVideoUserID WND_VM_SYNC info = %s",Info);
		
		// Field 1 of "5:2&7:0" is "5", the user ID of the first entry.
		String strUID = TfxStr.tfxGetParm(Info, ":", 1);
		int dwUserID = 0;
		if (!strUID.isEmpty())
			dwUserID = VPUtils.atouid(strUID);

		if (dwUserID != 0) {
			m_dwUserID1ForVideoMode = dwUserID;
		}
		
		postUserVideoStatusNotification( 1);
	}

	//单视频(比如多视频变单视频,比如打开文档窗口)
	private void syncDFBar(int dwShowType){
		// Only ID_TAB_VIDEOMODE turns video mode on; any other show type switches back to the
		// two-video list.
		if (dwShowType == ID_TAB_VIDEOMODE) {
			m_bVideoMode = true ;
		} else {
			m_bVideoMode = false;
		}
		
		postUserVideoStatusNotification( 1);
	}
	
	private boolean isUserVideoNeedShow(int dwUserID)
	{
		WrfVideoUserInfo info = m_WrfVideoUserInfoMap.get(dwUserID);
		// Unknown users count as visible.
		return info == null || !info.m_bNoVideo;
	}
	
	public void setPostUserVideoStatusNotification(Handler handler){
		m_PostUserVideoStatusNotificationHandler = handler ;
	}
	
	public void postUserVideoStatusNotification(int nNeedSwitch){
		if(m_PostUserVideoStatusNotificationHandler != null){
			// what is 0, arg1 is WRF_USER_VIDEO_STATUS and arg2 is nNeedSwitch; sendMessage queues
			// the message on the Handler's thread.
			Message M = m_PostUserVideoStatusNotificationHandler.obtainMessage(0,WRF_USER_VIDEO_STATUS, nNeedSwitch);
		    m_PostUserVideoStatusNotificationHandler.sendMessage(M);
		}
	}
	
    public int getShowingVideoUserID() {
        // The user follows whichever mode is active: from VM_SYNC in video mode, otherwise from
        // Sync2Video.
        return m_bVideoMode ? m_dwUserID1ForVideoMode : m_dwUserID1For2Video;
    }

	public void setClearDSVideoKeyframe(int dwUserID) {
		// 0 clears the DS keyframe unconditionally; any other ID clears it only if it owns the
		// keyframe.
		if (dwUserID == 0 || dwUserID == m_dwDSVideoKeyframeUserID) {
			m_dwDSVideoKeyframeUserID = 0;
		}
	}

	public void setDSVideoKeyframeArrived(int dwUserID) {
		m_dwDSVideoKeyframeUserID = dwUserID;
	}

	public boolean isDSVideoKeyframeArrived(int dwUserID) {
		return dwUserID == m_dwDSVideoKeyframeUserID;
	}

    public void setClearVideoKeyframe(int dwUserID) {
    	if(!VPUtils.isPadDevice()){
    		if (dwUserID == 0 || dwUserID == m_bVideoKeyframeUserID) {
                m_bVideoKeyframeUserID = 0;
            }	
    	}else{
    		if (dwUserID == 0){
    			m_WrfVideoUserKeyframeArrivedSet.clear();
    		}else{
    			m_WrfVideoUserKeyframeArrivedSet.remove(dwUserID);
    		}
    	}   	
    }

    public void setVideoKeyframeArrived(int dwUserID) {
    	if(!VPUtils.isPadDevice()){
    		// On non-pad devices, only a keyframe from the currently shown user is recorded;
    		// keyframes from other users are ignored.
    		if (dwUserID == getShowingVideoUserID()) {
                m_bVideoKeyframeUserID = dwUserID;
            }	
    	}else{
    		// On pads, the set grows per user and shrinks only through setClearVideoKeyframe.
    		m_WrfVideoUserKeyframeArrivedSet.add(dwUserID);
    	}
    }

    public boolean isVideoKeyframeArrived(int dwUserID) {
    	if(!VPUtils.isPadDevice()){
    		return   dwUserID == m_bVideoKeyframeUserID;
    	}else{
    		return   m_WrfVideoUserKeyframeArrivedSet.contains(dwUserID);
    	}
    }
}
