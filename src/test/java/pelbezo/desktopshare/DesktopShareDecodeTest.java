package pelbezo.desktopshare;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelbezo.desktopshare.struct.rfbPixelFormat;
import pelbezo.imeeting.DesktopShareMgr;

/** Raw pixel rules of the shared desktop: byte order, channel shifts and the COLORREF-style output. */
@RunWith(RobolectricTestRunner.class)
public class DesktopShareDecodeTest {

	private static int rgb(rfbPixelFormat format, int value) throws Exception {
		Method m = DesktopShareMgr.class.getDeclaredMethod("getRGBFromBuffer", rfbPixelFormat.class, int.class);
		m.setAccessible(true);
		return (Integer) m.invoke(DesktopShareMgr.getInstance(), format, value);
	}

	@Test
	public void pixelFormatsDecode() throws Exception {
		// 24 bit: bytes 10 90 20 make 0x209010 (the middle byte above 0x7F must not spill)
		int v = DSDefine.MAKELONG(DSDefine.MAKEWORD((byte) 0x10, (byte) 0x90), DSDefine.MAKEWORD((byte) 0x20, (byte) 0));
		assertEquals(0x00209010, v);
		assertEquals(0xFF209010, rgb(DSDefine.vnc24bitFormat, v));
		// 16 bit 5-6-5, first byte high: full red at shift 11
		assertEquals(0xFF0000FF, rgb(DSDefine.vnc16bitFormat, DSDefine.MAKEWORD((byte) 0x00, (byte) 0xF8)));
		// 8 bit gray
		assertEquals(0xFF808080, rgb(DSDefine.vnc8bitWBFormat, 0x80));
		assertEquals(0xFF000000, rgb(DSDefine.vnc8bitWBFormat, 0));
	}
}
