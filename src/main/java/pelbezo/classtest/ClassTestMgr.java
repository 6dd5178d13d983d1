/*
 * Runs the classroom-practice quiz screen of the meeting client: it receives the test net object,
 * builds an answer card of option buttons per question, records the user's picks, submits them,
 * shows correct answers with a score, and asks the server for a ranking. Net-object callbacks set
 * m_pClassTestObj, SetQuesMap turns its questions into views in m_QuestionMap, SetTestLayoutEX and
 * SetTestLayout place those views, and the touch listener toggles selections. ClickSubmitBtn
 * encodes selections as bitmasks, stores them, sends the score and starts a ranking poll, which
 * OnDealTestResultPdu ends by rendering the ranking. m_PageStatus, m_bHasSubmited and the two
 * timers are shared by all these paths. Setcontent must run before any of them, because they look
 * up views in m_View and m_MainView.
 */
package pelbezo.classtest;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.imeeting.AndroidiMeeting;
import pelbezo.imeeting.HoverButton;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.ClassTestGetTestResultPDU;
import pelbezo.mtmgr.PDU.ClassTestNotifyTestResultPDU;
import pelbezo.mtmgr.PDU.ClassTestSubmitTestScorePDU;
import pelbezo.netobj.INetObjCallback;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.NetObjInfo;
import pelbezo.netobj.NetObject;

/**
 * Single shared manager; it is both the net-object callback for the quiz object and the event sink
 * of that object once it is received.
 */
public class ClassTestMgr implements INetObjCallback,ICTestEvent{

	/**
	 * Created eagerly when the class loads, so the constructor's PDU registration runs at that
	 * moment and needs MeetingMgr's room sink to exist by then.
	 */
	private static ClassTestMgr _instance = new ClassTestMgr();
	private boolean	m_bInitialized = false;
	private INetObjClient m_NetObjService = null;
	private CTestObj	m_pClassTestObj = null;	
	private boolean	m_bHasSubmited = false; //试题是否已经提交
	/**
	 * The touch listener accepts option taps only while this is 1; ShowAnswerResult and
	 * ForReturnVideoView move it to 2 or 0.
	 */
	private int m_PageStatus = 0; 	//0-视频 1-答题 2-答案
	private boolean	m_bCanShowResult = false;
	private int m_testTimes = 0;
	/**
	 * Start time of the last accepted StartInital call, in milliseconds, used to ignore repeated
	 * calls within one second.
	 */
	private long m_dwLastInitialTickcount = 0;
	/**
	 * Row is question type minus one (1 single, 2 multiple, 3 true/false, which reuses the single
	 * images); column 0 is the normal image and column 1 the selected one.
	 */
	private int[][] m_BtnResource = {{R.drawable.test_single_normal,R.drawable.test_single_focus},
			{R.drawable.test_multi_normal,R.drawable.test_multi_focus},
			{R.drawable.test_single_normal,R.drawable.test_single_focus}};
	private View m_View = null;
	private Context m_TestContext = null;
	private View m_MainView = null;
	private Timer m_timer = null;  //记录答题时的时间用
	private Timer m_Rankingtimer = null;  //记录获取排名的指定时间用
		
	/**
	 * Starts true so SetTestLayout does nothing until a new question map has been built and this
	 * is cleared.
	 */
	private boolean m_bLayouted = true;  //记录界面是否已经按Map排列
	
	private boolean m_bInRankingView = false;  //false 答案 true 排名
	private float	m_studentTotalMark = 0;
	private boolean m_bHasGetRank = false;  //是否已经收到了排名信息
	private int m_bGetOrdertimers = 0;  //计数收取多少次
	private int TOTAL_GETTESTRESULT = 3;  //最多收取3次排名
	/**
	 * Start time of the test now being answered; a second delivery with the same start time is
	 * treated as the same test and not rebuilt.
	 */
	private int m_dwStartTestTime = 0;  //记录开始答题的时间戳
	
	/**
	 * Receives the result-notification PDU from the meeting room and hands its payload to
	 * OnDealTestResultPdu.
	 */
	public Handler 		m_ReceivePDUHandler;

	public ClassTestMgr()
	{
		RegisterPDUReceiver();
	}

	//注册接受收到pdu消息并处理的Handler
	private void RegisterPDUReceiver(){
		// A Handler built with no Looper argument binds to the looper of the thread running the
		// constructor, so ranking PDUs are processed there.
		m_ReceivePDUHandler = new Handler(){  
			@Override  
			public void handleMessage(Message msg) { 
				// The cast happens before the switch, so every message sent to this handler must
				// carry a ByteBuffer in obj.
				ByteBuffer Received = (ByteBuffer)msg.obj;				
				switch(msg.what){				
				case -32190:
					OnDealTestResultPdu(Received);
					break;
				default:
					break;
				}			
			}   	    	
		};
		// Registers for the same code the switch handles; the short cast matches the int case
		// label because -32190 fits in a short.
		MeetingMgr.getInstance().m_RoomSink.SetPDUReceiver((short)-32190, m_ReceivePDUHandler);
	}

