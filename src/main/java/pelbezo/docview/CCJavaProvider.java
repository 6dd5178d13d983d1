/*
 * Keeps static references to a SynDsView and an AndroidiMeeting, which the two setters replace;
 * the three document-PDU handlers have empty bodies, so calling them does nothing.
 */
package pelbezo.docview;

import pelbezo.imeeting.AndroidiMeeting;

public class CCJavaProvider
{
	private static final String TAG = "TestProvider ....................";
	
	private static SynDsView       gSynDsView = null;
	private static AndroidiMeeting gAct       = null;
	
	public static void SetDsView(SynDsView synDsView) {
		gSynDsView = synDsView;
	}
	
	public static void SetActDs(AndroidiMeeting act) {
		gAct = act;
	}
	
	public static void HandleNewDocPdu_DoName(String doName, int docID, int nPageCount){
	}
	
	public static void HandleNewDocPdu_DoPage(int docID, int nPageNo){
	}
	
	public static void HandlePageChangePdu(int docID, int nPageNo){
	}

}
