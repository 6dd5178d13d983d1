/*
 * Carries a list of string key/value properties about a user's computer, after a user id and a web
 * user id. AddProp appends pairs in call order, encode writes an int count and then key and value
 * strings alternately, and decode rebuilds the list the same way.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ComputerInfoPDU extends IPDU {
	/**
	 * Kept in a list rather than a map, so repeated keys are all sent, in insertion order.
	 */
	public class PropNode
	{
		String m_strKey = new String();
		String m_strValue = new String();
	}
	public int dwUserID = 0;
	public long ullWebUserID = 0;
	public ArrayList<PropNode> PropList = new ArrayList<PropNode>();
	
	@Override
	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_StatComputeInfo;
	}
	public void AddProp(String strKey, String strValue)
	{
		PropNode node = new PropNode();
		node.m_strKey = strKey;
		node.m_strValue = strValue;
		this.PropList.add(node);
	}
	@Override
	public boolean encode(ByteBuffer Dest) 
	{
		if(BaseEncode(Dest)==false)
			return false;
		Dest.putInt(dwUserID);
		Dest.putLong(ullWebUserID);
		// Unlike the byte counts in other packets, this count is a full int, so the list size is
		// not cut to a byte.
		Dest.putInt(this.PropList.size());

		for(int nIndex=0; nIndex<PropList.size(); nIndex++)
		{
			PropNode node = PropList.get(nIndex);
			WriteString(Dest,node.m_strKey);
			WriteString(Dest,node.m_strValue);
		}

		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) 
	{
		if(BaseDecode(Src)==false)
			return false;
		dwUserID = Src.getInt();
		ullWebUserID = Src.getLong();
		// decode appends to PropList without clearing it.
		int nPropCount = Src.getInt();
		for(int i=0;i<nPropCount;i++)
		{
			PropNode node = new PropNode();
			node.m_strKey = ReadString(Src);
			node.m_strValue = ReadString(Src);
			this.PropList.add(node);
		}
		return true;
	}		
}
