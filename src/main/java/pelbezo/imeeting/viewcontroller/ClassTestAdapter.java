/*
 * Feeds a ListView with one of three row kinds chosen at construction: an answer sheet of option
 * buttons while a test runs, the same sheet with right and wrong marks after it, or a ranking row
 * with a name, score and place. For answer-sheet rows, getView builds fresh buttons for the
 * question through createQuesCont, copies selection state into them with adjustBtnStatus, then
 * lays them out in rows with createTestView; the number of buttons per row comes from the list's
 * pixel width and is computed once. During the test, touches change the focus flags of the buttons
 * held in the question map and then refresh the list, so the next getView pass copies that state
 * onto the new buttons. The density factor and list width are static, so all adapter instances
 * share them.
 */
package pelbezo.imeeting.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pelbezo.common.HoverButton;
import pelbezo.common.VPUtils;
import pelbezo.exam.COneQuestion;
import pelbezo.exam.CTestMgr;
import pelbezo.exam.CTestObj;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

class ClassTestAdapter extends BaseAdapter {
    private List<Map<String, Object>> m_MapItems;
    private Context m_context;
    private LayoutInflater m_listContainer;
    /**
     * Row kinds passed as nViewType; createTestView also compares against the literals 1 and 2,
     * which are these same values.
     */
    public static final int DURINGTESTVIEW = 1;
    public static final int SEEANWSERVIEW = 2;
    public static final int SEERANKVIEW = 3;
    private int m_nViewType;
    /**
     * List width in pixels, read from the on-screen ListView when getView finds it still 0;
     * static, so it is shared by all instances and outlives any one adapter.
     */
    public static int m_testlistWidth = 0;
    /**
     * Pixels per dip from VPUtils.dip2px(1); the size constants below are in dip and are
     * multiplied by this, e.g. BtnSize 39 at a factor of 2.0 gives 78 px.
     */
    public static float Dip = 0;
    /**
     * Sizes in dip for the answer sheet; getOneLineBtnNum and createTestView both use them, so a
     * change here changes how many buttons fit in a row as well as how they look.
     */
    private final int LayoutPaddingLeft = 10;
    private final int LayoutPaddingRight = 0;
    private final int JudgeSize = 24;
    private final int QuesNumTextSize = 35;
    private final int BtnSize = 39;
    private final int BtnParentPadding = 2;
    private final int BtnLayoutPadding = 8;
    /**
     * Receives the submit click; while it is null the submit button does nothing.
     */
    private TestViewController m_testViewController = null;
    /**
     * Buttons per row, cached after the first positive result from getOneLineBtnNum; 0 means not
     * yet known.
     */
    private int m_nOneLineHaveBtnNum = 0;
    /**
     * Persistent state per question, keyed by question id; the focus flags of its buttons hold the
     * current selection, while the buttons built in getView are recreated on every pass. Only the
     * four-argument constructor sets it.
     */
    private Map<Short, QuestionContent> m_QuestionMap = null;
    /**
     * Pixel width of the name column in rank rows; 0 until resetWidthofRankStuName measures the
     * names, and set back to 0 by clearWidthofRankStuName.
     */
    private int m_RankSecColWidth=0;

    public ClassTestAdapter(Context context, List<Map<String, Object>> MapItems, int nViewType) {
        init(context, MapItems, nViewType);
    }

    public ClassTestAdapter(Context context, List<Map<String, Object>> MapItems, int nViewType, Map<Short, QuestionContent> QuestionMap) {
        init(context, MapItems, nViewType);
        m_QuestionMap = QuestionMap;
    }

    /**
     * Shared by both constructors; it also refreshes the static Dip value.
     */
    private void init(Context context, List<Map<String, Object>> MapItems, int nViewType) {
        m_context = context;
        m_listContainer = LayoutInflater.from(context);
        m_MapItems = MapItems;
        m_nViewType = nViewType;

        Dip = VPUtils.dip2px(1);
    }


    public int getCount() {
        return m_MapItems.size();
    }

