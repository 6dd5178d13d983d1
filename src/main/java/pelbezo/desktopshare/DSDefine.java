/*
 * Collects the desktop-share protocol codes (function ids, message types, receive and compression
 * formats, mouse button masks, pixel formats, largest screen size) and static helpers that pack
 * and split 16- and 32-bit words, draw a bitmap region onto another with filtering, build a colour
 * int and save a bitmap as JPEG. The four pixel-format fields are static but not final, so
 * replacing one affects every user.
 */
package pelbezo.desktopshare;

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
import pelbezo.desktopshare.struct.rfbPixelFormat;

public class DSDefine {
	public static final int AS_COMMAND_APPLIST = 1;
	public static final int AS_COMMAND_ACTIVE_HWND = 2;
	public static final int AS_COMMAND_RESOLUTION_CHANGE = 3;
	public static final int AS_COMMAND_REQUEST_REMOTE_CONTROL = 4;
	
	public static final byte ClientReceiveFormat_CRF_NULL = 0;
	public static final byte ClientReceiveFormat_CRF_8BIT_GRAY = 1;
	public static final byte ClientReceiveFormat_CRF_16BIT = 2;
	public static final byte ClientReceiveFormat_CRF_24BIT = 3;
	public static final byte ClientReceiveFormat_CRF_LAST = 4;

	public static final byte CompressFormat_CF_UNKNOWN = 0;
	public static final byte CompressFormat_CF_ZLIB = 1;
	public static final byte CompressFormat_CF_JPEG = 2;
	public static final byte CompressFormat_CF_UCBITMAP_FROMZLIB = 3;
	public static final byte CompressFormat_CF_UCBITMAP_FROMJPEG = 4;
	
	//set client receive format
	public static final int  FUNC_SET_CRF				= 15;
	
	/* mouse button masks */
	public static final int rfbButton1Mask = 1;
	public static final int rfbButton2Mask = 2;
	public static final int rfbButton3Mask = 4;
	public static final int rfbButton4Mask = 8;
	public static final int rfbButton5Mask = 16;
	/**
	 * The wheel masks share bits with buttons 4 and 5, so a mask alone cannot tell a wheel step
	 * from a press of those buttons.
	 */
	public static final int rfbWheelUpMask = rfbButton4Mask;
	public static final int rfbWheelDownMask = rfbButton5Mask;


	/**
	 * Each byte is masked to 0..255 first so a negative byte does not sign-extend over the high
	 * bits: MAKEWORD(0x34, 0x12) is 0x1234 and MAKEWORD((byte)0xFF, 0) is 0x00FF, not -1.
	 */
	public static short MAKEWORD(byte low, byte high) {
	    return (short) ((low & 0xff) | ((high & 0xff) << 8)); 
	}
	/**
	 * low is masked so its sign cannot fill bits 16–31; high is shifted into those bits, where any
	 * sign extension from the short cast falls off the top. MAKELONG(2, 1) is 0x00010002.
	 */
	public static int MAKELONG(short low, short high) {
		int fa = low & 0xFFFF;
		int fb = (short)(high & 0xFFFF) << 16;
		
		return fa | fb;
	}

	public static short LOWORD(int value) {
		return (short)(value & 0xFFFF);
	}
	/**
	 * The shift and cast keep only bits 16–31; the mask and recast do not change the value.
	 * HIWORD(0x00010002) is 1, and LOWORD of it is 2.
	 */
	public static short HIWORD(int value) {
		short fa = (short)(value >> 16);
		return (short)(fa & 0xffff);
	}
	
