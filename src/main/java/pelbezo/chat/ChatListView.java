package pelbezo.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import pelbezo.common.VPUtils;

/**
 * Chat message list. While it measures, isOnMeasure tells the adapters to return rows without
 * binding their content (ChatAdapter.getView).
 */
public class ChatListView extends ListView {
	public boolean isOnMeasure = false;
	private ListAdapter m_Adapter = null;
	private long m_lLastScrollToEndTime = 0;

	public ChatListView(Context context) {
		super(context);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		isOnMeasure = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		isOnMeasure = false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		m_Adapter = adapter;
		super.setAdapter(adapter);
	}

	/** The adapter as it was set (getAdapter may wrap it with headers/footers). */
	public ListAdapter getAdapter2() {
		return m_Adapter;
	}

	public boolean isAtBottom() {
		int count = getCount();
		return count == 0 || getLastVisiblePosition() >= count - 1;
	}

	public void scrollToEnd() {
		m_lLastScrollToEndTime = VPUtils.getTickCount64();
		setSelection(getCount() - 1);
	}

	public long getLastScrollToEndTime() {
		return m_lLastScrollToEndTime;
	}
}
