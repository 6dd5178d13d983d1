package pelbezo.desktopshare.struct;

/**
 * A bitmap as the sharing side describes it: type, size, bytes per row, planes, bits per pixel,
 * the sender's pointer value, then the pixel rows.
 */
public class BITMAP {
	public int bmType;
	public int bmWidth;
	public int bmHeight;
	public int bmWidthBytes;
	public short bmPlanes;
	public short bmBitsPixel;
	public int bmBits;
	public byte[] bmBitsBuffer;
}
