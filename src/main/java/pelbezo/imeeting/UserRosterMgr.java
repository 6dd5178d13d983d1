/*
 * Keeps a meeting's roster of web users grouped by school and class, downloaded from an MD5-signed
 * HTTP URL, and uses it to count how many roster members there are in total and online.
 * startInital or setURLParam stores the URL parameters. startDownload then fetches on a background
 * thread, retrying up to the try limit, and loadJsonInternal parses the GBK JSON. Parsing fills
 * the idle one of two buffer pairs and only then flips m_dwCurrentUsingMap, so readers of the live
 * pair never see a half-built roster. userJoin and userLeave update online sets in the live pair,
 * and recalcRosterUserNum must run before the cached totals are read.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelbezo.common.MD5;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;

public class UserRosterMgr {

    // JSON keys of the roster response
    public static final String VPUR_RESULT = "result";
    /**
     * The response must carry result equal to 1 and a roster array; anything else makes
     * loadJsonInternal fail.
     */
    public static final String VPUR_ROSTER = "roster";

    /**
     * Per-entry keys. All five are read with getString, so a missing one throws JSONException and
     * rejects the whole download, and webid must be a decimal string that parses as a long.
     */
    public static final String VPUR_CLASS = "class";
    public static final String VPUR_NAME = "name";
    public static final String VPUR_PHONE = "phone";
    public static final String VPUR_SCHOOL = "school";
    public static final String VPUR_WEBID = "webid";

    /**
     * Optional per-entry sort keys, read as strings and parsed as ints. Absent ones default to 0,
     * and only the first value seen for a school or class is kept.
     */
    public static final String VPUR_SCHOOL_SORT = "ss";
    public static final String VPUR_CLASS_SORT = "cs";

    /**
     * Appended to the concatenated id and timestamp digits before hashing in createDownLoadURL;
     * the uppercase hash is sent as the verify parameter.
     */
    public static final String VPROSTERMD5KEY = "YOUR_ROSTER_VERIFY_KEY";

    /**
     * Private, so the single eager instance below is the only one; myInit leaves it with nothing
     * loaded.
     */
    private UserRosterMgr() {
        myInit();
    }

    private static UserRosterMgr _instance = new UserRosterMgr();

    // download states
    public static final int STA_NULL = 0;
    public static final int STA_URLOK = 1;
    public static final int STA_DOWNLOADING = 2;
    public static final int STA_DOWNLOADDONE = 3;
    public static final int STA_DOWNLOADFAIL = 4;
    /**
     * Download state, written both by the caller and by the download thread; STA_DOWNLOADFAIL
     * makes isRosterInfoSupported return false.
     */
    private int m_dwState;
    /**
     * Failed HTTP attempts since the last setURLParam or myInit; when it reaches m_MaxTryTimes
     * (10), startDownload gives up.
     */
    private int m_TryTimes;
    private int m_MaxTryTimes;

    /**
     * Two roster buffers keyed by web user id. m_dwCurrentUsingMap says which one is live, and the
     * other is refilled by the next parse.
     */
    private Map<Long, UserRosterInfo> m_UserRosterInfoMap1 = new HashMap<Long, UserRosterInfo>();
    private Map<Long, UserRosterInfo> m_UserRosterInfoMap2 = new HashMap<Long, UserRosterInfo>();

    /**
     * School name to school data, buffered in the same pairing as the roster maps: school map 1
     * goes with roster map 1, and school map 2 with roster map 2.
     */
    private Map<String, SchoolInfoInternal> m_SchoolInfoMap1 = new HashMap<String, SchoolInfoInternal>();
    private Map<String, SchoolInfoInternal> m_SchoolInfoMap2 = new HashMap<String, SchoolInfoInternal>();

    /**
     * 0 means no roster is loaded yet, and 1 or 2 names the live buffer pair; volatile so a flip
     * made on the download thread is seen by other threads.
     */
    private volatile int m_dwCurrentUsingMap;

    private volatile int m_dwRosterTotalUserNum; // total number of users in the roster
    private volatile int m_dwRosterOnlineUserNum; // number of roster users currently online
    private String m_strRosterBaseURL; // roster base url
    private int m_MeetingID;
    private long m_WebUserID;
    private int m_TimesID;

    /**
     * Dirty flags for the cached counts. They are set by a successful load, userJoin and
     * userLeave, and cleared by recalcRosterUserNum.
     */
    private boolean m_bRosterTotalUserNumNeedRecalc;
    private boolean m_bRosterOnlineUserNumNeedRecalc;

    /**
     * Told to refresh after a presenter's load; myInit does not clear it, so it survives
     * leaveMeeting.
     */
    private Handler m_refreshMainHandler;

    /**
     * Returns every field except the handler to its empty state. It clears both buffer pairs and
     * drops the live selection to 0, so no roster reads as loaded.
     */
    public void myInit() {
        m_dwState = STA_NULL;
        m_TryTimes = 0;
        m_MaxTryTimes = 10;
        m_dwCurrentUsingMap = 0;
        m_dwRosterTotalUserNum = 0;
        m_dwRosterOnlineUserNum = 0;
        m_UserRosterInfoMap1.clear();
        m_UserRosterInfoMap2.clear();
        m_SchoolInfoMap1.clear();
        m_SchoolInfoMap2.clear();
        m_bRosterTotalUserNumNeedRecalc = false;
        m_bRosterOnlineUserNumNeedRecalc = false;
        m_strRosterBaseURL = "";
        m_MeetingID = 0;
        m_WebUserID = 0;
        m_TimesID = 0;
    }

    /**
     * 开始初始化花名册管理
     */
    public void startInital() {
        // Resets, then takes the meeting id, times id and own web user id from MeetingMgr. With no
        // roster URL configured, the state stays STA_NULL and createDownLoadURL will later return
        // an empty string.
        VPLog.log("startInital");
        myInit();
        int dwMeetingID = MeetingMgr.meetingID();
        short wTimesID = MeetingMgr.timesID();
        long ullWebID = MeetingMgr.myWebUserID();
        String strURL = GlobalSetting.getInstance().m_strUserRosterURL;
        if (!strURL.isEmpty())
            setURLParam(strURL, dwMeetingID, ullWebID, wTimesID);
    }
    /**
     * 离开会议，释放花名册
     */
    public void leaveMeeting() {
        // Same reset as at startup, so after leaving, every query reports nothing loaded until a
        // new download completes.
        myInit();
    }

    public static UserRosterMgr getInstance() {
        return _instance;
    }

    /**
     * Stores the parameters for createDownLoadURL and rearms the retry budget by zeroing
     * m_TryTimes and marking the URL ready; it does not start a download.
     */
    public void setURLParam(String strURL, int dwMeetingID, long ullWebUserID, int wTimesID) {
        m_strRosterBaseURL = strURL;
        m_MeetingID = dwMeetingID;
        m_WebUserID = ullWebUserID;
        m_TimesID = wTimesID;
        m_dwState = STA_URLOK;
        m_TryTimes = 0;
    }

    /**
     * Starts from true, and each of four checks can only clear it: no configured URL, one-to-one
     * mode, a download that used up its retries or had no URL, or a true result from
     * UserMgr.isAttendee(0).
     */
    public boolean isRosterInfoSupported() {

        boolean bSupported = true;
        String strURL = GlobalSetting.getInstance().m_strUserRosterURL;

        if (strURL.isEmpty())
            bSupported = false;

        if (GlobalSetting.getInstance().isOneToOneMode()) {
            bSupported = false;
        }

        if (m_dwState == STA_DOWNLOADFAIL) {
            bSupported = false;
        }

        if (UserMgr.getInstance().isAttendee(0))
        {
            bSupported = false;
        }

        return bSupported;
    }

    /**
     * True once any parse has succeeded and flipped the buffers; it stays true across later failed
     * downloads because the live pair is kept.
     */
    public boolean isRosterInfoLoaded() {
        if (m_dwCurrentUsingMap != 0) {
            return true;
        }
        return false;
    }

    /**
     * Example: web user 5, meeting 7, times 3 and server time 1000 seconds give the hash source
     * 5731000 plus the key, and the query webUserID=5&meetingID=7&timesID=3&timeStamp=1000&verify=
     * followed by the uppercase MD5.
     */
    public String createDownLoadURL() {
        String s = "";
        if (m_strRosterBaseURL.isEmpty())
            return s;

        Date time = MeetingMgr.getInstance().getWebServerTime();
        // Server time in whole seconds. intValue truncates it to 32 bits before it widens back to
        // long, and the same value feeds both the hash and timeStamp, so the two agree.
        long servertime = Long.valueOf(time.getTime() / 1000).intValue();
        String strMD5 = String.format("%d%d%d%d", m_WebUserID, m_MeetingID, m_TimesID, servertime);
        String MD5Source = strMD5;
        String MD5Result = MD5.stringMD5(MD5Source + VPROSTERMD5KEY).toUpperCase();

        String strTmp = String.format("webUserID=%d&meetingID=%d&timesID=%d&timeStamp=%d&verify=%s", m_WebUserID, m_MeetingID, m_TimesID, servertime,
                MD5Result);
        // The query is appended with no separator, so the configured base URL must already end
        // where parameters may start.
        s = m_strRosterBaseURL + strTmp;
        return s;
    }

    /**
     * Attendees and one-to-one meetings never download. Otherwise each call either marks failure,
     * when tries are used up or no URL can be built, or starts one worker thread for a single HTTP
     * attempt.
     */
    public void startDownload() {
        if (UserMgr.getInstance().isAttendee(MeetingMgr.myUserID()) || GlobalSetting.getInstance().isOneToOneMode()) {

        } else {
            if ((m_TryTimes >= m_MaxTryTimes)) {
                m_dwState = STA_DOWNLOADFAIL;

            } else {

                final String strURL = createDownLoadURL();
                if (strURL.isEmpty()) {
                    m_dwState = STA_DOWNLOADFAIL;
                    VPLog.logI("strURL.empty so STA_NULL");

                } else {
                    VPLog.logI("strURL=%s", strURL);

                    Thread t = new Thread() {
                        public void run() {
                            Integer[] IntStatus = {0};
                            ByteBuffer[] responseData = new ByteBuffer[1];
                            // On HTTP success the state becomes done whether or not parsing
                            // succeeds; a failed parse keeps the previous live roster.
                            if (VPUtils.getHTTPContent(strURL, IntStatus, responseData)) {
                                m_dwState = STA_DOWNLOADDONE;

                                // The body is decoded as GBK, so the server response has to be in
                                // that charset.
                                final String strJson = new String(responseData[0].array(), Charset.forName("GBK"));

                                final boolean bJsonSuceed = loadJsonInternal(strJson);
                                if (bJsonSuceed) {
                                    m_dwState = STA_DOWNLOADDONE;
                                }

                            } else {
                                // A failed fetch counts one try and calls startDownload again from
                                // this worker, which builds a fresh URL with a new timestamp and
                                // starts another thread. After 10 failed attempts the state turns
                                // STA_DOWNLOADFAIL.
                                m_TryTimes++;
                                VPLog.logI("STA_DOWNLOADING m_TryTimes=%d", m_TryTimes);
                                UserRosterMgr.getInstance().startDownload();
                            }
                        }
                    };
                    t.start();
                }
            }
        }
    }

    /**
     * One roster entry. Parsing fills name, school, class, phone and web id, while dwUserID and
     * bIncludeAccountInfo keep their defaults here; getUserInfoByWebID2 sets the role to 2 on its
     * copies.
     */
    public class UserRosterInfo {
        int dwUserID;
        String strNickName;
        String strNickNameLowerCase;
        String strSchool;
        String strClass;
        String strPhone;
        int wUserRole;
        long ullWebUserID;
        boolean bIncludeAccountInfo;

        public UserRosterInfo() {
            strNickName = "";
            strNickNameLowerCase = "";
            strSchool = "";
            strClass = "";
            strPhone = "";
            wUserRole = 0;
            ullWebUserID = 0;
            bIncludeAccountInfo = false;
        }
    }

    // 学校内部信息
    public class SchoolInfoInternal {
        /**
         * Per-school index: all roster web ids of the school and of each class, the online subsets
         * of both, and the first sort value seen for the school and for each class. The online
         * sets start empty in each fresh load and are filled only by userJoin.
         */
        int m_dwSchoolSort;
        String m_strSchoolName;

        Map<String, Set<Long>> m_ClassToWebIDSet;
        Map<String, Set<Long>> m_ClassToWebIDSetOnlineUser;
        Set<Long> m_SchoolWebIDSet;
        Set<Long> m_SchoolWebIDSetOnlineUser;

        Map<String, Integer> m_ClassSortMap;

        public SchoolInfoInternal() {
            m_dwSchoolSort = 0;
            m_strSchoolName = "";
            m_ClassToWebIDSet = new HashMap<String, Set<Long>>();
            m_ClassToWebIDSetOnlineUser = new HashMap<String, Set<Long>>();
            m_SchoolWebIDSet = new HashSet<Long>();
            m_SchoolWebIDSetOnlineUser = new HashSet<Long>();
            m_ClassSortMap = new HashMap<String, Integer>();
        }
    }

    /**
     * Builds the new roster in the idle buffer pair and returns true only on full success. The
     * pair is cleared first, so leftovers from two loads ago never mix in. Any JSON or number
     * error aborts before switchMap, leaving the live pair as it was.
     */
    private boolean loadJsonInternal(String strContent) {
        if (strContent.isEmpty())
            return false;
        String strJson = strContent;
        Map<Long, UserRosterInfo> FreeMap = getCurrentFreeMap();
        Map<String, SchoolInfoInternal> FreeSchoolToClassMap = getCurrentFreeSchoolToClassMap();
        if (FreeMap == null || FreeSchoolToClassMap == null) {
            return false;
        }
        FreeMap.clear();
        FreeSchoolToClassMap.clear();

        try {
            JSONObject jsonObject = new JSONObject(strJson);
            // getInt throws if result is missing, which also ends in false.
            int result = jsonObject.getInt(VPUR_RESULT);
            if (result != 1) {
                return false;
            }

            JSONArray RosterArray = jsonObject.getJSONArray(VPUR_ROSTER);
            int nUserNum = RosterArray.length();

            for (int i = 0; i < nUserNum; ++i) {
                UserRosterInfo info = new UserRosterInfo();
                JSONObject json = RosterArray.getJSONObject(i);
                info.strNickName = json.getString(VPUR_NAME);
                info.strSchool = json.getString(VPUR_SCHOOL);
                info.strClass = json.getString(VPUR_CLASS);
                info.strPhone = json.getString(VPUR_PHONE);
                // Web id 0 marks an entry that is skipped below. A repeated web id overwrites the
                // earlier roster entry but stays in every school and class set it was already
                // added to.
                info.ullWebUserID = Long.parseLong(json.getString(VPUR_WEBID));

                int dwSchoolSort = 0;
                int dwClassSort = 0;
                if (json.has(VPUR_SCHOOL_SORT))
                    dwSchoolSort = Integer.parseInt(json.getString(VPUR_SCHOOL_SORT));

                if (json.has(VPUR_CLASS_SORT))
                    dwClassSort = Integer.parseInt(json.getString(VPUR_CLASS_SORT));

                if (info.ullWebUserID != 0) {
                    FreeMap.put(info.ullWebUserID, info);
                    addSchoolAndClass(FreeSchoolToClassMap, info.strSchool, dwSchoolSort, info.strClass, dwClassSort, info.ullWebUserID);
                }
            }

            // The flip comes only after every entry has parsed. Online sets in the new pair are
            // empty, so users already in the meeting count as offline until userJoin runs for them
            // again.
            switchMap(); // 更新完之后执行切换
            // Only a presenter with a registered handler is told. The message, what 1, is sent
            // from the download thread and handled on the handler's own thread.
            if (UserMgr.getInstance().isPresenter() && null != m_refreshMainHandler) {
                Message msg = m_refreshMainHandler.obtainMessage();
                msg.what = 1;
                m_refreshMainHandler.sendMessage(msg);
            }

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        // The flags are raised only on success, so the next recalcRosterUserNum recounts from the
        // new live pair.
        m_bRosterTotalUserNumNeedRecalc = true;
        m_bRosterOnlineUserNumNeedRecalc = true;

        return true;
    }

    /**
     * Registers one web id under its school and class in the given map. The first row of a school
     * fixes its sort value, the first row of a class fixes the class sort, and later rows only add
     * ids. Example: rows (S1 ss 3, A cs 1, id 11) and (S1 ss 5, A cs 2, id 12) leave S1 with sort
     * 3 and set {11, 12}, and class A with sort 1 and set {11, 12}.
     */
    private void addSchoolAndClass(Map<String, SchoolInfoInternal> FreeSchoolToClassMap, String strSchool, int dwSchoolSort, String strClass, int dwClassSort,
            long ullWebID) {
        if (FreeSchoolToClassMap == null) {
            return;
        }

        if (!FreeSchoolToClassMap.containsKey(strSchool)) {
            SchoolInfoInternal SchoolInfo = new SchoolInfoInternal();
            SchoolInfo.m_strSchoolName = strSchool;
            SchoolInfo.m_dwSchoolSort = dwSchoolSort;

            FreeSchoolToClassMap.put(strSchool, SchoolInfo);
        }
        SchoolInfoInternal schoolInfo = FreeSchoolToClassMap.get(strSchool);
        if (schoolInfo == null)
            return;
        Set<Long> AllStudentSet = null;
        AllStudentSet = schoolInfo.m_SchoolWebIDSet;
        if (AllStudentSet != null) {
            AllStudentSet.add(ullWebID);
        }

        Map<String, Set<Long>> ClassMap = null;
        ClassMap = schoolInfo.m_ClassToWebIDSet;

        // Creates the class set on first sight; the put in the else branch stores the same set
        // object back.
        if (!ClassMap.containsKey(strClass)) {
            Set<Long> WebIDSet = new HashSet<Long>();
            WebIDSet.add(ullWebID);
            ClassMap.put(strClass, WebIDSet);

        } else {
            Set<Long> WebIDSet = ClassMap.get(strClass);
            WebIDSet.add(ullWebID);
            ClassMap.put(strClass, WebIDSet);
        }

        Map<String, Integer> ClassSortMap = null;
        ClassSortMap = schoolInfo.m_ClassSortMap;

        if (!ClassSortMap.containsKey(strClass)) {
            ClassSortMap.put(strClass, (Integer) dwClassSort);
        }

        return;
    }

    // 用户joins
    public void userJoin(long ullWebUserID) {

        // Marks a roster user online in the live pair. The id must be in the school's full set to
        // enter the school's online set, and in its class's full set to enter the class's online
        // set, so ids outside the roster are ignored. Sets make repeated joins harmless, and joins
        // that arrive before any load are not replayed later.
        Map<String, SchoolInfoInternal> CurrentSchoolToClassMAP = getCurrentUsingSchoolToClassMap();
        if (CurrentSchoolToClassMAP == null) {
            return;
        }

        UserRosterInfo Info = getUserInfoByWebID(ullWebUserID);
        if (Info == null) {
            return;
        }
        if (CurrentSchoolToClassMAP.containsKey(Info.strSchool)) {
            SchoolInfoInternal SchoolInfo = CurrentSchoolToClassMAP.get(Info.strSchool);
            Set<Long> SchoolWebIDSet = null;
            SchoolWebIDSet = SchoolInfo.m_SchoolWebIDSetOnlineUser;
            Set<Long> ValidSchoolWebIDSet = SchoolInfo.m_SchoolWebIDSet;
            if (ValidSchoolWebIDSet != null && SchoolWebIDSet != null) {
                if (ValidSchoolWebIDSet.contains(ullWebUserID)) {
                    SchoolWebIDSet.add(ullWebUserID);
                    m_bRosterOnlineUserNumNeedRecalc = true;
                }
            }

            Map<String, Set<Long>> ClassMap = null;
            Map<String, Set<Long>> ValidClassMap;

            ClassMap = SchoolInfo.m_ClassToWebIDSetOnlineUser;
            ValidClassMap = SchoolInfo.m_ClassToWebIDSet;
            if (ClassMap != null && ValidClassMap != null && ValidClassMap.containsKey(Info.strClass)) {
                Set<Long> ValidClassMemberSet = ValidClassMap.get(Info.strClass);
                if (ValidClassMemberSet.contains(ullWebUserID)) {
                    // The new class set already holds the id, so the add below has no further
                    // effect for it.
                    if (!ClassMap.containsKey(Info.strClass)) {
                        Set<Long> WebIDSet = new HashSet<Long>();
                        WebIDSet.add(ullWebUserID);
                        ClassMap.put(Info.strClass, WebIDSet);
                    }
                    Set<Long> ClassMemberSet = ClassMap.get(Info.strClass);
                    ClassMemberSet.add(ullWebUserID);
                    m_bRosterOnlineUserNumNeedRecalc = true;
                }
            }
        }
    }

    // 用户离开
    public void userLeave(long ullWebUserID) {
        // Removes the id from its school and class online sets in the live pair. Removing an id
        // that was not online changes nothing, though the dirty flag is still raised.
        Map<String, SchoolInfoInternal> CurrentSchoolToClassMAP = getCurrentUsingSchoolToClassMap();
        if (CurrentSchoolToClassMAP == null) {
            return;
        }
        UserRosterInfo Info = getUserInfoByWebID(ullWebUserID);
        if (Info == null) {
            return;
        }
        if (CurrentSchoolToClassMAP.containsKey(Info.strSchool)) {
            SchoolInfoInternal SchoolInfo = CurrentSchoolToClassMAP.get(Info.strSchool);
            Set<Long> SchoolWebIDSet = null;
            SchoolWebIDSet = SchoolInfo.m_SchoolWebIDSetOnlineUser;
            if (SchoolWebIDSet != null) {
                SchoolWebIDSet.remove(ullWebUserID);
                m_bRosterOnlineUserNumNeedRecalc = true;
            }
            Map<String, Set<Long>> ClassMap = null;
            ClassMap = SchoolInfo.m_ClassToWebIDSetOnlineUser;
            if (ClassMap != null && ClassMap.containsKey(Info.strClass)) {
                Set<Long> ClassMemberSet = ClassMap.get(Info.strClass);
                ClassMemberSet.remove(ullWebUserID);
                m_bRosterOnlineUserNumNeedRecalc = true;
            }
        }
    }

    /**
     * Recounts the cached totals only when flagged, summing the school set sizes of the live pair.
     * Example: school A with 3 roster ids, 1 of them online, and school B with 2 ids, both online,
     * give a total of 5 and 3 online. With nothing loaded, both counts become 0 at once.
     */
    public void recalcRosterUserNum() {
        Map<String, SchoolInfoInternal> CurrentSchoolToClassMAP = getCurrentUsingSchoolToClassMap();
        if (CurrentSchoolToClassMAP == null) {
            m_dwRosterTotalUserNum = 0;
            m_dwRosterOnlineUserNum = 0;
            return;
        }
        if (m_bRosterTotalUserNumNeedRecalc) {
            int dwResult = 0;

            for (SchoolInfoInternal infoInternal : CurrentSchoolToClassMAP.values()) {
                SchoolInfoInternal SchoolInfoInternal1 = infoInternal;
                if (SchoolInfoInternal1 != null) {
                    dwResult += SchoolInfoInternal1.m_SchoolWebIDSet.size();
                }
            }
            m_dwRosterTotalUserNum = dwResult;
            m_bRosterTotalUserNumNeedRecalc = false;
        }

        if (m_bRosterOnlineUserNumNeedRecalc) {

            int dwResult = 0;
            for (SchoolInfoInternal infoInternal : CurrentSchoolToClassMAP.values()) {
                SchoolInfoInternal SchoolInfoInternal1 = infoInternal;
                if (SchoolInfoInternal1 != null) {
                    dwResult += SchoolInfoInternal1.m_SchoolWebIDSetOnlineUser.size();
                }
            }
            m_dwRosterOnlineUserNum = dwResult;
            m_bRosterOnlineUserNumNeedRecalc = false;
        }
    }

    /**
     * Returns a new set of the live roster's web ids, empty when nothing is loaded; changing it
     * does not touch the roster.
     */
    public Set<Long> getAllRosterUser() {
        Set<Long> RosterWebIDSet = new HashSet<Long>();
        Map<Long, UserRosterInfo> currentUserRosterMap = getCurrentUsingMap();
        if (currentUserRosterMap != null) {
            Iterator<Map.Entry<Long, UserRosterInfo>> it = currentUserRosterMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, UserRosterInfo> entry = it.next();
                RosterWebIDSet.add(entry.getKey());
            }
        }

        return RosterWebIDSet;
    }

    /**
     * Clears the caller's set and fills it with the live roster web ids. Returns false only when
     * nothing is loaded yet but a roster is still expected; when the roster is not supported, it
     * returns true with an empty set.
     */
    public boolean getAllUser(Set<Long> WebIDSet) {
        WebIDSet.clear();
        Map<Long, UserRosterInfo> currentUserRosterMap = getCurrentUsingMap();
        if (null == currentUserRosterMap) {
            if (isRosterInfoSupported())
                return false;

        } else {
            Iterator<Map.Entry<Long, UserRosterInfo>> it = currentUserRosterMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, UserRosterInfo> entry = it.next();
                WebIDSet.add(entry.getKey());
            }
        }
        return true;
    }

    /**
     * School names come in HashMap order. The stored sort values are not applied here, so callers
     * that need an order must sort.
     */
    public ArrayList<String> getSchoolList() {
        ArrayList<String> Result = new ArrayList<String>();
        Map<String, SchoolInfoInternal> CurrentSchoolToClassMAP = getCurrentUsingSchoolToClassMap();
        if (CurrentSchoolToClassMAP != null) {
            Iterator<Map.Entry<String, SchoolInfoInternal>> iterator = CurrentSchoolToClassMAP.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, SchoolInfoInternal> entry = iterator.next();
                String strSchoolName = entry.getKey();
                Result.add(strSchoolName);
            }
        }
        return Result;
    }

    /**
     * Class names of one school, empty for an unknown school or before a load; the order follows
     * the HashMap.
     */
    public ArrayList<String> getClassList(String strSchoolName) {
        ArrayList<String> Result = new ArrayList<String>();
        Map<String, SchoolInfoInternal> CurrentSchoolToClassMAP = getCurrentUsingSchoolToClassMap();
        if (CurrentSchoolToClassMAP == null) {
            return Result;
        }

        if (CurrentSchoolToClassMAP.containsKey(strSchoolName)) {
            SchoolInfoInternal SchoolInfo = CurrentSchoolToClassMAP.get(strSchoolName);
            Map<String, Set<Long>> ClassSet = SchoolInfo.m_ClassToWebIDSet;
            if (!ClassSet.isEmpty()) {
                Iterator<Map.Entry<String, Set<Long>>> iterator = ClassSet.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Set<Long>> entry = iterator.next();
                    String strClassName = entry.getKey();
                    Result.add(strClassName);
                }
            }
        }

        return Result;
    }

    /**
     * Cached value; it reflects the live roster only after recalcRosterUserNum has run since the
     * last change.
     */
    public int getRosterTotalUserNum() {
        return m_dwRosterTotalUserNum;
    }

    /**
     * Cached like the total, so joins and leaves show here only after recalcRosterUserNum.
     */
    public int getRosterOnlineUserNum() {
        return m_dwRosterOnlineUserNum;
    }

    /**
     * Size of the school's full web id set, or 0 for an unknown school or before a load.
     */
    public int getOneSchoolTotalUserNum(String strSchoolName) {
        int dwResult = 0;
        Map<String, SchoolInfoInternal> CurrentSchoolToClassMAP = getCurrentUsingSchoolToClassMap();
        if (CurrentSchoolToClassMAP == null) {
            return dwResult;
        }
        if (CurrentSchoolToClassMAP.containsKey(strSchoolName)) {
            SchoolInfoInternal SchoolInfo = CurrentSchoolToClassMAP.get(strSchoolName);
            Set<Long> SchoolWebIDSet = SchoolInfo.m_SchoolWebIDSet;
            if (SchoolWebIDSet != null) {
                dwResult = SchoolWebIDSet.size();
            }
        }
        return dwResult;
    }

    /**
     * Online count for one school; it is 0 when no member has joined since the last load.
     */
    public int getOneSchoolOnlineUserNum(String strSchoolName) {
        int dwResult = 0;
        Map<String, SchoolInfoInternal> CurrentSchoolToClassMAP = getCurrentUsingSchoolToClassMap();
        if (CurrentSchoolToClassMAP == null) {
            return dwResult;
        }
        if (CurrentSchoolToClassMAP.containsKey(strSchoolName)) {
            SchoolInfoInternal SchoolInfo = CurrentSchoolToClassMAP.get(strSchoolName);
            Set<Long> SchoolWebIDSet = SchoolInfo.m_SchoolWebIDSetOnlineUser;
            if (SchoolWebIDSet != null) {
                dwResult = SchoolWebIDSet.size();
            }
        }
        return dwResult;
    }

    /**
     * Roster size of one class in one school; the class name is looked up only inside the given
     * school.
     */
    public int getOneClassTotalUserNum(String strSchoolName, String strClassName) {
        int dwResult = 0;
        Map<String, SchoolInfoInternal> CurrentSchoolToClassMAP = getCurrentUsingSchoolToClassMap();
        if (CurrentSchoolToClassMAP == null) {
            return dwResult;
        }

        if (CurrentSchoolToClassMAP.containsKey(strSchoolName)) {
            SchoolInfoInternal SchoolInfo = CurrentSchoolToClassMAP.get(strSchoolName);
            Map<String, Set<Long>> ClassMap = SchoolInfo.m_ClassToWebIDSet;
            if (ClassMap != null) {
                if (ClassMap.containsKey(strClassName)) {
                    Set<Long> ClassMemberSet = ClassMap.get(strClassName);
                    dwResult = ClassMemberSet.size();
                }
            }

        }
        return dwResult;
    }

    /**
     * Reads only the entry passed in and consults no roster state, so it also works on copies from
     * getUserInfoByWebID2.
     */
    public static String getStuSchoolByInfo(UserRosterInfo info) {
        return info.strSchool;
    }

    public static String getStuClassByInfo(UserRosterInfo info) {
        return info.strClass;
    }

    /**
     * Online count of one class. The class's online set exists only after one of its members has
     * joined, so 0 covers both a missing set and an empty one.
     */
    public int getOneClassOnlineUserNum(String strSchoolName, String strClassName) {
        int dwResult = 0;
        Map<String, SchoolInfoInternal> CurrentSchoolToClassMAP = getCurrentUsingSchoolToClassMap();
        if (CurrentSchoolToClassMAP == null) {
            return dwResult;
        }

        if (CurrentSchoolToClassMAP.containsKey(strSchoolName)) {
            SchoolInfoInternal SchoolInfo = CurrentSchoolToClassMAP.get(strSchoolName);
            Map<String, Set<Long>> ClassMap = SchoolInfo.m_ClassToWebIDSetOnlineUser;
            if (ClassMap != null) {
                if (ClassMap.containsKey(strClassName)) {
                    Set<Long> ClassMemberSet = ClassMap.get(strClassName);
                    dwResult = ClassMemberSet.size();
                }
            }
        }
        return dwResult;
    }

    /**
     * Counts distinct web ids in the live roster map, whereas getRosterTotalUserNum sums the
     * per-school sets and is cached.
     */
    public int getRosterUserNum() {
        Map<Long, UserRosterInfo> CurrentUserRosterInfoMAP = getCurrentUsingMap();
        if (CurrentUserRosterInfoMAP == null) {
            return 0;
        }
        return CurrentUserRosterInfoMAP.size();
    }

    /**
     * Maps the selector to roster buffer 1 or 2, or to null when nothing is loaded.
     */
    private Map<Long, UserRosterInfo> getCurrentUsingMap() {
        Map<Long, UserRosterInfo> map = null;

        if (m_dwCurrentUsingMap != 0) {
            if (m_dwCurrentUsingMap == 1) {
                map = m_UserRosterInfoMap1;
            } else if (m_dwCurrentUsingMap == 2) {
                map = m_UserRosterInfoMap2;
            }
        }
        return map;
    }

    /**
     * Picks the buffer a load may overwrite: map 1 when nothing is loaded or map 2 is live, and
     * map 2 when map 1 is live. It must stay in step with switchMap, which makes the filled buffer
     * live.
     */
    private Map<Long, UserRosterInfo> getCurrentFreeMap() {
        return m_dwCurrentUsingMap == 0 ? m_UserRosterInfoMap1 : m_dwCurrentUsingMap == 1 ? m_UserRosterInfoMap2 : m_dwCurrentUsingMap == 2 ? m_UserRosterInfoMap1
                : null;
    }

    private Map<String, SchoolInfoInternal> getCurrentUsingSchoolToClassMap() {
        Map<String, SchoolInfoInternal> map = null;
        if (m_dwCurrentUsingMap != 0) {
            if (m_dwCurrentUsingMap == 1) {
                map = m_SchoolInfoMap1;
            } else if (m_dwCurrentUsingMap == 2) {
                map = m_SchoolInfoMap2;
            }
        }
        return map;
    }

    /**
     * Same pairing as getCurrentFreeMap, so a load fills the roster map and the school map with
     * the same index.
     */
    private Map<String, SchoolInfoInternal> getCurrentFreeSchoolToClassMap() {
        return m_dwCurrentUsingMap == 0 ? m_SchoolInfoMap1 : m_dwCurrentUsingMap == 1 ? m_SchoolInfoMap2
                : m_dwCurrentUsingMap == 2 ? m_SchoolInfoMap1 : null;
    }

    /**
     * Makes the just-filled buffer live. 0 becomes 1, and later loads alternate 1 to 2 and 2 to 1,
     * matching the free buffer chosen before the parse. Example: the first load fills 1 and goes
     * live on 1, the second fills 2, and the third fills 1 again.
     */
    private void switchMap() {
        if (m_dwCurrentUsingMap == 0) {
            m_dwCurrentUsingMap = 1;
        } else if (m_dwCurrentUsingMap == 1) {
            m_dwCurrentUsingMap = 2;
        } else if (m_dwCurrentUsingMap == 2) {
            m_dwCurrentUsingMap = 1;
        }
    }

    /**
     * Looks up a roster entry by web user id.
     * 
     * @param ullWebUserID
     * @return the roster entry, or null if it is not in the roster
     */
    public UserRosterInfo getUserInfoByWebID(long ullWebUserID) {
        // Returns the live entry itself, not a copy, so changes by the caller show in the roster;
        // returns null before a load or for an unknown id.
        UserRosterInfo InfoResult = null;

        Map<Long, UserRosterInfo> UsingMap = getCurrentUsingMap();
        if (UsingMap == null) {
            InfoResult = null;

        } else if (UsingMap.containsKey(ullWebUserID)) {
            InfoResult = UsingMap.get(ullWebUserID);
        }

        return InfoResult;
    }

    /**
     * Copies the roster entry of a web user id into info.
     * 
     * @param ullWebUserID
     * @return true if the user is in the roster
     */
    public boolean getUserInfoByWebID2(long ullWebUserID, UserRosterInfo info) {
        // Copies into the caller's object and sets its role to 2; dwUserID and bIncludeAccountInfo
        // are left as the caller had them. Returns true for a roster id even when info is null.
        boolean z = false;
        Map<Long, UserRosterInfo> UsingMap = getCurrentUsingMap();
        if (UsingMap == null) {
            return z;
        }

        if (UsingMap.containsKey(ullWebUserID)) {
            if (info != null) {
                UserRosterInfo InfoResult = UsingMap.get(ullWebUserID);
                info.wUserRole = 2;
                info.ullWebUserID = InfoResult.ullWebUserID;
                info.strNickName = InfoResult.strNickName;
                info.strNickNameLowerCase = InfoResult.strNickNameLowerCase;
                info.strSchool = InfoResult.strSchool;
                info.strClass = InfoResult.strClass;
                info.strPhone = InfoResult.strPhone;
            }
            z = true;
        }

        return z;
    }

    /**
     * set refresh handler
     * 
     * @param handler
     *            handler
     */
    public void setRefreshHandler(Handler handler) {
        // The handler receives what 1 after a presenter's successful load; setting it to null
        // turns that message off.
        m_refreshMainHandler = handler;

    }
}
