/*
 * Drives the course list screen. It fills a ListView from the class rows held by VPWebLoginMgr,
 * switches to a tip view when there are no classes or an error is shown, and starts a class screen
 * when a joinable row is tapped. A one-second Timer posts message 1000 to a Handler whose onTimer
 * counts ticks and requests the list again every sixtieth tick; lifecycle calls cancel and
 * recreate that task, and setting the counter to 58 or 59 pulls the next request to two ticks or
 * one tick away. refreshListActivity needs initOnCreate to have run first, because it uses the
 * root view and tip view set there. It creates the phone or tablet adapter once and restarts that
 * adapter's own one-second countdown whenever a target class is set. Phone taps go through the
 * ListView's item listener and tablet taps through each row's right view, and both routes end in
 * joinMeeting, which loads start parameters, launches the matching activity and stops both timers.
 */
package pelbezo.weblogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.NoClassTipView;
import pelbezo.common.PullToRefreshListView;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MainActivityHD;
import pelbezo.imeeting.MainActivityTeacher;
import pelbezo.imeeting.MainActivityTeacherHD;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

/**
 * Not itself a View or Activity: every view it touches is found under the root view given to
 * initOnCreate, and activities are started from the Activity given there.
 */
public class ClassListViewController
{
	/**
	 * Found under the root view on the first refreshListActivity and reused afterwards; it stays
	 * null until then, which is why showErrorView checks it.
	 */
	private ListView m_MeetingListView;
	private View m_View = null;
	private Activity m_Context = null;

	//会议列表数据
	List<Map<String, Object>> m_MeetingAdapterList = null;
	/**
	 * Created once, on the first refreshListActivity: a ClassListHDAdapter on pad devices, a
	 * ClassListAdapter otherwise. getAdapter, startTimer and stopTimer dispatch on which of the
	 * two it is.
	 */
	private BaseAdapter m_classListAdapter = null;

	/**
	 * Holds the VPUtils.timeGetTime() value of the last accepted tap; 0 means no tap yet, so the
	 * first tap always passes the 3000 ms check in the item click listener.
	 */
	private int m_nMeetingListViewClickTime = 0;//会议列表click时间，避免二次连续点击

	/**
	 * Created in initOnCreate inside meetingNoneListView_Container; shown by refreshListActivity
	 * when there is no class and by showErrorView, and its click runs onRetryButtonClicked.
	 */
	private NoClassTipView m_NoClassTipView = null; //显示上课失败等信息
	
