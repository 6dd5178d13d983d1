/*
 * Runs the in-meeting survey screen. It turns the current vote object into answer state for each
 * question, has the nested list adapter render single-choice, multiple-choice and text questions
 * from that state, and packs the user's choices into an answer for VoteMgr on submit. initOnCreate
 * must run first, because it stores the root view and main-activity interface that the other
 * methods use. onVoteButtonClicked fills four collections that line up by question position; the
 * adapter reads and changes them in place, submit reads them back, and closing or submitting
 * clears them.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.vote.CVoteNetObject;
import pelbezo.vote.CVoteQuestion;
import pelbezo.vote.CVoteUserAnswer;
import pelbezo.vote.VoteMgr;

/**
 * Vote view controller
 */
public class VoteViewController {

    /**
     * Answer state for one question being worked on. For a text question bText is true and
     * answerText holds the typed text. Otherwise quesBtn has one flag per option, so flag i stands
     * for option i and later for bit i of the submitted mask.
     */
    public class VoteQuestionAnswer {
        boolean bText = false;
        String answerText = "";
        ArrayList<Boolean> quesBtn = new ArrayList<Boolean>();
    }

    /**
     * Stores text that comes back from the edit page. position must be a question index already
     * held in m_AnsMap, because the looked-up entry is used with no null check. The text is
     * ignored for non-text questions. The adapter is then notified so the row redraws with the new
     * text.
     */
    public void finishVoteEdit(int position, String strAnswerText) {
        VoteQuestionAnswer pQuestionAnswer = m_AnsMap.get(position);

        if (pQuestionAnswer.bText) {
            pQuestionAnswer.answerText = strAnswerText;
        }

        if (null != m_voteAdapter) {
            m_voteAdapter.onNotifyDataSetChanged();
        }
    }

    public VoteViewController() {
    }

    /**
     * Clears any earlier answers, then caches the root view and the main-activity interface for
     * later calls. Only pads show this fixed submit bar; phones get a submit row at the end of the
     * list instead (see onVoteButtonClicked). It ends by matching visibility to whether voting is
     * open now.
     */
    public void initOnCreate(View Module_MainView) {
        m_AnsMap.clear();
        m_View = Module_MainView;
        m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();

        iMeetingApp.getInstance().adjustViewHeightOnPad(m_View, R.id.vote_title_bar, R.dimen.vp_toolbar_h_hd);
        iMeetingApp.getInstance().adjustViewSizeOnPad(m_View, R.id.btn_vote_close, R.dimen.vp_toolbar_h_hd);
        RelativeLayout layout = (RelativeLayout)m_View.findViewById(R.id.votesubmit_layout);
        if(VPUtils.isPadDevice()) {
            layout.setVisibility(View.VISIBLE);
            setClickListen(R.id.votesubmittest, 0, m_View);
        } else {
            layout.setVisibility(View.GONE);
        }
        setImageBtnClickListen(R.id.btn_vote_close, 0, m_View);
        dealVoteViewChange(VoteMgr.getInstance().canVote());

    }

