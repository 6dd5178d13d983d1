// Stand-in for the bullet-comment library's comment collection type.
package danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {
    boolean addItem(BaseDanmaku item);

    boolean removeItem(BaseDanmaku item);

    void clear();

    int size();

    boolean isEmpty();

    /** A copy of the items in the order they were added. */
    List<BaseDanmaku> items();
}
