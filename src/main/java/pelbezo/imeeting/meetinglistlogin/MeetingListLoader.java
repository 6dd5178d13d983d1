/*
 * A singleton builds a login request, either a URL assembled from site, user name and password or
 * a direct-join URL, and downloads the server's INI reply to a temp file on a background thread.
 * After a successful download it runs the upgrade check, then posts the outcome to a Handler bound
 * to the UI thread. That Handler reads the INI and routes to whichever activity is registered as
 * receiver. SetUIThread must run on the UI thread and SetLoginParam must be called before
 * StartLogin. m_HTTPResult is written on the network thread and read in the Handler. It also
 * parses QR-code strings into a QRResult.
 */
package pelbezo.imeeting.meetinglistlogin;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.upgrade.UpgradeMgr;
import pelbezo.common.IniReader;
import pelbezo.common.MD5;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;

public class MeetingListLoader {
    /**
     * Eagerly created sole instance; the constructor is private, so every caller shares the same
     * login parameters, receiver and Handler.
     */
    private static MeetingListLoader _instance = new MeetingListLoader();

    public static MeetingListLoader getInstance() {
        return _instance;
    }

    private String m_strURL;
    private String m_strUserName;
    private String m_strPassword;
    private String m_strPasswordEncodeType;

    private String m_strDirectJoinURL;
    private int m_MeetingID;

    private String m_strRequestURL;
    /**
     * Holds the HTTP status written by the download, which the Handler treats as a connection
     * failure when it is 0. After a successful download it can be overridden to 1 when the upgrade
     * step failed, or to 2 when a mandatory upgrade succeeded.
     */
    public int m_HTTPResult;
    /**
     * Joined with the "tmp" local dir; WebUserListActivity reads the same file after this loader
     * has written it.
     */
    public static final String s_TmpFileName = "logintool.ini";//用以保存结果的ini文件名
    private Handler m_MainThreadHandler;
    private LoginActivity m_ReceiverLogin;
    private MeetingListActivity m_ReceiverMeetingList;
    private WebUserListActivity m_ReceiverWebUserList;

    private MeetingListLoader() {
    }

