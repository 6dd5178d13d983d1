/*
 * Shows a shared document page or whiteboard, lets the user pan and pinch-zoom it, and turns
 * touches into pen strokes, shape objects, rubber-band selection, dragging and deletion that it
 * hands to the RemoteDocument. Each frame is first drawn into a static off-screen bitmap whose
 * canvas carries MoveControl's scale-and-translate matrix, then copied into the view and centred
 * when it is smaller than the view. Touches go from onTouchEvent through beforeTouchEvent and
 * dealAbnormalOperation to a branch for the work mode; selection and shape editing continue into
 * drawPath, which routes by the global DocUtil.m_wPenObjType. The off-screen bitmap, its canvas,
 * the page images and m_Noteable are static, so every instance of this view shares them.
 * RemoteDocument calls back through the INetDocmentView methods to switch the active document,
 * change pages and draw the page image.
 */
package pelbezo.docview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import pelbezo.common.VPLog;
import pelbezo.common.VPObservable;
import pelbezo.common.VPUtils;
import pelbezo.docview.penobj.ArrowObject;
import pelbezo.docview.penobj.BrushObject;
import pelbezo.docview.penobj.CircleObject;
import pelbezo.docview.penobj.CrossObject;
import pelbezo.docview.penobj.DxfRectObject;
import pelbezo.docview.penobj.ImgObj;
import pelbezo.docview.penobj.LineObject;
import pelbezo.docview.penobj.PenObj;
import pelbezo.docview.penobj.RectObject;
import pelbezo.docview.penobj.TickObject;
import pelbezo.docview.penobj.backgroud;
import pelbezo.docview.seg.AssetsSegDataMgr;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.PrivilegeMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.DocViewController;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.WGuid;

@SuppressLint("NewApi")
public class VPDocView extends View implements INetDocmentView {
	public static final int NULL_DOC = 0;
	public static final int REMOTE_DOC = 1;
	public static final int WHITE_BOARD = 2;

	/**
	 * Page size used for whiteboards and whenever no page image is loaded; multiplying by the fit
	 * scale gives the on-screen pixel size.
	 */
	public static final int WhiteBoardWidth = 950;
	public static final int WhiteBoardHeight = 1150;
	/**
	 * Work modes kept in m_nWorkMode; setWorkMode folds the value 1 into move mode.
	 */
	public static final int WorkMode_Move = 0;
	public static final int WorkMode_Brush = 2;
	public static final int WorkMode_Clean = 3;
	public static final int WorkMode_PickUp = 4;

	/**
	 * Controller shared by all views; invalidate, onDraw and onDrawPage call its checkDocView.
	 */
	private static DocViewController s_pDocViewController = null;
	/**
	 * Off-screen bitmap and canvas shared by every instance; checkMemBitmap sizes them and onDraw
	 * clears and repaints them each frame.
	 */
	private static Bitmap s_MemBitmap = null;
	private static Canvas s_MemCanvas = null;
	/**
	 * Upper zoom limit; checkMemBitmap lowers it by 10% each time the bitmap would be too large or
	 * cannot be allocated, and the scale getters in MoveControl clamp to it.
	 */
	private static float maxScaleValue = 10.0f;
	private static int s_MemBitmap_Width = 0;
	private static int s_MemBitmap_Height = 0;
	/**
	 * Image of the current page, from WPageObj.loadPageImg; its size drives the fit scale and the
	 * pan range. The fade-out image keeps the previous page on screen while the new one fades in.
	 */
	private static Bitmap m_pCurrPageImgOnlyOne = null;
	private static Bitmap m_pCurrPageImgFadeOut = null;
	/**
	 * Whether the local user may annotate, refreshed in onUserPrivilegeChange; the drawing modes
	 * drop back to move mode while it is false.
	 */
	private static boolean m_Noteable = false;
	private MaskFilter m_Blur;
	private MaskFilter m_Emboss;
	private Paint m_Paint;

	/**
	 * IDs of documents whose free-navigation prompt has already been shown.
	 */
	private Set<String> m_PromptedFreeNavigateDocIDSet;
	public IMainActivity m_pIMainActivity;
	/**
	 * Web view of H5 slides, set by the player that shows them.
	 */
	public PPTView m_PPTView = null;

	/**
	 * Window after touch down within which a second finger turns a drawing gesture into a pan or
	 * pinch.
	 */
	private final int TouchEventWorkModeDelayMs = 500;
	/**
	 * Minimum gap in ms between live stroke updates sent with modifyPenObj; the longer gap applies
	 * once a stroke has more than 500 points.
	 */
	private final int SEND_PENDATA_TIME_INTERVAL = 100;
	private final int SEND_PENDATA_ZLIB_TIME_INTERVAL = 1000;

	private PaintFlagsDrawFilter m_pfd = null;
	private Path mPath = null;

	/**
	 * Document shown; touch handling returns early and drawing skips it while this is null.
	 */
	private RemoteDocument m_pCurrDoc = null;
	/**
	 * Page and animation step whose image is held in m_pCurrPageImgOnlyOne; a mismatch with the
	 * document's current ones makes onDrawPage load a new image.
	 */
	private WPageObj m_pCurrPageObj = null;
	private WPageAnimObj m_pCurrPageAnimObj = null;
	private int m_nCurrPageAnim = 0;
	private boolean m_isPolyLine = false;
	private boolean m_isDash = false;
	private boolean m_Hatch_Arc = false;
	/**
	 * Controls setPaint and resetPaint: 0 applies weight and dash on every draw and clears them
	 * after it, 1 applies them once then becomes 2, and 2 leaves the paint as it is.
	 */
	private int m_ResetPaint = 0;
	private int m_PaintWeight = 1;
	private boolean m_BeScaleMove = true;

	private boolean m_bThumbnailMode = false;

	/**
	 * Selection rectangle in page coordinates; left and top hold where the drag started, so it may
	 * be inverted until correctRect sorts it.
	 */
	private RectF m_SelectRect = new RectF();
	private DelBtn m_delBtn = null;
	/**
	 * Set when a document becomes active so that a gesture already in progress is ignored until
	 * the next touch down.
	 */
	private boolean m_bAbnormalTouch = false;
	private int m_nWorkMode = 0;
	/**
	 * Work mode the user chose, recorded by setDifWorkMode; each touch down restores m_nWorkMode
	 * to it after a two-finger switch to move mode.
	 */
	private int m_nPureWorkMode = 0;
	private Path m_Brush_Path = new Path();

