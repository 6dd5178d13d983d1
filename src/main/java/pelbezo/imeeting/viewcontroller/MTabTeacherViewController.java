package pelbezo.imeeting.viewcontroller;

import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pelbezo.common.CustomViewPager;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.AudioMgr;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.handsup.HandsUpMgr;
import pelbezo.imeeting.iMeetingApp;

public class MTabTeacherViewController implements SyncMgr.IWindowSync, SyncMgr.IMsgStation {

    /**
     * Page indices inside m_TabPager. The owner must assign all six before any click or tip method
     * runs; until then they are all 0, so every page check compares against page 0.
     */
    public int m_Val_PAGE_CHATMODE;
    public int m_Val_PAGE_QEXAMMODE;
    public int m_Val_PAGE_ASKMODE;
    public int m_Val_PAGE_HANDSUPMODE;
    public int m_Val_PAGE_DOCTHUMBNAILMODE;
    public int m_Val_PAGE_USERLISTMODE;

    private IMainActivity m_pIMainActivity = null;
    private long m_LastHandsupTime = 0;
    private boolean m_bMICisOpen = false;
    private View m_Pager_ChatView = null;
    private View m_Pager_AskQuestionView = null;
    private View m_Pager_UserListView = null;
    private View m_Pager_HandsUpView = null;
    private View m_Pager_DocQuickView = null;
    private CustomViewPager m_TabPager = null;
    private View m_View = null;
    private int m_nFirstVisibleIndex = -1;
    private int m_nFirstVisiableY = 0;
    private int m_nLastItemCount = 0;
    private IMainActivity.ITabViewCallBack m_ITabViewCallBack = null;
    private IMTabTeacherViewCallBack m_IMTabTeacherViewCallBack = null;
    /**
     * The up/down button starts shown and the panel starts collapsed. With m_bExpanded false,
     * setChatTip and setAskTip show their dots even on the current page.
     */
    private boolean m_bExpandButtonShow = true;
    private boolean m_bExpanded = false;
    /**
     * Tick of the last tap that hid the inputs. The touch handler uses it to ignore taps that come
     * less than 1000 ticks later.
     */
    private int m_lastClickTabTViewTick = 0;

