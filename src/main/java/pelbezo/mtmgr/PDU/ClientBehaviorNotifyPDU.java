/*
 * Sends a batch of client behaviors: after the base header, encode writes a version byte, the
 * packet's web id, a one-byte count and then each ClientBehavior. A ClientBehavior writes its
 * name, value, time and info map through the enclosing packet's string and map helpers. getLen
 * estimates one behavior's encoded size from GBK byte lengths.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ClientBehaviorNotifyPDU extends IPDU {
	public static byte CLIENT_BEHAVIOR_VERSION_1 = 1;
	
	public byte m_bVersion = CLIENT_BEHAVIOR_VERSION_1;
	public long m_ullWebID = 0;
	
	public static class ClientBehavior
	{
		public ClientBehavior()
		{

		}
		/**
		 * Counts each string as its GBK byte length plus 2, with 4 + 4 + 1 fixed bytes for the
		 * rest. A name "page" with one entry "a" to "2" gives (4 + 2) + 9 + (1 + 2) + (1 + 2) =
		 * 21. Any encoding exception makes the result 0.
		 */
		public int getLen()
		{
			int dwLen = 0;
			try
			{
				byte[] bytes = strBehaviorName.getBytes("GBK");
				dwLen += ((bytes.length + 2) + 4 + 4 + 1);
				Iterator it = strInfoMap.entrySet().iterator();  
				while(it.hasNext())
				{  
					Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();  					
					bytes = entry.getKey().getBytes("GBK");
					dwLen += (bytes.length+2);
					bytes = entry.getValue().getBytes("GBK");
					dwLen += (bytes.length+2);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				dwLen = 0;
			}
			return dwLen;
		}
		
		public long ullWebID = 0;
		public String strBehaviorName = new String(); // 行为名
		public int dwBehaviorValue = 0; // 行为值，需根据strBehaviorName具体确定
		public int dwBehaviorTime = 0; // 行为产生时的Unix时间戳

		// 记录对应于此行为的其它信息，例如，当前行为发生时的页面号
		// （"paging_current_page" ==> "2"）:PageNumber
		public Map<String,String> strInfoMap = new TreeMap<String,String>();
		
		/**
		 * The packet is passed in because the string and map helpers are IPDU members. The
		 * per-behavior ullWebID is not part of this layout.
		 */
		public void encode(IPDU PDU,ByteBuffer Dest)
		{
			PDU.WriteString(Dest, strBehaviorName);
			Dest.putInt(dwBehaviorValue);
			Dest.putInt(dwBehaviorTime);
			PDU.WriteMap(Dest,strInfoMap,String.class,String.class);	
		}
	}
	
	public ArrayList<ClientBehavior> m_Behaviors_L = new ArrayList<ClientBehavior>(); //列表记录

	@Override
	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_CLIENT_BEHAVIOR_NOTIFY_PDU;
	}

	@Override
	public boolean encode(ByteBuffer Dest) 
	{
		if(BaseEncode(Dest)==false)
			return false;
		
		Dest.put(m_bVersion);
		Dest.putLong(m_ullWebID);
		// As in the other list packets, the count is a single byte that bounds the loop, so at
		// most 127 behaviors are written.
		byte ncount=(byte)m_Behaviors_L.size();
		Dest.put(ncount);

		for(int i=0;i<ncount;i++)
		{
			ClientBehavior CBehavior = m_Behaviors_L.get(i);
			CBehavior.encode(this,Dest);
		}

		return true;
	}
	
	@Override
	public boolean decode(ByteBuffer Src) {
		if(BaseDecode(Src)==false)
			return false;
		
		
		return false;
	}	
}
