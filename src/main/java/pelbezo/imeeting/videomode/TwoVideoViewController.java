/*
 * Runs a two-pane video screen that shows the first two users from the current video list.
 * initOnCreate must run first: it reads button sizes, adds the left and right
 * VideoViewSingleVideoLayout panes and wires the frame, button and pane listeners.
 * refreshVideoList reads user IDs from VideoMgr, or from WrfPlayerCtrlMgr in player mode, and
 * gives index 0 to the left pane and index 1 to the right pane. On pad devices, tapping a pane
 * toggles the button overlay, and a Handler hides it again 5000 ms after it is shown. The
 * into-mode and exit-mode buttons change m_bInVideoMode, and checkButtonsInButtonView reads that
 * flag to choose the visible button and its size.
 */
package pelbezo.imeeting.videomode;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.List;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.wrfplayer.WrfPlayerCtrlMgr;

public class TwoVideoViewController
{
    /**
     * These margins are in dp and are converted to pixels in checkButtonsInButtonView. The HD
     * value applies while in video mode on pads.
     */
    public static int TOOL_BTN_MARGIN_DP = 10 ;
    public static int TOOL_BTN_MARGIN_DP_HD = 24 ;

    private IMainActivity m_pIMainActivity = null ;
    private View m_TwoVideoView_Frame ;
    private VideoViewSingleVideoLayout m_LeftVideo_Layout ;
    private VideoViewSingleVideoLayout m_RightVideo_Layout ;
    private RelativeLayout m_buttonView = null ;

    /**
     * The button sizes read here are needed before the first checkButtonsInButtonView call further
     * down, which sizes the buttons with them.
     */
    public void initOnCreate( View TwoVideoView_Frame )
    {
        TOOL_BTN_SIZE = (int) iMeetingApp.getInstance().getDimension(R.dimen.vp_tool_btn_size);
        TOOL_BTN_SIZE_HD = (int) iMeetingApp.getInstance().getDimension(R.dimen.vp_tool_btn_size_hd);

        m_TwoVideoView_Frame = TwoVideoView_Frame ;
        // Returning false leaves the touch unconsumed, so the panes still get their own touch and
        // click handling after the soft keyboard is hidden.
        m_TwoVideoView_Frame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event.getActionMasked() == MotionEvent.ACTION_DOWN ){
                    iMeetingApp.getInstance().hideSoftInput();
                }

