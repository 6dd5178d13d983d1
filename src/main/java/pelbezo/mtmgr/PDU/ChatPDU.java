/*
 * Carries one chat message: after the base header, encode writes the source and target user ids, a
 * message-type byte, the packet property map and a count-prefixed list of ChatInfo segments, and
 * decode reads them back in the same order. Packet-level metadata lives in PropMap under the short
 * keys declared here, and every accessor reads it back as text, parsing numbers only when asked.
 * Content and voice details come from the ChatInfo entries, each with its own PropMap. decode adds
 * segments to ChatList without clearing it, so it should be given a fresh instance.
 */
package pelbezo.mtmgr.PDU;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import pelbezo.common.TfxStr;

public class ChatPDU extends IPDU 
{
	/**
	 * The source and target user ids are the first two ints after the base header, in this order.
	 */
	public int ReqSourceUserID = 0;
	public int ReqTargetUserID = 0;
	
	/**
	 * isChat compares this with MSG_TYPE_DELETE, so a type of 99 keeps a packet from counting as
	 * chat whatever its properties are.
	 */
	public byte bMessageType = 0;
	
	public static byte MSG_TYPE_PUBLIC = 1;
	public static byte MSG_TYPE_TO_THE_ONE = 2;
	public static byte MSG_TYPE_TO_ASK_TEACHER = 3;
	public static byte MSG_TYPE_TO_TEACHER_ANSWER = 4;
	public static byte MSG_TYPE_DELETE = 99;
	
	/**
	 * Keys into the packet's PropMap; values are always strings, and the getters below parse them
	 * when they are read.
	 */
	public static String TIME = "tme";
	public static String NICKNAME = "nme";
	public static String SENDERID = "sid"; //用户在meeting里的ID
	public static String SENDERWEBID = "swd";
	public static String SENDERTYPE = "sdt";
	public static String DESTUSERNAME = "dnm";
	public static String DESTID = "did";
	public static String DESTWEBID = "dwd";
	public static String ENDTAG = "rtn";
	public static String CHATINDEX = "cin";
	public static String CHATONCECOUNT = "coc";
	public static String CHATOLDINDEX = "coi";
	public static String CHATMSGTYPE = "ofm";
	public static String CHATCLEAR = "clr";
	public static String CHATMINSERIALNUM = "min";
	public static String WRFCHATID = "wrfcid";
	
	// 聊天消息删除标记
	public static String CHATDELETED = "chatdel";
	public static String CHATDELETED_V = "1";
	
	public static String CHATMSGEND = "ofe"; //表签发送结束
	public static String CHATMSGEND_NODATA = "1"; //只标记结束，没有数据
	public static String CHATMSGEND_DATAEND = "2";//表签发送结束，也是数据的最后分段
	public static String CHATMSGEND_HAVEDATASEND = "3";//表签发送结束，还将发送数据
	
	// 聊天记录不可删除标记 / 礼物消息标记 / 礼物GUID (chat/ChatNewAdapter, chat/ChatMgr.sendGift)
	public static String CHATCANDELETE = "cnd";
	public static String CHATCANDELETE_V = "1";
	public static String GIFTMSG = "gft";
	public static String GIFTMSG_V = "1";
	public static String CONGIFT_GUID = "ggd";
	
	public enum SystemNotifyType { SystemNotifyNone, SystemNotifyWelcome, SystemNotifyDenyChat, SystemNotifyDenyChatCancel }
	// Local notices only, never sent.
	public SystemNotifyType enumSystemNotifyType = SystemNotifyType.SystemNotifyNone;
	
	/**
	 * The voice checks look up CONVOICEMSG and CONVOICEMSGLEN in each ChatInfo's own map, not in
	 * the packet's map.
	 */
	public static String CONIMAGE = "img";
	public static String CONEMOTION = "emo";
	public static String CONVOICEMSG = "vmg";
	public static String CONVOICEMSGLEN = "vln";
	public static String CONCOLOR = "col";
	public static String CONSIZE = "siz";
	public static String CONFORMAT = "fmt";
	public static String CONUNDERLINE = "udl";
	public static String CONDELETELINE = "dtl";
	public static String CONBOLD = "bld";
	public static String CONITALIC = "itc";
	
	public static String CMDKICKOUT = "ko"; //踢用户
	public static String CMDYUNTAI_ACTION = "yta"; //指定云台移动
	public static String CMDYUNTAI_QUERY = "ytq"; //查询云台信息
	public static String CMDYUNTAI_RESPONSE = "ytr"; //云台查询回复
	public static String CMDYUNTAI_SET = "yts"; //设置云台信息
	public static String VIDEO_RECON_TOK = "vr"; //切换视频链接
	public static String AUDIO_RECON_TOK = "ar"; //切换音频链接
	
