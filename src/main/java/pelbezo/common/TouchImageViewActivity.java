/*
 * A full-screen image viewer. Each onResume posts a load of the file named by the "FilePath"
 * intent extra into the TouchImageView; a single tap closes the screen, and a long press raises a
 * prompt with two options, save and cancel. The prompt is a RoundCornerListView that
 * PromptPanelAdapter fills from m_PromptPanelDataList. On pad devices it sits centred with rounded
 * corners and scales in and out; on phones it slides up from the bottom. The exit, show and hide
 * paths share m_bTouchPic, which goes false while a show or hide runs so that unforced taps are
 * ignored. Saving copies the source file, under a name with a timestamp, into the image save
 * folder and tells the gallery about it.
 */
package pelbezo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.wrfplayer.WrfPlayerCtrlMgr;

public class TouchImageViewActivity extends BaseActivity implements TouchImageView.OnImageTouchListener {

	/**
	 * The same string is the row title and the key that onItemClick compares, so the shown text
	 * and the save action are tied together.
	 */
	private final String 			PANEL_SAVEPIC = "保存图片";
	private final String 			PANEL_CANCEL = "取消";
	/**
	 * Phone panel height in dp; the slide animations move the panel by this amount after dip2px
	 * converts it.
	 */
	private final int 				PANEL_HEIGHT = 105;
	private final int 				ANIM_RUNTIME = 250;
	private final int 				ANIM_RUNTIME_PAD = 200;						// Pad版提示框的放大/缩小时间
	private final String            PIC_FILE_PREFIX = "chatexport_";
	
	private RelativeLayout 			m_PromptParent = null;						// 提示框的父容器
	private LinearLayout   			m_PromptView = null;						// 提示框
	
	/**
	 * Set false when a show or hide starts and set back to true by a delayed runnable; until then,
	 * any call that is not forced does nothing.
	 */
	private boolean					m_bTouchPic = true;							// 点击屏幕的有效性，用于析构提示框
	
	private TranslateAnimation 		m_AnimUpMove = null;						// 提示框从底部上滑动画(Phone)
	private TranslateAnimation 		m_AnimDownMove = null;						// 提示框从上往下滑动画(Phone)
	private ScaleAnimation		    m_AnimEnlarge = null;						// 提示框中间放大动画(Pad)
	private ScaleAnimation			m_AnimNarrow = null;						// 提示框中间缩小动画(Pad)
	
	private RoundCornerListView  	m_PromptPanel = null;						// 提示框中的控件
	private PromptPanelAdapter 		m_PromptAdapter = null;						// 弹出提示框的适配器
	/**
	 * The adapter holds this same list object, so onItemClick reads the title at the position the
	 * adapter drew.
	 */
	private 	List<Map<String, String>> m_PromptPanelDataList = new ArrayList<Map<String, String>>();	// 提示框的数据
	
	private String 					m_strSrcFilePath = null;					// 原来文件的路径
	private String 					m_strDstFilePath = null;					// 保存文件的路径
	/**
	 * Read once when the activity is built; savePic joins it to the file name without adding a
	 * separator.
	 */
	private String 					m_strDstFileDir = VPUtils.getImageSaveDir();// 文件保存的目标文件夹
	
	@Override
    public void onSingleTouch() {
    	doExit(false);
    }
	
	@Override 
	public void onLongTouch() {
		showPromptParentView(false);
	}

	@Override 
	public void onScaleBegin() {
		
	}
	
	@Override 
	public void onDoubleTap() {
		
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		
		VPLog.logI(" Start");
		setContentView(R.layout.img_view);
		
		TouchImageView pView = (TouchImageView) findViewById(R.id.img_page);
		pView.setOnImageTouchListener(this);
		
		// Kept for savePic; onResume reads the same extra again to load the image.
		m_strSrcFilePath =  getIntent().getStringExtra("FilePath");
		
		initPrompt();
	}
	
