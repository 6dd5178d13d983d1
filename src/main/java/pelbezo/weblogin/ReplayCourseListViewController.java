/*
 * Shows the replay course list: it takes the course maps held by VPWebLoginMgr and shows them
 * through one of three adapters chosen by device type. When there is nothing or an error to show,
 * it swaps the list for a NoClassTipView. initOnCreate must run first to bind the root view and
 * tip view; refreshListActivity then wires the list view and builds the adapter on its first call,
 * and on later calls only asks for a redraw. Each map carries ItemType, CourseID, CourseName,
 * TotalNum and UpdateTo, and the adapters treat the final map as a paging marker whose Next_Page
 * they pass back to VPWebLoginMgr. Tapping a course, debounced by a shared timestamp, starts a
 * file list activity with its CourseID.
 */
package pelbezo.weblogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pelbezo.common.NoClassTipView;
import pelbezo.common.PullToRefreshListView;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class ReplayCourseListViewController {
	
    private View m_View = null;
    private Activity m_Context = null;
    
    /**
     * Course maps taken from VPWebLoginMgr on each refreshListActivity call; the item click
     * listener indexes this list by the clicked item id.
     */
    List<Map<String, Object>> m_ReplayCourseAdapterList = null;
    
    /**
     * Built once, on the first refreshListActivity call, as the phone, pad or TV adapter; it stays
     * null until then, which onNotifyDataSetChanged checks for.
     */
    private BaseAdapter m_replayCourseAdapter = null;

    /**
     * Found and given its listeners only once; it stays null until refreshListActivity has run, so
     * showErrorView leaves the list alone before that.
     */
    private AbsListView m_ReplayCourseListView;
    /**
     * Time of the last accepted course tap as returned by VPUtils.timeGetTime, with 0 meaning no
     * tap yet; the list item listener and the pad cell listener both read and set it, so one
     * debounce covers both.
     */
    private int m_nReplayCourseListViewClickTime = 0;
    /**
     * Created in initOnCreate inside the replayCourseNoneListView_Container view; it shows the
     * empty or error message in place of the list.
     */
    private NoClassTipView m_NoClassTipView = null;
    
    public ReplayCourseListViewController()
    {
    	
    }
    
    /**
     * Must run before refreshListActivity and showErrorView, which read m_View and
     * m_NoClassTipView; a click on the tip view triggers a reload.
     */
    public void initOnCreate(View Module_MainView, Activity context)
    {
    	m_View = Module_MainView;
    	m_Context = context;
    	
    	m_NoClassTipView = new NoClassTipView(context, (ViewGroup)m_View.findViewById(R.id.replayCourseNoneListView_Container));
    	m_NoClassTipView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				onRetryButtonClicked();
			} 			
    	});
    }
    /**
     * Resets the manager's request state first, then asks for both the meeting list and the replay
     * course list.
     */
    private void onRetryButtonClicked(){
    	VPWebLoginMgr.getInstance().resetRequest();
    	VPWebLoginMgr.getInstance().requestMeetingListAndReplayCourseListInfo();
    }
    
    public BaseAdapter getAdapter()
    {
    	return m_replayCourseAdapter;
    }
    
    /**
     * Does nothing until refreshListActivity has built the adapter.
     */
    public void onNotifyDataSetChanged()
    {
    	if (this.getAdapter() != null)
    	{
    		this.getAdapter().notifyDataSetChanged();
    	}
    }
    
    public void onNewIntent()
    {
    	
    }
    
    public void onPause()
    {

    }
    
    public void onResume()
    {

    }
    
    public void onDestroy()
    {
    	
    }
    
	/**
	 * Pulls the current list from VPWebLoginMgr and shows either the list or the no-content tip
	 * according to m_bHaveReplayCourse. On the first call it also finds the list view, wires its
	 * click, TV focus and pull-to-refresh handling and creates the adapter; every call ends by
	 * asking the adapter to redraw.
	 */
	public void refreshListActivity() {

		VPWebLoginMgr loginMgr = VPWebLoginMgr.getInstance();
		if(loginMgr != null){
			m_ReplayCourseAdapterList = loginMgr.getReplayCourseDataList();
			// Looked up here, apart from the cached m_ReplayCourseListView, so visibility can be
			// set on the first call before that field is filled.
			AbsListView replayCourseListView = (AbsListView) m_View.findViewById(R.id.replayCourseListView);
			if(loginMgr.m_bHaveReplayCourse){
				replayCourseListView.setVisibility(View.VISIBLE);
				m_NoClassTipView.hideTipWindow();
			}else{
				replayCourseListView.setVisibility(View.GONE);
				m_NoClassTipView.setTipText("最近没课，听听音乐休息休息吧~");
				m_NoClassTipView.setTipType(NoClassTipView.TypeEnum.NoContent);
				m_NoClassTipView.showTipWindow();
			}
		}
		// Listeners are attached only once; later calls skip this whole block.
		if(m_ReplayCourseListView == null){
	        m_ReplayCourseListView = (AbsListView) m_View.findViewById(R.id.replayCourseListView);
	        // 设置监听, 点击 item 列表项
	        m_ReplayCourseListView
	        		.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		        {
		                // The item id is used as the index into m_ReplayCourseAdapterList; the
		                // phone and TV adapters return the position as the id, so item N opens the
		                // course of map N.
		                public void onItemClick(AdapterView<?> paramAdapterView,
		                                View paramView, int paramInt,
		                                long paramLong) 
		                {
	                		// The first tap (time 0) always passes, later ones only when at least
	                		// 1000 timeGetTime units have passed; e.g. a tap at 5000 after one
	                		// accepted at 4500 is dropped. The time is stored before the activity
	                		// opens, so a quick second tap already sees it.
	                		if( m_nReplayCourseListViewClickTime == 0 ||
		                    VPUtils.timeGetTime() - m_nReplayCourseListViewClickTime >= 1000 ){
		                		m_nReplayCourseListViewClickTime = VPUtils.timeGetTime();
			                    Map<String, Object> paramMap = m_ReplayCourseAdapterList
			                                    .get((int) paramLong);
			                    String strID = (String) paramMap.get("CourseID");
			                    // A map without a CourseID opens nothing.
			                    if(strID != null){
			                             	showCourseFileList(strID);
			                    }
		                	}
		                }
	            });
    
	    	// On TV the list view is made focusable and, being cast to GridView, laid out in two
	    	// columns; so on TV the layout's list view must be a GridView, and the TV adapter's
	    	// spacer rules assume this two-column grid.
	    	if( VPUtils.isTVDevice() ){
		        m_ReplayCourseListView.setFocusable(true);
		        m_ReplayCourseListView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
					// Focus changes are received but nothing is done with them.
					public void onFocusChange(View v, boolean hasFocus) {
					}});
		        m_ReplayCourseListView.setOnKeyListener(new View.OnKeyListener(){
					// Returning false leaves every key to the view's default handling.
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						return false;
					}});
		        ((GridView)m_ReplayCourseListView).setNumColumns(2);
	    	}
		}

		// A pad that is also a TV gets the one-cell TV adapter, any other pad the HD adapter with
		// two cells per row, and every other device the phone adapter; all three fill cells
		// through initViewHolder and fillViewHolderFromAdapterData.
		if (m_replayCourseAdapter == null) {
			if( VPUtils.isPadDevice() ){
				if( VPUtils.isTVDevice() ){
					m_replayCourseAdapter = new ReplayCourseListAdapterTV(
		                    		m_Context, m_ReplayCourseAdapterList);
				}else{
					m_replayCourseAdapter = new ReplayCourseListAdapterHD(
		                    		m_Context, m_ReplayCourseAdapterList);
				}
			}else{
				m_replayCourseAdapter = new ReplayCourseListAdapter(
                    		m_Context, m_ReplayCourseAdapterList);
			}
			m_ReplayCourseListView.setAdapter(m_replayCourseAdapter);
			
			// Pull-to-refresh is wired only when the layout's list view is a
			// PullToRefreshListView.
			if(m_ReplayCourseListView instanceof PullToRefreshListView){
		        ((PullToRefreshListView) m_ReplayCourseListView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
		        	@Override
		            public void onRefresh() {
		                // Do work to refresh the list here.
		                new AsyncTask<Void, Void, Void>() {			
		                        @Override
		                        protected Void doInBackground(Void... params){
		                                try{
		                                	// Runs off the UI thread: asks for page 1 again, then
		                                	// waits 4000 ms before the list is redrawn and the
		                                	// refresh indicator is ended.
		                                	VPWebLoginMgr.getInstance().requestReplayCourseListInfo(1);
		                                	Thread.sleep(4000);
		                                }catch (Exception e){
		                                        e.printStackTrace();
		                                }
		                                return null;
		                        }             
		                        @Override
		                        protected void onPostExecute(Void result){
		                        	// Runs on the UI thread after the background work, where
		                        	// adapter and view calls are allowed.
		                        	m_replayCourseAdapter.notifyDataSetChanged();
		                            ((PullToRefreshListView) m_ReplayCourseListView).onRefreshComplete();
		                            
		                            super.onPostExecute(result);
		                        }
		                }.execute();
		        }
		    });
			}
		}
		// Reached on every call, and the block above has set the adapter by now, so this always
		// redraws the current data.
		m_replayCourseAdapter.notifyDataSetChanged();
		
	}
    
    
    /**
     * Opens the file list for one course, passing CourseID as an intent extra; pads use the HD
     * activity. Always returns true.
     */
    protected boolean showCourseFileList(String CourseID){
        VPLog.logI("CourseID=%s.", CourseID);
        Intent intent = new Intent();
        intent.putExtra("CourseID", CourseID);
        if( VPUtils.isPadDevice() ){
            intent.setClass(m_Context,
            		ReplayFileListActivityHD.class);
        }else{
            intent.setClass(m_Context,
        		ReplayFileListActivity.class);
        }
        m_Context.startActivity(intent);   
        return true;
    }
    
    /**
     * Does nothing before initOnCreate; it hides the list only once refreshListActivity has looked
     * it up, then shows the message with the given tip type.
     */
    public void showErrorView(String strErrString, NoClassTipView.TypeEnum type){
    	if(m_NoClassTipView != null){
	    	if(m_ReplayCourseListView != null){
	    		m_ReplayCourseListView.setVisibility(View.GONE);
	    	}
	    	m_NoClassTipView.setTipText(strErrString, true);
	    	m_NoClassTipView.setTipType(type);
	    	m_NoClassTipView.showTipWindow();
    	}
    }
    
    /**
     * Looks up each sub-view of one inflated replaycourse_list_style cell into the holder, then
     * adjusts it per device: pads get a background and a main area 119 dip tall with no side
     * margins, TVs a top spacer 18 dip tall. The main area and top spacer must sit in a
     * LinearLayout, since their parameters are cast to LinearLayout.LayoutParams.
     */
    void initViewHolder(ViewGroup oneItemView, ListItemViewHolder holder)
    {
        holder.blankTopLayout = (RelativeLayout) oneItemView
                .findViewById(R.id.blank_Top_Layout);
        holder.blankBottomLayout = (RelativeLayout) oneItemView
                .findViewById(R.id.blank_Bottom_Layout);
        holder.itemMainLayout = (RelativeLayout) oneItemView
                .findViewById(R.id.item_Main_Layout);
        holder.itemBottomLayout = (RelativeLayout) oneItemView
                .findViewById(R.id.item_Bottom_Layout);
        holder.textBottom = (TextView) oneItemView
                .findViewById(R.id.text_Bottom);
        holder.replayCourseTitle = (TextView)oneItemView.findViewById(R.id.replayCourseTitle);
        holder.text_noupdate = (TextView)oneItemView.findViewById(R.id.text_noupdate);
        holder.layout_updateto = (LinearLayout)oneItemView.findViewById(R.id.layout_updateto);
        holder.text_updateto = (TextView)oneItemView.findViewById(R.id.text_updateto);
        holder.layout_totalnum = (LinearLayout)oneItemView.findViewById(R.id.layout_totalnum);
        holder.text_totalnum = (TextView)oneItemView.findViewById(R.id.text_totalnum);
        holder.gointoCourse = (RelativeLayout) oneItemView
                .findViewById(R.id.gointocourse);
        holder.gointoCourseText = (TextView) oneItemView.findViewById(R.id.jigou);
        
	    if( VPUtils.isPadDevice() ){
	    	if( VPUtils.isTVDevice() ){
	    		// Pads that are TVs get the app's vp_bg4 colour; other pads a fully transparent
	    		// background (ARGB 0).
	    		oneItemView.findViewById(R.id.replayCourseListItem).setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg4));
	    	}else{
	    		oneItemView.findViewById(R.id.replayCourseListItem).setBackgroundColor( 0x00000000 );
	    	}
	    	LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams)holder.itemMainLayout.getLayoutParams();
	    	lp3.height = (int)VPUtils.dip2px(119);
	    	lp3.leftMargin = 0;
	    	lp3.rightMargin = 0;
	    	holder.itemMainLayout.setLayoutParams(lp3);
	    }
	    // Checked apart from the pad test, so a TV that is not a pad also gets the taller top
	    // spacer.
	    if(VPUtils.isTVDevice()){
	    	LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams)holder.blankTopLayout.getLayoutParams();
	    	lp3.height = (int)VPUtils.dip2px(18);
	    	holder.blankTopLayout.setLayoutParams(lp3);
	    }

    }

    /**
     * Holds the sub-views of one course cell so recycled views skip findViewById; kept as the
     * cell's tag or, in the HD adapter, inside a ListRowHolder.
     */
    public final class ListItemViewHolder {

        public RelativeLayout itemMainLayout;
        public RelativeLayout itemBottomLayout;
        public RelativeLayout blankTopLayout;
        public RelativeLayout blankBottomLayout;
        public TextView textBottom;
        public TextView replayCourseTitle;
        public TextView text_noupdate;
        public LinearLayout layout_updateto;
        public TextView text_updateto;
        public LinearLayout layout_totalnum;
        public TextView text_totalnum;
        public RelativeLayout gointoCourse;
        public TextView gointoCourseText;

    }
    
    /**
     * Writes one course map into a cell: shows the main area, hides the spacer and bottom areas,
     * sets the title and picks the lesson count labels. The phone and TV adapters set the spacers
     * again after this call.
     */
    void fillViewHolderFromAdapterData(final Map<String, Object> paramMap, ListItemViewHolder holder){
    	
        String strCourseTitle = (String) paramMap.get("CourseName");
        String strTotalNum = (String) paramMap.get("TotalNum");
        String strUpdateTo= (String) paramMap.get("UpdateTo");
        String strUpdateText="";
        String strNoUpdateText="";
        String strTotalText="";

    	    holder.itemBottomLayout.setVisibility(View.GONE);
	        holder.itemMainLayout.setVisibility(View.VISIBLE);
    	    holder.blankTopLayout.setVisibility(View.GONE);
	        holder.blankBottomLayout.setVisibility(View.GONE);
	        
	        if( strCourseTitle != null ){
	        	holder.replayCourseTitle.setText(strCourseTitle);
	        }else{
	        	// A missing CourseName shows a fixed placeholder title.
	        	holder.replayCourseTitle.setText("无标题");
	        }
        
	        // Counts default to 0; a missing or non-numeric value keeps 0, since the parse error
	        // is swallowed.
	        Integer nTotalNum = 0;
	        // Boxed Integer values: the equality test between the two counts goes through
	        // intValue, because == on two Integer objects compares references and fails outside
	        // the small cached range.
	        Integer nUpdateTo = 0;
	        if(strTotalNum != null){
	        	try{
	        		nTotalNum = Integer.parseInt(strTotalNum);
	        	}catch(NumberFormatException e){  
	        		
	        	}	
	        }
	        if(strUpdateTo != null){
	        	try{
	        		nUpdateTo = Integer.parseInt(strUpdateTo);
	        	}catch(NumberFormatException e){  
	        		
	        	}
	        }
        	// Labels from the parsed counts: total 0 and updated 0 shows only the not-updated
        	// label; total 12 and updated 0 shows total and not-updated; total 12 and updated 5
        	// shows updated-to-5 and total-12; total 12 and updated 12 shows only the total;
        	// anything else, such as total 0 with updated 3 or updated 15 of 12, shows none. The
        	// texts reuse the raw strings, so "05" displays as 05 though it parses as 5.
        	if(nTotalNum == 0 && nUpdateTo == 0){
	        	strTotalText="";
	        	strUpdateText="";
	        	strNoUpdateText = "未更新";
       		}else if(nTotalNum > 0 && nUpdateTo == 0){
	        	//更新至0，总课时大于0
	        	strTotalText = "共"+strTotalNum+"课时";
	        	strUpdateText="";
	        	strNoUpdateText = "未更新";
        	}else if(nTotalNum > 0 && nUpdateTo < nTotalNum){
	        	//更新至总课时小于总课时
	        	strUpdateText="更新至第"+strUpdateTo+"课时";
	        	strTotalText = "共"+strTotalNum+"课时";
	        	strNoUpdateText = "";
        	}else if(nTotalNum > 0 && nUpdateTo.intValue() == nTotalNum.intValue()){
	        	//更新至等于总课时
	        	strUpdateText="";
	        	strTotalText = "共"+strTotalNum+"课时";
	        	strNoUpdateText = "";
       		}else{
       			strTotalText = "";
       			strUpdateText = "";
       			strNoUpdateText = "";
       		}
           
        	// Each label's container is shown only for non-empty text and hidden otherwise, so a
        	// recycled cell never keeps an earlier course's label.
        	if(!strUpdateText.isEmpty()){
        		holder.layout_updateto.setVisibility(View.VISIBLE);
        		holder.text_updateto.setText(strUpdateText);        		
        	}
        	else{
        		holder.layout_updateto.setVisibility(View.GONE);
        	}
        	if(!strTotalText.isEmpty()){
        		holder.layout_totalnum.setVisibility(View.VISIBLE);
        		holder.text_totalnum.setText(strTotalText);
        	}
        	else{
        		holder.layout_totalnum.setVisibility(View.GONE);
        	}
        	if(!strNoUpdateText.isEmpty()){
        		holder.text_noupdate.setVisibility(View.VISIBLE);
        		holder.text_noupdate.setText(strNoUpdateText);
        	}
        	else{
        		holder.text_noupdate.setVisibility(View.GONE);
        	}
	            
	        // Only on non-TV pads, where the HD adapter packs two cells into one list row, each
	        // cell's main area gets its own tap handler for its own map. It is set on every bind,
	        // so a recycled cell's handler captures the current map, and it shares the debounce
	        // timestamp with the list click.
	        if( VPUtils.isPadDevice() && !VPUtils.isTVDevice() ){
		        holder.itemMainLayout
	            		.setOnClickListener(new View.OnClickListener() 
					        {
	                    @Override
	                    public void onClick(View v) {
	                		if( m_nReplayCourseListViewClickTime == 0 ||
		                    VPUtils.timeGetTime() - m_nReplayCourseListViewClickTime >= 1000 ){
		                		m_nReplayCourseListViewClickTime = VPUtils.timeGetTime();
			                    String strID = (String) paramMap.get("CourseID");
			                    if(strID != null){
			                             	showCourseFileList(strID);
			                    }
		                	}
		                }
	            });
	        }  
	        
    }

    /**
     * Phone adapter: one row per map, the trailing marker map included, so getCount is the full
     * list size.
     */
    public final class ReplayCourseListAdapter extends BaseAdapter {
        private LayoutInflater m_listContainer;
        private Context m_context;
        private List<Map<String, Object>> m_MapItems;

        public ReplayCourseListAdapter(Context context,
                        List<Map<String, Object>> MapItems) {
            this.m_context = context;
            m_listContainer = LayoutInflater.from(context);
            m_MapItems = MapItems;
        }

        public int getCount() {
            return m_MapItems.size();
        }

        public Object getItem(int position) {
            return m_MapItems.get(position);
        }

		public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, 
                        ViewGroup parent) {
            // 自定义视图
            ListItemViewHolder listItemViewHolder = null;
            // Inflates a new cell only when no recycled view is given; otherwise the holder is
            // read back from the tag set here.
            if (convertView == null) {
                listItemViewHolder = new ListItemViewHolder();
                // 获取list_item布局文件的视图
                ViewGroup listItemView = (ViewGroup) m_listContainer
                                .inflate(R.layout.replaycourse_list_style,null);
                initViewHolder(listItemView, listItemViewHolder);
                convertView = listItemView;
                convertView.setTag(listItemViewHolder);
            } else {
                listItemViewHolder = (ListItemViewHolder) convertView.getTag();
            }

            // 获取数据项
            final Map<String, Object> paramMap = m_MapItems.get(position);
            String strItemType = (String) paramMap.get("ItemType");
                        
            // ItemType must be present, as compareTo is called on it; a NoMorePage row shows only
            // the bottom area with the end-of-list text.
            if( strItemType.compareTo("NoMorePage") == 0 ){
            	listItemViewHolder.blankTopLayout.setVisibility(View.GONE);
    	        listItemViewHolder.blankBottomLayout.setVisibility(View.GONE);
    	        listItemViewHolder.itemMainLayout.setVisibility(View.GONE);
    	        listItemViewHolder.itemBottomLayout.setVisibility(View.VISIBLE);
    	        listItemViewHolder.textBottom.setVisibility(View.VISIBLE);
    	        listItemViewHolder.textBottom.setText("没有更多了");
            }else if( strItemType.compareTo("LoadNextPage") == 0 ){
            	listItemViewHolder.blankTopLayout.setVisibility(View.GONE);
    	        listItemViewHolder.blankBottomLayout.setVisibility(View.GONE);
    	        listItemViewHolder.itemMainLayout.setVisibility(View.GONE);
    	        listItemViewHolder.itemBottomLayout.setVisibility(View.VISIBLE);
    	        listItemViewHolder.textBottom.setVisibility(View.VISIBLE);
    	        listItemViewHolder.textBottom.setText("正在加载下一页");
    	        String strNextPage = (String) paramMap.get("Next_Page");
    	        int nNextPage = VPUtils.atouid(strNextPage);
    	        VPWebLoginMgr.getInstance().requestReplayCourseListInfo(nNextPage);
            } else if( strItemType.compareTo("NormalItem") == 0 ){
    	    	listItemViewHolder.itemBottomLayout.setVisibility(View.GONE);
    	        listItemViewHolder.itemMainLayout.setVisibility(View.VISIBLE);
    	        fillViewHolderFromAdapterData(paramMap, listItemViewHolder);
    	        // The first row gets the top spacer and the row at size-2, the last course before
    	        // the trailing marker, the bottom spacer; e.g. with 6 maps, rows 0 and 4.
    	        if(position == 0){
    	        	listItemViewHolder.blankTopLayout.setVisibility(View.VISIBLE);
    	        }else{
    	        	listItemViewHolder.blankTopLayout.setVisibility(View.GONE);	
    	        }
    	        if( position == m_MapItems.size()-2){
    	        	listItemViewHolder.blankBottomLayout.setVisibility(View.VISIBLE);
    	        }else{
    	        	listItemViewHolder.blankBottomLayout.setVisibility(View.GONE);	
    	        }
    	    }
            return convertView;
        }
    }
    
    /**
     * Pad adapter: packs two course maps into each list row plus a final row for the trailing
     * marker, with a separate full-width bottom cell in each row for that marker.
     */
    public final class ReplayCourseListAdapterHD extends BaseAdapter {
        private LayoutInflater m_listContainer;
        private Context m_context;
        private List<Map<String, Object>> m_MapItems;

        public ReplayCourseListAdapterHD(Context context,
                        List<Map<String, Object>> MapItems) {
            this.m_context = context;
            m_listContainer = LayoutInflater.from(context);
            m_MapItems = MapItems;
        }

        /**
         * The last map is the marker, so size-1 courses give half rounded up rows plus one marker
         * row. E.g. 6 maps give 5 courses, 5%2>0, so 2+2 = 4 rows: maps 0-1, 2-3, 4 alone, then
         * the marker; 5 maps give 4 courses and 2+1 = 3 rows.
         */
        public int getCount() {
        	int nRealItemNum = m_MapItems.size() - 1; 
            return nRealItemNum%2 > 0 ? nRealItemNum/2 + 2 : nRealItemNum/2 + 1;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

		public View getView(final int position, View convertView, 
                        ViewGroup parent) {
        	ListRowHolder listRowHolder;
            // 自定义视图
            if (convertView == null) {
            	listRowHolder = new ListRowHolder();
            		//构建左ViewHolder
            	listRowHolder.leftHolder = new ListItemViewHolder();
            	ViewGroup leftListItemView = (ViewGroup) m_listContainer
                        .inflate(R.layout.replaycourse_list_style,null);
            	listRowHolder.leftItemLayout = (RelativeLayout)leftListItemView;
            	initViewHolder(leftListItemView, listRowHolder.leftHolder);
            		//构建右ViewHolder
            	listRowHolder.rightHolder = new ListItemViewHolder();
            	ViewGroup rightListItemView = (ViewGroup) m_listContainer
                        .inflate(R.layout.replaycourse_list_style,null);
            	listRowHolder.rightItemLayout = (RelativeLayout)rightListItemView;
            	initViewHolder(rightListItemView, listRowHolder.rightHolder);
            		//构建下ViewHolder
            	listRowHolder.bottomHolder = new ListItemViewHolder();
            	ViewGroup bottomListItemView = (ViewGroup) m_listContainer
                        .inflate(R.layout.replaycourse_list_style,null);
            	listRowHolder.bottomItemLayout = (RelativeLayout)bottomListItemView;
            	initViewHolder(bottomListItemView, listRowHolder.bottomHolder);
            		//构建mainLayout
            	ViewGroup mainLayout = new RelativeLayout(m_context);
            	listRowHolder.mainLayout = (RelativeLayout)mainLayout;
            	ViewGroup centerRefLayout = new RelativeLayout(m_context);
            	listRowHolder.centerRefLayout = (RelativeLayout)centerRefLayout;

                convertView = mainLayout;
                ((RelativeLayout)mainLayout).setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg4));
                ((RelativeLayout)mainLayout).setFocusable(false);
            	// Cells are added before their parameters are read: they were inflated without a
            	// parent, so they only get the RelativeLayout parameters the casts below need once
            	// added to the row.
            	mainLayout.addView(leftListItemView);
            	mainLayout.addView(rightListItemView);
            	mainLayout.addView(bottomListItemView);
            	mainLayout.addView(centerRefLayout);
            	centerRefLayout.setVisibility(View.INVISIBLE);
            	// The centred view is the anchor both columns are placed against; its id only has
            	// to be unique within this row.
            	centerRefLayout.setId(R.id.Ref_Center);
            	leftListItemView.setFocusable(true);
            	rightListItemView.setFocusable(true);
    			// Zero size and centred, so the left cell reaches from the row's left edge to the
    			// centre and the right cell from the centre to the right edge, splitting the row
    			// into two columns before margins.
    			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)centerRefLayout.getLayoutParams();
    			lp1.width = 0;
    			lp1.height = 0;
    			lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)leftListItemView.getLayoutParams();
    			lp2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    			lp2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
    			lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    			lp2.addRule(RelativeLayout.LEFT_OF, R.id.Ref_Center);
    			lp2.leftMargin = (int)VPUtils.dip2px(24);
    			lp2.rightMargin = (int)VPUtils.dip2px(19);
    			RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams)rightListItemView.getLayoutParams();
    			lp3.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    			lp3.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
    			lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    			lp3.addRule(RelativeLayout.RIGHT_OF, R.id.Ref_Center);
    			lp3.leftMargin = (int)VPUtils.dip2px(-7);
    			lp3.rightMargin = (int)VPUtils.dip2px(50);
    			RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams)bottomListItemView.getLayoutParams();
    			lp4.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    			lp4.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                convertView.setTag(listRowHolder);
            } else {
                listRowHolder = (ListRowHolder) convertView.getTag();
            }

            // 获取数据项
            String strItemType = "";
            String strNextPage = "";
            // Recycled rows keep their padding, so the top padding is set on every bind: 18 dip
            // for the first row, 0 for the rest, with the other sides kept.
            if(position == 0){
                int nPaddingLeft = listRowHolder.mainLayout.getPaddingLeft();
                int nPaddingRight = listRowHolder.mainLayout.getPaddingRight();
                int nPaddingTop = (int)VPUtils.dip2px(18);
                int nPaddingBottom = listRowHolder.mainLayout.getPaddingBottom();
                listRowHolder.mainLayout.setPadding(nPaddingLeft, nPaddingTop, nPaddingRight, nPaddingBottom);
            }else{
                int nPaddingLeft = listRowHolder.mainLayout.getPaddingLeft();
                int nPaddingRight = listRowHolder.mainLayout.getPaddingRight();
                int nPaddingTop = (int)VPUtils.dip2px(0);
                int nPaddingBottom = listRowHolder.mainLayout.getPaddingBottom();
                listRowHolder.mainLayout.setPadding(nPaddingLeft, nPaddingTop, nPaddingRight, nPaddingBottom);
            }
            // Only the last row reads the marker's ItemType; every other row keeps the empty
            // string and is drawn as courses.
            if( position == (getCount() - 1) ){
            	Map<String, Object> paramMap = m_MapItems.get( m_MapItems.size() - 1);
            	strItemType = (String) paramMap.get("ItemType");
            	strNextPage = (String) paramMap.get("Next_Page");
            }
            // The second-to-last row also reads the marker's Next_Page, so binding it already
            // requests the next page before the marker row is reached.
            if( position == (getCount() - 2) ){
            	Map<String, Object> paramMapLast = m_MapItems.get( m_MapItems.size() - 1);
            	strNextPage = (String) paramMapLast.get("Next_Page");
            }
            
	        // A NoMorePage or LoadNextPage last row hides both columns and shows only the bottom
	        // cell with the end or loading text; LoadNextPage also requests the next page.
	        if( strItemType.compareTo("NoMorePage") == 0 ){
	        	listRowHolder.leftItemLayout.setVisibility(View.GONE);
	        	listRowHolder.rightItemLayout.setVisibility(View.GONE);
	        	listRowHolder.bottomItemLayout.setVisibility(View.VISIBLE);
	        	listRowHolder.bottomHolder.blankTopLayout.setVisibility(View.GONE);
	        	listRowHolder.bottomHolder.blankBottomLayout.setVisibility(View.GONE);
	        	listRowHolder.bottomHolder.itemMainLayout.setVisibility(View.GONE);
	        	listRowHolder.bottomHolder.itemBottomLayout.setVisibility(View.VISIBLE);
	        	listRowHolder.bottomHolder.textBottom.setVisibility(View.VISIBLE);
	        	listRowHolder.bottomHolder.textBottom.setText("没有更多了");
	        }else if( strItemType.compareTo("LoadNextPage") == 0 ){
	        	listRowHolder.leftItemLayout.setVisibility(View.GONE);
	        	listRowHolder.rightItemLayout.setVisibility(View.GONE);
	        	listRowHolder.bottomItemLayout.setVisibility(View.VISIBLE);
	        	listRowHolder.bottomHolder.blankTopLayout.setVisibility(View.GONE);
	        	listRowHolder.bottomHolder.blankBottomLayout.setVisibility(View.GONE);
	        	listRowHolder.bottomHolder.itemMainLayout.setVisibility(View.GONE);
	        	listRowHolder.bottomHolder.itemBottomLayout.setVisibility(View.VISIBLE);
	        	listRowHolder.bottomHolder.textBottom.setVisibility(View.VISIBLE);
	        	listRowHolder.bottomHolder.textBottom.setText("正在加载下一页");
    	        int nNextPage = VPUtils.atouid(strNextPage);
        		VPWebLoginMgr.getInstance().requestReplayCourseListInfo(nNextPage);
            } else{
                // Next_Page is only filled for the last two rows; when it is non-empty, that page
                // is requested while the row is drawn as courses.
                if(strNextPage != null){
                	if(!strNextPage.isEmpty()){
                		int nNextPage = VPUtils.atouid(strNextPage);
                		VPWebLoginMgr.getInstance().requestReplayCourseListInfo(nNextPage);
                	}
                }
            	
	        	// Row p shows maps 2p and 2p+1. When 2p+2 equals the size, map 2p+1 is the marker,
	        	// so the right column is hidden; e.g. with 6 maps, row 2 shows map 4 alone.
	        	Map<String, Object> leftParamMap = m_MapItems.get(position * 2);
	        	fillViewHolderFromAdapterData(leftParamMap, listRowHolder.leftHolder);
    	        listRowHolder.leftItemLayout.setVisibility(View.VISIBLE);
    	        
    	        if( position * 2 + 2 == m_MapItems.size() ){//奇数项
    	        	listRowHolder.rightItemLayout.setVisibility(View.GONE);//清除第二项，防止复用问题
    	        }else{//偶数项
    	        	Map<String, Object> rightParamMap = m_MapItems.get(position * 2 + 1);
    	        	fillViewHolderFromAdapterData(rightParamMap, listRowHolder.rightHolder);
            		listRowHolder.rightItemLayout.setVisibility(View.VISIBLE);
    	        }

        		// Course rows hide the bottom cell, which a recycled row may have shown as the
        		// marker.
        		listRowHolder.bottomItemLayout.setVisibility(View.GONE);
            }
                    
            return convertView;
        }
        
		/**
		 * References to a row's three cells, their holders, the centre anchor and the row view
		 * itself, stored as the row's tag.
		 */
		public final class ListRowHolder {
			
			public ListItemViewHolder leftHolder;
	        public ListItemViewHolder rightHolder;
	        public ListItemViewHolder bottomHolder;
	        public RelativeLayout leftItemLayout;
	        public RelativeLayout rightItemLayout;
	        public RelativeLayout bottomItemLayout;
	        public RelativeLayout centerRefLayout;
	        public RelativeLayout mainLayout;
	    }
    }
    
    /**
     * TV adapter: one grid cell per course map; getCount leaves out the last map, so the marker is
     * never drawn, only read for paging.
     */
    public final class ReplayCourseListAdapterTV extends BaseAdapter {
        private LayoutInflater m_listContainer;
        private Context m_context;
        private List<Map<String, Object>> m_MapItems;

        public ReplayCourseListAdapterTV(Context context,
                        List<Map<String, Object>> MapItems) {
            this.m_context = context;
            m_listContainer = LayoutInflater.from(context);
            m_MapItems = MapItems;
        }

        public int getCount() {
            return m_MapItems.size()-1;
        }

        public Object getItem(int position) {
            return m_MapItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

		public View getView(final int position, View convertView, 
                        ViewGroup parent) {
            // 自定义视图
            ListItemViewHolder listItemViewHolder = null;
            if (convertView == null) {
                listItemViewHolder = new ListItemViewHolder();
                // 获取list_item布局文件的视图
                ViewGroup listItemView = (ViewGroup) m_listContainer
                                .inflate(R.layout.replaycourse_list_style,null);
                initViewHolder(listItemView, listItemViewHolder);
                convertView = listItemView;
                convertView.setTag(listItemViewHolder);
            } else {
                listItemViewHolder = (ListItemViewHolder) convertView.getTag();
            }

            // 获取数据项
            Map<String, Object> paramMap = m_MapItems.get(position);
            String strItemType = (String) paramMap.get("ItemType");
            
            // The marker map is read on every bind; a missing ItemType becomes empty so the
            // compares below cannot fail.
            Map<String, Object> paramMapLast = m_MapItems.get( m_MapItems.size() - 1);
            String strItemTypeLast = (String) paramMapLast.get("ItemType");
            if(strItemTypeLast == null){
            	strItemTypeLast = "";
            }
            
            // Binding the last course requests the next page when the marker says LoadNextPage;
            // NoMorePage or any other type requests nothing.
            if( position == (getCount() - 1) ){
	        	if( strItemTypeLast.compareTo("NoMorePage") != 0 ){
	        		if( strItemTypeLast.compareTo("LoadNextPage") == 0 ){
	
	        			int nNextPage;
	        			String strNextPage;
						strNextPage = (String) paramMapLast.get("Next_Page");
	    	        	nNextPage = VPUtils.atouid(strNextPage);
	    	        	VPWebLoginMgr.getInstance().requestReplayCourseListInfo(nNextPage);
	        		}
	        	}
            }
            listItemViewHolder.itemMainLayout.setVisibility(View.VISIBLE);
            fillViewHolderFromAdapterData(paramMap, listItemViewHolder);
	    
            // Positions 0 and 1 form the first grid row and get the top spacer. The bottom spacer
            // goes to the last position, and to the one before only when the count is even, since
            // both then share the last row (&& binds before ||); e.g. count 4 gives positions 2
            // and 3, count 5 only position 4.
            if( position == 0 || position == 1){
    	        listItemViewHolder.blankTopLayout.setVisibility(View.VISIBLE);
            }else{
        		listItemViewHolder.blankTopLayout.setVisibility(View.GONE);
            }
 	        if( position == (getCount() - 1) || 
 	        	position == (getCount() - 2) && getCount()%2 == 0){
 	        	listItemViewHolder.blankBottomLayout.setVisibility(View.VISIBLE);
            }else{
    	        listItemViewHolder.blankBottomLayout.setVisibility(View.GONE);
            }

            return convertView;
        }       
    }


}
