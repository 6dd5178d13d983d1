/*
 * Downloads chat pictures, voice messages and chat filter files from a WebDAV server on a private
 * Looper thread, and reports each outcome to the Handler given at construction. The getImg, getVmg
 * and getChatFilter methods post a message to the worker's Handler, and its handleMessage routes
 * the message by its what code to an on* method that calls getFileFromNet. The reply reuses the
 * same what code, echoes the request's arg1 and file name, and sets arg2 to 1 on success or 0
 * otherwise. Requests made before run has created the Handler, or after exit, are dropped without
 * any reply.
 */
package pelbezo.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.github.sardine.Sardine;
import com.github.sardine.SardineFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pelbezo.common.VPLog;
import pelbezo.imeeting.WebDAVServerMgr;

public class ChatFileThread extends Thread {
	public static final int OP_GET_IMG = 1; 	// 下载图片
	public static final int OP_PUSH_IMG = 2;	// 上传图片
	public static final int OP_GET_VMG = 3;		// 下载语音文件
	public static final int OP_PUSH_VMG = 4;	// 上传语音文件
	public static final int OP_GET_CHAT_FILTER  = 5;	// 下载聊天敏感词
	
	/**
	 * Created inside run on this thread. It is null until then and after exit, which is what the
	 * posting methods test.
	 */
	private Handler m_Handler = null;
	private Looper m_Looper = null;
	/**
	 * Receives the result messages; it runs on whatever thread created it, not on this worker.
	 */
	private Handler m_WebDavHandler = null;

	/**
	 * Remote folder prefixes, joined to the request's file name before the server URL is built.
	 */
	private final String ChatPicPath = "ChatPicture/";
	private final String ChatVmgPath = "VoiceMsg/";
	private final String ChatFilterPath = "ChatFilter/";

	// 传入用于接收下载结果消息的Handler
	public ChatFileThread(Handler handler)
	{
		m_WebDavHandler = handler;
	}
	
	/**
	 * Looper.prepare must come before the Handler is built, because the Handler binds to this
	 * thread's Looper. Looper.loop then blocks here until exit calls quit.
	 */
	public void run()
	{
		Looper.prepare();
		m_Looper = Looper.myLooper();
		
		 m_Handler = new Handler(m_Looper) {
			public void handleMessage(Message inputMessage) {
				switch (inputMessage.what) {
				case OP_GET_IMG:
					onGetImg(inputMessage);
					break;
				case OP_GET_VMG:
					onGetVmg(inputMessage);
					break;
				case OP_GET_CHAT_FILTER:
					onGetChatFilter(inputMessage);
					break;
				// OP_PUSH_IMG, OP_PUSH_VMG and any other code are ignored and get no reply.
				default:
					break;
				}
			}
		};
		
		Looper.loop();
	}
	
	// 退出该线程
	public void exit()
	{
		// Clearing the Handler first turns later get* calls into no-ops. quit then ends the loop,
		// and messages still queued are not processed.
		if (m_Looper != null) {
			m_Handler = null;
			m_Looper.quit();
		}
	}
	
	// 下载图片
	public void getImg (String strImgName,int iBusy) {
		// iBusy travels in arg1 and comes back unchanged in the result, so the caller can tell
		// requests apart.
		if (null != m_Handler) {
			Message msg = m_Handler.obtainMessage(OP_GET_IMG,iBusy, 0, strImgName);
			m_Handler.sendMessage(msg);
		}
	}
	
	// 下载语音文件
	public void getVmg (String strVmgName,int iBusy) {
		if (null != m_Handler) {
			Message msg = m_Handler.obtainMessage(OP_GET_VMG,iBusy, 0, strVmgName);
			m_Handler.sendMessage(msg);
		}
	}
	
	// 下载聊天敏感词库
	public void getChatFilter(String strChatFilterName) {
		if (null != m_Handler) {
			// arg1 is 0 here, so the filter result always carries 0 in arg1.
			Message msg = m_Handler.obtainMessage(OP_GET_CHAT_FILTER, 0, 0, strChatFilterName);
			m_Handler.sendMessage(msg);
		}
	}
	
	private void onGetImg(Message msg)
	{
		// An IOException from the existence check, the download or the local write is logged and
		// reported as a failure with arg2 set to 0.
		boolean bSuccess = false;
		try {
			bSuccess = getFileFromNet(msg);
		} catch (IOException e) {
			bSuccess = false;
			VPLog.logW(e.toString());
			e.printStackTrace();
		}
		
		if(bSuccess && m_WebDavHandler!=null)
		{
			// 通知下载结果
			// 参数arg2 = 1表示下载成功
			Message message = m_WebDavHandler.obtainMessage(ChatFileThread.OP_GET_IMG, msg.arg1,1,msg.obj);
			m_WebDavHandler.sendMessage(message);
		}
		else
		{
			Message message = m_WebDavHandler.obtainMessage(ChatFileThread.OP_GET_IMG, msg.arg1, 0, msg.obj);
			m_WebDavHandler.sendMessage(message);
		}
	}
	
	private void onGetVmg(Message msg)
	{
		boolean bSuccess = false;
		try {
			bSuccess = getFileFromNet(msg);
		} catch (IOException e) {
			bSuccess = false;
			VPLog.logW(e.toString());
			e.printStackTrace();
		}
		
		if(bSuccess && m_WebDavHandler!=null)
		{
			// 通知下载结果
			// 参数arg2 = 1表示下载成功
			Message message = m_WebDavHandler.obtainMessage(ChatFileThread.OP_GET_VMG, msg.arg1, 1,msg.obj);
			m_WebDavHandler.sendMessage(message);
		}
		else
		{
			Message message = m_WebDavHandler.obtainMessage(ChatFileThread.OP_GET_VMG, msg.arg1, 0, msg.obj);
			m_WebDavHandler.sendMessage(message);
		}
		
	}
	
