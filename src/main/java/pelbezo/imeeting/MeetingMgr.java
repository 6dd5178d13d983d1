/*
 * Runs one meeting session on an Android client. It loads identity and schedule from launch
 * properties or from a local Login.txt, logs into the room on a background thread, and after each
 * command-connection success sets up the feature managers and replays synchronized window state.
 * Command PDUs that the room sink hands over are dispatched here through a Handler, and bulk
 * channel payloads go to the net-object client or to desktop sharing. A timer callback with ID
 * 1000 drives the keepalive watchdog, the schedule timeout, client status, speed sampling and
 * batched behavior uploads. All state lives in one eagerly created singleton that the static
 * accessors read, and leaveMeeting resets it so the next login again counts as a first login.
 */
package pelbezo.imeeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.av.AVEngine;
import pelbezo.chat.AskQuestionMgr;
import pelbezo.chat.ChatMgr;
import pelbezo.gift.GiftMgr;
import pelbezo.common.CrashHandler;
import pelbezo.common.TfxStr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.docview.DocUtil;
import pelbezo.docview.RemoteDocument;
import pelbezo.exam.CTestMgr;
import pelbezo.exam.FastTestMgr;
import pelbezo.imeeting.handsup.HandsUpMgr;
import pelbezo.imeeting.viewcontroller.UserListMgr;
import pelbezo.mtmgr.BULKCONTROLDATA;
import pelbezo.mtmgr.IRoom;
import pelbezo.mtmgr.PDU.AccountInfoPDU;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.CallHostPDU;
import pelbezo.mtmgr.PDU.CallPresenterPDU;
import pelbezo.mtmgr.PDU.ChangeMeetingModePDU;
import pelbezo.mtmgr.PDU.ClientBehaviorNotifyPDU;
import pelbezo.mtmgr.PDU.ComputerInfoPDU;
import pelbezo.mtmgr.PDU.JoinMeetingPDU;
import pelbezo.mtmgr.PDU.LogFilePDU;
import pelbezo.mtmgr.PDU.Login2ClientNotifyPDU;
import pelbezo.mtmgr.PDU.NOTIFYKeepAliveDataPDU;
import pelbezo.mtmgr.PDU.SendUserMessagePDU;
import pelbezo.mtmgr.PDU.ServerNotifyClientPDU;
import pelbezo.mtmgr.PDU.ServerNotifyPDU;
import pelbezo.mtmgr.PDU.WebDAVServerNotifyPDU;
import pelbezo.mtmgr.Room;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.netobj.NetObjSendData;
import pelbezo.vote.VoteMgr;
import pelbezo.weblogin.VPWebLoginMgr;

/**
 * Implements NetObjSendData so that outgoing bytes from the net-object client and from desktop
 * sharing both leave through this object's sendData, which puts them on a room bulk channel.
 */
public class MeetingMgr implements NetObjSendData
{
	/**
	 * Receives room events and command PDUs; the constructor links it to m_Room in both
	 * directions, and it forwards each registered command to m_ReceivePDUHandler.
	 */
	public RoomSink m_RoomSink = new RoomSink();
	public IRoom m_Room = null;
	public AVEngine m_avEngine = null;
	public String m_MyMeetingSubject = "";
	public String m_LoginResultString = "";	// 老的登录/课堂列表界面在onResume时显示的登录错误
	
	/**
	 * Own room user ID, set from outside through setMyUserID and reset to 0 by leaveMeeting;
	 * keepalive replies that carry another ID are only logged.
	 */
	private int m_MyUserID = 0;
	private long m_MyWebUserID = 0;
	private int m_MeetingID = 0;
	private short m_TimesID = 0;
	private String m_MyNickName = "";
	/**
	 * Role sent in the join PDU after the loaders normalize it; m_NotifyWebRole keeps the role as
	 * read, and fillLoginInfo adds it as extra info 9 only when the two differ.
	 */
	private short m_MyRole = 0;
	private short m_NotifyWebRole = 0;
	private String m_ServerDomainOrIP;
	/**
	 * Set by startInital and cleared by leaveMeeting; startInital does not read it before setting
	 * it, so every module is initialized again on each call.
	 */
	private boolean m_bStarted = false;
	/**
	 * True until relogin runs. onLoginOK sends system info and does its first-login steps only
	 * while it is true, and joinMeetingComplete receives its negation so the room can tell a
	 * reconnect from a first join.
	 */
	private boolean m_bIsFirstLogin = true;
	private boolean m_bIsMeetingLogined=false;
	public static final int MESSAGE_LOGIN = 1;
	public static final int MESSAGE_LOGIN_FAILED = 2;
	public static final int MESSAGE_LOGIN_OK = 3;
	/**
	 * Replaced with a fresh object before each login attempt; onLoginOK later reads the intParam2
	 * bits that advLogin left in it.
	 */
	public IRoom.RetInfo m_RetInfoData = null;
	
	public int m_HostUserID=0;
	public int m_SyncUserID=0;
	public int m_WRFPlayingUserID = 0;
	public static final int MM_Normal=0;
	public static final int MM_BigMeeting=1;
	public static final int MM_LargeMeeting=2;
	/**
	 * Updated only by onChangeMeetingMode; any value other than MM_BigMeeting or MM_LargeMeeting
	 * counts as normal.
	 */
	public int m_MeetingMode=MM_Normal;
	/**
	 * Scheduled length in minutes, parsed from EastimateTime on load and on a subject-switch
	 * notification.
	 */
	public int m_EastimateTime=0;
	/**
	 * Converts the room's server time to whole seconds since the epoch, truncating toward zero:
	 * 5,432 ms becomes 5. addVPActionData stamps behaviors with this value.
	 */
	public int getServerTime2()
	{
		Date NewTime = getInstance().getServerTime();
		Long l = NewTime.getTime();
		l = l / 1000;//mseconds统一用S来表示
		return l.intValue();
	}
	
	/**
	 * Null means debug login mode (data from Login.txt). When it is set, onServerNotifyPDU writes
	 * updated schedule values into it, so later getStartParam reads see the server's values
	 * instead of the launch values.
	 */
	private Properties m_MeetingStartParam = null;
	/**
	 * Lazy caches for the parsed schedule; setting them to null makes the next getter parse the
	 * current start parameters again.
	 */
	private Date m_MeetingStartTime;
	private Date m_MeetingStopTime;
	
	/**
	 * Web time in epoch ms parsed from MeetCurrTime, and the monotonic ms at which tagResponseTime
	 * anchored it; 0 in either one makes getWebServerTime use the local clock.
	 */
	private long m_WebServerTime = 0;
	private long m_ServerTimeResponseTime = 0;
	private int m_MeetingAddTime = 0;
	/**
	 * Counts onTimer(1000) calls. The tick number picks the periodic work: client status every 3rd
	 * tick, speeds every 5th and behavior upload every 10th.
	 */
	private int m_dwCounterForStat = 0;
	/**
	 * Keepalive watchdog. 0 turns it off; login success and every keepalive reply except result 12
	 * set it to 1; each timer tick adds one, and a value over 30 makes checkRoomServerFailed post
	 * a relogin.
	 */
	private int m_dwLastKeepliveTick = 0;
	/**
	 * Created in the constructor, so it is bound to the looper of the thread that first touches
	 * the class.
	 */
	private Handler m_ReceivePDUHandler;
	/**
	 * Created once by the first loginAsync call and shared with the room and sink; it carries
	 * connect, bulk data and user-call messages back to the UI thread.
	 */
	private Handler m_MainThreadNotifyHandler;
	
	public static final int MTM_CONNECT_OK = 1;
	public static final int MTM_RECV_BULKDATA = 2;
	public static final int MTM_USER_CALL = 3;
	
	/**
	 * Previous sample time and byte counter for each direction, plus the last computed rate; the
	 * getters treat a 0 time as a gap that is too long and start a new baseline.
	 */
	private long m_LastDownloadSpeedTime = 0;
	private long m_LastUploadSpeedTime = 0;
	private long m_LastDownloadBytes = 0;
	private long m_LastUploadBytes = 0;
	private int m_DownloadSpeed = 0;
	private int m_UploadSpeed = 0;
	
	/**
	 * Behavior records queued by addVPActionData and addVPActionDataForOther; sendVPActionData
	 * drains and clears the queue.
	 */
	private List<ClientBehaviorNotifyPDU.ClientBehavior> m_VPActionDataArry = new ArrayList<ClientBehaviorNotifyPDU.ClientBehavior>();

	/**
	 * Created when the class initializes, so the constructor's room wiring and Handler creation
	 * run on whatever thread first uses MeetingMgr; that thread must have a Looper for new
	 * Handler() to succeed.
	 */
	private static MeetingMgr _instance = new MeetingMgr();
	public static WndStatus g_WndStatus = new WndStatus();

    /**
     * Order matters here: the sink must know the room before registerPDUReceiver hands it
     * handlers, and this object is set as the send target for the net-object client and desktop
     * sharing before any data can flow.
     */
    private MeetingMgr()
    {
		m_Room = Room.GetRoom();
		m_Room.setRoomSink(m_RoomSink);
		m_RoomSink.setRoom(m_Room);
		
		m_avEngine = new AVEngine(null);
        m_Room.setAVEngine(m_avEngine);
        
        NetObjClientImpl.getInstance().setSendData(this);
        DesktopShareMgr.getInstance().setSendData(this);
        
        m_bIsFirstLogin = true;
        registerPDUReceiver();
	    
	    m_dwCounterForStat = 0;
	    m_dwLastKeepliveTick = 0;
	    
	    VPLog.logI("Done");
	}
    
    /**
     * Plain snapshot of meeting details; saveMeetingInfoForDetailActivity fills it so another
     * screen can read the values after the live fields change.
     */
    public class MeetingInfoForDetailActivity
    {
    	public int m_iMeetingId = 0;
    	public String m_MyMeetingSubject = "";
    	public String m_strNickName = "";
    	public String m_strWebId="";
    	public String m_strDeclareText = "";
    }
	
    public MeetingInfoForDetailActivity m_meetingInfoForDetailActivity=new MeetingInfoForDetailActivity();
    /**
     * Copies the current values. The declare text is empty when there is no DeclareText parameter
     * or when its times ID does not match this session's ID.
     */
    public void saveMeetingInfoForDetailActivity()
    {
		m_meetingInfoForDetailActivity.m_iMeetingId = meetingID();
		m_meetingInfoForDetailActivity.m_MyMeetingSubject = getInstance().m_MyMeetingSubject;
		m_meetingInfoForDetailActivity.m_strNickName = myNickName();
		m_meetingInfoForDetailActivity.m_strWebId = new Long(myWebUserID()).toString();
		m_meetingInfoForDetailActivity.m_strDeclareText = getInstance().getDeclareText();
    }
    
    /**
     * Copies the caller's bytes into a new buffer with 100 spare bytes and flips it, so the room
     * reads exactly arrBuffer.length bytes from position 0. Nothing is sent while m_Room is null.
     */
    @Override
	public boolean sendData(byte[] arrBuffer, int ChannelID)
	{
		if(getInstance().m_Room != null)
		{
			ByteBuffer InputDataBB = ByteBuffer.allocate(arrBuffer.length + 100);
			InputDataBB.put(arrBuffer);
			InputDataBB.flip();
			getInstance().m_Room.sendBulkData(ChannelID, InputDataBB);
		}
		
		return false;
	}
    
	/**
	 * Hands payloads from bulk channels 1 and 11 to the net-object client; onReceiveBulkData calls
	 * it after taking the channel header off.
	 */
	public void recvData(byte[] arrBuffer)
	{
		NetObjClientImpl.getInstance().recvData(arrBuffer);
	}
	
	public INetObjClient getNetObjClient()
	{
		return NetObjClientImpl.getInstance();
	}
	
    public static MeetingMgr getInstance()
    {
    	return _instance;
    }
    
    public void setMyUserID (int MyUserID)	{ m_MyUserID = MyUserID; }
    /**
     * The static accessors read the singleton directly, so they return the reset values (0 or "")
     * after leaveMeeting.
     */
    public static int myUserID() 	{ return _instance.m_MyUserID; }
	public static long myWebUserID() { return _instance.m_MyWebUserID; }
    public static String myNickName() { return _instance.m_MyNickName; }
    public static String myRoleName() {  return PrivilegeMgr.getInstance().getRoleName(_instance.m_MyRole); }
    public static short myRole() { return _instance.m_MyRole; }
    public static void setMyRole (short wRole) {  _instance.m_MyRole = wRole; }
    public static int meetingID() { return _instance.m_MeetingID; }
    public static String serverDomainOrIP() { return _instance.m_ServerDomainOrIP; }
    /**
     * Returns a boxed Short, so callers that compare it with == compare references rather than
     * values.
     */
    public static Short timesID() { return _instance.m_TimesID; }
    
    public static String meetingName() { return GlobalSetting.getInstance().m_strMeetingName; }
    public static String projectName() { return GlobalSetting.getInstance().m_strProjectName; }
    
    /**
     * Delegates to the room, which needs the renderer and capture surfaces before media can be
     * shown or captured.
     */
    public boolean setContext(Context ctx, SurfaceView rendererView, SurfaceView captureView)
    {
    	return m_Room.setContext(ctx, rendererView, captureView);
    }
    
