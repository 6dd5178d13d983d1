/*
 * Keeps this meeting's question list in step with the room server through one shared instance.
 * Outgoing requests go out through sendQuesPdu as AskQuestionPDU packets. Replies arrive on
 * m_ReceivePDUHandler, which is registered with the room sink once, in the constructor.
 * onDealAskPdu and onDealAskTextPdu decode those replies into m_QuestionMap and
 * m_AskQsOneStatusMap and pass each change to the question view controller and to the doc and DS
 * controllers. onLoginOK clears the list and starts requestAllQuesAndSetTimer, which keeps
 * re-requesting until the map size matches the server's total; leaveMeeting stops both timers and
 * resets the state.
 */
package pelbezo.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import pelbezo.common.VPLog;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.AskQuestionViewController;
import pelbezo.imeeting.viewcontroller.DSViewController;
import pelbezo.imeeting.viewcontroller.DocViewController;
import pelbezo.mtmgr.PDU.AskQuestionInfo;
import pelbezo.mtmgr.PDU.AskQuestionPDU;
import pelbezo.mtmgr.PDU.AskQuestionTextPDU;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;

public class AskQuestionMgr {
    public static final String ASK_QUESINFO = "askQuestionInfo";
    public static final String ASK_TEXTANSSHOW = "TextAnsShow";

    /**
     * Question view controller; it may be null, so every use below is guarded.
     */
    AskQuestionViewController m_pVC = null;

    /**
     * Operation codes passed to operateToQuestionLayout to say how the question layout should
     * change.
     */
    public static final int OT_ADDITEM = 0;
    public static final int OT_DELETEITEM = 1;
    public static final int OT_INVALIDATEITEM = 2;
    public static final int OT_RESETITEM = 3;
    public static final int OT_ROLECHANGE = 4;
    public static final int OT_QUESTIONSTATUS = 5;
    public static final int OT_TEXTQUESTIONSTATUS = 6;
    public static final int OT_TEXTANSWERSHOWFOLD = 7;

    /**
     * Values for AskQuestionPDU.m_bType: sendQuesPdu sends the SUBMIT/REQUEST kinds, and
     * onDealAskPdu handles the RETURN kinds that pair with them (1/2, 3/4, 5/6, 7/8, 10/11).
     */
    public static final int SUBMITQUESTION = 1;
    public static final int RETURNQUESTION = 2;
    public static final int SUBMITABOUT = 3;
    public static final int RETURNABOUT = 4;
    public static final int SUBMITDELETE = 5;
    public static final int RETURNDELETE = 6;

    public static final int REQUESTALLQUES = 7;
    public static final int RETURNALLQUES = 8;
    public static final int REQPROXYALLQUES = 9;

    public static final int SUBMITSTATE = 10;
    public static final int RETURNSTATE = 11;

    /**
     * Server's total question count from the last received PDU; -1 means unknown, and it is reset
     * to -1 whenever all questions are requested.
     */
    private int m_QuestionsCount = -1;

    /**
     * Set when REQUESTALLQUES is sent, so that only the first RETURNALLQUES reply resets the
     * layout before its items are added.
     */
    private boolean m_bReturnAllQsFirst = false;

    /**
     * Questions keyed by question id; being a TreeMap, iteration runs in ascending id order.
     */
    public Map<Integer, AskQuestionInfo> m_QuestionMap = new TreeMap<Integer, AskQuestionInfo>();
    /**
     * Per-question flag; true is stored for the user's own questions, for answered ones (state 2)
     * and through dealAskQsAboutMap, and it survives clearAll(false).
     */
    public Map<Integer, Boolean> m_AskQsOneStatusMap = new TreeMap<Integer, Boolean>();

    private Timer m_timer = null;
    private Timer m_timerSortRefresh = null;
    /**
     * Number of one-second ticks of m_timer since the last full-list check.
     */
    private int m_dwPassSecondCount = 0;

    //问答状态，未回答
    public static final int QUESTION_STATE_ASK_NEEDANSWER = 0;
    //问答状态，正在回答
    public static final int QUESTION_STATE_ASK_ANSWERING = 1;
    //问答状态，已回答
    public static final int QUESTION_STATE_ASK_ANSWERED = 2;

