/*
 * Shows slides from web pages using two stacked WebViews. Each new URL loads into the one not on
 * screen, and that view is made visible only once the page reports it is ready, so the old slide
 * stays up during loading. Readiness is polled by calling the page's VPPlayCount script 500 ms
 * after a load and again until it returns a positive count. gotoAnim then steps the shown page to
 * a target animation index through VPCurrentStatus, VPNext, VPPrev and VPGotoSlide, retrying on
 * handlers until the page confirms. initWebView must run before gotoSlide, and the script calls
 * need evaluateJavascript from API 19.
 */
package pelbezo.docview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import pelbezo.common.VPLog;

public class PPTView extends FrameLayout {

    /**
     * Target animation index for the pending step; it is static, so every PPTView instance shares
     * it.
     */
    public static Integer m_NeedGotoAnim = 0;
    /**
     * Sentinel passed to gotoAnimDelayPost to schedule a delayed recheck instead of a new step.
     */
    private static int PPT_CHECK_ANIM = -9999;
    private Context m_Context = null;
    private WebView m_WebView = null;
    private WebView m_WebView2 = null;
    /**
     * True when m_WebView2 is the selected view, meaning the one last loaded and the one brought
     * to front.
     */
    private boolean m_bWebView2 = false;
    private String m_strURL = "";
    /**
     * Set once the selected page is ready; animation steps wait for it.
     */
    private boolean m_bFinishNavigation = false;
    /**
     * Created on the constructing thread, so its posted runnables run on that thread's looper,
     * normally the UI thread.
     */
    Handler m_gotoAnimHandler = new Handler();
    Runnable m_gotoAnimRunnable = null;
    private int m_initLayerType = LAYER_TYPE_NONE;
    private int m_initLayerTypeWeb = LAYER_TYPE_NONE;

    public PPTView(Context context) {
        super(context);
        m_Context = context;
    }

