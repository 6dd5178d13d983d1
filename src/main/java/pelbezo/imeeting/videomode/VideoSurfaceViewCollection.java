/*
 * Keeps one SurfaceView per user and moves these views between display containers, so a user's
 * video is attached to at most one container at a time. getSurfaceViewForUserID supplies the view:
 * the local engine's capture view for the local user outside player mode, or a renderer view that
 * is created once and then cached. showUserVideoInView detaches that view from its previous
 * container, sizes it, attaches it and starts capture or remote display; closeUserVideoRender and
 * the close-all methods undo this. The m_bWrfPlayer flag chooses between the meeting engines and
 * WrfPlayerAVMgr for every create, display and close call, but views already cached stay in the
 * map when the flag changes.
 */
package pelbezo.imeeting.videomode;

import android.graphics.Color;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import pelbezo.av.AVEngine;
import pelbezo.common.VPLog;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.wrfplayer.WrfPlayerAVMgr;

public class VideoSurfaceViewCollection {

	/**
	 * Pairs a user ID with the renderer view created for that user; stored as the map value under
	 * the same ID.
	 */
	private class UserSurfaceViewInfo {
		public int m_dwUserID = 0;
	    SurfaceView m_SurfaceView = null;	    
	}
	
	/**
	 * Renderer views keyed by user ID. Entries are added on first request and nothing here removes
	 * them, so a user always gets back the same SurfaceView. The close-all methods iterate these
	 * keys.
	 */
	private Map<Integer, UserSurfaceViewInfo> m_RemoteViewInfoMap = new HashMap<Integer, UserSurfaceViewInfo>();

	private IMainActivity m_pIMainActivity = null;
	boolean m_bWrfPlayer = false;


	/**
	 * Must run before any view is created, because creation passes m_pIMainActivity.getActivity()
	 * and the field starts null.
	 */
	public void initOnCreate()
	{	    
	    m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();	    
	}
	
    /**
     * The local user's capture view outside player mode is returned directly and never cached. For
     * any other ID, the first call creates a view, makes its background transparent and caches it,
     * and later calls return the cached view. If creation fails, null is returned and nothing is
     * cached, so the next call tries again.
     */
    public SurfaceView getSurfaceViewForUserID(int dwUserID) {
    	if (MeetingMgr.myUserID() == dwUserID && m_bWrfPlayer == false) {
    		return VideoMgr.getInstance().getLocalVideoEngine().getCaptureSurfaceView();
    	}
    	
    	if (m_RemoteViewInfoMap.containsKey(dwUserID)) {
    		UserSurfaceViewInfo Info = m_RemoteViewInfoMap.get(dwUserID);
    		return Info.m_SurfaceView;
    	}
    	else {
    		UserSurfaceViewInfo Info = new UserSurfaceViewInfo();
    		Info.m_dwUserID = dwUserID;
    		
    		// In player mode a null player engine leaves the view null, so the method returns
    		// null.
    		if (m_bWrfPlayer) {
    			AVEngine avEngine = WrfPlayerAVMgr.getInstance().m_AVEngine;
    			if (avEngine != null) {
    				Info.m_SurfaceView = AVEngine.CreateRendererView(m_pIMainActivity.getActivity());
    			}
    		}
    		else
    		{
    			Info.m_SurfaceView = MeetingMgr.getInstance().createRendererView(m_pIMainActivity.getActivity());
    		}    		
    		if (Info.m_SurfaceView == null) {
    			return null;
    		}
    		Info.m_SurfaceView.setBackgroundColor(Color.TRANSPARENT);
			m_RemoteViewInfoMap.put(dwUserID, Info);
    		return Info.m_SurfaceView;
    	}
    }

