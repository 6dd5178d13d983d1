/*
 * Hosts the document-open screen in landscape: it registers itself on the application object,
 * inflates its layout and hands the root view to a DocOpenFileController that sets up the screen's
 * handlers.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import pelbezo.common.BaseActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class DocOpenFileActivityHD extends BaseActivity{

    private RelativeLayout m_DocOpenFileView = null;
    private DocOpenFileController m_DocOpenFileController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Stores this instance on the application object so code elsewhere can reach the activity.
        iMeetingApp.getInstance().m_pDocOpenFileActivityHD = this;
        setContentView(R.layout.doc_openfile_hd);

        m_DocOpenFileView = (RelativeLayout) findViewById(R.id.doc_openfile);

        // 初始化打开文档页面的响应事件
        m_DocOpenFileController = new DocOpenFileController(this);
        m_DocOpenFileController.initOnCreate(m_DocOpenFileView);
        m_DocOpenFileView.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Requests sensor landscape only when another orientation is set, so repeated resumes do
        // not request it again.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Key code 4 is the back key: the controller's doExit runs, then the event still reaches
        // the default handling.
        case 4:
            m_DocOpenFileController.doExit();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
