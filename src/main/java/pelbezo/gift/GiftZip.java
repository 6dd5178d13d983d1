/*
 * Extracts a gift's zip archive into a directory, keeps a check file with the archive's MD5 and
 * each extracted file's MD5, and lists the extracted frame images by pixel size. init must run
 * first. Every method builds paths by joining m_strZipDir directly to file names, so that
 * directory string has to end with a separator. doUnZipFile asks checkNeedUnZip and extracts again
 * unless the check file still matches both the archive and every extracted file. readAnimJson
 * reads the extracted animate.json, while getGiftAnimMap and getGiftImagMap read entry names from
 * the archive itself and turn them into paths under the extraction directory.
 */
package pelbezo.gift;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelbezo.common.MD5;
import pelbezo.common.VPUtils;
import pelbezo.common.ZipUtils;

public class GiftZip {
    public static final String s_AnimateName = "animate.json";
    public static final String s_checkZipName = "zipcheck.dat";//记录解压文件的MD5

    /**
     * Results of checkNeedUnZip. Only OK skips extraction. ZipErr means the check file or the
     * archive is missing or the archive's MD5 has changed. ChildErr means the check file is
     * malformed or an extracted file is missing or altered.
     */
    public static int Gift_CheckType_OK = 1;
    public static int Gift_CheckType_ZipErr = 2;
    public static int Gift_CheckType_ChildErr = 3;

    /**
     * Both stay empty until init; the directory is used as a plain string prefix.
     */
    private String m_strZipFileName = "";
    private String m_strZipDir = "";

    public void init(String strZipFileName, String strZipDir) {
        m_strZipFileName = strZipFileName;
        m_strZipDir = strZipDir;
    }


    /**
     * Does nothing when the archive is absent. Otherwise, unless checkNeedUnZip returns OK, it
     * extracts and writes a new check file: first the entry count, then the archive MD5, then one
     * name:MD5 line per entry, each line ending in CRLF. For two entries that is four lines.
     */
    public void doUnZipFile() {
        File mSegZipFile = new File(m_strZipFileName);
        if (mSegZipFile == null || !mSegZipFile.exists()) {
            return;
        }
        boolean bResult = false;
        ArrayList<String> fileNameList = new ArrayList<String>();
        if (checkNeedUnZip() != Gift_CheckType_OK) {
            try {
                // Deleting the old check file before extracting means a failed extraction leaves
                // no record, so the next checkNeedUnZip returns ZipErr and extraction is tried
                // again.
                File checkfile = new File(m_strZipDir + GiftZip.s_checkZipName);
                if (checkfile.exists()) {
                    checkfile.delete();
                }
                ZipUtils.DoUpZipFile(mSegZipFile, m_strZipDir, false);
                fileNameList = ZipUtils.getEntriesNames(mSegZipFile);//查看压缩包下所有的文件名

                // Set only when extraction and listing both finish; any exception is swallowed and
                // no check file is written.
                bResult = true;
            } catch (Exception e) {
            }
            if (bResult) {
                String strContent = "";
                String strOneLine = String.format("%d\r\n", fileNameList.size());
                strContent += strOneLine;
                strContent += MD5.fileMD5(m_strZipFileName);
                strContent += "\r\n";
                for (int i = 0; i < fileNameList.size(); i++) {
                    // Each MD5 is taken from the extracted copy on disk, not from the archive, so
                    // a later check catches a changed or deleted extracted file.
                    strOneLine = String.format("%s:%s\r\n", fileNameList.get(i), MD5.fileMD5(m_strZipDir + fileNameList.get(i)));
                    strContent += strOneLine;
                }
                VPUtils.saveBufferToFile(strContent.getBytes(), m_strZipDir + GiftZip.s_checkZipName);
            }
        }
    }


