/*
 * Drives a RecyclerView strip of per-user video tiles. initOnCreate must run first: it builds the
 * item list, adapter and linear layout manager, sizes tiles from the screen's shorter side, and
 * routes adapter callbacks either to the external listener (clicks) or to private handlers (bind,
 * attach, detach). Callers then replace the list with setVideoUserIDList and switch video on or
 * off with openAllItemVideo, closeAllItemVideo or setItemShowVideoStateByUserID, which mutate the
 * shared VideoItemInfo list and hand it back to the adapter before notifying. Tiles never render
 * the user in m_dwLargeVideoUserID, and the local user's video moves to a temporary layout when
 * its tile is off screen.
 */
package pelbezo.imeeting.videomode;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.VideoMgr;

public class VideoListViewController {

    private RecyclerView m_VideoRecyclerView = null;
    /**
     * Empty after initOnCreate; setVideoUserIDList swaps in a new list whose index 0 is a
     * placeholder with m_bCloseAllVideo set, so adapter positions count that placeholder.
     */
    private List<VideoItemInfo> m_VideoUserList;
    private RecyclerViewAdapter m_VideoRecyclerViewAdapter = null;
    /**
     * Tile length the adapter derives from the shorter screen side; exposed through
     * getViewShortLength.
     */
    private int m_ViewShortLength = 0;
    private LinearLayoutManager m_layoutManager = null;
    private IMainActivity m_pIMainActivity = null;
    private VideoModeViewController m_VideoModeViewController = null;
    private View m_Videomode_RecyclerView = null;
    /**
     * Optional target for the local user's video while its tile is not visible; every use checks
     * it for null.
     */
    private VideoViewSingleVideoLayout m_View_Temporary_LocalVideo_Layout = null;
    private VideoListItemListener m_listener = null;
    /**
     * User whose video is shown outside the list; tiles skip rendering this ID, and 0 is the
     * default.
     */
    public int m_dwLargeVideoUserID = 0;

    /**
     * The adapter reports each event with the item's user ID; only onItemClick reaches m_listener,
     * the rest are handled inside this controller.
     */
    public interface VideoListItemListener {
        void onItemClick(int dwUserID);
        void onItemRecycled(int dwUserID, View v);
        void onItemBinded(int dwUserID, View v);
        void onViewAttached(int dwUserID, View v);
        void onViewDetached(int dwUserID, View v);
    }

    public void initOnCreate(final IMainActivity MainActivity, final VideoModeViewController videoModeViewController, final View videomode_RecyclerView, final boolean bHorizontal) {
        m_pIMainActivity = MainActivity;
        m_Videomode_RecyclerView = videomode_RecyclerView;
        m_VideoModeViewController = videoModeViewController;
        m_VideoRecyclerView = (RecyclerView) m_Videomode_RecyclerView;
        m_VideoUserList = new ArrayList<>();
        m_VideoRecyclerViewAdapter = new RecyclerViewAdapter();
        m_VideoRecyclerViewAdapter.setDatas(m_VideoUserList);
        m_layoutManager = new LinearLayoutManager(m_pIMainActivity.getActivity());
        if (bHorizontal) {
            // LinearLayoutManager orientation 0 is horizontal and 1 is vertical; the adapter is
            // told the same orientation so its tiles match.
            m_layoutManager.setOrientation(0);
            m_VideoRecyclerViewAdapter.setOrientationHorizontal();
        } else {
            m_layoutManager.setOrientation(1);
            m_VideoRecyclerViewAdapter.setOrientationVertical();
        }
        int[] screenSize = VPUtils.getScreenSize(m_pIMainActivity.getActivity());
        // Taking the minimum gives the same length in either rotation, e.g. a 1080x1920 screen
        // passes 1080.
        int nWidth = Math.min(screenSize[0], screenSize[1]);
        m_ViewShortLength = m_VideoRecyclerViewAdapter.setViewLength(nWidth);
        m_VideoRecyclerViewAdapter.setOnItemClickListener(new VideoListItemListener() {
            @Override
            public void onItemClick(int nUserID) {
                if (m_listener != null) {
                    m_listener.onItemClick(nUserID);
                }
            }

            @Override
            public void onItemRecycled(int dwUserID, View v) {
                onOneItemRecycled(dwUserID, v);
            }

            @Override
            public void onItemBinded(int dwUserID, View v) {
                onOneItemBinded(dwUserID, v);
            }

            @Override
            public void onViewAttached(int dwUserID, View v) {
                onOneViewAttached(dwUserID, v);
            }

            @Override
            public void onViewDetached(int dwUserID, View v) {
                onOneViewDetached(dwUserID, v);
            }
        });
        m_VideoRecyclerView.setLayoutManager(m_layoutManager);
        m_VideoRecyclerView.setAdapter(m_VideoRecyclerViewAdapter);
        // Zero durations make the frequent notifyDataSetChanged rebuilds appear immediately
        // instead of animating.
        m_VideoRecyclerView.getItemAnimator().setAddDuration(0);
        m_VideoRecyclerView.getItemAnimator().setChangeDuration(0);
        m_VideoRecyclerView.getItemAnimator().setMoveDuration(0);
        m_VideoRecyclerView.getItemAnimator().setRemoveDuration(0);
    }

