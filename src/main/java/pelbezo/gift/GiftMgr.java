/*
 * Keeps the gift feature's session state for a meeting as one shared instance: it builds signed
 * request URLs for the gift web service, stores the results that the request thread hands back,
 * and relays sent gifts to the room and the view. startInital copies the URL and token from
 * GlobalSetting and starts a request thread and a download thread, onLoginOK then queues the first
 * gift and balance queries, and leaveMeeting stops both threads and clears everything. The check
 * methods take results only from the controller set through setVC, and each one tells it what to
 * redraw. Gifts sent or received in the room are grouped into combos in m_SendDataMap, keyed by
 * sender, gift, count and combo start time.
 */
package pelbezo.gift;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelbezo.chat.ChatMgr;
import pelbezo.common.MD5;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.GiftActionPDU;

public class GiftMgr
{
	public static final String VPUR_ACTION 				= "Action";
	public static final String VPUR_RESULT 				= "Result";
	public static final String VPUR_OK 					= "OK";
	public static final String VPUR_USERID 				= "UserID";
	public static final String VPUR_MEETINGID 				= "MeetingID";
	public static final String VPUR_TIMESID 				= "TimesID";
	public static final String VPUR_GIFTS 					= "Gifts";
	public static final String VPUR_BALANCES				= "Balances";
	public static final String VPUR_GIFTINFO 				= "GiftInfo";
	public static final String VPUR_NAME 					= "Name";
	public static final String VPUR_GIFTGUID 				= "GiftGUID";
	public static final String VPUR_GIFTIMG 				= "Img";
	public static final String VPUR_GIFTANIMATE 			= "Animate";
	public static final String VPUR_GIFTPRICE 				= "Price";
	public static final String VPUR_VALUABLE 				= "Valuable";
	public static final String VPUR_SHOWINSTUDENT 			= "ShowInStudent";
	public static final String VPUR_SHOWINTEACHER 			= "ShowInTeacher";
	public static final String VPUR_BALANCEINFO 			= "BalanceInfo";
	public static final String VPUR_UNIT 					= "Unit";
	public static final String VPUR_TEXT 					= "Text";
	public static final String VPUR_BALANCE 				= "Balance";
	public static final String VPUR_GIFTNUM 				= "GiftNum";

	public static final String VERIFYKEY 					= "VERIFY_KEY_PLACEHOLDER";

	/**
	 * Request types that pick the query string built by getGiftURL.
	 */
	public static final int GIFT_QUERY					= 0x0001;
	public static final int GIFT_BALANCEQUERY			= 0x0002;
	public static final int GIFT_BALANCECHARGE			= 0x0003;
	public static final int GIFT_SEND					= 0x0004;
	public static final int GIFT_SEND_COMBOM_END		= 0x0005;

	/**
	 * Load states for the gift panel; checkGiftQuery passes the numbers 2 to 5 straight to
	 * refreshGiftData, and they match GIFT_LOADED, GIFT_LOADED_ALLGIFTDISABLE, GIFT_LOADED_NOGIFT
	 * and GIFT_LOAD_FAILD.
	 */
	public static final int GIFT_LOAD_NULL				= 0x0000;
	public static final int GIFT_LOADING				= 0x0001;
	public static final int GIFT_LOADED					= 0x0002;
	public static final int GIFT_LOADED_ALLGIFTDISABLE	= 0x0003;
	public static final int GIFT_LOADED_NOGIFT			= 0x0004;
	public static final int GIFT_LOAD_FAILD				= 0x0005;

	public static final int MSG_GIFT_QUERY				= 0x0001;
	public static final int MSG_UPDATE_GIFT_ITEM		= 0x0002;
	public static final int MSG_GIFT_BALANCEQUERY			= 0x0003;
	public static final int MSG_GIFT_SEND 				= 0x0004;
	public static final int MSG_GIFT_DOWNLOAD			= 0x0005;
	public static final int MSG_GIFT_SENDCHAT			= 0x0006;
	/**
	 * Request code given to startActivityForResult in gotoZerobookCharge; it has the same value as
	 * GIFT_BALANCECHARGE.
	 */
	public static final int CHARGE_CODE					= 0x0003;
	
	/**
	 * Server result strings as parsed by getGiftResultType; VPGiftResultTypeNull stands for any
	 * string it does not recognize.
	 */
	private enum VPGiftResultType
	{
		VPGiftResultTypeNull,
		VPGiftResultTypeOK,
		VPGiftResultTypeRequestTimeOut,
		VPGiftResultTypeSessionExpired,
		VPGiftResultTypeVerifyFailed,
		VPGiftResultTypeTimesIDErr,
		VPGiftResultTypeAccountErr,
		VPGiftResultTypeGiftVerifyFailed,
		VPGiftResultTypeFreeGiftNotEnough,
		VPGiftResultTypeBalanceNotEnough,
		VPGiftResultTypeGiftDisabled,
		VPGiftResultTypeMeetingIDErr,
		VPGiftResultTypeNoGift,
		VPGiftResultTypeAllGiftsDisabled,
		VPGiftResultTypeNetErr,
		VPGiftResultTypeUnknownErr,
	}
	
