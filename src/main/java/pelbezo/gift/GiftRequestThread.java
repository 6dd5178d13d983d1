/*
 * Runs gift-related HTTP requests on a dedicated worker thread and returns the parsed results to
 * the thread that built the object. Callers enqueue GiftTask items through queryGift,
 * balanceQuery, sendGift and sendGiftComboEnd. pushTask resolves each URL through GiftMgr and
 * wakes the worker, whose execute loop drains the FIFO queue, fetches with up to three attempts,
 * parses the JSON and posts a Message to m_GiftHandler, which passes it to a GiftMgr method
 * together with the view controller. Calls must go constructor, start(), startGiftThread(), then
 * tasks, with exit() to stop. m_lastSendData holds the latest successful send, shared by the
 * worker and the chat-report methods under its own lock.
 */
package pelbezo.gift;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelbezo.chat.ChatMgr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.gift.GiftMgr.BalanceData;
import pelbezo.gift.GiftMgr.BalanceQueryData;
import pelbezo.gift.GiftMgr.GiftAttri;
import pelbezo.gift.GiftMgr.GiftData;
import pelbezo.gift.GiftMgr.GiftQueryData;
import pelbezo.gift.GiftMgr.GiftSendData;
import pelbezo.gift.GiftMgr.SendData;
import pelbezo.imeeting.MeetingMgr;

/**
 * Two handlers are involved: m_Handler lives on this worker thread and only starts execute, while
 * m_GiftHandler lives on the constructing thread and receives every result.
 */
public class GiftRequestThread extends Thread {
    // 线程消息ID
    static private final int SGIFT_TARTTHREAD = 1;
    // 最大失败重试次数
    final private static int m_MaxTryTimes  = 3;
    
    /**
     * Volatile because run() assigns it on the worker while start() and startGiftThread() read it
     * on the caller. It is null until run() creates it, and null again after exit().
     */
    private volatile Handler m_Handler = null;
    private Looper m_Looper = null;
    /**
     * True from startGiftThread() until exit(). execute's loops, doTask's forwarding and
     * m_GiftHandler all test it, so clearing it stops processing and drops results.
     */
    private volatile boolean m_isRunning = false;
    /**
     * FIFO queue guarded by its own monitor; callers add at the tail and the worker removes from
     * index 0.
     */
    private List<GiftTask> m_GiftTaskList = new ArrayList<GiftTask>();
    /**
     * Latest successfully sent gift, whose combo count is still waiting to be reported to chat. An
     * empty GiftGUID means nothing is pending, and every reader and writer synchronizes on this
     * object.
     */
    private SendData m_lastSendData = new SendData();
    private GiftViewController m_pVC = null;
    /**
     * Serves as both the start-up handshake between run() and start() and the wake-up signal that
     * pushTask and exit() give to the waiting execute loop.
     */
    public Object m_NotifyEvent = new Object();

    /**
     * Field initializers run as part of construction, so m_GiftHandler is built with the
     * no-argument Handler constructor on the calling thread and binds to that thread's Looper. The
     * calling thread must therefore have a Looper, and all results are delivered there.
     */
    public GiftRequestThread(GiftViewController pVC) {
        m_pVC = pVC;
    }

