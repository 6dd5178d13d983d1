/*
 * Carries a server notification PDU in which a type, a server ID, a delay and a config string
 * follow the base header. encode and decode walk these fields in the same order, and init sets the
 * command code.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class WebDAVServerNotifyPDU extends IPDU {

   // webdavserver通知非有效服务器(处理不来这个用户的需求)
   public static final int NOTIFY_WEBDAVSVR_ABNORMAL = 0x01;

   // 没有服务器可以处理，通知，则尝试等待
   public static final int NOTIFY_WEBDAVSVR_NOSVRTOHAVESVR = 0x02;


   /**
    * m_strConfig is left null here, and m_Cmd stays unset until init is called.
    */
   public WebDAVServerNotifyPDU() {
      super();
      m_wType = 0;
      m_dwServerID = 0;
      m_dwDelayTime = 0;
   }

   public void init() {
      m_Cmd = CMD_PDU_Value.CMD_WEBDAVSERVER_NOTIFY_PDU;
   }


   /**
    * Returns false if the base header cannot be written. The field order here must match decode
    * exactly, since the fields carry no tags.
    */
   public boolean encode(ByteBuffer Dest) {
      if (!BaseEncode(Dest))
         return false;
      Dest.putShort(this.m_wType);
      Dest.putInt(this.m_dwServerID);
      Dest.putInt(this.m_dwDelayTime);
      this.WriteString(Dest, this.m_strConfig);
      return true;
   }

   public boolean decode(ByteBuffer Src) {
      if (!BaseDecode(Src))
         return false;
      this.m_wType = Src.getShort();
      this.m_dwServerID = Src.getInt();
      this.m_dwDelayTime = Src.getInt();
      this.m_strConfig = ReadString(Src);
      return true;
   }
   public short m_wType;
   public int m_dwServerID;
   public int m_dwDelayTime;
   public String m_strConfig;
}
