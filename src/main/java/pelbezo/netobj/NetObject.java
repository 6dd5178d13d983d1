/*
 * Base for objects that travel between clients. Each instance gets a random GUID when built, and
 * encode and decode share a header of version byte, GUID, creation ID and attribute bits. A remote
 * method call arrives as a stream, which onCallProcedure(VPByteStream) splits into a function name
 * and typed arguments, parsing each argument through parseProperty. The resulting list then goes
 * to the subclass's onCallProcedure(String, List). Custom argument types are built through the
 * client given to setNetObjClient, so it must be set before such calls arrive.
 */
package pelbezo.netobj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pelbezo.common.VPLog;

public abstract class NetObject extends ArchiveObj{
    public boolean m_bIncludeVersion;

    protected static final byte VERSION = 0x02;

    public abstract String getNetClassName();

    /**
     * Returns this instance's own GUID, not a per-class value. It hands back the live field, so a
     * caller that changes it alters this object's ID.
     */
    public WGuid getNetClassID() {
        return m_wgObjID;
    }

    public long m_uCreateID;

    public int m_dwAttrib;

    /**
     * Every new instance gets a fresh random ID, which decode later overwrites when state arrives
     * from a stream.
     */
    public NetObject() {
        m_wgObjID.generateGuID();
        m_uCreateID = 0;
        m_dwAttrib = 0;
    }

    public void recycle() {

    }

    public void setNetObjClient( INetObjClient poClient ) {
        m_pNetObjClient = poClient;
    }

    public INetObjClient getNetObjClient() {
        return m_pNetObjClient;
    }

    /**
     * Also reads the version byte into m_bVersion, so an object decoded from older data writes
     * that same version back on encode instead of VERSION.
     */
    public void decode(VPByteStream is ) throws IOException {
        m_bVersion = is.readByte();
        m_wgObjID.decode(is);
        m_uCreateID = is.readLong();
        m_dwAttrib = is.readInt();
    }

    public void encode(VPByteStream os) throws IOException {
        os.writeByte(m_bVersion);
        m_wgObjID.encode(os);
        os.writeLong(m_uCreateID);
        os.writeInt(m_dwAttrib);
    }

    // 处理属性参数
    public Object parseProperty(String pParamType, VPByteStream is) {
        // Type names are compared ignoring case, except that "BOOL" differs from "bool", and the
        // first matching branch wins. Every 32-bit type is read as a signed Integer, so unsigned
        // values above 0x7FFFFFFF come out negative. BYTE, unsigned char and WORD are widened to
        // non-negative Integers. null means a read error, a failed custom creation, or an unknown
        // type with no client set.
        Object ret = null;

        try
        {
            if (pParamType.equalsIgnoreCase("int"))
            {
                ret = new Integer(is.readInt());
            }
            else if (pParamType.equalsIgnoreCase("bool") && !pParamType.equals("BOOL"))
            {
                ret = new Boolean(is.readBoolean());
            }
            else if (pParamType.equalsIgnoreCase("BOOL"))
            {
                ret = new Integer(is.readInt());
            }
            else if (pParamType.equalsIgnoreCase("char"))
            {
                // Signed, so a stored 0xFF gives Byte -1, unlike "unsigned char", which gives
                // Integer 255.
                ret = new Byte(is.readByte());
            }
            else if (pParamType.equalsIgnoreCase("unsigned char"))
            {
                ret = new Integer(is.readUnsignedByte());
            }
            else if (pParamType.equalsIgnoreCase("unsigned int"))
            {
                ret = new Integer(is.readInt());
            }
            else if (pParamType.equalsIgnoreCase("DWORD"))
            {
                ret = new Integer(is.readInt());
            }
            else if (pParamType.equalsIgnoreCase("long"))
            {
                ret = new Integer(is.readInt());
            }
            else if (pParamType.equalsIgnoreCase("unsigned long"))
            {
                ret = new Integer(is.readInt());
            }
            else if (pParamType.equalsIgnoreCase("double"))
            {
                ret = new Double(is.readDouble());
            }
            else if (pParamType.equalsIgnoreCase("float"))
            {
                ret = new Float(is.readFloat());
            }
            else if (pParamType.equalsIgnoreCase("WString"))
            {
                ret = new String(is.readVPString());
            }
            else if (pParamType.equalsIgnoreCase("BYTE"))
            {
                ret = new Integer(is.readUnsignedByte());
            }
            else if (pParamType.equalsIgnoreCase("ULONGLONG"))
            {
                ret = new Long(is.readLong());
            }
            else if (pParamType.equalsIgnoreCase("LONGLONG"))
            {
                ret = new Long(is.readLong());
            }
            else if (pParamType.equalsIgnoreCase("WORD"))
            {
                ret = new Integer(is.readUnsignedShort());
            }
            else if (pParamType.equalsIgnoreCase("WGUID"))
            {
                WGuid wgContent = new WGuid();
                wgContent.decode(is);
                ret = wgContent;
            }
            else if (pParamType.equalsIgnoreCase("WGUIDArray"))
            {
                List<WGuid> oList = new ArrayList<WGuid>();
                oList = ( List<WGuid>)is.readVPObjList( WGuid.class );
                ret = oList;
            }
            else
            {
                // 自定义类型
                if (m_pNetObjClient != null)
                {
                    NetObject pNetObj;
                    pNetObj = m_pNetObjClient.createNetObj(pParamType);

                    if (pNetObj != null)
                    {
                        pNetObj.decode(is);
                        ret = pNetObj;
                    }
                    else
                    {
                        // 创建失败
                        ret = null;
                    }
                }
            }
        }
        catch( IOException e )
        {
            ret = null;
        }
        return ret;
    }

    protected INetObjClient m_pNetObjClient;

    /**
     * Reads a function name, then pairs of type name and value until the stream is empty. For
     * example, a stream holding "SetPage", "int", 5 dispatches onCallProcedure("SetPage", [5]).
     * The first parameter that parses to null is logged and the whole call is dropped. An
     * IOException drops the call without logging, so a partial argument list never reaches the
     * subclass.
     */
    public void onCallProcedure(VPByteStream is  ) {
        String strFunName;
        List<Object> oList = new ArrayList<Object>();
        try {
            strFunName = is.readVPString();
            // Relies on available() to find the end of the arguments, so the stream must hold
            // exactly one call.
            while( is.available() > 0 ) {
                String strParamType = is.readVPString();
                Object obj = parseProperty( strParamType, is );
                if( obj == null ) {
                    VPLog.logE("- onCallProcedure ParseProperty error obj_id=%s fun_name=%s", getNetClassID().toString(), strFunName);
                    return;
                }
                oList.add( obj );
            }
        }catch( IOException e ) {
            return;
        }
        onCallProcedure( strFunName, oList );
    }

    public abstract void onCallProcedure( String strFunName, List<Object> oList );
    public abstract int getChildObjID(List<String> pLinkObjID, boolean bRecur);
    /**
     * Starts at VERSION, and within this class only decode changes it.
     */
    protected byte m_bVersion = VERSION;
    protected WGuid m_wgObjID = new WGuid();
}
