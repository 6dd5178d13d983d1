/*
 * Keeps the client's list of meeting questions in step with the room and draws it as one row view
 * per question. Incoming PDUs arrive on a Handler registered with the room sink. They are decoded
 * in OnDealAskPdu or OnDealAskTextPdu, which update m_QuestionMap and m_AskQsOneStatusMap and then
 * drive OperateToQuestionLayout; that method finds each row by a view ID equal to the question ID.
 * Button presses on a row go through one shared touch listener, which reads the tag string and ID
 * stored on the button and sends a PDU back through SendQuesPdu. Setcontent must run before any
 * PDU reaches the layout code, because every view lookup starts from m_View.
 */
package pelbezo.imeeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import pelbezo.mtmgr.PDU.AskQuestionInfo;
import pelbezo.mtmgr.PDU.AskQuestionPDU;
import pelbezo.mtmgr.PDU.AskQuestionTextPDU;
import pelbezo.tools.VPLog;

/**
 * Only one instance exists, built eagerly in _instance, so the constructor's receiver registration
 * happens when the class is first loaded.
 */
public class AskQuestionMgr {

	/**
	 * Private so that only _instance is ever built; it registers the PDU handler at once, which
	 * needs MeetingMgr's room sink to exist when this class is first touched.
	 */
	private AskQuestionMgr()
	{
		RegisterPDUReceiver();	
	}

	// PDU sub-types
	public final byte SUBMITQUESTION = 1;
	/**
	 * The SUBMIT and REQUEST types are what SendQuesPdu builds; the RETURN types are the replies
	 * switched on in OnDealAskPdu.
	 */
	public final byte RETURNQUESTION = 2;
	public final byte SUBMITABOUT = 3;
	public final byte RETURNABOUT = 4;
	public final byte SUBMITDELETE = 5;
	public final byte RETURNDELETE = 6;
	public final byte REQUESTALLQUES = 7;
	public final byte RETURNALLQUES = 8;
	public final byte REQPROXYALLQUES = 9;
	public final byte SUBMITSTATE = 10;
	public final byte RETURNSTATE = 11;
	// Operation types for OperateToQuestionLayout
	public final byte OT_ADDITEM = 0;
	/**
	 * OperateToQuestionLayout is called with the matching literal numbers 0 to 7 rather than these
	 * names, so a change here must be made at the call sites too.
	 */
	public final byte OT_DELETEITEM = 1;
	public final byte OT_INVALIDATEITEM = 2;
	public final byte OT_RESETITEM = 3;
	public final byte OT_ROLECHANGE = 4;
	public final byte OT_QUESTIONSTATUS = 5;
	public final byte OT_TEXTQUESTIONSTATUS = 6;
	public final byte OT_TEXTANSWERSHOWFOLD = 7;
	/**
	 * Shared by both PDU codes registered in RegisterPDUReceiver; msg.obj must be the raw
	 * ByteBuffer of the PDU.
	 */
	public Handler m_ReceivePDUHandler;
	private static AskQuestionMgr _instance = new AskQuestionMgr();
	/**
	 * Root view holding the question list, tip icon and chat input; set only by Setcontent, so it
	 * is null until then, and every layout method dereferences it.
	 */
	public static View m_View = null;
	public static Context m_ChatContext = null;
	/**
	 * Total question count from the most recent reply; -1 means unknown and is set by a full-list
	 * request, which makes AllQuesRecved false and CanSubmitQuestion true until a reply arrives.
	 */
	private int m_QuestionsCount = -1;
	/**
	 * Set by a full-list request so that only the first RETURNALLQUES reply clears the displayed
	 * rows; later RETURNALLQUES replies are appended without clearing.
	 */
	private boolean m_bReturnAllQsFirst = false; 
	/**
	 * Question ID to details; a TreeMap, so iteration runs in ascending ID order, which decides
	 * which match GetQsIDByContent returns.
	 */
	public Map<Integer,AskQuestionInfo> m_QuestionMap = new TreeMap<Integer,AskQuestionInfo>();
	/**
	 * True for a question ID means its count button stays disabled: it is set for the user's own
	 * questions, for answered ones, and after the user presses the button; a missing ID reads as
	 * false.
	 */
	public Map<Integer,Boolean> m_AskQsOneStatusMap = new TreeMap<Integer,Boolean>();
	private Timer m_timer = null;
	/**
	 * Ticks counted by the retry timer's handler; it is not reset when RequestAllQuesAndSetTimer
	 * restarts the timer, so a restart mid-count reaches its first check sooner.
	 */
	private int m_dwPassSecondCount = 0;
	/**
	 * Question currently being answered by text; 0 means none.
	 */
	private int m_dwAskQsTextID = 0;
	public static AskQuestionMgr getInstance(){
		return _instance;
	}
	
