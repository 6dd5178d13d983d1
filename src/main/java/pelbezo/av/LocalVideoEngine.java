/*
 * Controls local camera capture for the meeting. It reads the camera settings from app preferences
 * (which camera, HD level, flash, hardware H264), adds the current display rotation, and starts or
 * stops capture through the meeting manager's AV engine. It also tracks whether capture is running
 * and the rotation it started with, so startVideoCapture restarts the camera only when capture is
 * off or the screen has turned. initOnCreate has to run before getCaptureSurfaceView can build the
 * preview view. restartCapture reshows the user's own video in the layout that holds that view.
 */
package pelbezo.av;

import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewParent;

import pelbezo.common.VPLog;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.videomode.VideoViewSingleVideoLayout;

public class LocalVideoEngine {
	
	private IMainActivity m_pIMainActivity = null;
	private SurfaceView m_captureSurfaceView = null;
	/**
	 * -1 means there is no recorded rotation. getDispalyRotation only returns 0, 90, 180 or 270,
	 * so after init or stop isCameraRotationChanged reports true.
	 */
	private int m_iCameraRotate = -1;
	private boolean m_isVideoCapture = false;
	
	/**
	 * Takes the activity reference that getCaptureSurfaceView needs. Until this has run, that
	 * method returns null.
	 */
	public void initOnCreate() {
		
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
		m_iCameraRotate = -1;
		m_captureSurfaceView = null;
	}

	/**
	 * 打开摄像头类型
	 * @return 1 后置, 其他 前置
	 */
	public int getCameraType(){
	    return iMeetingApp.getInstance().getpreint("cameraType",0);
	}
	
	/**
	 * 打开摄像头高清类型
	 * @return 0, 1 或 2
	 */
	public int getCameraHDType(){
	    return iMeetingApp.getInstance().getpreint("cameraHDType",0);
	}
	/**
	 * 打开摄像头闪光灯
	 * @return 1 开启, 其他 不开启
	 */
	public int getCameraLED(){
	    return iMeetingApp.getInstance().getpreint("cameraLED",0);
	}
	/**
	 * 是否使用H264硬件编码
	 * @return 配置值大于0时为true
	 */
	public boolean getH264Hw(){
	    // The default of 1 means hardware encoding is on unless the stored value is 0 or negative.
	    int h264Hw = iMeetingApp.getInstance().getpreint("useH264Hw",1);
	    boolean bH264Hw = false;
	    if (h264Hw > 0) {
	    	bH264Hw = true;
	    }
	    
	    return bH264Hw;
	}
	
	/**
	 * Turns the Surface rotation constant into degrees, for example ROTATION_90 becomes 90. It
	 * gives 0 when there is no main activity or the constant is unknown.
	 */
	private int getDispalyRotation() {

		int rotation = 0;
		if (iMeetingApp.getInstance().getMainActivity() != null) {
			int displayRotation = iMeetingApp.getInstance().getMainActivity().getWindowManager().getDefaultDisplay().getRotation();

			switch (displayRotation) {
			case Surface.ROTATION_0:
				rotation = 0;
				break;
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			case Surface.ROTATION_180:
				rotation = 180;
				break;
			case Surface.ROTATION_270:
				rotation = 270;
				break;
            default:
                break;
			}
		}
		return rotation;
	}

	public boolean isVideoCapture() {
		return m_isVideoCapture;
	}

	/**
	 * Starts capture when it is off. When it is on, capture restarts only if the display rotation
	 * differs from the one it started with, for example started at 0 and the screen is now at 90.
	 */
	public void startVideoCapture() {
		if (m_isVideoCapture) {//当前视频已开启
			if (isCameraRotationChanged()) {//如果相机旋转角度改变了，需要重新触发摄像头
				startVideoCapture2();
			}
		}
		else {
			//如果没有开摄像头，直接触发打开摄像头.
			startVideoCapture2();
		}
	}

