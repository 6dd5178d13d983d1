/*
 * Switches a pad's top frame between one-video, two-video and more-video panels and works out the
 * height of the corner video window. initOnCreate_Pad must run first: it inflates the two and more
 * panels, puts all three panels into the top frame and shows the one-video panel.
 * checkVideoModeSwitch and refreshVideoList choose a panel from m_bPadVideoMode and the user count
 * in WrfPlayerCtrlMgr, then call a setPad method. The setPad methods change m_nPadShowMode and
 * panel visibility and return true when a mode or layout change calls for a reset.
 * setVideoViewController must be called before setPadOneVideo or calcTopCornerVideoWindowHeight
 * read the video view. On non-pad devices, the switching methods do nothing.
 */
package pelbezo.wrfplayer;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pelbezo.av.AVEngine;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.videomode.MoreVideoViewController;
import pelbezo.imeeting.videomode.TwoVideoViewController;

public class WrfVideoModeViewController
{
	private IMainActivity m_pIMainActivity = null;
	private WrfVideoViewController m_VideoViewController = null ;

    private TwoVideoViewController   m_TwoVideoViewController = null ;
    private MoreVideoViewController  m_MoreVideoViewController = null ;
    
    // PAD视频布局相关
    public static final int VIDOEMODE_NONE               	  	= 0 ;
    public static final int VIDOEMODE_PHONE_PORTRAIT     	  	= 1 ;
    public static final int VIDOEMODE_PHONE_LANDSCAPE    	  	= 2 ;
    public static final int VIDOEMODE_PAD_2VIDEO         	  	= 3 ;
    public static final int VIDOEMODE_PAD_VIDEOMORE      	  	= 4 ;
    /**
     * Current pad panel; starts at VIDOEMODE_NONE, which is the one-video panel. Only the setPad
     * methods change it.
     */
    private int                                                 m_nPadShowMode = VIDOEMODE_NONE ;
    private int                                                 m_nLastCheckVideoCount = 0 ;
    /**
     * Chosen by setPadVideoMode; when true, checkVideoModeSwitch always picks the more-video panel
     * whatever the user count.
     */
    private boolean                                             m_bPadVideoMode = false ; //主要应用于DS共享，是否多视频模式
    private View m_View_Pad_Module_MoreVideoView_Frame;
    private View m_View_Pad_Module_TwoVideoView_Frame;
    private View m_View_Pad_Module_OneVideoView_Frame;
    private View m_View_Pad_TopFrame;
    /**
     * Starts at -1 so that the first setPadMoreVideo call always sees a layout change and resets.
     */
    int m_nLastVideoModeLayout = -1 ;
    int m_nLastMaxVideoUserID = 0 ;
    
    public WrfVideoModeViewController()
	{
	}
	
    public void initOnCreate_Pad(IMainActivity MainActivity,View TopFrame,View Module_OneVideoView){
    	m_nLastVideoModeLayout = -1;
    	m_nLastMaxVideoUserID = 0;
    	m_nPadShowMode = VIDOEMODE_NONE ;
    	
    	m_pIMainActivity = MainActivity;
        m_View_Pad_TopFrame = TopFrame ;
        m_View_Pad_Module_OneVideoView_Frame = Module_OneVideoView ;
        initTwoVideoFrame();
        initMoreVideoFrame();
        
        ViewGroup vg = (ViewGroup)m_View_Pad_TopFrame;
        // Any existing children are removed, so the top frame holds exactly the three panels.
        vg.removeAllViews(); 
        
        vg.addView(m_View_Pad_Module_TwoVideoView_Frame);
        vg.addView(m_View_Pad_Module_MoreVideoView_Frame);        
        vg.addView(m_View_Pad_Module_OneVideoView_Frame);
        
        m_View_Pad_Module_OneVideoView_Frame.setVisibility(View.VISIBLE);
        m_View_Pad_Module_TwoVideoView_Frame.setVisibility(View.INVISIBLE);
        m_View_Pad_Module_MoreVideoView_Frame.setVisibility(View.INVISIBLE);
        
        // Both inflated panels were created with a null parent; their layout params come from
        // addView and are widened here to fill the top frame.
        ViewGroup.LayoutParams viewPerference = m_View_Pad_Module_MoreVideoView_Frame.getLayoutParams();
        viewPerference.width   = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPerference.height  = ViewGroup.LayoutParams.MATCH_PARENT;
        m_View_Pad_Module_MoreVideoView_Frame.setLayoutParams(viewPerference);
        
        viewPerference = m_View_Pad_Module_TwoVideoView_Frame.getLayoutParams();
        viewPerference.width   =ViewGroup.LayoutParams.MATCH_PARENT;
        viewPerference.height  = ViewGroup.LayoutParams.MATCH_PARENT;
        m_View_Pad_Module_TwoVideoView_Frame.setLayoutParams(viewPerference);
    }
    
