/*
 * Handles screen-monitor traffic in a meeting: it answers peer ScreenMonitorPDUs, tracks whether
 * other users report the app as active, and computes per-student attendance statistics.
 * Construction registers one Handler for three room PDU commands, and each decoded PDU is
 * dispatched by command ID to a reply or state update that is forwarded back through the room.
 * Roster broadcasts from SyncMgr reach onBroadMessage only between startInital and leaveMeeting,
 * and only while an activity is set and not paused; they keep the earnest and warning sets
 * current. requestStudentInfo sends a request and starts a 2-second watchdog timer. Each notify
 * reply goes through handleStatInfo into m_AllUserStatInfoMap, until a reply flagged complete
 * stops the timer or six ticks without a reply mark the request as failed.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.viewcontroller.StudentManagerActivityHD;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.GetSnapShootNotifyPDU;
import pelbezo.mtmgr.PDU.NotifyRequestAllStudentsInfoForClassPDU;
import pelbezo.mtmgr.PDU.RequestAllStudentInfoForClassPDU;
import pelbezo.mtmgr.PDU.ScreenMonitorPDU;

/**
 * Implements IMsgStation so that SyncMgr can deliver roster broadcasts to onBroadMessage once
 * startInital has registered this instance.
 */
public class ScreenMonitorMgr implements SyncMgr.IMsgStation {
    /**
     * Search key that matches every school in getUserCommInfo, whatever this device's unit info
     * is.
     */
    public static String STR_ALL_SCHOOL_TEXT = "STR_ALL_SCHOOL_TEXT";
    /**
     * Search key that matches only when this device's unit info is empty; the comparisons ignore
     * case.
     */
    public static String STR_UNCLASSIFID_TEXT = "STR_UNCLASSIFID_TEXT";
    /**
     * Separates the school from the class in a filter string; sendMonitorPDU splits only at the
     * first occurrence.
     */
    public static String STR_SCHOOL_CLASS_SPLITTER = "@";

    /**
     * Created eagerly, so the constructor runs when the class is first used. The Handler built in
     * registerPDUReceiver binds to that thread's Looper, so the first access must come from a
     * thread that has one.
     */
    private static ScreenMonitorMgr _instance = new ScreenMonitorMgr();
    private int m_wNameTimes = 0;
    /**
     * User IDs whose active state is unknown and should be queried; key and value are both the
     * user ID. getUsingVPInfo and addUser fill it, checkVPInfoQuery drains it, and a command 9
     * reply removes its sender.
     */
    private Map<Integer,Integer> m_NeedVPInfoUserIDMap = new HashMap<Integer, Integer>();
    /**
     * Last active flag reported by each user through command 9; true when that PDU's UserData was
     * 1 or more.
     */
    private Map<Integer,Boolean> m_userUsingVPMap = new HashMap<Integer, Boolean>();
    /**
     * Keyed by web user ID. Each notify PDU overwrites the entries it carries, and only
     * clearAllInfo empties the map.
     */
    public Map<Long,UserStatInfo> m_AllUserStatInfoMap = new HashMap<Long, UserStatInfo>();

    /**
     * Own active state as last reported: 1 active, 0 not. Command 8 with UserData 1 sets it to -1,
     * so the next myUsingVPChange always counts as a change.
     */
    private int m_nOldUsingVPState;
    /**
     * User IDs that asked to be told our active state; sendMyUsingVP goes to each of them when
     * that state changes.
     */
    private Set<Integer> m_sendUsingVPSet;


    /**
     * True when the last notify PDU was flagged complete. The next handleStatInfo call then clears
     * the roster set, which starts a new round.
     */
    private boolean m_bUserStatInfoPDUComplete = false;
    /**
     * Roster web IDs loaded from UserRosterMgr once per complete round, and only while the set is
     * still empty.
     */
    private Set<Long> m_RosterWebIDSet = new HashSet<Long>();
    private boolean m_bRosterLoaded = false;
    private boolean m_bRosterAvailable = false;
    /**
     * Together with m_WarnUserSet, split by toSetByState; a user ID is never in both sets at once.
     */
    private Set<Integer> m_EarnestUserSet = new HashSet<Integer>();
    private Set<Integer> m_WarnUserSet = new HashSet<Integer>();

    /**
     * Quick monitor view of one user: UsingVP is 1 active, 0 inactive, or -1 unknown, as returned
     * by getUsingVPInfo. The school, class and phone fields stay empty when the roster has no
     * entry for the user.
     */
    public class MONITORQUICKINFO {
        public long ullWebUserID = 0;
        public int dwUserID = 0;
        public String UserSchool = "";
        public String UserClass = "";
        public String UserPhone = "";
        public int UsingVP = -1 ;
    }

    /**
     * Per-student statistics built by handleStatInfo. Counts are in minutes, the same unit as the
     * meeting time span; OnlineRate and MeetingRate are in the range 0 to 100. handleStatInfo
     * fills only the nick name, web ID, counts, client type, class time and rates, so the other
     * fields keep their defaults.
     */
    public static class UserStatInfo {
        public long ullWebUserID = 0;
        public int dwUserID = 0;
        public String csNickName = "";
        public String csUserSchool = "";
        public String csUserClass = "";
        public String csUserPhone = "";
        public short wAllCount = 0;
        public short wNoUsingCount = 0;
        public float OnlineRate = 0;
        public float MeetingRate = 0;
        public int nStatus = S_FETCHING;
        public int dwClientType = 0;
        public short wUserRollCallAttendTimes = 0;
        public short wUserRollCallSucessTimes = 0;
        public short wClassTotalTime = 0;
        public boolean bRosterUser = false;
    }

