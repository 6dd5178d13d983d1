/*
 * Models a freehand stroke as an ordered list of integer points: each drawing event appends one
 * point, and draw renders them as a connected path. Selection hit-tests each consecutive pair of
 * points, and a drag on a hit shifts every point by the movement. encode writes the points raw, or
 * zlib-compressed once there are more than 500. decode reads either layout, and decodeOldData
 * reads a plain point list. m_bNewUpdate is set by every change or decode and cleared by encode,
 * so it marks points not yet written out.
 */
package pelbezo.docview.penobj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import pelbezo.common.zlib;
import pelbezo.docview.RemoteDocument;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.UserMgr;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.VPByteStreamImpl;

public class BrushObject extends PenObj {

	/**
	 * Written as the version byte; decode reads the draw-type byte only when the version is 2 or
	 * more.
	 */
	static final int CBrushObject_VERSION = 3;
	static final int BRUSHOBJ_FLUORESCENTPEN = 0;
	static final int BRUSHOBJ_PENCIL = 1;
	static final int BRUSHOBJ_PENCIL_PRESSURE = 2;
	
	private byte m_bPenDrawType;//BRUSHOBJ_* 画笔类型
	private byte m_bPenVer;
	private ArrayList<Point> m_Points = new ArrayList<Point>();	
	/**
	 * Recomputed on every encode from the point count and read back from the stream by decode.
	 */
	private boolean m_bZlib;
	private boolean m_bNewUpdate;
	
	public BrushObject(){
		m_bPenDrawType = BRUSHOBJ_PENCIL;
		m_bPenVer = CBrushObject_VERSION;
		m_wPenObjType = 101;
		m_bNewUpdate = true;
		// In one-to-one mode, users who are not managers or assisters draw in blue and everyone
		// else in red. Both the paint and m_dwColor are set because resetPaint rebuilds the paint
		// colour from m_dwColor.
		if (GlobalSetting.getInstance().isOneToOneMode() && !UserMgr.getInstance().isManagerOrAssister()) {
			getPaint().setColor(Color.BLUE);
			m_dwColor = jToCColor_trans(Color.BLUE);
		} else {
			getPaint().setColor(Color.RED);
			m_dwColor = jToCColor_trans(Color.RED);
		}
	}
	
	private void drawLine(Canvas canvas)
	{
		Paint pPaint = new Paint(getPaint());
		pPaint.setAntiAlias(true);
		android.graphics.Path pPath = new android.graphics.Path();
		Point xypoint, lastpoint;
		Point xypoint1;
		int  nCount = m_Points.size();
		if (nCount == 0)
			return;
		xypoint = m_Points.get(0);
		if (nCount == 1)
			canvas.drawPoint(xypoint.x, xypoint.y, pPaint);
		else 
		{
			if (nCount > 1) 
			{
				pPath.moveTo(xypoint.x, xypoint.y);
				lastpoint = xypoint;
				for (int n = 1; n < nCount; n++) {
					xypoint1 = m_Points.get(n);
					// The control point is the previous point itself, so each piece of the path
					// bends nowhere and the stroke follows straight segments between samples.
					pPath.quadTo(lastpoint.x, lastpoint.y, xypoint1.x, xypoint1.y);
					lastpoint = xypoint1;
				}
				canvas.drawPath(pPath, pPaint);
			}
			// Handles are marked on every fourth point plus the last one; for 10 points, squares
			// go on indices 0, 4, 8 and 9.
			if(m_bSelected){
				Path mp = new Path();
				xypoint = m_Points.get(0);
				for(int i = 0; i < m_Points.size() - 1; i++){
					if(i % 4 == 0)
					{
						xypoint1 = m_Points.get(i);
						RectF ltRect = new RectF(xypoint1.x - smRect, xypoint1.y - smRect, 
								 					xypoint1.x + smRect, xypoint1.y + smRect);
						mp.addRect(ltRect, Path.Direction.CW);
					}
				}
				xypoint1 = m_Points.get(nCount - 1);
				RectF ltRect = new RectF(xypoint1.x - smRect, xypoint1.y - smRect, 
										 xypoint1.x + smRect, xypoint1.y + smRect);
				mp.addRect(ltRect, Path.Direction.CW);
				pPaint.setColor(Color.argb(0xFF, 99, 154, 231));
				pPaint.setStyle(Paint.Style.FILL);
				canvas.drawPath(mp, pPaint);
			}
			
		}
	}
	
