/*
 * Holds one page's current animation step and the last step received from the network, so
 * ResetAnim can roll local steps back to the network state.
 */
package pelbezo.docview.docsource;

import java.io.IOException;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.LEDataInput;
import pelbezo.netobj.LEDataOutput;

public class WPageAnimObj extends ArchiveObj 
{
	public int        m_nCurrAnim;
	public int        m_nLastNetCurrentAnim; //----最近一次从网络收到的动画状态
	public byte          m_bVersion;
	public WPageAnimObj() {
		m_nCurrAnim = 0;
		m_nLastNetCurrentAnim = 0;
		m_bVersion = 1;
	}

	public void ResetAnim() {
		m_nCurrAnim = m_nLastNetCurrentAnim;
	}

	@Override
	public void decode(LEDataInput is) throws IOException {
		is.readByte();
		
		m_nCurrAnim = is.readInt();
		// Both decoders copy the received step into the network copy, which makes it the point
		// ResetAnim returns to.
		m_nLastNetCurrentAnim = m_nCurrAnim;
	}
	
	@Override
	public void encode(LEDataOutput os) throws IOException {
		os.writeByte(m_bVersion);
		
		os.writeInt(m_nCurrAnim);
	}
	
	@Override
	public void decodeOldData(LEDataInput is) throws IOException {
		m_nCurrAnim = is.readInt();
		m_nLastNetCurrentAnim = m_nCurrAnim;
	}

}
