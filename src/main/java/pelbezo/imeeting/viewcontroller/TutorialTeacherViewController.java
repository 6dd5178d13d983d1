package pelbezo.imeeting.viewcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import pelbezo.common.HighlightImageTeacherView;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class TutorialTeacherViewController
{
    /**
     * Preference keys, in pairs. Each pair holds the dismissed-tutorial mask and the version code
     * it belongs to. initData reads the HD pair in pad mode and the other pair otherwise.
     */
    private static final String TutorialType = "TeacherTutorialType";
    private static final String LastVersionForTeacher = "LastVersionForTeacher";
    private static final String LastVersionForTeacherHD = "LastVersionForTeacherHD";
    private static final String TutorialTypeHD = "TeacherTutorialTypeHD";
    
    /**
     * Pad tutorial ids. Each is a distinct bit so dismissed ones can be ORed into m_nTutorialType;
     * e.g. dismissing open (1) and then move (4) leaves 5. W_NONE also marks the hidden state.
     */
    public static final int W_NONE = 0;
    public static final int W_DOC_OPEN = 1;
    public static final int W_DOC_SWITCH = 2;
    public static final int W_DOC_MOVE = 4;
    public static final int W_MORE = 8;
    
    /**
     * The only phone tutorial. It shares the value 1 with W_DOC_OPEN, which the mask test in
     * needShowQuickDocView relies on, and it is stored under the phone key rather than the HD one.
     */
    public static final int W_PHONE_QUIDKDOC = 1;
    
    private View m_view = null;
    /**
     * Overlay width. It stays 0 until onTimer reads a non-zero width, so a view not yet laid out
     * is measured again on a later tick.
     */
    private int m_iViewWidth = 0;
    private HighlightImageTeacherView m_maskView = null;
    private View m_docOpenView = null;
    private View m_docMoveView = null;
    private View m_docSwitchView = null;
    private View m_moreView = null;
    private View m_topbar = null;
    private View m_docQuickViewTopblock = null;
    private View m_Module_DocView = null;
    private View m_quickDocView = null;
    private int m_viewType = 0;
    /**
     * Bitmask of tutorials already dismissed. initData loads it and each dismissal saves it again.
     */
    private int m_nTutorialType = 0;
    /**
     * Ticks since the last choice, dismissal or reconnect. needShowTutorial waits for 20 in pad
     * mode or 40 otherwise before acting.
     */
    private int m_iTimerCounter = 0;
    /**
     * False while disconnected, which makes needShowTutorial return false so no hint is chosen.
     */
    private boolean m_bConnect = true;

    /**
     * Must run before any other call. initListener calls setOnClickListener on every button it
     * looks up, so the layout must contain each id. The overlay starts invisible until a timer
     * tick chooses a hint.
     */
    public void initOnCreate(View nView)
    {
        m_view = nView;
        
        m_docOpenView = m_view.findViewById(R.id.docopenlayout);
        m_docMoveView = m_view.findViewById(R.id.docmovelayout);
        m_docSwitchView = m_view.findViewById(R.id.docswitchlayout);
        m_moreView = m_view.findViewById(R.id.morelayout);
        m_quickDocView = m_view.findViewById(R.id.quickdoclayout);
        m_maskView = (HighlightImageTeacherView)m_view.findViewById(R.id.highlightview);
        m_view.setVisibility(View.INVISIBLE);
        
        initData();
        initListener();
    }

    /**
     * Views consulted by the need* checks. While one of them is null, every check that uses it
     * returns false.
     */
    public void setTopBar(View topBar)
    {
        m_topbar = topBar;
    }
    
    public void setDocQUickViewTopBlock(View topBar)
    {
        m_docQuickViewTopblock = topBar;
    }
    
    /**
     * Only its presence matters here: needShowDocMoveView requires it to be non-null.
     */
    public void setModuleDocView(View moduleDocView)
    {
        m_Module_DocView = moduleDocView;
    }
    
    /**
     * Both branches do the same steps with different keys. If the stored version differs from
     * VPUtils.getAppVersionCode, the mask is reset to 0 and the current version is saved, so every
     * tutorial shows again after a version change. This includes the case where nothing is stored
     * and the default string is compared. commit writes synchronously before the mask is read back
     * just below.
     */
    private void initData()
    {
    	if(iMeetingApp.getInstance().isTeacherPadMode())
    	{
    		SharedPreferences preferences = iMeetingApp.getInstance().getMainActivity().getSharedPreferences("first_pref", Context.MODE_PRIVATE); 

    		String LastVersion = preferences.getString(LastVersionForTeacherHD, "无限宝版本"); 
    		
            String CurrentVersion = VPUtils.getAppVersionCode(iMeetingApp.getInstance().getMainActivity());

            if(LastVersion.compareTo(CurrentVersion)!=0)
            {
            	SharedPreferences.Editor editor = preferences.edit(); 
        		editor.putInt(TutorialTypeHD, 0x00);            			
        		editor.putString(LastVersionForTeacherHD, CurrentVersion);				
        		editor.commit();
            }

            m_nTutorialType = preferences.getInt(TutorialTypeHD, W_NONE);
    	}
    	else
    	{
    		SharedPreferences preferences = iMeetingApp.getInstance().getMainActivity().getSharedPreferences("first_pref", Context.MODE_PRIVATE); 

    		String LastVersion = preferences.getString(LastVersionForTeacher, "无限宝版本"); 
    		
            String CurrentVersion = VPUtils.getAppVersionCode(iMeetingApp.getInstance().getMainActivity());

            if(LastVersion.compareTo(CurrentVersion)!=0)
            {
            	SharedPreferences.Editor editor = preferences.edit(); 
        		editor.putInt(TutorialType, 0x00);            			
        		editor.putString(LastVersionForTeacher, CurrentVersion);				
        		editor.commit();
            }

            m_nTutorialType = preferences.getInt(TutorialType, W_NONE);
    	}
    }
    
    private void initListener()
    {
        setClickListener(R.id.btn_iknow_opendoc);
        setClickListener(R.id.btn_iknow_switchdoc);
        setClickListener(R.id.btn_iknow_movedoc);
        setClickListener(R.id.btn_iknow_more);
        setClickListener(R.id.btn_iknow_quickdoc);
        View tutoriallayout = m_view.findViewById(R.id.tutoriallayout);
        // Returning true consumes touches on the tutorial layout, so they do not fall through to
        // the views beneath the overlay.
        tutoriallayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
    }
    
    /**
     * The shared handler marks the shown tutorial as done by ORing m_viewType into the mask; e.g.
     * mask 1 with the move hint shown becomes 5. It then restarts the counter, saves the mask and
     * hides the overlay. The mask goes under the phone key in phone mode and under the HD key
     * otherwise.
     */
    private void setClickListener(int R_id)
    {
        View btn = m_view.findViewById(R_id);
        btn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if(v.getId()==R.id.btn_iknow_opendoc || 
                		v.getId()==R.id.btn_iknow_switchdoc || 
                		v.getId()==R.id.btn_iknow_movedoc || 
                		v.getId()==R.id.btn_iknow_more || 
                		v.getId()==R.id.btn_iknow_quickdoc)
                {
                	m_nTutorialType = m_nTutorialType | m_viewType;
                    // Restarting the count delays the next hint by a full wait period after a
                    // dismissal.
                    m_iTimerCounter = 0;
                    
                	SharedPreferences preferences = iMeetingApp.getInstance().getMainActivity().getSharedPreferences("first_pref", Context.MODE_PRIVATE); 
                	SharedPreferences.Editor editor = preferences.edit(); 
                	if(iMeetingApp.getInstance().isTeacherPhoneMode())
                		editor.putInt(TutorialType, m_nTutorialType);
                	else
                		editor.putInt(TutorialTypeHD, m_nTutorialType);
            		editor.commit();                    
                    switchView(W_NONE);
                }
            }
        });
    }
    
    /**
     * Each call is one tick. When needShowTutorial reports that a choice is due, the counter
     * restarts and the first applicable hint is shown. In pad mode the order is open, switch,
     * move, more, and the overlay is hidden if none applies. In phone mode the quick-doc hint is
     * shown only if it applies; otherwise nothing changes.
     */
    public void onTimer()
    {
        if(needShowTutorial() ==true)
        {
            // Because && binds tighter than ||, the width is measured in phone mode only outside
            // full screen with a main activity present, and in pad mode regardless.
            if(iMeetingApp.getInstance().isTeacherPhoneMode() && iMeetingApp.getInstance().getIMainActivity()!=null && iMeetingApp.getInstance().getIMainActivity().isFullScreenMode()==false ||
                    iMeetingApp.getInstance().isTeacherPadMode())
            {
                // Done once. A width of 0 leaves this open for the next tick, and
                // adjustTutorialView does nothing with a zero width.
                if(m_iViewWidth==0)
                {
                    m_iViewWidth = m_view.getWidth();
                    adjustTutorialView();
                }
            }

            m_iTimerCounter = 0;
            if(iMeetingApp.getInstance().isTeacherPadMode())
            {
                if(needShowDocOpenView() == true)
                {
                    switchView(W_DOC_OPEN);
                }
                else if(needShowDocSwitchView() == true)
                {
                    switchView(W_DOC_SWITCH);
                }
                else if(needShowDocMoveView() == true)
                {
                    switchView(W_DOC_MOVE);
                }
                else if(needShowMoreView() == true)
                {
                    switchView(W_MORE);
                }
                else
                {
                	switchView(W_NONE);
                }
            }
            else if(iMeetingApp.getInstance().isTeacherPhoneMode())
            {
                if(needShowQuickDocView()==true)
                {
                    switchView(W_PHONE_QUIDKDOC);
                }
            }
        }
    }
    
    /**
     * Acts only in phone mode with a known width. The image's bottom margin becomes width -
     * dip2px(160) + dip2px(30) + dip2px(20); with width 1080 and dip2px giving 480, 90 and 60,
     * that is 1080 - 480 + 90 + 60 = 750.
     */
    private void adjustTutorialView()
    {
        if(m_iViewWidth!=0 && iMeetingApp.getInstance().isTeacherPhoneMode())
        {
            View quickdocimg = m_quickDocView.findViewById(R.id.quickdocimg);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) quickdocimg.getLayoutParams();
            int iMargeBottom = m_iViewWidth - (int)VPUtils.dip2px(160) + (int)VPUtils.dip2px(30) + (int)VPUtils.dip2px(20);
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, iMargeBottom);
            quickdocimg.setLayoutParams(lp);
        }
    }
    
    // Returns true when the shown tutorial page has to be (re)chosen; false while the current page is still valid
    private boolean needShowTutorial()
    {
        // Pad path. It returns false while disconnected or while the mask is 0xff, and until 20
        // ticks have passed; after that, W_NONE means a choice is due. With a hint shown, the
        // answer stays false as long as that hint's own check still holds. Otherwise it returns
        // true when another hint applies, and hides the overlay when none does. The counter is not
        // reset on the false paths, so every later tick re-checks until onTimer resets it.
        if(iMeetingApp.getInstance().isTeacherPadMode())
        {
            if(m_nTutorialType == 0xff || m_bConnect == false)
            {
                return false;
            }
            
            m_iTimerCounter++;
            if(m_iTimerCounter<20)
            {
                return false;
            }
            
            if(m_viewType != W_NONE)
            {
                boolean bShowDocOpenView = needShowDocOpenView();
                if(!(bShowDocOpenView==true && m_viewType==W_DOC_OPEN))
                {
                    boolean bShowDocMoveView = needShowDocMoveView();
                    if(!(bShowDocMoveView==true && m_viewType==W_DOC_MOVE))
                    {
                        boolean bShowDocSwitchView = needShowDocSwitchView();
                        if(!(bShowDocSwitchView==true && m_viewType==W_DOC_SWITCH))
                        {
                            boolean bShowMoreView = needShowMoreView();
                            if(!(bShowMoreView==true && m_viewType==W_MORE))
                            {
                            	if(bShowDocOpenView==true || bShowDocMoveView==true || bShowDocSwitchView==true || bShowMoreView==true)
                            		return true;
                            	else
                            	{
                                    // No hint applies any more, so the stale one is hidden here,
                                    // because onTimer only acts on a true result.
                                    switchView(W_NONE);
                            		return false;
                            	}
                            }
                            else
                            {
                                return false;
                            }
                        }
                        else
                        {
                            return false;
                        }
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
            }
            else
            {
            	return true;
            }
        }
        else
        {
            // Phone path, using the same scheme with the quick-doc hint and a 40-tick wait. A mask
            // equal to W_PHONE_QUIDKDOC means that hint was dismissed.
            if(m_nTutorialType==W_PHONE_QUIDKDOC || m_bConnect == false)
            {
                return false;
            }
            
            m_iTimerCounter++;
            if(m_iTimerCounter<40)
            {
                return false;
            }
            
            if(m_viewType != W_NONE)
            {
                boolean bNeedShowQuickDocView = needShowQuickDocView();
                if(!(bNeedShowQuickDocView==true && m_viewType==W_PHONE_QUIDKDOC))
                {
                    if(bNeedShowQuickDocView==true)
                    {
                        return true;
                    }
                    else
                    {
                        switchView(W_NONE);
                        return false;
                    }
                }
                else
                {
                    return false;
                }
            }
            else
            {
            	return true;
            }
        }
    }
    
    /**
     * Disconnecting hides the overlay at once. Reconnecting restarts the tick count, so a hint
     * waits a full period before it can appear.
     */
    public void onConnect(boolean bConnect)
    {
        m_bConnect = bConnect;
        if(m_bConnect==false)
        {
            switchView(W_NONE);
        }
        else
        {
            m_iTimerCounter = 0;
        }
    }

    private boolean needShowDocOpenView()
    {
        // (mask ^ 0xff) & bit is non-zero only while the bit is clear. Mask 5 gives 0xFA & 1 = 0,
        // so the open hint is skipped; mask 4 gives 0xFB & 1 = 1, so it still applies.
        if(m_topbar != null && (((m_nTutorialType^0xff)&W_DOC_OPEN)!=0))
        {
            View topbarOpenDocBtn = m_topbar.findViewById(R.id.topbar_open_doc_btn);
            View topbarNewWhiteboardBtn = m_topbar.findViewById(R.id.topbar_new_whiteboard_btn);
            if((topbarOpenDocBtn.getVisibility() == View.VISIBLE)&&(topbarNewWhiteboardBtn.getVisibility() == View.VISIBLE))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    private boolean needShowDocSwitchView()
    {
        if(m_topbar != null && (((m_nTutorialType^0xff)&W_DOC_SWITCH)!=0))
        {
            View topbarSwitchDocBtn = m_topbar.findViewById(R.id.topbar_switch_doc_btn);
            View topbarDocNameLayout = m_topbar.findViewById(R.id.topbar_doc_name_layout);
            // Besides the visible doc name and switch button, switching needs more than one
            // document open in DocManger.
            if((topbarDocNameLayout.getVisibility() == View.VISIBLE)&&(topbarSwitchDocBtn.getVisibility() == View.VISIBLE) && DocManger.getInstance().getDocCount()>1)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    private boolean needShowDocMoveView()
    {
        // Uses the same visibility test as the switch hint but without the document count, and it
        // also needs m_Module_DocView to be set.
        if(m_topbar != null && m_Module_DocView!=null && (((m_nTutorialType^0xff)&W_DOC_MOVE)!=0))
        {
            View topbarSwitchDocBtn = m_topbar.findViewById(R.id.topbar_switch_doc_btn);
            View topbarDocNameLayout = m_topbar.findViewById(R.id.topbar_doc_name_layout);
            if((topbarDocNameLayout.getVisibility() == View.VISIBLE)&&(topbarSwitchDocBtn.getVisibility() == View.VISIBLE))
            {
            	return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    private boolean needShowQuickDocView()
    {
        // Since W_PHONE_QUIDKDOC and W_DOC_OPEN are both 1, the first test holds only while bit 0
        // is clear: mask 0 gives 1 & 1 = 1, and mask 1 gives 0. Short-circuiting checks each
        // main-activity getter for null before it is used.
        if((((m_nTutorialType^W_PHONE_QUIDKDOC)&W_DOC_OPEN)!=0) && iMeetingApp.getInstance().getIMainActivity()!=null && iMeetingApp.getInstance().getIMainActivity().getDocQuickViewController()!=null && 
            iMeetingApp.getInstance().getIMainActivity().getMTabTeacherViewController()!=null &&
        m_docQuickViewTopblock != null && 
        iMeetingApp.getInstance().getIMainActivity().isFullScreenMode()==false &&
        iMeetingApp.getInstance().getIMainActivity().getDocQuickViewController().isDocThumbnail() == true &&
        iMeetingApp.getInstance().getIMainActivity().getMTabTeacherViewController().getExpanded() == true && 
        iMeetingApp.getInstance().getIMainActivity().getMTabTeacherViewController().isDocPage() == true)
        {
            View topbarSwitchDocBtn = m_docQuickViewTopblock.findViewById(R.id.docquickview_topblock_switchdoc_btn);
            View topbarCloseDocBtn = m_docQuickViewTopblock.findViewById(R.id.docquickview_topblock_closedoc_btn);

            if((topbarSwitchDocBtn.getVisibility() == View.VISIBLE)&&(topbarCloseDocBtn.getVisibility() == View.VISIBLE))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    private boolean needShowMoreView()
    {
        // The more hint is never shown in one-to-one mode.
        if(GlobalSetting.getInstance().isOneToOneMode())
        {
            return false;
        }

        if(m_topbar != null && (((m_nTutorialType^0xff)&W_MORE)!=0))
        {
            View topbarMoreInfoBtn = m_topbar.findViewById(R.id.topbar_more_info_btn);
    
            if(topbarMoreInfoBtn.getVisibility() == View.VISIBLE)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Hiding only makes the root overlay invisible. The quick-doc panel is made visible for its
     * type but never hidden here. The mask view is retyped and redrawn only when its type actually
     * changes.
     */
    private void switchViewForPhone(int viewType)
    {
        m_viewType = viewType;
        if(m_viewType == W_NONE)
        {
            if(m_view.getVisibility() != View.INVISIBLE)
            {
                m_view.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if(m_maskView!=null && m_viewType != m_maskView.getType())
            {
                m_maskView.setType(m_viewType);
                m_maskView.invalidate();
            }
            
            if(m_view.getVisibility() != View.VISIBLE)
            {
                m_view.setVisibility(View.VISIBLE);
            }
            
            if(viewType==W_PHONE_QUIDKDOC && m_quickDocView.getVisibility() != View.VISIBLE)
            {
                m_quickDocView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * For a tutorial type, exactly one of the four panels ends VISIBLE and the others GONE. W_NONE
     * hides only the root and leaves the panel states for the next switch. Each setVisibility call
     * is skipped when the state already matches.
     */
    private void switchViewForPad(int viewType)
    {
        m_viewType = viewType;
        if(m_viewType == W_NONE)
        {
            if(m_view.getVisibility() != View.INVISIBLE)
            {
                m_view.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if(m_maskView!=null && m_viewType != m_maskView.getType())
            {
                m_maskView.setType(m_viewType);
                m_maskView.invalidate();
            }
            
            if(m_view.getVisibility() != View.VISIBLE)
            {
                m_view.setVisibility(View.VISIBLE);
            }
            
            if(viewType==W_DOC_MOVE)
            {
                if(m_docMoveView.getVisibility() != View.VISIBLE)
                {
                    m_docMoveView.setVisibility(View.VISIBLE);
                }
                
                if(m_docSwitchView.getVisibility() != View.GONE)
                {
                    m_docSwitchView.setVisibility(View.GONE);
                }
                
                if(m_docOpenView.getVisibility() != View.GONE)
                {
                    m_docOpenView.setVisibility(View.GONE);
                }
    
                if(m_moreView.getVisibility() != View.GONE)
                {
                    m_moreView.setVisibility(View.GONE);
                }
            }
            else if(viewType==W_DOC_OPEN)
            {
                if(m_docMoveView.getVisibility() != View.GONE)
                {
                    m_docMoveView.setVisibility(View.GONE);
                }

                if(m_docSwitchView.getVisibility() != View.GONE)
                {
                    m_docSwitchView.setVisibility(View.GONE);
                }
                
                if(m_docOpenView.getVisibility() != View.VISIBLE)
                {
                    m_docOpenView.setVisibility(View.VISIBLE);
                }
    
                if(m_moreView.getVisibility() != View.GONE)
                {
                    m_moreView.setVisibility(View.GONE);
                }
            }
            else if(viewType==W_DOC_SWITCH)
            {
                if(m_docMoveView.getVisibility() != View.GONE)
                {
                    m_docMoveView.setVisibility(View.GONE);
                }

                if(m_docSwitchView.getVisibility() != View.VISIBLE)
                {
                    m_docSwitchView.setVisibility(View.VISIBLE);
                }
                
                if(m_docOpenView.getVisibility() != View.GONE)
                {
                    m_docOpenView.setVisibility(View.GONE);
                }
    
                if(m_moreView.getVisibility() != View.GONE)
                {
                    m_moreView.setVisibility(View.GONE);
                }
            }
            else if(viewType==W_MORE)
            {
                if(m_docMoveView.getVisibility() != View.GONE)
                {
                    m_docMoveView.setVisibility(View.GONE);
                }

                if(m_docSwitchView.getVisibility() != View.GONE)
                {
                    m_docSwitchView.setVisibility(View.GONE);
                }
                
                if(m_docOpenView.getVisibility() != View.GONE)
                {
                    m_docOpenView.setVisibility(View.GONE);
                }
    
                if(m_moreView.getVisibility() != View.VISIBLE)
                {
                    m_moreView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    /**
     * When the app is in neither pad nor phone mode, m_viewType and the views are left unchanged.
     */
    private void switchView(int viewType)
    {
        if(iMeetingApp.getInstance().isTeacherPadMode())
        {
            switchViewForPad(viewType);
        }
        else if(iMeetingApp.getInstance().isTeacherPhoneMode())
        {
            switchViewForPhone(viewType);
        }
    }
}
