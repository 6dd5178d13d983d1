/*
 * Caches the decoded pictures of one gift, keyed by pixel size. Each size holds one static
 * drawable, an ordered list of animation frames, and a per-frame interval parsed from a JSON
 * description. Loaders fill it through setGiftImg, addGiftAnimImg and setAnimJsonContent, in any
 * order. Readers get null for a size with no picture or frames and 0 for a size with no interval.
 */
package pelbezo.gift;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pelbezo.common.VPLog;

public class GiftImageData {

    /**
     * Pixel sizes used as map keys; setAnimJsonContent can store an interval only for 60, 100, 120
     * and 180.
     */
    public static final int SIZE24 = 24;
    public static final int SIZE40 = 40;
    public final static int SIZE60 = 60;
    public final static int SIZE100 = 100;
    public final static int SIZE120 = 120;
    public final static int SIZE180 = 180;

    public final static String VPUR_ANIMINFO = "AnimateInfo";//动画信息
    public final static String VPUR_INTERVAL = "Interval";

    private Map<Integer, Drawable> m_giftImgMap = new HashMap<Integer, Drawable>();
    private Map<Integer, List<Drawable>> m_giftAnimListMap = new HashMap<Integer, List<Drawable>>();

    private Map<Integer, AnimData> m_giftAnimDataMap = new HashMap<Integer, AnimData>();
    /**
     * Readers in the gift views check this flag before using any map; it starts true.
     */
    public Boolean m_bLoad = true;

    /**
     * Decodes the file. If it cannot be read, an earlier picture for that size stays in place; if
     * it can, it replaces it.
     */
    public void setGiftImg(int nSize, String strFile)
    {
        Drawable drawable = Drawable.createFromPath(strFile);
        if (drawable != null) {
            m_giftImgMap.put(nSize, drawable);
        }
    }


    /**
     * Appends a frame for the size, and frames play in the order they are added. Files that cannot
     * be decoded are skipped, so the list may hold fewer frames than files passed.
     */
    public void addGiftAnimImg(int nSize, String strFile)
    {
        Drawable drawable = Drawable.createFromPath(strFile);
        if (drawable != null) {

            if(m_giftAnimListMap.containsKey(nSize)) {

                List<Drawable> pDrawableList = m_giftAnimListMap.get(nSize);
                pDrawableList.add(drawable);
            } else {

                List<Drawable> DrawableList = new ArrayList<Drawable>();
                DrawableList.add(drawable);
                m_giftAnimListMap.put(nSize, DrawableList);
            }
        }
    }

    /**
     * Only m_Duration is read back; m_Size repeats the map key.
     */
    public class AnimData {
        int m_Size = 0;
        int m_Duration = 0;
    }

	/**
	 * Expects an AnimateInfo object keyed by size strings, each holding an Interval; e.g.
	 * {"AnimateInfo":{"120":{"Interval":80}}} makes getAnimDuration(120) return 80. Empty content
	 * does nothing, and text that fails to parse prints the stack trace and stores nothing.
	 */
	public void setAnimJsonContent(String strContent) {
		if (!strContent.isEmpty()) {
			try {
				JSONObject jsonAnimInfo = new JSONObject(strContent).optJSONObject(VPUR_ANIMINFO);
				if(jsonAnimInfo == null) {
					VPLog.logI("jsonAnimInfo = null");
					return;
				}
				JSONObject json60Size = jsonAnimInfo.optJSONObject("60");
				if(json60Size != null) {
		            // optInt gives 0 when Interval is missing or not a number, and readers treat 0
		            // as no animation.
		            int Duration = json60Size.optInt(VPUR_INTERVAL);

		            AnimData pData = new AnimData();
		            pData.m_Size = SIZE60;
		            pData.m_Duration = Duration;
		            m_giftAnimDataMap.put(SIZE60, pData);
				}

				JSONObject json100Size = jsonAnimInfo.optJSONObject("100");
				if(json100Size != null) {
		            int Duration = json100Size.optInt(VPUR_INTERVAL);

		            AnimData pData = new AnimData();
		            pData.m_Size = SIZE100;
		            pData.m_Duration = Duration;
		            m_giftAnimDataMap.put(SIZE100, pData);
				}

				JSONObject json120Size = jsonAnimInfo.optJSONObject("120");
				if(json120Size != null) {
		            int Duration = json120Size.optInt(VPUR_INTERVAL);

		            AnimData pData = new AnimData();
		            pData.m_Size = SIZE120;
		            pData.m_Duration = Duration;
		            m_giftAnimDataMap.put(SIZE120, pData);
				}

                JSONObject json180Size = jsonAnimInfo.optJSONObject("180");
                if(json180Size != null) {
                    int Duration = json180Size.optInt(VPUR_INTERVAL);

                    AnimData pData = new AnimData();
                    pData.m_Size = SIZE180;
                    pData.m_Duration = Duration;
                    m_giftAnimDataMap.put(SIZE180, pData);
                }

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    public Drawable getGiftImg(int nSize) {

        if(!m_giftImgMap.containsKey(nSize))
            return null;

        return m_giftImgMap.get(nSize);
    }

    public List<Drawable> getGiftAnimList(int nSize) {

        if(!m_giftAnimListMap.containsKey(nSize))
            return null;

        return m_giftAnimListMap.get(nSize);
    }

    /**
     * Returns 0 when no interval was parsed for that size.
     */
    public int getAnimDuration(int size)
    {
        int a_Duration = 0;

        if(m_giftAnimDataMap.containsKey(size)) {

            AnimData pData = m_giftAnimDataMap.get(size);
            a_Duration = pData.m_Duration;

        }

        return a_Duration;
    }
}
