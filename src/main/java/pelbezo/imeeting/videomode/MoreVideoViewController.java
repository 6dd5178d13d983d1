/*
 * Runs the multi-video screen. It builds one layout view per grid type inside the videos
 * container, shows only the active one, and keeps a top bar of layout image buttons marked to
 * match it. refreshVideoList takes the user list and layout type from VideoMgr in a live meeting,
 * or from WrfPlayerCtrlMgr in recording playback. It applies the maximized-user override, switches
 * the active layout and passes the list to that layout. initOnCreate must run first, because the
 * other methods read the views and maps it fills. A bottom exit button fades in on showButtons and
 * fades out on hideButtons, or five seconds after the last showButtons.
 */
package pelbezo.imeeting.videomode;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pelbezo.common.MyFrameLayout;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.PrivilegeMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.videomode.VideoModeXX.VideoMode1X1ViewLayout;
import pelbezo.imeeting.videomode.VideoModeXX.VideoMode1X4ViewLayout;
import pelbezo.imeeting.videomode.VideoModeXX.VideoMode1X7ViewLayout;
import pelbezo.imeeting.videomode.VideoModeXX.VideoMode2X2ViewLayout;
import pelbezo.imeeting.videomode.VideoModeXX.VideoMode2X4ViewLayout;
import pelbezo.imeeting.videomode.VideoModeXX.VideoMode3X3ViewLayout;
import pelbezo.imeeting.videomode.VideoModeXX.VideoModeFullScreenViewLayout;
import pelbezo.imeeting.videomode.VideoModeXX.VideoModeLayoutBase;
import pelbezo.wrfplayer.WrfPlayerCtrlMgr;

public class MoreVideoViewController {
	/** 工具按钮的边距，以dp为单位 */
	public static int TOOL_BTN_MARGIN_DP_HD = 24;
	/** WRF底部工具栏高度 */
	public static int WRF_BAR_HEIGHT_DP = 44;
	
	private ViewGroup m_MoreVideoView_Frame;
	private ViewGroup m_MoreVideoView_ViewsFrame;
	private VideoViewSingleVideoLayout m_View_BG_Layout_VideoLayout;
	private ViewGroup m_View_BG_LocalVideo_Layout;
	private IMainActivity   m_pIMainActivity = null;

	/**
	 * Keyed by each layout's own getLayoutType(), so two layouts reporting the same type would
	 * leave only the last one added. As a TreeMap, it is iterated in ascending key order.
	 */
	private Map<Integer, VideoModeLayoutBase> m_VideoModeViewGroupsMap = null;
	//视频模式的按钮列表,Key 是 VideoModeX模式值
	private Map<Integer, BtnInfo> m_VideoModeViewImageBtnMap = null;
	
	/**
	 * -1 matches no real layout key, so the first setActiveLayoutType call never takes the
	 * "already active" early return.
	 */
	private int m_nActiveLayoutType = -1;
	private List<Integer> m_VideoUserIDList = null;
	private RelativeLayout m_buttonView = null;
	private RelativeLayout m_topBarView = null;
	private RelativeLayout m_videosView = null;

	/**
	 * Chooses which fade checkButtonsInButtonView plays; it is set just before each call in
	 * showButtons and hideButtons.
	 */
	private boolean	m_bIsButtonViewShow = false;
	/**
	 * Pixel size read from a dimension resource in initOnCreate; 0 until then.
	 */
	private int TOOL_BTN_SIZE_HD = 0;
	