	/**
	 * The action is ignored: every event, including ACTION_DOWN, adds one point with its
	 * coordinates truncated to int.
	 */
	public boolean drawPreobj(float px, float py, int action){
		m_Points.add(new Point((int)px, (int)py));
		m_bNewUpdate = true;
		return true;
	}
	
	public boolean drawSelectobj(float px, float py, int action){
		float mx = 0;
		float my = 0;
		if(action == MotionEvent.ACTION_DOWN)
		{
			if(!testInRange(px, py))
			{
				m_bSelected = false;
				doSign = -1;
				return  false;
			}
			middlesavex = px;
			middlesavey = py;
		}
		else
		{
			// Only the int part of each delta is applied and added to the anchor, so a fraction
			// carries into the next event; a move of 2.7 shifts points by 2 and leaves 0.7 for the
			// next one.
			mx = px - middlesavex;
			my = py - middlesavey;
			if(doSign == 10){
				int n = m_Points.size();
				for(int i = 0; i < n; i++){
					Point pxy = m_Points.get(i);
					pxy.set(pxy.x + (int)mx, pxy.y + (int)my);
				}
				middlesavey += (int)my;
				middlesavex += (int)mx;
			}else if(doSign != -1){
				return  false;
			}
			if(MotionEvent.ACTION_UP == action){
					doSign = -1;
					middlesavex = 0;
					middlesavey = 0;
			}				
		}
		m_bNewUpdate = true;
		return true;
	}
	
	public void draw(RemoteDocument pCurrDoc, Canvas mCanvas)
	{
		resetPaint();
		drawLine(mCanvas);
	}
	
	/**
	 * Rebuilds the shared paint from the stored pen fields, so any change to size, style, type or
	 * colour shows on the next draw.
	 */
	public void resetPaint(){
		mPaintsave.setStrokeWidth(m_bPenSize);
		
		// Pencil types replace the pixels beneath them (SRC), while the fluorescent type
		// multiplies with them so the content below shows through.
		if (m_bPenDrawType == BRUSHOBJ_PENCIL ||
			m_bPenDrawType == BRUSHOBJ_PENCIL_PRESSURE)
			mPaintsave.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		else
			mPaintsave.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			
		if (m_bPenStyle == 0)
			mPaintsave.setStrokeCap(Paint.Cap.ROUND);
		else
			mPaintsave.setStrokeCap(Paint.Cap.SQUARE);
		
		//画笔型号0实线，1虚线 10， 8， 10， 8
		switch (m_bPenStyle) 
		{
		case 0:
			mPaintsave.setPathEffect(null);
			break;
		// All dashed styles (1 to 4) force the stroke width to 4, overriding m_bPenSize. Style 1
		// is skipped when className() reports CTextObj.
		case 1:
				if (!className().equalsIgnoreCase("CTextObj")) {
					PathEffect effects0 = new DashPathEffect(new float[] { 10, 8, 10, 8 }, 1);
					mPaintsave.setPathEffect(effects0);
					mPaintsave.setStrokeWidth(4);
				}
			break;
		case 2:
			PathEffect effects1 = new DashPathEffect(new float[] { 2, 8, 2, 8 }, 1);
			mPaintsave.setPathEffect(effects1);
			mPaintsave.setStrokeWidth(4);
			break;
		case 3:
			PathEffect effects2 = new DashPathEffect(new float[] { 10, 8, 2, 8 }, 1);
			mPaintsave.setPathEffect(effects2);
			mPaintsave.setStrokeWidth(4);
			break;
		case 4:
			PathEffect effects3 = new DashPathEffect(new float[] { 10, 8, 2, 8, 2, 8 }, 1);
			mPaintsave.setPathEffect(effects3);
			mPaintsave.setStrokeWidth(4);
			break;
		default:
			break;
		}
		// The colour is always taken from m_dwColor through color_trans, replacing whatever colour
		// the paint had before.
		mPaintsave.setColor(color_trans(m_dwColor));
	}
	