	//处理收到的排名信息PDU
	private void OnDealTestResultPdu(ByteBuffer received)
	{
		// The PDU is decoded even when no test object exists; without one the method returns
		// before touching any view.
		ClassTestNotifyTestResultPDU	ResResultPDU = new ClassTestNotifyTestResultPDU();
		ResResultPDU.decode(received);
		if(m_pClassTestObj == null) return;
		FrameLayout RankAnswerLayout = (FrameLayout)m_View.findViewById(R.id.test_rank_answer_area);
		RankAnswerLayout.setVisibility(View.VISIBLE);
		TextView  TxtWaitng = (TextView)m_View.findViewById(R.id.test_rank_waiting);
		TxtWaitng.setVisibility(View.GONE);
		Button BtnRanking = (Button)m_View.findViewById(R.id.test_rank_answer_switch);
		BtnRanking.setVisibility(View.VISIBLE);
		BtnRanking.setText("排名");

		// The code treats wHighNum as the count ranked above this user (the rank shown is
		// wHighNum+1) and wLowNum as the count this user beat.
		int	Total = ResResultPDU.wLowNum+ResResultPDU.wSameNum+ResResultPDU.wHighNum;
		m_studentTotalMark = 0;
		
		TextView TxtBeatStu = (TextView)m_View.findViewById(R.id.test_txtview_beat_stu);
		TextView showfsView = (TextView)m_View.findViewById(R.id.show_fs);
		if(Total >= 1)
		{
			float greaterthan = 0;
			
			if(Total > 1)
			{
				// A single top scorer with no tie counts as beating everyone. Example: wHighNum 0,
				// wSameNum 1, wLowNum 4 gives 100.
				if(ResResultPDU.wHighNum == 0 && ResResultPDU.wSameNum == 1)
				{
					greaterthan = 100;
				}
				else
				{
					if(ResResultPDU.wLowNum == 0)
					{
						greaterthan = 0;
					}
					else
					{
						// Integer division runs before the float store. Example: wLowNum 3, Total
						// 7 gives 300/7 = 42. When Total is exactly 1 the value stays 0.
						greaterthan = ResResultPDU.wLowNum*100 / Total;
					}
				}				
			}
			
			//计算自己的得分
			//遍历题目
			CCQusetion cquestion = m_pClassTestObj.GetQuestion();
			// Recomputes this user's score from the stored answer instead of reading it from the
			// PDU, using the same rule as ShowAnswerResult.
			int   nQuessize = cquestion.m_ItemList.size();
			for(int j = 0;j < nQuessize;j++)
			{
				COneQuestion 	 oneques = cquestion.m_ItemList.get(j);
				short questionId = oneques.questionId;				
				int   qusans = m_pClassTestObj.m_Question.GetOneQuestionStdAnswer(questionId);
				int   studand = 0;
				if(m_pClassTestObj.GetUserOneAnswer(MeetingMgr.MyWebUserID(), questionId) != null)
				{
					studand = m_pClassTestObj.GetUserOneAnswer(MeetingMgr.MyWebUserID(),questionId).GetQuestionAns();
				}
				float oneQuestionMark = m_pClassTestObj.m_Question.GetOneQuestionMark(questionId);
										
				// Answers are bitmasks of chosen options. A non-empty answer earns marks when the
				// question has no standard answer (0), matches it exactly, or is a subset of it.
				// Example: standard 0110 (B,C) and answer 0010 (B) is a subset, so it gets half
				// marks; answer 0011 (A,B) gives 0010, not 0011, so it gets nothing.
				if((qusans == 0 || studand == qusans || (studand&qusans) == studand) && studand != 0)
				{
						// 如果题目无标准答案/答案正确，得到当前题的满分
						// 如果题目答案部分正确，得一半分数
						if ((studand != qusans) && ((studand & qusans) == studand) )
						{
							// Partial credit is half the question's mark, e.g. 3 becomes 1.5.
							oneQuestionMark = (float)(oneQuestionMark * 1.0 / 2);
						}

						m_studentTotalMark += oneQuestionMark;
				}				
			}
			
			String csScore = new String();
			
			// The two casts agree only when the value is not within 0.1 of a whole number.
			// Example: 3.5 gives 3 and 3, so it prints "3.5"; 3.0 gives 2 and 3, so it prints "3";
			// zero always prints "0".
			if(((int)(m_studentTotalMark-0.1) == (int)(m_studentTotalMark+0.1)) && !(Math.abs(m_studentTotalMark) < 1e-7))
			{
				csScore = String.format("%.1f",m_studentTotalMark);
			}
			else
			{
				csScore = String.format("%d",((int)m_studentTotalMark));						
			}
			
			TxtBeatStu.setText(String.format("第%d名  %s  %s分\n击败了%d%%的学生", ResResultPDU.wHighNum+1, MeetingMgr.MyNickName(), csScore, (int)greaterthan));
			TxtBeatStu.setVisibility(View.VISIBLE);	
			showfsView.setVisibility(View.VISIBLE);
			showfsView.setText(String.format("得分：%s", csScore));	
		}
		else
		{
			TxtBeatStu.setVisibility(View.GONE);	
			showfsView.setVisibility(View.GONE);	
		}
		
		// The ranking list is rebuilt from scratch on each PDU, one inflated row per user entry.
		LinearLayout layout = (LinearLayout)m_View.findViewById(R.id.scrollviewrankingcontent);
		layout.removeAllViews();	
		int iRanking = 0;
		float	fLastScore = 0;
		int	iLevel = 0;
		String  csOneScore;
		
		int nsize = ResResultPDU.UserInfo_Vector.size();	
		for(int i = 0;i < nsize;i++)
		{
			ClassTestNotifyTestResultPDU.UserInfo oneuserinf = ResResultPDU.UserInfo_Vector.get(i);
			
			View m_AskView=View.inflate(m_TestContext,R.layout.testonestudentrank, null);
			layout.addView(m_AskView);
			TextView txtName = (TextView)m_AskView.findViewById(R.id.textrankername);
			TextView txtScore = (TextView)m_AskView.findViewById(R.id.textrankerscore);
			
			float  oneScore = oneuserinf.fScore;
			
			if( ((int)(oneScore-0.1) == (int)(oneScore+0.1)) && !(Math.abs(oneScore) < 1e-7))
			{		
				csOneScore = String.format("%.1f",oneScore);						
			}
			else
			{
				csOneScore = String.format("%d",((int)oneScore));					
			}				
			
			txtName.setText(oneuserinf.strNickName);			
			txtScore.setText(String.format("%s分",csOneScore));

			// Ranks follow competition order only when entries arrive in descending score order,
			// since a score that is equal or higher keeps the previous rank and level. Example:
			// scores 10,10,8,8,5 get ranks 1,1,3,3,5 and levels 0,0,1,1,2.
			if(i == 0 )
			{
				fLastScore = oneuserinf.fScore;
				iRanking = 0;
				iLevel = 0;
			}else
			{
				if(oneScore < fLastScore )
				{
					fLastScore = oneScore;
					iRanking = i;
					iLevel++;
				}
			}
			
			//每个人排名

			TextView txtNameNumber = (TextView)m_AskView.findViewById(R.id.textrankernumber);
			txtNameNumber.setText(String.format("%d",iRanking+1));
			ImageView imgType = (ImageView)m_AskView.findViewById(R.id.textrankingtype);
			// The level picks the medal image: the first three distinct scores get distinct images
			// and everything lower shares the fourth. Only level 0 also colours the rank number.
			switch(iLevel){
			case 0:
				imgType.setImageResource(R.drawable.test_rank_first);
				txtNameNumber.setTextColor(Color.rgb(255, 142, 24));
				break;
			case 1:
				imgType.setImageResource(R.drawable.test_rank_second);
				break;
			case 2:
				imgType.setImageResource(R.drawable.test_rank_third);
				break;
			default:
				imgType.setImageResource(R.drawable.test_rank_forth);
				break;
			}
		}
		
		//未收到任何排名结果时，继续向服务器获取
		if(Total == 0 && nsize == 0 && m_pClassTestObj.GetAnswerCount() > 1)
		{
			
		}
		else
		{
			if(m_Rankingtimer != null)
			{
				m_Rankingtimer.cancel();
				m_Rankingtimer = null;
			}			
			m_bHasGetRank = true;
		}
	}  

	 @Override
	 public boolean OnNObjNewEvent(String strObjType, String strObjID, int dwDataSize, String strParentID, String strOwnerID){
		 return true;
	 }
	 
