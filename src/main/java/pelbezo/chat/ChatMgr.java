package pelbezo.chat;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import pelbezo.av.AVEngine;
import pelbezo.common.VPUtils;
import pelbezo.gift.GiftMgr;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.PrivilegeMgr;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.WebDAVServerMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.ChatViewController;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.ChatInfo;
import pelbezo.mtmgr.PDU.ChatPDU;
import pelbezo.mtmgr.PDU.NotifyMeetingActionPDU;

/**
 * Chat data and transport: receives ChatPDU (-32198) for the chat view controller and the
 * teacher's praise (NotifyMeetingActionPDU, -32165) for the praise notice, sends chat with
 * sender, target and time filled in, keeps the chat permission rules (privileges and the
 * DPCHAT_/DRCHAT_ windows), the local folders and the WebDAV file bookkeeping. Joined from the
 * older pelbezo.imeeting.ChatMgr, whose screen code moved to ChatViewController.
 */
public class ChatMgr implements SyncMgr.IWindowSync,SyncMgr.IMsgStation{
	static private ChatMgr _instance = new ChatMgr();			//!< Instance for outer class accessing
	public Handler m_ReceivePDUHandler;							//!< Receive data pipe
	public Handler m_ReceiveChatVmgHandler;						//!< AV engine: voice message played to its end
	private ChatViewController m_VC = null;
	private boolean m_bNewPrivateChat = false;
	private Set<String> m_DownloadFailedImgs = new HashSet<String>();
	private Set<String> m_DownloadFailedVmgs = new HashSet<String>();
	private TreeMap<Integer,List<String>> m_ChatPicNames = new TreeMap<Integer,List<String>>();
	private List<String> m_ChatFilterWords = new ArrayList<String>();
	
	/** Row model of ChatNewAdapter. */
	public static class ChatRecordObject {
		public ChatPDU m_ChatPDU = null;
		public boolean m_bShowTime = false;
		public String m_strNameText = null;
		public CharSequence m_ssContent = null;
		public boolean m_bFirstLineIsImg = false;
		public boolean m_bLastLineIsImg = false;
	}
	
	/** View holder of ChatNewAdapter. */
	public static class ChatViewHolder {
		public LinearLayout mainAreaLayout;
		public LinearLayout blankLayout0;
		public LinearLayout blankLayoutTop;
		public LinearLayout blankLayoutBottom;
		public LinearLayout chatTime;
		public TextView chatTimeText;
		public LinearLayout systemNotify;
		public TextView systemNotifyText;
	}
	
