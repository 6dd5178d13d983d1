/*
 * Runs one client's side of an in-meeting quick test. The public begin, end, answer and subscribe
 * calls build PDUs and send them through the meeting room. A Handler registered on the room sink
 * receives create/close, result-distribution and vote-device PDUs and turns them into
 * view-controller callbacks and activity messages with what codes 2, 3 and 4. Result PDUs map
 * answer bitmasks to per-user counts, and calcResultVector folds these into option lists for
 * single choice, multiple choice and true/false. The question type and option count recorded by
 * beginTest drive both the placeholder lists built by clearChoseData and every later computation.
 * Results are stored in overall or subscribed lists depending on whether the PDU names a user.
 */
package pelbezo.exam;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.viewcontroller.QExamTeacherViewController;
import pelbezo.imeeting.viewcontroller.QExamViewController;
import pelbezo.imeeting.viewcontroller.UnderstandAnswerViewController;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.FastTestAnswerPDU;
import pelbezo.mtmgr.PDU.FastTestCreateClosePDU;
import pelbezo.mtmgr.PDU.FastTestNotifyResult;
import pelbezo.mtmgr.PDU.FastTestSubscribSomeOne;
import pelbezo.mtmgr.PDU.FastTestUserDistribution;
import pelbezo.mtmgr.PDU.FasttestVotedevInfo;

/**
 * A single instance is shared through getInstance. No member is synchronized, so the PDU handler
 * callbacks and the public calls read and write these fields without locking.
 */
public class FastTestMgr {
    //定义回调句柄
    public Handler m_ReceivePDUHandler = null;

    //定义状态
    public enum QuickTestStatus {
        QTS_NONE, //没有
        QTS_PREPARE,  //准备阶段
        QTS_TESTING, //考试阶段
        /**
         * endTest assigns this value. Any other status reaches m_emTestStatus only through
         * setStatus, and recvAnswer computes results only while the status is QTS_TESTING.
         */
        QTS_CLOSE, //关闭阶段
    }

    //定义考试的结果类型
    public enum ResultType {
        /**
         * getNum takes distribution.getUserNum() for this value.
         */
        RESULTTYPE_ALL, //全部
        /**
         * getNum counts only dwVoteDevUserNum.
         */
        RESULTTYPE_VOTEDEV,  //投票器结果
        /**
         * getNum counts only dwClientUserNum.
         */
        RESULTTYPE_CLIENT, //客户端结果
        /**
         * getNum falls back to getUserNum, and getResult returns the subscribed lists instead of
         * the overall ones.
         */
        RESULTTYPE_OTHER, //根据用户选择
    }

    //定义试题的类型
    public static final int QTT_NONE = 0; //未设置
    public static final int QTT_SINGLE_CHOISE = 1; //单选
    public static final int QTT_MULTIPLE_CHOISE = 2; //多选
    public static final int QTT_TRUE_OR_FALSE = 3; //判断题
    /**
     * No result lists exist for this type, so getResult and getSubscribeResult return null for it.
     * onFastTestCreateClose routes it to m_pUnderstandVC instead of m_pVC.
     */
    public static final int QTT_UNDERSTAND_OR_NOT  = 4; //是否理解

    //定义只用来保存考试结果的结构
    public static class TestResultItemInfo
    {
        /**
         * Holds the number of answers counted for this option under the current ResultType.
         */
        public int dwValue;
        /**
         * Every item built in this class sets this to 0.
         */
        public int Color;
        public String strName;
        /**
         * Every item in one list carries the same total, which is the sum over all answer keys.
         * With A=3, C=2 and no other answers, each item has dwTotal 5, so A is 3 of 5.
         */
        public int dwTotal;
        public TestResultItemInfo(){}
        /**
         * Copies fields one by one. clearChoseData uses this so that the subscribed placeholder
         * lists hold their own item objects, separate from the overall lists.
         */
        public TestResultItemInfo(TestResultItemInfo src)
        {
            dwValue = src.dwValue;
            Color = src.Color;
            strName = src.strName;
            dwTotal = src.dwTotal;
        }
    };

    //定义单例
    private static FastTestMgr _instance = new FastTestMgr();
    /**
     * The instance is created eagerly, so the constructor's one-to-one check sees GlobalSetting as
     * it is when this class is first initialized.
     */
    public static FastTestMgr getInstance() { return _instance; }

    /**
     * Receives what 2 after every result PDU, what 3 with the vote-device id list as obj, and what
     * 4 after each create/close PDU and each local close.
     */
    private Handler m_activityHandle = null;

    //定义是否处于考试阶段
    private boolean m_bTesting = false;

    /**
     * m_pVC gets start and end callbacks for single, multiple and true/false tests, and
     * m_pUnderstandVC gets them for QTT_UNDERSTAND_OR_NOT. Either may be null, and each use checks
     * for that.
     */
    QExamViewController m_pVC = null;
    UnderstandAnswerViewController m_pUnderstandVC = null;
    /**
     * Passing null detaches the controller, and later callbacks are then skipped.
     */
    public void setVC(QExamViewController vc) {
        m_pVC = vc;
    }
    public void setUnderstandVC(UnderstandAnswerViewController vc) {
        m_pUnderstandVC = vc;
    }

    //定义考试类型
    public  int m_emCurrentType = QTT_SINGLE_CHOISE;

    //定义单选题支持的选项
    public int m_singleChoiseNum = 4; //默认只开放四个选项

    //定义多选题支持的选项
    public int m_mulChoiseNum = 4; //默认只开放四个选项

    //最近一次发送数目
    private int m_iOption = 4;

    //上次打印log时间
    private int m_uLastRecvLogoutTime = 0;

    //记录订阅ID
    private long m_subscribeWebUserID = 0;

