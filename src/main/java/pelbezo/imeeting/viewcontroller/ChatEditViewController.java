/*
 * Runs a chat text-entry bar: an edit box, a send button and an add-picture button that swap
 * places with an animation as text appears or disappears, an emoticon grid, and a picture panel
 * for taking a photo or picking one from the album. initOnCreate must run first, because it stores
 * the root view, takes the ChatViewController from the main activity, builds the scale animations
 * and wires every listener. ChatToPub holds whether a message goes to the public chat or
 * privately. checkEnableInput reconciles it with the ChatMgr permissions. The emoticon panel, the
 * picture panel and the soft keyboard are kept from showing together: opening one hides the
 * others. Sending and emoticon lookup go through the ChatViewController, and
 * onConfigurationChanged copies text between this box and that controller's box.
 */
package pelbezo.imeeting.viewcontroller;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import pelbezo.chat.ChatMgr;
import pelbezo.chat.EmotionImageAdapter;
import pelbezo.common.AlbumCom;
import pelbezo.common.VPEditText;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.iMeetingApp;

public class ChatEditViewController {
    /**
     * Root view of the bar; almost every method looks its children up through it, so most of them
     * need initOnCreate to have run, and only some check for null.
     */
    private View m_View = null;
    /**
     * True sends to the public chat, false sends privately; set from the one-to-one mode at init,
     * flipped by clickSwitchChatTo and forced by checkEnableInput when a permission rules one mode
     * out.
     */
    private boolean ChatToPub = false ;
    public Map<String,Integer> m_PicMap = new LinkedHashMap<String,Integer>();


