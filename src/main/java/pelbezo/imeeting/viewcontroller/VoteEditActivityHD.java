/*
 * Landscape variant of the vote answer editor, with the same intent loading and controller as the
 * phone activity. On each resume it pins sensor-landscape orientation and attaches itself as the
 * layout listener of a blank view. It then raises the keyboard 500 ms later, on top of the one
 * request already posted from onCreate. Layout changes resize the edit area: it shrinks to 170 dp
 * when the view's bottom edge moves up and returns to 275 dp when the edge moves back down.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import pelbezo.common.BaseActivity;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class VoteEditActivityHD extends BaseActivity implements View.OnLayoutChangeListener {
	private VoteEditController m_VoteEditController ;
	private RelativeLayout m_VoteEditView = null;
	/**
	 * Set only at the end of onCreate, which always runs before onResume attaches the layout
	 * listener to it.
	 */
	private View m_activityView = null;
	private RelativeLayout m_votePanel = null;
	private RelativeLayout m_editlayout = null;

	public String getAnswerText() {
		String strAnswerText = "";

		if ( m_VoteEditController != null ) {
			strAnswerText = m_VoteEditController.getAnswerText();
		}

		return strAnswerText;
	}

	public void setAnswerText(String strAnswerText) {
		if ( m_VoteEditController != null ) {
			m_VoteEditController.setAnswerText(strAnswerText);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		VPLog.logI(" Resume");

		// Requests the orientation only when it differs from the current request.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		if(m_activityView != null) {
			m_activityView.addOnLayoutChangeListener(this);
		}

		Handler delayHandler = new Handler();
		delayHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				m_VoteEditController.showSoftInput();
			}
		}, 500L);
	}

	protected void onPause() {
		super.onPause();
		VPLog.logI(" Pause");
	}


	/** Resize the edit area when the layout shrinks or grows (soft keyboard shown or hidden) **/
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
							   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Zero bottoms mean there is no measured layout yet, so they are ignored. For example,
		// oldBottom 800 and bottom 500 give a difference of 300, which is positive, so the edit
		// area shrinks to 170 dp. The reverse, 500 to 800, fails this test, passes the inner one,
		// and restores 275 dp. An unchanged bottom does neither.
		if(oldBottom == 0 || bottom == 0 || (oldBottom - bottom) <= 0)
		{
			if(oldBottom != 0  && bottom != 0  && bottom-oldBottom>0){

				// The height change is posted so it runs after this layout callback returns rather
				// than inside it.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)m_editlayout.getLayoutParams();
						// dip2px converts dp to pixels, and the cast to int drops any fraction.
						para.height = (int)VPUtils.dip2px((float)275);
						m_editlayout.setLayoutParams(para);
					}
				});
			}
			// Returns here for every case that is not a shrink, whether or not the restore was
			// posted.
			return ;
		}

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)m_editlayout.getLayoutParams();
				para.height = (int)VPUtils.dip2px((float)170);
				m_editlayout.setLayoutParams(para);
			}
		});
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Enter Activity
		super.onCreate(savedInstanceState);
		VPLog.logI(" Start");

		// Registered before initOnCreate, as the controller reads this reference.
		iMeetingApp.getInstance().m_pVoteEditActivity = this;
		setContentView(R.layout.classvote_textedit_hd);

		// The controller finds its widgets inside this panel only.
		m_VoteEditView = (RelativeLayout)findViewById(R.id.vote_text_info);

        // Init Detail View
        m_VoteEditController = new VoteEditController(this);
        m_VoteEditController.initOnCreate(m_VoteEditView);

		m_VoteEditView.setVisibility(View.VISIBLE);

        Intent intent = getIntent();

        String strAnswerText = intent.getStringExtra("AnswerText");
        int position = intent.getIntExtra("position", 0);

        setAnswerText(strAnswerText);
        m_VoteEditController.setVoteIndex(position);

        // Posted so the first keyboard request runs after onCreate finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                m_VoteEditController.showSoftInput();
            }
        });

        // Looked up after controller setup; these must be set before onLayoutChange can fire,
        // which only happens once onResume has added the listener.
        m_editlayout = (RelativeLayout)findViewById(R.id.editlayout);
        m_votePanel = (RelativeLayout)findViewById(R.id.vote_text_info_panel);
        m_activityView = findViewById(R.id.blankview);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				m_VoteEditController.doExit();
				break;
		}

		return super.onKeyDown(keyCode, event);
	}
}
