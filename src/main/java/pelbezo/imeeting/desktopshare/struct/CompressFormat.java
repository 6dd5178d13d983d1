/*
 * Lists the compression formats; ordinals follow declaration order, starting with CF_UNKNOWN at 0.
 */
package pelbezo.imeeting.desktopshare.struct;

public enum CompressFormat {

    CF_UNKNOWN,
    CF_ZLIB,
    CF_JPEG,
    CF_UCBITMAP_FROMZLIB,
    CF_UCBITMAP_FROMJPEG;

}
