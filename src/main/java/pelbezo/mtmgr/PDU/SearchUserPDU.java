/*
 * Outgoing user search. Encode writes the base header, then the source, user ID and search type as
 * 4-byte ints, then SearchKey as a string.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class SearchUserPDU extends IPDU
{
	public int 	dwSource = 0;
	public int 	UserID = 0;
	public int SearchType = 0;
	public String 	SearchKey = new String();

	@Override
	public void init() 
	{
		this.m_Cmd = CMD_PDU_Value.CMD_SearchUser;
	}

	@Override
	public boolean encode(ByteBuffer Dest) 
	{
		if(!BaseEncode(Dest))
			return false;

        Dest.putInt(this.dwSource);
        Dest.putInt(this.UserID);
        Dest.putInt(this.SearchType);
        WriteString(Dest, this.SearchKey);		
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) 
	{
		// Fails without reading anything.
		return false;
	}

}
