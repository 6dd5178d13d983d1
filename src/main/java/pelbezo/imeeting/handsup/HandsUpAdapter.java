/*
 * Adapter over a list of user IDs: the count and each item are read straight from the list handed
 * to the constructor, so a change made to that list shows on the next refresh. Without a bound
 * controller no row is built; otherwise UserListBaseAdapter builds the row.
 */
package pelbezo.imeeting.handsup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pelbezo.common.UserListBaseAdapter;
import pelbezo.imeeting.viewcontroller.HandsUpViewController;

public class HandsUpAdapter extends UserListBaseAdapter{
	HandsUpViewController m_pVC = null;
	private List<Integer> m_HandsUpUsers ;	// 举手列表
	
	public HandsUpAdapter(Context context, List<Integer> handsUpUsers, HandsUpViewController pVC) {
		super();
		m_pVC = pVC;
		m_context = context;
		m_HandsUpUsers = handsUpUsers;
	}
	
	@Override
	public int getCount() {
		return m_HandsUpUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return m_HandsUpUsers.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return (m_pVC == null) ? null : super.getView(position, convertView, parent);
	}
}
