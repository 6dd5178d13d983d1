/*
 * Downloads gift files on one background thread, taking work from a shared map of directory name
 * to URL that addDownload fills and exit clears under the map's lock. Each file is saved under a
 * per-directory local folder, retried on failure, and unpacked when it is a zip; the image data,
 * or a not-loaded marker once retries run out, is posted as message 2 to a Handler that passes it
 * to GiftMgr. The worker waits on m_event while the map is empty. m_TryTimes and
 * m_bDownLoadComplete tell the next loop pass whether to drop the current entry.
 */
package pelbezo.gift;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;

//下载礼物文件：图片或压缩包
public class GiftDownload {

	public final static int GIFT_PNG = 1;
	public final static int GIFT_ZIP = 2;
	private final String GiftPicPath = "Gift/";
	private int		m_TryTimes = 0; //尝试下载的次数
	/**
	 * A failing URL is tried with counts 0 to 3, four attempts, before the count reaches 4 and
	 * doDownload posts the not-loaded result.
	 */
	private int		m_MaxTryTimes = 3; //最多尝试的次数
	private int m_Type = 0; 	//1代表png,2代表zip
	private String	m_strDownLoadURL = "";//下载的url
	private String	m_strDirName = "";//存储的文件夹名
	private String m_strZipFilePath = ""; //下载的zip文件路径
	private volatile boolean m_isRunning = false;
	private boolean m_bDownLoadComplete = false; //下载文件完成
	private GiftViewController		m_pVC = null;
	/**
	 * One URL per directory: adding the same directory again replaces its URL.
	 */
	public Map<String , String>	m_GiftDownLoadMap = new HashMap<String , String>(); //key->dir value->url
	private Object m_event = new Object();
	
	public GiftDownload(GiftViewController pVC) {
		m_pVC = pVC;
	}
	
	public void startDownload(){
		m_bDownLoadComplete = false;
		if(!m_isRunning){
			m_isRunning = true;
			new Thread(){
				@Override
				public void run() {
					while(m_isRunning){
						String strContent = "";
						String strDirName = "";
						boolean bContinue = false;
						synchronized (m_GiftDownLoadMap) {
							if(m_GiftDownLoadMap.isEmpty())
								bContinue = true;
							//当前url下载完成 或者重试次数达到最大值
							if(!bContinue){
								// The entry handled on the previous pass is removed only here, so
								// it stays in the map until the worker comes back to the lock.
								if(m_bDownLoadComplete || m_TryTimes > m_MaxTryTimes){									
									if(m_GiftDownLoadMap.containsKey(m_strDirName))
										m_GiftDownLoadMap.remove(m_strDirName);
								}
								if(!m_GiftDownLoadMap.isEmpty()){
									Set<Entry<String, String>> entrySet=m_GiftDownLoadMap.entrySet();  
									Iterator<Entry<String, String>> it=entrySet.iterator();
									// Takes the first usable entry in HashMap iteration order,
									// which is not the order of addDownload calls.
									while (it.hasNext()) {  
									         Map.Entry<String, String> entry = it.next();
								             strDirName = entry.getKey();
								             strContent = entry.getValue();
								             if(strDirName.isEmpty() || strContent.isEmpty())
								            	 continue;
								             m_strDirName = strDirName;
								             m_strDownLoadURL = strContent;
								             break;
									}

								}								
							}
						}
						
						//文件url
						if(!strContent.isEmpty()){
							// The file name is the text after the last slash with a trailing ?1
							// removed, so .../b.zip?1 gives b.zip and a ZIP type.
							int indexStart = strContent.lastIndexOf("/") + 1;
							int length = strContent.length();
							String strFileName = "";
							if(strContent.endsWith("?1"))
								strFileName = strContent.substring(indexStart, length - 2); 
							else
								strFileName = strContent.substring(indexStart, length);
							if(strFileName.toLowerCase().endsWith("zip"))
								m_Type = GIFT_ZIP;//压缩包
							else m_Type = GIFT_PNG;
							
							// A name that resolves outside the gift folder is never fetched:
							// pushing the count past the maximum makes doDownload post a
							// not-loaded result, and the next pass removes the entry.
							if(!isGiftPath(strDirName + "/" + strFileName)){
								m_TryTimes = m_MaxTryTimes + 1;
								m_bDownLoadComplete = false;
								doDownload(strContent, "");
								continue;
							}
							
							String strDir = VPUtils.getVPLocalDir(GiftPicPath + strDirName);
							String strFilePath = strDir + strFileName;
							if(m_Type == GIFT_ZIP)
								m_strZipFilePath = strDir + strFileName;
							m_TryTimes = 0;
							m_bDownLoadComplete = false;
							doDownload(strContent, strFilePath);
						}
						
						// Waits only when the map was empty at the start of this pass; after the
						// last item is dropped, one more empty pass runs before waiting.
						if(bContinue)
							VPUtils.doWaitFor(m_event);
					}
					m_isRunning = false;
				}
				
				
			}.start();
		}		
	}
	
	public void exit(){
		synchronized (m_GiftDownLoadMap) {
			m_GiftDownLoadMap.clear();
		}
		m_isRunning = false;
		// wakes the worker parked in doWaitFor so it sees the stop
		VPUtils.doNotify(m_event);
	}
	
	public void addDownload(String strDirName, String strURL){
		if(!strURL.isEmpty() && !strDirName.isEmpty()){
			synchronized (m_GiftDownLoadMap) {
				m_GiftDownLoadMap.put(strDirName, strURL);
			}
			VPUtils.doNotify(m_event);
		}		
	}
	
