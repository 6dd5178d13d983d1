/*
 * Drives the document pane of the meeting screen. It keeps an ordered list of open document IDs
 * and, from that list plus the doc view's loading and page-failed state, picks which one of five
 * stacked layouts is visible: content, loading, page failed, teacher empty or plain empty. Open,
 * close and switch calls first snapshot the visible content into a bitmap, then call checkDocView,
 * which swaps layouts and runs slide, shrink and enlarge transitions that paint the snapshot on
 * two buffer layers over the new content. Flags shared between the animation starters and their
 * end listeners keep overlapping transitions from driving the same buffer layer twice. It also
 * places the doc toolbar inside or outside the pane by teacher pad or phone mode, hosts the
 * teacher answer view for questions, moves the pane between landscape and portrait hosts, and
 * reacts to SyncMgr window and privilege events.
 */
package pelbezo.imeeting.viewcontroller;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pelbezo.chat.AskQuestionMgr;
import pelbezo.chat.AskQuestionTeacherAnswerView;
import pelbezo.common.MyFrameLayout;
import pelbezo.common.VPLog;
import pelbezo.common.VPObservable;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.docview.DocToolBar;
import pelbezo.docview.RemoteDocument;
import pelbezo.docview.VPDocForegroundView;
import pelbezo.docview.VPDocView;
import pelbezo.imeeting.AssistantActivity;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.PrivilegeMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.wrfplayer.WrfPlayerDocViewMgr;

