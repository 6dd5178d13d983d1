/*
 * Shows the meeting participants in a list row by row, one row per user ID in the list supplied at
 * construction, which the adapter keeps a reference to rather than copying. For each row, getView
 * decorates the row's outline images by its position, builds a display name through getUserName,
 * and uses status bits from UserStatusMgr to show the hand-up, camera and mic icons. Icon clicks
 * are forwarded to VideoMgr or AudioMgr. To keep the scroll position across a refresh, a caller
 * first calls saveItemPositions to record which users are on screen, then calls
 * onNotifyDataSetChanged(true) after changing the list.
 */
package pelbezo.imeeting;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pelbezo.common.UserListBaseAdapter;

/**
 * m_VisibleItemUserID is filled only by saveItemPositions and is null until that runs; m_Act is
 * only null-checked in getView.
 */
class UserListTeacherAdapter extends UserListBaseAdapter
{
	private List<Integer>		m_pUserListInfoArray;
	private List<Integer>		m_VisibleItemUserID;
	private UserListTeacherActivity	m_Act = null;

	public UserListTeacherAdapter(Context context, List<Integer> userListInfoArray, UserListTeacherActivity Act)
	{
		m_Act = Act;
		m_context = context;
		m_pUserListInfoArray = userListInfoArray;
	}

	@Override
	public int getCount()
	{	
		return m_pUserListInfoArray.size();
	}

