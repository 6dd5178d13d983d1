package pelbezo.common;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads a Windows INI file: UTF-8 text (as VPUtils.downloadURL stores the web site's answers),
 * else GB2312/GBK (as VPWebLoginMgr.createReplayFileParamMap writes it), "[section]" headers,
 * "key=value" lines, ';' comments. The first value of a repeated key counts, as with
 * GetPrivateProfileString.
 */
public class IniReader {
	private Map<String, Properties> m_Sections = new HashMap<String, Properties>();
	private int m_nFileLine = 0;
	private long m_lFileSize = 0;

	public IniReader(String strFileName) throws IOException {
		File file = new File(strFileName);
		m_lFileSize = file.length();
		byte[] data = new byte[(int) m_lFileSize];
		InputStream in = new FileInputStream(file);
		try {
			int nOff = 0;
			while (nOff < data.length) {
				int n = in.read(data, nOff, data.length - nOff);
				if (n < 0) {
					break;
				}
				nOff += n;
			}
		} finally {
			in.close();
		}

		String strCharset = "GBK";
		int nStart = 0;
		if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
			strCharset = "UTF-8";
			nStart = 3;
		} else {
			try {
				java.nio.charset.StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(data));
				strCharset = "UTF-8";
			} catch (java.nio.charset.CharacterCodingException e) {
				// not UTF-8: GBK
			}
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new ByteArrayInputStream(data, nStart, data.length - nStart), strCharset));
		read(reader);
	}

	private void read(BufferedReader reader) throws IOException {
		Properties current = null;
		String line;
		while ((line = reader.readLine()) != null) {
			m_nFileLine++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith(";")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				String strSection = line.substring(1, line.length() - 1).trim();
				current = m_Sections.get(strSection);
				if (current == null) {
					current = new Properties();
					m_Sections.put(strSection, current);
				}
			} else if (current != null) {
				int nPos = line.indexOf('=');
				if (nPos > 0) {
					String strKey = line.substring(0, nPos).trim();
					String strValue = line.substring(nPos + 1).trim();
					if (!current.containsKey(strKey)) {
						current.setProperty(strKey, strValue);
					}
				}
			}
		}
	}

	public String getValue(String strSection, String strKey, String strDefault) {
		Properties p = m_Sections.get(strSection);
		if (p == null) {
			return strDefault;
		}
		return p.getProperty(strKey, strDefault);
	}

	public int getIntValue(String strSection, String strKey, int nDefault) {
		String strValue = getValue(strSection, strKey, null);
		if (strValue == null) {
			return nDefault;
		}
		try {
			return Integer.parseInt(strValue.trim());
		} catch (NumberFormatException e) {
			return nDefault;
		}
	}

	// 没有该段时为null
	public Properties getSection(String strSection) {
		return m_Sections.get(strSection);
	}

	public int getFileLine() {
		return m_nFileLine;
	}

	public long getFileSize() {
		return m_lFileSize;
	}
}
