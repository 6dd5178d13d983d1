/*
 * A ListView that stretches a header view when the user drags down at the top and a footer view
 * when the user drags up at the bottom, then springs them back when the touch ends. onTouchEvent
 * turns raw-Y move deltas, divided by OFFSET_RADIO, into layout-param heights through
 * updateHeaderHeight and updateFooterHeight. On release, resetHeaderHeight or resetFooterHeight
 * starts the shared Scroller, and computeScroll writes its current Y into whichever view
 * m_ScrollBack names, frame by frame. The list registers itself as its own scroll listener so it
 * can track the total item count for the bottom-edge test, and it forwards every callback to the
 * client's listener.
 */
package pelbezo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

public class PullListview extends ListView implements AbsListView.OnScrollListener {
	
	/**
	 * Drag distance is divided by this, so an 18px finger move changes the header or footer height
	 * by 10px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 350;
	
	/**
	 * One Scroller serves both spring-backs; m_ScrollBack tells computeScroll which view the
	 * current run drives, so starting one spring-back redirects the other.
	 */
	protected Scroller m_Scroller; 
	/**
	 * -1 means no previous touch Y: onTouchEvent seeds it from the first event it sees and sets it
	 * back to -1 when a gesture ends.
	 */
	private float m_LastY = -1f;
	private int m_ScrollBack;
	private OnScrollListener m_ScrollListener;
	/**
	 * Last total reported by onScroll; isReachBottomEdge and updateFooterHeight read it, so it
	 * stays 0 until the first scroll callback.
	 */
	private int	m_TotalItemCount;
	/**
	 * Fraction lost when the header height is cut to int, carried into the next move so slow drags
	 * still add up: two moves of 0.6 give +0 (remainder 0.6), then +1 (1.2, remainder 0.2).
	 */
	private float m_fHeaderRemainder = 0f;

	protected View	m_HeaderView = null;
	private View m_FooterView = null;
	
	/**
	 * When false, setHeaderHeight does nothing, so drags and spring-backs leave the header's
	 * height alone; getHeaderHeight still reads it.
	 */
	protected boolean m_bHeaderScroll = true;
	private boolean m_bListCanScroll = true;
	
	public PullListview(Context context) {
		super(context);
		initWithContext(context);
		addDefaultHeader();
		addDefaultFooter();
	} 
	
	public PullListview(Context context, AttributeSet attrs) { 
		super(context, attrs);
		initWithContext(context);
		addDefaultHeader();
		addDefaultFooter();
	}
	
