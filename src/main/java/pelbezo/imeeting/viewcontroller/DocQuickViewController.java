/*
 * Drives a document quick-view panel that swaps between a cloud document list (portrait or
 * landscape) and a document thumbnail pane by toggling child views looked up by id in one master
 * view. initOnCreate wires the panel after both controller setters have been called, then starts
 * in thumbnail mode, attaches button listeners and subscribes to document events. Every mode
 * change goes through setContentType, which lays out the views, reapplies the teacher-phone
 * visibility rules, then refreshes an empty cloud list. A DocManger observer keeps the page-number
 * text in step with the active document until unRegister removes it.
 */
package pelbezo.imeeting.viewcontroller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import pelbezo.common.VPObservable;
import pelbezo.docview.DocManger;
import pelbezo.docview.RemoteDocument;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

/**
 * 文档快捷浏览窗口
 * 这是一个All In One式的窗口
 * 它由顶部状态栏，下面的内容窗格，底部浏览导航窗格组成
 * 内容窗格能根据内容类型进行不同布局
 * 
 * 注意：这里有很多view实际是按照view id来操作的
 * @see pelbezo.imeeting.viewcontroller.DocQuickViewController.doLayoutByContentType
 *
 */
public class DocQuickViewController {
	/**
	 * 内容类型=云文档列表
	 */
	public static final int TYPE_CLOUD_DOC_LIST_PORTRAIT = 1;
	/**
	 * Landscape variant of the cloud list: only the cloud-doc title text stays visible in the top
	 * block, and no button leads back to the thumbnail pane.
	 */
	public static final int TYPE_CLOUD_DOC_LIST_LANDSCAPE = 2;	
	
	/**
	 * 内容类型=文档缩略图浏览
	 */
	public static final int TYPE_DOC_THUMBNAIL = 3;	
	
	/**
	 * Master View
	 */
	private View m_View = null;
	
	/**
	 * IMainActivity
	 */
	private IMainActivity m_pIMainActivity = null;	
	
	/**
	 * 回调
	 */
	private IDocQuickViewCallBack m_IDocQuickViewCallBack = null;
	
	/**
	 * 底部页面导航窗格
	 */
	private View m_Pager_DocQuickViewView = null;
	
	/**
	 * DocOpenFileController
	 */
	private DocOpenFileController m_DocOpenFileController = null;
	
	/**
	 * DocViewController
	 */
	private DocViewController m_DocViewController = null;
	
	/**
	 * 内容类型
	 */
	private int m_nContentType = TYPE_CLOUD_DOC_LIST_PORTRAIT;
	
	/**
	 * Cloud Doc View Box
	 */
	private FrameLayout m_CloudDocViewBox;
	
	/**
	 * Thumbnail View Box
	 */	
	private FrameLayout m_ThumbnailViewBox;
	
	/**
	 * Held so that unRegister removes the same observer instance that registerObserver added to
	 * DocManger.
	 */
	private Observer m_docObserver = null;
	
	/**
	 * init at OnCreate
	 */
	public void initOnCreate(View Module_MainView) {
		// The main activity supplies the pager view; it must exist before this call.
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
		
		m_View = Module_MainView;
		m_Pager_DocQuickViewView = m_pIMainActivity.getDocQuickViewPager();
		
        // Both boxes are looked up once here and returned later by the getters.
        m_CloudDocViewBox = (FrameLayout) m_View.findViewById(R.id.docquickview_clouddoc_list_box);
        m_ThumbnailViewBox = (FrameLayout) m_View.findViewById(R.id.thumbnail_view_box);
        
        // m_DocOpenFileController is used without a null check, so setDocOpenFileController must
        // be called before initOnCreate; clearing the box first keeps the list view attached only
        // once.
        FrameLayout box = getCloudDocViewBox();
        box.removeAllViews();
        box.addView(m_DocOpenFileController.getView());
        m_DocOpenFileController.getView().setVisibility(View.VISIBLE);
		
		//launch with doc thumbnail
		setContentType(TYPE_DOC_THUMBNAIL);
		// A background id of 0 is passed to each button; the two plain buttons and all five image
		// buttons used here have their own branch in the listeners, so the fallback that applies
		// this id is not taken for them.
		setClickListen(R.id.docquickview_topblock_openclouddoc_btn, 0, m_View);
		setClickListen(R.id.docquickview_topblock_return_btn, 0, m_View);
		setImageBtnClickListen(R.id.docquickview_topblock_switchdoc_btn, 0, m_View);
		setImageBtnClickListen(R.id.docquickview_topblock_closedoc_btn, 0, m_View);
		setImageBtnClickListen(R.id.docquickview_topblock_fullscreen_btn, 0, m_View);
		setImageBtnClickListen(R.id.thumbnail_nextpage_btn, 0, m_View);
		setImageBtnClickListen(R.id.thumbnail_prevpage_btn, 0, m_View);
		
		// Registration comes last so no page-info event reaches the handler before the views above
		// are looked up.
		setThumbnailViewBoxSize();
		registerObserver();
    }
	