	/**
	 * Must be called with the view that contains the question list before any PDU is handled; both
	 * values are static and shared by all later calls.
	 */
	public void Setcontent(View vw,Context mContext)
	{
		m_ChatContext = mContext;
		m_View = vw;
	}

	private void RegisterPDUReceiver(){
		// Created with the no-argument constructor, so messages run on the looper of the thread
		// that first loaded this class.
		m_ReceivePDUHandler = new Handler(){
			public void handleMessage(Message msg){
				ByteBuffer Received = (ByteBuffer)msg.obj;
				switch(msg.what)
				{
				// The same two codes are registered with the sink below; a code handled here but
				// not registered would never arrive.
				case -32199:
					OnDealAskPdu(Received);
					break;
				case -32194:
					OnDealAskTextPdu(Received);
					break;
				default:
					break;
				}
			}
		};
		
		MeetingMgr.getInstance().m_RoomSink.SetPDUReceiver((short)-32199, m_ReceivePDUHandler);	
		MeetingMgr.getInstance().m_RoomSink.SetPDUReceiver((short)-32194, m_ReceivePDUHandler);
	}
	
	/**
	 * Builds one AskQuestionPDU carrying exactly one AskQuestionInfo, filled only with the fields
	 * the request type needs, and sends it through the room. For example, SUBMITABOUT with ID 7
	 * sends an info whose only set field is m_dwQuesID = 7. bAnsStatus is used only by
	 * SUBMITSTATE, and csQues only by SUBMITQUESTION.
	 */
	public void SendQuesPdu(Byte iType, int dwQsID, String csQues, Byte bAnsStatus) {
		AskQuestionPDU RpPdu = new AskQuestionPDU();
		
		RpPdu.m_bType = iType;
		RpPdu.m_ReqUserID = MeetingMgr.MyUserID();
		AskQuestionInfo qtInfo = new AskQuestionInfo();
		
		switch(iType)
		{
		case SUBMITQUESTION:
			qtInfo.m_QuesWebID = MeetingMgr.MyWebUserID();
			qtInfo.m_content = csQues;
			qtInfo.m_szNickName = MeetingMgr.MyNickName();
			break;
		case SUBMITABOUT:
			qtInfo.m_dwQuesID = dwQsID;
			break;
		case SUBMITDELETE:
			qtInfo.m_dwQuesID = dwQsID;
			break;
		// Prepares for the reply: the first RETURNALLQUES will clear the rows, and the count stays
		// unknown until a reply lands. The info added below is left empty.
		case REQUESTALLQUES:
			m_bReturnAllQsFirst = true;
			m_QuestionsCount = -1;
			break;
		case SUBMITSTATE:
			qtInfo.m_dwQuesID = dwQsID;
			qtInfo.m_bState = bAnsStatus;
			break;
		default:
			break;
		}
		VPLog.LogI("- CQuestionMgr::SendQuesPdu() iType=%d dwQsID=%d csQues=%s",iType,dwQsID,csQues);
		RpPdu.m_QuesVec.add(qtInfo);
		MeetingMgr.getInstance().m_Room.SendPDU2(RpPdu);		
	}

