// Stand-in for the bullet-comment library's draw loop: keeps the play clock and the comments, gives each a line and draws the frame.
package danmaku.controller;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import danmaku.danmaku.model.BaseDanmaku;
import danmaku.danmaku.model.DanmakuTimer;
import danmaku.danmaku.model.IDanmakus;
import danmaku.danmaku.model.android.BaseCacheStuffer;
import danmaku.danmaku.model.android.DanmakuContext;
import danmaku.danmaku.model.android.Danmakus;
import danmaku.danmaku.parser.BaseDanmakuParser;

public class DrawHandler extends Handler {
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }

    /** Draws one frame on whatever the comments are shown on. */
    public interface FrameSink {
        void drawFrame(DrawHandler handler);
    }

    private static final int PREPARE = 1;
    private static final int START = 2;
    private static final int UPDATE = 3;
    private static final int PAUSE = 4;
    private static final int RESUME = 5;
    private static final long FRAME_MS = 16;

    private final DanmakuContext mContext;
    private final BaseDanmakuParser mParser;
    private final FrameSink mSink;
    private Callback mCallback;
    private final DanmakuTimer mTimer = new DanmakuTimer();
    private final Danmakus mDanmakus = new Danmakus();
    private volatile boolean mPrepared;
    private volatile boolean mPaused = true;
    private long mBaseUptime;

    public DrawHandler(Looper looper, DanmakuContext context, BaseDanmakuParser parser, FrameSink sink) {
        super(looper);
        mContext = context;
        mParser = parser;
        mSink = sink;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void prepare() {
        sendEmptyMessage(PREPARE);
    }

    public void start() {
        sendEmptyMessage(START);
    }

    public void pause() {
        sendEmptyMessage(PAUSE);
    }

    public void resume() {
        sendEmptyMessage(RESUME);
    }

    public void quit() {
        mPaused = true;
        removeCallbacksAndMessages(null);
        getLooper().quitSafely();
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public long getCurrentTime() {
        return mTimer.currMillisecond;
    }

    public void addDanmaku(BaseDanmaku item) {
        if (item == null)
            return;
        if (mContext.isDuplicateMergingEnabled() && item.text != null) {
            for (BaseDanmaku d : mDanmakus.items())
                if (d.text != null && d.text.toString().equals(item.text.toString()) && !d.isTimeOut(mTimer.currMillisecond))
                    return;
        }
        mDanmakus.addItem(item);
    }

    public void removeAllDanmakus() {
        for (BaseDanmaku d : mDanmakus.items())
            release(d);
        mDanmakus.clear();
    }

    /** The comments running at the current play time. */
    public IDanmakus getVisibleDanmakus() {
        Danmakus visible = new Danmakus();
        long curr = mTimer.currMillisecond;
        for (BaseDanmaku d : mDanmakus.items())
            if (d.isShownAt(curr))
                visible.addItem(d);
        return visible;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case PREPARE:
                IDanmakus initial = mParser != null ? mParser.getDanmakus() : null;
                if (initial != null)
                    for (BaseDanmaku d : initial.items())
                        mDanmakus.addItem(d);
                mPrepared = true;
                if (mCallback != null)
                    mCallback.prepared();
                break;
            case START:
            case RESUME:
                if (!mPrepared || !mPaused)
                    break;
                mPaused = false;
                mBaseUptime = SystemClock.uptimeMillis() - mTimer.currMillisecond;
                sendEmptyMessage(UPDATE);
                break;
            case PAUSE:
                mPaused = true;
                removeMessages(UPDATE);
                break;
            case UPDATE:
                if (mPaused)
                    break;
                mTimer.update(SystemClock.uptimeMillis() - mBaseUptime);
                if (mCallback != null)
                    mCallback.updateTimer(mTimer);
                if (mSink != null)
                    mSink.drawFrame(this);
                sendEmptyMessageDelayed(UPDATE, FRAME_MS);
                break;
        }
    }

    /**
     * Lays out and draws the running comments on a canvas width x height: a comment gets the first
     * line free for it (at most the context's line count for its type) and waits while none is; a
     * comment whose time is over is dropped.
     */
    public void draw(Canvas canvas, int width, int height) {
        long curr = mTimer.currMillisecond;
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        BaseCacheStuffer stuffer = mContext.getCacheStuffer();
        BaseCacheStuffer.Proxy proxy = mContext.getCacheStufferProxy();
        List<BaseDanmaku> items = mDanmakus.items();
        List<BaseDanmaku> onScreen = new ArrayList<BaseDanmaku>();
        boolean hadItems = !items.isEmpty();

        for (BaseDanmaku d : items) {
            if (d.isTimeOut(curr)) {
                mDanmakus.removeItem(d);
                release(d);
                continue;
            }
            if (curr < d.getTime())
                continue;
            setPaint(paint, d);
            if (!d.isMeasured()) {
                if (proxy != null)
                    proxy.prepareDrawing(d, true);
                stuffer.measure(d, paint, true);
            }
            if (d.line < 0) {
                int line = findLine(d, onScreen, curr, width, height);
                if (line < 0) {
                    // No line free yet: it starts when one is.
                    d.setTime(curr);
                    continue;
                }
                d.line = line;
            }
            d.layout(d.leftAt(curr, width), d.line * d.paintHeight);
            onScreen.add(d);
            stuffer.drawDanmaku(d, canvas, d.getLeft(), d.getTop(), paint, strokePaint(d));
            if (!d.shown) {
                d.shown = true;
                if (mCallback != null)
                    mCallback.danmakuShown(d);
            }
        }
        if (hadItems && mDanmakus.isEmpty() && mCallback != null)
            mCallback.drawingFinished();
    }

    private int findLine(BaseDanmaku d, List<BaseDanmaku> onScreen, long curr, int width, int height) {
        int lines = mContext.getMaximumLines(d.getType());
        int fit = d.paintHeight > 0 ? Math.max(1, (int) (height / d.paintHeight)) : 1;
        if (lines <= 0 || lines > fit)
            lines = fit;
        boolean prevent = mContext.isPreventOverlapping(d.getType());
        for (int line = 0; line < lines; line++) {
            BaseDanmaku last = null;
            for (BaseDanmaku o : onScreen)
                if (o.line == line && (last == null || o.getRight() > last.getRight()))
                    last = o;
            if (last == null)
                return line;
            // The one before must have fully entered; with overlap prevention this one must also
            // not reach it before it has left (both move linearly, so checking its end is enough).
            if (last.getRight() >= width)
                continue;
            if (prevent) {
                long lastEnd = last.getTime() + last.getDuration();
                float newLeftThen = width - (lastEnd - curr) / (float) d.getDuration() * (width + d.paintWidth);
                if (newLeftThen < 0)
                    continue;
            }
            return line;
        }
        return prevent ? -1 : 0;
    }

    private void setPaint(TextPaint paint, BaseDanmaku d) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(d.textColor);
        if (d.textSize > 0)
            paint.setTextSize(d.textSize * mContext.getScaleTextSize());
        if (mContext.getStyle() == DanmakuContext.STYLE_SHADOW)
            paint.setShadowLayer(mContext.getStyleValue(), 0, 0, 0xff000000);
        else
            paint.clearShadowLayer();
    }

    private Paint strokePaint(BaseDanmaku d) {
        if (mContext.getStyle() != DanmakuContext.STYLE_STROKE)
            return null;
        TextPaint stroke = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(mContext.getStyleValue());
        stroke.setColor(0xff000000);
        if (d.textSize > 0)
            stroke.setTextSize(d.textSize * mContext.getScaleTextSize());
        return stroke;
    }

    private void release(BaseDanmaku d) {
        BaseCacheStuffer.Proxy proxy = mContext.getCacheStufferProxy();
        if (proxy != null)
            proxy.releaseResource(d);
    }
}
