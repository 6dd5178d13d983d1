// Stand-in for the bullet-comment library's parser base: supplies the comments a view starts with.
package danmaku.danmaku.parser;

import danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {
    private IDanmakus mDanmakus;

    protected abstract IDanmakus parse();

    /** Parses once; later calls return the same set. */
    public IDanmakus getDanmakus() {
        if (mDanmakus == null)
            mDanmakus = parse();
        return mDanmakus;
    }
}
