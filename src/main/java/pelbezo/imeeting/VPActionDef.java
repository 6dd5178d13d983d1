/*
 * Holds the string keys that name module actions, one or more per feature. Nothing in this class
 * reads them; other code compares against these values.
 */
package pelbezo.imeeting;

/**
 * 对模块动作统一管理
 */
public class VPActionDef {
    // 聊天
    public static final String VP_ACTION_CHAT = "vpcht";
    public static final String VP_ACTION_CHAT_DENY = "vpchtd";  	    // 禁止聊天禁用位
    // 语音质疑
    public static final String VP_ACTION_ASKQUESTION = "vpask";
    /**
     * Each key is a distinct short string. Because "vpask" is a prefix of "vpask2", keys must be
     * matched by equals and never by startsWith.
     */
    public static final String VP_ACTION_ASKQUESTION2 = "vpask2";
    public static final String VP_ACTION_ASKQUESTION_SELECTED = "vpasks";
    public static final String VP_ACTION_ASKQUESTION_ANSWER = "vpaska";
    // 问卷调查
    public static final String VP_ACTION_VOTE = "vpvte";
    public static final String VP_ACTION_VOTE_RES = "vpvter";
    // 随堂考试
    public static final String VP_ACTION_EXAM = "vpexm";
    public static final String VP_ACTION_EXAM_RES = "vpexmr";
    // 签到
    public static final String VP_ACTION_ROLLCALL = "vprcl";
    public static final String VP_ACTION_ROLLCALL_RES = "vprclr";
    // 抢答
    public static final String VP_ACTION_QUICKTEST = "vpqts";
    public static final String VP_ACTION_QUICKTEST_RES = "vpqtsr";
    // 网盘
    public static final String VP_ACTION_NETDISK = "vpdsk";
    // 媒体播放
    public static final String VP_ACTION_MEDIA = "vpmed";
    // 电子笔记
    public static final String VP_ACTION_NOTE = "vpnte";
    // 主讲人禁言
    public static final String VP_ACTION_MIC = "vpmic";
    // 依主讲人禁言
    public static final String VP_ACTION_MIC2 = "vpmic2";
    // 摄像头
    public static final String VP_ACTION_CARMERA = "vpcam";
    // 依主讲人摄像头状态
    public static final String VP_ACTION_CARMERA2 = "vpcam2";
    //文档演示
    public static final String VP_ACTION_DOC = "vpdoc";
    //依主讲人文档演示翻页
    public static final String VP_ACTION_DOC2 = "vpdoc2";
    //举手申请发言
    public static final String VP_ACTION_HANDSUP = "vphds";
}
