/*
 * Keeps the client-side registry of shared meeting objects and speaks their binary protocol.
 * Outgoing requests are written as a short message ID followed by fields into a VPByteStream and
 * passed to NetObjSendData. Incoming buffers go through recvData and onProcessMsg to one F_
 * handler per ID, which update m_AllObjMap and the ordered document list m_AllDocObjIDs and then
 * notify every registered INetObjCallback. Background images are downloaded on the BKImgThread
 * looper into a .tmp file, and the result is posted back to m_MsgHandler, which renames the file
 * and notifies callbacks; in playback mode getBKImgPath takes images from the WrfRecordReader
 * instead. init must run before getBKImgFromNet or postMsgToMe, because both the handler and the
 * thread are created there.
 */
package pelbezo.netobj;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.common.ZipUtils;
import pelbezo.docview.DocManger;
import pelbezo.docview.RemoteDocument;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.wrfplayer.WrfRecordReader;
import pelbezo.wrfplayer.struct.WrfRecordElement;
import pelbezo.wrfplayer.struct.WrfRecordFileHeader;

public class NetObjClientImpl implements INetObjClient
{
	/**
	 * Created eagerly when the class loads; the constructor is still public, so any other instance
	 * has its own maps, handler and thread.
	 */
	private static NetObjClientImpl _instance = new NetObjClientImpl();
	public static NetObjClientImpl getInstance() { return _instance; }
	
	/**
	 * Maps wire class names to Java class names for the reflective createNetObj(String); both
	 * document names resolve to the same class.
	 */
	public NetObjClientImpl()
	{
		//add type mapping
		addNetObjPath("CWhiteBoardDocument", "pelbezo.docview.RemoteDocument");	// same class as CRemoteDocument
		addNetObjPath("CRemoteDocument", "pelbezo.docview.RemoteDocument");		// same class as CWhiteBoardDocument
		addNetObjPath("CCTestObj", "pelbezo.exam.CTestObj");
		addNetObjPath("CVoteNetObject", "pelbezo.vote.CVoteNetObject");
	}
	
	/**
	 * Message code that BKImgThread uses to post a download result to m_MsgHandler.
	 */
	public static final int EVENT_GET_IMG = 1;
	protected BKImgThread m_BKImgThread = null;
	protected Handler m_MsgHandler = null;
	protected WrfRecordReader m_pReader = null;
	/**
	 * ID of the object being dropped while F_DropNetObject runs its callbacks; getDocCount and
	 * getAllDocObjIDs leave it out, and an empty string means no drop is pending.
	 */
	protected String m_strPendingDelObjID = "";
	
	/**
	 * Carries one download result from the background thread to m_MsgHandler, where m_bNeedAnim
	 * selects the .imgz or .img file name.
	 */
	public class BKImgNode
	{
		String m_strObjID = new String();
		boolean m_bDownloadOK = false;
		boolean m_bNeedAnim = false;
	}
	/**
	 * Object ID to local image path; filled by putBKImg and isBKImgInDisk, and its keys are what
	 * isBKImgInUse reports.
	 */
	protected HashMap<String, String> m_BKImgMap = new HashMap <String, String>();
	/**
	 * Every known object, keyed by getNetClassID().toString().
	 */
	protected HashMap<String, NetObject> m_AllObjMap = new HashMap <String, NetObject>();
	protected HashMap<String, String > m_AllClassPathMap = new HashMap <String, String>();
	/**
	 * Document IDs in first-added order without duplicates; getPreDocID and getNextDocID cycle
	 * through this order.
	 */
	protected List<String> m_AllDocObjIDs = new ArrayList<String>();
	/**
	 * IDs this client announced through sendNetObj; F_NewObject ignores 1113 notices for them, so
	 * the client does not fetch its own objects again.
	 */
	protected Set <String> m_CreateObjIDs = new TreeSet<String>();
	
	/**
	 * Calls checkHaveDocObj after clearing so m_bHaveDocObj drops to false and DocManger hears of
	 * it; the image thread, handler and reader are kept.
	 */
	@Override
	public void cleanAllObjs()
	{
		m_strPendingDelObjID = "";
		m_AllObjMap.clear();
		m_AllDocObjIDs.clear();
		m_BKImgMap.clear();
		m_CreateObjIDs.clear();
		checkHaveDocObj();
		
		// close all doc view.
		if(iMeetingApp.getInstance().getIMainActivity() != null && iMeetingApp.getInstance().getIMainActivity().getDocViewController() != null) {
			iMeetingApp.getInstance().getIMainActivity().getDocViewController().closeAll();
		}
	}
	
	public int					m_nUserID = 0;
	public int					m_nRoomID = 0;
	public long					m_nWebUserID = 0;
	/**
	 * Default port, used until init overrides it.
	 */
	public int 					m_nBKImgServerPort = 9990;
	public String 				m_strBKImgServerIP = new String();
	
	protected List<INetObjCallback> m_arrCallback = new ArrayList<INetObjCallback>();
		
	/**
	 * A callback added twice is stored once, so it is notified once per event.
	 */
	@Override
	public final void setCallback(INetObjCallback pCallback) {if(!m_arrCallback.contains(pCallback))m_arrCallback.add(pCallback);}
	
	@Override
	public final void delCallback(INetObjCallback pCallback) {if(m_arrCallback.contains(pCallback))m_arrCallback.remove(pCallback);}
	
	protected NetObjSendData 	m_pSendData	= null;
	@Override
	public 	final void setSendData(NetObjSendData pSendData) {m_pSendData = pSendData;}
	
	@Override
	public final NetObject getNetObj(String strObjID) {return !m_AllObjMap.containsKey(strObjID) ? null : m_AllObjMap.get(strObjID);}
	
	@Override
	public final void getBKImgFromNet(String strObjID)
	{
		if (m_BKImgThread != null)
			m_BKImgThread.getImgFromHttp(strObjID);
		else
			VPLog.logE("m_BKImgThread == null");
	}
	
	/**
	 * Owns a Looper thread, so image requests are queued messages and downloads run one at a time
	 * in request order.
	 */
	public class BKImgThread implements Runnable
	{
		private boolean m_bThreadCreated = false;
		private long m_nLastLog = 0;
		
