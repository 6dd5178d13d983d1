/*
 * Drives the meeting's roll-call feature. It sends start, end and info-request PDUs, decodes the
 * naming PDUs that the room sink posts to its handler, and keeps a summary for each round in a map
 * ordered by round number. When the server accepts a start request, further calls are locked and a
 * one-second countdown starts. After the countdown ends or the user ends the call, a three-second
 * poll requests that round's results until they arrive or the retry limit is reached. Both
 * schedules share one Timer and one timer Handler, so starting either one cancels the other, and
 * an attached activity is told of progress, errors and completion.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import pelbezo.common.VPLog;
import pelbezo.imeeting.viewcontroller.RollcallInfoActivityHD;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.NotifyNamingInfoPDU;
import pelbezo.mtmgr.PDU.RequestEndNamingPDU;
import pelbezo.mtmgr.PDU.RequestNamingInfoPDU;
import pelbezo.mtmgr.PDU.RequestNamingPDU;
import pelbezo.mtmgr.PDU.RequestNamingResPDU;

public class RollCallMgr {
    /**
     * Length of a roll call in seconds; it is sent as the request's time field and is the value
     * the countdown starts from.
     */
    public final static int ROLLCALLTIME = 20;
    /**
     * Number of three-second polls that may find the round still missing before the poll gives up
     * and flags a failure.
     */
    public static final int TRY_MAX_COUNT = 5;

    /**
     * Created eagerly when the class loads; the constructor builds a no-argument Handler, so the
     * class must first be touched on a thread that has a Looper, and MeetingMgr's room sink must
     * already exist.
     */
    private static RollCallMgr _instance = new RollCallMgr();

    private RollcallInfoActivityHD m_Act = null;

    /**
     * True while this client may start a roll call; cleared when the server accepts a start
     * request, and set again on end or reset.
     */
    private boolean m_bCanCall = true;
    /**
     * Seconds counted by the one-second timer since the server accepted the start request.
     */
    private int m_bCallPassTime = 0;
    /**
     * One Timer is shared by the countdown and the result poll; every start or stop cancels and
     * discards it, because a cancelled Timer cannot schedule again.
     */
    private Timer m_timer = new Timer(); // 计时器
    private TimerTask m_task1Sec = null; // 1秒定时器
    private TimerTask m_task3Sec = null; // 3秒定时器
    /**
     * Main-thread handler that turns timer-thread ticks into onTimer calls; setting it to null
     * stops running tasks from posting further ticks.
     */
    private Handler m_Timerhandler = null;

    /**
     * Detail entries of the round that is currently arriving, keyed as the PDU keys them; reset
     * when a PDU with a new start time arrives or a round completes.
     */
    private Map<Long, Byte> m_RollCallInfoPendingMap = new HashMap<Long, Byte>();
    private int m_RollCallInfoPendingStartTime;
    /**
     * Highest round number, taken from the last naming-info PDU that passed the empty check.
     */
    private int m_nMaxRollCallTimes = 0;
    private boolean m_bReceiveRollCallInfoFailed = false;
    /**
     * Round number the result poll waits for; set by endRollCall.
     */
    private int m_nCheckRollCallTimes = 0;
    private int m_nTryCount = 0;
    /**
     * Round the detail view last showed; a completed type-1 summary for this round also triggers a
     * refresh.
     */
    public int m_LastViewRollCallTimes = 0;

    /**
     * Summary of one finished round, decoded from a complete naming-info PDU; getCallTime compares
     * m_nameTime with wall-clock seconds.
     */
    public class RollCallInfo {
        public long m_nameTime = 0;
        public int m_nNamingTimes = 0;
        public int m_nTotalAttendUserNum = 0;
        public int m_nConfirmAttendUserNum = 0;
        public int m_nTimeoutAttendUserNum = 0;
        public boolean m_bDetailInfoComplete = false;
        public boolean m_bUserInfoComplete = false;
        public boolean m_bRollCallInfoComplete = false;
    }

    /**
     * Keyed by round number; the TreeMap keeps rounds in ascending order.
     */
    private Map<Integer, RollCallInfo> m_RollCallAllInfoMap = new TreeMap<Integer, RollCallInfo>(); // 所有的点名数据
    /**
     * Rounds for which an info request was sent and no complete type-0 PDU has arrived yet;
     * checkNeedGetFromNet uses this set to avoid sending the same request twice.
     */
    private Set<Integer> m_RollCallInfoPendingReqSet = new HashSet<Integer>();

    public static RollCallMgr getInstance() {
        return _instance;
    }

    public void setAct(RollcallInfoActivityHD act) {
        m_Act = act;
    }

    public RollCallMgr() {
        registerPDUReceiver();
    }

    /**
     * Restores call permission, replaces the round map and stops both schedules; pending maps and
     * counters are left to clearAllInfo.
     */
    public void myInit() {
        m_bCanCall = true;
        m_RollCallAllInfoMap = new TreeMap<Integer, RollCallInfo>();
        stopTimer();
        stopCheckRollCallInfo();
    }

    public void startInital() {
        VPLog.log("startInital");
        myInit();
    }

    public void onLoginOK() {
        VPLog.log("onLoginOK");
        getLastRollCallInfo();
    }

    /**
     * Combines myInit with clearAllInfo, so every round, pending request, counter and schedule is
     * reset on leaving.
     */
    public void leaveMeeting() {
        VPLog.log("leaveMeeting");
        myInit();

        clearAllInfo();

        stopTimer();

        stopCheckRollCallInfo();
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////////以下是消息收发部分//////////////////////////////////

    public Handler m_ReceivePDUHandler;

    /**
     * Builds one handler for naming PDUs and registers it with the room sink for five commands.
     * The sink posts each PDU as a Message whose what is the command and whose obj is the buffer.
     * Only three commands have cases in the switch; messages for the other two reach default and
     * are dropped.
     */
    private void registerPDUReceiver() {
        m_ReceivePDUHandler = new Handler() {
            public void handleMessage(Message msg) {
                Object Tmp = msg.obj;
                ByteBuffer Received = (ByteBuffer) Tmp;
                switch (msg.what) {
                    case CMD_PDU_Value.CMD_RequestNaming: // 收到点名请求
                        onRollcall(Received);
                        break;
                    case CMD_PDU_Value.CMD_NotifyNamingInfo: // 收到点名信息
                        onNotifyNamingInfo(Received);
                        break;
                    case CMD_PDU_Value.CMD_RequestNamingRes: // 收到点名结果
                        onRequestNamingRes(Received);
                        break;
                    default:
                        break;
                }
            }
        };

        // 收点名结果，收点名，点下课，取点名信息
        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_RequestNamingRes, m_ReceivePDUHandler);
        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_RequestNaming, m_ReceivePDUHandler);
        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_ReplyNaming, m_ReceivePDUHandler);

        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_NotifyNamingInfo, m_ReceivePDUHandler);
        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_RequestEndNaming, m_ReceivePDUHandler);
    }

    // //////////////////////////////////////////////////////////////////////////

    private void onRequestNamingRes(ByteBuffer Received) {
        // Server's answer to our start request. Response 2 means another user is already calling,
        // so permission is restored; any other value starts the countdown.
        RequestNamingResPDU PDU = new RequestNamingResPDU();
        PDU.decode(Received);
        if (PDU.m_dwResponse == 2) { // 已有用户正在点名
            m_bCanCall = true;
            m_bCallPassTime = 0;
            if (m_Act != null) {
                m_Act.checkContentCtrlStatus();
            }
            iMeetingApp.getInstance().showAppTips("当前有用户正在点名，请稍后再试");
        } else {
            // The timer starts before permission is cleared. The immediate timerRefresh then
            // counts the first second: from 0 the elapsed time becomes 1 and the view shows 19
            // seconds left.
            startTimer();
            m_bCanCall = false;
            if (m_Act != null) {
                m_Act.checkContentCtrlStatus();
            }
            timerRefresh();
        }
    }

    public boolean canRollCall() {
        return m_bCanCall;
    }

    /**
     * Sends a start request only while permission is held; permission is cleared later, when
     * onRequestNamingRes gets the server's response.
     */
    public void startRollCall() {
        if (!m_bCanCall) {
            VPLog.logI("!m_bCanCall");
            return;
        }
        RequestNamingPDU pdu = new RequestNamingPDU();
        pdu.dwUserID = MeetingMgr.myUserID();
        pdu.bTime = (byte) RollCallMgr.ROLLCALLTIME;
        MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
        MeetingMgr.getInstance().addVPActionData("vprcl", 0);
    }

    public void endRollCall() {
        // The round being ended is taken to be one past the server's maximum round; e.g. with a
        // maximum of 3 the poll waits for round 4.
        m_nCheckRollCallTimes = m_nMaxRollCallTimes + 1;

        // After sending, the countdown stops and permission returns at once, without waiting for a
        // reply; the result poll for the ended round then starts.
        RequestEndNamingPDU pdu = new RequestEndNamingPDU();
        pdu.m_dwUserID = MeetingMgr.myUserID();
        MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
        VPLog.logI("endRollCall");
        stopTimer();
        m_bCanCall = true;
        m_bCallPassTime = 0;

        startCheckRollCallInfo();
    }

    /**
     * Replaces the shared Timer and handler and schedules a tick with what=1000 every second,
     * after a one-second delay; cancelling the old Timer also ends a running result poll. A
     * TimerTask can be scheduled only once, so this relies on stopTimer having cleared m_task1Sec
     * since the last start.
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
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1000: // 1秒定时事件
                        onTimer(msg.what);
                        break;
                    default:
                        break;
                }
            }
        };

        if (m_task1Sec == null) {
            m_task1Sec = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1000;
                    Handler handler = m_Timerhandler;
                    if (handler != null)
                        handler.sendMessage(message);
                }
            };
        }

        if ((m_timer != null) && (m_task1Sec != null))
            m_timer.schedule(m_task1Sec, 1000, 1000); // 1000MS

    }

    /**
     * Cancelling the shared Timer also stops a running result poll, although m_task3Sec keeps its
     * reference until startCheckRollCallInfo or stopCheckRollCallInfo clears it.
     */
    private void stopTimer() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }

        if (m_task1Sec != null) {
            m_task1Sec.cancel();
            m_task1Sec = null;
        }
        if (m_Timerhandler != null) {
            m_Timerhandler = null;
        }
    }

    /**
     * Dispatches ticks by id: 1000 comes from the countdown and 3000 from the result poll.
     */
    public void onTimer(int timerID) {

        if (timerID == 1000) {
            timerRefresh();
        }
        if (timerID == 3000) {
            checkReceiveRollCallInfo();
        }
    }

    /**
     * Runs each second while the countdown is active. For a manager or assistant who holds
     * permission and has the view open, the timer stops. While permission is cleared, the elapsed
     * seconds grow; once they exceed ROLLCALLTIME + 4, at the 25th second, the call is ended here.
     * The view receives ROLLCALLTIME minus the elapsed seconds, which drops below zero after 20
     * seconds, e.g. -3 at second 23.
     */
    private void timerRefresh() {
        if (UserMgr.getInstance().isManagerOrAssister() && m_bCanCall) {
            if (m_Act != null) {
                stopTimer();
            }
        }

        if (!m_bCanCall) {
            m_bCallPassTime++;

            if (m_bCallPassTime > (RollCallMgr.ROLLCALLTIME + 4)) {
                endRollCall();
                m_bCanCall = true;
                m_bCallPassTime = 0;
            }
        }

        if (m_Act != null)
            m_Act.onProgress(m_bCanCall, (RollCallMgr.ROLLCALLTIME - m_bCallPassTime));
    }

    /**
     * 收到点名请求，非老师/助教时弹出点名
     */
    protected void onRollcall(ByteBuffer Received) {
        RequestNamingPDU pdu = new RequestNamingPDU();
        pdu.decode(Received);

        VPLog.logI("- bTime=%d", pdu.bTime);

        if (!UserMgr.getInstance().isManagerOrAssister()) {
            // bTime is in seconds and is converted to milliseconds, so 20 becomes 20000; managers
            // and assistants do not get the prompt.
            iMeetingApp.getInstance().getIMainActivity().rollcall(pdu.bTime * 1000);
        }

    }

    /**
     * Handles naming-info PDUs. Type 0 carries detail entries that may arrive over several PDUs;
     * type 1 skips the merge of details. A PDU marked complete stores or replaces the round's
     * summary and clears the pending entries; for type 0 it also removes the round from the
     * pending request set.
     */
    private void onNotifyNamingInfo(ByteBuffer received) {
        NotifyNamingInfoPDU pdu = new NotifyNamingInfoPDU();
        pdu.decode(received);
        VPLog.logI("bType=%d NamingTimes=%d pNamingInfo->NamingInfoMap.size()=%d", pdu.bType, pdu.lCurNamingTimes, pdu.NamingInfoMap.size());
        boolean isComplete = (pdu.bComplete == true);// 是否结束
        // A complete PDU with no entries and start time 0 names no round, so it is dropped before
        // any state changes, including the maximum round.
        if (isComplete && pdu.NamingInfoMap.size() < 1 && pdu.ullStartTM == 0) {
            return;
        }

        if (pdu.bType == 0) {
            // A new start time means a different round, so entries from the previous round are
            // discarded before merging.
            if (pdu.ullStartTM != m_RollCallInfoPendingStartTime) {
                m_RollCallInfoPendingStartTime = (int) pdu.ullStartTM;
                m_RollCallInfoPendingMap.clear();
            }

            Iterator<Map.Entry<Long, Byte>> iterator = pdu.NamingInfoMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Byte> entry = iterator.next(); // 点名信息存入MAP
                m_RollCallInfoPendingMap.put(entry.getKey(), entry.getValue());
            }
        }

        // Updated from every PDU that passes the empty check, whether complete or not.
        m_nMaxRollCallTimes = pdu.lMaxNamingTimes; // 最大的点名次数，刷新即可

        if (isComplete) {

            if (pdu.bType == 0) {
                m_RollCallInfoPendingReqSet.remove(pdu.lCurNamingTimes);
            }

            if (m_RollCallAllInfoMap.containsKey(pdu.lCurNamingTimes))
                m_RollCallAllInfoMap.remove(pdu.lCurNamingTimes);// 当前点名信息已存在，先清除再设置
            RollCallInfo Info = new RollCallInfo();
            Info.m_nameTime = pdu.ullStartTM;
            Info.m_nNamingTimes = pdu.lCurNamingTimes; // 点名的次数
            Info.m_nTotalAttendUserNum = pdu.nTotalAttendUserNum;
            Info.m_nConfirmAttendUserNum = pdu.nConfirmAttendUserNum;//确认
            Info.m_nTimeoutAttendUserNum = pdu.nTimeoutAttendUserNum;//超时
            // Only type-0 summaries count as detailed; getAllRollCallTimesCount(true) skips the
            // others.
            Info.m_bDetailInfoComplete = pdu.bType == 0;

            boolean bUserInfoComplete = false;
            if (pdu.bType == 0) {

            }

            m_RollCallAllInfoMap.put(Info.m_nNamingTimes, Info); // 存入MAP

            if ((bUserInfoComplete)
                    || (pdu.bType == 1)) {

                // 控制点名信息详情列表刷新
                if ((m_nMaxRollCallTimes == pdu.lCurNamingTimes) || (m_LastViewRollCallTimes == pdu.lCurNamingTimes)) {
                    if (m_Act != null) {
                        checkNeedGetFromNet(pdu.lCurNamingTimes, true);
                    }
                }
            }

            // Pending entries are cleared for both types once a round completes.
            m_RollCallInfoPendingMap.clear();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    private void startCheckRollCallInfo() {
        // Starts the result poll. It resets the retry count and failure flag, replaces the shared
        // Timer and handler, and schedules a tick with what=3000 every three seconds after a
        // three-second delay; the countdown ends with the cancelled Timer.
        m_nTryCount = 0;
        m_bReceiveRollCallInfoFailed = false;
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        if (m_timer == null) {
            m_timer = new Timer();
        }

        m_Timerhandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 3000: // 3秒定时事件
                        onTimer(msg.what);
                        break;
                    default:
                        break;
                }
            }
        };

        if (m_task3Sec != null) {
            m_task3Sec.cancel();
            m_task3Sec = null;
        }
        if (m_task3Sec == null) {
            m_task3Sec = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 3000;
                    Handler handler = m_Timerhandler;
                    if (handler != null)
                        handler.sendMessage(message);
                }
            };
        }

        if ((m_timer != null) && (m_task3Sec != null)) {
            m_timer.schedule(m_task3Sec, 3000, 3000);
        }
    }

    /**
     * Also resets the retry count, so a later poll starts from zero.
     */
    private void stopCheckRollCallInfo() {
        m_nTryCount = 0;
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }

        if (m_task3Sec != null) {
            m_task3Sec.cancel();
            m_task3Sec = null;
        }
        if (m_Timerhandler != null) {
            m_Timerhandler = null;
        }
    }

    /**
     * Each poll tick looks for the round in m_nCheckRollCallTimes. While tries remain, a missing
     * round costs one try and sends at most one info request, because the pending set blocks
     * repeats. A found round stops the poll and tells the view to finish. With TRY_MAX_COUNT at 5,
     * the sixth tick, about 18 seconds after the end, stops the poll and marks a failure if the
     * round is still missing.
     */
    private void checkReceiveRollCallInfo() {
        VPLog.logI("checkRollCallInfo");

        boolean bNeed = false;
        int nRollCallTime = m_nCheckRollCallTimes;// 得到点名次数
        if (m_nTryCount >= TRY_MAX_COUNT) {
            stopCheckRollCallInfo();
            // With bAutoRequest false no request is sent; only the stored state is checked.
            bNeed = checkNeedGetFromNet(nRollCallTime, false);
            if (bNeed) {
                m_bReceiveRollCallInfoFailed = true; // 收点名详细信息失败
                if (m_Act != null) {
                    m_Act.setShowErrorView(true); // 显示收点名信息失败的错误
                    m_Act.checkContentCtrlStatus();
                }
            }
        } else {

            bNeed = checkNeedGetFromNet(nRollCallTime, true);
            if (bNeed) {
                m_nTryCount++;
            } else {
                stopCheckRollCallInfo();
                m_bReceiveRollCallInfoFailed = false;
                if (m_Act != null) {
                    m_Act.setShowErrorView(false);
                    m_Act.onFinish();
                    m_Act.checkContentCtrlStatus();
                }
            }
        }
    }

    public boolean isReceiveRollCallInfoFailed() {
        return m_bReceiveRollCallInfoFailed;
    }

    public void setReceiveRollCallInfoState(boolean bFailed) {
        m_bReceiveRollCallInfoFailed = bFailed;
    }

    /**
     * Returns the round the poll waits for, not the server's maximum.
     */
    public int checkMaxRollCallTimes() {
        return m_nCheckRollCallTimes;
    }

    public int getMaxRollCallTimes() {
        return m_nMaxRollCallTimes;
    }

    /**
     * Formats the time since the round started as minutes, or as hours and minutes from 60 minutes
     * on. For example, 30 seconds is clamped to 1 minute, 150 minutes gives 2 hours 30 minutes,
     * and 120 minutes gives only 2 hours. An unknown round gives an empty string.
     */
    public String getCallTime(int iTime) {
        String s = "";
        RollCallInfo Info = getRollCallInfo(iTime); // 得到点名信息
        if (Info == null)
            return s;

        long rollCallTime = Info.m_nameTime;
        long currentTime = System.currentTimeMillis() / 1000L;
        // m_nameTime is compared here as seconds since the epoch.
        int spanMin = (int) (currentTime - rollCallTime) / 60;
        if (spanMin < 1)
            spanMin = 1;

        if (spanMin < 60) // 60 分钟
            s = String.format("%d分钟", spanMin);
        else {
            int hour = spanMin / 60;
            int min = spanMin - hour * 60;
            if(min==0){
                s = String.format("%d小时", hour);
            }else{
                s = String.format("%d小时%d分钟", hour, min);
            }
        }

        return s;
    }

    /**
     * Returns true when no summary is stored for the round. With bAutoRequest it also sends one
     * info request per round and records it in the pending set, so repeated calls do not resend
     * until a complete type-0 PDU removes the round.
     */
    public boolean checkNeedGetFromNet(int nRollCallTime, boolean bAutoRequest) {
        boolean bNeedGetFromNet = false;
        RollCallInfo Info = getRollCallInfo(nRollCallTime);
        if (Info == null)
            bNeedGetFromNet = true;

        if (bNeedGetFromNet) {
            if (bAutoRequest) {
                if (!m_RollCallInfoPendingReqSet.contains(nRollCallTime)) {
                    m_RollCallInfoPendingReqSet.add(nRollCallTime);
                    RequestNamingInfoPDU pdu = new RequestNamingInfoPDU();
                    pdu.dwUserID = MeetingMgr.myUserID();
                    pdu.lNamingTimes = nRollCallTime;
                    MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
                    VPLog.logI("SEND CMD_REQUEST_NAMINGINFO uid=" + MeetingMgr.myUserID());
                }
            }
        }
        return bNeedGetFromNet;
    }

    /**
     * Only managers and assistants fetch history. Stored rounds are dropped and an info request
     * for round number 0 is sent; replies refill the map through onNotifyNamingInfo.
     */
    public void getLastRollCallInfo() { // 最后点名信息
        if (UserMgr.getInstance().isManagerOrAssister()) {
            m_RollCallAllInfoMap.clear(); // 清空所有信息

            RequestNamingInfoPDU pdu = new RequestNamingInfoPDU();
            pdu.dwUserID = MeetingMgr.myUserID();
            pdu.lNamingTimes = 0;
            MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
            VPLog.logI("MeetingMgr.MyUserID()=" + MeetingMgr.myUserID());
        }
    }

    /**
     * Counts the stored rounds, not the server's maximum round number.
     */
    public int getRollCallTimes() {
        return m_RollCallAllInfoMap.size();
    }

    public RollCallInfo getRollCallInfo(int nRollCallTime) {
        RollCallInfo Info = null;
        if (m_RollCallAllInfoMap.containsKey(nRollCallTime)) {
            Info = m_RollCallAllInfoMap.get(nRollCallTime);
        }
        return Info;
    }

    /**
     * With true, counts only rounds whose summary came from a type-0 PDU; with false, counts every
     * stored round.
     */
    public int getAllRollCallTimesCount(boolean bDetailInfoComplete) {
        int nCount = 0;
        Iterator<Map.Entry<Integer, RollCallInfo>> iter = m_RollCallAllInfoMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, RollCallInfo> entry = iter.next();
            RollCallInfo Info = entry.getValue();
            if (!Info.m_bDetailInfoComplete && bDetailInfoComplete)
                continue;

            nCount++;
        }
        return nCount;
    }

    /**
     * Full reset used on leaving: pending requests and entries, every round, all counters and the
     * failure flag, then both schedules.
     */
    public void clearAllInfo() {
        m_RollCallInfoPendingReqSet.clear();
        m_RollCallInfoPendingMap.clear();
        m_RollCallAllInfoMap.clear();
        m_nMaxRollCallTimes = 0;
        m_bCallPassTime = 0;
        m_LastViewRollCallTimes = 0;
        m_nTryCount = 0;
        m_nCheckRollCallTimes = 0;
        m_bReceiveRollCallInfoFailed = false;
        stopTimer();
        stopCheckRollCallInfo();
    }
}
