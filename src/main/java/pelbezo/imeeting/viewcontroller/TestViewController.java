/*
 * Runs the in-meeting class test screen. It builds answer buttons for each question from the test
 * manager's current question set, lets the student pick options and submit them as per-question
 * bitmasks, then scores the answers locally and shows the totals, the student's rank and a ranking
 * list once the server sends results. initOnCreate must run first: it inflates the shared head and
 * hover-bar views, attaches them to the waiting, answer and ranking panels, and wires the
 * listeners. External calls such as onCheckStartTest, onCheckStopTest2 and onDealTestResultPdu
 * then drive it, sharing the question map, three adapters' data lists, the submitted flag and a
 * one-second countdown timer.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.DropZoomImageView;
import pelbezo.common.HoverButton;
import pelbezo.common.ObservableScrollView;
import pelbezo.common.PullListview;
import pelbezo.common.ScrollViewListener;
import pelbezo.common.VPUtils;
import pelbezo.exam.CCQuestion;
import pelbezo.exam.COneAnswer;
import pelbezo.exam.COneQuestion;
import pelbezo.exam.CTestMgr;
import pelbezo.exam.CTestObj;
import pelbezo.exam.CUserAnswer;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.ClassTestNotifyTestResultPDU;
import pelbezo.mtmgr.PDU.ClassTestSubmitTestScorePDU;

/**
 * One instance keeps the test state for the meeting. The flags m_bHasSubmited, m_bShowDetailResult
 * and m_bShowRankView decide which of the waiting panels or result lists the answer and rank tabs
 * reveal.
 */
public class TestViewController
{

    /**
     * Button backgrounds indexed first by question type minus one (rows for types 1, 2 and 3) and
     * then by focus (column 0 unselected, column 1 selected). getBtnBackGround reads it, so a type
     * outside 1 to 3 throws ArrayIndexOutOfBoundsException.
     */
    private static int[][] m_BtnResource = { { R.drawable.btn_dtk_radio,
                    R.drawable.btn_dtk_radio_sel },
                    { R.drawable.btn_dtk_check, R.drawable.btn_dtk_check_sel },
                    { R.drawable.btn_dtk_radio, R.drawable.btn_dtk_radio_sel } };

    /**
     * Maps each question id to its answer buttons, in the order setQuesMap inserted them.
     * LinkedHashMap keeps that insertion order, so submission and scoring both walk questions in
     * the order the question set lists them. The same map reference is handed to both question
     * adapters.
     */
    public Map<Short, QuestionContent> m_QuestionMap = new LinkedHashMap<Short, QuestionContent>();

    private View m_View;

    private IMainActivity m_pIMainActivity = null;

    /**
     * Set by setTestLayout once it has switched to the test screen for the current questions, so
     * later polling passes do nothing. onCheckStartTest clears it when a new question set arrives.
     */
    private boolean m_bHasLayout = false;

    /**
     * Student's score as last summed by calStuTotalSorce. clickSubmitBtn reads it for the score
     * PDU and for the percentage action data.
     */
    private float m_studentTotalMark = 0;

    /**
     * Sum of every question's mark from the last calStuTotalSorce run; used as the divisor for the
     * submitted percentage.
     */
    private float m_testTotalMark = 0;

    /**
     * Set once answers were sent, or found already stored for this user. While set, clickSubmitBtn
     * refuses another submit and the countdown handler switches from ticking to showing results.
     */
    private boolean m_bHasSubmited = false;

    /**
     * Countdown timer owned by showAnsTime. It is cancelled by leaveMeeting and onCheckStopTest,
     * when a new countdown starts, and when the end time passes or the test closes.
     */
    private Timer m_timer = null;

    /**
     * Page state: setTestLayoutEX sets 1, showAnswerResult turns any positive value into 2 and
     * leaves 0 as 0, and clickCloseBtn resets it to 0. onCheckStartTest restarts layout polling
     * only when the value is not already 1.
     */
    private int m_PageStatus = 0;

    /**
     * Becomes true when a result PDU arrives. clickRankView then shows the ranking list instead of
     * the waiting-for-rank panel.
     */
    private boolean m_bShowRankView = false;

    /**
     * When true, the answer tab shows the per-question answer list instead of the waiting panel.
     * It is seeded from the question set at start and forced true when time runs out, the test
     * closes, or onCheckStopTest2 runs.
     */
    private boolean m_bShowDetailResult = false;

    /**
     * Adapter for the in-progress question list, built over m_TestQuesDataList and m_QuestionMap.
     */
    private ClassTestAdapter m_duringTestAdapter = null;

    /**
     * Adapter for the answer list shown under the result head. It shares the same rows and map as
     * the in-progress adapter.
     */
    private ClassTestAdapter m_AnswerAdapter = null;

    /**
     * Adapter for the ranking list, built over m_TestRankDataList only.
     */
    private ClassTestAdapter m_RankingAdapter = null;

    /**
     * Rows for both question adapters: one map per question under key "conequestion", followed by
     * one trailing map under key "submit".
     */
    private List<Map<String, Object>> m_TestQuesDataList = new ArrayList<Map<String, Object>>();

    /**
     * Ranking rows, each holding the keys "oneusername", "OneScore" and "Level" as strings, filled
     * by setDataforRankingApdater.
     */
    private List<Map<String, Object>> m_TestRankDataList = new ArrayList<Map<String, Object>>();

    private View m_Test_Head_View = null; // 等待题目的head和题目算分的head公用

    /**
     * Head placed inside the waiting-for-rank scroll panel.
     */
    private View m_Test_WattingHead_View = null;

    /**
     * Head added as the first header of the ranking ListView.
     */
    private View m_Test_RankingHead_View = null;

    /**
     * Head placed inside the waiting-for-detail-result scroll panel.
     */
    private View m_Test_WaitDetailHead_View = null;

    private LinearLayout m_TestHoverbarLayout = null;// 最上面的HoverBarLayout.

    private View m_Test_Hover_view = null; // 等待题目 和 题目算分 Head 公用.

    /**
     * Tab bar placed under the waiting-for-rank head.
     */
    private View m_Test_WattingHead_HoverView = null;

    /**
     * Tab bar added as the second header of the ranking ListView.
     */
    private View m_Test_RankingHead_HoverView = null;

    /**
     * Tab bar placed under the waiting-for-detail-result head.
     */
    private View m_Test_WaitDetailHead_HoverView = null;

    /**
     * Entry point that must run before any other method. It stores the root view and fetches the
     * main activity from the app singleton, since every later lookup goes through these two.
     */
    public void initOnCreate(View Module_MainView)
    {
        m_View = Module_MainView;
        m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
        init();
    }

