/*
 * A RelativeLayout tile that shows one user's video, stacking a no-video background, an inner
 * video window, a foreground with a low-flow overlay, a name bar and an ID label. showUserVideo
 * and closeUserVideo record which user the tile shows and leave the attaching and detaching of the
 * shared SurfaceView to the app's VideoSurfaceViewCollection, passing the inner window as the
 * container. That collection clears a tile's showing ID when it moves the view into another tile.
 * A showing ID of 0 means the tile is empty.
 */
package pelbezo.imeeting.videomode;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.wrfplayer.WrfPlayerAVMgr;

public class VideoViewSingleVideoLayout extends RelativeLayout 
{

	/**
	 * 0 means empty. It is set before the collection attaches the view and is cleared by
	 * closeUserVideo or by the collection.
	 */
	private int m_CurrentShowingUserID = 0;
	/**
	 * Low-flow state when the tile last displayed; showUserVideo compares it with VideoMgr's
	 * current state to decide whether to display again.
	 */
	private boolean m_bIsNoFlowMode = false;

	/**
	 * Read by the collection when attaching; 1 stretches the local camera to fill the window, and
	 * other values fit it while keeping its aspect ratio.
	 */
	private int m_nScaleMode = 0;
	private int m_nVideoIndex = 0;

	// 记录视频背景图，视频显示控件，视频前景等控件，便于快速使用
	private View m_ViewBackGround = null;
	private View m_ViewVideoWindow = null;
	private View m_ViewForeGround = null;
	private View m_ViewForeGround_LowFlow = null;
	private RelativeLayout m_ViewVideoName = null;
	private TextView m_ViewVideoName_Text = null;
	
	// 当前视频背景色
    private int m_nVideoBGColor = 0;
	
	
    public VideoViewSingleVideoLayout(Context context) {
        super(context);
        doInit(context);
    }

