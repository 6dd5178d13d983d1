/*
 * Adapter that shows recorded sections as thumbnail cells, each with a label number, a time, and a
 * loading image until its pictures are ready. For each cell a BackgroundJob loads two cached PNGs,
 * a background and an annotation layer, named per adapter instance. If either file is missing, the
 * job decodes the section's page data, scales it, and saves the background. A UI-thread callback
 * then shows the bitmaps, rendering the annotation layer if needed, but only if the cell still
 * shows the same position. itemClick flashes the cell and seeks the player to the section's time.
 */
package pelbezo.wrfplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pelbezo.common.BackgroundJob;
import pelbezo.common.VPUtils;
import pelbezo.docview.VPDocView;
import pelbezo.docview.WPageObj;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.VPByteStreamImpl;
import pelbezo.wrfplayer.struct.WrfOneRecordSection;

public class WrfPlayerSectionAdapter extends BaseAdapter 
{
	/**
	 * Used only as the render target for annotation images; the constructor switches it to DXF
	 * mode.
	 */
	VPDocView m_pDocViewFake = null;
	private List<WrfOneRecordSection> m_sectionList = new ArrayList<WrfOneRecordSection>();
	private Context 			m_Context;
	/**
	 * Target size passed to resizeImage for both background and annotation images; static, so
	 * shared by all instances.
	 */
	private static int			max_width = 400;
	private boolean      		m_bPortrait = false;
	/**
	 * A fresh GUID per adapter, so cached image names differ between instances.
	 */
	private String				m_strSessionID = VPUtils.generateGUID();
	private BackgroundJob		m_pBGJob = new BackgroundJob();
	
	public WrfPlayerSectionAdapter(Context context ,VPDocView pDocViewFake,boolean bPortrait ){
		m_pBGJob.init("WrfPlayerSectionAdapterBackgroundJob");
		m_Context = context;	
		m_pDocViewFake = pDocViewFake;
		m_pDocViewFake.setDxfView();
		m_bPortrait = bPortrait;
	}
	
	/**
	 * Stores the caller's list reference; the view isn't redrawn until onNotifyDataSetChanged is
	 * called.
	 */
	public void setM_sectionList(List<WrfOneRecordSection> sectionList) {
		m_sectionList = sectionList;
	}
	
