/*
 * Supplies the cells of an emotion picker grid. getView builds a fresh EmotionItemView for every
 * position, ignoring convertView, and lets ChatViewController fill it for that position. Each
 * cell's width comes from the vp_EmotionWidth dimension and its height wraps the content.
 */
package pelbezo.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import pelbezo.imeeting.R;
import pelbezo.imeeting.viewcontroller.ChatViewController;

public class EmotionImageAdapter extends BaseAdapter {
	ChatViewController m_pVC = null;
	private Context mContext;

	private int m_size = 0;

	public EmotionImageAdapter(Context context, ChatViewController pVC) {
		this.m_pVC = pVC;
		this.mContext = context;
		m_size = (int) mContext.getResources().getDimension(R.dimen.vp_EmotionWidth);
	}

	public int getCount() {
		// One more cell than ChatViewController.getMapSize reports.
		return m_pVC.getMapSize() + 1; // returns count of images
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		EmotionItemView imageview = new EmotionItemView(mContext);
		m_pVC.setEmotionItemView(imageview, position);
		imageview.setLayoutParams(new AbsListView.LayoutParams(m_size,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		imageview.setGravity(Gravity.CENTER);
		return imageview;
	}
}
