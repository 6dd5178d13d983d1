/*
 * Holds one record read from a recording file: a time, a one-byte event code, and a content block
 * preceded by its length. loadElementFromFile reads these at a given offset and checks the length
 * against the bytes left in the file before allocating. A corrupt length therefore raises
 * IOException instead of causing a huge allocation.
 */
package pelbezo.wrfplayer.struct;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicInteger;

import pelbezo.common.FormatTransfer;

public class WrfRecordElement
{

	public WrfRecordElement()
	{
		m_uTime = 0;
		m_uEvent = 0;
		m_dwContentLength = 0;
		m_bSeek = false;
	}
	
	public WrfRecordElement(WrfRecordElement pRecordElement)
	{
		copy(pRecordElement);
	}
	
	/**
	 * Deep-copies the content. The source needs a non-null content array, since System.arraycopy
	 * rejects a null source even at length zero; the seek flag and reference count are not copied.
	 */
	public void copy(WrfRecordElement pRecordElement)
	{
		m_uTime = pRecordElement.m_uTime;
		m_uEvent = pRecordElement.m_uEvent;
		m_dwContentLength = pRecordElement.m_dwContentLength;
		m_pContent = new byte[(int)m_dwContentLength];
		System.arraycopy(pRecordElement.m_pContent, 0, m_pContent, 0, (int) m_dwContentLength);
	}
	
	public int loadElementFromFile(RandomAccessFile WRFFile, long nPos) throws IOException
	{
		WRFFile.seek(nPos);
		m_uTime = FormatTransfer.readInt(WRFFile);
		m_uEvent = FormatTransfer.readByte(WRFFile);
		m_dwContentLength = FormatTransfer.readInt(WRFFile);
		long nRemaining = WRFFile.length() - WRFFile.getFilePointer();
		if (m_dwContentLength < 0 || m_dwContentLength > nRemaining || m_dwContentLength > Integer.MAX_VALUE)
		{
			throw new IOException("Invalid record element content length: " + m_dwContentLength);
		}
		m_pContent = new byte[(int)m_dwContentLength];
		WRFFile.read(m_pContent);
		return 0;
	}
	
	public byte[] getContent()
	{
		return m_pContent;
	}
	
	public long getContentLength()
	{
		return m_dwContentLength;
	}
	
	public boolean isSeek()
	{
		return m_bSeek;
	}
	
	public void setSeek(boolean bSeek)
	{
		m_bSeek = bSeek;
	}
	
	/**
	 * Masks the signed byte to 0 through 255, so an event byte of 0xF0 reads as 240.
	 */
	public int getEvent()
	{
		return 0xFF & m_uEvent;
	}

	public long getRecordTime()
	{
		return 0xFFFFFFFF & m_uTime;
	}
	public void addRef()
	{
		m_iRef.incrementAndGet();
	}
	public byte[] m_pContent;
	public long m_uTime;		
	public byte m_uEvent;
	public long m_dwContentLength;
	private boolean m_bSeek;
	/**
	 * Starts at one for the creating owner; addRef raises it atomically.
	 */
	private AtomicInteger m_iRef = new AtomicInteger(1);
}
