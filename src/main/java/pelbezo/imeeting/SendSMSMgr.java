/*
 * Sends meeting SMS reminders to users who have not arrived or who are offline. It builds signed
 * query strings on a configured SMS URL, downloads the reminder template and submits send requests
 * on new threads, retrying each failed attempt. The template is only reported ready once two
 * events have both happened: statisticsSMSSendSets has sorted the users into their sets and
 * doDownloadTemplet has fetched a non-empty template. Each outcome goes to the attached activity
 * through setInterfaceResult and is also kept in flags that callers read through the getters. The
 * singleton's fields are shared between the calling thread and the worker threads that each
 * attempt starts.
 */
package pelbezo.imeeting;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import pelbezo.common.MD5;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.viewcontroller.StudentManagerActivityHD;

public class SendSMSMgr {

    /**
     * Request kinds passed to getURL; the query's type number is the kind plus one, so a template
     * download goes out as type=1, not-arrived as type=2 and offline as type=3.
     */
    public static final int SMS_DOWNLOAD_TEMPLET = 0;    //短信模板下载
    public static final int SMS_SUBMIT_NOTARRIVE = 1;    //请到会提醒短信
    public static final int SMS_SUBMIT_OFFLINE = 2;    //离线补发短信
    public static final String VPUR_ERROR = "errcode";
    /**
     * These names are both the JSON keys read in loadJsonInternal and the template list sent in
     * the download query.
     */
    public static final String VPUR_TEMPLET_NOTARRIVE = "smstempletnotarrive";
    public static final String VPUR_TEMPLET_OFFLINE = "smstempletoffline";
    public static final String VERIFYKEY = "YOUR_VERIFY_KEY";
    /**
     * HTTP status treated as a rate limit: requestToHttp skips its fallback on it, and doSendSMS
     * stops retrying and sets m_bFrequently.
     */
    public static final int OPERATOR_FREQUENTLY = 402;    //操作过于频繁
    public static final String WND_SMS_NOTARRIVE = "SmsNotArrive"; //未到会请补发短信
    public static final String WND_SMS_OFFLINE = "SmsOffline";    //离线用户请补发短信

    /**
     * Compared with the value from m_Act.getSMSType(); doSendSMS maps type 1 and type 2 onto the
     * SMS_SUBMIT_ codes explicitly rather than relying on the numbers matching.
     */
    public static final int SMS_TYPE_NOTARRIVE = 1;
    public static final int SMS_TYPE_OFFLINE = 2;

    /**
     * Values handed to the activity's setInterfaceResult; only ERROR and SUCCESS are ever set in
     * this class.
     */
    public static final int INTERFACE_RESULT_UNKNOWN = 0;
    public static final int INTERFACE_RESULT_ERROR = 1;
    public static final int INTERFACE_RESULT_SUCCESS = 2;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static SendSMSMgr _instance = new SendSMSMgr();

    public static SendSMSMgr getInstance(){
        return SendSMSMgr._instance;
    }

    /**
     * May be null; every use checks it first, so results are then only kept in the flags.
     */
    private StudentManagerActivityHD m_Act = null;
    public void setAct(StudentManagerActivityHD act){
        m_Act = act;
    }

    /**
     * Base URL; while it is empty, getURL returns an empty URL, no request is sent and isSmsUsable
     * is false.
     */
    private String m_strSmsURL = "";
    /**
     * One counter shared by template downloads and sends; checkShowSMSTemplet and checkSendResult
     * reset it to 0 whenever they report an outcome.
     */
    private int m_TryTimes = 0;
    private int m_MaxTryTimes = 5;
    private String m_csSMSTemplet = "";
    /**
     * Web user IDs rebuilt by statisticsSMSSendSets and joined into the userIdList query value by
     * getURL.
     */
    private Set<Long> m_OfflineWebIDSet = new HashSet<Long>();
    private Set<Long> m_NotArriveWebIDSet = new HashSet<Long>();
    //状态
    private boolean m_bCalcUserComplete = false;
    private boolean m_bGetTemplet = false;
    private boolean m_bSendSMSSuccess = false;
    private boolean m_bShowTemplet = false;
    private boolean m_bShowResult = false;
    private boolean m_bFrequently = false;

    /**
     * Copies the global URL only when none is cached, so a URL survives repeated calls until
     * clearAllInfo empties it. The retry count and limit are reset on every call.
     */
    public void myInit(){
        if (m_strSmsURL.isEmpty()) {
            String csTemp = GlobalSetting.getInstance().m_strSMSTempletURL;
            if (csTemp.isEmpty()) {
            }
            m_strSmsURL = csTemp;
        }
        m_MaxTryTimes = 5;
        m_TryTimes = 0;
    }

