/*
 * Parses the fixed header at the start of a WRF recording into public fields, from either a
 * RandomAccessFile or a ByteBuffer, and defines the record-attribute bit flags and record-type
 * codes that go with the format. Both loaders follow the same steps. They rewind to offset 0,
 * check the tag and read the declared header size. They then read each later field only while
 * enough of that declared size remains, so a shorter header leaves its trailing fields untouched.
 * They return 0 on success and 1 on a tag mismatch. They return 2 when the version is below
 * WRF_SUPPORTED_VERSION, or, on a new object, when the header is too short to hold a version.
 * After a load, the getters expose the parsed fields and narrow the long fields to int.
 */
package pelbezo.wrfplayer.struct;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import pelbezo.common.FormatTransfer;

public class WrfRecordFileHeader
{
	/**
	 * Holds the bytes consumed from offset 0 by the last ByteBuffer load; the RandomAccessFile
	 * loader never touches it.
	 */
	public int m_readLen = 0 ; //已读取的头部长度
	
	
	/**
	 * This is the lowest m_uVersion accepted; for an older header both loaders stop after the
	 * version field and return 2.
	 */
	public static int WRF_SUPPORTED_VERSION = 1100 ;
	public static int WRF_CURRENT_VERSION = 1206 ;
	/**
	 * Both loaders compare this field against 0x575246 before reading anything else, and return 1
	 * on a mismatch.
	 */
	public int  m_uFileTag  = 0 ;                //标记 = 0x575246
	/**
	 * This is the declared header length in bytes, including the tag and this field itself; it
	 * limits how many of the following fields get read.
	 */
	public int  m_dwSize  = 0 ;
    public int  m_uVersion  = 0 ;                //版本
    public int  m_RecordAttrib  = 0 ;            //录制属性
    /**
     * The start and end times are read as 32-bit values; getRecordTotalTime subtracts one from the
     * other.
     */
    public long m_uStartRecordTime = 0 ;         //录制开始时间
    public long m_uEndRecordTime   = 0  ;        //录制结束时间

    public int  m_uPrimaryIntervalSec  = 0 ;	    //关键帧间隔
    public int  m_uAudioCodec     = 0 ;	     	//0表示为wave 1表示是zsound
    public int  m_uAudioSampleRate     = 0 ;    //audio Samplerate
    public int  m_uAudioChannels     = 0 ;      //audio Channels
    public int    m_uVideoCodec  = 0 ;	     	//0表示为h264 00 00表示为otherRTP 01 00表示为mpeg4 02 00表示为若芃
    public short m_wWindowCount = 0  ;			//记录窗口个数
    public short m_wVideoBitRate = 0 ;	        //视频码率
	public short m_wVideoWidth = 0 ;		    //视频宽度
	public short m_wVideoHeight = 0 ;		    //视频高度
    
    public long  m_dwDeletedHeaderTimes  = 0 ;   //头部删除的时间片段，单位为毫秒。
    public long  m_dwDeletedTailTimes    = 0 ;   //尾部删除的时间片段，单位为毫秒
    
    
	public static final int REC_ATTRIB_FLAG = 0x00000001; //点录用，上课不用 
	public static final int REC_ATTRIB_AUDIO = 0x00000001; //是否有Audio
	public static final int REC_ATTRIB_DOC = 0x00000002;   //是否有Doc
	public static final int REC_ATTRIB_VIDEO_NORMAL = 0x00000004;   //点对点录像
	public static final int REC_ATTRIB_VIDEO_DS = 0x00000008;   //点对点桌面分享
	public static final int REC_ATTRIB_CHAT = 0x00000010;  //是否有聊天内容
	public static final int REC_ATTRIB_VOTE = 0x00000020;  //是否有评分
	public static final int REC_ATTRIB_INCLUDE_IFRAME = 0x00000040; //是否包含关键帧
	public static final int REC_ATTRIB_VPPT = 0x00000080; //是否有照片
	public static final int REC_ATTRIB_USERLIST = 0x00000100; //是否有出勤表
	public static final int REC_ATTRIB_CLASS_TEST = 0x0000200;  //是否有随机点呼，堂用小测验
	public static final int REC_ATTRIB_SWITCH_VIDEO_WITH_AUDIO = 0x0000400;
	public static final int REC_ATTRIB_DOC_MOBILE_USE = 0x0000800;
	
