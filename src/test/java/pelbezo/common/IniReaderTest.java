/*
 * Checks INI reading of GB2312 text and of BOM-marked UTF-8 text, and the defaults or null
 * returned for absent sections and keys.
 */
package pelbezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class IniReaderTest {

	/**
	 * Writes raw bytes to a temporary file deleted at exit, so each test chooses the encoding
	 * itself.
	 */
	private static File write(byte[] data) throws Exception {
		File f = File.createTempFile("ini", ".ini");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	// The course list comes as GB2312 text: sections, keys with '-', ';' comments, first value wins.
	@Test
	public void readsGb2312Sections() throws Exception {
		String text = "; list\r\n[result]\r\nresult=1\r\n[list]\r\nmtid=3,5\r\ncount = 2 \r\n"
				+ "[mt3]\r\nMeeting-Subject=数学课\r\nlistenType=1\r\nlistenType=2\r\n";
		IniReader ini = new IniReader(write(text.getBytes("GB2312")).getPath());
		assertEquals("1", ini.getValue("result", "result", ""));
		assertEquals("3,5", ini.getValue("list", "mtid", ""));
		// Spaces around both the key and the value are dropped before the int parse.
		assertEquals(2, ini.getIntValue("list", "count", 0));
		assertEquals(7, ini.getIntValue("list", "none", 7));
		assertEquals("数学课", ini.getSection("mt3").getProperty("Meeting-Subject"));
		// listenType appears twice in [mt3], and the first value, 1, is kept.
		assertEquals("1", ini.getValue("mt3", "listenType", ""));
		assertEquals("x", ini.getValue("mt9", "listenType", "x"));
		assertNull(ini.getSection("mt9"));
		// Ten lines: the comment, three section headers and six key lines.
		assertEquals(10, ini.getFileLine());
	}

	@Test
	public void readsUtf8WithBom() throws Exception {
		byte[] body = "[course]\nTitle=语文\n".getBytes("UTF-8");
		byte[] data = new byte[body.length + 3];
		// EF BB BF is the UTF-8 byte-order mark; the reader must skip it and still find [course]
		// and decode the value as UTF-8.
		data[0] = (byte) 0xEF; data[1] = (byte) 0xBB; data[2] = (byte) 0xBF;
		System.arraycopy(body, 0, data, 3, body.length);
		assertEquals("语文", new IniReader(write(data).getPath()).getValue("course", "Title", ""));
	}
}
