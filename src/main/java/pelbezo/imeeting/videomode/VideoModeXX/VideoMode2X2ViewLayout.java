/*
 * Shows four equal slots on a 2x2 grid, filled row by row: slots 0 and 1 on top, slots 2 and 3
 * below, with the whole area held to 4:3.
 */
package pelbezo.imeeting.videomode.VideoModeXX;

import android.content.Context;

public class VideoMode2X2ViewLayout extends VideoModeLayoutBase {
	
	public VideoMode2X2ViewLayout(Context context) {
		super(context);
	}

	@Override
	protected void doInit() {
		m_nVideoNums = 4; 
		m_nLayoutType = 0;
		m_XDivNum = 2;
		m_YDivNum = 2;
		m_fScale = 4.0f/3;
	}

	@Override
	protected void calcChildrenMarginLayoutParams(int widthMeasureSpec, int heightMeasureSpec) {
		int index = 0;
		// Each cell passes the same division to both of its edges, so Left(n) to Right(n) spans
		// exactly one column and Top(n) to Bottom(n) one row.
		setChildLayoutParams(index++, Left(1), Top(1), Right(1), Bottom(1));    // 显示2X2视频格式的第1个站位  
		setChildLayoutParams(index++, Left(2), Top(1), Right(2), Bottom(1));    // 显示2X2视频格式的第2个站位  
		setChildLayoutParams(index++, Left(1), Top(2), Right(1), Bottom(2));    // 显示2X2视频格式的第3个站位  
		setChildLayoutParams(index++, Left(2), Top(2), Right(2), Bottom(2));    // 显示2X2视频格式的第4个站位  
	}

}