    public void startInital(){
        VPLog.log("startInital");
        myInit();
    }

    /**
     * myInit runs before clearAllInfo empties the URL, so after leaving, the next startInital
     * reloads it from GlobalSetting.
     */
    public void leaveMeeting(){
        myInit();
        clearAllInfo();
    }

    public boolean isSmsUsable(){
        boolean bEnable = false;
        if(!m_strSmsURL.isEmpty() && UserMgr.getInstance().isManagerOrAssister()){
            bEnable = true;
        }
        return bEnable;
    }

    /**
     * Appends VERIFYKEY to the text, hashes the result with MD5.stringMD5 and lowercases the hash,
     * giving the key query value.
     */
    private String getVerifyKey(String strText){
        String result;
        final String MD5Source = strText;
        final String strMD5 = MD5.stringMD5(MD5Source + VERIFYKEY);
        result = strMD5.toLowerCase();
        return result;
    }

    /**
     * The hashed text is the type digit followed by the same values the query carries, joined with
     * no separators. For example, with meeting 100, times 3, web ID 7 and offline IDs {11, 12},
     * the hashed text is "31003711%2C12%2C" and the query ends with userIdList=11%2C12%2C.
     */
    private String getURL(int type){// type 0 表示下载模板 1:未到会提醒短信 2:离线补发短信
        String url;
        if(m_strSmsURL.isEmpty()){
            url = "";
        }else{
            String csURI = "";
            String csTmp;
            MeetingMgr.getInstance();
            int dwMeetID = MeetingMgr.meetingID();
            short wTimesID = MeetingMgr.timesID();
            MeetingMgr.getInstance();
            long ullWebID = MeetingMgr.myWebUserID();
            switch (type){
                case SendSMSMgr.SMS_DOWNLOAD_TEMPLET:{
                    // The doubled percent sign writes %2C, a URL-encoded comma, so both template
                    // names travel as one comma-separated value.
                    csTmp = String.format("1%d%d%d%s%%2C%s",dwMeetID,wTimesID,ullWebID,VPUR_TEMPLET_NOTARRIVE,VPUR_TEMPLET_OFFLINE);
                    final String csKey = getVerifyKey(csTmp);
                    csURI = String.format("type=1&cid=%d&timesid=%d&userid=%d&key=%s&templet=%s%%2C%s",dwMeetID,wTimesID,ullWebID,csKey,VPUR_TEMPLET_NOTARRIVE,VPUR_TEMPLET_OFFLINE);
                }
                    break;
                case SendSMSMgr.SMS_SUBMIT_NOTARRIVE:{
                    String csUserList = "";
                    Iterator<Long> iter = m_NotArriveWebIDSet.iterator();
                    while (iter.hasNext()){
                        long UserID = iter.next();
                        // Every ID is followed by an encoded comma, trailing one included. Because
                        // the hash and the query are built from the same string, they share the
                        // HashSet's iteration order.
                        csTmp = String.format("%d%%2C",UserID);
                        csUserList += csTmp;
                    }
                    csTmp = String.format("2%d%d%d%s",dwMeetID,wTimesID,ullWebID,csUserList);
                    final String csKey = getVerifyKey(csTmp);
                    csURI = String.format("type=2&cid=%d&timesid=%d&senderuserid=%d&key=%s&userIdList=%s",dwMeetID,wTimesID,ullWebID,csKey,csUserList);
                }
                    break;
                case SendSMSMgr.SMS_SUBMIT_OFFLINE:{
                    String csUserList = "";
                    Iterator<Long> iter = m_OfflineWebIDSet.iterator();
                    while (iter.hasNext()){
                        long UserID = iter.next();
                        csTmp = String.format("%d%%2C",UserID);
                        csUserList += csTmp;
                    }
                    csTmp = String.format("3%d%d%d%s",dwMeetID,wTimesID,ullWebID,csUserList);
                    final String csKey = getVerifyKey(csTmp);
                    csURI = String.format("type=3&cid=%d&timesid=%d&senderuserid=%d&key=%s&userIdList=%s",dwMeetID,wTimesID,ullWebID,csKey,csUserList);
                }
                    break;
                // Any other type leaves csURI empty, so only the base URL and perhaps a separator
                // are returned.
                default:
                    break;
            }
            // When the base ends in "?" the parameters follow it directly; otherwise they are
            // appended after "&".
            String csPrefix = "&";
            int npos = m_strSmsURL.length() - 1;
            String csLastOne = m_strSmsURL.substring(npos);
            if(csLastOne.compareTo("?") == 0){
                csPrefix = "";
            }
            url = String.format("%s%s%s", m_strSmsURL, csPrefix, csURI);
        }
        return url;
    }