    //文字问答状态，未回答
    public static final int QUESTION_STATE_TEXTNOANSWER = 0;
    //文字问答状态，正在回答
    public static final int QUESTION_STATE_TEXTANSWERING = 1;
    //文字问答状态，已回答
    public static final int QUESTION_STATE_TEXTANSWERED = 2;

    public static View m_View = null;// 问答界面
    public static Context m_ChatContext = null;

    /**
     * Receives both question PDU commands from the room sink; it is created once and is not
     * replaced by myInit.
     */
    public Handler m_ReceivePDUHandler = null;

    public void setVC(AskQuestionViewController viewCon)
    {
        m_pVC = viewCon;
    }

    /**
     * Resets the list state only: m_pVC and the PDU handler are kept, and the timers are dropped
     * without being cancelled, so callers must cancel them first, as leaveMeeting does.
     */
    public void myInit() {
        m_QuestionsCount = -1;
        m_bReturnAllQsFirst = false;
        m_QuestionMap = new TreeMap<Integer, AskQuestionInfo>();
        m_AskQsOneStatusMap = new TreeMap<Integer, Boolean>();
        m_timer = null;
        m_timerSortRefresh = null;
        m_dwPassSecondCount = 0;
    }

    public void startInital() {
        VPLog.log("startInital");
    }

    /**
     * Passing false clears the question map but keeps the per-question flags before the full list
     * is fetched again.
     */
    public void onLoginOK() {
        VPLog.log("onLoginOK");
        clearAll(false);
        requestAllQuesAndSetTimer();
    }

