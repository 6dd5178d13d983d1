/*
 * Drives the vote answer editor inside either host activity. initOnCreate binds widgets in the
 * given view, picking pad or mobile wiring by device type, then caps input at 100 characters. The
 * edit box reports its length through a Handler that updates the counter label. Every close path
 * goes to doExit, which passes the vote index and current text to the main activity's
 * finishVoteEdit and then finishes the editor with a closing animation.
 */
package pelbezo.imeeting.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pelbezo.common.VPEditText;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MainActivityHD;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class VoteEditController {

    /**
     * Resource ids read from the theme's window animation style by initAnim, which only the pad
     * path calls; on mobile both stay 0 and doExit uses fixed animations instead.
     */
    protected int m_activityCloseEnterAnimation;
    protected int m_activityCloseExitAnimation;
    View m_View = null;
    VPEditText m_VoteEdit = null;

    TextView m_curTextNum = null;

    CustomActionbar m_actionbar;

    /**
     * Set by the host from the intent's "position" extra; defaults to 0.
     */
    private int m_nVoteIndex = 0;

    public void setVoteIndex(int position)
    {
        m_nVoteIndex = position;
    }

    /**
     * Returns "" before initOnCreate, and also when the mobile setup returned early without
     * binding the edit box.
     */
    public String getAnswerText() {
        String strAnswerText = "";

        if ( m_VoteEdit != null ) {
            strAnswerText = m_VoteEdit.getText().toString();
        }

        return strAnswerText;
    }

    // Updates the character count shown under the edit box
    private Handler m_textNumChangeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what == 1 is handled, with the count in arg1; for example arg1 = 42 shows
                // "42". Any other what is passed to the base class untouched.
                case 1:
                    if ( m_curTextNum != null ) {
                        int textnum = msg.arg1;
                        String strText = String.format("%d", textnum);
                        m_curTextNum.setText(strText);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void showSoftInput() {
        if(m_VoteEdit != null) {
            // The view is made focusable before the app singleton is asked to show the keyboard
            // for it.
            m_VoteEdit.setFocusable(true);

            iMeetingApp.getInstance().showSoftInput(m_VoteEdit);
        }
    }

    public void setAnswerText(String strAnswerText)
    {
        if ( m_VoteEdit != null ) {
            m_VoteEdit.setText(strAnswerText);
        }
    }

    public void initOnCreate(View DetailedView) {
        m_View = DetailedView;

        // The device check, not the host activity, decides which wiring is used.
        if (VPUtils.isPadDevice()) {
            initForPad();
        } else {
            initForMobile();
        }

        if( m_VoteEdit != null) {
            // setFilters replaces any existing filters with a single 100-character length limit.
            m_VoteEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        }
    }

    private Context m_context = null;
    public VoteEditController(Context context) {
        m_context = context;
    }


    public void initdata(boolean isPad) {

    }

    private void initAnim()
    {
        // 设置动画
        TypedArray activityStyle = m_context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        // Each TypedArray is recycled before the variable is reused for the second lookup.
        activityStyle.recycle();

        activityStyle = m_context.getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[] { android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
        m_activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
        m_activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
        activityStyle.recycle();
    }

    private void initview(){

    }
    private void initForPad() {
        // On pad, close and save both run doExit, which reports the current text either way.
        final ImageView closebtn = (ImageView)m_View.findViewById(R.id.vote_text_info_closetbtn);
        final Button savebtn = (Button)m_View.findViewById(R.id.save_btn);

        m_VoteEdit = (VPEditText)m_View.findViewById(R.id.vote_edit);

        m_curTextNum = (TextView)m_View.findViewById(R.id.curtext);
        m_VoteEdit.setHandler(m_textNumChangeHandler);

        // Close
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doExit();
            }
        });

        // Save
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doExit();
            }
        });

        initAnim();
        initdata(true);
        initview();
    }

    private void initForMobile() {
        // Without a registered editor activity, no widgets are bound and m_VoteEdit stays null, so
        // the text accessors become no-ops.
        if ( iMeetingApp.getInstance().m_pVoteEditActivity == null )
            return;

        m_VoteEdit = (VPEditText)m_View.findViewById(R.id.vote_edit);

        m_curTextNum = (TextView)m_View.findViewById(R.id.curtext);
        m_VoteEdit.setHandler(m_textNumChangeHandler);

        // Actionbar Create
        m_actionbar = new CustomActionbar(iMeetingApp.getInstance().m_pVoteEditActivity, MainActivity.class,
                R.id.actionBarContainer, 3,
                "课堂调查");
        // Actionbar style
        m_actionbar.setActionbar(1);

        // Set Listener
        m_actionbar.setBackCtrlListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doExit();
            }
        });

        initdata(false);
        initview();
    }

    // Close
    public void doExit()
    {
        // Pad
        if ( VPUtils.isPadDevice() ) {
            // The main activity is cast to the HD class on pad devices; when it is null nothing
            // happens and the editor stays open.
            MainActivityHD pMainAtivityHD = (MainActivityHD)iMeetingApp.getInstance().m_pMainActivity;
            if ( pMainAtivityHD != null ) {
                // The result is handed over before finishing, so the main activity receives the
                // text while the editor still exists.
                pMainAtivityHD.finishVoteEdit(m_nVoteIndex, getAnswerText());
                ((Activity)m_context).finish();
                ((Activity)m_context).overridePendingTransition(m_activityCloseEnterAnimation, m_activityCloseExitAnimation);
            }
        }
        else {
            // On phones the cast is to MainActivity, and finishing goes through the registered
            // editor activity rather than m_context.
            MainActivity pMainAtivity = (MainActivity)iMeetingApp.getInstance().m_pMainActivity;
            if ( pMainAtivity != null ) {
                pMainAtivity.finishVoteEdit(m_nVoteIndex, getAnswerText());
                iMeetingApp.getInstance().m_pVoteEditActivity.finish();
                // Called right after finish, so the slide animations replace the default close
                // transition.
                iMeetingApp.getInstance().m_pVoteEditActivity.overridePendingTransition(R.anim.vp_push_right_in, R.anim.vp_push_right_out);
            }
        }
    }
}