	/**
	 * Order matters here. m_topBarView must be found before initLayoutButtons, and m_videosView
	 * before createViewGroups. initLayoutButtons must fill the button map before createViewGroups,
	 * because createViewGroups calls setActiveLayoutType, which iterates that map. With
	 * m_bIsButtonViewShow still false, checkButtonsInButtonView starts the exit button on its hide
	 * path.
	 */
	public void initOnCreate(View MoreVideoView_Frame) {
		TOOL_BTN_SIZE_HD = (int) iMeetingApp.getInstance().getDimension(R.dimen.vp_tool_btn_size_hd);

		m_MoreVideoView_Frame = (ViewGroup) MoreVideoView_Frame;
		m_MoreVideoView_ViewsFrame = (ViewGroup) MoreVideoView_Frame.findViewById(R.id.videomode_viewsframe);
		
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
		
		m_videosView = (RelativeLayout) m_MoreVideoView_Frame.findViewById(R.id.videomode_videos_layout);
		m_buttonView = (RelativeLayout) m_MoreVideoView_Frame.findViewById(R.id.videomode_buttonview);
		m_topBarView = (RelativeLayout) m_MoreVideoView_Frame.findViewById(R.id.videomodeview_topbar);

		initLayoutButtons();
		createViewGroups();
		checkButtonsInButtonView();
		
		// The layout views were just added to m_videosView; raising the button view and the top
		// bar keeps them drawn and touchable above the videos.
		m_buttonView.bringToFront();
		m_topBarView.bringToFront();
		if( iMeetingApp.getInstance().isTeacherPadMode() ) {
			m_topBarView.setVisibility(View.VISIBLE);
		}else {
			m_topBarView.setVisibility(View.GONE);
		}
		
		// A single-video view for the user's own camera. refreshVideoList fills it when another
		// user is maximized and the own video would otherwise drop out of the grid.
		m_View_BG_LocalVideo_Layout = (ViewGroup)m_MoreVideoView_ViewsFrame.findViewById(R.id.bg_localvideo_layout);
		m_View_BG_Layout_VideoLayout = new VideoViewSingleVideoLayout(m_pIMainActivity.getActivity());
		m_View_BG_Layout_VideoLayout.setVideoID("视频模式后台本地视频");
		m_View_BG_LocalVideo_Layout.addView( m_View_BG_Layout_VideoLayout );

		// 退出视频模式按钮
		setTouchListener(m_buttonView, R.id.button_exitvideomode);
		
		checkListener();
	}