    public SurfaceView createRendererView(Context ctx)
    {
    	return m_Room.createRendererView(ctx);
    }

    public SurfaceView createCaptureView(Context ctx)
    {
    	return m_Room.createCaptureView(ctx);
    }
    
    
    /**
     * Sets up one Handler for every command PDU this class consumes and registers it with the sink
     * for twelve commands, each with its own case below. A command added here also needs a case,
     * or it only produces the unknown-message warning.
     */
    private void registerPDUReceiver()
    {
		m_ReceivePDUHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The cast runs before the switch, so any message posted to this handler must
				// carry a ByteBuffer (or null) in obj, or the cast throws.
				ByteBuffer Received = (ByteBuffer)msg.obj;
			    switch (msg.what)
			    {
			    case CMD_PDU_Value.CMD_NOTIFY_KeepAliveData:
			    	onNotifyKeepAliveData(Received);
			    	break;
			    case CMD_PDU_Value.CMD_SendUserMessage:
			    	onSendUserMessage(Received);
			    	break;
			    case CMD_PDU_Value.CMD_SERVER_NOTIFY_CLIENT_PDU:
			    	onServerNotifyClient(Received);
			    	break;
		    	case CMD_PDU_Value.CMD_SERVER_NOTIFY_PDU: 
			    	onServerNotifyPDU(Received);
			    	break;
			    case CMD_PDU_Value.CMD_Notify_EndMeeting:
			    	onEndMeeting();
			    	break;
			    case CMD_PDU_Value.CMD_ChangeMeetingMode:
			    	onChangeMeetingMode(Received);
			    	break;
			    case CMD_PDU_Value.CMD_Call_Presenter:
			    	onCallPresenter(Received);
			    	break;
			    case CMD_PDU_Value.CMD_Call_Host:
			    	onCallHost(Received);
			    	break;
			    case CMD_PDU_Value.CMD_AccountInfo:
			    	onAccountInfo(Received);
			    	break;
			    case CMD_PDU_Value.CMD_LOGIN2CLIENT_NOTIFY_PDU:
			    	onLogin2ClientNotify(Received);
			    	break;
			    case CMD_PDU_Value.CMD_WEBDAVSERVER_NOTIFY_PDU:	// WebDAV服务器动态分配
			    	onWebDAVNotify(Received);
			    	break;
			    case CMD_PDU_Value.CMD_LogFile:
			    	onLogFile(Received);
			    	break;
			    default:
			    	VPLog.logW("MeetingMgr Handler" + " Unknown Message " + String.format("%d %d %d", msg.what, msg.arg1, msg.arg2));
			    	break;
			    }
			}   		    
		};
		
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_NOTIFY_KeepAliveData, m_ReceivePDUHandler);
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_SendUserMessage, m_ReceivePDUHandler);
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_SERVER_NOTIFY_CLIENT_PDU, m_ReceivePDUHandler);
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_AccountInfo, m_ReceivePDUHandler);
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_EndMeeting, m_ReceivePDUHandler);
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Call_Host, m_ReceivePDUHandler);
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Call_Presenter, m_ReceivePDUHandler);
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_WEBDAVSERVER_NOTIFY_PDU, m_ReceivePDUHandler);
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_LOGIN2CLIENT_NOTIFY_PDU, m_ReceivePDUHandler);
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_LogFile, m_ReceivePDUHandler);
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_SERVER_NOTIFY_PDU, m_ReceivePDUHandler);
		m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_ChangeMeetingMode, m_ReceivePDUHandler);
    }
    
    /**
     * True when no start Properties were given; checkLoginInfo then reads Login.txt instead, and
     * the schedule getters return null or true.
     */
    public boolean isMeetingDebugLoginMode()
    {
    	return (m_MeetingStartParam == null);
    }
    
    /**
     * Returns Default when there are no start parameters or the key is missing. A key that is
     * present with an empty value returns "" and not Default, so getStartParam("Meeting-AddTime",
     * "0") still gives "" for an empty entry.
     */
    public String getStartParam(String Name, String Default)
    {
    	String Result;
    	
    	if(m_MeetingStartParam == null)
    		Result = Default;
    	else
    	{
	    	Result = m_MeetingStartParam.getProperty(Name);
	    	if(Result == null)
	    		Result = Default;
    	}
    	
    	return Result;
    }
    
    /**
     * Shortcut that turns missing keys into ""; numeric callers such as Integer.valueOf throw on
     * that empty string.
     */
    public String getStartParam(String Name)
    {
    	return getStartParam(Name, "");
    }
    
    //===============================================================================  
    protected void onAccountInfo(ByteBuffer Received)
    {
    	// Only requests (CommandID 0) are answered. A target of 0 means any client, and any other
    	// target must be this user. The reply carries CommandID 1, goes back to the sender, and
    	// answers keys 1 to 3 from GlobalSetting; unknown keys are dropped, so a request with none
    	// of them still gets an empty reply.
    	AccountInfoPDU pdu = new AccountInfoPDU();
    	pdu.decode(Received);
    	if(pdu.CommandID ==0)
    	{
	    	if((pdu.TargetUserID != 0) && (pdu.TargetUserID != MeetingMgr.myUserID()))
	    	{
	    		//不是客户端的通知
	    		return;
	    	}
	    	
			AccountInfoPDU ResultPDU = new AccountInfoPDU();
			ResultPDU.CommandID = 1;    // 0是请求，1时响应
			ResultPDU.SourceUserID = MeetingMgr.myUserID();
			ResultPDU.TargetUserID = pdu.SourceUserID;
	
	    	for (Map.Entry<Byte, String> entry : pdu.InfoMap.entrySet())
	    	{
	    		byte key = entry.getKey();
	    		switch(key)
	    		{
	    		case 1:	// 单位信息
	    			ResultPDU.InfoMap.put((byte)1,GlobalSetting.getInstance().m_strUnitInfo);
	    			break;
	    		case 2: // 学生班级信息
	    			ResultPDU.InfoMap.put((byte)2,GlobalSetting.getInstance().m_strClassInfo);
	    			break;
	    		case 3: // 联系方式信息
	    			ResultPDU.InfoMap.put((byte)3,GlobalSetting.getInstance().m_strContactInfo);
	    			break;
	    		default :
	    			break;
	    		}
	    	}
	    	
			// 发送响应
			m_Room.forwardByCommand(ResultPDU, ResultPDU.TargetUserID, false);
    	}
    }
    
    /**
     * Code 43 clears chat, questions and roll-call data and keeps the connection. Every other code
     * ends a running fast test (except in one-to-one mode) and forces the room to reconnect.
     */
    protected void onServerNotifyClient(ByteBuffer received)
    {
    	ServerNotifyClientPDU pdu = new ServerNotifyClientPDU();
    	pdu.decode(received);
    	
    	
    	VPLog.logW("code="+pdu.dwCode);
    	if(pdu.dwCode == 43)
    	{
        	ChatMgr.getInstance().clearAll();
        	AskQuestionMgr.getInstance().clearAll(true);
        	RollCallMgr.getInstance().clearAllInfo();
    	}
    	else
    	{
	    	if(!GlobalSetting.getInstance().isOneToOneMode())
	    		FastTestMgr.getInstance().onEndTest();
	    	m_Room.forceReconnect();
    	}
    }
    
    /**
     * Type 2 replaces the schedule, type 4 replaces only the times ID, and types 6 and 7 reconnect
     * as in onServerNotifyClient; other types are only logged. Outside debug mode every key read
     * for type 2 must be present and numeric where parsed, because setProperty rejects null values
     * and the valueOf calls reject non-numbers.
     */
    protected void onServerNotifyPDU(ByteBuffer received)
    {
    	ServerNotifyPDU pdu = new ServerNotifyPDU();
    	pdu.decode(received);
    	
    	
    	VPLog.logI("type="+pdu.m_wType);
    	
    	if(pdu.m_wType == 2)//切换议题
    	{
   		 	String strSubject = pdu.m_Info_Map.get("msj");
		 	String strTimesID = pdu.m_Info_Map.get("tid");
		 	String strStartTime = pdu.m_Info_Map.get("mst");
		 	String strBeforeTime = pdu.m_Info_Map.get("mbt");
		 	String strAddTime = pdu.m_Info_Map.get("mat");
		 	String strEastimateTime = pdu.m_Info_Map.get("met");
		 	String strDurationTime = pdu.m_Info_Map.get("mdt");
		 	String strNeedSSR = pdu.m_Info_Map.get("mnr");
		 	String strSignupCount = pdu.m_Info_Map.get("suc");
    		
			if(!isMeetingDebugLoginMode())
			{
				m_MeetingStartParam.setProperty("EastimateTime", strEastimateTime);
				m_MeetingStartParam.setProperty("MeetStartTime", strStartTime);
				m_MeetingStartParam.setProperty("Meeting-AddTime", strAddTime);
				m_MeetingStartParam.setProperty("Meeting-BeforeTime", strBeforeTime);
				m_MeetingStartParam.setProperty("Meeting-Duration", strDurationTime);
				
				m_TimesID = Short.valueOf(strTimesID);
				m_EastimateTime = Integer.valueOf(strEastimateTime);
				m_MeetingAddTime = Integer.valueOf(strAddTime);
				// Drops the cached times so the next getMeetingStartTime and getMeetingStopTime
				// parse the MeetStartTime and EastimateTime values stored above.
				m_MeetingStartTime = null;
				m_MeetingStopTime = null;
			}
			
			VPLog.logI("isMeetingDebugLoginMode="+isMeetingDebugLoginMode()+" subject="+strSubject+" timesid="+strTimesID+" startTime="+strStartTime+" beforeTime="+ strBeforeTime+
					" addTime="+strAddTime+" eastimateTime="+strEastimateTime+" durationTime="+strDurationTime+
					" NeedSSR="+strNeedSSR+" SignupCount="+strSignupCount);
    	}
    	else if (pdu.m_wType == 4)//换时节
    	{
		 	// A new times ID starts a fresh session segment, so chat, questions and roll call are
		 	// cleared even in debug mode, where the ID itself stays unchanged.
		 	String strTimesID = pdu.m_Info_Map.get("tid");
		 	VPLog.logI("oldTimesID=%d strNewTimesID=%s",m_TimesID,strTimesID);
			if(!isMeetingDebugLoginMode())
			{
				m_MeetingStartParam.setProperty("timesId", strTimesID);
				m_TimesID = Short.valueOf(strTimesID);
			}
			
			ChatMgr.getInstance().clearAll();
			AskQuestionMgr.getInstance().clearAll(true);
			RollCallMgr.getInstance().clearAllInfo();
    	}
    	else if(pdu.m_wType == 6 || pdu.m_wType == 7)
    	{
    		if(!GlobalSetting.getInstance().isOneToOneMode())
    			FastTestMgr.getInstance().onEndTest();
    		m_Room.forceReconnect();
    	}
    }
	
    /**
     * Returns false until loginAsync has created the main-thread handler; after that it queues the
     * message on the UI thread and returns true.
     */
    public boolean postMsgToMainUIThread(int what, int arg1, int arg2)
    {
    	if (m_MainThreadNotifyHandler == null)
    	{
    		return false;
    	}
    	else
    	{
    		Message Msg = m_MainThreadNotifyHandler.obtainMessage(what, arg1, arg2);
    		m_MainThreadNotifyHandler.sendMessage(Msg);
    		return true;
    	}
    }
    
    // Don't Block the caller's UI Thread
    public boolean loginAsync(Handler ResultHandler)
    {
    	// The first call must come from the UI thread: new Handler() binds to the calling thread's
    	// looper, and this handler is shared with the room and the sink for connect, bulk data and
    	// user-call events.
    	if (m_MainThreadNotifyHandler == null)
    	{
	    	m_MainThreadNotifyHandler = new Handler()
	    	{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
				    case MTM_CONNECT_OK:
				    	onConnectOK((byte)msg.arg1);
				    	break;
				    case MTM_RECV_BULKDATA:
				    	ByteBuffer Received = (ByteBuffer)msg.obj;
				    	onReceiveBulkData((byte)msg.arg1, Received, (short)msg.arg2);
				    	break;
				    case MTM_USER_CALL:
				    	onReceiveUserCall(msg.arg1, msg.arg2, msg.obj);
				    	break;
					default:
						VPLog.logE("Unknown Message " + String.format("%d %d %d", msg.what, msg.arg1, msg.arg2));
						break;
					}
				}
	    	};
	    	
	    	m_Room.setMainThreadHandler(m_MainThreadNotifyHandler);
	    	m_RoomSink.setMainThreadHandler(m_MainThreadNotifyHandler);
    	}
    	
    	// Only a free room may start a login. The main-thread handler stays registered even when
    	// this returns false.
    	if(m_Room.getRoomState() != IRoom.RoomState.RS_FREE)
    		return false;
    	
    	// Creates the user manager singleton on this thread before the login thread runs, so it is
    	// not first built on the background thread.
    	UserMgr.getInstance();
    	LoginThread LThread = new LoginThread(ResultHandler);
 	    LThread.start();
 	    LThread.setName("MeetingMgr.LoginThread");

    	return true;
    }
    /**
     * Runs the blocking login() off the caller's thread. login() takes its result handler from the
     * main activity, not from m_Handler.
     */
    class LoginThread extends Thread
    {
    	private Handler m_Handler;
    	public LoginThread(Handler ResultHandler)
    	{
    		m_Handler = ResultHandler;
    	}
    	
	    public void run()
	    {
	    	login();
       }
    }
    
    public static final int MEDIA_AUDIO_SPEEX_32_STEREO = 7;
	public static final int MEDIA_AUDIO_OPUS_48_STEREO = 12;
    /**
     * Reasons 1 and 2 carry a volume in UserData. Reasons 3 and 4 pack a size as
     * width*65535+height: 41,942,880 decodes to width 640 and height 480. Whoever packs the value
     * must use the same factor.
     */
    protected void onReceiveUserCall(int nReason, int UserData, Object UserObj)
    {
    	switch (nReason)
    	{
    	case 1:
        	AudioMgr.getInstance().setMICVolume(UserData);
    		break;
    	case 2:
        	AudioMgr.getInstance().setSpeakerVolume(UserData);
    		break;
    	case 3:
    	{
    		int nWidth = UserData / 65535;
    		int nHeight = UserData % 65535;
    		
    		VideoMgr.getInstance().setRemoteVideoSize(nWidth, nHeight);
    		break;
    	}
    	case 4:
    	{
    		int nWidth = UserData / 65535;
    		int nHeight = UserData % 65535;
    		
    		VideoMgr.getInstance().setLocalVideoSize(nWidth, nHeight);
    		break;
    	}
    	default:
    		break;
    	}
    }
    
    /**
     * Only the command connection counts as a completed login; connect events for other connection
     * types are ignored.
     */
    private void onConnectOK(byte ConnType)
    {
    	if (ConnType == Room.CONNECTION_TYPE_CMD)
    	{
        	onLoginOK();
    	}
    }
    
    /**
     * After the control header is decoded, the buffer's remaining bytes are the payload. Channels
     * 1 and 11 go to the net-object client, channels 2 and 12 to desktop sharing, and other
     * channels and commands are dropped.
     */
    public void onReceiveBulkData(byte ConnType, ByteBuffer Received, short cmd)
    {
    	if (cmd == CMD_PDU_Value.CMD_SendBulkData)
    	{
    		BULKCONTROLDATA pCtrlData = new BULKCONTROLDATA();
    		pCtrlData.decode(Received);
    		
    		if ((pCtrlData.dwChannelID == 1)
    				|| (pCtrlData.dwChannelID == 11))
    		{
    			byte[] arrBuffer = new byte[Received.remaining()];
    			Received.get(arrBuffer);
    			
    			recvData(arrBuffer);
    		}
    		else if ((pCtrlData.dwChannelID == 2)
    				|| (pCtrlData.dwChannelID == 12))
    		{
    			byte[] arrBuffer = new byte[Received.remaining()];
    			Received.get(arrBuffer);
    			
    			DesktopShareMgr.getInstance().recvData(arrBuffer);
    		}
    	}
    }
    
    /**
     * Copies the current identity into the join PDU and adds the fixed audio settings. Extra-info
     * keys 1 to 3 repeat the unit, class and contact strings that onAccountInfo also answers, key
     * 5 is the local MAC address, and key 9 is the web role, written only when normalization
     * changed it. Pads report client type 17 and other devices 1.
     */
    private void fillLoginInfo(JoinMeetingPDU joinInfo)
    {
        if (joinInfo != null)
        {
        	joinInfo.dwUserID = m_MyUserID;
        	joinInfo.szNickName = m_MyNickName;
        	joinInfo.ullWebUserID = m_MyWebUserID;
	        joinInfo.dwMeetingID = m_MeetingID;
	        joinInfo.wUserRole = m_MyRole;
	        joinInfo.wtimesId = m_TimesID;
	        joinInfo.setPermanentMeeting(true);
	        joinInfo.setPacketPattern(2);
	        joinInfo.setAudioType(MEDIA_AUDIO_OPUS_48_STEREO);

	        joinInfo.setAudioPacketType(0);
	        
	        joinInfo.setAudioChannelType(1);
	        joinInfo.setAudioMixType(GlobalSetting.getInstance().isOneToOneMode());
	        joinInfo.setServerType(GlobalSetting.getInstance().m_bUseMultiServer);
	        
	        // 添加附加信息
	        joinInfo.ExtraInfo.put((byte)1, GlobalSetting.getInstance().m_strUnitInfo);
	        joinInfo.ExtraInfo.put((byte)2, GlobalSetting.getInstance().m_strClassInfo);
	        joinInfo.ExtraInfo.put((byte)3, GlobalSetting.getInstance().m_strContactInfo);
	        
	        joinInfo.ExtraInfo.put((byte)5, VPUtils.getLocalMacAddress(iMeetingApp.getInstance().getMainActivity()));
	        
	        // 记录实际WEB角色
	        if((m_NotifyWebRole != m_MyRole))
	        {
	        	String strRole =String.format("%d", m_NotifyWebRole);
	        	joinInfo.ExtraInfo.put((byte)9, strRole);
	        }
	        
	        if(VPUtils.isPadDevice())
	        	joinInfo.dwClientType = 17;
	        else
	        	joinInfo.dwClientType = 1;
        }
    }
    
    /**
     * Runs on LoginThread. Status messages put the MESSAGE_* code in arg1 and 0 in arg2, which
     * relogin sets to 1, so the receiver can tell a first login from a reconnect. The watchdog is
     * set to 0 here and only starts once onLoginOK sets it to 1.
     */
    private boolean login()
    {
        Handler handler = iMeetingApp.getInstance().getIMainActivity().getLoginResultHandler();            
        if(handler != null)
       {
       	Message M = handler.obtainMessage(0,MESSAGE_LOGIN,0);
       	handler.sendMessage(M);
       }
		
    	m_RetInfoData = new IRoom.RetInfo();
		JoinMeetingPDU joinInfo = new JoinMeetingPDU();
        fillLoginInfo(joinInfo);
        boolean bRet = m_Room.advLogin(m_ServerDomainOrIP, joinInfo, m_RetInfoData);
        if (bRet)
        {
        	//登录成功后告知应用登录状态
        	iMeetingApp.getInstance().setIsInMeeting(true);
            VPLog.logI("JoinOK m_RetInfoData.intParam=" + m_RetInfoData.intParam + " m_RetInfoData.intParam2=" + m_RetInfoData.intParam2);
        }
        else
        {
            handler = iMeetingApp.getInstance().getIMainActivity().getLoginResultHandler();            
            if(handler != null)
            {
            	Message M = handler.obtainMessage(0,MESSAGE_LOGIN_FAILED,0);
            	handler.sendMessage(M);
            }
        }

	    m_dwLastKeepliveTick = 0;
        
        return bRet;
    }
    
    
    public static final int MESSAGE_MAIL_SEND_FAIL = 4;
    public static final int MESSAGE_MAIL_SEND_OK = 5;
    
    /**
     * m_bPostRelogin is 0 when idle, 1 once the watchdog has posted a relogin, and 2 while
     * onRelogin runs; the watchdog posts only at 0. m_bReconnecting is 1 during retries and is
     * cleared by onLoginOK or when relogin gives up.
     */
    public int m_bPostRelogin = 0;
    public int m_bReconnecting = 0;
    
    /**
     * Blocks for up to about two minutes inside relogin; setting m_bPostRelogin to 2 first stops
     * the watchdog from posting another relogin during that time.
     */
    public void onRelogin()
    {
    	VPLog.logI("> OnRelogin");
    	
    	m_bPostRelogin = 2;
    	m_bReconnecting = 1;
    	m_dwLastKeepliveTick = 0;
    	
    	relogin();
    	
    	m_bPostRelogin = 0;
    	VPLog.logI("< OnRelogin");
    }
    
    /**
     * Marks the session as not first login, so the next onLoginOK skips the first-login steps. The
     * join PDU is filled once, before the loop, so each attempt sends the same identity.
     */
    public void relogin()
    {
    	VPLog.logI("> Relogin");
    	UserMgr.getInstance().onReconnect();
    	m_bIsMeetingLogined = false;
    	m_bIsFirstLogin = false;
		m_RetInfoData = new IRoom.RetInfo();
        JoinMeetingPDU joinInfo = new JoinMeetingPDU();
        fillLoginInfo(joinInfo);

        long ullStartTime = System.currentTimeMillis();
        
        Handler handler = iMeetingApp.getInstance().getIMainActivity().getLoginResultHandler();            
        if(handler != null)
       {
       	Message M = handler.obtainMessage(0,MESSAGE_LOGIN,1);
       	handler.sendMessage(M);
       }
        
        while(true)
        {
        	long ullNowTime = System.currentTimeMillis();
        	// 如果2分钟一直不行，放弃重试
        	if((ullNowTime-ullStartTime) >= 2 * 60 * 1000)
        	{
            	m_bReconnecting = 0;
            	IMainActivity ma = iMeetingApp.getInstance().getIMainActivity();
                if(ma != null)
                {
			        handler = ma.getLoginResultHandler();            
			        if(handler != null)
			        {
			        	Message M = handler.obtainMessage(0,MESSAGE_LOGIN_FAILED,1);
			        	handler.sendMessage(M);
			        }
                }
                
        		break;
        	}
        	
        	if(!m_Room.advLogin(m_ServerDomainOrIP, joinInfo, m_RetInfoData))
        	{
        		VPLog.logI("Relogin Failed err=%d", m_RetInfoData.response);
        		// An interrupted sleep is only printed, and the loop goes on to the next attempt.
        		try {
					Thread.sleep(3*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        		continue;
        	}
        	else
        	{
        		VPLog.logI("Relogin OK");
        		break;
        	}
        }
    	
    	VPLog.logI("< Relogin");
    }
    
    
	 /**
	  * Loads login data only while the server address is null (never loaded) or empty (after
	  * leaveMeeting). Launch properties take precedence, and Login.txt is read only in debug mode.
	  */
	 public void checkLoginInfo()
	 {
	 	//登录数据从启动参数或本地保存的文件中获取
		if(m_ServerDomainOrIP == null || m_ServerDomainOrIP.isEmpty())
		{
        	if(!MeetingMgr.getInstance().isMeetingDebugLoginMode())
        	{
        		loadLoginInfoFromProperties();
        	}
        	else
        	{
        		loadLoginInfoFromSDFile();
        	}
		}
	 }
     
     /**
      * Calls every module's startInital in this order on each call, whether or not a session was
      * already started.
      */
     public void startInital()
     {
    	 VPLog.log("startInital >");
    	 
    	 // 重连回来或一致都需要初始化
    	 if(m_bStarted)
         {}
    	 
    	 m_bStarted = true;
    	 
    	 ScreenMonitorMgr.getInstance().startInital();
    	 SendSMSMgr.getInstance().startInital();
    	 PrivilegeMgr.getInstance().startInital();
    	 UserMgr.getInstance().startInital();
    	 UserRosterMgr.getInstance().startInital();
    	 UserStatusMgr.getInstance().startInital();
    	 FastTestMgr.getInstance().startInital();
    	 WebDAVServerMgr.getInstance().startInital();
    	 RollCallMgr.getInstance().startInital();
    	 HandsUpMgr.getInstance().startInital();
    	 UserListMgr.getInstance().startInital();
    	 AudioMgr.getInstance().startInital();
    	 VideoMgr.getInstance().startInital();
    	 ChatMgr.getInstance().startInital();
    	 AskQuestionMgr.getInstance().startInital();
    	 // The document, test and vote managers take the net-object client here; onLoginOK later
    	 // calls its init with the server address, and that call must come before these managers
    	 // exchange data.
    	 DocManger.getInstance().startInital(NetObjClientImpl.getInstance());
    	 CTestMgr.getInstance().startInital(NetObjClientImpl.getInstance());
    	 VoteMgr.getInstance().startInital(NetObjClientImpl.getInstance());
    	 SelectAttendeeMgr.getInstance().startInital();
    	 GiftMgr.getInstance().startInital();
    	 
    	 VPLog.log("startInital <");
     }
	
	/**
	 * Ignores connect events once leaveMeeting has emptied the server address. Assistant mode only
	 * completes the join, reports success and sets up the net-object channel. The normal path also
	 * sets the user status, queries users, syncs the UI and modules, and does the first-login-only
	 * steps. Both paths end by starting the watchdog and scheduling a permission check 1 s later.
	 */
	public void onLoginOK()
	{
	    if (m_ServerDomainOrIP == null || m_ServerDomainOrIP.isEmpty())
	    {
	        VPLog.logW("LoginOK m_ServerDomainOrIP.isEmpty");
	        return;
	    }

		m_bIsMeetingLogined=true;
		m_bReconnecting = 0;
		
		VPLog.logI("LoginOK");
		
		VPUtils.resetCameraPermissionChecked();
		
	    if(iMeetingApp.getInstance().isAssistantMode())
	    {
		    m_Room.joinMeetingComplete(!m_bIsFirstLogin);
	    	
            Handler handler = iMeetingApp.getInstance().getIMainActivity().getLoginResultHandler();            
            if(handler != null)
            {
            	Message M = handler.obtainMessage(0,MESSAGE_LOGIN_OK,0);
            	handler.sendMessage(M);
            }
            
            // 初始化channel相关动作
    	    IRoom.ServerConnInfo info = new IRoom.ServerConnInfo();
            m_Room.getServerConnInfo(info);
            NetObjClientImpl.getInstance().init(MeetingMgr.myUserID(), MeetingMgr.myWebUserID(), MeetingMgr.meetingID(), info.m_strServerAddr, 9990);
        	DocManger.getInstance().onLoginOK();
            
            m_dwLastKeepliveTick = 1;
            
    		VPUtils.checkMicPermission();
            
    		// 检查存储空间
    		iMeetingApp.getInstance().checkAvailableDiskSize();
    		
    		
 			new Handler().postDelayed(new Runnable(){   
				 public void run() {   
					 VPUtils.checkCameraPermission();
					 
					    if(!VPUtils.getCameraPermissionResult() || !VPUtils.getMicPermissionResult())
					    {
					    	
					    	iMeetingApp.getInstance().dialogBox("请在手机或Pad的应用权限管理中打开APP的麦克风和摄像头权限。");
					    	return ;
					    }
				 }   
 			 }, 1*1000); 
    	
    	    
	    }
	    else
	    {
    		VPUtils.checkMicPermission();

	    	int nStatus;
    		// Pads enable status 8704 and other devices 512 before the join completes.
    		if(VPUtils.isPadDevice())
    			nStatus = 8704;
    		else
    			nStatus = 512;
    		
    		UserStatusMgr.getInstance().enableMyStatus(nStatus);
	    	
		    m_Room.joinMeetingComplete(!m_bIsFirstLogin);
		    
		    // In big or large meetings the user list is not pushed in full: managers and
		    // assistants fetch all users, and others fetch one page.
		    if (! getInstance().isNormalMeetingMode())
		    {
		    	if(UserMgr.getInstance().isManagerOrAssister())
		    	{
			        UserMgr.getInstance().searchAllUserFromServer();
		    	}
		    	else
		    	{
			        UserMgr.getInstance().searchNextPageUserFromServer();
		    	}
		    }
		    	
		    // Own speaking is denied at each login, first or reconnect.
		    AudioMgr.getInstance().denySpeak(MeetingMgr.myUserID());
		    
            IMainActivity ma = iMeetingApp.getInstance().getIMainActivity();
            if(ma != null)            	
            {
	            Handler handler = ma.getLoginResultHandler();            
	            if(handler != null)
	            {
	            	Message M = handler.obtainMessage(0, MESSAGE_LOGIN_OK, 0);
	            	handler.sendMessage(M);
	            }
            }
		    
	    	// Same as (intParam2 & 7) != 0: a value of 6 clears chat, a value of 8 does not.
	    	if ( ((m_RetInfoData.intParam2 & 1) == 1) ||
	    		((m_RetInfoData.intParam2 & 2) == 2) ||
	    		((m_RetInfoData.intParam2 & 4) == 4) )
	    	{
	        	ChatMgr.getInstance().clearAll();
	    	}
	    	
	    	ChatMgr.getInstance().onLoginOK();
	    	AskQuestionMgr.getInstance().onLoginOK();
	    	SelectAttendeeMgr.getInstance().onLoginOK();
	    	GiftMgr.getInstance().onLoginOK();
		    
            if(UserMgr.getInstance().isManagerOrAssister())
            	RollCallMgr.getInstance().onLoginOK();
            
		    syncAllFromNet();
			if(m_bIsFirstLogin)
			{
				sendSystemInfo();
				VPLog.logI("SendSystemInto");
				
				if(UserMgr.getInstance().isManagerOrAssister())
					UserRosterMgr.getInstance().startDownload();

	        	// 可初始化授权用户按配置聊天
    			String strUIType =  getStartParam("UIType");
    			// An empty or non-numeric UIType leaves the value at 0, so the public-chat switch
    			// below is skipped.
    			Integer intUIType = 0;
				try
				{
					intUIType = Integer.valueOf(strUIType);
				} 
				catch (NumberFormatException e)
				{
				}
				catch (Exception e) 
				{
				}
				
				if(intUIType == 2)
				{
					if(PrivilegeMgr.getInstance().hasAttendeeDefaultPriv(1))
		        		ChatMgr.getInstance().switchToPublicChat();
				}
			}
			
            // 初始化channel相关动作
    	    IRoom.ServerConnInfo info = new IRoom.ServerConnInfo();
            m_Room.getServerConnInfo(info);
            NetObjClientImpl.getInstance().init(MeetingMgr.myUserID(), MeetingMgr.myWebUserID(), MeetingMgr.meetingID(), info.m_strServerAddr, 9990);
        	DocManger.getInstance().onLoginOK();
        	CTestMgr.getInstance().onLoginOK();
        	VoteMgr.getInstance().onLoginOK();
        	
        	VideoMgr.getInstance().onLoginOK();
        	AudioMgr.getInstance().onLoginOK();
        	
            // Starts the watchdog only after everything above has run, so a slow start-up does not
            // count as silence.
            m_dwLastKeepliveTick = 1;
            
  		  // 检查存储空间
            iMeetingApp.getInstance().checkAvailableDiskSize();
            
 			// Runs on this thread's looper 1 s later. Status 2 is cleared and status 4 follows the
 			// camera permission result; the activity check uses exact class equality, so
 			// subclasses of the two teacher activities are not matched.
 			new Handler().postDelayed(new Runnable(){   
				 public void run() {   
					 VPUtils.checkCameraPermission();
					 UserStatusMgr.getInstance().disableMyStatus(2);
					 
					 VideoMgr.getInstance().onLoginOKDelay();
					 if (VPUtils.getCameraPermissionResult())
					 {
						 UserStatusMgr.getInstance().enableMyStatus(4);
					 }
					 else
					 {
						 UserStatusMgr.getInstance().disableMyStatus(4);
					 }
					 
		    		if(iMeetingApp.getInstance().getMainActivity() != null)
		    		{
		    			Activity activity = iMeetingApp.getInstance().getMainActivity();
		    			if(activity.getClass() == MainActivityTeacherHD.class)
		    			{
		    				MainActivityTeacherHD tmp = ((MainActivityTeacherHD)activity);
		    				tmp.checkCameraAndMicPermission();
		    			}
		    			else if(activity.getClass() == MainActivityTeacher.class)
		    			{
		    				MainActivityTeacher tmp = ((MainActivityTeacher)activity);
		    				tmp.checkCameraAndMicPermission();
		    			}
		    		}
					    
					    if(!VPUtils.getCameraPermissionResult() || !VPUtils.getMicPermissionResult())
					    {
					    	
					    	iMeetingApp.getInstance().dialogBox("请在手机或Pad的应用权限管理中打开APP的麦克风和摄像头权限。");
					    	return ;
					    }
				 }   
			 }, 1*1000);    
	    }
	}
    
    // 发送系统信息 
    private void sendSystemInfo()
    {
    	// Sends the device report once per first login. The memory values take word 2 of the first
    	// two memory lines and divide by 1024, so a word of 2048000 gives 2000; the CPU frequency
    	// is also divided by 1024, so 1800000 gives 1757. The two memory values are sent empty
    	// when fewer than two lines come back.
    	String tmp = new String();
    	ComputerInfoPDU pdu = new ComputerInfoPDU();
    	pdu.dwUserID = MeetingMgr.myUserID();
    	pdu.ullWebUserID = MeetingMgr.myWebUserID();
    	
    	// 内存总的大小
		List<String> mem_list = VPUtils.getMemoryInfo();
    	if(mem_list.size() >= 2)
    	{
	    	tmp = String.format("%d",Integer.valueOf(Integer.valueOf(TfxStr.tfxGetWord(mem_list.get(0),2))/1024));
    	}
    	else
    		tmp = "";
    	
    	pdu.AddProp("MEMORY_TOTAL(MB)", tmp);
    	VPLog.logI("MEMORY_TOTAL:%s",tmp);
    	
    	// 可用的内存
    	if(mem_list.size() >= 2)
    	{
	    	tmp = String.format("%d",Integer.valueOf(Integer.valueOf(TfxStr.tfxGetWord(mem_list.get(1),2))/1024));
    	}
    	else
    		tmp = "";
    	
    	pdu.AddProp("MEMORY_AVAIL(MB)", tmp);
    	VPLog.logI("MEMORY_AVAIL:%s",tmp);
    	
    	// CPU的一些信息
    	String[] cpu_info = VPUtils.getCpuInfo();
    	
    	String strMaxCpuFreq = VPUtils.getMaxCpuFreq();

    	String strCPUCoreInfo = String.format("core *%d，freq %dMHZ", 
                          VPUtils.getNumCores(), 
                          Integer.valueOf(strMaxCpuFreq)/1024
                          
                          );
    	
    	pdu.AddProp("CPU_CORE_INFO", strCPUCoreInfo);
    	pdu.AddProp("CPU_VENDOR", "");
    	pdu.AddProp("CPU_IDENTIFIER", "");
    	pdu.AddProp("CPU_NAME", cpu_info[0]);
    	
    	VPLog.logI("CPU_CORE_INFO:%s",strCPUCoreInfo);
    	VPLog.logI("CPU_NAME:%s",cpu_info[0]);
    	
    	// OS相关信息
    	String[] ver_info = VPUtils.getVersion();
    	String  strOSDisplayString = String.format("%s[%s] %s(%s)", ver_info[2], ver_info[3], ver_info[1], ver_info[0]);
    	pdu.AddProp("OS_INFO", strOSDisplayString);
    	VPLog.logI("OS_INFO:%s",strOSDisplayString);
    	
    	pdu.AddProp("MEMORY_PROCESS_USED(MB)", "");
    	
    	// 分辨率信息
    	int [] nWH = new int[2];
    	// The resolution entry is added only while a current activity exists; without one the PDU
    	// has no DISPLAY_RESO key.
    	Activity a = iMeetingApp.getInstance().m_pCurrentActivity;
    	if(a != null)
    	{
	    	VPUtils.getDisplayMetrics(a, nWH);
	    	tmp = String.format("%d*%d", nWH[0],nWH[1]);
	    	pdu.AddProp("DISPLAY_RESO", tmp);
	    	VPLog.logI("DISPLAY_RESO:%s",tmp);
    	}
    	
    	pdu.AddProp("IE_VERSION", "");

    	// 磁盘空间
    	long[] mem_size = VPUtils.getSDCardMemory();
    	// Disk totals are whole multiples of VPUtils.GBYTES, rounded down by integer division.
    	tmp = String.format("%d",Long.valueOf((mem_size[0] / VPUtils.GBYTES)) );
    	pdu.AddProp("DISK_INFO", tmp);
    	VPLog.logI("DISK_INFO:%s",tmp);

    	tmp = String.format("%d",Long.valueOf((mem_size[1] / VPUtils.GBYTES)) );
    	pdu.AddProp("DISK_AVAIL", tmp);
    	VPLog.logI("DISK_AVAIL:%s",tmp);
    	
    	tmp = "";
    	pdu.AddProp("OFFICE_VERSION", tmp);
    	
    	m_Room.sendPDU2(pdu);
    }
    
    /**
     * Requests meeting info from the privilege module and starts the sync module; userID does not
     * affect what is done.
     */
    public void appModuleAddMyself(int userID)
    {
    	PrivilegeMgr.getInstance().requestMeetingInfo();
	    SyncMgr.getInstance().startInital();
    }
    
    public boolean isMeetingLogined()
    {
    	return m_bIsMeetingLogined;
    }
    
    /**
     * Debug login from Login.txt. The first line is skipped, then come server, nickname, web user
     * ID, meeting ID and role, with an optional client type last. The decode calls also accept "0x"
     * hex. A missing required line returns false with the earlier fields already set. Read errors
     * are only printed and still return true.
     */
    public boolean loadLoginInfoFromSDFile()
	{
    	
    	// The file must sit in the app's local directory; when it is missing, the flag that other
    	// code reads (the keepalive log, for example) is set to false.
    	File LoginFile = new File(  VPUtils.getVPLocalDir("") +"Login.txt");
    	
    	if(!LoginFile.isFile() || LoginFile.exists() == false)
    	{
    		GlobalSetting.getInstance().m_bHasLoginDotTXTFile = false;
			return false;
    	}
    	try
    	{
    		// Resets GlobalSetting before any field is read, so values from a previous file or
    		// launch do not carry over.
    		GlobalSetting.getInstance().myInit();
        	
			InputStreamReader read = new InputStreamReader(new FileInputStream( LoginFile ),"UTF-8");
			BufferedReader reader=new BufferedReader(read);
			try
			{
				String line = null;
				//Skip
				line = reader.readLine();    				
				//读取登录服务器IP地址
				line = reader.readLine();
				if (line == null) return false;
				m_ServerDomainOrIP = line.trim();
				
				//读取昵称
				line = reader.readLine();
				if (line == null) return false;    				
				m_MyNickName = line.trim();
				
				//读取Web用户ID
				line = reader.readLine();
				if (line == null) return false;   
				m_MyWebUserID = Long.decode(line.trim());
				
				//读取会议号
				line = reader.readLine();
				if (line == null) return false;    				
				m_MeetingID = Integer.decode(line);
				
				line = reader.readLine();
				if (line == null) return false;    				
				m_MyRole = Short.decode(line);
				
				
		    	// Roles other than 2 and 4 only get a listen-only tip outside assistant mode; the
		    	// role is still normalized below.
		    	if(m_MyRole != 2 && m_MyRole != 4 && !iMeetingApp.getInstance().isAssistantMode())
		    	{ 
		    		iMeetingApp.getInstance().showAppTips("当前仅听课，需要上课请用电脑登录！");
		    	}
		    	
				// A file role of 8 on a phone becomes role 2 with web role 8, so the join PDU
				// carries extra info 9 set to "8". A file role of 4 stays 4 on a pad and becomes
				// 512 in assistant mode on a phone, with a web ID derived from the real one.
				m_NotifyWebRole = m_MyRole;
				if(m_MyRole != 4)
				{   	
				   	m_MyRole = 2;
				}
					
				
				iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
				
				if(m_NotifyWebRole == 4)
				{
					if(VPUtils.isPadDevice())
					{
			        	m_MyRole = 4;
			        	iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
					}
					else
					{
			        	m_MyRole = 512;
			        	iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_ASSISTANT);
			        	
			        	RemoteControlPadMgr.getInstance().setRealWebUserID(m_MyWebUserID);
						m_MyWebUserID = RemoteControlPadMgr.createWebUserIDFromRealID(m_MyWebUserID);
					}
				}
				else
				{
					// A web user ID of 0 in the file gets a generated ID, so the server never sees
					// 0 for a non-assistant login.
					if(m_MyWebUserID == 0)
						m_MyWebUserID = VPUtils.createWebUserID();
					
				 	iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
				}
				
				// The optional last line sets the client type; only 1 and 3 are kept, and any
				// other value or a missing line gives 1.
				line = reader.readLine();    				
				
				// 兼容旧Login.txt方式
				if(line == null)
				{
		    		GlobalSetting.getInstance().m_clientType = 1;
				}
				else
				{
					int iClientType = Integer.decode(line);
					if(iClientType == 1 || iClientType==3)
					{
			    		GlobalSetting.getInstance().m_clientType = iClientType;
					}
					else
					{
			    		GlobalSetting.getInstance().m_clientType = 1;
					}
				}
	    			    			
			   	m_MyMeetingSubject = "测试会议";
			    	
			   	// 随机设定班级，学校和电话信息
				{
			        // Fills the account fields with test values: a unit and class suffix from
			        // nextInt modulo 3 plus 1, and the current epoch milliseconds as contact info.
			        Random random = new Random();
			        String csNum = String.format("随机学校%d",Math.abs(random.nextInt()) % 3+1);
			        GlobalSetting.getInstance().m_strUnitInfo = csNum; 
			        csNum = String.format("随机班级%d",Math.abs(random.nextInt()) % 3+1);
			        GlobalSetting.getInstance().m_strClassInfo = csNum;
			        
			        long now_time = System.currentTimeMillis();
			        csNum = String.format("%d", now_time);
			        GlobalSetting.getInstance().m_strContactInfo = csNum;
				}
				
				// Crash reports are uploaded to the login server on port 8086.
				CrashHandler.getInstance().m_strServerURL = String.format("http://%s:8086/upload_file",m_ServerDomainOrIP);
				VPLog.logI("CrashUploadURL="+CrashHandler.getInstance().m_strServerURL+".");

			   	// Debug sessions always use times ID 2, since the file has no times ID line.
			   	m_TimesID = 2;
				
    			DocUtil.Init();
			}     			

	     	catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    	finally
	    	{
    			reader.close();
    			read.close();				
    		}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		GlobalSetting.getInstance().m_bHasLoginDotTXTFile = true;
		return true;
	}
	
	/**
	 * Returns false in debug mode or when any step throws, for example when userId or
	 * EastimateTime is empty; fields assigned before the exception keep their new values. On
	 * success the whole identity, schedule and GlobalSetting state come from the launch
	 * properties.
	 */
	public boolean loadLoginInfoFromProperties()
	{		
		if(!isMeetingDebugLoginMode())
		{
			String strTmp = "";
			try
			{
				GlobalSetting.getInstance().myInit();
				
				// 考虑到会议超时时间总是载入新的会议参数后才有效，因此直接置空重新计算
				m_MeetingStopTime = null;
				m_MeetingStartTime = null;
	
				//读取登录服务器IP地址
				m_ServerDomainOrIP = getStartParam("ServerIP");
				VPLog.logI("ServerIP=%s.",m_ServerDomainOrIP);
				
				//读取登录帐号名
				m_MyNickName = getStartParam("NickName");		
				VPLog.logI("NickName=%s.",m_MyNickName);
				
				m_MyMeetingSubject = getStartParam("Meeting-Subject");	
				VPLog.logI("MeetingSubject=%s.",m_MyMeetingSubject);				
				
				//读取登录帐号的用户ID
				m_MyWebUserID = Long.valueOf(getStartParam("userId"));				
				// 区分代客机用户帐号
				if(iMeetingApp.getInstance().isAssistantMode())
				{
					RemoteControlPadMgr.getInstance().setRealWebUserID(m_MyWebUserID);
					m_MyWebUserID = RemoteControlPadMgr.createWebUserIDFromRealID(m_MyWebUserID);
				}
				
				VPLog.logI("WebUserID=%d.",m_MyWebUserID);

		    	//读取会议号
		    	m_MeetingID = VPUtils.atouid(getStartParam("MeetId"));		    	
				VPLog.logI("MeetingID=%d.",m_MeetingID);
		    	
				m_TimesID = Short.valueOf(getStartParam("timesId"));				
				VPLog.logI("TimesID=%d.",m_TimesID);
		    	
				// listenType maps 0 to role 2, -1 to 8, -2 to 4, -3 to 64, -4 to 128 and -5 to
				// 1024; any other value leaves m_MyRole as it was, which is 0 after leaveMeeting.
				Short listenType = Short.valueOf(getStartParam("listenType"));
				if(listenType == 0)
					m_MyRole = 2;
				else if(listenType == -1)
					m_MyRole = 8;
				else if(listenType == -2)
					m_MyRole = 4;
				else if(listenType == -3)
					m_MyRole = 64;
				else if(listenType == -4)
					m_MyRole = 128;
				else if(listenType == -5)
					m_MyRole = 1024;
				
				
		    	if(m_MyRole != 2 && m_MyRole != 4 && !iMeetingApp.getInstance().isAssistantMode())
		    	{ 
		    		iMeetingApp.getInstance().showAppTips("当前仅听课，需要其他功能请用电脑登录！");
		    	}
		    	
		    	VPLog.logI("listenType=%d,InitialRole=%d.",listenType,m_MyRole);
				
		    	// RoleMask,根据帐号的类型，设置相应角色
				m_NotifyWebRole = m_MyRole;
		       	if(iMeetingApp.getInstance().isAssistantMode())
				{
		    		m_MyRole = 512;
				}
				else if(m_MyRole != 2 && m_MyRole != 4)
				{   	
				   	m_MyRole = 2;
				}
		    	
		    	// Each optional parameter below replaces the GlobalSetting value only when it is
		    	// non-empty and not the literal text null in any case, so an absent key keeps the
		    	// default that myInit set.
		    	strTmp = getStartParam("StuSchool");
		    	VPLog.logI("StuSchool=%s.", strTmp);
				if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
			    	GlobalSetting.getInstance().m_strUnitInfo = strTmp;
		    	
		    	strTmp = getStartParam("StuClass");
		    	VPLog.logI("StuClass=%s.", strTmp);
		    	if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_strClassInfo = strTmp;
		    	
		    	strTmp = getStartParam("StuPhone");
		    	VPLog.logI("StuPhone=%s.", strTmp);
		    	if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_strContactInfo = strTmp;
		    	
		    	// 异常处理地址
		    	CrashHandler.getInstance().m_strServerURL = String.format("http://%s:8086/upload_file",m_ServerDomainOrIP);
				VPLog.logI("CrashUploadURL="+CrashHandler.getInstance().m_strServerURL+".");
		    	
				strTmp = getStartParam("EastimateTime");
		    	VPLog.logI("EastimateTime=%s.", strTmp);
		    	m_EastimateTime = Integer.valueOf(strTmp);
		    	
		    	// An absent Meeting-AddTime means no grace period; the value counts minutes past
		    	// the estimated stop time before checkMeetingTimeOut ends the session.
		    	strTmp = getStartParam("Meeting-AddTime", "0");
		    	VPLog.logI("Meeting-AddTime=%s.", strTmp);
		    	m_MeetingAddTime = Integer.valueOf(strTmp);
				
		    	strTmp = getStartParam("Meeting-Subject");
		    	VPLog.logI("Meeting-Subject=%s.", strTmp);
		    	if (! strTmp.isEmpty())
			    	GlobalSetting.getInstance().m_strMeetingName = strTmp;
		    	
		    	strTmp = getStartParam("ProjectName");
		    	VPLog.logI("ProjectName=%s.", strTmp);
		    	if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_strProjectName = strTmp;
		    	
		    	strTmp = getStartParam("ClientType");
		    	VPLog.logI("ClientType=%s.", strTmp);
		    	if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    	{
			    	int iClientType = Integer.valueOf(strTmp);
			    	if(iClientType == 1 || iClientType==3)
			    		GlobalSetting.getInstance().m_clientType = iClientType;
			    	else
			    		GlobalSetting.getInstance().m_clientType = 1;
		    	} 
		    	
		    	// 其他设置
		    	if(GlobalSetting.getInstance().isOneToOneMode())
		    	{
		    		strTmp = getStartParam("UseMultiServer");
			    	VPLog.logI("UseMultiServer=%s.", strTmp);
					if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
					{
						int iUseMultiServer = Integer.valueOf(strTmp);		    	
						GlobalSetting.getInstance().m_bUseMultiServer = (iUseMultiServer == 0) ? false: true;
					}
		    	}
		    	
		    	// ShowUserCount is read twice, first into m_bShowUserCount here and again into
		    	// m_dwShowUserCount below, so both fields get the same number.
		    	strTmp = getStartParam("ShowUserCount");
		    	VPLog.logI("ShowUserCount=%s.", strTmp);
				if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_bShowUserCount = Integer.valueOf(strTmp);		    	
							
		    	strTmp = getStartParam("SnapUploadURL");
		    	VPLog.logI("SnapUploadURL=%s.", strTmp);
				if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_strSnapUploadURL = strTmp;
				
		    	strTmp = getStartParam("SmsTempletURL");
		    	VPLog.logI("SmsTempletURL=%s.", strTmp);
				if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_strSMSTempletURL = strTmp;
				
		    	strTmp = getStartParam("UserRosterURL");
		    	VPLog.logI("UserRosterURL=%s.", strTmp);
				if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_strUserRosterURL = strTmp;
		    	
				strTmp = getStartParam("signupCount");
		    	VPLog.logI("signupCount=%s.", strTmp);
				if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_dwStudentNumber = Integer.valueOf(strTmp);		    	
					
				strTmp = getStartParam("EvaluateURL");
		    	VPLog.logI("EvaluateURL=%s.", strTmp);
				if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_strEvaluateURL = strTmp;
				
				strTmp = getStartParam("GiftURL");
				if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_strGiftURL = strTmp;
				strTmp = getStartParam("GiftToken");
				if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_strGiftToken = strTmp;
				
				strTmp = getStartParam("DocURL");
		    	VPLog.logI("DocURL=%s.", strTmp);
				if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_strDocURL = strTmp;
				
		    	strTmp = getStartParam("MemberPrivilege");
		    	VPLog.logI("MemberPrivilege=%s.", strTmp);
				if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_dwMemberPrivilege = Integer.valueOf(strTmp);		    	
					
				strTmp = getStartParam("ClassAutoLock");
		    	VPLog.logI("ClassAutoLock=%s.", strTmp);
				if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_dwClassAutoLock = Integer.valueOf(strTmp);		    	
		    	
				strTmp = getStartParam("ShowUserCount");
		    	VPLog.logI("ShowUserCount=%s.", strTmp);
				if(!strTmp.equals("") && !strTmp.equalsIgnoreCase("null"))
		    		GlobalSetting.getInstance().m_dwShowUserCount = Integer.valueOf(strTmp);		    	

				DocUtil.Init();
				
				return true;
			}
			catch(Exception e)
			{
				VPLog.logW("loadLoginInfoFromProperties err");
				return false;
			}
		}
		
		return false;
	}
	
	
	// 同步对话框架窗数据状态
	public void syncDataViewFromNet(RemoteDocument pDoc)
	{
		// bExists is a one-element out parameter that each getWindowStatus call overwrites, so
		// each test reads the result of the call just before it.
		boolean[] bExists = new boolean[1];
		
		//会议信息栏
		int dwMeetingBar = SyncMgr.getInstance().getWindowStatus("MeetingBar", bExists);
		if(bExists[0] == true)
		{
			SyncMgr.getInstance().fireOnSetWindowStatus("MeetingBar", dwMeetingBar);
		}

		//原始文档
		int dwCurDoc;
		// When a document is given, D-DOC is always fired as 0 instead of the stored status.
		if(pDoc != null)
		{
			dwCurDoc = 0;
			SyncMgr.getInstance().fireOnSetWindowStatus("D-DOC", dwCurDoc);
		}
		else
		{
			dwCurDoc = SyncMgr.getInstance().getWindowStatus("D-DOC", bExists);
			if(bExists[0] == true)
			{
				SyncMgr.getInstance().fireOnSetWindowStatus("D-DOC", dwCurDoc);
			}
		}
		
		//数据视图框
		int dwCurDataWnd = SyncMgr.getInstance().getWindowStatus("D-FBAR", bExists);
		// A missing D-FBAR status falls back to 32872, so this window status is always fired.
		if(bExists[0] == false)
			dwCurDataWnd = 32872;
		SyncMgr.getInstance().fireOnSetWindowStatus("D-FBAR", dwCurDataWnd);
		
		// 数据全屏
		int dwDocFullScreen = SyncMgr.getInstance().getWindowStatus("D_FSCN", bExists);
		// D_FSCN is fired whatever bExists says, with the value getWindowStatus returned.
		SyncMgr.getInstance().fireOnSetWindowStatus("D_FSCN", dwDocFullScreen);
		
	    // 同步最新文档
		DocManger.getInstance().syncFromNet();
	}
	
	/**
	 * Replays the synchronized document and video layout state after login; a returned status of
	 * 1000 is not replayed, and the exists flag is not checked for these keys.
	 */
	public void syncAllFromNet()
	{
		syncDataViewFromNet(null);
		
		//同步视频布局
		boolean[] bExists = new boolean[1];
		int dwStatus;
		dwStatus  = SyncMgr.getInstance().getWindowStatus("Sync2Video", bExists);
		if(dwStatus != 1000)
		{
			SyncMgr.getInstance().fireOnSetWindowStatus("Sync2Video", dwStatus);
		}
		dwStatus  = SyncMgr.getInstance().getWindowStatus("VM_SYNC", bExists);
		if(dwStatus != 1000)
		{
			SyncMgr.getInstance().fireOnSetWindowStatus("VM_SYNC", dwStatus);
		}
		dwStatus  = SyncMgr.getInstance().getWindowStatus("SyncVideoScaleMode", bExists);
		if(dwStatus != 1000)
		{
			SyncMgr.getInstance().fireOnSetWindowStatus("SyncVideoScaleMode", dwStatus);
		}
		
		VideoMgr.getInstance().syncVideoModeRecv();
		VideoMgr.getInstance().syncVideoMaxRecv();
		VideoMgr.getInstance().sync2VideoRecv();
		
		// Fires a privilege change for this user so listeners apply the privileges in force after
		// login.
		SyncMgr.getInstance().fireOnUserPrivilegeChange(MeetingMgr.myUserID());
	}
	
	// 设置新版的登录信息
	public void setMeetingStartParam(Properties MeetingStartParam)
	{
		
		// Keeps a reference to the caller's Properties rather than a copy, so onServerNotifyPDU
		// later writes into that same object. Passing null switches back to debug login mode.
		m_MeetingStartParam = MeetingStartParam;
		
		if(MeetingStartParam != null)
		{
	    	for (Map.Entry<Object, Object> entry : MeetingStartParam.entrySet())
	    	{
	    		Object key = entry.getKey();
	    		Object value = entry.getValue();
	    		VPLog.logI("%s : %s", key.toString(), value.toString());
	    	}
		}
	}

	/**
	 * Records a monotonic millisecond anchor and clears the cached web time, so the next
	 * getWebServerTime parses MeetCurrTime again and measures elapsed time from this moment.
	 */
	public void tagResponseTime()
	{
		m_WebServerTime = 0;
		m_ServerTimeResponseTime = System.nanoTime() / 1000 / 1000;
	}
	
	/**
	 * Uses the local clock in debug mode or before tagResponseTime. Otherwise it returns the
	 * parsed web time plus the monotonic milliseconds since the anchor: a web time W with 90,000
	 * ms elapsed gives W + 90,000.
	 */
	public Date getWebServerTime()
	{
		if(isMeetingDebugLoginMode() || m_ServerTimeResponseTime == 0)
			return new Date(System.currentTimeMillis());
		
		// 转换一次就不在每次都转换
		if(m_WebServerTime == 0 && m_ServerTimeResponseTime != 0)
		{
			String strWebTime = getStartParam("MeetCurrTime");
	   
		    // Keeps at most 23 characters, the length of the millisecond pattern, so extra
		    // fraction digits are dropped before parsing.
		    if(strWebTime.length() > 23)
		    	strWebTime = strWebTime.substring(0, 23);
		    
		    SimpleDateFormat sfd1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); 
		    SimpleDateFormat sfd2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		    Date WebTime = null;
			try {
				WebTime = sfd1.parse(strWebTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			if(WebTime == null)
			{
				try {
					WebTime = sfd2.parse(strWebTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			// When both patterns fail, the anchor is cleared, so every later call uses the local
			// clock until tagResponseTime runs again.
			if(WebTime != null)
				m_WebServerTime = WebTime.getTime();		 
			else
				m_ServerTimeResponseTime = 0;
		}

		// 在没有从会议登录参数中获取时间，默认使用本地时间
		if(m_ServerTimeResponseTime == 0 || m_WebServerTime==0)
		{
			return new Date(System.currentTimeMillis());
		}
		else
		{
			return new Date(m_WebServerTime + (System.nanoTime() / 1000 / 1000) - m_ServerTimeResponseTime);
		}
	}
	
	public Date getWebServerTimeNew()
	{
		return VPWebLoginMgr.getInstance().getWebServerTime();
	}
	
	/**
	 * Uses the room's clock when a room exists and the local clock otherwise; getServerTime2 and
	 * the behavior timestamps depend on it.
	 */
	public Date getServerTime()
	{
		if (m_Room == null)
		{
			return new Date(System.currentTimeMillis());
		}
		
		return m_Room.getServerTime();
	}
	
	/**
	 * Null in debug mode. Otherwise the parsed MeetStartTime, or the current time when it cannot
	 * be parsed, plus EastimateTime minutes: 45 minutes adds 2,700,000 ms. The result is cached
	 * until a load or a server notification clears it, and a missing or non-numeric EastimateTime
	 * throws.
	 */
	public Date getMeetingStopTime()
	{
		if(isMeetingDebugLoginMode())
			return null;
	
		// 转换一次就不在每次都转换
		if(m_MeetingStopTime == null)
		{
			String strWebStartTime = getStartParam("MeetStartTime");
		    if(strWebStartTime.length() > 23)
		    	strWebStartTime = strWebStartTime.substring(0, 23);

		    String strMeetingEastimateTime = getStartParam("EastimateTime");
	    	long MeetingEastimateMinute =(long) Long.valueOf(strMeetingEastimateTime);
		    SimpleDateFormat sfd1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); 
		    SimpleDateFormat sfd2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		   
			
		    Date WebStartTime = null;
			try {
				WebStartTime = sfd1.parse(strWebStartTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(WebStartTime == null)
			{
				try {
					WebStartTime = sfd2.parse(strWebStartTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if(WebStartTime == null)
				WebStartTime = new Date(System.currentTimeMillis());
			
			if(WebStartTime != null)
			{
				Long longWebStartTime = WebStartTime.getTime();
				// 预计时长以分钟为单位，换算为毫秒
				Long longWebStopTime = longWebStartTime+60*MeetingEastimateMinute*1000;
		    	Date WebStopTime=new Date(longWebStopTime);
		    	m_MeetingStopTime = WebStopTime;
		    	
			}
			VPLog.log("m_MeetingStopTime=%s",m_MeetingStopTime.toString());
		}
		
		return m_MeetingStopTime;
	}
	
	
	/**
	 * Parses MeetStartTime with the same two patterns as the stop time and uses the current time
	 * when neither fits. Null in debug mode, cached like the stop time.
	 */
	public Date getMeetingStartTime()
	{
		if(isMeetingDebugLoginMode())
			return null;
		
		// 转换一次就不在每次都转换
		if(m_MeetingStartTime == null)
		{
			String strWebStartTime = getStartParam("MeetStartTime");
		    if(strWebStartTime.length() > 23)
		    	strWebStartTime = strWebStartTime.substring(0, 23);
		    
		    SimpleDateFormat sfd1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); 
		    SimpleDateFormat sfd2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		    Date WebStartTime = null;
			try {
				WebStartTime = sfd1.parse(strWebStartTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(WebStartTime == null)
			{
				try {
					WebStartTime = sfd2.parse(strWebStartTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if(WebStartTime == null)
				WebStartTime = new Date(System.currentTimeMillis());
			
			if(WebStartTime != null)
				m_MeetingStartTime = WebStartTime;
			VPLog.log("m_MeetingStartTime=%s", m_MeetingStartTime.toString());
		}
		
		return m_MeetingStartTime;
	}
	
	
	/**
	 * Each call starts its own Timer thread, which after dwDelayTime seconds (5 means 5,000 ms)
	 * cancels itself and asks the room for a WebDAV server with an empty deny set. The result is
	 * applied only when the call succeeds and the response is 0.
	 */
	public void getWebdavSvr(int dwDelayTime)
	{
	    final Timer timer = new Timer();
		timer.schedule(new TimerTask() 
	    {
	        public void run()
	        {
	        	timer.cancel();
	        	IRoom.RetInfo RetInfoData = new IRoom.RetInfo();
			    Set<Integer> vDenyedID = new HashSet<Integer>();
			    if(m_Room.getWebDAVServer(vDenyedID,RetInfoData) && RetInfoData.response == 0)
			    {
			    	String strWebDAVParam = RetInfoData.strParam;
			    	WebDAVServerMgr.getInstance().setWebDAVPara(strWebDAVParam);
			    }
	        }
	    }, dwDelayTime * 1000);
	}
	
	public boolean isFirstLogin()
	{
		return m_bIsFirstLogin;
	}
	
	//===============================================================================  
	protected void onNotifyKeepAliveData(ByteBuffer Received)
	{
		// Only replies for this user count. Any result other than 12 resets the watchdog to 1;
		// result 12 leaves it counting toward a relogin.
		NOTIFYKeepAliveDataPDU PDU = new NOTIFYKeepAliveDataPDU();
		PDU.decode(Received);
		if (PDU.dwUserID != myUserID())
		{
			VPLog.logW("PDU.dwUserID(%d) != MyUserID()", PDU.dwUserID);
		}
		else
		{
			if(GlobalSetting.getInstance().m_bHasLoginDotTXTFile)
				VPLog.logI("Recv dwResult="+PDU.dwResult);
			
			if(PDU.dwResult != 12)
				m_dwLastKeepliveTick = 1;
		}
	}

  
	//===============================================================================  
	protected void onSendUserMessage(ByteBuffer Received)
	{
		// Goes through the message properties and acts on the first key that matches kick-out or
		// assistant response, compared without case, then stops; other keys are ignored.
		SendUserMessagePDU PDU = new SendUserMessagePDU();
		PDU.decode(Received);
		for (Map.Entry<String, String> entry : PDU.PropMap.entrySet())
		{
			String strKey = entry.getKey();
			if (strKey.compareToIgnoreCase(SendUserMessagePDU.CMDKICKOUT) == 0)
			{
				iMeetingApp.getInstance().kickout(1);
				break;
			}
			else if (strKey.compareToIgnoreCase(SendUserMessagePDU.CMDASSIST_RESPONSE) == 0)
			{
				// 更新代客机中主用户状态
				RemoteControlPadMgr.getInstance().onHostNotify(entry.getValue());
				break;
			}
		}
	}
	
	public int getWRFPlayingUserID()
	{
		return m_WRFPlayingUserID;
	}
	/**
	 * Returns the playing user's ID only when it is this user and 0 for anyone else, so views show
	 * only their own playback.
	 */
	public int getWRFPlayingUserIDForViewOnly()
	{
		return (m_WRFPlayingUserID == myUserID()) ? m_WRFPlayingUserID : 0;
	}


	
	/**
	 * Only timer ID 1000 does work. The counter is increased first, so the first tick is 1; at
	 * tick 30 the status, watchdog, timeout, speed and behavior steps all run. Assistant mode
	 * skips the client status step.
	 */
	public void onTimer(int timerID)
	{
		if(timerID != 1000)
			return;
		
		m_dwCounterForStat++;
		
		if(!iMeetingApp.getInstance().isAssistantMode())
			sendStudentInfoForClass();
		
		checkRoomServerFailed();
		checkMeetingTimeOut();
		
		if(m_dwCounterForStat % 5 == 0)
		{
			getUploadSpeed();
			getDownloadSpeed();
		}
		
		if(m_dwCounterForStat % 10 == 0)
		{
			sendVPActionData();
		}
		
		
	}
	
	/**
	 * Ends the session (kickout reason 4) only when the time is past the stop time by more than
	 * m_MeetingAddTime minutes. With the stop at 100,000 ms and now at 160,000 ms, an add time of
	 * 0 ends it and an add time of 2 (120,000 ms) keeps it.
	 */
	private void checkMeetingTimeOut()
	{
		if(isMeetingDebugLoginMode())
			return;
		
	    Date StopTime = getInstance().getMeetingStopTime();	    
	    Date NowServerTime = getInstance().getWebServerTime();
	    Long longStopTime = StopTime.getTime();
	    Long longNowServerTime = NowServerTime.getTime();
	    Long TimetoStop = longStopTime - longNowServerTime;	    		
	    if (TimetoStop < 0)
	    {
	    	long nAddTime = m_MeetingAddTime * 60 * 1000;
	    	if (TimetoStop + nAddTime < 0)
	    	{
	    		VPLog.logI("- NowServerTime=%s StopTime=%s TimetoStop=%d nAddTime=%d", NowServerTime.toLocaleString(), StopTime.toLocaleString(), TimetoStop, nAddTime);
	    		iMeetingApp.getInstance().kickout(4);
	    	}
	    }
	}
	
	 /**
	  * A nonzero tick goes up once per call. From 1 it reaches 31 after 30 calls without a
	  * keepalive refresh, then resets to 0 and posts one relogin if none is in progress. It
	  * returns true on timeout even when no post is made, and the watchdog stays off until login
	  * or a keepalive sets it again.
	  */
	 private boolean checkRoomServerFailed()
	{
		boolean bRet = false;
		if (m_dwLastKeepliveTick != 0)
			m_dwLastKeepliveTick ++;

		if(m_dwLastKeepliveTick > 30)
		{
			VPLog.logW("Keeplive timeout Relogin.");
			m_dwLastKeepliveTick = 0;
			
			// 确保只有本函数一次触发
			if(m_bPostRelogin == 0)
			{
				m_bPostRelogin = 1;
				
				VPLog.logI("PostRelogin");
				m_Room.postRelogin();
			}
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * Runs on every third tick. Status 0 is sent outside the scheduled window, and inside it 1
	 * while the app is active and 2 otherwise. When any time is null, as in debug mode, the user
	 * counts as in class.
	 */
	private void sendStudentInfoForClass()
	{
		if(m_dwCounterForStat % 3 != 0)
			return;
		
	    Date Now = getWebServerTime();	
	    Date Start = getMeetingStartTime();
	    Date Stop = getMeetingStopTime();
	    
    	if(Now != null && Start != null && Stop != null && (Now.before(Start) || Now.after(Stop)))
    	{
    		// 不在上课时间内
    		if(m_Room != null)
    		{
    	    	m_Room.setClientStatus((byte) 0);
    		}
    	}
    	else
    	{
    		// 在进行中；或各服务器数据尚未获取，默认是在上课期间
			boolean bIsUsingVP = iMeetingApp.getInstance().isAppActive();
    		if(m_Room != null)
    		{
    	    	m_Room.setClientStatus( (byte) (bIsUsingVP ? 1 : 2));
    		}
    	}
	}
	
	/**
	 * Stops the watchdog first so no relogin is posted during teardown. Feature modules leave only
	 * outside assistant mode; the shared modules always leave. Every session field is then reset
	 * so the next login counts as first, and an empty server address makes late connect events
	 * no-ops. m_MeetingStartParam is kept, so the login mode does not change.
	 */
	public void leaveMeeting()
	{
		VPLog.log("leaveMeeting");
		
		m_dwLastKeepliveTick = 0;
		iMeetingApp.getInstance().setIsInMeeting(false);
		 
		VPUtils.resetCameraPermissionChecked();

    	if(!iMeetingApp.getInstance().isAssistantMode())
    	{
    		SyncMgr.getInstance().broadMessage(113, 0, 0, null);
    		
	    	AudioMgr.getInstance().leaveMeeting();
	    	VideoMgr.getInstance().leaveMeeting();
	    	ScreenMonitorMgr.getInstance().leaveMeeting();
	    	SendSMSMgr.getInstance().leaveMeeting();
	    	UserStatusMgr.getInstance().leaveMeeting();
	    	FastTestMgr.getInstance().leaveMeeting();
	    	ChatMgr.getInstance().leaveMeeting();
	    	AskQuestionMgr.getInstance().leaveMeeting();
	    	CTestMgr.getInstance().leaveMeeting();
	    	WebDAVServerMgr.getInstance().leaveMeeting();
	    	DesktopShareMgr.getInstance().leaveMeeting();
	    	VoteMgr.getInstance().leaveMeeting();
	    	SelectAttendeeMgr.getInstance().leaveMeeting();
	    	GiftMgr.getInstance().leaveMeeting();
    	}
    	
    	SyncMgr.getInstance().leaveMeeting();
    	DocManger.getInstance().leaveMeeting();
		PrivilegeMgr.getInstance().leaveMeeting();
		UserMgr.getInstance().leaveMeeting();
		UserRosterMgr.getInstance().leaveMeeting();
		RollCallMgr.getInstance().leaveMeeting();
    	HandsUpMgr.getInstance().leaveMeeting();
    	UserListMgr.getInstance().leaveMeeting();
    	
    	m_bStarted = false;
        m_MeetingID = 0;
        m_ServerDomainOrIP="";
		m_MyWebUserID = 0;
		m_MyRole = 0;
		m_NotifyWebRole = 0;
        m_TimesID = 0;
        m_MyMeetingSubject = "";
        m_MyNickName = "";
        m_LastDownloadSpeedTime = 0;
		m_LastUploadSpeedTime = 0;
		m_LastDownloadBytes = 0;
		m_LastUploadBytes = 0;
		m_DownloadSpeed = 0;
		m_UploadSpeed = 0;
		
		m_VPActionDataArry.clear();
		
		m_MeetingAddTime = 0;
    	m_MyUserID = 0; 
    	m_MeetingMode = 0; 
		m_bIsMeetingLogined = false;
	    m_bIsFirstLogin = true;
        m_MeetingStopTime = null;
		m_MeetingStartTime = null;
		m_WebServerTime = 0;
		m_ServerTimeResponseTime = 0;
	    m_dwCounterForStat = 0;
	    m_dwLastKeepliveTick = 0;
	    
	    // Releases the room last, after every module has left, since modules may still call the
	    // room while leaving.
	    m_Room.leaveMeeting();
	    m_Room.release();
  
	}
	
	
	public void alertWarning( String  stringData) 
	{
		iMeetingApp.getInstance().alertWarning(stringData);
	}
	
	//主持结束会议，退出会议
	protected void onEndMeeting()
	{
		// Meeting end from the host is passed to the app as kickout reason 5, next to 1 for a
		// kick-out message and 4 for the schedule timeout.
		VPLog.logI("- OnEndMeeting() HOST end the meeting ");
	    
        iMeetingApp.getInstance().kickout(5);
	}
	
	/**
	 * Type 1 announces a server going offline; when it is the server in use, that server is
	 * disabled and a new one is fetched. Type 2 announces a server coming online, and a new one is
	 * fetched only when none is available. The fetch waits the PDU's delay in seconds.
	 */
	protected void onWebDAVNotify(ByteBuffer Received)
	{
		WebDAVServerNotifyPDU PDU = new WebDAVServerNotifyPDU();
		PDU.decode(Received);
		
		boolean bReGet = false;
		if(PDU.m_wType == 1)
		{
			int dwSvrID = WebDAVServerMgr.getInstance().getServerID();
			if(PDU.m_dwServerID == dwSvrID)
			{
				 WebDAVServerMgr.getInstance().enbleWebDAVServer(false);
				 bReGet = true;
			}
		}
		else if(PDU.m_wType == 2)
		{
			boolean bIsServerAvailable =  WebDAVServerMgr.getInstance().isServerAvailable();			
			if(!bIsServerAvailable)
			{
			     bReGet = true;
			}
		}
		else
		{
			VPLog.logW("- onWebDAVNotify() CMD_WEBDAVSERVER_NOTIFY_PDU Unknow PDU Type wType="+PDU.m_wType+" dwSvrID="+PDU.m_dwServerID + " dwDelayTime="+PDU.m_dwDelayTime);
		}
		
		if(bReGet)
		{
			getWebdavSvr(PDU.m_dwDelayTime);
		}
		
		VPLog.logI("- onWebDAVNotify() wType="+PDU.m_wType+" dwSvrID="+PDU.m_dwServerID + " dwDelayTime="+PDU.m_dwDelayTime);
	}
	
	/**
	 * Follows the onWebDAVNotify logic but reads the server ID and delay from the sid and dtime
	 * strings. A missing key leaves 0, so a type 1 notice without sid matches only when the
	 * current server ID is 0.
	 */
	protected void onLogin2ClientNotify(ByteBuffer Received)
	{
		Login2ClientNotifyPDU PDU = new Login2ClientNotifyPDU();
		PDU.decode(Received);
		
		boolean bReGet = false;
		int dwServerID=0;
		int dwDelayTime=0;
		if(PDU.m_wType == 1)	//下线
		{
			String strText = PDU.m_NotifyInfo.get("sid");
			if(strText != null)
				dwServerID = VPUtils.atouid(strText);
			
			String strText1 = PDU.m_NotifyInfo.get("dtime");
			if(strText1 != null)
				dwDelayTime = VPUtils.atouid(strText1);
			
			int dwSvrID = WebDAVServerMgr.getInstance().getServerID();
			if(dwServerID == dwSvrID)
			{
				 WebDAVServerMgr.getInstance().enbleWebDAVServer(false);
				 bReGet = true;
			}
		}
		else if(PDU.m_wType == 2)	//上线
		{
			String strText = PDU.m_NotifyInfo.get("sid");
			if(strText != null)
				dwServerID = VPUtils.atouid(strText);
			
			String strText1 = PDU.m_NotifyInfo.get("dtime");
			if(strText1 != null)
				dwDelayTime = VPUtils.atouid(strText1);
			
			boolean bIsServerAvailable =  WebDAVServerMgr.getInstance().isServerAvailable();			
			if(!bIsServerAvailable)
			{
			     bReGet = true;
			}
		}
		else
		{
			VPLog.logW("- onLogin2ClientNotify() CMD_LOGIN2CLIENT_NOTIFY_PDU Unknow PDU Type wType="+PDU.m_wType);
		}
		
		if(bReGet)
		{
			getWebdavSvr(dwDelayTime);
		}
		
		VPLog.logI("- onLogin2ClientNotify() wType="+PDU.m_wType);
	}
	
	// 助教提醒
	protected void onCallPresenter(ByteBuffer Received)
	{
		// Only managers see the prompt, and the PDU is decoded only then; the dialog attaches to
		// the main activity, which must exist when this message arrives.
		if(UserMgr.getInstance().isManager())
		{
			VPLog.logI("- onCallPresenter ");
			CallPresenterPDU PDU = new CallPresenterPDU();
			PDU.decode(Received);
			
			AlertDialog ad = new AlertDialog.Builder(iMeetingApp.getInstance().getMainActivity())
			.setTitle("助教提醒")
			.setMessage(PDU.m_szAttentionMsg)
			.setPositiveButton("确定",null)
			.show();
		}
		
	}
	
	// 主讲呼叫
	protected void onCallHost(ByteBuffer Received)
	{
		// Same check as onCallPresenter; this PDU is not decoded because the message text is
		// fixed.
		if(UserMgr.getInstance().isManager())
		{
			VPLog.logI("- onCallHost ");
			
			AlertDialog ad = new AlertDialog.Builder(iMeetingApp.getInstance().getMainActivity())
			.setTitle("主讲呼叫")
			.setMessage("主讲需要协助！")
			.setPositiveButton("确定",null)
			.show();
		}
		
	}
	
	/**
	 * Command 0 asks for the file list, answered with command 1 by onNeedLogFileList; command 2
	 * asks for the files themselves. Other commands are ignored.
	 */
	protected void onLogFile(ByteBuffer Received)
	{
		LogFilePDU pdu = new LogFilePDU();
		pdu.decode(Received);
		
		switch(pdu.m_byCommandID)
    	{
    	case 0:	// 客户端日志列表
    		onNeedLogFileList(pdu);
    		break;
    	case 2:		// 客户端请求日志文件（包括具体的日志文件/dump文件）
    		onNeedLogFileZip(pdu);
    		break;
    	default:
    		break;
    	}
	}
	
	/**
	 * Sends no answer when there are no files. Otherwise it sends pages of up to 10 entries: 23
	 * files give (23+9)/10 = 3 PDUs with indexes 1 to 3 carrying 10, 10 and 3 entries. Each page
	 * echoes the transaction ID, and page order follows HashMap iteration order.
	 */
	protected void onNeedLogFileList( LogFilePDU  pdu)
	{
		Map<File,Byte> logFiles = getLogFiles();
		if(logFiles == null || logFiles.size() < 1)
		{
			return;
		}

		int iFilesCount = logFiles.size();
		short nPduTotalNumber = (short) ((iFilesCount + 9) / 10);
		LogFilePDU sendPDU = new LogFilePDU();
		sendPDU.m_wPduTotalNumber = nPduTotalNumber;
		sendPDU.m_byCommandID = 1;
		sendPDU.m_dwSourceUserID = MeetingMgr.myUserID();
		sendPDU.m_dwTargetUserID = pdu.m_dwSourceUserID;
		sendPDU.m_wTransactionID = pdu.m_wTransactionID;
		
		// 每个PDU最多携带10个文件信息
		Iterator<Map.Entry<File,Byte>> entries = logFiles.entrySet().iterator();
		int iIndex = 1;

		while(entries.hasNext())
		{
			// One PDU object is reused for every page, with its entry list cleared before
			// refilling, so each forward sends only the current page.
			sendPDU.m_byPDUIndex = (byte)iIndex;
			sendPDU.m_LogFile.clear();
			for(int i = 0;i < 10;++i)
			{
				Map.Entry<File,Byte> entry = entries.next();

				File file = entry.getKey();
				Byte   byLogFileDir = entry.getValue();
				LogFilePDU.LogInfo info = new LogFilePDU.LogInfo();
				info.lCreateTime = file.lastModified() / 1000;
				info.dwLogFileSize = (int) file.length();
				info.byLogFileDir = byLogFileDir;
				
				// Names use a backslash separator: log-folder files get the prefix log\, and
				// dump-folder files get the last segment of their parent path.
				if(info.byLogFileDir == 0)
					info.strLogFileName = "log\\" + file.getName();
				else
				{
					 String filePath = file.getParent();
					 String[] strs = filePath.split("/");

					 if(strs.length >0)
					 { 
						String str = strs[strs.length -1]; 
						info.strLogFileName = str + '\\' + file.getName(); 
					 }
				}

				sendPDU.m_LogFile.add(info);

				// Leaving the inner loop early makes the last page shorter and also ends the outer
				// loop, since the iterator is then empty.
				if(!entries.hasNext()) 
				{	
					break;
				}
			}
			m_Room.forwardByCommand(sendPDU, pdu.m_dwSourceUserID, false);
			++iIndex;
		}
	}
	
	protected void onNeedLogFileZip(LogFilePDU pdu)
	{
		WebDAVServerMgr.getInstance().pushLogFileZipToNet(pdu);
	}
	 
	/**
	 * Marks .log files in the log folder with 0 and .log files in the dump folder with 1. Returns
	 * null when the log folder cannot be listed (even if dump files exist) or on a
	 * SecurityException. iPos > 0 skips names that start with the dot, such as .log.
	 */
	protected Map<File,Byte> getLogFiles()
	{
		try
	    {
			Map<File,Byte> map = new HashMap<File,Byte>();
			File logFolder = new File(VPUtils.getVPLocalDir("log"));
			File[] fileList = logFolder.listFiles();
			if(fileList == null)
			{
				map = null;
			}
			else
			{
				for(File file : fileList)
				{
					if(file.isFile())
					{
						String strName = file.getName();
						int iPos = strName.lastIndexOf('.');
						if(iPos > 0)
						{
							if(strName.substring(iPos, strName.length()).equalsIgnoreCase(".log"))
								map.put(file,(byte) 0);
						}
					}
				}

				File logFolder1 = new File(VPUtils.getVPLocalDir("dump"));
				fileList = logFolder1.listFiles();
				if(fileList != null)
				{
					for(File file1 : fileList)
					{
						String strName = file1.getName();
						int iPos = strName.lastIndexOf('.');
						if(iPos > 0)
						{
							if(strName.substring(iPos, strName.length()).equalsIgnoreCase(".log")) 
								map.put(file1,(byte) 1);
						}
					}
				}
			}

			return map;
		}
		catch(SecurityException ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	public int getAVReconnectTimes()
	{
		return m_Room.getAVReconnectTimes();
	}
	
	public double getAVLostPacketsRate()
	{
		return m_Room.getAVLostPacketsRate();
	}
	
	
	/**
	 * Rate is (1000*bytes/ms)/1024*8 with integer division, so 256,000 bytes in 2,000 ms gives
	 * 1000. Within 500 ms of the last sample the cached rate is returned. A gap of 20 s or more,
	 * or a non-positive one, starts a new baseline and returns 0, and a falling counter counts as
	 * 0 bytes.
	 */
	public int getDownloadSpeed()
	{
		Long InTraffic = m_Room.getInTraffic();
		long now = System.currentTimeMillis();
		
		long lUsedTimes = now - m_LastDownloadSpeedTime;
		if(lUsedTimes > 0 && lUsedTimes < 20*1000)
		{
			if(lUsedTimes <= 500)
				return m_DownloadSpeed;
			
			long lChange = InTraffic - m_LastDownloadBytes;
			if(lChange < 0)
				lChange = 0;
			
			m_LastDownloadSpeedTime = now;
			m_LastDownloadBytes = InTraffic;
			
    		m_DownloadSpeed = (int) ((1000 * lChange / lUsedTimes) /1024 * 8);
    		return m_DownloadSpeed;
		}
		else
		{
			m_LastDownloadSpeedTime = now;
			m_LastDownloadBytes = InTraffic;
			
			m_DownloadSpeed = 0;
			return m_DownloadSpeed;
		}
	}
	
	/**
	 * Same sampling as getDownloadSpeed but on outgoing traffic, with its own time, byte and rate
	 * fields.
	 */
	public int getUploadSpeed()
	{
		Long OutTraffic = m_Room.getOutTraffic();
		long now = System.currentTimeMillis();
		
		long lUsedTimes = now - m_LastUploadSpeedTime;
		if(lUsedTimes > 0 && lUsedTimes < 20*1000)
		{
			if(lUsedTimes <= 500)
				return m_UploadSpeed;
			
			long lChange = OutTraffic - m_LastUploadBytes;
			if(lChange < 0)
				lChange = 0;
			
			m_LastUploadSpeedTime = now; 
			m_LastUploadBytes = OutTraffic;
			
			m_UploadSpeed = (int) ((1000 * lChange / lUsedTimes) /1024 * 8);
			return m_UploadSpeed;
		}
		else
		{
			m_LastUploadSpeedTime = now;
			m_LastUploadBytes = OutTraffic;
			
			m_UploadSpeed = 0;
			return m_UploadSpeed;
		}
	}
	
	/**
	 * Takes parameter 1 of the '&'-separated DeclareText as a config string and parameter 1 of
	 * that, split by '#', as a times ID, which parseInt requires to be numeric. It returns the
	 * text after the first '&', or "" when there is no '&' or when this session has a nonzero
	 * times ID that differs: own ID 3 with parsed 5 gives "".
	 */
	public String getDeclareText()
	{
		String strDeclare =  SyncMgr.getInstance().getWindowAddParam("DeclareText");
		if(strDeclare.isEmpty())
			return "";
		
    	int nPos = strDeclare.indexOf("&", 0);
        if(nPos == -1)
        	return "";
    		    
        String strConfig = TfxStr.tfxGetParm(strDeclare, "&", 1);
        String strTimesID = TfxStr.tfxGetParm(strConfig, "#", 1);
        String strBeforeStartCountDown = TfxStr.tfxGetParm(strConfig, "#", 2);
        strDeclare = strDeclare.substring(nPos + 1);
        Integer nTimesID = Integer.parseInt(strTimesID);
        
        // 先过滤Id
        if (m_TimesID != 0 && m_TimesID != nTimesID)
        {
        	return "";
        }
        
        return strDeclare;
	}
	
	
	//退出程序
	public void doExit()
	{
		// Does nothing when there is no main activity.
		if(iMeetingApp.getInstance().getIMainActivity()!=null)
			iMeetingApp.getInstance().getIMainActivity().onExit();
	}
	
	//Web服务器时间
	public boolean IsInMeetingScheduleTime()
	{
		// True in debug mode and when EastimateTime is 0, which means no schedule. Otherwise true
		// from start to stop inclusive, because before and after are strict: a time equal to the
		// stop time is still inside.
		if(isMeetingDebugLoginMode())
			return true;
		
	    String strMeetingEastimateTime = getStartParam("EastimateTime");
	    int nEastimateTime = Integer.valueOf(strMeetingEastimateTime);
	    if (nEastimateTime == 0)
	    {
	    	return true;
	    }
	    
		Date Now = getWebServerTime();	
		Date Start = getMeetingStartTime();
		Date Stop = getMeetingStopTime();
		
		if(Now.before(Start))	//当前时间在预计开始时间之前
		{
			return false;
		}
		if(Now.after(Stop))		//当前时间在预计结束时间之后
		{
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Without a host it only shows a tip. The empty CallHostPDU goes to the host only while logged
	 * in.
	 */
	public void  callHost()
	{
		if (UserMgr.getInstance().getHostUserID() == 0)
		{
			iMeetingApp.getInstance().showAppTips("当前无助教");
			return;
		}

		// 发送信息给助教端
		CallHostPDU PDU = new CallHostPDU();
		if ((MeetingMgr.getInstance().isMeetingLogined()))
		{
			MeetingMgr.getInstance().m_Room.forwardByCommand(PDU, UserMgr.getInstance().getHostUserID(), false);
		}
		iMeetingApp.getInstance().showAppTips("呼叫助教发送成功");
		VPLog.logI(" callhost");
	}  
	
	/**
	 * Broadcasts the old mode as arg1; listeners read m_MeetingMode, already updated, for the new
	 * one.
	 */
	private void onChangeMeetingMode(ByteBuffer received)
    {
		ChangeMeetingModePDU pdu = new ChangeMeetingModePDU();
		pdu.decode(received);
		
		int nOldMeetingMode = m_MeetingMode;
		m_MeetingMode = pdu.m_MeetingMode;
		
		VPLog.logI(" onChangeMeetingMode %d->%d", nOldMeetingMode, pdu.m_MeetingMode);
		SyncMgr.getInstance().broadMessage(12, nOldMeetingMode, 0, null);
    }
	
	/**
	 * Every value other than big or large counts as normal, including the 0 that leaveMeeting
	 * restores.
	 */
	public boolean isNormalMeetingMode()
	{
		boolean bRetValue = true;
		if (m_MeetingMode == MeetingMgr.MM_LargeMeeting || m_MeetingMode == MeetingMgr.MM_BigMeeting)
		{
			bRetValue = false;
		}
		
		return bRetValue;
	}
	
	public boolean isBigMeetingMode()
	{
		boolean bRetValue;
		if (m_MeetingMode == MeetingMgr.MM_BigMeeting)
		{
			bRetValue = true;
		}
		else
		{
			bRetValue = false;
		}
		return bRetValue;
	}
	public boolean isLargeMeetingMode()
	{
		boolean bRetValue;
		if (m_MeetingMode == MeetingMgr.MM_LargeMeeting)
		{
			bRetValue = true;
		}
		else
		{
			bRetValue = false;
		}
		return bRetValue;
	}
	 
	/**
	 * Records this user's behavior with a timestamp in server seconds; it is uploaded on the next
	 * tenth tick.
	 */
	public void addVPActionData( String actionType, int actionData  )
	{
		ClientBehaviorNotifyPDU.ClientBehavior behavior = new ClientBehaviorNotifyPDU.ClientBehavior();
		behavior.ullWebID = m_MyWebUserID;
		behavior.strBehaviorName = actionType;
		behavior.dwBehaviorValue = actionData;
		behavior.dwBehaviorTime = getServerTime2();

		m_VPActionDataArry.add(behavior);
	}
	
	/**
	 * Same as addVPActionData but for another user's web ID; sendVPActionData puts entries for
	 * different IDs into separate PDUs.
	 */
	public void addVPActionDataForOther( String actionType, int actionData, long webID  )
	{
		ClientBehaviorNotifyPDU.ClientBehavior behavior = new ClientBehaviorNotifyPDU.ClientBehavior();
		behavior.ullWebID = webID;
		behavior.strBehaviorName = actionType;
		behavior.dwBehaviorValue = actionData;
		behavior.dwBehaviorTime = getServerTime2();

		m_VPActionDataArry.add(behavior);
	}
	
	/**
	 * Walks the queue in order and sends one PDU per run of equal web IDs, also splitting a run at
	 * 1200 bytes. Entries of 500 bytes go in as 500 and then 1000, and the third reaches 1500, so
	 * the first two are sent and the third starts a new PDU. The PDU object is reused and its list
	 * is cleared after each send, so sendPDU2 must not keep that list for later use.
	 */
	private void sendVPActionData( )
	{
		if(m_VPActionDataArry.size() < 1)
			return;
		
		long ullCurrentWebID = 0;
		ClientBehaviorNotifyPDU pdu = new ClientBehaviorNotifyPDU();
		int nAllSendBytes = 0;
		
		for(int nIndex = 0; nIndex < m_VPActionDataArry.size(); nIndex++)
		{
			ClientBehaviorNotifyPDU.ClientBehavior actionData = m_VPActionDataArry.get(nIndex);
			
			// Null entries are skipped and do not affect the web ID grouping.
			if(actionData == null)
				continue;
			
			boolean bNewWebID = false;
			// 一个包只携带同一用户的数据，遇到新的用户ID必须发送新的包
			if(ullCurrentWebID == 0)
			{
				ullCurrentWebID = actionData.ullWebID;
				pdu.m_ullWebID = ullCurrentWebID;
			}
			else if( ullCurrentWebID != actionData.ullWebID)
			{
				ullCurrentWebID = actionData.ullWebID;
				bNewWebID = true;
			}
			
			// 确保此前的包的Web用户ID发出去用对应的ID
			if(bNewWebID)
			{
				m_Room.sendPDU2(pdu);
				
				nAllSendBytes = 0;
				pdu.m_Behaviors_L.clear();
				pdu.m_ullWebID = ullCurrentWebID;
			}
			
			// 累计达到1200字节时先发送已有数据
			nAllSendBytes += actionData.getLen();
			if(nAllSendBytes < 1200)
			{
				pdu.m_Behaviors_L.add(actionData);
			}
			else
			{
				m_Room.sendPDU2(pdu);
				
				pdu.m_Behaviors_L.clear();
				pdu.m_Behaviors_L.add(actionData);
				nAllSendBytes = actionData.getLen();
			}	
		}
		
		if(pdu.m_Behaviors_L.size() > 0)
		{
			m_Room.sendPDU2(pdu);
			pdu.m_Behaviors_L.clear();
		}
		
		// The queue is cleared only after every entry has been placed in a sent PDU.
		m_VPActionDataArry.clear();
	}
}