	/**
	 * Scales srcRc of srcBmp into dstRc of dstBmp, with anti-aliasing and bitmap filtering
	 * switched on by the draw filter.
	 */
	public static void onDrawBmpToBmp(Bitmap dstBmp,Rect dstRc,Bitmap srcBmp,Rect srcRc)
	{
		Canvas canvas = new Canvas(dstBmp);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(srcBmp, srcRc, dstRc,null);
	}
	/**
	 * The draw filter stays set on the caller's canvas after this returns.
	 */
	public static void onDrawBmpToBmp(Canvas canvas,Rect dstRc,Bitmap srcBmp,Rect srcRc)
	{
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(srcBmp, srcRc, dstRc,null);
	}
	/**
	 * Puts r in the lowest byte, g in bits 8–15 and b in bits 16–23 with full alpha, the reverse
	 * of Android's own colour-int channel order; inputs are not masked, so a value above 255
	 * spills into the next channel. RGB(1, 2, 3) is 0xFF030201.
	 */
	public static int RGB(int r,int g,int b) {
		return (0xFF000000 | r | (g << 8) | (b << 16));
	}
	
	/**
	 * Writes a quality-100 JPEG to the testDesk local directory with filename appended directly
	 * and no separator added. Returns false if the file cannot be opened, otherwise the result of
	 * compress; the finally block closes the stream even if compress throws, and a close failure
	 * is only logged.
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String filename) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			String dir = VPUtils.getVPLocalDir("testDesk");
			stream = new FileOutputStream(dir + filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
		try {
			return bmp.compress(format, quality,stream);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static final int DS_MAX_HEIGHT = 1600;
	public static final int DS_MAX_WIDTH = 2560;

	public static final int FUNC_SYNC_REQ = 1;
	public static final int FUNC_SYNC_ACK = 2;
	public static final int FUNC_SCREEN_RECT = 3;
	public static final int FUNC_SHARE_START = 4;
	public static final int FUNC_SHARE_STOP = 5;
	public static final int FUNC_SCREEN_REQ = 6;
	public static final int FUNC_FULL_SCREEN_REQ = 7;
	public static final int FUNC_COLORS  = 8;
	public static final int FUNC_RECVED_DESKTOP_SHARE_STARTED = 9;
	public static final int FUNC_APPSHARE_BACKGROUND_RECTS = 10;
	public static final int FUNC_APPSHARE_MASK_RECTS = 11;
	public static final int FUNC_APPSHARE_CONTENT_RECTS = 12;
	public static final int FUNC_SHARE_COMMANDS = 13;
	public static final int FUNC_FULLSCREEN_RECT = 14;
	
	public static final int FUNC_SPEED_TEST = 16;
	public static final int FUNC_CURSOR_DATA = 17;
	public static final int FUNC_CURSOR_POS = 18;
	
	public static final int DESKTOPDATATRAFFICWINDOW = 8;

	public static rfbPixelFormat vnc8bitFormat = new rfbPixelFormat(8, 8, 0, 1, 7, 7, 3, 5, 2, 0, 0, 0);
	public static rfbPixelFormat vnc8bitWBFormat = new rfbPixelFormat(8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	public static rfbPixelFormat vnc16bitFormat = new rfbPixelFormat(16, 16, 0, 1, 31, 63, 31, 11, 5, 0, 0, 0);
	public static rfbPixelFormat vnc24bitFormat = new rfbPixelFormat(24, 24, 0, 1, 255, 255, 255, 0, 8, 16, 0, 0);
	
	/** message types */
	public static final int SCD_ServerScreenPixelFormat = 48;
	public static final int SCD_FrameBufferUpdateData  = 49;
	public static final int SCD_FrameBufferUpdateRequest = 50;
	public static final int SCD_DirectToServer_KeyboardEvent  = 51;
	public static final int SCD_DirectToServer_PointerEvent  = 52;
	public static final int SCD_DirectToClient_KeyboardPointerEventControl = 53;
	public static final int SCD_ClientRequestShareDesktop = 54;
	public static final int SCD_ClientAbandonShareDesktop = 55;
	public static final int SCD_ClientRequestControlDesktop = 56;
	public static final int SCD_ClientAbandonControlDesktop = 57;
	public static final int SCD_ServerNotifyClient = 58;
	public static final int SCD_ClientAllowOtherControlHisDesktop = 59;
	public static final int SCD_ClientDenyOtherControlHisDesktop = 60;
}
