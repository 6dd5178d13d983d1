/*
 * Applies the document events of a recording to the document view. Each onXxx method receives a
 * raw payload, parses it with VPByteStream where needed, and updates the net object store and the
 * VPDocView taken from the activity. onCreateDocument builds an object and, for remote and
 * whiteboard documents, attaches it to a tab; onDropDocument closes one by ID; onDocFunction
 * forwards a call to one; onSetCurView and onLocalViewPage switch the active document. setAct must
 * run before any event that touches the view or tabs, because m_Act and m_DocView are set only
 * there. An IOException while reading a payload ends that event without any effect or log.
 */
package pelbezo.wrfplayer;

import android.graphics.Point;

import java.io.IOException;

import pelbezo.common.VPLog;
import pelbezo.docview.RemoteDocument;
import pelbezo.docview.VPDocView;
import pelbezo.docview.WPageObj;
import pelbezo.imeeting.IMainActivity;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.netobj.NetObject;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.VPByteStreamImpl;
import pelbezo.netobj.WGuid;

public class WrfPlayerDocViewMgr {
	private static  WrfPlayerDocViewMgr  _instance = new WrfPlayerDocViewMgr();
	private IMainActivity m_Act;
	private VPDocView  m_DocView = null;
	/**
	 * startInital may replace this client, even with null; closeAllDocs and getDocCount check for
	 * null.
	 */
	private INetObjClient m_pNetObjClient = NetObjClientImpl.getInstance();
	
	public static  WrfPlayerDocViewMgr getInstance(){
        return _instance;
    }
	
	public void setAct(IMainActivity act){
		VPLog.logI("setAct");
		m_Act = act;
		// The view is fetched once here, and every later redraw and view switch goes to this
		// instance.
		m_DocView = act.getDocViewController().getDocView();
	}
	
	
	public void startInital(INetObjClient pNetObjClient)
	{
		VPLog.logI("startInital");
		m_pNetObjClient = pNetObjClient;
		// Clears objects left over from an earlier playback.
		if (m_pNetObjClient != null)
			m_pNetObjClient.cleanAllObjs();
	}
	
	public void leaveMeeting()
	{
		closeAllDocs();
	}
	
	public void closeAllDocs()
	{
		if (m_pNetObjClient != null)
			m_pNetObjClient.cleanAllObjs();
	}
	
	
	public void onCreateDocument(byte[] lpData, long dwDataLen)
	{
		VPByteStream content = new VPByteStreamImpl(lpData);
		String[] arrClassName = new String[1];
		// The whole array is parsed, whatever dwDataLen says; the class name comes back through
		// the one-element array.
		NetObject pNetObj = m_pNetObjClient.createNetObj(content, arrClassName);
		String strClassName = arrClassName[0];
		if (pNetObj != null)
		{
			// Vote and test objects stay in the store but get no view.
			if( strClassName.equalsIgnoreCase("CVoteNetObject") )
			{
			}
			else if( strClassName.equalsIgnoreCase("CCTestObj") )
			{
			}
			else if( strClassName.equalsIgnoreCase("CRemoteDocument")
					|| strClassName.equalsIgnoreCase("CWhiteBoardDocument") )
			{
				RemoteDocument pDocument = (RemoteDocument) pNetObj;
	
				// 设置白板标识
				if( strClassName.equalsIgnoreCase("CWhiteBoardDocument") )
				{
					pDocument.m_bWhiteBoard=1;
				}
						
				// 先做VPPT的校正
				if( pDocument.m_bVPPT == 1 )
				{
					pDocument.m_bVPPT = 0;
					pDocument.m_bFitVPPT = 2;
				}
				else if( pDocument.m_bVPPT == 2 )
				{
					pDocument.m_bVPPT = 0;
					pDocument.m_bFitVPPT = 1;
				}
			
				// Attached only after the whiteboard and VPPT flags are set.
				attachView(pDocument);
			}
			
			// 输出日志
			VPLog.log("- onCreateDocument() wsClassName=%s wgObjID=%s pNetObj=%d" 
					, strClassName, pNetObj.getNetClassID().toString(), pNetObj.hashCode());
		}
	}

	
	public void onDropDocument(byte[] lpData, long dwDataLen)
	{
		// The payload is the object ID as text, decoded with the platform default charset.
		String wsObjID = new String(lpData);
		VPLog.log("- onDropDocument() wgObjID=%s", wsObjID);
		closeObj(wsObjID);
	}

	
	public void onDocFunction(byte[] lpData, long dwDataLen)
	{
		VPByteStream content = new VPByteStreamImpl(lpData);
		WGuid wgObjID = new WGuid();
		try{
			// The payload starts with the object GUID; the rest of the stream goes to the object's
			// onCallProcedure, and unknown IDs are ignored.
			wgObjID = content.readVPGuid();
			NetObject pNetObj = m_pNetObjClient.getNetObj(wgObjID.toString());
			if (pNetObj != null)
			{
				pNetObj.onCallProcedure(content);
			}
		} catch (IOException e) {

		}
	}