    /**
     * Stops only the countdown. The question map, rows and flags stay as they are.
     */
    public void leaveMeeting()
    {
        if (m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * Inflates each head and hover bar once; the null checks keep a repeat call from replacing
     * views already attached. It also inflates one more hover bar into the fixed top box, which
     * serves as the sticky tab bar and starts GONE until a scroll listener reveals it. After that
     * it sizes toolbars for pads, attaches the views to the four panels and wires all listeners.
     */
    private void init()
    {

        if (m_Test_Head_View == null)
        {
            m_Test_Head_View = View.inflate(m_pIMainActivity.getActivity(),
                            R.layout.test_head_view, null);
        }

        if (m_Test_Hover_view == null)
        {
            m_Test_Hover_view = View.inflate(m_pIMainActivity.getActivity(),
                            R.layout.test_answerrank_bar, null);// hover 和 真正的
                                                                // （答案+答案排名
                                                                // 等） 不在一个view
                                                                // 上.
        }

        if (m_Test_WattingHead_View == null)
        {
            m_Test_WattingHead_View = View.inflate(m_pIMainActivity.getActivity(),
                            R.layout.test_head_view, null);
        }

        if (m_Test_WattingHead_HoverView == null)
        {
            m_Test_WattingHead_HoverView = View.inflate(m_pIMainActivity.getActivity(),
                            R.layout.test_answerrank_bar, null);
        }

        if (m_Test_RankingHead_View == null)
        {
            m_Test_RankingHead_View = View.inflate(m_pIMainActivity.getActivity(),
                            R.layout.test_head_view, null);
        }

        if (m_Test_RankingHead_HoverView == null)
        {
            m_Test_RankingHead_HoverView = View.inflate(m_pIMainActivity.getActivity(),
                            R.layout.test_answerrank_bar, null);
        }

        if (m_Test_WaitDetailHead_View == null)
        {
            m_Test_WaitDetailHead_View = View.inflate(m_pIMainActivity.getActivity(),
                            R.layout.test_head_view, null);
        }

        if (m_Test_WaitDetailHead_HoverView == null)
        {
            m_Test_WaitDetailHead_HoverView = View.inflate(m_pIMainActivity.getActivity(),
                            R.layout.test_answerrank_bar, null);
        }

        // This extra tab bar is kept in no field. It is reached later through
        // m_TestHoverbarLayout, the container looked up just below.
        View pHoverView = View.inflate(m_pIMainActivity.getActivity(),
                        R.layout.test_answerrank_bar, null);
        LinearLayout pHoverViewBox = (LinearLayout) m_View.findViewById(R.id.test_rank_hoverbar_box);

        pHoverViewBox.addView(pHoverView);

        m_TestHoverbarLayout = (LinearLayout) m_View.findViewById(R.id.test_rank_hoverbar);

        m_TestHoverbarLayout.setVisibility(View.GONE);

        // Pad sizing is applied to the root and to every inflated copy separately, because each
        // copy owns its own views under the same ids.
        iMeetingApp.getInstance().adjustViewHeightOnPad(m_View, R.id.test_title_bar,
                        R.dimen.vp_toolbar_h_hd);
        iMeetingApp.getInstance().adjustViewHeightOnPad(m_View, R.id.test_tab_bar,
                        R.dimen.vp_toolbar_h_hd);

        iMeetingApp.getInstance().adjustViewHeightOnPad(m_Test_Hover_view, R.id.test_tab_bar,
                        R.dimen.vp_toolbar_h_hd);

        iMeetingApp.getInstance().adjustViewHeightOnPad(m_Test_WattingHead_HoverView,
                        R.id.test_tab_bar, R.dimen.vp_toolbar_h_hd);

        iMeetingApp.getInstance().adjustViewHeightOnPad(m_Test_RankingHead_HoverView,
                        R.id.test_tab_bar, R.dimen.vp_toolbar_h_hd);

        iMeetingApp.getInstance().adjustViewHeightOnPad(m_Test_WaitDetailHead_HoverView,
                        R.id.test_tab_bar, R.dimen.vp_toolbar_h_hd);

        iMeetingApp.getInstance().adjustViewHeightOnPad(m_View, R.id.test_rank_hoverbar_box,
                        R.dimen.vp_toolbar_h_hd);

        iMeetingApp.getInstance().adjustViewSizeOnPad(m_View, R.id.btn_test_close,
                        R.dimen.vp_toolbar_h_hd);

        iMeetingApp.getInstance().adjustViewSizeOnPad(m_Test_Head_View, R.id.btn_test_close,
                        R.dimen.vp_toolbar_h_hd);

        iMeetingApp.getInstance().adjustViewSizeOnPad(m_Test_WattingHead_View,
                        R.id.btn_test_close, R.dimen.vp_toolbar_h_hd);

        iMeetingApp.getInstance().adjustViewSizeOnPad(m_Test_RankingHead_View, R.id.btn_test_close,
                        R.dimen.vp_toolbar_h_hd);

        iMeetingApp.getInstance().adjustViewSizeOnPad(m_Test_WaitDetailHead_View,
                        R.id.btn_test_close, R.dimen.vp_toolbar_h_hd);

        // 以下Add 进去的这些Head_View,HoverView 都是只有一份，在某个地方显示，则必然从原来的地方移除.
        initWaittingDetailResultView();

        initAnswerView();

        initWaittingRankView();

        initRankingView();

        adujstViewForPad();

        onSetTestScrollListener();

        onSetTestTouchListener();

        // Each head copy carries its own close button with the same id, so each needs its own
        // listener. The backid 0 only matters for ids other than close.
        setImageBtnClickListen(R.id.btn_test_close, 0, m_View);

        setImageBtnClickListen(R.id.btn_test_close, 0, m_Test_Head_View);

        setImageBtnClickListen(R.id.btn_test_close, 0, m_Test_WattingHead_View);

        setImageBtnClickListen(R.id.btn_test_close, 0, m_Test_RankingHead_View);

        setImageBtnClickListen(R.id.btn_test_close, 0, m_Test_WaitDetailHead_View);

        // The tab buttons in the sticky bar and in every hover-bar copy all route to
        // clickAnswerView or clickRankView, which restyle all five copies together so they stay in
        // step.
        setClickListen(R.id.btn_answer_view_btn, 0, m_TestHoverbarLayout);

        setClickListen(R.id.btn_rank_view_btn, 0, m_TestHoverbarLayout);

        setClickListen(R.id.btn_answer_view_btn, 0, m_Test_Hover_view);

        setClickListen(R.id.btn_rank_view_btn, 0, m_Test_Hover_view);

        setClickListen(R.id.btn_answer_view_btn, 0, m_Test_WattingHead_HoverView);

        setClickListen(R.id.btn_rank_view_btn, 0, m_Test_WattingHead_HoverView);

        setClickListen(R.id.btn_answer_view_btn, 0, m_Test_RankingHead_HoverView);

        setClickListen(R.id.btn_rank_view_btn, 0, m_Test_RankingHead_HoverView);

        setClickListen(R.id.btn_answer_view_btn, 0, m_Test_WaitDetailHead_HoverView);

        setClickListen(R.id.btn_rank_view_btn, 0, m_Test_WaitDetailHead_HoverView);

    }

    /**
     * Attaches the waiting-detail head and its tab bar to the detail waiting panel. The getParent
     * check matters because an Android View can have only one parent, and adding an attached view
     * throws IllegalStateException. It then starts the frame animation held as the head's image
     * background.
     */
    private void initWaittingDetailResultView()
    {
        RelativeLayout waitranklayout = (RelativeLayout) m_View.findViewById(R.id.waitdetailresultlayout);
        LinearLayout waittingheadimg = (LinearLayout)waitranklayout.findViewById(R.id.waittingdetailresultheadimg);
        LinearLayout waittingrankbar = (LinearLayout)waitranklayout.findViewById(R.id.waittingdetailresultbar);

        if (m_Test_WaitDetailHead_View.getParent() == null)
        {
            waittingheadimg.addView(m_Test_WaitDetailHead_View);
        }
        if (m_Test_WaitDetailHead_HoverView.getParent() == null)
        {
            waittingrankbar.addView(m_Test_WaitDetailHead_HoverView);
        }
        ImageView animView = (ImageView) m_Test_WaitDetailHead_View.findViewById(R.id.wattingrankanim);
        AnimationDrawable anim = (AnimationDrawable) animView.getBackground();
        if (anim != null)
        {
            anim.start();
        }
    }

    /**
     * Adds the result head and its tab bar as the first two list headers of the answer list.
     * Header position 0 is therefore the head, which the scroll listener relies on. The adapter is
     * created and bound only once.
     */
    private void initAnswerView()
    {

        ListView TestAnswerView = (ListView) m_View.findViewById(R.id.showanswerview);
        TestAnswerView.addHeaderView(m_Test_Head_View);
        TestAnswerView.addHeaderView(m_Test_Hover_view);

        if (m_AnswerAdapter == null)
        {
            m_AnswerAdapter = new ClassTestAdapter(m_pIMainActivity.getActivity(),
                            m_TestQuesDataList, 2, m_QuestionMap);
            TestAnswerView.setAdapter(m_AnswerAdapter);
            m_AnswerAdapter.setTestViewController(this);
        }
        ImageView animView = (ImageView) m_Test_Head_View.findViewById(R.id.wattingrankanim);
        AnimationDrawable anim = (AnimationDrawable) animView.getBackground();
        if (anim != null)
        {
            anim.start();
        }
    }

    /**
     * Attaches the waiting-rank head and tab bar, and binds the in-progress question list
     * (test_during_listview) to an adapter over the shared question rows. The getParent guards
     * prevent a second add to the same parent.
     */
    private void initWaittingRankView()
    {
        RelativeLayout waitranklayout = (RelativeLayout) m_View.findViewById(R.id.waitranklayout);
        LinearLayout waittingheadimg = (LinearLayout) waitranklayout.findViewById(R.id.waittingheadimg);
        LinearLayout waittingrankbar = (LinearLayout) waitranklayout.findViewById(R.id.waittingrankbar);
        PullListview druingTestView = (PullListview) m_View.findViewById(R.id.test_during_listview);

        if (m_Test_WattingHead_View.getParent() == null)
        {
            waittingheadimg.addView(m_Test_WattingHead_View);
        }
        if (m_Test_WattingHead_HoverView.getParent() == null)
        {
            waittingrankbar.addView(m_Test_WattingHead_HoverView);
        }

        if (m_duringTestAdapter == null)
        {
            m_duringTestAdapter = new ClassTestAdapter(m_pIMainActivity.getActivity(),
                            m_TestQuesDataList, 1, m_QuestionMap);
            druingTestView.setAdapter(m_duringTestAdapter);
            m_duringTestAdapter.setTestViewController(this);
        }
        ImageView animView = (ImageView) m_Test_WattingHead_View.findViewById(R.id.wattingrankanim);
        AnimationDrawable anim = (AnimationDrawable) animView.getBackground();
        if (anim != null)
        {
            anim.start();
        }
    }

    /**
     * Adds the ranking head and tab bar as list headers, then binds the ranking adapter, which
     * gets no question map because its rows carry only names, scores and levels.
     */
    private void initRankingView()
    {
        ListView showrankview = (ListView) m_View.findViewById(R.id.showrankview);
        showrankview.addHeaderView(m_Test_RankingHead_View);
        showrankview.addHeaderView(m_Test_RankingHead_HoverView);

        if (m_RankingAdapter == null)
        {
            m_RankingAdapter = new ClassTestAdapter(m_pIMainActivity.getActivity(),
                            m_TestRankDataList, 3);
            showrankview.setAdapter(m_RankingAdapter);
        }
        ImageView animView = (ImageView) m_Test_RankingHead_View.findViewById(R.id.wattingrankanim);
        AnimationDrawable anim = (AnimationDrawable) animView.getBackground();
        if (anim != null)
        {
            anim.start();
        }
    }

    /**
     * Looks up the ImageButton with the given id inside nView. A click on the close id closes the
     * test screen; any other id swaps the button image to backid.
     */
    public void setImageBtnClickListen(int id, int backid, View nView)
    {
        ImageButton imgbtn = (ImageButton) nView.findViewById(id);
        final int bkgroundid = backid;

        imgbtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                int i = v.getId();
                if (i==R.id.btn_test_close)
                {
                    clickCloseBtn();
                }
                else
                {
                    imgbtn.setImageResource(bkgroundid);
                }
            }
        });

    }

    /**
     * Looks up the Button with the given id inside nView. The submit id submits as a user click,
     * so unanswered questions block the send; the two tab ids switch tabs; any other id sets its
     * background to backid.
     */
    public void setClickListen(int id, int backid, View nView)
    {
        Button btn = (Button) nView.findViewById(id);
        final int bkgroundid = backid;

        btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                int i = v.getId();
                if (i==R.id.test_submittest)
                {
                    clickSubmitBtn(true);
                }
                else if (i==R.id.btn_answer_view_btn)
                {
                    clickAnswerView();
                }
                else if (i==R.id.btn_rank_view_btn)
                {
                    clickRankView();
                }
                else
                {
                    btn.setBackgroundResource(bkgroundid);
                }
            }
        });
    }

    /**
     * Implements the sticky tab bar with one listener per scrolling panel. Each listener acts only
     * while its own frame (detail or rank) is visible, so a panel hidden behind the other tab
     * never toggles the shared top bar.
     */
    private void onSetTestScrollListener()
    {
        final ObservableScrollView waitdetailresultscrollview = (ObservableScrollView) m_View.findViewById(R.id.waitdetailresultscrollview);
        final FrameLayout detailframelayout = (FrameLayout)m_View.findViewById(R.id.detailframelayout) ;
        final FrameLayout rankframelayout = (FrameLayout)m_View.findViewById(R.id.rankframelayout);
        waitdetailresultscrollview.setScrollViewListener(new ScrollViewListener()
        {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,
                            int oldy)
            {
                if (detailframelayout.getVisibility()==View.VISIBLE)
                {
                    LinearLayout waittingdetailresultbar = (LinearLayout) waitdetailresultscrollview.findViewById(R.id.waittingdetailresultbar);
                    LinearLayout waittingdetailresultheadimg = (LinearLayout) waitdetailresultscrollview.findViewById(R.id.waittingdetailresultheadimg);

                    // For a head 300 px tall, scrolling to y 300 or beyond hides the in-content
                    // bar and shows the fixed top copy, while y 299 does the reverse. INVISIBLE
                    // rather than GONE keeps the bar's space, so the content does not jump.
                    int nHeight = waittingdetailresultheadimg.getHeight();

                    if (waitdetailresultscrollview.getScrollY() >= nHeight)
                    {
                        m_TestHoverbarLayout.setVisibility(View.VISIBLE);
                        waittingdetailresultbar.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        m_TestHoverbarLayout.setVisibility(View.INVISIBLE);
                        waittingdetailresultbar.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        final ListView TestAnswerView = (ListView) m_View.findViewById(R.id.showanswerview);
        TestAnswerView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount)
            {
                if (m_Test_Hover_view != null)
                {
                    if (detailframelayout.getVisibility()==View.VISIBLE)
                    {
                        // Item 0 is the head header. Once it leaves the screen, the tab-bar header
                        // at position 1 has reached the top, so the fixed copy takes over from it.
                        if (firstVisibleItem >= 1)
                        {
                            m_Test_Hover_view.setVisibility(View.INVISIBLE);
                            m_TestHoverbarLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            m_Test_Hover_view.setVisibility(View.VISIBLE);
                            m_TestHoverbarLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });

        final ObservableScrollView waitrankscrollview = (ObservableScrollView) m_View.findViewById(R.id.waitrankscrollview);
        waitrankscrollview.setScrollViewListener(new ScrollViewListener()
        {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,
                            int oldy)
            {
                if (rankframelayout.getVisibility()==View.VISIBLE)
                {
                    LinearLayout waittingrankbar = (LinearLayout) waitrankscrollview.findViewById(R.id.waittingrankbar);
                    LinearLayout waittingheadimg = (LinearLayout) waitrankscrollview.findViewById(R.id.waittingheadimg);

                    // Same threshold rule as the detail panel, measured against the waiting-rank
                    // head's height.
                    int nHeight = waittingheadimg.getHeight();

                    if (waitrankscrollview.getScrollY() >= nHeight)
                    {
                        m_TestHoverbarLayout.setVisibility(View.VISIBLE);
                        waittingrankbar.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        m_TestHoverbarLayout.setVisibility(View.INVISIBLE);
                        waittingrankbar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        final ListView showrankview = (ListView) m_View.findViewById(R.id.showrankview);
        showrankview.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount)
            {
                if (m_Test_RankingHead_HoverView != null)
                {
                    if (rankframelayout.getVisibility()==View.VISIBLE)
                    {
                        // Same hand-over as the answer list: with the ranking head off screen, the
                        // fixed bar replaces the header copy.
                        if (firstVisibleItem >= 1)
                        {
                            m_Test_RankingHead_HoverView.setVisibility(View.INVISIBLE);
                            m_TestHoverbarLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            m_Test_RankingHead_HoverView.setVisibility(View.VISIBLE);
                            m_TestHoverbarLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * On pads, each of the four heads gets the HD background drawable.
     */
    private void adujstViewForPad()
    {
        if (VPUtils.isPadDevice())
        {
            DropZoomImageView dropZoom1 = (DropZoomImageView)m_Test_Head_View.findViewById(R.id.test_head_bg) ;
            dropZoom1.setBackgroundResource(R.drawable.bg_top_ktlxjg_hd) ;
            DropZoomImageView dropZoom2 = (DropZoomImageView)m_Test_WattingHead_View.findViewById(R.id.test_head_bg) ;
            dropZoom2.setBackgroundResource(R.drawable.bg_top_ktlxjg_hd) ;
            DropZoomImageView dropZoom3 = (DropZoomImageView)m_Test_RankingHead_View.findViewById(R.id.test_head_bg) ;
            dropZoom3.setBackgroundResource(R.drawable.bg_top_ktlxjg_hd) ;
            DropZoomImageView dropZoom4 = (DropZoomImageView)m_Test_WaitDetailHead_View.findViewById(R.id.test_head_bg) ;
            dropZoom4.setBackgroundResource(R.drawable.bg_top_ktlxjg_hd) ;
        }
    }

    /**
     * Pairs each head's background image with the scrolling view that contains it, so a drag on
     * that view reaches the matching image.
     */
    private void onSetTestTouchListener()
    {
        DropZoomImageView dropZoom1 = (DropZoomImageView)m_Test_Head_View.findViewById(R.id.test_head_bg) ;
        DropZoomImageView dropZoom2 = (DropZoomImageView)m_Test_WattingHead_View.findViewById(R.id.test_head_bg) ;
        DropZoomImageView dropZoom3 = (DropZoomImageView)m_Test_RankingHead_View.findViewById(R.id.test_head_bg) ;
        DropZoomImageView dropZoom4 = (DropZoomImageView)m_Test_WaitDetailHead_View.findViewById(R.id.test_head_bg) ;

        ListView TestAnswerView = (ListView) m_View.findViewById(R.id.showanswerview);
        ObservableScrollView WaitrankView = (ObservableScrollView) m_View.findViewById(R.id.waitrankscrollview);
        ListView showrankview = (ListView) m_View.findViewById(R.id.showrankview);
        ObservableScrollView WaitanswerView = (ObservableScrollView) m_View.findViewById(R.id.waitdetailresultscrollview);

        onSetTestTouchListener(dropZoom1,TestAnswerView) ;
        onSetTestTouchListener(dropZoom2,WaitrankView) ;
        onSetTestTouchListener(dropZoom3,showrankview) ;
        onSetTestTouchListener(dropZoom4,WaitanswerView) ;

    }

    /**
     * Passes the move y and the view's current scroll offset to the image on ACTION_MOVE, and
     * signals the image on ACTION_UP. Returning false leaves the event unconsumed, so the list or
     * scroll view still scrolls normally.
     */
    private void onSetTestTouchListener(final DropZoomImageView dropZoom ,final View touchView)
    {
        touchView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                case MotionEvent.ACTION_MOVE:
                    dropZoom.onTouchMove(event.getY(),touchView.getScrollY()) ;
                    break;
                case MotionEvent.ACTION_UP:
                    dropZoom.onTouchUp() ;
                    break;
                default:
                    break;
                }
                return false;
            }
        });
    }

    /**
     * Handler for the test toolbar button; it first shows show-controller 4. If answering is
     * allowed, it restarts the layout poll. Otherwise, on the first open it lays out and shows
     * results, and on later opens it only sets the page status to 2.
     */
    public void onCTestButtonClicked()
    {
        if (m_pIMainActivity != null)
        {
            m_pIMainActivity.switchShowController(4);
        }

        if (CTestMgr.getInstance().canTest())
        {
            setTestLayoutEX();
        }
        else
        {
            if (!m_bHasLayout)
            {
                setTestLayoutEX();
                showAnswerResult();
            }
            else
            {
                m_PageStatus = 2;
            }
        }

    }

    /**
     * Selects the answer tab: it shows the detail frame, hides the rank frame and restyles the
     * tabs in all five bars. m_bShowDetailResult then picks either the waiting panel or the answer
     * list.
     */
    private final void clickAnswerView()
    {
        FrameLayout detailframelayout = (FrameLayout)m_View.findViewById(R.id.detailframelayout) ;
        FrameLayout rankframelayout = (FrameLayout)m_View.findViewById(R.id.rankframelayout);

        detailframelayout.setVisibility(View.VISIBLE);
        rankframelayout.setVisibility(View.GONE);

        setAnswerRankBar(R.id.btn_answer_view_btn, R.id.btn_rank_view_btn, m_TestHoverbarLayout);
        setAnswerRankBar(R.id.btn_answer_view_btn, R.id.btn_rank_view_btn, m_Test_Hover_view);
        setAnswerRankBar(R.id.btn_answer_view_btn, R.id.btn_rank_view_btn, m_Test_WattingHead_HoverView);
        setAnswerRankBar(R.id.btn_answer_view_btn, R.id.btn_rank_view_btn, m_Test_RankingHead_HoverView);
        setAnswerRankBar(R.id.btn_answer_view_btn, R.id.btn_rank_view_btn, m_Test_WaitDetailHead_HoverView);

        if (!m_bShowDetailResult)
        {
            final ObservableScrollView waitdetailresultscrollview = (ObservableScrollView) m_View.findViewById(R.id.waitdetailresultscrollview);
            final ListView showanswerview = (ListView) m_View.findViewById(R.id.showanswerview);
            waitdetailresultscrollview.setVisibility(View.VISIBLE);
            showanswerview.setVisibility(View.GONE);

            LinearLayout waittingdetailresultbar = (LinearLayout) waitdetailresultscrollview.findViewById(R.id.waittingdetailresultbar);
            LinearLayout waittingdetailresultheadimg = (LinearLayout) waitdetailresultscrollview.findViewById(R.id.waittingdetailresultheadimg);

            // The head height is 0 before the panel has been laid out, for example on the first
            // opening. The zero check keeps 0 >= 0 from counting as scrolled past, so the
            // in-content bar stays visible.
            int nHeight = waittingdetailresultheadimg.getHeight();
            if ((nHeight != 0) && (waitdetailresultscrollview.getScrollY() >= nHeight))
            {
                m_TestHoverbarLayout.setVisibility(View.VISIBLE);
                waittingdetailresultbar.setVisibility(View.INVISIBLE);
            }
            else
            {
                m_TestHoverbarLayout.setVisibility(View.INVISIBLE);
                waittingdetailresultbar.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            final ObservableScrollView waitdetailresultscrollview = (ObservableScrollView) m_View.findViewById(R.id.waitdetailresultscrollview);
            final ListView showanswerview = (ListView) m_View.findViewById(R.id.showanswerview);
            waitdetailresultscrollview.setVisibility(View.GONE);
            showanswerview.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Selects the rank tab and hides the sticky bar first. The waiting-panel branch then
     * recomputes the bar from the scroll position, while the ranking-list branch leaves it hidden
     * until the list's scroll listener shows it.
     */
    private final void clickRankView()
    {
        FrameLayout detailframelayout = (FrameLayout)m_View.findViewById(R.id.detailframelayout) ;
        FrameLayout rankframelayout = (FrameLayout)m_View.findViewById(R.id.rankframelayout);

        rankframelayout.setVisibility(View.VISIBLE);
        detailframelayout.setVisibility(View.GONE);
        m_TestHoverbarLayout.setVisibility(View.GONE);

        setAnswerRankBar(R.id.btn_rank_view_btn, R.id.btn_answer_view_btn, m_TestHoverbarLayout);
        setAnswerRankBar(R.id.btn_rank_view_btn, R.id.btn_answer_view_btn, m_Test_Hover_view);
        setAnswerRankBar(R.id.btn_rank_view_btn, R.id.btn_answer_view_btn, m_Test_WattingHead_HoverView);
        setAnswerRankBar(R.id.btn_rank_view_btn, R.id.btn_answer_view_btn, m_Test_RankingHead_HoverView);
        setAnswerRankBar(R.id.btn_rank_view_btn, R.id.btn_answer_view_btn, m_Test_WaitDetailHead_HoverView);

        if (!m_bShowRankView)
        {
            final ObservableScrollView waitrankscrollview = (ObservableScrollView) m_View.findViewById(R.id.waitrankscrollview);
            final ListView showrankview = (ListView) m_View.findViewById(R.id.showrankview);
            waitrankscrollview.setVisibility(View.VISIBLE);
            showrankview.setVisibility(View.GONE);

            LinearLayout waittingrankbar = (LinearLayout) waitrankscrollview.findViewById(R.id.waittingrankbar);
            LinearLayout waittingheadimg = (LinearLayout) waitrankscrollview.findViewById(R.id.waittingheadimg);

            int nHeight = waittingheadimg.getHeight();
            if ((nHeight != 0) && (waitrankscrollview.getScrollY() >= nHeight))
            {
                m_TestHoverbarLayout.setVisibility(View.VISIBLE);
                waittingrankbar.setVisibility(View.INVISIBLE);
            }
            else
            {
                m_TestHoverbarLayout.setVisibility(View.INVISIBLE);
                waittingrankbar.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            final ObservableScrollView waitrankscrollview = (ObservableScrollView) m_View.findViewById(R.id.waitrankscrollview);
            final ListView showrankview = (ListView) m_View.findViewById(R.id.showrankview);
            waitrankscrollview.setVisibility(View.GONE);
            showrankview.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Highlights the clicked tab with blue text argb(255, 0, 158, 228) and the selected border,
     * and resets the other tab to grey 102 text. Resource 0 clears the other tab's background.
     */
    private final void setAnswerRankBar(int Clicked_btn_id, int Other_btn_id, View nView)
    {
        Button Clickedbtn = (Button) nView.findViewById(Clicked_btn_id);
        Button Otherbtn = (Button) nView.findViewById(Other_btn_id);
        Clickedbtn.setTextColor(Color.argb(255, 0, 158, 228));
        Clickedbtn.setBackgroundResource(R.drawable.border_tab_sel);
        Otherbtn.setTextColor(Color.argb(255, 102, 102, 102));
        Otherbtn.setBackgroundResource(0);

    }

    /**
     * Full stop: it cancels the countdown, closes the screen, empties the question map and rows,
     * and hides the class-test toolbar button. Because the map is empty afterwards, setTestLayout
     * will not lay out again until setQuesMap refills it.
     */
    public void onCheckStopTest()
    {
        if (m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }

        clickCloseBtn();
        m_QuestionMap.clear();
        m_TestQuesDataList.clear();

        if (m_pIMainActivity != null)
        {
            m_pIMainActivity.getDownToolViewController().setToolBtnClassTestShowHide(false);
        }
    }

    /**
     * Runs when the test is ending. If nothing was submitted, it auto-submits while logged in
     * (bByClick false, so unanswered questions do not block), stops the countdown and, for
     * ordinary students, picks a tip by server time against the end time with a 5 s margin. With
     * endtime 1000: time 1003 gives the auto-submit tip, 1010 does a full stop, and 990 or exactly
     * 1005 closes the screen with the ended tip. With endtime 0, both time checks fail, so the
     * close branch runs.
     */
    public void onCheckStopTest2()
    {
        m_bShowDetailResult = true;

        if (!m_bHasSubmited)
        {
            if (MeetingMgr.getInstance().isMeetingLogined())
            {
                clickSubmitBtn(false);
            }

            if (m_timer != null)
            {
                m_timer.cancel();
                m_timer = null;
            }

            // Stays 0 when the question set is missing, which makes every later time comparison
            // skip its branch.
            int endtime = 0;
            CCQuestion pQuestions = CTestMgr.getInstance().getObj().getQuestion();
            if (pQuestions != null)
            {
                endtime = pQuestions.m_dwEndTime;
            }

            // Managers and assistants skip the tips and the close or stop handling; only the
            // toolbar decision below applies to them.
            if (!UserMgr.getInstance().isManager() && !UserMgr.getInstance().isAssister())
            {
                if (MeetingMgr.getInstance().isMeetingLogined())
                {
                    if ((MeetingMgr.getInstance().getServerTime2() > (endtime - 5))
                            && (MeetingMgr.getInstance().getServerTime2() < (endtime + 5))
                            && (endtime != 0))
                    {
                        iMeetingApp.getInstance().showAppTips("答题时间到，自动提交答题卡！");
                    }
                    else if ((MeetingMgr.getInstance().getServerTime2() > (endtime + 5))
                                    && (endtime != 0))
                    {
                        onCheckStopTest();
                    }
                    else
                    {
                        clickCloseBtn();
                        iMeetingApp.getInstance().showAppTips("课堂练习已结束！");
                    }
                }
            }

            // The toolbar button is hidden only when the server time is more than 5 past a nonzero
            // end time. Otherwise it stays visible so the results remain reachable.
            if (m_pIMainActivity != null)
            {
                if ((MeetingMgr.getInstance().getServerTime2() > (endtime + 5)) && (endtime != 0))
                {
                    m_pIMainActivity.getDownToolViewController()
                                    .setToolBtnClassTestShowHide(false);
                }
                else
                {
                    m_pIMainActivity.getDownToolViewController().setToolBtnClassTestShowHide(true);
                }
            }
        }
        else
        {
            // Already submitted: it only switches to the answer tab, which now shows the answer
            // list because the flag was set above.
            clickAnswerView();
        }

    }

    /**
     * Runs when a test is published or its state is refreshed. It acts only when a test object
     * exists and the user can answer or already has an answer. In the answering case it resets the
     * flags, rebuilds the questions, starts layout polling and the countdown, refreshes the
     * adapters and shows the screen. In the answered case it reveals the result area and, if the
     * test is closed, jumps straight to the answer list. Otherwise it does a full stop once the
     * test is closed.
     */
    public void onCheckStartTest()
    {
        if (m_pIMainActivity != null)
        {
            CTestObj pClassTestObj = CTestMgr.getInstance().getObj();

            if (pClassTestObj != null)
            {
                if (CTestMgr.getInstance().canTest() || (CTestMgr.getInstance().hasMyAnswer()))
                {
                    if (CTestMgr.getInstance().canTest())
                    {
                        iMeetingApp.getInstance().showAppTips("老师发布了课堂练习，快来完成课堂练习吧！");
                    }

                    if (m_pIMainActivity != null)
                    {
                        m_pIMainActivity.getDownToolViewController()
                                        .setToolBtnClassTestShowHide(true);
                    }

                    m_bShowRankView = false;
                    CCQuestion ccq = pClassTestObj.getQuestion();
                    // Attribute 1 of the question set seeds m_bShowDetailResult, which decides
                    // what the answer tab shows before the time ends.
                    m_bShowDetailResult = ccq.getAttribute(1);

                    if (CTestMgr.getInstance().canTest())
                    {
                        RelativeLayout RankAnswerLayout = (RelativeLayout) m_View.findViewById(R.id.answer_rank_view);
                        RankAnswerLayout.setVisibility(View.GONE);

                        // setQuesMap runs before the layout poll starts, so setTestLayout finds a
                        // non-empty map. Clearing m_bHasLayout lets that poll switch screens once
                        // more.
                        m_bHasSubmited = false;
                        setQuesMap();
                        m_bHasLayout = false;

                        // The poll starts only when the page is not already at status 1, which
                        // keeps a repeated start from stacking another polling timer.
                        if (m_PageStatus != 1)
                        {
                            m_PageStatus = 1;
                            setTestLayoutEX();
                        }

                        showAnsTime();

                        if (m_duringTestAdapter != null)
                        {
                            m_duringTestAdapter.notifyDataSetChanged();
                        }

                        if (m_AnswerAdapter != null)
                        {
                            m_AnswerAdapter.notifyDataSetChanged();
                        }

                        if (m_RankingAdapter != null)
                        {
                            m_RankingAdapter.notifyDataSetChanged();
                        }

                        if (m_pIMainActivity != null)
                        {
                            m_pIMainActivity.switchShowController(4);
                        }
                    }
                    else
                    {
                        RelativeLayout RankAnswerLayout = (RelativeLayout) m_View.findViewById(R.id.answer_rank_view);
                        RankAnswerLayout.setVisibility(View.VISIBLE);

                        boolean bTestClosed = false;
                        CTestObj pObj = CTestMgr.getInstance().getObj();
                        if (pObj != null)
                        {
                            // Status 2 is the value the code treats as closed, here and in the
                            // countdown handler.
                            if (pObj.getStatus() == 2)
                            {
                                bTestClosed = true;
                            }
                            else
                            {
                                bTestClosed = false;
                            }
                        }

                        CUserAnswer pAnswer = pClassTestObj
                                        .getUserAnswer(MeetingMgr.myWebUserID());
                        // The stored answer counts as submitted, so the questions are rebuilt for
                        // result display only and clickSubmitBtn will refuse any further send.
                        if (pAnswer != null)
                        {
                            m_PageStatus = 0;
                            m_bHasSubmited = true;
                            setQuesMap();
                            m_bHasLayout = false;
                            CTestMgr.getInstance().getOrdertimer(2);
                            if (bTestClosed)
                            {
                                m_bShowDetailResult = true;
                                clickAnswerView();
                                showAnswerResult();
                            }
                        }
                        showAnsTime();

                    }
                }
                else
                {
                    boolean bTestClosed = false;
                    CTestObj pObj = CTestMgr.getInstance().getObj();
                    if (pObj != null)
                    {
                        if (pObj.getStatus() == 2)
                        {
                            bTestClosed = true;
                        }
                        else
                        {
                            bTestClosed = false;
                        }
                    }

                    if (bTestClosed)
                    {
                        // The user can neither answer nor has an answer; once the test is closed,
                        // it tears everything down.
                        onCheckStopTest();
                    }
                }
            }
        }
    }

    public void setHasLayout(boolean bHasLayout)
    {
        this.m_bHasLayout = bHasLayout;
    }

    /**
     * Reached from the layout poll's handler. It does nothing until the map holds questions and
     * the layout flag is clear; then it switches to show-controller 4, sets the flag so later
     * polls become no-ops, and asks the in-progress adapter to rebuild.
     */
    public void setTestLayout()
    {
        Context pTestContext = iMeetingApp.getInstance().getMainActivity();

        if (pTestContext != null)
        {
            if (m_QuestionMap != null)
            {
                if (m_QuestionMap.size() != 0)
                {
                    if (!m_bHasLayout)
                    {
                        if (iMeetingApp.getInstance().getIMainActivity() != null)
                        {
                            iMeetingApp.getInstance().getIMainActivity().switchShowController(4);
                        }

                        m_bHasLayout = true;
                        if (m_duringTestAdapter != null)
                        {
                            m_duringTestAdapter.onNotifyDataSetChanged();
                        }
                    }
                }
            }
        }

    }

    /**
     * Resets the page status before closing show-controller 4, so getPageStatus reports 0 once the
     * screen is gone.
     */
    private void clickCloseBtn()
    {
        m_PageStatus = 0;
        if (iMeetingApp.getInstance().getIMainActivity() != null)
        {
            m_pIMainActivity.closeShowController(4);
        }
    }

    /**
     * Collects answers and sends them when every guard passes. Guards are the main context, at
     * least 2000 ms since the activity's last test tick, answering still allowed for a user click,
     * not yet submitted, and logged in. On success it submits, shows results, sends the computed
     * score in a PDU and records a percentage action value.
     */
    public final void clickSubmitBtn(boolean bByClick)
    {
        Context pTestContext = iMeetingApp.getInstance().getMainActivity();

        if (pTestContext != null)
        {
            if ((VPUtils.timeGetTime() - m_pIMainActivity.getLastTestTickcount()) >= 2000)
            {
                if (bByClick && !CTestMgr.getInstance().canTest())
                {
                    iMeetingApp.getInstance().showAppTips("抱歉，您已答题或主讲已关闭课堂练习，不能进行课堂练习答题！");
                }
                else
                {
                    if (m_bHasSubmited)
                    {
                        iMeetingApp.getInstance().showAppTips("该课堂练习已提交！");
                    }
                    else
                    {
                        if (!MeetingMgr.getInstance().isMeetingLogined())
                        {
                            iMeetingApp.getInstance().showAppTips("当前未在登录状态，不允许提交");
                        }
                        else
                        {
                            CUserAnswer myAnswer = new CUserAnswer();
                            boolean bAllAnswered = true;
                            // Walks questions in map order, building one COneAnswer per question
                            // and collecting the ids of unanswered ones into strMsg.
                            Iterator<Map.Entry<Short, QuestionContent>> it = m_QuestionMap.entrySet().iterator();
                            int iPos = 0;

                            String strMsg = "当前第 ";
                            boolean bAnswered = true;

                            short questionId;
                            while (it.hasNext())
                            {
                                COneAnswer myOneAns = new COneAnswer();
                                myOneAns.dwAsnwer = 10; // 先随便赋值一个非法值
                                Map.Entry<Short, QuestionContent> entry = it.next();
                                iPos++;
                                myOneAns.questionId = entry.getKey().shortValue();
                                questionId = entry.getKey().shortValue();
                                QuestionContent qsContent = entry.getValue();

                                int nsize = qsContent.quesBtn.size();
                                int ans = 0;
                                // Button i sets bit i of the answer. For a multiple-choice
                                // question with the second and fourth buttons focused, ans is 2 +
                                // 8 = 10. Types 1 and 3 stop at the first focused button, so they
                                // carry one bit at most.
                                for (int i = 0; i < nsize; i++)
                                {
                                    HoverButton btn = qsContent.quesBtn.get(i);
                                    if (btn.getFocusStatus())
                                    {
                                        ans += (1 << i);
                                        if ((qsContent.quesType == 1)
                                                || (qsContent.quesType == 3))
                                        {
                                            break;
                                        }
                                    }
                                }

                                // A zero mask means unanswered. The first missing id is formatted
                                // with test_unfinish and later ones with test_unfinish2, so for
                                // missing questions 2 and 5 the tip is the prefix, format one of
                                // 2, format two of 5, then the suffix.
                                if (ans == 0)
                                {
                                    bAllAnswered = false;
                                    String format = bAnswered ? pTestContext.getString(R.string.test_unfinish)
                                                    : pTestContext.getString(R.string.test_unfinish2);
                                    String strTemp = String.format(format, Short
                                                    .valueOf(questionId));
                                    strMsg += strTemp;
                                    bAnswered = false;
                                }
                                // Zero masks are still stored, so an automatic submit sends
                                // unanswered questions as 0.
                                myOneAns.dwAsnwer = ans;
                                myAnswer.m_ItemList.add(myOneAns);
                            }

                            strMsg += " 题未作答";

                            // A user click with gaps only shows the tip and sends nothing; an
                            // automatic call (bByClick false) submits regardless.
                            if (bByClick && !bAllAnswered)
                            {
                                iMeetingApp.getInstance().showAppTips(strMsg);
                            }
                            else
                            {
                                CTestMgr.getInstance().submitAnswer(myAnswer, bByClick);
                                m_bHasSubmited = true;
                                // showAnswerResult recomputes m_studentTotalMark through
                                // calStuTotalSorce, and the score PDU reads it a few lines later,
                                // so this order must hold.
                                clickAnswerView();
                                showAnswerResult();

                                RelativeLayout RankAnswerLayout = (RelativeLayout) m_View.findViewById(R.id.answer_rank_view);
                                RankAnswerLayout.setVisibility(View.VISIBLE);

                                FrameLayout detailframelayout = (FrameLayout) m_View.findViewById(R.id.detailframelayout);
                                detailframelayout.setVisibility(View.VISIBLE);

                                ClassTestSubmitTestScorePDU SbPdu = new ClassTestSubmitTestScorePDU();

                                SbPdu.ullWebUserID = MeetingMgr.myWebUserID();

                                SbPdu.fTestScore = m_studentTotalMark;

                                MeetingMgr.getInstance().m_Room.sendPDU2(SbPdu);

                                int actionData = 0;

                                float fcalcMyScore = m_studentTotalMark;

                                float fTotalScore = m_testTotalMark;

                                // Percent of the total, truncated. A score of 7.5 out of 10 gives
                                // 75. The (int) test means a total below 1, such as 0.5, leaves
                                // the value at 0 and avoids dividing by it.
                                if ((int) fTotalScore != 0)
                                {
                                    actionData = (int) ((100 * fcalcMyScore) / fTotalScore);
                                }

                                MeetingMgr.getInstance().addVPActionData("vpexmr", actionData);

                                CTestMgr.getInstance().getOrdertimer(1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the question map and the adapters' rows from the current question set, creating new
     * answer buttons for each question. It only clears and refills when the question set exists,
     * so a missing set leaves the old rows in place.
     */
    private void setQuesMap()
    {
        Context pTestContext = iMeetingApp.getInstance().getMainActivity();
        if (pTestContext != null)
        {
            CTestObj pClassTestObj = CTestMgr.getInstance().getObj();

            if (pClassTestObj != null)
            {
                if (pClassTestObj.m_Question != null)
                {
                    m_QuestionMap.clear();
                    if (m_TestQuesDataList != null)
                    {
                        m_TestQuesDataList.clear();
                    }
                    int size = pClassTestObj.m_Question.getQuestionSize();
                    short quesid = 0;
                    byte questype = 0;
                    // chatSize is read but not used for any later step.
                    int chatSize = (int) pTestContext.getResources()
                                    .getDimension(R.dimen.vp_ChatSize);
                    COneQuestion pOneQues = null;
                    for (int j = 0; j < size; j++)
                    {
                        pOneQues = pClassTestObj.m_Question.m_ItemList.get(j);
                        quesid = pOneQues.questionId;
                        questype = pOneQues.questionType;

                        QuestionContent qesCon = new QuestionContent();
                        qesCon.quesType = questype;

                        // The loop runs bAsnwerNum + 1 times and skips m = 0, so it creates
                        // exactly bAsnwerNum buttons with indices 0 upward. Four options give
                        // buttons 0 to 3.
                        int quesShowSize = pOneQues.bAsnwerNum + 1;
                        short btnIndex = 0;
                        for (int m = 0; m < quesShowSize; m++)
                        {
                            if (m != 0)
                            {
                                final HoverButton btn = new HoverButton(pTestContext);
                                btn.setGravity(Gravity.CENTER);
                                btn.setBackgroundResource(getBtnBackGround(questype, false));
                                // Tags each button with question id times 10 plus its index, so
                                // button 2 of question 3 gets 32.
                                btn.setCripShort(quesid * 10 + btnIndex);

                                qesCon.quesBtn.add(btn);
                                btnIndex++;
                            }
                        }

                        m_QuestionMap.put(quesid, qesCon);

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("conequestion", pOneQues);
                        m_TestQuesDataList.add(map);
                    }

                    // The trailing "submit" row comes after all questions, so the adapters see
                    // question count plus one rows.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("submit", "submit");
                    m_TestQuesDataList.add(map);

                    RelativeLayout duringtestlayout = (RelativeLayout) m_View.findViewById(R.id.test_during_layout);
                    if (duringtestlayout != null)
                    {
                        duringtestlayout.setVisibility(View.VISIBLE);
                        // On pads, a separate submit button inside the during-test layout is shown
                        // and wired to a user-click submit.
                        if (VPUtils.isPadDevice())
                        {
                            RelativeLayout submitlayout = (RelativeLayout) duringtestlayout.findViewById(R.id.test_submit_layout);
                            submitlayout.setVisibility(View.VISIBLE);
                            Button submitbtn = (Button) submitlayout.findViewById(R.id.test_submittest);

                            submitbtn.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    int i = v.getId();
                                    if (i==R.id.test_submittest)
                                    {
                                        clickSubmitBtn(true);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Polls once a second, starting immediately, until the grid line view has a nonzero width,
     * meaning it has been laid out; then it stops the timer and calls setTestLayout. The TimerTask
     * runs on the timer thread, so it hands off through a Handler bound to the calling thread's
     * Looper and the view work happens there. This timer is local, so leaveMeeting does not cancel
     * it.
     */
    private void setTestLayoutEX()
    {

        m_PageStatus = 1;
        final LinearLayout lineview = (LinearLayout) m_View.findViewById(R.id.gridviewlined);
        final Timer timer = new Timer();
        Handler myHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 1)
                {
                    if (lineview.getWidth() != 0)
                    {
                        timer.cancel();
                        setTestLayout();
                    }
                }
            }

        };
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                Message message = new Message();
                message.what = 1;
                myHandler.sendMessage(message);
            }
        };

        timer.schedule(task, 0, 1000);
    }

    /**
     * Moves from the question screen to results. It maps any positive page status to 2, hides the
     * during-test layout, shows the answer and rank area with a slide-up animation on phones only,
     * writes the scores into all four heads, resets their rank blocks from the flags and refreshes
     * the answer list.
     */
    private void showAnswerResult()
    {
        Context pTestContext = iMeetingApp.getInstance().getMainActivity();
        if (pTestContext != null)
        {
            if (m_PageStatus > 0)
            {
                m_PageStatus = 2;
            }
            else
            {
                m_PageStatus = 0;
            }

            RelativeLayout duringtestlayout = (RelativeLayout) m_View.findViewById(R.id.test_during_layout);
            RelativeLayout answerRanklayout = (RelativeLayout) m_View.findViewById(R.id.answer_rank_view);

            duringtestlayout.setVisibility(View.GONE);
            answerRanklayout.setVisibility(View.VISIBLE);
            if (!VPUtils.isPadDevice())
            {
                Animation showAnim = AnimationUtils.loadAnimation(pTestContext, R.anim.vp_push_up_in);
                answerRanklayout.startAnimation(showAnim);
            }
            showStuSorce();
            changeTestHeadView(m_Test_Head_View, m_bShowRankView, m_bShowDetailResult);

            changeTestHeadView(m_Test_WattingHead_View, m_bShowRankView, m_bShowDetailResult);
            changeTestHeadView(m_Test_RankingHead_View, m_bShowRankView, m_bShowDetailResult);
            changeTestHeadView(m_Test_WaitDetailHead_View, m_bShowRankView, m_bShowDetailResult);

            if (m_AnswerAdapter != null)
            {
                m_AnswerAdapter.onNotifyDataSetChanged();
            }
        }

    }

    /**
     * Computes the total once and writes it, with the student's mark, into each of the four heads.
     */
    private void showStuSorce()
    {
        CTestObj pClassTestObj = CTestMgr.getInstance().getObj();
        if (pClassTestObj != null)
        {
            if (pClassTestObj.m_Question != null)
            {
                float fTestTotalScore = calStuTotalSorce(pClassTestObj);
                showStuSorceView(m_Test_Head_View, fTestTotalScore);
                showStuSorceView(m_Test_WattingHead_View, fTestTotalScore);
                showStuSorceView(m_Test_RankingHead_View, fTestTotalScore);
                showStuSorceView(m_Test_WaitDetailHead_View, fTestTotalScore);
            }
        }
    }

    /**
     * Scores the user's stored answers. A question earns full marks for an exact match, half for a
     * non-empty strict subset of the correct options, and nothing for any wrong option or no
     * answer. With correct mask 0101 and a mark of 5: 0101 earns 5, 0001 earns 2.5, and 0011 earns
     * 0 because 0011 & 0101 is 0001. A zero standard answer gives full marks for any non-zero
     * pick.
     */
    private float calStuTotalSorce(CTestObj pClassTestObj)
    {
        float fTestTotalScore = 0; // 总分
        float oneQuestionMark = 0;

        m_studentTotalMark = 0;

        // Only questions present in m_QuestionMap are counted, so an empty map yields totals of 0.
        Iterator<Map.Entry<Short, QuestionContent>> iter = m_QuestionMap.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<Short, QuestionContent> entry = iter.next();
            short questionId = entry.getKey().shortValue();
            int qusans = pClassTestObj.m_Question.getOneQuestionStdAnswer(questionId);
            int studand = 0;

            if (pClassTestObj.getUserOneAnswer(MeetingMgr.myWebUserID(), questionId) != null)
            {
                studand = pClassTestObj.getUserOneAnswer(MeetingMgr.myWebUserID(), questionId)
                                .getQuestionAns();
            }

            oneQuestionMark = pClassTestObj.m_Question.getOneQuestionMark(questionId);

            fTestTotalScore += oneQuestionMark; // 算的总分

            // 全对得满分, 只选了部分正确选项得一半分
            if (((qusans == 0) || (studand == qusans) || ((studand & qusans) == studand))
                            && (studand != 0))
            {
                if ((studand != qusans) && ((studand & qusans) == studand))
                {
                    oneQuestionMark = (float) (oneQuestionMark * 1.0 / 2.0);
                }
                m_studentTotalMark += oneQuestionMark; // 算的学生的分
            }

        }

        m_testTotalMark = fTestTotalScore;
        return fTestTotalScore;
    }

    /**
     * "###.##" drops trailing zeros and keeps at most two decimals, so 10 shows as "10" and 7.5 as
     * "7.5". The student's mark then drives the font sizing below.
     */
    private void showStuSorceView(View showview, float fTestTotalScore)
    {
        String csScore = new String();
        DecimalFormat df = new DecimalFormat("###.##");
        csScore = df.format(fTestTotalScore);

        TextView totalScoreView = (TextView) showview.findViewById(R.id.test_total_score);
        totalScoreView.setVisibility(View.VISIBLE);
        totalScoreView.setText(String.format("总分：%s分", csScore));

        TextView showfsView = (TextView) showview.findViewById(R.id.show_fs);
        showfsView.setVisibility(View.VISIBLE);

        String csStuScore = new String();
        csStuScore = df.format(m_studentTotalMark);

        showfsView.setText(csStuScore + " ");

        setStuSroceTextSize(showview, csStuScore);
    }

    /**
     * Lets callers read 0, 1 or 2 as set by the layout, result and close paths.
     */
    public int getPageStatus()
    {
        return m_PageStatus;
    }

    /**
     * Type 3 labels index 0 with the first fixed word and any other index with the second. Other
     * types map indices 0 to 7 to A to H, and any index beyond 7 falls back to "A".
     */
    public static final String getBtnText(byte quesType, short ansNum)
    {
        String s;
        if (quesType == 3)
        {
            s = ansNum == 0 ? "对" : "错";
        }
        else
        {
            s = "A";
            switch (ansNum)
            {
            case 0:
                s = "A";
                break;
            case 1:
                s = "B";
                break;
            case 2:
                s = "C";
                break;
            case 3:
                s = "D";
                break;
            case 4:
                s = "E";
                break;
            case 5:
                s = "F";
                break;
            case 6:
                s = "G";
                break;
            case 7:
                s = "H";
                break;
            }
        }
        return s;
    }

    /**
     * The Boolean parameter is unboxed, so passing null throws NullPointerException. Type 2
     * focused reads row 1, column 1.
     */
    public static final int getBtnBackGround(byte qType, Boolean bFocus)
    {
        int x = qType - 1;
        int y = 0;

        if (bFocus)
        {
            y = 1;
        }

        return m_BtnResource[x][y];
    }

    /**
     * Shows a countdown in the title and acts when it runs out. A zero end time shows the plain
     * title and starts no timer. Otherwise it replaces any running countdown with a fresh
     * one-second timer whose handler updates the text or, once past the end, auto-submits, stops
     * the test or shows results.
     */
    private final void showAnsTime()
    {
        Context pTestContext = iMeetingApp.getInstance().getMainActivity();
        if (pTestContext != null)
        {
            CTestObj pClassTestObj = CTestMgr.getInstance().getObj();

            if (pClassTestObj != null)
            {
                CCQuestion pQuestions = pClassTestObj.getQuestion();

                if (pQuestions != null)
                {
                    final TextView titleshow = (TextView) m_View.findViewById(R.id.btn_test_title_text);
                    final int endtime = pQuestions.m_dwEndTime;

                    if (endtime == 0)
                    {
                        titleshow.setText("课堂练习");
                    }
                    else
                    {
                        // Cancelling first means only one countdown runs, even when
                        // onCheckStartTest calls this repeatedly.
                        if (m_timer != null)
                        {
                            m_timer.cancel();
                            m_timer = null;
                        }

                        Timer timer = new Timer();
                        m_timer = timer;

                        Handler myHandler = new Handler()
                        {
                            @Override
                            public void handleMessage(Message msg)
                            {
                                if (msg.what == 11)
                                {
                                    boolean bTestClosed = false;
                                    CTestObj pObj = CTestMgr.getInstance().getObj();
                                    if (pObj != null)
                                    {
                                        if (pObj.getStatus() == 2)
                                        {
                                            bTestClosed = true;
                                        }
                                        else
                                        {
                                            bTestClosed = false;
                                        }
                                    }

                                    // Keeps ticking while the server time is at or before the end,
                                    // nothing has been submitted and the test is open.
                                    if ((MeetingMgr.getInstance().getServerTime2() <= endtime)
                                                    && !m_bHasSubmited && !bTestClosed)
                                    {

                                        Integer TimetoStop = endtime
                                                        - MeetingMgr.getInstance()
                                                                        .getServerTime2();
                                        // The difference is split as seconds: 3725 gives 1 hour 2
                                        // minutes 5 seconds, and 125 gives 2 minutes 5 seconds
                                        // with the hour-free format.
                                        Integer nHours = TimetoStop / 60 / 60;
                                        Integer nMinutes = TimetoStop / 60 % 60;
                                        Integer nSecond = TimetoStop % 60;

                                        String sTime = "";
                                        if (nHours > 0)
                                        {
                                            sTime = String.format("课堂练习(%d小时%d分%d秒)", nHours,
                                                            nMinutes, nSecond);
                                        }
                                        else
                                        {
                                            sTime = String.format("课堂练习(%d分%d秒)", nMinutes,
                                                            nSecond);
                                        }

                                        titleshow.setText(sTime);
                                    }
                                    else
                                    {
                                        // Reaching here without a submission and with the test
                                        // open means the server time is past the end. Within 5 of
                                        // the end it auto-submits; later, or when closed, it does
                                        // a full stop.
                                        if (!m_bHasSubmited)
                                        {
                                            m_bShowDetailResult = true;
                                            if (MeetingMgr.getInstance().isMeetingLogined()
                                                            && (MeetingMgr.getInstance().getServerTime2() < (endtime + 5))
                                                            && !bTestClosed)
                                            {
                                                clickSubmitBtn(false);
                                                if (!UserMgr.getInstance().isManager()
                                                                && !UserMgr.getInstance()
                                                                                .isAssister())
                                                {
                                                    iMeetingApp.getInstance().showAppTips(
                                                                    "答题时间到，自动提交答题卡！");
                                                }
                                            }
                                            else
                                            {
                                                onCheckStopTest();
                                            }
                                        }
                                        else
                                        {
                                            // Already submitted: results appear once the time
                                            // passes or the test closes. Before that, each tick
                                            // does nothing.
                                            if ((MeetingMgr.getInstance().getServerTime2() > endtime)
                                                            || bTestClosed)
                                            {
                                                m_bShowDetailResult = true;
                                                clickAnswerView();
                                                showAnswerResult();
                                            }
                                        }

                                        // Stops ticking once past the end or closed, so the
                                        // results are not re-shown every second.
                                        if (((MeetingMgr.getInstance().getServerTime2() > endtime) || bTestClosed)
                                                        && (m_timer != null))
                                        {
                                            m_timer.cancel();
                                            m_timer = null;
                                        }
                                    }
                                }
                            }

                        };
                        TimerTask task = new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                Message message = new Message();
                                message.what = 11;
                                myHandler.sendMessage(message);
                            }
                        };
                        timer.schedule(task, 0, 1000);
                    }

                }
            }
        }
    }

    /**
     * Handles the server's ranking result. The rank is wHighNum + 1, and the beaten percentage is
     * wLowNum * 100 / Total, or 100 when no one is higher and wSameNum is 1, or 0 when no one is
     * lower or Total is 1. With wLowNum 6, wSameNum 1 and wHighNum 3, Total is 10, the rank is 4
     * and the percentage is 60. It then fills the ranking rows and swaps the waiting panel for the
     * list.
     */
    public void onDealTestResultPdu(ClassTestNotifyTestResultPDU ResResultPDU)
    {
        if (ResResultPDU != null)
        {
            CTestObj pClassTestObj = CTestMgr.getInstance().getObj();
            if (pClassTestObj != null)
            {
                CCQuestion cquestion = pClassTestObj.getQuestion();
                if (cquestion != null)
                {
                    m_bShowRankView = true;

                    int Total = ResResultPDU.wLowNum + ResResultPDU.wSameNum
                                    + ResResultPDU.wHighNum;

                    // A zero total leaves the heads in the waiting-rank layout; they still get the
                    // ranking rows below.
                    if (Total >= 1)
                    {
                        float greaterthan = 0;
                        if (Total > 1)
                        {
                            if ((ResResultPDU.wHighNum == 0) && (ResResultPDU.wSameNum == 1))
                            {
                                greaterthan = 100;
                            }
                            else
                            {
                                if (ResResultPDU.wLowNum == 0)
                                {
                                    greaterthan = 0;
                                }
                                else
                                {
                                    greaterthan = ((ResResultPDU.wLowNum * 100) / Total);
                                }
                            }
                        }
                        // Refreshes m_studentTotalMark and m_testTotalMark from the stored answers
                        // before the heads switch to the ranking layout.
                        calStuTotalSorce(pClassTestObj);
                        setShowRankHeadView(m_Test_Head_View, (ResResultPDU.wHighNum + 1),
                                        (int) greaterthan);
                        setShowRankHeadView(m_Test_WattingHead_View, (ResResultPDU.wHighNum + 1),
                                        (int) greaterthan);
                        setShowRankHeadView(m_Test_RankingHead_View, (ResResultPDU.wHighNum + 1),
                                        (int) greaterthan);
                        // Only three heads get the rank text and layout here; the waiting-detail
                        // head is left as it was.
                        changeTestHeadView(m_Test_Head_View, true, true);
                        changeTestHeadView(m_Test_WattingHead_View, true, true);
                        changeTestHeadView(m_Test_RankingHead_View, true, true);
                    }
                    else
                    {
                        changeTestHeadView(m_Test_Head_View, false, false);
                        changeTestHeadView(m_Test_WattingHead_View, false, false);
                        changeTestHeadView(m_Test_RankingHead_View, false, false);
                    }

                    setDataforRankingApdater(ResResultPDU);

                    final ObservableScrollView waitrankscrollview = (ObservableScrollView) m_View.findViewById(R.id.waitrankscrollview); // 等待排名界面
                    final ListView showrankview = (ListView) m_View.findViewById(R.id.showrankview); // 排名界面的
                                                                                                     // ListView
                    waitrankscrollview.setVisibility(View.GONE);
                    m_RankingAdapter.clearWidthofRankStuName();
                    showrankview.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fits the student's score text into the score image. The available width is the image width
     * minus the width of "分" at size 15 minus 25 dp. If the image has not been measured yet, its
     * width comes from decoding the drawable; if that fails too, the same work is posted to run
     * after layout.
     */
    private void setStuSroceTextSize(View sorceView, final String csStuScore)
    {
        final int nBlankWidth = (int) VPUtils.dip2px(25);
        final ImageView sorce_img = (ImageView) sorceView.findViewById(R.id.sorce_img);
        final TextView show_fs = (TextView) sorceView.findViewById(R.id.show_fs);

        Bitmap bmKtlxImage = null;

        try
        {
            // Decoding happens only when the image is still unmeasured. An OutOfMemoryError leaves
            // the bitmap null, which routes to the posted path.
            if (sorce_img.getWidth() == 0)
            {
                bmKtlxImage = BitmapFactory.decodeResource(m_pIMainActivity.getActivity()
                                .getResources(), R.drawable.bg_ktlxjg_cjzs);
            }
        }
        catch (OutOfMemoryError e)
        {
        }

        if ((bmKtlxImage != null) || (sorce_img.getWidth() != 0))
        {
            int nPaddingSpaceWidth = 0;
            TextView testView = new TextView(m_pIMainActivity.getActivity());
            Paint paint = testView.getPaint();
            testView.setTextSize(15);

            int TextSorceWidth = (int) paint.measureText("分");
            int nSorceLayoutWidth = 0;

            if (bmKtlxImage == null)
            {
                nSorceLayoutWidth = sorce_img.getWidth();
            }
            else
            {
                nSorceLayoutWidth = bmKtlxImage.getWidth();
            }

            int availableWidth = nSorceLayoutWidth - TextSorceWidth - nBlankWidth;
            int i = 0;
            String lastLetter = csStuScore.substring(csStuScore.length() - 1, csStuScore.length());
            // Tries sizes 50 down to 11 and keeps the first where the score fits. When none fits,
            // i ends at 40 and the size becomes 10. For a score that fits at size 42, i is 8.
            for (i = 0; i < 40; i++)
            {
                testView.setTextSize(50 - i);
                int testWidth = (int) paint.measureText(csStuScore);
                // The right padding becomes negative by 35 percent of the last character's width
                // at the chosen size, pulling the following text closer.
                nPaddingSpaceWidth = (int) (paint.measureText(lastLetter) * 0.35f);
                if (testWidth < availableWidth)
                {
                    break;
                }
            }
            show_fs.setTextSize(50 - i);
            // Sizes above 45 (i below 5) also trim 5 dp from the top and bottom padding.
            if (i < 5)
            {
                show_fs.setPadding(0, -(int) VPUtils.dip2px(5), -nPaddingSpaceWidth,
                                -(int) VPUtils.dip2px(5));
            }
            else
            {
                show_fs.setPadding(0, 0, -nPaddingSpaceWidth, 0);
            }
        }
        else
        {
            // post delays this until the image has been laid out, then repeats the same
            // measurement using its real width.
            sorce_img.post(new Runnable()
            {
                @Override
                public void run()
                {
                    int nPaddingSpaceWidth = 0;
                    TextView testView = new TextView(m_pIMainActivity.getActivity());
                    Paint paint = testView.getPaint();
                    testView.setTextSize(15);

                    int TextSorceWidth = (int) paint.measureText("分");
                    int nSorceLayoutWidth = sorce_img.getWidth();
                    int availableWidth = nSorceLayoutWidth - TextSorceWidth - nBlankWidth;
                    int i = 0;
                    String lastLetter = csStuScore.substring(csStuScore.length() - 1, csStuScore
                                    .length());
                    for (i = 0; i < 40; i++)
                    {
                        testView.setTextSize(50 - i);
                        int testWidth = (int) paint.measureText(csStuScore);
                        nPaddingSpaceWidth = (int) (paint.measureText(lastLetter) * 0.35f);
                        if (testWidth < availableWidth)
                        {
                            break;
                        }
                    }
                    show_fs.setTextSize(50 - i);
                    if (i < 5)
                    {
                        show_fs.setPadding(0, -(int) VPUtils.dip2px(5), -nPaddingSpaceWidth,
                                        -(int) VPUtils.dip2px(5));
                    }
                    else
                    {
                        show_fs.setPadding(0, 0, -nPaddingSpaceWidth, 0);
                    }

                }
            });
        }
    }

    /**
     * Shows either the waiting-for-rank block or the ranking block in one head; only bShowRank
     * decides which.
     */
    private void changeTestHeadView(View headview, boolean bShowRank, boolean bShowDetailResult)
    {
        RelativeLayout wattingRankBlank = (RelativeLayout) headview.findViewById(R.id.wattingRankBlank);
        RelativeLayout showRankingblank = (RelativeLayout) headview.findViewById(R.id.showRankingblank);

        if (bShowRank)
        {
            wattingRankBlank.setVisibility(View.GONE);
            showRankingblank.setVisibility(View.VISIBLE);
        }
        else
        {
            wattingRankBlank.setVisibility(View.VISIBLE);
            showRankingblank.setVisibility(View.GONE);
        }
    }

    /**
     * For rank 4 and 60, the first text shows "4" and the second appends the percentage inside the
     * fixed sentence.
     */
    private void setShowRankHeadView(View headview, int ranknum, int greaterthan)
    {
        TextView stuRanktext1 = (TextView) headview.findViewById(R.id.stuRanktext1);
        TextView stuRanktext2 = (TextView) headview.findViewById(R.id.stuRanktext2);

        String csText1 = "" + ranknum;
        String csText2 = "名，击败了" + greaterthan + "%的学生";

        stuRanktext1.setText(csText1);
        stuRanktext2.setText(csText2);

    }

    /**
     * Converts the PDU's user list into ranking rows in the order received. The level changes only
     * when a score is lower than the previous distinct score and then jumps to the row's position,
     * so scores 90, 90 and 80 get levels 1, 1 and 3. Scores are formatted with "###.##分", so 7.5
     * becomes "7.5分".
     */
    private void setDataforRankingApdater(ClassTestNotifyTestResultPDU ResResultPDU)
    {
        int iLevel = 0;
        int nsize = ResResultPDU.UserInfo_Vector.size();
        float oneScore = 0;
        float fLastScore = 0;
        Context pTestContext = iMeetingApp.getInstance().getMainActivity();

        if (pTestContext != null)
        {
            if (m_TestRankDataList != null)
            {
                m_TestRankDataList.clear();
            }

            for (int i = 0; i < nsize; i++)
            {
                Map<String, Object> map = null;

                ClassTestNotifyTestResultPDU.UserInfo oneuserinf = ResResultPDU.UserInfo_Vector.get(i);
                String csoneusername = oneuserinf.strNickName;

                oneScore = oneuserinf.fScore;
                DecimalFormat df = new DecimalFormat("###.##分");
                String csOneScore = df.format(oneScore);

                if (i == 0)
                {
                    fLastScore = oneuserinf.fScore;
                    iLevel = 1;
                }
                else if (oneScore < fLastScore)
                {
                    fLastScore = oneScore;
                    iLevel = i + 1;
                }

                String csLevel = "" + iLevel;

                map = new HashMap<String, Object>();
                map.put("oneusername", csoneusername);
                map.put("OneScore", csOneScore);
                map.put("Level", csLevel);

                m_TestRankDataList.add(map);
            }

            // The ranking adapter is refreshed only after the whole list is rebuilt, so it never
            // renders a partly filled list.
            if (m_RankingAdapter != null)
            {
                m_RankingAdapter.onNotifyDataSetChanged();
            }
        }
    }
}
