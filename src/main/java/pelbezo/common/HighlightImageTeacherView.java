/*
 * A tutorial overlay ImageView that covers itself with translucent black and then cuts one
 * soft-edged oval hole to spotlight a control. The hole's rectangle depends on m_curType, set
 * through setType, and on whether iMeetingApp reports pad or phone teacher mode; a type with no
 * rectangle leaves the whole view dark. The hole is drawn with a shadow trick that relies on the
 * software layer set in init.
 */
package pelbezo.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.iMeetingApp;

/**
 * 用于引导页面蒙黑的View
 */
public class HighlightImageTeacherView extends ImageView {

	private static final int TutorialBackgroundColor = 0xcc000000;
	private int m_curType = 0;
	private Context m_context = null;

	public HighlightImageTeacherView(Context context) {
		super(context);
		init(context);
	}

	public HighlightImageTeacherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HighlightImageTeacherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// On older Android versions, shadow layers on shapes other than text are drawn only in
		// software, and the SRC mode below must write into this view's own layer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);	// 软件层

		m_context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Adds anti-aliasing and bitmap filtering to every later draw on this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));		// 清除锯齿
		canvas.save();								// 保存canvas（很重要，否则会影响后续绘制）
		canvas.drawColor(TutorialBackgroundColor);	// 绘制半透明的背景色
		
		drawMaskView(canvas);
		canvas.restore();
	}

	public void setType(int type) {
		this.m_curType = type;
	}

	public int getType() {
		return m_curType;
	}

	/* 绘制引导页的蒙层（半透明状态下的镂空效果） */
	private void drawMaskView(Canvas canvas) {
		// The hole is skipped in the layout editor, so the preview shows only the dark fill.
		if(!isInEditMode()){
			if(iMeetingApp.getInstance().isTeacherPadMode()){
				drawMaskViewForPad(canvas);
			}else if(iMeetingApp.getInstance().isTeacherPhoneMode()){
				drawMaskViewForPhone(canvas);
			}
		}
	}

	/* Pad模式 */
	private void drawMaskViewForPad(Canvas canvas){
		RectF rc = new RectF();
		
		if (1 == m_curType) {
			if (GlobalSetting.getInstance().isOneToOneMode()) {
				// x positions are measured back from the right edge, so the hole follows the view
				// width.
				rc.set(this.getWidth() - VPUtils.dip2px(268), 5, this.getWidth() - VPUtils.dip2px(178), VPUtils.dip2px(48));// 一对一模式
			} else {
				rc.set(this.getWidth() - VPUtils.dip2px(320), 5, this.getWidth() - VPUtils.dip2px(230), VPUtils.dip2px(48));// 同堂模式
			}
		} else if (2 == m_curType) {
			rc.set(VPUtils.dip2px(330), 5, VPUtils.dip2px(375), VPUtils.dip2px(48));
		} else if (8 == m_curType) {
			rc.set(this.getWidth() - VPUtils.dip2px(45), 10, this.getWidth() - 5,
					VPUtils.dip2px(45));
		}

		// rc stays empty for any type not handled above, so no hole is cut.
		if (!rc.isEmpty()) {
			int offx = 1000;
			int offy = 1000;

			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			paint.setColor(Color.RED);
			paint.setShadowLayer(15, offx, offy, 0x00ffffff);	//设置阴影
			// The oval is drawn 1000 px up and left, off the view, and its shadow offset of +1000
			// lands exactly on rc. Under SRC the shadow's zero-alpha color replaces the dark fill,
			// leaving a hole whose edge fades over blur radius 15.
			rc.offset(-offx, -offy);
			canvas.drawOval(rc, paint);
			paint.reset();

			paint.reset();
		}
	}

	/* Phone模式 */
	private void drawMaskViewForPhone(Canvas canvas){
		RectF rc = new RectF();
		
		int iWidth = this.getWidth();
		int iHeight = this.getHeight();

		int iMargeH = (int) VPUtils.dip2px(40);
		// 底部边距
		int iMargeBottom = (int) VPUtils.dip2px(30);
		// If the view is narrower than 160 dip2px units, rcHeight drops to zero or below, rc is
		// empty, and no hole is drawn.
		int rcHeight = iWidth - (int)VPUtils.dip2px(160);		// 小正方形
		
		if (1 == m_curType) {
			rc.set(iMargeH, iHeight - iMargeBottom - rcHeight, iWidth - iMargeH, iHeight - iMargeBottom); // 圆形
		}

		if (!rc.isEmpty()) {
			// This is the same off-view shadow trick as the pad version, with a larger offset.
			int offx = 10000;
			int offy = 10000;

			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			paint.setColor(Color.RED);
			paint.setShadowLayer(15, offx, offy, 0x00ffffff);
			rc.offset(-offx, -offy);
			canvas.drawOval(rc, paint);
			paint.reset();

			paint.reset();
		}
	}
}
