// Stand-in for the bullet-comment library's SurfaceView: runs a DrawHandler on its own thread and draws its frames on the surface.
package danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import danmaku.controller.DrawHandler;
import danmaku.danmaku.model.BaseDanmaku;
import danmaku.danmaku.model.IDanmakus;
import danmaku.danmaku.model.android.DanmakuContext;
import danmaku.danmaku.model.android.Danmakus;
import danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuSurfaceView extends SurfaceView implements SurfaceHolder.Callback, DrawHandler.FrameSink {
    private DrawHandler.Callback mCallback;
    private DrawHandler mHandler;
    private HandlerThread mThread;
    private volatile boolean mSurfaceReady;
    private boolean mDrawingCache;

    public DanmakuSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
        if (mHandler != null)
            mHandler.setCallback(callback);
    }

    /** Kept for the caller; this stand-in draws each frame directly. */
    public void enableDanmakuDrawingCache(boolean enable) {
        mDrawingCache = enable;
    }

    public boolean isDanmakuDrawingCacheEnabled() {
        return mDrawingCache;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        if (mHandler != null)
            release();
        mThread = new HandlerThread("DanmakuDraw");
        mThread.start();
        mHandler = new DrawHandler(mThread.getLooper(), context, parser, this);
        mHandler.setCallback(mCallback);
        mHandler.prepare();
    }

    public boolean isPrepared() {
        return mHandler != null && mHandler.isPrepared();
    }

    public void start() {
        if (mHandler != null)
            mHandler.start();
    }

    public void pause() {
        if (mHandler != null)
            mHandler.pause();
    }

    public void resume() {
        if (mHandler != null)
            mHandler.resume();
    }

    public void release() {
        if (mHandler != null) {
            mHandler.removeAllDanmakus();
            mHandler.quit();
            mHandler = null;
            mThread = null;
        }
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        if (mHandler != null)
            mHandler.removeAllDanmakus();
    }

    public long getCurrentTime() {
        return mHandler != null ? mHandler.getCurrentTime() : 0;
    }

    public void addDanmaku(BaseDanmaku item) {
        if (mHandler != null)
            mHandler.addDanmaku(item);
    }

    /** The comments running now. */
    public IDanmakus getCurrentVisibleDanmakus() {
        return mHandler != null ? mHandler.getVisibleDanmakus() : new Danmakus();
    }

    /** Draws the running comments on canvas at the view's size. */
    public void drawDanmakus(Canvas canvas) {
        if (mHandler != null)
            mHandler.draw(canvas, getWidth(), getHeight());
    }

    @Override
    public void drawFrame(DrawHandler handler) {
        if (!mSurfaceReady)
            return;
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null)
            return;
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            handler.draw(canvas, getWidth(), getHeight());
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }
}