	 @Override
	 public void OnNObjRecvObj(NetObject pObj, boolean local){
			// Only objects whose net class name is CTestObj are handled; any other received object
			// is ignored.
			if(pObj.GetNetClassName().compareTo("CTestObj")==0)
			{			
				m_pClassTestObj = (CTestObj)pObj;
				m_pClassTestObj.SetEventCallback(this);
				m_bInitialized = true;	
				// Setting true and then calling ClickSwitchBtn flips the panel back to the answer
				// sheet, so a newly received test always opens on that view.
				m_bInRankingView = true;		
				ClickSwitchBtn();
				if(m_Rankingtimer != null)
				{
					m_Rankingtimer.cancel();
					m_Rankingtimer = null;
				}
				
				// Three outcomes follow. If the user can still answer, the card is reset and the
				// countdown started. If an answer exists and the user is not a manager or
				// assistant, results are shown and a ranking requested. Otherwise a pending card
				// is submitted.
				if(CanTest()){//是否可以答题
					if(GetCurTestTime() == 0){
						SetCurTestTime(m_pClassTestObj.m_Question.m_dwStartTime);
					}else{
						// The same start time means the same test arrived again; returning here
						// keeps the user's current selections and running countdown.
						if(m_pClassTestObj.m_Question.m_dwStartTime == GetCurTestTime())
							return;
						else
							SetCurTestTime(m_pClassTestObj.m_Question.m_dwStartTime);
					}								
					FrameLayout AnswerRankingArea = (FrameLayout)m_View.findViewById(R.id.test_rank_answer_area);
					AnswerRankingArea.setVisibility(View.GONE);
					m_bHasSubmited = false;
					m_bCanShowResult = false;
					// The title button is shown only while the quiz page is not open (status 0).
					TitleBtnShow(m_PageStatus <= 0,m_bCanShowResult);
					SetQuesMap();
					m_bLayouted = false;
					// If the user is already on the quiz page, the fresh question map is laid out
					// at once.
					if(m_PageStatus > 0){
						m_PageStatus = 1;
						SetTestLayoutEX();
					}
					ShowAnsTime();
					m_bHasGetRank = false;					
				}else{
					FrameLayout RankAnswerLayout = (FrameLayout)m_View.findViewById(R.id.test_rank_answer_area);
					RankAnswerLayout.setVisibility(View.VISIBLE);
					CUserAnswer pAnswer = m_pClassTestObj.GetUserAnswer(MeetingMgr.MyWebUserID()); //已经答过题
					if(pAnswer != null && !UserMgr.getInstance().IsManagerOrAssister()){
						ForReturnVideoView();
						m_bHasSubmited = true;	
						m_bCanShowResult = true;
						SetQuesMap();
						m_bLayouted = false;
						TitleBtnShow(true,m_bCanShowResult);						
						CCQusetion pQuestions = m_pClassTestObj.GetQuestion();	
						if(m_bHasGetRank == false)  //等待收取排名
						{
							if(pQuestions != null )
							{
								Date		    NewTime = MeetingMgr.getInstance().GetServerTime();
								// Server time is converted from milliseconds to whole seconds as
								// an int to compare with the question's end time.
								Integer 		servernewtime = Long.valueOf(NewTime.getTime() / 1000).intValue();	
								int				endtime = pQuestions.m_dwEndTime;

								//考试已结束或结束时间已过，申请排名信息
								if(m_pClassTestObj.GetStatus() == 2 || servernewtime.intValue() > endtime)
								{							
									ClassTestGetTestResultPDU	GetResultPdu = new ClassTestGetTestResultPDU();
									GetResultPdu.ullWebUserID = MeetingMgr.MyWebUserID();
									MeetingMgr.getInstance().m_Room.SendPDU2(GetResultPdu);
								}
							}
						}							
					}else{
						// Nothing is submitted when no test start was ever recorded, for managers
						// and assistants, or after a submit.
						if(GetCurTestTime() == 0 || UserMgr.getInstance().IsManagerOrAssister() || m_bHasSubmited==true){
							return ;
						}
						// Status 2 submits whatever is selected, even with empty questions; any
						// other status goes through the click path, which refuses and shows a
						// toast if a question is unanswered.
						if(MeetingMgr.getInstance().IsMeetingLogined()){
							 //如果考试状态已经结束
							if(m_pClassTestObj.GetStatus() == 2){
								 ClickSubmitBtn(false);		
							}else{
								//否则按点击提交处理
								 ClickSubmitBtn(true);
							}
						}
						if(m_timer != null){
							m_timer.cancel();
							m_timer = null;
						}
						ForReturnVideoView();
						TitleBtnShow(true,m_bCanShowResult);
					}
				}
			}
	 }
	 @Override
	 public void OnNObjPublished(NetObject pObj) {
	 }
	 @Override
	 public void OnNObjDroped(String strObjID, int dwUserID)
	 {
		 if(m_NetObjService != null){
			 // Looks up the dropped object by id so it can check its class name before clearing
			 // state.
			 NetObject	pObj=m_NetObjService.getNetObj(strObjID);
			if(pObj.GetNetClassName().compareTo("CTestObj")==0){
				m_pClassTestObj = null;		
				if(m_timer != null)
				{
					m_timer.cancel();
					m_timer = null;
				}
				
				if(m_Rankingtimer != null)
				{
					m_Rankingtimer.cancel();
					m_Rankingtimer = null;					
				}
				ForReturnVideoView();	
				LinearLayout layout = (LinearLayout)m_View.findViewById(R.id.scrollviewarea);
				layout.removeAllViews();
				m_bCanShowResult = false;
				// With the map empty, later SetTestLayout calls return at once and submit would
				// send an empty answer list.
				m_QuestionMap.clear(); //删除题目信息
		
				TitleBtnShow(false,false);
			}
		 }
	 }
	 @Override
	 public void OnNObjRecvRes(boolean bType, String strObjOrType, int nError){
		 // Only results of the true bType kind with a non-zero error are handled.
		 if(!bType)
		 {
			 return;
		 }
		 if(nError == 0 ) return;
		 if(strObjOrType.compareTo("CCTestObj")==0)
		 {
			 m_pClassTestObj = null;	
			 // Marked initialized even though no object exists, so CanTest stays false through its
			 // null check.
			 m_bInitialized = true;			 
			 if(m_timer != null)
			 {
				 m_timer.cancel();
				 m_timer = null;
			 }
				
			 if(m_Rankingtimer != null)
			 {
				 m_Rankingtimer.cancel();
				 m_Rankingtimer = null;					
			 }
			 ForReturnVideoView();
			 
			 LinearLayout layout = (LinearLayout)m_View.findViewById(R.id.scrollviewarea);
			 layout.removeAllViews();
			 m_bCanShowResult = false;
			 m_QuestionMap.clear(); //删除题目信息
			
			 TitleBtnShow(false,false);
		 }
	 }
	 @Override
	 public void OnNObjRecvList(boolean bType, String strObjType, List<NetObjInfo> arrObjList){
	 }
	 @Override
	 public void OnNObjRecvImg(String strImgID, boolean bOK){
	 }
	 @Override
	 public void OnNObjFunCall(byte[] content){
	 }
	 @Override
	 public void OnNObjTokenStatus(byte bTokenType, int dwResult, int dwTokenUserID){
	 }

	 @Override
	 public void OnCTestSetStatus(byte bStatus){
		//状态1显示按钮，状态2禁止答题并自动提交
            if(bStatus == 1){
				TitleBtnShow(true,m_bCanShowResult);
			}else if (bStatus == 2){
				// Once submitted, a status-2 notice changes nothing, so no second submit or toast
				// happens.
				if(m_bHasSubmited)return;
				if(MeetingMgr.getInstance().IsMeetingLogined()){
					ClickSubmitBtn(false);	
				}
				if(m_timer != null){
					m_timer.cancel();
					m_timer = null;
				}
				ForReturnVideoView();
				TitleBtnShow(true,m_bCanShowResult);
				if(!UserMgr.getInstance().IsManagerOrAssister()){
					Toast.makeText(m_TestContext, "该课堂练习已禁止答题!",
							Toast.LENGTH_SHORT).show();
				}				
			}
	 }
	 @Override
	 public void OnCTestClean(){
	 }
	 @Override
	 public void OnCTestCleanAns(){
	 }
	 @Override
	 public void OnCTestAddUserAnswer(CUserAnswer answer){
	 }
	 @Override
	 public void OnCTestAddQuestion(){
	 }
	 
	 
	 /**
	  * Calls within 1000 ms of the last accepted one are dropped entirely, including a different
	  * service; a null service is ignored without updating the time.
	  */
	 public void StartInital(INetObjClient netObjService)
	 {
		 if(netObjService != null)
		 {
			 if((System.currentTimeMillis() - m_dwLastInitialTickcount)>1000)
			 {
				 m_dwLastInitialTickcount = System.currentTimeMillis();

				 m_NetObjService = netObjService;
				 m_NetObjService.setCallback(this);
				 
				 //获取考试对象
				 m_NetObjService.getObjsFromNet("CCTestObj",true);
			 }	
		 }
	 }
	 public static ClassTestMgr GetInstance()
	 {
		 return _instance;
	 }
	 /**
	  * Must be called before any quiz callback, since nearly every method reads views from m_View
	  * or m_MainView. The title button lives in the main view and the other buttons in the quiz
	  * view.
	  */
	 public void Setcontent(View nview, Context mContext){		
		 m_View = nview;
		 m_TestContext = mContext; 
		 if(iMeetingApp.getInstance().GetMainActivity() != null)
		 {		 
			m_MainView = iMeetingApp.getInstance().GetMainActivity().GetMainView();	
		 }
		 SetClickListen(R.id.classtesttitle,R.drawable.title_select_background,m_MainView);
		 SetClickListen(R.id.test_submittest,0,m_View);
		 SetClickListen(R.id.test_canceltest,0,m_View);
		 SetClickListen(R.id.test_returt,0,m_View);
		 SetClickListen(R.id.test_rank_answer_switch,0,m_View);
	 } 
	 
