/*
 * Picks, at open, a network-backed or a local reader as the player control manager directs, then
 * forwards every read, seek and position call to it. The cache passed to setLocalFileInterface is
 * only stored here and handed to the network reader inside open, so it must be set before open.
 * Forwarding calls other than close need open to have run first.
 */
package pelbezo.wrfplayer;

public class WrfMediaFile implements IWrfMediaFile {

	private WrfNetFileCache m_pInterface;
	
	private IWrfMediaFile m_pMediaFile;
	
	public WrfMediaFile(){
		m_pInterface = null;
		m_pMediaFile = null;
	}
	
	@Override
	public boolean seek(int uPos) {
		return m_pMediaFile.seek(uPos);
	}

	@Override
	public int read(byte[] pContent, int nReadLen) {
		return m_pMediaFile.read(pContent, nReadLen);
	}

	@Override
	public int readInt(boolean[] bSuccess) {
		return m_pMediaFile.readInt(bSuccess);
	}

	@Override
	public short readShort(boolean[] bSuccess) {
		return m_pMediaFile.readShort(bSuccess);
	}

	@Override
	public byte readByte(boolean[] bSuccess) {
		return m_pMediaFile.readByte(bSuccess);
	}

	@Override
	public void setLocalFileInterface(WrfNetFileCache pNetFileCache) {
		m_pInterface = pNetFileCache;
	}

	@Override
	public boolean open() {
		
		if(WrfPlayerCtrlMgr.getInstance().isNetworkFile()){
			m_pMediaFile = new WrfNetworkFile();
			m_pMediaFile.setLocalFileInterface(m_pInterface);
		}
		else{
			m_pMediaFile = new WrfLocalFile();
		}
		
		return m_pMediaFile.open();
	}

	@Override
	public void close() {
		
		// The null check makes a second close, or close before open, do nothing.
		if(m_pMediaFile != null){
			m_pMediaFile.close();
			m_pMediaFile = null;
		}
	}

	@Override
	public void setMediaFileType(MediaFileType mediaFileType) {
		m_pMediaFile.setMediaFileType(mediaFileType);
	}

	@Override
	public int getPosition() {
		return m_pMediaFile.getPosition();
	}

}
