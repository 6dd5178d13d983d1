// Stands in for the course web site: courseList.action sign-in, upgrade files, replay lists, record files and an M3U8 playlist, validation/play report, gift billing, cloud documents, SMS templates and sending, the class evaluation page.
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small HTTP server on 127.0.0.1 serving what the client asks of the course web site. Its users,
 * classes, replay courses and gifts come from an INI data file (stubs/web-data/site.ini); files are
 * served from the folders beside it (records/, docs/, update/). Class times in the data are minutes
 * from now, so "now" and "later" classes stay so whenever it runs.
 */
public class CourseWebSite {
	static final Charset GBK = Charset.forName("GBK");
	static final String PASSWORD_SALT = "WINUPON";              // VPWebLoginMgr.createURL
	static final String GIFT_VERIFY_KEY = "VERIFY_KEY_PLACEHOLDER"; // GiftMgr.VERIFYKEY
	static final String DOC_SIGN_SALT = "YOUR_SIGN_SALT";       // DocOpenFileController
	static final String KEY_WRF = "KEYGEN_KEY_PLACEHOLDER";     // WrfPlayerCtrlMgr.loadInfoFromProperties
	static final String KEY_MP4 = "PELBEZO";                    // ReplayFileListViewController
	static final String SMS_VERIFY_KEY = "YOUR_VERIFY_KEY";     // SendSMSMgr.VERIFYKEY

	private final File m_DataDir;
	private final Map<String, Map<String, String>> m_Data;
	private HttpServer m_Server;
	private int m_nPort;
	private final Map<String, List<String>> m_Requests = new HashMap<String, List<String>>();
	private final Map<String, Long> m_GiftBalance = new HashMap<String, Long>();
	private int m_nNewVersionCode;
	private int m_nSupportVersionCode;
	private int m_nPlay = 1;
	private String m_strPlayMessage = "";
	private final Map<String, Long> m_SmsSent = new HashMap<String, Long>();
	private final Map<String, String> m_Evaluations = new HashMap<String, String>();

	public CourseWebSite(File dataDir) throws IOException {
		m_DataDir = dataDir;
		m_Data = readIni(new File(dataDir, "site.ini"));
		m_nNewVersionCode = Integer.parseInt(value("update", "NewVersionCode", "0"));
		m_nSupportVersionCode = Integer.parseInt(value("update", "SupportVersionCode", "0"));
	}

	/** The data folder shipped with the project: stubs/web-data (or -Dweb.data). */
	public static File defaultDataDir() {
		String strDir = System.getProperty("web.data");
		if (strDir != null && !strDir.isEmpty()) {
			return new File(strDir);
		}
		File dir = new File("stubs/web-data");
		if (!dir.isDirectory()) {
			dir = new File(System.getProperty("user.dir"), "../stubs/web-data");
		}
		return dir;
	}

	/** Starts listening on 127.0.0.1:port (0 = a free port) and returns the port. */
	public int start(int port) throws IOException {
		m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		m_Server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					dispatch(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(ex, 500, "text/plain; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			}
		});
		m_Server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		m_Server.start();
		m_nPort = m_Server.getAddress().getPort();
		return m_nPort;
	}

	public void stop() {
		if (m_Server != null) {
			m_Server.stop(0);
			m_Server = null;
		}
	}

	public int getPort() {
		return m_nPort;
	}

	/** What a user types as the login site. */
	public String getSite() {
		return "127.0.0.1:" + m_nPort;
	}

	public String getBaseURL() {
		return "http://127.0.0.1:" + m_nPort + "/";
	}

