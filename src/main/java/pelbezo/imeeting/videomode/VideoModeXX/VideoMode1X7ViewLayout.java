/*
 * Shows eight slots on a 4x4 grid. Slot 0 is a large tile over the top-left three columns and
 * three rows, slots 1 to 3 run down column 4 beside it, and slots 4 to 7 run along row 4 from left
 * to right.
 */
package pelbezo.imeeting.videomode.VideoModeXX;

import android.content.Context;

public class VideoMode1X7ViewLayout extends VideoModeLayoutBase {
	
	public VideoMode1X7ViewLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void doInit() {
		m_nVideoNums = 8; 
		m_nLayoutType = 8;
		m_XDivNum = 4;
		m_YDivNum = 4;
		m_fScale = 4.0f/3;
	}
	
	@Override
	protected void calcChildrenMarginLayoutParams(int widthMeasureSpec, int heightMeasureSpec) {
		int index = 0;
		setChildLayoutParams(index++, Left(1), Top(1), Right(3), Bottom(3));    // 显示1X7视频格式的第1个站位  
		setChildLayoutParams(index++, Left(4), Top(1), Right(4), Bottom(1));    // 显示1X7视频格式的第2个站位  
		setChildLayoutParams(index++, Left(4), Top(2), Right(4), Bottom(2));    // 显示1X7视频格式的第3个站位  
		setChildLayoutParams(index++, Left(4), Top(3), Right(4), Bottom(3));    // 显示1X7视频格式的第4个站位
		// Row 4 starts here; the last slot in this row, slot 7, takes the bottom-right cell where
		// column 4 and row 4 meet.
		setChildLayoutParams(index++, Left(1), Top(4), Right(1), Bottom(4));    // 显示1X7视频格式的第5个站位
		setChildLayoutParams(index++, Left(2), Top(4), Right(2), Bottom(4));    // 显示1X7视频格式的第6个站位
		setChildLayoutParams(index++, Left(3), Top(4), Right(3), Bottom(4));    // 显示1X7视频格式的第7个站位
		setChildLayoutParams(index++, Left(4), Top(4), Right(4), Bottom(4));    // 显示1X7视频格式的第8个站位  
	}
}
