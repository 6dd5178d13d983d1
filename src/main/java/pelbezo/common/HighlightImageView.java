/*
 * Draws a tutorial overlay. The view's drawable is copied into an offscreen bitmap and darkened. A
 * title bitmap chosen by the ImageType attribute is painted on top, and a mask shape is XOR-ed in
 * to cut a transparent hole over the highlighted area. onDraw builds this composite through
 * createMask, which measures the views handed in by the setters, places the title through
 * resetTitleImgPos and positions a button looked up in the tutorial view; the result is cached
 * behind a WeakReference until invalidate() recycles the mask. The video-mode flag, the tutorial
 * view and the free-operate mask bitmap are static, so every instance shares them.
 */
package pelbezo.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import pelbezo.imeeting.R;

public class HighlightImageView extends ImageView
{

	private static final String		TAG						= HighlightImageView.class
																	.getSimpleName();
	/**
	 * On non-pad devices the title bitmap is divided by this factor, so a 240x120 image becomes
	 * 200x100.
	 */
	private static float			fPhoneScale				= 1.2f;
	/**
	 * Static, so setVideoMode on any instance changes the mode every instance sees at its next
	 * mask rebuild.
	 */
	private static boolean			m_bIsInVideoMode		= false;
	private static View				m_TutorialView			= null;
	/**
	 * Decoded by the first constructor that finds it null and reused by all instances for the
	 * phone DOC and DOC_FREEOPERATE masks.
	 */
	private static Bitmap			m_FreeOperatorMaskBitmap = null;
	private Bitmap					m_MaskBitmap;
	private Paint					m_Paint;
	/**
	 * Holds one of the single-bit constants below; the constructor and resetTitleImgPos compare it
	 * with ==, while createMask tests it with &.
	 */
	private int						m_nType					= 0;
	public static final int			VIDEO					= 1;
	public static final int			DOC						= 1 << 1;
	public static final int			ATTANTION				= 1 << 2;
	public static final int			DOC_FREEOPERATE			= 1 << 3;
	private View					m_ParentView			= null;
	private LinearLayout			m_VideoviewBox			= null;			// video
	private LinearLayout			m_DocviewBox			= null;			// doc
	// view
	private View					m_VideoView				= null;
	private Bitmap					m_TitleBitmap;
	/**
	 * Pad-only VIDEO titles; createMask copies one of them into m_TitleBitmap depending on the
	 * static video-mode flag.
	 */
	private Bitmap					m_TitleVideoModeBitmap	= null;
	private Bitmap					m_TitleVidoeBitmap		= null;
	/**
	 * onDraw sets Y to -1 before createMask runs, so a value still below zero afterwards means no
	 * title position was set.
	 */
	private float					m_bmpTitleX				= 0;
	private float					m_bmpTitleY				= 0;																	// bitmap
	// 标题
	// X,Y坐标
	private WeakReference<Bitmap>	m_WeakBitmap;

	public HighlightImageView(Context context)
	{
		super(context);
		sharedConstructor(context);
	}

