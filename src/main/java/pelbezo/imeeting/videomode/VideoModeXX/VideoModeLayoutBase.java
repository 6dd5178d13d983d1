/*
 * Holds a fixed number of video windows and places each on a grid of m_XDivNum by m_YDivNum cells
 * separated by border strips. A subclass sets the counts and the aspect ratio in doInit, which the
 * constructor runs before creating the windows, and it implements calcChildrenMarginLayoutParams
 * to assign cells to each window. During measuring, the size is fitted to the ratio, cell edges
 * are computed from that fitted size into each window's MarginLayoutParams, and onLayout places
 * the windows from those params. Each window carries a video index that names its slot, and
 * displayAsVideoUserIDList reorders those indexes so that list order maps onto slots.
 */
package pelbezo.imeeting.videomode.VideoModeXX;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.videomode.VideoViewSingleVideoLayout;
import pelbezo.wrfplayer.WrfPlayerCtrlMgr;

public abstract class VideoModeLayoutBase extends ViewGroup {
	
	/**
	 * Number of windows created, read once by createChildren in the constructor; it is also the
	 * number of slots the subclass must fill.
	 */
	protected int m_nVideoNums = 0;
	protected int m_nLayoutType = -1;
	protected int m_XDivNum = 1;
	protected int m_YDivNum = 1;
	/**
	 * Target width-to-height ratio; 0 turns off the fit in DoCalcScale.
	 */
	protected float m_fScale = 0.0f;
	protected int m_Height;
	protected int m_Width;
	
	/**
	 * Width of the border strip in pixels, taken from 2 dp and truncated to a whole pixel; one
	 * strip sits before each cell and one after the last.
	 */
	protected float m_nBorderPixel;
	
	public VideoModeLayoutBase(Context context) {
		super(context);
		m_nVideoNums = 0;
		m_nBorderPixel = (int)VPUtils.dip2px(2.0f);
		// doInit must run before createChildren because it sets the window count. Since it runs
		// inside this constructor, subclass field initializers have not run yet.
		doInit();
		createChildren(context);
	}

	protected void doInit() {}

	private void createChildren(Context context) {
		for(int i = 0; i < m_nVideoNums; i++) {
			VideoViewSingleVideoLayout oneVideoView = new VideoViewSingleVideoLayout(context);	//创建一个VideoView
			oneVideoView.setVideoID(i + 1);				// 设置VideoView的ID，视频格式中的位置，这些是新加入成员员时的默认值，后面还会可能被调整
			// The video index starts equal to the child position but can drift from it through
			// swapVideoByIndex, which is why lookups go by index rather than by position.
			oneVideoView.setVideoIndex(i);
			oneVideoView.setNoVideoBGColor(0xFF808080);	// 设置VideoView的背景
			addView(oneVideoView);																	 
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);

		// Only AT_MOST and EXACTLY set the size; under UNSPECIFIED the previous value is kept,
		// which is 0 on the first pass.
		switch(wMode)
		{
		case MeasureSpec.AT_MOST:
			m_Width = wSize;
			break;
		case MeasureSpec.EXACTLY:
			m_Width = wSize;
			break;
		}

		switch(hMode)
		{
		case MeasureSpec.AT_MOST:
			m_Height = hSize;
			break;
		case MeasureSpec.EXACTLY:
			m_Height = hSize;
			break;
		}

		// The fit must happen before the children are measured, because cell edges are derived
		// from the fitted m_Width and m_Height.
		calcScale();
		
		myMeasureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(m_Width, m_Height);
	}

	protected void calcScale() {
		DoCalcScale(m_fScale);
	}

