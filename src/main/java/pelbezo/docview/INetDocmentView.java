package pelbezo.docview;

import android.graphics.Canvas;
import android.view.View;

import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.WGuid;

/**
 * Per-document view operations; every method except getNetObjService takes the RemoteDocument it
 * acts on.
 */
public interface INetDocmentView {
	public View getView(RemoteDocument rd);

	public void onPageStatus(RemoteDocument rd, int nPageNo);

	public void setActiveView(RemoteDocument rd);

	public boolean isActiveView(RemoteDocument rd);

	public View getDrawWnd(RemoteDocument rd);

	/**
	 * Page switch: bCallFromNet when the change came from the network, bSendClient when it is to be
	 * sent, iOldViewPage the page shown before.
	 */
	public boolean onViewPage(RemoteDocument rd, int iViewPage, boolean bCallFromNet, boolean bSendClient, int iOldViewPage, boolean bForceRefresh);

	public void onDrawPage(RemoteDocument rd, Canvas canvas);

	public boolean onAddPage(RemoteDocument rd);

	public void onDeletePenObj(RemoteDocument rd, WGuid pGuid);

	public void onModifyAttendeeNavigate(RemoteDocument rd);

	public void onModifyShowRatio(RemoteDocument rd);

	public void onGoToPreAnim(RemoteDocument rd, int iPage, boolean bCallFromNet);

	public void onGoToNextAnim(RemoteDocument rd, int iPage, boolean bCallFromNet);

	public INetObjClient getNetObjService();
}
