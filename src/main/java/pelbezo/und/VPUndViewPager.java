/*
 * Draws one document page in a list row. setWPageObj loads the page's background bitmap and an
 * annotation bitmap of the same size, updateViewSizetoContent sizes the view to the background's
 * aspect ratio, and onDraw scales both bitmaps to the measured size over a solid fill. Bitmaps are
 * recycled whenever a new page is set and when the view leaves the window.
 */
package pelbezo.und;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import pelbezo.docview.VPDocView;
import pelbezo.docview.WPageObj;

public class VPUndViewPager extends View {
	private WPageObj m_wPageObj = null;
	private int m_dstImageWidth = 0;
	private int m_dstImageHeight = 0;
	private Bitmap m_bkBitmap = null;
	private Bitmap m_animBitmap = null;

	public VPUndViewPager(Context context) {
		super(context);
		Init(context);
	}

	public VPUndViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public VPUndViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Init(context);
	}

	private void Init(Context context) {
	}

	/**
	 * Recycles the previous bitmaps first, so every rebind reloads them; the annotation image is
	 * only requested when a background loaded.
	 */
	public void setWPageObj(WPageObj wPageObj, VPDocView pDocViewFake) {
		clearMemory();
		m_wPageObj = wPageObj;
		if (null != m_wPageObj) {
			m_bkBitmap = m_wPageObj.getPageBKStaticImage(m_wPageObj.getOwnerDoc(null));
			if (null != m_bkBitmap) {
				m_animBitmap = m_wPageObj.getPageAnnotationImage(m_bkBitmap.getWidth(), m_bkBitmap.getHeight(),
						pDocViewFake);
			}
		}
	}

	private void clearMemory() {
		if (null != m_bkBitmap && !m_bkBitmap.isRecycled()) {
			m_bkBitmap.recycle();
			m_bkBitmap = null;
		}
		if (null != m_animBitmap && !m_animBitmap.isRecycled()) {
			m_animBitmap.recycle();
			m_animBitmap = null;
		}
	}
	
	public boolean isLoadOk(){
		return m_bkBitmap != null;
	}

	/**
	 * Keeps the bitmap's aspect ratio at the given width, falling back to the measured width when
	 * 0: an 800x600 bitmap at width 1080 gets height 600 * 1080 / 800 = 810. Returns early with no
	 * bitmap.
	 */
	public void updateViewSizetoContent(int parentviewwidth) {
		if (null != m_wPageObj) {
			if (m_bkBitmap != null) {
				m_dstImageWidth = m_bkBitmap.getWidth();
				m_dstImageHeight = m_bkBitmap.getHeight();
			} else {
				m_dstImageWidth = 0;
				m_dstImageHeight = 0;
			}
			if (0 == m_dstImageHeight || 0 == m_dstImageWidth) {
				return;
			}

			int viewwidth = getMeasuredWidth();
			if (parentviewwidth != 0) {
				viewwidth = parentviewwidth;
			}
			int dstviewheight = m_dstImageHeight * viewwidth / m_dstImageWidth;
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			if (null == lp) {
				lp = new ViewGroup.LayoutParams(100, 100);
			}

			if (null != lp
					&& (lp.height != dstviewheight || lp.width != viewwidth)) {
				lp.height = dstviewheight;
				lp.width = viewwidth;
				this.setLayoutParams(lp);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.parseColor("#55585a"));

		if (null == m_wPageObj) {
			return;
		}

		if (null == m_bkBitmap || 0 == m_dstImageWidth
				|| 0 == m_dstImageHeight) {
			return;
		}

		// The same scale is used for both bitmaps, so the annotation layer stays aligned with the
		// background.
		Matrix matrix = new Matrix();
		matrix.postScale(this.getMeasuredWidth() * 1.0f / m_dstImageWidth,
				this.getMeasuredHeight() * 1.0f / m_dstImageHeight);
		canvas.drawBitmap(m_bkBitmap, matrix, null);

		if (null != m_animBitmap) {
			canvas.drawBitmap(m_animBitmap, matrix, null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		clearMemory();
	}
}
