/*
 * Hosts the text editor for one vote answer. onCreate registers the activity with the app
 * singleton, builds a VoteEditController over the layout, then loads the answer text and vote
 * index from the launching intent. Each resume asks the controller to raise the soft keyboard, and
 * Back hands over to the controller's doExit.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import pelbezo.common.BaseActivity;
import pelbezo.common.VPLog;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class VoteEditActivity extends BaseActivity
{
    /**
     * Stays null until onCreate builds it, so the two accessors below check for null: reading
     * returns "" and writing does nothing.
     */
    private VoteEditController m_VoteEditController = null;

    public String getAnswerText() {
        String strAnswerText = "";

        if (m_VoteEditController != null) {
            strAnswerText = m_VoteEditController.getAnswerText();
        }

        return strAnswerText;
    }

    public void setAnswerText(String strAnswerText) {
        if (m_VoteEditController != null) {
            m_VoteEditController.setAnswerText(strAnswerText);
        }
    }


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enter Activity
        super.onCreate(savedInstanceState);
        VPLog.logI(" Start");
        // Must come before initOnCreate, because the controller's mobile setup returns early
        // without binding any widgets when this reference is null.
        iMeetingApp.getInstance().m_pVoteEditActivity = this;

        setContentView(R.layout.classvote_textedit);

        // Auto Layout
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout);

        // Init Detail View
        m_VoteEditController = new VoteEditController(this);
        m_VoteEditController.initOnCreate(layout);


        Intent intent = getIntent();
        String strAnswerText = intent.getStringExtra("AnswerText");
        // A missing "position" extra gives index 0, which doExit later reports to the main
        // activity.
        int position = intent.getIntExtra("position", 0);

        setAnswerText(strAnswerText);
        m_VoteEditController.setVoteIndex(position);


    }

    @Override
    protected void onResume() {
        super.onResume();
        VPLog.logI(" Resume");

        Handler delayHandler = new Handler();
        // Runs on the main thread 500 ms after every resume, so the keyboard is requested again
        // each time the screen comes back.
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


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The break falls through to super.onKeyDown, so the default Back handling still
                // runs after doExit.
                m_VoteEditController.doExit();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
