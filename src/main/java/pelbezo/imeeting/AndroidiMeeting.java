package pelbezo.imeeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import pelbezo.classtest.ClassTestMgr;
import pelbezo.classtest.ClassVoteMgr;
import pelbezo.classtest.FastTestMgr;
import pelbezo.docview.ColorPickerDialog;
import pelbezo.docview.DocManger;
import pelbezo.docview.DocUtil;
import pelbezo.docview.RemoteDocument;
import pelbezo.docview.ScrollbarView;
import pelbezo.docview.SynDsView;
import pelbezo.docview.penobj.ColorPickerDialogpen;
import pelbezo.docview.penobj.font.fontwnd;
import pelbezo.mtmgr.IRoom;
import pelbezo.mtmgr.PDU.AllowVideoPDU;
import pelbezo.mtmgr.PDU.AskQuestionInfo;
import pelbezo.mtmgr.PDU.RollcallResPDU;
import pelbezo.mtmgr.PDU.VP_ErrorDesc;
import pelbezo.netobj.INetObjClient;
import pelbezo.tools.CrashHandler;
import pelbezo.tools.TfxStr;
import pelbezo.tools.VPLog;
import pelbezo.tools.VPUtils;

public class AndroidiMeeting extends Activity implements SyncMgr.IWindowSync,SyncMgr.IMsgStation,TabHost.OnTabChangeListener,ColorPickerDialog.OnColorChangedListener{
    static String m_ServerIp = null;
    /**
     * Set to this activity in onCreate; ShowAppTips checks it for null before showing a toast, and
     * DocClose uses it to build the fresh placeholder view.
     */
    public static Context mContext = null;
    /**
     * Same object as this, kept so inner classes and listeners can reach the activity, as
     * DocAttachToTab does to inflate tab labels.
     */
    public AndroidiMeeting m_ActPelbezo;
    
    /**
     * Keeps m_TabTable, the document class IDs in tab order, in step with the TabHost tabs and
     * with m_CloseButtonList, one close button per tab. Every tab's content is the same
     * placeholder m_null_SynView; switching tabs only picks which document m_SynView shows,
     * through the activity's onTabChanged.
     */
    class DocTabMgr
    {
    	private LinearLayout m_DocTabBox = null;
        private View m_DocTabView = null;
        private TabHost m_TabHost = null;
        private AndroidiMeeting m_Main = null;
        private SynDsView m_null_SynView = null;
        /**
         * Holds one entry per tab in the order the tabs were added; DocClose rebuilds the tabs
         * from this order.
         */
        private ArrayList<String> m_TabTable = new ArrayList<String>();
        /**
         * Each button carries its document ID via SetCripStr, which the close listener and
         * CheckCloseButton read back.
         */
        private ArrayList<HoverButton> m_CloseButtonList = new ArrayList<HoverButton>();

        /**
         * The context must be the AndroidiMeeting itself, and m_DocView must already be inflated,
         * since the box is looked up inside it; onCreate builds this manager only after adding
         * m_DocView.
         */
        public DocTabMgr(Context context)
        {
            m_Main = (AndroidiMeeting)context;
            m_null_SynView = new SynDsView(m_Main);
            
            m_DocTabView = View.inflate(context, R.layout.dv_doctabhost, null);
         
            m_TabHost = (TabHost)m_DocTabView.findViewById(R.id.my_tab_host);
            // Tab changes go to the activity's onTabChanged, which activates the document whose ID
            // is the tab tag.
            m_TabHost.setOnTabChangedListener(m_Main);
            
            // setup() must run before addTab on a TabHost that is not hosted by a TabActivity, so
            // it precedes every DocAttachToTab call.
            m_TabHost.setup();
            
            m_DocTabBox = (LinearLayout)m_Main.m_DocView.findViewById(R.id.dv_doctabview_tabhost);
            // The box is emptied first so it holds only this tab host; a second addView of a view
            // that already has a parent would throw.
            m_DocTabBox.removeAllViews();
            m_DocTabBox.addView(m_DocTabView);
        }

        /**
         * Returns the live list, so ResetDocView and SetAskQuestionLayoutMargins read the current
         * tab count through it.
         */
        public ArrayList<String> GetTabTable()
        {
            return m_TabTable; 
        }
        /**
         * Run on each OnTimer(1000) tick so close buttons follow privilege changes: each button's
         * stored document ID is asked of CanCloseDoc and the button is shown or hidden; null
         * entries are skipped.
         */
        public void CheckCloseButton()
        {
        	for (int index=0; index<m_CloseButtonList.size(); index++)
        	{
        		HoverButton btn = m_CloseButtonList.get(index);
        		if (btn != null)
        		{
        			String strDocClassID = btn.GetCripStr();
        			if (DocManger.getInstance().CanCloseDoc(strDocClassID))
        				btn.setVisibility(View.VISIBLE);
        			else
        				btn.setVisibility(View.INVISIBLE);
        		}
        	}
        }
        /**
         * Re-adds the tab view after the document page is brought back, then replays onTabChanged
         * with the current tag so the shown tab is reactivated; with no tabs the tag is null and
         * onTabChanged clears the active view.
         */
        public void RefreshView()
        {
            m_DocTabBox.removeAllViews();
            m_DocTabBox.addView(m_DocTabView); 
            
            m_Main.onTabChanged(m_TabHost.getCurrentTabTag());
        }
        public void setCurrentTabByTag(String tag)
        {
            m_TabHost.setCurrentTabByTag(tag);
        }
        /**
         * Shared by all close buttons; on finger-up it closes the document whose ID the button
         * carries. Returning false lets the button keep handling the same event.
         */
        private View.OnTouchListener mCloseButtonTouchListener = new View.OnTouchListener(){
        	public boolean onTouch(final View v, MotionEvent event) 
            {
            	if(event.getAction() == MotionEvent.ACTION_UP)
            	{
            		HoverButton md = (HoverButton)v;
            		String strDocClassID = md.GetCripStr();
            		DocManger.getInstance().CloseDoc(strDocClassID);
            	}
            	
                return false;
            }
        };
        /**
         * Adds a tab for the document unless its ID is already in m_TabTable, sizes the label from
         * its title, widens the tab host by that width, and shrinks tabs when the total passes the
         * box width. Navigation and question margins are refreshed in both cases; the result is
         * always 1.
         */
        public int DocAttachToTab(final RemoteDocument pDoc)
        {
        	boolean bNeedRelayoutVirscroll = false;
        	
        	// Snapshot taken before any add; when it is empty this document is the first one, so
        	// the content layout replaces the no-content layout.
        	ArrayList<String> TabTable = new ArrayList<String>();
        	TabTable.addAll(m_TabTable);
        	if (TabTable.size()==0)
        	{
        		RelativeLayout docContentView = (RelativeLayout)m_DocView.findViewById(R.id.docview_withcontent);
                RelativeLayout docNoContentView = (RelativeLayout)m_DocView.findViewById(R.id.docview_withoutcontent);
                docContentView.setVisibility(View.VISIBLE);
                docNoContentView.setVisibility(View.INVISIBLE);
                
                // A showing question panel sits below the tab bar, and its top margin must be
                // recomputed once the bar appears, which happens at the end.
                if (m_iAskQuestionID > 0)
                	bNeedRelayoutVirscroll = true;
        	}
        	
            String str = pDoc.GetNetClassID().toString();
            
            // Starts from the host's current width; DocClose sets it to 0 before re-attaching the
            // remaining documents so widths are summed afresh.
            int iBeforeWidht = m_TabHost.getLayoutParams().width;
            boolean bNeedRelayout = false;
            // getWidth is 0 until the box has been laid out, in which case any new tab counts as
            // overflow.
            int iTabAreaWidth = m_DocTabBox.getWidth();
            int iNeedMoreWidht = 0;
            
            if(m_TabTable.indexOf(str) == -1)
            {
            	View TabLebel = LayoutInflater.from(m_ActPelbezo).inflate(R.layout.dv_tabwidgetmini, null);
            	m_TabHost.addTab(m_TabHost.newTabSpec(str).setIndicator(TabLebel)
            			.setContent(new TabHost.TabContentFactory()
            			{
                            public View createTabContent(String tag)
                            { 
                                return m_null_SynView;  
                            }  
                        })); 
            	
            	final HoverButton hBtnClose = (HoverButton)TabLebel.findViewById(R.id.tabclose);
            	m_CloseButtonList.add(hBtnClose);
            	if (DocManger.getInstance().CanCloseDoc(str))
            		hBtnClose.setVisibility(View.VISIBLE);
            	else
            		hBtnClose.setVisibility(View.INVISIBLE);
            	hBtnClose.SetCripStr(str);
            	hBtnClose.setOnTouchListener(mCloseButtonTouchListener);
            	
            	TextView text_title = (TextView)TabLebel.findViewById(R.id.doc_tab_title);
            	text_title.setText(pDoc.GetDocumentName());
            	// Label width is the title width plus 20 percent, clamped to 200..400 px: a 250 px
            	// title gives 300, a 150 px title gives 180 and is raised to 200, a 400 px title
            	// gives 480 and is cut to 400.
            	int nWidth = (int)(VPUtils.getTextWidth(text_title) * 1.2);
            	if (nWidth > 400)
            		nWidth = 400;
            	else if (nWidth < 200)
            		nWidth = 200;
            	TabLebel.getLayoutParams().width = nWidth;
            	TabLebel.getLayoutParams().height = 40;
            	
            	// Example: box 800, host already 700, new tab 300 gives 1000, so 200 px must be
            	// cut, the host is capped at 800 and the tabs are relaid.
            	iBeforeWidht += nWidth;
            	if (iBeforeWidht > iTabAreaWidth)
            	{
            		iNeedMoreWidht = iBeforeWidht - iTabAreaWidth;
            		iBeforeWidht = iTabAreaWidth;
            		bNeedRelayout = true;
            	}
            		
            	// Recorded only after the tab exists so list order matches the TabHost child
            	// order.
            	m_TabTable.add(str); 
            	
            	// Making the new tab current fires onTabChanged, so a freshly attached document
            	// becomes the active one.
            	m_TabHost.setCurrentTabByTag(str);
            	m_TabHost.getLayoutParams().width = iBeforeWidht;
            }
            
            // Runs for new and already-attached documents alike, so page buttons follow the
            // current document.
            CheckDocPageNavigate();
            
            // The excess is spread over the tabs: each gets a base share of the box width and owes
            // one equal cut; a tab still above three base shares after a cut gives a double cut,
            // one still above one share gives a single cut, and the first pass stops when no cuts
            // are owed. Any cuts still owed are then shaved evenly from every tab.
            if (bNeedRelayout)
            {
            	TabWidget tabWidget = m_TabHost.getTabWidget();
            	int tabCount = tabWidget.getChildCount();
            	// tabCount is at least 1 here, because overflow is only flagged right after a tab
            	// is added.
            	int iBaseLineWidth = iTabAreaWidth/tabCount;
            	int iOneNeedCutWidth = iNeedMoreWidht/tabCount;
            	int iReduceTab = tabCount;
            	
            	for (int i=0; i<tabCount; i++)
            	{
            		View view = tabWidget.getChildAt(i);
            		// Example: box 800, four tabs of 400, 200, 200, 200 and 200 px to cut: base
            		// 200, cut 50; the 400 tab drops to 350, the others would fall below 200 and
            		// stay, leaving 3 cuts owed.
            		if (iReduceTab>1 && (view.getLayoutParams().width - iOneNeedCutWidth) > iBaseLineWidth*3)
            		{
            			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            			layoutParams.width -= (iOneNeedCutWidth*2);
	            		iReduceTab-=2;
            		}
	            	else if ((view.getLayoutParams().width - iOneNeedCutWidth) > iBaseLineWidth)
	            	{
	            		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
	            		layoutParams.width -= iOneNeedCutWidth;
	            		iReduceTab--;
	            	}
	            	
	            	if (iReduceTab<1)
	            		break;
            	}
            	
            	if (iReduceTab > 0)
            	{
            		// Continuing the example: 50*3/4 = 37 is taken from every tab, giving 313,
            		// 163, 163, 163, a total of 802; integer division leaves a few pixels over.
            		int iOneNeedSecondCutWidth = iOneNeedCutWidth*iReduceTab/tabCount;
            		for (int i=0; i<tabCount; i++)
                	{
            			ViewGroup.LayoutParams layoutParams = tabWidget.getChildAt(i).getLayoutParams();
            			layoutParams.width -= iOneNeedSecondCutWidth;
                	}
            	}
            }
            
            // Done after the tab bar is visible, so the margin computation sees its height.
            if (bNeedRelayoutVirscroll)
            	SetAskQuestionLayoutMargins();
            return 1;
        }
        /**
         * Removes the document's ID, clears every tab and close button, then re-attaches each
         * remaining document in its old order by looking it up through pNetObjClient. Each
         * re-attach makes its tab current, so afterwards the last remaining tab is the selected
         * one; with no tabs left ResetDocView swaps in the empty-document layout.
         */
        public void DocClose(RemoteDocument pDoc, INetObjClient pNetObjClient)
        {
        	if ((pDoc == null) || (pNetObjClient == null))
        		return ;
        	
        	String strClassID = pDoc.GetNetClassID().toString();
        	m_TabTable.remove(strClassID);
        	// Tab 0 is selected before all tabs are cleared, then the host width is reset so the
        	// re-attach loop starts summing from zero.
        	m_TabHost.setCurrentTab(0);
        	m_TabHost.clearAllTabs();
        	m_CloseButtonList.clear();
        	// The rebuilt tabs get a new placeholder content view instead of the one used by the
        	// cleared tabs.
        	m_null_SynView = new SynDsView(mContext);
        	
        	
        	// Copy of the remaining IDs, taken before m_TabTable is cleared, because
        	// DocAttachToTab only adds IDs not already in m_TabTable.
        	ArrayList<String> TabTable = new ArrayList<String>();
        	TabTable.addAll(m_TabTable);
        	m_TabTable.clear();
        	
        	m_TabHost.getLayoutParams().width = 0;
        	
        	for (int index=0; index<TabTable.size(); index++)
        	{
        		RemoteDocument pDoc1 = (RemoteDocument)pNetObjClient.getNetObj(TabTable.get(index));
        		
        		DocAttachToTab(pDoc1);
        	}
        	
        	m_Main.ResetDocView();
        	
        	m_TabHost.invalidate();
        }
        public int GetTabBoxHeight()
        {
        	return m_DocTabBox.getHeight();
        }
    }
    
    // View
    public static final int ID_TAB_REMOTEDOC= 32872;
    public static final int ID_TAB_WEBPAGE = 32869;
    public static final int ID_TAB_QUICKSTART = 32873;
    public static final int ID_TAB_SYSTEMCHECK = 32874;
    public static final int ID_TAB_NETDISK = 32877;
    public static final int ID_TAB_APPSHARE = 32880;
    public static final int ID_TAB_VOTE = 32879;
    public static final int ID_TAB_PRIV_SETUP = 32881;
    public static final int ID_TAB_VIDEOMODE = 32887;
    public static final int ID_TAB_SCREEN_MONITOR = 32878;
    /**
     * Records which main page is showing; set by the three Click handlers for the top buttons.
     */
    public int m_nCurrTab = ID_TAB_REMOTEDOC;
    
    private FrameLayout mMainFrameLayout; 
    private ViewGroup m_rightVideoParentBox;
    /**
     * Layout weight of the video frame's original parent, saved in onCreate so SetVideoMode(false)
     * can restore it.
     */
    private float m_rightVideoParentBoxWeight;
    
