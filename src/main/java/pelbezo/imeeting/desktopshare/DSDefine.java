/*
 * Holds shared constants and helpers for desktop sharing: numbered message codes, mouse-button bit
 * masks, compression and receive-format codes, and preset pixel formats. Static helpers pack and
 * split 16- and 32-bit words, build colours with red in the low byte, scale one bitmap region into
 * another, and write a bitmap to a JPEG file.
 */
package pelbezo.imeeting.desktopshare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.desktopshare.struct.rfbPixelFormat;

public class DSDefine {
	public static final int DS_MAX_WIDTH            = 2560;
	public static final int DS_MAX_HEIGHT            = 1600;
	public static final int FUNC_SYNC_REQ                   = 1;
	public static final int FUNC_SYNC_ACK                   = 2;
	public static final int FUNC_SCREEN_RECT                = 3;
	public static final int FUNC_SHARE_START                = 4;
	public static final int FUNC_SHARE_STOP                 = 5;
	public static final int FUNC_SCREEN_REQ                 = 6;
	public static final int FUNC_FULL_SCREEN_REQ            = 7;
	public static final int FUNC_COLORS                     = 8;
	public static final int FUNC_RECVED_DESKTOP_SHARE_STARTED = 9;
	public static final int FUNC_APPSHARE_BACKGROUND_RECTS	 = 10;
	public static final int FUNC_APPSHARE_MASK_RECTS        = 11;
	public static final int FUNC_APPSHARE_CONTENT_RECTS     = 12;
	public static final int FUNC_SHARE_COMMANDS             = 13;
	public static final int FUNC_FULLSCREEN_RECT            = 14;
	public static final int FUNC_SET_CRF                    = 15;
	public static final int FUNC_SPEED_TEST					= 16;
	public static final int FUNC_CURSOR_DATA				= 17;
	public static final int FUNC_CURSOR_POS					= 18; 
	
	public static final int DESKTOPDATATRAFFICWINDOW		= 8;
	public static final int AS_COMMAND_APPLIST			= 1;
	public static final int AS_COMMAND_ACTIVE_HWND		= 2;
	public static final int AS_COMMAND_RESOLUTION_CHANGE		= 3;
	public static final int AS_COMMAND_REQUEST_REMOTE_CONTROL = 4;

	
	/**
	 * These masks can be ORed into one button state, but the wheel masks reuse the bits of buttons
	 * 4 and 5, so 8 and 16 each match either name.
	 */
	public static final int rfbButton1Mask = 1;
	public static final int rfbButton2Mask = 2;
	public static final int rfbButton3Mask = 4;
	public static final int rfbWheelUpMask = 8;
	public static final int rfbWheelDownMask = 16;
	public static final int rfbButton4Mask = 8;
	public static final int rfbButton5Mask = 16;
	
	/**
	 * Each byte is masked with 0xff first so a negative byte is not sign-extended over the high
	 * half; MAKEWORD(0x34, 0x12) gives 0x1234, and MAKEWORD((byte)0xFF, 0) gives 0x00FF, not -1.
	 */
	public static short MAKEWORD(byte low, byte high) {
		return (short)(low & 0xff | (short)((high & 0xff)<<8 ));
	}
	
	/**
	 * The 0xffff masks keep a negative low word from filling the upper 16 bits, so
	 * MAKELONG(LOWORD(x), HIWORD(x)) returns x.
	 */
	public static int MAKELONG(short low, short high) {
		return (int)(low & 0xffff | (int)((high & 0xffff)<<16 ));
	}
	
	public static short LOWORD(int NInt) {
		return (short)(NInt & 0xffff);
	}
	
	public static short HIWORD(int NInt) {
		// The shift is arithmetic, but the 0xffff mask drops the copied sign bits; for 0x12345678
		// this gives 0x1234, and LOWORD gives 0x5678.
		return (short)(NInt>>16 & 0xffff);
	}
	
	public static rfbPixelFormat vnc8bitFormat = new rfbPixelFormat(8 , 8 , 0 ,
		        1 , 7 ,
		        7 , 3 , 5 ,
		        2 , 0 , 0 ,
		        0 );
	
	public static rfbPixelFormat vnc8bitWBFormat = new rfbPixelFormat(8 , 0 , 0 ,
	        0 , 0 ,
	        0 , 0 , 0 ,
	        0 , 0 , 0 ,
	        0 );
	
