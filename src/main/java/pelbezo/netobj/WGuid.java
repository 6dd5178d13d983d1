/*
 * Stores a 16-byte identifier. It can be filled randomly, parsed from or printed as 32 hex digits,
 * compared byte by byte, and read or written as raw bytes on a VPByteStream.
 */
package pelbezo.netobj;

import java.io.IOException;

import pelbezo.common.VPUtils;

public class WGuid {

    // 清空
    public final void clear() {
        for(int i=0;i<16;i++)
        {
            id[i] = 0;
        }
    }

    // 随机生成一个id
    public final void generateGuID() {
        // Depends on VPUtils.generateGUID giving exactly 32 hex digits; any other length leaves
        // the ID cleared by fromStr.
        String strGuid = VPUtils.generateGUID();
        fromStr(strGuid);
    }

    // 是否已经设置 ID
    public final boolean isSet() {
        for(int i=0;i<16;i++)
        {
            if (id[i] != 0)
                return true;
        }
        return false;
    }

    // 从字符串里生成一个 guid
    public final void fromStr( String strGuid ) {
        clear();
        // Any length other than 32 leaves every byte zero. Each pair of hex digits becomes one
        // byte: "AB" parses to 171 and is stored as (byte)-85. A non-hex pair throws
        // NumberFormatException after the earlier bytes are already set.
        if (strGuid.length() == 32) {
            int nIndex  = 0;
            for ( int i=0;i< strGuid.length()-1;i+=2 ) {
                String strByte = strGuid.substring(i, i + 2);
                int nOneData = Integer.parseInt(strByte, 16);
                id[nIndex] = (byte)nOneData;
                nIndex++;
            }
        }
    }

    // 转化为字符串
    public final String toString() {
        String strGuidAll = new String();
        for(int nIndex=0;nIndex<16;nIndex++) {
            String strGuid = new String();
            int nOneData = id[nIndex];
            // Bytes are sign-extended: -85 becomes "FFFFFFAB" and is cut to its last two digits
            // "AB", while 5 becomes "5" and is padded to "05".
            strGuid = Integer.toHexString(nOneData);
            strGuid = strGuid.toUpperCase();

            String output = strGuid;
            if (strGuid.length() > 2) {
                int str_len = strGuid.length() - 2;
                output = strGuid.substring(str_len, str_len + 2);
            } else if (strGuid.length() < 2) {
                output = "0" + output;
            }
            strGuidAll += output;
        }
        return strGuidAll;
    }

    // 是否相等
    public final boolean equals(WGuid other) {
        boolean bEqual = true;
        if (id.length == other.id.length) {
            for(int i=0;i<id.length;i++)
            {
                if (id[i] != other.id[i])
                {
                    bEqual = false;
                    break;
                }
            }
        }
        else
        {
            bEqual = false;
        }

        return bEqual;
    }

    public final void decode(VPByteStream is) throws IOException {
        is.readFully( id );
    }

    public final void encode(VPByteStream os) throws IOException {
        os.write(id);
    }

    protected byte[]                    id = new byte[16];
}