	public static final int REC_DOC_BKIMG = 0;     //Doc背景图片
	public static final int REC_OBJ_CREATE = 1;    //创建对象，doc
	public static final int REC_OBJ_DROP = 2;      //删除对象
	public static final int REC_OBJ_FUNCCALL = 3;
	public static final int REC_SETCURVIEW = 4;   //设置当前显示的DOC, Grid窗口
	public static final int REC_SCROLL_VIEW = 5;  //保存滚动和缩放

	public static final int REC_CPS_VIEW = 6;		// for cps
	public static final int REC_FILE_END = 7;		// for cps

	public static final int REC_LOCAL_VIEW_PAGE = 8; //保存本地页面切换信息
	public static final int REC_PAUSE_RESUME = 9;  //暂停、继续播放的时间标志
	public static final int REC_KEYVALUE = 10;     //记录的各种KeyValue,包括时间差、版本等
	public static final int REC_DOC_BKIMG_MOBILE = 11;  //Doc background image for Smartphone and iPad
	public static final int REC_CHAT_DELETE = 12;       //聊天信息的删除
	public static final int REC_CHAT_DELETE2 = 13;       //聊天信息的删除
	
	public static final int REC_PRIMARY_KEY_STOP = 254;
	public static final int REC_PRIMARY_KEY_START = 255; 
	
	public static final int REC_VIDEO = 241;  //视频记录 
	public static final int REC_VIDEO2 = 226;  //高清视频记录 
	public static final int REC_AUDIO = 240;  //声音记录 
	public static final int REC_AUDIO_MUTE = 242;  //静音   
	public static final int REC_VIDEO_IFRAME = 225;
	public static final int REC_VIDEO_IFRAME2 = 227;    //关键帧多连接音频 
	
	
	public static final int REC_CHAT = 243; //聊天录制
	public static final int REC_SYNC = 244; //同步录制
	public static final int REC_CHAT_IMAGE_OLD = 245; //图片消息
	public static final int REC_PK_USERLIST = 245; //记录即时在线用户列表（出勤表）
	public static final int REC_CHAT_VMG = 246; //语音消息
	public static final int REC_CHAT_IMAGE = 247; //新手机图片消息
	/**
	 * Packs the character codes of M, I, M, G into one int, with the first character in the top
	 * byte.
	 */
	public static int WRF_MOBILEIMG_FLAG = (('M' << 24) | ('I' << 16) |  ('M' << 8) | ('G'));