    private void initTwoVideoFrame(){
        Context context = m_pIMainActivity.getActivity();
        m_View_Pad_Module_TwoVideoView_Frame = View.inflate(context, R.layout.module_2videoview, null);
        
        m_TwoVideoViewController = new TwoVideoViewController();
        m_TwoVideoViewController.initOnCreate( m_View_Pad_Module_TwoVideoView_Frame);
    }
    
    private void initMoreVideoFrame(){
        Context context = m_pIMainActivity.getActivity();
        m_View_Pad_Module_MoreVideoView_Frame = View.inflate(context, R.layout.module_morevideoview, null);
        
        m_MoreVideoViewController = new MoreVideoViewController();
        m_MoreVideoViewController.initOnCreate( m_View_Pad_Module_MoreVideoView_Frame);
    }

    public MoreVideoViewController getMoreVideoViewController(){
        return m_MoreVideoViewController ;
    }
    
    public void setVideoViewController(WrfVideoViewController videoViewController){
        m_VideoViewController = videoViewController ;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//更多视频管理
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void refreshVideoList(boolean bReset)
    {
    	// Only NONE, 2VIDEO and VIDEOMORE are acted on; the phone modes are never set here, so on
    	// a pad only these three occur.
    	if(VPUtils.isPadDevice()){
    		List<Integer> videoUserIDList = WrfPlayerCtrlMgr.getInstance().getVideoUserList();
    		
    		if( getVideoModeShowType() == VIDOEMODE_NONE ){
    			setPadOneVideo();
    		} else if( getVideoModeShowType() == VIDOEMODE_PAD_2VIDEO ){
    			// A two-video panel with one user or none falls back to one video; the following
    			// else-if covers every remaining count.
    			if(videoUserIDList.size()<=1){
    				//不足一个则隐藏 
    				setPadOneVideo();
    			} else if(videoUserIDList.size()>=2){
    				setPadTwoVideo();
    			}
    		} else if( getVideoModeShowType() == VIDOEMODE_PAD_VIDEOMORE ){
    		    setPadMoreVideo();
    		}
    	}
    }
    
    public boolean checkVideoModeSwitch( ){
    	if(!VPUtils.isPadDevice()){
    		return false ;
    	}
    	
    	boolean bCalcArrivedVideo = false ;//是否重新计算关键帧到达VAR

    	// Returns true if the panel or more-video layout changed, so the caller can recompute
    	// which keyframes have arrived.
    	if ( m_bPadVideoMode )
        {
        	bCalcArrivedVideo = setPadMoreVideo( );
            
        } else {
        	//如果不是更多视频模式,进行单双视频判断
        	List<Integer> videoUserList = WrfPlayerCtrlMgr.getInstance().getVideoUserList();

            if(videoUserList.size()<=1){
            	//不足一个则隐藏
            	bCalcArrivedVideo = setPadOneVideo( );
            } else {
            	bCalcArrivedVideo = setPadTwoVideo( );
            }
        }

        //这表示双视频界面某个人新增了视图或者2人少了一人等情况，视频关键帧机制导致必须进一步处理
        m_pIMainActivity.recalcLayoutPost(); //此布局与显示哪几个用户视频是相关的
        
        return bCalcArrivedVideo ;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //DS共享视频处理
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setPadNoneVideo(){
    	setPadOneVideo() ;
    }
    
    //  播放DS转多视频
    public void setPadVideoMode( boolean bVideoMode )
    {
        // Repeated calls with the same value do nothing.
        if ( m_bPadVideoMode != bVideoMode )
        {
            m_bPadVideoMode = bVideoMode ;
            
            // A Handler made with no arguments posts to the calling thread's Looper, so the switch
            // and refresh run after the current message, not inside this call.
            new Handler().post(new Runnable(){
            	@Override
            	public void run(){
            		checkVideoModeSwitch( );
            		refreshVideoList(true);
            	}
            });
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //具体切换视频操作
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // no one video
    private boolean setPadOneVideo(){
    	boolean bReset = false ;
        // Panel change and keyframe reset happen only when leaving another mode; a repeat call
        // only updates the visibility of the video view.
        if ( m_nPadShowMode != VIDOEMODE_NONE )
        {
            WrfPlayerCtrlMgr.getInstance().setClearVideoKeyframe( );
            bReset = true ;
            m_nPadShowMode = VIDOEMODE_NONE ;
            m_View_Pad_Module_OneVideoView_Frame.setVisibility(View.VISIBLE);
            m_View_Pad_Module_TwoVideoView_Frame.setVisibility(View.INVISIBLE);
            m_View_Pad_Module_MoreVideoView_Frame.setVisibility(View.INVISIBLE);
            
        	// Renders of the old panel are closed on every mode change, so the new panel starts
        	// without them.
        	iMeetingApp.getInstance().getVideoSurfaceViewCollection().closeAllVideoRender();
        }
        
        // The video view's visibility follows whether any user has video, and this is checked on
        // every call.
        if( WrfPlayerCtrlMgr.getInstance().getVideoUserList().size()>0 ){
        	m_VideoViewController.showHideVideoView(true);
        } else {
        	m_VideoViewController.showHideVideoView(false);
        }
        return bReset ;
    }

    //  two video
    private boolean setPadTwoVideo(){
    	boolean bReset = false ;
        if ( m_nPadShowMode!= VIDOEMODE_PAD_2VIDEO )
        {
            // The keyframe is cleared only when coming from one-video; switching between two-video
            // and more-video keeps it.
            if ( m_nPadShowMode == VIDOEMODE_NONE )
            {
            	WrfPlayerCtrlMgr.getInstance().setClearVideoKeyframe( );
            }
            bReset = true ;
            m_nPadShowMode = VIDOEMODE_PAD_2VIDEO ;
            m_View_Pad_Module_OneVideoView_Frame.setVisibility(View.INVISIBLE);
            m_View_Pad_Module_TwoVideoView_Frame.setVisibility(View.VISIBLE);
            m_View_Pad_Module_MoreVideoView_Frame.setVisibility(View.INVISIBLE);
            
        	iMeetingApp.getInstance().getVideoSurfaceViewCollection().closeAllVideoRender();
        }
        
        // The two-video list is refreshed on every call, not only when the mode changes.
        if( m_TwoVideoViewController != null ){
        	m_TwoVideoViewController.refreshVideoList();
        }
        return bReset ;
    }

    //  more videos
    private boolean setPadMoreVideo(){
    	boolean bReset = false ;
        if ( m_nPadShowMode != VIDOEMODE_PAD_VIDEOMORE )
        {
            if ( m_nPadShowMode == VIDOEMODE_NONE )
            {
            	WrfPlayerCtrlMgr.getInstance().setClearVideoKeyframe( );
            }
            bReset = true ;
            m_nPadShowMode = VIDOEMODE_PAD_VIDEOMORE ;
            m_View_Pad_Module_OneVideoView_Frame.setVisibility(View.INVISIBLE);
            m_View_Pad_Module_TwoVideoView_Frame.setVisibility(View.INVISIBLE);
            m_View_Pad_Module_MoreVideoView_Frame.setVisibility(View.VISIBLE);
            
        	iMeetingApp.getInstance().getVideoSurfaceViewCollection().closeAllVideoRender();
        }
        
        // A layout change inside more-video mode also counts as a reset, even if the panel did not
        // change.
        if( WrfPlayerCtrlMgr.getInstance().getVideoModeLayout() != m_nLastVideoModeLayout  ){
        	m_nLastVideoModeLayout = WrfPlayerCtrlMgr.getInstance().getVideoModeLayout();
        	bReset = true ;
        }
        
        if( m_MoreVideoViewController != null )
        	m_MoreVideoViewController.refreshVideoList(bReset);
        
        return bReset ;
    }
    
    public int getVideoModeShowType(){
    	// Non-pad devices always report VIDOEMODE_NONE, whatever the value of m_nPadShowMode.
    	if(VPUtils.isPadDevice()){
    		return m_nPadShowMode ;
    	}else{
    	    return VIDOEMODE_NONE ;
        }
    }
    
    //独享远程视频尺寸计算
    public int calcTopCornerVideoWindowHeight() {
        // The result is in dp and is converted to pixels on return; modes not listed below give 0.
        int nResultDP = 0 ;
        {
            if ( m_VideoViewController == null )
            {
                // 还没有创建视频窗口 4/3
                nResultDP = 3 * 40 ;
            }
            else if ( getVideoModeShowType() == WrfVideoModeViewController.VIDOEMODE_PAD_VIDEOMORE)
            {
                nResultDP = 0 ;
            }
            else if ( getVideoModeShowType() == WrfVideoModeViewController.VIDOEMODE_PAD_2VIDEO)
            {
                // 多视频,区域4/3
                nResultDP = 3* 40 ;
            }
            else if( getVideoModeShowType() == WrfVideoModeViewController.VIDOEMODE_NONE)
            {
                //独占式,按照远端视频尺寸算, 不能超过320/240
                int nVideoWidth = 4 ;
                int nVideoHeight = 3 ;
                if ( m_VideoViewController != null )
                {
                    if(m_VideoViewController.isRemoteVideoViewShowed()){
                        nVideoWidth = m_VideoViewController.getRemoteVideoWidth() ;
                        nVideoHeight = m_VideoViewController.getRemoteVideoHeight() ;
                    }
                }
                // If the view is shown but reports no size, the size of the player's shown video
                // comes from AVEngine, using WrfPlayerAVMgr's m_iFakeUserID.
                if((nVideoWidth == 0 || nVideoHeight == 0) && m_VideoViewController.isRemoteVideoViewShowed()) {
                    AVEngine avEngine = WrfPlayerAVMgr.getInstance().m_AVEngine;
                    if ( avEngine != null){
                        nVideoWidth = avEngine.GetShowVideoWidth( WrfPlayerAVMgr.getInstance().m_iFakeUserID);
                        nVideoHeight = avEngine.GetShowVideoHeight( WrfPlayerAVMgr.getInstance().m_iFakeUserID);
                    }
                }
                // If no size is known, 4:3 is assumed, which gives 240.
                if(nVideoWidth == 0 || nVideoHeight == 0){
                    nVideoWidth = 4 ;
                    nVideoHeight = 3 ;
                }

                int nMaxShowWidth = 320;
                int nMaxShowHeight = 240; //普通视频最大区域

                float scaleW = (float) nMaxShowWidth / nVideoWidth;
                float scaleH = (float) nMaxShowHeight / nVideoHeight;
                // The video is fitted into 320x240: e.g. 1280x720 gives scaleW 0.25 and scaleH
                // 0.333, so scale 0.25 and height 180.
                float scale = Math.min(scaleH, scaleW);

                // The height has a floor of 320*0.4 = 128 dp: a 1920x200 video scales to 33 and is
                // raised to 128, while 640x480 gives 240.
                nResultDP = (int) Math.max(nMaxShowWidth*0.4, (int) (nVideoHeight * scale)) ;
            }
        }
        return  (int)VPUtils.dip2px( nResultDP);
	}
}
