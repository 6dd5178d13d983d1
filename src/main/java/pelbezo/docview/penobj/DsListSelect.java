/*
 * Drives a drawing-tool menu shown in one ListView as a small tree of levels: a sixteen-entry
 * first level, three fixed sub-lists (line styles, backgrounds, symbol categories) and six levels
 * that list the .dxf files of a category directory. Each click goes through onItemClick, which
 * either records the chosen .dxf path or hands the position to doPosition. doPosition writes the
 * choice into static DocUtil fields, reports the level it was handled at to the hosting
 * AndroidiMeeting, and moves levelid. showlist rebuilds the rows from levelid, so it must run
 * after every level change, and BackToPre walks one level up.
 */
package pelbezo.docview.penobj;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import pelbezo.docview.DocUtil;
import pelbezo.docview.DxfMap;
import pelbezo.imeeting.AndroidiMeeting;
import pelbezo.imeeting.R;

public class DsListSelect
{

	/**
	 * Level ids: 0 is the first level, 1 to 3 the fixed sub-lists and 4 to 9 the .dxf file levels;
	 * the code tests file levels as the range Level_Dxf_HX to Level_Dxf_WLLX, so any new file
	 * level must stay inside it.
	 */
	private static final int Level_frist = 0;
	private static final int Level_Line_Size = 1;
	private static final int Level_BackGround = 2;
	private static final int Level_Dxf_Select = 3;
	private static final int Level_Dxf_HX = 4;
	private static final int Level_Dxf_SX = 5;
	private static final int Level_Dxf_SXLT = 6;
	private static final int Level_Dxf_WLDCX = 7;
	private static final int Level_Dxf_WLGX = 8;
	private static final int Level_Dxf_WLLX = 9;

	private ListView m_ListView;
	/**
	 * Rows backing the adapter, each a map with the single key "Name"; showlist swaps in a new
	 * list rather than clearing this one.
	 */
	private ArrayList<HashMap<String, String>> name = new ArrayList<HashMap<String, String>>();
	private int levelid = Level_frist;
	/**
	 * Entry texts of the first level; each entry's index is the position doPosition switches on,
	 * so reordering them changes what a click does.
	 */
	private ArrayList<String> FristCiel;
	private ArrayList<String> SecondBackground;
	private ArrayList<String> SecondDxf;
	private ArrayList<String> SecondLineSize;
	private DxfMap m_map;
	/**
	 * Directory of the current .dxf level, null until a category is picked in doPosition; showlist
	 * lists it and onItemClick prefixes it to the chosen file name.
	 */
	private File FilePath;
	/**
	 * Must be an AndroidiMeeting once clicks arrive, since doPosition casts it to report results
	 * and to set the background.
	 */
	private Context mContext;

	/**
	 * With no list view or context, showlist returns after building the first-level rows and no
	 * click listener is attached.
	 */
	public DsListSelect()
	{
		FristCiel = new ArrayList<String>();
		SecondBackground = new ArrayList<String>();
		SecondDxf = new ArrayList<String>();
		SecondLineSize = new ArrayList<String>();
		m_map = new DxfMap();
		// The label lists must be filled before showlist, which copies them into rows.
		this.initDsList();
		this.showlist();
	}

	public DsListSelect( ListView lv )
	{
		this.mContext = lv.getContext();
		this.m_ListView = lv;

		FristCiel = new ArrayList<String>();
		SecondBackground = new ArrayList<String>();
		SecondDxf = new ArrayList<String>();
		SecondLineSize = new ArrayList<String>();
		m_map = new DxfMap();
		this.initDsList();
		this.initListView();
		this.showlist();
	}

	public DsListSelect( ListView lv, Context ct )
	{
		this.mContext = ct;
		this.m_ListView = lv;

		FristCiel = new ArrayList<String>();
		SecondBackground = new ArrayList<String>();
		SecondDxf = new ArrayList<String>();
		SecondLineSize = new ArrayList<String>();
		m_map = new DxfMap();
		this.initDsList();
		this.initListView();
		this.showlist();
	}

