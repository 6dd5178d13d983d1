/*
 * Loads und document files from a local path or from an http/https URL and reports either a
 * RemoteDocument or an error code to a registered callback. The shared instance expects
 * startInital, which creates the downloader, and setUndDataCallBack to run before openFile.
 * openFile creates a Handler on first use and then parses the file with doOpenFile on a new
 * thread. doOpenFile checks the header, walks the length-prefixed records, writes background
 * images to disk through saveBKImg and saveBKImgM, and posts OP_OPEN_UND_RESULT messages. The
 * handler turns these into onUndDataOK or onUndDataFailed.
 */
package pelbezo.und;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import pelbezo.common.BaseActivity;
import pelbezo.common.HTTPDown;
import pelbezo.common.MD5;
import pelbezo.common.VPFile;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.docview.RemoteDocument;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.VPByteStreamImpl;
import pelbezo.netobj.WGuid;
import pelbezo.wrfplayer.struct.WrfRecordFileHeader;

public class VPUndDataMgr {

	public static final int UND_ERR_NONE = 0;	
	public static final int UND_ERR_FILE_OPEN = 1;
	//und文件打开失败，可能文件不存在或网络问题
	public static final int UND_ERR_FILE_INVALID = 2;
	//und文件格式不合法或损坏
	public static final int UND_ERR_FILE_FORMAT = 3;
	public static final int UND_ERR_FILE_OLDVERSION = 4;
	public static final int UND_ERR_FILE_NEWVERSION = 5;
	public static final int UND_ERR_CONNECT = 6;
	
	
	public static final int VP_UND_FLAG = 1448105284;		//0x56505544
	/**
	 * Both this and VP_UND_NEW_FORMAT_START_VERID are 1500, so only version 1500 passes
	 * doOpenFile. A lower version is reported as old and a higher one as new.
	 */
	public static final int VP_UND_VERID = 1500;
	public static final int VP_UND_NEW_FORMAT_START_VERID = 1500;
	public static final int VP_UND_ATTRIB_VPPT = 0x01;
	public static final int VP_UND_ATTRIB_IMGPEN = 0x02;
	public static final int VP_UND_ATTRIB_MOBILE = 0x04;	//非VPPT的移动端格式
	
	private static VPUndDataMgr _instance = new VPUndDataMgr();

	private VPUndDataCallBack m_pCallBack = null;
	private HTTPDown m_pHTTPDown = null;
	/**
	 * Created on the first openFile call and then reused. Until it exists, postOkMessage and
	 * postFailedMessage drop their results.
	 */
	private Handler m_ResultHandler = null;
	public String m_strUndFilePath = "";
	public String m_strUndFinishURL = "";
	public String m_strUndFrom = "";

	public static VPUndDataMgr getInstance()
	{
		return _instance;
	}
	/**
	 * Creates the downloader only once. Without it, openFile with an http(s) URL does nothing and
	 * reports nothing.
	 */
	public void startInital()
	{
		VPLog.log("startInital");
		if(m_pHTTPDown == null)
		{
			m_pHTTPDown = new HTTPDown();
			m_pHTTPDown.init("VPUndDataMgr");
		}	
	}
	public void setUndDataCallBack(VPUndDataCallBack pCallBack)
	{
		m_pCallBack = pCallBack;
	}
	public void leaveMeeting()
	{
		VPLog.log("leaveMeeting");

	}

	public static final int OP_OPEN_UND_RESULT = 1;
	
