/*
 * Runs the user info screen, choosing a tablet or phone setup from VPUtils.isPadDevice(). Both
 * setups wire a close or back control to doExit(), fill m_UserInfoDataList0 through VPWebLoginMgr,
 * and bind that list to the PullListview through a UserInfoAdapter. Row clicks act on which key
 * the row map holds: one starts logout and the other deletes temporary files. setViewPagerPostion
 * switches the screen between the list and a loading view. initOnCreate must be called first,
 * because every view lookup goes through the root view it stores.
 */
package pelbezo.weblogin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pelbezo.common.BaseActivity;
import pelbezo.common.LoginAnimView;
import pelbezo.common.PullListview;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.CustomActionbar;

public class UserInfoController {

     /**
      * View states for setViewPagerPostion: U_BODY shows the list and U_LOAD shows the loading
      * view. U_BODY is also passed to the adapter constructor.
      */
     private final int U_BODY = 0;
     private final int U_LOAD = 1;
     private PullListview m_Listview;
     private UserInfoAdapter m_listAdapter;
     private LoginAnimView m_loginanim = null;
     
     View m_View = null ;

     /**
      * Row maps shared by the adapter and the click listener; initdata fills this same list
      * instance after the adapter-less start.
      */
     List<Map<String, String>> m_UserInfoDataList0 = new ArrayList<Map<String, String>>();
     CustomActionbar m_actionbar=null;
     private Context m_context=null;
     
     public UserInfoController(Context context)
     {
    	 m_context=context;
     }
     
     public void initOnCreate( View UserInfoView,LoginAnimView loginanim ) 
     {
    	 // Root view used by every findViewById call in this class.
    	 m_View = UserInfoView;
    	 m_loginanim = loginanim;
         if (  VPUtils.isPadDevice() )
         {   
        	 this.initForPad();
         }
         else
         {
             this.initForMobile();
         }	 
     }
     private void initdata()
     {
    	 // Casts the context, so the constructor must receive an Activity.
    	 VPWebLoginMgr.getInstance().CreateUserInfoMap((Activity) m_context, m_UserInfoDataList0);
     }  
     private void  initview()
     {
    	 m_Listview = (PullListview) this.m_View.findViewById(R.id.user_info_list);
         m_listAdapter = new UserInfoAdapter(m_context, m_UserInfoDataList0,
                U_BODY);
        m_Listview.setAdapter(m_listAdapter);
        m_listAdapter.onNotifyDataSetChanged();
        // Starts on the list, with the loading view hidden.
        this.setViewPagerPostion(U_BODY);
        this.onUserInfoItemClickListener(); 
     }

     private void initForPad()
     {
    	 ImageView closebtn = (ImageView)this.m_View.findViewById(R.id.user_info_closetbtn);
    	 closebtn.setOnClickListener(new View.OnClickListener() {  
             public void onClick(View v) {   
                 doExit();
             }
         });  
    	 
        this.initdata();
        this.initview();
     }
     private void initForMobile()
     {
    	  // If the app holds no user info activity, nothing is set up, so m_Listview and
    	  // m_actionbar stay null.
    	  if (iMeetingApp.getInstance().m_pUserInfoActivity != null) {  
    		  m_actionbar = new CustomActionbar(iMeetingApp.getInstance().m_pUserInfoActivity,ClassListActivity.class,R.id.user_info_actionBarContainer,
    				  3,"个人中心");
    		  m_actionbar.setActionbar(1);  
    		  m_actionbar.setBackCtrlListener(new View.OnClickListener() {  
                  public void onClick(View v) {   
                      doExit();
                  }
    		  });
    		  this.initdata();
    		  this.initview();
    	  }
     }
  
     /**
      * On a tablet this finishes the constructor's context; on a phone it finishes the activity
      * held by iMeetingApp, each with its own close animation.
      */
     public void doExit() {
    	 if ( VPUtils.isPadDevice() )
    	 {
    		 ((Activity)m_context).finish();
    		 ((Activity)m_context).overridePendingTransition(BaseActivity.m_activityCloseEnterAnimation, BaseActivity.m_activityCloseExitAnimation);
    	 }
    	 else
    	 {
	         iMeetingApp.getInstance().m_pUserInfoActivity.finish();
	         iMeetingApp.getInstance().m_pUserInfoActivity.overridePendingTransition(R.anim.vp_push_right_in, R.anim.vp_push_right_out); 
    	 }        								
     }
     private void onUserInfoItemClickListener()
     {
		m_Listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				
				// The row id, narrowed to int, is used directly as the index into the data list.
				Map<String, String> map = m_UserInfoDataList0.get( (int)arg3);
				// The first key present wins, so a row holding both keys is treated as logout.
				if ( map.get("loginout") != null )
				{					
					// Logout runs only on a phone, and only when the held activity is a
					// UserInfoActivity; on a tablet the click does nothing.
					if ( !VPUtils.isPadDevice() )
					{
                        BaseActivity pAct = iMeetingApp.getInstance().m_pUserInfoActivity;
						if ( pAct != null && pAct.getClass() == UserInfoActivity.class  )
						{   
                            // The screen switches to loading, back is disabled and the animation
                            // starts before logout() is called. m_actionbar is non-null here
                            // because this branch is phone-only.
                            setViewPagerPostion(U_LOAD);
                            m_actionbar.setBackEnable(false);
                            if ( m_loginanim != null )
                            {
                            	m_loginanim.startAnim();
                            }
							((UserInfoActivity) pAct).logout();
						}
					}
				}
				else if ( map.get("clean") != null )
				{
					// The returned count of deleted files is put into the tip text.
					int nDeleteCount = iMeetingApp.getInstance().cleanAllTmpFiles();
					String strText = String.format("已删除了%d个临时文件", nDeleteCount);
					iMeetingApp.getInstance().showAppTips(strText);
				}
			}		
		 });
    }
    
    private void setViewPagerPostion( int nType )
    {
        RelativeLayout loadview = (RelativeLayout) this.m_View.findViewById(R.id.load_view);
        // Returns without change if the layout has no load_view or the list isn't bound yet. A
        // value that is neither state also changes nothing.
        if ( loadview == null || m_Listview == null )
        {
        	return ;
        }
        if ( nType == U_BODY )
        {
        	loadview.setVisibility(View.GONE);
        	m_Listview.setVisibility(View.VISIBLE);
        } 
        else if ( U_LOAD == nType )
        {
        	loadview.setVisibility(View.VISIBLE);
        	m_Listview.setVisibility(View.GONE);
        }
    }	
}
