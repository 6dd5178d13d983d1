/*
 * Shows a list of meeting users, one row per user, and animates a mic icon for users who are
 * speaking. getView fills a reused row holder from the user, roster and status managers, then
 * starts or stops that row's 100 ms flash timer depending on status bits. The adapter's own 400 ms
 * timer asks the audio engine for current speakers and sets each visible holder's m_bMICNeedsFlash
 * flag. Each row timer reads that flag to cycle four voice icons, or rebinds the row once when
 * flashing ends. startTimer and stopTimer on the adapter should be paired, since stopTimer also
 * stops every visible row's timer.
 */
package pelbezo.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import pelbezo.av.AVEngine;
import pelbezo.imeeting.AudioMgr;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserRosterMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.iMeetingApp;

public abstract class UserListBaseAdapter extends BaseAdapter{

	/**
	 * Per-row view holder stored as the row view's tag, so a recycled row keeps its widget lookups
	 * and its own flash timer across getView calls.
	 */
	public final class UserListItemView
	{
		public ImageView item_camera_btn;
		public ImageView item_mic_btn;
		public TextView item_username_text;
		public TextView item_userclsscl_text;
		public LinearLayout item_firstline_blank;
        /**
         * Set on every bind; the adapter's onTimer compares it against speaker ids to decide
         * whether this row flashes.
         */
        public int m_dwUserID = 0;
        public int m_nPosition = -1;
        /**
         * Written only by the adapter's onTimer and by getView; read every 100 ms by this holder's
         * onTimer.
         */
        public boolean m_bMICNeedsFlash = false;
        /**
         * True right after getView draws the static mic icon, so onTimer rebinds the row at most
         * once after flashing stops instead of on every tick.
         */
        public boolean m_bMIC_StaticPIC = false;
		public UserListBaseAdapter m_adapter = null;
		public View m_convertView = null;
		public ViewGroup m_parentView = null;
		private Timer m_flashTimer = null;
		private TimerTask m_timerTask = null;
		private Handler m_timerHandler = null;
		private int m_nTimerCounter = 0;

		/**
		 * Any running timer is cancelled first, so calling this on every bind leaves at most one
		 * timer per holder.
		 */
		public void startTimer() {
			float fsec = 0.1f;
	        if (m_flashTimer != null) {
	        	m_flashTimer.cancel();
	        	m_flashTimer = null;
	        }
	        if (m_flashTimer == null) {
	        	m_flashTimer = new Timer();
	        }	
	        // Ticks arrive on the Timer's background thread, so they are routed through a Handler
	        // on the calling thread (the UI thread in getView) before any view is touched.
	        m_timerHandler = new Handler() {
	            public void handleMessage(Message msg) {   
	                super.handleMessage(msg);  
	                switch(msg.what) {
	                	case 1000:	//timer
	                        onTimer(msg.what);	                                                                                    
	                        break;
	                    default:
	                        break;
	                	}
	                }
	        };
	
	        m_timerTask = new TimerTask() {
	                  public void run() {
	                       Message message = new Message();  
	                       message.what = 1000;  
	                       m_timerHandler.sendMessage(message); 
	                      }
	                };
	
	        if (m_flashTimer != null&&m_timerTask!=null) {
	        	// First tick after 100 ms, then every 100 ms, so the four icons make one full
	        	// cycle every 400 ms.
	        	m_flashTimer.schedule(m_timerTask, (long)(fsec*1000), (long)(fsec*1000));
	        }
	
		}
	
		/**
		 * Only cancels the Timer; the flag and the icon are left as they are.
		 */
		public void stopTimer() {
	        if (m_flashTimer != null) {
	            m_flashTimer.cancel();
	            m_flashTimer = null;
	        }        
		}
	
