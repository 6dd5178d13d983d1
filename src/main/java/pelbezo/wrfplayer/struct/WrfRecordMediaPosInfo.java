package pelbezo.wrfplayer.struct;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import pelbezo.common.FormatTransfer;

//wrf文件中媒体内容索引的偏移和长度 
public class WrfRecordMediaPosInfo
{
	/**
	 * Read as a 4-byte int although held in a long. getSize() totals 84 bytes, which is 4 plus
	 * twenty 4-byte ints, written there as 8 + 19*4.
	 */
	public long m_dwSize = 0 ;
	public int m_dwMsgFilePos = 0 ;           // Msg content file start pos in big file
	public int m_dwMsgDataLen = 0 ;	      // Msg data length
	public int m_dwDocImgIndexFilePos = 0 ;   // Doc image index  file start pos in big file 
	public int m_dwDocImgIndexDataLen = 0 ;   // Doc image index data length 
	public int m_dwFrameIndexFilePos = 0 ;    // Video frame index file start pos in big file
	public int m_dwFrameIndexDataLen = 0 ;	  // Video frame index data length
	public int m_dwDocImgFilePos = 0 ;        // Doc image file start pos in big file
	public int m_dwDocImgDataLen = 0 ;		  // Doc image data length
	public int m_dwChatFilePos = 0 ;          // 聊天消息内容的起始偏移位置
	public int m_dwChatDataLen = 0 ;		  // 聊天消息内容的在文件中的长度
	public int m_dwDescribFilePos = 0 ;       // Describ file start pos in big file
	public int m_dwDescribDataLen = 0;		  // Describ data length

	//从ipad手机录制的图片消息的存储
	public int m_dwImgFilePos = 0 ;         //ipad新图片消息
	public int m_dwImgDataLen = 0 ;             //ipad新图片消息

	//从ipad手机录制的语音消息的存储
	public int m_dwVmgFilePos = 0;		  //ipad新语音消息
	public int m_dwVmgDataLen = 0;		  //ipad新语音消息
	
	//doc index和doc mobile的结构
	public int m_dwDocImgIndexFilePosMobile = 0 ;   // Doc image index  file start pos in big file 
	public int m_dwDocImgIndexDataLenMobile = 0 ;   // Doc image index data length 
	public int m_dwDocImgFilePosMobile = 0 ;        // Doc image file start pos in big file
	public int m_dwDocImgDataLenMobile = 0 ;	    // Doc image data length	

    public static int getSize()
    {
    	return (8+4+4+4+4+4+4+4+4+4+
                4+4+4+4+
    			4+4+4+4+4+4);
    }
    /**
     * Loads only m_dwSize and the Describ pair. The 40 skipped bytes are the ten Msg through Chat
     * fields. Img, Vmg and the mobile fields are never read and stay 0. Always returns 0.
     */
    public int LoadFromFile(RandomAccessFile fin) throws IOException
	{
    	int  result = 0 ;
		m_dwSize =  FormatTransfer.readInt(fin);		
		fin.skipBytes(40);				 
		m_dwDescribFilePos = (int)FormatTransfer.readInt(fin) ;	        
	    m_dwDescribDataLen = (int)FormatTransfer.readInt(fin) ;
		return result ;
	}
    /**
     * Reads the same fields from the current position. It consumes 52 bytes but returns 84, so a
     * caller must advance by the return value to reach the next block.
     */
    public int loadFromFile(ByteBuffer fin) throws IOException
	{
		m_dwSize =  (int)FormatTransfer.readInt(fin);		
		((Buffer) fin).position( fin.position() + 40 ) ;			//数组长度为10，int为4个字节							 
		m_dwDescribFilePos = (int)FormatTransfer.readInt(fin) ;	        
	    m_dwDescribDataLen = (int)FormatTransfer.readInt(fin) ;	
		
		return getSize() ;
	}
}
