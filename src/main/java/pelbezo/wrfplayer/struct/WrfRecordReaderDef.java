/*
 * Groups the plain data holders used while reading WRF recordings: playback message context, index
 * entries for documents, chat images, chat voice messages and video frames, per-frame video info,
 * and chat messages. Each index and frame-info holder is paired with a static method that gives
 * the fixed byte length of its stored layout. That length counts a byte array at its full
 * allocated size and each int as 4 bytes. doBytesToString turns a zero-terminated byte array into
 * a Java String.
 */
package pelbezo.wrfplayer.struct;

import pelbezo.wrfplayer.WrfPlayerCtrlMgr;

public class WrfRecordReaderDef 
{
	 public static class PlayMessage
	 {		
		public WrfPlayerCtrlMgr pControl = null;
		public WrfRecordElement pRecordElement = null ;  //用于记录
		public long m_uTransactionID = 0 ;  
		public boolean  m_bSeeking = false ;
	 }
	 	 
	 //文档/图片索引
	 public static class DocIndexObject
	 {
		 public byte[] m_ObjectID = new byte[40] ;
		 public String m_csObjectID = null ;  //值为字符形式的ObjectID 
		 public int  m_nFilePos = 0 ;             // Image pos in Wrf file ;  filetype == RECORD
		 public int  m_nContentLength = 0 ;       //Imge/Doc content length  
	 }
	 
	 /**
	  * A 40-byte ID plus two 4-byte ints comes to 48 bytes.
	  */
	 public static int getDocIndexObjectSize()
	 {
	   return 40 + 4+4;		   	 
	 }
	 public static class ChatImgIndexObject
	 {
		 public byte[] m_FileID = new byte[52] ;
		 public String m_csFileID = null ;  //值为字符形式的ObjectID 
		 public int  m_nFilePos = 0 ;             // Image pos in Wrf file ;  filetype == RECORD
		 public int  m_nContentLength = 0 ;       //Imge/Doc content length  
	 }

	 /**
	  * A 52-byte ID plus two 4-byte ints comes to 60 bytes; the voice-message entry below has the
	  * same layout and the same size.
	  */
	 public static int getChatImgIndexObjectSize()
	 {
	   return 52 + 4+4;		   	 
	 }
		 
	 public static class ChatVmgIndexObject
	 {
		 public byte[] m_FileID = new byte[52] ;
		 public String m_csFileID = null ;  //值为字符形式的ObjectID 
		 public int  m_nFilePos = 0 ;             // Image pos in Wrf file ;  filetype == RECORD
		 public int  m_nContentLength = 0 ;       //Imge/Doc content length  
	 }

	 public static int getChatVmgIndexObjectSize()
	 {
	   return 52 + 4+4;		   	 
	 }

	 //FrameIndex 视频帧索引
	 public static class FrameBaseIndexObject
	 {
		 public byte[] m_Desc = new byte[32] ;	
		 public int    m_uTimePos = 0 ;
		 public int    m_nFilePos = 0 ;  
	 }	
	 public static class FrameIndexObject extends FrameBaseIndexObject
	 {
		 public int    m_nChatFilePos = 0 ;	
	 }
	 
	 /**
	  * A 32-byte description plus the time and file position ints comes to 40 bytes.
	  */
	 public static int getFrameBaseIndexObjectSize()
	 {
	   return 32 + 4+4 ;		   	 
	 }
	 
	 /**
	  * Adds the 4-byte m_nChatFilePos to the base entry, which gives 44 bytes.
	  */
	 public static int getFrameIndexObjectSize()
	 {
	   return getFrameBaseIndexObjectSize()  + 4 ;		   	 
	 }
	 public static class RecordVideoFrameInfo    
	 {		  
		  public int   m_nUserID ;                	 //user ID 
		  public int   m_nWidth ;                   // Width /
		  public int   m_nHeight ;                  // Height
	 } ;	 
	 public static int getRecordVideoFrameInfoSize()
	 {
		 return 3*4 ;
	 }
	 
	 public static class RecordVideoFrameInfoEx extends RecordVideoFrameInfo
	 {
		  public long  m_dwLocalTime;				    //本地的录制时间
	 }
	 	 
	 /**
	  * Counts m_dwLocalTime as 4 bytes even though the field is a Java long, so the total is 12 +
	  * 4 = 16.
	  */
	 public static int getRecordVideoFrameInfoExSize()
	 {
		 return 12+4  ;
	 }
	 
	 public static class ChatMsg
	 {
		  public boolean bDeleteOpt = false ;
		  public String csCaption = "" ;
		  public String csMsgInfo = ""  ;		  
		  public byte bMessageType = 0 ;	
		  public int dwWrfChatID = 0 ; 
	 }
	 
	 /**
	  * Decodes the bytes up to the first zero byte using the platform default charset; a null
	  * array gives null, and an array with no zero byte is decoded whole.
	  */
	 public static String doBytesToString( byte[] pContent)
	 {
		 String strResult = null ;
		 if ( pContent == null)
		 {
			 strResult = null ;			 
		 }
		 else
		 {
		   int dwNum = 0 ;
		   for ( dwNum = 0 ; dwNum < pContent.length ; dwNum++)
		   {
			   if ( pContent[dwNum] == 0x00 )
				   break ;			   
		   }
		   // For example, the bytes 0x41, 0x42, 0x00, 0x43 stop at index 2 and give "AB"; an empty
		   // array or a leading zero byte gives an empty string.
		   strResult = new String (pContent, 0, dwNum) ;
		 }
		 return strResult ;
	 }
}
