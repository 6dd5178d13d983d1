/*
 * Lets the user edit and save the meeting's declare text. On creation the activity registers
 * itself with the app singleton, fills the editor with MeetingMgr's current text and shows its
 * length in a counter. A TextWatcher swaps each edit for the result of TfxStr.getStrInGBK when the
 * two differ and keeps the counter up to date. Save sends the trimmed text through SyncMgr with
 * the times ID and web user ID as a prefix, then exits. Layout changes of the blank view switch
 * the edit area between 170 dp and 275 dp.
 */
package pelbezo.imeeting;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pelbezo.common.BaseActivity;
import pelbezo.common.TfxStr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;

public class AnnouncementActivityHD extends BaseActivity implements View.OnLayoutChangeListener{

	/**
	 * Tick of the last accepted save click; a save click less than 1000 ticks after it is ignored.
	 */
	private int				   m_lastClickCloseTick = 0;
	/**
	 * Raised just before the watcher calls setText itself, so the nested onTextChanged that this
	 * setText triggers only clears the flag and is not processed again.
	 */
	private boolean            m_resetText = false;
	private RelativeLayout     m_editlayout = null;
	private RelativeLayout     m_announcement_panel = null;
	private View m_activityView = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VPLog.logI("Start");
		// Published for other code to reach; onDestroy clears it only while it still points here.
		iMeetingApp.getInstance().m_pAnnouncementActivityHD = this;
        setContentView(R.layout.announcement_hd);

		initView();
		initListener();
		VPLog.logI("Done");
	}
	
	private void initView() {
		String strAnnouncementText = MeetingMgr.getInstance().getDeclareText();
		// With empty text, the editor and counter keep their layout defaults.
		if (!strAnnouncementText.isEmpty()) {
			EditText announcement_edit = (EditText)findViewById(R.id.announcement_edit);
			announcement_edit.setText(strAnnouncementText);
			
			TextView tv = (TextView)findViewById(R.id.curtext);
			String strNum = String.format("%d", strAnnouncementText.length());
			tv.setText(strNum);
		}

		m_editlayout = (RelativeLayout)findViewById(R.id.editlayout);
		m_announcement_panel = (RelativeLayout)findViewById(R.id.announcement_panel);
		
		m_activityView = findViewById(R.id.blankview);
	}
	
	private void initListener() {
		setListener(R.id.closetbtn);
		setListener(R.id.save_btn);

		final EditText announcement_edit = (EditText)findViewById(R.id.announcement_edit);
		announcement_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A normal edit is checked here; the reentrant call from the setText below takes
				// the else branch instead.
				if( m_resetText == false )
				{
					String strText = TfxStr.getStrInGBK(s.toString());
					// The text is rewritten only when conversion changed it, so plain edits never
					// call setText.
					if (s.toString().equals(strText) == false)
					{
						m_resetText = true;
						announcement_edit.setText(strText);
						CharSequence text = announcement_edit.getText();  
				        if(text instanceof Spannable) 
				        {  
				            Spannable spanText = (Spannable)text;  
				            // Places the cursor after the last character of the replaced text, so
				            // typing continues at the end.
				            Selection.setSelection(spanText, text.length());  
				        }  
					}
					// The counter uses the converted text's length, which equals the input's
					// length when nothing was replaced.
					int num = strText.length();
					TextView tv = (TextView)findViewById(R.id.curtext);
					String strNum = String.format("%d", num);
					tv.setText(strNum);
				}
				else
				{
					m_resetText = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {	
			}
		});
	}
	
	private void setListener(int R_id) {
		View view = findViewById(R_id);
		view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (v.getId() == R.id.closetbtn) {
            		doExit();
            	} else if (v.getId() == R.id.save_btn) {
            		// Debounce: a click at tick 5000 followed by one at tick 5600 leaves the
            		// second one ignored.
            		if ((VPUtils.getTickCount() - m_lastClickCloseTick) < 1000) return;
            		m_lastClickCloseTick = VPUtils.getTickCount();
            		EditText announcement_edit = (EditText)findViewById(R.id.announcement_edit);
            		String strcontent = announcement_edit.getText().toString();
                    strcontent = strcontent.trim();
            		String strTimeId = String.format("%d", MeetingMgr.timesID());
            		String strWebUserID = String.format("%d", MeetingMgr.myWebUserID());
            		// For example, times ID 12, web user ID 345 and the text "Hello" give
            		// "12#345&Hello".
            		strcontent = strTimeId+"#"+strWebUserID+"&"+strcontent;
            		SyncMgr.getInstance().setWindowStatusEx("DeclareText", 0, strcontent);
            		doExit();
            	}
            }
        });		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE )
    	{
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    	}
		
		// Set in initView; the listener watches this view's bounds.
		if (m_activityView != null)
			m_activityView.addOnLayoutChangeListener(this);
	}
	
	/**
	 * 软键盘打开和关闭的监控
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// The zero checks skip passes where either bottom is unset. A shrink such as 1200 to 700
		// sets the edit area to 170 dp, and the change is posted so it runs after the current
		// layout callback.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > 0) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_editlayout.getLayoutParams();
					lp.height = (int) VPUtils.dip2px(170f);
					m_editlayout.setLayoutParams(lp);
				}
			});
		} else if ((oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > 0)) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_editlayout.getLayoutParams();
					lp.height = (int) VPUtils.dip2px(275f);
					m_editlayout.setLayoutParams(lp);
				}
			});
		}
	}	
	
	private void doExit() 
	{
		VPLog.logI("Start");
		// When the app holds no main activity, nothing here runs and this screen stays open.
		MainActivityTeacherHD pMainActivityTeacherHD = (MainActivityTeacherHD)(iMeetingApp.getInstance().m_pMainActivity);
		if (pMainActivityTeacherHD != null)
		{
			pMainActivityTeacherHD.fromDetailedBack();
			finish();
			overridePendingTransition(m_activityCloseEnterAnimation, m_activityCloseExitAnimation);			
			VPLog.logI("Done");
		}
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back triggers the same exit as the close button and is then still passed to the base
    	// class.
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		doExit();
    		break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The check keeps a newer instance's registration from being wiped.
		if (iMeetingApp.getInstance().m_pAnnouncementActivityHD == this)
			iMeetingApp.getInstance().m_pAnnouncementActivityHD = null;
		super.onDestroy();
	}

}