	/**
	 * Must run after setContentView, because every view here is found by id; the animations are
	 * built before the listeners that start them are attached.
	 */
	private void initPrompt() {
		// 提示框层，填充整个屏幕
		m_PromptParent = (RelativeLayout)findViewById(R.id.promptViewParent);
		
		// 提示框布局
		m_PromptView = (LinearLayout)findViewById(R.id.promptView);
		
		// 提示框内容层
		if (m_PromptPanel == null) {
			// The null check means the adapter is attached only once.
			m_PromptPanel = (RoundCornerListView) findViewById(R.id.promptpanel);
			m_PromptAdapter = new PromptPanelAdapter(this, m_PromptPanelDataList);
			m_PromptPanel.setAdapter(m_PromptAdapter);
		}
		
		// 如果为平板，则把提示框设置为圆角形式
		if (VPUtils.isPadDevice()) {
			m_PromptView.setBackgroundResource(R.drawable.list_corner_round);
			m_PromptPanel.setBackgroundResource(R.drawable.list_corner_round);
			// Turns on the selector swap per row so the pressed highlight follows the rounded pad
			// panel; phones keep square rows.
			m_PromptPanel.setRoundCorner(true);
		} else {
			m_PromptPanel.setRoundCorner(false);
		}
		
		// 初始化提示框数据源 
		initPromptData();
		
		// 初始化提示框的动画
		initPromptAnim();
		
		// 调整提示框的位置
		adjustPromptViewPos();
		
		// 设置事件监听
		setPromptListener();
	}
	
	/**
	 * Each call adds two more rows; initPrompt is where it is called.
	 */
	private void initPromptData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("optiontitle", PANEL_SAVEPIC);
		m_PromptPanelDataList.add(map);
		
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("optiontitle", PANEL_CANCEL);
		m_PromptPanelDataList.add(map1);
		
