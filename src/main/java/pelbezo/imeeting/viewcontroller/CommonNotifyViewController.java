/*
 * Shows a dismissible notice layer inside the shared mask box, but only for users whose role has
 * bit 2 set. The layer hides itself after five seconds, when its close button is tapped, or when
 * the end event arrives. Showing and hiding go through MaskViewMgr, which fades both the layer and
 * the box. Every hide path cancels the five-second timer, so a stale timer cannot close a later
 * notice. initOnCreate must run after the view has been added to the box, because it reads the box
 * back as the view's parent.
 */
package pelbezo.imeeting.viewcontroller;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;

public class CommonNotifyViewController {
    private IMainActivity m_pIMainActivity = null;
    private View m_View = null;
    private ViewGroup m_ViewBox = null;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this controller.
     */
    Handler m_pShowTimeoutHandler = new Handler();
    Runnable m_pShowTimeoutRunnable = new Runnable() {
        public void run() {
            hideLayer();
        }
    };

    public void initOnCreate(View Module_MainView){
        m_View = Module_MainView;
        m_View.setVisibility(View.INVISIBLE);

        m_ViewBox = (ViewGroup)Module_MainView.getParent();

        m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();

        // Only the close button acts. The background and full-screen views also get a listener,
        // which makes them clickable, so taps on them stop there.
        setClickListen(R.id.selectattendee_bg, m_View);
        setClickListen(R.id.common_nofity_fullscreen, m_View);
        setClickListen(R.id.button_common_close, m_View);
    }

    private void setClickListen(int id, View nView){
        View view = nView.findViewById(id);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.button_common_close) {
                    hideLayer();
                }
            }
        });
    }

    public void onStartShowNotify() {
        short wRole = UserMgr.getInstance().getUserRole(MeetingMgr.myUserID());
        // Only roles with bit 2 set get the notice: role 6 passes, role 4 does nothing.
        if ((wRole & 2) == 2) {

            m_pShowTimeoutHandler.removeCallbacks(m_pShowTimeoutRunnable);
            // Replacing any pending hide means a repeated start keeps the notice up for five
            // seconds after the latest call.
            m_pShowTimeoutHandler.postDelayed(m_pShowTimeoutRunnable, 5 * 1000);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    showLayer();
                }
            }, 50);
        }
    }

    public void onEndShowNotify() {
        hideLayer();
    }

    private void showLayer(){
        MaskViewMgr.getInstance().showLayer(m_View);
    }

    private void hideLayer(){
        MaskViewMgr.getInstance().hideLayer(m_View);
        if (m_pShowTimeoutHandler != null) {
            m_pShowTimeoutHandler.removeCallbacks(m_pShowTimeoutRunnable);
        }
    }

}
