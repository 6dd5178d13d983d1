/*
 * Holds a fixed table of 120 drawing files, each a DXF file name, a numbered display label and an
 * integer id slot, all kept in three parallel arrays that share the same index. The constructor
 * fills the table through initDxfMap, and every id starts at -1. cmpname looks up a file name,
 * stores the caller's id in that row and returns its label. getDxfName then maps such an id back
 * to the file name, so it can only find ids that an earlier cmpname call has recorded; resetId
 * clears all recorded ids.
 */
package pelbezo.docview;

public class DxfMap {
		/**
		 * File names, compared case-insensitively by cmpname and returned with this exact casing
		 * by getDxfName; initDxfMap fills all 120 slots, so none stays null after construction.
		 */
		String[] name_dxf=new String[120];
		/**
		 * Display labels whose leading number restarts at 1 in each file-name group, so labels
		 * such as "1 ..." repeat across groups even though every file name is unique.
		 */
		String[] name_show=new String[120];
		/**
		 * Ids recorded by cmpname, indexed like name_dxf; -1 marks a row with no recorded id, and
		 * without initDxfMap every slot would be Java's default 0.
		 */
		int[] name_id=new int[120];

		/**
		 * Runs initDxfMap before any lookup, so the arrays are never read while they still hold
		 * nulls and zeros.
		 */
		public DxfMap() {
			this.initDxfMap();
		}
		
		/**
		 * Scans rows in index order and stops at the first case-insensitive match. For example,
		 * cmpname("hx_yqj_02_shaobei.dxf", 7) matches row 1, stores 7 in name_id[1] and returns "2
		 * 烧杯". dxfname must not be null, since the call is made on it.
		 */
		public String cmpname(String dxfname,int id){
			for (int i=0;i<120;i++){
				if (dxfname.equalsIgnoreCase(name_dxf[i])){
					// Replaces any id already in this row, and does not clear the same id from
					// other rows, so one id can end up in several rows.
					this.name_id[i]=id;
					return name_show[i];
				}
			}
			// Returned when no row matches, for example a name without the ".dxf" suffix; in that
			// case no id is recorded.
			return null;
		}
		
		/**
		 * Reverse of cmpname: it returns the file name of the lowest-index row whose recorded id
		 * equals id. After the example above, getDxfName(7) gives "HX_YQJ_02_ShaoBei.dxf". It
		 * returns null when no row holds that id.
		 */
		public String getDxfName(int id){
			for (int i=0;i<120;i++){
				// Because unassigned rows hold -1, a lookup of -1 matches the first row that has
				// no recorded id rather than returning null.
				if (this.name_id[i]==id){
					return name_dxf[i];
				}
			}
			return null;
		}
		
		/**
		 * Sets every id back to -1 but keeps the names and labels, so later cmpname calls can
		 * record a new set of ids; after this call, getDxfName returns null for any id other than
		 * -1.
		 */
		public void resetId(){
			for (int i=0;i<120;i++){
				this.name_id[i] = -1;
			}  
		}
		
