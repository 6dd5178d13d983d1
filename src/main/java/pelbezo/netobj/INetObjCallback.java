package pelbezo.netobj;

import java.util.List;

/**
 * Events of the net object client, delivered to every registered callback.
 */
public interface INetObjCallback {
	/** A new object was announced; returning true asks the client to fetch it. */
	boolean onNObjNewEvent(String strObjType, String strObjID, int dwDataSize, String strParentID, String strOwnerID);

	void onNObjRecvObj(NetObject pObj, boolean bReloading);

	void onNObjPublished(NetObject pObj);

	void onNObjDroped(String strObjID, int nUserID);

	void onNObjRecvRes(boolean bType, String strObjOrType, int nResult);

	void onNObjRecvList(boolean bType, String strObjOrType, List<NetObjInfo> arrObjList);

	void onNObjFunCall(byte[] arraData);

	void onNObjRecvImg(String strImgID, boolean bOK);

	void onNObjTokenStatus(byte bTokenType, int dwResult, int dwTokenUserID);
}
