/*
 * Drives a meeting's chat and question panels. It wires up their buttons, text boxes, emotion grid
 * and picture panel, and turns chat records into styled list rows. Typed chat text is split into
 * text and emotion chunks and sent as a ChatPDU, while questions go through AskQuestionMgr after
 * length, count and interval checks. Incoming network buffers, recording playback messages and
 * ready PDUs all end in ChatAdapter.onReceive, and chatItemLayout renders each row. initOnCreate
 * must run before the other methods, because they read the pager views, animations and emotion map
 * it sets up. Voice playback state is static, so every instance and every voice click listener
 * sees the same playing file.
 */
package pelbezo.imeeting.viewcontroller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pelbezo.av.AVEngine;
import pelbezo.chat.AskQuestionMgr;
import pelbezo.chat.ChatAdapter;
import pelbezo.chat.ChatListView;
import pelbezo.chat.ChatMgr;
import pelbezo.chat.EmotionImageAdapter;
import pelbezo.chat.EmotionItemView;
import pelbezo.common.AlbumCom;
import pelbezo.common.TfxStr;
import pelbezo.common.VPEditText;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.AudioMgr;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.PrivilegeMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.VideoMgr;
import pelbezo.imeeting.WebDAVServerMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.AskQuestionInfo;
import pelbezo.mtmgr.PDU.ChatInfo;
import pelbezo.mtmgr.PDU.ChatPDU;
import pelbezo.wrfplayer.WrfPlayerCtrlMgr;
import pelbezo.wrfplayer.struct.WrfRecordReaderDef;

/**
 * Gets window-sync and broadcast callbacks from SyncMgr once initOnCreate registers it; unRegister
 * removes both registrations.
 */
public class ChatViewController implements SyncMgr.IWindowSync,SyncMgr.IMsgStation
{
	/**
	 * Root view passed to initOnCreate; clickSendChat, clickShowEmotionView, hideEmotionView and
	 * showVoiceSearchAnim look up children through it rather than through the chat pager.
	 */
	private View m_View = null;
	private IMainActivity m_pIMainActivity = null;
	private long m_LastHandsupTime = 0;
	/**
	 * Emotion key to drawable id, filled by setPicMap. Insertion order is the emotion grid order
	 * that getIdByIndex walks, and the bracketed keys are the exact tokens inserted into the edit
	 * box and matched when sending.
	 */
	public Map<String, Integer> m_PicMap = new LinkedHashMap<String, Integer>();
	/**
	 * True sends to the public chat, false sends privately; checkEnableInput forces it to
	 * whichever mode the current permissions allow.
	 */
	public boolean m_bChatToPub = false;
	/**
	 * Server time in whole seconds at the last chat send; clickSendChat makes attendees wait 5
	 * seconds between sends.
	 */
	private int m_iLastSendChatMsgTime = 0;
	/**
	 * Server time in whole seconds, set even when the question turns out to be a duplicate.
	 */
	private int m_iLastSendQuestionTime = 0;//发送提问消息间隔
	private boolean m_bMICisOpen = false;
	/**
	 * Both pagers come from the main activity in initOnCreate; the question pager may be null,
	 * which checkEnableInput(false) checks.
	 */
	private View m_Pager_ChatView = null;
	private View m_Pager_AskQuestionView = null;
	private ChatAdapter m_ChatAdapter = new ChatAdapter();
	private ChatListView m_ChatListView = null;
	//记录聊天列表位置
	private int m_nFirstVisibleIndex = -1;
	/**
	 * Top offset in pixels of the first visible row, used with m_nFirstVisibleIndex by
	 * setSelectionFromTop after the keyboard hides.
	 */
	private int m_nFirstVisiableY = 0;
	/**
	 * Row count when the keyboard appeared; if the list has grown by the time the keyboard hides,
	 * the list jumps to the bottom instead of restoring the old spot.
	 */
	private int m_nLastItemCount = 0;
	private IMainActivity.ITabViewCallBack m_ITabViewCallBack = null;
	//聊天显示框宽度
	private int m_iChatListViewWidth = 0;
	/**
	 * Durations are milliseconds for Animation.setDuration and ValueAnimator.setDuration; scales
	 * are fractions of full size around the view centre.
	 */
	private static final int PHOTO_ANIM_SEC = 100; // 按下缩小和放开放大的动画时间
    private static final int PHOTO_ANIM_SEC_AE = 200; // 图片按钮变大的动画时间
    private static final float PS_ANIM_SCALE = 0.9f; // 按下缩小后的比例
    private static final float PS_ANIM_SCALE_AE = 0.8f; // 图片变大动画的初始比例
    /**
     * Built once in initOnCreate and reused by m_TextHandler for every swap between the
     * add-picture and send buttons.
     */
    private ScaleAnimation m_addBtnAnimEnlarge = null;
    private ScaleAnimation m_sendBtnAnimEnlarge = null;
    private ScaleAnimation m_addBtnAnimNarrow = null;
    private ScaleAnimation m_sendBtnAnimNarrow = null;
    /**
     * Mutable size that resizeImage reads and then overwrites with the visible, cropped size the
     * caller uses for drawable bounds.
     */
    private class PicSize 
    {
    	private int height;
    	private int width;
    }
    /**
     * One emotion grid cell: the bracketed key to insert into text and the drawable id to show.
     */
    public class PicInfo
    {
    	public String piccontent;
    	public int picid;
    }
    /**
     * Walks m_PicMap in insertion order and returns the entry at nIndex. With 12 emotions, index 0
     * gives the first key and id, and 11 the last; any index above 11 returns null, which the
     * emotion grid uses for its delete cell at 12. An index within range but past the map's size
     * gives a PicInfo with null key and zero id.
     */
    public PicInfo getIdByIndex(int nIndex)
    {
    	if(nIndex<= 11)
    	{
    		PicInfo pinfo = new PicInfo();
    		Iterator<Map.Entry<String, Integer>> it =  m_PicMap.entrySet().iterator();
    		int nBase = 0;
    		while (it.hasNext()) 
    		{
    			Map.Entry<String,Integer> entry = it.next();
    			if(nBase == nIndex)
    			{
    			    pinfo.piccontent = entry.getKey();
    			    pinfo.picid = entry.getValue();
    			    return pinfo;
    			}
    			nBase++;
    		}
    		return pinfo;
    	}
    	else
    		return null;
    }
    public int getMapSize()
    {
    	return m_PicMap.size();
    }
    