    /**
     * Cancels both timers before myInit nulls them, since a Timer that is only dereferenced keeps
     * running.
     */
    public void leaveMeeting() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        if (m_timerSortRefresh != null) {
            m_timerSortRefresh.cancel();
            m_timerSortRefresh = null;
        }
        myInit();
    }

    private void registerPDUReceiver() {
        // new Handler() binds to the Looper of the constructing thread, so decoded PDUs are
        // handled on that thread.
        m_ReceivePDUHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The sink posts the raw packet bytes as msg.obj, and the command value in
                // msg.what chooses the decoder.
                ByteBuffer Received = (ByteBuffer) msg.obj;
                switch (msg.what) {
                    case CMD_PDU_Value.CMD_ASK_QUESTION:// 问答
                        onDealAskPdu(Received);
                        break;
                    case CMD_PDU_Value.CMD_QUESTION_TEXTANSWER_PDU:// 问答文字答疑
                        onDealAskTextPdu(Received);
                        break;
                    default:
                        break;
                }
            }

        };

        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_ASK_QUESTION,
                m_ReceivePDUHandler);
        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_QUESTION_TEXTANSWER_PDU,
                m_ReceivePDUHandler);
    }

    /**
     * Built eagerly, so the constructor, and with it the handler registration, runs when the class
     * is first loaded.
     */
    private static AskQuestionMgr _instance = new AskQuestionMgr();

    private AskQuestionMgr() {
        myInit();
        registerPDUReceiver();
    }

    public static AskQuestionMgr getInstance() {
        return _instance;
    }

    /**
     * Builds one AskQuestionPDU holding exactly one AskQuestionInfo whose fields depend on iType,
     * then sends it through the room; bAnsStatus is unboxed only for SUBMITSTATE.
     */
    public void sendQuesPdu(int iType, int dwQsID, String csQues, Byte bAnsStatus) {
        AskQuestionPDU RpPdu = new AskQuestionPDU();
        RpPdu.m_bType = (byte) iType;
        RpPdu.m_ReqUserID = MeetingMgr.myUserID();

        AskQuestionInfo qtInfo = new AskQuestionInfo();
        switch (iType) {
            case SUBMITQUESTION:
                qtInfo.m_QuesWebID = MeetingMgr.myWebUserID();
                qtInfo.m_content = csQues;
                qtInfo.m_szNickName = MeetingMgr.myNickName();

                // Records an action tag with MeetingMgr each time a question is submitted.
                MeetingMgr.getInstance().addVPActionData("vpask", 0);
                break;
            case SUBMITDELETE:
                qtInfo.m_dwQuesID = dwQsID;
                break;
            case SUBMITABOUT:
                qtInfo.m_dwQuesID = dwQsID;

                MeetingMgr.getInstance().addVPActionData("vpask2", 0);
                break;
            case SUBMITSTATE:
                qtInfo.m_dwQuesID = dwQsID;
                qtInfo.m_bState = bAnsStatus;
                break;
            case REQPROXYALLQUES:
                break;
            case REQUESTALLQUES:
                // Marks the next RETURNALLQUES as the first reply and makes the total unknown, so
                // allQuesRecved stays false until a reply arrives.
                m_bReturnAllQsFirst = true;
                m_QuestionsCount = -1;
                break;
            default:
                break;
        }

        VPLog.logI("- CQuestionMgr::SendQuesPdu() iType=%d dwQsID=%d csQues=%s",
                iType, dwQsID, csQues);

        RpPdu.m_QuesVec.add(qtInfo);

        MeetingMgr.getInstance().m_Room.sendPDU2(RpPdu);
    }

    /**
     * Decodes a question PDU and applies each carried question according to the PDU's single type,
     * updating the maps before notifying the views.
     */
    private void onDealAskPdu(ByteBuffer received) {
        AskQuestionPDU ResPDU = new AskQuestionPDU();
        ResPDU.decode(received);

        // Every PDU type overwrites the stored total, not only full-list replies.
        m_QuestionsCount = ResPDU.m_dwQuesTotal;
        byte bType = ResPDU.m_bType;
        // Only the first full-list reply after a request clears the layout; later pages of the
        // same list are appended.
        if (bType == RETURNALLQUES && m_bReturnAllQsFirst) {
            m_bReturnAllQsFirst = false;
            AskQuestionInfo qsTmpInfo = null;
            if (m_pVC != null)
                m_pVC.operateToQuestionLayout(OT_RESETITEM, qsTmpInfo);
        }

        int count = ResPDU.m_QuesVec.size();
        for (int i = 0; i < count; i++) {
            AskQuestionInfo iter = ResPDU.m_QuesVec.get(i);
            switch (bType) {
                case RETURNQUESTION:
                case RETURNALLQUES:
                    // put replaces any earlier entry with the same id, so a repeated full list
                    // does not duplicate map entries.
                    m_QuestionMap.put(iter.m_dwQuesID, iter);
                    // Own questions and answered ones (state 2) are flagged true; for example,
                    // another user's question in state 0 gets no flag.
                    if (iter.m_QuesWebID == MeetingMgr.myWebUserID() || iter.m_bState==2) {
                        m_AskQsOneStatusMap.put(iter.m_dwQuesID, true);
                    }

                    // State 1 is QUESTION_STATE_ASK_ANSWERING, so the answering view is shown in
                    // every controller that exists.
                    if (iter.m_bState == 1) {
                        if (getDocViewController() != null)
                            getDocViewController()
                                    .showAskQuestionTeacherAnswerView(
                                            iter.m_dwQuesID, false);
                        if (getDSController() != null)
                            getDSController().showAskQuestionTeacherAnswerView(
                                    iter.m_dwQuesID, false);
                        if (m_pVC != null)
                            m_pVC.setIsShowAskQuesTeacherAnsingView(true);
                    }
                    if(m_pVC != null)
                        m_pVC.operateToQuestionLayout(OT_ADDITEM, iter);
                    break;
                // The question leaves the map, but its flag is still set for own or answered
                // questions.
                case RETURNDELETE:
                    if (m_QuestionMap.containsKey(iter.m_dwQuesID)) {
                        m_QuestionMap.remove(iter.m_dwQuesID);
                    }
                    if (iter.m_QuesWebID == MeetingMgr.myWebUserID() || iter.m_bState==2) {
                        m_AskQsOneStatusMap.put(iter.m_dwQuesID, true);
                    }
                    if(m_pVC != null)
                        m_pVC.operateToQuestionLayout(OT_DELETEITEM, iter);
                    break;
                // Only the ABOUT count is copied into the stored question; the view is notified
                // even when the id is unknown.
                case RETURNABOUT:
                    if (m_QuestionMap.containsKey(iter.m_dwQuesID)) {
                        AskQuestionInfo qtTmp = m_QuestionMap
                                .get(iter.m_dwQuesID);
                        qtTmp.m_iAboutTimes = iter.m_iAboutTimes;
                        m_QuestionMap.put(iter.m_dwQuesID, qtTmp);
                    }
                    if(m_pVC != null)
                        m_pVC.operateToQuestionLayout(OT_INVALIDATEITEM, iter);
                    break;
                // Merges state and start/end times into the stored question; only a known id
                // triggers the answered or answering views and the SyncMgr broadcast.
                case RETURNSTATE:
                    if (m_QuestionMap.containsKey(iter.m_dwQuesID)) {
                        AskQuestionInfo qtTmp = m_QuestionMap
                                .get(iter.m_dwQuesID);
                        qtTmp.m_bState = iter.m_bState;
                        qtTmp.m_uStartTime = iter.m_uStartTime;
                        qtTmp.m_uEndTime = iter.m_uEndTime;
                        // State 2 means answered: the flag is set and the answering view is hidden
                        // everywhere.
                        if (iter.m_bState == 2) {
                            m_AskQsOneStatusMap.put(iter.m_dwQuesID, true);
                            if (getDocViewController() != null)
                                getDocViewController().onAskQuestionAnswered();
                            if (getDSController() != null)
                                getDSController().onAskQuestionAnswered();
                            if (m_pVC != null)
                                m_pVC.setIsShowAskQuesTeacherAnsingView(false);
                        } else if (iter.m_bState == 1) {
                            if (getDocViewController() != null) {
                                getDocViewController()
                                        .showAskQuestionTeacherAnswerView(
                                                qtTmp.m_dwQuesID, false);
                            }
                            if (getDSController() != null) {
                                getDSController()
                                        .showAskQuestionTeacherAnswerView(
                                                qtTmp.m_dwQuesID, false);
                            }
                            if (m_pVC != null)
                                m_pVC.setIsShowAskQuesTeacherAnsingView(true);
                        }

                        SyncMgr.getInstance().broadMessage(21, 0, 0L, 0);

                        m_QuestionMap.put(iter.m_dwQuesID, qtTmp);
                    }

                    // The layout receives the incoming info rather than the merged stored object.
                    if(m_pVC != null)
                        m_pVC.operateToQuestionLayout(OT_QUESTIONSTATUS,
                            iter);
                    break;
            }
        }

        VPLog.logI("> CQuestionMgr::DealRecvPdu() bType=%d dwCount=%d", bType,
                m_QuestionsCount);

    }

    /**
     * Applies a text answer only when its question is already in the map and its text state is 2
     * (QUESTION_STATE_TEXTANSWERED); other states and unknown ids are ignored.
     */
    private void onDealAskTextPdu(ByteBuffer received) {
        AskQuestionTextPDU ResTextPDU = new AskQuestionTextPDU();
        ResTextPDU.decode(received);
        if (m_QuestionMap.containsKey(ResTextPDU.m_dwQuesID)) {
            AskQuestionInfo qtTmp = m_QuestionMap.get(ResTextPDU.m_dwQuesID);
            if (ResTextPDU.m_bTextState == 2) {
                qtTmp.m_bTextState = ResTextPDU.m_bTextState;
                qtTmp.m_AnswerWebID = ResTextPDU.m_AnswerWebID;
                qtTmp.m_szAnswerNickName = ResTextPDU.m_szAnswerNickName;
                qtTmp.m_szAnswer = ResTextPDU.m_szAnswer;
                m_QuestionMap.put(ResTextPDU.m_dwQuesID, qtTmp);

                if(m_pVC != null) {
                    m_pVC.operateToQuestionLayout(OT_TEXTQUESTIONSTATUS,
                            qtTmp);
                }
            }
        }
    }

    /**
     * True when the map holds exactly the server's total; for example, a total of 5 with 5 entries
     * gives true, and a total of -1 never matches.
     */
    public boolean allQuesRecved() {
        int iSize = m_QuestionMap.size();
        return iSize == m_QuestionsCount;
    }

    /**
     * Clears only the question map, so the per-question flags survive a re-request.
     */
    public void requestAllQues() {
        m_QuestionMap.clear();
        sendQuesPdu(REQUESTALLQUES, 0, "", (byte) 0);
    }

    /**
     * Requests the full list and restarts two one-second timers: one checks completeness and
     * re-requests, the other drives m_pVC.onTimer. new Handler() needs a Looper on the calling
     * thread.
     */
    public void requestAllQuesAndSetTimer() {
        requestAllQues();

        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        m_timer = new Timer();
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what)
                {
                    case 11:
                        // The counter is not reset when the timer restarts, so the first check may
                        // come sooner than 11 ticks.
                        m_dwPassSecondCount++;
                        // The check runs once the count exceeds 10, that is, every 11 ticks from
                        // zero.
                        if(m_dwPassSecondCount>10){
                            m_dwPassSecondCount = 0;
                            // If complete, the timer stops; otherwise requestAllQues clears the
                            // map and sets the total back to -1, and the check is repeated 11
                            // ticks later.
                            if(allQuesRecved()==true)
                            {
                                if(m_timer!=null){
                                    m_timer.cancel();
                                    m_timer = null;
                                }
                            }
                            else{
                                requestAllQues();//等待全部问答回来
                            }
                        }
                        break;
                }
            }
        };

        // TimerTask runs on the Timer's own thread and only posts a message, so the map and view
        // work runs on the handler's thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 11;
                myHandler.sendMessage(message);
            }
        };
        // First tick at once, then one every 1000 ms.
        m_timer.schedule(task, 0, 1000);//1秒检查一次

        // Unlike m_timer, this one stops only on the next restart or in leaveMeeting.
        if (m_timerSortRefresh != null) {
            m_timerSortRefresh.cancel();
            m_timerSortRefresh = null;
        }
        m_timerSortRefresh = new Timer();
        Handler myHandler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what)
                {
                    case 1://每一秒检查一次
                        if(m_pVC!=null){
                            m_pVC.onTimer();
                        }
                        break;
                }
            }
        };

        TimerTask task2 = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                myHandler2.sendMessage(message);
            }
        };
        m_timerSortRefresh.schedule(task2, 0, 1000);
    }

    /**
     * Stores permission in the shared window status under key "AAQ", as 1 or 0.
     */
    public void setAllowSubmitQuestion(boolean bAllow) {
        SyncMgr.getInstance().setWindowStatus("AAQ", bAllow ? 1 : 0);
    }

    /**
     * bExists is an out-parameter; permission needs the key to exist and its value to be above 0.
     */
    public boolean isAllowSubmitQuestion() {
        boolean[] bExists = new boolean[1];
        int dwStatus = SyncMgr.getInstance().getWindowStatus("AAQ", bExists);
        return (dwStatus > 0 && bExists[0]);
    }

    /**
     * Managers and assisters are excluded even when submitting is allowed.
     */
    public boolean canUseAskQuestion() {
        return (isAllowSubmitQuestion() && !UserMgr.getInstance()
                .isManagerOrAssister());
    }

    /**
     * The limit uses the server total rather than the map size, so an unknown total of -1 still
     * allows submitting.
     */
    public boolean canSubmitQuestion() {
        return (canUseAskQuestion() && m_QuestionsCount < 50);
    }

    /**
     * Counts questions whose web user id is the user's own and whose state is not 2 (answered).
     */
    public int getMyQuestionCount() {
        int iQuesCount = 0;
        for (Iterator<Map.Entry<Integer, AskQuestionInfo>> iter = m_QuestionMap.entrySet().iterator();
             iter.hasNext(); ) {
            Map.Entry<Integer, AskQuestionInfo> iterPair = iter.next();
            AskQuestionInfo info = iterPair.getValue();

            if (info.m_QuesWebID == MeetingMgr.myWebUserID() && info.m_bState!=2) {
                iQuesCount++;
            }

        }
        return iQuesCount;
    }

    public int getTotalQuestionCount() {
        return m_QuestionMap.size();
    }

    /**
     * Returns the id of the lowest-id question whose content equals csContent, or 0 when none
     * matches or the map is empty; csContent must not be null.
     */
    public int getQsIDByContent(String csContent) {
        if (m_QuestionMap.size() > 0) {
            for (Iterator<Map.Entry<Integer, AskQuestionInfo>> iter = m_QuestionMap.entrySet().iterator();
                 iter.hasNext(); ) {
                Map.Entry<Integer, AskQuestionInfo> iterPair = iter.next();
                AskQuestionInfo info = iterPair.getValue();

                String csInfoCon = info.m_content;
                if (csContent.compareTo(csInfoCon) == 0) {
                    return iterPair.getKey();
                }
            }
            return 0;
        }
        return 0;
    }

    public AskQuestionInfo getQsInfoByID(int dwQsID) {
        if (m_QuestionMap.containsKey(dwQsID)) {
            return m_QuestionMap.get(dwQsID);
        }
        return null;
    }

    /**
     * A missing id reads as false.
     */
    public boolean getOneAskQsAboutStatus(int dwQsID) {
        boolean bAbouted = false;
        if (m_AskQsOneStatusMap.containsKey(dwQsID)) {
            bAbouted = m_AskQsOneStatusMap.get(dwQsID);
        }
        return bAbouted;
    }

    /**
     * bDelete removes the flag and ignores bAbout; otherwise bAbout is stored, overwriting any
     * earlier value.
     */
    public void dealAskQsAboutMap(int dwQsID, boolean bDelete, boolean bAbout) {
        if (bDelete) {
            if (m_AskQsOneStatusMap.containsKey(dwQsID)) {
                m_AskQsOneStatusMap.remove(dwQsID);
            }
        } else {
            m_AskQsOneStatusMap.put(dwQsID, bAbout);
        }
    }

    // 清理当前列表中的数据
    public void clearAll(boolean bClearStatus) {
        VPLog.log("clearAll bClearStatus=%b", bClearStatus);
        m_QuestionMap.clear();
        if (bClearStatus) {
            m_AskQsOneStatusMap.clear();
        }
        m_bReturnAllQsFirst = false;
        if (m_pVC != null) {
            m_pVC.operateToQuestionLayout(AskQuestionMgr.OT_RESETITEM,
                    null);
        }
        if (getDocViewController() != null) {
            getDocViewController()
                    .onAskQuestionAnswered();
            // The question view's answering flag is cleared only when a doc controller exists.
            if (m_pVC != null) {
                m_pVC.setIsShowAskQuesTeacherAnsingView(false);
            }
        }
        if (getDSController() != null) {
            getDSController()
                    .onAskQuestionAnswered();
        }
    }

    // 根据问题id获取AskQuestionInfo信息
    public AskQuestionInfo getAskQuestionInfo(int dwQsID) {
        AskQuestionInfo info = null;
        if (m_QuestionMap.containsKey(dwQsID)) {
            info = m_QuestionMap.get(dwQsID);
        }
        return info;
    }

    /**
     * Returns null when there is no main activity or it has no doc controller, so callers must
     * check before use.
     */
    public DocViewController getDocViewController() {
        if (iMeetingApp.getInstance().getIMainActivity() != null
                && iMeetingApp.getInstance().getIMainActivity()
                .getDocViewController() != null) {
            return iMeetingApp.getInstance().getIMainActivity()
                    .getDocViewController();
        } else {
            return null;
        }
    }

    /**
     * Same lookup as getDocViewController, for the DS controller.
     */
    public DSViewController getDSController() {
        if (iMeetingApp.getInstance().getIMainActivity() != null
                && iMeetingApp.getInstance().getIMainActivity()
                .getDSViewController() != null) {
            return iMeetingApp.getInstance().getIMainActivity()
                    .getDSViewController();
        } else {
            return null;
        }
    }

    // 老师开始答疑
    public void teacherAnswering(int nQuestionID, boolean bNeedSend) {
        if (bNeedSend == true) {
            getInstance().sendQuesPdu(AskQuestionMgr.SUBMITSTATE, nQuestionID,
                    "", (byte) QUESTION_STATE_ASK_ANSWERING);// 在这里调用发送答疑界面显示
        }
    }

    // 答疑完毕
    public void teacherAnswerDone(int nQuestionID) {
        getInstance().sendQuesPdu(AskQuestionMgr.SUBMITSTATE, nQuestionID, "",
                (byte) QUESTION_STATE_ASK_ANSWERED);
    }

}
