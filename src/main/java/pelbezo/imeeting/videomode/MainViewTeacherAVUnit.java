/*
 * A compound view that shows one participant's tile: either a live video view or a microphone
 * placeholder, with the user's name, a video ID label and close/camera/mic buttons. doInit
 * inflates the layout, flattens it into this RelativeLayout, caches the child views and adds a
 * VideoViewSingleVideoLayout to the video layer. attach picks video or audio mode through VideoMgr
 * and UserMgr, and detach returns the tile to its empty ID-only state. m_dwUserID is shared by
 * attach, detach and getUserID, and button taps are passed to an optional IAVUnitCallBack.
 */
package pelbezo.imeeting.videomode;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.VideoMgr;

public class MainViewTeacherAVUnit extends RelativeLayout
{
	/**
	 * Each method receives the unit whose button was tapped, so one listener can serve several
	 * tiles.
	 */
	public interface IAVUnitCallBack
	{
		void onCloseBtnClicked(MainViewTeacherAVUnit avUnit);
		void onCameraBtnClicked(MainViewTeacherAVUnit avUnit);
		void onMicBtnClicked(MainViewTeacherAVUnit avUnit);
	}
	
	/**
	 * Zero means no user is attached; detach tests it before closing video and resets it to zero.
	 */
	private int m_dwUserID 							= 0;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int m_nVideoIndex 						= 0;
	
	/**
	 * Created in doInit and placed inside m_Content_Video_Layer.
	 */
	private VideoViewSingleVideoLayout m_SingleVideoLayout = null;
	
	private View m_AVUnit_Layer 					= null;	
	private View m_AVUnit_Content_Layer 			= null;
	private View m_AVUnit_Buttons_Layer 			= null;
	private View m_AVUnit_Name_Layer 				= null;
	
	private View m_Content_Center_Layer				= null;
	private View m_Content_Video_Layer				= null;
	
	private View m_Center_MIC_Layer					= null;
	private ImageView m_Center_MIC_ImageView		= null;
	
	private View m_Center_ID_Layer					= null;
	private TextView m_Center_ID_Text				= null;
	
	private ImageButton m_Button_Close 				= null;
	private ImageButton m_Button_Camera 			= null;
	private ImageButton m_Button_Mic 				= null;
	
	private TextView m_AVUnit_Name_Text 			= null;
	
	private IAVUnitCallBack m_IAVUnitCallBack 		= null;
	                                                        
	public MainViewTeacherAVUnit(Context context)
    {
        super(context);
        doInit(context);
    }