    public final static int SU_TYPE_ALL_EXCEPT_ME = 1 ;
    public final static int S_INUSINGVP = 1 ;
    public final static int S_NOINUSINGVP = 2 ;
    public final static int S_OFFLINE = 3 ;
    public final static int S_FETCHING = 4 ;
    public final static int S_NOCHANGE = 5 ;
    public final static int S_NOTARRIVE = 6 ;

    private TimerTask m_task2Sec = null;
    /**
     * Created at construction, but startTimer always replaces it with a fresh Timer before
     * scheduling.
     */
    private Timer m_timer = new Timer();
    /**
     * Moves the TimerTask callbacks from the Timer's background thread onto the Looper thread
     * where onTimer runs.
     */
    private Handler m_Timerhandler = null;

    private Handler m_ReceivePDUHandler;

    /**
     * The activity must be set and not paused for broadcasts to be processed; on a timed-out
     * statistics request it receives step 2 and result 1.
     */
    private StudentManagerActivityHD m_Act = null;

    /**
     * Counts 2-second ticks since the last request or partial reply; onTimer reports failure once
     * it exceeds 5.
     */
    private int m_bSendPassTime = 0;
    private boolean m_bGetUserStatFailed = false;

    public void setAct(StudentManagerActivityHD act) {
        m_Act = act;
    }

    public static ScreenMonitorMgr getInstance()
    {
        return _instance;
    }

    /**
     * Registration happens once for the life of the singleton; leaveMeeting resets state but
     * leaves the PDU receivers in place.
     */
    private ScreenMonitorMgr()
    {
        myInit();
        registerPDUReceiver();
    }

    /**
     * Replaces the subscriber set rather than clearing it, and resets the reported own state to 0;
     * called from the constructor and from leaveMeeting.
     */
    public void myInit() {
        m_sendUsingVPSet = new HashSet<Integer>();
        m_nOldUsingVPState = 0;
    }

    /**
     * Must be paired with leaveMeeting, which unregisters this instance; until then, roster
     * broadcasts do not reach onBroadMessage.
     */
    public void startInital() {
        VPLog.log("startInital");
        SyncMgr.getInstance().registerMsgStation(this);
    }

    /**
     * Resets subscribers, all collected statistics and state sets, stops the watchdog timer and
     * stops broadcast delivery.
     */
    public void leaveMeeting() {
        myInit();
        clearAllInfo();
        stopTimer();
        SyncMgr.getInstance().unRegisterMsgStation(this);
    }


