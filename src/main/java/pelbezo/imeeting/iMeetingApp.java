/*
 * Acts as the process-wide hub of the classroom client: one eagerly created instance holds
 * references to the screens now alive, the client work mode, remembered site logins and the
 * meeting timers. Other code reaches it through getInstance() and uses it to show dialogs and
 * toasts, read and write preferences, clean cached files and leave the app. startInital() must run
 * before the timers tick, and the ticks travel from a java.util.Timer thread through a Handler to
 * onTimer(), which fans them out to the managers and the main activity. leaveMeeting() undoes that
 * timer state. loadSiteList() must precede setSiteUserPass() and saveSiteList(), which all share
 * m_SiteMap.
 */
package pelbezo.imeeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.sql.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.BaseActivity;
import pelbezo.common.CrashHandler;
import pelbezo.common.TouchImageViewActivity;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.viewcontroller.DetailedInfoActivity;
import pelbezo.imeeting.viewcontroller.DetailedInfoActivityHD;
import pelbezo.imeeting.viewcontroller.DocOpenFileActivityHD;
import pelbezo.imeeting.viewcontroller.EvaluateActivity;
import pelbezo.imeeting.viewcontroller.EvaluateActivityHD;
import pelbezo.imeeting.viewcontroller.PrivilegeInfoActivityHD;
import pelbezo.imeeting.viewcontroller.RollcallInfoActivityHD;
import pelbezo.imeeting.viewcontroller.StudentManagerActivityHD;
import pelbezo.imeeting.viewcontroller.VoteEditActivity;
import pelbezo.imeeting.viewcontroller.VoteEditActivityHD;
import pelbezo.imeeting.videomode.VideoSurfaceViewCollection;
import pelbezo.weblogin.VPWebLoginMgr;
import pelbezo.wrfplayer.WrfPlayerCtrlMgr;

public class iMeetingApp
{
	/**
	 * Created during class initialisation, so the field initialisers below, including the
	 * alert-with-exit Handler, run on the thread that first loads this class.
	 */
	private static iMeetingApp _instance = new iMeetingApp();

	
	/**
	 * Reason codes passed to kickout() and setKickoutInfo(); only codes 1 and 2 also send the user
	 * back to the login view.
	 */
	public static final int Kickout_Reason_ManagerKick = 1;
	public static final int Kickout_Reason_DuplicateWebID = 2;
	public static final int Kickout_Reason_ConnFail = 3;
	public static final int Kickout_Reason_TimeExpired = 4;
	public static final int Kickout_Reason_ManagerStopMeeting = 5;
	public static final int Kickout_Reason_AnotherManager = 6;
	
	
	/**
	 * Used as the owner of dialogs and toasts; when it is null, dialogBox() and showAppTips()
	 * silently do nothing.
	 */
	public BaseActivity m_pActiveActivity = null; // 当前应用所处的状态
	/**
	 * Target of endAllDialogs() and forceExit(), which act on this one screen only.
	 */
	public BaseActivity m_pCurrentActivity = null;
	public BaseActivity m_pClassListActivity = null;
	/**
	 * Must implement IMainActivity, because several methods cast it to that interface without
	 * checking.
	 */
	public BaseActivity m_pMainActivity = null;
	public BaseActivity m_pDetailedInfoActivity = null;

	public BaseActivity m_pVoteEditActivity = null;
	public BaseActivity m_pEvaluateActivity = null;
	public BaseActivity m_pAnnouncementActivityHD = null;
	public BaseActivity m_pPrivilegeInfoActivityHD = null;
	public BaseActivity m_pRollcallInfoActivityHD = null;
	public BaseActivity m_pDocOpenFileActivityHD = null;
	public BaseActivity m_pUserStatusInfoActivityHD = null;
	public BaseActivity m_pReplayFileListActivity = null;
	public BaseActivity m_pUserInfoActivity = null;
	public BaseActivity m_pUserListActivity = null;
	public BaseActivity m_pLoginActivity = null;			// 老的登录界面（meetinglistlogin）
	public BaseActivity m_pMeetingListActivity = null;
	
	protected boolean m_bInMeeting = false;
	protected boolean m_bIsSideBarShow = false;	
	
	/**
	 * Filled by setKickoutInfo(); it stays at its last value until another reason overwrites it.
	 */
	public String m_strLastExitReason = "";
	public boolean m_bReturnToLoginView = false;
	public boolean m_bLaunchViewShow = true;
	private ENUM_CLIENT_WORK_MODE m_clientWorkMode = ENUM_CLIENT_WORK_MODE.CWM_IMEETING;
	
	private Toast m_pLastToast = null; 
	private Timer m_timer = null;
	private TimerTask	m_task1Sec = null;
	private TimerTask	m_task100ms = null;
	private TimerTask	m_task500ms = null;
	/**
	 * Volatile because the timer thread reads it in sendTimerMessage() while the UI thread
	 * replaces or clears it.
	 */
	private volatile Handler m_Timerhandler = null;

	/**
	 * Stays null until loadVersionInfo() succeeds.
	 */
	public PackageInfo	m_PackageInfoData;

	/**
	 * Null until loadSiteList() runs; maps site URL to its remembered user names and passwords.
	 */
	public Map<String, SiteInfo> m_SiteMap;


	private iMeetingApp()
	{
	}

	public static iMeetingApp getInstance()
	{
		return _instance;
	}
	
