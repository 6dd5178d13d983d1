/*
 * Paints a ruled-paper background onto an Android Canvas and stores the chosen ruling style as two
 * bytes. setRegion fixes the page rectangle in the shared ptStart/ptEnd fields, fills the canvas
 * white and dispatches on m_bGridType to one of six drawing routines, so it must run before any of
 * them is called. Each routine insets the rectangle by 10 on every side and fits as many whole
 * repeats of its pattern as the height, and for boxed styles the width, allows. It then splits the
 * leftover evenly between the two margins. decode and encode carry a version byte followed by the
 * grid type byte.
 */
package pelbezo.docview.penobj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;

import java.io.IOException;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;

public class backgroud extends ArchiveObj {

	/**
	 * Holds one of the BACK_GRID codes 0 to 6; any other value matches no case in setRegion, so
	 * the page is only filled white.
	 */
	public byte m_bGridType;
	private static final int BACK_GRID_NONE = 0; // 无网格；
	private static final int BACK_GRID_SPELL = 1; // 拼音格纹 ；
	private static final int BACK_GRID_LAND = 2; // 写字格纹 ；
	private static final int BACK_GRID_MIG = 3; // 田字格
	private static final int BACK_GRID_SQUARE = 4; // 方格纸
	private static final int BACK_GRID_STAVE = 5; // 五线谱
	private static final int BACK_GRID_NOTE = 6; // 记事本
	/**
	 * Assigned only in setRegion; the draw methods compare the two corners to decide which way to
	 * step, so either corner may hold the larger coordinate.
	 */
	private Point ptStart;
	private Point ptEnd;
	/**
	 * Only read by decode and written back by encode; on an object built by the constructor it
	 * keeps Java's default of 0.
	 */
	private byte m_bVersion;

	public backgroud(int type) {
		// The cast narrows to a byte, so values outside -128..127 wrap.
		m_bGridType = (byte) type;
	}

	public void setRegion(Canvas canvas) {
		// After each routine's 10-pixel inset the working area is (57,56) to (892,1094): width
		// 835, height 1038. The worked numbers below use this rectangle.
		ptStart = new Point(47, 46);
		ptEnd = new Point(902, 1104);
		// The white fill is skipped when canvas is null.
		if (canvas != null)
			canvas.drawColor(Color.WHITE);
		switch (m_bGridType) {
		case BACK_GRID_NONE:
			break;
		case BACK_GRID_STAVE:
			staveDraw(canvas);
			break;
		case BACK_GRID_LAND:
			landDraw(canvas);
			break;
		case BACK_GRID_MIG:
			migDraw(canvas);
			break;
		case BACK_GRID_SQUARE:
			squareDraw(canvas);
			break;
		case BACK_GRID_SPELL:
			spellDraw(canvas);
			break;
		// Falls into default, which only breaks, so the missing break has no effect.
		case BACK_GRID_NOTE: 
			noteDraw(canvas);
		default:
			break;
		}
	}

	public void setdot(Paint mp) {// 设置画笔为点线功能
		// Dotted pattern: 2 on, 2 off, starting 1 into the pattern.
		PathEffect effects = new DashPathEffect(new float[] { 2, 2 }, 1);
		mp.setPathEffect(effects);
	}

	public void setdash(Paint mp) {// 设置画笔为虚线功能
		// Dashed pattern: 8 on, 4 off, starting 1 into the pattern.
		PathEffect effects = new DashPathEffect(new float[] { 8, 4 }, 1);
		mp.setPathEffect(effects);
	}

	public void setstoke(Paint mp) {// 设置画笔为实线
		mp.setStyle(Paint.Style.STROKE);
		// Clearing the effect makes later lines solid again; migDraw calls this after each setdot
		// or setdash.
		mp.setPathEffect(null);
	}

