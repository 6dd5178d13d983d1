/*
 * Turns an integer type code into the full path of a DXF drawing file under a gallery directory.
 * GetDxfFileNameByType gets the base directory from GetDxfGalleryDir, which forwards to
 * AssetsSegDataMgr. It then appends the fixed "/SEG/" segment and a subfolder plus file name
 * chosen by a switch on the code. Codes come in separate numeric blocks, and each block maps to
 * exactly one subfolder. Everything is static and built from locals and one constant, so calls
 * share no mutable state and need no setup or call order.
 */
package pelbezo.docview.seg;

/**
 * Holds no instance state, so callers use the two static methods directly and never need an
 * instance.
 */
public class SegDataSrcMgr {
    /**
     * Segment placed between the gallery directory and the per-block subfolder. It begins and ends
     * with a slash, so the subfolder strings below start without one. The join with the gallery
     * directory depends on this leading slash.
     */
    private final static String DXF_SEG = "/SEG/";

    /**
     * Forwards to AssetsSegDataMgr, so whatever base it returns becomes the prefix of every path
     * GetDxfFileNameByType builds. Changing the asset location there moves all gallery files at
     * once.
     */
    public static String GetDxfGalleryDir() {
        return AssetsSegDataMgr.GetDxfGalleryDir();
    }

