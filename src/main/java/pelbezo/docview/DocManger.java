/*
 * Coordinates the documents shared in a meeting: it tracks remote documents held by the net-object
 * client, drives the single document view and its tabs, and mirrors the active document to other
 * participants through SyncMgr window statuses. Incoming "D-DOC" and "CPS" statuses come back
 * through onSetWindowStatus and are applied locally. Cloud documents are opened by sending convert
 * PDUs to the room, and the replies arrive on a Handler. Those replies update a map of
 * per-document records keyed by database ID, refresh the opening count on the view and notify a
 * listener. A converted document is linked back to its record because its creator ID encodes the
 * database ID. Lifecycle calls run in order setAct, startInital, onLoginOK, onDocFramesRecvOK,
 * leaveMeeting.
 */
package pelbezo.docview;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import pelbezo.common.TfxStr;
import pelbezo.common.VPLog;
import pelbezo.common.VPObservable;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.PrivilegeMgr;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.DocOpenFileController;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.mtmgr.PDU.ServerDocConvertOperatorPDU;
import pelbezo.mtmgr.PDU.ServerDocConvertOperatorResPDU;
import pelbezo.mtmgr.PDU.ServerDocQueryStatusPDU;
import pelbezo.mtmgr.PDU.ServerDocQueryStatusResPDU;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.netobj.NetObject;

/**
 * Singleton reached through getInstance. As a SyncMgr.IWindowSync it receives window-status and
 * privilege callbacks from SyncMgr.
 */
public class DocManger implements SyncMgr.IWindowSync {   
    
    public static final String VALUE_DocType_EXCEL = "DocType_EXCEL";
    public static final String VALUE_DocType_PPT = "DocType_PPT";
    public static final String VALUE_DocType_WORD = "DocType_WORD";
    public static final String VALUE_DocType_PDF = "DocType_PDF";
    public static final String VALUE_DocType_PIC = "DocType_PIC";
    public static final String VALUE_DocType_UND = "DocType_UND";
    public static final String VALUE_DocType_UNKNOWN = "DocType_UNKNOWN";
    public static final int DOCCONVERT_USERID = (0xfffffff0);
    /**
     * Creator ID given to a document produced by cloud conversion: this base plus the numeric
     * database ID. Database ID 42 gives 0x400000000000002A; the WEBID mask recovers
     * 0x4000000000000000 and the DBID mask recovers 42.
     */
    public static final long  DOCCONVERT_WEBID = 0x4000000000000000L;
    public static final long  DOCCONVERT_WEBID_MASK = 0xf000000000000000L;
    public static final long  DOCCONVERT_DBID_MASK = 0x0fffffffffffffffL;
    /**
     * Created eagerly when the class loads, so the constructor's PDU and window-sync registration
     * happen on first use of the class.
     */
    private static DocManger _instance = new DocManger();
    public Handler m_ReceivePDUHandler;
    /**
     * Cap on open tabs checked by addWhiteBoard; it is static and not final, so other code can
     * change it.
     */
    public static int MAX_DOC_COUNT = 10;
    /**
     * Null until setAct runs. attachView, closeDoc, openDocFile, addWhiteBoard and others
     * dereference it without a check.
     */
    private IMainActivity m_Act;

    /**
     * One cloud document as seen by this client. The strings default to "" so isEmpty and equals
     * can be called on a fresh record, such as the bare one built in
     * updateCloudDocFileInfoMapDocStatus.
     */
    public static class DocOpenFileInfo
    {
        public String m_strDocURL = "";
        public String m_strDocDBID = "";
        public String m_strDocGUID = "";
        public String m_strDocName = "";
        public String m_strDocDateTime = "";
        public String m_strDocExt = "";
        public int m_dwDocLength = 0;
        /**
         * Latest status code from the server. 0 is the reset value. 1 and 8 count as opening, and
         * a change to 4, 5 or 6 produces a failure tip.
         */
        public int m_dwLastResponse = 0;   
    }
    /**
     * Records keyed by database ID string. Entries are added by the update methods and removed
     * only by the clear in leaveMeeting.
     */
    private Map<String, DocOpenFileInfo> m_allCloudDocFileInfoMap = new HashMap<String, DocOpenFileInfo>();
    
    public DocOpenFileController.NotifyChangeListener m_listenerCloudDocOpenFileController = null;
    
    
    /**
     * False until the first onLoginOK, and reset by leaveMeeting, so it tells DocComm whether a
     * login is a repeat within the same meeting.
     */
    private boolean m_bIsReconnect = false; 
    
    private VPDocView m_DocView = null;
    /**
     * Starts as the NetObjClientImpl singleton; startInital swaps in the client for the meeting.
     */
    private INetObjClient m_pNetObjClient = NetObjClientImpl.getInstance();
    /**
     * Last whiteboard number handed out. getWDocName reloads it from the shared "W_PAGENUM" status
     * before each use.
     */
    private int iNameIndex = 0;
        
    /**
     * Set only by onDocFramesRecvOK and cleared by startInital, onLoginOK and leaveMeeting.
     * attachView syncs to others only while it is true.
     */
    private boolean m_bDocFrameReceived = false;    
    /**
     * Tick value of the last accepted openDocFile; 0 means none yet, which bypasses the debounce.
     */
    private int m_lastOpenDocTickcount = 0;
    
    private VPObservable m_DocOperationObservable = null;
    
    public static DocManger getInstance(){
        return _instance;
    }
    
    /**
     * The observable must exist before anything can register. The PDU handler and window sync are
     * wired here once for the singleton.
     */
    public DocManger(){
        m_DocOperationObservable = new VPObservable();
        registerPDUReceiver();
        SyncMgr.getInstance().registerWindowSync(this);
    }
    
