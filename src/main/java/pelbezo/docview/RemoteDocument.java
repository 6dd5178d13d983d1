/*
 * Holds one shared document or whiteboard (its pages, pen annotations, slide animation state and
 * display ratio) and keeps it in step with other meeting clients through the network object layer.
 * A local edit runs through a method such as addPenObj or netViewPage with bSendClient true: the
 * method changes this copy, notifies the attached view and callback, then serializes the function
 * name and arguments and hands them to the network client. Calls from other clients arrive through
 * onCallProcedure, which replays the same methods with bSendClient false so nothing is echoed
 * back. decode and encode carry the full state, and decode also fills two static maps that trace
 * any image ID to its document and page. Pages are numbered from 1 throughout, while m_wlPages is
 * indexed from 0.
 */
package pelbezo.docview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pelbezo.common.TfxStr;
import pelbezo.docview.penobj.ArrowObject;
import pelbezo.docview.penobj.BrushObject;
import pelbezo.docview.penobj.CircleObject;
import pelbezo.docview.penobj.CrossObject;
import pelbezo.docview.penobj.DxfRectObject;
import pelbezo.docview.penobj.ITextObject;
import pelbezo.docview.penobj.ImgObj;
import pelbezo.docview.penobj.LineObject;
import pelbezo.docview.penobj.PenObj;
import pelbezo.docview.penobj.RectObject;
import pelbezo.docview.penobj.SLineObj;
import pelbezo.docview.penobj.SmartObj;
import pelbezo.docview.penobj.TextObject;
import pelbezo.docview.penobj.TickObject;
import pelbezo.docview.penobj.WtclrObj;
import pelbezo.docview.penobj.backgroud;
import pelbezo.imeeting.PrivilegeMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.netobj.NetObject;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.VPByteStreamImpl;
import pelbezo.netobj.WGuid;

/**
 * Extends NetObject, from which it inherits m_wgObjID, m_pNetObjClient, m_dwAttrib, getNetClassID
 * and the base encode and decode used below; the view m_pDocView and callback m_pCallback are
 * optional attachments.
 */
