package pelbezo.wrfplayer.struct;

public class WrfOneRecordSection {
 public int m_uIndex;             //录制时获取的用于记录文件记录顺序的索引
 public long m_uTime;               //录制时的时刻
 public String m_strDesc;                 //录制时的描述
 public int  m_dwDocAttribute;              //录制时的当前文档属性
 public String m_strDocGUID;           //录制时的当前文档 GUID
 public String m_strPageGUID;          //录制时的当前文档的当前页的 GUID
 public String m_strDocName;
 public int m_uPageNo;
 public int m_uPageStayTime;
 public long m_uDisplayTime;

 public long m_PageObjDataLength;
 public byte[] m_PageObjData;             //录制时的当前文档的当前页中对象内容

  public WrfOneRecordSection()
  {
	  m_uIndex = 0;
	  m_uTime  = 0;
	  m_strDesc = "";
	  m_strDocGUID = "";
	  m_strPageGUID = "";
	  m_strDocName = "";
	  m_uPageNo = 0;
	  m_uPageStayTime = 0;
	  m_uDisplayTime = 0;
	  // m_PageObjData stays null until assigned.
	  m_PageObjDataLength = 0;
  
  }

  /**
   * m_uIndex is not copied and stays 0 here.
   */
  public WrfOneRecordSection(WrfOneRecordSection cpy)
  {
    copy(cpy);
  }

    public void copy(WrfOneRecordSection cpy)
  {
   
   m_uTime = cpy.m_uTime;
   m_strDesc = cpy.m_strDesc;
   m_dwDocAttribute = cpy.m_dwDocAttribute;
   m_strDocGUID = cpy.m_strDocGUID;
   m_strPageGUID = cpy.m_strPageGUID;
   m_strDocName = cpy.m_strDocName;
   m_uPageNo = cpy.m_uPageNo;
   m_uPageStayTime = cpy.m_uPageStayTime;
   m_uDisplayTime  = cpy.m_uDisplayTime;
   m_PageObjDataLength = cpy.m_PageObjDataLength;

   // deep copy of the page object data
   m_PageObjData = cpy.m_PageObjData == null ? null : new byte[(int) m_PageObjDataLength];
   
   // A null cpy.m_PageObjData is copied as null. Otherwise it must hold at least
   // m_PageObjDataLength bytes, or arraycopy throws. The long length is cast to int, so it must
   // stay below 2^31.
   if (m_PageObjData != null)
    System.arraycopy(cpy.m_PageObjData, 0, m_PageObjData, 0, (int) m_PageObjDataLength);
   
  	
  
  }
}