	    private void onTimer(int nTimerID) {
	    	m_nTimerCounter++;
	        if (item_mic_btn != null) {
	            if (m_bMICNeedsFlash) {
	            	m_bMIC_StaticPIC = false;
	            	int nResID = 0;
	            	// The counter is incremented before use, so the first tick (counter 1) shows
	            	// voice02, then voice03, voice04, and at counter 4 voice01 again.
	            	if(m_nTimerCounter%4 == 0) {
	            		nResID = R.drawable.icon_user_voice01;
	            	}
	            	else if(m_nTimerCounter%4 == 1) {
	            		nResID = R.drawable.icon_user_voice02;
	            	}
	            	else if(m_nTimerCounter%4 == 2) {
	            		nResID = R.drawable.icon_user_voice03;
	            	}
	            	else if(m_nTimerCounter%4 == 3) {
	            		nResID = R.drawable.icon_user_voice04;
	            	}
	            	item_mic_btn.setImageResource(nResID);      
	            } else {
	            	// Flashing has stopped but the animated icon is still shown; rebinding through
	            	// getView redraws the static icon and sets m_bMIC_StaticPIC back to true.
	            	if(!m_bMIC_StaticPIC) {
	            		m_adapter.getView(m_nPosition,m_convertView,m_parentView);
	            	}
	            }  
	        }
	    }
	}
	
	protected Context m_context = null;
	/**
	 * Must be set by the owner before startTimer, stopTimer or getlistItemByUserID have any
	 * effect; while it is null they skip all row work.
	 */
	public ListView m_OwnerListView = null;	
	private Timer m_timer = null;
	private TimerTask m_timerTask = null;
	private Handler m_timerHandler = null;
	
    /**
     * Polls speakers every 400 ms. Calling it again replaces the previous timer and handler rather
     * than adding a second one.
     */
    public void startTimer() {
		float fsec = 0.4f;
        if (m_OwnerListView != null) {
            // Rebinding the visible rows restarts their flash timers where the mic is on.
            notifyDataSetChanged();
        }
        if (m_timer != null) {
        	m_timer.cancel();
        	m_timer=null;
        }
        if (m_timer == null) {
        	m_timer=new Timer();
        }        
        m_timerHandler = new Handler() {
            public void handleMessage(Message msg) {   
                super.handleMessage(msg);  
                switch(msg.what) {
                	case 1000:	//timer
                        onTimer(msg.what);	                                                                                    
                        break;
                    default:
                        break;
                	}
                }
        };

        // A TimerTask can be scheduled only once, so a fresh one is needed each time
        m_timerTask = new TimerTask() {
                  public void run() {
                       Message message = new Message();  
                       message.what = 1000;  
                       m_timerHandler.sendMessage(message); 
                      }
                };

        if (m_timer != null&&m_timerTask!=null) {
        	// First poll happens 400 ms after the call, not immediately.
        	m_timer.schedule(m_timerTask, (long)(fsec*1000), (long)(fsec*1000));
        }

	}

	/**
	 * Row timers are stopped only for rows currently attached to the ListView; rows recycled out
	 * of view keep whatever timer state they last had.
	 */
	public void stopTimer() {
        if (m_OwnerListView != null) {
            for (int i = 0; i < m_OwnerListView.getChildCount(); i++) {
                View view = m_OwnerListView.getChildAt(i);
                if (view != null && view.getTag() instanceof UserListItemView) {
                    ((UserListItemView)view.getTag()).stopTimer();
                }
            }
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }        
	}