	/**
	 * Links seven top-bar buttons to the layout type values they request. The map key is the type,
	 * so updateVideoModeBtn can mark the button for the active layout.
	 */
	private void initLayoutButtons() {
		m_VideoModeViewImageBtnMap = new TreeMap<Integer, BtnInfo>();
		
		BtnInfo btn1Info = new BtnInfo();
		btn1Info.nVideoLayoutType = 6;
		btn1Info.nNormalImgID = R.drawable.icon_dlsp_01;
		btn1Info.nSelectedImgID = R.drawable.icon_dlsp_01_sel;
		btn1Info.imgBtn = (ImageButton) m_topBarView.findViewById(R.id.button_dlsp_01);
		m_VideoModeViewImageBtnMap.put(btn1Info.nVideoLayoutType, btn1Info);
		
		BtnInfo btn2Info = new BtnInfo();
		btn2Info.nVideoLayoutType = 7;
		btn2Info.nNormalImgID = R.drawable.icon_dlsp_02;
		btn2Info.nSelectedImgID = R.drawable.icon_dlsp_02_sel;
		btn2Info.imgBtn = (ImageButton) m_topBarView.findViewById(R.id.button_dlsp_02);
		m_VideoModeViewImageBtnMap.put(btn2Info.nVideoLayoutType, btn2Info);
		
		BtnInfo btn3Info = new BtnInfo();
		btn3Info.nVideoLayoutType = 0;
		btn3Info.nNormalImgID = R.drawable.icon_dlsp_03;
		btn3Info.nSelectedImgID = R.drawable.icon_dlsp_03_sel;
		btn3Info.imgBtn = (ImageButton) m_topBarView.findViewById(R.id.button_dlsp_03);
		m_VideoModeViewImageBtnMap.put(btn3Info.nVideoLayoutType, btn3Info);
		
		BtnInfo btn4Info = new BtnInfo();
		btn4Info.nVideoLayoutType = 4;
		btn4Info.nNormalImgID = R.drawable.icon_dlsp_04;
		btn4Info.nSelectedImgID = R.drawable.icon_dlsp_04_sel;
		btn4Info.imgBtn = (ImageButton) m_topBarView.findViewById(R.id.button_dlsp_04);
		m_VideoModeViewImageBtnMap.put(btn4Info.nVideoLayoutType, btn4Info);
		
		BtnInfo btn5Info = new BtnInfo();
		btn5Info.nVideoLayoutType = 5;
		btn5Info.nNormalImgID = R.drawable.icon_dlsp_05;
		btn5Info.nSelectedImgID = R.drawable.icon_dlsp_05_sel;
		btn5Info.imgBtn = (ImageButton) m_topBarView.findViewById(R.id.button_dlsp_05);
		m_VideoModeViewImageBtnMap.put(btn5Info.nVideoLayoutType, btn5Info);
		
		BtnInfo btn6Info = new BtnInfo();
		btn6Info.nVideoLayoutType = 8;
		btn6Info.nNormalImgID = R.drawable.icon_dlsp_06;
		btn6Info.nSelectedImgID = R.drawable.icon_dlsp_06_sel;
		btn6Info.imgBtn = (ImageButton) m_topBarView.findViewById(R.id.button_dlsp_06);
		m_VideoModeViewImageBtnMap.put(btn6Info.nVideoLayoutType, btn6Info);
		
		BtnInfo btn7Info = new BtnInfo();
		btn7Info.nVideoLayoutType = 1;
		btn7Info.nNormalImgID = R.drawable.icon_dlsp_07;
		btn7Info.nSelectedImgID = R.drawable.icon_dlsp_07_sel;
		btn7Info.imgBtn = (ImageButton) m_topBarView.findViewById(R.id.button_dlsp_07);
		m_VideoModeViewImageBtnMap.put(btn7Info.nVideoLayoutType, btn7Info);
		
		Iterator<BtnInfo> valueIt = m_VideoModeViewImageBtnMap.values().iterator();
		while( valueIt.hasNext() ) {
			BtnInfo tempInfo = valueIt.next();
			// A final copy per loop pass, so each listener keeps its own button's type rather than
			// the loop variable.
			final int nVideoLayoutType = tempInfo.nVideoLayoutType;

			// Acts on ACTION_UP without checking that the finger is still over the button.
			// Returning false lets the ImageButton go on handling the touch itself.
			tempInfo.imgBtn.setOnTouchListener( new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if( event.getAction() == MotionEvent.ACTION_UP ) {
						onVideoLayoutBtnClicked( nVideoLayoutType );
					}
					return false;
				}
			});
		}
	}
	

	/**
	 * The frame given to initOnCreate must be a MyFrameLayout or the cast throws. Before
	 * initOnCreate the call does nothing.
	 */
	public void setMyOnGestureListener(GestureDetector.SimpleOnGestureListener l){

		if(m_MoreVideoView_Frame != null){
			MyFrameLayout view = (MyFrameLayout)m_MoreVideoView_Frame;
			view.setMyOnGestureListener(l);
		}
	}
	/**
	 * Only the exit button id triggers an action. For any other id, the listener is attached but
	 * does nothing. An id missing from the view leads to a NullPointerException on btn.
	 */
	public void setTouchListener(View view, int id){
		final View btn = view.findViewById(id);
		btn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					final int btnId = btn.getId();
					if (btnId == R.id.button_exitvideomode) {
						onExitVideoModeClicked();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Ignored during recording playback. Without sync privilege, only a tip is shown. Otherwise
	 * the choice goes to VideoMgr; this method does not switch the visible layout itself.
	 */
	private void onVideoLayoutBtnClicked(final int nVideoModeLayoutType ){
		if( iMeetingApp.getInstance().isWrfPlayerMode() ) {
			return ;
		}
		
		if( !PrivilegeMgr.getInstance().hasPrivilegeToSync() ) {
			iMeetingApp.getInstance().showAppTips("抱歉，当前没有同步权限");
			return ;
		}
		
		VideoMgr.getInstance().setVideoModeLayout( nVideoModeLayoutType );
	}
	
	public void checkListener(){
	}

	

	/**
	 * Each layout is added to m_videosView, painted black, centered at wrap-content size and
	 * hidden. setActiveLayoutType(8) then reveals type 8, if some layout reports that type.
	 */
	private void createViewGroups(){
		m_VideoModeViewGroupsMap = new TreeMap<Integer, VideoModeLayoutBase>();
		Context context = m_pIMainActivity.getActivity();
		VideoModeFullScreenViewLayout fullScreenLayout = new VideoModeFullScreenViewLayout( context );
		m_VideoModeViewGroupsMap.put(fullScreenLayout.getLayoutType() , fullScreenLayout);

		VideoMode1X1ViewLayout layout1X1 = new VideoMode1X1ViewLayout( context  );
		m_VideoModeViewGroupsMap.put(layout1X1.getLayoutType() ,layout1X1);
		
		VideoMode2X2ViewLayout layout2X2 = new VideoMode2X2ViewLayout( context  );
		m_VideoModeViewGroupsMap.put(layout2X2.getLayoutType() ,layout2X2);
		
		VideoMode3X3ViewLayout layout3X3 = new VideoMode3X3ViewLayout( context );
		m_VideoModeViewGroupsMap.put(layout3X3.getLayoutType() ,layout3X3);
		
		VideoMode2X4ViewLayout layout2X4 = new VideoMode2X4ViewLayout(context);
		m_VideoModeViewGroupsMap.put(layout2X4.getLayoutType() ,layout2X4);
		
		VideoMode1X4ViewLayout layout1X4 = new VideoMode1X4ViewLayout( context  );
		m_VideoModeViewGroupsMap.put(layout1X4.getLayoutType() , layout1X4);
		
		VideoMode1X7ViewLayout layout1X7 = new VideoMode1X7ViewLayout( context  );
		m_VideoModeViewGroupsMap.put(layout1X7.getLayoutType() ,layout1X7);

		Iterator<VideoModeLayoutBase> iterator = m_VideoModeViewGroupsMap.values().iterator();
		VideoModeLayoutBase temp = null;
		RelativeLayout.LayoutParams lp = null;
		
		while( iterator.hasNext() ) {
			temp = iterator.next();
			
			m_videosView.addView( temp );
			
			temp.setBackgroundColor(Color.BLACK);
			
			// Since the parent is a RelativeLayout, addView has given the child
			// RelativeLayout.LayoutParams, which makes this cast hold. A rule value of 1 equals
			// RelativeLayout.TRUE.
			lp = (RelativeLayout.LayoutParams) temp.getLayoutParams();
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			lp.addRule( RelativeLayout.CENTER_IN_PARENT,  1 );
			
			temp.setLayoutParams(lp);
			
			temp.setVisibility( View.GONE );
		}
		
		setActiveLayoutType( 8 );
	}
	
	/**
	 * bReset closes every video render before the layout switch, so layouts start from fresh
	 * surfaces. The list saved in m_VideoUserIDList is a copy, so later changes to the source list
	 * don't reach it.
	 */
	public void refreshVideoList( boolean bReset ){
		List<Integer> videoUserIDList = null;
		int nVideoModeLayoutType = -1;
		
		if( !iMeetingApp.getInstance()
				.isWrfPlayerMode()){
			//非录制模式下获取视频用户列表
			videoUserIDList  = VideoMgr.getInstance().getVideoModeUserList();
			nVideoModeLayoutType = VideoMgr.getInstance().getVideoModeLayout();
		}
		else{
			//录制模式下获取视频用户列表
			videoUserIDList  = WrfPlayerCtrlMgr.getInstance().getVideoModeUserList();
			nVideoModeLayoutType = WrfPlayerCtrlMgr.getInstance().getVideoModeLayout();
		}
		
		// -1 from either source falls back to type 8, the same default that createViewGroups
		// shows.
		if( nVideoModeLayoutType == -1 ) {
			nVideoModeLayoutType = 8;
		}
		
		//自己是否在视频列表中
		boolean bShowMe = false;
		// During playback the own user is never treated as present, so the background view is left
		// untouched.
		if( !iMeetingApp.getInstance().isWrfPlayerMode()
			&& videoUserIDList.contains( MeetingMgr.myUserID() ) ) {
			bShowMe = true;
		}
		
		/**
		 * 有需要最大化显示的用户时，只显示该用户的视频，
		 * 自己的视频放到后台布局中显示
		 */
		if( !iMeetingApp.getInstance().isWrfPlayerMode() ) {
			int nNeedMaxVideoMaxUserID = VideoMgr.getInstance().getNeedMaxVideoMaxUserID();
			
			// A nonzero maximized user forces layout 6 with a one-entry list. Example: list [5, 9,
			// 3], own ID 3, maximized 9. The result is layout 6 showing [9], with 3 sent to the
			// background view. If 3 itself were maximized, nothing would go to the background.
			if( nNeedMaxVideoMaxUserID != 0 ) {
				nVideoModeLayoutType = 6;
				videoUserIDList = new ArrayList<Integer>(1);
				videoUserIDList.add( Integer.valueOf(nNeedMaxVideoMaxUserID) );
				
				if( bShowMe && nNeedMaxVideoMaxUserID != MeetingMgr.myUserID() ) {
					m_View_BG_Layout_VideoLayout.showUserVideo( MeetingMgr.myUserID() );
				}
			}
		}
		
		if( bReset ){
			iMeetingApp.getInstance().getVideoSurfaceViewCollection().closeAllVideoRender();
		}
		setActiveLayoutType(nVideoModeLayoutType);
		
		m_VideoUserIDList = new ArrayList<Integer>(videoUserIDList);
		
		// This reads m_nActiveLayoutType, not the requested type. If the requested type has no
		// layout, setActiveLayoutType ignored it, and the previous layout receives the list.
		VideoModeLayoutBase activeLayout = m_VideoModeViewGroupsMap.get( m_nActiveLayoutType );
		if( activeLayout != null ) {
			activeLayout.displayAsVideoUserIDList(videoUserIDList);
		}
	}
	
	/**
	 * An unchanged type returns before the button update. An unknown type is ignored, and the
	 * current layout stays visible.
	 */
	public void setActiveLayoutType( int nLayoutType ){
		if(m_nActiveLayoutType == nLayoutType){
			return;
		}
		
		if( !m_VideoModeViewGroupsMap.containsKey( nLayoutType ) ) {
			return ;
		}
		
		// Only the new layout is shown and the old one hidden; every other layout is expected to
		// be GONE already. Example: active 8, request 6 gives 6 VISIBLE and 8 GONE.
		Iterator<Integer> iterator = m_VideoModeViewGroupsMap.keySet().iterator();
		Integer temp = null;
		while( iterator.hasNext() ) {
			temp = iterator.next();
			
			if( temp.intValue() == nLayoutType ) {
				m_VideoModeViewGroupsMap.get(temp).setVisibility(View.VISIBLE);
			}
			else if( temp.intValue() == m_nActiveLayoutType ) {
				m_VideoModeViewGroupsMap.get(temp).setVisibility(View.GONE);
			}
		}

		this.m_nActiveLayoutType = nLayoutType;

		updateVideoModeBtn( m_nActiveLayoutType );
	}

	public void onButtonViewShowHide(boolean bShow) {
		if(bShow){
			showButtons();
		}
		else{
			hideButtons();
		}
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread creating this controller, so the
	 * auto-hide runs on that thread.
	 */
	Handler m_buttonsViewHideHandler = new Handler();
	Runnable m_buttonsViewHideRunnable = new Runnable() {
		@Override
		public void run() {
			hideButtons();
		}
	};
	
	public void showButtons(){
		m_bIsButtonViewShow = true;
		if( m_buttonView != null ) {
			m_buttonView.setVisibility( View.VISIBLE );
			m_buttonView.bringToFront();
		}
		checkButtonsInButtonView();
		// Removing before posting restarts the five-second countdown, so repeated showButtons
		// calls push the auto-hide back.
		m_buttonsViewHideHandler.removeCallbacks(
				m_buttonsViewHideRunnable );
		m_buttonsViewHideHandler.postDelayed(
				m_buttonsViewHideRunnable, 5000 );
		
		m_pIMainActivity.recalcLayoutPost();
	}
	
	public void hideButtons(){
		m_bIsButtonViewShow = false;
		checkButtonsInButtonView();
		// Cancels any pending auto-hide, so a later timer cannot repeat the hide.
		m_buttonsViewHideHandler.removeCallbacks(
				m_buttonsViewHideRunnable );
		
		m_pIMainActivity.recalcLayoutPost();
	}

	/**
	 * Recomputes the exit button's size and margins on every call, so a switch into or out of
	 * playback moves it. Example: a 24 dp margin becomes a 68 dp bottom margin during playback,
	 * clearing the 44 dp player bar.
	 */
	private void checkButtonsInButtonView() {
		if( m_buttonView == null ) {
			return ;
		}
		
		Animation animationShow = this.getAlphaAnimation(0.0f, 1.0f, 500);
		Animation animationHide = this.getAlphaAnimation(1.0f, 0.0f, 500);

		int buttonViewId = R.id.button_exitvideomode;
		Button exitVideoModeButton = (Button) m_buttonView.findViewById(buttonViewId);
		int buttonSize = TOOL_BTN_SIZE_HD;
		int marginPX	 = (int) VPUtils.dip2px(TOOL_BTN_MARGIN_DP_HD);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) exitVideoModeButton.getLayoutParams();
		lp.width = buttonSize;
		lp.height = buttonSize;
		lp.bottomMargin = marginPX;
		
		if( iMeetingApp.getInstance().isWrfPlayerMode() ) {
			lp.bottomMargin += (int) VPUtils.dip2px(WRF_BAR_HEIGHT_DP);
		}
		
		lp.leftMargin = marginPX;
		
		exitVideoModeButton.setLayoutParams(lp);
		
		if(m_bIsButtonViewShow){
			animatShowButton(exitVideoModeButton, animationShow);
		}else{
			animatHideButton(exitVideoModeButton, animationHide);
		}
	}
	
	private Animation getAlphaAnimation(float startAlpha, float endAlpha, int nTime) {
		Animation animation = new AlphaAnimation( startAlpha, endAlpha );
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(nTime);
		return animation;
	}
	
	/**
	 * Fades in only from a non-visible state, so repeated shows don't restart the fade.
	 */
	private void animatShowButton(Button button, Animation animation) {
		if( button.getVisibility() != View.VISIBLE ) {
			//正在隐藏的动画需要先取消 否则显示之后还是隐藏状态
			button.clearAnimation();
			button.startAnimation( animation );
			button.setVisibility( View.VISIBLE );
		}
	}
	
	/**
	 * A button that is still animating gets the fade-out restarted from the start. Otherwise the
	 * fade runs only if the button is not already INVISIBLE. Visibility is set before starting, so
	 * the button stays hidden once the fade ends.
	 */
	private void animatHideButton(Button button, Animation animation) {
		if( button.getAnimation() != null ) {
			button.clearAnimation();
			button.setVisibility( View.INVISIBLE );
			button.startAnimation( animation );
		}
		else if( button.getVisibility() != View.INVISIBLE ) {
			button.clearAnimation();
			button.setVisibility( View.INVISIBLE );
			button.startAnimation( animation );
		}
	}
	
	/**
	 * Leaves video mode through the main activity. Only a live meeting also calls syncVideoSend;
	 * in playback nothing is sent.
	 */
	private void onExitVideoModeClicked(){
		if( iMeetingApp.getInstance().getIMainActivity() != null){
			iMeetingApp.getInstance().getIMainActivity().setVideoMode(false);

			if( !iMeetingApp.getInstance().isWrfPlayerMode() ) {
				VideoMgr.getInstance().syncVideoSend();
			}
		}
	}

	/**
	 * Exactly the buttons whose type matches get the selected image, and all others get the normal
	 * one. A type with no button leaves every button normal.
	 */
	private void updateVideoModeBtn( int nVideoModeLayout ) {
		Iterator<BtnInfo> valueIt = m_VideoModeViewImageBtnMap.values().iterator();
		while( valueIt.hasNext() ) {
			BtnInfo temp = valueIt.next();
			
			if( temp.nVideoLayoutType == nVideoModeLayout ) {
				temp.imgBtn.setImageResource( temp.nSelectedImgID );
			}
			else {
				temp.imgBtn.setImageResource( temp.nNormalImgID );
			}
		}
	}
	
	/**
	 * Checks every layout and keeps the window count of the last one whose type matches. It
	 * returns 0 when no layout has that type.
	 */
	public int getVideoModeLayoutMaxCount( int nVideoModeLayout ) {
		int nMaxNum = 0;
		
		Iterator<VideoModeLayoutBase> valueIt = m_VideoModeViewGroupsMap.values().iterator();
		while( valueIt.hasNext() ) {
			VideoModeLayoutBase temp = valueIt.next();
			
			if( temp.getLayoutType() == nVideoModeLayout ) {
				nMaxNum = temp.getVideoWindowNum();
			}
		}
		
		return nMaxNum;
	}
	
	
	/**
	 * Holds one top-bar button together with the layout type it requests and its normal and
	 * selected images.
	 */
	private class BtnInfo {
		int					nVideoLayoutType = 0;
		int 				nNormalImgID = 0;
		int 				nSelectedImgID = 0;
		ImageButton			imgBtn = null;
	}
}