		/**
		 * Fills the rows in a fixed order, grouped by file-name prefix: 40 rows at indexes 0 to
		 * 39, then 19, 12, 24, 12 and 13 rows, for exactly 120 in total. Adding a row without
		 * growing the arrays, and the 120 bound in the loops, would raise
		 * ArrayIndexOutOfBoundsException. Calling this again also wipes all recorded ids.
		 */
		public void initDxfMap(){
			// Running row index, advanced after each entry so that the three arrays stay aligned.
			int i=0;
			name_dxf[i] = "HX_YQJ_01_ShiGuan.dxf";
			name_show[i] = ""+(1)+" 试管";
			// Each row starts with no recorded id, which is the same state resetId produces.
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_02_ShaoBei.dxf";
			name_show[i] = ""+(2)+" 烧杯";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_03_ZhuiXingPing.dxf";
			name_show[i] = ""+(3)+" 锥形瓶";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_04_JiQiPing.dxf";
			name_show[i] = ""+(4)+" 集气瓶";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_05_ShuiCao.dxf";
			name_show[i] = ""+(5)+" 水槽";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_06_YuanDiShaoPing.dxf";
			name_show[i] = ""+(6)+" 圆底烧瓶";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_07_PingdiShaoPing.dxf";
			name_show[i] = ""+(7)+" 平底烧瓶";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_08_ZhengLiuShaoPing.dxf";
			name_show[i] = ""+(8)+" 蒸馏烧瓶";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_09_RongLiangPing.dxf";
			name_show[i] = ""+(9)+" 容量瓶";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_10_UXingGuan1.dxf";
			name_show[i] = ""+(10)+" U型管1";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_11_UXingGuan2.dxf";
			name_show[i] = ""+(11)+" U型管2";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_12_UXingGuan3.dxf";
			name_show[i] = ""+(12)+" U型管3";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_13_ChangJingLouDou.dxf";
			name_show[i] = ""+(13)+" 长颈漏斗";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_14_FenYeLouDou.dxf";
			name_show[i] = ""+(14)+" 分液漏斗";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_15_ZhuiXingLouDou.dxf";
			name_show[i] = ""+(15)+" 锥形漏斗";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_16_JiuJingDeng.dxf";
			name_show[i] = ""+(16)+" 酒精灯";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_17_JiuJingPenDeng.dxf";
			name_show[i] = ""+(17)+" 酒精喷灯";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_18_ZhengFaMin.dxf";
			name_show[i] = ""+(18)+" 蒸发皿";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_19_BiaoMianMin.dxf";
			name_show[i] = ""+(19)+" 表面皿";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_20_RanShaoChi.dxf";
			name_show[i] = ""+(20)+" 燃烧匙";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_21_LiangTong.dxf";
			name_show[i] = ""+(21)+" 量筒";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_22_QiPuFaShengQi.dxf";
			name_show[i] = ""+(22)+" 启普发生器";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_23_SuanShiDiDingGuan.dxf";
			name_show[i] = ""+(23)+" 酸式滴定管";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_24_JianShiDiDingGuan.dxf";
			name_show[i] = ""+(24)+" 碱式滴定管";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_25_WenDuJi.dxf";
			name_show[i] = ""+(25)+" 温度计";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_26_GanZaoGuan.dxf";
			name_show[i] = ""+(26)+" 干燥管";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_27_BoLiBang.dxf";
			name_show[i] = ""+(27)+" 玻璃棒";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_28_XiGuan.dxf";
			name_show[i] = ""+(28)+" 吸管";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_29_ShiJiDiGuan.dxf";
			name_show[i] = ""+(29)+" 试剂滴管";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_30_ShiJiPing.dxf";
			name_show[i] = ""+(30)+" 试剂瓶";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_31_TieJiaTai.dxf";
			name_show[i] = ""+(31)+" 铁架台";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_32_TieJia.dxf";
			name_show[i] = ""+(32)+" 铁夹";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_33_TieQuanJiShiMianWang.dxf";
			name_show[i] = ""+(33)+" 铁圈及石棉网";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_34_ShiGuanJia.dxf";
			name_show[i] = ""+(34)+" 试管夹";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_35_JianZuiGuan.dxf";
			name_show[i] = ""+(35)+" 尖嘴管";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_36_LianJieGuan.dxf";
			name_show[i] = ""+(36)+" 连接管";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_37_ZhiDaoGuan.dxf";
			name_show[i] = ""+(37)+" 直导管";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_38_WanDaoGuan1.dxf";
			name_show[i] = ""+(38)+" 弯导管1";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_39_WanDaoGuan2.dxf";
			name_show[i] = ""+(39)+" 弯导管2";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "HX_YQJ_40_PingSai.dxf";
			name_show[i] = ""+(40)+" 瓶塞";
			name_id[i]  = -1;
			i++;
			// Index 40 starts the second group (19 rows, indexes 40 to 58), and the label
			// numbering restarts at 1 here.
			name_dxf[i] = "SX_CY_01_ZhiJiaoZuoBiaoXi.dxf";
			name_show[i] = ""+(1)+" 直角坐标系";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_CY_02_Dian.dxf";
			name_show[i] = ""+(2)+" 点";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_CY_03_ZhiXian.dxf";
			name_show[i] = ""+(3)+" 直线";
			name_id[i]  = -1;
			i++;
			
			name_dxf[i] = "SX_CY_04_Yuan.dxf";
			name_show[i] = ""+(4)+" 圆";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_CY_05_TuoYuan.dxf";
			name_show[i] = ""+(5)+" 椭圆";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_CY_06_Jiao.dxf";
			name_show[i] = ""+(6)+" 角";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_CY_07_SanJiaoXing.dxf";
			name_show[i] = ""+(7)+" 三角形";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_CY_08_DengYaoSanJiaoXing.dxf";
			name_show[i] = ""+(8)+" 等腰三角形";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_CY_09_DengBianSanJiaoXing.dxf";
			name_show[i] = ""+(9)+" 等边三角形";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_CY_10_ZhiJiaoSanJiaoXing.dxf";
			name_show[i] = ""+(10)+" 直角三角形";
			name_id[i]  = -1;
			i++;
			
			name_dxf[i] = "SX_CY_11_PingXingSiBianXing.dxf";
			name_show[i] = ""+(11)+" 平行四边形";
			name_id[i]  = -1;
			i++;  
			name_dxf[i] = "SX_CY_12_LingXing.dxf";
			name_show[i] = ""+(12)+" 菱形";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_CY_13_JuXing.dxf";
			name_show[i] = ""+(13)+" 矩形";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_CY_14_ZhengFangXing.dxf";
			name_show[i] = ""+(14)+" 正方形";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_CY_15_TiXing1.dxf";
			name_show[i] = ""+(15)+" 梯形1";
			name_id[i]  = -1;
			i++;
			
			name_dxf[i] = "SX_CY_16_TiXing2.dxf";
			name_show[i] = ""+(16)+" 梯形2";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_CY_17_WuBianXing.dxf";
			name_show[i] = ""+(17)+" 五边形";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_CY_18_LiuBianXing.dxf";
			name_show[i] = ""+(18)+" 六边形";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_CY_19_BaBianXing.dxf";
			name_show[i] = ""+(19)+" 八边形";
			name_id[i]  = -1;
			i++; 
			// Index 59 starts a 12-row group covering indexes 59 to 70, and its labels again count
			// from 1.
			name_dxf[i] = "SX_LTJH_01_QiuTi.dxf";
			name_show[i] = ""+(1)+" 球体";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_LTJH_02_BanQiuTi.dxf";
			name_show[i] = ""+(2)+" 半球体";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_LTJH_03_YuanZhuTi.dxf";
			name_show[i] = ""+(3)+" 圆柱体";
			name_id[i]  = -1;
			i++;
			
			name_dxf[i] = "SX_LTJH_04_YuanZhuiTi.dxf";
			name_show[i] = ""+(4)+" 圆锥体";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_LTJH_05_YuanTai.dxf";
			name_show[i] = ""+(5)+" 圆台";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_LTJH_06_ChangFangTi.dxf";
			name_show[i] = ""+(6)+" 长方体";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_LTJH_07_ZhengFangTi.dxf";
			name_show[i] = ""+(7)+" 正方体";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_LTJH_08_SanLengZhu.dxf";
			name_show[i] = ""+(8)+" 三棱柱";
			name_id[i]  = -1;
			i++;
			
			name_dxf[i] = "SX_LTJH_09_SiLengTai.dxf";
			name_show[i] = ""+(9)+" 四棱台";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_LTJH_10_SiLengZhu.dxf";
			name_show[i] = ""+(10)+" 四棱柱";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_LTJH_11_SanLengZhui.dxf";
			name_show[i] = ""+(11)+" 三棱锥";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "SX_LTJH_12_SiLengZhui.dxf";
			name_show[i] = ""+(12)+" 四棱锥";
			name_id[i]  = -1;
			i++;
			
			// Index 71 starts the 24-row group covering indexes 71 to 94.
			name_dxf[i] = "WL_DCX_01_DianZu.dxf";
			name_show[i] = ""+(1)+" 电阻";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_02_HuaDongBianZuQi.dxf";
			name_show[i] = ""+(2)+" 滑动变阻器";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_03_BaoXianSi.dxf";
			name_show[i] = ""+(3)+" 保险丝";
			name_id[i]  = -1;
			i++;
			
			name_dxf[i] = "WL_DCX_04_DianDeng.dxf";
			name_show[i] = ""+(4)+" 电灯";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_05_DianYuan.dxf";
			name_show[i] = ""+(5)+" 电源";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_06_DianRong.dxf";
			name_show[i] = ""+(6)+" 电容";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_07_KaiGuan1.dxf";
			name_show[i] = ""+(7)+" 开关1";
			name_id[i]  = -1;
			i++;
			
			name_dxf[i] = "WL_DCX_08_KaiGuan2.dxf";
			name_show[i] = ""+(8)+" 开关2";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_09_AnPeiBiao.dxf";
			name_show[i] = ""+(9)+" 安培表";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_10_HaoAnBiao.dxf";
			name_show[i] = ""+(10)+" 毫安表";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_11_WeiAnBiao.dxf";
			name_show[i] = ""+(11)+" 微安表";
			name_id[i]  = -1;
			i++;
			
			name_dxf[i] = "WL_DCX_12_FuTeBiao.dxf";
			name_show[i] = ""+(12)+" 伏特表";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_13_DianDongJi.dxf";
			name_show[i] = ""+(13)+" 电动机";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_14_BiaoPan.dxf";
			name_show[i] = ""+(14)+" 表盘";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_15_DianCiChang1.dxf";
			name_show[i] = ""+(15)+" 电磁场1";
			name_id[i]  = -1;
			i++;
			
			name_dxf[i] = "WL_DCX_16_DianCiChang2.dxf";
			name_show[i] = ""+(16)+" 电磁场2";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_17_DianCiChang3.dxf";
			name_show[i] = ""+(17)+" 电磁场3";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_18_DianCiChang4.dxf";
			name_show[i] = ""+(18)+" 电磁场4";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_19_DianCiChang5.dxf";
			name_show[i] = ""+(19)+" 电磁场5";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_20_DianCiChang6.dxf";
			name_show[i] = ""+(20)+" 电磁场6";
			name_id[i]  = -1;
			i++; 
			
			name_dxf[i] = "WL_DCX_21_DianCiQuan1.dxf";
			name_show[i] = ""+(21)+" 电磁圈1";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_22_DianCiQuan2.dxf";
			name_show[i] = ""+(22)+" 电磁圈2";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_23_DianCiQuan3.dxf";
			name_show[i] = ""+(23)+" 电磁圈3";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_DCX_24_DianCiQuan4.dxf";
			name_show[i] = ""+(24)+" 电磁圈4";
			name_id[i]  = -1;
			i++; 
			
			// Index 95 starts a 12-row group covering indexes 95 to 106.
			name_dxf[i] = "WL_GX_01_TaiYang.dxf";
			name_show[i] = ""+(1)+" 太阳";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_GX_02_AoTouJing1.dxf";
			name_show[i] = ""+(2)+" 凹透镜1";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_GX_03_TuTouJing1.dxf";
			name_show[i] = ""+(3)+" 凸透镜1";
			name_id[i]  = -1;
			i++;
			
			name_dxf[i] = "WL_GX_04_AoTouJing2.dxf";
			name_show[i] = ""+(4)+" 凹透镜2";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_GX_05_TuTouJing2.dxf";
			name_show[i] = ""+(5)+" 凸透镜2";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_GX_06_AoMianJing1.dxf";
			name_show[i] = ""+(6)+" 凹面镜1";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_GX_07_TuMianJing1.dxf";
			name_show[i] = ""+(7)+" 凸面镜1";
			name_id[i]  = -1;
			i++;
			
			name_dxf[i] = "WL_GX_08_ShengBo.dxf";
			name_show[i] = ""+(8)+" 声波";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_GX_09_ShiXian.dxf";
			name_show[i] = ""+(9)+" 实线";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_GX_10_BanXuBanShiXian.dxf";
			name_show[i] = ""+(10)+" 半虚半实线";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_GX_11_BanXuBanShiZheXian.dxf";
			name_show[i] = ""+(11)+" 半虚半实折线";
			name_id[i]  = -1;
			i++;
			
			name_dxf[i] = "WL_GX_12_BanShiBanXuZheXian.dxf";
			name_show[i] = ""+(12)+" 半实半虚折线";
			name_id[i]  = -1;
			i++; 
			// Index 107 starts the final 13-row group covering indexes 107 to 119.
			name_dxf[i] = "WL_LX_01_TanHuang1.dxf";
			name_show[i] = ""+(1)+" 弹簧1";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_LX_02_TanHuang2.dxf";
			name_show[i] = ""+(2)+" 弹簧2";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_LX_03_MuKuai.dxf";
			name_show[i] = ""+(3)+" 木块";
			name_id[i]  = -1;
			i++;
			
			name_dxf[i] = "WL_LX_04_XiaoQiu.dxf";
			name_show[i] = ""+(4)+" 小球";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_LX_05_TanHuangCheng.dxf";
			name_show[i] = ""+(5)+" 弹簧称";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_LX_06_ZhongWu.dxf";
			name_show[i] = ""+(6)+" 重物";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_LX_07_XiaoChe.dxf";
			name_show[i] = ""+(7)+" 小车";
			name_id[i]  = -1;
			i++;
			
			name_dxf[i] = "WL_LX_08_XiePo.dxf";
			name_show[i] = ""+(8)+" 斜坡";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_LX_09_ZhiChi.dxf";
			name_show[i] = ""+(9)+" 直尺";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_LX_10_DingHuaLun.dxf";
			name_show[i] = ""+(10)+" 定滑轮";
			name_id[i]  = -1;
			i++; 
			name_dxf[i] = "WL_LX_11_DongHuaLun.dxf";
			name_show[i] = ""+(11)+" 动滑轮";
			name_id[i]  = -1;
			i++; 
			
			name_dxf[i] = "WL_LX_12_TianPing.dxf";
			name_show[i] = ""+(12)+" 天平";
			name_id[i]  = -1;
			i++; 
			// Fills index 119, the last slot of the 120-element arrays; no increment follows,
			// because i is not used again.
			name_dxf[i] = "WL_LX_13_FaMa.dxf";
			name_show[i] = ""+(13)+" 砝码";
			name_id[i]  = -1;
		}
	}
