package pelbezo.netobj;

/**
 * A little-endian stream that reads and writes the VP formats (VPString, GUID, object lists).
 */
public interface VPByteStream extends LEDataInput, LEDataOutput
{
}