	private int startVideoCapture2() {
	    //摄像头设置
	    int confCameraType = getCameraType();
	    int confCameraHDType = getCameraHDType();
	    int confCameraLED = getCameraLED();
        
	    boolean bFrontCamera = true;
	    if( confCameraType == 1) { //1说明需要使用后置摄像头
	        bFrontCamera = false;
	    }
	    
	    // Only 0, 1 and 2 pass through. Any other stored value, such as 5, falls back to 0.
	    int nCameraHDType = 0;
	    if( confCameraHDType == 0) {
	        nCameraHDType = 0;
	    }
	    else if( confCameraHDType == 1) {
	        nCameraHDType = 1;
	    } 
	    else if( confCameraHDType == 2) {
	        nCameraHDType = 2;
	    } else {
	        nCameraHDType = 0;
	    }
	    
	    //是否使用闪光灯.
	    boolean bFlashlight = false;
	    if( confCameraLED == 1) { // 1开启
	    	bFlashlight = true;
	    } 
	    
		int iCameraRotate = getDispalyRotation();
		// The rotation is saved before the engine call, so it is kept even if start fails.
		// m_isVideoCapture then stays false, so the next startVideoCapture tries again.
		m_iCameraRotate = iCameraRotate;
		boolean bH264Hw = getH264Hw();
		int nRet = MeetingMgr.getInstance().m_avEngine.StartVideoCaptureExt(iCameraRotate, bFrontCamera, nCameraHDType, bFlashlight,bH264Hw);
		VPLog.logI("m_avEngine.StartVideoCapture nRet=" + nRet);

		// Any nonzero return from the engine counts as failure.
		m_isVideoCapture = (nRet == 0);
		if (m_isVideoCapture) {
			VideoMgr.getInstance().checkVideo2SizeDelayed();
		}
		
		return nRet;
	}

	public void stopVideoCapture() {
		m_isVideoCapture = false;
		// Resetting to -1 makes the next rotation check report a change.
		m_iCameraRotate = -1;
		MeetingMgr.getInstance().m_avEngine.StopVideoCapture();
		VPLog.logI("m_avEngine.StopVideoCapture");
	}
	
	public boolean isCameraRotationChanged() {
		return m_iCameraRotate != getDispalyRotation();
	}	
	
	/**
	 * Creates the view once and reuses it afterwards. A color value of 0 makes the background
	 * fully transparent.
	 */
	public SurfaceView getCaptureSurfaceView() {

		if ((null == m_captureSurfaceView) && (null != m_pIMainActivity)) {
			m_captureSurfaceView = MeetingMgr.getInstance().createCaptureView(m_pIMainActivity.getActivity());
			m_captureSurfaceView.setBackgroundColor(0);// 透明
		}

		return m_captureSurfaceView;
	}
	
	/**
	 * Looks two levels up from the capture view. Only when that ancestor is a
	 * VideoViewSingleVideoLayout does it close and reshow the user's own video, returning the
	 * result of showUserVideo. Otherwise it returns false.
	 */
	public boolean restartCapture() {
		boolean result = false;
		if (m_captureSurfaceView != null) {
			ViewParent vp1 = m_captureSurfaceView.getParent();
			if (vp1 != null) {
				ViewParent vp2 = vp1.getParent();
				if (vp2 != null) {
					if (vp2 instanceof VideoViewSingleVideoLayout) {
						VideoViewSingleVideoLayout vv = (VideoViewSingleVideoLayout)vp2;
						// The name label's visibility is read before the video is closed, so the
						// label can be restored after the video is shown again.
						boolean bVisible = vv.IsVideoUserNameVisible();
						vv.closeUserVideo();
						result = vv.showUserVideo(MeetingMgr.myUserID());
						if (bVisible) {
							vv.setVideoUserName(UserMgr.getInstance().getUserNickNameByUserID(MeetingMgr.myUserID()));
						}
					}
				}
			}
		}
		return result;
	}	
}
