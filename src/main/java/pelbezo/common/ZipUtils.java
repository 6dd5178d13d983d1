package pelbezo.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip extraction for gift packages and zipped page images. The zip file itself is kept.
 */
public class ZipUtils {

	/**
	 * Extracts every entry of zipFile into strFolderPath (ending with a separator), overwriting
	 * files already there. bFlatten puts every file straight into strFolderPath, dropping the
	 * folders of the entry names. Entries that would land outside the folder are skipped.
	 */
	public static void DoUpZipFile(File zipFile, String strFolderPath, boolean bFlatten) throws IOException {
		File folder = new File(strFolderPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String strRoot = folder.getCanonicalPath() + File.separator;
		ZipFile zf = new ZipFile(zipFile);
		try {
			byte[] buf = new byte[8192];
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				String strName = entry.getName();
				if (bFlatten) {
					if (entry.isDirectory()) {
						continue;
					}
					strName = new File(strName).getName();
				}
				File desFile = new File(folder, strName);
				if (!desFile.getCanonicalPath().startsWith(strRoot)) {
					continue;
				}
				if (entry.isDirectory()) {
					desFile.mkdirs();
					continue;
				}
				File parent = desFile.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(desFile);
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}

	// 压缩包中所有条目的名称
	public static ArrayList<String> getEntriesNames(File zipFile) throws IOException {
		ArrayList<String> names = new ArrayList<String>();
		ZipFile zf = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					names.add(entry.getName());
				}
			}
		} finally {
			zf.close();
		}
		return names;
	}
}