    /**
     * A VideoViewSingleVideoLayout argument is passed on to its showUserVideo, which calls back
     * here with its inner video window. Any other viewParent must be a ViewGroup whose parent is a
     * VideoViewSingleVideoLayout, otherwise the result is false. True means the view was attached
     * and display was started.
     */
    public boolean showUserVideoInView(int dwUserID, View viewParent, int nVideoBGColor) {
    	if (viewParent instanceof VideoViewSingleVideoLayout) {    
    		VideoViewSingleVideoLayout vp = (VideoViewSingleVideoLayout)viewParent;
	    	return vp.showUserVideo(dwUserID);
    	}
    	else {
    		View vpView = viewParent;
    		ViewParent vp1 = vpView.getParent();
    		if(null==vp1){
    			return false;
    		}
    		ViewGroup vg1 = (ViewGroup)vp1;
    		if(false==(vg1 instanceof VideoViewSingleVideoLayout)){
    			return false;
    		}
    		VideoViewSingleVideoLayout vpSingleVideoLayout = (VideoViewSingleVideoLayout)vg1;	    	
	        SurfaceView videoSurfaceView = getSurfaceViewForUserID(dwUserID);
	        if (videoSurfaceView == null){
	        	return false;
	        }
	    	VPLog.logI("showUserVideoInView dwUserID=%d, viewParent=%s", dwUserID, viewParent.toString());

	    	//视频低流模式下，不显示他人的摄像头视频
	    	if(m_bWrfPlayer==false && VideoMgr.getInstance().getLowFlow() && UserMgr.getInstance().IsCameraDSUser(dwUserID)==false &&
	    			MeetingMgr.myUserID()!=dwUserID){
	    		return false;
	    	}
	                               
	        // A view can have only one parent, so it is detached first. If the old container
	        // belongs to a different tile, that tile's showing ID is cleared so that it no longer
	        // reports this user as attached.
	        if (videoSurfaceView.getParent() != null) {
	        	// 将视频从原有的容器中删除
	        	ViewGroup vg = (ViewGroup)videoSurfaceView.getParent();
	        	vg.removeView(videoSurfaceView);
	        	    		
	        	// 将原有的容器中的视频显示窗口关闭
	        	if(vg.getParent()!=null){
		    		ViewGroup vg2 = (ViewGroup)vg.getParent();
		    		if(vg2 instanceof VideoViewSingleVideoLayout){
		    			VideoViewSingleVideoLayout vp = (VideoViewSingleVideoLayout)vg2;
		    			if(vp!=vpSingleVideoLayout){
		        			VPLog.logI("showUserVideoInView dwUserID=%d, clearCurrentShowingUserID viewParentOld=%s  ", dwUserID, vp.toString());
		    				vp.clearCurrentShowingUserID();		    				
		    			}
		    		}
	        	}
    		}
	        	
	        // 将缩放模式记录到视频显示窗口
	        Integer nScaleMode = vpSingleVideoLayout.getScaleMode();
	        // The tag carries the scale mode along with the view; the container's tag below points
	        // back to the view.
	        videoSurfaceView.setTag(nScaleMode);
	        
	        // 将新的视频显示窗口显示在视频列表中
            ViewGroup vg = (ViewGroup)viewParent;
            vg.setBackgroundColor(nVideoBGColor);
	        // Clearing the container first leaves this surface as its only child.
	        vg.removeAllViews();    
	        vg.addView(videoSurfaceView);
	        viewParent.setTag(videoSurfaceView);
	        
	        // Local camera view. Zero width or height in its params means it has not been sized
	        // yet, so it fills the parent. Otherwise it is fitted and centred with equal margins.
	        // Example: a 640x480 video in an 800x480 parent gives scales 1.25 and 1.0, so it is
	        // drawn at 640x480 with 80-pixel left and right margins. The cast requires the view's
	        // params to be LinearLayout.LayoutParams.
	        if (MeetingMgr.myUserID() == dwUserID && m_bWrfPlayer==false) { // 处理摄像头
	        	LinearLayout.LayoutParams svLayoutParams = (LinearLayout.LayoutParams) videoSurfaceView.getLayoutParams();
	        	if (svLayoutParams.width == 0 || svLayoutParams.height == 0) {
	        		svLayoutParams.leftMargin = 0;
	        		svLayoutParams.topMargin = 0;
	        		svLayoutParams.rightMargin = 0;
	        		svLayoutParams.bottomMargin = 0;
	        		svLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
	        		svLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
	        	}
	        	else {
	        		Integer[] sizeVideo = new Integer[2];
	        		Integer[] sizeParent = new Integer[2];
	        		Integer[] sizeNew = new Integer[2];
	        		sizeVideo[0] = VideoMgr.getInstance().getLocalVideoWidth();
	        		sizeVideo[1] = VideoMgr.getInstance().getLocalVideoHeight();
	        		sizeParent[0] = vg.getWidth();
	        		sizeParent[1] = vg.getHeight();
	        		sizeNew[0] = 0;
	        		sizeNew[1] = 0;
	        		calcVideoSizeByScaleMode(sizeVideo, sizeParent, sizeNew, nScaleMode);
	        		// A zero result, such as from a parent that has not been laid out yet (size
	        		// 0), falls back to filling the parent.
	        		if (sizeNew[0] == 0 || sizeNew[1] == 0) {
	        			svLayoutParams.leftMargin = 0;
	        			svLayoutParams.topMargin = 0;
	        			svLayoutParams.rightMargin = 0;
	        			svLayoutParams.bottomMargin = 0;
	        			svLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
	        			svLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
	        		}
	        		else {
	        			svLayoutParams.leftMargin = (sizeParent[0] - sizeNew[0]) / 2;
	        			svLayoutParams.topMargin = (sizeParent[1] - sizeNew[1]) / 2;
	        			svLayoutParams.rightMargin = (sizeParent[0] - sizeNew[0]) / 2;
	        			svLayoutParams.bottomMargin = (sizeParent[1] - sizeNew[1]) / 2;
	        			svLayoutParams.width = sizeNew[0];
	        			svLayoutParams.height = sizeNew[1];
	        		}		        		
	        	}
        		
        		videoSurfaceView.setLayoutParams(svLayoutParams);
	        }
	        else { // 处理远端视频
	        	// A remote view is sized to the container's current pixel size, and fills the
	        	// parent when the container has not been measured.
	        	LinearLayout.LayoutParams svLayoutParams = (LinearLayout.LayoutParams) videoSurfaceView.getLayoutParams();
	        	svLayoutParams.leftMargin = 0;
	        	svLayoutParams.topMargin = 0;
	        	svLayoutParams.width = vg.getWidth();
	        	svLayoutParams.height = vg.getHeight();
	        	
	        	if (svLayoutParams.width == 0 || svLayoutParams.height == 0) {
	        		svLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
	        		svLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
	        	}
	        	
	        	// 尺寸未知或过大时使用默认尺寸176*144
	        	if(m_bWrfPlayer && svLayoutParams.width==LinearLayout.LayoutParams.MATCH_PARENT && svLayoutParams.height==LinearLayout.LayoutParams.MATCH_PARENT
	        		|| svLayoutParams.width>=5000 || svLayoutParams.height>=5000){
	        		
	        		// Because && binds tighter than ||, the MATCH_PARENT case applies only in
	        		// player mode, while a width or height of 5000 or more falls back to 176x144
	        		// in either mode.
	        		svLayoutParams.width = 176;		        		
	        		svLayoutParams.height = 144;
	        	}
	        	
	        	videoSurfaceView.setLayoutParams(svLayoutParams);
	        }
	
	        videoSurfaceView.setVisibility(View.VISIBLE);
	        viewParent.setVisibility(View.VISIBLE);
	        
	        // Display starts only after the view is attached and sized. Outside player mode the
	        // local user starts camera capture and a remote user is routed to the view by the
	        // room; in player mode WrfPlayerAVMgr takes the view.
	        if (m_bWrfPlayer == false) {
		        if (MeetingMgr.myUserID() == dwUserID) {
		        	VideoMgr.getInstance().getLocalVideoEngine().startVideoCapture();
		        }
		        else {
		        	MeetingMgr.getInstance().m_Room.displayVideoInView(dwUserID, videoSurfaceView);
		        }
	        }
	        else {
	        	WrfPlayerAVMgr.getInstance().displayVideoInView(dwUserID, videoSurfaceView);
	        }		        

	    	return true;
    	}
    }
    
