// Stand-in for the bullet-comment library's item factory: makes comments that run for the context's scroll time.
package danmaku.danmaku.model.android;

import danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    /** Time a right-to-left comment takes to cross the screen at speed factor 1. */
    public static final long SCROLL_DURATION = 3800;

    private final DanmakuContext mContext;

    DanmakuFactory(DanmakuContext context) {
        mContext = context;
    }

    /** Null for a type this stand-in does not draw (only right-to-left scrolling). */
    public BaseDanmaku createDanmaku(int type) {
        if (type != BaseDanmaku.TYPE_SCROLL_RL)
            return null;
        return new BaseDanmaku(type, (long) (SCROLL_DURATION * mContext.getScrollSpeedFactor()));
    }
}