    /**
     * Each roster user missing from the attendance map is written into ScreenMonitorMgr's shared
     * map as a zero-count roster entry. Roster entries then go to the not-arrived set, and any
     * other entry whose monitor info has dwUserID 0 goes to the offline set.
     */
    public void statisticsSMSSendSets(){ //统计离线与未到人员
        m_NotArriveWebIDSet.clear();
        m_OfflineWebIDSet.clear();
        Set<Long> RosterWebIDSet = new HashSet<Long>();
        UserRosterMgr.getInstance().getAllUser(RosterWebIDSet);
        Map<Long, ScreenMonitorMgr.UserStatInfo> UserStatMap = ScreenMonitorMgr.getInstance().m_AllUserStatInfoMap;
        Iterator<Long> iter1 = RosterWebIDSet.iterator();
        while (iter1.hasNext()){
            Long ullWebUserID = iter1.next();
            if(!UserStatMap.containsKey(ullWebUserID)){ //开户名单中有该人,考勤记录中没有,显示未到会
                ScreenMonitorMgr.UserStatInfo UserData = new ScreenMonitorMgr.UserStatInfo();
                UserData.csNickName = UserMgr.getInstance().getUserNickNameByWebUserID(ullWebUserID);
                // A roster user with no nickname is not added to the map, so that user lands in
                // neither set.
                if(!UserData.csNickName.isEmpty()){
                    UserData.ullWebUserID = ullWebUserID;
                    UserData.wAllCount = 0;
                    UserData.wNoUsingCount = 0;
                    UserData.wUserRollCallAttendTimes = 0;
                    UserData.wUserRollCallSucessTimes = 0;
                    UserData.bRosterUser = true;
                    UserStatMap.put(ullWebUserID,UserData);
                }
            }
        }
        Iterator<Map.Entry<Long, ScreenMonitorMgr.UserStatInfo>> iter = UserStatMap.entrySet().iterator();
        while (iter.hasNext()){
            Map.Entry<Long, ScreenMonitorMgr.UserStatInfo> entry =  iter.next();
            final ScreenMonitorMgr.UserStatInfo statInfo  = entry.getValue();

            ScreenMonitorMgr.MONITORQUICKINFO usermonitorinfo = ScreenMonitorMgr.getInstance().getScreenMonitorInfo(statInfo.ullWebUserID);
            // Roster entries added by earlier calls stay in the shared map, so they are still
            // counted as not arrived on later calls.
            if(statInfo.bRosterUser){
                m_NotArriveWebIDSet.add(statInfo.ullWebUserID);
            }else{
                if(usermonitorinfo.dwUserID == 0){
                    m_OfflineWebIDSet.add(statInfo.ullWebUserID);
                }
            }
        }
        // Shares its lock with the download thread's lock on SendSMSMgr.this, so the two readiness
        // flags are set and checked one at a time.
        synchronized (this) {
            m_bCalcUserComplete = true;
            checkShowSMSTemplet();
        }
    }

    public int getOfflineUser(){return m_OfflineWebIDSet.size();}
    public int getNotArriveUser(){return m_NotArriveWebIDSet.size();}

    /**
     * Tries the URL directly first. On failure it asks VPUtils.getNewRequestURLForHttpDNS for an
     * alternative, where key 1 is the URL and key 2 is the host, and tries that once. If the map
     * is empty, it returns false.
     */
    private boolean requestToHttp(final String strURL, Integer[] ResHTTPStatus, ByteBuffer[] responseData) {
        boolean result = false;
        boolean bRet = true;
        String strHost = "";
        if( ! VPUtils.doGetHTTPContent(strURL, strHost, ResHTTPStatus, responseData)) {
            // Returns before the fallback so that status 402 stays in ResHTTPStatus[0] for the
            // caller.
            if (ResHTTPStatus[0] == OPERATOR_FREQUENTLY) return result;
            bRet = false;
            final Map<Integer, String> newRequestURLMap = VPUtils.getNewRequestURLForHttpDNS(strURL);
            if(!newRequestURLMap.isEmpty()){
                final String strNewRequestURL = newRequestURLMap.get(1);
                final String newHost = newRequestURLMap.get(2);
                bRet = VPUtils.doGetHTTPContent(strNewRequestURL, newHost, ResHTTPStatus, responseData);
            }
        }
        result = bRet;
        return result;
    }