	/**
	 * Reads the header from offset 0 of fin. Afterwards the file pointer sits just after the last
	 * field read, which is short of m_dwSize bytes when the declared size is larger than the known
	 * fields.
	 */
	public int loadHeaderFromFile(RandomAccessFile fin) throws IOException
	{
		int nHeaderLeft = 0 ;
		// Default result: it stays 2 unless the tag matches and the version check passes.
		int uErr = 2 ;
		
		int delta = 0 ;				                                              //当前读取的偏移量		
		// The header always sits at offset 0, so any earlier file position is discarded.
		fin.seek( delta) ;
		m_uFileTag=(int)FormatTransfer.readInt(fin);
       if ( m_uFileTag != 0x575246 )
            uErr =1;
       else
       {
		    m_dwSize = (int)FormatTransfer.readInt(fin);
        
        	//假如这个字段读取值非法，也不做判断，继续读取，大不了读取的非法文件大于文件真实大小
        	{		
				// Bytes of the declared header still unread. With m_dwSize 60 this gives 52,
				// exactly enough for every field below. With m_dwSize 36 it gives 28, which runs
				// out after m_uAudioSampleRate, so the later fields keep their previous values.
				nHeaderLeft = m_dwSize - 8 ;	                            //去除size和filetag
				// Each field is read only if the remaining declared size can hold it, so a short
				// header never pulls in bytes from past its declared end.
				if ( nHeaderLeft >= 4 )
				{
                	m_uVersion = (int)FormatTransfer.readInt(fin);	
                    nHeaderLeft -= 4 ;
				}
				// If the version was not read, m_uVersion keeps its prior value, which is 0 on a
				// new object, so a too-short header fails here with 2.
				if ( m_uVersion >= WRF_SUPPORTED_VERSION )
				{
					if ( nHeaderLeft >= 4 )
					{
                		m_RecordAttrib = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;
					}					
					if ( nHeaderLeft >= 4 )
					{
                		// The read value passes through an int before it is widened to the long
                		// field, so a 32-bit value with its top bit set is stored as a negative
                		// long.
                		m_uStartRecordTime = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;
					}
					if ( nHeaderLeft >= 4 )
					{
                		m_uEndRecordTime = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}
					if ( nHeaderLeft >= 4 )
					{
                		m_uPrimaryIntervalSec = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}
					
					if ( nHeaderLeft >= 4 )
					{
                		m_uAudioCodec = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}				
					if ( nHeaderLeft >= 4 )
					{
                		m_uAudioSampleRate = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}
					if ( nHeaderLeft >= 4 )
					{
                		m_uAudioChannels = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}

					if ( nHeaderLeft >= 4 )
					{
                		m_uVideoCodec = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}
					// The 16-bit fields only need 2 bytes left. With m_dwSize 38, for example, 2
					// bytes remain after m_uAudioSampleRate, so m_uAudioChannels and m_uVideoCodec
					// are skipped and m_wWindowCount is read from those 2 bytes.
					if ( nHeaderLeft >= 2 )
					{
                		m_wWindowCount = FormatTransfer.readShort(fin);	
                    	nHeaderLeft -= 2 ;				
					}
					if ( nHeaderLeft >= 2 )
					{
                		m_wVideoBitRate = FormatTransfer.readShort(fin);	
                    	nHeaderLeft -= 2 ;				
					}
					if ( nHeaderLeft >= 2 )
					{
                		m_wVideoWidth = FormatTransfer.readShort(fin);	
                    	nHeaderLeft -= 2 ;				
					}
					if ( nHeaderLeft >= 2 )
					{
                		m_wVideoHeight = FormatTransfer.readShort(fin);	
                    	nHeaderLeft -= 2 ;				
					}
					if ( nHeaderLeft >= 4 )
					{
                		m_dwDeletedHeaderTimes = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}
					if ( nHeaderLeft >= 4 )
					{
                		m_dwDeletedTailTimes = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}					
					// Success is reported as soon as the version passes, however many of the
					// optional fields were present.
					uErr =  0 ;				
				}
        	}//else		   
       }//if 
		// Returns 0 for success, 1 for a bad tag and 2 for a rejected or unread version.
		return uErr ;
	}
	
