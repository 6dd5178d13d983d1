package pelbezo.common;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round head picture: the image is clipped to a circle; an optional dark mask with a centred text
 * ("连麦中", "已静音"...) lies over it, and a front picture on top can cycle through a list of
 * drawables (the talking animation).
 */
public class CircleImageView extends ImageView {
	private boolean m_bShowMask = false;
	private String m_strText = "";
	private Bitmap m_FrontBitmap = null;
	private List<Integer> m_Images = new ArrayList<Integer>();
	private int m_nIntervalTime = 200;
	private int m_nImageIndex = 0;
	private boolean m_bAnimRunning = false;

	private Paint m_MaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_TextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path m_ClipPath = new Path();

	private Runnable m_AnimRunnable = new Runnable() {
		@Override
		public void run() {
			if (!m_bAnimRunning || m_Images.isEmpty()) {
				return;
			}
			m_nImageIndex = (m_nImageIndex + 1) % m_Images.size();
			showImage(m_nImageIndex);
			postDelayed(this, m_nIntervalTime);
		}
	};

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		m_MaskPaint.setColor(Color.argb(0x99, 0, 0, 0));
		m_TextPaint.setColor(Color.WHITE);
		m_TextPaint.setTextAlign(Paint.Align.CENTER);
		m_TextPaint.setTextSize(VPUtils.sp2px(12));
	}

	public void setShowMask(boolean bShowMask) {
		m_bShowMask = bShowMask;
		invalidate();
	}

	public void setText(String strText) {
		m_strText = strText == null ? "" : strText;
		invalidate();
	}

	// null时擦除前景图
	public void setFrontBitmap(Bitmap bitmap) {
		m_FrontBitmap = bitmap;
		invalidate();
	}

	public void setImages(List<Integer> images) {
		m_Images = images == null ? new ArrayList<Integer>() : images;
		m_nImageIndex = 0;
	}

	public void setIntervalTime(int nIntervalTime) {
		m_nIntervalTime = nIntervalTime;
	}

	public void startAnim() {
		stopAnim();
		if (m_Images.isEmpty()) {
			return;
		}
		m_bAnimRunning = true;
		m_nImageIndex = 0;
		showImage(0);
		postDelayed(m_AnimRunnable, m_nIntervalTime);
	}

	public void stopAnim() {
		m_bAnimRunning = false;
		removeCallbacks(m_AnimRunnable);
		if (m_FrontBitmap != null) {
			m_FrontBitmap = null;
			invalidate();
		}
	}

	private void showImage(int nIndex) {
		m_FrontBitmap = BitmapFactory.decodeResource(getResources(), m_Images.get(nIndex));
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		m_bAnimRunning = false;
		removeCallbacks(m_AnimRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);

		canvas.save();
		m_ClipPath.reset();
		m_ClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.clipPath(m_ClipPath);
		super.onDraw(canvas);
		if (m_bShowMask) {
			canvas.drawCircle(cx, cy, radius, m_MaskPaint);
		}
		canvas.restore();

		if (m_FrontBitmap != null && !m_FrontBitmap.isRecycled()) {
			RectF dst = new RectF(cx - radius / 2, cy - radius / 2, cx + radius / 2, cy + radius / 2);
			canvas.drawBitmap(m_FrontBitmap, new Rect(0, 0, m_FrontBitmap.getWidth(), m_FrontBitmap.getHeight()), dst, null);
		}
		if (!m_strText.isEmpty()) {
			Paint.FontMetrics fm = m_TextPaint.getFontMetrics();
			canvas.drawText(m_strText, cx, cy - (fm.ascent + fm.descent) / 2, m_TextPaint);
		}
	}
}
