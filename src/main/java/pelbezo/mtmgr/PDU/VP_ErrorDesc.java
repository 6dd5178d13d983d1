/*
 * Maps numeric error codes to descriptive messages, mostly in Chinese, through one shared
 * instance. The private constructor fills an array whose index is the error code. getInstance
 * hands out the instance built when the class loads. getDesc looks a code up and returns a generic
 * unknown-error message for codes past the end of the table. No set-up call is needed, since the
 * table is complete before getInstance can return.
 */
package pelbezo.mtmgr.PDU;

public class VP_ErrorDesc {

   /**
    * Built eagerly during class initialisation, so getInstance never returns null and no locking
    * is needed to create it.
    */
   static private VP_ErrorDesc _instance = new VP_ErrorDesc();

   /**
    * Indexed directly by error code: the slot at index N holds the text for code N, so entries
    * must stay in code order with no gaps.
    */
   protected String[] Desc = null;


   private VP_ErrorDesc() {
      super();
      // The length of 41 sets the known codes to 0 through 40. Adding a code means growing this
      // array first, because assigning past its end throws ArrayIndexOutOfBoundsException while
      // the class loads.
      Desc = new String[41];

      Desc[0] = "OK";                                                                                    // 0         成功
      Desc[1] = "客户端、服务器版本号不匹配";                                                             // 1         客户端版本号不匹配
      Desc[2] = "数据连接失败";                                                                          // 2
      Desc[3] = "命令连接失败";                                                                          // 3
      Desc[4] = "登录服务器连接失败";                                                                    // 4
      Desc[5] = "audio codec不匹配";                                                                     // 5         audio codec不匹配
      Desc[6] = "同一个WebID重复登录";                                                                   // 6         同一个WebID重复登录
      Desc[7] = "RoomServer应答超时";                                                                    // 7         应答超时
      Desc[8] = "LoginServer应答超时";                                                                   // 8         应答超时
      Desc[9] = "DFServer连接失败";                                                                      // 9         DFServer连接失败
      Desc[10] = "MFServer连接失败";                                                                      // 10        MFServer连接失败
      Desc[11] = "DS连接失败";                                                                           // 11        DS连接失败
      Desc[12] = "RoomServer不能使用";                                                                   // 12        RoomServer不能使用
      Desc[13] = "内存分配失败";                                                                         // 13        内存分配失败
      Desc[14] = "NULL pointer";                                                                         // 14
      Desc[15] = "没有服务器可以使用";                                                                   // 15        没有服务器可以使用
      Desc[16] = "超过最大用户数量";                                                                     // 16        超过最大用户数量
      Desc[17] = "包大小不匹配";                                                                         // 17        包大小不匹配
      Desc[18] = "实例化CMeeting失败";                                                                   // 18        实例化CMeeting失败
      Desc[19] = "应该是data-docview连接";                                                               // 19        应该是data-docview连接
      Desc[20] = "CMD连接没有JoinMeeting";                                                               // 20        CMD连接没有JoinMeeting
      Desc[21] = "应该是没有用户在usermap";                                                              // 21        应该是没有用户在usermap
      Desc[22] = "未知的连接名";                                                                         // 22        未知的连接名
      Desc[23] = "视频订阅失败";                                                                         // 23        视频订阅失败
      Desc[24] = "发送LoginData失败";                                                                    // 24        发送LoginData失败
      Desc[25] = "大视频连接建立失败";                                                                   // 25        大视频连接建立失败
      Desc[26] = "RoomServer已经被重启,用于代理服务器";                                                  // 26        RoomServer已经被重启,用于代理服务器
      Desc[27] = "取不到同步对象";                                                                       // 27        取不到同步对象
      Desc[28] = "代理已经存在此用户ID";                                                                 // 28        代理已经存在此用户ID
      // Codes 26 and 29 carry the same text, so a message alone cannot tell these two codes apart.
      Desc[29] = "RoomServer已经被重启,用于代理服务器";                                                  // 29        RoomServer已经被重启,用于代理服务器
      Desc[30] = "不可识别的命令ID号";                                                                   // 30        不可识别的命令ID号
      Desc[31] = "代理服务器未准备好";                                                                   // 31        代理服务器未准备好
      Desc[32] = "交互服务器未准备好";                                                                   // 32        交互服务器未准备好
      Desc[33] = "代理服务器人数超过最大值";                                                             // 33        代理服务器人数超过最大值
      Desc[34] = "ProxyServer应答超时";                                                                  // 34        应答超时
      Desc[35] = "加密狗验证失败";                                                                             // 35        加密狗验证失败
      Desc[36] = "会议类型和服务器类型不匹配（海量会议连到交互/代理 或者普通会议连到海量服务器）";             // 36
      // Code 37's text describes a data notification between servers rather than an error, so a
      // non-zero code does not always mean a failure.
      Desc[37] = "服务器间通信时，PDU包含数据的通知，不是错误";                                                // 37
      Desc[38] = "服务器IP地址没有配置";                                                                       // 38
      Desc[39] = "代理服务器与交互服务器没有相同的ISP";                                                        // 39
      Desc[40] = "需要用户切换登录服务器";                                                                     // 40

   }

   static public VP_ErrorDesc getInstance() {
      return _instance;
   }

   /**
    * Only the upper bound is checked. Code 40 returns the last entry and 41 or above returns the
    * unknown-error text, while a negative code goes straight to the array index, where Java throws
    * ArrayIndexOutOfBoundsException.
    */
   public String getDesc( int ErrCode ) {
      if (ErrCode>=Desc.length)
         return "未知错误";
      else
         return Desc[ErrCode];
   }
}
