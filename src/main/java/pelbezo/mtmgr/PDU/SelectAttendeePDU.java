/*
 * Serializes an attendee selection event, either a quick-answer race or a random draw, under
 * command code 0x8258. After the base header, encode writes the type, count and time bytes, an int
 * start time, a one-byte attendee count followed by each AttendeeInfo, and a string map. decode
 * mirrors this order and appends the attendees it reads to m_Attendee_List. AttendeeInfo borrows
 * the owning PDU's string writer and reader, so nicknames are encoded the same way as the rest of
 * the message.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class SelectAttendeePDU extends IPDU {
    //类型
    public static final byte SA_TYPE_UNKNOWN            = 0x00;
    public static final byte SA_TYPE_RACE_START         = 0x01;
    public static final byte SA_TYPE_RACE_END           = 0x02;
    public static final byte SA_TYPE_RACE_ATTENDEE_ANSWER   = 0x03;
    public static final byte SA_TYPE_RACE_ANSWER_RESULT = 0x04;
    public static final byte SA_TYPE_RACE_STOP          = 0x05;	//抢答停止，并未选出
    public static final byte SA_TYPE_RACE_ATTENDEE_SELECTED = 0x06;
    public static final byte SA_TYPE_RACE_GOOD_ANSWER   = 0x07;		//抢答优秀
	
    public static final byte SA_TYPE_RANDOM_START       = 0x32;
    public static final byte SA_TYPE_RANDOM_START_FAILED     = 0x33;
    public static final byte SA_TYPE_RANDOM_END         = 0x34;
    public static final byte SA_TYPE_RANDOM_USER_LIST = 0x35; 		//抽奖参与者名单
    public static final byte SA_TYPE_RANDOM_STOP = 0x36; 			//抽奖结束，并未选出
    public static final byte SA_TYPE_RANDOM_USER_RESULT = 0x37;		//抽奖出结果
    public static final byte SA_TYPE_RANDOM_GOOD_ANSWER   = 0x38;		//抽奖优秀
	
    //扩展Key
    public static final String SA_INFO_SHOW_NOTIFY = "sn";
	
    public static final String SA_INFO_VALUE_YES = "1";

    //与会人员信息
    public static class AttendeeInfo
    {
        public String strNickName = new String();
        public long ullWebID = 0;
		
		/**
		 * Writes the nickname and then the 64-bit web id. decode must read them in this same
		 * order.
		 */
		public void encode(IPDU PDU, ByteBuffer Dest)
        {
			PDU.WriteString(Dest, this.strNickName);
            Dest.putLong(this.ullWebID);
        }
		
        public void decode(IPDU PDU, ByteBuffer Src)
        {
			this.strNickName = PDU.ReadString(Src);
            this.ullWebID = Src.getLong();
        }
    }

    public byte m_bType = SA_TYPE_UNKNOWN;    
    public byte m_bCount = 0;    				//抽奖活动，条目
    public byte m_bTime = 0;
    public int m_dwStartTime = 0;

    public ArrayList<AttendeeInfo> m_Attendee_List = new ArrayList<AttendeeInfo>();
    public Map<String, String> m_Info = new TreeMap<String, String>();
    
    @Override
    public void init() 
    {
        m_Cmd = (short) 0x8258;
    }

    @Override
    public boolean encode(ByteBuffer Dest)
    {
        if(false==BaseEncode(Dest))
            return false;
        Dest.put(m_bType);
        Dest.put(m_bCount);
        Dest.put(m_bTime);
        Dest.putInt(m_dwStartTime);
        // The list size is narrowed to a signed byte. A list of 300 writes 44 and encodes only its
        // first 44 entries. A list of 200 writes -56, so the loop body never runs and no attendees
        // follow the count.
        byte nCount = (byte) m_Attendee_List.size();
        Dest.put(nCount);
        for (byte i=0; i<nCount; i++)
        {
            AttendeeInfo Info = m_Attendee_List.get(i);
            Info.encode(this, Dest);
        }
        WriteMap(Dest, m_Info, String.class, String.class);
        return true;
    }
    
    @Override
    public boolean decode(ByteBuffer Src)
    {
        // When the base decode fails, the body is skipped and the method returns false at the end.
        if(BaseDecode(Src))
        {
            m_bType = Src.get();
            m_bCount = Src.get();
            m_bTime = Src.get();
            m_dwStartTime = Src.getInt();
            
            // A received count of 128 or more reads as negative, so no attendees are decoded.
            // Otherwise the new entries are added after any already in the list.
            byte nCount = Src.get();
            for (byte i=0; i<nCount; i++)
            {
                AttendeeInfo Info = new AttendeeInfo();
                Info.decode(this, Src);
                m_Attendee_List.add(Info);
            }
            ReadMap(Src, m_Info, String.class, String.class);
            return true;
        }
        return false;
    }
}
