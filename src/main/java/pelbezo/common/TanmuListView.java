package pelbezo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List of bullet comments laid over the video: it scrolls by itself and lets touches pass
 * through to the views below.
 */
public class TanmuListView extends ListView {

	public TanmuListView(Context context) {
		super(context);
	}

	public TanmuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TanmuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