    public void setWrfPlayer(boolean bWrfPlayer) {
    	m_bWrfPlayer = bWrfPlayer;
    }
    

    
    /**
     * Writes the result into sizeNew. A video size that is not positive yields the parent size.
     * Otherwise the smaller of the two ratios keeps the aspect ratio: 640x360 into 480x480 gives
     * 0.75 and 1.33, so the result is 480x270. Scale mode 1 stretches to the full parent instead.
     */
    private void calcVideoSizeByScaleMode(Integer[] sizeVideo, Integer[] sizeParent, Integer[] sizeNew, Integer nScaleMode) {
    	int iWidth = sizeVideo[0];
    	int iHeight  = sizeVideo[1];
    	if (iWidth <= 0 || iHeight <= 0) {
	        sizeNew[0] = sizeParent[0];
	        sizeNew[1] =  sizeParent[1];
	        return;
    	}
    	
        int viewWidth = sizeParent[0];
        int viewHeight = sizeParent[1];
        float fScaleW = (float)viewWidth / (float)iWidth;
        float fScaleH = (float)viewHeight / (float) iHeight;
        
        // 计算缩放比例
        float fScale = fScaleW;
        if (fScale > fScaleH) {
        	fScale = fScaleH;
        }
        			
        // 计算新的区域
        int iDrawWidth = (int)(iWidth * fScale);
        int iDrawHeight = (int)(iHeight * fScale);
        if (nScaleMode == 1)
        {
        	iDrawWidth = viewWidth;
        	iDrawHeight = viewHeight;
        }

        sizeNew[0] = iDrawWidth;
        sizeNew[1] =  iDrawHeight;
    }
        
