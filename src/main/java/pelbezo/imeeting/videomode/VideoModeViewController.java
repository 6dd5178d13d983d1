/*
 * Drives the meeting's video-mode screens: a portrait and a landscape phone layout, each with a
 * user list, one large view and a low-flow placeholder, plus one-, two- and many-video modules on
 * pads. One of the two init methods must run first; the phone init builds the views and list
 * controllers, and the pad init inflates and stacks the modules. Rotation, show-flag, list-click
 * and user-list events update a few flags and then mostly go through refreshVideoList.
 * refreshVideoList uses getVideoModeShowType to pick a branch, and many branches defer their work
 * to later Handler turns. The large-video user ID lives in each list controller's
 * m_dwLargeVideoUserID and is copied between them when the screen turns. checkViewStatus decides
 * between the no-video, low-flow and normal views.
 */
package pelbezo.imeeting.videomode;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import pelbezo.av.AVEngine;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.videomode.VideoModeXX.VideoMode3X3ViewLayout;
import pelbezo.imeeting.videomode.VideoModeXX.VideoModeLayoutBase;
import pelbezo.imeeting.viewcontroller.MTabViewController;
import pelbezo.imeeting.viewcontroller.VideoViewController;

public class VideoModeViewController {

	/**
	 * On pads m_nPadShowMode holds one of these, and VIDOEMODE_NONE also means the single-video
	 * module is shown (see setPadOneVideo). On phones the value is derived from the orientation
	 * and show flags.
	 */
	public final static int VIDOEMODE_NONE = 0;
	public final static int VIDOEMODE_PHONE_PORTRAIT = 1;
	public final static int VIDOEMODE_PHONE_LANDSCAPE = 2;
	public final static int VIDOEMODE_PAD_2VIDEO = 3;
	public final static int VIDOEMODE_PAD_VIDEOMORE = 4;
	
	/**
	 * Values for m_nPhonePortraitSubMode, which starts at 1, the single large video with a list.
	 */
	public final static int PHONE_PORTRAIT_ONELARGE_VIDEO = 1;
	public final static int PHONE_PORTRAIT_3X3_VIDEO = 2;
	
	private IMainActivity m_pIMainActivity = null;
	private VideoViewController m_VideoViewController = null;
	/**
	 * The two-video and more-video controllers are created only in initOnCreate_Pad, so they stay
	 * null on the phone path.
	 */
	private TwoVideoViewController m_TwoVideoViewController = null;
	private MoreVideoViewController m_MoreVideoViewController = null;
	
	private VideoViewSingleVideoLayout m_phonePortraitLargeVideoView = null;
	private VideoViewSingleVideoLayout m_phoneLandscapeLargeVideoView = null;
	private View m_phonePortraitOneLargeVideo_Frame = null;
	private ViewGroup m_phonePortraitMoreVideo_Frame = null;
	private VideoMode3X3ViewLayout m_phonePortraitMoreVideo_3X3_Layout = null;// 竖屏
	/**
	 * Both list controllers are needed: most phone methods return early or do nothing when either
	 * is null, and each one holds the large-video user ID for its orientation.
	 */
	private VideoListViewController m_PortraitCtrl = null;
	private VideoListViewController m_LandscapeCtrl = null;
	
	private View m_View_Pad_TopFrame = null;
	private View m_View_Pad_Module_OneVideoView_Frame = null;
	private View m_View_Pad_Module_TwoVideoView_Frame = null;
	private View m_View_Pad_Module_MoreVideoView_Frame = null;

	private View m_View_Portrait = null;
	private ImageButton m_Button_Switch_Open = null;
	private ImageButton m_Button_Switch_WeakenOpen = null;
	private ImageButton m_Button_Switch_Pack = null;
	private View m_View_Portrait_NoVideo_Layout = null;
	private View m_View_Portrait_LowFlow_Layout = null;
	private ViewGroup m_View_Portrait_LowFlow_LocalVideo_Layout = null;
	private VideoViewSingleVideoLayout m_View_Portrait_LowFlow_LocalVideo_Layout_VideoLayout = null;
	
	/**
	 * Handed to the portrait list controller as its temporary local-video layout; the 3x3 refresh
	 * also renders the user's own video here.
	 */
	private ViewGroup m_View_Portrait_ForListUse_LocalVideo_Layout = null;
	private VideoViewSingleVideoLayout m_View_Portrait_ForListUse_LocalVideo_Layout_VideoLayout = null;
	
	private View m_View_Portrait_VideoMode_Layout = null;
	private View m_View_Landscape_ListBox = null;
	private View m_View_Landscape_NoVideo_Layout = null;
	private View m_View_Landscape_VideoMode_Layout = null;
	
	private View m_View_Landscape_VideoViewLarge_Box = null;
	private View m_View_Landscape_Switch_Layout = null;
	private View m_View_Landscape_LowFlow_Layout = null;
	private ViewGroup m_View_Landscape_LowFlow_LocalVideo_Layout = null;
	private VideoViewSingleVideoLayout m_View_Landscape_LowFlow_LocalVideo_Layout_VideoLayout = null;
	private ViewGroup m_View_Landscape_ForListUse_LocalVideo_Layout = null;
	private VideoViewSingleVideoLayout m_View_Landscape_ForListUse_LocalVideo_Layout_VideoLayout = null;

	private ViewGroup m_View_ForPadUse_LocalVideo_Layout = null;
	private VideoViewSingleVideoLayout m_View_ForPadUse_LocalVideo_Layout_VideoLayout = null;
	
	/**
	 * Handler() with no Looper binds to the thread that builds this object, so the object must be
	 * built on a thread with a Looper, normally the UI thread. The runnable is posted 5 s after a
	 * pack click and removed on an open click.
	 */
	Handler m_changeToWeakenOpenHandler = new Handler();
	Runnable m_changeToWeakenOpenRunnable = new Runnable() {
		@Override
		public void run() {
			setSwitchButton_WeakenOpen();
		}
	};
	
	/**
	 * Set only by showLandscapeView and cleared only by hideLandscapeView; many decisions branch
	 * on it.
	 */
	private boolean m_bInLandscapeMode = false;
	private boolean m_bPhone_Portrait_VideoModeShow = false;
	private boolean m_bPhone_Landscape_VideoModeShow = false;
	/**
	 * Starts at 0, which is VIDOEMODE_NONE, so a pad begins in the single-video mode with no
	 * transition work done.
	 */
	private int m_nPadShowMode = 0;
	private int m_nPhonePortraitSubMode = 1;
	/**
	 * Ensures the landscape list opens automatically only once after initLandscape, the first time
	 * showLandscapeView runs.
	 */
	private boolean m_bPhone_Landscape_VideoModeListBox_AutoOpened = false;
	private boolean m_bPhone_Landscape_VideoModeListBox_Open = false;
	
	private MTabViewController m_MTabViewController = null;
	/**
	 * Lets checkVideoModeSwitch act only when the video user count changes, not on every call with
	 * the same count.
	 */
	private int m_nLastCheckVideoCount = 0;
	private boolean m_bPadVideoMode = false;

	/**
	 * Both init methods reset this to -1. The first setPadMoreVideo call therefore sees a change
	 * and forces a reset, unless getVideoModeLayout itself returns -1.
	 */
	int m_nLastVideoModeLayout = -1; 
	int m_nLastMaxVideoUserID = 0;
	
	/**
	 * Landscape views are looked up only if a landscape root is given. The landscape list needs
	 * both the list box and the large-video box, and the switch buttons are wired only if their
	 * layout is found.
	 */
	public void initOnCreate_Phone(IMainActivity MainActivity,
			View Portrait_MainView, View Landscape_MainView) {
		m_nLastVideoModeLayout = -1;
		m_nLastMaxVideoUserID = 0;
		
		// Must be assigned before the init helpers run, because each of them calls getActivity on
		// it.
		m_pIMainActivity = MainActivity;
		m_View_Portrait = Portrait_MainView;
		if (Landscape_MainView != null) {
			m_View_Landscape_ListBox = Landscape_MainView
					.findViewById(R.id.main_videolistview_box);
			m_View_Landscape_Switch_Layout = Landscape_MainView
					.findViewById(R.id.videomode_switch_layout);
			m_View_Landscape_VideoViewLarge_Box = Landscape_MainView
					.findViewById(R.id.videomode_videoview_large_box);
		}

		if (m_View_Portrait != null) {
			initPortrait();
		}

		if (m_View_Landscape_ListBox != null
				&& m_View_Landscape_VideoViewLarge_Box != null) {
			initLandscape();
		}

		if (m_View_Landscape_Switch_Layout != null) {
			initLandscapeSwitch();
		}
		
		// Pairs with isLowFlowChangedSinceCache, which checkNeedResetLowFlowMode reads later.
		VideoMgr.getInstance().cacheLowFlow();
	}

	/**
	 * Wraps the horizontal list in a RecyclerViewParent so that touching the list pauses the chat
	 * pager's scrolling. The wrapper is then sized, and the large view, the 3x3 grid and the
	 * buttons are wired.
	 */
	private void initPortrait() {
		ViewGroup listLayout = (ViewGroup) m_View_Portrait.findViewById(R.id.videomode_listlayout_horizontal);
		View listView = m_View_Portrait.findViewById(R.id.videomode_RecyclerView_horizontal);
		
		// 用拦截触摸事件的父布局替换列表外层布局
		ViewGroup vg = (ViewGroup)listLayout.getParent();
		// A view can have only one parent, so the old wrapper is detached here and emptied below
		// before the list view moves into the new wrapper.
		vg.removeView(listLayout);
		{
			ViewGroup listLayoutOld = listLayout;
			listLayout.removeAllViews();

			listLayout = new RecyclerViewParent(m_pIMainActivity.getActivity());

			listLayout.setLayoutParams(listLayoutOld.getLayoutParams());
			listLayout.setId(listLayoutOld.getId());
			listLayout.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_color_vm_videolist_bkg));
			