	/**
	 * Retries by calling itself with the count raised, with no delay between attempts.
	 */
	private void doDownload(String strContent, String strFilePath){
		if(strContent.isEmpty())
			return;
		boolean bRet = false;
		if(m_TryTimes > m_MaxTryTimes){
			if(!m_bDownLoadComplete){
				ImageDataAndDir imagedataAndDir = new ImageDataAndDir();
				GiftImageData imgData = new GiftImageData();
				imgData.m_bLoad = false;
				imagedataAndDir.strDir = m_strDirName;
				imagedataAndDir.imagedata = imgData;
				Message msg = getHandler().obtainMessage(2, imagedataAndDir);
				if(m_isRunning)
					m_DownloadHandler.sendMessage(msg);
			}			
		}
		else{
			
			// A file already on disk counts as downloaded without a request, and a zip is still
			// unpacked again.
			if(!VPUtils.isFilePathExists(strFilePath)){
				bRet = VPUtils.downloadURL(strContent, strFilePath, "");
				if(bRet){
					m_bDownLoadComplete = true;
					if(m_Type == GIFT_ZIP)//当前下载的是zip文件，解压并加载图片
						doUnZipAndLoadImg();						
				}
				else{
					m_TryTimes++;
					VPLog.logI("STA_DOWNLOADING" + " m_TryTimes=%d", m_TryTimes);
					doDownload(strContent, strFilePath);
				}
			}
			else{
				m_bDownLoadComplete = true;
				if(m_Type == GIFT_ZIP)//当前下载的是zip文件，解压并加载图片
					doUnZipAndLoadImg();
			}
		}
	}
	
	/**
	 * Resolves both paths canonically so .. segments are followed; the target must lie strictly
	 * below the base, and an IOException counts as outside.
	 */
	private boolean isGiftPath(String strRelPath){
		try{
			String strBase = new File(VPUtils.getVPLocalDir(GiftPicPath)).getCanonicalPath();
			String strTarget = new File(strBase, strRelPath).getCanonicalPath();
			return strTarget.startsWith(strBase + File.separator);
		}catch(IOException e){
			return false;
		}
	}
	
	/**
	 * Unpacks into a folder named after the downloaded file minus its extension, so b.zip?1 in
	 * directory d gives Gift/d/b.
	 */
	private String getUnZipPath(){
		int indexStart = m_strDownLoadURL.lastIndexOf("/") + 1;
		int length = m_strDownLoadURL.length();
		
		String strFileName = "";
		if(m_strDownLoadURL.endsWith("?1"))
			strFileName = m_strDownLoadURL.substring(indexStart, length - 2); 
		else
			strFileName = m_strDownLoadURL.substring(indexStart, length);
		
		int indexEnd = strFileName.lastIndexOf(".");
		strFileName = strFileName.substring(0,indexEnd);
		return GiftPicPath + m_strDirName +  "/" + strFileName;
	}
	
	private void doUnZipAndLoadImg(){
		String strZipDir = VPUtils.getVPLocalDir(getUnZipPath());//解压目录
		GiftZip zip = new GiftZip();
		zip.init(m_strZipFilePath, strZipDir);
		zip.doUnZipFile();
		
		GiftImageData imgData = new GiftImageData();
		//解压完图像之后，就可以显示图像动画了
		Map<Integer, String> imgMap = zip.getGiftImagMap();
		// Only key 100 and key 40 for single images and key 120 for the frame list are copied; any
		// other entries the zip reports are ignored.
		if(imgMap.containsKey(100)){
			String strFile = imgMap.get(100);
			imgData.setGiftImg(100, strFile);
		}
		
		if(imgMap.containsKey(40)){
			String strFile = imgMap.get(40);
			imgData.setGiftImg(40, strFile);
		}
		
		Map<Integer, List<String>> animMap = zip.getGiftAnimMap();
		if(animMap.containsKey(120)){
			List<String> fileList = animMap.get(120);
			int i;
			for(i = 0; i < fileList.size(); i++){
				String strFile = fileList.get(i);
				imgData.addGiftAnimImg(120, strFile);
			}
		}
		
		String strContetn = zip.readAnimJson();
		if(!strContetn.isEmpty())
			imgData.setAnimJsonContent(strContetn);
		
		ImageDataAndDir imagedataAndDir = new ImageDataAndDir();
		imagedataAndDir.strDir = m_strDirName;
		imagedataAndDir.imagedata = imgData;
		Message msg = getHandler().obtainMessage(2, imagedataAndDir);
		if(m_isRunning)
			m_DownloadHandler.sendMessage(msg);
	}
	
	public class ImageDataAndDir{
		public GiftImageData	imagedata = null;	
		public String strDir = "";
	}

 	/**
 	 * Built with no Looper argument, so it uses the looper of the thread that constructs
 	 * GiftDownload, and GiftMgr is called on that thread, not on the worker.
 	 */
 	private Handler				m_DownloadHandler	= new Handler() {
  		@Override
  		public void handleMessage(Message msg) {
  			switch (msg.what) {
  			case 2:
  				// Results arriving after exit are dropped because m_isRunning is already false.
  				if(m_pVC != null && m_isRunning){
  					ImageDataAndDir imagedatainfo = (ImageDataAndDir)(msg.obj);
  		  			if(imagedatainfo != null){//把图片加到画板上
  		  				GiftMgr.getInstance().addOneGiftImg(m_pVC,imagedatainfo.strDir, imagedatainfo.imagedata);
  		  			}
  				}
  	  			
  				break;
  			}
  			super.handleMessage(msg);
  		}
  	};
  	
  	public Handler getHandler(){
  		return m_DownloadHandler;
  	}
  	
	/**
	 * Includes the item being downloaded, since it leaves the map only on the next worker pass.
	 */
	public int getDownloadCount(){
		synchronized (m_GiftDownLoadMap) {
			return m_GiftDownLoadMap.size();
		}
	}
}
