/*
 * Collects rectangles into a list while growing one bounding rectangle that covers all of them;
 * init clears both, and addRect keeps the bound current.
 */
package pelbezo.desktopshare.struct;

import android.graphics.Rect;

import java.util.ArrayList;

public class REGION {
	public ArrayList<Rect> rectList = new ArrayList<Rect>();

	private Rect bound = new Rect();
	private boolean bFirstAdd = true;

	public void init() {
		bFirstAdd = true;
		bound.set(0, 0, 0, 0);
		rectList.clear();
	}

	/**
	 * The first rectangle after init is copied into the bound and later ones only widen it, so
	 * adding (0,0,10,10) then (5,-2,20,8) gives a bound of (0,-2,20,10).
	 */
	public void addRect(Rect r) {
		rectList.add(r);

		if (bFirstAdd == true) {
			bound.left = r.left;
			bound.right = r.right;
			bound.top = r.top;
			bound.bottom = r.bottom;

			bFirstAdd = false;
		} else {
			bound.left = bound.left < r.left ? bound.left : r.left;
			bound.right = bound.right > r.right ? bound.right : r.right;
			bound.top = bound.top < r.top ? bound.top : r.top;
			bound.bottom = bound.bottom > r.bottom ? bound.bottom : r.bottom;
		}
	}

	/**
	 * Returns the live bound object, which the next addRect or init changes in place.
	 */
	public Rect getBound() {
		return this.bound;
	}
}
