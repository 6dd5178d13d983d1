/*
 * A user row showing a name and two status icons, one for video and one for audio. Each setter
 * keeps the last status it applied and touches the view only when the status changes; opened and
 * closed pick one of two background images, and any other value hides the icon.
 */
package pelbezo.imeeting;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UserItemView extends LinearLayout {

	public static final int VIDEO_STATUS_NO_VIDEO = 1;//无视频
	public static final int VIDEO_STATUS_OPENED = 2;//打开视频
	public static final int VIDEO_STATUS_CLOSED = 3;//被关闭视频
	
	public static final int AUDIO_STATUS_NO_AUDIO = 1;//无音频
	public static final int AUDIO_STATUS_OPENED = 2;//打开音频
	public static final int AUDIO_STATUS_CLOSED = 3;//被关闭音频
	
	/**
	 * Both start as CLOSED, so a first call with CLOSED changes nothing and the icons keep
	 * whatever the layout gave them, while a first call with OPENED swaps in the use image.
	 */
	int m_iVideoStatus = VIDEO_STATUS_CLOSED;
	int m_iAudioStatus = AUDIO_STATUS_CLOSED;
	
	View m_MmoView = null;

	public UserItemView(Context context) 
	{
		super(context);
		m_MmoView = View.inflate(context, R.layout.useritem, null);
        addView(m_MmoView);
        LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
        setLayoutParams(imagebtn_params);
	}

	public UserItemView(Context context, int iHeght) 
	{
		this(context);
	}
	/**
	 * 设置用户视频状态
	 */
	public void SetVideoStatus(int iVideoStatus)
	{
		if(m_iVideoStatus != iVideoStatus)
		{
			m_iVideoStatus = iVideoStatus;
			ImageButton imgBtn = (ImageButton) m_MmoView.findViewById(R.id.uservideostatus);
			// A hidden icon is made visible first, so after NO_VIDEO hides it a later OPENED or
			// CLOSED shows it again.
			if(imgBtn.getVisibility() == LinearLayout.INVISIBLE){
				imgBtn.setVisibility(LinearLayout.VISIBLE);
			}
			if(m_iVideoStatus == VIDEO_STATUS_OPENED){
				imgBtn.setBackgroundResource(R.drawable.user_video_use);
			}else if(m_iVideoStatus == VIDEO_STATUS_CLOSED){
				imgBtn.setBackgroundResource(R.drawable.user_video_nouse);
			}else{
				// NO_VIDEO, or any value other than OPENED and CLOSED, hides the icon but keeps
				// its space, since INVISIBLE rather than GONE is used.
				imgBtn.setVisibility(LinearLayout.INVISIBLE);
			}
		}
	}
	/**
	 * 设置当前用户音频状态
	 * @param iAudioStatus
	 */
	public void SetAudioStatus(int iAudioStatus)
	{
		if(m_iAudioStatus != iAudioStatus)
		{
			m_iAudioStatus = iAudioStatus;
			ImageButton imgBtn = (ImageButton) m_MmoView.findViewById(R.id.useraudiostatus);
			if(imgBtn.getVisibility() == LinearLayout.INVISIBLE){
				imgBtn.setVisibility(LinearLayout.VISIBLE);
			}
			if(m_iAudioStatus == AUDIO_STATUS_OPENED){
				imgBtn.setBackgroundResource(R.drawable.user_audio_use);
			}else if(m_iAudioStatus == AUDIO_STATUS_CLOSED){
				imgBtn.setBackgroundResource(R.drawable.user_audio_nouse);
			}else{
				// Same rule as video: NO_AUDIO and unknown values hide the icon.
				imgBtn.setVisibility(LinearLayout.INVISIBLE);
			}
		}
	}
	public void SetUserName(String strUserName)
	{
		TextView txtView = (TextView) m_MmoView.findViewById(R.id.UserNameText);
		txtView.setText(strUserName);
	}
	
	private View.OnKeyListener mNewButtonKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returns true only for the press of DPAD_DOWN, consuming it; its release and all
            // other keys return false.
            if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
            	if(event.getAction()==KeyEvent.ACTION_DOWN){
            		return true;
            	}
            }

            return false;
        }
    };
	private View.OnTouchListener mNewButtonTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()==MotionEvent.ACTION_DOWN){
            }
            return false;
        }
    };
}