	public HighlightImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The attribute is read before sharedConstructor because m_nType selects which title
		// bitmap gets decoded; the one-argument constructor leaves it 0, so no title matches.
		getAttrs(context, attrs);
		sharedConstructor(context);
	}

	public HighlightImageView(Context context, AttributeSet attrs,
			int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		getAttrs(context, attrs);
		sharedConstructor(context);
	}

	/**
	 * Reads ImageType into m_nType, falling back to VIDEO when the attribute is absent, and
	 * recycles the TypedArray.
	 */
	private void getAttrs(Context context, AttributeSet attrs)
	{
		TypedArray typedarray = context.obtainStyledAttributes(attrs,
				R.styleable.HighlightImageView_attr);
		m_nType = typedarray.getInteger(
				R.styleable.HighlightImageView_attr_ImageType, VIDEO);
		typedarray.recycle();
	}

	protected Context	m_Context;

	private void sharedConstructor(Context context)
	{
		// Makes this view draw on a software layer.
		this.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);

		m_Context = context;
		if (m_TitleBitmap != null)
		{
			m_TitleBitmap.recycle();
		}

		Bitmap bmp = null;
		try
		{

			if (m_nType == VIDEO)
			{
				bmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.img_tutorial_text01);
				if (VPUtils.isPadDevice())
				{
					m_TitleVidoeBitmap = bmp;
					m_TitleVideoModeBitmap = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.img_tutorial_text04);
				}

			} else if (m_nType == DOC)
			{
				bmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.img_tutorial_text02);
			} else if (m_nType == ATTANTION)
			{
				bmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.img_tutorial_text03);
			} else if (m_nType == DOC_FREEOPERATE)
			{
				bmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.img_tutorial_zyll);
			}
			if (null == m_FreeOperatorMaskBitmap)
			{

				m_FreeOperatorMaskBitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.xdglmask_bg);
			}
			// Phone titles are scaled down. createScaledBitmap can hand back the same object when
			// the size is unchanged, so the source is recycled only when a new bitmap was made.
			if (!VPUtils.isPadDevice() && bmp != null)
			{
				m_TitleBitmap = Bitmap.createScaledBitmap(bmp,
						(int) ((1.0 * bmp.getWidth()) / fPhoneScale),
						(int) ((1.0 * bmp.getHeight()) / fPhoneScale), true);
				if (m_TitleBitmap != bmp && null != bmp
						&& !bmp.isRecycled())
				{
					bmp.recycle();
				}
			} else
			{
				m_TitleBitmap = bmp;
			}

		} catch (OutOfMemoryError e)
		{
		}

		m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	}

	@Override
	public void invalidate()
	{
		// Recycling the mask and dropping the cached composite makes the next onDraw rebuild both,
		// which also recomputes the title and button positions.
		if (m_MaskBitmap != null)
		{
			m_MaskBitmap.recycle();
			m_WeakBitmap = null;
		}
		super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Inside the layout editor the view draws as a plain ImageView.
		if (!isInEditMode())
		{
			// The layer is always popped by restoreToCount in the finally block, including on the
			// early returns.
			int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
					Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
							| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
							| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			try
			{

				Bitmap offscreenBitmap = m_WeakBitmap != null ? m_WeakBitmap
						.get() : null;
				if (offscreenBitmap == null || offscreenBitmap.isRecycled())
				{

					Drawable drawable = getDrawable();

					if (drawable != null)
					{
						// populate off-screen bitmap if it is invalid

						offscreenBitmap = Bitmap.createBitmap(getWidth(),
								getHeight(), Bitmap.Config.ARGB_8888);
						Canvas offscreenCanvas = new Canvas(offscreenBitmap);
						drawable.setBounds(0, 0, getWidth(), getHeight());
						drawable.draw(offscreenCanvas);

						// Covers the copied drawable with a semi-transparent dark gray.
						offscreenCanvas.drawColor(Color
								.parseColor("#cc333333"));

						if (m_MaskBitmap == null || m_MaskBitmap.isRecycled())
						{
							// Resetting Y to -1 lets the VIDEO check below tell whether createMask
							// placed the title.
							m_bmpTitleY = -1;
							m_MaskBitmap = createMask();
						}

						// A VIDEO title still at Y -1 means no position was found. This frame draws
						// nothing and nothing is cached, so the next draw tries again.
						if (((m_nType == VIDEO) && (m_bmpTitleY < 0)))
						{
							if (null != m_MaskBitmap
									&& !m_MaskBitmap.isRecycled())
							{
								m_MaskBitmap.recycle();
								m_MaskBitmap = null;
							}
							return;
						}

						// Draw the title bitmap on the offscreen canvas, then
						// cut the highlighted area out with the mask.
						m_Paint.reset();
						m_Paint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.SRC_OVER));
						int nTitleImgHeight = m_TitleBitmap.getHeight();
						int nTitleImgWidth = m_TitleBitmap.getWidth();
						Rect titlerect = new Rect(0, 0, nTitleImgWidth,
								nTitleImgHeight);
						RectF drawtitlerect = new RectF(m_bmpTitleX,
								m_bmpTitleY, m_bmpTitleX + nTitleImgWidth,
								m_bmpTitleY + nTitleImgHeight);
						offscreenCanvas.drawBitmap(m_TitleBitmap, titlerect,
								drawtitlerect, m_Paint);

						m_Paint.reset();
						m_Paint.setFilterBitmap(false);
						// Where both the mask pixel and the offscreen pixel are opaque, XOR gives
						// alpha 0, so the mask shape becomes a hole showing what lies under this
						// view. Pixels under transparent mask areas keep the darkened image, and
						// an overlapping title is cut out too.
						m_Paint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.XOR));
						offscreenCanvas.drawBitmap(m_MaskBitmap, 0f, 0f,
								m_Paint);

						// Create a weak reference to the off-screen bitmap so
						// we may
						// reuse it.
						m_WeakBitmap = new WeakReference<Bitmap>(
								offscreenBitmap);
					}
				}

				// Stays null only when there was no drawable to copy.
				if (offscreenBitmap == null)
				{
					// No drawable to build the bitmap from; just exit
					return;
				}

				// Just draw the contents of off-screen bitmap
				m_Paint.setXfermode(null);
				canvas.drawBitmap(offscreenBitmap, 0f, 0f, m_Paint);
			} catch (Exception e)
			{
				// Any exception drops this frame and requests a collection; nothing is cached, so
				// the next draw tries again.
				System.gc();
			} finally
			{
				canvas.restoreToCount(sc);
			}
		} else
		{
			super.onDraw(canvas);
		}
	}

	/**
	 * Returns a view-sized bitmap that is transparent except for a black shape over the area to
	 * highlight. As side effects it sets m_bmpTitleX/Y and moves and shows the matching tutorial
	 * button. If no branch fills rect, it stays empty and drawOval paints nothing.
	 */
	private Bitmap createMask()
	{
		final int width = getWidth();
		final int height = getHeight();

		final Bitmap mask = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(mask);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);

		RectF rect = new RectF();
		float w = this.getWidth();
		float h = this.getHeight();
		if ((m_nType & VIDEO) != 0)
		{

			// On pads the title bitmap is swapped here, before any position is computed from its
			// size.
			if (VPUtils.isPadDevice())
			{

				if (m_bIsInVideoMode)
				{
					m_TitleBitmap = m_TitleVideoModeBitmap;
				} else
				{
					m_TitleBitmap = m_TitleVidoeBitmap;
				}
			}
			// With a video box set, m_VideoView and m_TutorialView are dereferenced, so they need
			// to be set as well.
			if (m_VideoviewBox != null)
			{
				LinearLayout videoview = (LinearLayout) m_VideoView
						.findViewById(R.id.videoview);
				LinearLayout localvideoview = (LinearLayout) m_VideoView
						.findViewById(R.id.localVideoview);
				RelativeLayout buttonview = (RelativeLayout) m_VideoView
						.findViewById(R.id.buttonview);
				// 需要获取信息的功能按钮
				Button btn_iknow = (Button) m_TutorialView
						.findViewById(R.id.video_tutorial_iknow_btn);
				RelativeLayout.LayoutParams layoutBtn = null;
				if (btn_iknow != null)
				{
					layoutBtn = (RelativeLayout.LayoutParams) btn_iknow.getLayoutParams();
				}
				if (VPUtils.isPadDevice())
				{
					rect = showButtonCircle();
					if (null != btn_iknow)
					{
						if (m_bIsInVideoMode)
						{
							// If dip2px(75) and dip2px(62) return 150 and 124, a 1000 px tall view
							// gives a top margin of 1000 - 150 - 124 = 726.
							int topMarge = (int) (getHeight()
									- VPUtils.dip2px(75) - VPUtils
										.dip2px(62));
							int rightMarge = (int) (VPUtils.dip2px(75));
							layoutBtn.topMargin = topMarge;
							layoutBtn.rightMargin = rightMarge;
						} else
						{
							// Puts the button under the title, whose Y was just set by
							// showButtonCircle.
							int topMarge = (int) (m_bmpTitleY
									+ m_TitleBitmap.getHeight() + VPUtils
										.dip2px(64));
							int rightMarge = (int) (VPUtils.dip2px(150));
							layoutBtn.topMargin = topMarge;
							layoutBtn.rightMargin = rightMarge;
						}
					}

				} else
				{
					// A visible remote or local video wins: its box is highlighted as a rectangle
					// and the method returns before the button below is moved or shown.
					if (videoview.getVisibility() == View.VISIBLE
							|| localvideoview.getVisibility() == View.VISIBLE)
					{
						rect = showVideoRect();
						canvas.drawRect(rect, paint);
						return mask;
					} else if (buttonview.getVisibility() == View.VISIBLE)
					{
						Button videobtn = (Button) buttonview
								.findViewById(R.id.button_openvideo);
						// If the open-video button is hidden, rect stays empty and the title Y
						// stays -1, so onDraw draws nothing for this frame.
						if (videobtn.getVisibility() == View.VISIBLE)
						{
							rect = showButtonCircle();
						}
					}
				}
				if (null != btn_iknow)
				{
					btn_iknow.setLayoutParams(layoutBtn);
					btn_iknow.setVisibility(View.VISIBLE);
				}
			}
		} else if ((m_nType & ATTANTION) != 0)
		{
			// Highlights the top-right corner, 50 dp wide, reaching 6 dp past the right edge, and
			// hangs the title right-aligned just under it.
			float rectleft = w - VPUtils.dip2px(50);
			float recttop = 0;
			float rectright = w + VPUtils.dip2px(6);
			float rectbottom = VPUtils.dip2px(41);
			rect = new RectF(rectleft, recttop, rectright, rectbottom);
			Button btn_iknow = (Button) m_TutorialView
					.findViewById(R.id.attantion_tutorial_iknow_btn);
			resetTitleImgPos(rectleft - VPUtils.dip2px(3), rectbottom + 10,
					1.0f);
			if (btn_iknow != null)
			{
				// 需要获取信息的功能按钮
				RelativeLayout.LayoutParams layoutBtn = (RelativeLayout.LayoutParams) btn_iknow
						.getLayoutParams();
				int topMarge;
				int rightmarge;
				// Both branches give the same top margin; only the right margin differs.
				if (VPUtils.isPadDevice())
				{
					topMarge = (int) (VPUtils.dip2px(44)
							+ m_TitleBitmap.getHeight() + VPUtils.dip2px(80));
					rightmarge = (int) (VPUtils.dip2px(135));
				} else
				{
					topMarge = (int) (VPUtils.dip2px(44)
							+ m_TitleBitmap.getHeight() + VPUtils.dip2px(80));
					rightmarge = (int) (VPUtils.dip2px(120));
				}
				layoutBtn.topMargin = topMarge;
				layoutBtn.rightMargin = rightmarge;
				btn_iknow.setLayoutParams(layoutBtn);
				btn_iknow.setVisibility(View.VISIBLE);
			}
		} else if (((m_nType & DOC) != 0) || (m_nType & DOC_FREEOPERATE) != 0)
		{
			if (m_DocviewBox != null)
			{
				Button btn_iknow = null;
				// On phones the shared mask bitmap is stretched into rect instead of an oval. Only
				// portrait fills rect, so in landscape the stretched mask covers an empty
				// rectangle and cuts no hole.
				if (!VPUtils.isPadDevice())
				{
					if ((m_nType & DOC) != 0)
					{
						btn_iknow = (Button) m_TutorialView
								.findViewById(R.id.docscale_tutorial_iknow_btn);
					} else
					{
						btn_iknow = (Button) m_TutorialView
								.findViewById(R.id.doc_tutorial_iknow_btn);
					}
					RelativeLayout.LayoutParams layoutBtn = null;
					if (btn_iknow != null)
					{
						layoutBtn = (RelativeLayout.LayoutParams) btn_iknow.getLayoutParams();
					}
					int orentation = getResources().getConfiguration().orientation;
					if (orentation == Configuration.ORIENTATION_PORTRAIT)
					{
						float RectLeft = m_DocviewBox.getLeft();
						float RectTop = m_DocviewBox.getTop();
						float RectRight = m_DocviewBox.getRight();
						float RectBottom = m_DocviewBox.getBottom();
						rect = new RectF(RectLeft, RectTop, RectRight,
								RectBottom);
						// Centers the title within the box's right edge: with a right edge of 1080
						// and a 600 px title, X is 240.
						float TitleImgLeft = (m_DocviewBox.getRight() - m_TitleBitmap
								.getWidth()) / 2;
						float TitleImgbottom = (m_DocviewBox.getBottom()) + VPUtils
								.dip2px(15);
						resetTitleImgPos(TitleImgLeft, TitleImgbottom, 1.0f);
						if (layoutBtn != null)
						{
							layoutBtn.topMargin = m_DocviewBox.getBottom()
									+ (int) VPUtils.dip2px(260);
						}

					} else if (orentation == Configuration.ORIENTATION_LANDSCAPE)
					{

						float TitleImgLeft = (m_DocviewBox.getRight() - m_TitleBitmap
								.getWidth()) / 2;
						float TitleImgbottom = (m_DocviewBox.getBottom()
								- m_TitleBitmap.getHeight()) / 2
								- VPUtils.dip2px(60);
						resetTitleImgPos(TitleImgLeft, TitleImgbottom, 1.0f);
						if (layoutBtn != null)
						{
							layoutBtn.topMargin = (int) (VPUtils.dip2px(50)
									+ m_TitleBitmap.getHeight() + VPUtils
										.dip2px(32));
						}

					}
					if (null != layoutBtn)
					{
						btn_iknow.setLayoutParams(layoutBtn);
						btn_iknow.setVisibility(View.VISIBLE);
					}
					Rect rect0 = new Rect(0, 0,
							m_FreeOperatorMaskBitmap.getWidth(),
							m_FreeOperatorMaskBitmap.getHeight());
					canvas.drawBitmap(m_FreeOperatorMaskBitmap, rect0, rect,
							paint);

					return mask;
				} else
				{
					// Pad positions are written directly, so they skip the centering fallback and
					// zero-clamping in resetTitleImgPos.
					float TitleImgLeft = (m_DocviewBox.getRight() - m_TitleBitmap
							.getWidth()) / 2;
					float TitleImgbottom = ((m_DocviewBox.getBottom()
							- m_TitleBitmap.getHeight()) / 2
							- VPUtils.dip2px(45) - VPUtils.dip2px(31));
					m_bmpTitleX = TitleImgLeft;
					m_bmpTitleY = TitleImgbottom;
					// 需要获取信息的功能按钮
					if ((m_nType & DOC) != 0)
					{
						btn_iknow = (Button) m_TutorialView
								.findViewById(R.id.docscale_tutorial_iknow_btn);
					} else
					{
						btn_iknow = (Button) m_TutorialView
								.findViewById(R.id.doc_tutorial_iknow_btn);
					}
					if (btn_iknow != null)
					{
						RelativeLayout.LayoutParams layoutBtn = (RelativeLayout.LayoutParams) btn_iknow
								.getLayoutParams();
						layoutBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						int topMarge = (int) (m_bmpTitleY
								+ m_TitleBitmap.getHeight() + VPUtils
									.dip2px(80));
						// Centers a 114 dp span inside the doc box's width.
						int leftMarge = (int) ((m_DocviewBox.getWidth() - VPUtils
								.dip2px(114)) / 2);
						layoutBtn.topMargin = topMarge;
						layoutBtn.leftMargin = leftMarge;
						btn_iknow.setLayoutParams(layoutBtn);
						btn_iknow.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// Paints the oval inscribed in rect.
		canvas.drawOval(rect, paint);

		return mask;
	}

	/**
	 * Grows the video box by 10 px on the left, top and bottom. A box as wide as this view
	 * collapses to an empty rectangle. The title is anchored 10 px right of the box's center and
	 * 10 px above its top.
	 */
	private RectF showVideoRect()
	{
		float left = (m_VideoviewBox.getLeft() - 10);
		float top = (m_VideoviewBox.getTop() - 10);
		float right = m_VideoviewBox.getRight();
		float bottom = m_VideoviewBox.getBottom() + 10;
		// For a VIDEO view not in video mode, a collapsed box gives the anchor (10, -10). The
		// title's X becomes 10 minus its width, so both coordinates are at or below zero and
		// resetTitleImgPos centers the title instead.
		if (m_VideoviewBox.getWidth() == getWidth())
		{
			left = 0;
			top = 0;
			right = 0;
			bottom = 0;
		}
		resetTitleImgPos(left + (right - left) / 2f + 10, top - 10, 1.0f);
		return new RectF(left, top, right, bottom);
	}

	private RectF showButtonCircle()
	{
		RectF middlerect = null;
		RelativeLayout buttonview = (RelativeLayout) m_VideoView
				.findViewById(R.id.buttonview);
		Button videobtn = (Button) buttonview
				.findViewById(R.id.button_openvideo);
		// Adds the left and top offsets of the parent view, video box, video view and button row
		// to move the button's coordinates into the frame used for the mask.
		float OffsetX = m_ParentView.getLeft() + m_VideoviewBox.getLeft()
				+ m_VideoView.getLeft() + buttonview.getLeft();
		float OffsetY = m_ParentView.getTop() + m_VideoviewBox.getTop()
				+ m_VideoView.getTop() + buttonview.getTop();
		float fInflat = 5f;
		int nLeft = videobtn.getLeft();
		int nRight = videobtn.getRight();
		int nTop = videobtn.getTop();
		int nBottom = videobtn.getBottom();
		// Shifts the circle left and up by small fractions of the button's size: an 86x52 button
		// moves 2 px each way, after growing 5 px on every side.
		float fAdjustOffsetX = (nRight - nLeft) / 43.0f;
		float fAdjustOffsetY = (nBottom - nTop) / 26.0f;
		final float left = videobtn.getLeft() + OffsetX - fInflat
				- fAdjustOffsetX;
		final float top = videobtn.getTop() + OffsetY - fInflat
				- fAdjustOffsetY;
		final float right = videobtn.getRight() + OffsetX + fInflat
				- fAdjustOffsetX;
		final float bottom = videobtn.getBottom() + OffsetY + fInflat
				- fAdjustOffsetY;
		if (m_bIsInVideoMode)
		{
			resetTitleImgPos(left - VPUtils.dip2px(40), top - VPUtils.dip2px(18),
					1.0f);
		} else
		{
			resetTitleImgPos(left + (right - left) / 2 + 10,
					VPUtils.dip2px(5) + bottom, 1.0f);
		}

		middlerect = new RectF();
		middlerect = new RectF(left, top, right, bottom);
		return middlerect;
	}

	/**
	 * Reads the anchor per type. In video mode a VIDEO anchor is the title's bottom-left corner;
	 * other VIDEO and ATTANTION anchors are its top-right; DOC types use it as the top-left. If
	 * both coordinates end up at or below zero, the title is centered in the view: a 1000x600 view
	 * and a 400x200 title give (300, 200). Negative values are then clamped to 0. Without a title
	 * bitmap nothing changes, so a VIDEO Y stays -1.
	 */
	private void resetTitleImgPos(float fTitleImgPosX, float fTitleImgPosY,
			float sacle)
	{
		if (m_TitleBitmap != null)
		{

			int nTitleImgHeight = (int) (m_TitleBitmap.getHeight() * sacle);
			int nTitleImgWidth = (int) (m_TitleBitmap.getWidth() * sacle);
			if (m_nType == VIDEO)
			{
				if (m_bIsInVideoMode)
				{
					float TitleImgLeft = fTitleImgPosX;
					float TitleImgbottom = fTitleImgPosY;
					m_bmpTitleX = TitleImgLeft;
					m_bmpTitleY = TitleImgbottom - nTitleImgHeight;
				} else
				{
					float TitleImgRight = fTitleImgPosX;
					float TitleImgTop = fTitleImgPosY;
					m_bmpTitleX = TitleImgRight - nTitleImgWidth;
					m_bmpTitleY = TitleImgTop;
				}
			} else if (m_nType == ATTANTION)
			{
				float TitleImgRight = fTitleImgPosX;
				float TitleImgTop = fTitleImgPosY;
				m_bmpTitleX = TitleImgRight - nTitleImgWidth;
				m_bmpTitleY = TitleImgTop;
			} else if (m_nType == DOC)
			{
				FullScreenTitleBmp(fTitleImgPosX, fTitleImgPosY);
			} else if (m_nType == DOC_FREEOPERATE)
			{
				FullScreenTitleBmp(fTitleImgPosX, fTitleImgPosY);
			}
			if ((m_bmpTitleX <= 0) && (m_bmpTitleY <= 0))
			{
				float TitleImgtop = (getWidth() - m_TitleBitmap.getWidth()) / 2;
				float TitleImgleft = (getHeight() - m_TitleBitmap.getHeight()) / 2;
				FullScreenTitleBmp(TitleImgtop, TitleImgleft);
			}
			if (m_bmpTitleX <= 0)
			{
				m_bmpTitleX = 0;
			}
			if (m_bmpTitleY <= 0)
			{
				m_bmpTitleY = 0;
			}
		}

	}

	/**
	 * Both orientations store the point unchanged; any other orientation value leaves the previous
	 * position in place.
	 */
	private void FullScreenTitleBmp(float fTitleImgPosX, float fTitleImgPosY)
	{
		int orentation = getResources().getConfiguration().orientation;
		if (orentation == Configuration.ORIENTATION_PORTRAIT)
		{
			float TitleImgLeft = fTitleImgPosX;
			float TitleImgTop = fTitleImgPosY;
			m_bmpTitleX = TitleImgLeft;
			m_bmpTitleY = TitleImgTop;

		} else if (orentation == Configuration.ORIENTATION_LANDSCAPE)
		{
			float TitleImgLeft = fTitleImgPosX;
			float TitleImgTop = fTitleImgPosY;
			m_bmpTitleX = TitleImgLeft;
			m_bmpTitleY = TitleImgTop;

		}
	}

	/**
	 * The setters only store references; the views are read the next time the mask is built.
	 */
	public void setParentView(View ParentView)
	{
		m_ParentView = ParentView;
	}

	/**
	 * Writes the static flag, so the change reaches every instance but shows only after
	 * invalidate() forces a mask rebuild.
	 */
	public void setVideoMode(boolean bVideoMode)
	{
		m_bIsInVideoMode = bVideoMode;
	}

	public static void setTutorialView(View TutorialView)
	{
		m_TutorialView = TutorialView;
	}

	public void setVideoviewBox(LinearLayout VideoviewBox)
	{
		m_VideoviewBox = VideoviewBox;
	}

	public void setDocviewBox(LinearLayout DocviewBox)
	{
		m_DocviewBox = DocviewBox;
	}

	public void setVideoView(View VideoView)
	{
		m_VideoView = VideoView;
	}
}