	public static String CMDASSIST_OPT = "ao"; //Assist 相关操作
    public static String ASSIST_OPT_PREV = "prev"; //上一页
    public static String ASSIST_OPT_NEXT = "next"; //下一页
    public static String ASSIST_OPT_CPS = "cps:"; //翻到某一页 cps:NN
    public static String ASSIST_OPT_UPPIC = "uppic:"; //上传 uppic:用户输入内容
    public static String ASSIST_OPT_SWTDOC = "swtdoc"; //切换文档
	
	public static String CMDASSIST_RESPONSE = "arsp"; //Assist 客户端回复, 如下载图片成功，上传失败等，
    public static String ASSIST_RESPONSE_DLPIC = "dlpic:"; //下载图片某一页 dlpic:NN
    public static String ASSIST_RESPONSE_UPPIC = "uppic:"; //上传 uppic:lean_id;picpath;[...]
    public static String ASSIST_RESPONSE_PICERR = "picerr:";//下载失败  picerr:user_id;path
	
	/**
	 * Segments kept in wire order; getChatContent joins their m_content in the same order.
	 */
	public ArrayList<ChatInfo> ChatList = new ArrayList<ChatInfo>();
	/**
	 * A TreeMap keeps its keys sorted and holds each key once, so putting a key again replaces its
	 * earlier value.
	 */
	public Map<String,String> PropMap = new TreeMap<String,String>();
	
	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Chat_New;
	}
	
	@Override
	public boolean encode(ByteBuffer Dest) 
	{
		// If the base header cannot be written, encode stops before any chat field.
		if(BaseEncode(Dest) == false)
			return false;
		
		Dest.putInt(ReqSourceUserID);
		Dest.putInt(ReqTargetUserID);
		Dest.put(bMessageType);	
		
		WriteMap(Dest,PropMap,String.class,String.class);
		
		// The size is cast to a byte and the loop is bounded by that byte, so only lists of at
		// most 127 entries are written in full.
		byte ncount=(byte)ChatList.size();
		Dest.put(ncount);
		for(int i=0;i<ncount;i++)
		{
			ChatInfo mystr=ChatList.get(i);
			mystr.encode(this, Dest);
		}
		
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) 
	{
		// Fields must be read in exactly the order encode writes them, because the buffer has no
		// field tags.
		if(BaseDecode(Src) == false)
			return false;
		
		ReqSourceUserID = Src.getInt();
		ReqTargetUserID = Src.getInt();
		bMessageType = Src.get();
		
		ReadMap(Src,PropMap,String.class,String.class);
		
		// The count is read as a signed byte, so a count byte of 0x80 or above reads as negative
		// and no segments are added.
		byte ncount=Src.get();
		for(int i=0;i<ncount;i++)
		{
			ChatInfo mystr=new ChatInfo();
			mystr.decode(this, Src);
			ChatList.add(mystr);
		}
		
		return true;
	}
	
	public void markDeleted()
	{
		// isDeleted checks for exactly this value, so any other value under the key does not count
		// as deleted.
		PropMap.put(CHATDELETED, CHATDELETED_V);
	}
	
	public boolean isDeleted()
	{
		String strDeleteMark = PropMap.get(CHATDELETED);
		return (strDeleteMark != null) && strDeleteMark.equals(CHATDELETED_V);
	}
	
	public boolean isChat()
	{
		String strMsgEnd = PropMap.get(CHATMSGEND);
		// A packet counts as chat only if it has no clear flag, its type is not 99, and its end
		// mark is absent or "3". For example, an end mark of "2" closes a history batch and
		// returns false.
		return (!isClearFlag()) && (MSG_TYPE_DELETE != bMessageType) && 
				((strMsgEnd == null) 
					|| strMsgEnd != null && strMsgEnd.equals(CHATMSGEND_HAVEDATASEND));
	}
	
	public boolean isClearFlag()
	{
		String strText = PropMap.get(CHATCLEAR);
		// Any non-empty value counts, so "0" under "clr" still marks a clear.
		return strText != null && !strText.isEmpty();
	}
	
	public int getChatIndex()
	{
		int nChatIndex = 0;
		String strChatIndex = PropMap.get(CHATINDEX);
		if (strChatIndex != null && !strChatIndex.isEmpty())
		{
			// If the key is missing or empty the result is 0; a non-numeric value makes
			// Integer.valueOf throw NumberFormatException.
			nChatIndex = Integer.valueOf(strChatIndex);
		}
		return nChatIndex;
	}
	
	public int getWRFChatID()
	{
		int nWRFChatID = 0;
		String strWRFChatID = PropMap.get(WRFCHATID);
		if (strWRFChatID != null && !strWRFChatID.isEmpty())
		{
			nWRFChatID = Integer.valueOf(strWRFChatID);
		}
		return nWRFChatID;
	}
	
	public String getChatRecordTimeRaw()
	{
		String strText = PropMap.get(TIME);
		// Never returns null; a missing time becomes "".
		return strText != null ? strText : "";
	}
	
	public String getChatRecordTime()
	{
        String strTime = null;

        String strText = PropMap.get(TIME);
        // Unlike the raw getter, a missing or empty time returns null here.
        if (strText == null || strText.isEmpty())
        	return strTime;
                        
        if (strText != null && !strText.isEmpty())
        {
        	// The text must begin with "HH:mm". With fewer than five characters, substring throws.
        	strText = strText.substring(0, 5);
        }

        // An hour below 12 gets the morning prefix, otherwise the afternoon one: "14:05:33"
        // becomes "14:05" and then "下午 14:05".
        if (Integer.valueOf((strText.substring(0, 2))) < 12)
        {
            strTime = String.format("上午 %s",strText);
        }
        else
        {
        	strTime = String.format("下午 %s", strText);
        }

        return strTime;
	}
	
	public int getChatRecordTime2()
	{
        int nResult = 0;

        String strText = PropMap.get(TIME);
                        
        if (strText != null && !strText.isEmpty())
        {
        	strText = strText.substring(0, 5);
        }
        
        // The parts at positions 1 and 2 around ":" are used as hour and minute. "09:30" gives 9 *
        // 60 + 30 = 570 minutes since midnight, and 0 is returned when either part is empty.
        String strHour = TfxStr.tfxGetParm(strText, ":", 1);
        String strMinute = TfxStr.tfxGetParm(strText, ":", 2);
        if (!strHour.isEmpty() && !strMinute.isEmpty())
        {
        	nResult = (Integer.valueOf(strHour) * 60 + Integer.valueOf(strMinute));
        }

        return nResult;
	}
	
	/**
	 * "ofe" mark "1" or "2": the last PDU of a history batch.
	 */
	public boolean isEnd()
	{
		String strMsgEnd = PropMap.get(CHATMSGEND);
		return CHATMSGEND_NODATA.equals(strMsgEnd) || CHATMSGEND_DATAEND.equals(strMsgEnd);
	}
	
	/**
	 * "老师" for a sender marked as host/assistant ("sdt" = "1"), else empty.
	 */
	public String getSenderRoleName()
	{
		return "1".equals(PropMap.get(SENDERTYPE)) ? "老师" : "";
	}
	
	public String getSenderName()
	{
		String strValue = PropMap.get(NICKNAME);
		return (strValue != null && !strValue.isEmpty()) ?  strValue : "";
	}
	
	public long getSenderWebID()
	{
		long nValue = 0;
		String strValue = PropMap.get(SENDERWEBID);
		if (strValue != null && !strValue.isEmpty())
		{
			// BigInteger accepts decimal ids beyond Long.MAX_VALUE, and longValue keeps the low 64
			// bits: "18446744073709551615" becomes -1.
			nValue = new BigInteger(strValue).longValue();
		}
		return nValue;
	}
	
	public long getSendToWebID()
	{
		long nValue = 0;
		String strValue = PropMap.get(DESTWEBID);
		if (strValue != null && !strValue.isEmpty())
		{
			nValue = new BigInteger(strValue).longValue();
		}
		return nValue;
	}
	
	public String getChatContent()
	{
		String strContent = "";
        // Segments are joined with no separator; null entries are skipped.
        for (int i=0; i<ChatList.size(); i++)
        {
        	ChatInfo pInfo = ChatList.get(i);
        	if (pInfo != null) 
        	{
                strContent += pInfo.m_content;
        	}
        	
        }
        return strContent;
	}
	
	public boolean isTeacher()
	{
		String strValue = PropMap.get(SENDERTYPE);
		// The same "sdt" check as getSenderRoleName.
		return (strValue != null && strValue.equalsIgnoreCase("1"));
	}
	//判断是否是语音消息
	public boolean isVoiceMsg()
	{
		ChatInfo Info;
		int i;
		
		// Returns true at the first segment whose "vmg" value is "1".
		for ( i=0; i<ChatList.size(); i++)
		{
			Info = ChatList.get(i);
			if(Info != null)
			{
				String imgValue = Info.PropMap.get(CONVOICEMSG);
				if((imgValue != null) && (imgValue.equalsIgnoreCase("1")))//是语音文件 
				{
					return true;
				}
			}
		}
		return false;
	}
	//获取语音消息长度
	public int getVoiceMsgLength()
	{
		ChatInfo Info;
		int i;
		for ( i=0; i<ChatList.size(); i++)
		{
			Info = ChatList.get(i);
			if(Info != null)
			{
				String imgValue = Info.PropMap.get(CONVOICEMSG);
				if((imgValue != null) && (imgValue.equalsIgnoreCase("1")))//是语音文件 
				{
					// Takes the length from the first voice segment that has a "vln" value; voice
					// segments without one are passed over, and 0 means none was found.
					String strVmgLength = Info.PropMap.get(CONVOICEMSGLEN);
					if(strVmgLength != null)
					{
						return Integer.valueOf(strVmgLength);
					}
				}
			}
		}
		return 0;
	}
	
}
