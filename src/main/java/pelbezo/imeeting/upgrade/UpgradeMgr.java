/*
 * Singleton that updates the app itself, in four steps run from one worker thread: SetUIThread,
 * DownLoadINI, CheckUpgrade, then DoUpgrade. DownLoadINI reads an update directory URL from a
 * local INI and fetches android.ini from that directory into the tmp folder. CheckUpgrade compares
 * the version codes in android.ini with the installed versionCode, asks the user through dialogs
 * shown by the main-thread handler, and blocks on the instance monitor until the handler side
 * calls notify. DoUpgrade uses the APK URL and file name saved by CheckUpgrade to download the APK
 * with a progress dialog and then start the installer. The worker and the handler talk only
 * through messages 1 to 5 and these shared fields.
 */
package pelbezo.imeeting.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.common.IniReader;
import pelbezo.common.VPUtils;

public class UpgradeMgr {

	/**
	 * Created when the class loads; the same object is the monitor that CheckUpgrade waits on and
	 * that the handler side notifies.
	 */
	private static UpgradeMgr _instance = new UpgradeMgr();  // static, not use double lock
	
	public static final String s_AndroidUpgradeTmpFileName="android.ini";
	
	/**
	 * Stays null until SetUIThread runs, and CheckUpgrade and DownLoadAPK send messages through
	 * it, so SetUIThread must come first.
	 */
	private Handler m_MainThreadHandler;

	public boolean m_bUpgradeINIDownloaded = false;
	public boolean m_bUserWantUpgrade = false;
	public boolean m_bUserMustUpgrade = false;
	
	/**
	 * Set by DownLoadINI and always ends with "/" when not empty; CheckUpgrade appends the APK
	 * file name to it.
	 */
	private String m_UpdateURLDir;
	
	private String m_UpdateAPKURL;
	private String m_UpdateAPKFileName;
	private String m_UpdateAPKFilePathName;
	/**
	 * Content-Length of the APK response; DownLoadAPK compares it with the bytes received, and
	 * message 4 uses it to size the progress bar.
	 */
	private long m_APKFileLength;
	
	private ProgressDialog m_DownloadProgressDialog;
	
	/**
	 * Holds the HTTP status code of the last APK download.
	 */
	public int m_nResponse = 0;
	
	public static UpgradeMgr getInstance()
	{
		return _instance;
	}

	private UpgradeMgr()
	{

	}
	
	
	public void SetUIThread()
	{
		// The no-argument Handler binds to the Looper of the calling thread, so calling this on
		// the UI thread is what makes the dialogs below run there.
		m_MainThreadHandler = new Handler() 
		{	
        	public void handleMessage(Message msg) 
        	{
        		super.handleMessage(msg);
        		
    			int nMsg = msg.what;
    			if( nMsg==1 ) // must-upgrade notice
    			{
    				iMeetingApp.getInstance().dialogBox("您目前的版本过低，需要立即升级到最新版本", "版本过低");
    				
    				// Notifies as soon as the dialog is shown, so the forced-upgrade path in
    				// CheckUpgrade does not wait for the user to close it.
    				synchronized(_instance) 
    				{
    					_instance.notify();
    				}
      			}
    			else if( nMsg==2 ) // optional upgrade prompt
    			{
    				// Defaults to "no" until a button sets the answer; CheckUpgrade reads this
    				// field after it wakes.
    				m_bUserWantUpgrade = false;
    				DialogInterface.OnClickListener PositiveListener = new DialogInterface.OnClickListener()
    				{
    					public void onClick(DialogInterface dialog, int which)
    					{
    						m_bUserWantUpgrade = true;
    						synchronized(_instance) // 用户回答后，CheckUpgrade才返回
    						{
    							_instance.notify();
    						}
    					}
    				};
    				
    				DialogInterface.OnClickListener NegativeListener = new DialogInterface.OnClickListener()
    				{
    					public void onClick(DialogInterface dialog, int which)
    					{
    						m_bUserWantUpgrade = false;
    						synchronized(_instance) // 用户回答后，CheckUpgrade才返回
    						{
    							_instance.notify();
    						}
    					}
    				};
        			// CheckUpgrade stays blocked in wait() until one of these two buttons runs its
        			// listener.
        			iMeetingApp.getInstance().dialogBox("是否立即升级到最新版本", "有新版本", "升级", PositiveListener, "不升级", NegativeListener, null, null);
      			}
    			else if( nMsg==3 && iMeetingApp.getInstance().m_pActiveActivity != null ) // Show Progress
    			{
    				m_DownloadProgressDialog = new ProgressDialog(iMeetingApp.getInstance().m_pActiveActivity);  
    				m_DownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    				m_DownloadProgressDialog.setTitle("下载安装包");  
    				m_DownloadProgressDialog.setMessage("下载进度:");  
    				m_DownloadProgressDialog.setIcon(R.drawable.icon);  
    				m_DownloadProgressDialog.setIndeterminate(false);  
    				m_DownloadProgressDialog.setCancelable(false);	
    				// A max of 1 marks the true size as not yet known; the first message 4
    				// replaces it with the APK size in KB.
    				m_DownloadProgressDialog.setMax( 1 );
    				m_DownloadProgressDialog.show();
      			}
    			else if( nMsg==4 ) // setProgress
    			{
    				if( m_DownloadProgressDialog!= null )
    				{
    					int nMax = m_DownloadProgressDialog.getMax();
    					// With a length of 2,097,152 bytes the max becomes 2048; an arg1 of
    					// 512,000 bytes then shows as 500.
    					if( nMax == 1 )
    						m_DownloadProgressDialog.setMax((int)m_APKFileLength/1024);
    					m_DownloadProgressDialog.setProgress(msg.arg1/1024);
    				}
      			}
    			else if( nMsg == 5 ) //Close progress dialog
    			{
    				if( m_DownloadProgressDialog!= null )
    				{
    					m_DownloadProgressDialog.dismiss();
    					m_DownloadProgressDialog = null;
    				}    				
    			}
        	}
       };
	}

		