    private void registerPDUReceiver(){
        // A no-argument Handler binds to the Looper of the thread running the constructor, so
        // replies are handled on that thread. msg.obj must be the raw ByteBuffer of the PDU.
        m_ReceivePDUHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ByteBuffer Received = (ByteBuffer) msg.obj;
                switch (msg.what) {
                case CMD_PDU_Value.CMD_SERVERDOC_CONVERT_OPERATOR_RES_PDU:
                    onServerDocConvertOperatorResMessage(Received);
                    break;
                case CMD_PDU_Value.CMD_SERVERDOC_QUERY_STATUS_RES_PDU:
                    onServerDocQueryStatusResMessage(Received);
                    break;
                default:
                    break;
                }
            }
            
        };
        
        // Registering with the room sink routes both reply commands to this handler; other
        // commands reaching it fall to the empty default.
        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_SERVERDOC_CONVERT_OPERATOR_RES_PDU, m_ReceivePDUHandler);
        MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(CMD_PDU_Value.CMD_SERVERDOC_QUERY_STATUS_RES_PDU, m_ReceivePDUHandler);
    }
    
    public void addDocOperationObserver(Observer observer) {
        m_DocOperationObservable.addObserver(observer);
    }
    
    public void deleteDocOperationObserver(Observer observer) {
        m_DocOperationObservable.deleteObserver(observer);
    }
    
    /**
     * Marks the observable changed before notifying, as in java.util.Observable, where
     * notifyObservers does nothing unless setChanged was called.
     */
    public void notifyVPObservable(VPObservable.VPEvent ev){
        m_DocOperationObservable.setChanged();
        m_DocOperationObservable.notifyObservers(ev);
    }

    /**
     * Caches the activity's doc view, which getActiveDoc, invalidation and every view call depend
     * on. If the controller has no view yet, those calls become no-ops.
     */
    public void setAct(IMainActivity act) {
        m_Act = act;
        m_DocView = act.getDocViewController().getDocView();
        VPLog.logI("setAct m_DocView=%d", m_DocView==null?0:m_DocView.hashCode());
    }
    
    /**
     * Resets the frame-received flag so documents attached during the initial download are not
     * echoed back. It then hands the new client to DocComm.
     */
    public void startInital(INetObjClient pNetObjClient){
        VPLog.logI("StartInital");
        m_bDocFrameReceived = false;

        m_pNetObjClient = pNetObjClient;
        m_pNetObjClient.setWrfRecordReader(null);
        DocComm.getInstance().startInital(pNetObjClient);
    }
    
    /**
     * Clears per-meeting state, including whiteboard numbering, debounce, reconnect flag and cloud
     * records, before dropping all objects and notifying DocComm.
     */
    public void leaveMeeting(){     
        iNameIndex = 0;
        
        m_lastOpenDocTickcount = 0;
        
        m_bIsReconnect = false;
        m_bDocFrameReceived = false;
        
        m_allCloudDocFileInfoMap.clear();

        closeAllDocs();

        DocComm.getInstance().leaveMeeting();
    }
    
    /**
     * Only empties the client's object store; no tabs are closed and nothing is synced here.
     */
    public void closeAllDocs(){
    	if(m_pNetObjClient!= null){
    	    m_pNetObjClient.cleanAllObjs();
    	}
    }
    
    public void onLoginOK() {
        VPLog.logI("onLoginOK");
        m_bDocFrameReceived = false;
        // The old value is kept so DocComm receives false on the first login and true on later
        // ones, while the field is set for the next call.
        boolean bIsReconnect = m_bIsReconnect;
        if(!m_bIsReconnect){
            m_bIsReconnect = true;
        }
        // The view is detached from any document before the client drops its objects, so it never
        // points at a removed one.
        if(m_DocView != null){
            m_DocView.setActiveView(null);
            m_DocView.invalidate();
        }
        if(m_pNetObjClient != null){
            m_pNetObjClient.cleanAllObjs();
        }
        
        DocComm.getInstance().onLoginOK(bIsReconnect);
        
        // Re-queries conversion status after login only in teacher pad or phone mode, when the
        // server supports documents and a document URL is configured.
        if((iMeetingApp.getInstance().isTeacherPadMode() || iMeetingApp.getInstance().isTeacherPhoneMode())
            && IPDU.canOpenDoc() && !GlobalSetting.getInstance().m_strDocURL.isEmpty()){
            queryServerDocStatus();
        }
    }
    

    public INetObjClient getNetObjClient(){
        return m_pNetObjClient;
    }

    public void syncFromNet() {
    }

    /**
     * Activates a document by net ID. Null clears the view, and an ID the client no longer holds
     * falls back to the last document. Every branch ends by broadcasting the result through
     * syncDocViewSend.
     */
    public void setActiveViewByDocID(String strDocID) {
        if (strDocID == null) {
        	VPLog.logW("- SetActiveViewByDocID error doc. strDocID == null");
        	if(m_DocView != null){
	            m_DocView.setActiveView(null);
	            m_DocView.invalidate();
        	}
            this.syncDocViewSend();
        }
        else{
            RemoteDocument pDoc = (RemoteDocument)m_pNetObjClient.getNetObj(strDocID);
            if (pDoc == null) {//此文档不存在
            	VPLog.logW("- SetActiveViewByDocID error doc. doc_id=%s",strDocID);
            	
                switchToLastDoc();
                this.syncDocViewSend();
                return;
            }else{
                // The tab controller switches first so the tab bar and the view agree on the
                // active document.
                m_Act.getDocViewController().docSwitchToTab(strDocID);
            	if(m_DocView != null){
	                m_DocView.setActiveView(pDoc);
	                m_DocView.invalidate();
            	}
	            this.syncDocViewSend();
            }
        } 
    }
    
    public int getDocCount(){
        return m_pNetObjClient == null? 0: m_pNetObjClient.getDocCount();
    }
    
    /**
     * With exactly one document it only shows a tip. Otherwise it asks the client for the document
     * after the active one, or the first when none is active (empty ID). The tip names the
     * document that became active after the switch.
     */
    public void switchToNextDoc(boolean bWithTip){
        if(this.getDocCount() == 1){
            iMeetingApp.getInstance().showAppTips("当前只有一个文档，无需切换");
        }
        else{
            RemoteDocument pActiveDoc = DocManger.getInstance().getActiveDoc();
            String strNextDocID = "";
            if(pActiveDoc != null){
                strNextDocID = m_pNetObjClient.getNextDocID(pActiveDoc.getNetClassID().toString());
            }
            else{
                strNextDocID = m_pNetObjClient.getNextDocID("");
            }
            if(strNextDocID != null && !strNextDocID.isEmpty()){
                this.setActiveViewByDocID(strNextDocID);
                RemoteDocument pDoc = this.getActiveDoc();
                if(pDoc != null && bWithTip){
                    String strTipDocName = String.format("切换到《%s》", pDoc.getDocumentName());
                    iMeetingApp.getInstance().showAppTips(strTipDocName);
                }
            }
        }
    }

    /**
     * Does nothing without sync privilege. Otherwise it publishes "D-FBAR" (outside video mode)
     * and "D-DOC" with the active document ID, then lets the active document push its own state.
     */
    public void syncDocViewSend(){
        if(PrivilegeMgr.getInstance().hasPrivilegeToSync()){
	        String strCurrentDocID="";
	        RemoteDocument pActiveDoc = DocManger.getInstance().getActiveDoc();
	        if(pActiveDoc != null){
	            strCurrentDocID = pActiveDoc.getNetClassID().toString();
	        }
	
	        boolean bUIInVideoMode = false;
	        if(iMeetingApp.getInstance().getIMainActivity() != null){
	            bUIInVideoMode = iMeetingApp.getInstance().getIMainActivity().isUIInVideoMode();
	        }
	        if(!bUIInVideoMode){
	            int dwStatus = 32872;
	            SyncMgr.getInstance().setWindowStatus("D-FBAR", dwStatus);
	        }
	        // With no active document no "D-DOC" update is sent at all.
	        if(!strCurrentDocID.isEmpty()){
	            SyncMgr.getInstance().setWindowStatusEx("D-DOC", 0, strCurrentDocID);
	        }
	        if (pActiveDoc != null) {
	            RemoteDocument pDoc = pActiveDoc;
	            pDoc.syncToNet();
	        }
        }
    }

    /**
     * Binds a newly received or created document to the view and its tab. Converted documents also
     * refresh the GUID of their cloud record.
     */
    public void attachView(RemoteDocument pDoc){
        if (pDoc != null) {
            if(pDoc.isDoc()){
                this.checkUpdateDocOpenFileGUID(pDoc.m_uCreateID);
            }
            if(m_DocView != null){
                pDoc.setView(m_DocView);
            }
            int iret = m_Act.getDocViewController().docAttachToTab(pDoc);
            if(iret == 1){//真正的attach,则设置新任务标记
                // The enlarge-animation flag is raised only for the duration of setActiveView, so
                // only a real new attach sees it.
                m_Act.getDocViewController().m_bNeedsEnlargeDocAnimation = true;
                if(m_DocView != null){
                    m_DocView.setActiveView(pDoc);
                }
                m_Act.getDocViewController().m_bNeedsEnlargeDocAnimation = false;
            }
            if(m_DocView != null){
                m_DocView.invalidate();
            }
            if(this.m_bDocFrameReceived){//本端建立的新文件，需要同步与他人
                syncDocViewSend();
            }
        }
    }

    public boolean getIsDocFrameReceived() {
        return m_bDocFrameReceived;
    }
    
    /**
     * getLastDocID returning "" means no documents remain. The result is not synced here; callers
     * do that.
     */
    private void switchToLastDoc(){
        String strLastDocID = m_pNetObjClient.getLastDocID();
        if(strLastDocID.isEmpty()){//所有文档都关闭了
        	if(m_DocView != null){
	            m_DocView.setActiveView(null);
	            m_DocView.invalidate();
        	}
        }
        else{
            RemoteDocument pDocLast = (RemoteDocument)m_pNetObjClient.getNetObj(strLastDocID);
            m_Act.getDocViewController().docSwitchToTab(strLastDocID);
        	if(m_DocView != null){
	            m_DocView.setActiveView(pDocLast);
	            m_DocView.invalidate();
        	}
        }
    }
    
    /**
     * Cancels the server conversion first without closing (false), because closeDoc below closes
     * the object. It syncs even when no document is active.
     */
    public void closeActiveDoc(){

        RemoteDocument pActiveDoc = DocManger.getInstance().getActiveDoc();
        if(pActiveDoc != null){
            DocOpenFileInfo info = DocManger.getInstance().getDocOpenFileInfoByGuid(pActiveDoc.getNetClassID().toString());
            if(info != null){
                DocManger.getInstance().cancelOpenDocFileFromCloud(info.m_strDocDBID, false);
                VPLog.logI("closeActiveDoc doc_dbid=%s", info.m_strDocDBID);
            }
            closeDoc(pActiveDoc.getNetClassID().toString());
        }
        this.syncDocViewSend();
    }
    
    /**
     * Looks up the document and enforces canCloseDoc; an unknown ID is only logged.
     */
    public void closeDoc(String strDocID){
        RemoteDocument pDoc = (RemoteDocument)m_pNetObjClient.getNetObj(strDocID);
        if(pDoc == null){
            VPLog.logE("- CloseDoc error doc. doc_id=%s",strDocID);
            return;
        }       
        if(canCloseDoc(strDocID)){
            this.closeDoc(pDoc, true);
        }
        else{
            m_Act.showAppTips("当前用户不能关闭选择的文档！");
        }
    }
    
    /**
     * bNetDelete true removes the document from the shared store after moving the selection off
     * it; false leaves the store alone and only updates the selection.
     */
    public void closeDoc(RemoteDocument pDocument, boolean bNetDelete){
        if(pDocument != null){
            VPLog.logI("- DocManger::CloseDoc() 关闭<<%s>> doc_id=%s 总页数(%d) bNetDelete=%b",pDocument.getDocumentName(),
                    pDocument.getNetClassID().toString(), pDocument.getPageCount(), bNetDelete);
            
            // Image list and tab are cleaned before the selection changes, so the view never
            // redraws a closed tab's images.
            DocComm.getInstance().clearImgList(pDocument);
            
            m_Act.getDocViewController().docClose(pDocument);
            
            if(m_DocView != null){
                m_DocView.invalidate();
                m_DocView.cleanForegroundView();
            }
            if(bNetDelete){            
                
                {
                    // The document is still counted here because dropNetObj runs afterwards, hence
                    // the <= 1 test for "this was the last one".
                    if(this.getActiveDoc() == pDocument){
                        switchToPreDoc(true);
                    }
                    else if(this.getDocCount() <= 1){
                        setActiveViewByDocID(null);
                    }
                }
                
                // Dropped only after the selection has moved, then the new state is broadcast.
                m_pNetObjClient.dropNetObj(pDocument.getNetClassID().toString());
                syncDocViewSend();
            }
            else{
                {
                    
                    if(this.getActiveDoc() == pDocument){
                        switchToPreDoc(false);
                    }
                    else if(this.getDocCount() < 1){
                        setActiveViewByDocID(null);
                    }
                    
                    syncDocViewSend();
                }
            }
        }
    }

    public void getDocmentIDs(List<String> DocIds){
    }

    /**
     * Maps a pen-image ID to its page ID, or treats the ID itself as a page ID, then finds the
     * owning document. The view redraws with reset scale only if that document is active and
     * showing that page.
     */
    public void bkImgRefreshByID(String strImgID) {
        if (strImgID != null && !strImgID.isEmpty()) {
        	String strPageID = RemoteDocument.getPenImgPageID(strImgID);
        	if(strPageID == null || strPageID.isEmpty()){
        		strPageID = strImgID;
        	}
        	String strDocID = RemoteDocument.getImgDocID(strPageID);
            NetObject pNetObject = m_pNetObjClient.getNetObj(strDocID);
            {
                RemoteDocument pDocument = (RemoteDocument) pNetObject;
                if(pDocument != null){
                    if(m_DocView != null && m_DocView.isActiveView(pDocument) && pDocument.isCurrPage(strPageID)){
                        m_DocView.invalidateWithResetScale();
                    }
                }
            }
        }
    }

    public void onDocRefresh(RemoteDocument pDoc, boolean bRefreshPageList){
    }
    
    public void allDocPageToTop(){
    }

    public void setViewPosByDocID(String strObjID, int iX, int iY, int dwRatio){
        if(m_DocView != null){
            m_DocView.setViewPosByDocID(strObjID, iX, iY, dwRatio);
        }
    }
    
    /**
     * Moves the marker stored in m_ElePos and repaints two small squares, one around the old spot
     * and one around the new. Each square is centred on the page point scaled by getPageFitScale,
     * shifted by the view offset and the m_endx/m_endy pan, with 12 pixels margin each side.
     */
    public void setElPosByObj( String  wsObjID,  int iX,  int iY){
        if(m_DocView != null){
        	
        	//记录当前之前位置，用于刷新背景
        	Point pPt = m_DocView.getOffsetPoint();
        	int startx = m_DocView.m_ElePos.getiPosX();
        	int starty = m_DocView.m_ElePos.getiPosY();
        	m_DocView.m_ElePos.setValue(wsObjID, iX, iY);
        	// With offset (100,50), old position (40,30), scale 2 and no pan, the old square is
        	// (168,98)-(192,122).
        	m_DocView.invalidate((int)(pPt.x + startx*m_DocView.m_MoveCtrol.getPageFitScale()-10 +m_DocView.m_MoveCtrol.m_endx-2), 
							     (int)(pPt.y + starty*m_DocView.m_MoveCtrol.getPageFitScale()-10 +m_DocView.m_MoveCtrol.m_endy-2), 
								 (int)(pPt.x + startx*m_DocView.m_MoveCtrol.getPageFitScale()+10 +m_DocView.m_MoveCtrol.m_endx+2),
        					     (int)(pPt.y + starty*m_DocView.m_MoveCtrol.getPageFitScale()+10 +m_DocView.m_MoveCtrol.m_endy+2));
        	
        	//记录当前之后位置，用于刷新背景
        	startx = m_DocView.m_ElePos.getiPosX();
        	starty = m_DocView.m_ElePos.getiPosY();
        	m_DocView.invalidate((int)(pPt.x + startx*m_DocView.m_MoveCtrol.getPageFitScale()-10 +m_DocView.m_MoveCtrol.m_endx-2), 
							     (int)(pPt.y + starty*m_DocView.m_MoveCtrol.getPageFitScale()-10 +m_DocView.m_MoveCtrol.m_endy-2), 
								 (int)(pPt.x + startx*m_DocView.m_MoveCtrol.getPageFitScale()+10 +m_DocView.m_MoveCtrol.m_endx+2),
        					     (int)(pPt.y + starty*m_DocView.m_MoveCtrol.getPageFitScale()+10 +m_DocView.m_MoveCtrol.m_endy+2));
        }
    }

    /**
     * Applies status set by another participant. "D-DOC" carries the active document ID and is
     * ignored when empty. "CPS" carries a colon-separated object ID, x and y for the position
     * marker.
     */
    @Override
    public void onSetWindowStatus(String WndName, int dwStatus) {
        if(WndName.compareTo("D-DOC") == 0){
            String strAddParam = SyncMgr.getInstance().getWindowAddParam("D-DOC");
            if(!strAddParam.isEmpty()){//有活动文档
                setActiveViewByDocID(strAddParam);
            }
        }
        else if(WndName.compareTo("CPS") == 0){
            boolean[] bExists= new boolean[1];
            SyncMgr.getInstance().getWindowStatus("CPS", bExists);
            
            String wsAddr = SyncMgr.getInstance().getWindowAddParam("CPS");
            String wsObjID = TfxStr.tfxGetParm(wsAddr, ":", 1);
            String wsX = TfxStr.tfxGetParm(wsAddr, ":", 2);
            String wsY = TfxStr.tfxGetParm(wsAddr, ":", 3);
            
            // parseInt throws NumberFormatException if either field is not a plain integer, so a
            // malformed "CPS" value aborts this callback.
            int iX = Integer.parseInt(wsX);
            int iY = Integer.parseInt(wsY);
            setElPosByObj(wsObjID, iX, iY);
        }
    }

    @Override
    public void onSetMeetingMode(byte dwMeetingMode) {
    }

    @Override
    public void onUserPrivilegeChange(int dwUserID) {
        if(m_DocView != null){
            m_DocView.onUserPrivilegeChange(dwUserID);
        }
    }

    @Override
    public void onChairManChange(boolean bOldChairManIsMe) {
    }

    @Override
    public void onSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID){
    }

    @Override
    public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID, int dwOldWRFPlayingUserID){
    }
    
    /**
     * Marks the initial frame download complete so later attaches are broadcast, then asks
     * MeetingMgr to rebuild the data view from network state.
     */
    public void onDocFramesRecvOK(){
        VPLog.logI("m_bDocFrameReceived = true");
        m_bDocFrameReceived = true;
        
        MeetingMgr.getInstance().syncDataViewFromNet(null);
    }
    
    /**
     * Opens the document picker only when the server supports documents and a URL is configured.
     * Otherwise it shows a dialog.
     */
    public void openDocFile(){
        //如果目标主机不支持转换直接为无效
        if(IPDU.canOpenDoc()
            && !GlobalSetting.getInstance().m_strDocURL.isEmpty()
            )
        {
            int dwTickCount = VPUtils.timeGetTime();
            // Calls arriving fewer than 1000 timeGetTime units after the last accepted one are
            // dropped; a stored 0 skips the check.
            if(m_lastOpenDocTickcount != 0 && dwTickCount - m_lastOpenDocTickcount < 1000){
                return;
            }
            m_lastOpenDocTickcount = VPUtils.timeGetTime();
            m_Act.showOpenDocFileActivity();
        }
        else{
            iMeetingApp.getInstance().dialogBox("抱歉，当前课堂不支持打开文档");
        }
    }