	public boolean pudgexy(float sx, float sy){
		middlesavex = sx;
		middlesavey = sy;
		return testInRange(sx, sy);
	}

	/**
	 * Returns true on the first segment isInLineRect accepts and sets doSign to 10, since a stroke
	 * can only be moved whole; an empty stroke never matches.
	 */
	public boolean testInRange(float pointx,float pointy)
	{
		Point pStartPoint;
		Point pNewPoint ;
		if (m_Points.size() == 0)
		{
			return false;
		}
		if (1 == m_Points.size())
		{
			pNewPoint = m_Points.get(0);
			// A lone point is tested as a zero-length segment from the point to itself.
			if (isInLineRect(pNewPoint.x,pNewPoint.y, pNewPoint.x, pNewPoint.y, pointx, pointy)) {
				doSign = 10;
				return true;
			}
			return false;
		}
		pStartPoint = m_Points.get(0);
		for(int i = 1; i < m_Points.size(); i++)
		{
			pNewPoint = m_Points.get(i);
			if (isInLineRect(pStartPoint.x,pStartPoint.y, pNewPoint.x, pNewPoint.y, pointx, pointy)) {
				doSign = 10;
				return true;
			}
			pStartPoint = pNewPoint;
		}
		return false;
	}
	
	/**
	 * With bNeedSelectAll every point must lie inside, so an empty stroke counts as inside.
	 * Otherwise one point inside is enough, so an empty stroke counts as outside.
	 */
	public boolean isInRegion(RectF rect, boolean bNeedSelectAll)
	{
		if (bNeedSelectAll)	{
			for (int i = 0; i < m_Points.size(); i++)	{
				Point point = m_Points.get(i);
				if (!rect.contains(point.x, point.y)){
					return false;
				}		
			}
			return true;
		} else {
			for (int i = 0; i < m_Points.size(); i++)	{
				Point point = m_Points.get(i);
				if (rect.contains(point.x, point.y))
					return true;
			}
			return false;
		}
	}

	public boolean isInRegion(Region rg, boolean bNeedSelectAll)
	{
		if (bNeedSelectAll)	{
			for (int i = 0; i < m_Points.size(); i++)	{
				Point point = m_Points.get(i);
				if (!rg.contains(point.x, point.y)){
					return false;
				}		
			}
			return true;
		} else {
			for (int i = 0; i < m_Points.size(); i++)	{
				Point point = m_Points.get(i);
				if (rg.contains(point.x, point.y))
					return true;
			}
			return false;
		}
	}
	
	/**
	 * Offsets are truncated to int before shifting, so fractional drag amounts are lost here.
	 */
	public void dragObject(float toX, float toY)
	{
		int pointsize = m_Points.size();
		for (int i = 0; i < pointsize; i ++) {
			Point point = m_Points.get(i);
			point.offset((int)toX, (int)toY);
		}
	}
	
	public void decode(VPByteStream is) throws IOException{
		super.decode(is);
		byte bReadPenVer;
		m_Points.clear();
		bReadPenVer = is.readByte();
		// Older versions have no draw-type byte, so the type already held by the object is kept.
		if (bReadPenVer >= 2)
		{
			m_bPenDrawType = is.readByte();
		}
		m_bZlib = is.readBoolean();
		if (m_bZlib)
		{
			// The uncompressed length is skipped; the point count inside the decompressed data
			// drives the loop instead.
			is.readInt();//未压缩长度，此处不用
			int nCompressedLen = is.readInt();
			byte[] arCompressData = readBytes(is, nCompressedLen);
			byte[] lpUnCompress = zlib.decompress(arCompressData);
			ByteArrayInputStream bis = new ByteArrayInputStream(lpUnCompress);
			VPByteStreamImpl ledis = new VPByteStreamImpl(bis);
			int size = ledis.readInt();
			for (int i = 0; i < size; i++)
			{
				Point point = new Point();
				point.x = ledis.readShort();
				point.y = ledis.readShort();
				// Pressure strokes store one extra byte per point; it is read only to stay aligned
				// and then discarded.
				if (m_bPenDrawType == BRUSHOBJ_PENCIL_PRESSURE)
				{
					ledis.readByte();
				}
				m_Points.add(point);
			}
		}
		else
		{
			int size = is.readInt();
			for (int i = 0; i < size; i++)
			{
				Point point = new Point();
				point.x = is.readShort();
				point.y = is.readShort();
				if (m_bPenDrawType == BRUSHOBJ_PENCIL_PRESSURE)
				{
					is.readByte();
				}
				m_Points.add(point);
			}
		}
		m_bNewUpdate = true;
	}
	