	public void onSetCurView(byte[] lpData, long dwDataLen)
	{
		String wsObjID = new String(lpData);
		VPLog.log("- onSetCurView() wgObjID=%s", wsObjID);
		setActiveViewByDocID(wsObjID);
	}

	
	public void onScrollView(byte[] lpData, long dwDataLen)
	{
		VPByteStream content = new VPByteStreamImpl(lpData);
		String strObjID = new String();
		try{
			// 只读取滚动数据，不做处理
			content.readVPString();
			int iX = content.readInt();
			int iY = content.readInt();
			int dwRatio = content.readInt();
		} catch (IOException e) {

		}		
	}

	
	public void onCPSMove(byte[] lpData, long dwDataLen)
	{
		VPByteStream content = new VPByteStreamImpl(lpData);
		String strObjID = new String();
		try{
			// Payload layout: object ID string, then x and y as ints.
			strObjID = content.readVPString();
			int iX = content.readInt();
			int iY = content.readInt();
			setElPosByObj(strObjID, iX, iY);
		} catch (IOException e) {

		}
	}

	
	public void onLocalViewPage(byte[] lpData, long dwDataLen)
	{
		VPByteStream content = new VPByteStreamImpl(lpData);
		String wsDocID = new String();
		String wsPageID = new String();
		try{
			wsDocID = content.readVPString();
			wsPageID = content.readVPString();
		
			NetObject pNetObj = m_pNetObjClient.getNetObj(wsDocID);
			if( pNetObj != null )
			{
				VPLog.log("- onLocalViewPage() doc_id=%s page_id=%s", wsDocID, wsPageID);
				
				setActiveViewByDocID(wsDocID);
				
				// The cast assumes that any object found under this ID is a RemoteDocument.
				RemoteDocument pDocument = (RemoteDocument) pNetObj;
				
				int[]  arrFlag = new int[1];    //用于获得页号
				// Besides the page object, the call writes its page number into arrFlag[0], and
				// viewPage uses that number.
				WPageObj  pPageObj = pDocument.getPageByImgID(wsPageID, arrFlag);
				
				if( pPageObj != null )
				{
					pDocument.viewPage(arrFlag[0], false, true);
				}
			}
		}catch (IOException e) {
			
		}
	}
	
	public void refreshCurView()
	{
	    if( m_DocView != null )
	    {   
	        m_DocView.invalidate();
	    }
	}
	
	private void closeObj(String wsObjID)
	{
		// Unknown IDs are logged and ignored.
		NetObject pNetObj = m_pNetObjClient.getNetObj(wsObjID);
		if(pNetObj==null)
		{
			VPLog.logW("- closeObj() netobj not exists. wgObjID=%s", wsObjID);
			return;
		}

		VPLog.log("- closeObj() wgObjID=%s", wsObjID);
		
		// Only objects whose class name is CRemoteDocument or CWhiteBoardDocument are closed; any
		// other class is left as is.
		if( pNetObj.getNetClassName().equalsIgnoreCase("CRemoteDocument")
				|| pNetObj.getNetClassName().equalsIgnoreCase("CWhiteBoardDocument") )
		{
			closeDoc(wsObjID);
		}
		else if( pNetObj.getNetClassName().equalsIgnoreCase("CVoteNetObject") )
		{
		}
		else if( pNetObj.getNetClassName().equalsIgnoreCase("CCTestObj") )
		{
		}
		
	}
	
