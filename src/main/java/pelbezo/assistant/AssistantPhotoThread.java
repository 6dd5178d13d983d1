/*
 * Runs a background looper thread that saves a captured photo, uploads it to the WebDAV server
 * under "Helper/" and tells the remote real user about it. pushPhoto wraps the bitmap and path in
 * a PhotoInfo and posts it to the thread's handler, so onPushPhoto runs on this thread. When the
 * real user is online and the file exists, the file is uploaded and a SendUserMessagePDU naming
 * the uploaded path is forwarded to that user; otherwise a failure message goes to the callback
 * handler. The local file is removed afterwards in both cases. pushPhoto does nothing until
 * start() has let run() create the handler, or after exit().
 */
package pelbezo.assistant;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.RemoteControlPadMgr;
import pelbezo.imeeting.WebDAVServerMgr;
import pelbezo.mtmgr.PDU.SendUserMessagePDU;

public class AssistantPhotoThread extends Thread{
	public static final int	OP_PUSH_PHOTO			= 1;
	
	/**
	 * Created on this thread inside run(); null before that and after exit(), which pushPhoto
	 * checks before posting.
	 */
	private Handler					m_Handler		= null;
	private Looper					m_Looper		= null;
	/**
	 * Handler supplied by the caller; receives a message only when an upload fails.
	 */
	private Handler					m_CallBackHandler = null;
		
	public AssistantPhotoThread(Handler handler) {
		m_CallBackHandler	= handler;
	}
	
	@Override
	public void run() {
		// prepare must come before the Handler is built on this thread's looper.
		Looper.prepare();
		m_Looper = Looper.myLooper();

		m_Handler = new Handler(m_Looper) {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case OP_PUSH_PHOTO:
					onPushPhoto(msg);
					break;
				}
			}						
		};		 
	
		// Blocks here handling messages until exit() quits the looper.
		Looper.loop();	
	}
	
	
	/**
	 * Clearing the handler first makes later pushPhoto calls no-ops; quit() ends the loop without
	 * delivering messages still queued.
	 */
	public void exit()
	{
		if(m_Looper != null)
		{
			m_Handler = null;
			m_Looper.quit();
		}
	}
	
	public void pushPhoto(Bitmap bitmap,String filepath)
	{
		if(m_Handler != null)
		{
			PhotoInfo photoinfo = new PhotoInfo(bitmap,filepath);
			Message msg = m_Handler.obtainMessage(OP_PUSH_PHOTO,0,0,photoinfo);
			m_Handler.sendMessage(msg);
		}
	}
	
	/**
	 * Carries the bitmap and its target path as the message object.
	 */
	class PhotoInfo{
		public PhotoInfo(Bitmap bmp,String path)
		{
			bitmap		= bmp;
			filepath	= path;
		}
		
		public Bitmap				bitmap			= null;
		public String				filepath		= null;
	}
	private void onPushPhoto(Message msg)
	{
		boolean bSuccess	= false;
		String filename 	= null;
		PhotoInfo photoinfo	= (PhotoInfo)msg.obj;
		String filepath		= photoinfo.filepath;
		File	file		= new File(filepath);
		// With a null bitmap nothing is written, and whatever file already sits at the path is
		// what gets uploaded.
		if(photoinfo.bitmap != null)
		{
			VPUtils.saveBitmap(photoinfo.bitmap, filepath);
		}
			if(!RemoteControlPadMgr.getInstance().isRealUserOnline())
			{
				bSuccess = false;
				VPLog.log("pc persenter not online");
			}
			else
			{
				if(!file.exists())
				{
					bSuccess = false;
				}
				else
				{
					
					// Takes the text after the last slash, e.g. "/sdcard/p.jpg" gives index 7 and
					// name "p.jpg"; a path with no slash, a slash only at index 0, or a trailing
					// slash leaves filename null.
					int iPos = filepath.lastIndexOf('/');
					if(iPos > 0 && iPos < filepath.length() - 1)
					{			
						filename = filepath.substring(iPos + 1, filepath.length());
					}

					bSuccess = WebDAVServerMgr.getInstance().pushFileToNet(file,
							"Helper/" + filename);
				}
			}
			
			if(bSuccess)
			{
				SendUserMessagePDU ctrlRecPDU = new SendUserMessagePDU();
				// The message is the upload-picture prefix followed by the same remote path used
				// for the upload, so the receiver can find the file.
				String MessageValue = SendUserMessagePDU.ASSIST_OPT_UPPIC
						+ "Helper/" + filename;
				ctrlRecPDU.PropMap.put(SendUserMessagePDU.CMDASSIST_OPT,
						MessageValue);
				MeetingMgr.getInstance().m_Room.forwardByCommand(ctrlRecPDU,
						RemoteControlPadMgr.getInstance().getRealUserID(),
						false);
			}
			else
			{
				VPLog.log("photo upload failed");
				// The message has what 1002 and arg1 1.
				Message message = new Message();
				message.what = 1002;
				message.arg1 = 1;
				m_CallBackHandler.sendMessage(message);
			}
			
			// Deleted whatever the outcome, so the local copy never outlives one push.
			if(file.exists())
			{
				file.delete();
			}
	}
}
