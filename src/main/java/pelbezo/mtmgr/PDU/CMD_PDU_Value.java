/*
 * Defines the 16-bit command codes that PDU classes put in m_Cmd from init(), plus two one-byte
 * subscription type values. Every command code is CMD_BASE plus a small offset, and no two codes
 * shown share an offset, so a new command needs an unused one. Related request and notification
 * codes usually sit on adjacent offsets, with the notification one above the request.
 */
package pelbezo.mtmgr.PDU;

public interface CMD_PDU_Value {
	/**
	 * 0x8000 as a short is -32768, so each code is negative in Java but has the high bit set as an
	 * unsigned 16-bit value; CMD_JoinMeeting is -32768 + 0x201 = -32255, which reads as 0x8201
	 * unsigned.
	 */
	public static final short CMD_BASE = (short)0x8000; 
	/**
	 * Standard CMD Value
	 */
	public static final short CMD_JoinMeeting = CMD_BASE + 0x201;
	public static final short CMD_LeaveMeeting = CMD_BASE + 0x206;
	public static final short CMD_Connect_Data = CMD_BASE + 0x203;
	public static final short CMD_KeepAliveData = CMD_BASE + 0x211;
	public static final short CMD_AllowVideo = CMD_BASE + 0x20D;
	public static final short CMD_DenyVideo = CMD_BASE + 0x20F;
	public static final short CMD_AllowSpeak = CMD_BASE + 0x209;
	public static final short CMD_DenySpeak = CMD_BASE + 0x20B;
	
	/**
	 * These notifications sit one offset above the requests above: AllowVideo 0x20D and
	 * Notify_AllowVideo 0x20E, DenySpeak 0x20B and Notify_DenySpeak 0x20C, KeepAliveData 0x211 and
	 * NOTIFY_KeepAliveData 0x212.
	 */
	public static final short CMD_Notify_UserJoin = CMD_BASE + 0x205;
	public static final short CMD_Notify_LeaveMeeting = CMD_BASE + 0x207;
	public static final short CMD_Notify_LeaveAWhile = CMD_BASE + 0x208;
	public static final short CMD_Notify_Connect_Data = CMD_BASE + 0x204;
	public static final short CMD_Notify_AllowVideo = CMD_BASE + 0x20E;
	public static final short CMD_Notify_DenyVideo = CMD_BASE + 0x210;
	public static final short CMD_Notify_AllowSpeak = CMD_BASE + 0x20A;
	public static final short CMD_Notify_DenySpeak = CMD_BASE + 0x20C;
	public static final short CMD_Notify_EndMeeting = CMD_BASE + 0x217;
	public static final short CMD_Notify_DS = CMD_BASE + 0x403;
	public static final short CMD_NOTIFY_KeepAliveData = CMD_BASE + 0x212;
	public static final short CMD_Notify_SyncObjectByCMD = CMD_BASE + 0x22E;
	public static final short CMD_Notify_SyncControlByCMD = CMD_BASE + 0x22F;
	public static final short CMD_Notify_JoinMeeting = CMD_BASE + 0x202;
	
	/**
	 * The class roster codes sit in the 0x22B to 0x22D run, with the request for all students'
	 * info followed by its notification.
	 */
	public static final short CMD_SubmitStudentInfoForClass = CMD_BASE + 0x22B;
	public static final short CMD_RequestAllStudentsInfoForClass = CMD_BASE + 0x22C;
	public static final short CMD_Notify_RequestAllStudentsInfoForClass = CMD_BASE + 0x22D;
	public static final short CMD_Notify_UserStatusInfo = CMD_BASE + 0x225;
	public static final short CMD_Notify_UserJoinEX = CMD_BASE + 0x220;
	public static final short CMD_Notify_UserJoinExOrder = CMD_BASE + 0x227;
	public static final short CMD_UserRoleChange = CMD_BASE + 0x224;
	public static final short CMD_SearchUser = CMD_BASE + 0x223;
    
	public static final short CMD_Notify_UserStatusInfoEX = CMD_BASE + 0x226;
	public static final short CMD_Notify_UserStatusInfoMass = CMD_BASE + 0x24C;
	
	/**
	 * The computer status request at 0x503 pairs with its notification at 0x504, declared further
	 * down.
	 */
	public static final short CMD_GetUserComputerStatues = CMD_BASE + 0x503;

	public static final short CMD_CLIENT_BEHAVIOR_NOTIFY_PDU = CMD_BASE + 0x255;
    
	public static final short CMD_Chat_New = CMD_BASE + 0x23A;
	public static final short CMD_ASK_QUESTION = CMD_BASE + 0x239;
	public static final short CMD_QUESTION_TEXTANSWER_PDU = CMD_BASE + 0x23E;
	/**
	 * Instant question and vote CMD Value
	 */
	public static final short CMD_FASTTEST_CREATE_CLOSE = CMD_BASE + 0x243;
	public static final short CMD_FASTTEST_ANSWER = CMD_BASE + 0x244;
	public static final short CMD_FASTTEST_NOTIFY_RESULT = CMD_BASE + 0x245;
	public static final short CMD_FASTTEST_VOTEDEV_INFO = CMD_BASE + 0x24F;
	public static final short CMD_FASTTEST_SUBSCRIB_SOMEONE = CMD_BASE + 0x24E;

