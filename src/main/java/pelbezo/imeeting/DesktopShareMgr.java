/*
 * Decodes desktop-share messages that arrive as byte arrays, each starting with a short message
 * id, and turns them into screen, region and cursor updates for a SynDeskShareView. Screen updates
 * are decoded block by block, as zlib-compressed raw pixels in a negotiated pixel format or as
 * encoded images, and drawn into a cache bitmap. Each updated rectangle is then copied into the
 * static memory bitmap returned by getMemBitmap, and that area of the view is invalidated. A
 * share-start message resets state and starts a one-second timer; the timer and each received
 * screen rectangle send a new screen request back through the send component. The screen bitmaps
 * exist only after a resolution-change command, and setSendData, init(int) and setDSView must be
 * called before messages arrive, since requests and invalidations use them directly.
 */
package pelbezo.imeeting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.zlib;
import pelbezo.desktopshare.DSDefine;
import pelbezo.desktopshare.SynDeskShareView;
import pelbezo.desktopshare.struct.BITMAP;
import pelbezo.desktopshare.struct.REGION;
import pelbezo.desktopshare.struct.RGNDATAHEADER;
import pelbezo.desktopshare.struct.rfbPixelFormat;
import pelbezo.netobj.NetObjSendData;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.VPByteStreamImpl;

public class DesktopShareMgr 
{
	public static final int SCREEN_SIZE = 12290560;
	public static boolean m_bPrepareOK = false; //远端桌面截屏数据准备好
	/**
	 * Single shared instance, created when the class loads and returned by getInstance.
	 */
	private static DesktopShareMgr _instance = new DesktopShareMgr();
	/**
	 * Static composite bitmap read through getMemBitmap. It is allocated only in resolutionChange,
	 * recycled in clearData and resolutionChange, and painted by updateMemBitmap and drawRegion.
	 */
	public static Bitmap s_MemBitmap = null;
	public int	m_nRoomID;//变量：房间ID
	public int m_nUserID;//变量：用户ID
	public long m_nWebUserID;//变量：Web用户ID
	protected NetObjSendData m_pSendData;	//成员变量:发送网络数据组件
	
	public SynDeskShareView m_DSView = null;
	private Boolean m_bDesktopSharing = false;	// 成员变量：是否正在接收桌面共享
	/**
	 * Replaced on every startDSTimer and set to null by stopDSTimer, because a cancelled
	 * java.util.Timer cannot schedule again.
	 */
	private Timer m_Timer = new Timer();
	/**
	 * Counts timer ticks between periodic screen requests; the handler resets it to 0 after each
	 * request.
	 */
	private long m_dwTimeCount = 0;

	/**
	 * Set only by resolutionChange; showOneRectJpeg compares a block against this size to detect a
	 * full-screen update.
	 */
	public int m_nScreenWidth = 0;
	public int m_nScreenHeight = 0;
	
	TimerTask m_Task = null;

	/**
	 * Receives every decoded block at its screen position. It is ARGB_8888, sized to the remote
	 * resolution, and stays null until a resolution-change command arrives.
	 */
	private Bitmap m_ScreenCacheBmp = null;

	public Bitmap  m_CursorMaskBmp = null;
	public Bitmap  m_CursorColorBmp = null;
	public int 	m_CursorSize_w = 0;
	public int 	m_CursorSize_h = 0;
	public Point	m_CursorHotspot = null;
	public Point	m_CurrentCursorPos = null;
	public int 	m_bIsColorCursor = 0;
	
	/**
	 * Reused holders whose fields are overwritten by each cursor-shape message; a zero-length part
	 * leaves the previous contents in place.
	 */
	private BITMAP m_MaskBITMAP = new BITMAP();
	private BITMAP m_ColorBITMAP = new BITMAP();
	/**
	 * Chooses whether cursor invalidation uses the view's getCursorRect or getRoundCursorRect.
	 */
	public boolean m_isUserShapeCursor = false;   //是否使用用户的鼠标图标
	
	/**
	 * Cursor area taken before the latest cursor update, so that area is repainted along with the
	 * new one.
	 */
	public Rect m_lastCursorRect = null;
	/**
	 * The background and mask regions are created by init on each share start; before that they
	 * are null and getShareRects ignores messages 10 and 11.
	 */
	public REGION m_BackGroundRgn = null;
	public REGION m_ContentRgn = null;
	public REGION m_MaskRgn = null;
	private Paint m_BackGroundPaint = null;
	private Paint m_ContentPaint = null;
	private Paint m_MaskPaint = null;
	