	public static class GiftData
	{
		public String m_strGiftName = "";
		public String m_strGiftGUID = "";
		public String m_strGiftImgURL = "";
		public String m_strGiftAnimateURL = "";
		public long m_ullGiftPrice = 0;
		public long m_ullGiftBalance = 0;
		public String m_strUnit = "";
		public boolean m_bValuable = false;
		boolean m_bShowInStudent = false;
		boolean m_bShowInTeacher = false;
		/**
		 * Copies every field, including the two package-private show flags, so a stored entry does
		 * not change when the source object is reused.
		 */
		public void clone(GiftData tdata)
		{
			m_strGiftName = tdata.m_strGiftName;
			m_strGiftGUID = tdata.m_strGiftGUID;
			m_strGiftImgURL = tdata.m_strGiftImgURL;
			m_strGiftAnimateURL = tdata.m_strGiftAnimateURL;
			m_ullGiftPrice = tdata.m_ullGiftPrice;
			m_ullGiftBalance = tdata.m_ullGiftBalance;
			m_strUnit = tdata.m_strUnit;
			m_bValuable = tdata.m_bValuable;
			m_bShowInStudent = tdata.m_bShowInStudent;
			m_bShowInTeacher = tdata.m_bShowInTeacher;
		}
	}
	
	public static class BalanceData
	{
		String m_Unit = "";
		String m_Text = "";
		long m_ullBalance = 0;
		String m_GiftGUID = "";
		
		public void clone(BalanceData tdata)
		{
			m_Unit	= tdata.m_Unit;
			m_Text	= tdata.m_Text;
			m_ullBalance = tdata.m_ullBalance;
			m_GiftGUID = tdata.m_GiftGUID;
		}
	};
	
	public static class GiftQueryData
	{
		String m_strResult = "";
		List<GiftData> m_giftList = new ArrayList<GiftMgr.GiftData>();
		
		/**
		 * Clears this list first and then adds fresh GiftData copies, so the stored list shares no
		 * entries with the one that was passed in.
		 */
		public void clone(GiftQueryData tdata)
		{
			m_strResult = tdata.m_strResult;
			m_giftList.clear();
			for(int i=0;i<tdata.m_giftList.size();i++)
			{
				GiftData mGiftData = new GiftData();
				mGiftData.clone(tdata.m_giftList.get(i));
				m_giftList.add(mGiftData);
			}
		}
	}
	
	public static class BalanceQueryData
	{
		String m_strResult = "";
		List<BalanceData> m_BalanceList = new ArrayList<GiftMgr.BalanceData>();
		
		/**
		 * Rebuilds the list from per-entry copies, in the same way as GiftQueryData.clone.
		 */
		public void clone(BalanceQueryData tdata)
		{
			m_strResult = tdata.m_strResult;
			m_BalanceList.clear();
			for(int i=0;i<tdata.m_BalanceList.size();i++)
			{
				BalanceData mBalanceData = new BalanceData();
				mBalanceData.clone(tdata.m_BalanceList.get(i));
				m_BalanceList.add(mBalanceData);
			}
		}
	}
	 
	public static class GiftSendData
	{
		String m_strResult = "";
		long m_ullWebUserID = 0;
		String m_giftGUID = "";
		int m_iGiftNum = 0;
		String m_UnitType = "";
		long m_ullBalance = 0;
		boolean m_bFree = false;
		int m_GiftCombo = 0;
		int m_GiftComboTime = 0;
		
		public void clone(GiftSendData tdata)
		{
			m_strResult = tdata.m_strResult;
			m_ullWebUserID = tdata.m_ullWebUserID;
			m_giftGUID = tdata.m_giftGUID;
			m_iGiftNum = tdata.m_iGiftNum;
			m_UnitType = tdata.m_UnitType;
			m_ullBalance = tdata.m_ullBalance;
			m_bFree = tdata.m_bFree;
			m_GiftCombo = tdata.m_GiftCombo;
			m_GiftComboTime = tdata.m_GiftComboTime;
		}
	}
	
	public static class SendData
	{
		public int FromUserID = 0;
		public String FromUserName = "";
		public String GiftGUID = "";	
		public int GiftNum = 1;
		public int ComboNum = 1;
		/**
		 * Set when the object is built, so a new SendData starts a new combo unless a caller
		 * copies the start time from an earlier one.
		 */
		public int FirstComboTime = VPUtils.getTickCount();		//指点击所开始的时间
		
		public SendData()
		{
		}
		
		/**
		 * Continues the combo only when the gift GUID, the gift count and the combo start time all
		 * match the previous send; for example, a previous ComboNum of 3 with the same three
		 * values gives 4, and any difference resets it to 1. A null GUID on tLastData skips the
		 * GUID test, and GiftGUID on this object must not be null whenever the last one is not.
		 */
		public void updateCombo(SendData tLastData)
		{
			if(tLastData.GiftGUID != null && !GiftGUID.equals(tLastData.GiftGUID))
			{
				ComboNum = 1;
			}
			else
			{
				if(GiftNum!=tLastData.GiftNum)
				{
					ComboNum = 1;
				}
				else
				{
					if(FirstComboTime!=tLastData.FirstComboTime)
					{
						ComboNum = 1;
					}
					else
					{
						ComboNum = tLastData.ComboNum+1;
					}
				}
			}
		}