    /**
     * Recomputes the flash flag of every visible row on each tick. The row timers only read that
     * flag, so a speaker change takes up to 400 ms to show.
     */
    private void onTimer(int nTimerID) {
        if (m_OwnerListView != null) {
            AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
            // The engine fills at most this many ids and returns how many it wrote in nNum.
            int []nUserIDs = new int[10];
            int nNum = avEngine.GetSpeakerUsers(nUserIDs);
            boolean bIsMyMICUsing = false;
            // The local user counts as speaking only if the mic was used recently, the mic
            // permission was granted, and the audio state queried with id 0 is STATE_ENABLED.
            if (AudioMgr.getInstance().isRecentlyMICUsing() && VPUtils.getMicPermissionResult()) {
                if (UserMgr.getInstance().getAudioState(0) == UserMgr.UserMediaState.STATE_ENABLED) {
                	bIsMyMICUsing = true;
                }
            }
            int firstVisiblePosition = m_OwnerListView.getFirstVisiblePosition();
            int lastVisiblePosition = m_OwnerListView.getLastVisiblePosition();
            // Child indexes start at 0 for the first visible row, so with rows 5 to 9 visible this
            // loop visits children 0 to 4.
            for (int i = 0; i <= lastVisiblePosition - firstVisiblePosition; i++) {
            	View view = m_OwnerListView.getChildAt(i);
            	if (view!=null) {
                	UserListItemView holder=(UserListItemView)view.getTag();
                    // Cleared first, so a user who has left the speaker list stops flashing on
                    // this tick.
                    holder.m_bMICNeedsFlash = false;
                    if (holder.m_dwUserID == MeetingMgr.myUserID() && bIsMyMICUsing) {
                        holder.m_bMICNeedsFlash = true;
                    } else {
                        // Another user flashes only when the engine lists them as a speaker and
                        // their audio state is STATE_ENABLED; the first match ends the search.
                        if (nNum > 0) {
                            for (int j = 0; j < nNum; j++) {
                            	if(holder.m_dwUserID == nUserIDs[j]) {
                                    if (UserMgr.getInstance().getAudioState(holder.m_dwUserID) == UserMgr.UserMediaState.STATE_ENABLED) {
                                        holder.m_bMICNeedsFlash = true;
                                        break;
                                    }
                            	}
                            }
                        }
                    }
                }
            }
        }
    }

	
	/**
	 * Returns the holder of the visible row bound to this user id, or null if no visible row shows
	 * that user or no ListView is set.
	 */
	public UserListItemView getlistItemByUserID(int dwUserID) {
		UserListItemView retview = null;
        if (m_OwnerListView != null) {
            int firstVisiblePosition = m_OwnerListView.getFirstVisiblePosition();
            int lastVisiblePosition = m_OwnerListView.getLastVisiblePosition();
            // Child indexes are relative to the first visible row, as in onTimer.
            for (int i = 0; i <= lastVisiblePosition - firstVisiblePosition; i++) {
            	View view = m_OwnerListView.getChildAt(i);
            	if (view != null && view.getTag() instanceof UserListItemView
            			&& ((UserListItemView)view.getTag()).m_dwUserID == dwUserID) {
            		retview = (UserListItemView)view.getTag();
            		break;
            	}
            }
        }
        return retview;
    }
	
