/*
 * Shows a course-evaluation web page inside a WebView and closes the hosting screen once the page
 * reports a result. The hosting code builds the controller with its Activity context, then calls
 * initOnCreate with the inflated layout; it sets up pad or phone controls, configures the WebView
 * and loads the URL from getEvaluateURL. A WebViewClient then drives the progress bar and status
 * text, and a finished URL containing "msg" goes to onEvaluated. That method marks the meeting as
 * evaluated and schedules doExit on m_exitHandler, which doExit and destroyWebview both clear so a
 * queued exit cannot run later.
 */
package pelbezo.imeeting.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MainActivityHD;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class EvaluateController {

	View m_View = null;
	private WebView					m_evatuleHtml;
	private ProgressBar				m_progressBar;
	private TextView				m_text;
	/**
	 * Close animations read from the theme by initAnim; they are set only on pad devices and used
	 * only in the pad branch of doExit.
	 */
	protected int	m_activityCloseEnterAnimation;
	protected int	m_activityCloseExitAnimation;
	CustomActionbar m_actionbar = null;
	/**
	 * Holds the delayed exit posted by onEvaluated; its callbacks run on the looper of the thread
	 * that built this controller.
	 */
	private Handler m_exitHandler = new Handler();
	/**
	 * Set by onReceivedError and read in onPageFinished to choose between the error text and the
	 * loaded page; no code here clears it.
	 */
	private boolean					m_loadError = false;
	private Context 				m_context = null;
	
	public EvaluateController(Context context)
	{
		m_context = context;
	}
	
	public void initOnCreate(View EvaluateView) 
	{
		m_View = EvaluateView;
		if (VPUtils.isPadDevice())
			initForPad();
		else
			initForMobile();
		
		m_evatuleHtml = (WebView) m_View.findViewById(R.id.evaluate_html);
		// The preference defaults to 0; a value of 1, or a device flagged by VPUtils, switches the
		// WebView to a software layer.
		int useDocCompMode = iMeetingApp.getInstance().getpreint("useDocCompMode", 0);
		if (VPUtils.needDisableHardwareAcceleration() || useDocCompMode == 1)
		{
			VPLog.logI("needDisableHardwareAcceleration()=%b useDocCompMode=%d", VPUtils.needDisableHardwareAcceleration(), useDocCompMode);
           m_evatuleHtml.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
      WebSettings webSettings = m_evatuleHtml.getSettings();
      // Wide viewport plus overview mode makes the page start zoomed out to fit the screen width.
      webSettings.setUseWideViewPort(true);
      webSettings.setLoadWithOverviewMode(true);

      webSettings.setBuiltInZoomControls(true);
      webSettings.setSupportZoom(true);
      webSettings.setJavaScriptEnabled(true);
      m_progressBar = (ProgressBar) m_View.findViewById(R.id.progressBar);
      m_text = (TextView) m_View.findViewById(R.id.load_text);
      
      String strURL = getEvaluateURL();
      loadWebView(m_evatuleHtml, strURL);
	}

	private void initAnim() {
		// Two lookups are needed: first the theme's window animation style resource, then the
		// close enter and exit animations inside that style; 0 is used where an attribute is
		// missing.
		TypedArray window = m_context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
		int resId = window.getResourceId(0, 0);
		window.recycle();
		window = m_context.getTheme().obtainStyledAttributes(
				resId, new int[] { android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
		m_activityCloseEnterAnimation = window.getResourceId(0, 0);
		m_activityCloseExitAnimation = window.getResourceId(1, 0);
		window.recycle();
	}
	
	private void initForPad() 
	{
		ImageView closebtn = (ImageView) m_View.findViewById(R.id.evaluate_closetbtn);
		closebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doExit();
			}
		});
		
		initAnim();
		
	}

	private void initForMobile() {
		// The action bar is built only when the app has a registered evaluation activity;
		// otherwise phones get no back control here.
		if (iMeetingApp.getInstance().m_pEvaluateActivity != null) {
			m_actionbar = new CustomActionbar(
					iMeetingApp.getInstance().m_pEvaluateActivity, MainActivity.class,
					R.id.actionBarContainer, 3, "课程评价");
			m_actionbar.setActionbar(1);
			
			// 设置左上角控件的点击事件的监听,即退出观看评价。
			m_actionbar.setBackCtrlListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doExit();
				}
			});
    	}
	}
	
	/**
	 * 得到评价链接
	 */
	public String getEvaluateURL() {
		String strURL = GlobalSetting.getInstance().m_strEvaluateURL;
		// 链接为空时返回空串
		if (strURL.isEmpty()) {
			strURL = "";
		}
		// Modify the URL
		else if (VPUtils.isPadDevice())
			strURL += "VPAgent=AndroidPad";
		else 
			strURL += "VPAgent=AndroidPhone";
		return strURL;
	}
	
	public void loadWebView(WebView view, String strURL)
	{
		view.loadUrl(strURL);
      
      // 所有的链接跳转都利用Webview，不调用三方浏览器。
      view.setWebViewClient(new WebViewClient() {
          // Load all links in WebView
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
              // Returning true after loading the link here keeps every navigation inside this
              // WebView.
              view.loadUrl(url);
              return true;
          }
          
          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
              super.onPageStarted(view, url, favicon);
              
              m_progressBar.setVisibility(View.VISIBLE);
              m_text.setText("加载中，请稍后...");
              m_text.setVisibility(View.VISIBLE);
          }
          @Override
          public void onPageFinished(WebView view, String url) {
              super.onPageFinished(view, url);
              m_progressBar.setVisibility(View.GONE);
              // After an error the WebView itself is hidden, so only the text message stays
              // visible.
              if (m_loadError)
              {
            	  m_text.setText("服务器开小差了...");
                  m_text.setVisibility(View.VISIBLE);
                  view.setVisibility(View.GONE);
              }
              else
              {
                  m_text.setVisibility(View.GONE);
                  // Only URLs containing "msg" can reach onEvaluated, which then checks the exact
                  // value.
                  if (url.contains("msg"))
                  {
                  	onEvaluated(url);
                  }
              }
          }
          @Override
          public void  onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	  	super.onReceivedError(view, errorCode, description, failingUrl);
        	  	m_loadError = true;
                m_progressBar.setVisibility(View.GONE);
                m_text.setVisibility(View.GONE);
          }
          // Cancelling stops the load, so a certificate problem leaves the page unshown.
          @Override
          public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
              // 证书错误时取消加载
              handler.cancel();
          }
      });
	}
	
	/**
	 * 
	 * 评价成功后的成功提示页面
	 * 
	 * @param strURL
	 */
	private void onEvaluated(String strURL) {
		if (!strURL.isEmpty()) {
			// Everything from the first "msg" to the end must equal the expected text:
			// "...?msg=SUCCESS" matches, but "...?msg=SUCCESS&x=1" does not, though the exit below
			// is still scheduled.
			int startIndex = strURL.indexOf("msg");
			if (startIndex != -1)
			{
				String strTemp = strURL.substring(startIndex,strURL.length());
				if (strTemp.compareTo("msg=SUCCESS") == 0
						|| strTemp.compareTo("msg=COMMENT_EXIST") == 0) {
					int MeetingID = MeetingMgr.meetingID();
					if (VPUtils.isPadDevice()) {
						EvaluateActivityHD pEvaluateActivityHD = (EvaluateActivityHD) iMeetingApp.getInstance().m_pEvaluateActivity;
						if (pEvaluateActivityHD != null)
							pEvaluateActivityHD.setEvaluated(String
									.valueOf(MeetingID));
					} else {
						// 显示评价已完成
						EvaluateActivity pEvaluateActivity = (EvaluateActivity) iMeetingApp.getInstance().m_pEvaluateActivity;
						if (pEvaluateActivity != null)
							pEvaluateActivity.setEvaluated(String
									.valueOf(MeetingID));
					}

				}
				// 一段时间后关闭activity,退回上个页面。
				m_exitHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						doExit();
					}
				}, 3000);
			}
		}
	}
	
	public void doExit() {
		// Clearing pending callbacks stops a delayed exit from running a second time after a
		// manual close.
		m_exitHandler.removeCallbacksAndMessages(null);
		if (VPUtils.isPadDevice()) {
			MainActivityHD pMainAtivityHD = (MainActivityHD) iMeetingApp
					.getInstance().m_pMainActivity;
			// Nothing is finished if the main activity is not registered; pad finishes m_context,
			// while phone finishes the registered evaluation activity.
			if (pMainAtivityHD != null) {
				((Activity)m_context).finish();
				((Activity)m_context).overridePendingTransition(m_activityCloseEnterAnimation,
						m_activityCloseExitAnimation);
				
				// Tells the main screen the evaluation is closed, then leaves the meeting if it
				// was already exiting.
				pMainAtivityHD.fromEvaluateBack();
				
				if (pMainAtivityHD.isExitMeeting())
				{
					pMainAtivityHD.onExit();
				}
			}
		} else {
			MainActivity pMainAtivity = (MainActivity) iMeetingApp
					.getInstance().m_pMainActivity;
			if (pMainAtivity != null) {
				iMeetingApp.getInstance().m_pEvaluateActivity.finish();
				iMeetingApp.getInstance().m_pEvaluateActivity
						.overridePendingTransition(R.anim.vp_push_right_in,
								R.anim.vp_push_right_out);
				
				if (pMainAtivity.isExitMeeting())
				{
					pMainAtivity.onExit();
				}
			}
		}
	}

	public void destroyWebview()
	{
		m_exitHandler.removeCallbacksAndMessages(null);
		if (m_evatuleHtml != null)
		{
			// The WebView is taken out of its framelayout parent before destroy, and the field is
			// nulled so a repeated call does nothing.
			FrameLayout framelayout = (FrameLayout) m_View.findViewById(R.id.framelayout);
			framelayout.removeView(m_evatuleHtml);
			m_evatuleHtml.destroy();
			m_evatuleHtml = null;
		}
	}

	public WebView getEvaluateHtml() {
		return m_evatuleHtml;
	}
}
