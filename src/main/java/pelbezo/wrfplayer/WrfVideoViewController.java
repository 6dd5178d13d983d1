/*
 * Shows the remote video area of the WRF player screen. It puts a renderer SurfaceView into the
 * video container, passes that surface to WrfPlayerAVMgr, and sends taps on its buttons to the
 * main activity interface. Behaviour splits on VPUtils.isPadDevice(): pads get into/exit
 * video-mode buttons that fade in and out, while other devices get an open-video button plus an
 * inflated operator bar with normal, max and close buttons. The flags m_bShowRemoteVideo,
 * m_bInVideoMode and, on pads, m_bIsButtonViewShow decide the views, and checkButtonsInButtonView
 * reapplies button sizes, margins and visibility from them. initOnCreate must run before any
 * method that touches views, because every view field stays null until then.
 */
package pelbezo.wrfplayer;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import pelbezo.av.AVEngine;
import pelbezo.common.MyFrameLayout;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class WrfVideoViewController
{
    /**
     * Pixel sizes read from dimension resources in initOnCreate; both are zero until then, so
     * checkButtonsInButtonView would size the buttons to zero before init.
     */
    private int TOOL_BTN_SIZE = 0;
    private int TOOL_BTN_SIZE_HD = 0;
    /**
     * Margins in dp, converted with VPUtils.dip2px in checkButtonsInButtonView; in video mode
     * WRF_BAR_HEIGHT_DP is added on top of the 24 dp bottom margin.
     */
    private final int TOOL_BTN_MARGIN_DP_HD = 24;
    private final int TOOL_BTN_MARGIN_DP = 10;
    private final int WRF_BAR_HEIGHT_DP = 44;

    private View m_Module_MainView = null;
    private RelativeLayout m_module_VideoView;
    private RelativeLayout m_buttonView = null;
    private IMainActivity m_pIMainActivity = null;
    private LinearLayout m_remoteVideoView = null;
    private View m_VideoOperatorLayout = null;
    private SurfaceView m_RemoteVideoSurfaceView = null;
    /**
     * Filled from the camera permission result at the end of initOnCreate.
     */
    private boolean m_bHasCamera = true;
    /**
     * Whether the remote video is shown; only showHideVideoView writes it, while the close button,
     * the open button and checkButtonsInButtonView read it.
     */
    private boolean m_bShowRemoteVideo = false;
    /**
     * Pad-only flag written by updateButtonViewShow; it decides whether the into/exit buttons fade
     * in or both fade out.
     */
    private boolean m_bIsButtonViewShow = false;
    private boolean m_bInVideoMode = false;

    /**
     * Last size passed to setRemoteVideoSize; both stay 0 until the first report.
     */
    private int m_RemoteVideoWidth = 0;
    private int m_RemoteVideoHeight = 0;

    /**
     * This class only stores the show type; showHideVideoView pushes it to the main activity when
     * the video is opened on a non-pad device.
     */
    public IMainActivity.VideoDocShowType m_CurrentVideoDocShowType = IMainActivity.VideoDocShowType.VideoCorner;

    public WrfVideoViewController()
    {
    }

    /**
     * Module_MainView must be a MyFrameLayout (it is cast below) holding module_videoview,
     * videoview, video_operator_layout_box, buttonview and button_openvideo; pads also need
     * buttonview_bg and the into/exit buttons, or a cast or findViewById result fails.
     */
    public void initOnCreate(View Module_MainView)
    {
        TOOL_BTN_SIZE = (int) iMeetingApp.getInstance().getDimension(R.dimen.vp_tool_btn_size);
        TOOL_BTN_SIZE_HD = (int) iMeetingApp.getInstance().getDimension(R.dimen.vp_tool_btn_size_hd);

        m_Module_MainView = Module_MainView;

        // Hides any open input on the first finger down; returning false lets the view's own touch
        // handling still run.
        m_Module_MainView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    iMeetingApp.getInstance().hideAllInputs();

                return false;
            }
        });

        final MyFrameLayout pVideoView = (MyFrameLayout) Module_MainView;
        if (VPUtils.isPadDevice())
            pVideoView.setBackgroundColor(Color.rgb(225, 227, 230));

        m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
        m_module_VideoView = (RelativeLayout) Module_MainView.findViewById(R.id.module_videoview);

        m_remoteVideoView = (LinearLayout) Module_MainView.findViewById(R.id.videoview);
        // The surface is made transparent and stored as the container's tag, so code holding the
        // container can reach the surface.
        m_RemoteVideoSurfaceView = AVEngine.CreateRendererView(m_pIMainActivity.getActivity());
        m_RemoteVideoSurfaceView.setBackgroundColor(0x00000000);
        m_remoteVideoView.setTag(m_RemoteVideoSurfaceView);

        LayoutInflater inflater = iMeetingApp.getInstance().getMainActivity().getLayoutInflater();
        RelativeLayout videoOperatorBox = (RelativeLayout) m_Module_MainView.findViewById(R.id.video_operator_layout_box);

        // Inflated with attachToRoot false, so only non-pad devices add it to the box; on pads it
        // stays detached, and showing or hiding it changes nothing on screen.
        m_VideoOperatorLayout = inflater.inflate(R.layout.video_operator_layout, videoOperatorBox, false);

        // Clearing first leaves the container with just this one surface.
        m_remoteVideoView.removeAllViews();
        m_remoteVideoView.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg_video));
        m_remoteVideoView.addView(m_RemoteVideoSurfaceView);

        m_buttonView = (RelativeLayout) Module_MainView.findViewById(R.id.buttonview);
        if (VPUtils.isPadDevice())
        {
            ImageView buttonViewImg = (ImageView) Module_MainView.findViewById(R.id.buttonview_bg);
            Button openCloseVideoButton = (Button) Module_MainView.findViewById(R.id.button_openvideo);
            openCloseVideoButton.setVisibility(View.GONE);
            buttonViewImg.setVisibility(View.VISIBLE);

            setTouchListener(m_buttonView,R.id.button_intovideomode);
            setTouchListener(m_buttonView,R.id.button_exitvideomode);
        }
        else
        {
            videoOperatorBox.addView(m_VideoOperatorLayout);
            pVideoView.setParentFirst(false);

            //分别设置按键的点击监听事件
            setTouchListener(m_VideoOperatorLayout,R.id.video_normal_btn);
            setTouchListener(m_VideoOperatorLayout,R.id.video_max_btn);
            setTouchListener(m_VideoOperatorLayout,R.id.video_close_btn);
            setTouchListener(m_buttonView,R.id.button_openvideo);
        }

        // The player now renders into this surface; the second argument is passed as null.
        WrfPlayerAVMgr.getInstance().setSurfaceView(m_RemoteVideoSurfaceView, null);

        // Permission is checked first and its result read right after, so m_bHasCamera reflects
        // that check.
        VPUtils.checkCameraPermission();
        m_bHasCamera = VPUtils.getCameraPermissionResult();
    }

    /**
     * Puts one shared listener on the button with this id, found under the given view, and
     * switches on the id only on ACTION_UP. It returns false so the button's normal press and
     * click handling still run. For example, lifting off the close button while the video is shown
     * hides the view, resets the show mode to VideoCorner and refreshes the tool views; while the
     * video is hidden the same tap does nothing.
     */
    public void setTouchListener(View view, int id)
    {
        final View btn = view.findViewById(id);
        btn.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP )
                {
                    int i = btn.getId();
                    if( i == R.id.video_normal_btn)
                    {
                        m_pIMainActivity.setVideoMode(false);
                        m_pIMainActivity.checkToolViews();
                    }
                    else if ( i == R.id.video_max_btn )
                    {
                        m_pIMainActivity.setVideoMode(true);
                        m_pIMainActivity.checkToolViews();
                    }
                    else if( i == R.id.video_close_btn)
                    {
                        if (m_bShowRemoteVideo)
                        {
                            showHideVideoView(false);
                            m_pIMainActivity.setVideoDocShowMode(IMainActivity.VideoDocShowType.VideoCorner);
                            m_pIMainActivity.checkToolViews();
                        }
                    }
                    else if( i == R.id.button_openvideo)
                        onVideoIconButtonClicked();
                    else if( i == R.id.button_intovideomode) {
                        onIntoVideoModeClicked();
                    }
                    else if( i == R.id.button_exitvideomode) {
                        onExitVideoModeClicked();
                    }
                }

                return false ;
            }
        });
    }
    /**
     * The main view's params must be LinearLayout.LayoutParams; they are only reassigned when the
     * margin changes, which skips a needless layout request.
     */
    public void setVideoViewMargeBottom(int nMargeBottom)
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) m_Module_MainView
                .getLayoutParams();
        int curMargeBottom = lp.bottomMargin;
        if (curMargeBottom != nMargeBottom)
        {
            lp.bottomMargin = nMargeBottom;
            m_Module_MainView.setLayoutParams(lp);
        }
    }

    /**
     * Same guard as above for the open-video button, whose params must be
     * RelativeLayout.LayoutParams.
     */
    public void setOpenViewBtnMargeBottom(int nMargeBottom)
    {
        Button openBtn = (Button)m_Module_MainView
                .findViewById(R.id.button_openvideo);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) openBtn.getLayoutParams();
        int curMargeBottom = lp.bottomMargin;
        if (curMargeBottom != nMargeBottom)
        {
            lp.bottomMargin = nMargeBottom;
            openBtn.setLayoutParams(lp);
        }

    }

    /**
     * Works only because initOnCreate required the main view to be a MyFrameLayout.
     */
    public void setMyOnGestureListener(GestureDetector.SimpleOnGestureListener l)
    {
        MyFrameLayout myFrameLayout = (MyFrameLayout) m_Module_MainView;
        myFrameLayout.setMyOnGestureListener(l);
    }

    /**
     * While the video container is visible, returns only the module's height; otherwise returns
     * the screen y of its bottom edge. Example: top at 200 px and height 600 gives 800 when hidden
     * and 600 when visible. Before layout, getHeight is 0.
     */
    public int getBasePXForToolBtnView()
    {
        int nViewHeight = m_module_VideoView.getHeight();

        int nResult = nViewHeight;

        if (m_remoteVideoView.getVisibility() != View.VISIBLE)
        {
            int[] location = new int[2];
            m_module_VideoView.getLocationOnScreen(location);
            int nViewTop = location[1];

            nResult = nViewTop + nViewHeight;
        }
        return nResult;
    }

    /**
     * Same flag as isInVideoMode.
     */
    public boolean isVideoMode()
    {
        return m_bInVideoMode;
    }

    /**
     * Pads only: stores the flag, reruns the button layout with fades, then asks the main activity
     * to recalculate layout; other devices ignore the call.
     */
    public void updateButtonViewShow(boolean bIsButtonViewShow)
    {
        if (VPUtils.isPadDevice())
        {
            m_bIsButtonViewShow = bIsButtonViewShow;
            checkButtonsInButtonView();

            m_pIMainActivity.recalcLayoutPost();
        }
    }

    /**
     * The flag is set first so that checkButtonsInButtonView, on non-pad devices, sees the new
     * state. Hiding makes the container INVISIBLE rather than GONE, so it keeps its layout space,
     * and getBasePXForToolBtnView then switches to the screen-position result.
     */
    public void showHideVideoView(boolean bShow)
    {
        m_bShowRemoteVideo = bShow;

        if (!VPUtils.isPadDevice())
        {
            checkButtonsInButtonView();
        }

        Button openCloseVideoButton = (Button)m_Module_MainView.findViewById(R.id.button_openvideo);

        if (bShow)
        {
            m_remoteVideoView.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg_video));

            if (!VPUtils.isPadDevice())
            {
                // Reapplies video mode to the main activity only when this controller is in video
                // mode and the activity is not already VideoOnly.
                if (m_bInVideoMode && m_pIMainActivity.getCurrentVideoDocShowType() != IMainActivity.VideoDocShowType.VideoOnly)
                {
                    m_pIMainActivity.setVideoMode(m_bInVideoMode);
                }

                RelativeLayout actionBarContainer = (RelativeLayout) iMeetingApp.getInstance().getMainActivity().findViewById(R.id.actionBarContainer);

                // The flag was just set to true, so in practice the operator bar follows the
                // action bar container's visibility.
                if (isRemoteVideoViewShowed() && actionBarContainer.getVisibility() == View.VISIBLE)
                    showHideVideoOperatorLayout(true);
                else
                    showHideVideoOperatorLayout(false);

                if (m_pIMainActivity != null)
                    m_pIMainActivity.setVideoDocShowMode(getVideoDocShowType());
            }

            if (m_remoteVideoView.getVisibility() != View.VISIBLE)
                m_remoteVideoView.setVisibility(View.VISIBLE);
            if (openCloseVideoButton.getVisibility() != View.GONE)
                openCloseVideoButton.setVisibility(View.GONE);
        }
        else
        {
            if (!VPUtils.isPadDevice())
            {
                if (openCloseVideoButton.getVisibility() != View.VISIBLE)
                    openCloseVideoButton.setVisibility(View.VISIBLE);
            }

            if (m_remoteVideoView.getVisibility() != View.INVISIBLE)
                m_remoteVideoView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * The null guard covers calls made before initOnCreate; hiding uses GONE, so the bar gives up
     * its space.
     */
    public void showHideVideoOperatorLayout(boolean bShow)
    {
        if (m_VideoOperatorLayout != null)
        {
            if (bShow)
            {
                if (m_VideoOperatorLayout.getVisibility() != View.VISIBLE)
                    m_VideoOperatorLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                if (m_VideoOperatorLayout.getVisibility() != View.GONE)
                    m_VideoOperatorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scales from full size to nothing on both axes around a pivot at 95% of the width and 90% of
     * the height (a 400x300 view pivots at 380,270) over 300 ms. When it ends, the current show
     * type is reapplied to the main activity; fillAfter false returns the view to normal scale
     * afterwards.
     */
    public Animation reduceAnim()
    {
        Animation mScaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, 0.9f);
        mScaleAnimation.setDuration(300);
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                VPLog.logI("reduceAnim onAnimationStart!");
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                VPLog.logI("reduceAnim onAnimationEnd!");
                m_pIMainActivity.setVideoDocShowMode(m_pIMainActivity.getCurrentVideoDocShowType());
            }
        });
        mScaleAnimation.setFillAfter(false);

        return mScaleAnimation;
    }

    /**
     * The mirror image of reduceAnim, growing from zero around 90%/80% of the size; the show type
     * is reapplied at the start, and only when the video container is visible.
     */
    public Animation enlargeAnim()
    {
        Animation mScaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0.8f);
        mScaleAnimation.setDuration(300);
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                VPLog.logI("enlargeAnim onAnimationStart!");
                if (m_remoteVideoView.getVisibility() == View.VISIBLE)
                    m_pIMainActivity.setVideoDocShowMode(m_pIMainActivity
                            .getCurrentVideoDocShowType());
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                VPLog.logI("enlargeAnim onAnimationEnd!");
            }
        });
        mScaleAnimation.setFillAfter(false);

        return mScaleAnimation;
    }

    /**
     * Fetches the main activity from the app on each call instead of using m_pIMainActivity, and
     * does nothing while it is null.
     */
    private void onIntoVideoModeClicked()
    {
        if (iMeetingApp.getInstance().getIMainActivity() != null)
            iMeetingApp.getInstance().getIMainActivity().setVideoMode(true);
    }

    public IMainActivity.VideoDocShowType getVideoDocShowType()
    {
        return m_CurrentVideoDocShowType;
    }

    public boolean isVideoOnly() { return (m_CurrentVideoDocShowType ==  IMainActivity.VideoDocShowType.VideoOnly); }

    public boolean isInVideoMode()
    {
        return m_bInVideoMode;
    }

    /**
     * Only stores the value; nothing is redrawn until showHideVideoView or the main activity uses
     * it.
     */
    public void setVideoDocShowType(IMainActivity.VideoDocShowType curVideoDocShowType)
    {
        m_CurrentVideoDocShowType = curVideoDocShowType;
    }

    private void onExitVideoModeClicked()
    {

        if (iMeetingApp.getInstance().getIMainActivity() != null)
            iMeetingApp.getInstance().getIMainActivity().setVideoMode(false);
    }

    /**
     * The into/exit buttons are resized on every device, so buttonview must contain both ids even
     * on non-pad devices. Example at density 2: video mode gives size TOOL_BTN_SIZE_HD, left 48 px
     * and bottom 48+88=136 px; otherwise TOOL_BTN_SIZE with 20 px on both margins. Each dip2px
     * result is cast to int separately, so rounding is done per term.
     */
    private void checkButtonsInButtonView()
    {
        // Fresh 500 ms decelerating fades are made on each call, so one button's animation is
        // never shared with another call.
        Animation animationShow = getAlphaAnimation(0f, 1f, 500);
        Animation animationHide = getAlphaAnimation(1f, 0f, 500);

        Button intoVideoModeButton = (Button) m_buttonView.findViewById(R.id.button_intovideomode);
        Button exitVideoModeButton = (Button) m_buttonView.findViewById(R.id.button_exitvideomode);

        int buttonSize;
        int marginLeftPX;
        int marginBottomPX;

        if (m_bInVideoMode)
        {
            buttonSize = TOOL_BTN_SIZE_HD;
            marginLeftPX = (int) VPUtils.dip2px(TOOL_BTN_MARGIN_DP_HD);
            marginBottomPX = (int) VPUtils.dip2px(TOOL_BTN_MARGIN_DP_HD) + (int)VPUtils.dip2px(WRF_BAR_HEIGHT_DP);
        }
        else
        {
            buttonSize = TOOL_BTN_SIZE;
            marginLeftPX = (int) VPUtils.dip2px(TOOL_BTN_MARGIN_DP);
            marginBottomPX = (int) VPUtils.dip2px(TOOL_BTN_MARGIN_DP);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) intoVideoModeButton.getLayoutParams();
        lp.width = buttonSize;
        lp.height = buttonSize;
        lp.bottomMargin = marginBottomPX;
        lp.leftMargin = marginLeftPX;
        intoVideoModeButton.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) exitVideoModeButton.getLayoutParams();
        lp.width = buttonSize;
        lp.height = buttonSize;
        lp.bottomMargin = marginBottomPX;
        lp.leftMargin = marginLeftPX;
        exitVideoModeButton.setLayoutParams(lp);

        // Non-pad devices: the open button is hidden while the video shows, and the operator bar
        // is removed while it does not. In video mode the bar offers normal and close buttons 50
        // dp from the top and 10 dp from the sides; otherwise it offers max and close, and the
        // close margins drop to zero.
        if (!VPUtils.isPadDevice())
        {
            Button openCloseVideoButton = (Button) m_Module_MainView.findViewById(R.id.button_openvideo);

            ImageButton videonormalbtn = (ImageButton) m_VideoOperatorLayout.findViewById(R.id.video_normal_btn);
            ImageButton videomaxbtn = (ImageButton) m_VideoOperatorLayout.findViewById(R.id.video_max_btn);
            ImageButton videoclosebtn = (ImageButton) m_VideoOperatorLayout.findViewById(R.id.video_close_btn);

            if (m_bShowRemoteVideo)
            {
                if (openCloseVideoButton.getVisibility() != View.INVISIBLE)
                {
                    openCloseVideoButton.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                if ((openCloseVideoButton.getVisibility() != View.VISIBLE) && ! (VPUtils.isPadDevice()))
                {
                    openCloseVideoButton.setVisibility(View.VISIBLE);
                }
                if (m_VideoOperatorLayout.getVisibility() != View.GONE)
                {
                    m_VideoOperatorLayout.setVisibility(View.GONE);
                }
            }

            if (m_bInVideoMode)
            {
                if (videoclosebtn.getVisibility() != View.VISIBLE)
                {
                    videoclosebtn.setVisibility(View.VISIBLE);
                }
                if (videonormalbtn.getVisibility() != View.VISIBLE)
                {
                    videonormalbtn.setVisibility(View.VISIBLE);
                }
                if (videomaxbtn.getVisibility() != View.GONE)
                {
                    videomaxbtn.setVisibility(View.GONE);
                }

                int nMarginTop = (int) VPUtils.dip2px(50);
                int nMarginW = (int) VPUtils.dip2px(10);

                RelativeLayout.LayoutParams normalbtnlp = (RelativeLayout.LayoutParams) videonormalbtn.getLayoutParams();
                normalbtnlp.setMargins(nMarginW, nMarginTop, 0, 0);
                videonormalbtn.setLayoutParams(normalbtnlp);

                RelativeLayout.LayoutParams closebtnlp = (RelativeLayout.LayoutParams) videoclosebtn.getLayoutParams();
                closebtnlp.setMargins(0, nMarginTop, nMarginW, 0);
                videoclosebtn.setLayoutParams(closebtnlp);
            }
            else
            {
                if (videonormalbtn.getVisibility() != View.GONE)
                {
                    videonormalbtn.setVisibility(View.GONE);
                }
                if (videomaxbtn.getVisibility() != View.VISIBLE)
                {
                    videomaxbtn.setVisibility(View.VISIBLE);
                }
                if (videoclosebtn.getVisibility() != View.VISIBLE)
                {
                    videoclosebtn.setVisibility(View.VISIBLE);
                }

                RelativeLayout.LayoutParams closebtnlp = (RelativeLayout.LayoutParams) videoclosebtn.getLayoutParams();
                closebtnlp.setMargins(0, 0, 0, 0);
                videoclosebtn.setLayoutParams(closebtnlp);
            }
        }
        else
        {
            // Pads: while the button view is shown, exactly one of the two buttons fades in for
            // the current mode and the other fades out; otherwise both fade out.
            if (m_bIsButtonViewShow)
            {
                if (m_bInVideoMode)
                {
                    animatHideButton(intoVideoModeButton, animationHide);
                    animatShowButton(exitVideoModeButton, animationShow);
                }
                else
                {
                    animatShowButton(intoVideoModeButton, animationShow);
                    animatHideButton(exitVideoModeButton, animationHide);
                }
            }
            else {
                animatHideButton(intoVideoModeButton, animationHide);
                animatHideButton(exitVideoModeButton,animationHide);
            }
        }
    }

    /**
     * The flag is stored before the layout request and the button pass, so both use the new mode.
     */
    public void onSetVideoMode(boolean bVideoMode)
    {
        setVideoMode(bVideoMode);

        m_pIMainActivity.recalcLayoutPost();

        checkButtonsInButtonView();
    }

    /**
     * Stores the flag only; call onSetVideoMode when the buttons and layout must follow.
     */
    public void setVideoMode(boolean bVideoMode)
    {
        m_bInVideoMode = bVideoMode;
    }

    public boolean isRemoteVideoViewShowed()
    {
        return m_bShowRemoteVideo;
    }

    /**
     * Stores the size, then notifies the main activity when one is available, so the activity can
     * read it back through the getters.
     */
    public void setRemoteVideoSize(int iWidth, int iHeight)
    {
        m_RemoteVideoWidth = iWidth;
        m_RemoteVideoHeight = iHeight;

        if (iMeetingApp.getInstance().getIMainActivity() != null)
            iMeetingApp.getInstance().getIMainActivity().onRemoteVideoSizeChanged();
    }

    public int getRemoteVideoWidth()
    {
        return m_RemoteVideoWidth;
    }

    public int getRemoteVideoHeight()
    {
        return m_RemoteVideoHeight;
    }

    private Animation getAlphaAnimation(float startAlpha, float endAlpha, int nMilliseconds)
    {
        Animation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(nMilliseconds);
        return animation;
    }

    /**
     * Does nothing when the button is already visible, so repeated calls don't restart the
     * fade-in; the animation starts before the button becomes visible.
     */
    private void animatShowButton(Button button, Animation animation)
    {
        if (button.getVisibility() != View.VISIBLE)
        {
            button.clearAnimation();
            button.startAnimation(animation);
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restarts the fade-out whenever an animation is still attached, even if the button is already
     * invisible; otherwise it only acts when the button is not yet INVISIBLE. Visibility is set
     * before the fade starts, so the button stays hidden once it ends.
     */
    private void animatHideButton(Button button, Animation animation)
    {
        if (button.getAnimation() != null)
        {
            button.clearAnimation();
            button.setVisibility(View.INVISIBLE);
            button.startAnimation(animation);
        }
        else if(button.getVisibility() != View.INVISIBLE)
        {
            button.clearAnimation();
            button.setVisibility(View.INVISIBLE);
            button.startAnimation(animation);
        }
    }

    private void onVideoIconButtonClicked()
    {
        // 如果是大设备则返回
        if (VPUtils.isPadDevice())
        {
            return;
        }

        // A file with no video at all shows a tip and stops; a file whose video is missing at the
        // current position shows a different tip and leaves the view closed.
        boolean isWrfHaveVideo = WrfPlayerCtrlMgr.getInstance().isWrfHaveVideo();
        if ( ! isWrfHaveVideo)
        {
            iMeetingApp.getInstance().showAppTips("当前文件没有视频信息，无法打开");
            return;
        }

        boolean isHaveVideo = WrfPlayerCtrlMgr.getInstance().isHaveVideo();
        if (!isHaveVideo)
        {
            iMeetingApp.getInstance().showAppTips("当前位置没有视频，稍后有视频会自动打开");
        } else if (!m_bShowRemoteVideo)
        {
            showHideVideoView(true);
            m_pIMainActivity.checkToolViews();
        }
    }
}
