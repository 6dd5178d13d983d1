/*
 * Notifications a remote document sends when a page is shown, when a page is added, or when the
 * current page's image and pen marks must be redrawn.
 */
package pelbezo.docview.docsource;

import pelbezo.docview.RemoteDocument;
import pelbezo.docview.WPageObj;

public interface IRemoteDocCallback 
{
	public void OnDocViewPage(RemoteDocument rd, final int nPage, final String strPageName, final boolean bForceUpder);
	public void OnDocAddPage(RemoteDocument rd, final int nPage, final String strPageName);
	public void OnDocUpdateImgPen( RemoteDocument rd, WPageObj pCurrPage );
}
