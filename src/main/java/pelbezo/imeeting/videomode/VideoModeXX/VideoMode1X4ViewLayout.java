/*
 * Shows five slots on a 4x4 grid. Slot 0 is a large tile covering columns 1 to 3 across all four
 * rows, and slots 1 to 4 stack down column 4, one cell each.
 */
package pelbezo.imeeting.videomode.VideoModeXX;

import android.content.Context;

public class VideoMode1X4ViewLayout extends VideoModeLayoutBase {
	
	public VideoMode1X4ViewLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void doInit() {
		m_nVideoNums = 5; 
		m_nLayoutType = 4;
		m_XDivNum = 4;
		m_YDivNum = 4;
		m_fScale = 4.0f/3;
	}
	
	@Override
	protected void calcChildrenMarginLayoutParams(int widthMeasureSpec, int heightMeasureSpec) {
		int index = 0;
		// Right(3) and Bottom(4) make this tile three cells wide and four tall, so it ends one
		// border strip before column 4 begins.
		setChildLayoutParams(index++, Left(1), Top(1), Right(3), Bottom(4));    // 显示1X4视频格式的第1个站位  
		setChildLayoutParams(index++, Left(4), Top(1), Right(4), Bottom(1));    // 显示1X4视频格式的第2个站位  
		setChildLayoutParams(index++, Left(4), Top(2), Right(4), Bottom(2));    // 显示1X4视频格式的第3个站位  
		setChildLayoutParams(index++, Left(4), Top(3), Right(4), Bottom(3));    // 显示1X4视频格式的第4个站位  
		setChildLayoutParams(index++, Left(4), Top(4), Right(4), Bottom(4));    // 显示1X4视频格式的第5个站位  
	}
}
