/*
 * Renders the profile list rows from a list of string maps, where each map's keys decide what its
 * row shows. getView inflates a row once, caches its child views in a ListItemView holder kept as
 * the view tag, and takes the holder back from the tag when a row is reused. For view type 0, the
 * first matching key in a fixed order picks one of four helpers. Each helper sets the visibility
 * of every field it touches, so a recycled row drops the previous row's look. The list object is
 * held by reference, so callers change it in place and then call onNotifyDataSetChanged.
 */
package pelbezo.weblogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pelbezo.imeeting.R;

class UserInfoAdapter extends BaseAdapter {

	private LayoutInflater		   	m_listContainer; 
	/**
	 * Holds the caller's list object itself; the activity's list and this field are the same
	 * object.
	 */
	private List<Map<String,String>>m_MapItems;
	private Context				   	m_context;
	
	/**
	 * 0 selects the profile-row layout and key handling; any other value takes the branch keyed by
	 * "agencyname1" when binding.
	 */
	private int					   	m_nViewType;

    public UserInfoAdapter(Context context,List<Map<String,String>> itemlist,int viewtype) {
    	
    	m_context=context;  
    	
    	m_listContainer = LayoutInflater.from(context);
    	
    	m_MapItems=itemlist;
    	
    	m_nViewType=viewtype;
	}
    
	@Override
	public int getCount() {
		return m_MapItems.size();
	}

	@Override
	public Object getItem(int position) {
		return m_MapItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id; UserInfoActivity's click handler uses that id as the
		// list index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		ListItemView listItemView;
	
		// Null means there is no row to recycle. The inflate path builds the holder and stores it
		// as the tag, which the else branch reads back on reuse.
		if(convertView==null)
		{
			listItemView =new ListItemView();
			
			if(m_nViewType==0){
				convertView =m_listContainer.inflate(R.layout.userinfo_listview_style, null);
			
				listItemView.firstline=(ImageView)convertView.findViewById(R.id.first_line);
				
				listItemView.nextline=(ImageView)convertView.findViewById(R.id.next_line);
				listItemView.finalline=(ImageView)convertView.findViewById(R.id.final_line);
				listItemView.firstblank=(LinearLayout)convertView.findViewById(R.id.first_blank);
				
				listItemView.linearout0=(LinearLayout)convertView.findViewById(R.id.linearlayout);
				listItemView.cleancache0=(TextView)convertView.findViewById(R.id.vp_clean);
				listItemView.loginout0=(TextView)convertView.findViewById(R.id.loginout);
				listItemView.usertitle0=(TextView)convertView.findViewById(R.id.usertext);
				listItemView.userinfo0=(TextView)convertView.findViewById(R.id.userinfo);
				listItemView.agencyinfo0=(ImageView)convertView.findViewById(R.id.agencyinfo);
			
			}else if(m_nViewType==1){
				
					
			}
		
			convertView.setTag(listItemView);
		}
		else
		{
			listItemView=(ListItemView)convertView.getTag();
		} 
		//设置文字和图片
		Map<String,String> map=m_MapItems.get(position);
		
		if(m_nViewType==0){
			
			String strUserName=map.get("username");
			String strName=map.get("name");
			String strMyagency=map.get("projectname");
			
			String strSchoolName=map.get("schoolname");
			String strClassName=map.get("classname");
			String strSoftEdition=map.get("softedition");
			
			String strBlank=map.get("blank");
			
			String strClean=map.get("clean");
			String strLoginout=map.get("loginout");
			
			//设置退出
			if(strLoginout!=null){
				OnLoginoutItem(listItemView);
			}
			else if(strBlank!=null){
				OnBlankItem(listItemView);
			}else if(strUserName!=null){
				OnSetCommonItem(listItemView,"用户名",strUserName);
				
			}else if(strName!=null){
				OnSetCommonItem(listItemView,"姓名",strName);
	
			}else if(strSchoolName!=null){
				OnSetCommonItem(listItemView,"学校",strSchoolName);
				
			}else if(strClassName!=null){
				OnSetCommonItem(listItemView,"班级",strClassName);
				
			}else if(strSoftEdition!=null){
				OnSetCommonItem(listItemView,"无限宝版本",strSoftEdition);
			}else if(strMyagency!=null){				
				OnSetCommonItem(listItemView,"我的机构",strMyagency);
			
			}else if(strClean!=null){
				OnCleanItem(listItemView);
			}

		}else{
				
			String stragencyname1=map.get("agencyname1");
				
			// For this layout the top blank and top line show only at position 0, and the last
			// position swaps the next line for the final line. Example with 3 rows: position 0
			// shows the top blank, top line and next line; position 1 shows only the next line;
			// position 2 shows only the final line.
			if(position==0){
				listItemView.firstblank.setVisibility(View.VISIBLE);
				listItemView.firstline.setVisibility(View.VISIBLE);
			}else{
				listItemView.firstblank.setVisibility(View.GONE);
				listItemView.firstline.setVisibility(View.GONE);
				
			}
			
			if(stragencyname1!=null)
				listItemView.agencyname1.setText(stragencyname1);
				
			//显示隐藏分隔线
			if(position!=m_MapItems.size()-1){
				listItemView.nextline.setVisibility(View.VISIBLE);
				listItemView.finalline.setVisibility(View.GONE);
			}else{
				listItemView.nextline.setVisibility(View.GONE);
				listItemView.finalline.setVisibility(View.VISIBLE);
			}
		}	
		return convertView;
	}
	
