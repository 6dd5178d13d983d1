/*
 * Backs a user list with a list of user IDs. The adapter keeps the reference it is given rather
 * than a copy, so its count and items follow changes to that list. Rows are built by
 * UserListBaseAdapter, using the m_context and m_OwnerListView fields inherited from it.
 * saveItemPositions records which users are on screen, and onNotifyDataSetChanged(true) then
 * scrolls so that the first of those users still present keeps the old top offset.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pelbezo.common.UserListBaseAdapter;

class UserListAdapter extends UserListBaseAdapter
{
    private List<Integer> m_pUserListInfoArray;// 引用外部的用户列表
    /**
     * IDs of the rows visible at the last saveItemPositions. It stays null until that method is
     * first called.
     */
    private List<Integer> m_VisibleItemUserID;
   
    UserListViewController m_pVC = null;

    public UserListAdapter(Context context, List<Integer> userListInfoArray, UserListViewController pVC)
    {
        m_pVC = pVC;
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
        return m_pUserListInfoArray.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (m_pVC == null)
        {
            return null;
        }

        return super.getView(position, convertView, parent);
    }

    /**
     * Stores the user ID at each position from the first to the last visible one inclusive,
     * replacing any earlier list; e.g. positions 3 to 5 store the IDs at indexes 3, 4 and 5.
     */
    public void saveItemPositions()
    {
        int iFirstVisibleItem = m_OwnerListView.getFirstVisiblePosition();
        int iLastVisibleItem = m_OwnerListView.getLastVisiblePosition();
        m_VisibleItemUserID = new ArrayList<Integer>();
        for (int i = iFirstVisibleItem; i <= iLastVisibleItem; i++)
        {
            Integer dwUserID = (Integer) getItem(i);
            m_VisibleItemUserID.add(dwUserID);
        }
    }

    /**
     * saveItemPositions must run before a restoring call. The pixel offset of the current first
     * child is kept, and the saved IDs are scanned in order for the first one still in the list.
     * For example, with saved [7, 12, 3], user 7 gone and 12 now at index 4, row 4 is placed at
     * the old offset.
     */
    public void onNotifyDataSetChanged(boolean bRestorePos)// 刷新列表，可保持之前的位置
    {
        int newPosition = -1;
        int newTop = 0;
        if (bRestorePos)
        {
            View view = m_OwnerListView.getChildAt(0);
            newTop = (view == null) ? 0 : view.getTop();

            Iterator<Integer> iterator = m_VisibleItemUserID.iterator();
            while (iterator.hasNext())// 找到用户新的位置
            {
                Integer dwUserID = iterator.next();
                if (m_pUserListInfoArray.contains(dwUserID))
                {
                    newPosition = m_pUserListInfoArray.indexOf(dwUserID);
                    break;
                }
            }
        }
        super.notifyDataSetChanged();
        // No match (-1) is treated as "nothing to restore": the list stays where it is and the
        // saved IDs are kept.
        if (bRestorePos && newPosition != -1)
        {
            m_OwnerListView.setSelectionFromTop(newPosition, newTop);// 移动后之前看到的人不动
            // Cleared only after a successful restore, so the next restore needs a fresh save.
            m_VisibleItemUserID.clear();
        }
    }
}
