/*
 * Shows two video slots side by side: the area is split into two columns and one row, with slot 0
 * in the left cell and slot 1 in the right.
 */
package pelbezo.imeeting.videomode.VideoModeXX;

import android.content.Context;

public class VideoMode1X1ViewLayout extends VideoModeLayoutBase {
	
	public VideoMode1X1ViewLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void doInit() {
		m_nVideoNums = 2; 
		m_nLayoutType = 7;
		m_XDivNum = 2;	// X方向的划分数，参考Right、Left、Top、Bottom的实现
		m_YDivNum = 1;  // Y方向的划分数，参考Right、Left、Top、Bottom的实现
		// Two 4:3 cells side by side make roughly 8:3; the border strips are not counted.
		m_fScale = 8.0f/3;
	}
	
	@Override
	protected void calcChildrenMarginLayoutParams(int widthMeasureSpec, int heightMeasureSpec) {
		int index = 0;
		setChildLayoutParams(index++, Left(1), Top(1), Right(1), Bottom(1));    // 显示1X1视频格式的第1个站位  
		setChildLayoutParams(index++, Left(2), Top(1), Right(2), Bottom(1));    // 显示1X1视频格式的第2个站位  
	}
}
