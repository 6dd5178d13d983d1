// Stand-in for the bullet-comment library's list of comments.
package danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import danmaku.danmaku.model.BaseDanmaku;
import danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> mItems = new ArrayList<BaseDanmaku>();

    @Override
    public synchronized boolean addItem(BaseDanmaku item) {
        return item != null && mItems.add(item);
    }

    @Override
    public synchronized boolean removeItem(BaseDanmaku item) {
        return mItems.remove(item);
    }

    @Override
    public synchronized void clear() {
        mItems.clear();
    }

    @Override
    public synchronized int size() {
        return mItems.size();
    }

    @Override
    public synchronized boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public synchronized List<BaseDanmaku> items() {
        return new ArrayList<BaseDanmaku>(mItems);
    }
}
