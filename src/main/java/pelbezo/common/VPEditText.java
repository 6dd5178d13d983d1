/*
 * Edit box that passes every text change through TfxStr.getStrInGBK and replaces the text when the
 * result differs, leaving the cursor at the end. After each change it posts the current character
 * count to an optional Handler as an EDIT_TEXT_NUM message with the count in arg1.
 */
package pelbezo.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class VPEditText extends EditText {

    /**
     * Message what value used for character-count messages sent to the handler set through
     * setHandler.
     */
    public final static int EDIT_TEXT_NUM = 1;

    private Handler m_textNumChangeHandler = null;

    /**
     * Set just before the watcher calls setText itself, so the nested onTextChanged that setText
     * triggers skips conversion and clears the flag instead of looping.
     */
    private boolean m_resetText;
	private Context mContext;

	public VPEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initEditText();
    }
    
    public VPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initEditText();
    }

    public VPEditText(Context context) {
        super(context);
        mContext = context;
        initEditText();
    }
    
    /**
     * Every constructor calls this, so the watcher is attached however the view is created.
     */
    private void initEditText() {
    	addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	if (m_resetText == false) {
            		String strText = TfxStr.getStrInGBK(s.toString());
                    if (!s.toString().equals(strText)) {
                    	// The nested onTextChanged caused by setText also posts a count, so after
                    	// a replacement the handler can receive the same count twice.
                    	m_resetText = true;
                        setText(strText);
                        // Move the cursor to the end of the text
                        CharSequence text = getText();
                        // setText may store the text as a non-Spannable type; the cursor is moved
                        // only when the text supports a selection.
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                    }
            	} else {
            		m_resetText = false;
            	}
            	// Counts characters of the current text, after any replacement, not of the
            	// CharSequence passed in; empty text gives 0.
            	if (m_textNumChangeHandler != null) {
            		String text = getText().toString();
            		int textnum = 0;
            		if (text != null && !text.isEmpty()) {
            			textnum = text.length();
            		}
            		Message msg = m_textNumChangeHandler.obtainMessage(EDIT_TEXT_NUM, textnum, 0);
                    m_textNumChangeHandler.sendMessage(msg);
            	}
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            	if (m_resetText == false) {
	            	int editStart = getSelectionEnd();
	                String temp = s.toString();
	            }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                
            }
        });
    }

	/**
	 * Pass null to stop count messages.
	 */
	public void setHandler( Handler textNumChangeHandler) {
		m_textNumChangeHandler = textNumChangeHandler;
	}
}