    /**
     * Clicks on the close button go to clickCloseBtn. For any other id, a click swaps the button
     * image to backid.
     */
    public void setImageBtnClickListen(int id, int backid, View nView) {
        final ImageButton imgbtn = (ImageButton)nView.findViewById(id);
        final int bkgroundid = backid;
        imgbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                switch (id){
                    case R.id.btn_vote_close:
                        clickCloseBtn();
                        break;
                    default:
                        imgbtn.setImageResource(bkgroundid); //设置图片
                        break;
                }
            }
        });
    }

    /**
     * Clicks on the pad submit button go to clickSubmitBtn. For any other id, a click sets the
     * background to backid.
     */
    public void setClickListen(int id, int backid, View nView){
        final Button btn = (Button)nView.findViewById(id);
        final int bkgroundid = backid;
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.votesubmittest:
                        clickSubmitBtn();
                        break;
                    default:
                        btn.setBackgroundResource(bkgroundid); //设置背景图片
                        break;
                }
            }
        });
    }

    /**
     * When voting is open, shows a tip and shows the toolbar vote button. In every case it then
     * applies dealVoteViewChange, which may hide or close the view when voting is shut.
     */
    public void checkVoteLayout() {
        if(VoteMgr.getInstance().canVote()) {
            iMeetingApp.getInstance().showAppTips("老师发布了课堂调查，快来完成调查问卷吧！");
            if(null != m_pIMainActivity)
                m_pIMainActivity.getDownToolViewController().setToolBtnVoteShowHide(true);
        }

        dealVoteViewChange(VoteMgr.getInstance().canVote());
    }

    /**
     * Builds the survey list. It goes ahead only if the main activity, the vote object and either
     * open voting or an existing answer from this user are all present, so a user who has already
     * voted can reopen the survey to see their stored choices.
     */
    public void onVoteButtonClicked() {
        Context pVoteContext = iMeetingApp.getInstance().getMainActivity();
        if (null != pVoteContext) {
            CVoteNetObject pVoteNetObj = VoteMgr.getInstance().getObj();
            int size;
            if (null != pVoteNetObj && (VoteMgr.getInstance().canVote() || VoteMgr.getInstance().hasMyAnswer())) {
                // Switches the main activity to the controller numbered 3, the same value this
                // class passes to closeShowController when closing the vote view.
                if (null != iMeetingApp.getInstance().getIMainActivity())
                    iMeetingApp.getInstance().getIMainActivity().switchShowController(3);

                // Clears all four collections so that rebuilt entries start at position 0 and stay
                // in line with question indices.
                m_AnsMap.clear();
                m_AnsList.clear();
                m_optionList.clear();
                m_voteShowDataList.clear();

                //设置主题
                TextView themeView = (TextView)m_View.findViewById(R.id.btn_vote_title_text);
                // A survey with an empty theme falls back to a fixed default title.
                if(pVoteNetObj.getThemeString().isEmpty()) {
                    themeView.setText("课堂调查");
                } else {
                    themeView.setText(pVoteNetObj.getThemeString());
                }

                size = pVoteNetObj.getQuestionCount();

                // null when this user has no stored answer. Then bAnswer stays false, every option
                // starts unselected and text starts empty.
                CVoteUserAnswer pAnswer = pVoteNetObj.getUserAnswer(MeetingMgr.myWebUserID());

                //获得滚动控件，问题选项都在这个控件里面
                ListView voteListView = (ListView)m_View.findViewById(R.id.votescrollviewarea);
                for (int j = 0; j < size; j++) {
                    CVoteQuestion pQuestion = pVoteNetObj.getVoteQuestion(j);
                    boolean bAnswer = false;
                    if (pAnswer != null) {
                        bAnswer = true;
                    }

                    // Row data the adapter reads by key: voteType, voteTitle and AnsSize. A row
                    // with none of these is taken as the submit row.
                    Map<String, Object> listItem = new HashMap<String, Object>();
                    TextView txview = new TextView(pVoteContext);
                    // Type codes, as the title suffixes show: 0 is single choice, 1 is multiple
                    // choice and 2 is text. Any other code leaves the title empty.
                    if(pQuestion.m_bVoteType == 1)
                        txview.setText((j + 1) + "." + pQuestion.m_wsQuestion + "（多选题）");
                    else if(pQuestion.m_bVoteType == 0)
                        txview.setText((j + 1) + "." + pQuestion.m_wsQuestion + "（单选题）");
                    else if(pQuestion.m_bVoteType == 2) {
                        txview.setText((j + 1) + "." + pQuestion.m_wsQuestion + "（文字）");
                        listItem.put("voteOption", "");
                    }
                    listItem.put("voteType", pQuestion.m_bVoteType);
                    listItem.put("voteTitle", txview.getText());

                    VoteQuestionAnswer pQuestionAnswer = new VoteQuestionAnswer();
                    // Only type 2 counts as text. checkAllAnswer treats such questions as always
                    // answered.
                    pQuestionAnswer.bText = pQuestion.m_bVoteType == 2;

                    Integer AnsSize = pQuestion.m_wsQuestionList.size();
                    listItem.put("AnsSize", AnsSize);

                    // A user who already voted sees the stored choice (and text).
                    int iMyAns = bAnswer ? pAnswer.getAnswer((short) j) : 0;
                    if (bAnswer && pQuestionAnswer.bText)
                        pQuestionAnswer.answerText = pAnswer.getAnswerText((short) j);
                    // Bit i of the stored mask marks option i as chosen. For example, mask 5
                    // (binary 101) selects options 0 and 2. Text questions still get one flag per
                    // listed option, so the list sizes line up.
                    for (int i = 0; i < AnsSize; i++) {
                        String s = pQuestion.m_wsQuestionList.get(i);
                        pQuestionAnswer.quesBtn.add((iMyAns & (1 << i)) != 0);
                    }
                    m_AnsList.add(pQuestionAnswer);
                    // The map value is the same object as the list entry. Changes the adapter
                    // makes through its answer list are therefore seen by submit, which reads
                    // m_AnsMap.
                    m_AnsMap.put(j, m_AnsList.get(j));
                    m_optionList.add(pQuestion);
                    m_voteShowDataList.add(listItem);
                }
                // On phones an extra row holding only the submit key is appended. The data list
                // then has one more row than the question and answer lists, and the adapter draws
                // that row as a submit button.
                if(!VPUtils.isPadDevice()) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("submit", "submit");
                    m_voteShowDataList.add(map);
                }

                //新建适配器，将question变成listview的AdatperItem
                m_voteAdapter = new VoteAdapter(pVoteContext, m_voteShowDataList, m_optionList, m_AnsList);
                // The adapter gets the controller only after construction. Its submit button does
                // nothing until setVoteViewController runs.
                voteListView.setAdapter(m_voteAdapter);
                m_voteAdapter.setVoteViewController(this);
                m_voteAdapter.onNotifyDataSetChanged();

                RelativeLayout voteContentView = (RelativeLayout)m_View.findViewById(R.id.voteview_withcontent);
                m_View.postInvalidate();
                voteContentView.postInvalidate();
                themeView.postInvalidate();
            }
        }
    }


    /**
     * 投票有答案后，改变投票界面并显示
     */
    public void dealVoteViewChange(boolean bVoting) {
        // With voting open, shows the toolbar button and the content. With voting closed, hides
        // the toolbar button. If the user has not voted, it hides the content, drops all answer
        // state and closes controller 3. If the user has voted, the content stays visible for
        // viewing. In the closed case it also finishes any open vote edit activity, so a text
        // editor cannot stay open after the vote.
        RelativeLayout voteContentView = (RelativeLayout)m_View.findViewById(R.id.voteview_withcontent);
        if (null != voteContentView) {
            if (bVoting) {//可以投票
                if(null != m_pIMainActivity && null != m_pIMainActivity.getDownToolViewController()) {
                    m_pIMainActivity.getDownToolViewController().setToolBtnVoteShowHide(true);
                }
                voteContentView.setVisibility(View.VISIBLE);
            } else {//不能投票
                if(null != m_pIMainActivity && null != m_pIMainActivity.getDownToolViewController()) {
                    m_pIMainActivity.getDownToolViewController().setToolBtnVoteShowHide(false);
                }
                boolean bHasAnswer = VoteMgr.getInstance().isVoted();
                if(!bHasAnswer) {
                    voteContentView.setVisibility(View.INVISIBLE);

                    ListView view = (ListView)m_View.findViewById(R.id.votescrollviewarea);

                    m_AnsMap.clear();
                    m_AnsList.clear();
                    m_optionList.clear();
                    m_voteShowDataList.clear();

                    if(null != m_pIMainActivity) {
                        m_pIMainActivity.closeShowController(3);
                        m_pIMainActivity.getDownToolViewController().setToolBtnVoteShowHide(false);
                    }
                } else {
                    voteContentView.setVisibility(View.VISIBLE);
                }

                // Either edit activity type counts: the phone one or the HD one.
                if(iMeetingApp.getInstance().m_pCurrentActivity != null
                        && (iMeetingApp.getInstance().m_pCurrentActivity instanceof VoteEditActivity ||
                        iMeetingApp.getInstance().m_pCurrentActivity instanceof VoteEditActivityHD)) {
                    iMeetingApp.getInstance().m_pCurrentActivity.finish();
                }
            }
            m_View.postInvalidate();
            voteContentView.postInvalidate();
        }
    }

    /**
     * 单击提交答案按钮
     */
    private final void clickSubmitBtn() {
        // Presses are ignored unless at least 2000 units of VPUtils.timeGetTime have passed since
        // the main activity's last vote tick. This method itself does not update that tick.
        if ((VPUtils.timeGetTime() - m_pIMainActivity.getLastVoteTickcount()) >= 2000) {

            // Checks run in order: logged in, voting still open, then every question answered.
            // Each failure shows its own tip and sends nothing.
            if (!MeetingMgr.getInstance().isMeetingLogined()) {
                iMeetingApp.getInstance().showAppTips("当前未在登录状态，不允许提交");
            } else if (!VoteMgr.getInstance().canVote()) {
                iMeetingApp.getInstance().showAppTips("抱歉，您已提交或主讲已关闭调查，不能进行提交！");
            } else if (checkAllAnswer() == true) {
                int j = 0;
                int size = VoteMgr.getInstance().getObj().getQuestionCount();

                CVoteUserAnswer pAnswer = new CVoteUserAnswer();
                // m_AnsMap is a LinkedHashMap filled in index order, so answers are appended in
                // question order 0, 1, 2 and so on.
                for (Map.Entry<Integer, VoteQuestionAnswer> entry : m_AnsMap.entrySet()) {
                    int nItem = entry.getKey();
                    VoteQuestionAnswer pQuestionAnswer = entry.getValue();

                    if (!pQuestionAnswer.bText) {
                        int nsize = pQuestionAnswer.quesBtn.size();
                        int ans = 0;
                        // Builds the choice mask: with options 0 and 2 chosen, ans = 1 + 4 = 5.
                        // Because Java masks the shift count, 1 << i repeats for i of 32 or more,
                        // so only the first 32 options get separate bits.
                        for (int i = 0; i < nsize; i++) {
                            Boolean bSelect = pQuestionAnswer.quesBtn.get(i);
                            if (bSelect) {
                                ans += 1 << i;
                            }
                        }
                        pAnswer.append(ans);
                    }
                    else {
                        pAnswer.appendText(pQuestionAnswer.answerText);
                    }

                    j++;
                }
                //传入答案
                VoteMgr.getInstance().submitAnswer(pAnswer);
                MeetingMgr.getInstance().addVPActionData("vpvter", 0);

                // Local state is cleared before dealVoteViewChange(false). That call hides the
                // toolbar button and, if VoteMgr does not report this user as voted, also closes
                // the view.
                m_AnsMap.clear();
                m_AnsList.clear();
                m_optionList.clear();
                m_voteShowDataList.clear();

                dealVoteViewChange(false);//设置投票为隐藏

                if (m_pIMainActivity != null) {
                    m_pIMainActivity.closeShowController(3);
                    iMeetingApp.getInstance().showAppTips("调查问卷已提交，谢谢您的参与！");
                }
            }
        }
    }

    /**
     * 检查答案，全部完成则返回true，未完成的给出提示信息
     */
    private boolean checkAllAnswer() {
        // Walks every question in order. iPos is the question number counted from 1. A choice
        // question counts as answered if any flag is set, and a text question always counts as
        // answered. The first unanswered question is formatted with vote_unfinish and later ones
        // with vote_unfinish2. For example, with questions 2 and 4 unanswered, the tip is the
        // prefix, then vote_unfinish filled with 2, then vote_unfinish2 filled with 4, then the
        // closing suffix.
        Context pVoteContext = iMeetingApp.getInstance().getMainActivity();

        boolean isAllAnswer = true;

        Iterator it = m_AnsMap.entrySet().iterator();
        String strMsg = "当前第 ";
        int iPos = 0;
        boolean bAnswered = true;
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();

            iPos++;
            VoteQuestionAnswer qsContent = (VoteQuestionAnswer)entry.getValue();
            int nsize = qsContent.quesBtn.size();
            boolean ansed = false;
            for (int i = 0; i < nsize; i++) {
                Boolean bSelect = qsContent.quesBtn.get(i);
                if (bSelect) {
                    ansed = true;
                    break;
                }
            }
            if(qsContent.bText) {
                ansed = true;
            }

            if (!ansed) {
                isAllAnswer = false;
                String format;
                if (bAnswered) {
                    format = pVoteContext.getString(R.string.vote_unfinish);
                } else {
                    format = pVoteContext.getString(R.string.vote_unfinish2);
                }
                bAnswered = false;

                String strTemp;
                strTemp = String.format(format, Integer.valueOf(iPos));
                strMsg += strTemp;
            }
        }

        strMsg += " 题未作答";
        // The message is built on every call but shown only when something is missing.
        if (!isAllAnswer) {
            iMeetingApp.getInstance().showAppTips(strMsg);
        }

        return isAllAnswer;
    }

    /**
     * Closes the vote view but leaves the toolbar vote button visible so the survey can be
     * reopened.
     */
    private void clickCloseBtn() {
        if(null != m_pIMainActivity) {
            m_pIMainActivity.closeShowController(3);
            m_pIMainActivity.getDownToolViewController().setToolBtnVoteShowHide(true);
        }
    }

    /**
     * Keyed by question index from 0. It is declared as HashMap but built as LinkedHashMap, which
     * keeps the order submit depends on.
     */
    private HashMap<Integer, VoteQuestionAnswer> m_AnsMap = new LinkedHashMap<Integer, VoteQuestionAnswer>();
    private View m_View;
    private IMainActivity  m_pIMainActivity = null;
    private VoteAdapter m_voteAdapter = null;

    /**
     * Row data for the list. It is passed to the adapter by reference, so clearing it here also
     * empties what the adapter shows after the next notify.
     */
    List<Map<String, Object>> m_voteShowDataList = new ArrayList<Map<String, Object>>();

    ArrayList<CVoteQuestion> m_optionList = new ArrayList<CVoteQuestion>();
    ArrayList<VoteQuestionAnswer> m_AnsList = new ArrayList<VoteQuestionAnswer>();

    /**
     * 答题页面列表
     */
    public class VoteAdapter extends BaseAdapter{
        /**
         * The adapter holds the controller's own lists as assigned in the constructor. Question
         * and answer lists are indexed by row position, which only works because question rows
         * come first and the phone submit row is last.
         */
        private LayoutInflater  m_listContainer;
        private Context         m_context;
        private List<Map<String, Object>> m_VoteItems;
        private ArrayList<CVoteQuestion> m_questionList;
        private ArrayList<VoteQuestionAnswer> m_answerList;
        private VoteViewController m_voteViewController;

        public VoteAdapter(Context context, List<Map<String, Object>> MapItems,
                           ArrayList<CVoteQuestion> list, ArrayList<VoteQuestionAnswer> AnsList) {
            this.m_context = context;
            this.m_listContainer = LayoutInflater.from(context);
            this.m_VoteItems = MapItems;
            this.m_questionList = list;
            this.m_answerList = AnsList;
        }

        public int getCount() {
            return m_VoteItems.size();
        }

        public Object getItem(int position) {
            return m_VoteItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * View holder cached in each row's tag, so recycled rows skip the findViewById lookups.
         */
        public final class voteItemView{
            public TextView voteTitle;
            public LinearLayout voteOptionLayout;
            public Button btnSubmit;
        }

        /**
         * Fills a row from its data map. A question row gets a title and a freshly built set of
         * option views. The submit row hides both and shows only the button.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            voteItemView itemView = null;
            // A new row is inflated and its holder stored as the tag. A recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                itemView = new voteItemView();

                convertView = m_listContainer.inflate(R.layout.classvote_listview_style, null);
                itemView.voteTitle = (TextView)convertView.findViewById(R.id.classvote_title);
                itemView.voteOptionLayout = (LinearLayout)convertView.findViewById(R.id.classvote_options);
                itemView.btnSubmit = (Button)convertView.findViewById(R.id.vote_submittest);

                iMeetingApp.getInstance().adjustViewWidthOnPad(convertView, R.id.vote_submittest, R.dimen.vp_submit_btn_w_hd);

                convertView.setTag(itemView);
            } else {
                itemView = (voteItemView) convertView.getTag();
            }

            // A missing key gives null: the submit row has no title, size or type, and question
            // rows have no submit key.
            final String strVoteTitle = (String)m_VoteItems.get(position).get("voteTitle");
            final Integer AnsSize = (Integer)m_VoteItems.get(position).get("AnsSize");
            final  Byte nVoteType = (Byte)m_VoteItems.get(position).get("voteType");
            String strSubmit = (String)m_VoteItems.get(position).get("submit");
            if(strVoteTitle != null) {
                itemView.voteTitle.setText(strVoteTitle);
            }
            if(AnsSize != null) {
                final CVoteQuestion pVoteQuestion = m_questionList.get(position);
                final VoteQuestionAnswer pQuestionAnswer = m_answerList.get(position);

                // A recycled row may still hold another question's options, so they are removed
                // before new ones are added.
                itemView.voteOptionLayout.removeAllViews();
                int nQuestionList = pVoteQuestion.m_wsQuestionList.size();
                // A text question shows exactly one editor, however many options it lists.
                if (null != nVoteType && nVoteType == 2) {
                    nQuestionList = 1;
                }

                final View[] VoteOneOption = new View[nQuestionList];
                for (int i = 0; i < nQuestionList; i++) {
                    VoteOneOption[i] = m_listContainer.inflate(R.layout.classvote_options, null);

                    final ImageView voteSeleted = (ImageView) VoteOneOption[i].findViewById(R.id.vote_imgselect);
                    final TextView voteText = (TextView) VoteOneOption[i].findViewById(R.id.vote_text);
                    final TextView voteEdit = (TextView) VoteOneOption[i].findViewById(R.id.vote_edit);
                    if (null != nVoteType && nVoteType == 1) {//多选
                        voteSeleted.setVisibility(View.VISIBLE);
                        voteText.setVisibility(View.VISIBLE);
                        voteEdit.setVisibility(View.GONE);
                        // The icon comes from the saved flag, so selections survive scrolling and
                        // redraws.
                        if (pQuestionAnswer.quesBtn.get(i)) {
                            voteSeleted.setBackgroundResource(R.drawable.btn_select_mul_sel);
                        } else {
                            voteSeleted.setBackgroundResource(R.drawable.btn_select_mul);
                        }
                        voteText.setText(pVoteQuestion.m_wsQuestionList.get(i));
                    } else if (null != nVoteType && nVoteType == 0) {//单选
                        voteSeleted.setVisibility(View.VISIBLE);
                        voteText.setVisibility(View.VISIBLE);
                        voteEdit.setVisibility(View.GONE);
                        if (pQuestionAnswer.quesBtn.get(i)) {
                            voteSeleted.setBackgroundResource(R.drawable.btn_select_sel);
                        } else {
                            voteSeleted.setBackgroundResource(R.drawable.btn_select);
                        }
                        voteText.setText(pVoteQuestion.m_wsQuestionList.get(i));
                    }
                    else if(null != nVoteType && nVoteType == 2) {
                        voteSeleted.setVisibility(View.GONE);
                        voteText.setVisibility(View.GONE);
                        voteEdit.setVisibility(View.VISIBLE);
                        if(null != pQuestionAnswer.answerText && !pQuestionAnswer.answerText.isEmpty()) {
                            voteEdit.setText(pQuestionAnswer.answerText);
                        } else {
                            voteEdit.setText("（请点击输入100字以内）");
                        }
                    }

                    // Each option view's id is its option index within the row.
                    VoteOneOption[i].setId(i);
                    itemView.voteOptionLayout.addView(VoteOneOption[i]);

                    if (null != nVoteType && nVoteType == 2) {
                        // For text questions, both the row and the editor open the edit page with
                        // this position and the current text. The edited text comes back through
                        // finishVoteEdit.
                        VoteOneOption[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(null != m_pIMainActivity) {
                                    m_pIMainActivity.showVoteEditPage(position, pQuestionAnswer.answerText);
                                }
                            }
                        });

                        voteEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(null != m_pIMainActivity) {
                                    m_pIMainActivity.showVoteEditPage(position, pQuestionAnswer.answerText);
                                }
                            }
                        });
                    }
                    else {
                        // Copies i into a final local so each click handler keeps its own option
                        // index.
                        final int nPos = i;
                        VoteOneOption[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Multiple choice flips only the clicked flag and updates its icon
                                // in place, with no list redraw.
                                if (null != nVoteType && nVoteType == 1) {//多选
                                    if (null != pQuestionAnswer.quesBtn && pQuestionAnswer.quesBtn.get(nPos)) {//选中则取消选择
                                        pQuestionAnswer.quesBtn.set(nPos, false);
                                        voteSeleted.setBackgroundResource(R.drawable.btn_select_mul);
                                    } else {//未选中则选中
                                        pQuestionAnswer.quesBtn.set(nPos, true);
                                        voteSeleted.setBackgroundResource(R.drawable.btn_select_mul_sel);
                                    }
                                }
                                else if (null != nVoteType && nVoteType == 0) {//单选
                                    // Single choice clears every set flag, sets the clicked one
                                    // and notifies the list, so the other option icons in this row
                                    // redraw as unselected.
                                    for (int j = 0; j < pQuestionAnswer.quesBtn.size(); j++) {
                                        Boolean flag = false;
                                        if (null != pQuestionAnswer.quesBtn && !pQuestionAnswer.quesBtn.get(j).equals(flag)) {
                                            flag = true;
                                        }
                                        if (flag) {
                                            pQuestionAnswer.quesBtn.set(j, false);
                                        }
                                    }
                                    pQuestionAnswer.quesBtn.set(nPos, true);
                                    voteSeleted.setBackgroundResource(R.drawable.btn_select_sel);
                                    onNotifyDataSetChanged();
                                }
                            }
                        });

                        voteEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //无处理
                            }
                        });
                    }

                }
            }

            // Only the row tagged with the submit key shows the button. All other rows hide it.
            if(strSubmit != null && strSubmit.compareTo("submit") == 0) {
                itemView.voteTitle.setVisibility(View.GONE);
                itemView.voteOptionLayout.setVisibility(View.GONE);
                itemView.btnSubmit.setVisibility(View.VISIBLE);
            } else {
                itemView.voteTitle.setVisibility(View.VISIBLE);
                itemView.voteOptionLayout.setVisibility(View.VISIBLE);
                itemView.btnSubmit.setVisibility(View.GONE);
            }

            // The listener is set on every row but only works where the button is visible. It
            // calls the outer submit through the controller given after construction.
            itemView.btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != m_voteViewController) {
                        m_voteViewController.clickSubmitBtn();
                    }
                }
            });

            return convertView;
        }

        public void setVoteViewController(VoteViewController vc) {
            m_voteViewController = vc;
        }

        /**
         * Public wrapper so the controller and click handlers can trigger a redraw of the whole
         * list.
         */
        public void onNotifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
