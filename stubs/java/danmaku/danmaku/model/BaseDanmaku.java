// Stand-in for the bullet-comment library's comment item: text, style, start time and on-screen place.
package danmaku.danmaku.model;

public class BaseDanmaku {
    /** Scrolls from the right edge to the left edge. */
    public static final int TYPE_SCROLL_RL = 1;

    public CharSequence text;
    public int padding;
    public float textSize = -1;
    public int textColor;
    public int priority;
    public int borderColor;
    public Object tag;

    /** Measured size, padding included (set by the cache stuffer's measure). */
    public float paintWidth = -1;
    public float paintHeight = -1;
    /** Whatever the cache stuffer keeps between measure and draw (the text layout). */
    public Object obj;
    /** Line the comment runs on, -1 while it has none. */
    public int line = -1;
    public boolean shown;

    private final int mType;
    private long mTime;
    private long mDuration;
    private float mLeft, mTop;

    public BaseDanmaku(int type, long duration) {
        mType = type;
        mDuration = duration;
    }

    public int getType() {
        return mType;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public long getTime() {
        return mTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public boolean isMeasured() {
        return paintWidth >= 0 && paintHeight >= 0;
    }

    /** True while the comment runs at play time curr. */
    public boolean isShownAt(long curr) {
        return curr >= mTime && curr < mTime + mDuration;
    }

    public boolean isTimeOut(long curr) {
        return curr >= mTime + mDuration;
    }

    /**
     * Left edge at play time curr on a screen screenWidth wide: it enters at the right edge and has
     * fully left at the left edge when the duration is over.
     */
    public float leftAt(long curr, int screenWidth) {
        float progress = (curr - mTime) / (float) mDuration;
        return screenWidth - progress * (screenWidth + paintWidth);
    }

    public void layout(float left, float top) {
        mLeft = left;
        mTop = top;
    }

    public float getLeft() {
        return mLeft;
    }

    public float getTop() {
        return mTop;
    }

    public float getRight() {
        return mLeft + paintWidth;
    }

    public float getBottom() {
        return mTop + paintHeight;
    }
}