                return false ;
            }
        });
        m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity() ;
        Context context = m_pIMainActivity.getActivity() ;

        ViewGroup vgLeft = (ViewGroup) m_TwoVideoView_Frame.findViewById( R.id.videoview_left ) ;
        ViewGroup vgRight = (ViewGroup) m_TwoVideoView_Frame.findViewById( R.id.videoview_right ) ;

        m_LeftVideo_Layout = new VideoViewSingleVideoLayout( context ) ;
        m_LeftVideo_Layout.setVideoID( "左" ) ;
        vgLeft.addView( m_LeftVideo_Layout ) ;

        m_RightVideo_Layout = new VideoViewSingleVideoLayout( context ) ;
        m_RightVideo_Layout.setVideoID( "右" ) ;
        vgRight.addView( m_RightVideo_Layout ) ;

        m_buttonView = (RelativeLayout) m_TwoVideoView_Frame.findViewById(R.id.buttonview);
        // At this point m_bIsButtonViewShow is still false, so on pads both mode buttons start out
        // hidden.
        checkButtonsInButtonView();
        setTouchListener( m_buttonView , R.id.button_intovideomode ) ;
        setTouchListener( m_buttonView , R.id.button_exitvideomode ) ;
        setTouchListener( m_buttonView , R.id.button_openvideo ) ;
        checkListener() ;
    }

    /**
     * The action runs on ACTION_UP and is chosen by the button's ID. Returning false lets the
     * button's normal touch handling go on.
     */
    public void setTouchListener( View view, int id) {
        View btn = view.findViewById(id);
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int nBtnID = btn.getId();
                    if (nBtnID == R.id.button_intovideomode) {
                        onIntoVideoModeClicked();
                    } else if (nBtnID == R.id.button_exitvideomode) {
                        onExitVideoModeClicked();
                    } else if (nBtnID == R.id.button_openvideo) {
                        onVideoIconButtonClicked();
                    }
                }
                return false;
            }
        });
    }

    /**
     * If the list has fewer than two entries, the empty pane gets user ID 0. Each name comes from
     * the same source as the list, so the ID and nickname always come from one manager.
     */
    public void refreshVideoList()
    {
        List<Integer> videoUserIDList ;
        if( !iMeetingApp.getInstance().isWrfPlayerMode() ) {
            videoUserIDList = VideoMgr.getInstance().getVideoUserList();
        }
        else{
            videoUserIDList = WrfPlayerCtrlMgr.getInstance().getVideoUserList();
        }

        int dwUserID = 0 ;
        if( videoUserIDList.size() >= 1 ){
            dwUserID = videoUserIDList.get( 0 ) ;
        }
        m_LeftVideo_Layout.showUserVideo(dwUserID) ;

        if( !iMeetingApp.getInstance().isWrfPlayerMode() ) {
            m_LeftVideo_Layout.setVideoUserName(UserMgr.getInstance().getUserNickNameByUserID(dwUserID));
        }
        else{
            m_LeftVideo_Layout.setVideoUserName( WrfPlayerCtrlMgr.getInstance().getUserNickNameByUserID(dwUserID));
        }

        //-----------------------------------------------------------------------------------------
        dwUserID = 0 ;
        if( videoUserIDList.size() >= 2 ){
            dwUserID = videoUserIDList.get( 1 ) ;
        }
        m_RightVideo_Layout.showUserVideo(dwUserID) ;

        if( !iMeetingApp.getInstance().isWrfPlayerMode() ) {
            m_RightVideo_Layout.setVideoUserName(UserMgr.getInstance().getUserNickNameByUserID(dwUserID));
        }
        else{
            m_RightVideo_Layout.setVideoUserName( WrfPlayerCtrlMgr.getInstance().getUserNickNameByUserID(dwUserID));
        }
    }

    /**
     * This changes only the mode flag. The button swap and resizing take effect at the next
     * showButtons or hideButtons call, which rerun checkButtonsInButtonView.
     */
    private void onIntoVideoModeClicked(){
        if(iMeetingApp.getInstance().getIMainActivity() != null)
        {
            iMeetingApp.getInstance().getIMainActivity().setVideoMode(true);//进入视频模式
            m_bInVideoMode = true ;

            if (!iMeetingApp.getInstance().isWrfPlayerMode()) {
                // VideoMgr is resynced only outside player mode, the same split that
                // refreshVideoList uses.
                VideoMgr.getInstance().syncVideoSend();
            }
        }
    }

    private void onExitVideoModeClicked(){
        if(iMeetingApp.getInstance().getIMainActivity() != null)
        {
            iMeetingApp.getInstance().getIMainActivity().setVideoMode(false);//退出视频模式
            m_bInVideoMode = false ;

            if (!iMeetingApp.getInstance().isWrfPlayerMode()) {
                VideoMgr.getInstance().syncVideoSend();
            }
        }
    }

    public void onVideoIconButtonClicked()
    {

    }

    /**
     * Both panes share one click listener, so a tap on either pane toggles the same overlay.
     */
    public void checkListener(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        };
        m_LeftVideo_Layout.setOnClickListener(listener);
        m_RightVideo_Layout.setOnClickListener(listener);
    }

    private boolean m_bInVideoMode = false ;
    private boolean m_bIsButtonViewShow = false;

    private int TOOL_BTN_SIZE = 0;
    private int TOOL_BTN_SIZE_HD = 0;

    /**
     * The Handler is created while the controller is constructed and posts to that thread's
     * Looper.
     */
    Handler m_buttonsViewHideHandler = new Handler();
    Runnable m_buttonsViewHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideButtons();
        }
    };

    /**
     * On devices that are not pads a tap does nothing, and the overlay is never toggled from here.
     */
    private void onViewClicked(){
        if(VPUtils.isPadDevice()) {
            if( m_bIsButtonViewShow ){
                hideButtons();
            }
            else{
                showButtons();
            }
        }
    }

    private Animation getAlphaAnimation(float start, float end, int duration) {
        Animation animation = new AlphaAnimation(start, end);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(duration);
        return animation;
    }

    /**
     * If the button is already visible it is left alone, so a repeated show does not restart its
     * fade-in.
     */
    private void animatShowButton(Button button, Animation animation){
        if( button.getVisibility() != View.VISIBLE ) {
            button.clearAnimation();
            button.startAnimation(animation);
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A hide fade is started again when an animation is still attached, even if the button is
     * already INVISIBLE. Otherwise the fade runs only when the button is not yet INVISIBLE, so
     * repeated hides on a settled button do nothing.
     */
    private void animatHideButton(Button button, Animation animation) {
        //就算原来是 View.INVISIBLE 但是动画还在执行
        if( button.getAnimation() != null ){
            button.clearAnimation();
            button.setVisibility(View.INVISIBLE);
            button.startAnimation(animation);
        }
        else if( button.getVisibility() != View.INVISIBLE ){
            button.clearAnimation();
            button.setVisibility(View.INVISIBLE);
            button.startAnimation(animation);
        }
    }

    /**
     * Removing the pending runnable before posting again resets the timer, so each call gives a
     * fresh 5000 ms before the overlay hides itself. m_pIMainActivity is set in initOnCreate, so
     * this needs that call first.
     */
    public void showButtons() {
        m_bIsButtonViewShow = true;
        if (m_buttonView != null) {
            m_buttonView.setVisibility( RelativeLayout.VISIBLE );
            m_buttonView.bringToFront();
        }
        checkButtonsInButtonView();

        m_buttonsViewHideHandler.removeCallbacks(m_buttonsViewHideRunnable);
        m_buttonsViewHideHandler.postDelayed(m_buttonsViewHideRunnable, 5000);
        m_pIMainActivity.recalcLayoutPost();
    }

    /**
     * Cancelling the runnable stops a pending auto-hide from running again after a manual hide.
     */
    public void hideButtons(){
        m_bIsButtonViewShow = false;
        checkButtonsInButtonView();

        m_buttonsViewHideHandler.removeCallbacks(m_buttonsViewHideRunnable);
        m_pIMainActivity.recalcLayoutPost();
    }

    /**
     * A new pair of 500 ms fades is built on each call. Outside pads this method changes nothing,
     * and the buttons keep whatever state their layout gives them.
     */
    private void checkButtonsInButtonView(){
        if( m_buttonView != null ) {
            Animation animationShow = getAlphaAnimation(0.0f, 1.0f, 500);
            Animation animationHide = getAlphaAnimation(1.0f, 0.0f, 500);

            Button intoVideoModeButton = (Button) (m_buttonView.findViewById(R.id.button_intovideomode));
            Button exitVideoModeButton = (Button) (m_buttonView.findViewById(R.id.button_exitvideomode));

            if (VPUtils.isPadDevice()) {
                int buttonSize = TOOL_BTN_SIZE;
                int marginPX = (int) VPUtils.dip2px(TOOL_BTN_MARGIN_DP);
                // In video mode the buttons use the HD size and margin. For example, the bottom
                // and left margins change from 10dp to 24dp.
                if (m_bInVideoMode) {
                    buttonSize = TOOL_BTN_SIZE_HD;
                    marginPX = (int) VPUtils.dip2px(TOOL_BTN_MARGIN_DP_HD);
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (intoVideoModeButton.getLayoutParams());
                lp.width = buttonSize;
                lp.height = buttonSize;

                lp.bottomMargin = marginPX;
                lp.leftMargin = marginPX;

                intoVideoModeButton.setLayoutParams(lp);
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) (exitVideoModeButton.getLayoutParams());
                lp1.width = buttonSize;
                lp1.height = buttonSize;
                lp1.bottomMargin = marginPX;
                lp1.leftMargin = marginPX;
                exitVideoModeButton.setLayoutParams(lp1);

                // With the overlay shown, exactly one button is visible: exit in video mode, into
                // otherwise. With the overlay hidden, both buttons fade out.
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
            }
        }
    }
}