		if (m_PromptAdapter != null) {
			// The adapter already holds this list, so the notify only makes it redraw with the new
			// rows.
			m_PromptAdapter.onNotifyDataSetChanged();
		}
	}
	
	private void initPromptAnim() {
		if (VPUtils.isPadDevice()) {
			// Pad: scales from 70% to full size around the view's centre, and the narrow animation
			// runs the same way back.
			m_AnimEnlarge = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			m_AnimEnlarge.setDuration(ANIM_RUNTIME_PAD);
			
			m_AnimNarrow = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			m_AnimNarrow.setDuration(ANIM_RUNTIME_PAD);
		} else {
			// 初始化动画
			int nListHeight = (int) VPUtils.dip2px(PANEL_HEIGHT);
			// Phone: starts one panel height below the resting place and slides up; the down
			// animation reverses this.
			m_AnimUpMove = new TranslateAnimation(0, 0, nListHeight, 0);
			m_AnimUpMove.setDuration(ANIM_RUNTIME);
			m_AnimDownMove = new TranslateAnimation(0, 0, 0, nListHeight);
			m_AnimDownMove.setDuration(ANIM_RUNTIME);
		}
	}
	
	@Override 
	protected void onResume() {
		// Read before super.onResume so the value shows the state from before this resume.
		boolean isCurrent = iMeetingApp.getInstance().m_pCurrentActivity == this;
		
		super.onResume();
		
		VPLog.logI(" Resume");
		
		// Uses the main activity's requested orientation so this screen matches it.
		if (iMeetingApp.getInstance().getMainActivity() != null) {
			int iOrientationType = iMeetingApp.getInstance().getMainActivity().getRequestedOrientation();
			if (getRequestedOrientation() != iOrientationType) {
				setRequestedOrientation(iOrientationType);
			}
		}
		
		// 回放模式下，记录暂停前的播放状态为暂停
		if (iMeetingApp.getInstance().isWrfPlayerMode() && isCurrent) {
			// Runs only if this screen was already current before resuming.
			WrfPlayerCtrlMgr.getInstance().setStatusBeforePause(WrfPlayerCtrlMgr.PLAY_STATUS.PS_PAUSE);
		}
		
		// Runs after onResume returns, not inside it; the image is loaded again on every resume.
		new Handler().post(new Runnable(){
			@Override
			public void run() {
				String strFilePath =  getIntent().getStringExtra("FilePath");
				viewImage(strFilePath);
			 }
		});
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		
		VPLog.logI(" Pause");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back forces the exit even while m_bTouchPic is false; the key still goes on to
				// super afterwards.
				doExit(true);
				break;	
		}
	
		return super.onKeyDown(keyCode, event);
	}

    public void doExit(boolean bForceCall){
    	if (m_bTouchPic || bForceCall) {
    		finish();
    		// Must come right after finish for the fade to replace the default transition.
    		overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
    	}
    }
    
    @SuppressLint("ShowToast") 
	public void savePic() {
		// The path is trimmed only for the File, so spaces around the extra do not break the
		// lookup.
		File source = new File(m_strSrcFilePath.trim());
		
		String strSrcFileName = source.getName();						// 源文件的名称
		// E.g. "photo.jpg" becomes "chatexport_" plus a 14-digit local timestamp plus ".jpg".
		String strDstFileName = createFileName(strSrcFileName);
		
		m_strDstFilePath = m_strDstFileDir + strDstFileName;	// 目标路径
		
		File destination = new File(m_strDstFilePath.trim());
		
		// The gallery is told about the file, and the success tip shown, only when the copy
		// reports true.
		boolean bRet = VPUtils.copyfile(source, destination, true);
		if (bRet) {
			VPUtils.noticeAlbums(this, destination);	// 通知相册
			iMeetingApp.getInstance().showAppTips("图片已保存至/" + m_strDstFileDir + " 文件夹");
		} else {
			iMeetingApp.getInstance().showAppTips("图片保存失败");
		}
    	
    }
	
    private String createFileName(String strSrcFileName) {
    	
    	// split takes a regex, so the dot sits in a class to match a plain '.'. The last token is
    	// the suffix: "a.b.png" gives ".png", but "img" has no dot and gives ".img".
    	String[] token = strSrcFileName.split("[.]");				// 源文件的后缀
    	
		String strSuffix = "." + token[token.length - 1];
		
		Date curTime = new Date();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");  
		String dateString = formatter.format(curTime);
		
		return PIC_FILE_PREFIX + dateString + strSuffix;
    }
    
    private void hidePromptParentView(boolean bFroceCall) {
    	// Carries on only when no show or hide is running, or when forced. Clearing the flag
    	// blocks single-tap exits and further unforced shows and hides until the delayed reset.
    	if (m_bTouchPic || bFroceCall) {
    		m_bTouchPic = false;
    	} else {
    		return;
    	}
    	
    	if (VPUtils.isPadDevice()) {		// Pad版
    		m_PromptView.clearAnimation();
    		m_PromptView.startAnimation(m_AnimNarrow);							// 缩小
    		// The layer is hidden only after the 200 ms shrink ends, so the animation stays
    		// visible all the way through.
    		new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					m_PromptParent.setVisibility(View.GONE);
				}
			}, ANIM_RUNTIME_PAD);
    	} else {
    		m_PromptView.clearAnimation();
    		m_PromptView.startAnimation(m_AnimDownMove);
    		// Same as the pad path, but it waits for the 250 ms slide down.
    		new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				m_PromptParent.setVisibility(View.GONE);
    			}
    		}, ANIM_RUNTIME);
    	}
    	
		// 无论哪种情况下，延时后最终给在此置为true
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resets after a fixed 1000 ms, longer than either hide animation, so taps stay
				// blocked for a while after the panel is gone.
				m_bTouchPic = true; 
			}
		}, 1000); 
    }
    
    private void showPromptParentView(boolean bForceCall) {
    	if (m_bTouchPic || bForceCall) {
    		m_bTouchPic = false;
    	} else {
    		return;
    	}
    	
		// Made visible before the animation starts, so the panel coming in can be drawn.
		m_PromptParent.setVisibility(View.VISIBLE);
		
		if (VPUtils.isPadDevice()) {		// Pad版
			m_PromptView.clearAnimation();
			m_PromptView.startAnimation(m_AnimEnlarge);						// 中间放大动画
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Unlike hiding, taps are allowed again as soon as the 200 ms enlarge ends.
					m_bTouchPic = true; 
				}
			}, ANIM_RUNTIME_PAD);
		} else {
			m_PromptView.clearAnimation();
			m_PromptView.startAnimation(m_AnimUpMove);						// 底部上滑动画
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Phones allow taps again once the 250 ms slide up ends.
					m_bTouchPic = true; 
				}
			}, ANIM_RUNTIME);
		}
    }
    
    private void adjustPromptViewPos() {
    	// The params are changed in place; this runs from onCreate, before the first layout pass.
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)m_PromptView.getLayoutParams();
    	if (VPUtils.isPadDevice()) {
    		// The pad panel sits centred at 500 dp wide; the phone panel is pinned to the bottom
    		// edge, where the slide animations start and end.
    		params.addRule(RelativeLayout.CENTER_IN_PARENT);
    		
    		params.width = (int) VPUtils.dip2px(500);
    	} else {
    		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
    	}
    }
	
	private void setPromptListener() {	
		// Returning true consumes each touch that reaches the full-screen layer, so none of them
		// passes through to the image behind it.
		m_PromptParent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_UP:
						// Not forced, so a finger-up while a show or hide runs leaves the prompt
						// as it is.
						hidePromptParentView(false);
						break;
				}
				
				return true;
			}
		});
		
		m_PromptPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list the adapter draws from.
				String strTitle = m_PromptPanelDataList.get(position).get("optiontitle");
				if (strTitle != null) {
					if (strTitle.equalsIgnoreCase(PANEL_SAVEPIC)) {
						savePic();
					}
					
					// Forced, so either option closes the prompt even while an animation runs;
					// save finishes its copy first.
					hidePromptParentView(true);
				}
			}
		
		}); 
    }
	
	public void viewImage(String strFilePath) {
		 	TouchImageView imgPage = (TouchImageView) findViewById(R.id.img_page);				
           
		    // Called from the runnable that onResume posts, so the file is read on the main
		    // thread.
		    Bitmap imgObj = VPUtils.loadImg(strFilePath);

			imgPage.setImageBitmap(imgObj);
	}
	
	/**
	 * An inner class, so getView can use m_PromptPanel as the parent when inflating.
	 */
	class PromptPanelAdapter extends BaseAdapter{
        private LayoutInflater 		m_listContainer; 						// 视图容器
        
        private Context 			m_context ;
        /**
         * The same list object the activity passes in, not a copy.
         */
        private	List<Map<String,String>> m_MapItems;
        
        /**
         * 定义ListItemView类，用于封装界面上显示ListView的每个Item的所有控件
         */
        public final class ListItemView {
        	
            private TextView 		optionTitle = null;           				// 选择项标题
            private LinearLayout 	nextBlank = null;							// 分割线
        }

        
        public PromptPanelAdapter(Context context, List<Map<String,String>> MapItems) {
        	this.m_context = context;
        	m_listContainer = LayoutInflater.from(m_context);
			this.m_MapItems = MapItems;
		}
        
        @Override
        public int getCount() {
        	return m_MapItems.size();
        }
        
    	@Override
    	public Object getItem(int position) {
    		return this.m_MapItems.get(position);
    	}
    	
    	@Override
    	public long getItemId(int position) {
    		return position;
    	}
    	
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListItemView  listItemView = null;

            // A new row is inflated and its child views are kept in its tag; a recycled row uses
            // the kept views instead of finding them again.
            if (convertView == null) {
                listItemView = new ListItemView();
                
                if (m_PromptPanel != null) {
                	// Inflating against the list with attachToRoot false gives the row layout
                	// params for the list without adding it to the list.
                	convertView = m_listContainer.inflate(R.layout.promptpanel_item, m_PromptPanel, false);
                }
                else {
                	convertView = m_listContainer.inflate(R.layout.promptpanel_item, null);
                }
                
                listItemView.optionTitle = (TextView) convertView.findViewById(R.id.optionTitle); 
                listItemView.nextBlank = (LinearLayout)convertView.findViewById(R.id.next_blank);
                
                convertView.setTag(listItemView);
                
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            
            String strTitle = m_MapItems.get(position).get("optiontitle");
            listItemView.optionTitle.setText(strTitle);
            
            // Pad rows get a 55 dp title height, set on the params in place each time a row is
            // bound.
            if (VPUtils.isPadDevice()) {
            	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)listItemView.optionTitle.getLayoutParams();
            	lp.height = (int) VPUtils.dip2px(55);
            }
            
            // A divider shows under every row but the last, e.g. with the two options only row 0
            // gets one; on pads it becomes a 1 px grey line.
            if (position != (m_MapItems.size()-1))
            {
            	listItemView.nextBlank.setVisibility(View.VISIBLE);
            	if (VPUtils.isPadDevice()) {
            		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)listItemView.nextBlank.getLayoutParams();
            		lp.height = 1;
            		listItemView.nextBlank.setBackgroundColor(Color.rgb(205, 205, 205));
            	}
            }
            else
            {
            	listItemView.nextBlank.setVisibility(View.GONE);
            }
            
            return convertView;
        }
        
        /**
         * Passes the call on to notifyDataSetChanged; initPromptData calls it after adding rows.
         */
        public void onNotifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

}