    /**
     * On the first attempt (m_TryTimes 0) this also clears m_bCalcUserComplete, so
     * statisticsSMSSendSets must finish after that first call or the template is never shown. Each
     * failure adds one and calls this again from the worker thread. Attempts run with counts 0
     * through 5, and at 6 checkShowSMSTemplet reports the error, giving six attempts in all.
     */
    public void doDownloadTemplet(){//下载短信模板
        m_csSMSTemplet = "";
        m_bShowTemplet = false;
        if(m_TryTimes == 0) {
            m_bCalcUserComplete = false;
        }
        m_bGetTemplet = false;
        if(m_TryTimes > m_MaxTryTimes){
            checkShowSMSTemplet();
        }else{
            String strURL = getURL(SendSMSMgr.SMS_DOWNLOAD_TEMPLET);
            if (strURL.isEmpty()){
                VPLog.logI("strURL.empty so STA_NULL");
            }else{
                VPLog.logI("strURL=%s",strURL);
                new Thread(){
                    @Override
                    public void run() {
                        Integer[] IntStatus = {0};
                        ByteBuffer[] responseData = new ByteBuffer[1];
                        if (VPUtils.getHTTPContent(strURL, IntStatus, responseData)) {
                            // The response body is decoded as GBK.
                            final String strJson = new String(responseData[0].array(),Charset.forName("GBK"));
                            boolean bJsonSuceed = loadJsonInternal(strJson);
                            // A parsed reply with an empty template, as after a non-zero errcode,
                            // counts as a failure and is retried.
                            if(!bJsonSuceed || m_csSMSTemplet.isEmpty()) {
                                m_TryTimes++;
                                VPLog.logI("STA_DOWNLOADING m_TryTimes=%d", m_TryTimes);
                                doDownloadTemplet();
                            }else {
                                synchronized (SendSMSMgr.this) {
                                    m_bGetTemplet = true;
                                    checkShowSMSTemplet();
                                }
                            }
                        }else{
                            m_TryTimes++;
                            VPLog.logI("STA_DOWNLOADING m_TryTimes=%d", m_TryTimes);
                            doDownloadTemplet();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * The flags are cleared before sending so that the getters do not report the previous send's
     * outcome while this one is in progress. Retries follow the same counting as
     * doDownloadTemplet, but a 402 status ends them at once.
     */
    public void doSendSMS(){//发送短信
        m_bShowResult = false;
        m_bSendSMSSuccess = false;
        m_bFrequently = false;
        int type = 0;
        if(m_Act != null){
            type = m_Act.getSMSType();
        }
        int submittype = 0;
        if(type == 1){
            submittype = SendSMSMgr.SMS_SUBMIT_NOTARRIVE;
        }else if(type == 2){
            submittype = SendSMSMgr.SMS_SUBMIT_OFFLINE;
        }
        // Neither success nor the rate-limit flag is set here, so checkSendResult takes its
        // retry-limit branch and reports an error.
        if(m_TryTimes > m_MaxTryTimes){
            checkSendResult();
        }else{
            String strURL = getURL(submittype);
            if (strURL.isEmpty()){
                VPLog.logI("strURL.empty so STA_NULL");
            }else{
                VPLog.logI("strURL=%s",strURL);
                new Thread(){
                    @Override
                    public void run() {
                        Integer[] IntStatus = {0};
                        ByteBuffer[] responseData = new ByteBuffer[1];
                        if (requestToHttp(strURL, IntStatus, responseData)) {
                            m_bSendSMSSuccess = true;
                            checkSendResult();
                        }else{
                            if(IntStatus[0] == OPERATOR_FREQUENTLY){
                                m_bFrequently = true;
                                checkSendResult();
                            }else{
                                m_TryTimes++;
                                VPLog.logI("STA_DOWNLOADING m_TryTimes=%d", m_TryTimes);
                                doSendSMS();
                            }
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * A failure to fetch user statistics overrides everything and reports an error. Otherwise
     * success needs both the template and the user sets, and an error needs the download retries
     * to be used up. When only the users are done, nothing happens until the download ends.
     */
    private void checkShowSMSTemplet(){
        if(ScreenMonitorMgr.getInstance().isGetUserStatFailed()){
            if(m_Act != null) {
                m_Act.setInterfaceResult(SendSMSMgr.INTERFACE_RESULT_ERROR);
            }
            m_bShowTemplet = true;
            m_bCalcUserComplete = false;
            m_bGetTemplet = false;
            m_TryTimes = 0;
        }else if(m_bCalcUserComplete || m_bGetTemplet || m_TryTimes >= m_MaxTryTimes){
            if(m_bGetTemplet){
                if(m_bCalcUserComplete){
                    if(m_Act != null) {
                        m_Act.setInterfaceResult(SendSMSMgr.INTERFACE_RESULT_SUCCESS);
                    }
                    m_bShowTemplet = true;
                    m_bCalcUserComplete = false;
                    m_bGetTemplet = false;
                    m_TryTimes = 0;
                }
            }else{
                if(m_TryTimes > m_MaxTryTimes){
                    if(m_Act != null) {
                        m_Act.setInterfaceResult(SendSMSMgr.INTERFACE_RESULT_ERROR);
                    }
                    m_bShowTemplet = true;
                    m_bCalcUserComplete = false;
                    m_bGetTemplet = false;
                    m_TryTimes = 0;
                }
            }
        }
    }

    /**
     * When this is called between retries with neither flag set and the limit not passed, nothing
     * is reported. m_bFrequently is not cleared here; it stays set until the next doSendSMS or
     * clearAllInfo.
     */
    private void checkSendResult(){
        if(m_bSendSMSSuccess){
            if(m_Act != null) {
                m_Act.setInterfaceResult(SendSMSMgr.INTERFACE_RESULT_SUCCESS);
            }
            m_bShowResult = true;
            m_bSendSMSSuccess = false;
            m_TryTimes = 0;
        }else if(m_bFrequently){
            if(m_Act != null) {
                m_Act.setInterfaceResult(SendSMSMgr.INTERFACE_RESULT_ERROR);
            }
            m_bShowResult = true;
            m_bSendSMSSuccess = false;
            m_TryTimes = 0;
        }else{
            if(m_TryTimes > m_MaxTryTimes){
                if(m_Act != null) {
                    m_Act.setInterfaceResult(SendSMSMgr.INTERFACE_RESULT_ERROR);
                }
                m_bShowResult = true;
                m_bSendSMSSuccess = false;
                m_TryTimes = 0;
            }
        }
    }

    /**
     * Lets a caller reset or preset the counter; 0 also makes the next doDownloadTemplet clear the
     * user-calculation flag.
     */
    public void setTryTimes(int ntimes){m_TryTimes = ntimes;}

    /**
     * Returns true whenever the text parses and holds errcode, even when errcode is non-zero and
     * the template is left empty. A missing key throws JSONException and gives false, and empty
     * content is never parsed. The template key is picked by the activity's current SMS type.
     */
    private boolean loadJsonInternal(final String strContent){
        boolean result = false;
        if(!strContent.isEmpty()){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(strContent);
                String strErrorCode = "";
                strErrorCode = jsonObject.getString(VPUR_ERROR);
                if(strErrorCode.compareTo("0") == 0) {
                    int type = 0;
                    if(m_Act != null){
                        type = m_Act.getSMSType();
                    }
                    if(type == SMS_TYPE_NOTARRIVE){
                        m_csSMSTemplet = jsonObject.getString(VPUR_TEMPLET_NOTARRIVE);
                    }else if(type == SMS_TYPE_OFFLINE){
                        m_csSMSTemplet = jsonObject.getString(VPUR_TEMPLET_OFFLINE);
                    }else{
                        m_csSMSTemplet = "";
                    }

                }else {
                    VPLog.logI("errcode=%s",strErrorCode);
                }
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    public String getSMSTemplet(){return m_csSMSTemplet;}
    public boolean isShowTemplet(){return m_bShowTemplet;}
    public boolean isShowResult(){return m_bShowResult;}
    public boolean isFrequently(){return m_bFrequently;}
    /**
     * Clears every flag, the URL, the template and both sets, but not m_TryTimes; leaveMeeting
     * resets that through myInit.
     */
    public void clearAllInfo(){
        m_bCalcUserComplete = false;
        m_bGetTemplet = false;
        m_bSendSMSSuccess = false;
        m_bFrequently = false;
        m_bShowTemplet = false;
        m_bShowResult = false;
        m_strSmsURL = "";
        m_csSMSTemplet = "";
        m_NotArriveWebIDSet.clear();
        m_OfflineWebIDSet.clear();
    }
}
