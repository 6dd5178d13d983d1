/*
 * Manages web login for a class and meeting app: it builds the login request URL, downloads the
 * server's INI reply on a worker thread, and turns that reply into the course list, user-info rows
 * and replay lists that the activities show. The flow is: a setLoginParam overload chooses the
 * request mode, startLogin starts startNetworkThread, and the worker posts a message to the
 * handler made by setUIThread. The handler runs checkINIFile and loadINIFile on the main thread,
 * and loadINIFile fills m_IniFile and m_MeetingShowDataList through createAdapterMap. Receiver
 * activities are registered with setReceiver and are read when results arrive. Replay lists follow
 * a similar path through requestReplayList, loadReplayItems and onReplayListResult.
 */
package pelbezo.weblogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import pelbezo.common.BaseActivity;
import pelbezo.common.IniReader;
import pelbezo.common.MD5;
import pelbezo.common.NoClassTipView;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

@SuppressLint("NewApi")
public class VPWebLoginMgr
{
	/**
	 * Eagerly created singleton; every caller shares this one instance and all of its mutable
	 * fields through getInstance.
	 */
	private static VPWebLoginMgr _instance = new VPWebLoginMgr();
	public boolean	m_b3rdAppCall		= false;
	private String	m_strURL			= null;	                         // 用户登录url
	private String	m_strDirectJoinURL	= null;	                         // 二维码直接加入的url
	private String	m_strAppParamURL	= null;	                         // 通过AppParam传过来的url，应该只有一种
	private String  m_strWRFFileUrl     = null;                            //WRF文件的url
	private String	m_strURLEncodeType	= null;	                         // appparam的类型
	private String	m_strFinishScheme	= null;
	private String	m_strUserName		= null;	                                 // 用户名
	private String	m_strPassword		= null;	                               // 密码
	private String	m_strPasswordEncodeType	= null;	                       // 密码加密方式
	private String  m_strRequestURL     = null;                          //请求的URL
	/**
	 * Set by startNetworkThread to the temp file name the worker writes. checkINIFile and
	 * loadINIFile later pick the file, and the way to parse it, from this value.
	 */
	public String   m_strIniFilePath    = ""; //当前正在解析的临时文件名
	private Handler         m_MainThreadHandler = null;
	static public final String s_TmpFileName = "logintool.ini";
	static public final String s_TmpReusltName = "loaderresult.ini";
	public boolean   m_isLoad           = true; //点击了取消就是非加载状态
	public boolean   m_bHaveClass = true;
    public final static int GOTO_NONE = 0; //不跳转的时候
    public final static int GOTO_CLASSLIST = 1; //跳转到课程界面
    public final static int GOTO_WRFPLAYER = 2; //跳转到播放器
    /**
     * loadINIFile resets this to GOTO_CLASSLIST, and LoadParamsFromIni sets it to GOTO_WRFPLAYER
     * when the reply carries a WRFPlay URL. The main-thread handler reads it to choose gotoWRFPlay
     * or gotoListActivity.
     */
    public int       m_nGoToAction = GOTO_CLASSLIST;
	public boolean   m_bBackToLogin = false;
	public boolean   m_bInvalid3rdAppCall = false;
	public final static int USINGURL_ORIGINAL = 1; //使用原始的http地址
	public final static int USINGURL_VPPORT = 2; //使用带8099端口的http地址
	public final static int USINGURL_HTTPS = 3; //使用https地址
	public final static int USINGURL_LAST = USINGURL_HTTPS;
	/**
	 * Holds the status from the last download, overwritten with 1 or 2 after an upgrade check. The
	 * handler reads 0 as a connection failure, 1 as a failed upgrade download, 2 as a forced
	 * upgrade, and 200 on failure as a temp-file problem.
	 */
	public volatile int m_HTTPResult;   //HTTP请求结果
	/**
	 * A worker keeps going only while this equals its own thread id. A newer startLogin replaces
	 * it and stopLoginRequest sets it to 0, so an older worker exits without reporting.
	 */
	private volatile long      m_AvaibleLoginThreadID = 0; //最新的请求线程 要结束的话令其为0即可
	private LoginActivity      m_ReceiverLogin    = null; // 接收启动的LoginActivity
	private BaseActivity       m_ReceiverClassList   = null;  // 接收启动的ClassList/MainActivity二者选一
	public  int                m_disid = -1; //正在上课的会议
	public  long               m_ClassStartTime = 0; //正在上课会议的上课时间
	public  long               m_ClassBeforeMilliSecs = 0; //预留提醒时间(单位ms)
	/**
	 * When non-zero, createAdapterMap skips meeting sections whose userId differs from this value.
	 */
	public  long               m_WebUserID = 0; //服务器返回的userid 由于课程列表有可能返回别人的课程数据，需要用此id进行区分
	public  IniReader          m_IniFile = null; //解析在线课程的ini文件
	/**
	 * Rebuilt from scratch on each createAdapterMap call and returned by reference from
	 * getClassDataList, so adapters see it change in place.
	 */
	private List<Map<String, Object>>   m_MeetingShowDataList = new ArrayList<Map<String, Object>>();//存放所有的课程数据
	private long         m_WebServerTime             = 0; // Web服务器时间，当前的时间
	private long     m_ServerTimeResponseTime         = 0; // 服务器返回时记录的本地时间(ms)
	public  String m_strLastURL = ""; //上次登录的url
	public  String m_strLastUserName = ""; //上次登录的用户名
	public  String m_strLastPassword = ""; //上次登录的密码
	private int m_nUsingURL = USINGURL_ORIGINAL; //当前使用的地址方式
	static public final String USERINFO_CLEAN = "clean"; //界面UI数据格式，空
	static public final String USERINFO_BLANK = "blank"; //界面UI数据格式，注销和清除缓存之间的间隔
	static public final String USERINFO_LOGINOUT = "loginout"; //界面UI数据格式，注销
	static public final String USERINFO_HEADIMGURL = "headimgurl"; //界面UI数据格式，用户头像
	static public final String USERINFO_NAME = "name"; //界面UI数据格式，用户姓名
	static public final String USERINFO_USERNAME = "username"; //界面UI数据格式，用户名
	static public final String USERINFO_PROJECT = "projectname"; //界面UI数据格式，机构
	static public final String USERINFO_SCHOOL = "schoolname"; //界面UI数据格式，学校
	static public final String USERINFO_CLASS = "classname"; //界面UI数据格式，班级
	static public final String USERINFO_EDITION = "softedition"; //界面UI数据格式，软件版本
	/**
	 * setLoginParam clears it to -1 for the AppParam and direct-join modes. LoadParamsFromIni sets
	 * it from the MeetId of the reply's first meeting.
	 */
	private int m_MeetingID = 0; //扫二维码跳进来后进入的课程id，小于0的时候不用这个字段
	public  String m_str3rdRunFrom = null; //调用本软件的第三方应用(Pelbezo.Run.RunFrom)
	private BaseActivity       m_ReceiverReplay   = null; // 接收回放文件列表的Activity
	public  boolean m_bHaveReplayCourse = true;
	private List<Map<String, Object>>   m_ReplayCourseDataList = new ArrayList<Map<String, Object>>();//回放课程列表
	private Map<String, List<Map<String, Object>>> m_ReplayFileDataMap = new HashMap<String, List<Map<String, Object>>>();//每个课程的回放文件列表
	/**
	 * Holds keys such as "course:2" or "file:<id>:3". A page above 1 is requested only once until
	 * a failure removes its key or resetRequest clears the set, and every access synchronizes on
	 * the set.
	 */
	private Set<String> m_RequestedReplayPages = new HashSet<String>(); //已请求过的页，避免重复请求
	static public final String s_TmpReplayParamName = "replayfileparam.ini";

	/**
	 * Holds the fields that decodeQRCode reads from a scanned code. Fields it does not set keep
	 * their earlier values.
	 */
	public class QRResult
	{
		String m_SiteURL;
		String m_UserName;
		String m_EncodedPassword;
		String m_Salt;
		String m_MeetingID;
		String m_DirectJoinURL;
	}
	
	/**
	 * Outcome of checkINIFile. InvalidFormat also makes the worker retry, and the last two values
	 * lead to loading the course list.
	 */
	enum RetINIEnum
	{
		InvalidFormat,
		ResultWithError,
		OneUserResult,
		MultiUserResult
	};
	
	private VPWebLoginMgr()
	{
		VPLog.logI("done");
	}

	/**
	 * Returns the shared instance created when the class loads, so no locking is needed.
	 */
	public static VPWebLoginMgr getInstance()
	{
		return _instance;
	}
	
