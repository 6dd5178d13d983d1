package pelbezo.desktopshare.struct;

import android.graphics.Rect;

/**
 * Header of a region message: header size, region type, rectangle count, size of the rectangle
 * buffer and the bounding rectangle.
 */
public class RGNDATAHEADER {
	public int dwSize;
	public int iType;
	public int nCount;
	public int nRgnSize;
	public Rect rect = new Rect();
}
