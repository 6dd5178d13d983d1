/*
 * Shows six slots on a 4x4 grid. Two large tiles, each two columns wide and three rows tall, share
 * the top, and four single cells fill row 4 from left to right.
 */
package pelbezo.imeeting.videomode.VideoModeXX;

import android.content.Context;

public class VideoMode2X4ViewLayout extends VideoModeLayoutBase {
	public VideoMode2X4ViewLayout(Context context) {
		super(context);
	}

	@Override
	protected void doInit() {
		m_nVideoNums = 6; 
		m_nLayoutType = 5;
		m_XDivNum = 4;
		m_YDivNum = 4;
		m_fScale = 4.0f/3;
	}

	@Override
	protected void calcChildrenMarginLayoutParams(int widthMeasureSpec, int heightMeasureSpec) {
		int index = 0;
		// Left(1) to Right(2) spans two columns and Top(1) to Bottom(3) spans three rows; the
		// second tile mirrors this over columns 3 and 4.
		setChildLayoutParams(index++, Left(1), Top(1), Right(2), Bottom(3));    // 显示2X4视频格式的第1个站位  
		setChildLayoutParams(index++, Left(3), Top(1), Right(4), Bottom(3));    // 显示2X4视频格式的第2个站位  
		setChildLayoutParams(index++, Left(1), Top(4), Right(1), Bottom(4));    // 显示2X4视频格式的第3个站位  
		setChildLayoutParams(index++, Left(2), Top(4), Right(2), Bottom(4));    // 显示2X4视频格式的第4个站位  
		setChildLayoutParams(index++, Left(3), Top(4), Right(3), Bottom(4));    // 显示2X4视频格式的第5个站位
		setChildLayoutParams(index++, Left(4), Top(4), Right(4), Bottom(4));    // 显示2X4视频格式的第6个站位  
	}	
}