    public PPTView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Context = context;
    }

    public PPTView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_Context = context;
    }

    private WebView newWebView() {
        final PPTView view1 = this;
        WebView pWebView = new WebView(m_Context);
        pWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return false;
            }

            // Any finished load, from either view, restarts the readiness poll on the selected
            // view.
            @Override
            public void onPageFinished(WebView view, String url) {
                view1.pageFinishCheckPost();
            }
        });

        WebSettings settings = pWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        return pWebView;
    }

    /**
     * With bSwitch the selection flips first, so gotoSlide loads into the view that was hidden;
     * without it, the currently selected view is returned.
     */
    private WebView getWebView(boolean bSwitch) {
        if (bSwitch)
            m_bWebView2 = !m_bWebView2;
        return (m_bWebView2 ? m_WebView2 : m_WebView);
    }

    public void initWebView() {
        if (m_Context != null) {
            m_WebView = newWebView();
            m_WebView2 = newWebView();

            addView(m_WebView);
            addView(m_WebView2);

            m_WebView.setVisibility(View.INVISIBLE);
            m_WebView2.setVisibility(View.VISIBLE);
            // m_WebView2 starts out selected, so the first gotoSlide loads into m_WebView.
            m_bWebView2 = true;
        }

        m_initLayerType = this.getLayerType();
        m_initLayerTypeWeb = m_WebView.getLayerType();
        checkDocCompModeChange();
    }

    public void checkDocCompModeChange() {
    }

    public boolean isOK() {
        return m_bFinishNavigation;
    }

    public void gotoSlide(String strURL, boolean bRefresh) {
        if (m_WebView != null) {
            // A repeat of the current URL is ignored unless bRefresh is set. A new load cancels
            // pending animation steps and resets the target to 0.
            if (m_strURL == null || !m_strURL.equals(strURL) || bRefresh) {
                m_NeedGotoAnim = 0;
                m_gotoAnimHandler.removeCallbacks(m_gotoAnimCheckDelayRunnable);
                if (m_gotoAnimRunnable != null) {
                    m_gotoAnimHandler.removeCallbacks(m_gotoAnimRunnable);
                    m_gotoAnimRunnable = null;
                }
                m_bFinishNavigation = false;
                m_strURL = strURL;
                getWebView(true).loadUrl(strURL);

                // about:blank and refreshes are shown at once without waiting for the poll, and
                // about:blank also counts as ready.
                if ((m_strURL != null && m_strURL.equals("about:blank"))
                        || bRefresh) {
                    if (m_strURL != null && m_strURL.equals("about:blank")) {
                        m_bFinishNavigation = true;
                    }
                    bringWebViewToFront();
                }

                VPLog.log("gotoSlide url=%s", strURL);
            }
        }
    }

    private void bringWebViewToFront() {
        VPLog.log("bringWebViewToFront url=%s", m_strURL);
        if (m_WebView != null) {
            m_WebView2.setVisibility(m_bWebView2 ? View.VISIBLE : View.INVISIBLE);
            m_WebView.setVisibility(m_bWebView2 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * An empty or null result counts as 1, so the page is shown. A quoted number such as "2" is
     * unquoted and parsed, and anything unparsable counts as 0, which polls again.
     */
    private void pageFinishCheckResult(String js_result) {
        int nPlayCount = 0;

        if (js_result == null
                || js_result.isEmpty()
                || js_result.equals("null")) {
            nPlayCount = 1;
        }
        else {
            String st = js_result.replace("\"", "");
            Integer integer = new Integer(0);
            try {
                integer = Integer.valueOf(st);
            } catch (Exception e) {
                integer = 0;
            }
            nPlayCount = integer;
        }

        VPLog.log("pageFinishCheckResult url=%s nPlayCount=%d", m_strURL, nPlayCount);
        if(nPlayCount > 0) {
            m_bFinishNavigation = true;
            bringWebViewToFront();
        }
        else{
            pageFinishCheckPost();
        }
    }

    Handler m_pageFinishCheckHandler = new Handler();
    Runnable m_pageFinishCheckRunnable = new Runnable() {
        public void run () {
            pageFinishCheck();
        }
    };

    /**
     * Removing before posting keeps at most one poll pending, so repeated page finishes restart
     * the 500 ms wait rather than stacking checks.
     */
    public void pageFinishCheckPost() {
        m_pageFinishCheckHandler.removeCallbacks(m_pageFinishCheckRunnable);
        m_pageFinishCheckHandler.postDelayed(m_pageFinishCheckRunnable, 500);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void pageFinishCheck() {

        String jsStr = "javascript:VPPlayCount()";
        WebView pWebView = getWebView(false);
        pWebView.evaluateJavascript(jsStr, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String js_result) {
                pageFinishCheckResult(js_result);
            }
        });
    }

    /**
     * Delayed recheck that compares the page with the current target again, without scheduling a
     * further recheck when they already match.
     */
    Runnable m_gotoAnimCheckDelayRunnable = new Runnable() {
        public void run () {
            gotoAnim2(m_NeedGotoAnim, false);
        }
    };
    /**
     * Cancels both pending runnables first so that at most one retry or recheck is queued; nothing
     * is queued before any URL is set.
     */
    private void gotoAnimDelayPost(final int nAnim) {
        if(m_strURL != null && !m_strURL.isEmpty()) {
            m_gotoAnimHandler.removeCallbacks(m_gotoAnimCheckDelayRunnable);
            if(m_gotoAnimRunnable != null){
                m_gotoAnimHandler.removeCallbacks(m_gotoAnimRunnable);
                m_gotoAnimRunnable=null;
            }

            if(nAnim == PPT_CHECK_ANIM){
                m_gotoAnimHandler.postDelayed(m_gotoAnimCheckDelayRunnable, 2000);
            }
            else {
                m_gotoAnimRunnable = new Runnable() {
                    public void run() {
                        // Cleared before the step runs, so the field only refers to a runnable
                        // that is still waiting.
                        m_gotoAnimRunnable = null;
                        gotoAnim(nAnim);
                    }
                };
                m_gotoAnimHandler.postDelayed(m_gotoAnimRunnable, 500);
            }
        }
    }

    public void gotoAnim(final int nAnim1) {
        // Steps are skipped while the blank page is loaded.
        if(m_strURL == null || !m_strURL.equals("about:blank")) {
            gotoAnim2(nAnim1, true);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void gotoAnim2(final int nAnim1, final boolean checkDelay) {
        // Before the page is ready, the same request is retried every 500 ms.
        if(m_bFinishNavigation) {
            VPLog.log("gotoAnim2 url=%s anim=%d checkDelay=%b", m_strURL, nAnim1, checkDelay);
            m_NeedGotoAnim = nAnim1;
            final String jsStr = "javascript:VPCurrentStatus()";
            WebView pWebView = getWebView(false);
            pWebView.evaluateJavascript(jsStr, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String js_CurrentStatus) {
                    if (js_CurrentStatus != null
                            && !js_CurrentStatus.isEmpty()
                            && !js_CurrentStatus.equals("null")) {
                        // The status is unquoted and split on commas, and the second field is
                        // taken as the page's current animation index: "3,5" gives 5, and a status
                        // with fewer than two fields does nothing.
                        String sCurStatus = js_CurrentStatus.replace("\"", "");
                        String sStatus[] = sCurStatus.split(",");
                        if (sStatus.length >= 2) {
                            Integer nAnim2 = 0;
                            try {
                                nAnim2 = Integer.valueOf(sStatus[1].toString());
                            } catch (Exception e) {
                                nAnim2 = 0;
                            }

                            // Already at the target: only a call from gotoAnim schedules the 2 s
                            // recheck.
                            if (nAnim2.intValue() == m_NeedGotoAnim.intValue()) {
                                if(checkDelay)
                                {
                                    gotoAnimDelayPost(PPT_CHECK_ANIM);
                                }
                            }
                            else {
                                // Adjacent targets use VPNext or VPPrev. With a current index of
                                // 5, target 6 sends VPNext, 4 sends VPPrev, and 9 sends
                                // VPGotoSlide(1,9).
                                String strGotoJS = "javascript:VPGotoSlide(1," + m_NeedGotoAnim.toString() + ")";
                                if (m_NeedGotoAnim.intValue() == nAnim2.intValue() + 1)
                                    strGotoJS = "javascript:VPNext()";
                                else if (m_NeedGotoAnim.intValue() == nAnim2.intValue() - 1)
                                    strGotoJS = "javascript:VPPrev()";
                                WebView pWebView = getWebView(false);
                                pWebView.evaluateJavascript(strGotoJS, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String js_result) {
                                        if (js_result != null
                                                && !js_result.isEmpty()
                                                && !js_result.equals("null")) {
                                            String st = js_result.replace("\"", "");
                                            Integer nResult = new Integer(0);
                                            try {
                                                nResult = Integer.valueOf(st);
                                            } catch (Exception e) {
                                                nResult = 0;
                                            }
                                            // A result of 0 retries the same target in 500 ms. Any
                                            // other number schedules the recheck only when called
                                            // from gotoAnim, and an empty or null result schedules
                                            // nothing.
                                            if (nResult.intValue() == 0) {
                                                gotoAnimDelayPost(nAnim1);
                                            } else if (checkDelay) {
                                                gotoAnimDelayPost(PPT_CHECK_ANIM);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
        else {
            gotoAnimDelayPost(nAnim1);
        }
    }
}
