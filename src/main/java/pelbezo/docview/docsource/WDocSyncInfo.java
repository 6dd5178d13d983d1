/*
 * Serializes a document's shared view state: the current page, show ratio, figure symbol and
 * per-page animation states. encode writes a version byte, an int, a short, the symbol and then
 * the list. decode reads them back in that order and discards the version byte, so both sides must
 * keep the same field order.
 */
package pelbezo.docview.docsource;

import java.io.IOException;
import java.util.ArrayList;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.LEDataInput;
import pelbezo.netobj.LEDataOutput;

public class WDocSyncInfo extends ArchiveObj 
{
	public byte               m_InfoVersion; 
	public int                m_iCurrPage;
	public short              m_wShowRatio;  
	public WSymbol            m_hFigureSym;
	public ArrayList<WPageAnimObj> m_PageAnimList;
	
	public WDocSyncInfo()
	{
		m_hFigureSym = new WSymbol();
		m_PageAnimList = new ArrayList<WPageAnimObj>();
		
		// Reset calls into the symbol and the list, so both must be created before this call.
		Reset();
	}
	
	public void Reset() {
		m_InfoVersion = 1;
		
		m_iCurrPage	= 0;
		m_wShowRatio	= 0;
			
		m_hFigureSym.Reset();
		m_PageAnimList.clear();
	}
	
	@Override
	public void decode(LEDataInput is) throws IOException {
		is.readByte();
		
		m_iCurrPage		= is.readInt();
		m_wShowRatio		= is.readShort();
		
		m_hFigureSym.decode(is);
		
		m_PageAnimList = (ArrayList<WPageAnimObj>) is.readVPObjList(WPageAnimObj.class);
	}
	
	@Override
	public void encode(LEDataOutput os) throws IOException {
		os.writeByte(m_InfoVersion);
		
		os.writeInt(m_iCurrPage);
		os.writeShort(m_wShowRatio);

		m_hFigureSym.encode(os);
		
		os.writeVPObjList(m_PageAnimList);
	}

}
