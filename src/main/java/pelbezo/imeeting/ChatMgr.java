/*
 * Runs the meeting chat panel as one shared instance. Incoming chat packets arrive through a
 * Handler registered with the room sink. Public packets are queued and drained once per second by
 * a Timer, while all others are decoded and shown at once. Rendering goes through EditInsertPDU
 * into a public or a private EditText, using coloured title spans and emoticon ImageSpans.
 * Outgoing text is sent either as a ChatPDU split into text and emoticon segments, or, in question
 * mode, as a question or answer through AskQuestionMgr. m_View and m_ChatContext are set by
 * Setcontent, so it must run before any view-touching callback; permission flags and sync window
 * statuses decide whether the input row is enabled.
 */
package pelbezo.imeeting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.mtmgr.PDU.AskQuestionInfo;
import pelbezo.mtmgr.PDU.AskQuestionTextPDU;
import pelbezo.mtmgr.PDU.ChatInfo;
import pelbezo.mtmgr.PDU.ChatPDU;
import pelbezo.tools.VPUtils;

/**
 * 聊天的页面类 包括表情部分 聊天信息部分 发送聊天，表情部分
 *
 */

public class ChatMgr implements SyncMgr.IWindowSync,SyncMgr.IMsgStation{
	/**
	 * Built when the class is first loaded, so the constructor's registrations with MeetingMgr and
	 * SyncMgr happen then, well before Setcontent supplies any view.
	 */
	static private ChatMgr _instance = new ChatMgr();			//!< Instance for outer class accessing
	/**
	 * Static and null until Setcontent; every method that looks up a widget dereferences it.
	 */
	static public View m_View = null;
	static public Context m_ChatContext = null;
	public Handler m_ReceivePDUHandler;							//!< Receive data pipe
	/**
	 * Insertion order matters because GetIdByIndex maps a gallery position to the n-th entry; for
	 * example position 0 is "[胜利]" and position 11 is "[赞]".
	 */
	public Map<String,Integer> m_PicMap = new LinkedHashMap<String,Integer>();
	
	/**
	 * Set only through SetPubOrPriv at the end of SetPubOrPrivView. It chooses the target fields
	 * in SendChatInfo, which permission check ClickSendChatContent applies, and whether sending is
	 * a broadcast.
	 */
	public boolean m_isPub = false;									//!< 聊天张贴的是公共还是独立
	public boolean m_isPvToPub = false;									//!< 是否有公聊权限
	public boolean m_isPvToPriv = false;									//!< 是否有私聊权限
	/**
	 * Overwritten by the "cin" property of each decoded queued message and incremented after each
	 * broadcast send; GetOffLineChatMessage puts its current value into its request.
	 */
	public int	m_dwChatIndex = 0;							//!< 聊天消息索引
	private boolean m_bInChatMode = true;					//!< 是否处于聊天模式下
	/**
	 * Count of messages appended to each area. EditInsertPDU increments it, pruning subtracts
	 * m_iOneDelMsgCount, and ClearAll or the bulk rebuild reset it.
	 */
	public int	m_dwPubChatNumb = 0;							//!< 已显示的公共消息数量
	public int	m_dwPrivChatNumb = 0;							//!< 已显示的独立消息数量
	/**
	 * Whole seconds of web server time, truncated to int, compared against a 5-second minimum gap;
	 * questions keep their own timestamp below, so the two are throttled separately.
	 */
	private int	m_iLastSendChatMsgTime = 0;							//!< 上次发送聊天消息时间
	private int	m_iLastSendQuestionTime = 0;							//!< 上次发送提问消息时间
	
	/**
	 * Raw public packet buffers in arrival order, added by OnDealChatMessage and removed by the
	 * timer-driven drain methods.
	 */
	private List<ByteBuffer> m_RecvedChatBuffer = new ArrayList<ByteBuffer>();  //!< 保存接收到的聊天消息，用于平滑处理
	/**
	 * Becomes true on the first public packet. While it stays true, later public packets only join
	 * the queue and the existing timer keeps ticking.
	 */
	boolean m_bRecvedChatMsg = false;                          //!< 是否有消息
	private Timer m_PubChatMsgTimer = null;                    //!< 定时器
	/**
	 * Character offset in the area's text just after the m_iOneDelMsgCount-th message; a prune
	 * deletes everything up to and including this offset.
	 */
	private int	m_iPubDelMsgPos = 0;                           //!< 公共聊天中可删除消息最后的位置
	private int m_iPrivDelMsgPos = 0;                          //!< 独立聊天中可删除消息最后的位置
	/**
	 * Used twice: as the message count at which the cut offset is recorded, and as the amount
	 * subtracted from the count after a prune.
	 */
	private int m_iOneDelMsgCount = 45;                        //!< 每次应删除的消息数
	
	/**
	 * Private so that only _instance exists. It wires the packet handler, fills the emoticon map,
	 * and subscribes to window-status and broadcast callbacks from SyncMgr.
	 */
	private ChatMgr()
	{
		RegisterPDUReceiver();
		SetPicMap();
		SyncMgr.getInstance().RegisterWindowSync(ChatMgr.this);
		SyncMgr.getInstance().RegisterMsgStation(ChatMgr.this);
	}
	
	private void RegisterPDUReceiver()
	{
		// The no-argument Handler binds to the Looper of the thread that loads this class, so that
		// thread must have one; handleMessage then runs on that thread.
		m_ReceivePDUHandler = new Handler()
		{
	        public void handleMessage(Message msg) 
	        {
	        	// The packet is taken as a ByteBuffer in msg.obj, and any other message id falls
	        	// through the default branch.
	        	ByteBuffer Received = (ByteBuffer)msg.obj;
	        	switch(msg.what)
	        	{
	        	case -32198:
	        		OnDealChatMessage(Received);
	        		break;
	            default:
					   break;
	        	}
	        }  
	    };
   	    // Registers for the same message id the switch handles, so only chat packets are routed to
   	    // OnDealChatMessage.
   	    MeetingMgr.getInstance().m_RoomSink.SetPDUReceiver((short) -32198, m_ReceivePDUHandler);
	}
	
	public static ChatMgr getInstance()
	{
		return _instance;
	}
	
	/**
	 * 初始化聊天消息 表情消息
	 * @param nview 表示聊天的整个页面
	 */
	@SuppressWarnings("deprecation")
	public void Setcontent(View nview,Context mContext)
	{
		// Must receive the inflated chat layout before any other UI method runs. It hides the
		// emoticon panel, wires the buttons with backid 0 (used only in listener default branches
		// these ids never reach), fills the gallery, reads both changeable privileges for the
		// current user, and opens the private area; one-to-one mode still forces public inside
		// SetPubOrPrivView.
		m_View = nview;
		m_ChatContext  = mContext;
		LinearLayout mView2 = (LinearLayout) m_View.findViewById(R.id.expressionlayout);	
		mView2.setVisibility(View.GONE);
		SetClickListen(R.id.talktoeveryone,0,m_View);
		SetImageBtnClickListen(R.id.talktoeveryone_radio,0,m_View);
		SetClickListen(R.id.talktoteacher,0,m_View);
		SetImageBtnClickListen(R.id.talktoteacher_radio,0,m_View);
		SetClickListen(R.id.sendchatcontent,0,m_View);
		SetImageBtnClickListen(R.id.showemotionview,0,m_View);
		InitialEmotion();
		// 初始化公共聊天和独立聊天权限
		m_isPvToPub = PrivilegeMgr.getInstance().HasTheChangeablePriv(MeetingMgr.MyUserID(), 1);
		m_isPvToPriv = PrivilegeMgr.getInstance().HasTheChangeablePriv(MeetingMgr.MyUserID(), 2);
		SetPubOrPrivView(false);
	}
	
