/*
 * Reads bytes and small integers from a file opened read-only, keeping its own logical position,
 * which is applied with a seek before every read. Call open before reading. The typed reads report
 * success through element 0 of the passed array and return 0 on failure, with multi-byte values
 * converted by the FormatTransfer helpers.
 */
package pelbezo.common;

import java.io.IOException;
import java.io.RandomAccessFile;

public class VPFile {
	private long m_nPosition = 0;
	private RandomAccessFile m_rafFile = null;

	/**
	 * Only stores the position; an out-of-range value surfaces later as a failed read returning
	 * -1.
	 */
	public boolean seek(long uPos) {
		m_nPosition = uPos;
		return true;
	}

	public int read(byte[] pContent, int nReadLen) {
		// Returns the count actually read (-1 at the end or on an error); the position advances
		// by that count.
		int nRead = -1;
		try {
			m_rafFile.seek(m_nPosition);
			nRead = m_rafFile.read(pContent, 0, nReadLen);
			if (nRead > 0) {
				m_nPosition += nRead;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nRead;
	}

	public int readInt(boolean[] bSuccess) {
		byte[] temp = new byte[4];
		// A short read still advances the position by the bytes it did get, so after a failure the
		// position is not where the call started.
		bSuccess[0] = read(temp, 4) == 4;
		return bSuccess[0] ? FormatTransfer.reverseInt(FormatTransfer.hBytesToInt(temp)) : 0;
	}

	public short readShort(boolean[] bSuccess) {
		byte[] temp = new byte[2];
		bSuccess[0] = read(temp, 2) == 2;
		return bSuccess[0] ? FormatTransfer.reverseShort(FormatTransfer.hBytesToShort(temp)) : 0;
	}

	public byte readByte(boolean[] bSuccess) {
		byte[] temp = new byte[1];
		bSuccess[0] = read(temp, 1) == 1;
		return bSuccess[0] ? temp[0] : 0;
	}

	public void close() {
		try {
			if (m_rafFile != null) {
				m_rafFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_rafFile = null;
	}

	/**
	 * The position is not reset here, so a reopened file continues at the old offset until seek is
	 * called. If the open fails, the method returns false and no file is held.
	 */
	public boolean open(String strFilePath) {
		boolean bSuccess = false;
		try {
			if (m_rafFile != null) {
				m_rafFile.close();
				m_rafFile = null;
			}

			m_rafFile = new RandomAccessFile(strFilePath, "r");
			bSuccess = true;
		} catch (Exception e) {

		}
		return bSuccess;

	}

	public long getPosition() {
		return m_nPosition;
	}

	public long getLength() {
		long nFileLen = 0;
		try {
			if (m_rafFile != null)
				nFileLen = m_rafFile.length();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nFileLen;
	}

}
