package pelbezo.imeeting.desktopshare.struct;

/**
 * Declaration order fixes ordinal(); DET_UNKNOWN is ordinal 0.
 */
enum DSEncodeType {
    DET_UNKNOWN,//非法
    DET_REALTIME,//实时
    DET_BANDWIDTH,//带宽
    DET_LAST;
}