	/**
	 * 发送消息
	 * @param SPDU
	 */
	public void SendChatInfo(ChatPDU SPDU,boolean bBroast)
	{
		// 封装聊天信息
		ChatInfo  SendChatInfo = new ChatInfo();
		// The public and private branches differ only in the target name; both use target id and
		// web id "0". The caller's PDU is filled in place and then sent, so its ChatList must
		// already hold the segments.
		if(m_isPub)						//公共消息
		{
			SPDU.PropMap.put("dnm", "所有人");				//表示目标名字
			SPDU.PropMap.put("did", "0");				//表示目标的ID
			SPDU.PropMap.put("dwd", "0");				//表示目标的WEBID
		}
		else										//私有消息
		{
			SPDU.PropMap.put("dnm", "老师");						//表示目标名字
			SPDU.PropMap.put("did", "0");						//表示目标的ID
			SPDU.PropMap.put("dwd", "0");						//表示目标的WEBID
		}
		// Time is formatted as HH:mm:ss plus a trailing space; EditInsertPDU writes it straight
		// after the sender name, for example "Tom 10:05:03  说:".
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss"); 
		String date = sDateFormat.format(MeetingMgr.getInstance().GetServerTime()) + " ";
		SPDU.PropMap.put("tme", date);						//表示消息时间
		// If the current user is not found, the sender is the placeholder "ANDROID" with ids "0",
		// and "sdt" is never added.
		UserMgr.UserInfoData userInfo = UserMgr.getInstance().GetUserDataByID(MeetingMgr.MyUserID());
		if(userInfo != null)
		{
			SPDU.PropMap.put("nme", userInfo.m_NickName);						//表示消息发送人
			SPDU.PropMap.put("sid", String.valueOf(userInfo.m_UserID));					    //表示聊天发出者的ID
			SPDU.PropMap.put("swd", String.valueOf(userInfo.m_ullWebUserID));				//表示聊天发出者的WEBID
			
			if(UserMgr.getInstance().IsManagerOrAnsTeacher())
			{
				SPDU.PropMap.put("sdt", "1");					//主持人/助教 标识
			}
			
		}
		else
		{
			SPDU.PropMap.put("nme", "ANDROID");				
			SPDU.PropMap.put("sid", "0");					    
			SPDU.PropMap.put("swd", "0");
		}
		// "rtn" ends the title line in EditInsertPDU, so the message body starts on the next line.
		SPDU.PropMap.put("rtn", "\n");
		
			// 公共消息
		if(bBroast)
		{
			SPDU.bMessageType = SPDU.MSG_TYPE_PUBLIC;
			SPDU.ReqSourceUserID = MeetingMgr.MyUserID();
			SPDU.ReqTargetUserID = MeetingMgr.MyUserID();
			MeetingMgr.getInstance().m_Room.SendPDU2(SPDU);
			m_dwChatIndex++;
		}
		else
		{
			// On the non-broadcast path, bMessageType keeps whatever ChatPDU set unless the sender
			// is not a manager or answer teacher. The message is then drawn at once, in the
			// private area whenever its type is not 1.
			SPDU.ReqSourceUserID = MeetingMgr.MyUserID();
			if(!UserMgr.getInstance().IsManagerOrAnsTeacher(MeetingMgr.MyUserID()))
			{
				SPDU.bMessageType = SPDU.MSG_TYPE_TO_ASK_TEACHER;			// 提问消息
			}
			MeetingMgr.getInstance().m_Room.SendPDU2(SPDU);
			EditInsertPDU(SPDU);
		}
		
	}
	
	/**
	 * Reads only the packet header to sort it. Type 1 is queued for the one-second smoothing
	 * drain; any other type is decoded and shown immediately, after pruning the private area if
	 * needed. Nothing is handled while the meeting is not logged in.
	 */
	private void OnDealChatMessage(ByteBuffer Received)
	{
		// 如果没有登录，不接收直接返回
	    if(!MeetingMgr.getInstance().IsMeetingLogined())
	    {
			 return;
	    }
	    ((Buffer) Received).clear();
	    Received.order(ByteOrder.LITTLE_ENDIAN);
	    // The header is a short, two ints, then the type byte at offset 10, all little-endian.
	    // Only the type byte is used; the earlier reads just advance the position.
	    short sMsgID = Received.getShort();
	    int nCatalog = Received.getInt();					//表示消息的分类
	    int dwIndex = Received.getInt();					//表示消息所属的资料页(由业务定义)
		byte bType = Received.get();						//表示消息的类型
		if(bType == 1)										//公共消息
		{
			((Buffer) Received).clear();
			Received.order(ByteOrder.LITTLE_ENDIAN);
			m_RecvedChatBuffer.add(Received);
			//*****************************smooth mechanism**************************/
			if(!m_bRecvedChatMsg)                                   //如果还没有接收到消息
			{
				m_bRecvedChatMsg = true;
				if(m_PubChatMsgTimer != null)
				{
					m_PubChatMsgTimer.cancel();
					m_PubChatMsgTimer = null;
				}
				m_PubChatMsgTimer = new Timer();
				//消息产生器每秒处理一次
				final Handler myHandler = new Handler()
	    		{
	                public void handleMessage(Message msg) 
	                {
	                	if(msg.what == 0x000B)                          //如果消息正确
	                	{
	                		if(m_RecvedChatBuffer.size() > 0)
	                		{
	                			// Under 30 queued, each tick shows at most 10 messages; at 30 or
	                			// more, the area is rebuilt from the newest 30. With 45 queued,
	                			// Typetwo shows entries 15 to 44 and empties the queue.
	                			if(m_RecvedChatBuffer.size() < 30)                //少于三十条消息缓冲采用单条处理
	                			{
	                				OnDealChatMessageSmoothTypeone();
	                			}
	                			else                                               //多于三十条消息缓冲只处理最新三十条
	                			{
	                				OnDealChatMessageSmoothTypetwo();
	                			}
	                		}
	                	}
	                }  
	    		};
	    		TimerTask task = new TimerTask()
	    		{
	        		public void run()
					{
						Message message = new Message();
						message.what = 0x000B; 
						myHandler.sendMessage(message);
					}
	    		};
	    		m_PubChatMsgTimer.schedule(task, 0, 1000); 
	    		
			}
			//*****************************smooth mechanism**************************/
		}
		else
		{
			((Buffer) Received).clear();
			Received.order(ByteOrder.LITTLE_ENDIAN);
			ChatPDU chatPDU = new ChatPDU();
			chatPDU.decode(Received);
			// At 60 private messages, the text through the offset recorded at message 45 is
			// deleted and the count drops by 45. For example, 60 becomes 15, and this message
			// makes it 16.
			if(m_dwPrivChatNumb >= 60)
			{
				EditText mEditshow = (EditText) m_View.findViewById(R.id.chatshowpriv);
				Editable meditable = mEditshow.getEditableText();
				meditable.delete(0, m_iPrivDelMsgPos+1);  
				mEditshow.postInvalidate(); 
				m_dwPrivChatNumb -= m_iOneDelMsgCount;
			}
			EditInsertPDU(chatPDU);
		}
	}
	