    //是否有投票器结果
    private boolean m_bHaveVoteDeviceResult = false;
    //最终考试统计结果,此处的序列号就是ABCXXX这样的顺序
    private List<TestResultItemInfo> m_testResultVector_SingleChoise = new ArrayList<>();
    /**
     * calcTestResult replaces these lists wholesale. getResult hands out the live reference, not a
     * copy.
     */
    private List<TestResultItemInfo> m_testResultVector_MultipleChoise = new ArrayList<>();
    private List<TestResultItemInfo> m_testResultVector_TrueOrFlase = new ArrayList<>();

    /**
     * Entry i being selected sets bit i of the mask built by getOtherCombinations. Only the first
     * m_iOption entries are read, and clearChoseData empties the list.
     */
    public List<QExamTeacherViewController.SelBtn> m_CombinBtnSelect = new ArrayList<>();

    //订阅的考试统计结果
    private List<TestResultItemInfo> m_subscribeVector_SingleChoise = new ArrayList<>();
    /**
     * These lists are filled only from result PDUs that carry a non-zero web user id.
     */
    private List<TestResultItemInfo> m_subscribeVector_MultipleChoise = new ArrayList<>();
    private List<TestResultItemInfo> m_subscribeVector_TrueOrFlase = new ArrayList<>();

    //记录上次的结果
    private Map<Byte, FastTestUserDistribution> m_lastResultMap = null;

    /**
     * Starts at QTS_NONE, so result PDUs are ignored until something calls setStatus(QTS_TESTING).
     */
    private QuickTestStatus m_emTestStatus = QuickTestStatus.QTS_NONE;
    /**
     * Stays null until setResultType is called. getNum's final else then counts getUserNum, the
     * same as RESULTTYPE_ALL.
     */
    private ResultType m_resultType;

    /**
     * In one-to-one mode no handler is registered, and no PDU from the room reaches this manager.
     */
    public FastTestMgr() {
        if(! GlobalSetting.getInstance().isOneToOneMode())
        {
            //需要接收PDU
            registerPDUReceiver();
        }
    }

    /**
     * Clears the testing flag and resets the results and defaults. The PDU registration and the
     * attached controllers are left in place.
     */
    public  void myInit()
    {
        m_bTesting = false;
        clearData();
    }

    //开始
    public void startInital()
    {
        // Only writes a log line; no state changes.
        VPLog.log("startInital");
    }

    //收到离开指令
    public void leaveMeeting()
    {
        // Leaving a meeting resets local state only; no close PDU is sent.
        myInit();
    }

