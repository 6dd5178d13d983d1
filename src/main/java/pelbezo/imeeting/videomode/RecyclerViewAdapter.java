/*
 * Sizes and fills the items of a horizontal or vertical strip of user video tiles. Each item is a
 * "close all video" button, a live video pane or a name-only placeholder, chosen from its
 * VideoItemInfo. The owner sets the orientation, then calls setViewLength so the item sizes exist,
 * then supplies data and a listener. onBindViewHolder applies the stored sizes and reports every
 * bind and click to the listener. The recycle, attach and detach callbacks pass the user ID cached
 * in each holder along with its video view, so the listener can move video streams to the tiles on
 * screen.
 */
package pelbezo.imeeting.videomode;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.VH> {

    /**
     * Each holder builds its own VideoViewSingleVideoLayout in code and places it inside the
     * item_inlist_videoview frame. Padding is fixed when the holder is created, so it follows the
     * orientation set at that time.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public final RelativeLayout closeAllVideo_Layout ;
        public final RelativeLayout userVideo_Layout ;
        public final RelativeLayout userNoVideo_Layout ;
        public final TextView userNameTextWithoutVideo ;

        public final RelativeLayout userVideoView_Frame ;
        public final VideoViewSingleVideoLayout userVideoView ;
        /**
         * This is the user bound most recently by onBindViewHolder, and the lifecycle callbacks
         * read it. A value of 0 stands for no user, and those callbacks then skip the listener.
         */
        public int m_dwUserID = 0 ;

        public VH(View v,boolean bHorizontal ) {
            super(v);
            closeAllVideo_Layout = (RelativeLayout) v.findViewById(R.id.closeAllVideo_Layout) ;
            userVideo_Layout = (RelativeLayout) v.findViewById(R.id.userVideo_Layout) ;
            userNoVideo_Layout = (RelativeLayout) v.findViewById(R.id.userNoVideo_Layout) ;
            userNameTextWithoutVideo = (TextView) v.findViewById(R.id.userNameTextWithoutVideo) ;
            userVideoView_Frame = (RelativeLayout) v.findViewById(R.id.item_inlist_videoview) ;
            userVideoView = new VideoViewSingleVideoLayout( userVideoView_Frame.getContext() ) ;
            userVideoView.setVideoID( "视频" ) ;
            userVideoView.setScaleMode(1);
            userVideoView_Frame.addView( userVideoView ) ;

            // Video and placeholder items leave out their leading padding (left when horizontal,
            // top when vertical), so only 4dp separates two neighbouring tiles. The close-all item
            // keeps padding on every side.
            int n4DP = (int)VPUtils.dip2px( 4.0f ) ;
            if( bHorizontal ){
                TextView closeAllVideoTextView = (TextView) v.findViewById(R.id.closeAllVideoText) ;
                // One em of width makes the button text wrap to roughly one character per line,
                // which suits a narrow horizontal tile.
                closeAllVideoTextView.setEms( 1 ) ;

                closeAllVideo_Layout.setPadding( n4DP , n4DP , n4DP , n4DP );
                userVideo_Layout.setPadding( 0 , n4DP , n4DP , n4DP );
                userNoVideo_Layout.setPadding( 0 , n4DP , n4DP , n4DP );
            }
            else{
                closeAllVideo_Layout.setPadding( n4DP , n4DP , n4DP , n4DP );
                userVideo_Layout.setPadding( n4DP , 0 , n4DP , n4DP );
                userNoVideo_Layout.setPadding( n4DP , 0 , n4DP , n4DP );
            }
        }
    }

    /**
     * onCreateViewHolder and setViewLength both read this, so choose the orientation before
     * calling either of them.
     */
    private boolean m_bHorizontal = true ;
    private int m_nViewLength = 0 ;
    private int m_nVideoWidth = 0 , m_nVideoHeight = 0 ;
    private int m_nButtonWidth = 0 , m_nButtonHeight = 0 ;

    public void setOrientationHorizontal(){
        m_bHorizontal = true ;
    }
    public void setOrientationVertical(){
        m_bHorizontal = false ;
    }

    /**
     * The strip length is split into units fX: each of nVideoNum videos takes 3 units, the button
     * takes 2, and (nVideoNum+2) 4dp gaps are taken off first. The method returns the cross-axis
     * size of the strip. For example, if 4dp is 4px and 360dp is 360px, a length of 400 gives 4
     * videos and fX = 376/14 = 26. Horizontal then gives a video of 82x66, a button of 60x66 and a
     * return of 66. Vertical gives a video of 112x82, a button of 112x60 and a return of 60.
     */
    public int setViewLength( int nLengthPX ){
        m_nViewLength = nLengthPX ;

        int n360DP = (int)VPUtils.dip2px( 360.0f ) ;
        int n4DP = (int) VPUtils.dip2px( 4.0f ) ;
        int nVideoNum = 3 ;
        if( m_nViewLength >= n360DP ){
            nVideoNum = 4 ;
        }

        // Both operands are ints, so the division truncates before the result becomes a float.
        float fX = (m_nViewLength-(nVideoNum+2)*n4DP)/(nVideoNum*3+2) ;
        if( m_bHorizontal ){
            m_nVideoWidth = (int)(fX*3.0f)+n4DP ;
            m_nVideoHeight = (int)( fX*3.0f*3.0f/4.0f )+n4DP*2;//视频窗固定 4:3 比例

            m_nButtonWidth = (int)( fX*2.0f )+n4DP*2 ;
            m_nButtonHeight = m_nVideoHeight ;

            return m_nButtonHeight ;
        }
        else{
            m_nVideoHeight = (int)(fX*3.0f)+n4DP ;
            m_nVideoWidth = (int)(fX*4.0f)+n4DP*2 ;

            m_nButtonHeight = (int)( fX*2.0f )+n4DP*2;
            m_nButtonWidth = m_nVideoWidth ;

            return m_nButtonWidth ;
        }
    }

    /**
     * Only the list reference is swapped here. The caller still has to notify the adapter.
     */
    public void setDatas( List<VideoItemInfo> data){
        m_Datas = data ;
    }

    public void setOnItemClickListener(  VideoListViewController.VideoListItemListener listener )
    {
        m_itemListener = listener ;
    }

    //主布局文件放在res\layout\videomode_recyclerview_item.xml

    private VideoListViewController.VideoListItemListener m_itemListener = null ;

    private List<VideoItemInfo> m_Datas = new ArrayList<>() ;

    public RecyclerViewAdapter(){ }

    //必须，需要返回数据的数量。
    @Override
    public int getItemCount() {
        return m_Datas.size() ;
    }

    //必须，需要绑定数据。
    @Override
    public void onBindViewHolder(VH holder, int position) {
        VideoItemInfo Info = m_Datas.get( position ) ;
        holder.userNameTextWithoutVideo.setText( Info.m_strUserName );//m_strUserName就是用来展示在视频窗上的用户名
        holder.userVideoView.setVideoUserName( Info.m_strUserName );
        holder.m_dwUserID = Info.m_UserId ;

        // The close-all item takes the button size. Video and no-video items share the video size,
        // so switching between those two never resizes the tile. The sizes stay 0 until
        // setViewLength has run.
        int nWidth = 0 ,nHeight = 0 ;
        if( Info.m_bCloseAllVideo ){
            holder.closeAllVideo_Layout.setVisibility( View.VISIBLE );
            holder.userVideo_Layout.setVisibility( View.GONE );
            holder.userNoVideo_Layout.setVisibility( View.GONE );

            nWidth = m_nButtonWidth ;
            nHeight = m_nButtonHeight ;
        }
        else {
            if( Info.m_bIsShowVideo ){
                holder.closeAllVideo_Layout.setVisibility( View.GONE );
                holder.userVideo_Layout.setVisibility( View.VISIBLE );
                holder.userNoVideo_Layout.setVisibility( View.GONE );
            }
            else{
                holder.closeAllVideo_Layout.setVisibility( View.GONE );
                holder.userVideo_Layout.setVisibility( View.GONE );
                holder.userNoVideo_Layout.setVisibility( View.VISIBLE );
            }

            nWidth = m_nVideoWidth ;
            nHeight = m_nVideoHeight ;
        }

        ViewGroup.LayoutParams layoutParams0 = holder.itemView.getLayoutParams();
        layoutParams0.width = nWidth ;
        layoutParams0.height = nHeight ;
        holder.itemView.setLayoutParams(layoutParams0);
        holder.itemView.requestLayout();

        // The position is stored on the view, and the click handler looks the item up in m_Datas
        // again when the click happens.
        holder.itemView.setTag( position );
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( m_itemListener != null)
                {
                    int position = (int) v.getTag();
                    VideoItemInfo Info = m_Datas.get(position);
                    // A click on the close-all item reports user ID 0 instead of a real user.
                    int nUserID = Info.m_bCloseAllVideo ? 0 : Info.m_UserId;
                    m_itemListener.onItemClick( nUserID ) ;
                }
            }
        });

        // This is called on every bind, including for the close-all item, with the video view that
        // belongs to this holder.
        if (m_itemListener != null) {
            m_itemListener.onItemBinded( Info.m_UserId , holder.userVideoView );
        }
    }

    //当RecyclerView因滑动不显示某个item的时候，会调用onViewRecycled
    @Override
    public void onViewRecycled(VH holder) {
        // This uses the user cached at the last bind, which is the user the video view was handed
        // to.
        if( m_itemListener != null ){
            int nUserID = holder.m_dwUserID ;
            if( nUserID != 0 ){
                m_itemListener.onItemRecycled( nUserID , holder.userVideoView );
            }
        }
    }

    //当RecyclerView准备显示某个item的时候，会调用onViewAttachedToWindow
    @Override
    public void onViewAttachedToWindow(VH holder) {
        if( m_itemListener != null ){
            int nUserID = holder.m_dwUserID ;
            if( nUserID != 0 ){
                m_itemListener.onViewAttached( nUserID , holder.userVideoView );
            }
        }
    }

    //当RecyclerView不准备显示某个item的时候，会调用onViewDetachedFromWindow
    @Override
    public void onViewDetachedFromWindow(VH holder) {
        if( m_itemListener != null ){
            int nUserID = holder.m_dwUserID ;
            if( nUserID != 0 ){
                m_itemListener.onViewDetached( nUserID , holder.userVideoView );
            }
        }
    }


    //必须，创建ViewHolder
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from( parent.getContext() ).inflate(R.layout.videomode_recyclerview_item, parent, false);
        return new VH(v,m_bHorizontal );
    }

}