public class RemoteDocument extends NetObject {
	/**
	 * Returned by getPageAnimCount when the requested page does not exist.
	 */
	public  static int INT_MAX = Integer.MAX_VALUE;
	/**
	 * Written as the first byte by encode through m_bDocVer. decode reads the sender's version
	 * byte and skips fields newer than it: a version 4 stream, for example, has no whiteboard byte
	 * (added at 5) and no fit-mode byte (added at 6).
	 */
	public static int CRemoteDocument_VERSION = 6;
	public static int WFailedImgInfo_VERSION = 1;
	public static int WFailedImgOpt_VERSION = 1;
	/**
	 * Offset added to a page number to mean "reset animation progress on this page change".
	 * viewPage and netViewPage strip it, so 10003 becomes page 3 with bCleanAnim true.
	 */
	public static int PAGE_CLEAR_ANIM = 10000;
	/**
	 * Process-wide map from image ID to the network ID of the document that holds the image. It is
	 * filled by decode, addPage1, addPenObj and addPenObjs, and no method here removes entries, so
	 * getChildObjID can still list pen images of deleted pictures.
	 */
	protected static HashMap<String, String> g_ImgDocIDMap = new HashMap<String, String>();
	/**
	 * Maps the image ID of an image pen object to the background file ID of the page it lies on;
	 * an ID absent from this map is treated as a page image by isPageImg.
	 */
	protected static HashMap<String, String> g_PenImgBKImgIDMap = new HashMap<String, String>();
	/**
	 * m_dwAttrib is set to 11 here and again at the start of decode, so a decoded object keeps the
	 * same attribute value.
	 */
	public RemoteDocument() {
		super();
		m_dwAttrib = 11;
	}
	public void setView(INetDocmentView view)
	{
		m_pDocView = view;
	}
	public INetDocmentView getView()
	{
		return m_pDocView;
	}
	public boolean getSendFlag(){
		return m_bSendFlag;
	}
	/**
	 * Only sets the flag; nothing in this class clears it again.
	 */
	public void setSendFlag(){
		m_bSendFlag = true;
	}
	/**
	 * Finds the owning document through g_ImgDocIDMap, then asks the NetObjClientImpl singleton
	 * for that object; returns null when the image is unknown, and the cast expects the registered
	 * object to be a RemoteDocument.
	 */
	public static RemoteDocument getImgDocObj(String strImgID)
	{
		RemoteDocument pDoc = null;
		String strDocID = getImgDocID(strImgID);
		if (!strDocID.isEmpty())
		{
			pDoc = (RemoteDocument) NetObjClientImpl.getInstance().getNetObj(strDocID);
		}
		return pDoc;
	}
	/**
	 * True for animated slides (m_bVPPT 1 or fit mode 2), but only when IPDU.canUseVPPT also
	 * allows it; the four animation navigation methods below each test this first.
	 */
	public boolean canUseVPPT()// use VPPT
	{
		boolean bNeedAnim = false;
		if (m_bVPPT == 1 || (m_bFitVPPT == 2))
		{
			bNeedAnim = true;
		}
		if(!IPDU.canUseVPPT())
			bNeedAnim = false;
		return bNeedAnim;
	}
	/**
	 * Returns an empty string rather than null for an unknown image, so callers test with isEmpty.
	 */
	public static String getImgDocID(String strImgID)
	{
		return !g_ImgDocIDMap.containsKey(strImgID) ? "" : g_ImgDocIDMap.get(strImgID);
	}
	public static boolean isPageImg(String strImgID)
	{
		return !g_PenImgBKImgIDMap.containsKey(strImgID);
	}
	/**
	 * Gives the page background ID for an image pen ID, or an empty string; getPageByImgID uses it
	 * to redirect pen images to the page they sit on.
	 */
	public static String getPenImgPageID(String strImgID)
	{
		return !g_PenImgBKImgIDMap.containsKey(strImgID) ? "" : g_PenImgBKImgIDMap.get(strImgID);
	}
	public static void addImgDocID(String strImgID, String strDocID)
	{
		g_ImgDocIDMap.put(strImgID, strDocID);
	}
	public static void addPenImgBKImgID(String strImgID, String strBKImgID)
	{
		g_PenImgBKImgIDMap.put(strImgID, strBKImgID);
	}
	void setCallback(IRemoteDocCallback pCallback)
	{
		m_pCallback = pCallback;
	}
	/**
	 * Counts every entry of m_wlPages, including null ones; valid page numbers run from 1 to this
	 * value.
	 */
	public int getPageCount()
	{
		return m_wlPages.size();
	}
	/**
	 * Loads the page background's info before reading its animation count; a page number outside
	 * the list yields INT_MAX.
	 */
	int getPageAnimCount(int iViewPage)
	{
		int nAnimCount = INT_MAX;
		WPageObj pPageObj = getPage(iViewPage);
		if (pPageObj != null)
		{
			pPageObj.wBackImg.checkLoadInfo();
			nAnimCount = pPageObj.wBackImg.getAnimCount();
		}
		return nAnimCount;
	}
	/**
	 * Counts pages whose background file the network client reports as present on disk; returns 0
	 * when there is no client.
	 */
	public int getExistPageCount()
	{
		int nExistCount = 0;
		if (m_pNetObjClient == null)
			return 0;
		for(int i = 0;i<m_wlPages.size();i++){
			String strFileID = m_wlPages.get(i).wBackImg.m_wgFileID.toString();
			if ((m_pNetObjClient.isBKImgInDisk(strFileID)))
			{
				nExistCount++;
			}
		}
		return nExistCount;
	}
	/**
	 * Rebuilds m_strFullFileName from m_strFileName on every call. For a whiteboard whose name
	 * TfxStr.tfxSplitWords splits into fewer than two words, a fixed label is prefixed.
	 */
	public String getDocumentName()
	{
		m_strFullFileName = m_strFileName;
		if (m_bWhiteBoard != 0)
		{
			List<String> words = new ArrayList<String>();
			TfxStr.tfxSplitWords(m_strFullFileName, words);
			if (words.size() < 2)
				m_strFullFileName = "白板  " + m_strFullFileName;
		}
		return m_strFullFileName;
	}
	/**
	 * Slides with animation steps, whatever the meeting allows (canUseVPPT adds that check).
	 */
	public boolean isAnimPPT()
	{
		return m_bVPPT == 1 || m_bFitVPPT == VPPT_FIT_JPG_ZIP;
	}
	/**
	 * True for any nonzero slide mode or fit mode, so a plain fit-JPG document (m_bFitVPPT 1) is
	 * fitted to the view even though isAnimPPT is false for it.
	 */
	public boolean needFitView()
	{
		return (m_bVPPT > 0 || (m_bFitVPPT > 0));
	}
	public int getCurPageNow()
	{
		return m_iCurrPage;
	}
	/**
	 * Compares the page shown here with the last page applied through the network path. For
	 * animated slides the animation step must match as well, compared as the current page's
	 * m_nCurrAnim against the network page's m_nLastNetCurrentAnim; missing animation data on
	 * either page counts as out of sync.
	 */
	public boolean isSyncWithNet()
	{
		if (m_bVPPT == 1 || m_bFitVPPT == 2)//use vppt
		{
			WPageAnimObj pAnimObj1 = getPageAnim(m_iCurrPage);
			WPageAnimObj pAnimObj2 = getPageAnim(m_iLastNetCurrentPage);
			if (m_iLastNetCurrentPage != m_iCurrPage || (pAnimObj1 == null || pAnimObj2 == null || pAnimObj1.m_nCurrAnim != pAnimObj2.m_nLastNetCurrentAnim))
			{
				return false;
			}
		}
		else
		{
			if (m_iLastNetCurrentPage != m_iCurrPage)
				return false;
		}
		return true;
	}
	/**
	 * Steps back one animation if possible, otherwise one page, otherwise shows a tip. The step is
	 * shared with others only when the user holds the sync privilege.
	 */
	public void doPreAction()
	{
		if (canGoToPreAnim())
		{
			goToPreAnim(PrivilegeMgr.getInstance().hasPrivilegeToSync());
		}
		else if (canPagePrevious())
		{
			pagePrevious();
		}
		else
		{
			iMeetingApp.getInstance().showAppTips("已到最前");
		}
	}
	/**
	 * Same precedence as doPreAction in the forward direction: animation step first, then page,
	 * then a tip.
	 */
	public void doNextAction()
	{
		if (canGoToNextAnim())
		{
			goToNextAnim(PrivilegeMgr.getInstance().hasPrivilegeToSync());
		}
		else if (canPageNext())
		{
			pageNext();
		}
		else
		{
			iMeetingApp.getInstance().showAppTips("已到最后");
		}
	}
	/**
	 * Uses the same tests as doPreAction, so a control enabled by this result does what
	 * doPreAction would do.
	 */
	public boolean canDoPreAction()
	{
		return canGoToPreAnim() || canPagePrevious();
	}
	public boolean canDoNextAction()
	{
		return canGoToNextAnim() || canPageNext();
	}
	/**
	 * Needs at least two pages and a current page of 2 or more; with a single page both this and
	 * canPageNext are false.
	 */
	public boolean canPagePrevious()
	{
		return getPageCount() >= 2 && getCurPageNow() >= 2;
	}
	/**
	 * Clamps to page 1 and forces a refresh; viewPage then either broadcasts or only moves this
	 * copy, depending on the sync privilege.
	 */
	void pagePrevious()
	{
		int iCurrPage = m_iCurrPage - 1;
		if (iCurrPage < 1)
			iCurrPage = 1;
		viewPage(iCurrPage, PrivilegeMgr.getInstance().hasPrivilegeToSync(), true);
	}
	/**
	 * With 5 pages and current page 5, 5 < 5 is false, so doNextAction falls through to the tip.
	 */
	boolean canPageNext()
	{
		return getPageCount() >= 2 && getCurPageNow() < getPageCount();
	}
	void pageNext()
	{
		int iCurrPage = m_iCurrPage + 1;
		if (iCurrPage > getPageCount())
			iCurrPage = getPageCount();
		viewPage(iCurrPage, PrivilegeMgr.getInstance().hasPrivilegeToSync(), true);
	}
	/**
	 * A backward step is possible once at least one animation step has been shown on the current
	 * page (m_nCurrAnim > 0); checkLoadInfo runs before the test, as in the other animation
	 * methods.
	 */
	boolean canGoToPreAnim()
	{
		if (canUseVPPT())
		{
			WPageAnimObj pAnimObj = getCurrentPageAnim();
			if (pAnimObj != null)
			{
				WPageObj pPageObj = getCurrentPage();
				if (pPageObj != null)
				{
					pPageObj.wBackImg.checkLoadInfo();
					if (pAnimObj.m_nCurrAnim > 0)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Repeats canGoToPreAnim's checks, then either broadcasts through netGoToPreAnimEx with the
	 * current step or only moves this copy through WPageAnimObj.goToPreAnim. The network path
	 * passes m_iCurrPage while the local path passes nPageNo + 1 as the page number.
	 */
	void goToPreAnim(boolean bNeedSync)
	{
		if (canUseVPPT())
		{
			WPageAnimObj pAnimObj = getCurrentPageAnim();
			if (pAnimObj != null)
			{
				WPageObj pPageObj = getCurrentPage();
				if (pPageObj != null)
				{
					pPageObj.wBackImg.checkLoadInfo();
					if (pAnimObj.m_nCurrAnim > 0)
					{
						int nCurrAnim = pAnimObj.m_nCurrAnim;
						int nPageNum = pPageObj.nPageNo + 1;
						if (bNeedSync)
						{
							netGoToPreAnimEx(m_iCurrPage, nCurrAnim, true);
						}
						else
						{
							pAnimObj.goToPreAnim(this, nPageNum, nCurrAnim, false, true);
						}
					}
				}
			}
		}
	}
	/**
	 * A forward step is allowed while the current step plus the image's loaded-animation offset
	 * stays below the page's animation count. For example, with m_nCurrAnim 2, getLoadAnim 0 and a
	 * count of 3, 2 < 3 leaves one more step; at 3 it stops.
	 */
	boolean canGoToNextAnim()
	{
		if (canUseVPPT())
		{
			WPageAnimObj pAnimObj = getCurrentPageAnim();
			if (pAnimObj != null)
			{
				WPageObj pPageObj = getCurrentPage();
				if (pPageObj != null)
				{
					pPageObj.wBackImg.checkLoadInfo();
					if (pAnimObj.m_nCurrAnim + pPageObj.wBackImg.getLoadAnim() < getPageAnimCount(m_iCurrPage))
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Mirrors goToPreAnim in the forward direction, using the same bound as canGoToNextAnim.
	 */
	void goToNextAnim(boolean bNeedSync)
	{
		if (canUseVPPT())
		{
			WPageAnimObj pAnimObj = getCurrentPageAnim();
			if (pAnimObj != null)
			{
				WPageObj pPageObj = getCurrentPage();
				if (pPageObj != null)
				{
					pPageObj.wBackImg.checkLoadInfo();
					if (pAnimObj.m_nCurrAnim + pPageObj.wBackImg.getLoadAnim() < getPageAnimCount(m_iCurrPage))
					{
						int nCurrAnim = pAnimObj.m_nCurrAnim;
						int nPageNum = pPageObj.nPageNo + 1;
						if (bNeedSync)
						{
							netGoToNextAnimEx(m_iCurrPage, nCurrAnim, true);
						}
						else
						{
							pAnimObj.goToNextAnim(this, nPageNum, nCurrAnim, false, true);
						}
					}
				}
			}
		}
	}
	/**
	 * Converts a 1-based page number to a list index and returns null outside 1..size, for example
	 * for 0 or size + 1.
	 */
	public WPageObj getPage(int iPageNum)
	{
		int iPageIndex = iPageNum - 1;
		if ((iPageIndex >= 0) && (iPageIndex < getPageCount()) && (iPageIndex < m_wlPages.size()))
			return m_wlPages.get(iPageIndex);
		else
			return null;
	}
	public WPageObj getCurrentPage()
	{
		return getPage(m_iCurrPage);
	}
	/**
	 * Indexes the animation list by the current page, with the same page-to-index mapping as
	 * getPageAnim; returns null when the list is empty or shorter than the current page number.
	 */
	public WPageAnimObj getCurrentPageAnim()
	{
		if (m_PageAnimList.size() == 0 || m_iCurrPage > m_PageAnimList.size())
			return null;
		else
			return m_PageAnimList.get(m_iCurrPage - 1);
	}
	/**
	 * Resolves the image (page background or image pen) to a page with getPageByImgID and compares
	 * object identity with the current page; the page number result is not used.
	 */
	public boolean isCurrPage(String strImgID)
	{
		int arrPageNum[] = new int[1];
		WPageObj pPageObj = getPageByImgID(strImgID, arrPageNum);
		if (pPageObj != null)
		{
			return pPageObj == getCurrentPage();
		}
		else
		{
			return false;
		}
	}
	/**
	 * Draws the current page, then the pointer symbol only when it was last placed on the page now
	 * shown.
	 */
	public void draw(Canvas canvas, Paint paint, RectF selectedRect){
		
		
		if(getCurrentPage()!=null){
			getCurrentPage().draw(canvas, paint, selectedRect);
		}
		if(m_hFigureSym.dwPageNum==getCurPageNow()){
			m_hFigureSym.draw(canvas);
		}
		
	}
	/**
	 * Renders into the current page's own mCanvas: the whiteboard background region first, then
	 * every unselected annotation, then the pointer symbol if it belongs to this page. Selected
	 * annotations are left out. Requires a current page to exist.
	 */
	public void savebmp(){
		Paint	mPaint = new Paint();
		if (m_bWhiteBoard != 0)//白板
		{
			getCurrentPage().bgselect.setRegion(getCurrentPage().mCanvas);
		}
		if (!getCurrentPage().mAnnotationList.isEmpty())
		{
			int i = getCurrentPage().mAnnotationList.size();
			for (int j = 0; j < i; j++)
			{
				if(!getCurrentPage().mAnnotationList.get(j).getSelect()){
					getCurrentPage().mAnnotationList.get(j).draw(this,getCurrentPage().mCanvas);
				}
				
			}
		}

		if (m_hFigureSym.dwPageNum ==  m_iCurrPage){
			m_hFigureSym.draw(getCurrentPage().mCanvas);
		}
		
	}
	/**
	 * Drawing is needed only when a view exists, this document is its active view, and the given
	 * page is the one shown. The edit methods use this to decide whether to invalidate the draw
	 * window.
	 */
	private boolean NEED_DRAW(int iPage)
	{
		return m_pDocView != null && m_pDocView.isActiveView(this) && m_iCurrPage == iPage;
	}
	/**
	 * Collects the IDs of the images this document uses: the global slide background when m_bVPPT
	 * > 0, each page background, each image pen on each page, and, when bIncludeDeleted is set,
	 * every image still mapped to this document in g_ImgDocIDMap. A TreeMap drops duplicates and
	 * sorts the IDs before they are appended, and the return is obj_v's total size, which includes
	 * anything the caller had already put there.
	 */
	@Override
	public int getChildObjID(List<String> obj_v, boolean bIncludeDeleted)
	{
		Map<String, String> gotid_map = new TreeMap<String, String>();
		if (m_bVPPT > 0)
		{
			gotid_map.put(m_GlobalPageObj.wBackImg.m_wgFileID.toString(), m_GlobalPageObj.wBackImg.m_wgFileID.toString());
		}
		WPageObj pPageObj;
		int i;
		for (i = 0; i < m_wlPages.size(); i++)
		{
			pPageObj = m_wlPages.get(i);
			if (pPageObj != null)
				gotid_map.put(pPageObj.wBackImg.m_wgFileID.toString(), pPageObj.wBackImg.m_wgFileID.toString());
		}
		for (i = 0; i < m_wlPages.size(); i++)
		{
			pPageObj = m_wlPages.get(i);
			if (pPageObj != null)
			{
				Map<String, WPageObj.IMGPENINFO> imgpen_map = new TreeMap<String, WPageObj.IMGPENINFO>();
				pPageObj.getImgPenIDs(imgpen_map);
				Iterator<Map.Entry<String, WPageObj.IMGPENINFO>> it = imgpen_map.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, WPageObj.IMGPENINFO> entry = it.next();
					String strImgID = entry.getKey();
					gotid_map.put(strImgID, strImgID);
				}
			}
		}
		String strDocID = getNetClassID().toString();
		if (bIncludeDeleted)
		{
			Iterator<Map.Entry<String, String>> it = g_ImgDocIDMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String strImgID = entry.getKey();
				String strDocID1 = entry.getValue();
				if (strDocID.equals(strDocID1))
				{
					// 已删除的图片的pen
					gotid_map.put(strImgID, strImgID);
				}
			}
		}
		Iterator<Map.Entry<String, String>> it = gotid_map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String strImgID = entry.getKey();
			obj_v.add(strImgID);
		}
		return obj_v.size();
	}
	/**
	 * Reads fields in the order encode writes them, with some gated on the version byte:
	 * whiteboard flag from 5, fit mode from 6, failed-image list from 3, navigate flag from 4.
	 * Slide data follows only for m_bVPPT > 0 or fit mode 2. Afterwards every page and image pen
	 * is registered in the static maps, and the last-network page and ratio are set to the decoded
	 * values, so page and ratio start matched.
	 */
	@Override
	public void	decode(VPByteStream is)	throws IOException
	{
		super.decode(is);
		// The failed-image list is rebuilt entirely from the stream, so earlier entries are
		// dropped first.
		m_FailedImgMap.clear();
		byte bReadVersion = 0;
		m_dwAttrib = 11;
		
		bReadVersion = is.readByte();
		if (bReadVersion >= 5)
		{
			m_bWhiteBoard = is.readByte();
		}
		m_strFileName = is.readVPString();
		m_wsCreator = is.readVPString();
		m_bVPPT = is.readByte();
		if (bReadVersion >= 6)
			m_bFitVPPT = is.readByte();
		m_iCurrPage = is.readInt();
		m_wShowRatio = is.readShort();
		m_hFigureSym.decode(is);

		m_wlPages = (ArrayList<WPageObj>)is.readVPObjList(WPageObj.class);
		if (bReadVersion >= 3)
		{
			int uIndex = 0, dwSize = 0;
			dwSize = is.readInt();
			for (uIndex = 0; uIndex < dwSize; uIndex++)
			{
				WFailedImgInfo info = new WFailedImgInfo();
				info.decode(is);
				 m_FailedImgMap.put(info.m_wgFailedImgID.toString(), info);
			}
		}
		if (bReadVersion >= 4)
		{
			m_bAttendeeNavigate = is.readBoolean();
		}
		
		// This condition matches the one in encode; if the two differed, the slide fields would be
		// read from the wrong bytes.
		if (m_bVPPT > 0 || m_bFitVPPT == 2)//获取VPPT的内容
		{
			m_UsedFontList.clear();
			m_PageAnimList.clear();
			m_SlideIDList.clear();

			m_GlobalPageObj.decode(is);

			m_SlideInfo = is.readVPString();

			m_SlideIDList = (ArrayList<String>)is.readVPObjList(String.class);
			m_UsedFontList = (ArrayList<String>)is.readVPObjList(String.class);
			m_PageAnimList =  (ArrayList<WPageAnimObj>)is.readVPObjList(WPageAnimObj.class);
			// The global slide background is registered only when its file ID is set.
			if (m_GlobalPageObj.wBackImg.m_wgFileID.isSet())
			{
				addImgDocID(m_GlobalPageObj.wBackImg.m_wgFileID.toString(), getNetClassID().toString());
			}
			m_GlobalPageObj.setOwnerDoc(this);
		}
		// 得到图片和网络对象的映射以及图片和pageobj的映射
		for (int i = 0; i < m_wlPages.size(); i++)
		{

			WPageObj pPageObj = m_wlPages.get(i);

			if (pPageObj != null)
			{
				pPageObj.setOwnerDoc(this);
				// Every page background and every image pen found on the page is mapped to this
				// document, and each pen image is also mapped to this page's background ID.
				addImgDocID(pPageObj.wBackImg.m_wgFileID.toString(), getNetClassID().toString());

				Map<String, WPageObj.IMGPENINFO> imgpen_map = new TreeMap<String, WPageObj.IMGPENINFO>();

				pPageObj.getImgPenIDs(imgpen_map);
				
				Iterator<Map.Entry<String, WPageObj.IMGPENINFO>> it = imgpen_map.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, WPageObj.IMGPENINFO> entry = it.next();
					String strImgID = entry.getKey();
					addImgDocID(strImgID, getNetClassID().toString());
					addPenImgBKImgID(strImgID, pPageObj.wBackImg.m_wgFileID.toString());
				}
			}
		}
		// Decoded state counts as the latest network state, so isSyncWithNet compares against
		// these values until the next network change.
		m_iLastNetCurrentPage = m_iCurrPage;
		m_wLastNetShowRatio = m_wShowRatio;		
	}
	/**
	 * Always writes the current class version and every optional field, so decode reads all of it.
	 * Failed-image entries are written as values only; decode rebuilds the keys from each info's
	 * own ID.
	 */
	@Override
	public void encode(VPByteStream os) throws IOException{
		super.encode(os);
		os.writeByte(m_bDocVer);
		os.writeByte(m_bWhiteBoard);
		os.writeVPString(m_strFileName);
		os.writeVPString(m_wsCreator);
		os.writeByte(m_bVPPT);
		os.writeByte(m_bFitVPPT);
		os.writeInt(m_iCurrPage);
		os.writeShort(m_wShowRatio);
		m_hFigureSym.encode(os);
		os.writeVPObjList(m_wlPages);

		int dwSize = m_FailedImgMap.size();
		os.writeInt(dwSize);
		
		Iterator<Map.Entry<String, WFailedImgInfo>> it = m_FailedImgMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, WFailedImgInfo> entry = it.next();
			String key = entry.getKey();
			WFailedImgInfo info = entry.getValue();
			info.encode(os);
		}
		os.writeBoolean(m_bAttendeeNavigate);
		if (m_bVPPT > 0 || m_bFitVPPT == 2)
		{
			m_GlobalPageObj.encode(os);

			os.writeVPString(m_SlideInfo);
			os.writeVPObjList(m_SlideIDList);
			os.writeVPObjList(m_UsedFontList);
			os.writeVPObjList(m_PageAnimList);		
		}
		
	}
	@Override
	public void decodeOldData(VPByteStream is) throws IOException {
	
	}
	/**
	 * Dispatches a call received from the network to the matching method by exact, case-sensitive
	 * name, each time with bSendClient false so the change is applied here without being sent
	 * back. Integer arguments are read through String.valueOf and Integer.valueOf, so any value
	 * whose text is a decimal number works, while object arguments are cast directly. Unknown
	 * names are ignored.
	 */
	@Override
	public void onCallProcedure(String strFunName, List<Object> arrParams) {
		if (strFunName.compareTo("SetFinger") == 0)
		{
			setFinger(Integer.valueOf(String.valueOf(arrParams.get(0))), Integer.valueOf(String.valueOf(arrParams.get(1))), Integer.valueOf(String.valueOf(arrParams.get(2))), false);
		}
		else
			if (strFunName.compareTo("AddPenObj") == 0)
		{

			addPenObj(Integer.valueOf(String.valueOf(arrParams.get(0))), (PenObj) arrParams.get(1), false, false);
		}
			else
				if (strFunName.compareTo("AddPenObjs") == 0)
			{

				addPenObjs(Integer.valueOf(String.valueOf(arrParams.get(0))), (WPenObjList) arrParams.get(1), false, false);
			}
				else
					if (strFunName.compareTo("ModifyPenObj") == 0)
				{

					modifyPenObj(Integer.valueOf(String.valueOf(arrParams.get(0))), (PenObj) arrParams.get(1), false);
				}
					else
						if (strFunName.compareTo("SetPenStatus") == 0)
					{

						setPenStatus(Integer.valueOf(String.valueOf(arrParams.get(0))), (WGuid) arrParams.get(1), paramToBool(arrParams.get(2)), false);
					}
						else
							if (strFunName.compareTo("DeletePenObj") == 0)
						{

							deletePenObj(Integer.valueOf(String.valueOf(arrParams.get(0))), (WGuid) arrParams.get(1), false, false);
						}
							else
								if (strFunName.compareTo("DeletePenObjs") == 0)
							{

								deletePenObjs(Integer.valueOf(String.valueOf(arrParams.get(0))), (List<WGuid>) arrParams.get(1), false, false);
							}
								else
									if (strFunName.compareTo("DeleteAllPenObj") == 0)
								{

									deleteAllPenObj(Integer.valueOf(String.valueOf(arrParams.get(0))), false, false);
								}
									else
										if (strFunName.compareTo("AddPage") == 0)
									{

										// The received page is copied by addPage1, not stored as
										// given.
										addPage1((WPageObj) arrParams.get(0), false);
									}
										else
											if (strFunName.compareTo("NetViewPage") == 0)
										{

											// The page number may carry the PAGE_CLEAR_ANIM
											// offset; netViewPage strips it and resets animation
											// progress.
											netViewPage(Integer.valueOf(String.valueOf(arrParams.get(0))), false, false);
										}
											else
												if (strFunName.compareTo("ModifyBkGrid") == 0)
											{

												modifyBkGrid(Integer.valueOf(String.valueOf(arrParams.get(0))), (backgroud) arrParams.get(1), false);
											}
												else
													if (strFunName.compareTo("SetShowRatio") == 0)
												{

													setShowRatio(Integer.valueOf(String.valueOf(arrParams.get(0))), false);
												}
													else
														if (strFunName.compareTo("NetGoToPreAnim") == 0)
													{

														netGoToPreAnim(Integer.valueOf(String.valueOf(arrParams.get(0))), false);
													}
														else
															if (strFunName.compareTo("NetGoToNextAnim") == 0)
														{

															netGoToNextAnim(Integer.valueOf(String.valueOf(arrParams.get(0))), false);
														}
															else
																if (strFunName.compareTo("SyncToNet") == 0)
															{

																syncToNet((WDocSyncInfo) arrParams.get(0), false);
															}
																else
																	if (strFunName.compareTo("AddFailedImg") == 0)
																{

																	addFailedImg((WFailedImgOpt) arrParams.get(0), false);
																}
																	else
																		if (strFunName.compareTo("DeleteFailedImg") == 0)
																	{

																		deleteFailedImg((WFailedImgOpt) arrParams.get(0), false);
																	}
																		else
																			if (strFunName.compareTo("SetFreeNavigate") == 0)
																		{

																			setFreeNavigate(paramToBool(arrParams.get(0)), false);
																		}
																			else
																				if (strFunName.compareTo("NetGoToPreAnimEx") == 0)
																			{

																				netGoToPreAnimEx(Integer.valueOf(String.valueOf(arrParams.get(0))), Integer.valueOf(String.valueOf(arrParams.get(1))), false);
																			}
																				else
																					if (strFunName.compareTo("NetGoToNextAnimEx") == 0)
																				{

																					netGoToNextAnimEx(Integer.valueOf(String.valueOf(arrParams.get(0))), Integer.valueOf(String.valueOf(arrParams.get(1))), false);
																				}
	}
	/**
	 * Moves the pointer symbol to a point on a page and returns 1000 for a page outside 1..size or
	 * a null page, 0 otherwise. When that page is on screen, the symbol draws itself through
	 * onSetFinger. The erase flag is set when no page image is loaded, or when the symbol's
	 * previous position lies within 40 units of the image's right or bottom edge. Off screen, only
	 * the coordinates are stored.
	 */
	public int setFinger(int iPage, int iPointX, int iPointY, boolean bSendClient)
	{
		int dwResult = 0;
		try
		{

			if ((iPage > m_wlPages.size()) || iPage < 1)
			{
				dwResult = 1000;
				return dwResult;
			}
			WPageObj pageObj = m_wlPages.get(iPage - 1);// 1基
			if (pageObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			m_hFigureSym.dwPageNum = iPage;

			if (NEED_DRAW(iPage))
			{
				boolean bErase = false;
				if (VPDocView.getCurPageImgOnlyOne() != null)
				{
					int iXMaxSize = VPDocView.getCurPageImgOnlyOne().getWidth();
					int iYMaxSize = VPDocView.getCurPageImgOnlyOne().getHeight();
					if (m_hFigureSym.iPointX >= iXMaxSize - 40 || m_hFigureSym.iPointY >= iYMaxSize - 40)
					{
						bErase = true;
					}
				}
				else
				{
					bErase = true;
				}
				m_hFigureSym.onSetFinger(m_pDocView.getDrawWnd(this), iPointX, iPointY, bErase);
			}
			else
			{
				m_hFigureSym.iPointX = iPointX;
				m_hFigureSym.iPointY = iPointY;
			}
		}
		catch (Exception e)
		{

		}
		return dwResult;
	}
	/**
	 * Adds a copy of penobj to a page: CREATE_OBJECT builds an empty object of the same class from
	 * its class name, and clone fills it, so the caller keeps its own instance. An image pen (type
	 * 111, handled as ImgObj) is registered in both static maps before the page stores it, and the
	 * callback hears about it afterwards. Returns 1000 for a page outside 1..count.
	 */
	public int addPenObj(int iPage, PenObj penobj, boolean bSendClient, boolean bCanUndo)
	{
		int dwResult = 0;
		try
		{
			if (iPage > getPageCount() || iPage < 1)
			{
				dwResult = 1000;
				return dwResult;
			}
			WPageObj pageObj = getPage(iPage);
			if (pageObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			penobj.className();
			boolean bver[] = new boolean[1];
			PenObj pObj = (PenObj) CREATE_OBJECT(penobj.className(), bver);
			pObj.clone(penobj);
			int i = pObj.m_wPenObjType;

			// 111: 图片笔对象
			boolean bUpdateImgPen = (i == 111);
			if (bUpdateImgPen)
			{
				addImgDocID(((ImgObj)pObj).m_wgFileID.toString(), m_wgObjID.toString());
				addPenImgBKImgID(((ImgObj)pObj).m_wgFileID.toString(), pageObj.wBackImg.m_wgFileID.toString());
			}
			pageObj.addPenObj(this, pObj, bSendClient, bCanUndo);
			if (m_pCallback != null && bUpdateImgPen)
			{
				m_pCallback.onDocUpdateImgPen(this, pageObj);
			}
			// Outgoing record layout shared by all senders here: object ID, function name, then a
			// type name and a value per argument, here "int" with the page, then the pen class
			// name with the encoded pen.
			if (bSendClient && m_pNetObjClient != null)
			{
				String wsFunctionName = "AddPenObj";
				ByteArrayOutputStream os2 = new ByteArrayOutputStream();
				VPByteStreamImpl arUnCompressData = new VPByteStreamImpl(os2);
				arUnCompressData.writeVPGuid(m_wgObjID);//m_wgObjID	对象网络ID
				arUnCompressData.writeVPString(wsFunctionName);
				arUnCompressData.writeVPString("int");
				arUnCompressData.writeInt(iPage);
				arUnCompressData.writeVPString(penobj.className());
				// The caller's penobj, not the stored copy, is what gets encoded.
				penobj.encode(arUnCompressData);
				byte[] pZipBuffer = os2.toByteArray();
				m_pNetObjClient.callFunction(pZipBuffer, false);
			}
		}
		catch (Exception e)
		{

		}
		return dwResult;
	}
	/**
	 * Unlike addPenObj, the list goes to the page as given, without copying each object.
	 * bUpdateImgPen collects results with |=, so one image pen anywhere in the list triggers a
	 * single callback after the page is updated; in a list of a line and an image pen, only the
	 * image pen is registered in the maps.
	 */
	public int addPenObjs(int iPage, WPenObjList pen_list, boolean bSendClient, boolean bCanUndo)
	{
		int dwResult = 0;
		try
		{

			if (iPage > getPageCount() || iPage < 1)
			{
				dwResult = 1000;
				return dwResult;
			}
			WPageObj pageObj = getPage(iPage);
			if (pageObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			boolean bUpdateImgPen = false;
			boolean bUpdateImgPen1;
			for (int nIndex = 0; nIndex < pen_list.m_PenObjList.size(); nIndex++)
			{

				PenObj pObj = pen_list.m_PenObjList.get(nIndex);
				// 111: 图片笔对象
				bUpdateImgPen1 = (pObj.m_wPenObjType == 111);
				bUpdateImgPen |= bUpdateImgPen1;
				if (bUpdateImgPen1)
				{
					addImgDocID(((ImgObj)pObj).m_wgFileID.toString(), m_wgObjID.toString());
					addPenImgBKImgID(((ImgObj)pObj).m_wgFileID.toString(), pageObj.wBackImg.m_wgFileID.toString());
				}
			}
			pageObj.addPenObjs(this, pen_list, bSendClient, bCanUndo);
			if (m_pCallback != null && bUpdateImgPen)
			{
				m_pCallback.onDocUpdateImgPen(this, pageObj);
			}
			if (bSendClient && m_pNetObjClient != null)
			{
				String wsFunctionName = "AddPenObjs";
				ByteArrayOutputStream os2 = new ByteArrayOutputStream();
				VPByteStreamImpl arUnCompressData = new VPByteStreamImpl(os2);
				arUnCompressData.writeVPGuid(m_wgObjID);//m_wgObjID	对象网络ID
				arUnCompressData.writeVPString(wsFunctionName);
				arUnCompressData.writeVPString("int");
				arUnCompressData.writeInt(iPage);
				// The whole list is sent as one argument of type "WPenObjList", which
				// CREATE_OBJECT can rebuild on the receiving side.
				arUnCompressData.writeVPString("WPenObjList");
				pen_list.encode(arUnCompressData);
				byte[] pZipBuffer = os2.toByteArray();
				m_pNetObjClient.callFunction(pZipBuffer, false);
			}
		}
		catch (Exception e)
		{
			
		}
		return dwResult;
	}
	/**
	 * Defaults to refreshing the view after the change.
	 */
	public int modifyPenObj(int iPage, PenObj penobj, boolean bSendClient)
	{
		return modifyPenObj(iPage, penobj, bSendClient, true);
	}
	/**
	 * Looks up the page's existing pen object by penobj's m_PenObjID and overwrites it in place
	 * with clone, so references already held to that object see the change. Returns 1000 when the
	 * page or the pen is missing. With bCanFresh false the redraw is skipped, but the change is
	 * still sent when requested.
	 */
	public int modifyPenObj(int iPage, PenObj penobj, boolean bSendClient, boolean bCanFresh)
	{
		int dwResult = 0;
		try
		{
			WPageObj pageObj;
			PenObj pPenObj = penobj, pObj;
			if ((iPage > m_wlPages.size()) || iPage < 1)
			{
				dwResult = 1000;
				return dwResult;
			}
			pageObj = m_wlPages.get(iPage - 1);// 1基
			if (pageObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			pObj = pageObj.getPenObj(pPenObj.m_PenObjID);
			if (pObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			pObj.clone(penobj);

			if (NEED_DRAW(iPage) && bCanFresh)
			{
				m_pDocView.getDrawWnd(this).invalidate();

			}
			if (bSendClient && m_pNetObjClient != null)
			{
				String wsFunctionName = "ModifyPenObj";
				ByteArrayOutputStream os2 = new ByteArrayOutputStream();
				VPByteStreamImpl arUnCompressData = new VPByteStreamImpl(os2);
				arUnCompressData.writeVPGuid(m_wgObjID);//m_wgObjID	对象网络ID
				arUnCompressData.writeVPString(wsFunctionName);
				arUnCompressData.writeVPString("int");
				arUnCompressData.writeInt(iPage);
				arUnCompressData.writeVPString(penobj.className());
				penobj.encode(arUnCompressData);
				byte[] pZipBuffer = os2.toByteArray();
				m_pNetObjClient.callFunction(pZipBuffer, false);
			}
		}
		catch (Exception e)
		{

		}
		return dwResult;
	}

	// A "bool" parameter arrives as a Boolean, a "BOOL" one as an Integer that is nonzero for true.
	private static boolean paramToBool(Object param)
	{
		// Anything that is not an Integer goes through its text, so only "true" in any letter case
		// gives true; Boolean.valueOf(String) returns false for every other text.
		return param instanceof Integer ? (Integer) param != 0 : Boolean.valueOf(String.valueOf(param));
	}

	/**
	 * Sets a pen object's selection state and returns 1000 for a missing page or pen. Nothing
	 * happens when the state already matches. The redraw happens only for bSendClient false and
	 * the visible page, and the method writes nothing to the network client, so selection stays
	 * local unless a caller transmits it.
	 */
	public int setPenStatus(int iPage, WGuid PenObjID, boolean bStatus, boolean bSendClient)
	{
		int dwResult = 0;
		try
		{

			if ((iPage > m_wlPages.size()) || iPage < 1)
			{
				dwResult = 1000;
				return dwResult;
			}
			WPageObj pageObj = m_wlPages.get(iPage - 1);// 1基
			if (pageObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			PenObj penObj = pageObj.getPenObj(PenObjID);
			if (penObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}

			if (penObj.getSelect() != bStatus)
			{

				if (NEED_DRAW(iPage) && !bSendClient)
				{
				}
				if (bStatus)
					penObj.setSelect(true);
				else
					penObj.setSelect(false);

				if (NEED_DRAW(iPage) && !bSendClient)
					m_pDocView.getDrawWnd(this).invalidate();
			}
		}
		catch (Exception e)
		{

		}
		return dwResult;
	}
	/**
	 * Removes one pen object by ID. The page receives NEED_DRAW's result as its drawing flag and
	 * reports through bUpdateImgPen[0] whether an image pen was removed, which triggers the
	 * callback. The static maps keep the removed image's entries. The outgoing arguments are "int"
	 * with the page and "WGUID" with the pen ID.
	 */
	public int deletePenObj(int iPage, WGuid PenObjID, boolean bSendClient, boolean bCanUndo)
	{
		int dwResult = 0;
		try
		{

			if ((iPage > m_wlPages.size()) || iPage < 1)
			{
				dwResult = 1000;
				return dwResult;
			}
			WPageObj pageObj = m_wlPages.get(iPage - 1);// 1基
			if (pageObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			// A single-element array serves as an out parameter that the page fills.
			boolean bUpdateImgPen[] = new boolean[1];
			if (NEED_DRAW(iPage))
			{

				pageObj.deletePenObj(PenObjID, true, bCanUndo, bUpdateImgPen);

				m_pDocView.getDrawWnd(this).invalidate();

			}
			else
			{

				pageObj.deletePenObj(PenObjID, false, bCanUndo, bUpdateImgPen);
			}

			if (m_pCallback != null && bUpdateImgPen[0])
			{
				m_pCallback.onDocUpdateImgPen(this, pageObj);
			}
			if (bSendClient && m_pNetObjClient != null)
			{
				String wsFunctionName = "DeletePenObj";
				ByteArrayOutputStream os2 = new ByteArrayOutputStream();
				VPByteStreamImpl arUnCompressData = new VPByteStreamImpl(os2);
				arUnCompressData.writeVPGuid(m_wgObjID);//m_wgObjID	对象网络ID
				arUnCompressData.writeVPString(wsFunctionName);
				arUnCompressData.writeVPString("int");
				arUnCompressData.writeInt(iPage);
				arUnCompressData.writeVPString("WGUID");
				arUnCompressData.writeVPGuid(PenObjID);
				byte[] pZipBuffer = os2.toByteArray();
				m_pNetObjClient.callFunction(pZipBuffer, false);
			}
		}
		catch (Exception e)
		{

		}
		return dwResult;
	}
	/**
	 * Same flow as deletePenObj for a list. On screen, the view is also told about each removed ID
	 * in list order, before a single invalidate. The IDs are sent as "WGUIDArray": a count
	 * followed by each ID.
	 */
	public int deletePenObjs(int iPage, List<WGuid> PenObjIDs, boolean bSendClient, boolean bCanUndo)
	{
		int dwResult = 0;
		try
		{

			if ((iPage > m_wlPages.size()) || iPage < 1)
			{
				dwResult = 1000;
				return dwResult;
			}
			WPageObj pageObj = m_wlPages.get(iPage - 1);// 1基
			if (pageObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			boolean bUpdateImgPen[] = new boolean[1];
			if (NEED_DRAW(iPage))
			{
				pageObj.deletePenObjs(PenObjIDs, true, bCanUndo, bUpdateImgPen);
				int i;
				for (i = 0; i < PenObjIDs.size(); i++)
				{
					WGuid PenObjID = PenObjIDs.get(i);
					m_pDocView.onDeletePenObj(this, PenObjID);

				}

				m_pDocView.getDrawWnd(this).invalidate();
			}
			else
			{
				pageObj.deletePenObjs(PenObjIDs, false, bCanUndo, bUpdateImgPen);
			}

			if (m_pCallback != null && bUpdateImgPen[0])
			{
				m_pCallback.onDocUpdateImgPen(this, pageObj);
			}
			if (bSendClient && m_pNetObjClient != null)
			{
				String wsFunctionName = "DeletePenObjs";
				ByteArrayOutputStream os2 = new ByteArrayOutputStream();
				VPByteStreamImpl arUnCompressData = new VPByteStreamImpl(os2);
				arUnCompressData.writeVPGuid(m_wgObjID);//m_wgObjID	对象网络ID
				arUnCompressData.writeVPString(wsFunctionName);
				arUnCompressData.writeVPString("int");
				arUnCompressData.writeInt(iPage);
				arUnCompressData.writeVPString("WGUIDArray");
				arUnCompressData.writeInt(PenObjIDs.size());
				for (int index = 0; index < PenObjIDs.size(); index++)
					arUnCompressData.writeVPGuid(PenObjIDs.get(index));
				byte[] pZipBuffer = os2.toByteArray();
				m_pNetObjClient.callFunction(pZipBuffer, false);
			}
		}
		catch (Exception e)
		{

		}
		return dwResult;
	}
	/**
	 * Clears every pen object on a page and notifies locally; it writes nothing to the network
	 * client, whatever bSendClient is.
	 */
	public int deleteAllPenObj(int iPage, boolean bSendClient, boolean bCanUndo)
	{
		int dwResult = 0;
		try
		{

			if ((iPage > m_wlPages.size()) || iPage < 1)
			{
				dwResult = 1000;
				return dwResult;
			}
			WPageObj pageObj = m_wlPages.get(iPage - 1);// 1基
			if (pageObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			boolean bUpdateImgPen[] = new boolean[1];
			if (NEED_DRAW(iPage))
			{
				pageObj.deleteAllPenObj(true, bCanUndo, bUpdateImgPen);

				m_pDocView.getDrawWnd(this).invalidate();
			}
			else
			{
				pageObj.deleteAllPenObj(false, bCanUndo, bUpdateImgPen);
			}

			if (m_pCallback != null && bUpdateImgPen[0])
			{
				m_pCallback.onDocUpdateImgPen(this, pageObj);
			}
		}
		catch (Exception e)
		{
			
		}
		return dwResult;
	}
	/**
	 * Appends a copy of a page and sets its owner, but unlike addPage1 it neither registers the
	 * background image in g_ImgDocIDMap nor notifies view or callback.
	 */
	public void initialOnePage(WPageObj pageObj)
	{
		try {
			WPageObj pPageObj = new WPageObj();
			pPageObj.clone(pageObj);
			m_wlPages.add(pPageObj);
			pPageObj.setOwnerDoc(this);
		}
		catch (Exception e)
		{
			
		}
	}
	/**
	 * Appends a copy of pageObj as the new last page and registers its background image to this
	 * document. The view is told only for calls with bSendClient false while this document is
	 * active; the callback receives the new page count as the page number. Nothing is sent to the
	 * network here, and the result is 0 in every case.
	 */
	public int addPage1(WPageObj pageObj, boolean bSendClient)
	{
		int dwResult = 0;
		try
		{
			WPageObj pPageObj = new WPageObj();
			pPageObj.clone(pageObj);
			m_wlPages.add(pPageObj);
			addImgDocID(pPageObj.wBackImg.m_wgFileID.toString(), m_wgObjID.toString());
			pPageObj.setOwnerDoc(this);

			if (m_pDocView != null && m_pDocView.isActiveView(this) && !bSendClient)
			{
				m_pDocView.onAddPage(this);
			}
			if (m_pCallback != null)
			{
				m_pCallback.onDocAddPage(this, m_wlPages.size(), pageObj.wBackImg.m_wgFileID.toString());
			}
		}
		catch (Exception e)
		{
			
		}
		return dwResult;
	}
	/**
	 * Shows a page either through the network or only on this client. In the local path,
	 * out-of-range pages are ignored, the target page's animation restarts at step 0 when the page
	 * changed, and the view and callback are told with the local flag true. m_iLastNetCurrentPage
	 * is left unchanged there, so isSyncWithNet reports false until syncFromNet or a network page
	 * change.
	 */
	public void viewPage(int iPage, boolean bNeedSync, boolean bForceRefresh)
	{
		boolean bCleanAnim = iPage >= PAGE_CLEAR_ANIM;
		if (bCleanAnim)
			iPage -= PAGE_CLEAR_ANIM;
		if (bNeedSync)
		{
			// bNeedSync is true in this branch, so the page is passed with the PAGE_CLEAR_ANIM
			// offset in every case: page 3 goes out as 10003, and netViewPage resets animation
			// progress.
			netViewPage(bCleanAnim || bNeedSync ? iPage + PAGE_CLEAR_ANIM : iPage, true, bForceRefresh);
		}
		else
		{
			if ((iPage > m_wlPages.size()) || iPage < 1)
				return;
			// iOldCurrPage detects a real page change; m_iOldCurrPage is the page the view last
			// showed, passed to onViewPage and then updated.
			int iOldCurrPage = m_iCurrPage;
			m_iCurrPage = iPage;
			WPageObj pageObj = m_wlPages.get(iPage - 1);// 1基
			if (pageObj == null || m_pDocView == null)
				return;
			WPageAnimObj pAnimObj = getPageAnim(iPage);
			if (pAnimObj != null && iOldCurrPage != m_iCurrPage)
			{
				// 当前页改变后, 原来的动画进度清0
				pAnimObj.m_nCurrAnim = 0;
			}
			if (m_pDocView != null)
			{
				m_pDocView.onViewPage(this, iPage, false, false, m_iOldCurrPage, bForceRefresh);
				m_iOldCurrPage = m_iCurrPage;				
			}
			if (m_pCallback != null)
			{
				m_pCallback.onDocViewPage(this, iPage, pageObj.wBackImg.m_wgFileID.toString(), true);
			}
		}
	}
	/**
	 * Applies a page change shared with the network, whether it comes from this user (bSendClient
	 * true) or from another client (false), and records it as the last network page. For incoming
	 * calls it also restores the network show ratio and asks the view to refresh the ratio only if
	 * it differed. Animation progress on the new page resets only when the offset was present and
	 * the page actually changed.
	 */
	public int netViewPage(int iViewPage, boolean bSendClient, boolean bForceRefresh)
	{
		boolean bCleanAnim = iViewPage >= PAGE_CLEAR_ANIM;
		if (bCleanAnim)
			iViewPage -= PAGE_CLEAR_ANIM;
		int dwResult = 0;
		try
		{
			if ((iViewPage > m_wlPages.size()) || iViewPage < 1)
			{
				dwResult = 1000;
				return dwResult;
			}
			m_iLastNetCurrentPage = iViewPage;
			boolean bModifyShowRatio = false;
			if (!bSendClient)
			{
				if (m_wShowRatio != m_wLastNetShowRatio)
				{
					bModifyShowRatio = true;
				}
				else
				{
					bModifyShowRatio = false;
				}
				// An incoming page change overrides any ratio set locally through setShowRatioEx
				// with the last ratio received from the network.
				m_wShowRatio = m_wLastNetShowRatio;
			}
			int iOldCurrPage = m_iCurrPage;
			m_iCurrPage = iViewPage;
			WPageObj pageObj = m_wlPages.get(iViewPage - 1);// 1基
			if (pageObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			WPageAnimObj pAnimObj = getPageAnim(iViewPage);
			if (pAnimObj != null && bCleanAnim && iOldCurrPage != m_iCurrPage)
			{
				// 当前页改变后, 原来的动画进度清0
				pAnimObj.m_nCurrAnim = 0;
				pAnimObj.m_nLastNetCurrentAnim = 0;
			}
			if (m_pDocView != null)
			{
				m_pDocView.onViewPage(this, iViewPage, !bSendClient, bSendClient, m_iOldCurrPage, bForceRefresh);
				m_iOldCurrPage = m_iCurrPage;
				// 显示比例和网络端不一致时才刷新显示比例
				if (bModifyShowRatio)
				{
					m_pDocView.onModifyShowRatio(this);
				}			
			}

			if (m_pCallback != null)
			{
				 m_pCallback.onDocViewPage(this, iViewPage, pageObj.wBackImg.m_wgFileID.toString(), false);
			}
			
			if (bSendClient && m_pNetObjClient != null)
			{
				// Puts back the offset stripped at the start, so receivers also reset animation:
				// 10003 arrives, page 3 is applied here, and 10003 is sent.
				if (bSendClient && bCleanAnim)
					iViewPage += PAGE_CLEAR_ANIM;
				String wsFunctionName = "NetViewPage";
				ByteArrayOutputStream os2 = new ByteArrayOutputStream();
				VPByteStreamImpl arUnCompressData = new VPByteStreamImpl(os2);
				arUnCompressData.writeVPGuid(m_wgObjID);//m_wgObjID	对象网络ID
				arUnCompressData.writeVPString(wsFunctionName);
				arUnCompressData.writeVPString("int");
				arUnCompressData.writeInt(iViewPage);
				byte[] pZipBuffer = os2.toByteArray();
				m_pNetObjClient.callFunction(pZipBuffer, false);
			}
		}
		catch (Exception e)
		{

		}
		return dwResult;
	}
	/**
	 * Steps the page's animation back, passing -1000 as the step value and true as the fourth
	 * argument for incoming calls. Returns 1000 when the page or its animation data is missing.
	 * Only the page number is sent.
	 */
	public int netGoToPreAnim(int iPage, boolean bSendClient)
	{
		int dwResult = 0;
		try
		{
			if ((iPage > m_wlPages.size()) || iPage < 1)
			{
				dwResult = 1000;
				return dwResult;
			}
			WPageObj pageObj = m_wlPages.get(iPage - 1);// 1基
			if (pageObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}

			WPageAnimObj pAnimObj = getPageAnim(iPage);
			if (pAnimObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			int nCurrAnim = -1000;
			pAnimObj.goToPreAnim(this, iPage, nCurrAnim, !bSendClient ? true : false, false);
			if (bSendClient && m_pNetObjClient != null)
			{
				String wsFunctionName = "NetGoToPreAnim";
				ByteArrayOutputStream os2 = new ByteArrayOutputStream();
				VPByteStreamImpl arUnCompressData = new VPByteStreamImpl(os2);
				arUnCompressData.writeVPGuid(m_wgObjID);//m_wgObjID	对象网络ID
				arUnCompressData.writeVPString(wsFunctionName);
				arUnCompressData.writeVPString("int");
				arUnCompressData.writeInt(iPage);
				byte[] pZipBuffer = os2.toByteArray();
				m_pNetObjClient.callFunction(pZipBuffer, false);
			}
		}
		catch (Exception e)
		{
			
		}
		return dwResult;
	}
	/**
	 * Forward counterpart of netGoToPreAnim with the same checks, step value and message shape.
	 */
	public int netGoToNextAnim(int iPage, boolean bSendClient)
	{
		int dwResult = 0;
		try
		{

			if ((iPage > m_wlPages.size()) || iPage < 1)
			{
				dwResult = 1000;
				return dwResult;
			}
			WPageObj pageObj = m_wlPages.get(iPage - 1);// 1基
			if (pageObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}

			WPageAnimObj pAnimObj = getPageAnim(iPage);
			if (pAnimObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			int nCurrAnim = -1000;
			pAnimObj.goToNextAnim(this, iPage, nCurrAnim, !bSendClient ? true : false, false);
			if (bSendClient && m_pNetObjClient != null)
			{
				String wsFunctionName = "NetGoToNextAnim";
				ByteArrayOutputStream os2 = new ByteArrayOutputStream();
				VPByteStreamImpl arUnCompressData = new VPByteStreamImpl(os2);
				arUnCompressData.writeVPGuid(m_wgObjID);//m_wgObjID	对象网络ID
				arUnCompressData.writeVPString(wsFunctionName);
				arUnCompressData.writeVPString("int");
				arUnCompressData.writeInt(iPage);
				byte[] pZipBuffer = os2.toByteArray();
				m_pNetObjClient.callFunction(pZipBuffer, false);
			}
		}
		catch (Exception e)
		{

		}
		return dwResult;
	}
	/**
	 * Like netGoToPreAnim, but it passes the caller's step iCurrAnim both to
	 * WPageAnimObj.goToPreAnim and over the network as a second "int" argument; goToPreAnim
	 * supplies the current m_nCurrAnim here.
	 */
	public int netGoToPreAnimEx(int iPage, int iCurrAnim, boolean bSendClient)
	{
		int dwResult = 0;
		try
		{

			if ((iPage > m_wlPages.size()) || iPage < 1)
			{
				dwResult = 1000;
				return dwResult;
			}
			WPageObj pageObj = m_wlPages.get(iPage - 1);// 1基
			if (pageObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}

			WPageAnimObj pAnimObj = getPageAnim(iPage);
			if (pAnimObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			pAnimObj.goToPreAnim(this, iPage, iCurrAnim, !bSendClient ? true : false, false);
			if (bSendClient && m_pNetObjClient != null)
			{
				String wsFunctionName = "NetGoToPreAnimEx";
				ByteArrayOutputStream os2 = new ByteArrayOutputStream();
				VPByteStreamImpl arUnCompressData = new VPByteStreamImpl(os2);
				arUnCompressData.writeVPGuid(m_wgObjID);//m_wgObjID	对象网络ID
				arUnCompressData.writeVPString(wsFunctionName);
				arUnCompressData.writeVPString("int");
				arUnCompressData.writeInt(iPage);
				arUnCompressData.writeVPString("int");
				arUnCompressData.writeInt(iCurrAnim);
				byte[] pZipBuffer = os2.toByteArray();
				m_pNetObjClient.callFunction(pZipBuffer, false);
			}
		}
		catch (Exception e)
		{
			
		}
		return dwResult;
	}
	/**
	 * Forward counterpart of netGoToPreAnimEx, fed by goToNextAnim with the current step.
	 */
	public int netGoToNextAnimEx(int iPage, int iCurrAnim, boolean bSendClient)
	{
		int dwResult = 0;
		try
		{

			if ((iPage > m_wlPages.size()) || iPage < 1)
			{
				dwResult = 1000;
				return dwResult;
			}
			WPageObj pageObj = m_wlPages.get(iPage - 1);// 1基
			if (pageObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}

			WPageAnimObj pAnimObj = getPageAnim(iPage);
			if (pAnimObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			pAnimObj.goToNextAnim(this, iPage, iCurrAnim, !bSendClient ? true : false, false);
			if (bSendClient && m_pNetObjClient != null)
			{
				String wsFunctionName = "NetGoToNextAnimEx";
				ByteArrayOutputStream os2 = new ByteArrayOutputStream();
				VPByteStreamImpl arUnCompressData = new VPByteStreamImpl(os2);
				arUnCompressData.writeVPGuid(m_wgObjID);//m_wgObjID	对象网络ID
				arUnCompressData.writeVPString(wsFunctionName);
				arUnCompressData.writeVPString("int");
				arUnCompressData.writeInt(iPage);
				arUnCompressData.writeVPString("int");
				arUnCompressData.writeInt(iCurrAnim);
				byte[] pZipBuffer = os2.toByteArray();
				m_pNetObjClient.callFunction(pZipBuffer, false);
			}
		}
		catch (Exception e)
		{

		}
		return dwResult;
	}
	/**
	 * Copies the background grid settings into the page's bgselect and redraws if the page is
	 * visible; nothing is written to the network client.
	 */
	public int modifyBkGrid(int iPage, backgroud  bkGrid, boolean bSendClient)
	{
		int dwResult = 0;
		try
		{
			if ((iPage > m_wlPages.size()) || iPage < 1)
			{
				dwResult = 1000;
				return dwResult;
			}
			WPageObj pageObj = m_wlPages.get(iPage - 1);// 1基
			if (pageObj == null)
			{
				dwResult = 1000;
				return dwResult;
			}
			pageObj.bgselect.clone(bkGrid);
			if (NEED_DRAW(iPage))
			{

				m_pDocView.getDrawWnd(this).invalidate();

			}
		}
		catch (Exception e)
		{

		}
		return dwResult;
	}
	/**
	 * The local-only path changes m_wShowRatio but not m_wLastNetShowRatio, so a later incoming
	 * netViewPage restores the network ratio. The sync path goes through setShowRatio, which
	 * updates both fields and sends.
	 */
	void setShowRatioEx(int dwratio, boolean bNeedSync)
	{
		if (bNeedSync)
		{
			setShowRatio(dwratio, true);
		}
		else
		{
			m_wShowRatio = (short) dwratio;
			if (m_pDocView != null && m_pDocView.isActiveView(this))
			{
				m_pDocView.onModifyShowRatio(this);
			}
		}
	}
	/**
	 * Stores the ratio, cast to short, as both the current and the last-network value: 150 stays
	 * 150, while 70000 becomes 4464. The full int is sent as a "DWORD" argument.
	 */
	public int setShowRatio(int dwratio, boolean bSendClient)
	{
		int dwResult = 0;
		short s = (short) dwratio;
		try
		{
			m_wShowRatio = s;
			m_wLastNetShowRatio = (short) dwratio;
			if (m_pDocView != null && m_pDocView.isActiveView(this))
			{
				m_pDocView.onModifyShowRatio(this);
			}
			if (bSendClient && m_pNetObjClient != null)
			{
				String wsFunctionName = "SetShowRatio";
				ByteArrayOutputStream os2 = new ByteArrayOutputStream();
				VPByteStreamImpl arUnCompressData = new VPByteStreamImpl(os2);
				arUnCompressData.writeVPGuid(m_wgObjID);//m_wgObjID	对象网络ID
				arUnCompressData.writeVPString(wsFunctionName);
				arUnCompressData.writeVPString("DWORD");
				arUnCompressData.writeInt(dwratio);
				byte[] pZipBuffer = os2.toByteArray();
				m_pNetObjClient.callFunction(pZipBuffer, false);
			}
		}
		catch (Exception e)
		{

		}
		return dwResult;
	}
	/**
	 * Moves this client back to the last network page without broadcasting, then calls resetAnim
	 * on that page's animation state.
	 */
	public void syncFromNet()
	{
		viewPage(m_iLastNetCurrentPage, false, true);
		WPageAnimObj pAnimObj = getPageAnim(m_iLastNetCurrentPage);
		if (pAnimObj != null)
		{
			pAnimObj.resetAnim();
		}
	}
	/**
	 * Packages the page, ratio, pointer symbol and a copy of the animation list and broadcasts
	 * them. ArrayList.clone copies only the list, so the WPageAnimObj elements and the symbol are
	 * shared with this document.
	 */
	public void syncToNet()
	{
		WDocSyncInfo info = new WDocSyncInfo();
		info.m_iCurrPage = m_iCurrPage;
		info.m_wShowRatio = m_wShowRatio;
		info.m_hFigureSym = m_hFigureSym;
		info.m_PageAnimList =(ArrayList<WPageAnimObj>) m_PageAnimList.clone();
		syncToNet(info, true);
	}
	/**
	 * Incoming (bSendClient false): checks the page number, adopts the page, ratio, pointer symbol
	 * and the sender's animation list as a whole, records the page as the last network page, and
	 * refreshes the view and callback. Outgoing: only sends the info and leaves this copy as it
	 * is. Returns 1000 for an out-of-range page.
	 */
	public int syncToNet(WDocSyncInfo info, boolean bSendClient)
	{
		int dwResult = 0;
		try
		{

			if (!bSendClient)
			{
				if ((info.m_iCurrPage > m_wlPages.size()) || info.m_iCurrPage < 1)
				{
					dwResult = 1000;
					return dwResult;
				}
				m_iLastNetCurrentPage = info.m_iCurrPage;
				boolean bModifyShowRatio = false;
				if (m_wShowRatio != info.m_wShowRatio)
				{
					bModifyShowRatio = true;
				}
				m_wShowRatio = info.m_wShowRatio;
				m_wLastNetShowRatio = info.m_wShowRatio;
				m_iCurrPage = info.m_iCurrPage;
				m_hFigureSym.clone(info.m_hFigureSym);

				m_PageAnimList.clear();
				m_PageAnimList = info.m_PageAnimList;

				WPageObj pageObj = m_wlPages.get(info.m_iCurrPage - 1);// 1基
				if (pageObj == null)
				{
					dwResult = 1000;
					return dwResult;
				}
				if (m_pDocView != null)
				{
					m_pDocView.onViewPage(this, info.m_iCurrPage, !bSendClient, false, m_iOldCurrPage, true);
					m_iOldCurrPage = m_iCurrPage;
					// 显示比例和网络端不一致时才刷新显示比例
					if (bModifyShowRatio)
					{
						m_pDocView.onModifyShowRatio(this);
					}
			
				}
				if (m_pCallback != null)
				{
					m_pCallback.onDocViewPage(this, info.m_iCurrPage, pageObj.wBackImg.m_wgFileID.toString(), false);
				}
			}
			else if (bSendClient && m_pNetObjClient != null)
			{
				String wsFunctionName = "SyncToNet";
				ByteArrayOutputStream os2 = new ByteArrayOutputStream();
				VPByteStreamImpl arData = new VPByteStreamImpl(os2);
				arData.writeVPGuid(m_wgObjID);//m_wgObjID	对象网络ID
				arData.writeVPString(wsFunctionName);
				arData.writeVPString("WDocSyncInfo");
				arData.writeObj(info);
				byte[] pBuffer = os2.toByteArray();
				if (m_pNetObjClient != null)
				{
					m_pNetObjClient.callFunction(pBuffer, false);
				}
			}
		}
		catch (Exception e)
		{
		   
		}
		return dwResult;
	}
	/**
	 * An image counts as failed when it is marked on this client (m_LocalFailedImgIDMap) or
	 * reported through the shared list (m_FailedImgMap); a null or empty ID never counts as
	 * failed.
	 */
	public boolean isImageFailed(String strImgID)
	{
		if (strImgID != null && !strImgID.isEmpty())
		{
			boolean bret1 = m_LocalFailedImgIDMap.containsKey(strImgID);
			boolean bret2 = m_FailedImgMap.containsKey(strImgID);
			return bret1 || bret2;
		}
		else
			return false;
	}
	/**
	 * Adds each reported image unless its ID is already present, keeping the first info for a
	 * duplicate. It then refreshes the page status of every listed image that resolves to a page
	 * while this document is the active view. Nothing is sent from here.
	 */
	public int addFailedImg(WFailedImgOpt ImgOpt, boolean bSendClient)
	{
		int dwResult = 0;
		int nIndex = 0;
		try
		{

			for (nIndex = 0; nIndex < ImgOpt.m_ImgList.size(); nIndex++)
			{
				WFailedImgInfo pInfo = ImgOpt.m_ImgList.get(nIndex);
				if (m_FailedImgMap.get(pInfo.m_wgFailedImgID.toString()) == null)
					m_FailedImgMap.put(pInfo.m_wgFailedImgID.toString(), pInfo);
				int arrPageNum[] = new int[1];
				if (getPageByImgID(pInfo.m_wgFailedImgID.toString(), arrPageNum) != null && m_pDocView != null && m_pDocView.isActiveView(this))
				{
					int iPage = arrPageNum[0];
					m_pDocView.onPageStatus(this, iPage);
				}
			}
		}
		catch (Exception e)
		{
			
		}
		return dwResult;
	}
	/**
	 * Resolves an image ID to a page, replacing an image pen ID with its page's background ID
	 * first. The global slide page matches with page number 0, and a regular page gets its 1-based
	 * number. A single-page document whose page file ID equals an unset parsed ID also matches,
	 * with number 0. When nothing matches, it returns null and leaves arrPageNum unchanged.
	 */
	public WPageObj getPageByImgID(String strImgID, int arrPageNum[])
	{
		WGuid wgObjID = new WGuid();
		String strPageID = getPenImgPageID(strImgID);
		if (strPageID.isEmpty())
		{
			wgObjID.fromStr(strImgID);
		}
		else
		{
			wgObjID.fromStr(strPageID);
		}

		if (!wgObjID.isSet() && m_wlPages.size() == 1 && m_wlPages.get(0).wBackImg.m_wgFileID.equals(wgObjID))
		{
			arrPageNum[0] = 0;
			return m_wlPages.get(0);
		}
		if (m_GlobalPageObj.wBackImg.m_wgFileID.equals(wgObjID))
		{
			arrPageNum[0] = 0;
			return m_GlobalPageObj;
		}
		for (int i = 0; i < m_wlPages.size(); i++)
		{

			WPageObj pPageObj = m_wlPages.get(i);
			if (pPageObj != null && pPageObj.wBackImg.m_wgFileID.equals(wgObjID))
			{
				arrPageNum[0] = i + 1;
				return pPageObj;
			}
		}
		return null;
	}
	/**
	 * Removes each listed image from the shared failed map, clears its local failure mark when the
	 * page reports one, and refreshes page status when the document is visible. IDs that were
	 * never present pass through without error.
	 */
	public int deleteFailedImg(WFailedImgOpt ImgOpt, boolean bSendClient)
	{
		int dwResult = 0;
		int nIndex = 0;
		try
		{

			for (nIndex = 0; nIndex < ImgOpt.m_ImgList.size(); nIndex++)
			{
				WFailedImgInfo pInfo = ImgOpt.m_ImgList.get(nIndex);
				if (m_FailedImgMap.get(pInfo.m_wgFailedImgID.toString()) != null)
				{
					m_FailedImgMap.remove(pInfo.m_wgFailedImgID.toString());
				}

				int arrPageNum[] = new int[1];
				WPageObj pPageObj = getPageByImgID(pInfo.m_wgFailedImgID.toString(), arrPageNum);
				if (pPageObj != null && pPageObj.isImageLocalFailed(this))
				{
					modifyLocalPageStatus(pInfo.m_wgFailedImgID.toString(), false);
				}
				if (pPageObj != null && m_pDocView != null && m_pDocView.isActiveView(this))
				{
					int iPage = arrPageNum[0];
					m_pDocView.onPageStatus(this, iPage);
				}
			}
		}
		catch (Exception e)
		{
			
		}
		return dwResult;
	}
	/**
	 * Marks or unmarks an image as failed on this client only, and only for images that resolve to
	 * a page. The view's page number comes from the page's nPageNo + 1, not from getPageByImgID's
	 * result.
	 */
	void modifyLocalPageStatus(String m_wgFailedImgID, boolean b)
	{
		int arrPageNum[] = new int[1];
		WPageObj pPageObj = getPageByImgID(m_wgFailedImgID, arrPageNum);
		if (pPageObj != null)
		{

			if (b)
			{
				m_LocalFailedImgIDMap.put(m_wgFailedImgID, m_wgFailedImgID);
			}
			else
			{
				m_LocalFailedImgIDMap.remove(m_wgFailedImgID);
			}
			if (m_pDocView != null && m_pDocView.isActiveView(this))
			{
				m_pDocView.onPageStatus(this, pPageObj.nPageNo + 1);
			}

		}
	}
	/**
	 * Stores the flag that encode and decode carry as m_bAttendeeNavigate and notifies the active
	 * view; nothing is written to the network client.
	 */
	public int setFreeNavigate(boolean bFreeNavigate, boolean bSendClient)
	{
		int dwResult = 0;
		try
		{

			m_bAttendeeNavigate = bFreeNavigate;

			if (m_pDocView != null && m_pDocView.isActiveView(this))
			{
				m_pDocView.onModifyAttendeeNavigate(this);
			}
		}
		catch (Exception e)
		{

		}
		return dwResult;
	}
	/**
	 * Maps a class name from the wire to a new empty object and reports through
	 * arrIncludeVersion[0] whether parseProperty should read it with decode (true) or
	 * decodeOldData (false). Names are compared ignoring case in passes: the first translates
	 * legacy names to internal ones, so "CLineObject" becomes "CLineObj" with the flag false and
	 * "CLineObject2" becomes "CLineObj" with the flag true. The last pass builds the object, and
	 * unknown names give null.
	 */
	public static ArchiveObj CREATE_OBJECT(String classname, boolean[] arrIncludeVersion)
	{
		ArchiveObj obj = null;
		String strParamType = classname;
		boolean bIncludeVersion = false;
		String strRealParamType = new String();
		if (strParamType.equalsIgnoreCase("CBrushObject"))
		{
			strRealParamType = "CBrushObj";
		}
		else if (strParamType.equalsIgnoreCase("CCircleObject"))
		{
			strRealParamType = "CCircleObj";
		}
		else if (strParamType.equalsIgnoreCase("CCrossObject"))
		{
			strRealParamType = "CCrossObj";
		}
		else if (strParamType.equalsIgnoreCase("CLineObject"))
		{
			strRealParamType = "CLineObj";
		}
		else if (strParamType.equalsIgnoreCase("CRectObject"))
		{
			strRealParamType = "CRectObj";
		}
		else if (strParamType.equalsIgnoreCase("CSingleArrowObject"))
		{
			strRealParamType = "CArrowObj";
		}
		else if (strParamType.equalsIgnoreCase("CTickObject"))
		{
			strRealParamType = "CTickObj";
		}
		else if (strParamType.equalsIgnoreCase("CTextObject"))
		{
			strRealParamType = "CTextObj";
		}
		else if (strParamType.equalsIgnoreCase("CITextObject"))
		{
			strRealParamType = "CITextObj";
		}
		// The first chain leaves the flag false; in this separate chain, names ending in 2,
		// CDxfRectObject and WPageObj set their flag and translated name.
		if (strParamType.equalsIgnoreCase("CBrushObject2"))
		{
			bIncludeVersion = true;
			strRealParamType = "CBrushObj";
		}
		else if (strParamType.equalsIgnoreCase("CCircleObject2"))
		{
			bIncludeVersion = true;
			strRealParamType = "CCircleObj";
		}
		else if (strParamType.equalsIgnoreCase("CCrossObject2"))
		{
			bIncludeVersion = true;
			strRealParamType = "CCrossObj";
		}
		else if (strParamType.equalsIgnoreCase("CLineObject2"))
		{
			bIncludeVersion = true;
			strRealParamType = "CLineObj";
		}
		else if (strParamType.equalsIgnoreCase("CRectObject2"))
		{
			bIncludeVersion = true;
			strRealParamType = "CRectObj";
		}
		else if (strParamType.equalsIgnoreCase("CSingleArrowObject2"))
		{
			bIncludeVersion = true;
			strRealParamType = "CArrowObj";
		}
		else if (strParamType.equalsIgnoreCase("CTickObject2"))
		{
			bIncludeVersion = true;
			strRealParamType = "CTickObj";
		}
		else if (strParamType.equalsIgnoreCase("CTextObject2"))
		{
			bIncludeVersion = true;
			strRealParamType = "CTextObj";
		}
		else if (strParamType.equalsIgnoreCase("CITextObject2"))
		{
			bIncludeVersion = true;
			strRealParamType = "CITextObj";
		}
		else if (strParamType.equalsIgnoreCase("CDxfRectObject"))
		{
			bIncludeVersion = true;
			strRealParamType = "CDxfRectObj";
		}
		else if (strParamType.equalsIgnoreCase("WPageObj"))
		{
			bIncludeVersion = false;
			strRealParamType = "WPageObj2";
		}

		// Names neither chain translates, such as "CImgObj" or "WPenObjList", keep their own name
		// and get the flag true.
		if (strRealParamType.isEmpty())
		{
			strRealParamType = classname;
			bIncludeVersion = true;
		}

		if (strRealParamType.equalsIgnoreCase("CArrowObj"))
		{
			obj = (ArchiveObj) new ArrowObject();
		}
		else if (strRealParamType.equalsIgnoreCase("CBrushObj"))
		{
			obj = (ArchiveObj) new BrushObject();
		}
		else if (strRealParamType.equalsIgnoreCase("CCircleObj"))
		{
			obj = (ArchiveObj) new CircleObject();
		}
		else if (strRealParamType.equalsIgnoreCase("CCrossObj"))
		{
			obj = (ArchiveObj) new CrossObject();
		}

		else if (strRealParamType.equalsIgnoreCase("CDxfRectObj"))
		{
			obj = (ArchiveObj) new DxfRectObject("");
		}
		else if (strRealParamType.equalsIgnoreCase("CImgObj"))
		{
			obj = (ArchiveObj) new ImgObj();
		}
		else if (strRealParamType.equalsIgnoreCase("CLineObj"))
		{
			obj = (ArchiveObj) new LineObject();
		}
		else if (strRealParamType.equalsIgnoreCase("CRectObj"))
		{
			obj = (ArchiveObj) new RectObject();
		}
		else if (strRealParamType.equalsIgnoreCase("CTextObj"))
		{
			obj = (ArchiveObj) new TextObject("");
		}
		else if (strRealParamType.equalsIgnoreCase("CITextObj"))
		{
			obj = (ArchiveObj) new ITextObject("");
		}
		else if (strRealParamType.equalsIgnoreCase("CTickObj"))
		{
			obj = (ArchiveObj) new TickObject();
		}
		else if (strRealParamType.equalsIgnoreCase("WPageObj2"))
		{
			obj = (ArchiveObj) new WPageObj();
		}
		else if (strParamType.equalsIgnoreCase("CBackGridObj"))
		{
			obj = (ArchiveObj) new backgroud(0);
		}
		else if (strParamType.equalsIgnoreCase("WDocSyncInfo"))
		{
			obj = (ArchiveObj) new WDocSyncInfo();
		}
		else if (strParamType.equalsIgnoreCase("WFailedImgOpt"))
		{
			obj = (ArchiveObj) new WFailedImgOpt();
		}
		else if (strParamType.equalsIgnoreCase("CSLineObj"))
		{
			obj = (ArchiveObj) new SLineObj();
		}
		else if (strParamType.equalsIgnoreCase("CSmartObj"))
		{
			obj = (ArchiveObj) new SmartObj();
		}
		else if (strParamType.equalsIgnoreCase("CWtclrObj"))
		{
			obj = (ArchiveObj) new WtclrObj();
		}
		else if (strParamType.equalsIgnoreCase("WPenObjList"))
		{
			obj = (ArchiveObj) new WPenObjList();
		}

		arrIncludeVersion[0] = bIncludeVersion;
		return obj;
	}
	public boolean isDoc()
	{
		return m_bWhiteBoard == 0;
	}
	@Override
	public String getNetClassName() {
		return "CRemoteDocument";
	}
	
	/**
	 * 1-based lookup into the animation list; returns null for an empty list or a page past its
	 * end, and expects nPage to be at least 1.
	 */
	public WPageAnimObj getPageAnim(int nPage)
	{
		if (m_PageAnimList.size() == 0 || nPage > m_PageAnimList.size())
			return null;
		else
			return m_PageAnimList.get(nPage - 1);
	}
	/**
	 * Lets the base class parse its known types first. Otherwise it builds the object with
	 * CREATE_OBJECT and reads its body with decode or decodeOldData, as CREATE_OBJECT indicates.
	 * An IOException or an unknown type gives null.
	 */
	@Override
	public Object parseProperty(String strParamType, VPByteStream is)
	{
		Object obj = super.parseProperty(strParamType, is);
		if (obj == null)
		{
			obj = null;
			try
			{
				boolean arrIncludeVersion[] = new boolean[1];
				ArchiveObj value = CREATE_OBJECT(strParamType, arrIncludeVersion);
				if (value != null)
				{
					if (arrIncludeVersion[0])
					{
						value.decode(is);
					}
					else
					{
						value.decodeOldData(is);
					}
					obj = value;
				}
			}
			catch (IOException e)
			{
				obj = null;
			}
		}
		return obj;
	}
	/**
	 * Passes recycle on to each non-null page; document-level fields are left as they are.
	 */
	@Override
	public void recycle() {
		for (int i = 0; i < m_wlPages.size(); i++) {
			WPageObj pPageObj = m_wlPages.get(i);
			if (pPageObj != null) {
				pPageObj.recycle();
			}
		}
	}
	/**
	 * Version byte that encode writes; decode reads the sender's version into a local and leaves
	 * this field unchanged.
	 */
	public byte m_bDocVer = (byte) CRemoteDocument_VERSION;
	/**
	 * 0 for a document, nonzero for a whiteboard, as isDoc and getDocumentName test it.
	 */
	public byte m_bWhiteBoard = 0;
	/**
	 * Carried by encode and decode from version 4 and set by setFreeNavigate.
	 */
	public boolean m_bAttendeeNavigate = false;
	/**
	 * m_bFitVPPT values: pages as plain JPGs, or as zips of animation steps (".imgz"); m_bVPPT
	 * VPPT_IE_JPG_H5DOP marks slides that also carry an H5 version.
	 */
	public static final int VPPT_FIT_JPG_PPT = 1;
	public static final int VPPT_FIT_JPG_ZIP = 2;
	public static final int VPPT_IE_JPG_H5DOP = 3;
	/**
	 * Slide mode byte: 1 counts as animated, and any value above 0 makes encode and decode carry
	 * the slide fields.
	 */
	public byte m_bVPPT = 0;
	/**
	 * Fit mode byte; the value VPPT_FIT_JPG_ZIP (2) counts as animated and also makes encode and
	 * decode carry the slide fields.
	 */
	public byte m_bFitVPPT = 0;
	/**
	 * 1-based page shown on this client; it can differ from m_iLastNetCurrentPage after local-only
	 * navigation.
	 */
	public int m_iCurrPage = 1;
	public short m_wShowRatio = 100;
	/**
	 * Pointer symbol; dwPageNum names the page it belongs to, and it is drawn only on that page.
	 */
	public WSymbol m_hFigureSym = new WSymbol();
	public String m_strFileName;
	/**
	 * Cached result of getDocumentName.
	 */
	public String m_strFullFileName;
	public String m_wsCreator;
	/**
	 * Pages in order; index i holds page number i + 1.
	 */
	public ArrayList<WPageObj> m_wlPages = new ArrayList<WPageObj>();
	/**
	 * Failed images reported through the network, keyed by image ID string and carried by encode
	 * and decode.
	 */
	public HashMap<String, WFailedImgInfo> m_FailedImgMap = new HashMap<String, WFailedImgInfo>();
	// VPPT 相关内容
	public WPageObj m_GlobalPageObj = new WPageObj();
	public String m_SlideInfo;
	public ArrayList<String> m_SlideIDList = new ArrayList<String>();
	public ArrayList<String> m_UsedFontList = new ArrayList<String>();

	/**
	 * One animation state per page, aligned with m_wlPages by index; decode and incoming syncToNet
	 * replace it as a whole.
	 */
	public ArrayList<WPageAnimObj> m_PageAnimList = new ArrayList<WPageAnimObj>();
	/**
	 * Images marked failed on this client only; each value equals its key.
	 */
	public HashMap<String, String> m_LocalFailedImgIDMap = new HashMap<String, String>();
	public INetDocmentView m_pDocView = null;
	protected IRemoteDocCallback m_pCallback = null;
	/**
	 * Page the view last showed, passed to onViewPage as the previous page.
	 */
	protected int m_iOldCurrPage = 0;
	/**
	 * Last page applied through the network path; isSyncWithNet compares m_iCurrPage with it.
	 */
	protected int m_iLastNetCurrentPage = 0;
	/**
	 * Last ratio set through the network path; an incoming netViewPage restores m_wShowRatio to
	 * it.
	 */
	protected short m_wLastNetShowRatio = 0;
	protected boolean m_bSendFlag = false;


}