	/**
	 * Decodes one reply and applies each question it carries, in order; every reply, whatever its
	 * type, overwrites m_QuestionsCount with the server's total.
	 */
	private void OnDealAskPdu(ByteBuffer received){
		AskQuestionPDU ResPDU = new AskQuestionPDU();
		ResPDU.decode(received);
		m_QuestionsCount = ResPDU.m_dwQuesTotal;
		byte bType = ResPDU.m_bType;
	
		// First reply to a full request: clear the displayed list
		if( bType == RETURNALLQUES && m_bReturnAllQsFirst ){
			m_bReturnAllQsFirst = false;
			AskQuestionInfo qsTmpInfo = null;
			OperateToQuestionLayout(3, qsTmpInfo);
		}
		int count = ResPDU.m_QuesVec.size();
		for (int i = 0; i < count; i++) {
			AskQuestionInfo iter = ResPDU.m_QuesVec.get(i);
			switch(bType)
			{
			case RETURNQUESTION:
			case RETURNALLQUES:
				{
					m_QuestionMap.put(iter.m_dwQuesID,iter);
					// Own questions and answered ones (state 2) keep their count button disabled;
					// state 1 means the question is being answered, so the answering panel is
					// shown.
					if( iter.m_QuesWebID == MeetingMgr.MyWebUserID() || iter.m_bState == 2 )
					{
						m_AskQsOneStatusMap.put(iter.m_dwQuesID,true);
					}
					if( iter.m_bState == 1 )
						iMeetingApp.getInstance().GetMainActivity().ShowAskQuestionLayout(iter.m_dwQuesID,iter.m_szNickName,iter.m_content);
					// Runs after the map put, because InsertOneQuestion draws from the map entry
					// and skips IDs that are not in it.
					OperateToQuestionLayout(0,iter);
					SetAskTip();
				}
				break;
			case RETURNABOUT:
				// Only the count is copied into the cached entry; OperateToQuestionLayout then
				// reads it back from the map, so an unknown ID changes nothing on screen.
				if( m_QuestionMap.containsKey(iter.m_dwQuesID))
				{
					AskQuestionInfo qtTmp = m_QuestionMap.get(iter.m_dwQuesID);
					qtTmp.m_iAboutTimes = iter.m_iAboutTimes;
					m_QuestionMap.put(iter.m_dwQuesID,qtTmp);
				}
				OperateToQuestionLayout(2,iter);
				break;
			// The question leaves the map here; its row and its status entry are dropped in
			// OperateToQuestionLayout case 1.
			case RETURNDELETE:
				if( m_QuestionMap.containsKey(iter.m_dwQuesID))
				{
					m_QuestionMap.remove(iter.m_dwQuesID);
				}
				if( iter.m_QuesWebID == MeetingMgr.MyWebUserID() || iter.m_bState == 2 )
				{
					m_AskQsOneStatusMap.put(iter.m_dwQuesID,true);
				}
				int m_dwQuesID = iter.m_dwQuesID;
				OperateToQuestionLayout(1,iter);
				break;
			case RETURNSTATE:
				// State 2 marks the count button locked and tells the main activity that answering
				// ended; state 1 opens the answering panel with the stored name and text.
				if( m_QuestionMap.containsKey(iter.m_dwQuesID))
				{
					AskQuestionInfo qtTmp = m_QuestionMap.get(iter.m_dwQuesID);
					qtTmp.m_bState = iter.m_bState;
					if( iter.m_bState == 2 ){
						m_AskQsOneStatusMap.put(iter.m_dwQuesID, true);
						iMeetingApp.getInstance().GetMainActivity().OnAskQuestionAnswered(false);
					}
					if( iter.m_bState == 1 ){
						iMeetingApp.getInstance().GetMainActivity().ShowAskQuestionLayout(qtTmp.m_dwQuesID,qtTmp.m_szNickName,qtTmp.m_content);
					}
					
					m_QuestionMap.put(iter.m_dwQuesID,qtTmp);
				}
				// Case 5 rebuilds an answered row from the map entry, so the state update above
				// must come first.
				OperateToQuestionLayout(5,iter);
				break;
			default:
  				break;
			}
		}
		VPLog.LogI("> CQuestionMgr::DealRecvPdu() bType=%d dwCount=%d",bType,m_QuestionsCount);
	}
	