    public void setTemporaryLocalVideoLayout(final VideoViewSingleVideoLayout temporaryLayout) {
        m_View_Temporary_LocalVideo_Layout = temporaryLayout;
    }

    private void onOneItemBinded(int dwUserID, View v) {
        VideoItemInfo ItemInfo = findVideoItemInfoByUserID(dwUserID);
        // findVideoItemInfoByUserID never returns null; for an ID not in the list it returns a
        // fresh default object, which the ID comparison guards against, and the placeholder is
        // skipped by its flag.
        if (ItemInfo.m_UserId == dwUserID && !ItemInfo.m_bCloseAllVideo) {
            VideoViewSingleVideoLayout videoWindow = (VideoViewSingleVideoLayout)v;
            if (ItemInfo.m_bIsShowVideo) {
                // The large-video user's tile is neither shown nor closed here, so its view is
                // left as it was.
                if (dwUserID != m_dwLargeVideoUserID) {
                    videoWindow.showUserVideo(dwUserID);
                    videoWindow.setVideoUserName(ItemInfo.m_strUserName);
                }
            } else {
                videoWindow.closeUserVideo();
            }
        }
    }

    private boolean isItemShowingVideo(int dwUserID) {
        VideoItemInfo ItemInfo = findVideoItemInfoByUserID(dwUserID);
        return (ItemInfo.m_UserId == dwUserID && !ItemInfo.m_bCloseAllVideo && ItemInfo.m_bIsShowVideo);
    }

    private void onOneItemRecycled(int dwUserID, View v) {

    }

    private void onOneViewAttached(int dwUserID, View v) {
        // On attach only the local user's tile re-shows its video; other users get their video
        // when the tile is bound.
        if (isItemShowingVideo(dwUserID) && dwUserID == MeetingMgr.myUserID()
           && dwUserID != m_dwLargeVideoUserID) {
            VideoViewSingleVideoLayout videoWindow = (VideoViewSingleVideoLayout)v;
            videoWindow.showUserVideo(dwUserID);
        }
    }

    private void onOneViewDetached(int dwUserID, View v) {
        // When the local tile leaves the screen while it is the one showing the local video, the
        // video is handed to the temporary layout so it keeps being shown.
        if (isItemShowingVideo(dwUserID) && dwUserID == MeetingMgr.myUserID()) {
            VideoViewSingleVideoLayout videoWindow = (VideoViewSingleVideoLayout)v;
            if (videoWindow.getCurrentShowingUserID() == dwUserID
                   && dwUserID != m_dwLargeVideoUserID
                   && m_View_Temporary_LocalVideo_Layout != null) {
                m_View_Temporary_LocalVideo_Layout.showUserVideo(dwUserID);
            }
        }
    }

    public int getViewShortLength() {
        return m_ViewShortLength;
    }

    public void setVideoListItemListener(final VideoListItemListener listener) {
        m_listener = listener;
    }

    public void setVideoUserIDList(final List<Integer> videoUserIDList) {
        List<VideoItemInfo> newVideoUserList = new ArrayList<>();
        // Placeholder at index 0; bind, getVideoUserList, openAllItemVideo and closeAllItemVideo
        // all skip it through m_bCloseAllVideo.
        VideoItemInfo Item = new VideoItemInfo();
        Item.m_bCloseAllVideo = true;
        newVideoUserList.add(Item);

        for (int dwUserID : videoUserIDList) {

            VideoItemInfo oldItem = findVideoItemInfoByUserID(dwUserID);
            VideoItemInfo Item1 = new VideoItemInfo();
            Item1.m_UserId  = dwUserID;
            Item1.m_strUserName = UserMgr.getInstance().getUserNickNameByUserID(dwUserID);
            Item1.m_ullWebUserId  = UserMgr.getInstance().getWebUserIDByUserID(dwUserID);
            // Keeps each user's earlier show state; a user not in the old list gets true from the
            // lookup's fallback. Example: old [placeholder, 5 off], new IDs [5, 7] gives 5 off and
            // 7 on.
            Item1.m_bIsShowVideo = oldItem.m_bIsShowVideo;
            newVideoUserList.add(Item1);
        }
        m_VideoUserList = newVideoUserList;
        m_VideoRecyclerViewAdapter.setDatas(m_VideoUserList);
        m_VideoRecyclerViewAdapter.notifyDataSetChanged();
    }