			listLayout.addView(listView);
		}
		vg.addView(listLayout);
		
		m_View_Portrait_VideoMode_Layout = m_View_Portrait.findViewById(R.id.videomode_layout);
		
		m_View_Portrait_LowFlow_Layout = m_View_Portrait.findViewById(R.id.lowflow_layout);
		m_View_Portrait_LowFlow_LocalVideo_Layout = (ViewGroup) m_View_Portrait.findViewById(R.id.lowflow_localvideo_layout);
		m_View_Portrait_ForListUse_LocalVideo_Layout = (ViewGroup) m_View_Portrait.findViewById(R.id.forlistuse_localvideo_layout);
		m_View_Portrait_NoVideo_Layout = m_View_Portrait.findViewById(R.id.novideo_layout);
		// Both stay hidden until checkViewStatus picks the low-flow or no-video state.
		m_View_Portrait_LowFlow_Layout.setVisibility(View.GONE);
		m_View_Portrait_NoVideo_Layout.setVisibility(View.GONE);
		
		Context context = m_pIMainActivity.getActivity();
		
		m_View_Portrait_LowFlow_LocalVideo_Layout_VideoLayout = new VideoViewSingleVideoLayout(context);
		m_View_Portrait_LowFlow_LocalVideo_Layout_VideoLayout.setVideoID("本地省流视频");
		m_View_Portrait_LowFlow_LocalVideo_Layout.addView(m_View_Portrait_LowFlow_LocalVideo_Layout_VideoLayout);
		
		m_View_Portrait_ForListUse_LocalVideo_Layout_VideoLayout = new VideoViewSingleVideoLayout(context);
		m_View_Portrait_ForListUse_LocalVideo_Layout_VideoLayout.setVideoID("列表后台本地视频");
		m_View_Portrait_ForListUse_LocalVideo_Layout.addView(m_View_Portrait_ForListUse_LocalVideo_Layout_VideoLayout);
		
		m_PortraitCtrl = new VideoListViewController();
		// The last argument marks the portrait (horizontal) list; initLandscape passes false for
		// its vertical list.
		m_PortraitCtrl.initOnCreate(m_pIMainActivity, this, listView, true);
		m_PortraitCtrl.setTemporaryLocalVideoLayout(m_View_Portrait_ForListUse_LocalVideo_Layout_VideoLayout);
		// Only clicks are acted on; true tells onVideoListItemClicked that the click came from the
		// portrait list, where clicking the current large user does nothing.
		m_PortraitCtrl.setVideoListItemListener(new VideoListViewController.VideoListItemListener() {

			@Override
			public void onItemRecycled(int dwUserID, View v) {
			}

			@Override
			public void onItemBinded(int dwUserID, View v) {
			}

			@Override
			public void onItemClick(int dwUserID) {
				onVideoListItemClicked(true, dwUserID);
			}

			@Override
			public void onViewAttached(int dwUserID, View v) {
			}

			@Override
			public void onViewDetached(int dwUserID, View v) {
			}

		});
		
		ViewGroup.LayoutParams lpLayout = listLayout.getLayoutParams();
		// The horizontal strip's height is set to the controller's short length; landscape sets
		// the width of its vertical list the same way.
		lpLayout.height = m_PortraitCtrl.getViewShortLength();
		listLayout.setLayoutParams(lpLayout);	
		
		m_phonePortraitOneLargeVideo_Frame = m_View_Portrait.findViewById(R.id.videomode_portrait_onelarge_viewframe);
		ViewGroup vgLargeVideo = (ViewGroup) m_View_Portrait.findViewById(R.id.videoview_portrait_large);
		m_phonePortraitLargeVideoView = new VideoViewSingleVideoLayout(context);
		m_phonePortraitLargeVideoView.setVideoID("");
		vgLargeVideo.addView(m_phonePortraitLargeVideoView);
		vgLargeVideo.setVisibility(View.VISIBLE);
		
		// Must follow the m_View_Portrait_VideoMode_Layout lookup above, because it ends in
		// setPhonePortraitOneLargeVideo, which looks up the switch buttons in that layout.
		initPortraitMoreVideoMode();
		View btnLayout = m_View_Portrait_VideoMode_Layout.findViewById(R.id.videomode_portrait_buttonlayout);
		// One shared listener sorts clicks by view ID, so these three buttons need distinct IDs
		// matching the checks in setClickListen.
		setClickListen(R.id.exit_lowflow_button, m_View_Portrait_LowFlow_Layout);
		setClickListen(R.id.button_qh_01,btnLayout);
		setClickListen(R.id.button_qh_02,btnLayout);
	}

	/**
	 * Builds the centred 3x3 grid, hidden at first, and starts the portrait screen in the
	 * single-large sub mode.
	 */
	private void initPortraitMoreVideoMode(){
		Context context = m_pIMainActivity.getActivity();
		
		m_phonePortraitMoreVideo_Frame = (ViewGroup) m_View_Portrait.findViewById(R.id.videomode_portrait_more_viewsframe);
		m_phonePortraitMoreVideo_Frame.setBackgroundColor(Color.BLACK);
		
		m_phonePortraitMoreVideo_3X3_Layout = new VideoMode3X3ViewLayout(context);
		m_phonePortraitMoreVideo_Frame.addView(m_phonePortraitMoreVideo_3X3_Layout);
		m_phonePortraitMoreVideo_3X3_Layout.setBackgroundColor(Color.BLACK);
		m_phonePortraitMoreVideo_3X3_Layout.setScale(0);
		// addView gave the grid the frame's default params; the cast holds only if
		// videomode_portrait_more_viewsframe is a RelativeLayout, and the CENTER_IN_PARENT rule
		// relies on that.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)m_phonePortraitMoreVideo_3X3_Layout.getLayoutParams();
		lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.addRule(RelativeLayout.CENTER_IN_PARENT,1);
		m_phonePortraitMoreVideo_3X3_Layout.setLayoutParams(lp);
		m_phonePortraitMoreVideo_3X3_Layout.setVisibility(View.GONE);
		
		// Each window in the grid gets the list's background colour for its no-video state and the
		// app text colour for its ID label.
		for(int nPos=0;nPos<m_phonePortraitMoreVideo_3X3_Layout.getVideoWindowNum();nPos++){
			VideoViewSingleVideoLayout viewLayout = m_phonePortraitMoreVideo_3X3_Layout.getVideoWindowByVideoIndex(nPos);
			if(viewLayout!=null){
				viewLayout.setNoVideoBGColor(iMeetingApp.getInstance().getColor(R.color.vp_color_vm_videolist_bkg));
				viewLayout.setVidoeIDTextColor(iMeetingApp.getInstance().getColor(R.color.vp_color_text));
			}
		}
		
		setPhonePortraitOneLargeVideo();
	}
	
	/**
	 * Mirrors initPortrait for the vertical list without replacing its wrapper. It sizes the list
	 * and its box, builds the large view and leaves landscape video mode and the list closed.
	 */
	private void initLandscape() {
		
		// m_View_Landscape_ListBox was itself found by main_videolistview_box, and findViewById
		// checks a view's own ID first, so listBox is that same view.
		View listBox = m_View_Landscape_ListBox.findViewById(R.id.main_videolistview_box);
		View listLayout = m_View_Landscape_ListBox.findViewById(R.id.videomode_listlayout_vertical);
		View listView = m_View_Landscape_ListBox.findViewById(R.id.videomode_RecyclerView_vertical);
		
		m_View_Landscape_VideoMode_Layout = m_View_Landscape_ListBox.findViewById(R.id.videomode_layout);
		m_View_Landscape_LowFlow_Layout = m_View_Landscape_ListBox.findViewById(R.id.lowflow_layout);
		m_View_Landscape_LowFlow_LocalVideo_Layout = (ViewGroup) m_View_Landscape_ListBox.findViewById(R.id.lowflow_localvideo_layout);
		m_View_Landscape_ForListUse_LocalVideo_Layout = (ViewGroup) m_View_Landscape_ListBox.findViewById(R.id.forlistuse_localvideo_layout);
		m_View_Landscape_NoVideo_Layout = m_View_Landscape_ListBox.findViewById(R.id.novideo_layout);
		m_View_Landscape_LowFlow_Layout.setVisibility(View.GONE);
		m_View_Landscape_NoVideo_Layout.setVisibility(View.GONE);
		
		Context context = m_pIMainActivity.getActivity();
		
		m_View_Landscape_LowFlow_LocalVideo_Layout_VideoLayout = new VideoViewSingleVideoLayout(context);
		m_View_Landscape_LowFlow_LocalVideo_Layout_VideoLayout.setVideoID("本地省流视频");
		m_View_Landscape_LowFlow_LocalVideo_Layout.addView(m_View_Landscape_LowFlow_LocalVideo_Layout_VideoLayout);
		
		m_View_Landscape_ForListUse_LocalVideo_Layout_VideoLayout = new VideoViewSingleVideoLayout(context);
		m_View_Landscape_ForListUse_LocalVideo_Layout_VideoLayout.setVideoID("后台本地视频");
		m_View_Landscape_ForListUse_LocalVideo_Layout.addView(m_View_Landscape_ForListUse_LocalVideo_Layout_VideoLayout);
		
		// The exit button is wired directly here rather than through setClickListen; either way,
		// clicking it turns low flow off.
		View exitLowFlowBtn = m_View_Landscape_LowFlow_Layout.findViewById(R.id.exit_lowflow_button);
		
		m_LandscapeCtrl = new VideoListViewController();
		m_LandscapeCtrl.initOnCreate(m_pIMainActivity, this, listView, false);
		m_LandscapeCtrl.setTemporaryLocalVideoLayout(m_View_Landscape_ForListUse_LocalVideo_Layout_VideoLayout);
		
		m_LandscapeCtrl.setVideoListItemListener(new VideoListViewController.VideoListItemListener() {

			@Override
			public void onItemRecycled(int dwUserID, View v) {
			}

			@Override
			public void onItemBinded(int dwUserID, View v) {
			}

			@Override
			public void onItemClick(int dwUserID) {
				onVideoListItemClicked(false, dwUserID);
			}

			@Override
			public void onViewAttached(int dwUserID, View v) {
			}

			@Override
			public void onViewDetached(int dwUserID, View v) {
			}

		});
		
		ViewGroup.LayoutParams lpLayout = listLayout.getLayoutParams();
		// The list and its box both start exactly one short length wide;
		// recalcLayoutLandscapeVideoModeLayout later widens the box by the notch margin.
		lpLayout.width = m_LandscapeCtrl.getViewShortLength();
		listLayout.setLayoutParams(lpLayout);
		
		ViewGroup.LayoutParams lpBox = listBox.getLayoutParams();
		lpBox.width = m_LandscapeCtrl.getViewShortLength();
		listBox.setLayoutParams(lpBox);
		
		ViewGroup vgLargeVideo = (ViewGroup) m_View_Landscape_VideoViewLarge_Box.findViewById(R.id.videoview_landscape_large);
		m_phoneLandscapeLargeVideoView = new VideoViewSingleVideoLayout(context);
		m_phoneLandscapeLargeVideoView.setVideoID("");
		vgLargeVideo.addView(m_phoneLandscapeLargeVideoView);
		
		exitLowFlowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onExitLowFlowBtnClicked();
			}
		});
		
		// On a first init the flag is already false, so this does nothing; only a repeated init
		// with the flag set would run a refresh here.
		setLandscapeVideoModeShow(false);
		
		m_bPhone_Landscape_VideoModeListBox_AutoOpened = false;
		m_bPhone_Landscape_VideoModeListBox_Open = false;
	}

	/**
	 * All three buttons start invisible, and only one is shown at a time. Open and weaken-open
	 * perform the same action and differ only in which image is shown.
	 */
	private void initLandscapeSwitch() {
		m_Button_Switch_Open = (ImageButton) m_View_Landscape_Switch_Layout.findViewById(R.id.videomode_switch_open_button);
		m_Button_Switch_WeakenOpen = (ImageButton) m_View_Landscape_Switch_Layout.findViewById(R.id.videomode_switch_weaken_open_button);
		m_Button_Switch_Pack = (ImageButton) m_View_Landscape_Switch_Layout.findViewById(R.id.videomode_switch_pack_button);
		
		m_Button_Switch_Open.setVisibility(View.INVISIBLE);
		m_Button_Switch_WeakenOpen.setVisibility(View.INVISIBLE);
		m_Button_Switch_Pack.setVisibility(View.INVISIBLE);
		
		m_Button_Switch_Open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSwitchButtonClickOpen();
			}
		});
		
		m_Button_Switch_WeakenOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSwitchButtonClickOpen();
			}
		});
		
		m_Button_Switch_Pack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSwitchButtonClickPack();
			}
		});
	}
	
	/**
	 * Inflates the two- and more-video modules and stacks them with the given single-video frame
	 * in TopFrame, showing only the single-video frame. It also adds a hidden-use local video
	 * view.
	 */
	public void initOnCreate_Pad(IMainActivity MainActivity,
			View TopFrame, View Module_OneVideoView) {
		m_nLastVideoModeLayout = -1;
		m_nLastMaxVideoUserID = 0;
		
		m_pIMainActivity = MainActivity;
		m_View_Pad_TopFrame = TopFrame;
		m_View_Pad_Module_OneVideoView_Frame = Module_OneVideoView;
		
		initTwoVideoFrame();
		initMoreVideoFrame();
		
		ViewGroup vg = (ViewGroup)m_View_Pad_TopFrame;
		vg.addView(m_View_Pad_Module_TwoVideoView_Frame);
		vg.addView(m_View_Pad_Module_MoreVideoView_Frame);
		// Children draw in the order they are added, so the single-video frame, added last, draws
		// above the other two.
		vg.addView(m_View_Pad_Module_OneVideoView_Frame);
		
		m_View_Pad_Module_OneVideoView_Frame.setVisibility(View.VISIBLE);
		m_View_Pad_Module_TwoVideoView_Frame.setVisibility(View.GONE);
		m_View_Pad_Module_MoreVideoView_Frame.setVisibility(View.GONE);
		
		// Must come after addView: View.inflate with a null root leaves getLayoutParams null, and
		// addView supplies default params that are then widened to fill the parent.
		ViewGroup.LayoutParams lp1 = m_View_Pad_Module_MoreVideoView_Frame.getLayoutParams();
		lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
		m_View_Pad_Module_MoreVideoView_Frame.setLayoutParams(lp1);
		
		ViewGroup.LayoutParams lp2 = m_View_Pad_Module_TwoVideoView_Frame.getLayoutParams();
		lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp2.height = ViewGroup.LayoutParams.MATCH_PARENT;
		m_View_Pad_Module_TwoVideoView_Frame.setLayoutParams(lp2);
		
		Context context = m_pIMainActivity.getActivity();
		
		// forpaduse_localvideo_layout must be found under TopFrame after the modules are added,
		// otherwise addView below throws.
		m_View_ForPadUse_LocalVideo_Layout = (ViewGroup) m_View_Pad_TopFrame.findViewById(R.id.forpaduse_localvideo_layout);
		m_View_ForPadUse_LocalVideo_Layout_VideoLayout = new VideoViewSingleVideoLayout(context);
		m_View_ForPadUse_LocalVideo_Layout_VideoLayout.setVideoID("后台本地视频");
		m_View_ForPadUse_LocalVideo_Layout.addView(m_View_ForPadUse_LocalVideo_Layout_VideoLayout);
	}

	private void initTwoVideoFrame(){
		Context context = m_pIMainActivity.getActivity();
		m_View_Pad_Module_TwoVideoView_Frame = View.inflate(context,
				R.layout.module_2videoview, null);
		m_TwoVideoViewController = new TwoVideoViewController();
		m_TwoVideoViewController.initOnCreate(m_View_Pad_Module_TwoVideoView_Frame);
	}
	
	private void initMoreVideoFrame(){
		Context context = m_pIMainActivity.getActivity();
		m_View_Pad_Module_MoreVideoView_Frame = View.inflate(context,
				R.layout.module_morevideoview, null);
		
		m_MoreVideoViewController = new MoreVideoViewController();
		m_MoreVideoViewController.initOnCreate(m_View_Pad_Module_MoreVideoView_Frame);
	}
	
	/**
	 * A null view is skipped; otherwise id must name a Button inside nView, or the cast or the
	 * listener call throws.
	 */
	public void setClickListen(int id,View nView){
		if(nView!=null){
	        Button btn = (Button)nView.findViewById(id);
	        btn.setOnClickListener( new Button.OnClickListener(){
	            @Override
	            public void onClick( View v ){
	            	int nClickedId = v.getId();
	            	if(nClickedId == R.id.exit_lowflow_button)
	            		onExitLowFlowBtnClicked();
	            	else if(nClickedId == R.id.button_qh_01)
	            		onSwitchTo3X3BtnClicked();
	            	else if(nClickedId == R.id.button_qh_02)
	            		onSwitchToOneLargeBtnClicked();
	            }
	        });
		}
    }
	
	public MoreVideoViewController getMoreVideoViewController(){
		return m_MoreVideoViewController;
	}
	
	/**
	 * A non-zero landscape selection is carried back to portrait; a zero one, such as after
	 * closing the large box, leaves the portrait choice unchanged. The refresh runs in reset mode.
	 */
	public void hideLandscapeView() {
		if (m_PortraitCtrl == null || m_LandscapeCtrl == null)
			return;
		
		m_bInLandscapeMode = false;
		if (m_LandscapeCtrl.m_dwLargeVideoUserID != 0)
			m_PortraitCtrl.m_dwLargeVideoUserID = m_LandscapeCtrl.m_dwLargeVideoUserID;
		
		m_View_Landscape_ListBox.setVisibility(View.GONE);
		m_View_Landscape_Switch_Layout.setVisibility(View.GONE);
		m_View_Landscape_VideoViewLarge_Box.setVisibility(View.GONE);
		onVideoModeShowStateChanged();
	}
	
	/**
	 * Only in landscape: widens the list box by the notch size when a notch is active and pads the
	 * video-mode layout's right side by the same amount; without a notch both go back to the bare
	 * width and zero padding.
	 */
	public void recalcLayoutLandscapeVideoModeLayout(){
		if (m_PortraitCtrl == null || m_LandscapeCtrl == null || !m_bInLandscapeMode)
			return;
		
		RelativeLayout listBox = (RelativeLayout) m_View_Landscape_ListBox.findViewById(R.id.main_videolistview_box);
		if(listBox!=null) {
			boolean bNotchScreenNow = VPUtils.isNotchScreenNow(iMeetingApp.getInstance().getMainActivity());
			int nSafeRightMargin = (int)(bNotchScreenNow ? VPUtils.dip2px(VPUtils.NOTCH_SIZE) : 0.0f);

			RelativeLayout.LayoutParams lpBox = (RelativeLayout.LayoutParams)listBox.getLayoutParams();
			lpBox.width = m_LandscapeCtrl.getViewShortLength() + nSafeRightMargin;
			
			listBox.setLayoutParams(lpBox);
		}
		if(m_View_Landscape_VideoMode_Layout!=null){
			boolean bNotchScreenNow = VPUtils.isNotchScreenNow(iMeetingApp.getInstance().getMainActivity());
			int nSafeRightMargin = (int)(bNotchScreenNow ? VPUtils.dip2px(VPUtils.NOTCH_SIZE) : 0.0f);
			m_View_Landscape_VideoMode_Layout.setPadding(0, 0, nSafeRightMargin, 0);
		}
	}
	
	/**
	 * Enters landscape, chooses the landscape large user, opens or packs the list, and then
	 * refreshes on the next Handler turn.
	 */
	public void showLandscapeView() {
		if (m_PortraitCtrl == null || m_LandscapeCtrl == null)
			return;

		List<Integer> videoUserIDList = VideoMgr.getInstance().getVideoUserList();
		m_bInLandscapeMode = true;
		// No portrait video mode or no videos clears the large user. Otherwise a landscape that
		// already had a large user takes portrait's: landscape 5 with portrait 7 becomes 7, but
		// landscape 0 stays 0 and the large box stays hidden.
		if (!m_bPhone_Portrait_VideoModeShow || videoUserIDList.size() == 0) {
			m_LandscapeCtrl.m_dwLargeVideoUserID = 0;
		} else if (m_LandscapeCtrl.m_dwLargeVideoUserID != 0) {
			m_LandscapeCtrl.m_dwLargeVideoUserID = m_PortraitCtrl.m_dwLargeVideoUserID;
		}

		m_View_Landscape_ListBox.setVisibility(View.VISIBLE);
		recalcLayoutLandscapeVideoModeLayout();
		
		m_View_Landscape_Switch_Layout.setVisibility(View.VISIBLE);
		
		if (m_LandscapeCtrl.m_dwLargeVideoUserID != 0) {
			m_View_Landscape_VideoViewLarge_Box.setVisibility(View.VISIBLE);
		}
		
		// 首次进入横屏时，有2个以上视频且非省流量模式则自动展开列表
		if (!m_bPhone_Landscape_VideoModeListBox_AutoOpened) {
			m_bPhone_Landscape_VideoModeListBox_AutoOpened = true;
			// With 2 or more videos and low flow off, the first landscape entry opens the list;
			// later entries keep whatever open state the user last left.
			if (videoUserIDList.size() >= 2 && !VideoMgr.getInstance().getLowFlow()) {
				m_bPhone_Landscape_VideoModeListBox_Open = true;
			}
		}

		if (m_bPhone_Landscape_VideoModeListBox_Open)
			onSwitchButtonClickOpen();
		else
			onSwitchButtonClickPack();

		// This post runs on a later turn, still before the 100 ms delayed runnables that open or
		// pack queued, so the landscape show flag may not yet be updated when it refreshes.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				onVideoModeShowStateChanged();
				if ((m_LandscapeCtrl.m_dwLargeVideoUserID != 0)
						&& m_bPhone_Landscape_VideoModeListBox_Open) {
					displayLargeVideo(m_LandscapeCtrl.m_dwLargeVideoUserID);
				}
			}
		});
	}

	/**
	 * No effect on pads or in portrait; in landscape it behaves like a tap on the open or pack
	 * switch.
	 */
	public void showHideVideoList(boolean bShow) {
		if (VPUtils.isPadDevice())
			return;
		if( m_bInLandscapeMode ){
			if (bShow)
				onSwitchButtonClickOpen();
			else
				onSwitchButtonClickPack();
		}
		
	}

	/**
	 * Closing the list also closes a landscape large video through displayVideo(0). That call does
	 * this only while landscape video mode is still showing, which holds here because the show
	 * flag is cleared 100 ms later.
	 */
	private void packLandscapeVideoListView() {
		m_bPhone_Landscape_VideoModeListBox_Open = false;
		if (m_View_Landscape_ListBox != null) m_View_Landscape_ListBox.setVisibility(View.GONE);
		checkSwitchLayout();
		if (m_LandscapeCtrl.m_dwLargeVideoUserID != 0)
			displayVideo(0);
		setSwitchButton_Open();
	}

	private void openLandscapeVideoListView() {
		m_bPhone_Landscape_VideoModeListBox_Open = true;
		if (m_View_Landscape_ListBox != null) m_View_Landscape_ListBox.setVisibility(View.VISIBLE);
		checkSwitchLayout();
		setSwitchButton_Pack();
		// After the list opens, the item videos are started at once instead of waiting for a
		// refresh.
		m_LandscapeCtrl.openAllItemVideo();
	}

	/**
	 * Sets one of three switch states: only the open button is shown. Visibility changes only
	 * where it differs, unlike the weaken-open setter, which always sets all three.
	 */
	private void setSwitchButton_Open() {
		if (m_Button_Switch_Open.getVisibility() != View.VISIBLE)
			m_Button_Switch_Open.setVisibility(View.VISIBLE);
		if (m_Button_Switch_WeakenOpen.getVisibility() != View.INVISIBLE)
			m_Button_Switch_WeakenOpen.setVisibility(View.INVISIBLE);
		if (m_Button_Switch_Pack.getVisibility() != View.INVISIBLE)
			m_Button_Switch_Pack.setVisibility(View.INVISIBLE);
	}

	private void setSwitchButton_WeakenOpen() {
		m_Button_Switch_Open.setVisibility(View.INVISIBLE);
		m_Button_Switch_WeakenOpen.setVisibility(View.VISIBLE);
		m_Button_Switch_Pack.setVisibility(View.INVISIBLE);
	}

	private void setSwitchButton_Pack() {
		if (m_Button_Switch_Open.getVisibility() != View.INVISIBLE)
			m_Button_Switch_Open.setVisibility(View.INVISIBLE);
		if (m_Button_Switch_WeakenOpen.getVisibility() != View.INVISIBLE)
			m_Button_Switch_WeakenOpen.setVisibility(View.INVISIBLE);
		if (m_Button_Switch_Pack.getVisibility() != View.VISIBLE)
			m_Button_Switch_Pack.setVisibility(View.VISIBLE);
	}

	/**
	 * packLandscapeVideoListView already shows the open button; 5 s later the weakened open image
	 * replaces it unless an open click removes the runnable first. Video mode is turned off 100 ms
	 * later, after the list is hidden.
	 */
	private void onSwitchButtonClickPack() {
		packLandscapeVideoListView();
		setSwitchButton_Open();
		m_changeToWeakenOpenHandler.postDelayed(m_changeToWeakenOpenRunnable,5000);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setLandscapeVideoModeShow(false);
				VideoMgr.getInstance().setLocalUIInVideoMode(false);
			}
		}, 100);
	}

	/**
	 * Turns on the local UI video-mode flag before the landscape show flag, the reverse of the
	 * pack order, so the refresh caused by the show flag already sees it set.
	 */
	private void onSwitchButtonClickOpen() {
		openLandscapeVideoListView();
		setSwitchButton_Pack();
		m_changeToWeakenOpenHandler.removeCallbacks(m_changeToWeakenOpenRunnable);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				VideoMgr.getInstance().setLocalUIInVideoMode(true);
				setLandscapeVideoModeShow(true);
			}
		}, 100);
	}

	private void onExitLowFlowBtnClicked() {
		VideoMgr.getInstance().setLowFlow(false);
	}

	private void onSwitchTo3X3BtnClicked() {
		setPhonePortrait3X3Video();
	}

	private void onSwitchToOneLargeBtnClicked() {
		setPhonePortraitOneLargeVideo();
	}

	/**
	 * A user ID of 0 turns on low flow. In portrait, clicking the current large user does nothing.
	 * In landscape it closes the large box: with large user 5, clicking 5 gives displayVideo(0),
	 * and clicking 8 gives displayVideo(8).
	 */
	private void onVideoListItemClicked(boolean bPortrait, int dwUserID) {
		boolean bNoAction = false;
		boolean bCloseAction = false;
		if (dwUserID == 0) {
			VideoMgr.getInstance().setLowFlow(true);
		} else {
			if (bPortrait) {
				if (m_PortraitCtrl.m_dwLargeVideoUserID == dwUserID)
					bNoAction = true;
			} else {
				if (m_LandscapeCtrl.m_dwLargeVideoUserID == dwUserID)
					bCloseAction = true;
			}

			if (!bNoAction) {
				if (bCloseAction) {
					displayVideo(0);
				} else {
					displayVideo(dwUserID);
				}
			}
		}
	}

	public void onVideoUserListChanged() {
		refreshVideoList(false);
	}

	/**
	 * Acts only on a change. Turning the mode on makes the portrait root visible, but turning it
	 * off does not hide it.
	 */
	public void setPortraitVideoModeShow(boolean bShow) {
		if (m_bPhone_Portrait_VideoModeShow != bShow) {
			m_bPhone_Portrait_VideoModeShow = bShow;

			if (m_bPhone_Portrait_VideoModeShow) {
				m_View_Portrait.setVisibility(View.VISIBLE);
			}

			onVideoModeShowStateChanged();
		}
	}

	/**
	 * Returns 0 when either controller is missing, which is always the case on pads.
	 */
	public int getLargeVideoUserID() {
		if (m_PortraitCtrl == null || m_LandscapeCtrl == null)
			return 0;
		if (m_bInLandscapeMode)
			return m_LandscapeCtrl.m_dwLargeVideoUserID;
		return m_PortraitCtrl.m_dwLargeVideoUserID;
	}

	/**
	 * On pads, switches modules by the user count (0 or 1 gives one video, 2 or more gives two) or
	 * refreshes the more-video module. On phones, NONE stops all rendering. Portrait 3x3 reloads
	 * the grid. Otherwise the list is updated in place unless a reset or an empty list forces a
	 * full reload.
	 */
	public void refreshVideoList(boolean bReset){
		if(VPUtils.isPadDevice()){
			List<Integer> videoUserIDList = VideoMgr.getInstance().getVideoUserList();
			// On pads getVideoModeShowType returns m_nPadShowMode, so refreshVideoList itself
			// switches modules only while in the two-video mode.
			if(getVideoModeShowType() == VIDOEMODE_NONE){
				VideoMgr.getInstance().closeVideo();
				VideoMgr.getInstance().displayVideo();
			}else if(getVideoModeShowType() == VIDOEMODE_PAD_2VIDEO){
				if(videoUserIDList.size() <= 1)
					setPadOneVideo();
				else if(videoUserIDList.size() >= 2)
					setPadTwoVideo();
			}else if(getVideoModeShowType() == VIDOEMODE_PAD_VIDEOMORE){
				setPadMoreVideo();
			}
		}else{
			int nVideoModeShowType = getVideoModeShowType();
			if(nVideoModeShowType == VIDOEMODE_NONE){
				// 省流量模式下立即关闭所有视频渲染
				if(VideoMgr.getInstance().getLowFlow()){
					VideoMgr.getInstance().getVideoSurfaceViewCollection().closeAllVideoRender();
				}
				
				// After 300 ms, both phone orientations' large and list renders are closed and
				// VideoMgr.displayVideo runs.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						stopAllVideoRendersInPortraitMode();
						stopAllVideoRendersInLandscapeMode();
						VideoMgr.getInstance().displayVideo();
					}
				}, 300);
			}else if(nVideoModeShowType == VIDOEMODE_PHONE_PORTRAIT || nVideoModeShowType == VIDOEMODE_PHONE_LANDSCAPE){
				// The 3x3 grid is always rebuilt in full after 100 ms, whatever bReset says, and
				// the rebuild stops if checkViewStatus reports no normal video view.
				if(getVideoModeShowType() == VIDOEMODE_PHONE_PORTRAIT && m_nPhonePortraitSubMode == PHONE_PORTRAIT_3X3_VIDEO){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(checkViewStatus() == true){
								return;
							}
							VideoMgr.getInstance().clearShowVideoStatus();
							refreshAllVideosInPortraitMode();
						}
					}, 100);
				}else {
					
					VideoListViewController pCtrl;
					if(nVideoModeShowType == VIDOEMODE_PHONE_PORTRAIT)
						pCtrl = m_PortraitCtrl;
					else 
						pCtrl = m_LandscapeCtrl;
					
					List<Integer> oldVideoList = pCtrl.getVideoUserList();
					List<Integer> videoUserIDList = VideoMgr.getInstance().getVideoUserList();
					// The second test already needs a non-empty new list, so the final check
					// reduces to a non-empty old list. Example: no reset, old [3,5], new [5,8]:
					// portrait moves the large view from 3 to 5, and the list updates to [5,8].
					if(bReset == false && (videoUserIDList.size() >= 1) && ((oldVideoList.size() != 0)||(videoUserIDList.size() <= 0))){
						// 大窗口的视频用户已不在视频列表中，则改为显示列表第一个用户
						if(m_bInLandscapeMode==false){
							if(videoUserIDList.contains(pCtrl.m_dwLargeVideoUserID)==false)
								displayLargeVideo(videoUserIDList.get(0));
						}else{
							if(pCtrl.m_dwLargeVideoUserID!=0){
								if(videoUserIDList.contains(pCtrl.m_dwLargeVideoUserID)==false){
									displayLargeVideo(videoUserIDList.get(0));
								}
							}
						}
						
						// 已经开启后，只做列表刷新
						if(oldVideoList.equals(videoUserIDList)==false)
							pCtrl.setVideoUserIDList(videoUserIDList);
						// pCtrl is assigned in two branches, so it is not effectively final and
						// the anonymous class below can't capture it; this copy can be captured.
						VideoListViewController controller = pCtrl;
						
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								controller.openAllItemVideo();
							}
						});
					}else{
						// True here means there are no videos, low flow is on, or this is a pad.
						// In landscape the list is still reloaded from a cleared video status
						// while the large box stays as it is; portrait needs nothing more.
						if(checkViewStatus() == true){
							if(getVideoModeShowType() == VIDOEMODE_PHONE_LANDSCAPE){
								VideoMgr.getInstance().clearShowVideoStatus(); // 强行回收视频状态，重新刷新
								List<Integer> list = VideoMgr.getInstance().getVideoUserList();
								m_LandscapeCtrl.setVideoUserIDList(list); //刷新列表，大窗口不变
							}
							
							
						}else{
							// 强行刷新当前列表和数据
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if(getVideoModeShowType() == VIDOEMODE_PHONE_PORTRAIT){
										VideoMgr.getInstance().clearShowVideoStatus(); // 强行回收视频状态，重新刷新
										refreshAllVideosInPortraitMode();
									}else if(getVideoModeShowType() == VIDOEMODE_PHONE_LANDSCAPE){
										VideoMgr.getInstance().clearShowVideoStatus(); // 强行回收视频状态，重新刷新
										refreshAllVideosInLandscapeMode();
									}
								}
							}, 300);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Every change of show state goes through the reset path, so the list is reloaded in full
	 * instead of updated in place.
	 */
	private void onVideoModeShowStateChanged() {
		refreshVideoList(true);
	}

	/**
	 * Returns false only on a phone with both controllers, at least one video and low flow off,
	 * after setting the portrait views if in portrait. It returns true for pads, missing
	 * controllers, no videos or low flow, after showing the no-video or low-flow views.
	 */
	public boolean checkViewStatus(){
		if(VPUtils.isPadDevice())
			return true;
		boolean bResult = true;
		if(m_LandscapeCtrl==null || m_PortraitCtrl==null)
			return bResult;
		
		// In low flow, every video render is closed before any layout is chosen.
		if(VideoMgr.getInstance().getLowFlow()){
			VideoMgr.getInstance().getVideoSurfaceViewCollection().closeAllVideoRender();
		}
		
		MTabViewController mtvc = iMeetingApp.getInstance().getIMainActivity().getMTabViewController();
		List<Integer> videoUserIDList = VideoMgr.getInstance().getVideoUserList();
		// With no video users, both large selections are cleared, the current orientation's
		// renders stop, and the no-video layout is shown; the landscape list box keeps its open or
		// packed state.
		if(videoUserIDList.size()==0){
			m_LandscapeCtrl.m_dwLargeVideoUserID = 0;
			m_PortraitCtrl.m_dwLargeVideoUserID = 0;
			if(m_bInLandscapeMode){ // 横屏
				stopAllVideoRendersInLandscapeMode();
				if(m_bPhone_Landscape_VideoModeListBox_Open)
					m_View_Landscape_ListBox.setVisibility(View.VISIBLE);
				else
					m_View_Landscape_ListBox.setVisibility(View.GONE);
				m_View_Landscape_Switch_Layout.setVisibility(View.VISIBLE);
				m_View_Landscape_VideoViewLarge_Box.setVisibility(View.GONE);
				m_View_Landscape_VideoMode_Layout.setVisibility(View.GONE);
				m_View_Landscape_LowFlow_Layout.setVisibility(View.GONE);
				m_View_Landscape_LowFlow_LocalVideo_Layout.setVisibility(View.GONE);
				m_View_Landscape_NoVideo_Layout.setVisibility(View.VISIBLE);
			}else{ // 竖屏
				stopAllVideoRendersInPortraitMode();
				m_View_Portrait_VideoMode_Layout.setVisibility(View.GONE);
				m_View_Portrait_LowFlow_Layout.setVisibility(View.GONE);
				m_View_Portrait_LowFlow_LocalVideo_Layout.setVisibility(View.GONE);
				m_View_Portrait_NoVideo_Layout.setVisibility(View.VISIBLE);
				if(mtvc!=null)
					iMeetingApp.getInstance().getIMainActivity().getMTabViewController().showVideoBtnPlaceHolder(false);
			}
		}else{
			if(VideoMgr.getInstance().getLowFlow()){ // 省流量模式
				boolean bNeedShowLocalVideo = false;
				// In low flow, the user's own video still goes in the low-flow view if the camera
				// is capturing or the user's ID is in the video list, and setVideoNoFlowMode(true)
				// is set on that view.
				if(videoUserIDList.contains(MeetingMgr.myUserID()))
					bNeedShowLocalVideo = true;
				
				if(m_bInLandscapeMode){ // 横屏
					m_LandscapeCtrl.m_dwLargeVideoUserID = 0;
					if(m_bPhone_Landscape_VideoModeListBox_Open)
						m_View_Landscape_ListBox.setVisibility(View.VISIBLE);
					else
						m_View_Landscape_ListBox.setVisibility(View.GONE);
					m_View_Landscape_Switch_Layout.setVisibility(View.VISIBLE);
					m_View_Landscape_VideoViewLarge_Box.setVisibility(View.GONE);
					m_View_Landscape_VideoMode_Layout.setVisibility(View.GONE);
					m_View_Landscape_LowFlow_Layout.setVisibility(View.VISIBLE);
					m_View_Landscape_LowFlow_LocalVideo_Layout.setVisibility(View.VISIBLE);
					m_View_Landscape_NoVideo_Layout.setVisibility(View.GONE);
					if(VideoMgr.getInstance().getLocalVideoEngine().isVideoCapture()||bNeedShowLocalVideo){
						m_View_Landscape_LowFlow_LocalVideo_Layout_VideoLayout.showUserVideo(MeetingMgr.myUserID());
						m_View_Landscape_LowFlow_LocalVideo_Layout_VideoLayout.setVideoNoFlowMode(true);
					}
				}else{ // 竖屏
					m_View_Portrait_VideoMode_Layout.setVisibility(View.GONE);
					m_View_Portrait_LowFlow_Layout.setVisibility(View.VISIBLE);
					m_View_Portrait_LowFlow_LocalVideo_Layout.setVisibility(View.VISIBLE);
					m_View_Portrait_NoVideo_Layout.setVisibility(View.GONE);
					if(VideoMgr.getInstance().getLocalVideoEngine().isVideoCapture()||bNeedShowLocalVideo){
						m_View_Portrait_LowFlow_LocalVideo_Layout_VideoLayout.showUserVideo(MeetingMgr.myUserID());
						m_View_Portrait_LowFlow_LocalVideo_Layout_VideoLayout.setVideoNoFlowMode(true);
					}
				}
				if(mtvc!=null)
					iMeetingApp.getInstance().getIMainActivity().getMTabViewController().showVideoBtnPlaceHolder(false);
			}else{
				// Landscape views are set by refreshAllVideosInLandscapeMode and the open/pack
				// methods, so they are left unchanged here.
				if(m_bInLandscapeMode){ // 横屏
					// 本身正确，不用设置
				}else{
					m_View_Portrait_VideoMode_Layout.setVisibility(View.VISIBLE);
					m_View_Portrait_LowFlow_Layout.setVisibility(View.GONE);
					m_View_Portrait_LowFlow_LocalVideo_Layout.setVisibility(View.GONE);
					m_View_Portrait_NoVideo_Layout.setVisibility(View.GONE);
					if(m_nPhonePortraitSubMode==PHONE_PORTRAIT_ONELARGE_VIDEO){
						m_phonePortraitOneLargeVideo_Frame.setVisibility(View.VISIBLE); 
						m_phonePortraitMoreVideo_Frame.setVisibility(View.GONE); 
					}else if(m_nPhonePortraitSubMode==PHONE_PORTRAIT_3X3_VIDEO){
						m_phonePortraitOneLargeVideo_Frame.setVisibility(View.GONE); 
						m_phonePortraitMoreVideo_Frame.setVisibility(View.VISIBLE); 
						m_phonePortraitMoreVideo_3X3_Layout.setVisibility(View.VISIBLE);
					}
					// With video showing normally, the placeholder follows the portrait show flag;
					// in the no-video and low-flow states it is always hidden.
					if(mtvc!=null)
						iMeetingApp.getInstance().getIMainActivity().getMTabViewController().showVideoBtnPlaceHolder(m_bPhone_Portrait_VideoModeShow);
				}
				bResult = false;
			}
			
		}
		return bResult;
	}
	
	/**
	 * Closes the large view's render and every list item's render for one orientation.
	 */
	private void stopAllVideoRendersInPortraitMode(){
		if(m_PortraitCtrl!=null){
			m_phonePortraitLargeVideoView.closeUserVideo();
			m_PortraitCtrl.closeAllItemVideo();
		}
	}
	
	private void stopAllVideoRendersInLandscapeMode(){
		if(m_LandscapeCtrl!=null){
			m_phoneLandscapeLargeVideoView.closeUserVideo();
			m_LandscapeCtrl.closeAllItemVideo();
		}
	}
	
	/**
	 * In the single-large sub mode, keeps the current large user if still listed, else takes the
	 * first. Example: list [4,9] with large 2 shows 4 large, then starts the list items after 100
	 * ms.
	 */
	private void refreshAllVideosInPortraitMode(){
		if(checkViewStatus()==true)
			return;
		m_View_Portrait_VideoMode_Layout.setVisibility(View.VISIBLE); 
		m_View_Portrait_LowFlow_Layout.setVisibility(View.GONE);
		m_View_Portrait_LowFlow_LocalVideo_Layout.setVisibility(View.GONE);
		m_View_Portrait_NoVideo_Layout.setVisibility(View.GONE);
		
		if(m_nPhonePortraitSubMode==PHONE_PORTRAIT_ONELARGE_VIDEO){
			m_phonePortraitOneLargeVideo_Frame.setVisibility(View.VISIBLE); 
			m_phonePortraitMoreVideo_Frame.setVisibility(View.GONE); 
			
			List<Integer> list = VideoMgr.getInstance().getVideoUserList();
			int dwSelectedLargeVideoUserID = m_PortraitCtrl.m_dwLargeVideoUserID;
			if(list.contains(dwSelectedLargeVideoUserID) == false){
				dwSelectedLargeVideoUserID = 0;
				if(list.size() >= 1)
					dwSelectedLargeVideoUserID = list.get(0);
			}
			if(dwSelectedLargeVideoUserID != 0)
				displayLargeVideo(dwSelectedLargeVideoUserID);
			
			// The list is set after the large user is chosen, so displayLargeVideo has already
			// marked that user's item not to render inside the list.
			m_PortraitCtrl.setVideoUserIDList(list);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					VideoMgr.getInstance().getVideoSurfaceViewCollection().checkCloseMyself();
					m_PortraitCtrl.openAllItemVideo();
				}
			}, 100);
		}else if(m_nPhonePortraitSubMode==PHONE_PORTRAIT_3X3_VIDEO){
			VideoMgr.getInstance().getVideoSurfaceViewCollection().checkCloseMyself();
			m_phonePortraitOneLargeVideo_Frame.setVisibility(View.GONE); 
			m_phonePortraitMoreVideo_Frame.setVisibility(View.VISIBLE);
			m_phonePortraitMoreVideo_3X3_Layout.setVisibility(View.VISIBLE);
			
			List<Integer> videoUserIDList = VideoMgr.getInstance().getVideoUserList();
			VideoMgr.getInstance().clearShowVideoStatus();
			VideoModeLayoutBase activeLayout = m_phonePortraitMoreVideo_3X3_Layout;
			activeLayout.displayAsVideoUserIDList(videoUserIDList);

			// When the user's own ID is not in the grid's list and UserStatusMgr reports status 2,
			// the user's own video is rendered in the portrait ForListUse layout instead.
			if (!videoUserIDList.contains(MeetingMgr.myUserID())
					&& UserStatusMgr.getInstance().hasUserStatus(2)
					&& m_View_Portrait_ForListUse_LocalVideo_Layout_VideoLayout != null) {
				m_View_Portrait_ForListUse_LocalVideo_Layout_VideoLayout.showUserVideo(MeetingMgr.myUserID());
			}
		}
	}
	
	/**
	 * Shows the landscape video layout, loads the list and shows the list box when it has users,
	 * then reopens the large box for a still-listed large user and starts the item videos after
	 * 100 ms.
	 */
	private void refreshAllVideosInLandscapeMode(){
		if(checkViewStatus()==true)
			return;
		
		m_View_Landscape_VideoMode_Layout.setVisibility(View.VISIBLE);
		m_View_Landscape_LowFlow_Layout.setVisibility(View.GONE);
		m_View_Landscape_LowFlow_LocalVideo_Layout.setVisibility(View.GONE);
		m_View_Landscape_NoVideo_Layout.setVisibility(View.GONE);

		List<Integer> list = VideoMgr.getInstance().getVideoUserList();
		m_LandscapeCtrl.setVideoUserIDList(list);  
		
		if (m_View_Landscape_ListBox != null
				&& m_View_Landscape_ListBox.getVisibility() != View.VISIBLE && list.size() != 0) {
			m_View_Landscape_ListBox.setVisibility(View.VISIBLE);
		}

		if (m_View_Landscape_Switch_Layout.getVisibility() != View.VISIBLE) { 
			m_View_Landscape_Switch_Layout.setVisibility(View.VISIBLE);
		}

		// A listed large user is shown again and a zero one hides the box; a non-zero large user
		// who has left the list is not changed here.
		if(list.contains(m_LandscapeCtrl.m_dwLargeVideoUserID)){
			displayLargeVideo(m_LandscapeCtrl.m_dwLargeVideoUserID);
		}else if(m_LandscapeCtrl.m_dwLargeVideoUserID == 0){
			m_View_Landscape_VideoViewLarge_Box.setVisibility(View.GONE);
		}
		
		// Sets the switch to its pack image, the state used while the list is open.
		setSwitchButton_Pack();
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				VideoMgr.getInstance().getVideoSurfaceViewCollection().checkCloseMyself();
				m_LandscapeCtrl.openAllItemVideo();
			}
		}, 100);
	}
	
	/**
	 * Acts only on a change; a change always triggers a reset refresh.
	 */
	public void setLandscapeVideoModeShow(boolean bShow) {
		if (m_bPhone_Landscape_VideoModeShow != bShow) {
			m_bPhone_Landscape_VideoModeShow = bShow;
			onVideoModeShowStateChanged();
		}
	}

	public void setMTabViewController(MTabViewController mTabViewController) {
		m_MTabViewController = mTabViewController;
	}

	/**
	 * On phones, when the video count changes to more than one and the list isn't showing, it
	 * opens the video list, unless low flow is on. Example: 1 to 2 opens it; 2 to 2 does nothing.
	 * Pads pick the module and re-layout.
	 */
	public void checkVideoModeSwitch() {
		// 老师手机模式下不自动切换
		if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
			return;
		}

		List<Integer> videoUserList = VideoMgr.getInstance().getVideoUserList();
		if (!VPUtils.isPadDevice()) {
			boolean bShouldOpenVideoModeList = false;
			if (m_nLastCheckVideoCount != videoUserList.size()) {
				if (videoUserList.size() > 1) {
					if (!VideoMgr.getInstance().isShowVideoList()) {
						bShouldOpenVideoModeList = true;
					}
				}
			}
			
			// The count is stored even when nothing opens, so a later call with the same count
			// does not try again.
			m_nLastCheckVideoCount = videoUserList.size();
			if (bShouldOpenVideoModeList) {
				IMainActivity mainActivity = iMeetingApp.getInstance().getIMainActivity();
				if (mainActivity != null) {
					if (VideoMgr.getInstance().getLowFlow() != true) {
						// 全屏模式
						if (mainActivity.isFullScreenMode()) {
							showHideVideoList(true);
						} else {
							if (this.m_MTabViewController != null)
								this.m_MTabViewController.clickVideoModeView(true);
						}
					}
				}
			}
		} else {
			// Video mode on a pad forces the more-video module regardless of the count; otherwise
			// 0 or 1 users give the single video and 2 or more give the two-video module.
			if (m_bPadVideoMode)
				setPadMoreVideo();
			else if (videoUserList.size() <= 1)
				setPadOneVideo();
			else
				setPadTwoVideo();

			m_pIMainActivity.recalcLayoutPost();
		}
	}

	public void setPadVideoMode(boolean bVideoMode) {
		if (m_bPadVideoMode != bVideoMode) {
			m_bPadVideoMode = bVideoMode;
		}
		// Runs the mode check even when the flag is unchanged.
		checkVideoModeSwitch();
	}

	/**
	 * Changes frames and closes all renders only on entering this mode, but re-checks the
	 * single-video state and display on every call. setVideoViewController must have been called
	 * before the first call.
	 */
	private void setPadOneVideo() {
		if (m_nPadShowMode != VIDOEMODE_NONE) {
			m_nPadShowMode = VIDOEMODE_NONE;
			m_View_Pad_Module_OneVideoView_Frame.setVisibility(View.VISIBLE);
			m_View_Pad_Module_TwoVideoView_Frame.setVisibility(View.GONE);
			m_View_Pad_Module_MoreVideoView_Frame.setVisibility(View.GONE);
			VideoMgr.getInstance().getVideoSurfaceViewCollection().closeAllVideoRender();
		}
		m_VideoViewController.ensureVideoShowState();
		VideoMgr.getInstance().displayVideo();
	}

	/**
	 * The video show status is cleared before the frames swap on entry. The two-video list is
	 * refreshed on every call, and outside player mode the user's own video goes to the pad
	 * background layout when not listed and status 2 is set.
	 */
	private void setPadTwoVideo() {
		if (m_nPadShowMode != VIDOEMODE_PAD_2VIDEO) {
			VideoMgr.getInstance().clearShowVideoStatus();
			m_nPadShowMode = VIDOEMODE_PAD_2VIDEO;
			m_View_Pad_Module_OneVideoView_Frame.setVisibility(View.GONE);
			m_View_Pad_Module_TwoVideoView_Frame.setVisibility(View.VISIBLE);
			m_View_Pad_Module_MoreVideoView_Frame.setVisibility(View.GONE);
			VideoMgr.getInstance().getVideoSurfaceViewCollection().closeAllVideoRender();
		}
		if (m_TwoVideoViewController != null)
			m_TwoVideoViewController.refreshVideoList();
		if (!iMeetingApp.getInstance().isWrfPlayerMode()) {
			List<Integer> videoUserIDList = VideoMgr.getInstance().getVideoUserList();
			if (!videoUserIDList.contains(MeetingMgr.myUserID())
					&& UserStatusMgr.getInstance().hasUserStatus(2)
					&& m_View_ForPadUse_LocalVideo_Layout_VideoLayout != null) {
				m_View_ForPadUse_LocalVideo_Layout_VideoLayout.showUserVideo(MeetingMgr.myUserID());
			}
		}
	}

	/**
	 * The grid resets fully on entering this mode or when VideoMgr's layout or maximized-user
	 * value differs from the last one seen. Example: layout changes from 2 to 3 gives
	 * refreshVideoList(true).
	 */
	private void setPadMoreVideo() {
		boolean bReset = false;
		if (m_nPadShowMode != VIDOEMODE_PAD_VIDEOMORE) {
			bReset = true;
			m_nPadShowMode = VIDOEMODE_PAD_VIDEOMORE;
			VideoMgr.getInstance().clearShowVideoStatus();
			m_View_Pad_Module_OneVideoView_Frame.setVisibility(View.GONE);
			m_View_Pad_Module_TwoVideoView_Frame.setVisibility(View.GONE);
			m_View_Pad_Module_MoreVideoView_Frame.setVisibility(View.VISIBLE);
			VideoMgr.getInstance().getVideoSurfaceViewCollection().closeAllVideoRender();
		}
		if (VideoMgr.getInstance().getVideoModeLayout() != m_nLastVideoModeLayout){
			m_nLastVideoModeLayout = VideoMgr.getInstance().getVideoModeLayout();
			bReset = true;
		}
		if(VideoMgr.getInstance().getNeedMaxVideoMaxUserID() != m_nLastMaxVideoUserID){
			m_nLastMaxVideoUserID = VideoMgr.getInstance().getNeedMaxVideoMaxUserID();
			bReset = true;
		}
		
		if (m_MoreVideoViewController != null)
			m_MoreVideoViewController.refreshVideoList(bReset);

		if (!iMeetingApp.getInstance().isWrfPlayerMode()) {
			List<Integer> videoUserIDList = VideoMgr.getInstance().getVideoUserList();
			if (!videoUserIDList.contains(MeetingMgr.myUserID())
					&& UserStatusMgr.getInstance().hasUserStatus(2)
					&& m_View_ForPadUse_LocalVideo_Layout_VideoLayout != null) {
				m_View_ForPadUse_LocalVideo_Layout_VideoLayout.showUserVideo(MeetingMgr.myUserID());
			}
		}
	}
	
	/**
	 * Button qh_01 switches to 3x3, so it is shown while in the single-large sub mode and qh_02 is
	 * hidden. While portrait video mode is not showing, as on a first init, only the sub mode and
	 * buttons change.
	 */
	private void setPhonePortraitOneLargeVideo(){
		m_nPhonePortraitSubMode = PHONE_PORTRAIT_ONELARGE_VIDEO;
		m_View_Portrait_VideoMode_Layout.findViewById(R.id.button_qh_01).setVisibility(View.VISIBLE); 
		m_View_Portrait_VideoMode_Layout.findViewById(R.id.button_qh_02).setVisibility(View.GONE); 
		if(getVideoModeShowType() == VIDOEMODE_PHONE_PORTRAIT){
			VideoMgr.getInstance().clearShowVideoStatus();
			VideoMgr.getInstance().getVideoSurfaceViewCollection().closeAllVideoRender();
			refreshVideoList(true);
		}
	}
	
	/**
	 * Mirrors setPhonePortraitOneLargeVideo: the stored sub mode is used by the next portrait
	 * refresh even when nothing is redrawn now.
	 */
	private void setPhonePortrait3X3Video(){
		m_nPhonePortraitSubMode = PHONE_PORTRAIT_3X3_VIDEO;
		m_View_Portrait_VideoMode_Layout.findViewById(R.id.button_qh_01).setVisibility(View.GONE); 
		m_View_Portrait_VideoMode_Layout.findViewById(R.id.button_qh_02).setVisibility(View.VISIBLE); 
		if(getVideoModeShowType() == VIDOEMODE_PHONE_PORTRAIT){
			VideoMgr.getInstance().clearShowVideoStatus();
			VideoMgr.getInstance().getVideoSurfaceViewCollection().closeAllVideoRender();
			refreshVideoList(true);
		}
	}
	
	/**
	 * On phones, portrait needs its show flag with landscape off and landscape needs its own show
	 * flag; any other mix gives VIDOEMODE_NONE.
	 */
	public int getVideoModeShowType() {
		int nResult = VIDOEMODE_NONE;

		if (VPUtils.isPadDevice())
			nResult = m_nPadShowMode;
		else {
			if (!m_bInLandscapeMode && m_bPhone_Portrait_VideoModeShow)
				nResult = VIDOEMODE_PHONE_PORTRAIT;
			else if (m_bInLandscapeMode && m_bPhone_Landscape_VideoModeShow)
				nResult = VIDOEMODE_PHONE_LANDSCAPE;
		}

		return nResult;
	}
	
	/**
	 * Outside landscape the switch is hidden. With the list open it is shown with no margin. With
	 * the list packed it clears the notch and is hidden only in VideoOnly layout with low flow
	 * off; VideoCorner is assumed when no video view controller is set.
	 */
	public void checkSwitchLayout(){
		if(m_View_Landscape_Switch_Layout!=null){
			if(m_bInLandscapeMode){
				IMainActivity.VideoDocShowType VideoDocShowType = IMainActivity.VideoDocShowType.VideoCorner;
				if(m_VideoViewController != null){
					VideoDocShowType = m_VideoViewController.getVideoDocShowType();
				}
				
				if (!m_bPhone_Landscape_VideoModeListBox_Open) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_View_Landscape_Switch_Layout.getLayoutParams();
					
					boolean bNotchScreenNow = VPUtils.isNotchScreenNow(iMeetingApp.getInstance().getMainActivity());
					layoutParams.rightMargin = (int)(bNotchScreenNow ? VPUtils.dip2px(VPUtils.NOTCH_SIZE) : 0.0f);
					m_View_Landscape_Switch_Layout.setLayoutParams(layoutParams);
					
					if (VideoDocShowType == IMainActivity.VideoDocShowType.VideoOnly) { 
						if (VideoMgr.getInstance().getLowFlow()) 
							m_View_Landscape_Switch_Layout.setVisibility(View.VISIBLE);
						else
							m_View_Landscape_Switch_Layout.setVisibility(View.GONE); 
					} else
						// 对于其它模式，不是只显示视频窗口的，一直显示开关按钮
						 m_View_Landscape_Switch_Layout.setVisibility(View.VISIBLE);
				} else {
					// 列表展开时，开关按钮始终显示
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_View_Landscape_Switch_Layout.getLayoutParams();
					layoutParams.rightMargin = 0;
					m_View_Landscape_Switch_Layout.setLayoutParams(layoutParams);
					m_View_Landscape_Switch_Layout.setVisibility(View.VISIBLE);
				}
			}else
				m_View_Landscape_Switch_Layout.setVisibility(View.GONE); 
		}
	}
	
	/**
	 * For 0, only landscape acts: it hides the large box, stops the current large render and
	 * clears the selection. For a user, that user's render stops before the large view takes it.
	 * The previous large user then goes back to its list item unless it is the same user.
	 */
	private void displayVideo(int dwUserID) {
		int dwShowInVideoListItemUserID = getLargeVideoUserID();
		if(dwUserID == 0){
			if(getVideoModeShowType() == VIDOEMODE_PHONE_PORTRAIT){
			}
			if(getVideoModeShowType() == VIDOEMODE_PHONE_LANDSCAPE){
				if(m_View_Landscape_VideoViewLarge_Box!=null)
					m_View_Landscape_VideoViewLarge_Box.setVisibility(View.GONE); 
				MeetingMgr.getInstance().m_avEngine.StopVideoRenderExt(dwShowInVideoListItemUserID);
				m_LandscapeCtrl.m_dwLargeVideoUserID = 0;
			}
		}else{
			MeetingMgr.getInstance().m_avEngine.StopVideoRenderExt(dwUserID);
			displayLargeVideo(dwUserID);
		}
		
		if(dwShowInVideoListItemUserID!=0&&dwShowInVideoListItemUserID!=dwUserID)
			displayListItemVideo(dwShowInVideoListItemUserID);
	}
	
	/**
	 * Records the new large user for the showing orientation. Portrait copies it to landscape only
	 * when landscape already has one. It stops the old user's render if different, renders the new
	 * user large and marks that user's list item not to render.
	 */
	private void displayLargeVideo(int dwUserID){
		int dwOldLargeVideoUserID = getLargeVideoUserID();
		VideoListViewController controller = null;
		VideoViewSingleVideoLayout videoView = null;
		if(getVideoModeShowType() == VIDOEMODE_PHONE_PORTRAIT){
			controller = m_PortraitCtrl;
			m_PortraitCtrl.m_dwLargeVideoUserID = dwUserID;
			if(m_LandscapeCtrl.m_dwLargeVideoUserID != 0)
				m_LandscapeCtrl.m_dwLargeVideoUserID = m_PortraitCtrl.m_dwLargeVideoUserID;
			videoView = m_phonePortraitLargeVideoView;
		}else if(getVideoModeShowType() == VIDOEMODE_PHONE_LANDSCAPE){
			controller = m_LandscapeCtrl;
			m_LandscapeCtrl.m_dwLargeVideoUserID = dwUserID;
			videoView = m_phoneLandscapeLargeVideoView;
			m_View_Landscape_VideoViewLarge_Box.setVisibility(View.VISIBLE); 
		}
		
		// This runs even when neither phone mode is showing, so the old user's render can stop
		// without a new large view taking its place.
		if(dwOldLargeVideoUserID!=dwUserID)
			MeetingMgr.getInstance().m_avEngine.StopVideoRenderExt(dwOldLargeVideoUserID);
		
		if(videoView!=null)
			videoView.showUserVideo(dwUserID);
		if(controller!=null)
			controller.setItemShowVideoStateByUserID(dwUserID, false);
	}
	
	/**
	 * Lets the list item render this user's video again; nothing happens when neither phone mode
	 * is showing.
	 */
	private void displayListItemVideo(int dwUserID){
		VideoListViewController controller = null;
		if(getVideoModeShowType() == VIDOEMODE_PHONE_PORTRAIT){
			controller = m_PortraitCtrl;
		}
		if(getVideoModeShowType() == VIDOEMODE_PHONE_LANDSCAPE){
			controller = m_LandscapeCtrl;
		}
		
		if(controller!=null)
			controller.setItemShowVideoStateByUserID(dwUserID, true);
	}
	
	public void setVideoViewController(VideoViewController videoViewController) {
		m_VideoViewController = videoViewController;
	}

	/**
	 * Height in px of the corner video window: 0 for the more-video module and for both phone
	 * modes, 120 dp for two videos, and a 320x240 dp fit for NONE. Example: 1280x720 gives a scale
	 * of min(0.25, 0.333) = 0.25, so 180 dp. A 4:3 source gives 240 dp, never below 128.
	 */
	public int calcTopCornerVideoWindowHeight(){
		int nResultDP = 0;
		if(getVideoModeShowType() == VIDOEMODE_PAD_VIDEOMORE){
			nResultDP = 0; // MoreViewLayout 填满整个屏幕
		}else if(getVideoModeShowType() == VIDOEMODE_PAD_2VIDEO){
			nResultDP = 40 * 3 ;
		}else if(getVideoModeShowType() == VIDOEMODE_NONE){
			int nVideoWidth = 4;
			int nVideoHeight = 3;
			
			if(m_VideoViewController != null){
				if(m_VideoViewController.isRemoteVideoViewShowed()){
					nVideoWidth = VideoMgr.getInstance().getRemoteVideoWidth();
					nVideoHeight = VideoMgr.getInstance().getRemoteVideoHeight();
				}
				// When both local and remote views are showing, the local size wins because it is
				// read second.
				if(m_VideoViewController.isLocalVideoViewShowed()){
					nVideoWidth = VideoMgr.getInstance().getLocalVideoWidth();
					nVideoHeight = VideoMgr.getInstance().getLocalVideoHeight();
				}
			}
			
			// 分辨率为0时，取底层数据
			if((nVideoWidth == 0 || nVideoHeight == 0) && m_VideoViewController.isRemoteVideoViewShowed()){
				AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
				if(avEngine!=null){
					nVideoWidth = avEngine.GetShowVideoWidth(VideoMgr.getInstance().getCurShowVideoUserID());
					nVideoHeight = avEngine.GetShowVideoHeight(VideoMgr.getInstance().getCurShowVideoUserID());
				}
			}else if((nVideoWidth == 0 || nVideoHeight == 0) && m_VideoViewController.isLocalVideoViewShowed()){
				AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
				if(avEngine!=null){
					nVideoWidth = avEngine.GetCameraWidth();
					nVideoHeight = avEngine.GetCameraHeight();
				}
			}
			
			// After the engine fallback, any zero side goes back to 4:3 so the scale divisions
			// below never divide by zero.
			if(nVideoWidth == 0 || nVideoHeight == 0){
				nVideoWidth = 4;
				nVideoHeight = 3;
			}
			
			int nMaxShowWidth = 320;
			int nMaxShowHeight = 240;

			float scaleW = (float)nMaxShowWidth / nVideoWidth;
			float scaleH = (float)nMaxShowHeight / nVideoHeight;
			
			float scale = Math.min(scaleH, scaleW);
			
			// 画中画高度最少为 0.4 * 最大显示宽度
			nResultDP = (int)Math.max(nMaxShowWidth * 0.4, (int)(nVideoHeight * scale));
		}
		return (int)VPUtils.dip2px(nResultDP);
	}
	
	/**
	 * If low flow changed since cacheLowFlow, the current value is passed back to setLowFlow 500
	 * ms later so its handling runs again.
	 */
	public void checkNeedResetLowFlowMode(){
		boolean bNeedResetLowFlowMode = false;
		if(VideoMgr.getInstance().isLowFlowChangedSinceCache()){
			bNeedResetLowFlowMode = true;
		}
		if(bNeedResetLowFlowMode){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					VideoMgr.getInstance().setLowFlow(VideoMgr.getInstance().getLowFlow());
				}
			}, 500);
		}
	}
	
	/**
	 * Only landscape video mode has a side list; the width returned does not include the notch
	 * margin that the box may also have.
	 */
	public int getVideoListWidthPX() {
		if (getVideoModeShowType() == VIDOEMODE_PHONE_LANDSCAPE)
			return m_LandscapeCtrl.getViewShortLength();
		return 0;
	}

	/**
	 * Returns 0 on phones, where the more-video controller is never created.
	 */
	public int getVideoModeLayoutMaxCount(int nVideoModeLayout){
		if(m_MoreVideoViewController == null)
			return 0;
		return m_MoreVideoViewController.getVideoModeLayoutMaxCount(nVideoModeLayout);
	}
	
	/**
	 * While a finger is on the portrait list, the chat pager's scrolling is paused, and it resumes
	 * on up or cancel.
	 */
	private class RecyclerViewParent extends LinearLayout {
		public RecyclerViewParent(Context context) {
			super(context);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_pIMainActivity.getChatCustomViewPager().setScrollTemp(false);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				m_pIMainActivity.getChatCustomViewPager().setScrollTemp(true);
				break;
			}
			
			postInvalidate();
			
			// Returning true claims the gesture when no child does, so this view still receives
			// the up or cancel that resumes pager scrolling.
			return true;
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_pIMainActivity.getChatCustomViewPager().setScrollTemp(false);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				m_pIMainActivity.getChatCustomViewPager().setScrollTemp(true);
				break;
			}
			
			// Returns false so events still go on to the list; this method only watches down and
			// up to toggle the pager.
			return false;
		}
	}
}
