/*
 * Shows nine equal slots on a 3x3 grid, filled row by row, so slot i sits in column i % 3 + 1 and
 * row i / 3 + 1, with the overall area held to 4:3.
 */
package pelbezo.imeeting.videomode.VideoModeXX;

import android.content.Context;

public class VideoMode3X3ViewLayout extends VideoModeLayoutBase {
	
	public VideoMode3X3ViewLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void doInit() {
		m_nVideoNums = 9; 
		m_nLayoutType = 1;
		m_XDivNum = 3;
		m_YDivNum = 3;
		m_fScale = 4.0f/3;
	}
	
	@Override
	protected void calcChildrenMarginLayoutParams(int widthMeasureSpec, int heightMeasureSpec) {
		int index = 0;
		// The calls must run in slot order because index++ supplies each window's video index; for
		// example the sixth call, index 5, lands in column 3 of row 2.
		setChildLayoutParams(index++, Left(1), Top(1), Right(1), Bottom(1));    // 显示3X3视频格式的第1个站位  
		setChildLayoutParams(index++, Left(2), Top(1), Right(2), Bottom(1));    // 显示3X3视频格式的第2个站位  
		setChildLayoutParams(index++, Left(3), Top(1), Right(3), Bottom(1));    // 显示3X3视频格式的第3个站位  
		
		setChildLayoutParams(index++, Left(1), Top(2), Right(1), Bottom(2));    // 显示3X3视频格式的第4个站位  
		setChildLayoutParams(index++, Left(2), Top(2), Right(2), Bottom(2));    // 显示3X3视频格式的第5个站位  
		setChildLayoutParams(index++, Left(3), Top(2), Right(3), Bottom(2));    // 显示3X3视频格式的第6个站位  
		
		setChildLayoutParams(index++, Left(1), Top(3), Right(1), Bottom(3));    // 显示3X3视频格式的第7个站位  
		setChildLayoutParams(index++, Left(2), Top(3), Right(2), Bottom(3));    // 显示3X3视频格式的第8个站位  
		setChildLayoutParams(index++, Left(3), Top(3), Right(3), Bottom(3));    // 显示3X3视频格式的第9个站位 		
	}
}