//----------应用白板相关------------------------
    public void addWhiteBoard(){
        // Only while logged in. The tab count, which includes whiteboards and documents, is
        // checked against MAX_DOC_COUNT before DocComm creates the board.
        if(MeetingMgr.getInstance().isMeetingLogined())
        {
            ArrayList<String> tab_list = m_Act.getDocViewController().getTabTable();
            if(tab_list.size() >= MAX_DOC_COUNT)
            {
                m_Act.showAppTips("已经达到最大的共享文档个数，请先关闭一些已经打开的文档");
            }
            else{
                String strDocName = this.getWDocName();
                DocComm.getInstance().addWhiteBoard(strDocName);   
                MeetingMgr.getInstance().addVPActionData("vpdoc2", 0);
            }
        }
    }

    /**
     * Picks the next whiteboard number not used by an open whiteboard and publishes it as
     * "W_PAGENUM". Example: "W_PAGENUM" is 2 and a board named "3" is open, so 3 is skipped and
     * "4" is returned and stored. A missing status starts the count at 1.
     */
    public String getWDocName(){
        String Num = "1";
        boolean[] bExists= new boolean[1];//bExists 为False
        this.iNameIndex = SyncMgr.getInstance().getWindowStatus("W_PAGENUM",bExists);
        if(!bExists[0]){
            this.iNameIndex = 0;
        }
        boolean bContinue = false;
        ArrayList<String> tab_list = m_Act.getDocViewController().getTabTable();
        do{
            this.iNameIndex++;
            Num = String.valueOf(this.iNameIndex);
            bContinue = false;
            if(tab_list != null)for (int i = 0; i < tab_list.size(); i++) {
                String strDocID = tab_list.get(i);
                RemoteDocument pDoc = (RemoteDocument)m_pNetObjClient.getNetObj(strDocID);
                if(pDoc != null && pDoc.m_bWhiteBoard != 0){
                    String strText = pDoc.m_strFileName;
                    // This local shadows the field. A name that is not a number parses as 0 and
                    // never matches, since candidates start at 1.
                    int iNameIndex = 0;
                    try{
                        iNameIndex = Integer.valueOf(strText);
                    }catch (NumberFormatException e){}
                    if (iNameIndex == this.iNameIndex) {
                        bContinue = true;
                        break;
                    }
                }
            }

        }while(bContinue);

        SyncMgr.getInstance().setWindowStatus("W_PAGENUM", this.iNameIndex);
        
        return Num;
    }
    
    /**
     * Selects the document before the active one, or the first if none is active. bLocalOpt true
     * means the closing document is still counted, so a count of 1 already means nothing remains.
     */
    private void switchToPreDoc(boolean bLocalOpt){
        if(bLocalOpt){
            if(this.getDocCount() <= 1){
                if(m_DocView != null){
                    m_DocView.setActiveView(null);
                }
                return;
            }
        }
        else{
            if(this.getDocCount() < 1){
                if(m_DocView != null){
                    m_DocView.setActiveView(null);
                }
                return;
            }
        }
        
        RemoteDocument pActiveDoc = DocManger.getInstance().getActiveDoc();
        String strNextDocID = "";
        if(pActiveDoc != null){
            strNextDocID = m_pNetObjClient.getPreDocID(pActiveDoc.getNetClassID().toString());
        }
        else{
            strNextDocID = m_pNetObjClient.getNextDocID("");
        }

        if(strNextDocID != null && !strNextDocID.isEmpty()){
            this.setActiveViewByDocID(strNextDocID);
        }
    }
    
    /**
     * Active document as held by the view; null before setAct or when nothing is shown.
     */
    public RemoteDocument getActiveDoc(){
        return m_DocView != null ? m_DocView.getCurDoc() : null;
    }
    
    public boolean canDoPreAction(){
        return m_DocView != null ? m_DocView.canDoPreAction() : false;        
    }
    
    public boolean canDoNextAction(){
        return m_DocView != null ? m_DocView.canDoNextAction() : false;        
    }
    
    /**
     * Needs changeable privilege 64 and no WRF-playing user (ID 0); canNoteDoc follows the same
     * pattern with 128.
     */
    public boolean canAddDoc(){
    	return PrivilegeMgr.getInstance().hasTheChangeablePriv(64)
    			&& MeetingMgr.getInstance().getWRFPlayingUserID() == 0;
    }

    public boolean canNoteDoc(){
    	return PrivilegeMgr.getInstance().hasTheChangeablePriv(128)
    			&& MeetingMgr.getInstance().getWRFPlayingUserID() == 0;
    }
    
    /**
     * Managers may close any document; others only documents whose creator ID equals their web
     * user ID. Unknown IDs give false.
     */
    public boolean canCloseDoc(String strDocID){
        boolean canClose = false;
        RemoteDocument pDoc = (RemoteDocument)m_pNetObjClient.getNetObj(strDocID);
        if(pDoc != null 
                && (UserMgr.getInstance().isManager() || pDoc.m_uCreateID == MeetingMgr.myWebUserID())){
            canClose = true;
        }
        
        return canClose;
    }
    
    /**
     * Nothing is allowed while a view-only WRF-playing user is set. Otherwise sync privilege, role
     * 8 or 4, or attendee navigation on the view allows page operations.
     */
    public boolean canOptDocViewPage(){
        boolean canOpt = false;
        if(MeetingMgr.getInstance().getWRFPlayingUserIDForViewOnly() == 0){
            if(PrivilegeMgr.getInstance().hasPrivilegeToSync()){
                canOpt = true;
            }
            else if(UserMgr.getInstance().userHaveRole((short)8) 
                    || UserMgr.getInstance().userHaveRole((short)4)){
                canOpt = true;
            }
            else{
                if(this.m_DocView != null && m_DocView.canAttendeeNavigate()){
                    canOpt = true;
                }
            }
        }
        return canOpt;
    }
