/*
 * Shows a layer naming the student the teacher praised, inside the shared mask box, for five
 * seconds or until its close button is tapped. Unlike the notice layer, it has no role check and
 * no end event. The five-second Handler timer is its only automatic hide. hideLayer cancels that
 * timer, so an old timer cannot close a newer message.
 */
package pelbezo.imeeting.viewcontroller;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class PraiseNotifyViewController {
    private IMainActivity m_pIMainActivity = null;
    private View m_View = null;
    private ViewGroup m_ViewBox = null;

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

        setClickListen(R.id.button_praise_close, m_View);
    }

    private void setClickListen(int id, View nView){
        View view = nView.findViewById(id);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.button_praise_close) {
                    hideLayer();
                }
            }
        });
    }

    /**
     * A null nickname is concatenated as the text "null". If the layout lacks the text view, only
     * the text update is skipped and the layer is still shown.
     */
    public void onStartShowNotify(String strNickName) {
        TextView textView = (TextView)m_View.findViewById(R.id.praise_nofity_txt);
        if(textView != null){
            String strText = "老师表扬了 " + strNickName + " 同学";
            textView.setText(strText);
        }

        m_pShowTimeoutHandler.removeCallbacks(m_pShowTimeoutRunnable);
        // Each call restarts the timer, so back-to-back praises keep the layer up until five
        // seconds after the last one.
        m_pShowTimeoutHandler.postDelayed(m_pShowTimeoutRunnable, 5 * 1000);

        Handler handler = new Handler();
        // The show waits 50 ms while the hide timer starts at once, so the layer is up slightly
        // under five seconds.
        handler.postDelayed(new Runnable() {
            public void run() {
                showLayer();
            }
        }, 50);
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
