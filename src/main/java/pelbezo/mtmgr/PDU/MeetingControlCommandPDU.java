/*
 * Meeting control command: a one-byte command, from and to user ids, a 4-byte user data value, a
 * timestamp and a GBK string. encode writes these fields, and decode reads them back in the same
 * order after checking the command id.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class MeetingControlCommandPDU extends IPDU{
	public byte dwCommand;
	public int dwFromUserID;
	public int dwToUserID;
	public int dwUserData;
	public int dwTimeStamp;
	public String StringData;
	
	public MeetingControlCommandPDU()
	{
		dwCommand = 0;
		dwFromUserID = 0;
		dwToUserID = 0;
		dwUserData = 0;
		dwTimeStamp = 0;
		// StringData starts empty rather than null, because WriteString writes nothing for a null
		// string.
		StringData = new String();
	}
	

	@Override
	public void init() {
		// meeting control command id
		m_Cmd = CMD_PDU_Value.CMD_Notify_SyncControlByCMD;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if( !BaseEncode(Dest) )
			return false;

		Dest.put(dwCommand);
		Dest.putInt(dwFromUserID);
		Dest.putInt(dwToUserID);
		Dest.putInt(dwUserData);
		Dest.putInt(dwTimeStamp);
		WriteString(Dest, StringData);
		
		return true;
	}
	

	@Override
	public boolean decode(ByteBuffer Src) {
		if (!BaseDecode(Src))
			return false;
		
		dwCommand = Src.get();
		dwFromUserID = Src.getInt();
		dwToUserID = Src.getInt();
		dwUserData = Src.getInt();
		dwTimeStamp = Src.getInt();
		// ReadString returns null when the length is negative or runs past the buffer, and decode
		// still returns true.
		StringData = ReadString(Src);
		return true;
	}

}
