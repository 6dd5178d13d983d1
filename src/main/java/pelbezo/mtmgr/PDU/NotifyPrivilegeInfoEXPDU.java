/*
 * Decodes a batch of per-user privilege records: a 4-byte count followed by that many
 * UserPrivilegeInfo entries. Each entry is decoded in turn and appended to the list.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class NotifyPrivilegeInfoEXPDU extends IPDU
{
	public ArrayList<UserPrivilegeInfo> userPrivilegeInfoArray = new ArrayList<UserPrivilegeInfo>();
	public NotifyPrivilegeInfoEXPDU() {
		super();
	}
	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_PrivilegeInfoEX;
	}
	public boolean encode(ByteBuffer Dest){
		return false;
	}
	public boolean decode(ByteBuffer Src){
		if(false == BaseDecode(Src)){
			return false;
		}
		// The list is not cleared first, so decoding twice into one instance keeps both batches. A
		// count of zero or below adds nothing.
		int nCount = Src.getInt();
		for(int i=0; i< nCount; ++i){
			UserPrivilegeInfo PrivilegeInfo = new UserPrivilegeInfo();
			PrivilegeInfo.decode(Src);
			userPrivilegeInfoArray.add(PrivilegeInfo);
		}
		return true;
	}
}