	public ElePos m_ElePos = new ElePos();
	public final int ELEWITH = 10;
	public MoveControl m_MoveCtrol = new MoveControl();
	private boolean m_Foldbtn = false;
	private boolean m_SwitchTab = false;
	/**
	 * Only flings are handled, and onVPFling turns them into page changes.
	 */
	private GestureDetector.SimpleOnGestureListener m_simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return onVPFling(e1, e2, velocityX, velocityY);
		}
	};
	private GestureDetector m_detector = new GestureDetector(null,
			m_simpleOnGestureListener);
	/**
	 * Highest pointer count seen in the current move-mode gesture; onVPFling acts only when it
	 * reached two.
	 */
	private Integer m_FingerNumber = 0;
	/**
	 * View-pixel offset that centres content narrower or shorter than the view; set in onDraw and
	 * subtracted when touches are mapped to page coordinates.
	 */
	private Point m_pOffsetPoint = new Point(0, 0);
	/**
	 * Previous touch in page coordinates, stored at the end of each onTouchEvent; drag deltas are
	 * measured from it.
	 */
	private Point m_pLastPoint = new Point(0, 0);
	/**
	 * Tick counts from VPUtils.getTickCount of the last touch down and of the last stroke update
	 * sent.
	 */
	private int m_lastDownTime = 0;
	private int m_lastPenObjSendTick = 0;
	private VPDocForegroundView m_pDocForegroundView = null;
	/**
	 * Alpha of the incoming page image, animated up to 255 through setAlphaFadeInOut.
	 */
	private int m_nAlphaFadeInOut = 255;
	/**
	 * Layer type the view had when created, restored when software rendering is not required.
	 */
	private int m_initLayerType = 0;
	private ObjectAnimator m_pAlphaAnimator = null;
	private int m_nLastTouchMoveX = 0;
	private int m_nLastTouchMoveY = 0;

	/**
	 * Static, so one controller serves every view.
	 */
	public static void setController(DocViewController pDocViewController) {
		s_pDocViewController = pDocViewController;

	}

	/**
	 * Hands this view to CCJavaPlotDxfEnt; the drawEnt methods, drawPolyArc, drawHatch and
	 * drawMText paint into the shared off-screen canvas.
	 */
	public void setDxfView() {
		CCJavaPlotDxfEnt.SetDsView(this);
		showBrushAndEarser();

	}

	private void showBrushAndEarser() {
	}

	public VPDocView(Context context) {
		super(context);

		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();

		initDsView(context);
	}

	public VPDocView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
		initDsView(context);
	}

	/**
	 * The off-screen bitmap is prepared here so s_MemCanvas exists before the first invalidate
	 * sets its matrix; the layer type is captured before checkDocCompModeChange can switch it.
	 */
	public void initDsView(Context context) {
		m_pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		m_Paint = new Paint();
		m_Paint.setAntiAlias(true);
		m_Paint.setDither(true);
		m_Paint.setColor(Color.BLACK);
		m_Paint.setStyle(Paint.Style.STROKE);
		m_Paint.setStrokeJoin(Paint.Join.ROUND);
		m_Paint.setStrokeCap(Paint.Cap.ROUND);
		m_Paint.setStrokeWidth(1);

		// These filters are toggled on and off by embossViewImage and paintBlur.
		m_Emboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
		m_Blur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
		m_delBtn = new DelBtn(context);

		checkMemBitmap();
		mPath = new Path();
		m_PromptedFreeNavigateDocIDSet = new TreeSet<String>();
		m_nAlphaFadeInOut = 255;
		m_initLayerType = getLayerType();
		checkDocCompModeChange();
	}

	/**
	 * Forces software rendering when VPUtils asks for it or the "useDocCompMode" preference is 1,
	 * and otherwise goes back to the layer type captured at creation.
	 */
	public void checkDocCompModeChange() {
		int useDocCompMode = iMeetingApp.getInstance().getpreint(
				"useDocCompMode", 0);
		if (VPUtils.needDisableHardwareAcceleration() == true
				|| useDocCompMode == 1) {
			VPLog.logI("A needDisableHardwareAcceleration()=%b useDocCompMode=%d",VPUtils.needDisableHardwareAcceleration(),useDocCompMode);
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} else {
			VPLog.logI("B needDisableHardwareAcceleration()=%b useDocCompMode=%d",VPUtils.needDisableHardwareAcceleration(),useDocCompMode);
			setLayerType(m_initLayerType, null);
		}
	}

	/**
	 * Makes sure the shared off-screen bitmap exists and is big enough, retrying with a smaller
	 * maxScaleValue when the size cap is hit or allocation fails.
	 */
	private void checkMemBitmap() {
		int nWidth = (int) (WhiteBoardWidth * m_MoveCtrol.getPageFitScale());
		int nHeight = (int) (WhiteBoardHeight * m_MoveCtrol.getPageFitScale());

		final int nLastWidth = s_MemBitmap_Width;
		final int nLastHeight = s_MemBitmap_Height;

		// The current bitmap already covers the page at the current fit scale, so nothing changes.
		if (s_MemBitmap != null && nWidth <= s_MemBitmap_Width
				&& nHeight <= s_MemBitmap_Height) {
			return;
		}

		s_MemBitmap_Width = (int) (nWidth * 2.3);
		s_MemBitmap_Height = (int) (nHeight * 2.3);

		if (s_MemBitmap_Width >= ((int) (WhiteBoardWidth * maxScaleValue)))
			s_MemBitmap_Width = (int) (WhiteBoardWidth * maxScaleValue);
		if (s_MemBitmap_Height >= ((int) (WhiteBoardHeight * maxScaleValue)))
			s_MemBitmap_Height = (int) (WhiteBoardHeight * maxScaleValue);

		// The bitmap is sized for the largest zoom, so zooming in needs no reallocation.
		s_MemBitmap_Width = (int) (WhiteBoardWidth * maxScaleValue);
		s_MemBitmap_Height = (int) (WhiteBoardHeight * maxScaleValue);

		int nMaxWidth = 0;
		int nMaxHeight = 0;

		nMaxWidth = 0;
		if (nMaxWidth == 0) {
			// Size cap of 4000 pixels on each side.
			nMaxWidth = 4000;
		}
		nMaxHeight = 0;
		if (nMaxHeight == 0)
			nMaxHeight = nMaxWidth;

		// Too large for the render limit: shrink the max scale and retry
		if (s_MemBitmap_Width >= nMaxWidth || s_MemBitmap_Height >= nMaxHeight) {
			// Starting from 10, eleven 10% cuts bring the scale to about 3.14: at about 3.49 the
			// height is still 4009, while at about 3.14 the bitmap becomes roughly 2981 by 3608
			// pixels.
			maxScaleValue *= 0.9f;
			checkMemBitmap();
			return;
		}

		// Same size as before: the existing bitmap is kept.
		if (nLastWidth == s_MemBitmap_Width && nLastHeight == s_MemBitmap_Height)
			return;

		// The old bitmap is released before the new one is allocated, so both are not held at
		// once.
		if (s_MemBitmap != null) {
			s_MemBitmap.recycle();
		}
		VPLog.logI("checkMemBitmap s_MemBitmap_Width=%d s_MemBitmap_Height=%d maxScaleValue=%f", s_MemBitmap_Width, s_MemBitmap_Height, maxScaleValue);

		try {
			s_MemBitmap = null;
			s_MemCanvas = null;
			s_MemBitmap = Bitmap.createBitmap(s_MemBitmap_Width,
					s_MemBitmap_Height, Bitmap.Config.ARGB_8888);
			// Allocation failure is handled like an oversized request: shrink the scale and try
			// again.
			if (s_MemBitmap == null) {
				maxScaleValue *= 0.9f;
				checkMemBitmap();
				return;
			}
			s_MemCanvas = new Canvas(s_MemBitmap);
		} catch (OutOfMemoryError e) {
			VPLog.logE("checkMemBitmap OutOfMemoryError");
		}

		// Covers the OutOfMemoryError path, where the canvas was never created.
		if (s_MemBitmap == null || s_MemCanvas == null) {
			if (s_MemBitmap != null) {
				s_MemBitmap.recycle();
			}
			maxScaleValue *= 0.9f;
			checkMemBitmap();
		}
	}

	public void setForegroundView(VPDocForegroundView foregroundview) {
		m_pDocForegroundView = foregroundview;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		invalidate();
	}

	/**
	 * Draws the dashed selection outline only while the pen type is 1011 or 1012 and the rectangle
	 * is not all zero.
	 */
	private void drawselectrect(Canvas canvas) {
		if ((DocUtil.m_wPenObjType == 1011 || DocUtil.m_wPenObjType == 1012)) {
			if (m_SelectRect.left != 0 || m_SelectRect.right != 0
					|| m_SelectRect.top != 0 || m_SelectRect.bottom != 0) {
				RectF rect = new RectF(m_SelectRect);
				correctRect(rect);

				Paint pt = new Paint(m_Paint);
				float nowscale = m_MoveCtrol.getPageFitScale();
				// Widths and dash lengths are divided by the fit scale because the off-screen
				// canvas is scaled, which keeps them about 1 dp and 2 dp on screen.
				pt.setStrokeWidth(VPUtils.dip2px(1) / nowscale);
				pt.setColor(Color.parseColor("#6f6e6f"));
				PathEffect pe = new DashPathEffect(new float[] {
						VPUtils.dip2px(2) / nowscale,
						VPUtils.dip2px(2) / nowscale,
						VPUtils.dip2px(2) / nowscale,
						VPUtils.dip2px(2) / nowscale }, 0);
				pt.setPathEffect(pe);
				canvas.drawRect(rect, pt);

				if (m_nWorkMode == WorkMode_PickUp) {
					// In pick-up mode the inside is tinted, inset by 1 dp so the fill does not
					// cover the dashed border, but only when the box is wider and taller than 2
					// dp.
					if (rect.width() > VPUtils.dip2px(2) / nowscale					&& rect.height() > VPUtils.dip2px(2) / nowscale) {
						rect.left += VPUtils.dip2px(1) / nowscale;
						rect.right -= VPUtils.dip2px(1) / nowscale;
						rect.top += VPUtils.dip2px(1) / nowscale;
						rect.bottom -= VPUtils.dip2px(1) / nowscale;
						pt.setStyle(Paint.Style.FILL);
						pt.setColor(Color.parseColor("#33a8e1ff"));
						canvas.drawRect(rect, pt);
					}
				}

				// The delete button appears only once something is selected in pick-up mode.
				if (m_nWorkMode == WorkMode_PickUp
						&& DocUtil.m_wPenObjType == 1012) {
					m_delBtn.draw(canvas);
				}
			}
		}

	}

	/**
	 * Runs at the start of each draw so that AssetsSegDataMgr has the application context before
	 * the document draws.
	 */
	private void prepareDxfEnvironmentData() {
		if (m_pIMainActivity != null) {
			AssetsSegDataMgr.Instance(m_pIMainActivity.getActivity().getApplicationContext());
		}
	}

	/**
	 * Repaints the whole scene into s_MemCanvas, whose matrix invalidate set, and then copies the
	 * visible part into the view's canvas.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		prepareDxfEnvironmentData();

		canvas.setDrawFilter(m_pfd);
		s_MemCanvas.setDrawFilter(m_pfd);
		checkMemBitmap();
		// The base view draws into the off-screen canvas, not the view's canvas.
		super.onDraw(s_MemCanvas);

		if (m_Foldbtn) {
			popdimess();
			m_Foldbtn = false;
		}

		// The light grey fill clears the previous frame before the document repaints.
		s_MemCanvas.drawColor(Color.argb(255, 247, 247, 247));

		if (m_pCurrDoc != null) {
			// The document draws its page and pen objects; m_SelectRect is passed along for the
			// selection state.
			m_pCurrDoc.draw(s_MemCanvas, m_Paint, m_SelectRect);
		}
		drawselectrect(s_MemCanvas);
		m_ElePos.drawPos(s_MemCanvas, m_Paint);

		// With no document the whole off-screen bitmap is copied at the origin without centring.
		if (m_pCurrDoc == null) {
			canvas.drawBitmap(s_MemBitmap, 0, 0, m_Paint);
		} else if (m_pCurrDoc.m_bWhiteBoard == NULL_DOC) {
			if (m_SwitchTab) {
				popdimess();
				m_SwitchTab = false;
			}

			// The page image is not loaded yet: a page with a background file gets plain white,
			// and any other page shows the off-screen content.
			if (m_pCurrPageImgOnlyOne == null) {
				m_SwitchTab = true;
				WPageObj pPageobj = m_pCurrDoc.getCurrentPage();
				if (pPageobj != null && pPageobj.wBackImg.m_wgFileID.isSet()) {
					canvas.drawColor(Color.WHITE);
				} else {

					// Example: whiteboard size at scale 0.8 is 760 by 920; in a 1080 by 1920 view
					// the offset is (160, 500), so the content is centred.
					Rect DrawRect = new Rect(0, 0,
							(int) (WhiteBoardWidth * m_MoveCtrol
									.getPageFitScale()), (int) (WhiteBoardHeight * m_MoveCtrol
									.getPageFitScale()));

					int iContentWidth = DrawRect.width();
					int iContentHeight = DrawRect.height();

					m_pOffsetPoint.x = 0;
					m_pOffsetPoint.y = 0;
					if (getWidth() > iContentWidth && iContentWidth > 0) {
						m_pOffsetPoint.x = (getWidth() - iContentWidth) / 2;
					}
					if (getHeight() > iContentHeight && iContentHeight > 0) {
						m_pOffsetPoint.y = (getHeight() - iContentHeight) / 2;
					}

					Rect DrawRect2 = new Rect(m_pOffsetPoint.x,
							m_pOffsetPoint.y, m_pOffsetPoint.x + iContentWidth,
							m_pOffsetPoint.y + iContentHeight);
					canvas.drawBitmap(s_MemBitmap, DrawRect, DrawRect2, m_Paint);
				}
				s_pDocViewController.checkDocView();
			} else {
				// The source size is the page image scaled by the fit scale, so the copied region
				// matches what the off-screen canvas drew.
				Rect DrawRect = new Rect(0,
						0,
						(int) (m_pCurrPageImgOnlyOne.getWidth() * m_MoveCtrol
								.getPageFitScale()),
						(int) (m_pCurrPageImgOnlyOne.getHeight() * m_MoveCtrol
								.getPageFitScale()));
				int iContentWidth = DrawRect.width();
				int iContentHeight = DrawRect.height();

				m_pOffsetPoint.x = 0;
				m_pOffsetPoint.y = 0;
				if (getWidth() > iContentWidth && iContentWidth > 0) {
					m_pOffsetPoint.x = (getWidth() - iContentWidth) / 2;
				}
				if (getHeight() > iContentHeight && iContentHeight > 0) {
					m_pOffsetPoint.y = (getHeight() - iContentHeight) / 2;
				}

				Rect DrawRect2 = new Rect(m_pOffsetPoint.x, m_pOffsetPoint.y,
						m_pOffsetPoint.x + iContentWidth, m_pOffsetPoint.y
								+ iContentHeight);
				canvas.drawBitmap(s_MemBitmap, DrawRect, DrawRect2, m_Paint);

				s_pDocViewController.checkDocView();
			}
		} else if (m_pCurrDoc.m_bWhiteBoard != NULL_DOC) {
			// Whiteboards use the fixed whiteboard size for the copied region and the centring
			// offset.
			Rect DrawRect = new Rect(0, 0,
					(int) (WhiteBoardWidth * m_MoveCtrol.getPageFitScale()),
					(int) (WhiteBoardHeight * m_MoveCtrol.getPageFitScale()));
			int iContentWidth = DrawRect.width();
			int iContentHeight = DrawRect.height();

			m_pOffsetPoint.x = 0;
			m_pOffsetPoint.y = 0;
			if (getWidth() > iContentWidth && iContentWidth > 0) {
				m_pOffsetPoint.x = (getWidth() - iContentWidth) / 2;
			}
			if (getHeight() > iContentHeight && iContentHeight > 0) {
				m_pOffsetPoint.y = (getHeight() - iContentHeight) / 2;
			}

			Rect DrawRect2 = new Rect(m_pOffsetPoint.x, m_pOffsetPoint.y,
					m_pOffsetPoint.x + iContentWidth, m_pOffsetPoint.y
							+ iContentHeight);
			canvas.drawBitmap(s_MemBitmap, DrawRect, DrawRect2, m_Paint);
		}
	}

	public RemoteDocument getCurDoc() {
		return m_pCurrDoc;
	}

	/**
	 * Page actions need a document and DocManger's permission to change the shown page; the next
	 * three methods use the same guard.
	 */
	public boolean canDoPreAction() {
		if (m_pCurrDoc != null && DocManger.getInstance().canOptDocViewPage()) {
			return m_pCurrDoc.canDoPreAction();
		}
		return false;
	}

	public boolean canDoNextAction() {
		if (m_pCurrDoc != null && DocManger.getInstance().canOptDocViewPage()) {
			return m_pCurrDoc.canDoNextAction();
		}
		return false;
	}

	public void doPreAction() {
		if (m_pCurrDoc != null && DocManger.getInstance().canOptDocViewPage()) {
			m_pCurrDoc.doPreAction();
		}
	}

	public void doNextAction() {
		if (m_pCurrDoc != null && DocManger.getInstance().canOptDocViewPage()) {
			m_pCurrDoc.doNextAction();
		}
	}

	public int getCurPageNow() {
		if (m_pCurrDoc == null)
			return 0;
		return m_pCurrDoc.getCurPageNow();
	}

	/**
	 * Undoes eraseView and srcatopView by clearing the transfer mode and restoring full opacity.
	 */
	public void initViewPaint() {
		m_Paint.setXfermode(null);
		m_Paint.setAlpha(0xFF);
	}

	/**
	 * Switches the emboss filter on, or off when it is already set; setting it replaces any blur.
	 */
	public void embossViewImage() {
		if (m_Paint.getMaskFilter() != m_Emboss) {
			m_Paint.setMaskFilter(m_Emboss);
		} else {
			m_Paint.setMaskFilter(null);
		}
	}

	public void paintBlur() {
		if (m_Paint.getMaskFilter() != m_Blur) {
			m_Paint.setMaskFilter(m_Blur);
		} else {
			m_Paint.setMaskFilter(null);
		}
	}

	/**
	 * CLEAR mode makes anything drawn with m_Paint erase pixels.
	 */
	public void eraseView() {
		m_Paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	/**
	 * SRC_ATOP at half alpha draws only over pixels that are already there.
	 */
	public void srcatopView() {
		m_Paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		m_Paint.setAlpha(0x80);
	}

	public void setColor(int color) {
	}

	public int getColor() {
		return m_Paint.getColor();
	}

	/**
	 * Returns false when the requested mode was already active, because that toggles the view back
	 * to move mode.
	 */
	public boolean setWorkMode(int action) {
		if (action == m_nWorkMode) {
			m_nWorkMode = WorkMode_Move;
			popdimess();
			return false;
		}

		// Any selection is released and sent before the mode changes.
		clearSelectObj();
		m_nWorkMode = action;
		// Value 1 is treated as move mode.
		if (m_nWorkMode == 1) {
			m_nWorkMode = WorkMode_Move;
			popdimess();
		}
		if (m_nWorkMode == WorkMode_Brush) {
			popdimess();
		} else if (m_pDocForegroundView.m_points.size() != 0) {
			m_pDocForegroundView.m_points.clear();
			m_pDocForegroundView.invalidate();
		}
		// Clean and pick-up start with pen type 1011, so the next touch down begins a selection
		// rectangle.
		if (m_nWorkMode == WorkMode_Clean) {
			popdimess();
			DocUtil.m_wPenObjType = 1011;
		}
		if (m_nWorkMode == WorkMode_PickUp) {
			popdimess();
			DocUtil.m_wPenObjType = 1011;
		}
		return true;
	}

	/**
	 * Second touch entry that shifts y up by 50 pixels and passes view coordinates straight to
	 * drawPath; the codes 0, 1 and 2 equal ACTION_DOWN, ACTION_UP and ACTION_MOVE.
	 */
	public boolean onTouch(MotionEvent event) {
		if (!canDoTouchAction()) {
			return false;
		}

		int x = (int) event.getX();
		int y = (int) (event.getY() - 50);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			drawPath(x, y, 0);
			break;

		case MotionEvent.ACTION_UP:
			drawPath(x, y, 1);
			break;

		case MotionEvent.ACTION_MOVE:
			drawPath(x, y, 2);
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canDoTouchAction()) {
			return false;
		} 
		if (m_pCurrDoc == null) {
			return false;
		}
		
		// beforeTouchEvent can change m_nWorkMode, so the mode is read after it.
		boolean bTouchOK = beforeTouchEvent(event);

		float x = event.getX();
		float y = event.getY();

		// The fling detector and finger count are fed only in move mode; other modes reset the
		// count so a stroke cannot turn a page.
		if (m_nWorkMode == WorkMode_Move) {
			m_detector.onTouchEvent(event);
			int nFingerNum = event.getPointerCount();
			if (m_FingerNumber < nFingerNum) {
				m_FingerNumber = nFingerNum;
			}
		} else {
			m_FingerNumber = 0;
		}

		int nWorkMode = m_nWorkMode;
		// Thumbnail mode pans and zooms whatever the work mode is.
		if (m_bThumbnailMode) {
			nWorkMode = WorkMode_Move;
		}

		// Events rejected by beforeTouchEvent are still consumed so the gesture is not handed to
		// other views.
		if (!bTouchOK) {
			return true;
		}
		if (nWorkMode == WorkMode_Move && m_BeScaleMove) {
			if (event.getPointerCount() == 1) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Anchors a pan: the finger position and the current offset are kept so each
					// move adds the finger's travel to that offset.
					m_MoveCtrol.m_movex = x;
					m_MoveCtrol.m_movey = y;
					m_MoveCtrol.m_startx = m_MoveCtrol.m_endx;
					m_MoveCtrol.m_starty = m_MoveCtrol.m_endy;
					break;
				case MotionEvent.ACTION_UP:
					// The first single-finger event after a pinch re-anchors instead of panning,
					// so the page does not jump by the distance between the lifted finger and the
					// remaining one.
					if (m_MoveCtrol.m_isTwoPoint_ToOnePoint == false) {
						touchMoveCalculate(x, y);
					} else {
						m_MoveCtrol.m_movex = x;
						m_MoveCtrol.m_movey = y;
						m_MoveCtrol.m_startx = m_MoveCtrol.m_endx;
						m_MoveCtrol.m_starty = m_MoveCtrol.m_endy;
						m_MoveCtrol.m_isTwoPoint_ToOnePoint = false;
					}
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					if (m_MoveCtrol.m_isTwoPoint_ToOnePoint == false) {
						touchMoveCalculate(x, y);
					} else {
						m_MoveCtrol.m_movex = x;
						m_MoveCtrol.m_movey = y;
						m_MoveCtrol.m_startx = m_MoveCtrol.m_endx;
						m_MoveCtrol.m_starty = m_MoveCtrol.m_endy;
						m_MoveCtrol.m_isTwoPoint_ToOnePoint = false;
					}
					invalidate();
					break;
				default:
					break;
				}
			} else if ( event
					.getPointerCount() == 2) {
				// Midpoint of the two fingers, the anchor for a pinch.
				float mx = event.getX(0) / 2 + event.getX(1) / 2;
				float my = event.getY(0) / 2 + event.getY(1) / 2;
				// Masking removes the pointer index so ACTION_POINTER_DOWN and ACTION_POINTER_UP
				// match for either finger.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_MOVE:
					m_MoveCtrol.twoPointTouchMove(event);
					invalidate();
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					m_MoveCtrol.m_movex = mx;
					m_MoveCtrol.m_movey = my;
					m_MoveCtrol.m_startx = m_MoveCtrol.m_endx;
					m_MoveCtrol.m_starty = m_MoveCtrol.m_endy;
					m_MoveCtrol.twoPointTouchDown(event);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					m_MoveCtrol.twoPointTouchUp(event);
					invalidate();
					break;
				default:
					break;
				}
			}
		} else if (nWorkMode == WorkMode_Brush) {
			// Permission is checked again because it can change during a gesture; drawing falls
			// back to move mode.
			if (!m_pCurrDoc.getNetClassName().equalsIgnoreCase(
					"CRemoteDocument")
					|| m_Noteable == false
					|| MeetingMgr.getInstance().getWRFPlayingUserID() != 0
					|| MeetingMgr.getInstance().isMeetingLogined() == false) {
				m_nWorkMode = WorkMode_Move;
				return true;
			}
			
			WPageObj wpo = m_pCurrDoc.getCurrentPage();
			if (wpo == null)
				return true;

			// Only the pointer at index 0 with ID 0 extends the stroke, so extra fingers do not
			// add points.
			int nPointerID = event.getPointerId(0);
			switch (event.getAction()) {
			// Touch down only starts the on-screen preview; no pen object exists yet, so a tap
			// leaves nothing behind.
			case MotionEvent.ACTION_DOWN: {
				m_pCurrDoc.getCurrentPage().Currentobj = null;
				changePaint(true);
				m_pDocForegroundView.m_points.clear();
				m_pDocForegroundView.m_points.add(new PointF(x, y));
				m_pDocForegroundView.invalidDirtyRect((int) x, (int) y);

				m_pDocForegroundView.m_pointsRect.set(x, y, x, y);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (nPointerID == 0) {
					m_pDocForegroundView.m_points.add(new PointF(x, y));
					m_pDocForegroundView.invalidDirtyRect((int) x, (int) y);

					RectF rect = new RectF(m_pDocForegroundView.m_pointsRect);
					float left = Math.min(rect.left, x);
					float right = Math.max(rect.right, x);
					float top = Math.min(rect.top, y);
					float bottom = Math.max(rect.bottom, y);
					m_pDocForegroundView.m_pointsRect.set(left, top, right,	bottom);

					// The first move that leaves the starting point creates the BrushObject and
					// replays every buffered point. Screen points map to page coordinates as (x −
					// offset − pan) / scale, so x 500 with offset 160, pan −40 and scale 0.8
					// becomes 475.
					if (m_pCurrDoc.getCurrentPage().Currentobj == null) {
						if (m_pDocForegroundView.m_points.get(0).x == x
								&& m_pDocForegroundView.m_points.get(0).y == y)
							break;
						m_pCurrDoc.getCurrentPage().Currentobj = new BrushObject();
						changePaint(true);
						m_lastPenObjSendTick = VPUtils.getTickCount();
						for (PointF pt : m_pDocForegroundView.m_points) {
							m_pCurrDoc.getCurrentPage().Currentobj.drawPreobj((pt.x - m_pOffsetPoint.x - m_MoveCtrol.m_endx) / m_MoveCtrol.getPageFitScale(), (pt.y - m_pOffsetPoint.y - m_MoveCtrol.m_endy) / m_MoveCtrol.getPageFitScale(), 0);
						}
						// The new object is added to the current page of the document at once,
						// before any further points.
						m_pCurrDoc.addPenObj(m_pCurrDoc.getCurPageNow(), m_pCurrDoc.getCurrentPage().Currentobj, true, false);
					} else {
						m_pCurrDoc.getCurrentPage().Currentobj.drawPreobj((x - m_pOffsetPoint.x - m_MoveCtrol.m_endx) / m_MoveCtrol.getPageFitScale(), (y - m_pOffsetPoint.y - m_MoveCtrol.m_endy) / m_MoveCtrol.getPageFitScale(), 0);
						int nSendInterval = SEND_PENDATA_TIME_INTERVAL;
						// Long strokes are sent less often
						if (m_pCurrDoc.getCurrentPage().Currentobj.m_wPenObjType == 101
								&& ((BrushObject) m_pCurrDoc.getCurrentPage().Currentobj).pointsCount() > 500) {
							nSendInterval = SEND_PENDATA_ZLIB_TIME_INTERVAL;
						}
						// Later points go out at most once per interval; the final point is sent
						// on ACTION_UP.
						if (VPUtils.getTickCount() - m_lastPenObjSendTick > nSendInterval) {
							m_pCurrDoc.modifyPenObj(m_pCurrDoc.m_iCurrPage, m_pCurrDoc.getCurrentPage().Currentobj, true, false);
							m_lastPenObjSendTick = VPUtils.getTickCount();
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				// The last point is added and the whole stroke sent, then the preview is cleared.
				if (nPointerID == 0) {
					m_pDocForegroundView.m_points.add(new PointF(x, y));
					m_pDocForegroundView.invalidDirtyRect((int) x, (int) y);

					RectF rect = new RectF(m_pDocForegroundView.m_pointsRect);
					float left = Math.min(rect.left, x);
					float right = Math.max(rect.right, x);
					float top = Math.min(rect.top, y);
					float bottom = Math.max(rect.bottom, y);
					m_pDocForegroundView.m_pointsRect.set(left, top, right, bottom);

					m_pDocForegroundView.m_points.clear();
					m_pDocForegroundView.invalidate();
					if (m_pCurrDoc.getCurrentPage().Currentobj != null) {
						m_pCurrDoc.getCurrentPage().Currentobj.drawPreobj((x - m_pOffsetPoint.x
								- m_MoveCtrol.m_endx)/ m_MoveCtrol.getPageFitScale(), (y - m_pOffsetPoint.y
								- m_MoveCtrol.m_endy)/ m_MoveCtrol.getPageFitScale(), 0);
						m_pCurrDoc.modifyPenObj(m_pCurrDoc.m_iCurrPage, m_pCurrDoc.getCurrentPage().Currentobj, true);
						m_lastPenObjSendTick = VPUtils.getTickCount();
					}
				} else {
					m_pDocForegroundView.m_points.clear();
					m_pDocForegroundView.invalidate();
					if (m_pCurrDoc.getCurrentPage().Currentobj != null) {
						m_pCurrDoc.modifyPenObj(m_pCurrDoc.m_iCurrPage, m_pCurrDoc.getCurrentPage().Currentobj, true);
						m_lastPenObjSendTick = VPUtils.getTickCount();
					}
				}
				break;
			}
			default:
				break;
			}
		}

		else if (nWorkMode == WorkMode_Clean) {
			if (!m_pCurrDoc.getNetClassName().equalsIgnoreCase(
					"CRemoteDocument")
					|| m_Noteable == false
					|| MeetingMgr.getInstance().getWRFPlayingUserID() != 0
					|| MeetingMgr.getInstance().isMeetingLogined() == false) {
				m_nWorkMode = WorkMode_Move;
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The eraser works in page coordinates through drawPath, so selection applies to
				// page objects whatever the zoom.
				drawPath((x - m_pOffsetPoint.x - m_MoveCtrol.m_endx)
						/ m_MoveCtrol.getPageFitScale(), (y - m_pOffsetPoint.y - m_MoveCtrol.m_endy) / m_MoveCtrol.getPageFitScale(), event.getAction());
				break;
			case MotionEvent.ACTION_MOVE:
				drawPath((x - m_pOffsetPoint.x - m_MoveCtrol.m_endx)
						/ m_MoveCtrol.getPageFitScale(), (y - m_pOffsetPoint.y
						- m_MoveCtrol.m_endy)
						/ m_MoveCtrol.getPageFitScale(), event.getAction());
				break;
			case MotionEvent.ACTION_UP:
				drawPath(
						(x - m_pOffsetPoint.x - m_MoveCtrol.m_endx)
								/ m_MoveCtrol.getPageFitScale(),
						(y - m_pOffsetPoint.y - m_MoveCtrol.m_endy)
								/ m_MoveCtrol.getPageFitScale(),
						event.getAction());
				// Lifting the finger with objects selected deletes them from the current page at
				// once.
				if (DocUtil.m_wPenObjType == 1012) {
					ArrayList<WGuid> guid = new ArrayList<WGuid>();
					for (int index = 0; index < m_pCurrPageObj.SelectedList.size(); index++) {
						guid.add(m_pCurrPageObj.SelectedList.get(index).m_PenObjID);
					}
					if (guid.size() > 0) {
						m_pCurrDoc.deletePenObjs(m_pCurrDoc.m_iCurrPage, guid, true, false);
					}
				}
				// Pen type and rectangle are reset so the next touch starts a fresh selection.
				DocUtil.m_wPenObjType = 1011;
				m_SelectRect.setEmpty();
				invalidate();
				break;
			}
		} else if (nWorkMode == WorkMode_PickUp) {
			if (!m_pCurrDoc.getNetClassName().equalsIgnoreCase(
					"CRemoteDocument")
					|| m_Noteable == false
					|| MeetingMgr.getInstance().getWRFPlayingUserID() != 0
					|| MeetingMgr.getInstance().isMeetingLogined() == false) {
				m_nWorkMode = WorkMode_Move;
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				drawPath((x - m_pOffsetPoint.x - m_MoveCtrol.m_endx) / m_MoveCtrol.getPageFitScale(), (y - m_pOffsetPoint.y - m_MoveCtrol.m_endy) / m_MoveCtrol.getPageFitScale(), event.getAction());
				break;
			case MotionEvent.ACTION_MOVE:
				drawPath((x - m_pOffsetPoint.x - m_MoveCtrol.m_endx) / m_MoveCtrol.getPageFitScale(), (y - m_pOffsetPoint.y - m_MoveCtrol.m_endy) / m_MoveCtrol.getPageFitScale(), event.getAction());
				break;

			case MotionEvent.ACTION_UP:
				drawPath((x - m_pOffsetPoint.x - m_MoveCtrol.m_endx) / m_MoveCtrol.getPageFitScale(), (y - m_pOffsetPoint.y - m_MoveCtrol.m_endy) / m_MoveCtrol.getPageFitScale(), event.getAction());
				break;
			}
		}
		// Saved in page coordinates so drawSelecedtList can move objects by the difference from
		// the previous event.
		m_pLastPoint.set((int) ((x - m_pOffsetPoint.x - m_MoveCtrol.m_endx)
				/ m_MoveCtrol.getPageFitScale()),
				(int) ((y - m_pOffsetPoint.y - m_MoveCtrol.m_endy)
				/ m_MoveCtrol.getPageFitScale()));

		return true;
	}

	/**
	 * Returns false when the rest of onTouchEvent should ignore the event, and switches modes for
	 * two-finger gestures begun in a drawing mode.
	 */
	private boolean beforeTouchEvent(MotionEvent event) {
		// Without annotation rights or a logged-in meeting, or while MeetingMgr reports a playing
		// user, the view drops to move mode and the event is still handled as a pan.
		if (!m_pCurrDoc.getNetClassName().equalsIgnoreCase("CRemoteDocument")
				|| m_Noteable == false
				|| MeetingMgr.getInstance().getWRFPlayingUserID() != 0
				|| MeetingMgr.getInstance().isMeetingLogined() == false) {
			m_nWorkMode = WorkMode_Move;
			return true;
		}

		// Events of a gesture started before the document became active are dropped.
		if (dealAbnormalOperation(event)) {
			return false;
		}

		// A user who chose move mode has nothing to switch back to.
		if (m_nPureWorkMode == WorkMode_Move) {
			return true;
		}

		// Each touch down restores the chosen mode and starts the timer for the two-finger check
		// below.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setDifWorkMode(m_nPureWorkMode, false);
			m_MoveCtrol.m_isTwoPoint_ToOnePoint = false;
			m_lastDownTime = VPUtils.getTickCount();
		}
		// A second finger clears the after-pinch flag so the pinch itself is processed.
		if (event.getPointerCount() == 2) {
			m_MoveCtrol.m_isTwoPoint_ToOnePoint = false;
		}
		// After a pinch that interrupted a drawing gesture, the remaining single finger is ignored
		// until the next touch down.
		if (m_nWorkMode == WorkMode_Move && m_MoveCtrol.m_isTwoPoint_ToOnePoint) {
			return false;
		}

		// A second finger shortly after touch down switches to move mode and drops the started stroke
		if (event.getPointerCount() == 2) {
			// Example: down at tick 1000 and a second finger at 1400 turns the gesture into a pan;
			// at 1600 the stroke continues.
			int nowtime = VPUtils.getTickCount();
			if (nowtime - m_lastDownTime <= TouchEventWorkModeDelayMs) {
				setDifWorkMode(WorkMode_Move, false);
				// The stroke already created for the first finger is deleted so the pan leaves no
				// mark.
				if (m_nPureWorkMode == WorkMode_Brush) {
					PenObj po = m_pCurrDoc.getCurrentPage().Currentobj;
					if (po != null) {
						ArrayList<WGuid> guid = new ArrayList<WGuid>();
						guid.add(po.m_PenObjID);
						if (guid.size() > 0) {
							m_pCurrDoc.deletePenObjs(m_pCurrDoc.m_iCurrPage, guid, true, false);
						}
					}
					m_pDocForegroundView.m_points.clear();
					m_pDocForegroundView.invalidate();
				}
				return true;
			}
		}
		return true;
	}

	/**
	 * Returns true, after cleaning up, for events of a gesture that began before m_bAbnormalTouch
	 * was set; touch down clears the flag.
	 */
	private boolean dealAbnormalOperation(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			m_bAbnormalTouch = false;
			return false;
		}

		int nWorkMode = m_nWorkMode;
		if (m_bThumbnailMode) {
			nWorkMode = WorkMode_Move;
		}

		switch (nWorkMode) {
		case WorkMode_Brush:
			// The partial stroke is sent as it is and the preview cleared.
			if (m_bAbnormalTouch) {
				if (m_pCurrDoc.getCurrentPage().Currentobj != null) {
					m_pCurrDoc.modifyPenObj(m_pCurrDoc.m_iCurrPage, m_pCurrDoc.getCurrentPage().Currentobj, true);
				}
				m_pDocForegroundView.m_points.clear();
				m_pDocForegroundView.invalidate();
				return true;
			}
			break;
		case WorkMode_Clean:
		case WorkMode_PickUp:
			if (m_bAbnormalTouch) {
				// Selection is released and the pen type reset so the next touch starts fresh.
				clearSelectObj();
				DocUtil.m_wPenObjType = 1011;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Swaps edges so left ≤ right and top ≤ bottom; (50, 80, 10, 20) becomes (10, 20, 50, 80).
	 */
	public void correctionRect(RectF rect) {
		float middle;
		if (rect.left > rect.right) {
			middle = rect.left;
			rect.left = rect.right;
			rect.right = middle;
		}
		if (rect.top > rect.bottom) {
			middle = rect.top;
			rect.top = rect.bottom;
			rect.bottom = middle;
		}
	}

	/**
	 * Maps an angle to the angle on an ellipse with the given axes, working on the remainder
	 * within its 90° quadrant. Example: axes 200 and 100 at 45° give atan(2 · tan 45°) ≈ 63.4°; at
	 * 120° the quadrant is 1, the axes swap and atan(0.5 · tan 30°) ≈ 16.1° gives about 106.1°.
	 */
	public double toEllipseAngle(float longAxis, float shortAxis, double startarc) {
		float xlong = longAxis;
		float yshort = shortAxis;
		int level = (int) (startarc / 90.0);
		double anglearc = startarc % 90.0;
		// In the second and fourth quadrants the two axes trade places so the mapping stays
		// continuous.
		if (Math.abs(startarc) % 180.0 > 90.0) {
			xlong = shortAxis;
			yshort = longAxis;
		}
		double SweepAngle = Math.atan((double) xlong / yshort
				* Math.tan(Math.PI * anglearc / 180)) * 180 / Math.PI;
		return SweepAngle + level * 90;
	}

	/**
	 * The dash is added on the next setPaint and cleared by resetPaint while the reset policy is
	 * 0.
	 */
	void setPaintDash() {
		m_isDash = true;
	}

	void setPaintWeight(int pweight) {
		m_PaintWeight = pweight;
	}

	/**
	 * Applies the pending stroke width and dash to m_Paint according to m_ResetPaint.
	 */
	void setPaint() {
		if (m_ResetPaint == 1 || m_ResetPaint == 0) {
			m_Paint.setStrokeWidth(m_PaintWeight);
			if (m_isDash) {
				PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5,
						5 }, 1);
				m_Paint.setPathEffect(effects);
			}
			m_ResetPaint = (m_ResetPaint == 1) ? 2 : m_ResetPaint;
		}
	}

	/**
	 * Only policy 0 restores the paint after each draw; under 1 or 2 the settings carry over to
	 * later draws.
	 */
	void resetPaint() {
		if (m_ResetPaint == 0) {
			m_PaintWeight = 1;
			m_Paint.setPathEffect(null);
			m_isDash = false;
			mPath.reset();
		}
	}

	/**
	 * Sets the policy, and choosing 0 also restores the default width and dash at once.
	 */
	void resetPaintOn(int painton) {
		m_ResetPaint = painton;
		if (m_ResetPaint == 0) {
			m_PaintWeight = 1;
			m_Paint.setPathEffect(null);
			m_isDash = false;
			mPath.reset();
		}
	}

	public void clearPath() {
		mPath.reset();
	}

	/**
	 * Only adds the arc to the hatch path; nothing is drawn until drawHatch.
	 */
	public void drawHatchPolyArc(float iLeft, float iTop, float iRight,
			float iBottom, float iStartAngle, float iSweepAngle) {
		RectF oval = new RectF(iLeft, iTop, iRight, iBottom);
		correctionRect(oval);
		float aLong = Math.abs(iRight - iLeft);
		float bShort = Math.abs(iBottom - iTop);
		float StartAngle = (float) toEllipseAngle(aLong, bShort, iStartAngle);
		float SweepAngle = (float) toEllipseAngle(aLong, bShort, iSweepAngle
				+ iStartAngle)
				- StartAngle;
		mPath.addArc(oval, StartAngle, SweepAngle);
		m_Hatch_Arc = true;
	}

	/**
	 * Adds segments to the hatch path, joining them into one outline; DocUtil.HatchPolyx and
	 * HatchPolyy hold the last end point.
	 */
	public void drawHatchPolyline(float xCur, float yCur, float xEnd, float yEnd) {
		if (m_pCurrDoc.getCurrentPage() == null) {
			return;
		}
		// The first segment of an outline starts a new subpath at its start point.
		if (m_isPolyLine == false) {
			mPath.moveTo(xCur, yCur);
			DocUtil.HatchPolyx = xCur;
			DocUtil.HatchPolyy = yCur;

			m_isPolyLine = true;
		}
		// A segment that does not start where the previous one ended gets a connecting line.
		if (DocUtil.HatchPolyx != xCur || DocUtil.HatchPolyy != yCur) {
			mPath.lineTo(xCur, yCur);
		}
		if (xEnd != xCur || yEnd != yCur) {
			mPath.lineTo(xEnd, yEnd);
		}
		DocUtil.HatchPolyx = xEnd;
		DocUtil.HatchPolyy = yEnd;
	}

	/**
	 * Fills the collected outline in black on the off-screen canvas and resets the state; the path
	 * is reset even when nothing was collected.
	 */
	public void drawHatch() {
		if (m_pCurrDoc.getCurrentPage() == null) {
			return;
		}
		if (m_isPolyLine || true == m_Hatch_Arc) {
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setDither(true);
			p.setStrokeWidth(1);
			p.setColor(Color.BLACK);
			p.setStyle(Paint.Style.FILL);
			s_MemCanvas.drawPath(mPath, p);

			DocUtil.HatchPolyx = 0;
			DocUtil.HatchPolyy = 0;
			m_isPolyLine = false;
			m_Hatch_Arc = false;
		}
		mPath.reset();
	}

	/**
	 * Draws a single stroked elliptical arc straight away, reusing mPath.
	 */
	public void drawPolyArc(float iLeft, float iTop, float iRight,
			float iBottom, float iStartAngle, float iSweepAngle) {
		mPath.reset();
		RectF oval = new RectF(iLeft, iTop, iRight, iBottom);
		correctionRect(oval);
		float aLong = Math.abs(iRight - iLeft);
		float bShort = Math.abs(iBottom - iTop);
		float StartAngle = (float) toEllipseAngle(aLong, bShort, iStartAngle);
		float SweepAngle = (float) toEllipseAngle(aLong, bShort, iSweepAngle
				+ iStartAngle)
				- StartAngle;
		mPath.addArc(oval, StartAngle, SweepAngle);
		setPaint();
		s_MemCanvas.drawPath(mPath, m_Paint);
		resetPaint();
	}

	public void drawEntLine(float x1, float y1, float x2, float y2) {
		mPath.reset();
		mPath.moveTo(x1, y1);
		mPath.lineTo(x2, y2);
		setPaint();
		s_MemCanvas.drawPath(mPath, m_Paint);
		resetPaint();
	}

	/**
	 * Takes a top-left corner and a size, not two corners.
	 */
	public void drawEntCircle(float x, float y, float xwight, float yheight) {
		mPath.reset();
		RectF oval = new RectF(x, y, x + xwight, y + yheight);
		mPath.addOval(oval, Path.Direction.CW);
		setPaint();
		s_MemCanvas.drawPath(mPath, m_Paint);
		resetPaint();
	}

	public void drawEntEllipse(float iLeft, float iTop, float iRight,
			float iBottom) {
		mPath.reset();
		RectF oval = new RectF(iLeft, iTop, iRight, iBottom);
		correctionRect(oval);
		mPath.addOval(oval, Path.Direction.CW);
		setPaint();
		s_MemCanvas.drawPath(mPath, m_Paint);
		resetPaint();
	}

	/**
	 * Draws the arc directly with drawArc, without joining the ends to the centre.
	 */
	public void drawEntArc(float iLeft, float iTop, float iRight,
			float iBottom, float iStartAngle, float iSweepAngle) {
		mPath.reset();
		RectF oval = new RectF(iLeft, iTop, iRight, iBottom);
		correctionRect(oval);
		float aLong = Math.abs(iRight - iLeft);
		float bShort = Math.abs(iBottom - iTop);
		float StartAngle = (float) toEllipseAngle(aLong, bShort, iStartAngle);
		float SweepAngle = (float) toEllipseAngle(aLong, bShort, iSweepAngle
				+ iStartAngle)
				- StartAngle;
		setPaint();
		s_MemCanvas.drawArc(oval, StartAngle, SweepAngle, false, m_Paint);
		resetPaint();
	}

	/**
	 * Draws text into the off-screen canvas, moving the baseline by a fraction of the size band in
	 * Format; Format 12 moves y down by 9.6 with size 12.
	 */
	public void drawMText(String str, int size, float x, float y, int Format,
			boolean isBiaoPan) {
		Paint p = new Paint();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		Typeface font = Typeface.create("sns", Typeface.BOLD);
		p.setTypeface(font);
		p.setTextAlign(Paint.Align.LEFT);

		p.setARGB(255, 0, 0, 0);
		// With isBiaoPan the text moves by 0.6 times Format both ways.
		if (isBiaoPan == true) {
			x = x + (float) (Format * 0.6);
			y = y + (float) (Format * 0.6);
			p.setTextSize(Format);

		} else {
			// Sizes below 10 are drawn at 10; the values 10, 15 and 29 fall into the last branch.
			if (Format < 10) {
				x = x - (float) (Format * 0.2);
				y = y + Format;
				p.setTextSize(10);
			} else if (Format < 15 && Format > 10) {
				y = y + (float) (Format * 0.8);
				p.setTextSize(Format);
			} else if (Format < 29 && Format > 15) {
				x = x - (float) (Format * 0.15);
				y = y + (float) (Format * 0.9);
				p.setTextSize(Format);
			} else if (Format < 40 && Format > 29) {
				x = x + (float) (Format * 0.05);
				y = y + (float) (Format * 0.9);
				p.setTextSize(Format);
			} else {
				x = x + (float) (Format * 0.03);
				y = y + (float) (Format * 0.75);
				p.setTextSize(Format);
			}
		}
		s_MemCanvas.drawText(str, x, y, p);
	}

	public void finishdxf() {
		if (m_pCurrDoc.getCurrentPage().Currentobj == null) {
		}
	}

	/**
	 * Copies the current object's paint and applies the global DocUtil settings to the copy. With
	 * isnew the object only needs to exist; otherwise it must also be selected.
	 */
	public void changePaint(boolean isnew) {
		if (isnew ? m_pCurrDoc.getCurrentPage().Currentobj != null
				: m_pCurrDoc.getCurrentPage().Currentobj != null
						&& m_pCurrDoc.getCurrentPage().Currentobj.getSelect()) {
			Paint objPaint = new Paint(m_pCurrDoc.getCurrentPage().Currentobj.getPaint());
			if (m_pCurrDoc.getCurrentPage().Currentobj.m_wPenObjType == 109) {
				objPaint.setTextSize(DocUtil.Text_Size);
				objPaint.setTypeface(DocUtil.Text_Typeface);
				objPaint.setColor(DocUtil.Text_Color);

				int shapeint = DocUtil.Text_Shape;
				// The units digit of Text_Shape turns on slant and the tens digit fake bold, so 11
				// gives both and 10 bold only.
				if (shapeint % 10 == 1) {
					objPaint.setTextSkewX((float) -0.5);
				} else {
					objPaint.setTextSkewX(0);
				}
				if (shapeint % 100 / 10 == 1) {
					objPaint.setFakeBoldText(true);
				} else {
					objPaint.setFakeBoldText(false);
				}

				// Text_Effect uses the same digits for underline and strike-through.
				if (DocUtil.Text_Effect % 10 == 1) {
					objPaint.setUnderlineText(true);
				} else {
					objPaint.setUnderlineText(false);
				}
				if (DocUtil.Text_Effect % 100 / 10 == 1) {
					objPaint.setStrikeThruText(true);
				} else {
					objPaint.setStrikeThruText(false);
				}

			} else {
				// Non-text objects take stroke width, colour and text size, plus the dash effect
				// when solid is off.
				objPaint.setStrokeWidth(DocUtil.PaintSize);
				if ((DocUtil.issolid == false)) {
					objPaint.setPathEffect(DocUtil.effects);
				}
				objPaint.setTextSize(DocUtil.Text_Size);
				objPaint.setColor(DocUtil.PaintColor);
			}

			m_pCurrDoc.getCurrentPage().Currentobj.SetPaint(objPaint);
			// The foreground preview takes the same paint so a stroke of type 101 looks the same
			// while drawing and after.
			if (m_pDocForegroundView != null
					&& m_pCurrDoc.getCurrentPage().Currentobj.m_wPenObjType == 101) {
				m_pDocForegroundView.updatePaint(objPaint);
			}
			// Only edits to an existing object redraw here; new objects are drawn by the caller.
			if (!isnew) {
				invalidate();
			}
		}
	}

	private void correctRect(RectF rect) {
		float middle;
		if (rect.left > rect.right) {
			middle = rect.left;
			rect.left = rect.right;
			rect.right = middle;
		}
		if (rect.top > rect.bottom) {
			middle = rect.top;
			rect.top = rect.bottom;
			rect.bottom = middle;
		}
	}

	/**
	 * Clears the page's objects and selection locally and paints the page canvas white.
	 */
	public void clearCanvas() {
		m_pCurrDoc.getCurrentPage().mAnnotationList.clear();
		m_pCurrDoc.getCurrentPage().SelectedList.clear();
		m_pCurrDoc.getCurrentPage().mCanvas.drawColor(Color.WHITE);
		m_pCurrDoc.getCurrentPage().isDrawCur = false;
		m_pCurrDoc.getCurrentPage().Currentobj = null;
		invalidate();
	}

	/**
	 * Runs on touch down: for ids above 1010 it starts or keeps a selection, otherwise it creates
	 * a new object of the given type on the current page.
	 */
	public void drawNewObj(float x, float y, int obj_id) {
		if (obj_id > 1010) {
			if (obj_id == 1011) {
				// Pen type 1011 starts a zero-size selection rectangle at the touch point.
				m_SelectRect.left = x;
				m_SelectRect.top = y;
				m_SelectRect.right = x;
				m_SelectRect.bottom = y;
				m_delBtn.setbPressed(false);
			} else if (obj_id == 1012) {
				// A press on the delete button or inside the current selection keeps it, so it can
				// be clicked or dragged.
				if (m_delBtn.isInRegion(x, y)) {
					return;
				}
				RectF rect = new RectF(m_SelectRect);
				correctRect(rect);
				if (rect.contains(x, y)) {
					return;
				} else {
					// A press elsewhere deselects everything and switches back to 1011, so
					// drawPath treats the event as the start of a new rectangle.
					for (int i = 0; i < m_pCurrDoc.getCurrentPage().SelectedList
							.size(); i++) {
						m_pCurrDoc.getCurrentPage().SelectedList.get(i)
								.setSelect(false);
					}
					m_pCurrDoc.getCurrentPage().SelectedList.clear();
					DocUtil.m_wPenObjType = 1011;
					m_SelectRect.left = x;
					m_SelectRect.top = y;
					m_SelectRect.right = x;
					m_SelectRect.bottom = y;
					invalidate();
				}
			}
		} else {
			// The previous object loses its selection before a new one replaces it.
			if (m_pCurrDoc.getCurrentPage().Currentobj != null) {
				m_pCurrDoc.getCurrentPage().Currentobj.setSelect(false);
			}
			m_pCurrDoc.getCurrentPage().isDrawCur = true;
			switch (obj_id) {
			case 101:
				m_pCurrDoc.getCurrentPage().Currentobj = new BrushObject();
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			case 102:
				m_pCurrDoc.getCurrentPage().Currentobj = new CircleObject();
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			case 103:
				m_pCurrDoc.getCurrentPage().Currentobj = new CrossObject();
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			case 104:
				m_pCurrDoc.getCurrentPage().Currentobj = new LineObject();
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			case 105:
				m_pCurrDoc.getCurrentPage().Currentobj = new RectObject();
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				invalidate();
				break;
			case 106:
				m_pCurrDoc.getCurrentPage().Currentobj = new ArrowObject();
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			case 107:
				m_pCurrDoc.getCurrentPage().Currentobj = new TickObject();
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			// This object takes DocUtil.PathName and keeps its own paint.
			case 110:
				m_pCurrDoc.getCurrentPage().Currentobj = new DxfRectObject(
						DocUtil.PathName);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			case 111:
				// The image object is placed at the touch point at once and the pen type changes
				// to PenObj.Mode_value + 111, so later events of the gesture are routed by that
				// value.
				m_pCurrDoc.getCurrentPage().Currentobj = new ImgObj();
				m_pCurrDoc.getCurrentPage().Currentobj.drawPreobj(x, y, 0);
				DocUtil.m_wPenObjType = PenObj.Mode_value + 111;
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc.getCurrentPage().Currentobj);
				break;
			default:
				break;
			}
			invalidate();
		}
	}

	/**
	 * Feeds one touch point to the object being drawn; the drawing state ends on ACTION_UP.
	 */
	public void showobj(float x, float y, int action) {
		m_pCurrDoc.getCurrentPage().Currentobj.drawPreobj(x, y, action);
		if(action==MotionEvent.ACTION_UP) {
			m_pCurrDoc.getCurrentPage().isDrawCur = false;
		}
		invalidate();
	}

	/**
	 * Down clears the selection list, move stretches the rectangle, and up selects each object
	 * that isInRegion reports inside the sorted rectangle.
	 */
	public void selectobj(float x, float y, int action) {
		if (action == MotionEvent.ACTION_DOWN) {
			m_pCurrDoc.getCurrentPage().SelectedList.clear();
		}
		if (action == MotionEvent.ACTION_MOVE) {
			m_SelectRect.right = x;
			m_SelectRect.bottom = y;
			invalidate();
		}
		if (action == MotionEvent.ACTION_UP) {
			m_SelectRect.right = x;
			m_SelectRect.bottom = y;
			RectF rect = new RectF(m_SelectRect);
			correctRect(rect);
			boolean bNeedSelect = false;
			for (int i = 0; i < m_pCurrDoc.getCurrentPage().mAnnotationList
					.size(); i++) {
				PenObj pj = m_pCurrDoc.getCurrentPage().mAnnotationList
						.get(i);
				if (pj != null) {
					pj.setSelect(false);
					if (pj.isInRegion(rect, bNeedSelect)) {
						pj.setSelect(true);
						DocUtil.m_wPenObjType = 1012;
						m_pCurrDoc.getCurrentPage().SelectedList.add(pj);
						DocUtil.m_wPenObjType = 1012;
					}
				}
			}
			// Nothing was hit, so selection flags are cleared and the rectangle removed.
			if (DocUtil.m_wPenObjType != 1012) {
				clearSelectObj();
			}
			// In pick-up mode each object on the page is then sent through modifyPenObj.
			if (m_nWorkMode == WorkMode_PickUp) {
				for (int i = 0; i < m_pCurrDoc.getCurrentPage().mAnnotationList
						.size(); i++)
					m_pCurrDoc.modifyPenObj(
							m_pCurrDoc.getCurPageNow(), m_pCurrDoc
									.getCurrentPage().mAnnotationList.get(i),
							true);
			}
			invalidate();
		}
	}

	/**
	 * When the current object does not take the event, the gesture turns into a new selection
	 * rectangle at this point.
	 */
	public void drawselectobj(float x, float y, int action) {
		if (m_pCurrDoc.getCurrentPage().Currentobj.drawSelectobj(x, y, action) == false) {
			m_pCurrDoc.getCurrentPage().isDrawCur = false;
			DocUtil.m_wPenObjType = 1011;
			drawNewObj(x, y, DocUtil.m_wPenObjType);
			selectobj(x, y, action);
		}
		
		invalidate();
	}

	/**
	 * Handles a gesture over an existing selection: the delete button on down and up, otherwise
	 * dragging every selected object.
	 */
	public void drawSelecedtList(float x, float y, int action) {
		if (action == MotionEvent.ACTION_DOWN) {
			// The button is armed only when the press lands on it.
			m_delBtn.setbPressed(x, y);
		} else if (action == MotionEvent.ACTION_UP && m_delBtn.isPressed()
				&& m_delBtn.isInRegion(x, y)) {
			ArrayList<WGuid> guid = new ArrayList<WGuid>();
			for (int index = 0; index < m_pCurrPageObj.SelectedList.size(); index++) {
				guid.add(m_pCurrPageObj.SelectedList.get(index).m_PenObjID);
			}
			if (guid.size() > 0) {
				m_pCurrDoc.deletePenObjs(m_pCurrDoc.m_iCurrPage, guid, true, false);
			}
			DocUtil.m_wPenObjType = 1011;
			m_SelectRect.setEmpty();
			invalidate();
		} else {
			if (action == MotionEvent.ACTION_UP) {
				m_delBtn.setbPressed(false);
			}
			for (int i = 0; i < m_pCurrDoc.getCurrentPage().SelectedList.size(); i++) {
				// Objects move by the difference from the previous event, so a move from (100,
				// 200) to (110, 195) drags them by (10, −5).
				m_pCurrDoc.getCurrentPage().SelectedList.get(i).dragObject((int) x - m_pLastPoint.x, (int) y - m_pLastPoint.y);
				if (action == MotionEvent.ACTION_UP) {
					m_pCurrDoc.modifyPenObj(m_pCurrDoc.getCurPageNow(), m_pCurrDoc.getCurrentPage().SelectedList.get(i), true);
				}
			}
			// The rectangle moves with the objects, and objects are sent on release only.
			m_SelectRect.offset((int) x - m_pLastPoint.x, (int) y - m_pLastPoint.y);
			invalidate();
		}
	}

	/**
	 * On a down event the object or selection state is set up first, then the event is routed by
	 * the possibly updated pen type. Exceptions, such as a missing current object, are logged
	 * and the event is dropped.
	 */
	private void drawPath(float x, float y, int action) {
		try {
			if (action == MotionEvent.ACTION_DOWN) {
				drawNewObj(x, y, DocUtil.m_wPenObjType);
			}

			switch (DocUtil.m_wPenObjType) {
			case 101:
				showobj(x, y, action);
				break;
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
				showobj(x, y, action);
				break;
			case 110:
				showobj(x, y, action);
				break;
			case 1011:
				selectobj(x, y, action);
				break;
			case 1012:
				drawSelecedtList(x, y, action);
				break;
			case 1101:
			case 1102:
			case 1103:
			case 1104:
			case 1105:
			case 1106:
			case 1107:
			case 1109:
			case 1110:
			case 1111:
				drawselectobj(x, y, action);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			VPLog.logE("drawPath exception");
			e.printStackTrace();
		}
	}

	public void onDoubleTouch() {

	}

	/**
	 * Replaces the current page's background with a new backgroud built from i.
	 */
	public void setBackground(int i) {
		m_pCurrDoc.getCurrentPage().bgselect = new backgroud(i);

	}

	public static Bitmap getCurPageImgOnlyOne() {
		return m_pCurrPageImgOnlyOne;
	}

	/**
	 * Once navigation is turned off the document's ID leaves the prompted set, so turning it on
	 * again shows the prompt again.
	 */
	public boolean canAttendeeNavigate() {
		if (m_pCurrDoc == null) {
			return false;
		}
		
		if( m_pCurrDoc.m_bAttendeeNavigate == false)
		{
			m_PromptedFreeNavigateDocIDSet.remove(m_pCurrDoc.getNetClassID()
					.toString());
		}
		return m_pCurrDoc.m_bAttendeeNavigate;
	}

	public void setAttendeeNavigatePrompted() {
		if (m_pCurrDoc != null) {
			m_PromptedFreeNavigateDocIDSet.add(m_pCurrDoc.getNetClassID()
					.toString());
		}
	}

	/**
	 * True only for a document whose ID is not yet in the prompted set.
	 */
	public boolean getAttendeeNavigateNeedPrompt() {
		if (m_pCurrDoc != null) {
			boolean bPrompted = m_PromptedFreeNavigateDocIDSet.contains(m_pCurrDoc.getNetClassID()
								.toString());
			if (bPrompted)
				return false;
			else
				return true;
		}
		return false;
	}

	/**
	 * A document page is loading while it has not failed and its image is not in memory.
	 */
	public boolean isLoading() {
		return m_pCurrDoc != null && m_pCurrDoc.isDoc()
				&& !isCurrentPageFailed() && m_pCurrPageImgOnlyOne == null;
	}

	/**
	 * A missing page object counts as existing; otherwise the page image must be present.
	 */
	public boolean isCurrentPageExists() {
		if (m_pCurrDoc != null) {
			WPageObj pPageObj = m_pCurrDoc.getCurrentPage();
			if (pPageObj == null) {
				return true;
			} else if (pPageObj.isImageExists(m_pCurrDoc)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Non-document content is never treated as failed, while a document with no current page is.
	 */
	public boolean isCurrentPageFailed() {
		if (m_pCurrDoc != null && m_pCurrDoc.isDoc()) {
			WPageObj pPageObj = m_pCurrDoc.getCurrentPage();
			if (pPageObj != null && pPageObj.isImageFailed(m_pCurrDoc) == false) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Touch is accepted only with a page that exists and has not failed.
	 */
	public boolean canDoTouchAction() {
		return m_pCurrDoc != null && m_pCurrDoc.getCurrentPage() != null
				&& !isCurrentPageFailed() && isCurrentPageExists();
	}

	@Override
	public View getView(RemoteDocument pDoc) {
		return this;
	}

	/**
	 * Makes pDoc the document shown and prepares its first page image.
	 */
	@Override
	public void setActiveView(RemoteDocument pDoc) {
		// Same document again: nothing resets, so pan, zoom and selection survive.
		if (m_pCurrDoc == pDoc) {
			return;
		}

		if (pDoc != null) {
			pDoc.recycle();
		}
		m_pCurrDoc = pDoc;

		if (m_pCurrDoc != null) {
			m_MoveCtrol.init();
			clearSelectObj();
			// A gesture already running belongs to the previous document and is ignored until the
			// next touch down.
			m_bAbnormalTouch = true;
			m_pCurrDoc.setView(this);

			if (m_pCurrDoc.isDoc()) {
				// The held image is reused when the new document's current page is the one it was
				// loaded for.
				if (m_pCurrDoc.getCurrentPage() == m_pCurrPageObj
						&& m_pCurrPageImgOnlyOne != null) {

				} else {
					m_pCurrPageObj = m_pCurrDoc.getCurrentPage();
					if (m_pCurrPageImgOnlyOne != null) {
						m_pCurrPageImgOnlyOne.recycle();
						m_pCurrPageImgOnlyOne = null;
					}
					if (m_pCurrPageObj == null) {
					} else {
						m_pCurrPageImgOnlyOne = m_pCurrPageObj.loadPageImg();
					}
				}
			} else {
				// Non-document content has no page image; the whiteboard size is used instead.
				m_pCurrPageObj = m_pCurrDoc.getCurrentPage();
				m_pCurrPageImgOnlyOne = null;
			}
		}

		// Listeners get onDocSyncPageInfo for the new document and SyncMgr broadcasts the change.
		popdimess();
		if (pDoc != null) {
			DocComm.getInstance().docPageToTop2(
					pDoc.getNetClassID().toString());
		}

		VPObservable.VPEvent ev = new VPObservable.VPEvent();
		ev.strEventName = "onDocSyncPageInfo";
		ev.objUserObj = pDoc;
		DocManger.getInstance().notifyVPObservable(ev);

		SyncMgr.getInstance().broadMessage(301, 0, 0L, null);
	}

	public void initmenuset() {
		m_Foldbtn = true;
	}

	/**
	 * Holds pDoc for off-screen drawing of page thumbnails: the document is neither made active
	 * nor given this view.
	 */
	public void setFakeView(RemoteDocument pDoc) {
		m_pCurrDoc = pDoc;
	}

	/**
	 * Drops the page images kept for drawing; they are loaded again when next shown.
	 */
	public void clearMemory() {
		if (m_pCurrPageImgOnlyOne != null) {
			m_pCurrPageImgOnlyOne.recycle();
			m_pCurrPageImgOnlyOne = null;
		}
		if (m_pCurrPageImgFadeOut != null) {
			m_pCurrPageImgFadeOut.recycle();
			m_pCurrPageImgFadeOut = null;
		}
		m_pCurrPageObj = null;
	}

	@Override
	public boolean isActiveView(RemoteDocument pDoc) {
		return m_pCurrDoc == pDoc;
	}

	@Override
	public boolean onAddPage(RemoteDocument pDoc) {
		return false;
	}

	/**
	 * Called when pDoc shows another page; returns false when that page does not exist.
	 */
	@Override
	public boolean onViewPage(RemoteDocument pDoc, int iViewPage,
			boolean bCallFromNet, boolean bSendClient, int iOldViewPage,
			boolean bForceRefresh) {
		WPageObj pPageObj = pDoc.getPage(iViewPage);
		if (pPageObj == null) {
			return false;
		}

		DocComm.getInstance().docPageToTop(
				pPageObj.wBackImg.m_wgFileID.toString());

		// A selection belongs to one page, so it is released when the page changes.
		if (iOldViewPage != iViewPage) {
			clearSelectObj();
		}

		// Page changes from the network sync the document first when it is out of step.
		if (bCallFromNet) {
			if (!pDoc.isSyncWithNet()) {
				pDoc.syncFromNet();
			}
			MeetingMgr.getInstance().syncDataViewFromNet(pDoc);

		}
		VPObservable.VPEvent ev = new VPObservable.VPEvent();
		ev.strEventName = "onDocSyncPageInfo";
		ev.objUserObj = pDoc;
		ev.nValue1 = iViewPage;
		ev.strValue1 = pPageObj.wBackImg.m_wgFileID.toString();
		ev.bValue1 = bCallFromNet;
		DocManger.getInstance().notifyVPObservable(ev);


		// Each page change goes back to the fit scale and an unpanned view.
		invalidateWithResetScale();

		return true;
	}

	/**
	 * Each selected object is deselected and sent, so other participants see the change too.
	 */
	private void clearSelectObj() {
		if (m_pCurrDoc == null || m_pCurrDoc.getCurrentPage() == null) {
			return;
		}

		for (int i = 0; i < m_pCurrDoc.getCurrentPage().SelectedList.size(); i++) {
			PenObj po = m_pCurrDoc.getCurrentPage().SelectedList.get(i);
			if (po != null) {
				po.setSelect(false);
				m_pCurrDoc.modifyPenObj(getCurPageNow(), po, true);
			}
		}
		m_SelectRect.setEmpty();
		invalidate();
	}

	@Override
	public INetObjClient getNetObjService() {
		return DocManger.getInstance().getNetObjClient();
	}

	/**
	 * Ratio changes for any other document are ignored.
	 */
	@Override
	public void onModifyShowRatio(RemoteDocument pDoc) {
		if (m_pCurrDoc != null && m_pCurrDoc == pDoc) {
			netSetScale(pDoc.m_wShowRatio);
		}
	}

	@Override
	public void onDeletePenObj(RemoteDocument pDoc, WGuid PenObjID) {

	}

	/**
	 * Redraws only when the status concerns a page of the document shown.
	 */
	@Override
	public void onPageStatus(RemoteDocument pDoc, int iPage) {
		if (m_pCurrDoc == pDoc) {
			WPageObj pPageObj = pDoc.getPage(iPage);
			if (pPageObj != null) {
				invalidate();
			}
		}
	}

	@Override
	public View getDrawWnd(RemoteDocument pDoc) {
		return this;
	}

	@Override
	public void onModifyAttendeeNavigate(RemoteDocument pDoc) {
		if (pDoc == m_pCurrDoc) {
			m_pIMainActivity.getDocViewController().checkDocPageNavigate();
		}
	}

	/**
	 * Draws the page image of pDoc into canvas, adopting pDoc as the current document when it
	 * differs.
	 */
	@Override
	public void onDrawPage(RemoteDocument pDoc, Canvas canvas) {
		if (m_pCurrDoc != pDoc) {
			if (pDoc != null) {
				pDoc.recycle();
			}
			m_pCurrDoc = pDoc;
		}

		if (pDoc.isDoc()) {
			// The image is reloaded when the page, the animation object or its step differs from
			// the cached one.
			if (pDoc.getCurrentPage() == m_pCurrPageObj
					&& pDoc.getCurrentPageAnim() == m_pCurrPageAnimObj
					&& (pDoc.getCurrentPageAnim() == null || pDoc
							.getCurrentPageAnim().m_nCurrAnim == m_nCurrPageAnim)
					&& m_pCurrPageImgOnlyOne != null) {
			} else {

				m_pCurrPageObj = pDoc.getCurrentPage();
				m_pCurrPageAnimObj = pDoc.getCurrentPageAnim();
				if (pDoc.getCurrentPageAnim() != null) {
					m_nCurrPageAnim = pDoc.getCurrentPageAnim().m_nCurrAnim;
				}

				// The previous image is kept as the fade-out image and any older one released.
				if (m_pCurrPageImgOnlyOne != null) {
					if (m_pCurrPageImgFadeOut != null) {
						m_pCurrPageImgFadeOut.recycle();
					}
					m_pCurrPageImgFadeOut = m_pCurrPageImgOnlyOne;
					m_pCurrPageImgOnlyOne = null;
				}

				m_pCurrPageImgOnlyOne = m_pCurrPageObj.loadPageImg();
				if (m_pAlphaAnimator != null) {
					m_pAlphaAnimator.end();
					m_pAlphaAnimator = null;
				}

				// Animates the AlphaFadeInOut property to 255 over 500 ms; a running animation is
				// ended first.
				m_pAlphaAnimator = ObjectAnimator.ofInt(this, "AlphaFadeInOut",
						255);
				m_pAlphaAnimator.setDuration(500);
				m_pAlphaAnimator.start();
			}
		}

		// The old image shows only while the fade is in progress.
		if (m_pCurrPageImgFadeOut != null) {
			if (m_nAlphaFadeInOut == 255) {
			} else {
				canvas.drawBitmap(m_pCurrPageImgFadeOut, 0, 0, m_Paint);
			}
		} else {
			m_nAlphaFadeInOut = 255;
		}

		if (m_pCurrPageImgOnlyOne != null) {
			// The new image is drawn through a layer with the current fade alpha, so it fades in
			// over the old one.
			canvas.saveLayerAlpha(0.0f, 0.0f, m_pCurrPageImgOnlyOne.getWidth(),
					m_pCurrPageImgOnlyOne.getHeight(), m_nAlphaFadeInOut,
					4);

			canvas.drawBitmap(m_pCurrPageImgOnlyOne, 0, 0, m_Paint);
			canvas.restore();
		}


		s_pDocViewController.checkDocView();
	}

	/**
	 * Pan offset is the offset at touch down plus the finger's travel: start −100, down at 500 and
	 * now at 450 gives −150.
	 */
	private void touchMoveCalculate(float x, float y) {
		touchMove(m_MoveCtrol.m_startx + x - m_MoveCtrol.m_movex,
				m_MoveCtrol.m_starty + y - m_MoveCtrol.m_movey);
	}

	private void touchMoveCalculate2(float x, float y) {
		touchMove(m_MoveCtrol.m_endx + x - m_MoveCtrol.m_movex,
				m_MoveCtrol.m_endy + y - m_MoveCtrol.m_movey);
	}

	/**
	 * Sets the pan offset, clamped between minus the scrollable range and zero. Example: a
	 * 2000-pixel-wide image at scale 0.6 is 1200 pixels, so a 1080 view has range 120; −200
	 * becomes −120, 30 becomes 0 and −50 stays.
	 */
	public void touchMove(float x, float y) {
		float range_with, range_heigh;
		range_with = getrangex();
		range_heigh = getrangey();
		if (range_with < 0)
			range_with = 0;
		if (range_heigh < 0)
			range_heigh = 0;

		if (m_pCurrDoc != null) {
			if (x < 0 && x > range_with * -1) {
				m_MoveCtrol.m_endx = x;
			} else if (x > 0 || x == 0) {
				m_MoveCtrol.m_endx = 0;
			} else {
				m_MoveCtrol.m_endx = range_with * -1;
			}
			if (y < 0 && y > range_heigh * -1) {
				m_MoveCtrol.m_endy = y;
			} else if (y > 0 || y == 0) {
				m_MoveCtrol.m_endy = 0;
			} else {
				m_MoveCtrol.m_endy = range_heigh * -1;
			}

			int nPosX = -(int) x;
			int nPosY = -(int) y;
			if (Math.abs(nPosX - m_nLastTouchMoveX) > 4
					|| Math.abs(nPosY - m_nLastTouchMoveY) > 4) {
				m_nLastTouchMoveX = nPosX;
				m_nLastTouchMoveY = nPosY;
			}

		}
	}

	/**
	 * Scaled content width minus view width; zero or less means no horizontal panning.
	 */
	private float getrangex() {
		float range_with;
		if (m_pCurrPageImgOnlyOne == null) {
			range_with = WhiteBoardWidth * m_MoveCtrol.getPageFitScale()
					- getWidth();
		} else {
			range_with = m_pCurrPageImgOnlyOne.getWidth()
					* m_MoveCtrol.getPageFitScale() - getWidth();
		}
		return range_with;
	}

	private float getrangey() {
		float range_heigh;
		if (m_pCurrPageImgOnlyOne == null) {
			range_heigh = WhiteBoardHeight * m_MoveCtrol.getPageFitScale()
					- getHeight();
		} else {
			range_heigh = m_pCurrPageImgOnlyOne.getHeight()
					* m_MoveCtrol.getPageFitScale() - getHeight();
		}
		return range_heigh;
	}

	/**
	 * Applies a zoom and position received from the network; the position is turned into a pan
	 * offset relative to the centring offset.
	 */
	public void netSetPos(float x, float y, int dwRatio) {
		if (m_pCurrDoc == null) {
			return;
		}


		netSetScale(dwRatio);
		touchMove(-x + m_pOffsetPoint.x, -y + m_pOffsetPoint.y);
		s_MemCanvas.setMatrix(m_MoveCtrol.getMatrix());
		invalidate();
	}

	/**
	 * When MoveControl.setScale reports false, the current pan offset is clamped to the range at
	 * the current scale and the view redrawn.
	 */
	public void netSetScale(int scale) {
		if (!m_MoveCtrol.setScale(scale)) {
			float range_with, range_heigh;
			range_with = getrangex();
			range_heigh = getrangey();
			if (range_with < 0)
				range_with = 0;
			if (range_heigh < 0)
				range_heigh = 0;

			if (m_pCurrDoc != null) {
				if (m_MoveCtrol.m_endx < 0
						&& m_MoveCtrol.m_endx > range_with * -1)
				{
				} else if (m_MoveCtrol.m_endx > 0 || m_MoveCtrol.m_endx == 0) {
					m_MoveCtrol.m_endx = 0;
				} else {
					m_MoveCtrol.m_endx = range_with * -1;
				}

				if (m_MoveCtrol.m_endy < 0
						&& m_MoveCtrol.m_endy > range_heigh * -1) {
				} else if (m_MoveCtrol.m_endy > 0 || m_MoveCtrol.m_endy == 0) {
					m_MoveCtrol.m_endy = 0;
				} else {
					m_MoveCtrol.m_endy = range_heigh * -1;
				}
				popdimess();
				invalidate();
			}
		}
	}

	/**
	 * Changes mode only when it differs, so setWorkMode's toggle-off is not triggered; with
	 * bRecord the result becomes the user's chosen mode.
	 */
	public void setDifWorkMode(int action, boolean bRecord) {
		if (m_nWorkMode != action) {
			setWorkMode(action);
		}
		if (bRecord) {
			m_nPureWorkMode = m_nWorkMode;
		}
	}

	public void setDifWorkMode(int action) {
		setDifWorkMode(action, true);
	}

	public int getWorkMode() {
		return m_nWorkMode;
	}

	/**
	 * Positions are applied only when they are for the document shown.
	 */
	public void setViewPosByDocID(String strObjID, int iX, int iY, int dwRatio) {
		if (m_pCurrDoc != null) {
			if (m_pCurrDoc.getNetClassID().toString().equals(strObjID)) {
				netSetPos(iX, iY, dwRatio);
			}
		}
	}

	/**
	 * Every redraw first sets the off-screen canvas matrix, so drawing always uses the current
	 * scale and pan.
	 */
	@Override
	public void invalidate() {
		s_MemCanvas.setMatrix(m_MoveCtrol.getMatrix());
		super.invalidate();
		if (s_pDocViewController != null) {
			s_pDocViewController.checkDocView();
		}
	}

	public void cleanForegroundView() {
		if (m_pDocForegroundView != null) {
			m_pDocForegroundView.m_points.clear();
			m_pDocForegroundView.invalidate();
		}
	}

	/**
	 * Runs for changes to the local user or for user ID 0, refreshing navigation and the
	 * annotation right.
	 */
	public void onUserPrivilegeChange(int dwUserID) {
		if (dwUserID == MeetingMgr.myUserID() || dwUserID == 0) {
			m_pIMainActivity.getDocViewController().checkDocPageNavigate();

			m_Noteable = PrivilegeMgr.getInstance()
					.hasTheChangeablePriv(MeetingMgr.myUserID(), 128);

			popdimess();
		}
	}

	/**
	 * Takes the position as a fraction of the scrollable range; values outside 0..1 keep the
	 * current offset. y 0.5 with a range of 400 pans to −200.
	 */
	public void setPos(float x, float y) {
		if (m_pCurrDoc != null) {
			float posx = m_MoveCtrol.m_endx;
			float posy = m_MoveCtrol.m_endy;
			float with, heigh;
			if (m_pCurrPageImgOnlyOne != null) {
				with = m_pCurrPageImgOnlyOne.getWidth()
						* m_MoveCtrol.getPageFitScale() - getWidth();
				heigh = m_pCurrPageImgOnlyOne.getHeight()
						* m_MoveCtrol.getPageFitScale() - getHeight();
			} else {
				with = WhiteBoardWidth * m_MoveCtrol.getPageFitScale()
						- getWidth();
				heigh = WhiteBoardHeight * m_MoveCtrol.getPageFitScale()
						- getHeight();
			}
			if (x > 1 || x < 0) {
			} else {
				posx = x * with * -1;
			}
			if (y > 1 || y < 0) {
			} else {
				posy = y * heigh * -1;
			}
			touchMove(posx, posy);
			invalidate();
		}
	}

	public void popdimess() {
		if (m_pCurrDoc == null || m_pCurrDoc.needFitView() == true) {
			return;
		}

		if (m_pCurrDoc.isDoc()) {
			if (m_pCurrPageImgOnlyOne != null && m_Noteable == true
					&& (m_nWorkMode == WorkMode_Brush || m_nWorkMode == 3)) {
			}
		} else {
			if (m_Noteable == true
					&& (m_nWorkMode == WorkMode_Brush || m_nWorkMode == 3))
			{
			}
		}

	}

	/**
	 * Turns pages for a horizontal fling after two or more fingers: velocity above 1000 goes back,
	 * below −1000 goes forward, and other flings do nothing.
	 */
	public boolean onVPFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (m_FingerNumber >= 2 && !(Math.abs(velocityX) <= Math.abs(velocityY))) {
			if (DocManger.getInstance().canOptDocViewPage()) {
				Float fSpeed = velocityX;
				if (fSpeed.floatValue() > 1000.0) {
					doPreAction();
				} else if (fSpeed.floatValue() < -1000.0) {
					doNextAction();
				}
				m_FingerNumber = 0;
			}
		}
		return false;
	}

	public Point getOffsetPoint() {
		return m_pOffsetPoint;
	}

	/**
	 * Writes the bitmap as PNG, replacing an existing file; the quality value does not affect PNG.
	 */
	private void saveBitmap(Bitmap bitmap, String bitName) {
		File file = new File("/sdcard/Pelbezo/" + bitName);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * init sets the scale to 0, so getPageFitScale works out the fit scale again.
	 */
	public void invalidateWithResetScale() {
		m_MoveCtrol.init();
		m_MoveCtrol.m_currentScale = m_MoveCtrol.getPageFitScale();
		invalidate();
	}

	/**
	 * Only the presenter notifies listeners of the animation step.
	 */
	@Override
	public void onGoToPreAnim(RemoteDocument pDoc, int iPage, boolean bCallFromNet) {
		if (bCallFromNet && !pDoc.isSyncWithNet()) {
			pDoc.syncFromNet();
		}
		if (UserMgr.getInstance().isPresenter()) {
			VPObservable.VPEvent ev = new VPObservable.VPEvent();
			ev.strEventName = "onDocSyncPageInfo";
			DocManger.getInstance().notifyVPObservable(ev);
		}
		invalidate();
	}

	@Override
	public void onGoToNextAnim(RemoteDocument pDoc, int iPage, boolean bCallFromNet) {
		if (bCallFromNet && !pDoc.isSyncWithNet()) {
			pDoc.syncFromNet();
		}
		if (UserMgr.getInstance().isPresenter()) {
			VPObservable.VPEvent ev = new VPObservable.VPEvent();
			ev.strEventName = "onDocSyncPageInfo";
			DocManger.getInstance().notifyVPObservable(ev);
		}
		invalidate();
	}

	// Property accessors used by the "AlphaFadeInOut" ObjectAnimator
	public int getAlphaFadeInOut() {
		// ObjectAnimator with only an end value reads the start from this getter, so each fade
		// runs from 0 to 255.
		return 0;
	}

	/**
	 * checkDocView is held off during this redraw because invalidate would otherwise call it on
	 * every animation frame.
	 */
	public void setAlphaFadeInOut(int nValue) {
		m_nAlphaFadeInOut = nValue;
		s_pDocViewController.m_bCanRunCheckDocView = false;
		invalidate();
		s_pDocViewController.m_bCanRunCheckDocView = true;
	}

	/**
	 * Delete button drawn at the top-right corner of the selection rectangle.
	 */
	class DelBtn {
		private float MinLen = 0;
		private Bitmap m_normalbg = null;
		private Bitmap m_selectedbg = null;
		private int height = 0;
		private int width = 0;
		private boolean m_bPressed = false;


		/**
		 * Size is taken from the normal image, and MinLen is the smallest selection, 10 dp, that
		 * gets a button.
		 */
		public DelBtn(Context context) {

			if (m_normalbg == null) {
				m_normalbg = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon_kx_close);
			}
			if (m_selectedbg == null) {
				m_selectedbg = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.icon_kx_close_sel);
			}

			height = m_normalbg.getHeight();
			width = m_normalbg.getWidth();
			MinLen = VPUtils.dip2px(10);
		}

		/**
		 * Centred on the top-right corner; sizes are divided by the fit scale because the canvas
		 * is scaled. A 48-pixel icon at scale 2 spans 24 page units, which is 48 pixels on screen
		 * again.
		 */
		public void draw(Canvas canvas) {
			RectF rect = new RectF(m_SelectRect);
			correctRect(rect);
			if (rect.height() > MinLen || rect.width() > MinLen) {
				Rect srcR = new Rect(0, 0, width, height);
				Rect dstR = new Rect(
						(int) (rect.right - width
								/ m_MoveCtrol.getPageFitScale() / 2),
						(int) (rect.top - height
								/ m_MoveCtrol.getPageFitScale() / 2),
						(int) (rect.right + width
								/ m_MoveCtrol.getPageFitScale() / 2),
						(int) (rect.top + height
								/ m_MoveCtrol.getPageFitScale() / 2));
				if (m_bPressed) {
					canvas.drawBitmap(m_selectedbg, srcR, dstR, null);
				} else {
					canvas.drawBitmap(m_normalbg, srcR, dstR, null);
				}
			}
		}

		public void setbPressed(float x, float y) {
			m_bPressed = isInRegion(x, y);
		}

		public void setbPressed(boolean bPressed) {
			m_bPressed = bPressed;
		}

		public boolean isPressed() {
			return m_bPressed;
		}

		/**
		 * Hit area is the button grown by 10 dp on each side, making it easier to press.
		 */
		public boolean isInRegion(float x, float y) {
			RectF rect = new RectF(m_SelectRect);
			correctRect(rect);
			RectF rect2 = new RectF(rect.right - width
					/ m_MoveCtrol.getPageFitScale() / 2, rect.top - height
					/ m_MoveCtrol.getPageFitScale() / 2, rect.right + width
					/ m_MoveCtrol.getPageFitScale() / 2, rect.top + height
					/ m_MoveCtrol.getPageFitScale() / 2);

			float add = VPUtils.dip2px(10) / m_MoveCtrol.getPageFitScale();
			rect2.left -= add;
			rect2.right += add;
			rect2.top -= add;
			rect2.bottom += add;
			return rect2.contains(x, y);
		}

		/**
		 * Releases both images; drawing afterwards would need new ones.
		 */
		public void recycle() {
			if (m_normalbg != null) {
				m_normalbg.recycle();
				m_normalbg = null;
			}
			if (m_selectedbg != null) {
				m_selectedbg.recycle();
				m_selectedbg = null;
			}

		}
	}

	/**
	 * Position marker for one document, drawn on the page as a filled blue circle.
	 */
	public class ElePos {
		private int iPosX = 0;
		private int iPosY = 0;
		private String DocObjStr = new String();

		public void setValue(String strObjID, int iX, int iY) {
			iPosX = iX;
			iPosY = iY;
			DocObjStr = strObjID;
		}

		public int getiPosX() {
			return iPosX;
		}

		public int getiPosY() {
			return iPosY;
		}

		/**
		 * A position set for another document is cleared to −1, so it stays hidden until set
		 * again.
		 */
		void drawPos(Canvas canvas, Paint paint) {
			if (iPosX < 0 || iPosY < 0 || DocObjStr == null
					|| m_pCurrDoc == null) {
				return;
			}

			if (m_pCurrDoc.getNetClassID().toString().equals(DocObjStr)) {
				int color = paint.getColor();
				Paint.Style style = paint.getStyle();

				paint.setColor(Color.rgb(60, 184, 247));
				paint.setStyle(Paint.Style.FILL);

				// Radius divided by the fit scale keeps the circle ELEWITH pixels on screen.
				canvas.drawCircle(iPosX, iPosY, ELEWITH / m_MoveCtrol.getPageFitScale(), paint);
				paint.setStyle(style);
				paint.setColor(color);
			} else {
				iPosX = -1;
				iPosY = -1;
			}
		}
	}

	/**
	 * Pan and pinch state; the view draws with scale getPageFitScale followed by translation
	 * (m_endx, m_endy), so a page point p appears at p · scale + end.
	 */
	public class MoveControl {
		final float m_Scale = 2000;
		final float m_ciel = 200;
		/**
		 * start is the offset at touch down, move is the finger position then, and end is the
		 * offset currently shown.
		 */
		float m_startx = 0, m_starty = 0, m_movex = 0, m_movey = 0;
		public float m_endx = 0, m_endy = 0;
		public float m_pivotx = 0, m_pivoty = 0;
		float m_Canvas_With = 0, m_Canvas_Heigh = 0;
		float m_TouchPoint_1_x = 0, m_TouchPoint_1_y = 0, m_TouchPoint_2_x = 0,	m_TouchPoint_2_y = 0;
		float m_startLenth = 0, m_CurLenth = 0;
		/**
		 * Scale committed after the last pinch; 0 means not yet worked out.
		 */
		float m_currentScale = 0;
		float m_scale_pos = 600;
		boolean m_isPinching = false;
		boolean m_isTwoPoint = false;
		boolean m_isTwoPoint_ToOnePoint = false;
		boolean m_isChangeShowRatio = false;
		
		public MoveControl() {
			init();
			m_pivotx = 0;
			m_pivoty = 0;
		}

		/**
		 * Clears pan and pinch state; with m_currentScale at 0 the next getPageFitScale works out
		 * the fit scale again.
		 */
		public void init() {
			m_startx = 0;
			m_starty = 0;
			m_movex = 0;
			m_movey = 0;
			m_endx = 0;
			m_endy = 0;
			m_TouchPoint_1_x = 0;
			m_TouchPoint_1_y = 0;
			m_TouchPoint_2_x = 0;
			m_TouchPoint_2_y = 0;
			m_isTwoPoint = false;
			m_isTwoPoint_ToOnePoint = false;
			m_scale_pos = 600;
			m_currentScale = 0;
			m_isPinching = false;
		}

		public boolean setScale(int scale) {
			return false;
		}

		/**
		 * Records both fingers, their midpoint and their distance; the distance ratio drives the
		 * pinch scale.
		 */
		public void twoPointTouchDown(MotionEvent event) {
			if (event.getPointerCount() == 2) {
				m_isTwoPoint = false;
				m_isPinching = true;
				m_TouchPoint_1_x = event.getX(0);
				m_TouchPoint_1_y = event.getY(0);

				m_TouchPoint_2_x = event.getX(1);
				m_TouchPoint_2_y = event.getY(1);

				m_pivotx = (m_TouchPoint_1_x + m_TouchPoint_2_x) / 2;
				m_pivoty = (m_TouchPoint_1_y + m_TouchPoint_2_y) / 2;

				float x = m_TouchPoint_1_x - m_TouchPoint_2_x;
				float y = m_TouchPoint_1_y - m_TouchPoint_2_y;
				m_startLenth = (float) Math.sqrt(x * x + y * y);
				m_CurLenth = m_startLenth;

			}
		}

		/**
		 * Keeps the page point that was under the starting midpoint under the current midpoint: it
		 * sits at (anchor − start) / old scale in the page, so the new offset is midpoint minus
		 * that times the new scale.
		 */
		public void twoPointTouchMove(MotionEvent event) {
			if (event.getPointerCount() == 2) {
				m_TouchPoint_1_x = event.getX(0);
				m_TouchPoint_1_y = event.getY(0);
				m_TouchPoint_2_x = event.getX(1);
				m_TouchPoint_2_y = event.getY(1);
				float x = m_TouchPoint_1_x - m_TouchPoint_2_x;
				float y = m_TouchPoint_1_y - m_TouchPoint_2_y;
				m_CurLenth = (float) Math.sqrt(x * x + y * y);
				float nowscale = getPageFitScale();
				float mx = event.getX(0) / 2 + event.getX(1) / 2;
				float my = event.getY(0) / 2 + event.getY(1) / 2;
				float windowWidth = getWidth();
				float windowHeight = getHeight();

				float oldScaledWidth = windowWidth / m_currentScale;
				float oldScaledHeight = windowHeight / m_currentScale;
				float newScaledWidth = windowWidth / nowscale;
				float newScaledHeight = windowHeight / nowscale;


				m_endx = mx - ((m_movex - m_startx) / m_currentScale * nowscale);
				m_endy = my - ((m_movey - m_starty) / m_currentScale * nowscale);
			}
		}

		/**
		 * Commits the pinched scale as the current scale, and the after-pinch flag makes the next
		 * single-finger event re-anchor.
		 */
		public void twoPointTouchUp(MotionEvent event) {
			if (event.getPointerCount() == 2) {
				twoPointTouchMove(event);

				m_isTwoPoint = true;
				m_isTwoPoint_ToOnePoint = true;
				m_currentScale = getPageFitScale();
				m_isPinching = false;
			}
		}

		/**
		 * Outside a pinch this is the committed scale; during one it is that scale times current
		 * over starting finger distance, so 1.0 with 200 growing to 300 gives 1.5. Results are
		 * capped by getMinDocScale and maxScaleValue and never go below the page minimum.
		 */
		public float getPageFitScale() {
			if (m_currentScale == 0) {
				m_currentScale = getPageMinScale();
				return m_currentScale;
			} else {
				if (m_pCurrDoc == null)
				{
					return m_currentScale;
				}

				if (m_currentScale == 0) {
					m_currentScale = getPageMinScale();
					return m_currentScale;
				}



				float fResult = m_currentScale;
				if (m_isPinching == true) {
					float fPinchResult = fResult / m_startLenth * m_CurLenth;
					float fMin = Math.min(getMinDocScale(), maxScaleValue);
					fResult = Math.min(fPinchResult, fMin);
				}

				float fResultMin = getPageMinScale();
				fResult = Math.max(fResult, fResultMin);
				return fResult;
			}
		}
		/**
		 * Scale that fits the page width, or the whole page when needFitView is true. This also
		 * loads the page image when the current page changed. View 1080 by 1800 with a whiteboard
		 * gives 1080 / 950 ≈ 1.137.
		 */
		private float getPageMinScale(){
			float minScale = 1.0f;
			if (m_pCurrDoc != null ) {
				if(m_pCurrDoc.getCurrentPage() == m_pCurrPageObj &&
						m_pCurrPageImgOnlyOne != null){
				}else{
					m_pCurrPageObj = m_pCurrDoc.getCurrentPage();
					if (m_pCurrPageImgOnlyOne != null) {
						m_pCurrPageImgOnlyOne.recycle();
					}
					if (m_pCurrPageObj == null) {
						m_pCurrPageImgOnlyOne = null;
						return minScale;
					}else {
						m_pCurrPageImgOnlyOne = m_pCurrPageObj.loadPageImg();
					}
				}
				
				float windowWidth = getWidth();
				float windowHeight = getHeight();
				
				float docWidth = WhiteBoardWidth;
				float docHeight = WhiteBoardHeight;
				if (m_pCurrPageImgOnlyOne != null) {
					docWidth = m_pCurrPageImgOnlyOne.getWidth();
					docHeight = m_pCurrPageImgOnlyOne.getHeight();
				}

				float scaleWidth = windowWidth / docWidth;
				float scaleHeight = windowHeight / docHeight;
				float fResult;
				if (m_pCurrDoc.needFitView() == true) {
					fResult = Math.min(scaleWidth, scaleHeight);
				} else {
					fResult = scaleWidth;
				}
				fResult = Math.min(getMinDocScale(), fResult);
				minScale = fResult;
				
			}
			return minScale;
		}
		/**
		 * Caps zoom so the scaled page image still fits the off-screen bitmap: 2981 by 3608
		 * against a 1600 by 1200 image gives about 1.863.
		 */
		private float getMinDocScale() {
			float fResult = maxScaleValue;
			if (m_pCurrDoc != null && m_pCurrDoc.m_bWhiteBoard == NULL_DOC
					&& m_pCurrPageImgOnlyOne != null && s_MemBitmap_Width != 0
					&& s_MemBitmap_Height != 0
					&& m_pCurrPageImgOnlyOne.getWidth() != 0
					&& m_pCurrPageImgOnlyOne.getHeight() != 0) {

				fResult = Math
						.min(maxScaleValue, Math.min(s_MemBitmap_Width * 1.0f
								/ m_pCurrPageImgOnlyOne.getWidth(),
								s_MemBitmap_Height * 1.0f
										/ m_pCurrPageImgOnlyOne.getHeight()));
			}

			return fResult;
		}
		/**
		 * Clamps the pan to the current scale before building the matrix; a pending ratio change
		 * is reported as a percentage, so scale 0.75 gives 75.
		 */
		public Matrix getMatrix() {
			float scalevalue = getPageFitScale();
			touchMove(m_endx, m_endy);

			if (m_pCurrDoc != null && m_isChangeShowRatio) {
				m_isChangeShowRatio = false;
				m_pCurrDoc.setShowRatioEx((int) (100 * scalevalue), PrivilegeMgr
						.getInstance().hasPrivilegeToSync());
			}

			Matrix m_martrix = new Matrix();
			m_martrix.setScale(scalevalue, scalevalue);
			m_martrix.postTranslate(m_endx, m_endy);

			return m_martrix;
		}
	}

	public void updateDocOpenFileOpeningCount(int nCount) {
		if (s_pDocViewController != null) {
			s_pDocViewController.updateDocOpenFileOpeningCount(nCount);
		}
	}

	/**
	 * In thumbnail mode touches always pan and zoom.
	 */
	public void setThumbnailMode(boolean bThumbnailMode) {
		m_bThumbnailMode = bThumbnailMode;
	}
}