	private void setActiveViewByDocID(String strDocID)
	{
		// A null ID clears the active view rather than failing.
		if (strDocID == null)
		{
			VPLog.logW("- SetActiveViewByDocID error doc. strDocID == null");
			m_DocView.setActiveView(null);
			m_DocView.invalidate();
		}
		else
		{
			RemoteDocument pDoc = (RemoteDocument)m_pNetObjClient.getNetObj(strDocID);
			if(pDoc==null)
			{
				VPLog.logW("- SetActiveViewByDocID error doc. doc_id=%s", strDocID);
				// An unknown ID falls back to the store's last document.
				switchToLastDoc();				
			}
			else
			{
				m_Act.getDocViewController().docSwitchToTab(strDocID);
				m_DocView.setActiveView(pDoc);
			    m_DocView.invalidate();
			}
		}
	}
	
	private void attachView(RemoteDocument pDoc)
	{
		if (pDoc != null)
		{
			pDoc.setView(m_DocView);
			
			// Only a result of 1 makes the document active; the enlarge flag is true only around
			// that setActiveView call, so only that switch sees it.
			int iret = m_Act.getDocViewController().docAttachToTab(pDoc);
			if( iret == 1 )
			{
			    m_Act.getDocViewController().m_bNeedsEnlargeDocAnimation = true;
				m_DocView.setActiveView(pDoc);
				m_Act.getDocViewController().m_bNeedsEnlargeDocAnimation =  false;
			}
			
			m_DocView.invalidate();
		}
	}
	
	private void closeDoc(String strDocID)
	{
		RemoteDocument pDoc = (RemoteDocument)m_pNetObjClient.getNetObj(strDocID);
		if (pDoc == null)
		{
			VPLog.logE("- CloseDoc error doc. doc_id=%s", strDocID);
		}
		else
			closeDoc(pDoc, true);
	}
	
	private void closeDoc(RemoteDocument pDocument, boolean bNetDelete)
	{
		if( pDocument!=null )
		{
			VPLog.logI(" 关闭<<%s>> doc_id=%s 总页数(%d) bNetDelete=%b",
					  pDocument.getDocumentName(),
					  pDocument.getNetClassID().toString(),
					  pDocument.getPageCount(),
					  bNetDelete);
			
			// 从文档选择块中进行移除
			m_Act.getDocViewController().docClose( pDocument );
			
			m_DocView.invalidate();
			
			// 切换到前一个文档
			switchToPreDoc();
			
			if( bNetDelete )
			{
				m_pNetObjClient.dropNetObj( pDocument.getNetClassID().toString() );
			}
		}
	}

	
	private void bkImgRefreshByID(String strPageID)
	{
		// The page ID is mapped to its document ID; the view is redrawn with its scale reset only
		// if that document is active and showing this page.
		if( !strPageID.isEmpty() )
		{
			String strDocID = RemoteDocument.getImgDocID(strPageID);
			NetObject pNetObject =  m_pNetObjClient.getNetObj(strDocID);
		    RemoteDocument pDocument = (RemoteDocument)pNetObject;
			
		    if( pDocument != null
					&& m_DocView != null
					&& m_DocView.isActiveView(pDocument)
					&& pDocument.isCurrPage(strPageID) )
			{
				m_DocView.invalidateWithResetScale();
			}
		}
	}

	private void setViewPosByDocID(String strObjID, int iX, int iY, int dwRatio )
	{
		if(m_DocView!=null)
			m_DocView.setViewPosByDocID(strObjID, iX, iY, dwRatio);
	}
	
