/*
 * One question's settings (id, closed flag, type, answer count, standard answer and test mark)
 * serialized behind a version byte that decides whether the mark is present.
 */
package pelbezo.classtest;

import java.io.IOException;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.LEDataInput;
import pelbezo.netobj.LEDataOutput;

public class COneQuestion extends ArchiveObj {
	public short questionId = 0;
	public boolean bClosed = false;
	public byte questionType = 0;
	public byte bAsnwerNum = 0;
	public int dwStdAsnwer = 0;
	public byte bTestMark = 0;
	public byte m_bVersion = 2;
	
	@Override
	public void decode(LEDataInput is) throws IOException {
		// The version read here sets the layout: below 2 the record ends after the standard answer
		// and bTestMark keeps its current value. encode always writes version 2 followed by the
		// mark.
		byte bReadVersion = is.readByte();
		questionId = is.readShort();
		bClosed = is.readBoolean();
		questionType = is.readByte();
		bAsnwerNum  = is.readByte();
		dwStdAsnwer = is.readInt();
		if (bReadVersion >= 2) {
			bTestMark = is.readByte();
		}
	}
	
	/**
	 * Reads records that have neither a version byte nor a mark.
	 */
	public void decodeOldData(LEDataInput is) throws IOException {
		questionId = is.readShort();
		bClosed = is.readBoolean();
		questionType = is.readByte();
		bAsnwerNum  = is.readByte();
		dwStdAsnwer = is.readInt();
	}

	
	@Override
	public void encode(LEDataOutput os) throws IOException {
		os.writeByte(m_bVersion);
		os.writeShort(questionId);
		os.writeBoolean(bClosed);
		os.writeByte(questionType);
		os.writeByte(bAsnwerNum);
		os.writeInt(dwStdAsnwer);
		os.writeByte(bTestMark);
	}
	
}
