/*
 * Holds a polyline of integer points that cannot be drawn or reshaped by touch, since drawPreobj
 * and drawSelectobj both return false. Its points come only from decode, and dragObject moves them
 * all together. draw always uses pen style 0 and width 2 and connects the points in order, adding
 * handles while selected. encode and decode share a layout in which point lists over 500 entries
 * are zlib-compressed behind a flag and two lengths.
 */
package pelbezo.docview.penobj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import pelbezo.common.zlib;
import pelbezo.docview.RemoteDocument;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.VPByteStreamImpl;

public class SLineObj extends PenObj
{
  static final int CSLineObject_VERSION = 1;
	private ArrayList<Point> m_Points = null;
	private byte m_bPenVer= 1;
  private boolean m_bZlib;
  /**
   * Set true after decode and false after encode.
   */
  private boolean m_bNewUpdate;

	public SLineObj()
	{
		m_Points = new ArrayList<Point>();
		m_wPenObjType=112;
    m_bZlib = false;
    m_bNewUpdate = true;
		getPaint().setColor(0xffff0000);
	}

@Override
public boolean drawPreobj(float x,float y,int action)
{
    return false;
}

@Override
public boolean drawSelectobj(float x,float y,int action)
{
    return false;
}
@Override
public void draw(RemoteDocument pCurrDoc,Canvas mCanvas)
{
    // These overrides are reapplied on every draw, so any other style or width set on the object
    // is replaced before drawing.
    m_bPenStyle = 0;

    resetPaint();
    getPaint().setStrokeWidth(2.0f);

    drawLine(mCanvas);
}

protected void drawLine(Canvas canvas)
{
	Paint mPaint= new Paint(getPaint());
	Path mPath=new Path();
	int nCount = m_Points.size();

	if(nCount == 0)
		return ;

	Point xypoint = m_Points.get(0);
	// A single point is drawn as a zero-length path so it is still passed to the canvas.
	if(nCount == 1)
	{
		mPath.moveTo(xypoint.x, xypoint.y);
		mPath.lineTo(xypoint.x,xypoint.y);
		canvas.drawPath(mPath, getPaint());
	}
	else if(nCount > 1)
	{
		mPath.moveTo(xypoint.x, xypoint.y);
		int n=1;
		while(n<nCount)
		{
			Point xypoint1=m_Points.get(n);	      
			mPath.lineTo(xypoint1.x, xypoint1.y);
			n++;
		}

		canvas.drawPath(mPath, mPaint);
	}

	// selection handles on every fourth point and on the last point
	if(nCount > 1 && m_bSelected){
		Path mp=new Path();
		Point point=m_Points.get(0);
		for(int i=0;i<m_Points.size()-1;i++){
			if(i%4==0){

				point=m_Points.get(i);
				RectF ltRect = new RectF(point.x - smRect, point.y - smRect, point.x + smRect, point.y + smRect);
				mp.addRect(ltRect, Path.Direction.CW);
			}
		}
		point=m_Points.get(nCount-1);
		RectF ltRect = new RectF(point.x - smRect, point.y - smRect, point.x + smRect, point.y + smRect);
		mp.addRect(ltRect, Path.Direction.CW);
		mPaint.setColor(Color.argb(0xFF, 0x63, 0x9A, 0xE7));
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(mp,mPaint);
	}

}


@Override
public boolean pudgexy(float x,float y) {
	 middlesavex=x;
	 middlesavey=y;
    return  testInRange(x,y);
}

@Override
public boolean testInRange(float x, float y)	{

    if (m_Points.size() == 0)
    {
        return false;
    }
    else
    {	
    	// Every segment is tested with no early exit, and doSign is set to 10 on any hit. A single
    	// point is tested as a segment from the point to itself.
    	boolean tesst=false;
		if (1 != m_Points.size()) {
			Point pStartPoint = m_Points.get(0);
			for (int i = 1;i<m_Points.size();i++)
				{
					Point pNewPoint = m_Points.get(i);;

					if (isInLineRect(pStartPoint.x, pStartPoint.y, pNewPoint.x, pNewPoint.y, x, y)) {
						doSign = 10;
						
						 tesst= true;
					}
					
					pStartPoint= pNewPoint;
				}
		} 
		else {
			 
			Point pNewPoint = m_Points.get(0);
			if (isInLineRect(pNewPoint.x, pNewPoint.y, pNewPoint.x, pNewPoint.y, x, y)) {
				doSign = 10;
				
				 tesst= true;
			}
		}
		
		return tesst;
    }
}

@Override
public boolean isInRegion(RectF rect, boolean bNeedSelectAll) {
	// In select-all mode every point must lie inside, so an empty list returns true. Otherwise one
	// point inside is enough, and an empty list returns false.
	if (bNeedSelectAll) {
		for (int i = 0; i < m_Points.size(); i++) {
			Point point = m_Points.get(i);
			if (!rect.contains((float) point.x, (float) point.y)) {
				return false;
			}
		}
		return true;
	} else {
		for (int i = 0; i < m_Points.size(); i++) {
			Point point = m_Points.get(i);
			if (rect.contains((float) point.x, (float) point.y)) {
				return true;
			}
		}
		return false;
	}

}

@Override
public boolean isInRegion(Region rg, boolean bNeedSelectAll) {
	if (bNeedSelectAll) {
		for (int i = 0; i < m_Points.size(); i++) {
			Point point = m_Points.get(i);
			if (!rg.contains(point.x, point.y)) {
				return false;
			}
		}
		return true;
	} else {
		for (int i = 0; i < m_Points.size(); i++) {
			Point point = m_Points.get(i);
			if (rg.contains(point.x, point.y)) {
				return true;
			}
		}
		return false;
	}

}

@Override
public void dragObject(float delx,float dely)
{
	
	for(int i=0;i<m_Points.size();i++){
		Point point=m_Points.get(i);
		// Points are integers, so each call drops the fractional part of the offset.
		point.offset((int)delx, (int)dely);
	}
}

