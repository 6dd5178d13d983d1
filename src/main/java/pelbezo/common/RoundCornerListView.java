/*
 * A ListView that, when round-corner mode is on, changes its selector drawable at the start of
 * each touch. The new highlight matches the touched row's place in the list: rounded at both ends
 * when there is only one row, rounded top for the first row, rounded bottom for the last row and
 * square for the rest. setRoundCorner sets the mode flag, and onInterceptTouchEvent reads it on
 * every ACTION_DOWN before passing the event on to ListView.
 */
package pelbezo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import pelbezo.imeeting.R;

public class RoundCornerListView extends ListView {
	
	/**
	 * Defaults to on; while it is off, touches never change the selector.
	 */
	private boolean 				m_bNeedRoundCorner = true;
	
	public RoundCornerListView(Context context) {
        super(context);
    }

    public RoundCornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override 
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	if (m_bNeedRoundCorner) {
    		switch (ev.getAction()) {
    			case MotionEvent.ACTION_DOWN:
	    			{
	    				int itemnum = getItemNum(ev);
	    				// pointToPosition gives -1 when the touch is on no row, and then the
	    				// previous selector stays in place.
	    				if (itemnum == -1) {
                        } else if (itemnum == 0) {
                            // With one row the first index is also the last, e.g. count 1 gives
                            // last index 0, so that row gets corners at top and bottom.
                            if (itemnum == (getAdapter().getCount() - 1)) {
                                setSelector(R.drawable.list_corner_round_bg);
                            } else {
                                setSelector(R.drawable.list_corner_round_top_bg);
                            }
                        } else if (itemnum == (getAdapter().getCount() - 1)) {
                            setSelector(R.drawable.list_corner_round_bottom_bg);
                        } else {
                            setSelector(R.drawable.list_corner_shape_bg);
                        }
	    			}
	    			break;
				default:
					break;
    		}
    	}
		// Every path ends here, so changing the drawable never changes which touches are
		// intercepted.
		return super.onInterceptTouchEvent(ev);
    }
    
    private int getItemNum(MotionEvent event) {  
		float curY = event.getY();
		float curX = event.getX();
		// The adapter position itself, so it compares with the adapter's last index.
		return pointToPosition((int)curX, (int)curY);
    }
    
    public void setRoundCorner(boolean bNeedRoundCorner) {
    	m_bNeedRoundCorner = bNeedRoundCorner;
    }
}
