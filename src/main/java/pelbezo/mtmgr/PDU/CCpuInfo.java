/*
 * Holds a CPU description and usage snapshot and reads or writes it inside an enclosing PDU, using
 * that PDU's string helpers for the three text fields. The wire order is vendor, processor count,
 * identifier, processor name, frequency, total usage, then VPUsage. Decode must mirror encode
 * field for field.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class CCpuInfo {
    
    public static int CPU_VENDOR_MAX_LEN = 30;
    public static int CPU_PROCESSOR_MAX_LEN = 50;
    public static int SEARCH_USER_KEY_MAX_LEN = 30;
    
    public String VendorIdentifier;
    public byte ProcesserNum;
    public String Identifier;
    public String ProcessorNameString;
    /**
     * Sent as a signed two-byte field, so values above 32767 cannot be represented.
     */
    public short Frequency;
    public byte TotalUsage;
    public byte VPUsage;

    public CCpuInfo()
    {
        VendorIdentifier = new String();
        ProcesserNum = 0;
        Identifier = new String();
        ProcessorNameString = new String();
        Frequency = 0;
        TotalUsage = 0;
        VPUsage = 0;
    }
    
    public void decode(IPDU PDU, ByteBuffer Src)
    {
        VendorIdentifier = PDU.ReadString(Src);
        ProcesserNum = Src.get();
        Identifier = PDU.ReadString(Src);
        ProcessorNameString = PDU.ReadString(Src);
        Frequency = Src.getShort();
        TotalUsage = Src.get();
        VPUsage = Src.get();
    }
    
    public void encode(IPDU PDU, ByteBuffer Dest)
    {
        PDU.WriteString(Dest, VendorIdentifier);
        Dest.put(ProcesserNum);
        PDU.WriteString(Dest, Identifier);
        PDU.WriteString(Dest, ProcessorNameString);
        Dest.putShort(Frequency);
        Dest.put(TotalUsage);
        Dest.put(VPUsage);
    }
}