    @Override
   public String className()	{
  return "CSLineObj";
}

		@Override
		public void decode(VPByteStream is) throws IOException {
			super.decode(is);
      // Clears the list first so that decoding again replaces the points instead of appending to
      // them.
      m_Points.clear();
			is.readByte();
	        m_bZlib =is.readBoolean();
	        if(m_bZlib){
						int nCompressedLen = 0;
	         // This int is the uncompressed length written by encode. It is skipped, and only the
	         // compressed length that follows is used to read the block.
	         is.readInt();
	         nCompressedLen=is.readInt();
	       	 byte[] arCompressData = readBlock(is, nCompressedLen);
	          byte[] uncompressedData=zlib.decompress(arCompressData);
	          ByteArrayInputStream byteInput = new ByteArrayInputStream(uncompressedData);
	          VPByteStreamImpl decompressedStream=new VPByteStreamImpl(byteInput);
	          	int size=decompressedStream.readInt();
				for(int i=0;i<size;i++){
					Point point=new Point();				
					point.x=decompressedStream.readShort();
					point.y=decompressedStream.readShort();
					m_Points.add(point);
				}
	        }else{
	        	int size=is.readInt();
				for(int i=0;i<size;i++){
					Point point=new Point();				
					point.x=is.readShort();
					point.y=is.readShort();
					m_Points.add(point);
				}
	        }
	        

	        m_bNewUpdate = true;
		}

	/**
	 * Reads exactly nLen bytes in chunks of at most 8192, so the buffer grows only as data
	 * actually arrives. For example, 20000 bytes are read as 8192, 8192 and 3616, and a length of
	 * 0 gives an empty array.
	 */
	private static byte[] readBlock(VPByteStream is, int nLen) throws IOException {
		if (nLen < 0)
			throw new IOException("invalid block length " + nLen);
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(nLen, 8192));
		int nRemain = nLen;
		while (nRemain > 0) {
			byte[] chunk = new byte[Math.min(nRemain, 8192)];
			is.readFully(chunk);
			out.write(chunk, 0, chunk.length);
			nRemain -= chunk.length;
		}
		return out.toByteArray();
	}

	@Override
	public void encode(VPByteStream os) throws IOException{
		 super.encode(os);

	        // large point lists are written zlib-compressed
	        m_bZlib = (m_Points.size() > 500 ? true : false);
	        os.writeByte(m_bPenVer);
	        os.writeBoolean(m_bZlib); 

	        if (!m_bZlib)
	        {
	          os.writeInt(m_Points.size());
	          
	          for (int i = 0; i < m_Points.size(); i++)
	          {
	            os.writeShort((short)m_Points.get(i).x);
	            os.writeShort((short)m_Points.get(i).y);
	          }
	        } 
	        else
	        {   
	             // The uncompressed size is 4 bytes per point (two shorts) plus the 4-byte count,
	             // so 600 points give 2404.
	             int nOldBlockLen = m_Points.size()*4+4;
	             
	             ByteArrayOutputStream out = new ByteArrayOutputStream();
	             VPByteStreamImpl uncompressedStream=new VPByteStreamImpl(out);
	             
	             uncompressedStream.writeInt(m_Points.size());
	             
	             for (int i = 0; i < m_Points.size(); i++)
	                {
	                 uncompressedStream.writeShort((short)m_Points.get(i).x);
	                 uncompressedStream.writeShort((short)m_Points.get(i).y);
	                }
	         
	             byte[] pZipBuffer = zlib.compress(out.toByteArray());

	            // The layout written here is flag, uncompressed length, compressed length, then
	            // the compressed bytes, which is the order decode reads.
	            os.writeInt(nOldBlockLen);
	            os.writeInt(pZipBuffer.length);
	            os.write(pZipBuffer);
	        }
	        m_bNewUpdate = false;
	}
      
}
