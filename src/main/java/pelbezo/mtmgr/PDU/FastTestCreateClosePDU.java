/*
 * Encodes and decodes a CMD_FASTTEST_CREATE_CLOSE packet: a web user id, a packed type byte and a
 * client answer byte. bType holds the type in its low four bits and an option count in its high
 * four bits, and the three helpers pack and unpack it.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class FastTestCreateClosePDU extends IPDU {
	public long ullWebUserID = 0;
	public byte bType = 0;
	public byte bClientAnswer = 0;
	
	public byte getType()
	{
		// The mask keeps only the low four bits, so the option bits never show up in the type.
		return (byte)(bType&0x0F);
	}
	
	public void setTypeAndOption(int type,int iOption)
	{
		// setTypeAndOption(1, 3) gives (1 & 0x0F) | (3 << 4) = 0x31, which reads back as type 1
		// and option 3.
		bType = (byte)(type&0x0F|(iOption<<4));
	}
	
	public int getOptions()
	{
		// bType is a signed byte, so an option of 8 or more sets the sign bit and the arithmetic
		// shift returns a negative value (8 comes back as -8). Only options 0 to 7 read back
		// unchanged.
		int iOption = bType>>4;
		if(iOption==0&&getType()==1)
		{
			// For type 1, an option of 0 is read as 4.
			iOption=4;
		}
		return iOption;
	}
	
	@Override
	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_FASTTEST_CREATE_CLOSE;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if (!BaseEncode(Dest))
			return false;
		Dest.putLong(ullWebUserID);
		Dest.put(bType);
		Dest.put(bClientAnswer);
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		if (!BaseDecode(Src))
			return false;
		ullWebUserID = Src.getLong();
		bType = Src.get();
		bClientAnswer = Src.get();
		return true;
	}

}