	/**
	 * Not every code is in the 0x2xx range; this one uses the low offset 0x69, as do several
	 * server and line-query codes below.
	 */
	public static final short CMD_SERVER_NOTIFY_PDU = CMD_BASE + 0x69;
	/**
	 * CMD value for Name
	 */
	public static final short CMD_RequestNaming = CMD_BASE + 0x231;
	/**
	 * The naming codes occupy 0x230 to 0x235 and 0x249; the request at 0x231 is followed by the
	 * reply at 0x232.
	 */
	public static final short CMD_ReplyNaming = CMD_BASE + 0x232;
	public static final short CMD_StatComputeInfo = CMD_BASE + 0x230;
	public static final short CMD_NotifyNamingInfo = CMD_BASE + 0x233;
	public static final short CMD_RequestNamingRes = CMD_BASE + 0x235;
	public static final short CMD_RequestEndNaming = CMD_BASE + 0x234;
	public static final short CMD_REQUEST_NAMINGINFO = CMD_BASE + 0x249;
	
	/**
	 * CMD used by Call him
	 */
	public static final short CMD_Call_Host = CMD_BASE + 0x50D;
	public static final short CMD_Call_Presenter = CMD_BASE + 0x50E;

	public static final short CMD_Notify_GetUserComputerStatues = CMD_BASE + 0x504;
	/**
	 * Class test CMD Value
	 */
	public static final short CMD_CLASSTEST_GET_TESTRESULT = CMD_BASE + 0x241;
	/**
	 * The class test codes run from 0x23F to 0x242 and are declared out of numeric order.
	 */
	public static final short CMD_CLASSTEST_SUBMIT_TESTSCORE = CMD_BASE + 0x240;
	public static final short CMD_CLASSTEST_NOTIFY_ENDTEST = CMD_BASE + 0x23F;
	public static final short CMD_CLASSTEST_NOTIFY_TESTRESULT = CMD_BASE + 0x242;
	
	
	/**
	 * The offset 0x28 is distinct from 0x228 used by CMD_Notify_WebID_Duplicate, so the two codes
	 * do not collide.
	 */
	public static final short CMD_USERCOUNTS_NOTIFY_PDU = CMD_BASE + 0x28;

	/**
	 * The privilege codes run downward in declaration order, from 0x21D to 0x21A.
	 */
	public static final short CMD_Notify_MeetingPrivilegeInfo = CMD_BASE + 0x21D;
	public static final short CMD_Notify_PrivilegeInfoEX = CMD_BASE + 0x21C;
	public static final short CMD_Notify_PrivilegeInfo = CMD_BASE + 0x21B;
	public static final short CMD_RequestPrivilege = CMD_BASE + 0x21A;
    
	public static final short CMD_Notify_WebID_Duplicate = CMD_BASE + 0x228;
    
	public static final short CMD_ChangeMeetingMode = CMD_BASE + 0x22A;
    
	//Notify PDU
	public static final short CMD_Notify_PrivilegeResist = CMD_BASE + 0x50C;
	public static final short CMD_ForwardMessage = CMD_BASE + 0x501;
    
	public static final short CMD_DS = CMD_BASE + 0x402;
    
	//iMeeting PDU
	public static final short CMD_ScreenMonitor = CMD_BASE + 0x50B;
	public static final short CMD_LogFile = CMD_BASE + 0x511;
	public static final short CMD_AccountInfo = CMD_BASE + 0x50F;
    
	//Server中的CMD
	public static final short CMD_SERVERDOC_CONVERT_OPERATOR_PDU = CMD_BASE + 0x251;
	/**
	 * Each server-side document operation at an odd offset is followed by its result code at the
	 * next offset: 0x251 then 0x252, and 0x253 then 0x254.
	 */
	public static final short CMD_SERVERDOC_CONVERT_OPERATOR_RES_PDU = CMD_BASE + 0x252;
	public static final short CMD_SERVERDOC_QUERY_STATUS_PDU = CMD_BASE + 0x253;
	public static final short CMD_SERVERDOC_QUERY_STATUS_RES_PDU = CMD_BASE + 0x254;
	/**
	 * The WebDAV server query at 0x4F is followed by its result code at 0x50.
	 */
	public static final short CMD_GETWEBDAVSERVER_PDU = CMD_BASE + 0x4F;
	public static final short CMD_GETWEBDAVSERVERRES_PDU = CMD_BASE + 0x50;
	public static final short CMD_GETSNAPSHOOT_NOTIFY_PDU = CMD_BASE + 0x54;
	public static final short CMD_WEBDAVSERVER_NOTIFY_PDU = CMD_BASE + 0x4E;
	public static final short CMD_SERVER_NOTIFY_CLIENT_PDU = CMD_BASE + 0x1F;
    
	/*line parameters query,*/
	public static final short CMD_GETSERVERINFOEX2_PDU = CMD_BASE + 0x2B;
	public static final short CMD_GETSERVERINFORESEX_PDU = CMD_BASE + 0x25;
	public static final short CMD_LOGIN2CLIENT_NOTIFY_PDU = CMD_BASE + 0x66;
	
	public static final short CMD_SendUserMessage = CMD_BASE + 0x502;
	
	/**
	 * These are single-byte type values, not command codes, so they do not add CMD_BASE.
	 */
	public static final byte FS_TYPE_SUBSCRIB = 1;
	public static final byte FS_TYPE_UNSUBSCRIB = 2;
	
	/**
	 * 0x500 and 0x400 start the two blocks that hold the forwarded-message codes (0x501, 0x502)
	 * and the bulk-data and DS codes (0x401 to 0x403).
	 */
	public static final short CMD_ForwardHead_DEFAULT = CMD_BASE + 0x500;
	public static final short CMD_StreamHead_PDU_DEFAULT = CMD_BASE + 0x400;
	public static final short CMD_SendBulkData = CMD_BASE + 0x401;
}