    /**
     * No row is selectable as a list item; the mic button receives clicks through its own
     * listener.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder pattern: a new row is inflated only when no recycled view is passed in; otherwise the
	 * holder stored in the tag is reused and every field below is overwritten.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserListItemView holder;
		if (convertView==null) {
			holder=new UserListItemView();
			holder.m_adapter = this;
			convertView=View.inflate(m_context,R.layout.user_listitem,null);
			holder.item_username_text=(TextView)convertView.findViewById(R.id.userlist_item_username);
			holder.item_userclsscl_text=(TextView)convertView.findViewById(R.id.userlist_item_class_school);
	        holder.item_camera_btn = (ImageView)convertView.findViewById(R.id.userlist_item_camera_btn);
	        holder.item_mic_btn = (ImageView)convertView.findViewById(R.id.userlist_item_mic_btn);
			holder.item_firstline_blank=(LinearLayout)convertView.findViewById(R.id.userlist_item_firstline_blank);

			convertView.setTag(holder);
		}
		else {
			holder=(UserListItemView)convertView.getTag();
		}
		
		// Only the first row shows the blank spacer; rows are recycled, so the spacer must be
		// hidden explicitly for all others.
		if (position==0) {
			holder.item_firstline_blank.setVisibility(View.VISIBLE);
		}
		else {
			holder.item_firstline_blank.setVisibility(View.GONE);
		}
		
		// getItem is expected to return the user id as an Integer for this position; it is unboxed
		// into the holder.
		final Integer dwUserID = (Integer)getItem(position);
		holder.m_dwUserID = dwUserID;
		holder.m_nPosition = position;
		holder.m_convertView = convertView;
		holder.m_parentView = parent;
		
		UserMgr.UserInfoData InfoData = UserMgr.getInstance().getUserDataByID(dwUserID);
		int nStatues = UserStatusMgr.getInstance().getUserStatus(dwUserID);

		// Fixed fallback name, used when neither the user data nor the nickname lookup gives a
		// non-empty name.
		String strNickName = "\u672a\u77e5\u7528\u6237\u540d";
		String strClsScl = "";
		if (InfoData != null) {
			strNickName = InfoData.m_NickName;
		} else {
			String strNickName2 = UserMgr.getInstance().getUserNickNameByUserID(dwUserID);
			if (!strNickName2.isEmpty()) {
				strNickName = strNickName2;
			}
		}
		// Users with role 128 get a fixed suffix on their name and no class or school line; all
		// other users get roster details looked up through their web user id.
		if(UserMgr.getInstance().getUserRole(dwUserID) == 128) {
			strNickName = strNickName+ "\uff08\u7b54\u7591\uff09";
		} else {
			long ullWebUserID = UserMgr.getInstance().getWebUserIDByUserID(dwUserID);
			UserRosterMgr.UserRosterInfo info = UserRosterMgr.getInstance().getUserInfoByWebID(ullWebUserID);
			if (info != null) {
				strClsScl = UserRosterMgr.getStuClassByInfo(info);
				// Example: class "3A" and school "North" give "3A, North"; an empty class gives
				// just "North", with no leading comma.
				if (!strClsScl.isEmpty()) {
					strClsScl += ", ";
				}
				strClsScl += UserRosterMgr.getStuSchoolByInfo(info);
			}
		}
        // Both branches set the text colour because recycled rows may carry colours from an
        // earlier bind.
        if(iMeetingApp.getInstance().isTeacherPhoneMode()) {
        	convertView.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg_panel_t));
        	holder.item_username_text.setTextColor(iMeetingApp.getInstance().getColor(R.color.vp_color_text_w));
        }
        else {
        	holder.item_username_text.setTextColor(iMeetingApp.getInstance().getColor(R.color.vp_color_text));
        }
		
		holder.item_username_text.setText(strNickName);
		
		if (holder.item_userclsscl_text.getVisibility() != View.VISIBLE) {
			holder.item_userclsscl_text.setVisibility(View.VISIBLE);
		}
		holder.item_userclsscl_text.setText(strClsScl);
		
		// The camera button is always hidden and not clickable in this adapter.
		holder.item_camera_btn.setVisibility(View.GONE);
		holder.item_camera_btn.setClickable(false);

		// Bit 0x40 decides whether the mic button is shown; bit 1 then decides between the
		// selected icon with flashing and the plain icon without. For example, status 0x41 shows
		// the selected icon and starts the row timer, and status 0x40 shows the plain icon and
		// stops it.
		if((nStatues & 0x40) == 64) {
			if((nStatues & 1) == 1) {
	            holder.item_mic_btn.setImageResource(R.drawable.icon_user_mic_sel);
	            holder.startTimer();
			}
			else {
	            holder.item_mic_btn.setImageResource(R.drawable.icon_user_mic);
	            holder.m_bMICNeedsFlash = false;
	            holder.stopTimer();
			}
			holder.item_mic_btn.setVisibility(View.VISIBLE);

            holder.item_mic_btn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				AudioMgr.getInstance().onMicButtonClicked(dwUserID);
    			}
            });
		}
		else {
			// INVISIBLE rather than GONE, so rows with and without a mic button keep the same
			// layout width.
			holder.item_mic_btn.setVisibility(View.INVISIBLE);
			holder.item_mic_btn.setClickable(false);
			holder.m_bMICNeedsFlash = false;
            holder.stopTimer();
		}
		// Marks the icon drawn here as static so the row timer will not rebind again until a flash
		// has run.
		holder.m_bMIC_StaticPIC = true;

		return convertView;
	}

	/**
	 * Lets owners trigger a rebind of all rows through the BaseAdapter notify path.
	 */
	public void onNotifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