	/**
	 * 处理一般聊天消息缓冲
	 */
	private void OnDealChatMessageSmoothTypeone()
	{
		// Prunes the public area by the same rule as the private one, but only when a queued
		// message is about to be drawn.
		if(m_RecvedChatBuffer.size() > 0)                                                //有聊天消息时可删除超过60条的历史聊天消息
		{
			if(m_dwPubChatNumb >= 60)	
			{
				EditText mEditshow = (EditText) m_View.findViewById(R.id.chatshowpublic);
				Editable meditable = mEditshow.getEditableText();
				meditable.delete(0, m_iPubDelMsgPos+1);  
				mEditshow.postInvalidate(); 
				m_dwPubChatNumb -= m_iOneDelMsgCount;
			}
		}
		// Drains at most 10 entries per tick, so 25 queued entries take three ticks: 10, 10, then
		// 5.
		for(int i = 0;i < 10;i++)
		{
			if(m_RecvedChatBuffer.size() > 0)
			{
				ChatPDU  PDU = new ChatPDU();
				ByteBuffer chatBuffer = m_RecvedChatBuffer.get(0);
				((Buffer) chatBuffer).clear();
				chatBuffer.order(ByteOrder.LITTLE_ENDIAN);
				PDU.decode(chatBuffer);	
				String strChatIndex = PDU.PropMap.get("cin");			//chat index, if index is invaild, reject it
				if(strChatIndex != null && !strChatIndex.isEmpty()){
					// Integer.valueOf throws NumberFormatException if "cin" is not numeric; an
					// absent or empty value leaves the index unchanged.
					m_dwChatIndex = Integer.valueOf(strChatIndex);          //聊天索引
				}			
				// Packets that IsChat rejects are dropped without display, but their "cin" has
				// already updated the index.
				if(!PDU.IsChat())
				{
					m_RecvedChatBuffer.remove(0);
				}
				else
				{
				    //*****************************聊天盒子展示操作**************************/
				    EditInsertPDU(PDU);				
				    m_RecvedChatBuffer.remove(0);
				}
			}
			else
			{
				break;
			}
		}
	}
	
	
	/**处理大量聊天消息缓冲
	 * 
	 */
	private void OnDealChatMessageSmoothTypetwo()
	{
		// Discards the visible public history and resets its count, then shows only the newest 30
		// queued entries. For 42 queued, iStartPos is 12. Older entries are neither shown nor read
		// for "cin".
		EditText mEditshow = (EditText) m_View.findViewById(R.id.chatshowpublic);		
		mEditshow.setText("");                                      //清空公共消息版面
		m_dwPubChatNumb = 0;
		int iMsgSize = m_RecvedChatBuffer.size();
		int iStartPos = 0;
		if((iMsgSize - 30) > 0)
		{
			iStartPos = (iMsgSize - 30);                      //获取最新的三十条消息
		}
		for(int i = iStartPos;i < iMsgSize;i++)
		    {
			ChatPDU  PDU = new ChatPDU();
			ByteBuffer chatBuffer = m_RecvedChatBuffer.get(i);
			((Buffer) chatBuffer).clear();
			chatBuffer.order(ByteOrder.LITTLE_ENDIAN);
			PDU.decode(chatBuffer);	
			String strChatIndex = PDU.PropMap.get("cin");			//chat index, if index is invaild, reject it
			if(strChatIndex != null && !strChatIndex.isEmpty()){
				m_dwChatIndex = Integer.valueOf(strChatIndex);          //聊天索引
			}			
			if(PDU.IsChat())
			{
				EditInsertPDU(PDU);
			}
		}
		// Empties the whole queue, including the entries skipped before iStartPos.
		m_RecvedChatBuffer.clear();
	}
	
	/**
	 * Labels are 3 to 5 characters, brackets included, which matches the 3-, 4- and 5-character
	 * windows the send scan tries. The order of insertion is the gallery order.
	 */
	private void SetPicMap()
	{
		m_PicMap.put("[胜利]", R.drawable.emo0);
		m_PicMap.put("[不懂]", R.drawable.emo1);
		m_PicMap.put("[大拇指]", R.drawable.emo2);
		m_PicMap.put("[鼓掌]", R.drawable.emo3);
		m_PicMap.put("[好]", R.drawable.emo4);
		
		m_PicMap.put("[好厉害]", R.drawable.emo5);
		m_PicMap.put("[迷惑]", R.drawable.emo6);
		m_PicMap.put("[不明白]", R.drawable.emo7);
		m_PicMap.put("[思考]", R.drawable.emo8);
		m_PicMap.put("[鲜花]", R.drawable.emo9);
		m_PicMap.put("[疑问]", R.drawable.emo10);
		m_PicMap.put("[赞]", R.drawable.emo11);
		
	}
	/****表情部分******/
	/**
	 * 通过表情文字下标获得表情对应的图片ID
	 * @param nIndex
	 * @return
	 */
	public PicInfo GetIdByIndex(int nIndex)
	{
		// Walks the entries until the count equals nIndex. An index outside 0 to size-1 returns a
		// PicInfo with null piccontent and picid 0.
		PicInfo pinfo = new PicInfo();
		Iterator<Map.Entry<String,Integer>> iter = m_PicMap.entrySet().iterator();  
		int nBase = 0;
		while(iter.hasNext()) {  
			@SuppressWarnings("rawtypes")
			Map.Entry entry = iter.next();  
			if(nBase == nIndex)
			{
				pinfo.piccontent = (String) entry.getKey();
				pinfo.picid = (Integer) entry.getValue();
				break;
			}
			nBase++;
		}
		return pinfo;
	}
	
	/**
	 * 获取表情列表个数
	 * @return
	 */
	public int GetMapSize()
	{
		return m_PicMap.size();
	}
	
	/**
	 * 设置当前为公共消息或独立消息
	 * @param isPub
	 */
	public void SetPubOrPriv(boolean isPub)
	{
		m_isPub = isPub;
	}	
	
	/**
	 *  辅助类
	 *
	 */
	class PicInfo
	{
		/**
		 * piccontent is the emoticon label used as the m_PicMap key, and picid is its drawable
		 * resource id.
		 */
		public String piccontent; 
		public int picid;
	}
	