	/**
	 * Reads the field through the singleton, which is the same object as this.
	 */
	public IMainActivity getIMainActivity()
	{
		if (iMeetingApp.getInstance().m_pMainActivity != null)
		{
			return (IMainActivity)iMeetingApp.getInstance().m_pMainActivity;
		}
		else
		{
			return null;
		}
	}
	
	public Activity getMainActivity()
	{
		if (iMeetingApp.getInstance().m_pMainActivity != null)
		{
			return (Activity)iMeetingApp.getInstance().m_pMainActivity;
		}
		else
		{
			return null;
		}
	}

	/**
	 * If the package lookup fails, the stack trace is printed and any previously loaded info is
	 * kept.
	 */
	public void loadVersionInfo(Context context)
	{
		PackageManager manager = context.getPackageManager();
		try
		{
			String strPackageName = context.getPackageName();
			m_PackageInfoData = manager.getPackageInfo(strPackageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();	
		}
	}

	/**
	 * Changes the in-memory map only; saveSiteList() must be called to persist it. Nothing happens
	 * before loadSiteList() has created the map. An existing user keeps its entry and gets the new
	 * password; an unknown site or user is created.
	 */
	public void setSiteUserPass(String Site,String UserName,String Password)
	{
		if(m_SiteMap != null)
		{
			SiteInfo SiteFound = m_SiteMap.get(Site);
			if(SiteFound == null)
			{
				SiteFound = new SiteInfo(Site);
				m_SiteMap.put(Site, SiteFound);				
			}			
			if(SiteFound.m_UserNamePasswordMap.containsKey(UserName))
			{
				SiteFound.m_UserNamePasswordMap.get(UserName).m_Password = Password;
			}
			else
			{
				SiteFound.m_UserNamePasswordMap.put(UserName, SiteFound.new UserInfo());
				SiteFound.m_UserNamePasswordMap.get(UserName).m_UserName =  UserName;
				SiteFound.m_UserNamePasswordMap.get(UserName).m_Password =  Password;
			}
		}
	}
	/**
	 * Rebuilds m_SiteMap from storage: the "SiteInfo" preferences file lists site URLs as keys,
	 * and each site has its own preferences file mapping user name to password.
	 */
	public void loadSiteList(Context context)
	{
		m_SiteMap = new LinkedHashMap<String, SiteInfo>();
		SharedPreferences SiteList = context.getSharedPreferences("SiteInfo", context.MODE_PRIVATE);
		Map<String, ?> AllSiteInfo = SiteList.getAll();
	
		for (String strURL : AllSiteInfo.keySet())
		{
			// Keys from getAll() are unique, so this lookup finds nothing on a fresh map and each
			// site is created once.
			SiteInfo SiteFound = m_SiteMap.get(strURL);
			if(SiteFound == null)
			{
				SiteFound = new SiteInfo(strURL);
				m_SiteMap.put(strURL,SiteFound);				
			}

			String strURLConverted = strURL;
			strURLConverted = strURLConverted.replace("/", "_").replace(":", "_").replace("*", "_").replace("\\", "_").replace("?", "_").replace("<", "_").replace(">", "_").replace("|", "_").replace("\"", "_");
			SharedPreferences Site = context.getSharedPreferences(strURLConverted, context.MODE_PRIVATE);	
					
			Map<String, ?> AllUserInfo = Site.getAll();
			for (String strUserName : AllUserInfo.keySet())
			{
				SiteInfo.UserInfo UI = SiteFound.new UserInfo();
				UI.m_UserName = strUserName;
				// The cast relies on saveSiteList() having stored every value as a String.
				UI.m_Password = (String)AllUserInfo.get(strUserName);
				SiteFound.m_UserNamePasswordMap.put(strUserName,UI);
			}
		}		
	}
	/**
	 * Requires m_SiteMap to be loaded first. The site index is cleared and rewritten in full, and
	 * each listed site's own file is cleared and rewritten too. A site dropped from the map loses
	 * only its index entry; its own file is left as it was.
	 */
	public void saveSiteList(Context context)
	{
		SharedPreferences SiteList = context.getSharedPreferences("SiteInfo", context.MODE_PRIVATE);
		SharedPreferences.Editor SiteListEditor = SiteList.edit();	
		SiteListEditor.clear();
	
		for (SiteInfo SI : m_SiteMap.values())
		{
			String strURL = SI.m_SiteURL;
			SiteListEditor.putString(strURL, strURL);
			
			String strURLConverted = strURL;
			strURLConverted = strURLConverted.replace("/", "_").replace(":", "_").replace("*", "_").replace("\\", "_").replace("?", "_").replace("<", "_").replace(">", "_").replace("|", "_").replace("\"", "_");
			SharedPreferences Site = context.getSharedPreferences(strURLConverted, context.MODE_PRIVATE);
			SharedPreferences.Editor UserInfoEditor = Site.edit();
			UserInfoEditor.clear();
			
			for (SiteInfo.UserInfo UI :  SI.m_UserNamePasswordMap.values())
			{
				UserInfoEditor.putString(UI.m_UserName, UI.m_Password);
			}
			// commit() writes synchronously, so each site's users are stored before the index that
			// names the site.
			UserInfoEditor.commit();
		}
		SiteListEditor.commit();
	}
	
	/**
	 * Builds a non-cancelable alert on the active activity, so the user can close it only with a
	 * button. A button appears only when both its text and listener are given. Each listener runs
	 * before the dialog is dismissed. With no active activity, nothing is shown and no listener
	 * ever runs.
	 */
	public void dialogBox(String strText,String strTitle,
		String PositiveText,final DialogInterface.OnClickListener PositiveListener,
		String NegativeText, final DialogInterface.OnClickListener NegativeListener,
		String NeutralText, final DialogInterface.OnClickListener NeutralListener)
	{
		if(iMeetingApp.getInstance().m_pActiveActivity != null)
		{
			VPLog.logI("strText=%s", strText);
			AlertDialog.Builder builder = new AlertDialog.Builder(iMeetingApp.getInstance().m_pActiveActivity);
			builder.setTitle(strTitle);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage(strText);
			builder.setCancelable(false);

			if (PositiveText != null && PositiveListener != null)
			{
				builder.setPositiveButton(PositiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PositiveListener.onClick(dialog, which);
						dialog.dismiss();
					}
				});
			}

			if (NegativeText != null && NegativeListener != null)
			{
				builder.setNegativeButton(NegativeText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NegativeListener.onClick(dialog, which);
						dialog.dismiss();
					}
				});
			}

			if (NeutralText != null && NeutralListener != null)
			{
				builder.setNeutralButton(NeutralText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NeutralListener.onClick(dialog, which);
						dialog.dismiss();
					}
				});
			}
			VPLog.logI(" show");
			builder.show();
		}
	}

	/**
	 * Single-button form. The empty listener is needed because the full form omits any button
	 * whose listener is null.
	 */
	public void dialogBox(String strText,String strTitle)
	{
		if(iMeetingApp.getInstance().m_pActiveActivity != null)
		{
			this.dialogBox(strText,strTitle,"确定",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{					
					}
				},
				null,null,null,null
			);
		}
	}
	public void dialogBox(String strText)
	{
		this.dialogBox(strText,"提示");
	}

	/**
	 * Acts only when the app was launched by another app. Outside the Wxb edition it just ends the
	 * process. In the Wxb edition it opens the finish scheme URI and then ends the process. If
	 * that scheme is empty or nothing can handle it, the method returns without ending anything.
	 */
	public void goto3rdApp(Activity caller)
	{
		if(VPWebLoginMgr.getInstance().m_b3rdAppCall)
		{
			iMeetingApp.getInstance().tryDismissCrashHandler();

			if(VPUtils.isWxbAppEdition() == false)
			{
				iMeetingApp.getInstance().forceEndProcess();
			}
			else
			{
				boolean isIntentSafe = false;
				String strFinishScheme = VPWebLoginMgr.getInstance().get3rdFinishScheme();
				if(strFinishScheme != null && !strFinishScheme.isEmpty())
				{
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(strFinishScheme));
					PackageManager packageManager = caller.getPackageManager();
					// Checking for a resolving activity first avoids the exception startActivity
					// would throw for an unhandled URI.
					List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
					isIntentSafe = activities.size() > 0;
					if (isIntentSafe)
					{
						caller.startActivity(intent);
						caller.overridePendingTransition(R.anim.vp_fade_out, R.anim.vp_fade_in);
						iMeetingApp.getInstance().forceEndProcess();
					}
				}
			}
		}
	}	
	
	/**
	 * Finishes every activity. The Wxb edition then kills its own process; other editions keep
	 * running and only dismiss the crash handler.
	 */
	public void forceEndProcess()
	{	
		BaseActivity.finishAll(null);		
		if(VPUtils.isWxbAppEdition())
		{
			VPLog.logI(" isWxbAppEdition so killProcess");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		iMeetingApp.getInstance().tryDismissCrashHandler();
	}

	public void tryDismissCrashHandler()
	{
		if(VPUtils.isWxbAppEdition() == false)
		{
			VPLog.logI(" !isWxbAppEdition so dismissCrashHandler");
			CrashHandler.getInstance().dismissCrashHandler();
		}
	}
	
	
	public void titleBarShowHide(boolean bNeedShow)
	{
		if (iMeetingApp.getInstance().getMainActivity() != null)
		{
			VPUtils.titleBarShowHide(iMeetingApp.getInstance().getMainActivity(), bNeedShow);
		}
	}
	
	/**
	 * Sends the user to the home screen before tearing down. A failure to start it is logged and
	 * swallowed, so forceEndProcess() still runs.
	 */
	protected void forceExit(Activity Ac)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try
		{
			Ac.startActivity(intent);
		}
		catch(RuntimeException e)
		{
			VPLog.logW("ForceExit() RuntimeException %s", e.toString());
		}
		forceEndProcess();
	}

	/**
	 * The AV engine is reset even when there is no current activity; in that case nothing else
	 * happens.
	 */
	public void forceExit()
	{
		MeetingMgr.getInstance().m_avEngine.Reset();
		if(m_pCurrentActivity != null)
		{
			forceExit(m_pCurrentActivity);
		}
	}
	
	/**
	 * Closes the current screen only if it is one of the fourteen in-meeting pop-up types listed;
	 * any other screen stays open. The list matches the one in isAppActive().
	 */
	public void endAllDialogs()
	{
		if(iMeetingApp.getInstance().m_pCurrentActivity != null)
		{
			if (iMeetingApp.getInstance().m_pCurrentActivity instanceof DetailedInfoActivityHD || 
					iMeetingApp.getInstance().m_pCurrentActivity instanceof DetailedInfoActivity ||
					iMeetingApp.getInstance().m_pCurrentActivity instanceof TouchImageViewActivity ||
					iMeetingApp.getInstance().m_pCurrentActivity instanceof ChatUploadImageActivity ||
					iMeetingApp.getInstance().m_pCurrentActivity instanceof VoteEditActivityHD ||
					iMeetingApp.getInstance().m_pCurrentActivity instanceof VoteEditActivity ||
					iMeetingApp.getInstance().m_pCurrentActivity instanceof EvaluateActivity ||
					iMeetingApp.getInstance().m_pCurrentActivity instanceof EvaluateActivityHD ||
					iMeetingApp.getInstance().m_pCurrentActivity instanceof RollcallInfoActivityHD ||
					iMeetingApp.getInstance().m_pCurrentActivity instanceof DocOpenFileActivityHD ||
					iMeetingApp.getInstance().m_pCurrentActivity instanceof AnnouncementActivityHD ||
					iMeetingApp.getInstance().m_pCurrentActivity instanceof QExamActivityTheacherHD ||
					iMeetingApp.getInstance().m_pCurrentActivity instanceof PrivilegeInfoActivityHD ||		
					iMeetingApp.getInstance().m_pCurrentActivity instanceof StudentManagerActivityHD)
			
			{
				iMeetingApp.getInstance().m_pCurrentActivity.finish();
			}
		}
	}

	/**
	 * True when the foreground activity is the main activity or one of the same fourteen
	 * in-meeting screens that endAllDialogs() closes. A new screen of that kind should be added to
	 * both lists.
	 */
	public boolean isAppActive()
	{
		if (iMeetingApp.getInstance().m_pActiveActivity != null && 
				(iMeetingApp.getInstance().m_pMainActivity == iMeetingApp.getInstance().m_pActiveActivity ||
				iMeetingApp.getInstance().m_pActiveActivity instanceof DetailedInfoActivityHD ||
				iMeetingApp.getInstance().m_pActiveActivity instanceof DetailedInfoActivity ||
				iMeetingApp.getInstance().m_pActiveActivity instanceof TouchImageViewActivity ||
				iMeetingApp.getInstance().m_pActiveActivity instanceof ChatUploadImageActivity ||
				iMeetingApp.getInstance().m_pActiveActivity instanceof VoteEditActivityHD ||								
				iMeetingApp.getInstance().m_pActiveActivity instanceof VoteEditActivity ||
				iMeetingApp.getInstance().m_pActiveActivity instanceof EvaluateActivity ||	
				iMeetingApp.getInstance().m_pActiveActivity instanceof EvaluateActivityHD ||									
				iMeetingApp.getInstance().m_pActiveActivity instanceof AnnouncementActivityHD ||
				iMeetingApp.getInstance().m_pActiveActivity instanceof RollcallInfoActivityHD ||
				iMeetingApp.getInstance().m_pActiveActivity instanceof QExamActivityTheacherHD ||
				iMeetingApp.getInstance().m_pActiveActivity instanceof DocOpenFileActivityHD ||
				iMeetingApp.getInstance().m_pActiveActivity instanceof StudentManagerActivityHD ||
				iMeetingApp.getInstance().m_pActiveActivity instanceof PrivilegeInfoActivityHD))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Deletes files in the named local folder whose last change is at least hoursBefore hours old,
	 * and returns how many deletions succeeded. A null name or a missing folder returns 0, and a
	 * hoursBefore of 0 removes every file. The hour count is multiplied in int milliseconds, so it
	 * must stay below 597 hours; 48 gives 172,800,000 ms.
	 */
	public int cleanTmpFiles(String strDir, int hoursBefore)
	{
		int nDeleteCount=0;
		if(strDir == null)
		{
			return nDeleteCount;
		}
		try
		{
			File file = new File(VPUtils.getVPLocalDir(strDir));
			File[] fileList = file.listFiles();
			if(fileList == null)
				return nDeleteCount;
			int len = fileList.length;

			// The mode is re-checked on every pass, so the scan stops as soon as the client
			// switches to replay playback.
			for (int i=0; i < len && isWrfPlayerMode() == false; i++)
			{
				String Name = fileList[i].getName();
				// Assumes a four-character extension, for example "abc.jpg" yields "abc", which is
				// the id checked against background images still in use.
				String FileName1 = Name.substring(0, Name.length() - 4);
				String FileName2 = Name.substring(Name.length() - 4, Name.length() );//字符串尾部
				
				Date date = new Date(fileList[i].lastModified());		
				long filetime = date.getTime();
				long curtime = System.currentTimeMillis();
				if (curtime -filetime >= hoursBefore*60*60*1000)				
				{
					// Background images that the meeting is still showing are skipped even when
					// they are old.
					if(strDir.equals("bkimg") && MeetingMgr.getInstance().getNetObjClient().isBKImgInUse(FileName1))
					{
						continue;
					}
					// delete() fails on non-empty directories and on missing permission; such
					// failures are not counted.
					boolean bDelFileOK = fileList[i].delete();
					if(bDelFileOK )
					{
						nDeleteCount++;										
					}
				}
			}
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		return nDeleteCount;
	}	

	/**
	 * Runs synchronously on the caller's thread. Five cache folders lose files older than 48
	 * hours, and WPLocalCache is emptied completely.
	 */
	public int cleanAllTmpFiles()
	{
		String[] strFolders = { "bkimg", "Image", "VoiceMsg", "WrfImg", "WrfVmg"};
		int nDeleteCount = 0;
		for(String strFolder : strFolders)
		{
			nDeleteCount += iMeetingApp.getInstance().cleanTmpFiles(strFolder, 48);
		}
		nDeleteCount += iMeetingApp.getInstance().cleanTmpFiles("WPLocalCache", 0);
		if(nDeleteCount != 0)
		{
			VPLog.logI("delete temp file %d", nDeleteCount);
		}
		return nDeleteCount;
	}
	/**
	 * Posts to the calling thread's Looper, which must exist, and from there starts a worker
	 * thread so the disk work leaves the UI thread. Unlike cleanAllTmpFiles(), WPLocalCache here
	 * keeps files younger than 48 hours.
	 */
	public void cleanWrfFile()
	{
		new Handler().post(new Runnable() {
			@Override
			public void run()
			{
				new Thread(new Runnable() {
					@Override
					public void run() {
						VPLog.logI("Start");
						String[] strFolders = { "WPLocalCache", "WrfImg", "WrfVmg"};
						int nDeleteCount = 0;
						for(String strFolder : strFolders)
						{
							nDeleteCount += iMeetingApp.getInstance().cleanTmpFiles(strFolder, 48);
						}
						if(nDeleteCount != 0)
						{
							VPLog.logI("delete wrf file %d", nDeleteCount);
						}
						VPLog.logI("Done");
					}
				}).start();

			}
		});
	}

	/**
	 * Cancels the previous toast first, so at most one tip is on screen and a rapid sequence shows
	 * only the latest.
	 */
	public void showAppTips(String strText)
	{
		if(iMeetingApp.getInstance().m_pActiveActivity != null)
		{
			if (m_pLastToast != null)
			{
				m_pLastToast.cancel();
				m_pLastToast = null;
			}
			m_pLastToast = Toast.makeText(iMeetingApp.getInstance().m_pActiveActivity, strText, Toast.LENGTH_LONG);
			m_pLastToast.show();
		}
	}

	public void showAppTips(String strText, BaseActivity pActivity)
	{
		if(pActivity != null)
		{
			if (m_pLastToast != null)
			{
				m_pLastToast.cancel();
				m_pLastToast = null;
			}
			m_pLastToast = Toast.makeText(pActivity, strText, Toast.LENGTH_LONG);
			m_pLastToast.show();
		}
	}

	/**
	 * The new Handler is bound to the calling thread's Looper, so onTimer() runs on that thread.
	 * The old handler's pending ticks are dropped first. The Timer and each task are created only
	 * if absent, so a second call without leaveMeeting() keeps the running schedule and only
	 * redirects it to the new handler. The message code equals the period in ms: 100, 500 and
	 * 1000.
	 */
	public void startInital()
	{
		VPLog.log("startInital");
		if(m_Timerhandler != null)
		{
			m_Timerhandler.removeMessages(100);
			m_Timerhandler.removeMessages(500);
			m_Timerhandler.removeMessages(1000);
			m_Timerhandler = null;
		}		
		m_Timerhandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				onTimer(msg.what);
			}
		};
		if (m_timer == null)
		{
			m_timer = new Timer();	
		}
		if(m_task1Sec == null)
		{		
			m_task1Sec = new TimerTask(){
				public void run(){
					sendTimerMessage(1000);
				}			
			};
			m_timer.schedule(m_task1Sec, 1000, 1000);
		}
		if(m_task100ms == null)
		{		
			m_task100ms = new TimerTask(){
				public void run(){
					sendTimerMessage(100);
				}			
			};
			m_timer.schedule(m_task100ms, 100, 100);
		}
		if(m_task500ms == null)
		{		
			m_task500ms = new TimerTask(){
				public void run(){
					sendTimerMessage(500);
				}			
			};
			m_timer.schedule(m_task500ms, 500, 500);
		}
	}
	// Runs on the timer thread: the handler is read once, since leaveMeeting may clear it meanwhile.
	private void sendTimerMessage(int what)
	{
		Handler handler = m_Timerhandler;
		if (handler != null)
		{
			handler.sendEmptyMessage(what);
		}
	}

	/**
	 * Cancelling each task and the Timer stops new ticks, and clearing the handler makes
	 * sendTimerMessage() drop any tick still in flight. The task fields are set to null so
	 * onTimer() ignores stray messages and startInital() can schedule afresh.
	 */
	public void leaveMeeting()
	{
		VPLog.log("leaveMeeting");
		if(m_task1Sec != null)
		{
			m_task1Sec.cancel();
			m_task1Sec = null;
		}
		if(m_task100ms != null)
		{
			m_task100ms.cancel();
			m_task100ms = null;
		}
		if(m_task500ms != null)
		{
			m_task500ms.cancel();
			m_task500ms = null;
		}
		if(m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
		if(m_Timerhandler != null)
		{
			m_Timerhandler.removeMessages(100);
			m_Timerhandler.removeMessages(500);
			m_Timerhandler.removeMessages(1000);
			m_Timerhandler = null;
		}
		m_bIsSideBarShow = false;
		VPLog.log("Done");
	}
	/**
	 * The 1000 code goes to MeetingMgr, and also to ScreenMonitorMgr in iMeeting mode. The 100
	 * code goes to AudioMgr in iMeeting mode only. Every code, 500 included, is forwarded to the
	 * main activity. In one second it therefore gets about ten 100 ticks, two 500 ticks and one
	 * 1000 tick.
	 */
	protected void onTimer(int timerID)
	{
		if(timerID == 1000)
		{
			// Guards against a tick queued before leaveMeeting() cleared the task.
			if(m_task1Sec != null)
			{
				MeetingMgr.getInstance().onTimer(timerID);
				if(iMeetingApp.getInstance().isIMeetingMode())
				{
					ScreenMonitorMgr.getInstance().onTimer(timerID);
				}
			}
		}
		if(timerID == 100)
		{
			if(m_task100ms != null && iMeetingApp.getInstance().isIMeetingMode())
			{
				AudioMgr.getInstance().onTimer(timerID);
			}
		}
		if (iMeetingApp.getInstance().m_pMainActivity != null)
		{
			((IMainActivity)iMeetingApp.getInstance().m_pMainActivity).onTimer(timerID);
		}
	}
	public void setIsInMeeting(boolean bIsInMeeting)
	{
		m_bInMeeting = bIsInMeeting;
	}
	public boolean getIsInMeeting()
	{
		return m_bInMeeting;
	}
	
	public void setSideBarShow(boolean bIsSideBarShow)
	{
		m_bIsSideBarShow = bIsSideBarShow;
	}
	public boolean isSideBarShow()
	{
		return m_bIsSideBarShow;
	}
	
	public void setClientWorkMode(ENUM_CLIENT_WORK_MODE workMode)
	{
		m_clientWorkMode = workMode;
	}
	public ENUM_CLIENT_WORK_MODE getClientWorkMode()
	{
		return m_clientWorkMode;
	}
	public boolean isAssistantMode()
	{
		return getClientWorkMode() == ENUM_CLIENT_WORK_MODE.CWM_ASSISTANT;
	}
	
	public boolean isWrfPlayerMode()
	{
		return getClientWorkMode() == ENUM_CLIENT_WORK_MODE.CWM_WREPLAYER;
	}
	public boolean isIMeetingMode()
	{
		return getClientWorkMode() == ENUM_CLIENT_WORK_MODE.CWM_IMEETING;
	}
	/**
	 * Teacher means presenter in iMeeting mode; the pad and phone variants differ only in the
	 * device check, so at most one of them is true.
	 */
	public boolean isTeacherPadMode()
	{
		return VPUtils.isPadDevice() && iMeetingApp.getInstance().isIMeetingMode() && UserMgr.getInstance().isPresenter();		
	}
	public boolean isTeacherPhoneMode()
	{
		return !VPUtils.isPadDevice() && iMeetingApp.getInstance().isIMeetingMode() && UserMgr.getInstance().isPresenter();
	}
	public void alertWarning(final String stringData)
	{
		if(m_pMainActivity != null)
		{
			((IMainActivity)m_pMainActivity).alertWarning(stringData);
		}
	}		
		
	//SharedPreference is not suitable for big data storage. It will be better if you only use it to store simple values like booleans, strings, integers etc
	public void setpre(String key,boolean value)
	{
		if (m_pMainActivity != null)
		{
			SharedPreferences settings = m_pMainActivity.getPreferences(0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}
	public void setpre(String key,String value)
	{
		if (m_pMainActivity != null)
		{
			SharedPreferences settings = m_pMainActivity.getPreferences(0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	public void setpre(String key,int value)
	{
		if (m_pMainActivity != null)
		{
			SharedPreferences settings = m_pMainActivity.getPreferences(0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}
	/**
	 * Without a main activity the getters return their defaults: false, null, or the given defval.
	 */
	public boolean getpreboolean(String key)
	{
		boolean result = false;
		if (m_pMainActivity != null)
		{
			SharedPreferences setting = m_pMainActivity.getPreferences(0);
			result = setting.getBoolean(key, false);
		}
		return result;
	}
	public String getprestring(String key)
	{
		String result = null;
		if (m_pMainActivity != null)
		{
			SharedPreferences setting = m_pMainActivity.getPreferences(0);
			result = setting.getString(key, null);
		}
		return result;
	}
	public int getpreint(String key,int defval)
	{
		int result = defval;
		if (m_pMainActivity != null)
		{
			SharedPreferences setting = m_pMainActivity.getPreferences(0);
			result = setting.getInt(key, defval);
		}
		return result;
	}
	/**
	 * Returns an empty string rather than failing when no main activity exists.
	 */
	public String getString(int resId)
	{
		if (m_pMainActivity == null)
			return "";

		return m_pMainActivity.getString(resId);
	}

	/**
	 * The view must be non-null; its own context supplies the input method service.
	 */
	public void showSoftInput(View view)
	{
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}
	/**
	 * peekDecorView() returns null before the window has a decor view, in which case there is
	 * nothing to hide.
	 */
	public void hideSoftInput(Activity act)
	{
		if(act != null)
		{
			View view = act.getWindow().peekDecorView();
			if (view != null)
			{
				InputMethodManager inputmanger = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}		
	}

	/**
	 * Closes the system keyboard on the main activity and then lets the main activity close its
	 * own input panels.
	 */
	public void hideAllInputs()
	{
		hideSoftInput();
		if (iMeetingApp.getInstance().getIMainActivity() != null)
		{
			iMeetingApp.getInstance().getIMainActivity().hideAllInputs();
		}
	}
	public void hideSoftInput()
	{
		Activity act = iMeetingApp.getInstance().getMainActivity();
		if(act != null)
		{
			View view = act.getWindow().peekDecorView();
			if (view != null)
			{
				InputMethodManager inputmanger = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}
	public void hideSoftInputSystem()
	{
		hideSoftInput();
	}
	public boolean isFullScreenMode()
	{
		return getIMainActivity() != null && getIMainActivity().isFullScreenMode();
	}
	public VideoSurfaceViewCollection getVideoSurfaceViewCollection()
	{
		return VideoMgr.getInstance().getVideoSurfaceViewCollection();
	}
	/**
	 * Pixels per dp, truncated to int: a density of 1.5 gives 1, and 3.0 gives 3. Returns 0 with
	 * no main activity.
	 */
	public int getDPX()
	{
		Activity act = iMeetingApp.getInstance().getMainActivity();
		if(act == null) return 0;
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, act.getResources().getDisplayMetrics());
	}

	/**
	 * Width, height and size helpers all read the dimension from the first activity's resources
	 * and change layout only on pad devices. The child id must exist inside pView.
	 */
	public void adjustViewWidthOnPad(View pView,int id,int dimen_id)
	{
		Activity act = BaseActivity.s_pFirstActivity;
		if(act == null) return ;
		View pView1 = pView.findViewById(id);
		ViewGroup.LayoutParams viewLayoutParams;
		viewLayoutParams = pView1.getLayoutParams();
		if (VPUtils.isPadDevice())
		{
			viewLayoutParams.width = (int)(act.getResources().getDimension(dimen_id));
			pView1.setLayoutParams(viewLayoutParams);
		}
	}

	public void adjustViewHeightOnPad(View pView,int id,int dimen_id)
	{
		Activity act = BaseActivity.s_pFirstActivity;
		if(act == null) return ;
		View pView1 = pView.findViewById(id);
		ViewGroup.LayoutParams viewLayoutParams;
		viewLayoutParams = pView1.getLayoutParams();
		if (VPUtils.isPadDevice())
		{
			viewLayoutParams.height = (int)(act.getResources().getDimension(dimen_id));
			pView1.setLayoutParams(viewLayoutParams);
		}
	}
	
	public void adjustViewSizeOnPad(View pView,int id,int dimen_id)
	{
		Activity act = BaseActivity.s_pFirstActivity;
		if(act == null) return ;
		View pView1 = pView.findViewById(id);
		ViewGroup.LayoutParams viewLayoutParams;
		viewLayoutParams = pView1.getLayoutParams();
		if (VPUtils.isPadDevice())
		{
			viewLayoutParams.width = (int)(iMeetingApp.getInstance().getDimension(dimen_id));
			viewLayoutParams.height = (int)(iMeetingApp.getInstance().getDimension(dimen_id));
			pView1.setLayoutParams(viewLayoutParams);
		}
	}

	/**
	 * Returns pixels, or 0 before any activity exists.
	 */
	public float getDimension(int id)
	{
		Activity act = BaseActivity.s_pFirstActivity;
		return act == null ? 0 : act.getResources().getDimension(id);
	}
	
	//获取值应该使用dp为单位的值
	public float getDimensionDP(int id)
	{
		float dimensionPX = getDimension(id);
		return VPUtils.px2dip(dimensionPX);
	}
	public int getColor(int id)
	{
		Activity act = BaseActivity.s_pFirstActivity;
		return act == null ? 0 : act.getResources().getColor(id);
	}
	public Drawable getDrawable(int id)
	{
		Activity act = BaseActivity.s_pFirstActivity;
		return act == null ? null : act.getResources().getDrawable(id);
	}
	/**
	 * Runs one second after the call on the calling thread's Looper. The second entry of
	 * getSDCardMemory() is divided by VPUtils.MBYTES, and anything under 500 raises a warning
	 * dialog; for example, 300 gives an alert and 800 does not.
	 */
	public void checkAvailableDiskSize()
	{
		//判断剩余空间
		Handler handler1 = new Handler();
		handler1.postDelayed(new Runnable()
		{
			public void run()
			{
				long MinimumMemory = 500; //min memory 500M
				long[] sdCardInfo = VPUtils.getSDCardMemory();
				long availMemory = sdCardInfo[1] / VPUtils.MBYTES;

				boolean bNeedAlert = availMemory < MinimumMemory ? true : false;
				if (!bNeedAlert)
					return;

				iMeetingApp.getInstance().dialogBox("可用存储空间不足，可能会导致课件无法显示等问题，请及时清理！");
			}
		}, 1 * 1000);

	}

	BaseActivity m_bAlertWithExitCaller = null;
	boolean m_bAlertWithExit = false;
	/**
	 * Created with the class, so it posts to the Looper of the thread that first loads
	 * iMeetingApp.
	 */
	Handler m_pAlertWithExitHandler = new Handler();
	/**
	 * Timeout path of alertWithExit(): after 20 seconds without a button press, it ends the
	 * meeting and replay and returns to the calling app. The flag makes sure only one of this path
	 * and the button path runs the exit.
	 */
	Runnable m_pAlertWithExitRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (m_bAlertWithExit)
			{
				m_bAlertWithExit = false;

				MeetingMgr.getInstance().doExit();
				WrfPlayerCtrlMgr.getInstance().doExit();
				iMeetingApp.getInstance().goto3rdApp(m_bAlertWithExitCaller);
				if (m_bAlertWithExitCaller != null)
				{
					m_bAlertWithExitCaller.finish();
				}
			}
		}
	};
	/**
	 * For calls launched by another app, a 20-second fallback exit is armed; any earlier pending
	 * one is removed so only one stays queued. Otherwise the dialog is informational, and its
	 * button only closes it.
	 */
	public void alertWithExit(String strText, final BaseActivity pCaller) {
		if (VPWebLoginMgr.getInstance().m_b3rdAppCall) {
			m_bAlertWithExit = true;
			m_bAlertWithExitCaller = pCaller;
			m_pAlertWithExitHandler.removeCallbacks(m_pAlertWithExitRunnable);
			m_pAlertWithExitHandler.postDelayed(m_pAlertWithExitRunnable, 20 * 1000);
		}
		this.dialogBox(strText, "提示", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (VPWebLoginMgr.getInstance().m_b3rdAppCall) {
							// Pressing the button cancels the timeout and, if the exit has not run
							// yet, performs it right away with the same steps.
							m_pAlertWithExitHandler.removeCallbacks(m_pAlertWithExitRunnable);
							if (m_bAlertWithExit) {
								m_bAlertWithExit = false;

								MeetingMgr.getInstance().doExit();
								WrfPlayerCtrlMgr.getInstance().doExit();

								iMeetingApp.getInstance().goto3rdApp(pCaller);
								if (pCaller != null) {
									pCaller.finish();
								}
							}
						}
					}
				},
				null, null,
				null, null
		);
	}
	public void kickout(int nReason)
	{
		if (iMeetingApp.getInstance().getIMainActivity() != null)
		{
			iMeetingApp.getInstance().getIMainActivity().kickout(nReason);
		}
	}
	/**
	 * Reasons 1 and 2 set m_bReturnToLoginView; other reasons leave it as it was, and an unknown
	 * code changes nothing.
	 */
	public void setKickoutInfo(int nReason)
	{
		if (nReason == iMeetingApp.Kickout_Reason_ManagerKick)
		{
			m_strLastExitReason = "抱歉，管理员请你离开！";
			m_bReturnToLoginView = true;
		}
		else if (nReason == iMeetingApp.Kickout_Reason_DuplicateWebID)
		{
			m_strLastExitReason = "您的账号在另一处登录，当前客户端被强制下线";
			m_bReturnToLoginView = true;
		}
		else if (nReason == iMeetingApp.Kickout_Reason_ConnFail)
		{
			m_strLastExitReason = "抱歉，服务器通信失败，客户端将退出！";
		}
		else if (nReason == iMeetingApp.Kickout_Reason_TimeExpired)
		{
			m_strLastExitReason = "课堂时间到，客户端将退出！";
		}
		else if (nReason == iMeetingApp.Kickout_Reason_ManagerStopMeeting)
		{
			m_strLastExitReason = "主讲已经结束了课堂，客户端将退出！";
		}
		else if (nReason == iMeetingApp.Kickout_Reason_AnotherManager)
		{
			m_strLastExitReason = "新的主讲已在其他设备登录，您已被退出课堂！";
		}
	}

	/**
	 * Uses fixed id 1, so each call replaces the previous notification. Tapping it reopens the
	 * main activity's class and removes the notification. The meeting subject is the title.
	 */
	public void showNotifyBar(String stringNotifyText)
	{		
		if (iMeetingApp.getInstance().getMainActivity() != null)
		{
			NotificationManager manager = (NotificationManager) iMeetingApp.getInstance().getMainActivity().getSystemService(Activity.NOTIFICATION_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getActivity(iMeetingApp.getInstance().getMainActivity(), 0, new Intent(iMeetingApp.getInstance().getMainActivity(), iMeetingApp.getInstance().getMainActivity().getClass()), 0);
			Notification notify = new Notification.Builder(iMeetingApp.getInstance().getMainActivity()).setSmallIcon(R.drawable.icon_statuesbar)
					.setLargeIcon(VPUtils.getBitmapRes(iMeetingApp.getInstance().getMainActivity(), R.drawable.icon_statuesbar_big))
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).
							setTicker(stringNotifyText).setContentTitle(MeetingMgr.getInstance().m_MyMeetingSubject)
					.setContentText(stringNotifyText)
					.setContentIntent(pendingIntent).setNumber(1).getNotification();
			notify.flags |= Notification.FLAG_AUTO_CANCEL; //点击后自动删除
			manager.notify(1, notify);
		}
	}

	/**
	 * Removes every notification this app has posted, not only the one from showNotifyBar().
	 */
	public void deleteNotifyBar(Activity act)
	{
		NotificationManager manager = (NotificationManager) act.getSystemService(Activity.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	public enum ENUM_CLIENT_WORK_MODE
	{
		CWM_IMEETING,//互动教学客户端模式，原有的iMeeting模式
		CWM_WREPLAYER,//只是播放回放课程，与互动教学无关
		CWM_ASSISTANT,//助教客户端模式，具有特殊权限的客户端
		CWM_MP4PLAYER,//播放MP4/M3U8回放
		CWM_UNDREADER,//阅读und文档
	}
	/**
	 * Inner (non-static) class, so instances need an iMeetingApp, and UserInfo is created through
	 * an existing SiteInfo, as in SiteFound.new UserInfo().
	 */
	public class SiteInfo
	{
		public SiteInfo(String SiteURL)
		{
			m_SiteURL = SiteURL;
			m_UserNamePasswordMap = new HashMap<String,UserInfo>();
		}
		public String m_SiteURL;
		/**
		 * Keyed by user name, so a site holds at most one password per user.
		 */
		public Map<String,UserInfo> m_UserNamePasswordMap;
		public class UserInfo
		{
			public String m_UserName;
			public String m_Password;
		}
	}
}
