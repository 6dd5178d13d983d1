/*
 * Builds the playback control bar for MP4 playback: the bar's layout is inflated into a
 * RelativeLayout container given by ID, its speed and section buttons are hidden, and the
 * total-time text is pinned to the right. setActionbar must run first, because every other method
 * uses the inflated view or its seek bar and has no null check except setPaddingLeftRight. After
 * that, the owner wires the play, pause and seek callbacks and pushes time text and progress into
 * the bar. A touch area around the seek bar forwards drags to the bar, but only while
 * setCanSeek(true) is in effect. MyOnSeekBarChangeListener limits how often a seek-time tip is
 * shown while the user drags.
 */
package pelbezo.imeeting;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import pelbezo.common.VPUtils;

public class VPMP4PlayerControlBar
{
	private Activity	m_activity		= null;
	private View		m_playProbarView= null;
	private	SeekBar		m_playSeekBar	= null;
	private	int			m_ContainerID	= 0;
	/**
	 * m_haveError records whether init failed; no method shown reads it.
	 */
	private boolean		m_haveError		= false;
	/**
	 * m_bCanSeek is read on every touch in the enlarged seek area; it is false until setCanSeek
	 * enables it.
	 */
	private boolean		m_bCanSeek		= false;
	public VPMP4PlayerControlBar(Activity activity, int ContatinerID)
	{
		m_activity = activity;
		m_ContainerID = ContatinerID;
	}
	
	public void setActionbar()
	{
		m_haveError = !init();
	}

