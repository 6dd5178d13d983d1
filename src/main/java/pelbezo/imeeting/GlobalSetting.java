package pelbezo.imeeting;

/**
 * Settings of the class being entered, filled from the start parameters (the [mtN] section of the
 * course list, or Login.txt in debug mode). myInit() puts them back to their defaults before each
 * class; the flags telling which debug files exist are kept.
 */
public class GlobalSetting {
	private static GlobalSetting _instance = new GlobalSetting();

	public static final int CLIENT_TYPE_REMOTE_EDUCATION = 1;	// 远程教育（大班）
	public static final int CLIENT_TYPE_ONE_TO_ONE = 3;			// 一对一

	// 调试文件是否存在
	public boolean m_bHasLoginDotTXTFile = false;
	public boolean m_bHasWrfLoginDotTXTFile = false;
	public boolean m_bHasUrlLoginDotTXTFile = false;

	// 课堂参数
	public int m_clientType;
	public boolean m_bUseMultiServer;
	public int m_bShowUserCount;
	public int m_dwShowUserCount;
	public int m_dwClassAutoLock;
	public int m_dwMemberPrivilege;
	public int m_dwStudentNumber;

	public String m_strMeetingName;
	public String m_strProjectName;
	public String m_strUnitInfo;
	public String m_strClassInfo;
	public String m_strContactInfo;
	public String m_strDocURL;
	public String m_strEvaluateURL;
	public String m_strSnapUploadURL;
	public String m_strSMSTempletURL;
	public String m_strUserRosterURL;
	public String m_strGiftURL;
	public String m_strGiftToken;

	private GlobalSetting() {
		myInit();
	}

	public static GlobalSetting getInstance() {
		return _instance;
	}

	public void myInit() {
		m_clientType = CLIENT_TYPE_REMOTE_EDUCATION;
		m_bUseMultiServer = false;
		m_bShowUserCount = 1;
		m_dwShowUserCount = 1;
		m_dwClassAutoLock = 0;
		m_dwMemberPrivilege = -1;	// -1 表示未设置
		m_dwStudentNumber = -1;		// -1 表示未知

		m_strMeetingName = "";
		m_strProjectName = "";
		m_strUnitInfo = "";
		m_strClassInfo = "";
		m_strContactInfo = "";
		m_strDocURL = "";
		m_strEvaluateURL = "";
		m_strSnapUploadURL = "";
		m_strSMSTempletURL = "";
		m_strUserRosterURL = "";
		m_strGiftURL = "";
		m_strGiftToken = "";
	}

	public boolean isOneToOneMode() {
		return m_clientType == CLIENT_TYPE_ONE_TO_ONE;
	}

	public boolean isRemoteEducationMode() {
		return m_clientType == CLIENT_TYPE_REMOTE_EDUCATION;
	}
}
