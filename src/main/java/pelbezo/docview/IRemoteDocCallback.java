/*
 * Callbacks that report a remote document's page views, added pages and page image or pen updates
 * to a listener.
 */
package pelbezo.docview;

public interface IRemoteDocCallback 
{
	public void onDocViewPage(RemoteDocument rd, final int nPage, final String strPageName, final boolean bLocalViewPage);
	public void onDocAddPage(RemoteDocument rd, final int nPage, final String strPageName);
	public void onDocUpdateImgPen( RemoteDocument rd, WPageObj pCurrPage );
}