	    public class EHandler extends Handler
	    {        
	        public static final int OP_EXIT = 100;
	        public static final int OP_GET_IMG = 1;
	        public static final int OP_IDLE = 2;

	        public EHandler(Looper looper)
	        { 
	            super(looper);
	        }
	        
	        @Override
	        public void handleMessage(Message msg) 
	        {
	        	switch (msg.what)
	        	{
	        	case OP_EXIT:
	        		VPLog.logI("- BKImgThread OP_EXIT this=%s m_pNetObjClient=%s.", this, m_pNetObjClient);
	        		getLooper().quit();
	        		break;
	        	// The idle handler posts OP_IDLE each time the queue empties, so handling it leads
	        	// to the next idle post; the 20 ms sleep limits this cycle to about 50 wakeups per
	        	// second.
	        	case OP_IDLE:
	        		onIdle();
	        		try
	        		{
	        			Thread.sleep(20);
	    			}
	    			catch (InterruptedException e)
	    			{
	    				e.printStackTrace();
	    			}
	        		break;
	        	case OP_GET_IMG:
	        		onGetImg(msg);
    				break;
	        	default:
	        		break;
	        	}
	        }
	    };
	    private EHandler	m_Handler = null;
	    private NetObjClientImpl m_pNetObjClient = null;
	    
	    /**
	     * Starts the thread, then waits on this object's monitor until run has created m_Handler,
	     * so getImgFromHttp can post as soon as init returns.
	     */
	    public int init(NetObjClientImpl pNetObjClient)
	    {
	    	m_pNetObjClient = pNetObjClient;
	    	Thread thread = new Thread(this);
	    	thread.start();
	    	thread.setName("netobj.BKImgThread");

			synchronized (this)
			{
				try {
		            while(!m_bThreadCreated)
		            {
		                wait();
		            }
				} catch (InterruptedException e) {
	            }
			}// synchronized

			VPLog.logI("- BKImgThread::init() this=%s pNetObjClient=%s.", this, pNetObjClient);
			return 0;
	    }
	    
		/**
		 * The looper must be prepared before the handler is built, because EHandler binds to the
		 * looper passed in.
		 */
		@Override
		public void run()
		{
			Looper.prepare();
			Looper looper = Looper.myLooper();
			m_Handler = new EHandler(looper);
			MessageQueue queue = Looper.myQueue();
	        // Returning true keeps the idle handler installed for every later idle period.
	        queue.addIdleHandler(new MessageQueue.IdleHandler() {
	            // OnIdle, send Idle Message to BaseHandler
	            @Override
	            public boolean queueIdle() {
	                Message msg = m_Handler.obtainMessage(EHandler.OP_IDLE, 0, 0, null);
	                m_Handler.sendMessage(msg);
	                return true;
	            }
	        });

			// Sets the flag and notifies under the same lock init waits on, and only after
			// m_Handler is set.
			synchronized (this)
			{
				
	            m_bThreadCreated = true;
	            notify();
			}
			
			Looper.loop();
		}
		
		/**
		 * Decides need_anim on the calling thread: only page images of a document whose canUseVPPT
		 * is true ask for the animated version, and the flag travels to onGetImg in arg2.
		 */
		public void getImgFromHttp(String strImgID)
		{
			boolean bNeedAnim = false;
			RemoteDocument pDoc = RemoteDocument.getImgDocObj(strImgID);
			if (pDoc != null && pDoc.canUseVPPT())
			{
				bNeedAnim = RemoteDocument.isPageImg(strImgID);
			}
			postMessage(EHandler.OP_GET_IMG, 0, bNeedAnim ? 1 : 0, strImgID);
		}
		
		private void postMessage(int what, int arg1, int arg2, Object obj)
		{
		    Message msg = m_Handler.obtainMessage(what, arg1, arg2, obj);
		    m_Handler.sendMessage(msg);
		}
		
		/**
		 * Logs at most once per 60000 ms of uptime, e.g. idle calls at 1000 ms and 30000 ms log
		 * only the first.
		 */
		public void onIdle()
		{
			long now = SystemClock.uptimeMillis();
			if (now - m_nLastLog >= 60 * 1000)
			{
				m_nLastLog = now;
				VPLog.logI("- BKImgThread::onIdle() this=%s m_pNetObjClient=%s.", this, m_pNetObjClient);
			}
		}//onIdle
		
		/**
		 * Both success and failure post a BKImgNode back, so each queued request produces one
		 * onNObjRecvImg call; an early null return posts nothing.
		 */
		public void onGetImg(Message msg)
		{
			if (m_pNetObjClient == null)
			{
				VPLog.logE("- BKImgThread::OnGetImg() m_pNetObjClient == null.");
				return;
			}
			String strObjID = (String) msg.obj;
			if (strObjID ==  null)
			{
				VPLog.logE("- BKImgThread::OnGetImg() strObjID == null.");
				return;
			}
			
			boolean bNeedAnim = msg.arg2 != 0;
			// build url.
			String strURL = String.format("http://%s:%d/get_bkimg?file_id=%s&need_anim=%d&user_id=%d&web_id=%d&room_id=%d",
	    			m_pNetObjClient.m_strBKImgServerIP, m_pNetObjClient.m_nBKImgServerPort,
	    			strObjID, bNeedAnim ? 1 : 0, 
	    			m_pNetObjClient.m_nUserID, m_pNetObjClient.m_nWebUserID, m_pNetObjClient.m_nRoomID);
			
			// One-element array used as an out parameter that downloadURL fills; it is only logged
			// and stays 0 if the download never set it.
			Integer[] statusCode = { 0 };
			String strTempImgPath;
			
			try
			{
				VPLog.logI("- BKImgThread::OnGetImg() download start. file_id=%s", strObjID);
				
				// The download goes to a .tmp name, and the final name is only given later in
				// putBKImg after success is reported.
				strTempImgPath = VPUtils.getBKImgDir() + strObjID + ".tmp";
				
				boolean bOK;
				try
				{
					File file_path = new File(VPUtils.getBKImgDir());
					file_path.mkdirs();
					bOK = VPUtils.downloadURL(strURL, strTempImgPath, statusCode);
				}
				catch (Exception e)
				{
					// Any exception from creating the directory or downloading counts as a failed
					// download.
					bOK = false;
				}
				
				if (bOK)
				{
					VPLog.logI("- BKImgThread::OnGetImg() download ok. file_id=%s", strObjID);
					
					BKImgNode node = new BKImgNode();
					node.m_strObjID = strObjID;
					node.m_bNeedAnim = bNeedAnim;
					node.m_bDownloadOK = true;
					// The map update and callbacks are left to m_MsgHandler's handleMessage rather
					// than done on this thread.
					m_pNetObjClient.postMsgToMe(NetObjClientImpl.EVENT_GET_IMG, 0, 0, node);
					return;
				}
			}
			catch (Exception e)
			{
				VPLog.logW("- BKImgThread::OnGetImg() Exception. msg=%s", e.getMessage() == null ? "" : e.getMessage());
			}
			
			VPLog.logI("- BKImgThread::OnGetImg() download error. file_id=%s statusCode=%d", strObjID, statusCode[0]);
			
			BKImgNode node = new BKImgNode();
			node.m_strObjID = strObjID;
			node.m_bDownloadOK = false;
			m_pNetObjClient.postMsgToMe(NetObjClientImpl.EVENT_GET_IMG, 0, 0, node);
		}
	}
	
