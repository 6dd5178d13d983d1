/*
 * Static string helpers that split delimited text into a list the caller passes in, pick the n-th
 * piece (counting from 1) out of such a split, measure or filter text against the GBK charset, and
 * trim whitespace from one end. tfxGetParm builds on tfxSplitParm, which splits on a whole
 * separator string; tfxGetWord builds on tfxSplitWords, which splits on any character from a set.
 * Both split methods clear the output list first, so whatever it held before is lost.
 */
package pelbezo.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TfxStr {
	
	/*
	 * 从一个分隔符分隔的字符串中得到子串，并返回计数
	 */
    public static final int tfxSplitParm(String as_parmstring, String as_split, 
    		List<String> rsa_data) {
        int li_len = as_split.length();
        int li_start = 0;
        int li_counter = 0;
        
        rsa_data.clear();
        
        // Empty input returns -1 and leaves the list empty; an empty separator returns the whole
        // string as the one piece.
        if ("".equals(as_parmstring)) return -1;
        else
        if ("".equals(as_split)) {
        	rsa_data.add(as_parmstring);
        	return 1;
        }
       
        // Separators next to each other give empty pieces, e.g. "a,,b" split on "," gives "a", "",
        // "b" and count 3.
        int li_finger = as_parmstring.indexOf(as_split, li_start);
        while (li_finger > -1) {
            li_counter++;						// 计数加1
            String ls_parm = as_parmstring.substring(li_start, li_finger);	// 获取分隔符的子串
            rsa_data.add(ls_parm);
            
            li_start = li_finger + li_len;
            li_finger = as_parmstring.indexOf(as_split, li_start);
        }
        
        // A last piece is added only if text remains after the final separator, so "a,b," gives 2
        // pieces, not 3 with an empty one at the end.
        if (li_start <= as_parmstring.length() - 1) {
            li_counter++;
            String ls_ld = as_parmstring.substring(li_start, as_parmstring.length());
            rsa_data.add(ls_ld);
        }
        return li_counter;
    }
    
    /*
     * 从一个字符串中得到子字符串，分隔符为空格或者TAB
     */
    public static final int tfxSplitWords(String as_parmstring, List<String> rsa_data) {
        return tfxSplitWords(as_parmstring, " \t", rsa_data);
    }
    
    /*
     * 从指定的分隔符列表中获取子字符串
     */
    public static final int tfxSplitWords(String  				as_parmstring,
                                       	  String 				as_split, 
                                       	  List<String> 			rsa_data) {
    	String ls_temp = "";
    	int li_count;
        int li_pos;

        // Unlike tfxSplitParm, empty input gives 0 and an empty list here.
        li_count = as_parmstring.length();
        
        int li_WordCount = 0;
        
		rsa_data.clear();
		
        for (int li_index = 0; li_index < li_count; ++li_index) {
			// Each character is checked against the separator set on its own. A word is added only
			// when the buffer is non-empty, so runs of separators add nothing, e.g. " a\t\tb "
			// gives "a", "b" and count 2.
			li_pos = as_split.indexOf(as_parmstring.charAt(li_index), 0);
			if (li_pos < 0) {
				ls_temp += as_parmstring.charAt(li_index);
			} else {
				if (ls_temp.length() > 0 ) {
					li_WordCount++;
					
					String sWord = ls_temp;
					
					rsa_data.add(sWord);
					ls_temp = "";				
				}
			}
		}
		// Adds the last word when the text does not end in a separator.
		if (ls_temp.length() > 0) {
			li_WordCount++;
			String sWord = ls_temp;
			rsa_data.add(sWord);
		}
		return li_WordCount;
    }
    
    /*
     * 从一个字符串中，返回指定编号的子串
     */
    public static final String tfxGetParm(String as_parm, String as_split, int ai_count) {
    	String ls_parm = "";
    	// Positions start at 1. A position below 1, or past the piece count, returns "" instead of
    	// throwing, and that also covers the -1 returned for empty input.
    	if (ai_count < 1) {
    	} else {
    		List<String> lsa_data  = new ArrayList<String>();
    		int li_count = tfxSplitParm(as_parm, as_split, lsa_data);
    		
    		if (ai_count > li_count) {
				ls_parm = "";
    		} else {
    			ls_parm = lsa_data.get(ai_count - 1);
    		}
    	}
		return ls_parm;
    }
    
    /*
     *  获取指定顺序的字符串，分隔符为空格或制表符
     */
    public static final String tfxGetWord(String as_parm, int ai_count) {
    	String ls_parm = "";
    	// Same 1-based rule as tfxGetParm, but this one splits on spaces and tabs only.
    	if (ai_count < 1) {
    	} else {
    		List<String> lsa_data  = new ArrayList<String>();
    		int li_count = tfxSplitWords(as_parm, lsa_data);
    		
    		if (ai_count > li_count) {
				ls_parm = "";
    		} else {
    			ls_parm = lsa_data.get(ai_count - 1);
    		}
    	}
    	
		return ls_parm;
    }
    
    /*
     *  获取字符串占用字节的长度
     */
    public static final int getStrGBKLen(String strText) {
        // Counts GBK bytes, e.g. 1 for an ASCII letter and 2 for a CJK character; null gives 0, as
        // does a failed encoding.
        int len = 0;
        if (strText != null) {
            byte[] buf_str;
            try {
                buf_str = strText.getBytes("GBK");
                len = buf_str.length;
            } catch (IOException e) {
            }
        }
        return len;
    } 
    
    /* 
     * 获取GBK编码的文字
     * */
    public static final String getStrInGBK(String strText) {
        StringBuffer strBuffer = new StringBuffer();     
        int len = strText.length();   
        for (int i = 0; i < len; i++) {        
            char codePoint = strText.charAt(i);     
            
            // These listed code points are kept without the GBK check. A few currency and bullet
            // symbols are swapped for forms that GBK can hold. Any other char is kept only if it
            // survives a GBK round trip, so a lone surrogate half, for example, is dropped.
            if((0x278b <= codePoint && codePoint <= 0x2792) || 0x278b == codePoint || 0x2006 == codePoint) {
                strBuffer.append(codePoint);
            } else if(codePoint == '\u00A5') {			//'¥'
                strBuffer.append('\uFFE5');
            } else if(codePoint == '\u00A3' || codePoint == '\u20A4') {  //'£';  '₤'
                strBuffer.append('\uFFE1');
            } else if(codePoint == '\u2022') {			//'•'
                strBuffer.append('\u00B7');				//'·'
            } else if(codePoint == '\u33A5') {			//'㎥'
                strBuffer.append("m^3");
            } else {
            	String str = String.valueOf(codePoint);
                if (isStrInGBK(str)) {
                    strBuffer.append(codePoint);
                }
            }
        }
        return strBuffer.toString();
    }
    
    public static final boolean isStrInGBK(String strSrc) {  
        boolean isInGbk = false;  
        String encode = "gbk";  

        try {  
            // Encodes and then decodes again; an unmappable character is replaced while encoding,
            // so the decoded text no longer equals the source.
            if (strSrc.equals(new String(strSrc.getBytes(encode), encode))) {  
                isInGbk = true;  
            }  
        } catch (Exception e) {  
            VPLog.logW(e.toString());
        }  
        
        return isInGbk;  
    } 
    
    public static final String trimRight (String str) {
        if (str == null || str.isEmpty())
            return str;
     
        int len = str.length() - 1;
        // Walks back from the end past whitespace; a string of only whitespace stops at -1 and
        // gives "", while null and "" are returned as they came.
        while (len >= 0 && Character.isWhitespace(str.charAt(len)))
            --len;
        return str.substring(0, len + 1);
    }

    	public static final String trimLeft (String str) {
    		if (str == null || str.isEmpty())
    			return str;
    	 
    		int pos = 0;
    		// A string of only whitespace moves pos to its length, and substring then gives "".
    		while (pos < str.length() && Character.isWhitespace(str.charAt(pos)))
    			++pos;
    		return str.substring(pos);
    	}
}