    public void initOnCreate(View Module_MainView){
        m_View = Module_MainView;

        // The controller is taken only if both the main activity and its chat controller already
        // exist; otherwise the field stays null and onConfigurationChanged returns early.
        if(iMeetingApp.getInstance().getIMainActivity() != null && iMeetingApp.getInstance().getIMainActivity().getChatViewController() != null){
            m_chatViewController = iMeetingApp.getInstance().getIMainActivity().getChatViewController() ;
        }

        // The add button grows from 80% to full size over 200 ms around its centre, while the
        // send-swap animations scale between 90% and full over 100 ms.
        m_addBtnAnimEnlarge = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        m_addBtnAnimEnlarge.setDuration(PHOTO_ANIM_SEC_AE);

        m_sendBtnAnimEnlarge = new ScaleAnimation(ChatEditViewController.PS_ANIM_SCALE, 1.0f, ChatEditViewController.PS_ANIM_SCALE, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        m_sendBtnAnimEnlarge.setDuration(PHOTO_ANIM_SEC);

        m_addBtnAnimNarrow = new ScaleAnimation(1.0f, ChatEditViewController.PS_ANIM_SCALE, 1.0f, ChatEditViewController.PS_ANIM_SCALE, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        m_addBtnAnimNarrow.setDuration(PHOTO_ANIM_SEC);

        m_sendBtnAnimNarrow = new ScaleAnimation(1.0f, ChatEditViewController.PS_ANIM_SCALE, 1.0f, ChatEditViewController.PS_ANIM_SCALE, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        m_sendBtnAnimNarrow.setDuration(PHOTO_ANIM_SEC);

        // In one-to-one mode the bar starts on public chat; otherwise it starts on private chat.
        if(!GlobalSetting.getInstance().isOneToOneMode()){
            ChatToPub = false ;
        }else{
            ChatToPub = true ;
        }
        View editsentlayout = (View)m_View.findViewById(R.id.editsentlayout);
        if(editsentlayout != null){
            // Returning true consumes every touch on the bar, so taps on its empty areas do not
            // reach views behind it.
            editsentlayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

        // With backid 0 the fallback branches of these listeners are not reached, because each id
        // passed here has its own branch.
        setImageBtnClickListen(R.id.switch_chat_to,0,m_View);
        setImageBtnClickListen(R.id.showemotionview,0,m_View);
        setClickListen(R.id.sendchatcontent,0,m_View);
        setClickListen(R.id.takephotobtn,0,m_View);
        setClickListen(R.id.selectpicbtn,0,m_View);
        setClickListen(R.id.addpicturebtn,0,m_View);
        // m_TextHandler reacts to messages with what 1, using arg1 as a text count to pick which
        // of the send and add-picture buttons to show.
        VPEditText EdTxt = (VPEditText) m_View.findViewById(R.id.chatsend);
        EdTxt.setHandler(m_TextHandler);

        setSendTextListen(R.id.chatsend,m_View);
        // Applied before the user can type, so the initial ChatToPub already respects the current
        // chat permissions.
        checkEnableInput();

        // Must come after the controller lookup above, because the emoticon adapter and the
        // item-click path use m_chatViewController.
        initialEmotion();
        LinearLayout emoLay = (LinearLayout) m_View.findViewById(R.id.expressionlayout);
        if(emoLay != null){
            emoLay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        // The emoticon panel starts hidden; clickShowEmotionView opens it.
        emoLay.setVisibility(View.GONE);

        LinearLayout picturelayout = (LinearLayout) m_View.findViewById(R.id.picturelayout);
        if(picturelayout != null){
            picturelayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

        // Lays out the photo buttons once at start; showHidePictureView repeats this each time the
        // picture panel opens.
        adjustPicBtnPos();

    }

    private ChatViewController m_chatViewController = null ;

    /**
     * Sets up the chat box: focus colours the text orange for a manager and black otherwise, and
     * the key listener routes the delete key through deleteEmotion.
     */
    public void setSendTextListen(final int id , View nView){
        if(nView != null){
            final EditText EdTxt = (EditText) nView.findViewById(id);
            // IME_FLAG_NO_EXTRACT_UI keeps the input method from switching to its full-screen
            // extract editor, for example in landscape.
            EdTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            EdTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        if (id == R.id.chatsend) {
                            if (UserMgr.getInstance().isManager()) {
                                EdTxt.setTextColor(Color.rgb(255, 106, 0));
                            } else {
                                EdTxt.setTextColor(Color.rgb(0, 0, 0));
                            }
                        }
                    }
                }
            });

            EdTxt.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // A DEL key-down with no selected range is consumed and routed to deleteEmotion,
                    // so the default one-character delete does not run. A selected range is left to
                    // the default delete. Key-up events still pass through.
                    if (keyCode == KeyEvent.KEYCODE_DEL&&event.getAction() == KeyEvent.ACTION_DOWN
                            && EdTxt.getSelectionStart() == EdTxt.getSelectionEnd()) {
                        deleteEmotion(EdTxt);
                        return true;
                    }
                    return false;
                }
            });
        }
    }
    /**
     * One listener serves several image buttons by switching on the clicked view id; any other id
     * gets backid as its image.
     */
    public void setImageBtnClickListen(final int id, final int backid, View nView ){

        if(nView != null){
            final ImageButton imgbtn = (ImageButton) nView.findViewById(id) ;
            final int bkgroundid = backid ;
            imgbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int viewId = view.getId();
                    if (viewId == R.id.switch_chat_to) {
                        clickSwitchChatTo();
                    } else if (viewId == R.id.showemotionview) {
                        clickShowEmotionView();
                    } else {
                        imgbtn.setImageResource(bkgroundid);
                    }
                }
            });
        }
    }

    /**
     * Same id dispatch for plain buttons; any id without its own branch gets backid as its
     * background.
     */
    public void setClickListen(final int id , final int backid,View nView ){

        if(nView != null){
            final Button btn = (Button)nView.findViewById(id);
            final int bkgroundid = backid ;
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int viewId = v.getId();
                    if (viewId == R.id.sendchatcontent) {
                        clickSendChat();
                    } else if (viewId == R.id.takephotobtn) {
                        // Both picture actions check ChatMgr.canSendPic first and otherwise only
                        // show a tip, so no camera or album is opened without the permission.
                        if(ChatMgr.getInstance().canSendPic()){
                            doTakePhoto();
                        }else{
                            iMeetingApp.getInstance().showAppTips("没有发送图片的权限");
                        }
                    } else if (viewId == R.id.selectpicbtn) {
                        if(ChatMgr.getInstance().canSendPic()){
                            doIntoAlbum();
                        }else{
                            iMeetingApp.getInstance().showAppTips("没有发送图片的权限");
                        }
                    } else if (viewId == R.id.addpicturebtn) {
                        switchPictureView();
                    } else if (viewId == R.id.switch_chat_to) {
                        clickSwitchChatTo();
                    } else {
                        btn.setBackgroundResource(bkgroundid);
                    }
                }
            });
        }
    }
    /**
     * Toggles the target only when both public and private chat are allowed; otherwise ChatToPub
     * stays as it is and a tip names the only mode that is allowed.
     */
    private final void clickSwitchChatTo(){
        if(ChatMgr.getInstance().canSendChatPub() && ChatMgr.getInstance().canSendChatPriv()){
            ChatToPub = !ChatToPub ;

            // Re-run after the toggle so checkEnableInput2 refreshes the input for the new target.
            checkEnableInput();
            if(ChatToPub){
                iMeetingApp.getInstance().showAppTips("切换到公聊");
            }else{
                iMeetingApp.getInstance().showAppTips("切换到与老师私聊");
            }
        }else if(ChatToPub){
            iMeetingApp.getInstance().showAppTips("当前仅限进行公聊！");
        }else{
            iMeetingApp.getInstance().showAppTips("当前仅限与老师进行私聊！");
        }
    }

    /**
     * Sets the target with no permission check; a later checkEnableInput call reconciles it with
     * ChatMgr.
     */
    public void setChatToPub(boolean chatToPub){
        ChatToPub = chatToPub ;
    }
    public boolean isChatToPub(){
        return ChatToPub ;
    }

    /**
     * Forces ChatToPub to an allowed mode. With public barred, true becomes false; with public
     * allowed and private barred, it becomes true; with both allowed it is kept; with neither
     * allowed it ends up false.
     */
    public void checkEnableInput() {
        EditText EdTxt = (EditText) m_View.findViewById(R.id.chatsend);
        if(ChatToPub == true && !ChatMgr.getInstance().canSendChatPub()) { //限制不能公聊
            ChatToPub = false;
        }else if(ChatMgr.getInstance().canSendChatPub() && !ChatMgr.getInstance().canSendChatPriv() ){ //限制不能私聊
            ChatToPub = true ;
        }
        ChatViewController.checkEnableInput2(m_View, true, ChatToPub);
        // When chat is not allowed at all, the picture panel is also hidden.
        if(!ChatMgr.getInstance().canSendChat()){
            EdTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            showHidePictureView(false);
        }
    }

    /**
     * Created as a field initialiser with the no-argument Handler constructor, so it is bound to
     * the looper of the thread that builds this controller.
     */
    private Handler m_TextHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 通过msg传递过来的信息，msg()由信息码(what),两个整形信息(arg1和arg2)，以及一个对象信息(obj)构成。
            switch (msg.what) {
                case 1:
                {
                    int textnum = msg.arg1 ;
                    Button addPicBtn = (Button) m_View.findViewById(R.id.addpicturebtn);
                    Button sendBtn = (Button) m_View.findViewById(R.id.sendchatcontent);
                    RelativeLayout layout = (RelativeLayout)m_View.findViewById(R.id.sendchatcontent_layout);
                    // A count of 0 shows the add-picture button, any other count shows the send
                    // button; each branch acts only when its button is not yet visible, so
                    // repeated messages for the same state do not restart the animations.
                    if (textnum == 0) {
                        // 显示增加图片按钮
                        if (addPicBtn.getVisibility() != View.VISIBLE) {
                            // (1 << 30) - 1 is the largest size a MeasureSpec can carry, and
                            // AT_MOST lets sendBtn report its natural width even while it is GONE.
                            int widthMesureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                            int heightMesureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                            sendBtn.measure(widthMesureSpec,heightMesureSpec);
                            // The row's width is animated from the send button's width to the add
                            // button's last measured width.
                            int iOldWidth = sendBtn.getMeasuredWidth();
                            int iNewWidth = addPicBtn.getMeasuredWidth();

                            addPicBtn.clearAnimation();
                            sendBtn.clearAnimation();
                            // Brought to the front so the growing button is drawn over the one
                            // that is shrinking away.
                            addPicBtn.bringToFront();
                            addPicBtn.setVisibility(View.VISIBLE);
                            addPicBtn.startAnimation(m_addBtnAnimEnlarge);
                            sendBtn.startAnimation(m_sendBtnAnimNarrow);
                            sendBtn.setVisibility(View.GONE);

                            // Only one width animator may run: a running one is cancelled first so
                            // two do not both write the row's layout width.
                            if(m_layoutSendAddAnimator != null && m_layoutSendAddAnimator.isRunning()){
                                m_layoutSendAddAnimator.cancel();
                                m_layoutSendAddAnimator = null ;
                            }
                            m_layoutSendAddAnimator = createLayoutSendAddAnimator(iOldWidth,iNewWidth,layout);
                            m_layoutSendAddAnimator.start();
                        }

                    } else {
                        // 显示发送按钮
                        if (sendBtn.getVisibility() != View.VISIBLE) {
                            int widthMesureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                            int heightMesureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                            sendBtn.measure(widthMesureSpec,heightMesureSpec);
                            // Reverse direction: the row grows from the add button's width to the
                            // send button's width measured just above.
                            int iOldWidth = addPicBtn.getMeasuredWidth();
                            int iNewWidth = sendBtn.getMeasuredWidth();

                            addPicBtn.clearAnimation();
                            sendBtn.clearAnimation();
                            layout.clearAnimation();
                            sendBtn.setVisibility(View.VISIBLE);
                            sendBtn.bringToFront();
                            addPicBtn.startAnimation(m_addBtnAnimNarrow);
                            sendBtn.startAnimation(m_sendBtnAnimEnlarge);
                            addPicBtn.setVisibility(View.GONE);
                            // The row itself also plays the 90%-to-full scale together with the
                            // send button.
                            layout.startAnimation(m_sendBtnAnimEnlarge);

                            if(m_layoutSendAddAnimator != null && m_layoutSendAddAnimator.isRunning()){
                                m_layoutSendAddAnimator.cancel();
                                m_layoutSendAddAnimator = null ;
                            }
                            m_layoutSendAddAnimator = createLayoutSendAddAnimator(iOldWidth,iNewWidth,layout);
                            m_layoutSendAddAnimator.start();
                        }
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Deletes backwards from the cursor, removing a whole emoticon token at once. Example: text
     * "hi[smile]" with the cursor at 9 gives a last '[' at 2; if isEmotionText accepts "[smile]",
     * characters 2 to 9 go. Otherwise one character goes, and a cursor at 0 deletes nothing.
     */
    private void deleteEmotion(EditText mEditsend) {
        int selectionStart = mEditsend.getSelectionStart();// 获取光标的位置
        if (selectionStart > 0) {
            String body = mEditsend.getText().toString();
            if (!TextUtils.isEmpty(body)) {
                String tempStr = body.substring(0, selectionStart);
                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                if (i != -1) {
                    CharSequence cs = tempStr.subSequence(i, selectionStart);
                    if (m_chatViewController.isEmotionText(cs)){
                        mEditsend.getEditableText().delete(i, selectionStart);
                        return;
                    }
                }
                // tempStr has exactly selectionStart characters, so this removes just the single
                // character before the cursor.
                mEditsend.getEditableText().delete(tempStr.length() - 1,
                        selectionStart);
            }
        }
    }

    /**
     * Fills the emoticon grid; on a pad device the columns are narrowed to 25 dp.
     */
    public void initialEmotion() {
        GridView expressionView = (GridView)m_View.findViewById(R.id.expressionview);
        if(VPUtils.isPadDevice()) {
            expressionView.setColumnWidth((int)VPUtils.dip2px(25));
        }
        expressionView.setAdapter(new EmotionImageAdapter(iMeetingApp.getInstance().getMainActivity(),m_chatViewController));
        expressionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                    EditText mEditsend = (EditText) m_View.findViewById(R.id.chatsend);
                    // A disabled edit box ignores grid taps entirely.
                    if (mEditsend.isEnabled()) {
                        Editable meditsendable = mEditsend.getEditableText();
                        // Cell 12 acts as backspace; every other cell is mapped by getIdByIndex to
                        // a PicInfo whose piccontent text is inserted at the cursor, and nothing
                        // is inserted when the lookup returns null.
                        if (position == 12) { // 如果点击了最后一个图标，则是删除
                            deleteEmotion(mEditsend);
                        } else { // 如果点击了表情，则显示这个表情
                            ChatViewController.PicInfo pinfo = m_chatViewController.getIdByIndex(position);
                            if (pinfo!=null){
                                SpannableString ss = new SpannableString(pinfo.piccontent);
                                int positio = mEditsend.getSelectionStart();// 获取光标的位置
                                meditsendable.insert(positio, ss);// 在光标的位置添加字符
                            }
                        }
                    }
            }
        });
    }
    /**
     * Hides the picture panel, then toggles the emoticon panel: closing it restores the emoticon
     * icon and brings the keyboard back, and opening it shows the keyboard icon and hides the
     * keyboard.
     */
    private void clickShowEmotionView(){
        ImageButton imgbtn = (ImageButton) m_View.findViewById(R.id.showemotionview);
        LinearLayout emoLay = (LinearLayout)m_View.findViewById(R.id.expressionlayout);
        showHidePictureView(false);

        if(emoLay.getVisibility() == View.VISIBLE){
            imgbtn.setBackgroundResource(R.drawable.emotion_btn);
            emoLay.setVisibility(View.GONE);

            // Posted so the keyboard is requested after this click handling has finished.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    EditText EdTxt = (EditText) m_View.findViewById(R.id.chatsend);
                    EdTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    iMeetingApp.getInstance().showSoftInput(EdTxt);
                }
            });
        }else{
            imgbtn.setBackgroundResource(R.drawable.inputboard_btn);
            emoLay.setVisibility(View.VISIBLE);
            iMeetingApp.getInstance().hideSoftInputSystem();
        }

    }
    /**
     * The keyboard appearing closes both panels, so the keyboard and the panels never cover the
     * screen together.
     */
    public void onInputKeyBoardShow(){
        if(m_View != null){
            ImageButton imgbtn = (ImageButton) m_View.findViewById(R.id.showemotionview);
            LinearLayout emoLay = (LinearLayout)m_View.findViewById(R.id.expressionlayout);
            imgbtn.setBackgroundResource(R.drawable.emotion_btn);
            emoLay.setVisibility(View.GONE);
            showHidePictureView(false);
        }

    }
    /**
     * Toggles the picture panel based on its current visibility.
     */
    private void switchPictureView(){
        LinearLayout picturelayout = (LinearLayout) m_View.findViewById(R.id.picturelayout);

        if(picturelayout.getVisibility() == View.VISIBLE){
            showHidePictureView(false);
        }else{
            showHidePictureView(true);
        }
    }
    /**
     * Null-checked so it can run even when these views are absent from the layout.
     */
    private final void hideEmotionView(){
        ImageButton imgbtn = (ImageButton) m_View.findViewById(R.id.showemotionview);
        LinearLayout emoLay = (LinearLayout)m_View.findViewById(R.id.expressionlayout);
        if (null != imgbtn) {
            imgbtn.setBackgroundResource(R.drawable.emotion_btn);
        }
        if (null != emoLay) {
            emoLay.setVisibility(View.GONE);
        }
    }
    /**
     * Showing the panel first hides the keyboard and the emoticon panel and then re-spaces the
     * photo buttons; hiding only makes the panel GONE.
     */
    private final void showHidePictureView(boolean bShow){
        LinearLayout picturelayout = (LinearLayout) m_View.findViewById(R.id.picturelayout);

        if(bShow) {
            iMeetingApp.getInstance().hideSoftInputSystem();
            hideEmotionView();
            picturelayout.setVisibility(View.VISIBLE);
            adjustPicBtnPos();
        } else {
            picturelayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both panels and then the whole bar through showHideView(false).
     */
    public void hideSoftInput(){
        if(m_View != null) {
            hideEmotionView();
            showHidePictureView(false);
            showHideView(false);
        }
    }
    /**
     * Spaces three 50 dp buttons across a fixed 360 dp width: (360 - 3 × 50) / 4 = 52.5 dp,
     * computed in pixels and truncated, is set as the left margin of both the photo and the album
     * layouts. Each change is posted to its view's queue.
     */
    private void adjustPicBtnPos(){
        final RelativeLayout takephotolayout = (RelativeLayout) m_View.findViewById(R.id.takephotolayout);
        takephotolayout.post(new Runnable() {
            @Override
            public void run() {
                int nBtnWidth = (int)VPUtils.dip2px(50);
                int nWidth = (int)VPUtils.dip2px(360);
                int nMargeLeft = (nWidth - (nBtnWidth*3))/4;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)takephotolayout.getLayoutParams();
                lp.setMargins(nMargeLeft,0,0,0);
                takephotolayout.setLayoutParams(lp);
            }
        });

        final RelativeLayout selectpiclayout = (RelativeLayout) m_View.findViewById(R.id.selectpiclayout);
        selectpiclayout.post(new Runnable() {
            @Override
            public void run() {
                int nBtnWidth = (int)VPUtils.dip2px(50);
                int nWidth = (int)VPUtils.dip2px(360);
                int nMargeLeft = (nWidth - (nBtnWidth*3))/4;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)selectpiclayout.getLayoutParams();
                lp.setMargins(nMargeLeft,0,0,0);
                selectpiclayout.setLayoutParams(lp);
            }
        });
    }
    /**
     * The box is cleared and the keyboard hidden only when clickSendChat2 returns true, so a
     * failed send keeps the typed text.
     */
    private final void clickSendChat(){
        EditText mEditSend = (EditText) m_View.findViewById(R.id.chatsend) ;
        if(m_chatViewController.clickSendChat2(mEditSend, ChatToPub)){
            mEditSend.setText("");
            iMeetingApp.getInstance().hideSoftInput();
        }
    }
    /**
     * Showing makes the bar visible and, only if chat is allowed, makes the box focusable, focuses
     * it and posts a keyboard request; hiding just sets the bar GONE.
     */
    public void showHideView(boolean bShow){
        if(m_View != null){
            if(bShow){
                m_View.setVisibility(View.VISIBLE);
                EditText EdTxt = (EditText) m_View.findViewById(R.id.chatsend);

                boolean bEnable = ChatMgr.getInstance().canSendChat() ;

                if(bEnable){
                    EdTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    EdTxt.setFocusable(true);
                    EdTxt.setFocusableInTouchMode(true);
                    EdTxt.requestFocus();


                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            iMeetingApp.getInstance().showSoftInput(EdTxt);
                        }
                    });
                }
            }
            else{
                m_View.setVisibility(View.GONE);
            }
        }
    }
    /**
     * True when either the picture panel or the emoticon panel is visible; false before
     * initOnCreate has set the root view.
     */
    public boolean isShowEmotionOrPicture(){
        if(m_View == null)
            return false ;
        LinearLayout picturelayout = (LinearLayout) m_View.findViewById(R.id.picturelayout);
        LinearLayout emotionlayout = (LinearLayout)m_View.findViewById(R.id.expressionlayout);

        if(picturelayout.getVisibility() == View.VISIBLE
                || emotionlayout .getVisibility() == View.VISIBLE){
            return true ;
        }
        return false ;
    }


    /**
     * The swap animations use PS_ANIM_SCALE and PHOTO_ANIM_SEC (100 ms); PHOTO_ANIM_SEC_AE (200
     * ms) is the duration of the add button's enlarge animation.
     */
    private static final float PS_ANIM_SCALE = 0.9f;
    private static final float PS_ANIM_SCALE_AE = 0.8f;
    private static final int PHOTO_ANIM_SEC = 100 ;
    private static final int PHOTO_ANIM_SEC_AE = 200 ;
    private ScaleAnimation m_addBtnAnimEnlarge = null ;
    private ScaleAnimation m_sendBtnAnimEnlarge = null ;
    private ScaleAnimation m_addBtnAnimNarrow = null ;
    private ScaleAnimation m_sendBtnAnimNarrow = null ;
    /**
     * The single width animator in flight; each button swap cancels and replaces it.
     */
    private ValueAnimator m_layoutSendAddAnimator = null;

    /**
     * Builds, without starting, a linear one-shot int animator from nStart to nEnd over 100 ms
     * that writes each value into the layout's width. From 120 to 80, for instance, the width
     * drops evenly over the run.
     */
    private ValueAnimator createLayoutSendAddAnimator(int nStart, int nEnd, final RelativeLayout layout){
        ValueAnimator animator = ValueAnimator.ofInt(nStart,nEnd);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer)animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                lp.width = val;
                layout.setLayoutParams(lp);
            }
        });
        animator.setDuration(PHOTO_ANIM_SEC);
        return animator;
    }

    /**
     * Refused with a tip while the local video engine is capturing; otherwise a photo is requested
     * to chattemp.jpg in the chat image directory, and the picture panel closes only when that
     * call returns true.
     */
    public void doTakePhoto(){
        if(VideoMgr.getInstance().getLocalVideoEngine().isVideoCapture()){
            iMeetingApp.getInstance().showAppTips("摄像头被占用，请先关闭");
        }else{
            boolean bret = AlbumCom.doTakePhoto(ChatMgr.getChatImgDir()+"chattemp.jpg");
            if(bret){
                ChatEditViewController.this.showHidePictureView(false);
            }
        }
    }


    /**
     * The panel is closed before the album is opened.
     */
    public void doIntoAlbum(){
        showHidePictureView(false);
        AlbumCom.doIntoAlbum();
    }

    /**
     * Keeps this box and the chat controller's box in step: equal texts return early, full-screen
     * mode copies the controller's text here, and other modes copy this text there. For example,
     * with "abc" there and "" here in full screen, this box becomes "abc".
     */
    public void onConfigurationChanged(){
        //同步下EDIT框的文字
        if(iMeetingApp.getInstance().getIMainActivity() == null || m_chatViewController == null){
            return ;
        }
        final EditText editsend = m_chatViewController.getSendChatEdit();
        final EditText editsend2 = (EditText)m_View.findViewById(R.id.chatsend);
        if(editsend != null && editsend2 != null){
            Editable text = editsend.getText();
            Editable text2 = editsend2.getText();
            if(text != null && text2 != null && text.toString().equals(text2.toString())){
                return ;
            }
            if(  iMeetingApp.getInstance().getIMainActivity().isFullScreenMode() ){
                editsend2.setText(text) ;
            }else{
                editsend.setText(text2) ;
            }
        }
    }

    /**
     * Phone-only landscape adjustment: pads and missing activities return early. In landscape the
     * bar's left and right padding become NOTCH_SIZE dp when a notch screen is reported and 0
     * otherwise; in portrait both become 0. Top and bottom padding are kept either way.
     */
    public void recalcLayout(){
        Activity act = iMeetingApp.getInstance().getMainActivity();
        if(VPUtils.isPadDevice()) {
            return;
        }
        if( act == null ){
            return;
        }
        Configuration configuration = act.getResources().getConfiguration();
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            boolean bNotchScreenNow = VPUtils.isNotchScreenNow(act);

            RelativeLayout editsentlayout = (RelativeLayout)m_View.findViewById(R.id.editsentlayout);
            if(editsentlayout != null){
                int nPaddingLeft = editsentlayout.getPaddingLeft();
                int nPaddingRight = editsentlayout.getPaddingRight();
                int nPaddingTop = editsentlayout.getPaddingTop();
                int nPaddingBottom = editsentlayout.getPaddingBottom();
                nPaddingLeft = (int) (bNotchScreenNow ? VPUtils.dip2px(VPUtils.NOTCH_SIZE) : 0) ;
                nPaddingRight = (int) (bNotchScreenNow ? VPUtils.dip2px(VPUtils.NOTCH_SIZE) : 0 ) ;
                editsentlayout.setPadding(nPaddingLeft,nPaddingTop,nPaddingRight,nPaddingBottom);
            }
        }
        else {

            RelativeLayout editsentlayout = (RelativeLayout)m_View.findViewById(R.id.editsentlayout);
            if(editsentlayout != null){
                int nPaddingLeft = editsentlayout.getPaddingLeft();
                int nPaddingRight = editsentlayout.getPaddingRight();
                int nPaddingTop = editsentlayout.getPaddingTop();
                int nPaddingBottom = editsentlayout.getPaddingBottom();
                nPaddingLeft = 0;
                nPaddingRight = 0;
                editsentlayout.setPadding(nPaddingLeft,nPaddingTop,nPaddingRight,nPaddingBottom);
            }

        }
    }
}