	/**
	 * Shows only the logout text framed by the top and final lines, and hides the info fields, the
	 * cleanup text and the spacer container.
	 */
	private void OnLoginoutItem(ListItemView listItemView){
		
		//隐藏首部空白栏
		listItemView.firstblank.setVisibility(View.GONE);
		listItemView.firstline.setVisibility(View.VISIBLE);
		listItemView.nextline.setVisibility(View.GONE);
		listItemView.finalline.setVisibility(View.VISIBLE);
		
		listItemView.linearout0.setVisibility(View.GONE);
		listItemView.cleancache0.setVisibility(View.GONE);
		
		//显示退出栏
		listItemView.loginout0.setVisibility(View.VISIBLE);
		listItemView.usertitle0.setVisibility(View.GONE);
		listItemView.userinfo0.setVisibility(View.GONE);
		listItemView.agencyinfo0.setVisibility(View.GONE);
		
	}
	
	/**
	 * Uses the same separators as the logout row but shows the cleanup text instead of the logout
	 * text.
	 */
	private void OnCleanItem(ListItemView listItemView){
		
		//隐藏首部空白栏
		listItemView.firstblank.setVisibility(View.GONE);
		listItemView.firstline.setVisibility(View.VISIBLE);
		listItemView.nextline.setVisibility(View.GONE);
		listItemView.finalline.setVisibility(View.VISIBLE);
		
		listItemView.linearout0.setVisibility(View.GONE);
		listItemView.cleancache0.setVisibility(View.VISIBLE);
		
		listItemView.loginout0.setVisibility(View.GONE);
		listItemView.usertitle0.setVisibility(View.GONE);
		listItemView.userinfo0.setVisibility(View.GONE);
		listItemView.agencyinfo0.setVisibility(View.GONE);
		
	}
	
	/**
	 * Hides every separator and text and shows only linearout0, so the row acts as a spacer.
	 */
	private void OnBlankItem(ListItemView listItemView){
		
		//隐藏首部空白栏
		listItemView.firstblank.setVisibility(View.GONE);
		listItemView.firstline.setVisibility(View.GONE);
		listItemView.nextline.setVisibility(View.GONE);
		listItemView.finalline.setVisibility(View.GONE);
		
		listItemView.linearout0.setVisibility(View.VISIBLE);
		listItemView.cleancache0.setVisibility(View.GONE);
		
		listItemView.loginout0.setVisibility(View.GONE);
		listItemView.usertitle0.setVisibility(View.GONE);
		listItemView.userinfo0.setVisibility(View.GONE);
		listItemView.agencyinfo0.setVisibility(View.GONE);
		
	}
	
	/**
	 * The separator style comes from comparing the title text. The username title shows the top
	 * blank, top line and next line, as the first row of a group. The version title shows only the
	 * final line, as the last row. Any other title shows only the next line. Titles come from the
	 * literals passed in getView, so renaming a title there changes which style it gets.
	 */
	private void OnSetCommonItem(ListItemView listItemView,String strTitle,String strInfo){
		
		//用户名分隔线不同
		if(strTitle.compareTo("用户名")==0){
			listItemView.firstline.setVisibility(View.VISIBLE);
			listItemView.firstblank.setVisibility(View.VISIBLE);
			listItemView.nextline.setVisibility(View.VISIBLE);
			listItemView.finalline.setVisibility(View.GONE);
		}else if(strTitle.compareTo("无限宝版本")==0){
			listItemView.firstline.setVisibility(View.GONE);
			listItemView.firstblank.setVisibility(View.GONE);
			listItemView.nextline.setVisibility(View.GONE);
			listItemView.finalline.setVisibility(View.VISIBLE);
		}
		else{
			listItemView.firstblank.setVisibility(View.GONE);
			listItemView.firstline.setVisibility(View.GONE);
			listItemView.nextline.setVisibility(View.VISIBLE);
			listItemView.finalline.setVisibility(View.GONE);
		}
		listItemView.linearout0.setVisibility(View.GONE);
		listItemView.cleancache0.setVisibility(View.GONE);
		
		listItemView.loginout0.setVisibility(View.GONE);
		listItemView.usertitle0.setVisibility(View.VISIBLE);
		listItemView.userinfo0.setVisibility(View.VISIBLE);
		listItemView.agencyinfo0.setVisibility(View.GONE);
		
		listItemView.usertitle0.setText(strTitle);
		listItemView.userinfo0.setText(strInfo);
		
	}
	
	/**
	 * Holder for one row's child views, stored as the row's tag so findViewById runs only when the
	 * row is inflated.
	 */
	public final class ListItemView{
	        TextView			agencyname1;

	        LinearLayout		firstblank;
	        ImageView			firstline;

	        ImageView			nextline;
	        ImageView			finalline;
	        
	        //clean & loginout
	        LinearLayout		linearout0;
	        TextView			cleancache0;
	        TextView			loginout0;
	       
	        TextView			usertitle0;
	        TextView			userinfo0;
	        ImageView			agencyinfo0;
	 }
	
	/**
	 * Public wrapper the activity calls after setting the adapter, so the list redraws from the
	 * current map contents.
	 */
	public void onNotifyDataSetChanged() {
		this.notifyDataSetChanged();
    }
	
}
