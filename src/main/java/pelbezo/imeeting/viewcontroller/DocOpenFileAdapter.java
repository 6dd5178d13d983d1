/*
 * Builds the rows of a list of open documents. Each list element is a document DB ID, which
 * getView resolves through the DocManger singleton into a name, date, size, conversion status and
 * type icon. A row is inflated once and then reused through a ListItemView holder kept in the view
 * tag, so every per-row setting is rewritten on each bind. The numeric last-response code sets the
 * status text and close button in fillListViewByData, and also decides whether isEnabled lets the
 * row be clicked. Close clicks go to the DocOpenFileController by position, and then the adapter
 * asks the list to redraw.
 */
package pelbezo.imeeting.viewcontroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

class DocOpenFileAdapter extends BaseAdapter {

    /**
     * Inflater from the constructor's context; it is used only when getView gets no recycled row.
     */
    private LayoutInflater m_listContainer; // 视图容器
    /**
     * One document DB ID per row. The caller's list is kept by reference, so changes the caller
     * makes to it appear after a redraw.
     */
    private List<String> m_itemsList; // 列表资源文件列表
    /**
     * Receives close clicks by position and maps file extensions to document type names.
     */
    private DocOpenFileController m_docOpenFileMgr = null;

    // 构造函数进行初始化
    public DocOpenFileAdapter(Context context, List<String> itemsList,
                              DocOpenFileController docOpenFileMgr) {
        m_listContainer = LayoutInflater.from(context);
        m_itemsList = itemsList;
        m_docOpenFileMgr = docOpenFileMgr;
    }

    @Override
    public int getCount() {
        // The row count equals the number of IDs, and no lookup happens here, so an ID with no
        // DocManger entry still takes a row.
        return m_itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as item IDs, so an ID follows the position, not the document, when the
        // list changes.
        return position;
    }

    /**
     * ListView Item设置
     */
    @SuppressLint({"InflateParams", "NewApi"})
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ListItemView listItemView;

        // A null convertView means no row is available for reuse, so a new row is inflated and its
        // child views are looked up once into the holder.
        if (convertView == null) {

            listItemView = new ListItemView();

            convertView = m_listContainer.inflate(
                    R.layout.doc_openfile_listitem, null);

            // 获取资源文件部件
            listItemView.doc_content_layout = (RelativeLayout) convertView.findViewById(R.id.contentlayout);
            listItemView.doc_type_icon = (ImageView) convertView.findViewById(R.id.item_doc_type_icon);
            listItemView.doc_name = (TextView) convertView.findViewById(R.id.item_doc_name);
            listItemView.doc_datetimeandsize = (TextView) convertView.findViewById(R.id.item_doc_datetimeandsize);
            listItemView.doc_status = (TextView) convertView.findViewById(R.id.item_doc_status);
            listItemView.doc_close = (ImageView) convertView.findViewById(R.id.item_doc_close);
            listItemView.doc_action_layout = (LinearLayout) convertView.findViewById(R.id.item_doc_action_layout);

            // Teacher phone styling is applied only when a row is inflated, not when a row is
            // reused.
            if (iMeetingApp.getInstance().isTeacherPhoneMode() == true)
            {
                Drawable drawable1 = iMeetingApp.getInstance().getDrawable(R.drawable.list_item_t_bg);
                // View.setBackground exists from API 16, so older releases get a flat cell color
                // instead of the drawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    convertView.setBackground(drawable1);
                }else {
                    int bkgColor = iMeetingApp.getInstance().getColor(R.color.vp_bg_cell_t);
                    convertView.setBackgroundColor(bkgColor);
                }

                int color1 = iMeetingApp.getInstance().getColor(R.color.vp_color_text_w);
                int color2 = iMeetingApp.getInstance().getColor(R.color.vp_color_text_l);
                int color3 = iMeetingApp.getInstance().getColor(R.color.vp_bg_panel_splitline_t);
                ((TextView) convertView.findViewById(R.id.item_doc_name)).setTextColor(color1);
                ((TextView) convertView.findViewById(R.id.item_doc_datetimeandsize)).setTextColor(color2);
                ((ImageView) convertView.findViewById(R.id.item_bottom_dottedline)).setBackgroundColor(color3);
            }