	/**
	 * arrBuffer must not be null, because its length is read before anything else.
	 */
	public void recvData(final byte[] arrBuffer)
	{		
		doRecvData(arrBuffer);		
	}
	public static DesktopShareMgr getInstance()
	{
		return _instance;
	}
	public DesktopShareMgr()
	{
		m_nUserID = 0;		
		m_nRoomID = 0;
		m_nWebUserID = 0;
		m_pSendData = null;
		// Fixed fill colours used by drawRegion for the background and mask regions.
		m_BackGroundPaint = new Paint();
		m_BackGroundPaint.setColor(Color.rgb(100, 100, 200));
		m_ContentPaint = new Paint();
		m_ContentPaint.setColor(Color.rgb(200, 200, 200));
		m_MaskPaint = new Paint();
		m_MaskPaint.setColor(Color.rgb(200, 200, 100));
		m_CursorHotspot = new Point();
		m_CurrentCursorPos = new Point();
	}

    private final void doRecvData( byte[] arrBuffer )
    {
    	// At least the 2-byte message id is required; shorter buffers are dropped.
    	if ( arrBuffer.length < 2 )
    	{
    		return;
    	}
    	 ByteArrayInputStream  is=new ByteArrayInputStream(arrBuffer);  
    	 VPByteStream bs=new VPByteStreamImpl(is); 
    	// Unknown ids fall through the switch and are ignored. An IOException while reading the id
    	// is swallowed, so a malformed message is simply dropped.
    	try {
			short wMsgId = bs.readShort();
			switch (wMsgId)
			{
				case 3:		// 屏幕矩形数据
					onRecvScreenRect(bs);
					// A new request is sent right after each screen rectangle, so updates keep
					// flowing as a request/response loop, in addition to the timer's periodic
					// requests.
					requestScreenRect();
					break;
				case 6:		// 请求屏幕数据
					requestScreenRect();
					break;
				case 8:		// 请求颜色格式
					onRecVColors(bs);
					break;
				case 9:		// 共享开始
					onRecVShareStarted(bs);
					break;
				case 5:		// 共享结束
					onRecVShareStop();
					break;
				case 10:	// 背景区域
					onRecVShareBgRects(bs);
					break;
				case 11:	// 掩码区域
					onRecVShareMaskRects(bs);
					break;
				case 13:	// 控制命令
					onRecVCommands(bs);
					break;
				case 17:	// 鼠标数据
					onRecVCursorData(bs);
					break;
				case 18:	// 鼠标位置
					onRecVCursorPos(bs);
					break;
			}

		} catch (IOException e) {
		}
    	

    }
    private void onRecvScreenRect(VPByteStream bs)
    {
    	try {
			// The payload holds four ints for the update rectangle, one format byte, an int length
			// and then that many bytes of block data.
			int iLX = bs.readInt();
			int iLY = bs.readInt();
			int iRX = bs.readInt();
			int iRY = bs.readInt();
			byte  bClientReceiveFormat = bs.readByte();
			int tempSize = bs.readInt();
			// The length is checked against the bytes remaining before the allocation, so a
			// negative or oversized value drops the message instead of allocating.
			if (tempSize < 0 || tempSize > bs.available())
			{
				return;
			}
			byte[] tempData = new byte[tempSize];
			bs.readFully(tempData);
			
			recvedScreenRect(iLX, iLY, iRX, iRY, bClientReceiveFormat, tempData, tempSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    private void onRecVColors(VPByteStream bs)
    {
    	// Replies with message 15 carrying the user id and format code 2; recvedScreenRect maps
    	// that same code to vnc16bitFormat.
    	byte iFormat = 2;
    	ByteArrayOutputStream os=new ByteArrayOutputStream();
    	VPByteStream bytesream=new VPByteStreamImpl(os);
    	short msgId = 15;
		try {
			bytesream.writeShort(msgId);
			bytesream.writeInt(m_nUserID);
			bytesream.writeByte(iFormat);
			sendMsg(os.toByteArray());
		} catch (IOException e) {
		}
    }
    
    private void onRecVShareStarted(VPByteStream bs)
    {
    	try {
			// The payload holds the sharing user's id, then the recipient's id; a recipient of 0
			// addresses every participant.
			int SharedUserId = bs.readInt();
			int RecvUserId = bs.readInt();
			
			/* 自己不接收自己的桌面共享 */
			if (SharedUserId == m_nUserID)
			{
				return;
			}
			if (RecvUserId == 0 || RecvUserId == m_nUserID) 
			{
				m_bDesktopSharing = true;
				iMeetingApp.getInstance().getIMainActivity().
				onDesktopShareStartStop(true);
				iMeetingApp.getInstance().getIMainActivity().
				onDesktopSharePrepareOK(false);
				// init clears all bitmaps and regions before the timer starts. The screen bitmaps
				// are not recreated until a resolution-change command (message 13, command 3)
				// arrives.
				init();
				//打开定时器请求远程分享桌面数据
				startDSTimer();
			}
		} catch (Exception e) {
		}
    }
    public  void leaveMeeting()
    {
    	// Unlike onRecVShareStop, this does not notify the main activity.
    	m_bDesktopSharing = false;
    	clearData();
    	stopDSTimer();
    }
    private void onRecVShareStop()
    {
		m_bDesktopSharing = false;
		iMeetingApp.getInstance().getIMainActivity().
		onDesktopShareStartStop(false);

		//清理数据
		clearData();
		//关闭定时器
		stopDSTimer();
    }
    //断线重连接收该消息
    public void onReconnect()
    {    	
		onRecVShareStop();	//当桌面共享处于开启时断线，服务器未发送桌面共享结束消息，此处需要手动调用该函数，以便释放资源
    }
    private void onRecVShareBgRects(VPByteStream bs)
    {
    	// getShareRects returns false without reading when the region is still null.
    	getShareRects(m_BackGroundRgn,bs);
    }
    private void onRecVShareMaskRects(VPByteStream bs)
    {
		getShareRects(m_MaskRgn,bs);
    }
    private void onRecVCommands(VPByteStream bs)
    {
    	try {
			// The layout is the sender id, an int that is skipped, the target id, the command id,
			// wParam, lParam and a trailing length. The trailing bytes are read only when the
			// command targets this user or everyone.
			int FromUserID = bs.readInt();
			bs.readInt();
			int SnedToUserID = bs.readInt();
			int CommandID = bs.readInt();
			int wParam = bs.readInt();
			int lParam = bs.readInt();
			int tempLen2 = bs.readInt();
			if (SnedToUserID == 0 || SnedToUserID == m_nUserID) 
			{
				if (tempLen2 < 0 || tempLen2 > bs.available())
				{
					return;
				}
				byte[] leftBuffer = new byte[tempLen2];
				bs.readFully(leftBuffer, 0, tempLen2);
				onASCommand(FromUserID,CommandID,wParam, lParam, leftBuffer);
			}
			
		} catch (Exception e) {
		}
    }
    
    private void onRecVCursorPos(VPByteStream bs)
    {
    	
    	Point pt = new Point();
    	try {
    		// The cursor rectangle is taken before setRemoteCursorPos stores the new position and
    		// again afterwards, and both areas are invalidated.
    		if(m_isUserShapeCursor) {
    			m_lastCursorRect = this.m_DSView.getCursorRect();    			
    		} else {
    			m_lastCursorRect = this.m_DSView.getRoundCursorRect();
			}
			pt.x = bs.readInt();
	    	pt.y = bs.readInt();
	    	
	    	
    		setRemoteCursorPos(pt);
    		if(m_lastCursorRect != null) {
				m_DSView.invalidate(m_lastCursorRect);    			
    		}
    		Rect  r;
    		if(m_isUserShapeCursor) {
    			r = m_DSView.getCursorRect();
    		} else {
    			r = m_DSView.getRoundCursorRect();
    		}
	    	//这里无法计算究竟是哪一块的鼠标被移动,将上一次记住的区域和新区域设为无效 
	    	m_DSView.invalidate(r);
		} catch (Exception e) {
			e.printStackTrace();			
		}

    	
    	
    	
    }
    
    private void onRecVCursorData(VPByteStream bs)
    {
    	int destlen = 0;
    	try {
			// destlen serves only as a 1 MiB limit; every byte left in the stream is treated as
			// compressed input.
			destlen = bs.readInt();
			int srclen = bs.available();
			if (destlen <= 1024 * 1024)
			{
				byte[] data = new byte[srclen];
				byte[] tempData = null;
				bs.readFully(data, 0, srclen);
	        	// A null result from zlib.decompress leaves the current cursor unchanged.
	        	tempData  = zlib.decompress(data, srclen);

				if ( tempData != null )
				{
			        setRemoteCursorData(tempData);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
 
    }
    /**
     * Replaces the stored Point rather than copying into it, so the Point passed in becomes the
     * current position.
     */
    private void setRemoteCursorPos( Point pt)
    {
    	m_CurrentCursorPos = pt;
    }
    
    /**
     * Clears the region, skips one leading int, then reads a header whose rect is the bounding
     * area and whose nCount rects are added to the region. It returns true and invalidates the
     * bounding rect only when at least one rect was read.
     */
    private boolean getShareRects( REGION rgn,  VPByteStream bs)
    {
    	if (rgn == null)
    	{
    		return false;
    	}
    	/* 初始化region */
    	rgn.init();    	
    	/* 接收区域信息，并加入到region中 */
		RGNDATAHEADER header = new RGNDATAHEADER();
		boolean res = true;
		try {
			bs.readInt();
			header.dwSize = bs.readInt();
			header.iType = bs.readInt();
			header.nCount = bs.readInt();
			header.nRgnSize = bs.readInt();
			header.rect.left = bs.readInt();
			header.rect.top = bs.readInt();
			header.rect.right = bs.readInt();
			header.rect.bottom = bs.readInt();
			// nCount comes straight from the stream. If the data runs out, the exception leaves
			// the rects read so far in the region and the method returns false.
			for ( int i = 0 ; i < header.nCount ; i ++ )
			{
				Rect r = new Rect();
				r.left     = bs.readInt();
			    r.top      = bs.readInt();
			    r.right    = bs.readInt();
			    r.bottom  = bs.readInt();
				rgn.addRect(r);
			}
			// 判断是否包含矩形信息，如果不包含，不刷新显示
			if ( header.nCount == 0 )
			{
				res = false;
			}
			if(res ) {
				m_DSView.invalidate(header.rect.left, header.rect.top,
						header.rect.right, header.rect.bottom);
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		
		return res;
    }
    private void onASCommand(int dwFromUserID,
    		int CommandID, int wParam, int lParam ,byte[] lpBuffer)
    {
    	// Commands 1 and 2 are accepted but cause no action; every other id goes to the
    	// four-argument overload.
    	switch(CommandID)
    	{
    		case 1:		// 请求控制
    			break;
    		case 2:		// 释放控制
    			break;
    		default:
    			onASCommand(CommandID, wParam, lParam ,lpBuffer);
    			break;
    		
    	}
    }
    private void onASCommand(int CommandID, int  wParam ,int lParam,byte[] lpBuffer)
    {
    	switch(CommandID)
    	{
    	case 3:		// 分辨率改变
    		{
    			// The new width is taken from the low word of lParam and the height from the high
    			// word, so lParam 0x03200500 gives width 0x0500 (1280) and height 0x0320 (800).
    			int cxScreen = DSDefine.LOWORD(lParam);
    			int cyScreen = DSDefine.HIWORD(lParam);
    			resolutionChange(cxScreen,cyScreen);
    			break;
    		}
		default:
			break;
    	}
    }
    
    private void	recvedScreenRect(int iLX, int iLY, int iRX, int iRY,byte bClientReceiveFormat, byte[] lpBuffer, int nBufferLen)
    {
        rfbPixelFormat pFormat = null;
        // Codes 1, 2 and 3 select 8-bit, 16-bit and 24-bit formats; any other code drops the whole
        // update without invalidating.
        if ( bClientReceiveFormat == 1 )
        {
            pFormat = DSDefine.vnc8bitWBFormat;
        }
        else if ( bClientReceiveFormat == 2 )
        {
            pFormat = DSDefine.vnc16bitFormat;
        }
        else if ( bClientReceiveFormat == 3 )
        {
            pFormat = DSDefine.vnc24bitFormat;
        }
        else
        {
        	return;
        }
        showScreenRect(pFormat, iLX, iLY, iRX, iRY, lpBuffer, nBufferLen);
    }
    private void	showScreenRect(rfbPixelFormat pFormat,
    		int iLX, int iLY, int iRX, int iRY, byte[] lpBuffer, int nBufferLen)
    {
    	Boolean nRgnBG = false;
    	int iSmallSize = 0;
        ByteArrayInputStream  is=new ByteArrayInputStream(lpBuffer,0,nBufferLen);
       
        VPByteStream bs=new VPByteStreamImpl(is);
        int iBlockLX;
        int iBlockLY;
        int iBlockRX;
        int iBlockRY;
        byte bCompressFlag;
        
		try {
			// The buffer holds a block count, then for each block four ints for its rectangle, a
			// compression flag, a length and that many bytes.
			iSmallSize = bs.readInt();
			for ( int i = 0 ; i < iSmallSize ; i ++ )
			{
				iBlockLX = bs.readInt();//块左上下右
				iBlockLY = bs.readInt();
				iBlockRX = bs.readInt();
				iBlockRY = bs.readInt();
				bCompressFlag = bs.readByte();//压缩标志
				int tempLen = bs.readInt();				
				 // A bad length stops the remaining blocks, but the invalidation of the whole
				 // update area after the loop still runs.
				 if ( tempLen < 0 || tempLen > bs.available() )
				 {
					 break;
				 }
				 // Flag 1 means zlib-compressed raw pixels in pFormat; flag 2 means an image that
				 // BitmapFactory decodes, such as JPEG.
				 if ( bCompressFlag == 1 )
				 {
					 byte[]  data = new byte[tempLen];
					 bs.readFully(data, 0, tempLen);
					 byte[] tempData  = zlib.decompress(data, tempLen);
					 // A null result from decompress is handled by showOneRect, which returns at
					 // once.
					 if ( tempLen != 0 )
					 {
						 showOneRect(pFormat, iBlockLX, iBlockLY, iBlockRX, iBlockRY, tempData);
					 }
				 }
				 else if ( bCompressFlag == 2 )
				 {					 
					 byte[]  data = new byte[tempLen];
					 bs.readFully(data, 0, tempLen);
					 // BitmapFactory returns null for data it cannot decode, and showOneRectJpeg
					 // returns without drawing in that case.
					 Bitmap jpgBmp = BitmapFactory.decodeByteArray(data, 0,
							 data.length);
					 showOneRectJpeg(iBlockLX, iBlockLY, iBlockRX, iBlockRY, jpgBmp);					 
				 }
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
        //更新局部区域
        m_DSView.invalidate(iLX, iLY, iRX, iRY);
    }
    
    private void setRemoteCursorData(byte[]  pBuffer)
    {
    	// The decompressed cursor data holds width, height, hotspot x and y, and a colour flag,
    	// then a length-prefixed mask part and a length-prefixed colour part.
    	ByteArrayInputStream  is=new ByteArrayInputStream(pBuffer);
        VPByteStream bs=new VPByteStreamImpl(is);
    	Rect r = null;
    	try {
    		if(m_isUserShapeCursor) {
    			m_lastCursorRect = this.m_DSView.getCursorRect();    			
    		} else {
    			m_lastCursorRect = this.m_DSView.getRoundCursorRect();
			}
			
			m_CursorSize_w = bs.readInt();
			m_CursorSize_h = bs.readInt();
			m_CursorHotspot.x = bs.readInt();
			m_CursorHotspot.y = bs.readInt();
			m_bIsColorCursor = bs.readInt();

			// The old cursor bitmaps are recycled before parsing, so after any early return below
			// both fields stay null.
			if ( null!= m_CursorMaskBmp)
			{
				m_CursorMaskBmp.recycle();
				m_CursorMaskBmp = null;
			}
			if ( null!= m_CursorColorBmp)
			{
				m_CursorColorBmp.recycle();
				m_CursorColorBmp = null;
			}
			int  nMaskLen = bs.readInt();
			if (nMaskLen < 0 || nMaskLen > bs.available())
			{
				return;
			}
			byte[] MaskBuffer = new byte[nMaskLen];  
			bs.readFully(MaskBuffer,0,nMaskLen);
			int  nColorLen = bs.readInt();
			if (nColorLen < 0 || nColorLen > bs.available())
			{
				return;
			}
			byte[]  ColorBuffer = new byte[nColorLen];  
			bs.readFully(ColorBuffer, 0, nColorLen);
			
			if(nMaskLen != 0) {
				ByteArrayInputStream   tempis=new ByteArrayInputStream(MaskBuffer);
		        VPByteStream   tempbs=new VPByteStreamImpl(tempis);
		        // Each part starts with a header of four ints, two shorts and an int; every byte
		        // after the header is taken as pixel data.
		        m_MaskBITMAP.bmType = tempbs.readInt();
		        m_MaskBITMAP.bmWidth = tempbs.readInt();
		        m_MaskBITMAP.bmHeight = tempbs.readInt();
		        m_MaskBITMAP.bmWidthBytes = tempbs.readInt();
		        m_MaskBITMAP.bmPlanes = tempbs.readShort();
		        m_MaskBITMAP.bmBitsPixel = tempbs.readShort();
		        m_MaskBITMAP.bmBits = tempbs.readInt();
		        int templen = tempbs.available();
		        m_MaskBITMAP.bmBitsBuffer = new byte[templen];
		        tempbs.readFully(m_MaskBITMAP.bmBitsBuffer, 0, templen);
			}
			
			if(nColorLen != 0) {
				ByteArrayInputStream   tempis=new ByteArrayInputStream(ColorBuffer);
		        VPByteStream   tempbs=new VPByteStreamImpl(tempis);
		        m_ColorBITMAP.bmType = tempbs.readInt();
		        m_ColorBITMAP.bmWidth = tempbs.readInt();
		        m_ColorBITMAP.bmHeight = tempbs.readInt();
		        m_ColorBITMAP.bmWidthBytes = tempbs.readInt();
		        m_ColorBITMAP.bmPlanes = tempbs.readShort();
		        m_ColorBITMAP.bmBitsPixel = tempbs.readShort();
		        m_ColorBITMAP.bmBits = tempbs.readInt();
		        int templen = tempbs.available();
		        m_ColorBITMAP.bmBitsBuffer = new byte[templen];
		        tempbs.readFully(m_ColorBITMAP.bmBitsBuffer, 0, templen);
			}
			
			if(m_isUserShapeCursor) {
				r = m_DSView.getCursorRect();
			} else {
				r = m_DSView.getRoundCursorRect();
			}
			if(m_lastCursorRect != null) {
				m_DSView.invalidate(m_lastCursorRect);
			}
	    	m_DSView.invalidate(r);
	    	
				
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void requestScreenRect()
    {
    	ByteArrayOutputStream os=new ByteArrayOutputStream();
    	VPByteStream bs=new VPByteStreamImpl(os);    		
    	// Message 6 carries only this user's id; an incoming message 6 also triggers this request.
    	short msgId = 6;
    	try {
			bs.writeShort(msgId);
			bs.writeInt(m_nUserID);
			sendMsg(os.toByteArray());
		} catch (IOException e) {
		}
    }
    private void showOneRect(rfbPixelFormat format,int iLX, int iLY, int iRX, int iRY, byte[] pBuffer)
    {
    	if (pBuffer == null)
        {
            return;
        }
    	
        int c;
        // The edges are exclusive, so a block from (0,0) to (100,50) is 100 by 50 pixels; blocks
        // wider than 2560 or taller than 1600 are skipped.
        short wW = (short)(iRX - iLX);
        short wH = (short)(iRY - iLY);
        if ( wW > 2560 || wH > 1600 )
        {
            return;
        }
        // The buffer must hold wW*wH*bytesPerPixel bytes; for example, a 100x50 block in 16-bit
        // format needs 100*50*2 = 10000.
        if ( wW <= 0 || wH <= 0 ||
        		pBuffer.length < wW * wH * (format.bitsPerPixel/8) )
        {
            return;
        }

        //接收到图片，准备完毕，激活界面
        iMeetingApp.getInstance().getIMainActivity().
        onDesktopSharePrepareOK(true);
        // A temporary RGB_565 bitmap of the block size, filled pixel by pixel and then drawn into
        // the cache at the block's screen position.
        Bitmap  bitmap = Bitmap.createBitmap(wW, wH, Bitmap.Config.RGB_565);
        int[] pixColor = new int[wH * wW];

        for (short row = 0; row < wH; row++)
        {
            for (short col = 0; col < wW; col++)
            {				
                // Pixels are packed tightly with no row padding. In 16-bit format with wW = 100,
                // row 2 column 3 starts at 2*100*2 + 2*3 = 406.
                int dwIndex = row * wW * (format.bitsPerPixel/8) + (format.bitsPerPixel/8) * col;
                int pixColorIndex =  row * wW + col;
                // The 24-bit branch passes the three bytes to MAKEWORD/MAKELONG in stream order
                // with a zero top byte, while the 16-bit branch passes the second byte first.
                if (format.bitsPerPixel == 24)
                {
                    //[b,g,r] [r,b,g] [g,r,b] 	                
    				int cValue = DSDefine.MAKELONG(DSDefine.MAKEWORD(pBuffer[dwIndex],pBuffer[dwIndex+1]),
    						DSDefine.MAKEWORD(pBuffer[dwIndex+2],(byte)(0x00)));
    				c = getRGBFromBuffer(format, cValue);                    
                }
                else if (format.bitsPerPixel == 16)
                {
                    short cValue = DSDefine.MAKEWORD(pBuffer[dwIndex + 1], pBuffer[dwIndex]);
                    c = getRGBFromBuffer(format, cValue);
                }
                else// 8bit
                {
                	// The mask turns the signed Java byte into a value from 0 to 255.
                	int cValue =  pBuffer[dwIndex] & 0xFF;
                	c = getRGBFromBuffer(format, cValue);
                }
                pixColor[pixColorIndex] = c;
            }
        }
        // Stride wW matches the row-major pixColor layout.
        bitmap.setPixels(pixColor,0,wW,0,0,wW,wH);
        Rect srcRc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dstRc = new Rect(iLX, iLY, iRX, iRY);
        DSDefine.onDrawBmpToBmp(m_ScreenCacheBmp, dstRc, bitmap, srcRc);
        // The same rectangle is copied from the cache into s_MemBitmap, which keeps the two
        // bitmaps in step.
        updateMemBitmap(iLX, iLY, iRX, iRY);
        //更新局部区域
        m_DSView.invalidate(iLX, iLY, iRX, iRY);
    }
    
    private void showOneRectJpeg(int iLX, int iLY, int iRX, int iRY, Bitmap  bitmap)
    {
    	if (bitmap == null)
        {
            return;
        }
    	//接收到图片，准备完毕，激活界面
    	iMeetingApp.getInstance().getIMainActivity().
    	onDesktopSharePrepareOK(true);
        // Unlike showOneRect, readiness is reported before the size check, and non-positive sizes
        // are not rejected here.
        short wW = (short)(iRX - iLX);
        short wH = (short)(iRY - iLY);

        if ( (wW > 2560 ) || 
        		(wH > 1600))
        {
            return;
        }
        Rect srcRc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dstRc = new Rect(iLX, iLY, iRX, iRY);
        DSDefine.onDrawBmpToBmp(m_ScreenCacheBmp, dstRc, bitmap, srcRc);
        updateMemBitmap(iLX, iLY, iRX, iRY);
        //更新局部区域
        if (iLX == 0 && iLY == 0 && iRX == m_nScreenWidth && 
        		iRY == m_nScreenHeight)
        {
        	// A block covering the whole remote screen repaints the entire view instead of one
        	// rectangle.
        	m_DSView.invalidate();
		}
        else 
        {
        	m_DSView.invalidate(iLX, iLY, iRX, iRY);
		}
        // The decoded image is not kept after it is drawn into the cache, so it is recycled here.
        bitmap.recycle();
    }
    
    /**
     * 从cValue中获取RGB信息
     */
    int getRGBFromBuffer(rfbPixelFormat format, int cValue)
    {
    	int c;
    	//24bit真彩色
        if (format.bitsPerPixel == 24 && format.depth == 24)
        {
            // Each channel is found by shift and mask, then scaled to 0-255 as value*255/max. For
            // a channel max of 31, a raw value of 16 gives 16*255/31 = 131 by integer division.
            short r = (short)((cValue >> format.redShift) & format.redMax);
            short g = (short)((cValue >> format.greenShift) & format.greenMax);
            short b = (short)((cValue >> format.blueShift) & format.blueMax);
            r = (short)(r * 255 / format.redMax);
            g = (short)(g * 255 / format.greenMax);
            b = (short)(b * 255 / format.blueMax);
            c = DSDefine.RGB(r,g,b);
        }
        else if(format.bitsPerPixel == 16 && format.depth == 16)
        {
        	 short r = (short)((cValue >> format.redShift) & format.redMax);
             short g = (short)((cValue >> format.greenShift) & format.greenMax);
             short b = (short)((cValue >> format.blueShift) & format.blueMax);
             r = (short)(r * 255 / format.redMax);
             g = (short)(g * 255 / format.greenMax);
             b = (short)(b * 255 / format.blueMax);
             c = DSDefine.RGB(r,g,b);
        }
        else if(format.bitsPerPixel == 8 && format.depth == 8)
        {
            short r = (short)((cValue >> format.redShift) & format.redMax);
            short g = (short)((cValue >> format.greenShift) & format.greenMax);
            short b = (short)((cValue >> format.blueShift) & format.blueMax);
            r = (short)(r * 255 / format.redMax);
            g = (short)(g * 255 / format.greenMax);
            b = (short)(b * 255 / format.blueMax);
            // For 8-bit depth-8 formats, the channels are passed to RGB in blue, green, red order.
            c = DSDefine.RGB(b,g,r);
        }
        else if(format.bitsPerPixel == 8 && format.depth == 0)
        {
        	// Depth 0 is treated as greyscale, with the byte value used for all three channels;
        	// unmatched formats give black.
        	c = DSDefine.RGB((short)cValue,(short)cValue,(short)cValue);
        }
        else
        {
        	c = DSDefine.RGB(0,0,0);
        }
		return c;
    }
    
    private boolean sendMsg(byte[]  arrBuffer)
    {
    	boolean res = false;
    	MeetingMgr pMeetingMgr = MeetingMgr.getInstance();
        if (pMeetingMgr == null)	//会议管理器
        {
        	res = false;
        }
        else
        {
        	// Sends through m_pSendData with argument 2, so setSendData must have been called;
        	// returns false only when MeetingMgr.getInstance() is null or sendData returns false.
        	res = m_pSendData.sendData(arrBuffer, 2);
        }
        return res;
    }
    
    public final void setSendData(NetObjSendData pSendData)//初始化发送数据组件
    {
        m_pSendData = pSendData;

    }
    public void init(int nUserID)//初始化
    {
        // This id filters incoming share and command messages and is written into every outgoing
        // request.
        m_nUserID = nUserID;
    }
    
    /**
     * Resets the per-share state when a share starts: it clears bitmaps, resets the view, zeroes
     * the screen size and cursor fields, and creates empty background and mask regions.
     */
    private void init()//初始化
    {
    	clearData();
    	
    	if ( null != m_DSView)
    	{
    		m_DSView.init();
    	}
    	
    	m_nScreenHeight = 0;
    	m_nScreenWidth = 0;
    	
    	m_BackGroundRgn = new REGION();
    	m_MaskRgn = new REGION();
    	
    	m_CursorSize_w = 0;
    	m_CursorSize_h = 0;
    	m_bIsColorCursor = 0;
    	m_bPrepareOK = false;
    	
    	m_lastCursorRect = null;
    }
    /**
     * Also recycles the static s_MemBitmap, so getMemBitmap returns null afterwards until the next
     * resolution change.
     */
    private void clearData()
    {
    	if (null != m_ScreenCacheBmp)
    	{
    		m_ScreenCacheBmp.recycle();
    		m_ScreenCacheBmp = null;
    	}
    	if (null != s_MemBitmap)
    	{
    		s_MemBitmap.recycle();
    		s_MemBitmap = null;
    	}
    	if (null != m_CursorMaskBmp)
    	{
    		m_CursorMaskBmp.recycle();
    		m_CursorMaskBmp = null;
    	}
    	if (null != m_CursorColorBmp)
    	{
    		m_CursorColorBmp.recycle();
    		m_CursorColorBmp = null;
    	}
    	m_bPrepareOK = false;
    }
    //分辨率改变
    private void resolutionChange(int newScreenWidth, int newScreenHeight)
    {
    	// The old screen contents are discarded; both bitmaps are recreated blank at the new size.
    	if (null != m_ScreenCacheBmp)
    	{
    		m_ScreenCacheBmp.recycle();
    		m_ScreenCacheBmp = null;
    	}
    	if (null != s_MemBitmap)
    	{
    		s_MemBitmap.recycle();
    		s_MemBitmap = null;
    	}
    	m_ScreenCacheBmp = Bitmap.createBitmap(
        		newScreenWidth, newScreenHeight, Bitmap.Config.ARGB_8888);
    	s_MemBitmap = Bitmap.createBitmap(
        		newScreenWidth, newScreenHeight, Bitmap.Config.ARGB_8888);
		m_nScreenWidth = newScreenWidth;
		m_nScreenHeight = newScreenHeight;
    }
    //更新一块
    public void updateMemBitmap(int iLX, int iLY, int iRX, int iRY)
    {
    	Rect dstRc = new Rect(iLX, iLY, iRX, iRY);
    	// Source and destination use the same rectangle, so this is a copy at the same position
    	// with no scaling.
    	DSDefine.onDrawBmpToBmp(s_MemBitmap, dstRc, m_ScreenCacheBmp, dstRc);
    }

    public void drawBgRegion()
    {
    	drawRegion(m_BackGroundRgn, m_BackGroundPaint);
    }
    
    public void drawMaskRegion()
    {
    	drawRegion(m_MaskRgn, m_MaskPaint);
    }
    
    /**
     * Paints each rect of the region onto s_MemBitmap with the given paint; it does not invalidate
     * the view.
     */
    private void drawRegion(REGION rgn, Paint p)
    {
    	if (rgn == null || p == null)
        {
            return;
        }
        int nCounter = rgn.rectList.size();

        if (nCounter == 0)
        {
            return;
        }
        // A new Canvas is created on each call, so the drawing always targets the current
        // s_MemBitmap.
        Canvas canvas = new Canvas(s_MemBitmap);
        for (int i = 0; i < nCounter; ++i)
        {
        	Rect r = rgn.rectList.get(i);
        	canvas.drawRect(r, p);
        }
    }
    
    public static Bitmap getMemBitmap()
    {
    	return s_MemBitmap;
    }
    
    public void setDSView(SynDeskShareView DSView)//设置显示控件
    {
    	m_DSView = DSView;
    }

    /**
     * Created during field initialisation, so the Handler binds to the Looper of the thread that
     * builds the instance. Timer ticks are moved onto that thread, where requestScreenRect and the
     * counter run.
     */
    Handler m_Handler = new Handler()
    {    	
    	 @Override	 
    	 public void  handleMessage(Message msg)
    	 {	
    		 //判定消息是否是定时器发送的消息
    		 if ( msg.what == 1 &&  m_bDesktopSharing )
    		 {
    			
    			// Starting from 0, ticks one to five raise the counter to 5 and the sixth tick
    			// sends a request, so a request goes out every six ticks while sharing.
    			if ( m_dwTimeCount >= 5 )
    			{
    				requestScreenRect();
    				m_dwTimeCount = 0;
    			}
    			else
    			{
    				m_dwTimeCount 	++;
    			}		
    		 }
    		 super.handleMessage(msg);
    	 }
    };
    public void  startDSTimer()
    {
    	// Stopping first ensures a restart never leaves two timers posting ticks.
    	stopDSTimer();
    	m_Task =   	new TimerTask()
    	{    		
    		@Override	 
    		public void  run()   
            {    
                 //向Handler发送消息,由Handler处理计时
                 Message  message= new Message();
                 message.what=1;
                 m_Handler.sendMessage(message);
            }    
    	};
    	m_Timer = new Timer();
    	if ( null != m_Task &&  null != m_Timer)
    	{
    		// The first tick comes after one second, then one tick every second.
    		m_Timer.schedule(m_Task, 1000,1000);
    	}
    }
    
    public void	stopDSTimer()
    {
    	if(null != m_Timer)
    	{
    		// Timer and task are both cancelled and set to null, which makes repeated calls
    		// harmless.
    		m_Timer.cancel();
    		m_Timer = null;
    	}
    	if(null != m_Task)
    	{
	    	m_Task.cancel();
	    	m_Task = null;
    	}
    }
    public boolean isDesktopSharing()
    {
    	return m_bDesktopSharing;
    }
}