    public void openAllItemVideo() {

        // Visible range decides whether the local tile can render itself; RecyclerView returns -1
        // for both when nothing is visible, so every position then counts as off screen.
        int nFirstVisiblePos = m_layoutManager.findFirstVisibleItemPosition();
        int nLastVisiblePos = m_layoutManager.findLastVisibleItemPosition();

        // Stays true only when the local user has no item, in which case the last step may show
        // the local video in the temporary layout.
        boolean bNeedCheckShowLocalViewInTemporaryLayout = true;
        boolean bRealChanged = false;
        for (int nPos = 0; nPos < m_VideoUserList.size(); nPos++) {
            VideoItemInfo Info = m_VideoUserList.get(nPos);
            if (Info != null && !Info.m_bCloseAllVideo) {
                if (Info.m_UserId == MeetingMgr.myUserID()) {
                    bNeedCheckShowLocalViewInTemporaryLayout = false;
                }

                // The large-video user is forced off so its video is not rendered twice; every
                // other item is forced on.
                if (Info.m_UserId == m_dwLargeVideoUserID) {
                    if (Info.m_bIsShowVideo) {
                        bRealChanged = true;
                    }
                    Info.m_bIsShowVideo = false;
                } else {
                    if (!Info.m_bIsShowVideo) {
                        bRealChanged = true;
                    }
                    Info.m_bIsShowVideo = true;
                    if (Info.m_UserId == MeetingMgr.myUserID()) {
                        if (nPos >= nFirstVisiblePos && nPos <= nLastVisiblePos) {
                            //If local user item in visible, don't tell main to show video
                        } else {
                            if (m_View_Temporary_LocalVideo_Layout != null) {
                                m_View_Temporary_LocalVideo_Layout.showUserVideo(Info.m_UserId);
                            }
                        }
                    }
                }
            }
        }

        // The adapter is refreshed only if some flag actually flipped, but the temporary-layout
        // handoff above happens either way.
        if (bRealChanged) {
            m_VideoRecyclerViewAdapter.setDatas(m_VideoUserList);
            m_VideoRecyclerViewAdapter.notifyDataSetChanged();
        }
        // Requires status 2 from UserStatusMgr before showing the local user who has no tile.
        if (bNeedCheckShowLocalViewInTemporaryLayout && UserStatusMgr.getInstance().hasUserStatus(2)
                && m_View_Temporary_LocalVideo_Layout != null) {
            m_View_Temporary_LocalVideo_Layout.showUserVideo(MeetingMgr.myUserID());
        }
    }

    public List<Integer> getVideoUserList() {
        // Returns user IDs in list order without the placeholder.
        List<Integer> videoUserList = new ArrayList<>(10);
        for (int nPos = 0; nPos < m_VideoUserList.size(); nPos++) {

            VideoItemInfo Info = null;
            if (nPos < m_VideoUserList.size()) {
                Info = m_VideoUserList.get(nPos);
            }
            if (Info != null && !Info.m_bCloseAllVideo) {
                videoUserList.add(Info.m_UserId);
            }
        }

        return videoUserList;
    }

    public void closeAllItemVideo() {
        for (int nPos = 0; nPos < m_VideoUserList.size(); nPos++) {

            VideoItemInfo Info = null;
            if (nPos < m_VideoUserList.size()) {
                Info = m_VideoUserList.get(nPos);
            }
            if (Info != null && !Info.m_bCloseAllVideo) {
                if (Info.m_bIsShowVideo) {
                    // Rendering is stopped only for items that were showing, before their flag is
                    // cleared; the whole list is then refreshed regardless.
                    VideoMgr.getInstance().getVideoSurfaceViewCollection().closeUserVideoRender(Info.m_UserId, null);
                }
                Info.m_bIsShowVideo = false;
            }
        }
        m_VideoRecyclerViewAdapter.setDatas(m_VideoUserList);
        m_VideoRecyclerViewAdapter.notifyDataSetChanged();
    }

    private VideoItemInfo findVideoItemInfoByUserID(final int dwUserID) {
        VideoItemInfo Info = new VideoItemInfo();
        // The fallback says shown, which is how new users start with video on in
        // setVideoUserIDList.
        Info.m_bIsShowVideo = true;
        for (final VideoItemInfo oneItemInfo : m_VideoUserList) {
            if (oneItemInfo.m_UserId == dwUserID) {
                Info = oneItemInfo;
                break;
            }
        }
        return Info;
    }

    /**
     * Unlike the lookup above, an unknown ID here changes nothing and triggers no refresh.
     */
    public void setItemShowVideoStateByUserID(final int dwUserID, boolean bShowVideo) {
        VideoItemInfo Info = null;
        for (final VideoItemInfo oneItemInfo : m_VideoUserList) {
            if (oneItemInfo.m_UserId == dwUserID) {
                Info = oneItemInfo;
                break;
            }
        }
        if (Info != null) {
            Info.m_bIsShowVideo = bShowVideo;
            m_VideoRecyclerViewAdapter.setDatas(m_VideoUserList);
            InvalidateItemByUserID(dwUserID);
        }
    }

    public void InvalidateItemByUserID(final int dwUserID) {
        // Positions include the placeholder, matching the adapter's positions; e.g. [placeholder,
        // 5, 7] and ID 7 gives 2, and an ID not found leaves -1 so nothing is notified.
        int nPostion = -1;
        int nPostiontmp = 0;
        for (final VideoItemInfo oneItemInfo : m_VideoUserList) {
            if (oneItemInfo.m_UserId == dwUserID) {
                nPostion = nPostiontmp;
                break;
            }
            ++nPostiontmp;
        }

        if (nPostion != -1) {
            m_VideoRecyclerViewAdapter.notifyItemChanged(nPostion);
        }
    }
}
