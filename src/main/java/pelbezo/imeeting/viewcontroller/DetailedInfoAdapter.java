/*
 * Builds each row of a settings-style list from a list of maps, where the key a map carries
 * decides the row kind, and wires toggle rows so user changes are saved or broadcast. getView
 * reuses row views through a ListItemView holder stored as the view tag, reads every known key
 * from the row's map, and sends the row to one setup method through a fixed precedence chain. Each
 * setup method sets the visibility of the holder's widgets, because a recycled view may still show
 * another kind of row. Switch rows get their checked state first, with the listener cleared, and
 * only then a new listener that writes preferences and calls DetailedController, PrivilegeMgr or
 * SyncMgr.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;
import java.util.Map;

import pelbezo.chat.ChatMgr;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.PrivilegeMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.iMeetingApp;

//初始化,对布局进行填充
class DetailedInfoAdapter extends BaseAdapter {
    /**
     * Inflater built from the constructor's context; it is used only when the list has no recycled
     * view to hand back.
     */
    private LayoutInflater m_listContainer; // 视图容器
    /**
     * Row data kept as the caller's list reference, so count and positions follow whatever that
     * list holds; call onNotifyDataSetChanged after changing it so rows are rebound.
     */
    private List<Map<String, Object>> m_MapItems;
    /**
     * Receives the camera LED, H.264 hardware encoding and document compatibility mode values
     * after the switch listeners save them to preferences.
     */
    private DetailedController m_DetailedMgr = null;

    public DetailedInfoAdapter(Context context,
                               List<Map<String, Object>> MapItems, DetailedController detailedMgr) {

        m_listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        m_MapItems = MapItems;

        m_DetailedMgr = detailedMgr;

    }

    @Override
    public int getCount() {
        // Row count is the list size, so an empty list gives an empty view.
        return m_MapItems.size();
    }

    @Override
    public Object getItem(int position) {
        return m_MapItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes when rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = null;
        // No recycled view: inflate the row once, look up all of its widgets into a new holder and
        // store the holder as the tag, so later reuse of this view skips every findViewById call.
        if (convertView == null) {
            listItemView = new ListItemView();
            // 获取list_item布局文件的视图
            if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
                convertView = m_listContainer.inflate(R.layout.detailedinfo_listitem, null);
            } else {
                convertView = m_listContainer.inflate(R.layout.detailedinfo_listitem, null);
            }
            // 获取控件对象
            listItemView.firstblank = (LinearLayout) convertView
                    .findViewById(R.id.first_blank);

            listItemView.firstline = (ImageView) convertView
                    .findViewById(R.id.first_line);

            listItemView.nextline = (ImageView) convertView
                    .findViewById(R.id.next_line);

            listItemView.finalline = (ImageView) convertView
                    .findViewById(R.id.final_line);

            listItemView.classname = (TextView) convertView
                    .findViewById(R.id.classtext);

            listItemView.classinfo = (TextView) convertView
                    .findViewById(R.id.classinfo);

            listItemView.cleancache = (TextView) convertView
                    .findViewById(R.id.vp_clean);

            listItemView.sendMail = (TextView) convertView
                    .findViewById(R.id.vp_send_mail);

            listItemView.imgMore = (ImageView) convertView
                    .findViewById(R.id.moreinfo);

            listItemView.btnSelected = (Button) convertView
                    .findViewById(R.id.vp_btn_selected);

            listItemView.btnSwitch = (ToggleButton) convertView
                    .findViewById(R.id.vp_btn_switch);

            listItemView.blankLayout = (LinearLayout) convertView
                    .findViewById(R.id.linearParam);

            convertView.setTag(listItemView);
        } else {
            // Recycled view: the holder came from the branch above, but its widgets still show the
            // previous row's text, visibility and switch state until a setup method below resets
            // them.
            listItemView = (ListItemView) convertView.getTag();
        }

        // 获取班级信息
        final String strClassName = (String) m_MapItems.get(position).get(
                "className");
        final String strClassNotice = (String) m_MapItems.get(position).get(
                "classNotice");
        final String strUserName = (String) m_MapItems.get(position).get(
                "userName");
        final String strVersion = (String) m_MapItems.get(position).get(
                "version");
        final String strDocCompMode = (String) m_MapItems.get(position).get(
                "doccompmode");

        // Segment keys come from DetailedController constants, the other keys are literal names;
        // each value is null when the row's map lacks that key, and the null checks below rely on
        // that.
        final String strSegmentName = (String) m_MapItems.get(position).get(
                DetailedController.SEGMENT_NAME);
        final String strSegmentType = (String) m_MapItems.get(position).get(
                DetailedController.SEGMENT_TYPE);
        final String strSegmentItemName = (String) m_MapItems.get(position)
                .get(DetailedController.SEGMENT_ITEM_NAME);
        final String strSegmentItemType = (String) m_MapItems.get(position)
                .get(DetailedController.SEGMENT_ITEM_TYPE);
        final String strBlank = (String) m_MapItems.get(position).get(
                "blank");
        // Only the first row shows the top spacer; every other row hides it, which also clears it
        // when a first-row view is recycled further down.
        if (0 == position) {
            listItemView.firstblank.setVisibility(View.VISIBLE);
        } else {
            listItemView.firstblank.setVisibility(View.GONE);
        }
        // 获取摄像头控制信息

        final Integer CameraType = (Integer) m_MapItems.get(position).get(
                "cameraType");
        // cameraType chooses which camera row is marked: 0 marks the front camera row as selected,
        // 1 marks the back camera row.
        final String strCameraFont = (String) m_MapItems.get(position).get(
                "cameraFront");
        final String strCameraBack = (String) m_MapItems.get(position).get(
                "cameraBack");
        final String strCameraLED = (String) m_MapItems.get(position).get(
                "cameraLED");
        final String strH264Hw = (String) m_MapItems.get(position).get(
                "useH264Hw");

        // cameraHDType 1 marks the high-definition row; any other value, null included, marks the
        // smooth row instead.
        final Integer CameraHDType = (Integer) m_MapItems.get(position).get(
                "cameraHDType");
        final String strCameraHDLType = (String) m_MapItems.get(position).get(
                "cameraHDL");
        final String strCameraHDHType = (String) m_MapItems.get(position).get(
                "cameraHDH");

        final String strClean = (String) m_MapItems.get(position).get("clean");
        final String strSendMail = (String) m_MapItems.get(position).get(
                "sendMail");

        // Toggle states come from app preferences, not from the row map; unset preferences default
        // to LED off (0), hardware H.264 on (1) and document compatibility mode off (0).
        int statusLED = iMeetingApp.getInstance().getpreint("cameraLED", 0);
        int h264Hw = iMeetingApp.getInstance().getpreint("useH264Hw", 1);
        int iDocCompMode = iMeetingApp.getInstance().getpreint("useDocCompMode", 0);

        // 根据条目类型设置显示内容
        if (strSegmentName != null) {
            // The first matching key decides the row kind, so a map carrying several keys is shown
            // as the earliest one in this chain; a segment name becomes a header title drawn in
            // the blank-row area.
            onBlankItem(listItemView, strSegmentName);
        } else if (strSegmentType != null) {
            onSegmentItem(listItemView, strSegmentType, strSegmentItemType,
                    strSegmentItemName);
        } else if (strBlank != null) {
            // The blank key passes an empty title, which onBlankItem turns into a plain spacer
            // with no text.
            onBlankItem(listItemView, "");
        } else if (strSendMail != null) {
            onSendMailItem(listItemView);
        } else if (strClean != null) {
            onCleanItem(listItemView);
        } else if (strClassName != null) {
            onSetCommonItem(listItemView, "课堂", strClassName);
        } else if (strClassNotice != null) {
            onSetCommonItem(listItemView, "课堂公告", strClassNotice);
        } else if (strUserName != null) {
            onSetCommonItem(listItemView, "姓名", strUserName);
        } else if (strVersion != null) {
            onSetCommonItem(listItemView, "无限宝版本", strVersion);
        } else if((strDocCompMode != null)) {
            onSwitchItem(listItemView, "文档兼容模式", iDocCompMode);
        } else if (strCameraFont != null) {
            // Only cameraType values 0 and 1 configure this row; for example cameraType 0 calls
            // onSetClickItem with true, so the front camera row shows its selected marker.
            if (CameraType != null && CameraType == 1) {
                onSetClickItem(listItemView, "前置摄像头", false);
            } else if (CameraType != null && CameraType == 0) {
                onSetClickItem(listItemView, "前置摄像头", true);
            }
        } else if (strCameraBack != null) {
            // Mirror of the front camera row: cameraType 1 shows the back camera marker, 0 hides
            // it, so exactly one of the two rows is marked for either value.
            if (CameraType != null && CameraType == 1) {
                onSetClickItem(listItemView, "后置摄像头", true);
            } else if (CameraType != null && CameraType == 0) {
                onSetClickItem(listItemView, "后置摄像头", false);
            }
        } else if (strCameraLED != null) {
            onSwitchItem(listItemView, "闪光灯", statusLED);
        }  else if (strH264Hw != null) {
            onSwitchItem(listItemView, "h264硬编码", h264Hw);
        } else if (strCameraHDLType != null) {
            // Example: cameraHDType 1 leaves the smooth row unmarked and marks the high-definition
            // row below; null or 0 marks the smooth row.
            if (CameraHDType != null && CameraHDType == 1) {
                onSetClickItem(listItemView, "流畅", false);
            } else {
                onSetClickItem(listItemView, "流畅", true);
            }
        } else if (strCameraHDHType != null) {
            if (CameraHDType != null && CameraHDType == 1) {
                onSetClickItem(listItemView, "高清", true);
            } else {
                onSetClickItem(listItemView, "高清", false);
            }
        }

        // The listener is attached only after onSwitchItem has set the checked state with the
        // listener cleared, so restoring the state never writes back; a toggle stores 1 or 0 under
        // the same preference key it was read from.
        if (strCameraLED != null || strH264Hw != null || strDocCompMode != null) {
            listItemView.btnSwitch
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            int status = isChecked ? 1 : 0;
                            // The captured non-null row string picks which preference key and
                            // which DetailedController setter receive the new value.
                            if (strCameraLED != null) {
                                iMeetingApp.getInstance().setpre("cameraLED", status);
                                m_DetailedMgr.setCameraLED(status);
                            } else if (strH264Hw != null) {
                                iMeetingApp.getInstance().setpre("useH264Hw", status);
                                m_DetailedMgr.setH264Hw(status);
                            } else if(strDocCompMode != null) {
                                iMeetingApp.getInstance().setpre("useDocCompMode", status);
                                m_DetailedMgr.setDocCompMode(status);
                            }
                        }
                    });
        }

        // Applied on every bind, so pad devices get the larger text on new and recycled rows
        // alike.
        adjustSizeForPad(listItemView);

        return convertView;
    }

    /**
     * Binds one privilege switch row: reads the current state into nStat, shows it through
     * onSwitchItem, then attaches a listener that applies the user's change to the privilege or
     * window status behind that item.
     */
    private void onSegmentItem(ListItemView listItemView, String strSegmentType,
                               String strItemType, String strText) {
        // Starts as off; each branch sets it to 1 only when the state it reads is on.
        int nStat = 0;

        
        if (strSegmentType == DetailedController.SEGMENT_TYPE_PRIV) {
        	if (strItemType == DetailedController.ITEM_TYPE_PRIV_PUBLIC_CHAT) {

                // The public chat switch reflects default attendee privilege 1: when attendees
                // hold it by default the switch shows on.
                if (PrivilegeMgr.getInstance().hasAttendeeDefaultPriv(1)) {
                    nStat = 1;
                } else {
                    nStat = 0;
                }

                // onSwitchItem clears the old listener and sets the state before this row's
                // listener is attached, so showing the state does not grant or revoke anything.
                onSwitchItem(listItemView, strText, nStat);

                listItemView.btnSwitch
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                // 授权或取消群聊
                                if (isChecked) {
                                    // Checking grants and unchecking revokes default attendee
                                    // privilege 1, and afterwards the chat view rechecks whether
                                    // its input is enabled.
                                    PrivilegeMgr
                                            .getInstance()
                                            .assignAttendeeDefaultPriv(1);
                                } else {
                                    PrivilegeMgr
                                            .getInstance()
                                            .deAssignAttendeeDefaultPriv(1);
                                }
                                
                                // 设置群聊是否可见可写
                                if (ChatMgr.getInstance().getVC() != null) {
									// Skipped when ChatMgr has no view controller, so toggling
									// still changes the privilege without a chat screen.
									ChatMgr.getInstance().getVC().checkEnableInput(true);
								}
                            }
                        });
        	} else if(strItemType == DetailedController.ITEM_TYPE_PRIV_ASK){
        		int dwStatus = 0;
                // One-element array used as an out-parameter: getWindowStatus fills bExists[0] in
                // addition to returning its status.
                boolean[] bExists = new boolean[1];
            	dwStatus = SyncMgr.getInstance().getWindowStatus(
                        "AAQ", bExists);
                // The switch shows on only when the returned status is positive and the exists
                // flag is set; for example status 2 with false gives 0, and status 0 with true
                // also gives 0.
                if (dwStatus > 0) {
                	if (bExists[0]) {                		
                		nStat = 1;
                	} else {
                		nStat = 0;
                	}                
                } else {
                	nStat = 0;
                }

                onSwitchItem(listItemView, strText, nStat);

                listItemView.btnSwitch
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                // Each change stores the status with setWindowStatus first, then
                                // broadcasts the same value through fireOnSetWindowStatus.
                                if (isChecked) {
                                	//显示答疑匿名窗口
                                	SyncMgr.getInstance().setWindowStatus("AAQ", 1);
                                	SyncMgr.getInstance().fireOnSetWindowStatus("AAQ", 1);
                                } else {
                                	//隐藏答疑匿名窗口
                                	SyncMgr.getInstance().setWindowStatus("AAQ", 0);
                                	SyncMgr.getInstance().fireOnSetWindowStatus("AAQ", 0);
                                }                                                                
                            }
                        });

        	} else if(strItemType == DetailedController.ITEM_TYPE_PRIV_HANDSUP){
        		int dwHandStatus = 0;
                boolean[] bHandExists = new boolean[1];
                // Same read-and-toggle pattern as the "AAQ" row, using the "AHU" window key for
                // both reading and writing.
                dwHandStatus = SyncMgr.getInstance().getWindowStatus("AHU", bHandExists);
                if (dwHandStatus > 0) {
                	if (bHandExists[0]) {                		
                		nStat = 1;
                	} else {
                		nStat = 0;
                	}                
                } else {
                	nStat = 0;
                }

                onSwitchItem(listItemView, strText, nStat);

                listItemView.btnSwitch
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                	//显示举手窗口
                                	SyncMgr.getInstance().setWindowStatus("AHU", 1);
                                	SyncMgr.getInstance().fireOnSetWindowStatus("AHU", 1);
                                } else {
                                	//隐藏举手窗口
                                	SyncMgr.getInstance().setWindowStatus("AHU", 0);
                                	SyncMgr.getInstance().fireOnSetWindowStatus("AHU", 0);
                                }                                                                
                            }
                        });

        	} else if(strItemType == DetailedController.ITEM_TYPE_PRIV_HANDWRITING){
        		
        		int dwChatPadStatus = 0;
                boolean[] bChatPadExists = new boolean[1];
                // Same pattern with the "CHAT_PAD" window key.
                dwChatPadStatus = SyncMgr.getInstance().getWindowStatus("CHAT_PAD", bChatPadExists);
                if (dwChatPadStatus > 0) {
                	if (bChatPadExists[0]) {                		
                		nStat = 1;
                	} else {
                		nStat = 0;
                	}                
                } else {
                	nStat = 0;
                }

                onSwitchItem(listItemView, strText, nStat);

                listItemView.btnSwitch
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                	//显示白板窗口
                                	SyncMgr.getInstance().setWindowStatus("CHAT_PAD", 1);
                                	SyncMgr.getInstance().fireOnSetWindowStatus("CHAT_PAD", 1);
                                } else {
                                	//隐藏白板窗口
                                	SyncMgr.getInstance().setWindowStatus("CHAT_PAD", 0);
                                	SyncMgr.getInstance().fireOnSetWindowStatus("CHAT_PAD", 0);
                                }                                                                
                            }
                        });
                
        	} else if(strItemType == DetailedController.ITEM_TYPE_PRIV_SCREENSHOT){
        		
        		int dwChatCapStatus = 0;
                boolean[] bChatCapExists = new boolean[1];
                // Same pattern with the "CHAT_CAP" window key.
                dwChatCapStatus = SyncMgr.getInstance().getWindowStatus("CHAT_CAP", bChatCapExists);
                if (dwChatCapStatus > 0) {
                	if (bChatCapExists[0]) {                		
                		nStat = 1;
                	} else {
                		nStat = 0;
                	}                
                } else {
                	nStat = 0;
                }

                onSwitchItem(listItemView, strText, nStat);

                listItemView.btnSwitch
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                	//显示截屏窗口
                                	SyncMgr.getInstance().setWindowStatus("CHAT_CAP", 1);
                                	SyncMgr.getInstance().fireOnSetWindowStatus("CHAT_CAP", 1);
                                } else {
                                	//隐藏截屏窗口
                                	SyncMgr.getInstance().setWindowStatus("CHAT_CAP", 0);
                                	SyncMgr.getInstance().fireOnSetWindowStatus("CHAT_CAP", 0);
                                }                                                                
                            }
                        });
                
        	}        	
        }
    }

    /**
     * Lays out a non-interactive row in the blankLayout area: a non-empty title shows as header
     * text, an empty one shows the spacer instead. The title must not be null; getView passes
     * either a segment name already checked for null or an empty string.
     */
    private void onBlankItem(ListItemView listItemView, String strTitle) {
        listItemView.firstline.setVisibility(View.GONE);
        listItemView.nextline.setVisibility(View.GONE);
        listItemView.finalline.setVisibility(View.GONE);
        listItemView.blankLayout.setVisibility(View.VISIBLE);
        // Both children are looked up inside blankLayout on each bind rather than kept in the
        // holder.
        LinearLayout blanklayout = (LinearLayout) listItemView.blankLayout
                .findViewById(R.id.linearblank);
        TextView textView = (TextView) listItemView.blankLayout
                .findViewById(R.id.textParam);
        if (!strTitle.isEmpty()) {
            blanklayout.setVisibility(View.GONE);
            textView.setText(strTitle);
            textView.setVisibility(View.VISIBLE);
        } else {
            blanklayout.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }
        // The remaining widgets are hidden because this view may be recycled from a text, switch
        // or action row.
        listItemView.classname.setVisibility(View.GONE);
        listItemView.classinfo.setVisibility(View.GONE);
        listItemView.btnSwitch.setVisibility(View.GONE);
        listItemView.btnSelected.setVisibility(View.GONE);
        listItemView.cleancache.setVisibility(View.GONE);
        listItemView.sendMail.setVisibility(View.GONE);

    }

    /**
     * Shows a label and value row; titles are matched exactly, so "课堂公告" left-aligns its value
     * while other titles right-align it, and only "课堂" also shows the top divider line.
     */
    private void onSetCommonItem(ListItemView listItemView, String strTitle,
                                 String strInfo) {
        if (strTitle.compareTo("课堂公告") == 0) {
            listItemView.classinfo.setGravity(Gravity.LEFT
                    | Gravity.CENTER_VERTICAL);
        } else {
            listItemView.classinfo.setGravity(Gravity.RIGHT
                    | Gravity.CENTER_VERTICAL);
        }
        if (strTitle.compareTo("课堂") == 0) {
            listItemView.firstline.setVisibility(View.VISIBLE);
            listItemView.nextline.setVisibility(View.VISIBLE);
            listItemView.finalline.setVisibility(View.GONE);
        } else {
            listItemView.firstline.setVisibility(View.GONE);
            listItemView.nextline.setVisibility(View.VISIBLE);
            listItemView.finalline.setVisibility(View.GONE);
        }
        listItemView.blankLayout.setVisibility(View.GONE);
        listItemView.classname.setVisibility(View.VISIBLE);
        listItemView.classname.setText(strTitle);
        listItemView.classinfo.setVisibility(View.VISIBLE);
        listItemView.classinfo.setText(strInfo);
        listItemView.btnSwitch.setVisibility(View.GONE);
        listItemView.btnSelected.setVisibility(View.GONE);
        listItemView.cleancache.setVisibility(View.GONE);
        listItemView.sendMail.setVisibility(View.GONE);
    }

    /**
     * Shows a selectable row whose btnSelected marker is visible only when Selected is true; the
     * front camera title also shows the top divider, "h264硬编码" shows only the bottom divider, and
     * any other title shows the middle one.
     */
    private void onSetClickItem(ListItemView listItemView, String strTitle,
                                boolean Selected) {
        if (strTitle.compareTo("前置摄像头") == 0) {
            listItemView.firstline.setVisibility(View.VISIBLE);
            listItemView.nextline.setVisibility(View.VISIBLE);
            listItemView.finalline.setVisibility(View.GONE);
        }else if (strTitle.compareTo("h264硬编码") == 0) {
            listItemView.firstline.setVisibility(View.GONE);
            listItemView.nextline.setVisibility(View.GONE);
            listItemView.finalline.setVisibility(View.VISIBLE);
        } else {
            listItemView.firstline.setVisibility(View.GONE);
            listItemView.nextline.setVisibility(View.VISIBLE);
            listItemView.finalline.setVisibility(View.GONE);
        }
        if (Selected == true) {
            listItemView.btnSelected.setVisibility(View.VISIBLE);
        } else {
            listItemView.btnSelected.setVisibility(View.GONE);
        }
        listItemView.blankLayout.setVisibility(View.GONE);
        listItemView.classname.setVisibility(View.VISIBLE);
        listItemView.classname.setText(strTitle);
        listItemView.classinfo.setVisibility(View.GONE);
        listItemView.btnSwitch.setVisibility(View.GONE);
        listItemView.cleancache.setVisibility(View.GONE);
        listItemView.sendMail.setVisibility(View.GONE);

    }

    /**
     * Shows a toggle row that is on only when status is exactly 1, so 0 or any other value shows
     * off; the h264 and document compatibility titles take the bottom divider, other titles the
     * middle one.
     */
    private void onSwitchItem(ListItemView listItemView, String strTitle,
                              int status) {
        if (strTitle.compareTo("h264硬编码") == 0 || strTitle.compareTo("文档兼容模式") == 0) {
            listItemView.firstline.setVisibility(View.GONE);
            listItemView.nextline.setVisibility(View.GONE);
            listItemView.finalline.setVisibility(View.VISIBLE);
        } else {
            listItemView.firstline.setVisibility(View.GONE);
            listItemView.nextline.setVisibility(View.VISIBLE);
            listItemView.finalline.setVisibility(View.GONE);
        }
        // Clears the listener left by a recycled row before setChecked, which would otherwise fire
        // that row's listener and save the old row's setting.
        listItemView.btnSwitch.setOnCheckedChangeListener(null);
        if (status == 1) {
            listItemView.btnSwitch.setChecked(true);
        } else {
            listItemView.btnSwitch.setChecked(false);
        }
        listItemView.blankLayout.setVisibility(View.GONE);
        listItemView.classname.setVisibility(View.VISIBLE);
        listItemView.classname.setText(strTitle);
        listItemView.classinfo.setVisibility(View.GONE);
        listItemView.btnSelected.setVisibility(View.GONE);
        listItemView.btnSwitch.setVisibility(View.VISIBLE);
        listItemView.cleancache.setVisibility(View.GONE);
        listItemView.sendMail.setVisibility(View.GONE);

    }

    /**
     * Action row showing only the send-mail text, between the top and bottom dividers.
     */
    private void onSendMailItem(ListItemView listItemView) {
        listItemView.firstline.setVisibility(View.VISIBLE);
        listItemView.nextline.setVisibility(View.GONE);
        listItemView.finalline.setVisibility(View.VISIBLE);
        listItemView.blankLayout.setVisibility(View.GONE);
        listItemView.classname.setVisibility(View.GONE);
        listItemView.classinfo.setVisibility(View.GONE);
        listItemView.btnSwitch.setVisibility(View.GONE);
        listItemView.btnSelected.setVisibility(View.GONE);
        listItemView.cleancache.setVisibility(View.GONE);
        listItemView.sendMail.setVisibility(View.VISIBLE);
    }

    /**
     * Same layout as the send-mail row, with the clean-cache text shown instead.
     */
    private void onCleanItem(ListItemView listItemView) {
        listItemView.firstline.setVisibility(View.VISIBLE);
        listItemView.nextline.setVisibility(View.GONE);
        listItemView.finalline.setVisibility(View.VISIBLE);
        listItemView.blankLayout.setVisibility(View.GONE);
        listItemView.classname.setVisibility(View.GONE);
        listItemView.classinfo.setVisibility(View.GONE);
        listItemView.btnSwitch.setVisibility(View.GONE);
        listItemView.btnSelected.setVisibility(View.GONE);
        listItemView.cleancache.setVisibility(View.VISIBLE);
        listItemView.sendMail.setVisibility(View.GONE);

    }

    /**
     * Public wrapper that tells the list to rebind its rows after the caller has changed the
     * backing list.
     */
    public void onNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Holds the widgets of one inflated row; the fields are filled once in getView and the holder
     * is stored as the view's tag for reuse.
     */
    public final class ListItemView { // 自定义控件集合

        LinearLayout firstblank;
        ImageView firstline;
        ImageView nextline;
        ImageView finalline;
        TextView classname;
        TextView classinfo;
        TextView cleancache;
        TextView sendMail;
        ImageView imgMore;

        Button btnSelected;
        ToggleButton btnSwitch;
        LinearLayout blankLayout;

    }

    /**
     * 调整文字大小以适应Pad设备
     * @param listItemView
     */
    private void adjustSizeForPad(ListItemView listItemView) {
        // Text size 17 is in scaled pixels, since setTextSize(float) uses sp; other devices keep
        // the size from the layout.
        if (VPUtils.isPadDevice()) {
            listItemView.classname.setTextSize(17);
            listItemView.classinfo.setTextSize(17);
        }
    }

}