		public void clone(SendData tSendData)
		{
			FromUserID = tSendData.FromUserID;
			FromUserName = tSendData.FromUserName;
			GiftGUID = tSendData.GiftGUID;
			GiftNum = tSendData.GiftNum;
			ComboNum = tSendData.ComboNum;
			FirstComboTime = tSendData.FirstComboTime;
		}
	}
	
	
	/**
	 * Created in myInit and set to null in clearAllInfo; while they are null the check methods
	 * return at once.
	 */
	private GiftQueryData	m_GiftQueryData;
	private BalanceQueryData m_BalanceQueryData;
	private GiftSendData m_GiftSendData;
	
	private String m_strGiftURL = "";
	private String m_strGiftToken = "";
	
	/**
	 * Cached images by gift GUID; every access in this class locks on the map itself.
	 */
	private Map<String, GiftImageData> m_OneGiftImgMap = new HashMap<String, GiftImageData>();
	/**
	 * Keys into m_SendDataMap in the order each combo was first seen, split by whether the sender
	 * is the local user.
	 */
	private List<String> m_OtherSendList = new ArrayList<String>();
	private List<String> m_OwnSendList = new ArrayList<String>();
	private Map<String, List<SendData>> m_SendDataMap = new HashMap<String, List<SendData>>();
	
	/**
	 * Time of the last balance-shortage tip, used by checkSendGift to show that tip at most once
	 * every 2000 ms.
	 */
	private int m_lastTickcountTime = 0;
	/**
	 * Set by queryGift and reset to 0 by myInit and clearAllInfo.
	 */
	private int m_lastGiftQueryTime = 0;
	public boolean m_bIntoCharge = false;

    /**
     * Parameters for getGiftURL. init fills the meeting, user and token fields from the current
     * session, and the caller sets the GUID, send count and combo fields.
     */
    public static class GiftAttri
    {
        int dwMeetID = 0;
        short wTimesID = 0;
        long ullWebUserID = 0;
        int iUserID = 0;
        String strNickName = "";
        String strToken = "";
        String strGiftGUID = "";
        int dwSendNum = 0;
        int dwComboNum = 0;
        int dwComboTime = 0;

        /**
         * The user ID and nickname are looked up from the web user ID, so they depend on UserMgr
         * already knowing that user.
         */
        public void init()
        {
            dwMeetID = MeetingMgr.meetingID();
            wTimesID = MeetingMgr.timesID();
            ullWebUserID = MeetingMgr.myWebUserID();
            strToken = GlobalSetting.getInstance().m_strGiftToken;
            iUserID = UserMgr.getInstance().getUserIDByWebUserID(ullWebUserID);
            strNickName = UserMgr.getInstance().getUserNickNameByWebID(ullWebUserID);
        }

        public void clone(GiftAttri that)
        {
            dwMeetID = that.dwMeetID;
            wTimesID = that.wTimesID;
            ullWebUserID = that.ullWebUserID;
            iUserID = that.iUserID;
            strNickName = that.strNickName;
            strToken = that.strToken;
            strGiftGUID = that.strGiftGUID;
            dwSendNum = that.dwSendNum;
            dwComboNum = that.dwComboNum;
            dwComboTime = that.dwComboTime;
        }
    }
    
	private GiftRequestThread m_GiftThread = null;
	private GiftDownload m_Download;
	private GiftViewController m_pVC = null;
	
	public Handler m_ReceivePDUHandler;

	/**
	 * Built when the class loads, so the constructor's PDU registration needs MeetingMgr's room
	 * sink to exist by then.
	 */
	private static GiftMgr _instance = new GiftMgr();
	
	/**
	 * The no-argument Handler built in registerPDUReceiver binds to the looper of the thread that
	 * runs this constructor.
	 */
	public GiftMgr() {
		registerPDUReceiver();
	};

	public static GiftMgr getInstance() {
		return _instance;
	};
	
