/*
 * Holds one answer to one question, either a number or a text, chosen by m_bText. The tagged
 * format writes the flag followed by only the matching value; the old format writes just the
 * numeric short.
 */
package pelbezo.vote;

import java.io.IOException;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;

public class CVoteUserOneAnswer extends ArchiveObj
{
	public byte	m_bText;
	public short				                  m_wAsnwer;             /// 一个问题的答案,
	public String               m_wsAsnwerText;  // 一个问题的文字内容

	public CVoteUserOneAnswer()
	{
		m_bText = 0;
		m_wAsnwer = (short)0;
		m_wsAsnwerText = "";
	}
	
	@Override
	public  void decode(VPByteStream is) throws IOException
	{
		m_bText = is.readByte();
		// Only one of the two values is on the wire; the other keeps whatever it held before.
		if (m_bText != 0)
			m_wsAsnwerText = is.readVPString();
		else
			m_wAsnwer = is.readShort();
	}
	
	@Override
	public void decodeOldData(VPByteStream is) throws IOException {
		// 兼容旧数据
		m_bText = 0;
		m_wAsnwer = is.readShort();
	}
	
	@Override
	public void encode(VPByteStream os) throws IOException {
		os.writeByte(m_bText);
		if(m_bText != 0)
		{
			os.writeVPString(m_wsAsnwerText);
		}
		else
		{
			os.writeShort(m_wAsnwer);
		}
	}
	
	@Override
	public void encodeOldData(VPByteStream os) throws IOException
	{
		// The old format has no text field, so a text answer is written with only its numeric
		// value.
		os.writeShort(m_wAsnwer);
	}
}