    /**
     * 应该在UI线程里调用这个函数来设置Handler
     */
    public void SetUIThread() {
        // A Handler built without a Looper binds to the calling thread's looper, so this must run
        // on the UI thread before StartLogin, because the network thread posts through
        // m_MainThreadHandler.
        m_MainThreadHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                boolean bRet;
                // arg1 is 1 only when the download succeeded and no mandatory upgrade failed.
                if (msg.arg1 == 1) {
                    bRet = true;
                } else {
                    bRet = false;
                }

                if (m_ReceiverLogin != null) m_ReceiverLogin.LoginFinished();
                String strErrString;
                if (!bRet) {
                    // Maps the status to a message on failure. For example, a failed file write
                    // with status 200 gives the temp-file error, and a failed mandatory upgrade
                    // (status forced to 1) gives the upgrade-download error.
                    if (m_HTTPResult == 200)
                        strErrString = "临时文件读写失败";
                    else if (m_HTTPResult == 0)
                        strErrString = "网络连接失败";
                    else if (m_HTTPResult == 1)
                        strErrString = "升级文件下载失败";
                    else
                        strErrString = "HTTP请求失败，错误码" + m_HTTPResult;
                    iMeetingApp.getInstance().dialogBox(strErrString);
                } else {
                    // Single-element arrays act as out parameters that CheckINIFile fills.
                    Boolean[] bCanSave = new Boolean[1];

                    String[] ErrString = new String[1];
                    RetINIEnum RetEnum = CheckINIFile(bCanSave, ErrString);

                    // SaveParams runs as soon as the INI reports result 1 with no error, even if
                    // the meeting list later turns out empty.
                    if(bCanSave[0] && m_ReceiverLogin!=null)
                    {
                        m_ReceiverLogin.SaveParams();
                    }

                    // Status 1 here means the upgrade failed but was optional, so login carries on
                    // after the dialog. Status 2 means a mandatory upgrade succeeded, so the login
                    // screen closes and the INI result is ignored.
                    if (m_HTTPResult == 1) {
                        strErrString = "升级文件下载失败，暂缓升级";
                        iMeetingApp.getInstance().dialogBox(strErrString);
                    } else if (m_HTTPResult == 2) {
                        if (m_ReceiverLogin != null) {
                            m_ReceiverLogin.finish(); // 客户端升级时用到
                            return;
                        }
                    }

                    // A WebUserListActivity receiver matches none of these branches, so for it the
                    // Handler only shows dialogs.
                    if (RetEnum == RetINIEnum.InvalidResult) {
                        iMeetingApp.getInstance().dialogBox(ErrString[0]);
                    } else if (RetEnum == RetINIEnum.OneUserResult) {
                        if (m_ReceiverLogin != null) {
                            m_ReceiverLogin.GotoListActivity();
                        } else if (m_ReceiverMeetingList != null) {
                            m_ReceiverMeetingList.RefreshListActivity();
                        }
                    } else if (RetEnum == RetINIEnum.MultiUserResult) {
                        if (m_ReceiverLogin != null) {
                            m_ReceiverLogin.GotoWebUserListActivity();
                        } else if (m_ReceiverMeetingList != null) {
                            m_ReceiverMeetingList.RefreshListActivity();
                        }
                    }
                }
            }
        };
    }

    /**
     * Each SetReceiver overload nulls the other two fields, so at most one activity receives
     * callbacks at a time.
     */
    public void SetReceiver(LoginActivity la) {
        m_ReceiverLogin = la;
        m_ReceiverMeetingList = null;
        m_ReceiverWebUserList = null;
    }

    public void SetReceiver(MeetingListActivity ma) {
        m_ReceiverMeetingList = ma;
        m_ReceiverLogin = null;
        m_ReceiverWebUserList = null;
    }

    public void SetReceiver(WebUserListActivity wa) {
        m_ReceiverLogin = null;
        m_ReceiverMeetingList = null;
        m_ReceiverWebUserList = wa;
    }

    /**
     * 设置登录参数
     */
    public void SetLoginParam(String strURL, String strUserName, String strPassword, String strPasswordEncodeType, int MeetingID) {
        m_strURL = strURL;
        m_strUserName = strUserName;
        m_strPassword = strPassword;
        m_strPasswordEncodeType = strPasswordEncodeType;
        m_MeetingID = MeetingID;

        // Clearing the direct-join URL makes StartLogin take the credential branch.
        m_strDirectJoinURL = "";
    }

    public void SetLoginParam(String strDirectJoinURL) {
        m_strDirectJoinURL = strDirectJoinURL;

        m_strURL = "";
        m_strUserName = "";
        m_strPassword = "";
        m_strPasswordEncodeType = "";
        // Blanking the credentials here means the direct-join URL is the only request StartLogin
        // can build.
        m_MeetingID = -1;
    }

    /**
     * Returns right after starting the thread; the result arrives later through the Handler. It
     * returns false only when neither a direct URL nor all three credential fields are set, for
     * example before any SetLoginParam call.
     */
    public Boolean StartLogin() {
        VPLog.logI("");

        Boolean bStarted = false;
        if (m_strDirectJoinURL != null && !m_strDirectJoinURL.isEmpty()) {
            m_strRequestURL = m_strDirectJoinURL;
            StartNetworkThread();
            bStarted = true;
        } else if (m_strURL != null && m_strUserName != null && m_strPassword != null) {
            m_strRequestURL = CreateURL(m_strURL, m_strUserName, m_strPassword);
            StartNetworkThread();
            bStarted = true;
        }

        return bStarted;
    }


    public String DealSiteDomain(String strURL) {
        String ResultURL = strURL.trim();
        if (ResultURL.length() >= 7 && ResultURL.substring(0, 7).equalsIgnoreCase("http://"))
            ResultURL = ResultURL.substring(7, ResultURL.length());
        return ResultURL;
    }

    private String CreateURL(String strURL, String strUserName, String strPassword) {
        // The salt is Unix time in seconds, e.g. 1700000000123 ms gives "1700000000".
        Long nowTime = System.currentTimeMillis();
        nowTime = nowTime / 1000;
        String strSalt = nowTime.toString();

        // 处理域名
        String strTrimURL = strURL.trim();
        boolean bHttps = strTrimURL.length() >= 8 && strTrimURL.substring(0, 8).equalsIgnoreCase("https://");
        String ResultURL = DealSiteDomain(bHttps ? strTrimURL.substring(8) : strURL);

        // Defaults the page: "site" becomes "site/courseList.action", "site/app/" becomes
        // "site/app/courseList.action", and "site/app/x.do" is unchanged.
        if (!ResultURL.contains("/"))
            ResultURL += "/courseList.action";  //添加默认文件名
        else if (ResultURL.endsWith("/"))
            ResultURL += "courseList.action";  //添加默认文件名
        ResultURL = (bHttps ? "https://" : "http://") + ResultURL;

        // Starts the query with "?" when none exists; otherwise it adds "&" unless the URL already
        // ends with one, so the "uid=" parameter below is attached correctly.
        if (!ResultURL.contains("?"))
            ResultURL += "?";
        else if (!ResultURL.endsWith("&"))
            ResultURL += "&";

        // The trimmed name is URL-encoded for the uid parameter, but the raw trimmed name goes
        // into the hashes.
        String UserName = strUserName.trim();
        ResultURL += "uid=";
        try {
            ResultURL += URLEncoder.encode(UserName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ResultURL += UserName;
        }

        // An empty or Plain type sends two lower-case MD5 digests. pwd hashes
        // name+password+salt+"WINUPON", and pwd2 hashes name+MD5(password)+salt+"WINUPON".
        if (m_strPasswordEncodeType.isEmpty() || m_strPasswordEncodeType.compareToIgnoreCase("Plain") == 0) {
            String MD5Source, MD5Result;
            String PWDMD5Result, MD5Source2, MD5Result2;
            MD5Source = UserName + strPassword + strSalt + "WINUPON";
            MD5Result = MD5.stringMD5(MD5Source).toLowerCase();

            PWDMD5Result = MD5.stringMD5(strPassword).toLowerCase();
            MD5Source2 = UserName + PWDMD5Result + strSalt + "WINUPON";
            MD5Result2 = MD5.stringMD5(MD5Source2).toLowerCase();

            ResultURL += "&pwd=";
            ResultURL += MD5Result;

            ResultURL += "&pwd2=";
            ResultURL += MD5Result2;
        } else {
            // In MD5 mode the password is taken as already hashed, so only pwd2 is sent. Any other
            // type sends no password parameter at all.
            if (m_strPasswordEncodeType.compareToIgnoreCase("MD5") == 0) {
                //传递进来的strPassword已经是加密密码了
                String PWDMD5Result = strPassword;
                String MD5Source2 = UserName + PWDMD5Result + strSalt + "WINUPON";
                String MD5Result2 = MD5.stringMD5(MD5Source2).toLowerCase();

                ResultURL += "&pwd2=";
                ResultURL += MD5Result2;
            }
        }

        // Sends the same salt value that was mixed into the hashes.
        ResultURL += "&salt=";
        ResultURL += strSalt;

        return ResultURL;
    }

    private void StartNetworkThread() {
        Thread T = new Thread() {
            public void run() {
                Integer[] Res = new Integer[1];
                Res[0] = 0;
                // 通过域、用户名、密码获取ini文件
                boolean bListRet = VPUtils.downloadURL(m_strRequestURL, VPUtils.getVPLocalDir("tmp") + s_TmpFileName, "GB2312", Res, null);
                m_HTTPResult = Res[0];
                boolean bRet = false;
                if (bListRet) {
                    MeetingMgr.getInstance().tagResponseTime();
                    bRet = true;
                    boolean bUpgradeRet = CheckUpgrade();
                    // The upgrade flags count only if the upgrade INI was downloaded. For example,
                    // a failed upgrade that was mandatory sets status 1 and bRet false, so the
                    // Handler shows the upgrade error.
                    if (UpgradeMgr.getInstance().m_bUpgradeINIDownloaded) {
                        if (!bUpgradeRet) {
                            m_HTTPResult = 1;
                        }
                        if (bUpgradeRet && UpgradeMgr.getInstance().m_bUserMustUpgrade) {
                            m_HTTPResult = 2;
                        }
                        if (!bUpgradeRet && UpgradeMgr.getInstance().m_bUserMustUpgrade) {
                            bRet = false;  //如果必须升级
                        }
                    }
                }

                // The message has what 0 and arg1 1 for success or 0 for failure; the Handler
                // reads only arg1.
                Message Msg = m_MainThreadHandler.obtainMessage(0, (bRet ? 1 : 0), 0);
                m_MainThreadHandler.sendMessage(Msg);
            }
        };
        T.setName("MeetingListLoader.NetworkThread");
        T.start();
    }

    /**
     * 检查升级
     *
     * @return false表示失败
     */
    protected boolean CheckUpgrade() {
        boolean bResult = true;

        //下载ini
        boolean bUPGFileSaveDone = UpgradeMgr.getInstance().DownLoadINI();
        if (!bUPGFileSaveDone) {
            return false;
        }

        //比较版本号
        boolean bNeedUpgrade = UpgradeMgr.getInstance().CheckUpgrade();
        if (bNeedUpgrade) {
            bResult = UpgradeMgr.getInstance().DoUpgrade();
        }

        return bResult;

    }

    enum RetINIEnum {
        InvalidResult,
        OneUserResult,
        MultiUserResult
    }

    /**
     * Checks run in order: result must be "1", the error message must be empty, then the mtid list
     * must be non-empty. bCanSave turns true between the second and third checks.
     */
    private RetINIEnum CheckINIFile(Boolean[] bCanSave, String[] ErrString) {
        RetINIEnum rinie = RetINIEnum.InvalidResult;

        IniReader IniFile;
        String strUserName;
        String Result, Err, strMtList;
        bCanSave[0] = false;
        try {
            IniFile = new IniReader(VPUtils.getVPLocalDir("tmp") + s_TmpFileName);

            Result = IniFile.getValue("result", "result", "");
            Err = IniFile.getValue("error", "message", "");

            if (!Result.equals("1")) {
                ErrString[0] = "登录地址错";
                return RetINIEnum.InvalidResult;
            }

            if (!Err.isEmpty()) {
                ErrString[0] = Err;
                return RetINIEnum.InvalidResult;
            }

            bCanSave[0] = true;

            strMtList = IniFile.getValue("list", "mtid", "");
            if (strMtList.isEmpty()) {
                ErrString[0] = "目前没有可用课堂";
                return RetINIEnum.InvalidResult;
            }

            strUserName = IniFile.getValue("userinfo2", "name", "");
            // A name in section userinfo2 means a second account exists, so the login screen
            // routes to the account picker.
            if (strUserName.isEmpty()) rinie = RetINIEnum.OneUserResult;
            else rinie = RetINIEnum.MultiUserResult;
        } catch (IOException e) {
            e.printStackTrace();
            ErrString[0] = "临时文件读写失败";
            return RetINIEnum.InvalidResult;
        }
        return rinie;
    }

    /**
     * A non-static inner class, so creating one needs a MeetingListLoader instance. DecodeQRCode
     * fills either the site fields or only m_DirectJoinURL.
     */
    public class QRResult {
        String m_SiteURL;
        String m_UserName;
        String m_EncodedPassword;
        String m_Salt;
        String m_MeetingID;

        String m_DirectJoinURL;
    }

    public boolean DecodeQRCode(String strQRData, QRResult Result) {
        //解析二维码，形式为http://XXX?domain=XXX&UN=XXX&ST=XXX&EP=XXX&MI=XXX，先校验一下前部
        if (strQRData == null) return false;
        int StringType = 0; //数值1表示须解析参数，数值2表示直接解析具体URL，数值0表示格式不支持
        if (strQRData.startsWith("http://")) {
            StringType = 1;
        }
        if (strQRData.startsWith("VP.JoinMeeting:http://")) {
            StringType = 2;
        }

        if (StringType == 0) {
            return false;
        }
        if (StringType == 1) {
            Uri uri = Uri.parse(strQRData);
            uri.getScheme();
            String server = uri.getHost();
            uri.getPath();
            uri.getQueryParameterNames();

            String SiteURL = uri.getQueryParameter("domain");
            String UserName = uri.getQueryParameter("UN");
            String EncodedPassword = uri.getQueryParameter("EP");
            String Salt = uri.getQueryParameter("ST");
            String MeetingID = uri.getQueryParameter("MI");

            // Without a domain parameter, the QR URL's own host becomes the site and every
            // credential field is set to "".
            if (SiteURL == null || SiteURL.isEmpty()) {
                Result.m_SiteURL = server;
                Result.m_UserName = "";
                Result.m_EncodedPassword = "";
                Result.m_Salt = "";
                Result.m_MeetingID = "";
            } else {
                Result.m_SiteURL = SiteURL;

                // Missing UN, EP, ST or MI parameters are stored as "" rather than null.
                if (UserName == null) {
                    Result.m_UserName = "";
                } else {
                    Result.m_UserName = UserName;
                }

                if (EncodedPassword == null) {
                    Result.m_EncodedPassword = "";
                } else {
                    Result.m_EncodedPassword = EncodedPassword;
                }

                if (Salt == null) {
                    Result.m_Salt = "";
                } else {
                    Result.m_Salt = Salt;
                }

                if (MeetingID == null) {
                    Result.m_MeetingID = "";
                } else {
                    Result.m_MeetingID = MeetingID;
                }
            }

            return true;
        }

        if (StringType == 2) {
            String strTag = "VP.JoinMeeting:";
            int nPos = strQRData.indexOf(strTag);
            if (nPos == -1) {
                return false;
            }
            String strTmp = strQRData.substring(nPos + strTag.length());
            Result.m_DirectJoinURL = strTmp;

            return true;
        }

        return false;
    }
}