	public void itemClick(int postiton , View v){
		if ( v != null )
		{ 
			final RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.sectionback);
			// Highlights the cell, then after 200 ms restores the portrait or landscape normal
			// color. The Handler binds to the calling thread's looper, so this must be called on
			// the UI thread.
			rl.setBackgroundColor( iMeetingApp.getInstance().getColor(R.color.vp_color_section_select) );
			Handler itemClickHandler = new Handler();
	        Runnable itemClickRunnable = new Runnable() {
	            public void run() {
	            	if ( m_bPortrait )
    				{
	            		rl.setBackgroundColor( iMeetingApp.getInstance().getColor(R.color.vp_color_section_normal) );
    				}
    				else
    				{
    					rl.setBackgroundColor( iMeetingApp.getInstance().getColor(R.color.vp_color_section_normal_landscape) );
    				}
	            }
	        };
	        itemClickHandler.postDelayed(itemClickRunnable, 200);
		}
		// getItem uses List.get, so an out-of-range position throws; the null check only covers
		// null entries.
		WrfOneRecordSection sectionData = (WrfOneRecordSection) this.getItem(postiton);
		if (sectionData != null) {
			// Passes the raw display time; the display code divides it by 1000 to get seconds.
			WrfPlayerCtrlMgr.getInstance().seekPosition(sectionData.m_uDisplayTime);			}
	}
	@Override
	public  int getCount() {
		return this.m_sectionList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.m_sectionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		ListItemView listItemView = null;
		// Only a new view is inflated, has its child views cached in a tag holder, and is sized.
		// Recycled views keep the size set when they were created and only get new content.
		if ( v == null ) {
			
			listItemView = new ListItemView();
			final LayoutInflater inflater = LayoutInflater.from(m_Context);
			v = inflater.inflate(R.layout.wrfplayer_sectionitemview, null);
			listItemView.sectionLoadingImg = (ImageView) v.findViewById(R.id.sectionLoadingImage);
			listItemView.sectionImg = (ImageView) v.findViewById(R.id.sectionImage);
			listItemView.sectionAnnotationImg = (ImageView) v.findViewById(R.id.sectionAnnotationImage);
			listItemView.sectionName = (TextView) v.findViewById(R.id.sectionName);
			listItemView.sectionTime = (TextView) v.findViewById(R.id.sectionTime);
			v.setTag(listItemView);
			int width=0;
			// The 15 dp gap is taken off before halving so that two cells fit side by side.
			float fInterval = VPUtils.dip2px(15);
			if (((VPUtils.isPadDevice()))) {     
	           	RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.sectionback);
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
				rlp.setMargins(10, 7, 10, 8);
				width = (int)VPUtils.dip2px(300);
			}
			else if ( m_bPortrait )  
			{
				// Halves the screen side that is short in portrait. For example, 1080 px wide with
				// a 45 px gap gives (1080-45)/2 = 517.
				int currentOrientation = m_Context.getResources().getConfiguration().orientation;
	        	final DisplayMetrics dm = new DisplayMetrics();
	        	// With no main activity the width stays 0, so the cell is sized 0 by 0.
	        	if ( iMeetingApp.getInstance().getMainActivity() != null  )
	        	{
	        		iMeetingApp.getInstance().getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		        	if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
		        		width = (int)((dm.widthPixels - fInterval) / 2.0f);
		        	} else {
		        		width = (int)((dm.heightPixels - fInterval) / 2.0f);
		        	}
	        	}
			}
			else
			{
				 // Phone in landscape: a fixed 225 dp width, plus landscape loading art and
				 // colors.
				 width = (int)VPUtils.dip2px(225);
				 listItemView.sectionLoadingImg.setImageBitmap(BitmapFactory.decodeResource(m_Context.getResources(),R.drawable.img_section_loading2,null));
				 listItemView.sectionLoadingImg.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_color_section_loading_landscape));
				 RelativeLayout sectionbg = (RelativeLayout)v.findViewById(R.id.sectionback);
				 sectionbg.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_color_section_normal_landscape));
			} 
			// 4:3 cells; for example, a width of 300 gives a height of 225.
			int height = (int) (width * 3.0 / 4.0);
			v.setLayoutParams(new AbsListView.LayoutParams(width, height));
		} else {
			listItemView = (ListItemView) v.getTag();
		}
		// An IOException is only printed; the view is returned anyway.
		try {
			setSectionItemView(listItemView,position);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return v;		
	}
	public String getPositionSectionTime(int position)
	{
		String strSectionTime ;
		WrfOneRecordSection sectionData = this.m_sectionList.get(position);
		// A null entry shows "00:00"; an out-of-range position throws instead.
		if (sectionData == null)
		{
			strSectionTime = "00:00";
			return strSectionTime;
		}
		strSectionTime = this.getSectionTime( (int)(sectionData.m_uDisplayTime/1000) );
		return strSectionTime;
	}
	/**
	 * Formats whole seconds as mm:ss, or hh:mm:ss when there is an hour. For example, 3725 gives
	 * h=1, m=2, s=5, "01:02:05", and 125 gives "02:05". Zero or negative values give "00:00".
	 */
	public String getSectionTime( int uDisplayTime )
	{
		String strSectionTime;
		if (uDisplayTime > 0)
		{
			int h = uDisplayTime/(3600);
			int m = ((uDisplayTime-h*3600)/60);
			int s = uDisplayTime - h*3600 - m*60;
			if (h > 0) {
				strSectionTime = String
						.format("%02d:%02d:%02d", h, m, s);
			} else {
				strSectionTime = String.format("%02d:%02d",  m, s);
			}
		} else {
			strSectionTime = "00:00";
		}		
		return strSectionTime;
	}
	private void setSectionItemView(final ListItemView listItemView,final int position) throws IOException 
	{
		if ((listItemView == null) || (position >= m_sectionList.size()))
			return;
		final WrfOneRecordSection sectionData = this.m_sectionList.get(position);
		if (sectionData == null)
			return;
		
		// The label shows m_uIndex + 1, the same number used in the cache file names.
		String strSectionName = String.format("标签%d", sectionData.m_uIndex + 1);
		listItemView.sectionName.setText(strSectionName);
		
		String strSectionTime = getSectionTime( (int)(sectionData.m_uDisplayTime/1000) );
		listItemView.sectionTime.setText(strSectionTime);
		
		// Resets the cell to the loading state so a recycled cell doesn't show the previous
		// section's images while the job runs.
		listItemView.sectionLoadingImg.setVisibility(View.VISIBLE);
		listItemView.sectionImg.setVisibility(View.GONE);
		listItemView.sectionAnnotationImg.setVisibility(View.GONE);
		
		// Records which position this holder now shows; the UI callback compares it to drop
		// results for cells that have since been rebound.
		listItemView.nIndex = position;
		// The _1 file holds the background and _2 holds the annotation layer, both under the
		// sectionImg folder.
		final String strBKImgPath = String.format("%s%s_%d_1.png", VPUtils.getVPLocalDir("sectionImg"), m_strSessionID,sectionData.m_uIndex + 1);
		final String strAnnoImagePath = String.format("%s%s_%d_2.png", VPUtils.getVPLocalDir("sectionImg"), m_strSessionID,sectionData.m_uIndex + 1);
		
		m_pBGJob.doJob( new Runnable() {
			
			@Override
			public void run() {
				Bitmap bm = null;
				Bitmap bam = null;
				WPageObj pPage = null;
				Point imgSize = new Point();
				try {
					bm = VPUtils.loadImg(strBKImgPath);
					bam = VPUtils.loadImg(strAnnoImagePath);
					// If either file is missing, the background is rebuilt and overwritten even
					// when its own file existed. The annotation layer is left null here and
					// rendered later on the UI thread.
					if ( bm == null || bam == null )
					{
						pPage = new WPageObj();
						VPByteStream is = new VPByteStreamImpl( sectionData.m_PageObjData );
						pPage.decode( is );
						
						boolean bIsDoc = true;
						// Bit 0 set means not a document; bit 1 set means rotated.
						if ( ( sectionData.m_dwDocAttribute & 1) == 1)
						{
							bIsDoc = false;
						}
						boolean bIsRotation = false;
						if ( (sectionData.m_dwDocAttribute & 2 ) == 2 )
						{
							bIsRotation = true;
						}
								
						bm = pPage.getPageBKStaticImage(bIsDoc, bIsRotation );
						if ( bm == null )
						{
							// A 1 by 1 transparent placeholder so that sizing and saving can go
							// on.
							bm = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
							bm.setHasAlpha(true);
						}
						// The original width is kept so the scale is new width over old width; for
						// example, 1600 resized to 400 gives 0.25. imgSize then holds the resized
						// size, which is used for the annotation render.
						imgSize.x = bm.getWidth();
						imgSize.y = bm.getHeight();
						bm = VPUtils.resizeImage( bm , max_width);
						pPage.m_ImageScale = ((float)bm.getWidth()) / ((float)imgSize.x);
						imgSize.x = bm.getWidth();
						imgSize.y = bm.getHeight();
						VPUtils.saveBitmap(bm, strBKImgPath);
					}					
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return;
				} catch (Exception ex ){				
					ex.printStackTrace();
					return;
				}		
				final Bitmap bm2 = bm;
				final Bitmap bam2 = bam;
				final WPageObj pPage2 = pPage;
				final Point imgSize2 = imgSize;
				// Results are dropped if there is no main activity to post them to.
				if(iMeetingApp.getInstance().getMainActivity()!=null){
				iMeetingApp.getInstance().getMainActivity().runOnUiThread(new Runnable(){
					
					@Override
					public void run() {
						if  ( listItemView.nIndex == position )
						{
							listItemView.sectionImg.setImageBitmap(bm2);
							// bam2 is null only when the cached annotation was missing, in which
							// case pPage2 was decoded above. The layer is rendered at the resized
							// background size, scaled and cached.
							if (  bam2 == null )
							{
								Bitmap bam = pPage2.getPageAnnotationImage(imgSize2.x, imgSize2.y, m_pDocViewFake);
								bam = VPUtils.resizeImage(bam,max_width);
								VPUtils.saveBitmap(bam, strAnnoImagePath);
								listItemView.sectionAnnotationImg.setImageBitmap(bam);
							}
							else
							{
								listItemView.sectionAnnotationImg.setImageBitmap(bam2);
							}
							listItemView.sectionLoadingImg.setVisibility(View.GONE);
							listItemView.sectionImg.setVisibility(View.VISIBLE);							
							listItemView.sectionAnnotationImg.setVisibility(View.VISIBLE);
						}					
					}					
				});
				}
			}
		});
	}
	
	public void onNotifyDataSetChanged() {
		super.notifyDataSetChanged();
	}	
	
	/**
	 * Holder kept in each cell's tag so recycled views skip findViewById; nIndex is the position
	 * the cell currently shows.
	 */
	public final class ListItemView {
		public ImageView sectionLoadingImg;
		public ImageView sectionImg;
		public ImageView sectionAnnotationImg;
		public TextView sectionName;
		public TextView sectionTime;
		public int nIndex = 0;
	}
}
