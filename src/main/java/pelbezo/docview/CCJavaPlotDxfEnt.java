/*
 * Static entry points that forward drawing calls for lines, ellipses, circles, arcs, text, hatch
 * outlines, paint settings and the end-of-drawing signal to one shared VPDocView. SetDsView must
 * run before any other method, because every other method dereferences that view without a null
 * check. When the debug flag is on, each Plot and Draw method logs its name after forwarding the
 * call.
 */
package pelbezo.docview;

import pelbezo.common.VPLog;

public class CCJavaPlotDxfEnt {

	private final static String TAG = "TestProvider ....................";
	/**
	 * The single view all callers draw into; SetDsView replaces it wholesale.
	 */
	private static VPDocView gSynDsView = null;
	/**
	 * Only assigned at its declaration, so the debug logging below stays off.
	 */
	private static boolean m_bIsPlotDxfEntDebug = false;

	public static void SetDsView(VPDocView view) {
		gSynDsView = view;
	}

	/**
	 * 设置线条的宽度
	 * 
	 * @param pwight
	 *            线条宽度
	 */

	public static void SetPaintWigth(int pwight) {
		gSynDsView.setPaintWeight(pwight);
	}

	/**
	 * 设置画笔风格
	 */
	public static void setPaintDash() {
		gSynDsView.setPaintDash();
	}

	/**
	 * 设置填充类型
	 */
	public static void ResetPainton(int painton) {
		gSynDsView.resetPaintOn(painton);
	}

	/**
	 * 设置路径清除
	 */

	public static void clearPath() {
		gSynDsView.clearPath();
	}

	/**
	 * 画线
	 * 
	 * @param x1
	 *            线的起始点坐标 X
	 * @param y1
	 *            线的起始点坐标 y
	 * @param x2
	 *            线的结束点坐标 X
	 * @param y2
	 *            线的结束点坐标 y
	 */

	public static void PlotLine(float x1, float y1, float x2, float y2) {
		gSynDsView.drawEntLine(x1, y1, x2, y2);
		if (m_bIsPlotDxfEntDebug) {
			VPLog.logE( "DXF - PlotLine" );
		}
		return;
	}

	/** 画椭圆 */
	public static void PlotEllipse(float iLeft, float iTop, float iRight,
			float iBottom) {
		gSynDsView.drawEntEllipse(iLeft, iTop, iRight, iBottom);
		if (m_bIsPlotDxfEntDebug) {
			VPLog.logE( "DXF - PlotEllipse" );
		}
		return;
	}

	/** 画圆 */
	public static void PlotCircle(float x, float y, float xwight, float yheight) {
		gSynDsView.drawEntCircle(x, y, xwight, yheight);
		if (m_bIsPlotDxfEntDebug) {
			VPLog.logE( "DXF - PlotCircle" );
		}
		return;
	}

	/** 画弧 */
	public static void PlotArc(float iLeft, float iTop, float iRight,
			float iBottom, float iStartAngle, float iEndAngle) {
		gSynDsView.drawEntArc(iLeft, iTop, iRight, iBottom, iStartAngle,
				iEndAngle);
		if (m_bIsPlotDxfEntDebug) {
			VPLog.logE( "DXF - PlotArc" );
		}
		return;
	}

	/** 画文本 */
	public static void PlotMText(String str, int size, float x, float y,
			int Format) {
		// Passes the global DocUtil.isBiaoPan flag as it stands at call time, so text follows
		// whatever that flag holds when each entity is drawn.
		gSynDsView.drawMText(str, size, x, y, Format, DocUtil.isBiaoPan);
		if (m_bIsPlotDxfEntDebug) {
			VPLog.logE( "DXF - PlotMText" );
		}
		return;
	}

	/** 画弧 */
	public static void DrawPolyArc(float iLeft, float iTop, float iRight,
			float iBottom, float iStartAngle, float iSweepAngle) {
		// Unlike PlotArc, the last argument here is a sweep angle, not an end angle.
		gSynDsView.drawPolyArc(iLeft, iTop, iRight, iBottom, iStartAngle,
				iSweepAngle);
		if (m_bIsPlotDxfEntDebug) {
			VPLog.logE( "DXF - DrawPolyArc" );
		}
		return;
	}

	/** 画多线段 */
	public static void DrawHatchPolyline(float xCur, float yCur, float xEnd,
			float yEnd) {
		gSynDsView.drawHatchPolyline(xCur, yCur, xEnd, yEnd);
		if (m_bIsPlotDxfEntDebug) {
			VPLog.logE( "DXF - DrawHatchPolyline" );
		}
		return;
	}

	/** 画图案 */
	public static void DrawHatch() {
		gSynDsView.drawHatch();
		if (m_bIsPlotDxfEntDebug) {
			VPLog.logE( "DXF - DrawHatch" );
		}
		return;
	}

	/** 画图案弧 */
	public static void DrawHatchPolyArc(float iLeft, float iTop, float iRight,
			float iBottom, float iStartAngle, float iSweepAngle) {
		// Same sweep-angle convention as DrawPolyArc, but routed to the hatch outline instead of
		// the plain path.
		gSynDsView.drawHatchPolyArc(iLeft, iTop, iRight, iBottom, iStartAngle,
				iSweepAngle);
		if (m_bIsPlotDxfEntDebug) {
			VPLog.logE( "DXF - DrawHatchPolyArc" );
		}
	}

	/** 解析dxf完毕 */
	public static void DrawDxfFinish() {
		// Called once the entities of a drawing have been sent, so the view can complete its
		// drawing.
		gSynDsView.finishdxf();
		if (m_bIsPlotDxfEntDebug) {
			VPLog.logE( "DXF - DrawDxfFinish" );
		}
		return;
	}

}