	/**
	 * Copies the URL and token only while the stored copies are empty; clearAllInfo empties them,
	 * so each session picks up fresh values. The query, balance and send stores are then replaced.
	 * Threads are started only when GlobalSetting has a gift URL. Any older thread is exited
	 * before its replacement starts, and the first query runs 500 ms later on a Handler for the
	 * calling thread's looper.
	 */
	private void myInit(){
		if(m_strGiftURL.isEmpty())
		{
			String csTemp = GlobalSetting.getInstance().m_strGiftURL;
			if(csTemp.isEmpty())
				csTemp = "";
			m_strGiftURL = csTemp;
		}
		
		if(m_strGiftToken.isEmpty())
		{
			String strTemp = GlobalSetting.getInstance().m_strGiftToken;
			if(strTemp.isEmpty())
				strTemp = "";
			m_strGiftToken = strTemp;
		}
		
		
		m_GiftQueryData = new GiftQueryData();
		m_BalanceQueryData = new BalanceQueryData();
		m_GiftSendData = new GiftSendData();
		
		m_lastGiftQueryTime = 0;
		
		if(!GlobalSetting.getInstance().m_strGiftURL.isEmpty())
		{
			if(m_GiftThread!=null)
			{
				m_GiftThread.exit();
			}
			
			m_GiftThread = new GiftRequestThread(m_pVC);				//申请GiftRequest线程
			m_GiftThread.start();		
			android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                	// Reads the field when the task runs, so it acts on whichever request thread
                	// is current at that moment.
                	if(m_GiftThread!=null)
                	{
                		m_GiftThread.startGiftThread();					//查询礼物和余额
                	}
                }
            }, 500);
			
			
			
			if(m_Download!=null)
			{
				m_Download.exit();
			}
			
			m_Download = new GiftDownload(m_pVC);						//申请Download线程
			m_Download.startDownload();
			
		}
	};
	
	/**
	 * Public entry point for setting up a session; it must run before onLoginOK, because the query
	 * calls forward to the thread that myInit creates.
	 */
	public void startInital()
	{
		VPLog.log("startInital");
		myInit();
	}
	
	/**
	 * 当登陆完成后， 调用此函数，开始查询礼物信息， 余额信息
	 */
	public void onLoginOK(){
		// Does nothing without a gift URL. queryGift records the query time before the balance
		// query is queued.
		VPLog.log("onLoginOK");
		
		if(!GlobalSetting.getInstance().m_strGiftURL.isEmpty())
		{
			queryGift();
			if(m_pVC!=null)
			{	
				m_pVC.checkSendGiftView(1);
			}
			balanceQuery();
		}
	}
	
	/**
	 * 退出Meeting时， 调用此函数，清空所有信息
	 */
	public void leaveMeeting(){
		// Both threads are told to exit before clearAllInfo drops the session data and detaches
		// the controller.
		if(m_GiftThread!=null)
		{
			m_GiftThread.exit();					//Gift退出线程
		}
		
		if(m_Download!=null)
		{
			m_Download.exit();
		}
		
		clearAllInfo();
	}
	
	public void setVC(GiftViewController pVC){
		m_pVC = pVC;
	}
	
	public GiftViewController getVC(){
		return m_pVC;
	}
	
	/**
	 * Routes room PDUs with code 0x8515 to recvGift on this Handler's looper. msg.obj must be a
	 * ByteBuffer, because it is cast without a check.
	 */
	private void registerPDUReceiver()
	{
		m_ReceivePDUHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				ByteBuffer Received = (ByteBuffer)msg.obj;
				switch(msg.what)
				{
				case (short)0x8515:
					recvGift(Received);
				}
			}
		};
		
		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver((short)(0x8515), m_ReceivePDUHandler);
	}

	/**
	 * Decodes a gift action PDU from another room member into a SendData and records it.
	 * addSendData drops it when the GUID is not in the loaded gift list.
	 */
	private void recvGift(ByteBuffer Received)
	{
		GiftActionPDU pdu = new GiftActionPDU();
		pdu.decode(Received);
		SendData data = new SendData();
		data.FromUserID = pdu.FromUserID;
		data.FromUserName = pdu.FromUserNickName;
		data.GiftGUID = pdu.GiftGUID;
		data.GiftNum = pdu.GiftNum;
		data.ComboNum = pdu.ComboNum;
		data.FirstComboTime = pdu.FirstComboTime;
		
		addSendData(data);
	}
	
	/**
	 * Forwards the gift to the room as action 1, stamped with the local user's ID and nickname,
	 * and then records the same SendData locally, because the local user's own sends come into
	 * this client only through this path.
	 */
	public void sendGiftPDU(SendData tDataInfo)
	{
		GiftActionPDU giftPdu = new GiftActionPDU();
		giftPdu.ActionID = 1;
		giftPdu.FromUserID = MeetingMgr.myUserID();
		giftPdu.FromUserNickName = MeetingMgr.myNickName();
		giftPdu.GiftGUID = tDataInfo.GiftGUID;
		giftPdu.GiftNum = tDataInfo.GiftNum;
		giftPdu.ComboNum = tDataInfo.ComboNum;
		giftPdu.FirstComboTime = tDataInfo.FirstComboTime;
		MeetingMgr.getInstance().m_Room.forwardByCommand(giftPdu, MeetingMgr.myUserID(), true);
		
		addSendData(tDataInfo);
	}

	
	/**
	 * Ignores a call from a controller other than the current one, a call while none is set, and
	 * an empty GUID. The view is told to redraw only after the map lock is released.
	 */
	public void addOneGiftImg(GiftViewController pVC, String giftGUID, GiftImageData data){
		if(pVC!=m_pVC)
			return;
		
		if(m_pVC!=null && !giftGUID.isEmpty())
		{
			synchronized (m_OneGiftImgMap)
			{
				m_OneGiftImgMap.put(giftGUID, data);
			}
			m_pVC.updateGiftImg(giftGUID);
		}
	};

	/**
	 * Returns null for an empty GUID or for a GUID that has no cached image yet.
	 */
	public GiftImageData getOneGiftImgData(String giftGUID){
		if(giftGUID.isEmpty())
			return null;

		GiftImageData data=null;
		synchronized (m_OneGiftImgMap)
		{
			if(m_OneGiftImgMap.containsKey(giftGUID))
			{
				data =  m_OneGiftImgMap.get(giftGUID);
			}
		}
		return data;
	};
	
	/**
	 * Appends VERIFYKEY to the text, takes its MD5 through MD5.stringMD5 and lowercases the
	 * result, which gives the Verify parameter of a signed request.
	 */
	private String getVerifyKey(String strText)
	{
		String csMD5 = strText;
		csMD5 += VERIFYKEY;
		String strResult = MD5.stringMD5(csMD5);
		strResult = strResult.toLowerCase();
		return strResult;
	};
	
	/**
	 * Returns an empty string when no gift URL is stored or Attri is null. The time is the web
	 * server time in whole seconds, and the token comes from this object, not from Attri.strToken.
	 * Each signed request hashes its action name followed by its values with no separators, in an
	 * order that differs from the query string; for example, user 7, meeting 100, times 2, token T
	 * and time 1700 hash the text "BalanceQuery71002T1700".
	 */
	public String getGiftURL(int type, GiftAttri Attri)
	{
		if(m_strGiftURL.isEmpty() || Attri == null)
			return "";
		
		String csURI = "";
		
		int dwMeetID = Attri.dwMeetID;
		short wTimesID = Attri.wTimesID;
		long ullWebUserID = Attri.ullWebUserID;
		String token = m_strGiftToken;
		Date webTime = MeetingMgr.getInstance().getWebServerTime();
	    long nNowServerTime = webTime.getTime()/1000;
	    String giftGUID = Attri.strGiftGUID;
		int giftNum = Attri.dwSendNum;
		int comboNum = Attri.dwComboNum;

        String clientType = "AndroidPhone";
        if(VPUtils.isPadDevice())
            clientType = "AndroidPad";

		switch (type) 
		{
		// The gift list query is the only one sent without a token or a Verify value.
		case GIFT_QUERY:
			csURI = String.format("action=GiftQuery&UserID=%d&MeetingID=%d&TimesID=%d&ClientType=%s", ullWebUserID, dwMeetID, wTimesID, clientType);
			break;
		case GIFT_BALANCEQUERY:
			{
				String csTmp = String.format("BalanceQuery%d%d%d%s%d", ullWebUserID, dwMeetID, wTimesID, token, nNowServerTime);
				String csKey = getVerifyKey(csTmp);
				csURI = String.format("action=BalanceQuery&UserID=%d&MeetingID=%d&TimesID=%d&Token=%s&Time=%d&Verify=%s&ClientType=%s", 
									ullWebUserID, dwMeetID, wTimesID, token, nNowServerTime, csKey, clientType);
			}
			break;	
		case GIFT_BALANCECHARGE:
			{
				String csTmp = String.format("BalanceCharge%d%s%d", ullWebUserID, token, nNowServerTime);
				String csKey = getVerifyKey(csTmp);
				csURI = String.format("action=BalanceCharge&UserID=%d&Token=%s&Time=%d&Verify=%s&ClientType=%s", ullWebUserID, token, nNowServerTime, csKey, clientType);
			}
			break;			
		case GIFT_SEND:
			{
				String csTmp = String.format("GiftSend%d%d%d%s%d%d%s%d", dwMeetID, wTimesID, ullWebUserID, giftGUID, giftNum, comboNum, token, nNowServerTime);
				String csKey = getVerifyKey(csTmp);
				csURI = String.format("action=GiftSend&UserID=%d&MeetingID=%d&TimesID=%d&GiftGUID=%s&GiftNum=%d&ComboNum=%d&Token=%s&Time=%d&Verify=%s&ClientType=%s", 
						ullWebUserID, dwMeetID, wTimesID, giftGUID, giftNum, comboNum, token, nNowServerTime, csKey, clientType);
			}
			break;	
		// Any other type, such as GIFT_SEND_COMBOM_END, leaves the query empty, so the result is
		// only the base URL and a separator.
		default:
			break;
		};

		// Chooses the join: a base ending in "?" gets the query appended directly, a base with no
		// "?" gets "?" and the query, and a base that already has parameters gets "&". The base
		// must not be empty here, which the check at the top ensures.
		String cEnd = m_strGiftURL.substring(m_strGiftURL.length()-1);
		String strResultURL = "";
		if(cEnd.compareTo("?")==0){
			strResultURL = String.format("%s%s", m_strGiftURL, csURI);
		}else if(m_strGiftURL.indexOf('?') < 0){
			strResultURL = String.format("%s?%s", m_strGiftURL, csURI);
		}else{
			strResultURL = String.format("%s&%s", m_strGiftURL, csURI);
		}
		return strResultURL;
	};

	/**
	 * Compares case-insensitively; any string not listed, the empty string included, gives
	 * VPGiftResultTypeNull.
	 */
	private VPGiftResultType getGiftResultType(String strResult)
	{
		VPGiftResultType resultType = VPGiftResultType.VPGiftResultTypeNull;

		if(strResult.compareToIgnoreCase("OK")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeOK;
		}
		else if(strResult.compareToIgnoreCase("RequestTimeOut")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeRequestTimeOut;
		}
		else if(strResult.compareToIgnoreCase("SessionExpired")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeSessionExpired;
		}
		else if(strResult.compareToIgnoreCase("VerifyFailed")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeVerifyFailed;
		}
		else if(strResult.compareToIgnoreCase("TimesIDErr")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeTimesIDErr;
		}
		else if(strResult.compareToIgnoreCase("AccountErr")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeAccountErr;
		}
		else if(strResult.compareToIgnoreCase("GiftVerifyFailed")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeGiftVerifyFailed;
		}
		else if(strResult.compareToIgnoreCase("FreeGiftNotEnough")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeFreeGiftNotEnough;
		}
		else if(strResult.compareToIgnoreCase("BalanceNotEnough")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeBalanceNotEnough;
		}
		else if(strResult.compareToIgnoreCase("GiftDisabled")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeGiftDisabled;
		}
		else if(strResult.compareToIgnoreCase("MeetingIDErr")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeMeetingIDErr;
		}
		else if(strResult.compareToIgnoreCase("NoGift")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeNoGift;
		}
		else if(strResult.compareToIgnoreCase("AllGiftsDisabled")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeAllGiftsDisabled;
		}
		else if(strResult.compareToIgnoreCase("NetErr")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeNetErr;
		}
		else if(strResult.compareToIgnoreCase("UnknownErr")==0)
		{
			resultType = VPGiftResultType.VPGiftResultTypeUnknownErr;
		}

		return resultType;
	}
	
	/**
	 * OK shows nothing. Every other result, including Null, BalanceNotEnough, NoGift and
	 * AllGiftsDisabled, which all fall to the default text, gets its text followed by the
	 * send-failed suffix, which is then shown and logged.
	 */
	private void showGiftTip(VPGiftResultType resultType)
	{
		if(resultType != VPGiftResultType.VPGiftResultTypeOK)
		{
			String strTip = "";
			switch (resultType) {
			case VPGiftResultTypeRequestTimeOut:
				strTip = "请求超时";
				break;
			case VPGiftResultTypeSessionExpired:
				strTip = "会话过期";
				break;
			case VPGiftResultTypeVerifyFailed:
				strTip = "数据验证失败";
				break;
			case VPGiftResultTypeMeetingIDErr:
				strTip = "课程异常";
				break;
			case VPGiftResultTypeTimesIDErr:
				strTip = "课次异常";
				break;
			case VPGiftResultTypeAccountErr:
				strTip = "个人账户异常";
				break;
			case VPGiftResultTypeGiftVerifyFailed:
				strTip = "礼物验证失败";
				break;
			case VPGiftResultTypeFreeGiftNotEnough:
				strTip = "免费礼物个数不足";
				break;
			case VPGiftResultTypeGiftDisabled:
				strTip = "当前礼物被禁用";
				break;
			case VPGiftResultTypeUnknownErr:
				strTip = "其他未知错误";
				break;
			case VPGiftResultTypeNetErr:
				strTip = "网络错误";
				break;
				
			default:
				strTip = "抱歉";
				break;
			}
			
			if(!strTip.isEmpty()){
				strTip = strTip+"，送礼失败！";
				iMeetingApp.getInstance().showAppTips(strTip);
				VPLog.logI("sendGiftError=%s", strTip);
			}
		}
	};
	
	/**
	 * Skipped before myInit or after clearAllInfo, or when the result comes from a controller that
	 * has since been replaced. It stores a copy of the result and maps it to a redraw state: OK to
	 * 2, NoGift to 4, AllGiftsDisabled to 3, and anything else to 5.
	 */
	public void checkGiftQuery(GiftViewController pVC, GiftQueryData giftQueryData)
	{
		if(giftQueryData == null || m_GiftQueryData == null)
			return;
		
		if(pVC!=m_pVC)
			return;
		
		if(m_pVC!=null)
		{		
			m_GiftQueryData.clone(giftQueryData);
			
			String strResult = m_GiftQueryData.m_strResult;
			VPGiftResultType resultType = VPGiftResultType.VPGiftResultTypeNull;
			resultType = getGiftResultType(strResult);
			if(resultType==VPGiftResultType.VPGiftResultTypeOK)
			{
				if(m_pVC!=null)
				{	
					m_pVC.refreshGiftData(2);
				}
			}
			else 
			{
				if(resultType==VPGiftResultType.VPGiftResultTypeNoGift)
				{
					if(m_pVC!=null)
					{	
						m_pVC.refreshGiftData(4);
					}
				}
				else if(resultType==VPGiftResultType.VPGiftResultTypeAllGiftsDisabled)
				{
					if(m_pVC!=null)
					{	
						m_pVC.refreshGiftData(3);
					}
				}
				else
				{
					if(m_pVC!=null)
					{	
						m_pVC.refreshGiftData(5);
						VPLog.logI("resultType=%s", resultType);
					}
				}
			}
		}
	};
	
	/**
	 * Stores a copy and redraws the balance either way; the failure flag only tells the view
	 * whether to show the error state.
	 */
	public void checkBalanceQuery(GiftViewController pVC, BalanceQueryData balanceQueryData)
	{
		if(null == balanceQueryData || m_BalanceQueryData == null)
			return;
		
		if(pVC!=m_pVC)
			return;
		
		if(m_pVC!=null)
		{
			m_BalanceQueryData.clone(balanceQueryData);
			
			String strResult = m_BalanceQueryData.m_strResult;
			VPGiftResultType resultType = VPGiftResultType.VPGiftResultTypeNull;
			resultType = getGiftResultType(strResult);
			
			if(resultType==VPGiftResultType.VPGiftResultTypeOK)
			{
				if(m_pVC!=null)
				{	
					m_pVC.setShowBalanceFaild(false);
					m_pVC.updateBalance();
				}
			}
			else
			{
				if(m_pVC!=null)
				{	
					m_pVC.setShowBalanceFaild(true);
					m_pVC.updateBalance();
					VPLog.logI("resultType=%s", resultType);
				}
			}
		}
	}
	
	/**
	 * On OK it builds a SendData from the server's reply, not from the local request, broadcasts
	 * it through sendGiftPDU and updates that gift's balance. A null reply is only logged, and
	 * every other failure cancels the running combo.
	 */
	public void checkSendGift(GiftViewController pVC, GiftSendData giftSendData)
	{
		if(m_GiftSendData == null)
			return;
		
		if(pVC != m_pVC)
			return;
		
		if(m_pVC!=null)
		{
			if(giftSendData==null){
				VPLog.logI("giftsenddata = null");
			}
			else{
				m_GiftSendData.clone(giftSendData);
				
				String strResult = m_GiftSendData.m_strResult;
				VPGiftResultType resultType = VPGiftResultType.VPGiftResultTypeNull;
				resultType = getGiftResultType(strResult);
				
				if(resultType==VPGiftResultType.VPGiftResultTypeOK)
				{
					//给自己的课堂发送Gift。
					SendData sendData = new SendData();
					sendData.GiftGUID = giftSendData.m_giftGUID;
					sendData.FromUserID = MeetingMgr.myUserID();
					sendData.FromUserName = MeetingMgr.myNickName();
					sendData.GiftNum = giftSendData.m_iGiftNum;
					sendData.ComboNum = giftSendData.m_GiftCombo;
					sendData.FirstComboTime = giftSendData.m_GiftComboTime;
					sendGiftPDU(sendData);
					if(m_pVC!=null)
					{
						m_pVC.updateBalanceItem(giftSendData.m_giftGUID, giftSendData.m_ullBalance);
					}
				}
				else if(resultType==VPGiftResultType.VPGiftResultTypeBalanceNotEnough)
				{
					if(m_pVC!=null)
					{
						m_pVC.cancelCombo();
						
						// Throttles the tip and the delayed charge prompt. With the last tip at
						// 10000 ms, a shortage at 11500 only cancels the combo, while one at 12000
						// shows the tip again.
						if(VPUtils.timeGetTime()-m_lastTickcountTime>=2000)
						{
							m_lastTickcountTime = VPUtils.timeGetTime();
							iMeetingApp.getInstance().showAppTips("余额不足，请充值！");
							m_pVC.balanceChargeDelay();
						}
					}
				}
				else
				{
					showGiftTip(resultType);
					
					if(m_pVC!=null)
					{
						m_pVC.cancelCombo();
					}
				}
			}	
		}
	}
	
	/**
	 * Returns 0 when no download thread has been created.
	 */
	public int getGiftDownLoadingCount()
	{
		if(m_Download!=null)
		{
			return m_Download.getDownloadCount();
		}
		
		return 0;
	}
	
	/**
	 * 选择跳转到充值页面
	 */
	public void gotoZerobookCharge(Activity caller){
		
		// Launches the charge screen only when at least one activity resolves the custom action
		// and category, so a device without one gets no launch and m_bIntoCharge stays unchanged.
		boolean isIntentSafe = false;
		String strActionName = "android.intent.action.ZEROBOOK";
		Intent intent = new Intent(strActionName);
		intent.addCategory("android.intent.category.ZEROBOOK.REWARD_CHARGE");
		
		PackageManager packageManager = caller.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		isIntentSafe = activities.size() > 0;
		if(isIntentSafe)
		{
			caller.startActivityForResult(intent, CHARGE_CODE);
			caller.overridePendingTransition(R.anim.vp_push_left_in, R.anim.vp_push_left_out);
			m_bIntoCharge = true;
		}
	}
	
	public String getImgDir() 
	{
		return VPUtils.getVPLocalDir("Gift/");
	}
	
	/**
	 * Returns the stored list itself, so changes a caller makes show up here; before myInit, or
	 * after clearAllInfo, it returns a new empty list.
	 */
	public List<GiftData> getGiftDataList(){
		List<GiftData> giftList = new ArrayList<GiftMgr.GiftData>();
		if(m_GiftQueryData!=null)
			giftList = m_GiftQueryData.m_giftList;
		
		return giftList;
	};
	
	/**
	 * Linear search by exact GUID; returns null when no query result is stored or no entry
	 * matches.
	 */
	public GiftData getGiftData(String strGUID)
	{
		if(m_GiftQueryData!=null)
		{
			List<GiftData> giftList = m_GiftQueryData.m_giftList;
			for(int i=0;i<giftList.size();i++)
			{
				String strTemp = giftList.get(i).m_strGiftGUID;
				if(strTemp.equals(strGUID))
				{
					return giftList.get(i);
				}
			}
		}
		
		return null;
	}
	
	
	public List<BalanceData> getBalanceList(){
		List<BalanceData> balanceList = new ArrayList<GiftMgr.BalanceData>();
		if(m_BalanceQueryData!=null)
			balanceList = m_BalanceQueryData.m_BalanceList;
		
		return balanceList;
	};
	
	/**
	 * Returns the first balance entry whose unit is "ZB", ignoring case, or null when no entry
	 * matches or no balance is stored.
	 */
	public BalanceData getBalance(){
		if(m_BalanceQueryData!=null)
		{
			List<BalanceData> balanceList =  m_BalanceQueryData.m_BalanceList;
			for(int i = 0;i<balanceList.size();i++)
			{
				if(balanceList.get(i).m_Unit.compareToIgnoreCase("ZB")==0)
				{
					return balanceList.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Treats the amount as hundredths and drops trailing zero decimals: 1234 gives "12.34", 1230
	 * gives "12.3", 1200 gives "12" and 5 gives "0.05".
	 */
	public String getShowMoney(long ullBalance){
		String csBalance = "";
		
		// A negative balance shows as 0.
		if(ullBalance < 0)
			ullBalance = 0;
		long ullTenBit = ((ullBalance/10)%10);
		long ullBit = ullBalance%10;
		if(ullBit!=0)
			csBalance = String.format("%d.%d%d", ullBalance/100, ullTenBit, ullBit);
		else if(ullTenBit!=0)
			csBalance = String.format("%d.%d", ullBalance/100, ullTenBit);
		else 
			csBalance = String.format("%d", ullBalance/100);
		
		return csBalance;
	}
	
	/**
	 * Joins sender ID, GUID, gift count and combo start time as text; sender 12, GUID "g", count 1
	 * and time 500 give "12g1500".
	 */
	public String getSendMapKey(SendData pSendData)
	{
		String csKey = "";
		csKey = pSendData.FromUserID + pSendData.GiftGUID + pSendData.GiftNum + pSendData.FirstComboTime;
		return csKey;
	}
	
	/**
	 * All sends of one combo share a key, so each later send is appended to that key's list. Only
	 * the first send of a combo adds the key to the own or other list, which keeps one entry per
	 * combo in arrival order.
	 */
	public void addSendData(SendData pSendData){
		String csKey = getSendMapKey(pSendData);
		if(!csKey.isEmpty())
		{
			GiftData mGiftData = getGiftData(pSendData.GiftGUID);
			// Sends arriving before the gift list has loaded, or naming a GUID that is not in it,
			// are dropped.
			if(mGiftData!=null)
			{
				if(m_SendDataMap.containsKey(csKey)){
					List<SendData> list = m_SendDataMap.get(csKey);
					list.add(pSendData);
					m_SendDataMap.put(csKey, list);
				}else{
					List<SendData> list = new ArrayList<GiftMgr.SendData>();
					list.add(pSendData);
					m_SendDataMap.put(csKey, list);
					
					if(pSendData.FromUserID==MeetingMgr.myUserID()){
						m_OwnSendList.add(csKey);
					}else{
						m_OtherSendList.add(csKey);
					}
				}
			}
		}
	}
	
	/**
	 * Only the controller check guards this call, so it needs a download thread from myInit to
	 * exist.
	 */
	public void addDownload(GiftViewController pVC, GiftData giftdata){
		if(pVC!=m_pVC)
			return;
		
		if(m_pVC!=null)
		{
			m_Download.addDownload(giftdata.m_strGiftGUID, giftdata.m_strGiftAnimateURL);
		}
	};
	
	/**
	 * bForce lets a caller pass the gift to chat without being the current controller.
	 */
	public void sendChatInfo(GiftViewController pVC, SendData sendata, boolean bForce){
		if((pVC == m_pVC && m_pVC != null) || bForce)
		{
			ChatMgr.getInstance().sendGift(sendata);
		}
	};
	
	/**
	 * Returns the live lists and map, which addSendData and clearAllInfo change in place.
	 */
	public List<String> getOwnSendList(){
		return m_OwnSendList;
	};
	
	public List<String> getOtherSendList(){
		return m_OtherSendList;
	};
	
	public Map<String, List<SendData>> getSendDataMap(){
		return m_SendDataMap;
	};
	
	/**
	 * Empties the URL and token so that the next myInit reloads them from GlobalSetting. Nulling
	 * the three stores makes the check methods no-ops, and the controller's timer is stopped
	 * before the controller is detached.
	 */
	public void clearAllInfo(){
		m_strGiftURL = "";
		m_strGiftToken = "";
		
		m_GiftQueryData = null;
		m_BalanceQueryData = null;
		m_GiftSendData = null;
		
		m_lastGiftQueryTime = 0;
		m_bIntoCharge = false;
		
		synchronized (m_OneGiftImgMap)
		{
			m_OneGiftImgMap.clear();
		}
		m_OwnSendList.clear();
		m_OtherSendList.clear();
		m_SendDataMap.clear();
		
		if(m_pVC!=null){
			m_pVC.stopTimer();
			m_pVC = null;
		}
	};
	
	/**
	 * This and the other request wrappers do nothing until myInit has created a request thread.
	 */
	public void balanceQuery()
	{
		if(m_GiftThread!=null)
		{
			m_GiftThread.balanceQuery();
		}
	};
	
	public void sendGift(SendData senddata)
	{
		if(m_GiftThread!=null)
		{
			m_GiftThread.sendGift(senddata);
		}
	};
	
	public void queryGift()
	{
		// The time is recorded even when there is no thread to run the query.
		m_lastGiftQueryTime = VPUtils.timeGetTime();
		
		if(m_GiftThread!=null)
		{
			m_GiftThread.queryGift();
		}
	}
	
	public int getLastGiftQueryTime()
	{
		return m_lastGiftQueryTime;
	};
	
	public void sendGiftComboEnd()
	{
		if(m_GiftThread!=null)
		{
			m_GiftThread.sendGiftComboEnd();
		}
	};
}
