/*
 * One question's definition (id, closed flag, type, answer count, standard answer and mark)
 * serialized behind a version byte. Each newer version appends one byte: version 2 the whole mark
 * and version 3 its hundredths, while encode always writes the full version 3 layout.
 */
package pelbezo.exam;

import java.io.IOException;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;

public class COneQuestion extends ArchiveObj
{
	public short questionId			= 0;
	public boolean bClosed			= false;
	public byte	questionType		= 0;
	public byte bAsnwerNum			= 0;
	public int	dwStdAsnwer			= 0;
	public byte bTestMark			= 0;										// 一个答案的分数
	/**
	 * For a mark of 2.75, bTestMark is 2 and bCentiTestMark is 75, which
	 * CCQuestion.getOneQuestionMark joins back together.
	 */
	public byte bCentiTestMark		= 0;										// 一个答案的小数部分。所以 bCentiTestMark = round( (bitTestMark%1) *100 )
	
	//--------------------------------------- 编码
	public byte m_bVersion  = 3;
	
	
	@Override
	public void decode(VPByteStream is) throws IOException {
		byte bReadVersion = is.readByte();
		
		questionId = is.readShort();
		bClosed = is.readBoolean();
		questionType =  is.readByte();
		bAsnwerNum = is.readByte();
		dwStdAsnwer = is.readInt();
		// Fields missing from older versions are not assigned, so they keep whatever the object
		// held before decode, 0 on a fresh instance.
		if (bReadVersion >= 2) this.bTestMark = is.readByte();			//  2
		if (bReadVersion >= 3) this.bCentiTestMark = is.readByte();		//  3
	}
	
	@Override
	public void decodeOldData(VPByteStream is) throws IOException {
		// The unprefixed layout has no mark bytes at all, so both marks are left unchanged.
		this.questionId = is.readShort();
		this.bClosed = is.readBoolean();
		this.questionType =  is.readByte();
		this.bAsnwerNum = is.readByte();
		this.dwStdAsnwer = is.readInt();
	}
	
	@Override
	public void encode(VPByteStream os) throws IOException {
		os.writeByte(m_bVersion);			// V3
		
		os.writeShort(questionId);
		os.writeBoolean(bClosed);
		os.writeByte(questionType);
		os.writeByte(bAsnwerNum);
		os.writeInt(dwStdAsnwer);
		os.writeByte(bTestMark);
		os.writeByte(bCentiTestMark);
	}
	
}