	public void spellDraw(Canvas canvas) {
		int iLenGridSpell = 20; // 单位长度或单位宽度
		int i = iLenGridSpell * 2; // 两组拼音格之间的间隔
		int nGridLines = 4; // 拼音格纹单元线条数为4
		int nSpace = 10; // 外围空间大小，将背景用线画满
		Point ptS;
		Point ptE;
		Point ptGridS;
		Point ptGridE;

		// A zero-width or zero-height rectangle draws nothing.
		if (ptStart.x == ptEnd.x || ptStart.y == ptEnd.y)
			return;

		ptS = new Point();
		ptE = new Point();
		// The inset moves each corner toward the other, whichever one holds the larger coordinate.
		if (ptStart.x < ptEnd.x) {
			// 将起始坐标点移动 nSpace ，将整个背景画满
			ptS.x = ptStart.x + nSpace;
			ptE.x = ptEnd.x - nSpace;
		} else {
			ptS.x = ptStart.x - nSpace;
			ptE.x = ptEnd.x + nSpace;
		}
		if (ptStart.y < ptEnd.y) {
			ptS.y = ptStart.y + nSpace;
			ptE.y = ptEnd.y - nSpace;
		} else {
			ptS.y = ptStart.y - nSpace;
			ptE.y = ptEnd.y + nSpace;
		}

		// 高度的判断，如果总高度大于单位高度，开始绘制背景格
		int nHeight = Math.abs(ptE.y - ptS.y); // 获得高度
		int nCountCol = nHeight / 100; // 获得画格次数(即按单位高度能画几次)
		int nRemainCol = nHeight % 100; // 外围空间不在画格的部分
		if (nCountCol < 1)
			return;

		// 可以画格，开始准备画笔
		int y = 0, nPtY = 0;

		ptGridS = new Point(ptS.x, y); // 端点起始位置(x,y)X固定，y变动
		ptGridE = new Point(ptE.x, y); // 端点终点位置(x,y)
		y = ptS.y;
		// First line at 56 + 38/2 + 20 = 95.
		if (ptS.y < ptE.y)
			nPtY = ptS.y + nRemainCol / 2 + 20;
		else
			nPtY = ptS.y - nRemainCol / 2 - 20;

		// Equivalent to 3 on, 3 off.
		PathEffect effects = new DashPathEffect(new float[] { 3, 3, 3, 3 }, 1);
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1f);
		mPaint.setColor(Color.rgb(0,128,64));
		for (int i1 = 0; i1 < nCountCol; i1++) {
			for (int j = 0; j < nGridLines; j++) {
				if (j == 1 || j == 2) {// 第二，第三条线为虚线
					mPaint.setPathEffect(effects);
					mPaint.setStrokeWidth(1f);
				} else {// 其他为实线
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setStrokeWidth(1f);
					mPaint.setPathEffect(null);
				}
				ptGridS.y = nPtY;
				ptGridE.y = nPtY;
				canvas.drawLine(ptGridS.x, ptGridS.y, ptGridE.x, ptGridE.y,
						mPaint); // 画横线
				// Steps 20 between a band's lines and 40 after its fourth line. The last band's
				// lines fall at 995, 1015, 1035 and 1055.
				if (3 != j) {
					if (ptS.y < ptE.y)
						nPtY += iLenGridSpell;
					else
						nPtY -= iLenGridSpell;
				} else {
					if (ptS.y < ptE.y)
						nPtY += 40;
					else
						nPtY -= 40;
				}
			}
		}

	}

	public void landDraw(Canvas canvas) {
		int iLenGridLand = 80; // 单位长度或单位宽度
		int nGridLines = 2;
		int nSpace = 10;
		Point ptS;
		Point ptE;
		if (ptStart.x == ptEnd.x || ptStart.y == ptEnd.y)
			return;

		ptS = new Point();
		ptE = new Point();
		if (ptStart.x < ptEnd.x) {
			// 将起始坐标点移动 nSpace ，将整个背景画满
			ptS.x = ptStart.x + nSpace;
			ptE.x = ptEnd.x - nSpace;
		} else {
			ptS.x = ptStart.x - nSpace;
			ptE.x = ptEnd.x + nSpace;
		}
		if (ptStart.y < ptEnd.y) {
			ptS.y = ptStart.y + nSpace;
			ptE.y = ptEnd.y - nSpace;
		} else {
			ptS.y = ptStart.y - nSpace;
			ptE.y = ptEnd.y + nSpace;
		}

		// 高度的判断，如果总高度大于单位高度，开始绘制背景格
		int nHeight = Math.abs(ptE.y - ptS.y); // 获得高度
		int nCountCol = nHeight / (80 * nGridLines + 10); // 获得画格次数(即按单位高度能画几次)
		int nRemainCol = nHeight % (80 * nGridLines + 10); // 行距为10,其余部分去掉
		// 宽度的判断，如果总宽度大于单位宽度，开始绘制田字格
		int nWidth = Math.abs(ptE.x - ptS.x); // 获得宽度
		// Each box is 160 wide. 835 / 160 gives 5 boxes with 35 left over.
		int nCountRow = nWidth / (iLenGridLand * 2); // 获得画格次数(即按单位宽度能画几次)
		int nRemainRow = nWidth % (iLenGridLand * 2); // 其余部分去掉

		if (nCountCol < 1 || nCountRow < 1)// 如果h,w小于一格，则返回，画不了
			return;

		// 可以画格，开始准备画笔
		Point ptPointS, ptPointE;
		ptPointS = new Point();
		ptPointE = new Point();
		if (ptS.x < ptE.x) {
			// Centers the boxes: x runs from 57 + 17 = 74 to 57 + 800 + 17 = 874.
			ptPointS.x = ptS.x + nRemainRow / 2; // 将剩余的部分等分两边画,下一个横纵坐标的点，与左坐标开始位置点
			ptPointE.x = ptS.x + nCountRow * (2 * iLenGridLand) + nRemainRow
					/ 2;
		} else {
			ptPointS.x = ptS.x - nRemainRow / 2;
			ptPointE.x = ptS.x - nCountRow * (2 * iLenGridLand) - nRemainRow
					/ 2; // 将剩余的部分等分两边画
		}
		int nPtY;
		// First row top at 56 + 9 + 5 = 70.
		if (ptS.y < ptE.y)
			nPtY = ptS.y + nRemainCol / 2 + 5; // 与上坐标开始位置点，将剩余的部分等分两边画
		else
			nPtY = ptS.y - nRemainCol / 2 - 5;

		Paint mPaint = new Paint();
		for (int i = 0; i < nCountCol; i++) {
			ptPointS.y = nPtY;
			if (ptS.y < ptE.y)
				ptPointE.y = ptPointS.y + 2 * iLenGridLand;
			else
				ptPointE.y = ptPointS.y - 2 * iLenGridLand;
			mPaint.setStyle(Paint.Style.STROKE); // 设置画笔为描边
			mPaint.setColor(Color.BLACK); // 设置画笔颜色为黑色
			int nGridCol = 3;
			for (int j = 0; j < nGridCol; j++) {
				// The middle line (j == 1) is drawn light gray, then the Paint goes back to black.
				if (j % 2 != 0)
					mPaint.setColor(Color.rgb(180, 180, 180));
				canvas.drawLine(ptPointS.x, nPtY, ptPointE.x, nPtY, mPaint); // 画横线
				if (j % 2 != 0)
					mPaint.setColor(Color.BLACK);
				// After the bottom line (j == 2) nPtY advances only 10, so the next row starts 170
				// below this one.
				if (2 != j) {
					// While the x values differ this reduces to stepping down when ptS.y < ptE.y.
					if ((ptS.x < ptE.x && ptS.y < ptE.y)
							|| (ptS.x > ptE.x && ptS.y < ptE.y))
						nPtY += iLenGridLand;
					else
						nPtY -= iLenGridLand;
				} else {
					if ((ptS.x < ptE.x && ptS.y < ptE.y)
							|| (ptS.x > ptE.x && ptS.y < ptE.y))
						nPtY += nSpace;
					else
						nPtY -= nSpace;
				}
			}
			mPaint.setColor(Color.BLACK);
			Point ptS2 = new Point(0, ptPointS.y), ptE2 = new Point(0,
					ptPointE.y);
			int nPtX = ptPointS.x;
			// 2*5+1 = 11 vertical lines, 80 apart, from 74 to 874. Odd indices are the box
			// midlines and are drawn gray.
			for (int k = 0; k < nCountRow * 2 + 1; k++) {
				ptS2.x = nPtX;
				ptE2.x = ptS2.x;
				if (k % 2 != 0)
					mPaint.setColor(Color.rgb(180, 180, 180));
				canvas.drawLine(ptS2.x, ptS2.y, ptE2.x, ptE2.y, mPaint); // 画竖线
				if (k % 2 != 0)
					mPaint.setColor(Color.BLACK);
				// While the y values differ this reduces to stepping right when ptS.x < ptE.x.
				if (ptS.x < ptE.x && ptS.y < ptE.y || ptS.x < ptE.x
						&& ptS.y > ptE.y)
					nPtX += iLenGridLand;
				else
					nPtX -= iLenGridLand;
				// The last vertical line also draws its bottom endpoint as a point.
				if (nCountRow * 2 == k) {
					canvas.drawPoint(ptE2.x, ptE2.y, mPaint);
				}
			}
		}

	}

	public void migDraw(Canvas canvas) {
		int iLenGridMig = 80; // 单位长度或单位宽度
		int nGridLines = 2;
		int nSpace = 10;
		Point ptS;
		Point ptE;
		if (ptStart.x == ptEnd.x || ptStart.y == ptEnd.y)
			return;

		ptS = new Point();
		ptE = new Point();
		if (ptStart.x < ptEnd.x) {
			// 将起始坐标点移动 nSpace ，将整个背景画满
			ptS.x = ptStart.x + nSpace;
			ptE.x = ptEnd.x - nSpace;
		} else {
			ptS.x = ptStart.x - nSpace;
			ptE.x = ptEnd.x + nSpace;
		}
		if (ptStart.y < ptEnd.y) {
			ptS.y = ptStart.y + nSpace;
			ptE.y = ptEnd.y - nSpace;
		} else {
			ptS.y = ptStart.y - nSpace;
			ptE.y = ptEnd.y + nSpace;
		}

		// 高度的判断，如果总高度大于单位高度，开始绘制背景格
		int nHeight = Math.abs(ptE.y - ptS.y); // 获得高度
		// Same row and box geometry as landDraw: 6 rows of 170 and 5 boxes 160 wide.
		int nCountCol = nHeight / (80 * nGridLines + 10); // 获得画格次数(即按单位高度能画几次)
		int nRemainCol = nHeight % (80 * nGridLines + 10); // 行距为10,其余部分去掉
		// 宽度的判断，如果总宽度大于单位宽度，开始绘制田字格
		int nWidth = Math.abs(ptE.x - ptS.x); // 获得宽度
		int nCountRow = nWidth / (iLenGridMig * 2); // 获得画格次数(即按单位宽度能画几次)
		int nRemainRow = nWidth % (iLenGridMig * 2); // 其余部分去掉

		if (nCountCol < 1 || nCountRow < 1)// 如果h,w小于一格，则返回，画不了
			return;

		// 可以画格，开始准备画笔
		Point ptPointS, ptPointE;
		ptPointS = new Point();
		ptPointE = new Point();
		if (ptS.x < ptE.x) {
			ptPointS.x = ptS.x + nRemainRow / 2; // 将剩余的部分等分两边画,下一个横纵坐标的点，与左坐标开始位置点
			ptPointE.x = ptS.x + nCountRow * (2 * iLenGridMig) + nRemainRow / 2;
		} else {
			ptPointS.x = ptS.x - nRemainRow / 2;
			ptPointE.x = ptS.x - nCountRow * (2 * iLenGridMig) - nRemainRow / 2; // 将剩余的部分等分两边画
		}
		int nPtY;
		if (ptS.y < ptE.y)
			nPtY = ptS.y + nRemainCol / 2 + 5; // 与上坐标开始位置点，将剩余的部分等分两边画
		else
			nPtY = ptS.y - nRemainCol / 2 - 5;

		Paint mPaint = new Paint();
		mPaint.setColor(Color.rgb(255, 0, 0));
		mPaint.setStrokeWidth((float) 1.0);
		mPaint.setStyle(Paint.Style.STROKE);// 描边绘制
		for (int i = 0; i < nCountCol; i++) {
			ptPointS.y = nPtY;
			if (ptS.y < ptE.y)
				ptPointE.y = ptPointS.y + 2 * iLenGridMig;
			else
				ptPointE.y = ptPointS.y - 2 * iLenGridMig;
			int nGridCol = 3;
			for (int j = 0; j < nGridCol; j++) {
				// The middle line is dotted; setstoke then restores a solid stroke for the next
				// line.
				if (j % 2 != 0)
					setdot(mPaint);
				canvas.drawLine(ptPointS.x, nPtY, ptPointE.x, nPtY, mPaint); // 画横线
				if (j % 2 != 0)
					setstoke(mPaint);

				if (2 != j) {
					if ((ptS.x < ptE.x && ptS.y < ptE.y)
							|| (ptS.x > ptE.x && ptS.y < ptE.y))
						nPtY += iLenGridMig;
					else
						nPtY -= iLenGridMig;
				} else {
					if ((ptS.x < ptE.x && ptS.y < ptE.y)
							|| (ptS.x > ptE.x && ptS.y < ptE.y))
						nPtY += nSpace;
					else
						nPtY -= nSpace;
				}
			}
			Point ptS2 = new Point(0, ptPointS.y), ptE2 = new Point(0,
					ptPointE.y);

			int nPtX = ptPointS.x;
			// 11 vertical lines; the odd ones, the box midlines, are dotted.
			for (int j = 0; j < nCountRow * 2 + 1; j++) {
				ptS2.x = nPtX;
				ptE2.x = ptS2.x;
				if (j % 2 != 0)
					setdot(mPaint);
				canvas.drawLine(ptS2.x, ptS2.y, ptE2.x, ptE2.y, mPaint); // 画竖线
				if (j % 2 != 0)
					setstoke(mPaint);

				if ((ptS.x < ptE.x && ptS.y < ptE.y)
						|| (ptS.x < ptE.x && ptS.y > ptE.y))
					nPtX += iLenGridMig;
				else
					nPtX -= iLenGridMig;
				if (nCountRow * 2 == j) {
					canvas.drawPoint(ptE2.x, ptE2.y, mPaint);
				}
			}
			Point ptS3 = new Point(0, ptPointS.y), ptE3 = new Point(0,
					ptPointE.y);
			int nPtX2 = ptPointS.x;

			// Each 160 by 160 box (two units of 80) gets two dashed diagonals. The second swaps
			// the y ends to cross the first.
			for (int j = 0; j < nCountRow; j++) {
				ptS3.x = nPtX2;
				if (ptS.x < ptE.x)
					ptE3.x = ptS3.x + 160;
				else
					ptE3.x = ptS3.x - 160;
				setdash(mPaint);
				canvas.drawLine(ptS3.x, ptS3.y, ptE3.x, ptE3.y, mPaint); // 画对角线
				canvas.drawLine(ptS3.x, ptE3.y, ptE3.x, ptS3.y, mPaint); // 画另一条对角线
				// Restores a solid stroke so the next row's lines are not dashed.
				setstoke(mPaint);
				if ((ptS.x < ptE.x && ptS.y < ptE.y)
						|| (ptS.x < ptE.x && ptS.y > ptE.y))
					nPtX2 += 160;
				else
					nPtX2 -= 160;
			}
		}
	}

	public void squareDraw(Canvas canvas) {
		int iLenGridSquare = 30; // 单位长度或单位宽度
		byte nGridSpace = 15;
		int nSpace = 10;
		Point ptS;
		Point ptE;
		if (ptStart.x == ptEnd.x || ptStart.y == ptEnd.y)
			return;

		ptS = new Point();
		ptE = new Point();
		if (ptStart.x < ptEnd.x) {
			// 将起始坐标点移动 nSpace ，将整个背景画满
			ptS.x = ptStart.x + nSpace;
			ptE.x = ptEnd.x - nSpace;
		} else {
			ptS.x = ptStart.x - nSpace;
			ptE.x = ptEnd.x + nSpace;
		}
		if (ptStart.y < ptEnd.y) {
			ptS.y = ptStart.y + nSpace;
			ptE.y = ptEnd.y - nSpace;
		} else {
			ptS.y = ptStart.y - nSpace;
			ptE.y = ptEnd.y + nSpace;
		}

		// 高度的判断，如果总高度大于单位高度，开始绘制背景格
		int nHeight = Math.abs(ptE.y - ptS.y); // 获得高度
		// A row is a 30-tall box line pair plus a 15 gap, so 45 per row. 1038 / 45 gives 23 rows
		// with 3 left over.
		int nCountCol = nHeight / (iLenGridSquare + 15); // 获得画格次数(即按单位高度能画几次)
		int nRemainCol = nHeight % (iLenGridSquare + 15); // 行距为15,其余部分去掉
		// 宽度的判断，如果总宽度大于单位宽度，开始绘制方格
		int nWidth = Math.abs(ptE.x - ptS.x); // 获得宽度
		// 835 / 30 gives 27 columns with 25 left over, so x runs from 57 + 12 = 69 to 879.
		int nCountRow = nWidth / (iLenGridSquare); // 获得画格次数(即按单位宽度能画几次)
		int nRemainRow = nWidth % (iLenGridSquare); // 其余部分去掉

		if (nCountCol < 1 || nCountRow < 1)// 如果h,w小于一格，则返回，画不了
			return;

		// 可以画格，开始准备画笔
		Point ptPointS, ptPointE;
		ptPointS = new Point();
		ptPointE = new Point();
		int nOrgX = 0, nOrgY = 0, nEndX = 0, nEndY = 0;
		if (ptS.x < ptE.x) {
			ptPointS.x = ptS.x + nRemainRow / 2; // 将剩余的部分等分两边画,下一个横纵坐标的点，与左坐标开始位置点
			ptPointE.x = ptS.x + nCountRow * iLenGridSquare + nRemainRow / 2;
		} else {
			ptPointS.x = ptS.x - nRemainRow / 2;
			ptPointE.x = ptS.x - nCountRow * iLenGridSquare - nRemainRow / 2; // 将剩余的部分等分两边画
		}
		int nPtY = 0;
		// First row top at 56 + 1 + 7 = 64.
		if (ptS.y < ptE.y)
			nPtY = ptS.y + nRemainCol / 2 + 7; // 与上坐标开始位置点，将剩余的部分等分两边画
		else
			nPtY = ptS.y - nRemainCol / 2 - 7;

		// The outer frame sits 7 outside the rows: nOrgY = 64 - 7 = 57.
		nOrgX = ptPointS.x;
		nEndX = ptPointE.x;
		if (ptS.y < ptE.y)
			nOrgY = nPtY - 7;
		else
			nOrgY = nPtY + 7;

		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1f);
		mPaint.setColor(Color.rgb(0,130,0));
		for (int i = 0; i < nCountCol; i++) {
			ptPointS.y = nPtY;
			if (ptS.y < ptE.y)
				ptPointE.y = ptPointS.y + iLenGridSquare;
			else
				ptPointE.y = ptPointS.y - iLenGridSquare;

			int nGridCol = 2;
			// Draws the row's top line, steps 30 and draws its bottom line, then steps the 15 gap.
			for (int j = 0; j < nGridCol; j++) {
				canvas.drawLine(ptPointS.x, nPtY, ptPointE.x, nPtY, mPaint); // 画横线

				if (1 != j) {
					if ((ptS.x < ptE.x && ptS.y < ptE.y)
							|| (ptS.x > ptE.x && ptS.y < ptE.y))
						nPtY += iLenGridSquare;
					else
						nPtY -= iLenGridSquare;
				} else {
					if ((ptS.x < ptE.x && ptS.y < ptE.y)
							|| (ptS.x > ptE.x && ptS.y < ptE.y))
						nPtY += nGridSpace;
					else
						nPtY -= nGridSpace;
				}
			}

			Point ptS2 = new Point(0, ptPointS.y), ptE2 = new Point(0,
					ptPointE.y);
			int nPtX = ptPointS.x;
			int nx = ptPointS.x;
			// Only the nCountRow - 1 = 26 interior verticals are drawn, starting one cell in. The
			// outer left and right edges come from the frame below.
			if (ptPointS.x < ptPointE.x) {
				nx = ptPointS.x + iLenGridSquare;
			} else {
				nx = ptPointS.x - iLenGridSquare;
			}
			for (int j = 0; j < nCountRow - 1; j++) {
				ptS2.x = nx;
				ptE2.x = nx;
				canvas.drawLine(ptS2.x, ptS2.y, ptE2.x, ptE2.y, mPaint); // 画竖线

				if ((ptS.x < ptE.x && ptS.y < ptE.y)
						|| (ptS.x < ptE.x && ptS.y > ptE.y))
					nx += iLenGridSquare;
				else
					nx -= iLenGridSquare;
			}

			// nEndY is set only on the last row; the earlier return guarantees at least one row.
			// Last row top is 64 + 22*45 = 1054 and bottom is 1084, so nEndY = 1091.
			if (nCountCol - 1 == i && ptS.y < ptE.y)
				nEndY = ptPointE.y + 7;
			else if (nCountCol - 1 == i)
				nEndY = ptPointE.y - 7;
		}

		// The frame spans 69..879 by 57..1091, so the side edges run unbroken through the gaps
		// between rows.
		canvas.drawLine(nOrgX, nOrgY, nOrgX, nEndY, mPaint); // 画最左面竖线
		canvas.drawLine(nEndX, nOrgY, nEndX, nEndY, mPaint); // 画最右面竖线
		canvas.drawLine(nOrgX, nOrgY, nEndX, nOrgY, mPaint); // 画最上面横向线
		canvas.drawLine(nOrgX, nEndY, nEndX, nEndY, mPaint); // 画最下面横向线
		canvas.drawPoint(nEndX, nEndY, mPaint);
	}

	/**
	 * Draws full-width groups of five solid lines, using the Paint's default color.
	 */
	public void staveDraw(Canvas canvas) {
		int iLenGridStave = 20; // 单位长度或单位宽度
		int i = iLenGridStave * 4; // 两组五线谱之间的间隔
		int nGridLines = 5; // 五线谱线条数为5
		int nSpace = 10; // 外围空间大小，将背景用线画满
		Point ptS;
		Point ptE;
		Point ptGridS;
		Point ptGridE;

		if (ptStart.x == ptEnd.x || ptStart.y == ptEnd.y)
			return;

		ptS = new Point();
		ptE = new Point();
		if (ptStart.x < ptEnd.x) {
			// 将起始坐标点移动 nSpace ，将整个背景画满
			ptS.x = ptStart.x + nSpace;
			ptE.x = ptEnd.x - nSpace;
		} else {
			ptS.x = ptStart.x - nSpace;
			ptE.x = ptEnd.x + nSpace;
		}
		if (ptStart.y < ptEnd.y) {
			ptS.y = ptStart.y + nSpace;
			ptE.y = ptEnd.y - nSpace;
		} else {
			ptS.y = ptStart.y - nSpace;
			ptE.y = ptEnd.y + nSpace;
		}

		// 高度的判断，如果总高度大于单位高度，开始绘制背景格
		int nHeight = Math.abs(ptE.y - ptS.y); // 获得高度
		int nCountCol = nHeight / 160; // 获得画格次数(即按单位高度能画几次)
		int nRemainCol = nHeight % 160; // 外围空间不在画格的部分
		if (nCountCol < 1)
			return;

		// 可以画格，开始准备画笔
		int y = 0, nPtY = 0;

		ptGridS = new Point(ptS.x, y); // 端点起始位置(x,y)X固定，y变动
		ptGridE = new Point(ptE.x, y); // 端点终点位置(x,y)
		y = ptS.y;
		// First line at 56 + 39 + 40 = 135.
		if (ptS.y < ptE.y)
			nPtY = ptS.y + nRemainCol / 2 + 40;
		else
			nPtY = ptS.y - nRemainCol / 2 - 40;
		Paint mPaint = new Paint();
		mPaint.setStrokeWidth(1f);
		mPaint.setStyle(Paint.Style.STROKE);
		for (int i1 = 0; i1 < nCountCol; i1++) {
			for (int j = 0; j < nGridLines; j++) {
				ptGridS.y = nPtY;
				ptGridE.y = nPtY;
				canvas.drawLine(ptGridS.x, ptGridS.y, ptGridE.x, ptGridE.y,
						mPaint); // 画横线
				// After the fifth line (j == 4) the step is the 80 gap to the next group.
				if (4 != j) {
					if (ptS.y < ptE.y)
						nPtY += iLenGridStave;
					else
						nPtY -= iLenGridStave;
				} else {
					if (ptS.y < ptE.y)
						nPtY += 80;
					else
						nPtY -= 80;
				}
			}
		}
	}
	
	public void noteDraw(Canvas canvas) {
		int iLenGridNote = 30; // 单位长度或单位宽度
		int nSpace = 10; // 外围空间大小，将背景用线画满
		Point ptS;
		Point ptE;
		Point ptGridS;
		Point ptGridE;

		if (ptStart.x == ptEnd.x || ptStart.y == ptEnd.y)
			return;

		ptS = new Point();
		ptE = new Point();
		if (ptStart.x < ptEnd.x) {
			// 将起始坐标点移动 nSpace ，将整个背景画满
			ptS.x = ptStart.x + nSpace;
			ptE.x = ptEnd.x - nSpace;
		} else {
			ptS.x = ptStart.x - nSpace;
			ptE.x = ptEnd.x + nSpace;
		}
		if (ptStart.y < ptEnd.y) {
			ptS.y = ptStart.y + nSpace;
			ptE.y = ptEnd.y - nSpace;
		} else {
			ptS.y = ptStart.y - nSpace;
			ptE.y = ptEnd.y + nSpace;
		}

		// 高度的判断，如果总高度大于单位高度，开始绘制背景格
		int nHeight = Math.abs(ptE.y - ptS.y); // 获得高度
		// 1038 / 30 gives 34 spacings with 18 left over.
		int nCountCol = nHeight / (iLenGridNote); // 获得画格次数(即按单位高度能画几次)
		int nRemainCol = nHeight % (iLenGridNote); // 其余部分去掉

		if (nCountCol < 1)
			return;

		// 可以画格，开始准备画笔
		int y = 0, nPtY = 0;

		ptGridS = new Point(ptS.x, y); // 端点起始位置(x,y)X固定，y变动
		ptGridE = new Point(ptE.x, y); // 端点终点位置(x,y)
		y = ptS.y;
		// First line at 56 + 9 = 65.
		if (ptS.y < ptE.y)
			nPtY = ptS.y + nRemainCol / 2;
		else
			nPtY = ptS.y - nRemainCol / 2;
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1f);
		mPaint.setColor(Color.rgb(90,90,90));
		// One more line than spacings closes both ends: 35 lines, from 65 to 65 + 34*30 = 1085.
		for (int i1 = 0; i1 < nCountCol+1; i1++) {
			ptGridS.y = nPtY;
			ptGridE.y = nPtY;
			canvas.drawLine(ptGridS.x, ptGridS.y, ptGridE.x, ptGridE.y,
					mPaint); // 画横线
			if (ptS.y < ptE.y)
				nPtY += iLenGridNote;
			else
				nPtY -= iLenGridNote;
		}
	}

	@Override
	public void decode(VPByteStream is) throws IOException {
		// Reads in the same order encode writes: version byte, then grid type. The new type shows
		// only on the next setRegion call.
		m_bVersion = is.readByte();
		m_bGridType = is.readByte();

	}

	@Override
	public void encode(VPByteStream os) throws IOException {
		os.writeByte(m_bVersion);
		os.writeByte(m_bGridType);
	}
}
