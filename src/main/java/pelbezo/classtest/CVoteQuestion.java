/*
 * Holds one vote question: its text, a single/multiple-choice flag byte and a list of option
 * strings. It is written as a version byte, the text, the flag, an int count and then each option.
 */
package pelbezo.classtest;

import java.io.IOException;
import java.util.ArrayList;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.LEDataInput;
import pelbezo.netobj.LEDataOutput;

public class CVoteQuestion  extends ArchiveObj {
	public String wsQuestion ;
	public byte     bMultipleAnswer ;  //是否单选或者多选
	public ArrayList<String> wsQuestionList;	
	public byte m_bVersion;	
	static final int CVoteQuestion_VERSION  = 2;
	
	public CVoteQuestion(){
		wsQuestionList = new ArrayList<String>();
		m_bVersion = CVoteQuestion_VERSION;	
	}
	
	
	
	@Override
	public void decode( LEDataInput is ) throws IOException{
		// The version byte is read to move past it and is not kept.
		byte version = is.readByte();
		wsQuestion = is.readVPString();
		bMultipleAnswer = is.readByte();
		int List_length = is.readInt();
		for( int i = 0; i < List_length; i++ ){
			String wsQ = new String();
			wsQ = is.readVPString();
			// Options are appended without clearing first, so decoding into a used object keeps
			// its earlier options in front.
			wsQuestionList.add( wsQ );
		}
	}
	
	public void decodeOldData( LEDataInput is  ) throws IOException{
		decode( is );
	}

	public void encode(LEDataOutput os) throws IOException {
		os.writeByte( m_bVersion );
		os.writeVPString( wsQuestion );
		os.writeByte( bMultipleAnswer );
		
		int List_Length = wsQuestionList.size();
		os.writeInt( List_Length );
		for( int index = 0; index < List_Length ; index++ ){
			os.writeVPString( wsQuestionList.get( index ));
		}
	}
}
