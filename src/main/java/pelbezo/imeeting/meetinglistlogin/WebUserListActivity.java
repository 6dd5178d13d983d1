/*
 * Shows the accounts listed in the login INI temp file, one row per userinfoN section. Rows that
 * carry an err value are greyed out, and tapping any other row opens MeetingListActivity with that
 * row's numeric WebUserID. The list is built from the file MeetingListLoader's network thread
 * wrote. The activity then registers itself as the loader's receiver. RefreshListActivity reloads
 * the file and rebuilds the adapter each time it is called.
 */
package pelbezo.imeeting.meetinglistlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.common.BaseActivity;
import pelbezo.common.CrashHandler;
import pelbezo.common.IniReader;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;

public class WebUserListActivity extends BaseActivity {
    private ListView m_WebUserListView;
    /**
     * Each map holds name, unit, role, err and webuserid strings, plus canlogin as Integer 1 or 0.
     * Both the adapter and the click listener index this list by row position.
     */
    private List<Map<String, Object>> m_UserShowDataList = new ArrayList<Map<String, Object>>();
    private IniReader m_IniFile;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VPLog.logI("Start");
        VPUtils.setContext(this);

        //调试记录
        CrashHandler.getInstance().init(this);

        setContentView(R.layout.webuser_list);
        // The list is loaded before SetReceiver; if loading fails the activity finishes before it
        // registers.
        RefreshListActivity();
        MeetingListLoader.getInstance().SetReceiver(this);
    }

    public void RefreshListActivity() {
        boolean bResult = LoadINIFile();
        if (!bResult) {
            Toast.makeText(getApplicationContext(), "数据解析错", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 获取listview控件
        m_WebUserListView = (ListView) findViewById(R.id.webuserListView);

        // 创建内容与ListView适配器
        SpecialAdapter adapter = new SpecialAdapter(this, m_UserShowDataList, R.layout.webuser_list_style, new String[]{"name", "role", "unit", "err"},
                new int[]{R.id.userName, R.id.roleName, R.id.unitName, R.id.errInfo});

        m_WebUserListView.setAdapter(adapter);
        m_WebUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row with a non-empty err shows that text as a toast instead of opening the
                // meeting list.
                String errInfo = (String) m_UserShowDataList.get(position).get("err");

                if (errInfo != null && !errInfo.isEmpty()) {
                    Toast.makeText(WebUserListActivity.this.getApplicationContext(), errInfo, Toast.LENGTH_SHORT).show();
                } else {
                    String strWebUserID = (String) m_UserShowDataList.get(position).get("webuserid");
                    // Long.parseLong throws NumberFormatException on null or non-numeric text, so
                    // a missing webuserid ends up as 0 and shows the failure toast.
                    long webUserID = 0;
                    try {
                        webUserID = Long.parseLong(strWebUserID);
                    } catch (NumberFormatException e) {
                        webUserID = 0;
                    }
                    if (webUserID == 0)
                        Toast.makeText(WebUserListActivity.this.getApplicationContext(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
                    else
                        GotoListActivity(webUserID);
                }
            }
        });
    }

    /**
     * Runs the same result and error checks as MeetingListLoader.CheckINIFile but also requires
     * userinfo2. A single-account file fails here and ends the activity.
     */
    private boolean LoadINIFile() {
        boolean bRet;

        try {
            m_IniFile = new IniReader(VPUtils.getVPLocalDir("tmp") + MeetingListLoader.s_TmpFileName);

            String Result = m_IniFile.getValue("result", "result", "");
            String Err = m_IniFile.getValue("error", "message", "");

            if (!Result.equals("1")) {
                bRet = false;
            } else if (!Err.isEmpty()) {
                bRet = false;
            } else {
                String strUsername = m_IniFile.getValue("userinfo2", "name", "");
                if (strUsername.isEmpty()) {
                    bRet = false;
                } else {
                    bRet = CreateUserInfoMap();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    private boolean CreateUserInfoMap() {
        boolean bRet = true;

        m_UserShowDataList.clear();

        // Scans userinfo1 to userinfo99 and stops at the first section without a name. For
        // example, if userinfo1 and userinfo2 exist but userinfo3 does not, the list gets 2 rows,
        // and a missing userinfo2 would hide any later sections. The method returns true in every
        // case.
        for (int i = 1; i < 100; i++) {
            String strSectionName = "userinfo" + String.valueOf(i);
            String strUsername = m_IniFile.getValue(strSectionName, "name", "");
            if (strUsername.isEmpty()) {
                break;
            }

            Properties UserInfoProp = m_IniFile.getSection(strSectionName);

            Map<String, Object> map = new HashMap<>();
            map.put("name", UserInfoProp.getProperty("name"));
            map.put("unit", UserInfoProp.getProperty("unit"));
            map.put("role", UserInfoProp.getProperty("role"));
            map.put("err", UserInfoProp.getProperty("err"));
            map.put("webuserid", UserInfoProp.getProperty("webuserid"));

            // canlogin is 0 exactly when err is non-empty; the adapter uses this to pick the text
            // colour.
            if (UserInfoProp.getProperty("err") != null && !UserInfoProp.getProperty("err").isEmpty()) {
                map.put("canlogin", 0);
            } else {
                map.put("canlogin", 1);
            }

            m_UserShowDataList.add(map);
        }

        return bRet;
    }

    public void GotoListActivity(long webUserID) {
        Intent intent = new Intent();
        // Passes the id as a long extra under "WebUserID".
        intent.putExtra("WebUserID", webUserID);
        intent.setClass(this, MeetingListActivity.class);
        startActivity(intent);
    }

    //对单个条目处理
    public final class SpecialAdapter extends SimpleAdapter {
        public SpecialAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Assumes the row layout's root is a LinearLayout.
            LinearLayout view = (LinearLayout) super.getView(position, convertView, parent);

            Integer CanLogin = (Integer) m_UserShowDataList.get(position).get("canlogin");
            // The colour is set on every call, so recycled rows switch back to opaque black after
            // showing grey (0xff999999) for a row with canlogin 0.
            int colorText = 0xff000000;
            if (CanLogin == 0) colorText = 0xff999999;

            //名字 name
            TextView view1 = (TextView) view.findViewById(R.id.userName);
            view1.setTextColor(colorText);

            TextView view2 = (TextView) view.findViewById(R.id.roleName);
            view2.setTextColor(colorText);

            TextView view3 = (TextView) view.findViewById(R.id.unitName);
            view3.setTextColor(colorText);

            return view;
        }

    }
}