	 /**
	  * True only when a test object exists, initialization has happened, status is 1, the end time
	  * is 0 or not yet passed, and the user either has no stored answer or one whose item count
	  * differs from the question count. Example: 5 questions and a stored 5-item answer gives
	  * false.
	  */
	 public boolean CanTest(){
		 boolean	canTest = false;	 
		 if(m_pClassTestObj != null && m_pClassTestObj.GetStatus() != 2 && m_bInitialized == true )
		 {
			 if(m_pClassTestObj.GetStatus() == 1){
				 if(m_pClassTestObj.m_Question.m_dwEndTime!= 0){
				 Date		    NowServerTime = MeetingMgr.getInstance().GetServerTime();
				 Integer     servertime = Long.valueOf(NowServerTime.getTime() / 1000).intValue();
					 if(servertime.intValue() > m_pClassTestObj.m_Question.m_dwEndTime )
						 return canTest;
				 }
					 CUserAnswer pAnswer = m_pClassTestObj.GetUserAnswer(MeetingMgr.MyWebUserID()); //已经答过题	 
					 if(pAnswer == null ) 
						 canTest = true;
					 else{
					 	if(pAnswer.m_ItemList.size() != m_pClassTestObj.m_Question.m_ItemList.size())
					 		canTest = true;
					 }
			 }					
		 }
		 return canTest;
	 }
	 
	 //根据是否可以答题和是否显示答案隐藏按钮
	 public void TitleBtnShow(boolean bshow,boolean bShowResult){	
		 {
			 Button btn = (Button)m_MainView.findViewById(R.id.classtesttitle);
			 boolean bController = false;
			 // Managers and assistants never see the title button, whatever bshow says.
			 if(UserMgr.getInstance().IsManager() || UserMgr.getInstance().IsAssister())
			 {
				 bController = true;
			 }			 
			 if(bshow && !bController)
			 {
				 btn.setVisibility(View.VISIBLE);	
				 if(bShowResult)
				 {
					 btn.setText("练习答案");
				 }else
				 {
					 btn.setText("课堂练习");
				 }
			 }
			 else
			 {
				 btn.setVisibility(View.GONE);
			 }
		 }
	 }
	 