	/**
	 * Shrinks one side so that width divided by height equals fScale. At 1000x1000 with 4/3, the
	 * ratio 1.0 is below 1.333, so the width stays 1000 and the height becomes 750. At 1600x900
	 * the ratio 1.78 is above it, so the height stays 900 and the width becomes 1200. A height of
	 * 0 falls into the else branch and gives 0x0.
	 */
	protected void DoCalcScale(float fScale) {
		if( fScale != 0 ) {
			float fTargetScale = fScale;
			int tatgetWidth = 0;
			int targetHeight = 0;
			
			if((float)m_Width/(float)m_Height < fTargetScale) {
				tatgetWidth = m_Width;
				targetHeight = (int)(m_Width/fTargetScale);
			} else {
				targetHeight = m_Height;
				tatgetWidth = (int)(m_Height*fTargetScale);
			}
			m_Width = tatgetWidth;
			m_Height = targetHeight;
		}
	}

	/**
	 * Gives every window a MarginLayoutParams, replacing params of any other type with zeroed
	 * ones, so the casts in the later measure and layout steps hold.
	 */
	protected void makeSureMarginLayoutParamsExist() {
		int size = getChildCount();
		for(int i = 0; i < size; i++) {
			View v = getChildAt(i);
			LayoutParams olp = v.getLayoutParams();
			MarginLayoutParams lp = null;
			if(olp != null) {
				if(olp instanceof MarginLayoutParams) {
					lp = (MarginLayoutParams)olp;
				}
			}

			if(lp == null) {
				lp = new MarginLayoutParams(0, 0);
				lp.setMargins(0, 0, 0, 0);
				v.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Measures each window using its slot width and height as the size, with the parent's mode;
	 * calcChildrenMarginLayoutParams must have filled the params first.
	 */
	protected void doMeasureChildren(int widthMeasureSpec, int heightMeasureSpec) {
		int size = getChildCount();
		for(int i = 0; i < size; i++) {
			View v = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams)v.getLayoutParams();

			int widthMeasureSpecChild = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.getMode(widthMeasureSpec));
			int heightMeasureSpecChild = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.getMode(heightMeasureSpec));
			v.measure(widthMeasureSpecChild, heightMeasureSpecChild);
		}
	}