    private  void registerPDUReceiver() {
        // Handler() binds to the Looper of the creating thread, so the three PDU kinds are
        // delivered on that thread. Any other what value is ignored.
        m_ReceivePDUHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The room sink is expected to pass the raw PDU as a ByteBuffer in obj; each
                // branch decodes it with the matching PDU class.
                ByteBuffer Received = (ByteBuffer)msg.obj;
                switch (msg.what) {
                    case CMD_PDU_Value.CMD_FASTTEST_NOTIFY_RESULT: //考试结果
                        recvAnswer(Received);
                        break;
                    case CMD_PDU_Value.CMD_FASTTEST_CREATE_CLOSE: //创建/关闭考试
                        onFastTestCreateClose(Received);
                        break;
                    case CMD_PDU_Value.CMD_FASTTEST_VOTEDEV_INFO: //投票器信息
                        recvVotedevInfo(Received);
                        break;
                }
            }
        };
        // One handler serves all three commands, and the switch in handleMessage separates them by
        // msg.what.
        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_FASTTEST_CREATE_CLOSE, m_ReceivePDUHandler);
        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_FASTTEST_NOTIFY_RESULT, m_ReceivePDUHandler);
        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_FASTTEST_VOTEDEV_INFO, m_ReceivePDUHandler);
    }
    //开始考试
    public void beginTest(int type, int options)
    {

        // Stored results and selections are reset once the new type and option count are
        // recorded.

        //类型要与发送的一致
        //设置一开始的类型
        m_emCurrentType = type;
        // m_iOption must be set before clearChoseData, because that method reads it to decide how
        // many single-choice placeholders to build. For example, options=6 gives A through F.
        m_iOption = options;
        // Only single and multiple choice keep a separate per-type option count. True/false and
        // understand tests change only m_iOption.
        if(m_emCurrentType == QTT_SINGLE_CHOISE)
            m_singleChoiseNum = options;
        else if(m_emCurrentType == QTT_MULTIPLE_CHOISE)
            m_mulChoiseNum = options;
        // Discards results, subscription state and selections from any previous test before the
        // create PDU goes out.
        clearChoseData();

        FastTestCreateClosePDU pduBegin = new FastTestCreateClosePDU();
        // The PDU carries this client's own web user id, looked up from its meeting user id.
        UserMgr.UserInfoData userInfo = UserMgr.getInstance().getUserDataByID(MeetingMgr.myUserID());
        pduBegin.ullWebUserID = userInfo.m_ullWebUserID;
        // A non-zero type marks a start, which is how onFastTestCreateClose tells begin from end.
        pduBegin.setTypeAndOption(type, options);
        // bClientAnswer 0 is the only value onFastTestCreateClose treats as a start.
        pduBegin.bClientAnswer = 0;
        // Neither m_bTesting nor the status is set here; the start branch of onFastTestCreateClose
        // sets m_bTesting.
        MeetingMgr.getInstance().m_Room.sendPDU2(pduBegin);
        MeetingMgr.getInstance().addVPActionData("vpqts", 0);
        VPLog.logI("Type=%d, options=%d", type, options);
    }

    //结束考试
    public void endTest()
    {
        // Clears results before the close PDU, so getResult returns only the empty placeholders
        // afterwards.
        clearChoseData();
        setStatus(QuickTestStatus.QTS_CLOSE);
        FastTestCreateClosePDU pduEnd = new FastTestCreateClosePDU();
        UserMgr.UserInfoData userInfo = UserMgr.getInstance().getUserDataByID(MeetingMgr.myUserID());
        pduEnd.ullWebUserID = userInfo.m_ullWebUserID;
        // Type 0 is the value onFastTestCreateClose treats as end. m_bTesting is not cleared here
        // but by that handler or by closeTestLocal.
        pduEnd.setTypeAndOption(0, 0);
        MeetingMgr.getInstance().m_Room.sendPDU2(pduEnd);
        VPLog.logI("Done");
    }

    //关闭考试
    public  void closeTestLocal()
    {
        // Ends the test on this side only. Unlike onEndTest, it notifies both controllers and the
        // activity whether or not m_pVC is set.
        m_bTesting = false;

        if(null != m_pVC)
        {
            m_pVC.onFinishEndTest();
        }
        if(null != m_pUnderstandVC) {
            m_pUnderstandVC.onEndTest();
        }
        if(null != m_activityHandle)
        {
            // what 4 is the same code sent after each create/close PDU.
            Message msg = m_activityHandle.obtainMessage(4);
            m_activityHandle.sendMessage(msg);
        }
        VPLog.logI("Done");
    }

    //关闭考试
    public void onEndTest()
    {
        // Does nothing at all, not even clear m_bTesting, when no m_pVC is attached. The
        // understand controller is not notified here.
        if(null != m_pVC)
        {
            m_bTesting = false;
            m_pVC.onFinishEndTest();
            if(m_activityHandle != null)
            {
                Message msg = m_activityHandle.obtainMessage(4);
                m_activityHandle.sendMessage(msg);
            }
        }
    }

    //设置考试状态
    public void setStatus(QuickTestStatus status)
    {
        // Only the QTS_TESTING value changes behaviour in this class: it lets recvAnswer compute
        // results.
        m_emTestStatus = status;
    }

    //定义结果类型
    public void setResultType(ResultType  resultType) { m_resultType = resultType; }

    public ResultType getResultType() { return  m_resultType; }

    //获取订阅用户ID
    public long getSubscribeWebUserID()  {
        // Holds the last non-zero user id seen in a result PDU, or 0 after clearChoseData.
        return m_subscribeWebUserID;
    }

    //设置界面的回调
    public void setActivityHandler(Handler activityHandle) {
        m_activityHandle = activityHandle;
    }

    public QuickTestStatus  getTestStatus() {
        return m_emTestStatus;
    }


    //定义接受的消息
    private void onFastTestCreateClose(ByteBuffer Received)
    {
        // A single PDU type serves both create and close; the type field decides which.
        FastTestCreateClosePDU pdu = new FastTestCreateClosePDU();
        pdu.decode(Received);

        int nType = pdu.getType();
        // Type 0 ends the test, whatever bClientAnswer holds.
        if( nType == 0) //0表示结束
        {
            m_bTesting = false;

            if(null != m_pVC)
            {
                m_pVC.onFinishEndTest();
            }

            if(null != m_pUnderstandVC) {
                m_pUnderstandVC.onEndTest();
            }
        }
        else if(nType != 0 && pdu.bClientAnswer == 0) //开始
        {
            // The type and option count go to the view but are not stored here. calcResultVector
            // keeps using m_emCurrentType and m_iOption from beginTest or the defaults.
            m_bTesting = true;

            // Type 4 takes the second branch, and any other non-zero type only sets m_bTesting.
            if(nType == QTT_SINGLE_CHOISE || nType == QTT_MULTIPLE_CHOISE || nType == QTT_TRUE_OR_FALSE) {
                //回调给UI
                if(null != m_pVC)
                {
                    // Passes the decoded type and option count to the view controller.
                    m_pVC.onFinishStartTest(pdu.getType(), pdu.getOptions());
                }
            } else if(nType == QTT_UNDERSTAND_OR_NOT) {
                if(null != m_pUnderstandVC)
                    m_pUnderstandVC.onStartTest();
            }

        }
        // Sent after every create/close PDU, including a non-zero type whose bClientAnswer is not
        // 0, for which neither branch above ran.
        if(m_activityHandle != null)
        {
            Message msg = m_activityHandle.obtainMessage(4);
            m_activityHandle.sendMessage(msg);
        }
    }

     //提交考试
    public  void submitTest(int m_iAns)
    {
        // Sends one answer from this client, stamped with its own web user id.
        FastTestAnswerPDU pdu = new FastTestAnswerPDU();
        UserMgr.UserInfoData userInfo = UserMgr.getInstance().getUserDataByID(MeetingMgr.myUserID());
        pdu.ullWebUserID = userInfo.m_ullWebUserID;
        // The cast keeps only the low eight bits of the answer, so 0x105 is sent as 0x05.
        pdu.bAnswer = (byte)m_iAns;
        MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
        MeetingMgr.getInstance().addVPActionData("vpqtsr", 0);
    }

    //处理考试结果
    private void recvAnswer(ByteBuffer Received)
    {
        FastTestNotifyResult pdu = new FastTestNotifyResult();
        pdu.decode(Received);
        // Result PDUs that arrive in any status other than QTS_TESTING are decoded and dropped,
        // but the UI is still told below.
        switch (m_emTestStatus) {
            case QTS_TESTING:
                calcTestResult(pdu.bType, pdu.ullWebUserID, pdu.ResultMap);
                break;
            default:
                //notify错误, 未收到create
                break;
        }

        //通知界面
        if(m_activityHandle != null)
        {
            // what 2 is sent even when the result was dropped, so the activity cannot tell from
            // this message whether lists changed.
            Message msg = m_activityHandle.obtainMessage(2);
            m_activityHandle.sendMessage(msg);
        }


        //记录日志
        if(VPUtils.getTickCount() - m_uLastRecvLogoutTime >= 10 * 1000) {
            //记录时间
            m_uLastRecvLogoutTime = VPUtils.getTickCount();
            // The if above limits this log to at most once per 10 * 1000 VPUtils.getTickCount
            // units; m_uLastRecvLogoutTime keeps the time of the last log.
            VPLog.logI("type=%d", pdu.bType);
        }
    }

    //接收投票器信息
    private void recvVotedevInfo(ByteBuffer Received)
    {
        // The decoded id list is passed on as is; nothing is stored in this manager.
        FasttestVotedevInfo pdu = new FasttestVotedevInfo();
        pdu.decode(Received);
        List<Long> InfoVector = pdu.InfoVector;

        if(m_activityHandle != null)
        {
            // The list reference itself becomes obj of what 3.
            Message msg = m_activityHandle.obtainMessage(3, InfoVector);
            m_activityHandle.sendMessage(msg);
        }

        VPLog.logI("InfoVector size is %d.", InfoVector.size());
    }

    //发送订阅
    public void subscribeResult(boolean  bAction, long ullWebUserID)
    {
        FastTestSubscribSomeOne pduSubscrib = new FastTestSubscribSomeOne();
        // true is sent as action 1 and false as action 2.
        if(bAction)
            pduSubscrib.bAction = 1;
        else
            pduSubscrib.bAction = 2;

        UserMgr.UserInfoData userInfo = UserMgr.getInstance().getUserDataByID(MeetingMgr.myUserID());
        pduSubscrib.ullRequestWebUserID = userInfo.m_ullWebUserID;
        pduSubscrib.ullSubscribWebUserID = ullWebUserID;
        MeetingMgr.getInstance().m_Room.sendPDU2(pduSubscrib);

        VPLog.logI("bAction=%b, ullWebUserID=%d", bAction, ullWebUserID);
    }

    //判断是否获得到数据
    public boolean isHaveVoteDeviceResult()
    {
        return  m_bHaveVoteDeviceResult;
    }