    private View m_MainView;
    private View m_RightView;
    private View m_RightViewTest;
    private View m_FastTestView;
    private View m_VoteView;
    
	private LinearLayout m_ViewBox; 
	
	// video
	private PowerManager.WakeLock m_wklk;	
	/**
	 * Holds the renderer view for remote video; emptied and given the video background image while
	 * remote video is off.
	 */
	private LinearLayout  m_bigVideoSurface = null;
	/**
	 * Holds the capture view for the local camera; shares m_wrapVideoView with the big surface and
	 * is resized by RelayoutLocalVideoView.
	 */
	private LinearLayout  m_smallVideoSurface = null;
	private SurfaceView  m_surfaceView = null;    //从服务器接收到的视频
	private SurfaceView  m_captureView = null;    //本地摄像头捕获的视频
    /**
     * Wanted state of remote video; showVideoView records it even before login, when no view is
     * touched.
     */
    private boolean m_bShowRemoteVideo = false;
    /**
     * True while local capture runs; showLocalVideoView acts only when the request differs from
     * it.
     */
    private boolean m_bShowLocalVideo = false;
    /**
     * The small surface's own LayoutParams object, mutated in place and set back by
     * RelayoutLocalVideoView.
     */
    private FrameLayout.LayoutParams m_smallVideoLayoutParams = null;
    /**
     * 0 or 10, loaded from the stored 0/1 "cameraRotate" preference by GetCameraRotate and passed
     * to StartVideoCapture.
     */
    private int m_cameraRotate = 0;
    /**
     * 1 selects the back camera; any other value selects the front one.
     */
    private int m_cameraType = 0;
    /**
     * 0, 1 or 2, passed straight to StartVideoCapture as the quality level.
     */
    private int m_cameraHDType = 0;
    /**
     * 1 turns on the flashlight at capture start; it is not saved to preferences, so it is 0 on
     * every launch.
     */
    private int m_cameraLED = 0;
    /**
     * Set when local video is requested while another activity is active, or when onPause stops a
     * running camera; onResume then restarts capture after one second.
     */
    private boolean m_needResumeCamera = false;
    /**
     * Set by the settings dialog while local video is on; the next OnTimer(100) tick clears it and
     * restarts capture with the new settings.
     */
    private boolean m_needResetLocalCamera = false;
    
    /**
     * Count from the "ROBOT" window status, added to the server user count in UpdateUserNum.
     */
    private int m_RobotCount = 0;
    
    private FrameLayout m_wrapVideoView;
    private View m_videoModeView;
    
    //Gesture
    private GestureDetector mg = null;
	
	public Handler GetMainMessageHandle()
	{
		return hMainMessageHandle;
	}
	
    /**
     * Tracks which right-panel sub-view is showing, so ChatMgr.ChangeEmotionView is called only on
     * a real switch between chat and questions.
     */
    private boolean m_bInChatMode = true;
    
    //ScrollbarView
    private ScrollbarView m_horview = null;
    private ScrollbarView m_virview = null;
    
    private SynDsView m_SynView;
    private View m_DocView;
    
    private Vector classtestVec  = new Vector();
    /**
     * One timer thread runs the camera-resume, kickout and rollcall tasks; each task only posts a
     * message to m_MyTimerHandler so the work happens on the UI thread.
     */
    private final Timer m_timer = new Timer();
	private Handler hMainMessageHandle = new Handler()
    {
		public void handleMessage(final Message msg)
    	{
    	};
    };
    
    private DisplayMetrics dm;
    /**
     * Called with a timer ID: 1000 refreshes the header, close buttons and document tool buttons;
     * 100 refreshes the mic icon and applies pending camera setting changes.
     */
    protected void OnTimer(int timerID)
    {   
    	if (timerID==1000)
    	{
    		InvalidateTopRightLayout();
    		m_DocTabMgr.CheckCloseButton();
    		CheckDocOperateButton();
    	}
    	
    	if (timerID==100)
    	{
    		// Status bit 1 marks an open microphone for this user; while it is set the icon
    		// animates only when the mic was recently used, otherwise the muted icon is shown.
    		boolean bSpeakOpen = UserStatusMgr.getInstance().HasUserStatus(MeetingMgr.MyUserID(), 1);
        	if (bSpeakOpen)
        		AnimateMICStat(AudioMgr.getInstance().IsRecentlyMICUsing());
        	else
        		SetMicButtonStat(false);
        	
        	// The flag is cleared before restarting, and the restart is skipped if local video was
        	// turned off in the meantime.
        	if (m_needResetLocalCamera)
        	{
        		m_needResetLocalCamera = false;
        		if (m_bShowLocalVideo)
        		{
	        		// Hide then show, because showLocalVideoView(true) does nothing while capture
	        		// is already running.
	        		showLocalVideoView(false);
	    			showLocalVideoView(true);
        		}
        	}
    	}
    }
    
    /**
     * Shows the page navigation only for documents with more than one page, hides previous on page
     * 1 and next on the last page; e.g. page 1 of 5 shows only next, page 5 of 5 only previous.
     * Without a current document nothing changes.
     */
    public void CheckDocPageNavigate()
    {
    	if ((m_SynView==null) || (m_SynView.GetCurDoc()==null))
    		return ;
    	
    	RemoteDocument pDoc = (RemoteDocument)m_SynView.GetCurDoc();
    	LinearLayout docviewNavigate1 = (LinearLayout)m_DocView.findViewById(R.id.docview_navigate1);
        LinearLayout docviewNavigate2 = (LinearLayout)m_DocView.findViewById(R.id.docview_navigate2);
        LinearLayout docviewPageNum = (LinearLayout)m_DocView.findViewById(R.id.docview_page_num);   
        
		Button btnBefore = (Button)m_DocView.findViewById(R.id.docview_btn_to_before);
		Button btnNext = (Button)m_DocView.findViewById(R.id.docview_btn_to_next);
		
	    if (pDoc.GetPageCount() > 1)
		{
			docviewNavigate1.setVisibility(View.VISIBLE);	
		    docviewNavigate2.setVisibility(View.VISIBLE);
		    docviewPageNum.setVisibility(View.VISIBLE);
		    
		    TextView txtPageNumber = (TextView)m_DocView.findViewById(R.id.docview_txtview_txt);
			// The label holds the current page number in the document's one-based numbering.
			String strPageNumber = String.format("第%d页", pDoc.GetCurPageNow());
			txtPageNumber.setText(strPageNumber);
		
		if (pDoc.GetCurPageNow() > 1)
		{
			btnBefore.setVisibility(View.VISIBLE);
			btnBefore.setEnabled(true);
			btnBefore.setBackgroundResource(R.drawable.docview_to_before);
		}
		else 
		{
			btnBefore.setVisibility(View.INVISIBLE);
			btnBefore.setEnabled(false);
		}
		
		if (pDoc.GetCurPageNow() <  pDoc.GetPageCount())
		{
			btnNext.setVisibility(View.VISIBLE);
			btnNext.setEnabled(true);
			btnNext.setBackgroundResource(R.drawable.docview_to_next);
		}
		else
		{
			btnNext.setVisibility(View.INVISIBLE);
			btnNext.setEnabled(false);
		}
	}
	 else
	 {
		 docviewNavigate1.setVisibility(View.INVISIBLE);	
		 docviewNavigate2.setVisibility(View.INVISIBLE);	
		 docviewPageNum.setVisibility(View.INVISIBLE);	
		 btnBefore.setEnabled(false);
	     btnNext.setEnabled(false);
	 }
	    // Even for multi-page documents the two navigation bars are hidden when page turning is
	    // not allowed; the page number stays visible.
	    if (!DocManger.getInstance().CanOptDocViewPage())
	    {
	    	docviewNavigate1.setVisibility(View.INVISIBLE);	
	    	docviewNavigate2.setVisibility(View.INVISIBLE);	
	    }
    }
    
    /**
     * Cached states start at -1, which matches neither 0 nor 1, so the first check always applies
     * visibility; later ticks touch the views only on change.
     */
    private int m_btnCanNoteDoc = -1;
    private int m_btnCanAddDoc = -1;
    /**
     * Called every OnTimer(1000) tick: pen and eraser follow CanNoteDoc, the add button follows
     * CanAddDoc, and the layout is redrawn only if one of them changed.
     */
    private void CheckDocOperateButton()
    {
    	Button btnPen = (Button)m_DocView.findViewById(R.id.docviewpan);
	    Button btnEraser = (Button)m_DocView.findViewById(R.id.docviewclean);
	    Button btnTest = (Button)m_DocView.findViewById(R.id.fast_test_btn);
	    Button btnAdd = (Button)m_DocView.findViewById(R.id.docviewoperate_to_tab);
	    RelativeLayout rtvLayout = (RelativeLayout)m_DocView.findViewById(R.id.docview_tablayout);
	    
	    int btnCanNoteDoc = DocManger.getInstance().CanNoteDoc()?1:0;
	    int btnCanAddDoc = DocManger.getInstance().CanAddDoc()?1:0;
	    boolean bNeedInval = false;
	    
	    if (m_btnCanNoteDoc!=btnCanNoteDoc)
	    {
	    	m_btnCanNoteDoc = btnCanNoteDoc;
	    	if (btnCanNoteDoc==1)
		    {
		    	btnPen.setVisibility(View.VISIBLE);
			    btnEraser.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	btnPen.setVisibility(View.GONE);
			    btnEraser.setVisibility(View.GONE);
		    }
	    	bNeedInval = true;
	    }
	    
	    if (m_btnCanAddDoc!=btnCanAddDoc)
	    {
	    	m_btnCanAddDoc = btnCanAddDoc;
	    	if (btnCanAddDoc==1)
		    {
		    	btnAdd.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	btnAdd.setVisibility(View.GONE);
		    }
	    	bNeedInval = true;
	    }
	    
	    if (bNeedInval)
	    {
	    	rtvLayout.postInvalidate();
	    }
	    
	    // The fast-test button needs role bit 4 and a mode other than one-to-one; e.g. role 6 has
	    // the bit (6&4 = 4) and shows it, role 2 hides it.
	    short wRole = UserMgr.getInstance().GetUserRole(MeetingMgr.MyUserID());
	    if (GlobalSetting.getInstance().IsOneToOneMode() || ((wRole&4)!=4))
	    	btnTest.setVisibility(View.GONE);
	    else
	    	btnTest.setVisibility(View.VISIBLE);
    }
    
    /**
     * Refreshes the header on each OnTimer(1000) tick: time left until the class stop time by
     * server time, a network quality icon and text from the video RTT, and the online user count.
     */
    private void InvalidateTopRightLayout()
    {
    	View tlLayout = this.findViewById(R.id.topLayout).findViewById(R.id.topRightLayout);
    	
    	LinearLayout nsLayout = (LinearLayout) tlLayout.findViewById(R.id.netSignalLayout);
    	LinearLayout mtLayout = (LinearLayout) tlLayout.findViewById(R.id.meetingTimeLayout);
    	TextView mtTextView = (TextView) mtLayout.findViewById(R.id.meetingTimeText);
    	TextView nsTextView = (TextView) nsLayout.findViewById(R.id.netSignalText);
    	ImageView nsImageView = (ImageView) nsLayout.findViewById(R.id.netSignalIcon);
    	
    	String Text = new String();
    	if(MeetingMgr.getInstance().IsMeetingDebugLoginMode())
    	{
			Text = String.format("测试课堂");
    	}
		else
		{
			Date StopTime = MeetingMgr.getInstance().GetMeetingStopTime();
			Date NowServerTime = MeetingMgr.getInstance().GetWebServerTime();
			
			Long longStopTime = StopTime.getTime();
			Long longNowServerTime = NowServerTime.getTime();
			
			// Example: 5,400,000 ms left gives 1 hour 30 minutes and the hours-and-minutes text;
			// 1,500,000 ms gives 0 hours 25 minutes and the minutes-only text; a negative
			// difference shows the overtime text.
			Long TimetoStop = longStopTime-longNowServerTime;
			Integer nHours = (int)(TimetoStop/1000/60/60);
			Integer nMinutes = (int)(TimetoStop/1000/60%60);

			if (TimetoStop >= 0)
			{
				if (nHours == 0)
					Text = String.format("离下课%d分钟", nMinutes);
				else
					Text = String.format("离下课%d小时%d分", nHours, nMinutes);
			}
			else
			{
				Text = String.format("课堂加时中");
			}
		}
		mtTextView.setText(Text);
		
    	int nID;
    	int nRTT = (int)MeetingMgr.getInstance().m_Room.GetVideoRTT();
    	
    	// An empty network type means no connection and a not-logged-in meeting shows the
    	// logging-in state, both with the lowest icon, before the RTT is looked at.
    	String strNetType = iMeetingApp.getInstance().GetNetType();
    	if(strNetType.isEmpty())
    	{
    		nID = R.drawable.net_signal1;
    		Text = "无网络";
    	}
    	else if(!MeetingMgr.getInstance().IsMeetingLogined())
    	{
    		nID = R.drawable.net_signal1;
    		Text = "登录中";
    	}
    	else
    	{
    		// RTT of 200 or less is good, up to 1000 is poor, above is very poor; e.g. 350 selects
    		// the three-bar icon.
    		if (nRTT <= 200)
	    	{
	    		nID = R.drawable.net_signal4;
	    		Text = "网络良好";
	    	}
	    	else if (nRTT <= 1000)
	    	{
	    		nID = R.drawable.net_signal3;
	    		Text = "网络较差";
	    	}
	    	else
	    	{
	    		nID = R.drawable.net_signal2;
	    		Text = "网络极差";
	    	}
    	}  	
    	UpdateUserNum();
        nsTextView.setText(Text);
        nsImageView.setImageResource(nID);
    }
    
    public void ShowAppTips(String strText)
    {
    	if (mContext != null)
    		Toast.makeText(mContext, strText, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * true lets the local view fill the frame; false shrinks it to 10x10 at offset -10,-10, so its
     * whole area lies outside the frame's top-left corner while it stays attached.
     */
    void RelayoutLocalVideoView(boolean bBigVideo)
    {
		if (bBigVideo)
		{
    		m_smallVideoLayoutParams.leftMargin = 0;
    		m_smallVideoLayoutParams.topMargin = 0;
    		m_smallVideoLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
    		m_smallVideoLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
		}
		else
		{
			m_smallVideoLayoutParams.leftMargin = -10;
    		m_smallVideoLayoutParams.topMargin = -10;
    		m_smallVideoLayoutParams.width = 10;
    		m_smallVideoLayoutParams.height = 10;
		}
			
    	m_smallVideoSurface.setLayoutParams(m_smallVideoLayoutParams);
    }
    
    /**
     * Before login only the wanted state is stored. Showing attaches the renderer once, shrinks a
     * running local view and brings the remote view to the front; hiding empties the big surface,
     * restores its background and lets the local view fill the frame.
     */
    public void showVideoView(boolean bShow)
    {
    	VPLog.LogI("bShow="+bShow);
    	if (!MeetingMgr.getInstance().IsMeetingLogined())
		{
			m_bShowRemoteVideo = bShow;
			return;
		}
    	if (bShow)
    	{
    		// The renderer view is added only while it is not attached, because adding it twice
    		// would throw. A show stored before login leaves the flag set with no view added.
    		if (m_surfaceView.getParent() == null)
        	{
    			m_bigVideoSurface.setBackgroundColor(0xff000000);
    			m_bigVideoSurface.addView(m_surfaceView);
        	}

    		if (m_bShowLocalVideo)
    		{
    			RelayoutLocalVideoView(false);
    		}
    		m_wrapVideoView.bringChildToFront(m_bigVideoSurface);
    		m_bigVideoSurface.bringToFront();
    	}
    	else
    	{
    		m_bigVideoSurface.removeAllViews();
    		m_bigVideoSurface.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_background));
    		
    		if (m_bShowLocalVideo)
    		{
		    	RelayoutLocalVideoView(true);
		    	m_wrapVideoView.bringChildToFront(m_smallVideoSurface);
    		}
    	}
    	
    	m_bShowRemoteVideo = bShow;
    }
    
