// Stand-in for the bullet-comment library's settings: text style, speed, scale, lines, overlap and drawing code.
package danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

public class DanmakuContext {
    public static final int STYLE_NONE = 0;
    public static final int STYLE_SHADOW = 1;
    public static final int STYLE_STROKE = 2;

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory(this);

    private int mStyle = STYLE_NONE;
    private float mStyleValue;
    private boolean mDuplicateMerging;
    private float mScrollSpeedFactor = 1.0f;
    private float mScaleTextSize = 1.0f;
    private BaseCacheStuffer mCacheStuffer = new SpannedCacheStuffer();
    private BaseCacheStuffer.Proxy mProxy;
    private Map<Integer, Integer> mMaxLines = new HashMap<Integer, Integer>();
    private Map<Integer, Boolean> mPreventOverlapping = new HashMap<Integer, Boolean>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** style: STYLE_SHADOW (value = radius) or STYLE_STROKE (value = stroke width). */
    public DanmakuContext setDanmakuStyle(int style, float value) {
        mStyle = style;
        mStyleValue = value;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        mDuplicateMerging = enabled;
        return this;
    }

    /** Larger factors make comments stay longer on screen, so they scroll slower. */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        mScrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        mScaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        mCacheStuffer = stuffer;
        mProxy = proxy;
        return this;
    }

    /** type → most lines that type may use; no entry: as many as fit. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLines) {
        mMaxLines = maxLines != null ? maxLines : new HashMap<Integer, Integer>();
        return this;
    }

    /** type → true when a comment of that type may only start on a line where it will not run into the one before. */
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> prevent) {
        mPreventOverlapping = prevent != null ? prevent : new HashMap<Integer, Boolean>();
        return this;
    }

    public int getStyle() {
        return mStyle;
    }

    public float getStyleValue() {
        return mStyleValue;
    }

    public boolean isDuplicateMergingEnabled() {
        return mDuplicateMerging;
    }

    public float getScrollSpeedFactor() {
        return mScrollSpeedFactor;
    }

    public float getScaleTextSize() {
        return mScaleTextSize;
    }

    public BaseCacheStuffer getCacheStuffer() {
        return mCacheStuffer;
    }

    public BaseCacheStuffer.Proxy getCacheStufferProxy() {
        return mProxy;
    }

    /** 0 when the type has no limit. */
    public int getMaximumLines(int type) {
        Integer lines = mMaxLines.get(type);
        return lines != null ? lines : 0;
    }

    public boolean isPreventOverlapping(int type) {
        Boolean prevent = mPreventOverlapping.get(type);
        return prevent != null && prevent;
    }
}
