/*
 * Reads a media file from local storage through a RandomAccessFile, keeping its own byte position
 * apart from the file's pointer. seek only records that position; each read moves the file to it,
 * reads, and advances it by the count read, and readInt, readShort and readByte all go through
 * read the same way. Both open overloads close any file already held before opening a new one for
 * reading.
 */
package pelbezo.wrfplayer;

import java.io.IOException;
import java.io.RandomAccessFile;

import pelbezo.common.FormatTransfer;

public class WrfLocalFile implements IWrfMediaFile {

	private int m_nPosition;
	private RandomAccessFile m_rafFile = null;
	
	public WrfLocalFile(){
		m_nPosition = 0;
		m_rafFile = null;
	}
	
	@Override
	public boolean seek(int uPos) {

		m_nPosition = uPos;
		
		return true;
	}

	/**
	 * Returns the number of bytes actually read and advances the position by it; returns 0 at end
	 * of file or after an exception.
	 */
	@Override
	public int read(byte[] pContent, int nReadLen) {
		
		int nRead = 0;
		try{
			
			// Needed on every read because seek never touches the file itself.
			m_rafFile.seek(m_nPosition);
			nRead = m_rafFile.read(pContent,0, nReadLen);
			// RandomAccessFile returns -1 at end of file; clamping to 0 keeps the position from
			// moving backwards.
			if(nRead < 0){
				nRead = 0;
			}
	
			m_nPosition += nRead;
		}
		catch(Exception e){

			e.printStackTrace();
			
		}
		
		return nRead;
	}

	@Override
	public int readInt(boolean[] bSuccess) {
		
		int n = 0;
		byte temp[] = new byte[4];
		// A partial read of, say, 2 bytes still advances the position by 2 but reports failure and
		// returns 0.
		bSuccess[0] = (read(temp, 4) == 4);
		if(bSuccess[0]){
			
		   n =	FormatTransfer.reverseInt(FormatTransfer.hBytesToInt(temp));
		}
		
		return n;
	}

	@Override
	public short readShort(boolean[] bSuccess) {
		short n = 0;
		byte temp[] = new byte[2];
		bSuccess[0] = (read(temp, 2) == 2);
		if(bSuccess[0]){
			
		   n =	FormatTransfer.reverseShort(FormatTransfer.hBytesToShort(temp));
		}
		
		return n;
	}

	@Override
	public byte readByte(boolean[] bSuccess) {
		
		byte b = 0;
		byte temp[] = new byte[1];
		bSuccess[0] = (read(temp, 1) == 1);
		if(bSuccess[0]){
			
		   b =	temp[0];
		}
		
		return b;
	}

	@Override
	public void setLocalFileInterface(WrfNetFileCache pNetFileCache) {

	}

	@Override
	public boolean open() {
		
		boolean bOpen = false;
		
		try{
			
			if(m_rafFile != null){
				
				m_rafFile.close();
				m_rafFile = null;
			}
			
			// If this throws, the old file is already closed and the field stays null, so open
			// reports false.
			m_rafFile = new RandomAccessFile(WrfPlayerCtrlMgr.getInstance().m_strMediaFile,"r");
			
			bOpen = true;
			
		}
		catch(Exception e){
		}
		
		return bOpen;
		
	}

	@Override
	public void close() {
		
		try{
			
			if(m_rafFile != null){
				m_rafFile.close();
			}
		}
		catch(IOException e){
			e.printStackTrace();
		}
		
		// Cleared even when close throws, so a later open never reuses a broken handle.
		m_rafFile = null;
	}
	
	public boolean open(String strMediaFile){
		
		boolean bOpen = false;
		
		try{
			
			if(m_rafFile != null){
				
				m_rafFile.close();
				m_rafFile = null;
			}
			
			m_rafFile = new RandomAccessFile(strMediaFile,"r");
			
			bOpen = true;
			
		}
		catch(Exception e){
		}
		
		return bOpen;
		
	}

	@Override
	public void setMediaFileType(MediaFileType mediaFileType) {
		
	}

	@Override
	public int getPosition() {
		return m_nPosition;
	}

}
