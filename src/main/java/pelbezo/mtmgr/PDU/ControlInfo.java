/*
 * One named control entry read and written through an IPDU's string helpers: the name, two int
 * user-data fields, then a string. Encode and decode use the same order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class ControlInfo {
	public String Name = new String();
	public int dwUserData1 = 0;
	public int dwUserData2 = 0;
	public String StringData  = new String();
	/**
	 * Not part of the wire layout; neither encode nor decode touches it.
	 */
	public int dwTimeStamp = 0;
	
	public void decode(IPDU PDU,ByteBuffer Src)
	{
		Name = PDU.ReadString(Src);
		dwUserData1 = Src.getInt();
		dwUserData2 = Src.getInt();
		StringData = PDU.ReadString(Src);
	}	
	public void encode(IPDU PDU,ByteBuffer Dest)
	{
		PDU.WriteString(Dest,Name);
		Dest.putInt(dwUserData1);
		Dest.putInt(dwUserData2);
		PDU.WriteString(Dest,StringData);
	}
}