    public MainViewTeacherAVUnit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        doInit(context);
    }

    public MainViewTeacherAVUnit(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        doInit(context);
    }

    // Only called if API version equal or more than 21.
	@TargetApi(21)
    public MainViewTeacherAVUnit(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        doInit(context);
    }
    
    /**
     * Inflates into this view, then moves every child of view_avunit_layer directly under this
     * view and removes the wrapper, saving one nesting level.
     */
    protected void doInit(Context context)
    {
    	View oneVideoView = View.inflate(context, R.layout.module_view_avunit, this);
    	
    	ViewGroup vg = (ViewGroup)oneVideoView.findViewById(R.id.view_avunit_layer);
    	// Walking from the last child down and inserting each at index 0 keeps the original order:
    	// for children A,B,C, C goes in first, then B before it, then A, giving A,B,C.
    	for (int i = vg.getChildCount() - 1; i >= 0; i--) {
    		View childview = vg.getChildAt(i);
    		vg.removeView(childview);// a child must leave its old parent before it can be added here.
    		addView(childview, 0);
    	}
    	removeView(vg);
       	
    	m_AVUnit_Layer 							= findViewById(R.id.avunit_layer);
    	m_AVUnit_Content_Layer 					= findViewById(R.id.avunit_content_layer);
    	m_AVUnit_Buttons_Layer 					= findViewById(R.id.avunit_buttons_layer);    	
    	m_AVUnit_Name_Layer 					= findViewById(R.id.avunit_name_layer);
    	
    	m_Content_Video_Layer					= findViewById(R.id.content_video_layer);
    	
    	m_Content_Center_Layer					= findViewById(R.id.content_center_layer);
    	m_Center_MIC_Layer						= findViewById(R.id.center_mic_layer);
    	m_Center_MIC_ImageView					= (ImageView)findViewById(R.id.center_mic_image);
    	m_Center_ID_Layer						= findViewById(R.id.center_videoid_layer);
    	m_Center_ID_Text						= (TextView)findViewById(R.id.center_videoid_text);
    	
    	m_Button_Close 							= (ImageButton)findViewById(R.id.avunit_close);
    	m_Button_Camera 						= (ImageButton)findViewById(R.id.avunit_camera);
    	m_Button_Mic 							= (ImageButton)findViewById(R.id.avunit_mic);
    	
    	m_AVUnit_Name_Text 						= (TextView)findViewById(R.id.avunit_name_text);
    	
    	// The inner layout starts with an empty ID.
    	m_SingleVideoLayout = new VideoViewSingleVideoLayout(context);    	
    	m_SingleVideoLayout.setVideoID("");
    	((ViewGroup)m_Content_Video_Layer).addView(m_SingleVideoLayout);
    	
    	// Called after the video view is added so the name and buttons draw above the video, with
    	// the buttons on top.
    	m_AVUnit_Name_Layer.bringToFront();
    	m_AVUnit_Buttons_Layer.bringToFront();
    	
    	// All three buttons share one listener that routes the tap by view ID.
    	setClickListen(R.id.avunit_close, m_AVUnit_Buttons_Layer);
    	setClickListen(R.id.avunit_camera, m_AVUnit_Buttons_Layer);
    	setClickListen(R.id.avunit_mic, m_AVUnit_Buttons_Layer);
    }
    
    /**
     * Looks the button up under nView, so the ID must exist there; a null nView leaves the button
     * without a listener.
     */
    public void setClickListen(int id, View nView)
    {
    	if (nView != null) {
    		ImageButton btn = (ImageButton)nView.findViewById(id);
    		btn.setOnClickListener(new OnClickListener() {    		
    			public void onClick(View v) {
    				int viewId = v.getId();
    				if (viewId == R.id.avunit_close) {
						onCloseBtnClicked();
    				} else if (viewId == R.id.avunit_camera) {
						onCameraBtnClicked();
    				} else if (viewId == R.id.avunit_mic) {
    					onMicBtnClicked();
    				}
    			}
    		});
    		
    	}
    }

	/**
	 * Passes the overlay flag to the inner video layout, which holds the SurfaceView.
	 */
	public void setSurfaceViewZOrderMediaOverlay(boolean isMediaOverlay)
	{
		if (m_SingleVideoLayout != null) {
			m_SingleVideoLayout.setSurfaceViewZOrderMediaOverlay(isMediaOverlay);
		}
	}
	
	public void setAVUnitCallBack(IAVUnitCallBack pIAVUnitCallBack)
	{
		m_IAVUnitCallBack = pIAVUnitCallBack;
	}
	
	public void setVideoIndex(int nVideoIndex)
	{
		m_nVideoIndex = nVideoIndex;
	}
	
	public int getVideoIndex()
	{
		return m_nVideoIndex;
	}
	
	/**
	 * The text is set in both branches, and the label layer is visible only when the text is
	 * non-empty.
	 */
	public void setVideoID(String strVideoID)
	{
		if (strVideoID.isEmpty()) {
			m_Center_ID_Text.setText(strVideoID);
			m_Center_ID_Layer.setVisibility(View.GONE);
		} else {
			m_Center_ID_Text.setText(strVideoID);
			m_Center_ID_Layer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Converts with String.valueOf, so 7 shows "7" and sets the label layer visible.
	 */
	public void setVideoID(Integer nVideoID) 
	{
		setVideoID(String.valueOf(nVideoID));
	}
	
	/**
	 * The no-video colour goes on both the outer tile and the inner layout, so an empty tile looks
	 * uniform.
	 */
	public void setNoVideoBGColor(int color)
    {
    	m_AVUnit_Layer.setBackgroundColor(color);
    	m_SingleVideoLayout.setNoVideoBGColor(color);
    }
	
	public void setVideoBGColor(int color)
	{
		m_SingleVideoLayout.setVideoBGColor(color);
	}
	
	/**
	 * Clears the inner layout's own name so the name appears only in this unit's name layer; an
	 * empty name hides that layer and its text.
	 */
	public void setVideoUserName(String  strVideoUserName)
	{
		m_SingleVideoLayout.setVideoUserName("");
		
		if (strVideoUserName.isEmpty()) {
			m_AVUnit_Name_Layer.setVisibility(View.GONE);
			m_AVUnit_Name_Text.setVisibility(View.GONE);
		} else {
			m_AVUnit_Name_Layer.setVisibility(View.VISIBLE);
			m_AVUnit_Name_Text.setVisibility(View.VISIBLE);
			m_AVUnit_Name_Text.setText(strVideoUserName);
			m_AVUnit_Name_Layer.postInvalidate();
			m_AVUnit_Name_Text.postInvalidate();
		}
	}
	 
	/**
	 * postInvalidate queues a redraw, so this can be called from a thread other than the UI
	 * thread.
	 */
	public void postInvalidateNameText()
	{
		if (m_AVUnit_Name_Layer != null) {
			m_AVUnit_Name_Layer.postInvalidate();
		}
		
		if (m_AVUnit_Name_Text != null) {
			m_AVUnit_Name_Text.postInvalidate();
		}
	}
	
	/**
	 * Anchors both buttons to the bottom-left and removes any right-alignment rule (a value of 0
	 * clears a rule), lifting them 17dp off the bottom edge.
	 */
	public void setCameraAndMicLeftCorner()
    {
		RelativeLayout.LayoutParams btnCameraLayoutParams = (RelativeLayout.LayoutParams)m_Button_Camera.getLayoutParams();
		btnCameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		btnCameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		btnCameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		btnCameraLayoutParams.bottomMargin = (int)VPUtils.dip2px(17.0f);
		m_Button_Camera.setLayoutParams(btnCameraLayoutParams);
		
		RelativeLayout.LayoutParams btnMicLayoutParams = (RelativeLayout.LayoutParams)m_Button_Mic.getLayoutParams();
		btnMicLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		btnMicLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		btnMicLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		btnMicLayoutParams.bottomMargin = (int)VPUtils.dip2px(17.0f);
		m_Button_Mic.setLayoutParams(btnMicLayoutParams);
    }
    
    /**
     * Mirrors setCameraAndMicLeftCorner: bottom-right alignment, left rule cleared, and the bottom
     * margin reset to 0.
     */
    public void setCameraAndMicRightCorner()
    {
    	RelativeLayout.LayoutParams btnCameraLayoutParams = (RelativeLayout.LayoutParams)m_Button_Camera.getLayoutParams();
		btnCameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		btnCameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		btnCameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		btnCameraLayoutParams.bottomMargin = 0;
		m_Button_Camera.setLayoutParams(btnCameraLayoutParams);
		
		RelativeLayout.LayoutParams btnMicLayoutParams = (RelativeLayout.LayoutParams)m_Button_Mic.getLayoutParams();
		btnMicLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		btnMicLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		btnMicLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		btnMicLayoutParams.bottomMargin = 0;
		m_Button_Mic.setLayoutParams(btnMicLayoutParams);
    }
	
	/**
	 * Video mode is used only when VideoMgr reports the user in a local video position; otherwise
	 * the tile shows audio mode. The nickname is applied in both cases.
	 */
	public void attach(int dwUserID)
	{
		if (VideoMgr.getInstance().inLocalVideoPos(dwUserID)) {
			attachVideo(dwUserID);
		} else {
			attachAudio(dwUserID);
		}
		
		this.setVideoUserName(UserMgr.getInstance().getUserNickNameByUserID(dwUserID));
	}
	
	public int getUserID()
	{
		return m_dwUserID;
	}
	
	/**
	 * Closes the inner video only when a user was attached, then hides the buttons, name, mic and
	 * video layers and leaves the ID label as the placeholder.
	 */
	public void detach()
	{
		if (m_dwUserID != 0) {
			m_SingleVideoLayout.closeUserVideo();
		}
		
		m_dwUserID = 0;
		
		m_AVUnit_Buttons_Layer.setVisibility(View.INVISIBLE);
		m_AVUnit_Name_Layer.setVisibility(View.INVISIBLE);

		m_Center_MIC_Layer.setVisibility(View.INVISIBLE);
		m_Content_Video_Layer.setVisibility(View.INVISIBLE);
		m_Center_ID_Layer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Audio mode is read from the mic layer's visibility, which attachAudio sets visible and
	 * attachVideo and detach hide.
	 */
	public boolean isAudioLayer() {
		return m_Center_MIC_Layer != null && m_Center_MIC_Layer.getVisibility() == View.VISIBLE;
	}
	
    /**
     * Unlike attachAudio, this does not call detach first; it stores the user ID, then shows the
     * video layer and starts that user's video.
     */
    public void attachVideo(int dwUserID)
    {
    	m_dwUserID = dwUserID;
    	
		m_AVUnit_Buttons_Layer.setVisibility(View.VISIBLE);
		m_AVUnit_Name_Layer.setVisibility(View.VISIBLE);

		m_Center_MIC_Layer.setVisibility(View.INVISIBLE);
		m_Content_Video_Layer.setVisibility(View.VISIBLE);
		m_Center_ID_Layer.setVisibility(View.INVISIBLE);
		
		m_SingleVideoLayout.showUserVideo(dwUserID);
		m_SingleVideoLayout.setVideoUserName("");
		
		// Enabled and sounding both count as having audio. The camera button stays hidden in video
		// mode, and the mic button appears only when the user has no audio.
		boolean bHasAudio = false;
		UserMgr.UserMediaState resultA = UserMgr.getInstance().getAudioState(dwUserID);
		if (resultA == UserMgr.UserMediaState.STATE_ENABLED ||
			resultA == UserMgr.UserMediaState.STATE_SOUNDING) {
			bHasAudio = true;
		}
				
		if (bHasAudio) {
			m_Button_Camera.setVisibility(View.INVISIBLE);
			m_Button_Mic.setVisibility(View.INVISIBLE);
		} else {
			m_Button_Camera.setVisibility(View.INVISIBLE);
			m_Button_Mic.setVisibility(View.VISIBLE);
		}
    }
    
    public void attachAudio(int dwUserID)
    {
    	// detach closes any video still open for the previous user and sets the ID to zero, so the
    	// new ID must be assigned after this call.
    	detach();
    	
    	m_dwUserID = dwUserID;
    	
		m_AVUnit_Buttons_Layer.setVisibility(View.VISIBLE);
		m_AVUnit_Name_Layer.setVisibility(View.VISIBLE);

		m_Center_MIC_Layer.setVisibility(View.VISIBLE);
		m_Content_Video_Layer.setVisibility(View.INVISIBLE);
		m_Center_ID_Layer.setVisibility(View.INVISIBLE);
		
		// In audio mode only the camera button is offered.
		m_Button_Camera.setVisibility(View.VISIBLE);	
		m_Button_Mic.setVisibility(View.INVISIBLE);
    }

    /**
     * Each of these forwarders ignores the tap when no callback has been set.
     */
    private void onCloseBtnClicked()
    {
        if (m_IAVUnitCallBack != null) {
        	m_IAVUnitCallBack.onCloseBtnClicked(this);
        }
    }

    private void onCameraBtnClicked()
    {
        if (m_IAVUnitCallBack != null) {
        	m_IAVUnitCallBack.onCameraBtnClicked(this);
        }
    }

    private void onMicBtnClicked()
    {
        if (m_IAVUnitCallBack != null) {
        	m_IAVUnitCallBack.onMicBtnClicked(this);
        }
    }
}