    public Object getItem(int position) {
        return m_MapItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    /**
     * View holder kept in the row's tag. Answer-sheet rows fill the first three fields and rank
     * rows the last four; the rest stay null.
     */
    public final class ListItemView { // custom control
        public LinearLayout layout;
        public Button submit_btn;
        public LinearLayout final_blank;
        public LinearLayout rank_first_blank;
        public Button rank_button;
        public TextView rank_studentname;
        public TextView rank_studentsorce;
    }

    /**
     * Reuses convertView's holder when one is given, otherwise inflates the layout for the row
     * kind. Answer-sheet rows read the "conequestion" and "submit" entries of the item map; rank
     * rows read "oneusername", "OneScore" and "Level".
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recomputed if still 0, because getOneLineBtnNum reports 0 buttons per row while Dip is
        // 0.
        if (Dip == 0) {
            Dip = VPUtils.dip2px(1);
        }

        ListItemView listItemView = null;

        if (convertView == null) {
            listItemView = new ListItemView();

            // Both answer-sheet kinds share one layout and the rank kind uses another; the holder
            // goes into the tag so a recycled view skips the findViewById lookups.
            if (DURINGTESTVIEW == m_nViewType || SEEANWSERVIEW == m_nViewType) {
                convertView = m_listContainer
                        .inflate(R.layout.test_during_listitem, null);
                listItemView.layout = (LinearLayout) convertView
                        .findViewById(R.id.quesbtnsarea);
                listItemView.submit_btn = (Button) convertView
                        .findViewById(R.id.test_submittest);
                iMeetingApp.getInstance().adjustViewWidthOnPad(convertView, R.id.test_submittest,
                        R.dimen.vp_submit_btn_w_hd);
                listItemView.final_blank = (LinearLayout) convertView
                        .findViewById(R.id.final_blank);
            }
            if (SEERANKVIEW == m_nViewType) {
                convertView = m_listContainer
                        .inflate(R.layout.test_studentrank_item, null);
                listItemView.rank_first_blank = (LinearLayout) convertView
                        .findViewById(R.id.rank_firstblank);
                listItemView.rank_button = (Button) convertView
                        .findViewById(R.id.rank_showranknum);
                listItemView.rank_studentname = (TextView) convertView
                        .findViewById(R.id.rank_studentname);
                listItemView.rank_studentsorce = (TextView) convertView
                        .findViewById(R.id.rank_studentsorce);
            }
            convertView.setTag(listItemView);

        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        Map<String, Object> map = m_MapItems.get(position);

        // The width is read lazily because a ListView only has a width after layout; before that
        // getWidth gives 0 and the button count below stays unknown. The cast requires the context
        // to be the hosting Activity.
        if (DURINGTESTVIEW == m_nViewType && m_testlistWidth == 0&&m_context!=null) {
            ListView listview = (ListView) ((Activity) m_context).findViewById(R.id.test_during_listview);
                if (listview != null) {
                    m_testlistWidth = listview.getWidth();
                }

        }
        if (SEEANWSERVIEW == m_nViewType && m_testlistWidth == 0&&m_context!=null) {
                ListView listview = (ListView) ((Activity) m_context).findViewById(R.id.showanswerview);
                if (listview != null) {
                    m_testlistWidth = listview.getWidth();
                }
        }


        if (DURINGTESTVIEW == m_nViewType || SEEANWSERVIEW == m_nViewType) {
            if (m_nOneLineHaveBtnNum == 0) {
                m_nOneLineHaveBtnNum = getOneLineBtnNum();
            }

            // With no known width, or a width too narrow for one button, the row is returned
            // without content and the count is cleared so the next call tries again.
            if (m_nOneLineHaveBtnNum <= 0) {//no widht to show the btn
                m_nOneLineHaveBtnNum = 0;
                return convertView;
            }
            COneQuestion poneques = (COneQuestion) map.get("conequestion");
            String strSubmit = (String) map.get("submit");

            if (poneques != null) {
                // A fresh QuestionContent is built on every call, so the selection must be copied
                // in from m_QuestionMap before layout.
                QuestionContent quescon = createQuesCont(poneques);
                short quesid = poneques.questionId;
                adjustBtnStatus(listItemView, poneques, quescon);
                createTestView(listItemView, quescon, quesid, false, m_nViewType);


            }
            // The trailing item carries "submit" instead of a question and is drawn as the submit
            // button or as a blank footer.
            if (strSubmit != null && strSubmit.compareTo("submit") == 0) {
                createTestView(listItemView, null, null, true, m_nViewType);
            }

        }

        if (SEERANKVIEW == m_nViewType) {
            String csoneusername = (String) map.get("oneusername");
            String csOneScore = (String) map.get("OneScore");
            String csLevel = (String) map.get("Level");


            // Only the first rank row shows the top spacer; a recycled view must have it hidden
            // again at other positions.
            if (position == 0) {
                listItemView.rank_first_blank.setVisibility(View.VISIBLE);
            } else {
                listItemView.rank_first_blank.setVisibility(View.GONE);
            }

            // The name column width is measured once over all items and applied to each row; the
            // layout params are replaced only when the width differs.
            if(m_RankSecColWidth==0){
                resetWidthofRankStuName();
            }
            ViewGroup.LayoutParams rankTextParam=listItemView.rank_studentname.getLayoutParams();
            if(rankTextParam.width!=m_RankSecColWidth){
                rankTextParam.width= m_RankSecColWidth;
                listItemView.rank_studentname.setLayoutParams(rankTextParam);
            }

            listItemView.rank_studentname.setText(csoneusername);
            listItemView.rank_studentsorce.setText(csOneScore);

            // Cleared first because a recycled button may still show the number from a row ranked
            // 4th or lower.
            listItemView.rank_button.setText("");

            // Places 1 to 3 get their own image and no text; any other level gets a plain
            // background with the level string as its text.
            if (csLevel.compareTo("1") == 0) {
                listItemView.rank_button.setBackgroundResource(R.drawable.img_cjph_01);
            } else if (csLevel.compareTo("2") == 0) {
                listItemView.rank_button.setBackgroundResource(R.drawable.img_cjph_02);
            } else if (csLevel.compareTo("3") == 0) {
                listItemView.rank_button.setBackgroundResource(R.drawable.img_cjph_03);
            } else {
                listItemView.rank_button.setBackgroundResource(R.drawable.img_bg_cjph_04);
                listItemView.rank_button.setText(csLevel);
            }


        }
        return convertView;
    }

    /**
     * Fills one answer-sheet row. quescont and quesid are read only for a question row; for the
     * final item (bFinalItem true) the method sets visibilities and returns before touching them.
     */
    private void createTestView(ListItemView listItemView, QuestionContent quescont, Short quesid, Boolean bFinalItem, int nViewType) {
        if (listItemView.layout != null) {
            // A recycled row still holds the option rows of the previous question.
            listItemView.layout.removeAllViews();
        }

        if(DURINGTESTVIEW==nViewType){
            listItemView.final_blank.setVisibility(View.GONE);
            if (bFinalItem) {
                listItemView.layout.setVisibility(View.GONE);
                // On a pad the submit button is hidden and a 65 dip blank takes its place;
                // otherwise the submit button is shown and given its click listener.
                if(VPUtils.isPadDevice()) {
                    listItemView.final_blank.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)listItemView.final_blank.getLayoutParams();
                    lp.height = (int)VPUtils.dip2px(65);
                    listItemView.submit_btn.setVisibility(View.GONE);
                }else{
                    listItemView.submit_btn.setVisibility(View.VISIBLE);
                    setClickListen(listItemView.submit_btn);
                }

                return;
            } else {
                listItemView.layout.setVisibility(View.VISIBLE);
                listItemView.submit_btn.setVisibility(View.GONE);
            }
        }else if(SEEANWSERVIEW==nViewType){
            if (bFinalItem) {
                listItemView.layout.setVisibility(View.GONE);
                listItemView.submit_btn.setVisibility(View.GONE);
                listItemView.final_blank.setVisibility(View.VISIBLE);
                return;
            } else {
                listItemView.layout.setVisibility(View.VISIBLE);
                listItemView.submit_btn.setVisibility(View.GONE);
                listItemView.final_blank.setVisibility(View.GONE);
            }
        }

        // Two rows are added up front: horlayout takes slots 0 to N and horlayout1 the next row;
        // any further rows are created inside the loop.
        LinearLayout horlayout = newOptionRow();

        int quesoption = quescont.quesBtn.size();

        LinearLayout horlayout1 = newOptionRow();

        int quesShowSize = quesoption;
        // There is one extra slot for the header. If the options overflow one row, each further row
        // also needs a header slot, holding an empty text cell. Example: 6 options with 4 per row
        // gives 8 slots.
        if (quesoption > m_nOneLineHaveBtnNum) {
            quesShowSize += (quesoption + m_nOneLineHaveBtnNum - 1) / m_nOneLineHaveBtnNum;
        } else {
            quesShowSize++;
        }

        listItemView.layout.addView(horlayout);
        listItemView.layout.addView(horlayout1);

        // The top gap is set only when a second row is actually used; otherwise horlayout1 stays
        // empty.
        if (quesoption > m_nOneLineHaveBtnNum) {
            horlayout1.setPadding(0, (int) (10 * Dip), 0, 0);
        }

        // i indexes the option buttons and advances only on button slots; bQuesCorrect is set at
        // the first header slot, before any button is placed, so setStdOptionTip sees the result.
        short i = 0;
        boolean bQuesCorrect = true;
        for (int m = 0; m < quesShowSize; m++) {
            LinearLayout btnlayout = new LinearLayout(m_context);
            LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            btnlayout.setLayoutParams(imagebtn_params);

            // Slots 0, N+1, ... are row headers and the rest are buttons. Slots after N go into
            // the following horizontal layouts.
            if (m % (m_nOneLineHaveBtnNum + 1) == 0) {
                // From the third header on, a new row replaces horlayout1. Example with N = 4 and
                // 10 options: 13 slots, headers at 0, 5 and 10; slot 5 goes into the first
                // horlayout1, slot 10 opens a new row, and buttons fill slots 1-4, 6-9, 11 and 12.
                if (m > m_nOneLineHaveBtnNum + 1) {
                    horlayout1 = newOptionRow();
                    horlayout1.setPadding(0, (int) (10 * Dip), 0, 0);
                    listItemView.layout.addView(horlayout1);
                }
                LinearLayout judgelayoutParent = new LinearLayout(m_context);
                LinearLayout judgelayout = new LinearLayout(m_context);

                LinearLayout.LayoutParams judge_params = new LinearLayout.LayoutParams(
                        (int) (JudgeSize * Dip),
                        (int) (JudgeSize * Dip));
                LinearLayout.LayoutParams judgeparent_params = new LinearLayout.LayoutParams(
                        (int) (JudgeSize * Dip),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                judgelayoutParent.setLayoutParams(judgeparent_params);

                judgelayout.setLayoutParams(judge_params);
                // The judge mark is hidden during the test and shown after it; only the first
                // header computes the mark, while the headers of later rows keep an empty box of
                // the same size so the rows line up.
                if(1==nViewType){
                judgelayoutParent.setVisibility(View.GONE);
                }
                else if(2==nViewType){
                    judgelayoutParent.setVisibility(View.VISIBLE);
                    if (m == 0) {
                        bQuesCorrect = setJudegeView(quescont, quesid, judgelayout);
                    }
                }
                judgelayoutParent.addView(judgelayout);

                // Centres the judge mark against a button slot. Example at Dip 2.0: slot height 78
                // + 4 = 82 px, mark 48 px, top padding (82 - 48) / 2 = 17 px; clamped at 0 when
                // the mark is taller.
                int nStdHeight=(int) (BtnSize * Dip)+(int) (BtnParentPadding * Dip);
                int nJudgeTopPadding=(nStdHeight-(int) (JudgeSize * Dip))/2;
                if(nJudgeTopPadding<=0){
                    nJudgeTopPadding=0;
                }

                judgelayoutParent.setPadding(0, nJudgeTopPadding, (int) (LayoutPaddingRight * Dip), 0);


                if (m > m_nOneLineHaveBtnNum)
                    horlayout1.addView(judgelayoutParent);
                else
                    horlayout.addView(judgelayoutParent);
                TextView txview = null;
                // Only the first header shows the question number; the headers of later rows get
                // an empty text cell of the same width so the buttons line up under the first row.
                if (m != 0) {
                    txview = new TextView(m_context);
                    txview.setText("");
                } else {
                    txview = quescont.questxV;
                }
                LinearLayout.LayoutParams textview_params = new LinearLayout.LayoutParams(
                        (int) (QuesNumTextSize * Dip),
                        (int) (BtnSize * Dip)+(int) (BtnParentPadding * Dip));

                txview.setLayoutParams(textview_params);
                txview.setGravity(Gravity.CENTER);
                btnlayout.addView(txview);

            } else {
                HoverButton btn = quescont.quesBtn.get(i);
                LinearLayout btnParentlayout = new LinearLayout(m_context);
                // The parent box is the button plus BtnParentPadding on each side; setStdOptionTip
                // colours this box, so the padding shows as a frame round the button.
                int btnParentlayoutSize=(int) (BtnSize * Dip)+(int) (BtnParentPadding * Dip)*2;
                LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(
                        btnParentlayoutSize,
                        btnParentlayoutSize);

                btnParentlayout.setLayoutParams(parent_params);

                btnParentlayout.addView(btn);
                btnParentlayout.setPadding((int) (BtnParentPadding * Dip), (int) (BtnParentPadding * Dip),
                        (int) (BtnParentPadding * Dip), (int) (BtnParentPadding * Dip));
                if(2 == nViewType){
                    setStdOptionTip(quesid,i,btnParentlayout,bQuesCorrect);
                }
                btnlayout.addView(btnParentlayout);

                // The first button of each row has no left gap; getOneLineBtnNum subtracts one gap
                // for the same reason.
                if (m % (m_nOneLineHaveBtnNum + 1) == 1) {
                    btnlayout.setPadding(0, 0, 0, 0);
                } else {
                    btnlayout.setPadding((int) (BtnLayoutPadding * Dip), 0, 0, 0);
                }
                i++;
            }
            if (m > m_nOneLineHaveBtnNum)
                horlayout1.addView(btnlayout);
            else
                horlayout.addView(btnlayout);
        }

        int layoutBottom = 0;
        int layoutTop;

        // The first question gets a larger top gap.
        if (quesid.shortValue() == 1) {
            layoutTop = (int) (13 * Dip);
        } else {
            layoutTop = (int) (6 * Dip);
        }

        if (SEEANWSERVIEW ==nViewType && bFinalItem) {
            layoutBottom = (int) (25 * Dip);
        }
        listItemView.layout.setPadding((int) (LayoutPaddingLeft * Dip), layoutTop, (int) (LayoutPaddingRight * Dip), layoutBottom);
    }

    // A horizontal row of the answer sheet, as wide as the item.
    private LinearLayout newOptionRow() {
        LinearLayout row = new LinearLayout(m_context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Brings the new buttons in quescon into line with the stored state; nothing changes if the
     * map has no entry for the id. Both button lists are walked with the stored list's size, so
     * they must hold the same number of options. During the test each stored focus flag is copied
     * across; after it, the user's stored answer is used, where bit i set means option i was
     * chosen, e.g. 5 (binary 101) selects options 0 and 2.
     */
    private void adjustBtnStatus(ListItemView listItemView, COneQuestion pOneQues, QuestionContent quescon) {
        short quesid = pOneQues.questionId;
        if (m_QuestionMap.containsKey(quesid)) {
            QuestionContent focusIter = m_QuestionMap.get(quesid);

            int nsize = focusIter.quesBtn.size();
            if(DURINGTESTVIEW==m_nViewType) {
                for (int i = 0; i < nsize; i++) {
                    HoverButton idBtn = focusIter.quesBtn.get(i);
                    HoverButton quesBtn = quescon.quesBtn.get(i);
                    boolean bFocusStatus = idBtn.getFocusStatus();
                    quesBtn.setFocusStatus(bFocusStatus);
                    quesBtn.setBackgroundResource(TestViewController.getBtnBackGround(focusIter.quesType,bFocusStatus));
                    if (bFocusStatus) {
                        quesBtn.setTextColor(Color.parseColor("#ffffff"));

                    } else {
                        quesBtn.setTextColor(Color.parseColor("#666666"));

                    }
                }
            }
            if(SEEANWSERVIEW==m_nViewType){
                CTestObj pClassTestObj = CTestMgr.getInstance().getObj();
                if(pClassTestObj!=null){
                    // With no stored answer the mask stays 0, so every option is drawn unselected.
                    int studand=0;

                    if(pClassTestObj.getUserOneAnswer(MeetingMgr.myWebUserID(),quesid)!=null) {
                        studand = pClassTestObj.getUserOneAnswer(MeetingMgr.myWebUserID(), quesid).getQuestionAns();
                    }
                    for(int i=0;i<nsize;i++){
                        HoverButton quesbtn=quescon.quesBtn.get(i);
                        if( (1<<i & studand)!=0){
                            quesbtn.setFocusStatus(true);
                            quesbtn.setTextColor(Color.parseColor("#ffffff"));
                            quesbtn.setBackgroundResource(TestViewController.getBtnBackGround(focusIter.quesType,true));
                        }
                        else{
                            quesbtn.setFocusStatus(false);
                            quesbtn.setTextColor(Color.parseColor("#666666"));
                            quesbtn.setBackgroundResource(TestViewController.getBtnBackGround(focusIter.quesType,false));
                        }
                    }
                }

            }
        }
    }

    /**
     * Builds slot 0 as the label "id." and one HoverButton per answer option, bAsnwerNum of them.
     * Each button's crip value packs question id and option index as id * 10 + index, e.g.
     * question 7, option 2 gives 72, which the touch listener splits back with / 10 and % 10; this
     * holds while the index stays below 10.
     */
    private QuestionContent createQuesCont(COneQuestion pOneQues) {
        short quesid = pOneQues.questionId;
        byte questype = pOneQues.questionType;
        QuestionContent qesCon = new QuestionContent();

        qesCon.quesType = questype;

        int quesShowSize = pOneQues.bAsnwerNum + 1;
        short i = 0;
        // Option text size in pixels from a dimension resource, applied with COMPLEX_UNIT_PX so it
        // is not scaled a second time.
        int tsize = (int)m_context.getResources().getDimension(R.dimen.vp_TestQuesOptionSize);

        for (int m = 0; m < quesShowSize; m++) {
            if (m == 0) {
                TextView txview = new TextView(m_context);
                txview.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
                txview.setText(quesid + ".");
                txview.setGravity(Gravity.CENTER);
                qesCon.questxV = txview;
                qesCon.questxV.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
                qesCon.questxV.setTextColor(Color.parseColor("#999999"));
            } else {
                HoverButton btn = new HoverButton(m_context);

                btn.setBackgroundResource(TestViewController.getBtnBackGround(questype, false));

                LinearLayout.LayoutParams imgbtn_params = new LinearLayout.LayoutParams(
                        (int) (BtnSize * Dip),
                        (int) (BtnSize * Dip));
                btn.setLayoutParams(imgbtn_params);
                btn.setCripShort(quesid * 10 + i);
                btn.setText(TestViewController.getBtnText(qesCon.quesType, i));
                btn.setGravity(Gravity.CENTER);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
                btn.setPadding(0, 0, 0, 0);


                // Only rows drawn during the test react to touches.
                if(DURINGTESTVIEW==m_nViewType) {
                    btn.setOnTouchListener(mNewButtonTouchListener);
                }
                qesCon.quesBtn.add(btn);

                i++;
            }
        }
        return qesCon;
    }

    /**
     * Width left for buttons divided by the width of one button slot. OtherWidth adds left
     * padding, judge mark, a 1 dip gap, number cell and right padding, minus one left gap since
     * the first button has none. Example at Dip 2.0 and a 720 px list: 20 + 48 + 2 + 70 + 0 - 16 =
     * 124, leaving 596; a slot is 16 + 8 + 78 = 102, so 5 buttons. A list width of 0 gives 0 or
     * less.
     */
    private int getOneLineBtnNum() {
        int BtnWidth, OtherWidth, leftWidth;
        if (Dip == 0) {
            return 0;
        } else {
            OtherWidth = (int) (LayoutPaddingLeft * Dip) + (int) (JudgeSize * Dip)
                    + (int) (1 * Dip) + (int) (QuesNumTextSize * Dip)
                    + (int) (LayoutPaddingRight * Dip) - (int) (BtnLayoutPadding * Dip);
            leftWidth = m_testlistWidth - OtherWidth;
            BtnWidth = (int) (BtnLayoutPadding * Dip) +(int) (BtnParentPadding * Dip)*2+ (int) (BtnSize * Dip) ;
            return leftWidth / BtnWidth;
        }
    }

    /**
     * The click acts only for the submit button's id, and forwards to the controller when one is
     * set.
     */
    private void setClickListen(Button btn) {
        View.OnClickListener mClistener = new Button.OnClickListener() {
            public void onClick(View v) {
                int i = v.getId();

                if (i == R.id.test_submittest) {
                    if (m_testViewController != null) {
                        m_testViewController.clickSubmitBtn(true);
                    }
                }
            }
        };
        btn.setOnClickListener(mClistener);
    }

    /**
     * Acts on ACTION_UP only and returns false, so the touch is not consumed. It changes the focus
     * flags of the stored buttons, found in m_QuestionMap by the decoded id rather than through
     * the touched view, then refreshes the list so getView redraws from that state.
     */
    private View.OnTouchListener mNewButtonTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    HoverButton button = ((HoverButton) v);
                    int cripShort = button.getCripShort();
                    short questionId = (short) (cripShort / 10);

                    if (m_QuestionMap.containsKey(questionId)) {
                        QuestionContent focusIter = m_QuestionMap.get(questionId);
                        Boolean isFocus = button.getFocusStatus();
                        int btnIndex = cripShort % 10;
                        // An unselected option becomes selected; a selected one is cleared on its
                        // own, whatever the question type.
                        if (!isFocus) {
                            // types 1 and 3 allow one selected option, type 2 allows several
                            if (focusIter.quesType == 1 || focusIter.quesType == 3) {
                                int nsize = focusIter.quesBtn.size();

                                for (int i = 0; i < nsize; i++) {
                                    HoverButton idBtn = focusIter.quesBtn.get(i);
                                    if (i == btnIndex) {
                                        idBtn.setFocusStatus(true);
                                    } else {
                                        idBtn.setFocusStatus(false);
                                    }
                                }

                            } else if (focusIter.quesType == 2) {
                                HoverButton idBtn = focusIter.quesBtn.get(btnIndex);
                                idBtn.setFocusStatus(true);
                            }
                        } else { // if this button has been focused
                            HoverButton idBtn = focusIter.quesBtn.get(btnIndex);
                            idBtn.setFocusStatus(false);
                        }
                        // Redraws from the stored flags; adjustBtnStatus copies them onto the new
                        // buttons.
                        onNotifyDataSetChanged();
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Returns whether the current user's answer to questionId counts as right and sets the tick or
     * cross image to match; with no test object it draws nothing and returns false. Example:
     * standard mask 5 (options 0 and 2) with answer 5 is right, with answer 1 is wrong.
     */
    private boolean setJudegeView(QuestionContent qsContent,short questionId, LinearLayout judgelayout) {
        boolean isRight=false;
        CTestObj pClassTestObj = CTestMgr.getInstance().getObj();
        if (pClassTestObj != null) {
            int studand = 0;
            int qusans = pClassTestObj.m_Question.getOneQuestionStdAnswer(questionId);
            if (pClassTestObj.getUserOneAnswer(MeetingMgr.myWebUserID(), questionId) != null) {
                studand = pClassTestObj.getUserOneAnswer(MeetingMgr.myWebUserID(), questionId).getQuestionAns();
            }
            // The answer counts as right if the chosen bitmask equals the standard bitmask
            // exactly, or if the question has no standard answer and was answered (full mark in
            // TestViewController.calStuTotalSorce).
            if (qusans == studand || (qusans == 0 && studand != 0)) {
                judgelayout.setBackgroundResource(R.drawable.img_dtk_ok);
                isRight=true;
            } else {
                judgelayout.setBackgroundResource(R.drawable.img_dtk_no);
            }
        }
        return isRight;
    }

    /**
     * After a wrong answer, each option that belongs to the standard answer gets the error frame,
     * which shows the right choice; after a right answer, or for options outside the standard, the
     * box has no background. Example: standard mask 6 and index 1 give 1 << 1 = 2 and 2 & 6 != 0,
     * so that box is framed.
     */
    private void setStdOptionTip(Short questionId, int BtnIndex, LinearLayout btnParentlayout, boolean bJudgeRight){
        if(bJudgeRight){
            btnParentlayout.setBackgroundResource(0);
        }else {
            CTestObj pClassTestObj = CTestMgr.getInstance().getObj();
            if (pClassTestObj != null) {
                int qusans = pClassTestObj.m_Question.getOneQuestionStdAnswer(questionId);
                int tap=1<<BtnIndex;
                if ((tap & qusans)!=0) {
                    btnParentlayout.setBackgroundResource(R.drawable.img_dtk_errorbg);
                } else {
                    btnParentlayout.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * Sets the name column to the widest name measured at text size 15, at least 80 dip, but no
     * wider than the rank list's measured width minus 196 dip for the other columns and margins.
     * Example at Dip 2.0 with a 720 px list: the cap is 720 - 392 = 328 px; a widest name of 150
     * px gives 160 px, and one of 400 px gives 328 px.
     */
    private void resetWidthofRankStuName(){
        float
                fNeedLeftWidth=20,
                fMinWidth=VPUtils.dip2px(80);//TextView min width,px
        int
                nMapSize=m_MapItems.size();
        float
                fTextNeedWidth=fMinWidth,
                fTestWidth,
                fOneLineWidth=getRankListView().getMeasuredWidth(),
                fTextNeedMaxWidth;


        TextView testView=new TextView(m_context);
        Paint paint=testView.getPaint();
        testView.setTextSize(15);
        String csoneusername;

        for(int i=0;i<nMapSize;i++){
            csoneusername=(String)m_MapItems.get(i).get("oneusername");
            if(csoneusername!=null){
                fTestWidth=paint.measureText(csoneusername);
                fTextNeedWidth=fTextNeedWidth>fTestWidth?fTextNeedWidth:fTestWidth;//find max width
            }
        }
        fTextNeedMaxWidth=fOneLineWidth-VPUtils.dip2px(fNeedLeftWidth*2+36+30+10+80);
        fTextNeedWidth=fTextNeedWidth<fTextNeedMaxWidth?fTextNeedWidth:fTextNeedMaxWidth;//limit to the space left in the row
        m_RankSecColWidth=(int) fTextNeedWidth;
    }


    /**
     * Call when the names change, so the next rank row measures them again.
     */
    public void clearWidthofRankStuName(){
        m_RankSecColWidth=0;
    }

    /**
     * Looks the rank list up in the hosting Activity, so the adapter's context must be that
     * Activity.
     */
    private ListView getRankListView() {
        return ((ListView) (((Activity) m_context).findViewById(R.id.showrankview)));
    }

    public void setTestViewController(TestViewController testViewController) {
        m_testViewController = testViewController;
    }

    /**
     * Public entry to notifyDataSetChanged, which the touch listener uses to redraw the answer
     * sheet.
     */
    public void onNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
