/*
 * Carries a batch of ControlInfo records after a header of command, sender, total, position, count
 * in this batch and timestamp. encode writes the header and then each SyncList entry. decode reads
 * the header, then calls ControlInfo.decode dwCurrentNum times and appends each record to
 * SyncList.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MeetingControlInfoPDU extends IPDU{
	public byte dwCommand;
	public int dwFromUser;
	public int dwTotal;
	public int dwPos;
	public int dwCurrentNum;
	public int dwTimeStamp;
	public ArrayList<ControlInfo> SyncList;
	
	public MeetingControlInfoPDU()
	{
		dwCommand = 0;
		dwFromUser = 0;
		dwTotal = 0;
		dwPos = 0;
		dwCurrentNum = 0;
		dwTimeStamp = 0;
		SyncList  = new ArrayList<ControlInfo>();
	}
	

	@Override
	public void init() {
		// meeting control info command id
		m_Cmd = CMD_PDU_Value.CMD_Notify_SyncObjectByCMD;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if( !BaseEncode(Dest) )
			return false;

		Dest.put(dwCommand);
		Dest.putInt(dwFromUser);
		Dest.putInt(dwTotal);
		Dest.putInt(dwPos);
		// dwCurrentNum is written as given, not taken from SyncList, so keep it equal to the list
		// size or the reader will loop the wrong number of times.
		Dest.putInt(dwCurrentNum);
		Dest.putInt(dwTimeStamp);
		
		for (ControlInfo Info : SyncList)
			Info.encode(this, Dest);
		
		
		return true;
	}
	

	@Override
	public boolean decode(ByteBuffer Src) {
		if (!BaseDecode(Src))
			return false;
		
		dwCommand = Src.get();
		dwFromUser = Src.getInt();
		dwTotal = Src.getInt();
		dwPos = Src.getInt();
		dwCurrentNum = Src.getInt();
		dwTimeStamp = Src.getInt();
		
		// A rough bound: a count of more records than bytes left is refused before the loop, while
		// a negative count passes and reads nothing.
		if (dwCurrentNum > Src.remaining())
			return false;
		
		for (int i=0; i<dwCurrentNum; i++)
		{
			ControlInfo Info = new ControlInfo();
			Info.decode(this, Src);
			// Appends to SyncList without clearing it first.
			SyncList.add(Info);
		}

		return true;
	}
}