	/**
	 * The order matters: params must exist before the subclass writes slot edges into them, and
	 * the edges must be written before children are measured from them.
	 */
	protected void myMeasureChildren(int widthMeasureSpec, int heightMeasureSpec) {
		makeSureMarginLayoutParamsExist();

		calcChildrenMarginLayoutParams(widthMeasureSpec, heightMeasureSpec);
		doMeasureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Subclasses call setChildLayoutParams once for each video index from 0 to m_nVideoNums - 1,
	 * using edges from Left, Top, Right and Bottom.
	 */
	protected abstract void calcChildrenMarginLayoutParams(int widthMeasureSpec, int heightMeasureSpec);

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public int getVideoWindowNum() {
		return m_nVideoNums;
	}

	public int getLayoutType() {
		return m_nLayoutType;
	}
	
	/**
	 * Takes effect at the next measure; this method does not request a layout itself.
	 */
	public void setScale(float fScale){
		m_fScale = fScale;
	}

	/**
	 * Searches linearly for the window whose video index equals nVideoIndex, not the child at that
	 * position. Returns null when the index is not below the child count or when no window carries
	 * it.
	 */
	public VideoViewSingleVideoLayout getVideoWindowByVideoIndex(int nVideoIndex) {
		VideoViewSingleVideoLayout layout = null;
		if (nVideoIndex < getChildCount()) {
			int nFound = -1;
			int size = getChildCount();
			for(int i = 0; i < size; i++) {
				View v = getChildAt(i);
				VideoViewSingleVideoLayout vv = (VideoViewSingleVideoLayout)v;
				if(vv.getVideoIndex() == nVideoIndex) {
					nFound = i;
					break;
				}
			}
			if (nFound != -1)
				layout = (VideoViewSingleVideoLayout)getChildAt(nFound);
			return layout;
		}
		return layout;
	}

	/**
	 * Returns edges of column nDiv, counted from 1. With width 1000, four columns and a 2 px
	 * border, cost is 10 and one cell is 247.5, so Left(2) = 247.5 + 4 = 251 and Right(1) = 247.5
	 * + 2 = 249, leaving the 2 px strip between them; Left(1) is 2 and Right(4) is 998.
	 */
	protected int Left(int nDiv) {
		float cost = m_nBorderPixel * (m_XDivNum + 1);
		float oneBlock = (m_Width - cost) / m_XDivNum;
		float fPos = (nDiv - 1) * oneBlock + m_nBorderPixel * nDiv;
		return (int)fPos;
	}

	protected int Right(int nDiv) {
		float cost = m_nBorderPixel * (m_XDivNum +1);
		float oneBlock = (m_Width - cost) / m_XDivNum;
		float fPos = nDiv * oneBlock + m_nBorderPixel * nDiv;
		return (int)fPos;
	}

	/**
	 * Uses the same formula as Left and Right, applied to rows with m_YDivNum and the fitted
	 * height.
	 */
	protected int Top(int nDiv) {
		float cost = m_nBorderPixel * (m_YDivNum + 1);
		float oneBlock = (m_Height - cost) / m_YDivNum;
		float fPos = (nDiv - 1) * oneBlock + m_nBorderPixel * nDiv;
		return (int)fPos;
	}

	protected int Bottom(int nDiv) {
		float cost = m_nBorderPixel * (m_YDivNum + 1);
		float oneBlock = (m_Height - cost) / m_YDivNum;
		float fPos = nDiv * oneBlock + m_nBorderPixel * nDiv;
		return (int)fPos;
	}

	/**
	 * nIndex is a video index, so the slot follows a window wherever swaps have moved it; it must
	 * match some window, or the lookup returns null. onLayout uses the width and height taken from
	 * the edge difference, while the right and bottom margins are stored relative to the fitted
	 * size.
	 */
	protected void setChildLayoutParams(int nIndex, int nLeft, int nTop, int nRight, int nBottom) {
		View v = getVideoWindowByVideoIndex(nIndex);

		MarginLayoutParams lp = (MarginLayoutParams)v.getLayoutParams();
		lp.leftMargin = nLeft;
		lp.topMargin = nTop;
		lp.rightMargin = m_Width-nRight;
		lp.bottomMargin = m_Height-nBottom;
		lp.width = nRight - nLeft;
		lp.height = nBottom - nTop;
		v.setLayoutParams(lp);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				MarginLayoutParams st = (MarginLayoutParams) child.getLayoutParams();
				child.layout(st.leftMargin, st.topMargin, st.leftMargin + st.width, st.topMargin + st.height);
			}
		}
	}
	
	/**
	 * Makes the windows show the users in videoUserIDList, where list position i names the user
	 * wanted in slot i and 0 leaves a slot empty.
	 */
	public void displayAsVideoUserIDList(List<Integer> videoUserIDList) {
		int nNum = getVideoWindowNum();
		int i, j;
		
		// 第一遍，对所有窗口中当前正在显示的视频，视频窗口未释放的，根据新的List调整
		for(i = 0; i < nNum; i++) {
			VideoViewSingleVideoLayout viewLayout = getVideoWindowByVideoIndex(i);
			// A window with no user is closed and left free for pass two to fill.
			if(viewLayout.getAttachedVideoUserID() == 0) {
				viewLayout.closeUserVideo();
				continue;												// 视频窗口的成员已经是0了，下一个视频窗口
			}
			
			int nPosInList = videoUserIDList.indexOf(viewLayout.getAttachedVideoUserID());
			// A user is dropped when absent from the list or first listed at position nNum or
			// later; indexOf finds only the first occurrence, so a duplicate counts by its
			// earliest position.
			if (nPosInList >= nNum || nPosInList == -1) {				// 如果没在列表中，则释放
				viewLayout.closeUserVideo();
			}
    	}
	
		// 第二遍，对所有newList中的非0视频，查找一个窗口的Member和它对应，不成功则加入第一个可用空位
		for(i = 0; i < videoUserIDList.size(); i++) {
			int dwUserID = videoUserIDList.get(i);
			if(dwUserID == 0) {				// 跳过所有用户ID０成员
				continue;
			}
			// 查找是否有相同的正在显示的视频
			VideoViewSingleVideoLayout viewLayout = null;
			// Prefers a window already showing this user; failing that, it keeps the first empty
			// window met in video-index order. If neither exists, the user gets no window.
			for(j = 0; j < nNum; j++) {
				VideoViewSingleVideoLayout vv = getVideoWindowByVideoIndex(j);
				if (vv.getAttachedVideoUserID() == dwUserID) {
					viewLayout = vv;
					break;
				}
				if(vv.getAttachedVideoUserID() == 0 && viewLayout == null) {
					viewLayout = vv;
				}
			}
		
			if (viewLayout != null) {				// 如果找到，则直接加入视频
				// Only an empty window opens video, so a user who is already shown is not
				// reopened.
				if (viewLayout.getAttachedVideoUserID() == 0) {
					viewLayout.showUserVideo(dwUserID);
					if (!iMeetingApp.getInstance().isWrfPlayerMode()) {
						viewLayout.setVideoUserName(UserMgr.getInstance().getUserNickNameByUserID(dwUserID));
					}else {
						viewLayout.setVideoUserName(WrfPlayerCtrlMgr.getInstance().getUserNickNameByUserID(dwUserID));
					}
				}
			}
		}
		
		// 第三遍，把newList中用户视频上旧的视频窗口(旧位置为index)与list中index位置的用户视频交换
		for(i = 0; i < nNum; i++) {
			// 找newList中的正在显示的第index个视频，和位置index上的VideoView中现在显示的视频比较，如果不一样，则交换
			int dwUserID = 0;
			// Slots past the end of the list want user 0, so a later empty window can be swapped
			// forward into them.
			if (i < videoUserIDList.size()) {
				dwUserID = videoUserIDList.get(i);
			}
			VideoViewSingleVideoLayout vvOldPos = getVideoWindowByVideoIndex(i);
			// Example: with four windows, list [7, 3] and index 0 showing 3, pass two puts 7 in
			// the first empty window, index 1. Here slot 0 wants 7, so index 1 is found and
			// swapped, and slot 1 then already shows 3.
			if(vvOldPos.getAttachedVideoUserID() != dwUserID) {
				int nIndex2 = -1;
				// Only later windows are searched, because earlier slots are already settled.
				for(j = i+1; j < nNum; j++) {
					VideoViewSingleVideoLayout vv2 = getVideoWindowByVideoIndex(j);
					if (vv2.getAttachedVideoUserID() == dwUserID) {
						nIndex2 = j;
						break;
					}
				}
				
				int nIndex1 = vvOldPos.getVideoIndex();
				// No later window shows the wanted user, so this slot is left as it is.
				if (nIndex2 == -1) {
					continue;
				}
			
				swapVideoByIndex(nIndex1, nIndex2);
			}
		}
		
		// Renumbers the one-based IDs to match the new video indexes.
		for(i = 0; i < nNum; i++) {
			VideoViewSingleVideoLayout viewLayout = getVideoWindowByVideoIndex(i );
			viewLayout.setVideoID(i + 1);
		}
		
		// Swaps changed only video indexes, so a new measure pass is needed for
		// calcChildrenMarginLayoutParams to move each window into its new slot.
		requestLayout();
	}
	
	/**
	 * Exchanges slots by swapping video indexes only; attached users and child order stay the
	 * same, and the geometry follows at the next measure.
	 */
	private void swapVideoByIndex(int nIndex1, int nIndex2) {
		View child1 = getVideoWindowByVideoIndex(nIndex1);
		View child2 = getVideoWindowByVideoIndex(nIndex2);
		
		VideoViewSingleVideoLayout vv1 = (VideoViewSingleVideoLayout)child1;
		VideoViewSingleVideoLayout vv2 = (VideoViewSingleVideoLayout)child2;
		vv1.setVideoIndex(nIndex2);
		vv2.setVideoIndex(nIndex1);
	}
}
