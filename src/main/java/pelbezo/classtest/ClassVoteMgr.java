/*
 * Runs the classroom vote panel for the local user as one shared instance. StartInital registers
 * it as the network-object callback and requests the vote object; when that object arrives, a
 * timer waits for the panel to get a width and then SetVoteLayout builds one block of option
 * buttons per question. Touches toggle each button's focus flag, and submit checks that every
 * question has a pick, packs the picks into one bitmask int per question and appends them to the
 * vote object. m_pVoteNetObj, m_bVoted, m_bHasLayout and m_AnsMap are shared by the network
 * callbacks, the touch handler and DealVoteViewChange, which switches the panels.
 * DealVoteViewChange reads m_View and m_MainView, so Setcontent must have supplied them before any
 * callback that reaches it.
 */
package pelbezo.classtest;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.imeeting.HoverButton;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.netobj.INetObjCallback;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.NetObjInfo;
import pelbezo.netobj.NetObject;

public class ClassVoteMgr  implements INetObjCallback, IVoteEvent
{
	private static ClassVoteMgr _instance = new ClassVoteMgr();
	private INetObjClient		m_NetObjService  = null;
	private CVoteNetObject m_pVoteNetObj = null;
	private boolean			m_bInitialized = false;
	/**
	 * Guards SetVoteLayout so the buttons are built once per vote; it is cleared when a new vote
	 * object arrives and when DealVoteViewChange(false) empties a panel the user never submitted.
	 */
	private boolean			m_bHasLayout = false;
	/**
	 * Also set by CanVote when the vote object already holds this user's answer; while true,
	 * closing the vote keeps the answered panel on screen instead of clearing it.
	 */
	private boolean			m_bVoted = false;  // 是否已经投过票了
	private View            m_View = null;
	/**
	 * Per-question record: quesType is copied from bMultipleAnswer (the touch handler treats 0 as
	 * single choice and 1 as multiple), and quesBtn keeps the buttons in option order, so a list
	 * index equals the option index and its bit position in the answer mask.
	 */
	class VoteQsContent
	{
		byte   quesType;
		ArrayList<HoverButton>	quesBtn;
		public VoteQsContent()
		{
			quesBtn = new ArrayList<HoverButton>();
		}
	}
	private Context m_VoteContext = null;
	private View m_MainView = null;
	/**
	 * Keys are question indexes 0..n-1; the LinkedHashMap keeps insertion order, so SubmitAnswer
	 * appends answers in question order and CheckAllAnswer's running position matches the question
	 * number.
	 */
	private HashMap<Integer, VoteQsContent> m_AnsMap = new LinkedHashMap<Integer, VoteQsContent>();	// <数字> : <选项 Btn面板>
	public ClassVoteMgr()
	{
		m_AnsMap.clear();
	}
	public static ClassVoteMgr GetInstance()
	{
		return _instance;
	}
	/**
	 * The callback must be set before the request, because the reply arrives through
	 * OnNObjRecvObj, or through OnNObjRecvRes on error.
	 */
	public void StartInital(INetObjClient netObjClient)
	{
		//数据初始化
		m_NetObjService = netObjClient;
		m_NetObjService.setCallback(this);
		m_NetObjService.getObjsFromNet("CVoteNetObject", true);
		
	}
	/**
	 * Hooks the submit button and shows or hides the panels from CanVote; m_MainView stays null if
	 * no main activity exists yet.
	 */
	public void Setcontent(View nview,Context mContext)
	{
			m_View	 = nview;
			m_VoteContext = mContext;
			if (iMeetingApp.getInstance().GetMainActivity() != null)
			{
				m_MainView = iMeetingApp.getInstance().GetMainActivity().GetMainView();
			}
			SetClickListen(R.id.votesubmittest, 0, m_View);
			DealVoteViewChange(GetInstance().CanVote());
	}