    /**
     * Requests made while another activity is active are stored in m_needResumeCamera and replayed
     * from onResume. Without a usable camera the small surface is hidden and the flag is left
     * unchanged. Showing starts capture only when it is not already running; hiding stops it only
     * if it was running.
     */
    public void showLocalVideoView(boolean bShow)
    {
    	VPLog.LogI("bShow="+bShow);
    	if (iMeetingApp.getInstance().m_pActiveActivity != AndroidiMeeting.this )
		{
			m_needResumeCamera = bShow;
			return;
		}
    	
    	boolean bHasCamera = MeetingMgr.getInstance().m_avEngine.CameraIsEnabled();
    	if (!bHasCamera)
    	{
    		m_smallVideoSurface.setVisibility(View.INVISIBLE);
    		return;
    	}
    	
    	if (bShow)
    	{
    		if (!m_bShowLocalVideo)
        	{
        		// The capture view is added only when it is not already the first child, so a
        		// repeat show never adds it twice.
        		if (m_smallVideoSurface.getChildAt(0) != m_captureView)
	    		{
	    			m_smallVideoSurface.removeAllViews();
	    			m_smallVideoSurface.setBackgroundColor(0xff000000);
	    			m_smallVideoSurface.addView(m_captureView);
	    		}
        		
        		m_smallVideoSurface.setVisibility(View.VISIBLE);
    	    	RelayoutLocalVideoView(true);
    	    	m_wrapVideoView.bringChildToFront(m_smallVideoSurface);
    	        

        		// With remote video on, the local view becomes the hidden 10x10 box and the remote
        		// view stays on top.
        		if (m_bShowRemoteVideo)
        		{
        			RelayoutLocalVideoView(false);
        	    	m_wrapVideoView.bringChildToFront(m_bigVideoSurface);
            		m_bigVideoSurface.bringToFront();
        		}
  
            	boolean bFrontCamera = (m_cameraType==1)?false:true;//0:前置 1：后置
    			// Levels 0, 1 and 2 pass through unchanged; any other stored value starts capture
    			// at level 0.
    			int nCameraHDType = 0;
    			if (m_cameraHDType==0)
    				nCameraHDType = 0;
    			else if (m_cameraHDType==1)
    				nCameraHDType = 1;
    			else if (m_cameraHDType==2)
    				nCameraHDType = 2;
    			boolean bFlashlight = (m_cameraLED==1)?true:false;
    			
        		MeetingMgr.getInstance().m_avEngine.StartVideoCapture(m_cameraRotate, bFrontCamera, nCameraHDType, bFlashlight);
        	}
    	}
    	else
    	{
    		if (m_bShowLocalVideo)
    			MeetingMgr.getInstance().m_avEngine.StopVideoCapture();
    		m_smallVideoSurface.removeAllViews();
    		m_smallVideoSurface.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_background));
    		m_smallVideoSurface.setVisibility(View.INVISIBLE);
    		
