/*
 * Presents the network cache as a sequential media file. A current position moves forward by the
 * count each cache read reports, and every read and seek goes through the WrfNetFileCache attached
 * with setLocalFileInterface().
 */
package pelbezo.wrfplayer;

import pelbezo.common.FormatTransfer;

public class WrfNetworkFile implements IWrfMediaFile{

	// 当前文件位置
	private int m_nPosition = 0;

	private WrfNetFileCache m_pNetFileCache = null;

	@Override
	public boolean seek(int uPos)
	{
		boolean bRet = false;
		do {
			m_nPosition = uPos;
			if (m_pNetFileCache != null) {
				int nBlock = m_pNetFileCache.getPosBlock(uPos);
				if (nBlock == 0)		// 块号 0 表示文件头
				{
					bRet = true;
					break;
				}
				int nBlockLoaded = m_pNetFileCache.checkAllBlockOK(nBlock, nBlock);

				if (nBlockLoaded == 0)  {	// 0 已下载 其他 未下载
					bRet = true;
					break;
				}
			}
		} while(false);

		return bRet;
	}

	@Override
	public int read(byte[] pContent, int nReadLen)
	{
		int nRet = 0;
		do {
			if (m_pNetFileCache == null) {
				break;
			}
			int[] nReadCount = new int[1];
			nReadCount[0] = nReadLen;
			// The cache may lower the count on a short read, and the position moves by the count
			// it leaves.
			m_pNetFileCache.read(m_nPosition, pContent, nReadCount);
			m_nPosition += nReadCount[0];
			nRet = nReadCount[0];

		} while (false);

		return nRet;
	}

	@Override
	public int readInt(boolean[] bSuccess)
	{
		byte[] temp = new byte[4];
		bSuccess[0] = read(temp,4) == 4;
		// Yields 0 with bSuccess false when fewer than 4 bytes come back.
		return bSuccess[0]?FormatTransfer.reverseInt(FormatTransfer.hBytesToInt(temp)):0;
	}

	@Override
	public short readShort(boolean[] bSuccess)
	{
		byte[] temp = new byte[2];
		bSuccess[0] = read(temp,2) == 2;
		return bSuccess[0]?FormatTransfer.reverseShort(FormatTransfer.hBytesToShort(temp)):0;
	}

	@Override
	public byte readByte(boolean[] bSuccess)
	{
		byte[] temp = new byte[1];
		bSuccess[0] = read(temp,1) == 1;
		return bSuccess[0]?temp[0]:0;
	}

	@Override
	public void setLocalFileInterface(WrfNetFileCache pNetFileCache)
	{
		m_pNetFileCache = pNetFileCache;
	}

	@Override
	public boolean open() {

		boolean bRet = false;
		do {
			// 网络文件时定位到文件头
			if (WrfPlayerCtrlMgr.getInstance().isNetworkFile()) {			//网络文件
				// Positioning at 0 succeeds whenever a cache is attached, since block 0 is always
				// treated as present.
				bRet = seek(0);

			}
		} while (false);
		return bRet;
	}

	@Override
	public void close() {
	}

	@Override
	public void setMediaFileType(MediaFileType MT)
	{

	}


	@Override
	public int getPosition() {
		return m_nPosition;
	}

}