	public PullListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
		addDefaultHeader();
		addDefaultFooter();
	}
	
	// returns the adapter without the header/footer wrapper
	public ListAdapter getAdapter2() {
		ListAdapter Adapter = null;
		if(super.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter listHeaderViewAdapter = (HeaderViewListAdapter)super.getAdapter();
			Adapter = listHeaderViewAdapter.getWrappedAdapter();
		}
		else {
			Adapter = super.getAdapter();
		}
		return Adapter;
	}
	
	/**
	 * Plays the click sound and sends the accessibility event whenever a listener is set, but
	 * calls the listener only for ids other than -1; it returns true whenever a listener is set.
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = false;
		if (getOnItemClickListener() != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
            if (view != null) {
            	view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            }
            if (id != -1L) {
            	getOnItemClickListener().onItemClick(PullListview.this, view, position, id);
            }
            handled = true;
		}
		return handled;
	}

	/**
	 * Registers with super directly because this class's setOnScrollListener only stores the
	 * client's listener and would never reach ListView.
	 */
	private void initWithContext(Context context) {
	 	m_Scroller = new Scroller(context, new DecelerateInterpolator());
	 	super.setOnScrollListener(this);
	}

	@Override 
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the last Y when a gesture's ACTION_DOWN was not seen here, so the first move delta
		// is not measured from -1.
		if (m_LastY == -1)
			m_LastY = ev.getRawY();

		switch (ev.getAction()) { 
		case MotionEvent.ACTION_DOWN:
			m_LastY = ev.getRawY();
			// Stops a running spring-back so the new touch takes over the header or footer at its
			// current height.
			m_Scroller.forceFinished(true);
			m_fHeaderRemainder = 0f;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - m_LastY;
			m_LastY = ev.getRawY();
			// Dragging down grows the header at the top and, at the bottom, shrinks a footer that
			// is open, because the delta is negated.
			if (deltaY > 0) {
				// the first item is showing, header has no view or header totally visible
				if (isReachTopEdge()) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				}
				if (isReachBottomEdge() && 0 < getFooterHeight()) {
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
			}
			else if (deltaY < 0) {
				// Dragging up grows the footer at the bottom and shrinks an open header at the
				// top.
				if (isReachBottomEdge()) {
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				if (isReachTopEdge() && 0 < getHeaderHeight()) {
					// update header height
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				}
			}
			break;
		// Any other action, such as up or cancel, ends the drag. The footer is tried only when the
		// header does not report a spring-back, and each branch zeroes the other view at once.
		default:
			m_LastY = -1;
			if (resetHeaderHeight()) {
				// set footer height to 0
				setFooterHeight(0);
			}
			else if (resetFooterHeight()) {
				// set header height to 0;
				setHeaderHeight(0);
			}
			break;
		}
		// super always runs, so normal scrolling and item clicks keep working alongside the
		// stretching.
		return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consuming move events before ListView sees them freezes scrolling, while down and up
		// events still pass through for clicks.
		if (ev.getAction() == MotionEvent.ACTION_MOVE && !m_bListCanScroll) {
			return true;
		}
		else {
			return super.dispatchTouchEvent(ev);
		}
	}
	
	public void setListCanScrooll(boolean bCanScroll) {
		m_bListCanScroll = bCanScroll;
		setVerticalScrollBarEnabled(m_bListCanScroll);
	}
	
	private boolean resetFooterHeight() {
		boolean bReturn = false;
		int bottomHeight = getFooterHeight();
		if (0 < bottomHeight) {
			// animate to original state, scroll footer height to 0
			m_ScrollBack = SCROLLBACK_FOOTER;
			// Animates Y from the current height to 0 over SCROLL_DURATION ms; for example, 120
			// falls to 0 in 350 ms, applied by computeScroll.
			m_Scroller.startScroll(0, bottomHeight, 0, -bottomHeight, SCROLL_DURATION);
			invalidate();
			bReturn = true;
		}
		return bReturn;
	}
	
	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the run lasts, and postInvalidate asks for the next
		// frame until it ends.
		if (m_Scroller.computeScrollOffset()) {
			if (m_ScrollBack == SCROLLBACK_HEADER) {
				setHeaderHeight(m_Scroller.getCurrY());
			}
			else if (m_ScrollBack == SCROLLBACK_FOOTER) {
				setFooterHeight(m_Scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
	
	private void setHeaderHeight(int height) {
		if (null != m_HeaderView && m_bHeaderScroll) {
			// Heights are changed through layout params, so a view that has no params yet is left
			// as it is; setLayoutParams triggers a relayout.
			LayoutParams layoutParams = (LayoutParams) m_HeaderView.getLayoutParams();
			if (null != layoutParams) {
				layoutParams.height = height;
				m_HeaderView.setLayoutParams(layoutParams);
			}
		}
	}

	private void setFooterHeight(int height) {
		if (null != m_FooterView) {
			LayoutParams layoutParams = (LayoutParams)m_FooterView.getLayoutParams();
			if (null != layoutParams) {
				layoutParams.height = height;
				m_FooterView.setLayoutParams(layoutParams);
			}
		}
	}
	
	/**
	 * Returns the raw layoutParams.height, so a view whose height was never set in pixels reports
	 * its layout constant; it returns 0 when there is no view or no params.
	 */
	public int getHeaderHeight() {
		int nHeaderHeight = 0;
		if (null != m_HeaderView) {
			LayoutParams layoutParams = (LayoutParams) m_HeaderView.getLayoutParams();
			if (null != layoutParams) {
				nHeaderHeight = layoutParams.height;
			}
		}
		return nHeaderHeight;
	}
	
	public int getFooterHeight() {
		int nFooterHeight = 0;
		if (null != m_FooterView) {
			LayoutParams layoutParams = (LayoutParams) m_FooterView.getLayoutParams();
			if (null != layoutParams) {
				nFooterHeight = layoutParams.height;
			}
		}
		return nFooterHeight;
	}
	
	private boolean resetHeaderHeight() {
		boolean bReturn = false;
		int height = getHeaderHeight();
		// Any non-zero height springs back. The result is true only if the list is still at its
		// top edge, and only then does onTouchEvent zero the footer instead of trying the footer's
		// spring-back.
		if (0 != height) {
			// animate to original state
			m_ScrollBack = SCROLLBACK_HEADER;
			m_Scroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
			invalidate();
			bReturn = isReachTopEdge();
		}
		return bReturn;
	}
	
	@Override
	public void addHeaderView(View v) {
		// Makes the view the stretch target; each call replaces the earlier reference.
		m_HeaderView = v;
		super.addHeaderView(m_HeaderView);
	}
	
	/**
	 * Adds a header without making it the stretch target, so m_HeaderView keeps its earlier view.
	 */
	public void addHeaderView2(View v) {
		super.addHeaderView(v);
	}
	
	@Override
	public void addFooterView(View v) {
		m_FooterView = v;
		super.addFooterView(m_FooterView);
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		m_ScrollListener = l;		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (null != m_ScrollListener) {
			m_ScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, 
	    			    		int firstVisibleItem, 
	    			    		int visibleItemCount, 
	    			    		int totalItemCount) {
		if( m_TotalItemCount != totalItemCount ){
		}
		m_TotalItemCount = totalItemCount;
		if (null != m_ScrollListener) {
			m_ScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}	
	}

	private void updateHeaderHeight(float delta) {
		// setSelection(0) keeps the list pinned to its first row while the header grows.
		float fTarget = getHeaderHeight() + m_fHeaderRemainder + delta;
		int nHeight = (int) fTarget;
		m_fHeaderRemainder = fTarget - nHeight;
		setHeaderHeight(nHeight);
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		int		nFooterToEnd = 0;
		if( m_FooterView != null ){
			// Space from the footer's top to the bottom edge inside the padding. When growing, the
			// footer fills at least this much; when shrinking, it is capped by it and floored at
			// 0. Example: top 900, height 1000 gives 100, and growing from 20 by 5 yields 100.
			nFooterToEnd = getHeight2() - m_FooterView.getTop();
		}
		if(delta > 0f){
			setFooterHeight( Math.max((int)(getFooterHeight() + delta), nFooterToEnd) );
		}else{
			setFooterHeight( Math.max(Math.min( (int)(getFooterHeight() + delta), nFooterToEnd ), 0) );
		}
		if( m_TotalItemCount != 0 ){
			// Jumps to the last item so the growing footer stays in view.
			setSelection( m_TotalItemCount - 1 );
		}
	}
	
	private void addDefaultHeader(){
		// Field initializers run before this constructor body, so the field is null here on
		// construction and an empty View becomes the stretch target.
		if( m_HeaderView == null ){
			View view = new View(getContext());
			addHeaderView(view);
		}
	}

	private void addDefaultFooter(){
		if( m_FooterView == null ){
			View view = new View(getContext());
			addFooterView(view);
		}
	}
	
	protected boolean isReachTopEdge(){
		return getFirstVisiblePosition() == 0;
	}
	
	protected boolean isReachBottomEdge(){
		// With no items reported, this compares against -1.
		return getLastVisiblePosition() == m_TotalItemCount - 1;
	}
	
	private int getHeight2(){
		// Height of the list minus its bottom padding, the bottom edge used in the footer math.
		return getHeight() - getPaddingBottom();
	}
}