	//INetObjCallback
	public boolean OnNObjNewEvent(String strObjType, String strObjID,int dwDataSize, String strParentID, String strOwnerID)
	{
		// Returns true for every notification without inspecting it.
		return true;
	}
	public void OnNObjRecvObj(NetObject pObj,boolean local)
	{
		if (0 == pObj.GetNetClassName().compareTo("CVoteNetObject"))
		{
			m_pVoteNetObj = (CVoteNetObject)pObj;
			m_pVoteNetObj.SetEventCallback(this);
			m_bInitialized = true;
			
			// A fresh vote object starts a fresh vote: clearing m_bHasLayout lets SetVoteLayout
			// build again, and clearing m_bVoted makes CanVote re-read the object's stored answer
			// for this user.
			m_bHasLayout = false;
			m_bVoted = false;
			DealVoteViewChange(GetInstance().CanVote());
			
			// 等待布局有了宽度后再生成题目
			final RelativeLayout lineview= (RelativeLayout ) m_View.findViewById(R.id.votegridviewlined);
			// The timer first fires after 10 ms and then every 1000 ms on its own thread; each
			// tick posts message 1 to the Handler, so the width check and SetVoteLayout run on the
			// thread that created the Handler, and the timer is cancelled once the width is
			// non-zero.
			final Timer timerqw = new Timer();
			final Handler myHandler1 = new Handler() 
			{  
                public void handleMessage(Message msg) {   
                     switch (msg.what) 
                     {     
                          case 1:   
                        	   if(lineview.getWidth() != 0 )
                        	   {
                        		   lineview.getWidth();
                        		   timerqw.cancel();
                        		   SetVoteLayout();
                        	   }
                           break;     
                     }   
                }   
			 }; 
			 TimerTask task = new TimerTask()
			 {   
		            public void run() {   
		                Message message = new Message();   
		                message.what = 1;   
		                myHandler1.sendMessage(message);   
		            }  
		      };
		      timerqw.schedule(task, 10, 1000);  

		}
	}
	public void OnNObjPublished(NetObject pObj) {}
	/**
	 * After clearing the object, m_bHasLayout is set before hiding: if the user has not voted,
	 * DealVoteViewChange resets it to false and clears the buttons; if they have voted, it stays
	 * true and the read-only answers remain.
	 */
	public void OnNObjDroped(String strObjID, int dwUserID)
	{
		if( null != m_NetObjService) 
		{
			NetObject pObj = m_NetObjService.getNetObj(strObjID);
			if (0 == pObj.GetNetClassName().compareTo("CVoteNetObject")) 
			{
				m_pVoteNetObj = null;

				m_bHasLayout = true;
				DealVoteViewChange(false);
			}
		}
	}
	public void OnNObjRecvRes(boolean bType, String strObjOrType, int nError) 
	{
		// A failed request for the vote type is handled like a dropped object, leaving the panel
		// in its no-vote state.
		if (bType) 
		{
			if( nError != 0 )
			{
				if ( 0 == strObjOrType.compareTo("CVoteNetObject")) 
				{
					m_pVoteNetObj = null;

					m_bHasLayout = true;
					DealVoteViewChange(false);
				}
			}
		}
	}
	public void OnNObjRecvList(boolean bType, String strObjOrType, List<NetObjInfo> arrObjList) {};
	public void OnNObjFunCall(byte[] content) {};
	public void OnNObjTokenStatus(byte bTokenType, int dwResult, int dwTokenUserID) {}
	public void OnNObjRecvImg(String strImgID, boolean bOK) {}
	// IVoteEvent;
	public void OnVoteSetStatus(int bStatus)
	{
		// Status 1 opens the vote; SetVoteLayout still returns early if there is no object or the
		// layout was already built.
		if( bStatus == 1 )
		{
			DealVoteViewChange(true);  // 打开了调查
			SetVoteLayout();
		}else if (bStatus == 2)
		{
			// If the user has already voted, status 2 changes nothing, so their submitted choices
			// stay visible.
			if( m_bVoted == false )// 还没有投票，就自动关闭掉调查
			{
				if( !UserMgr.getInstance().IsManager() )
				{
					Toast toast = Toast.makeText(m_VoteContext, "当前已结束课堂调查!", Toast.LENGTH_LONG);
					toast.show();
				}
				
				DealVoteViewChange(false);
			}
		}
	};
	public void OnVoteCleanAns() {};
	