	/**
	 * The singleton is built at class load. new Handler() binds to the looper of the current
	 * thread, so the class must first be touched on a thread that has one.
	 */
	private ChatMgr()
	{
		registerPDUReceiver();
		m_ReceiveChatVmgHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if(msg.what == AVEngine.AVENGINE_END_PLAY_CHAT_VMG && m_VC != null)
					m_VC.onRecvEndPlayChatVmg();
			}
		};
		SyncMgr.getInstance().registerWindowSync(ChatMgr.this);
		SyncMgr.getInstance().registerMsgStation(ChatMgr.this);
	}
	
	private void registerPDUReceiver()
	{
		m_ReceivePDUHandler = new Handler()
		{
	        public void handleMessage(Message msg) 
	        {
	        	ByteBuffer Received = (ByteBuffer)msg.obj;
	        	switch(msg.what)
	        	{
	        	case CMD_PDU_Value.CMD_Chat_New:
	        		onDealChatMessage(Received);
	        		break;
	        	case -32165:
	        		onNotifyMeetingAction(Received);
	        		break;
	            default:
					   break;
	        	}
	        }  
	    };
   	    // PDUs with this ID go to m_ReceivePDUHandler, whose switch tests the same value.
   	    MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Chat_New, m_ReceivePDUHandler);
   	    MeetingMgr.getInstance().m_RoomSink.setPDUReceiver((short) -32165, m_ReceivePDUHandler);
	}
	
	public static ChatMgr getInstance()
	{
		return _instance;
	}
	
	public void setVC(ChatViewController vc)
	{
		m_VC = vc;
	}
	
	public ChatViewController getVC()
	{
		return m_VC;
	}
	
	public void startInital()
	{
		registerPDUReceiver();
	}
	
	public void onLoginOK()
	{
		getOffLineChatMessage();
	}
	
	public void leaveMeeting()
	{
		m_DownloadFailedImgs.clear();
		m_DownloadFailedVmgs.clear();
		m_ChatPicNames.clear();
	}
	
	public void clearAll()
	{
		m_ChatPicNames.clear();
		if(m_VC != null)
			m_VC.clearAll();
	}
	
	public void switchToPublicChat()
	{
		if(m_VC != null && canSendChatPub())
		{
			m_VC.m_bChatToPub = true;
			m_VC.checkEnableInput(true);
		}
	}
	
	public void notifyChatListDataSetChanged()
	{
		if(m_VC != null)
			m_VC.notifyChatListDataSetChanged();
	}
	
	/**
	 * 发送消息
	 * @param SPDU
	 */
	public void sendChatInfo(ChatPDU SPDU,boolean bBroast)
	{
		// Target IDs are 0 in both cases; only the display name differs.
		if(bBroast)						//公共消息
		{
			SPDU.PropMap.put(ChatPDU.DESTUSERNAME, "所有人");				//表示目标名字
			SPDU.PropMap.put(ChatPDU.DESTID, "0");				//表示目标的ID
			SPDU.PropMap.put(ChatPDU.DESTWEBID, "0");				//表示目标的WEBID
		}
		else										//私有消息
		{
			SPDU.PropMap.put(ChatPDU.DESTUSERNAME, "老师");						//表示目标名字
			SPDU.PropMap.put(ChatPDU.DESTID, "0");						//表示目标的ID
			SPDU.PropMap.put(ChatPDU.DESTWEBID, "0");						//表示目标的WEBID
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss"); 
		// Server time as HH:mm:ss with a trailing space, e.g. "09:05:30 ".
		String date = sDateFormat.format(MeetingMgr.getInstance().getServerTime()) + " ";
		SPDU.PropMap.put(ChatPDU.TIME, date);						//表示消息时间
		UserMgr.UserInfoData userInfo = UserMgr.getInstance().getUserDataByID(MeetingMgr.myUserID());
		if(userInfo != null)
		{
			SPDU.PropMap.put(ChatPDU.NICKNAME, userInfo.m_NickName);						//表示消息发送人
			SPDU.PropMap.put(ChatPDU.SENDERID, String.valueOf(userInfo.m_UserID));					    //表示聊天发出者的ID
			SPDU.PropMap.put(ChatPDU.SENDERWEBID, String.valueOf(userInfo.m_ullWebUserID));				//表示聊天发出者的WEBID
			
			if(UserMgr.getInstance().isManagerOrAnsTeacher())
			{
				SPDU.PropMap.put(ChatPDU.SENDERTYPE, "1");					//主持人/助教 标识
			}
			
		}
		else
		{
			// Fallback sender when the local user is not found in UserMgr.
			SPDU.PropMap.put(ChatPDU.NICKNAME, "ANDROID");				
			SPDU.PropMap.put(ChatPDU.SENDERID, "0");					    
			SPDU.PropMap.put(ChatPDU.SENDERWEBID, "0");
		}
		SPDU.PropMap.put(ChatPDU.ENDTAG, "\n");
		
			// 公共消息
		if(bBroast)
		{
			SPDU.bMessageType = ChatPDU.MSG_TYPE_PUBLIC;
			SPDU.ReqSourceUserID = MeetingMgr.myUserID();
			SPDU.ReqTargetUserID = MeetingMgr.myUserID();
			MeetingMgr.getInstance().m_Room.sendPDU2(SPDU);
		}
		else
		{
			SPDU.ReqSourceUserID = MeetingMgr.myUserID();
			// Managers and answering teachers keep the ChatPDU's default message type.
			if(!UserMgr.getInstance().isManagerOrAnsTeacher(MeetingMgr.myUserID()))
			{
				SPDU.bMessageType = ChatPDU.MSG_TYPE_TO_ASK_TEACHER;			// 提问消息
			}
			MeetingMgr.getInstance().m_Room.sendPDU2(SPDU);
			// The server does not echo private messages, so the sender shows its own copy.
			if(m_VC != null)
				m_VC.onReceive(SPDU);
		}
		
	}
	
	/**
	 * Posts a "送出礼物" line for a gift that was sent: a public chat with one gift run.
	 */
	public void sendGift(GiftMgr.SendData sendData)
	{
		ChatPDU SPDU = new ChatPDU();
		SPDU.PropMap.put(ChatPDU.GIFTMSG, ChatPDU.GIFTMSG_V);
		ChatInfo info = new ChatInfo();
		info.m_content = "送出礼物";
		SPDU.ChatList.add(info);
		ChatInfo gift = new ChatInfo();
		GiftMgr.GiftData giftData = GiftMgr.getInstance().getGiftData(sendData.GiftGUID);
		gift.m_content = "[" + (giftData != null ? giftData.m_strGiftName : "") + "]x" + sendData.GiftNum;
		gift.PropMap.put(ChatPDU.CONGIFT_GUID, sendData.GiftGUID);
		SPDU.ChatList.add(gift);
		sendChatInfo(SPDU, true);
	}
	
	/**
	 * Handles each received chat PDU and is ignored while not logged in.
	 */
	/** NotifyMeetingActionPDU (0x825B): the teacher's praise shows the praise notice with the student's name. */
	private void onNotifyMeetingAction(ByteBuffer Received)
	{
		NotifyMeetingActionPDU pdu = new NotifyMeetingActionPDU();
		Received.clear();
		Received.order(ByteOrder.LITTLE_ENDIAN);
		pdu.decode(Received);
		if(pdu.m_wOptType == NotifyMeetingActionPDU.ACTION_OPTTYPE_PRAISE && iMeetingApp.getInstance().getIMainActivity() != null)
			iMeetingApp.getInstance().getIMainActivity().showNotify(3, pdu.m_strDstNickName);
	}
	
	private void onDealChatMessage(ByteBuffer Received)
	{
		// 如果没有登录，不接收直接返回
	    if(!MeetingMgr.getInstance().isMeetingLogined())
	    {
			 return;
	    }
	    if(m_VC != null)
	    	m_VC.onDealChatMessage(Received);
	}
	
	/**
	 * Public chat needs privilege 1 and no "DPCHAT_" deny window; role 1024 may not chat.
	 */
	public boolean canSendChatPub()
	{
		return PrivilegeMgr.getInstance().hasTheChangeablePriv(MeetingMgr.myUserID(), 1)
			&& !isDenyPubChat() && !UserMgr.getInstance().userHaveRole((short) 1024);
	}
	
	/**
	 * Private chat (to the teacher) needs privilege 2 and no "DRCHAT_" deny window; teachers do
	 * not chat privately.
	 */
	public boolean canSendChatPriv()
	{
		return PrivilegeMgr.getInstance().hasTheChangeablePriv(MeetingMgr.myUserID(), 2)
			&& !isDenyPrivChat() && !UserMgr.getInstance().userHaveRole((short) 1024)
			&& !UserMgr.getInstance().isManagerOrAnsTeacher(MeetingMgr.myUserID());
	}
	
	public boolean canSendChat()
	{
		return canSendChatPub() || canSendChatPriv();
	}
	
	/**
	 * Pictures go through the WebDAV server, so they need it besides the chat right.
	 */
	public boolean canSendPic()
	{
		return canSendChat() && WebDAVServerMgr.getInstance().isServerAvailable();
	}
	
	public boolean isNewPrivateChat()
	{
		return m_bNewPrivateChat;
	}
	
	@Override
	public void onSetWindowStatus(String WndName, int dwStatus) 
	{
		String strDenyPubChatWndName = String.format("DPCHAT_%d",MeetingMgr.myWebUserID());
		String strDenyPrivChatWndName = String.format("DRCHAT_%d",MeetingMgr.myWebUserID());
		if(WndName.compareTo(strDenyPubChatWndName) == 0 ||
			WndName.compareTo(strDenyPrivChatWndName) == 0)
		{
			onUserPrivilegeChange(MeetingMgr.myUserID());
		}
	}

	@Override
	public void onSetMeetingMode(byte dwMeetingMode) 
	{

	}

	@Override
	public void onUserPrivilegeChange(int dwUserID) 
	{
		if(dwUserID == MeetingMgr.myUserID() && m_VC != null)
		{
			m_VC.checkEnableInput(true);
		}
	}

	@Override
	public void onChairManChange(boolean bOldChairManIsMe) {}

	@Override
	public void onSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID) {}

	@Override
	public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID,int dwOldWRFPlayingUserID) {}
	
	/**
	 * Denied only when "DPCHAT_<web user id>" exists with status exactly 1; a missing window means
	 * allowed.
	 */
	public boolean isDenyPubChat()
	{
		boolean bDeny = true;
		boolean[] bHandExists = new boolean[1];                                  //设置私有变量存放聊天权限
		String strWndName = String.format("DPCHAT_%d", MeetingMgr.myWebUserID());        //设置键值
		int dwHandStatus = SyncMgr.getInstance().getWindowStatus(strWndName, bHandExists);
		if(bHandExists[0])
		{
			bDeny = (dwHandStatus==1);
		}
		else
		{
			bDeny = false;
		}		
		return bDeny;		
	}
	
   /**
    * Same rule for the "DRCHAT_" window.
    */
   public boolean isDenyPrivChat()
   {
	   boolean bDeny = true;
       boolean[] bHandExists = new boolean[1];                                  //设置独立聊天私有变量
       String strWndName = String.format("DRCHAT_%d", MeetingMgr.myWebUserID());      //设置键值
       int dwHandStatus = SyncMgr.getInstance().getWindowStatus(strWndName, bHandExists);
       if(bHandExists[0])
       {
		   bDeny = (dwHandStatus==1);
	   }
	   else
	   {
		   bDeny = false;
	   }
	return bDeny;
   }
   
   /**
    * Sends a public ChatPDU carrying only "cin", the last known chat index, from and to this user.
    */
   public void getOffLineChatMessage()
   {
		ChatPDU  OffLinePDU = new ChatPDU();			
		String strChatIndex = String.valueOf(m_VC != null ? m_VC.getChatIndex() : 0);              //加入数据到要发送的消息中去
	    OffLinePDU.PropMap.put(ChatPDU.CHATINDEX, strChatIndex);
	    OffLinePDU.ReqSourceUserID = MeetingMgr.myUserID();
	    OffLinePDU.ReqTargetUserID = MeetingMgr.myUserID();
	    OffLinePDU.bMessageType = ChatPDU.MSG_TYPE_PUBLIC;
	    MeetingMgr.getInstance().m_Room.sendPDU2(OffLinePDU);
   }
   
 	@Override
	public void onBroadMessage(int uMessage, int wParam, long lParam,
			Object Obj)
	{
		switch(uMessage)
		{
		case 107:	// chat picture downloaded (lParam 1) or given up
		case 108:	// voice message downloaded (lParam 1) or given up
			if(Obj instanceof String)
			{
				Set<String> failed = (uMessage == 107) ? m_DownloadFailedImgs : m_DownloadFailedVmgs;
				if(lParam == 1)
					failed.remove((String)Obj);
				else
					failed.add((String)Obj);
				notifyChatListDataSetChanged();
			}
			break;
		case 109:	// chat filter list downloaded
			if(lParam == 1 && Obj instanceof String)
				loadChatFilter(getChatFilterDir() + (String)Obj);
			break;
		default:
			break;
		}
	}
 	
 	/**
 	 * The net disk event names the chat filter list kept in the WebDAV folder ChatFilter/.
 	 */
 	public void onNetDiskMessage(int dwUserID, String strValue)
 	{
 		if(strValue != null && !strValue.trim().isEmpty())
 			WebDAVServerMgr.getInstance().getChatFilterFromNet(strValue.trim());
 	}
 	
 	/**
 	 * One sensitive word per line (UTF-8), blank lines skipped.
 	 */
 	private void loadChatFilter(String strPath)
 	{
 		List<String> words = new ArrayList<String>();
 		try {
 			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(strPath), "UTF-8"));
 			String line;
 			while((line = reader.readLine()) != null)
 			{
 				line = line.trim();
 				if(!line.isEmpty())
 					words.add(line);
 			}
 			reader.close();
 		} catch (IOException e) {
 			return;
 		}
 		m_ChatFilterWords = words;
 	}
 	
 	/**
 	 * Masks each sensitive word in the text runs with '*'; true if any was found.
 	 */
 	public boolean doChatFilter(ChatPDU pdu)
 	{
 		boolean bFound = false;
 		for(ChatInfo info : pdu.ChatList)
 		{
 			if(info.m_content == null || info.PropMap.containsKey(ChatPDU.CONEMOTION))
 				continue;
 			for(String word : m_ChatFilterWords)
 			{
 				if(info.m_content.contains(word))
 				{
 					StringBuilder mask = new StringBuilder();
 					for(int i = 0; i < word.length(); i++)
 						mask.append('*');
 					info.m_content = info.m_content.replace(word, mask.toString());
 					bFound = true;
 				}
 			}
 		}
 		return bFound;
 	}
 	
 	public static String getChatImgDir()
 	{
 		return VPUtils.getVPLocalDir("ChatImg/");
 	}
 	
 	public static String getImgDir()
 	{
 		return VPUtils.getVPLocalDir("ChatPicture/");
 	}
 	
 	public static String getVmgDir()
 	{
 		return VPUtils.getVPLocalDir("VoiceMsg/");
 	}
 	
 	public static String getChatFilterDir()
 	{
 		return VPUtils.getVPLocalDir("ChatFilter/");
 	}
 	
 	public boolean checkExistsDownloadFailedImgs(String strFileName)
 	{
 		return m_DownloadFailedImgs.contains(strFileName);
 	}
 	
 	public boolean checkExistsDownloadFailedVmgs(String strFileName)
 	{
 		return m_DownloadFailedVmgs.contains(strFileName);
 	}
 	
 	public void delDownloadFailedImgs(String strFileName)
 	{
 		m_DownloadFailedImgs.remove(strFileName);
 	}
 	
 	public void delDownloadFailedVmgs(String strFileName)
 	{
 		m_DownloadFailedVmgs.remove(strFileName);
 	}
 	
 	/**
 	 * Records the picture/voice file of a chat run under its chat index and asks WebDAV for it.
 	 */
 	public void addChatPicName(ChatInfo info, boolean bDownload, int nChatIndex)
 	{
 		String strName = null;
 		boolean bImg = "1".equals(info.PropMap.get(ChatPDU.CONIMAGE));
 		boolean bVmg = "1".equals(info.PropMap.get(ChatPDU.CONVOICEMSG));
 		if((bImg || bVmg) && info.m_content != null && info.m_content.length() > 2)
 			strName = info.m_content.substring(1, info.m_content.length() - 1);
 		if(strName == null)
 			return;
 		List<String> names = m_ChatPicNames.get(nChatIndex);
 		if(names == null)
 		{
 			names = new ArrayList<String>();
 			m_ChatPicNames.put(nChatIndex, names);
 		}
 		names.add(strName);
 		if(bDownload)
 		{
 			if(bImg)
 				WebDAVServerMgr.getInstance().getChatImgFromNet(strName, nChatIndex, false);
 			else
 				WebDAVServerMgr.getInstance().getChatVmgFromNet(strName, nChatIndex, false);
 		}
 	}
 	
 	public void deleteChatPicName(int nChatIndex)
 	{
 		m_ChatPicNames.remove(nChatIndex);
 	}
 	
 	/**
 	 * Stops the voice message of a removed chat if it is the one playing.
 	 */
 	public void stopVoiceMsg(ChatPDU pdu)
 	{
 		if(m_VC == null)
 			return;
 		for(ChatInfo info : pdu.ChatList)
 		{
 			if("1".equals(info.PropMap.get(ChatPDU.CONVOICEMSG)) && info.m_content != null && info.m_content.length() > 2)
 				m_VC.stopVoiceMsg(info.m_content.substring(1, info.m_content.length() - 1));
 		}
 	}
}