	/**
	 * 为按钮添加背景色的实现
	 * @param id
	 * @param backid
	 * @param nView
	 */
	public void SetClickListen(int id,int backid,View nView)
	{
		// Dispatches on the clicked view's id: the two tab buttons switch areas and the send
		// button sends. Only an unlisted id falls back to setting backid as the background.
		Button btn = (Button) nView.findViewById(id);
		final int bkgroundid = backid;
		btn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				switch(v.getId())
				{
				case R.id.talktoeveryone:
					SetPubOrPrivView(true);
					break;
				case R.id.talktoteacher:
					SetPubOrPrivView(false);
					break;
				case R.id.sendchatcontent:
					ClickSendChatContent();
					break;
				default:
					btn.setBackgroundResource(bkgroundid);
					break;
				}
			}
		});
       	
	}
	
	/**
	 * 为图片按钮添加背景色的实现
	 * @param id
	 * @param backid
	 * @param nView
	 */
	public void SetImageBtnClickListen(int id,int backid,View nView)
	{
		// Same dispatch for image buttons: the two radio images switch areas, and the emoticon
		// button toggles the panel.
		ImageButton imgbtn = (ImageButton) nView.findViewById(id);
		final int bkgroundid = backid;
		imgbtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				switch(v.getId())
				{
				case R.id.talktoeveryone_radio:
					SetPubOrPrivView(true);
					break;
				case R.id.talktoteacher_radio:
					SetPubOrPrivView(false);
					break;
				case R.id.showemotionview:
					ClickShowEmotionView();
					break;
				default:
					imgbtn.setBackgroundResource(bkgroundid);
					break;
				}
			}
		});
       	    
	}
	/**
	 * 公共与独立消息张贴切换
	 */
	private final void SetPubOrPrivView(boolean bPub)
	{
		// Input is enabled for the public area only with public privilege, no DPCHAT deny and
		// without role 1024. The private area also requires the user not to be a manager or answer
		// teacher. The chosen area is shown, the other hidden, the radio images and blue/grey text
		// colours are swapped, and the shown tab's new-message dot is cleared.
		EditText mEditPub = (EditText) m_View.findViewById(R.id.chatshowpublic);
		final EditText mEditPriv = (EditText) m_View.findViewById(R.id.chatshowpriv);
		
		
		final Button btnEvy = (Button) m_View.findViewById(R.id.talktoeveryone);
		final Button btnTec = (Button) m_View.findViewById(R.id.talktoteacher);
		final ImageButton RadiobtnEvy = (ImageButton) m_View.findViewById(R.id.talktoeveryone_radio);
		final ImageButton RadiobtnTec = (ImageButton) m_View.findViewById(R.id.talktoteacher_radio);
		
		
		final ImageView pubMsgTip = (ImageView)m_View.findViewById(R.id.talktoeveryone_title_point);
		final ImageView privteMsgTip = (ImageView)m_View.findViewById(R.id.talktoteacher_title_point);
		
		
		// One-to-one mode overrides the request, so the private area cannot be shown there.
		if(GlobalSetting.getInstance().IsOneToOneMode())
		{
			bPub = true;
		}
		if(bPub)
		{
			if (m_isPvToPub && !IsDenyPubChat() && !UserMgr.getInstance().UserHaveRole((short) 1024))
			{
				SetEditTextEnable(true);
			}
			else
			{
				SetEditTextEnable(false);
			}
			mEditPub.setVisibility(View.VISIBLE);
			mEditPriv.setVisibility(View.GONE);
			RadiobtnEvy.setBackgroundResource(R.drawable.icon_radio_in);
			RadiobtnTec.setBackgroundResource(R.drawable.icon_radio_out);
			btnEvy.setTextColor(Color.rgb(0, 150, 255));
			btnTec.setTextColor(Color.rgb(136, 136, 136));
			
		}
		else
		{
			if (m_isPvToPriv && !IsDenyPrivChat() && !UserMgr.getInstance().UserHaveRole((short) 1024)
				&& !UserMgr.getInstance().IsManagerOrAnsTeacher(MeetingMgr.MyUserID()))
			{
				SetEditTextEnable(true);
			}
			else
			{
				SetEditTextEnable(false);
			}
			mEditPub.setVisibility(View.GONE);
			mEditPriv.setVisibility(View.VISIBLE);
			RadiobtnEvy.setBackgroundResource(R.drawable.icon_radio_out);
			RadiobtnTec.setBackgroundResource(R.drawable.icon_radio_in);
			btnEvy.setTextColor(Color.rgb(136, 136, 136));
			btnTec.setTextColor(Color.rgb(0, 150, 255));
		}	
		if (bPub)
		{
			pubMsgTip.setVisibility(View.INVISIBLE);
		}
		else
		{
			privteMsgTip.setVisibility(View.INVISIBLE);
		}
		// m_isPub changes only here, after the checks above, so those checks use bPub directly
		// rather than the previous selection.
		getInstance().SetPubOrPriv(bPub);      //设置为公共或独立消息
	}
	
	/**
	 * 点击发送内容
	 */	
	private final void ClickSendChatContent() 
	{
		// Two outcomes depending on m_bInChatMode. In chat mode the text becomes a ChatPDU. In
		// question mode it becomes either an answer to the selected question (managers and
		// assistants) or a new question. Each rejection shows a toast and leaves the input text in
		// place.
		if(!MeetingMgr.getInstance().IsMeetingLogined())
		{
			Toast.makeText(m_ChatContext,"当前未在登录状态，不允许发送",Toast.LENGTH_SHORT).show(); 
			return;
		}
		// For a non-manager in question mode, an "AAQ" window that exists with status 0 blocks
		// sending.
		if(!m_bInChatMode && !UserMgr.getInstance().IsManagerOrAssister())
		{
			boolean[] bExists = new boolean[1];
			int dwStatus = SyncMgr.getInstance().GetWindowStatus("AAQ", bExists);
			if(dwStatus == 0 && bExists[0])
			{
				Toast.makeText(m_ChatContext,"当前课堂不允许提问！",Toast.LENGTH_SHORT).show(); 
				return;
			}
		}
		EditText mEditSend = (EditText) m_View.findViewById(R.id.chatsend);
		Editable meditsendable = mEditSend.getEditableText();
		int  showlenght =  meditsendable.length();		
		// Length is counted in UTF-16 chars, so only 1 to 400 are accepted.
		if(showlenght > 400 || showlenght == 0)
		{
			Toast.makeText(m_ChatContext,"内容过长，或者为空都不允许发送",Toast.LENGTH_SHORT).show(); 				
		}
		else				//可以发送
		{
			char [] sendContent = new char[showlenght+1]; 
			meditsendable.getChars(0, showlenght, sendContent, 0);					
			//*****************************************向服务器发送消息*****************************************/
			if(!m_bInChatMode)                                                          //向服务器发文本消息
			{
				String strTemp = String.valueOf(sendContent,0,showlenght);
				int strConLength = 0;
				try {
					// GBK byte length counts a Chinese character as 2 and ASCII as 1, so a
					// question needs at least 15 Chinese characters or 30 ASCII ones. If the
					// encoding is missing, the length stays 0 and the question counts as too
					// short.
					strConLength = strTemp.getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(UserMgr.getInstance().IsManagerOrAssister())
				{
					// Answering requires role 8 or 128. The target is the question whose id
					// GetTextAnsingQsID returns; a missing question, id 0, or a text-answered
					// state is rejected.
					if(UserMgr.getInstance().UserHaveRole((short) 8) ||
						UserMgr.getInstance().UserHaveRole((short) 128))
					{
					    AskQuestionInfo qtInfo = AskQuestionMgr.getInstance().GetQsInfoByID(AskQuestionMgr.getInstance().GetTextAnsingQsID());

					    if(qtInfo == null)
					    {
					    	Toast.makeText(m_ChatContext,"问题可能已被删除，请重新选择问题回复。",Toast.LENGTH_SHORT).show();
					    }
					    else if(qtInfo.m_dwQuesID == 0)
					    {
					    	Toast.makeText(m_ChatContext,"问题可能已被删除，请重新选择问题回复。",Toast.LENGTH_SHORT).show();
					    }
					    else if(qtInfo.m_bTextState == AskQuestionTextPDU.QUESTION_STATE_TEXTANSWERED.byteValue()) {
					    	Toast.makeText(m_ChatContext,"问题可能已被回答，请重新选择问题回复。",Toast.LENGTH_SHORT).show();
					    }
					    else
					    {
						    AskQuestionTextPDU RpPdu = new AskQuestionTextPDU();
						    // After the answer is sent, the answering id is reset to 0 and input
						    // is disabled, so the next answer needs a newly chosen question.
						    RpPdu.m_bTextState = AskQuestionTextPDU.QUESTION_STATE_TEXTANSWERED;
						    RpPdu.m_dwQuesID = qtInfo.m_dwQuesID;
						    RpPdu.m_AnswerWebID = MeetingMgr.MyWebUserID();
						    // The answer's display name is the role name directly followed by the
						    // nickname.
						    String csNickName = MeetingMgr.MyRoleName() + MeetingMgr.MyNickName();
						    RpPdu.m_szAnswerNickName = csNickName;				    
						    RpPdu.m_szAnswer = strTemp;
						    MeetingMgr.getInstance().m_Room.SendPDU2(RpPdu);
						    AskQuestionMgr.getInstance().SetTextAnsingQsID(0);
						    SetEditTextEnable(false);
						    mEditSend.setText("");
					    }
				    }
					else
					    Toast.makeText(m_ChatContext,"非助教或答疑，不参与回答",Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(strConLength < 30)
					{
						Toast.makeText(m_ChatContext,"输入的消息过短，请重新输入!",Toast.LENGTH_SHORT).show();
					}
					else if(AskQuestionMgr.getInstance().CanSubmitQuestion())
					{
						// Role 2 is throttled to one question per 5 seconds. With the last at 1000
						// and now 1003 it is rejected and the timestamp is kept; at 1005 it
						// passes. The timestamp is stored before the count check, so a question
						// then refused for the count still uses up the slot.
						if(UserMgr.getInstance().GetUserRole(MeetingMgr.MyUserID()) == 2)
						{
			        		Date  NowTime = MeetingMgr.getInstance().GetWebServerTime();
			        		int servertime = Long.valueOf(NowTime.getTime() / 1000).intValue();
			        		if(servertime - m_iLastSendQuestionTime < 5)
			    			{
								Toast.makeText(m_ChatContext,"抱歉，发送信息速度过快！",Toast.LENGTH_SHORT).show(); 
			    	    		return;
			    			}
			    			m_iLastSendQuestionTime = servertime;							
						}
						if(AskQuestionMgr.getInstance().GetMyQuestionCount() >= 3)
						{
							Toast.makeText(m_ChatContext,"个人提问数不能超过3个！",Toast.LENGTH_SHORT).show();
						}
						else
						{
							// An identical existing question is not resubmitted. Its id may get a
							// type 3 PDU and a map entry if it is not already marked and its state
							// is not 2, and the duplicate toast shows either way. The input is
							// cleared on both branches.
							int dwQsID = AskQuestionMgr.getInstance().GetQsIDByContent(strTemp);
							
							if(dwQsID > 0)
							{
								AskQuestionInfo qtInfo = AskQuestionMgr.getInstance().GetQsInfoByID(dwQsID);
								if(qtInfo != null)
								{
									if(!AskQuestionMgr.getInstance().GetOneAskQsAboutStatus(dwQsID))
									{
										if(qtInfo.m_bState != 2){
											AskQuestionMgr.getInstance().SendQuesPdu((byte) 3,dwQsID,"",(byte) 0);
											AskQuestionMgr.getInstance().DealAskQsAboutMap(dwQsID,false,true);
										}
									}
								}
								Toast.makeText(m_ChatContext,"列表中已有相同问题！",Toast.LENGTH_SHORT).show();
							}
							else
								AskQuestionMgr.getInstance().SendQuesPdu((byte) 1,0,strTemp,(byte) 0);			
							mEditSend.setText("");
						}
					}
					else
					{
						Toast.makeText(m_ChatContext,"提问数量已达到上限！",Toast.LENGTH_SHORT).show();
					}
				}
									
			}	
			else                                                                        //向服务器发消息
			{
				/*权限管理*/
				if(m_isPub && (!m_isPvToPub || IsDenyPubChat()))
				{
				  Toast.makeText(m_ChatContext,"当前无公聊权限，不允许发送",Toast.LENGTH_SHORT).show(); 
				  return;					
				 }
				 if(!m_isPub && (!m_isPvToPriv || IsDenyPrivChat()))
				 {
						Toast.makeText(m_ChatContext,"当前无私聊权限，不允许发送",Toast.LENGTH_SHORT).show();
						return;
				}
				// A private message also needs a host or presenter to be present.
				if(!m_isPub && m_isPvToPriv && !IsDenyPrivChat()&&!UserMgr.getInstance().HasHostOrPresenter())
				{
					Toast.makeText(m_ChatContext,"当前无主讲和助教，不允许发送",Toast.LENGTH_SHORT).show();
					return;
				}								
				
				if(UserMgr.getInstance().GetUserRole(MeetingMgr.MyUserID()) == 2)
				{
					Date  NowTime = MeetingMgr.getInstance().GetWebServerTime();
	        		int servertime = Long.valueOf(NowTime.getTime() / 1000).intValue();
	        		if(servertime - m_iLastSendChatMsgTime < 5)
	    			{
	    				Toast.makeText(m_ChatContext,"抱歉，发送信息速度过快！",Toast.LENGTH_SHORT).show(); 
	    	    		return;
	    			}
	    			m_iLastSendChatMsgTime = servertime;
				}
			    // Text colour is grey by default, red for role 8, and green for role 4, with role
			    // 8 winning when both apply. It is stored in "col" as the decimal string of
			    // VPUtils.convertColor's result.
			    int txtColor = Color.rgb(68, 68, 68);
			    if(UserMgr.getInstance().UserHaveRole((short) 8))
			    {
			    	txtColor = Color.rgb(255, 0, 0);		
			    }
			    else if(UserMgr.getInstance().UserHaveRole((short) 4))
			    {
			    	txtColor = Color.rgb(0, 128, 0);
			    }
			    String strTxtColor = String.valueOf(VPUtils.convertColor(txtColor));				           //聊天文字颜色
				int pos = 0;
				int picCount = 0;//image count
				//遍历查找表情，表情名格式为“[]”+文字(1到3个字符,填表情时保持一致)
				ChatPDU SChatPDU = new ChatPDU();
				// At each '[' the scan tries 3-, 4-, then 5-char windows as emoticon keys, and the
				// first match wins. For "hi[赞]ok" (7 chars) a match at i=2 yields segments "hi"
				// and "[赞]", pos becomes 5, and the tail "ok" is added after the loop. A '['
				// without a match stays in the text.
				for(int i=0;i<showlenght;i++){
					if(sendContent[i]=='['){
						boolean bPic = false;
						String strpic = new String();
						if(i+3<showlenght+1 && m_PicMap.containsKey(String.valueOf(sendContent,i,3))){
							bPic = true;
							strpic = String.valueOf(sendContent,i,3);
						}
						else if(i+4<showlenght+1 
								&& m_PicMap.containsKey(String.valueOf(sendContent,i,4))){
							bPic = true;
							strpic = String.valueOf(sendContent,i,4);
						}
						else if(i+5<showlenght+1 
								&& m_PicMap.containsKey(String.valueOf(sendContent,i,5))){
							bPic = true;
							strpic = String.valueOf(sendContent,i,5);
						}
						if(bPic){//图片
							++picCount;
							// A fourth emoticon cancels the whole send; no segment already built
							// is sent.
							if(picCount>3){
								Toast.makeText(m_ChatContext,"最多允许发送三个表情",Toast.LENGTH_SHORT).show(); 
								return;
							}
							ChatInfo ctinf0 = new ChatInfo();
							// When an emoticon starts the text or follows another, this text
							// segment is empty but is still added.
							ctinf0.m_content = String.valueOf(sendContent,pos,i-pos);
							ctinf0.PropMap.put("col",strTxtColor);
							SChatPDU.ChatList.add(ctinf0);//表情添加前的文字
							ChatInfo ctinf1 = new ChatInfo();
							ctinf1.m_content = strpic;
							ctinf1.PropMap.put("emo", "1");
							SChatPDU.ChatList.add(ctinf1);//表情添加
							pos= i+strpic.length();
							i=pos-1;
						}
					}
				}
				if(pos<showlenght){
					ChatInfo ctinf2 = new ChatInfo();
					ctinf2.m_content = String.valueOf(sendContent,pos,showlenght-pos);
					ctinf2.PropMap.put("col",strTxtColor);
					SChatPDU.ChatList.add(ctinf2);
				}
	 			// More than 127 segments is rejected with the same toast as the empty or too-long
	 			// check.
	 			if(SChatPDU.ChatList.size() > 127)
    			{
    				Toast.makeText(m_ChatContext,"内容过长，或者为空都不允许发送",Toast.LENGTH_SHORT).show(); 
    			}
				else				//可以发送
				{
				    // m_isPub is passed as bBroast, so public messages go out as broadcasts and
				    // private ones are also drawn locally at once.
				    ChatMgr.getInstance().SendChatInfo(SChatPDU,m_isPub);					   
				    mEditSend.setText("");
				}
			}
		}		
	}
	
	/**
	 * 点击表情
	 */
	private final void ClickShowEmotionView() 
	{
		// Toggles only visibility; SetEditTextEnable also hides this panel whenever input is
		// disabled or the view is in question mode.
		LinearLayout emoLay = (LinearLayout) m_View.findViewById(R.id.expressionlayout);	
		if(emoLay.getVisibility() == View.VISIBLE)
			emoLay.setVisibility(View.GONE);
		else
			emoLay.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 聊天模式与提问模式的界面切换
	 */
	@SuppressWarnings("deprecation")
	public final void ChangeEmotionView(boolean bChatMode) 
	{
		// Stored first because SetEditTextEnable reads it to decide whether the emoticon button is
		// visible. Chat mode applies the same permission rule as SetPubOrPrivView. Question mode
		// enables input only when "AAQ" exists with a status above 0 and the user is not a manager
		// or assistant. Both modes then clear the input.
		m_bInChatMode = bChatMode;	
		if(bChatMode)
		{
			if(!UserMgr.getInstance().UserHaveRole((short) 1024)
				&&((m_isPub&&m_isPvToPub && !IsDenyPubChat())
				||(!m_isPub&&m_isPvToPriv && !IsDenyPrivChat() && !UserMgr.getInstance().IsManagerOrAnsTeacher(MeetingMgr.MyUserID()))))
			{
				SetEditTextEnable(true);           // 设置编辑框
			}
			else
			{
				SetEditTextEnable(false);
			}
		}
		else
		{
			boolean[] bExists = new boolean[1];
			int dwStatus = SyncMgr.getInstance().GetWindowStatus("AAQ", bExists);
			if(!( dwStatus > 0 && bExists[0]) || UserMgr.getInstance().IsManagerOrAssister())
			{
				SetEditTextEnable(false);           // 设置编辑框				
			}
			else
			{
				SetEditTextEnable(true);           // 设置编辑框
			}
		}			
		EditText mEditSend = (EditText) m_View.findViewById(R.id.chatsend);
		mEditSend.setText("");
		m_View.postInvalidate();
	}
	
	/**
	 * 把PDU数据插入聊天显示框
	 * @param SPDU 数据
	 */
	@SuppressWarnings("deprecation")
	public void EditInsertPDU(ChatPDU SPDU)
	{
		EditText mEditshow = (EditText) m_View.findViewById(R.id.chatshowpublic);      //公共聊天设置
		Editable meditable = mEditshow.getEditableText();
		String strMsgTime = SPDU.PropMap.get("tme");
		String strSenderName = SPDU.PropMap.get("nme");
		String strSenderID = SPDU.PropMap.get("sid");
		String strDestName = SPDU.PropMap.get("dnm");
		String strDestID = SPDU.PropMap.get("did");
		String strEndTag = SPDU.PropMap.get("rtn");
		boolean bPriv = false;                                                         //表示私聊
		if(SPDU.bMessageType != 1)
		{
			 mEditshow = (EditText) m_View.findViewById(R.id.chatshowpriv);      //私有消息设置
			 meditable = mEditshow.getEditableText();
			 bPriv = true;
		}
		if(meditable.length() != 0)
		{
			meditable.append("\n");
		}
		int iTextSize = (int)mEditshow.getTextSize();
		String csTitle = "";
		csTitle += strSenderName + " ";                              //发送者名字
		csTitle += strMsgTime;                                      //发言时间
		if(bPriv)
		{
			csTitle += " 对 ";
			csTitle += strDestName;
			csTitle += " 说:";
		}
		else
		{
			csTitle += " 说:";
		}
		csTitle += strEndTag;
		int iTitleTxtLength = csTitle.length();
		SpannableString ssTitleCol = new SpannableString(csTitle);
		ssTitleCol.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 0, iTitleTxtLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssTitleCol.setSpan(new AbsoluteSizeSpan(iTextSize - 2),0, iTitleTxtLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		meditable.append(ssTitleCol);
		for (ChatInfo Info : SPDU.ChatList)
		{
			String imgValue = Info.PropMap.get("img");
			String emoValue = Info.PropMap.get("emo");
			// Segments flagged "img" are appended as plain unstyled text. Segments flagged "emo"
			// become an image over the placeholder text "Tag" only if their label is a known key;
			// unknown labels are dropped.
			if (imgValue != null && imgValue.compareTo("1") == 0)
			{
				meditable.append(Info.m_content);
			}
			else if (emoValue != null && emoValue.compareTo("1") == 0)
			{
				if(m_PicMap.containsKey(Info.m_content))
				{
					int picIndex = m_PicMap.get(Info.m_content);
					SpannableString ss = new SpannableString("Tag");
					Drawable drawable = m_ChatContext.getResources().getDrawable(picIndex);
					// ImageSpan alignment 1 is DynamicDrawableSpan.ALIGN_BASELINE. Bounds are set
					// after the span is attached, which works because the span keeps the same
					// Drawable object.
					ss.setSpan(new ImageSpan(drawable, 1), 0, ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					meditable.append(ss);					
				}
			}
			else
			{
				int txtColor = Color.rgb(68, 68, 68);
				// The "col" value is parsed with Integer.valueOf and passed through
				// VPUtils.convertColor; without it the text stays grey.
				if (Info.PropMap.containsKey("col"))
				{
					int colortemp = Integer.valueOf(Info.PropMap.get("col"));
					txtColor = VPUtils.convertColor(colortemp);
				}
				int iTxtLength = Info.m_content.length();
				SpannableString ssCol = new SpannableString(Info.m_content);
				ssCol.setSpan(new ForegroundColorSpan(txtColor),0,iTxtLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssCol.setSpan(new AbsoluteSizeSpan(iTextSize),0,iTxtLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				meditable.append(ssCol);				
			}
		}
		if(bPriv)
		{
			m_dwPrivChatNumb++;
			// The cut offset is taken when the count reaches 45. If the text is 1200 chars then, a
			// prune at 60 deletes chars 0 to 1200, the last being the newline before message 46.
			// After a prune the count is 15, so a new offset is recorded when it climbs back to
			// 45.
			if(m_dwPrivChatNumb == m_iOneDelMsgCount)
			{
				m_iPrivDelMsgPos = meditable.toString().length();
			}
		}
		else
		{
			m_dwPubChatNumb++;
			if(m_dwPubChatNumb == m_iOneDelMsgCount)
			{
				m_iPubDelMsgPos = meditable.toString().length();
			}
		}
		// The new-message dot appears only while the panel holding the chat is hidden; one-to-one
		// mode uses its own dot and the right-side panel instead.
		if(!GlobalSetting.getInstance().IsOneToOneMode())
		{
			ImageView chatMsgTip = (ImageView)m_View.findViewById(R.id.chat_title_point);
			LinearLayout ch = (LinearLayout) m_View.findViewById(R.id.showchatview);
			if (ch.getVisibility() == View.VISIBLE)
			{
				chatMsgTip.setVisibility(View.INVISIBLE);
			}
			else
			{
				chatMsgTip.setVisibility(View.VISIBLE);
			}
			SetChatTip(bPriv);
		}
		else
		{
			ImageView chatMsgTip = (ImageView)m_View.findViewById(R.id.chat_title_point_121);
			if(((LinearLayout) m_View.findViewById(R.id.rightviewforchatask)).getVisibility() == View.VISIBLE)
			{
				chatMsgTip.setVisibility(View.INVISIBLE);
			}
			else
			{
				chatMsgTip.setVisibility(View.VISIBLE);
			}
		}
		
		
	}
	
	/**
	 * 初始化表情框与表情列表
	 */
	public void InitialEmotion()
	{
		// Starts the gallery at the middle entry, which is 6 for 12 emoticons. A click does
		// nothing while the input is disabled; otherwise it inserts the label text with an
		// ImageSpan at the cursor. The label text is what the send scan later matches.
		Gallery g = (Gallery) m_View.findViewById(R.id.expressionview);
		g.setAdapter(new ImageAdapter(m_ChatContext));
		g.setSelection(GetMapSize()/2);
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				EditText mEditsend = (EditText) m_View.findViewById(R.id.chatsend);
				if(!mEditsend.isEnabled())          //编辑框没有打开时不允许编辑
				{
					return ;
				}
				Editable meditsendable = mEditsend.getEditableText();
				PicInfo pinfo = ChatMgr.getInstance().new PicInfo();
			 	pinfo = ChatMgr.getInstance().GetIdByIndex(position);
			 	if(pinfo!= null)
			 	{
			 		SpannableString ss = new SpannableString(pinfo.piccontent);
					Drawable drawable = m_ChatContext.getResources().getDrawable(pinfo.picid);
					ss.setSpan(new ImageSpan(drawable, 1), 0, ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					int iEditHeight = mEditsend.getHeight();
					int iEmoitonHeight = drawable.getIntrinsicHeight();
					// An emoticon taller than the input height minus 5 is scaled to the input
					// height minus 8, keeping the aspect ratio. With input height 40 and a 48x48
					// emoticon, the new bounds are 32x32.
					if((iEmoitonHeight+5) > iEditHeight)                        //调整表情的大小
					{
						iEditHeight -= 8;                                          //表情最大高度
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth()*iEditHeight/iEmoitonHeight, iEditHeight);
					}
					else
					{
					    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					}
					int positio = mEditsend.getSelectionStart();
					meditsendable.insert(positio, ss);
			 	}
			}
		});
	}
	
	/**
	 * Window names are keyed by the current user's web user id, "DPCHAT_<id>" and "DRCHAT_<id>". A
	 * change to either reruns the privilege evaluation. "AAQ" toggles input only while in question
	 * mode, and only for users who are not managers or assistants.
	 */
	@Override
	public void OnSetWindowStatus(String WndName, int dwStatus) 
	{
		String strDenyPubChatWndName = String.format("DPCHAT_%d",MeetingMgr.MyWebUserID());
		String strDenyPrivChatWndName = String.format("DRCHAT_%d",MeetingMgr.MyWebUserID());
		if(WndName.compareTo(strDenyPubChatWndName) == 0 ||
			WndName.compareTo(strDenyPrivChatWndName) == 0)
		{
			OnUserPrivilegeChange(MeetingMgr.MyUserID());
		}
		if (WndName.compareTo("AAQ") == 0 && !m_bInChatMode)
		{
			if(dwStatus > 0 && !UserMgr.getInstance().IsManagerOrAssister()){
				SetEditTextEnable(true);
			}
			else{
				SetEditTextEnable(false);
			}
		}
	}

	@Override
	public void OnSetMeetingMode(byte dwMeetingMode) 
	{

	}

	/**
	 * Changes for other users are ignored. For the current user, both changeable privileges are
	 * re-read and the same enable rule as SetPubOrPrivView is applied to the current area.
	 */
	@Override
	public void OnUserPrivilegeChange(int dwUserID) 
	{
		if(dwUserID == MeetingMgr.MyUserID())
		{
	  		m_isPvToPub = PrivilegeMgr.getInstance().HasTheChangeablePriv(MeetingMgr.MyUserID(), 1);
	  		m_isPvToPriv = PrivilegeMgr.getInstance().HasTheChangeablePriv(MeetingMgr.MyUserID(), 2);
	  		if (!UserMgr.getInstance().UserHaveRole((short) 1024)
	  			&& ((m_isPvToPub && m_isPub && !IsDenyPubChat())
	    		||(m_isPvToPriv && !m_isPub && !IsDenyPrivChat() && !UserMgr.getInstance().IsManagerOrAnsTeacher(MeetingMgr.MyUserID()))))
			{
				SetEditTextEnable(true);
			}
			else
			{
				SetEditTextEnable(false);
			}
		}
	}

	@Override
	public void OnChairManChange(boolean bOldChairManIsMe) {}

	@Override
	public void OnSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID) {}

	@Override
	public void OnWRFPlayingUserIDChange(int dwWRFPlayingUserID,int dwOldWRFPlayingUserID) {}
	
	/**
	 * Denied only when the window exists and its status is exactly 1. A missing window or any
	 * other status allows public chat.
	 */
	public boolean IsDenyPubChat()
	{
		boolean bDeny = true;
		boolean[] bHandExists = new boolean[1];                                  //设置私有变量存放聊天权限
		String strWndName = String.format("DPCHAT_%d", MeetingMgr.MyWebUserID());        //设置键值
		int dwHandStatus = SyncMgr.getInstance().GetWindowStatus(strWndName, bHandExists);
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
    * Same rule as IsDenyPubChat, applied to the private-chat window name.
    */
   public boolean IsDenyPrivChat()
   {
	   boolean bDeny = true;
       boolean[] bHandExists = new boolean[1];                                  //设置独立聊天私有变量
       String strWndName = String.format("DRCHAT_%d", MeetingMgr.MyWebUserID());      //设置键值
       int dwHandStatus = SyncMgr.getInstance().GetWindowStatus(strWndName, bHandExists);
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
    * Sends a ChatPDU with no segments, carrying only the current chat index in "cin", public type
    * and the current user as both source and target.
    */
   public void GetOffLineChatMessage()
   {
		ChatPDU  OffLinePDU = new ChatPDU();			
		String strChatIndex = String.valueOf(m_dwChatIndex);              //加入数据到要发送的消息中去
	    OffLinePDU.PropMap.put("cin", strChatIndex);
	    OffLinePDU.ReqSourceUserID = MeetingMgr.MyUserID();
	    OffLinePDU.ReqTargetUserID = MeetingMgr.MyUserID();
	    OffLinePDU.bMessageType = OffLinePDU.MSG_TYPE_PUBLIC;
	    MeetingMgr.getInstance().m_Room.SendPDU2(OffLinePDU);
   }
   
	//设置表情文字框是否可用
	void SetEditTextEnable(boolean bEnable)
	{
			// Mode sets the visibility of the emoticon button: chat mode shows it with the input
			// and send button, while question mode hides it and its panel. The enable flag shows
			// or hides the whole send row and swaps the enabled and disabled styles. Input is
			// disabled in both modes.
			EditText EdTxt = (EditText) m_View.findViewById(R.id.chatsend);
			EdTxt.setEnabled(bEnable);
			Button sendBtn = (Button) m_View.findViewById(R.id.sendchatcontent);
			ImageButton emoBtn = (ImageButton)m_View.findViewById(R.id.showemotionview); //自定义表情
			RelativeLayout sendLayout =  (RelativeLayout)m_View.findViewById(R.id.editsentlayout);
			if(m_bInChatMode)
			{
				emoBtn.setVisibility(View.VISIBLE);
				EdTxt.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				emoBtn.setVisibility(View.GONE);
				LinearLayout emoLay = (LinearLayout) m_View.findViewById(R.id.expressionlayout);
				emoLay.setVisibility(View.GONE);
			}
			if(bEnable)
			{
				sendLayout.setVisibility(View.VISIBLE);
				emoBtn.setEnabled(true);
				emoBtn.setBackgroundResource(R.drawable.btn_expression);
				sendBtn.setBackgroundResource(R.drawable.btn_send);
				EdTxt.setBackgroundColor(Color.argb(255, 255, 255, 255));
			}
			else
			{
				emoBtn.setEnabled(false);
				emoBtn.setBackgroundResource(R.drawable.btn_expression_false);
				sendBtn.setBackgroundResource(R.drawable.btn_send_false);
				EdTxt.setBackgroundColor(Color.argb(255, 243, 243, 243));
				LinearLayout emoLay = (LinearLayout) m_View.findViewById(R.id.expressionlayout);
				emoLay.setVisibility(View.GONE);
				sendLayout.setVisibility(View.GONE);
			}
	}
	
 	public void ClearAll()                                                                                       //清空聊天区域
	{
		// Resets both counts but not the cut offsets; those are rewritten when a count reaches 45
		// again, before any prune at 60.
		m_dwPrivChatNumb = 0;
		m_dwPubChatNumb = 0;
		((EditText) m_View.findViewById(R.id.chatshowpriv)).setText("");
		((EditText) m_View.findViewById(R.id.chatshowpublic)).setText("");
	}
	
 	/**
 	 * Only broadcast message 11 is handled, with wParam as a user id. When it is the current user,
 	 * the teacher tab is relabelled according to IsManager.
 	 */
 	@Override
	public void OnBroadMessage(int uMessage, int wParam, long lParam,
			Object Obj)
	{
		switch(uMessage)
		{
		case 11:
			int dwUserID = (int)wParam;
			if(dwUserID == MeetingMgr.MyUserID())
			{
				final Button btnTec = (Button) m_View.findViewById(R.id.talktoteacher);			
				if(UserMgr.getInstance().IsManager())
				{
					btnTec.setText("单独交流");
				}
				else
				{
					btnTec.setText("与老师交流");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 在未显示的公共/独立消息页签上显示新消息提示
	 * @param bPriv
	 */
	private void SetChatTip(boolean bPriv)
	{
		// Shows a new-message dot only on the tab that is not currently displayed: a public
		// message while the private area is shown, or a private one while the public area is
		// shown.
		final ImageView pubMsgTip = (ImageView)m_View.findViewById(R.id.talktoeveryone_title_point);
		final ImageView privteMsgTip = (ImageView)m_View.findViewById(R.id.talktoteacher_title_point);
		
		if (!bPriv)
		{
			if (!m_isPub)
				pubMsgTip.setVisibility(View.VISIBLE);
		}
		if (bPriv)
		{
			if (m_isPub)
				privteMsgTip.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取聊天内容区域模式
	 * @return
	 */
	public boolean GetChatAreaMode()
	{
		return m_bInChatMode;
	}

}