	public int pointsCount() {
		return (m_Points == null ? 0 : m_Points.size());
	}
	
	/**
	 * Reads exactly nLen bytes in chunks of up to 8192, reusing one buffer for full chunks and a
	 * right-sized array for the tail. For 20000 bytes the pieces are 8192, 8192 and 3616. A
	 * negative length throws before anything is read.
	 */
	private static byte[] readBytes(VPByteStream is, int nLen) throws IOException
	{
		if (nLen < 0)
			throw new IOException("Invalid compressed length: " + nLen);
		final int nChunk = 8192;
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(nLen, nChunk));
		byte[] buf = new byte[nChunk];
		int nRemaining = nLen;
		while (nRemaining > 0)
		{
			byte[] part = nRemaining >= nChunk ? buf : new byte[nRemaining];
			is.readFully(part);
			bos.write(part, 0, part.length);
			nRemaining -= part.length;
		}
		return bos.toByteArray();
	}
	
	public void encode(VPByteStream os) throws IOException{
		super.encode(os);
		int nLen , nZlibLen, nUnLen;
		// Compression is chosen only for strokes of more than 500 points, and the choice is
		// written as the flag that decode branches on.
		m_bZlib = m_Points.size() > 500;
		
		os.writeByte(m_bPenVer);
		os.writeByte(m_bPenDrawType);
		os.writeBoolean(m_bZlib);
		if (!m_bZlib) 
		{
			os.writeInt(m_Points.size());
			for (int i = 0; i < m_Points.size(); i++)	
			{
				os.writeShort((short)(m_Points.get(i).x));
				os.writeShort((short)(m_Points.get(i).y));
				// The pressure byte is always written as 0 for pressure strokes, because points
				// keep no pressure value.
				byte nPressure = 0;
				if (m_bPenDrawType == BRUSHOBJ_PENCIL_PRESSURE)
				{
					os.writeByte(nPressure);
				}
			}
		} 
		else 
		{
			// The declared uncompressed size is 4 bytes for the count plus 4 per point (two
			// shorts), or 5 with the pressure byte. For 600 plain points that is 2404.
			if (m_bPenDrawType == BRUSHOBJ_PENCIL_PRESSURE)
				nUnLen = m_Points.size() * 5 + 4;
			else
				nUnLen = m_Points.size() * 4 + 4;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			VPByteStreamImpl arUnCompressData = new VPByteStreamImpl(bos);
			arUnCompressData.writeInt(m_Points.size());
			for (int i = 0; i < m_Points.size(); i++)
			{
				arUnCompressData.writeShort((short)(m_Points.get(i).x));
				arUnCompressData.writeShort((short)(m_Points.get(i).y));
				byte nPressure = 0;
				if (m_bPenDrawType == BRUSHOBJ_PENCIL_PRESSURE)
				{
					arUnCompressData.writeByte(nPressure);
				}
			}
			byte[] pZipBuffer = zlib.compress(bos.toByteArray());
			nLen = nUnLen;
			nZlibLen = pZipBuffer.length;
			os.writeInt(nLen);
			os.writeInt(nZlibLen);
			os.write(pZipBuffer);
		}
		m_bNewUpdate = false;
	}
	
	/**
	 * The older layout has only a count and x/y shorts, with no version, type or compression
	 * fields, so the stroke is treated as fluorescent and uncompressed.
	 */
	public void decodeOldData(VPByteStream is) throws IOException
	{
		super.decodeOldData(is);
		m_Points.clear();
		m_bPenDrawType = BRUSHOBJ_FLUORESCENTPEN;
		m_bZlib = false;
		int size = is.readInt();
		for (int i = 0; i < size; i++)
		{
			Point point = new Point();
			point.x = is.readShort();
			point.y = is.readShort();
			m_Points.add(point);
		}
		m_bNewUpdate = true;
	}
	
	public String className()
	{
		return "CBrushObj";
	}
}