    /**
     * A tile argument is passed on to its closeUserVideo, which calls back here with its inner
     * window. Otherwise rendering closes only if viewParent is null or still holds the view, so a
     * tile whose view was moved elsewhere does not stop it. Looking up the view can create and
     * cache one for a user that has none yet.
     */
    public void closeUserVideoRender(int dwUserID, View viewParent)
    {
    	if (viewParent != null) {
    		VPLog.logI("closeUserVideoRender dwUserID=%d, viewParent=%s", dwUserID, viewParent.toString());
    		if (viewParent instanceof VideoViewSingleVideoLayout) {
		    	VideoViewSingleVideoLayout vl = (VideoViewSingleVideoLayout)viewParent;
		    	if (vl.getCurrentShowingUserID() == dwUserID) {
		    		
		    	}
		    	vl.closeUserVideo();
		    	return;
    		}
    	}
    	else {
	    	VPLog.logI("closeUserVideoRender dwUserID=%d, viewParent=null", dwUserID);
    	}    	
    	
	    SurfaceView videoSurfaceView = getSurfaceViewForUserID(dwUserID);
	    if (videoSurfaceView != null) {
	    	if (viewParent == null || viewParent == videoSurfaceView.getParent())
	    	{
		        if (videoSurfaceView.getParent() != null) {
		        	ViewGroup vg = (ViewGroup)videoSurfaceView.getParent();
		        	vg.removeView(videoSurfaceView);
		        }
				
		        // Only after detaching is capture stopped for the local user, or the user's video
		        // closed in the active engine.
		        if (MeetingMgr.myUserID() == dwUserID && m_bWrfPlayer == false) {				
		        	VideoMgr.getInstance().getLocalVideoEngine().stopVideoCapture();
		        }
		        else if (m_bWrfPlayer) {
		        	WrfPlayerAVMgr.getInstance().closeVideo(dwUserID);
		        }
		        else {
		        	MeetingMgr.getInstance().m_Room.closeVideo(dwUserID);
		        }
	    	}
	    }
    }

    /**
     * Closes every cached view except camera DS users (meeting mode) or the m_iFakeDSUserID entry
     * (player mode). Passing null detaches each view from wherever it is. The local capture view
     * is not in the map in meeting mode, so checkCloseMyself handles it.
     */
    public void closeAllVideoRender() {
        if (m_bWrfPlayer == false) {

        	for (Integer dwUserID : m_RemoteViewInfoMap.keySet()) {
        		if (UserMgr.getInstance().IsCameraDSUser(dwUserID) == false ) {
        			closeUserVideoRender(dwUserID, null);
        		}        			
        	}
        	
         	checkCloseMyself();
        }
        else {

        	for (Integer dwUserID : m_RemoteViewInfoMap.keySet()) {
        		if(dwUserID == WrfPlayerAVMgr.m_iFakeDSUserID) {
        			continue;
        		}
        		closeUserVideoRender(dwUserID, null);
        	}
        }
    }

    /**
     * Same as closeAllVideoRender, except that in meeting mode the local capture is closed whether
     * or not it is in the video list.
     */
    public void closeAllVideoRender2() {
        if (m_bWrfPlayer == false) {
        	for (Integer dwUserID : m_RemoteViewInfoMap.keySet()) {
        		if (UserMgr.getInstance().IsCameraDSUser(dwUserID) == false) {
        			closeUserVideoRender(dwUserID, null);
        		}
        			
        	}

        	closeUserVideoRender(MeetingMgr.myUserID(), null);
        }
        else {

        	for (Integer dwUserID : m_RemoteViewInfoMap.keySet()) {
        		if(dwUserID == WrfPlayerAVMgr.m_iFakeDSUserID) {
        			continue;
        		}
        		closeUserVideoRender(dwUserID, null);
        	}
        }
    }

	/**
	 * Stops the local capture when VideoMgr says the local user is not in the video list; has no
	 * effect in player mode.
	 */
	public void checkCloseMyself() {
		if (m_bWrfPlayer == false &&
			VideoMgr.getInstance().isShowInVideoList(MeetingMgr.myUserID()) == false) {
			closeUserVideoRender(MeetingMgr.myUserID(), null);
		}
	}
}
