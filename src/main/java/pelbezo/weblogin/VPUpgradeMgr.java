/*
 * Checks for and installs a newer build of the app, keeping a worker thread and the UI thread in
 * step. downLoadINI fetches the version file named by the login ini, checkUpgrade reads it and
 * compares version codes, and doUpgrade downloads and installs the package; they must run in that
 * order, since each uses fields set by the one before. Any dialog is raised by posting a message
 * to a handler that setUIThread creates. The calling thread then waits on the singleton's monitor
 * until a dialog listener notifies it. Download progress is relayed from the downloader through a
 * second handler into a progress dialog.
 */
package pelbezo.weblogin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import pelbezo.common.IniReader;
import pelbezo.common.VPFileProvider;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

/*
Step 1: read upgrade server info from the login ini file
Step 2: download the android.ini file to the local directory
Step 3: check the version info.
Step 4: if needed, download the APK into the local APKtmp directory
Step 5: install the APK by firing an intent that brings up the installer package.
*/
public class VPUpgradeMgr 
{	
	/**
	 * Must be called on the UI thread before any other method, because a Handler built without a
	 * Looper binds to the current thread's Looper, and the other methods dereference these
	 * handlers.
	 */
	public void setUIThread()
	{
		m_MainThreadProgressHandler = new Handler() //init at UI thread.
		{
		    @Override
		    public void handleMessage(Message msg) 
		    {			    	
		    	super.handleMessage(msg);
		    	// The downloader reports with what 1, arg1 as bytes received so far and arg2 as
		    	// total length. The length is kept for scaling the bar and the count is forwarded
		    	// as a progress message.
		    	if (msg.what==1) 
	            {
		    		int TotalDownloaded=msg.arg1;
		    		m_APKFileLength=msg.arg2;
	    			Message Msg = m_MainThreadHandler.obtainMessage(MTH_MsgID_DownloadProgress, TotalDownloaded, msg.arg2);
	    			m_MainThreadHandler.sendMessage(Msg);
	            }
		    }
		};
		
		m_MainThreadHandler = new Handler() //init at UI thread.
		{
		    @Override
		    public void handleMessage(Message msg) 
		    {			    	
		    	super.handleMessage(msg);
		    	if (msg.what==MTH_MsgID_ForceUpgrade) 
	            {
	            	DialogInterface.OnClickListener Listener = new DialogInterface.OnClickListener() 
	            	{
	            		@Override
	            		public void onClick(DialogInterface dialog, int which) 
	            		{
	            			m_bUserWantUpgrade=false;
	            			m_bDlgboxShowing=false;
							// The waiting thread holds this same monitor from sending its message
							// until wait() releases it, so this notify cannot arrive before the
							// wait begins.
							synchronized(_instance)
							{
								_instance.notify();
							}
	            		}
	            	};
	            	// m_bDlgboxShowing keeps a second dialog from stacking on one already shown.
	            	if (!m_bDlgboxShowing && iMeetingApp.getInstance().m_pActiveActivity != null)
	            	{
	            		m_bDlgboxShowing=true;
	            		iMeetingApp.getInstance().dialogBox("您目前的版本过低，需要立即升级到最新版本", "版本过低", "确定", Listener, null, null, null, null);
	            	}
	            	else
	            	{
	            		// The forced path still returns true from checkUpgrade through
	            		// m_bUserMustUpgrade, whatever this flag says.
	            		Listener.onClick(null, 0); // no dialog can show now: do not leave the login thread waiting
	            	}
	            }
	            else if (msg.what==MTH_MsgID_NotifyUpgrade) 
	            {
	            	m_bUserWantUpgrade=false;
	            	DialogInterface.OnClickListener PositiveListener = new DialogInterface.OnClickListener() 
	            	{
	            		@Override
	            		public void onClick(DialogInterface dialog, int which) 
	            		{
	            			m_bUserWantUpgrade=true;
	            			m_bDlgboxShowing=false;
							synchronized(_instance)
							{
								_instance.notify();
							}
	            		}
	            	};
	            	DialogInterface.OnClickListener NegativeListener = new DialogInterface.OnClickListener() 
	            	{	
	            		@Override
	            		public void onClick(DialogInterface dialog, int which) 
	            		{
	            			m_bUserWantUpgrade=false;	
	            			m_bDlgboxShowing=false;
	            			// Recording the declined code makes checkUpgrade skip this version
	            			// until the ini offers a different NewVersionCode.
	            			m_nDeclinedVersionCode=m_nNewVersionCode;
							synchronized(_instance)
							{
								_instance.notify();
							}
	            		}
	            	};
	            	if (!m_bDlgboxShowing && iMeetingApp.getInstance().m_pActiveActivity != null)
	            	{
	            		m_bDlgboxShowing=true;
	            		iMeetingApp.getInstance().dialogBox("是否立即升级到最新版本", "有新版本", "升级", PositiveListener, "不升级", NegativeListener, null, null);
	            	}
	            	else
	            	{
	            		m_bUserWantUpgrade=false; // no dialog can show now: ask again at the next check
	            		synchronized(_instance)
	            		{
	            			_instance.notify();
	            		}
	            	}
	            }
	            else if (msg.what==MTH_MsgID_DownloadStart && iMeetingApp.getInstance().m_pActiveActivity != null)
	            {
					m_DownloadProgressDialog = new ProgressDialog(iMeetingApp.getInstance().m_pActiveActivity);
	    			m_DownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    			m_DownloadProgressDialog.setTitle("下载安装包");
	    			m_DownloadProgressDialog.setMessage("下载进度:");
	    			m_DownloadProgressDialog.setIcon(R.drawable.icon);
	    			m_DownloadProgressDialog.setIndeterminate(false);
	    			m_DownloadProgressDialog.setCancelable(false);
	    			// A max of 1 marks that the real size is still unknown, and the first progress
	    			// message replaces it.
	    			m_DownloadProgressDialog.setMax(1);
	    			m_DownloadProgressDialog.show();	            	
	            }
	            else if (msg.what==MTH_MsgID_DownloadProgress)
	            {	
	            	if (m_DownloadProgressDialog!=null)
	            	{
	            		int nMax=m_DownloadProgressDialog.getMax();
	            		// Sizes are shown in kilobytes. For example, a length of 3,145,728 bytes
	            		// gives a max of 3072, and 1,048,576 bytes received gives progress 1024.
	            		if (nMax==1)
	            			m_DownloadProgressDialog.setMax((int)m_APKFileLength/1024);
	            		int ProgressSoFar=msg.arg1;
	            		m_DownloadProgressDialog.setProgress(ProgressSoFar/1024);
	            	}             	
	            }
	            else if (msg.what==MTH_MsgID_DownloadDone)
	            {
	            	if (m_DownloadProgressDialog!=null)
	            	{
	            		m_DownloadProgressDialog.dismiss();
	            		m_DownloadProgressDialog=null;
	            	}
	            }
		    }
		};


	}