	/**
	 * The listener is static, so it holds no reference to the bar. Its ShowSectionTime callback
	 * receives the dragged position: bTouchEnd is false during a drag and true when the finger
	 * lifts.
	 */
	public static class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
	{
		int m_nSeekPos = 0;
		int m_nLastPromptedSeekPos = 0;
		int m_dwLastShowSeekTipTime = 0;
		private ShowSectionTime m_showSectionTime = null;
		public MyOnSeekBarChangeListener(ShowSectionTime showSectionTime)
		{
			setDatas(showSectionTime);
		}
		private void setDatas(ShowSectionTime showSectionTime)
		{
			m_showSectionTime = showSectionTime;
		}
		public interface ShowSectionTime
		{
			void doShowSectionTime(boolean bShow, int seektime, boolean bTouchEnd);
		}
		private void showSectionTime1()
		{
			if(m_showSectionTime != null)
			{
				m_dwLastShowSeekTipTime = VPUtils.getTickCount();
				m_nLastPromptedSeekPos = m_nSeekPos;
				m_showSectionTime.doShowSectionTime(true, m_nSeekPos, false);
			}	
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			// Only user drags are handled; progress set through setProgress reaches here with
			// fromUser false and is ignored.
			if(fromUser)
			{
				m_nSeekPos = progress;
				// A tip is shown at once if more than 50 ticks have passed since the last one.
				// Otherwise a check is posted for 100 ms later, which shows the tip only if the
				// position has moved since the last tip. This way the final position of a fast
				// drag is still shown.
				if(VPUtils.getTickCount() - m_dwLastShowSeekTipTime > 50)
				{
					showSectionTime1();
				}
				else
				{
					// new Handler() binds to the calling thread's looper, which is the UI thread
					// for seek bar callbacks.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if(m_nSeekPos != m_nLastPromptedSeekPos)		// user still dragging the seek bar
							{
								showSectionTime1();
							}
						}
					}, 100);
				}
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// When the finger lifts, the tip is always sent with bTouchEnd true and the last
			// dragged position, even if a tip was shown for that position just before.
			if(m_showSectionTime != null)
			{
				m_showSectionTime.doShowSectionTime(true, m_nSeekPos, true);
			}
		}
	}

	/**
	 * Returns false, leaving the bar unattached, when the container ID matches no view. The
	 * inflate runs before the null check and is given the container only as a layout-params
	 * parent, not attached, so the view is added once by addView.
	 */
	private boolean init()
	{
		LayoutInflater inflater = m_activity.getLayoutInflater();
		RelativeLayout Container = (RelativeLayout)m_activity.findViewById(m_ContainerID);
		m_playProbarView = inflater.inflate(R.layout.wrfplayer_processbar, Container, false);

		if((Container == null) || (m_playProbarView == null))
		{
			return false;
		}

		Container.addView(m_playProbarView);

		m_playSeekBar = (SeekBar) m_playProbarView.findViewById(R.id.seekbar);
		
		enlargeSeekBar();

		Button speedbtn = (Button) m_playProbarView.findViewById(R.id.wrfspeedbtn);
		Button sectionbtn = (Button) m_playProbarView.findViewById(R.id.sectionbtn);
		sectionbtn.setVisibility(View.GONE);
		speedbtn.setVisibility(View.GONE);
		
		TextView totalTimeText = (TextView)m_playProbarView.findViewById(R.id.totalplaytimetext);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) totalTimeText.getLayoutParams();
		// Clears the RIGHT_OF rule set in the layout and aligns the text to the parent's right
		// edge, 20 dip in.
		lp.addRule(RelativeLayout.RIGHT_OF, 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = (int)VPUtils.dip2px(20);
		totalTimeText.setLayoutParams(lp);
		
		return true;
	}

	public void setPaddingLeftRight(int nPadding)
	{
		if(m_playProbarView != null)
		{
			int nPaddingLeft		= m_playProbarView.getPaddingLeft();
			int nPaddingRight		= m_playProbarView.getPaddingRight();
			int nPaddingTop			= m_playProbarView.getPaddingTop();
			int nPaddingBottom		= m_playProbarView.getPaddingBottom();
			// Only the horizontal padding changes; the existing top and bottom padding are kept.
			m_playProbarView.setPadding(nPadding, nPaddingTop, nPadding, nPaddingBottom);
		}
	}
	public void setOnListener(View.OnTouchListener l)
	{
		m_playProbarView.setOnTouchListener(l);
	}

	public void setOnSeekBarListener(View.OnTouchListener l)
	{
		m_playSeekBar.setOnTouchListener(l);
	}

	public void setOnPlayListener(View.OnClickListener l)
	{
		ImageButton playbtn = (ImageButton) m_playProbarView.findViewById(R.id.wrfplaybtn);
		playbtn.setOnClickListener(l);
	}

	public void setOnPauseListener(View.OnClickListener l)
	{
		ImageButton pausebtn = (ImageButton) m_playProbarView.findViewById(R.id.wrfpausebtn);
		pausebtn.setOnClickListener(l);
	}

	public void setOnSpeedListener(View.OnClickListener l)
	{
		Button speedbtn = (Button) m_playProbarView.findViewById(R.id.wrfspeedbtn);
		speedbtn.setOnClickListener(l);
	}
	
	public void setOnSectionListener(View.OnClickListener l)
	{
		Button sectionbtn = (Button) m_playProbarView.findViewById(R.id.sectionbtn);
		sectionbtn.setOnClickListener(l);
	}

	public void setOnSeekBarChangeListener (SeekBar.OnSeekBarChangeListener l)
	{
		m_playSeekBar.setOnSeekBarChangeListener(l);
	}

	public void showPlayBtn()
	{
		ImageButton playbtn = (ImageButton) m_playProbarView.findViewById(R.id.wrfplaybtn);
		ImageButton pausebtn = (ImageButton) m_playProbarView.findViewById(R.id.wrfpausebtn);
		playbtn.setVisibility(View.VISIBLE);
		pausebtn.setVisibility(View.GONE);
	}

	public void showPauseBtn()
	{
		ImageButton playbtn = (ImageButton) m_playProbarView.findViewById(R.id.wrfplaybtn);
		ImageButton pausebtn = (ImageButton) m_playProbarView.findViewById(R.id.wrfpausebtn);
		playbtn.setVisibility(View.GONE);
		pausebtn.setVisibility(View.VISIBLE);
	}

	public void setSpeedButtonText (String strButtonText)
	{
		Button speedbtn = (Button) m_playProbarView.findViewById(R.id.wrfspeedbtn);
		speedbtn.setText(strButtonText);
		speedbtn.postInvalidate();
	}


	public void setCurTimeText (String strTime)
	{
		TextView curtimetext = (TextView) m_playProbarView.findViewById(R.id.curplaytimetext);
		curtimetext.setText(strTime);
		curtimetext.postInvalidate();
	}

	public void setTotalTimeText (String strTime)
	{
		TextView totaltimetext = (TextView) m_playProbarView.findViewById(R.id.totalplaytimetext);
		totaltimetext.setText(strTime);
		totaltimetext.postInvalidate();
	}

	public void setProgress (int nPos)
	{
		m_playSeekBar.setProgress(nPos);
	}

	public void setCanSeek (boolean bCanSeek)
	{
		m_bCanSeek = bCanSeek;
	}

	public View getPlayCtrlBarView()
	{
		return m_playProbarView;
	}

	/**
	 * Makes the larger seekbarbound area act as the seek bar's touch target. Each touch is rebuilt
	 * in the seek bar's coordinates: X is taken relative to the bar's left edge and clamped to its
	 * width, and Y is fixed at the bar's vertical middle, so a touch anywhere in the area hits the
	 * bar.
	 */
	private void enlargeSeekBar()
	{
		RelativeLayout currentview = (RelativeLayout)m_playProbarView.findViewById(R.id.seekbarbound);

		currentview.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				boolean bRet = false;
				if(m_bCanSeek)
				{
					Rect seekRect = new Rect();
					m_playSeekBar.getHitRect(seekRect);
					float seekCenterY = seekRect.height() / 2;
					float newX = event.getX() - seekRect.left;
					// Example: with a hit rect from left 40 and a width of 600, a touch at x=20
					// gives -20, which is clamped to 0; x=700 gives 660, which is clamped to 600.
					if(newX < 0)
					{
						newX = 0;
					}
					else if(newX > seekRect.width())
					{
						newX = seekRect.width();
					}
					MotionEvent me = MotionEvent.obtain(event.getDownTime(),
							event.getEventTime(),
							event.getAction(),
							newX,
							seekCenterY,
							event.getMetaState());
					// The touch is consumed only when seeking is enabled and the seek bar accepts
					// it. While seeking is disabled, false is returned and the gesture is not
					// handled here.
					bRet = m_playSeekBar.onTouchEvent(me);
				}
				return bRet;
			}
		});
	}
}
