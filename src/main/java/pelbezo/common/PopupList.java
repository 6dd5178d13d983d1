package pelbezo.common;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Long-press menu for the rows of a list: a dark bar of text items shown above the pressed row.
 * The listener decides whether the menu opens, gets the chosen item, and is told when it closes.
 */
public class PopupList {

	public interface PopupListListener {
		boolean showPopupList(View adapterView, View contextView, int contextPosition);
		void onPopupListClick(View contextView, int contextPosition, int position);
		void onPopupListDismiss(PopupWindow popupWindow, View contextView, int contextPosition);
	}

	private Context m_Context;
	private PopupWindow m_PopupWindow = null;

	public PopupList(Context context) {
		m_Context = context;
	}

	public void bind(final ListView listView, final List<String> popupItemList, final PopupListListener listener) {
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null && !listener.showPopupList(parent, view, position)) {
					return false;
				}
				showPopupListWindow(view, position, popupItemList, listener);
				return true;
			}
		});
	}

	private void showPopupListWindow(final View contextView, final int contextPosition, List<String> popupItemList,
			final PopupListListener listener) {
		hidePopupListWindow();
		LinearLayout bar = new LinearLayout(m_Context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(Color.argb(0xCC, 0x20, 0x20, 0x20));
		int nPadding = (int) VPUtils.dip2px(10);
		for (int i = 0; i < popupItemList.size(); i++) {
			final int position = i;
			TextView item = new TextView(m_Context);
			item.setText(popupItemList.get(i));
			item.setTextColor(Color.WHITE);
			item.setPadding(nPadding * 2, nPadding, nPadding * 2, nPadding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onPopupListClick(contextView, contextPosition, position);
					}
					hidePopupListWindow();
				}
			});
			bar.addView(item);
		}

		final PopupWindow popupWindow = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (m_PopupWindow == popupWindow) {
					m_PopupWindow = null;
				}
				if (listener != null) {
					listener.onPopupListDismiss(popupWindow, contextView, contextPosition);
				}
			}
		});
		m_PopupWindow = popupWindow;

		bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		contextView.getLocationOnScreen(location);
		int x = location[0] + (contextView.getWidth() - bar.getMeasuredWidth()) / 2;
		int y = Math.max(0, location[1] - bar.getMeasuredHeight());
		popupWindow.showAtLocation(contextView, Gravity.NO_GRAVITY, x, y);
	}

	public void hidePopupListWindow() {
		if (m_PopupWindow != null && m_PopupWindow.isShowing()) {
			m_PopupWindow.dismiss();
		}
		m_PopupWindow = null;
	}
}
