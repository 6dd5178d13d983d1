/*
 * Inflates a layout holding a tip for an empty list or a network failure into a container, then
 * lets callers show or hide the whole container, switch the images and retry button by tip type,
 * set the prompt text and attach a retry click handler. Each constructor fixes the container and
 * calls initFlater at once, so every other method can rely on the inflated view. Because inflate
 * attaches to the container and returns it, m_NoClassTipView is the container itself, and lookups
 * by id search all of its children.
 */
package pelbezo.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class NoClassTipView {
    
    /**
     * Supplies the layout inflater and, for the id-based constructor, the view lookup.
     */
    private Activity    m_activity=null;
    /**
     * Holds the value returned by inflate, which is the container, so findViewById here searches
     * everything inside it.
     */
    private View        m_NoClassTipView=null;
    private ViewGroup   m_ContainerView=null;
    
    public static final String m_NoClass_DefaultText = "最近没课，听听音乐休息休息吧~";
 
    
    public NoClassTipView(Activity activity,int Contianer_id) { 
        m_activity=activity;
        m_ContainerView=null;
        initFlater(Contianer_id);
    }
    
    public NoClassTipView(Activity activity,ViewGroup ContainerView) { 
        m_activity=activity;
        m_ContainerView=ContainerView;
        initFlater(0);
    }
    
    /**
     * When the container was not given, it is looked up by id and cast to RelativeLayout, so that
     * id must name a RelativeLayout; the second constructor passes 0 only because the container is
     * already set.
     */
    public void initFlater(int Contianer_id){
        LayoutInflater inflater = m_activity.getLayoutInflater();
                
        if( m_ContainerView==null ) {
            m_ContainerView=(RelativeLayout)m_activity.findViewById(Contianer_id);
        }
        m_NoClassTipView=inflater.inflate(R.layout.noclass_tipview, m_ContainerView,true);
        if(VPUtils.isTVDevice()){  
            Button btn=(Button)m_NoClassTipView.findViewById(R.id.RetryButton);
            // Lets the retry button take focus even in touch mode when VPUtils.isTVDevice() is
            // true, so the requestFocus in showTipWindow can land on it.
            btn.setFocusableInTouchMode(true);
        }
    }
    
    public void showTipWindow( ){
        // Visibility is set on the container, not the inflated content, so showing or hiding
        // affects anything else placed in that container.
        m_ContainerView.setVisibility( View.VISIBLE );  
        if(VPUtils.isTVDevice()){  
            m_ContainerView.requestFocus();
            Button btn=(Button)m_NoClassTipView.findViewById(R.id.RetryButton);
            btn.requestFocus();
        }        
    }
    
    public void hideTipWindow( ){
        m_ContainerView.setVisibility( View.GONE );  
    }
    
    public enum TypeEnum{
        UnknownType,
        NoContent,
        NetworkError
    }
    
    public void setTipType(TypeEnum type){
        // UnknownType, or any other value, matches neither branch and leaves all three views as
        // they were.
        if( type==TypeEnum.NoContent ){
            ImageView img1=(ImageView)m_NoClassTipView.findViewById(R.id.NoneClassImg);
            ImageView img2=(ImageView)m_NoClassTipView.findViewById(R.id.NetworkErrorImg);
            Button btn=(Button)m_NoClassTipView.findViewById(R.id.RetryButton);
            img1.setVisibility( View.VISIBLE );
            img2.setVisibility( View.GONE );
            btn.setVisibility( View.GONE );
        }else if( type==TypeEnum.NetworkError ){
            ImageView img1=(ImageView)m_NoClassTipView.findViewById(R.id.NoneClassImg);
            ImageView img2=(ImageView)m_NoClassTipView.findViewById(R.id.NetworkErrorImg);
            Button btn=(Button)m_NoClassTipView.findViewById(R.id.RetryButton);
            img1.setVisibility( View.GONE );
            img2.setVisibility( View.VISIBLE );
            btn.setVisibility( View.VISIBLE );
        }
    }
    
    public void setTipText(String strText){
        setTipText(strText,false);
    }
    
    public void setTipText(String strText,boolean bShowAppTips){
        TextView textView= (TextView)m_NoClassTipView.findViewById(R.id.PromptTextView);
        textView.setText(strText);
        
        if(bShowAppTips){
            // Sends the same text to the app-wide tip shown by iMeetingApp, in addition to the
            // text view.
            iMeetingApp.getInstance().showAppTips(strText);
        }
    }
    
    public void setOnClickListener(View.OnClickListener listener){
        Button btn=(Button)m_NoClassTipView.findViewById(R.id.RetryButton);
        btn.setOnClickListener(listener);
    }

}