	/**
	 * Builds the question list from the vote object: one vertical block per question, as wide as
	 * the scroll area, holding a title line and one padded HoverButton per option.
	 */
	public void SetVoteLayout()
	{
		
		if( m_pVoteNetObj == null )
		{
			return;  // 还没有获取到Net Obj,退出,等待回调再来
		}
		if( m_bHasLayout )
		{
			return;
		}
		m_bHasLayout = true;
		
		
		m_AnsMap.clear();
		LinearLayout layout = (LinearLayout) m_View.findViewById(R.id.votescrollviewarea);
		layout.removeAllViews();
		TextView themeView = (TextView) m_View.findViewById(R.id.votetheme);
		themeView.setText("调查主题:" +m_pVoteNetObj.GetThemeString());
		
		int  btnwidth = layout.getWidth();
		int size = m_pVoteNetObj.GetQuestionCount();
		int tsize = (int)m_VoteContext.getResources().getDimension(R.dimen.TextSize6);
		
		// If this user already has a stored answer, every button below is preset from it and
		// disabled, so the panel is read-only.
		CVoteUserAnswer pAnswer = m_pVoteNetObj.GetUserAnswer(MeetingMgr.MyWebUserID());
		
		
		for (int j=0;j<size;j++)
		{
			LinearLayout btnlayout = new LinearLayout(m_VoteContext);;  
            LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,   
            		LinearLayout.LayoutParams.WRAP_CONTENT);
            btnlayout.setOrientation(LinearLayout.VERTICAL);
            btnlayout.setBackgroundResource(pelbezo.imeeting.R.drawable.linearframe);  
            imagebtn_params.width = btnwidth;
            btnlayout.setLayoutParams(imagebtn_params);
			CVoteQuestion pQuestion = m_pVoteNetObj.GetVoteQuestion(j);
			boolean bAnswer = false;
			int iMyAns = 0;
			if( pAnswer != null )
			{
				bAnswer = true;
				iMyAns = pAnswer.GetAnswer((short)j);
			}
			
			TextView txview = new TextView(m_VoteContext);
			if (1 == pQuestion.bMultipleAnswer)
			{
				txview.setText(""+(j+1)+"."+pQuestion.wsQuestion+".(多选题)");
			}else
			{
				txview.setText(""+(j+1)+"."+pQuestion.wsQuestion+".(单选题)");
			}
			
			txview.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
			txview.setGravity(Gravity.LEFT);
			txview.setPadding(30, 5, 5, 5);
			btnlayout.addView(txview);
			
			VoteQsContent qesCon = new VoteQsContent();
			qesCon.quesType = pQuestion.bMultipleAnswer;
			// Options are labelled by GetIndexStr, which only has letters for indexes 0 to 5.
			int AnsSize = pQuestion.wsQuestionList.size();
			for (int i = 0; i < AnsSize; i++)
			{
				LinearLayout btnlayout2 = new LinearLayout(m_VoteContext);;
				btnlayout2.setOrientation(LinearLayout.VERTICAL);
	            btnlayout2.setLayoutParams(imagebtn_params);
	            btnlayout2.setPadding(30, 5, 30, 5);
				String qsStr = GetIndexStr(i);
				
				HoverButton btn = new HoverButton(m_VoteContext);
				btn.setGravity(Gravity.CENTER_VERTICAL);
				btn.setPadding(20, 0, 0, 0);
				qsStr += pQuestion.wsQuestionList.get(i);
				btn.setTextColor(Color.rgb(0, 0, 0));
				btn.setText(qsStr);
				
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);  // 虽然是按钮，也要显示如TextView一样
				// Height grows with the text size, e.g. tsize 20 gives 25 + 40 = 65 px.
				btn.setHeight(25+tsize*2);
				
				btn.setOnKeyListener(mNewButtonKeyListener);
				btn.setOnTouchListener(mNewButtonTouchListener);
				// Encodes question and option as j*10+i, e.g. question 3 option C gives 2*10+2 =
				// 22; the touch handler decodes it with /10 and %10, which holds only while a
				// question has fewer than 10 options.
				btn.SetCripShort(j*10+i);
				if( bAnswer )
				{
					// Bit i marks option i, e.g. a stored answer of 5 (binary 101) selects A and
					// C.
					int iThisAns = (1<<i);
					if( (iMyAns&iThisAns) != 0 )
					{
						btn.SetFocusStatus(true);
						btn.setBackgroundResource(pelbezo.imeeting.R.drawable.vote_focus);
						btn.setTextColor(Color.rgb(255, 255, 255));
					}else
					{
						btn.setBackgroundResource(pelbezo.imeeting.R.drawable.vote_normal);
						btn.setTextColor(Color.rgb(0, 0, 0));
					}
					btn.setEnabled(false);
				}else
				{
					btn.setBackgroundResource(pelbezo.imeeting.R.drawable.vote_normal);
					btn.setTextColor(Color.rgb(0, 0, 0));	
				}
				btnlayout2.addView(btn);
				btnlayout.addView(btnlayout2);
				qesCon.quesBtn.add(btn);  // 把Button加入到板子中
			}
			layout.addView(btnlayout);
			m_AnsMap.put(j, qesCon);
		}
	}
	
	
	
	// 按钮事件处理
	private View.OnKeyListener mNewButtonKeyListener = new View.OnKeyListener() 
	{
	      public boolean onKey(View viewonkey, int keyCode, KeyEvent event) 
	      {
	    	  boolean bProcessed = false;
	    	  if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && 
	    			  (event.getAction() == KeyEvent.ACTION_DOWN)) 
	    	  {
	    		  
	    		  bProcessed = true;
	    		  viewonkey.setBackgroundResource(pelbezo.imeeting.R.drawable.vote_focus);
	    	  }													   
	    	  return bProcessed;
	      }
    };
    private View.OnTouchListener mNewButtonTouchListener = new View.OnTouchListener()
    {
		public boolean onTouch(View viewonkey, MotionEvent event) 
	      {
	    	  // Acts only on the finger lifting and only while a vote object exists; returning
	    	  // false in every case leaves normal button handling in place.
	    	  if( event.getAction() != MotionEvent.ACTION_UP || m_pVoteNetObj == null )
	    	  {
	    		  return false;
	    	  }
	    	  viewonkey.setBackgroundResource(pelbezo.imeeting.R.drawable.vote_focus);
	    	  HoverButton md = (HoverButton) viewonkey;
	    	  int a = md.GetCripShort();  // 题号*10+选项
	    	  
	    	  int b = a / 10;   // 题号 
	    	  if( m_AnsMap.containsKey( b ) )
		      {
	    		  VoteQsContent focusIter = (VoteQsContent) m_AnsMap.get(b); 
	    		  
	    		  Boolean isFocus = md.GetFocusStatus();
	    		  
	    		  int d = a % 10;  // 选项
	    		  
	    		  // Tapping an unselected option selects it; for single choice every other option
	    		  // in the same question is cleared, while for multiple choice only the tapped one
	    		  // changes.
	    		  if( isFocus == false )
	    		  {
	    			  if( focusIter.quesType == 0 )
	    			  {
	    				  int nsize = focusIter.quesBtn.size();
	    				  for( int i = 0; i < nsize; i++)
			    		  {
	    					  HoverButton idBtn = focusIter.quesBtn.get(i);
	    					  if( i == d )
			    			  {
	    						  idBtn.SetFocusStatus(true);
	    						  idBtn.setBackgroundResource(pelbezo.imeeting.R.drawable.vote_focus);
	    						  idBtn.setTextColor(Color.rgb(255, 255, 255));
			    			  }else
			    			  {
			    				  idBtn.SetFocusStatus(false);
			    				  idBtn.setBackgroundResource(pelbezo.imeeting.R.drawable.vote_normal);
			    				  idBtn.setTextColor(Color.rgb(0, 0, 0));
			    			  }
			    		  }
	    			  }else if( focusIter.quesType == 1 )  // 多选
	    			  {
	    				  HoverButton idBtn = focusIter.quesBtn.get(d);
	    				  idBtn.SetFocusStatus(true);
			    		  idBtn.setBackgroundResource(pelbezo.imeeting.R.drawable.vote_focus);
			    		  idBtn.setTextColor(Color.rgb(255, 255, 255));
	    				  
	    			  }
	    		  }else
	    		  {
	    			  // Tapping a selected option clears it in both question types.
	    			  HoverButton idBtn = focusIter.quesBtn.get(d);
	    			  idBtn.SetFocusStatus(false);
    				  idBtn.setBackgroundResource(pelbezo.imeeting.R.drawable.vote_normal);                        
    				  idBtn.setTextColor(Color.rgb(0, 0, 0));
	    		  }
		      }
	    	  return false;
	      }
    };
    
    
    //Click handler
    public  void SetClickListen(int id,int backid, View nView)
	{
		Button btn = (Button) nView.findViewById(id);
		final int bkgroundid = backid;
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId()) 
				{
					case R.id.votesubmittest:	
						ClickSubmitBtn();
					break;
					
					default:
						btn.setBackgroundResource(bkgroundid);
					break;
				}
			}

		});
	}
    /**
     * Check order matters: a missing vote object and a logged-out state are rejected with a toast
     * first; an incomplete answer returns early and leaves the panel open for corrections.
     */
    private final void ClickSubmitBtn()
	{
    	// 调用提交调查的接口函数，需要先判断当前状态，是否为未提交且允许调查，还是已经提交调查，或者是主持人身份
    	if( null == m_pVoteNetObj )  // 异常逻辑
		{
    		Toast toast = Toast.makeText(m_VoteContext, "抱歉，您已提交或主讲已关闭调查，不能进行提交！", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
    	if(false == MeetingMgr.getInstance().IsMeetingLogined())
		{
			Toast toast = Toast.makeText(m_VoteContext, "当前未在登录状态，不允许提交", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
    	if( CanVote() )
    	{
    		// 检查是不是已经全部回答问题
    		if( !CheckAllAnswer() )
    		{
    			return;
    		}
    		SubmitAnswer();  // 可以投票，进行提交
    	}
    	// Reached after a successful submit or when voting is not allowed; since SubmitAnswer sets
    	// m_bVoted, the answered content stays visible and only the submit button and title dot
    	// are hidden.
    	DealVoteViewChange(false);  //  上面点了提交，调查是关闭的
	}
    /**
     * True only when not voted, the object exists, it holds no answer for this user's web ID, and
     * m_bVoting equals 1; finding a stored answer also sets m_bVoted as a side effect.
     */
    public Boolean CanVote()  // 调查是打开的且自己还没有投票
    {
    	Boolean b;
		if( m_bVoted ) // 已经投过票
		{
			b =Boolean.valueOf((false));
		}
		else if (m_pVoteNetObj == null)
		{
			b =Boolean.valueOf((false));
		}
		else
		{
			CVoteUserAnswer pAnswer = m_pVoteNetObj.GetUserAnswer(MeetingMgr.MyWebUserID());
			if( pAnswer != null )
			{
				b =Boolean.valueOf((false));
				m_bVoted = true;
			}
			else if( m_pVoteNetObj.m_bVoting != 1 )
			{
				b =Boolean.valueOf((false));
			}
			else
			{
				b =Boolean.valueOf((true)); // 还没投票了，还是没有关闭
			}
			
		}
        return b;
    }
	/**
	 * True only when the object exists and GetVoteStatus returns 1.
	 */
	private Boolean IsVoting()
	{
		Boolean b;
		if( m_pVoteNetObj == null )
		{
			b = false;
		}
		else
		{
			int dwStatus = m_pVoteNetObj.GetVoteStatus();
			if( dwStatus == 1 )
			{
				b = true;  // 打开
			}else
			{
				b = false;
			}
		}
		return b;
	}
    /**
     * Builds one answer record from this user's nickname and web ID and appends it to the vote
     * object, then marks the user as voted so CanVote returns false afterwards.
     */
    private void SubmitAnswer()
    {
    	//这里要透过另外一个Obj获取到当前的用户
    	UserMgr.UserInfoData myInfo = UserMgr.getInstance().GetUserDataByID(MeetingMgr.MyUserID());
    	String myName = myInfo.m_NickName;      
    	long webID = myInfo.m_ullWebUserID;
    	
    	int j = 0;
    	m_pVoteNetObj.GetQuestionCount();
    	CVoteUserAnswer pAnswer = new CVoteUserAnswer();
    	pAnswer.m_ullWebUserID = webID;
    	pAnswer.m_wsNickName =  myName;
    	for(Iterator it=m_AnsMap.entrySet().iterator();it.hasNext();)  
    	{  
    		Map.Entry entry =(Map.Entry)it.next(); 
    		int qsnum = (Integer) entry.getKey();
    		VoteQsContent qsContent = (VoteQsContent) entry.getValue();   	
    	
    		int nsize = qsContent.quesBtn.size();
    		 int ans = 0;
    		// Each selected option adds its bit, e.g. B and D selected give 2 + 8 = 10; every
    		// button is disabled as it is read, so the answers become read-only.
    		for (int i=0;i<nsize;i++)
    		 {
    			 HoverButton btn = (HoverButton)qsContent.quesBtn.get(i);
    			 btn.setEnabled(false);   // 灰色
    			 if( btn.GetFocusStatus() )
    			 {
    				 ans += (1<<i); 
    			 }
    		 }
    		pAnswer.Append(ans);
    		j = j + 1;
    	}
    	m_pVoteNetObj.AnsAppend(pAnswer, true, 0);
    	m_bVoted = true;
    }
    /**
     * Collects the 1-based positions of questions with no selected button into one toast and
     * returns false if there is any.
     */
    private boolean CheckAllAnswer()
    {
    	boolean isAllAnswer = true;
    	
    	String strMsg= "当前第 ";
    	String strTemp;
    	String format;
    	Iterator it=m_AnsMap.entrySet().iterator();
    	
    	int iPos = 0;
    	boolean bAnswered = true;
    	while( it.hasNext() )
    	{
    		Map.Entry entry =(Map.Entry)it.next(); 
    		iPos += 1;
    		VoteQsContent qsContent = (VoteQsContent) entry.getValue(); 
    		
    		int nsize = qsContent.quesBtn.size();
    		boolean ansed = false;
    		for (int i=0;i<nsize;i++)
   		 	{
   			 HoverButton btn = (HoverButton)qsContent.quesBtn.get(i);
   			 if( btn.GetFocusStatus() )
   			 {
   				 ansed = true;
   				 break;
   			 }
   		 	}
    		if( !ansed )
    		{
    			isAllAnswer = false;
    			// The first unanswered question uses vote_unfinish and later ones vote_unfinish2,
    			// e.g. questions 2 and 4 unanswered give the first format with 2, then the second
    			// with 4, then the suffix.
    			if( bAnswered )
    			{
    				format = m_VoteContext.getString(R.string.vote_unfinish);
    			}else
    			{
    				format = m_VoteContext.getString(R.string.vote_unfinish2);
    			}
    			bAnswered = false;
    			strTemp = String.format(format, iPos);
                strMsg += strTemp;
    		}
    	}
    	strMsg += " 题未作答";
    	if( !isAllAnswer )
    	{
    		Toast toast = Toast.makeText(m_VoteContext, strMsg, Toast.LENGTH_SHORT);
			toast.show();
    	}
    	return isAllAnswer;
    }
    public void DealVoteViewChange(boolean bVoting)
    {
    	ImageView voteTitlePointView = (ImageView) m_MainView.findViewById(R.id.vote_title_point);
    	RelativeLayout voteContentView = (RelativeLayout) m_View.findViewById(R.id.voteview_withcontent);
    	RelativeLayout voteNoContentView = (RelativeLayout) m_View.findViewById(R.id.voteview_withoutcontent);
    	TextView txtRemind = (TextView) m_View.findViewById(R.id.voteview_remind);
    	// Managers and assistants always get the no-content panel with a remark that results are
    	// not shown on mobile, whatever bVoting is.
    	if( UserMgr.getInstance().IsManagerOrAssister() )
    	{
    		txtRemind.setText("移动端不支持显示课堂调查结果");
    		voteContentView.setVisibility(View.INVISIBLE);
    		voteNoContentView.setVisibility(View.VISIBLE);
    		voteTitlePointView.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
	    	txtRemind.setText("目前没有发布课堂调查");
	    	Button sbtBtn = (Button) m_View.findViewById(R.id.votesubmittest);
	    	{
		    	if( bVoting )
		    	{
		    		voteContentView.setVisibility(View.VISIBLE);
		    		voteNoContentView.setVisibility(View.INVISIBLE);
		    		voteTitlePointView.setVisibility(View.VISIBLE);
		    		sbtBtn.setVisibility(View.VISIBLE);
		    	}else  // 不是调查状态
		    	{
		    		// An unsubmitted panel is emptied, and its map and layout flag are reset, so
		    		// the next vote builds from scratch.
		    		if( !m_bVoted )  // 没有提交，则清空
		    		{
		    			
		    			voteContentView.setVisibility(View.INVISIBLE);
		    			LinearLayout layout = (LinearLayout) m_View.findViewById(R.id.votescrollviewarea);
		    			layout.removeAllViews();
		    			m_AnsMap.clear();
		    			m_bHasLayout = false;
		    			voteNoContentView.setVisibility(View.VISIBLE);
		    		}else
		    		{
		    			voteContentView.setVisibility(View.VISIBLE);
		    			voteNoContentView.setVisibility(View.INVISIBLE);
		    		}
		    		sbtBtn.setVisibility(View.INVISIBLE);
		    		voteTitlePointView.setVisibility(View.INVISIBLE);
		    		
		    	}
	    	}
    	}
    	// postInvalidate only schedules a redraw and may be called from any thread.
    	m_View.postInvalidate();
    	voteContentView.postInvalidate();
    	voteNoContentView.postInvalidate();
    }
    
    public String GetIndexStr(int i)
    {
    	String strIndex = "A: ";
    	// Any index outside 0 to 5 falls back to "A: ".
    	switch(i)
		{
		case 0:
			strIndex = "A: ";
			break;
		case 1:
			strIndex = "B: ";
			break;
		case 2:
			strIndex = "C: ";
			break;
		case 3:
			strIndex = "D: ";
			break;
		case 4:
			strIndex = "E: ";
			break;
		case 5:
			strIndex = "F: ";
			break;
		}
    	return strIndex;
    }
    
}
