/*
 * Links remote documents and whiteboards from the network-object service to the document manager,
 * and downloads their page background and pen images one at a time. Network callbacks (new
 * objects, lists, received objects and images) and document callbacks (added or viewed pages, pen
 * updates) feed a priority queue in m_recv_page, keyed by image and grouped by page. After
 * onLoginOK, a timer ticks once a second into doRecv on the handler's thread. Each tick drops
 * stalled entries, then either requests the current image or picks the next eligible one, with
 * downloads paced through m_dwNextRecvTime. Viewing a page moves its pages to the front of the
 * queue; startInital must supply the service before login, and leaveMeeting stops the timer.
 */
package pelbezo.docview;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import pelbezo.common.VPLog;
import pelbezo.common.VPObservable;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.netobj.INetObjCallback;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.NetObjInfo;
import pelbezo.netobj.NetObject;

/**
 * One shared instance serves both as the service callback and as the callback of every document
 * received through onRecvDoc.
 */
public class DocComm implements IRemoteDocCallback, INetObjCallback {

	/**
	 * Codes returned by getObjType for the network class names; OT_NotDoc covers any other name.
	 */
	public static int OT_NotDoc	= 0;
	public static int OT_DocFrame	= 1;
	public static int OT_BKImg 	= 2;
	public static int OT_PenImg 	= 3;
	public static int OT_OneBlock	= 4;

	/**
	 * Floor, in milliseconds, for the retransmit timeout in IMGNODE.getTimeoutVal; a node is sent
	 * at most MAX_TRANS_TIMES times.
	 */
	public static int MIN_PAGE_TIME_OUT = 20 * 1000;
	public static int MAX_TRANS_TIMES = 3;

	/**
	 * Page ID compared in getMyPageID; entries whose page ID equals it are grouped under their
	 * document ID instead.
	 */
	public static  String PAGE_NULLID = "00000000000000000000000000000000";

	/**
	 * Filters for PageListMgr.getImgList: all entries, background images only, or pen images only.
	 */
	public static int IMT_ALL = 0;
	public static int IMT_BKIMG = 1;
	public static int IMT_PENIMG = 2;

	/**
	 * Rate divisor used by IMGNODE.getBaseTime to turn an image's data size into an expected
	 * download time; if it is set to 0, the base time becomes MIN_PAGE_TIME_OUT.
	 */
	public static int s_dwRecvDocViewTraffic = 100;



	public static DocComm getInstance() {
        return _instance;
    }
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DocComm _instance = new DocComm();

    /**
     * Picks the key an image is grouped under in PageListMgr, so images without a real page share
     * one group per document.
     */
    public static final String getMyPageID(String strPageID, String strDocumentID) {
        String strMyPageID = "";
        if (strPageID.compareTo(PAGE_NULLID) != 0) {
            strMyPageID = strPageID;
        } else {
            strMyPageID = strDocumentID;
        }

        return strMyPageID;
    }

    /**
     * Moves the first entry equal to sKey to index 0 and keeps the order of the others; returns
     * false and leaves the list unchanged when no entry matches. For [A, B, C] and key C the list
     * becomes [C, A, B].
     */
    public static final boolean moveKeyToTop(List<String> keys, String sKey) {
        boolean bFind = false;
        for (int nIndex = 0; nIndex < keys.size(); nIndex++) {
            String strKey = keys.get(nIndex);
            if (strKey.compareTo(sKey) == 0) {
                bFind = true;
                keys.remove(nIndex);
                keys.add(0, strKey);
                break;
            }
        }
        return bFind;
    }