	/** Query strings of the requests that reached a path, oldest first. */
	public synchronized List<String> getRequests(String path) {
		List<String> list = m_Requests.get(path);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	/** Test hook: a user's gift balance in cents (0 unless a test sets it). */
	public synchronized void setGiftBalance(String userId, long cents) {
		m_GiftBalance.put(userId, cents);
	}

	/** Test hook: the versions android.ini offers. */
	public synchronized void setUpdateVersions(int newVersionCode, int supportVersionCode) {
		m_nNewVersionCode = newVersionCode;
		m_nSupportVersionCode = supportVersionCode;
	}

	/** Test hook: the validation answer ({"Play":1} by default). */
	public synchronized void setPlayAllowed(boolean allowed, String message) {
		m_nPlay = allowed ? 1 : 0;
		m_strPlayMessage = message;
	}

	// ------------------------------------------------------------------------------------------
	private void dispatch(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		synchronized (this) {
			List<String> list = m_Requests.get(path);
			if (list == null) {
				list = new ArrayList<String>();
				m_Requests.put(path, list);
			}
			list.add(query == null ? "" : query);
		}
		Map<String, String> q = parseQuery(query);
		if (path.endsWith("/courseList.action")) {
			sendIni(ex, courseList(q, null));
		} else if (path.endsWith("/run.action")) {
			sendIni(ex, run(q));
		} else if (path.endsWith("/replayCourseList.action")) {
			sendIni(ex, replayCourseList(q));
		} else if (path.endsWith("/replayFileList.action")) {
			sendIni(ex, replayFileList(q));
		} else if (path.equals("/update/android.ini")) {
			sendIni(ex, androidIni());
		} else if (path.equals("/validation.action")) {
			String json;
			synchronized (this) {
				json = m_nPlay == 1 ? "{\"Play\":1}" : "{\"Play\":0,\"Message\":\"" + m_strPlayMessage + "\"}";
			}
			send(ex, 200, "application/json; charset=GBK", json.getBytes(GBK));
		} else if (path.equals("/playreport.action")) {
			send(ex, 200, "text/plain; charset=GBK", "OK".getBytes(GBK));
		} else if (path.equals("/gift.action")) {
			send(ex, 200, "application/json; charset=GBK", gift(q).getBytes(GBK));
		} else if (path.equals("/sms.action")) {
			sms(ex, q);
		} else if (path.equals("/evaluate.action")) {
			evaluate(ex, q);
		} else if (path.equals("/docList.action")) {
			send(ex, 200, "application/json; charset=GBK", docList(q).getBytes(GBK));
		} else if (path.startsWith("/records/") || path.startsWith("/docs/") || path.startsWith("/update/")) {
			sendFile(ex, new File(m_DataDir, path.substring(1)));
		} else {
			send(ex, 404, "text/plain; charset=GBK", "not found".getBytes(GBK));
		}
	}

	/** The user whose password hash (pwd2, or pwd) the request carries; null when none matches. */
	private Map<String, String> checkUser(Map<String, String> q, StringBuilder err) {
		String uid = q.get("uid");
		String salt = q.get("salt");
		Map<String, String> user = uid == null ? null : m_Data.get("user." + uid);
		if (uid == null || salt == null || (q.get("pwd2") == null && q.get("pwd") == null)) {
			err.append("参数错误");
			return null;
		}
		if (user == null) {
			err.append("用户名或密码错误");
			return null;
		}
		String password = user.get("password");
		boolean ok;
		if (q.get("pwd2") != null) {
			ok = md5(uid + md5(password) + salt + PASSWORD_SALT).equals(q.get("pwd2"));
		} else {
			ok = md5(uid + password + salt + PASSWORD_SALT).equals(q.get("pwd"));
		}
		if (!ok) {
			err.append("用户名或密码错误");
			return null;
		}
		return user;
	}

	private String courseList(Map<String, String> q, String meetId) {
		StringBuilder err = new StringBuilder();
		Map<String, String> user = checkUser(q, err);
		StringBuilder sb = new StringBuilder();
		sb.append("[result]\r\nresult=1\r\n");
		if (user == null) {
			sb.append("[error]\r\nmessage=").append(err).append("\r\n[resultend]\r\nresultend=1\r\n");
			return sb.toString();
		}
		String uid = q.get("uid");
		long now = System.currentTimeMillis();
		List<String> joinable = new ArrayList<String>();
		List<String> later = new ArrayList<String>();
		final Map<String, Long> starts = new HashMap<String, Long>();
		StringBuilder sections = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (String section : m_Data.keySet()) {
			if (!section.matches("class\\d+")) {
				continue;
			}
			Map<String, String> c = m_Data.get(section);
			boolean presenter = uid.equals(c.get("Presenter"));
			if (!presenter && !Arrays.asList(c.getOrDefault("Students", "").split(",")).contains(uid)) {
				continue;
			}
			if (meetId != null && !meetId.equals(c.get("MeetId"))) {
				continue;
			}
			String index = section.substring("class".length());
			long start = now + Long.parseLong(c.getOrDefault("StartMinutes", "0")) * 60000L;
			start -= start % 60000L;
			long duration = Long.parseLong(c.getOrDefault("Duration", "45"));
			long before = Long.parseLong(c.getOrDefault("BeforeTime", "0"));
			if (start + duration * 60000L <= now) {
				continue; // ended
			}
			starts.put(index, start);
			if (start - before * 60000L <= now) {
				joinable.add(index);
			} else {
				later.add(index);
			}
			SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
			names.append("mtname").append(index).append('=').append(c.get("Subject")).append("\r\n");
			sections.append("[mt").append(index).append("]\r\n");
			Map<String, String> v = new LinkedHashMap<String, String>();
			v.put("userId", user.get("userId"));
			v.put("listenType", presenter ? "-2" : "0");
			v.put("timesId", c.getOrDefault("TimesId", "1"));
			v.put("MeetId", c.get("MeetId"));
			v.put("ServerIP", value("site", "ServerIP", "127.0.0.1"));
			v.put("NickName", user.get("name"));
			v.put("Meeting-Subject", c.get("Subject"));
			v.put("Meeting-Chairman", c.getOrDefault("Chairman", ""));
			v.put("Meeting-Project", c.getOrDefault("Project", ""));
			v.put("ProjectName", c.getOrDefault("Project", ""));
			v.put("Course-Total-time", c.getOrDefault("TotalTimes", "1"));
			v.put("Meeting-Duration", hms.format(new Date(start)) + "-" + hms.format(new Date(start + duration * 60000L)));
			v.put("MeetStartTime", full.format(new Date(start)));
			v.put("MeetCurrTime", full.format(new Date(now)));
			v.put("Meeting-BeforeTime", String.valueOf(before));
			v.put("EastimateTime", String.valueOf(duration));
			v.put("Meeting-AddTime", "0");
			v.put("StuSchool", user.getOrDefault("unit", ""));
			v.put("StuClass", user.getOrDefault("classname", ""));
			v.put("ClientType", c.getOrDefault("ClientType", "1"));
			v.put("DocURL", getBaseURL() + "docList.action?");
			v.put("GiftURL", getBaseURL() + "gift.action?");
			v.put("GiftToken", md5(uid + c.get("MeetId")));
			v.put("SmsTempletURL", getBaseURL() + "sms.action?");
			v.put("EvaluateURL", getBaseURL() + "evaluate.action?uid=" + uid + "&meetid=" + c.get("MeetId") + "&timesid=" + v.get("timesId") + "&");
			for (Map.Entry<String, String> e : v.entrySet()) {
				sections.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
			}
		}
		java.util.Comparator<String> byStart = new java.util.Comparator<String>() {
			public int compare(String a, String b) {
				return starts.get(a).compareTo(starts.get(b));
			}
		};
		Collections.sort(joinable, byStart);
		Collections.sort(later, byStart);
		sb.append("[list]\r\nmtid=").append(String.join(",", joinable)).append("\r\nnsmtid=").append(String.join(",", later)).append("\r\n");
		sb.append(names);
		sb.append("[userinfo1]\r\n");
		sb.append("username=").append(uid).append("\r\n");
		sb.append("name=").append(user.getOrDefault("name", "")).append("\r\n");
		sb.append("projectname=").append(user.getOrDefault("projectname", "")).append("\r\n");
		sb.append("unit=").append(user.getOrDefault("unit", "")).append("\r\n");
		sb.append("classname=").append(user.getOrDefault("classname", "")).append("\r\n");
		sb.append("[update]\r\nupdatedirurl=").append(getBaseURL()).append("update/\r\n");
		sb.append(sections);
		sb.append("[resultend]\r\nresultend=1\r\n");
		return sb.toString();
	}

	private synchronized String androidIni() {
		return "[apkinfo]\r\nAPKFileName=" + value("update", "APKFileName", "") + "\r\n"
				+ "[versioninfo]\r\nNewVersionCode=" + m_nNewVersionCode + "\r\nSupportVersionCode=" + m_nSupportVersionCode
				+ "\r\nNewVersionName=" + value("update", "NewVersionName", "") + "\r\nNewVersioncDescription="
				+ value("update", "NewVersioncDescription", "") + "\r\n";
	}

	private String replayCourseList(Map<String, String> q) {
		StringBuilder err = new StringBuilder();
		Map<String, String> user = checkUser(q, err);
		if (user == null) {
			return "[result]\r\nresult=1\r\n[error]\r\nmessage=" + err + "\r\n";
		}
		List<String> courses = new ArrayList<String>();
		for (String section : m_Data.keySet()) {
			if (section.matches("course\\d+") && Arrays.asList(m_Data.get(section).getOrDefault("Users", "").split(",")).contains(q.get("uid"))) {
				courses.add(section);
			}
		}
		StringBuilder items = new StringBuilder();
		int count = page(courses, q, items, new String[] { "CourseID", "CourseName", "TotalNum", "UpdateTo" }, "course", null);
		return "[result]\r\nresult=1\r\n[list]\r\ncount=" + count + "\r\nnextpage=" + nextPage(courses.size(), q) + "\r\n" + items;
	}

	private String replayFileList(Map<String, String> q) {
		StringBuilder err = new StringBuilder();
		Map<String, String> user = checkUser(q, err);
		if (user == null) {
			return "[result]\r\nresult=1\r\n[error]\r\nmessage=" + err + "\r\n";
		}
		String courseSection = null;
		for (String section : m_Data.keySet()) {
			if (section.matches("course\\d+") && m_Data.get(section).get("CourseID").equals(q.get("courseid"))
					&& Arrays.asList(m_Data.get(section).getOrDefault("Users", "").split(",")).contains(q.get("uid"))) {
				courseSection = section;
			}
		}
		if (courseSection == null) {
			return "[result]\r\nresult=1\r\n[error]\r\nmessage=课程不存在\r\n";
		}
		Map<String, String> c = m_Data.get(courseSection);
		List<String> files = new ArrayList<String>();
		for (String section : m_Data.keySet()) {
			if (section.startsWith(courseSection + ".file")) {
				files.add(section);
			}
		}
		StringBuilder items = new StringBuilder();
		items.append("[course]\r\n");
		for (String key : new String[] { "CourseName", "TotalNum", "SubjectName", "PresenterName" }) {
			items.append(key).append('=').append(c.getOrDefault(key, "")).append("\r\n");
		}
		int count = page(files, q, items, new String[] { "Title", "FileType", "FileState", "PlayState", "ConfirmStartPlay", "FileTime",
				"SeekTo", "PreviewTime", "PreviewEndTips", "StartPlayTips", "ShowChat" }, "file", q.get("uid"));
		return "[result]\r\nresult=1\r\n[list]\r\ncount=" + count + "\r\nnextpage=" + nextPage(files.size(), q) + "\r\n" + items;
	}

	private int pageSize() {
		return Integer.parseInt(value("site", "ReplayPageSize", "10"));
	}

	private int pageOf(Map<String, String> q) {
		try {
			return Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private int nextPage(int total, Map<String, String> q) {
		int page = pageOf(q);
		return page * pageSize() < total ? page + 1 : 0;
	}

	/** Writes one page of sections as [prefixN] (N from 1 on the page) and returns their number. */
	private int page(List<String> sections, Map<String, String> q, StringBuilder out, String[] keys, String prefix, String uid) {
		int from = (pageOf(q) - 1) * pageSize();
		int count = 0;
		for (int i = from; i < sections.size() && count < pageSize(); i++) {
			Map<String, String> s = m_Data.get(sections.get(i));
			count++;
			out.append('[').append(prefix).append(count).append("]\r\n");
			for (String key : keys) {
				if (s.containsKey(key)) {
					out.append(key).append('=').append(s.get(key)).append("\r\n");
				}
			}
			if (prefix.equals("file")) {
				String fileId = sections.get(i);
				out.append("Index_INI=").append(i + 1).append("\r\n");
				String record = getBaseURL() + "records/" + s.getOrDefault("Record", "");
				String report = getBaseURL() + "playreport.action?uid=" + uid + "&file=" + fileId + "&pos=";
				if ("WRF".equals(s.get("FileType"))) {
					wrfParams(out, uid, fileId);
				} else {
					out.append("URLMP4=").append(encode(KEY_MP4, record)).append("\r\n");
					out.append("URLM3U8=").append(s.containsKey("M3U8") ? encode(KEY_MP4, getBaseURL() + "records/" + s.get("M3U8")) : "").append("\r\n");
					out.append("PlayingReportURL=").append(report).append("\r\n");
				}
			}
		}
		return count;
	}

	/** Where and how a WRF record plays: the [WRFPlay] keys WrfPlayerCtrlMgr reads. */
	private void wrfParams(StringBuilder out, String uid, String fileId) {
		Map<String, String> s = m_Data.get(fileId);
		out.append("URL=").append(encode(KEY_WRF, getBaseURL() + "records/" + s.getOrDefault("Record", ""))).append("\r\n");
		out.append("ValidationURL=").append(getBaseURL()).append("validation.action?uid=").append(uid).append("&file=").append(fileId).append("\r\n");
		out.append("ValidationTimeOut=").append(s.getOrDefault("ValidationTimeOut", "60")).append("\r\n");
		out.append("PlayReportURL=").append(getBaseURL()).append("playreport.action?uid=").append(uid).append("&file=").append(fileId).append("&pos=\r\n");
	}

	/**
	 * The ready URL another app hands over with PELBEZO.RUN: run.action?uid=&salt=&pwd2=&meetid=N
	 * answers the one class (as courseList.action does); ...&file=courseN.fileM answers [WRFPlay].
	 */
	private String run(Map<String, String> q) {
		if (q.get("file") == null) {
			return courseList(q, q.getOrDefault("meetid", ""));
		}
		StringBuilder err = new StringBuilder();
		Map<String, String> user = checkUser(q, err);
		String fileId = q.get("file");
		Map<String, String> f = m_Data.get(fileId);
		Map<String, String> course = fileId.indexOf('.') > 0 ? m_Data.get(fileId.substring(0, fileId.indexOf('.'))) : null;
		if (user == null || f == null || course == null || !Arrays.asList(course.getOrDefault("Users", "").split(",")).contains(q.get("uid"))) {
			return "[result]\r\nresult=1\r\n[error]\r\nmessage=" + (user == null ? err.toString() : "课程不存在") + "\r\n";
		}
		StringBuilder sb = new StringBuilder("[result]\r\nresult=1\r\n[WRFPlay]\r\nTitle=").append(f.getOrDefault("Title", "")).append("\r\n");
		for (String key : new String[] { "SeekTo", "PreviewTime", "PreviewEndTips", "StartPlayTips", "ShowChat" }) {
			if (f.containsKey(key)) {
				sb.append(key).append('=').append(f.get(key)).append("\r\n");
			}
		}
		wrfParams(sb, q.get("uid"), fileId);
		sb.append("[update]\r\nupdatedirurl=").append(getBaseURL()).append("update/\r\n[resultend]\r\nresultend=1\r\n");
		return sb.toString();
	}

	private String gift(Map<String, String> q) {
		String action = q.getOrDefault("action", "");
		String userId = q.getOrDefault("UserID", "0");
		String meeting = q.getOrDefault("MeetingID", "0");
		String times = q.getOrDefault("TimesID", "0");
		String token = q.getOrDefault("Token", "");
		String time = q.getOrDefault("Time", "");
		String head = "{\"Action\":\"" + action + "\",\"UserID\":" + userId + ",\"MeetingID\":" + meeting + ",\"TimesID\":" + times;
		long balance;
		synchronized (this) {
			Long b = m_GiftBalance.get(userId);
			balance = b == null ? 0 : b;
		}
		if (action.equals("GiftQuery")) {
			StringBuilder gifts = new StringBuilder();
			int n = 0;
			for (String section : m_Data.keySet()) {
				if (!section.matches("gift\\d+")) {
					continue;
				}
				Map<String, String> g = m_Data.get(section);
				gifts.append(n++ == 0 ? "" : ",").append("{\"Name\":\"").append(g.get("Name")).append("\",\"GiftGUID\":\"").append(g.get("GiftGUID"))
						.append("\",\"Img\":\"").append(g.getOrDefault("Img", "")).append("\",\"Animate\":\"").append(g.getOrDefault("Animate", ""))
						.append("\",\"Price\":").append(g.getOrDefault("Price", "0")).append(",\"Balance\":0,\"Unit\":\"").append(g.getOrDefault("Unit", "ZB"))
						.append("\",\"Valuable\":").append(g.getOrDefault("Valuable", "1")).append(",\"ShowInStudent\":1,\"ShowInTeacher\":1}");
			}
			return head + ",\"Result\":\"OK\",\"GiftInfo\":{\"GiftNum\":" + n + ",\"Gifts\":[" + gifts + "]}}";
		}
		if (action.equals("BalanceQuery")) {
			if (!md5("BalanceQuery" + userId + meeting + times + token + time + GIFT_VERIFY_KEY).equals(q.get("Verify"))) {
				return head + ",\"Result\":\"VerifyFailed\"}";
			}
			return head + ",\"Result\":\"OK\",\"BalanceInfo\":{\"Balances\":[{\"Unit\":\"ZB\",\"Text\":\"余额\",\"Balance\":" + balance + ",\"GiftGUID\":\"\"}]}}";
		}
		if (action.equals("GiftSend")) {
			String guid = q.getOrDefault("GiftGUID", "");
			String num = q.getOrDefault("GiftNum", "1");
			String combo = q.getOrDefault("ComboNum", "0");
			if (!md5("GiftSend" + meeting + times + userId + guid + num + combo + token + time + GIFT_VERIFY_KEY).equals(q.get("Verify"))) {
				return head + ",\"Result\":\"VerifyFailed\"}";
			}
			long price = -1;
			for (String section : m_Data.keySet()) {
				if (section.matches("gift\\d+") && guid.equals(m_Data.get(section).get("GiftGUID"))) {
					price = Long.parseLong(m_Data.get(section).getOrDefault("Price", "0"));
				}
			}
			if (price < 0) {
				return head + ",\"Result\":\"NoGift\",\"Unit\":\"ZB\",\"GiftGUID\":\"" + guid + "\",\"GiftNum\":" + num + "}";
			}
			long cost = price * Long.parseLong(num);
			synchronized (this) {
				if (cost > balance) {
					return head + ",\"Result\":\"BalanceNotEnough\",\"Unit\":\"ZB\",\"GiftGUID\":\"" + guid + "\",\"GiftNum\":" + num + "}";
				}
				m_GiftBalance.put(userId, balance - cost);
			}
			return head + ",\"Result\":\"OK\",\"Unit\":\"ZB\",\"GiftGUID\":\"" + guid + "\",\"GiftNum\":" + num + ",\"Balance\":" + (balance - cost) + "}";
		}
		if (action.equals("BalanceCharge")) {
			return head + ",\"Result\":\"UnknownErr\"}"; // charging happens only in the host app
		}
		return head + ",\"Result\":\"UnknownErr\"}";
	}

	private String docList(Map<String, String> q) {
		String key = md5(q.getOrDefault("type", "") + q.getOrDefault("cid", "") + q.getOrDefault("recentcount", "") + q.getOrDefault("time", "") + DOC_SIGN_SALT);
		if (!key.equals(q.get("key"))) {
			return "{\"errcode\":\"1\",\"totalnum\":\"0\",\"filearray\":[]}";
		}
		File[] files = new File(m_DataDir, "docs").listFiles();
		List<File> list = new ArrayList<File>();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && !f.getName().startsWith(".")) {
					list.add(f);
				}
			}
		}
		Collections.sort(list);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			File f = list.get(i);
			sb.append(i == 0 ? "" : ",").append("{\"filelength\":\"").append(f.length()).append("\",\"fileid\":\"").append(i + 1)
					.append("\",\"filepath\":\"").append(getBaseURL()).append("docs/").append(f.getName()).append("\",\"uploadtime\":\"")
					.append(fmt.format(new Date(f.lastModified()))).append("\"}");
		}
		return "{\"errcode\":\"0\",\"totalnum\":\"" + list.size() + "\",\"filearray\":[" + sb + "]}";
	}

	/**
	 * SendSMSMgr's interface, key = md5(type cid timesid user templet-or-userIdList VERIFYKEY) over the list as sent
	 * ("," as %2C). type=1 answers the templates the request names for its class and times; type=2 (not arrived) and
	 * type=3 (offline) send to userIdList: 402 when the same kind went out for that class within a minute.
	 */
	private void sms(HttpExchange ex, Map<String, String> q) throws IOException {
		String type = q.getOrDefault("type", ""), cid = q.getOrDefault("cid", ""), times = q.getOrDefault("timesid", "");
		boolean templet = type.equals("1");
		String list = q.getOrDefault(templet ? "templet" : "userIdList", "");
		String user = q.getOrDefault(templet ? "userid" : "senderuserid", "");
		boolean ok = md5(type + cid + times + user + list.replace(",", "%2C") + SMS_VERIFY_KEY).equals(q.get("key"));
		StringBuilder json = new StringBuilder("{\"errcode\":\"");
		int code = ok ? 200 : 403;
		if (templet) {
			json.append(ok ? 0 : 1).append('"');
			for (String name : list.split(",")) {
				String text = name.equals("smstempletnotarrive") ? "次课已经开始，请尽快进入课堂。"
						: name.equals("smstempletoffline") ? "次课还在进行，你已离线，请尽快回到课堂。" : null;
				if (ok && text != null) json.append(",\"").append(name).append("\":\"同学你好，课堂").append(cid).append("第").append(times).append(text).append('"');
			}
			code = 200;
		} else {
			synchronized (this) {
				Long last = m_SmsSent.get(cid + "/" + times + "/" + type);
				if (ok && last != null && System.currentTimeMillis() - last < 60000L) code = 402;
				else if (ok) m_SmsSent.put(cid + "/" + times + "/" + type, System.currentTimeMillis());
			}
			json.append(code == 200 ? 0 : code).append("\",\"count\":").append(list.isEmpty() ? 0 : list.split(",").length);
		}
		send(ex, code, "application/json; charset=GBK", json.append('}').toString().getBytes(GBK));
	}

	/**
	 * The evaluation page EvaluateActivity opens (the class's EvaluateURL plus VPAgent=): a form posted back to
	 * evaluate.action; the site keeps the answer and sends the browser on to its result page evaluate.action?msg=SUCCESS,
	 * or msg=COMMENT_EXIST when that user already evaluated that class time.
	 */
	private void evaluate(HttpExchange ex, Map<String, String> q) throws IOException {
		if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
			java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = ex.getRequestBody().read(buf)) > 0;) body.write(buf, 0, n);
			q.putAll(parseQuery(new String(body.toByteArray(), StandardCharsets.UTF_8)));
		}
		String uid = q.getOrDefault("uid", ""), meetId = q.getOrDefault("meetid", ""), times = q.getOrDefault("timesid", "");
		String text;
		if (q.containsKey("msg")) {
			text = q.get("msg").equals("SUCCESS") ? "评价成功，谢谢！" : q.get("msg").equals("COMMENT_EXIST") ? "你已评价过这次课。" : "评价失败";
		} else if (!isClassOf(uid, meetId, times)) {
			text = "课程不存在";
		} else {
			String result = null;
			synchronized (this) {
				if (m_Evaluations.containsKey(uid + "/" + meetId + "/" + times)) {
					result = "COMMENT_EXIST";
				} else if (q.containsKey("score")) {
					m_Evaluations.put(uid + "/" + meetId + "/" + times, q.get("score") + "," + q.getOrDefault("comment", ""));
					result = "SUCCESS";
				}
			}
			if (result != null) {
				ex.getResponseHeaders().set("Location", getBaseURL() + "evaluate.action?msg=" + result);
				send(ex, 302, "text/html; charset=UTF-8", new byte[0]);
				return;
			}
			StringBuilder form = new StringBuilder("<form method=\"post\" action=\"evaluate.action\">");
			for (String key : new String[] { "uid", "meetid", "timesid" }) {
				form.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(q.get(key)).append("\">");
			}
			form.append("<p>这次课你觉得怎么样？</p><p>");
			for (int i = 5; i >= 1; i--) {
				form.append("<label><input type=\"radio\" name=\"score\" value=\"").append(i).append(i == 5 ? "\" checked>" : "\">").append(i).append("分</label> ");
			}
			text = form.append("</p><p><textarea name=\"comment\" placeholder=\"说说你的意见\"></textarea></p><input type=\"submit\" value=\"提交\"></form>").toString();
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>课程评价</title></head><body>" + text + "</body></html>";
		send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** Whether a class of the data has that MeetId and TimesId, with the user as its presenter or a student. */
	private boolean isClassOf(String uid, String meetId, String times) {
		for (String section : m_Data.keySet()) {
			Map<String, String> c = m_Data.get(section);
			if (section.matches("class\\d+") && meetId.equals(c.get("MeetId")) && times.equals(c.getOrDefault("TimesId", "1"))
					&& (uid.equals(c.get("Presenter")) || Arrays.asList(c.getOrDefault("Students", "").split(",")).contains(uid))) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------------------------------
	private void sendIni(HttpExchange ex, String text) throws IOException {
		send(ex, 200, "text/plain; charset=GBK", text.getBytes(GBK));
	}

	private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** A file with HEAD and single "Range: bytes=a-b" support (206), else the whole file (200). */
	private void sendFile(HttpExchange ex, File f) throws IOException {
		if (!f.isFile() || !f.getCanonicalPath().startsWith(m_DataDir.getCanonicalPath())) {
			send(ex, 404, "text/plain; charset=GBK", "not found".getBytes(GBK));
			return;
		}
		long length = f.length();
		long from = 0;
		long to = length - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] ft = range.substring("bytes=".length()).split("-", 2);
			try {
				if (ft[0].isEmpty()) {
					from = Math.max(0, length - Long.parseLong(ft[1]));
				} else {
					from = Long.parseLong(ft[0]);
					if (ft.length > 1 && !ft[1].isEmpty()) {
						to = Math.min(to, Long.parseLong(ft[1]));
					}
				}
			} catch (NumberFormatException e) {
				from = 0;
			}
			if (from >= length || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String name = f.getName();
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
				: name.endsWith(".ts") ? "video/mp2t" : "application/octet-stream");
		long count = to - from + 1;
		if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, count == 0 ? -1 : count);
		OutputStream os = ex.getResponseBody();
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		try {
			raf.seek(from);
			byte[] buf = new byte[65536];
			while (count > 0) {
				int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) {
					break;
				}
				os.write(buf, 0, n);
				count -= n;
			}
		} finally {
			raf.close();
			os.close();
		}
	}

	// ------------------------------------------------------------------------------------------
	private String value(String section, String key, String def) {
		Map<String, String> s = m_Data.get(section);
		return s == null || s.get(key) == null ? def : s.get(key);
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			try {
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} else if (!pair.isEmpty()) {
					map.put(URLDecoder.decode(pair, "UTF-8"), "");
				}
			} catch (Exception e) {
				// a malformed pair is skipped
			}
		}
		return map;
	}

	/** INI in UTF-8: [section] then key=value lines; ';' or '#' start a comment. Order is kept. */
	static Map<String, Map<String, String>> readIni(File file) throws IOException {
		Map<String, Map<String, String>> data = new LinkedHashMap<String, Map<String, String>>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			Map<String, String> section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					section = new LinkedHashMap<String, String>();
					data.put(line.substring(1, line.length() - 1).trim(), section);
				} else if (section != null && line.indexOf('=') > 0) {
					int eq = line.indexOf('=');
					section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} finally {
			reader.close();
		}
		return data;
	}

	/** How the site hides media URLs from casual reading (pelbezo.common.KeyGen decodes it): hex of the UTF-8 bytes XOR the key. */
	static String encode(String key, String text) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		byte[] d = text.getBytes(StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < d.length; i++) {
			sb.append(String.format("%02x", (d[i] ^ k[i % k.length]) & 0xff));
		}
		return sb.toString();
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the site on its own: java stubs.web.CourseWebSite [port] (data from -Dweb.data). */
	public static void main(String[] args) throws Exception {
		CourseWebSite site = new CourseWebSite(defaultDataDir());
		int port = site.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("course web site on http://127.0.0.1:" + port + "/");
	}
}