	/**
	 * Works like the RandomAccessFile loader field by field, but also records m_readLen; each read
	 * advances the buffer position from 0. The position call goes through Buffer so that it binds
	 * to Buffer.position(int) and not to the ByteBuffer override added in Java 9.
	 */
	public int loadHeaderFromFile( ByteBuffer fin) throws IOException
	{
		int nHeaderLeft = 0 ;
		int uErr = 2 ;

        // Cleared first, so a load that fails on the tag or version leaves 0 here.
        m_readLen = 0 ;
		int delta = 0 ;				                                              //当前读取的偏移量		
		((Buffer) fin).position( delta) ;
		m_uFileTag=(int)FormatTransfer.readInt(fin);
       if ( m_uFileTag != 0x575246 )
            uErr =1;
       else
       {
		    m_dwSize = (int)FormatTransfer.readInt(fin);
        
        	//假如这个字段读取值非法，也不做判断，继续读取，大不了读取的非法文件大于文件真实大小
        	{		
				nHeaderLeft = m_dwSize - 8 ;	                            //去除size和filetag
				if ( nHeaderLeft >= 4 )
				{
                	m_uVersion = (int)FormatTransfer.readInt(fin);	
                    nHeaderLeft -= 4 ;
				}
				if ( m_uVersion >= WRF_SUPPORTED_VERSION )
				{
					if ( nHeaderLeft >= 4 )
					{
                		m_RecordAttrib = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;
					}					
					if ( nHeaderLeft >= 4 )
					{
                		m_uStartRecordTime = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;
					}
					if ( nHeaderLeft >= 4 )
					{
                		m_uEndRecordTime = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}
					if ( nHeaderLeft >= 4 )
					{
                		m_uPrimaryIntervalSec = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}
					
					if ( nHeaderLeft >= 4 )
					{
                		m_uAudioCodec = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}
					
					if ( nHeaderLeft >= 4 )
					{
                		m_uAudioSampleRate = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}
					if ( nHeaderLeft >= 4 )
					{
                		m_uAudioChannels = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}

					if ( nHeaderLeft >= 4 )
					{
                		m_uVideoCodec = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}
					if ( nHeaderLeft >= 2 )
					{
                		m_wWindowCount = FormatTransfer.readShort(fin);	
                    	nHeaderLeft -= 2 ;				
					}
					if ( nHeaderLeft >= 2 )
					{
                		m_wVideoBitRate = FormatTransfer.readShort(fin);	
                    	nHeaderLeft -= 2 ;				
					}
					if ( nHeaderLeft >= 2 )
					{
                		m_wVideoWidth = FormatTransfer.readShort(fin);	
                    	nHeaderLeft -= 2 ;				
					}
					if ( nHeaderLeft >= 2 )
					{
                		m_wVideoHeight = FormatTransfer.readShort(fin);	
                    	nHeaderLeft -= 2 ;				
					}
					if ( nHeaderLeft >= 4 )
					{
                		m_dwDeletedHeaderTimes = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}
					if ( nHeaderLeft >= 4 )
					{
                		m_dwDeletedTailTimes = (int)FormatTransfer.readInt(fin);	
                    	nHeaderLeft -= 4 ;				
					}	
					
					// This equals 8 plus the bytes of the fields actually read. m_dwSize 60 gives
					// 60. m_dwSize 70 also gives 60, because the 10 trailing bytes are left
					// unread. m_dwSize 36 gives 36.
					m_readLen = m_dwSize - nHeaderLeft ;
					uErr =  0 ;				
				}
        	}//else		   
       }//if 
		return uErr ;
	}
	
	/**
	 * Byte length of a header that holds every known field: seven 4-byte fields (28), four more
	 * ints (16), four shorts (8) and two ints (8), for a total of 60.
	 */
	public static int getSize()
	{
		return (4+4+4+4+4+4+4+
		4+4+4+4+2+2+2
		+2+4+4);
	}
	/**
	 * Subtracts in long arithmetic and then narrows to int, in the file's own time units; for
	 * example, start 1000 and end 61000 give 60000.
	 */
	public int getRecordTotalTime()
	{
		return (int)(m_uEndRecordTime - m_uStartRecordTime) ;
	}
	public int getRecordStart()
	{
		return (int)(m_uStartRecordTime) ;
	}
	public int getRecordEndTime()  //返回录制结束时间
	{
		return (int)m_uEndRecordTime ;
	}
	public int getVideoCodec()
	{
		return m_uVideoCodec ;
	}
	public int getAudioCodec()
	{
		return m_uAudioCodec ;
	}
	public int getFileTag()  {return m_uFileTag ;}	
	public int getAudioSampleRate() { return m_uAudioSampleRate;  }	
	public int getAudioChannels() { return m_uAudioChannels;  }	
	public int getRecordAttrib() { return m_RecordAttrib;  }	
	public short getVideoWidth() { return m_wVideoWidth; }
	public short getVideoHeight() { return m_wVideoHeight; }
	public short getVideoBitRate() { return m_wVideoBitRate;  } 
	public int getFileVersion() {return m_uVersion;}
	/**
	 * Both loaders fill these long fields from 32-bit reads, so narrowing them back to int here
	 * loses nothing.
	 */
	public int getDeletedHeadTimes() { return (int)(m_dwDeletedHeaderTimes);  }	
	public int getDeletedTailTimes() { return (int)(m_dwDeletedTailTimes);  }	
}
