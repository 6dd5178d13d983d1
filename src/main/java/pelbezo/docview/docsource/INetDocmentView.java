/*
 * Contract for a view that shows a RemoteDocument: it supplies the view and drawing window, paints
 * and switches pages, tracks which document is active, removes pen objects, and reacts to
 * navigation or zoom changes.
 */
package pelbezo.docview.docsource;

import android.graphics.Canvas;
import android.view.View;

import pelbezo.docview.RemoteDocument;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.WGuid;

public interface INetDocmentView {
	public View GetView(RemoteDocument rd);
	
	public void OnPageStatus(RemoteDocument rd, int nPageNo);

	public void SetActiveView(RemoteDocument rd);

	public boolean IsActiveView(RemoteDocument rd);

	public View GetDrawWnd(RemoteDocument rd);

	public boolean OnViewPage(RemoteDocument rd, int nPageNo, boolean bShowPen, boolean bForceUpdate, int nShowOrientation, boolean bIsAnimate);
	
	public void OnDrawPage(RemoteDocument rd,Canvas canvasRect);
	
	public boolean OnAddPage(RemoteDocument rd);
	
	public void OnDeletePenObj(RemoteDocument rd,WGuid pGuid);

	public void OnModifyAttendeeNavigate(RemoteDocument rd);
	
	public void OnModifyShowRatio(RemoteDocument rd);	
	
	public INetObjClient GetNetObjService();
}