public class DocViewController implements SyncMgr.IWindowSync,
		SyncMgr.IMsgStation
{
	/**
	 * Root frame handed to initOnCreate; nearly every lookup here searches under it, so
	 * initOnCreate must run before any other method is used.
	 */
	private MyFrameLayout m_View = null;
	private IMainActivity m_pIMainActivity = null;
	private IDocViewCallBack m_IDocViewCallBack = null;
	/**
	 * Renderer of the current document; the controller reads its loading, page-failed and
	 * current-document state and sets which document is active.
	 */
	private VPDocView m_DocView = null;
	private DocToolBar m_DocToolBar = null;
	/**
	 * Inflated toolbar layout; it stays null outside teacher pad and teacher phone modes, which
	 * makes animateDocToolBar return at once.
	 */
	private View m_DocToolBarView = null;

	private VPDocForegroundView m_pDocForegroundView = null;
	/**
	 * IDs of open documents in the order they were attached, as the string form of getNetClassID.
	 * A non-empty list selects the doc container, an empty one the no-doc container.
	 * docAttachToTab keeps duplicates out.
	 */
	private ArrayList<String> m_TabTable = new ArrayList<String>();
	private RelativeLayout m_DocLoadingTipBar = null;
	/**
	 * Last open-file count received; the loading tip bar is shown only when a new count is larger
	 * than this one.
	 */
	private int m_nDocLoadingCount = 0;
	private int m_iAskQuestionID = 0;
	/**
	 * Last measured doc view size; checkResetDocWindowSize resets the scale only when one of these
	 * differs.
	 */
	private int m_nLastDocWindoWidth = 0;
	private int m_nLastDocWindoHeight = 0;

	/**
	 * Length in milliseconds of every transition; 0 turns all of them off and sends each animation
	 * method down its immediate branch.
	 */
	private int m_nAnimationDuration = 200;
	/**
	 * Set from outside the class; while true, each checkDocView with documents open runs the
	 * slide-in from the right with a half-size hold and then an enlarge.
	 */
	public boolean m_bNeedsEnlargeDocAnimation = false;
	/**
	 * True only for the single checkDocView call made inside docClose, which is what lets
	 * startDocLeftOutAnimate run.
	 */
	private boolean m_bNeedsReduceDocAnimation = false;
	/**
	 * True from the start of a reduce transition until its slide-out ends; while set,
	 * startBufferedSwitchAnimate leaves buffer layer 1 alone.
	 */
	private boolean m_bIsReducingDocAnimation = false;
	/**
	 * True while buffer layer 1 carries a snapshot in an enter or switch transition; cleared by
	 * their end listeners, or when a close of the document being switched out cancels the switch.
	 */
	private boolean m_bIsBufferLayer1Animating = false;
 	/**
 	 * Snapshot of the content taken before a change. applyBufferedBitmap paints it on a buffer
 	 * layer, and each transition drops it when it ends; null makes the buffer plain white.
 	 */
 	private Bitmap m_BufferedBitmapForAnimation = null;
 	/**
 	 * Cleared only while saveBitmapForAnimate builds the drawing cache, so a checkDocView call
 	 * made during that build returns without touching the layouts.
 	 */
 	public boolean m_bCanRunCheckDocView = true;

	/**
	 * ID of the document that was active when the switch check last ran; empty means there is no
	 * known previous document, so no switch transition runs.
	 */
	private String m_CurrentDocIDBeforeAnimate = "";
	/**
	 * ID of the document the switch transition is moving out; a close of that same document
	 * cancels the switch.
	 */
	private String m_DocIDBeingSwitchOut = "";
	/**
	 * ID of the document docClose is animating away; compared with the switch-out ID.
	 */
	private String m_DocIDBeingReduced = "";

	/**
	 * Last toolbar visibility requested, kept even when the request could not be applied, so later
	 * mode changes can restore it.
	 */
	private boolean m_bDocToolBarShow = false;
	/**
	 * True while the pane sits in the portrait host; toolbar animation is skipped in that state.
	 */
	private boolean m_bThumbnailMode = false;

	/**
	 * Landscape and portrait host boxes; both must be set before either attach-mode method does
	 * anything.
	 */
	private ViewGroup m_portraitAttachBox = null;
	private ViewGroup m_landscapeAttachBox = null;
	private int m_docBackgroundColor = 0;

	/**
	 * Lets the owner react to taps on the text that offers cloud documents.
	 */
	public static interface IDocViewCallBack
	{
		public abstract void onShowCloudDocTextClicked();
	}

	/**
	 * Must be called once with the inflated pane before any other method. It links the doc and
	 * foreground views to each other, sizes the no-doc images on pads, chooses where the toolbar
	 * lives by teacher mode, wires the buttons, starts the idle animation and registers with
	 * SyncMgr; unRegister undoes the registrations.
	 */
	public void initOnCreate(View Module_MainView)
	{
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
		m_View = (MyFrameLayout) Module_MainView;

		m_docBackgroundColor = iMeetingApp.getInstance().getColor(R.color.vp_bg_panel);

		m_View.findViewById(R.id.docview_main_content_area).setBackgroundColor(m_docBackgroundColor);
		m_View.setBackgroundColor(m_docBackgroundColor);

		m_DocView = (VPDocView)m_View.findViewById(R.id.ViewSynDsView2);
		m_pDocForegroundView = (VPDocForegroundView)m_View.findViewById(R.id.ViewDocForegroundView);

		// Each view keeps a reference to the other, so both calls are needed.
		m_DocView.setForegroundView(m_pDocForegroundView);
		m_pDocForegroundView.setDocView(m_DocView);

		// The foreground view is shown only when the role value is 4; for every other role it is
		// invisible but still laid out.
		if (MeetingMgr.myRole() == 4)
			m_pDocForegroundView.setVisibility(View.VISIBLE);
		else
			m_pDocForegroundView.setVisibility(View.INVISIBLE);

		m_DocView.setDxfView();
		VPDocView.setController(this);
		m_DocLoadingTipBar = (RelativeLayout)this.m_View.findViewById(R.id.doc_loading_tip_bar);

		// Hiding the bar leaves m_nDocLoadingCount unchanged, so the bar comes back only when a
		// larger open count arrives.
		ImageButton closeBtn = (ImageButton)m_DocLoadingTipBar.findViewById(R.id.doc_loading_tip_bar_close);
		if(closeBtn != null)
		{
			closeBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_DocLoadingTipBar.setVisibility(View.INVISIBLE);
				}
			});
		}

		final RelativeLayout docWithoutDocView = (RelativeLayout) m_View.findViewById(R.id.docview_withoutdoc);
		final ImageView viewBG = (ImageView) docWithoutDocView.findViewById(R.id.imageView_withoutdoc_bg);
		final ImageView viewAnimate1 = (ImageView) docWithoutDocView.findViewById(R.id.imageView_withoutdoc_animate1);
		final ImageView viewAnimate2 = (ImageView) docWithoutDocView.findViewById(R.id.imageView_withoutdoc_animate2);

		// On pads the background and both animation frames get the same square size, so the two
		// frames overlay the background exactly.
		if(VPUtils.isPadDevice())
		{
			int nWidth = (int)iMeetingApp.getInstance().getDimension(R.dimen.vp_noclass_img_w_hd);
			ViewGroup.LayoutParams viewLayoutParams = viewBG.getLayoutParams();
			viewLayoutParams.width = nWidth;
			viewLayoutParams.height = nWidth;
			viewBG.setLayoutParams(viewLayoutParams);

			viewLayoutParams = viewAnimate1.getLayoutParams();
			viewLayoutParams.width = nWidth;
			viewLayoutParams.height = nWidth;
			viewAnimate1.setLayoutParams(viewLayoutParams);

			viewLayoutParams = viewAnimate2.getLayoutParams();
			viewLayoutParams.width = nWidth;
			viewLayoutParams.height = nWidth;
			viewAnimate2.setLayoutParams(viewLayoutParams);
		}

		final View askquestion_teacheranswer_box = m_View.findViewById(R.id.askquestion_teacheranswer_box);

		// Teacher modes get a toolbar: pad mode puts it in the container inside the pane, phone
		// mode in the container outside it. The other container is emptied in each case, so only
		// one copy of the toolbar exists.
		if (iMeetingApp.getInstance().isTeacherPadMode() || iMeetingApp.getInstance().isTeacherPhoneMode())
		{
			final RelativeLayout docToolBarBoxInside = (RelativeLayout)m_View.findViewById(R.id.doc_toolbar_container);
			final RelativeLayout docToolBarBoxOutside = (RelativeLayout)m_pIMainActivity.getActivity().findViewById(R.id.doc_toolbar_container_outside);

			LayoutInflater inflater = iMeetingApp.getInstance().getMainActivity().getLayoutInflater();

			if(iMeetingApp.getInstance().isTeacherPadMode())
			{
				// Inflating with a parent but without attaching supplies matching layout params;
				// the view is added by hand after the container is cleared.
				m_DocToolBarView = inflater.inflate(R.layout.doc_toolbar, docToolBarBoxInside, false);
				if ( docToolBarBoxInside != null )
				{
					docToolBarBoxInside.removeAllViews();
					docToolBarBoxInside.addView(m_DocToolBarView);
				}
				if ( docToolBarBoxOutside != null )
				{
					docToolBarBoxOutside.removeAllViews();
				}

				askquestion_teacheranswer_box.setVisibility(View.VISIBLE);
			}
			else
			{
				m_DocToolBarView = inflater.inflate(R.layout.doc_toolbar_t, docToolBarBoxOutside, false);
				if ( docToolBarBoxInside != null )
				{
					docToolBarBoxInside.removeAllViews();
				}
				if ( docToolBarBoxOutside != null )
				{
					docToolBarBoxOutside.removeAllViews();
					docToolBarBoxOutside.addView(m_DocToolBarView);
				}

				// Phone mode uses its own background, always shows the empty-pane tip and its
				// action text, and centres the static image at its natural size instead of the pad
				// square.
				View docview_DocEmptyAnimateView = m_View.findViewById(R.id.docview_DocEmptyAnimateView);
				int bkgColor = iMeetingApp.getInstance().getColor(R.color.vp_bg_panel_t);
				docview_DocEmptyAnimateView.setBackgroundColor(bkgColor);

				View withoutdoctip = docview_DocEmptyAnimateView.findViewById(R.id.withoutdoc_tip_t);
				if(withoutdoctip.getVisibility() != View.VISIBLE)
					withoutdoctip.setVisibility(View.VISIBLE);

				View withoutdoctip_action = docview_DocEmptyAnimateView.findViewById(R.id.withoutdoc_tip_t_text_2);
				if(withoutdoctip_action.getVisibility() != View.VISIBLE)
					withoutdoctip_action.setVisibility(View.VISIBLE);
				viewBG.setImageResource(R.drawable.img_doc_nocontents_t);
				viewBG.setScaleType(ImageView.ScaleType.CENTER);
				VPUtils.setViewSize(viewBG, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				askquestion_teacheranswer_box.setVisibility(View.GONE);
			}

			// A toolbar object exists only in teacher modes; the code below checks m_DocToolBar
			// for null before using it.
			m_DocToolBar = new DocToolBar();
			m_DocToolBar.initOnCreate(m_DocToolBarView);
		}
		else
		{
			m_DocToolBar = null;
			askquestion_teacheranswer_box.setVisibility(View.VISIBLE);	// ask question teacher answer box
		}

		setButtons();

		// Shows the no-doc layout and starts the idle animation before any document is attached.
		startNoDocAnimate();
		SyncMgr.getInstance().registerWindowSync(this);
		SyncMgr.getInstance().registerMsgStation(this);
	}

	/**
	 * Attaches click handlers to controls that only some layout variants contain; each lookup is
	 * null-checked, so a missing control is skipped. A new whiteboard can be created from both the
	 * teacher button and the tip text.
	 */
	private void setButtons()
	{
		LinearLayout openDocBtnLayout = (LinearLayout)m_View.findViewById(R.id.docview_TeacherView_OpenDoc_Layout);
		if(openDocBtnLayout != null)
		{
			openDocBtnLayout.setOnClickListener(new View.OnClickListener()
					{
				@Override
				public void onClick(View v)
				{
					onOpenDocButtonClicked();
				}
			});
		}

		LinearLayout newWhiteboardBtnLayout = (LinearLayout)m_View.findViewById(R.id.docview_TeacherView_NewWhiteboard_Layout);
		if(newWhiteboardBtnLayout != null)
		{
			newWhiteboardBtnLayout.setOnClickListener(new View.OnClickListener()
					{
				@Override
				public void onClick(View v)
				{
					onNewWhiteboardButtonClicked();
				}
			});
		}

		TextView showCloudDocTextView = (TextView)m_View.findViewById(R.id.withoutdoc_tip_t_text_2_1);
		if(showCloudDocTextView != null)
		{
			showCloudDocTextView.setOnClickListener(new View.OnClickListener()
					{
				@Override
				public void onClick(View v)
				{
					onShowCloudDocTextViewClicked();
				}
			});
		}

		TextView newWhiteboardTextView = (TextView)m_View.findViewById(R.id.withoutdoc_tip_t_text_2_3);
		if(newWhiteboardTextView != null)
		{
			newWhiteboardTextView.setOnClickListener(new View.OnClickListener()
					{
				@Override
				public void onClick(View v)
				{
					onNewWhiteboardButtonClicked();
				}
			});
		}
	}

	public void setDocViewClickListener(IDocViewCallBack pIDocViewCallBack)
	{
		this.m_IDocViewCallBack = pIDocViewCallBack;
	}

	private void onOpenDocButtonClicked()
	{
		DocManger.getInstance().openDocFile();
	}

	private void onNewWhiteboardButtonClicked()
	{
		DocManger.getInstance().addWhiteBoard();
	}

	/**
	 * Cancels the frame's gesture handling first, then hands the tap to the callback; with no
	 * callback set the tap does nothing more.
	 */
	private void onShowCloudDocTextViewClicked()
	{
		m_View.cancelGesture();

		if (this.m_IDocViewCallBack != null)
		{
			m_IDocViewCallBack.onShowCloudDocTextClicked();
		}
	}

	/**
	 * Only the top margin is applied; the left margin is kept and right and bottom are set to 0.
	 * The value is truncated, so 48.7 becomes 48.
	 */
	public void setDocLoadingTipBarMarge(float fMargeTop)
	{
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)m_DocLoadingTipBar.getLayoutParams();
		lp.setMargins(lp.leftMargin, (int)(fMargeTop),0,0);
	    m_DocLoadingTipBar.setLayoutParams(lp);
	}

	/**
	 * The document source depends on mode: the WRF player manager during playback, the document
	 * manager otherwise. The result may be null.
	 */
	private RemoteDocument getActiveDoc()
	{
		RemoteDocument Doc = null;
		if (iMeetingApp.getInstance().isWrfPlayerMode())
		{
			Doc = WrfPlayerDocViewMgr.getInstance().getActiveDoc();
		}
		else
		{
            Doc = DocManger.getInstance().getActiveDoc();
		}
		return Doc;
	}

	public void setMyOnGestureListener(GestureDetector.SimpleOnGestureListener l)
	{
		m_View.setMyOnGestureListener(l);
	}

	public void setWorkMode(int action)
	{
		m_DocView.setDifWorkMode(action);
	}

	public final void onDocViewToBefore()
	{
		m_DocView.doPreAction();
	}

	public final void onDocViewToNext()
	{
		m_DocView.doNextAction();
	}

	/**
	 * Returns early when there is no doc view or no current document.
	 */
	public 	void checkDocPageNavigate()
	{
		if (m_DocView == null)
			return;

		if (m_DocView.getCurDoc() == null)
			return;

		RemoteDocument Doc = m_DocView.getCurDoc();
	}

	/**
	 * Returns the live list, not a copy; a caller changing it changes what the next checkDocView
	 * shows.
	 */
	public ArrayList<String> getTabTable()
	{
		return m_TabTable;
	}

	/**
	 * Does nothing for a null ID or when the document manager has no net object client. In
	 * assistant mode it reports the 1-based position: tabs [a, b, c] and a switch to b give index
	 * 1 and updateDocNumView(2, 3), while an unknown ID gives 0. If the ID resolves to a document,
	 * it snapshots the current content, then, only with sync privilege, publishes window status
	 * and the document ID and re-views the current page.
	 */
	public void docSwitchToTab(String strDocID)
	{
		if (strDocID == null || DocManger.getInstance().getNetObjClient() == null)
			return;

		// update num
		if (iMeetingApp.getInstance().isAssistantMode())
		{
			int curDocIndex = -1;
            int size = m_TabTable.size();

            for( int i = 0; i < size; i++ )
            {
                String strTab = m_TabTable.get(i);
                // compareTo returning 0 means the two strings are exactly equal.
                if( strTab.compareTo(strDocID) == 0 )
                {
                    curDocIndex = i;
                    break;
                }
            }

			AssistantActivity assistant = (AssistantActivity)iMeetingApp.getInstance().getIMainActivity();
			assistant.updateDocNumView(curDocIndex + 1, size);
		}

		RemoteDocument pDoc = (RemoteDocument)DocManger.getInstance().getNetObjClient().getNetObj(strDocID);
    	if (pDoc != null)
    	{
        	// The snapshot is taken before the status change, so the switch transition shows the
        	// document being left.
        	saveBitmapForAnimate(null);

    		if (PrivilegeMgr.getInstance().hasPrivilegeToSync())
    		{
    			SyncMgr.getInstance().setWindowStatus("D-FBAR", 0x8068);

    			SyncMgr.getInstance().setWindowStatusEx("D-DOC", 0, strDocID);

    			// Viewing the document's own current page again makes it the page on screen
    			// without moving to another page.
    			int iCurPageNum = pDoc.getCurPageNow();
    			pDoc.viewPage(iCurPageNum, true, false);
    		}

            checkDocPageNavigate();
    	}
	}

	/**
	 * The list is cleared before checkDocView, so the refresh sees no documents and switches to
	 * the no-doc layouts; the active view is then cleared and both views are redrawn.
	 */
	public void closeAll()
	{
        m_DocLoadingTipBar.setVisibility(View.INVISIBLE);
        m_TabTable.clear();
        checkDocView();
        m_DocView.setActiveView(null);

        m_DocView.invalidate();
        this.m_View.postInvalidate();
	}

	/**
	 * Snapshots the closing document's own layout, removes its ID and, in assistant mode, reports
	 * index -1 with the new count. checkDocView then runs with the reduce flag set, which starts
	 * the shrink-and-slide-out. The flag is reset right after, so later refreshes do not repeat
	 * that transition.
	 */
	public void docClose(RemoteDocument pDoc)
	{
		if (pDoc == null)
			return;

        saveBitmapForAnimate(pDoc);

        m_TabTable.remove(pDoc.getNetClassID().toString());
        if (iMeetingApp.getInstance().isAssistantMode())
        {
            AssistantActivity assistant = (AssistantActivity) iMeetingApp.getInstance().getIMainActivity();
            int size = m_TabTable.size();
            assistant.updateDocNumView(-1, size);
        }

        m_DocIDBeingReduced = pDoc.getNetClassID().toString();
        m_bNeedsReduceDocAnimation = true;

        checkDocView();

        m_bNeedsReduceDocAnimation = false;

		this.m_View.postInvalidate();
	}

	/**
	 * Snapshots whatever is visible now, then adds the ID only if it is absent, so a repeat attach
	 * just refreshes. In assistant mode the new document is reported as last: with three open it
	 * calls updateDocNumView(3, 3). Returns -1 for null and 1 otherwise.
	 */
	public int docAttachToTab(RemoteDocument pDoc)
	{
		if (pDoc == null)
			return -1;

    	saveBitmapForAnimate(null);

		if (m_TabTable.indexOf(pDoc.getNetClassID().toString())<0)
		{
			m_TabTable.add(pDoc.getNetClassID().toString());
            if (iMeetingApp.getInstance().isAssistantMode())
            {
                AssistantActivity assistant = (AssistantActivity) iMeetingApp.getInstance().getIMainActivity();
                int size = m_TabTable.size();
                assistant.updateDocNumView(size, size);
            }
		}

		checkDocPageNavigate();
		checkDocView();

		return 1;
	}

	public VPDocView getDocView()
	{
		return m_DocView;
	}

	/**
	 * Reports which top-level container is visible, checking the doc container first; returns null
	 * if neither is visible.
	 */
	private View getCurrentShowView1()
	{
		View returnResult = null;

		RelativeLayout docDocView = (RelativeLayout) m_View.findViewById(R.id.docview_doc);
		RelativeLayout docWithoutDocView = (RelativeLayout) m_View.findViewById(R.id.docview_withoutdoc);

		if (docDocView.getVisibility() == View.VISIBLE)
			returnResult = docDocView;
		else if (docWithoutDocView.getVisibility() == View.VISIBLE)
			returnResult = docWithoutDocView;

		return returnResult;
	}

	/**
	 * Target top-level container: the doc container whenever at least one tab exists.
	 */
	private View getViewByHaveDoc()
	{
		if (m_TabTable.size() > 0)
			return m_View.findViewById(R.id.docview_doc);

		return m_View.findViewById(R.id.docview_withoutdoc);
	}

	/**
	 * Reports the inner layout currently visible, checked in the same priority order
	 * getViewByDocStatus uses, or null. checkDocView compares the two to decide whether showView
	 * must run.
	 */
	private View getCurrentShowView2()
	{
		View returnResult = null;

		RelativeLayout docDocView = (RelativeLayout) m_View.findViewById(R.id.docview_doc);
		RelativeLayout docWithoutDocView = (RelativeLayout) m_View.findViewById(R.id.docview_withoutdoc);

		if (docDocView.getVisibility() == View.VISIBLE)
		{
			RelativeLayout docEmptyAnimateTeacherView = (RelativeLayout) m_View.findViewById(R.id.docview_withcontent);
			RelativeLayout docLoadingView = (RelativeLayout) m_View.findViewById(R.id.docview_loading);
			RelativeLayout docPageFailedView = (RelativeLayout) m_View.findViewById(R.id.docview_pagefailed);

			if (docEmptyAnimateTeacherView.getVisibility() == View.VISIBLE)
				returnResult = docEmptyAnimateTeacherView;
			else if (docLoadingView.getVisibility() == View.VISIBLE)
				returnResult = docLoadingView;
			else if (docPageFailedView.getVisibility() == View.VISIBLE)
				returnResult = docPageFailedView;
		}
		else if (docWithoutDocView.getVisibility() == View.VISIBLE)
		{
			RelativeLayout docEmptyAnimateTeacherView = (RelativeLayout) m_View.findViewById(R.id.docview_DocEmptyAnimateTeacherView);
			RelativeLayout docEmptyAnimateView = (RelativeLayout) m_View.findViewById(R.id.docview_DocEmptyAnimateView);
			if (docEmptyAnimateTeacherView.getVisibility() == View.VISIBLE)
				returnResult = docEmptyAnimateTeacherView;
			else if (docEmptyAnimateView.getVisibility() == View.VISIBLE)
				returnResult = docEmptyAnimateView;
		}

		return returnResult;
	}

	/**
	 * Undoes the SyncMgr registrations made in initOnCreate and lets the toolbar undo its own.
	 */
	public void unRegister()
	{
		SyncMgr.getInstance().unRegisterWindowSync(this);
		SyncMgr.getInstance().unRegisterMsgStation(this);
		if (m_DocToolBar != null)
			m_DocToolBar.unRegister();
	}

	/**
	 * Target inner layout. With documents open, loading wins over page failed, which wins over
	 * content; with loading and failed both true the loading layout is chosen. Without documents,
	 * teacher pad mode gets the teacher empty layout only when canAddDoc allows it, and every
	 * other case gets the plain empty layout.
	 */
	private View getViewByDocStatus()
	{
		if (m_TabTable.size() > 0)
		{
			if (m_DocView.isLoading())
				return m_View.findViewById(R.id.docview_loading);

			if (m_DocView.isCurrentPageFailed())
				return m_View.findViewById(R.id.docview_pagefailed);

			return m_View.findViewById(R.id.docview_withcontent);
		}

		if (iMeetingApp.getInstance().isTeacherPadMode())
		{
			if (DocManger.getInstance().canAddDoc())
				return m_View.findViewById(R.id.docview_DocEmptyAnimateTeacherView);
		}

		return m_View.findViewById(R.id.docview_DocEmptyAnimateView);
	}

	/**
	 * Shows the given inner layout and its parent container, hides the other container, and sets
	 * each of the other inner layouts to GONE. A view that is none of the five hides all five
	 * inner layouts and leaves both containers as they were.
	 */
	private void showView(View viewToShow)
	{
		RelativeLayout docDocView = (RelativeLayout) m_View.findViewById(R.id.docview_doc);
		RelativeLayout docWithoutDocView = (RelativeLayout) m_View.findViewById(R.id.docview_withoutdoc);
		RelativeLayout docWithContentView = (RelativeLayout) m_View.findViewById(R.id.docview_withcontent);
		RelativeLayout docLoadingView = (RelativeLayout) m_View.findViewById(R.id.docview_loading);
		RelativeLayout docPageFailedView = (RelativeLayout) m_View.findViewById(R.id.docview_pagefailed);
		RelativeLayout docEmptyAnimateTeacherView = (RelativeLayout) m_View.findViewById(R.id.docview_DocEmptyAnimateTeacherView);
		RelativeLayout docEmptyAnimateView = (RelativeLayout) m_View.findViewById(R.id.docview_DocEmptyAnimateView);

		if (viewToShow == docWithContentView)
		{
			docDocView.setVisibility(View.VISIBLE);
			docWithoutDocView.setVisibility(View.GONE);

			docWithContentView.setVisibility(View.VISIBLE);
		}
		else
			docWithContentView.setVisibility(View.GONE);

		if (viewToShow == docLoadingView)
		{
			docDocView.setVisibility(View.VISIBLE);
			docWithoutDocView.setVisibility(View.GONE);

			docLoadingView.setVisibility(View.VISIBLE);
		}
		else
		{
			// Every call that does not target the loading layout runs this branch, so a presenter
			// sends onDocSyncPageInfo each time, even when the loading layout was already hidden.
			docLoadingView.setVisibility(View.GONE);

			if (UserMgr.getInstance().isPresenter())
			{
				VPObservable.VPEvent ev = new VPObservable.VPEvent();
				ev.strEventName = "onDocSyncPageInfo";
				DocManger.getInstance()
			      .notifyVPObservable(ev);
			}
		}

		if (viewToShow == docPageFailedView)
		{
			docDocView.setVisibility(View.VISIBLE);
			docWithoutDocView.setVisibility(View.GONE);

			docPageFailedView.setVisibility(View.VISIBLE);
		}
		else
			docPageFailedView.setVisibility(View.GONE);

		if (viewToShow == docEmptyAnimateTeacherView)
		{
			docWithoutDocView.setVisibility(View.VISIBLE);
			docDocView.setVisibility(View.GONE);
			docEmptyAnimateTeacherView.setVisibility(View.VISIBLE);
		}
		else
			docEmptyAnimateTeacherView.setVisibility(View.GONE);

		if (viewToShow == docEmptyAnimateView)
		{
			docWithoutDocView.setVisibility(View.VISIBLE);
			docDocView.setVisibility(View.GONE);
			docEmptyAnimateView.setVisibility(View.VISIBLE);
		}
		else
			docEmptyAnimateView.setVisibility(View.GONE);
	}

	/**
	 * Central refresh, skipped while snapshots are being built. It works out the target container
	 * and inner layout, switches to them if needed, then drives the toolbar, the transitions and
	 * the loading spinner, and finally asks the quick-view controller to switch too.
	 */
	public void checkDocView()
	{
		if (this.m_bCanRunCheckDocView == false)
			return;

		RelativeLayout docDocView = (RelativeLayout) m_View.findViewById(R.id.docview_doc);
		RelativeLayout docWithoutDocView = (RelativeLayout) m_View.findViewById(R.id.docview_withoutdoc);

		View viewDocType = getViewByHaveDoc();

		View viewDocView = getViewByDocStatus();
		// Both current-view reads happen before showView runs, so the later container comparison
		// still sees the state before the switch.
		View viewCurrentShowView1 = this.getCurrentShowView1();
		View viewCurrentShowView2 = this.getCurrentShowView2();

		if (viewDocType == docDocView)
		{
			// view2
			{
				if (viewCurrentShowView2 != viewDocView)
					showView(viewDocView);

				this.animateDocToolBar(true);

				// Each starter checks its own flags: the enter runs only when
				// m_bNeedsEnlargeDocAnimation is set, the left-out only during docClose, and the
				// switch only when the active document ID changed.
				if (this.m_nAnimationDuration != 0)
				{
					startDocRightInAnimate();
					startDocLeftOutAnimate();
					startBufferedSwitchAnimate();
				}

                RelativeLayout docWithContentView = (RelativeLayout) m_View.findViewById(R.id.docview_withcontent);
                RelativeLayout docLoadingView = (RelativeLayout) m_View.findViewById(R.id.docview_loading);
                RelativeLayout docPageFailedView = (RelativeLayout) m_View.findViewById(R.id.docview_pagefailed);
				// The spinner is the background drawable of the loading image; it runs only while
				// the loading layout is the target.
				if (viewDocView == docLoadingView)
				{
					ImageView imgLoadView = (ImageView) docLoadingView.findViewById(R.id.imageView_loading);
					AnimationDrawable animation = (AnimationDrawable)imgLoadView.getBackground();
					animation.start();
				}
				else
				{
					ImageView imgLoadView = (ImageView) docLoadingView.findViewById(R.id.imageView_loading);
					AnimationDrawable animation = (AnimationDrawable)imgLoadView.getBackground();
					animation.stop();
				}

                // Annotation buttons are enabled only while real page content is the target, not
                // while loading or after a page failure.
                if (viewDocView == docWithContentView)
				{
					if (m_DocToolBar != null)
                		m_DocToolBar.setAnnotationButtonsAvailable(true);
				}
				else
				{
					if (m_DocToolBar != null)
                		m_DocToolBar.setAnnotationButtonsAvailable(false);
				}
            }
		}
		else
		{
			// With no documents the spinner and the idle frames are stopped here; the no-doc
			// branch below restarts the frames when the plain empty layout is the target.
			RelativeLayout docLoadingView = (RelativeLayout) m_View.findViewById(R.id.docview_loading);
			ImageView imgLoadView = (ImageView) docLoadingView.findViewById(R.id.imageView_loading);
			AnimationDrawable animation = (AnimationDrawable)imgLoadView.getBackground();
			animation.stop();

			stopNoDocAnimate();
		}

		// no doc view
		if (viewDocType == docWithoutDocView)
		{
			if (viewCurrentShowView2 != viewDocView)
				showView(viewDocView);

			// make docframe tool bar invisible at this time.
			this.animateDocToolBar(false);

			// No document is active while the no-doc layouts are shown.
			m_DocView.setActiveView(null);
			RelativeLayout layout1 = (RelativeLayout)m_View.findViewById(R.id.docview_DocEmptyAnimateTeacherView);

			RelativeLayout docEmptyAnimateView = (RelativeLayout) m_View.findViewById(R.id.docview_DocEmptyAnimateView);
			if (viewDocView == docEmptyAnimateView)
				startNoDocAnimate();
			else
				stopNoDocAnimate();

			// The slide-out runs only when the visible container changes from doc to no-doc, as
			// when the last document is closed.
			if (viewCurrentShowView1 != viewDocType)
			{
				if (m_nAnimationDuration != 0)
				{
					startDocLeftOutAnimate();
				}
			}
		}

      // The quick-view controller is told to switch after every refresh, when the activity
      // provides one.
      if (iMeetingApp.getInstance().getIMainActivity() != null &&
          iMeetingApp.getInstance().getIMainActivity().getDocQuickViewController() != null) {
         iMeetingApp.getInstance().getIMainActivity().getDocQuickViewController().switchDocView();
      }
	}


	/**
	 * Broadcast messages arrive through the message station but are ignored here.
	 */
	@Override
	public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj)
	{
	}

	/**
	 * Window status changes are only logged, and only for the D-FBAR window.
	 */
	@Override
	public void onSetWindowStatus(String WndName, int dwStatus)
	{
		if (WndName.compareTo("D-FBAR") == 0)
		{
			VPLog.logI( "- OnSetWindowStatus wnd=%s status=%d", WndName, dwStatus );
		}
	}

	@Override
	public void onSetMeetingMode(byte dwMeetingMode)
	{
	}

	/**
	 * Re-evaluates the shown layout when the change concerns this user or when the user ID is 0.
	 */
	@Override
	public void onUserPrivilegeChange(int dwUserID)
	{
    	if( dwUserID == MeetingMgr.getInstance().myUserID() || dwUserID == 0 )
          {
            checkDocView();
          }
	}

	@Override
	public void onChairManChange(boolean bOldChairManIsMe)
	{
	}

	/**
	 * Runs the page navigation check when this user gains or loses the sync role.
	 */
	@Override
	public void onSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID)
	{
		if (dwSyncUserID == MeetingMgr.myUserID() || dwOldSyncUserID == MeetingMgr.myUserID())
		{
            this.checkDocPageNavigate();
		}
	}

	/**
	 * Any nonzero playing user puts the doc view into work mode 0; a change back to 0 leaves the
	 * mode as it is.
	 */
	@Override
	public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID, int dwOldWRFPlayingUserID)
	{
		if (m_DocView != null && dwWRFPlayingUserID != 0)
		{
			m_DocView.setWorkMode(0);
		}
	}

	public int getAskQuestionID()
	{
		return m_iAskQuestionID;
	}

	/**
	 * IDs below 1 only clear the stored ID. Otherwise it records the ID, tells AskQuestionMgr this
	 * teacher is answering, builds the answer view and fits the layout width. In teacher phone
	 * mode the view is built but never attached, and the layout keeps its old content and
	 * visibility.
	 */
	public void showAskQuestionTeacherAnswerView(int dwQsID, boolean bNeedSend)
	{
		if(dwQsID<1)
		{
			m_iAskQuestionID = 0;
		}
		else
		{
			m_iAskQuestionID = dwQsID;

			AskQuestionMgr.getInstance().teacherAnswering(m_iAskQuestionID, bNeedSend);

			AskQuestionTeacherAnswerView answerView = new AskQuestionTeacherAnswerView(this.m_pIMainActivity.getActivity(), m_iAskQuestionID);

			setAskQuestionLayoutMargins();

			FrameLayout quesLayout = (FrameLayout) m_View.findViewById(R.id.askquestion_teacheranswer_layout);

			if (!iMeetingApp.getInstance().isTeacherPhoneMode())
			{
				quesLayout.setVisibility(View.VISIBLE);
				quesLayout.removeAllViews();
				quesLayout.addView(answerView);
			}
		}
	}

	/**
	 * Clears the stored question ID and hides the answer layout; INVISIBLE keeps its space in the
	 * frame.
	 */
	public final void onAskQuestionAnswered()
	{
		m_iAskQuestionID = 0;
		FrameLayout quesLayout = (FrameLayout) m_View.findViewById(R.id.askquestion_teacheranswer_layout);
		quesLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sizes the answer layout to the pane's current width and full height, left-aligned with no
	 * margins. The gravity passed to the constructor is replaced by LEFT. A pane 1280 wide gives a
	 * layout 1280 wide and MATCH_PARENT tall.
	 */
	public void setAskQuestionLayoutMargins()
	{
		FrameLayout quesTeacherLayout = (FrameLayout) m_View.findViewById(R.id.askquestion_teacheranswer_layout);

		int iWidth = m_View.getWidth();
		// Called on every global layout: setting the same width again would ask for yet another
		// layout pass, without end.
		if (quesTeacherLayout.getLayoutParams() != null && quesTeacherLayout.getLayoutParams().width == iWidth)
			return;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iWidth, FrameLayout.LayoutParams.MATCH_PARENT, 1);
        lp.gravity = Gravity.LEFT;
		lp.setMargins(0,0,0,0);

		quesTeacherLayout.setLayoutParams(lp);
	}

	/**
	 * Phones only; on pads the scale is never reset here. The stored size starts at 0, so the
	 * first call with a real size resets once, and a rotation from 720×1280 to 1280×720 triggers
	 * exactly one more reset.
	 */
	public void checkResetDocWindowSize()
	{
		if (m_DocView == null)
			return;

        if ( VPUtils.isPadDevice() == false )
        {
            int nDocWindoWidth = m_DocView.getWidth();
            int nDocWindoHeight = m_DocView.getHeight();

            if (nDocWindoWidth != m_nLastDocWindoWidth || nDocWindoHeight != m_nLastDocWindoHeight)
            {
                m_nLastDocWindoWidth = nDocWindoWidth;
                m_nLastDocWindoHeight = nDocWindoHeight;

                this.m_DocView.invalidateWithResetScale();
            }
        }
	}

	/**
	 * In teacher phone mode the idle frames are hidden and never started, so there is nothing to
	 * stop.
	 */
	private void stopNoDocAnimate()
	{
		if (iMeetingApp.getInstance().isTeacherPhoneMode())
			return;

		final RelativeLayout docWithoutDocView = (RelativeLayout) m_View.findViewById(R.id.docview_withoutdoc);
		final RelativeLayout docEmptyAnimateView = (RelativeLayout) docWithoutDocView.findViewById(R.id.docview_DocEmptyAnimateView);

		ImageView viewAnimate1 = (ImageView) docEmptyAnimateView.findViewById(R.id.imageView_withoutdoc_animate1);
		AnimationDrawable animation = (AnimationDrawable)viewAnimate1.getDrawable();
		animation.stop();

		ImageView viewAnimate2 = (ImageView) docEmptyAnimateView.findViewById(R.id.imageView_withoutdoc_animate2);
		animation = (AnimationDrawable)viewAnimate2.getDrawable();
		animation.stop();
	}

	/**
	 * Forces the no-doc container and the plain empty layout visible. Outside teacher phone mode
	 * it runs frame 1, hides frame 2 and, 4500 ms later, hands over to startNoDocAnimate2. Each
	 * call posts its own delayed callback, so repeated calls queue several hand-overs.
	 */
	private void startNoDocAnimate()
	{
		final RelativeLayout docWithoutDocView = (RelativeLayout) m_View.findViewById(R.id.docview_withoutdoc);
		final RelativeLayout docEmptyAnimateView = (RelativeLayout) docWithoutDocView.findViewById(R.id.docview_DocEmptyAnimateView);
		docWithoutDocView.setVisibility(View.VISIBLE);
		docEmptyAnimateView.setVisibility(View.VISIBLE);

		final ImageView viewAnimate1 = (ImageView) docEmptyAnimateView.findViewById(R.id.imageView_withoutdoc_animate1);
		final ImageView viewAnimate2 = (ImageView) docEmptyAnimateView.findViewById(R.id.imageView_withoutdoc_animate2);
		if (iMeetingApp.getInstance().isTeacherPhoneMode())
		{
			if (viewAnimate1.getVisibility() != View.GONE)
				viewAnimate1.setVisibility(View.GONE);

			if (viewAnimate2.getVisibility() != View.GONE)
				viewAnimate2.setVisibility(View.GONE);
		}
		else
		{
			viewAnimate1.setVisibility(View.VISIBLE);
			AnimationDrawable animation = (AnimationDrawable)viewAnimate1.getDrawable();
			animation.start();

			viewAnimate2.setVisibility(View.INVISIBLE);

			// The handler uses the calling thread's looper, so the callback runs on that same
			// thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					startNoDocAnimate2();
				}
			}, 4500);
		}
	}

	/**
	 * Swaps from frame 1 to frame 2. It returns early if either no-doc layout was hidden during
	 * the delay, such as when a document opened, so frame 2 never appears over document content.
	 * Frame 1 is only hidden, not stopped.
	 */
	private void startNoDocAnimate2()
	{
		final RelativeLayout docWithoutDocView = (RelativeLayout) m_View.findViewById(R.id.docview_withoutdoc);
		final RelativeLayout docEmptyAnimateView = (RelativeLayout) docWithoutDocView.findViewById(R.id.docview_DocEmptyAnimateView);

		final ImageView viewAnimate1 = (ImageView) docEmptyAnimateView.findViewById(R.id.imageView_withoutdoc_animate1);
		final ImageView viewAnimate2 = (ImageView) docEmptyAnimateView.findViewById(R.id.imageView_withoutdoc_animate2);
		if (iMeetingApp.getInstance().isTeacherPhoneMode())
		{
			if (viewAnimate1.getVisibility() != View.GONE)
				viewAnimate1.setVisibility(View.GONE);

			if (viewAnimate2.getVisibility() != View.GONE)
				viewAnimate2.setVisibility(View.GONE);
		}
		else
		{
			if (docWithoutDocView.getVisibility() != View.VISIBLE)
				return;

			if (docEmptyAnimateView.getVisibility() != View.VISIBLE)
				return;

			viewAnimate1.setVisibility(View.INVISIBLE);
			viewAnimate2.setVisibility(View.VISIBLE);
			AnimationDrawable animation = (AnimationDrawable)viewAnimate2.getDrawable();
			animation.start();
		}
	}

	/**
	 * Tracks the number of files being opened. A sequence of 1, 2, 1, 0 shows the bar at 1, keeps
	 * it at 2, stores 1 without changing visibility, and hides it at 0. Without a tip bar nothing
	 * is tracked.
	 */
	public void updateDocOpenFileOpeningCount(int nCount)
	{
		if (m_DocLoadingTipBar != null)
		{
			if (nCount == 0)
			{
				m_nDocLoadingCount = nCount;
				m_DocLoadingTipBar.setVisibility(View.INVISIBLE);
			}
			else
			{
				if (nCount > m_nDocLoadingCount)
				{
					m_nDocLoadingCount = nCount;
					m_DocLoadingTipBar.setVisibility(View.VISIBLE);
				}
				else
				{
					m_nDocLoadingCount = nCount;
				}
			}
		}
	}

	/**
	 * With a null document it snapshots the last visible child of the content area, skipping both
	 * buffer layers. With a document it makes that document active just long enough to pick its
	 * content, loading or failed layout, snapshots that layout, and then restores the previous
	 * document. The result is null when nothing is visible or no cache could be built.
	 */
	public void saveBitmapForAnimate(RemoteDocument pDoc)
	{
		View docContentView = null;
		ViewGroup docMainContentArea = null;
		RemoteDocument pOldDoc = null;

		docMainContentArea = (ViewGroup) m_View.findViewById(R.id.docview_main_content_area);

		if (pDoc == null)
		{
			// Later visible children overwrite earlier ones, so the last visible child in layout
			// order is the one captured.
			for (int n=0; n<docMainContentArea.getChildCount(); n++)
			{
				View child = docMainContentArea.getChildAt(n);
				int nID = child.getId();
				if (nID == R.id.docview_animate_buffer_1)
					continue;

				if (nID == R.id.docview_animate_buffer_2)
					continue;

				if (child.getVisibility() == View.VISIBLE)
				{
					docContentView = child;
				}
			}

			if (docContentView == null)
			{
				m_BufferedBitmapForAnimation = null;
				return;
			}

			if (docContentView.getVisibility() != View.VISIBLE)
			{
				m_BufferedBitmapForAnimation = null;
				return;
			}
		}
		else
		{
			docContentView = m_View.findViewById(R.id.docview_withcontent);

			pOldDoc = m_DocView.getCurDoc();

			m_DocView.setActiveView(pDoc);

			if (m_DocView.isLoading())
				docContentView = m_View.findViewById(R.id.docview_loading);
			else if (m_DocView.isCurrentPageFailed())
				docContentView = m_View.findViewById(R.id.docview_pagefailed);
		}

		// The flag is lowered only around the build; with a document passed, that document is
		// temporarily active during the build.
		m_bCanRunCheckDocView = false;
		docContentView.buildDrawingCache();
		m_bCanRunCheckDocView = true;

		Bitmap tmpBitmap = docContentView.getDrawingCache();
		if (tmpBitmap == null)
		{
			m_BufferedBitmapForAnimation = null;
		}
		else
		{
			// A mutable copy is kept because the drawing cache is destroyed right after.
			m_BufferedBitmapForAnimation = tmpBitmap.copy(tmpBitmap.getConfig(), true);
		}

		docContentView.destroyDrawingCache();

		// The previous document is restored only if one existed; with none, the passed document
		// stays active.
		if (pOldDoc != null)
			m_DocView.setActiveView(pOldDoc);
	}

	/**
	 * Paints the snapshot as the buffer's background. Below API 16, or without a snapshot, the
	 * buffer is plain white instead; setBackground needs API 16.
	 */
	public void applyBufferedBitmap(View bufferedContentView)
	{
		if (Build.VERSION.SDK_INT < 16)
		{
			bufferedContentView.setBackgroundColor(Color.WHITE);
			return;
		}

		if (m_BufferedBitmapForAnimation == null)
		{
			bufferedContentView.setBackgroundColor(Color.WHITE);
			return;
		}

		Drawable bufferedDrawable = new BitmapDrawable(null, m_BufferedBitmapForAnimation);
		bufferedContentView.setBackground(bufferedDrawable);
	}

	/**
	 * When enabled and buffer 1 is free, the doc container slides in from the right while buffer
	 * 1, carrying the old snapshot, slides out to the left. The target layout is held at half size
	 * for one duration and then grows from half to full, about 400 ms in all at 200 ms per step.
	 * When not enabled, it makes sure the target layout is visible and hides buffer 1 unless
	 * another transition owns it.
	 */
	public void startDocRightInAnimate()
	{
		if ((m_nAnimationDuration != 0) && (m_bNeedsEnlargeDocAnimation == true))
		{
			if (!m_bIsBufferLayer1Animating)
			{
				m_bIsBufferLayer1Animating = true;

				final int nMoveTime = m_nAnimationDuration;
				final int nEnlargeTime = m_nAnimationDuration;

				View docFrameView = m_View.findViewById(R.id.docview_doc);
				docFrameView.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg4));

				// RELATIVE_TO_SELF 1.0 starts the container one full width of its own to the
				// right; it ends at its normal place.
				Animation rightToLeftIntoAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				rightToLeftIntoAnimation.setDuration(nMoveTime);
				rightToLeftIntoAnimation.setFillAfter(false);
				docFrameView.startAnimation(rightToLeftIntoAnimation);

				// move to left
				View bufferedBKGContentView = m_View.findViewById(R.id.docview_animate_buffer_1);
				applyBufferedBitmap(bufferedBKGContentView);
				bufferedBKGContentView.setVisibility(View.VISIBLE);
				Animation rightToLeftOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				rightToLeftOutAnimation.setDuration(nMoveTime);
				rightToLeftOutAnimation.setFillAfter(false);
				bufferedBKGContentView.startAnimation(rightToLeftOutAnimation);

				// into center, need shrink

				View docContentView = this.getViewByDocStatus();

				// From and to scales are both 0.5, so the layout stays at half size, pivoting on
				// its centre, for the whole move.
				Animation stayCenterAnimation = new ScaleAnimation(
						0.5f, 0.5f,		/* hold at half size */
						0.5f, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f,		/* The X,Y scale will be based on the view's center */
						Animation.RELATIVE_TO_SELF, 0.5f);
				stayCenterAnimation.setDuration(nMoveTime);
				stayCenterAnimation.setFillAfter(false);
				stayCenterAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						View docContentView = DocViewController.this.getViewByDocStatus();

						Animation enlargeAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						enlargeAnimation.setDuration(nEnlargeTime);
						enlargeAnimation.setFillAfter(false);
						enlargeAnimation.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								// Frees buffer 1 and drops the snapshot. Buffer 1 is hidden both
								// now and again 100 ms later, so a visibility change made in
								// between is overridden.
								DocViewController.this.m_bIsBufferLayer1Animating = false;
								DocViewController.this.m_BufferedBitmapForAnimation = null;
								Handler handler = new Handler();
								handler.postDelayed(new Runnable()
										{
											@Override
											public void run() {
												DocViewController.this.m_View.findViewById(R.id.docview_animate_buffer_1).setVisibility(View.GONE);
											}
										}
										, 100);
								DocViewController.this.m_View.findViewById(R.id.docview_animate_buffer_1).setVisibility(View.GONE);

								// Recording the now-active ID means the next switch check starts
								// from this document and sees no change.
								RemoteDocument Doc = DocViewController.this.getActiveDoc();
								if (Doc == null)
									DocViewController.this.m_CurrentDocIDBeforeAnimate = "";
								else
								{
									String strID = Doc.getNetClassID().toString();
									DocViewController.this.m_CurrentDocIDBeforeAnimate = strID;
								}

							}
						});
						docContentView.startAnimation(enlargeAnimation);
					}
				});
				docContentView.startAnimation(stayCenterAnimation);
			}
		}
		else
		{
			getViewByDocStatus().setVisibility(View.VISIBLE);

			if (!m_bIsBufferLayer1Animating)
			{
				View bufferedLayer1 = m_View.findViewById(R.id.docview_animate_buffer_1);
				bufferedLayer1.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Compares the active document ID with the one recorded last. For example, recorded "A" and
	 * active "B" gives a transition with "A" switched out and "B" recorded, while recorded ""
	 * gives no transition and just records "B". If a reduce is running nothing else happens;
	 * without a change buffer 1 is hidden; otherwise buffer 1 shrinks from full to half while the
	 * new content fades in and grows from half to full.
	 */
	public void startBufferedSwitchAnimate()
	{
		if (m_bIsBufferLayer1Animating)
		{
			return;
		}

		if (m_nAnimationDuration == 0)
		{
			View bufferedLayer1 = m_View.findViewById(R.id.docview_animate_buffer_1);
			bufferedLayer1.setVisibility(View.GONE);

			return;
		}

		boolean bNeedsAnimation = false;
		RemoteDocument Doc = this.getActiveDoc();
		if (Doc == null)
		{
			bNeedsAnimation = false;
			m_CurrentDocIDBeforeAnimate = "";
		}
		else
		{
			String strID = Doc.getNetClassID().toString();

			if (strID.isEmpty() == true)
				bNeedsAnimation = false;
			else if (m_CurrentDocIDBeforeAnimate.isEmpty() == true)
				bNeedsAnimation = false;
			else if (m_CurrentDocIDBeforeAnimate.equals(strID) == false)
			{
				bNeedsAnimation = true;
				m_DocIDBeingSwitchOut = m_CurrentDocIDBeforeAnimate;
			}

			// The ID is recorded whether or not a transition runs, so the next call compares
			// against this document.
			m_CurrentDocIDBeforeAnimate = strID;
		}

		// The close transition owns the screen; buffer 1 is left exactly as it is.
		if (m_bIsReducingDocAnimation)
		{
			// do nothing
		}
		else if (bNeedsAnimation == false)
		{
			if (m_View.findViewById(R.id.docview_animate_buffer_1).getVisibility() != View.GONE)
				m_View.findViewById(R.id.docview_animate_buffer_1).setVisibility(View.GONE);
		}
		else
		{
			m_bIsBufferLayer1Animating = true;

			View bufferedContentView = m_View.findViewById(R.id.docview_animate_buffer_1);
			applyBufferedBitmap(bufferedContentView);
			bufferedContentView.setVisibility(View.VISIBLE);

			Animation outAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			outAnimation.setDuration(m_nAnimationDuration);
			outAnimation.setFillAfter(false);
			outAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					DocViewController.this.m_bIsBufferLayer1Animating = false;
					DocViewController.this.m_BufferedBitmapForAnimation = null;
					DocViewController.this.m_DocIDBeingSwitchOut = "";

					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
							{
								@Override
								public void run() {
									DocViewController.this.m_View.findViewById(R.id.docview_animate_buffer_1).setVisibility(View.GONE);
								}
							}
							, 100);

					// At the end the target layout is made visible and redrawn.
					DocViewController.this.getViewByDocStatus().setVisibility(View.VISIBLE);
					DocViewController.this.getViewByDocStatus().invalidate();

					RemoteDocument Doc = DocViewController.this.getActiveDoc();
					if (Doc == null)
						DocViewController.this.m_CurrentDocIDBeforeAnimate = "";
					else
					{
						String strID = Doc.getNetClassID().toString();
						DocViewController.this.m_CurrentDocIDBeforeAnimate = strID;
					}
				}

			});
			bufferedContentView.startAnimation(outAnimation);

			View docFrameView = m_View.findViewById(R.id.docview_doc);
			// Transparent frame background, so the pane's own colour shows around the shrinking
			// snapshot; the enter transition uses a solid colour here instead.
			docFrameView.setBackgroundColor(0);
			View contentView = getViewByDocStatus();

			Animation contentFadeInAnimation = new AlphaAnimation(0f, 1f);
			contentFadeInAnimation.setDuration(m_nAnimationDuration);
			// Fill-after keeps the content at full opacity and full size once the set ends.
			contentFadeInAnimation.setFillAfter(true);

			Animation contentInAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			contentInAnimation.setDuration(m_nAnimationDuration);
			contentInAnimation.setFillAfter(true);

			// true makes both animations in the set share one interpolator.
			AnimationSet aset = new AnimationSet(true);
			aset.addAnimation(contentFadeInAnimation);
			aset.addAnimation(contentInAnimation);
			contentView.startAnimation(aset);
		}
	}

	/**
	 * Runs only during docClose. If the closed document is the one being switched out, it cancels
	 * the switch on buffer 1 and the content and releases buffer 1. Buffer 2's content, carrying
	 * the snapshot, then shrinks to half size and holds there. Next the whole buffer 2 frame
	 * slides one width to the left while the target layout slides in from the right. At 200 ms per
	 * step this takes about 400 ms.
	 */
	public void startDocLeftOutAnimate()
	{
		if ((m_nAnimationDuration != 0) && (m_bNeedsReduceDocAnimation == true))
		{
			m_bIsReducingDocAnimation = true;

			// An empty switch-out ID means no switch is in progress, so there is nothing to
			// cancel.
			if (!m_DocIDBeingSwitchOut.isEmpty())
			{
				if (m_DocIDBeingReduced.equals(m_DocIDBeingSwitchOut))
				{
					View bufferedContentView = m_View.findViewById(R.id.docview_animate_buffer_1);
					View contentView = this.getViewByDocStatus();

					bufferedContentView.clearAnimation();
					contentView.clearAnimation();

					m_bIsBufferLayer1Animating = false;
					contentView.setVisibility(View.VISIBLE);
				}
			}

			final int nReduceTime = m_nAnimationDuration;
			final int nMoveTime = m_nAnimationDuration;

			final View bufferedContentView = m_View.findViewById(R.id.docview_animate_buffer_2_content);
			final View bufferedFrameView = m_View.findViewById(R.id.docview_animate_buffer_2);
			applyBufferedBitmap(bufferedContentView);
			bufferedFrameView.setVisibility(View.VISIBLE);
			bufferedContentView.setVisibility(View.VISIBLE);

			Animation reduceAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			reduceAnimation.setDuration(nReduceTime);
			reduceAnimation.setFillAfter(true);
			reduceAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					View bufferedFrameView = DocViewController.this.m_View.findViewById(R.id.docview_animate_buffer_2);
					Animation rightToLeftOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
					rightToLeftOutAnimation.setDuration(nMoveTime);
					rightToLeftOutAnimation.setFillAfter(false);
					rightToLeftOutAnimation.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							// Ends the reduce: clears the flag, drops the snapshot and the reduced
							// ID, and hides buffer 2.
							DocViewController.this.m_bIsReducingDocAnimation = false;
							DocViewController.this.m_BufferedBitmapForAnimation = null;
							DocViewController.this.m_DocIDBeingReduced = "";

							DocViewController.this.m_View.findViewById(R.id.docview_animate_buffer_2).setVisibility(View.GONE);
						}
					});
					bufferedFrameView.startAnimation(rightToLeftOutAnimation);

					View contentView = DocViewController.this.getViewByDocStatus();
					// Any leftover switch animation on the target layout is removed before it
					// slides in.
					contentView.clearAnimation();

					Animation rightToLeftIntoAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
					rightToLeftIntoAnimation.setDuration(nMoveTime);
					rightToLeftIntoAnimation.setFillAfter(false);
					contentView.startAnimation(rightToLeftIntoAnimation);
				}
			});
			bufferedContentView.startAnimation(reduceAnimation);
		}
		else if (m_bIsReducingDocAnimation == true)
		{
			// do nothing for now
		}
	}

	/**
	 * Cancels any animation on buffer 2 and hides it; it leaves m_bIsReducingDocAnimation and the
	 * snapshot as they are.
	 */
	public void checkBufferViewGone()
	{

		if (m_View == null)
			return;


		final View bufferedFrameView = m_View.findViewById(R.id.docview_animate_buffer_2);
		bufferedFrameView.clearAnimation();
		if (bufferedFrameView.getVisibility() != View.GONE)
			bufferedFrameView.setVisibility(View.GONE);
	}

	/**
	 * Records the request first, so it survives the early returns for a missing toolbar and
	 * thumbnail mode. It animates only when visibility actually changes: showing slides the bar up
	 * from one tenth of its height below and fades it in, and hiding does the reverse. After the
	 * animation the final visibility comes from the latest request, shown only in full screen or
	 * teacher pad mode.
	 */
	public void animateDocToolBar(final boolean bShow)
	{
		m_bDocToolBarShow = bShow;

		if ((m_DocToolBarView == null) || m_bThumbnailMode)
		{
			return;
		}

		View viewToolBarContainer = getDocBarContainerView();

		if (viewToolBarContainer == null)
		{
			return;
		}

		int nState = viewToolBarContainer.getVisibility();
		boolean bChanged = false;
		if (bShow && nState != View.VISIBLE)
		{
			bChanged = true;
		}
		if (!bShow && nState == View.VISIBLE)
		{
			bChanged = true;
		}

		if ((m_nAnimationDuration != 0) && bChanged)
		{
			Animation moveAnimation = null;
			Animation fadeAnimation = null;

			if (bShow)
			{
				moveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.0f);
				// Alpha runs from -2 to 1, so it crosses 0 only after two thirds of the duration
				// (-2 + 3t = 0 at t = 2/3); hiding mirrors this.
				fadeAnimation = new AlphaAnimation(-2f, 1f);
			}
			else
			{
				moveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.1f);
				fadeAnimation = new AlphaAnimation(1f, -2f);
			}

			// The container must be visible during a hide too, or the fade would not be seen.
			viewToolBarContainer.setVisibility(View.VISIBLE);

			VPUtils.myClearAnimation(viewToolBarContainer);
			VPUtils.myClearAnimation(m_DocToolBarView);



			moveAnimation.setDuration(m_nAnimationDuration);
			moveAnimation.setFillAfter(false);
			m_DocToolBarView.startAnimation(moveAnimation);

			fadeAnimation.setDuration(m_nAnimationDuration);
			fadeAnimation.setFillAfter(false);
			fadeAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					VPLog.logI("m_bDocToolBarShow=%b", m_bDocToolBarShow);

					Handler handler = new Handler();
					// Posting defers the final visibility change until after the animation end
					// callback has returned.
					handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									if (m_bDocToolBarShow && ((m_pIMainActivity != null && m_pIMainActivity.isFullScreenMode()) || iMeetingApp.getInstance().isTeacherPadMode()))
									{
										viewToolBarContainer.setVisibility(View.VISIBLE);
									}
									else
									{
										viewToolBarContainer.setVisibility(View.GONE);
									}
								}
							}
					);
				}
			});
			viewToolBarContainer.startAnimation(fadeAnimation);

		}
		else
		{
			if (bShow)
			{
				if (viewToolBarContainer.getVisibility() != View.VISIBLE)
					viewToolBarContainer.setVisibility(View.VISIBLE);
			}
			else
			{
				if (viewToolBarContainer.getVisibility() != View.GONE)
					viewToolBarContainer.setVisibility(View.GONE);
			}

			// In the immediate path, leftover animations are cleared only when both the
			// container's and the toolbar's have ended.
			Animation animation_viewToolBarContainer = viewToolBarContainer.getAnimation();
			Animation animation_m_DocToolBarView = m_DocToolBarView.getAnimation();
			if (animation_viewToolBarContainer != null && animation_viewToolBarContainer.hasEnded()
					&&
					animation_m_DocToolBarView != null && animation_m_DocToolBarView.hasEnded())
			{
				VPUtils.myClearAnimation(viewToolBarContainer);
				VPUtils.myClearAnimation(m_DocToolBarView);
			}
		}
	}

	/**
	 * Teacher pad mode uses the container inside the pane; every other mode uses the one on the
	 * activity, which may be absent.
	 */
	private View getDocBarContainerView()
	{
		RelativeLayout docToolBarBoxInside = (RelativeLayout)m_View.findViewById(R.id.doc_toolbar_container);
		RelativeLayout docToolBarBoxOutside = (RelativeLayout)m_pIMainActivity.getActivity().findViewById(R.id.doc_toolbar_container_outside);

		View viewToolBarContainer = docToolBarBoxInside;
		if (!iMeetingApp.getInstance().isTeacherPadMode())
			viewToolBarContainer = docToolBarBoxOutside;

		return viewToolBarContainer;
	}

	/**
	 * Returns the last requested state, not the container's actual visibility.
	 */
	public boolean isDocBarContainerNeedVisible()
	{
		return m_bDocToolBarShow;
	}

	public int getDocBackgroundColor()
	{
		return m_docBackgroundColor;
	}

	public void setLandscapeAttachBox(ViewGroup attachBox)
	{
		m_landscapeAttachBox = attachBox;
	}

	public void setPortraitAttachBox(ViewGroup attachBox)
	{
		m_portraitAttachBox = attachBox;
	}

	/**
	 * Needs both hosts. It empties both and moves the pane into the landscape host, leaves
	 * thumbnail mode, reapplies the background, shows the toolbar container if the last request
	 * was show, and shows the tip action text.
	 */
	public void setToLandscapeAttachMode()
	{
		if ((m_landscapeAttachBox == null) || (m_portraitAttachBox == null))
			return;

		m_landscapeAttachBox.removeAllViews();
		m_portraitAttachBox.removeAllViews();
		m_landscapeAttachBox.addView(m_View);


		m_bThumbnailMode = false;

		m_docBackgroundColor = iMeetingApp.getInstance().getColor(R.color.vp_bg_panel);
		m_View.findViewById(R.id.docview_main_content_area).setBackgroundColor(m_docBackgroundColor);
		m_View.setBackgroundColor(m_docBackgroundColor);
		m_DocView.setBackgroundColor(m_docBackgroundColor);
		if (m_DocView != null)
			m_DocView.setThumbnailMode(false);

		View viewToolBarContainer = getDocBarContainerView();
		if (m_bDocToolBarShow)
			viewToolBarContainer.setVisibility(View.VISIBLE);

		View withoutdoctip_action = m_View.findViewById(R.id.withoutdoc_tip_t_text_2);
		if(withoutdoctip_action.getVisibility() != View.VISIBLE)
			withoutdoctip_action.setVisibility(View.VISIBLE);
	}

	/**
	 * Needs both hosts. It moves the pane into the portrait host and enters thumbnail mode. The
	 * toolbar container is hidden whatever the last request was, but the request itself is kept
	 * for a later switch back, and the tip action text is hidden.
	 */
	public void setToPortraitAttachMode()
	{
		if ((m_landscapeAttachBox == null) || (m_portraitAttachBox == null))
			return;

		m_landscapeAttachBox.removeAllViews();
		m_portraitAttachBox.removeAllViews();
		m_portraitAttachBox.addView(m_View);

		m_bThumbnailMode = true;

		m_docBackgroundColor = iMeetingApp.getInstance().getColor(R.color.vp_bg_panel);
		m_View.findViewById(R.id.docview_main_content_area).setBackgroundColor(m_docBackgroundColor);
		m_View.setBackgroundColor(m_docBackgroundColor);
		m_DocView.setBackgroundColor(m_docBackgroundColor);
		if (m_DocView != null)
			m_DocView.setThumbnailMode(true);

		View viewToolBarContainer = getDocBarContainerView();
		viewToolBarContainer.setVisibility(View.GONE);

		View withoutdoctip_action = m_View.findViewById(R.id.withoutdoc_tip_t_text_2);
		if(withoutdoctip_action.getVisibility() != View.GONE)
			withoutdoctip_action.setVisibility(View.GONE);
	}
}
