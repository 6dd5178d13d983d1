/*
 * Supplies gallery cells for the picture list kept by ChatMgr: the item count is that map's size,
 * and getView builds an EmotionView showing the picture ID and text that GetIdByIndex returns for
 * the position.
 */
package pelbezo.imeeting;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;

public class ImageAdapter extends BaseAdapter {
	private int m_size = 0;
	// 构造器
	public ImageAdapter(Context c) {
		mContext = c;
		// Cell width in pixels, read once from the EmotionWidth dimension; cell height wraps the
		// content.
		m_size = (int) mContext.getResources().getDimension(R.dimen.EmotionWidth);
	}

	// 计算有多少项
	public int getCount() {
		return ChatMgr.getInstance().GetMapSize();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// 每次加载一项图片时都会调用这个方法
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a new cell.
		EmotionView imageview = new EmotionView(mContext);
		ChatMgr.getInstance().new PicInfo();
		ChatMgr.PicInfo p1 = ChatMgr.getInstance().GetIdByIndex(position);
		
		imageview.SetImage(p1.picid);
		imageview.SetText(p1.piccontent);
		imageview.setLayoutParams(new Gallery.LayoutParams(m_size, LinearLayout.LayoutParams.WRAP_CONTENT)); 
		
		imageview.setGravity(Gravity.CENTER);
		return imageview;
	}

	private Context mContext;
}