    public VideoViewSingleVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInit(context);
    }

    public VideoViewSingleVideoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        doInit(context);
    }

    @TargetApi(21)
	public VideoViewSingleVideoLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
        doInit(context);
	}

	/**
	 * Moves the inflated wrapper's children into this view and drops the wrapper, removing one
	 * nesting level. Iterating from the last child and inserting at index 0 keeps the order: for
	 * A, B, C, C goes in first, then B before it, then A, giving A, B, C. The tile starts in the
	 * no-video state.
	 */
	protected void doInit(Context context) {
    	View oneVideoView = View.inflate(context, R.layout.videoview_single_video_frame, this);
    	
    	ViewGroup vg = (ViewGroup)oneVideoView.findViewById(R.id.videoview_single_video_frame);
    	for(int i=vg.getChildCount()-1; i>=0; i--)
    	{
    		View childview = vg.getChildAt(i);
    		vg.removeView(childview);
    		this.addView(childview, 0);
    	}
    	this.removeView(vg);

        m_ViewBackGround = this.findViewById(R.id.single_videoview_bkg);
        m_ViewBackGround.setVisibility(View.VISIBLE);
        m_ViewVideoWindow = this.findViewById(R.id.single_videoview);
        m_ViewVideoWindow.setVisibility(View.GONE);
        m_ViewForeGround = this.findViewById(R.id.single_videoview_foreground);
        m_ViewForeGround.setVisibility(View.GONE);

        m_ViewForeGround_LowFlow = m_ViewForeGround.findViewById(R.id.single_videoview_fg_lowflow);
        m_ViewForeGround_LowFlow.setVisibility(View.GONE);

        m_ViewVideoName = (RelativeLayout)this.findViewById(R.id.single_videoview_name);	
        m_ViewVideoName_Text = (TextView)m_ViewVideoName.findViewById(R.id.video_name_text);	
        m_ViewVideoName.setVisibility(View.GONE);
        m_ViewVideoName_Text.setVisibility(View.GONE);
        
        m_nVideoBGColor = iMeetingApp.getInstance().getColor(R.color.vp_bg_video);
        
        // Phones get a smaller name bar with bottom padding, a different background and 12-unit
        // text.
        if (!VPUtils.isPadDevice()) {
        	m_ViewVideoName.setPadding(0, 0, 0, (int)(VPUtils.dip2px(2)));
        	ImageView iv = (ImageView)m_ViewVideoName.findViewById(R.id.video_name_bkg);
        	iv.setImageResource(R.drawable.bg_dlsp_name);
        	m_ViewVideoName_Text.setTextSize(12);
        }
    }
    
    /**
     * Has an effect only while a user is shown; looking up the surface may create one.
     */
    public void setSurfaceViewZOrderMediaOverlay(boolean isMediaOverlay) {
    	if (m_CurrentShowingUserID != 0) {
	       	SurfaceView sv = iMeetingApp.getInstance().getVideoSurfaceViewCollection().getSurfaceViewForUserID(m_CurrentShowingUserID);
    		if (sv != null) {
    			sv.setZOrderMediaOverlay(isMediaOverlay);
    		}
    	}
    }
    
    public void setVideoIndex(int nVideoIndex) {
    	m_nVideoIndex = nVideoIndex;
    }
    
    public int getVideoIndex() {
    	return m_nVideoIndex;
    }

    /**
     * An empty string hides the label. The Integer overload turns a null into the text "null",
     * which is not empty and so is shown.
     */
    public void setVideoID(String strVideoID) {
    	if (strVideoID.isEmpty()) {
    		((TextView)this.findViewById(R.id.video_id)).setText(strVideoID);
    		this.findViewById(R.id.video_id).setVisibility(View.GONE);
    	}
    	else {
    		((TextView)this.findViewById(R.id.video_id)).setText(strVideoID);
    		this.findViewById(R.id.video_id).setVisibility(View.VISIBLE);
    	}
    }
    
    public void setVideoID(Integer nVideoID) {
    	setVideoID(String.valueOf(nVideoID));
    }

    public void setVidoeIDTextColor(int nColor) {
    	((TextView)this.findViewById(R.id.video_id)).setTextColor(nColor);
    }

    /**
     * Colours the background that is visible when no video plays.
     */
    public void setNoVideoBGColor(int color) {
    	m_ViewBackGround.setBackgroundColor(color);
    }
    
    /**
     * Only stored; it is applied to the video window on the next display.
     */
    public void setVideoBGColor(int color) {
    	m_nVideoBGColor = color;
    }
    
    public void setVideoUserName(String strVideoUserName) {
    	if (strVideoUserName.isEmpty()) {
    		m_ViewVideoName.setVisibility(View.GONE);
    		m_ViewVideoName_Text.setVisibility(View.GONE);
    	}
    	else {
            m_ViewVideoName.setVisibility(View.VISIBLE);
        	m_ViewVideoName_Text.setVisibility(View.VISIBLE);
        	m_ViewVideoName_Text.setText(strVideoUserName);
    	}
    }
    
    public boolean IsVideoUserNameVisible() {
    	return m_ViewVideoName.getVisibility() == VISIBLE;
    }
    
    public void setScaleMode(int nScaleMode) {
    	m_nScaleMode = nScaleMode;
    }
    
    public int getScaleMode() {
    	return m_nScaleMode;
    }

    public int getCurrentShowingUserID() {
    	return m_CurrentShowingUserID;
    }    

    public void clearCurrentShowingUserID() {
    	m_CurrentShowingUserID = 0;
    }    

	/**
	 * Returns true at once if this user is already fully shown: player mode, or logged in with an
	 * unchanged low-flow state or a camera DS user, with the surface visible inside this window
	 * and listed by the engine, or the local user outside player mode. Otherwise the tile records
	 * the user before asking the collection to attach, so the ID stays set even when that call
	 * returns false.
	 */
	public boolean showUserVideo(int dwUserID)  {
    	boolean bAlreadyOpened = false;
    	if (m_CurrentShowingUserID == dwUserID) {
    		if (iMeetingApp.getInstance().isWrfPlayerMode() ||
    			MeetingMgr.getInstance().isMeetingLogined() && (VideoMgr.getInstance().getLowFlow() == m_bIsNoFlowMode || UserMgr.getInstance().IsCameraDSUser(dwUserID))) {
    			
				View viewSurface = iMeetingApp.getInstance().getVideoSurfaceViewCollection().getSurfaceViewForUserID(dwUserID);;        			
				if(null!=viewSurface){
					ViewParent viewParent = viewSurface.getParent();
					if(null != viewParent){
						View viewParentView = (View)viewParent;
						if(viewParentView==m_ViewVideoWindow && viewSurface.getVisibility() == VISIBLE &&
								(iMeetingApp.getInstance().isWrfPlayerMode() ?
									WrfPlayerAVMgr.getInstance().m_AVEngine.GetVideoUsersID().contains(dwUserID) :
									MeetingMgr.getInstance().m_avEngine.GetVideoUsersID().contains(dwUserID) || MeetingMgr.myUserID() == dwUserID)) {
							bAlreadyOpened = true;
						}
					}
				}    			
    		}
    	}
    	
    	if (bAlreadyOpened) {
    		return true;
    	}

		// 1. 显示视频描画区
		m_ViewVideoWindow.setVisibility(View.VISIBLE);
		m_ViewForeGround.setVisibility(View.GONE);
		m_CurrentShowingUserID = dwUserID;
		m_bIsNoFlowMode = false;
		
    	// 2. 显示视频
		boolean bVideoShowingOK = iMeetingApp.getInstance().getVideoSurfaceViewCollection().showUserVideoInView(dwUserID, m_ViewVideoWindow, m_nVideoBGColor);
    	
		// In low-flow mode the collection refuses this kind of user, so the overlay appears
		// instead of video.
		if (!iMeetingApp.getInstance().isWrfPlayerMode() && VideoMgr.getInstance().getLowFlow() && UserMgr.getInstance().IsCameraDSUser(dwUserID) == false) {
			this.setVideoNoFlowMode(true);
		}

		return bVideoShowingOK;		   		
    }

    
    /**
     * When the tile is empty, only the visibility is reset. Otherwise the inner window is passed,
     * so rendering stops only if the surface is still in this tile; a view already taken by
     * another tile keeps playing.
     */
    public void closeUserVideo() {
    	if (m_CurrentShowingUserID == 0) {
			m_ViewVideoWindow.setVisibility(View.GONE);
			m_ViewBackGround.setVisibility(View.VISIBLE);
			m_ViewForeGround.setVisibility(View.GONE);
			setVideoUserName("");
			return;
    	}

    	iMeetingApp.getInstance().getVideoSurfaceViewCollection().closeUserVideoRender(m_CurrentShowingUserID, m_ViewVideoWindow);

		m_ViewVideoWindow.setVisibility(View.GONE);
		m_ViewBackGround.setVisibility(View.VISIBLE);
		m_ViewForeGround.setVisibility(View.GONE);
		setVideoUserName("");
		m_CurrentShowingUserID = 0;
    }

    /**
     * The foreground and its low-flow child are always shown or hidden together.
     */
    public void setVideoNoFlowMode(boolean bNoFlowMode) {
    	m_bIsNoFlowMode = bNoFlowMode;

    	if(m_bIsNoFlowMode) {
        	m_ViewForeGround.setVisibility(View.VISIBLE);
    		m_ViewForeGround_LowFlow.setVisibility(View.VISIBLE);
    	}
    	else {
        	m_ViewForeGround.setVisibility(View.GONE);
    		m_ViewForeGround_LowFlow.setVisibility(View.GONE);
    	}
    }
    
    /**
     * The surface's grandparent is this tile only while the surface sits in the inner window,
     * because doInit made that window a direct child. A surface that has moved to another tile
     * yields 0.
     */
    public int getAttachedVideoUserID() {
    	if (m_CurrentShowingUserID != 0) {
			SurfaceView sv = iMeetingApp.getInstance().getVideoSurfaceViewCollection().getSurfaceViewForUserID(m_CurrentShowingUserID);
			if (sv != null && sv.getParent() != null) {
				ViewGroup vg = (ViewGroup)sv.getParent();
				if (vg.getParent() != null) {
					ViewGroup vg2 = (ViewGroup)vg.getParent();
					if (vg2 == this) {
						return m_CurrentShowingUserID;
					}
				}
				
			}
    	}
    	return 0;
    }
    
}