//---------------云文档相关--------------------------------------
    
    public void setNotifyCloudDocInfoChangeListener(DocOpenFileController.NotifyChangeListener listener){
        // Single listener; a later call replaces the earlier one, and null disables notification.
        m_listenerCloudDocOpenFileController = listener;
    }
    
    /**
     * Fills an empty GUID from the open documents, possibly with "" if none matches. An existing
     * GUID is replaced only by a different, non-empty match, so a GUID is never cleared here.
     */
    public void updateCloudDocFileDocGUID(DocOpenFileInfo pOneDocFileInfo, String strDocDBID){
        if(pOneDocFileInfo != null){
            if(pOneDocFileInfo.m_strDocGUID.isEmpty()){
                pOneDocFileInfo.m_strDocGUID = this.findDocIDFromDBID(strDocDBID);
            }
            else{
                String strDocGUID = this.findDocIDFromDBID(strDocDBID);
                if(!strDocGUID.isEmpty() && !pOneDocFileInfo.m_strDocGUID.equals(strDocGUID)){
                    pOneDocFileInfo.m_strDocGUID = strDocGUID;
                }
            }
        }
    }
    
    /**
     * A new database ID is stored as is. For a known one the incoming record replaces the stored
     * record but inherits its status and GUID, so a listing refresh does not lose progress. The
     * argument object itself is modified and kept.
     */
    public void updateCloudDocFileInfoMap(DocOpenFileInfo oneDocFileInfo){
        String strDocDBID = oneDocFileInfo.m_strDocDBID;
        if(!m_allCloudDocFileInfoMap.containsKey(strDocDBID)){
            m_allCloudDocFileInfoMap.put(strDocDBID, oneDocFileInfo);
            this.updateCloudDocFileDocGUID(oneDocFileInfo, strDocDBID);
        }
        else{
            DocOpenFileInfo oneDocFileInfoLocal = m_allCloudDocFileInfoMap.get(strDocDBID);
            int dwOldLastResponse = oneDocFileInfoLocal.m_dwLastResponse;
            String strOldDocGUID = oneDocFileInfoLocal.m_strDocGUID;
            oneDocFileInfoLocal = oneDocFileInfo;
            oneDocFileInfoLocal.m_dwLastResponse = dwOldLastResponse;
            oneDocFileInfoLocal.m_strDocGUID = strOldDocGUID;
            m_allCloudDocFileInfoMap.put(strDocDBID, oneDocFileInfoLocal);
            this.updateCloudDocFileDocGUID(oneDocFileInfoLocal, strDocDBID);
        }
    }
    
    /**
     * Records the server status for one database ID, creating a bare record if needed, and shows a
     * tip when the status changes to 4, 5 or 6.
     */
    public void updateCloudDocFileInfoMapDocStatus(String strDocDBID, int dwResponse){
        if(strDocDBID.isEmpty()){//空ID时把所有状态清零
            for (DocOpenFileInfo oneDocFileInfo : m_allCloudDocFileInfoMap.values()) 
            {
                oneDocFileInfo.m_dwLastResponse = 0;
            } 
        }
        else{
            int dwOldLastResponse = 0;
            String strDocName = "";
            if(!m_allCloudDocFileInfoMap.containsKey(strDocDBID)){
                DocOpenFileInfo oneDocFileInfoLocal = new DocOpenFileInfo();
                m_allCloudDocFileInfoMap.put(strDocDBID, oneDocFileInfoLocal);
                oneDocFileInfoLocal.m_strDocDBID = strDocDBID;
                oneDocFileInfoLocal.m_dwLastResponse = dwResponse;
                this.updateCloudDocFileDocGUID(oneDocFileInfoLocal, strDocDBID);
            }
            else{
                DocOpenFileInfo oneDocFileInfoLocal = m_allCloudDocFileInfoMap.get(strDocDBID);
                dwOldLastResponse = oneDocFileInfoLocal.m_dwLastResponse;
                oneDocFileInfoLocal.m_dwLastResponse = dwResponse;
                strDocName = oneDocFileInfoLocal.m_strDocName;
                if(strDocName == null){
                    strDocName = "";
                }
                if(oneDocFileInfoLocal.m_strDocExt != null && !oneDocFileInfoLocal.m_strDocExt.isEmpty()){
                    strDocName +=  "." + oneDocFileInfoLocal.m_strDocExt;
                }
                this.updateCloudDocFileDocGUID(oneDocFileInfoLocal, strDocDBID);
            } 
            // A new record starts from 0 with no name, so its tip is the generic prefix. Example:
            // "report" with extension "pdf" moving from 1 to 6 gives the conversion-failure tip
            // naming "report.pdf".
            if(dwOldLastResponse != dwResponse){
                if(!strDocName.isEmpty()){
                    strDocName = "文档打开失败：打开《" + strDocName + "》时";
                }
                else{
                    strDocName = "文档打开失败：";
                }
                String strText = "";
                if(dwResponse == 4){
                    strText = strDocName + "无法分配转换服务器";
                    
                }
                else if(dwResponse == 5){
                    strText = strDocName + " 文档获取失败";
                }
                else if(dwResponse == 6){
                    strText = strDocName + " 文档转换失败";
                }
                if(!strText.isEmpty()){
                    iMeetingApp.getInstance().showAppTips(strText, iMeetingApp.getInstance().m_pMainActivity);
                }
            }
        }
    }
    
    public DocOpenFileInfo getDocFileInfoByDocDBID(String strDocDBID){
        return m_allCloudDocFileInfoMap.get(strDocDBID);
    }


    
    /**
     * Linear scan returning the first record whose GUID matches; HashMap order decides among
     * duplicates, and a null argument never matches.
     */
    public DocOpenFileInfo getDocOpenFileInfoByGuid(String strDocGuid){
        DocOpenFileInfo info = null;
        for (DocOpenFileInfo oneDocFileInfo : m_allCloudDocFileInfoMap.values()) 
        {
            if(oneDocFileInfo.m_strDocGUID.equals(strDocGuid)){
                info = oneDocFileInfo;
                break;
            }
        }
        return info;
    }
    
    /**
     * Notifies the cloud listener, then fires "onDocNumChange" to all doc-operation observers.
     */
    public void onCheckHaveDocObj(){
        onNotifyCloudDocOpenFileController();
        
        VPObservable.VPEvent ev = new VPObservable.VPEvent();
        ev.strEventName = "onDocNumChange";
        DocManger.getInstance().notifyVPObservable(ev);
    }
    
    public void onNotifyCloudDocOpenFileController(){
        if(m_listenerCloudDocOpenFileController != null){
            m_listenerCloudDocOpenFileController.onNotify();
        }
    }
    
    /**
     * Returns true once the request is sent, not when conversion succeeds; an unknown database ID
     * returns false and sends nothing.
     */
    public boolean openDocFileFromCloud(String strOpenDocDBID){
        boolean opened = false;
        DocOpenFileInfo oneDocFileInfo = m_allCloudDocFileInfoMap.get(strOpenDocDBID);
        if(oneDocFileInfo != null){

            String strDocGUID = "";
            // The test always passes, so every call stores a freshly generated GUID on the record
            // before it goes into the PDU.
            if(strDocGUID.isEmpty()){
                strDocGUID = VPUtils.generateGUID();
                oneDocFileInfo.m_strDocGUID = strDocGUID;
            }
            
            String strDocFullName = oneDocFileInfo.m_strDocName;
            if(!oneDocFileInfo.m_strDocExt.isEmpty()){
                strDocFullName = strDocFullName + "." + oneDocFileInfo.m_strDocExt;
            }
            
            ServerDocConvertOperatorPDU startPDU = new ServerDocConvertOperatorPDU();
            // This method sends type 1; cancelOpenDocFileFromCloud sends type 2 on the same PDU
            // class.
            startPDU.m_wType = 1;
            startPDU.m_dwUserID = MeetingMgr.myUserID();
            startPDU.m_ullWebID = MeetingMgr.myWebUserID();
            startPDU.m_dwDocLength = oneDocFileInfo.m_dwDocLength;
            startPDU.m_strUserNickName = MeetingMgr.myNickName();
            startPDU.m_strDocURL = oneDocFileInfo.m_strDocURL;
            startPDU.m_strDocDBID = oneDocFileInfo.m_strDocDBID;
            startPDU.m_strDocGUID = oneDocFileInfo.m_strDocGUID;
            startPDU.m_strDocName = strDocFullName;

            MeetingMgr.getInstance().m_Room.sendPDU2(startPDU);
            MeetingMgr.getInstance().addVPActionData("vpdoc", 0);
            
            VPLog.logI("- m_wType=%d, m_strDocDBID=%s, m_strDocGUID=%s, m_strDocName=%s", 
                    startPDU.m_wType, startPDU.m_strDocDBID, startPDU.m_strDocGUID, startPDU.m_strDocName);

            opened = true;
        }
        return opened;
    }
    
    /**
     * Decodes the convert reply, stores its status, then refreshes the opening count and the
     * listener in that order so both see the new status.
     */
    private void onServerDocConvertOperatorResMessage(ByteBuffer Received){
        ServerDocConvertOperatorResPDU PDU = null;
        if(Received != null){
            // clear resets position to 0 and limit to capacity so decoding starts at the buffer's
            // beginning, read as little-endian.
            Received.clear();
            Received.order(ByteOrder.LITTLE_ENDIAN);
            PDU = new ServerDocConvertOperatorResPDU();
            PDU.decode(Received);

            VPLog.logI("- m_dwResponse=%d, m_strDocDBID=%s, m_strDocGUID=%s", 
                    PDU.m_dwResponse, PDU.m_strDocDBID, PDU.m_strDocGUID);
            //更新资源
            this.updateCloudDocFileInfoMapDocStatus(PDU.m_strDocDBID, PDU.m_dwResponse);
            updateDocOpenFileOpeningCount();
            this.onNotifyCloudDocOpenFileController();
            
        }
        
    }
    
    /**
     * Asks the server for the status of every conversion for this user; the reply is handled by
     * onServerDocQueryStatusResMessage.
     */
    public void queryServerDocStatus(){
        ServerDocQueryStatusPDU PDU = new ServerDocQueryStatusPDU();  
        PDU.m_dwUserID = MeetingMgr.myUserID();
        MeetingMgr.getInstance().m_Room.sendPDU2(PDU);
        
        VPLog.logI("- send");
    }
    
    /**
     * Applies every database ID and status pair from the reply through the same update path as
     * single replies, then refreshes the count and listener once.
     */
    private void onServerDocQueryStatusResMessage(ByteBuffer Received){
        ServerDocQueryStatusResPDU PDU = null;
        if(Received != null){
            Received.clear();
            Received.order(ByteOrder.LITTLE_ENDIAN);
            PDU = new ServerDocQueryStatusResPDU();
            PDU.decode(Received);
            
            VPLog.logI("- m_DocDBID_Status_map.size()=%d", PDU.m_DocDBID_Status_map.size());
            
            
            Iterator<Map.Entry<String, Byte>> iter = PDU.m_DocDBID_Status_map.entrySet().iterator();  
            while (iter.hasNext()) {  
                Map.Entry<String, Byte> entry = iter.next();  
                String strDocDBID = entry.getKey();  
                int nStatus = entry.getValue(); 
                //更新资源
                this.updateCloudDocFileInfoMapDocStatus(strDocDBID, nStatus);
            }  

            updateDocOpenFileOpeningCount();
            this.onNotifyCloudDocOpenFileController();
            
        }
    }
    
    /**
     * Sends the cancel request, and with bCloseObj also closes the converted document. Its net ID
     * comes from the record's GUID, or else from a search by creator ID.
     */
    public void cancelOpenDocFileFromCloud(String strDocDBIDToCancel, boolean bCloseObj){
        
        ServerDocConvertOperatorPDU startPDU = new ServerDocConvertOperatorPDU();
        startPDU.m_wType = 2;
        startPDU.m_dwUserID = MeetingMgr.myUserID();
        startPDU.m_strDocDBID = strDocDBIDToCancel;
        MeetingMgr.getInstance().m_Room.sendPDU2(startPDU);
        
        if(bCloseObj){
            String strDocGUID = "";
            DocOpenFileInfo DocInfo = this.getDocFileInfoByDocDBID(strDocDBIDToCancel);
            if(DocInfo != null){
                strDocGUID = DocInfo.m_strDocGUID;
            }
            if(strDocGUID != null && !strDocGUID.isEmpty()){
                this.closeDoc(strDocGUID);
            }
            else{
                strDocGUID = this.findDocIDFromDBID(strDocDBIDToCancel);
                if(strDocGUID != null){
                    this.closeDoc(strDocGUID);
                }
            }
        }
        VPLog.logI("- m_wType=%d, m_strDocDBID=%s", startPDU.m_wType, startPDU.m_strDocDBID);
    }
    
    /**
     * Counts records whose status is 1 or 8, the same test isDocOpenFileOpening applies to one
     * record.
     */
    public int getDocOpenFileOpeningFromCloudCount(){
        int nCount = 0;
        for (DocOpenFileInfo oneDocFileInfo : m_allCloudDocFileInfoMap.values()) 
        {
            if(oneDocFileInfo.m_dwLastResponse == 1
                || oneDocFileInfo.m_dwLastResponse == 8){
                nCount += 1;
            }
            
        }

        return nCount;
        
    }

    public void updateDocOpenFileOpeningCount(){
        int nCount = getDocOpenFileOpeningFromCloudCount();
        if(m_DocView != null){
            m_DocView.updateDocOpenFileOpeningCount(nCount);
        }
    }

    
    public boolean isDocOpenFileOpening(String strDocDBID){
        boolean bOpened = false;
        DocOpenFileInfo pInfo = getDocFileInfoByDocDBID(strDocDBID);
        if(pInfo != null){
            bOpened = (pInfo.m_dwLastResponse == 1 || pInfo.m_dwLastResponse == 8);
        }
        return bOpened;
    }
    
    //根据转换ID查找是否打开了文档转换
    public String findDocIDFromDBID(String strDocDBID){
        // Returns the net ID of the first open document whose creator ID is DOCCONVERT_WEBID plus
        // the numeric database ID, or "" if none matches. A non-numeric ID makes Long.valueOf
        // throw NumberFormatException.
        String strDocGuid = "";
        if(strDocDBID != null && !strDocDBID.isEmpty()){
            long ullDocCreateWebID = DOCCONVERT_WEBID + Long.valueOf(strDocDBID);
            List<String> tmpAllDocObjIDs = m_pNetObjClient.getAllDocObjIDs();
            for(int nIndex = 0; nIndex < tmpAllDocObjIDs.size(); nIndex++){
                String strTmpObjID = tmpAllDocObjIDs.get(nIndex);
                if(strTmpObjID != null && !strTmpObjID.isEmpty()){
                    RemoteDocument pDoc = (RemoteDocument)m_pNetObjClient.getNetObj(strTmpObjID);
                    if(pDoc != null && pDoc.m_uCreateID == ullDocCreateWebID){
                        strDocGuid = pDoc.getNetClassID().toString();
                        return strDocGuid;
                    }
                }
            }
        }
        return strDocGuid;
    }
    
    /**
     * True only if a matching open document exists; null or empty IDs give false.
     */
    public boolean isDocOpenFileOpened(String strDocDBID){
        
        if(strDocDBID != null && !strDocDBID.isEmpty()){
            String strDocGuid = this.findDocIDFromDBID(strDocDBID);
            if(!strDocGuid.isEmpty()){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only creator IDs whose top four bits equal those of DOCCONVERT_WEBID are treated as
     * converted documents. For 0x400000000000002A the database ID is 42, and record "42" gets its
     * GUID refreshed if it exists.
     */
    private void checkUpdateDocOpenFileGUID(long ullDocCreateWebID){
        if((ullDocCreateWebID & DOCCONVERT_WEBID_MASK) == DOCCONVERT_WEBID){
            long ullDocDBID = (ullDocCreateWebID & DOCCONVERT_DBID_MASK);
            String strDocDBID = String.valueOf(ullDocDBID);
            DocOpenFileInfo Info = this.getDocFileInfoByDocDBID(strDocDBID);
            if(Info != null){
                Info.m_strDocGUID = this.findDocIDFromDBID(strDocDBID);
            }
        }
    }
    
    public void checkDocCompModeChange(){
        if(m_DocView != null){
            m_DocView.checkDocCompModeChange();
        }
    }
    
}
