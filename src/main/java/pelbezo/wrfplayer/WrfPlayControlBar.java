/*
 * Builds the playback control bar inside a host layout and hands its play, pause and seek controls
 * to listeners supplied by the caller. setActionbar() must run first: it inflates the bar into the
 * container and records whether that failed. The setters and show methods all use the inflated
 * views, which stay null if the container was missing. enlargeSeekBar() lets touches on the area
 * around the seek bar drive the bar itself.
 */
package pelbezo.wrfplayer;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import pelbezo.imeeting.R;

public class WrfPlayControlBar {
	private Activity m_activity = null;
	private View m_wrfPlayProbarView = null;
	private SeekBar m_wrfPlaySeekBar = null;
	private int m_ContainerID = 0;
	private boolean m_haveError = false;

	public WrfPlayControlBar(Activity activity, int ContatinerID) {
		m_activity = activity;
		m_ContainerID = ContatinerID;
	}

	public void setActionbar() {
		m_haveError = !init();
	}

	/**
	 * Inflates without attaching, so the view is added explicitly only after the container lookup
	 * is checked. A missing container makes it return false before anything is added.
	 */
	private boolean init() {
		LayoutInflater inflater = m_activity.getLayoutInflater();
		RelativeLayout Container = (RelativeLayout)m_activity.findViewById(m_ContainerID);
		m_wrfPlayProbarView = inflater.inflate(R.layout.wrfplayer_processbar, Container, false);

		if (Container == null || m_wrfPlayProbarView == null) {

			return false;
		}
		Container.addView(m_wrfPlayProbarView);
		m_wrfPlaySeekBar = (SeekBar)m_wrfPlayProbarView.findViewById((R.id.seekbar));

		enlargeSeekBar();

		return true;
	}

	public void setOnListener(View.OnTouchListener l) {
		m_wrfPlayProbarView.setOnTouchListener(l);
	}

	public void setOnSeekBarListener(View.OnTouchListener l) {
		m_wrfPlaySeekBar.setOnTouchListener(l);
	}

	public void setOnPlayListener(View.OnClickListener l) {
		ImageButton playbtn = (ImageButton) m_wrfPlayProbarView.findViewById(R.id.wrfplaybtn);
		playbtn.setOnClickListener(l);
	}

	public void setOnPauseListener(View.OnClickListener l) {
		ImageButton pausebtn = (ImageButton) m_wrfPlayProbarView.findViewById(R.id.wrfpausebtn);
		pausebtn.setOnClickListener(l);
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
		m_wrfPlaySeekBar.setOnSeekBarChangeListener(l);
	}

	// 显示播放按钮，隐藏暂停按钮
	public void showPlayBtn() {
		ImageButton playbtn = (ImageButton) m_wrfPlayProbarView.findViewById(R.id.wrfplaybtn);
		ImageButton pausebtn = (ImageButton) m_wrfPlayProbarView.findViewById(R.id.wrfpausebtn);
		playbtn.setVisibility(View.VISIBLE);
		pausebtn.setVisibility(View.GONE);
	}

	/**
	 * Leaves only the pause button visible, the reverse of showPlayBtn().
	 */
	public void showPauseBtn() {
		ImageButton playbtn = (ImageButton) m_wrfPlayProbarView.findViewById(R.id.wrfplaybtn);
		ImageButton pausebtn = (ImageButton) m_wrfPlayProbarView.findViewById(R.id.wrfpausebtn);
		playbtn.setVisibility(View.GONE);
		pausebtn.setVisibility(View.VISIBLE);
	}

	public void setWrfCurTimeText(String strTime) {
		TextView curtimetext = (TextView) m_wrfPlayProbarView.findViewById(R.id.curplaytimetext);
		curtimetext.setText(strTime);
	}

	public void setWrfTotalTimeText(String strTime) {
		TextView totaltimetext = (TextView) m_wrfPlayProbarView.findViewById(R.id.totalplaytimetext);
		totaltimetext.setText(strTime);
	}

	public void setProgress(int nPos) {
		m_wrfPlaySeekBar.setProgress(nPos);
	}

	public View getPlayCtrlBarView() {
		return m_wrfPlayProbarView;
	}


	// 扩大进度条的触摸区域，将外层区域的触摸事件转给进度条
	private void enlargeSeekBar() {
		RelativeLayout currentview = (RelativeLayout)m_wrfPlayProbarView.findViewById(R.id.seekbarbound);
		currentview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches pass through only while playing or paused. Otherwise returning false
				// leaves the event unhandled.
				if (!WrfPlayerCtrlMgr.getInstance().isPause() && !WrfPlayerCtrlMgr.getInstance().isPlay()) {
					return false;
				}
				Rect seekRect = new Rect();
				m_wrfPlaySeekBar.getHitRect(seekRect);
				// The forwarded event keeps the original action and times but moves onto the seek
				// bar's middle row, with x made relative to the bar and clamped to its width; e.g.
				// a bar at left 40 and width 600 turns x 20 into 0 and x 700 into 600.
				final float y = seekRect.height()/2;
				float x = event.getX() - seekRect.left;
				if (x < 0) {
					x = 0;
				} else if (x > seekRect.width()) {
					x = seekRect.width();
				}
				MotionEvent me = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),event.getAction(),
						x,	y, event.getMetaState());
				return m_wrfPlaySeekBar.onTouchEvent(me);
			}
		});

	}

}