	 //根据m_Questionmap里面保存的信息，绘制页面
	 public void SetTestLayout(){		 
		// Lays out only once per question map: SetQuesMap callers clear m_bLayouted and this sets
		// it again.
		if(m_QuestionMap == null || m_QuestionMap.size() == 0 || m_bLayouted == true) return;
		m_bLayouted = true;
		LinearLayout layout = (LinearLayout)m_View.findViewById(R.id.scrollviewarea);
		layout.removeAllViews();
		// One sixth of the width goes to the label column and the rest is split among four
		// buttons. Example: width 600 gives a 100 px label and 125 px buttons.
		int txtwidth = layout.getWidth()/6 ;
		int btnwidth = (layout.getWidth()-txtwidth)/4 ;
		int  quesSize = m_QuestionMap.size();		
		Iterator<Map.Entry<Short, QuestionContent>> iter = m_QuestionMap.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<Short, QuestionContent> entry =  iter.next();
			QuestionContent focusIter = entry.getValue();
			LinearLayout horlayout = new  LinearLayout(m_TestContext);
			horlayout.setOrientation(LinearLayout.HORIZONTAL);  
			horlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			int quesoption = focusIter.quesBtn.size();
			byte  quesType = focusIter.quesType;
			
			LinearLayout horlayout1 = new  LinearLayout(m_TestContext);
			horlayout1.setOrientation(LinearLayout.HORIZONTAL);  
			horlayout1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			horlayout.setPadding(0,5,0,5);//每个按钮的上下间隔
			horlayout1.setPadding(0,5,0,5);
			// Slots are options plus label cells: one label for up to four options, two for more.
			// Example: 6 options give 8 slots, with slot 0 the number label, slots 1–4 A–D on row
			// one, slot 5 a blank spacer and slots 6–7 E,F on row two.
			int quesShowSize = quesoption;
			if(quesoption > 4)
			{
				quesShowSize += 2;
			}else
			{
				quesShowSize += 1;
			}
			
			//将每个题的按钮填入
			short i = 0;

			for(int m=0;m < quesShowSize;m++){
				LinearLayout btnlayout = new  LinearLayout(m_TestContext);
				LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				btnlayout.setLayoutParams(imagebtn_params);
				btnlayout.setPadding(0,0,5,0);				

				// Slots 0 and 5 hold labels, and the counter i indexes buttons separately so the
				// labels do not use up option indexes.
				if(m%5 == 0)
				{
					TextView txview;
					if(m != 0)
					{
						txview = new TextView(m_TestContext);
						txview.setText("");
					}
					else
					{
						txview = focusIter.questxV;
					}
					
					
					imagebtn_params.width = txtwidth;
					txview.setLayoutParams(imagebtn_params);
					btnlayout.addView(txview);
					
				}else
				{					
					HoverButton  btn = focusIter.quesBtn.get(i);					
					btn.setWidth(btnwidth);
					imagebtn_params.width = btnwidth;
					btnlayout.addView(btn);
					i++;
				}
				
				if( m > 4)
				{
					horlayout1.addView(btnlayout);
				}else
				{
					horlayout.addView(btnlayout);
				}
			}			
			layout.addView(horlayout);
			// The second row is added even when empty, giving each question two rows in the list.
			layout.addView(horlayout1);
		}	
	 }
	 
	 //为按钮设置点击监听
	 public void SetClickListen(int id,int backid,View nView){
	       // Listeners dispatch on the clicked view's id, so one shared listener body serves all
	       // five buttons.
	       Button btn = (Button)nView.findViewById(id);
	       int bkgroundid = backid;
	       btn.setOnClickListener(new View.OnClickListener() {	    	 	    	
	   		@Override
	   		public void onClick(View v) {
	   			switch (v.getId()) {
	   			case R.id.classtesttitle:
	   				ClickClassTestBtn();
	                      break;	                      	                      
	   			case R.id.test_rank_answer_switch:
	   				ClickSwitchBtn();
	                      break;	                      
	   			case R.id.test_submittest:
	   				ClickSubmitBtn(true);
	                      break;	                      
	   			case R.id.test_canceltest:
	   				ClickCancelBtn();
	   					break;	                      
	   			case R.id.test_returt:
	   				ClickReturnBtn();
	                      break;                        
	   			default:
	   				btn.setBackgroundResource(bkgroundid);
	               break;
	   			}                                
	   			
	   		}
	   	});        
	 }   
	         
	 /**
	  * Replaces the right-hand pane with the quiz view. If answering is allowed it opens the
	  * answer card and switches to document sharing; otherwise it shows answers, but only when the
	  * card has not been laid out yet.
	  */
	 private final void ClickClassTestBtn(){
		 Button  flodBtn = (Button)m_MainView.findViewById(R.id.btnfoldrightview);
		 flodBtn.setVisibility(View.INVISIBLE);
		 LinearLayout m_middleLayout = (LinearLayout)m_MainView.findViewById(R.id.right);
		 m_middleLayout.removeAllViews();
		 m_middleLayout.setVisibility(View.VISIBLE);
		 m_middleLayout.addView(m_View);
		 if(  CanTest()){
			 SetTestLayoutEX(); //答题情况
			 ((AndroidiMeeting)m_TestContext).ClickDocumentShareBtn(); //切换到文档
			 FrameLayout AnswerRankingArea = (FrameLayout)m_View.findViewById(R.id.test_rank_answer_area);
			 AnswerRankingArea.setVisibility(View.GONE);
		 }
		 else{
			 if(!m_bLayouted){
				 SetTestLayoutEX(); //答题情况 
				 // The views already exist in m_QuestionMap, so answer styling applied here stays
				 // when the delayed layout later places them.
				 ShowAnswerResult(); //答案
			 }
			 else{
				 m_PageStatus = 2;
			 }
		 }
		 TitleBtnShow(false, m_bCanShowResult);
	 }
	 
	 /**
	  * bByClick true means a user click, which refuses to submit while any question is empty;
	  * false is the automatic path (time up or test closed), which submits empty questions as 0.
	  * Managers and assistants are not processed at all.
	  */
	 private final void ClickSubmitBtn(boolean bByClick){


		 //考试对象不存在，不能答题
		if(m_pClassTestObj == null)
		{
			Toast.makeText(m_TestContext, "抱歉，您已答题或主讲已关闭课堂练习，不能进行课堂练习答题！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!UserMgr.getInstance().IsManagerOrAssister())
       	{
			if(m_bHasSubmited){
				Toast.makeText(m_TestContext, "该课堂练习已提交！",
	   				 Toast.LENGTH_SHORT).show();
				return;
	   		}
			if(MeetingMgr.getInstance().IsMeetingLogined()){
				 UserMgr.UserInfoData userInfo = UserMgr.getInstance().GetUserDataByID(MeetingMgr.MyUserID()); 
	   			 CUserAnswer	myAnswer = new CUserAnswer();
	   			 myAnswer.m_WebUserID = userInfo.m_ullWebUserID;
	   			 myAnswer.m_wsNickName = userInfo.m_NickName;
	   			 Date		    NowServerTime = MeetingMgr.getInstance().GetServerTime();
	   			 myAnswer.m_dwAnswerTime = Long.valueOf(NowServerTime.getTime() / 1000).intValue();			
	   			 //遍历所有题目 将答案保存
	   		    int     iPos = 0;
	   		    String  strMsg="当前第 ";	   		    
	   		    boolean bAllAnswered = true;				
	   		    boolean bAnswered = true;
				Iterator<Map.Entry<Short, QuestionContent>> iter = m_QuestionMap.entrySet().iterator();
				while(iter.hasNext()){	
					COneAnswer  myOneAns = new COneAnswer();
					myOneAns.dwAsnwer = 10;
					Map.Entry<Short, QuestionContent> entry =  iter.next();	
					iPos++;
					myOneAns.questionId = entry.getKey();
					QuestionContent qsContent = entry.getValue();
			
					int nsize = qsContent.quesBtn.size();			 		
					int ans = 0;
					// Bit i is set for each selected option i. Single-choice and true/false stop
					// at the first selected one. Example: a multiple-choice question with B and D
					// selected gives 2+8 = 10.
					for(int i = 0;i < nsize ;i++)
					{
						HoverButton btn = qsContent.quesBtn.get(i);
						if(btn.GetFocusStatus())
						{
							ans += (1<<i);
							if(qsContent.quesType == 1 || qsContent.quesType == 3)
							{
								break;
							}
						}
					}	
					// An empty mask marks the question unanswered. The first unanswered position
					// uses one string resource and later ones another, so the toast lists every
					// empty position.
					if(ans == 0)
					{
						bAllAnswered = false;
						String format;
						if(bAnswered)
						{
							format = m_TestContext.getString(R.string.test_unfinish);
						}else
						{
							format = m_TestContext.getString(R.string.test_unfinish2);
						}
						
						String strTemp = String.format(format, iPos);
						strMsg=strMsg+strTemp;
						bAnswered = false;
					}
					myOneAns.dwAsnwer = ans;
					myAnswer.m_ItemList.add(myOneAns);			
				}  
				// Only the click path stops here; the automatic path carries on and stores the
				// empty answers.
				if(bByClick && false == bAllAnswered)
				{
					strMsg = strMsg + " 题未作答";	
					Toast.makeText(m_TestContext, strMsg, Toast.LENGTH_SHORT).show();
					return;	
				}

				//如果考试对象存在,则直接加入，否则提示用户不能答题
				if(m_pClassTestObj != null)
				{
					m_pClassTestObj.AddUserAnswer(myAnswer,true,0);		
					//提交完答案，展示答案模式
					m_bCanShowResult = true;
					m_bHasSubmited = true;
					// While the quiz page is open the title button stays hidden; from the video
					// page it is shown as the answer button.
					if(m_PageStatus > 0)
					{
						TitleBtnShow(false,false);
					}
					else
					{
						TitleBtnShow(true, m_bCanShowResult);
					}					
					// ShowAnswerResult recomputes m_studentTotalMark, so it must run before the
					// score PDU below reads that field.
					ShowAnswerResult();
					
					FrameLayout AnswerRankingArea = (FrameLayout)m_View.findViewById(R.id.test_rank_answer_area);
					AnswerRankingArea.setVisibility(View.VISIBLE);
					
					TextView  TxtWaitng = (TextView)m_View.findViewById(R.id.test_rank_waiting);
					TxtWaitng.setVisibility(View.VISIBLE);
					
					Button BtnRanking = (Button)m_View.findViewById(R.id.test_rank_answer_switch);
					BtnRanking.setVisibility(View.GONE);
					
					m_bInRankingView = false;//回到答案模式
					
					ClassTestSubmitTestScorePDU		SbPdu = new ClassTestSubmitTestScorePDU();
					SbPdu.ullWebUserID = MeetingMgr.MyWebUserID();
					SbPdu.fTestScore = m_studentTotalMark;
					MeetingMgr.getInstance().m_Room.SendPDU2(SbPdu);

					//启动计时器，结束时间到时,申请排名记录
					if(m_Rankingtimer != null)
					{
						m_Rankingtimer.cancel();
						m_Rankingtimer = null;					
					}
					
					CCQusetion pQuestions = m_pClassTestObj.GetQuestion();	
					if(pQuestions != null )
					{
						// Polling starts counting from 7 s after the question end time for a
						// click, or from 7 s after now for an automatic submit. With an end time
						// of 0 the click threshold is 7, so the first tick is already past it.
						final int				endtime;
						if(bByClick)  //点击提交产生的，不是时间到
						{
							endtime = pQuestions.m_dwEndTime+7;
						}else
						{
							Date		    NewTime = MeetingMgr.getInstance().GetServerTime();
							Integer 		servernewtime = Long.valueOf(NewTime.getTime() / 1000).intValue();
							endtime = servernewtime.intValue()+7;
						}
						m_bGetOrdertimers = 0;
						
						Handler myHandler = new Handler(){  
							public void handleMessage(Message msg) {     
								if(msg.what == 111)
								{
									
									Date		    NewTime = MeetingMgr.getInstance().GetServerTime();
									Integer 		servernewtime = Long.valueOf(NewTime.getTime() / 1000).intValue();	
									
									//结束时间已过，申请排名信息
									if(servernewtime.intValue() > endtime)
									{
										//当前已经收到了服务器的排名PDU，停止查询请求
										if(m_bHasGetRank)
										{
											if(m_Rankingtimer != null)
											{
												m_Rankingtimer.cancel();
												m_Rankingtimer = null;	
											}
										}
										else//当前未收到服务器的排名信息PDU
										{
											//到时间后，主动申请服务器排名信息
											if(m_bGetOrdertimers >= TOTAL_GETTESTRESULT)
											{
												//已申请3次，停止定时器
												if(m_Rankingtimer != null)
												{
													m_Rankingtimer.cancel();
													m_Rankingtimer = null;	
												}
											}
											else
											{
												ClassTestGetTestResultPDU	GetResultPdu = new ClassTestGetTestResultPDU();
												GetResultPdu.ullWebUserID = MeetingMgr.MyWebUserID();
												MeetingMgr.getInstance().m_Room.SendPDU2(GetResultPdu);
											}										
										}
										m_bGetOrdertimers++;							
									}									
								}
							}  
				     	};						     	   
				     	// TimerTask runs on the Timer's own thread; posting to the Handler moves
				     	// the work back to the Handler's looper thread, where views may be
				     	// touched.
				     	TimerTask task = new TimerTask() {  
				         public void run() {  
				             Message message = new Message();        
				             message.what = 111; //获取消息排名 
				             myHandler.sendMessage(message);  
				          }  
				     	};         	   
				     	m_Rankingtimer = new Timer();   
				     	// Fires immediately and then every 2000 ms until cancelled here, on a
				     	// received ranking, or when the test object goes away.
				     	m_Rankingtimer.schedule(task, 0, 2000); //每隔2s获取排名信息
					}				
				}
				else
				{
					Toast.makeText(m_TestContext, "抱歉，您已答题或主讲已关闭课堂练习，不能进行课堂练习答题！",
							Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(m_TestContext, "当前未在登录状态，不允许提交", Toast.LENGTH_SHORT).show();
			}
       	}
	 }
	 private final void ClickCancelBtn(){
		ForReturnVideoView();
		TitleBtnShow(true,m_bCanShowResult);
	 }
	 private final void ClickReturnBtn(){
		ForReturnVideoView();
		TitleBtnShow(true,m_bCanShowResult);
	 }
	 
	 /**
	  * Toggles between the answer sheet and the ranking panel; the button label names the view it
	  * will switch to.
	  */
	 private final void ClickSwitchBtn()
	 {
		 
		   RelativeLayout rankingView = (RelativeLayout)m_View.findViewById(R.id.test_answerranking_content_area);
	       ScrollView 	   answerScrollView = (ScrollView)m_View.findViewById(R.id.gridview);
	       TextView		   txtTitle = (TextView)m_View.findViewById(R.id.classtest_title);
	       Button BtnRanking = (Button)m_View.findViewById(R.id.test_rank_answer_switch);
	       if(m_bInRankingView)//当前显示排名
	       {
	    	   m_bInRankingView = false;
	    	   rankingView.setVisibility(View.INVISIBLE);
	    	   answerScrollView.setVisibility(View.VISIBLE);
	    	   txtTitle.setText("课堂练习答题卡");
	    	   BtnRanking.setText("排名");
	    	   BtnRanking.setBackgroundResource(R.drawable.test_btn_ranking);
	       }
	       else
	       {
	    	   m_bInRankingView = true;
	    	   rankingView.setVisibility(View.VISIBLE);
	    	   answerScrollView.setVisibility(View.INVISIBLE);
	    	   txtTitle.setText("课堂练习排名");
	    	   BtnRanking.setText("答案");	    	   
	    	   BtnRanking.setBackgroundResource(R.drawable.test_btn_determine);
	       }	       
	 }
	 
	 //根据题目和答案选择字符
	 private final  String GetBtnText(byte quesType,short ansNum){
		 String s="A";	
		 if(quesType == 3)
		 {					
			 s = ansNum == 0 ? "对" : "错";
		 }
		 else
		 {
			 switch(ansNum)
			 {
			 case 0:s="A";break;
			 case 1:s="B";break;
			 case 2:s="C";break;
			 case 3:s="D";break;
			 case 4:s="E";break;
			 case 5:s="F";break;
			 case 6:s="G";break;
			 case 7:s="H";break;
			 }
		 }		 
		 return s; 
	 }	 
    /**
     * qType must be 1, 2 or 3, or the row index leaves m_BtnResource's bounds.
     */
    private final int GetBtnBackGround(byte qType, Boolean bFocus){	
    	int row = qType-1;
    	int col = 0;
    	if(bFocus)col=1;
    	return m_BtnResource[row][col];
    }
    
	/**
	 * Shows the countdown for a timed test and auto-submits when server time passes the end time.
	 * An end time of 0 means no limit and no timer.
	 */
	private final void ShowAnsTime(){
		//显示答题时间
		if(m_pClassTestObj!=null)
		{
			CCQusetion pQuestions = m_pClassTestObj.GetQuestion();	
			if(pQuestions != null )
			{
				final TextView titleshow = (TextView)m_View.findViewById(R.id.classtest_title);
				final TextView timeshow = (TextView)m_View.findViewById(R.id.showtime);
				timeshow.setVisibility(View.VISIBLE);				
				
				ImageView explainView = (ImageView)m_View.findViewById(R.id.test_explain_view);
				explainView.setBackgroundResource(R.drawable.test_explain_answer);
				explainView.setVisibility(View.VISIBLE);

				TextView totalScoreView = (TextView)m_View.findViewById(R.id.test_total_score);
				totalScoreView.setVisibility(View.GONE);

				TextView showfsView = (TextView)m_View.findViewById(R.id.show_fs);
				showfsView.setVisibility(View.GONE);				
				
				final int				endtime = pQuestions.m_dwEndTime;

				//如果结束时间为0，表示不限时，不显示时间
				if(endtime == 0)
				{
					titleshow.setText("课堂练习答题卡");
				}else
				{
					Date		    NowServerTime = MeetingMgr.getInstance().GetServerTime();
					Integer     servertime = Long.valueOf(NowServerTime.getTime() / 1000).intValue();
					//结束时间未到时才显示剩余时间
					if(servertime.intValue() <= endtime ) 
					{
						//定时器每秒刷新剩余时间
						if(m_timer != null)
						{
							m_timer.cancel();
							m_timer = null;
						}
						
						Handler myHandler = new Handler(){  
							public void handleMessage(Message msg) {     
								if(msg.what == 11)
								{
	
									Date		    NewTime = MeetingMgr.getInstance().GetServerTime();
									Integer     servernewtime = Long.valueOf(NewTime.getTime() / 1000).intValue();
									//如果时间到要自动提交
									if(servernewtime.intValue() <= endtime  &&  !m_bHasSubmited)
									{
										String sTime;
										// Remaining seconds are split into hours, minutes and
										// seconds. Example: 3725 gives 1 h 2 min 5 s; hours are
										// shown only when above zero.
										Integer TimetoStop = endtime -servernewtime.intValue();
										//换算时间
										Integer nHours = TimetoStop/60/60;
										Integer nMinutes = (TimetoStop/60) % 60;
										Integer nSecond = TimetoStop % 60;
										if(nHours > 0){
											sTime = String.format("(剩余时间：%d小时%d分%d秒)", nHours,nMinutes,nSecond );
										}else{
											sTime = String.format("(剩余时间：%d分%d秒)", nMinutes,nSecond );
										}									
										timeshow.setText(sTime);
									}
									else
									{
										// This branch runs once time is up or after a submit. An
										// unsubmitted card is auto-submitted when logged in and
										// otherwise closed, and the timer is cancelled in every
										// case.
										if(!m_bHasSubmited)
										{
											//如果时间到要自动提交
											if(MeetingMgr.getInstance().IsMeetingLogined()){
												ClickSubmitBtn(false);
												if(UserMgr.getInstance().IsManager() || UserMgr.getInstance().IsAssister()){
													
												}else{
													Toast.makeText(m_TestContext, "答题时间到，自动提交答题卡！",
											 				 Toast.LENGTH_SHORT).show();
												}
											}else{
												ForReturnVideoView();
												TitleBtnShow(false,m_bCanShowResult);
											}

											
										}
										if(m_timer != null)
										{
											m_timer.cancel();
											m_timer = null;
										}
										
									}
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
				     	m_timer = new Timer();   
				     	m_timer.schedule(task, 0, 1000);			
					}
				}
				
			}
		}
	
	}
	
	/**
	 * One question's views: its type, the number label, and the option buttons in option order,
	 * where a button's list index is its bit in the answer mask.
	 */
	class QuestionContent
	{
		byte quesType;
		TextView questxV = null;
		ArrayList<HoverButton>	quesBtn = new ArrayList<HoverButton>();
	}

	//记录题目信息
    public  Map<Short,QuestionContent>	m_QuestionMap = new LinkedHashMap<Short,QuestionContent>();
    
	 //设置题目对象
	 private void SetQuesMap()
	 {		 
		 if(m_pClassTestObj == null|| m_pClassTestObj.m_Question == null) return;

		 // Every call builds fresh views, dropping any selections made on the previous set.
		 m_QuestionMap.clear();
		 int size=m_pClassTestObj.m_Question.GetQuestionSize();
		 
		 int tsize = (int)m_TestContext.getResources().getDimension(R.dimen.TextSize1);

		 for(int j = 0;j < size;j++){
			 COneQuestion pOneQues = m_pClassTestObj.m_Question.m_ItemList.get(j);			 
			 short quesid = pOneQues.questionId;			
			 byte  questype = pOneQues.questionType;
			 QuestionContent qesCon = new QuestionContent();
			 qesCon.quesType = questype;
			 // One slot for the number label plus one per option given by bAsnwerNum.
			 int quesShowSize = pOneQues.bAsnwerNum + 1;			 
			 short i = 0;
			 for(int m=0;m < quesShowSize;m++){						
				if(m==0){
					TextView txview=new TextView(m_TestContext);
					txview.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
					txview.setText(quesid+".");
					txview.setGravity(Gravity.CENTER);
					qesCon.questxV = txview;
				}else{						
					HoverButton  btn = new HoverButton(m_TestContext);
					btn.setGravity(Gravity.CENTER);
					btn.setBackgroundResource(GetBtnBackGround(questype,false));				
					btn.setOnKeyListener(mNewButtonKeyListener);
					btn.setOnTouchListener(mNewButtonTouchListener);	
					// Packs question id and option index so the touch listener can recover both
					// with /10 and %10. Example: question 3, option 2 gives 32; this holds only
					// while a question has fewer than ten options.
					btn.SetCripShort(quesid*10+i);
					btn.setText(GetBtnText(qesCon.quesType,i));
					btn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					btn.setPadding(0, 0, 5, 0);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
					qesCon.quesBtn.add(btn);				
					i++;
				}
			 }
			 m_QuestionMap.put(quesid, qesCon);									
		 }		 		 
	 }
	 
	 private View.OnKeyListener mNewButtonKeyListener = new View.OnKeyListener(){
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Consumes the key-down of DPAD_DOWN on option buttons and passes every other key
				// on.
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {												    
			    	if(event.getAction() == KeyEvent.ACTION_DOWN)	    	
			    	{
			    		return true;		    		
			    	}		    		
			    	return false;
			}
				return false;
		} 
	 };
	 //定义一个ONTOUCHLISTEN
	 private View.OnTouchListener mNewButtonTouchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Selection changes only on ACTION_UP and only while the answer card is active (status
			// 1). Returning false leaves the button's own touch handling running.
			if(event.getAction() == MotionEvent.ACTION_UP) {
				if(m_PageStatus != 1) return false;
				HoverButton curButton = (HoverButton) v;
				int id = curButton.GetCripShort();	

				short questionId = (short) (id / 10);	
				if(m_QuestionMap.containsKey(questionId))
				{
					QuestionContent focusIter = m_QuestionMap.get(questionId);
					
					Boolean b = curButton.GetFocusStatus();
					int ansid = id%10;
					//如果当前按钮未被点击
					if(!b){
						//如果是单选或判断
						if(focusIter.quesType == 1||focusIter.quesType == 3){
							int nsize = focusIter.quesBtn.size();
							for( int i = 0;i < nsize;i++){
								HoverButton idBtn =  focusIter.quesBtn.get(i);
								if(i == ansid)//点击当前 
								{
									idBtn.SetFocusStatus(true);
									idBtn.setBackgroundResource(GetBtnBackGround(focusIter.quesType,true));
								}
								else{
									idBtn.SetFocusStatus(false);
									idBtn.setBackgroundResource(GetBtnBackGround(focusIter.quesType, false));
								}
							} 
						} else 
							//如果是多选
						if(focusIter.quesType == 2 ){
							HoverButton idBtn =  focusIter.quesBtn.get(ansid);
							idBtn.SetFocusStatus(true);
							idBtn.setBackgroundResource(GetBtnBackGround(focusIter.quesType, true));
						}
					}
					else{
						HoverButton idBtn =  focusIter.quesBtn.get(ansid);
						idBtn.SetFocusStatus(false);
						idBtn.setBackgroundResource(GetBtnBackGround(focusIter.quesType, false));
					}
				}
			}
			return false;
		}		    	
	 };

	 /**
	  * Opens the answer card, then polls every second until the grid has a non-zero width, because
	  * SetTestLayout sizes cells from the layout width; the poll keeps running while the width
	  * stays 0.
	  */
	 private void SetTestLayoutEX( ){
		 //选项初始化为默认
		m_PageStatus = 1;
		LinearLayout  decideview = (LinearLayout)m_View.findViewById(R.id.test_decideview);
		decideview.setVisibility(View.VISIBLE);
		Button  returnBtn = (Button)m_View.findViewById(R.id.test_returt);
		returnBtn.setVisibility(View.INVISIBLE);
		final LinearLayout lineview = (LinearLayout)m_View.findViewById(R.id.gridviewlined);
    	final Timer	timer;
    	timer = new Timer();
		//等布局有了宽度后再绘制题目
		Handler myHandler = new Handler(){  
			public void handleMessage(Message msg) {           			
				if(msg.what == 1 && lineview.getWidth() != 0)
				{
					timer.cancel();
					SetTestLayout();
				}
			}  
    	};
    	TimerTask task = new TimerTask() { 
        	public void run() {  
            	Message message = new Message();        
            	message.what = 1;  
            	myHandler.sendMessage(message);  
         	 }  
    	};
    	timer.schedule(task, 0, 1000);
	 }
	 
	 //根据用户答案绘制答案
	 private void ShowAnswerResult(){
		 if(m_pClassTestObj == null|| m_pClassTestObj.m_Question == null) return;
		 // From the open quiz page it moves to the answer page (2); otherwise status stays 0 so
		 // the answers render without leaving the video view.
		 if(m_PageStatus > 0){
				m_PageStatus = 2;
		 }
		 else
		 {
			 m_PageStatus = 0;//答案为视图
		 }
		 LinearLayout  decideview = (LinearLayout)m_View.findViewById(R.id.test_decideview);
		 decideview.setVisibility(View.INVISIBLE);
		 Button  returnBtn = (Button)m_View.findViewById(R.id.test_returt);
		 returnBtn.setVisibility(View.VISIBLE);
		 TextView titleshow = (TextView)m_View.findViewById(R.id.classtest_title);
		 titleshow.setText("课堂练习答案");
		final TextView timeshow = (TextView)m_View.findViewById(R.id.showtime); 
		timeshow.setVisibility(View.GONE);
		
		ImageView explainView = (ImageView)m_View.findViewById(R.id.test_explain_view);
		explainView.setVisibility(View.GONE);
		
		// The score is rebuilt from the stored answer with the same rule as the ranking handler;
		// ClickSubmitBtn then sends this value.
		m_studentTotalMark = 0;
		Iterator<Map.Entry<Short, QuestionContent>> iter = m_QuestionMap.entrySet().iterator();
		float	fTestTotalScore = 0;
		
		while(iter.hasNext())
		{
			Map.Entry<Short, QuestionContent> entry =  iter.next();
			short questionId = entry.getKey();
			QuestionContent qsContent = entry.getValue();
			int nsize = qsContent.quesBtn.size();
			
			//题目是否作答
			int   qusans = m_pClassTestObj.m_Question.GetOneQuestionStdAnswer(questionId);
			int   studand = 0;
			if(m_pClassTestObj.GetUserOneAnswer(MeetingMgr.MyWebUserID(), questionId) != null)
			{
				studand = m_pClassTestObj.GetUserOneAnswer(MeetingMgr.MyWebUserID(),questionId).GetQuestionAns();	
			}

			float oneQuestionMark = m_pClassTestObj.m_Question.GetOneQuestionMark(questionId);
			fTestTotalScore += oneQuestionMark; //加上这道题目的满分
			
			if((qusans == 0 || studand == qusans || (studand&qusans) == studand) && studand != 0)
			{				
				// 如果题目无标准答案/答案正确，得到当前题的满分
				// 如果题目答案部分正确，得一半分数
				{
					if ((studand != qusans) && ((studand & qusans) == studand) )
					{
						oneQuestionMark = (float)(oneQuestionMark * 1.0 / 2);
					}
						
					m_studentTotalMark += oneQuestionMark;
				}		
			}
			
			// The label shows the right mark only for an exact match or a question with no
			// standard answer, so a partly correct answer shows the wrong mark while still earning
			// half marks.
			if(qusans == 0 || qusans == studand)
			{
				qsContent.questxV.setBackgroundResource(R.drawable.answerright);		
				
			}else
			{
				qsContent.questxV.setBackgroundResource(R.drawable.answerwrong);
			}
			byte qt = qsContent.quesType;
			for(int i = 0;i < nsize;i++)
			{
				HoverButton btn = qsContent.quesBtn.get(i);
				
				int tap = (1<<i);
				// Marks the stored selection onto buttons not yet selected, so the answer view
				// also shows picks restored from the test object.
				if((!btn.GetFocusStatus()) && (tap&studand) != 0)
				{
					//选中的进行标记
					btn.SetFocusStatus(true);
					btn.setBackgroundResource(GetBtnBackGround(qt,true));
				}
				
				// Only options in the standard answer are restyled: right if selected, wrong if
				// missed. A selected option outside the standard answer keeps the plain selected
				// image.
				if((tap&qusans) != 0)
				{
					switch(qt){
					case 1:
					{
						if(btn.GetFocusStatus())
						{
							btn.setBackgroundResource(R.drawable.test_single_right);
						}
						else
						{
							btn.setBackgroundResource(R.drawable.test_single_wrong);
						}
					}
					break;
					case 2:
					{
						if(btn.GetFocusStatus())
						{						
							btn.setBackgroundResource(R.drawable.test_multip_right);
						}
						else
						{
							btn.setBackgroundResource(R.drawable.test_multip_wrong);
						}
					}
					break;
					case 3:
					{
						if(btn.GetFocusStatus())
						{
							btn.setBackgroundResource(R.drawable.test_single_right);
						}
						else
						{
							btn.setBackgroundResource(R.drawable.test_single_wrong);
						}
					}
					break;
					default:
						break;
					}
				}				
			}
		}
		String csScore = new String();
		// The total possible score is truncated for display. Example: 7.5 shows as 7.
		csScore = String.format("%d",((int)fTestTotalScore));	
		TextView totalScoreView = (TextView)m_View.findViewById(R.id.test_total_score);
		totalScoreView.setVisibility(View.VISIBLE);
		totalScoreView.setText(String.format("总分：%s", csScore));
	 }
	 
	//获取当前状态
	public int GetPageStatus(){
		return m_PageStatus;
	}
	//恢复到视频页面
	public void ForReturnVideoView(){
		// Leaves any quiz page and puts the meeting's usual right-hand view back in the pane;
		// m_TestContext must be the AndroidiMeeting activity for the cast.
		m_PageStatus = 0;	
		Button  flodBtn = (Button)m_MainView.findViewById(R.id.btnfoldrightview);
		 flodBtn.setVisibility(View.VISIBLE);
		((AndroidiMeeting)m_TestContext).showRightView(true);
		 LinearLayout m_middleLayout = (LinearLayout)m_MainView.findViewById(R.id.right);
		 m_middleLayout.removeAllViews();
		 m_middleLayout.addView(iMeetingApp.getInstance().GetMainActivity().GetRightView());
	}
	
	
	/**
	 * Re-checks the title button and the quiz state after a role change, following the branches of
	 * OnNObjRecvObj. When answering is allowed it only records the start time, without rebuilding
	 * the card.
	 */
	public void RoleChangeSetTitleBtnStatus(){
		TitleBtnShow(CanTest(), m_bCanShowResult);
		//已登录时处理
		if(MeetingMgr.getInstance().IsMeetingLogined())
		{
			//如果无需申请排名信息
			if(m_bHasGetRank == true || m_pClassTestObj == null)
				return;
			//可以回答
			if(CanTest()){
				if(GetCurTestTime() == 0){
					SetCurTestTime(m_pClassTestObj.m_Question.m_dwStartTime);
				}else{
					if(m_pClassTestObj.m_Question.m_dwStartTime != GetCurTestTime()){				
						SetCurTestTime(m_pClassTestObj.m_Question.m_dwStartTime);
						}
				}							
			}else{
				CUserAnswer pAnswer = m_pClassTestObj.GetUserAnswer(MeetingMgr.MyWebUserID()); //已经答过题
				if(pAnswer != null && !UserMgr.getInstance().IsManagerOrAssister()){
					CCQusetion pQuestions = m_pClassTestObj.GetQuestion();	
					if(pQuestions != null )
					{
						Date		    NewTime = MeetingMgr.getInstance().GetServerTime();
						Integer 		servernewtime = Long.valueOf(NewTime.getTime() / 1000).intValue();	
						int				endtime = pQuestions.m_dwEndTime;
						//考试已结束或结束时间已过，申请排名信息
						if(m_pClassTestObj.GetStatus() == 2 || servernewtime.intValue() > endtime)
						{							
							ClassTestGetTestResultPDU	GetResultPdu = new ClassTestGetTestResultPDU();
							GetResultPdu.ullWebUserID = MeetingMgr.MyWebUserID();
							MeetingMgr.getInstance().m_Room.SendPDU2(GetResultPdu);
						}
					}
				}else{
					//如果从未收到过时间戳
					if(GetCurTestTime() == 0 || UserMgr.getInstance().IsManagerOrAssister() || m_bHasSubmited==true){
						 return ;
					}
					if(MeetingMgr.getInstance().IsMeetingLogined()){
						 //如果考试状态已经结束
						if(m_pClassTestObj.GetStatus() == 2){
							 ClickSubmitBtn(false);		
						}else{
							//否则按点击提交处理
							 ClickSubmitBtn(true);
						}
					}
					if(m_timer != null){
						m_timer.cancel();
						m_timer = null;
					}
					ForReturnVideoView();
					TitleBtnShow(true,m_bCanShowResult);
				}
			}
		}
	}
	
	int GetCurTestTime(){
		return m_dwStartTestTime;
	}
	void SetCurTestTime(int iTime){
		m_dwStartTestTime = iTime;
	}
}
