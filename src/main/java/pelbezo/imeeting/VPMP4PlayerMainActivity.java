/*
 * Plays one MP4 or M3U8 stream full screen with the platform MediaPlayer, drawn into a SurfaceView
 * and kept letterboxed to the screen's aspect ratio. onCreate calls parseParam, whose background
 * thread resolves redirects and picks the stream, then posts playerInit back to the main thread.
 * playerInit resets the player and calls prepareAsync; onPrepared calls playerPlay, which starts a
 * one-second timer that moves the progress bar and reports watched time. The flags m_bPlayStart
 * and m_bPlayCompletion are shared by every control path (buttons, gestures, seek bar, D-pad,
 * lifecycle) to decide whether seeking, pausing or resuming is allowed. An overlay shows the end,
 * resume or error panel, and a toolbar hides itself after a delay. Most IMainActivity methods here
 * are empty or return null or zero.
 */
package pelbezo.imeeting;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.BaseActivity;
import pelbezo.common.CustomViewPager;
import pelbezo.common.MyFrameLayout;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.viewcontroller.ChatViewController;
import pelbezo.imeeting.viewcontroller.CustomActionbar;
import pelbezo.imeeting.viewcontroller.DSViewController;
import pelbezo.imeeting.viewcontroller.DocQuickViewController;
import pelbezo.imeeting.viewcontroller.DocViewController;
import pelbezo.imeeting.viewcontroller.DownToolViewController;
import pelbezo.imeeting.viewcontroller.MTabTeacherViewController;
import pelbezo.imeeting.viewcontroller.MTabViewController;
import pelbezo.imeeting.viewcontroller.TanmuViewController;
import pelbezo.imeeting.viewcontroller.VideoViewController;
import pelbezo.wrfplayer.WrfPlayerCtrlMgr;
import pelbezo.wrfplayer.WrfPlayerMainActivity;
import pelbezo.wrfplayer.WrfVideoViewController;

public class VPMP4PlayerMainActivity extends BaseActivity implements IMainActivity {
    private String m_strTitle = "";
    /**
     * Stream addresses taken from the intent; parseParam's worker thread may replace each one with
     * the Location target returned by getRealMediaUrl.
     */
    private String m_strUrlMp4 = "";
    private String m_strUrlM3U8 = "";
    private String m_strPlayingReportURL = "";
    /**
     * Address handed to setDataSource. It is the M3U8 address when that passes isValidateMediaUrl,
     * otherwise the MP4 one; onError and playerInit can later switch it to the MP4 address.
     */
    private String m_strFileUrl = "";

    /**
     * Screen-bright wake lock. m_bWklk records whether it is held, so acquire and release stay
     * paired across onCreate, onPause, onResume and onDestroy.
     */
    private PowerManager.WakeLock m_wklk;
    private boolean m_bWklk = false;

    private CustomActionbar m_actionbar = null;
    private VPMP4PlayerControlBar m_PlayProBar = null;
    /**
     * Tick of the last accepted back-button press in the action bar; presses within 1000 ticks of
     * it are ignored.
     */
    private int m_lastBackTickcount = 0;

    private MyFrameLayout m_MainViewBox = null;
    private SurfaceView m_SurfaceView = null;
    private LinearLayout m_BufferViewBox = null;
    private View m_PlayOverView = null;
    /**
     * True while the toolbar is shown; onButtonViewClicked reads it to decide whether a tap shows
     * or hides the toolbar.
     */
    public boolean m_bShowButtonView = false;

    /**
     * Set by playerPlay after start() succeeds and cleared by playerStop. Seeking, pausing, the
     * timer's progress updates and the retry and replay buttons all check it.
     */
    private boolean m_bPlayStart = false;
    private boolean m_bPlayCompletion = false;
    private boolean m_bAutoPause = false;
    /**
     * Last known playback position in milliseconds. The timer tick and onPause update it,
     * completion clears it, and onPrepared seeks back to it when it is above zero.
     */
    private int m_lCurrTime = 0;
    private int m_lastClickTickcount = 0;

    /**
     * Watched-time accounting. m_totalTime holds closed segments not yet reported.
     * m_startTimestamp is the tick when the current playing segment began, with 0 meaning no open
     * segment. m_lastReportTimestamp paces reports to one per 2000 ticks.
     */
    private int m_totalTime = 0;
    private int m_startTimestamp = 0;
    private int m_lastReportTimestamp = 0;

    private Timer m_playerTimer = null;
    private MediaPlayer m_MediaPlayer = null;

    /**
     * Last validation or init failure text. isValidateMediaUrl and playerInit write it, and
     * m_playerInitRunnable shows it when playerInit returns false.
     */
    private String m_strErrorText = "";

    //自动隐藏工具条的Handler和Runnable
    Handler m_actionBarHideHandler = new Handler();
    /**
     * Posted 10000 ms after showToolBar; each show removes and reposts it, so the delay restarts
     * on every interaction.
     */
    Runnable m_actionBarHideRunnable = new Runnable()
    {
        public void run()
        {
            hideToolBar();
        }
    };

    /**
     * Hides the seek-time label 1500 ms after its last update. It goes through
     * showSectionTimeByPosPercent, which does nothing unless playback has started.
     */
    Handler m_sectionItemClickHandler = new Handler();
    Runnable m_sectionItemClickRunnable = new Runnable()
    {
        public void run()
        {
            showSectionTimeByPosPercent(false, 0);
        }
    };