	private void setElPosByObj(String wsObjID, int iX, int iY)
	{
		if( m_DocView != null )
		{
			// The old marker area is repainted after setValue, then the new one. Each rectangle
			// extends 12 px around the scaled position: with offset x 100, position 50, fit scale
			// 2 and m_endx 0, it runs from 188 to 212.
			Point pPt = m_DocView.getOffsetPoint();
			
	    	int startx = m_DocView.m_ElePos.getiPosX();
	    	int starty = m_DocView.m_ElePos.getiPosY();
	    	
	    	m_DocView.m_ElePos.setValue(wsObjID, iX, iY);
	    	
			m_DocView.invalidate(
	    			(int)(pPt.x+startx*m_DocView.m_MoveCtrol.getPageFitScale()-10+m_DocView.m_MoveCtrol.m_endx-2),
	    			(int)(pPt.y+starty*m_DocView.m_MoveCtrol.getPageFitScale()-10+m_DocView.m_MoveCtrol.m_endy-2),
	    			(int)(pPt.x+startx*m_DocView.m_MoveCtrol.getPageFitScale()+10+m_DocView.m_MoveCtrol.m_endx+2),
	    			(int)(pPt.y+starty*m_DocView.m_MoveCtrol.getPageFitScale()+10+m_DocView.m_MoveCtrol.m_endy+2));
			
	    	startx = m_DocView.m_ElePos.getiPosX();
	    	starty = m_DocView.m_ElePos.getiPosY();
	    	m_DocView.invalidate(
	    			(int)(pPt.x+startx*m_DocView.m_MoveCtrol.getPageFitScale()-10+m_DocView.m_MoveCtrol.m_endx-2),
	    			(int)(pPt.y+starty*m_DocView.m_MoveCtrol.getPageFitScale()-10+m_DocView.m_MoveCtrol.m_endy-2),
	    			(int)(pPt.x+startx*m_DocView.m_MoveCtrol.getPageFitScale()+10+m_DocView.m_MoveCtrol.m_endx+2),
	    			(int)(pPt.y+starty*m_DocView.m_MoveCtrol.getPageFitScale()+10+m_DocView.m_MoveCtrol.m_endy+2));	
		}
		
	}
	
	private void switchToLastDoc()
	{
		String strLastDocID = m_pNetObjClient.getLastDocID();
		
		// An empty last ID means no document is left, so the view is cleared.
		if(strLastDocID.isEmpty())
		{
			m_DocView.setActiveView(null);
		    m_DocView.invalidate();
		}
		else
		{
			RemoteDocument pDocLast = (RemoteDocument)m_pNetObjClient.getNetObj(strLastDocID);
			
			m_Act.getDocViewController().docSwitchToTab(strLastDocID);
			m_DocView.setActiveView(pDocLast);
		    m_DocView.invalidate();
		}
	}
	
	private void switchToPreDoc()
	{
		// The document being closed is still counted, so 1 means none will remain.
		if (getDocCount() == 1)
		{
			m_DocView.setActiveView(null);
		}
		else
		{
			String strNextDocID;
			// With an active document the one before it is chosen; otherwise getNextDocID("")
			// picks one from the start.
			RemoteDocument pActiveDoc = m_DocView.getCurDoc();
			if (pActiveDoc != null)
				strNextDocID = m_pNetObjClient.getPreDocID(pActiveDoc.getNetClassID().toString());
			else
				strNextDocID = m_pNetObjClient.getNextDocID("");
			
			if(strNextDocID != null && !strNextDocID.isEmpty())
				setActiveViewByDocID(strNextDocID);
		}
	}
	public int getDocCount()
	{
		// Reports 0 when startInital was given a null client.
		return (m_pNetObjClient == null) ? 0 : m_pNetObjClient.getDocCount();
	}
	
	public RemoteDocument getActiveDoc()
	{
		return (m_DocView != null) ? m_DocView.getCurDoc() : null;
	}

}