//只有远程教育模式且为管理员才能创建考试
    public boolean canBeginTest()
    {
        // Both conditions must hold: remote-education mode and the local user being a manager.
        if(GlobalSetting.getInstance().isRemoteEducationMode() && UserMgr.getInstance().isManager() == true)
        {
            return true;
        }

        return false;
    }

    //返回类型结果
    public    List<TestResultItemInfo>  getResult(int emType)
    {
        List<TestResultItemInfo> resultVector = null;

        //来自订阅
        if(m_resultType == ResultType.RESULTTYPE_OTHER)
        {
            // With RESULTTYPE_OTHER the subscribed lists are returned whatever the stored overall
            // results are.
            resultVector = getSubscribeResult(emType);
            return resultVector;
        }

        // Returns null for QTT_NONE, QTT_UNDERSTAND_OR_NOT or any unknown type, so callers must
        // check for null.
        if(emType == QTT_SINGLE_CHOISE)
        {
            resultVector = m_testResultVector_SingleChoise;
        }
        else if(emType == QTT_MULTIPLE_CHOISE)
        {
            resultVector = m_testResultVector_MultipleChoise;
        }
        else if(emType == QTT_TRUE_OR_FALSE)
        {
            resultVector = m_testResultVector_TrueOrFlase;
        }

        return resultVector;
    }

    //返回订阅类型结果
    public List<TestResultItemInfo> getSubscribeResult(int emType)
    {
        // Follows the same mapping as getResult, again with null for any other type.
        List<TestResultItemInfo> resultVector = null;
        if(emType == QTT_SINGLE_CHOISE)
        {
            resultVector = m_subscribeVector_SingleChoise;
        }
        else if(emType == QTT_MULTIPLE_CHOISE)
        {
            resultVector = m_subscribeVector_MultipleChoise;
        }
        else if(emType == QTT_TRUE_OR_FALSE)
        {
            resultVector = m_subscribeVector_TrueOrFlase;
        }

        return  resultVector;
    }

    //判断是否处于考试阶段
    public boolean isTesting()
    {
        return  m_bTesting;
    }

    //清空数据
    private void clearData()
    {
        //清除选择的数据
        clearChoseData();
        // Besides the reset in clearChoseData, this restores the default type and the counts of 4.
        m_emCurrentType = QTT_SINGLE_CHOISE;
        m_singleChoiseNum = 4;
        m_mulChoiseNum = 4;
        m_iOption = 4;
    }

    //清除选择
    public void clearChoseData()
    {
        // The vote-device flag, the subscribed user and the stored map are reset together.
        // refreshCombinResult therefore does nothing until a new result PDU stores a map again.
        m_bHaveVoteDeviceResult = false;
        m_subscribeWebUserID = 0;
        m_lastResultMap = null;


        // The option count is read once here, and the placeholder lists built below depend on it.
        int options = m_iOption;
        // Once this list is empty, getOtherCombinations returns 0 until the UI fills it again.
        m_CombinBtnSelect.clear();

        //切换时清空vector,初始化数据
        m_testResultVector_SingleChoise.clear();
        m_testResultVector_MultipleChoise.clear();
        m_testResultVector_TrueOrFlase.clear();

        m_subscribeVector_SingleChoise.clear();
        m_subscribeVector_MultipleChoise.clear();
        m_subscribeVector_TrueOrFlase.clear();

        // Zero-count placeholders let the UI show an empty chart before any result arrives. Each
        // subscribed item is a copy, so the two sets share no item objects.
        TestResultItemInfo TestResult = new TestResultItemInfo();
        TestResult.dwTotal = 0;
        TestResult.Color = 0;
        TestResult.dwValue = 0;
        TestResult.strName = "A";
        m_testResultVector_SingleChoise.add(TestResult);
        TestResultItemInfo subTestResult = new TestResultItemInfo(TestResult);
        m_subscribeVector_SingleChoise.add(subTestResult);

        TestResult = new TestResultItemInfo();
        TestResult.dwTotal = 0;
        TestResult.Color = 0;
        TestResult.dwValue = 0;
        TestResult.strName = "B";
        m_testResultVector_SingleChoise.add(TestResult);
        subTestResult = new TestResultItemInfo(TestResult);
        m_subscribeVector_SingleChoise.add(subTestResult);

        TestResult = new TestResultItemInfo();
        TestResult.dwTotal = 0;
        TestResult.Color = 0;
        TestResult.dwValue = 0;
        TestResult.strName = "C";
        m_testResultVector_SingleChoise.add(TestResult);
        subTestResult = new TestResultItemInfo(TestResult);
        m_subscribeVector_SingleChoise.add(subTestResult);

        TestResult = new TestResultItemInfo();
        TestResult.dwTotal = 0;
        TestResult.Color = 0;
        TestResult.dwValue = 0;
        TestResult.strName = "D";
        m_testResultVector_SingleChoise.add(TestResult);
        subTestResult = new TestResultItemInfo(TestResult);
        m_subscribeVector_SingleChoise.add(subTestResult);

        // A to D always exist, and E, F and G are added only for option counts of at least 5, 6
        // and 7. The same rule applies in calcResultVector.
        if(options >=5)
        {
            TestResult = new TestResultItemInfo();
            TestResult.dwTotal = 0;
            TestResult.Color = 0;
            TestResult.dwValue = 0;
            TestResult.strName = "E";
            m_testResultVector_SingleChoise.add(TestResult);
            subTestResult = new TestResultItemInfo(TestResult);
            m_subscribeVector_SingleChoise.add(subTestResult);
        }

        if(options >=6)
        {
            TestResult = new TestResultItemInfo();
            TestResult.dwTotal = 0;
            TestResult.Color = 0;
            TestResult.dwValue = 0;
            TestResult.strName = "F";
            m_testResultVector_SingleChoise.add(TestResult);
            subTestResult = new TestResultItemInfo(TestResult);
            m_subscribeVector_SingleChoise.add(subTestResult);
        }

        if(options >=7)
        {
            TestResult = new TestResultItemInfo();
            TestResult.dwTotal = 0;
            TestResult.Color = 0;
            TestResult.dwValue = 0;
            TestResult.strName = "G";
            m_testResultVector_SingleChoise.add(TestResult);
            subTestResult = new TestResultItemInfo(TestResult);
            m_subscribeVector_SingleChoise.add(subTestResult);
        }

        // Five blank entries match calcResultVector's layout of four ranked combinations plus one
        // "other" entry, and the size == 5 check in refreshCombinResult.
        TestResult = new TestResultItemInfo();
        TestResult.dwTotal = 0;
        TestResult.Color = 0;
        TestResult.dwValue = 0;
        TestResult.strName = "";
        m_testResultVector_MultipleChoise.add(TestResult);
        subTestResult = new TestResultItemInfo(TestResult);
        m_subscribeVector_MultipleChoise.add(subTestResult);

        TestResult = new TestResultItemInfo();
        TestResult.dwTotal = 0;
        TestResult.Color = 0;
        TestResult.dwValue = 0;
        TestResult.strName = "";
        m_testResultVector_MultipleChoise.add(TestResult);
        subTestResult = new TestResultItemInfo(TestResult);
        m_subscribeVector_MultipleChoise.add(subTestResult);

        TestResult = new TestResultItemInfo();
        TestResult.dwTotal = 0;
        TestResult.Color = 0;
        TestResult.dwValue = 0;
        TestResult.strName = "";
        m_testResultVector_MultipleChoise.add(TestResult);
        subTestResult = new TestResultItemInfo(TestResult);
        m_subscribeVector_MultipleChoise.add(subTestResult);

        TestResult = new TestResultItemInfo();
        TestResult.dwTotal = 0;
        TestResult.Color = 0;
        TestResult.dwValue = 0;
        TestResult.strName = "";
        m_testResultVector_MultipleChoise.add(TestResult);
        subTestResult = new TestResultItemInfo(TestResult);
        m_subscribeVector_MultipleChoise.add(subTestResult);

        TestResult = new TestResultItemInfo();
        TestResult.dwTotal = 0;
        TestResult.Color = 0;
        TestResult.dwValue = 0;
        TestResult.strName = "";
        m_testResultVector_MultipleChoise.add(TestResult);
        subTestResult = new TestResultItemInfo(TestResult);
        m_subscribeVector_MultipleChoise.add(subTestResult);


        // True/false always has exactly two entries, in the same order calcResultVector uses.
        TestResult = new TestResultItemInfo();
        TestResult.dwTotal = 0;
        TestResult.Color = 0;
        TestResult.dwValue = 0;
        TestResult.strName = "对";
        m_testResultVector_TrueOrFlase.add(TestResult);
        subTestResult = new TestResultItemInfo(TestResult);
        m_subscribeVector_TrueOrFlase.add(subTestResult);

        TestResult = new TestResultItemInfo();
        TestResult.dwTotal = 0;
        TestResult.Color = 0;
        TestResult.dwValue = 0;
        TestResult.strName = "错";
        m_testResultVector_TrueOrFlase.add(TestResult);
        subTestResult = new TestResultItemInfo(TestResult);
        m_subscribeVector_TrueOrFlase.add(subTestResult);
    }

    /**
     * The iType argument is not read; m_emCurrentType alone picks the list. A non-zero user id
     * also becomes the current subscription.
     */
    private void calcTestResult(byte iType, long ullWebUserID, Map<Byte, FastTestUserDistribution> ResultMap)
    {
        int emType = QTT_NONE;
        emType = m_emCurrentType;
        if(ullWebUserID != 0)
            m_subscribeWebUserID = ullWebUserID;

        // A zero user id means the overall result; any other id sends the result into the
        // subscribed lists.
        if(ullWebUserID == 0)
        {
            // The old list is cleared before being replaced, so a reference earlier returned by
            // getResult is now empty rather than stale.
            if(emType == QTT_SINGLE_CHOISE)
            {
                //清空成员变量
                m_testResultVector_SingleChoise.clear();
                //创建新容器
                m_testResultVector_SingleChoise = calcResultVector(ResultMap);
            }
            else if(emType == QTT_MULTIPLE_CHOISE)
            {
                //清空 成员变量
                m_testResultVector_MultipleChoise.clear();
                //创建
                m_testResultVector_MultipleChoise = calcResultVector(ResultMap);
            }
            else if(emType == QTT_TRUE_OR_FALSE)
            {
                //清空，成员变量
                m_testResultVector_TrueOrFlase.clear();
                //创建新容器
                m_testResultVector_TrueOrFlase = calcResultVector(ResultMap);
            }
        }
        else
        {
            // These are the same three branches as the overall case, aimed at the subscribed
            // lists; a type with no list leaves both sets untouched.
            if(emType == QTT_SINGLE_CHOISE)
            {
                //清空容器
                m_subscribeVector_SingleChoise.clear();

                m_subscribeVector_SingleChoise = calcResultVector(ResultMap);
            }
            else if(emType == QTT_MULTIPLE_CHOISE)
            {
                //清空
                m_subscribeVector_MultipleChoise.clear();

                m_subscribeVector_MultipleChoise = calcResultVector(ResultMap);
            }
            else if(emType == QTT_TRUE_OR_FALSE)
            {
                //清空
                m_subscribeVector_TrueOrFlase.clear();

                m_subscribeVector_TrueOrFlase = calcResultVector(ResultMap);
            }
        }
    }

    /**
     * Folds a map from answer bitmask to distribution into display items for m_emCurrentType, with
     * counts chosen by getNum. Any other type returns an empty list.
     */
    private List<TestResultItemInfo> calcResultVector(Map<Byte, FastTestUserDistribution> ResultMap) {
        List<TestResultItemInfo> ResultVector = new ArrayList<TestResultItemInfo>();
        String strTemp = "";
        // The map is kept even when the type is not multiple choice; refreshCombinResult reads it
        // to recount the "other" combination.
        m_lastResultMap = ResultMap;
        int options = QTT_NONE;
        int emType = QTT_NONE;
        emType = m_emCurrentType;
        // m_iOption decides how many letters are shown and decoded, for example 5 gives A to E.
        options = m_iOption;

        if(emType == QTT_SINGLE_CHOISE)
        {
            int nTotalNumb = 0;
            int nANumb = 0;
            int nBNumb = 0;
            int nCNumb = 0;
            int nDNumb = 0;
            int nENumb = 0;
            int nFNumb = 0;
            int nGNumb = 0;

            // Each call recomputes the flag from this map alone: it is true when any entry has
            // dwVoteDevUserNum > 0, whatever m_resultType is.
            m_bHaveVoteDeviceResult = false;

            TestResultItemInfo TestResult;
            ResultVector.clear();


            // Each key is a bitmask where bit 0 is A, bit 1 is B and so on up to G.
            for(Map.Entry<Byte, FastTestUserDistribution> entry : ResultMap.entrySet())
            {
                final Byte bType =  entry.getKey();
                FastTestUserDistribution distribution = entry.getValue();

                //该ABCDEFG字段的投票器个数大于零
                if(distribution.dwVoteDevUserNum > 0)
                {
                    m_bHaveVoteDeviceResult = true;
                }
                //统计每个选项的人数
                if((bType & 0x0001) == 0x0001)
                {
                    // Because of the else-if chain, a key is credited to its lowest set bit only;
                    // key 0x05 (A and C) adds to A only. Every key still adds to the total.
                    nANumb += getNum(bType, ResultMap);
                }
                else if((bType & 0x0002) == 0x0002)
                {
                    nBNumb += getNum(bType, ResultMap);
                }
                else if((bType & 0x0004) == 0x0004)
                {
                    nCNumb += getNum(bType, ResultMap);
                }
                else if((bType & 0x0008) == 0x0008)
                {
                    nDNumb += getNum(bType, ResultMap);
                }
                else if((bType & 0x0010) == 0x0010)
                {
                    nENumb += getNum(bType, ResultMap);
                }
                else if((bType & 0x0020) == 0x0020)
                {
                    nFNumb += getNum(bType, ResultMap);
                }
                else if((bType & 0x0040) == 0x0040)
                {
                    nGNumb += getNum(bType, ResultMap);
                }

                //统计总人数
                nTotalNumb += getNum(bType, ResultMap);
            }

            // With keys {0x01:3, 0x04:2} under RESULTTYPE_ALL this gives A=3, B=0, C=2, D=0, and
            // dwTotal 5 on each item.
            TestResult = new TestResultItemInfo();
            TestResult.dwTotal = nTotalNumb;
            TestResult.Color = 0;
            TestResult.dwValue = nANumb;
            TestResult.strName = "A";
            ResultVector.add(TestResult);

            TestResult = new TestResultItemInfo();
            TestResult.dwTotal = nTotalNumb;
            TestResult.Color = 0;
            TestResult.dwValue = nBNumb;
            TestResult.strName = "B";
            ResultVector.add(TestResult);

            TestResult = new TestResultItemInfo();
            TestResult.dwTotal = nTotalNumb;
            TestResult.Color = 0;
            TestResult.dwValue = nCNumb;
            TestResult.strName = "C";
            ResultVector.add(TestResult);

            TestResult = new TestResultItemInfo();
            TestResult.dwTotal = nTotalNumb;
            TestResult.Color = 0;
            TestResult.dwValue = nDNumb;
            TestResult.strName = "D";
            ResultVector.add(TestResult);

            // Counts for E, F and G are gathered for any option count but shown only when options
            // reaches 5, 6 or 7.
            if(options >= 5)
            {
                TestResult = new TestResultItemInfo();
                TestResult.dwTotal = nTotalNumb;
                TestResult.Color = 0;
                TestResult.dwValue = nENumb;
                TestResult.strName = "E";
                ResultVector.add(TestResult);
            }

            if(options >= 6)
            {
                TestResult = new TestResultItemInfo();
                TestResult.dwTotal = nTotalNumb;
                TestResult.Color = 0;
                TestResult.dwValue = nFNumb;
                TestResult.strName = "F";
                ResultVector.add(TestResult);
            }

            if(options >= 7)
            {
                TestResult = new TestResultItemInfo();
                TestResult.dwTotal = nTotalNumb;
                TestResult.Color = 0;
                TestResult.dwValue = nGNumb;
                TestResult.strName = "G";
                ResultVector.add(TestResult);
            }
        }
        else if(emType == QTT_MULTIPLE_CHOISE)

        {
            // Multiple choice shows the four most-answered combinations by count, plus the count
            // for the combination selected in m_CombinBtnSelect.
            int nTotalNumb = 0;
            int nFirstNumb = 0;
            String strFirstOption = "";
            int nSecondNumb = 0;
            String strSecondOption = "";
            int nThirdNumb = 0;
            String strThirdOption = "";
            int nFourthNumb = 0;
            String strFourthOption = "";
            int nOtherNumb = 0;
            String  strOtherOption = "";


            m_bHaveVoteDeviceResult = false;

            TestResultItemInfo TestResult;
            //切换时清空vector,初始化数据
            ResultVector.clear();

            for(Map.Entry<Byte, FastTestUserDistribution> entry : ResultMap.entrySet())
            {
                final Byte bType =  entry.getKey();
                FastTestUserDistribution distribution = entry.getValue();
                if(distribution.dwVoteDevUserNum > 0)
                {
                    m_bHaveVoteDeviceResult = true;
                }

                // The count is read once here for ranking; the other and total sums below call
                // getNum again with the same key.
                int nNum = getNum(bType, ResultMap);
                strTemp = "";//用来获取bAnswer的选项
                String[] strOptions = {"A", "B", "C", "D", "E", "F", "G", "H"};

                // The label lists the letters of the set bits below options. With options 4, key
                // 0x0B gives "ABD".
                for(int j = 0; j < options; j++)
                {
                    if(((bType >> j) & 1) == 1)
                    {
                        strTemp += strOptions[j];
                    }
                }

                //按人数排出前四名
                if(nNum > nFirstNumb)
                {
                    // A strictly larger count shifts lower places down one slot. For counts AB=5,
                    // AC=8, BCD=3 in that order, the result is AC 8, AB 5, BCD 3 with the fourth
                    // place empty. A tie or a zero count never enters a place, so tie order
                    // depends on map iteration.
                    nFourthNumb = nThirdNumb;
                    strFourthOption = strThirdOption;
                    nThirdNumb = nSecondNumb;
                    strThirdOption = strSecondOption;
                    nSecondNumb = nFirstNumb;
                    strSecondOption = strFirstOption;
                    nFirstNumb = nNum;
                    strFirstOption = strTemp;
                }
                else if(nNum > nSecondNumb)
                {
                    nFourthNumb = nThirdNumb;
                    strFourthOption = strThirdOption;
                    nThirdNumb = nSecondNumb;
                    strThirdOption = strSecondOption;
                    nSecondNumb = nNum;
                    strSecondOption = strTemp;
                }
                else if(nNum > nThirdNumb)
                {
                    nFourthNumb = nThirdNumb;
                    strFourthOption = strThirdOption;
                    nThirdNumb = nNum;
                    strThirdOption = strTemp;
                }
                else if(nNum > nFourthNumb)
                {
                    nFourthNumb = nNum;
                    strFourthOption = strTemp;
                }

                // Only the key exactly equal to the selected mask counts as "other", and that key
                // may also appear among the top four.
                int nOption = getOtherCombinations();
                if(bType == nOption) {
                    nOtherNumb += getNum(bType, ResultMap);
                }
                //统计总人数
                nTotalNumb += getNum(bType, ResultMap);

            }

            //处理其它组合
            int nOption = getOtherCombinations();
            // With no selection the last entry has an empty name. Its letters come from
            // QExamTeacherViewController.titles rather than strOptions.
            if(nOption == 0)
            {
                strOtherOption = "";//置空
            }
            else
            {
                for(int i = 0; i < options; i++){
                    if(((nOption >> i ) & 1) == 1)
                    {
                        strOtherOption += QExamTeacherViewController.titles[i];
                    }
                }
            }

            // The order here, places one to four then "other", is what refreshCombinResult depends
            // on when it replaces index 4.
            TestResult = new TestResultItemInfo();
            TestResult.dwTotal = nTotalNumb;
            TestResult.Color = 0;
            TestResult.dwValue = nFirstNumb;
            TestResult.strName = strFirstOption;
            ResultVector.add(TestResult);

            TestResult = new TestResultItemInfo();
            TestResult.dwTotal = nTotalNumb;
            TestResult.Color = 0;
            TestResult.dwValue = nSecondNumb;
            TestResult.strName = strSecondOption;
            ResultVector.add(TestResult);

            TestResult = new TestResultItemInfo();
            TestResult.dwTotal = nTotalNumb;
            TestResult.Color = 0;
            TestResult.dwValue = nThirdNumb;
            TestResult.strName = strThirdOption;
            ResultVector.add(TestResult);

            TestResult = new TestResultItemInfo();
            TestResult.dwTotal = nTotalNumb;
            TestResult.Color = 0;
            TestResult.dwValue = nFourthNumb;
            TestResult.strName = strFourthOption;
            ResultVector.add(TestResult);

            TestResult = new TestResultItemInfo();
            TestResult.dwTotal = nTotalNumb;
            TestResult.Color = 0;
            TestResult.dwValue = nOtherNumb;
            TestResult.strName = strOtherOption;
            ResultVector.add(TestResult);
        }
        else if(emType == QTT_TRUE_OR_FALSE)
        {
            // Unlike single choice, the two checks below are independent ifs, so key 0x03 adds to
            // both counts but to the total only once.
            int nTotalNumb = 0;
            int nTrueNumb = 0;
            int nFalseNumb = 0;

            m_bHaveVoteDeviceResult = false;
            TestResultItemInfo TestResult;
            //切换时清空vector,初始化数据
            ResultVector.clear();

            for(Map.Entry<Byte, FastTestUserDistribution> entry : ResultMap.entrySet())
            {
                final Byte bType = entry.getKey();
                FastTestUserDistribution distribution = entry.getValue();
                if(distribution.dwVoteDevUserNum > 0)
                {
                    m_bHaveVoteDeviceResult = true;
                }

                //统计人数
                //bAnswer等于A
                if((bType & 0x01) == 0x01) {
                    // Bit 0 feeds the first label and bit 1 the second.
                    nTrueNumb += getNum(bType, ResultMap);
                }
                //bAnswer等于B
                if(((bType & 0x02)) == 0x02) {
                    nFalseNumb += getNum(bType, ResultMap);
                }

                //统计总人数
                nTotalNumb += getNum(bType, ResultMap);
            }
            // Under RESULTTYPE_ALL, keys {0x01:4, 0x02:1} give 4 and 1 with dwTotal 5.
            TestResult = new TestResultItemInfo();
            TestResult.dwTotal = nTotalNumb;
            TestResult.Color = 0;
            TestResult.dwValue = nTrueNumb;
            TestResult.strName = "对";
            ResultVector.add(TestResult);

            TestResult = new TestResultItemInfo();
            TestResult.dwTotal = nTotalNumb;
            TestResult.Color = 0;
            TestResult.dwValue = nFalseNumb;
            TestResult.strName = "错";
            ResultVector.add(TestResult);
        }

        return ResultVector;
    }

    /**
     * Returns 0 for a key missing from the map. Otherwise the count is chosen by m_resultType, and
     * OTHER or null uses getUserNum.
     */
    private int getNum(Byte bAns, Map<Byte, FastTestUserDistribution> ResultMap)
    {
        int nNum = 0;
        ResultType rType = m_resultType;
        // Look-ups use the boxed Byte key, the same object type the map was filled with.
        FastTestUserDistribution distribution = ResultMap.get(bAns);
        if(distribution != null)
        {
            if(rType == ResultType.RESULTTYPE_ALL)
                nNum = distribution.getUserNum();

            else if(rType == ResultType.RESULTTYPE_VOTEDEV)
                nNum = distribution.dwVoteDevUserNum;

            else if(rType == ResultType.RESULTTYPE_CLIENT)
                nNum = distribution.dwClientUserNum;
            else
                nNum = distribution.getUserNum();
        }

        return nNum;
    }