    //发送图片按钮大小动画
    private ValueAnimator m_layoutSendAddAnimator = null;
    /**
     * Animates the width of the send/add button container from nStart to nEnd over PHOTO_ANIM_SEC.
     * Each frame writes the value into the layout's params, so the layout must sit in a
     * RelativeLayout for the cast to hold.
     */
    private ValueAnimator createLayoutSendAddAnimator(final int nStart, final int nEnd, final RelativeLayout layout)
    {
    	ValueAnimator animator = ValueAnimator.ofInt(nStart,nEnd);
    	animator.setInterpolator(new LinearInterpolator());
    	animator.setRepeatCount(0);
    	animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    	{
			@Override
			public void onAnimationUpdate(ValueAnimator animation) 
			{
				// ofInt yields Integer values, so this unboxing cast matches what ValueAnimator
				// produces.
				int val = (Integer) animation.getAnimatedValue();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
				lp.width = val;
				layout.setLayoutParams(lp);
			}
		});
    	animator.setDuration(PHOTO_ANIM_SEC);
    	return animator;
    }
    
    
    /*
     * 发送图片按钮变化
     */
    private Handler m_TextHandler = new Handler()
    {
        // Built with the no-argument Handler constructor, so it runs on the looper of the thread
        // that created the controller. initOnCreate gives it to VPEditText; what 1 carries the
        // current text length in arg1 and swaps between the add-picture and send buttons.
        public void handleMessage(Message msg) 
        {
            // Each branch acts only when the target button is not yet visible, so repeated length
            // updates on the same side start no new animation.
            switch (msg.what) 
            {
                case 1: //输入文本变化，更新组件显示
                {
                    int textnum = msg.arg1;
                    Button addPicBtn = (Button)m_Pager_ChatView.findViewById(R.id.addpicturebtn);
                    Button sendBtn = (Button)m_Pager_ChatView.findViewById(R.id.sendchatcontent);
                    RelativeLayout layout = (RelativeLayout)m_Pager_ChatView.findViewById(R.id.sendchatcontent_layout);
                    if(textnum == 0)//文本内容为0，发送按钮隐藏
                    {
                        if(addPicBtn.getVisibility() != View.VISIBLE)
                        {
                        	// AT_MOST with (1 << 30) - 1, the largest size a MeasureSpec can
                        	// encode, lets the button report its natural width. The button may be
                        	// GONE and so lack a fresh measurement.
                        	final int widthMesureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            	            final int heightMesureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            	            sendBtn.measure(widthMesureSpec, heightMesureSpec);
            	            // The container animates from the width of the button being hidden to
            	            // the width of the one being shown.
            	            int iOldWidth = sendBtn.getMeasuredWidth();
            	            int iNewWidth = addPicBtn.getMeasuredWidth();
                            // Ends any half-run scale animations from a fast previous swap before
                            // the new ones start.
                            addPicBtn.clearAnimation();
                            sendBtn.clearAnimation();
                            addPicBtn.bringToFront();
                            addPicBtn.setVisibility(View.VISIBLE);
                            //发送和添加按钮切换时动画
                            addPicBtn.startAnimation(m_addBtnAnimEnlarge);
                            sendBtn.startAnimation(m_sendBtnAnimNarrow);
                            sendBtn.setVisibility(View.GONE);
                            
                            //按钮大小动画
                            if(m_layoutSendAddAnimator != null && m_layoutSendAddAnimator.isRunning())
                            {
                            	// Stops the width animation from an earlier swap so only the new
                            	// animator drives the container width.
                            	m_layoutSendAddAnimator.cancel();
                    			m_layoutSendAddAnimator = null;
                    		}
                    		m_layoutSendAddAnimator = createLayoutSendAddAnimator(iOldWidth, iNewWidth, layout);
                    		m_layoutSendAddAnimator.start();
                        }
                    }
                    else//文本内容不为0，添加按钮隐藏
                    {
                        if(sendBtn.getVisibility() != View.VISIBLE)
                        {
                        	final int widthMesureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            	            final int heightMesureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            	            sendBtn.measure(widthMesureSpec, heightMesureSpec);
            	            // The add-picture button is visible on this path, so its measured
            	            // width from the last layout is current; the send button was just
            	            // measured above.
            	            int iOldWidth = addPicBtn.getMeasuredWidth();
            	            int iNewWidth = sendBtn.getMeasuredWidth();
                            addPicBtn.clearAnimation();
                            sendBtn.clearAnimation();
                            // The container also gets the enlarge animation on this path only, so
                            // any earlier one on it is cleared first.
                            layout.clearAnimation();
                            sendBtn.setVisibility(View.VISIBLE);
                            sendBtn.bringToFront();
                            addPicBtn.startAnimation(m_addBtnAnimNarrow);
                            sendBtn.startAnimation(m_sendBtnAnimEnlarge);
                            addPicBtn.setVisibility(View.GONE);
                            // The send button and its container share one ScaleAnimation instance.
                            layout.startAnimation(m_sendBtnAnimEnlarge);
                            
                            //按钮大小动画
                            if(m_layoutSendAddAnimator != null && m_layoutSendAddAnimator.isRunning())
                            {
                            	m_layoutSendAddAnimator.cancel();
                    			m_layoutSendAddAnimator = null;
                    		}
                    		m_layoutSendAddAnimator = createLayoutSendAddAnimator(iOldWidth, iNewWidth, layout);
                    		m_layoutSendAddAnimator.start();
                        }
                    }
                }
                
            }
            // Lets the base Handler finish with the message after the switch.
            super.handleMessage(msg);
        }
    };
    
    //===========================监听聊天列表滑动===========================
    //监听聊天内容显示栏全部滑动到最后一页
    public void scrollBottomAtLastVisiblePosition()
    {
	    // Follows new messages only when the user was already viewing the end. For example, after
	    // a row is appended to a 10-row list, the last visible position 8 equals count - 2 and the
	    // list moves down; a user reading older rows is left in place.
	    if (m_ChatListView != null && m_ChatListView.getLastVisiblePosition() == (m_ChatListView.getCount() - 2))
	    {
		    // Requests a position 100 past the adapter count, beyond the last row, to move to the
		    // end.
		    m_ChatListView.setSelection(m_ChatAdapter.getCount() + 100);
	    }
    }
    //聊天内容显示栏滑动到底部
    public void scrollBottom()
    {
    	if(m_ChatListView != null)
    	{
    		// Same end-of-list request as above, with no check of the current scroll position.
    		m_ChatListView.setSelection(m_ChatAdapter.getCount() + 100);	
    	}    
    }
    //============================图片相关===========================
    //图片最大高度限制
    public Drawable resizeImage(Bitmap bitmap, PicSize img)
    {
    	// Limits in pixels: at most two thirds of the chat list width by 120dp high on phones,
    	// 175dp square on pads, and at least 40dp each way. The list width comes from the pre-draw
    	// listener set in initOnCreate.
    	int iMaxWidth = m_iChatListViewWidth*2/3;
    	int iMaxHeight = (int)VPUtils.dip2px(120);
    	int iMinWidth = (int)VPUtils.dip2px(40);;
    	int iMinHeight = (int)VPUtils.dip2px(40);;
    	if(VPUtils.isPadDevice())
    	{
    		iMaxWidth = (int)VPUtils.dip2px(175);
        	iMaxHeight = (int)VPUtils.dip2px(175);;
    	}
    	Bitmap resizedBitmap;
    	// scaleImg is the size passed to createScaledBitmap; img becomes the visible crop. They
    	// differ only when a minimum pushes one side up.
    	PicSize scaleImg = new PicSize();;
    	scaleImg.height = img.height;
    	scaleImg.width = img.width;
    	
    	float scale;
    	// If both sides are under the minimum, the longer side is scaled up to the minimum. With a
    	// 40 minimum, a 20x10 image uses scale 40/20 = 2 and becomes 40x20.
    	if(img.width < iMinWidth && img.height < iMinHeight)
    	{
    		if(img.width > img.height)
    		{
    			scale = iMinWidth * 1.0f/img.width;
    		}
    		else
    		{
    			scale = iMinHeight * 1.0f/img.height;
    		}
    		// Compound assignment from float to int truncates toward zero, so scaled sizes round
    		// down.
    		img.height *= scale;
    		img.width *= scale;
    		scaleImg.height = img.height;
        	scaleImg.width = img.width;
    	}
    	else
    	{
    		// Width is capped first, then height, each step keeping the aspect ratio; the height
    		// step sees the already reduced width.
    		if(img.width > iMaxWidth)
    		{
    			scale = iMaxWidth * 1.0f/img.width;
    			img.height *= scale;
    			img.width *= scale;
    		}
    		if(img.height > iMaxHeight)
    		{
    			scale = iMaxHeight * 1.0f/img.height;
    			img.height *= scale; 
    			img.width *= scale;
    		}
    		
    		scaleImg.height = img.height;
        	scaleImg.width = img.width;
    		
        	// After capping, a side below the minimum enlarges the whole scaled bitmap while the
        	// crop grows only on that side. With caps 400x240 and minimum 80, a 60x900 image
        	// becomes 16x240, then scale 5 gives a scaled bitmap of 80x1200 and a crop of 80x240.
        	if(img.width < iMinWidth)
        	{
        		scale = iMinWidth * 1.0f/img.width;
        		img.width *= scale;           		           		
        		scaleImg.height *= scale; 
        		scaleImg.width *= scale;
        	}
        	if(img.height < iMinHeight)
        	{
        		scale = iMinHeight * 1.0f/img.height;
        		img.height *= scale;  
        		scaleImg.height *= scale; 
        		scaleImg.width *= scale;
        	}
    	}
    	
    	// Scales to scaleImg, then crops img from the top-left corner. The min calls keep the crop
    	// inside the scaled bitmap after truncation.
    	resizedBitmap = Bitmap.createScaledBitmap(bitmap, scaleImg.width, scaleImg.height, true);
    	img.width = Math.min(img.width, resizedBitmap.getWidth());
    	img.height = Math.min(img.height, resizedBitmap.getHeight());
    	Bitmap picNewRes = Bitmap.createBitmap(resizedBitmap, 0, 0, img.width, img.height);
    	// Frees the intermediate scaled bitmap only when it is neither the result nor the caller's
    	// input, since the caller still owns and handles the input.
    	if (resizedBitmap != null && resizedBitmap != picNewRes && resizedBitmap != bitmap
                && !resizedBitmap.isRecycled()) 
    	{
                resizedBitmap.recycle();
        }
    	return new BitmapDrawable(picNewRes);
    }
    
    /**
     * Shared by all rows, chatVmgOnClick, onBroadMessage and stopVoiceMsg; chatItemLayout compares
     * each voice file name with it to choose the playing icon.
     */
    public static String m_PlayingVmgName = null;
    public static boolean m_bPlayingVmg = false;
    /**
     * Tick of the last image open, shared by every chatClickableSpan to ignore taps within 2000
     * ticks of each other.
     */
    private static int m_lastTickcountImg = 0;
    /**
     * Tap handler for a downloaded voice message. Tapping the file that is playing stops it;
     * tapping another stops the current one and starts the new one. If an engine call fails, the
     * handler returns before the flags change.
     */
    public static class chatVmgOnClick implements View.OnClickListener
    {
    	public String strFileName = null;
    	
		public void onClick(View v) 
		{
			// The listener acts only when chatItemLayout has set a file name.
			if(strFileName != null)
			{
				AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
				if(avEngine != null)
				{
					String filePath;
					// Recordings and live meetings keep voice files in different directories, so
					// playback mode picks the base path.
					if(iMeetingApp.getInstance().isWrfPlayerMode())
					{
						filePath = WrfPlayerCtrlMgr.getVmgDir()+strFileName;
					}
					else
					{
						filePath = ChatMgr.getVmgDir()+strFileName;
					}
					if(m_bPlayingVmg)//当前正在播放消息
					{
						// compareTo returns 0 only for equal strings, so this is the stop case.
						if(strFileName.compareTo(m_PlayingVmgName) == 0)
						{
							if(!avEngine.EndPlayVoiceMsg())
								return;
							m_bPlayingVmg = false;
						}
						else
						{
							// Switching files ends the old playback before starting the new one; a
							// failed start leaves m_bPlayingVmg false.
							if(!avEngine.EndPlayVoiceMsg())
								return;
							m_bPlayingVmg = false;
							
							if(!avEngine.StartPlayVoiceMsg(filePath))
								return;
							m_bPlayingVmg = true;
							
							m_PlayingVmgName = strFileName;
						}
					}
					else
					{
						// Nothing is playing, so playback simply starts and the name is recorded
						// for later comparisons.
						if(!avEngine.StartPlayVoiceMsg(filePath))
							return;
						m_bPlayingVmg = true;
						
						m_PlayingVmgName = strFileName;
					}
					// Redraws every row so the playing animation moves to the new file or goes
					// away.
					ChatMgr.getInstance().getVC().notifyChatListDataSetChanged();
				}
			}
		}
    }
    /**
     * Listener on a voice bar whose earlier download failed. It asks WebDAVServerMgr for the file
     * again with the third argument true, where chatItemLayout passes false, and removes the file
     * from ChatMgr's failed list so the next layout shows the downloading state.
     */
    public static class redownloadVmgOnClick implements View.OnClickListener
    {
    	public int iPosition;
    	public String strFileName = null;
    	
		public void onClick(View v) 
		{
			// iPosition is the adapter row being redrawn, and is handed on with the file name.
			WebDAVServerMgr.getInstance().getChatVmgFromNet(strFileName, iPosition, true);
			ChatMgr.getInstance().delDownloadFailedVmgs(strFileName);
		}
    }
    
    /**
     * Clickable span over an image whose download failed; tapping it asks for the image again and
     * drops it from the failed list.
     */
    static class redownloadImgClickableSpan extends ClickableSpan
    {
    	public String strTag;		//chat中实际标签
    	public int iPosition;
		@Override
		public void onClick(View widget) 
		{
			// The tag wraps the file name in one character on each side, so cutting the first and
			// last characters gives the bare name; isChatFileTag already required at least three
			// characters.
			String strFileName = strTag.substring(1, strTag.length()-1);
			WebDAVServerMgr.getInstance().getChatImgFromNet(strFileName, iPosition, true);
			ChatMgr.getInstance().delDownloadFailedImgs(strFileName);
			// Redraws the list so the row shows the loading placeholder instead of the error
			// image.
			ChatMgr.getInstance().getVC().notifyChatListDataSetChanged();
		}
    }
    /**
     * Clickable span over a downloaded image that opens it full screen through the main activity.
     */
    static class chatClickableSpan extends ClickableSpan
    {
    	public String strTag;		//chat中实际标签

		@Override
		public void onClick(View widget) 
		{
    		// Ignores a tap that comes within 2000 ticks of the previous one; the tick is shared
    		// across all image spans.
    		if( (VPUtils.timeGetTime() - m_lastTickcountImg) < 2000 )
    			return;
    		m_lastTickcountImg = VPUtils.timeGetTime();
    		
    		// Builds the full path from the bare name, using the recording or live image directory
    		// to match where chatItemLayout loaded it from.
    		String filePath = strTag.substring(1, strTag.length()-1);
    		if(iMeetingApp.getInstance().isWrfPlayerMode())
			{
    			filePath = WrfPlayerCtrlMgr.getImgDir()+filePath;
				
			}
    		else
    		{
    			filePath = ChatMgr.getImgDir()+filePath;
    		}
    		
    		// The activity can be gone, and then the tap does nothing.
    		if ( iMeetingApp.getInstance().getIMainActivity() != null )
    		{
    			iMeetingApp.getInstance().getIMainActivity().onImageViewOpen(filePath);
    		}
		}
    }
    
    //================================聊天处理================================
    public void initOnCreate(View Module_MainView)
    {
        // Must be called once with the main view before the other methods; it stores views, builds
        // animations and emotion data, registers with SyncMgr and hooks every listener.
        m_View = Module_MainView;
        
        // The pager views come from the main activity, so the activity must exist at this point.
        m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
        m_Pager_ChatView = m_pIMainActivity.getChatViewPager();
        m_Pager_AskQuestionView = m_pIMainActivity.getAskViewPager();
        //发送按钮动画
        m_addBtnAnimEnlarge = new ScaleAnimation(PS_ANIM_SCALE_AE, 1.0f, PS_ANIM_SCALE_AE, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Add-picture button grows from 0.8 to full size over 200 ms; the other three animations
        // run 100 ms between full size and 0.9.
        m_addBtnAnimEnlarge.setDuration(PHOTO_ANIM_SEC_AE);
        m_sendBtnAnimEnlarge = new ScaleAnimation(PS_ANIM_SCALE, 1.0f, PS_ANIM_SCALE, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        m_sendBtnAnimEnlarge.setDuration(PHOTO_ANIM_SEC);
        m_addBtnAnimNarrow = new ScaleAnimation(1.0f, PS_ANIM_SCALE, 1.0f, PS_ANIM_SCALE,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        m_addBtnAnimNarrow.setDuration(PHOTO_ANIM_SEC);
        m_sendBtnAnimNarrow = new ScaleAnimation(1.0f, PS_ANIM_SCALE,1.0f, PS_ANIM_SCALE,
        		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        m_sendBtnAnimNarrow.setDuration(PHOTO_ANIM_SEC);
        // Recording playback hides the chat input entirely. Otherwise group meetings start in
        // private mode, and one-to-one meetings start in public mode.
        if(iMeetingApp.getInstance().isWrfPlayerMode())
		{
        	m_pIMainActivity.getChatViewPager().findViewById(R.id.editsentlayout)
        	               .setVisibility(View.GONE);
		}
        else if( !GlobalSetting.getInstance().isOneToOneMode() )
        {
        	// Teachers on a pad also lose the question input; checkEnableInput(false) hides it
        	// again for teachers.
        	m_bChatToPub = false;
        	
        	if(iMeetingApp.getInstance().isTeacherPadMode())
    		{
            	m_pIMainActivity.getAskViewPager().findViewById(R.id.editsentlayout)
            	               .setVisibility(View.GONE);
        		
    		}
        }
        else
        {
        	m_bChatToPub = true;
        }
        
        // Tapping empty chat space closes the keyboard, emotion grid and picture panel through the
        // app-wide helper.
        m_Pager_ChatView.setOnClickListener(new View.OnClickListener() 
        { 
        	@Override 
        	public void onClick(View v) 
        	{ 		
        		iMeetingApp.getInstance().hideAllInputs();
        	} 
        });
        
        // Paired with unRegister; the registration lets SyncMgr call onBroadMessage and the
        // window-sync callbacks.
        SyncMgr.getInstance().registerWindowSync(this);
        SyncMgr.getInstance().registerMsgStation(this);
        
        // Must come before the emotion grid and any row rendering, which read m_PicMap through
        // getIdByIndex and chatItemLayout.
        setPicMap();
        
        // The adapter is given the list too, so it can reach the list when items change.
        m_ChatListView = (ChatListView)m_Pager_ChatView.findViewById(R.id.chatListView);
        m_ChatListView.setAdapter(m_ChatAdapter);//绑定适配器
        m_ChatAdapter.setListView(m_ChatListView);
        
        // Returns false so the list still handles the touch and scrolls; the listener only closes
        // input panels on touch down.
        m_ChatListView.setOnTouchListener(new View.OnTouchListener() 
        {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				if(arg1.getActionMasked() == MotionEvent.ACTION_DOWN)
				{
					iMeetingApp.getInstance().hideAllInputs();
				}
				return false;
			}
		});
        
        m_ChatListView.setOnScrollListener(new AbsListView.OnScrollListener() 
        {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// A finger drag drops the saved keyboard position, so onInputKeyBoardHide will not
				// pull the list back from where the user scrolled.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) 
				{
					// 滑动时按住屏幕 
					m_nFirstVisibleIndex = -1;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				
			}
		});
        View topblock = m_Pager_ChatView.findViewById(R.id.chat_topblock);
        // The top bar with the public-chat switch shows only to teachers in group meetings.
        if(iMeetingApp.getInstance().isTeacherPadMode() || iMeetingApp.getInstance().isTeacherPhoneMode())
        {
        	if(GlobalSetting.getInstance().isOneToOneMode())
        	{
        		topblock.setVisibility(View.GONE);
        	}
	        else
	        {
	        	topblock.setVisibility(View.VISIBLE);
	        }
        }
        else
        {
        	topblock.setVisibility(View.GONE);
        }
        
        ImageButton allowBtn = (ImageButton)m_Pager_ChatView.findViewById(R.id.chat_topblock_allow_btn);
		// Toggles attendee default privilege 1 with PrivilegeMgr, shows a tip for the new state,
		// then redraws the chat input so the switch icon and edit box follow it.
		allowBtn.setOnClickListener(new View.OnClickListener() 
		{
				   @Override
				   public void onClick(View v) 
				   {
					   if(PrivilegeMgr.getInstance().hasAttendeeDefaultPriv(1))
					   {
						   iMeetingApp.getInstance().showAppTips("\u53d6\u6d88\u516c\u804a\u6743\u9650");
						   PrivilegeMgr.getInstance().deAssignAttendeeDefaultPriv(1);
					   }
					   else
					   {
						   iMeetingApp.getInstance().showAppTips("\u6253\u5f00\u516c\u804a\u6743\u9650");
						   PrivilegeMgr.getInstance().assignAttendeeDefaultPriv(1);
					   }
					   checkEnableInput(true);
				   }
		});
        
        //监听聊天显示框大小
        final  ViewTreeObserver mViewTreeObserver = m_ChatListView.getViewTreeObserver();  
        // Records the list width once, on the first draw when layout is known, and removes itself;
        // resizeImage uses that width for the image width limit.
        mViewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() 
        {  
            @Override  
            public boolean onPreDraw() 
            {  
            	//记录聊天显示框宽度  
            	 m_iChatListViewWidth = m_ChatListView.getWidth(); 
            	 m_ChatListView.getViewTreeObserver().removeOnPreDrawListener(this);  
                 return true;   
            }  
        });
        
        // Rows are not clickable as a whole; taps reach only the clickable spans and voice bars
        // inside them.
        m_ChatListView.setClickable(false);
        m_ChatListView.setBackgroundColor(Color.argb(255, 255, 255, 255));
        // Both pagers use the same ids for the send button and text box; the listeners tell them
        // apart by the view they were registered on.
        setImageBtnClickListen(R.id.switch_chat_to, 0, m_Pager_ChatView);
        setClickListen(R.id.sendchatcontent, 0, m_Pager_ChatView);
        setClickListen(R.id.sendchatcontent, 0, m_Pager_AskQuestionView);
        setImageBtnClickListen(R.id.showemotionview, 0, m_Pager_ChatView);
    	setClickListen(R.id.takephotobtn, 0, m_Pager_ChatView);
        setClickListen(R.id.selectpicbtn, 0, m_Pager_ChatView);
        setClickListen(R.id.addpicturebtn, 0, m_Pager_ChatView);
    	VPEditText EdTxt = (VPEditText)m_Pager_ChatView.findViewById(R.id.chatsend);
    	// Connects typing to m_TextHandler so the add-picture and send buttons swap as text
    	// appears or is cleared.
    	EdTxt.setHandler(m_TextHandler);
    	setSendTextListen(R.id.chatsend,m_Pager_ChatView);
    	setSendTextListen(R.id.chatsend,m_Pager_AskQuestionView);
        // Question pager first, then chat pager. The chat call runs last, so its text box is the
        // one that ends with focus.
        checkEnableInput(false);
        checkEnableInput(true);
        
        initialEmotion();
        // The emotion grid starts hidden; clickShowEmotionView opens it.
        LinearLayout emoLay = (LinearLayout)m_Pager_ChatView.findViewById(R.id.expressionlayout);
        emoLay.setVisibility(View.GONE);
        // Posted to run after layout, when the pager width is known.
        adjustPicBtnPos();
        // Teacher phone mode switches the input area, list and picture panel to its own colours
        // and drawables.
        if(iMeetingApp.getInstance().isTeacherPhoneMode())
		{
        	m_ChatListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        	EdTxt.setBackgroundResource(R.drawable.text_wdce_chat_t);
        	EdTxt.setHintTextColor(Color.rgb(51, 51, 51));
        	int bkgColor = iMeetingApp.getInstance().getColor(R.color.vp_bg_panel_t);
        	m_ChatListView.setBackgroundColor(bkgColor);
        	m_Pager_ChatView.setBackgroundColor(bkgColor);
        	View sendchatcontent = m_Pager_ChatView.findViewById(R.id.sendchatcontent);
        	sendchatcontent.setBackgroundResource(R.drawable.bg_btn_blue_h60_t);
        	View editsentlayout = m_Pager_ChatView.findViewById(R.id.editsentlayout);
        	editsentlayout.setBackgroundColor(Color.parseColor("#00000000"));
        	View chatsend_layout = editsentlayout.findViewById(R.id.chatsend_layout);
        	chatsend_layout.setBackgroundColor(Color.parseColor("#00000000"));
        	// Passes -1.0f and 0f to VPUtils.setViewSize for the text box layout.
        	VPUtils.setViewSize(chatsend_layout, -1.0f, 0f);
        	
        	View picturelayout = m_Pager_ChatView.findViewById(R.id.picturelayout);
        	picturelayout.setBackgroundColor(Color.parseColor("#595a5a"));
        	View expressionlayout = m_Pager_ChatView.findViewById(R.id.expressionlayout);
        	expressionlayout.setBackgroundColor(Color.parseColor("#595a5a"));
        	
        	TextView takephotobtn_tip = (TextView)picturelayout.findViewById(R.id.takephotobtn_tip);
        	TextView selectpicbtn_tip = (TextView)picturelayout.findViewById(R.id.selectpicbtn_tip);
        	int txtColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text_l);
            takephotobtn_tip.setTextColor(txtColor);
    		selectpicbtn_tip.setTextColor(txtColor);
    		
    		Button takephotobtn = (Button)picturelayout.findViewById(R.id.takephotobtn);
    		Button selectpicbtn = (Button)picturelayout.findViewById(R.id.selectpicbtn);
    		takephotobtn.setBackgroundResource(R.drawable.icon_more_camera_t);
    		selectpicbtn.setBackgroundResource(R.drawable.icon_more_photo_t);
        	
		}
    }
    
    /**
     * Undoes the SyncMgr registration from initOnCreate; without it SyncMgr keeps sending
     * callbacks to this controller.
     */
    public void unRegister()
    {
    	SyncMgr.getInstance().unRegisterWindowSync(this);
    	SyncMgr.getInstance().unRegisterMsgStation(this);
    }
    /**
     * Order here sets grid cells 0 through 11. Keys are 3 to 5 characters with brackets, which the
     * 3, 4 and 5 character lookups in clickSendChat and the 5-character limit in onReceive depend
     * on.
     */
    private void setPicMap()
    {
        m_PicMap.put("[胜利]",R.drawable.emo0); 
        m_PicMap.put("[不懂]",R.drawable.emo1); 
        m_PicMap.put("[大拇指]",R.drawable.emo2);
        m_PicMap.put("[鼓掌]",R.drawable.emo3);
        m_PicMap.put("[好]",R.drawable.emo4);
        m_PicMap.put("[好厉害]",R.drawable.emo5);
        m_PicMap.put("[迷惑]",R.drawable.emo6);
        m_PicMap.put("[不明白]",R.drawable.emo7);
        m_PicMap.put("[思考]",R.drawable.emo8);
        m_PicMap.put("[鲜花]",R.drawable.emo9);
        m_PicMap.put("[疑问]",R.drawable.emo10);
        m_PicMap.put("[赞]",R.drawable.emo11);
    }
    
    public void setSendTextColor()
    {
    	// Managers get orange text in both input boxes; other users keep the layout's colour.
    	if(UserMgr.getInstance().isManager())
    	{
	    	EditText EdTxt1 = (EditText)m_Pager_ChatView.findViewById(R.id.chatsend);
	    	EditText EdTxt2 = (EditText)m_Pager_AskQuestionView.findViewById(R.id.chatsend);
	    	EdTxt1.setTextColor(Color.rgb(225, 106, 0));
	    	EdTxt2.setTextColor(Color.rgb(225, 106, 0));
    	}
    }
    
    //=========================点击事件处理===========================
    public void setSendTextListen(final int id,final View nView)
    {
    	// Sets focus colouring and emotion-aware delete on the given text box; a null pager is
    	// skipped.
    	if( nView != null )
    	{
	    	final EditText sendText = (EditText)nView.findViewById(id);
	    	sendText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
	    	{
				@Override
				public void onFocusChange(View v, boolean hasFocus) 
				{
					// On focus, managers get orange text, using a slightly different red component
					// from setSendTextColor, and everyone else black.
					if( hasFocus && id == R.id.chatsend )
					{
						if(UserMgr.getInstance().isManager())
						{
							sendText.setTextColor(Color.rgb(255, 106, 0));
						}
						else
						{
							sendText.setTextColor(Color.rgb(0, 0, 0));
						}
					}
				} 
	    	});
	    	// Backspace goes to deleteEmotion, so a whole emotion token is removed as a unit.
	    	sendText.setOnKeyListener( new  View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) 
				{
					boolean keyProcessed = false;
					// A key-down DEL with no selected range is consumed, so the EditText does not
					// delete a second char. A selected range is left to the default delete. Key-up
					// is passed through.
					if ( keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
							&& sendText.getSelectionStart() == sendText.getSelectionEnd() )
					{
						deleteEmotion( sendText );
						keyProcessed = true;
					}
					return keyProcessed;
				}});
    	}
    }
    
    /**
     * Dispatches a Button click by view id. Unmatched ids fall through to a background reset with
     * backid, and every call in initOnCreate passes 0, which clears the background.
     */
    public void setClickListen(final int id,final int backid,final View nView)
    {
    	if( nView != null )
    	{
	    	final Button btn = (Button)nView.findViewById(id);
	    	final int bkgroundid = backid;              
	    	btn.setOnClickListener(new View.OnClickListener() 
	    	{  
	    		@Override 
	    		public void onClick(View v) 
	    		{ 	 
	    			// The ids are the same in both pagers, so v.getId picks the action and the
	    			// nView captured below picks the target pager.
	    			int viewId = v.getId();
	    			if(viewId == R.id.sendchatcontent)
	    			{
						//发送图片or发送消息按钮
						if(nView == m_Pager_ChatView)
						{
							// The send button in the chat pager sends chat; the same id in the
							// question pager submits a question.
							clickSendChat();
						}
						else
						{
							clickSendAsk();
						}
	    			}
	    			else if(viewId == R.id.takephotobtn)
	    			{
						// Camera and album need ChatMgr picture permission; without it a tip is
						// shown and nothing opens.
						if(ChatMgr.getInstance().canSendPic())
						{
							doTakePhoto();
						}
						else
						{
							iMeetingApp.getInstance().showAppTips("\u6ca1\u6709\u53d1\u9001\u56fe\u7247\u7684\u6743\u9650");
						}
	    			}
	    			else if(viewId == R.id.selectpicbtn)
	    			{
						if(ChatMgr.getInstance().canSendPic())
						{
							doIntoAlbum();
						}
						else
						{
							iMeetingApp.getInstance().showAppTips("\u6ca1\u6709\u53d1\u9001\u56fe\u7247\u7684\u6743\u9650");
						}
	    			}
	    			else if(viewId == R.id.addpicturebtn)
	    			{
						switchPictureView();
	    			}
	    			else
	    			{
	    				// Resource 0 removes the background.
	    				btn.setBackgroundResource(bkgroundid); 
	    			}
	    		}
	    	});
    	}
    }
    /**
     * ImageButton version of setClickListen. It has no null check on the pager, so nView must not
     * be null.
     */
    public void setImageBtnClickListen(final int id,final int backid,final View nView)
    {
		final ImageButton imgbtn = (ImageButton)nView.findViewById(id);
    	final int bkgroundid = backid;              
    	imgbtn.setOnClickListener(new View.OnClickListener() 
    	{  
    		@Override 
    		public void onClick(View v) 
    		{ 	 
    			int viewId = v.getId();
    			// Toggles public and private chat, or opens and closes the emotion grid; other ids
    			// reset the image to backid.
    			if(viewId == R.id.switch_chat_to)
    			{
					clickSwitchChatTo();
    			}
    			else if(viewId == R.id.showemotionview)
    			{
					clickShowEmotionView();
    			}
    			else
    			{
					imgbtn.setImageResource(bkgroundid); 
    			}
    		}
    	});
    	
    }

    @Override
	public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj)
	{
		// Broadcast codes 110 to 113 stop any playing voice message and redraw the list; other
		// codes do nothing here.
		switch(uMessage)
		{
			case 13:
			{
				int dwUserID = wParam;
				UserStatusMgr.UserStatusChange change = (UserStatusMgr.UserStatusChange)Obj;
				int m_SyncUserID = MeetingMgr.getInstance().m_SyncUserID;
				if(dwUserID == MeetingMgr.myUserID())
				{
				}
				break;
			}
			case 110:
			case 111:
			case 112:
			case 113:
				// Only the static flag is checked, so the stop also applies to playback started
				// from another instance.
				if(m_bPlayingVmg)
				{
					AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
					if(avEngine != null)
					{
						avEngine.EndPlayVoiceMsg();
					}
					m_bPlayingVmg = false;
					
					notifyChatListDataSetChanged();
				}
				break;
			default:
				break;
		}
	}
    //==================================聊天item相关====================================
    @Override
	public void onSetWindowStatus(String WndName, int dwStatus)
	{
		
	}
    /**
     * Grants speech in AudioMgr, then sets user status 1 only if it is not already set, so
     * repeated calls change nothing.
     */
    private void onSendAudio(int dwUserID)
	{
		AudioMgr.getInstance().allowSpeak(dwUserID);
		
		if (!UserStatusMgr.getInstance().hasUserStatus(dwUserID, 1) )
		{
			// 启动语音传输
			UserStatusMgr.getInstance().enableUserStatus(dwUserID, 1);
		}
	}
	/**
	 * Mirror of onSendAudio: denies speech and clears user status 1 only if it is set.
	 */
	private void onNoSendAudio(int dwUserID)
	{
		AudioMgr.getInstance().denySpeak(dwUserID);

		if ( UserStatusMgr.getInstance().hasUserStatus(dwUserID, 1))
		{
			// 禁止语音传输
			UserStatusMgr.getInstance().disableUserStatus(dwUserID, 1);
		}
	}

	@Override
	public void onSetMeetingMode(byte dwMeetingMode)
	{

	}
	@Override
	public void onUserPrivilegeChange(int dwUserID) 
	{

	}
	@Override
	public void onChairManChange(boolean bOldChairManIsMe)
	{

	}
	@Override
	public void onSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID)
	{
		
	}
	@Override
	public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID, int dwOldWRFPlayingUserID)
	{
		
	}
	
	//======================表情相关=======================
	public boolean isEmotionText(CharSequence cs)
	{
		// Linear scan of the 12 keys. equals matches because deleteEmotion passes a String from
		// String.subSequence.
		boolean res = false;
		Iterator<Map.Entry<String, Integer>> it =  m_PicMap.entrySet().iterator();
		while (it.hasNext()) 
		{
			Map.Entry<String,Integer> entry = it.next();
			if(cs.equals(entry.getKey()))
			{
				res = true;
				break;
			}
		}
		return res;
	}
	
	public void initialEmotion()
	{
		// Fills the emotion grid from EmotionImageAdapter, which calls back into this controller;
		// pads get a fixed 25dp column width.
		GridView g;
		g = (GridView)m_Pager_ChatView.findViewById(R.id.expressionview);
		if(VPUtils.isPadDevice())
		{
			g.setColumnWidth((int)VPUtils.dip2px(25));
		}
		g.setAdapter(new EmotionImageAdapter(iMeetingApp.getInstance().getMainActivity(),this));
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,long id) 
            {
				EditText mEditsend = (EditText) m_Pager_ChatView.findViewById(R.id.chatsend) ;
				
				// Disabled input, for example without chat permission, ignores grid taps.
				if(mEditsend.isEnabled())
				{
					Editable meditsendable = mEditsend.getEditableText();
					// Cell 12 is the delete cell drawn by setEmotionItemView; cells 0 to 11 insert
					// the matching key at the cursor.
					if(position == 12)
					{
						deleteEmotion(mEditsend);
					}
					else
					{
						PicInfo pinfo = new PicInfo(); 
						pinfo = getIdByIndex(position);
						if(pinfo != null)
						{
							SpannableString ss = new SpannableString(pinfo.piccontent);
							// Inserts at the selection start and leaves any selected text in
							// place.
							int positio = mEditsend.getSelectionStart();//获取光标所在位置
							meditsendable.insert(positio, ss);   //光标所在位置插入文字 
						}
					}
				}
            }
        });
	}
	
	/**
	 * Deletes one token before the cursor. For text "ab[xyz]" with the cursor at 7, it finds the
	 * last '[' at 2; if "[xyz]" is an emotion key, positions 2 to 7 go, otherwise only the
	 * character at 6. With the cursor at 0 nothing changes.
	 */
	private void deleteEmotion(EditText mEditsend)
	{
		int selectionStart = mEditsend.getSelectionStart();
        if(selectionStart > 0)
            {
                String body = mEditsend.getText().toString();
                if(!TextUtils.isEmpty(body))
                {
                        // Only text before the cursor is searched, so a bracket after the cursor
                        // never counts.
                        String tempStr = body.substring(0, selectionStart);
                        int i = tempStr.lastIndexOf("[");
                        if(i != -1){
                                CharSequence cs = tempStr.subSequence(i, selectionStart);
                                if(isEmotionText(cs))
                                {
                                	mEditsend.getEditableText().delete(i, selectionStart);
                                }
                                else{
                                	// Not an emotion: removes just the character before the
                                	// cursor, which is the last character of tempStr.
                                	mEditsend.getEditableText().delete(tempStr.length() - 1, selectionStart);
                                }
                        }
                        else{
                        	mEditsend.getEditableText().delete(tempStr.length() - 1, selectionStart);
                        }
                }
        }
	}
	/**
	 * Spaces the camera and album buttons evenly: each left margin is a quarter of the width left
	 * after three 50dp buttons. For a 1080-pixel pager with 150-pixel buttons, that is (1080 -
	 * 450) / 4 = 157 pixels.
	 */
	private void adjustPicBtnPos()
	{
		final RelativeLayout takephotolayout = (RelativeLayout)m_Pager_ChatView.findViewById(R.id.takephotolayout);
		// Posted so the pager has its laid-out width; called straight from initOnCreate, getWidth
		// could still be 0.
		takephotolayout.post(new Runnable()
		{
			@Override
			public void run() 
			{
				int nBtnWidth = (int)VPUtils.dip2px(50);
				int nWidth = m_Pager_ChatView.getWidth();
				int nMargeLeft = (nWidth - 3 * nBtnWidth)/4;
				
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) takephotolayout.getLayoutParams(); 
				//4个参数按顺序分别是左上右下 
				lp.setMargins(nMargeLeft, 0, 0, 0); 
				takephotolayout.setLayoutParams(lp);
			}
		});
		
		final RelativeLayout selectpiclayout = (RelativeLayout)m_Pager_ChatView.findViewById(R.id.selectpiclayout);
		selectpiclayout.post(new Runnable()
		{
			@Override
			public void run() 
			{
				int nBtnWidth = (int)VPUtils.dip2px(50);
				int nWidth = m_Pager_ChatView.getWidth();
				int nMargeLeft = (nWidth - 3 * nBtnWidth)/4;
				
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) selectpiclayout.getLayoutParams(); 
				//4个参数按顺序分别是左上右下 
				lp.setMargins(nMargeLeft, 0, 0, 0); 
				selectpiclayout.setLayoutParams(lp);
			}
		});
	}
	
	//===================聊天消息listview布局==========================
	public void chatItemLayout(ChatAdapter.ChatRecordObject chatObj, View itemView, int iPosition)
	{
	    // Renders one row: the time header, a coloured name prefix, then each ChatInfo chunk in
	    // order as an image span, voice bar, emotion image or coloured text, and finally places
	    // the voice bar inline or below. ChatAdapter calls it for every visible row, so it must
	    // reset every view it might have changed before, because rows are recycled.
	    ChatPDU SPDU = chatObj.m_ChatPDU;
	    // A web user id of 0 never counts as the local user, so records carrying web id 0, such as
	    // those built from recordings, are never shown as sent by or to the local user.
	    boolean bSendFromMe = (SPDU.getSenderWebID() == MeetingMgr.myWebUserID()) && MeetingMgr.myWebUserID() != 0;
		boolean bSendToMe = (SPDU.getSendToWebID() == MeetingMgr.myWebUserID()) && MeetingMgr.myWebUserID() != 0;
		boolean bFromTeacher = SPDU.isTeacher();
		String s = SPDU.PropMap.get(ChatPDU.TIME);
		String strSenderName = SPDU.PropMap.get(ChatPDU.NICKNAME);
		String strDestName = SPDU.PropMap.get(ChatPDU.DESTUSERNAME);
		
	    //1.前缀（姓名）
	    //2.内容
	    TextView contentView = ((ChatAdapter.ChatViewHolder)itemView.getTag()).contentView;
	    // All views come from the ChatViewHolder stored in the row's tag by ChatAdapter.
	    LinearLayout vmgLayout1 = ((ChatAdapter.ChatViewHolder)itemView.getTag()).vmgLayout1;
	    LinearLayout vmgLayout2 = ((ChatAdapter.ChatViewHolder)itemView.getTag()).vmgLayout2;
	    View chatvmgLayout = ((ChatAdapter.ChatViewHolder)itemView.getTag()).chatvmgLayout;
	    ImageView vmgBackView = ((ChatAdapter.ChatViewHolder)itemView.getTag()).vmgBackView;
	    ImageView vmgFrontView = ((ChatAdapter.ChatViewHolder)itemView.getTag()).vmgFrontView;
	    TextView vmgTimeView = ((ChatAdapter.ChatViewHolder)itemView.getTag()).vmgTimeView;
	    ImageView vmgErrorView = ((ChatAdapter.ChatViewHolder)itemView.getTag()).vmgErrorView;
	    
	    LinearLayout chatTime = ((ChatAdapter.ChatViewHolder)itemView.getTag()).chatTime;
	    TextView chatTimeText = ((ChatAdapter.ChatViewHolder)itemView.getTag()).chatTimeText;
	    // The time header shows only when the adapter marked this record; recordings hide it below
	    // regardless.
	    if(chatObj.m_bShowTime)
	    {
	    	chatTime.setVisibility(View.VISIBLE);
	    }
	    else
	    {
	    	chatTime.setVisibility(View.GONE);
	    }
	    // Sets the time text even when the header is hidden, so a recycled row never keeps another
	    // record's time.
	    chatTimeText.setText(SPDU.getChatRecordTime());
	    
	    boolean bVoiceMsg = false;
	    boolean bPriv = false;
	    // Message type 1 is public; any other type is treated as private.
	    if(SPDU.bMessageType != 1)
	    	bPriv = true;
	    SpannableStringBuilder ssContent = new SpannableStringBuilder();
	    String strName;
	    // Recordings show just the sender name. Live rows choose among a fixed prefix for the
	    // local user's own messages, "sender to me", "sender" for public messages, and "sender to
	    // target" for private ones that name a target.
	    if(iMeetingApp.getInstance().isWrfPlayerMode())
	    {
	    	strName = strSenderName;
	    	chatTime.setVisibility(View.GONE);
	    }
	    else
	    {
		    if(bSendFromMe)
		    {
		    	if(!bPriv)
		    		strName = "我：";
		    	else
		    		strName = "我对老师说：";
		    }
		    else if(bSendToMe)
			{
		    	strName = String.format("%s对我说：", strSenderName);
			}
		    else
		    {
		    	if(!bPriv)
		    	{
		    		strName = String.format("%s：", strSenderName);
		    	}
		    	else
		    	{
		    		// A private message without a target name falls back to the plain sender
		    		// prefix.
		    		if((strDestName == null) || (strDestName.isEmpty()))
		    		{
		    			strName = String.format("%s：", strSenderName);
		    		}
		    		else
		    		{
			    		strName = String.format("%s对%s说：", strSenderName, strDestName);
		    		}
		    	}	
		    }
	    }
	    // The prefix gets grey colouring across its whole length; teacher phone mode uses a darker
	    // grey.
	    ssContent.append(strName);
	    if(iMeetingApp.getInstance().isTeacherPhoneMode())
	    {
	    	ssContent.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), ssContent.length()-strName.length(), ssContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	    else
	    {
	    	ssContent.setSpan(new ForegroundColorSpan(Color.rgb(153, 153, 153)), ssContent.length()-strName.length(), ssContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	    //如果包含图片，另起一行
	    boolean bImgMsg = false;
	    // A first pass checks for any image chunk so the content can start on a new line below the
	    // name.
	    for( ChatInfo Info : SPDU.ChatList )
	    {
	    	String imgValue = Info.PropMap.get(ChatPDU.CONIMAGE);
	    	if(imgValue != null && imgValue.compareTo("1") == 0)
	    		bImgMsg = true;
	    }
	    if(bImgMsg)
	    	ssContent.append("\n");
	    
	    // Second pass renders the chunks. A chunk flagged as an image or voice message whose
	    // content fails isChatFileTag is left out, unless it is also flagged as an emotion.
	    for( ChatInfo Info : SPDU.ChatList )
	    {
	    	String imgValue = Info.PropMap.get(ChatPDU.CONIMAGE);
	    	String emoValue = Info.PropMap.get(ChatPDU.CONEMOTION);
	    	String vmgValue = Info.PropMap.get(ChatPDU.CONVOICEMSG);
	    	String vmgLength = Info.PropMap.get(ChatPDU.CONVOICEMSGLEN);
	    	if(imgValue != null && imgValue.compareTo("1") == 0 && isChatFileTag(Info.m_content))
	    	{
				String strTag = Info.m_content;
				ssContent.append(strTag);
				// Strips the wrapper characters; isChatFileTag has already checked the name has no
				// path parts.
				String strFileName = strTag.substring(1, strTag.length()-1);//去尖括号
				String strFilePath = ChatMgr.getImgDir() + strFileName;
				if(iMeetingApp.getInstance().isWrfPlayerMode())
				{
					 strFilePath = WrfPlayerCtrlMgr.getImgDir() + strFileName;
				}
				
				Drawable drawable = null;
				boolean bHasImg = true;
				boolean bDownloadFailed = false;
				// createFromPath returns null for a missing or unreadable file, which starts the
				// placeholder handling below.
				drawable = Drawable.createFromPath(strFilePath);
				boolean bNeedRecycleBitmap = true;
				// A missing image shows the error picture if an earlier download failed or this is
				// a recording; otherwise it shows a loading picture and asks WebDAVServerMgr to
				// fetch the file for this row.
				if (drawable == null) 
				{
					bHasImg = false;
					bNeedRecycleBitmap = false;
					//下载失败
					if(!iMeetingApp.getInstance().isWrfPlayerMode() && ChatMgr.getInstance().checkExistsDownloadFailedImgs(strFileName))
	    			{
						// Failed live downloads get a redownload span further down; recordings get
						// only the error picture.
						bDownloadFailed = true;
						if(iMeetingApp.getInstance().isTeacherPhoneMode())
						{
							drawable = ((Context)iMeetingApp.getInstance().getIMainActivity()).getResources().getDrawable(
								R.drawable.img_error_image_t);
						}
						else
						{
							drawable = ((Context)iMeetingApp.getInstance().getIMainActivity()).getResources().getDrawable(
										R.drawable.img_error_image);
						}
	    			}
	    			else
	    			{
	    				//回放模式
	    				if(iMeetingApp.getInstance().isWrfPlayerMode())
	    				{
	    					bDownloadFailed = true;
	    					drawable = ((Context)iMeetingApp.getInstance().getIMainActivity()).getResources().getDrawable(
									R.drawable.img_error_image);
	    				}
	    				else
	    				{
		    				//从服务器下载图片
		    				if(iMeetingApp.getInstance().isTeacherPhoneMode())
		    				{
		    					drawable = ((Context)iMeetingApp.getInstance().getIMainActivity()).getResources().getDrawable(
		    							R.drawable.icon_chat_loading_t);
		    				}
		    				else
		    				{
		    					drawable = ((Context)iMeetingApp.getInstance().getIMainActivity()).getResources().getDrawable(
		    						R.drawable.icon_chat_loading);
		    				}
			    			// The third argument is false here, while the redownload listeners
			    			// pass true.
			    			WebDAVServerMgr.getInstance().getChatImgFromNet(strFileName, iPosition, false);
	    				}
	    			}
				}
				
				// Placeholders and real images are sized by the same resizeImage rules; the bitmap
				// cast expects bitmap drawables.
				PicSize img = new PicSize();
				Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
	    		img.width = bitmap.getWidth();
	    		img.height = bitmap.getHeight();
				drawable = resizeImage(bitmap, img);
				// Only a bitmap decoded from a file is recycled, once resizeImage has made its own
				// copy; resource placeholders are left alone.
				if (bNeedRecycleBitmap && bitmap != null && bitmap != ((BitmapDrawable) drawable).getBitmap()) 
				{
	                bitmap.recycle();
				}
				// Bounds use the cropped size resizeImage wrote back into img.
				drawable.setBounds(0, 0, img.width, img.height);

				// Downloaded images open on tap; failed live downloads retry on tap; loading
				// placeholders and recording failures get no click span.
				if(bHasImg)
				{
					chatClickableSpan clickSpan = new chatClickableSpan();
					clickSpan.strTag = strTag;
					ssContent.setSpan(clickSpan, ssContent.length()-strTag.length(), ssContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				else if(bDownloadFailed && !iMeetingApp.getInstance().isWrfPlayerMode())
				{
					redownloadImgClickableSpan clickSpan = new redownloadImgClickableSpan();
					clickSpan.strTag = strTag;
					clickSpan.iPosition = iPosition;
					ssContent.setSpan(clickSpan, ssContent.length()-strTag.length(), ssContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				
				// The image span covers the tag text just appended, so the tag is replaced on
				// screen but kept in the text.
				ssContent.setSpan(new ImageSpan(drawable, strTag, ImageSpan.ALIGN_BOTTOM), 
										ssContent.length()-strTag.length(), ssContent.length(), 
										 Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	    	}
	    	else if(vmgValue != null && vmgValue.compareTo("1") == 0 && isChatFileTag(Info.m_content))
	    	{
	    		// Each row has one voice bar, so each voice chunk sets up the same views and the
	    		// last one in the record decides what shows.
	    		bVoiceMsg = true;
	    		String strTag = Info.m_content;
				int iVmgLength = VPUtils.atouid(vmgLength);
				// Bar width grows with the length: 0 gives 100 pixels and 30 gives 30 * 100 / 60 +
				// 100 = 150 pixels, using integer division.
				int showVmgLength = iVmgLength*100/60 + 100;
				ViewGroup.LayoutParams layoutParams = vmgBackView.getLayoutParams();
				layoutParams.width = showVmgLength;
				vmgBackView.setLayoutParams(layoutParams);
				// Shows the length with a trailing double quote, for example 30 becomes 30".
				String strVmgLength = String.format("%d\"", iVmgLength);
				vmgTimeView.setText(strVmgLength);
				String strFileName = strTag.substring(1, strTag.length()-1);//去尖括号
				String strFilePath = ChatMgr.getVmgDir() + strFileName;
				if(iMeetingApp.getInstance().isWrfPlayerMode())
				{
					 strFilePath = WrfPlayerCtrlMgr.getVmgDir() + strFileName;
				}
				
				boolean bHasVmg = false;
				boolean bDownloadFailed = false;
				// Voice files are checked on disk directly, not by decoding as images are.
				File file = new File(strFilePath);  
				if(file.exists())
				{
					bHasVmg = true;
				}
				if(!bHasVmg)
				{
					if(!iMeetingApp.getInstance().isWrfPlayerMode() && ChatMgr.getInstance().checkExistsDownloadFailedVmgs(strFileName))
	    			{
						// A failed live download shows the static voice icon and makes the bar
						// clickable to retry through redownloadVmgOnClick.
						bDownloadFailed = true;
	    				//显示重新下载图标
						vmgBackView.setClickable( true );
	    				if(iMeetingApp.getInstance().isTeacherPhoneMode())
	    				{
	    					vmgFrontView.setBackgroundResource(R.drawable.img_voice03_t);
	    				}
	    				else
	    				{
	    					vmgFrontView.setBackgroundResource(R.drawable.img_voice03);
	    				}
	    				redownloadVmgOnClick click = new redownloadVmgOnClick();
			    		click.strFileName = strFileName;
			    		click.iPosition = iPosition;
			    		vmgBackView.setOnClickListener(click);
	    			}
	    			else
	    			{
	    				//回放模式
	    				if(iMeetingApp.getInstance().isWrfPlayerMode())
	    				{
	    					bDownloadFailed = true;
	    					vmgBackView.setClickable( false );
	    					vmgFrontView.setBackgroundResource(R.drawable.img_voice03);
	    				}
	    				else
	    				{
		    				// While downloading, the bar is not clickable and shows the animated
		    				// downloading drawable.
		    				vmgBackView.setClickable( false );
		    				//从服务器下载
		    				vmgFrontView.setBackgroundResource(R.anim.vp_voice_msg_downloading);
			    			WebDAVServerMgr.getInstance().getChatVmgFromNet(strFileName, iPosition, false);
			    			// The background set just above is an animation resource, so the cast
			    			// holds and the animation has to be started by hand.
			    			AnimationDrawable animation = (AnimationDrawable)vmgFrontView.getBackground();
			                animation.start();
	    				}
	    			}
				}
				else
				{
					// The playing animation shows only for the file held in the static playing
					// name.
					if(m_bPlayingVmg && m_PlayingVmgName.compareTo(strFileName) == 0)
					{
						//此时正在播放，显示播放图标
						if(iMeetingApp.getInstance().isTeacherPhoneMode())
			    		{
			    			vmgFrontView.setBackgroundResource(R.anim.vp_voice_msg_playing_t);
			    		}
						else
						{
							vmgFrontView.setBackgroundResource(R.anim.vp_voice_msg_playing);
						}
						AnimationDrawable animation = (AnimationDrawable)(vmgFrontView.getBackground());
		                animation.start();
					}
					else
					{
						//显示相应大小的消息框
						if(iMeetingApp.getInstance().isTeacherPhoneMode())
			    		{
			    			vmgFrontView.setBackgroundResource(R.drawable.img_voice03_t);
			    		}
						else
						{
							vmgFrontView.setBackgroundResource(R.drawable.img_voice03);
						}
					}
					// Downloaded files get a fresh chatVmgOnClick on every layout, replacing any
					// listener left by the row's earlier content.
					vmgBackView.setClickable( true );
					chatVmgOnClick click = new chatVmgOnClick();
					click.strFileName = strFileName;
					vmgBackView.setOnClickListener(click);
					//回放模式，回放停了就不显示播放图标
					if(iMeetingApp.getInstance().isWrfPlayerMode())
					{
						// During a stopped recording playback the bar shows the static icon and
						// does not respond to taps.
						if(WrfPlayerCtrlMgr.getInstance().isStop())
						{
							if(iMeetingApp.getInstance().isTeacherPhoneMode())
				    		{
				    			vmgFrontView.setBackgroundResource(R.drawable.img_voice03_t);
				    		}
							else
							{
								vmgFrontView.setBackgroundResource(R.drawable.img_voice03);
							}
							vmgBackView.setClickable( false );
						}
					}
				}
				// The error mark replaces the length text whenever the voice file is unavailable
				// and will not download on its own.
				if(bDownloadFailed)
				{
					vmgErrorView.setVisibility(View.VISIBLE);
					vmgTimeView.setVisibility(View.GONE);
				}
				else
				{
					vmgErrorView.setVisibility(View.GONE);
					vmgTimeView.setVisibility(View.VISIBLE);
				}
	    	}
	    	else if(emoValue != null && emoValue.compareTo("1") == 0)
	    	{
	    		String emoKey = Info.m_content;
	    		// Emotion chunks whose key is not in m_PicMap are dropped from the row.
	    		if(m_PicMap.containsKey(emoKey))
	    		{
	    			int picID = m_PicMap.get(emoKey);
	    			Drawable drawable = ((Context)iMeetingApp.getInstance().getIMainActivity()).getResources().getDrawable(picID);
	    			// Emotions are drawn 28 times getDPX high, with width scaled to keep the
	    			// aspect ratio; a 64x64 drawable with getDPX 3 becomes 84x84.
	    			int iEditHeight = iMeetingApp.getInstance().getDPX()*28;
	    			int iEmoitonHeight = drawable.getIntrinsicHeight();
	    			drawable.setBounds(0, 0, drawable.getIntrinsicWidth()*iEditHeight/iEmoitonHeight, iEditHeight);
	    			
	    			ssContent.append(emoKey);
	    			ssContent.setSpan(new ImageSpan(drawable, emoKey, ImageSpan.ALIGN_BOTTOM), 
							ssContent.length()-emoKey.length(), ssContent.length(), 
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	    		}
	    	}
	    	else
	    	{
	    		// Plain text is dark grey, or white in teacher phone mode. Teacher messages are
	    		// orange and the local user's messages blue, and the teacher colour wins.
	    		int clrText = Color.rgb(51, 51, 51);
	    		if(iMeetingApp.getInstance().isTeacherPhoneMode())
	    		{
	    			clrText = Color.rgb(255, 255, 255);
	    		}
	    		if(bFromTeacher)
	    		{
	    			//老师
	    			if(iMeetingApp.getInstance().isTeacherPhoneMode())
	    			{
	    				clrText = Color.rgb(255, 108, 0);
	    			}
	    			else
	    			{
	    				clrText = Color.rgb(255, 106, 0);
	    			}
	    		}
	    		else if(bSendFromMe)
	    		{
	    			//自己
	    			if(iMeetingApp.getInstance().isTeacherPhoneMode())
	    			{
	    				clrText = Color.rgb(2, 144, 202);
	    			}
	    			else
	    			{
	    				clrText = Color.rgb(0, 175, 239);
	    			}
	    		}
	    		
	    		ssContent.append(Info.m_content);
	    		ssContent.setSpan(new ForegroundColorSpan(clrText), 
							ssContent.length()-Info.m_content.length(), ssContent.length(), 
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	}
	    }
	    // Set after every chunk is appended, so all spans are in place when the TextView lays out.
	    contentView.setText(ssContent);
	    
	    //语音适配
	    if(bVoiceMsg)
	    {
	    	// Voice rows choose where the voice bar goes; text rows clear both bar slots below.
	    	boolean res = false;//判断是否单行显示
	    	if(!res)
	    	{
	    		// Usable width is the measured list width minus 20dp; before the list is measured
	    		// this is negative and the bar goes below the text.
	    		int nListWidth = m_ChatListView.getMeasuredWidth() - (int)VPUtils.dip2px(20);
	    		//计算单行时的textview宽度
	    		TextView testView = new TextView(itemView.getContext());
	    		// A throwaway TextView with text size 14 gives a paint to estimate the one-line
	    		// width of the content string.
	    		Paint paint = testView.getPaint();
	    		testView.setTextSize(14);
	    		int testWidth = (int)paint.measureText(ssContent.toString());
	    		//语音条最大宽度
	    		int iMaxVmgWidth = 240;
	    		
	    		// The bar view is detached from both slots first, since a view can have only one
	    		// parent.
	    		vmgLayout1.removeAllViews();
	    		vmgLayout2.removeAllViews();
	    		// If the text plus a 240-pixel bar fits, the bar goes inline in the first slot and
	    		// the text wraps its content. Otherwise it goes in the second slot and the text
	    		// takes the full width.
	    		if(nListWidth > (testWidth + iMaxVmgWidth))
	    		{
	    			vmgLayout1.addView(chatvmgLayout);
	    			vmgLayout1.setVisibility(View.VISIBLE);
	    			vmgLayout2.setVisibility(View.GONE);
	    			ViewGroup.LayoutParams params = contentView.getLayoutParams();
	    			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
	    			contentView.setLayoutParams(params);
	    		}
	    		else
	    		{
	    			vmgLayout2.addView(chatvmgLayout);
	    			vmgLayout1.setVisibility(View.GONE);
	    			vmgLayout2.setVisibility(View.VISIBLE);
	    			ViewGroup.LayoutParams params = contentView.getLayoutParams();
	    			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
	    			contentView.setLayoutParams(params);
	    		}
	    	}
	    }
	    else
	    {
	    	// Clears both slots so a recycled voice row does not leave its bar in a text row.
	    	vmgLayout1.removeAllViews();
	    	vmgLayout2.removeAllViews();
	    	vmgLayout1.setVisibility(View.GONE);
	    	vmgLayout2.setVisibility(View.GONE);
	    	ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			contentView.setLayoutParams(params);
	    }
	}
	
	//标签中的文件名只能是单个文件名，不能包含目录
	private static boolean isChatFileTag(String strTag)
	{
		// Accepts a tag of at least three characters whose inner name has no slash or backslash
		// and is not "." or "..". For example "{a.png}" passes and "{a/b.png}" fails; the name is
		// later appended to a fixed directory.
		if(strTag == null || strTag.length() < 3)
			return false;
		String strFileName = strTag.substring(1, strTag.length()-1);
		return strFileName.indexOf('/') < 0 && strFileName.indexOf('\\') < 0
				&& !strFileName.equals(".") && !strFileName.equals("..");
	}
	
	public void virScrollViewChanged()
	{
		
	}
	public void checkEnableInput(boolean isChatView)
	{
		// Shared tail: the text box and send button are enabled or disabled together from bEnable
		// once the chosen pager's branch has set it.
		boolean bEnable;
		EditText EdTxt;
		Button sendBtn;
		if(isChatView)
		{
			EdTxt = (EditText)m_Pager_ChatView.findViewById(R.id.chatsend);
			sendBtn = (Button)m_Pager_ChatView.findViewById(R.id.sendchatcontent);
			Button addPicBtn = (Button)m_Pager_ChatView.findViewById(R.id.addpicturebtn);
			ImageButton switchBtn = (ImageButton)m_Pager_ChatView.findViewById(R.id.switch_chat_to);
			ImageButton emoBtn = (ImageButton)m_Pager_ChatView.findViewById(R.id.showemotionview);
			LinearLayout emoLay = (LinearLayout)m_Pager_ChatView.findViewById(R.id.expressionlayout);
			// Brings the public or private choice in line with permissions: public without public
			// rights falls back to private, and public-only rights force public. If both are
			// allowed, the user's choice stays.
			if(m_bChatToPub && !ChatMgr.getInstance().canSendChatPub() )
			{
				m_bChatToPub = false;
			}
			else if(ChatMgr.getInstance().canSendChatPub() && !ChatMgr.getInstance().canSendChatPriv())
			{
				m_bChatToPub = true;
			}
			
			// Disabled chat clears any typed text.
			bEnable = ChatMgr.getInstance().canSendChat();
			if(!bEnable)
			{
				EdTxt.setText("");
			}
			
			if(m_bChatToPub)
			{
				switchBtn.setBackgroundResource(R.drawable.switch_gl_btn);
				EdTxt.setHint("\u8bf7\u8f93\u5165\u516c\u804a\u5185\u5bb9");
			}
			else
			{
				switchBtn.setBackgroundResource(R.drawable.switch_sl_btn);
				EdTxt.setHint("\u60f3\u5bf9\u8001\u5e08\u8bf4\u4ec0\u4e48...");
			}
			
			//平板
			if(iMeetingApp.getInstance().isTeacherPadMode())
			{
				// Pad and phone teacher modes show the attendee public-chat privilege as an on/off
				// switch, each with its own icons.
				ImageButton allowBtn = (ImageButton)m_Pager_ChatView.findViewById(R.id.chat_topblock_allow_btn);
				if(PrivilegeMgr.getInstance().hasAttendeeDefaultPriv(1))
				{
					allowBtn.setImageResource(R.drawable.icon_switch_on);
				}
				else
				{
					allowBtn.setImageResource(R.drawable.icon_switch_off);
				}
			}
			else if(iMeetingApp.getInstance().isTeacherPhoneMode())
			{
				ImageButton allowBtn = (ImageButton)m_Pager_ChatView.findViewById(R.id.chat_topblock_allow_btn);
				if(PrivilegeMgr.getInstance().hasAttendeeDefaultPriv(1))
				{
					allowBtn.setImageResource(R.drawable.icon_switch_on_t);
				}
				else
				{
					allowBtn.setImageResource(R.drawable.icon_switch_off_t);
				}
			}
			
			if(switchBtn.getVisibility() != View.VISIBLE)
			{
				switchBtn.setVisibility(View.VISIBLE);
			}
			// The emotion button resets to its normal icon and shows the keyboard icon only while
			// the grid is open and input is enabled.
			emoBtn.setVisibility(View.VISIBLE);
			emoBtn.setBackgroundResource(R.drawable.emotion_btn);
			if(bEnable)
			{
				switchBtn.setEnabled(true);
				emoBtn.setEnabled(true);
				
				if(emoLay.getVisibility() == View.VISIBLE)
					emoBtn.setBackgroundResource(R.drawable.inputboard_btn);
			}
			else
			{
				// Without chat permission the switch and emotion buttons are disabled and the
				// emotion and picture panels close.
				switchBtn.setEnabled(false);
				emoBtn.setEnabled(false);
				if(emoLay.getVisibility() == View.VISIBLE)
				{
					emoLay.setVisibility(View.GONE);
				}
				showHidePictureView(false);
			}
			// Empty text shows the add-picture button and filled text the send button. This sets
			// the state directly, without the m_TextHandler animations.
			EdTxt.setVisibility(View.VISIBLE);
			//发送按钮切换
			if(EdTxt.getText().toString() == null || 
					EdTxt.getText().toString().isEmpty())
			{
				//文本内容为0，发送按钮隐藏
				sendBtn.setVisibility(View.GONE);
				addPicBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				sendBtn.setVisibility(View.VISIBLE);
				addPicBtn.setVisibility(View.GONE);
			}
		}
		else
		{
			// The question pager may be missing; then nothing changes.
			if(m_Pager_AskQuestionView == null)
			{
				return;
			}
			EdTxt = (EditText)m_Pager_AskQuestionView.findViewById(R.id.chatsend);
			sendBtn = (Button)m_Pager_AskQuestionView.findViewById(R.id.sendchatcontent);
			
			ImageView noAskImg = (ImageView)m_Pager_AskQuestionView.findViewById(R.id.noaskques_img);
			TextView noAskText = (TextView)m_Pager_AskQuestionView.findViewById(R.id.noaskques_text);
			
			ImageButton allowBtn = (ImageButton)m_Pager_AskQuestionView.findViewById(R.id.askquestion_topblock_allow_btn);
			
			RelativeLayout editlayout = (RelativeLayout)m_Pager_AskQuestionView.findViewById(R.id.editsentlayout);
			
			if(iMeetingApp.getInstance().isTeacherPhoneMode())
			{
				noAskImg.setBackgroundResource(R.drawable.img_answer_nocontents_t);
			}
			else
			{
				noAskImg.setBackgroundResource(R.drawable.img_answer_nocontents);
			}
			if(VPUtils.isPadDevice())
			{
				noAskText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
			else
			{
				noAskText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			}
			
			// Teachers never type questions here; the input is hidden and the empty-list text and
			// switch show whether submitting is allowed.
			if( iMeetingApp.getInstance().isTeacherPadMode() || iMeetingApp.getInstance().isTeacherPhoneMode() )
			{
				editlayout.setVisibility(View.GONE);
				if(AskQuestionMgr.getInstance().isAllowSubmitQuestion())
				{
					noAskText.setText("\u5f53\u524d\u6ca1\u4eba\u63d0\u95ee");
					if(iMeetingApp.getInstance().isTeacherPadMode())
					{
						allowBtn.setImageResource(R.drawable.icon_switch_on);
					}
					else if(iMeetingApp.getInstance().isTeacherPhoneMode())
					{
						allowBtn.setImageResource(R.drawable.icon_switch_on_t);
					}
				}
				else
				{
					noAskText.setText("\u5f53\u524d\u672a\u5f00\u542f\u63d0\u95ee\u529f\u80fd");
					if(iMeetingApp.getInstance().isTeacherPadMode())
					{
						allowBtn.setImageResource(R.drawable.icon_switch_off);
					}
					else if(iMeetingApp.getInstance().isTeacherPhoneMode())
					{
						allowBtn.setImageResource(R.drawable.icon_switch_off_t);
					}
				}
			}
			else
			{
				editlayout.setVisibility(View.VISIBLE);
				// Students see the question input; without permission the box is cleared and the
				// hint and empty-list text change.
				bEnable = AskQuestionMgr.getInstance().canUseAskQuestion();
				if(!bEnable)
				{
					EdTxt.setText("");
				}
				if(bEnable)
				{
					EdTxt.setHint("\u8bf7\u8f93\u5165\u4f60\u7684\u95ee\u9898...");
					noAskText.setText("\u6682\u65f6\u6ca1\u6709\u4eba\u63d0\u95ee\uff01");
				}
				else
				{
					EdTxt.setHint("\u5f53\u524d\u4e0d\u5141\u8bb8\u63d0\u95ee");
					noAskText.setText("\u8001\u5e08\u8fd8\u672a\u5f00\u542f\u63d0\u95ee\u529f\u80fd\u54e6\u301c");
				}
			}
			// Recomputed for both roles, so for teachers the hidden box is still enabled or
			// disabled by canUseAskQuestion.
			bEnable = AskQuestionMgr.getInstance().canUseAskQuestion();
		}
		EdTxt.setEnabled(bEnable);
		// Focusable follows enabled so a disabled box cannot take the keyboard.
		EdTxt.setFocusable(bEnable);//监听设置焦点
		if(bEnable)
		{
			EdTxt.setFocusableInTouchMode(true);
			// Taking focus when enabled means that of the two pagers, the last one checked holds
			// focus.
			EdTxt.requestFocus();
			if(!iMeetingApp.getInstance().isTeacherPhoneMode())
			{
				// Teacher phone mode keeps the background it set in initOnCreate; other modes
				// switch between enabled and disabled borders.
				EdTxt.setBackgroundResource(R.drawable.border_edit);
			}
			sendBtn.setEnabled(true);
		}
		else
		{
			if(!iMeetingApp.getInstance().isTeacherPhoneMode())
			{
				EdTxt.setBackgroundResource(R.drawable.border_edit_disable);
			}
			sendBtn.setEnabled(false);
		}
	}
	public void clearAll()
	{
		// Clears the tab's unread tip before emptying the adapter, then clears the bullet comments
		// if the main activity and its controller exist.
		if(m_ITabViewCallBack != null)
		{
			m_ITabViewCallBack.clearChatTip();
		}
		m_ChatAdapter.clearItems();
		//清除弹幕
		if(iMeetingApp.getInstance().getIMainActivity() != null)
    	{
			if(iMeetingApp.getInstance().getIMainActivity().getTanmuViewController() != null)
	    	{
				TanmuViewController tanmu = iMeetingApp.getInstance().getIMainActivity().getTanmuViewController();
		    	tanmu.clearAll();
	    	}
    	}
		
	}
	private void clickSwitchChatTo()
	{
		//点击切换聊天对象
		if(ChatMgr.getInstance().canSendChatPub() && ChatMgr.getInstance().canSendChatPriv())//可以发公聊/私聊，才显示
		{
			// Toggles only when both public and private are allowed; otherwise a tip names the one
			// mode available.
			ImageButton button = (ImageButton)m_Pager_ChatView.findViewById(R.id.switch_chat_to);
			m_bChatToPub = !m_bChatToPub;
			// Redraws the input so the switch icon and hint follow the new mode.
			checkEnableInput(true);
			if(m_bChatToPub)
			{
				iMeetingApp.getInstance().showAppTips("\u5207\u6362\u5230\u516c\u804a");
			}
			else
			{
				iMeetingApp.getInstance().showAppTips("\u5207\u6362\u5230\u4e0e\u8001\u5e08\u79c1\u804a");
			}
		}
		else
		{
			if(m_bChatToPub)
			{
				iMeetingApp.getInstance().showAppTips("\u5f53\u524d\u4ec5\u9650\u8fdb\u884c\u516c\u804a\uff01");
			}
			else
			{
				iMeetingApp.getInstance().showAppTips("\u5f53\u524d\u4ec5\u9650\u4e0e\u8001\u5e08\u8fdb\u884c\u79c1\u804a\uff01");
			}
		}
		
	}
	
	private final void clickShowEmotionView()
	{
		//click show the emotion view
		ImageButton imgbtn = (ImageButton)m_Pager_ChatView.findViewById(R.id.showemotionview);
		// The emotion grid is looked up through m_View here, while initOnCreate and
		// checkEnableInput reach it through the chat pager.
		LinearLayout emoLay = (LinearLayout)m_View.findViewById(R.id.expressionlayout);
		// The picture panel and the emotion grid are never open together.
		showHidePictureView(false);
		if(emoLay.getVisibility() == View.VISIBLE)
		{
			imgbtn.setBackgroundResource(R.drawable.emotion_btn);
			emoLay.setVisibility(View.GONE);
			// Posted so the grid is gone before the soft keyboard is asked to show.
			new Handler().post(new Runnable()
			{
				@Override
				public void run() 
				{
					EditText EdTxt = (EditText)m_View.findViewById(R.id.chatsend);
	        		iMeetingApp.getInstance().showSoftInput(EdTxt);
				}
			});
		}
		else
		{
			imgbtn.setBackgroundResource(R.drawable.inputboard_btn);
			emoLay.setVisibility(View.VISIBLE);
			iMeetingApp.getInstance().hideSoftInput();
		}
	}
	
	private final void hideEmotionView()
	{
		// Closes the emotion grid without touching the keyboard; null checks allow calls whose
		// views are absent.
		ImageButton imgbtn = (ImageButton)m_Pager_ChatView.findViewById(R.id.showemotionview);
		LinearLayout emoLay = (LinearLayout)m_View.findViewById(R.id.expressionlayout);
		
		if(imgbtn != null)
		{
			imgbtn.setBackgroundResource(R.drawable.emotion_btn);
		}
		if(emoLay != null)
		{
			emoLay.setVisibility(View.GONE);
		}
	}
	
	public final void showHidePictureView(boolean bShow)
	{
		LinearLayout picturelayout = (LinearLayout)m_Pager_ChatView.findViewById(R.id.picturelayout);
		// Showing closes the keyboard and emotion grid first, then re-spaces the buttons with a
		// post, since the panel's width may only now be laid out.
		if(bShow)
		{
			iMeetingApp.getInstance().hideSoftInput();
			hideEmotionView();
			picturelayout.setVisibility(View.VISIBLE);
			adjustPicBtnPos();
		}
		else
		{
			picturelayout.setVisibility(View.GONE);
		}
	}
	
	private final void switchPictureView()
	{
		// Toggle used by the add-picture button.
		LinearLayout picturelayout = (LinearLayout)m_Pager_ChatView.findViewById(R.id.picturelayout);
		if(picturelayout.getVisibility() == View.VISIBLE)
		{
			showHidePictureView(false);
		}
		else
		{
			showHidePictureView(true);
		}
	}
	public final void refreshInput()
	{
		// Chat pager first, then question pager, so the question box is the last to request focus.
		checkEnableInput(true);
		checkEnableInput(false);
		// postInvalidate can be called from any thread; the checks above touch views directly,
		// though.
		m_Pager_ChatView.postInvalidate();
		m_Pager_AskQuestionView.postInvalidate();
	}
	
	private final  void clickSendAsk()
	{
		//Android Send Ask Question
		 if( !MeetingMgr.getInstance().isMeetingLogined() )//判断是否在上线状态
	     {
			 // Not logged in, or no question rights: a tip is shown and the text stays.
			 iMeetingApp.getInstance().showAppTips("\u5f53\u524d\u672a\u5728\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u5141\u8bb8\u53d1\u9001");
	     }else if(!AskQuestionMgr.getInstance().canUseAskQuestion())//判断是否能提问
	     {
	    	 iMeetingApp.getInstance().showAppTips("\u5f53\u524d\u8bfe\u5802\u4e0d\u5141\u8bb8\u63d0\u95ee\uff01");
	     }
	     else
	     {
	    	 EditText mEditSend = (EditText)m_Pager_AskQuestionView.findViewById(R.id.chatsend);
	    	 // Trailing whitespace is trimmed before the length checks, so blank text sends
	    	 // nothing and shows no tip.
	    	 String strSendText = mEditSend.getEditableText().toString();
	    	    strSendText = TfxStr.trimRight(strSendText);
	    		int showlenght=strSendText.length();
	    		if(showlenght >= 1 )
	    		{
	    			// The array has one spare slot; only the first showlenght characters are
	    			// copied into the question.
	    			char[] sendContent = new char[showlenght+1];
	    			strSendText.getChars(0, showlenght, sendContent, 0);
	    			String strQuestion = String.valueOf(sendContent, 0, showlenght);
	    			// Length is counted in GBK bytes through TfxStr, where a Chinese character
	    			// counts more than an ASCII one.
	    			int strConLength = TfxStr.getStrGBKLen(strQuestion);
	    			// Allowed GBK lengths are 30 to 400 inclusive.
	    			if(strConLength < 30)
	    			{
	    				iMeetingApp.getInstance().showAppTips("\u8f93\u5165\u7684\u6d88\u606f\u8fc7\u77ed\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
	    			}else if(strConLength > 400)
	    			{
	    				iMeetingApp.getInstance().showAppTips("\u5185\u5bb9\u8fc7\u957f\u4e0d\u5141\u8bb8\u53d1\u9001");
	    			}else 
	    			{
	    				//判断是否能提问
    					if( AskQuestionMgr.getInstance().canSubmitQuestion() )
	    				{
    						//判断我的提问数是否>=3
    						if( AskQuestionMgr.getInstance().getMyQuestionCount() >= 3 )
    						{
    							// A user with three questions already recorded cannot add more.
    							iMeetingApp.getInstance().showAppTips("\u4e2a\u4eba\u63d0\u95ee\u6570\u4e0d\u80fd\u8d85\u8fc73\u4e2a\uff01");
    						}else
    						{
    							//发送间隔
    							Date NowServerTime = MeetingMgr.getInstance().getServerTime();
		    					// Server time in whole seconds; truncating to int keeps it
		    					// comparable with the stored value.
		    					int servertime = Long.valueOf(NowServerTime.getTime()/1000).intValue();
		    					// Questions from the same controller must be at least 5 seconds
		    					// apart by server time.
		    					if( (servertime - m_iLastSendQuestionTime) < 5 )
		    		            {
		    						iMeetingApp.getInstance().showAppTips("\u62b1\u6b49\uff0c\u53d1\u9001\u4fe1\u606f\u901f\u5ea6\u8fc7\u5feb\uff01");
		    		            }else
		    		            {
		    		            	// The time is stored before the duplicate check, so a
		    		            	// duplicate also starts the 5-second wait.
		    		            	m_iLastSendQuestionTime = servertime;
		    		            	// A positive id means a question with the same text is already
		    		            	// in the list.
		    		            	int dwQsID = AskQuestionMgr.getInstance().getQsIDByContent(strQuestion);
		    		            	//找到自己提问过的相同问题
		    		            	if( dwQsID>0 )
		    		            	{
		    		            		AskQuestionInfo qtInfo = AskQuestionMgr.getInstance().getQsInfoByID(dwQsID);
		    		            		// For an existing question that this user has not yet
		    		            		// joined and whose state is not 2, sends PDU type 3 with
		    		            		// that id and updates the joined map; every duplicate then
		    		            		// shows a tip.
		    		            		if( qtInfo != null && !AskQuestionMgr.getInstance().getOneAskQsAboutStatus(dwQsID) )
		    		            		{
		    		            			if(qtInfo.m_bState != 2)
					    		            {
		    		            				AskQuestionMgr.getInstance().sendQuesPdu(3,dwQsID,"",(byte)0);
		    		            				AskQuestionMgr.getInstance().dealAskQsAboutMap(dwQsID, false, true);
		    		            			}
		    		            			
		    		            		}
		    		            		iMeetingApp.getInstance().showAppTips("\u5217\u8868\u4e2d\u5df2\u6709\u76f8\u540c\u95ee\u9898\uff01");
		    		            	}
		    		            	else
		    		            	{
		    		            		// A new question goes out as PDU type 1 with its text.
		    		            		AskQuestionMgr.getInstance().sendQuesPdu(1,0,strQuestion,(byte)0);
		    		            	}
		    		            	
		    		            	//清空输入框
		    		            	mEditSend.setText("");
		    		            	// The box is cleared and the keyboard hidden for both new and
		    		            	// duplicate questions.
		    		            	iMeetingApp.getInstance().hideSoftInput();
		    		            }
    						}
    					}else
    					{
    						// canSubmitQuestion refused the question, so it is not sent.
    						iMeetingApp.getInstance().showAppTips("\u63d0\u95ee\u6570\u91cf\u5df2\u8fbe\u5230\u4e0a\u9650\uff01");
    					}
    				}
	    		}
	     }
	}
	private final void clickSendChat()
	{
		// Rule order matters: login, GBK length of at most 400, the public or private permission
		// for the current mode, then the attendee send interval.
		if( !MeetingMgr.getInstance().isMeetingLogined() )//判断是否在上线状态
	     {
			 iMeetingApp.getInstance().showAppTips("\u5f53\u524d\u672a\u5728\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u5141\u8bb8\u53d1\u9001");
	     }else
	     {
	    	 // The text box is found through m_View, which must contain the chat pager's text box.
	    	 EditText mEditSend = (EditText)m_View.findViewById(R.id.chatsend);
	    	 
	    	 String strSendText = mEditSend.getEditableText().toString();
	    	    // Trailing whitespace is trimmed, so text with only spaces sends nothing.
	    	    strSendText = TfxStr.trimRight(strSendText);
	    		int showlenght=strSendText.length();
	    		if(showlenght >= 1 )
	    		{
	    			// One slot larger than the text, which the emotion lookups below rely on so
	    			// reads up to the end of the text stay inside the array.
	    			char[] sendContent = new char[showlenght+1];
	    			strSendText.getChars(0, showlenght, sendContent, 0);
	    			if(TfxStr.getStrGBKLen(String.valueOf(sendContent, 0, showlenght)) > 400)
	    			{
	    				iMeetingApp.getInstance().showAppTips("\u5185\u5bb9\u8fc7\u957f\u4e0d\u5141\u8bb8\u53d1\u9001");
	    			}else 
	    			{
	    				if( m_bChatToPub && !ChatMgr.getInstance().canSendChatPub() )
	    				{
	    					iMeetingApp.getInstance().showAppTips("\u5f53\u524d\u65e0\u516c\u804a\u6743\u9650\uff0c\u4e0d\u5141\u8bb8\u53d1\u9001");
	    				}else if(!m_bChatToPub && !ChatMgr.getInstance().canSendChatPriv())
	    				{
	    					iMeetingApp.getInstance().showAppTips("\u5f53\u524d\u65e0\u79c1\u804a\u6743\u9650\uff0c\u4e0d\u5141\u8bb8\u53d1\u9001");
	    				}
	    				else
	    				{
			    			Date NowServerTime = MeetingMgr.getInstance().getServerTime();
			    			int servertime = Long.valueOf(NowServerTime.getTime()/1000).intValue();
			    			
			    			// The 5-second interval applies only to users for whom isAttendee(0)
			    			// is true; others can send at any rate.
			    			if( UserMgr.getInstance().isAttendee(0) && ((servertime - m_iLastSendChatMsgTime) < 5) )
			            	{
			                	iMeetingApp.getInstance().showAppTips("\u62b1\u6b49\uff0c\u53d1\u9001\u4fe1\u606f\u901f\u5ea6\u8fc7\u5feb\uff01");
			            	}
			    			else
			            	{
			    				// Stored before the message is built, so a send refused later for
			    				// too many emotions or chunks still starts the wait.
			    				m_iLastSendChatMsgTime = servertime;
			    				int clrUserColor = Color.rgb(68,68,68);
								// Users with role 8 or 4 send in orange; others in dark grey. The
								// colour goes into each text chunk's properties.
								if(UserMgr.getInstance().userHaveRole((short)8)||UserMgr.getInstance().userHaveRole((short)4))
								{
									clrUserColor = Color.rgb(255,106,0);
								}
								String strTxtColor = String.valueOf(VPUtils.convertColor(clrUserColor));
								// pos is the start of the text not yet put in a chunk; picCount
								// counts emotions for the three-emotion limit.
								int pos = 0;
								int picCount = 0;
								ChatPDU SChatPDU = new ChatPDU();
								// Splits the text into alternating text and emotion chunks. For
								// "hi[xy]yo" with "[xy]" a key, the scan reaches '[' at 2 and
								// tries lengths 3, 4 and 5; "[xy]" matches at 4, giving chunks
								// "hi", "[xy]" and "yo".
								for( int i=0;i<showlenght;i++ )
								{
									if(sendContent[i] == '[')
									{
										boolean bPic = false;
										String strpic = new String();
										// Shorter keys are tried first. i + n < showlenght + 1
										// means i + n is at most showlenght, so each candidate
										// lies within the text.
										if( (i+3<(showlenght+1)) && m_PicMap.containsKey(String.valueOf(sendContent, i, 3)))
										{
											bPic = true;
											strpic = String.valueOf(sendContent, i, 3);
										}
										else if( (i+4<(showlenght+1)) && m_PicMap.containsKey(String.valueOf(sendContent, i, 4)))
										{
											bPic = true;
											strpic = String.valueOf(sendContent, i, 4);
										}
										else if( (i+5<(showlenght+1)) && m_PicMap.containsKey(String.valueOf(sendContent, i, 5)))
										{
											bPic = true;
											strpic = String.valueOf(sendContent, i, 5);
										}
										if(bPic)
										{
											// The fourth emotion aborts the whole send and keeps
											// the text; nothing has been sent yet.
											if (++picCount > 3) 
								            {
								                iMeetingApp.getInstance().showAppTips("\u6700\u591a\u5141\u8bb8\u53d1\u9001\u4e09\u4e2a\u8868\u60c5");
								                return;
								            }
											// The text before the emotion becomes a chunk even
											// when empty, so an emotion at the cursor start gives
											// an empty text chunk.
											ChatInfo ctinf0 = new ChatInfo();
											ctinf0.m_content = String.valueOf(sendContent,pos,i-pos);
											ctinf0.PropMap.put(ChatPDU.CONCOLOR, strTxtColor);
											SChatPDU.ChatList.add(ctinf0);
											ChatInfo ctinf1 = new ChatInfo();
											ctinf1.m_content = strpic;
											ctinf1.PropMap.put(ChatPDU.CONEMOTION, "1");
											SChatPDU.ChatList.add(ctinf1);		
											// Jumps past the emotion; setting i to pos - 1 lets
											// the loop increment land on the first character after
											// it.
											pos = i + strpic.length();
											i = pos-1;
										}
									}
								}
								// Text after the last emotion, or the whole message if there was
								// none, becomes the final chunk.
								if(pos < showlenght)
								{
									ChatInfo ctinf2 = new ChatInfo();
									ctinf2.m_content = String.valueOf(sendContent,pos,showlenght-pos);
									ctinf2.PropMap.put(ChatPDU.CONCOLOR, strTxtColor);
									SChatPDU.ChatList.add(ctinf2);
								}
								// More than 127 chunks are refused, with a tip, before anything is
								// sent.
								if(SChatPDU.ChatList.size() > 127)
	    		        		{
	    		        			iMeetingApp.getInstance().showAppTips("\u5185\u5bb9\u8fc7\u957f\uff0c\u6216\u8005\u4e3a\u7a7a\u90fd\u4e0d\u5141\u8bb8\u53d1\u9001");
	    		        			return;
	    		        		}
								
								//敏感词过滤弹出提示
								if(ChatMgr.getInstance().doChatFilter(SChatPDU)){
									//提示敏感词
									iMeetingApp.getInstance().showAppTips("\u4f60\u521a\u624d\u53d1\u8868\u7684\u5185\u5bb9\u5305\u542b\u654f\u611f\u8bcd\uff0c\u8bf7\u6ce8\u610f\u8868\u8fbe");
								}
								// When doChatFilter returns true, a warning is shown but the PDU
								// is still sent; the text is then cleared and the keyboard and
								// emotion grid closed.
								ChatMgr.getInstance().sendChatInfo(SChatPDU,m_bChatToPub);
								mEditSend.setText("");
								iMeetingApp.getInstance().hideSoftInput();
								hideEmotionView();
			            	}
	    				}
	    			}
			    }
	    	}
	     }
	
	// Tick of the last gift-button click, the gift panel's send debounce reference.
	private int m_lastGiftBtnTickCount = 0;
	public int getLastGiftBtnTickCount()
	{
		return m_lastGiftBtnTickCount;
	}
	
	public int getChatIndex()
	{
		return m_ChatAdapter.getChatIndex();
	}
	public void notifyChatListDataSetChanged()
	{
		// Goes through the list's getAdapter2 rather than the m_ChatAdapter field, then has that
		// adapter redraw every row.
		ChatAdapter adapter = (ChatAdapter)m_ChatListView.getAdapter2();
		adapter.notifyDataSetChanged();
	}
	/**
	 * Decodes a chat PDU from a network buffer and passes it to the adapter. When the adapter
	 * accepts it, the tab shows an unread tip; when not, the tip is cleared only if the list is
	 * empty.
	 */
	public void onDealChatMessage(ByteBuffer Received)
	{
		if( Received != null )
	    {
			// clear resets position to 0 and limit to capacity, so decoding reads the whole buffer
			// from the start whatever state the caller left it in.
			Received.clear();
	        // 设置字节序
	        Received.order( ByteOrder.LITTLE_ENDIAN );
	        
	        // 解析出来
	        ChatPDU PDU = new ChatPDU();
	        // The PDU is decoded in little-endian byte order, set just above.
	        PDU.decode(Received);
	        if(m_ChatAdapter.onReceive(PDU))
	        {
		        if(m_ITabViewCallBack != null)
		        {
		        	m_ITabViewCallBack.setChatTip();
		        }
	        }else
	        {
	        	if(m_ChatAdapter.getCount() < 1)
	        	{
	        		if(m_ITabViewCallBack != null)
			        {
			        	m_ITabViewCallBack.clearChatTip();
			        }
	        	}
	        }
	    }
	}
	
	/**
	 * Turns a recording chat message into a ChatPDU with the same chunk types clickSendChat and
	 * the network path produce, then hands it to the adapter. Delete messages become either a
	 * clear-all flag or a delete marker for one recorded chat id.
	 */
	public void onReceive(WrfRecordReaderDef.ChatMsg chatMsg)
	{
		// Recording text chunks all use dark grey; sender roles are not known here.
		int txtColor = Color.rgb(68,68,68);
		String strTxtColor = String.valueOf(VPUtils.convertColor(txtColor));
		String strMsgInfo = chatMsg.csMsgInfo;
		ChatPDU SChatPDU = new ChatPDU();
		
		int iPos = 0;
		if(!chatMsg.bDeleteOpt)//不是删除命令
		{
	    		String strPattern = "(\\[[\u4e00-\u9fa5]{1,3}\\])|(\\{\\w{8}\\-\\w{4}\\-\\w{4}\\-\\w{4}\\-\\w{12}\\.(([p|P][n|N][g|G])|([b|B][m|M][p|P])|([j|J][p|P][g|G]))\\})|(\\{\\w{8}\\-\\w{4}\\-\\w{4}\\-\\w{4}\\-\\w{12}\\.([v|V][m|M][g|G])\\}\\{duration\\=[0-9]{1,2}\\})";
				Pattern pattern = Pattern.compile(strPattern);
				Matcher matcher = pattern.matcher(strMsgInfo);
				while(matcher.find())
				{
					int iStart = matcher.start();
					// Text between matches becomes a coloured text chunk.
					if(iStart > iPos)
					{
						ChatInfo chatInfo = new ChatInfo();
						chatInfo.m_content = strMsgInfo.substring(iPos, iStart);
						chatInfo.PropMap.put(ChatPDU.CONCOLOR, strTxtColor);
						SChatPDU.ChatList.add(chatInfo);
					}
					String strMatch = matcher.group();
					// A bracket match of at most 5 characters that is a known key becomes an
					// emotion; an unknown key falls through to the text case below.
					if(strMatch.length() <= 5 && m_PicMap.containsKey(strMatch))
					{//表情
						ChatInfo chatInfo = new ChatInfo();
						chatInfo.m_content = strMatch;
						chatInfo.PropMap.put(ChatPDU.CONEMOTION, "1");
						SChatPDU.ChatList.add(chatInfo);
					}
					else if(strMatch.length() == 42)
					{//图片
						// Image tags are 42 characters: two braces, a 36-character 8-4-4-4-12 name
						// and a 4-character extension. They are upper-cased before use as file
						// names.
						ChatInfo chatInfo = new ChatInfo();
						chatInfo.m_content = strMatch;
						chatInfo.m_content = chatInfo.m_content.toUpperCase();
						chatInfo.PropMap.put(ChatPDU.CONIMAGE, "1");
						SChatPDU.ChatList.add(chatInfo);
					}
					else if(strMatch.length() == 54 || strMatch.length() == 55)
					{//语音
						// Voice matches are the 42-character file tag plus "{duration=", one or
						// two digits and a closing brace, 54 or 55 characters in all.
						String strVmgContent = strMatch.substring(0, 42);
						String strVmgLen = strMatch.substring(42);
						// Drops the 10-character "{duration=" prefix and the closing brace,
						// leaving just the digits, for example "7" or "25".
						strVmgLen = strVmgLen.substring(10,strVmgLen.length()-1);
						ChatInfo chatInfo = new ChatInfo();
						chatInfo.m_content = strVmgContent;
						chatInfo.m_content = chatInfo.m_content.toUpperCase();
						chatInfo.PropMap.put(ChatPDU.CONVOICEMSG, "1");
						chatInfo.PropMap.put(ChatPDU.CONVOICEMSGLEN, strVmgLen);
						SChatPDU.ChatList.add(chatInfo);
					}
					else
					{
						ChatInfo chatInfo = new ChatInfo();
						chatInfo.m_content = strMatch;
						chatInfo.PropMap.put(ChatPDU.CONCOLOR, strTxtColor);
						SChatPDU.ChatList.add(chatInfo);
					}
					// Text after the last match, or the whole message if nothing matched, is added
					// below.
					iPos = matcher.end();
				}
				if(iPos < strMsgInfo.length())
				{
					ChatInfo chatInfo = new ChatInfo();
					chatInfo.m_content = strMsgInfo.substring(iPos, strMsgInfo.length() );
					chatInfo.PropMap.put(ChatPDU.CONCOLOR, strTxtColor);
					SChatPDU.ChatList.add(chatInfo);
				}
				
				// Sender and target ids are written as "0", which chatItemLayout does not treat as
				// the local user; the target name and time are empty.
				SChatPDU.bMessageType = chatMsg.bMessageType;
				SChatPDU.PropMap.put(ChatPDU.WRFCHATID, String.valueOf(chatMsg.dwWrfChatID));
				String date = "";
				String hearer = "";
				String speaker = chatMsg.csCaption;
				speaker = speaker.trim();
				SChatPDU.PropMap.put(ChatPDU.DESTUSERNAME, hearer);
				SChatPDU.PropMap.put(ChatPDU.DESTID, "0");
				SChatPDU.PropMap.put(ChatPDU.DESTWEBID, "0");
				SChatPDU.PropMap.put(ChatPDU.TIME, date);
				SChatPDU.PropMap.put(ChatPDU.NICKNAME, speaker);
				SChatPDU.PropMap.put(ChatPDU.SENDERID, "0");
				SChatPDU.PropMap.put(ChatPDU.SENDERWEBID, "0");
				SChatPDU.PropMap.put(ChatPDU.ENDTAG, "\n");
		}
		else
		{
			//清空公聊
			if(chatMsg.bMessageType == 1 && chatMsg.dwWrfChatID == 0)
			{
				// A delete with message type 1 and chat id 0 clears the public chat; any other
				// delete removes the single recorded chat with that id.
				SChatPDU.PropMap.put(ChatPDU.CHATCLEAR, "1");
			}
			else//删除
			{
				SChatPDU.bMessageType = ChatPDU.MSG_TYPE_DELETE;
				SChatPDU.markDeleted();
				SChatPDU.PropMap.put(ChatPDU.WRFCHATID, String.valueOf(chatMsg.dwWrfChatID));
			}
		}
		// Both built forms go through the same adapter entry point as live PDUs.
		onReceive(SChatPDU);
	}
	
	public void refreshData()
    {
		if(m_ChatAdapter != null)
		{
			m_ChatAdapter.refreshData();
		}
    }
	/**
	 * Adds a ready PDU without touching the unread tip, unlike onDealChatMessage.
	 */
	public void onReceive(ChatPDU item)
	{
		if(m_ChatAdapter != null)
		{
			m_ChatAdapter.onReceive(item);
		}
	}
	/**
	 * Clears the static flag without calling the engine, then redraws so the playing icon stops.
	 */
	public void onRecvEndPlayChatVmg()
	{
		m_bPlayingVmg = false;
		notifyChatListDataSetChanged();
	}
	
	public void stopVoiceMsg(String strVmgName)
	{
		// Stops the engine only when the named file is the one playing; otherwise nothing changes.
		if(m_bPlayingVmg && strVmgName != null && m_PlayingVmgName != null && m_PlayingVmgName.equals(strVmgName))
		{
			AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
			if(avEngine != null)
			{
				avEngine.EndPlayVoiceMsg();
			}
			m_bPlayingVmg = false;
			notifyChatListDataSetChanged();
		}
	}
	//ChatAdapter中创建一个chatItem
	public LinearLayout inflateChatItemView()
	{
		// Rows are inflated with no parent; returns null when the main activity is gone.
		Context pContext = iMeetingApp.getInstance().getMainActivity();
	    if(pContext != null)
	    {
	    	return (LinearLayout)LayoutInflater.from(pContext).inflate(
	    			R.layout.chatitemview, null);
	    }
	    else
	    {
	    	return null;
	    }
	}
	public void setEmotionItemView(EmotionItemView imageview,int position)
	{
		if(imageview != null)
		{
			// Cells 0 to 11 show their emotion drawable through the ChatMgr controller's
			// getIdByIndex; every later position shows the delete icon, which initialEmotion
			// handles at 12.
			if(position <= 11)
			{
				imageview.setImage(ChatMgr.getInstance().getVC().getIdByIndex(position).picid);
			}
			else
			{
				if(iMeetingApp.getInstance().isTeacherPhoneMode())
				{
					imageview.setImage(R.drawable.bg_expression_del_t);
				}
				else
				{
					imageview.setImage(R.drawable.icon_expression_del);
				}
			}
		}
	}
	
	public void onInputKeyBoardShow()
	{
		ImageButton imgbtn = (ImageButton)m_Pager_ChatView.findViewById(R.id.showemotionview);
		LinearLayout emoLay = (LinearLayout)m_Pager_ChatView.findViewById(R.id.expressionlayout);
		imgbtn.setBackgroundResource(R.drawable.emotion_btn);
		emoLay.setVisibility(View.GONE);
		showHidePictureView(false);
		if(m_ChatListView!=null)
		{
			// Saves the first visible row, its top offset and the row count, so the position can
			// be restored once the keyboard is gone.
			m_nFirstVisibleIndex = m_ChatListView.getFirstVisiblePosition();  
			m_nLastItemCount	=	m_ChatListView.getCount();
			// An empty list gives a negative first position, stored as -1, which means no position
			// was saved.
			if(m_nFirstVisibleIndex>=0)
			{
					View itemView = m_ChatListView.getChildAt(0);
					if(itemView!=null)
					{
						m_nFirstVisiableY	=	itemView.getTop();
					}
					else
						m_nFirstVisiableY	=	0;
			}
			else
				m_nFirstVisibleIndex = -1;  
		}
	}
	
	public void onInputKeyBoardHide()
	{
		// Waits 200 ms so the layout can settle after the keyboard closes. It acts only on pads in
		// iMeeting mode, restoring the saved row if the count is unchanged or going to the end if
		// rows were added.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				if(VPUtils.isPadDevice() && iMeetingApp.getInstance().isIMeetingMode())
				{
					if(m_ChatListView!=null && m_nFirstVisibleIndex!=-1 && m_nLastItemCount==m_ChatListView.getCount())
					{
						// 恢复到之前的列表位置
						m_ChatListView.setSelectionFromTop(m_nFirstVisibleIndex,m_nFirstVisiableY);
					}
					else if(m_ChatListView!=null && m_nFirstVisibleIndex!=-1 && m_nLastItemCount<m_ChatListView.getCount())
					{
						m_ChatListView.setSelection(m_ChatListView.getCount() + 100);	
					}
					// Resets the marker so a later hide without a new show does not restore stale
					// values.
					m_nFirstVisibleIndex = -1;
				}
			}
		}, 200);	
	}
	
	public boolean isMICOpen()
	{
		return m_bMICisOpen;
	}
	public void showVoiceSearchAnim()
	{
		ImageView img_voiceView = (ImageView)m_View.findViewById(R.id.imgvoice);
		// Animates the voice icon while the microphone was used recently; otherwise shows the
		// still icon.
		if(AudioMgr.getInstance().isRecentlyMICUsing())
		{
	        img_voiceView.setBackgroundResource(R.anim.vp_voice_search_anim);
	        AnimationDrawable animation =(AnimationDrawable)img_voiceView.getBackground(); 
	        animation.start();  
		}
		else
		{
			img_voiceView.setBackgroundResource(R.drawable.voicesearch_btn_normal);
		}
	}
	
	public void doTakePhoto() 
	{
		// The camera cannot be opened while the local video view is showing.
		if(VideoMgr.getInstance().isShowLocalVideoView())
		{
			iMeetingApp.getInstance().showAppTips("\u6444\u50cf\u5934\u88ab\u5360\u7528\uff0c\u8bf7\u5148\u5173\u95ed");//摄像头被占用
		}
		else
		{
			showHidePictureView(false);
			// The photo goes to a fixed temp file that getPhotoPath returns, so both must build
			// the same path.
			AlbumCom.doTakePhoto(ChatMgr.getChatImgDir()+"chattemp.jpg");
		}
    }
	
	public void doIntoAlbum()
	{
		showHidePictureView(false);
		AlbumCom.doIntoAlbum();
	}
	
	public String getPhotoPath()
	{
		return ChatMgr.getChatImgDir()+"chattemp.jpg";
	}
	
	public Bitmap getSelectPicBmp(Intent data)
	{
		return AlbumCom.getSelectPicBmp(data);
	}
	
	public void doCrop(Intent data) 
	{
    	AlbumCom.doCrop(data);
    }
	
	public Bitmap getCropBmp(Intent data)
	{
		return AlbumCom.getCropBmp(data);
	}
	
	/**
	 * Closes the emotion grid and picture panel; unlike the app-wide hideAllInputs, it leaves the
	 * keyboard alone.
	 */
	public void hideAllInputs() 
	{
    	// 隐藏表情和图片
        hideEmotionView();
        showHidePictureView(false);
    }

	/**
	 * The callback receives the unread tip set and clear calls; until it is set, those calls are
	 * skipped.
	 */
	public void setITabViewCallBack(IMainActivity.ITabViewCallBack callBack)
	{
		m_ITabViewCallBack = callBack;
	}
}