	//计时器用到的常量
	private final int REFRESHCYCLE = 60; // 每60秒刷新一次课程列表
	/**
	 * Tick count of the controller's one-second timer; onTimer requests the list whenever it
	 * reaches a multiple of REFRESHCYCLE. Starting at 1, the first request comes after 59 ticks.
	 * Writing 58 makes it come two ticks later (59, then 60), and writing 59 makes it come one
	 * tick later.
	 */
	private int m_TimerCounter = 1;
	/**
	 * One Timer thread for the controller's whole life; once onDestroy cancels it, Timer rejects
	 * any new schedule, so the controller cannot be resumed after destroy.
	 */
	private final Timer m_timer = new Timer();
	/**
	 * The scheduled one-second task. It is null while paused, after a successful join and after
	 * destroy, and onResume treats null as the signal to schedule a new one.
	 */
	private TimerTask m_task1Sec = null;
	// 添加handler，讲timer任务加进消息队列
	private Handler m_Timerhandler = new Handler()
	{
		// The Handler is bound to the looper of the thread that built the controller, so onTimer
		// and any list request it makes run there, not on the Timer thread that posts message
		// 1000.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1000:
				onTimer(msg.what);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	protected void onTimer(int what)
	{
		m_TimerCounter++;
		// With REFRESHCYCLE at 60, ticks 60, 120, 180 and so on trigger a request, which is about
		// once a minute while the task is scheduled.
		if (m_TimerCounter % REFRESHCYCLE == 0)
		{
			// 60秒请求一次课程列表
			VPWebLoginMgr.getInstance().requestMeetingListInfo();
		}
	}
	//整体初始化模块
	public void initOnCreate(View Module_MainView, Activity context)
	{
		m_View = Module_MainView;
		m_Context = context;
		// The container is looked up under m_View, so the root view has to be stored before the
		// tip view is built.
		m_NoClassTipView = new NoClassTipView(context,(ViewGroup)m_View.findViewById(R.id.meetingNoneListView_Container));
		m_NoClassTipView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view)
			{
				onRetryButtonClicked();
			}
			
		});
		
	}

	//提示界面上的重试
	private void onRetryButtonClicked()
	{
		// The request state in VPWebLoginMgr is reset before both the meeting list and the replay
		// course list are requested again.
		VPWebLoginMgr.getInstance().resetRequest();
		VPWebLoginMgr.getInstance().requestMeetingListAndReplayCourseListInfo();
	}

	/**
	 * 获得当前的adapter
	 */
	public BaseAdapter getAdapter()
	{
		return m_classListAdapter;
	}
	
	//调用adapter的数据更新
	public void onNotifyDataSetChanged()
	{
		// Does nothing until refreshListActivity has created the adapter.
		BaseAdapter ba = getAdapter();

		if (ba != null)
		{
			ba.notifyDataSetChanged();
		}	
	}
	
	//adapter 层的计时器
	public void startTimer()
	{
		BaseAdapter ba = getAdapter();

		if (ba != null)
		{
			// Only the two adapter classes defined in this file are handled; any other BaseAdapter
			// is left alone.
			if (ba instanceof ClassListAdapter)
			{
				((ClassListAdapter) ba).startTimer();
			}else if(ba instanceof ClassListHDAdapter)
			{
				((ClassListHDAdapter) ba).startTimer();
			}
		}
	}
	
	//adapter 层的计时器
	public void stopTimer()
	{
		BaseAdapter ba = getAdapter();

		if (ba != null)
		{
			if (ba instanceof ClassListAdapter)
			{
				((ClassListAdapter) ba).stopTimer();
			}else if(ba instanceof ClassListHDAdapter)
			{
				((ClassListHDAdapter) ba).stopTimer();
			}
		}
	}

	public void onNewIntent()
	{
		//返回后2秒内刷新课程列表
		m_TimerCounter = 58;
	}

	public void onPause()
	{
		// Only the task is cancelled, not m_timer, so a later onResume can still schedule on the
		// same Timer; the adapter countdown is stopped too.
		if (null != m_task1Sec)
		{
			m_task1Sec.cancel();
			m_task1Sec = null;
		}
		stopTimer();
	}

	public void onResume()
	{
		// The null check keeps a second 1-second task from being added to the same Timer. The
		// controller Timer itself is cancelled only at destroy; pause cancels only its tasks, so it
		// stays usable across pause and resume.
		if (null == m_task1Sec)
		{
			// The task runs on the Timer thread and only posts message 1000; the counting happens
			// in onTimer on the Handler's thread.
			m_task1Sec = new TimerTask()
			{
				public void run()
				{
					Message message = new Message();
					message.what = 1000;
					m_Timerhandler.sendMessage(message);
				}
			};// end: 初始化task变量
			// 启动定时器
			m_timer.schedule(m_task1Sec, 1000, 1000);
		}
		// end:启动1秒定时器

		// 切回主界面后要重启（adapter中的）定时器
		stopTimer();
		// stopTimer clears the adapter's task, so startTimer then builds a new TimerTask and
		// schedules it on a new Timer.
		startTimer();
		m_TimerCounter = 58;// 2秒后刷新课程列表
	}

	//各部分的destroy
	public void onDestroy()
	{
		// 关闭定时器
		if (null != m_task1Sec)
		{
			m_task1Sec.cancel();
			m_task1Sec = null;
		}
		// Cancel the task first, then the Timer itself; after this point the controller cannot
		// schedule any further ticks.
		m_timer.cancel();
		stopTimer();
	}
	
	//刷新课表
	@SuppressWarnings("unchecked")
	public void refreshListActivity()
	{ 
		//1. 课程列表
		VPWebLoginMgr vpMgr = VPWebLoginMgr.getInstance();
		if (null != vpMgr)
		{
			// Replaced on every refresh. The adapter received a list reference only when it was
			// created, while the item click listener indexes this field by row id, so both must
			// hold the same rows in the same order for a tap to reach the right class.
			m_MeetingAdapterList = vpMgr.getClassDataList();

			ListView meetlistView = (ListView) m_View
					.findViewById(R.id.meetingListView);
			// m_bHaveClass decides what is shown. With classes, the list is shown and the tip is
			// hidden. Without classes, the list is GONE and a NoContent tip with the rest message
			// is shown.
			if (vpMgr.m_bHaveClass)
			{
				meetlistView.setVisibility( View.VISIBLE);
				m_NoClassTipView.hideTipWindow();
			} else
			{
				meetlistView.setVisibility(View.GONE);
				
				m_NoClassTipView.setTipText("最近没课，听听音乐休息休息吧~");
				m_NoClassTipView.setTipType(NoClassTipView.TypeEnum.NoContent);
				m_NoClassTipView.showTipWindow();
			}
		}

		// Looked up once; later refreshes reuse the stored view.
		if (null == m_MeetingListView)
		{
			m_MeetingListView = (ListView) m_View.findViewById(R.id.meetingListView);
		}
		
		// On TV the list takes focus, and a DPAD_CENTER key-down clicks the selected row's
		// meeting_rightview, which is the view that carries the tablet adapter's click listener.
		// If the row has no such view, nothing is clicked but the key is still consumed. Each
		// refresh replaces these listeners with new ones.
		if (VPUtils.isTVDevice())
		{
			m_MeetingListView.setFocusable(true);
			m_MeetingListView.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
				}
			});
			m_MeetingListView.setOnKeyListener(new View.OnKeyListener()
			{
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					boolean b = false;
					if (event.getAction() == KeyEvent.ACTION_DOWN) 
					{  
                        switch (keyCode) {                 
                            // Only a key-down of DPAD_CENTER returns true; every other key, and
                            // every key-up, is left to the ListView's default handling.
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            	View vi0 = m_MeetingListView.getSelectedView();
                            	if (null != vi0)
                            	{
                            		View vi = vi0.findViewById(R.id.meeting_rightview);
                            		if (null != vi)
                            		{
                            			vi.performClick();
                            		}
                            	}
                                b = true;  
                                break;  
                      
                            default:  
                                break;  
                        }  
                    }
					return b;
				}
			});
			
			m_MeetingListView.requestFocus();
		}

		// The adapter and the pull-to-refresh listener are created only on the first call; later
		// calls only update the countdown target and notify the adapter.
		if (m_classListAdapter == null)
		{
			if (VPUtils.isPadDevice())
			{
				// for tablet
				m_classListAdapter = new ClassListHDAdapter(m_Context,
						m_MeetingAdapterList);
			}else
			{
				//for phone
				m_classListAdapter = new ClassListAdapter(m_Context,
						m_MeetingAdapterList);
			}
			
			m_MeetingListView.setAdapter(m_classListAdapter);
			// The refresh listener is attached only when the layout's list is a
			// PullToRefreshListView.
			if (m_MeetingListView instanceof PullToRefreshListView)
			{
				((PullToRefreshListView)m_MeetingListView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
				{
					@Override
					public void onRefresh()
					{
						// Do work to refresh the list here.
						new AsyncTask<Void, Void, Void>()
						{
							@Override
							protected Void doInBackground(Void... params)
							{
								// On a background thread, the list is requested and the thread
								// then sleeps 4000 ms; only after that does onPostExecute, on the
								// main thread, notify the adapter and collapse the pull header.
								try
								{
									VPWebLoginMgr.getInstance().requestMeetingListInfo();
									Thread.sleep(4000);
								} catch (Exception e)
								{
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result)
							{
								m_classListAdapter.notifyDataSetChanged();
								//动画下拉效果回去。
								((PullToRefreshListView)m_MeetingListView).onRefreshComplete();
							}
						}.execute();
					}
				});
			}
			
		}

		// The countdown target from m_disid is pushed into whichever adapter exists, which clears
		// its remembered row. Its timer restarts only when m_disid is not -1, so with no target
		// the countdown stays stopped.
		if (m_classListAdapter instanceof ClassListAdapter)
		{
			ClassListAdapter adapter = ((ClassListAdapter) m_classListAdapter);
			adapter.setDisMitd(VPWebLoginMgr.getInstance().m_disid);// 设置高亮了
			adapter.stopTimer();// 停止时间
			if (VPWebLoginMgr.getInstance().m_disid != -1)// 开始时间
			{
				adapter.startTimer();
			}
		}
		else if (m_classListAdapter instanceof ClassListHDAdapter)
		{
			ClassListHDAdapter adapter = ((ClassListHDAdapter) m_classListAdapter);
			adapter.setDisMitd(VPWebLoginMgr.getInstance().m_disid);// 设置高亮了
			adapter.stopTimer();// 停止时间
			if (VPWebLoginMgr.getInstance().m_disid != -1)// 开始时间
			{
				adapter.startTimer();
			}
		}
		
		// Notifying after setDisMitd makes getView bind the rows again, which records
		// m_leftpostion for the new target row.
		m_classListAdapter.notifyDataSetChanged();

		// Replaced on every refresh. Tablet rows also get a listener on their right view in
		// ClassListHDAdapter.setViewListener, which follows the same steps as this one.
		m_MeetingListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					// 点击会议名称
					public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
					{
						// id equals the adapter position, because both adapters return the
						// position from getItemId, so header views do not shift the index.
						// CanJoin_Added and Index_INI are parsed with VPUtils.atouid.
						Integer CanJoin = VPUtils
								.atouid((String) m_MeetingAdapterList.get(
										(int) id).get("CanJoin_Added"));
						Integer mtIndex = VPUtils
								.atouid((String) m_MeetingAdapterList.get(
										(int) id).get("Index_INI"));
						// Rows whose join flag is missing or 0 ignore the tap.
						if (CanJoin == null || (CanJoin.intValue() == 0))
						{
							return; // 直接返回
						} else
						{
							// 判断是否课满还可以加入
							if (VPWebLoginMgr.getInstance().checkMeetingEnd(
									mtIndex))
							{
								m_TimerCounter = 59; // 下一秒自动刷新列表
							} else
							{
								if ((m_nMeetingListViewClickTime == 0)
										|| ((VPUtils.timeGetTime() - m_nMeetingListViewClickTime) >= 3000))
								{
									// Taps less than 3000 ms after the last accepted one are
									// dropped; for example, a tap accepted at 10000 blocks further
									// joins until 13000.
									m_nMeetingListViewClickTime = VPUtils
											.timeGetTime();
									String strID = (String) m_MeetingAdapterList
											.get((int) id).get("MeetId");
									VPLog.logI("strID=%s.", strID);
									// The join key is the row's MeetId, not the Index_INI used for
									// checkMeetingEnd; joinMeeting maps one to the other.
									boolean bRet = joinMeeting(VPUtils
											.atouid(strID));
									// A false result means the start parameters were missing or
									// failed to load, and the user gets an error tip.
									if (bRet == false)
									{
										iMeetingApp.getInstance().showAppTips(
												"课堂启动参数错误");
									}
								}
							}
						}
					}
				});
	}

	protected boolean joinMeeting(Integer MeetingID)
	{
		// Finds the row whose MeetId equals MeetingID, takes its Index_INI and listenType, and
		// uses the index to fetch start properties from VPWebLoginMgr. Returns true only when an
		// activity was started.
		boolean bRet = false;

		VPLog.logI("MeetingID=%d.", MeetingID);
		// A null or empty list is reloaded from VPWebLoginMgr before the search.
		if (null == m_MeetingAdapterList || m_MeetingAdapterList.isEmpty())
		{
			VPWebLoginMgr vpMgr = VPWebLoginMgr.getInstance();
			if (null != vpMgr)
			{
				m_MeetingAdapterList = vpMgr.getClassDataList();
			}
		}

		String strMtIndex = "";
		boolean isPresenter = false;
		for (Map<String, Object> map : m_MeetingAdapterList)
		{
			String strIndex = null;
			String strMtID = null;

			Object mapObject = null;
			mapObject = map.get("Index_INI");
			if (mapObject != null)
			{
				strIndex = mapObject.toString();
			}
			if(map.get("MeetId") != null)
			strMtID = map.get("MeetId").toString(); 
			// Rows lacking either key are skipped rather than matched.
			if (strIndex == null || strMtID == null)
			{
				continue;
			}

			// -1 matches any row, so the first row with both keys wins; otherwise MeetId is parsed
			// with VPUtils.atouid and compared numerically.
			if (MeetingID.intValue() == -1
					|| MeetingID.compareTo(VPUtils.atouid(strMtID)) == 0)
			{
				strMtIndex = strIndex;
				isPresenter = false;
				String strRole = (String) map.get("listenType");
				if (strRole == null)
					strRole = "";
				// listenType "-2" marks the presenter; a missing value counts as a listener. The
				// break means only the first matching row is used.
				if (strRole.compareTo("-2") == 0)
				{
					isPresenter = true;
				}

				break;
			}
		}

		if (isPresenter)
		{
			iMeetingApp.getInstance().setClientWorkMode(
					iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
		} else
		{
			iMeetingApp.getInstance().setClientWorkMode(
					iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
		}

		Properties MeetingProp = VPWebLoginMgr.getInstance()
				.GetMeetingPropByIndex(strMtIndex);
		// On a failed lookup, MeetingMgr's start parameters are set to null rather than left
		// holding those of an earlier join.
		if (MeetingProp == null)
		{
			MeetingMgr.getInstance().setMeetingStartParam(null);
			bRet = false;
		}else
		{
			MeetingMgr.getInstance().setMeetingStartParam(MeetingProp);
			// The parameters are set first and then loaded; if loading fails, they are cleared
			// again.
			if (MeetingMgr.getInstance().loadLoginInfoFromProperties() == false)
			{
				MeetingMgr.getInstance().setMeetingStartParam(null);
				bRet = false;
			}else
			{
				Intent intent = new Intent();
				// The "LoginMode" extra "Param" goes to the started activity. The activity class
				// depends on the presenter role (teacher or student screen) and on
				// VPUtils.isPadDevice (HD or phone).
				intent.putExtra("LoginMode", "Param");

				if (isPresenter)
				{
					if (VPUtils.isPadDevice())
					{
						// for tablet
						intent.setClass(m_Context, MainActivityTeacherHD.class);
					}else
					{
						//for phone
						intent.setClass(m_Context, MainActivityTeacher.class);
					}
				} else
				{
					if (VPUtils.isPadDevice())
					{
						// for tablet
						intent.setClass(m_Context, MainActivityHD.class);
					}else
					{
						//for phone
						intent.setClass(m_Context, MainActivity.class);
					}
				}

				m_Context.startActivity(intent);
				bRet = true;

				// After a successful launch, both the controller's one-second task and the adapter
				// countdown stop, so the list is not refreshed in the background; onResume starts
				// them again.
				if (null != m_task1Sec)// 把手机的定时器去掉
				{
					m_task1Sec.cancel();
					m_task1Sec = null;
				}
				//停掉adapter中的 时间更新
				stopTimer();
			}
		}

		return bRet;
	}

	/**
	 * Phone adapter: inflates meeting_list_style rows from the list it was given, and runs its own
	 * one-second Timer that rewrites the countdown text of the row matching VPWebLoginMgr.m_disid.
	 */
	public final class ClassListAdapter extends BaseAdapter
	{
		private Context m_context; // 运行上下文
		private int m_id = -1; // 高亮的索引
		/**
		 * Position of the waiting row whose Index_INI equals m_disid, recorded by getView. It is
		 * -1 after setDisMitd until that row is bound again, and the countdown handler uses it to
		 * find the row's child view.
		 */
		public int m_leftpostion = -1; // 记录有改变背景的position，要不要到下课要改回来
		private LayoutInflater m_listContainer; // 视图容器
		/**
		 * The list object the controller passed in; the adapter reads it but never changes it.
		 */
		private List<Map<String, Object>> m_MapItems = null; // 这本是数据，但是没有变底层的数据结构，只用来显示

		// 计时相关成员变量
		private Timer m_timer = null; // 定时器
		/**
		 * Cleared by stopTimer and rebuilt by the next startTimer.
		 */
		private TimerTask m_timertask = null;// 任务

		// 添加handler，讲timer任务加进消息队列
		private Handler m_handler = new Handler()
		{
			// Message 1010 hands the countdown update to the UI thread through runOnUiThread on
			// the controller's Activity.
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 1010:
					ClassListViewController.this.m_Context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Nothing happens while there is no target (-1).
							if (VPWebLoginMgr.getInstance().m_disid != -1) {
								Date NowServerTime = VPWebLoginMgr.getInstance()
										.getWebServerTime();
								Long longNowServerTime = NowServerTime
										.getTime();
								// Time left in ms = class start − server time now −
								// m_ClassBeforeMilliSecs. For example, start 100000, now 40000 and
								// before 30000 give 30000 ms, which is shown as 00:00:30.
								Long lClassLeftTime = VPWebLoginMgr.getInstance().m_ClassStartTime
										- longNowServerTime
										- VPWebLoginMgr.getInstance().m_ClassBeforeMilliSecs;

								// At zero or below, the list is requested on every tick for as
								// long as m_disid and the start time stay unchanged.
								if (lClassLeftTime <= 0) {
									// 倒计时结束，通知刷新列表
									VPWebLoginMgr.getInstance()
											.requestMeetingListInfo();
								} else {
									//1.这里很关键。如果改动了课表后，这个约定的背景pos就会错了。先按照读pos为主。
									// 注意这里有headerview这个东西
									int nIndexChild = m_leftpostion
											+ ClassListViewController.this.m_MeetingListView
													.getHeaderViewsCount()
											- ClassListViewController.this.m_MeetingListView
													.getFirstVisiblePosition();

									// Converts the adapter position to a child index of the
									// ListView, which holds only the rows and headers on screen.
									// For example, row 5 with one header and first visible
									// position 3 gives child 3. If the row is scrolled off,
									// getChildAt returns null and nothing is written.
									View itemview = ClassListViewController.this.m_MeetingListView
											.getChildAt(nIndexChild);
									if (itemview != null) {
										//2.判断确认是否还是自己的课的文本区域。确定以后做更新
										TextView textview = (TextView) itemview
												.findViewById(R.id.lefttimetext);
										if (null != textview) {
											// Milliseconds are truncated to whole seconds before
											// formatting.
											String csLeftTime = intToDate((int) (lClassLeftTime / 1000));
											textview.setText(csLeftTime);
											textview.invalidate();
										}
									}
								}
							}
						}
					});
					break;
				default:
					break;
				}
			}
		};

		// 初始化算法
		public ClassListAdapter(Context context,
				List<Map<String, Object>> MapItems)
		{
			m_context = context;
			m_listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			// Only the reference is kept, and getCount and getItem read it live, so the adapter
			// must be notified after the list contents change.
			m_MapItems = MapItems;
		}

		public int getCount()
		{
			return m_MapItems.size();
		}

		public Object getItem(int position)
		{
			return m_MapItems.get(position);
		}

		public long getItemId(int position)
		{
			// Row ids are positions; the controller's click listener relies on this to index its
			// own list.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ListItemView listItemView;
			// Row views are recycled. A new row is inflated and its child views are cached in a
			// ListItemView stored as the tag; a reused row reads its child views back from that
			// tag.
			if (convertView == null)
			{
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = m_listContainer.inflate(R.layout.meeting_list_style,  null);

				listItemView.meetingTitle = (TextView) convertView.findViewById(R.id.meetingTitle);
				listItemView.meetingInfo = (TextView) convertView.findViewById(R.id.meetingInfo);
				listItemView.AttendClassText = (TextView) convertView.findViewById(R.id.AttendClassText);
				listItemView.meetingTime = (TextView) convertView.findViewById(R.id.meetingTime);
				listItemView.classImage = (ImageView) convertView.findViewById(R.id.classImage);
				listItemView.meetingLine2 = (ImageView) convertView.findViewById(R.id.meetingLine2);
				listItemView.AttendClassImage = (ImageView) convertView.findViewById(R.id.AttendClassImage);
				listItemView.meetingJigou = (TextView) convertView.findViewById(R.id.jigou);
				listItemView.meetingTeacher = (TextView) convertView.findViewById(R.id.teacher);
				listItemView.gointoclass = (RelativeLayout) convertView.findViewById(R.id.gointoclass);
				listItemView.lefttimelayout = (RelativeLayout) convertView.findViewById(R.id.lefttime);
				listItemView.lefttimetext = (TextView) convertView.findViewById(R.id.lefttimetext);
				listItemView.meetingJigouImg = (ImageView) convertView.findViewById(R.id.icon_szjk);

				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else
			{
				listItemView = (ListItemView) convertView.getTag();
			}

			Map<String, Object> map = m_MapItems.get(position);

			String strMeetingName = (String) map.get("Meeting-Subject");
			String strMeetingDuration = (String) map.get("MeetingDuration_Text");
			String strMeetingTimesInfo = (String) map.get("CourseTimesInfo_Text");
			String strFileName = (String) map.get("ClassListImage_FileName");
			String strJiGou = (String) map.get("Jigou_Text");
			String strChairMan = (String) map.get("MeetingChairman_Text");
			// Only the values 1 (joinable now) and 0 (waiting) change the join and countdown
			// views.
			int Canjoin = VPUtils.atouid((String) map.get("CanJoin_Added"));
			int meetid	= VPUtils.atouid((String) map.get("Index_INI"));
			if (strMeetingName != null)
			{
				listItemView.meetingTitle.setText(strMeetingName);
			}
			if (strMeetingDuration!=null)
			{
				listItemView.meetingTime.setText(strMeetingDuration);
			}
			// 解析图片文件
			Boolean isNeedDefaultImage = true;
			// The cover comes from the file if it exists and decodes to a non-empty bitmap.
			// Otherwise, or on OutOfMemoryError, the bundled default cover is used. If even the
			// default runs out of memory, the image view keeps whatever bitmap it already had.
			if (strFileName != null)
			{
				try
				{
					File Imagefile = new File(strFileName);
					if(Imagefile.exists())
					{
						Bitmap bmClassImage = BitmapFactory.decodeFile(strFileName);
						if (bmClassImage != null
								&& bmClassImage.getHeight() != 0
								&& bmClassImage.getWidth() != 0)
						{
							listItemView.classImage.setImageBitmap(bmClassImage);
							isNeedDefaultImage = false;
						}
					}
				}catch(OutOfMemoryError e)
				{
					isNeedDefaultImage = true;
				}
			}

			try
			{
				if (isNeedDefaultImage)
				{
					Bitmap bmClassImage = BitmapFactory.decodeResource(m_context.getResources() ,
							R.drawable.img_default_course_02);
					listItemView.classImage.setImageBitmap(bmClassImage);
				}
			} catch (OutOfMemoryError e) {
			} // 当内存溢出的时候，就不显示这个图片

			// Joinable rows show the animated attend icon and the go-into-class area, and hide the
			// time and countdown. The attend image's background must be an AnimationDrawable, or
			// the cast throws.
			if (Canjoin == 1)
			{
				listItemView.AttendClassImage.setVisibility(View.VISIBLE);
				listItemView.AttendClassText.setVisibility(View.VISIBLE);
				listItemView.meetingTime.setVisibility(View.GONE);
				AnimationDrawable anim = (AnimationDrawable) listItemView.AttendClassImage
						.getBackground();
				anim.start();
				listItemView.gointoclass.setVisibility(View.VISIBLE);
				listItemView.lefttimelayout.setVisibility(View.GONE);
			} else if (Canjoin == 0)
			{
				listItemView.AttendClassImage.setVisibility(View.GONE);
				listItemView.AttendClassText.setVisibility(View.GONE);
				listItemView.meetingTime.setVisibility(View.VISIBLE);
				listItemView.gointoclass.setVisibility(View.GONE);	
				// The countdown appears only on the waiting row whose Index_INI equals m_disid,
				// and that row's position is remembered for the handler.
				if( VPWebLoginMgr.getInstance().m_disid!=-1 && meetid==VPWebLoginMgr.getInstance().m_disid)
				 {
					 listItemView.lefttimelayout.setVisibility(View.VISIBLE);
					 this.m_leftpostion = position;
				 }else
				 {
					 listItemView.lefttimelayout.setVisibility(View.GONE);
				 }
			}
			// Missing session info is shown as empty text.
			if (strMeetingTimesInfo == null)
			{
				strMeetingTimesInfo = "";
			}
			
			listItemView.meetingInfo.setText(strMeetingTimesInfo);

			// 设置文字和图片
			if (strJiGou == null)
			{
				listItemView.meetingJigou.setVisibility(View.GONE);
				listItemView.meetingJigouImg.setVisibility(View.GONE);
			}
			else 
			{
				listItemView.meetingJigou.setVisibility(View.VISIBLE);
				listItemView.meetingJigouImg.setVisibility(View.VISIBLE);
				listItemView.meetingJigou.setText(strJiGou);
			} 
			if (strChairMan != null)
			{
				listItemView.meetingTeacher.setText(strChairMan);
			}

			return convertView;
		}

		// 启动定时器
		public void startTimer()
		{
			// An existing Timer is cancelled and replaced, because a cancelled Timer cannot
			// schedule again. The task is built only when it is null; callers in this file call
			// stopTimer first, which clears it, so each start schedules a new task.
			if (m_timer != null)
			{
				m_timer.cancel();
				m_timer = null;
			}

			if (m_timer == null)
			{
				m_timer = new Timer();
			}

			if (null == m_timertask)
			{
				m_timertask = new TimerTask()
				{
					public void run()
					{
						sendMessage(1010);
					}
				};
			}

			// Ticks every 1000 ms, after a 1000 ms delay, on the Timer's own thread.
			if ((null != m_timer) && (null != m_timertask))
			{
				m_timer.schedule(m_timertask, 1000, 1000);
			}
		}

		// 关闭定时器
		public void stopTimer()
		{
			// Both the Timer and the task are cancelled and dropped; calling this while already
			// stopped does nothing.
			if (m_timer != null)
			{
				m_timer.cancel();
				m_timer = null;
			}

			if (m_timertask != null)
			{
				m_timertask.cancel();
				m_timertask = null;
			}
		}

		public void sendMessage(int id)
		{
			if (m_handler != null)
			{
				// Called from the Timer thread; the Handler queues the message to its own thread,
				// and Message.obtain takes the message from the shared pool.
				Message message = Message.obtain(m_handler, id);
				m_handler.sendMessage(message);
			}
		}

		// 用来做上课倒计时的数字
		public void setDisMitd(int id)
		{
			m_id = id;
			// The remembered row belonged to the previous target; getView records the new one when
			// that row is bound.
			m_leftpostion = -1;// 设置了新的数字
		}

		// 显示类中定义通用控件集合类
		public final class ListItemView
		{
			public TextView meetingTitle;
			public TextView meetingTime;
			public TextView meetingInfo;
			public TextView AttendClassText;
			public TextView meetingJigou;
			public TextView meetingTeacher;
			public ImageView classImage;
			public ImageView meetingLine2;
			public ImageView AttendClassImage;
			public RelativeLayout gointoclass;
			public RelativeLayout lefttimelayout;
			public TextView lefttimetext;
			public ImageView meetingJigouImg;
		}

		// 得到倒计时
		public String intToDate(int lefttime)
		{
			// Formats seconds as hh:mm:ss, with two leading and four trailing spaces; negative
			// input gives all zeros. For example, 3725 gives sec 5, then 62 minutes, so min 2 and
			// hours 1, which yields "  01:02:05    ". Hours are not capped, so 360000 seconds
			// shows 100 hours.
			String s = "";

			if (lefttime < 0)
			{
				// 倒计时已结束
				s = "  00:00:00    ";
			} else
			{
				s = "  ";
				int min, sec, i;

				sec = lefttime % 60;
				i = (lefttime - sec) / 60;
				min = i % 60;
				i = (i - min) / 60;

				if (i < 10)
				{
					s += ("0" + i + ":");
				} else
				{
					s += (i + ":");
				}

				if (min < 10)
				{
					s += ("0" + min + ":");
				} else
				{
					s += (min + ":");
				}

				if (sec < 10)
				{
					s += ("0" + sec + "    ");
				} else
				{
					s += (sec + "    ");
				}
			}
			return s;
		}

		// 得到数据的map列表
		public List<Map<String, Object>> getDataListMap()
		{
			// Returns the list itself, not a copy.
			return m_MapItems;
		}
	}

	/**
	 * Tablet adapter: same data, timer and countdown as ClassListAdapter, but with
	 * meeting_list_style_hd rows, spacer rows at both ends, a day and time split out of
	 * MeetingDuration_Text, and its own tap handling on each row's right view.
	 */
	public final class ClassListHDAdapter extends BaseAdapter
	{
		private Context m_context; // 运行上下文
		private int m_id = -1; // 高亮的索引
		public int m_leftpostion = -1; // 记录有改变背景的position，要不要到下课要改回来
		private LayoutInflater m_listContainer; // 视图容器
		private List<Map<String, Object>> m_MapItems = null; // 这本是数据，但是没有变底层的数据结构，只用来显示
		/**
		 * Separate from the controller's field; taps on a tablet row's right view are debounced
		 * against this one.
		 */
		private int m_nMeetingListViewClickTime = 0;//列表click时间，避免二次连续点击

		// 计时相关成员变量
		private Timer m_timer = null; // 定时器
		private TimerTask m_timertask = null;// 任务

		// 添加handler，讲timer任务加进消息队列
		private Handler m_handler = new Handler()
		{
			// Same countdown update as in ClassListAdapter, reading this adapter's m_leftpostion.
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 1010:
					ClassListViewController.this.m_Context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (VPWebLoginMgr.getInstance().m_disid != -1) {
								Date NowServerTime = VPWebLoginMgr.getInstance()
										.getWebServerTime();
								Long longNowServerTime = NowServerTime
										.getTime();
								Long lClassLeftTime = VPWebLoginMgr.getInstance().m_ClassStartTime
										- longNowServerTime
										- VPWebLoginMgr.getInstance().m_ClassBeforeMilliSecs;

								if (lClassLeftTime <= 0) {
									// 倒计时结束，通知刷新列表
									VPWebLoginMgr.getInstance()
											.requestMeetingListInfo();
								} else {
									//1.这里很关键。如果改动了课表后，这个约定的背景pos就会错了。先按照读pos为主。
									// 注意这里有headerview这个东西
									int nIndexChild = m_leftpostion
											+ ClassListViewController.this.m_MeetingListView
													.getHeaderViewsCount()
											- ClassListViewController.this.m_MeetingListView
													.getFirstVisiblePosition();

									View itemview = ClassListViewController.this.m_MeetingListView
											.getChildAt(nIndexChild);
									if (itemview != null) {
										//2.判断确认是否还是自己的课的文本区域。确定以后做更新
										TextView textview = (TextView) itemview
												.findViewById(R.id.lefttimetext);
										if (null != textview) {
											String csLeftTime = intToDate((int) (lClassLeftTime / 1000));
											textview.setText(csLeftTime);
											textview.invalidate();
										}
									}
								}
							}
						}
					});
					break;
				default:
					break;
				}
			}
		};

		// 初始化算法
		public ClassListHDAdapter(Context context,
				List<Map<String, Object>> MapItems)
		{
			m_context = context;
			m_listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			m_MapItems = MapItems;
		}

		public int getCount()
		{
			return m_MapItems.size();
		}

		public Object getItem(int position)
		{
			return m_MapItems.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ListItemView listItemView;
			if (convertView == null)
			{
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				listItemView.parent = parent;
				convertView = m_listContainer.inflate(R.layout.meeting_list_style_hd,  null);
				listItemView.firstblanklayout = (LinearLayout)convertView.findViewById(R.id.firstblanklayout);
				listItemView.finalblanklayout = (LinearLayout)convertView.findViewById(R.id.finalblanklayout);
				listItemView.rightview = (RelativeLayout)convertView.findViewById(R.id.meeting_rightview);
				listItemView.meetingTitle = (TextView) convertView.findViewById(R.id.meeting_classtitle);
				listItemView.meetingInfo = (TextView) convertView.findViewById(R.id.meeting_classnum);
				listItemView.frontline = (ImageView) convertView.findViewById(R.id.meeting_frontline);
				listItemView.classImage = (ImageView) convertView.findViewById(R.id.meeting_classcover);
				listItemView.gointoclass = (RelativeLayout) convertView.findViewById(R.id.gointoclass);
				listItemView.lefttimelayout = (RelativeLayout) convertView.findViewById(R.id.lefttime);
				listItemView.lefttimetext = (TextView) convertView.findViewById(R.id.lefttimetext);
				listItemView.meetingJigou = (TextView) convertView.findViewById(R.id.jigou);
				listItemView.meetingTeacher = (TextView) convertView.findViewById(R.id.teacher);
				listItemView.meetingJigouImg = (ImageView) convertView.findViewById(R.id.icon_szjk);
				//进行中的课
				listItemView.beingmeeting = (RelativeLayout) convertView.findViewById(R.id.meeting_duringclass);
				//没有开始的课
				listItemView.watingmeeting = (RelativeLayout) convertView.findViewById(R.id.meeting_waitclass);
				listItemView.meetingday = (TextView) convertView.findViewById(R.id.meeting_data_day);
				listItemView.meetingtime = (TextView) convertView.findViewById(R.id.meeting_classtime);
				listItemView.meetingSignImg = (ImageView)  convertView.findViewById(R.id.meeting_atclassimg);
				
				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else
			{
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.nPosition = position; // 记录一下
			Map<String, Object> map = m_MapItems.get(position);

			String strMeetingName = (String) map.get("Meeting-Subject");
			String strMeetingDuration = (String) map.get("MeetingDuration_Text");
			String strMeetingTimesInfo = (String) map.get("CourseTimesInfo_Text");
			String strFileName = (String) map.get("ClassListImage_FileName");
			String strJiGou = (String) map.get("Jigou_Text");
			String strChairMan = (String) map.get("MeetingChairman_Text");
			int Canjoin = VPUtils.atouid((String) map.get("CanJoin_Added"));
			int meetid	= VPUtils.atouid((String) map.get("Index_INI"));
			if (strMeetingName != null)
			{
				listItemView.meetingTitle.setText(strMeetingName);
			}
			// 解析图片文件
			Boolean isNeedDefaultImage = true;
			if (strFileName != null)
			{
				try
				{
					File Imagefile = new File(strFileName);
					if(Imagefile.exists())
					{
						Bitmap bmClassImage = BitmapFactory.decodeFile(strFileName);
						if (bmClassImage != null
								&& bmClassImage.getHeight() != 0
								&& bmClassImage.getWidth() != 0)
						{
							listItemView.classImage.setImageBitmap(bmClassImage);
							isNeedDefaultImage = false;
						}
					}
				}catch(OutOfMemoryError e)
				{
					isNeedDefaultImage = true;
				}
			}

			try
			{
				if (isNeedDefaultImage)
				{
					Bitmap bmClassImage = BitmapFactory.decodeResource(m_context.getResources() ,
							R.drawable.img_default_course_02);
					listItemView.classImage.setImageBitmap(bmClassImage);
				}
			} catch (OutOfMemoryError e) {
			} // 当内存溢出的时候，就不显示这个图片

			//列表要加一个空行补在一个地方！！
			if (position == 0)
			{
				// The first row hides its divider line and shows a top spacer, and the last row
				// shows a bottom spacer; a single row gets both spacers. Both branches set the
				// views explicitly, so recycled rows are reset.
				listItemView.frontline.setVisibility(View.GONE);
				listItemView.firstblanklayout.setVisibility(View.VISIBLE);
			}else
			{
				listItemView.frontline.setVisibility(View.VISIBLE);
				listItemView.firstblanklayout.setVisibility(View.GONE);
			}

			//listitme后须补充一行空行， 边框效果
			if (position == m_MapItems.size() - 1)
			{
				listItemView.finalblanklayout.setVisibility(View.VISIBLE);
			}else
			{
				listItemView.finalblanklayout.setVisibility(View.GONE);
			}

			//event
			setViewListener(convertView,listItemView,position);
			
			// Joinable rows show the animated in-class block and hide the waiting block. The
			// animation is the background of attendclassimg inside beingmeeting, which must be an
			// AnimationDrawable.
			if (Canjoin == 1)
			{
				listItemView.beingmeeting.setVisibility(View.VISIBLE);
				listItemView.watingmeeting.setVisibility(View.GONE);
				
				ImageView attendclassimg = (ImageView) listItemView.beingmeeting.findViewById(R.id.attendclassimg);
				// 动画正在进行
				AnimationDrawable anim = (AnimationDrawable) attendclassimg
						.getBackground();
				anim.start();

				listItemView.gointoclass.setVisibility(View.VISIBLE);
				listItemView.lefttimelayout.setVisibility(View.GONE);
				
				// Joinable rows use meeting_item_bg_hd and waiting rows use bg_list_hd as the
				// right view background, so a recycled row is reset in both cases.
				listItemView.rightview.setBackgroundResource(R.drawable.meeting_item_bg_hd);
			} else if (Canjoin == 0)
			{
				listItemView.beingmeeting.setVisibility(View.GONE);
				listItemView.watingmeeting.setVisibility(View.VISIBLE);
				
				listItemView.gointoclass.setVisibility(View.GONE);
				if (VPWebLoginMgr.getInstance().m_disid != -1
						&& meetid == VPWebLoginMgr.getInstance().m_disid)
				{
					listItemView.lefttimelayout.setVisibility(View.VISIBLE);
					this.m_leftpostion = position;
				} else
				{
					listItemView.lefttimelayout.setVisibility(View.GONE);
				}

				// For waiting rows, MeetingDuration_Text must be present and contain a comma: part
				// 0 is the day label and part 1 is the time. The day label is compared with "明天 ",
				// including its trailing space, to pick the tomorrow icon.
				String[] strDatas = strMeetingDuration.split(",");
				if (strDatas[0].compareTo("明天 ") == 0)
				{
					//明天的课使用不同的标志图片
					listItemView.meetingSignImg.setBackgroundResource(R.drawable.ing_atclass_jj_hd);
				}else
				{
					listItemView.meetingSignImg.setBackgroundResource(R.drawable.img_atclass_wait_hd);
				}
				listItemView.meetingday.setText(strDatas[0]);
				listItemView.meetingtime.setText(strDatas[1]);
				listItemView.rightview.setBackgroundResource(R.drawable.bg_list_hd);
			}
			if (strMeetingTimesInfo == null)
			{
				strMeetingTimesInfo = "";
			}
			
			listItemView.meetingInfo.setText(strMeetingTimesInfo);

			// 设置文字和图片
			if (strJiGou == null)
			{
				listItemView.meetingJigou.setVisibility(View.GONE);
				listItemView.meetingJigouImg.setVisibility(View.GONE);
			}
			else 
			{
				listItemView.meetingJigou.setVisibility(View.VISIBLE);
				listItemView.meetingJigouImg.setVisibility(View.VISIBLE);
				listItemView.meetingJigou.setText(strJiGou);
			} 
			
			if (strChairMan != null)
			{
				listItemView.meetingTeacher.setText(strChairMan);
			}

			return convertView;
		}

		/**
		 * The row's position is stored as rightview's tag and read back on click, so a recycled
		 * view always joins the row it currently shows. A new listener is set on every bind.
		 */
		private void setViewListener(View convertView,final ListItemView listItemView,
				final int postion)
		{
			//右边的event
			listItemView.rightview.setTag(postion);
			listItemView.rightview.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// On TV devices a click is ignored unless VPUtils.isViewVisible reports the
					// view as visible; this is the click that DPAD_CENTER triggers from the
					// controller's key listener.
					boolean vb = true;
					if (VPUtils.isTVDevice())
					{
						vb = VPUtils.isViewVisible(view);
					}
					if (vb == false) return;
					Integer postion = (Integer)view.getTag();
					if (postion != null)
					{
						Map<String, Object> map =  m_MapItems.get(postion);
						Integer CanJoin = VPUtils
								.atouid((String) map.get("CanJoin_Added"));
						Integer mtIndex = VPUtils
								.atouid((String) map.get("Index_INI"));
						// Same rules as the controller's item click. Rows that cannot be joined
						// are ignored, and an ended class sets the controller's counter so the
						// list is refreshed on the next tick. Otherwise the 3000 ms check applies,
						// and joinMeeting is called with the row's MeetId.
						if (CanJoin == null || (CanJoin.intValue() == 0))
						{
							return; // 直接返回
						} else
						{
							// 判断是否课满还可以加入
							if (VPWebLoginMgr.getInstance().checkMeetingEnd(
									mtIndex))
							{
								m_TimerCounter = 59; // 下一秒自动刷新列表
							} else
							{
								if ((m_nMeetingListViewClickTime == 0)
										|| ((VPUtils.timeGetTime() - m_nMeetingListViewClickTime) >= 3000))
								{
									m_nMeetingListViewClickTime = VPUtils
											.timeGetTime();
									String strRole = (String) map.get("listenType");
									String strID = (String) map
											.get("MeetId");
									VPLog.logI("strID=%s.", strID);
									boolean bRet = joinMeeting(VPUtils
											.atouid(strID));
									if (bRet == false)
									{
										iMeetingApp.getInstance().showAppTips(
												"课堂启动参数错误");
									}
								}
							}
						}
					}
				}
			});
		}
		
		// 启动定时器
		public void startTimer()
		{
			// Same lifecycle as ClassListAdapter.startTimer: callers stop first, so a new Timer
			// and a new task are scheduled.
			if (m_timer != null)
			{
				m_timer.cancel();
				m_timer = null;
			}

			if (m_timer == null)
			{
				m_timer = new Timer();
			}

			if (null == m_timertask)
			{
				m_timertask = new TimerTask()
				{
					public void run()
					{
						sendMessage(1010);
					}
				};
			}

			if ((null != m_timer) && (null != m_timertask))
			{
				m_timer.schedule(m_timertask, 1000, 1000);
			}
		}

		// 关闭定时器
		public void stopTimer()
		{
			// Calling this while already stopped does nothing.
			if (m_timer != null)
			{
				m_timer.cancel();
				m_timer = null;
			}

			if (m_timertask != null)
			{
				m_timertask.cancel();
				m_timertask = null;
			}
		}

		public void sendMessage(int id)
		{
			if (m_handler != null)
			{
				Message message = Message.obtain(m_handler, id);
				m_handler.sendMessage(message);
			}
		}

		// 用来做上课倒计时的数字
		public void setDisMitd(int id)
		{
			m_id = id;
			m_leftpostion = -1;// 设置了新的数字
		}

		// 得到倒计时
		public String intToDate(int lefttime)
		{
			// Same format as ClassListAdapter.intToDate: hh:mm:ss with two leading and four
			// trailing spaces, and zeros for negative input.
			String s = "";

			if (lefttime < 0)
			{
				// 倒计时已结束
				s = "  00:00:00    ";
			} else
			{
				s = "  ";
				int min, sec, i;

				sec = lefttime % 60;
				i = (lefttime - sec) / 60;
				min = i % 60;
				i = (i - min) / 60;

				if (i < 10)
				{
					s += ("0" + i + ":");
				} else
				{
					s += (i + ":");
				}

				if (min < 10)
				{
					s += ("0" + min + ":");
				} else
				{
					s += (min + ":");
				}

				if (sec < 10)
				{
					s += ("0" + sec + "    ");
				} else
				{
					s += (sec + "    ");
				}
			}
			return s;
		}

		// 得到数据的map列表
		public List<Map<String, Object>> getDataListMap()
		{
			return m_MapItems;
		}

		// 显示类中定义通用控件集合类
		public final class ListItemView
		{

			public ViewGroup parent;
			public LinearLayout firstblanklayout;
			public LinearLayout finalblanklayout;
			public RelativeLayout rightview;
			//右边属性内容
			public TextView meetingTitle;
			public TextView meetingInfo;
			public ImageView frontline;
			public ImageView classImage;
			public RelativeLayout gointoclass;
			public RelativeLayout lefttimelayout;
			public TextView lefttimetext;
			//教师的名字
			public TextView meetingTeacher;
			//机构
			public TextView meetingJigou;
			public ImageView meetingJigouImg;
			//这几个只为了对时间的显示
			public RelativeLayout beingmeeting;
			public RelativeLayout watingmeeting;
			public TextView meetingday;
			public TextView meetingtime;
			public ImageView meetingSignImg;
			public int nPosition;//缓存一下自己的位置
		}
	}
	
	/**
	 * Hides the list, if it has already been looked up, and shows the tip with the given text and
	 * type. Does nothing before initOnCreate has created the tip view.
	 */
	public void showErrorView(String strErrString,NoClassTipView.TypeEnum type)
	{
		if (null != m_NoClassTipView)
		{
			if (null != m_MeetingListView)
			{
				m_MeetingListView.setVisibility(View.GONE);
			}
			m_NoClassTipView.setTipText(strErrString,true);
			m_NoClassTipView.setTipType(type);
			m_NoClassTipView.showTipWindow();
		}
	}

}