	public static rfbPixelFormat vnc16bitFormat = new rfbPixelFormat(16 , 16 , 0 ,
	        1 , 31 ,
	        63 , 31 , 11 ,
	        5 , 0 , 0 ,
	        0 );
	
	public static rfbPixelFormat vnc24bitFormat = new rfbPixelFormat(24 , 24 , 0 ,
	        1 , 255 ,
	        255 , 255 , 0 ,
	        8 , 16 , 0
,
	        0 );
	
	public static final byte CompressFormat_CF_UNKNOWN               = 0x00000000;
	public static final byte CompressFormat_CF_ZLIB                  = 0x00000001;
	public static final byte CompressFormat_CF_JPEG                  = 0x00000002;
	public static final byte CompressFormat_CF_UCBITMAP_FROMZLIB     = 0x00000003;
	public static final byte CompressFormat_CF_UCBITMAP_FROMJPEG     = 0x00000004;
	
	/**
	 * CRF_LAST sits one above the highest format code, giving an exclusive upper bound, while
	 * CRF_NULL is 0.
	 */
	public static final byte ClientReceiveFormat_CRF_NULL  = 0x00000000;
	public static final byte ClientReceiveFormat_CRF_8BIT_GRAY = 0x00000001;
	public static final byte ClientReceiveFormat_CRF_16BIT  = 0x00000002;
	public static final byte ClientReceiveFormat_CRF_24BIT  = 0x00000003;
	public static final byte ClientReceiveFormat_CRF_LAST   = 0x00000004;
	
	/**
	 * These codes form one run from 0x30 to 0x3C, apart from the FUNC_ codes 1 to 18.
	 */
	public static final int SCD_ServerScreenPixelFormat = 0x30;
	public static final int SCD_FrameBufferUpdateData = 0x31;
	public static final int SCD_FrameBufferUpdateRequest = 0x32;
	public static final int SCD_DirectToServer_KeyboardEvent = 0x33;
	public static final int SCD_DirectToServer_PointerEvent = 0x34;
	public static final int SCD_DirectToClient_KeyboardPointerEventControl = 0x35;
	public static final int SCD_ClientRequestShareDesktop = 0x36;
	public static final int SCD_ClientAbandonShareDesktop = 0x37;
	public static final int SCD_ClientRequestControlDesktop = 0x38;
	public static final int SCD_ClientAbandonControlDesktop = 0x39;
	public static final int SCD_ServerNotifyClient = 0x3A;
	public static final int SCD_ClientAllowOtherControlHisDesktop = 0x3B;
	public static final int SCD_ClientDenyOtherControlHisDesktop = 0x3C;

	static public void onDrawBmpToBmp(Bitmap desBmp, Rect desRect, Bitmap orgBmp, Rect orgRect){
		// The Canvas wraps desBmp, so drawing writes straight into it and desBmp must be mutable;
		// orgRect is scaled to fill desRect.
		Canvas canvas = new Canvas(desBmp);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		canvas.drawBitmap(orgBmp, orgRect, desRect, null);
	}
	
	static public void onDrawBmpToBmp(Canvas canvas, Rect desRect, Bitmap orgBmp, Rect orgRect){
		// This overload sets the filter on the caller's canvas, so the filter stays in effect for
		// later draws on it.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		canvas.drawBitmap(orgBmp, orgRect, desRect, null);
	}
	
	public static int RGB(int r, int g, int b) {
		 // Red goes in bits 0-7, green in bits 8-15 and blue in bits 16-23, with alpha forced to
		 // 255, the reverse of Android's ARGB order; RGB(1, 2, 3) is 0xFF030201. Inputs are not
		 // masked, so a value over 255 spills into the next channel.
		 return (0xff << 24) | r | (g << 8) | (b << 16);
	}

	/**
	 * Writes JPEG at quality 100 to the path formed by joining the testDesk directory string and
	 * keyName directly. It returns false if the file cannot be opened, otherwise the result of
	 * compress.
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String keyName){  
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;    
		int quality = 100;    
		OutputStream stream = null;    
		try {  
			String directory = VPUtils.getVPLocalDir("testDesk");				
			stream = new FileOutputStream(directory+keyName);
			
		} catch (FileNotFoundException e) {  
			e.printStackTrace();
			return false;
		}
		try {
			return bmp.compress(format, quality, stream);  
		} finally {
			// Runs whether compress succeeds, fails or throws, so the file is closed; a close
			// error is only printed and leaves the return value unchanged.
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
