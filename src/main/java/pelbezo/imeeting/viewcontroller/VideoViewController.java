/*
 * Manages the meeting screen's video area. It places the remote-render and local-capture
 * SurfaceViews into their container layouts, passes them to MeetingMgr, and shows or hides them,
 * with scale animations on phones. The flags for remote shown, local shown, video mode and pad
 * button visibility are shared state. checkButtonsInButtonView reads them to pick which tool
 * buttons appear: on pads it also resizes them, and on phones it drives the floating operator
 * overlay instead. initOnCreate must run before anything else, because every other method uses the
 * views it looks up. A 5-second handler hides the pad buttons after each change, and onTimer
 * checks whether the camera capture must be restarted, retrying with growing delays.
 */
package pelbezo.imeeting.viewcontroller;

import android.graphics.Color;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import pelbezo.common.MyFrameLayout;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;

/**
 * Every Handler here is built with the no-argument constructor, which binds it to the calling
 * thread's Looper. Methods that post delayed work must therefore run on a Looper thread, normally
 * the UI thread that constructs this controller.
 */
public class VideoViewController {
    /**
     * Tool-button margin in dp outside video mode; checkButtonsInButtonView converts it with
     * dip2px before use.
     */
    public static int TOOL_BTN_MARGIN_DP = 10;
    /**
     * Tool-button margin in dp in video mode; it is also the base that getHDBaseDPForToolBtnView
     * always adds to its result.
     */
    public static int TOOL_BTN_MARGIN_DP_HD = 24;
    private IMainActivity m_pIMainActivity = null;
    private LinearLayout m_remoteVideoView = null;
    private LinearLayout m_localVideoView = null;
    private RelativeLayout m_buttonView = null;
    private SurfaceView m_RemoteVideoSurfaceView = null;
    private SurfaceView m_captureSerfaceView = null;
    private View m_Module_MainView;
    private View m_VideoOperatorLayout = null;
    private RelativeLayout m_module_VideoView;
    private boolean m_bShowRemoteVideo = false;
    private boolean m_bShowLocalVideo = false;
    /**
     * Written only by onSetVideoMode; it selects the HD button sizes on pads and the overlay
     * button layout on phones.
     */
    private boolean m_bInVideoMode = false; // 视频是否是铺满整屏显示
    private boolean m_bIsButtonViewShow = false;
    /**
     * reduceAnim resets the activity's mode to VideoCorner when a hide animation ends.
     */
    private IMainActivity.VideoDocShowType m_CurrentVideoDocShowType = IMainActivity.VideoDocShowType.VideoCorner;
    /**
     * The same LayoutParams object the local container holds; relayoutLocalVideoView mutates it in
     * place and re-applies it.
     */
    private RelativeLayout.LayoutParams m_smallVideoLayoutParams = null;
    /**
     * True while a delayResetLocalCamera retry chain is pending, so the periodic check does not
     * start a second chain.
     */
    private boolean m_bIsResetingLocalCamera = false;
    /**
     * The hardware-H.264 preference as last applied; checkNeedResumeVideoRender compares it with
     * the current preference to detect a change.
     */
    private boolean m_bLastUseH264Hw = true;
    /**
     * Assumed true until the permission check that initOnCreate schedules one second after
     * creation.
     */
    private boolean m_bHasCamera = true;
    /**
     * Pixel sizes read from dimension resources in initOnCreate; they are zero until then.
     */
    private int TOOL_BTN_SIZE = 0;
    private int TOOL_BTN_SIZE_HD = 0;
    /**
     * -1 means capture is not running; otherwise it holds the display rotation in degrees at the
     * moment capture started.
     */
    private int m_iCameraRotate = -1;