    /**
     * Starts the once-a-second poll and asks the service for all documents and image lists. It
     * uses m_pNetObjService without a null check, so startInital must have set it.
     */
    public final void onLoginOK(final boolean bIsReconnect) {
		VPLog.logI("onLoginOK() bIsReconnect=%b", bIsReconnect);

		// The timer is created only once; repeated logins keep the running one until leaveMeeting
		// clears these fields.
		if (null == m_TimerHandler) {
			// poll the receive queue once a second on the handler's thread
			m_TimerHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
							doRecv();
							break;
					}
					super.handleMessage(msg);
				}
			};
			m_TimerTask = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1;
					// Copies the field first, so a leaveMeeting that clears it between the check
					// and the send cannot cause a null dereference.
					Handler handler = m_TimerHandler;
					if (handler != null) {
						handler.sendMessage(message);
					}
				}
			};
			m_timer = new Timer();
			// First tick after one second, then one every second.
			m_timer.schedule(m_TimerTask, 1000, 1000);
		}

		// The same two requests are issued on first login and on reconnect; the flag only reaches
		// the log.
		if (false==bIsReconnect) {
			getAllFrameFromNet(bIsReconnect);
			getBKImgListFromNet(bIsReconnect);
		}
		else {
			getAllFrameFromNet(bIsReconnect);
			getBKImgListFromNet(bIsReconnect);
		}
	}

	/**
	 * Stores the service and registers this object for its callbacks; a null client leaves any
	 * earlier service in place.
	 */
	public final void startInital(INetObjClient pNetObjectClient) {
		VPLog.logI("startInital()");

		if (pNetObjectClient != null) {
			m_pNetObjService = pNetObjectClient;
			m_pNetObjService.setCallback(this);
		}
	}

	/**
	 * Stops the poll so that onLoginOK recreates the timer on the next login. The queue in
	 * m_recv_page and the current image ID are left as they are.
	 */
	public void leaveMeeting() {

		if (m_TimerHandler != null) {
			m_TimerHandler = null;
		}

		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}

		if (m_TimerTask != null) {
			m_TimerTask.cancel();
			m_TimerTask = null;
		}
	}

	/**
	 * Asks the service for the document objects themselves; the flag only reaches the log.
	 */
	public final void getAllFrameFromNet(boolean bIsReconnect) {
		m_pNetObjService.getObjsFromNet("CRemoteDocument", false);
		VPLog.logI("getAllFrameFromNet() bIsReconnect=%b", bIsReconnect);
	}

	/**
	 * Asks only for the list of document objects; a list reported for that type is handled in
	 * onNObjRecvList.
	 */
	public final void getDocListFromNet(boolean bIsReconnect) {
		m_pNetObjService.getTypeObjList("CRemoteDocument");
		VPLog.logI("getDocListFromNet() bIsReconnect=%b", bIsReconnect);
	}

	/**
	 * Requests the lists of background and pen image objects; a list reported for either type is
	 * queued entry by entry in onNObjRecvList.
	 */
	public final void getBKImgListFromNet(boolean bIsReconnect) {
		m_pNetObjService.getTypeObjList("CBKImgNetObj");
		m_pNetObjService.getTypeObjList("CPenImgNetObj");

		VPLog.logI(
				"- DocComm::GetBKImgListFromNet() 发起请求列表CBKImgNetObj CPenImgNetObj bIsReconnect=%b",
				bIsReconnect);
	}

	/**
	 * Returns null when no service is set yet or when the service has no object with this ID.
	 */
	public final NetObject getOneObject(String strObjID) {
		return (m_pNetObjService == null) ? null
				: m_pNetObjService.getNetObj(strObjID);
	}

	/**
	 * Builds a one-page whiteboard locally, marks it as sent and publishes it. The send flag also
	 * keeps onNObjRecvList from fetching this document back from the network. Always returns true.
	 */
	public final boolean addWhiteBoard(String strDocumentName) {
		RemoteDocument pDoc = new RemoteDocument();
		pDoc.setSendFlag();
		pDoc.m_bWhiteBoard = 1;
		pDoc.m_wsCreator = MeetingMgr.getInstance().myNickName();

		WPageObj cNewPage = new WPageObj();
		cNewPage.nPageNo = 0;
		pDoc.initialOnePage(cNewPage);

		pDoc.m_strFileName = strDocumentName;

		pDoc.getPageCount();

		VPLog.logI("- DocComm::AddWhiteBoard() 白板 %s doc_id=%s", strDocumentName, pDoc.getNetClassID().toString());

		m_pNetObjService.sendNetObj(pDoc);

		return true;
	}

	/**
	 * Returns false for an empty notice and for background and pen image notices, which are queued
	 * here with their server data size. Document notices and other types return true; document
	 * notices are only logged.
	 */
	@Override
	public final boolean onNObjNewEvent(String strObjType, String strObjID, int dwDataSize, String strParentID, String strOwnerID) {
		boolean rt = true;

		if (strObjType.isEmpty() && strObjID.isEmpty()) {
			rt = false;
		} else {

			final int obj_type = getObjType(strObjType);
			if (obj_type == OT_PenImg) {
				VPLog.logI("DocView: 图片画笔通知 ID=%s", strObjID);
				rt = false;
				// Passing true marks the entry as announced by the server, which ifRecvImg
				// requires before a download is attempted.
				addImgToReq(strObjID, strParentID, strOwnerID, true, dwDataSize);
			} else if (obj_type == OT_BKImg) {
				VPLog.logI("DocView: 背景通知 ID=%s", strObjID);
				rt = false;
				addImgToReq(strObjID, strParentID, strOwnerID, true, dwDataSize);
			} else if (obj_type == OT_DocFrame) {
				VPLog.logI("DocView: 文档/白板通知 ID=%s", strObjID);
			}
		}

		return rt;
	}

	/**
	 * Only document objects are handled; other received types are ignored.
	 */
	@Override
	public final void onNObjRecvObj(NetObject pObj, boolean bReloading) {
		String strClassName = pObj.getNetClassName();
		final int obj_type = getObjType(strClassName);
		String strID = pObj.getNetClassID().toString();

		if (obj_type == OT_DocFrame) {
			onRecvDoc(pObj);
		}
	}

	/**
	 * When a published object is reported and its class is the document class, it is attached to
	 * the view; other classes are ignored.
	 */
	public final void onNObjPublished(NetObject pObj) {
        if(pObj != null) {
            String strClassName = pObj.getNetClassName();
            if (strClassName.equalsIgnoreCase("CRemoteDocument")) {
                RemoteDocument doc = (RemoteDocument) pObj;
                DocManger.getInstance().attachView(doc);
            }
        }
	}

	/**
	 * Drops reported with this user's own ID are ignored. For other users, a known document is
	 * closed in the manager; an unknown ID is only logged, and queued images are not touched here.
	 */
	@Override
	public final void onNObjDroped(String strObjID, int nUserID) {

		if (nUserID != MeetingMgr.getInstance().myUserID()) {

			NetObject pObj = getOneObject(strObjID);
			if (pObj == null) {
				VPLog.logW("- DocComm::OnNObjDroped() 关闭doc_id=%s uid=%d", strObjID, nUserID);
			} else {
				String strClassName = pObj.getNetClassName();
				final int obj_type = getObjType(strClassName);
				if (obj_type == OT_DocFrame) {
					RemoteDocument pDoc = (RemoteDocument) pObj;

					VPLog.logI(
							"- DocComm::OnNObjDroped() 关闭<<%s>> doc_id=%s 总页数(%d) uid=%d",
							pDoc.getDocumentName(), pDoc.getNetClassID().toString(), pDoc.getPageCount(), nUserID);

					DocManger.getInstance().closeDoc(pDoc, false);
				}
			}
		}
	}

	/**
	 * With bType true, the string is read as a type name; only completion for the document type is
	 * passed on to the manager.
	 */
	@Override
	public final void onNObjRecvRes(boolean bType, String strObjOrType, int nResult) {

		if (bType) {
            final int obj_type = getObjType(strObjOrType);

            if (obj_type == OT_DocFrame) {
                DocManger.getInstance().onDocFramesRecvOK();
            }
        }
	}

	/**
	 * With bType true, the string is a type name. Image lists are queued entry by entry; document
	 * lists cause each listed document to be fetched.
	 */
	@Override
	public final void onNObjRecvList(boolean bType, String strObjOrType, List<NetObjInfo> arrObjList) {

		if (bType) {
            String strObjType = strObjOrType;
			if (!strObjType.isEmpty()) {

				VPLog.logI("- DocComm::OnNObjRecvList() type=%s arrObjList.size=%d", strObjType, arrObjList.size());

                final int obj_type = getObjType(strObjType);
                if (obj_type == OT_BKImg || obj_type == OT_PenImg) {

					for (int li_index = 0; li_index < arrObjList.size(); ++li_index) {
						NetObjInfo pInfo = arrObjList.get(li_index);
						if (pInfo != null) {
							addImgToReq(pInfo.m_wgObjID.toString(),
									pInfo.m_wgParentID.toString(),
									pInfo.m_wgOwnerID.toString(), true,
									pInfo.m_dwDataSize);
						}
					}

				} else if (obj_type == OT_DocFrame) {

					DocManger.getInstance().allDocPageToTop();

					List<String> lstDocIds = new ArrayList<String>();
					DocManger.getInstance().getDocmentIDs(lstDocIds);


					for (int li_index = 0; li_index < arrObjList.size(); ++li_index) {
						NetObjInfo pInfo = arrObjList.get(li_index);

						if (pInfo != null) {
							String strObjId = pInfo.m_wgObjID.toString();
							NetObject pNetObject = m_pNetObjService.getNetObj(strObjId);
							// Unknown documents are fetched; known ones are fetched again unless
							// their send flag is set, as it is on a whiteboard made by
							// addWhiteBoard.
							if (pNetObject == null) {
								m_pNetObjService.getOneFromNet(strObjId, false);

								VPLog.logI(
										"- DocComm::OnNObjRecvList() type=%s getOneFromNet obj_id=%s",
										strObjOrType, strObjId);
							} else {
								if (null != pNetObject) {
									RemoteDocument pDoc = (RemoteDocument) pNetObject;
									if (pDoc.getSendFlag() == false) {
										m_pNetObjService.getOneFromNet(strObjId, false);
									}
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Completion of a download started by getImgFromNet. A failure leaves the entry queued, so the
	 * retry timeout in IMGNODE later allows a resend or checkRecv drops it; an ID no longer queued
	 * is only logged.
	 */
	@Override
	public void onNObjRecvImg(String strImgID, boolean bType) {

		VPLog.logI("strImgID=%s bOK=%b", strImgID, bType);
		IMGNODE pImgNode = m_recv_page.getImg(strImgID);
		if (pImgNode == null) {
			VPLog.logW("- DocComm::OnNObjRecvImg() pImgNode == null. file_id=%s", strImgID);
		} else {
            if (!bType) {
                VPLog.logW("- DocComm::OnNObjRecvImg() get failed. file_id=%s", strImgID);
            } else {
                // bIsLoad false records that the image came from the network, not from disk.
                onRecvImg(pImgNode.m_doc_id, pImgNode.m_obj_id, pImgNode.m_bBKImg, false);
            }
        }
	}

	@Override
	public final void onNObjFunCall(byte[] arraData) {
	}

	@Override
	public final void onNObjTokenStatus(byte bTokenType, int dwResult,
			int dwTokenUserID) {
	}

	/**
	 * A new page's background is queued with its own ID as page key and is not yet marked as
	 * announced by the server; as presenter, observers are also told to sync page info.
	 */
	@Override
	public final void onDocAddPage(RemoteDocument pDoc, int iPage,
			String strPageID) {
		if (null != pDoc && !strPageID.isEmpty()) {
			addImgToReq(strPageID, strPageID, pDoc.getNetClassID().toString(),
					false, 0);

			if (UserMgr.getInstance().isPresenter()) {
				VPObservable.VPEvent ev = new VPObservable.VPEvent();
				ev.strEventName = "onDocSyncPageInfo";
				DocManger.getInstance().notifyVPObservable(ev);
			}
		}
	}

	/**
	 * Viewing a page moves it and the pages after it to the front of the download queue.
	 */
	@Override
	public final void onDocViewPage(RemoteDocument pDoc, int iViewPage,
			String strPageID, boolean bLocalViewPage) {
		if (null != pDoc && !strPageID.isEmpty()) {
			docPageToTop(strPageID);
		}
	}

	/**
	 * Brings the queue in line with a page's current pen images. Pen images queued for this
	 * document that are missing from the page's map are dropped, and the current download is
	 * cleared if it was one of them. Images in the map that are not on disk are queued under the
	 * page's background ID.
	 */
	@Override
	public final void onDocUpdateImgPen(RemoteDocument pDoc, WPageObj pPageObj) {
		Map<String, WPageObj.IMGPENINFO> imgpen_map = new TreeMap<String, WPageObj.IMGPENINFO>();
		pPageObj.getImgPenIDs(imgpen_map);
		List<String> del_list = new ArrayList<String>();
		del_list.clear();
		List<String> img_list = new ArrayList<String>();
		m_recv_page.getImgList(img_list, IMT_PENIMG, pDoc.getNetClassID().toString());
		int uIndex=0;
		for (uIndex = 0; uIndex < img_list.size(); uIndex++) {
			String strImgID = img_list.get(uIndex);
			IMGNODE pImgInfo = m_recv_page.getImg(strImgID);
			if (pImgInfo != null) {

				if (imgpen_map.containsKey(strImgID)) {

				} else {
					del_list.add(strImgID);
				}
			}
		}
		for (uIndex = 0; uIndex < del_list.size(); uIndex++) {
			String strImgID = del_list.get(uIndex);
			VPLog.logI(
					"- DocComm::OnDocUpdateImgPen() del_list. img_id=%s doc_id=%s",
					strImgID, pDoc.getNetClassID().toString());
			if (m_strRecvImgID.compareTo(strImgID) == 0) {
				resetRecvImgID();
			}
			m_recv_page.removeImg(strImgID);
		}
		// Re-adding an image that is already queued keeps its node and counters and only refreshes
		// its IDs.
		Iterator it = imgpen_map.entrySet().iterator();
		while (it.hasNext()) {
            Map.Entry<String, WPageObj.IMGPENINFO> entry = (Map.Entry<String, WPageObj.IMGPENINFO>) it.next();
            String strImgID = entry.getKey();
			if (!m_pNetObjService.isBKImgInDisk(strImgID)) {
				VPLog.logI("- DocComm::OnDocUpdateImgPen() AddImgToReq. img_id=%s", strImgID);
				addImgToReq(strImgID, pPageObj.wBackImg.m_wgFileID.toString(), pDoc.getNetClassID().toString(), false, 0);
			}
		}
	}

	/**
	 * Earliest time, in milliseconds since the epoch, at which doRecv may request or pick the next
	 * image; 0 lets the first tick proceed at once.
	 */
	protected long m_dwNextRecvTime = 0;
	/**
	 * ID of the image being downloaded; empty means no image is selected.
	 */
	protected String m_strRecvImgID = "";
	protected INetObjClient m_pNetObjService = null;
	/**
	 * Receive queue, created with the send flag false; that flag is passed on to every PAGENODE it
	 * makes.
	 */
	protected PageListMgr m_recv_page = new PageListMgr(false);

	protected Handler m_TimerHandler = null;
	protected Timer m_timer = null;
	protected TimerTask m_TimerTask = null;

	/**
	 * Time of the last login-status log line, used to limit that line to once every ten seconds.
	 */
	protected long m_LastActionTime = 0;
	/**
	 * Called on each timer tick. Selecting an image and requesting it happen on separate ticks: a
	 * tick with no current image only picks one, and a later tick past m_dwNextRecvTime calls
	 * getImgFromNet. The request call repeats every tick, but getImgFromNet only resends once
	 * canReTrans allows it.
	 */
	public final void doRecv() {
        {
            long curTimeStamp = System.currentTimeMillis();
            if (curTimeStamp - m_LastActionTime >=  1000 * 10) {
                m_LastActionTime = curTimeStamp;

                VPLog.logI("IsMeetingLogined=%b", MeetingMgr.getInstance().isMeetingLogined());
            }
        }

        if (MeetingMgr.getInstance().isMeetingLogined()) {
			// Runs first, so a stalled or orphaned current image is dropped before it would be
			// requested again.
			checkRecv();

			long dwCurTime = System.currentTimeMillis();
			if (dwCurTime >= m_dwNextRecvTime) {
				if (!m_strRecvImgID.isEmpty()) {
					getImgFromNet(m_strRecvImgID);
				} else {
					m_strRecvImgID = getNextRecvImgID();
				}
			}
		}
	}

	/**
	 * Exact, case-sensitive match on the network class name; unknown names give OT_NotDoc.
	 */
	protected final int getObjType(String strObjType) {
		int iret = OT_NotDoc;
		if (strObjType.compareTo("CBKImgNetObj") == 0) {
			iret = OT_BKImg;
		} else if (strObjType.compareTo("CRemoteDocument") == 0) {
			iret = OT_DocFrame;
		} else if (strObjType.compareTo("CBlockNetObj") == 0) {
			iret = OT_OneBlock;
		} else if (strObjType.compareTo("CPenImgNetObj") == 0) {
			iret = OT_PenImg;
		}
		return iret;
	}

	protected final boolean isNetObjExists(String strObjID) {
		return !(m_pNetObjService == null || m_pNetObjService.getNetObj(strObjID) == null);
	}

	/**
	 * Drops the current image when its document is gone, or when it has used all MAX_TRANS_TIMES
	 * sends and the last send has timed out; in the second case the document is told to mark that
	 * page's status. An ID with no node is only logged and stays selected.
	 */
	protected final void checkRecv() {
		if (!m_strRecvImgID.isEmpty()) {
			final String strImgID = m_strRecvImgID;
			IMGNODE pImgNode = m_recv_page.getImg(strImgID);
			if (pImgNode == null) {
				VPLog.logW(" pImgNode == null. img_id=%s", strImgID);
			} else {
				NetObject doc = getOneObject(pImgNode.m_doc_id);
				if (doc == null) {
					VPLog.logW(" doc == null. img_id=%s doc_id=%s", strImgID, pImgNode.m_doc_id);
					if (m_strRecvImgID.compareTo(strImgID) == 0) {
						resetRecvImgID();
					}
					m_recv_page.removeImg(strImgID);
				} else if (pImgNode.isTransTimeout()) {
					VPLog.logW(" 超过重复接收次数=%d. img_id=%s", pImgNode.m_iTransCount, pImgNode.m_obj_id);
					((RemoteDocument) doc).modifyLocalPageStatus(strImgID, true);
					if (m_strRecvImgID.compareTo(strImgID) == 0) {
						resetRecvImgID();
					}
					m_recv_page.removeImg(strImgID);
				}
			}
		}
	}

	/**
	 * Registers this object as the document's callback, queues all of the document's images, moves
	 * its current page to the front and attaches it to the view.
	 */
	protected final void onRecvDoc(NetObject pObj) {
		RemoteDocument pDocument = (RemoteDocument) (pObj);
		if (null != pDocument) {
			pDocument.setCallback(this);
			VPLog.logI(
					"- DocComm::OnRecvDoc() 收到文档/白板<<%s>>, doc_id=%s, 总页数(%d)",
					pDocument.getDocumentName(), pDocument.getNetClassID()
							.toString(), pDocument.getPageCount());

			editRecvImgList(pDocument);
			WPageObj pPageObj = pDocument.getCurrentPage();
			if (pPageObj != null && pPageObj.wBackImg.m_wgFileID.isSet()) {
				docPageToTop(pPageObj.wBackImg.m_wgFileID.toString());
			}

			DocManger.getInstance().attachView(pDocument);
		}
	}

	/**
	 * Returns the first entry, in page-priority order, that ifRecvImg accepts, or an empty string.
	 * An ID whose node is missing is removed and ends the scan, so the next tick scans again.
	 */
	protected final String getNextRecvImgID() {
		String strImgID = new String();
		List<String> img_list = new ArrayList<String>();
		m_recv_page.getImgList(img_list, IMT_ALL, "");
		for (int uIndex = 0; uIndex < img_list.size(); uIndex++) {
			IMGNODE pNode = m_recv_page.getImg(img_list.get(uIndex));
			if (pNode == null) {
				VPLog.logW(" pNode == null. img_id=%s", strImgID);
				m_recv_page.removeImg(img_list.get(uIndex));
				break;
			} else {
				if (ifRecvImg(pNode)) {
					strImgID = pNode.m_obj_id;
					break;
				}
			}
		}
		return strImgID;
	}

	protected final void resetRecvImgID() {
		m_strRecvImgID = "";
	}

	/**
	 * Starts or repeats the download of one queued image; nothing happens while ifRecvImg refuses
	 * the node, for example inside the retry timeout. An image already on disk completes at once
	 * through onRecvImg without counting a send. Otherwise the request is sent, and the time and
	 * send count are recorded for canReTrans and isTransTimeout. Returns true only when one of
	 * those two paths ran.
	 */
	protected final boolean getImgFromNet(String strImgID) {
		boolean bRet = false;
		if (strImgID.isEmpty()) {
			VPLog.logW(" img_id is null.");
		} else if (m_pNetObjService == null) {
			VPLog.logW(" m_pNetObjService is null.");
		} else {
			IMGNODE pImgNode = null;
			IMGNODE pImgNodeTemp = m_recv_page.getImg(strImgID);

			if (pImgNodeTemp == null) {
				VPLog.logW(" pImgNodeTemp is null. img_id=%s", strImgID);
			} else {
				long dwCurTime = System.currentTimeMillis();
				if (ifRecvImg(pImgNodeTemp)) {
					pImgNode = pImgNodeTemp;
				}

				if (pImgNode != null) {
					boolean bBKImg = pImgNode.m_bBKImg;

					RemoteDocument pDocument = (RemoteDocument) getOneObject(pImgNode.m_doc_id);
					if (null == pDocument) {
						VPLog.logW(" pDocument is null. img_id=%s doc_id=%s", strImgID, pImgNode.m_doc_id);
					} else {
						int[] arrPageNum = new int[1];
						arrPageNum[0] = 0;
						WPageObj pPageObj = pDocument.getPageByImgID(strImgID, arrPageNum);
						// The document no longer has a page for this image, so the entry is
						// dropped.
						if (pPageObj == null) {
							VPLog.logW(" pPageObj is null. img_id=%s doc_id=%s",
											strImgID, pImgNode.m_doc_id);
							if (m_strRecvImgID.compareTo(strImgID) == 0) {
								resetRecvImgID();
							}
							m_recv_page.removeImg(strImgID);
						} else {

							VPLog.logI(
									"- DocComm::GetImgFromNet() 正在下载<<%s>> bkimg=%b, 第%d/%d页, 已下载了%d页",
									pDocument.getDocumentName(), bBKImg,
									arrPageNum[0], pDocument.getPageCount(),
									pDocument.getExistPageCount());

							if (m_pNetObjService.isBKImgInDisk(strImgID)) {
								VPLog.logI(" Load from disk. img_id=%s", strImgID);
								onRecvImg(pImgNode.m_doc_id, pImgNode.m_obj_id, bBKImg, true);
							} else {
								VPLog.logI(" Post to http server. img_id=%s", strImgID);
								m_pNetObjService.getBKImgFromNet(strImgID);
								pImgNode.m_dwLastTimeStamp = System.currentTimeMillis();
								pImgNode.m_iTransCount++;
							}
							bRet = true;
						}
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * Finishes one image: it sets the pause before the next pick, removes the entry, clears it as
	 * current and refreshes the view for it. With the document gone the pause is a fixed 3
	 * seconds; otherwise it is the node's getNextItemTimeVal.
	 */
	protected final void onRecvImg(String strDocID, String strImgID,
			boolean bBKImg, boolean bIsLoad) {

		IMGNODE pImgNode = m_recv_page.getImg(strImgID);

		RemoteDocument pDocument = (RemoteDocument) getOneObject(strDocID);
		if (pDocument == null) {
            VPLog.logW(" pDocument == null. img_id=%s doc_id=%s", strImgID, strDocID);
            int value = 3 * 1000;
            m_dwNextRecvTime = System.currentTimeMillis() + value;
            VPLog.logW(" NextItemTimeVal=%d", value);
		} else {

            int dwImgSize = 0;
            if (pImgNode != null) {
                dwImgSize = pImgNode.m_dwDataSize;
            }

            int[] arrPageNum = new int[1];
            arrPageNum[0] = 0;
            pDocument.getPageByImgID(strImgID, arrPageNum);

            VPLog.logI(" %s<<%s>> bkimg=%b, 第%d/%d页, img_id=%s, img_size=%d",
                    (bIsLoad) ? "载入" : "收到",
                    pDocument.getDocumentName(), bBKImg, arrPageNum[0],
                    pDocument.getPageCount(), strImgID, dwImgSize);

            // For a 102400-byte image sent once, getNextItemTimeVal gives 800000 / 300 = 2666,
            // times 1.2 = 3199 ms before the next image is picked.
            m_dwNextRecvTime = System.currentTimeMillis()
                    + pImgNode.getNextItemTimeVal();

            VPLog.logI(" NextItemTimeVal=%d", pImgNode.getNextItemTimeVal());
        }

		if (m_strRecvImgID.compareTo(strImgID) == 0) {
			resetRecvImgID();
		}
		m_recv_page.removeImg(strImgID);

		DocManger.getInstance().bkImgRefreshByID(strImgID);
	}

	/**
	 * An entry may be downloaded only when its document is still known, the server has announced
	 * it, and canReTrans allows another send.
	 */
	protected final boolean ifRecvImg(IMGNODE pPageNode) {
		boolean bRet = false;
		if (pPageNode != null) {
			bRet = getOneObject(pPageNode.m_doc_id) != null
					&& pPageNode.m_bCreatedInServer
					&& pPageNode.canReTrans(m_pNetObjService);
		}
		return bRet;
	}

	/**
	 * Adds or updates a queue entry and returns true in every case; a node marked stopped has its
	 * counters reset. The server-announced flag is only ever raised, so entries queued from
	 * document contents wait until a server notice or list for the same ID sets it.
	 */
	protected final boolean addImgToReq(String strImgID, String strPageID, String strDocID, boolean bCreatedInServer, int dwDataSize) {
		RemoteDocument pDocument = (RemoteDocument) getOneObject(strDocID);
		m_recv_page.addImg(strImgID, strPageID, strDocID, dwDataSize);
		IMGNODE pImgNode = m_recv_page.getImg(strImgID);
		if (pImgNode.m_bStopRecv) {
			pImgNode.m_iTransCount = 0;
			pImgNode.m_bStopRecv = false;
			pImgNode.m_dwLastTimeStamp = 0;
		}
		if (!pImgNode.m_bCreatedInServer) {
			pImgNode.m_bCreatedInServer = bCreatedInServer;
		}
		// Requiring the image ID to differ from the page ID keeps the call from docPageToTop,
		// which passes the page ID as both, from re-entering docPageToTop.
		if (pDocument != null && pDocument.isCurrPage(strPageID)
				&& !strPageID.equalsIgnoreCase(strImgID)) {
			docPageToTop(strPageID);
		}
		return true;
	}

	protected final void docPageToTop2(String strDocID) {
		RemoteDocument pDocument = (RemoteDocument) getOneObject(strDocID);
		if (pDocument != null) {
			WPageObj pPageObj = pDocument.getCurrentPage();
			if (pPageObj != null && pPageObj.wBackImg.m_wgFileID.isSet()) {
				docPageToTop(pPageObj.wBackImg.m_wgFileID.toString());
			}
		}
	}

	/**
	 * The document ID is derived from the page ID. If the page has no entry yet and the document
	 * is known, its background is queued first, so the page exists in the queue and can be moved.
	 * An existing stopped entry is reset so that it can be sent again.
	 */
	protected final void docPageToTop(String strPageID) {
		if (!strPageID.isEmpty()) {
			String strDocID = RemoteDocument.getImgDocID(strPageID);
			RemoteDocument pDocument = (RemoteDocument) getOneObject(strDocID);
			IMGNODE pPageNodeRecv = m_recv_page.getImg(strPageID);
			if (pPageNodeRecv == null && pDocument != null) {
				addImgToReq(strPageID, strPageID, pDocument.getNetClassID()
						.toString(), false, 0);
			} else {
				if (pPageNodeRecv != null && pPageNodeRecv.m_bStopRecv) {
					pPageNodeRecv.m_bStopRecv = false;
					pPageNodeRecv.m_iTransCount = 0;
					pPageNodeRecv.m_dwLastTimeStamp = 0;
				}
			}

			m_recv_page.docPageToTop(strPageID, m_pNetObjService);
		}
	}

	protected final boolean clearImgList(RemoteDocument pDocument) {
		boolean bRet = false;
		if (pDocument != null) {
			String doc_id = pDocument.getNetClassID().toString();
			int nImgCount = 0;
			List<String> img_list = new ArrayList<String>();
			m_recv_page.getImgList(img_list, IMT_ALL, doc_id);
			for (int idx = 0; idx < img_list.size(); idx++) {
				String strImgID = img_list.get(idx);
				IMGNODE pImgNode = m_recv_page.getImg(strImgID);
				if (pImgNode != null) {
					nImgCount++;
					m_recv_page.removeImg(strImgID);
					if (m_strRecvImgID.compareTo(strImgID) == 0) {
						resetRecvImgID();
					}
				}
			}

			VPLog.logI(
					"- DocComm::ClearImgList() pDocument=%h doc_id=%s doc_name=%s img_count=%d",
					pDocument, doc_id, pDocument.getDocumentName(), nImgCount);

			bRet = true;
		}
		return bRet;
	}

	/**
	 * Queues every image of a received document, none marked as announced by the server. It adds
	 * each page's pen images grouped under that page's background ID, then the global page
	 * background for documents with m_bVPPT set, then each page's background that is set. Since
	 * PAGENODE puts a page's own background first, that background still comes before its pen
	 * images.
	 */
	protected final void editRecvImgList(RemoteDocument pDocument) {
		int uIndex;

		String doc_id = pDocument.getNetClassID().toString();
		int nPageCount = pDocument.m_wlPages.size();
		WPageObj pPage = null;
		for (uIndex = 0; uIndex < nPageCount; uIndex++) {
			pPage = pDocument.m_wlPages.get(uIndex);
			if (pPage != null) {
				Map<String, WPageObj.IMGPENINFO> imgpen_map = new TreeMap<String, WPageObj.IMGPENINFO>();
				pPage.getImgPenIDs(imgpen_map);
				Iterator it = imgpen_map.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, WPageObj.IMGPENINFO> entry = (Map.Entry<String, WPageObj.IMGPENINFO>) it
							.next();
					String strImgID = entry.getKey();
					addImgToReq(strImgID, pPage.wBackImg.m_wgFileID.toString(),
							pDocument.getNetClassID().toString(), false, 0);
				}
			}
		}
		if (pDocument.m_bVPPT != 0) {
			addImgToReq(pDocument.m_GlobalPageObj.wBackImg.m_wgFileID
					.toString(),
					pDocument.m_GlobalPageObj.wBackImg.m_wgFileID.toString(),
					pDocument.getNetClassID().toString(), false, 0);
		}
		for (uIndex = 0; uIndex < nPageCount; uIndex++) {
			pPage = pDocument.m_wlPages.get(uIndex);
			if (pPage != null && pPage.wBackImg.m_wgFileID.isSet()) {
				addImgToReq(pPage.wBackImg.m_wgFileID.toString(),
						pPage.wBackImg.m_wgFileID.toString(), pDocument
								.getNetClassID().toString(), false, 0);
			}
		}
	}

	/**
	 * State of one queued image: its document, its size, whether the server has announced it, and
	 * the send count and time that drive retries and timeouts.
	 */
	public class IMGNODE {
		public boolean m_bBKImg = true;
		public String m_doc_id = "";
		public String m_obj_id = "";
		public boolean m_bCreatedInServer = false;
		public long m_dwLastTimeStamp = 0;
		public int m_iTransCount = 0;
		/**
		 * When set, addImgToReq and docPageToTop reset the send count and time before the node is
		 * used again.
		 */
		public boolean m_bStopRecv = false;
		public int m_dwDataSize = 0;

		/**
		 * Limits the base-time log line to the first call for this node.
		 */
		public boolean m_bLogout = false;

		/**
		 * Expected transfer time in milliseconds, from m_dwDataSize and the rate times nSpeedX.
		 * For 102400 bytes at speed 1: 102400 * 1000 / 1024 * 8 = 800000, and dividing by 100
		 * gives 8000. The long cast keeps the product from overflowing int for large sizes; a size
		 * of 0 gives 0, so the callers' floors apply.
		 */
		final int getBaseTime(int nSpeedX) {
			int dwTraffic = s_dwRecvDocViewTraffic * nSpeedX;

			int nBaseTime = 0;
			if (dwTraffic == 0) {
				nBaseTime = MIN_PAGE_TIME_OUT;
			} else {
				nBaseTime = (int) (((long) m_dwDataSize * 1000 / 1024 * 8) / dwTraffic);
			}
			if (m_bLogout == false) {
				VPLog.logI("- IMGNODE::GetBaseTime() m_obj_id=%s data_size=%d base_time=%d",
								m_obj_id, m_dwDataSize, nBaseTime);
				m_bLogout = true;
			}
			return nBaseTime;
		}

		/**
		 * Retry timeout: the base time at speed 1 times a factor that grows with sends (1.2 below
		 * two, 1.8 at two, 2 from three), floored at MIN_PAGE_TIME_OUT. A 1048576-byte image sent
		 * once waits 81920 * 1.2 = 98304 ms; the 8000 ms base of a 102400-byte image gives 9600
		 * ms, which is raised to 20000.
		 */
		final int getTimeoutVal() {
			double dFactor;
			if (m_iTransCount < 2) {
				dFactor = 1.2;
			} else if (m_iTransCount < 3) {
				dFactor = 1.8;
			} else if (m_iTransCount < 4) {
				dFactor = 2;
			} else {
				dFactor = 2;
			}
			int nBaseTime = getBaseTime(1);
			int nTimeOut = (int) (nBaseTime * dFactor);

			if (nTimeOut < MIN_PAGE_TIME_OUT) {
				nTimeOut = MIN_PAGE_TIME_OUT;
			}

			return nTimeOut;
		}

		/**
		 * Pause after an image completes: it uses the same factors, but the base uses three times
		 * the rate and the floor is 3000 ms.
		 */
		final int getNextItemTimeVal() {
			double dFactor = 0;
			if (m_iTransCount < 2) {
				dFactor = 1.2;
			} else if (m_iTransCount < 3) {
				dFactor = 1.8;
			} else if (m_iTransCount < 4) {
				dFactor = 2;
			} else {
				dFactor = 2;
			}
			int nBaseTime = getBaseTime(3);
			int nTimeOut = (int) (nBaseTime * dFactor);

			if (nTimeOut < 3000) {
				nTimeOut = 3000;
			}

			return nTimeOut;
		}

		/**
		 * Allows a send while fewer than MAX_TRANS_TIMES sends have been made and either none was
		 * made yet or the last one is older than getTimeoutVal. A known document that reports this
		 * image as failed blocks it.
		 */
		final boolean canReTrans(INetObjClient pNetObjClient) {
			boolean bTrans = (m_iTransCount < MAX_TRANS_TIMES && (m_dwLastTimeStamp == 0
					|| m_dwLastTimeStamp != 0 && (System.currentTimeMillis() - m_dwLastTimeStamp) > getTimeoutVal()));
			RemoteDocument pDocument = (RemoteDocument) pNetObjClient
					.getNetObj(m_doc_id);
			if (pDocument != null) {
				bTrans = bTrans && !pDocument.isImageFailed(m_obj_id);
			}
			return bTrans;
		}

		/**
		 * True once the last allowed send has timed out, or when more sends than allowed were
		 * counted; checkRecv then drops the entry.
		 */
		final boolean isTransTimeout() {
			return (m_iTransCount == MAX_TRANS_TIMES && (System
					.currentTimeMillis() - m_dwLastTimeStamp) > getTimeoutVal())
					|| m_iTransCount > MAX_TRANS_TIMES;
		}
	}

	/**
	 * Images grouped under one page key, with a map for lookup and a list for download order.
	 */
	public class PAGENODE {
		public String m_page_id;
		public String m_doc_id;
		public boolean m_bIsSend;
		public HashMap<String, IMGNODE> m_img_list;
		public List<String> m_img_list_ids;

		public PAGENODE(boolean bIsSend) {
			m_bIsSend = bIsSend;
			m_img_list = new HashMap<String, IMGNODE>();
			m_img_list_ids = new ArrayList<String>();
		}

		/**
		 * Creates or refreshes the node; a data size of 0 or less keeps the known size. The image
		 * whose ID equals the page key is the page's background and goes to the front of the
		 * order, while others are appended. A repeated ID keeps its position.
		 */
		public final void addImg(String szImgId, String szDocId, int dwDataSize) {
			IMGNODE pNode;
			if (!m_img_list.containsKey(szImgId)) {
				pNode = new IMGNODE();
				m_img_list.put(szImgId, pNode);
			} else {
				pNode = m_img_list.get(szImgId);
			}
			pNode.m_obj_id = szImgId;
			pNode.m_doc_id = szDocId;

			if (dwDataSize > 0) {
				pNode.m_dwDataSize = dwDataSize;
			}

			if (m_page_id.compareTo(szImgId) == 0) {
				pNode.m_bBKImg = true;
				if (!m_img_list_ids.contains(szImgId)) {
					m_img_list_ids.add(0, szImgId);
				}
			} else {
				pNode.m_bBKImg = false;
				if (!m_img_list_ids.contains(szImgId)) {
					m_img_list_ids.add(szImgId);
				}
			}
		}
	}

	/**
	 * Download queue held in three linked structures: image ID to page key, page key to PAGENODE,
	 * and the page keys in priority order. addImg and removeImg keep these consistent, and a page
	 * is removed once its last image is.
	 */
	public class PageListMgr {
		private boolean m_bSend;
		private HashMap<String, String> m_img_map;
		private HashMap<String, PAGENODE> m_page_list;
		private List<String> m_page_list_ids;

		public PageListMgr(boolean bSend) {
			m_bSend = bSend;
			m_img_map = new HashMap<String, String>();
			m_page_list = new HashMap<String, PAGENODE>();
			m_page_list_ids = new ArrayList<String>();
		}

		public final int getSize() {
			return m_img_map.size();
		}

		public final PAGENODE getPage(String strPageID) {
			return m_page_list.get(strPageID);
		}

		/**
		 * Returns null for an unknown image, or when its page is missing, which is logged.
		 */
		public final IMGNODE getImg(String strImgID) {
			IMGNODE pImgNode = null;
			if (m_img_map.containsKey(strImgID)) {
				String strPageID = m_img_map.get(strImgID);
				PAGENODE pPageNode = m_page_list.get(strPageID);
				if (pPageNode != null) {
					pImgNode = pPageNode.m_img_list.get(strImgID);
				} else {
					VPLog.logW(" pPageNode is null. img_id=%s", strImgID);
				}
			}

			return pImgNode;
		}

		/**
		 * Adds an image under the page key from getMyPageID. If the image was queued under a
		 * different page, its node moves over with its counters and flags, and the old page is
		 * dropped when left empty. New pages are appended to the priority order.
		 */
		public final void addImg(String strImgId, String strPageId,
				String strDocId, int dwDataSize) {
			String strMyPageID = getMyPageID(strPageId, strDocId);
			IMGNODE pOldNode = null;
			String strOldPageID = m_img_map.get(strImgId);
			if (strOldPageID != null && strOldPageID.compareTo(strMyPageID) != 0) {
				pOldNode = getImg(strImgId);
				removeImg(strImgId);
			}
			PAGENODE pPageNode = getPage(strMyPageID);
			if (pPageNode == null) {
				pPageNode = new PAGENODE(m_bSend);
				m_page_list.put(strMyPageID, pPageNode);
			}

			VPLog.logI(" img_id=%s page_id=%s(%s) doc_id=%s size=%d",
					strImgId, strMyPageID, strPageId, strDocId, dwDataSize);

			pPageNode.m_page_id = strMyPageID;
			pPageNode.m_doc_id = strDocId;
			if (pOldNode != null) {
				pPageNode.m_img_list.put(strImgId, pOldNode);
			}
			pPageNode.addImg(strImgId, strDocId, dwDataSize);

			m_img_map.put(strImgId, strMyPageID);

			if (!m_page_list_ids.contains(strMyPageID)) {
				m_page_list_ids.add(strMyPageID);
			}
		}

		/**
		 * Unknown IDs are ignored.
		 */
		public final void removeImg(String strImgId) {
			if (m_img_map.containsKey(strImgId)) {
				String strPageID = m_img_map.get(strImgId);
				m_img_map.remove(strImgId);
				PAGENODE pPageNode = m_page_list.get(strPageID);
				if (pPageNode != null) {
					pPageNode.m_img_list.remove(strImgId);
					pPageNode.m_img_list_ids.remove(strImgId);
					if (pPageNode.m_img_list.size() < 1) {
						m_page_list.remove(strPageID);
						m_page_list_ids.remove(strPageID);
					}
				}
			}
		}

		public final void removeAllImg() {
			m_img_map.clear();
			m_page_list_ids.clear();
			m_page_list.clear();
		}

		/**
		 * Appends IDs in page-priority order, then in each page's image order; an empty strDocID
		 * takes every document. This result order is the order in which getNextRecvImgID tries
		 * images.
		 */
		public final void getImgList(List<String> img_list, int imt,
				String strDocID) {
			for (int nIndex = 0; nIndex < m_page_list_ids.size(); nIndex++) {
				String strPageID = m_page_list_ids.get(nIndex);
				PAGENODE pPage = m_page_list.get(strPageID);
				if (!strDocID.isEmpty()
						&& strDocID.compareTo(pPage.m_doc_id) == 0
						|| strDocID.isEmpty()) {
					for (int j = 0; j < pPage.m_img_list_ids.size(); j++) {
						String strImgID = pPage.m_img_list_ids.get(j);
						IMGNODE pImgNode = pPage.m_img_list.get(strImgID);
						if (imt == IMT_ALL) {
							img_list.add(pImgNode.m_obj_id);
						} else if (imt == IMT_BKIMG && pImgNode.m_bBKImg) {
							img_list.add(pImgNode.m_obj_id);
						} else if (imt == IMT_PENIMG && !pImgNode.m_bBKImg) {
							img_list.add(pImgNode.m_obj_id);
						}
					}
				}
			}
		}
		
		/**
		 * Reorders pages when strPageID is viewed: queued pages from that page to the end of the
		 * document move to the front in document order, and all other pages follow in their
		 * previous order. With queued pages [P1, P2, P4, P5] and page 3 viewed, P3 has no entry,
		 * so the order becomes [P4, P5, P1, P2]. If the page number is 0 or the document is
		 * unknown, only strPageID moves to the front.
		 */
		public final void docPageToTop(String strPageID, INetObjClient pNetObjClient) {
	        if (pNetObjClient != null) {
	        	String strDocID = RemoteDocument.getImgDocID(strPageID);
	            RemoteDocument pDocument = (RemoteDocument) pNetObjClient.getNetObj(strDocID);
	            boolean bDone = false;
	            if (pDocument != null) {
	                int[] arrPageNum = new int[1];
	                arrPageNum[0] = 0;
	                pDocument.getPageByImgID(strPageID, arrPageNum);
					List<String> key_list = new  ArrayList<String>();
					// The page number is 1-based, so the loop starts at index number minus one.
					if (arrPageNum[0] != 0) {

	                    for (int nIndex = arrPageNum[0] - 1; nIndex < pDocument.m_wlPages.size(); nIndex++) {
	                        WPageObj pPageObj = pDocument.m_wlPages.get(nIndex);

	                        String strPageID1 = pPageObj.wBackImg.m_wgFileID.toString();
	                        if (getPage(strPageID1) != null) {
	                        	key_list.add(strPageID1);
	                        }
	                    }

	                    List<String> key_list_old = new ArrayList<String>();
	                    key_list_old.addAll(m_page_list_ids);
						m_page_list_ids.clear();
						m_page_list_ids.addAll(key_list);
	                    for (int nIndex = 0; nIndex < key_list_old.size(); nIndex++) {
                            String strKey = key_list_old.get(nIndex);
                            if (!key_list.contains(strKey)) {
                            	m_page_list_ids.add(strKey);
                            }
                        }
	                    bDone = true;
	                }
	            }
	            if (!bDone) {
	            	moveKeyToTop(m_page_list_ids, strPageID);
	            }
	            // For documents with m_bVPPT set, the global page goes ahead of everything, even
	            // the viewed page.
	            if (pDocument != null && pDocument.m_bVPPT != 0) {
                    String strGlobalPageID = pDocument.m_GlobalPageObj.wBackImg.m_wgFileID.toString();
                    moveKeyToTop(m_page_list_ids, strGlobalPageID);
                }
	        }
	    }
	}
}
