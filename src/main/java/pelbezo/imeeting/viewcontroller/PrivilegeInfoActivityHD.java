/*
 * Shows the teacher's list of class privilege switches in landscape. It builds a fixed list of
 * PrivilegeInfoItem rows and passes it to PrivilegeInfoAdapter, which renders them in a
 * PullListview. Each item reads its current state when it is created. A row whose item has
 * m_bSetPrivilegeImmediately set writes as soon as it is toggled; the other rows are saved in
 * doExit. Both the close button and the back key go through doExit, which returns to the main
 * teacher activity.
 */
package pelbezo.imeeting.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import pelbezo.common.BaseActivity;
import pelbezo.common.PullListview;
import pelbezo.imeeting.MainActivityTeacherHD;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class PrivilegeInfoActivityHD extends BaseActivity {
    private PullListview m_listviewlayout;
    private RelativeLayout m_PrivilegeView = null;
    private PrivilegeInfoAdapter m_listAdapter;
    private Context m_context = null;

    /**
     * Stored in each item's m_nType. The adapter checks only Type_Blank, to draw a spacer instead
     * of a switch row.
     */
    static final int Type_Blank = 0;    //空
    static final int Type_HandsUp = 1;  //举手
    static final int Type_HandWriting = 2;  //手写板
    static final int Type_ScreenCap = 3;    //截屏
    static final int Type_AskQues = 4;  //提问
    static final int Type_FreeNavigate = 5; //自由导航
    static final int Type_ChatPub = 6;  //公聊
    static final int Type_ChatPri = 7;  //私聊

    /**
     * List order is row order on screen; the adapter holds this same list by reference.
     */
    private List<PrivilegeInfoItem> m_PrivilegeInfoDataList = new ArrayList<PrivilegeInfoItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iMeetingApp.getInstance().m_pPrivilegeInfoActivityHD = this;
        setContentView(R.layout.privilegeinfo_hd);

        m_PrivilegeView = (RelativeLayout) findViewById(R.id.privilege_info);
        m_context = this;

        ImageView closebtn = (ImageView) findViewById(R.id.privilege_closetbtn);
        closebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doExit();
            }
        });

        // initdata must run before initview because the adapter is created over the list. initdata
        // appends without clearing, so a second call would duplicate every row.
        initdata(true);
        initview();

        // The view is made visible only after the list is filled and bound, so it first appears
        // with its rows in place.
        m_PrivilegeView.setVisibility(RelativeLayout.VISIBLE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves and leaves through doExit, and the key is still passed to the superclass
        // handler afterwards.
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                doExit();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-applied on every resume, so the screen returns to sensor landscape even if the
        // orientation was changed while paused.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            //当前屏幕显示方向不是横向显示，切换横向显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Rows in order: spacer, hands up, ask question, public chat, spacer, handwriting pad, screen
     * capture. Window status rows are keyed by the given status name; public chat uses attendee
     * default privilege value 1.
     */
    public void initdata(boolean isPad) {
        PrivilegeInfoItem listItem;

        //第一个空
        listItem = new PrivilegeInfoItemBlank();
        m_PrivilegeInfoDataList.add(listItem);

        //举手
        listItem = new PrivilegeInfoItemByWindowStatus(
                Type_HandsUp,
                "举手",
                "AHU");
        m_PrivilegeInfoDataList.add(listItem);

        //提问
        listItem = new PrivilegeInfoItemByWindowStatus(
                Type_AskQues,
                "提问",
                "AAQ");
        m_PrivilegeInfoDataList.add(listItem);

        //公聊 (默认权限值 1)
        listItem = new PrivilegeInfoItemByDefaultPrivilege(
                Type_ChatPub,
                "公聊",
                1);
        m_PrivilegeInfoDataList.add(listItem);

        //空
        listItem = new PrivilegeInfoItemBlank();
        m_PrivilegeInfoDataList.add(listItem);

        //手写板
        listItem = new PrivilegeInfoItemByWindowStatus(
                Type_HandWriting,
                "手写板",
                "CHAT_PAD");
        m_PrivilegeInfoDataList.add(listItem);

        //截屏
        listItem = new PrivilegeInfoItemByWindowStatus(
                Type_ScreenCap,
                "截屏",
                "CHAT_CAP");
        m_PrivilegeInfoDataList.add(listItem);
    }

    private void initview() {
        m_listviewlayout = (PullListview) findViewById(R.id.privilegelist);

        m_listAdapter = new PrivilegeInfoAdapter(m_context, m_PrivilegeInfoDataList);

        m_listviewlayout.setAdapter(m_listAdapter);
        // Forces a first bind so each switch shows the value read from its item.
        m_listAdapter.onNotifyDataSetChanged();
        onItemClickListener();
    }

    private void onItemClickListener() {
        m_listviewlayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // A row click only redraws. Toggling is handled by the switch listener set in the
                // adapter, and a redraw re-reads each item's stored privilege.
                m_listAdapter.onNotifyDataSetChanged();
            }
        });
    }

    private void doExit() {

        // Only rows that defer writing are flushed here, and savePrivilege writes only if the row
        // was toggled.
        for (PrivilegeInfoItem pItem : m_PrivilegeInfoDataList) {
            if (pItem.m_bSetPrivilegeImmediately == false) {
                pItem.savePrivilege();
            }
        }

        // The activity finishes only when the main activity reference is non-null; otherwise
        // privileges are saved but this screen stays open.
        MainActivityTeacherHD pMainActivityTeacherHD = (MainActivityTeacherHD) iMeetingApp.getInstance().m_pMainActivity;
        if (pMainActivityTeacherHD != null) {
            // The main activity is told first, and then this activity closes using the close
            // animations held by the base activity.
            pMainActivityTeacherHD.fromDetailedBack();

            ((Activity) m_context).finish();
            ((Activity) m_context).overridePendingTransition(
                    m_activityCloseEnterAnimation,
                    m_activityCloseExitAnimation);

        }
    }
}