//处理其它组合
    private int getOtherCombinations()
    {
        // Builds a bitmask from the first min(m_iOption, list size) selection flags. Selections at
        // indexes 0 and 2 give 1 + 4 = 5, and an empty list gives 0.
        int iAnswer = 0;
        int iTemp = 1;
        for(int i = 0; i < m_iOption && i < m_CombinBtnSelect.size(); i++)
        {
           if( ! m_CombinBtnSelect.isEmpty()) {
               Boolean  bSelect = m_CombinBtnSelect.get(i).isSel();
               if (bSelect == true) {
                   // iTemp stays 1, so this adds bit i for each selected index.
                   iAnswer += iTemp << i;
               }
           }
        }
        return iAnswer;
    }

//更新多选题的其它组合 UI
    public  void refreshCombinResult() {
        // Recomputes only the "other" entry of the overall multiple-choice list after the
        // selection changes, reusing the last stored map instead of waiting for a new PDU.
        String strOtherOption = "";

        // Runs only for multiple choice when the list has its full five-entry layout; otherwise
        // nothing changes.
        if(m_emCurrentType == QTT_MULTIPLE_CHOISE && m_testResultVector_MultipleChoise.size() == 5)
        {
            if(m_lastResultMap != null)
            {
                //先移除被改变的
                m_testResultVector_MultipleChoise.remove(4);

                // The map is the one stored by the latest calcResultVector call, which may come
                // from a subscribed result rather than the overall one.
                final Map<Byte, FastTestUserDistribution> ResultMap = m_lastResultMap;
               int nTempOtherNumb = 0;

                int options = m_iOption;
                String strTemp = "";

                for(Map.Entry<Byte, FastTestUserDistribution> entry : ResultMap.entrySet())
                {
                    final Byte bType = entry.getKey();
                    FastTestUserDistribution value = entry.getValue();
                    int nNum = getNum(bType, ResultMap);
                    strTemp = "";
                    String[] strOptions = {"A", "B", "C", "D", "E", "F", "G", "H"};
                    for(int j = 0; j < options; j++)
                    {
                        if(((bType >> j) & 1 )== 1)
                        {
                            strTemp += strOptions[j];
                        }
                    }


                    //处理其它组合
                    int nOption = getOtherCombinations();
                    if(bType == nOption)
                    {
                        nTempOtherNumb += getNum(bType, ResultMap);
                    }

                }

                // The total is taken from the first entry, since every entry in the list carries
                // the same dwTotal.
                int nTotalNumb = m_testResultVector_MultipleChoise.get(0).dwTotal;

                //处理其它组合
                int nOption = getOtherCombinations();
                if(nOption == 0)
                {
                    strOtherOption = "";//置空
                }
                else
                {
                    for(int i = 0; i < options; i++)
                    {
                        if(((nOption >> i) & 1) == 1)
                        {
                            strOtherOption += QExamTeacherViewController.titles[i];
                        }
                    }
                }

                TestResultItemInfo TestResult;
                TestResult = new TestResultItemInfo();
                TestResult.dwTotal = nTotalNumb;
                TestResult.Color = 0;
                TestResult.dwValue = nTempOtherNumb;
                TestResult.strName = strOtherOption;
                // The rebuilt entry goes back at index 4 because index 4 was removed above, and
                // the list again has five entries.
                m_testResultVector_MultipleChoise.add(TestResult);
            }
        }
    }
}