    //初始化
    public void initOnCreate(View Module_MainView)
    {
        m_View = Module_MainView;
        m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
        HandsUpMgr.getInstance().setMTabTeacherViewController(this);

        // Both branches make the title bar visible. Only the non one-to-one mode adjusts its
        // height on pads.
        if(!GlobalSetting.getInstance().isOneToOneMode()) {
            m_View.findViewById(R.id.downview_title_bar).setVisibility(View.VISIBLE);
            iMeetingApp.getInstance().adjustViewHeightOnPad(m_View,R.id.downview_title_bar, R.dimen.vp_toolbar_h_hd);
        }else{
            m_View.findViewById(R.id.downview_title_bar).setVisibility(View.VISIBLE);
        }

        // These registrations pair with unRegister. After unRegister, SyncMgr no longer delivers
        // window-status or broadcast calls here.
        SyncMgr.getInstance().registerWindowSync(this);
        SyncMgr.getInstance().registerMsgStation(this);

        m_TabPager = m_pIMainActivity.getChatCustomViewPager();
        m_Pager_ChatView = m_pIMainActivity.getChatViewPager();
        m_Pager_AskQuestionView = m_pIMainActivity.getAskViewPager();
        m_Pager_UserListView = m_pIMainActivity.getUserListViewPager();
        m_Pager_HandsUpView = m_pIMainActivity.getHandsUpViewPager();
        m_Pager_DocQuickView = m_pIMainActivity.getDocQuickViewPager();


        if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
            m_View.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int curTick = VPUtils.getTickCount();
                        // Only ACTION_UP counts, and taps are throttled to one per 1000 ticks.
                        // With the last handled tap at 5000, a tap at 5600 is ignored and one at
                        // 6000 hides the inputs. If the main activity is null, the tap is skipped
                        // and the tick is not updated.
                        if (iMeetingApp.getInstance().getMainActivity() != null && curTick - m_lastClickTabTViewTick >= 1000) {
                            m_lastClickTabTViewTick = curTick;
                            iMeetingApp.getInstance().hideAllInputs();
                        }
                    }
                    // Returns true for every action, so the whole gesture is consumed here and
                    // never reaches views beneath.
                    return true;
                }
            });
        }

        Button askquestionbtn = (Button)m_View.findViewById(R.id.btn_askques_view_btn);
        Button chatbtn = (Button)m_View.findViewById(R.id.btn_chat_view_btn);
        Button qexambtn = (Button)m_View.findViewById(R.id.btn_exam_view_btn);
        Button handsupbtn = (Button)m_View.findViewById(R.id.btn_handsup_view_btn);
        Button docquickbtn = (Button)m_View.findViewById(R.id.btn_docquick_view_btn);
        Button userlistbtn = (Button)m_View.findViewById(R.id.btn_userlist_view_btn);
        // The initial highlight is always the chat button, set apart from whatever item the pager
        // currently shows.
        int selColor=iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue);
        int normalColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text_l);
        chatbtn.setTextColor(selColor);
        askquestionbtn.setTextColor(normalColor);
        qexambtn.setTextColor(normalColor);
        handsupbtn.setTextColor(normalColor);
        docquickbtn.setTextColor(normalColor);
        userlistbtn.setTextColor(normalColor);

        setClickListen(R.id.btn_askques_view_btn, 0, m_View);
        setClickListen(R.id.btn_chat_view_btn, 0, m_View);
        setClickListen(R.id.btn_handsup_view_btn, 0, m_View);
        setClickListen(R.id.btn_docquick_view_btn, 0, m_View);
        setClickListen(R.id.btn_exam_view_btn, 0, m_View);
        setClickListen(R.id.btn_userlist_view_btn, 0, m_View);

        setImageBtnClickListen(R.id.btn_updown, 0, m_View);

        final MTabTeacherViewController controller = this;

        // Forwards the tip calls to this controller. It exists only after initOnCreate, so
        // getTabViewCallBack returns null before that.
        m_ITabViewCallBack = new IMainActivity.ITabViewCallBack() {
            @Override
            public void clearChatTip() { controller.clearChatTip(); }
            @Override
            public void setChatTip() { controller.setChatTip(); }

            @Override
            public void clearAskTip() { controller.clearAskTip(); }
            @Override
            public void setAskTip() { controller.setAskTip(); }

            @Override
            public void clearHandsUpTip() { controller.clearHandsUpTip(); }
            @Override
            public void setHandsUpTip() { controller.setHandsUpTip(); }
        };

    }

    public void unRegister(){
        SyncMgr.getInstance().unRegisterWindowSync(this);
        SyncMgr.getInstance().unRegisterMsgStation(this);
    }

    @Override
    public void onSetWindowStatus(String WndName, int dwStatus) {
        // An "AHU" status change refreshes hands-up only when this user is presenter. A
        // "DeclareText" change re-shows the notice banner with the current text. WndName must not
        // be null.
        if (WndName.compareTo("AHU")==0 && UserMgr.getInstance().isPresenter()){
            HandsUpMgr.getInstance().notifyNeedsRefresh(false);
        }
        if (WndName.compareTo("DeclareText") == 0){
            showNoticeView();
        }
    }

    @Override
    public void onSetMeetingMode(byte dwMeetingMode)
    {
    }
    @Override
    public void onUserPrivilegeChange(int dwUserID){
    }

    /**
     * Reports false when the pager is not set yet.
     */
    public boolean isDocPage(){
        if (m_TabPager!=null && m_TabPager.getCurrentItem() == m_Val_PAGE_DOCTHUMBNAILMODE) {
            return true;
        }
        return false;
    }

    public IMainActivity.ITabViewCallBack getTabViewCallBack() {
        return m_ITabViewCallBack;
    }

    @Override
    public void onChairManChange(boolean bOldChairManIsMe){
    }

    @Override
    public void onSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID)
    {
    }

    @Override
    public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID,int dwOldWRFPlayingUserID)
    {
    }

    public void setClickListen(int id,final int backid,View nView){
        if(nView != null){
            final Button btn = (Button)nView.findViewById(id);
            final int bkgroundid = backid;
            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int i = v.getId();
                    if(i == R.id.btn_askques_view_btn) {
                        clickAskQuestionView(false);
                    }else if(i == R.id.btn_chat_view_btn){
                        clickChatView(false);
                    }else if(i == R.id.btn_exam_view_btn){
                        clickQExamView(false);
                    }else if(i == R.id.btn_handsup_view_btn){
                        clickHandsUpView(false);
                    }else if(i == R.id.btn_docquick_view_btn){
                        clickDocQuickView(false);
                    }else if(i == R.id.btn_userlist_view_btn){
                        clickUserListView(false);
                    }
                    else
                    {
                        btn.setBackgroundResource(bkgroundid);
                    }
                }
            });
        }
    }

    public void setImageBtnClickListen(int id,final int backid,View nView){
        final ImageButton imgbtn = (ImageButton)nView.findViewById(id);
        final int bkgroundid = backid;
        imgbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int i = v.getId();
                if(i == R.id.btn_updown) {
                    clickUpDownBtn();
                }
                else
                {
                    imgbtn.setImageResource(bkgroundid);
                }
            }
        });
    }

    /**
     * bOnScroll is true when the pager itself moved. Then the panel is not forced open, and the
     * page and tab colors are always re-applied, even if the current item already matches. A tap
     * on the tab that is already selected only re-posts the layout.
     */
    public final void clickAskQuestionView(boolean bOnScroll){
        if(!bOnScroll) {
            forceUpDownBtn(true);
        }
        // Only the ask and chat tabs clear their own dot when entered. The hands-up, user list,
        // exam and doc tabs leave their dots as they are.
        clearAskTip();
        if (m_TabPager.getCurrentItem() == m_Val_PAGE_ASKMODE && !bOnScroll) {
            m_pIMainActivity.recalcLayoutPost();
        }else {
            m_TabPager.setCurrentItem(m_Val_PAGE_ASKMODE, true);
            iMeetingApp.getInstance().hideAllInputs();
            // Every tab switch repaints all six buttons, so exactly one carries the selected
            // color. A new tab must be added to each click method.
            Button askquestionbtn = (Button) m_View.findViewById(R.id.btn_askques_view_btn);
            Button chatbtn = (Button) m_View.findViewById(R.id.btn_chat_view_btn);
            Button qexambtn = (Button) m_View.findViewById(R.id.btn_exam_view_btn);
            Button handsupbtn = (Button) m_View.findViewById(R.id.btn_handsup_view_btn);
            Button docquickbtn = (Button) m_View.findViewById(R.id.btn_docquick_view_btn);
            Button userlistbtn = (Button) m_View.findViewById(R.id.btn_userlist_view_btn);

            int selColor = iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue);
            int normalColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text_l);

            askquestionbtn.setTextColor(selColor);
            chatbtn.setTextColor(normalColor);
            qexambtn.setTextColor(normalColor);
            handsupbtn.setTextColor(normalColor);
            docquickbtn.setTextColor(normalColor);
            userlistbtn.setTextColor(normalColor);
            m_pIMainActivity.recalcLayoutPost();
        }
    }

    public final void clickChatView(boolean bOnScroll){
        if (!bOnScroll){
            forceUpDownBtn(true);
        }
        clearChatTip();
        if (m_TabPager.getCurrentItem() == m_Val_PAGE_CHATMODE && !bOnScroll){
            m_pIMainActivity.recalcLayoutPost();
        }else {
                m_TabPager.setCurrentItem(m_Val_PAGE_CHATMODE, true);
                iMeetingApp.getInstance().hideAllInputs();
                Button askquestionbtn = (Button) m_View.findViewById(R.id.btn_askques_view_btn);
                Button chatbtn = (Button) m_View.findViewById(R.id.btn_chat_view_btn);
                Button qexambtn = (Button) m_View.findViewById(R.id.btn_exam_view_btn);
                Button handsupbtn = (Button) m_View.findViewById(R.id.btn_handsup_view_btn);
                Button docquickbtn = (Button) m_View.findViewById(R.id.btn_docquick_view_btn);
                Button userlistbtn = (Button) m_View.findViewById(R.id.btn_userlist_view_btn);
                int selColor = iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue);
                int normalColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text_l);
                chatbtn.setTextColor(selColor);
                askquestionbtn.setTextColor(normalColor);
                qexambtn.setTextColor(normalColor);
                handsupbtn.setTextColor(normalColor);
                docquickbtn.setTextColor(normalColor);
                userlistbtn.setTextColor(normalColor);
                m_pIMainActivity.recalcLayoutPost();
        }
    }

    public final void clickUserListView(boolean bOnScroll){
        if(!bOnScroll) {
            forceUpDownBtn(true);
        }
        if (m_TabPager.getCurrentItem() == m_Val_PAGE_USERLISTMODE && !bOnScroll){
            m_pIMainActivity.recalcLayoutPost();
        }
        else {
            m_TabPager.setCurrentItem(m_Val_PAGE_USERLISTMODE, true);
            iMeetingApp.getInstance().hideAllInputs();
            Button askquestionbtn = (Button) m_View.findViewById(R.id.btn_askques_view_btn);
            Button chatbtn = (Button) m_View.findViewById(R.id.btn_chat_view_btn);
            Button qexambtn = (Button) m_View.findViewById(R.id.btn_exam_view_btn);
            Button handsupbtn = (Button) m_View.findViewById(R.id.btn_handsup_view_btn);
            Button docquickbtn = (Button) m_View.findViewById(R.id.btn_docquick_view_btn);
            Button userlistbtn = (Button) m_View.findViewById(R.id.btn_userlist_view_btn);

            int selColor = iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue);
            int normalColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text_l);

            userlistbtn.setTextColor(selColor);
            handsupbtn.setTextColor(normalColor);
            qexambtn.setTextColor(normalColor);
            chatbtn.setTextColor(normalColor);
            askquestionbtn.setTextColor(normalColor);
            docquickbtn.setTextColor(normalColor);
            m_pIMainActivity.recalcLayoutPost();
        }
    }

    public final void clickHandsUpView(boolean bOnScroll){
        if(!bOnScroll) {
            forceUpDownBtn(true);
        }
        if (m_TabPager.getCurrentItem() == m_Val_PAGE_HANDSUPMODE && !bOnScroll){
            m_pIMainActivity.recalcLayoutPost();
        } else {
            m_TabPager.setCurrentItem(m_Val_PAGE_HANDSUPMODE, true);
            iMeetingApp.getInstance().hideAllInputs();
            Button askquestionbtn = (Button) m_View.findViewById(R.id.btn_askques_view_btn);
            Button chatbtn = (Button) m_View.findViewById(R.id.btn_chat_view_btn);
            Button qeaxmbtn = (Button) m_View.findViewById(R.id.btn_exam_view_btn);
            Button handsupbtn = (Button) m_View.findViewById(R.id.btn_handsup_view_btn);
            Button docquickbtn = (Button) m_View.findViewById(R.id.btn_docquick_view_btn);
            Button userlistbtn = (Button) m_View.findViewById(R.id.btn_userlist_view_btn);
            int selColor = iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue);
            int normalColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text_l);
            handsupbtn.setTextColor(selColor);
            chatbtn.setTextColor(normalColor);
            askquestionbtn.setTextColor(normalColor);
            qeaxmbtn.setTextColor(normalColor);
            docquickbtn.setTextColor(normalColor);
            userlistbtn.setTextColor(normalColor);
            m_pIMainActivity.recalcLayoutPost();
        }
    }

    public final void clickQExamView(boolean bOnScroll) {
        if(!bOnScroll) {
            forceUpDownBtn(true);
        }
        if (m_TabPager.getCurrentItem() == m_Val_PAGE_QEXAMMODE && !bOnScroll){
            m_pIMainActivity.recalcLayoutPost();
        } else {
            m_TabPager.setCurrentItem(m_Val_PAGE_QEXAMMODE, true);
            iMeetingApp.getInstance().hideAllInputs();
            Button askquestionbtn = (Button) m_View.findViewById(R.id.btn_askques_view_btn);
            Button chatbtn = (Button) m_View.findViewById(R.id.btn_chat_view_btn);
            Button qeaxmbtn = (Button) m_View.findViewById(R.id.btn_exam_view_btn);
            Button handsupbtn = (Button) m_View.findViewById(R.id.btn_handsup_view_btn);
            Button docquickbtn = (Button) m_View.findViewById(R.id.btn_docquick_view_btn);
            Button userlistbtn = (Button) m_View.findViewById(R.id.btn_userlist_view_btn);
            int selColor = iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue);
            int normalColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text_l);
            qeaxmbtn.setTextColor(selColor);
            handsupbtn.setTextColor(normalColor);
            chatbtn.setTextColor(normalColor);
            askquestionbtn.setTextColor(normalColor);
            docquickbtn.setTextColor(normalColor);
            userlistbtn.setTextColor(normalColor);
            m_pIMainActivity.recalcLayoutPost();
        }
    }

    public final void clickDocQuickView(boolean bOnScroll)
    {
        if(!bOnScroll) {
            forceUpDownBtn(true);
        }
        if (m_TabPager.getCurrentItem() == m_Val_PAGE_DOCTHUMBNAILMODE && !bOnScroll){
            m_pIMainActivity.recalcLayoutPost();
        } else {
            m_TabPager.setCurrentItem(m_Val_PAGE_DOCTHUMBNAILMODE, true);
            iMeetingApp.getInstance().hideAllInputs();
            Button askquestionbtn = (Button) m_View.findViewById(R.id.btn_askques_view_btn);
            Button chatbtn = (Button) m_View.findViewById(R.id.btn_chat_view_btn);
            Button qeaxmbtn = (Button) m_View.findViewById(R.id.btn_exam_view_btn);
            Button handsupbtn = (Button) m_View.findViewById(R.id.btn_handsup_view_btn);
            Button docquickbtn = (Button) m_View.findViewById(R.id.btn_docquick_view_btn);
            Button userlistbtn = (Button) m_View.findViewById(R.id.btn_userlist_view_btn);
            int selColor = iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue);
            int normalColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text_l);
            docquickbtn.setTextColor(selColor);
            handsupbtn.setTextColor(normalColor);
            chatbtn.setTextColor(normalColor);
            askquestionbtn.setTextColor(normalColor);
            qeaxmbtn.setTextColor(normalColor);
            userlistbtn.setTextColor(normalColor);
            m_pIMainActivity.recalcLayoutPost();
        }
    }

    /**
     * 设置Chat页签新消息的气泡显示
     */
    public void setChatTip() {
            // This method can only show the dot, never hide it. When the condition is false, the
            // current visibility is kept.
            if (m_TabPager.getCurrentItem() != m_Val_PAGE_CHATMODE || iMeetingApp.getInstance().isSideBarShow() || !m_bExpanded)
                // 不在Chat页、侧栏显示或界面收起时显示红点
                ((ImageView) m_View.findViewById(R.id.chat_title_point)).setVisibility(View.VISIBLE);
    }
    /**
     * 清除Chat页签新消息的气泡显示
     */
    public void clearChatTip() {
        ((ImageView) m_View.findViewById(R.id.chat_title_point)).setVisibility(View.INVISIBLE);
    }
    public boolean getChatTip() {
        ImageView chatTipView = ((ImageView) m_View.findViewById(R.id.chat_title_point));
        return chatTipView.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置提问页签新消息的气泡显示
     */
    public void setAskTip()
    {
        ImageView askMsgTip = (ImageView) m_View.findViewById(R.id.ask_title_point);
        // Same condition as the chat dot, but this one also hides the dot when the ask page is
        // visible and the panel is expanded.
        if (m_TabPager.getCurrentItem() == m_Val_PAGE_ASKMODE && !iMeetingApp.getInstance().isSideBarShow() && m_bExpanded)  //在提问页且界面展开时不显示红点
            askMsgTip.setVisibility(View.INVISIBLE);
        else
            askMsgTip.setVisibility(View.VISIBLE);                                      //其他情况显示红点
    }
    /**
     * 清除提问页签新消息的气泡显示
     */
    public void clearAskTip() {
        ((ImageView) m_View.findViewById(R.id.ask_title_point)).setVisibility(View.INVISIBLE);
    }
    public boolean getAskTip() {
        ImageView askMsgTip = (ImageView) m_View.findViewById(R.id.ask_title_point);
        return askMsgTip.getVisibility() == View.VISIBLE;
    }

    /**
     * Visibility follows only the count of users with that status. The current page and expanded
     * state play no part, so the dot stays on while anyone still has the flag.
     */
    public void setHandsUpTip() {
        ImageView handsUpMsgTip = (ImageView) m_View.findViewById(R.id.handsup_title_point);
        // 32: hands-up status flag
        if (UserMgr.getInstance().getUserCountWithStatus(32) > 0)
            handsUpMsgTip.setVisibility(View.VISIBLE);
        else
            handsUpMsgTip.setVisibility(View.INVISIBLE);
    }
    public void clearHandsUpTip() {
        ((ImageView) m_View.findViewById(R.id.handsup_title_point)).setVisibility(View.INVISIBLE);
    }
    public boolean getHandsUpTip() {
        ImageView handsUpMsgTip = (ImageView) m_View.findViewById(R.id.handsup_title_point);
        return handsUpMsgTip.getVisibility() == View.VISIBLE;
    }

    /**
     * Type 1 is chat, 2 ask, 3 hands-up. Type 4 always reports false, and any other value reports
     * true.
     */
    public boolean getIconTipTypeShow(int iTipType) {
        boolean bRet = true;
        if (iTipType == 1) {
            bRet = getChatTip();
        } else if(iTipType == 2) {
            bRet = getAskTip();
        } else if(iTipType == 3) {
            bRet = getHandsUpTip();
        } else if(iTipType == 4) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Only chat and ask dots are cleared. The hands-up dot follows user status and is left alone.
     */
    public void clearCurrentPageTip(){
        if (m_TabPager.getCurrentItem() == m_Val_PAGE_CHATMODE ){
            clearChatTip();
        }

        if (m_TabPager.getCurrentItem() == m_Val_PAGE_ASKMODE){
            clearAskTip();
        }
    }

    /**
     * Does nothing when the layout has no notice_layout. An empty declare text hides the banner,
     * and getDeclareText must not return null. Close hides the banner only until the next
     * "DeclareText" status change calls this again. Both listeners are re-set on every call,
     * replacing the previous ones.
     */
    public void showNoticeView(){
        final LinearLayout noticeLayout = (LinearLayout)m_View.findViewById(R.id.notice_layout);
        if (noticeLayout != null){
            final TextView notice = (TextView)m_View.findViewById(R.id.textNotice);
            final ImageButton close = (ImageButton)m_View.findViewById(R.id.btnClose);
            String strNotice = MeetingMgr.getInstance().getDeclareText();

            if (strNotice.isEmpty()){
                noticeLayout.setVisibility(View.GONE);
            }else{
                noticeLayout.setVisibility(View.VISIBLE);
                notice.setText(strNotice);
            }

            close.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    noticeLayout.setVisibility(View.GONE);
                }
            });


            noticeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;//消费触摸事件，不传给下层视图
                }
            });
        }
    }

    @Override
    public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {
        // Only message 13 is handled, and only when it concerns this user.
        switch (uMessage){
            case 13:{ // user status changed
                int dwUserID = wParam;
                UserStatusMgr.UserStatusChange USC = (UserStatusMgr.UserStatusChange)Obj;
                int m_SyncUserID = MeetingMgr.getInstance().m_SyncUserID;
                if(dwUserID == MeetingMgr.myUserID()){
                    onMyStatusChange(USC);
                }
            }break;
        }
    }

    /**
     * Acts only on transitions of bit 1. Old 1 and new 0 closes the mic, old 0 and new 1 opens it.
     * If the bit is unchanged, m_bMICisOpen and the views stay as they are. Pads toggle the
     * toolbar mic button. Phones toggle mic_layout, which may be absent.
     */
    public void onMyStatusChange(UserStatusMgr.UserStatusChange USC){
        boolean[] bHandExists = new boolean[1];
        SyncMgr.getInstance().getWindowStatus("AHU", bHandExists);
        final LinearLayout layout = (LinearLayout)m_View.findViewById(R.id.mic_layout);
        // bit 1: microphone status flag
        if((USC.dwStatus & 1)==0 && ((USC.dwOldStatus & 1) > 0)){
            m_bMICisOpen = false;
            if(VPUtils.isPadDevice()){
                m_pIMainActivity.getDownToolViewController().setToolBtnMicShowHide(false);
            } else {
                if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
            }
        }
        else if(((USC.dwStatus & 1) > 0) && ((USC.dwOldStatus & 1)==0)){
            m_bMICisOpen = true;
            if(VPUtils.isPadDevice()){
                m_pIMainActivity.getDownToolViewController().setToolBtnMicShowHide(true);
            } else {
                if (layout != null) {
                    layout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public boolean isMICOpen(){
        return m_bMICisOpen;
    }

    public void showVoiceSearchAnim()
    {
        ImageView img_voiceView = (ImageView)m_View.findViewById(R.id.imgvoice);
        // The animation resource is set as the background and then cast, so vp_voice_search_anim
        // must be an animation-list. Each call where the mic was recently used starts it again.
        if (AudioMgr.getInstance().isRecentlyMICUsing())
        {
            img_voiceView.setBackgroundResource(R.anim.vp_voice_search_anim);
            AnimationDrawable animation = (AnimationDrawable) img_voiceView.getBackground();
            animation.start();
        }
        else
        {
            img_voiceView.setBackgroundResource(R.drawable.voicesearch_btn_normal);
        }
    }

    public void setExpandButtonClickListener(IMTabTeacherViewCallBack pIMTabTeacherViewCallBack){
        m_IMTabTeacherViewCallBack = pIMTabTeacherViewCallBack;
    }

    /**
     * Re-applies the button state at once. INVISIBLE keeps the button's space in the layout.
     */
    public void setExpandButtonShow(boolean bShow){
        m_bExpandButtonShow = bShow;
        setUpDownButtonStat(m_bExpandButtonShow,m_bExpanded);
    }

    /**
     * Only stores the flag. The button icon and the expand callback are not updated.
     * forceUpDownBtn does the full switch.
     */
    public void setExpanded(boolean bExpanded){
        m_bExpanded = bExpanded;
    }

    public boolean getExpanded() {
        return m_bExpanded;
    }

    /**
     * Clearing tips and posting a layout happen even when forceUpDownBtn returns early because
     * there is no callback or the button is hidden. The current page's dot is cleared on every
     * toggle.
     */
    private final void clickUpDownBtn(){
        forceUpDownBtn(!m_bExpanded);
        clearCurrentPageTip();
        m_pIMainActivity.recalcLayoutPost();
    }

    /**
     * Does nothing without a registered callback or while the button is hidden, and m_bExpanded
     * then keeps its old value. The flag is set before the layout post and icon update so both see
     * the new state. The callback runs last.
     */
    public void forceUpDownBtn(boolean bExpand){
        if(m_IMTabTeacherViewCallBack==null){
            return;
        }
        if(!m_bExpandButtonShow) {
            return;
        }

        iMeetingApp.getInstance().hideAllInputs();
        m_bExpanded = bExpand;
        m_pIMainActivity.recalcLayoutPost();
        setUpDownButtonStat(m_bExpandButtonShow,m_bExpanded);

        m_IMTabTeacherViewCallBack.onSwitchButtonClicked(m_bExpanded);
    }

    /**
     * The icon shows the action the next click performs. Expanded shows the close icon, collapsed
     * shows the open icon.
     */
    private void setUpDownButtonStat(boolean bShow,boolean bExpanded){
        final ImageButton btnUpDown = (ImageButton)m_View.findViewById(R.id.btn_updown);
        if(bShow){
            btnUpDown.setVisibility(View.VISIBLE);
        }else{
            btnUpDown.setVisibility(View.INVISIBLE);
        }
        if(bExpanded){
            btnUpDown.setImageResource(R.drawable.icon_mtb_close_t);
        }else {
            btnUpDown.setImageResource(R.drawable.icon_mtb_open_t);
        }
    }

    /**
     * Switches the title bar between the translucent and the solid background color.
     */
    public void setTabBarAlpha(boolean bNeedAlpha) {
        View pView1 = m_View.findViewById(R.id.downview_title_bar);
        if(bNeedAlpha) {
            pView1.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg_mtab_t_alpha));
        }else {
            pView1.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg_mtab_t));
        }
    }

    public interface IMTabTeacherViewCallBack{
        public void onSwitchButtonClicked(boolean bExpanded);
    }
}
