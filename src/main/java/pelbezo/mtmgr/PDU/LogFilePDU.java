/*
 * Message for the log-file exchange between users. It has a fixed header of sub-command, source
 * and target user, transaction id, PDU index and total count, then a body chosen by m_byCommandID.
 * encode and decode share the header and branch on the same sub-command values, so each branch's
 * field order must match on both sides. SMCID_NeedLogFileList and unknown sub-commands carry the
 * header only. Decoded file lists are appended to m_LogFile, and single-file fields go into
 * m_NeedDownLogFile or m_LogFileZipInfo.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LogFilePDU extends IPDU
{
	public static final byte SMCID_NeedLogFileList =	(byte) 0x00;
	public static final byte SMCID_SendLogFileList = (byte) 0x01;
	public static final byte SMCID_NeedLogFileZip = (byte) 0x02;
	public static final byte SMCID_UPLoadLogZipFinish = (byte) 0x03;
	public static final byte SMCID_Fail = (byte) 0x04;
	public static final byte SMCID_UPLoadLogTransferProgress = (byte) 0x05;

	public static final byte VPLOCALDIR = (byte) 0x01;
	public static final byte LOGDIR = (byte) 0x00;

	public static final int RESULT_NONE = 0x0;
	public static final int RESULT_SUCCESS = 0x1;
	public static final int RESULT_UPLOADFAIL = 0x2;
	public static final int RESULT_DOWNLOADFAIL = 0x3;
	public static final int RESULT_ZIPFAIL = 0x4;
	public static final int RESULT_UNZIPFAIL = 0x5;
	public static final int RESULT_USERLEAVE = 0x6;	
	public static final int RESULT_FILEDELETED = 0x7;	


	/**
	 * One file record. strLogFileName starts null, and WriteString catches the resulting exception
	 * and writes nothing for it, so names must be set before encoding.
	 */
	static public class LogInfo
	{
		public String strLogFileName;
		public int dwLogFileSize;
		public long lCreateTime;
		public byte  byLogFileDir;

		public LogInfo()
		{	
			dwLogFileSize = 0;
			lCreateTime = 0;
			byLogFileDir = 0;
		}	
	}

	public byte m_byCommandID;
	public int m_dwSourceUserID;
	public int  m_dwTargetUserID;
	public short m_wTransactionID;
	/**
	 * LogInfo defines no equals or hashCode, so the HashSet holds records by identity and keeps
	 * every decoded entry, even identical ones.
	 */
	public Set<LogInfo> m_LogFile;
	public LogInfo m_NeedDownLogFile;
	public LogInfo m_LogFileZipInfo;
	public byte m_byPDUIndex;
	public short m_wPduTotalNumber;
	/**
	 * Sent only in the SMCID_Fail body.
	 */
	public int m_dwUserData;	// for identify error

	public LogFilePDU()
	{
		m_byCommandID = 0;
		m_dwSourceUserID = 0;
		m_dwTargetUserID = 0;
		m_wTransactionID = 0;
		m_LogFile = new HashSet<LogInfo>();
		m_NeedDownLogFile = new LogInfo() ;
		m_LogFileZipInfo = new LogInfo();
		m_byPDUIndex = 0;
		m_wPduTotalNumber = 0;
		m_dwUserData = 0;
	}


	@Override
	public void init() 
	{
		// log-file command id
		m_Cmd = CMD_PDU_Value.CMD_LogFile;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if( !BaseEncode(Dest) )
			return false;
		
		Dest.put(m_byCommandID);
		Dest.putInt(m_dwSourceUserID);
		Dest.putInt(m_dwTargetUserID);
		Dest.putShort(m_wTransactionID);
		Dest.put(m_byPDUIndex);
		Dest.putShort(m_wPduTotalNumber);
		
		// Finish body: the zip name and size, then the requested file as create time, name, size
		// and directory byte.
		if (m_byCommandID == SMCID_UPLoadLogZipFinish)
		{
			WriteString(Dest, m_LogFileZipInfo.strLogFileName);
			Dest.putInt(m_LogFileZipInfo.dwLogFileSize);
			
			Dest.putLong(m_NeedDownLogFile.lCreateTime);
			WriteString(Dest, m_NeedDownLogFile.strLogFileName);
			Dest.putInt(m_NeedDownLogFile.dwLogFileSize);
			Dest.put(m_NeedDownLogFile.byLogFileDir);
			
		}
		else  if (m_byCommandID == SMCID_SendLogFileList)
		{
			byte Num;	
			// The count is a single byte, and the HashSet's iteration order, not insertion order,
			// decides the order on the wire.
			Num = (byte)m_LogFile.size();
			 
			Dest.put(Num);
			Iterator<LogInfo> it = m_LogFile.iterator();
			while (it.hasNext())
			{
				LogInfo LogData = it.next();
				
				WriteString(Dest, LogData.strLogFileName);
				// List entries run name, size, create time, directory, which differs from the
				// single-file bodies that put the create time first.
				Dest.putInt(LogData.dwLogFileSize);
				Dest.putLong(LogData.lCreateTime);
				Dest.put(LogData.byLogFileDir);
			}
		}
		else if (m_byCommandID == SMCID_NeedLogFileZip)
		{
			Dest.putLong(m_NeedDownLogFile.lCreateTime);
			WriteString(Dest, m_NeedDownLogFile.strLogFileName);
			Dest.putInt(m_NeedDownLogFile.dwLogFileSize);
			Dest.put(m_NeedDownLogFile.byLogFileDir);
		}
		else if (m_byCommandID == SMCID_Fail)
		{
			// The failure body reuses m_NeedDownLogFile for the name and m_dwUserData as the
			// 4-byte value.
			WriteString(Dest, m_NeedDownLogFile.strLogFileName);
			Dest.putInt(m_dwUserData);
		}
		else if (m_byCommandID == SMCID_UPLoadLogTransferProgress)
		{
			WriteString(Dest, m_NeedDownLogFile.strLogFileName);
			Dest.putInt(m_NeedDownLogFile.dwLogFileSize);
		}
		return true;
	}


	@Override
	public boolean decode(ByteBuffer Src) {
		
		if (!BaseDecode(Src))
			return false;
		
		m_byCommandID = Src.get();
		m_dwSourceUserID = Src.getInt();
		m_dwTargetUserID = Src.getInt();
		m_wTransactionID = Src.getShort();
		m_byPDUIndex = Src.get();
		m_wPduTotalNumber = Src.getShort();
		
		byte Num;	
		// These branches mirror encode field for field. A sub-command with no branch leaves the
		// body unread and still returns true.
		if (m_byCommandID == SMCID_UPLoadLogZipFinish)
		{
			m_LogFileZipInfo.strLogFileName = ReadString(Src);
			m_LogFileZipInfo.dwLogFileSize = Src.getInt(); 
			m_NeedDownLogFile.lCreateTime =  (Src.getLong());
			m_NeedDownLogFile.strLogFileName =  ReadString(Src);
			m_NeedDownLogFile.dwLogFileSize =  Src.getInt();
			m_NeedDownLogFile.byLogFileDir = Src.get();
		}
		else if (m_byCommandID == SMCID_SendLogFileList)
		{
			int i;
			// Signed byte, so more than 127 entries read as a negative count and none are added.
			Num = Src.get();
			for (i=0; i<Num; i++)
			{
				LogInfo  logfile = new LogInfo() ;
				logfile.strLogFileName = ReadString(Src);
				logfile.dwLogFileSize = Src.getInt();
				logfile.lCreateTime = Src.getLong();
				logfile.byLogFileDir = Src.get();	

				// Adds to whatever m_LogFile already holds; clear it first when reusing a PDU for
				// a second decode.
				m_LogFile.add(logfile);
			}
		}
		else if (m_byCommandID == SMCID_NeedLogFileZip)
		{
			m_NeedDownLogFile.lCreateTime =  (Src.getLong());
			m_NeedDownLogFile.strLogFileName =  ReadString(Src);
			m_NeedDownLogFile.dwLogFileSize =  Src.getInt();
			m_NeedDownLogFile.byLogFileDir = Src.get();
		}
		else if (m_byCommandID == SMCID_Fail)
		{
			m_NeedDownLogFile.strLogFileName =  ReadString(Src);
			m_dwUserData =  Src.getInt();
		}
		else if (m_byCommandID == SMCID_UPLoadLogTransferProgress)
		{
			m_NeedDownLogFile.strLogFileName = ReadString(Src);
			m_NeedDownLogFile.dwLogFileSize = Src.getInt();
		}
		return true;
	}
}
