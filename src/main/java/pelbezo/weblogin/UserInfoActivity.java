/*
 * Shows the signed-in user's profile list and offers logout and temp file cleanup. onCreate first
 * checks the result file named by VPWebLoginMgr. Only if that check passes does it set the layout
 * and run init, which fills the shared row list before building the action bar, loading animation
 * and adapter over it. Item clicks look up the row map by the id the adapter returns, which is the
 * position, and branch on its "loginout" or "clean" key. Logging out swaps the list for the
 * loading view, clears the auto-login flag and, one second later, returns to LoginActivity.
 */
package pelbezo.weblogin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pelbezo.common.BaseActivity;
import pelbezo.common.IniReader;
import pelbezo.common.LoginAnimView;
import pelbezo.common.PullListview;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.CustomActionbar;

@SuppressLint("NewApi")
public class UserInfoActivity extends BaseActivity {

	private final int U_BODY=0;
	private final int U_LOAD=1;
	
	private LoginAnimView m_loginanim=null;
	private IniReader	  m_IniFile;

	/**
	 * Row maps shared by reference with the adapter and the click handler; initdata fills this
	 * list before the adapter is built.
	 */
	List<Map<String,String>> m_UserInfoDataList0=new ArrayList<Map<String,String>>();  
	private UserInfoAdapter 	m_listAdapter;
	private PullListview	    m_Listview;
	
	CustomActionbar		    m_actionbar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		VPLog.logI(" Start");
		
		//加载ini文件
		boolean bLoadIni=loadINIFile();
		
		// On failure the tip and finish are posted to run after onCreate returns. Returning here
		// skips setContentView and init, so no list, loading view or action bar is created.
		if(!bLoadIni){
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					iMeetingApp.getInstance().showAppTips("读取个人信息失败");
					
					finish();
				}
			});
			
			return;
		}
		
		setContentView(R.layout.userinfo);
		
		init();
	}
	
	private void init()
	{
		initdata();
		
		initview();
	}
	
	private void initdata()
	{
		VPWebLoginMgr.getInstance().CreateUserInfoMap(this,m_UserInfoDataList0);
	}
	
	private void initview()
	{	
		m_actionbar=new CustomActionbar(this, 
				ClassListActivity.class, 
				R.id.actionBarContainer, 
				3,"个人中心");
		
		m_actionbar.setActionbar(1);
		
		m_actionbar.setCtrlListener(null);
	    
		m_loginanim=new LoginAnimView(this, R.id.load_view);
		m_loginanim.initFlater();
		m_loginanim.addViewtoContainer();
		
		m_loginanim.setText("正在退出登录...");
		
		m_listAdapter=new UserInfoAdapter(this,m_UserInfoDataList0,0);
		
		m_Listview=(PullListview)findViewById(R.id.listview);
		m_Listview.setAdapter(m_listAdapter);
		m_listAdapter.onNotifyDataSetChanged();
	    
		setViewPagerPostion(U_BODY);
		onUserInfoItemClickListener();
	}
	
	private void onUserInfoItemClickListener() {
		
		m_Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The adapter's getItemId returns the position, so arg3 indexes this list
				// directly.
				Map<String,String> map=m_UserInfoDataList0.get((int)arg3);
				
				//退出登录
				String stroutlogin=map.get("loginout");
				
				// A row counts as logout when its map holds any value under "loginout". Otherwise
				// a "clean" value triggers cleanup, and rows with neither key do nothing.
				if(stroutlogin!=null){
					//将登陆页面置为可见
					setViewPagerPostion(U_LOAD);
					
					//取消后退键
					m_actionbar.setBackEnable(false);
					
					//起动loading动画
					m_loginanim.startAnim();
					
					logout();
				}
				//清除缓存操作
				else{

					String strClean=map.get("clean");
					if(strClean!=null){
						
						//删除缓存文件
						int nDeleteCount =iMeetingApp.getInstance().cleanAllTmpFiles();
						
						String strText=String.format("已删除了%d个临时文件",nDeleteCount);
						
						iMeetingApp.getInstance().showAppTips(strText);
					}
					
				}
			}
		});
	}
	
	/**
	 * The navigation is delayed by 1000 ms, while the preference write and request stop below run
	 * at once, so AutoLogin is already false before LoginActivity starts. CLEAR_TOP with
	 * SINGLE_TOP pops the activities above an existing LoginActivity and reuses it.
	 */
	public void logout() {
		new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
				Intent it = new Intent(UserInfoActivity.this, LoginActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(it);
				
				overridePendingTransition(R.anim.vp_fade_out,R.anim.vp_fade_in);
				
				finish();
				
            }
        }, 1000);

		
		SharedPreferences user = getSharedPreferences("LoginInfo", MODE_PRIVATE);
    	SharedPreferences.Editor editor = user.edit();

		//自动登录
		editor.putBoolean("AutoLogin", false);
		
		// commit writes synchronously, so the flag is stored before the method goes on.
		editor.commit();
		//停止正在进行的请求
		VPWebLoginMgr.getInstance().stopLoginRequest();
	}
	
	private void setViewPagerPostion(int nType) {
		RelativeLayout loadview = (RelativeLayout) findViewById(R.id.load_view);
		
		// Before setContentView has run, or if the layout lacks either view, the call does
		// nothing. Values other than U_BODY and U_LOAD also change nothing.
		if(loadview==null||m_Listview==null)return;
		
		if(nType==U_BODY){
			loadview.setVisibility(View.GONE);
			m_Listview.setVisibility(View.VISIBLE);
		}
		else if(U_LOAD==nType){
			loadview.setVisibility(View.VISIBLE);
			m_Listview.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Returns true only when the INI path is set, the file reads without IOException, result
	 * equals "1", and either errid is "9" or message is empty. Example: result 1, errid 9 and a
	 * non-empty message give true. Result 1, errid 3 and a non-empty message give false. Result 0
	 * gives false whatever the error section holds.
	 */
	private boolean loadINIFile()
	{
		boolean bResult=false;
		
		if(VPWebLoginMgr.getInstance().m_strIniFilePath.isEmpty()){
			VPLog.logI("m_strIniFilePath is empty");
			return bResult;
		}else{
			bResult=true;
		}
	
		try{
			
			// The file path is the local "tmp" directory string concatenated with the stored path.
			m_IniFile =new IniReader(VPUtils.getVPLocalDir("tmp")+VPWebLoginMgr.getInstance().m_strIniFilePath);
			
			String Result=m_IniFile.getValue("result", "result","");

			String Err=m_IniFile.getValue("error", "message", "");
			
			String Errid=m_IniFile.getValue("error", "errid", "");
			
			if(!Result.equals("1"))
				bResult=false;
			else
			{	
				//错误号9时忽略错误信息
				if(Errid.equals("9"))
					bResult=true;
				else if(!Err.isEmpty())
					bResult=false;
			}
			
		}catch (IOException e) {
			e.printStackTrace();
			
			bResult=false;
		}
		
		return bResult;	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        VPLog.logI(" Resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		
        VPLog.logI(" Pause");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key goes to the action bar first, and the default handling below still runs
			// after it.
			m_actionbar.backKey();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
