/*
 * Drives the teacher side of a quick quiz: it builds an operator panel for picking the question
 * type and option count, and a result panel of bar charts that is refreshed while a test runs.
 * Both panels are inflated into one content box, and switchOperatorResultLayout shows one of them
 * based on FastTestMgr.getInstance().isTesting(). Quiz settings and results live in the
 * FastTestMgr singleton, which this code both reads and writes. A Timer posts P_TIME messages to
 * m_controlHandler, and FastTestMgr gets the same handler, so every refresh runs on the handler's
 * thread. Phone mode restyles both panels and moves some combination buttons between rows.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.BaseActivity;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.exam.FastTestMgr;
import pelbezo.imeeting.QExamActivityTheacherHD;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;

// 快速测验教师端界面控制
public class QExamTeacherViewController {

	/**
	 * Upper bound on the number of options. It sizes every per-option array below, caps the
	 * add-option clicks, and makes showOptionBtns disable the add button once the count reaches
	 * it.
	 */
	private static final int		MAX_OPTION_BTN_NUM = 7;
	private static final int		P_TIME						= 1;							// 定时器-定时刷新结果
	public static final int 		P_RefrshResult 				= 2;							// 刷新一下结果
	public static final int			P_AddVoteDevName 			= 3;							// 记录使用投票器的名字
	public static final int			P_SWITCHLAYOUT 				= 4;							// 手机版模式切换layout
	
	/**
	 * The per-option id arrays are parallel: index i in views_id, option_btns_id and del_btns_id
	 * refers to the same option. Block 5 is missing because it holds the add-option button, so
	 * options 5 to 7 sit in blocks 6 to 8.
	 */
	private static int[] views_id = {
		R.id.option_btn_block1,R.id.option_btn_block2,R.id.option_btn_block3,R.id.option_btn_block4,
		R.id.option_btn_block6,R.id.option_btn_block7,R.id.option_btn_block8
	};
	private static int[] option_btns_id = {
		R.id.option_btn1,R.id.option_btn2,R.id.option_btn3,R.id.option_btn4,
		R.id.option_btn6,R.id.option_btn7,R.id.option_btn8
	};
	/**
	 * A 0 entry means that option has no delete button. Only indexes 4 to 6 (options E to G) can
	 * be removed, which keeps at least four options.
	 */
	private static int[] del_btns_id = {
		0,0,0,0,R.id.del_btn6,R.id.del_btn7,R.id.del_btn8
	};
	/**
	 * One bar-chart slot per option. Index i here matches titles[i] and the colors array in
	 * initHistogram.
	 */
	private static int[] histograms_id = {
		R.id.test_rankline1,R.id.test_rankline2,R.id.test_rankline3,R.id.test_rankline4,
		R.id.test_rankline5,R.id.test_rankline6,R.id.test_rankline7
	};
	private static int[] combination_bts_id_box = {
		R.id.mul_combination_btn1_box,R.id.mul_combination_btn2_box,R.id.mul_combination_btn3_box,R.id.mul_combination_btn4_box,
		R.id.mul_combination_btn5_box,R.id.mul_combination_btn6_box,R.id.mul_combination_btn7_box
	};
	/**
	 * Static, so every instance shares these seven buttons. initCombinBtns recreates them when the
	 * activity changes and moves them from their old parent into the current result layout.
	 */
	private static Button[]			combination_bts 	= new Button[MAX_OPTION_BTN_NUM];
	/**
	 * Option letters by index. They label the option buttons and bars, and refreshResultContent
	 * concatenates them into padding text, so the longest option name must not exceed seven
	 * characters.
	 */
	public static String[] titles = {"A","B","C","D","E","F","G"};
	public static final String[] VoteType = {"全部结果","仅投票器","客户端"};
	
	/**
	 * Root view passed to initOnCreate. Lookups by id through m_view reach into both inflated
	 * panels, because they are added to a box inside it.
	 */
	private View					m_view 				= null;
	/**
	 * Must be set before initOnCreate or showQExamTeacherView. If it is null, initView returns
	 * early, and doExit only logs.
	 */
	public BaseActivity 			m_pExzmActivityTheacher = null;
	/**
	 * In phone mode, refreshResultContent redraws only while the main activity's pager shows this
	 * page index; with the default -1 it never does.
	 */
	public int 						m_nPagerIDInViewPager = -1;
	
	/**
	 * Web user IDs of voting-device users, without duplicates. It is emptied when a test begins or
	 * ends.
	 */
	private List<Long>				m_userWebIDVector = new ArrayList<Long>();// 记录投票器使用者
	
	private LinearLayout 			m_testContentBox = null;
	private View					m_testOperatorLayout = null;
	private View					m_testResultLayout = null;
	
	private TimerTask				m_timerTask			= null;						// 定时器-定时刷新结果
	private Timer					m_myTimer			= null;						// 定时器-定时刷新结果
	
	/**
	 * Tick of the last full result redraw, which limits redraws to one per 1000 ticks. initData
	 * sets it back to 0 so the first refresh after init is not skipped.
	 */
	private int						m_lastRefreshTick = 0;
	
	/**
	 * A Handler built without a Looper uses the Looper of the creating thread, so timer and
	 * FastTestMgr messages are handled there rather than on the Timer thread. P_TIME and
	 * P_RefrshResult share one path, and the throttle in refreshResultContent applies to both.
	 */
	private Handler m_controlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case P_TIME:
			case P_RefrshResult:
				refreshResultContent();
				break;
			case P_SWITCHLAYOUT:
				switchOperatorResultLayout();
				break;
			case P_AddVoteDevName:
				// The sender must put a List<Long> of web user IDs in msg.obj; anything else fails
				// at the cast inside recvVotedevInfo.
				recvVotedevInfo((List<Long>) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	//构造与初始化.................................................................................
	public void initOnCreate(View view) {
		// The view must be stored before init, since initView and the layout lookups read m_view.
		m_view 					= view;
		
		init();
	}
	
	public void showQExamTeacherView() {

		// Runs the full init again, which rebuilds both panels, registers the handler again and
		// restarts the timer before making the view visible.
		init();
		if (m_view.getVisibility()!=View.VISIBLE){
			m_view.setVisibility(View.VISIBLE);
		}
	}
	
	private void init()
	{
		initData();
		initView();
		initListener();

		// Started last, so the first P_TIME message (110 ms later) finds the panels already built.
		startMyTimer();
	}
	
	private void initData()
	{
		
		// Hands the handler to the manager so it can post P_RefrshResult, P_SWITCHLAYOUT and
		// P_AddVoteDevName messages into this controller.
		FastTestMgr.getInstance().setActivityHandler(m_controlHandler);
		
		m_lastRefreshTick = 0;
		
	}
	
	private void initView()
	{
		// With no activity there is no inflater, so the previous panels are left untouched.
		if(m_pExzmActivityTheacher == null || m_view == null)
			return;
		m_testContentBox = (LinearLayout) m_view.findViewById(R.id.fast_test_content_box);
		// Clearing the box first keeps repeated init calls from stacking duplicate operator and
		// result panels.
		m_testContentBox.removeAllViews();
		LayoutInflater inflater = m_pExzmActivityTheacher.getLayoutInflater();
		m_testOperatorLayout = inflater.inflate(R.layout.fast_test_teacher_opeartor, m_testContentBox, false);
		m_testContentBox.addView(m_testOperatorLayout);
		m_testResultLayout = inflater.inflate(R.layout.fast_test_teacher_result, m_testContentBox, false);
		m_testContentBox.addView(m_testResultLayout);
		// The result panel starts hidden; switchOperatorResultLayout below picks the visible panel
		// from the testing state.
		m_testResultLayout.setVisibility(View.GONE);
		
		// 初始化直方图
		initHistogram();
		//初始化组合键
		initCombinBtns();
		// 切换操作和结果的layout
		switchOperatorResultLayout();
		//刷新题型选择btn
		updateChooseAllBtn();
		// 刷新选项区域
		updateOptionLayout();
		//手机版各种处理
		adjustLayoutForPhone();
	}
	
	// 初始化直方图
	private void initHistogram()
	{
		LayoutInflater inflater = m_pExzmActivityTheacher.getLayoutInflater();
		// Fixed bar colours, indexed the same way as histograms_id, so option i always gets
		// colours[i].
		int[] colors = {Color.parseColor("#5fb8f5"),Color.parseColor("#3dc5c5"), Color.parseColor("#b7dd70"),
				Color.parseColor("#e4d378"),Color.parseColor("#f9b14b"),Color.parseColor("#fc994e"),
				Color.parseColor("#ff82b1")};
		for(int i=0;i<MAX_OPTION_BTN_NUM;++i)
		{
			LinearLayout histogramlayout_box =  (LinearLayout) m_testResultLayout.findViewById(histograms_id[i]);
			RelativeLayout histogramlayout = (RelativeLayout) inflater.inflate(R.layout.fast_test_teacher_histogram, histogramlayout_box,false);
			View option_rect = histogramlayout.findViewById(R.id.option_rect);
			option_rect.setBackgroundColor(colors[i]);
			// Each box is emptied before the new bar is added, so running init again replaces the
			// bar instead of adding a second one.
			histogramlayout_box.removeAllViews();
			histogramlayout_box.addView(histogramlayout);
		}
		
		LinearLayout histogramlayout_box =  (LinearLayout) m_testResultLayout.findViewById(R.id.test_combin_rankline);
		RelativeLayout histogramlayout = (RelativeLayout) inflater.inflate(R.layout.fast_test_teacher_histogram, histogramlayout_box,false);
		View option_rect = histogramlayout.findViewById(R.id.option_rect);
		// The combination bar reuses the fifth bar colour rather than having a colour of its own.
		option_rect.setBackgroundColor(colors[4]);
		histogramlayout_box.removeAllViews();
		histogramlayout_box.addView(histogramlayout);
	}
	
	private void initCombinBtns()
	{
		for(int i=0;i<combination_bts.length;++i)
		{
			// combination_bts is static and shared by all instances. The buttons are created from
			// the current activity, and recreated whenever the activity changes.
			if(m_pExzmActivityTheacher != null && (combination_bts[i] == null || combination_bts[i].getContext() != m_pExzmActivityTheacher))
				combination_bts[i] = new Button(m_pExzmActivityTheacher);
			if(combination_bts[i] != null)
			{
				combination_bts[i].setTextSize(16);
				combination_bts[i].setTextColor(Color.parseColor("#333333"));
				combination_bts[i].setBackgroundResource(R.drawable.btn_kscy_selectround);
				combination_bts[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				combination_bts[i].setText(titles[i]);
				combination_bts[i].setPadding(0, 0, 0, 0);
				LinearLayout combinationbox = (LinearLayout)m_testResultLayout.findViewById(combination_bts_id_box[i]);
				combinationbox.removeAllViews();
				// A View can have only one parent, and addView throws if it already has one. A
				// shared button still attached to a previous layout is therefore detached first.
				if(combination_bts[i].getParent() != null)
				{
					((LinearLayout)(combination_bts[i].getParent())).removeAllViews();
				}
				combinationbox.addView(combination_bts[i]);
			}
		}
	}
	
	// 初始化所有的点击事件
	private void initListener()
	{
		// Click listeners call doOnClick. The type buttons and combination buttons below use touch
		// listeners instead, so they react on press.
		setListener(m_view, R.id.closetbtn);// 关闭(退出)
	       
		setListener(m_testOperatorLayout, R.id.undotest_btn);// 取消测试，停止测试之后是退出控件
		setListener(m_testOperatorLayout, R.id.dotest_btn);// 开始测试
		setListener(m_testOperatorLayout, R.id.option_btn5);// 新增选项
		setListener(m_testOperatorLayout, R.id.del_btn6);// 删除选项，只有单选和多选才有
		setListener(m_testOperatorLayout, R.id.del_btn7);// 删除选项，只有单选和多选才有
		setListener(m_testOperatorLayout, R.id.del_btn8);// 删除选项，只有单选和多选才有
		setListener(m_testOperatorLayout, R.id.operator_cancel_btn);// 取消，用于手机版，返回主界面
		
		setListener(m_testResultLayout, R.id.overtest_btn);// 结束测试，并退出控件
		
		setListener(m_view, R.id.dotest_btn2);
		setListener(m_view, R.id.overtest_btn2);
		
		// 题型选择按钮和自行组合按钮
		setChooseBtnTouchListener(m_testOperatorLayout, R.id.singlechosebtn);// 单选题
		setChooseBtnTouchListener(m_testOperatorLayout, R.id.mulchosebtn);// 多选题
		setChooseBtnTouchListener(m_testOperatorLayout, R.id.truefalsebtn);// 判断题
		// These rely on initCombinBtns having created the buttons; each combination button toggles
		// the SelBtn at its own index.
		setChooseBtnTouchListener(combination_bts[0]);//自行组合1
		setChooseBtnTouchListener(combination_bts[1]);//自行组合2
		setChooseBtnTouchListener(combination_bts[2]);//自行组合3
		setChooseBtnTouchListener(combination_bts[3]);//自行组合4
		setChooseBtnTouchListener(combination_bts[4]);//自行组合5
		setChooseBtnTouchListener(combination_bts[5]);//自行组合6
		setChooseBtnTouchListener(combination_bts[6]);//自行组合7
	}
	
	// 题型及组合按钮的按下事件
	private void setChooseBtnTouchListener(View view,int R_id)
	{
		Button btn = (Button) view.findViewById(R_id);
		setChooseBtnTouchListener(btn);
	}
	// 题型及组合按钮的按下事件
	private void setChooseBtnTouchListener(Button btn)
	{
		// A single anonymous listener serves all ten buttons and tells them apart by id for the
		// type buttons and by identity for the shared combination buttons.
		btn.setOnTouchListener(new View.OnTouchListener() {
			
			
			@Override
			public boolean onTouch(View v,MotionEvent event) {
				// 处理点击事件
				
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Acting on ACTION_DOWN applies the change as soon as the finger lands. Later
					// events in the same gesture are consumed without doing anything.
					if(v.getId() == R.id.singlechosebtn)
					{
						//单选题
						FastTestMgr.getInstance().m_emCurrentType = 1;
						updateChooseAllBtn();
						updateOptionLayout();
					}
					else if(v.getId() == R.id.mulchosebtn)
					{
						//多选题
						FastTestMgr.getInstance().m_emCurrentType = 2;
						updateChooseAllBtn();
						updateOptionLayout();
					}
					else if(v.getId() == R.id.truefalsebtn)
					{
						//判断题
						FastTestMgr.getInstance().m_emCurrentType = 3;
						updateChooseAllBtn();
						updateOptionLayout();
					}
					else if(v == combination_bts[0])
					{
						int iOption = 0;
						// m_CombinBtnSelect is rebuilt by switchOperatorResultLayout with one
						// entry per multiple-choice option. A button beyond that count skips the
						// toggle but still triggers the refresh.
						if(iOption < FastTestMgr.getInstance().m_CombinBtnSelect.size())
						{
							SelBtn selbtn = FastTestMgr.getInstance().m_CombinBtnSelect.get(iOption);
							selbtn.changeSel();
						}

						// The manager recomputes the combination result first, so
						// updateCombinResult reads the new entry for the selected letters.
						FastTestMgr.getInstance().refreshCombinResult();
						updateCombinResult();
					}
					else if(v == combination_bts[1])
					{
						int iOption = 1;
						if(iOption < FastTestMgr.getInstance().m_CombinBtnSelect.size())
						{
							SelBtn selbtn = FastTestMgr.getInstance().m_CombinBtnSelect.get(iOption);
							selbtn.changeSel();
						}

						FastTestMgr.getInstance().refreshCombinResult();
						updateCombinResult();
					}
					else if(v == combination_bts[2])
					{
						int iOption = 2;
						if(iOption < FastTestMgr.getInstance().m_CombinBtnSelect.size())
						{
							SelBtn selbtn = FastTestMgr.getInstance().m_CombinBtnSelect.get(iOption);
							selbtn.changeSel();
						}

						FastTestMgr.getInstance().refreshCombinResult();
						updateCombinResult();
					}
					else if(v == combination_bts[3])
					{
						int iOption = 3;
						if(iOption < FastTestMgr.getInstance().m_CombinBtnSelect.size())
						{
							SelBtn selbtn = FastTestMgr.getInstance().m_CombinBtnSelect.get(iOption);
							selbtn.changeSel();
						}

						FastTestMgr.getInstance().refreshCombinResult();
						updateCombinResult();
					}
					else if(v == combination_bts[4])
					{
						int iOption = 4;
						if(iOption < FastTestMgr.getInstance().m_CombinBtnSelect.size())
						{
							SelBtn selbtn = FastTestMgr.getInstance().m_CombinBtnSelect.get(iOption);
							selbtn.changeSel();
						}

						FastTestMgr.getInstance().refreshCombinResult();
						updateCombinResult();
					}
					else if(v == combination_bts[5])
					{
						int iOption = 5;
						if(iOption < FastTestMgr.getInstance().m_CombinBtnSelect.size())
						{
							SelBtn selbtn = FastTestMgr.getInstance().m_CombinBtnSelect.get(iOption);
							selbtn.changeSel();
						}

						FastTestMgr.getInstance().refreshCombinResult();
						updateCombinResult();
					}
					else if(v == combination_bts[6])
					{
						int iOption = 6;
						if(iOption < FastTestMgr.getInstance().m_CombinBtnSelect.size())
						{
							SelBtn selbtn = FastTestMgr.getInstance().m_CombinBtnSelect.get(iOption);
							selbtn.changeSel();
						}

						FastTestMgr.getInstance().refreshCombinResult();
						updateCombinResult();
					}

					
				}
				
				// Returning true consumes every touch event, so no click or pressed-state handling
				// runs for these buttons.
				return true;
			}
		});
	}
	
	// 按钮点击事件
	private void setListener(View view,int R_id)
	{
		View btn = view.findViewById(R_id);
		// Every listener set here sends its click to doOnClick, which branches on the clicked
		// view's id.
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doOnClick(v);
			}
		});
	}
	
	// 手机版的一些适配
	private void adjustLayoutForPhone()
	{
		if(m_view == null)
			return;
		
		// Outside phone mode only the background changes; the tablet layout keeps its XML sizes.
		if(iMeetingApp.getInstance().isTeacherPhoneMode())
		{
			
			RelativeLayout fastTestBar = (RelativeLayout) m_view.findViewById(R.id.fast_test_bar);
			if(fastTestBar.getVisibility() != View.GONE)
				fastTestBar.setVisibility(View.GONE);
			
			m_view.setBackgroundColor(Color.parseColor("#262a28"));

			// The weight of 1 with match_parent lets the content box take the space left after the
			// hidden title bar.
			LinearLayout.LayoutParams lpContentBox = (LinearLayout.LayoutParams) m_testContentBox.getLayoutParams();
			lpContentBox.weight = 1.0f;
			VPUtils.setViewSize(lpContentBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			m_testContentBox.setLayoutParams(lpContentBox);
			
			adjustOperatorLayout();
			adjustResultLayout();
		}
		else
		{
			m_view.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}
	
	public void switchFullScreenForPhone(boolean bFullScreen)
	{
		if(iMeetingApp.getInstance().isTeacherPhoneMode())
		{
			if(m_testResultLayout != null)
			{
				View custom_btns_layout2 = m_testResultLayout.findViewById(R.id.custom_btns_layout2);

				LinearLayout comBox6_1 = (LinearLayout)m_testResultLayout.findViewById(R.id.mul_combination_btn6_box);
				LinearLayout comBox6_2 = (LinearLayout)m_testResultLayout.findViewById(R.id.mul_combination_btn6_2_box);
				
				LinearLayout comBox7_1 = (LinearLayout)m_testResultLayout.findViewById(R.id.mul_combination_btn7_box);
				LinearLayout comBox7_2 = (LinearLayout)m_testResultLayout.findViewById(R.id.mul_combination_btn7_2_box);

				comBox6_1.removeAllViews();
				comBox6_2.removeAllViews();
				comBox7_1.removeAllViews();
				comBox7_2.removeAllViews();

				// Width 0 means the view has not been laid out yet, and the code then assumes
				// there is room for one row of combination buttons.
				boolean bWidthEnough = true;
				int iWidth = m_view.getWidth();
				if(iWidth != 0)
				{
					// Example: on a view 300 dip wide, 300 dip converted to px is less than 370
					// dip converted to px, so the sixth and seventh buttons move to the second
					// row.
					float fNeedWidth = VPUtils.dip2px(370);
					if(iWidth < fNeedWidth)
						bWidthEnough = false;
				}
				
				// Each of the two shared buttons is added to exactly one of the two boxes, which
				// is why all four boxes were emptied first.
				if(!bFullScreen &&  bWidthEnough)	
				{
					//非全屏时 宽度足够
					if(custom_btns_layout2.getVisibility() != View.GONE)
						custom_btns_layout2.setVisibility(View.GONE);
					
					comBox6_1.addView(combination_bts[5]);
					comBox7_1.addView(combination_bts[6]);

				}
				else
				{
					//全屏时，或者 宽度不够
					if(FastTestMgr.getInstance().m_emCurrentType == 2 && FastTestMgr.getInstance().m_mulChoiseNum > 5)
					{
						if(custom_btns_layout2.getVisibility() != View.VISIBLE)
							custom_btns_layout2.setVisibility(View.VISIBLE);
					}
					else
					{
						if(custom_btns_layout2.getVisibility() != View.GONE)
							custom_btns_layout2.setVisibility(View.GONE);
					}

					// The second row itself is shown only for a multiple-choice test with more
					// than five options, because only then are the sixth and seventh buttons in
					// use.
					comBox6_2.addView(combination_bts[5]);
					comBox7_2.addView(combination_bts[6]);
				}
				
				// Full screen gets tighter top margins on the combination row and its result bar.
				if(bFullScreen)
				{
					setLayoutMarge(R.id.custom_btns_layout, 0, VPUtils.dip2px(10), 0, 0);
					setLayoutMarge(R.id.test_combin_rankline, VPUtils.dip2px(15), VPUtils.dip2px(5), 0, 0);
				}
				else
				{
					setLayoutMarge(R.id.custom_btns_layout, 0, VPUtils.dip2px(15), 0, 0);
					setLayoutMarge(R.id.test_combin_rankline, VPUtils.dip2px(15), VPUtils.dip2px(10), 0, 0);
				}
			}				

		}
	}
	
	// 手机版操作界面适配
	private void adjustOperatorLayout()
	{
		// 15dp左右边距
		View operator_cancel_btn_layout = m_testOperatorLayout.findViewById(R.id.operator_cancel_btn_layout);
		if(operator_cancel_btn_layout.getVisibility() != View.VISIBLE)
			operator_cancel_btn_layout.setVisibility(View.VISIBLE);
		// These margins are set through m_view, which is how setLayoutMarge reaches ids inside the
		// inflated panels.
		setLayoutMarge(R.id.text_tip, VPUtils.dip2px(15), VPUtils.dip2px(15), 0, 0);
		setLayoutMarge(R.id.choose_type_layout, VPUtils.dip2px(15), VPUtils.dip2px(10), 0, 0);
		VPUtils.setViewSize(m_testOperatorLayout.findViewById(R.id.layout1).getLayoutParams(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 三个题型按钮75dp宽，15dp间距
		{
			int[] btnid = {R.id.singlechosebtn,R.id.mulchosebtn,R.id.truefalsebtn};
			for(int i=0;i<btnid.length;++i)
			{
				Button btn = (Button) m_testOperatorLayout.findViewById(btnid[i]);
				ViewGroup.LayoutParams lpbtn = btn.getLayoutParams();
				// Width is set to 75 dp; the buttons after the first also get a 15 dp left margin,
				// which spaces the three evenly.
				VPUtils.setViewSize(lpbtn, VPUtils.dip2px(75), 0);
				if(i!=0)
				{
					VPUtils.setViewMarge(lpbtn, VPUtils.dip2px(15), 0, 0, 0);
				}
			}
		}
		// 调整指定选项
		setLayoutMarge(R.id.text_tip2, VPUtils.dip2px(15), VPUtils.dip2px(30), 0, 0);
		RelativeLayout test_option_layout = (RelativeLayout) m_view.findViewById(R.id.test_option_layout);
		test_option_layout.setPadding((int)VPUtils.dip2px(15), 0, 0, 0);	// 15dp左边距
		// Walks the seven parallel id arrays, so each option block, its button and any delete
		// button are resized together.
		for (int i = 0; i < views_id.length; i++)
		{
			adjustOperatorBtn(views_id[i], option_btns_id[i], del_btns_id[i]);
		}
		// The add-option block is not in views_id, so it is adjusted separately with no delete
		// button.
		adjustOperatorBtn(R.id.option_btn_block5, R.id.option_btn5, 0);
		// 隐藏分隔线
		View line = m_testOperatorLayout.findViewById(R.id.line);
		if(line.getVisibility()!=View.GONE)
			line.setVisibility(View.GONE);
		// 隐藏开始测试按钮区域
		View dotest_layout = m_testOperatorLayout.findViewById(R.id.dotest_layout);
		// Phone mode starts the test from dotest_btn2 in the outer view, so the panel's own start
		// row is hidden.
		if(dotest_layout.getVisibility() != View.GONE)
			dotest_layout.setVisibility(View.GONE);

	}
	
	// 手机版结果界面适配
	private void adjustResultLayout()
	{
		// 顶部提示
		TextView tipResTip1 = (TextView)m_view.findViewById(R.id.test_result_tip1);
		tipResTip1.setTextColor(Color.parseColor("#666666"));
		tipResTip1.setTextSize(16);
		// The title text shows the question type once a test runs, and here it gets the phone
		// colour, size and 15 dp margins.
		VPUtils.setViewMarge(tipResTip1.getLayoutParams(), VPUtils.dip2px(15), VPUtils.dip2px(15), 0, 0);
		
		//没有统计结果时显示的内容
		TextView noresulttip = (TextView)m_testResultLayout.findViewById(R.id.mulchoose_no_result_tip);
		noresulttip.setTextColor(iMeetingApp.getInstance().getColor(R.color.vp_color_text_l));
		setLayoutMarge(R.id.mulchoose_no_result_tip,0, VPUtils.dip2px(20), 0, 0);
		
		// 直方图 左边距变成15dp
		adjustHistogramlayout();
		
		// 多选题相关控件
		adjustMulCombinationLayout();

		View line = m_testResultLayout.findViewById(R.id.line);
		if(line.getVisibility()!=View.GONE)
			line.setVisibility(View.GONE);

		View overtest_btn1_layout = m_testResultLayout.findViewById(R.id.overtest_btn1_layout);
		if(overtest_btn1_layout.getVisibility() != View.GONE)
			overtest_btn1_layout.setVisibility(View.GONE);
	}
	
	// 调整直方图
	private void adjustHistogramlayout()
	{
		for(int i=0;i<MAX_OPTION_BTN_NUM;++i)
		{
			LinearLayout histogramlayout_box =  (LinearLayout) m_testResultLayout.findViewById(histograms_id[i]);
			ViewGroup.LayoutParams lphistogrambox = histogramlayout_box.getLayoutParams();
			// Each bar box gets a fixed 20 dp height, and only the first gets the 15 dp left
			// inset.
			VPUtils.setViewSize(lphistogrambox, 0, VPUtils.dip2px(20));
			if(i == 0)
				VPUtils.setViewMarge(lphistogrambox, VPUtils.dip2px(15), 0, 0, 0);
			histogramlayout_box.setLayoutParams(lphistogrambox);
			TextView option_text = (TextView)histogramlayout_box.findViewById(R.id.option_text);
			option_text.setTextSize(18);	// 选项文本字体大小调整为18
			option_text.setTextColor(Color.parseColor("#ffffff"));
			VPUtils.setViewMarge(option_text, 0, VPUtils.dip2px(-2), 0, 0);
			TextView option_blank = (TextView)histogramlayout_box.findViewById(R.id.option_blank);
			option_blank.setTextSize(18);
			TextView ratio_text = (TextView)histogramlayout_box.findViewById(R.id.ratio_text);
			ratio_text.setTextSize(12);
			ratio_text.setTextColor(Color.parseColor("#999999"));
			
		}
	}
	
	// 多选题相关控件(自定义投票视图)
	private void adjustMulCombinationLayout()
	{
		
		View combination_layout = m_testResultLayout.findViewById(R.id.mul_combination_layout);
		// 自定义组合投票 -- 顶部多了15dp
		setLayoutMarge(R.id.custom_btns_layout,0, VPUtils.dip2px(15), 0, 0);
		//分隔线
		View mul_line = combination_layout.findViewById(R.id.mul_line);
		mul_line.setBackgroundColor(Color.parseColor("#444444"));
		ViewGroup.LayoutParams lpmul_line = mul_line.getLayoutParams();
		VPUtils.setViewSize(lpmul_line, ViewGroup.LayoutParams.MATCH_PARENT, 0);
		VPUtils.setViewMarge(lpmul_line, VPUtils.dip2px(15), 0,VPUtils.dip2px(15),0);
		mul_line.setLayoutParams(lpmul_line);
		
		TextView custom_tip_text = (TextView) combination_layout.findViewById(R.id.custom_tip_text);
		custom_tip_text.setTextColor(Color.parseColor("#666666"));
		setLayoutMarge(R.id.custom_tip_text, VPUtils.dip2px(15), 0, 0, 0);
		TextView custom_tip_text2 = (TextView) combination_layout.findViewById(R.id.custom_tip_text2);
		custom_tip_text2.setTextColor(Color.parseColor("#666666"));
		setLayoutMarge(R.id.custom_tip_text2, VPUtils.dip2px(15), 0, 0, 0);
		
		// Assumes initCombinBtns has already filled combination_bts, since the text colour is set
		// on the shared buttons directly.
		for(int i=0;i<combination_bts_id_box.length;++i)
		{
			//设置字体颜色
			combination_bts[i].setTextColor(Color.parseColor("#ffffff"));
			//设置边距10dp
			setLayoutMarge(combination_bts_id_box[i], VPUtils.dip2px(10), 0, 0, 0);
		}
		// The second-row boxes for buttons six and seven are not in combination_bts_id_box, so
		// they get the same 10 dp margin here.
		setLayoutMarge(R.id.mul_combination_btn6_2_box, VPUtils.dip2px(10), 0, 0, 0);
		setLayoutMarge(R.id.mul_combination_btn7_2_box, VPUtils.dip2px(10), 0, 0, 0);
		
		//自定义组合投票结果
		setLayoutMarge(R.id.test_combin_rankline, VPUtils.dip2px(15), VPUtils.dip2px(15), 0, 0);
		VPUtils.setViewSize(m_testResultLayout.findViewById(R.id.test_combin_rankline), 0, VPUtils.dip2px(20));
		TextView combin_tip = (TextView) combination_layout.findViewById(R.id.combin_tip);
		combin_tip.setTextColor(Color.parseColor("#555555"));
		TextView option_text = (TextView) combination_layout.findViewById(R.id.option_text);
		option_text.setTextColor(iMeetingApp.getInstance().getColor(R.color.vp_color_text_l));
		VPUtils.setViewMarge(combination_layout.findViewById(R.id.combinTipNoOneChoose), VPUtils.dip2px(15), VPUtils.dip2px(1), 0, 0);
		TextView combinTipNoOneChoose = (TextView) combination_layout.findViewById(R.id.combinTipNoOneChoose);
		combinTipNoOneChoose.setTextColor(iMeetingApp.getInstance().getColor(R.color.vp_color_text_l));
		
	}
	
	/**
	 * Looks up the view under m_view, applies the margins through VPUtils, then assigns the params
	 * back so the change takes effect on the next layout pass.
	 */
	private void setLayoutMarge(int layoutID,float l,float t,float r,float b)
	{
		View layout = m_view.findViewById(layoutID);
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		VPUtils.setViewMarge(lp, l, t, r, b);
		layout.setLayoutParams(lp);
	}
	
	private void setLayoutSize(int viewid,float fWidth,float fHeight)
	{
		View view = m_view.findViewById(viewid);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		VPUtils.setViewSize(lp, fWidth, fHeight);
		view.setLayoutParams(lp);
	}
	
	// 修改指定的选项和删除按钮
	private void adjustOperatorBtn(int relayoutID,int btnID,int delbtnID)
	{
		// Option blocks shrink to 60 dp, option buttons to 45 dp and delete buttons to 38 dp, so
		// seven options fit across a phone screen.
		RelativeLayout layout = (RelativeLayout) m_view.findViewById(relayoutID);
		ViewGroup.LayoutParams lplayout = layout.getLayoutParams();
		lplayout.width = (int) VPUtils.dip2px(60);
		layout.setLayoutParams(lplayout);
		Button btn = (Button) m_view.findViewById(btnID);
		ViewGroup.LayoutParams lpbtn = btn.getLayoutParams();
		lpbtn.width = (int) VPUtils.dip2px(45);
		btn.setLayoutParams(lpbtn);
		// The add-option block gets its own background and keeps its text settings; option buttons
		// get the phone option look.
		if(relayoutID == R.id.option_btn_block5)
		{
			// 新增选项按钮背景修改
			btn.setBackgroundResource(R.drawable.bg_btn_kscy_add_t);
		}
		else
		{
			// 选项按钮背景修改
			btn.setBackgroundResource(R.drawable.btn_kscy_selectbox_t);
			btn.setTextColor(Color.parseColor("#ffffff"));
			btn.setTextSize(14);
		}
		
		// A 0 id is the marker from del_btns_id for options A to D, which have no delete button.
		if(delbtnID!=0)
		{
			ImageButton delbtn = (ImageButton) m_view.findViewById(delbtnID);
			ViewGroup.LayoutParams lpdelbtn = delbtn.getLayoutParams();
			lpdelbtn.width = (int) VPUtils.dip2px(38);
			delbtn.setLayoutParams(lpdelbtn);
		}
	}
	
	// 点击事件的响应
	private void doOnClick(View v)
	{
		// Close and cancel leave unsaved settings only when no test is running; during a test the
		// chosen type and option count are kept for the result view.
		if(v.getId() == R.id.closetbtn || v.getId() == R.id.undotest_btn)
		{
			//未在测试时清除选择数据
			if(!FastTestMgr.getInstance().isTesting())
			{
				FastTestMgr.getInstance().clearChoseData();
			}
			
			doExit();
			
		}
		else if(v.getId() == R.id.del_btn6 || v.getId() == R.id.del_btn7 || v.getId() == R.id.del_btn8)
		{
			// 删除一个选项
			if(FastTestMgr.getInstance().m_emCurrentType == 1)
			{
				// Option counts stay between 4 and MAX_OPTION_BTN_NUM. Example: a multiple-choice
				// count of 6 drops to 5 here, while a count of 4 stays at 4. The true/false type
				// changes nothing.
				if(FastTestMgr.getInstance().m_singleChoiseNum>4)
					FastTestMgr.getInstance().m_singleChoiseNum --;
			}
			else if(FastTestMgr.getInstance().m_emCurrentType == 2)
			{
				if(FastTestMgr.getInstance().m_mulChoiseNum>4)
					FastTestMgr.getInstance().m_mulChoiseNum --;
			}
			updateOptionLayout();	// 刷新选项
		}
		else if(v.getId() == R.id.option_btn5)
		{
			// 新增一个选项
			if(FastTestMgr.getInstance().m_emCurrentType == 1)
			{
				// Example: a single-choice count of 6 becomes 7, after which showOptionBtns
				// disables the add button.
				if(FastTestMgr.getInstance().m_singleChoiseNum < MAX_OPTION_BTN_NUM)
					if(FastTestMgr.getInstance().m_singleChoiseNum < 7)
						FastTestMgr.getInstance().m_singleChoiseNum ++;
			}
			else if(FastTestMgr.getInstance().m_emCurrentType == 2){
				if(FastTestMgr.getInstance().m_mulChoiseNum < MAX_OPTION_BTN_NUM)
					if(FastTestMgr.getInstance().m_mulChoiseNum < 7)
						FastTestMgr.getInstance().m_mulChoiseNum ++;
			}
			updateOptionLayout();	// 刷新选项
		}
		else if(v.getId() == R.id.dotest_btn || v.getId() == R.id.dotest_btn2)
		{
			onBnClickedBeginTest();//开始测试
		}
		else if(v.getId() == R.id.overtest_btn || v.getId() == R.id.overtest_btn2)
		{
			onBnClickedEndTest();//结束测试
			doExit();
		}
		else if(v.getId() == R.id.operator_cancel_btn)
		{

			// Needs the main activity and its teacher tab controller; without them the cancel
			// click does nothing.
			if(iMeetingApp.getInstance().getIMainActivity() != null
					&& iMeetingApp.getInstance().getIMainActivity().getMTabTeacherViewController() != null	
					&& m_pExzmActivityTheacher != null)
			{
				//手机版模式，从操作界面切换到主界面
				Configuration cf = m_pExzmActivityTheacher.getResources().getConfiguration();
				int iOrientation = cf.orientation;
				// In portrait the main tab's up/down buttons are forced; in landscape the main
				// activity's button view is toggled instead.
				if(iOrientation == Configuration.ORIENTATION_PORTRAIT)
				{
					iMeetingApp.getInstance().getIMainActivity().hideAllInputs();
					// 强制切换到主界面的上下按钮
					iMeetingApp.getInstance().getIMainActivity().getMTabTeacherViewController().forceUpDownBtn(false);
				}
				else if(iOrientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					iMeetingApp.getInstance().getIMainActivity().hideAllInputs();
					iMeetingApp.getInstance().getIMainActivity().onButtonViewClicked();
				}
				// Cancelling resets the option count of the current type back to the minimum of
				// four.
				if (FastTestMgr.getInstance().m_emCurrentType == 1){
					FastTestMgr.getInstance().m_singleChoiseNum = 4;
				} else if (FastTestMgr.getInstance().m_emCurrentType == 2){
					FastTestMgr.getInstance().m_mulChoiseNum = 4;
				}
				updateOptionLayout();

			}
		}
	}
	// 刷新题型按钮
	private void updateChooseAllBtn()
	{
		// The two arrays pair each type button with its type code: 1 single choice, 2 multiple
		// choice, 3 true/false.
		int[] btnid = {R.id.singlechosebtn,R.id.mulchosebtn,R.id.truefalsebtn};
		int[] type = {1,2,3};
		for(int i=0;i<btnid.length;++i)
		{
			Button btn = (Button) m_testOperatorLayout.findViewById(btnid[i]);
			// Only the button whose code equals the current type gets the selected drawable; phone
			// and tablet use different drawable sets.
			if(FastTestMgr.getInstance().m_emCurrentType == type[i])
			{
				//此按钮被选中
				if(iMeetingApp.getInstance().isTeacherPhoneMode())
				{
					btn.setTextColor(Color.parseColor("#ffffff"));
					btn.setBackgroundResource(R.drawable.btn_kscy_selectbox_t_sel);
				}
				else{
					btn.setTextColor(Color.parseColor("#ffffff"));
					btn.setBackgroundResource(R.drawable.btn_kscy_selectbox_sel);
				}
			}
			else
			{
				if(iMeetingApp.getInstance().isTeacherPhoneMode())
				{
					btn.setTextColor(Color.parseColor("#ffffff"));
					btn.setBackgroundResource(R.drawable.btn_kscy_selectbox_t);
				}
				else{
					btn.setTextColor(Color.parseColor("#333333"));
					btn.setBackgroundResource(R.drawable.btn_kscy_selectbox);
				}
			}
		}
	}
	
	// 刷新选项区域
	private void updateOptionLayout()
	{
		// Any other type code leaves the option area as it was.
		if(FastTestMgr.getInstance().m_emCurrentType == 1)
		{
			showOptionBtns(FastTestMgr.getInstance().m_singleChoiseNum);
		}
		else if(FastTestMgr.getInstance().m_emCurrentType == 2)
		{
			showOptionBtns(FastTestMgr.getInstance().m_mulChoiseNum);
		}
		else if(FastTestMgr.getInstance().m_emCurrentType == 3)
		{
			showOptionBtns(2);
		}
	}
	
	// 根据选项数显示按钮
	private void showOptionBtns(int Num)
	{
		Button[] option_btns = new Button[MAX_OPTION_BTN_NUM];
		View option_btn1_img = m_testOperatorLayout.findViewById(R.id.option_btn1_img);
		View option_btn2_img = m_testOperatorLayout.findViewById(R.id.option_btn2_img);
		// True/false always shows two options, whatever count the caller passes.
		int visnum = Num;
		if (FastTestMgr.getInstance().m_emCurrentType == 3){
			visnum = 2;	//如果是判断题的话，设置为2
		}
		// option_btns is filled for every index in both loops, so the code below can set text on
		// any visible index.
		for(int i=0;i<visnum && i<MAX_OPTION_BTN_NUM;++i)
		{
			View view = m_testOperatorLayout.findViewById(views_id[i]);
			option_btns[i] = (Button) m_testOperatorLayout.findViewById(option_btns_id[i]);
			if(view.getVisibility()!=View.VISIBLE)
				view.setVisibility(View.VISIBLE);
		}
		// Blocks from visnum up to seven are hidden. Example: Num 5 keeps blocks 1 to 4 and 6
		// visible and hides blocks 7 and 8.
		for(int i=visnum;i<MAX_OPTION_BTN_NUM;++i)
		{
			View view = m_testOperatorLayout.findViewById(views_id[i]);
			option_btns[i] = (Button) m_testOperatorLayout.findViewById(option_btns_id[i]);
			if(view.getVisibility()!= View.GONE)
				view.setVisibility(View.GONE);
		}
		View addview = m_testOperatorLayout.findViewById(R.id.option_btn_block5);
		//当选项数达到最大的7个的时候，新增按钮无效化
		View addbtn = m_testOperatorLayout.findViewById(R.id.option_btn5);
		// The enabled state and drawable change only on a transition, so unchanged redraws do not
		// reset the background.
		if(Num == MAX_OPTION_BTN_NUM)
		{
			//无效化
			if(addbtn.isEnabled())
			{
				addbtn.setEnabled(false);
				if(iMeetingApp.getInstance().isTeacherPhoneMode())
				{
					addbtn.setBackgroundResource(R.drawable.btn_kscy_add_t_disable);
				}
				else
				{
					addbtn.setBackgroundResource(R.drawable.btn_kscy_add_disable);
				}
			}
		}
		else
		{
			if(!addbtn.isEnabled())
			{
				addbtn.setEnabled(true);
				if(iMeetingApp.getInstance().isTeacherPhoneMode())
				{
					addbtn.setBackgroundResource(R.drawable.bg_btn_kscy_add_t);
				}
				else
				{
					addbtn.setBackgroundResource(R.drawable.bg_btn_kscy_add);
				}
			}
		}
		
		// True/false uses the two image views on phone and the labels 对 and 错 on tablet, and hides
		// the add block because it has a fixed pair of options.
		if(FastTestMgr.getInstance().m_emCurrentType == 3)
		{
			if(iMeetingApp.getInstance().isTeacherPhoneMode())
			{
				if(option_btn1_img.getVisibility()!=View.VISIBLE)
					option_btn1_img.setVisibility(View.VISIBLE);
				if(option_btn2_img.getVisibility()!=View.VISIBLE)
					option_btn2_img.setVisibility(View.VISIBLE);
				option_btns[0].setText("");
				option_btns[1].setText("");
				
			}
			else{
				if(option_btn1_img.getVisibility()!=View.GONE)
					option_btn1_img.setVisibility(View.GONE);
				if(option_btn2_img.getVisibility()!=View.GONE)
					option_btn2_img.setVisibility(View.GONE);
				option_btns[0].setText("对");
				option_btns[1].setText("错");
			}
			
			if(addview.getVisibility()!=View.GONE)
				addview.setVisibility(View.GONE);
		}
		else
		{
			if(option_btn1_img.getVisibility()!=View.GONE)
				option_btn1_img.setVisibility(View.GONE);
			if(option_btn2_img.getVisibility()!=View.GONE)
				option_btn2_img.setVisibility(View.GONE);
			// All visible delete buttons are hidden first, so only the last option can be removed
			// and counts shrink from the end.
			for(int i=0;i<Num && i<MAX_OPTION_BTN_NUM;++i)
			{
				
				option_btns[i].setText(titles[i]);	// 设置标签
				if(i>=4)
				{
					View delbtn = m_testOperatorLayout.findViewById(del_btns_id[i]);
					if(delbtn.getVisibility()!=View.GONE)
						delbtn.setVisibility(View.GONE);
				}
				
			}
			// Example: Num 6 shows del_btns_id[5], the delete button of block 7, while the one in
			// block 6 stays hidden.
			if(Num >= 5)
			{
				View delbtn = m_testOperatorLayout.findViewById(del_btns_id[Num-1]);
				if(delbtn.getVisibility()!=View.VISIBLE)
					delbtn.setVisibility(View.VISIBLE);
			}
			if(addview.getVisibility()!=View.VISIBLE)
				addview.setVisibility(View.VISIBLE);
		}
	}
	
	//切换画面
	private void switchOperatorResultLayout(){
		if(m_testResultLayout != null)
		{
			if (iMeetingApp.getInstance().isTeacherPhoneMode())	//手机版模式
			{
				// A panel that is currently hidden is scrolled to the top before it may be shown,
				// so it never appears mid-scroll.
				if(m_testOperatorLayout.getVisibility() != View.VISIBLE)
				{
					//需要让ScrollView回到顶部
					ScrollView operatorscrollview = (ScrollView) m_view.findViewById(R.id.fast_test_opeartor_scroll);
					operatorscrollview.scrollTo(0, 0);
				}
				
				if(m_testResultLayout.getVisibility() != View.VISIBLE)
				{
					//需要让ScrollView回到顶部
					ScrollView resultscrollview = (ScrollView) m_view.findViewById(R.id.fast_test_result_scroll);
					resultscrollview.scrollTo(0, 0);
				}

				// Needs the main activity in phone mode to read full-screen state, and it places
				// buttons six and seven before the visibility changes below.
				switchFullScreenForPhone(iMeetingApp.getInstance().getIMainActivity().isFullScreenMode());
				
				// The floating start and end buttons swap with the testing state, and the end
				// button is brought to the front of the content box.
				if(FastTestMgr.getInstance().isTesting())
				{
					//测试中，显示结束测试按钮
					View dotest_btn2_layout = m_view.findViewById(R.id.dotest_btn2_layout);
					if(dotest_btn2_layout.getVisibility() != View.GONE)
						dotest_btn2_layout.setVisibility(View.GONE);
					View overtest_btn2_layout = m_view.findViewById(R.id.overtest_btn2_layout);
					if(overtest_btn2_layout.getVisibility() != View.VISIBLE)
					{
						overtest_btn2_layout.setVisibility(View.VISIBLE);
						m_testContentBox.bringChildToFront(overtest_btn2_layout);
					}
				}
				else
				{
					View dotest_btn2_layout = m_view.findViewById(R.id.dotest_btn2_layout);
					if(dotest_btn2_layout.getVisibility() != View.VISIBLE)
						dotest_btn2_layout.setVisibility(View.VISIBLE);
					View overtest_btn2_layout = m_view.findViewById(R.id.overtest_btn2_layout);
					if(overtest_btn2_layout.getVisibility() != View.GONE)
						overtest_btn2_layout.setVisibility(View.GONE);
				}
			}
			// The panel choice comes only from the manager's testing flag, which is why
			// P_SWITCHLAYOUT can drive it after start and end.
			if(FastTestMgr.getInstance().isTesting())
			{
				//当前处于测试中，显示整个结果界面，隐藏整个操作界面
				if(m_testResultLayout.getVisibility() != View.VISIBLE)
					m_testResultLayout.setVisibility(View.VISIBLE);
				if(m_testOperatorLayout.getVisibility() != View.GONE)
					m_testOperatorLayout.setVisibility(View.GONE);

				//标题调节
				TextView tip = (TextView) m_testResultLayout.findViewById(R.id.test_result_tip1);
				View combination_layout = m_testResultLayout.findViewById(R.id.mul_combination_layout);	
				if (FastTestMgr.getInstance().m_emCurrentType == 1){
					tip.setText("单选题");
					if(combination_layout.getVisibility() != View.GONE)
						combination_layout.setVisibility(View.GONE);
				}
				else if (FastTestMgr.getInstance().m_emCurrentType == 2)
				{
					tip.setText("多选题");
					if(combination_layout.getVisibility() != View.VISIBLE)
						combination_layout.setVisibility(View.VISIBLE);
							
					//先清空
					FastTestMgr.getInstance().m_CombinBtnSelect.clear();
					// The selection list is rebuilt with one new unselected SelBtn per option.
					// This runs on every layout switch while testing, so earlier combination
					// choices are dropped.
					for(int i=0;i<FastTestMgr.getInstance().m_mulChoiseNum;++i)
					{
						Button btn = combination_bts[i];	
						// Only buttons that were hidden get their base style again; buttons that
						// were already visible keep their current drawable.
						if(btn.getVisibility() != View.VISIBLE)
						{
							btn.setVisibility(View.VISIBLE);
							if(!iMeetingApp.getInstance().isTeacherPhoneMode())
							{
								btn.setBackgroundResource(R.drawable.btn_kscy_selectround);
								btn.setTextColor(Color.parseColor("#333333"));
							}
							else
							{
								btn.setBackgroundResource(R.drawable.btn_kscy_selectround_t);
								btn.setTextColor(Color.parseColor("#ffffff"));
							}
						}
						FastTestMgr.getInstance().m_CombinBtnSelect.add(new SelBtn(btn));
					}
					
					// Buttons from m_mulChoiseNum up to seven are hidden so only options in the
					// current test can be combined.
					for(int i= FastTestMgr.getInstance().m_mulChoiseNum;i < 7;i++)
					{
						Button btn = combination_bts[i];	
						if(btn.getVisibility() != View.GONE)
							btn.setVisibility(View.GONE);
					}
				}
				else if (FastTestMgr.getInstance().m_emCurrentType == 3)
				{
					tip.setText("判断题");
					if(combination_layout.getVisibility() != View.GONE)
						combination_layout.setVisibility(View.GONE);
				}
				
				//开始刷新结果
				refreshResultContent();
			}
			else
			{
				//未在测试中，隐藏结果界面，显示操作界面
				if(m_testResultLayout.getVisibility() != View.GONE)
					m_testResultLayout.setVisibility(View.GONE);
				if(m_testOperatorLayout.getVisibility() != View.VISIBLE)
					m_testOperatorLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	private void updateCombinResult()
	{
		// Only multiple-choice tests have a combination row; other types leave it untouched.
		if(FastTestMgr.getInstance().m_emCurrentType == 2)
		{
			// One pass both records whether any letter is selected and syncs each button's
			// drawable with its SelBtn state.
			boolean bHaveChooseBtn = false;
			for(int i=0;i<FastTestMgr.getInstance().m_CombinBtnSelect.size();++i)
			{
				SelBtn selbtn = FastTestMgr.getInstance().m_CombinBtnSelect.get(i);
				if(selbtn.isSel())
					bHaveChooseBtn = true;
				selbtn.updateBtn();
			}
			
			// The list holds at least five entries when a combination result exists, and index 4
			// is read as that result.
			List<FastTestMgr.TestResultItemInfo> ResultList = FastTestMgr.getInstance().getResult(FastTestMgr.getInstance().m_emCurrentType);
			LinearLayout combin_ranklin = (LinearLayout) m_testResultLayout.findViewById(R.id.test_combin_rankline);
			TextView option_text = (TextView) combin_ranklin.findViewById(R.id.option_text);
			TextView option_blank = (TextView) combin_ranklin.findViewById(R.id.option_blank);
			TextView ratio_text = (TextView) combin_ranklin.findViewById(R.id.ratio_text);
			TextView combin_tip = (TextView) combin_ranklin.findViewById(R.id.combin_tip);
			TextView combinTipNoOneChoose = (TextView) combin_ranklin.findViewById(R.id.combinTipNoOneChoose);
			
			if(bHaveChooseBtn)
			{
				String strName = "";
				String strScale = "";
				String strCombinTip = "";
				float	fScale = 0;
			
				// 第5项是自行组合的结果
				if(ResultList.size() == 5)
				{
					FastTestMgr.TestResultItemInfo info  = ResultList.get(4);
					strName = info.strName;
					// A zero total gives no percentage and a bar of zero length, which also avoids
					// dividing by zero.
					if(info.dwTotal == 0)
					{
						strScale = "";
						fScale = 0;
						strCombinTip = "";
					}
					else
					{
						// Example: dwValue 3 and dwTotal 8 give "37.5%" and fScale 0.375.
						strScale =  String.format("%.1f%%",100.0f*info.dwValue/info.dwTotal);
						fScale = 1.0f*info.dwValue/info.dwTotal;
						// A combination nobody picked shows no percentage, yet fScale is 0 from
						// the division, so the no-one-chose tip shows.
						if(info.dwValue == 0)
						{
							strCombinTip = "";
							strScale = "";
						}
							
					}
				}
				
				// With no name from the manager, the name is built from the selected letters;
				// example: indexes 0 and 2 selected give "AC", shown with an empty bar.
				if(strName.isEmpty())
				{
					for(int i=0;i<FastTestMgr.getInstance().m_CombinBtnSelect.size();++i)
					{
						SelBtn selbtn = FastTestMgr.getInstance().m_CombinBtnSelect.get(i);
						if(selbtn.isSel())
							strName = strName+titles[i];
					}
					strScale = "";
					fScale = 0;
					strCombinTip = "";

				}
				
				// Text is set only when it differs, so each two-second refresh does not relayout
				// unchanged labels.
				if(option_text.getText().toString().compareTo(strName) != 0)
					option_text.setText(strName);
				if(option_blank.getText().toString().compareTo(strName) != 0)
					option_blank.setText(strName);
				if(ratio_text.getText().toString().compareTo(strScale) != 0)
					ratio_text.setText(strScale);	
				// Passing true lets a zero ratio draw a bar of width 0 instead of the 5 dp stub.
				adjustHistogramLength(combin_ranklin,fScale,true);
				
				if(combin_tip.getText().toString().compareTo(strCombinTip) != 0)
					combin_tip.setText(strCombinTip);
				
				// The no-one-chose tip shows whenever the bar is empty, including the case of a
				// name built locally from the selected letters.
				if(fScale == 0)
				{
					if(combinTipNoOneChoose.getVisibility() != View.VISIBLE)
						combinTipNoOneChoose.setVisibility(View.VISIBLE);
				}
				else
				{
					if(combinTipNoOneChoose.getVisibility() != View.GONE)
						combinTipNoOneChoose.setVisibility(View.GONE);
				}
			}
			else
			{
				// With nothing selected the bar is cleared and the prompt asking the teacher to
				// tap the combination buttons above is shown.
				adjustHistogramLength(combin_ranklin, 0,true);
				if(option_text.getText().toString().compareTo("") != 0)
					option_text.setText("");
				if(option_blank.getText().toString().compareTo("") != 0)
					option_blank.setText("");
				if(ratio_text.getText().toString().compareTo("") != 0)
					ratio_text.setText("");
				
				if(combin_tip.getText().toString().compareTo("点击上方自行组合选项查看结果") != 0)
					combin_tip.setText("点击上方自行组合选项查看结果");
				
				if(combinTipNoOneChoose.getVisibility() != View.GONE)
					combinTipNoOneChoose.setVisibility(View.GONE);
			}
		}
	}
	
	private void adjustCombinView()
	{
		List<FastTestMgr.TestResultItemInfo> ResultList = FastTestMgr.getInstance().getResult(FastTestMgr.getInstance().m_emCurrentType);	
		int shownum = ResultList.size();
		if(FastTestMgr.getInstance().m_emCurrentType == 2)
		{
			// Multiple choice checks only the first four result entries; entry 4 belongs to the
			// combination row.
			shownum = 4;
		}
		//检查是否有数据
		boolean bMulChooseHaveDate = false;
		// One entry with a non-empty name is enough to count as having data, so the loop stops
		// there.
		for(int i=0;i<shownum;++i)
		{
			FastTestMgr.TestResultItemInfo info = ResultList.get(i);
			if(!info.strName.isEmpty())
			{
				bMulChooseHaveDate = true;
				break;
			}
		}
		
		if(FastTestMgr.getInstance().m_emCurrentType == 2)
		{
			TextView mulchoose_no_result_tip = (TextView) m_testResultLayout.findViewById(R.id.mulchoose_no_result_tip);
			if(bMulChooseHaveDate)
			{
				if(mulchoose_no_result_tip.getVisibility()!= View.INVISIBLE)
					mulchoose_no_result_tip.setVisibility(View.INVISIBLE);
			}
			else
			{
				if(mulchoose_no_result_tip.getVisibility()!= View.VISIBLE)
					mulchoose_no_result_tip.setVisibility(View.VISIBLE);
			}
			
			//屏蔽没有数据的柱状图
			for(int i=0;i<shownum;++i)
			{
				FastTestMgr.TestResultItemInfo info = ResultList.get(i);
				
				View ranklineview = m_testResultLayout.findViewById(histograms_id[i]);	
				
				// Empty entries become INVISIBLE rather than GONE, so the remaining bars keep
				// their rows.
				if(info.strName.isEmpty())
				{
					if(ranklineview.getVisibility()!= View.INVISIBLE)
						ranklineview.setVisibility(View.INVISIBLE);
				}
				else
				{
					if(ranklineview.getVisibility()!= View.VISIBLE)
						ranklineview.setVisibility(View.VISIBLE);
				}
				
			}
		}
		else
		{
			// Other types never show the no-result tip for multiple choice.
			TextView mulchoose_no_result_tip = (TextView) m_testResultLayout.findViewById(R.id.mulchoose_no_result_tip);
			if(mulchoose_no_result_tip.getVisibility()!= View.INVISIBLE)
				mulchoose_no_result_tip.setVisibility(View.INVISIBLE);
		}
	}
	
	// 刷新结果
	private void refreshResultContent()
	{
		// The P_TIME timer keeps firing between tests, and this guard makes those ticks do
		// nothing.
		if (!FastTestMgr.getInstance().isTesting()){
			return;
		}
		// In phone mode the panel is one page of the main pager, and pages not on screen are
		// skipped.
		if (iMeetingApp.getInstance().isTeacherPhoneMode() &&
				iMeetingApp.getInstance().getIMainActivity().getChatCustomViewPager().getCurrentItem() != m_nPagerIDInViewPager)
		{
			return;
		}
		int nowTime = VPUtils.getTickCount();
		// Example: if the last redraw was at tick 5000, a message at tick 5600 returns here and
		// one at tick 6000 redraws.
		if(nowTime - m_lastRefreshTick < 1000)
			return;
		
		m_lastRefreshTick = nowTime;	
		
		List<FastTestMgr.TestResultItemInfo> ResultList = FastTestMgr.getInstance().getResult(FastTestMgr.getInstance().m_emCurrentType);
		// 单选题结果数与选项数不一致时显示临时结果
		if(FastTestMgr.getInstance().m_emCurrentType == 1 && ResultList.size() != FastTestMgr.getInstance().m_singleChoiseNum){
			// When the single-choice result count differs from the current option count,
			// placeholder bars are drawn instead of indexing a list of the wrong size.
			refreshTempResultContent();
			return;
		}
		
		int nTotalNumb = 0;
		int shownum = ResultList.size();
		if(FastTestMgr.getInstance().m_emCurrentType == 2)
		{
			// Multiple choice shows at most four bars; the min below handles a list with fewer
			// entries.
			shownum = 4;
		}
		
		shownum=Math.min(shownum,ResultList.size());
		int maxTextNum = 0;
		// The longest option name across all shown entries sets the padding text length that every
		// bar uses.
		for(int i=0;i<shownum;++i)
		{
			//统计最长的选项文本
			FastTestMgr.TestResultItemInfo info = ResultList.get(i);
			maxTextNum = Math.max(maxTextNum, info.strName.length());
		}
		for(int i=0;i<shownum;++i)
		{
			FastTestMgr.TestResultItemInfo info = ResultList.get(i);
			// The total is taken from each entry in turn, so the count in the header is the last
			// shown entry's total, or 0 when no bar is shown.
			nTotalNumb = info.dwTotal;
			View ranklineview = m_testResultLayout.findViewById(histograms_id[i]);			
			
			if(ranklineview.getVisibility()!= View.VISIBLE)
				ranklineview.setVisibility(View.VISIBLE);
			// A zero total gives ratio 0, which still draws the 5 dp stub since the two-argument
			// overload passes false.
			adjustHistogramLength(ranklineview,(info.dwTotal==0)?0:(1.0f*info.dwValue/info.dwTotal));
			TextView option_text = (TextView) ranklineview.findViewById(R.id.option_text);	// 选项文本
			TextView ratio_rect = (TextView) ranklineview.findViewById(R.id.ratio_text);	// 百分比文本
			// 更新选项文本
			if(info.strName.compareTo(option_text.getText().toString()) != 0)
				option_text.setText(info.strName);
			TextView option_blank = (TextView) ranklineview.findViewById(R.id.option_blank);	// 填补文本
			String strOldblankText = option_blank.getText().toString();
			// Example: if the longest name is "ABD", every bar gets option_blank text "ABC", so
			// all bars hold padding of equal length.
			String strBlankText = "";
			for(int textindex = 0;textindex < maxTextNum;++textindex)
				strBlankText = strBlankText+titles[textindex];
			if(strBlankText.compareTo(strOldblankText) != 0)
				option_blank.setText(strBlankText);
			String strText;
			// A zero total prints "0.0%"; otherwise one decimal, for example 1 of 3 gives "33.3%".
			if(info.dwTotal == 0)
				strText = "0.0%";
			else
				strText = String.format("%.1f%%",100.0f*info.dwValue/info.dwTotal);
			
			if(strText.compareTo(ratio_rect.getText().toString()) != 0)
				ratio_rect.setText(strText);
			
		}
		
		// Bars beyond the shown count are GONE, so switching from seven options to four removes
		// the extra rows.
		for(int i=shownum;i< MAX_OPTION_BTN_NUM;++i)
		{
			View ranklineview = m_testResultLayout.findViewById(histograms_id[i]);
			if(ranklineview.getVisibility()!= View.GONE)
				ranklineview.setVisibility(View.GONE);
		}
			
		// Runs after the bars are drawn, since for multiple choice it may turn bars with empty
		// names INVISIBLE again.
		adjustCombinView();
		
		TextView tv = (TextView) m_testResultLayout.findViewById(R.id.test_result_tip2);
		String strOldText = tv.getText().toString();
		String strText;
		// The header text changes only in its suffix, which depends on whether any votes came from
		// voting devices.
		if(FastTestMgr.getInstance().isHaveVoteDeviceResult())
			strText = String.format("（共%d人参加了测验，部分学生投票器参与）", nTotalNumb);
		else
			strText = String.format("（共%d人参加了测验）", nTotalNumb);
		if(strText.compareTo(strOldText)!= 0)
			tv.setText(strText);
		
		// The combination row is refreshed on every full redraw so its percentage follows the new
		// totals.
		updateCombinResult();
	}
	
	private void refreshTempResultContent()
	{
		// Uses the configured option count rather than the result list, so each option gets an
		// empty bar; a count of 0 draws nothing.
		int shownum = FastTestMgr.getInstance().m_singleChoiseNum;	
		if(shownum == 0)
			return;
		// 更新直方图
		for(int i=0;i<shownum;++i)
		{
			View ranklineview = m_testResultLayout.findViewById(histograms_id[i]);			
			
			if(ranklineview.getVisibility()!= View.VISIBLE){
				ranklineview.setVisibility(View.VISIBLE);
			}
			// Every placeholder bar gets ratio 0, which with the two-argument overload leaves the
			// 5 dp stub.
			adjustHistogramLength(ranklineview,0);
			TextView option_text = (TextView) ranklineview.findViewById(R.id.option_text);	// 选项文本
			TextView ratio_rect = (TextView) ranklineview.findViewById(R.id.ratio_text);	// 百分比文本

			option_text.setText(titles[i]);
			 		
			TextView option_blank = (TextView) ranklineview.findViewById(R.id.option_blank);	// 填补文本
			// Placeholder bars use single-letter padding because each label is one letter.
			String strBlankText = "A";
			option_blank.setText(strBlankText);
			String strText;
				strText = "0.0%";
			ratio_rect.setText(strText);
		}
		
		// 去掉多余的直方图
		for(int i=shownum;i< MAX_OPTION_BTN_NUM;++i)
		{
			View ranklineview = m_testResultLayout.findViewById(histograms_id[i]);
			if(ranklineview.getVisibility()!= View.GONE)
				ranklineview.setVisibility(View.GONE);
		}
		
		TextView mulchoose_no_result_tip = (TextView) m_testResultLayout.findViewById(R.id.mulchoose_no_result_tip);
		if(mulchoose_no_result_tip.getVisibility()!= View.INVISIBLE)
			mulchoose_no_result_tip.setVisibility(View.INVISIBLE);
		
		// 重新赋值
		TextView tv = (TextView) m_testResultLayout.findViewById(R.id.test_result_tip2);
		String strText;
		// The header shows a count of zero and always uses the text without the voting-device
		// suffix.
		strText = String.format("（共%d人参加了测验）", 0);
		tv.setText(strText);
		
	}
	
	/**
	 * Results use this overload, so even a zero ratio shows a short stub bar.
	 */
	private void adjustHistogramLength(View view,float ratio)
	{
		adjustHistogramLength(view,ratio,false);
	}
	
	// 计算直方图长度
	private void adjustHistogramLength(View view,float ratio,boolean bShowZeroLen)
	{
		ImageView option_rect = (ImageView) view.findViewById(R.id.option_rect);
		// Full bar length is 290 dp on tablet and 200 dp on phone. Example: ratio 0.5 on phone
		// gives 100 dp, plus the 5 dp added below.
		int HistogramLength = (int) (VPUtils.dip2px(290)*ratio);
		if(iMeetingApp.getInstance().isTeacherPhoneMode())
		{
			HistogramLength = (int) (VPUtils.dip2px(200)*ratio);
		}
		
		// The 5 dp is always added unless zero-length bars are allowed and the length is already
		// 0.
		if(!bShowZeroLen || HistogramLength != 0)
			HistogramLength +=  (int) VPUtils.dip2px(5);

		
		ViewGroup.LayoutParams lp = option_rect.getLayoutParams();
		// Params are reassigned only on a change, which avoids a layout request on every refresh.
		if(lp.width != HistogramLength)
		{
			lp.width = HistogramLength;
			option_rect.setLayoutParams(lp);
		}
	}
	
//	刷新记录下来的投票器用户
	private void recvVotedevInfo(List<Long> InfoVector){
		// Each ID goes through addVoteDevName, which skips unknown users and duplicates.
		for(int i=0; i<InfoVector.size(); i++){
			addVoteDevName(InfoVector.get(i));
		}
	}
	
	private void addVoteDevName(long ullWebUserID){
		// Only IDs that resolve to a non-empty nickname are recorded; the name is used just for
		// the log line.
		String strUserName = UserMgr.getInstance().getUserNickNameByWebID(ullWebUserID);
		if(!strUserName.isEmpty())
		{
			//看是否已经添加
			for(int i=0;i<m_userWebIDVector.size();++i)
			{
				// The Long from the list is unboxed for the == against the long argument, so this
				// compares values, not references.
				if(m_userWebIDVector.get(i) == ullWebUserID)
				{
					return;
				}
			}
			m_userWebIDVector.add(ullWebUserID);
			VPLog.logI("userName=%s,webID=%d",strUserName,ullWebUserID);
		}
	}
	
	/**
	 * Pairs one combination button with its selected flag. The flag is changed by the touch
	 * listener, read by updateCombinResult to build the selected letters, and applied to the
	 * button by updateBtn.
	 */
	public class SelBtn
	{
		private boolean m_bSel = false;
		private Button  m_btn = null;
		public SelBtn(Button btn){
			m_btn = btn;
		}
		
		public boolean isSel(){
			return m_bSel;
		}
		
		public void setSel(boolean bSel)
		{
			m_bSel = bSel;
		}
		
		public void changeSel()
		{
			// Only flips the flag; the button's look changes when updateBtn runs.
			setSel(!isSel());
		}
		
		public void updateBtn()
		{
			// Phone mode changes only the background, because the phone buttons already use white
			// text from adjustMulCombinationLayout.
			if(m_bSel)
			{
				//需要切换成选中态
				if(!iMeetingApp.getInstance().isTeacherPhoneMode())
				{
					m_btn.setBackgroundResource(R.drawable.btn_kscy_selectround_sel);
					m_btn.setTextColor(Color.parseColor("#ffffff"));
				}
				else
				{
					m_btn.setBackgroundResource(R.drawable.btn_kscy_selectround_t_sel);
				}
			}
			else
			{
				if(!iMeetingApp.getInstance().isTeacherPhoneMode())
				{
					m_btn.setBackgroundResource(R.drawable.btn_kscy_selectround);
					m_btn.setTextColor(Color.parseColor("#333333"));
				}
				else
				{
					m_btn.setBackgroundResource(R.drawable.btn_kscy_selectround_t);
				}
			}
		}
	};
	
	//定时器相关
	//停止定时器
	private void stopMyTimer()
	{
		// Both the Timer and its task are cancelled and cleared, so calling this twice or before
		// any start is harmless.
		if(m_myTimer != null)
		{
			m_myTimer.cancel();
			m_myTimer = null;
		}
		if(m_timerTask != null)
		{
			m_timerTask.cancel();
			m_timerTask = null;
		}
	}
	//启动定时器
	private void startMyTimer()
	{
		// Stopping first keeps repeated init calls from leaving several timers posting P_TIME.
		stopMyTimer();
		
		m_timerTask= new TimerTask() {
			
			@Override
			public void run() {
				// run() executes on the Timer's own thread; it only posts a message, and the view
				// work happens in handleMessage.
				Message	message	= m_controlHandler.obtainMessage(P_TIME);
				m_controlHandler.sendMessage(message);
			}
		};
		m_myTimer= new Timer();
		// First tick after 110 ms, then every 2000 ms until stopMyTimer.
		m_myTimer.schedule(m_timerTask, 110, 2000);
	}
	
	private void doExit(){
		if(m_pExzmActivityTheacher == null)
		{
			VPLog.logI("m_pExzmActivityTheacher is null");
		}
		else
		{
			// Tablet mode closes the hosting activity through a cast to QExamActivityTheacherHD
			// and stops the timer. Phone mode only switches panels and leaves the timer running.
			if (!iMeetingApp.getInstance().isTeacherPhoneMode()) 
			{
				((QExamActivityTheacherHD) m_pExzmActivityTheacher).doExit();
				stopMyTimer();
			}
			else
			{
				//手机版只切换界面
				switchOperatorResultLayout();
			}
		}
	}
	
	private void onBnClickedBeginTest()
	{
		// If the manager refuses to start, nothing changes, including the voter list.
		if (FastTestMgr.getInstance().canBeginTest())
		{
			FastTestMgr.getInstance().setResultType(FastTestMgr.ResultType.RESULTTYPE_ALL);
			// The option count sent depends on the type: the single-choice or multiple-choice
			// count, or a fixed 2 for true/false.
			if (FastTestMgr.getInstance().m_emCurrentType == 1)
				FastTestMgr.getInstance().beginTest(FastTestMgr.getInstance().m_emCurrentType, FastTestMgr.getInstance().m_singleChoiseNum);
			else if (FastTestMgr.getInstance().m_emCurrentType == 2)
				FastTestMgr.getInstance().beginTest(FastTestMgr.getInstance().m_emCurrentType, FastTestMgr.getInstance().m_mulChoiseNum);
			else if (FastTestMgr.getInstance().m_emCurrentType == 3)
				FastTestMgr.getInstance().beginTest(FastTestMgr.getInstance().m_emCurrentType, 2);
			 
			// Voters from a previous test are dropped so the list only holds this test's devices.
			m_userWebIDVector.clear();
		}
	}
	
	private void onBnClickedEndTest()
	{
		// The voter list is cleared before the test ends, and the result type goes back to all
		// results for the next test.
		m_userWebIDVector.clear();
		FastTestMgr.getInstance().endTest();
		FastTestMgr.getInstance().setResultType(FastTestMgr.ResultType.RESULTTYPE_ALL);
		
		VPLog.logI("Done");
	}
}
