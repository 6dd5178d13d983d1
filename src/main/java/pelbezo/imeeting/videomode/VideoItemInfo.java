package pelbezo.imeeting.videomode;

/**
 * One entry of the video list: a user (or, with m_bCloseAllVideo, the "close all video" item).
 */
public class VideoItemInfo {
	public int m_UserId = 0;
	public String m_strUserName = "";	// shown on the video window
	public long m_ullWebUserId = 0;
	public boolean m_bIsShowVideo = false;
	public boolean m_bCloseAllVideo = false;
}
