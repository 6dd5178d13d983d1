/*
 * Tracks the shared class-test object for the local participant: it receives CTestObj instances
 * from the net-object service, decides whether the user may still answer, submits answers and
 * polls the room for the final ranking. One eagerly created instance is reached through
 * getInstance; startInital must hand it the INetObjClient before onLoginOK can request the object,
 * and leaveMeeting resets its state through myInit. Result PDUs arrive through
 * m_ReceivePDUHandler, while a Timer posts ticks to a Handler that sends result requests until a
 * result arrives or the retry limit is reached. The view controller m_pVC is told about start,
 * stop and result changes.
 */
package pelbezo.exam;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.VPLog;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.TestViewController;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.ClassTestGetTestResultPDU;
import pelbezo.mtmgr.PDU.ClassTestNotifyTestResultPDU;
import pelbezo.netobj.INetObjCallback;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.NetObjInfo;
import pelbezo.netobj.NetObject;

public class CTestMgr implements INetObjCallback, ICTestEvent 
{
	/**
	 * Created when the class loads, so the constructor's Handler binds to the Looper of the thread
	 * that first uses CTestMgr.
	 */
	private  static CTestMgr _instance = new CTestMgr();
	private TestViewController m_pVC = null;

	private boolean m_bInitialized = false;				// 是否初始化(连接后获取的对象是否为 null 都要创建该对象)
	private INetObjClient m_NetObjService = null;
	private CTestObj m_pClassTestObj = null;
	private int m_testTimes = 0;
	/**
	 * Time in milliseconds of the last accepted onLoginOK, used to drop calls that come less than
	 * 1000 ms apart.
	 */
	private long m_dwLastInitialTickcount = 0; 
	private Timer m_Rankingtimer = null;						//获取排名结果定时器
	private boolean m_bHasGetRank = false;						//是否有结果
	private int m_bGetOrdertimers = 0;								//Get次数累积
	/**
	 * Starts at 5, but myInit sets it to 3, so the limit is lower after the first leaveMeeting.
	 */
	private int TOTAL_GETTESTRESULT = 5;					//Get最大次数
	private int m_dwStartTestTime = 0;		// 当前考试的开始时间。用于标识每一次考试（可能有多个考试，相同问题，不同时间）
	private int m_dwLastCloseTime = 0;	// 最后关闭时间。用于计算定时器获取结果的时间
	
	
	public CTestMgr()
	{
		registerPDUReceiver();
	}
	public void setVC(TestViewController vc)
	{
		// Replacing the controller first tells the old one to leave, even when the same instance
		// is passed in again.
		if (m_pVC != null)
		{
			m_pVC.leaveMeeting();
			m_pVC = null;
		}
		m_pVC = vc;
	}
	public CTestObj getObj()
	{
		return m_pClassTestObj;
	}
	///////////////////////PDU响应
	public Handler m_ReceivePDUHandler;
	private void registerPDUReceiver() {
		m_ReceivePDUHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ByteBuffer Received = (ByteBuffer) msg.obj;
				switch (msg.what) {
					case CMD_PDU_Value.CMD_CLASSTEST_NOTIFY_TESTRESULT:		// 考试结果通知 PDU
						onDealTestResultPdu(Received);
						break;
				}
			}
		};

		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_CLASSTEST_NOTIFY_TESTRESULT,
				m_ReceivePDUHandler);
	}
	private void onDealTestResultPdu(ByteBuffer received) {
		if (m_pClassTestObj == null) return;
		///////////////////////////////////////////////////////////
		ClassTestNotifyTestResultPDU ResResultPDU = new ClassTestNotifyTestResultPDU();
		ResResultPDU.decode(received);
		// The PDU counts users below, equal to and above this user; a result with all counts zero
		// and no user entries is ignored and leaves the polling timer running.
		int Total = ResResultPDU.wLowNum + ResResultPDU.wSameNum + ResResultPDU.wHighNum;
		int nsize = ResResultPDU.UserInfo_Vector.size();
		//低中高都为0且没有用户信息时忽略
		if ((Total == 0) && (nsize == 0)) {
			return;
		}

		// A usable result ends polling: the timer is cancelled, and m_bHasGetRank stops requests
		// from any tick that is already queued.
		if (m_Rankingtimer != null) {									//定时器
			m_Rankingtimer.cancel();
			m_Rankingtimer = null;
		}
		m_bHasGetRank = true;
		if (m_pVC != null) m_pVC.onDealTestResultPdu(ResResultPDU);
	}

	
	@Override
	public boolean onNObjNewEvent(String strObjType, String strObjID, int dwDataSize, String strParentID, String strOwnerID) { return  (strObjType.compareTo("CCTestObj")!=0 || !UserMgr.getInstance().isManagerOrAssister()); }

	@Override
	public void onNObjRecvObj(NetObject pObj, boolean local) {
		// Adopting a new object resets ranking state and cancels polling; status 2 stamps the
		// current server time as the close time that getOrdertimer falls back on.
		if (pObj.getNetClassName().compareTo("CTestObj") == 0)
		{
			m_pClassTestObj = (CTestObj)pObj;
			m_pClassTestObj.setEventCallback(this);
			m_bInitialized = true;
			m_bHasGetRank = false;
			m_dwLastCloseTime = 0;
			if (m_Rankingtimer != null) {											//定时器
				m_Rankingtimer.cancel();
				m_Rankingtimer = null;
			}
			if (m_pClassTestObj.getStatus() == 2) {									//设置为最后关闭时间
				m_dwLastCloseTime = MeetingMgr.getInstance().getServerTime2();
			}
			//可以答题？
			if (canTest()) {
				// The question start time marks a test run: 0 means none seen yet, a matching time
				// means the same test arrived again and returns without telling the view, and any
				// other time starts a new run.
				if (getCurTestTime() == 0)
					setCurTestTime(m_pClassTestObj.m_Question.m_dwStartTime);
				else {
					if (m_pClassTestObj.m_Question.m_dwStartTime == getCurTestTime()) {		//已经在考试相同问题
						return;
					} else																	//新考试
						setCurTestTime(m_pClassTestObj.m_Question.m_dwStartTime);
				}
			}

			// Also reached when canTest is false, so the view can react to a closed or already
			// answered test.
			if (m_pVC != null) {
				m_pVC.onCheckStartTest();
			}
		}
	}

	@Override
	public void onNObjPublished(NetObject pObj) {
	}
	@Override
	public void onNObjDroped(String strObjID, int dwUserID) {
		if (m_NetObjService != null)
		{
			NetObject pObj = m_NetObjService.getNetObj(strObjID);
			if (pObj.getNetClassName().compareTo("CTestObj") == 0)
			{
				m_pClassTestObj = null;
				if (m_Rankingtimer != null) {											//定时器
					m_Rankingtimer.cancel();
					m_Rankingtimer = null;
				}
				if (m_pVC != null) {
					m_pVC.onCheckStopTest();
				}
			}
		}
	}
	@Override
	public void onNObjRecvRes(boolean bType, String strObjOrType, int nError) {
		// A failed request for "CCTestObj" still marks the manager initialized without an object,
		// so canTest stays false until an object is received.
		if (bType && nError != 0 && strObjOrType.compareTo("CCTestObj") == 0)
		{
			m_pClassTestObj = null;
			m_bInitialized = true;
			if (m_Rankingtimer != null) {											//定时器
				m_Rankingtimer.cancel();
				m_Rankingtimer = null;
			}
			if (m_pVC != null)
				m_pVC.onCheckStopTest();
		}
	}
	@Override
	public void onNObjRecvList(boolean bType,
			String strObjOrType,
			List<NetObjInfo> arrObjList) {

	}
	@Override
	public void onNObjFunCall(byte[] content) {
	}
	@Override
	public void onNObjTokenStatus(byte bTokenType, int dwResult, int dwTokenUserID) {
	}
	
	/////////////////////////////////////////////
	
	
   @Override
	public  void onCTestSetStatus(byte bStatus) {
		// Every status change clears the close time; only status 2 stamps it with the current
		// server time and tells the view.
		m_dwLastCloseTime = 0;
		if (bStatus == 2) {		// 主要用于设置关闭时间值
			m_dwLastCloseTime = MeetingMgr.getInstance().getServerTime2();

			if (m_pVC != null) {
				m_pVC.onCheckStopTest2();
			}
		}
	}
   @Override
	public  void onCTestClean() {
	}
   @Override
	public  void onCTestCleanAns() {
	}
   @Override
	public  void onCTestAddUserAnswer(CUserAnswer answer) {
	}
   @Override
	public  void onCTestAddQuestion() {
	}
	
	///////////////////////////////////////////////
	
	public void myInit()
	{
		m_bInitialized = false;				// 是否初始化(连接后获取的对象是否为 null 都要创建该对象)
		// The service is dropped as well, so startInital must run again before onLoginOK can fetch
		// the object.
		m_NetObjService = null;
		m_pClassTestObj = null;
		m_testTimes = 0;
		m_dwLastInitialTickcount = 0; 							// 重置该值，有助于再次从服务器请求得到对象
		m_Rankingtimer = null;
		m_bHasGetRank = false;
		m_bGetOrdertimers = 0;
		TOTAL_GETTESTRESULT = 3;
		m_dwStartTestTime = 0;
	}
	public void startInital(INetObjClient netObjService)
	{
		VPLog.log("startInital");
		
		// A null service keeps the previous one and its callback in place.
		if (netObjService != null) {
			m_NetObjService = netObjService;
			m_NetObjService.setCallback(this);
		}
	}
	
	
	public void onLoginOK() {
		VPLog.log("onLoginOK");
		// Calls within 1000 ms of the last accepted one are ignored, e.g. two calls 400 ms apart
		// fetch once; myInit resets the stamp to 0 so the next call passes.
		if (System.currentTimeMillis() - m_dwLastInitialTickcount > 1000) {
			m_dwLastInitialTickcount = System.currentTimeMillis();
			
			// 学生端，主动从服务器获取课堂练习对象
			if (iMeetingApp.getInstance().isIMeetingMode() && UserMgr.getInstance().isManagerOrAssister() == false)
			{
				if (m_NetObjService != null)
					m_NetObjService.getObjsFromNet("CCTestObj", true);
			}
		}
	}
	
	public void leaveMeeting()
	{
		// The timer is cancelled and the view is told to leave before myInit clears the
		// references.
		if (m_Rankingtimer != null) {					//定时器
			m_Rankingtimer.cancel();
			m_Rankingtimer = null;
		}
		if (m_pVC != null) {
			m_pVC.leaveMeeting();
			m_pVC = null;
		}
		myInit();
	}
	
	public static CTestMgr getInstance()
	{
		return _instance;
	}

	
	
	public boolean hasMyAnswer()
	{
		if (m_pClassTestObj == null)
			return false;
		return (m_pClassTestObj.getUserAnswer(MeetingMgr.myWebUserID()) != null);
	}
	
	public boolean canTest()
	{
		
		boolean bHasStartExam = false;
		// Needs an object, initialization and status 1 (status 2 is excluded first); an end time
		// of 0 means there is no deadline.
		if (m_pClassTestObj != null && m_pClassTestObj.getStatus() != 2 && m_bInitialized) {
			if (m_pClassTestObj.getStatus() == 1) {				// 进行中
				if (m_pClassTestObj.m_Question.m_dwEndTime == 0 || MeetingMgr.getInstance().getServerTime2() <= m_pClassTestObj.m_Question.m_dwEndTime )
				{	
					CUserAnswer pAnswer = m_pClassTestObj.getUserAnswer(MeetingMgr.myWebUserID());
					
					if (pAnswer == null)
						bHasStartExam = true;
					else		// 有答案了
					{
						// An answer whose item count differs from the question count still allows
						// testing, e.g. 3 answers to 5 questions.
						if (pAnswer.m_ItemList.size() != m_pClassTestObj.m_Question.m_ItemList.size())
							bHasStartExam = true;
					}
				}
			}
		}
		
		return bHasStartExam;
	}
	
	@Override
	public void onNObjRecvImg(String strImgID, boolean bOK) {
	}
	public void submitAnswer(CUserAnswer myAnswer, boolean bByClick)
	{
		if (myAnswer != null) {
			// 点击才有这些限制。非点击提交时直接覆盖本地答案
			if (bByClick && !canTest()) {
				iMeetingApp.getInstance().showAppTips("抱歉，您已答题或主讲已关闭课堂练习，不能进行课堂练习答题！");
			} else {
				//设置webuserid
				UserMgr.UserInfoData userInfo = UserMgr.getInstance().getUserDataByID(MeetingMgr.myUserID());
				// The local user's ids, nickname and server time are filled in just before the
				// answer is added to the shared object.
				myAnswer.m_WebUserID = userInfo.m_ullWebUserID;
				myAnswer.m_wsNickName = userInfo.m_NickName;
				myAnswer.m_dwAnswerTime = MeetingMgr.getInstance().getServerTime2();

				//添加答案到服务器
				m_pClassTestObj.addUserAnswer(myAnswer, true, 0);
			}
		}
	}
	public void getOrdertimer(int  nEndMode)
	{
		final Timer timer;
		if (m_Rankingtimer != null) {											//定时器
			m_Rankingtimer.cancel();
			m_Rankingtimer = null;
		}
		// Calls getQuestion without a null check, so m_pClassTestObj must already be set.
		CCQuestion pQuestions = m_pClassTestObj.getQuestion();		
		if (pQuestions != null)
		{
			//设置定时器到达时间
			int endtime;
			// Mode 1 waits 7 server-time units past the earlier of the end time and now, e.g. end
			// 1000 at now 990 gives 997, or past the close time when there is no end time; other
			// modes poll at once.
			if(nEndMode == 1)
			{
				if (pQuestions.m_dwEndTime > 0)
					endtime = Math.min(pQuestions.m_dwEndTime + 7, MeetingMgr.getInstance().getServerTime2() + 7);
				else
					endtime = m_dwLastCloseTime + 7;
			}else
			{
				endtime = MeetingMgr.getInstance().getServerTime2();
			}

			//启动获取排序结果定时器
			m_bGetOrdertimers = 0;
			final int endtime1 = endtime;
			// The TimerTask runs on the Timer's thread, so it only posts message 111, and the
			// Handler, bound to the caller's Looper, does the work.
			timer = new Timer();
			m_Rankingtimer = timer;
			final Handler myHandler =  new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {

						case 111:
							// A tick acts only after endtime1 and once isFinish holds; before that
							// nothing happens and the counter does not advance.
							if (MeetingMgr.getInstance().getServerTime2() > endtime1 && CTestMgr.getInstance().isFinish()) {
								// Up to TOTAL_GETTESTRESULT requests are sent; the next qualifying
								// tick, or any tick after a result arrived, cancels the timer.
								if (m_bHasGetRank == false && m_bGetOrdertimers < TOTAL_GETTESTRESULT) {

									//获取服务器的最终结果
									ClassTestGetTestResultPDU GetResultPdu = new ClassTestGetTestResultPDU();
									GetResultPdu.ullWebUserID = (MeetingMgr.myWebUserID());
									MeetingMgr.getInstance().m_Room.sendPDU2(GetResultPdu);
								}
								else
								{
									if (m_Rankingtimer != null) {
										m_Rankingtimer.cancel();
										m_Rankingtimer = null;
									}
								}
								m_bGetOrdertimers = m_bGetOrdertimers + 1;
							}
							break;
					}
				}
			};
			TimerTask task = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 111;
					myHandler.sendMessage(message);
				}
			};
			
			// The first tick runs at once, then one every 2000 ms.
			timer.schedule(task, 0, 2000);
		}
	}

	public int getCurTestTime()
	{
		return m_dwStartTestTime;
	}
	
	void setCurTestTime(int iTime) {
		m_dwStartTestTime = iTime;
	}
	public boolean isFinish()
	{
		// With no object the test counts as finished; otherwise status 2 or a passed, non-zero end
		// time ends it.
		if (m_pClassTestObj != null)
		{
			CCQuestion pQuestions = m_pClassTestObj.getQuestion();
			int endtime = 0;
			if (pQuestions != null)
				endtime = pQuestions.m_dwEndTime;

			if (m_pClassTestObj.getStatus() == 2 || (endtime > 0 && MeetingMgr.getInstance().getServerTime2() > endtime)) {
				return true;
			}
			return false;
		}
		
		return true;
	}
}