    /**
     * Builds the path by plain concatenation: gallery dir + "/SEG/" + subfolder + file name. For
     * example, 20003 gives the gallery dir followed by "/SEG/WL_DCX/WL_DCX_04_DianDeng.dxf". A
     * code in no case (0, 19, 9999, any negative value) goes to default and yields the gallery dir
     * followed by just "/SEG/". Callers that need a file can spot that case by the trailing slash.
     */
    public static String GetDxfFileNameByType(int nType) {
        // Starts as the fixed segment, and each case appends its folder and file to it. It must be
        // set here because the default branch returns it unchanged.
        String strFileName = DXF_SEG;
        // The base is read once per call, before the switch, so it is fetched even for codes that
        // match no case. No separator is inserted or trimmed, so a base that already ends with a
        // slash gives a doubled slash in the result.
        String strFullFileName = GetDxfGalleryDir();
        switch (nType) {
            // The 10000–10019 block maps to WL_LX, and the file number is the code minus 9999. For
            // example, 10004 gives 5, which is WL_LX_05_TanHuangCheng.dxf. When adding a code,
            // keep it inside its block and use an unused value, since a duplicate case label does
            // not compile.
            case 10000:
                strFileName += "WL_LX/" + "WL_LX_01_TanHuang1.dxf";
                break;
            case 10001:
                strFileName += "WL_LX/" + "WL_LX_02_TanHuang2.dxf";
                break;
            case 10002:
                strFileName += "WL_LX/" + "WL_LX_03_MuKuai.dxf";
                break;
            case 10003:
                strFileName += "WL_LX/" + "WL_LX_04_XiaoQiu.dxf";
                break;
            case 10004:
                strFileName += "WL_LX/" + "WL_LX_05_TanHuangCheng.dxf";
                break;
            case 10005:
                strFileName += "WL_LX/" + "WL_LX_06_ZhongWu.dxf";
                break;
            case 10006:
                strFileName += "WL_LX/" + "WL_LX_07_XiaoChe.dxf";
                break;
            case 10007:
                strFileName += "WL_LX/" + "WL_LX_08_XiePo.dxf";
                break;
            case 10008:
                strFileName += "WL_LX/" + "WL_LX_09_ZhiChi.dxf";
                break;
            case 10009:
                strFileName += "WL_LX/" + "WL_LX_10_DingHuaLun.dxf";
                break;
            case 10010:
                strFileName += "WL_LX/" + "WL_LX_11_DongHuaLun.dxf";
                break;
            case 10011:
                strFileName += "WL_LX/" + "WL_LX_12_TianPing.dxf";
                break;
            case 10012:
                strFileName += "WL_LX/" + "WL_LX_13_FaMa.dxf";
                break;
            case 10013:
                strFileName += "WL_LX/" + "WL_LX_14_Dimian01.dxf";
                break;
            case 10014:
                strFileName += "WL_LX/" + "WL_LX_15_Dimian02.dxf";
                break;
            case 10015:
                strFileName += "WL_LX/" + "WL_LX_16_Dimian03.dxf";
                break;
            case 10016:
                strFileName += "WL_LX/" + "WL_LX_17_Dimian04.dxf";
                break;
            case 10017:
                // File 18 has the same trailing name as file 03 of this block. Only the numeric
                // part keeps the two paths apart, so codes 10002 and 10017 must keep their own
                // numbers.
                strFileName += "WL_LX/" + "WL_LX_18_MuKuai.dxf";
                break;
            case 10018:
                strFileName += "WL_LX/" + "WL_LX_19_ShouLiTu01.dxf";
                break;
            case 10019:
                strFileName += "WL_LX/" + "WL_LX_20_ShouLiTu02.dxf";
                break;

            // The 1–18 block maps to WL_GX. Unlike the other blocks it has no offset: the file
            // number equals the code, so 8 gives WL_GX_08_ShengBo.dxf. Code 0 and codes 19 through
            // 9999 match nothing.
            case 1:
                strFileName += "WL_GX/" + "WL_GX_01_TaiYang.dxf";
                break;
            case 2:
                strFileName += "WL_GX/" + "WL_GX_02_AoTouJing1.dxf";
                break;
            case 3:
                strFileName += "WL_GX/" + "WL_GX_03_TuTouJing1.dxf";
                break;
            case 4:
                strFileName += "WL_GX/" + "WL_GX_04_AoTouJing2.dxf";
                break;
            case 5:
                strFileName += "WL_GX/" + "WL_GX_05_TuTouJing2.dxf";
                break;
            case 6:
                strFileName += "WL_GX/" + "WL_GX_06_AoMianJing1.dxf";
                break;
            case 7:
                strFileName += "WL_GX/" + "WL_GX_07_TuMianJing1.dxf";
                break;
            case 8:
                strFileName += "WL_GX/" + "WL_GX_08_ShengBo.dxf";
                break;
            case 9:
                strFileName += "WL_GX/" + "WL_GX_09_ShiXian.dxf";
                break;
            case 10:
                strFileName += "WL_GX/" + "WL_GX_10_BanXuBanShiXian.dxf";
                break;
            case 11:
                strFileName += "WL_GX/" + "WL_GX_11_BanXuBanShiZheXian.dxf";
                break;
            case 12:
                strFileName += "WL_GX/" + "WL_GX_12_BanShiBanXuZheXian.dxf";
                break;
            case 13:
                strFileName += "WL_GX/" + "WL_GX_13_TuTouJing01.dxf";
                break;
            case 14:
                strFileName += "WL_GX/" + "WL_GX_14_TuTouJing02.dxf";
                break;
            case 15:
                strFileName += "WL_GX/" + "WL_GX_15_AoMianJing.dxf";
                break;
            case 16:
                strFileName += "WL_GX/" + "WL_GX_16_TuMianJing.dxf";
                break;
            case 17:
                strFileName += "WL_GX/" + "WL_GX_17_LaZhu.dxf";
                break;
            case 18:
                strFileName += "WL_GX/" + "WL_GX_18_XuXian.dxf";
                break;


            // The 20000–20025 block maps to WL_DCX, and the file number is the code minus 19999.
            // For example, 20012 gives 13, which is WL_DCX_13_DianDongJi.dxf.
            case 20000:
                strFileName += "WL_DCX/" + "WL_DCX_01_DianZu.dxf";
                break;
            case 20001:
                strFileName += "WL_DCX/" + "WL_DCX_02_HuaDongBianZuQi.dxf";
                break;
            case 20002:
                strFileName += "WL_DCX/" + "WL_DCX_03_BaoXianSi.dxf";
                break;
            case 20003:
                strFileName += "WL_DCX/" + "WL_DCX_04_DianDeng.dxf";
                break;
            case 20004:
                strFileName += "WL_DCX/" + "WL_DCX_05_DianYuan.dxf";
                break;
            case 20005:
                strFileName += "WL_DCX/" + "WL_DCX_06_DianRong.dxf";
                break;
            case 20006:
                strFileName += "WL_DCX/" + "WL_DCX_07_KaiGuan1.dxf";
                break;
            case 20007:
                strFileName += "WL_DCX/" + "WL_DCX_08_KaiGuan2.dxf";
                break;
            case 20008:
                strFileName += "WL_DCX/" + "WL_DCX_09_AnPeiBiao.dxf";
                break;
            case 20009:
                strFileName += "WL_DCX/" + "WL_DCX_10_HaoAnBiao.dxf";
                break;
            case 20010:
                strFileName += "WL_DCX/" + "WL_DCX_11_WeiAnBiao.dxf";
                break;
            case 20011:
                strFileName += "WL_DCX/" + "WL_DCX_12_FuTeBiao.dxf";
                break;
            case 20012:
                strFileName += "WL_DCX/" + "WL_DCX_13_DianDongJi.dxf";
                break;
            case 20013:
                strFileName += "WL_DCX/" + "WL_DCX_14_BiaoPan.dxf";
                break;
            case 20014:
                strFileName += "WL_DCX/" + "WL_DCX_15_DianCiChang1.dxf";
                break;
            case 20015:
                strFileName += "WL_DCX/" + "WL_DCX_16_DianCiChang2.dxf";
                break;
            case 20016:
                strFileName += "WL_DCX/" + "WL_DCX_17_DianCiChang3.dxf";
                break;
            case 20017:
                strFileName += "WL_DCX/" + "WL_DCX_18_DianCiChang4.dxf";
                break;
            case 20018:
                strFileName += "WL_DCX/" + "WL_DCX_19_DianCiChang5.dxf";
                break;
            case 20019:
                strFileName += "WL_DCX/" + "WL_DCX_20_DianCiChang6.dxf";
                break;
            case 20020:
                strFileName += "WL_DCX/" + "WL_DCX_21_DianCiQuan1.dxf";
                break;
            case 20021:
                strFileName += "WL_DCX/" + "WL_DCX_22_DianCiQuan2.dxf";
                break;
            case 20022:
                strFileName += "WL_DCX/" + "WL_DCX_23_DianCiQuan3.dxf";
                break;
            case 20023:
                strFileName += "WL_DCX/" + "WL_DCX_24_DianCiQuan4.dxf";
                break;
            case 20024:
                // Has the same trailing name as file 05 of this block. Codes 20004 and 20024
                // differ only by the number in the file name.
                strFileName += "WL_DCX/" + "WL_DCX_25_DianYuan.dxf";
                break;

            case 20025:
                strFileName += "WL_DCX/" + "WL_DCX_26_ErJiGuan.dxf";
                break;

            // The 30000–30044 block, 45 codes in all, maps to HX_YQJ, and the file number is the
            // code minus 29999. For example, 30030 gives 31, which is HX_YQJ_31_TieJiaTai.dxf.
            case 30000:
                strFileName += "HX_YQJ/" + "HX_YQJ_01_ShiGuan.dxf";
                break;
            case 30001:
                strFileName += "HX_YQJ/" + "HX_YQJ_02_ShaoBei.dxf";
                break;
            case 30002:
                strFileName += "HX_YQJ/" + "HX_YQJ_03_ZhuiXingPing.dxf";
                break;
            case 30003:
                strFileName += "HX_YQJ/" + "HX_YQJ_04_JiQiPing.dxf";
                break;
            case 30004:
                strFileName += "HX_YQJ/" + "HX_YQJ_05_ShuiCao.dxf";
                break;
            case 30005:
                strFileName += "HX_YQJ/" + "HX_YQJ_06_YuanDiShaoPing.dxf";
                break;
            case 30006:
                strFileName += "HX_YQJ/" + "HX_YQJ_07_PingdiShaoPing.dxf";
                break;
            case 30007:
                strFileName += "HX_YQJ/" + "HX_YQJ_08_ZhengLiuShaoPing.dxf";
                break;
            case 30008:
                strFileName += "HX_YQJ/" + "HX_YQJ_09_RongLiangPing.dxf";
                break;
            case 30009:
                strFileName += "HX_YQJ/" + "HX_YQJ_10_UXingGuan1.dxf";
                break;
            case 30010:
                strFileName += "HX_YQJ/" + "HX_YQJ_11_UXingGuan2.dxf";
                break;
            case 30011:
                strFileName += "HX_YQJ/" + "HX_YQJ_12_UXingGuan3.dxf";
                break;
            case 30012:
                strFileName += "HX_YQJ/" + "HX_YQJ_13_ChangJingLouDou.dxf";
                break;
            case 30013:
                strFileName += "HX_YQJ/" + "HX_YQJ_14_FenYeLouDou.dxf";
                break;
            case 30014:
                strFileName += "HX_YQJ/" + "HX_YQJ_15_ZhuiXingLouDou.dxf";
                break;
            case 30015:
                strFileName += "HX_YQJ/" + "HX_YQJ_16_JiuJingDeng.dxf";
                break;
            case 30016:
                strFileName += "HX_YQJ/" + "HX_YQJ_17_JiuJingPenDeng.dxf";
                break;
            case 30017:
                strFileName += "HX_YQJ/" + "HX_YQJ_18_ZhengFaMin.dxf";
                break;
            case 30018:
                strFileName += "HX_YQJ/" + "HX_YQJ_19_BiaoMianMin.dxf";
                break;
            case 30019:
                strFileName += "HX_YQJ/" + "HX_YQJ_20_RanShaoChi.dxf";
                break;
            case 30020:
                strFileName += "HX_YQJ/" + "HX_YQJ_21_LiangTong.dxf";
                break;
            case 30021:
                strFileName += "HX_YQJ/" + "HX_YQJ_22_QiPuFaShengQi.dxf";
                break;
            case 30022:
                strFileName += "HX_YQJ/" + "HX_YQJ_23_SuanShiDiDingGuan.dxf";
                break;
            case 30023:
                strFileName += "HX_YQJ/" + "HX_YQJ_24_JianShiDiDingGuan.dxf";
                break;
            case 30024:
                strFileName += "HX_YQJ/" + "HX_YQJ_25_WenDuJi.dxf";
                break;

            case 30025:
                strFileName += "HX_YQJ/" + "HX_YQJ_26_GanZaoGuan.dxf";
                break;

            case 30026:
                strFileName += "HX_YQJ/" + "HX_YQJ_27_BoLiBang.dxf";
                break;

            case 30027:
                strFileName += "HX_YQJ/" + "HX_YQJ_28_XiGuan.dxf";
                break;

            case 30028:
                strFileName += "HX_YQJ/" + "HX_YQJ_29_ShiJiDiGuan.dxf";
                break;

            case 30029:
                strFileName += "HX_YQJ/" + "HX_YQJ_30_ShiJiPing.dxf";
                break;

            case 30030:
                strFileName += "HX_YQJ/" + "HX_YQJ_31_TieJiaTai.dxf";
                break;

            case 30031:
                strFileName += "HX_YQJ/" + "HX_YQJ_32_TieJia.dxf";
                break;

            case 30032:
                strFileName += "HX_YQJ/" + "HX_YQJ_33_TieQuanJiShiMianWang.dxf";
                break;

            case 30033:
                strFileName += "HX_YQJ/" + "HX_YQJ_34_ShiGuanJia.dxf";
                break;

            case 30034:
                strFileName += "HX_YQJ/" + "HX_YQJ_35_JianZuiGuan.dxf";
                break;

            case 30035:
                strFileName += "HX_YQJ/" + "HX_YQJ_36_LianJieGuan.dxf";
                break;

            case 30036:
                strFileName += "HX_YQJ/" + "HX_YQJ_37_ZhiDaoGuan.dxf";
                break;

            case 30037:
                strFileName += "HX_YQJ/" + "HX_YQJ_38_WanDaoGuan1.dxf";
                break;

            case 30038:
                strFileName += "HX_YQJ/" + "HX_YQJ_39_WanDaoGuan2.dxf";
                break;

            case 30039:
                strFileName += "HX_YQJ/" + "HX_YQJ_40_PingSai.dxf";
                break;

            // File 41 repeats the trailing name of file 31. Codes 30030 and 30040 lead to
            // different files only through the number.
            case 30040:
                strFileName += "HX_YQJ/" + "HX_YQJ_41_TieJiaTai.dxf";
                break;

            case 30041:
                strFileName += "HX_YQJ/" + "HX_YQJ_42_LouDou.dxf";
                break;

            case 30042:
                strFileName += "HX_YQJ/" + "HX_YQJ_43_DaoGuan1.dxf";
                break;

            case 30043:
                strFileName += "HX_YQJ/" + "HX_YQJ_44_DaoGuan2.dxf";
                break;

            case 30044:
                strFileName += "HX_YQJ/" + "HX_YQJ_45_DaoGuan3.dxf";
                break;

            // The 40000–40012 block maps to SX_LTJH, and the file number is the code minus 39999.
            // For example, 40012 gives 13, which is SX_LTJH_13_LiTiTuXing.dxf.
            case 40000:
                strFileName += "SX_LTJH/" + "SX_LTJH_01_QiuTi.dxf";
                break;
            case 40001:
                strFileName += "SX_LTJH/" + "SX_LTJH_02_BanQiuTi.dxf";
                break;
            case 40002:
                strFileName += "SX_LTJH/" + "SX_LTJH_03_YuanZhuTi.dxf";
                break;
            case 40003:
                strFileName += "SX_LTJH/" + "SX_LTJH_04_YuanZhuiTi.dxf";
                break;
            case 40004:
                strFileName += "SX_LTJH/" + "SX_LTJH_05_YuanTai.dxf";
                break;
            case 40005:
                strFileName += "SX_LTJH/" + "SX_LTJH_06_ChangFangTi.dxf";
                break;
            case 40006:
                strFileName += "SX_LTJH/" + "SX_LTJH_07_ZhengFangTi.dxf";
                break;
            case 40007:
                strFileName += "SX_LTJH/" + "SX_LTJH_08_SanLengZhu.dxf";
                break;
            case 40008:
                strFileName += "SX_LTJH/" + "SX_LTJH_09_SiLengTai.dxf";
                break;
            case 40009:
                strFileName += "SX_LTJH/" + "SX_LTJH_10_SiLengZhu.dxf";
                break;
            case 40010:
                strFileName += "SX_LTJH/" + "SX_LTJH_11_SanLengZhui.dxf";
                break;
            case 40011:
                strFileName += "SX_LTJH/" + "SX_LTJH_12_SiLengZhui.dxf";
                break;
            case 40012:
                strFileName += "SX_LTJH/" + "SX_LTJH_13_LiTiTuXing.dxf";
                break;

            // The 50000–50020 block maps to SX_CY, and the file number is the code minus 49999.
            // For example, 50006 gives 7, which is SX_CY_07_SanJiaoXing.dxf. The 80000 block also
            // reads its files from this subfolder.
            case 50000:
                strFileName += "SX_CY/" + "SX_CY_01_ZhiJiaoZuoBiaoXi.dxf";
                break;
            case 50001:
                strFileName += "SX_CY/" + "SX_CY_02_Dian.dxf";
                break;
            case 50002:
                strFileName += "SX_CY/" + "SX_CY_03_Zhixian.dxf";
                break;
            case 50003:
                strFileName += "SX_CY/" + "SX_CY_04_Yuan.dxf";
                break;
            case 50004:
                strFileName += "SX_CY/" + "SX_CY_05_TuoYuan.dxf";
                break;
            case 50005:
                strFileName += "SX_CY/" + "SX_CY_06_Jiao.dxf";
                break;

            case 50006:
                strFileName += "SX_CY/" + "SX_CY_07_SanJiaoXing.dxf";
                break;

            case 50007:
                strFileName += "SX_CY/" + "SX_CY_08_DengYaoSanJiaoXing.dxf";
                break;

            case 50008:
                strFileName += "SX_CY/" + "SX_CY_09_DengBianSanJiaoXing.dxf";
                break;

            case 50009:
                strFileName += "SX_CY/" + "SX_CY_10_ZhiJiaoSanJiaoXing.dxf";
                break;

            case 50010:
                strFileName += "SX_CY/" + "SX_CY_11_PingXingSiBianXing.dxf";
                break;

            case 50011:
                strFileName += "SX_CY/" + "SX_CY_12_LingXing.dxf";
                break;

            case 50012:
                strFileName += "SX_CY/" + "SX_CY_13_JuXing.dxf";
                break;

            case 50013:
                strFileName += "SX_CY/" + "SX_CY_14_ZhengFangXing.dxf";
                break;

            case 50014:
                strFileName += "SX_CY/" + "SX_CY_15_TiXing1.dxf";
                break;

            case 50015:
                strFileName += "SX_CY/" + "SX_CY_16_TiXing2.dxf";
                break;

            case 50016:
                strFileName += "SX_CY/" + "SX_CY_17_WuBianXing.dxf";
                break;

            case 50017:
                strFileName += "SX_CY/" + "SX_CY_18_LiuBianXing.dxf";
                break;
            case 50018:
                strFileName += "SX_CY/" + "SX_CY_19_BaBianXing.dxf";
                break;

            case 50019:
                strFileName += "SX_CY/" + "SX_CY_20_PaoWuXian.dxf";
                break;
            case 50020:
                strFileName += "SX_CY/" + "SX_CY_21_ZuoBiaoZhou.dxf";
                break;

            // The 60000–60005 block maps to DL, and the file number is the code minus 59999. For
            // example, 60002 gives "/SEG/DL/DL_03_DiQiu01.dxf".
            case 60000:
                strFileName += "DL/" + "DL_01_QiXuan01.dxf";
                break;
            case 60001:
                strFileName += "DL/" + "DL_02_QiXuan02.dxf";
                break;
            case 60002:
                strFileName += "DL/" + "DL_03_DiQiu01.dxf";
                break;
            case 60003:
                strFileName += "DL/" + "DL_04_DiQiu02.dxf";
                break;

            case 60004:
                strFileName += "DL/" + "DL_05_DiQiu03.dxf";
                break;

            case 60005:
                strFileName += "DL/" + "DL_06_DiQiu04.dxf";
                break;

            // The 70000–70010 block maps to HX_HZJXS, and the file number is the code minus 69999.
            // The Huan suffix repeats the same number, so 70009 gives HX_HZJXS_10_Huan10.dxf.
            case 70000:
                strFileName += "HX_HZJXS/" + "HX_HZJXS_01_Huan01.dxf";
                break;
            case 70001:
                strFileName += "HX_HZJXS/" + "HX_HZJXS_02_Huan02.dxf";
                break;
            case 70002:
                strFileName += "HX_HZJXS/" + "HX_HZJXS_03_Huan03.dxf";
                break;
            case 70003:
                strFileName += "HX_HZJXS/" + "HX_HZJXS_04_Huan04.dxf";
                break;
            case 70004:
                strFileName += "HX_HZJXS/" + "HX_HZJXS_05_Huan05.dxf";
                break;
            case 70005:
                strFileName += "HX_HZJXS/" + "HX_HZJXS_06_Huan06.dxf";
                break;
            case 70006:
                strFileName += "HX_HZJXS/" + "HX_HZJXS_07_Huan07.dxf";
                break;
            case 70007:
                strFileName += "HX_HZJXS/" + "HX_HZJXS_08_Huan08.dxf";
                break;
            case 70008:
                strFileName += "HX_HZJXS/" + "HX_HZJXS_09_Huan09.dxf";
                break;
            case 70009:
                strFileName += "HX_HZJXS/" + "HX_HZJXS_10_Huan10.dxf";
                break;
            case 70010:
                strFileName += "HX_HZJXS/" + "HX_HZJXS_11_Huan11.dxf";
                break;

            // The 80000–80017 files carry the SX_HS prefix but are looked up in the SX_CY
            // subfolder, next to the 50000 block. Their file number is the code minus 79999, so
            // 80002 gives "/SEG/SX_CY/SX_HS_03_YiYuanErCiHanShu1.dxf". Moving these files to a
            // folder of their own would mean changing every case in this block.
            case 80000:
                strFileName += "SX_CY/" + "SX_HS_01_DuiShuHanShu1.dxf";
                break;
            case 80001:
                strFileName += "SX_CY/" + "SX_HS_02_DuiShuHanShu2.dxf";
                break;
            case 80002:
                strFileName += "SX_CY/" + "SX_HS_03_YiYuanErCiHanShu1.dxf";
                break;
            case 80003:
                strFileName += "SX_CY/" + "SX_HS_04_YiYuanErCiHanShu2.dxf";
                break;

            case 80004:
                strFileName += "SX_CY/" + "SX_HS_05_YiYuanErCiHanShu3.dxf";
                break;

            case 80005:
                strFileName += "SX_CY/" + "SX_HS_06_YiYuanErCiHanShu4.dxf";
                break;

            case 80006:
                strFileName += "SX_CY/" + "SX_HS_07_ShuangQuXianHanShu01.dxf";
                break;
            case 80007:
                strFileName += "SX_CY/" + "SX_HS_08_ShuangQuXianHanShu02.dxf";
                break;
            case 80008:
                strFileName += "SX_CY/" + "SX_HS_09_FanHanShu1.dxf";
                break;

            case 80009:
                strFileName += "SX_CY/" + "SX_HS_10_FanHanShu2.dxf";
                break;

            case 80010:
                strFileName += "SX_CY/" + "SX_HS_11_TuoYuanHanShu1.dxf";
                break;
            case 80011:
                strFileName += "SX_CY/" + "SX_HS_12_TuoYuanHanShu2.dxf";
                break;

            case 80012:
                strFileName += "SX_CY/" + "SX_HS_13_YuQieHanShu.dxf";
                break;

            case 80013:
                strFileName += "SX_CY/" + "SX_HS_14_YuXianHanShu.dxf";
                break;

            case 80014:
                strFileName += "SX_CY/" + "SX_HS_15_ZhengQieHanShu.dxf";
                break;

            case 80015:
                strFileName += "SX_CY/" + "SX_HS_16_ZhengXianHanShu.dxf";
                break;

            case 80016:
                strFileName += "SX_CY/" + "SX_HS_17_ZhiShuHanShu1.dxf";
                break;

            case 80017:
                strFileName += "SX_CY/" + "SX_HS_18_ZhiShuHanShu2.dxf";
                break;

            // An unknown code leaves strFileName at "/SEG/". The method still returns a non-empty
            // string, but it names the segment directory rather than a DXF file.
            default:
                break;

        }
        // Joins the base and the relative part without checking that the file exists. Whether the
        // path can be opened is only found out by whoever reads it.
        return strFullFileName + strFileName;
    }

}