	/**
	 * Eager singleton. Its monitor is the one checkUpgrade waits on and the dialog listeners
	 * notify.
	 */
	private static VPUpgradeMgr _instance = new VPUpgradeMgr();
	private VPUpgradeMgr () 
    {
    }
    
	public static VPUpgradeMgr getInstance() 
    { 
    	return _instance;
    }
	
	public final static int MTH_MsgID_ForceUpgrade = 1;
	public final static int MTH_MsgID_NotifyUpgrade = 2;
	public final static int MTH_MsgID_DownloadStart = 3;
	public final static int MTH_MsgID_DownloadProgress = 4;
	public final static int MTH_MsgID_DownloadDone = 5;

	private ProgressDialog m_DownloadProgressDialog;
	private Handler m_MainThreadProgressHandler;
	private Handler m_MainThreadHandler;
	
	public boolean m_bUserWantUpgrade = false;
	public boolean m_bUserMustUpgrade = false;
	public boolean m_bDlgboxShowing = false;
	private long m_APKFileLength;
	private int m_nNewVersionCode = 0;
	private int m_nDeclinedVersionCode = 0; //用户选择了"不升级"的版本，不再提示
	
	private String m_UpdateAPKURL;
	private String m_UpdateAPKFileName;
	private String m_UpdateAPKFilePathName;
	private String m_UpdateURLDir;
	/**
	 * The epoch start makes the first usability check fail, so the first call always downloads.
	 */
	public Date m_lastUpgradeINIDownloadTime = new Date(0);
	public final static String s_AndroidUpgradeTmpFileName="android.ini";
	public int m_nResponse;
	