    /**
     * The room sink delivers each PDU body as a ByteBuffer in msg.obj. Each case decodes it into
     * its own PDU type before acting on it.
     */
    private void registerPDUReceiver() {
        m_ReceivePDUHandler = new Handler() {
            public void handleMessage(Message msg) {
                java.nio.ByteBuffer Received = (java.nio.ByteBuffer) msg.obj;
                switch (msg.what) {
                    case CMD_PDU_Value.CMD_ScreenMonitor:
                        onNotifyScreenMonitor(Received);
                        break;
                    case CMD_PDU_Value.CMD_GETSNAPSHOOT_NOTIFY_PDU:
                        onGetSnapShootNotify(Received);
                        break;
                    case CMD_PDU_Value.CMD_Notify_RequestAllStudentsInfoForClass:
                        onDealNotifyStatInfo(Received);
                        break;
                    default:
                        VPLog.logW("ScreenMonitorMgr Handler Unknown Message "+msg.what+" "+msg.arg1+" "+msg.arg2);
                        break;
                }
            }
        };
        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_ScreenMonitor, m_ReceivePDUHandler);
        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_GETSNAPSHOOT_NOTIFY_PDU, m_ReceivePDUHandler);
        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_Notify_RequestAllStudentsInfoForClass, m_ReceivePDUHandler);
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so any old timer is cancelled and a new
     * one is created. The Handler is also rebuilt, so this must run on a thread with a Looper. The
     * first tick comes after 2000 ms and the next ones follow every 2000 ms.
     */
    private void startTimer() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        if (m_timer == null) {
            m_timer = new Timer();
        }
        m_Timerhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what) {
                    case 2000:
                    {
                        onTimer(msg.what);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        if (m_task2Sec != null) {
            m_task2Sec.cancel();
            m_task2Sec = null;
        }
        if(m_task2Sec == null){
            m_task2Sec = new TimerTask() {
                @Override
                public void run() {
                    // run executes on the Timer thread; posting message 2000 hands the tick to
                    // m_Timerhandler so that the counter and activity are touched on its thread.
                    Message message = new Message();
                    message.what = 2000;
                    m_Timerhandler.sendMessage(message);
                }
            };
        }

        if ((m_timer != null) && (m_task2Sec != null) ) {
            m_timer.schedule(m_task2Sec, 0 + 2000, 2000);
        }
    }

    /**
     * After this call m_timer is null until startTimer builds a new one, so the watchdog cannot be
     * resumed, only restarted.
     */
    private void stopTimer() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        if(m_task2Sec != null){
            m_task2Sec.cancel();
            m_task2Sec = null;
        }

        if (m_Timerhandler != null) {
            m_Timerhandler = null;
        }
    }

    /**
     * Replies come back as CMD_Notify_RequestAllStudentsInfoForClass PDUs and go to
     * handleStatInfo. The counter and failure flag are reset before the watchdog starts, so an
     * earlier failure does not carry over.
     */
    public void requestStudentInfo() {
        RequestAllStudentInfoForClassPDU pdu = new RequestAllStudentInfoForClassPDU();
        MeetingMgr.getInstance().m_Room.sendPDU2(pdu);

        m_bSendPassTime = 0;
        m_bGetUserStatFailed = false;
        startTimer();
    }

    /**
     * Called only after a reply flagged complete; it stops the watchdog and then triggers the SMS
     * statistics.
     */
    private void receiveAllStdsInfoFinish() {
        m_bSendPassTime = 0;
        m_bGetUserStatFailed = false;
        stopTimer();
        SendSMSMgr.getInstance().statisticsSMSSendSets();
    }

    protected void onDealNotifyStatInfo(java.nio.ByteBuffer Received)
    {
        NotifyRequestAllStudentsInfoForClassPDU pdu = new NotifyRequestAllStudentsInfoForClassPDU();
        pdu.decode(Received);

        handleStatInfo(pdu);
    }

    /**
     * Acts only when the request names our own web user ID and an upload URL is configured;
     * otherwise the PDU is ignored.
     */
    protected void onGetSnapShootNotify(java.nio.ByteBuffer Received) {
        GetSnapShootNotifyPDU PDU = new GetSnapShootNotifyPDU();
        PDU.decode(Received);

        if ((PDU.ullWebUID == MeetingMgr.myWebUserID()) && !GlobalSetting.getInstance().m_strSnapUploadURL.isEmpty()) {
            StringBuilder SB = new StringBuilder();
            SB.append(GlobalSetting.getInstance().m_strSnapUploadURL);
            // Query parameters follow in a fixed order. err is always 0, and serious is 1 while
            // the app is active and 2 otherwise.
            SB.append("?type=");
            SB.append(PDU.wType);

            SB.append("&");
            SB.append("uid=");
            SB.append(PDU.ullWebUID);

            SB.append("&");
            SB.append("mtid=");
            SB.append(PDU.dwMTID);

            SB.append("&");
            SB.append("ct=");
            SB.append(MeetingMgr.timesID());

            SB.append("&");
            SB.append("err=");
            SB.append(0);

            SB.append("&");
            // Local time in the default time zone as 14 digits, year down to seconds.
            SimpleDateFormat  formatter   =   new  SimpleDateFormat( "yyyyMMddHHmmss" );
            Date curDate=new   Date(System.currentTimeMillis());
            String strTime = formatter.format(curDate);

            SB.append("time=");
            SB.append(strTime);

            SB.append("&");
            SB.append("serious=");
            if (iMeetingApp.getInstance().isAppActive()) {
                SB.append(1);
            } else {
                SB.append(2);
            }

            SB.append("&");
            SB.append("uuid=");
            // StringBuilder.append of a null Object appends the text "null", so a missing uuid
            // parameter still produces a key.
            SB.append(PDU.ParamMap.get(GetSnapShootNotifyPDU.WEBINTERFACE_PARAM_UUID));

            SB.append("&");
            SB.append("client=");
            SB.append("Android");

            // The request is fired asynchronously with empty extra arguments; this method does not
            // look at the response.
            VPUtils.downloadURLAsync(SB.toString(), "", "");
        }
    }

    /**
     * Dispatches on CommandID; IDs without a case are ignored. Replies go back to SourceUserID
     * through the room.
     */
    protected void onNotifyScreenMonitor(java.nio.ByteBuffer Received) {
        ScreenMonitorPDU PDU = new ScreenMonitorPDU();
        PDU.decode(Received);

        // 处理 ScreenMonitorPDU PDU
        switch (PDU.CommandID) {
            case 6:
                sendMonitorPDU(PDU.SourceUserID, PDU.StringData);
                VPLog.logI("SMCID_SiftSchool SendMonitorPDU SourceUserID=%d data=%s",PDU.SourceUserID, PDU.StringData);
                break;
            case 0:
                sendSnapShootRes(PDU.SourceUserID);
                break;
            case 8:
                // UserData 1 subscribes the sender and 2 unsubscribes it; any other value changes
                // nothing.
                if (PDU.UserData == 1) {
                    m_nOldUsingVPState = -1;
                    startQuickMonitorUser(PDU.SourceUserID);
                    VPLog.logI("SMCID_MonitorQuickInfo StartQuickMonitorUser SourceUserID=%d",PDU.SourceUserID);
                } else if(PDU.UserData == 2) {
                    stopQuickMonitorUser(PDU.SourceUserID);
                    VPLog.logI("SMCID_MonitorQuickInfo StopQuickMonitorUser SourceUserID=%d", PDU.SourceUserID);
                }
                break;

            case 13:
            case 5:
                    // Command 5 always raises the alert. Command 13 raises it only when our own
                    // user is an attendee and the app is not active: attendee and inactive gives a
                    // warning, attendee and active gives none, and a non-attendee gets none.
                    boolean bWarning = true;
                    if (PDU.CommandID == 13) {
                        if(UserMgr.getInstance().isAttendee(0)) {
                            if (iMeetingApp.getInstance().isAppActive()) {
                                bWarning = false;
                            }
                        }
                        else
                            bWarning = false;
                    }
                    if(bWarning) {
                        // The alert text is our own nickname, a space, then the PDU's text.
                        String strWarnString = UserMgr.getInstance().getUserNickNameByUserID(MeetingMgr.myUserID()) + " " + PDU.StringData;
                        MeetingMgr.getInstance().alertWarning(strWarnString);
                    }
                    VPLog.logI("SMCID_Warning SourceUserID=%d TargetUserID=%d data=%s bWarning=%b", PDU.SourceUserID, PDU.TargetUserID, PDU.StringData, bWarning );
                break;
            case 9:
            {
                // A reply answers any pending query for this user. The raw UserData is passed on,
                // so values other than 0 or 1 remove the user from both sets.
                if (m_NeedVPInfoUserIDMap.containsKey(PDU.SourceUserID)) {
                    m_NeedVPInfoUserIDMap.remove(PDU.SourceUserID);
                }
                boolean bUsingVP = false;
                if (PDU.UserData >= 1) {
                    bUsingVP = true;
                }
                m_userUsingVPMap.put(PDU.SourceUserID,bUsingVP);
                updateEarnestStateWithUserID(PDU.SourceUserID,PDU.UserData);
                VPLog.logI("SMCID_StudentFocus SourceUserID=%d data=%s", PDU.SourceUserID, PDU.StringData);
            }
                break;
            case 11:
                getUserCommInfo(PDU.SourceUserID, PDU.StringData);
                VPLog.logI("SMCID_GetUserCommInfo SourceUserID=%d data=%s", PDU.SourceUserID, PDU.StringData);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {
        if (m_Act == null || m_Act.isPause()) {
            return;
        }
        int dwUserID = wParam;
        switch(uMessage) {
            case 1:
                addUser(dwUserID);
                break;
            case 2:
                deleteUser(dwUserID);
                break;
            case 11:
                changeUser(dwUserID);
                break;
            default:
                break;
        }
    }

    /**
     * Replies with command 12 only when the user lacks role 1024 and the key matches. A key
     * matches when it equals our unit info ignoring case, is the unclassified key while our unit
     * is empty, is the all-schools key, or is empty. The reply is forwarded only while logged in.
     */
    private void getUserCommInfo(int sourceUserID,String stringData) {
        String csMySchoolName = GlobalSetting.getInstance().m_strUnitInfo;
        String csSearchKey = stringData;
        if(((csMySchoolName.compareToIgnoreCase(csSearchKey) == 0)
                || ((csSearchKey.compareToIgnoreCase(STR_UNCLASSIFID_TEXT) == 0) && (csMySchoolName.compareToIgnoreCase("") == 0))
                || (csSearchKey.compareToIgnoreCase(STR_ALL_SCHOOL_TEXT) == 0)
                || stringData.isEmpty())
                && !UserMgr.getInstance().userHaveRole((short) 1024)){
            ScreenMonitorPDU PDU = new ScreenMonitorPDU();
            PDU.CommandID = 12;
            PDU.SourceUserID = MeetingMgr.myUserID();
            PDU.TargetUserID = sourceUserID;
            // UserMgr fills the reply's payload fields.
            UserMgr.getInstance().fillUserCommInfo(PDU);
            VPLog.logI("SourceUserID=%d TargetUserID=%d UserData=%d", PDU.SourceUserID, PDU.TargetUserID, PDU.UserData);
            if (MeetingMgr.getInstance().isMeetingLogined()) {
                MeetingMgr.getInstance().m_Room.forwardByCommand(PDU, sourceUserID, false);
            }
        }

    }

    /**
     * Removing an ID that is absent leaves the set unchanged.
     */
    private void stopQuickMonitorUser(int sourceUserID) {
        m_sendUsingVPSet.remove(sourceUserID);
    }

    /**
     * Each user ID is added once; repeated start requests from the same user leave the set
     * unchanged.
     */
    private void startQuickMonitorUser(int sourceUserID) {
        boolean insertedID = false;
        for (int listuserid : m_sendUsingVPSet) {
            if (listuserid == sourceUserID) {
                insertedID = true;
                break;
            }
        }
        if (!insertedID) {
            m_sendUsingVPSet.add(sourceUserID);
        }
    }

    /**
     * Timer ID 1000 pushes our active state to subscribers, but only when it changed, and lets a
     * manager flush pending queries. Timer ID 2000 is the statistics watchdog: after a request at
     * t=0, ticks come at 2, 4, ... seconds and the sixth one, near 12 s, pushes the count to 6 and
     * marks failure. Each partial reply resets the count, giving another six ticks.
     */
    public void onTimer(int dwTimerID) {
        if (dwTimerID == 1000) {
            if (m_sendUsingVPSet.size() > 0) {
                if(myUsingVPChange())
                {
                    for (int UserID : m_sendUsingVPSet) {
                        sendMyUsingVP(UserID);
                    }
                }
            }
            if (UserMgr.getInstance().isManager()) {
                checkVPInfoQuery();
            }
        }

        if(dwTimerID == 2000) {
            m_bSendPassTime++;
            if (m_bSendPassTime > 5) {
                m_bGetUserStatFailed = true;

                if (m_Act != null) {
                    m_Act.setStep(2);
                    m_Act.setInterfaceResult(1);
                }
                stopTimer();
            }
        }
    }

    /**
     * A user ID of 0 targets our own user ID, and only in that case is true passed as the last
     * argument of forwardByCommand.
     */
    private void sendQuickInfoPDU(int state,int dwUserID) {
        int dwTargetUserID;
        ScreenMonitorPDU PDU = new ScreenMonitorPDU();
        if (dwUserID == 0)
        {
            dwTargetUserID = MeetingMgr.myUserID();
        } else {
            dwTargetUserID = dwUserID;
        }
        PDU.CommandID = 8;
        PDU.SourceUserID = MeetingMgr.myUserID();
        PDU.TargetUserID = dwTargetUserID;
        PDU.UserData = state;
        MeetingMgr.getInstance().m_Room.forwardByCommand(PDU, dwTargetUserID, dwUserID == 0);
    }

    /**
     * Replies with command 1, carrying UserData 2 while the app is active and 3 otherwise.
     */
    private void sendSnapShootRes(int sourceUserID ) {
        ScreenMonitorPDU PDU = new ScreenMonitorPDU();
        PDU.CommandID = 1;
        PDU.SourceUserID = MeetingMgr.myUserID();
        PDU.TargetUserID = sourceUserID;
        PDU.UserData = iMeetingApp.getInstance().isAppActive() ? 2 : 3;
        MeetingMgr.getInstance().m_Room.forwardByCommand(PDU, sourceUserID, false);

    }

    /**
     * Replies with command 7, with UserData 1 when this device matches the filter in strData and 0
     * otherwise; managers and assisters always send 0. For example, with unit "north" and class
     * "3a", "North@3A" gives 1, "North@3B" gives 0, and "North" alone gives 1 whatever the class.
     */
    private void sendMonitorPDU(int userID, String strData) {
        ScreenMonitorPDU PDU = new ScreenMonitorPDU();
        PDU.CommandID = 7;
        PDU.SourceUserID = MeetingMgr.myUserID();
        PDU.TargetUserID = userID;

        String strMyUnitInfo = GlobalSetting.getInstance().m_strUnitInfo;
        String strMyClassInfo = GlobalSetting.getInstance().m_strClassInfo;

        if(UserMgr.getInstance().isManagerOrAssister()) {
            PDU.UserData = 0;
        } else {
            String strClassName = new String();
            String strSchoolName;

            // Splits at the first separator, so "A@B@C" gives school "A" and class "B@C".
            int nPos = strData.indexOf(STR_SCHOOL_CLASS_SPLITTER) ;
            if ( nPos == -1) {
                strSchoolName = strData;
            }
            else {
                strSchoolName = strData.substring(0, nPos);
                strClassName = strData.substring(nPos + 1, strData.length());
            }
            // The unclassified key has no separator, so the class name stays empty and a match
            // always yields 1.
            if((strMyUnitInfo.compareToIgnoreCase(strSchoolName) == 0)
                    || ((strData.compareToIgnoreCase(STR_UNCLASSIFID_TEXT) == 0)
                    && (strMyUnitInfo.compareToIgnoreCase("") == 0)) ) {

                if (strClassName.isEmpty()) {
                    PDU.UserData = 1;
                } else {
                    if (strMyClassInfo.compareToIgnoreCase(strClassName) == 0) {
                        PDU.UserData = 1;
                    } else {
                        PDU.UserData = 0;
                    }
                }
            }
            else {
                PDU.UserData = 0;
            }

        }

        VPLog.logI("SourceUserID=%d TargetUserID=%d UserData=%d", PDU.SourceUserID, PDU.TargetUserID, PDU.UserData);
        if (MeetingMgr.getInstance().isMeetingLogined()) {
            MeetingMgr.getInstance().m_Room.forwardByCommand(PDU, userID, false);
        }

    }

    /**
     * Command 9 carries 1 while the app is active and 0 otherwise; it is sent only while logged
     * in.
     */
    private void sendMyUsingVP(int userID) {
        ScreenMonitorPDU PDU = new ScreenMonitorPDU();
        PDU.CommandID = 9;
        PDU.SourceUserID = MeetingMgr.myUserID();
        PDU.TargetUserID = userID;
        if (iMeetingApp.getInstance().isAppActive()) {
            PDU.UserData = 1;
        } else {
            PDU.UserData = 0;
        }

        if (MeetingMgr.getInstance().isMeetingLogined()){
            MeetingMgr.getInstance().m_Room.forwardByCommand(PDU,userID,false);
        }
    }

    /**
     * Stores the new state only when it differs, so each change is reported once. For example,
     * after a start request the stored state is -1; an active app gives 1 and true, and the next
     * call while still active returns false.
     */
    private boolean myUsingVPChange() {
        int nUsingVP;
        boolean ret = true;
        if (iMeetingApp.getInstance().isAppActive())
        {
            nUsingVP = 1;
        } else {
            nUsingVP = 0;
        }
        if ( m_nOldUsingVPState != nUsingVP) {
            VPLog.logI("MyUsingVPChange nUsingVP=%d m_nOldUsingVPState=%d",nUsingVP,m_nOldUsingVPState);
            m_nOldUsingVPState = nUsingVP;
        }
        else {
            ret = false;
        }

        return ret;
    }


    /**
     * Returns 1 or 0 from the last reply. When the user is unknown it returns -1 and, for a
     * non-zero ID, queues the user for a query, so even a read has a side effect.
     */
    private int getUsingVPInfo(int UserID) {
        int i ;
        if (m_userUsingVPMap.containsKey(UserID)) {
            boolean bUsingVP = m_userUsingVPMap.get(UserID);
            if (bUsingVP) {
                i = 1;
            } else {
                i = 0;
            }

        } else {
            i = -1;
            if (UserID != 0) {
                m_NeedVPInfoUserIDMap.put(UserID,UserID);
            }
        }

        return i;
    }

    /**
     * Sends a start request (state 1) to every pending user and then empties the queue. A user who
     * never answers is queued again only through getUsingVPInfo or addUser.
     */
    public void checkVPInfoQuery() {
        int dwUSerID;
        for (Integer key : m_NeedVPInfoUserIDMap.keySet()) {
            dwUSerID = key;
            sendQuickInfoPDU(1, dwUSerID);
        }
        m_NeedVPInfoUserIDMap.clear();
    }

    public void startVPInfoQuery() {
        sendQuickInfoPDU(1,0);
    }

    /**
     * Besides broadcasting the stop request, this drops every earnest, warning, pending and
     * reported-state entry, so counts start from zero on the next start.
     */
    public void stopVPInfoQuery() {
        sendQuickInfoPDU(2,0);
        m_WarnUserSet.clear();
        m_EarnestUserSet.clear();
        m_NeedVPInfoUserIDMap.clear();
        m_userUsingVPMap.clear();
    }

    /**
     * The user ID is resolved from the web ID first. Reading UsingVP through getUsingVPInfo may
     * queue a query for that user.
     */
    public MONITORQUICKINFO getScreenMonitorInfo(long ullWebUserID) {

        int dwUserID = UserMgr.getInstance().getUserIDByWebUserID(ullWebUserID);
        MONITORQUICKINFO usermonitorinfo = new MONITORQUICKINFO();
        UserRosterMgr.UserRosterInfo userinfo = UserRosterMgr.getInstance().getUserInfoByWebID(ullWebUserID);
        usermonitorinfo.dwUserID = dwUserID;
        usermonitorinfo.ullWebUserID = ullWebUserID;
        if (userinfo != null) {
            usermonitorinfo.UserSchool = userinfo.strSchool;
            usermonitorinfo.UserClass = userinfo.strClass;
            usermonitorinfo.UserPhone = userinfo.strPhone;
        }
        usermonitorinfo.UsingVP = getUsingVPInfo(dwUserID);

        return usermonitorinfo;
    }

    /**
     * A round may span several notify PDUs; only the last one is flagged complete. Each entry is
     * turned into rates in minutes relative to the meeting time so far, then stored by web ID.
     */
    public void handleStatInfo(NotifyRequestAllStudentsInfoForClassPDU NotifyStaInfoPDU) {
        if (m_bUserStatInfoPDUComplete) {
            m_bUserStatInfoPDUComplete = false;
            m_RosterWebIDSet.clear();
        }

        int dwEastimateTime = MeetingMgr.getInstance().m_EastimateTime;
        boolean bSpecClass = false ;
        // An estimate of 0 selects a mode where OnlineRate is 0 and the other ratios use the
        // student's own attendance instead of the meeting time.
        if(dwEastimateTime == 0){
            bSpecClass = true ;
        }
        java.util.Date ServerTime = MeetingMgr.getInstance().getWebServerTime();
        java.util.Date meetStartTime = MeetingMgr.getInstance().getMeetingStartTime();
        short dwTimeSpan = 0 ;
        // Elapsed whole minutes from meeting start to server time, truncated. For example, a start
        // at 10:00 and a server time of 10:47:30 give 2850 s, which is 47 minutes. A server time
        // before the start is clamped to 0.
        dwTimeSpan = (short) ((ServerTime.getTime() - meetStartTime.getTime())/1000 / 60 ) ;
        if(ServerTime.before(meetStartTime)) {
            dwTimeSpan = 0 ;
        }
        m_bUserStatInfoPDUComplete = NotifyStaInfoPDU.m_bComplete;
        m_wNameTimes = NotifyStaInfoPDU.m_wNameTimes;//点名次数,没有点名次数就算一次

        VPLog.logI("eastimate_time=%d", dwEastimateTime);

        for(Map.Entry<Long, NotifyRequestAllStudentsInfoForClassPDU.UserStatisticsInfo> entry : NotifyStaInfoPDU.m_UserStatisticsInfoMap.entrySet()){
            short dwMeetingTimeCost = dwTimeSpan;

            UserStatInfo UserData = new UserStatInfo ();
            UserData.csNickName = entry.getValue().szNickName;

            UserData.ullWebUserID = entry.getKey();
            UserData.wAllCount = entry.getValue().wUserAttend;//学生总登到， 总上线时间 有时刻
            UserData.wNoUsingCount = entry.getValue().wUserAbsent;//学生击活后台时间 有时刻
            UserData.wUserRollCallAttendTimes = entry.getValue().wUserRollCallAttendTime;
            UserData.wUserRollCallSucessTimes = entry.getValue().wUserRollCallSucessTime;
            UserData.dwClientType = entry.getValue().dwClientType;
            if(bSpecClass){
                UserData.OnlineRate = 0;
                UserData.wClassTotalTime = 0;
            }else{
                if(dwTimeSpan == 0) {
                    UserData.OnlineRate = 100;
                    UserData.wClassTotalTime = 0;
                } else {
                    if(UserData.OnlineRate > 100){
                        UserData.OnlineRate = 100 ;
                    }

                    java.util.Date MeetStopTime = MeetingMgr.getInstance().getMeetingStopTime();
                    // Before the stop time, the expected time is the elapsed minutes; after it,
                    // the estimate is used. For example, with an estimate of 45 after the stop,
                    // the cost is 45.
                    if(ServerTime.before(MeetStopTime)){
                        dwMeetingTimeCost = dwTimeSpan;
                        UserData.wClassTotalTime = dwTimeSpan;
                    }else{
                        dwMeetingTimeCost = (short) dwEastimateTime;
                        UserData.wClassTotalTime = (short) dwEastimateTime;
                    }
                    // Attendance that is 1 to 4 minutes over the expected time is rounded down to
                    // it. With a cost of 45, 48 becomes 45, while 52 stays and its OnlineRate of
                    // about 115.6 is clamped to 100 below.
                    if(UserData.wAllCount - dwMeetingTimeCost > 0 && UserData.wAllCount - dwMeetingTimeCost < 5){//这个范围是在上课时间到现在减去上课和实际应上的课在5分钟以内
                        UserData.wAllCount = dwMeetingTimeCost;
                    }
                    // For example, 36 minutes out of 45 gives an OnlineRate of 80.
                    UserData.OnlineRate = ((float)(UserData.wAllCount * 1)/dwMeetingTimeCost)* 100;
                    if(UserData.OnlineRate > 100){
                        UserData.OnlineRate = 100 ;
                    }
                }
            }

            // Inactive time is capped at attendance, so the attention ratio below cannot use more
            // inactive time than time present.
            if(UserData.wNoUsingCount > UserData.wAllCount){
                UserData.wNoUsingCount = UserData.wAllCount;
            }


            // Roll-call ratio is successes divided by roll calls, 1 when there were no roll calls,
            // and clamped to the range 0 to 1.
            float DiandaoRate = 1;
            if(NotifyStaInfoPDU.m_wNameTimes != 0){
                DiandaoRate = (float)(entry.getValue().wUserRollCallSucessTime * 1)/ (float)NotifyStaInfoPDU.m_wNameTimes ;
            }
            if(DiandaoRate > 1){
                DiandaoRate = 1 ;

            }
            if(DiandaoRate < 0) {
                DiandaoRate = 0 ;
            }
            float ZaixianRate ;

            // The presence ratio is 1 when no expected time is known or in the estimate-zero mode,
            // so it does not divide by zero.
            if(dwMeetingTimeCost == 0 || bSpecClass){
                ZaixianRate = 1 ;
            }
            else{
                ZaixianRate = (float)(UserData.wAllCount * 1)/ (float)dwMeetingTimeCost ;
            }
            if(ZaixianRate > 1){
                ZaixianRate = 1 ;

            }
            if(ZaixianRate < 0){
                ZaixianRate = 0 ;
            }

            // The attention ratio is active minutes over expected time, or over attendance when
            // there is no expected time. It stays 0 when attendance is 0.
            float RenzhenRate = 0;
            if(dwMeetingTimeCost == 0 || bSpecClass){
                if(UserData.wAllCount != 0){
                    RenzhenRate = (float)((UserData.wAllCount - UserData.wNoUsingCount) * 1)/(float)(UserData.wAllCount) ;
                }
            }else {
                RenzhenRate = (float)((UserData.wAllCount - UserData.wNoUsingCount) * 1)/(float)dwMeetingTimeCost ;
            }
            if(RenzhenRate > 1){
                RenzhenRate = 1 ;
            }

            if(RenzhenRate < 0){
                RenzhenRate = 0 ;
            }
            // Weights are 40 for presence, 50 for attention and 10 for roll call. For example,
            // 36/45 = 0.8, (36-6)/45 ≈ 0.667 and 2/4 = 0.5 give 32 + 33.3 + 5 ≈ 70.3.
            UserData.MeetingRate = ((float)40 * ZaixianRate + (float)50 * RenzhenRate + (float)10 * DiandaoRate);
            if(UserData.MeetingRate > 100){
                UserData.MeetingRate = 100 ;
            }
            if(UserData.MeetingRate < 0){
                UserData.MeetingRate = 0 ;
            }

            m_AllUserStatInfoMap.put(UserData.ullWebUserID, UserData);
        }

        // The roster is loaded once per complete round, because the set is cleared when the next
        // round starts. m_bRosterLoaded becomes true only when the roster is available but has no
        // users.
        if (m_bUserStatInfoPDUComplete) {
            if(m_RosterWebIDSet.isEmpty()) {
                m_bRosterAvailable = UserRosterMgr.getInstance().getAllUser(m_RosterWebIDSet);
                if (m_bRosterAvailable) {
                    if(m_RosterWebIDSet.isEmpty() ) {
                        m_bRosterLoaded = true;
                    }
                }
            }
        }

        // A partial reply only resets the watchdog counter; the timer keeps running until the
        // complete one arrives.
        if (m_bUserStatInfoPDUComplete) {
            receiveAllStdsInfoFinish();
        } else {
            m_bSendPassTime = 0;
        }
    }

    public boolean isGetUserStatFailed() {
        return m_bGetUserStatFailed;
    }

    /**
     * Returns the stored object itself, or null when the web ID has no statistics yet.
     */
    public UserStatInfo getUserStatInfo(long ullWebUserID) {
        UserStatInfo userStatInfo = null;
        if (ScreenMonitorMgr.getInstance().m_AllUserStatInfoMap.containsKey(ullWebUserID)) {
            userStatInfo =ScreenMonitorMgr.getInstance().m_AllUserStatInfoMap.get(ullWebUserID);
            int dwUserID = userStatInfo.dwUserID;
            String csNickName = userStatInfo.csNickName;
        }
        return userStatInfo;
    }

    /**
     * Requires a user other than ourselves, that we are a manager or assister, and that the target
     * is an attendee.
     */
    boolean canCalculateEarnestRate(int dwUserID) {
        return ((dwUserID != MeetingMgr.myUserID())
                && (UserMgr.getInstance().isManagerOrAssister())
                && (UserMgr.getInstance().isAttendee(dwUserID)));
    }

    /**
     * State 0 puts the user in the warning set, 1 puts it in the earnest set, and any other value,
     * such as -1 for unknown, removes it from both. Each move also removes the user from the other
     * set, so the two stay disjoint.
     */
    private void toSetByState(int dwUserID,int state) {
        if (state == 0) {
            if (m_EarnestUserSet.contains(dwUserID)) {
                m_EarnestUserSet.remove(dwUserID);
            }
            if (!m_WarnUserSet.contains(dwUserID)) {
                m_WarnUserSet.add(dwUserID);
            }
        } else if(state == 1) {
            if (m_WarnUserSet.contains(dwUserID)) {
                m_WarnUserSet.remove(dwUserID);
            }
            if (!m_EarnestUserSet.contains(dwUserID)) {
                m_EarnestUserSet.add(dwUserID);
            }
        } else {
            if (m_EarnestUserSet.contains(dwUserID)) {
                m_EarnestUserSet.remove(dwUserID);
            }
            if (m_WarnUserSet.contains(dwUserID)) {
                m_WarnUserSet.remove(dwUserID);
            }
        }
    }

    /**
     * A new user's state is usually unknown, so getUsingVPInfo returns -1 and the user stays out
     * of both sets until a command 9 reply arrives.
     */
    private void addUser(int dwUserID) {
        if( canCalculateEarnestRate(dwUserID)) {
            if (!m_NeedVPInfoUserIDMap.containsKey(dwUserID)) {
                m_NeedVPInfoUserIDMap.put(dwUserID, dwUserID);
            }
            int state = getUsingVPInfo(dwUserID);
            toSetByState(dwUserID, state);
        }
    }

    private void deleteUser(int dwUserID) {
        if( canCalculateEarnestRate(dwUserID)){
            if (m_EarnestUserSet.contains(dwUserID) ) {
                m_EarnestUserSet.remove(dwUserID);
            }
            if (m_WarnUserSet.contains(dwUserID)) {
                m_WarnUserSet.remove(dwUserID);
            }
        }
    }

    /**
     * Not gated by canCalculateEarnestRate: a non-attendee is removed from both sets, and an
     * attendee is re-evaluated even when we are neither manager nor assister.
     */
    private void changeUser(int dwUserID) {
        if(!UserMgr.getInstance().isAttendee(dwUserID)) {
            if (m_EarnestUserSet.contains(dwUserID) ) {
                m_EarnestUserSet.remove(dwUserID);
            }
            if (m_WarnUserSet.contains(dwUserID)) {
                m_WarnUserSet.remove(dwUserID);
            }
        } else {
            int state = getUsingVPInfo(dwUserID);
            toSetByState(dwUserID,state);
        }
    }

    /**
     * UserData from the command 9 reply is used directly as the state for toSetByState.
     */
    private void updateEarnestStateWithUserID(int dwUserID,int dwUserData) {
        if( canCalculateEarnestRate(dwUserID)) {
            toSetByState(dwUserID,dwUserData);
        }
    }

    public int getWarningUser() {
        return m_WarnUserSet.size();
    }
    public int getEarnestUser() {
        return m_EarnestUserSet.size();
    }

    /**
     * Leaves the subscriber set, own-state value and timer alone; leaveMeeting resets those
     * through myInit and stopTimer.
     */
    public void clearAllInfo() {
        m_AllUserStatInfoMap.clear();
        m_RosterWebIDSet.clear();
        m_NeedVPInfoUserIDMap.clear();
        m_userUsingVPMap.clear();
        m_WarnUserSet.clear();
        m_EarnestUserSet.clear();

        m_wNameTimes = 0;
        m_bUserStatInfoPDUComplete = false;
        m_bRosterLoaded = false;
        m_bRosterAvailable = false;

        m_bSendPassTime = 0;
        m_bGetUserStatFailed = false;
    }

}