    /**
     * The handler is created when the activity is constructed on the main thread, so this runnable
     * always runs on the UI thread, even when the resolver thread posts it.
     */
    Handler m_playerInitHandler = new Handler();
    Runnable m_playerInitRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerInit() == false)
            {
                showWhichOverView(WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PLAY_ERR);
                updatePlayErrText(m_strErrorText);
            }
        }
    };

    /**
     * Sends a HEAD request to the source and returns the Location header for a 301, 302 or 303
     * reply. Any other reply, an exception, or an invalid Location yields the source address
     * unchanged. It blocks on the network, so it is only called from parseParam's worker thread.
     * Each isValidateMediaUrl call here also overwrites m_strErrorText.
     */
    private String getRealMediaUrl(String strSrcUrl) {
        String strRedirectUrl = "";
        HttpURLConnection conn = null;
        try {
            if (isValidateMediaUrl(strSrcUrl)) {
                URL url = new URL(strSrcUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("HEAD");

                String strReferer = "";
                // Uses the shared player manager's referer when it is non-empty, otherwise a fixed
                // default, so every probe carries a Referer header.
                if (WrfPlayerCtrlMgr.getInstance().m_strHTTPReferer != null && !WrfPlayerCtrlMgr.getInstance().m_strHTTPReferer.isEmpty()) {
                    strReferer = WrfPlayerCtrlMgr.getInstance().m_strHTTPReferer;
                } else {
                    strReferer = "http://defaultref.example";
                }
                conn.setRequestProperty("Referer", strReferer);

                int nResponseCode = conn.getResponseCode();
                // Only the three redirect codes are inspected; a 200 or any error status leaves
                // strRedirectUrl empty, and the check below then falls back to the source.
                if (nResponseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                        nResponseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                        nResponseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                    strRedirectUrl = conn.getHeaderField("Location");
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Also covers the failure paths, where strRedirectUrl is still empty or the header was
        // absent (null).
        if (!isValidateMediaUrl(strRedirectUrl)) {
            strRedirectUrl = strSrcUrl;
        }

        return strRedirectUrl;
    }

    /**
     * Reads the intent extras, then resolves and chooses the stream on a new thread, since network
     * calls are not allowed on the main thread. It returns true at once, before any resolution is
     * done. It runs at startup and again from the retry and replay buttons when playback has not
     * started, which rebuilds playback from the intent.
     */
    private boolean parseParam()
    {
        Intent intent = getIntent();
        m_strTitle = intent.getStringExtra("Title");
        m_strUrlMp4 = intent.getStringExtra("URLMP4");
        m_strUrlM3U8 = intent.getStringExtra("URLM3U8");
        m_strPlayingReportURL = intent.getStringExtra("PlayingReportURL");

        // The worker writes the URL fields and then posts to the main-thread handler. playerInit
        // therefore reads them on the UI thread only after they have been set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(isValidateMediaUrl(m_strUrlMp4)) {
                    m_strUrlMp4 = getRealMediaUrl(m_strUrlMp4);
                }

                if(isValidateMediaUrl(m_strUrlM3U8)) {
                    m_strUrlM3U8 = getRealMediaUrl(m_strUrlM3U8);
                }

                // M3U8 is preferred: for example, with both a valid .mp4 and a valid .m3u8
                // address, the .m3u8 one is played. On SDK versions below 19 the M3U8 address
                // never validates, so MP4 is used.
                m_strFileUrl = m_strUrlMp4;
                if(isValidateMediaUrl(m_strUrlM3U8)) {
                    m_strFileUrl = m_strUrlM3U8;
                }

                // The post cannot run until onCreate has returned, because it is queued on the
                // main looper. The views and the control bar that playerInit uses are therefore
                // already built.
                m_playerInitHandler.postDelayed(m_playerInitRunnable, 0);
            }
        }).start();

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        VPLog.logI(" Start");

        // Memory classes are only logged.
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        final int memClass = activityManager.getMemoryClass();
        int memLargeClass = activityManager.getLargeMemoryClass();
        VPLog.logI(" memClass=%dMB memLargeClass=%dMB", memClass, memLargeClass);

        // Marks the app as being in player mode and in a meeting, and registers this activity as
        // the app's main activity. onDestroy undoes the last two steps.
        iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_MP4PLAYER);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while playback is in the
        // foreground.
        m_wklk = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "cn");
        if (!m_bWklk)
        {
            m_wklk.acquire();
            m_bWklk = true;
        }

        iMeetingApp.getInstance().setIsInMeeting(true);
        iMeetingApp.getInstance().m_pMainActivity = this;

        // Called before setContentView. This is possible because its result arrives later through
        // the handler, not synchronously.
        parseParam();
        this.setContentView(R.layout.vpmp4player_main);

        // The player and its listeners must exist before initModuleView, whose surfaceCreated
        // callback attaches the display to m_MediaPlayer.
        initMediaPlayer();

        initModuleView();
        initToolBarLayout();
        initPlayOverView();
        initBufferView();
        // The toolbar starts hidden; a tap or D-pad center press shows it.
        hideToolBar();

        View decorView = getWindow().getDecorView();
        // Any status or navigation bar visibility change forces a full recalcLayout.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                recalcLayout(true);
            }
        });

        // On phones, every global layout pass calls recalcLayout(false), which only does work when
        // the screen size has changed since the last layout. Pads skip layout handling entirely.
        if (!VPUtils.isPadDevice()) {
            ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recalcLayout(false);
                }
            });
        }

        VPLog.logI("Done");
    }

    /**
     * Letterboxes the surface inside the real screen size by setting equal margins. Example on a
     * 1920x1080 screen: a 640x480 video scales to 1080*640/480 = 1440 wide, so the left and right
     * margins are (1920-1440)/2 = 240. A 2560x1000 video gives a negative side margin, so the top
     * and bottom get (1080-1920*1000/2560)/2 = (1080-750)/2 = 165. Nothing happens before the
     * video size is known.
     */
    private void adjustMediaPlayerSize() {
        if(m_MediaPlayer != null) {
            int videoWidth = m_MediaPlayer.getVideoWidth();
            int videoHeight = m_MediaPlayer.getVideoHeight();
            // A zero dimension occurs before prepare completes and for audio-only streams.
            // Returning here also avoids dividing by zero below.
            if (videoHeight == 0 || videoWidth == 0)
                return;

            int[] arrValue = VPUtils.getRealScreenSize(this);
            int windowWidth = arrValue[0];
            int windowHeight = arrValue[1];

            // Integer math: the height times the aspect ratio gives the scaled width, and half of
            // the leftover width goes on each side. A result of zero or more means the video fits
            // at full height.
            int marginLeftRight=(windowWidth - windowHeight*videoWidth/videoHeight) / 2;
            if (marginLeftRight>=0)
            {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(marginLeftRight, 0, marginLeftRight, 0);
                m_SurfaceView.setLayoutParams(layoutParams);
            }
            else
            {
                int marginTopBottom=(windowHeight - windowWidth*videoHeight/videoWidth) / 2;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, marginTopBottom, 0, marginTopBottom);
                m_SurfaceView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Creates the single player instance and installs the prepare, error, completion, seek and
     * buffering callbacks. These drive the overlay, the buffer spinner and the play state for the
     * rest of the activity's life.
     */
    private void initMediaPlayer() {
        m_MediaPlayer = new MediaPlayer();
        if(m_MediaPlayer != null) {
            m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            final VPMP4PlayerMainActivity activity = this;
            // Runs after prepareAsync completes: it fits the surface, hides the spinner, shows the
            // duration and starts playback. It then restores the saved position, so playback
            // resumes where it left off after a reinitialisation.
            m_MediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    int videoWidth = mp.getVideoWidth();
                    int videoHeight = mp.getVideoHeight();
                    VPLog.logI("MediaPlayer onPrepared() OK width=%d height=%d", videoWidth, videoHeight);
                    // An audio-only file (0x0 video) plays as it is
                    {
                        activity.adjustMediaPlayerSize();

                        showHideBufferView(false);

                        long lTotalTime = mp.getDuration();
                        m_PlayProBar.setTotalTimeText(VPUtils.formatTime(lTotalTime));

                        playerPlay();

                        // The position is captured now, before playback starts. The 100 ms delay
                        // lets start() take effect first, and the recheck of m_bPlayStart skips
                        // the seek if playback was stopped meanwhile.
                        final int needToSeek = m_lCurrTime;
                        if (needToSeek > 0 && m_bPlayStart) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (m_MediaPlayer != null && m_bPlayStart) {
                                            m_MediaPlayer.seekTo(needToSeek);
                                        }
                                    } catch (IllegalStateException exc) {
                                        VPLog.logE("m_MediaPlayer.seekTo() IllegalStateException");
                                    }
                                }
                            }, 100);
                        }
                    }
                }
             });

            // Maps MediaPlayer error codes to overlay text: 100 is the framework's server-died
            // code, and 1 is its unknown code with extra -1004 (I/O) or -110 (timed out).
            // Returning true marks the error as handled, so the completion callback is not also
            // invoked.
            m_MediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    boolean bShowOverView = true;
                    String strErrorText = "播放失败，可能文件不存在或网络问题！";

                    if (what == 100) {
                        strErrorText = "哦，网络似乎开小差了～";
                        VPLog.logI("MediaPlayer OnErrorListener() 网络服务错误");
                    } else if (what == 1) {
                        if(extra == -1004) {
                            strErrorText = "播放失败，可能文件不存在或网络问题！";
                            VPLog.logI("MediaPlayer OnErrorListener() 网络文件错误");
                        }
                        else if(extra == -110) {
                            strErrorText = "哦，网络似乎开小差了～";
                            VPLog.logI("MediaPlayer OnErrorListener() 网络超时");
                        }
                        else {
                            strErrorText = "播放失败，可能文件不存在或网络问题！";
                            VPLog.logI("MediaPlayer OnErrorListener() 播放失败");
                        }
                    }
                    else if(what == -10102)
                    {
                        // For this code, a stream that is not yet the MP4 address (for example the
                        // M3U8 one) is retried once with the MP4 address through playerInit,
                        // without showing the error panel. If it is already the MP4 address, or no
                        // valid MP4 address exists, the unsupported-file text is shown.
                        bShowOverView = true;
                        if (isValidateMediaUrl(m_strUrlMp4) && !m_strUrlMp4.equals(m_strFileUrl)) {
                            m_strFileUrl = m_strUrlMp4;
                            bShowOverView = false;
                            VPLog.logI("MediaPlayer OnErrorListener() what == -10102 change to MP4");
                            m_playerInitHandler.post(m_playerInitRunnable);
                        }
                        else
                        {
                            strErrorText = "播放失败，不支持当前文件的播放！";
                            VPLog.logI("MediaPlayer OnErrorListener() what == -10102");
                        }
                    }
                    else
                    {
                        // Unlisted codes are only logged; playback state and the overlay are left
                        // as they are.
                        bShowOverView = false;
                        VPLog.logI("MediaPlayer OnErrorListener() 异常错误，不应该出现");
                    }

                    // The error panel is skipped only when playback had both started and
                    // completed. Otherwise the spinner is hidden, the text is set, and playerStop
                    // resets the player so that retry goes through parseParam again.
                    if(bShowOverView && (!m_bPlayStart || !m_bPlayCompletion) ) {
                        showHideBufferView(false);
                        showWhichOverView(WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PLAY_ERR);
                        updatePlayErrText(strErrorText);
                        playerStop();
                    }

                    return true;
                }
            });

            // At the end of the stream the player is stopped and reset, which clears m_bPlayStart.
            // The replay button therefore rebuilds playback through parseParam, and the saved
            // position is zeroed so onPrepared does not seek.
            m_MediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                public void onCompletion(MediaPlayer mp) {
                    VPLog.logI("MediaPlayer onCompletion() OK");
                    m_bPlayCompletion = true;
                    playerStop();
                    m_PlayProBar.setCurTimeText(VPUtils.formatTime(0));
                    m_PlayProBar.setProgress(0);
                    m_lCurrTime = 0;

                    showHideBufferView(false);
                    showWhichOverView(WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PLAY_END);
                }
            });

            // Paired with the seek bar and D-pad handlers, which show the spinner before seeking;
            // completion of the seek hides it.
            m_MediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                public void onSeekComplete(MediaPlayer mp) {
                    showHideBufferView(false);
                }
            });

            // Buffering percentages are received and ignored.
            m_MediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });
         }
    }

    /**
     * Wires tap and double-tap gestures on the main frame to toolbar toggling and play/pause. It
     * also ties the video surface's lifecycle to the player's display.
     */
    private void initModuleView()
    {
        m_MainViewBox = (MyFrameLayout)this.findViewById(R.id.mainview_box);
        m_MainViewBox.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener() {

            public boolean onSingleTapConfirmed(MotionEvent e) {
                onButtonViewClicked();
                // Returning false leaves the gesture detector's event unconsumed; the action has
                // already run.
                return false;
            }
            public boolean onDoubleTap(MotionEvent e) {
                onButtonViewDoubleClicked();
                return false;
            }
        });

        m_SurfaceView = (SurfaceView) m_MainViewBox.findViewById(R.id.surfaceView);
        SurfaceHolder holder = m_SurfaceView.getHolder();
        // The surface can be destroyed and recreated, for example while the activity is in the
        // background. The player must be re-attached every time, or video would stop rendering.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                VPLog.logI("MediaPlayer surfaceCreated() OK");
                if (null != m_MediaPlayer) {
                    m_MediaPlayer.setDisplay(holder);
                    // When paused, seeking to the current position makes the player redraw its
                    // frame onto the new surface, which would otherwise stay blank until playback
                    // resumed.
                    if (m_bPlayStart && !m_MediaPlayer.isPlaying()) {
                        try {
                            m_MediaPlayer.seekTo(m_MediaPlayer.getCurrentPosition());
                        } catch (IllegalStateException exc) {
                            VPLog.logE("m_MediaPlayer.seekTo() IllegalStateException");
                        }
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if(m_MediaPlayer != null) {
                    // Detaching prevents the player from rendering into a surface that no longer
                    // exists.
                    m_MediaPlayer.setDisplay(null);
                }
                VPLog.logI("MediaPlayer surfaceDestroyed() OK");
            }
        });
    }

    /**
     * Inflates the pad or phone overlay layout into its container and hooks up the overlay's five
     * buttons. The overlay starts hidden.
     */
    private void initPlayOverView()
    {
        LinearLayout playoverview_box = (LinearLayout)this.findViewById(R.id.playoverview_box);
        LayoutInflater inflater = getLayoutInflater();

        if (VPUtils.isPadDevice()) {
            m_PlayOverView = inflater.inflate(R.layout.wrfplayer_overview_hd, playoverview_box, false);
        } else {
            m_PlayOverView = inflater.inflate(R.layout.wrfplayer_overview, playoverview_box, false);
        }

        // Clearing first keeps a single overlay instance in the container if this runs again.
        playoverview_box.removeAllViews();
        playoverview_box.addView(m_PlayOverView);

        if (VPUtils.isTVDevice()) {
            m_PlayOverView.findViewById(R.id.btn_retry).setBackgroundResource(R.drawable.btn_play_bg);
        }

        // Consuming every touch keeps taps on the overlay from reaching the gesture frame beneath,
        // which would otherwise toggle the toolbar or play/pause.
        m_PlayOverView.setOnTouchListener(
        new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        setClickListen(R.id.btn_replay, m_PlayOverView);
        setClickListen(R.id.btn_backkehounet, m_PlayOverView);
        setClickListen(R.id.btn_backkehounet2, m_PlayOverView);
        setClickListen(R.id.btn_resumeplay, m_PlayOverView);
        setClickListen(R.id.btn_retry, m_PlayOverView);

        showHidePlayOverView(false, WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_NULL);
    }

    /**
     * Builds the loading spinner: it inflates the buffer view, greys its text and starts its frame
     * animation once. The spinner is then only hidden or shown, never rebuilt.
     */
    private void initBufferView()
    {
        m_BufferViewBox = (LinearLayout)this.findViewById(R.id.bufferview_box);
        LayoutInflater inflater = getLayoutInflater();
        View bufferview = inflater.inflate(R.layout.wrfplayer_bufferview, m_BufferViewBox, false);

        TextView wrfbuffertext = (TextView)bufferview.findViewById(R.id.wrfbuffertext);
        wrfbuffertext.setTextColor(Color.parseColor("#999999"));

        m_BufferViewBox.removeAllViews();
        m_BufferViewBox.addView(bufferview);

        ImageView bufferImg = (ImageView) bufferview.findViewById(R.id.buffertipimg);
        AnimationDrawable docAnim = (AnimationDrawable) bufferImg.getBackground();
        docAnim.start();

        showHideBufferView(false);
    }

    /**
     * Attaches the overlay's click handling to one button. All buttons share m_lastClickTickcount,
     * so any two clicks less than 1000 ticks apart run only the first.
     */
    public void setClickListen(int id, View view){
        Button btn = (Button)view.findViewById(id);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (VPUtils.timeGetTime() - m_lastClickTickcount >= 1000) {
                    m_lastClickTickcount = VPUtils.timeGetTime();
                    switch (v.getId()) {
                        case R.id.btn_backkehounet:
                        case R.id.btn_backkehounet2:
                            onExit();
                            break;
                        case R.id.btn_retry:
                            // Retry resumes a started player. If playback was never started or has
                            // been stopped, as after an error, it re-resolves and reinitialises
                            // through parseParam.
                            if (m_bPlayStart){
                                playerPlay();
                            } else {
                                parseParam();
                            }
                            break;
                        case R.id.btn_replay:
                            // Replay rewinds and plays when the player still holds the stream.
                            // After completion or an error m_bPlayStart is false, so it rebuilds
                            // through parseParam instead.
                            if (m_bPlayStart && m_MediaPlayer != null) {
                                try {
                                    m_MediaPlayer.seekTo(0);
                                } catch (IllegalStateException exc) {
                                    VPLog.logE("m_MediaPlayer.seekTo() IllegalStateException");
                                }
                                playerPlay();
                            } else {
                                parseParam();
                            }
                            break;
                        case R.id.btn_resumeplay:
                            playerPlay();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Builds the top action bar and the bottom control bar and connects their touch, play, pause
     * and seek callbacks to the player. The bottom bar's seek positions are per-mille values from
     * 0 to 1000.
     */
    private void initToolBarLayout()
    {
        String strTitleName = m_strTitle;
        m_actionbar = new CustomActionbar(this, null, R.id.actionBarContainer, 3, strTitleName);
        m_actionbar.setActionbar(3);
        m_actionbar.setBackGround("#c0000000");

        RelativeLayout actionBarContainer = (RelativeLayout)findViewById(R.id.actionBarContainer);
        // The container consumes touches, so taps on the action bar do not reach the gesture
        // frame.
        actionBarContainer.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

        // The back control is debounced by 1000 ticks and asks for confirmation before leaving.
        m_actionbar.setBackCtrlListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VPUtils.timeGetTime() - m_lastBackTickcount >= 1000){
                    m_lastBackTickcount = VPUtils.timeGetTime();

                    exitMeeting();
                }
            }
        });

        m_PlayProBar = new VPMP4PlayerControlBar(this, R.id.playproContainer);
        m_PlayProBar.setActionbar();
        iMeetingApp.getInstance().adjustViewHeightOnPad(m_PlayProBar.getPlayCtrlBarView(), R.id.seekbarlayout, R.dimen.vp_seekbar_h_hd);

        m_PlayProBar.setProgress(0);

        // Any touch on the control bar counts as interaction: showToolBar restarts the 10-second
        // auto-hide.
        m_PlayProBar.setOnListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        showToolBar();
                        break;
                    }
                }
                return true;
            }
        });

        // While the seek bar is held the auto-hide is cancelled, so the toolbar cannot vanish
        // mid-drag; release re-shows it and restarts the timer.
        m_PlayProBar.setOnSeekBarListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        m_actionBarHideHandler.removeCallbacks(m_actionBarHideRunnable);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        showToolBar();
                        break;
                    }
                }
                // Before playback starts the touch is consumed, so the seek bar cannot be dragged.
                return !m_bPlayStart;
            }
        });

        m_PlayProBar.setOnPlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerPlay();
            }
        });

        m_PlayProBar.setOnPauseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((m_MediaPlayer != null) && m_MediaPlayer.isPlaying()) {
                    playerPause(true);
                }
            }
        });

        // The speed control does nothing.
        m_PlayProBar.setOnSpeedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The seek bar reports a per-mille position. bNeedSeek requests an actual seek, which is
        // only made once playback has started; the time label is updated in both cases.
        m_PlayProBar.setOnSeekBarChangeListener(new VPMP4PlayerControlBar.MyOnSeekBarChangeListener(new VPMP4PlayerControlBar.MyOnSeekBarChangeListener.ShowSectionTime() {
            @Override
            public void doShowSectionTime(boolean bShow, int nSeekPos, boolean bNeedSeek) {
                if(m_MediaPlayer != null) {
                    if(bNeedSeek && m_bPlayStart) {
                        long lDuration = m_MediaPlayer.getDuration();
                        // The product is computed as a long because lDuration is a long. For
                        // example, position 250 of a 600000 ms stream gives 250*600000/1000 =
                        // 150000 ms.
                        int nSeekToTime = (int)(nSeekPos * lDuration / 1000);
                        showHideBufferView(true);
                        try {
                            m_MediaPlayer.seekTo(nSeekToTime);
                        } catch (IllegalStateException exc) {
                            VPLog.logE("m_MediaPlayer.seekTo() IllegalStateException");
                        }
                    }

                    showSectionTimeByPosPercent(bShow, nSeekPos);
                }
            }
        }));
    }

    /**
     * Converts a per-mille position to milliseconds the same way as the seek callback, then shows
     * or hides the time label. It does nothing unless the player has started.
     */
    private void showSectionTimeByPosPercent(boolean bShow, int nSeekPos) {
        if(m_MediaPlayer != null && m_bPlayStart) {
            long lDuration = m_MediaPlayer.getDuration();
            int nSeekToTime = (int)(nSeekPos * lDuration / 1000);
            showSectionTimeByPosTime(bShow, nSeekToTime);
        }
    }

    /**
     * Shows the seek-time label with the formatted time and re-arms its 1500 ms hide, so continued
     * seeking keeps it visible. With bShow false it fades the label out over 200 ms if it is
     * visible.
     */
    private void showSectionTimeByPosTime(boolean bShow, long nSeekTimePos) {
        final RelativeLayout v = (RelativeLayout) findViewById(R.id.sectionseektime);
        if(bShow) {
            String strTime = getSectionTime((int)(nSeekTimePos / 1000));
            TextView tv = (TextView) v.findViewById(R.id.sectionseektimetext);
            tv.setText(strTime);
            v.setVisibility(View.VISIBLE);

            m_sectionItemClickHandler.removeCallbacks(m_sectionItemClickRunnable);
            m_sectionItemClickHandler.postDelayed(m_sectionItemClickRunnable, 1500);
        }
        else {
            if (v.getVisibility() == View.VISIBLE) {
                Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                fadeOutAnimation.setDuration(200);
                // Without fill-after the view returns to full opacity when the animation ends; it
                // is hidden in the same step so it does not flash back.
                fadeOutAnimation.setFillAfter(false);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Setting GONE is posted, not done inside the animation-end callback, so
                        // the view does not change while its animation is still finishing.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                v.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                v.startAnimation(fadeOutAnimation);
            }
        }
    }

    /**
     * Formats whole seconds as mm:ss, or hh:mm:ss from one hour up. Example: 3725 gives 1 hour,
     * (3725-3600)/60 = 2 minutes and 5 seconds, so "01:02:05"; 125 gives "02:05". Zero or a
     * negative value gives "00:00".
     */
    public String getSectionTime(int uDisplayTime) {
        String strSectionTime;
        if(uDisplayTime > 0) {
            int hour = uDisplayTime / 3600;
            int minute = (uDisplayTime - hour * 3600) / 60;
            int second = uDisplayTime - hour * 3600 - minute * 60;
            if(hour > 0) {
                strSectionTime = String.format("%02d:%02d:%02d", hour, minute, second);
            }
            else {
                strSectionTime = String.format("%02d:%02d", minute, second);
            }
        }
        else {
            strSectionTime = "00:00";
        }

        return strSectionTime;
    }

    @Override
    public void onButtonViewClicked()
    {
        if (m_bShowButtonView){
            hideToolBar();
        }
        else{
            showToolBar();
        }
    }

    //双击屏幕时切换播放/暂停
    private boolean m_bCanDoubleClickScreen = true;
    /**
     * Double tap toggles play and pause once playback has started. A 400 ms lockout, held in
     * m_bCanDoubleClickScreen, drops further double taps, so repeated taps cannot flip the state
     * back and forth. Before playback starts, a double tap only arms the lockout.
     */
    @Override
    public void onButtonViewDoubleClicked()
    {
        if ((m_MediaPlayer != null) && m_bCanDoubleClickScreen){
            if (m_bPlayStart) {
                if (m_MediaPlayer.isPlaying()) {
                    playerPause(true);
                } else {
                    playerPlay();
                }
            }

            m_bCanDoubleClickScreen = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_bCanDoubleClickScreen = true;
                }
            }, 400);
        }
    }

    /**
     * These IMainActivity members keep no data and return nothing useful.
     */
    @Override
    public void showOpenDocFileActivity() {}

    @Override
    public void setNeedClearData(String key, Object val) {
    }
    @Override
    public Object getNeedClearDataVal(String key) {
        return null;
    }

    /**
     * Shows the toolbar, with a 500 ms fade-in only when it was not already visible. It then
     * restarts the 10-second auto-hide. While the overlay is visible it does nothing, so the
     * toolbar never covers an end, resume or error panel.
     */
    public void showToolBar()
    {
        if (m_PlayOverView.getVisibility() != View.VISIBLE) {
            m_bShowButtonView = true;
            Animation animation = getAlphaAnimation(0.0f, 1.0f, 500);
            RelativeLayout toolBarLayout = (RelativeLayout) findViewById(R.id.toolBarLayout);
            if (toolBarLayout.getVisibility() != View.VISIBLE) {
                toolBarLayout.startAnimation(animation);
            }
            toolBarLayout.setVisibility(View.VISIBLE);

            //处理自动隐藏
            m_actionBarHideHandler.removeCallbacks(m_actionBarHideRunnable);
            m_actionBarHideHandler.postDelayed(m_actionBarHideRunnable, 10000);
        }
    }

    /**
     * Marks the toolbar hidden, fades it out if it was shown, and cancels any pending auto-hide so
     * a stale timer cannot fire later.
     */
    private void hideToolBar()
    {
        m_bShowButtonView = false;

        RelativeLayout toolBarLayout = (RelativeLayout) findViewById(R.id.toolBarLayout);
        Animation animation = getAlphaAnimation(1.0f, 0.0f, 500);
        if (toolBarLayout.getVisibility() != View.GONE) {
            toolBarLayout.setVisibility(View.GONE);
            toolBarLayout.startAnimation(animation);
        }

        m_actionBarHideHandler.removeCallbacks(m_actionBarHideRunnable);
    }

    /**
     * Builds a decelerating alpha animation with the given start and end opacity and duration,
     * used for the toolbar fades.
     */
    public Animation getAlphaAnimation(float startAlpha, float endAlpha, int nMilliseconds) {
        Animation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(nMilliseconds);

        return animation;
    }

    /**
     * Shows or hides the whole overlay. Showing it also hides the toolbar, except on TV devices
     * for the resume panel, where the toolbar stays.
     */
    private void showHidePlayOverView(boolean bShow, WrfPlayerMainActivity.ENUM_VIEWTYPE nType) {
        if(bShow) {
            if (m_PlayOverView.getVisibility() != View.VISIBLE) {
                m_PlayOverView.setVisibility(View.VISIBLE);
            }

            if(!(VPUtils.isTVDevice() && nType == WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PLAY_RESUME)) {
                hideToolBar();
            }
        }
        else
        {
            if (m_PlayOverView.getVisibility() != View.GONE) {
                m_PlayOverView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the overlay with exactly one of its three panels. End, preview-end and
     * validation-failed use the end panel; resume and error have their own panels. Any other type
     * shows the overlay but leaves the panels as they were.
     */
    private void showWhichOverView(WrfPlayerMainActivity.ENUM_VIEWTYPE nType) {
        showHidePlayOverView(true, nType);
        RelativeLayout playendview = (RelativeLayout) m_PlayOverView.findViewById(R.id.palyendview);
        RelativeLayout playresumeview = (RelativeLayout) m_PlayOverView.findViewById(R.id.playresumeview);
        RelativeLayout playneterrview = (RelativeLayout) m_PlayOverView.findViewById(R.id.playneterrview);
        if (nType == WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PLAY_END || nType == WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PREVIEW_END || nType == WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_VALIDATION_FAILED) {
            VPLog.logI("ENUM_VIEWTYPE.EVT_PLAY_END || EVT_PREVIEW_END || EVT_VALIDATION_FAILED");
            if (playendview.getVisibility() != View.VISIBLE) {
                playendview.setVisibility(View.VISIBLE);
            }
            if (playresumeview.getVisibility() == View.VISIBLE) {
                playresumeview.setVisibility(View.GONE);
            }
            if (playneterrview.getVisibility() == View.VISIBLE) {
                playneterrview.setVisibility(View.GONE);
            }
        } else if (nType == WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PLAY_RESUME) {
            VPLog.logI("ENUM_VIEWTYPE.EVT_PLAY_RESUME");
            if (playresumeview.getVisibility() != View.VISIBLE) {
                playresumeview.setVisibility(View.VISIBLE);
            }
            if (playendview.getVisibility() == View.VISIBLE) {
                playendview.setVisibility(View.GONE);
            }
            if (playneterrview.getVisibility() == View.VISIBLE) {
                playneterrview.setVisibility(View.GONE);
            }
        } else if (nType == WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PLAY_ERR) {
            VPLog.logI("ENUM_VIEWTYPE.EVT_PLAY_ERR");
            if (playneterrview.getVisibility() != View.VISIBLE) {
                playneterrview.setVisibility(View.VISIBLE);
            }
            if (playresumeview.getVisibility() == View.VISIBLE) {
                playresumeview.setVisibility(View.GONE);
            }
            if (playendview.getVisibility() == View.VISIBLE) {
                playendview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each of these sets one text view inside the overlay; the error path writes tiptext2.
     */
    private void updatePlayOverText(String strText)
    {
        TextView tiptext = (TextView) m_PlayOverView.findViewById(R.id.tiptext);
        tiptext.setText(strText);
    }

    private void updatePlayErrText(String strText)
    {
        TextView tiptext = (TextView) m_PlayOverView.findViewById(R.id.tiptext2);
        tiptext.setText(strText);
    }

    /**
     * Toggles the loading spinner. It is shown while preparing and seeking, and hidden on prepare,
     * seek completion, errors and completion.
     */
    private void showHideBufferView(boolean bShow) {
        if(bShow) {
            if (m_BufferViewBox.getVisibility() != View.VISIBLE) {
                m_BufferViewBox.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (m_BufferViewBox.getVisibility() != View.GONE) {
                m_BufferViewBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes the open playing segment by adding the elapsed ticks to m_totalTime and marking no
     * segment open. With no segment open it does nothing, so calling it twice cannot count time
     * twice.
     */
    private void setPlayTotalTime() {
        if (m_startTimestamp > 0) {
            m_totalTime += VPUtils.getTickCount() - m_startTimestamp;
            m_startTimestamp = 0;
        }
    }

    /**
     * Appends the watched amount as a time parameter to the report address.
     */
    private String getReportUrl(int iTotalTime){
        String strTime = Integer.toString(iTotalTime);
        String strUrl = m_strPlayingReportURL;
        strUrl += "&time=" + strTime;

        return strUrl;
    }

    /**
     * Called from the one-second timer and from playerStop. It sends watched time only when a
     * report address of at least five characters exists and 2000 ticks have passed since the last
     * report. The first call just starts that clock.
     */
    private void reportPlayTotalTime() {
        if (m_MediaPlayer != null && m_strPlayingReportURL != null && m_strPlayingReportURL.length() >= 5) {
            if (m_lastReportTimestamp == 0) {
                m_lastReportTimestamp = VPUtils.getTickCount();
            }
            // The open segment is closed and, if still playing, reopened at the current tick, so
            // m_totalTime includes time up to now without losing the running segment.
            if ((VPUtils.getTickCount() - m_lastReportTimestamp) >= 2000) {
                m_lastReportTimestamp = VPUtils.getTickCount();
                setPlayTotalTime();
                if (m_MediaPlayer.isPlaying()) {
                    m_startTimestamp = VPUtils.getTickCount();
                }

                // Only whole thousands are sent and the remainder is kept. For example, 3500 sends
                // 3 and leaves 500 to be counted in the next report.
                int iTotalTime = m_totalTime / 1000;
                m_totalTime -= iTotalTime * 1000;
                if (iTotalTime > 0) {
                    final String strFinalReportURL = getReportUrl(iTotalTime);
                    // The HTTP request runs on its own thread so the timer's main-thread handler
                    // is never blocked by the network.
                    Thread ReportURLThread = new Thread() {
                        @Override
                        public void run() {
                            VPUtils.downloadURL(strFinalReportURL, "", "");
                        }
                    };
                    VPLog.logI(strFinalReportURL);
                    ReportURLThread.start();
                }
            }
        }
    }

    /**
     * Accepts only addresses whose text after the last dot is mp4 or m3u8 (in any case), with m3u8
     * also needing SDK 19 or later. Every rejection writes m_strErrorText, so the caller's later
     * error display picks up the reason.
     */
    private boolean isValidateMediaUrl(String strUrl) {

        boolean bValid = false;
        // A null address, or one with no dot or a dot only at index 0, counts as empty.
        int iIndex = strUrl == null ? -1 : strUrl.lastIndexOf(".");
        if(iIndex <= 0) {
            m_strErrorText = "视频链接为空";
            VPLog.logE("isValidateMediaUrl() error=%s strUrl=%s", m_strErrorText, strUrl);
        }
        else {
            // The extension is everything after the last dot. For example, "v.mp4?t=1" yields
            // "mp4?t=1" and is rejected.
            String fileExt = strUrl.substring(iIndex + 1, strUrl.length());
            if(!"m3u8".equalsIgnoreCase(fileExt) && !"mp4".equalsIgnoreCase(fileExt)) {
                m_strErrorText = "不支持此视频格式";
                VPLog.logE("isValidateMediaUrl() error=%s strUrl=%s", m_strErrorText, strUrl);
            } else if(Build.VERSION.SDK_INT < 19 && "m3u8".equalsIgnoreCase(fileExt)) {
                m_strErrorText = "不支持此视频格式";
            }
            else {
                bValid = true;
            }
        }

        return bValid;
    }

    /**
     * Prepares the current stream asynchronously; playback itself starts in onPrepared. It returns
     * false with m_strErrorText set when no player exists, no usable address exists, or
     * setDataSource or prepareAsync throws.
     */
    private boolean playerInit()
    {
        // Reset comes first because setDataSource is only legal on an idle player. playerStop
        // always ends with reset(), also when it runs after an error or completion.
        showHidePlayOverView(false, WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_NULL);
        playerStop();

        boolean bRet = true;

        if (null == m_MediaPlayer) {
            m_strErrorText = "播放器创建失败";
            bRet = false;
        } else {
            bRet = isValidateMediaUrl(m_strFileUrl);

            // If the chosen address fails validation, a non-trivial MP4 address (five or more
            // characters) is tried instead. Otherwise the method returns false with the validation
            // text.
            if(!bRet)
            {
                if(m_strUrlMp4 != null && m_strUrlMp4.length() >= 5) {
                    m_strFileUrl = m_strUrlMp4;
                    bRet = isValidateMediaUrl(m_strFileUrl);
                    if (!bRet)
                        return bRet;
                }
                else
                    return bRet;
            }

            try {
                m_MediaPlayer.setDataSource(m_strFileUrl);
            }catch (Exception e){
                m_strErrorText = "播放失败";
                VPLog.logE("playerInit() m_MediaPlayer.setDataSource() Exception");
                return false;
            }

            try {
                m_MediaPlayer.prepareAsync();
            } catch (IllegalStateException exc) {
                m_strErrorText = "播放失败";
                VPLog.logE("playerInit() m_MediaPlayer.prepareAsync() IllegalStateException");
                return false;
            }

            // The spinner stays up until onPrepared or an error hides it.
            showHideBufferView(true);

            m_PlayProBar.setProgress(0);
        }

        return bRet;
    }

    /**
     * Starts or resumes playback and hides the overlay. On the first start after a stop it creates
     * the progress timer. It sets the play flags and opens a new watched-time segment. It returns
     * false when no player exists or start() throws, for example when called before prepare has
     * completed.
     */
    public boolean playerPlay()
    {
        showHidePlayOverView(false, WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_NULL);

        boolean bResult = true;

        if (null == m_MediaPlayer) {
            bResult = false;
        } else if (m_MediaPlayer.isPlaying()) {
            m_PlayProBar.showPauseBtn();
        } else {
            try {
                m_MediaPlayer.start();
            } catch (IllegalStateException exc) {
                VPLog.logE("playerPlay() m_MediaPlayer.start() IllegalStateException");
                bResult = false;
                return bResult;
            }

            m_PlayProBar.showPauseBtn();

            // One timer per playback session; playerStop cancels it and clears the field, so a
            // fresh one is created on the next start.
            if(m_playerTimer == null)
            {
                m_playerTimer= new Timer();
                // The handler belongs to the thread that calls playerPlay. The timer thread only
                // posts message 11, and the player and UI are read and updated there, not on the
                // timer thread.
                final Handler timerHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 11) {
                            if (m_bPlayStart && null != m_MediaPlayer) {
                                int lCurrTime = m_MediaPlayer.getCurrentPosition();

                                m_lCurrTime = lCurrTime;

                                int lTotalTime = m_MediaPlayer.getDuration();
                                // The position is capped at the duration for display, while
                                // m_lCurrTime keeps the raw value.
                                if(lCurrTime > lTotalTime) {
                                    lCurrTime = m_MediaPlayer.getDuration();
                                }

                                m_PlayProBar.setCurTimeText(VPUtils.formatTime(lCurrTime));

                                // Per-mille progress computed in long to avoid overflow. For
                                // example, 299000 of 300000 gives 996, which is above 995 and so
                                // shows as a full bar.
                                int nPos = lTotalTime > 0 ? (int)((long) lCurrTime * 1000 / lTotalTime) : 0;
                                if(nPos > 995) {
                                    nPos = 1000;
                                }
                                m_PlayProBar.setProgress(nPos);

                                reportPlayTotalTime();
                            }
                        }
                    };
                };

                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 11;
                        timerHandler.sendMessage(message);
                    }
                };
                m_playerTimer.schedule(timerTask, 0, 1000);
            }

            // These flags must be set only after start() succeeds, because seeking, onPrepared's
            // restore seek and the timer all depend on m_bPlayStart.
            m_bAutoPause = false;
            m_bPlayStart = true;
            m_bPlayCompletion = false;
            m_PlayProBar.setCanSeek(m_bPlayStart);

            // Closes any open segment before opening a new one, so a resume never counts the same
            // interval twice.
            setPlayTotalTime();
            m_startTimestamp = VPUtils.getTickCount();
        }

        return bResult;
    }

    /**
     * Pauses the player if started, shows the play button and closes the watched-time segment.
     * With bShowEndView it shows the resume panel after 200 ms.
     */
    private void playerPause(boolean bShowEndView)
    {
        if(bShowEndView) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWhichOverView(WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PLAY_RESUME);
                }
            }, 200);
        }

        if (null != m_MediaPlayer) {
            if (m_bPlayStart) {
                try {
                    m_MediaPlayer.pause();
                } catch (IllegalStateException exc) {
                    VPLog.logE("playerPause() m_MediaPlayer.pause() IllegalStateException");
                }
            }

            m_PlayProBar.showPlayBtn();

            setPlayTotalTime();
        }
    }

    /**
     * Stops and resets the player to idle, clears the progress display and timer, and closes the
     * watched-time segment. It is needed before any new setDataSource, and a stream needs
     * prepareAsync again before it can play.
     */
    private void playerStop()
    {
        // The seek-time label is faded out so it does not outlive playback.
        showSectionTimeByPosTime(false, 0);

        if (null != m_MediaPlayer){
            // stop() and the final report happen only if playback had started; reset() runs in
            // every case.
            if (m_bPlayStart) {
                try {
                    m_MediaPlayer.stop();
                } catch (IllegalStateException exc) {
                    VPLog.logE("playerStop() m_MediaPlayer.stop() IllegalStateException");
                }
                reportPlayTotalTime();
            }

            m_MediaPlayer.reset();

            m_PlayProBar.setCurTimeText(VPUtils.formatTime(0));
            m_PlayProBar.setProgress(0);
            m_PlayProBar.showPlayBtn();

            if(m_playerTimer != null)
            {
                m_playerTimer.cancel();
                m_playerTimer = null;
            }

            m_bPlayStart = false;
            m_bPlayCompletion = false;
            m_PlayProBar.setCanSeek(m_bPlayStart);

            setPlayTotalTime();
        }
    }

    /**
     * Asks for confirmation before leaving; only the positive button calls onExit, and the
     * negative one just closes the dialog.
     */
    public void exitMeeting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("退出")
                .setMessage("是否退出播放？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        onExit();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    public Activity getActivity()
    {
        return this;
    }

    /**
     * No document, chat, video or tab panels are built here, so every such getter returns null.
     */
    @Override
    public DocViewController getDocViewController()
    {
        return null;
    }

    @Override
    public ChatViewController getChatViewController()
    {
        return null;
    }

    @Override
    public VideoViewController getVideoViewController()
    {
        return null;
    }

    @Override
    public DSViewController getDSViewController()
    {
        return null;
    }

    @Override
    public DownToolViewController getDownToolViewController()
    {
        return null;
    }

    @Override
    public WrfVideoViewController getWrfVideoViewController()
    {
        return null;
    }

    @Override
    public MTabTeacherViewController getMTabTeacherViewController()
    {
        return null;
    }

    @Override
    public MTabViewController getMTabViewController()
    {
        return null;
    }

    @Override
    public DocQuickViewController getDocQuickViewController()
    {
        return null;
    }

    @Override
    public TanmuViewController getTanmuViewController()
    {
        return null;
    }

    @Override
    public void showAppTips(String text)
    {

    }

    @Override
    public Handler getLoginResultHandler() {
        return null;
    }

    /**
     * Stops and releases the player, then finishes. The field is nulled so onDestroy does not
     * release it again.
     */
    @Override
    public void onExit()
    {
        playerStop();
        if(m_MediaPlayer != null) {
            m_MediaPlayer.release();
            m_MediaPlayer = null;
        }
        this.finish();
    }

    @Override
    public void kickout(int nReason)
    {

    }

    @Override
    public void onLocalVideoSizeChanged()
    {

    }

    @Override
    public void onRemoteVideoSizeChanged()
    {

    }

    @Override
    public void resetVideoViewSizeIfCornor()
    {

    }

    @Override
    public void setVideoMode(boolean bVideoMode)
    {

    }

    @Override
    public boolean isUIInVideoMode()
    {
        return false;
    }

    /**
     * Playback is always treated as full screen.
     */
    @Override
    public boolean isFullScreenMode()
    {
        return true;
    }


    @Override
    public void setVideoDocShowMode(IMainActivity.VideoDocShowType currentVideoDocShowType)
    {

    }

    @Override
    public VideoDocShowType getCurrentVideoDocShowType()
    {
        return null;
    }


    @Override
    public CustomViewPager getChatCustomViewPager()
    {
        return null;
    }

    @Override
    public View getChatViewPager()
    {
        return null;
    }

    @Override
    public View getAskViewPager()
    {
        return null;
    }

    @Override
    public View getUserListViewPager()
    {
        return null;
    }

    @Override
    public View getHandsUpViewPager()
    {
        return null;
    }

    @Override
    public View getClassTestViewPager()
    {
        return null;
    }

    @Override
    public View getDocQuickViewPager()
    {
        return null;
    }

    @Override
    public View getVideoModeViewPager()
    {
        return null;
    }

    @Override
    public void onImageViewOpen(String filePath, ArrayList<String> filePathList) {

    }

    @Override
    public void recalcLayoutPost()
    {

    }

    @Override
    public void onQExamButtonClicked()
    {

    }

    @Override
    public void onVoteButtonClicked()
    {

    }

    @Override
    public void onCTestButtonClicked()
    {

    }

    @Override
    public void onSAttendeeButtonClicked()
    {

    }

    @Override
    public int getLastTestTickcount()
    {
        return 0;
    }

    @Override
    public int getLastVoteTickcount()
    {
        return 0;
    }

    @Override
    public int getLastQExamTickcount()
    {
        return 0;
    }

    @Override
    public void closeShowController(int showViewType)
    {
    }

    @Override
    public void switchShowController(int showViewType)
    {
    }

    @Override
    public void checkToolViews() {
    }

    @Override
    public void showQExamController()
    {
    }

    @Override
    public void closeQExamController()
    {
    }

    @Override
    public void alertWarning(String stringData)
    {
    }

    @Override
    public void showNotify(int nType, Object objData) {

    }

    @Override
    public void onTimer(int timerID)
    {

    }

    @Override
    public void onDesktopShareStartStop(boolean bStart)
    {

    }

    @Override
    public void onDesktopSharePrepareOK(boolean bPrepareOK)
    {

    }

    @Override
    public void hideSoftInput()
    {

    }

    @Override
    public void showVoteEditPage(final int position, final String strAnswerText)
    {

    }

    @Override
    public void finishVoteEdit(final int position, final String strAnswerText)
    {

    }

    /**
     * Saves the position and pauses with the resume panel if playing. m_bAutoPause marks that the
     * pause came from the lifecycle. It also releases the wake lock, which onResume takes again.
     */
    @Override
    protected void onPause(){
        super.onPause();
        VPLog.logI(" Start");

        if(m_MediaPlayer != null && m_bPlayStart){
            m_lCurrTime = m_MediaPlayer.getCurrentPosition();
            if (m_MediaPlayer.isPlaying()) {
                m_bAutoPause = true;
                playerPause(true);
            }
        }

        if (m_bWklk) {
            m_wklk.release();
            m_bWklk = false;
        }
    }

    @Override
    protected void onResume()
    {
        VPLog.logI("onResume");
        super.onResume();

        // Forces sensor landscape each time the activity comes to the foreground.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        if(m_SurfaceView.getHolder() == null) {
            VPLog.logI("onResume() m_SurfaceView.getHolder() == null");
        }

        // Posted so the forced relayout runs after resume has finished and the window is in its
        // current state.
        new Handler().post(new Runnable() {
            public void run() {
                recalcLayout(true);
            }
        });

        if (!m_bWklk) {
            m_wklk.acquire();
            m_bWklk = true;
        }
    }

    /**
     * Releases the wake lock if held, stops and releases the player if onExit has not already done
     * so, and clears the app's meeting state. The main-activity reference is cleared only if it
     * still points here, so a newer activity's registration is kept.
     */
    @Override
    protected void onDestroy()
    {
        VPLog.logI( "Start");
        super.onDestroy();

        if (null != m_wklk) {
            if (m_bWklk) {
                m_wklk.release();
                m_bWklk = false;
            }
            m_wklk = null;
        }

        if(m_MediaPlayer != null) {
            playerStop();
            m_MediaPlayer.release();
            m_MediaPlayer = null;
        }

        iMeetingApp.getInstance().setIsInMeeting(false);
        if (iMeetingApp.getInstance().m_pMainActivity == this) {
            iMeetingApp.getInstance().m_pMainActivity = null;
        }

        VPLog.logI("Done");
    }

    /**
     * Offers each key event to the TV handling first; unhandled events take the normal dispatch
     * path, which includes onKeyDown.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean bRet = onKeyDownVP(event.getKeyCode(), event);
        if (bRet)
            return true;
        else
            return super.dispatchKeyEvent( event );
    }

    /**
     * Handles D-pad keys on TV devices only. Keys pass through when the overlay shows the end or
     * error panel, so its buttons can take focus. Handled arrows consume both down and up events
     * but act only on down. Up and down do nothing beyond logging.
     */
    public boolean onKeyDownVP(int keyCode, KeyEvent event)
    {
        boolean bHandled = false;

        if(VPUtils.isTVDevice()) {
            if (m_PlayOverView.getVisibility() == View.VISIBLE) {
                RelativeLayout playresumeview = (RelativeLayout) m_PlayOverView.findViewById(R.id.playresumeview);
                if (playresumeview.getVisibility() != View.VISIBLE) {
                    return bHandled;
                }
            }

            bHandled = true;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onKeyUpDown();
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onKeyDownDown();
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onKeyLeftDown();
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onKeyRightDown();
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onKeyCenterDown();
                    }
                    break;
                }
                default:
                    bHandled = false;
                    break;
            }
        }

        return bHandled;
    }

    /**
     * Shows the toolbar and toggles play and pause.
     */
    private void onKeyCenterDown()
    {
        VPLog.logI("");
        if (m_MediaPlayer != null) {
            showToolBar();
            if (m_MediaPlayer.isPlaying()) {
                playerPause(true);
            } else {
                playerPlay();
            }
        }
    }

    private void onKeyLeftDown()
    {
        VPLog.logI("");
        seekFromCurrent(-10);
    }

    private void onKeyRightDown()
    {
        VPLog.logI("");
        seekFromCurrent(10);
    }

    private void onKeyUpDown()
    {
        VPLog.logI("");
    }

    private void onKeyDownDown()
    {
        VPLog.logI("");
    }

    /**
     * Seeks by nSec seconds from the current position, resuming first if paused. It only works
     * while playing has started and not completed. The target is capped at 2000 ms before the end,
     * then floored at 0. Example with a 300000 ms stream at 295000: +10 gives 305000, capped to
     * 298000. At 4000, -10 gives -6000, floored to 0.
     */
    private void seekFromCurrent(int nSec) {
        if(m_MediaPlayer != null && m_bPlayStart && !m_bPlayCompletion) {
            if (!m_MediaPlayer.isPlaying()) {
                playerPlay();
            }
            showToolBar();
            long now = m_MediaPlayer.getCurrentPosition();
            long seekTo = now + nSec * 1000;
            if (seekTo > m_MediaPlayer.getDuration() - 2000) {
                seekTo = m_MediaPlayer.getDuration() - 2000;
            }
            if (seekTo <= 0) {
                seekTo = 0;
            }

            try {
                m_MediaPlayer.seekTo((int) seekTo);
            } catch (IllegalStateException exc) {
                VPLog.logE("m_MediaPlayer.seekTo() IllegalStateException");
            }

            showSectionTimeByPosTime(true, seekTo);
        }
    }

    /**
     * Back always opens the exit confirmation. super.onKeyDown is never called, so the dialog
     * alone decides whether the activity ends.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bHandled = false;

        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                exitMeeting();
                break;
            }
            default:
                break;
        }

        return bHandled;
    }

    /**
     * Orientation or size changes force a relayout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        recalcLayout(true);
    }

    /**
     * Screen size at the last unforced check, compared in recalcLayout to detect real size
     * changes.
     */
    private boolean m_bNeedRecalcLayout = false;
    private int m_screenWidthAfterLastLayout = 0;
    private int m_screenHeightAfterLastLayout = 0;
    /**
     * Re-applies system bar visibility, notch padding and video letterboxing on phones. A forced
     * call always relayouts. An unforced call, coming from every global layout pass, relayouts
     * only when the display metrics differ from the last ones seen, which avoids redoing work on
     * each pass.
     */
    public void recalcLayout(boolean bForceLayout)
    {
        if (VPUtils.isPadDevice())
            return;

        if (bForceLayout) {
            m_bNeedRecalcLayout = true;
        } else {
            if (!m_bNeedRecalcLayout) {
                DisplayMetrics dm = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenwidth = dm.widthPixels;
                int screenheight = dm.heightPixels;
                if (m_screenWidthAfterLastLayout != screenwidth || m_screenHeightAfterLastLayout != screenheight) {
                    m_screenWidthAfterLastLayout = screenwidth;
                    m_screenHeightAfterLastLayout = screenheight;
                    m_bNeedRecalcLayout = true;
                }
            }
        }

        if (m_bNeedRecalcLayout) {
            m_bNeedRecalcLayout = false;

            int currentOrientation = getResources().getConfiguration().orientation;
            // Portrait shows the system bars and removes the side padding. Landscape hides the
            // bars and pads both bars by the notch size when a notch is present.
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                VPUtils.showHideAllBars(this, true);
                if (null != m_actionbar) {
                    m_actionbar.setPaddingLeftRight(0);
                }
                if (null != m_PlayProBar) {
                    m_PlayProBar.setPaddingLeftRight(0);
                }
            } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                VPUtils.showHideAllBars(this, false);
                boolean bNotchScreenNow = VPUtils.isNotchScreenNow(this);
                if (null != m_actionbar) {
                    m_actionbar.setPaddingLeftRight((int) (bNotchScreenNow ? VPUtils.dip2px(VPUtils.NOTCH_SIZE) : 0));
                }
                if (null != m_PlayProBar) {
                    m_PlayProBar.setPaddingLeftRight((int) (bNotchScreenNow ? VPUtils.dip2px(VPUtils.NOTCH_SIZE) : 0));
                }
            }

            // Video fitting runs last so it uses the screen size after the bar changes.
            adjustMediaPlayerSize();
        }
    }
}