	private void onGetChatFilter(Message msg) {
		boolean bSuccess = false;
		try {
			bSuccess = getFileFromNet(msg); 
		} catch (IOException e) {
			bSuccess = false;
			VPLog.logW(e.toString());
			e.printStackTrace();
		}
		
		if (bSuccess && m_WebDavHandler != null)
		{
			Message message = m_WebDavHandler.obtainMessage(ChatFileThread.OP_GET_CHAT_FILTER,msg.arg1,1,msg.obj);
			m_WebDavHandler.sendMessage(message);
		}
		else {
			Message msgMydhandler = m_WebDavHandler.obtainMessage(ChatFileThread.OP_GET_CHAT_FILTER, msg.arg1,0,msg.obj);
			m_WebDavHandler.sendMessage(msgMydhandler);
		}
	}
	
	// 连接到服务器,下载图片或语音
	private boolean getFileFromNet(Message msg) throws IOException
	{
		// A new Sardine client is built for each request, using the credentials WebDAVServerMgr
		// holds at that moment.
		String strFileName = (String)msg.obj;
		String strUserName = WebDAVServerMgr.getInstance().getUserName();
		String strPassWD = WebDAVServerMgr.getInstance().getPassWord();	
		Sardine sardine = SardineFactory.begin(strUserName, strPassWD);
		
		// 拼接得到图片或语音文件所在的文件夹的路径
		String strFullPath = null;
		// 下载图片
		if(msg.what == OP_GET_IMG)
		{
			// For example, an image named a.jpg is looked up as ChatPicture/a.jpg, which
			// getFullWebDAVPath then turns into the full server URL.
			strFullPath = ChatPicPath + strFileName;
		}
		// 下载语音
		else if(msg.what == OP_GET_VMG)
		{
			strFullPath = ChatVmgPath + strFileName;
		}
		// 下载聊天敏感词
		else if (msg.what == OP_GET_CHAT_FILTER) {
			strFullPath = ChatFilterPath + strFileName;
		}
		
		boolean bReturn = false;
		
		// Reached only for a what code outside the three download codes.
		if(strFullPath==null)
		{
			return bReturn;
		}
		
		String strUrl = WebDAVServerMgr.getInstance().getFullWebDAVPath(strFullPath);
		
		boolean bExist;		
		bExist = sardine.exists(strUrl);
		
		// If the file is absent on the server, false is returned and nothing is written locally.
		if(bExist)
		{
			InputStream inputStream = sardine.get(strUrl);
			String strImgDir = null;
			// 下载图片
			if(msg.what == OP_GET_IMG)
			{
				strImgDir = ChatMgr.getImgDir();
			}
			// 下载语音
			else if(msg.what == OP_GET_VMG)
			{
				strImgDir = ChatMgr.getVmgDir();
			}
			// 下载聊天敏感词
			else if (msg.what == OP_GET_CHAT_FILTER) {
				strImgDir = ChatMgr.getChatFilterDir();
			}
			
			// The local directory is picked by the same what code, so the file lands in the folder
			// that matches its kind.
			if(strImgDir!=null)
			{
				// 路径名
				String strPathName = strImgDir + strFileName;
				
				// 文件实例
				File file = new File(strPathName);
				// A name such as ../x.jpg would resolve outside the target directory. Such a name
				// is refused, the download stream is closed and false is returned.
				if (!isInsideDir(new File(strImgDir), file)) {
					inputStream.close();
					VPLog.logW("invalid chat file name: " + strFileName);
					return bReturn;
				}
				// 如果文件不存在,则创建该文件
				if (!file.exists()) {
					file.createNewFile(); 
				}
				// 文件的输出流
		        FileOutputStream out = null;
		        try {
		        // FileOutputStream truncates the file, so an earlier copy with the same name is
		        // overwritten rather than appended to.
		        out = new FileOutputStream(file);
		        
		       // 得到sardine实例后,获取文件输入流并写入到本地文件中
				byte buffer[] = new byte[1024];
				
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				int bytesRead = 0;		
				// 1K 1K的读取文件
				while ((bytesRead = inputStream.read(buffer, 0, 1024)) != -1)
				{
					out.write(buffer, 0, bytesRead);
				}
		        } finally {
		        	// The nested finally closes the output stream even if closing the input stream
		        	// throws.
		        	try {
		        		inputStream.close();
		        	} finally {
		        		if (out != null) {
		        			out.close();
		        		}
		        	}
		        }
		        
		        // Set only after the whole stream has been copied. An exception during the copy
		        // skips this line and propagates to the caller.
		        bReturn = true;
			}
		}
		return bReturn;
	}
	
	// 判断文件是否位于指定目录之内
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		// Canonical paths resolve .. and symbolic links. A trailing separator is added so that
		// /data/img does not count as containing /data/img2/x.jpg, which a plain prefix match
		// would accept.
		String strDir = dir.getCanonicalPath();
		if (!strDir.endsWith(File.separator)) {
			strDir += File.separator;
		}
		return file.getCanonicalPath().startsWith(strDir);
	}
}