	/**
	 * Renames objID.tmp to objID.imgz when animated, or to objID.img otherwise; renameTo's result
	 * is not checked, and the path is recorded and true returned in every case.
	 */
	protected final boolean putBKImg(String strObjID, boolean bNeedAnim)
	{
		String strTmpImgPath = VPUtils.getBKImgDir() + strObjID + ".tmp";
		
		String strImgPath = VPUtils.getBKImgDir() + strObjID + (bNeedAnim ? ".imgz" : ".img");
		VPLog.logI("putBKImg. %s->%s", strTmpImgPath, strImgPath);
		
		try
		{
			File file = new File(strTmpImgPath);
			File newFile = new File(strImgPath);
			file.renameTo(newFile);
		}
		catch(SecurityException e)
		{
			VPLog.logE("putBKImg SecurityException error. %s->%s", strTmpImgPath, strImgPath);
		}
		catch (Exception e)
		{
			VPLog.logE("putBKImg Exception error. %s->%s", strTmpImgPath, strImgPath);
		}
		
		m_BKImgMap.put(strObjID, strImgPath);
		return true;
	}
	
	@Override
	public final NetObject createNetObj(String strClassName)
	{
		NetObject pObj = null;
		if (m_AllClassPathMap.containsKey(strClassName))
		{
			String strClassPath = m_AllClassPathMap.get(strClassName);
			
			try
			{
				Class<?> cls = Class.forName(strClassPath);
				pObj = (NetObject)cls.newInstance();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (InstantiationException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		return pObj;
	}
	
	@Override
	public final void dropChildObj(String strObjID, boolean bDeleteSelf)
	{
		NetObject pNetObj = getNetObj(strObjID);
		if (pNetObj != null)
		{
			List <String> arrObjID = new ArrayList <String>();
			pNetObj.getChildObjID(arrObjID, true);
			
			for (int nIndex = 0; nIndex < arrObjID.size(); nIndex++)
			{
				String strChildObjID = arrObjID.get(nIndex);
				dropChildObj(strChildObjID, true);
			}// for
			
			pNetObj.recycle();
		}
		
		if (bDeleteSelf)
		{
			m_AllObjMap.remove(strObjID);
			dropDocObjID(strObjID);
			checkHaveDocObj();
		}
	}
	
	/**
	 * Keeps m_AllDocObjIDs free of duplicates, so repeated registration keeps the first position.
	 */
	private final void addDocObjID(String strObjID)
	{
		if (!m_AllDocObjIDs.contains(strObjID))
			m_AllDocObjIDs.add(strObjID);
	}
	
	private final void dropDocObjID(String strObjID)
	{
		m_AllDocObjIDs.remove(strObjID);
	}
	
	@Override
	public final void dropBKImg(String strObjID)
	{
		if (m_BKImgMap.containsKey(strObjID))
			m_BKImgMap.remove(strObjID);
	}
	
	@Override
	public final void dropAllBKImg()
	{
		m_BKImgMap.clear();
	}
	
	/**
	 * 1015 下载某个会议对象(或文档，或文件等)。
	 */
	@Override
	public final boolean getOneFromNet(String strObjID, boolean bOnlyBaseInfo)
	{
		// Layout is short 1015, object GUID, boolean. True means the bytes were encoded and handed
		// to sendMsg, whose own result is ignored.
		WGuid wgObjID = new WGuid();
		wgObjID.fromStr(strObjID);
		
		boolean bResult = false;
		short sMsgID = 1015;
		ByteArrayOutputStream byOut = new ByteArrayOutputStream();
		VPByteStream os = new VPByteStreamImpl(byOut);
		
		try
		{
			os.writeShort(sMsgID);
			os.writeVPGuid(wgObjID);
			os.writeBoolean(bOnlyBaseInfo);
			
			sendMsg(byOut.toByteArray());
			bResult = true;
		}
		catch (IOException e)
		{
		}
		
		return bResult;
	}
	
	/**
	 * 1004 获取某类型的对象信息。
	 */
	@Override
	public final boolean getObjsFromNet(String strTypeName, boolean bOnlyBaseInfo)
	{
		// The object count starts at 0; F_GetNetObjects raises it when it resends this request.
		short sMsgID = 1004;
		int dwObjectNum = 0;
		ByteArrayOutputStream byOut = new ByteArrayOutputStream();
		VPByteStream os = new VPByteStreamImpl(byOut);
		
		boolean bResult = false;
		try
		{
			os.writeShort(sMsgID);
			os.writeInt(dwObjectNum);
			os.writeVPString(strTypeName);
			os.writeBoolean(bOnlyBaseInfo);
			
			sendMsg(byOut.toByteArray());
			bResult = true;
		}
		catch (IOException e)
		{
		}
		
		return bResult;
	}

	/**
	 * ReqNetObjList  1016  下载某种类型的对象列表
	 */
	@Override
	public final boolean getTypeObjList(String strTypeName)
	{
		short sMsgID = 1016;
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		VPByteStream os = new VPByteStreamImpl(bOut);
		
		boolean bResult = false;
		try {
			os.writeShort(sMsgID);
			os.writeVPString(strTypeName);
			sendMsg(bOut.toByteArray());
			bResult = true;
		} catch (IOException e) {
		}
		return bResult;
	}
	
	
	
	/**
	 * NetObjFuncCall	1013
	 */
	@Override
	public final boolean callFunction(byte[] arrBuffer, boolean bSendToMgr)
	{
		// Header is short 1013, send-to-manager flag, user ID and a zero time, then the raw
		// arrBuffer bytes are appended as-is.
		short sMsgID = 1013;
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		VPByteStream os = new VPByteStreamImpl(bOut);
		
		int nDateTime = 0;
		
		boolean bResult = false;
		try {
			os.writeShort(sMsgID);
			os.writeBoolean(bSendToMgr);
			os.writeInt(m_nUserID);
			os.writeInt(nDateTime);
			os.write(arrBuffer);
			sendMsg(bOut.toByteArray());
			bResult = true;
		} catch (IOException e) {
		}
		
		return bResult;
	}
	
	/**
	 * 1008 删除对象
	 */
	@Override
	public final boolean dropNetObj(String strObjID)
	{
		// Local removal runs after the 1008 message is sent: children first (self kept), then the
		// object and its document entry; an IOException while encoding skips all of it.
		boolean bResult = false;
		
		short sMsgID = 1008;
		WGuid wgObjID = new WGuid();
		wgObjID.fromStr(strObjID);
		int nDateTime = 0;

		ByteArrayOutputStream byOut = new ByteArrayOutputStream();
		VPByteStream os = new VPByteStreamImpl(byOut);
		
		try {
			os.writeShort(sMsgID);
			os.writeInt(m_nUserID);
			os.writeInt(nDateTime);
			os.writeVPGuid(wgObjID);

			sendMsg(byOut.toByteArray());
			
			// delete child object
			dropChildObj(strObjID, false);
			
			m_AllObjMap.remove(strObjID);
			dropDocObjID(strObjID);
			checkHaveDocObj();
			bResult = true;
		} catch (IOException e) {
		}
		
		return bResult;
	}
	
	
	// 外围接收数据
	@Override
	public final void recvData(byte[] arrBuffer)
	{
		// A buffer shorter than 2 bytes has no room for the message ID and is ignored; IO errors
		// while parsing are swallowed.
		VPByteStream is = new VPByteStreamImpl(arrBuffer);
		
		if(arrBuffer.length < 2)
			return;
		
		short wMsgId;
		try {
			wMsgId = is.readShort();
			onProcessMsg(wMsgId, is);
		} catch (IOException e) {
		}
		
		return;
	}
	
	/**
	 * Without a sender this returns false; every message goes out with the second argument 1.
	 */
	private final boolean sendMsg(byte[] arrBuffer)
	{
		if (m_pSendData == null)
			return false;
		
		return m_pSendData.sendData(arrBuffer, 1);
	}
	
	// dispatch received message by id.
	private final void onProcessMsg(short wMsgId, VPByteStream is)
	{
		// IDs not listed here are ignored.
		switch (wMsgId)
		{
		case 1004:
			F_GetNetObjects(wMsgId, is);
			break;
		case 1013:
			F_FunctionCall(wMsgId, is);
			break;
		case 1015:
			F_GetOneObject(wMsgId, is);
			break;
		case 1016:
			F_RetrieveTypeObjList(wMsgId, is);
			break;
		case 1018:
			F_RetrieveObjList(wMsgId, is);
			break;
		case 1113:
			F_NewObject(wMsgId, is);
			break;
		case 1114:
			F_DropNetObject(wMsgId, is);
			break;
		case 1119:
			F_RetrieveTypeNetObjOK(wMsgId, is);
			break;
		case 1121:
			F_ObjectPublished(wMsgId, is);
			break;
		case 1122:
			F_RetrieveNoneType(wMsgId, is);
			break;
		case 1123:
			F_RetrieveNoneObject(wMsgId, is);
			break;
		default:
			break;
		}
	}
	
	// 返回对象列表信息 1004
	private final void F_GetNetObjects(short wMsgId, VPByteStream is)
	{
		// When the result is <= 0 the request is sent again with the count one higher, e.g. 0 from
		// getObjsFromNet, then 1, then 2; a positive result ends the exchange.
		try
		{
			int dwResult = is.readInt();
			if (dwResult <= 0)
			{
				String		strParentObjID = new String();
				int			dwObjNum;
				dwObjNum = is.readInt();
				String strClassName = is.readVPString();
				boolean bOnlyBaseInfo = is.readBoolean();
				
				dwObjNum++;
				ByteArrayOutputStream byOut = new ByteArrayOutputStream();
				VPByteStream os = new VPByteStreamImpl(byOut);
				
				os.writeShort(wMsgId);
				os.writeInt(dwObjNum);
				os.writeVPString(strClassName);
				os.writeBoolean(bOnlyBaseInfo);
				sendMsg(byOut.toByteArray());
			}
		}
		catch (IOException e)
		{
		}
	}
	
	// 1015 下载整个对象信息
	private final void F_GetOneObject(short wMsgId, VPByteStream is)
	{
		// createNetObj both decodes and registers the object; callbacks then get it with false as
		// the second argument.
		String arrClassName[] = new String[1];
		NetObject pNetObj = createNetObj(is, arrClassName);
		if (pNetObj != null)
		{
			for (int nIndex = 0; nIndex < m_arrCallback.size(); nIndex++)
			{
				INetObjCallback pCallback = m_arrCallback.get(nIndex);
				if (pCallback == null)
					continue;
				
				pCallback.onNObjRecvObj(pNetObj, false);
			}// for
		}// if
	}
	
	// ObjectPublished		1121
	private final void F_ObjectPublished(short wMsgId, VPByteStream is)
	{
		// Callbacks run only when the published GUID is already in m_AllObjMap.
		String strTypeName = new String();
		WGuid guid = new WGuid();

		try
		{
			strTypeName = is.readVPString();
			guid = is.readVPGuid();
		}
		catch (IOException e)
		{
			return;
		}
		
		NetObject pNetObj = getNetObj(guid.toString());
		if (pNetObj != null)
		{
			for (int nIndex = 0; nIndex < m_arrCallback.size(); nIndex++)
			{
				INetObjCallback pCallback = m_arrCallback.get(nIndex);
				if (pCallback == null)
					continue;
				
				pCallback.onNObjPublished(pNetObj);
			}// for
		}// if
	}
	
	// NotifyDropObject	1114
	private final void F_DropNetObject(short wMsgId, VPByteStream is)
	{
		// Order matters: the pending ID hides the document from the count and list while callbacks
		// run, then children are dropped, the object recycled, the pending mark cleared, and the
		// entry removed.
		WGuid wgObjID = new WGuid();

		int dwSrcUserID = 0, dwSrcClientID = 0;
		try
		{
			dwSrcUserID = is.readInt();
			dwSrcClientID = is.readInt();
			wgObjID.decode(is);
		}
		catch (IOException e)
		{
			return;
		}
		
		if (m_AllObjMap.containsKey(wgObjID.toString()))
		{
			m_strPendingDelObjID = wgObjID.toString();

			NetObject pNetObj = getNetObj(wgObjID.toString());
			
			// callback
			for (int nIndex = 0; nIndex < m_arrCallback.size(); nIndex++)
			{
				INetObjCallback pCallback = m_arrCallback.get(nIndex);
				if (pCallback == null)
					continue;
						
				// containsKey was checked above, so the object came from the map before this call.
				pCallback.onNObjDroped(pNetObj.getNetClassID().toString(), dwSrcUserID);
			}// for
			
			dropChildObj(wgObjID.toString(), false);
			if (pNetObj != null)
			{
				pNetObj.recycle();
			}
			
			m_strPendingDelObjID = "";
			m_AllObjMap.remove(wgObjID.toString());
			dropDocObjID(wgObjID.toString());
			checkHaveDocObj();
		}
	}
	
	// NetObjFuncCall		1013
	private final void F_FunctionCall(short wMsgId, VPByteStream is)
	{
		// After the header the rest of the stream is the call payload for the object's
		// onCallProcedure; for an unknown object the payload is ignored.
		WGuid wgObjID = new WGuid();
		boolean bSendToMgr = false;
		
		int dwSrcUserID = 0, dwSrcClientID = 0;
		try
		{
			bSendToMgr = is.readBoolean();
			dwSrcUserID = is.readInt();
			dwSrcClientID = is.readInt();
			wgObjID.decode(is);
		}
		catch (IOException e)
		{
			return;
		}
		
		NetObject pNetObj = getNetObj(wgObjID.toString());
		if (pNetObj!=null)
		{
			pNetObj.onCallProcedure(is);
		}
	}

	// 1119
	private final void F_RetrieveTypeNetObjOK(short wMsgId, VPByteStream is)
	{
		// Reports success for a type with code 0, after refreshing the document flag.
		String strObjType = new String();

		try
		{
			strObjType = is.readVPString();
		}
		catch (IOException e)
		{
			return;
		}
		
		checkHaveDocObj();
		for (int nIndex = 0; nIndex < m_arrCallback.size(); nIndex++)
		{
			INetObjCallback pCallback = m_arrCallback.get(nIndex);
			if (pCallback == null)
				continue;
			
			pCallback.onNObjRecvRes(true, strObjType, 0);
		}// 
	}
	
	// return new created objects. 1113
	private final void F_NewObject(short wMsgId, VPByteStream is)
	{
		// Header is class name, object GUID, data size, parent GUID and owner GUID.
		String strClassName = new String();
		WGuid wgObjID = new WGuid(), wgParentID = new WGuid();
		WGuid wgOwnerID = new WGuid();
		int dwDataSize = 0;
		try
		{
			strClassName = is.readVPString();
			wgObjID.decode(is);
			dwDataSize = is.readInt();
			wgParentID.decode(is);
			wgOwnerID.decode(is);
		}
		catch (IOException e)
		{
			return;
		}
		
		// Objects this client created are already registered by sendNetObj.
		if (m_CreateObjIDs.contains(wgObjID.toString()))
			return;
		
		boolean bNeedAutoGetObject = true;
		
		// every callback must agree before the object is fetched automatically.
		for (int nIndex = 0; nIndex < m_arrCallback.size(); nIndex++)
		{
			INetObjCallback pCallback = m_arrCallback.get(nIndex);
			if (pCallback == null)
				continue;
			
			boolean bNeedAutoGetObjectNew = pCallback.onNObjNewEvent(strClassName, wgObjID.toString(),
				dwDataSize, wgParentID.toString(), wgOwnerID.toString());
			
			// Logical AND of all votes: callbacks answering true and false give false. Each
			// callback is still called after a false, and with no callbacks the object is fetched.
			if (bNeedAutoGetObject && bNeedAutoGetObjectNew)
			{
				bNeedAutoGetObject = true;
			}
			else
			{
				bNeedAutoGetObject = false;
			}
		}// for
		
		if (bNeedAutoGetObject)
		{
			getOneFromNet(wgObjID.toString(), false);
		}
	}
	
	/**
	 * Same callback as the 1119 handler, but with code 1.
	 */
	private final void F_RetrieveNoneType(short wMsgId, VPByteStream is)
	{
		String strObjType = new String();

		try
		{
			strObjType = is.readVPString();
		}
		catch (IOException e)
		{
			return;
		}

		checkHaveDocObj();
		for (int nIndex = 0; nIndex < m_arrCallback.size(); nIndex++)
		{
			INetObjCallback pCallback = m_arrCallback.get(nIndex);
			if (pCallback == null)
				continue;
			
			pCallback.onNObjRecvRes(true,strObjType,1);
		}// for
	}
	
	/**
	 * Reports the missing object's ID with false and code 1.
	 */
	private final void F_RetrieveNoneObject(short wMsgId, VPByteStream is)
	{
		WGuid wgObjID = new WGuid();

		try
		{
			wgObjID.decode(is);
		}
		catch (IOException e)
		{
			return;
		}

		for (int nIndex = 0; nIndex < m_arrCallback.size(); nIndex++)
		{
			INetObjCallback pCallback = m_arrCallback.get(nIndex);
			if (pCallback == null)
				continue;
			
			pCallback.onNObjRecvRes(false,wgObjID.toString(),1);
		}// for
	}

	/**
	 * The list is read only when the result is 0; otherwise callbacks receive an empty list with
	 * the object ID.
	 */
	private final void F_RetrieveObjList(short wMsgId, VPByteStream is)
	{
		String strType = new String();
		WGuid wgObjID = new WGuid();
		List <NetObjInfo> arrObjList = new ArrayList<NetObjInfo>();

		try
		{
			int dwResult = is.readInt();
			strType = is.readVPString();
			wgObjID.decode(is);
			if (dwResult == 0)
			{
				arrObjList = (List<NetObjInfo>) is.readVPObjList(NetObjInfo.class);	
			}
		}
		catch (IOException e)
		{
			return;
		}
		
		for (int nIndex = 0; nIndex < m_arrCallback.size(); nIndex++)
		{
			INetObjCallback pCallback = m_arrCallback.get(nIndex);
			if (pCallback == null)
				continue;
			
			pCallback.onNObjRecvList(false, wgObjID.toString(), arrObjList);
		}// for
	}
	
	// 接收对象列表信息 RetrieveTypeObjList 1016 
	private final void F_RetrieveTypeObjList(short wMsgId, VPByteStream is)
	{
		// As for 1018, but callbacks get true and the type name instead of an object ID.
		String strType = new String();
		List <NetObjInfo>arrObjList = new ArrayList<NetObjInfo>();

		try
		{
			int dwResult = is.readInt();
			strType = is.readVPString();
			if (dwResult == 0)
			{
				arrObjList = (List<NetObjInfo>) is.readVPObjList(NetObjInfo.class);
			}
		}
		catch (IOException e)
		{
			return;
		}

		for (int nIndex = 0; nIndex < m_arrCallback.size(); nIndex++)
		{
			INetObjCallback pCallback = m_arrCallback.get(nIndex);
			if (pCallback == null)
				continue;

			pCallback.onNObjRecvList(true, strType, arrObjList);
		}// for
	}// F_RetrieveTypeObjList
	
	// get local cached image file path by objid.
	@Override
	public final String getBKImgPath(String strObjID, int nAnim)
	{
		// First syncs m_BKImgMap with files already on disk. If the ID is still absent and a
		// reader is set, the image is extracted from the record into objID.tmp, renamed by
		// putBKImg, and unzipped when animated.
		isBKImgInDisk(strObjID);

		String strBKImgInDisk = new String();
		if (!m_BKImgMap.containsKey(strObjID))
		{
			if (m_pReader == null)
				return "";

			boolean bNeedAnim = false;

			WrfRecordElement[] ppRecordElement = new WrfRecordElement[1];
			boolean bRet = m_pReader.readBKImg(strObjID, ppRecordElement);
			if (!bRet)
				return "";

			RemoteDocument pDoc = RemoteDocument.getImgDocObj(strObjID);
			if (pDoc != null && pDoc.canUseVPPT() && RemoteDocument.isPageImg(strObjID))
			{
				bNeedAnim = true;
			}

			try
			{
				VPLog.logI("- getBKImgPath() readBKImg. file_id=%s", strObjID);
				String strTempImgPath = VPUtils.getBKImgDir() + strObjID + ".tmp";
				try
				{
					File file_path = new File(VPUtils.getBKImgDir());
					file_path.mkdirs();

					// pass the header.
					byte[] arrContent = ppRecordElement[0].getContent();
					VPByteStream content = new VPByteStreamImpl(arrContent);
					// Records whose leading flag is not WRF_MOBILEIMG_FLAG are rejected with an
					// empty path.
					int dwFileFlag = content.readInt();
					if (dwFileFlag != WrfRecordFileHeader.WRF_MOBILEIMG_FLAG)
					{
						VPLog.logW("- getBKImgPath() readBKImg error format. file_id=%s dwFileFlag=%d", strObjID, dwFileFlag);
						return "";
					}
					// skip to image stream.
					content.readByte();		// bres
					content.readVPString();	// fileid
					content.readVPString();	// filename
					content.readInt();		// createtime
					content.readInt();		// ftype
					int nBufferLen = content.readInt();
					// Rejects negative lengths or lengths larger than the whole record before
					// allocating the buffer.
					if (nBufferLen < 0 || nBufferLen > arrContent.length)
					{
						VPLog.logW("- getBKImgPath() readBKImg error length. file_id=%s nBufferLen=%d", strObjID, nBufferLen);
						return "";
					}
					byte[] arrBKImgBuffer = new byte[nBufferLen];
					content.readFully(arrBKImgBuffer);
					
					VPUtils.saveBufferToFile(arrBKImgBuffer, strTempImgPath);

					putBKImg(strObjID, bNeedAnim);
				}
				catch (Exception e)
				{
					// strBKImgInDisk is still empty here, so a failure while extracting returns
					// "".
					return strBKImgInDisk;
				}

				if (bNeedAnim)
				{
					unZipBKImg(strObjID);
				}
			}
			catch (Exception e)
			{
				VPLog.logW("- getBKImgPath() Exception. msg=%s", e.getMessage() == null ? "" : e.getMessage());
				return "";
			}
			
			// Records the extracted .img or .imgz in the map if the file now exists.
			isBKImgInDisk(strObjID);
		}
		
		if (m_BKImgMap.containsKey(strObjID))
		{
			strBKImgInDisk = m_BKImgMap.get(strObjID);
			
			boolean bNeedAnim = false;
				
			RemoteDocument pDoc = RemoteDocument.getImgDocObj(strObjID);
			if (pDoc != null && pDoc.canUseVPPT())
			{
				bNeedAnim = RemoteDocument.isPageImg(strObjID);
			}
				
			// Animated images map to one file per frame, e.g. nAnim 7 for ID abc gives abc_007.img
			// in the image directory; a missing frame triggers one unzip, and "" is returned if it
			// is still missing.
			if (bNeedAnim)
			{
				strBKImgInDisk = String.format("%s%s_%03d.img", VPUtils.getBKImgDir(),
					strObjID, nAnim);

				File imgFile = new File(strBKImgInDisk);
				boolean bExists = imgFile.exists();
				if (!bExists)
				{
					unZipBKImg(strObjID);
					File checkFile = new File(strBKImgInDisk);
					if (!checkFile.exists())
						strBKImgInDisk = "";
				}
			}
		}
		
		return strBKImgInDisk;
	}
	
	// unzip bkimgz same as the strObjID.
	@Override
	public final boolean unZipBKImg(String strObjID)
	{
		// Unpacks objID.imgz into the image directory; true only when DoUpZipFile returned without
		// throwing.
		boolean bres = false;
		String strZipImgPath = VPUtils.getBKImgDir() + strObjID + ".imgz";
		File pZipFile = new File(strZipImgPath);
		if(null == pZipFile)
		{
			VPLog.logE("- unZipBKImg error (null == pZipFile). file_id=%s", strObjID);
			return bres;
		}
			
		try
		{
			ZipUtils.DoUpZipFile(pZipFile, VPUtils.getBKImgDir(), true);
			bres = true;
		}
		catch(SecurityException e)
		{
			VPLog.logE("- unZipBKImg error SecurityException. msg=%s file_id=%s", e.getMessage() == null ? "" : e.getMessage(), strObjID);
		}
		catch(IOException e)
		{
			VPLog.logE("- unZipBKImg error IOException. msg=%s file_id=%s", e.getMessage() == null ? "" : e.getMessage(), strObjID);
		}
		catch(Exception e)
		{
			VPLog.logE("- unZipBKImg error Exception. msg=%s file_id=%s", e.getMessage() == null ? "" : e.getMessage(), strObjID);
		}
		
		return bres;
	}
	
	// check if BKImg in disk.
	@Override
	public boolean isBKImgInDisk(String strObjID)
	{
		// Uses the same need-anim rule as getImgFromHttp to choose .imgz or .img; an existing file
		// is added to the map, but a missing one is not removed from it.
		boolean bNeedAnim = false;
		
		RemoteDocument pDoc = RemoteDocument.getImgDocObj(strObjID);
		if (pDoc != null && pDoc.canUseVPPT())
		{
			bNeedAnim = RemoteDocument.isPageImg(strObjID);
		}
		
		String strImgPath = VPUtils.getBKImgDir() + strObjID + (bNeedAnim ? ".imgz" : ".img");
		boolean bExists = false;
		bExists = VPUtils.fastFileExists(strImgPath);
		
		if (bExists && !m_BKImgMap.containsKey(strObjID))
		{
			m_BKImgMap.put(strObjID, strImgPath);
		}
		
		return bExists;
	}
	
	/**
	 * Each call updates the IDs and server address; only the first creates m_MsgHandler and the
	 * image thread. Handler() binds to the calling thread's Looper, so that thread must have one,
	 * and callbacks run there.
	 */
	@Override
	public void init(int nUserID, long nWebUserID, int nRoomID, String strServerIP, int nServerPort)
	{
		m_nUserID = nUserID;
		m_nWebUserID = nWebUserID;
		m_nRoomID = nRoomID;
		m_strBKImgServerIP = strServerIP;
		m_nBKImgServerPort = nServerPort;
		
		if (m_MsgHandler == null)
		{
			m_MsgHandler = new Handler ()
			{
				@Override
				public void handleMessage (Message msg)
				{
					switch (msg.what)
					{
					case EVENT_GET_IMG:
						BKImgNode node = (BKImgNode)msg.obj;
						if (node != null)
						{
							if (node.m_bDownloadOK)
							{
								// The file is renamed and mapped before callbacks run, so they can
								// already resolve it through getBKImgPath.
								putBKImg(node.m_strObjID, node.m_bNeedAnim);
							}
							
							for (int nIndex = 0; nIndex < m_arrCallback.size(); nIndex++)
							{
								INetObjCallback pCallback = m_arrCallback.get(nIndex);
								if (pCallback == null)
									continue;
								
								pCallback.onNObjRecvImg(node.m_strObjID, node.m_bDownloadOK);
							}// for
							
						}
						break;
					default:
						break;
					}
				}
			};
			
			m_BKImgThread = new BKImgThread();
			m_BKImgThread.init(this);
		}// if m_MsgHandler == null
	}
	
	/**
	 * Recomputes the flag from the document list, logs when it changes, and notifies DocManger on
	 * every call, changed or not.
	 */
	private void checkHaveDocObj()
	{
		boolean bHaveDocObj = m_AllDocObjIDs.size() > 0;
		if (m_bHaveDocObj != bHaveDocObj)
		{
			VPLog.logI("m_bHaveDocObj changed from %b to %b", m_bHaveDocObj, bHaveDocObj);
		}
		m_bHaveDocObj = bHaveDocObj;
		
		DocManger.getInstance().onCheckHaveDocObj();
	}
	
	public boolean m_bHaveDocObj = false;
	
	/**
	 * Requires init to have created m_MsgHandler.
	 */
	public void postMsgToMe(int what, int arg1, int arg2, Object obj)
	{
		Message msg = m_MsgHandler.obtainMessage(what, arg1, arg2, obj);
		m_MsgHandler.sendMessage(msg);
	}

	@Override
	public boolean isBKImgInUse(String strObjID)
	{
		return m_BKImgMap.containsKey(strObjID);
	}
	
	// 新创建对象 createNetObject 1007
	@Override
	public boolean sendNetObj(NetObject obj)
	{
		// Stamps the creator ID and encodes short 1007, user ID, zero time, class name and the
		// object body; the object is registered locally before sending, and only the name
		// CRemoteDocument (any case) is counted as a document here.
		obj.m_uCreateID = this.m_nWebUserID;
		obj.setNetObjClient(this);
		
		boolean bResult = false;
		short sMsgID = 1007;
		ByteArrayOutputStream byOut = new ByteArrayOutputStream();
		VPByteStream os = new VPByteStreamImpl(byOut);
		
		int nDateTime = 0;
		try
		{
			os.writeShort(sMsgID);
			os.writeInt(m_nUserID);
			os.writeInt(nDateTime);
			os.writeVPString(obj.getNetClassName());
			obj.encode(os);
			
			m_AllObjMap.put(obj.getNetClassID().toString(), obj);
			
			if(obj.getNetClassName().equalsIgnoreCase("CRemoteDocument"))
			{
				addDocObjID(obj.getNetClassID().toString());
			}
			checkHaveDocObj();
			
			sendMsg(byOut.toByteArray());
			m_CreateObjIDs.add(obj.getNetClassID().toString());
			bResult = true;
		}
		catch(IOException e)
		{
		}
		
		return bResult;
	}

	/**
	 * Relies on the not-found branch of getNextDocID, which returns the last list entry.
	 */
	@Override
	public String getLastDocID()
	{
		return getNextDocID("");
	}

	/**
	 * Steps back with wrap-around, e.g. with 3 IDs found at index 0, (0 - 1 + 3) % 3 = 2; an
	 * unknown ID returns the first entry. The count check leaves out the pending ID, but the
	 * search uses the full list.
	 */
	@Override
	public String getPreDocID(String strObjID)
	{
		if(getDocCount() < 1)
			return  "";
		
		int nFoundIndex = -1;
		for(int nIndex = 0; nIndex < m_AllDocObjIDs.size(); nIndex++)
		{
			String strTmpObjID = m_AllDocObjIDs.get(nIndex);
			if(strTmpObjID == null)
				continue;
			
			if(strTmpObjID.equals(strObjID))
			{
				nFoundIndex = nIndex;
				break;
			}
		}// for
		
		if(nFoundIndex == -1)
		{
			return m_AllDocObjIDs.get(0);
		}
		
		int nNextIndex = (nFoundIndex - 1 + m_AllDocObjIDs.size()) % m_AllDocObjIDs.size();
		return m_AllDocObjIDs.get(nNextIndex);
	}
	
	/**
	 * Steps forward with wrap-around, e.g. with 3 IDs found at index 2, (2 + 1) % 3 = 0; an
	 * unknown ID returns the last entry.
	 */
	@Override
	public String getNextDocID(String strObjID)
	{
		if(getDocCount() < 1)
			return  "";
		
		int nFoundIndex = -1;
		for(int nIndex = 0; nIndex < m_AllDocObjIDs.size(); nIndex++)
		{
			String strTmpObjID = m_AllDocObjIDs.get(nIndex);
			if(strTmpObjID == null)
				continue;
			
			if(strTmpObjID.equals(strObjID))
			{
				nFoundIndex = nIndex;
				break;
			}
		}// for
		
		if(nFoundIndex == -1)
		{
			return m_AllDocObjIDs.get(m_AllDocObjIDs.size() - 1);
		}
		
		int nNextIndex = (nFoundIndex + 1) % m_AllDocObjIDs.size();
		return m_AllDocObjIDs.get(nNextIndex);
	}

	// get doc count.
	@Override
	public int getDocCount()
	{
		// Counts on a copy so the pending drop is left out without changing the stored list, e.g.
		// 3 IDs including the pending one gives 2.
		if (!m_strPendingDelObjID.isEmpty())
		{
			List<String> tmpAllDocObjIDs = new ArrayList<String>(m_AllDocObjIDs);
			tmpAllDocObjIDs.remove(m_strPendingDelObjID);
			return tmpAllDocObjIDs.size();
		}

		return m_AllDocObjIDs.size();
	}

	// get all doc object ids.
	@Override
	public List<String> getAllDocObjIDs()
	{
        // Returns a new list each call, without the pending drop, so callers cannot change the
        // stored order.
        List<String> tmpAllDocObjIDs = new ArrayList<String>(m_AllDocObjIDs);
	    if (!m_strPendingDelObjID.isEmpty())
        {
            tmpAllDocObjIDs.remove(m_strPendingDelObjID);
        }
		return tmpAllDocObjIDs;
	}

	/**
	 * The first mapping for a name wins; later ones are ignored.
	 */
	private final void addNetObjPath(String strClassName, String strClassPath)
	{
		if(!m_AllClassPathMap.containsKey(strClassName))
		{
			m_AllClassPathMap.put(strClassName, strClassPath);
		}
	}

	/**
	 * In playback mode only the two document classes are built; other classes return null with
	 * their name set in arrClassName and the body unread. If decode throws an IOException, the
	 * instance is returned without being registered.
	 */
	@Override
	public NetObject createNetObj(VPByteStream is, String[] arrClassName)
	{
		NetObject pNetObj = null;
		arrClassName[0] = "";
		
		try
		{
			String strClassName = new String();
			strClassName = is.readVPString();
			arrClassName[0] = strClassName;
			
			// 录像播放模式下只创建文档对象
			if (strClassName.equalsIgnoreCase("CWhiteBoardDocument") || strClassName.equalsIgnoreCase("CRemoteDocument") || !iMeetingApp.getInstance().isWrfPlayerMode())
			{
				pNetObj = createNetObj(strClassName);
				if (pNetObj == null)
					return pNetObj;
				
				pNetObj.decode(is);
				pNetObj.setNetObjClient(this);
				
				m_AllObjMap.put(pNetObj.getNetClassID().toString(), pNetObj);
				if(strClassName.equalsIgnoreCase("CRemoteDocument") || strClassName.equalsIgnoreCase("CWhiteBoardDocument"))
				{
					addDocObjID(pNetObj.getNetClassID().toString());
				}
				checkHaveDocObj();
				
				return pNetObj;
			}
		}
		catch (IOException e)
		{
			return pNetObj;
		}
		return pNetObj;
	}
	
	/**
	 * Registers a document that was decoded elsewhere (e.g. read from a file) as createNetObj does.
	 */
	public final void pushNetObj(RemoteDocument pDoc)
	{
		// Registers the object as a document whatever its class name.
		pDoc.setNetObjClient(this);
		m_AllObjMap.put(pDoc.getNetClassID().toString(), pDoc);
		addDocObjID(pDoc.getNetClassID().toString());
		checkHaveDocObj();
	}

	// 录像模式使用
	@Override
	public void setWrfRecordReader(WrfRecordReader pReader) {
		// A non-null reader lets getBKImgPath fall back to record data when no local file is
		// mapped.
		m_pReader = pReader;
	}
	
}