    /**
     * Must be called once with the root view, which has to be a MyFrameLayout; the cast further
     * down throws otherwise. Every field holding a view is filled here.
     */
    public void initOnCreate(View pVideoView) {
        TOOL_BTN_SIZE = (int) iMeetingApp.getInstance().getDimension(R.dimen.vp_tool_btn_size);
        TOOL_BTN_SIZE_HD = (int) iMeetingApp.getInstance().getDimension(R.dimen.vp_tool_btn_size_hd);

        m_bLastUseH264Hw = getH264Hw();
        m_iCameraRotate = -1;
        m_Module_MainView = pVideoView;
        // Returns false so the touch still reaches child views and gesture handling; only
        // ACTION_DOWN is used, to hide input fields.
        m_Module_MainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    iMeetingApp.getInstance().hideAllInputs();
                }
                return false;
            }
        });
        MyFrameLayout myFrameLayout = (MyFrameLayout) pVideoView;
        if (VPUtils.isPadDevice()) {
            myFrameLayout.setBackgroundColor(Color.rgb(225,227,230));
        }

        m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();

        // 设置视频容器
        m_module_VideoView = (RelativeLayout) pVideoView.findViewById(R.id.module_videoview);
        m_remoteVideoView = (LinearLayout) pVideoView.findViewById(R.id.videoview);
        m_remoteVideoView.setVisibility(View.INVISIBLE);
        m_localVideoView = (LinearLayout) pVideoView.findViewById(R.id.localVideoview);
        m_localVideoView.setVisibility(View.INVISIBLE);
        m_buttonView = (RelativeLayout) pVideoView.findViewById(R.id.buttonview);

        // Captured before any relayout, so later size changes go through this single shared
        // object.
        m_smallVideoLayoutParams = (RelativeLayout.LayoutParams) m_localVideoView.getLayoutParams();
        m_localVideoView.setVisibility(View.INVISIBLE);
        // Both surfaces get transparent backgrounds, so the container's video background color
        // shows until frames are drawn.
        m_RemoteVideoSurfaceView = MeetingMgr.getInstance().createRendererView(m_pIMainActivity.getActivity());
        m_RemoteVideoSurfaceView.setBackgroundColor(0x00000000);
        m_captureSerfaceView = MeetingMgr.getInstance().createCaptureView(m_pIMainActivity.getActivity());
        m_captureSerfaceView.setBackgroundColor(0x00000000);

        LayoutInflater inflaterLeft = iMeetingApp.getInstance().getMainActivity()
                .getLayoutInflater();
        RelativeLayout videoOperatorBox = (RelativeLayout) m_Module_MainView.findViewById(R.id.video_operator_layout_box);
        // Inflated with attachToRoot false; only the phone branch below actually adds it to the
        // box.
        m_VideoOperatorLayout = inflaterLeft.inflate(
                R.layout.video_operator_layout, videoOperatorBox, false);

        // The tags keep each container's surface, so showHideOneVideoView can re-add it after
        // removeAllViews.
        m_remoteVideoView.setTag(m_RemoteVideoSurfaceView);
        m_localVideoView.setTag(m_captureSerfaceView);
        // The remote surface is attached at once, while its container is still INVISIBLE from
        // earlier in this method.
        m_remoteVideoView.removeAllViews();
        m_remoteVideoView.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg_video));
        m_remoteVideoView.addView(m_RemoteVideoSurfaceView);

        // 传入渲染视频所需的SurfaceView
        MeetingMgr.getInstance().setContext(m_pIMainActivity.getActivity(), m_RemoteVideoSurfaceView, m_captureSerfaceView);

        // The permission result is read one second later, inside the same runnable that runs the
        // check, so m_bHasCamera stays true until then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VPUtils.checkCameraPermission();
                m_bHasCamera = VPUtils.getCameraPermissionResult();
            }
        }, 1000);
        // Pads drive video mode through the into/exit buttons in the button view; phones use the
        // max/normal/close buttons of the inflated overlay.
        if (VPUtils.isPadDevice()) {
            ImageView buttonViewImg = (ImageView) pVideoView.findViewById(R.id.buttonview_bg);
            buttonViewImg.setVisibility(View.VISIBLE);
            setTouchListener(m_buttonView, R.id.button_intovideomode);
            setTouchListener(m_buttonView, R.id.button_exitvideomode);
        } else {
            myFrameLayout.setParentFirst(false);
            if(videoOperatorBox!=null) {
                videoOperatorBox.addView(m_VideoOperatorLayout);
                setTouchListener(m_VideoOperatorLayout, R.id.video_normal_btn); //恢复视频悬浮窗
                setTouchListener(m_VideoOperatorLayout, R.id.video_max_btn); //铺满视频
                setTouchListener(m_VideoOperatorLayout, R.id.video_close_btn); //关闭视频
            }
        }
        // The open-video button is wired on both device types.
        if (m_buttonView != null) {
            setTouchListener(m_buttonView, R.id.button_openvideo);
        }
    }


    /**
     * Forwards the listener to the root MyFrameLayout; initOnCreate must have run, or the root is
     * still null.
     */
    public void setMyOnGestureListener(GestureDetector.SimpleOnGestureListener myOnGestureListener) {
        MyFrameLayout myFrameLayout = (MyFrameLayout) (m_Module_MainView);
        myFrameLayout.setMyOnGestureListener(myOnGestureListener);
    }

    /**
     * The id must exist under pView, or findViewById returns null and the next line throws. Each
     * action fires on ACTION_UP, and the listener returns false so the view's own press handling
     * still runs.
     */
    public void setTouchListener(View pView, int nID) {
        final View btn = pView.findViewById(nID);
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int id = btn.getId();
                    if (id == R.id.video_normal_btn) {
                        VideoMgr.getInstance().setVideoMode(false);
                        m_pIMainActivity.checkToolViews();
                    } else if (id == R.id.video_max_btn) {
                        VideoMgr.getInstance().setVideoMode(true);
                        m_pIMainActivity.checkToolViews();
                    } else if (id == R.id.video_close_btn) {
                        // Close acts only on the remote video. When the local camera is shown, a
                        // tip is displayed instead; if both flags are set, both branches run.
                        if(m_bShowRemoteVideo) {
                            VideoMgr.getInstance().closeVideo();
                            m_pIMainActivity.checkToolViews();
                        }

                        if(m_bShowLocalVideo) {
                            iMeetingApp.getInstance().showAppTips("只有老师才能关闭你的摄像头");
                        }
                    } else if (id == R.id.button_intovideomode) {
                        onIntoVideoModeClicked();
                    } else if (id == R.id.button_exitvideomode) {
                        onExitVideoModeClicked();
                    } else if (id == R.id.button_openvideo) {
                        onVideoIconButtonClicked();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Undoes checkListener; on phones no click listener was installed in the first place.
     */
    public void removeListener() {
        m_module_VideoView.setOnClickListener(null);
        m_module_VideoView.setClickable(false);
    }

    /**
     * Installs a click listener only on pads. setOnClickListener also makes the view clickable,
     * and removeListener reverses that.
     */
    public void checkListener() {
        if (VPUtils.isPadDevice()) {
            m_module_VideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewClicked();
                }
            });
        }
    }

    /**
     * Phones only: hides the overlay box, then shows it again 300 ms later, the same length as the
     * scale animations, so the overlay reappears after a show animation completes.
     */
    public void delayShowOperatorBox() {
        if(!VPUtils.isPadDevice()) {
            final RelativeLayout videoOperatorBox = (RelativeLayout) m_Module_MainView.findViewById(R.id.video_operator_layout_box);
            if(videoOperatorBox!=null) {
                if (videoOperatorBox.getVisibility() != View.INVISIBLE) {
                    videoOperatorBox.setVisibility(View.INVISIBLE);
                }

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (videoOperatorBox.getVisibility() != View.VISIBLE) {
                            videoOperatorBox.setVisibility(View.VISIBLE);
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * @function 显示或隐藏远端视频
     */
    public void showVideoView(boolean bShow) {
        // Before login, only the flag is recorded and no view changes. ensureVideoShowState or a
        // later call applies it.
        VPLog.logI("bShow="+bShow+" m_bShowRemoteVideo="+m_bShowRemoteVideo);
        checkListener();
        if(!MeetingMgr.getInstance().isMeetingLogined()) {
            m_bShowRemoteVideo = bShow;
        }
        else {
            if (bShow) {
                // Skipped when already shown, which avoids re-adding the surface and replaying the
                // animation.
                if (!m_bShowRemoteVideo) {
                    showHideOneVideoView(m_remoteVideoView, true);
                }
            } else {
                showHideOneVideoView(m_remoteVideoView, false);
                if (m_buttonView != null) {
                    m_buttonView.postInvalidate();
                }
            }

            m_bShowRemoteVideo = bShow;
            // On phones, video mode is re-applied when it is active and the layout is not
            // VideoOnly.
            if (bShow && !VPUtils.isPadDevice()) {
                if(m_bInVideoMode && !isVideoOnly()) {
                    VideoMgr.getInstance().setVideoMode(m_bInVideoMode);
                }
                delayShowOperatorBox();
            }
            // Each visibility change restarts the 5-second timer that hides the pad buttons.
            m_buttonsViewHideHandler.removeCallbacks(m_buttonsViewHideRunnable);
            m_buttonsViewHideHandler.postDelayed(m_buttonsViewHideRunnable, 5000);

            m_pIMainActivity.recalcLayoutPost();
            checkButtonsInButtonView();
            checkListener();
        }
    }

    /**
     * Shows or hides one container. Showing re-adds the surface kept in the tag, so it is restored
     * even if it was moved elsewhere. On phones, the scale animation plays only when the
     * visibility actually flips: showing animates only from GONE, not from INVISIBLE. The first
     * show after initOnCreate therefore does not animate, because initOnCreate left the containers
     * INVISIBLE.
     */
    private void showHideOneVideoView(LinearLayout pVideoView, boolean bShow) {
        if (bShow) {
            pVideoView.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg_video));
            pVideoView.removeAllViews();
            SurfaceView pSurfaceView = (SurfaceView) pVideoView.getTag();
            pVideoView.addView(pSurfaceView);
            if (!VPUtils.isPadDevice()) {
                Animation enlargeAnimation = enlargeAnim();
                if (pVideoView.getVisibility() == View.GONE) {
                    // Stops any animation still running on either container before starting the
                    // new one, so two scale animations never overlap.
                    VPUtils.myClearAnimation(m_remoteVideoView);
                    VPUtils.myClearAnimation(m_localVideoView);
                    pVideoView.startAnimation(enlargeAnimation);
                }
            }
            pVideoView.setVisibility(View.VISIBLE);
            // The container goes above its siblings, then the button view goes above the container
            // so its buttons stay reachable.
            pVideoView.bringToFront();
            if (m_buttonView != null) {
                m_buttonView.bringToFront();
            }
        } else {
            pVideoView.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg_video));
            // The surface is detached while the container is hidden; the tag still holds it for
            // the next show.
            pVideoView.removeAllViews();
            if (!VPUtils.isPadDevice()) {
                Animation reduceAnimation = reduceAnim();
                if (pVideoView.getVisibility() == View.VISIBLE) {
                    VPUtils.myClearAnimation(m_remoteVideoView);
                    VPUtils.myClearAnimation(m_localVideoView);
                    // When this hide animation ends, reduceAnim's listener switches the activity
                    // to VideoCorner.
                    pVideoView.startAnimation(reduceAnimation);
                }
            }
            pVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * @function 显示或隐藏视频悬浮窗
     */
    public void showHideVideoOperatorLayout(boolean bShow) {
        // Each branch checks the current visibility first, so setVisibility is only called on an
        // actual change.
        if (bShow) {
            if(m_VideoOperatorLayout.getVisibility() != View.VISIBLE) {
                m_VideoOperatorLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if(m_VideoOperatorLayout.getVisibility() != View.GONE) {
                m_VideoOperatorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Converts the Surface ROTATION_* constant to degrees, for example ROTATION_90 to 90. Returns
     * 0 when there is no main activity or the value is unrecognised.
     */
    private int getDispalyRotation() {
        int rotation = 0;
        if(iMeetingApp.getInstance().getMainActivity() != null) {
            rotation = iMeetingApp.getInstance().getMainActivity().getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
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
                    rotation = 0;
                    break;
            }
        }

        return rotation;
    }

    /**
     * Builds capture options from preferences. cameraType 1 selects the back camera and anything
     * else the front. HD types 0, 1 and 2 pass through while any other value becomes 0, so a
     * stored 5 is sent as 0. cameraLED 1 turns on the flash. The rotation used is stored so the
     * periodic check can detect a later rotation. showLocalVideoView treats a non-zero return as
     * failure.
     */
    public int startVideoCapture() {
        // 开启采集，参数为摄像头前后置标识
        int confCameraType = getCameraType();
        int confCameraHDType = getCameraHDType();
        int confCameraLED = getCameraLED();
        boolean confH264Hw = getH264Hw();

        boolean bFrontCamera = true;
        int nCameraHDType = 0;
        boolean bFlashlight = false;

        if (confCameraType == 1) {
            bFrontCamera = false;
        }

        if (confCameraHDType == 0) {
            nCameraHDType = 0;
        } else if (confCameraHDType == 1) {
            nCameraHDType = 1;
        } else if (confCameraHDType == 2) {
            nCameraHDType = 2;
        }

        if (confCameraLED == 1) {
            bFlashlight = true;
        }
        int iCameraRotate = getDispalyRotation();
        m_iCameraRotate = iCameraRotate;
        int nRet = MeetingMgr.getInstance().m_avEngine.StartVideoCapture(iCameraRotate, bFrontCamera, nCameraHDType, bFlashlight,
                confH264Hw);
        VPLog.logI("m_avEngine.StartVideoCapture nRet="+nRet);
        return nRet;
    }

    /**
     * Resetting to -1 marks capture as stopped.
     */
    public void stopVideoCapture() {
        m_iCameraRotate = -1;
        MeetingMgr.getInstance().m_avEngine.StopVideoCapture();
    }

    /**
     * @function 显示或隐藏本地视频并调用接口开启或停止视频采集
     * @return 开启失败时为false
     */
    public boolean showLocalVideoView(boolean bShow) {
        VPLog.logI("bShow="+bShow);
        checkListener();
        boolean bRet = true;
        if (iMeetingApp.getInstance().getMainActivity() == null) {
            bRet = false;
        } else if (!m_bHasCamera) {
            showHideOneVideoView(m_localVideoView,false);
            bRet = !bShow;
        } else {
            if (bShow) {
                // A show request while already shown changes nothing and returns true.
                if (!m_bShowLocalVideo) {
                    // The remote view is hidden first, so the local preview takes the full video
                    // area.
                    showHideOneVideoView(m_remoteVideoView,false);
                    showHideOneVideoView(m_localVideoView, true);
                    relayoutLocalVideoView(true);

                    int nRet = startVideoCapture();
                    if (nRet != 0) {
                        bRet = false;
                    }
                }
            } else {
                // Capture is stopped only if it was running; the views are reset in either case.
                if (m_bShowLocalVideo) {
                    stopVideoCapture();
                }
                showHideOneVideoView(m_localVideoView, false);
                // The remote container is raised and, if its flag is set, shown again in place of
                // the local preview.
                m_remoteVideoView.bringToFront();
                if (m_bShowRemoteVideo) {
                    showHideOneVideoView(m_remoteVideoView, true);
                }
                if (m_buttonView != null) {
                    m_buttonView.postInvalidate();
                }
            }
            m_bShowLocalVideo = bShow;

            m_buttonsViewHideHandler.removeCallbacks(m_buttonsViewHideRunnable);
            m_buttonsViewHideHandler.postDelayed(m_buttonsViewHideRunnable, 5000);

            m_pIMainActivity.recalcLayoutPost();
            checkButtonsInButtonView();
            checkListener();
        }
        return bRet;
    }

    /**
     * Puts the shown video surfaces back into their views, e.g. when the pad leaves the video
     * gallery, which shows the videos in views of its own.
     */
    public void ensureVideoShowState() {
        // On phones, the scale animation plays only for containers that are currently GONE.
        if (m_bShowRemoteVideo)
            showHideOneVideoView(m_remoteVideoView, true);
        if (m_bShowLocalVideo)
            showHideOneVideoView(m_localVideoView, true);
    }

    public boolean isRemoteVideoViewShowed() {
        return m_bShowRemoteVideo;
    }

    public boolean isLocalVideoViewShowed() {
        return m_bShowLocalVideo;
    }

    public int getCameraType() {
        // Preference default 0, which startVideoCapture treats as the front camera.
        return iMeetingApp.getInstance().getpreint("cameraType", 0);// 0:front 1:back
    }

    public int getCameraHDType() {
        // Preference default 0; startVideoCapture passes only 0, 1 and 2 through.
        return iMeetingApp.getInstance().getpreint("cameraHDType", 0);
    }

    public int getCameraLED() {
        // Preference default 0; only the value 1 enables the flash.
        return iMeetingApp.getInstance().getpreint("cameraLED", 0);// 0:不开启 1:开启
    }

    /**
     * Preference default 1; any positive value means true, while 0 or a negative value means
     * false.
     */
    public boolean getH264Hw() {
        int iUseH264Hw = iMeetingApp.getInstance().getpreint("useH264Hw", 1);
        boolean bUseH264Hw = false;
        if (iUseH264Hw > 0) {
            bUseH264Hw = true;
        }
        return bUseH264Hw;
    }

    /**
     * When the hardware-H.264 preference has changed since last applied, the renderer is stopped
     * and restarted with the new setting after 500 ms. The restart is skipped if the engine is
     * null by then.
     */
    public void checkNeedResumeVideoRender() {
        boolean needResumeVideoRender = false;
        if (getH264Hw() != m_bLastUseH264Hw) {
            m_bLastUseH264Hw = getH264Hw();
            needResumeVideoRender = true;
        }

        if (needResumeVideoRender) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MeetingMgr.getInstance().m_avEngine != null) {
                        MeetingMgr.getInstance().m_avEngine.StopVideoRender();
                        MeetingMgr.getInstance().m_avEngine.StartVideoRender(m_bLastUseH264Hw);
                    }
                }
            }, 500);
        }
    }

    public IMainActivity.VideoDocShowType getVideoDocShowType() {
        return m_CurrentVideoDocShowType;
    }

    /**
     * True only for VideoOnly; showVideoView does not re-apply video mode in that case.
     */
    public boolean isVideoOnly() {
        return (m_CurrentVideoDocShowType == IMainActivity.VideoDocShowType.VideoOnly);
    }

    public boolean isInVideoMode() {
        return m_bInVideoMode;
    }

    public void setVideoDocShowType(IMainActivity.VideoDocShowType videoDocShowType) {
        m_CurrentVideoDocShowType = videoDocShowType;
    }

    /**
     * @function 是否设置本地视频最大化
     */
    void relayoutLocalVideoView(boolean bBigVideo) {
        if (bBigVideo) {
            m_smallVideoLayoutParams.leftMargin = 0;
            m_smallVideoLayoutParams.topMargin = 0;
            m_smallVideoLayoutParams.width = -1;
            m_smallVideoLayoutParams.height = -1;
        } else {
            m_smallVideoLayoutParams.leftMargin = -10;
            m_smallVideoLayoutParams.topMargin = -10;
            m_smallVideoLayoutParams.width = 10;
            m_smallVideoLayoutParams.height = 10;
        }
        m_localVideoView.setLayoutParams(m_smallVideoLayoutParams);
    }

    /*************************************************************************************************
     * 点击打开视频按钮
     *************************************************************************************************/
    public void onVideoIconButtonClicked() {
        if (VPUtils.isPadDevice()) {
            if (VideoMgr.getInstance().getShowVideoStatus() == 1)
            {
                VideoMgr.getInstance().closeVideo();
                VideoMgr.getInstance().syncVideoSend();
            } else if (VideoMgr.getInstance().getShowVideoStatus() == 0)
            {
                if (UserMgr.getInstance().isManager()) //老师
                {
                    boolean bCameraPermissionResult = VPUtils.getCameraPermissionResult();
                    if (!bCameraPermissionResult) {
                        iMeetingApp.getInstance().showAppTips("请在手机或Pad的应用权限管理中打开APP的摄像头权限后重新进入课堂。");
                    } else {
                        UserMgr.UserMediaState videoState = UserMgr.getInstance().getVideoState(0);
                        if (videoState != UserMgr.UserMediaState.STATE_UNKNOWN && videoState != UserMgr.UserMediaState.STATE_UNINSTALLED) {
                            VideoMgr.getInstance().openSelfVideo();
                            VideoMgr.getInstance().syncVideoSend();
                        }
                    }
                } else {
                    boolean bRemoteVideOpen = VideoMgr.getInstance().isRemoteVideoOpen();
                    if (!bRemoteVideOpen) //未打开远程视频
                    {
                        iMeetingApp.getInstance().showAppTips("主讲未打开视频");
                    } else {
                        VideoMgr.getInstance().displayVideo();
                        m_pIMainActivity.checkToolViews();
                    }
                }
            } else if (VideoMgr.getInstance().getShowVideoStatus() == 2)
            {
                if (UserMgr.getInstance().isManager()) //老师
                {
                    VideoMgr.getInstance().closeSelfVideo();
                    VideoMgr.getInstance().syncVideoSend();
                } else {
                    iMeetingApp.getInstance().showAppTips("只有老师才能关闭你的摄像头");
                }
            }

        } else {
            boolean bRemoteVideOpen = VideoMgr.getInstance().isRemoteVideoOpen();
            if (!bRemoteVideOpen) //未打开远程视频
            {
                iMeetingApp.getInstance().showAppTips("主讲未打开视频");
            } else if (VideoMgr.getInstance().getShowVideoStatus() == 0) {
                VideoMgr.getInstance().displayVideo();
                m_pIMainActivity.checkToolViews();
            }
        }

    }

    /**
     * Pads only: each tap on the video area toggles the tool buttons.
     */
    private void onViewClicked() {
        if (VPUtils.isPadDevice()) {
            if (m_bIsButtonViewShow) {
                hideButtons();
            } else {
                showButtons();
            }
        }
    }


    /**
     * Fade animation with decelerating timing; checkButtonsInButtonView uses it at 500 ms.
     */
    private Animation getAlphaAnimation(float fromAlpha, float toAlpha, int nMilliseconds) {
        Animation mAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        mAnimation.setInterpolator(new DecelerateInterpolator());
        mAnimation.setDuration(nMilliseconds);
        return mAnimation;
    }

    /**
     * Does nothing when already visible, so repeated calls do not restart the fade-in.
     */
    private void animatShowButton(Button button, Animation animation) {
        if (button.getVisibility() != View.VISIBLE) {
            button.clearAnimation();
            button.startAnimation(animation);
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When any animation is attached, for example a fade-in still running, the fade-out is started
     * even if the button is already INVISIBLE. Otherwise it runs only when the button is not yet
     * INVISIBLE. The button becomes INVISIBLE before the fade starts.
     */
    private void animatHideButton(Button button, Animation animation) {
        if (button.getAnimation() != null) {
            button.clearAnimation();
            button.setVisibility(View.INVISIBLE);
            button.startAnimation(animation);
        } else {
            if (button.getVisibility() != View.INVISIBLE) {
                button.clearAnimation();
                button.setVisibility(View.INVISIBLE);
                button.startAnimation(animation);
            }
        }
    }

    /**
     * Sets the flag, shows and raises the container, updates the buttons, and restarts the
     * 5-second auto-hide.
     */
    public void showButtons() {
        m_bIsButtonViewShow = true;
        if (m_buttonView != null) {
            m_buttonView.setVisibility(View.VISIBLE);
            m_buttonView.bringToFront();
        }

        checkButtonsInButtonView();
        m_buttonsViewHideHandler.removeCallbacks(m_buttonsViewHideRunnable);
        m_buttonsViewHideHandler.postDelayed(m_buttonsViewHideRunnable, 5000);

        m_pIMainActivity.recalcLayoutPost();
    }

    /**
     * Only the buttons fade out; the container itself keeps its visibility. The pending auto-hide
     * is cancelled, because it would only repeat this call.
     */
    public void hideButtons() {
        m_bIsButtonViewShow = false;
        checkButtonsInButtonView();
        m_buttonsViewHideHandler.removeCallbacks(m_buttonsViewHideRunnable);

        m_pIMainActivity.recalcLayoutPost();
    }

    /**
     * Shared auto-hide timer. Callers always remove the runnable before posting it, so at most one
     * hide is pending.
     */
    Handler m_buttonsViewHideHandler = new Handler();
    Runnable m_buttonsViewHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideButtons();
        }
    };


    /**
     * Does nothing when there is no button view. Pads: every button gets the HD size and a 24 dp
     * margin in video mode, or the normal size and a 10 dp margin outside it. Into/exit buttons
     * toggle with video mode, and only while the buttons are shown. The open button stays visible
     * when the show status is 0 outside video mode; otherwise it follows the shown flag. Phones:
     * the open button and the overlay controls follow the video flags instead.
     */
    private void checkButtonsInButtonView() {
        if (m_buttonView != null) {
            Animation animationShow = getAlphaAnimation(0.0f, 1.0f, 500);
            Animation animationHide = getAlphaAnimation(1.0f, 0.0f, 500);

            Button intoVideoModeButton = (Button) m_buttonView.findViewById(R.id.button_intovideomode);
            Button exitVideoModeButton = (Button) m_buttonView.findViewById(R.id.button_exitvideomode);
            Button openCloseVideoButton = (Button) m_buttonView.findViewById(R.id.button_openvideo);

            if (VPUtils.isPadDevice()) {
                int buttonSize;
                int marginPX;

                if (m_bInVideoMode) {
                    buttonSize = TOOL_BTN_SIZE_HD;
                    marginPX = (int) VPUtils.dip2px(TOOL_BTN_MARGIN_DP_HD);
                } else {
                    buttonSize = TOOL_BTN_SIZE;
                    marginPX = (int) VPUtils.dip2px(TOOL_BTN_MARGIN_DP);
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) intoVideoModeButton.getLayoutParams();
                lp.width = buttonSize;
                lp.height = buttonSize;
                lp.bottomMargin = marginPX;
                lp.leftMargin = marginPX;
                intoVideoModeButton.setLayoutParams(lp);

                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) exitVideoModeButton.getLayoutParams();
                lp1.width = buttonSize;
                lp1.height = buttonSize;
                lp1.bottomMargin = marginPX;
                lp1.leftMargin = marginPX;
                exitVideoModeButton.setLayoutParams(lp1);

                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) openCloseVideoButton.getLayoutParams();
                lp2.width = buttonSize;
                lp2.height = buttonSize;
                lp2.bottomMargin = marginPX;
                lp2.rightMargin = marginPX;
                openCloseVideoButton.setLayoutParams(lp2);

                if (m_bIsButtonViewShow) {
                    if (m_bInVideoMode) {
                        animatHideButton(intoVideoModeButton, animationHide);
                        animatShowButton(exitVideoModeButton, animationShow);
                    } else {
                        animatShowButton(intoVideoModeButton, animationShow);
                        animatHideButton(exitVideoModeButton, animationHide);
                    }
                } else {
                    animatHideButton(intoVideoModeButton, animationHide);
                    animatHideButton(exitVideoModeButton, animationHide);
                }

                // Example: status 0 outside video mode keeps the open button visible even after
                // auto-hide; in video mode, the same status hides it with the other buttons.
                if (VideoMgr.getInstance().getShowVideoStatus() == 0) {
                    if (m_bInVideoMode) {
                        if (m_bIsButtonViewShow) {
                            animatShowButton(openCloseVideoButton, animationShow);
                        } else {
                            animatHideButton(openCloseVideoButton, animationHide);
                        }
                    } else {
                        animatShowButton(openCloseVideoButton, animationShow);
                    }

                } else {
                    if (m_bIsButtonViewShow) {
                        animatShowButton(openCloseVideoButton, animationShow);
                    } else {
                        animatHideButton(openCloseVideoButton, animationHide);
                    }

                }
            }else {
                final ImageButton videonormalbtn = (ImageButton) m_VideoOperatorLayout.findViewById(R.id.video_normal_btn);
                final ImageButton videomaxbtn = (ImageButton) m_VideoOperatorLayout.findViewById(R.id.video_max_btn);
                final ImageButton videoclosebtn = (ImageButton) m_VideoOperatorLayout.findViewById(R.id.video_close_btn);
                // While the local preview is shown, only the open button is hidden, and the
                // overlay buttons keep their current state.
                if (m_bShowLocalVideo) //本地视频显示时，不显示打开视频按钮
                {
                    animatHideButton(openCloseVideoButton, animationHide);
                }else {
                    // The local flag is already false on this path, so only the remote flag
                    // decides.
                    if(m_bShowRemoteVideo || m_bShowLocalVideo) //表示已经显示视频了，就隐藏打开视频按钮
                    {
                        animatHideButton(openCloseVideoButton, animationHide);
                    }else //否则显示打开视频按钮
                    {
                        // No video is shown, so the overlay is hidden as well and only the open
                        // button remains.
                        animatShowButton(openCloseVideoButton, animationShow);
                        if(m_VideoOperatorLayout.getVisibility() != View.GONE) {
                            m_VideoOperatorLayout.setVisibility(View.GONE);
                        }
                    }

                    if(m_bInVideoMode ) {
                        if(videonormalbtn.getVisibility() != View.VISIBLE) {
                            videonormalbtn.setVisibility(View.VISIBLE);
                        }
                        if(videomaxbtn.getVisibility() != View.GONE) {
                            videomaxbtn.setVisibility(View.GONE);
                        }
                        // In video mode the normal and close buttons move 50 dp down and 10 dp in
                        // from their sides; outside video mode only the close button's margins are
                        // reset to zero.
                        int nMarginTop = (int) VPUtils.dip2px(50);
                        int nMarginW = (int) VPUtils.dip2px(10);
                        RelativeLayout.LayoutParams normalbtnlp = (RelativeLayout.LayoutParams) videonormalbtn.getLayoutParams();
                        normalbtnlp.setMargins(nMarginW, nMarginTop, 0, 0);
                        videonormalbtn.setLayoutParams(normalbtnlp);

                        RelativeLayout.LayoutParams closebtnlp = (RelativeLayout.LayoutParams) videoclosebtn.getLayoutParams();
                        closebtnlp.setMargins(0, nMarginTop, nMarginW, 0);
                        videoclosebtn.setLayoutParams(closebtnlp);
                    }else {
                        if(videonormalbtn.getVisibility() != View.GONE) {
                            videonormalbtn.setVisibility(View.GONE);
                        }
                        if(videomaxbtn.getVisibility() != View.VISIBLE) {
                            videomaxbtn.setVisibility(View.VISIBLE);
                        }
                        RelativeLayout.LayoutParams closebtnlp = (RelativeLayout.LayoutParams) videoclosebtn.getLayoutParams();
                        closebtnlp.setMargins(0, 0, 0, 0);
                        videoclosebtn.setLayoutParams(closebtnlp);
                    }
                }
            }
        }
    }

    /**
     * Shrinks the view from full size to nothing over 300 ms, around a pivot at 95% of its width
     * and 90% of its height. fillAfter is false, so the scale transform is not kept after the
     * animation ends. The end handler moves the activity to VideoCorner.
     */
    public Animation reduceAnim() {
        Animation mAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, 0.90f);
        mAnimation.setDuration(300);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                VPLog.logI("reduceAnim onAnimationStart!");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                VPLog.logI("reduceAnim onAnimationEnd!");
                m_pIMainActivity.setVideoDocShowMode(IMainActivity.VideoDocShowType.VideoCorner);
            }
        });
        mAnimation.setFillAfter(false);
        return mAnimation;
    }

    /**
     * Grows the view from nothing to full size over 300 ms, around a pivot at 90% of its width and
     * 80% of its height. An Android view animation starts on the next draw, after
     * showHideOneVideoView has set the container VISIBLE. The start handler therefore sees it
     * visible and re-applies the current video mode.
     */
    public Animation enlargeAnim() {
        Animation mAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0.8f);
        mAnimation.setDuration(300);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                VPLog.logI("enlargeAnim onAnimationStart!");
                if (m_remoteVideoView.getVisibility() == View.VISIBLE || m_localVideoView.getVisibility() == View.VISIBLE) {
                    VideoMgr.getInstance().setVideoMode(m_bInVideoMode);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                VPLog.logI("enlargeAnim onAnimationEnd!");
            }
        });
        mAnimation.setFillAfter(false);

        return mAnimation;
    }

    /**
     * Periodic hook; its only job is the camera restart check.
     */
    public void onTimer() {
        checkNeedResumeCamera();
    }

    /**
     * A restart is needed only while the local preview is shown and no reset chain is running. Any
     * one of three triggers is enough: the details screen reports a camera change, the room
     * requests a restart, or the display rotation differs from the one at capture start. For
     * example, capture started at 0 and the device now at 90 triggers a restart. The details
     * activity is cast to the pad or phone class to match the device.
     */
    private boolean isNeedResumeCamera() {
        boolean bNeedResumeCamera = (isLocalVideoViewShowed() && !m_bIsResetingLocalCamera);

        if (bNeedResumeCamera) {
            boolean bNeedResumeCameraFromDetailedInfo = false;
            if (iMeetingApp.getInstance().m_pDetailedInfoActivity != null) {
                if (VPUtils.isPadDevice()) {
                    bNeedResumeCameraFromDetailedInfo = ((DetailedInfoActivityHD) iMeetingApp.getInstance().m_pDetailedInfoActivity).isCameraChange();
                } else {
                    bNeedResumeCameraFromDetailedInfo = ((DetailedInfoActivity) iMeetingApp.getInstance().m_pDetailedInfoActivity).isCameraChange();
                }
            }

            boolean bNeedResumeCameraFromRoom = false;
            if (MeetingMgr.getInstance().m_Room != null) {
                bNeedResumeCameraFromRoom = MeetingMgr.getInstance().m_Room.getNeedRestartCameraFlag();
            }

            boolean bCameraRotationChanged = (m_iCameraRotate != getDispalyRotation()) ? true : false;

            bNeedResumeCamera =
                    bNeedResumeCameraFromDetailedInfo ||
                            bNeedResumeCameraFromRoom ||
                            bCameraRotationChanged;
        }
        return bNeedResumeCamera;
    }

    /**
     * Starts a retry chain with 5 chances, which means up to 6 attempts (chances 5 down to 0).
     */
    public void checkNeedResumeCamera() {
        if (isNeedResumeCamera()) {
            delayResetLocalCamera(5); // 失败时递减剩余次数重试
        }
    }

    /**
     * The delay is (5 - nChances) × 500 ms, raised to at least 500. Chances 5 and 4 wait 500 ms, 3
     * waits 1000, and 0 waits 2500. Each attempt hides and re-shows the local view, which stops
     * capture and starts it again. The chain ends on success, when the local view is no longer
     * shown, or after chance 0 fails, at which point the preview is closed. Each of these ends
     * clears the resetting flag.
     */
    public void delayResetLocalCamera(final int nChances) {
        if (!m_bIsResetingLocalCamera) {
            m_bIsResetingLocalCamera = true;
        }
        VPLog.logI(" nChances=%d", nChances);
        int nDelayTime = (5 - nChances) * 500;
        if (nDelayTime <= 0) {
            nDelayTime = 500;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m_bShowLocalVideo) {
                    showLocalVideoView(false);
                    boolean bRet = showLocalVideoView(true);
                    if (!bRet) {
                        if (nChances == 0) {
                            showLocalVideoView(false);
                            VPLog.logW(" nChances=%d stop retry", nChances);
                            m_bIsResetingLocalCamera = false;
                        } else {
                            delayResetLocalCamera(nChances - 1); // 递归调用重试
                        }
                    } else {
                        m_bIsResetingLocalCamera = false;
                    }
                } else {
                    m_bIsResetingLocalCamera = false;
                }
            }
        }, nDelayTime);
    }

    /**
     * Returns pixels. With any video visible, it is the container height. Otherwise it is the
     * distance from the open button's top to the container's bottom on screen. For example, a
     * container top of 100, a height of 600 and a button top of 620 give 80.
     */
    public int getBasePXForToolBtnView() {
        final int nViewHeight = m_module_VideoView.getHeight();
        int nResult = nViewHeight;

        if (m_remoteVideoView.getVisibility() != View.VISIBLE && m_localVideoView.getVisibility() != View.VISIBLE) {
            Button btnOpenVideo = (Button) m_buttonView.findViewById(R.id.button_openvideo);
            int[] location = new int[2];
            btnOpenVideo.getLocationOnScreen(location);
            int nBtnTop = location[1];

            m_module_VideoView.getLocationOnScreen(location);
            int nViewTop = location[1];

            nResult = nViewTop + nViewHeight - nBtnTop;
        }
        return nResult;
    }

    /**
     * Returns dp: the 24 dp base, plus the HD button size in dp and 10 more when the button view
     * and its open button are visible. For example, 96 px at density 2 gives 48 + 10 + 24 = 82.
     */
    public int getHDBaseDPForToolBtnView() {
        int nResult = 0;
        if (m_buttonView != null && m_buttonView.getVisibility() == View.VISIBLE) {
            Button openCloseVideoButton = (Button) m_buttonView.findViewById(R.id.button_openvideo);
            if(openCloseVideoButton.getVisibility() == View.VISIBLE){
                nResult = (int) VPUtils.px2dip(TOOL_BTN_SIZE_HD) + 10;
            }
        }

        return nResult + TOOL_BTN_MARGIN_DP_HD;
    }

    /**
     * Records the mode, then restarts the auto-hide timer, requests a relayout and re-arranges the
     * buttons for the new mode.
     */
    public void onSetVideoMode(boolean bSetVideoMode) {
        m_bInVideoMode = bSetVideoMode;

        m_buttonsViewHideHandler.removeCallbacks(m_buttonsViewHideRunnable);
        m_buttonsViewHideHandler.postDelayed(m_buttonsViewHideRunnable, 5000);

        m_pIMainActivity.recalcLayoutPost();
        checkButtonsInButtonView();
    }

    /**
     * Goes through the activity's setVideoMode and does nothing when there is no activity; the
     * exit handler below follows the same pattern.
     */
    private void onIntoVideoModeClicked() {
        if (iMeetingApp.getInstance().getIMainActivity() != null) {
            iMeetingApp.getInstance().getIMainActivity().setVideoMode(true);
        }
    }

    private void onExitVideoModeClicked() {
        if (iMeetingApp.getInstance().getIMainActivity() != null) {
            iMeetingApp.getInstance().getIMainActivity().setVideoMode(false);
        }
    }
}
