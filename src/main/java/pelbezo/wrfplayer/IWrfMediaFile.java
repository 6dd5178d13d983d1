/*
 * Declares a readable media source that is given a kind and a WrfNetFileCache, then opened,
 * positioned with seek, read as raw bytes or typed values, and closed.
 */
package pelbezo.wrfplayer;

public interface IWrfMediaFile {
	public static enum MediaFileType {
		MT_Normal, // 普通(一般的文件)
		MT_Element, // 图元
		MT_BKImage, // 背景图
		MT_Chat, // 聊天记录
		MT_SeekChat, // seek 用的聊天记录
		MT_ChatImage, // 聊天图片
		MT_Describ, // 描述文件
		MT_ChatVmg, // 聊天声音文件
	}

	public void setLocalFileInterface(WrfNetFileCache pLocalFileInterface); // 设置

	public void setMediaFileType(MediaFileType mt);

	public boolean open();

	public boolean seek(int pos);

	public int getPosition();

	public int read(byte[] buf, int buflen);

	/**
	 * Each typed read takes a boolean array beside its return value, so an implementation has a
	 * slot to report whether the read succeeded.
	 */
	public byte readByte(boolean[] bIsOK);

	public short readShort(boolean[] bIsOK);

	public int readInt(boolean[] bIsOK);

	public void close();
}
