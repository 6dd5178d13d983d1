/*
 * Plain holder for pixel-format fields: bits per pixel, depth, byte-order and true-colour flags, a
 * maximum value and a bit shift per colour channel, and two padding fields.
 */
package pelbezo.desktopshare.struct;

public class rfbPixelFormat {
	public byte bitsPerPixel;
	public byte depth;
	public byte bigEndian;
	public byte trueColour;
	public short redMax;
	public short greenMax;
	public short blueMax;
	public byte redShift;
	public byte greenShift;
	public byte blueShift;
	byte pad1;
	short pad2;

	public rfbPixelFormat(byte bpp, byte dep, byte big, byte tru, short rm,
			short gm, short bm, byte rs, byte gs, byte bs, byte pd1, short pd2) {
		bitsPerPixel = bpp;
		depth = dep;
		bigEndian = big;
		trueColour = tru;
		redMax = rm;
		greenMax = gm;
		blueMax = bm;
		redShift = rs;
		greenShift = gs;
		blueShift = bs;
		pad1 = pd1;
		pad2 = pd2;
	}

	/**
	 * The narrowing casts keep only the low bits, so an int 255 stored into a byte field reads
	 * back as -1, and 65535 stored into a short reads back as -1.
	 */
	public rfbPixelFormat(int bpp, int dep, int big, int tru, int rm, int gm,
			int bm, int rs, int gs, int bs, int pd1, int pd2) {
		this((byte) bpp, (byte) dep, (byte) big, (byte) tru, (short) rm,
				(short) gm, (short) bm, (byte) rs, (byte) gs, (byte) bs,
				(byte) pd1, (short) pd2);
	}
	/**
	 * Every field starts at zero.
	 */
	public rfbPixelFormat(){
		this(0,0,0,0,0,0,0,0, 0, 0, 0, 0);
	}
}
