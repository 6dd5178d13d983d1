/*
 * Renders a shared meeting document or whiteboard page and turns touch input on it into panning,
 * two-finger zoom, page-turn flings, brush strokes, and rubber-band selection and erasing of pen
 * objects. Document content is drawn into one static off-screen bitmap whose canvas carries
 * MoveControl's scale-and-offset matrix. invalidate refreshes that matrix, and onDraw copies the
 * scaled page region onto the view, centered. MoveControl holds the pan offset (m_endx, m_endy)
 * and the zoom; touchMove clamps the offset against the scrollable range from getrangex/getrangey
 * and, when the user has sync privilege, reports it through SyncMgr. RemoteDocument callbacks
 * (page views, ratio changes, animation steps) switch the current document and page image, and
 * onDrawPage cross-fades old and new page bitmaps. The DXF entity drawing methods write straight
 * into the same off-screen canvas.
 */
package pelbezo.docview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.DocViewController;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.WGuid;

@SuppressLint("NewApi")
public class SynDsView extends View implements INetDocmentView,
		GestureDetector.OnGestureListener {

	public final static int NULL_DOC = 0;
	public final static int REMOTE_DOC = 1;
	public final static int WHITE_BOARD = 2;

	/**
	 * Page size in page units, used whenever no page image is loaded (whiteboards, or documents
	 * still loading), both for fit scale and for scroll range.
	 */
	public final static int WhiteBoardWidth = 950;
	public final static int WhiteBoardHeight = 1150;

	/**
	 * Static and shared by every instance: onDraw, onDrawPage and invalidate call checkDocView on
	 * it, so it has to be set through setController before the view draws or is invalidated.
	 */
	private static DocViewController s_pDocViewController = null;
	/**
	 * Off-screen buffer and its canvas, shared by all instances; invalidate installs MoveControl's
	 * matrix on s_MemCanvas, so everything drawn into it is in page units.
	 */
	private static Bitmap s_MemBitmap = null;
	private static Canvas s_MemCanvas = null;
	/**
	 * Upper bound on zoom used by getPageFitScale; checkMemBitmap lowers it whenever a buffer of
	 * the matching size cannot be allocated.
	 */
	private static float maxScaleValue = 10.0f;
	private static int s_MemBitmap_Width = 0;
	private static int s_MemBitmap_Height = 0;
	
	/**
	 * Bitmap of the current document page, or null for whiteboards and while a page image is not
	 * loaded; its size drives the fit scale and scroll range.
	 */
	private static Bitmap m_pCurrPageImgOnlyOne = null;
	/**
	 * Previous page image, kept by onDrawPage and drawn beneath the new one while it fades in.
	 */
	private static Bitmap m_pCurrPageImgFadeOut = null;

	private PaintFlagsDrawFilter m_pfd = null;
	private Paint m_Paint;
	/**
	 * Whether the local user may annotate, refreshed in onUserPrivilegeChange; brush and clean
	 * modes fall back to move mode while it is false.
	 */
	private static boolean m_Noteable = false;

	private MaskFilter m_Emboss;
	private MaskFilter m_Blur;

	private Path mPath = null;
	private RemoteDocument m_pCurrDoc = null;
	private WPageObj m_pCurrPageObj = null;
	private WPageAnimObj m_pCurrPageAnimObj = null;
	private int m_nCurrPageAnim = 0;
	private boolean m_isPolyLine = false;
	private boolean m_isDash = false;
	private boolean m_Hatch_Arc = false;
	/**
	 * Paint persistence state for the DXF draw calls: 0 resets weight and dash after each entity,
	 * 1 applies them once and then moves to 2, where they stay unchanged until resetPaintOn(0).
	 */
	private int m_ResetPaint = 0;
	private int m_PaintWeight = 1;
	private boolean m_BeScaleMove = true;
	/**
	 * Rubber-band rectangle in page units; left/top hold the press point and right/bottom follow
	 * the finger, so left greater than right means a right-to-left drag.
	 */
	private RectF m_SelectRect = new RectF();
	private final int WorkMode_Move = 0;
	private final int WorkMode_Brush = 2;
	private final int WorkMode_Clean = 3;
	/**
	 * Current touch mode; onTouchEvent dispatches on it, and setWorkMode maps the value 1 to
	 * WorkMode_Move.
	 */
	private int m_nWorkMode = 0;
	private Path m_Brush_Path = new Path();

	public ElePos m_ElePos = new ElePos();
	public final int ELEWITH = 10;
	public MoveControl m_MoveCtrol = new MoveControl();
	private final int ScrallBar_With = 40;
	private ScrollbarView m_VirScrall = null;
	private ScrollbarView m_HorScrall = null;
	private boolean m_Foldbtn = false;
	private boolean m_SwitchTab = false;
	/**
	 * IDs of documents whose free-navigation prompt has already been shown, keyed by the network
	 * class ID string.
	 */
	private Set<String> m_PromptedFreeNavigateDocIDSet;
	public IMainActivity m_pIMainActivity;
	
	private GestureDetector detector = new GestureDetector(this);
	/**
	 * Highest pointer count seen during move-mode touches; onFling uses it to turn multi-finger
	 * horizontal flings into page turns.
	 */
	private Integer m_FingerNumber = 0;
	/**
	 * Centering offset computed in onDraw when the page is narrower or shorter than the view;
	 * touch handlers subtract it to map view pixels to page units.
	 */
	private Point m_pOffsetPoint = new Point(0, 0);
	
	/**
	 * Alpha of the incoming page layer in onDrawPage, driven from 0 to 255 by m_pAlphaAnimator
	 * through setAlphaFadeInOut.
	 */
	private int m_nAlphaFadeInOut = 255;
	private ObjectAnimator m_pAlphaAnimator = null;
	
	/**
	 * Last pan position sent to SyncMgr; touchMove sends again only after a change of more than 4
	 * pixels on either axis.
	 */
	private int m_nLastTouchMoveX = 0;
	private int m_nLastTouchMoveY = 0;

	public SynDsView(Context context) {
		super(context);
		// The main activity is looked up before initDsView, because the touch handlers and
		// popdimess call into it.
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
		initDsView();
	}

	public SynDsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
		initDsView();
	}

	/**
	 * Static, so one controller serves every SynDsView instance.
	 */
	public static void setController(DocViewController pDocViewController) {
		s_pDocViewController = pDocViewController;
	}

	public void setDxfView() {
		CCJavaPlotDxfEnt.SetDsView(this);
		showBrushAndEarser();
	}

	private void showBrushAndEarser() {
	}

	public void initDsView() {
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
		// Light source direction (1,1,1) with 0.4 ambient, specular 6 and blur radius 3.5 for the
		// optional emboss effect toggled by embossViewImage.
		m_Emboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
		m_Blur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
		// Creates the shared buffer here, because invalidate and onDraw use s_MemCanvas without
		// checking it.
		checkMemBitmap();

		mPath = new Path();
		m_PromptedFreeNavigateDocIDSet = new TreeSet<String>();
		
		m_nAlphaFadeInOut = 255;
	}
	
	/**
	 * Grows the shared off-screen buffer when the page-fit size no longer fits, lowering
	 * maxScaleValue and retrying whenever the size hits the 4000-pixel limit or allocation fails.
	 * The retries recurse until a buffer is created.
	 */
	private void checkMemBitmap() {
		int nWidth = (int) (WhiteBoardWidth * m_MoveCtrol.getPageFitScale());
		int nHeight = (int) (WhiteBoardHeight * m_MoveCtrol.getPageFitScale());
		
		int nLastWidth = s_MemBitmap_Width;
		int nLastHeight = s_MemBitmap_Height;
		
		// Only a missing buffer, or a page-fit size larger than the current buffer, triggers the
		// resize path.
		if (s_MemBitmap == null || nWidth > s_MemBitmap_Width || nHeight > s_MemBitmap_Height) {
			s_MemBitmap_Width = (int) (nWidth * 2.3);
			s_MemBitmap_Height = (int) (nHeight * 2.3);
			
			if (s_MemBitmap_Width >= (int) (((float) WhiteBoardWidth * (float) maxScaleValue))) {
				s_MemBitmap_Width = (int) (((float) WhiteBoardWidth * (float) maxScaleValue));
			}
			
			if (s_MemBitmap_Height >= (int) (((float) WhiteBoardHeight * (float) maxScaleValue))) {
				s_MemBitmap_Height = (int) (((float) WhiteBoardHeight * (float) maxScaleValue));
			}
			
			// The final size is the full board at maximum zoom, so the buffer can hold the whole
			// board at any zoom up to maxScaleValue.
			s_MemBitmap_Width = (int) (((float) WhiteBoardWidth * (float) maxScaleValue));
			s_MemBitmap_Height = (int) (((float) WhiteBoardHeight * (float) maxScaleValue));

			int nValue = 0;
			if (nValue == 0) {
				nValue = 4000;
			}

			// Each side has to stay under 4000 pixels. Starting from maxScaleValue 10 the board is
			// 9500 by 11500, so the scale drops by 10 percent per retry; after eleven drops it is
			// about 3.14, giving roughly 2981 by 3608.
			int nMaxWidth = nValue;
			int nMaxHeight = nValue;

			// 超过上限时缩小最大比例后重试
			if (s_MemBitmap_Width >= nMaxWidth || s_MemBitmap_Height >= nMaxHeight) {
				// Shrinking maxScaleValue also lowers the zoom cap in getPageFitScale, so the
				// buffer always covers the largest reachable zoom.
				maxScaleValue *= 0.9f;
				checkMemBitmap();
			} else {
				// Reallocates only when the computed size differs from the one this call started
				// with, so a redundant call keeps the current buffer and its contents.
				if (nLastWidth != s_MemBitmap_Width || nLastHeight != s_MemBitmap_Height) {
					if (s_MemBitmap != null) {
						s_MemBitmap.recycle();
					}

					VPLog.logI("checkMemBitmap s_MemBitmap_Width=%d s_MemBitmap_Height=%d maxScaleValue=%f",
							    s_MemBitmap_Width, s_MemBitmap_Height, maxScaleValue);
					
					// The references are cleared first so that a failed allocation leaves both
					// null and falls through to the retry below.
					try {
						s_MemBitmap = null;
						s_MemCanvas = null;
						s_MemBitmap = Bitmap.createBitmap(s_MemBitmap_Width,
								s_MemBitmap_Height, Bitmap.Config.ARGB_8888);
						
						if (s_MemBitmap == null) {
							maxScaleValue *= 0.9f;
							checkMemBitmap();
							
							return;
						}
						
						s_MemCanvas = new Canvas(s_MemBitmap);
					} catch (OutOfMemoryError e) {
						VPLog.logE("checkMemBitmap OutOfMemoryError");
					}

					// Covers an OutOfMemoryError caught above: any half-created bitmap is
					// released, the zoom cap shrinks and the allocation is tried again.
					if (s_MemBitmap == null || s_MemCanvas == null) {
						if (s_MemBitmap != null) {
							s_MemBitmap.recycle();
						}

						maxScaleValue *= 0.9f;
						checkMemBitmap();
					}
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		invalidate();
	}

	/**
	 * Draws the rubber band only in selection state 1011 and only once it has a non-zero corner. A
	 * right-to-left drag is normalized and drawn with the dashed DocUtil.effects, matching the
	 * different hit rule selectobj applies in that direction.
	 */
	private void drawselectrect(Canvas canvas) {
		if (DocUtil.m_wPenObjType != 1011)
			return;
		if (m_SelectRect.left != 0 || m_SelectRect.right != 0
				|| m_SelectRect.top != 0 || m_SelectRect.bottom != 0) {
			if (m_SelectRect.left > m_SelectRect.right) {			
				Paint pt = new Paint(m_Paint);
				RectF rect = new RectF(m_SelectRect); 
				correctRect(rect);
				pt.setPathEffect(DocUtil.effects);
				canvas.drawRect(rect, pt); 
			} else {
				canvas.drawRect(m_SelectRect, m_Paint);
			}
		}
	}

	private void prepareDxfEnvironmentData() {
		AssetsSegDataMgr.Instance(m_pIMainActivity.getActivity()
				.getApplicationContext());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Runs on every frame; it only passes the application context to
		// AssetsSegDataMgr.Instance.
		prepareDxfEnvironmentData();
		canvas.setDrawFilter(m_pfd);

		s_MemCanvas.setDrawFilter(m_pfd);
		// Runs before anything is drawn into the buffer, so a larger page-fit scale can grow the
		// buffer first.
		checkMemBitmap();
		super.onDraw(s_MemCanvas);

		if (m_Foldbtn) {
			popdimess();
			m_Foldbtn = false;
		}
		// Each frame starts from a uniform light grey; the document and selection overlays are
		// then redrawn through the matrix set by invalidate.
		s_MemCanvas.drawColor(Color.argb(255, 247, 247, 247));

		if (m_pCurrDoc != null) {
			m_pCurrDoc.draw(s_MemCanvas, m_Paint, m_SelectRect);
		}
		drawselectrect(s_MemCanvas);
		// Draws the remote pointer marker on top of the document, in page units.
		m_ElePos.drawPos(s_MemCanvas);

		// With no document, the whole buffer is copied unscaled. Otherwise only the top-left
		// page-sized region (page size times fit scale) is copied and centered: a 1080-pixel-wide
		// view showing a 760-pixel-wide page gets an x offset of 160.
		if (m_pCurrDoc == null) {
			canvas.drawBitmap(s_MemBitmap, 0, 0, m_Paint);
		} else {
			// A document whose page image is still missing gets a plain white view if its page has
			// a background file ID. Otherwise the buffer is shown sized to the whiteboard, and
			// m_SwitchTab makes the next frame refresh the scrollbars.
			if (m_pCurrDoc.m_bWhiteBoard == 0) {
				if (m_SwitchTab) {
					popdimess();
					m_SwitchTab = false;
				}
				if (m_pCurrPageImgOnlyOne == null) {
					m_SwitchTab = true;
					WPageObj pPageobj = m_pCurrDoc.getCurrentPage();
					if (pPageobj != null && pPageobj.wBackImg.m_wgFileID.isSet()) {
						canvas.drawColor(Color.WHITE);
					} else {
						Rect DrawRect = new Rect(0, 0, (int) (WhiteBoardWidth * m_MoveCtrol.getPageFitScale()), (int) (WhiteBoardHeight * m_MoveCtrol.getPageFitScale()));
						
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
						
						Rect DrawRect2 = new Rect(m_pOffsetPoint.x, m_pOffsetPoint.y, m_pOffsetPoint.x + iContentWidth, m_pOffsetPoint.y + iContentHeight);
						canvas.drawBitmap(s_MemBitmap, DrawRect, DrawRect2, m_Paint);
					}

					s_pDocViewController.checkDocView();
				} else {
					// With a page image loaded, the copied region is sized from the image, not the
					// whiteboard, times the fit scale.
					Rect DrawRect = new Rect(0, 0, (int) (m_pCurrPageImgOnlyOne.getWidth() * m_MoveCtrol.getPageFitScale()), (int) (m_pCurrPageImgOnlyOne.getHeight() * m_MoveCtrol.getPageFitScale()));
					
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
					
					Rect DrawRect2 = new Rect(m_pOffsetPoint.x, m_pOffsetPoint.y, m_pOffsetPoint.x + iContentWidth, m_pOffsetPoint.y + iContentHeight);
					canvas.drawBitmap(s_MemBitmap, DrawRect, DrawRect2, m_Paint);
					
					s_pDocViewController.checkDocView();
				}
			} else {
				if (m_pCurrDoc.m_bWhiteBoard != 0) {
					Rect DrawRect = new Rect(0, 0, (int) (WhiteBoardWidth * m_MoveCtrol.getPageFitScale()), (int) (WhiteBoardHeight * m_MoveCtrol.getPageFitScale()));
		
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
					
					Rect DrawRect2 = new Rect(m_pOffsetPoint.x, m_pOffsetPoint.y, m_pOffsetPoint.x + iContentWidth, m_pOffsetPoint.y + iContentHeight);
					canvas.drawBitmap(s_MemBitmap, DrawRect, DrawRect2, m_Paint);
				}
			}
		}

		// The red live-stroke overlay is drawn directly on the view at 2 times the fit scale, and
		// the shared paint's colour and width are restored afterwards (the width truncated to an
		// int).
		int color = m_Paint.getColor();
		int with = (int) m_Paint.getStrokeWidth();
		m_Paint.setColor(Color.RED);
		m_Paint.setStrokeWidth(2 * m_MoveCtrol.getPageFitScale());
		canvas.drawPath(m_Brush_Path, m_Paint);
		m_Paint.setColor(color);
		m_Paint.setStrokeWidth(with);
	}

	public RemoteDocument getCurDoc() {
		return m_pCurrDoc;
	}

	public void doPreAction() {
		// Page turns go through only when DocManger allows this client to operate the document
		// view page.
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
		return m_pCurrDoc == null ? 0 : m_pCurrDoc.getCurPageNow();
	}

	/**
	 * Undoes eraseView and srcatopView by clearing the transfer mode and restoring full opacity.
	 */
	public void initViewPaint() {
		m_Paint.setXfermode(null);
		m_Paint.setAlpha(0xFF);
	}

	/**
	 * Toggles: a second call removes the emboss filter; the same applies to paintBlur.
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

	public void eraseView() {
		m_Paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void srcatopView() {
		m_Paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		m_Paint.setAlpha(128);
	}

	public void setColor(int color) {
	}

	public int getColor() {
		return m_Paint.getColor();
	}

	/**
	 * Choosing the active mode again switches back to move mode and returns false; any other mode
	 * is applied and returns true. Entering clean mode also puts the selection state into
	 * rubber-band selection (1011). Each change refreshes the scrollbars and shows a tip.
	 */
	public boolean setWorkMode(int action) {
		boolean ifchange = false;
		if (action == m_nWorkMode) {
			m_nWorkMode = WorkMode_Move;
			popdimess();
			ifchange = false;

			if (action == WorkMode_Brush) {
				m_pIMainActivity.showAppTips("取消 铅笔状态");
			} else if (action == WorkMode_Clean) {
				m_pIMainActivity.showAppTips("取消 橡皮擦除状态");
			}

		} else {
			m_nWorkMode = action;
			ifchange = true;
			
			// 模式1按拖动模式处理
			if (m_nWorkMode == 1) {
				m_nWorkMode = WorkMode_Move;
				popdimess();
				m_pIMainActivity.showAppTips("切换到拖动状态");
			}
			
			if (m_nWorkMode == WorkMode_Brush) {
				popdimess();
				m_pIMainActivity.showAppTips("切换到铅笔状态");
			}

			if (m_nWorkMode == WorkMode_Clean) {
				popdimess();
				DocUtil.m_wPenObjType = 1011;
				m_pIMainActivity.showAppTips("切换到橡皮擦除状态");
			}
		}
		return ifchange;
	}

	/**
	 * The y coordinate is shifted up 50 pixels, and the codes 0, 2 and 1 passed to drawPath equal
	 * MotionEvent's DOWN, MOVE and UP values.
	 */
	public boolean onTouch(MotionEvent event) {

		int x = (int) (event.getX());
		int y = (int) (event.getY() - 50);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			drawPath(x, y, 0);
			break;
		case MotionEvent.ACTION_MOVE:
			drawPath(x, y, 2);
			break;
		case MotionEvent.ACTION_UP:
			drawPath(x, y, 1);
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no document, every touch is declined so that it can go to other views.
		if (m_pCurrDoc == null) {
			return false;
		}

		float x = event.getX();
		float y = event.getY();

		// Only move mode feeds the gesture detector, and it records the highest finger count for
		// onFling; other modes reset that count.
		if (m_nWorkMode == WorkMode_Move) {
			detector.onTouchEvent(event);
			int nFingerNum = event.getPointerCount();
			if (m_FingerNumber < nFingerNum) {
				m_FingerNumber = nFingerNum;
			}
		} else {
			m_FingerNumber = 0;
		}

		// One-finger drags pan. DOWN stores the press point and the current offset as the drag
		// origin, and MOVE/UP add the finger delta to it. Right after a pinch, the first
		// one-finger event rebases the origin instead of moving, so the view does not jump.
		if (m_nWorkMode == WorkMode_Move && m_BeScaleMove) {
				if (event.getPointerCount() == 1) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						m_MoveCtrol.m_isDrawScrollbar = true;
						m_MoveCtrol.m_movex = x;
						m_MoveCtrol.m_movey = y;
						m_MoveCtrol.m_startx = m_MoveCtrol.m_endx;
						m_MoveCtrol.m_starty = m_MoveCtrol.m_endy;
						break;
					}
					case MotionEvent.ACTION_UP: {
						m_MoveCtrol.m_isDrawScrollbar = false;
						if (!m_MoveCtrol.m_isTowPoint_ToOnePoint)
							touchMoveCalculate(x, y);
						else {
							m_MoveCtrol.m_movex = x;
							m_MoveCtrol.m_movey = y;
							m_MoveCtrol.m_startx = m_MoveCtrol.m_endx;
							m_MoveCtrol.m_starty = m_MoveCtrol.m_endy;
							m_MoveCtrol.m_isTowPoint_ToOnePoint = false;
						}
						invalidate();
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						m_MoveCtrol.m_isDrawScrollbar = true;
						if (!m_MoveCtrol.m_isTowPoint_ToOnePoint)
							touchMoveCalculate(x, y);
						else {
							m_MoveCtrol.m_movex = x;
							m_MoveCtrol.m_movey = y;
							m_MoveCtrol.m_startx = m_MoveCtrol.m_endx;
							m_MoveCtrol.m_starty = m_MoveCtrol.m_endy;
							m_MoveCtrol.m_isTowPoint_ToOnePoint = false;

						}
						invalidate();
						break;
					}
					}
				} else if (event.getPointerCount() == 2) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_POINTER_DOWN: {
						m_MoveCtrol.twoPointTouchDown(event);
						break;
					}
					case MotionEvent.ACTION_POINTER_UP: {
						m_MoveCtrol.twoPointTouchUp(event);
						invalidate();
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						m_MoveCtrol.twoPointTouchMove(event);
						invalidate();
						break;
					}
					}
				}
		} else if (m_nWorkMode == WorkMode_Brush) {
			// Annotation needs a CRemoteDocument, the note permission, no active recording
			// playback user and a logged-in meeting; otherwise the view drops back to move mode
			// and consumes the event.
			if (!m_pCurrDoc.getNetClassName().equalsIgnoreCase("CRemoteDocument") || !m_Noteable || 
				MeetingMgr.getInstance().getWRFPlayingUserID() != 0 || !MeetingMgr.getInstance().isMeetingLogined()) {
				m_nWorkMode = WorkMode_Move;
				return true;
			}

			WPageObj wpo = m_pCurrDoc.getCurrentPage();
			if (wpo == null)
				return true;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// View pixels become page units by removing the centering offset and pan, then
				// dividing by scale: x 500, offset 160, pan -40, scale 0.8 gives (500-160+40)/0.8
				// = 475.
				m_pCurrDoc.getCurrentPage().Currentobj = new BrushObject();

				changePaint(true);
				m_pCurrDoc.getCurrentPage().Currentobj.drawPreobj(
						(x - m_pOffsetPoint.x - m_MoveCtrol.m_endx) / m_MoveCtrol.getPageFitScale(),
						(y - m_pOffsetPoint.y - m_MoveCtrol.m_endy) / m_MoveCtrol.getPageFitScale(),
						MotionEvent.ACTION_DOWN);
				
				// The new stroke is added to the document right away, and each later MOVE/UP
				// updates it through modifyPenObj on the current page index.
				m_pCurrDoc.addPenObj(m_pCurrDoc.getCurPageNow(), m_pCurrDoc.getCurrentPage().Currentobj, true, false);
				break;
			}
			case MotionEvent.ACTION_UP: {
				PenObj po = m_pCurrDoc.getCurrentPage().Currentobj;
				if (po == null) {
					return true;
				}
				po.drawPreobj((x - m_pOffsetPoint.x - m_MoveCtrol.m_endx) / m_MoveCtrol.getPageFitScale(),
							 (y - m_pOffsetPoint.y- m_MoveCtrol.m_endy) / m_MoveCtrol.getPageFitScale(),
							0);
				m_pCurrDoc.modifyPenObj(m_pCurrDoc.m_iCurrPage, po, true);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				PenObj po = m_pCurrDoc.getCurrentPage().Currentobj;
				if (po == null) {
					return true;
				}
				po.drawPreobj((x - m_pOffsetPoint.x - m_MoveCtrol.m_endx) / m_MoveCtrol.getPageFitScale(),
							 (y - m_pOffsetPoint.y - m_MoveCtrol.m_endy) / m_MoveCtrol.getPageFitScale(),
							 0);
				m_pCurrDoc.modifyPenObj(m_pCurrDoc.m_iCurrPage, po, true);
				break;
			}
			}
		} else if (m_nWorkMode == WorkMode_Clean) {
			if (!m_pCurrDoc.getNetClassName().equalsIgnoreCase("CRemoteDocument") || !m_Noteable || 
				MeetingMgr.getInstance().getWRFPlayingUserID() != 0 || !MeetingMgr.getInstance().isMeetingLogined()) {
				m_nWorkMode = WorkMode_Move;
				return true;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				drawPath((x - m_pOffsetPoint.x - m_MoveCtrol.m_endx) / m_MoveCtrol.getPageFitScale(),
						 (y - m_pOffsetPoint.y - m_MoveCtrol.m_endy) / m_MoveCtrol.getPageFitScale(),
						 event.getAction());			 
				break;
			case MotionEvent.ACTION_UP:
				drawPath((x - m_pOffsetPoint.x - m_MoveCtrol.m_endx) / m_MoveCtrol.getPageFitScale(),
						 (y - m_pOffsetPoint.y - m_MoveCtrol.m_endy) / m_MoveCtrol.getPageFitScale(),
						 event.getAction());
				// In state 1012 (objects selected by the rubber band), lifting the finger deletes
				// every selected pen object by ID, then selection restarts in state 1011.
				if (DocUtil.m_wPenObjType == 1012) {
					ArrayList<WGuid> guid = new ArrayList<WGuid>();
					for (int index = 0; index < m_pCurrPageObj.SelectedList
							.size(); index++) {
						guid.add(m_pCurrPageObj.SelectedList.get(index).m_PenObjID);
					}
					if (guid.size() > 0) {
						m_pCurrDoc.deletePenObjs(m_pCurrDoc.m_iCurrPage, guid, true, false);
					}
				}
				DocUtil.m_wPenObjType = 1011;
				break;
			case MotionEvent.ACTION_MOVE:
				drawPath((x - m_pOffsetPoint.x - m_MoveCtrol.m_endx) / m_MoveCtrol.getPageFitScale(),
						 (y - m_pOffsetPoint.y - m_MoveCtrol.m_endy) / m_MoveCtrol.getPageFitScale(),
						 event.getAction());
				break;
			}
		}
		return true;
	}

	/**
	 * Normalizes a rectangle in place so that left is at most right and top at most bottom;
	 * correctRect does the same.
	 */
	public void correctionRect(RectF rect) {
		float middle = 0;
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
	 * Converts an angle on a circle into the parametric angle of an ellipse with axes aLen and
	 * bLen, quadrant by quadrant, swapping the axes in the second and fourth quadrants. With axes
	 * 200 and 100, 45 becomes atan(2)=63.43 and 135 becomes 90+atan(0.5)=116.57.
	 */
	public double toEllipseAngle(float aLen, float bLen, double startarc) {
		float xlong = aLen;
		float yshort = bLen;
		int level = (int) (startarc / 90);
		double anglearc = startarc % 90;
		if (Math.abs(startarc) % 180 > 90) {
			xlong = bLen;
			yshort = aLen;
		}
		double SweepAngle = Math.atan(((double) xlong / yshort) * Math.tan(Math.PI * anglearc / 180)) * 180 / Math.PI;
		return SweepAngle + level * 90;
	}

	void setPaintDash() {
		m_isDash = true;
	}

	void setPaintWeight(int pweight) {
		m_PaintWeight = pweight;
	}

	/**
	 * In states 0 and 1, applies the pending weight and an optional 5-on 5-off dash; state 1 then
	 * advances to 2, so later calls leave the paint as it is.
	 */
	void setPaint() {
		if (m_ResetPaint == 1 || m_ResetPaint == 0) {
			m_Paint.setStrokeWidth(m_PaintWeight);
			if (m_isDash) {
				PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5,	5 }, 1);
				m_Paint.setPathEffect(effects);
			}

			if (m_ResetPaint == 1) {
				m_ResetPaint = 2;
			}
		}
	}

	/**
	 * Clears weight, dash and path only in state 0, so settings made under resetPaintOn(1) carry
	 * over to the following entities.
	 */
	void resetPaint() {
		if (m_ResetPaint == 0) {
			m_PaintWeight = 1;
			m_Paint.setPathEffect(null);
			m_isDash = false;
			mPath.reset();
		}
	}
	
	void resetPaintOn(int painton){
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
	 * Appends the arc to mPath without drawing it; drawHatch fills the accumulated outline later.
	 * Start and end angles are converted separately, and their difference is the sweep.
	 */
	public void drawHatchPolyArc(float iLeft, float iTop, float iRight,
			float iBottom, float iStartAngle, float iSweepAngle) {
		RectF oval = new RectF(iLeft, iTop, iRight, iBottom);
		correctionRect(oval);
		float aLong = Math.abs(iRight - iLeft);
		float bShort = Math.abs(iBottom - iTop);
		float StartAngle = (float) toEllipseAngle(aLong, bShort, iStartAngle);
		float SweepAngle = (float) (toEllipseAngle(aLong, bShort, iSweepAngle
				+ iStartAngle)) - StartAngle;
		mPath.addArc(oval, StartAngle, SweepAngle);
		m_Hatch_Arc = true;
	}

	/**
	 * Builds a hatch outline across calls: the first segment starts a new figure, and
	 * DocUtil.HatchPolyx/HatchPolyy keep the previous end point, so a segment that continues from
	 * it adds only its end point.
	 */
	public void drawHatchPolyline(float xCur, float yCur, float xEnd, float yEnd) {
		if (m_pCurrDoc.getCurrentPage() != null) {
			if (!m_isPolyLine) {
				mPath.moveTo(xCur, yCur);
				DocUtil.HatchPolyx = xCur;
				DocUtil.HatchPolyy = yCur;
				m_isPolyLine = true;
			}
			if (DocUtil.HatchPolyx != xCur || DocUtil.HatchPolyy != yCur) {
				mPath.lineTo(xCur, yCur);
			}
			if (xEnd != xCur || yEnd != yCur) {
				mPath.lineTo(xEnd, yEnd);
			}
			DocUtil.HatchPolyx = xEnd;
			DocUtil.HatchPolyy = yEnd;
		}

	}

	/**
	 * Fills the accumulated hatch outline in solid black into the buffer, then clears the outline
	 * state so the next hatch starts fresh; with no outline pending, only the path is reset.
	 */
	public void drawHatch() {
		if (m_pCurrDoc.getCurrentPage() != null) {
			if (m_isPolyLine || m_Hatch_Arc) {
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
	}

	/**
	 * Each entity method resets mPath, builds its geometry in page units, draws it into the buffer
	 * with the current persistent paint settings, and then calls resetPaint.
	 */
	public void drawPolyArc(float iLeft, float iTop, float iRight,
			float iBottom, float iStartAngle, float iSweepAngle) {
		mPath.reset();
		RectF oval = new RectF(iLeft, iTop, iRight, iBottom);
		correctionRect(oval);
		float aLong = Math.abs(iRight - iLeft);
		float bShort = Math.abs(iBottom - iTop);
		float StartAngle = (float) toEllipseAngle(aLong, bShort, iStartAngle);
		float SweepAngle = (float) (toEllipseAngle(aLong, bShort, iSweepAngle
				+ iStartAngle)) - StartAngle;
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
	 * x and y are the top-left corner of the bounding box, not the centre.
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

	public void drawEntArc(float iLeft, float iTop, float iRight,
			float iBottom, float iStartAngle, float iSweepAngle) {
		mPath.reset();
		RectF oval = new RectF(iLeft, iTop, iRight, iBottom);
		correctionRect(oval);
		float aLong = Math.abs(iRight - iLeft);
		float bShort = Math.abs(iBottom - iTop);
		float StartAngle = (float) toEllipseAngle(aLong, bShort, iStartAngle);
		float SweepAngle = (float) (toEllipseAngle(aLong, bShort, iSweepAngle
				+ iStartAngle)) - StartAngle;
		setPaint();
		s_MemCanvas.drawArc(oval, StartAngle, SweepAngle, false, m_Paint);
		resetPaint();
	}

	/**
	 * Draws bold black text into the buffer. Format selects the size and a baseline nudge by
	 * range: Format 20 shifts x left by 3 and puts the baseline 18 below y at size 20. Values
	 * equal to 10, 15 or 29 fall through to the last branch.
	 */
	public void drawMText(String str, int size, float x, float y, int Format,
			boolean isBiaoPan) {
		Paint p = new Paint();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		Typeface font = Typeface.create("sns", Typeface.BOLD);
		p.setTypeface(font);
		p.setTextAlign(Paint.Align.LEFT);
		p.setARGB(255, 0, 0, 0);
		float textY;
		if (!isBiaoPan) {
			if (Format < 10) {
				x -= (float) (Format * 0.2);
				textY = y + Format;
				p.setTextSize(10);
			} else if (Format < 15 && Format > 10) {
				textY = y + (float) (Format * 0.8);
				p.setTextSize(Format);
			} else if (Format < 29 && Format > 15) {
				x -= (float) (Format * 0.15);
				textY = y + (float) (Format * 0.9);
				p.setTextSize(Format);
			} else if (Format < 40 && Format > 29) {
				x += (float) (Format * 0.05);
				textY = y + (float) (Format * 0.9);
				p.setTextSize(Format);
			} else {
				x += (float) (Format * 0.03);
				textY = y + (float) (Format * 0.75);
				p.setTextSize(Format);
			}

		} else {
			x += (float) (Format * 0.6);
			textY = y + (float) (Format * 0.6);
			p.setTextSize(Format);
		}
		s_MemCanvas.drawText(str, x, textY, p);
	}

	public void finishdxf() {
		if (m_pCurrDoc.getCurrentPage().Currentobj == null) {
			return;
		}
	}

	/**
	 * For a new object only a current object is required; otherwise it must also be selected. The
	 * object gets a copy of its own paint adjusted from the DocUtil settings.
	 */
	public void changePaint(boolean isnew) {
		if (isnew ? m_pCurrDoc.getCurrentPage().Currentobj != null : m_pCurrDoc
				.getCurrentPage().Currentobj != null
				&& m_pCurrDoc.getCurrentPage().Currentobj.getSelect()) {
			Paint objPaint = new Paint(m_pCurrDoc.getCurrentPage().Currentobj
					.getPaint());
			if (m_pCurrDoc.getCurrentPage().Currentobj.m_wPenObjType == 109) {
				objPaint.setTextSize(DocUtil.Text_Size);
				objPaint.setTypeface(DocUtil.Text_Typeface);
				objPaint.setColor(DocUtil.Text_Color);

				// Digit flags: the ones digit of Text_Shape gives italic skew and the tens digit
				// gives bold, so 11 sets both. Text_Effect gives underline and strike-through the
				// same way.
				int shapeint = DocUtil.Text_Shape;
				if (shapeint % 10 == 1)
					objPaint.setTextSkewX(-0.5f);
				else
					objPaint.setTextSkewX(0);

				if (shapeint % 100 / 10 == 1)
					objPaint.setFakeBoldText(true);
				else
					objPaint.setFakeBoldText(false);

				if (DocUtil.Text_Effect % 10 == 1)
					objPaint.setUnderlineText(true);
				else
					objPaint.setUnderlineText(false);

				if (DocUtil.Text_Effect % 100 / 10 == 1)
					objPaint.setStrikeThruText(true);
				else
					objPaint.setStrikeThruText(false);

			} else {
				// Non-text objects take the global stroke width, colour and text size, plus the
				// dash effect when issolid is false.
				objPaint.setStrokeWidth(DocUtil.PaintSize);
				if (!DocUtil.issolid)
					objPaint.setPathEffect(DocUtil.effects);
				objPaint.setTextSize(DocUtil.Text_Size);
				objPaint.setColor(DocUtil.PaintColor);
			}

			m_pCurrDoc.getCurrentPage().Currentobj.SetPaint(objPaint);
			if (!isnew)
				invalidate();
		}
	}

	private void correctRect(RectF rect) {
		if (rect.left > rect.right) {
			float temp = rect.left;
			rect.left = rect.right;
			rect.right = temp;
		}
		if (rect.top > rect.bottom) {
			float temp = rect.top;
			rect.top = rect.bottom;
			rect.bottom = temp;
		}
	}

	/**
	 * Removes all annotations and selections from the current page, paints the page's own canvas
	 * white and drops the object in progress.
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
	 * IDs above 1010 are selection states. 1011 starts a rubber band at the press point. 1012 puts
	 * every selected object into move mode, and a press that hits none of them clears the
	 * selection and starts a new rubber band. Lower IDs create a new pen object of that type as
	 * the current one and add it to the page's annotation list.
	 */
	public void drawNewObj(float x, float y, int obj_id) {
		if (obj_id > 1010) {
			if (obj_id == 1011) {
				m_SelectRect.left = x;
				m_SelectRect.top = y;
				m_SelectRect.right = x;
				m_SelectRect.bottom = y;
			} else if (obj_id == 1012) {
				boolean isinRect = false;
				for (int i = 0; i < m_pCurrDoc.getCurrentPage().SelectedList
						.size(); i++) {
					if (m_pCurrDoc.getCurrentPage().SelectedList.get(i)
							.pudgexy(x, y))
						isinRect = true;
					m_pCurrDoc.getCurrentPage().SelectedList.get(i)
							.setMoveMode();
				}
				if (!isinRect) {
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
				} else {
					return;
				}
			}

		} else {
			if (m_pCurrDoc.getCurrentPage().Currentobj != null) {
				m_pCurrDoc.getCurrentPage().Currentobj.setSelect(false);
			}
			m_pCurrDoc.getCurrentPage().isDrawCur = true;
			switch (obj_id) {
			case 101: {
				m_pCurrDoc.getCurrentPage().Currentobj = new BrushObject();
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			}
			case 102: {
				m_pCurrDoc.getCurrentPage().Currentobj = new CircleObject();
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			}
			case 103: {
				m_pCurrDoc.getCurrentPage().Currentobj = new CrossObject();
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			}
			case 104: {
				m_pCurrDoc.getCurrentPage().Currentobj = new LineObject();
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			}
			case 105: {

				m_pCurrDoc.getCurrentPage().Currentobj = new RectObject();
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				invalidate();
				break;
			}
			case 106: {
				m_pCurrDoc.getCurrentPage().Currentobj = new ArrowObject();
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			}
			case 107: {
				m_pCurrDoc.getCurrentPage().Currentobj = new TickObject();
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			}
			case 110: {
				m_pCurrDoc.getCurrentPage().Currentobj = new DxfRectObject(
						DocUtil.PathName);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			}
			case 111: {
				m_pCurrDoc.getCurrentPage().Currentobj = new ImgObj();
				m_pCurrDoc.getCurrentPage().Currentobj.drawPreobj(x, y, 0);
				// Sets the state to 111 plus PenObj.Mode_value, so the following moves reach the
				// image through drawselectobj.
				DocUtil.m_wPenObjType = 111 + PenObj.Mode_value;
				changePaint(true);
				m_pCurrDoc.getCurrentPage().mAnnotationList.add(m_pCurrDoc
						.getCurrentPage().Currentobj);
				break;
			}
			default:
				break;
			}
			invalidate();
		}
	}

	/**
	 * Forwards the point to the object being drawn; UP ends its drawing phase.
	 */
	public void showobj(float x, float y, int action) {
		m_pCurrDoc.getCurrentPage().Currentobj.drawPreobj(x, y, action);
		if (action == MotionEvent.ACTION_UP) {
			m_pCurrDoc.getCurrentPage().isDrawCur = false;
		}
		invalidate();
	}

	/**
	 * Action 0 clears the selection, 2 stretches the band, and 1 finishes it. The band is
	 * normalized for hit testing, but the drag direction is passed to isInRegion, and any hit
	 * moves the state to 1012 before the band is cleared.
	 */
	public void selectobj(float x, float y, int action) {
		if (action == 0) {
			m_pCurrDoc.getCurrentPage().SelectedList.clear();
		}
		if (action == 2) {
			m_SelectRect.right = x;
			m_SelectRect.bottom = y;
			invalidate();
		}

		if (action == 1) {
			m_SelectRect.right = x;
			m_SelectRect.bottom = y;
			RectF rect = new RectF(m_SelectRect);
			correctRect(rect);
			boolean bNeedSelect = true;
			if (m_SelectRect.left > m_SelectRect.right) {
				bNeedSelect = false;
			}

			for (int i = 0; i < m_pCurrDoc.getCurrentPage().mAnnotationList
					.size(); i++) {
				PenObj pj = m_pCurrDoc.getCurrentPage().mAnnotationList.get(i);
				if (pj != null) {
					pj.setSelect(false);
					if (pj.isInRegion(rect, bNeedSelect)) {
						pj.setSelect(true);
						m_pCurrDoc.getCurrentPage().SelectedList.add(pj);
						DocUtil.m_wPenObjType = 1012;
					}
				}
			}
			m_SelectRect.setEmpty();
			invalidate();
		}
	}

	/**
	 * When the current object does not take the gesture, the press falls back to a fresh
	 * rubber-band selection starting at this point.
	 */
	public void drawselectobj(float x, float y, int action) {
		if (!m_pCurrDoc.getCurrentPage().Currentobj.drawSelectobj(x, y, action)) {
			m_pCurrDoc.getCurrentPage().isDrawCur = false;
			DocUtil.m_wPenObjType = 1011;
			drawNewObj(x, y, DocUtil.m_wPenObjType);
			selectobj(x, y, action);
		}
		invalidate();
	}

	/**
	 * DOWN is skipped because drawNewObj already prepared the selected objects; MOVE and UP go to
	 * each one.
	 */
	public void drawSelecedtList(float x, float y, int action) {
		if (action != 0) {
			for (int i = 0; i < m_pCurrDoc.getCurrentPage().SelectedList.size(); i++) {
				m_pCurrDoc.getCurrentPage().SelectedList.get(i).drawSelectobj(x, y,
						action);
			}
			invalidate();
		} else
			return;
	}

	private void drawPath(float x, float y, int action) {
		// Any exception is caught and logged, so a missing page or current object ends this
		// gesture step without further effect.
		try {
			if (action == 0) {
				// Setup runs before the dispatch below, because drawNewObj can change
				// m_wPenObjType, for example from 1012 back to 1011.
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

	public void setBackground(int i) {
		m_pCurrDoc.getCurrentPage().bgselect = new backgroud(i);
	}

	public static Bitmap getCurPageImgOnlyOne() {
		return m_pCurrPageImgOnlyOne;
	}
	
	/**
	 * When the current document disables free navigation, its prompted flag is removed, so the
	 * user is prompted again once it is enabled.
	 */
	public boolean canAttendeeNavigate() {
		if (m_pCurrDoc == null) {
			return false;
		}
		
		if (!m_pCurrDoc.m_bAttendeeNavigate) {
			m_PromptedFreeNavigateDocIDSet.remove(m_pCurrDoc.getNetClassID().toString());
		}
		
		return m_pCurrDoc.m_bAttendeeNavigate;
	}
	
	public void setAttendeeNavigatePrompted() {
		if (m_pCurrDoc != null) {
			m_PromptedFreeNavigateDocIDSet.add(m_pCurrDoc.getNetClassID().toString());
		}
	}
	
	/**
	 * True only when a document is active and its prompt has not been marked as shown.
	 */
	public boolean getAttendeeNavigateNeedPrompt() {
		if (m_pCurrDoc != null) {
			boolean bPrompted = m_PromptedFreeNavigateDocIDSet.contains(m_pCurrDoc.getNetClassID().toString());
			if (!bPrompted) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * A document-type page counts as loading until its page image exists; whiteboards never count.
	 */
	public boolean isLoading() {
		return m_pCurrDoc != null && m_pCurrDoc.isDoc() && m_pCurrPageImgOnlyOne == null;
	}

	@Override
	public View getView(RemoteDocument pDoc) {
		return this;
	}

	@Override
	public void setActiveView(RemoteDocument pDoc) {
		// Switching documents resets the pan and zoom and binds the document to this view. For
		// document types, the page image is reloaded when the page changed or none is loaded;
		// whiteboards clear it. The scrollbars are refreshed and the document's page is brought to
		// the top afterwards.
		if (m_pCurrDoc != pDoc) {
			if (pDoc != null) {
				pDoc.recycle();
			}
			
			m_pCurrDoc = pDoc;

			if (m_pCurrDoc != null) {
				m_MoveCtrol.init();
				m_pCurrDoc.setView(this);

				if (m_pCurrDoc.isDoc()) {
					if (m_pCurrDoc.getCurrentPage() != m_pCurrPageObj
							|| m_pCurrPageImgOnlyOne == null) {
						m_pCurrPageObj = m_pCurrDoc.getCurrentPage();
						if (m_pCurrPageImgOnlyOne != null) {
							m_pCurrPageImgOnlyOne.recycle();
							m_pCurrPageImgOnlyOne = null;
						}

						if (m_pCurrPageObj != null) {
							m_pCurrPageImgOnlyOne = m_pCurrPageObj.loadPageImg();
						}
					}
				} else {
					m_pCurrPageObj = m_pCurrDoc.getCurrentPage();
					m_pCurrPageImgOnlyOne = null;
				}
			}

			popdimess();

			if (pDoc != null) {
				DocComm.getInstance().docPageToTop2(pDoc.getNetClassID().toString());
			}
		}
	}

	public void initmenuset() {
		m_Foldbtn = true;
	}

	@Override
	public boolean isActiveView(RemoteDocument pDoc) {
		return m_pCurrDoc == pDoc;
	}

	@Override
	public boolean onAddPage(RemoteDocument pDoc) {
		return false;
	}

	@Override
	public boolean onViewPage(RemoteDocument pDoc, int iViewPage,
			boolean bCallFromNet, boolean bSendClient, int iOldViewPage,
			boolean bForceRefresh) {
		// Returns false for a page index the document does not have; otherwise the page is brought
		// to the top and the view redrawn.
		WPageObj pPageObj = pDoc.getPage(iViewPage);
		if (pPageObj == null) {
			return false;
		}

		DocComm.getInstance().docPageToTop(pPageObj.wBackImg.m_wgFileID.toString());

		// Only for network-originated page changes: the document is resynced if needed and the
		// meeting's data view follows.
		if (bCallFromNet) {
			if (!pDoc.isSyncWithNet()) {
				pDoc.syncFromNet();
			}

			MeetingMgr.getInstance().syncDataViewFromNet(pDoc);
		}

		invalidate();

		return true;
	}

	@Override
	public INetObjClient getNetObjService() {
		return DocManger.getInstance().getNetObjClient();
	}

	@Override
	public void onModifyShowRatio(RemoteDocument pDoc) {
		if (m_pCurrDoc != null && m_pCurrDoc == pDoc) {
			netSetScale(pDoc.m_wShowRatio);
		}
	}

	@Override
	public void onDeletePenObj(RemoteDocument pDoc, WGuid PenObjID) {

	}

	@Override
	public void onPageStatus(RemoteDocument pDoc, int iPage) {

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

	@Override
	public void onDrawPage(RemoteDocument pDoc, Canvas canvas) {
		// Called during drawing of the current page. A change of page, animation object or
		// animation step, or a missing image, reloads the page image and starts a fade.
		if (m_pCurrDoc != pDoc) {
			if (pDoc != null) {
				pDoc.recycle();
			}
		}

		m_pCurrDoc = pDoc;

		if (pDoc.getCurrentPage() != m_pCurrPageObj || pDoc.getCurrentPageAnim() != m_pCurrPageAnimObj ||
			(pDoc.getCurrentPageAnim() != null && pDoc.getCurrentPageAnim().m_nCurrAnim != m_nCurrPageAnim) ||
			m_pCurrPageImgOnlyOne == null) {
			
			m_pCurrPageObj = pDoc.getCurrentPage();
			m_pCurrPageAnimObj = pDoc.getCurrentPageAnim();
			
			if (pDoc.getCurrentPageAnim() != null) {
				m_nCurrPageAnim = pDoc.getCurrentPageAnim().m_nCurrAnim;
			}

			// 旧页面图片保留用于淡出
			if (m_pCurrPageImgOnlyOne != null) {
				// The outgoing image becomes the fade-out image, replacing any older one.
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
			
			// With one value, ObjectAnimator takes the start value from getAlphaFadeInOut, which
			// returns 0, so the new page fades in from 0 to 255 over 500 ms through
			// setAlphaFadeInOut.
			m_pAlphaAnimator = ObjectAnimator.ofInt(this, "AlphaFadeInOut", new int[] { 255 });
			m_pAlphaAnimator.setDuration(500);
			m_pAlphaAnimator.start();
		}
		
		// The old page is drawn fully opaque underneath only while the fade runs; with no old page
		// the alpha is forced to 255.
		if (m_pCurrPageImgFadeOut != null) {
			if (m_nAlphaFadeInOut != 255) {
				canvas.drawBitmap(m_pCurrPageImgFadeOut, 0, 0, m_Paint);
			}
		} else {
			m_nAlphaFadeInOut = 255;
		}
		
		if (m_pCurrPageImgOnlyOne != null) {
			// The new page is drawn inside an alpha layer that covers exactly its bitmap, so it
			// blends over the old one.
			canvas.saveLayerAlpha(0, 0, m_pCurrPageImgOnlyOne.getWidth(), m_pCurrPageImgOnlyOne.getHeight(), m_nAlphaFadeInOut, 4);
			canvas.drawBitmap(m_pCurrPageImgOnlyOne, 0, 0, m_Paint);
			canvas.restore();
		}
		
		s_pDocViewController.checkDocView();
	}

	/**
	 * Draws the temporary drag scrollbars only while a pan is in progress. Arrow size is a
	 * twentieth of the view, at most 20: a 1080-wide view gives 20, and the thumb sits at
	 * |endx|/range of the track, so endx -300 with range 600 puts it at 0.5*1000+40 = 540.
	 */
	public void drawScrollbar(Canvas canvas) {
		
		if (m_pCurrDoc == null || m_MoveCtrol.m_isDrawScrollbar == false) {
			return;
		}
		Paint paint = new Paint();
		paint.setAlpha(188);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		Path path = new Path();

		int with = this.getWidth();
		int height = this.getHeight();
		float range_with = getrangex();
		float range_heigh = getrangey();
		int lfWith;
		if (with / 20 > 20) {
			lfWith = 20;
		} else {
			lfWith = with / 20;
		}

		int lfHeigh;
		if (height / 20 > 20) {
			lfHeigh = 20;
		} else {
			lfHeigh = height / 20;
		}

		PathEffect effects = new DashPathEffect(new float[] { 5, 2, 5, 2 }, 1);

		if (range_with > 0) {
			path.reset();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			path.moveTo(lfWith * 2, height - lfHeigh);
			path.lineTo(lfWith * 2 + lfHeigh * 3 / 4, height - lfHeigh - lfHeigh / 2);

			path.moveTo(lfWith * 2, height - lfHeigh);
			path.lineTo(lfWith * 2 + lfHeigh * 3 / 4, height - lfHeigh + lfHeigh / 2);

			path.moveTo(with - lfWith * 2, height - lfHeigh);
			path.lineTo(with - lfWith * 2 - lfHeigh * 3 / 4, height - lfHeigh - lfHeigh / 2);

			path.moveTo(with - lfWith * 2, height - lfHeigh);
			path.lineTo(with - lfWith * 2 - lfHeigh * 3 / 4, height - lfHeigh + lfHeigh / 2);

			canvas.drawPath(path, paint);

			paint.setPathEffect(effects);
			path.reset();
			path.moveTo(lfWith * 2, height - lfHeigh);
			path.lineTo(with - lfWith * 2, height - lfHeigh);

			canvas.drawPath(path, paint);
			paint.setPathEffect(null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.RED);
			float movex = Math.abs(m_MoveCtrol.m_endx) / range_with
					* (with - lfWith * 4) + lfWith * 2;
			float movey = height - lfHeigh;
			canvas.drawCircle(movex, movey, 5, paint);

		}

		if (range_heigh > 0) {
			path.reset();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			path.moveTo(with - lfWith, lfHeigh * 2);
			path.lineTo(with - lfWith - lfWith / 2, lfHeigh * 2 + lfHeigh * 3 / 4);

			path.moveTo(with - lfWith, lfHeigh * 2);
			path.lineTo(with - lfWith + lfWith / 2, lfHeigh * 2 + lfHeigh * 3 / 4);

			path.moveTo(with - lfWith, height - lfHeigh * 2);
			path.lineTo(with - lfWith - lfWith / 2, height - lfHeigh * 2 - lfHeigh * 3 / 4);

			path.moveTo(with - lfWith, height - lfHeigh * 2);
			path.lineTo(with - lfWith + lfWith / 2, height - lfHeigh * 2 - lfHeigh * 3 / 4);

			canvas.drawPath(path, paint);

			paint.setPathEffect(effects);
			path.reset();
			path.moveTo(with - lfWith, lfHeigh * 2);
			path.lineTo(with - lfWith, height - lfHeigh * 2);

			canvas.drawPath(path, paint);
			paint.setPathEffect(null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.RED);
			float movey = Math.abs(m_MoveCtrol.m_endy) / range_heigh
					* (height - lfHeigh * 4) + lfHeigh * 2;
			float movex = with - lfWith;
			canvas.drawCircle(movex, movey, 5, paint);
		}

	}

	/**
	 * The new offset is the drag-origin offset plus the finger's travel since the press.
	 */
	private void touchMoveCalculate(float x, float y) {
		touchMove(m_MoveCtrol.m_startx + x - m_MoveCtrol.m_movex,
				m_MoveCtrol.m_starty + y - m_MoveCtrol.m_movey);
		sendpos();
	}

	/**
	 * Clamps the requested offset into [-range, 0] on each axis, with a negative range treated as
	 * 0. With range 600, x -700 becomes -600 and x 50 becomes 0.
	 */
	public void touchMove(float x, float y) {
		float range_with = getrangex();
		float range_heigh = getrangey();
		
		if (range_with < 0) {
			range_with = 0;
		}

		if (range_heigh < 0) {
			range_heigh = 0;
		}

		if (m_pCurrDoc == null) {
			return;
		} 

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
		
		// The unclamped request, negated, is what gets compared with the last sent position and
		// synced as "docID:x:y" along with the show ratio.
		int nPosX = (int) (-x);
		int nPosY = (int) (-y);
		
		// 位置变化超过4像素时才同步
		if (Math.abs(nPosX - m_nLastTouchMoveX) > 4 || Math.abs(nPosY - m_nLastTouchMoveY) > 4) {
			m_nLastTouchMoveX = nPosX;
			m_nLastTouchMoveY = nPosY;
			
			if (PrivilegeMgr.getInstance().hasPrivilegeToSync()) {
				String strPoint = String.format("%s:%d:%d", m_pCurrDoc.getNetClassID().toString(), nPosX, nPosY);
				SyncMgr.getInstance().setWindowStatusEx("D-POS", m_pCurrDoc.m_wShowRatio, strPoint);
			}
		}		
	}

	/**
	 * Horizontal scroll range is the scaled page width minus the view width: a 1200-wide page at
	 * scale 1.0 in a 1080-wide view gives 120, plus 40 when the vertical bar is visible.
	 */
	private float getrangex() {
		float range_with = m_pCurrPageImgOnlyOne != null ? m_pCurrPageImgOnlyOne
				.getWidth() * m_MoveCtrol.getPageFitScale() - this.getWidth()
				: WhiteBoardWidth * m_MoveCtrol.getPageFitScale()
						- this.getWidth();
		if (m_VirScrall != null
				&& m_VirScrall.getVisibility() == View.VISIBLE) {
			range_with += ScrallBar_With;
		}
		return range_with;
	}

	private float getrangey() {
		float range_heigh = m_pCurrPageImgOnlyOne != null ? m_pCurrPageImgOnlyOne
				.getHeight() * m_MoveCtrol.getPageFitScale() - this.getHeight()
				: WhiteBoardHeight * m_MoveCtrol.getPageFitScale()
						- this.getHeight();
		if (m_HorScrall != null
				&& m_HorScrall.getVisibility() == View.VISIBLE) {
			range_heigh += ScrallBar_With;
		}
		return range_heigh;
	}

	/**
	 * Applies a remote position: the scale first, then the offset, with the local centering offset
	 * added back so the same page point lands in view.
	 */
	public void netSetPos(float x, float y, int dwRatio) {
		if (m_pCurrDoc != null) {
			netSetScale(dwRatio);
			touchMove(-x + m_pOffsetPoint.x, -y + m_pOffsetPoint.y);
			sendpos();
			// The matrix is installed on the buffer before redrawing so the next frame uses the
			// new offset.
			s_MemCanvas.setMatrix(m_MoveCtrol.getMatrix());
			invalidate();
		}
	}

	/**
	 * setScale always returns false, so this always re-clamps the current offset into the scroll
	 * range and refreshes the scrollbars.
	 */
	public void netSetScale(int scale) {
		if (!m_MoveCtrol.setScale(scale)) {
			float range_with = getrangex();
			float range_heigh = getrangey();
			if (range_with < 0) {
				range_with = 0;
			}

			if (range_heigh < 0) {
				range_heigh = 0;
			}

			if (m_pCurrDoc == null) {
				return;
			}

			if (m_MoveCtrol.m_endx < 0 && m_MoveCtrol.m_endx > range_with * -1) {

			} else if (m_MoveCtrol.m_endx > 0 || m_MoveCtrol.m_endx == 0) {
				m_MoveCtrol.m_endx = 0;
			} else {
				m_MoveCtrol.m_endx = range_with * -1;
			}

			if (m_MoveCtrol.m_endy < 0 && m_MoveCtrol.m_endy > range_heigh * -1) {

			} else if (m_MoveCtrol.m_endy > 0 || m_MoveCtrol.m_endy == 0) {
				m_MoveCtrol.m_endy = 0;
			} else {
				m_MoveCtrol.m_endy = range_heigh * -1;
			}
			popdimess();
			invalidate();
		}

	}
	
	public void setViewPosByDocID(String strObjID, int iX, int iY, int dwRatio) {
		if (m_pCurrDoc != null && m_pCurrDoc.getNetClassID().toString().equals(strObjID)) {
			netSetPos(iX, iY, dwRatio);
		}
	}

	/**
	 * Every redraw request first rebuilds the buffer matrix. Through getMatrix this recomputes the
	 * zoom, re-clamps the offset and may sync the position.
	 */
	@Override
	public void invalidate() {
		s_MemCanvas.setMatrix(m_MoveCtrol.getMatrix());
		super.invalidate();

		s_pDocViewController.checkDocView();
	}

	public void onUserPrivilegeChange(int dwUserID) {
		// A user ID of 0 is handled like the local user's own ID: navigation is re-checked and the
		// annotation permission is read again for the local user.
		if (dwUserID == MeetingMgr.myUserID() || dwUserID == 0) {
			m_pIMainActivity.getDocViewController().checkDocPageNavigate();
			m_Noteable = PrivilegeMgr.getInstance().hasTheChangeablePriv(MeetingMgr.myUserID(), 128);
			popdimess();
		}
	}

	/**
	 * Takes fractions of the scroll range; 0.5 with a range of 300 moves to -150. Values outside 0
	 * to 1 keep the current offset on that axis.
	 */
	public void setPos(float x, float y) {
		if (m_pCurrDoc == null)
			return;

		float posx = m_MoveCtrol.m_endx;
		float posy = m_MoveCtrol.m_endy;
		float with;
		float heigh;

		if (m_pCurrPageImgOnlyOne != null) {
			with = m_pCurrPageImgOnlyOne.getWidth()
					* m_MoveCtrol.getPageFitScale() - this.getWidth()
					+ ScrallBar_With;
			heigh = m_pCurrPageImgOnlyOne.getHeight()
					* m_MoveCtrol.getPageFitScale() - this.getHeight()
					+ ScrallBar_With;
		} else {
			with = WhiteBoardWidth * m_MoveCtrol.getPageFitScale()
					- this.getWidth() + ScrallBar_With;
			heigh = WhiteBoardHeight * m_MoveCtrol.getPageFitScale()
					- this.getHeight() + ScrallBar_With;
		}

		if (x <= 1 && x >= 0) {
			posx = x * with * -1;
		}

		if (y <= 1 && y >= 0) {
			posy = y * heigh * -1;
		}

		touchMove(posx, posy);
		invalidate();

	}

	/**
	 * setv 2 registers the vertical bar, 1 the horizontal one.
	 */
	public void setScrallBar(ScrollbarView scroll, int setv) {
		if (setv == 2) {
			m_VirScrall = scroll;
		}

		if (setv == 1) {
			m_HorScrall = scroll;
		}

	}

	/**
	 * Shows each bar only when there is something to scroll and sets its thumb to the visible
	 * share, for example 1080/(1080+120) = 0.9. When both bars appear at once, the offset moves by
	 * their 40-pixel width on each axis.
	 */
	private void scrallAdjust() {
		boolean horvisible = false;
		boolean virvisible = false;

		if (m_pCurrDoc == null) {
			scrallbardimiss();
		} else {
			float range_with = getrangex();
			float range_heigh = getrangey();

			if (range_with <= 0) {
				horbardimiss();
			} else {
				if (horbardimiss()) {
					if (m_HorScrall.getVisibility() == View.INVISIBLE) {
						horvisible = true;
						m_HorScrall.setVisibility(VISIBLE);
					}
				}
				if (m_HorScrall != null)
					m_HorScrall.setbarscale(this.getWidth()
							/ (this.getWidth() + range_with));
			}

			if (range_heigh <= 0) {
				virbardimiss();
			} else {
				if (virbardimiss()) {
					if (m_VirScrall.getVisibility() == View.INVISIBLE) {
						virvisible = true;
						m_VirScrall.setVisibility(VISIBLE);
					}
				}
				if (m_VirScrall != null)
					m_VirScrall.setbarscale(this.getHeight()
							/ (this.getHeight() + range_heigh));
			}
			if (virvisible && horvisible) {
				m_MoveCtrol.m_endx = m_MoveCtrol.m_endx - ScrallBar_With;
				m_MoveCtrol.m_endy = m_MoveCtrol.m_endy - ScrallBar_With;
			}
			sendpos();
			invalidate();
		}

	}

	/**
	 * Gives both bars the pan position as a fraction of the scroll range.
	 */
	private void sendpos() {
		float posx = m_MoveCtrol.m_endx;
		float posy = m_MoveCtrol.m_endy;
		float with = getrangex();
		float heigh = getrangey();

		if (m_VirScrall != null)
			m_VirScrall.setpos(Math.abs(posx / with), Math.abs(posy / heigh));

		if (m_HorScrall != null)
			m_HorScrall.setpos(Math.abs(posx / with), Math.abs(posy / heigh));
	}

	/**
	 * Bars appear only for a document that is not in fit-view mode, while annotation is allowed
	 * and brush or clean mode is active; a document type also needs its page image. All other
	 * cases hide them.
	 */
	public void popdimess() {
		boolean ifshow = false;
		if (m_pCurrDoc != null && !m_pCurrDoc.needFitView()) {
			if (m_pCurrDoc.isDoc()) {
				if (m_pCurrPageImgOnlyOne == null) {
					scrallbardimiss();
				} else {
					if (m_Noteable && (m_nWorkMode == WorkMode_Brush || m_nWorkMode == WorkMode_Clean)) {
						ifshow = true;
					} else {
						scrallbardimiss();
					}
				}
			} else {
				if (m_Noteable && (m_nWorkMode == WorkMode_Brush || m_nWorkMode == WorkMode_Clean)) {
					ifshow = true;
				} else {
					scrallbardimiss();
				}
			}
			if (ifshow) {
				scrallAdjust();
			}
		} else {
			scrallbardimiss();
		}
	}

	private void scrallbardimiss() {
		horbardimiss();
		virbardimiss();
		invalidate();
	}

	/**
	 * Returns whether the bar exists. Hiding a visible bar moves the offset back by its 40-pixel
	 * width toward 0: -100 becomes -60 and -30 becomes 0.
	 */
	private boolean horbardimiss() {
		boolean result;
		if (m_HorScrall != null) {
			if (m_HorScrall.getVisibility() == View.VISIBLE) {
				m_MoveCtrol.m_endy = m_MoveCtrol.m_endy + ScrallBar_With < 0 ? m_MoveCtrol.m_endy
						+ ScrallBar_With
						: 0;
				m_HorScrall.setVisibility(INVISIBLE);
			}
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	private boolean virbardimiss() {
		boolean result;
		if (m_VirScrall != null) {
			if (m_VirScrall.getVisibility() == View.VISIBLE) {
				m_MoveCtrol.m_endx = m_MoveCtrol.m_endx + ScrallBar_With < 0 ? m_MoveCtrol.m_endx
						+ ScrallBar_With
						: 0;
				m_VirScrall.setVisibility(INVISIBLE);
			}
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Position of a remote pointer marker in page units, tied to the document ID it belongs to.
	 */
	class ElePos {

		int iPosX = 0;
		int iPosY = 0;
		String DocObjStr = new String();

		void setValue(String strObjID, int iX, int iY) {
			iPosX = iX;
			iPosY = iY;
			DocObjStr = strObjID;
		}

		int getiPosX() {
			return iPosX;
		}

		int getiPosY() {
			return iPosY;
		}

		/**
		 * Drawn through the buffer's scaled matrix, so the radius is divided by the scale to keep
		 * it about ELEWITH pixels on screen. A marker for another document is set to -1 so it is
		 * not drawn again.
		 */
		void drawPos(Canvas canvas) {
			if (iPosX >= 0 && iPosY >= 0 && DocObjStr != null && m_pCurrDoc != null) {
				
				if (m_pCurrDoc.getNetClassID().toString().equals(DocObjStr)) {
					Paint paint = new Paint();
					paint.setColor(Color.rgb(0x3c, 0xb8, 0xf7));
					paint.setAntiAlias(true);
					canvas.drawCircle(iPosX, iPosY, (float) (ELEWITH / m_MoveCtrol.getPageFitScale()), paint);
										
				} else {
					// 置无效
					iPosX = -1;
					iPosY = -1;
				}
			}
		}
	}

	/**
	 * Holds the pan and pinch state: m_endx/m_endy are the applied offset, m_startx/m_starty and
	 * m_movex/m_movey the drag origin, and m_currentScale the committed zoom (0 until first
	 * computed).
	 */
	class MoveControl {
		final float m_Scale = 2000f;
		final float m_ciel = 200f;
		float m_startx = 0;
		float m_starty = 0;
		float m_movex = 0;
		float m_movey = 0;
		float m_endx = 0;
		float m_endy = 0;
		float m_Canvas_With = 0;
		float m_Canvas_Heigh = 0;
		float m_TouchPoint_1_x = 0;
		float m_TouchPoint_1_y = 0;
		float m_TouchPoint_2_x = 0;
		float m_TouchPoint_2_y = 0;
		float m_startLenth = 0;
		float m_CurLenth = 0;
		float m_currentScale = 0;
		float m_scale_pos = 600f;
		boolean m_isPinching = false;
		boolean m_isTowPoint = false;
		boolean m_isTowPoint_ToOnePoint = false;
		boolean m_isDrawScrollbar = false;
		boolean m_isChangeShowRatio = false;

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
			m_isDrawScrollbar = false;
			m_isTowPoint = false;
			m_isTowPoint_ToOnePoint = false;
			m_scale_pos = 600f;
			m_currentScale = 0;
			m_isPinching = false;
		}

		public boolean setScale(int scale) {
			return false;
		}

		/**
		 * Records the starting finger distance that the pinch ratio is measured against.
		 */
		public void twoPointTouchDown(MotionEvent event) {
			if (event.getPointerCount() == 2) {
				m_isTowPoint = false;
				m_isPinching = true;
				m_TouchPoint_1_x = event.getX(0);
				m_TouchPoint_1_y = event.getY(0);
				m_TouchPoint_2_x = event.getX(1);
				m_TouchPoint_2_y = event.getY(1);
				float x = m_TouchPoint_1_x - m_TouchPoint_2_x;
				float y = m_TouchPoint_1_y - m_TouchPoint_2_y;
				m_startLenth = (float) Math.sqrt(x * x + y * y);
				m_CurLenth = m_startLenth;
			}
		}

		public void twoPointTouchMove(MotionEvent event) {

			if (event.getPointerCount() == 2) {
				m_TouchPoint_1_x = event.getX(0);
				m_TouchPoint_1_y = event.getY(0);
				m_TouchPoint_2_x = event.getX(1);
				m_TouchPoint_2_y = event.getY(1);
				float x = m_TouchPoint_1_x - m_TouchPoint_2_x;
				float y = m_TouchPoint_1_y - m_TouchPoint_2_y;
				m_CurLenth = (float) Math.sqrt(x * x + y * y);

				// 比例改变会导致位置改变

				float nowscale = getPageFitScale();
				// The offset is recomputed so that the page point at the view centre stays
				// centred. View 1000 wide, scale 1 to 2, start 0: (0 - 500 + 250) * 2 = -500.
				float windowWidth = SynDsView.this.getWidth();
				float windowHeight = SynDsView.this.getHeight();
				float startDocShownWidth = windowWidth / m_currentScale;
				float startDocShownHeight = windowHeight / m_currentScale;
				float endDocShownWidth = windowWidth / nowscale;
				float endDocShownHeight = windowHeight / nowscale;
				m_endx = ((m_startx / m_currentScale) - (startDocShownWidth / 2) + (endDocShownWidth  / 2)) * nowscale;
				m_endy = ((m_starty / m_currentScale) - (startDocShownHeight / 2) + (endDocShownHeight  / 2)) * nowscale;
			}
		}

		/**
		 * Applies the last move, then commits the pinched scale while m_isPinching is still set,
		 * and flags the next one-finger event to rebase the drag origin.
		 */
		public void twoPointTouchUp(MotionEvent event) {

			if (event.getPointerCount() == 2) {
				twoPointTouchMove(event);
				m_isTowPoint = true;
				m_isTowPoint_ToOnePoint = true;

				m_currentScale = getPageFitScale();

				m_isPinching = false;
			}
		}

		/**
		 * The first call sets the committed scale to the page-fit minimum. While pinching, the
		 * scale is the committed one times the distance ratio (1.0 with 200 growing to 300 gives
		 * 1.5), capped by maxScaleValue and never below the fit minimum.
		 */
		public float getPageFitScale() {

			float m_currentScale = 0;

			if (this.m_currentScale == 0) {
				this.m_currentScale = getPageMinScale();
				m_currentScale = this.m_currentScale;
			} else if (m_pCurrDoc == null) {
				m_currentScale = this.m_currentScale;
			} else {
				if (this.m_currentScale == 0) {
					this.m_currentScale = getPageMinScale();
					m_currentScale = this.m_currentScale;
				} else {
					float fResult = this.m_currentScale;
					if (m_isPinching) {
						fResult = Math.min((this.m_currentScale / m_startLenth) * m_CurLenth, maxScaleValue);
					}
					
					// 不能小于最小的fit
					float fResultMin = getPageMinScale();
					m_currentScale = Math.max(fResult, fResultMin);
				}
			}

			return m_currentScale;
		}

		/**
		 * Also reloads the page image when the page changed or none is loaded. The fit scale is
		 * the smaller of the width and height ratios in fit-view mode, else the width ratio: a
		 * 1080x1000 view on a 1200x1600 page gives 0.625 or 0.9.
		 */
		private float getPageMinScale() {
			float scale = 0;

			if (m_pCurrDoc == null) {
				scale = 1;
			} else {
				if (m_pCurrDoc.getCurrentPage() != m_pCurrPageObj
						|| m_pCurrPageImgOnlyOne == null) {
					m_pCurrPageObj = m_pCurrDoc.getCurrentPage();

					if (m_pCurrPageImgOnlyOne != null) {
						m_pCurrPageImgOnlyOne.recycle();
					}
					m_pCurrPageImgOnlyOne = m_pCurrPageObj.loadPageImg();
				}

				float windowWidth = SynDsView.this.getWidth();
				float windowHeight = SynDsView.this.getHeight();
				float docWidth = WhiteBoardWidth;
				float docHeight = WhiteBoardHeight;

				if (m_pCurrPageImgOnlyOne != null) {
					docWidth = m_pCurrPageImgOnlyOne.getWidth();
					docHeight = m_pCurrPageImgOnlyOne.getHeight();
				}

				float scaleWidth = windowWidth / docWidth;
				float scaleHeight = windowHeight / docHeight;
				if (m_pCurrDoc.needFitView()) {
					scale = Math.min(scaleWidth, scaleHeight);
				} else {
					scale = scaleWidth;
				}
			}

			return scale;
		}

		public Matrix getMatrix() {
			float scalevalue = getPageFitScale();
			// Re-clamps the stored offset against the current range before building the matrix.
			touchMove(m_endx, m_endy);

			if (m_pCurrDoc != null) {
				if (m_isChangeShowRatio) {
					m_isChangeShowRatio = false;
					// The show ratio is reported as a percentage, so scale 1.5 is sent as 150.
					m_pCurrDoc.setShowRatioEx((int) (scalevalue * 100), PrivilegeMgr.getInstance().hasPrivilegeToSync());
				}
			}

			Matrix m_martrix = new Matrix();
			// A page point p lands at p*scale + offset, the mapping the touch handlers invert.
			m_martrix.setScale(scalevalue, scalevalue);
			m_martrix.postTranslate(m_endx, m_endy);
			return m_martrix;
		}
	}

	public Point getOffsetPoint() {
		return m_pOffsetPoint;
	}
	
	private void saveBitmap(Bitmap bitmap, String bitName) { 
		File file = new File("/sdcard/AppData/" + bitName); 
		if(file.exists()) { 
			file.delete(); 
		} 
		try { 
			FileOutputStream out = new FileOutputStream(file); 
			// PNG is lossless, so the quality argument of 90 has no effect.
			if(bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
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
	 * init zeroes the committed scale, so getPageFitScale recomputes the fit minimum, which is
	 * then stored as the committed scale.
	 */
	public void invalidateWithResetScale() {
		m_MoveCtrol.init();
		m_MoveCtrol.m_currentScale = m_MoveCtrol.getPageFitScale();
		
		invalidate();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only flings made with two or more fingers and mostly horizontal turn pages: faster than
		// 1000 px/s rightward goes back and leftward goes forward, and each turn resets the finger
		// count.
		if (m_FingerNumber >= 2) {
			if ((Math.abs(velocityX) <= Math.abs(velocityY))
					|| !DocManger.getInstance().canOptDocViewPage()) {
				return false;
			} else {
				// 多指横向滑动翻页
				if (velocityX > 1000) {
					doPreAction();
				}
				else if (velocityX < -1000) {
					doNextAction();
				}
				m_FingerNumber = 0;
			}
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Do nothing

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// Do nothing

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// 单击不操作
		return false;
	}

	@Override
	public void onGoToPreAnim(RemoteDocument pDoc, int iPage, boolean bCallFromNet) {
		if (bCallFromNet) {
			if (!pDoc.isSyncWithNet()) {
				pDoc.syncFromNet();
			}
		}

		invalidate();
	}

	@Override
	public void onGoToNextAnim(RemoteDocument pDoc, int iPage, boolean bCallFromNet) {
		if (bCallFromNet) {
			if (!pDoc.isSyncWithNet()) {
				pDoc.syncFromNet();
			}
		}
		
		invalidate();
	}
	
	/**
	 * Returns 0 as the start value for the fade animator, which calls this getter because only an
	 * end value is given.
	 */
	public int getAlphaFadeInOut() {
		return 0;
	}
	
	/**
	 * Setter for the fade animator; each frame stores the alpha and redraws.
	 */
	public void setAlphaFadeInOut(int nValue) {
		m_nAlphaFadeInOut = nValue;
		
		invalidate();
	}
}