	private void registerObserver()
	{
		m_docObserver = new Observer() {
			
			@Override
			public void update(Observable observable, Object data) {
				// Every event payload is cast to VPEvent; any event name other than
				// onDocSyncPageInfo is ignored.
				VPObservable.VPEvent ev = (VPObservable.VPEvent) data;
				if (ev.strEventName.equals("onDocSyncPageInfo"))
				{
					onDocSyncPageInfo();
				}
			}
		};
		DocManger.getInstance().addDocOperationObserver(m_docObserver);		
	}
	
	public void unRegister()
	{
		// Call when the panel is torn down; otherwise DocManger keeps a reference to this
		// controller through the observer.
		DocManger.getInstance().deleteDocOperationObserver(m_docObserver);
	}
	
	private void setThumbnailViewBoxSize() {
	}
    
	/**
     * 设置按钮被点击的回调
     */
    public void setDocQuickViewButtonClickListener(IDocQuickViewCallBack pIDocQuickViewCallBack) {
    	m_IDocQuickViewCallBack = pIDocQuickViewCallBack;
    }
    
    /**
     * 设置按钮被点击的监听器
     * @param id
     * @param backid
     * @param nView
     */
    public void setClickListen(int id, int backid, View nView) {
    	// With a null view no listener is attached and the call does nothing.
    	if (nView != null) {
	    	final Button btn = (Button) nView.findViewById(id);
	    	final int bkgroundid = backid;
	            btn.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	int i = v.getId();
	                    	// Open switches to the portrait cloud list and return goes back to
	                    	// thumbnails; each layout hides the button that was pressed and shows
	                    	// the other.
	                    	if (i == R.id.docquickview_topblock_openclouddoc_btn) {
	                    		setContentType(TYPE_CLOUD_DOC_LIST_PORTRAIT);
	                    	} 
	                    	else if (i ==  R.id.docquickview_topblock_return_btn) {
	                    		setContentType(TYPE_DOC_THUMBNAIL);
	                    	} 
	                    	else {
	                    		btn.setBackgroundResource(bkgroundid);
	                    	}
	                    }
	            });
    	}
    }
    
    /**
     * 设置图片按钮被点击的监听器
     * @param id
     * @param backid
     * @param nView
     */
    public void setImageBtnClickListen(int id, int backid, View nView) {
    	// nView is dereferenced without a check here, so callers must pass a non-null view that
    	// contains the id.
    	final ImageButton imgbtn = (ImageButton) nView.findViewById(id);
    	final int bkgroundid = backid;
    	imgbtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			int i = v.getId();
    			if (i == R.id.docquickview_topblock_switchdoc_btn) {
    				onSwitchDocBtn();
    			}
    			else if (i == R.id.docquickview_topblock_closedoc_btn) {
    				onCloseDocBtn();
    			}
    			else if (i == R.id.docquickview_topblock_fullscreen_btn) {
    				onFullScreenBtn();
    			}
    			else if (i == R.id.thumbnail_nextpage_btn) {
    				onThumbnailNextPageBtn();
    			}
    			else if (i == R.id.thumbnail_prevpage_btn) {
    				onThumbnailPrevPageBtn();
    			}
    			else
    				imgbtn.setImageResource(bkgroundid);	            
    		}
    	});
    }
    
    /**
     * 切换当前文档
     */
    private void onSwitchDocBtn() {
    	// Switching documents only happens while logged into a meeting; otherwise the tap is
    	// ignored.
    	if (MeetingMgr.getInstance().isMeetingLogined())
    	{
    		DocManger.getInstance().switchToNextDoc(true);
    	}
    }
    
    /**
     * 全屏切换
     */
    private void onFullScreenBtn() {
		// The fullscreen change is left to whoever registered the callback; with none set the tap
		// does nothing.
		if (m_IDocQuickViewCallBack != null)
			m_IDocQuickViewCallBack.onFullScreenButtonClicked();
    }
    
    /**
     * 关闭文档按钮
     */
    private void onCloseDocBtn() {
    	// Outside a logged-in meeting no dialog appears; inside one, the active document is closed
    	// only after the user confirms.
    	if (MeetingMgr.getInstance().isMeetingLogined())
    	{
	        String strMsg = "是否关闭当前文档？";
	        new AlertDialog.Builder(iMeetingApp.getInstance().getMainActivity()).setTitle("提示")
	                .setMessage(strMsg)
	           .setPositiveButton("确定",
	        	 new DialogInterface.OnClickListener() {
	                     @Override
	                     public void onClick(
	                                     DialogInterface dialog, int which) {
	                    	 DocManger.getInstance().closeActiveDoc();
	                     }
	            }).setNegativeButton("取消",
	            		new DialogInterface.OnClickListener() {
	                         @Override
	                         public void onClick(DialogInterface dialog,
	                                         int which) {
	                             dialog.cancel();
	                     }
	            }).show();    	
    	}
    }  
    
    /**
     * 缩略图上一页
     */
    private void onThumbnailPrevPageBtn() {
    	// Paging is delegated to the document view; before setDocViewController is called these
    	// buttons do nothing.
    	if (m_DocViewController != null)
    		m_DocViewController.getDocView().doPreAction();
    }
    
    /**
     * 缩略图下一页
     */
    private void onThumbnailNextPageBtn() {
    	if (m_DocViewController != null)
    		m_DocViewController.getDocView().doNextAction();
    }
    
    /**
     * 切换文档界面的界面显示内容
     * 仅在教师手机模式下，按当前内容类型和文档状态显示或隐藏文档操作相关控件
     */
    public void switchDocView() {
    	// Runs after the layout step, so in teacher phone mode it can hide the switch and close
    	// buttons that doLayoutDocThumbnail has just made visible.
    	if (iMeetingApp.getInstance().isTeacherPhoneMode())
    	{
    		boolean bShowTheseView = false;
    		// All four conditions must hold: thumbnail mode, at least one document, a doc view
    		// controller, and a non-empty tab table. For example, thumbnail mode with a document
    		// count of 0 hides all five views.
    		if ( m_nContentType == TYPE_DOC_THUMBNAIL &&
    				DocManger.getInstance().getDocCount() != 0 &&
    				iMeetingApp.getInstance().getIMainActivity().getDocViewController() != null &&
    				iMeetingApp.getInstance().getIMainActivity().getDocViewController().getTabTable().size() != 0 )
    		{
    			bShowTheseView = true;
    		}
    		
    		// Only the five document controls are affected; the open, return and fullscreen
    		// buttons keep the state the layout step gave them.
    		final View switchdoc_btn = 
    				m_View.findViewById(R.id.docquickview_topblock_switchdoc_btn);

    		final View closedoc_btn = 
    				m_View.findViewById(R.id.docquickview_topblock_closedoc_btn);
    		
    		final View pageinfo_text = 
    				m_View.findViewById(R.id.quickview_pageinfo_text);
    		
    		final View nextpage_btn =
    				m_View.findViewById(R.id.thumbnail_nextpage_btn);
    		
    		final View prevpage_btn =
    				m_View.findViewById(R.id.thumbnail_prevpage_btn);
    		
    		if ( bShowTheseView )
    		{
    			// Visibility is written only when it differs from the wanted state, so repeat
    			// calls leave unchanged views alone.
    			if ( switchdoc_btn.getVisibility() != View.VISIBLE )
    				switchdoc_btn.setVisibility(View.VISIBLE);
    			
    			if ( closedoc_btn.getVisibility() != View.VISIBLE )
    				closedoc_btn.setVisibility(View.VISIBLE);
    			
    			if ( pageinfo_text.getVisibility() != View.VISIBLE )
    				pageinfo_text.setVisibility(View.VISIBLE);
    			
    			if ( nextpage_btn.getVisibility() != View.VISIBLE )
    				nextpage_btn.setVisibility(View.VISIBLE);
    			
    			if ( prevpage_btn.getVisibility() != View.VISIBLE )
    				prevpage_btn.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			if ( switchdoc_btn.getVisibility() != View.GONE )
    				switchdoc_btn.setVisibility(View.GONE);
    			
    			if ( closedoc_btn.getVisibility() != View.GONE )
    				closedoc_btn.setVisibility(View.GONE);
    			
    			if ( pageinfo_text.getVisibility() != View.GONE )
    				pageinfo_text.setVisibility(View.GONE);
    			
    			if ( nextpage_btn.getVisibility() != View.GONE )
    				nextpage_btn.setVisibility(View.GONE);
    			
    			if ( prevpage_btn.getVisibility() != View.GONE )
    				prevpage_btn.setVisibility(View.GONE);
    		}
    	}
    }
    
    /**
     * 当云文档列表为空的时候，刷新
     * 这里包括：
     * 竖屏
     * 横屏
     */
    public void doCloudDocListRefreshWhenNone() {
    	// Only runs while a cloud list is shown, and only when the list is empty, so switching to
    	// thumbnails never triggers a reload.
    	if ( m_nContentType == TYPE_CLOUD_DOC_LIST_PORTRAIT || 
    			m_nContentType == TYPE_CLOUD_DOC_LIST_LANDSCAPE )
    	{
        	if (m_DocOpenFileController != null && m_DocOpenFileController.isEmptyCloudDocList())
        		m_DocOpenFileController.doRefresh();
    	}
    }
    
    /**
     * 取得云文档列表所在窗格
     */
    public FrameLayout getCloudDocViewBox() {
		return m_CloudDocViewBox;
    }
    
    /**
     * 取得文档缩略图窗格
     */
    public FrameLayout getThumbnailViewBox() {
		return m_ThumbnailViewBox;
    }

    /**
     * @param docOpenFileController the docOpenFileController to set
     */
	public void setDocOpenFileController(
			DocOpenFileController docOpenFileController) {
	
		m_DocOpenFileController = docOpenFileController;
	}
	
    /**
     * @param docViewController the docViewController to set
     */
	public void setDocViewController(
			DocViewController docViewController) {
	
		m_DocViewController = docViewController;
	}	
	
	/**
	 * 设置文档内容类型
	 * @param nContentType
	 */
	public void setContentType(int nContentType) {
		// The field is set before the layout runs because all three steps below read
		// m_nContentType.
		m_nContentType = nContentType;

		/**
		 * 重新布局界面UI
		 */
		doLayoutByContentType();
		// The order matters: the layout first sets the base visibility, then switchDocView applies
		// the teacher-phone rules on top, then an empty list is refreshed.
		switchDocView();
		doCloudDocListRefreshWhenNone();
	}
	
	public void setPortraitMode() {
		// Portrait orientation maps to the thumbnail pane rather than to the portrait cloud list.
		setContentType(TYPE_DOC_THUMBNAIL);
	}
	
	public boolean isDocThumbnail() {
		return ( m_nContentType == TYPE_DOC_THUMBNAIL );
	}
	
	public void setLandscapeMode() {
		// Landscape orientation always shows the landscape cloud list, whatever mode was active
		// before.
		setContentType(TYPE_CLOUD_DOC_LIST_LANDSCAPE);
	}
	
	/**
     * 根据当前内容，重新布局界面UI
     */
	public void doLayoutByContentType() {
		// An unknown type matches no branch and leaves the layout as it was, though the field has
		// already been changed.
		if (m_nContentType == TYPE_CLOUD_DOC_LIST_PORTRAIT)	{
			doLayoutCloudDocListPortrait();
		}
		else if (m_nContentType == TYPE_CLOUD_DOC_LIST_LANDSCAPE) {
			doLayoutCloudDocListLandscape();
		}
		else if (m_nContentType == TYPE_DOC_THUMBNAIL) {
			doLayoutDocThumbnail();
		}
	}
	
	public void onOpenNewDocSelected() {
		// Only the portrait list returns to thumbnails after a document is chosen; the landscape
		// list stays as it is.
		if (m_nContentType == TYPE_CLOUD_DOC_LIST_PORTRAIT) {
			setContentType( TYPE_DOC_THUMBNAIL );
		}
	}
	
	/**
	 * 内容布局= Cloud Doc List (Portrait 竖屏)
	 */
	private void doLayoutCloudDocListPortrait()	{
		/**
		 * Topblock
		 */
		m_View.findViewById(R.id.docquickview_topblock_clouddoc_text).setVisibility(View.GONE);
		
		// Portrait list: open, switch and close are hidden; return and fullscreen stay visible so
		// the user can go back or go fullscreen.
		m_View.findViewById(R.id.docquickview_topblock_openclouddoc_btn)
		.setVisibility(View.GONE);
        
		m_View.findViewById(R.id.docquickview_topblock_return_btn)
		.setVisibility(View.VISIBLE);	
		
		m_View.findViewById(R.id.docquickview_topblock_switchdoc_btn)
		.setVisibility(View.GONE);
		
		m_View.findViewById(R.id.docquickview_topblock_closedoc_btn)
		.setVisibility(View.GONE);
		
		m_View.findViewById(R.id.docquickview_topblock_fullscreen_btn)
		.setVisibility(View.VISIBLE);
		
		/**
		 * Cloud Doc List Box
		 */
		m_View.findViewById(R.id.docquickview_clouddoc_list_box)
		.setVisibility(View.VISIBLE);
		
		m_View.findViewById(R.id.docquickview_frame_thumbnail)
		.setVisibility(View.GONE);
	}
	
	/**
	 * 内容布局= Cloud Doc List (Landscape 横屏)
	 */
	private void doLayoutCloudDocListLandscape() {
		/**
		 * Topblock
		 */
		m_View.findViewById(R.id.docquickview_topblock_clouddoc_text).setVisibility(View.VISIBLE);
		
		// Landscape list hides every top-block button, so leaving this mode relies on
		// setPortraitMode or another setContentType call.
		m_View.findViewById(R.id.docquickview_topblock_openclouddoc_btn)
		.setVisibility(View.GONE);
        
		m_View.findViewById(R.id.docquickview_topblock_return_btn)
		.setVisibility(View.GONE);	
		
		m_View.findViewById(R.id.docquickview_topblock_switchdoc_btn)
		.setVisibility(View.GONE);
		
		m_View.findViewById(R.id.docquickview_topblock_closedoc_btn)
		.setVisibility(View.GONE);		
		
		m_View.findViewById(R.id.docquickview_topblock_fullscreen_btn)
		.setVisibility(View.GONE);
		
		/**
		 * Cloud Doc List Box
		 */
		m_View.findViewById(R.id.docquickview_clouddoc_list_box)
		.setVisibility(View.VISIBLE);
		
		m_View.findViewById(R.id.docquickview_frame_thumbnail)
		.setVisibility(View.GONE);		
	}
	
	/**
	 * 内容布局= Doc Thumbnail (文档缩略图)
	 */
	private void doLayoutDocThumbnail() {
		/**
		 * Topblock
		 */
		m_View.findViewById(R.id.docquickview_topblock_clouddoc_text).setVisibility(View.GONE);
		
		// Thumbnail mode shows open, switch, close and fullscreen; switchDocView may then hide
		// switch and close in teacher phone mode.
		m_View.findViewById(R.id.docquickview_topblock_openclouddoc_btn)
		.setVisibility(View.VISIBLE);
		
		m_View.findViewById(R.id.docquickview_topblock_return_btn)
		.setVisibility(View.GONE);	
		
		m_View.findViewById(R.id.docquickview_topblock_switchdoc_btn)
		.setVisibility(View.VISIBLE);
		
		m_View.findViewById(R.id.docquickview_topblock_closedoc_btn)
		.setVisibility(View.VISIBLE);
		
		m_View.findViewById(R.id.docquickview_topblock_fullscreen_btn)
		.setVisibility(View.VISIBLE);
		
		/**
		 * Doc Thumbnail Box
		 */
		m_View.findViewById(R.id.docquickview_clouddoc_list_box)
		.setVisibility(View.GONE);
				
		// The thumbnail frame and the cloud list box are shown one at a time; every layout sets
		// both.
		m_View.findViewById(R.id.docquickview_frame_thumbnail)
		.setVisibility(View.VISIBLE);
	}	
	
	private void onDocSyncPageInfo() {
		// With no active document the page text is hidden and left as it was; otherwise it is
		// shown and rewritten.
		RemoteDocument doc = DocManger.getInstance().getActiveDoc();
		if (doc == null) {
			m_View.findViewById(R.id.quickview_pageinfo_text).setVisibility(View.GONE);
		} else {
			m_View.findViewById(R.id.quickview_pageinfo_text).setVisibility(View.VISIBLE);
		}
			
		if ( doc != null )
		{
			int nTotalPageCount = doc.getPageCount();
			int nCurrentPage = doc.getCurPageNow();
			// Current page comes first: current page 3 of a 10-page document gives "第3/10页".
			String strText = String.format("第%d/%d页", nCurrentPage, nTotalPageCount);
			((TextView)m_View.findViewById(R.id.quickview_pageinfo_text)).setText(strText);
		}		
	}	
	
	/**
	 * 回调接口定义
	 *
	 */
	public interface IDocQuickViewCallBack {
		
		/**
		 * 全屏按钮被点击
		 */
		void onFullScreenButtonClicked();
	}	
}
