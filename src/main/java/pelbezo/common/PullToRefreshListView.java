/*
 * Adds pull-to-refresh to the stretching list. It inflates a header layout, measures it once, and
 * hides it with a negative top padding equal to its height; dragging down from the top reveals it
 * by half the drag distance. onTouchEvent drives four states (DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH, REFRESHING), and changeHeaderViewByState updates the arrow, progress bar and
 * texts to match. Releasing past the header height calls the OnRefreshListener; the client must
 * then call onRefreshComplete, which stores the refresh time in SharedPreferences and animates the
 * header away. Touch handling is off until setOnRefreshListener, and the parent's header
 * stretching is disabled.
 */
package pelbezo.common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class PullToRefreshListView extends PullListview implements AbsListView.OnScrollListener {
	
	/**
	 * Drag distance is divided by this with integer division, so the header is fully shown after a
	 * drag of twice its height.
	 */
	private static final int RATIO = 2;
	
	/**
	 * Values of m_State; DONE means the header is hidden.
	 */
	private final static int RELEASE_TO_REFRESH = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	
	private LayoutInflater 		inflater;

	private LinearLayout 		m_HeadView;

	private TextView 			m_TipsTextview;
	private ImageView			m_ArrowImageView;
	private TextView 			m_LastUpdatedTextView;
	private ProgressBar 		m_ProgressBar;
	private ValueAnimator		m_RefreshFadeAnimator;	

	private RotateAnimation 	m_Animation;
	private RotateAnimation 	m_ReverseAnimation;
	
	/**
	 * Set once the gesture's start Y is taken while the first row is visible; drag distances count
	 * from m_StartY only after that.
	 */
	private boolean 			m_isRecored;
	/**
	 * While false, onTouchEvent hands every event to the parent unchanged.
	 */
	private boolean				m_isRefreshable;

	private int 				m_HeadContentWidth;
	private int 				m_HeadContentHeight;

	private int 				m_StartY;
	private int 				m_State;
	/**
	 * Set on entering RELEASE_TO_REFRESH so that falling back to PULL_TO_REFRESH plays the reverse
	 * arrow rotation once.
	 */
	private boolean 			m_isBack;
	private Context				m_Context;

	private	Date				m_LastUpdatedTime;

	private OnRefreshListener 	m_RefreshListener;			
	
	public PullToRefreshListView(Context context) {
		super(context);
		m_LastUpdatedTime = null;
		m_RefreshFadeAnimator = null;
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_LastUpdatedTime = null;
		m_RefreshFadeAnimator = null;
		init(context);
	}

	private void init(Context context) {
		m_Context = context;
		inflater = LayoutInflater.from(context);
		
		// Inflating with no parent leaves the header without layout params, so measureView falls
		// back to MATCH_PARENT by WRAP_CONTENT.
		m_HeadView = (LinearLayout) inflater.inflate(R.layout.pull_refresh_header, null);

		m_ArrowImageView = (ImageView) m_HeadView.findViewById(R.id.head_arrowImageView);
		m_ArrowImageView.setMinimumWidth(70);
		m_ArrowImageView.setMinimumHeight(50);
		m_ProgressBar = (ProgressBar) m_HeadView.findViewById(R.id.head_progressBar);
		m_TipsTextview = (TextView) m_HeadView.findViewById(R.id.head_tipsTextView);
		m_LastUpdatedTextView = (TextView) m_HeadView.findViewById(R.id.head_lastUpdatedTextView);
		
		// Measured once; this height drives every padding value and threshold below.
		measureView(m_HeadView);
		m_HeadContentHeight = m_HeadView.getMeasuredHeight();
		m_HeadContentWidth = m_HeadView.getMeasuredWidth();
		// A negative top padding equal to the content height hides the content while the row stays
		// in the list.
		m_HeadView.setPadding(0, -1 * m_HeadContentHeight, 0, 0);
		m_HeadView.invalidate();

		// Added through addHeaderView2, so the parent's stretch target stays its default empty
		// header, which adjustHeaderBackground then colors.
		addHeaderView2(m_HeadView);
		adjustHeaderBackground();

		// Stops the parent from resizing m_HeaderView during drags.
		m_bHeaderScroll = false;
		
		getLastUpdateParam();
		
		// Flips the arrow to -180° when the release threshold is crossed; fillAfter keeps it
		// flipped until the reverse animation runs.
		m_Animation = new RotateAnimation(0, -180,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		m_Animation.setInterpolator(new LinearInterpolator());
		m_Animation.setDuration(250);
		m_Animation.setFillAfter(true);

		m_ReverseAnimation = new RotateAnimation(-180, 0,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		m_ReverseAnimation.setInterpolator(new LinearInterpolator());
		m_ReverseAnimation.setDuration(200);
		m_ReverseAnimation.setFillAfter(true);

		m_State = DONE;
		m_isRefreshable = false;
	}
	
	public void setToBlackColorMode(){
		int nColor;
		// Switches the list and header to a dark panel background with grey texts and hides the
		// header's dividing line.
		nColor = iMeetingApp.getInstance().getColor(R.color.vp_bg_panel_t);
		this.setBackgroundColor( nColor );
		m_HeadView.setBackgroundColor( nColor );
		nColor = Color.argb(255, 103, 103, 103);
		m_TipsTextview.setTextColor( nColor );
		m_LastUpdatedTextView.setTextColor( nColor );
		setSegLineVisibility(false);
	}
	
	private void setSegLineVisibility(boolean bShow){
		View segmentingline = m_HeadView.findViewById(R.id.segmentingline);
		if( bShow ){
			if( segmentingline.getVisibility() != View.VISIBLE ){
				segmentingline.setVisibility(View.VISIBLE);
			}
		}else{
			if( segmentingline.getVisibility() != View.GONE ){
				segmentingline.setVisibility(View.GONE);
			}
		}		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!m_isRefreshable)
			return super.onTouchEvent(event);
		
		int nActionCode = event.getAction();
		switch (nActionCode) {
			// A release in PULL_TO_REFRESH, short of the threshold, collapses to DONE; a release
			// in RELEASE_TO_REFRESH becomes REFRESHING and fires the listener. The DONE assignment
			// comes first, so one release never cascades into a refresh.
			case MotionEvent.ACTION_UP:
				if( m_State != REFRESHING ){
					if( m_State == DONE ){
					}
					if( m_State == PULL_TO_REFRESH) {
						m_State = DONE;
						changeHeaderViewByState();
					}
					if( m_State == RELEASE_TO_REFRESH ) {
						m_State = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
				}
				m_isRecored = false;
				m_isBack = false;
				invalidate( );
				break;

			case MotionEvent.ACTION_DOWN:
				// The start point is taken only when the first row is visible; otherwise the move
				// case takes it later, once the top is reached.
				if (isReachTopEdge() && !m_isRecored) {
					m_isRecored = true;
					m_StartY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// A new drag stops the header's hide animation partway.
				if( m_RefreshFadeAnimator != null && m_RefreshFadeAnimator.isRunning() ){
					m_RefreshFadeAnimator.cancel();
					m_RefreshFadeAnimator = null;
				}
				
				// Uses the view-relative Y, whereas the parent measures with raw Y.
				int tempY = (int) event.getY();

				if( !m_isRecored && isReachTopEdge() ){
					m_isRecored = true;
					m_StartY = tempY;
				}

				if( m_State != REFRESHING && m_isRecored ){
					if( m_State == RELEASE_TO_REFRESH ){
						setSelection(0);
						// Dropping back under the threshold while still below the start returns to
						// PULL_TO_REFRESH; reaching or passing the start gives DONE. With a height
						// of 100, a drag of 199 gives 99, which is under the threshold.
						if ( (tempY - m_StartY) / RATIO < m_HeadContentHeight
									&& (tempY - m_StartY) > 0) {
							m_State = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}else if ( tempY - m_StartY <= 0 ) {
							m_State = DONE;
							changeHeaderViewByState();
						}
					}
					
					if( m_State == PULL_TO_REFRESH ){
						setSelection(0);
						// A drag of 200 against a height of 100 gives 100 and crosses into
						// RELEASE_TO_REFRESH.
						if ( (tempY - m_StartY) / RATIO >= m_HeadContentHeight ) {
							m_State = RELEASE_TO_REFRESH;
							m_isBack = true;
							changeHeaderViewByState();
						}else if ( tempY - m_StartY <= 0 ) {
							m_State = DONE;
							changeHeaderViewByState();
						}
					}
						
					// Any downward offset from the start restarts the pull.
					if ( m_State == DONE && (tempY - m_StartY) > 0 ) {
						m_State = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					if(m_State == PULL_TO_REFRESH){
						// Padding is the drag over RATIO minus the height: with a height of 100
						// and a drag of 80, the padding is -60 and 40px show.
						m_HeadView.setPadding(
								0,
								-1 * m_HeadContentHeight + (tempY - m_StartY) / RATIO,
								0, 0);
					}
					if (m_State == RELEASE_TO_REFRESH){
						// Same formula past the threshold; padding above 0 adds space over the
						// content.
						m_HeadView.setPadding(0, (tempY - m_StartY) / RATIO
								- m_HeadContentHeight, 0, 0);
					}
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (m_State) {
			case RELEASE_TO_REFRESH:
				m_ArrowImageView.setVisibility(View.VISIBLE);
				m_ProgressBar.setVisibility(View.GONE);
				m_TipsTextview.setVisibility(View.VISIBLE);
				m_LastUpdatedTextView.setVisibility(View.VISIBLE);
	
				m_ArrowImageView.clearAnimation();
				m_ArrowImageView.startAnimation(m_Animation);
				m_TipsTextview.setText("松开立即刷新");
				break;
				
			case PULL_TO_REFRESH:
				m_ProgressBar.setVisibility(View.GONE);
				m_TipsTextview.setVisibility(View.VISIBLE);
				m_LastUpdatedTextView.setVisibility(View.VISIBLE);
				m_ArrowImageView.clearAnimation();
				m_ArrowImageView.setVisibility(View.VISIBLE);
				// Is back from RELEASE_TO_REFRESH
				if (m_isBack) {
					m_isBack = false;
					m_ArrowImageView.clearAnimation();
					m_ArrowImageView.startAnimation(m_ReverseAnimation);
					m_TipsTextview.setText("下拉可以刷新");
				} 
				else {
					m_TipsTextview.setText("下拉可以刷新");
				}
				break;
				
			case REFRESHING:	
				// Zero padding shows the header at exactly its measured height while refreshing.
				m_HeadView.setPadding(0, 0, 0, 0);
				m_ProgressBar.setVisibility(View.VISIBLE);
				m_ArrowImageView.clearAnimation();
				m_ArrowImageView.setVisibility(View.GONE);
				m_TipsTextview.setText("正在刷新数据中...");
				m_LastUpdatedTextView.setVisibility(View.VISIBLE);
				break;
				
			case DONE:
				// A zero height would divide by zero in the duration formula, so the header snaps
				// straight to its final state.
				if( m_HeadContentHeight == 0 ){
					doDone();
				}else{
					int		curPaddingTop = m_HeadView.getPaddingTop();
					// Runs from -padding to the height, and the update listener negates it, so the
					// padding moves from its current value to -height, for example from 0 to -100.
					m_RefreshFadeAnimator = ValueAnimator.ofInt( -curPaddingTop, m_HeadContentHeight);
					m_RefreshFadeAnimator.setInterpolator(new LinearInterpolator());
					m_RefreshFadeAnimator.setRepeatCount(0);
					// Duration scales with the distance left: with a height of 100, padding 0
					// gives 250 ms, -50 gives 125 ms and an over-pull of +100 gives 500 ms.
					double fDuration = 250.0 * ( (double)(m_HeadContentHeight + curPaddingTop) / (double) m_HeadContentHeight );
					m_RefreshFadeAnimator.setDuration( (int)fDuration );
					m_RefreshFadeAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
					        m_HeadView.setPadding(0, (int)animation.getAnimatedValue() * -1, 0, 0);
					    }
					});
					m_RefreshFadeAnimator.start();
					m_RefreshFadeAnimator.addListener( new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {
						}

						@Override
						public void onAnimationEnd(Animator animator) {
							doDone();
						}

						@Override
						public void onAnimationCancel(Animator animator) {
						}

						@Override
						public void onAnimationRepeat(Animator animator) {
						}
					});
				}
				break;
		}
	}
	
	private void doDone(){
		// Final hidden state: the content is pushed fully up and the arrow image and tips are
		// reset.
		m_HeadView.setPadding(0, -1 * m_HeadContentHeight, 0, 0);
		m_ProgressBar.setVisibility(View.GONE);
		m_ArrowImageView.clearAnimation();
		m_ArrowImageView.setImageResource(R.drawable.img_refresh_arrow);
		m_TipsTextview.setText("下拉可以刷新");
		m_LastUpdatedTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Installing a listener is also what turns on the pull handling in onTouchEvent.
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		m_RefreshListener = refreshListener;
		m_isRefreshable = true;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * The client calls this when its refresh ends. It records now as the last update, saves it and
	 * animates the header away from whatever padding it has.
	 */
	public void onRefreshComplete() {
		m_State = DONE;
		Date curTime = new Date();
		m_LastUpdatedTime = curTime;
		m_LastUpdatedTextView.setText("最后刷新：" + getTimeFormatText());
		setLastUpdateParam();
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (m_RefreshListener != null) {
			m_RefreshListener.onRefresh();
		}
	}

	// 此处是"估计"headView的width以及height
	private void measureView(View child) {
		// No parent size is known yet, so the width is measured unbounded, and so is the height
		// unless the params give a fixed positive height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	

	/**
	 * Refreshes the last-updated label before handing over an adapter; only BaseAdapter arguments
	 * reach this overload.
	 */
	public void setAdapter(BaseAdapter adapter) {
		m_LastUpdatedTextView.setText("最后刷新：" + getTimeFormatText());
		super.setAdapter(adapter);
	}
	
	/**
	 * The label shows today plus the time on the same day, month-day and time within the same
	 * year, and the full date otherwise; a null time gives the no-record text. The Date getters
	 * use the default time zone.
	 */
	private String getTimeFormatText(){
		String strTextReturn = null;
		SimpleDateFormat	formatter;
		if( m_LastUpdatedTime == null ){
			strTextReturn = " 无记录";
		}else{
			Date curTime = new Date();
			if( curTime.getYear() == m_LastUpdatedTime.getYear() ){
				if( curTime.getMonth() == m_LastUpdatedTime.getMonth() && curTime.getDate() == m_LastUpdatedTime.getDate() ){
					formatter = new SimpleDateFormat("今天 HH:mm");
				}else{
					formatter = new SimpleDateFormat("MM-dd HH:mm");
				}
			}else{
				formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			}
			strTextReturn = formatter.format(m_LastUpdatedTime);
		}
		return strTextReturn;
	}
	
	private void getLastUpdateParam(){
		SharedPreferences UpdateClassInfo = m_Context.getSharedPreferences("UpdateClassInfo", m_Context.MODE_PRIVATE);
		// 0, which is also the default for a missing key, means no saved time and leaves
		// m_LastUpdatedTime null.
		long lTimeUpdateClassTime = UpdateClassInfo.getLong("UpdateClassMillisec", 0);
		if( lTimeUpdateClassTime != 0 )
			m_LastUpdatedTime = new Date(lTimeUpdateClassTime);
	}
	
	private void setLastUpdateParam(){
		SharedPreferences UpdateClassInfo = m_Context.getSharedPreferences("UpdateClassInfo", m_Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = UpdateClassInfo.edit();
		long lTimeUpdateClassTime = 0;
		if( m_LastUpdatedTime != null ){
			lTimeUpdateClassTime = m_LastUpdatedTime.getTime();
		}
		editor.putLong("UpdateClassMillisec", lTimeUpdateClassTime );
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}	
	
	private void adjustHeaderBackground(){
		// Colors m_HeaderView, the parent's stretch header, not the inflated refresh header.
		if( m_HeaderView != null ){
			int nColor = Color.rgb(248, 248, 248);
			m_HeaderView.setBackgroundColor(nColor);		
		}
	}
}