	public int getLevelId()
	{
		return levelid;
	}
	/**
	 * Sub-lists return to the first level and file levels return to the category list; unlike a
	 * click, this neither calls getListResult nor touches DocUtil.
	 */
	public void BackToPre()
	{
		if( levelid == Level_frist )
		{
			return;
		}
		if( levelid == Level_BackGround || levelid == Level_Dxf_Select
				|| levelid == Level_Line_Size )
		{
			levelid = Level_frist;
		}

		// Runs after the first test, which can only set Level_frist, so at most one of the two
		// moves applies per call.
		if( levelid <= Level_Dxf_WLLX && levelid >= Level_Dxf_HX )
		{
			levelid = Level_Dxf_Select;
		}
		this.showlist();
	}

	/**
	 * Handles a click at levels 0 to 3, setting DocUtil.ReturnValue_List to a code per level: -1,
	 * 2 or position - 10 at the first level, then 5, 6 and 7 for the three sub-lists.
	 */
	private void doPosition( int position )
	{
		// Choosing an entry in a sub level returns to the first level unless a case sets another one
		int nextLevel = Level_frist;
		if( levelid == Level_frist )
		{
			// Positions 0 to 8 are drawing tools whose pen type is position + 1, e.g. position 3
			// gives type 4; from 9 on, entries open sub-lists or set return codes.
			if( position >= 9 )
			{
				switch( position )
				{
				case 9:// 学科符号
					nextLevel = Level_Dxf_Select;
					DocUtil.ReturnValue_List = -1;
					break;

				case 12:// 线型
					nextLevel = Level_Line_Size;
					DocUtil.ReturnValue_List = -1;
					break;

				case 14:// 背景
					nextLevel = Level_BackGround;
					DocUtil.ReturnValue_List = -1;
					break;

				case 10:// 移动

					DocUtil.m_wPenObjType = position + 1;
					DocUtil.ReturnValue_List = -1;
					break;

				case 15:// 清空画布

					DocUtil.ReturnValue_List = 2;
					break;
				// Reached for positions 11 and 13, which give codes 1 and 3.
				default:
					DocUtil.ReturnValue_List = position - 10;
					break;
				}
			}
			else
			{
				DocUtil.m_wPenObjType = position + 1;
				DocUtil.ReturnValue_List = -1;
			}
		}
		else if( levelid == Level_Line_Size )
		{
			switch( position )
			{
			case 0:
				DocUtil.PaintSize = 1;
				DocUtil.issolid = true;
				break;

			case 1:
				DocUtil.PaintSize = 2;
				DocUtil.issolid = true;
				break;

			case 2:
				DocUtil.PaintSize = 4;
				DocUtil.issolid = true;
				break;

			case 3:
				DocUtil.PaintSize = 6;
				DocUtil.issolid = true;
				break;

			case 4:
				DocUtil.PaintSize = 8;
				DocUtil.issolid = true;
				break;

			case 5:
				DocUtil.PaintSize = 10;
				DocUtil.issolid = true;
				break;

			case 6:
				DocUtil.PaintSize = 12;
				DocUtil.issolid = true;
				break;

			// Dashed styles set only the dash pattern, so the stroke width stays at the last solid
			// choice.
			case 7:
				DocUtil.effects = new DashPathEffect( new float[] { 10, 4, 10,
						4 }, 1 );
				DocUtil.issolid = false;
				break;

			case 8:
				DocUtil.effects = new DashPathEffect( new float[] { 4, 4, 4, 4 },
						1 );
				DocUtil.issolid = false;
				break;

			case 9:
				DocUtil.effects = new DashPathEffect( new float[] { 10, 4, 4, 4 },
						1 );
				DocUtil.issolid = false;
				break;

			case 10:
				DocUtil.effects = new DashPathEffect( new float[] { 10, 4, 4, 4,
						4, 4 }, 1 );
				DocUtil.issolid = false;
				break;

			}
			DocUtil.ReturnValue_List = 5;
		}
		else if( levelid == Level_BackGround )
		{
			switch( position )
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				((AndroidiMeeting)this.mContext).GetDocView().setBackground( position );
				break;
			}
			DocUtil.ReturnValue_List = 6;
		}
		else if( levelid == Level_Dxf_Select )
		{
			switch( position )
			{
			// Only the directory is stored here; its files are read when the level change below
			// calls showlist.
			case 0:
				m_map.resetId();
				FilePath = new File( "/mnt/sdcard/testfile/HX_YQJ" );
				nextLevel = Level_Dxf_HX;
				break;
			case 1:
				m_map.resetId();
				FilePath = new File( "/mnt/sdcard/testfile/SX_CY" );
				nextLevel = Level_Dxf_SX;
				break;
			case 2:
				m_map.resetId();
				FilePath = new File( "/mnt/sdcard/testfile/SX_LTJH" );
				nextLevel = Level_Dxf_SXLT;
				break;
			case 3:
				m_map.resetId();
				FilePath = new File( "/mnt/sdcard/testfile/WL_DCX" );
				nextLevel = Level_Dxf_WLDCX;
				break;
			case 4:
				m_map.resetId();
				FilePath = new File( "/mnt/sdcard/testfile/WL_GX" );
				nextLevel = Level_Dxf_WLGX;
				break;
			case 5:
				m_map.resetId();
				FilePath = new File( "/mnt/sdcard/testfile/WL_LX" );
				nextLevel = Level_Dxf_WLLX;
			}
			DocUtil.ReturnValue_List = 7;
		}
		( (AndroidiMeeting)this.mContext ).getListResult( levelid );
		// getListResult has already been given the level the click was handled at; showlist runs
		// only on a real change, e.g. a first-level tool click stays at 0 and keeps the current
		// rows.
		if( nextLevel != levelid )
		{
			levelid = nextLevel;
			this.showlist();
		}
	}

	private void initListView()
	{
		this.m_ListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick( AdapterView<?> parent, View view,
					int position, long id )
			{


				// Reset on every click, so the flag is true only while that one file at the
				// Level_Dxf_WLDCX level is the latest choice.
				DocUtil.isBiaoPan = false;
				if( getLevelId() == Level_Dxf_WLDCX)
				{
					if(m_map.getDxfName( position ).equals( "WL_DCX_14_BiaoPan.dxf" ))
					{
						DocUtil.isBiaoPan = true;
					}
					
				}				

				// At file levels a click picks a file and pen type 10 without changing level; the
				// position is resolved through m_map, so the rows must keep the order getFileName
				// added them in.
				if( levelid <= Level_Dxf_WLLX && levelid >= Level_Dxf_HX )
				{

					// 保存文件名
					DocUtil.PathName = FilePath.getPath() + "/"
							+ m_map.getDxfName( position );
					DocUtil.m_wPenObjType = 10;
				}
				else
				{

					doPosition( position );
				}
			}
		} );
	}


	private void showlist()
   {
		this.name = new ArrayList<HashMap<String, String>>();
		// The two range tests are disjoint, so each level fills its rows from exactly one source.
		if( levelid >= Level_Dxf_HX && levelid <= Level_Dxf_WLLX )
		{
			File[] files = FilePath.listFiles();
			this.getFileName( files );
		}
		if( levelid <= Level_Dxf_Select && levelid >= Level_frist )
		{
			this.initlist();
		}
		// The no-argument constructor has no context or list view, so only the lists are built.
		if( this.m_ListView == null )
		{
			return;
		}
		SimpleAdapter adap = new SimpleAdapter( this.mContext, this.name,
				R.layout.dv_penobj_font_listadapt, new String[] { "Name" },
				new int[] { R.id.ListCiel } );
		this.m_ListView.setAdapter( adap );
	}

	private void getFileName( File[] files )
	{
		// The counter is local, so files in each subdirectory are numbered from 0 again, and it
		// counts only .dxf files, e.g. a.txt then b.dxf gives b.dxf index 0.
		int num_dxf = 0;
		if( files != null )
		{// 先判断目录是否为空，否则会报空指针
			for( File file : files )
			{
				if( file.isDirectory() )
				{
					getFileName( file.listFiles() );
				}
				else
				{
					String fileName = file.getName();
					if( fileName.endsWith( ".dxf" ) )
					{
						HashMap<String, String> map = new HashMap<String, String>();
						String s = m_map.cmpname( fileName, num_dxf );
						// Without a name from m_map the row shows the file name minus its
						// extension, e.g. x.dxf becomes x.
						if( s == null )
						{
							s = fileName.substring( 0, fileName.lastIndexOf( "." ) )
									.toString();
						}
						map.put( "Name", s );
						this.name.add( map );
						num_dxf++;
					}
				}
			}
		}
	}

	private void initlist()
	{
		if( levelid == Level_frist )
		{
			int num = FristCiel.size();
			for( int i = 0; i <  num; i++ )
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put( "Name", FristCiel.get( i ) );
				name.add( map );
			}
		}
		else if( levelid == Level_Line_Size )
		{
			int num = SecondLineSize.size();
			for( int i = 0; i < num; i++ )
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put( "Name", SecondLineSize.get( i ) );
				name.add( map );
			}
		}
		else if( levelid == Level_BackGround )
		{
			int num = SecondBackground.size();
			for( int i = 0; i < num; i++ )
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put( "Name", SecondBackground.get( i ) );
				name.add( map );
			}
		}
		else if( levelid == Level_Dxf_Select )
		{
			int num = SecondDxf.size();
			for( int i = 0; i < num; i++ )
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put( "Name", SecondDxf.get( i ) );
				name.add( map );
			}
		}
	}

	private void initDsList()
	{
		FristCiel.add( "图片" );
		FristCiel.add( "线" );
		FristCiel.add( "箭头" );
		FristCiel.add( "圆" );
		FristCiel.add( "矩形" );
		FristCiel.add( "叉" );
		FristCiel.add( "打钩" );
		FristCiel.add( "文本" );
		FristCiel.add( "铅笔" );
		FristCiel.add( "学科符号" );
		FristCiel.add( "移动" );
		FristCiel.add( "字体" );
		FristCiel.add( "线型" );
		FristCiel.add( "颜色" );
		FristCiel.add( "背景" );
		FristCiel.add( "清空画布" );

		SecondBackground.add( "白板" );
		SecondBackground.add( "拼音格" );
		SecondBackground.add( "田字格" );
		SecondBackground.add( "米字格" );
		SecondBackground.add( "作文格" );
		SecondBackground.add( "五线谱" );
		SecondBackground.add( "笔记本" );

		SecondLineSize.add( "实线1" );
		SecondLineSize.add( "实线2" );
		SecondLineSize.add( "实线4" );
		SecondLineSize.add( "实线6" );
		SecondLineSize.add( "实线8" );
		SecondLineSize.add( "实线10" );
		SecondLineSize.add( "实线12" );
		SecondLineSize.add( "虚线1" );
		SecondLineSize.add( "虚线2" );
		SecondLineSize.add( "虚线3" );
		SecondLineSize.add( "虚线4" );

		SecondDxf.add( "化学元器件" );
		SecondDxf.add( "数学常用" );
		SecondDxf.add( "数学立体几何" );
		SecondDxf.add( "物理电磁学" );
		SecondDxf.add( "物理光学" );
		SecondDxf.add( "物理力学" );
	}

	public class listlistener implements View.OnClickListener 
	{

		@Override
		public void onClick( View v )
		{
			// At file levels a click does nothing, so the file rows are not re-read.
			switch( levelid )
			{
			case Level_frist:
			case Level_Line_Size:
			case Level_BackGround:
			case Level_Dxf_Select:
				DsListSelect.this.showlist();
				break;
			}
		}

	}
}