    /**
     * Checks in order that the check file exists, that the archive exists, and that the archive
     * MD5 equals the second line. Then, for each counted entry, it checks that the extracted file
     * exists and matches its recorded MD5. It returns at the first mismatch. A missing line
     * (readLine gives null) or a non-numeric count lands in the NullPointerException or
     * NumberFormatException handler and yields ChildErr.
     */
    public int checkNeedUnZip()//防止zip文件校验失败,重新解压
    {
        File checkfile = new File(m_strZipDir + GiftZip.s_checkZipName);
        if (!checkfile.exists()) {
            return Gift_CheckType_ZipErr;
        }
        File zipFile = new File(m_strZipFileName);
        if (!zipFile.exists()) {
            return Gift_CheckType_ZipErr;
        }
        FileReader reader = null;
        BufferedReader br = null;
        try {
            reader = new FileReader(m_strZipDir + GiftZip.s_checkZipName);
            br = new BufferedReader(reader);
            String str = br.readLine();
            // The count decides how many name:MD5 lines are read; any lines after them are
            // ignored.
            int iNum = Integer.valueOf(str);
            str = br.readLine();
            if (str.compareTo(MD5.fileMD5(m_strZipFileName)) != 0) {
                return Gift_CheckType_ZipErr;
            }
            for (int i = 0; i < iNum; i++) {
                str = br.readLine();
                // Splits at the first colon, so only names without a colon survive the round trip;
                // an empty name or an empty MD5 part counts as ChildErr.
                int iIndex = str.indexOf((char) 0x3a);//指的是 ':'
                if (iIndex == -1) {
                    return Gift_CheckType_ChildErr;
                }
                String strFileName = str.substring(0, iIndex);
                String strFileMd5 = str.substring(iIndex + 1, str.length());

                File file = new File(m_strZipDir + strFileName);
                if (strFileName.isEmpty() || strFileMd5.isEmpty()) {
                    return Gift_CheckType_ChildErr;
                }
                if (!file.exists() || strFileMd5.compareTo(MD5.fileMD5(m_strZipDir + strFileName)) != 0) {
                    return Gift_CheckType_ChildErr;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return Gift_CheckType_ChildErr;
        } catch (IOException e) {
            e.printStackTrace();
            return Gift_CheckType_ChildErr;
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
            return Gift_CheckType_ChildErr;
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps, so the reader is
            // closed directly only when wrapping it failed.
            try {
                if (br != null) {
                    br.close();
                } else if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
        return Gift_CheckType_OK;
    }

    //获取指定的json文件,读取里面的Json里面的内容
    public String readAnimJson() {
        String strFileName = m_strZipDir + GiftZip.s_AnimateName;
        String strContent = "";
        File zipFile = new File(strFileName);
        if (zipFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(zipFile);
                InputStreamReader is = new InputStreamReader(fis, "UTF-8");
                // available() gives a byte count that is used only as the chunk size. The minimum
                // of 1 keeps the array non-empty, because a zero-length read returns 0 rather than
                // -1 and the loop would never end.
                char[] input = new char[Math.max(fis.available(), 1)];
                StringBuilder sb = new StringBuilder();
                int iRead;
                while ((iRead = is.read(input)) != -1) {
                    sb.append(input, 0, iRead);
                }
                is.close();
                fis.close();
                strContent = sb.toString();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strContent;
    }


    /**
     * Groups animation frames by pixel size. Only root-level entries named size_frame.ext are
     * used, and frame 000 is left out as the still image. Each size maps to a sorted list of full
     * paths. For example, entries 120_002.png, 120_001.png and 120_000.png give 120 mapped to dir
     * + 120_001.png, then dir + 120_002.png.
     */
    public Map<Integer, List<String>> getGiftAnimMap() {
        Map<Integer, List<String>> animMap = new HashMap<Integer, List<String>>();

        File mSegZipFile = new File(m_strZipFileName);
        ArrayList<String> fileNameList = new ArrayList<String>();
        try {
            // Names come from the archive, not from the directory, so the result follows the zip's
            // contents. On an error the list stays empty and an empty map is returned.
            fileNameList = ZipUtils.getEntriesNames(mSegZipFile);//查看压缩包下所有的文件名
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < fileNameList.size(); i++) {
            String strName = fileNameList.get(i);
            if (strName.contains("/") || strName.contains("\\"))//只处理根目录下的文件,不处理文件夹中的文件
            {
                continue;
            }
            int index = strName.indexOf("_");//文件名格式为 尺寸_帧号.扩展名
            if (index == -1) {
                continue;
            }

            String strSize = strName.substring(0, index);
            int imgSize = 0;
            int indexStart = strSize.lastIndexOf("/");//获取像素大小
            if (indexStart == -1) {
                // The text before the first underscore must be a decimal integer, or parseInt
                // throws and the exception leaves the method.
                imgSize = Integer.parseInt(strSize);
            } else {
                strSize = strSize.substring(indexStart + 1, strSize.length());
                imgSize = Integer.parseInt(strSize);
            }


            int indexEnd = strName.lastIndexOf(".");
            if (indexEnd == -1) {
                continue;
            }
            // The frame text lies between the first underscore and the last dot, e.g. 120_001.png
            // gives 001.
            String strImg = strName.substring(index + 1, indexEnd);
            String imgFile = m_strZipDir + strName;
            if (strImg.equals("000"))//文件名为000则是首帧图
            {
                continue;
            }
            if (!animMap.containsKey(imgSize)) {
                List<String> imgAnimFileList = new ArrayList<String>();
                imgAnimFileList.add(imgFile);
                // Every path in one list shares the same directory and size prefix, so sorting
                // orders frames by the text of their frame number; numbers need equal zero-padding
                // for 010 to come after 009.
                Collections.sort(imgAnimFileList);
                animMap.put(imgSize, imgAnimFileList);
            } else {
                List<String> imgAnimFileList = animMap.get(imgSize);
                imgAnimFileList.add(imgFile);
                Collections.sort(imgAnimFileList);
                animMap.put(imgSize, imgAnimFileList);
            }
        }

        return animMap;
    }


    /**
     * Parses names the same way as getGiftAnimMap but keeps only frame 000, giving one still-image
     * path per size; a later 000 entry for the same size replaces an earlier one.
     */
    public Map<Integer, String> getGiftImagMap() {
        Map<Integer, String> imgMap = new HashMap<Integer, String>();

        File mSegZipFile = new File(m_strZipFileName);
        ArrayList<String> fileNameList = new ArrayList<String>();
        try {
            fileNameList = ZipUtils.getEntriesNames(mSegZipFile);//查看压缩包下所有的文件名
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < fileNameList.size(); i++) {
            String strName = fileNameList.get(i);
            if (strName.contains("/") || strName.contains("\\"))//只处理根目录下的文件,不处理文件夹中的文件
            {
                continue;
            }
            int index = strName.indexOf("_");//文件名格式为 尺寸_帧号.扩展名
            if (index == -1) {
                continue;
            }

            String strSize = strName.substring(0, index);
            int imgSize = 0;
            int indexStart = strSize.lastIndexOf("/");//获取像素大小
            if (indexStart == -1) {
                imgSize = Integer.parseInt(strSize);
            } else {
                strSize = strSize.substring(indexStart + 1, strSize.length());
                imgSize = Integer.parseInt(strSize);
            }

            int indexEnd = strName.lastIndexOf(".");
            if (indexEnd == -1) {
                continue;
            }

            String strImg = strName.substring(index + 1, indexEnd);
            String imgFile = m_strZipDir + strName;
            if (strImg.equals("000"))//文件名为000则是首帧图
            {
                imgMap.put(imgSize, imgFile);
            }
        }

        return imgMap;
    }

}
