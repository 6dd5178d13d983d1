/*
 * Holds one user's answers, one short per question indexed by question position, together with the
 * user's web ID and nickname. It is written as a version byte, nickname, ID, a short count and
 * that many shorts. decode reads them back in the same order.
 */
package pelbezo.classtest;

import java.io.IOException;
import java.util.ArrayList;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.LEDataInput;
import pelbezo.netobj.LEDataOutput;

public class CVoteUserAnswer extends ArchiveObj{
	static final int CVoteUserAnswer_VERSION  = 2;                        //投票回答信息版本号

	public ArrayList<Short>  m_AnswerList ; //答题结果数组 
	//用户ID跟这个用户答题结果放入索引表
	public long      m_ullWebUserID;
	public String 			m_wsNickName;
	public byte        m_bVersion;

	public CVoteUserAnswer(){
		m_AnswerList = new ArrayList<Short>();
		m_bVersion = CVoteUserAnswer_VERSION;	
	}

	//按题目数量初始化答案列表
	public void      Prepare( int wSize ) {
		// Clears first, so the list always ends up exactly wSize zeros long, e.g. Prepare(3) gives
		// [0, 0, 0].
		m_AnswerList.clear();		
		for( int uIndex = 0; uIndex < wSize; uIndex++ ){
			short nData = 0;		
			m_AnswerList.add( nData );
		}
	}

	//读取某道题目的答案
	public short       GetAnswer( short wQuestionID ) { 
		// An empty list or an index at or past the end gives 0, the same value padding uses for an
		// unanswered question.
		return ( m_AnswerList.size() > 0 && wQuestionID < m_AnswerList.size() ) ? (short)m_AnswerList.get( wQuestionID ) : 0;
	}

	//追加一个回答
	void     Append( int dwAnswer ) {
		m_AnswerList.add( (short)dwAnswer ); 
	}

	public void decode( LEDataInput is ) throws IOException{
		byte version = is.readByte();
		m_wsNickName = is.readVPString();
		m_ullWebUserID = is.readLong();
		m_AnswerList.clear();
		
		// Read Size
		short wSize = is.readShort();
		// The list is sized with zeros first so each set below writes into an existing slot.
		Prepare( wSize );
		for( int uIndex = 0; uIndex < wSize; uIndex++ ){
			short wAnswer = is.readShort();
			m_AnswerList.set( uIndex, wAnswer);
		}
	}
	
	public void decodeOldData( LEDataInput is ) throws IOException{
		decode( is );
	}

	public void encode(LEDataOutput os) throws IOException {
		os.writeByte( m_bVersion );	
		os.writeVPString( m_wsNickName );
		os.writeLong( m_ullWebUserID );
		// Send AnswerList Size
		os.writeShort( (short)m_AnswerList.size() );
		for( int uIndex = 0; uIndex < m_AnswerList.size(); uIndex++ ){
			short wAnswer = (short)m_AnswerList.get( uIndex );
			os.writeShort( wAnswer );
		}
	}	
}