    		m_wrapVideoView.bringChildToFront(m_bigVideoSurface);
    	}
    	
    	m_bShowLocalVideo = bShow;
    }
    
    public boolean RemoteVideoViewIsShowed()
    {
    	return m_bShowRemoteVideo;
    }
    
    public boolean LocalVideoViewIsShowed()
    {
    	return m_bShowLocalVideo;
    }
    
    /**
     * The preference stores 0 or 1 and is mapped to 0 or 10; a missing key reads as 0, and any
     * nonzero stored value gives 10.
     */
    int GetCameraRotate()
	{
		int orient = getpreint("cameraRotate");
		int cameraRotate = 0;
		if (orient==0)
		{
			cameraRotate = 0;
		}
		else
		{
			cameraRotate = 10;
		}
		return cameraRotate;
	}
    
    /**
     * Only works while local video runs: toggles 0 and 10, saves 0 or 1, then restarts capture,
     * which needs the hide-then-show pair.
     */
    void ChangeCameraRotate()
	{
	    if (m_bShowLocalVideo)
	    {
		    int orient = 0;
			if (m_cameraRotate==0)
			{
				m_cameraRotate = 10;
				orient = 1;
			}
			else
			{
				m_cameraRotate = 0;
				orient = 0;
			}
			setpre("cameraRotate", orient);
			
			showLocalVideoView(false);
			showLocalVideoView(true);
	    }
	}

    /**
     * Returns the stored camera choice, 0 when the key was never written.
     */
    int GetCameraType()
    {
		int Type = getpreint("cameraType");
		return Type;
    }
    
    /**
     * Toggles between front (0) and back (1), saves the choice and restarts capture; nothing
     * happens while local video is off.
     */
    void ChangeCameraType()
    {
	    if (m_bShowLocalVideo)
	    {
		    int Type = 0;
			if (m_cameraType==0)
			{
				m_cameraType = 1;
				Type = 1;
			}
			else
			{
				m_cameraType = 0;
				Type = 0;
			}
			setpre("cameraType", Type);
			
			showLocalVideoView(false);
			showLocalVideoView(true);
	    }
    }
    
    /**
     * Returns the stored quality level, 0 when the key was never written.
     */
    int GetCameraHDType()
	{
		int Type = getpreint("cameraHDType");
		return Type;
	}
    
    /**
     * Cycles the quality level 0 to 1 to 2 and back to 0, saves it and restarts capture; only acts
     * while local video runs.
     */
    void ChangeCameraHDType()
	{
	    if (m_bShowLocalVideo)
	    {
		    int Type = 0;
			if (m_cameraHDType==0)
			{
				m_cameraHDType = 1;
				Type = 1;
			}
			else if (m_cameraHDType==1)
			{
				m_cameraHDType = 2;
				Type = 2;
			}
			else if (m_cameraHDType==2)
			{
				m_cameraHDType = 0;
				Type = 0;
			}
			setpre("cameraHDType", Type);
			
			showLocalVideoView(false);
			showLocalVideoView(true);
	    }
	}
    
    /**
     * Toggles the flashlight and restarts capture; unlike the other camera settings the value is
     * not written to preferences.
     */
    void ChangeCameraLED()
	{
	    if (m_bShowLocalVideo)
	    {
		    if (m_cameraLED==0)
			{
				m_cameraLED = 1;
			}
			else
			{
				m_cameraLED = 0;
			}
			showLocalVideoView(false);
			showLocalVideoView(true);
	    }
	}
    
    /**
     * true moves the shared video frame from the right panel into the video-mode page and shrinks
     * its old parent to the size of the status view with weight 0; false moves it back and
     * restores the saved weight and MATCH_PARENT size. The move happens only when the frame is not
     * already where it belongs, but the sync message is sent on every call.
     */
    void SetVideoMode(boolean bVideoMode)
    {
    	if (bVideoMode)
    	{
	    	ViewGroup vmView = (ViewGroup)m_videoModeView.findViewById(R.id.videomodeview);
	    	if (m_wrapVideoView.getParent() != vmView)
	    	{
	    		View statusView = m_RightView.findViewById(R.id.rightstatusview);
	    		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)m_rightVideoParentBox.getLayoutParams();
	    		
	    		// The frame must leave its old parent before addView, since a view with a parent
	    		// cannot be added elsewhere.
	    		m_rightVideoParentBox.removeView(m_wrapVideoView);
	    		
	    		vmView.removeAllViews();
	    		vmView.addView(m_wrapVideoView);
	    		
	    		layout.weight = 0;
	    		layout.width = statusView.getWidth();
	    		layout.height = statusView.getHeight();
	    		
	    		m_rightVideoParentBox.setLayoutParams(layout);
	    		
	    		// Reapplies the stored remote-video state to the moved frame so the right surface
	    		// is in front.
	    		showVideoView(m_bShowRemoteVideo);
	    	}
	    	VideoMgr.getInstance().SyncVideoModeSend();
    	}
    	else
    	{
    		ViewGroup vmView = (ViewGroup)m_videoModeView.findViewById(R.id.videomodeview);
        	if (m_wrapVideoView.getParent() == vmView)
        	{
        		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)m_rightVideoParentBox.getLayoutParams();
        		
        		vmView.removeAllViews();
        		// The frame has just lost its parent through vmView.removeAllViews, so this
        		// removeView finds nothing and addView puts it back as the last child of the right
        		// panel.
        		m_rightVideoParentBox.removeView(m_wrapVideoView);
        		m_rightVideoParentBox.addView(m_wrapVideoView);
        		
        		layout.weight = m_rightVideoParentBoxWeight;
        		layout.width = LinearLayout.LayoutParams.MATCH_PARENT;
        		layout.height = LinearLayout.LayoutParams.MATCH_PARENT;
        		
        		m_rightVideoParentBox.setLayoutParams(layout);
        		
        		showVideoView(m_bShowRemoteVideo);
        	}
        	VideoMgr.getInstance().Sync2VideoSend();
    	}
    }
    
    /**
     * Order matters: window features precede setContentView, m_DocView exists before DocTabMgr is
     * built, camera preferences load before any capture starts, and the document page is shown
     * before login starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	VPLog.LogI("Start");
        super.onCreate(savedInstanceState);
        
        CrashHandler.getInstance().init(this);
        
        // Registers this activity with the application object, which also starts the app-wide
        // timer; showLocalVideoView later compares m_pActiveActivity against this activity.
        iMeetingApp.getInstance().m_pAndroidiMeetingActivity = this;
        iMeetingApp.getInstance().SetUIThreadAndStartTimer();
        
        iMeetingApp.getInstance().SetApplication(this);
        
        // Initialize static reference to main activity      
        mContext = this;

        m_ActPelbezo = this;
        
        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        // A screen-dim wake lock keeps the screen on while the class runs; it is released in
        // onPause and onDestroy.
        m_wklk = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");
        // Not counted, so the acquires here and in onResume are both undone by onPause's release.
        m_wklk.setReferenceCounted(false);
        m_wklk.acquire();
  
        // Full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size in pixels is published to DocUtil for document layout.
        DocUtil.m_iWidth = dm.widthPixels;
        DocUtil.m_iHeight = dm.heightPixels;
        
        m_MainView = View.inflate(mContext, R.layout.main, null);
        setContentView(m_MainView);
        
        mMainFrameLayout = (FrameLayout)findViewById(R.id.main_frame_layout);
        
        m_ViewBox = (LinearLayout)findViewById(R.id.box_doc_tabview);
        // 白板
        m_DocView = View.inflate(this, R.layout.dv_doctabview, null);
        m_DocView.setBackgroundColor(Color.argb(255, 246, 246, 246));
        m_ViewBox.removeAllViews();
        m_ViewBox.addView(m_DocView);
        
        // The single drawing view for every document; tabs only choose which document it shows.
        m_SynView = (SynDsView)m_DocView.findViewById(R.id.ViewSynDsView2);
        
        m_SynView.setDxfView();

        m_horview = (ScrollbarView)m_DocView.findViewById(R.id.hor_scrallbar);
        m_horview.initview(true);
        m_horview.setActivity(m_SynView);
        m_virview = (ScrollbarView)m_DocView.findViewById(R.id.vir_scrallbar);
        m_virview.initview(false);
        m_virview.setActivity(m_SynView);
        
        m_DocTabMgr = new DocTabMgr(this);
        VPLog.LogI("OnCreate() - Create Doc Tab View, id = " + R.id.dv_doctabview_tabhost);
        
        DocManger.getInstance().SetAct(this);
        
        // Shared text-edit view inflated once and kept in DocUtil for the drawing view.
        DocUtil.clrWindow_view = getLayoutInflater().inflate(R.layout.dv_synview_edittextobj, null,false);
        
        mg=new GestureDetector(new GestureDetector.SimpleOnGestureListener()
		{
			public boolean onDoubleTap(MotionEvent e)
			{
				m_SynView.onDoubleTouch();
				return true;
			}
		});
        
        // right
        m_RightView = View.inflate(mContext, R.layout.rightview, null);
        ImageButton btn = (ImageButton)m_RightView.findViewById(R.id.btn_handup);
    	// The hand-up button starts hidden; OnSetWindowStatus("AHU") or OnRoleChange shows it when
    	// hand raising is allowed.
    	btn.setVisibility(View.INVISIBLE);
    	
    	// right_test
        m_RightViewTest = View.inflate(mContext, R.layout.rightviewtest, null);
       
    	// vote
        m_VoteView = View.inflate(this, R.layout.classvoteview, null);

        LinearLayout middleLayout = (LinearLayout)m_MainView.findViewById(R.id.right);
        middleLayout.removeAllViews();
        middleLayout.addView(m_RightView);


        // Camera settings come from preferences before the video surfaces exist; the flashlight
        // setting is not loaded and stays 0.
        m_cameraRotate = GetCameraRotate();
        m_cameraType = GetCameraType();
        m_cameraHDType = GetCameraHDType();
        
        //VideoModeView
        m_videoModeView = View.inflate(this, R.layout.videomodeview, null);
        m_wrapVideoView = (FrameLayout)m_RightView.findViewById(R.id.wrap_videoview);
        // The frame's original parent and weight are saved so SetVideoMode(false) can restore them
        // after video mode.
        m_rightVideoParentBox = (ViewGroup)m_wrapVideoView.getParent();
        m_rightVideoParentBoxWeight = ((LinearLayout.LayoutParams)m_rightVideoParentBox.getLayoutParams()).weight;
        
        m_bigVideoSurface = (LinearLayout) m_RightView.findViewById(R.id.videoview);
        m_smallVideoSurface = (LinearLayout) m_RightView.findViewById(R.id.localVideoview);

    	m_smallVideoLayoutParams = (FrameLayout.LayoutParams) m_smallVideoSurface.getLayoutParams();   
        m_smallVideoSurface.setVisibility(View.INVISIBLE);
        
        // Renderer and capture views are created once and reused by every show and hide call.
        m_surfaceView = (SurfaceView) MeetingMgr.getInstance().CreateRendererView(this);
        m_captureView = (SurfaceView) MeetingMgr.getInstance().CreateCaptureView(this);
        MeetingMgr.getInstance().SetContext(this, m_surfaceView, m_captureView);
        
        Button askquestionbtn = (Button)m_RightView.findViewById(R.id.btn_askques_view_btn);
		Button chatbtn = (Button)m_RightView.findViewById(R.id.btn_chat_view_btn);
		
		//初始化按钮背景颜色
		chatbtn.setBackgroundColor(Color.argb(255, 26, 131, 189));
		askquestionbtn.setBackgroundColor(Color.argb(255, 111, 198, 229));
        //Button click listener
        SetClickListen(R.id.documentshare, R.drawable.title_select_background, m_MainView);
        SetClickListen(R.id.classvote, R.drawable.title_select_background, m_MainView);
        SetClickListen(R.id.videomode, R.drawable.title_select_background, m_MainView);
        SetClickListen(R.id.btnfoldrightview, R.drawable.middle_hideright, m_MainView);    
        
        SetImageBtnClickListen(R.id.btn_handup, 0, m_RightView);
        SetImageBtnClickListen(R.id.btn_mic, 0, m_RightView);
        SetImageBtnClickListen(R.id.btn_video, 0, m_RightView);
        SetClickListen(R.id.btn_askques_view_btn, 0, m_RightView);
        SetClickListen(R.id.btn_chat_view_btn,0,m_RightView);
        SetClickListen(R.id.btn_tabchat,R.drawable.rightview_tab,m_RightView);
        SetClickListen(R.id.btn_tabuserlist,R.drawable.rightview_tab,m_RightView);       
        
        // tab file
        SetClickListen(R.id.docviewpan,0,m_DocView);
        SetClickListen(R.id.docviewclean,0,m_DocView);
        SetClickListen(R.id.docviewoperate_to_tab,0,m_DocView);
        SetClickListen(R.id.doc_btn_docupload,0,m_DocView);
        SetClickListen(R.id.docview_btn_to_before,0,m_DocView);
        SetClickListen(R.id.docview_btn_to_next,0,m_DocView);
        SetClickListen(R.id.askquestion_btn_answer_over,0,m_DocView);
        SetClickListen(R.id.fast_test_btn, 0, m_DocView);
        
        // right layout
        ChatMgr.getInstance().Setcontent(m_RightView, mContext);
        ClassTestMgr.GetInstance().Setcontent(m_RightViewTest,mContext);
        ClassVoteMgr.GetInstance().Setcontent(m_VoteView,mContext);
        AskQuestionMgr.getInstance().Setcontent(m_RightView,mContext);
        
  	  	// From here SyncMgr calls OnSetWindowStatus and OnBroadMessage on this activity.
  	  	SyncMgr.getInstance().RegisterWindowSync(this);
  	  	SyncMgr.getInstance().RegisterMsgStation(this);
        AudioMgr.getInstance();
        VideoMgr.getInstance();
        
        // Shows the document page first, which also sends the leave-video-mode sync.
        ClickDocumentShareBtn();
        
        // LoginAsync returns whether login started; the outcome arrives on m_LoginResultHandler,
        // and the progress dialog appears only when it started.
        boolean bOK = Login();
        if(bOK)
        {
    		JoinMeetingStarted();
        }
        	
        UpdateUserNum();
        
        // One-to-one mode uses a shorter title bar, an icon instead of the project title, a
        // chat/user-list panel instead of hand-up controls, and no user count or chat switch.
        if(GlobalSetting.getInstance().IsOneToOneMode())
        {
        	LinearLayout titleLayout = (LinearLayout)m_MainView.findViewById(R.id.topLayout);
            int iHeight = getResources().getDimensionPixelSize(R.dimen.TitleHeight1);
            titleLayout.getLayoutParams().height = iHeight;
            
        	FrameLayout titleFrameLayout = (FrameLayout)m_MainView.findViewById(R.id.titleforproject);
            ImageView iconImgView = (ImageView)m_MainView.findViewById(R.id.titleiconforproject);
            
            titleFrameLayout.setVisibility(View.GONE);
            iconImgView.setVisibility(View.VISIBLE);
        	
        	LinearLayout rightHandView = (LinearLayout)m_RightView.findViewById(R.id.rightviewforremote);
    		LinearLayout rightChatUserView = (LinearLayout)m_RightView.findViewById(R.id.rightviewforoto);
    		
    		rightHandView.setVisibility(View.GONE);
    		rightChatUserView.setVisibility(View.VISIBLE);
    		
    		TextView UserCountTxtView= (TextView)m_RightView.findViewById(R.id.studentnumberview);
    		UserCountTxtView.setVisibility(View.GONE);
    		LinearLayout chatSwitchLayout = (LinearLayout)m_RightView.findViewById(R.id.chatswitchlayout);
    		chatSwitchLayout.setVisibility(View.GONE);
        }
        else
        {
        	// The fast-test panel is built only outside one-to-one mode; OnFastTest returns early
        	// in that mode.
        	m_FastTestView = View.inflate(this, R.layout.fast_test, null);
            LinearLayout FastTestLayout = (LinearLayout)m_MainView.findViewById(R.id.fast_test);
            FastTestLayout.addView(m_FastTestView);
            FastTestMgr.GetInstance().Setcontent(m_FastTestView,mContext);   
        }
        
        ShowNotifyBar("无限宝正在运行");
        VPLog.LogI("Done");
    }
    
    /**
     * Posts the ongoing, non-clearable notification with ID 1 that every exit path cancels;
     * tapping it reopens this activity. It is posted twice under the same ID, first with an empty
     * ticker and then with the given text, the second replacing the first.
     */
    private void ShowNotifyBar(String stringNotifyText)
    {
    	String ns = Context.NOTIFICATION_SERVICE;
    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
    
    	int icon = R.drawable.icon;        // icon from resources
    	CharSequence tickerText = stringNotifyText;  // ticker-text
    	long when = System.currentTimeMillis();         // notification time
    	Notification notification = new Notification(icon, tickerText, when);
    	notification.defaults |= Notification.DEFAULT_SOUND;
    	notification.defaults |= Notification.DEFAULT_VIBRATE;
    	notification.flags = Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
    	Context context = getApplicationContext();      // application Context
    	CharSequence contentText = "点击返回无限宝课堂";  // message for notification
    	CharSequence contentTitle = MeetingMgr.getInstance().m_MyMeetingSubject; // expanded message title
    	Intent notificationIntent = new Intent(this, AndroidiMeeting.class); // intent

    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
    	notification.tickerText = "";
    	notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
    	mNotificationManager.notify(1, notification);
    	
    	notification.tickerText = tickerText;
    	notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
    	mNotificationManager.notify(1, notification);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        super.onCreateOptionsMenu(menu);
        
        return true;
    }
    
    /**
     * The menu is rebuilt on each opening with three items: 101 shows connection and user details,
     * 104 mails the log, 110 opens the camera settings dialog.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	 menu.clear();
    	 super.onPrepareOptionsMenu(menu);
    	 
    	 menu.add(0, 101, 1, "查看信息");
    	 menu.add(0, 104, 2, "发送日志邮件");        
         menu.add(0, 110, 3, "摄像头设置");
         
         return true;
    }
    
    /**
     * Item 101 shows its dialog and returns true; every other handled ID breaks out and the result
     * comes from the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	switch (item.getItemId()) 
    	{
    		case 101:
    		{
    			IRoom.ServerConnInfo info = new IRoom.ServerConnInfo();
    			MeetingMgr.getInstance().m_Room.GetServerConnInfo(info);
    			String strServerInfo = new String();
    			strServerInfo = TfxStr.TfxGetParm(info.m_strServerAddr, ".", 3) + "." + TfxStr.TfxGetParm(info.m_strServerAddr, ".", 4);
    			String strVersionInfoText = String.format("当前用户：%s（%s，用户ID %d_%d）\r\n当前同步控制：（%d）\r\n当前课堂：%s（%d）\r\n当前服务器：%s\r\n%s\r\n", 
    					MeetingMgr.MyNickName(),
    					MeetingMgr.MyRoleName(), 
    					MeetingMgr.MyWebUserID(), 
    					MeetingMgr.MyUserID(), 
    					MeetingMgr.getInstance().m_SyncUserID, 
    					MeetingMgr.MeetingName(), 
    					MeetingMgr.MeetingID(), 
    					strServerInfo,
    					VPUtils.GetAppVersionString(this));
    			new AlertDialog.Builder(this)
					.setTitle("查看信息")
					.setMessage(strVersionInfoText)
					.setPositiveButton("确定", null)
					.show();
    			return true;
    		}
    		case 102:
    		{
    			int nDeleteCount = iMeetingApp.getInstance().CleanTmpFile();
    			String strText = String.format("已删除了%d个临时文件", nDeleteCount);
    			Toast.makeText(mContext, strText, Toast.LENGTH_SHORT).show();
    		}
    		break;
    		case 103:
    		{
    			// generate a null pointer exception
    			String str = null;
    	        str.getBytes();
    		}
    		break;
    		case 104:
    		{
    			Throwable ex = null;
            	CrashHandler.getInstance().SendLogMailWithCrashInfo(ex);
    		}
    		break;
    		case 105:
			{
				ChangeCameraRotate();
			}
			break;
    		case 106:
			{
				ChangeCameraType();
			}
			break;
    		case 107:
			{
				ChangeCameraLED();
			}
			break;
    		case 108:
			{
				ChangeCameraHDType();
			}
			break;
    		case 110:
			{
				CameraSetting();
			}
			break;
    	}
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * The dialog shows itself in its constructor, so no reference needs to be kept.
     */
    private void CameraSetting()
    {
    	new VideoSettingDialog(this);
    }
    
    /**
     * Without a sync controller only a toast appears. If someone else controls sync, an
     * AllowVideoPDU for that user is sent and remote video replaces local; if this user is the
     * controller, local video is shown instead.
     */
    private void ShowSyncVideo()
	{
    	if (MeetingMgr.getInstance().m_SyncUserID==0)
    	{
    		Toast.makeText(getApplicationContext(), "无同步控制者！", Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
    		AllowVideoPDU AVP = new AllowVideoPDU();
	    	AVP.dwSourceId = MeetingMgr.MyUserID();
	    	AVP.dwUserID = MeetingMgr.getInstance().m_SyncUserID;

	    	if (AVP.dwSourceId!=AVP.dwUserID)
	    	{
		    	MeetingMgr.getInstance().m_Room.SendPDU2(AVP);
		    	showVideoView(true);
		    	showLocalVideoView(false);
	    	}
	    	else
	    	{
	    		showVideoView(false);
	    		showLocalVideoView(true);
	    	}
    	}
	}
    /**
     * arg1 carries the result code: 4 and 3 report log-mail success and failure, 2 a lost
     * connection with re-login under way, 1 a completed join, 0 a login failure. For 0, arg2 0
     * stores the error text and finishes the activity, while arg2 1 shows a modal exit dialog.
     */
    public Handler m_LoginResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) 
        {	
        	if(msg.arg1 == 4)
	 		{
	 			Toast.makeText(getApplicationContext(), "发送邮件成功", Toast.LENGTH_SHORT).show();
	 		}
	 		if(msg.arg1 == 3)
	 		{
	 			Toast.makeText(getApplicationContext(), "发送邮件失败", Toast.LENGTH_SHORT).show();
	 		}
        	if(msg.arg1 == 2)
			{
				UpdateUserNum();
				Toast.makeText(getApplicationContext(), "网络断开，发起重新登录...", Toast.LENGTH_SHORT).show();
			}
			if(msg.arg1 == 1)
			{
				Toast.makeText(getApplicationContext(), "成功加入课堂", Toast.LENGTH_SHORT).show();
			}
		    else if (msg.arg1 == 0)
		    {
		    	if(msg.arg2==0)
			    {
					// The error code from the server reply is turned into text by VP_ErrorDesc and
					// shown with the numeric code in parentheses.
					int Err = MeetingMgr.getInstance().m_RetInfoData.response;
					MeetingMgr.getInstance().m_LoginResultString = "登录失败 " + VP_ErrorDesc.getInstance().GetDesc(Err) + "(" + Err + ")";
					finish();
			    }
		    	if(msg.arg2==1)
			    {
					int Err = MeetingMgr.getInstance().m_RetInfoData.response;
					String strLoginResultString = "重新登录失败，错误信息： " + VP_ErrorDesc.getInstance().GetDesc(Err) + "(" + Err + ")，现在退出！";
					
					new AlertDialog.Builder(iMeetingApp.getInstance().m_pAndroidiMeetingActivity)
					.setTitle("退出")
					.setMessage(strLoginResultString)
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// 取消所有通知
							String ns = Context.NOTIFICATION_SERVICE;
					    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
					    	mNotificationManager.cancel(1);
					    	
							iMeetingApp.getInstance().ForceExit();
						}
					}) 
					.show();
					// Runs a nested loop of the main looper so this call does not return while the
					// dialog is up; it ends only when a RuntimeException escapes a message handled
					// inside it.
					try 
		    		{
		    			Looper.getMainLooper();
		    			Looper.loop();
		    		} 
		    		catch (RuntimeException e) 
		    		{
		    		}
			    }
		    }
        }
    };
    
    public boolean Login()
	{
    	boolean bRet = MeetingMgr.getInstance().LoginAsync(m_LoginResultHandler);
    	return bRet;
	}

    /**
     * Posts message 2 to hMainMessageHandle, whose handleMessage has an empty body.
     */
    public void OnInvalidateView() 
    {	
		VPLog.LogV("OnInvalidateView() ");
		
		Message msg = new Message();
		msg.what = 2;
		hMainMessageHandle.sendMessage(msg);
    }

    /** tab changed listener */
    @Override
    public void onTabChanged(String tagString) 
    {
    	// A null tag means no tab is current, so no document stays active.
    	if( tagString == null )
    	{
    		DocManger.getInstance().SetActiveViewByDocID(null);
    	}
    	else
    	{
        	INetObjClient pNetObjClient = DocManger.getInstance().getNetObjClient();
        	if (pNetObjClient != null)          
        	{
        		// An ID that no longer resolves to a document leaves everything unchanged.
        		RemoteDocument pDoc = (RemoteDocument)pNetObjClient.getNetObj(tagString);
        		if (pDoc != null)
        		{
        			// With sync privilege, the switch is broadcast as the document page plus this
        			// document's ID, and the current page is viewed again before the local view
        			// switches.
        			if (PrivilegeMgr.getInstance().HasPrivilegeToSync())
            		{
            			SyncMgr.getInstance().SetWindowStatus("D-FBAR", AndroidiMeeting.ID_TAB_REMOTEDOC);	
	        			SyncMgr.getInstance().SetWindowStatusEx("D-DOC", 0, tagString);
	        			
	        			int iCurPageNum = pDoc.GetCurPageNow();
	        			pDoc.ViewPage(iCurPageNum,true, false);
            		}
            		
            		DocManger.getInstance().SetActiveViewByDocID(tagString);
            		CheckDocPageNavigate();
        		}
        	}
    	}
    }
    @Override
	public void colorChanged(int color) 
    {
    	m_SynView.setColor(color);
	}
    
    /**
     * Every touch that reaches the activity is reported as handled.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event)
    {
		return true;
	}
    
    /**
     * i selects the action: 0 dispatches on DocUtil.ReturnValue_List (1 reopens the font window at
     * the main frame's top-left, 2 clears the canvas, 3 opens the color picker), 1 updates the
     * paint and redraws, 2 only redraws.
     */
    public void getListResult(int i)
    {
    	if(i == 0)
    	{
    		if(DocUtil.ReturnValue_List == 1)
    		{
    			// An open font window is dismissed before a new one replaces it, so only one stays
    			// on screen.
    			if (fontWnd != null)
    				fontWnd.dismiss();
    			
    			initfontWnd();
    			fontWnd.showAtLocation(mMainFrameLayout, Gravity.NO_GRAVITY, 0, 0);
    		}
    		if(DocUtil.ReturnValue_List == 2)
    		{
    			m_SynView.clearCanvas();
    		}
    		if(DocUtil.ReturnValue_List == 3)
    		{
    			initcolorWnd();
    		}
    	}
    	else if(i == 1)
    	{
    		m_SynView.ChangePaint(false);
			m_SynView.postInvalidate();         	
    	}
    	else if(i==2)
    	{
    		m_SynView.postInvalidate(); 
    	}
    }
    
    private ColorPickerDialogpen dialog;
    /**
     * The picked color goes into the shared DocUtil.PaintColor and the drawing view's paint is
     * refreshed from it.
     */
    private void initcolorWnd()
	//Body 作成先を指定し、色選択ボックスを表示します。
	{
		String titile = "颜色板";
	    dialog = new ColorPickerDialogpen(mContext, DocUtil.PaintColor, titile, 
	    		new ColorPickerDialogpen.OnColorChangedListener()
	    		{
	    			public void colorChanged(final int color)
	    			{
	    				DocUtil.PaintColor = color;
	    				m_SynView.ChangePaint(false);
	    			} 
	    		});
	   dialog.show();

	}
    
    private fontwnd fontWnd;
    /**
     * The font window is sized to the drawing view's current size.
     */
    protected void initfontWnd()
	{
    	fontWnd = new fontwnd(mContext,getLayoutInflater().inflate(R.layout.dv_penobj_font_fontwnd, null,false)
    			,m_SynView.getWidth(),m_SynView.getHeight(),m_SynView);
	}

    /**
     * Hiding happens only while ClassTestMgr reports page status 0; otherwise the panel and button
     * icon stay as they are. Either way the drawing menu and any question panel are relaid, since
     * the document area's width may have changed.
     */
    public void showRightView (boolean bShow)
    {
    	LinearLayout myrilayout = (LinearLayout)findViewById(R.id.right);
    	Button btn = (Button)m_MainView.findViewById(R.id.btnfoldrightview);

    	int pagestatus = ClassTestMgr.GetInstance().GetPageStatus();
    	if( bShow )
		{
    		myrilayout.setVisibility(View.VISIBLE);	
    		btn.setBackgroundResource(R.drawable.middle_hideright);
		}
		else
		{
			if( pagestatus == 0 )
			{
				myrilayout.setVisibility(View.GONE);
				btn.setBackgroundResource(R.drawable.middle_showright);
			}
		}
    	
    	if (m_SynView != null)
    		m_SynView.initmenuset();
    	
    	if (m_iAskQuestionID > 0)
    	{
    		SetAskQuestionLayoutMargins();
    	}
    }
    
    private final void ClickFoldBtn()
    {
    	LinearLayout myrilayout = (LinearLayout)findViewById(R.id.right);
		// Visibility 0 is View.VISIBLE, so a visible panel gets hidden and any other state shows
		// it.
		if(myrilayout.getVisibility() == 0)
			showRightView(false);
		else
			showRightView(true);
    }
    /**
     * Highlights the document button, swaps the document view into the content box, replays the
     * current tab, leaves video mode and, with sync privilege, broadcasts the document page.
     */
    public final void ClickDocumentShareBtn()
    {
    	m_nCurrTab = ID_TAB_REMOTEDOC;
    	Button dcbtn = (Button)findViewById(R.id.documentshare);
    	Button cvbtn = (Button)findViewById(R.id.classvote);
    	Button vmbtn = (Button)findViewById(R.id.videomode);
    	dcbtn.setBackgroundColor(Color.argb(255, 26, 131, 189));
		cvbtn.setBackgroundColor(Color.argb(0, 255, 255, 255));
		vmbtn.setBackgroundColor(Color.argb(0, 255, 255, 255));
		m_ViewBox.removeAllViews();
		m_ViewBox.postInvalidate();
		m_ViewBox.addView(m_DocView);
		
		m_DocTabMgr.RefreshView();
		SetVideoMode(false);
		if (PrivilegeMgr.getInstance().HasPrivilegeToSync())
		{
			SyncMgr.getInstance().SetWindowStatus("D-FBAR", AndroidiMeeting.ID_TAB_REMOTEDOC);	
		}
    }
    /**
     * Shows the vote page, lets ClassVoteMgr match it to whether voting is allowed, leaves video
     * mode and broadcasts the vote page with sync privilege.
     */
    private final void ClickClassVoteBtn()
    {
    	m_nCurrTab = ID_TAB_VOTE;
    	Button dcbtn = (Button)findViewById(R.id.documentshare);
    	Button cvbtn = (Button)findViewById(R.id.classvote);
    	Button vmbtn = (Button)findViewById(R.id.videomode);
    	
    	dcbtn.setBackgroundColor(Color.argb(0, 255, 255, 255));
		cvbtn.setBackgroundColor(Color.argb(255, 26, 131, 189));
		vmbtn.setBackgroundColor(Color.argb(0, 255, 255, 255));
		
		m_ViewBox.removeAllViews();
		m_ViewBox.postInvalidate();
		m_ViewBox.addView(m_VoteView);
		
		ClassVoteMgr.GetInstance().DealVoteViewChange(ClassVoteMgr.GetInstance().CanVote()); 
		
		SetVideoMode(false);
		if (PrivilegeMgr.getInstance().HasPrivilegeToSync())
		{
			SyncMgr.getInstance().SetWindowStatus("D-FBAR", AndroidiMeeting.ID_TAB_VOTE);	
		}
    }
    /**
     * Acts only when the video-mode page is not already in the content box; SetVideoMode(true)
     * moves the video frame and sends the video-mode sync itself.
     */
    private final void ClickVideoModeBtn()
    {
    	m_nCurrTab = ID_TAB_VIDEOMODE;
    	
    	if (m_videoModeView.getParent() != m_ViewBox)
    	{
    		Button dcbtn = (Button)findViewById(R.id.documentshare);
        	Button cvbtn = (Button)findViewById(R.id.classvote);
        	Button vmbtn = (Button)findViewById(R.id.videomode);
        	
        	dcbtn.setBackgroundColor(Color.argb(0, 255, 255, 255));
    		cvbtn.setBackgroundColor(Color.argb(0, 255, 255, 255));
    		vmbtn.setBackgroundColor(Color.argb(255, 26, 131, 189));
    		
    		m_ViewBox.removeAllViews();
    		m_ViewBox.postInvalidate();
    		m_ViewBox.addView(m_videoModeView);
    		
    		SetVideoMode(true);
    	}
    }
    /**
     * Not logged in gives a toast; with the mic already open (bit 1) or a hand already raised (bit
     * 32) nothing happens; otherwise status 32 is set and the raised-hand icon shown.
     */
    private final void ClickHandUpBtn()
    {
        if(!MeetingMgr.getInstance().IsMeetingLogined())
        {
            Toast.makeText(mContext, "当前未在登录状态，不允许申请", Toast.LENGTH_SHORT).show();
            return;
        }
        else if(UserStatusMgr.getInstance().HasUserStatus(MeetingMgr.MyUserID(), 1) ||
        		UserStatusMgr.getInstance().HasUserStatus(MeetingMgr.MyUserID(), 32))
        	return;
        else
        {
        	UserStatusMgr.getInstance().EnableMyStatus(32);
        	SetHandupButtonStat(true);
        }
    }
   
    /**
     * Resets the text-answering question ID to 0 before switching the right panel to questions,
     * and clears the question unread dot.
     */
    private final void ClickAskQuestionView()
    {
    	AskQuestionMgr.getInstance().SetTextAnsingQsID(0);
    	
	    LinearLayout chatview = (LinearLayout)m_RightView.findViewById(R.id.showchatview);
	    RelativeLayout askquestionview = (RelativeLayout)m_RightView.findViewById(R.id.showaskquestion);
	    Button askquestionbtn = (Button)m_RightView.findViewById(R.id.btn_askques_view_btn);
	    Button chatbtn = (Button)m_RightView.findViewById(R.id.btn_chat_view_btn);
	    ImageView askMsgTip = (ImageView)m_RightView.findViewById(R.id.ask_title_point);
	    
	    chatview.setVisibility(View.INVISIBLE);
	    askquestionview.setVisibility(View.VISIBLE);
	    
	    askquestionbtn.setBackgroundColor(Color.argb(255, 26, 131, 189));
	    chatbtn.setBackgroundColor(Color.argb(255, 111, 198, 229));  
	    
	    if (m_bInChatMode)
	    {
	    	m_bInChatMode = false;
	    	ChatMgr.getInstance().ChangeEmotionView(m_bInChatMode);
	    }
	    askMsgTip.setVisibility(View.INVISIBLE);
    }
     
    /**
     * Counterpart of ClickAskQuestionView: resets the answering question, shows chat, swaps the
     * button colors and clears the chat unread dot.
     */
    private final void ClickChatView()
    {
    	AskQuestionMgr.getInstance().SetTextAnsingQsID(0);
    	
	    LinearLayout chatview = (LinearLayout)m_RightView.findViewById(R.id.showchatview);
	    RelativeLayout askquestionview = (RelativeLayout)m_RightView.findViewById(R.id.showaskquestion);
	    Button askquestionbtn = (Button)m_RightView.findViewById(R.id.btn_askques_view_btn);
	    Button chatbtn = (Button)m_RightView.findViewById(R.id.btn_chat_view_btn);
	    
	    chatview.setVisibility(View.VISIBLE);
	    askquestionview.setVisibility(View.INVISIBLE);
	    chatbtn.setBackgroundColor(Color.argb(255, 26, 131, 189));
	    askquestionbtn.setBackgroundColor(Color.argb(255, 111, 198, 229));
	    
	    if (!m_bInChatMode)
	    {
	    	m_bInChatMode = true;
	    	ChatMgr.getInstance().ChangeEmotionView(m_bInChatMode);  	
	    }
	    
	    ImageView chatMsgTip = (ImageView)m_RightView.findViewById(R.id.chat_title_point);
	    chatMsgTip.setVisibility(View.INVISIBLE);
	    
    }
    
    /**
     * Padding is set again after each background change, because setting a background drawable
     * that has padding replaces the view's padding.
     */
    private final void ClickChatTab()
    {
    	Button chatBtn = (Button)m_RightView.findViewById(R.id.btn_tabchat);
    	Button userlistBtn = (Button)m_RightView.findViewById(R.id.btn_tabuserlist);
    	chatBtn.setBackgroundResource(R.drawable.rightview_tab_hover);
    	chatBtn.setPadding(10, 0, 10, 10);
    	userlistBtn.setBackgroundResource(R.drawable.rightview_tab);
    	userlistBtn.setPadding(10, 0, 10, 10);
    	
    	LinearLayout chatView = (LinearLayout)m_RightView.findViewById(R.id.rightviewforchatask);
    	ScrollView userListView = (ScrollView)m_RightView.findViewById(R.id.scrollViewforuserlist);
    	chatView.setVisibility(View.VISIBLE);
    	userListView.setVisibility(View.GONE);
    	
    	ImageView chatMsgTip_121 = (ImageView)m_RightView.findViewById(R.id.chat_title_point_121);
    	chatMsgTip_121.setVisibility(View.INVISIBLE);
    }
    
    private final void ClickUserList()
    {
    	Button chatBtn = (Button)m_RightView.findViewById(R.id.btn_tabchat);
    	Button userlistBtn = (Button)m_RightView.findViewById(R.id.btn_tabuserlist);
    	chatBtn.setBackgroundResource(R.drawable.rightview_tab);
    	chatBtn.setPadding(10, 0, 10, 10);
    	userlistBtn.setBackgroundResource(R.drawable.rightview_tab_hover);
    	userlistBtn.setPadding(10, 0, 10, 10);
    	
    	LinearLayout chatView = (LinearLayout)m_RightView.findViewById(R.id.rightviewforchatask);
    	ScrollView userListView = (ScrollView)m_RightView.findViewById(R.id.scrollViewforuserlist);
    	chatView.setVisibility(View.GONE);
    	userListView.setVisibility(View.VISIBLE);
    	
    }
    private final void OnDocOpenPicture()
    {
    	
    }
    private final void OnDocTakePhote()
    {
    	
    }
    
    /**
     * Adds a whiteboard document only when CanAddDoc allows it.
     */
    private final void OnDocOpenFile()
    {
    	if (DocManger.getInstance().CanAddDoc())
    	{
    		DocManger.getInstance().AddWhiteBoard();
    	}
    }
    /**
     * Work mode 2 is the pen; setWorkMode returns whether it is now on, which picks the pen icon.
     * The eraser icon is reset because the two modes exclude each other.
     */
    private final void OnDocOptPan()
	{
	    if (DocManger.getInstance().CanNoteDoc())
	    {
	    	boolean bChecked = m_SynView.setWorkMode(2);
	    	Button btnPen = (Button)m_DocView.findViewById(R.id.docviewpan);
		    if( bChecked )
		    {
		    	btnPen.setBackgroundResource(R.drawable.docview_pan_sel);
		    }
		    else
		    {
		    	btnPen.setBackgroundResource(R.drawable.docview_pan_normal);
		    }
		    Button btnEraser = (Button)m_DocView.findViewById(R.id.docviewclean);
		    btnEraser.setBackgroundResource(R.drawable.docview_clean_normal);
	    }
	}
    /**
     * Work mode 3 is the eraser, handled like the pen with the icons the other way round.
     */
    private final void OnDocOptClean()
    {
    	if (DocManger.getInstance().CanNoteDoc())
	    {
    		boolean bChecked = m_SynView.setWorkMode(3);
    		Button btnEraser = (Button)m_DocView.findViewById(R.id.docviewclean);
		    if( bChecked )
		    {
		    	btnEraser.setBackgroundResource(R.drawable.docview_clean_sel);
		    }
		    else
		    {
		    	btnEraser.setBackgroundResource(R.drawable.docview_clean_normal);
		    }
		    Button btnPen = (Button)m_DocView.findViewById(R.id.docviewpan);
		    btnPen.setBackgroundResource(R.drawable.docview_pan_normal);
	    }	    
    }

	private final void OnDocOptToDocView()
	{
		if (DocManger.getInstance().CanAddDoc())
		{
			DocManger.getInstance().AddWhiteBoard();
		}
	}
	
	/**
	 * Turns the page first, then reads CanPagePrevious, CanPageNext and the page number back from
	 * the view, so the buttons reflect the page actually reached.
	 */
	public final void OnDocViewToBefore()
	{
		m_SynView.PagePrevious();
		
		Button btnBefore = (Button)m_DocView.findViewById(R.id.docview_btn_to_before);
		if (m_SynView.CanPagePrevious())
		{
			btnBefore.setVisibility(View.VISIBLE);
			btnBefore.setEnabled(true);
			btnBefore.setBackgroundResource(R.drawable.docview_to_before);
		} 
		else 
		{
			btnBefore.setVisibility(View.INVISIBLE);
			btnBefore.setEnabled(false);
		}
		
		Button btnNext = (Button)m_DocView.findViewById(R.id.docview_btn_to_next);
		if (m_SynView.CanPageNext())
		{
			btnNext.setVisibility(View.VISIBLE);
			btnNext.setEnabled(true);
			btnNext.setBackgroundResource(R.drawable.docview_to_next);
		}
		else
		{
			btnNext.setVisibility(View.INVISIBLE);
			btnNext.setEnabled(false);
		}
		TextView txtPageNumber = (TextView)m_DocView.findViewById(R.id.docview_txtview_txt);
		String strPageNumber = String.format("第%d页", m_SynView.GetCurPageNow());
		txtPageNumber.setText(strPageNumber);
	}
	
	public final void OnDocViewToNext()
	{
		m_SynView.PageNext();
		
		Button btnBefore = (Button)m_DocView.findViewById(R.id.docview_btn_to_before);
		if (m_SynView.CanPagePrevious())
		{
			btnBefore.setVisibility(View.VISIBLE);
			btnBefore.setEnabled(true);
			btnBefore.setBackgroundResource(R.drawable.docview_to_before);
		} 
		else 
		{
			btnBefore.setVisibility(View.INVISIBLE);
			btnBefore.setEnabled(false);
		}
		
		Button btnNext = (Button)m_DocView.findViewById(R.id.docview_btn_to_next);
		if (m_SynView.CanPageNext())
		{
			btnNext.setVisibility(View.VISIBLE);
			btnNext.setEnabled(true);
			btnNext.setBackgroundResource(R.drawable.docview_to_next);
		}
		else
		{
			btnNext.setVisibility(View.INVISIBLE);
			btnNext.setEnabled(false);
		}
		
		TextView txtPageNumber = (TextView)m_DocView.findViewById(R.id.docview_txtview_txt);
		String strPageNumber = String.format("第%d页", m_SynView.GetCurPageNow());
		txtPageNumber.setText(strPageNumber);
	}

	/**
	 * With bNeedSend, the end of the question is sent to the room first. Clearing m_iAskQuestionID
	 * stops later layout changes from repositioning the hidden panel.
	 */
	final void OnAskQuestionAnswered(boolean bNeedSend) {
		if (bNeedSend) {
			AskQuestionMgr.getInstance().SendQuesPdu((byte)10, m_iAskQuestionID, "", (byte)2);
		}
		
		m_iAskQuestionID = 0;
		RelativeLayout QsanswService = (RelativeLayout)m_DocView.findViewById(R.id.askquestion_layout);
		QsanswService.setVisibility(View.INVISIBLE);
	}
    
    /**
     * Every button registered here shares one click listener that dispatches on the clicked view's
     * ID; unlisted IDs only get backid as background. The touch listener swaps the upload button
     * image on press and release and returns false so the click still fires.
     */
    public void SetClickListen(int id,final int backid, View nView)
    {
    	final Button btn = (Button)nView.findViewById(id);
    	btn.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(final View v)
            {
    			switch(v.getId())
    			{
    			case R.id.fast_test_btn:
    				OnFastTest();
    				break;
    			case R.id.docviewclean:
    				OnDocOptClean();
    				break;
    			case R.id.docviewpan:
					OnDocOptPan();
					break;
				case R.id.docviewoperate_to_tab:
					OnDocOptToDocView();
					break;
				case R.id.docview_btn_to_before:
					OnDocViewToBefore();
					break;
				case R.id.docview_btn_to_next:
					OnDocViewToNext();
					break;
				case R.id.doc_btn_docupload:
					OnDocOpenFile();
					break;
				case R.id.askquestion_btn_answer_over:
					OnAskQuestionAnswered(true);
					break;
    			case R.id.documentshare:
    				ClickDocumentShareBtn();
    				break;
    			case R.id.classvote:
    				ClickClassVoteBtn();
    				break;
    			case R.id.btnfoldrightview:
    				ClickFoldBtn();
    				break;
    			case R.id.videomode:
    				ClickVideoModeBtn();
    				break;
    			case R.id.btn_chat_view_btn:
    				ClickChatView();
    				break;
    			case R.id.btn_askques_view_btn:
    				ClickAskQuestionView();
    				break;
    			case R.id.btn_tabchat:
    				ClickChatTab();
    				break;
    			case R.id.btn_tabuserlist:
    				ClickUserList();
    				break;
				default:
					btn.setBackgroundResource(backid);	 
					break;
    			}
            }
    	});
    	
    	btn.setOnTouchListener(new View.OnTouchListener()
    	{
            public boolean onTouch(final View v, MotionEvent event) 
            {
            	if(event.getAction() == MotionEvent.ACTION_DOWN)
            	{
            		switch(v.getId())
            		{
            		case R.id.doc_btn_docupload:
            			btn.setBackgroundResource(R.drawable.btn_file_sel);
            			break;
                	default:
                		break;
            		}
            	}
            	else if(event.getAction() == MotionEvent.ACTION_UP)
            	{
            		switch(v.getId())
            		{
                	case R.id.doc_btn_docupload:
            			btn.setBackgroundResource(R.drawable.btn_file_normal);
            			break;  
        			default:break;
            		}
            	}
            	return false;
            }
            
        });
    }
    
    /**
     * Needs role bit 4 outside one-to-one mode; the fast-test UI is switched on only when its
     * panel is not already visible.
     */
    protected void OnFastTest()
    {
    	if (GlobalSetting.getInstance().IsOneToOneMode())
    		return;
    	
    	boolean bFastTestPriv = UserMgr.getInstance().IsManager();
        short wRole = UserMgr.getInstance().GetUserRole(MeetingMgr.MyUserID());
        bFastTestPriv = ((wRole&4)==4);
        if (bFastTestPriv)
    	{
	    	LinearLayout FastTestLayout = (LinearLayout)m_MainView.findViewById(R.id.fast_test);
		    if(FastTestLayout.getVisibility()!=View.VISIBLE)
	    		FastTestMgr.GetInstance().SwitchUI(true);
    	}
    }
    
    /**
     * Image-button variant of SetClickListen, dispatching the mic, video and hand-up buttons;
     * other IDs only get backid as image.
     */
    public void SetImageBtnClickListen(int id,final int backid, View nView)
    {
    	final ImageButton imgbtn = (ImageButton)nView.findViewById(id);
    	imgbtn.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(final View v)
            {
    			switch(v.getId())
    			{
                case R.id.btn_mic:
                	ClickMicBtn();
	                break;
                case R.id.btn_video:
                	ClickVideoBtn();
	                break;
                case R.id.btn_handup:
                	ClickHandUpBtn();
	                break;
				default:
					imgbtn.setImageResource(backid);	 
					break;
    			}
            }
    	});
    }
    
    /**
     * Needs changeable privilege 16. An open mic (status bit 1) is closed; otherwise a new speaker
     * is refused once 6 or more are speaking, e.g. with 6 current speakers only a tip appears.
     */
    protected void ClickMicBtn()
    {
    	if (PrivilegeMgr.getInstance().HasTheChangeablePriv(16))
    	{
	    	final int dwUserID = MeetingMgr.MyUserID();
	    	boolean bSpeakOpen = UserStatusMgr.getInstance().HasUserStatus(dwUserID, 1);
	    	if (bSpeakOpen)
	    	{
	    		OnNoSendAudio(dwUserID);
	    		SetMicButtonStat(false);
	    	}
	    	else if(UserMgr.getInstance().GetCurrentSpeakerNum() >= 6)
	    	{
	    		String strTips;
	    		strTips = "已经达到了系统最多允许的说话人数";
	    		ShowAppTips(strTips);
	    	}
	    	else if(bSpeakOpen == false)
	    	{
	    		OnSendAudio(dwUserID);
	    		SetMicButtonStat(true);
	    	}
    	}
    }
    
    private void OnSendAudio(int dwUserID)
    {
    	AudioMgr.getInstance().AllowSpeak(dwUserID);
    	// The status bit is set only when missing, so a repeat call does not enable it twice.
    	if (!UserStatusMgr.getInstance().HasUserStatus(dwUserID, 1))
    		UserStatusMgr.getInstance().EnableUserStatus(dwUserID, 1);
    }
    
    private void OnNoSendAudio(int dwUserID)
    {
    	AudioMgr.getInstance().DenySpeak(dwUserID);
    	if (UserStatusMgr.getInstance().HasUserStatus(dwUserID, 1))
    		UserStatusMgr.getInstance().DisableUserStatus(dwUserID, 1);
    }
    
    /**
     * For role 4 with status bit 4 set: status bit 2 closes the own video, otherwise video opens
     * and local preview starts if the camera is usable, and a privileged user also sends the video
     * sync.
     */
    protected void ClickVideoBtn()
    {
    	if (UserMgr.getInstance().UserHaveRole((short)4))
    	{
	    	if (UserStatusMgr.getInstance().HasUserStatus(MeetingMgr.MyUserID(), 4))
	    	{
	    		if (UserStatusMgr.getInstance().HasUserStatus(MeetingMgr.MyUserID(), 2))
	    			VideoMgr.getInstance().CloseSelfVideo();
	    		else
	    		{
	    			if(MeetingMgr.getInstance().m_avEngine.CameraIsEnabled())
	    			{
		    			VideoMgr.getInstance().OpenSelfVideo();
		    			iMeetingApp.getInstance().GetMainActivity().showLocalVideoView(true);
	    			}
	    			if (PrivilegeMgr.getInstance().HasPrivilegeToSync())
	    				VideoMgr.getInstance().Sync2VideoSend();
	    		}
	    	}
    	}
    }
    
    private void SetMicButtonStat(boolean bOpen)
    {
    	ImageButton btnMic = (ImageButton)m_RightView.findViewById(R.id.btn_mic);
    	if (bOpen)
    		btnMic.setImageResource(R.drawable.mic_open);
    	else
    		btnMic.setImageResource(R.drawable.mic_mute);
    }
    
    private void SetHandupButtonStat(boolean bHandup)
    {
    	ImageButton btnHandup = (ImageButton)m_RightView.findViewById(R.id.btn_handup);
    	if (bHandup)
    		btnHandup.setImageResource(R.drawable.handsup_up);
    	else
    		btnHandup.setImageResource(R.drawable.handsup_normal);
    }
    
    /**
     * 1 shows the disabled camera icon, 2 and 3 the normal one; other values leave the icon
     * unchanged.
     */
    public void SetVideoButtonStat(int nStat)
    {
    	ImageButton btnVideo = (ImageButton)m_RightView.findViewById(R.id.btn_video);
    	if (nStat==1)
    		btnVideo.setImageResource(R.drawable.cam_disable);
    	else if (nStat==2)
    		btnVideo.setImageResource(R.drawable.cam_normal);
    	else if (nStat==3)
    		btnVideo.setImageResource(R.drawable.cam_normal);
    }
    
    private DocTabMgr m_DocTabMgr;
    private ProgressDialog m_LoginProcessingDialog;
    
    /**
     * Every document uses the single tab manager; the argument is not used.
     */
    private DocTabMgr GetDocTabHost(RemoteDocument pDoc)
    {
    	return m_DocTabMgr;
    }
    public ArrayList<String> GetTabTable()
    {
		return (m_DocTabMgr==null)?null:m_DocTabMgr.GetTabTable(); 
    }
    /**
     * Switches only to a document that still resolves by ID; a changed tab fires onTabChanged,
     * which activates it.
     */
    public void DocSwitchToTab(final String strDocID, INetObjClient m_pNetObjClient)
	{
    	if ((m_DocTabMgr==null) || (m_pNetObjClient==null) || (m_DocTabMgr==null))
	    	return;
    	
    	RemoteDocument pDoc = (RemoteDocument)m_pNetObjClient.getNetObj(strDocID);
	    if (pDoc != null)
	    {
	    	m_DocTabMgr.setCurrentTabByTag(strDocID);
	    }
	}
    public void DocClose(RemoteDocument pDoc, INetObjClient pNetObjClient)
    {
        if ((pDoc==null) || (pNetObjClient==null) || (m_DocTabMgr==null))
        	return ;
        
        m_DocTabMgr.DocClose(pDoc, pNetObjClient);
    }
    /**
     * Returns -1 for a null document, 0 before the tab manager exists, otherwise the manager's
     * result.
     */
    public int DocAttachToTab(RemoteDocument pDoc)
    {
    	if (pDoc==null)
    		return -1;
    	
    	if (m_DocTabMgr == null)
    		return 0;
    	
        return m_DocTabMgr.DocAttachToTab(pDoc);
    }
	public SynDsView GetDocView()
    {
    	return m_SynView;
    }

    public View GetMainView() 
    { 
    	return m_MainView; 
    }
    public View GetRightView() 
    { 
    	return m_RightView; 
    }

    /**
     * Called when the vertical scrollbar changes; a showing question panel depends on its width.
     */
    public void VirScrollViewChanged()
    {
    	if (m_iAskQuestionID > 0)
    	{
    		SetAskQuestionLayoutMargins();
    	}
    }
    /**
     * Panel width is the main view width minus the right panel when visible, minus the vertical
     * scrollbar and one pixel when visible; e.g. 1280 - 320 - (20 + 1) = 939. Top margin is the
     * tab bar height plus one once a tab exists, else 0.
     */
    public void SetAskQuestionLayoutMargins()
    {
    	RelativeLayout quesLayout = (RelativeLayout)m_DocView.findViewById(R.id.askquestion_layout);
    	
    	int iWidth = m_MainView.getWidth();
    	LinearLayout RightViewLayout = (LinearLayout)findViewById(R.id.right);
		if(RightViewLayout.getVisibility() == 0)
			iWidth -= RightViewLayout.getWidth();
    	if(m_virview.getVisibility() == View.VISIBLE)
    	{
    		int iRight = m_virview.getWidth()+1;
            iWidth -= iRight;
    	}
    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iWidth, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
    	// LEFT replaces the CENTER_HORIZONTAL given to the constructor.
    	lp.gravity = Gravity.LEFT;
    	
    	int iTop = 0;
    	if (m_DocTabMgr.GetTabTable().size()>0)
    	{
    		RelativeLayout tabLayout = (RelativeLayout)m_DocView.findViewById(R.id.docview_tablayout);
    		iTop = tabLayout.getHeight() + 1;
    	}
    	lp.setMargins(0, iTop, 0, 0);
    	
		quesLayout.setLayoutParams(lp);
    }
