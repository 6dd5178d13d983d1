/*
 * Encodes and decodes naming state. The layout is a type byte, an 8-byte start time, a completion
 * flag, five int counters, then a map from long keys to byte values. encode and decode walk the
 * same sequence, so a round trip restores each field. The flag goes through the
 * WriteBoolean/ReadBoolean helpers and the map through the WriteMap/ReadMap helpers from the base
 * class.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

public class NotifyNamingInfoPDU extends IPDU
{
	public byte							bType;				//!< Naming类型
	public long 						ullStartTM;
	public boolean 						bComplete;
	public int 							lCurNamingTimes;
	public int 							lMaxNamingTimes;
	public int 							nTotalAttendUserNum;
	public int 							nConfirmAttendUserNum;
	public int 							nTimeoutAttendUserNum;
	/**
	 * A TreeMap iterates its keys in ascending order, so the entries are handed over sorted by
	 * key.
	 */
	public Map<Long,Byte> 				NamingInfoMap = new TreeMap<Long, Byte>();
	public NotifyNamingInfoPDU() {
		super();
	}

	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_NotifyNamingInfo;
	}
	public boolean encode(ByteBuffer Dest){
		if(false == BaseEncode(Dest)){
			return false;
		}	
		Dest.put(bType);
		Dest.putLong(ullStartTM);
		// The flag uses the base helpers rather than a raw put, so the reading side must use
		// ReadBoolean to stay aligned.
		WriteBoolean(Dest, bComplete);
		Dest.putInt(lCurNamingTimes);
		Dest.putInt(lMaxNamingTimes);
		Dest.putInt(nTotalAttendUserNum);
		Dest.putInt(nConfirmAttendUserNum);
		Dest.putInt(nTimeoutAttendUserNum);
		WriteMap( Dest, NamingInfoMap, Long.class, Byte.class);
		return true;
	}
	public boolean decode(ByteBuffer Src){
		if(false == BaseDecode(Src)){
			return false;
		}
		bType = Src.get();
		ullStartTM = Src.getLong();
		bComplete = ReadBoolean(Src);
		lCurNamingTimes = Src.getInt();
		lMaxNamingTimes = Src.getInt();
		nTotalAttendUserNum = Src.getInt();
		nConfirmAttendUserNum = Src.getInt();
		nTimeoutAttendUserNum = Src.getInt();
		ReadMap( Src, NamingInfoMap, Long.class, Byte.class);
		return true;
	}
};