	public void openFile(String undURL)
	{
		if(m_ResultHandler == null)
		{
			// The no-argument Handler binds to the Looper of the calling thread. The first
			// openFile call must therefore come from a thread with a Looper, and every result is
			// delivered on that thread.
			m_ResultHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if(msg.what == OP_OPEN_UND_RESULT)
					{
						if(msg.obj != null)
						{
							RemoteDocument pDoc = (RemoteDocument) msg.obj;
							if(m_pCallBack != null)
							{
								// The document is pushed to NetObjClientImpl only when a callback
								// is registered. With no callback, the result is dropped.
								NetObjClientImpl.getInstance().pushNetObj(pDoc);
								m_pCallBack.onUndDataOK(pDoc);
							}
						}
						else
						{
							if(m_pCallBack != null)
							{
								// arg2 carries the reason code set by postFailedMessage.
								m_pCallBack.onUndDataFailed(msg.arg2);
							}
						}
					}
				
				}
			};
		}
		
		boolean bOpenFromNet = false;
		if((undURL.length() >= 7 && undURL.substring(0, 7).equalsIgnoreCase("http://"))
			|| (undURL.length() >= 8 && undURL.substring(0, 8).equalsIgnoreCase("https://")))
			bOpenFromNet = true;
		
		if(bOpenFromNet == true)
		{
			if(m_pHTTPDown != null)
			{
				// The cache name is the lowercase MD5 of the whole URL, so the same URL maps to
				// the same local .und file in the und directory.
				String strFileName0 = MD5.stringMD5(undURL).toLowerCase();
				final String strFilePath0 = String.format("%s%s.und", VPUtils.getVPLocalDir("und"), strFileName0);
				final VPUndDataMgr mgr = this;
				m_pHTTPDown.downloadURL(undURL, strFilePath0, new HTTPDown.HTTPDownCallBack()
				{
					
					@Override
					public void onDownloadURL(boolean bResult, String strResultURL,
												final String strFileName, ByteArrayOutputStream os, int nResHTTPStatus)
					{
						// On success, the file named by the callback is parsed on a fresh thread.
						// On failure, UND_ERR_CONNECT is reported straight from this callback
						// instead of through m_ResultHandler.
						if(bResult == true)
						{
							new Thread()
							{
								public void run()
								{
									doOpenFile(strFileName);
								}
							}.start();
						}
						else
						{
							if(mgr.m_pCallBack != null)
							{
								mgr.m_pCallBack.onUndDataFailed(UND_ERR_CONNECT);
							}
						}
						
					}
				});
			}
		}
		else
		{
			final String strFilePath = undURL;
			new Thread()
			{
				public void run()
				{
					doOpenFile(strFilePath);
				}
			}.start();
		}
	}
	private void doOpenFile(String strFilePath)
	{
		RemoteDocument pDoc = null;
		VPLog.log("doOpenFile> file=%s", strFilePath);
		VPFile pUndFile = new VPFile();
		// A one-element array lets readInt report success through an out parameter.
		boolean[] bSuccess = new boolean[1];
		if(pUndFile.open(strFilePath) == false)
		{
			VPLog.logE("doOpenFile open error file=%s", strFilePath);
			postFailedMessage(UND_ERR_FILE_OPEN);
		}
		else
		{
			int file_flag = pUndFile.readInt(bSuccess);
			if(bSuccess[0] == false || file_flag != VP_UND_FLAG)
			{
				VPLog.logE("doOpenFile file format invalid. file=%s", strFilePath);
				postFailedMessage(UND_ERR_FILE_FORMAT);
			}
			else
			{
				int version_id = pUndFile.readInt(bSuccess);
				if(version_id < VP_UND_NEW_FORMAT_START_VERID)
				{
					VPLog.logE("doOpenFile file format old. file=%s", strFilePath);
					postFailedMessage(UND_ERR_FILE_OLDVERSION);
				}
				else if(version_id > VP_UND_VERID)
				{
					VPLog.logE("doOpenFile file format too new. file=%s", strFilePath);
					postFailedMessage(UND_ERR_FILE_NEWVERSION);
				}
				else
				{
					// Only files with the VP_UND_ATTRIB_MOBILE bit (0x04) set are parsed. For
					// example, an attribute of 0x01 alone is reported as an old version.
					int dwAttrib = pUndFile.readInt(bSuccess);
					if((dwAttrib & VP_UND_ATTRIB_MOBILE) == 0)
					{
						VPLog.logE("doOpenFile file format old2. file=%s", strFilePath);
						postFailedMessage(UND_ERR_FILE_OLDVERSION);
					}
					else
					{
						// Counts the bytes consumed so far: the flag and version (8) plus the
						// attribute (4), giving 12 before the first record.
						int dwReadContent = 8;
						dwReadContent += 4;
						int nPageCount = 0;
						int nImageCount = 0;
						int dwFileTotalSize = (int) pUndFile.getLength();
						// Each record is a 4-byte length followed by that many bytes that begin
						// with a class-name string. Parsing stops once the consumed count reaches
						// the file length. For example, a 100-byte file holding one 84-byte record
						// ends after 12 + 84 + 4 = 100.
						do
						{
							int dwLength = pUndFile.readInt(bSuccess);
							try
							{
								byte[] lpContent = new byte[dwLength];
								pUndFile.read(lpContent, dwLength);
								VPByteStream stream = new VPByteStreamImpl(lpContent);
								String strClassName = stream.readVPString();
								if(strClassName.equals("CRemoteDocument")
									|| strClassName.equals("CWhiteBoardDocument"))
								{
									// A document record creates a new RemoteDocument, and a later
									// document record replaces it. CWhiteBoardDocument also sets
									// m_bWhiteBoard.
									pDoc = new RemoteDocument();
									if(strClassName.equals("CWhiteBoardDocument"))
										pDoc.m_bWhiteBoard = 1;
									pDoc.decode(stream);
									int nTotalPages = pDoc.getPageCount();
								}
								else if(strClassName.equals("BKImg_M"))
								{
									nPageCount++;
									saveBKImgM(stream);
								}
								else if(strClassName.equals("CBKImgNetObj"))
								{
									// These images are saved only when the previously decoded
									// document uses one of the listed JPG modes. If no document
									// record came first, pDoc is null, the access throws, and the
									// catch reports the file as invalid.
									if(pDoc.m_bFitVPPT == RemoteDocument.VPPT_FIT_JPG_PPT
										|| pDoc.m_bFitVPPT == RemoteDocument.VPPT_FIT_JPG_ZIP
										|| pDoc.m_bVPPT == RemoteDocument.VPPT_IE_JPG_H5DOP)
									{										
										nPageCount++;
										saveBKImg(stream);
									}
								}
								else if(strClassName.equals("CPenImgNetObj"))
								{
									nImageCount++;
									saveBKImg(stream);
								}
								
							} catch (Exception ex)
							{
								// Any exception, such as a bad length or a short read, discards
								// the document, so the result is UND_ERR_FILE_INVALID.
								VPLog.logE("doOpenFile record decode error. file=%s", strFilePath);
								pDoc = null;
								break;
							}
							dwReadContent += dwLength + 4;
						} while(dwFileTotalSize > dwReadContent);
						// pDoc is also null when the file holds no document record. Failures
						// posted earlier by the image savers do not prevent a success message
						// here.
						if(pDoc != null)
						{
							postOkMessage(pDoc);
						}
						else
						{
							postFailedMessage(UND_ERR_FILE_INVALID);
						}
					}

				}
			}

		}
		VPLog.log("doOpenFile< file=%s", strFilePath);

	}
	/**
	 * Reads the header fields of a background image record and a 4-byte GBK format tag. JPGZ or
	 * H5JZ selects .imgz, and JPEG or WPNG selects .img. It then writes the length-prefixed image
	 * buffer to the background image directory, named by the object GUID. Exceptions are
	 * swallowed, so a failed save does not stop doOpenFile.
	 */
	private void saveBKImg(VPByteStream stream)
	{
		try
		{
			Byte objType = stream.readByte();
			WGuid wgObjID = stream.readVPGuid();
			long llTime = stream.readLong();
			int nPage = stream.readInt();
			Byte nBkPage = stream.readByte();
			WGuid wgFileID = stream.readVPGuid();
			int dwTotalCnt = stream.readInt();
			byte[] arrPageFormat = new byte[4];
			stream.readFully(arrPageFormat, 0, 4);
			String strPageFormat = new String(arrPageFormat, "GBK");
			boolean bZIP = false;
			if(strPageFormat.compareToIgnoreCase("JPGZ") == 0 || strPageFormat.compareToIgnoreCase("H5JZ") == 0)
				bZIP = true;
			else if(strPageFormat.compareToIgnoreCase("JPEG") == 0 || strPageFormat.compareToIgnoreCase("WPNG") == 0)
				bZIP = false;
			else
			{
				VPLog.logW("saveBKImg format invalid. file_id=%s", wgObjID.toString());
				// The failure is posted, but doOpenFile keeps parsing.
				postFailedMessage(UND_ERR_FILE_FORMAT);
				return;
			}
			int nWidth = stream.readInt();
			int nHeight = stream.readInt();
			int nBufferLen = stream.readInt();
			byte[] arrBKImgBuffer = new byte[nBufferLen];
			stream.readFully(arrBKImgBuffer);
			
			String strImgPath =  VPUtils.getBKImgDir() + wgObjID.toString() + (bZIP?".imgz":".img");
			VPUtils.saveBufferToFile(arrBKImgBuffer, strImgPath);
			VPLog.log("saveBKImg OK. file_id=%s", wgObjID.toString());

		} catch (Exception ex)
		{

		}
	}
	/**
	 * Handles the mobile image record. It must start with WRF_MOBILEIMG_FLAG, and the file is
	 * named by the record's own image id string: .imgz for the H5JZ or ZIP formats and .img
	 * otherwise.
	 */
	private void saveBKImgM(VPByteStream stream)
	{
		try
		{
			File file_path = new File(VPUtils.getBKImgDir());
			file_path.mkdirs();
			int dwFileFlag = stream.readInt();
			if( dwFileFlag != WrfRecordFileHeader.WRF_MOBILEIMG_FLAG)
			{
				VPLog.logW("saveBKImgM error format.");
				postFailedMessage(UND_ERR_FILE_FORMAT);
			}
			else
			{
				Byte objType = stream.readByte();
				String wsImgID = stream.readVPString();
				String wsImgFormat = stream.readVPString();
				int nWidth = stream.readInt();
				int nHeight = stream.readInt();
				int nBufferLen = stream.readInt();
				byte[] arrBKImgBuffer = new byte[nBufferLen];
				stream.readFully(arrBKImgBuffer);
				
				boolean bNeedAnim = false;
				if(wsImgFormat.equals("H5JZ") ||wsImgFormat.equals("ZIP"))
					bNeedAnim = true;
				
				String strImgPath =  VPUtils.getBKImgDir() + wsImgID + (bNeedAnim?".imgz":".img");
				// The image id comes from file content, so the resolved path must stay inside the
				// image directory. An id such as "../x" is refused and reported as
				// UND_ERR_FILE_FORMAT.
				if(!isPathInsideDir(VPUtils.getBKImgDir(), strImgPath))
				{
					VPLog.logW("saveBKImgM invalid image id.");
					postFailedMessage(UND_ERR_FILE_FORMAT);
					return;
				}
				VPUtils.saveBufferToFile(arrBKImgBuffer, strImgPath);
				VPLog.log("saveBKImgM OK. file_id=%s", wsImgID);
			}
			
		} catch (Exception ex)
		{

		}
	}
	
	/**
	 * Compares canonical paths, which resolves ".." and symbolic links. The trailing separator
	 * stops a sibling such as /data/bkimg2 from matching the base /data/bkimg. An IOException from
	 * getCanonicalPath is absorbed by the catch in saveBKImgM.
	 */
	private static boolean isPathInsideDir(String strBaseDir, String strPath) throws IOException
	{
		String strBase = new File(strBaseDir).getCanonicalPath();
		String strTarget = new File(strPath).getCanonicalPath();
		if(!strBase.endsWith(File.separator))
			strBase += File.separator;
		return strTarget.startsWith(strBase);
	}
	
	private void postOkMessage(RemoteDocument pDoc)
	{
		if(m_ResultHandler != null)
		{
			// arg2 is 0 and obj holds the document. The handler treats a non-null obj as success.
			Message M = m_ResultHandler.obtainMessage(OP_OPEN_UND_RESULT, 0, 0, pDoc);
			m_ResultHandler.sendMessage(M);
		}
	}
	private void postFailedMessage(int nReason)
	{
		
		if(m_ResultHandler != null)
		{
			// A null obj marks failure, and nReason travels in arg2.
			Message M = m_ResultHandler.obtainMessage(OP_OPEN_UND_RESULT, 0, nReason, null);
			m_ResultHandler.sendMessage(M);
		}
	}


	/**
	 * Initializes the downloader and opens a fixed network address, which exercises the download
	 * path.
	 */
	public void openFileTest()
	{
		startInital();
		openFile("http://203.0.113.9:8088/test.und");
	}
	/**
	 * Reads urllogin.txt from the local VP directory and stores its trimmed third line in
	 * m_strUndFilePath. m_bHasUrlLoginDotTXTFile is cleared first. If the file has fewer than
	 * three lines, the method returns before the flag is set, although finally still closes the
	 * reader. The flag becomes true even when a read throws inside the inner try.
	 */
	public void loadUndLoginInfoFromSDFile()
	{
    	GlobalSetting.getInstance().m_bHasUrlLoginDotTXTFile = false;
    	m_strUndFilePath = "";
    	String strFilePath = VPUtils.getVPLocalDir("") + "urllogin.txt";
    	File urlLoginFile = new File(strFilePath);
		if(urlLoginFile.isFile())
		{
			boolean exists = (urlLoginFile.exists());
			try
			{
				if (exists)
				{
					InputStreamReader read = new InputStreamReader(new FileInputStream(urlLoginFile),"UTF-8");// 考虑到编码格式
					BufferedReader reader = new BufferedReader(read);
					try {
						// The first line is skipped, and the second is only checked for presence.
						reader.readLine();			//第一行
						if(reader.readLine() == null)
							return;			
						String strUndPath = reader.readLine();			//第三行
						if(strUndPath != null)
						{
							strUndPath = strUndPath.trim();
							m_strUndFilePath = strUndPath;
						}
						else
							return;
					} catch (Exception ex)
					{
						ex.printStackTrace();
					} finally
					{
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					GlobalSetting.getInstance().m_bHasUrlLoginDotTXTFile = true;
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	
	}
	/**
	 * Maps an error code to a user-facing message. Any other code, including UND_ERR_NONE, gets a
	 * generic failure text.
	 */
	public String getUndErrorText(int nReason)
	{
		String strErrorText = "";
		if(nReason == UND_ERR_FILE_INVALID)
			strErrorText = "打开失败，可能文件不存在或网络问题！";
		else if(nReason == UND_ERR_FILE_OPEN)
			strErrorText = "打开失败，在打开文件时出现异常！";
		else if(nReason == UND_ERR_FILE_FORMAT)
			strErrorText = "打开失败，不支持当前文件作为Und文档打开！";
		else if(nReason == UND_ERR_FILE_OLDVERSION)
			strErrorText = "打开失败，旧版课件请使用电脑查看！";
		else if(nReason == UND_ERR_FILE_NEWVERSION)
			strErrorText = "打开失败，不支持当前版本的文件！";
		else if(nReason == UND_ERR_CONNECT)
			strErrorText = "哦，网络似乎开小差了～";
		else 
			strErrorText = "抱歉，Und文档打开失败～";
		
		return strErrorText;
	}
	/**
	 * Calls arrive on the handler's thread, except onUndDataFailed(UND_ERR_CONNECT), which comes
	 * from the download callback.
	 */
	public interface VPUndDataCallBack
	{
		public void onUndDataFailed(int nReason);
		public void onUndDataOK(RemoteDocument pDoc);
	}
	/**
	 * Casts the main activity to VPUndMainActivity, which throws ClassCastException if it is any
	 * other BaseActivity.
	 */
	public void updateProcessBar()
	{
		BaseActivity pMainActivity = (BaseActivity)iMeetingApp.getInstance().getMainActivity();
		if(pMainActivity != null)
		{
			VPUndMainActivity pUndMainActivity = (VPUndMainActivity)pMainActivity;
			pUndMainActivity.updateProcessBar();
		}
	}

	
}