	@Override
	public Object getItem(int position)
	{
		if(position < m_pUserListInfoArray.size())
		{
			return m_pUserListInfoArray.get(position);
		}

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Without an activity no row is built, and the list receives null for this position.
		if(m_Act == null)
		{
			return null;
		}
		
		UserListItemView listItemView;
		
		// Rows are recycled: a new row is inflated and its child views are looked up once, then
		// cached in the tag so that reused rows skip findViewById for those four views.
		if (convertView == null) 
		{
			listItemView = new UserListItemView();
			listItemView.m_adapter = UserListTeacherAdapter.this;
			convertView = View.inflate(m_context, R.layout.user_listitem_teacher, null);	
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			
			listItemView.item_username_text = (TextView) convertView.findViewById(R.id.userlist_item_username);
			listItemView.item_camera_btn = (ImageView) convertView.findViewById(R.id.userlist_item_camera_btn);
			listItemView.item_mic_btn = (ImageView) convertView.findViewById(R.id.userlist_item_mic_btn);
			listItemView.item_firstline_blank = (LinearLayout) convertView.findViewById(R.id.userlist_item_firstline_blank);
			
			convertView.setTag(listItemView);		
		} 
		else
		{
			listItemView = (UserListItemView) convertView.getTag();
		}
		if(position == 0)
		{
			listItemView.item_firstline_blank.setVisibility(View.VISIBLE);
		}
		else 
		{
			listItemView.item_firstline_blank.setVisibility(View.GONE);
		}
		
		//用户列表样式
		ImageView firstline = (ImageView)convertView.findViewById(R.id.first_line);
		ImageView nextline =  (ImageView)convertView.findViewById(R.id.next_line);
		ImageView finalline =  (ImageView)convertView.findViewById(R.id.final_line);
		
		// The three line images act as a connector: the first row shows the top piece, middle rows
		// the continuing piece, and the last row the closing piece. A single-row list shows the
		// top and closing pieces together.
		if(position == 0)
		{
			firstline.setVisibility(View.VISIBLE);
			if(getCount() == 1)
			{
				nextline.setVisibility(View.INVISIBLE);
				finalline.setVisibility(View.VISIBLE);
			}
			else
			{
				nextline.setVisibility(View.VISIBLE);
				finalline.setVisibility(View.INVISIBLE);
			}
		}
		else if(position == (getCount() - 1))
		{
			firstline.setVisibility(View.INVISIBLE);
			nextline.setVisibility(View.INVISIBLE);
			finalline.setVisibility(View.VISIBLE);
		}
		else
		{
			firstline.setVisibility(View.INVISIBLE);
			nextline.setVisibility(View.VISIBLE);
			finalline.setVisibility(View.INVISIBLE);
		}
		
		// getItem returns null past the end of the list, so a stale position still gets a
		// decorated row but no user data.
		final Integer dwUserID = (Integer)this.getItem(position);
		if(dwUserID == null)
		{
			return convertView;
		}
		
		listItemView.m_dwUserID = dwUserID;
		listItemView.m_nPosition = position;
		listItemView.m_convertView = convertView;
		listItemView.m_parentView = parent;
		
		String strNickName = getUserName(dwUserID);
		
		listItemView.item_username_text.setText(strNickName);
		int nStatues = UserStatusMgr.getInstance().getUserStatus(dwUserID);
		
		ImageView handupImg = (ImageView)convertView.findViewById(R.id.userlist_item_handup);
		// Each status bit is tested on its own; for example, a status of 0x0025 shows the hand-up
		// icon and a camera icon without the selected image, because bit 0x0002 is clear.
		if((nStatues & 0x0020) == 0x0020) {
			handupImg.setVisibility(View.VISIBLE);
		} else {
			handupImg.setVisibility(View.INVISIBLE);
		}
		
		if((nStatues & 0x0004) == 0x0004) // has camera
		{
			if((nStatues & 0x0002) == 0x0002)
			{
				listItemView.item_camera_btn.setImageResource(R.drawable.icon_user_camera_sel);
			}
			else
			{
				listItemView.item_camera_btn.setImageResource(R.drawable.icon_user_camera);
			}
			
			listItemView.item_camera_btn.setVisibility(View.VISIBLE);
			// A new listener is bound on every call, so a recycled row always acts on the user it
			// currently shows.
			listItemView.item_camera_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					VideoMgr.getInstance().onCameraButtonClicked(dwUserID);
				}
			});
		}
		else
		{
			// Hidden buttons are also made non-clickable, because a recycled row may still hold a
			// listener for an earlier user.
			listItemView.item_camera_btn.setVisibility(View.INVISIBLE);
			listItemView.item_camera_btn.setClickable(false);
		}
		
		if((nStatues & 0x0040) == 0x0040) // has mic
		{	
			if((nStatues & 0x0001) == 0x0001)
			{
				listItemView.item_mic_btn.setImageResource(R.drawable.icon_user_mic_sel);
				listItemView.startTimer();
			}
			else
			{
				listItemView.item_mic_btn.setImageResource(R.drawable.icon_user_mic);
				// Both non-active mic branches clear the flash flag and stop the item's timer, so
				// a recycled row does not keep the previous user's mic state.
				listItemView.m_bMICNeedsFlash = false;	
				listItemView.stopTimer();								
			}
			listItemView.item_mic_btn.setVisibility(View.VISIBLE);
			listItemView.item_mic_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					AudioMgr.getInstance().onMicButtonClicked(dwUserID);
				}
			});
		}
		else
		{
			listItemView.item_mic_btn.setVisibility(View.INVISIBLE);
			listItemView.item_mic_btn.setClickable(false);
			listItemView.m_bMICNeedsFlash = false;
			listItemView.stopTimer();
		}
			
		listItemView.m_bMIC_StaticPIC = true;
		
		return convertView;
	}
	
	/**
	 * Chooses the name from UserMgr's full user data first, and falls back to the nickname lookup
	 * only when it returns a non-empty string; otherwise the default text is kept. One role suffix
	 * is then appended, checked in the order presenter, host, answer teacher, so a user matching
	 * several roles gets only the first. An extra marker is added when the user is this device's
	 * own user.
	 */
	private String getUserName(int dwUserID)
	{
		//用户列表显示名字信息
		UserMgr.UserInfoData InfoData = UserMgr.getInstance().getUserDataByID(dwUserID);
		String strNickName = "未知用户名";
		if(InfoData != null)
		{
			strNickName = InfoData.m_NickName;
		}
		else
		{
			String strNickName1 = UserMgr.getInstance().getUserNickNameByUserID(dwUserID);
			if(!strNickName1.isEmpty())
			{
				strNickName = strNickName1;
			}
		}

		if(UserMgr.getInstance().isPresenter(dwUserID))
		{
			if(dwUserID == MeetingMgr.myUserID())
			{
				strNickName += " (主讲)(本机)";
			}
			else
			{
				strNickName += " (主讲)";
			}
		}
		else if(UserMgr.getInstance().isHost(dwUserID))
		{
			if(dwUserID == MeetingMgr.myUserID())
			{
				strNickName += " (助教)(本机)";
			}
			else
			{
				strNickName += " (助教)";
			}
		}
		else if(UserMgr.getInstance().isAnsTeacher(dwUserID)){
			if(dwUserID == MeetingMgr.myUserID()){
				strNickName += " (答疑)(本机)";
			}else{
				strNickName += " (答疑)";
			}	
		}
		return strNickName;
	}
	
	/**
	 * Reads the first and last visible positions of the owning list view, so it must be called
	 * before the backing list changes. It records the user IDs of those rows in on-screen order.
	 */
	public void saveItemPositions()
	{
		int startPosition = m_OwnerListView.getFirstVisiblePosition();
		int endPosition = m_OwnerListView.getLastVisiblePosition();
		
		m_VisibleItemUserID = new ArrayList<Integer>();
		for(int i = startPosition; i <= endPosition; ++i) {
			Integer dwUserID = (Integer) getItem(i);
			if(dwUserID != null) {
				m_VisibleItemUserID.add(dwUserID);
			}
		}
	}
	
	/**
	 * Example: the saved IDs are [7, 9, 12], and after the change the list is [3, 9, 12] because
	 * user 7 is gone. ID 9 is the first saved ID still present, at index 1, so the list scrolls to
	 * index 1 with the old top offset of its first child.
	 */
	public void onNotifyDataSetChanged(boolean bRestorePos) {
		int currentPosInList = -1, scrollItemTop = 0;
		if(bRestorePos) {
			View itemView = m_OwnerListView.getChildAt(0);
			// The offset is read from the current first child before notifying, because that
			// child's top is the partial scroll amount that is restored.
			scrollItemTop = itemView == null ? 0 : itemView.getTop();
			if(m_VisibleItemUserID != null) {
				for(Integer dwUserID: m_VisibleItemUserID) {
					if(m_pUserListInfoArray.contains(dwUserID)) {
						currentPosInList =  m_pUserListInfoArray.indexOf(dwUserID);
						break;
					}
				}
			}
		}
		super.notifyDataSetChanged();
		// With no match, the list is left where the notify put it.
		if(bRestorePos && currentPosInList >= 0) {
			m_OwnerListView.setSelectionFromTop(currentPosInList, scrollItemTop);
			// The saved IDs are cleared only after a successful restore, so a failed match leaves
			// them available for the next call.
			m_VisibleItemUserID.clear();
		}
	}
}
