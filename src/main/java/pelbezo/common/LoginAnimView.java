/*
 * Inflates the loading page layout and drives its frame animation and tip text. initFlater must
 * run first, since every other method works on the view it inflates; with a container ID the view
 * is sized for that RelativeLayout, and addViewtoContainer then attaches it.
 */
package pelbezo.common;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pelbezo.imeeting.R;

public class LoginAnimView {
    private View 		m_loginAnimView 		= 	null;
    private Activity	m_activity 				= 	null;
    private ImageView	m_animImg;
    RelativeLayout      m_actionbarContainer    =   null;

    /**
     * -1 means no container: the view is inflated without a parent and the caller places it
     * through getLoginAnimView.
     */
    private int         m_ContainerID;
    public LoginAnimView(Activity activity)
    {
        m_activity = activity;
        m_ContainerID = -1;
        
    }

    public LoginAnimView(Activity activity, int Contianer_id)
    {
        m_activity = activity;
        m_ContainerID = Contianer_id;
    }

    public void initFlater( )
    {

        LayoutInflater inflater = m_activity.getLayoutInflater();
        if(m_ContainerID != -1)
        {
            m_actionbarContainer = (RelativeLayout)m_activity.findViewById(m_ContainerID);
            // Passing the container with attachToRoot false applies the XML root's layout
            // parameters without adding the view yet.
            m_loginAnimView = inflater.inflate(R.layout.loading_page, m_actionbarContainer, false);
        }
        else
        {
            m_loginAnimView = inflater.inflate(R.layout.loading_page, null);
        }

        m_animImg = (ImageView) m_loginAnimView.findViewById(R.id.login_anim_img);
    }
    
    public void addViewtoContainer()
    {
        m_actionbarContainer.addView(m_loginAnimView);
    }

    public View getLoginAnimView()
    {
        return m_loginAnimView;
    }
    public void startAnim()
    {
        // Requires the login_anim_img background to be an AnimationDrawable, or the cast fails.
        AnimationDrawable anim = (AnimationDrawable)m_animImg.getBackground();
        anim.start();
    }
    
    public void stopAnim()
    {
        AnimationDrawable anim = (AnimationDrawable)m_animImg.getBackground();
        anim.stop();
    }
    
    public void setText(String strText)
    {
        TextView logintips = (TextView) m_loginAnimView.findViewById(R.id.login_tips);
        logintips.setText(strText);
    }
}