	/**
	 * Must run on the main thread before startLogin, because the no-argument Handler binds to the
	 * calling thread's Looper and the worker thread posts its result through this handler.
	 * Messages carry the worker's success flag in arg1; the handler then reports errors or parses
	 * the downloaded INI and moves the login or class-list screen forward.
	 */
	@SuppressLint("HandlerLeak")
	public void setUIThread()
	{	
		m_MainThreadHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				boolean bRet;
				if (msg.arg1 == 1)
				{
					bRet = true;
				}
				else
				{
					bRet = false;
				}
				// The receivers are copied to locals once, so a setReceiver call during handling
				// does not change which activity this message updates.
				BaseActivity pReceiverClassList = m_ReceiverClassList;
				LoginActivity pReceiverLogin = m_ReceiverLogin;
				
				if(pReceiverLogin != null)
				{
					pReceiverLogin.loginFinished();
				}

				// Chooses the error text from m_HTTPResult. A class-list receiver that is still
				// alive gets the shorter network message as a tip, while a login receiver gets a
				// dialog that exits.
				if (!bRet)
				{
					String strErrString;
					if (m_HTTPResult == 200)
					{
						strErrString = "临时文件读写失败";
					}
					else if (m_HTTPResult == 0)
					{
						strErrString = "网络连接失败或您输入了错误的网址";

						if (pReceiverClassList != null)
						{
							if(!pReceiverClassList.isFinishing())
							{
								strErrString = "网络连接失败";
							}
						}
						VPLog.logI("网络连接失败:m_HTTPResult == 0");
					}
					else if (m_HTTPResult == 1)
					{
						strErrString = "升级文件下载失败";
					}
					else
					{
						strErrString = "HTTP请求失败，错误码" + m_HTTPResult;
					}
					
					if (pReceiverLogin != null)
					{
						pReceiverLogin.onShowLaunchView(false);
						pReceiverLogin.setViewPagerPostion(0);
					}
					
					if (pReceiverLogin != null && !pReceiverLogin.isFinishing())
					{
					    iMeetingApp.getInstance().alertWithExit(strErrString, pReceiverLogin);
					}
					else if(pReceiverClassList != null && !pReceiverClassList.isFinishing())
					{
						iMeetingApp.getInstance().showAppTips(strErrString);
					}
				}
				else
				{
					// The INI is checked again here on the main thread because only the RetINIEnum
					// from this call decides what the screens do next.
					Boolean[] bCanSave = new Boolean[1];
					String[] ErrString = new String[1];
					RetINIEnum RetEnum = checkINIFile(bCanSave, ErrString);
					
					// Login parameters are saved when the reply is usable, which includes the
					// no-class error id 9, even if an upgrade result below stops the flow.
					if (bCanSave[0])
					{
						if (pReceiverLogin != null)
						{
							pReceiverLogin.saveParams();
						}
					}
					
					// A failed upgrade download shows a dialog, and the flow still continues to
					// the result handling below.
					if (m_HTTPResult == 1)
					{
						if (pReceiverLogin != null)
						{
							pReceiverLogin.onShowLaunchView(false);
							pReceiverLogin.setViewPagerPostion(0);
						}
						String strErrString = "升级文件下载失败，暂缓升级";
						iMeetingApp.getInstance().dialogBox(strErrString);
					}
					else if (m_HTTPResult == 2)
					{
						// A forced upgrade finishes the login activity and returns, so no course
						// list is loaded.
						if (pReceiverLogin != null)
						{
							iMeetingApp.getInstance().m_bLaunchViewShow = false;
							pReceiverLogin.finish();
							return;
						}
					}

					// For a third-party call the login screen keeps its launch view on page 1;
					// otherwise it goes back to page 0 before the error dialog appears.
					if (RetEnum == RetINIEnum.InvalidFormat || RetEnum == RetINIEnum.ResultWithError)
					{
					    if (pReceiverLogin != null)
					    {
						    if(getInstance().m_b3rdAppCall)
					        {
						        pReceiverLogin.onShowLaunchView(true);
						        pReceiverLogin.setViewPagerPostion(1);
					        }
						    else
						    {
						        pReceiverLogin.onShowLaunchView(false);
						        pReceiverLogin.setViewPagerPostion(0);
						    }
					    }
						
						if (iMeetingApp.getInstance().m_pActiveActivity != null) {
						    iMeetingApp.getInstance().alertWithExit(ErrString[0],pReceiverLogin);
						}
					}
					else if (RetEnum == RetINIEnum.OneUserResult || RetEnum == RetINIEnum.MultiUserResult)
					{
						// The result of loading is only logged. Navigation below happens whether
						// or not the list was built.
						boolean bIniRet = loadINIFile();
						VPLog.logI("loadIniFile is %b", bIniRet);
						
						if (pReceiverLogin != null)
						{
							if(getInstance().m_nGoToAction == GOTO_WRFPLAYER)
							{
								pReceiverLogin.gotoWRFPlay();
							}
							else if(getInstance().m_nGoToAction == GOTO_CLASSLIST)
							{
								pReceiverLogin.gotoListActivity();
							}
						}
						else
						{
							// With no login receiver, an open class list refreshes itself, cast by
							// device type: HD on pads, phone layout otherwise.
							if (pReceiverClassList != null)
							{
								if(VPUtils.isPadDevice())
								{
									((ClassListActivityHD) pReceiverClassList).refreshListActivity();
								}
								else
								{
									((ClassListActivity) pReceiverClassList).refreshListActivity();
								}
							}
						}
					}
				}	
			}	
		};
	}

	/**
	 * Builds one row map per meeting from m_IniFile. The IDs come from list/mtid, which are
	 * joinable, followed by list/nsmtid, which are not. It also records today's first upcoming
	 * class in m_disid and m_ClassStartTime and starts cover-image downloads. It always returns
	 * true; a missing meeting section or a non-numeric id throws.
	 */
	public boolean createAdapterMap()
	{
		 boolean bRet = true;
		 m_MeetingShowDataList.clear();
		 
		 String strMtList = m_IniFile.getValue("list", "mtid", "");
		 String[] Meetings1 = strMtList.split(",");
		 
		 String strnsMtList = m_IniFile.getValue("list", "nsmtid", "");
		 String[] Meetings2 = strnsMtList.split(",");
		 
		 // A blank nsmtid splits to one empty string, so it is turned into an empty array rather
		 // than a bogus id.
		 if(Meetings2[0].isEmpty())
		 {
			 Meetings2 = new String[0];
		 }
		 
		 // A blank mtid becomes the placeholder "0". In the loop, that placeholder sets the
		 // joinable count to 0, so every nsmtid meeting after it is marked not joinable.
		 if(Meetings1[0].isEmpty())
		 {
			 Meetings1[0] = "0";
		 }
		 String[] Meetings = new String[Meetings1.length + Meetings2.length];
		 System.arraycopy(Meetings1, 0, Meetings, 0, Meetings1.length);
		 System.arraycopy(Meetings2, 0, Meetings, Meetings1.length, Meetings2.length);
	
		//可以上课的数目
		 int nCanJoinMeetingNum = Meetings1.length;
		 m_disid = -1;
		 m_ClassStartTime = 0;
		 int nIndexOld = 0;
		 // nIndexOld is the 1-based position in the combined list. For mtid "3,5" and nsmtid "7"
		 // the order is 3, 5, 7, the count is 2, and only meeting 7 gets canjoin 0.
		 for(String strindex:Meetings)
		 {
			 nIndexOld++;
			 int mtindex = Integer.valueOf(strindex);
			 if(mtindex == 0)
			 {
				 nCanJoinMeetingNum = 0;
				 continue;
			 }
	
			 String strSectionName = "mt" + mtindex;
			 String strMeetingName = m_IniFile.getValue("list", "mtname"+mtindex, "");
			 Properties MeetingProp = m_IniFile.getSection(strSectionName);
	
			 // Only the first section seen after tagResponseTime sets the server clock; later
			 // calls return early once m_WebServerTime is non-zero.
			 updateWebServerTime(MeetingProp);
			 //获取会议的相关数据
			 String userrole = MeetingProp.getProperty("listenType");
			 String timesId = MeetingProp.getProperty("timesId");
			 String ImageURL = MeetingProp.getProperty("Course-Big-PictureUrl");
	
			 String courseTimes = MeetingProp.getProperty("Course-Total-time");
			 
			 String jigou = MeetingProp.getProperty("Meeting-Project");
			 if(jigou == null)
			 {
				 jigou = MeetingProp.getProperty("ProjectName");
			 }
			 
			 String chairman = MeetingProp.getProperty("Meeting-Chairman");
			 long webuserid = Long.valueOf(MeetingProp.getProperty("userId"));
			 
			 //加入了可以上的判断
			 int Canjoin = 1;
			 if(nIndexOld > nCanJoinMeetingNum)
			 {
				 Canjoin = 0;
			 }
			 
			 // The filter comes before any row is built, so meetings of other users are neither
			 // shown nor downloaded.
			 if(m_WebUserID != 0)
			 {
				 if(webuserid != m_WebUserID) //不是当前的账号就不用保存了
				 {
					 continue;
				 }
			 }
			 String strMeetingChairMan =
			 MeetingProp.getProperty("Meeting-Chairman");
			 if (strMeetingChairMan.isEmpty())
			 {
			 strMeetingChairMan = "无";
			 }
	
			 String strMeetingDuration =
			 MeetingProp.getProperty("Meeting-Duration");
			 // Drops the seconds from each end of a 17+ character range. For "08:00:00-09:30:00",
			 // nPos is 8 and the result is "08:00" + "-09:30", which is "08:00-09:30".
			 if (strMeetingDuration.length() >= 17)
			 {
			 int nPos = strMeetingDuration.indexOf("-");
			 strMeetingDuration = strMeetingDuration.substring(0, nPos - 3) +
			 strMeetingDuration.substring(nPos, strMeetingDuration.length() - 3);
			 }
	
			 // 得到日期
			 Date Now = new Date();
			 // Midnight of today in device time, built with the deprecated Date constructor;
			 // Tomorrow adds exactly 24 hours.
			 Date Today = new Date((Now.getYear()), Now.getMonth(), Now.getDate());
			 Date Tomorrow = new Date(Today.getTime() + 24 * 60 * 60 * 1000);
	
			 SimpleDateFormat sfd1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
			 Date WebStartTime = null;
			 String strWebStartTime = MeetingProp.getProperty("MeetStartTime");
	
			 String strBeforTime =
			 MeetingProp.getProperty("Meeting-BeforeTime");
			
			 
			 // Only non-joinable meetings get a date label. Their start time is tried with
			 // milliseconds first and then without, and if both fail WebStartTime stays null.
			 if(Canjoin == 0) //不能上课的才要处理日期的情况
			 {
				 try
				 {
				 WebStartTime = sfd1.parse(strWebStartTime);
				 }
				 catch (ParseException e)
				 {
					 try
					 {
						 WebStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strWebStartTime);
					 }
					 catch (ParseException e2)
					 {
					 }
				}
	
				 // The start is cut down to midnight so that compareTo against Today or Tomorrow
				 // compares whole days; seconds and milliseconds must be zero for equality to
				 // hold.
				 if (WebStartTime != null)
				 {
				 int Year = WebStartTime.getYear();
				 int Month = WebStartTime.getMonth();
				 int Day = WebStartTime.getDate();
				
				 WebStartTime.setYear(Year);
				 WebStartTime.setMonth(Month);
				 WebStartTime.setDate(Day);
				 WebStartTime.setHours(0);
				 WebStartTime.setMinutes(0);
				 WebStartTime.setSeconds(0);
				 WebStartTime.setTime(WebStartTime.getTime() / 1000 * 1000); //毫秒也清零，才能和当天0点比较
				 boolean isTody = false;
				 String strMeetingDate = new String();
				 if (WebStartTime.compareTo(Today) == 0)
				 {
					 strMeetingDate = "今天 ";
					 isTody = true;
				 }
				 else if (WebStartTime.compareTo(Tomorrow) == 0)
				 {
					 strMeetingDate = "明天 ";
					 isTody = false;
				 }
				 
				 else
				 {
					 strMeetingDate =
					 String.format("%d月%d日 ", WebStartTime.getMonth() + 1,WebStartTime.getDate());
				 }
				
				 // Only the first of today's meetings in list order is recorded. getStdTime must
				 // see the trimmed "HH:mm-HH:mm" range before the date label is added below.
				 if(isTody && m_disid == -1)
				 {
					 // For a start day at midnight with "08:00-09:30", this adds 8 hours, or
					 // 28,800,000 ms, giving 08:00 today. A before-time of "10" minutes becomes
					 // 600 s and then 600,000 ms.
					 long classStartTime = WebStartTime.getTime() + getStdTime(strMeetingDuration);
					 long classBeforeTime = getBeforeTime(strBeforTime) * 1000L;
	
					 m_disid = mtindex;
					 m_ClassStartTime = classStartTime;
					 m_ClassBeforeMilliSecs = classBeforeTime;
				 }
	
				 // Pads get a comma between the date and the time range; phones get them joined
				 // directly.
				 if(VPUtils.isPadDevice())
				 {
					 strMeetingDuration = strMeetingDate + "," +strMeetingDuration;
				 }
				 else
				 {
					 strMeetingDuration = strMeetingDate + strMeetingDuration;
				 }
				 }
			 }
	
			 
			 String CourseTimesInfo = "";
			 if(courseTimes != null)
			 {
				 if(VPUtils.isPadDevice())
				 {
					 CourseTimesInfo = "第" + timesId + "节课（共" + courseTimes + "节）";
				 }
				 else
				 {
					 CourseTimesInfo = timesId + "/" + courseTimes + "节课";
				 }
			 }
			 String strFileName = null;
			 if(ImageURL != null)
			 {
				 // The local file name is the last path segment with a trailing "?1" removed, so
				 // ".../img/a.png?1" is saved as "a.png" in the ClassListImage directory.
				 int indexStart = ImageURL.lastIndexOf("/") + 1;
				 int length = ImageURL.length();
				 if(ImageURL.endsWith("?1"))
				 {
					 strFileName = ImageURL.substring(indexStart, length-2);
				 }
				 else
				 {
					 strFileName = ImageURL.substring(indexStart, length);
				 }
				
				 String dir = VPUtils.getVPLocalDir("ClassListImage");
				 strFileName = dir + strFileName;
				 downloadURLAsync(ImageURL, strFileName);
			 }
			 Map<String, Object> map = new HashMap<String, Object>();
			 map.put("meetingTitle", strMeetingName);
			 map.put("presenterInfo", strMeetingChairMan);
			 map.put("meetingTime", strMeetingDuration);
			 map.put("role", userrole);
			 map.put("index",mtindex);
			 map.put("canjoin",Canjoin);
			 map.put("coursetimesinfo", CourseTimesInfo);
			 map.put("filename", strFileName);
			 map.put("jigou", jigou);
			 map.put("chairman", chairman);
			 map.put("mtid", MeetingProp.get("MeetId"));
			 m_MeetingShowDataList.add(map);
		}
		//放到UI线程里面更新
		notifyDataSetChangedPost();
	
		return bRet;
	 }
	
	//检查现在的会议结束了没 True:会议结束了 false:会议还没结束  mtindex:课程在ini中的序号([mtN]的N)
	public boolean checkMeetingEnd(int mtindex)
	{
		// Gives true once the web server time has passed the start plus EastimateTime minutes plus
		// Meeting-AddTime minutes. For a 08:00 start with 90 and 10 minutes, the meeting ends at
		// 09:40. The mtindex must name an existing [mtN] section that has MeetStartTime,
		// EastimateTime and MeetId.
		boolean isEnd = false;
		
		 String strSectionName = "mt" + mtindex;
		 Properties MeetingProp = m_IniFile.getSection(strSectionName);
		 String strWebStartTime = MeetingProp.getProperty("MeetStartTime");
		// Cuts the value to 23 characters, the length of "yyyy-MM-dd HH:mm:ss.SSS", so longer
		// fractions still parse with the first format.
		if(strWebStartTime.length() > 23)
		{
			strWebStartTime = strWebStartTime.substring(0, 23);
		}
		 String strMeetingEastimateTime =
				 MeetingProp.getProperty("EastimateTime");
		 long MeetingEastimateMinute = Long.valueOf(strMeetingEastimateTime);
		 @SuppressWarnings("deprecation")
		SimpleDateFormat sfd1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		@SuppressWarnings("deprecation")
		SimpleDateFormat sfd2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 
		 Date WebStartTime = null;
		try
		{
			WebStartTime = sfd1.parse(strWebStartTime);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		if(WebStartTime == null)
		{
			try
			{
				WebStartTime = sfd2.parse(strWebStartTime);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		
		// When neither format parses, the current device time is used as the start, so the meeting
		// counts as running for its full length from now.
		if(WebStartTime == null)
		{
			WebStartTime = new Date(System.currentTimeMillis());
		}
		
		//如果不能解析开始时间，就认定为结束了
		if(WebStartTime != null)
		{
			// The minute-to-millisecond factors are applied to a long here; the add time is an int
			// product widened afterwards.
			long meetingStopTime = WebStartTime.getTime() + MeetingEastimateMinute*60*1000;
			
			int addTime = Integer.valueOf(MeetingProp.getProperty("Meeting-AddTime","0"));
			long longAddtime = addTime*60*1000;
			int mtid = Integer.valueOf(MeetingProp.getProperty("MeetId"));
			
			VPLog.log("mtid=%d webstarttime:%s nowtime:%s addTime=%d MeetingEastimateMinute=%d",
					mtid,
					WebStartTime.toString(),
					getWebServerTime().toString(),
					addTime,
					MeetingEastimateMinute);
			
			if(meetingStopTime + longAddtime > getWebServerTime().getTime())
			{
				isEnd = false;
			}
			else
			{
				VPLog.log("meeting is end,can not be onclicked");
				isEnd = true;
			}
		}
		else
		{
			VPLog.log("meeting is end and WebStartTime is null");
			isEnd = true;
		}
		
		return isEnd;
	}
		
	/**
	 * Returns "mt" plus the first id in mtid, falling back to nsmtid. When mtid is blank the "0"
	 * placeholder comes first and the result is "mt0"; an unparsable id throws.
	 */
	public String getFirstSectionName()
	{
		int mtindex = 1;
		String strMtList = m_IniFile.getValue("list", "mtid", "");
		String[] Meetings1 = strMtList.split(",");
		
		String strnsMtList = m_IniFile.getValue("list", "nsmtid", "");
		String[] Meetings2 = strnsMtList.split(",");
		
		if(Meetings2[0].isEmpty())
		{
			 Meetings2 = new String[0];
		}
		
		if(Meetings1[0].isEmpty())
		{
			 Meetings1[0] = "0";
		}
		
		String[] Meetings = new String[Meetings1.length + Meetings2.length];
		System.arraycopy(Meetings1, 0, Meetings, 0, Meetings1.length);
		System.arraycopy(Meetings2, 0, Meetings, Meetings1.length, Meetings2.length);
		
		if(Meetings.length > 0)
		{
			mtindex = Integer.valueOf(Meetings[0]);
		}
		return "mt" + mtindex;
	}
	
	/**
	 * Fills UserInfoDataList with one single-key map per row, reading [userinfo1] and falling back
	 * to the first meeting section for blank values. The activity is used only to read the app
	 * version. It does nothing when m_IniFile or the list is null.
	 */
	public void CreateUserInfoMap(Activity activity,List<Map<String, String>> UserInfoDataList)
	{
		if(null == m_IniFile || null == UserInfoDataList)
		{
			return;
		}
		String username = m_IniFile.getValue("userinfo1", USERINFO_USERNAME, "");
				
		String name = m_IniFile.getValue("userinfo1", USERINFO_NAME, "");
		String myprojectname = m_IniFile.getValue("userinfo1", USERINFO_PROJECT, "");
				
		String schoolname = m_IniFile.getValue("userinfo1", "unit", "");
		String classname = m_IniFile.getValue("userinfo1", USERINFO_CLASS, "");
		String strVersionInfoText = VPUtils.getAppVersionName(activity);
		String ImageURL = m_IniFile.getValue("userinfo1", "headimgurl", "");
		String strSectionName = getFirstSectionName();
		if(myprojectname == null || myprojectname.isEmpty())
		{
			myprojectname = m_IniFile.getValue(strSectionName, "ProjectName", "");
		}
		// The server can send the literal text "null"; such values are shown as empty.
		if(null != myprojectname && myprojectname.equals("null"))
		{
			myprojectname = "";
		}
		if(name==null || name.isEmpty())
		{
		    name = m_IniFile.getValue(strSectionName, "NickName", "");
		}
		if(null != name && name.equals("null"))
		{
		    name = "";
		}
		if(schoolname == null || schoolname.isEmpty())
		{
			schoolname = m_IniFile.getValue(strSectionName, "StuSchool", "");
		}
		if(null != schoolname && schoolname.equals("null"))
		{
			schoolname = "";
		}
		
		if(classname == null || classname.isEmpty())
		{
			classname = m_IniFile.getValue(strSectionName, "StuClass", "");
		}
		if(null != classname && classname.equals("null"))
		{
			classname = "";
		}
		
		UserInfoDataList.clear();
		
		// Pads always get six rows in a fixed order, with the avatar first, and start the avatar
		// download. Phones get only the non-empty profile rows, then version, blank, clean cache,
		// blank and logout.
		if(VPUtils.isPadDevice())
		{
			Map<String, String> map = new HashMap<String, String>();
			//添加头像的数据源
			map.put(USERINFO_HEADIMGURL, ImageURL);
			UserInfoDataList.add(map);
			
			//添加姓名的数据源
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put(USERINFO_NAME, name);
			UserInfoDataList.add(map1);
			
			//添加用户名的数据源
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put(USERINFO_USERNAME, username);
			UserInfoDataList.add(map2);
			
			//添加学校的数据源
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put(USERINFO_SCHOOL, schoolname);
			UserInfoDataList.add(map3);
			
			//添加班级的数据源
			Map<String, String> map4 = new HashMap<String, String>();
			map4.put(USERINFO_CLASS, classname);
			UserInfoDataList.add(map4);
			
			//添加机构的数据源
			Map<String, String> map5 = new HashMap<String, String>();
			map5.put(USERINFO_PROJECT, myprojectname);
			UserInfoDataList.add(map5);
			
			//下载图片，更新到视图上面
			if(ImageURL != null && !ImageURL.isEmpty())
			{
				//获取临时文件目录
				int indexStart = ImageURL.lastIndexOf("/") + 1;
				int length = ImageURL.length();
				String strFileName;
				if(ImageURL.endsWith("?1"))
				{
					strFileName = ImageURL.substring(indexStart, length-2);
				}
				else
				{
					strFileName = ImageURL.substring(indexStart, length);
				}
				
				String dir = VPUtils.getVPLocalDir("ClassListImage");
				strFileName = dir + strFileName;
				// Skips the download when the file already exists, then updates the HD header
				// image on the UI thread.
				downloadURLAsync2(ImageURL, strFileName);
			}
			
		}
		else
		{
			if(username != null && (!username.isEmpty()))
			{
				//添加用户名的数据源
				Map<String, String> map = new HashMap<String, String>();
				map.put(USERINFO_USERNAME, username);
				UserInfoDataList.add(map);
			}
			
			if(name != null && (!name.isEmpty()))
			{
				//添加姓名的数据源
				Map<String, String> map = new HashMap<String, String>();
				map.put(USERINFO_NAME, name);
				UserInfoDataList.add(map);
			}		
			
			if(myprojectname != null && (!myprojectname.isEmpty()))
			{
				//添加机构的数据源
				Map<String, String> map = new HashMap<String, String>();
				map.put(USERINFO_PROJECT,myprojectname);
				UserInfoDataList.add(map);
			}
			
			if(schoolname != null && (!schoolname.isEmpty()))
			{
				//添加学校的数据源
				Map<String, String> map = new HashMap<String, String>();
				map.put(USERINFO_SCHOOL,schoolname);
				UserInfoDataList.add(map);
			}
			
			if(classname != null && (!classname.isEmpty()))
			{
				//添加班级的数据源
				Map<String, String> map = new HashMap<String, String>();
				map.put(USERINFO_CLASS,classname);
				UserInfoDataList.add(map);
			}
			
			
			//添加版本信息
			Map<String, String> map = new HashMap<String, String>();
			map.put(USERINFO_EDITION, strVersionInfoText);
			UserInfoDataList.add(map);
			
			//添加空行
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put(USERINFO_BLANK, "");
			UserInfoDataList.add(map1);
			
			//添加清除缓存
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put(USERINFO_CLEAN, "");
			UserInfoDataList.add(map2);
			
			//添加空行
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put(USERINFO_BLANK, "");
			UserInfoDataList.add(map3);
			
			//添加注销
			Map<String, String> map4 = new HashMap<String, String>();
			map4.put(USERINFO_LOGINOUT, "");
			UserInfoDataList.add(map4);
		}
		
		
		
	}
	
	/**
	 * Parses the file named in m_strIniFilePath into m_IniFile. The login reply builds the course
	 * list only when result is 1 and either errid is 9 or there is no error message. The AppParam
	 * reply goes to LoadParamsFromIni. Any other name returns true without loading, and an empty
	 * name returns false.
	 */
	public boolean loadINIFile()
	{
		boolean bRet = false;
		if (m_strIniFilePath.isEmpty())
		{
			VPLog.logI("m_strIniFilePath is empty");
		}
		else if (m_strIniFilePath.compareTo(s_TmpFileName) == 0)
		{
			try
			{
				m_IniFile = new IniReader(VPUtils.getVPLocalDir("tmp") + s_TmpFileName);
				String Result = m_IniFile.getValue("result", "result", "");
				String ResultEnd = m_IniFile.getValue("resultend", "resultend", "");
				String Err = m_IniFile.getValue("error", "message", "");
				String Errid = m_IniFile.getValue("error", "errid", "");
				getInstance().m_nGoToAction = GOTO_CLASSLIST;
				
				VPLog.log("m_IniFile lines = %d,size = %d,ResultEnd is %s", m_IniFile.getFileLine(),m_IniFile.getFileSize(),ResultEnd);
				
				if (!Result.equals("1"))
				{
					bRet = false;
				}
				else if(Errid.equals("9"))
				{
					bRet = createAdapterMap();
				}
				else if (!Err.isEmpty())
				{
					bRet = false;
				}
				else
				{
					String strMtList = m_IniFile.getValue("list", "mtid", "");
					String strnsMtList = m_IniFile.getValue("list", "nsmtid", "");
					
					// Both branches build the list; createAdapterMap handles empty lists through
					// its "0" placeholder.
					if(strMtList.isEmpty() && strnsMtList.isEmpty())
					{
						bRet = createAdapterMap();
					}
					else
					{
						bRet = createAdapterMap();
					}
				}
	
			}
			catch (IOException e)
			{
				e.printStackTrace();
				bRet = false;
			}
		}
		else if(m_strIniFilePath.compareTo(s_TmpReusltName) == 0)
		{
			bRet = LoadParamsFromIni();
		}
		else
		{
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * 从返回的ini文件中读取参数
	 */
	public boolean LoadParamsFromIni()
	{
		// Reads the AppParam reply. A non-empty [WRFPlay] URL selects the player. Otherwise the
		// MeetId of the first listed meeting selects the class list, and only a non-zero id counts
		// as success. A reply whose result is not 1, or that has an error message, returns false.
		boolean bRet = false;
		try
		{
			m_IniFile = new IniReader(VPUtils.getVPLocalDir("tmp") + s_TmpReusltName);
			String strReturnText = m_IniFile.getValue("result", "result", "");
			String strReturnEndText = m_IniFile.getValue("resultend", "resultend", "");
			VPLog.log("m_IniFile lines = %d,size = %d,ResultEnd is %s", m_IniFile.getFileLine(),m_IniFile.getFileSize(),strReturnEndText);
			
			if (!strReturnText.equals("1") || !m_IniFile.getValue("error", "message", "").isEmpty())
			{
				return bRet;
			}
			
			String strReturnText1 = m_IniFile.getValue("WRFPlay", "URL", "");
			m_strWRFFileUrl = strReturnText1;
			if(m_strWRFFileUrl.isEmpty())
			{
				// The mtid value is used as is to form the section name, and a missing MeetId
				// defaults to "0", which leaves bRet false.
				strReturnText1 = m_IniFile.getValue("list", "mtid", "");
				if(strReturnText1 != null)
				{
					String strIndex = "mt"+strReturnText1;
					String strMeetingID = m_IniFile.getValue(strIndex, "MeetId", "0");
					m_MeetingID = VPUtils.atouid(strMeetingID);
				}
				else
				{
					m_MeetingID = 0;
				}
				
				if(m_MeetingID != 0)
				{
					createAdapterMap();
					getInstance().m_nGoToAction = GOTO_CLASSLIST;
					bRet = true;
				}
			}
			else
			{
				getInstance().m_nGoToAction = GOTO_WRFPLAYER;
				bRet =  true;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			bRet =  false;
		}

		return bRet;
	}
	
	public List<Map<String, Object>> getClassDataList()
	{
		return m_MeetingShowDataList;
	}
	
	public String get3rdFinishScheme()
	{
		return m_strFinishScheme;
	}
	//---------------------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------------------
	/**
	 * 异步下载图片， 然后通知课程列表更新
	 * @param strResultURL	下载图片的网络地址
	 * @param strFileName 下载后的文件名
	 */
	private void downloadURLAsync(final String strResultURL,final String strFileName)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				
				// The download is skipped when the file is already cached; the list is notified
				// either way so rows can pick up the image.
				if(!VPUtils.isFilePathExists(strFileName))
				{
					VPUtils.downloadURL(strResultURL, strFileName, "");
				}
				//放到UI线程里面更新
				notifyDataSetChangedPost();
			}
		}.start();
	}
	
	/**
	 * 异步下载图片， 然后替换ClassListActivityHD的头像图片
	 * @param strResultURL	下载图片的网络地址
	 * @param strFileName 下载后的文件名
	 */
	private void downloadURLAsync2(final String strResultURL,final String strFileName)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				
				if(!VPUtils.isFilePathExists(strFileName))
				{
					VPUtils.downloadURL(strResultURL, strFileName, "");
				}
				
				// The current class-list activity is cast to the HD type; this is reached only
				// from the pad branch of CreateUserInfoMap.
				ClassListActivityHD tempClassListHD = (ClassListActivityHD)iMeetingApp.getInstance().m_pClassListActivity;
				if(tempClassListHD != null)
				{
					final ClassListActivityHD ClassListHD = tempClassListHD;
					if(ClassListHD != null)
					{
						ClassListHD.runOnUiThread(new Runnable()
						  {
							  @Override
							  public void run()
							  {
								  if(ClassListHD != null)
								  {
									  //解析并得到Bitmap
									  Boolean isNeedDefaultImage = true;
									  //解码图片可能内存不足，这里需要try--catch
									  Bitmap bmClassImage = null;
									  try
									  {
										  if(strFileName != null)
										  {
											  File Imagefile = new File(strFileName);
											  if(Imagefile.exists())
											  {
												  bmClassImage = BitmapFactory.decodeFile(strFileName);
												  // A decoded bitmap with zero width or height is
												  // treated like a missing file and replaced by the
												  // default avatar.
												  if(bmClassImage != null && bmClassImage.getHeight() != 0 && bmClassImage.getWidth() != 0)
												  {
													  isNeedDefaultImage = false;
												  }
												  
											  }
										  }
									  }
									  catch(OutOfMemoryError e){
										  isNeedDefaultImage = true;
									  }
									  
									  try
									  {
										  if(isNeedDefaultImage)
										  {
											  bmClassImage = BitmapFactory.decodeResource(ClassListHD.getResources(),R.drawable.img_photo_defalut_hd);
										  }
	
										  // Scales to an 80 dp square and rounds it. The source
										  // and scaled bitmaps are recycled after setImageBitmap,
										  // and only the rounded one stays in the ImageView.
										  Bitmap scaleBitmap = Bitmap.createScaledBitmap(bmClassImage, (int)VPUtils.dip2px(80), (int) VPUtils.dip2px(80), true); 
										  
										  Bitmap roundBitmap = VPUtils.makeRoundBitmap(scaleBitmap);
										  //设置图片
										  ImageView headimg = ((ImageView)ClassListHD.findViewById(R.id.userheadimg));
										  headimg.setImageBitmap(roundBitmap);
										  
										  if(bmClassImage != null)
										  {
											  bmClassImage.recycle();
											  bmClassImage = null;
										  }
										  
										  if(scaleBitmap != null)
										  {
											  scaleBitmap.recycle();
											  scaleBitmap = null;
										  }
										  //不在这里回收roundBitmap，因为回收掉后ImageView还是无法显示内容
									  }
									  catch(OutOfMemoryError e)
									  {
										  
									  }
								  }
							  }
						  });
					}
				}
			}
		}.start();
	}
	//---------------------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------------------
	// 从课程信息中获得课程预留提醒时间(单位s)
	private int getBeforeTime(String strBefortime)
	{
		// Turns a minute count into seconds, for example "10" to 600. Null or empty gives 0, and
		// non-numeric text throws NumberFormatException.
		int beforetime = 0;
		if (strBefortime != null && strBefortime.compareTo("") != 0)
		{
	    	beforetime = Integer.parseInt(strBefortime);
    		beforetime = beforetime * 60;
		}
		
    	return beforetime;
	}

	// 从课程信息中获得开始课程时间
	private long getStdTime(String strDate)
	{
		// Expects "HH:mm-..." with the first ':' before the first '-'. It returns the start offset
		// from midnight in ms, for example "08:30-10:00" gives (8·3600 + 30·60)·1000 = 30,600,000.
		int pos1 = strDate.indexOf('-');
		int pos2 = strDate.indexOf(':');
		String strHour = strDate.substring(0, pos2);
		String strMin = strDate.substring(pos2 + 1, pos1);
		int fetureHour = Integer.parseInt(strHour);
		int fetureMin = Integer.parseInt(strMin);
		long fetureSecond = fetureHour * 60 * 60 + fetureMin * 60;
		return 1000 * fetureSecond;
	}
	// -----------------------------------------------------------------------------------------------------------------------------------------------------------------
	// 登录相关
	// -----------------------------------------------------------------------------------------------------------------------------------------------------------------

	public void setReceiver(LoginActivity la)
	{
		// The login and class-list receivers exclude each other, so the handler updates only the
		// screen registered last.
		m_ReceiverLogin = la;
		m_ReceiverClassList = null;
	}

	public void setReceiver(ClassListActivity ma)
	{
		m_ReceiverClassList = ma;
		m_ReceiverLogin = null;
	}
	
	public void setReceiver(ClassListActivityHD ma)
	{
		m_ReceiverClassList = ma;
		m_ReceiverLogin = null;
	}

	public void setReceiver(ReplayFileListActivity ra)
	{
		// Registering a replay receiver also clears both login-related receivers, so login results
		// no longer reach any screen until one is registered again.
		m_ReceiverReplay = ra;
		m_ReceiverClassList = null;
		m_ReceiverLogin = null;
	}

	public void setReceiver(ReplayFileListActivityHD ra)
	{
		m_ReceiverReplay = ra;
		m_ReceiverClassList = null;
		m_ReceiverLogin = null;
	}

	/**
	 * 登录的请求参数设置,应该只有一种
	 */
	public void setLoginParam(String strURL,String strUserName,String strPassword,String strPasswordEncodeType,String strFinishScheme)
	{
		// Username/password mode, which startLogin uses only when the AppParam and direct-join
		// URLs are empty. It leaves m_MeetingID unchanged, unlike the other two overloads.
		m_strURL = strURL;
		m_strUserName = strUserName;
		m_strPassword = strPassword;
		m_strPasswordEncodeType = strPasswordEncodeType;
		m_strDirectJoinURL = "";
		m_strAppParamURL = "";
		m_strURLEncodeType = "";
		m_strFinishScheme = strFinishScheme;
		
		VPLog.logI("m_strURL=%s m_strUserName=%s m_strPassword=%s m_strPasswordEncodeType=%s m_MeetingID=%d m_strFinishScheme=%s",
				   m_strURL,
				   m_strUserName,
				   "***",
				   m_strPasswordEncodeType,
				   m_MeetingID,
				   m_strFinishScheme);
	}
	
	/**
	 * 方式2,用Appparam传过来的url
	 */
	public void setLoginParam(String strAppParamURL,String strURLEncodeType,String strFinishScheme)
	{
		// AppParam mode clears every other mode's fields. Its URL is downloaded as given into the
		// result INI handled by LoadParamsFromIni.
		m_strDirectJoinURL = "";
		m_strURL = "";
		m_strUserName = "";
		m_strPassword = "";
		m_strPasswordEncodeType = "";
		m_strAppParamURL = "";
		m_MeetingID = -1;
		
		m_strAppParamURL = strAppParamURL;
		m_strURLEncodeType = strURLEncodeType;
		m_strFinishScheme = strFinishScheme;
		VPLog.logI("m_strAppParamURL=%s,m_strURLEncodeType=%s m_strFinishScheme=%s",
				   m_strAppParamURL,
				   m_strURLEncodeType,
				   m_strFinishScheme);
	}
	
	/**
	 * 设置参数,支持二维码直接跳转
	 */
	public void setLoginParam(String strDirectJoinURL)
	{
		// Direct-join mode from a scanned code. The URL is downloaded as given into the login INI,
		// and the finish scheme is cleared.
		m_strDirectJoinURL = strDirectJoinURL;
		m_strURL = "";
		m_strUserName = "";
		m_strPassword = "";
		m_strPasswordEncodeType = "";
		m_strURLEncodeType = "";
		m_strAppParamURL = "";
		m_strFinishScheme = "";
		m_MeetingID = -1;
	}
	
	public Boolean startLogin()
	{
	    // The mode is chosen by priority: AppParam URL, then direct-join URL, then
	    // site/user/password. Only the last one builds its URL through createURL, so only that one
	    // changes with m_nUsingURL. The return value says whether a request was started.
	    VPLog.logI("m_nUsingURL=%d",m_nUsingURL);
		Boolean b = false;
		//注意，临时文件是写到tmp目录
		if(m_strAppParamURL != null && !m_strAppParamURL.isEmpty())
		{
			m_strRequestURL = m_strAppParamURL;
			m_AvaibleLoginThreadID =  startNetworkThread(s_TmpReusltName);
			b = true;
		}
		else if(m_strDirectJoinURL!= null && !m_strDirectJoinURL.isEmpty())
		{
			m_strRequestURL = m_strDirectJoinURL;
			m_AvaibleLoginThreadID =  startNetworkThread(s_TmpFileName);
			b = true;
		}
		else if(m_strURL != null && m_strUserName != null && m_strPassword != null)
		{
			m_strRequestURL = createURL(m_strURL,m_strUserName,m_strPassword,m_nUsingURL);
			VPLog.logI("m_strRequestURL=%s",m_strRequestURL);
			m_AvaibleLoginThreadID =  startNetworkThread(s_TmpFileName);
			b = true;
		}
		else
		{
			VPLog.logI("m_strURL = %s,m_strUserName = %s,m_strPassword = %s",m_strURL,m_strUserName,"***");
			if(m_ReceiverClassList != null)
			{
				//回到登录界面
				Intent it = new Intent(m_ReceiverClassList, LoginActivity.class);
				// With no credentials, the class list brings the existing LoginActivity back to
				// the front. One second later onLoginInfoExpired runs on m_ReceiverLogin, which
				// relies on that activity having registered itself by then.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				m_ReceiverClassList.startActivity(it);
				m_ReceiverClassList.overridePendingTransition(R.anim.vp_fade_out, R.anim.vp_fade_in);
				//延时通知登录界面登录信息已过期
				new Handler().postDelayed(new Runnable() {     
	            public void run() {     
	        		m_ReceiverLogin.onLoginInfoExpired();
	            }     
	          }, 1000);  
				b =  false;
			}
			else
			{
				//登录失败，密码过期的情况
				b =  false;
			}
		}
		
		return b;
	}
	
	/**
	 * 停止所有Login请求
	 */
	public void stopLoginRequest()
	{
		// Any worker still running sees a changed id after its current download and exits without
		// posting a result.
		m_AvaibleLoginThreadID = 0;
	}
	
	/**
	 * 记录Web服务器时间, 在服务器返回时调用
	 */
	public void tagResponseTime()
	{
		// Clearing m_WebServerTime lets the next updateWebServerTime take the server time from the
		// new reply. The response moment is taken from System.nanoTime in milliseconds, so changes
		// to the wall clock do not affect it.
		m_WebServerTime = 0;
		m_ServerTimeResponseTime = (System.nanoTime()/1000)/1000;
	}
	
	/**
	 * 根据当前时间和获取到服务器时间来调整的Web服务器时间
	 */
	public Date getWebServerTime()
	{
		// Falls back to device time until both the response moment and a server time are known.
		// Otherwise it adds the monotonic milliseconds elapsed since the response; for example, a
		// server time of 10:00:00 read 90 s ago gives 10:01:30.
		if( m_ServerTimeResponseTime == 0 || m_WebServerTime == 0)
		{
			return new Date(System.currentTimeMillis());
		}
		
		long TimePass = (System.nanoTime()/1000)/1000 - m_ServerTimeResponseTime;
		
		Date tempDate = new Date(m_WebServerTime + TimePass);
		return tempDate;
	}
	
	/**
	 * 更新服务器时间
	 */
	public void updateWebServerTime(Properties MeetingProp)
	{
		// Ignored before the first tagResponseTime; after that, only the first MeetCurrTime that
		// is present is parsed, and a failed parse leaves the clock unset.
		if((MeetingProp == null) || (m_ServerTimeResponseTime == 0))
		{
			return;
		}
		// 获取当前的web server的时间信息
		String strWebTime = MeetingProp.getProperty("MeetCurrTime");
		if (strWebTime != null && m_WebServerTime == 0)
		{
			 if(strWebTime.length() > 23)
			 {
				 strWebTime = strWebTime.substring(0, 23);
			 }
			
			 SimpleDateFormat sfd1 =
			 new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			 SimpleDateFormat sfd2 =
			 new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 Date WebTime = null;
			 try
			 {
			 WebTime = sfd1.parse(strWebTime);
			 } catch (ParseException e)
			 {
			 }
			
			 if (WebTime == null)
			 {
			 try
			 {
				 WebTime = sfd2.parse(strWebTime);
			 } catch (ParseException e)
			 {
				e.printStackTrace();
			 }
			 }
			
			 if(WebTime != null)
			 {
				 m_WebServerTime = WebTime.getTime();
			 }
			 else
			 {
				 m_WebServerTime = 0;
			 }	 
		}

	}
    /**
     * 将用户输入的云编辑地址处理之后产生合适的地址
     * @param strURL
     * @return
     */
    public String dealSiteDomain(String strURL)
    {
    	String ResultURL = strURL.trim();
    	//http或者https直接去除就好，后面会根据情况自动加上http或https
		if(ResultURL.length() >= "http://".length() && ResultURL.substring(0, "http://".length()).equalsIgnoreCase("http://"))
		{
			ResultURL = ResultURL.substring("http://".length(), ResultURL.length());
		}
		
		if(ResultURL.length() >= "https://".length() && ResultURL.substring(0, "https://".length()).equalsIgnoreCase("https://"))
		{
			ResultURL = ResultURL.substring("https://".length(), ResultURL.length());
		}
		return ResultURL;
    }
	
	/**
	 * 生成请求的URI,其中用MD5加密密码的结果叫做PWDMD5，用这个结果和用户名,Salt进行第二次MD5加密得到的叫做PWDMD5Plus
	 */
	private String createURL(String strURL,final String strUserName,final String strPassword,int nUsingURL)
	{
		// The salt is the current Unix time in seconds. It goes into both hashes and into the URL
		// so the server can check them.
		Long nowTime = System.currentTimeMillis() / 1000;
		String strSalt = nowTime.toString();
		String ResultURL;
		
		ResultURL = dealSiteDomain(strURL);
		
		//检查结尾，如果以"/"结束，添加上"courseList.action",如果不含有"/"，那么添加上“/courseList.action”
		if(!ResultURL.contains("/"))
		{
			// A bare host gains "/courseList.action" and a trailing slash gains
			// "courseList.action". Any other path is kept, and the port is later inserted before
			// its first '/'.
			ResultURL += "/courseList.action";
		}
		else if(ResultURL.endsWith("/"))
		{
			ResultURL += "courseList.action";
		}
		
		//根据第几次访问增加具体的端口
		if(nUsingURL == USINGURL_VPPORT)
		{
			int nPos = ResultURL.indexOf('/');
			String strLeft = ResultURL.substring(0,nPos);
			String strRight = ResultURL.substring(nPos,ResultURL.length());
			ResultURL = strLeft + ":8099" + strRight;
		}
		
		if(nUsingURL == USINGURL_ORIGINAL || nUsingURL == USINGURL_VPPORT)
		{
			ResultURL = "http://"+ResultURL;
		}
		
		if(nUsingURL == USINGURL_HTTPS)
		{
			//加https试试
			ResultURL = "https://"+ResultURL;
		}
		
		//此处需要判断一下域名地址结尾要不要加上“?”或者“&”
		if(!ResultURL.contains("?"))
		{
			// A URL that already has a query gets '&' unless it ends with one, so the uid
			// parameter always follows a separator.
			ResultURL += "?";
		}
		else if(!ResultURL.endsWith("&"))
		{
			ResultURL += "&";
		}
		
		String UserName = strUserName.trim();
		ResultURL += "uid=";
		try
		{
			ResultURL +=  URLEncoder.encode(UserName, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			ResultURL += UserName;
		}

		// Plain or empty encoding sends pwd = MD5(user+password+salt+suffix) and pwd2 =
		// MD5(user+MD5(password)+salt+suffix), both as lower-case hex. m_strPasswordEncodeType
		// must be non-null here.
		if(m_strPasswordEncodeType.isEmpty() || m_strPasswordEncodeType.compareToIgnoreCase("Plain") == 0)
		{
			String MD5Source = UserName+ strPassword + strSalt + "WINUPON";
			
			String MD5Result = MD5.stringMD5(MD5Source).toLowerCase();
			
			String PWDMD5Result = MD5.stringMD5(strPassword).toLowerCase();
			String MD5Source2 = UserName + PWDMD5Result + strSalt + "WINUPON";
			String MD5Result2 = MD5.stringMD5(MD5Source2).toLowerCase();
			
			ResultURL += "&pwd=";
			ResultURL += MD5Result;

			ResultURL += "&pwd2=";
			ResultURL += MD5Result2;
		}
		else if(m_strPasswordEncodeType.compareToIgnoreCase("MD5") == 0)
		{
			// In MD5 mode the stored password is already the first hash, so only pwd2 can be
			// formed and sent. Any other encode type sends no password parameter.
			String PWDMD5Result = strPassword;		
			String MD5Source2 = UserName + PWDMD5Result + strSalt + "WINUPON";
			String MD5Result2 = MD5.stringMD5(MD5Source2).toLowerCase();

			ResultURL += "&pwd2=";
			ResultURL += MD5Result2;
		}
		
		ResultURL += "&salt=";
		ResultURL += strSalt;
		ResultURL += "&callfrom=vpAndroid";
		return ResultURL;
	}
	
	/**
	 * 启动一个用于请求网络的线程 返回线程id
	 */
	private long startNetworkThread(final String strTempFileName)
	{
		// The file name is stored before the thread starts, because the handler and checkINIFile
		// read it later to find the reply.
		m_strIniFilePath = strTempFileName;
		Thread T = new Thread()
		{	
			@Override
			public void run()
			{
				Integer[] Res = new Integer[1];
			    Res[0] = 0;
			    boolean bListRet = false;
				//最多请求两次
			    for(int nIndex = 0;nIndex<2;nIndex++)
			    {
			    	VPLog.logI("nIndex=%d",nIndex);
			    	// Makes up to two attempts. A reply whose INI check is not InvalidFormat ends
			    	// the loop at once; any other result sleeps 500 ms, even after the last
			    	// attempt.
			    	bListRet = VPUtils.downloadURL(m_strRequestURL, VPUtils.getVPLocalDir("tmp") + strTempFileName, "GB2312",Res,null);
			    	
			    	// The id check comes right after the download, so a cancelled or replaced
			    	// request neither retries nor posts a result.
			    	if(m_AvaibleLoginThreadID != getId())//请求有效性验证，登录请求被手动停止
					{
						VPLog.logI(" terminate m_AvaibleLoginThreadID=%d this.getId()=%d",m_AvaibleLoginThreadID,getId());
						return;
					}
			    	if(bListRet)
			    	{
			    		Boolean[] bCanSave = new Boolean[1];
			    		String[]  ErrString = new String[1];
			    		RetINIEnum RetEnum = checkINIFile(bCanSave, ErrString);
			    		if(RetEnum != RetINIEnum.InvalidFormat)
			    		{
			    			break;
			    		}
			    		else
			    		{
			    			bListRet = false;
			    		}
			    	}
			    	
			    	
		            try{
		                Thread.sleep(500);
		            }
		            catch( InterruptedException e )
		            {
		                e.printStackTrace();
		            }
			    }
			    // The status code from the last attempt is kept even when an earlier attempt
			    // succeeded, which cannot happen here because success breaks the loop.
			    m_HTTPResult = Res[0];

				//获取用户信息成功的处理方式
				int flag = 0;
			    if (bListRet)
			    {
					//记录会议服务器的响应时间
					MeetingMgr.getInstance().tagResponseTime();
					//记录云编辑的响应时间
					VPWebLoginMgr.getInstance().tagResponseTime();
					
			    	flag = 1;
					// Runs the upgrade check on this worker thread. Its outcome changes
					// m_HTTPResult to 1 or 2 only when the upgrade INI is usable, and a required
					// upgrade that failed turns the whole result into a failure.
					boolean bUpgradeRet = checkUpgrade();
					if (VPUpgradeMgr.getInstance().isUpgradeINIFileUsable())
					{
						if (!bUpgradeRet)
						{
							m_HTTPResult = 1;
						}
						
						if(bUpgradeRet && VPUpgradeMgr.getInstance().m_bUserMustUpgrade)
						{
							m_HTTPResult = 2;
						}
						
						if(!bUpgradeRet && VPUpgradeMgr.getInstance().m_bUserMustUpgrade)
						{
							flag = 0;
						}
					}
					
					VPLog.logI("m_HTTPResult=" + m_HTTPResult);
					//通知UI线程处理结果
		            Message Msg = m_MainThreadHandler.obtainMessage(0, flag, 0);
		            m_MainThreadHandler.sendMessage(Msg);
			    }
			    else
			    {
			    	//依次尝试原始地址、8099端口、https
			    	if(m_nUsingURL == USINGURL_HTTPS)
			    	{
			    		// After the HTTPS attempt fails, the mode goes back to ORIGINAL and the
			    		// failure is reported. Earlier modes instead move one step and call
			    		// startLogin again from this worker, which starts a new thread with a new
			    		// id.
			    		VPLog.logI("USINGURL_LAST failed");
			    		m_nUsingURL = USINGURL_ORIGINAL;
			    		//通知UI线程处理结果
			            Message Msg = m_MainThreadHandler.obtainMessage(0, flag, 0);
			            m_MainThreadHandler.sendMessage(Msg);
			    	}
			    	else if(m_nUsingURL == USINGURL_ORIGINAL)
			    	{
			    		VPLog.logI("switch to USINGURL_VPPORT");
			    		m_nUsingURL = USINGURL_VPPORT;
			    		startLogin();
			    	}
			    	else if(m_nUsingURL == USINGURL_VPPORT)
			    	{
			    		VPLog.logI("switch to USINGURL_HTTPS");
			    		m_nUsingURL = USINGURL_HTTPS;
			    		startLogin();
			    	}
			    	
			    	
			    }
			}	
		};
		
		T.setName("MeetingListLoader.NetworkThread");
		// Set before start so that the new thread's first validity check already sees its own id.
		m_AvaibleLoginThreadID = T.getId();
		T.start();
		return T.getId();
	}
	
	/**
	 * Upgrades are handled only in the edition for which VPUtils.isWxbAppEdition returns true;
	 * other editions return true. It returns false when the upgrade INI cannot be downloaded or
	 * doUpgrade fails.
	 */
	protected boolean checkUpgrade()
	{
		boolean bRet = true;
		boolean bWxbApp = VPUtils.isWxbAppEdition();
		if(!bWxbApp)
		{
			VPLog.logI("wxblib_app=%b so skip upgrade", bWxbApp);
		}
		else
		{
			VPLog.logI("wxblib_app=%b so need upgrade", bWxbApp);
			boolean bUPGFileSaveDone = VPUpgradeMgr.getInstance().downLoadINI();
			if(!bUPGFileSaveDone)
			{//升级文件下载失败
				bRet = false;
			}
			
			if(bRet)
			{//升级文件下载成功
				boolean bNeedUpgrade = VPUpgradeMgr.getInstance().checkUpgrade();
				if(bNeedUpgrade)
				{
					bRet = VPUpgradeMgr.getInstance().doUpgrade();
				}
			}	
			
		}
		
		return bRet;
	}
	
	/**
	 * Reads the reply named by m_strIniFilePath and sorts it into a RetINIEnum. It returns the
	 * error text and the "can save" flag through one-element arrays and updates m_bHaveClass. It
	 * runs on both the worker and the main thread, and an unreadable file counts as InvalidFormat.
	 */
	private RetINIEnum checkINIFile(Boolean[] bCanSave,String[] ErrString)
	{
		RetINIEnum Ret = RetINIEnum.InvalidFormat;
		bCanSave[0] = false;
		try
		{
			IniReader IniFile = new IniReader(VPUtils.getVPLocalDir("tmp") + m_strIniFilePath);
			String Result = IniFile.getValue("result", "result", "");
			String Err = IniFile.getValue("error", "message", "");
			String Errid = IniFile.getValue("error", "errid", "");
			
			// A missing or wrong [result] is treated as a bad login address. That is also the case
			// the worker retries.
			if (!Result.equals("1"))
			{
				ErrString[0] = "登录地址错";
				Ret = RetINIEnum.InvalidFormat;
			}
			else if(Errid.equals("9"))
			{
				//课程ID不存在
				m_bHaveClass = false;
				// Error id 9 is handled as a usable reply with no classes, before any error
				// message is checked.
				bCanSave[0] = true;
				Ret = RetINIEnum.OneUserResult;
			}
			else if (!Err.isEmpty())
			{
				ErrString[0] = Err;
				Ret = RetINIEnum.ResultWithError;
			}
			else
			{
				bCanSave[0] = true;
				
				String strMtList = IniFile.getValue("list", "mtid", "");

				String strnsMtid = IniFile.getValue("list", "nsmtid", "");
				
				if(strMtList.isEmpty() && strnsMtid.isEmpty())
				{
					m_bHaveClass = false;
				}
				else
				{
					m_bHaveClass = true;
				}

				// A second user block in the reply marks a multi-user result; both kinds are
				// handled the same way by the handler.
				String strUserName = IniFile.getValue("userinfo2", "name", "");
				if(strUserName.isEmpty())
				{
					Ret = RetINIEnum.OneUserResult;
				}
				else
				{
					Ret = RetINIEnum.MultiUserResult;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			ErrString[0] = "临时文件读写失败";
			Ret = RetINIEnum.InvalidFormat;
		}

		return Ret;
	}
	// -----------------------------------------------------------------------------------------------------------------------------------------------------------------
	public boolean decodeQRCode(String strQRData,QRResult Result)
	{
		boolean bRet = false;
		if(strQRData == null)
		{
			return false;
		}
		
		int StringType = 0; //0为不支持的格式，1为http链接，2为VP.JoinMeeting直接加入的形式
	    if(strQRData.startsWith("http://"))
	    {
	    	StringType = 1;
	    }
	    
	    if(strQRData.startsWith("VP.JoinMeeting:http://"))
	    {
	    	StringType = 2;
	    }
	    
	    if(StringType == 0)
	    {
	    	return false;
	    }
	    
	    if(StringType == 1)
	    {
			Uri uri=Uri.parse(strQRData);
			uri.getScheme();
			String server=uri.getHost();
			uri.getPath();
			uri.getQueryParameterNames();
			
			String SiteURL = uri.getQueryParameter("domain");
			String UserName = uri.getQueryParameter("UN");
			String EncodedPassword = uri.getQueryParameter("EP");
			String Salt = uri.getQueryParameter("ST");
			String MeetingID = uri.getQueryParameter("MI");
			
			// Without a domain parameter, the host becomes the site and the credentials are
			// blanked. Any other missing parameter becomes an empty string rather than null.
			if(SiteURL == null || SiteURL.isEmpty())
			{
				Result.m_SiteURL = server;
				Result.m_UserName = "";
				Result.m_EncodedPassword = "";
				Result.m_Salt = "";
				Result.m_MeetingID = "";
			}
			else
			{
				Result.m_SiteURL = SiteURL;
				
				if(UserName == null)
				{
					Result.m_UserName = "";
				}
				else
				{
					Result.m_UserName = UserName;
				}
				
				if(EncodedPassword == null)
				{
					Result.m_EncodedPassword = "";
				}
				else
				{
					Result.m_EncodedPassword = EncodedPassword;
				}
				
				if(Salt == null)
				{
					Result.m_Salt = "";
				}
				else
				{
					Result.m_Salt = Salt;
				}
				
				if(MeetingID == null)
				{
					Result.m_MeetingID = "";
				}
				else
				{
					Result.m_MeetingID = MeetingID;
				}
			}
			bRet = true;
	    }
	    else if(StringType == 2)
	    {
	    	String strTag  = "VP.JoinMeeting:";
	    	int nPos = strQRData.indexOf(strTag);
	    	
	    	if(nPos == -1)
	    	{
	    		return false;
	    	}
	    	
	    	String strTmp = strQRData.substring(nPos+strTag.length());
	    	Result.m_DirectJoinURL = strTmp;
	    	
			bRet = true;
	    	
	    	
	    }
	    
		return bRet;
	}
	
	//通知课程列表更新的函数
	private void notifyDataSetChangedPost()
	{
		// The instanceof order tests HD before phone layout; other activity types are ignored.
		if(m_ReceiverClassList != null)
		{
			if(m_ReceiverClassList instanceof ClassListActivityHD)
			{
				final ClassListActivityHD pReceiverClassList = (ClassListActivityHD)m_ReceiverClassList;
				pReceiverClassList.notifyDataSetChangedPost();
			}
			else if(m_ReceiverClassList instanceof ClassListActivity)
			{
				final ClassListActivity pReceiverClassList = (ClassListActivity)m_ReceiverClassList;
				pReceiverClassList.notifyDataSetChangedPost();
			}
		}
		
	} 
    
	/**
	 * 立即重新请求课程列表
	 */
	public void requestMeetingListInfo()
	{
		startLogin();
	}

	/**
	 * 清除上次请求失败留下的状态，重试前调用
	 */
	public void resetRequest()
	{
		// Makes the next login start again with the original http URL and lets every replay page
		// be requested again.
		m_nUsingURL = USINGURL_ORIGINAL;
		synchronized (m_RequestedReplayPages)
		{
			m_RequestedReplayPages.clear();
		}
	}

	/**
	 * Both requests run on their own threads with no order between them, and the replay request is
	 * skipped when no site/user/password login is set.
	 */
	public void requestMeetingListAndReplayCourseListInfo()
	{
		requestMeetingListInfo();
		requestReplayCourseListInfo(1);
	}

	public Properties GetMeetingPropByIndex(String strIndex)
	{
		if (m_IniFile == null)
		{
			return null;
		}
		return m_IniFile.getSection("mt" + strIndex);
	}

	public String get3rdRunFrom()
	{
		return m_str3rdRunFrom;
	}

	public List<Map<String, Object>> getReplayCourseDataList()
	{
		return m_ReplayCourseDataList;
	}

	/**
	 * Creates an empty list for an unknown course and stores it, so later calls and the adapter
	 * share the same list object.
	 */
	public List<Map<String, Object>> getReplayFileDataList(String strCourseID)
	{
		List<Map<String, Object>> list = m_ReplayFileDataMap.get(strCourseID);
		if (list == null)
		{
			list = new ArrayList<Map<String, Object>>();
			m_ReplayFileDataMap.put(strCourseID, list);
		}
		return list;
	}

	/**
	 * 请求回放课程列表的第nPage页(从1开始)，第1页会替换整个列表
	 */
	public void requestReplayCourseListInfo(int nPage)
	{
		// Course pages are saved to their own temp file per page, so that concurrent page
		// downloads do not overwrite each other.
		requestReplayList("replayCourseList.action", "&page=" + nPage, "course:" + nPage, "replaycourselist" + nPage + ".ini", null, nPage);
	}

	/**
	 * 请求某个课程的回放文件列表的第nPage页(从1开始)
	 */
	public void requestReplayFileListInfo(String strCourseID, int nPage)
	{
		String strParam = "&page=" + nPage;
		String strFileKey = strCourseID;
		try
		{
			// The encoded id is used both in the query and in the temp file name; if encoding
			// fails, the raw id is used in the query and the file key.
			strFileKey = URLEncoder.encode(strCourseID, "UTF-8");
			strParam += "&courseid=" + strFileKey;
		}
		catch (UnsupportedEncodingException e)
		{
			strParam += "&courseid=" + strCourseID;
		}
		requestReplayList("replayFileList.action", strParam, "file:" + strCourseID + ":" + nPage, "replayfilelist" + strFileKey + "_" + nPage + ".ini", strCourseID, nPage);
	}

	/**
	 * 把回放文件列表中某个文件的参数写成[WRFPlay]，供WrfPlayerCtrlMgr.loadInfoFromProperties读取
	 */
	public void createReplayFileParamMap(String strCourseID, String strFileIndex)
	{
		// Finds the file row whose Index_INI matches and writes its keys as a [WRFPlay] section
		// with result=1. It then replaces m_IniFile with that file, so code that reads m_IniFile
		// afterwards sees this file instead of the course list.
		Map<String, Object> fileMap = null;
		for (Map<String, Object> map : getReplayFileDataList(strCourseID))
		{
			if (strFileIndex != null && strFileIndex.equals(map.get("Index_INI")))
			{
				fileMap = map;
				break;
			}
		}
		if (fileMap == null)
		{
			VPLog.logE("file %s of course %s not found", strFileIndex, strCourseID);
			return;
		}
		String strPath = VPUtils.getVPLocalDir("tmp") + s_TmpReplayParamName;
		try
		{
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(strPath), "GB2312");
			writer.write("[result]\r\nresult=1\r\n[WRFPlay]\r\n");
			for (Map.Entry<String, Object> entry : fileMap.entrySet())
			{
				if (!entry.getKey().equals("Item_Type") && !entry.getKey().equals("Index_INI"))
				{
					writer.write(entry.getKey() + "=" + entry.getValue() + "\r\n");
				}
			}
			writer.close();
			m_IniFile = new IniReader(strPath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 在网络线程里下载回放列表(ini)，在UI线程里更新列表并通知界面
	 */
	private void requestReplayList(final String strAction, final String strParams, final String strRequestKey,
			final String strTmpFileName, final String strCourseID, final int nPage)
	{
		// Replay lists reuse the username/password login, so without it the request is skipped
		// silently.
		if (m_strURL == null || m_strURL.isEmpty() || m_strUserName == null || m_strPassword == null)
		{
			VPLog.logI("not logined, skip %s", strAction);
			return;
		}
		synchronized (m_RequestedReplayPages)
		{
			// Page 1 is always requested again, which allows a refresh, but its key is still
			// recorded.
			if (nPage > 1 && m_RequestedReplayPages.contains(strRequestKey))
			{
				return;
			}
			m_RequestedReplayPages.add(strRequestKey);
		}
		//和课程列表相同的地址、用户名和加密方式，只是换成回放的action
		String strLoginURL = createURL(m_strURL, m_strUserName, m_strPassword, m_nUsingURL);
		int nQueryPos = strLoginURL.indexOf('?');
		final String strURL = strLoginURL.substring(0, strLoginURL.lastIndexOf('/', nQueryPos) + 1) + strAction
				+ strLoginURL.substring(nQueryPos) + strParams;
		Thread T = new Thread()
		{
			@Override
			public void run()
			{
				Integer[] Res = new Integer[1];
				Res[0] = 0;
				String strFile = VPUtils.getVPLocalDir("tmp") + strTmpFileName;
				boolean bRet = VPUtils.downloadURL(strURL, strFile, "GB2312", Res, null);
				String strErr = "";
				final List<Map<String, Object>> newItems = new ArrayList<Map<String, Object>>();
				if (!bRet)
				{
					strErr = "网络连接失败";
				}
				else
				{
					try
					{
						IniReader IniFile = new IniReader(strFile);
						if (!IniFile.getValue("result", "result", "").equals("1"))
						{
							strErr = "获取回放列表失败";
						}
						else if (!IniFile.getValue("error", "message", "").isEmpty())
						{
							strErr = IniFile.getValue("error", "message", "");
						}
						else
						{
							loadReplayItems(IniFile, strCourseID, nPage, newItems);
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
						strErr = "获取回放列表失败";
					}
				}
				// A failed page gives up its key so that a later scroll can request it again.
				if (!strErr.isEmpty())
				{
					synchronized (m_RequestedReplayPages)
					{
						m_RequestedReplayPages.remove(strRequestKey);
					}
				}
				final String strErrFinal = strErr;
				final boolean bNetErr = !bRet;
				// Results are posted to the main Looper so that the shared lists are changed only
				// on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						onReplayListResult(strCourseID, nPage, newItems, strErrFinal, bNetErr);
					}
				});
			}
		};
		T.setName("VPWebLoginMgr.ReplayThread");
		T.start();
	}

	/**
	 * Converts one reply page into row maps. Course lists use "course" sections with an ItemType
	 * key; file lists use "file" sections with an Item_Type key. Each page ends with exactly one
	 * paging row, either LoadNextPage with Next_Page or NoMorePage.
	 */
	private void loadReplayItems(IniReader IniFile, String strCourseID, int nPage, List<Map<String, Object>> items)
	{
		String strItemTypeKey = (strCourseID == null) ? "ItemType" : "Item_Type";
		String strSectionPrefix = (strCourseID == null) ? "course" : "file";
		// Only the first page of a file list starts with a CourseInfoItem row built from [course];
		// that row is added even when [course] is missing.
		if (strCourseID != null && nPage == 1)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(strItemTypeKey, "CourseInfoItem");
			Properties CourseProp = IniFile.getSection("course");
			if (CourseProp != null)
			{
				for (String strKey : CourseProp.stringPropertyNames())
				{
					map.put(strKey, CourseProp.getProperty(strKey));
				}
			}
			items.add(map);
		}
		int nCount = IniFile.getIntValue("list", "count", 0);
		for (int i = 1; i <= nCount; i++)
		{
			Properties Prop = IniFile.getSection(strSectionPrefix + i);
			// Sections listed in the count but not present are skipped, so fewer rows than count
			// can appear.
			if (Prop == null)
			{
				continue;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			for (String strKey : Prop.stringPropertyNames())
			{
				map.put(strKey, Prop.getProperty(strKey));
			}
			map.put(strItemTypeKey, "NormalItem");
			// File rows without an Index_INI get their section number, which
			// createReplayFileParamMap later uses to find the row.
			if (strCourseID != null && !map.containsKey("Index_INI"))
			{
				map.put("Index_INI", String.valueOf(i));
			}
			items.add(map);
		}
		String strNextPage = IniFile.getValue("list", "nextpage", "");
		Map<String, Object> trailer = new HashMap<String, Object>();
		if (!strNextPage.isEmpty() && !strNextPage.equals("0"))
		{
			trailer.put(strItemTypeKey, "LoadNextPage");
			trailer.put("Next_Page", strNextPage);
		}
		else
		{
			trailer.put(strItemTypeKey, "NoMorePage");
		}
		items.add(trailer);
	}

	/**
	 * Runs on the main thread. A successful first page replaces the list; a later page first
	 * removes the previous paging row, then appends. On error the list is left as it was.
	 */
	private void onReplayListResult(String strCourseID, int nPage, List<Map<String, Object>> newItems, String strErr, boolean bNetErr)
	{
		List<Map<String, Object>> list = (strCourseID == null) ? m_ReplayCourseDataList : getReplayFileDataList(strCourseID);
		if (strErr.isEmpty())
		{
			if (nPage <= 1)
			{
				list.clear();
			}
			else if (!list.isEmpty())
			{
				list.remove(list.size() - 1); //去掉原来的"下一页"项
			}
			list.addAll(newItems);
			if (strCourseID == null)
			{
				// Each page ends with one paging row, so more than one row means at least one
				// course or course-info row.
				m_bHaveReplayCourse = list.size() > 1;
				notifyDataSetChangedPost();
			}
		}
		BaseActivity pReceiver = m_ReceiverReplay;
		if (strCourseID != null && pReceiver != null && !pReceiver.isFinishing())
		{
			// Only file lists report to the replay screen; a failed download shows NetworkError,
			// and a server-side error shows NoContent with its message.
			NoClassTipView.TypeEnum type = bNetErr ? NoClassTipView.TypeEnum.NetworkError : NoClassTipView.TypeEnum.NoContent;
			if (pReceiver instanceof ReplayFileListActivityHD)
			{
				if (strErr.isEmpty())
					((ReplayFileListActivityHD) pReceiver).refreshListActivity();
				else
					((ReplayFileListActivityHD) pReceiver).showErrorView(strErr, type);
			}
			else if (pReceiver instanceof ReplayFileListActivity)
			{
				if (strErr.isEmpty())
					((ReplayFileListActivity) pReceiver).refreshListActivity();
				else
					((ReplayFileListActivity) pReceiver).showErrorView(strErr, type);
			}
		}
	}

    /**
     * 设置直接加入的课程ID
     * @param nMeetingID
     */
    public void setMeetingID(int nMeetingID)
    {
    	// Stored without checks; LoadParamsFromIni and the AppParam and direct-join setLoginParam
    	// overloads also overwrite this value.
    	m_MeetingID = nMeetingID;
    }
    
    /**
     * 获取直接加入的课程ID
     */
    public int getMeetingID()
    {
    	return m_MeetingID;
    }
}
