/*
 * Mirrors the meeting room's named sync objects, which hold window status values, in a local map,
 * sends local status changes to the room as control-info PDUs, and turns incoming sync PDUs into
 * listener callbacks. The single instance is built during class initialisation, and its
 * constructor registers an Android Handler with MeetingMgr's room sink. startInital asks the room
 * for a full snapshot. recvSyncObject either applies snapshot pages or applies incremental updates
 * to m_SyncObjMap, then routes each name through onSetWindowStatus to the IWindowSync listeners. A
 * complete server snapshot ends in recvSyncObjComplete, which fills in defaults and posts the
 * connect-ok message; leaveMeeting clears the map.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pelbezo.chat.ChatMgr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.ControlInfo;
import pelbezo.mtmgr.PDU.MeetingControlCommandPDU;
import pelbezo.mtmgr.PDU.MeetingControlInfoPDU;
import pelbezo.mtmgr.Room;

public class SyncMgr {
	/**
	 * Sync object names act as keys of m_SyncObjMap and are matched by exact string comparison in
	 * onSetWindowStatus.
	 */
	public static final String WND_VM = "VM";
	public static final String WND_D_DOC = "D-DOC";
	public static final String WND_D_FBAR = "D-FBAR";
	public static final String WND_DESKSHARE_SYNC = "DSS";	
	public static final String WND_INITIAL_MEMBER_PRIV = "IMP2";
	public static final String WND_ALLOW_HANDSUP = "AHU";
	/**
	 * Both formats take one integer; recvSyncObjComplete passes MeetingMgr.myWebUserID(), so user
	 * 42 gives the key "DPCHAT_42".
	 */
	public static final String WND_DENY_PRIVCHAT_FORMAT = "DRCHAT_%d";
	public static final String WND_DENY_PUBCHAT_FORMAT = "DPCHAT_%d";
	public static final String WND_ROBOT = "ROBOT";
	public static final String WND_SYNC_LOCK_WND = "LOCK_WND";
	public static final String WND_SYNC2VIDEO = "Sync2Video";
	public static final String WND_VIDEO_MAX = "VMAX";
	public static final String WND_ALLOW_REQUEST_PRIV = "ARP";
	public static final String WND_ALLOW_ASK_QUESTION = "AAQ";
	public static final String WND_DECLARETEXT = "DeclareText";
	public static final String WND_CHAT_CAP = "CHAT_CAP";
	public static final String WND_CHAT_PAD = "CHAT_PAD";
	public static final String WND_VM_SYNC = "VM_SYNC";

	
	/**
	 * Integer codes that listeners receive as uMessage from broadMessage; broadMessage forwards
	 * whatever value its caller passes without checking it against these.
	 */
	public static final int BWM_ADDUSER = 1;
	public static final int BWM_DELETEUSER = 2;
	public static final int BWM_AFTERDELETEUSER = 3;
	public static final int BWM_USERLEAVEAWHILE = 4;
	public static final int BWM_RECONNECT = 5;
	public static final int BWM_DATACHANNELOK = 6;
	public static final int BWM_WINDOW_SYNC = 7;
	public static final int BWM_UPDATE_USER_COMPUTER_STATUS = 8;
	public static final int BWM_INVALIDATE_QUICKSTARTVIEW = 9;
	public static final int BWM_VOTE_UPATED = 10;
	public static final int BWM_USER_ROLE_CHANGE = 11;
	public static final int BWM_Meeting_Mode_Change = 12;
	public static final int BWM_USER_STATUS = 13;
	public static final int BWM_SPEAKER_VOLUME = 14;
	public static final int BWM_MIC_VOLUME = 15;
	public static final int BWM_VIDEO_PNP = 16;
	public static final int BWM_VIDEO_RESET = 17;
	public static final int BWM_CHECK_WRF_PLAY = 18;
	public static final int BWM_MODULE_DLG_POPED = 19;
	public static final int BWM_TANMU_SHOWSTATUS = 20;
	public static final int BWM_ASKQUES_ANSWERING    = 21;// 答疑发言
	
	public static final int BWM_CLASSTEST_SETSTATUS = 101;
	public static final int BWM_CLASSTEST_ADDUSERANSWER = 102;
	public static final int BWM_CLASSTEST_ADDQUESTION = 103;
	public static final int BWM_CLASSTEST_CLEAN = 104;
	public static final int BWM_CLASSTEST_DELETE = 105;
	public static final int BWM_CLASSTEST_CLEAN_ANS = 106;
	
	public static final int BWM_GET_CHAT_IMG = 107;	// 收到图片聊天内容
	public static final int BWM_GET_CHAT_VMG = 108;	// 收到语音聊天内容
	public static final int BWM_GET_CHAT_FILTER = 109;	// 收到屏蔽聊天内容
	
	public static final int BWM_WRF_SEEK = 110;		// WRF播放，拖动到了某个位置
	public static final int BWM_WRF_STOP = 111;		// WRF播放，被手动暂停
	public static final int BWM_WRF_BACKGROUND = 112;	// WRF播放，当前界面切到了后台

	public static final int BWM_CHAT_VOICEEND = 113;	// 接收到了对方的语音
	
	public static final int BWM_DOCVIEW_SWITCH = 301; //文档视窗切换广播
	
	/*
	 * 网络硬盘消息
	 */
	public static final int ID_NETDISK = 33074;

	// 请求开启视频
    public static final int ID_REQ_OPEN_VIDEO	= 10055;	
    
    // 请求开启视频（回调方式）
    public static final int ID_REQ_APPLY_OPEN_VIDEO = 10047;
    
    // 请求关闭视频（回调方式）
    public static final int ID_REQ_APPLY_CLOSE_VIDEO= 10099;
    
    // 对请求开启视频的应答
    public static final int ID_RES_APPLY_OPEN_VIDEO = 10058;
	
	/**
	 * Values for MeetingControlInfoPDU.dwCommand: this class sends 1, 4 and 6 and handles 3, 5 and
	 * 7 on receipt. They are final with constant initialisers, so they count as constants and can
	 * serve as case labels in recvSyncObject; dropping final would stop that switch from
	 * compiling.
	 */
	public final byte FUNCTION_GET_SYNCOBJECT	= 1;
	public final byte FUNCTION_SET_SYNCOBJECT = 2;
	public final byte FUNCTION_SEND_SYNCOBJECT = 3;	
	public final byte FUNCTION_SET_SYNCOBJECT_STATUS	= 4;
	public final byte FUNCTION_SEND_SYNCOBJECT_STATUS = 5;	
	public final byte FUNCTION_SET_SYNCOBJECT_STATUSEX	= 6;
	public final byte FUNCTION_SEND_SYNCOBJECT_STATUSEX = 7;	
	public final byte FUNCTION_CALL_SYNCEVENT = 8;	
	
	/**
	 * Created in the constructor with new Handler(), which binds to the Looper of the thread that
	 * first touches this class, so that thread must already have a Looper.
	 */
	public Handler m_ReceivePDUHandler;
	
	
	/**
	 * Eager creation means the first use of SyncMgr also runs registerPDUReceiver, so MeetingMgr's
	 * room sink must exist by then.
	 */
	private static SyncMgr _instance = new SyncMgr(); 
	/**
	 * Stamped with SystemClock.elapsedRealtime() when the snapshot is requested; reset to 0 when
	 * any sync object PDU arrives and on leaveMeeting.
	 */
	private long m_dwLastReqSyncTime;
	/**
	 * Window-status listeners, called in registration order.
	 */
	private List<IWindowSync> m_EventStations = new ArrayList<IWindowSync>();
	private List<IMsgStation> m_MsgStationEvent = new ArrayList<SyncMgr.IMsgStation>();
	
	/**
	 * Another instance of an already registered class only produces a warning and is still added;
	 * the same instance is never added twice, because contains() compares with equals.
	 */
	public void registerWindowSync(IWindowSync pInterface) {
		String strClassName = pInterface.getClass().toString();
		
		for (int nIndex = 0;nIndex < m_EventStations.size();++nIndex) {
			IWindowSync pOldInterface = m_EventStations.get(nIndex);
			if (pOldInterface != null) {
				String strOldClassName = pOldInterface.getClass().toString();
				if (strClassName.equals(strOldClassName)) {
					VPLog.logW("registerWindowSync Duplicated："+strClassName);
				}
			}
			
		}
		
		if(!m_EventStations.contains(pInterface))
			m_EventStations.add(pInterface);
	}
	
	public void unRegisterWindowSync(IWindowSync pInterface) {
		m_EventStations.remove(pInterface);
	}
	
	/**
	 * This class calls only onSetWindowStatus from its own receive path; the other callbacks run
	 * only when a caller uses the matching public fireOn method.
	 */
	public interface IWindowSync {
		void onSetWindowStatus(String WndName, int dwStatus);
		void onSetMeetingMode(byte dwMeetingMode);
		void onUserPrivilegeChange(int dwUserID);
		void onChairManChange(boolean bOldChairManIsMe);
		void onSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID);
		void onWRFPlayingUserIDChange(int dwWRFPlayingUserID, int dwOldWRFPlayingUserID);
	};
	
	/**
	 * The stored ControlInfo objects can be the very objects decoded from incoming PDUs, or the
	 * ones placed into outgoing PDUs by the set methods.
	 */
	private Map<String, ControlInfo> m_SyncObjMap = new HashMap<String, ControlInfo>();
	
	private SyncMgr() {
		registerPDUReceiver();
	}
	
	/**
	 * Same rules as registerWindowSync: a second instance of the same class gets a warning but is
	 * still added, and an instance already present is not duplicated.
	 */
	public void registerMsgStation(IMsgStation pInterface) {
		String strClassName = pInterface.getClass().toString();
		
		for (int nIndex = 0;nIndex < m_MsgStationEvent.size();++nIndex) {
			IMsgStation pOldInterface = m_MsgStationEvent.get(nIndex);
			if (pOldInterface != null) {
				String strOldClassName = pOldInterface.getClass().toString();
				if (strClassName.equals(strOldClassName)) {
					VPLog.logW("registerMsgStation Duplicated："+strClassName);
				}
			}
		}
		if(!m_MsgStationEvent.contains(pInterface))
			m_MsgStationEvent.add(pInterface);
	}
	
	public void unRegisterMsgStation(IMsgStation pInterface) {
		m_MsgStationEvent.remove(pInterface);
	}
	
	/**
	 * Calls each listener synchronously on the caller's thread. The list size is re-read on every
	 * pass, so a listener added during a callback is reached in the same broadcast.
	 */
	public void broadMessage(int uMessage, int wParam, long lParam, Object Obj) {
		for (int nIndex = 0;nIndex < m_MsgStationEvent.size(); ++nIndex) {
			IMsgStation pInterface = m_MsgStationEvent.get(nIndex);
			if (pInterface != null)
				pInterface.onBroadMessage(uMessage, wParam, lParam, Obj);
		}
	}
	
	public interface IMsgStation {
		void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj);
	};
	
	/**
	 * Updates the local entry before sending, so getWindowStatus and getWindowAddParam show the
	 * new value at once, without waiting for an echo from the room. The map entry itself goes into
	 * the PDU, and the method always returns 0.
	 */
	public int setWindowStatusEx(String strWndName, int dwStatus, String strStringData) {
		ControlInfo info = null;
		if(m_SyncObjMap.containsKey(strWndName)) {
			info  = m_SyncObjMap.get(strWndName);
			info.dwUserData1 = dwStatus;
			info.StringData = strStringData;
		}
		else {
			info = new ControlInfo();
			info.Name = strWndName;
			info.dwUserData1 = dwStatus;
			info.StringData = strStringData;
			m_SyncObjMap.put(info.Name, info);
		}
		// A single-entry page: position 0, one item, total 1.
		MeetingControlInfoPDU RequestPDU = new MeetingControlInfoPDU();
		RequestPDU.dwCommand = FUNCTION_SET_SYNCOBJECT_STATUSEX;
		RequestPDU.dwPos = 0;
		RequestPDU.dwTimeStamp = 0;
		RequestPDU.dwCurrentNum = 1;
		RequestPDU.dwTotal = 1;
		RequestPDU.dwFromUser = MeetingMgr.myUserID();
		RequestPDU.SyncList.add(info);
		
		MeetingMgr.getInstance().m_Room.sendPDU2(RequestPDU);		
		
		return 0;
	}
	
	/**
	 * Works like setWindowStatusEx but leaves StringData untouched; an existing entry keeps its
	 * string, and a new entry has whatever ControlInfo holds by default.
	 */
	public int setWindowStatus(String strWndName, int dwStatus) {
		ControlInfo info = null;
		if(m_SyncObjMap.containsKey(strWndName)) {
			info  = m_SyncObjMap.get(strWndName);
			info.dwUserData1 = dwStatus;
		}
		else {
			info = new ControlInfo();
			info.Name = strWndName;
			info.dwUserData1 = dwStatus;
			m_SyncObjMap.put(info.Name, info);
		}
		
		MeetingControlInfoPDU RequestPDU = new MeetingControlInfoPDU();
		RequestPDU.dwCommand = FUNCTION_SET_SYNCOBJECT_STATUS;
		RequestPDU.dwPos = 0;
		RequestPDU.dwTimeStamp = 0;
		RequestPDU.dwCurrentNum = 1;
		RequestPDU.dwTotal = 1;
		RequestPDU.dwFromUser = MeetingMgr.myUserID();
		RequestPDU.SyncList.add(info);
		
		MeetingMgr.getInstance().m_Room.sendPDU2(RequestPDU);
		
		return 0;
	}
	
	/**
	 * bExists must have at least one slot; it is reset to false before the lookup. For a missing
	 * "AHU" the method returns 1000 and bExists[0] stays false; a stored status of 7 returns 7
	 * with bExists[0] true.
	 */
	public int  getWindowStatus(String strWndName, boolean[] bExists) {
		bExists[0] = false;
		int Status = 1000;
		if(!m_SyncObjMap.containsKey(strWndName)) {
			Status = 1000;
		}
		else {
			ControlInfo info  = m_SyncObjMap.get(strWndName);
			bExists[0] = true;
			Status = info.dwUserData1;
		}
		return Status;
	}
	
	/**
	 * Returns an empty string for an unknown name; for a known name it returns the stored
	 * StringData as is.
	 */
	public String  getWindowAddParam(String strWndName) {
		if(!m_SyncObjMap.containsKey(strWndName)) {
			return "";
		}
		else {
			ControlInfo info  = m_SyncObjMap.get(strWndName);
			return info.StringData;
		}
	}
	
	/**
	 * Like the other fireOn methods, skips null entries and calls listeners in list order.
	 */
	public void fireOnSetWindowStatus(String WndName, int dwStatus) {
		for (int nIndex = 0;nIndex < m_EventStations.size(); ++nIndex) {
			IWindowSync pInterface = m_EventStations.get(nIndex);
			if (pInterface != null)
				pInterface.onSetWindowStatus(WndName, dwStatus);
		}
	}
	
	public void fireOnSetMeetingMode(byte dwMeetingMode) {
		for (int nIndex = 0;nIndex < m_EventStations.size(); ++nIndex) {
			IWindowSync pInterface = m_EventStations.get(nIndex);
			if (pInterface != null)
				pInterface.onSetMeetingMode(dwMeetingMode);
		}
	}
	
	public void fireOnUserPrivilegeChange(int dwUserID) {
		for (int nIndex = 0;nIndex < m_EventStations.size(); ++nIndex) {
			IWindowSync pInterface = m_EventStations.get(nIndex);
			if (pInterface != null)
				pInterface.onUserPrivilegeChange(dwUserID);
		}
	}
	
	public void fireOnChairManChange(boolean bOldChairManIsMe) {
		for (int nIndex = 0;nIndex < m_EventStations.size(); ++nIndex) {
			IWindowSync pInterface = m_EventStations.get(nIndex);
			if (pInterface != null)
				pInterface.onChairManChange(bOldChairManIsMe);
		}
	}
	
	public void fireOnSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID) {
		for (int nIndex = 0;nIndex < m_EventStations.size(); ++nIndex) {
			IWindowSync pInterface = m_EventStations.get(nIndex);
			if (pInterface != null)
				pInterface.onSyncUserIDChange(dwSyncUserID, dwOldSyncUserID);
		}
	}
	
	public void fireOnWRFPlayingUserIDChange(int dwWRFPlayingUserID, int dwOldWRFPlayingUserID) {
		for (int nIndex = 0;nIndex < m_EventStations.size(); ++nIndex) {
			IWindowSync pInterface = m_EventStations.get(nIndex);
			if (pInterface != null)
				pInterface.onWRFPlayingUserIDChange(dwWRFPlayingUserID, dwOldWRFPlayingUserID);
		}
	}
	
	/**
	 * Both sync commands share one handler, which picks the path from msg.what. msg.obj is cast
	 * before the switch, so any message posted here must carry a ByteBuffer or null.
	 */
	private void registerPDUReceiver() {
		m_ReceivePDUHandler = 	new Handler() {
			@Override
            public void handleMessage(Message msg) {
                ByteBuffer Received = (ByteBuffer)msg.obj;
                switch (msg.what) {
                case CMD_PDU_Value.CMD_Notify_SyncObjectByCMD:
                	onNotifySyncObject(Received);
                	break;
                case CMD_PDU_Value.CMD_Notify_SyncControlByCMD:
                	onNotifySyncControl(Received);
                	break;
                default:
                    VPLog.logW( "Unknown Message " + msg.what + " " + msg.arg1 + " " + msg.arg2 );    
                }
            }
	    };
	    MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_SyncObjectByCMD, m_ReceivePDUHandler);
	    MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_SyncControlByCMD, m_ReceivePDUHandler);
	}
	
	public static SyncMgr getInstance() {
		return _instance;
	}
	
	/**
	 * Only sends the request; the snapshot arrives later through m_ReceivePDUHandler and ends in
	 * recvSyncObject.
	 */
	public void startInital() {
		getSyncObject();
		m_dwLastReqSyncTime = SystemClock.elapsedRealtime();
		VPLog.logI("Done");
	}
	
	/**
	 * Clears the map so the next meeting's snapshot starts from empty.
	 */
	public void leaveMeeting() {
		m_dwLastReqSyncTime = 0;
		m_SyncObjMap.clear();
	}
		
	/**
	 * The request has no entries and leaves the position, total and timestamp fields at their
	 * defaults.
	 */
	private void getSyncObject() {
		MeetingControlInfoPDU RequestPDU = new MeetingControlInfoPDU();
		RequestPDU.dwCommand = FUNCTION_GET_SYNCOBJECT;
		RequestPDU.dwCurrentNum = 0;
		RequestPDU.dwFromUser = MeetingMgr.myUserID();
		
		MeetingMgr.getInstance().m_Room.sendPDU2(RequestPDU);
	}
	
	/**
	 * Decodes a control command: dwToUserID is the user concerned, dwUserData is the event id and
	 * StringData is its payload, all handed to onEventRecved; a failed decode is only logged.
	 */
	private void onNotifySyncControl(ByteBuffer buffer) {
		MeetingControlCommandPDU ResPDU = new MeetingControlCommandPDU();
		boolean bRet = ResPDU.decode(buffer);
		
		if (bRet) {
			int dwUserID = ResPDU.dwToUserID;
			int dwEventName = ResPDU.dwUserData;
			String strValue = ResPDU.StringData;
			onEventRecved(dwUserID, dwEventName, strValue);
		} else {
			VPLog.logW( "decode failed");
		}
	}
	
	/**
	 * A failed decode is only logged and leaves the map unchanged.
	 */
	private void onNotifySyncObject(ByteBuffer buffer) {
		MeetingControlInfoPDU ResPDU = new MeetingControlInfoPDU();
		boolean bRet = ResPDU.decode(buffer);
		
		if (bRet) {
			recvSyncObject(ResPDU);
		} else {
			VPLog.logW( "decode failed");
		}
	}
	
	/**
	 * For a snapshot of 25 objects sent as pages (pos 0, num 10), (10, 10), (20, 5), the first
	 * page clears the map, every page adds its entries, and only the last gives 20 + 5 == 25. That
	 * triggers completion only when dwFromUser is 0. Pages with a non-zero dwFromUser instead
	 * notify each entry at once and never trigger completion.
	 */
	private void recvSyncObject(MeetingControlInfoPDU ResPDU) {
		m_dwLastReqSyncTime = 0;
		switch(ResPDU.dwCommand) {
		case FUNCTION_SEND_SYNCOBJECT:
		{
			VPLog.logI(" FUNCTION_SEND_SYNCOBJECT dwFromUser=%d dwTotal=%d dwPos=%d dwCurrentNum=%d dwTimeStamp=%d ", ResPDU.dwFromUser,
					ResPDU.dwTotal, ResPDU.dwPos, ResPDU.dwCurrentNum, ResPDU.dwTimeStamp);
			// Any page with position 0 wipes earlier entries, so pages must arrive in order for
			// the map to end up complete.
			if (ResPDU.dwPos == 0) {
				m_SyncObjMap.clear();
			}
			int dwStart = ResPDU.dwPos;
			int dwCurrNum = ResPDU.dwCurrentNum;
			int dwTotalNum = ResPDU.dwTotal;
			for (Iterator iterator = ResPDU.SyncList.iterator();
					iterator.hasNext();) {
				ControlInfo Info = (ControlInfo)iterator.next();
				m_SyncObjMap.put(Info.Name, Info);
				VPLog.logI(" FUNCTION_SEND_SYNCOBJECT  Name=%s dwUserData1=%d dwUserData2=%d StringData=%s", Info.Name, Info.dwUserData1, Info.dwUserData2, Info.StringData);
				if (ResPDU.dwFromUser != 0)
					onSetWindowStatus(Info.Name, Info.dwUserData1);
			}
			if ((dwStart + dwCurrNum) == dwTotalNum && ResPDU.dwFromUser == 0)	{
				recvSyncObjComplete();
			}
		}
		break;
		// An existing entry keeps its StringData and gets only the two user-data fields; an
		// unknown name is stored as the decoded object itself.
		case FUNCTION_SEND_SYNCOBJECT_STATUS:
		{	
			for (Iterator iterator = ResPDU.SyncList.iterator();iterator.hasNext();) {
				ControlInfo Info = (ControlInfo)iterator.next();
				ControlInfo Item = m_SyncObjMap.get(Info.Name);
				if (Item == null) {
					m_SyncObjMap.put(Info.Name, Info);
				}
				else {
					Item.dwUserData1 = Info.dwUserData1;
					Item.dwUserData2 = Info.dwUserData2;
				}
				onSetWindowStatus(Info.Name, Info.dwUserData1);
			}
		}
		break;
		// Replaces the whole entry, StringData included, so getWindowAddParam then returns the new
		// string.
		case FUNCTION_SEND_SYNCOBJECT_STATUSEX:
		{
			for (Iterator iterator = ResPDU.SyncList.iterator();iterator.hasNext();) {
				ControlInfo Info = (ControlInfo)iterator.next();
				m_SyncObjMap.put(Info.Name, Info);
				onSetWindowStatus(Info.Name, Info.dwUserData1);
			}
		}
		break;
		default:
			VPLog.logW("Unknow dwCommand %d", ResPDU.dwCommand);
		break;
		}
	}
	
	/**
	 * Runs once the server snapshot is complete. It seeds missing defaults, applies member
	 * privileges, announces the current value or 0 for each key it checks, and finally reports the
	 * CMD connection as ready.
	 */
	private void recvSyncObjComplete() {
		VPLog.logI("recvSyncObjComplete");
		
		boolean[] bExists = new boolean[1];
		
		// When "AHU" is missing and the local user is a manager, setWindowStatus stores 1 locally
		// as well as sending it, so the later lookup of "AHU" in this method finds 1.
		SyncMgr.getInstance().getWindowStatus(SyncMgr.WND_ALLOW_HANDSUP, bExists);
		if (!bExists[0] && UserMgr.getInstance().isManager())
			SyncMgr.getInstance().setWindowStatus(SyncMgr.WND_ALLOW_HANDSUP, 1);
		
		//第一次进会时设置会中权限
		if (MeetingMgr.getInstance().isFirstLogin() && !GlobalSetting.getInstance().isOneToOneMode()) {
			// On a first login, any stored status other than 1000 applies the privilege held in
			// StringData to role 2. The later onSetWindowStatus call for the same key applies it
			// again only when the status is exactly 1.
			String wsWndName = SyncMgr.WND_INITIAL_MEMBER_PRIV;
			int dwStatus = getWindowStatus(wsWndName, bExists);
			PrivilegeMgr.getMemberPrivilege();
			if (dwStatus!=1000 && bExists[0]) {
				String StrPriv = getWindowAddParam(SyncMgr.WND_INITIAL_MEMBER_PRIV);
				// StringData is converted to an integer with VPUtils.atouid before it is applied
				// to role 2 and, if the local user holds that role, to the local user as well.
				int AttendeeInitPriv = VPUtils.atouid(StrPriv);
				PrivilegeMgr.getInstance().setRolePrivilege(AttendeeInitPriv, (short) 2);

				// 如果自己是与会者, 升级一下自己的权限
				if (UserMgr.getInstance().userHaveRole(MeetingMgr.myUserID(), (short) 2))
					PrivilegeMgr.getInstance().setPrivilege(MeetingMgr.myUserID(), AttendeeInitPriv, -1);
			}
		}
		
		// bExists is shared by every lookup here; getWindowStatus resets it each time, so one
		// result never carries over to the next key.
		int dwIMPStatus = getWindowStatus(SyncMgr.WND_INITIAL_MEMBER_PRIV, bExists);
		if (bExists[0] && !GlobalSetting.getInstance().isOneToOneMode())
			onSetWindowStatus(SyncMgr.WND_INITIAL_MEMBER_PRIV, dwIMPStatus);
		
		// Missing keys are announced as 0, so listeners always get a definite value for hands-up,
		// the two chat-deny keys, robot and ask-question.
		dwIMPStatus = getWindowStatus(SyncMgr.WND_ALLOW_HANDSUP, bExists);
		if (bExists[0])
			onSetWindowStatus(SyncMgr.WND_ALLOW_HANDSUP, dwIMPStatus);
		else
			onSetWindowStatus(WND_ALLOW_HANDSUP, 0);
		
		dwIMPStatus = getWindowStatus(String.format(SyncMgr.WND_DENY_PUBCHAT_FORMAT, MeetingMgr.myWebUserID()), bExists);
		if (bExists[0])
			onSetWindowStatus(String.format(SyncMgr.WND_DENY_PUBCHAT_FORMAT, MeetingMgr.myWebUserID()), dwIMPStatus);	
		else
			onSetWindowStatus(String.format(SyncMgr.WND_DENY_PUBCHAT_FORMAT, MeetingMgr.myWebUserID()), 0);
		
		dwIMPStatus = getWindowStatus(String.format(SyncMgr.WND_DENY_PRIVCHAT_FORMAT, MeetingMgr.myWebUserID()), bExists);
		if (bExists[0])
			onSetWindowStatus(String.format(SyncMgr.WND_DENY_PRIVCHAT_FORMAT, MeetingMgr.myWebUserID()), dwIMPStatus);	
		else
			onSetWindowStatus(String.format(SyncMgr.WND_DENY_PRIVCHAT_FORMAT, MeetingMgr.myWebUserID()), 0);
		
		dwIMPStatus = getWindowStatus(SyncMgr.WND_ROBOT, bExists);
		if(bExists[0])
			onSetWindowStatus(SyncMgr.WND_ROBOT, dwIMPStatus);	
		else
			onSetWindowStatus(SyncMgr.WND_ROBOT, 0);
		
		dwIMPStatus = getWindowStatus(SyncMgr.WND_ALLOW_ASK_QUESTION, bExists);
		if(bExists[0])
			onSetWindowStatus(SyncMgr.WND_ALLOW_ASK_QUESTION, dwIMPStatus);	
		else
			onSetWindowStatus(SyncMgr.WND_ALLOW_ASK_QUESTION, 0);
		
		// Unlike the keys above, LOCK_WND is announced only when it is present.
		dwIMPStatus = getWindowStatus(SyncMgr.WND_SYNC_LOCK_WND, bExists);
		if(bExists[0])
			onSetWindowStatus(SyncMgr.WND_SYNC_LOCK_WND, dwIMPStatus);
		
		// DeclareText is always announced as 0, whatever the map holds.
		onSetWindowStatus(SyncMgr.WND_DECLARETEXT, 0);
		
		// Posted last, so every status above reaches the listeners before the connect-ok message.
		MeetingMgr.getInstance().postMsgToMainUIThread(MeetingMgr.MTM_CONNECT_OK, Room.CONNECTION_TYPE_CMD, 0);
	}

	/**
	 * "ROBOT" only updates the robot count and is never passed to listeners. "IMP2" applies the
	 * stored privilege string when the value is 1 and the meeting is not one-to-one, then always
	 * reaches listeners; every other name goes straight to them.
	 */
	private void onSetWindowStatus(String name, int dwUserData1) {
		if (name.compareTo(SyncMgr.WND_ROBOT) == 0 ) {
			UserMgr.getInstance().updatedwRobotCount(dwUserData1);
		} else if (name.compareTo(SyncMgr.WND_INITIAL_MEMBER_PRIV) == 0) {
			if (!GlobalSetting.getInstance().isOneToOneMode()) {
				PrivilegeMgr.getMemberPrivilege();
				if (dwUserData1 == 1) {
					String StrPriv = getWindowAddParam(SyncMgr.WND_INITIAL_MEMBER_PRIV);
					int AttendeeInitPriv = VPUtils.atouid(StrPriv);
					PrivilegeMgr.getInstance().setRolePrivilege(AttendeeInitPriv, (short) 2);

					// 如果自己是与会者, 升级一下自己的权限
					if (UserMgr.getInstance().userHaveRole(MeetingMgr.myUserID(), (short) 2))
						PrivilegeMgr.getInstance().setPrivilege(MeetingMgr.myUserID(), AttendeeInitPriv, -1);
					
					// The chat view is re-enabled for input only when ChatMgr currently has one.
					if (ChatMgr.getInstance().getVC()!=null)
						 ChatMgr.getInstance().getVC().checkEnableInput(true);
				}
			}
			
			fireOnSetWindowStatus(name,dwUserData1);
		} else {
			fireOnSetWindowStatus(name, dwUserData1);
		}
	}
	
	/**
	 * Routes video request and response events to VideoMgr and net-disk events to ChatMgr; any
	 * other event id is ignored without logging.
	 */
	private void onEventRecved(int dwUserID, int dwEventName, String strValue) {
		switch (dwEventName) {
			case ID_REQ_APPLY_CLOSE_VIDEO:
				VideoMgr.getInstance().onRequestCloseVideo(dwUserID, strValue);
				break;
			case ID_REQ_APPLY_OPEN_VIDEO:
				VideoMgr.getInstance().onRequestOpenVideo(dwUserID, strValue);
				break;
			case ID_REQ_OPEN_VIDEO:
				VideoMgr.getInstance().onRequestOpenVideo2(dwUserID, strValue);
				break;
			case ID_RES_APPLY_OPEN_VIDEO:
				VideoMgr.getInstance().onResOpenVideo(dwUserID, strValue);
				break;
			case ID_NETDISK:
				ChatMgr.getInstance().onNetDiskMessage(dwUserID, strValue);
				break;
		}
	}
}
