// Stand-in for the bullet-comment library's clock: the play time in milliseconds of a comment view.
package danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;

    public long update(long curr) {
        long delta = curr - currMillisecond;
        currMillisecond = curr;
        return delta;
    }
}
