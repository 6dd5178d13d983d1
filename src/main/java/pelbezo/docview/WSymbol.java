/*
 * A single marker symbol at a point on a page: it serializes its type, page number and position,
 * draws a bitmap centred on that position, and moves when onSetFinger is called. A position of -1
 * on either axis means nothing is drawn.
 */
package pelbezo.docview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.io.IOException;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;

public class WSymbol extends ArchiveObj {

	public byte m_bVersion = 1;// 版本，版本发生变化时，记得在encode和decode中做兼容处理
	
	public int dwSymbolType = 0;
	public int dwPageNum = 0;
	public int iPointX = 0;
	public int iPointY = 0;
	
	/**
	 * Loaded by reset from the dv_figure_sym resource and never serialized.
	 */
	public Bitmap mBitmap=null;

	public WSymbol() 
	{
		reset();
	}
	
	@Override
	public void decode(VPByteStream is) throws IOException {
		// The version byte is read and discarded; decodeOldData reads the same fields without it.
		is.readByte();
		dwSymbolType = is.readInt();
		dwPageNum = is.readInt();
		iPointX = is.readInt();
		iPointY = is.readInt();
	}

	@Override
	public void encode(VPByteStream os) throws IOException {
		os.writeByte(m_bVersion);
		os.writeInt(dwSymbolType);
		os.writeInt(dwPageNum);
		os.writeInt(iPointX);
		os.writeInt(iPointY);
	}

	@Override
	public void decodeOldData(VPByteStream is) throws IOException {
		dwSymbolType = is.readInt();
		dwPageNum = is.readInt();
		iPointX = is.readInt();
		iPointY = is.readInt();
	}

	public void reset()
	{
		m_bVersion = 1;
		dwSymbolType = 0;
		dwPageNum = 0;
		// -1 marks the symbol as not placed, which draw checks before painting.
		iPointX = -1;
        iPointY = -1;
        
		mBitmap=VPUtils.getBitmapRes(iMeetingApp.getInstance().getMainActivity(), "dv_figure_sym");
	}
	
	public void draw(Canvas canvas)
	{
		if (iPointX != -1 && iPointY != -1)
		{
			if(mBitmap != null)
			{
				// Centring uses integer division: a 40 x 30 bitmap at (100, 200) is drawn from
				// (80, 185).
				Paint mp = new Paint();
				//画图片
				canvas.drawBitmap(mBitmap, iPointX-(mBitmap.getWidth()/2),iPointY-(mBitmap.getHeight()/2) , mp);
			}
		}
	}

	/**
	 * Moves the symbol and invalidates pWnd, if given, so it repaints at the new point.
	 */
	public void onSetFinger(View pWnd, int iPx, int iPy, boolean bErase) {

		iPointX = iPx;
		iPointY = iPy;

		if (pWnd != null)
			pWnd.invalidate();
	}
}