	/**
	 * Returns false when updatedirurl is empty, when the download fails, or when reading
	 * logintool.ini throws IOException.
	 */
	public boolean DownLoadINI()
	{
		boolean bRet = false;
		
	   	m_bUpgradeINIDownloaded = false;
        try 
		{
			String TempVPLoginToolIniFN = VPUtils.getVPLocalDir("tmp")+"logintool.ini";
			IniReader VPLoginToolIni =new IniReader(TempVPLoginToolIniFN);
			m_UpdateURLDir = VPLoginToolIni.getValue("update", "updatedirurl", "");
			if(!m_UpdateURLDir.equals(""))
			{
		        // A directory of "a/b" gives the URL "a/b/android.ini".
		        if(!m_UpdateURLDir.endsWith("/"))
		        	m_UpdateURLDir+="/";
		        String UpdateURL = m_UpdateURLDir + s_AndroidUpgradeTmpFileName;
		        bRet = DoIniDownload(UpdateURL);
			}
		}
        catch( IOException e )
        {
        	e.printStackTrace();
        	bRet = false;
        }

		return bRet;
	}
	
	private boolean DoIniDownload( String URL )
	{
		boolean bRet = false;	
		Integer[] Res= new Integer[1];
		Res[0]=Integer.valueOf(0);
		// The file is saved as android.ini in the tmp folder, which is where CheckUpgrade reads
		// it.
		boolean bIniOK = VPUtils.downloadURL( URL, VPUtils.getVPLocalDir("tmp") + s_AndroidUpgradeTmpFileName,"GB2312", Res, null);
		if( bIniOK )
		{
			bRet = true;
			m_bUpgradeINIDownloaded = true;
		}
		
		return bRet;
	}
	
	/**
	 * Blocks the caller until the main-thread handler notifies, so it cannot run on that handler's
	 * own thread. It returns true when the upgrade is forced or when the user accepts it.
	 */
	public boolean CheckUpgrade( )
	{
     	boolean bRet = false;
     	try
     	{
     		bRet = false;
     		IniReader In = new IniReader(VPUtils.getVPLocalDir("tmp") + s_AndroidUpgradeTmpFileName);
     		String strAPKFileName = In.getValue("apkinfo","APKFileName","");
     		String strNewVersionName = In.getValue("versioninfo","NewVersionName","");
     		String strNewVersioncDescription = In.getValue("versioninfo","NewVersioncDescription","");
     		String strNewVersionNotes = In.getValue("versioninfo","NewVersionNotes","");
     		int NewVersionCode = In.getIntValue("versioninfo","NewVersionCode",0);
     		int SupportVersionCode = In.getIntValue("versioninfo","SupportVersionCode",0);
     		// If the APK name or either version code is missing, it returns false and does not
     		// prompt.
     		if( strAPKFileName.isEmpty() || NewVersionCode==0 || SupportVersionCode==0 )
     			return false;
     		
     		m_UpdateAPKURL = m_UpdateURLDir + strAPKFileName;
     		m_UpdateAPKFileName = strAPKFileName;
     		
     		int CurrentAppVersionCode = iMeetingApp.getInstance().m_PackageInfoData.versionCode;
     				
     		m_bUserMustUpgrade = false;
     		Message Msg;
     		// With SupportVersionCode 6 and NewVersionCode 8, an installed code of 5 forces the
     		// upgrade, 7 asks the user, and 8 returns false.
     		if( CurrentAppVersionCode < SupportVersionCode )
     		{
     			m_bUserMustUpgrade = true;
     			Msg = m_MainThreadHandler.obtainMessage(1,0,0);

     			// The message is sent while this monitor is held, and the handler's notify needs
     			// the same monitor, so the notify cannot arrive before wait() starts.
     			synchronized(this)
     			{
     				m_MainThreadHandler.sendMessage(Msg);
     				try
     				{
     					wait();
     				} catch( InterruptedException e )
     				{}
     			}
     			bRet = true;
     		}
     		else if( CurrentAppVersionCode < NewVersionCode )
     		{
     			m_bUserWantUpgrade = false;
     			Msg = m_MainThreadHandler.obtainMessage(2,0,0);
     			m_MainThreadHandler.sendMessage(Msg);

     			synchronized(this)
     			{
     				try
     				{
     					wait();
     				} catch( InterruptedException e )
     				{}
     			}
     			
     			// Set by whichever dialog button ran before the notify that ended the wait.
     			bRet = m_bUserWantUpgrade; 
     		}
     		
		} 
     	catch (IOException e) 
		{
			e.printStackTrace();
			bRet = false;
		}
		
        return bRet;
	}
	
