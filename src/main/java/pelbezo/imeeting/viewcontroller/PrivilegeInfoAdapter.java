/*
 * Renders each PrivilegeInfoItem either as a spacer or as a named row with a toggle switch, and
 * reuses row views through a ListItemView holder stored as the view tag. The switch shows the
 * item's stored privilege from getPrivilege. Presses by the user go to setShownPrivilege. The list
 * is shared by reference with the activity, so changes to it appear after onNotifyDataSetChanged.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import pelbezo.imeeting.R;

class PrivilegeInfoAdapter extends BaseAdapter {
    private LayoutInflater m_listContainer;           //视图容器
    private List<PrivilegeInfoItem> m_ItemsList;

    public PrivilegeInfoAdapter(Context context, List<PrivilegeInfoItem> ItemsList) {
        m_listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
        m_ItemsList = ItemsList;
    }

    @Override
    public int getCount() {
        return m_ItemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_ItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the ID, since the list has no other key.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 自定义视图
        ListItemView listItemView = null;

        // A row view is inflated and its children are looked up only once; a recycled view brings
        // its holder back through the tag.
        if (convertView == null) {
            listItemView = new ListItemView();

            //获取list_item布局文件的视图
            convertView = m_listContainer.inflate(R.layout.privilegeinfo_listitem, null);

            //获取的此布局中的信息
            listItemView.firstblank = (LinearLayout) convertView.findViewById(R.id.first_blank);
            listItemView.privilege_item = (RelativeLayout) convertView.findViewById(R.id.privilege_item);
            listItemView.privilegeName = (TextView) convertView.findViewById(R.id.privilegeText);
            listItemView.btnSwitch = (ToggleButton) convertView.findViewById(R.id.vp_btn_switch);

            //设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        final PrivilegeInfoItem infoItem = (PrivilegeInfoItem) getItem(position);

        // Visibility is set both ways in each branch because a recycled view may last have shown
        // the other kind of row.
        if (infoItem.m_nType == PrivilegeInfoActivityHD.Type_Blank) {
            listItemView.firstblank.setVisibility(View.VISIBLE);
            listItemView.privilege_item.setVisibility(View.GONE);
            listItemView.privilegeName.setVisibility(View.GONE);
            listItemView.btnSwitch.setVisibility(View.GONE);
        } else {
            // The checked state comes from getPrivilege, the stored value, not from
            // getShownPrivilege.
            boolean bEnabled = infoItem.getPrivilege();
            if (bEnabled) {
                listItemView.btnSwitch.setChecked(true);
            } else {
                listItemView.btnSwitch.setChecked(false);
            }

            listItemView.firstblank.setVisibility(View.GONE);
            listItemView.privilege_item.setVisibility(View.VISIBLE);
            listItemView.privilegeName.setVisibility(View.VISIBLE);
            listItemView.privilegeName.setText(infoItem.m_strPrivilegeName);
            listItemView.btnSwitch.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind, so a recycled switch reports to the item now at
        // this position.
        listItemView.btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked during binding runs while the previous row's listener is still
                // attached. The isPressed check keeps those calls made in code from changing any
                // item.
                if (buttonView.isPressed()) // 只处理用户点击引起的变化
                {
                    if (isChecked) {
                        infoItem.setShownPrivilege(true);
                    } else {
                        infoItem.setShownPrivilege(false);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Public entry point that the activity uses to request a redraw.
     */
    public void onNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    /**
     * Holds the child views of one row so that reuse skips findViewById.
     */
    public final class ListItemView {                //自定义控件集合
        LinearLayout firstblank;
        RelativeLayout privilege_item;
        TextView privilegeName;
        ToggleButton btnSwitch;
    }
}