    @Override
    public void run() {
        // A Looper must be prepared on this thread before myLooper() returns one to bind m_Handler
        // to.
        Looper.prepare();
        m_Looper = Looper.myLooper();

        try {
            // Because the handler is bound to this thread's Looper, the execute() call it makes
            // runs on the worker and not on the caller.
            m_Handler = new Handler(m_Looper) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case SGIFT_TARTTHREAD: {
                            execute();
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Signalled only after m_Handler is assigned, so a caller blocked in start() sees a usable
        // handler when it wakes.
        VPUtils.doNotify(m_NotifyEvent);

        // Blocks here, dispatching messages, until exit() quits the Looper.
        Looper.loop();
    }

    @Override
    public synchronized void start() {
        // super.start() returns before run() has created m_Handler. Waiting here lets
        // startGiftThread(), called right after start(), find a non-null handler instead of
        // silently doing nothing.
        super.start();

        if (m_Handler == null) {
            VPUtils.doWaitFor(m_NotifyEvent);
        }
    }

    /**
     * Order matters here. Nulling m_Handler first stops startGiftThread from posting again. Queued
     * tasks are discarded without running, and any pending combo is reported before the worker is
     * told to stop.
     */
    public void exit() {
        if (m_Looper != null) {
            m_Handler = null;
            m_Looper.quit();
            clearTask();
            // Reports the pending combo directly through ChatMgr on the calling thread instead of
            // through message 6 on m_GiftHandler.
            sendGiftInfoToChat2();
            // Once this is false, execute leaves both loops, doTask stops forwarding results, and
            // m_GiftHandler drops every message except 6.
            m_isRunning = false;
            // wakes the worker parked in execute() so it sees the stop
            VPUtils.doNotify(m_NotifyEvent);
        }
    }

    /**
     * Posts message 1 once; m_isRunning makes repeated calls no-ops. The worker then runs
     * execute() inside handleMessage and stays there until exit(), so its Looper handles nothing
     * else meanwhile. Tasks pushed before this call wait in the queue and are drained first.
     */
    public void startGiftThread() {
        if (m_Handler != null && m_isRunning == false) {
            m_isRunning = true;
            Message msg = m_Handler.obtainMessage(SGIFT_TARTTHREAD, 0, 0, null);
            m_Handler.sendMessage(msg);
        }
    }

    // 执行
    private void execute() {
        // The inner loop drains the queue until popTask returns null, then the worker parks on
        // m_NotifyEvent until pushTask or exit() signals it. If exit() arrives during an HTTP
        // call, the current task finishes before the loops end.
        while (m_isRunning) {
            while (m_isRunning) {
                GiftTask pTask = popTask();
                if (pTask != null) {
                    doTask(pTask);
                } else {
                    break;
                }
            }

            //等待
            VPUtils.doWaitFor(m_NotifyEvent);
        }

    }

    //存入任务
    private void pushTask(GiftTask pTask) {
        // A null task is ignored. The URL is resolved here, on the enqueuing thread, from the
        // action type and attributes; an empty URL later makes the do* methods return null, so
        // nothing reaches the UI.
        if (pTask != null) {
            pTask.strURL = GiftMgr.getInstance().getGiftURL(pTask.iActionType, pTask.stGiftAttri);

            synchronized (m_GiftTaskList) {
                m_GiftTaskList.add(pTask);
            }
            VPUtils.doNotify(m_NotifyEvent);
        }
    }

    //弹出任务
    private GiftTask popTask() {
        // Returns the oldest task and removes it, or null when the queue is empty.
        GiftTask pTask = null;
        synchronized (m_GiftTaskList) {
            if (m_GiftTaskList.size() > 0) {
                pTask = m_GiftTaskList.get(0);
                m_GiftTaskList.remove(0);
            }
            return pTask;
        }
    }

    //清空任务
    private void clearTask() {
        synchronized (m_GiftTaskList) {
            m_GiftTaskList.clear();
        }
    }

    //执行任务
    private void doTask(GiftTask pTask) {
        // Dispatches on action type: 1 gift list, 2 balance, 4 send, 5 combo end; any other type
        // does nothing. Type 5 makes no HTTP call and only reports the pending combo through
        // message 6.
        if (pTask != null) {
            Message msg = null;
            if (pTask.iActionType == 5) {
                sendGiftInfoToChat(false);
            }
            else {
                if (pTask.iActionType == 1) {
                    msg = doGiftQuery(pTask);
                }
                else if (pTask.iActionType == 2) {
                    msg = doBalanceQuery(pTask);
                }
                else if (pTask.iActionType == 4) {
                    SendData pData = new SendData();
                    msg = doSendGift(pTask);
                }
                // A result is dropped if the thread stopped during the request or there is no view
                // controller. Messages 5 and 6 are posted elsewhere and skip this check.
                if (msg != null && m_isRunning && m_pVC != null) {
                    //发送消息
                    m_GiftHandler.sendMessage(msg);
                }
            }
        }

    }
    
    /**
     * 任务类
     */
    public static class GiftTask {
        
        /**
         * One of 1, 2, 4 or 5, as dispatched in doTask.
         */
        int iActionType;
        GiftAttri stGiftAttri; //引用，不能new
        /**
         * Filled by pushTask, not by the constructor.
         */
        String strURL;
        boolean bResult;
        String strReturnData;
        
        /**
         * Keeps the given GiftAttri by reference; the task does not copy it.
         */
        GiftTask(int iType, GiftAttri attri) {
            iActionType = iType;
            bResult = false;
            strReturnData = "";
            stGiftAttri = attri;
        }
        
        /**
         * Copies into the existing stGiftAttri, which must therefore be non-null. strURL is not
         * copied, so it must be resolved again if needed.
         */
        void clone(GiftTask Task) {
            iActionType = Task.iActionType;
            stGiftAttri.clone(Task.stGiftAttri);
            bResult = Task.bResult;
            strReturnData = Task.strReturnData;
        }
    }

    /**
     * 余额查询
     */
    public void balanceQuery()
    {
        // Action type 2 with default attributes; the result comes back as message 3.
        GiftAttri attri = new GiftAttri();
        attri.init();
        
        GiftTask gifttask = new GiftTask(2, attri);
        
        
        pushTask(gifttask);

    }

    /**
     * 发送礼品
     */
    public void sendGift(SendData senddata) {

        // Maps SendData onto the attributes that GiftMgr uses to build the send URL and that
        // doSendGift later copies into m_lastSendData. For example, GiftNum becomes dwSendNum and
        // FirstComboTime becomes dwComboTime.
        GiftAttri attri = new GiftAttri();
        attri.init();
        attri.strGiftGUID = senddata.GiftGUID;
        attri.dwComboNum = senddata.ComboNum;
        attri.dwSendNum = senddata.GiftNum;
        attri.dwComboTime = senddata.FirstComboTime;
        
        GiftTask gifttask = new GiftTask(4,attri);
        
        pushTask(gifttask);
    }

    /**
     * 获取礼品
     */
    public void queryGift()
    {
        // Action type 1 with default attributes; the result comes back as message 1.
        GiftAttri attri = new GiftAttri();
        attri.init();
        
        GiftTask gifttask = new GiftTask(1, attri);
        
        pushTask(gifttask);
    }
    /**
     * Returns m_GiftHandler, not the worker's m_Handler, so every message obtained through it is
     * delivered on the constructing thread.
     */
    public Handler getHandler() {
        return this.m_GiftHandler;
    }

    /**
     * Posts a copy because m_lastSendData is reused and changed by later sends. Clearing GiftGUID
     * afterwards means each combo is reported once, and a second call does nothing until another
     * successful send.
     */
    public void sendGiftInfoToChat(boolean bForce) {

        synchronized (m_lastSendData) {
            if (!m_lastSendData.GiftGUID.isEmpty()) {
                SendData senddata = new SendData();
                senddata.clone(m_lastSendData);
                // Message 6 with arg1 carrying bForce as 1 or 0; m_GiftHandler turns it back into
                // a boolean.
                Message msg = getHandler().obtainMessage(
                        6, bForce ? 1 : 0, 0,
                        senddata);
                this.getHandler().sendMessage(msg);
                m_lastSendData.GiftGUID = "";
            }
        }
    }

    /**
     * Synchronous variant used by exit(); it passes the shared object itself to ChatMgr while
     * holding its lock, then marks it reported.
     */
    public void sendGiftInfoToChat2() {

        synchronized (m_lastSendData) {
            if (!m_lastSendData.GiftGUID.isEmpty()) {
                ChatMgr.getInstance().sendGift(m_lastSendData);
                m_lastSendData.GiftGUID = "";
            }
        }
    }

    /**
     * Routed through the queue rather than reported directly, so it runs after any sends queued
     * before it have updated m_lastSendData. The attributes are not init()ed because type 5 makes
     * no request.
     */
    public void sendGiftComboEnd() {

        GiftAttri attri = new GiftAttri();

        GiftTask task = new GiftTask(5, attri);
        pushTask(task);
    }

    /**
     * Returns null for an empty URL. Otherwise it tries up to m_MaxTryTimes times and returns
     * either the parsed list or a "NetErr" result. HTTP failures and parse failures, including ID
     * mismatches, both use up an attempt.
     */
    private Message doGiftQuery(GiftTask gifttask)
    {
        Message message = null;
        
        if(gifttask == null) return message;
        
        GiftAttri stGiftAttri =gifttask.stGiftAttri;
        String strURL = gifttask.strURL;
        
        if (strURL.isEmpty()) {
            VPLog.logI("strURL.empty so STA_NULL");
            return message;
        }
        else {
            VPLog.logI("strURL=%s", strURL);
            // Single-element arrays act as out-parameters filled by VPUtils.getHTTPContent.
            Integer[] IntStatus = { 0 };
            ByteBuffer[] responseData = new ByteBuffer[1];
            // Created once and reused across attempts; loadGiftQueryJson adds entries only on its
            // success path.
            GiftQueryData giftQueryData = new GiftQueryData(); //线程变量

            int tryTimes;
            for (tryTimes = 0; tryTimes < m_MaxTryTimes; tryTimes++) {
                if (!VPUtils.getHTTPContent(strURL, IntStatus, responseData)) {
                    VPLog.logI("STA_DOGIFTQUERY http TryTimes=%d", tryTimes);
                    continue;
                }
                
                String strJson = new String(responseData[0].array());
                boolean bJsonSuceed = loadGiftQueryJson(strJson, giftQueryData);
                
                // The success message uses what = 1, the same value as SGIFT_TARTTHREAD, which
                // m_GiftHandler routes to checkGiftQuery.
                if (bJsonSuceed)
                {
                    //发送数据给UI
                    message = getHandler().obtainMessage(SGIFT_TARTTHREAD, giftQueryData);
                    break;
                }
                else
                {
                    VPLog.logI("STA_DOGIFTQUERY loadGiftQueryJson TryTimes=%d", tryTimes);
                    continue;
                }
            }

            // With three attempts, tryTimes runs 0, 1, 2 and equals 3 only if none broke out. A
            // success on the second attempt leaves tryTimes at 1, so the parsed data is not
            // overwritten.
            if (tryTimes >= m_MaxTryTimes) {
                giftQueryData.m_strResult = "NetErr";
                message = getHandler().obtainMessage(SGIFT_TARTTHREAD, giftQueryData);
            }
            
            return message;
        }
        
    }


    /**
     * Same retry pattern as doGiftQuery, but the result is posted as message 3 and a null
     * attribute object also yields null.
     */
    private Message doBalanceQuery(GiftTask gifttask)
    {
        
        Message message = null;
        
        if(gifttask == null) return message;
        
        GiftAttri stGiftAttri =gifttask.stGiftAttri;
        
        if(stGiftAttri == null) return message;
        
        String strURL = gifttask.strURL;
        if (strURL.isEmpty()) {
            VPLog.logI("strURL.empty so STA_NULL");
            return message;
        }
        else {
            VPLog.logI("strURL=%s", strURL);
            Integer[] IntStatus = { 0 };
            ByteBuffer[] responseData = new ByteBuffer[1];
            int tryTimes;
            BalanceQueryData balanceQueryData = new BalanceQueryData();//线程变量

            for (tryTimes = 0; tryTimes < m_MaxTryTimes; tryTimes++) {
                
                if(!VPUtils.getHTTPContent(strURL, IntStatus, responseData)) {
                    VPLog.logI("STA_doBalanceQuery http TryTimes=%d", tryTimes);
                    continue;
                }
                
                String strJson = new String(responseData[0].array());
                boolean bJsonSuceed = loadBalanceQueryJson(strJson,balanceQueryData);
                
                if (bJsonSuceed)
                {
                   
                    //发送数据给UI
                    message = getHandler().obtainMessage(3, balanceQueryData);
                    break;
                }
                else
                {
                    VPLog.logI("STA_doBalanceQuery loadBalanceQueryJson TryTimes=%d", tryTimes);
                    continue;
                }
            }

            // Reached only when all three attempts failed; this replaces any m_strResult that a
            // partly valid response had set.
            if (tryTimes >= m_MaxTryTimes) {
                balanceQueryData.m_strResult = "NetErr";
                message = getHandler().obtainMessage(3, balanceQueryData);
            }
            
            return message;
        }
    }


    /**
     * Same retry pattern, posting message 4. A response that parses but whose Result is not "OK"
     * is delivered at once without a retry.
     */
    public Message doSendGift(GiftTask gifttask)
    {
        Message message = null;
        
        if(gifttask == null) return message;
        
        GiftAttri stGiftAttri =gifttask.stGiftAttri;
        
        if(stGiftAttri == null) return message;
        
        String strURL = gifttask.strURL;
        if (!strURL.isEmpty()) {
            Integer[] IntStatus = { 0 };
            ByteBuffer[] responseData = new ByteBuffer[1];
            GiftSendData giftSendData = new GiftSendData();
            int tryTimes;
            for (tryTimes = 0; tryTimes < m_MaxTryTimes; tryTimes++) {

                if (!VPUtils.getHTTPContent(strURL, IntStatus, responseData)) {
                    VPLog.logI("STA_doSendGift http tryTimes=%d", tryTimes);
                    continue;
                }

                String strJson = new String(responseData[0].array());
                boolean bJsonSuceed = loadGiftSendJson(strJson, giftSendData);

                if (bJsonSuceed) {
                    // Only an accepted send updates the pending combo.
                    if (giftSendData.m_strResult.compareToIgnoreCase("OK") == 0) {

                        // Rebuilt from the task's attributes rather than from the response, so the
                        // recorded GUID and counts are those that were sent.
                        SendData pData = new SendData();
                        pData.GiftGUID = stGiftAttri.strGiftGUID;
                        pData.FromUserID = stGiftAttri.iUserID;
                        pData.FromUserName = stGiftAttri.strNickName;
                        pData.GiftNum = stGiftAttri.dwSendNum;
                        pData.ComboNum = stGiftAttri.dwComboNum;
                        pData.FirstComboTime = stGiftAttri.dwComboTime;

                        // Locked because sendGiftInfoToChat and sendGiftInfoToChat2 may read and
                        // clear the same object from other threads.
                        synchronized (m_lastSendData) {

                            if (m_lastSendData != null
                                    && !m_lastSendData.GiftGUID.isEmpty()) {
                                // A combo is already pending, so pData is updated from it before
                                // the record is overwritten; the log shows the resulting combo
                                // count.
                                pData.updateCombo(m_lastSendData);

                                VPLog.logI("GiftGUID=%s, Combo=%d",
                                        pData.GiftGUID, pData.ComboNum);

                            }

                            // The new send becomes the pending combo that the next send or a
                            // combo-end report will use.
                            m_lastSendData.clone(pData);

                        }

                        // Passes the combo count and start time to the UI along with the send
                        // result.
                        giftSendData.m_GiftCombo = pData.ComboNum;
                        giftSendData.m_GiftComboTime = pData.FirstComboTime;
                    }

                    // 发送数据给UI
                    message = getHandler().obtainMessage(
                            4, giftSendData);
                    break;
                } else {
                    VPLog.logI("STA_doSendGift loadGiftSendJson tryTimes=%d", tryTimes);
                    continue;
                }
            }

            if (tryTimes >= m_MaxTryTimes) {
                giftSendData.m_strResult = "NetErr";
                // 发送数据给UI
                message = getHandler().obtainMessage(4, giftSendData);
            }

            return message;
        }
        else
        {
            // An empty URL yields null, so doTask forwards nothing.
            return message;
        }
    }

    /*
     * 
     * Fucntion Name:loadGiftQueryJson Function Description:解析Json，获取查询列表
     * Parameters: String strContent input Json字符串 GiftQueryData giftQueryData
     * input 返回列表 Function Return: bool true 解析成功 false 解析失败
     */
    private boolean loadGiftQueryJson(String strContent, GiftQueryData giftQueryData) {
        // An empty body counts as a failed parse and uses up an attempt.
        if (strContent.isEmpty()) {
            return false;
        }

        try {
            // A malformed body throws JSONException here and is reported as false; the opt getters
            // below return defaults instead of throwing.
            JSONObject jsonObject = new JSONObject(strContent);
            String strAction = jsonObject.optString("Action");
            String strResult = jsonObject.optString("Result");
            long ullWebUserID = jsonObject.optLong("UserID");
            int meetingID = jsonObject.optInt("MeetingID");
            int timesID = jsonObject.optInt("TimesID");

            // The reply must match the current user, meeting and session, with TimesID compared
            // against MeetingMgr.timesID() narrowed to a short. A mismatch returns false and so
            // triggers a retry.
            if (ullWebUserID != MeetingMgr.myWebUserID()
                    || (meetingID != MeetingMgr.meetingID())
                    || ( timesID != MeetingMgr.timesID().shortValue())) {
                VPLog.logI(
                        "ullWebUserID=%d, meetingID=%d, timesID=%d, myWebUserID=%d, myMeetingID=%d, myTimesID=%d",
                        ullWebUserID, meetingID, timesID,
                        MeetingMgr.myWebUserID(), MeetingMgr.meetingID(),
                        MeetingMgr.timesID());
                return false;
            }

            // GiftInfo and its Gifts array are required even when Result is not "OK"; without them
            // the attempt fails.
            JSONObject jsonGiftInfo = jsonObject.optJSONObject("GiftInfo");
            if (jsonGiftInfo == null) {
                VPLog.logI("jsonGiftInfo = null");
                return false;
            }

            int GiftNum = jsonGiftInfo.optInt("GiftNum");

            JSONArray GiftArray = jsonGiftInfo.optJSONArray("Gifts");
            if (GiftArray == null) {
                VPLog.logI("GiftArray = null");
                return false;
            }

            // Stored before the OK check, so a non-OK result still reaches checkGiftQuery with an
            // empty list.
            giftQueryData.m_strResult = strResult;

            if (strResult.compareToIgnoreCase("OK") == 0) {
                for (int i = 0; i < GiftArray.length(); i++) {
                    GiftData giftData = new GiftData();
                    // Elements that are not objects are logged and skipped, so the list can be
                    // shorter than the array.
                    JSONObject json = GiftArray.optJSONObject(i);
                    if (json != null) {
                        giftData.m_strGiftName = json.optString("Name");
                        giftData.m_strGiftGUID = json.optString("GiftGUID");
                        giftData.m_strGiftImgURL = json.optString("Img");
                        giftData.m_strGiftAnimateURL = json.optString("Animate");
                        giftData.m_ullGiftPrice = json.optLong("Price");
                        giftData.m_ullGiftBalance = json.optLong("Balance");
                        giftData.m_strUnit = json.optString("Unit");
                        // Any non-zero value counts as true, and a missing key reads as 0, meaning
                        // false.
                        giftData.m_bValuable = (json.optInt("Valuable") == 0) ? false : true;
                        giftData.m_bShowInStudent = (json.optInt("ShowInStudent") == 0) ? false : true;
                        giftData.m_bShowInTeacher = (json.optInt("ShowInTeacher") == 0) ? false : true;

                        giftQueryData.m_giftList.add(giftData);

                        // Each animated gift is posted as message 5 straight away, while parsing,
                        // so its download is queued before the list message itself. A separate
                        // copy is sent because giftData stays in the list.
                        if (!giftData.m_strGiftAnimateURL.isEmpty()) {
                            GiftData giftdata2 = new GiftMgr.GiftData();
                            giftdata2.clone(giftData);

                            Message msg = getHandler().obtainMessage(
                                    5, giftdata2);
                            getHandler().sendMessage(msg);

                        }

                    } else {
                        VPLog.logI("json = null, i=%d", i);
                    }
                }
            } else {
                VPLog.logI("strResult=%s", strResult);
            }

            // Returns true whenever the structure checks pass, whatever the Result value.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /*
     * 
     * Fucntion Name:loadBalanceQueryJson Function Description:解析Json，获取查询列表
     * Parameters: String strContent input Json字符串 BalanceQueryData
     * balanceQueryData input 返回列表 Function Return: bool true 解析成功 false 解析失败
     */
    private boolean loadBalanceQueryJson(String strContent, BalanceQueryData balanceQueryData) {
        if (strContent.isEmpty()) {
            return false;
        }

        try {

            JSONObject jsonObject = new JSONObject(strContent);
            String strAction = jsonObject.optString("Action");

            String result = jsonObject.optString("Result");
            long ullWebUserID = jsonObject.optLong("UserID");
            int meetingID = jsonObject.optInt("MeetingID");
            int timesID = jsonObject.optInt("TimesID");
            // Same identity check as for the gift list; a mismatch counts as a failed attempt.
            if (ullWebUserID != MeetingMgr.myWebUserID()
                    || (meetingID != MeetingMgr.meetingID())
                    || ( timesID != MeetingMgr.timesID().shortValue())) {
                VPLog.logI(
                        "ullWebUserID=%d, meetingID=%d, timesID=%d, myWebUserID=%d, myMeetingID=%d, myTimesID=%d",
                        ullWebUserID, meetingID, timesID,
                        MeetingMgr.myWebUserID(), MeetingMgr.meetingID(),
                        MeetingMgr.timesID());
                return false;
            }

            // Set before BalanceInfo is checked. If that check then fails on every attempt,
            // doBalanceQuery overwrites this with "NetErr".
            balanceQueryData.m_strResult = result;

            // Unlike the gift list and send replies, this comparison is case-sensitive.
            if (result.equals("OK")) {

                JSONObject jsonBanlanceInfo = jsonObject.optJSONObject("BalanceInfo");
                if (jsonBanlanceInfo == null) {
                    VPLog.logI("jsonBanlanceInfo = null");
                    return false;
                }

                JSONArray BalanceArray = jsonBanlanceInfo.optJSONArray("Balances");
                if (BalanceArray == null) {
                    VPLog.logI("BalanceArray = null");
                    return false;
                }
                // Non-object elements are logged and skipped, as for the gift list.
                int nBalances = BalanceArray.length();
                for (int i = 0; i < nBalances; i++) {

                    BalanceData data = new BalanceData();
                    JSONObject json = BalanceArray.optJSONObject(i);
                    if (json != null) {

                        data.m_Unit = json.optString("Unit");
                        data.m_Text = json.optString("Text");
                        data.m_ullBalance = json.optLong("Balance");
                        data.m_GiftGUID = json.optString("GiftGUID");
                        balanceQueryData.m_BalanceList.add(data);

                    } else {
                        VPLog.logI("json = null, i=%d", i);
                    }

                }
            } else {
                // A non-OK code is a valid reply and is delivered without a retry.
                VPLog.logI("errcode=%s", result);
                return true;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /*
     * 
     * Fucntion Name:loadGiftSendJson Function Description:解析送出礼品
     * Parameters: String strContent input Json字符串 GiftSendData giftSendData
     * input 返回列表 Function Return: bool true 解析成功 false 解析失败
     */
    private boolean loadGiftSendJson(String strContent, GiftSendData giftSendData) {
        // An empty body counts as a failed parse and uses up an attempt.
        if (strContent.isEmpty()) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(strContent);
            String strAction = jsonObject.optString("Action");

            String result = jsonObject.optString("Result");
            long ullWebUserID = jsonObject.optLong("UserID");

            // Only the user is checked here; meeting and session IDs are not compared for a send
            // reply.
            if (ullWebUserID != MeetingMgr.myWebUserID()) {

                VPLog.logI("ullWebUserID=%d, myWebUserID=%d", ullWebUserID,
                        MeetingMgr.myWebUserID());
                return false;
            }

            String strUnit = "";
            boolean bFree = false;
            // bFree depends only on whether the key exists. A missing "Unit" gives true with an
            // empty unit, while "Unit": "" gives false with an empty unit.
            if (jsonObject.has("Unit")) {
                strUnit = jsonObject.optString("Unit");
                if (!strUnit.isEmpty()) {
                    bFree = false;
                }
            } else {
                bFree = true;
            }

            String strGiftGUID = "";
            // A missing GiftGUID stays "" and a missing GiftNum stays 0.
            if (jsonObject.has("GiftGUID")) {
                strGiftGUID = jsonObject.optString("GiftGUID");
            }

            int nGiftNum = 0;
            if (jsonObject.has("GiftNum")) {
                nGiftNum = jsonObject.optInt("GiftNum");
            }

            long ullbalance = 0;
            // Balance is read only for an "OK" reply, compared case-insensitively, and stays 0
            // otherwise.
            if (result.compareToIgnoreCase("OK") == 0) {
                ullbalance = jsonObject.optLong("Balance");
            }

            giftSendData.m_strResult = result;
            giftSendData.m_giftGUID = strGiftGUID;
            giftSendData.m_ullWebUserID = ullWebUserID;
            giftSendData.m_iGiftNum = nGiftNum;
            giftSendData.m_UnitType = strUnit;
            giftSendData.m_ullBalance = ullbalance;
            giftSendData.m_bFree = bFree;

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    //消息处理

    private Handler m_GiftHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            boolean bLastFlag = true;

            // Once stopped, only chat reports (6) get through, so a combo flushed around exit is
            // still delivered.
            if (m_isRunning == false && msg.what != 6) return;

            switch (msg.what) {

                // Gift list result from doGiftQuery.
                case 1: {
                    GiftMgr.getInstance().checkGiftQuery(m_pVC, (GiftMgr.GiftQueryData) msg.obj);
                    break;
                }
                // Balance result from doBalanceQuery.
                case 3: {
                    GiftMgr.getInstance().checkBalanceQuery(m_pVC, (GiftMgr.BalanceQueryData) msg.obj);
                    break;
                }
                // Send result from doSendGift, including the combo fields copied from pData.
                case 4: {
                    GiftMgr.getInstance().checkSendGift(m_pVC, (GiftMgr.GiftSendData) msg.obj);
                    break;
                }
                // One animated gift found while parsing the gift list.
                case 5: {

                    GiftMgr.getInstance().addDownload(m_pVC,(GiftMgr.GiftData)msg.obj);
                    break;
                }
                case 6: {

                    // arg1 equal to 1 means bForce was true in sendGiftInfoToChat.
                    GiftMgr.getInstance().sendChatInfo(m_pVC,(GiftMgr.SendData)msg.obj,msg.arg1==1?true:false);
                    break;
                }
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };


}