	/**
	 * Applies a text reply only when it is in the answered state and its question is known: the
	 * answerer and the text are stored on the cached entry, and the row gets a view-answer button.
	 * Any other state is ignored.
	 */
	private void OnDealAskTextPdu(ByteBuffer received){
		AskQuestionTextPDU ResTextPDU = new AskQuestionTextPDU();
		ResTextPDU.decode(received);
		if( m_QuestionMap.containsKey(ResTextPDU.m_dwQuesID))
		{
			AskQuestionInfo qtTmp = m_QuestionMap.get(ResTextPDU.m_dwQuesID);
			if( ResTextPDU.m_bTextState == AskQuestionTextPDU.QUESTION_STATE_TEXTANSWERED )
			{
				qtTmp.m_bTextState = ResTextPDU.m_bTextState;
				qtTmp.m_AnswerWebID = ResTextPDU.m_AnswerWebID;
				qtTmp.m_szAnswerNickName = ResTextPDU.m_szAnswerNickName;
				qtTmp.m_szAnswer = ResTextPDU.m_szAnswer;
				m_QuestionMap.put(ResTextPDU.m_dwQuesID,qtTmp);
				OperateToQuestionLayout(6,qtTmp);
			}
		}
	}
	/**
	 * Applies one change to the question list; optType follows the OT_ constants. Rows are found
	 * by a view ID equal to the question ID, so cases 1, 2, 5, 6 and 7 do nothing on screen for a
	 * question without a row. qsInfo may be null only for cases 3 and 4.
	 */
	public void OperateToQuestionLayout(int optType, AskQuestionInfo qsInfo ) {
		LinearLayout ContentLayout = (LinearLayout) m_View.findViewById(R.id.scrollviewaskques);  
		
		switch(optType)
		{
		case 0:
			InsertOneQuestion(ContentLayout,qsInfo);
		break;
		case 1:
			{
				AskQuestionLayout	oneQuesLayout = (AskQuestionLayout) ContentLayout.findViewById(qsInfo.m_dwQuesID );
				if( oneQuesLayout != null )
					ContentLayout.removeView(oneQuesLayout);
				DealAskQsAboutMap(qsInfo.m_dwQuesID,true,false);
			}
			break;
		case 2:
			{
				AskQuestionLayout oneQuesLayout = (AskQuestionLayout) ContentLayout.findViewById(qsInfo.m_dwQuesID );
				AskQuestionInfo iter = null;
				if( m_QuestionMap.containsKey(qsInfo.m_dwQuesID))
				{
					iter = m_QuestionMap.get(qsInfo.m_dwQuesID);
				}
				if(oneQuesLayout != null && iter != null){
					LinearLayout	StatusLayout = (LinearLayout) oneQuesLayout.findViewById(R.id.onequestionstatusview);
					TextView aboutTimeTxView = (TextView) StatusLayout.findViewById(R.id.askques_showabouttimes);
					aboutTimeTxView.setText(String.format("(%d)", iter.m_iAboutTimes));
				}
			}
			break;
		case 3:
			ContentLayout.removeAllViews();
			break;
		// After a role change, each row's delete button and status block are rebuilt for the new
		// role, any pending text-answer label is hidden, and the chat area's emotion view is
		// refreshed for its current mode.
		case 4:
			{
				UserMgr.getInstance().IsManager();
				Iterator<Entry<Integer, AskQuestionInfo>> iter	=	m_QuestionMap.entrySet().iterator();
				while ( iter.hasNext() )
				{
					Entry<Integer,AskQuestionInfo> entry	=	iter.next();
					AskQuestionInfo info = entry.getValue();
					
					AskQuestionLayout	oneQuesLayout = (AskQuestionLayout) ContentLayout.findViewById(info.m_dwQuesID );
					if(oneQuesLayout!=null)      	
					{
						HoverButton hbtnDelete = (HoverButton) oneQuesLayout.findViewById(R.id.btn_deletequestion);
						if( UserMgr.getInstance().IsManager() )
							hbtnDelete.setVisibility(View.VISIBLE);
						else
							hbtnDelete.setVisibility(View.INVISIBLE);
						LinearLayout	StatusLayout = (LinearLayout) oneQuesLayout.findViewById(R.id.onequestionstatusview);
						InsertOneQuestionStatusView(StatusLayout,info);
					}
				}
				TextView TxtQsID = (TextView) m_View.findViewById(R.id.askqs_textans_quesid);  
				TxtQsID.setVisibility(View.GONE);
				boolean bInChatMode = ChatMgr.getInstance().GetChatAreaMode();
				ChatMgr.getInstance().ChangeEmotionView(bInChatMode);
			}
			break;
		case 5:
			{
				AskQuestionLayout	oneQuesLayout = (AskQuestionLayout) ContentLayout.findViewById(qsInfo.m_dwQuesID );
				if( oneQuesLayout != null )
				{
					if(qsInfo.m_bState==2)
					{	
						// Answered questions are moved to the end of the list
						ContentLayout.removeView(oneQuesLayout);
						// InsertOneQuestion reads the map entry, already set to state 2, and
						// appends a fresh row at the end; removing the old row first avoids two
						// views with the same ID.
						InsertOneQuestion(ContentLayout, qsInfo);
					}
					else
					{
						// Same button rules as the unanswered branch of
						// InsertOneQuestionStatusView: state 1 is disabled, and state 0 is enabled
						// only for role 4.
						LinearLayout	StatusLayout = (LinearLayout) oneQuesLayout.findViewById(R.id.onequestionstatusview);
						HoverButton hbtnAnswer = (HoverButton)StatusLayout.findViewById(R.id.btn_answerquestion);
						hbtnAnswer.setBackgroundResource(R.drawable.btn_askques_answerques);
						if( qsInfo.m_bState == 1 )
						{
							hbtnAnswer.setText("解答中");
							hbtnAnswer.setEnabled(false);
						}
						else
						{
							hbtnAnswer.setText("解答");
							if( UserMgr.getInstance().UserHaveRole((short)4))
								hbtnAnswer.setEnabled(true);
							else
							{
								hbtnAnswer.setEnabled(false);
							}
						}
					}
				}
			}
			break;
		case 6:
			{
				AskQuestionLayout	oneQuesLayout = (AskQuestionLayout) ContentLayout.findViewById(qsInfo.m_dwQuesID );
				if( oneQuesLayout != null )
				{
					LinearLayout	StatusLayout = (LinearLayout) oneQuesLayout.findViewById(R.id.onequestionstatusview);
					if(StatusLayout!=null){
						HoverButton hBtnTextAns = (HoverButton)StatusLayout.findViewById(R.id.btn_textanswerquestion123);
						hBtnTextAns.setVisibility(View.VISIBLE);
						hBtnTextAns.setText("查看回复");
						hBtnTextAns.SetCripStr("SeeAns");
						TextView TextAns = (TextView) StatusLayout.findViewById(R.id.textanswercontent);
						TextAns.setText(qsInfo.m_szAnswerNickName + ":" + qsInfo.m_szAnswer);				
					}
				}
			}
			break;
		case 7:
			{
				// Toggles the stored answer text, as the SeeAns button does.
				AskQuestionLayout	oneQuesLayout = (AskQuestionLayout) ContentLayout.findViewById(qsInfo.m_dwQuesID );
				if( oneQuesLayout != null )
				{
					LinearLayout	StatusLayout = (LinearLayout) oneQuesLayout.findViewById(R.id.onequestionstatusview);
					TextView TextAns = (TextView) StatusLayout.findViewById(R.id.textanswercontent);
					if( TextAns.getVisibility() == View.VISIBLE )
						TextAns.setVisibility(View.GONE);
					else
						TextAns.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}		
	}

	/**
	 * True only once the map holds exactly the total from the last reply; while the total is -1 it
	 * is always false. Example: a total of 12 with 11 stored gives false, and the timer asks
	 * again.
	 */
	public boolean AllQuesRecved() {
		int iSize = m_QuestionMap.size();
		return (iSize == m_QuestionsCount);
	}

	/**
	 * Clears only the data map; the rows stay until the first RETURNALLQUES reply clears them.
	 */
	public void RequestAllQues() {
		m_QuestionMap.clear();
		SendQuesPdu(REQUESTALLQUES, 0, "", (byte)0);
	}
	
	/**
	 * Cancels any earlier timer before starting a new one, so only one retry loop runs. The
	 * handler is created here, so this must be called on a thread with a looper; the TimerTask
	 * runs on the timer's own thread and only posts a message.
	 */
	public void RequestAllQuesAndSetTimer(){
		RequestAllQues();
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		
		m_timer = new Timer();
		
		// Ticks every second; after more than 10 ticks re-requests the list until it is complete
		final Handler myHandler = new Handler()  {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 11:
					m_dwPassSecondCount++;
					if( m_dwPassSecondCount > 10 ){
						m_dwPassSecondCount =0;
						// With everything received the loop stops; otherwise the map is cleared
						// and the full list is requested again, at most once every 11 ticks.
						if( AllQuesRecved() ){
							if (m_timer != null) {
								m_timer.cancel();
								m_timer = null;
							}
						}
						else{
							RequestAllQues();
						}
					}
				break;
				}
			}
		};
		
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 11;
				myHandler.sendMessage(message);
			}
		};
		m_timer.schedule(task, 0, 1000);

	}
	/**
	 * Compares against the total from the last reply, not the map size; while the total is -1 it
	 * allows submitting.
	 */
	public boolean CanSubmitQuestion()
	{
		return (m_QuestionsCount < 50 );
	}
	/**
	 * Counts the current user's questions that are not yet answered (state other than 2).
	 */
	public int GetMyQuestionCount()
	{
		int iQuesCount = 0;
		Iterator<Entry<Integer, AskQuestionInfo>> iter	=	m_QuestionMap.entrySet().iterator();
		while ( iter.hasNext() )
		{
			Entry<Integer,AskQuestionInfo> entry	=	iter.next();
			AskQuestionInfo info = entry.getValue();
			if( info.m_QuesWebID == MeetingMgr.MyWebUserID() && info.m_bState != 2)
				iQuesCount++;
		}
		return iQuesCount;
	}
	/**
	 * Returns the lowest ID whose text equals csContent exactly, or 0 when nothing matches or the
	 * map is empty; csContent must not be null.
	 */
	public int GetQsIDByContent(String csContent) {
		if( m_QuestionMap.size() > 0 ){
			Iterator<Entry<Integer, AskQuestionInfo>> iter	=	m_QuestionMap.entrySet().iterator();
			while ( iter.hasNext() )
			{
				Entry<Integer,AskQuestionInfo> entry	=	iter.next();
				AskQuestionInfo info = entry.getValue();
				String csInfoCon = info.m_content;
				if( csContent.compareTo(csInfoCon) ==0 )
				{
					return entry.getKey();
				}
			}
		}
		return 0;
	}

	/**
	 * Returns null for an ID that is not in the map.
	 */
	public  AskQuestionInfo GetQsInfoByID(int dwQsID)
	{
		if( m_QuestionMap.containsKey(dwQsID) )
		{
			return m_QuestionMap.get(dwQsID);
		}
		return null;
	}
	/**
	 * A missing ID reads as not marked.
	 */
	public boolean GetOneAskQsAboutStatus(int dwQsID)
	{
		boolean bAbouted = false;
		if( m_AskQsOneStatusMap.containsKey(dwQsID) )
		{
			bAbouted = m_AskQsOneStatusMap.get(dwQsID).booleanValue();
		}
		return bAbouted;
	}
	
	/**
	 * With bDelete set, the entry is removed and bAbout is ignored; otherwise bAbout is stored for
	 * the ID.
	 */
	public void DealAskQsAboutMap(int dwQsID,boolean bDelete,boolean bAbout)
	{
		if( bDelete )
		{
			if( m_AskQsOneStatusMap.containsKey(dwQsID) )
			{
				m_AskQsOneStatusMap.remove(dwQsID);
			}
		}
		else
			m_AskQsOneStatusMap.put(dwQsID, bAbout);
	}
	/**
	 * Empties both maps and the rows and resets the first-reply flag, but leaves m_QuestionsCount
	 * unchanged.
	 */
	public void ClearAll( ){
		m_QuestionMap.clear();
		m_AskQsOneStatusMap.clear();
		m_bReturnAllQsFirst = false;
		AskQuestionInfo qsTmpInfo = null;
		OperateToQuestionLayout(3, qsTmpInfo);
		iMeetingApp.getInstance().GetMainActivity().OnAskQuestionAnswered(false);
	}
	/**
	 * Builds the row from the map entry, not from qsInfo, so an ID missing from the map adds
	 * nothing. The row's view ID is set to the question ID so that later lookups can find it.
	 */
	public void InsertOneQuestion(LinearLayout ContentLayout,AskQuestionInfo qsInfo){
		if( m_QuestionMap.containsKey(qsInfo.m_dwQuesID))
		{
			AskQuestionInfo iter = m_QuestionMap.get(qsInfo.m_dwQuesID);
			
			AskQuestionLayout oneQuesLayout = new AskQuestionLayout(m_ChatContext);
			oneQuesLayout.setId(iter.m_dwQuesID);
			TextView askerIDTxView = (TextView) oneQuesLayout.findViewById(R.id.questiongid);
			askerIDTxView.setText(String.format("%d", iter.m_dwQuesID));
			TextView askerNameTxView = (TextView) oneQuesLayout.findViewById(R.id.askername);
			askerNameTxView.setText(String.format("提问者：%s", iter.m_szNickName));	
			// The button carries its action tag and question ID, so the shared touch listener can
			// tell which row and which action was pressed.
			HoverButton hbtnDelete = (HoverButton)oneQuesLayout.findViewById(R.id.btn_deletequestion);
			hbtnDelete.SetCripStr("Del");
			hbtnDelete.SetCripShort(iter.m_dwQuesID);
			hbtnDelete.setOnTouchListener(mNewButtonTouchListener);
			hbtnDelete.setOnKeyListener(mNewButtonKeyListener);
			if( UserMgr.getInstance().IsManager() )
				hbtnDelete.setVisibility(View.VISIBLE);
			else
				hbtnDelete.setVisibility(View.INVISIBLE);
			TextView tvContent = (TextView) oneQuesLayout.findViewById(R.id.questioninfo);
			tvContent.setText(iter.m_content);
			LinearLayout	StatusLayout = (LinearLayout) oneQuesLayout.findViewById(R.id.onequestionstatusview);
			InsertOneQuestionStatusView(StatusLayout,iter);
			// Answered questions go to the end, open ones to the top
			if( iter.m_bState == 2 )
				ContentLayout.addView(oneQuesLayout);
			else
				ContentLayout.addView(oneQuesLayout,0);
		}
	}
	/**
	 * Clears the status block first so it can be rebuilt on every role change without stacking
	 * views; role 4 gets the first status layout, other users the second.
	 */
	public void InsertOneQuestionStatusView(LinearLayout StatusLayout,AskQuestionInfo iter){
		StatusLayout.removeAllViews();
		if( UserMgr.getInstance().UserHaveRole((short)4))
			StatusLayout.addView(View.inflate(m_ChatContext, R.layout.ask_onequestionstatus1view, null));
		else
			StatusLayout.addView(View.inflate(m_ChatContext, R.layout.ask_onequestionstatus2view, null));
		TextView aboutTimeTxView = (TextView) StatusLayout.findViewById(R.id.askques_showabouttimes);
		aboutTimeTxView.setText(String.format("(%d)", iter.m_iAboutTimes));
		HoverButton hbtnQuestionCount = (HoverButton)StatusLayout.findViewById(R.id.btn_quescounttimes);
		hbtnQuestionCount.SetCripStr("Tms");
		hbtnQuestionCount.SetCripShort(iter.m_dwQuesID);
		hbtnQuestionCount.setOnTouchListener(mNewButtonTouchListener);
		hbtnQuestionCount.setOnKeyListener(mNewButtonKeyListener);
		// Managers and assistants never get an enabled count button; other users lose it once the
		// question is marked in m_AskQsOneStatusMap.
		if( UserMgr.getInstance().IsManagerOrAssister()  || (GetOneAskQsAboutStatus(iter.m_dwQuesID) == true) )
			hbtnQuestionCount.setEnabled(false);
		else
			hbtnQuestionCount.setEnabled(true);
		
		HoverButton hbtnTextAnswer = (HoverButton)StatusLayout.findViewById(R.id.btn_textanswerquestion123);
		hbtnTextAnswer.SetCripShort(iter.m_dwQuesID);
		hbtnTextAnswer.setOnTouchListener(mNewButtonTouchListener);
		hbtnTextAnswer.setOnKeyListener(mNewButtonKeyListener);		
		hbtnTextAnswer.setVisibility(View.VISIBLE);
		// An answered text reply turns the button into a view-answer toggle; otherwise it is a
		// reply button, shown only to roles 8 or 128.
		if( iter.m_bTextState == AskQuestionTextPDU.QUESTION_STATE_TEXTANSWERED )
		{
			hbtnTextAnswer.setText("查看回复");
			hbtnTextAnswer.SetCripStr("SeeAns");
			hbtnTextAnswer.setVisibility(View.VISIBLE);
			TextView TextAns = (TextView) StatusLayout.findViewById(R.id.textanswercontent);
			TextAns.setText(iter.m_szAnswerNickName + ":" + iter.m_szAnswer);	
		}
		else
		{
			hbtnTextAnswer.setText("回复");
			hbtnTextAnswer.SetCripStr("TxtAns");
			if( UserMgr.getInstance().UserHaveRole((short)8) ||
					UserMgr.getInstance().UserHaveRole((short)128) )
				hbtnTextAnswer.setVisibility(View.VISIBLE);
			else
				hbtnTextAnswer.setVisibility(View.GONE);
			
		}

		HoverButton hbtnAnswer = (HoverButton)StatusLayout.findViewById(R.id.btn_answerquestion);
		hbtnAnswer.SetCripStr("Ans");
		hbtnAnswer.SetCripShort(iter.m_dwQuesID);
		hbtnAnswer.setOnTouchListener(mNewButtonTouchListener);
		hbtnAnswer.setOnKeyListener(mNewButtonKeyListener);
		// State 2 shows a fixed, disabled answered label; state 1 disables the answer button;
		// state 0 enables it only for role 4.
		if( iter.m_bState == 2 )
		{
			hbtnAnswer.setText("已解答");
			hbtnAnswer.setEnabled(false);
			hbtnAnswer.setVisibility(View.VISIBLE);
			hbtnAnswer.setTextColor(Color.rgb(255, 130, 0));
			hbtnAnswer.setBackgroundColor(Color.rgb(255,255,255));
		}
		else
		{
			hbtnAnswer.setBackgroundResource(R.drawable.btn_askques_answerques);
			if( iter.m_bState == 1 )
			{
				hbtnAnswer.setText("解答中");
				hbtnAnswer.setEnabled(false);
			}
			else
			{
				hbtnAnswer.setText("解答");
				if( UserMgr.getInstance().UserHaveRole((short)4))
					hbtnAnswer.setEnabled(true);
				else
				{
					hbtnAnswer.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Handles release of every row button; returning false leaves the event to the button's own
	 * handling. The tag string set when the row was built picks the action, and the question is
	 * looked up again so that a deleted one is caught.
	 */
	private View.OnTouchListener mNewButtonTouchListener = new View.OnTouchListener() {	
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				HoverButton button = (HoverButton) v;
				String strType = button.GetCripStr();
				int dwQsID = (int)button.GetCripShort();
				AskQuestionInfo qtInfo = GetQsInfoByID(dwQsID);
				// The count action runs before the null check. It sends an increment only for a
				// known, unmarked and unanswered question, then marks the ID and disables the
				// button even when nothing was sent.
				if( strType == "Tms" ){
					if( qtInfo != null )
					{
						if( (GetOneAskQsAboutStatus(dwQsID) == false) && (qtInfo.m_bState != 2))
							SendQuesPdu(SUBMITABOUT, dwQsID, "", (byte)0);
					}
					DealAskQsAboutMap(dwQsID,false,true);
					button.setEnabled(false);
					
				}
				else if( qtInfo == null ){
					// The question is not in the map at the moment; there is nothing to act on.
				}
				else if( strType == "Ans" ){
					// A positive ID from the main activity means another question is being
					// answered. After confirmation, that question is sent as state 2 and this one
					// as state 1; the second send happens only for role 4 and an unstarted
					// question.
					if( iMeetingApp.getInstance().GetMainActivity().GetAskQuestionID() > 0 )
					{

						new AlertDialog.Builder(iMeetingApp.getInstance().GetMainActivity())
						.setTitle("无限宝远程教育互动平台")
						.setMessage("当前还有未解答完毕的题目，确定开始解答新问题？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								SendQuesPdu(SUBMITSTATE, iMeetingApp.getInstance().GetMainActivity().GetAskQuestionID(), "", (byte)2);
								if( UserMgr.getInstance().UserHaveRole((short)4) && qtInfo.m_bState == 0 )
								{
									SendQuesPdu(SUBMITSTATE, qtInfo.m_dwQuesID, "", (byte)1);
								}
							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) 
							{
							}
						})
						.show();
					}
					else
					{
						if( UserMgr.getInstance().UserHaveRole((short)4) && qtInfo.m_bState == 0 )
						{
							SendQuesPdu(SUBMITSTATE, qtInfo.m_dwQuesID, "", (byte)1);
						}
					}
				}
				else if( strType == "Del"){
					// Deletion is refused while the question is being answered (state 1).
					if( qtInfo.m_bState != 1 )
						SendQuesPdu(SUBMITDELETE, qtInfo.m_dwQuesID, "", (byte)0);
					else
					{
						Toast.makeText(m_ChatContext, "该题目正在解答，请稍后删除!", Toast.LENGTH_SHORT ).show();
					}
				}
				else if( strType == "TxtAns"){
					// Starts a text reply: the chat box is enabled, the question ID is recorded, a
					// label names the question, and the input is cleared.
					ChatMgr.getInstance().SetEditTextEnable(true);
					SetTextAnsingQsID(qtInfo.m_dwQuesID);
					TextView TxtQsID = (TextView) m_View.findViewById(R.id.askqs_textans_quesid);  
					TxtQsID.setText(String.format("正在回复第%d题：", qtInfo.m_dwQuesID ));
					TxtQsID.setVisibility(View.VISIBLE);
					EditText chatEt = (EditText) m_View.findViewById(R.id.chatsend); 
					chatEt.setText("");
				}
				else if( strType == "SeeAns")
				{
					// Toggles the stored answer text below the row.
					LinearLayout ContentLayout = (LinearLayout) m_View.findViewById(R.id.scrollviewaskques);  
					
					AskQuestionLayout	oneQuesLayout = (AskQuestionLayout) ContentLayout.findViewById(qtInfo.m_dwQuesID);   
					if( oneQuesLayout != null ){
						LinearLayout	StatusLayout = (LinearLayout) oneQuesLayout.findViewById(R.id.onequestionstatusview);
						TextView TextAns = (TextView) StatusLayout.findViewById(R.id.textanswercontent);
						if( TextAns.getVisibility() == View.VISIBLE )
							TextAns.setVisibility(View.GONE);
						else
							TextAns.setVisibility(View.VISIBLE);
					}
				}
			}
			return false;
		}		
	};	
	// Swallows DPAD_DOWN presses on the buttons
	private View.OnKeyListener mNewButtonKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			} 
			return false;
		}
	};	
	/**
	 * Shows the new-question dot only when the question panel is hidden.
	 */
	void SetAskTip(){
		ImageView askMsgTip = (ImageView) m_View.findViewById(R.id.ask_title_point);
		RelativeLayout askquestionview = (RelativeLayout) m_View.findViewById(R.id.showaskquestion);
		if( askquestionview.getVisibility() == View.VISIBLE )
			askMsgTip.setVisibility(View.INVISIBLE);
		else
			askMsgTip.setVisibility(View.VISIBLE);
	}
	/**
	 * Zero ends text answering and hides the label; any other ID leaves the label to the caller.
	 */
	void SetTextAnsingQsID( int dwQsID ){
		m_dwAskQsTextID = dwQsID;
		if( m_dwAskQsTextID == 0 ){
			TextView TxtQsID = (TextView)m_View.findViewById(R.id.askqs_textans_quesid);
			TxtQsID.setVisibility(View.GONE);
		}
	}
	int GetTextAnsingQsID(){
		return m_dwAskQsTextID;
	}
}