	public boolean isUpgradeINIFileUsable()
	{
		Date Now=new Date();
		long nTimeStamp=Now.getTime()-m_lastUpgradeINIDownloadTime.getTime();
		// For example, 30 minutes after a download the difference is 1,800,000 ms, so the cached
		// file is reused; a clock set back gives a negative value and forces a fresh download.
		return (nTimeStamp<3600*1000 && nTimeStamp>=0);//usable if the last download was within the last hour and not in the future
	}
	
	public boolean downLoadINI()
	{
		// On this early return m_UpdateURLDir keeps the value from the earlier call, which
		// checkUpgrade still needs.
		if (isUpgradeINIFileUsable())
			return true;
		try {
			IniReader	 IniFile = new IniReader(VPUtils.getVPLocalDir("tmp")+VPWebLoginMgr.getInstance().m_strIniFilePath);
	        m_UpdateURLDir = IniFile.getValue("update", "updatedirurl", "");
	        if (m_UpdateURLDir.equals(""))
	        	return false;
	        // A trailing slash is added so the file names appended here and in checkUpgrade form a
	        // path under that directory.
	        if (!m_UpdateURLDir.endsWith("/"))
	        	m_UpdateURLDir = m_UpdateURLDir+"/";
	        String UpdateURL = m_UpdateURLDir+s_AndroidUpgradeTmpFileName;
			return doIniDownload(UpdateURL);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean doIniDownload(String updateURL) 
	{
		boolean bIniOK = VPUtils.downloadURL(updateURL, VPUtils.getVPLocalDir("tmp")+s_AndroidUpgradeTmpFileName, "GB2312");
		if (!bIniOK)
			return false;
		// The timestamp moves only on success, so a failed download is retried on the next call.
		m_lastUpgradeINIDownloadTime = new Date();
		return true;
	}
	
	public boolean checkUpgrade() 
	{
		try {
			IniReader	 IniFile = new IniReader(VPUtils.getVPLocalDir("tmp")+s_AndroidUpgradeTmpFileName);
	        String strAPKFileName = IniFile.getValue("apkinfo", "APKFileName", "");
	        String NewVersionName = IniFile.getValue("versioninfo", "NewVersionName", "");
	        String NewVersioncDescription = IniFile.getValue("versioninfo", "NewVersioncDescription", "");
	        String NewVersionNotes = IniFile.getValue("versioninfo", "NewVersionNotes", "");
	        int NewVersionCode = IniFile.getIntValue("versioninfo", "NewVersionCode", 0);
	        int SupportVersionCode = IniFile.getIntValue("versioninfo", "SupportVersionCode", 0);	
	        // Missing keys fall back to empty or 0, and any of those means the file is treated as
	        // unusable.
	        if (strAPKFileName.isEmpty() || NewVersionCode==0 || SupportVersionCode==0)
	        	return false;
	        m_UpdateAPKURL = m_UpdateURLDir+strAPKFileName;
	        m_UpdateAPKFileName = strAPKFileName;
	        int CurrentAppVersionCode = iMeetingApp.getInstance().m_PackageInfoData.versionCode;
	        m_bUserMustUpgrade = false;
	        // For example, installed code 10 with SupportVersionCode 12 forces an upgrade. With
	        // installed 12, support 10 and new 14, the user is asked, unless 14 was declined
	        // before.
	        if (CurrentAppVersionCode<SupportVersionCode)
	        {
	        	m_bUserMustUpgrade = true;
				// wait until the user closes the dialog
				synchronized(this)
				{
					Message Msg = m_MainThreadHandler.obtainMessage(MTH_MsgID_ForceUpgrade, 0, 0);
					m_MainThreadHandler.sendMessage(Msg);
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}	        	
	        	return true;
	        }
	        else if (CurrentAppVersionCode<NewVersionCode && NewVersionCode!=m_nDeclinedVersionCode)
	        {
	        	m_bUserWantUpgrade = false;
	        	m_nNewVersionCode = NewVersionCode;
				// wait until the user answers the dialog
				synchronized(this)
				{
					Message Msg = m_MainThreadHandler.obtainMessage(MTH_MsgID_NotifyUpgrade, 0, 0);
					m_MainThreadHandler.sendMessage(Msg);
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}	        	
	        	// Set by the dialog listener before it notifies, so it holds the user's choice
	        	// once wait returns.
	        	return m_bUserWantUpgrade;
	        }
	        else
	        	return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean doUpgrade() 
	{			
		// The package is stored under the local APKtmp directory with the file name read from the
		// ini, so checkUpgrade must have succeeded first.
		m_UpdateAPKFilePathName = VPUtils.getVPLocalDir("APKtmp")+m_UpdateAPKFileName;
		boolean bDownloaded = downLoadAPK(m_UpdateAPKURL, m_UpdateAPKFilePathName);
		if (bDownloaded)
			return installAPK(m_UpdateAPKFilePathName);
		else
			return false;
	}
	
	private boolean downLoadAPK(String UpdateAPKURL, String UpdateAPKFilePathName) 
	{	
		Message Msg = m_MainThreadHandler.obtainMessage(MTH_MsgID_DownloadStart, 0, 0);
		m_MainThreadHandler.sendMessage(Msg);	
		// One-element array used as an out-parameter through which downloadURL hands back the HTTP
		// status code.
		Integer[] Res={0};
		boolean bRet=VPUtils.downloadURL(UpdateAPKURL, UpdateAPKFilePathName, "", Res, m_MainThreadProgressHandler);
		m_nResponse=Res[0];
		// The progress dialog is dismissed in both branches so it never stays on screen after the
		// download ends.
		if (m_nResponse==200 || m_nResponse==206)//OK or partially OK, it is still OK to install
		{
			Msg = m_MainThreadHandler.obtainMessage(MTH_MsgID_DownloadDone, 0, 0);
			m_MainThreadHandler.sendMessage(Msg);	
			return bRet;
		}
		else
		{	
			Msg = m_MainThreadHandler.obtainMessage(MTH_MsgID_DownloadDone, 0, 0);
			m_MainThreadHandler.sendMessage(Msg);
			return false;
		}
    }

	private boolean installAPK(String APKFilePathName) 
	{
		boolean bResult=true;		
		// Uses the current activity as the Context for starting the installer, not the active
		// activity used for the dialogs. With neither set, the install reports failure.
		Activity  TopAct = iMeetingApp.getInstance().m_pCurrentActivity;
		if (TopAct==null)
		{
			bResult=false;
		}
		else
		{
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// Android 7+ refuses a file:// URI in an Intent: the installer reads the APK through VPFileProvider
			String strAuthority = VPFileProvider.getAuthority(VPFileProvider.class.getName());
			Uri uri = Uri.parse("file://" + APKFilePathName);
			// On SDK below 24, or with no authority configured, the plain file URI is kept.
			if (Build.VERSION.SDK_INT >= 24 && !strAuthority.isEmpty())
			{
				uri = FileProvider.getUriForFile(TopAct, strAuthority, new File(APKFilePathName));
				// The installer needs read permission on the content URI to open the package file.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.setDataAndType(uri,"application/vnd.android.package-archive");
			try
			{
				TopAct.startActivity(intent);
			}
			catch (ActivityNotFoundException e) 
			{ 
				e.printStackTrace();
				bResult=false;			
			}
		}
		// True only means the installer activity was started, not that the install finished.
		return bResult;
	}
}
