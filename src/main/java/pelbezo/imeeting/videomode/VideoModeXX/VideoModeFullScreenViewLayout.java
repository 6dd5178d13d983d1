/*
 * Shows one slot filling the whole area. A scale of 0 makes the base class skip the aspect-ratio
 * fit, so the slot takes the full measured size less one border strip on each side.
 */
package pelbezo.imeeting.videomode.VideoModeXX;

import android.content.Context;

public class VideoModeFullScreenViewLayout extends VideoModeLayoutBase {
	
	public VideoModeFullScreenViewLayout(Context context) {
		super(context);
	}

	@Override
	protected void doInit() {
		m_nVideoNums = 1; 
		m_nLayoutType = 6;
		m_XDivNum = 1;
		m_YDivNum = 1;
		m_fScale = 0.0f;
	}

	@Override
	protected void calcChildrenMarginLayoutParams(int widthMeasureSpec, int heightMeasureSpec) {
		int index = 0;
		setChildLayoutParams(index++, Left(1), Top(1), Right(1), Bottom(1));  	// 显示FULLSCREEN视频格式的第1个站位  
	}

}