            // Keeping the holder in the tag lets the reuse branch skip the findViewById lookups.
            convertView.setTag(listItemView);
        } else {

            listItemView = (ListItemView) convertView.getTag();
        }

        //根据position不同，设置ListItem的间距
        if (position == 0) {
            // Margins are set on every bind because a reused row may have been at position 0
            // before. The first row gets a 20dp top margin and the rest get 12dp.
            VPUtils.setViewMarge(listItemView.doc_content_layout, 0.f, VPUtils.dip2px(20.f), 0.f, 0.f);
        } else {
            VPUtils.setViewMarge(listItemView.doc_content_layout, 0.f, VPUtils.dip2px(12.f), 0.f, 0.f);
        }

        // Row data is read from DocManger on each bind, so status changes show on the next redraw.
        // If the ID has no entry, the row's contents stay as they were at inflation or at the last
        // fill.
        DocManger.DocOpenFileInfo OneDocFileInfo = DocManger.getInstance().getDocFileInfoByDocDBID(m_itemsList.get(position));
        if (OneDocFileInfo != null) {

            fillListViewByData(listItemView, OneDocFileInfo, position);
        }

        return convertView;
    }

    private void fillListViewByData(ListItemView listItemView, DocManger.DocOpenFileInfo oneDocFileInfo, final int position) {

        String strDocName = oneDocFileInfo.m_strDocName;
        String strDocExt = oneDocFileInfo.m_strDocExt;
        // The full name is built as name.ext, so "report" and "pdf" give "report.pdf". With no
        // extension, only the name is shown.
        String strDocFullName = null;
        if (strDocName != null) {
            strDocFullName = strDocName;
        }
        if (strDocExt != null) {
            strDocFullName = strDocFullName + "." + strDocExt;
        }
        if (strDocFullName != null) {
            listItemView.doc_name.setText(strDocFullName);
        } else {
            listItemView.doc_name.setText("");
        }

        String strDocDateTime = oneDocFileInfo.m_strDocDateTime;
        // Phones show a shorter date: characters 5 to 9, which for a yyyy-MM-dd HH:mm:ss string is
        // MM-dd. Pads keep the first 16 characters, yyyy-MM-dd HH:mm. Shorter strings are shown
        // unchanged.
        if (VPUtils.isPadDevice() == false) {
            if (strDocDateTime.length() > 10) {
                strDocDateTime = strDocDateTime.substring(5, 10);
            }
        } else {
            if (strDocDateTime.length() > 16) {
                strDocDateTime = strDocDateTime.substring(0, 16);
            }
        }

        int nDocLength = oneDocFileInfo.m_dwDocLength;
        String strDocLengthText = null;
        // Lengths are bytes in binary units: 1536 gives 1.50KB and 3145728 gives 3.00MB. Anything
        // under 1 MB is shown in KB, so 512 bytes gives 0.50KB. A negative length shows the
        // unknown label.
        if (nDocLength < 0) {

            strDocLengthText = String.format("未知", nDocLength);

        } else if (nDocLength < (1024 * 1024)) {

            strDocLengthText = String.format("%.2fKB", nDocLength / 1024.0f);

        } else if (nDocLength < (1024 * 1024 * 1024)) {

            strDocLengthText = String.format("%.2fMB", nDocLength / 1024.0f / 1024.0f);
        } else {

            strDocLengthText = String.format("%.2fGB", nDocLength / 1024.0f / 1024.0f / 1024.0f);
        }

        // The label reads time, then size, separated by two spaces.
        String strDocDateTimeAndSize = String.format("时间：%s  大小：%s", strDocDateTime, strDocLengthText);
        listItemView.doc_datetimeandsize.setText(strDocDateTimeAndSize);


        // DocManger tracks the opening and opened state per DB ID, apart from the conversion code.
        boolean bFileOpening = DocManger.getInstance().isDocOpenFileOpening(oneDocFileInfo.m_strDocDBID);
        boolean bFileOpened = DocManger.getInstance().isDocOpenFileOpened(oneDocFileInfo.m_strDocDBID);

        // 0、3：转换完成；1、8：等待或正在转换；2、4、5、6：失败或已取消
        int dwLastResponse = oneDocFileInfo.m_dwLastResponse;
        // A converted document (code 0 or 3) shows the action area only while it is opening or
        // showing. If it is neither, the whole action area is hidden.
        if (dwLastResponse == 0
                || dwLastResponse == 3) {

            if (bFileOpening == true || bFileOpened == true) {

                if (bFileOpening == true) {
                    listItemView.doc_status.setText("打开中");
                } else if (bFileOpened == true) {
                    listItemView.doc_status.setText("显示中");
                }
                listItemView.doc_action_layout.setVisibility(View.VISIBLE);
                listItemView.doc_close.setVisibility(View.VISIBLE);
                // The position is captured at bind time. The listener is replaced on every bind,
                // so a reused row acts on its current position.
                listItemView.doc_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_docOpenFileMgr.onListViewItemCloseButtonClick(position);
                        // The redraw lets the status and button reflect what the controller
                        // changed.
                        onNotifyDataSetChanged();
                    }
                });

            } else {

                listItemView.doc_action_layout.setVisibility(View.GONE);
                listItemView.doc_close.setClickable(false);
            }


        } else if (dwLastResponse == 1
                || dwLastResponse == 8) {

            // Codes 1 (waiting for conversion) and 8 (converting) also show the close button,
            // wired the same way as above.
            if (dwLastResponse == 1) {
                listItemView.doc_status.setText("正在等待转换");
            } else if (dwLastResponse == 8) {
                listItemView.doc_status.setText("正在转换...");
            }
            listItemView.doc_action_layout.setVisibility(View.VISIBLE);
            listItemView.doc_close.setVisibility(View.VISIBLE);
            listItemView.doc_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_docOpenFileMgr.onListViewItemCloseButtonClick(position);
                    onNotifyDataSetChanged();
                }
            });

        } else if (dwLastResponse == 2
                || dwLastResponse == 4
                || dwLastResponse == 5
                || dwLastResponse == 6) {

            // Failure codes 2, 4, 5 and 6 each get their own message and no close button, but
            // isEnabled still lets these rows be clicked.
            if (dwLastResponse == 2) {
                listItemView.doc_status.setText("已取消");
            } else if (dwLastResponse == 4) {
                listItemView.doc_status.setText("无法分配转换服务器");
            } else if (dwLastResponse == 5) {
                listItemView.doc_status.setText("文档获取失败");
            } else if (dwLastResponse == 6) {
                listItemView.doc_status.setText("文档转换失败");
            }
            listItemView.doc_action_layout.setVisibility(View.VISIBLE);
            listItemView.doc_close.setVisibility(View.GONE);

        } else {

            // Any other code, including 9, shows an unknown-status label and hides the close
            // button.
            listItemView.doc_action_layout.setVisibility(View.VISIBLE);
            listItemView.doc_status.setText("未知状态");
            listItemView.doc_close.setVisibility(View.GONE);
        }

        //设置icon
        String strDocType = m_docOpenFileMgr.getDocTypeByFileExt(oneDocFileInfo.m_strDocExt);
        // Type names come from the controller. A name that matches none of these, DocType_UNKNOWN
        // included, leaves the icon from inflation or from the previous bind.
        if (strDocType.equals("DocType_WORD")) {

            Drawable docTypeDrawable = iMeetingApp.getInstance().getDrawable(R.drawable.icon_open_word);
            listItemView.doc_type_icon.setImageDrawable(docTypeDrawable);

        } else if (strDocType.equals("DocType_PPT")) {

            Drawable docTypeDrawable = iMeetingApp.getInstance().getDrawable(R.drawable.icon_open_ppt);
            listItemView.doc_type_icon.setImageDrawable(docTypeDrawable);

        } else if (strDocType.equals("DocType_EXCEL")) {

            Drawable docTypeDrawable = iMeetingApp.getInstance().getDrawable(R.drawable.icon_open_excel);
            listItemView.doc_type_icon.setImageDrawable(docTypeDrawable);

        } else if (strDocType.equals("DocType_PDF")) {

            Drawable docTypeDrawable = iMeetingApp.getInstance().getDrawable(R.drawable.icon_open_pdf);
            listItemView.doc_type_icon.setImageDrawable(docTypeDrawable);

        } else if (strDocType.equals("DocType_PIC")) {

            Drawable docTypeDrawable = iMeetingApp.getInstance().getDrawable(R.drawable.icon_open_jpg);
            listItemView.doc_type_icon.setImageDrawable(docTypeDrawable);

        } else if (strDocType.equals("DocType_UND")) {

            Drawable docTypeDrawable = iMeetingApp.getInstance().getDrawable(R.drawable.icon_open_und);
            listItemView.doc_type_icon.setImageDrawable(docTypeDrawable);

        } else if (strDocType.equals("DocType_UNKNOWN")) {
        }

    }

    /**
     * Clickability follows the same code: codes 2, 4, 5, 6 and 9 are clickable, 1 and 8 are not,
     * and 0 and 3 are clickable only when the document is neither opening nor opened. Any other
     * code, or an ID with no DocManger entry, gives false.
     */
    @Override
    public boolean isEnabled(int position) {

        boolean bResult = false;

        DocManger.DocOpenFileInfo oneDocFileInfo = DocManger.getInstance().getDocFileInfoByDocDBID(m_itemsList.get(position));
        if (oneDocFileInfo != null) {

            int dwLastResponse = oneDocFileInfo.m_dwLastResponse;
            if (dwLastResponse == 2
                    || dwLastResponse == 4
                    || dwLastResponse == 5
                    || dwLastResponse == 6
                    || dwLastResponse == 9) {

                bResult = true;  // 允许点击
            } else if (dwLastResponse == 1
                    || dwLastResponse == 8) {

                bResult = false; // 不允许点击
            } else if (dwLastResponse == 0
                    || dwLastResponse == 3) {

                boolean bFileOpening = DocManger.getInstance().isDocOpenFileOpening(oneDocFileInfo.m_strDocDBID);
                boolean bFileOpened = DocManger.getInstance().isDocOpenFileOpened(oneDocFileInfo.m_strDocDBID);
                bResult = (bFileOpening == true || bFileOpened == true) ? false : true;
            }
        }

        return bResult;
    }

    /**
     * Public wrapper around notifyDataSetChanged, used by the close listeners above.
     */
    @SuppressLint("NewApi")
    public void onNotifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    // 自定义控件集合
    public final class ListItemView {

        /**
         * Child views of one row, looked up once at inflation and kept in the row's tag for reuse.
         */
        public RelativeLayout doc_content_layout;
        public ImageView doc_type_icon;
        public TextView doc_name;
        public TextView doc_datetimeandsize;
        public TextView doc_status;
        public ImageView doc_close;
        public LinearLayout doc_action_layout;
    }
}