	/**
	 * Needs the m_UpdateAPKURL and m_UpdateAPKFileName that CheckUpgrade set. The installer is
	 * started only if the download succeeds.
	 */
	public boolean DoUpgrade()
	{
		boolean bRet = false;
		m_UpdateAPKFilePathName = VPUtils.getVPLocalDir("APKtmp")+m_UpdateAPKFileName;
		bRet = DownLoadAPK( m_UpdateAPKURL, m_UpdateAPKFilePathName );
		if( bRet )
			bRet = InstallAPK( m_UpdateAPKFilePathName );

		return bRet;
	}
   
   private boolean DownLoadAPK(String UpdateAPKURL, String UpdateAPKFilePathName)
   {
		Message Msg = m_MainThreadHandler.obtainMessage(3,0,0);
		m_MainThreadHandler.sendMessage(Msg); 
	     boolean boLoadOK = false;
		
		int nStartPos = 0;// we always download the total file
		// now we can use a new http stack to download the big size of file
		HttpGet httpRequest = new HttpGet(UpdateAPKURL);
		// A range that starts at byte 0 asks for the whole file, so either 206 or 200 is accepted
		// as success.
		httpRequest.addHeader("Range", "bytes=" + nStartPos + "-");
       HttpClient httpclient = new DefaultHttpClient();
		
		int TotalDownloaded=0;
		FileOutputStream fileOutputStream = null;
       try 
       {
           HttpResponse httpResponse=httpclient.execute(httpRequest);
           HttpEntity entity = httpResponse.getEntity(); 
           m_APKFileLength=entity.getContentLength();
           
           m_nResponse = httpResponse.getStatusLine().getStatusCode();
           // Any other status is turned into an exception that the catch below swallows, so the
           // method returns false.
           if( m_nResponse != 200 && m_nResponse != 206 )
        	   throw new RuntimeException();
           
           InputStream is = entity.getContent();
           TotalDownloaded = nStartPos;
           if(is != null )
           {
               File temp_File= new File(UpdateAPKFilePathName);
               fileOutputStream = new FileOutputStream(temp_File);

               byte[] buf = new byte[1024];
               int ch = -1;
               int num=0;
               while((ch = is.read(buf)) != -1)
               {
                   fileOutputStream.write(buf, 0, ch);
                   TotalDownloaded+=ch;
                   num++;
                   
                   // With the 1 KB buffer, progress is posted about once per 50 reads, that is at
                   // most every 50 KB.
                   if( num%50==0 )
                   {
                		 Msg = m_MainThreadHandler.obtainMessage(4,TotalDownloaded,0);
               			 m_MainThreadHandler.sendMessage(Msg);
                   }
               }
              }
           else
           {
        	   boLoadOK = false;
           }
           fileOutputStream.flush();
           if(fileOutputStream != null) 
           {
        	   //This is where the content-writing ends.
        	   fileOutputStream.close();
           }
          //if the total ever downloaded is equal to the size of the file
          if(TotalDownloaded != m_APKFileLength) 
          {
        	   boLoadOK = false;
          }
          else
        	  boLoadOK = true;
         } catch (ClientProtocolException e)
         {
        	 e.printStackTrace();
         } catch (SocketTimeoutException e) 
         {
        	 e.printStackTrace();
         } 
        catch (IOException e) 
        {
        	 e.printStackTrace();
        }
        catch (RuntimeException e)
        {
        	e.printStackTrace();
        }

        finally
        {
        	if( fileOutputStream != null )
        	{
        		try
        		{
        			fileOutputStream.close();
        		} catch (IOException e)
        		{}
        	}
        	// A new client is built for each download, so its connections are shut down here
        	// whether the download worked or not.
        	httpclient.getConnectionManager().shutdown();
        }

        // The progress dialog is closed on success and on failure alike.
        Msg = m_MainThreadHandler.obtainMessage(5,0,0);
		m_MainThreadHandler.sendMessage(Msg);
        return boLoadOK;
   }
   
   /**
    * Returns false when no Activity is active; true only means the install screen was launched,
    * not that the install finished.
    */
   private boolean InstallAPK( String APKFilePathName )
   {
	   boolean bRet = true;
	   Activity Ac = iMeetingApp.getInstance().m_pActiveActivity;
	   if( Ac == null )
		   bRet = false;
	   else
	   {
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		   	intent.setAction(Intent.ACTION_VIEW);

		   	// Points the install intent at the saved APK as a file URI with the package-archive
		   	// MIME type.
		   	intent.setDataAndType(Uri.parse("file://"+ APKFilePathName), "application/vnd.android.package-archive");
		   	Ac.startActivity(intent);
	   }

	   return bRet;
   }
}