//////SyncMgr func Interface
	public void OnSetWindowStatus(String WndName, int dwStatus)
	{
		// "D-FBAR" selects the main page: the video-mode ID opens video mode and every other
		// value, the vote ID included, opens the document page.
		if(WndName.compareTo("D-FBAR") == 0)
		{
			VPLog.LogI("- OnSetWindowStatus wnd=%s status=%d", WndName, dwStatus);
			if(dwStatus == AndroidiMeeting.ID_TAB_REMOTEDOC)
			{
				AndroidiMeeting.this.
				ClickDocumentShareBtn();
			}
			else if (dwStatus == AndroidiMeeting.ID_TAB_VIDEOMODE)
				ClickVideoModeBtn();
			else
			{
				AndroidiMeeting.this.
				ClickDocumentShareBtn();
			}
		}
		else if (WndName == "SyncVideoScaleMode" || WndName=="D_FSCN" || WndName=="W_FSCN")
		{
			// nothing to do for these windows
		}
		else if(WndName.compareTo("AHU") ==0)
		{
			ImageButton btn = (ImageButton)m_RightView.findViewById(R.id.btn_handup);
			
			// A positive status enables hand raising for users who are neither managers nor in
			// one-to-one mode; those two keep their button as it is.
			if (dwStatus > 0)
			{
				if(UserMgr.getInstance().IsManager() || GlobalSetting.getInstance().IsOneToOneMode())
				{
				}
				else
				{
					btn.setEnabled(true);
					boolean bSpeakOpen = UserStatusMgr.getInstance().HasUserStatus(MeetingMgr.MyUserID(), 1);
					boolean bRaiseHand = UserStatusMgr.getInstance().HasUserStatus(MeetingMgr.MyUserID(), 32);
					// Speaking without a raised hand shows the normal icon, a raised hand without
					// speaking shows the raised icon, and both or neither fall back to normal.
					if(bSpeakOpen && !bRaiseHand)
					{
						SetHandupButtonStat(false);
					}
					else if(!bSpeakOpen && bRaiseHand)
					{
						SetHandupButtonStat(true);
					}
					else
					{
						SetHandupButtonStat(false);
					}
					btn.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// Zero or less turns hand raising off, also clearing this user's raised-hand
				// status bit 32.
				btn.setEnabled(false);
				btn.setImageResource(R.drawable.handup_disable);
				UserStatusMgr.getInstance().DisableMyStatus(32);
				btn.setVisibility(View.INVISIBLE);
			}
		}
		else if(WndName.compareTo("ROBOT") == 0)
		{
			m_RobotCount = dwStatus;
			UpdateUserNum();
		}
		else if(WndName.compareTo("DeclareText") == 0)
		{
			// The text after the first '&' is shown: "x&Hello" shows "Hello", while "abc" and "x&"
			// hide the banner.
			final String StrDeclare = SyncMgr.getInstance().GetWindowAddParam("DeclareText");
			int iPos = StrDeclare.indexOf("&");
			RelativeLayout RLDeclareView = (RelativeLayout)m_MainView.findViewById(R.id.declareview);
			AlwaysMarqueeTextView DeclareTxView = (AlwaysMarqueeTextView)m_MainView.findViewById(R.id.txview_declaretext);
			
			if(StrDeclare.isEmpty() || (iPos==-1))
			{
				DeclareTxView.setText("");
				RLDeclareView.setVisibility(View.INVISIBLE);
			}
			else
			{
				String strDeclareContent = StrDeclare.substring(iPos+1);
				if(strDeclareContent.isEmpty())
				{
					DeclareTxView.setText("");
					RLDeclareView.setVisibility(View.INVISIBLE);
				}
				else
				{
					DeclareTxView.setText(strDeclareContent);
					RLDeclareView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	public void OnSetMeetingMode(byte dwMeetingMode)
	{
			
	}
	
	public void OnUserPrivilegeChange(int dwUserID)
	{
		// ID 0 is handled like this user's own ID, so such a change also resets the document view.
		if (dwUserID==MeetingMgr.getInstance().MyUserID() || dwUserID==0)
		{
			ResetDocView();
		}
	}
	public void OnChairManChange(boolean bOldChairManIsMe)
	{
	
	}
	public void OnSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID)
	{
		// Navigation is rechecked when this user gains or loses sync control, since page operation
		// rights can change with it.
		if (dwSyncUserID==MeetingMgr.MyUserID() || dwOldSyncUserID==MeetingMgr.MyUserID())
			CheckDocPageNavigate();
	}
	
	public void OnWRFPlayingUserIDChange(int dwWRFPlayingUserID, int dwOldWRFPlayingUserID)
	{
		// While a nonzero user is playing, drawing is switched to mode 0 and both tool icons
		// return to normal.
		if (m_SynView!=null && dwWRFPlayingUserID!=0)
		{
			m_SynView.setWorkMode(0);
			Button btnPen = (Button)m_DocView.findViewById(R.id.docviewpan);
		    btnPen.setBackgroundResource(R.drawable.docview_pan_normal);
		    Button btnEraser = (Button)m_DocView.findViewById(R.id.docviewclean);
		    btnEraser.setBackgroundResource(R.drawable.docview_clean_normal);
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	        switch (keyCode)  
	        {  
		        // Back asks for confirmation; confirming cancels notification 1 and force-exits
		        // the app. The method does not call super and returns false for every key.
		        case KeyEvent.KEYCODE_BACK:  
		        	new AlertDialog.Builder(this)
        				.setTitle("退出")
        				.setMessage("确定要退出无限宝吗？")
        				.setPositiveButton("确定",new DialogInterface.OnClickListener()
        				{
        					public void onClick(DialogInterface dialog,int which) 
        					{
        						// 取消所有通知
        						String ns = Context.NOTIFICATION_SERVICE;
        				    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        				    	mNotificationManager.cancel(1);
        				    	
        				    	iMeetingApp.getInstance().ForceExit();
        					}
        				})
        				.setNegativeButton("取消", new DialogInterface.OnClickListener()
        				{
        					public void onClick(DialogInterface dialog, int which) 
        					{
        						dialog.cancel();
        					}
        				}).show();      	
	        		
	            	break;  
		        default:
		        	break;
	        }  
		return false;
	}
	/**
	 * Acts only when no tab is left: clears the active view, swaps in the no-content layout and
	 * shows either the upload button or the no-content notice depending on CanAddDoc.
	 */
	public void ResetDocView()
	{
		if(m_DocTabMgr.GetTabTable().size()<1)
		{
			m_SynView.SetActiveView(null);
			RelativeLayout docContentView = (RelativeLayout)m_DocView.findViewById(R.id.docview_withcontent);
		    RelativeLayout docNoContentView = (RelativeLayout)m_DocView.findViewById(R.id.docview_withoutcontent);
		    docContentView.setVisibility(View.INVISIBLE);
		    docNoContentView.setVisibility(View.VISIBLE);
		    
		    RelativeLayout docWithoutContent=(RelativeLayout)docNoContentView.findViewById(R.id.doc_withoutcontent);
		    Button btnDocUpload=(Button)docNoContentView.findViewById(R.id.doc_btn_docupload);
		    if(DocManger.getInstance().CanAddDoc())
		    {
		    	btnDocUpload.setVisibility(View.VISIBLE);
		    	docWithoutContent.setVisibility(View.GONE);
		    }
		    else
		    {
		    	docWithoutContent.setVisibility(View.VISIBLE);
		    	btnDocUpload.setVisibility(View.GONE);
		    }
		    
			if (m_iAskQuestionID > 0)
			{
				SetAskQuestionLayoutMargins();
			}
		}
	}	
	/**
	 * The answered button appears only for users with role bit 4.
	 */
	public void SetBtnAnsweredStatus() 
	{
		Button btnQuesOver=(Button)m_DocView.findViewById(R.id.askquestion_btn_answer_over);
		
		if(UserMgr.getInstance().UserHaveRole((short)4))
			btnQuesOver.setVisibility(View.VISIBLE);
		else
			btnQuesOver.setVisibility(View.GONE);
		
	}	
    
    /**
     * Nonzero while a question panel is showing; the layout paths that move the document area
     * recompute the panel's margins only then.
     */
    private int m_iAskQuestionID = 0;
    
    /**
     * An ID below 1 only clears the stored ID and leaves the panel's visibility unchanged.
     * Otherwise the name and content are filled in, the content indented by two full-width spaces,
     * and the panel is positioned before it becomes visible.
     */
    public void ShowAskQuestionLayout(final int dwQsID, final String strName, final String strContent)
    {
    	if(dwQsID<1)
    	{
    		m_iAskQuestionID = 0;   		
    	}
    	else
    	{
    		m_iAskQuestionID = dwQsID;
    		
    		TextView quesName = (TextView)m_DocView.findViewById(R.id.askquestion_txtview_qs_name);
    		quesName.setText(strName);
    		
    		TextView quesContent = (TextView)m_DocView.findViewById(R.id.askquestion_txtview_qs_content);
    		quesContent.setText("　　" + strContent);
    		
    		SetBtnAnsweredStatus();
    		
    		SetAskQuestionLayoutMargins();

    		RelativeLayout quesLayout = (RelativeLayout)m_DocView.findViewById(R.id.askquestion_layout);
    		quesLayout.setVisibility(View.VISIBLE);
    	}
    }
    
    public int GetAskQuestionID()
    {
    	return m_iAskQuestionID;
    }

	@Override
	public void OnBroadMessage(int uMessage, int wParam, long lParam, Object Obj)
	{
		// Messages 1 to 4 refresh the user count, 11 handles a role change of user wParam, 13
		// handles an audio/video status change carried in Obj.
		switch(uMessage)
		{
			case 1:
			case 2:
			case 3:
			case 4:
				UpdateUserNum();
				break;
			case 11://用户职务变化
				OnRoleChange(wParam);
				break;
			case 13://用户音视频状态变化
				int dwUserID = wParam;
				UserStatusMgr.UserStatusChange USC = (UserStatusMgr.UserStatusChange)Obj;
				int m_SyncUserID = MeetingMgr.getInstance().m_SyncUserID;
				if(dwUserID == MeetingMgr.MyUserID())
				{
					boolean[] bHandExists = new boolean[1];
					int dwHandStatus = SyncMgr.getInstance().GetWindowStatus("AHU", bHandExists);
					if(dwHandStatus>0)
					{
						//User speak on
						if( ((USC.dwStatus & 1) > 0) &&
							((USC.dwOldStatus & 1) == 0) )
						{
							ImageButton btnMic = (ImageButton)m_RightView.findViewById(R.id.btn_mic);
							btnMic.setImageResource(R.drawable.mic_open);
							
							SetHandupButtonStat(false);
						}
						
						//User hands up off
						if( ((USC.dwStatus & 32) == 0) &&
								((USC.dwOldStatus & 32) > 0) )
						{
							if( ((USC.dwStatus & 1) == 0)  )
								SetHandupButtonStat(false);
						}

						
					}
					else
					{
						SetHandupButtonStat(false);
						
						//Already have created audio and just has been realeased.
						if( ((USC.dwStatus & 1) == 0) &&
							((USC.dwOldStatus & 1) > 0) )
						{
							ImageButton btnMic = (ImageButton)m_RightView.findViewById(R.id.btn_mic);
							btnMic.setImageResource(R.drawable.mic_open);
						}
						else if( ((USC.dwStatus & 1) > 0) &&
								((USC.dwOldStatus & 1) == 0) )
						{
							ImageButton btnMic = (ImageButton)m_RightView.findViewById(R.id.btn_mic);
							btnMic.setImageResource(R.drawable.mic_mute);
						}
					}
				}
				// Runs for every user, not only this one, to update the one-to-one user list.
				UpdateUserListViewAVStatus(dwUserID, USC.dwStatus);
				break;
		}	
	}
	private void OnRoleChange(int dwUserID)
	{
		if(MeetingMgr.MyUserID() == dwUserID)
		{
			short Role = UserMgr.getInstance().GetUserRole(dwUserID);
			Button btnTest = (Button)m_DocView.findViewById(R.id.fast_test_btn);
			// Role bit 8 is checked before bit 4, so role 12 gets the remote-viewing layout with
			// video, hand-up and test buttons hidden.
			if((Role & 8) == 8)
			{
				//远程看课
				ImageButton btnVideo = (ImageButton)m_RightView.findViewById(R.id.btn_video);
				ImageButton btnHandUp = (ImageButton)m_RightView.findViewById(R.id.btn_handup);
				btnVideo.setVisibility(View.INVISIBLE);
				btnHandUp.setVisibility(View.INVISIBLE);
				btnTest.setVisibility(View.GONE);
			}
			else if((Role & 4) == 4)
			{
				//老师上课
				ImageButton btnVideo = (ImageButton)m_RightView.findViewById(R.id.btn_video);
				ImageButton btnHandUp = (ImageButton)m_RightView.findViewById(R.id.btn_handup);
				btnVideo.setVisibility(View.VISIBLE);
				btnHandUp.setVisibility(View.INVISIBLE);
				if (!GlobalSetting.getInstance().IsOneToOneMode())
					btnTest.setVisibility(View.VISIBLE);
				else
					btnTest.setVisibility(View.GONE);
				SetVideoButtonStat(2);
			}
			else
			{
				//学生上课
				ImageButton btnVideo = (ImageButton)m_RightView.findViewById(R.id.btn_video);
				ImageButton btnHandUp = (ImageButton)m_RightView.findViewById(R.id.btn_handup);
				btnVideo.setVisibility(View.INVISIBLE);
				boolean[] bHandExists = new boolean[1];
				int dwHandStatus = SyncMgr.getInstance().GetWindowStatus("AHU", bHandExists);
				if(dwHandStatus > 0 && !GlobalSetting.getInstance().IsOneToOneMode())
					btnHandUp.setVisibility(View.VISIBLE);
				else
					btnHandUp.setVisibility(View.INVISIBLE);
				SetHandupButtonStat(false);
				btnTest.setVisibility(View.GONE);
			}
			//已有可操作题目
			AskQuestionInfo qtInfo = null;
			// After the buttons change, the question layout, answered button, vote view and class
			// test title buttons are refreshed for the new role.
			AskQuestionMgr.getInstance().OperateToQuestionLayout(4, qtInfo);
			SetBtnAnsweredStatus();
			ClassVoteMgr.GetInstance().DealVoteViewChange(ClassVoteMgr.GetInstance().CanVote());
			
			ClassTestMgr.GetInstance().RoleChangeSetTitleBtnStatus();
		}
	}
	
	public void UpdateUserNum()
	{
		TextView UserNumText = (TextView)m_RightView.findViewById(R.id.studentnumberview);
        String format = getString(R.string.online_usernum);
        // Shows the server user count plus the robot count, e.g. 30 + 5 = 35 online.
        String ResultText = String.format(format, (UserMgr.getInstance().m_dwTotalServerUserCount + m_RobotCount));
		// Setting 0 hides the count from role 2, and setting 2 hides it from everyone except roles
		// 8 and 1024.
		if (GlobalSetting.getInstance().m_bShowUserCount == 0 &&
			UserMgr.getInstance().GetUserRole(MeetingMgr.MyUserID()) == 2)
		{
			ResultText = "";
		}
		else if (GlobalSetting.getInstance().m_bShowUserCount == 2 &&
					(UserMgr.getInstance().GetUserRole(MeetingMgr.MyUserID()) != 8 &&
					UserMgr.getInstance().GetUserRole(MeetingMgr.MyUserID()) != 1024))
		{
			ResultText = "";
		}
		
		if(!MeetingMgr.getInstance().IsMeetingLogined())
		{
			UserNumText.setText("尝试登录中...");
		}
		else
		{
			UserNumText.setText(ResultText);
		}
	}
	
	@Override
	protected void onResume()
	{
		VPLog.LogI("Start");
		super.onResume();
		// Without a server address the app cannot continue, so the notification is cancelled and
		// the app force-exits.
		if (MeetingMgr.ServerDomainOrIP()==null || MeetingMgr.ServerDomainOrIP().isEmpty())
		{
			String ns = Context.NOTIFICATION_SERVICE;
	    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
	    	mNotificationManager.cancel(1);
	    	
			iMeetingApp.getInstance().ForceExit();
		} 
		
		// The lock is not reference counted, so this acquire and the one in onCreate are both
		// undone by a single release.
		m_wklk.acquire();
		iMeetingApp.getInstance().m_pActiveActivity = this;
		if( iMeetingApp.getInstance().m_pMeetingListActivity != null)
		{
			iMeetingApp.getInstance().m_pMeetingListActivity.JoinMeetingFinished();
		}
		
		// Capture stopped by onPause, or requested while inactive, is restarted one second later
		// via message 200 on m_MyTimerHandler.
		if (m_needResumeCamera)
		{
			TimerTask OnResumeCameraTimerTask = new TimerTask()
			{
			    public void run()
				{
			    	Message message = new Message();
			    	message.what = 200;
			    	m_MyTimerHandler.sendMessage(message);
				}
			};
			m_timer.schedule(OnResumeCameraTimerTask, 1000);
		}	
		VPLog.LogI("Done");
	}
	
	@Override
	protected void onPause() 
	{
		VPLog.LogI("Start");
		super.onPause();
		
		// Stops capture and remembers to restart it; clearing m_pActiveActivity makes later
		// showLocalVideoView calls defer until onResume.
		if (m_bShowLocalVideo)
		{
			showLocalVideoView(false);
			m_needResumeCamera = true;
		}
		else
			m_needResumeCamera = false;
		
		m_wklk.release();
		iMeetingApp.getInstance().m_pActiveActivity = null;
		VPLog.LogI("Done");
	}
	
	public void AnimateMICStat(boolean bAnimate)
	{
		if (bAnimate)
		{
			ImageButton btnMic = (ImageButton)m_RightView.findViewById(R.id.btn_mic);
			btnMic.setImageResource(R.drawable.mic_sounding);
		}
		else
		{
			ImageButton btnMic = (ImageButton)m_RightView.findViewById(R.id.btn_mic);
			btnMic.setImageResource(R.drawable.mic_open);
		}
	}

	/**
	 * Created with the activity on the UI thread, so messages posted from m_timer tasks run there:
	 * 200 restarts local video, 101 exits the app, 102 ends a rollcall that timed out.
	 */
	private Handler m_MyTimerHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 200:
				{
					showLocalVideoView(false);
					showLocalVideoView(true);
				}
				break;
				case 101:
				{
					// 取消所有通知
					String ns = Context.NOTIFICATION_SERVICE;
			    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			    	mNotificationManager.cancel(1);
			    	
		    		iMeetingApp.getInstance().ForceExit();	    		
				}
				break;
				case 102:
				{
					// The timed-out rollcall dialog is dismissed and its repeating task cancelled
					// before the -1 response is sent.
					if(m_RollcallDlg!=null)
					{
						m_RollcallDlg.dismiss();
						m_RollcallDlg = null;
					}
					if(m_RollcallTimerTask!=null)
					{
						m_RollcallTimerTask.cancel();
						m_RollcallTimerTask = null;
					}
					RollcallResPDU pdu = new RollcallResPDU();
					pdu.dwUserID = MeetingMgr.MyUserID();
					pdu.bTime = -1;
					MeetingMgr.getInstance().m_Room.SendPDU2(pdu);
					// leaves the nested Looper.loop() started in Rollcall
					throw new RuntimeException();
				}
			}
		}
	};
	/**
	 * Can be scheduled only once, as with any TimerTask; Kickout guards this with m_bIsKickouting.
	 */
	private TimerTask m_KickoutTimerTask = new TimerTask()
	{
	    public void run()
		{
	    	Message message = new Message();
	    	message.what = 101;
	    	m_MyTimerHandler.sendMessage(message);
		}
	};
	
	/**
	 * Only in one-to-one mode. Each user entry's view ID is the user ID, so removal and status
	 * updates find it with findViewById; this device's own entry gets a suffix meaning this
	 * device, and removing an absent user does nothing.
	 */
	public void DealUserListView(boolean bAdd, int iUserID, String csNickName, short wUserRole)
	{
		if(GlobalSetting.getInstance().IsOneToOneMode())
		{
			LinearLayout layout = (LinearLayout)m_RightView.findViewById(R.id.rightviewforuserlist);
			if(bAdd)
			{
				UserItemView itemUserlayout = new UserItemView(mContext);
				itemUserlayout.setId( iUserID );

				if( iUserID == MeetingMgr.MyUserID() )
				{
					itemUserlayout.SetUserName(csNickName+"（本机）");
				}
				else
					itemUserlayout.SetUserName(csNickName);		
					
				layout.addView(itemUserlayout);
				int dwStatus = UserStatusMgr.getInstance().GetUserStatus(iUserID);
				UpdateUserListViewAVStatus(iUserID,dwStatus);
			}
			else
			{
				UserItemView itemUserlayout = (UserItemView)layout.findViewById(iUserID);
				if (itemUserlayout!=null)
					layout.removeView(itemUserlayout);
			}
		}
	}
	
	/**
	 * Video state from bit 4 (camera present) and bit 2 (camera open), audio from bit 0x40 (mic
	 * present) and bit 1 (mic open): both bits give 2, present only gives 3, else 1. E.g. 0x45
	 * gives video 3, audio 2.
	 */
	public void UpdateUserListViewAVStatus(int iUserID, int dwStatus)
	{
		if(GlobalSetting.getInstance().IsOneToOneMode())
		{
			LinearLayout layout = (LinearLayout)m_RightView.findViewById(R.id.rightviewforuserlist);
			UserItemView itemUserlayout = (UserItemView)layout.findViewById(iUserID);
			if( itemUserlayout != null)
			{
				boolean bHasCamera;
				if((dwStatus & 4) == 4)
				{
					bHasCamera = true;
				}
				else
				{
					bHasCamera = false;
				}
					
				boolean bCameraOpened;
				if((dwStatus & 2)  == 2)
				{
					bCameraOpened = true;
				}
				else
				{
					bCameraOpened = false;
				}
				
				int iVideoStatus = 1;
				if( bHasCamera && bCameraOpened)
				{
					iVideoStatus = 2;
				}
				else if (bHasCamera)
				{
					iVideoStatus = 3;
				}
				
				itemUserlayout.SetVideoStatus(iVideoStatus);
				
				boolean bHasMic;
				boolean bMicOpened;
				if((dwStatus & 0x40)  == 0x40)
				{
					bHasMic = true;
				}
				else
				{
					bHasMic = false;
				}
				
				if((dwStatus & 1)  == 1)
				{
					bMicOpened = true;
				}
				else
				{
					bMicOpened = false;
				}
				
				int iAudioStatus = 1;
				if( bHasMic && bMicOpened)
				{
					iAudioStatus = 2;
				}
				else if (bHasMic)
				{
					iAudioStatus = 3;
				}
				itemUserlayout.SetAudioStatus(iAudioStatus);
			}
		}
	}
	
	/**
	 * Runs once: the flag blocks repeats, which also keeps m_KickoutTimerTask from being scheduled
	 * twice. A repeating 15 s task posts 101 to exit, reasons 1 to 5 show their dialog text, then
	 * the notification is cancelled and the app force-exits at once.
	 */
	public void Kickout(int nReason)
	{
		if (!m_bIsKickouting)
		{
			m_bIsKickouting = true;
			m_timer.schedule(m_KickoutTimerTask, 15000, 15000);
			if (nReason==1)
				iMeetingApp.getInstance().DialogBox("抱歉，管理员请你离开！");
			else if (nReason==2)
				iMeetingApp.getInstance().DialogBox("您的账号在另一处登录，当前客户端被强制下线");
			else if (nReason==3)
				iMeetingApp.getInstance().DialogBox("抱歉，服务器通信失败，客户端将退出！");
			else if (nReason==4)
				iMeetingApp.getInstance().DialogBox("课堂时间到，客户端将退出！");
			else if (nReason==5)
				iMeetingApp.getInstance().DialogBox("主讲已经结束了课堂，客户端将退出！");
			
			
			String ns = Context.NOTIFICATION_SERVICE;
	    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
	    	mNotificationManager.cancel(1);
			iMeetingApp.getInstance().ForceExit();
		}
	}
	
	private DialogInterface m_RollcallDlg = null;
	private long m_nLastRollcallStartTime = 0;
	private TimerTask	m_RollcallTimerTask = null;
	/**
	 * Shows a non-cancelable rollcall dialog and blocks in a nested main-looper loop until a
	 * handler throws: confirming sends the elapsed seconds, and the repeating timer task posts
	 * 102, which sends -1. nWaitTime is in milliseconds and must be positive, since Timer rejects
	 * a non-positive period.
	 */
	public void Rollcall(int nWaitTime)
	{
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("点名").setMessage("老师正在点名，请点击确认签到！").setCancelable(false)
			 .setPositiveButton("确定", new DialogInterface.OnClickListener()
			 { 
				public void onClick(DialogInterface dialog, int which)
				{
					long nowTime = (new Date()).getTime();
					m_RollcallDlg = null;
					dialog.dismiss();
					if(m_RollcallTimerTask!=null)
					{
						try
						{
							m_RollcallTimerTask.cancel();
						}
						catch(RuntimeException e)
						{
							VPLog.LogW("m_RollcallTimerTask.cancel() RuntimeException");
						}
						m_RollcallTimerTask = null;
					}
					RollcallResPDU pdu = new RollcallResPDU();
					pdu.dwUserID = MeetingMgr.MyUserID();
					// Elapsed seconds are cast to a byte: 7,800 ms gives 7, but 130 s wraps to
					// -126.
					pdu.bTime = (byte) ((nowTime - m_nLastRollcallStartTime)/1000);
					MeetingMgr.getInstance().m_Room.SendPDU2(pdu);
					
					// leaves the nested Looper.loop() started below
					throw new RuntimeException();
				}
			 });
		m_RollcallTimerTask = new TimerTask()
		{
		    public void run()
			{
		    	Message message = new Message();
		    	message.what = 102;
		    	m_MyTimerHandler.sendMessage(message);
			}
		};
		m_RollcallDlg = build.show();
		m_timer.schedule(m_RollcallTimerTask, nWaitTime, nWaitTime);
		// The start time is taken right after the dialog appears, and the confirm handler measures
		// from it.
		m_nLastRollcallStartTime = (new Date()).getTime();
		try 
		{
			Looper.getMainLooper();
			Looper.loop();
		} 
		catch (RuntimeException e) 
		{
		}
	}
	
	private boolean m_bIsKickouting = false;
	
	/**
	 * Spinner shown while joining; it cannot be cancelled and closes only through
	 * JoinMeetingFinished.
	 */
	private void JoinMeetingStarted()
	{
		m_LoginProcessingDialog = new ProgressDialog(this);
		m_LoginProcessingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_LoginProcessingDialog.setTitle("正在加入课堂");
		m_LoginProcessingDialog.setMessage("正在加入课堂，请稍候");
		m_LoginProcessingDialog.setIcon(R.drawable.icon);
		m_LoginProcessingDialog.setCancelable(false);
		m_LoginProcessingDialog.show();
	}
	public void JoinMeetingFinished()
	{
		if(m_LoginProcessingDialog!=null)
		{
			m_LoginProcessingDialog.dismiss();
		}
	}
	/**
	 * All setpre and getpre helpers use this activity's private preferences; commit writes
	 * synchronously.
	 */
	public void setpre(String key,boolean value)
	{	   	
    	SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean(key, value);
    	editor.commit();
	}
	public void setpre(String key,String value)
	{
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString(key, value);
    	editor.commit();
	}
	public void setpre(String key, int nValue)
	{	
    	SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt(key, nValue);
    	editor.commit();
	}
	
	public boolean getpreboolean(String key)
	{
		SharedPreferences setting = getPreferences(Context.MODE_PRIVATE);
		return setting.getBoolean(key, false);
	}
	public String getprestring(String key)
	{
		SharedPreferences setting = getPreferences(Context.MODE_PRIVATE);
		return setting.getString(key, null);
	}
	/**
	 * Absent keys read as 0, so on first launch the camera starts unrotated, front-facing, at
	 * quality 0.
	 */
	public int getpreint(String key)
	{	
		SharedPreferences setting = getPreferences(Context.MODE_PRIVATE);
		return setting.getInt(key, 0);
	}
	
	protected void onStart()
	{
		VPLog.LogI("Start");
		
		super.onStart();
		
		VPLog.LogI("Done");
	}
	
	@Override
	protected void onRestart()
	{
		VPLog.LogI("Start");
		
		super.onRestart();
		
		VPLog.LogI("Done");
	}
	
	@Override
	protected void onStop()
	{
		VPLog.LogI("Start");
		
		super.onStop();
		
		VPLog.LogI("Done");
	}
	
	@Override
	protected void onDestroy()
	{
		VPLog.LogI("Start");
		
		super.onDestroy();
		
		m_wklk.release();
		
		VPLog.LogI("Done");
	}
	
	/**
	 * Reposts the ongoing notification, with the given text as its ticker.
	 */
	public void AlertWarning(String stringData)
	{
		ShowNotifyBar(stringData);
	}
	
	/**
	 * Lets the user pick quality, front or back camera, flip and flashlight. Each change updates
	 * the activity field, saves it (except the flashlight), and, while local video runs, sets
	 * m_needResetLocalCamera so the next OnTimer(100) restarts capture.
	 */
	public class VideoSettingDialog
	{
		Context context; 
		AlertDialog ad;
		
		public VideoSettingDialog(Context context)
		{
			this.context = context;
			ad=new AlertDialog.Builder(context).create();
			// The dialog is shown before its window content is replaced, and the controls are then
			// looked up in that window.
			ad.show();
			Window window = ad.getWindow();
			window.setContentView(R.layout.video_setting);
			
			RadioGroup sizegroup = (RadioGroup) window.findViewById(R.id.video_size_Group);
			// Initial checks are set before the listeners are attached, so opening the dialog
			// saves nothing.
			if(m_cameraHDType==0)
			{
				RadioButton rb = (RadioButton) window.findViewById(R.id.video_small);
				rb.setChecked(true);
			}
			else if(m_cameraHDType==1)
			{
				RadioButton rb = (RadioButton) window.findViewById(R.id.video_mid);
				rb.setChecked(true);
			}
			else if(m_cameraHDType==2)
			{
				RadioButton rb = (RadioButton) window.findViewById(R.id.video_high);
				rb.setChecked(true);
			}
			sizegroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener ()
			{
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					int radioButtonId = group.getCheckedRadioButtonId();
					if(radioButtonId == R.id.video_small)
						m_cameraHDType = 0;
					else if(radioButtonId == R.id.video_mid)
						m_cameraHDType = 1;
					else if(radioButtonId == R.id.video_high)
						m_cameraHDType = 2;
					setpre("cameraHDType", m_cameraHDType);
					if (m_bShowLocalVideo)
						m_needResetLocalCamera = true;
				}
			});
			
			RadioGroup frontbackgroup = (RadioGroup) window.findViewById(R.id.camera_frontback_Group);
			if(m_cameraType==0)
			{
				RadioButton rb = (RadioButton) window.findViewById(R.id.camera_front);
				rb.setChecked(true);
			}
			else if(m_cameraType==1) 
			{
				RadioButton rb = (RadioButton) window.findViewById(R.id.camera_back);
				rb.setChecked(true);
			}
			frontbackgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener ()
			{
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					int radioButtonId = group.getCheckedRadioButtonId();
					if(radioButtonId == R.id.camera_front)
						m_cameraType = 0;
					else if(radioButtonId == R.id.camera_back)
						m_cameraType = 1;
					setpre("cameraType", m_cameraType);
					if (m_bShowLocalVideo)
						m_needResetLocalCamera = true;
				}
			});
			
			ToggleButton flipbutton = (ToggleButton)window.findViewById(R.id.video_flip);
			// m_cameraRotate 10 shows the toggle checked; the listener stores 1 or 0 in the
			// preference, matching GetCameraRotate's mapping.
			if(m_cameraRotate==0)
			{
				flipbutton.setChecked(false);
			}
			else if(m_cameraRotate==10)
			{
				flipbutton.setChecked(true);
			}
			flipbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{	
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
				{
					int orient = 0;
					if(isChecked)
					{
						m_cameraRotate = 10;
						orient = 1;
					}
					else
					{
						m_cameraRotate = 0;
						orient = 0;
					}
					setpre("cameraRotate", orient);
					if (m_bShowLocalVideo)
						m_needResetLocalCamera = true;
				}
			});
			
			ToggleButton LEDbutton = (ToggleButton) window.findViewById(R.id.camera_LED);
			if(m_cameraLED==0)
			{
				LEDbutton.setChecked(false);
			}
			else
			{
				LEDbutton.setChecked(true);
			}
			LEDbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
				{
					if(isChecked)
					{
						m_cameraLED = 1;
					}
					else
					{
						m_cameraLED = 0;
					}
					if (m_bShowLocalVideo)
						m_needResetLocalCamera = true;
				}
			});

		}
		
		public void dismiss()
		{
			ad.dismiss();
		}
	}
}
