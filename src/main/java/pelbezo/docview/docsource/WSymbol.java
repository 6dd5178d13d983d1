/*
 * Holds a figure marker, meaning a type, a page number and a point, plus a bitmap drawn centred on
 * that point. Reset sets the point to -1,-1, which Draw treats as no marker. onSetFinger moves the
 * point and redraws the window. Only the type, page and coordinates are serialized.
 */
package pelbezo.docview.docsource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.io.IOException;

import pelbezo.imeeting.iMeetingApp;
import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.LEDataInput;
import pelbezo.netobj.LEDataOutput;
import pelbezo.tools.VPUtils;

//----演示数据结构
public class WSymbol extends ArchiveObj
{
	public byte   m_bVersion;
	public int    dwSymbolType;
	public int    dwPageNum;
	public int	  iPointX;
	public int    iPointY;
	
    public Bitmap mBitmap;//----文档标注标志图
	public WSymbol()
	{
		mBitmap = null;
		
		Reset();
	}

	@Override
	public void decode(LEDataInput is) throws IOException {
		// The version byte is skipped; decodeOldData reads the same fields from streams that were
		// written without it.
		is.readByte();
		
		dwSymbolType	= is.readInt();
		dwPageNum		= is.readInt();
		
		iPointX		= is.readInt();
		iPointY		= is.readInt();
	}
	
	@Override
	public void encode(LEDataOutput os) throws IOException {
		os.writeByte(m_bVersion);
		
		os.writeInt(dwSymbolType);
		os.writeInt(dwPageNum);
		
		os.writeInt(iPointX);
		os.writeInt(iPointY);
	}
	
	@Override
	public void decodeOldData(LEDataInput is) throws IOException {
		dwSymbolType	= is.readInt();
		dwPageNum		= is.readInt();
		
		iPointX		= is.readInt();
		iPointY		= is.readInt();
	}
	
	public void Reset() {
		m_bVersion = 1;
		
		dwSymbolType = 0;
		dwPageNum = 0;
		iPointX = -1;
		iPointY = -1;
		
		// Each Reset reloads the bitmap from the app resources, through the activity held by
		// iMeetingApp.
		mBitmap = VPUtils.getBitmapRes(iMeetingApp.getInstance().m_pAndroidiMeetingActivity, "dv_figure_sym");
	}
	
	public void Draw(Canvas canvas) {
		if ( (iPointX != -1) && (iPointY != -1) && (mBitmap != null)) {
			Paint mp = new Paint();
			// Subtracting half the width and half the height centres the bitmap. For example, a
			// 20x20 image at (100,50) is drawn from (90,40).
			canvas.drawBitmap(mBitmap, iPointX - (mBitmap.getWidth() / 2), iPointY - (mBitmap.getHeight() / 2), mp);
		}
	}


	public void onSetFinger(View pWnd, int iPx,int iPy,boolean bErase) 
	{	 
		this.iPointX = iPx;
		this.iPointY = iPy;
		if (pWnd != null)
		{
			pWnd.invalidate();
		}
	}
}
